/*
 * Shows a podcast's episode list and drives playback and downloads through two bound services: an
 * audio service that plays tracks and a cache service that tracks downloaded files and resume
 * positions. The list is built from string-array resources or, when those describe an expandable
 * feed, loaded and expanded by a playlist manager service that answers through local broadcasts.
 * onStart binds both services and registers four receivers, and onStop undoes them, so the service
 * fields are null while stopped or not yet connected. Receivers replace the shared playlist field,
 * connection callbacks hand it to the audio service, and a background task reconciles each item's
 * cache status.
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

public class Podcast_1604918090_ed342cdcb4 extends MivorioActivity implements View.OnClickListener, PlaylistAdapter2.ContextMenuListener, PlaylistAdapter2.ItemClickListener {
    
    
    @Override
    protected final boolean isHomeActivity() {
        return false;
    }
    
    @Override
    public final String[] getActivityClasses() {
        return getResources().getStringArray(com.mivorio.dev468896.app500418.R.array.activity_000_classes);
    }
    
    @Override
    protected final String getActivityType() {
        return "Podcast";
    }
    
    @Override
    protected final String getActivityTitle() {
        return getString(com.mivorio.dev468896.app500418.R.string.Podcast_1604918090_ed342cdcb4_activity_title);
    }
    
    
    
    @Override
    protected final void setContentLayout() {
        setContentView(com.mivorio.dev468896.app500418.R.layout.audio_main);
    }

    /**
     * Registered in onStart and unregistered and nulled in onStop. The null check in onStart keeps
     * a second registration from happening when onStart runs again without an onStop in between.
     */
    private Podcast_1604918090_ed342cdcb4.SetRingtoneReceiver setRingtoneReceiver;

    /**
     * Yields the lowercased activity type followed by "_event", that is "podcast_event".
     */
    private static String eventName() {
        return "Podcast".toLowerCase() + "_event";
    }

    /**
     * A row tap opens the episode screen at that index. Negative indexes are ignored, so nothing
     * is launched for them.
     */
    @Override
    public final void onItemClick(int index) {
        if (index < 0)
            return;
        Intent intent = new Intent(this, Podcast_1604918090_ed342cdcb4_Episode.class);
        // If an episode screen is already in the task, CLEAR_TOP closes the activities above it
        // and delivers this intent there, instead of stacking another copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("TRACK_INDEX", index);
        // Publishes this playlist as the playlist manager's current one before launching,
        // alongside the TRACK_INDEX extra.
        Podcast_1604918090_ed342cdcb4_PlaylistManager.setCurrentPlaylist(playlist);
        // The launch is handed to the ad loader wrapped in an IntentLauncher, so an interstitial
        // can be shown before the intent is started through that wrapper.
        AdLoader.showInterstitial(this, new IntentLauncher(this, intent));
    }
    
    @Override
    public final void loadAds() {
        // The parent's ad setup runs first. The banner then goes into the contentAdLayout
        // container of the audio_main layout.
        super.loadAds();
        
        AdLoader.loadBanner(this, (LinearLayout)this.findViewById(com.mivorio.dev468896.app500418.R.id.contentAdLayout));
    }
    
    @Override
    protected final boolean isAdEnabled() {
        return adHelper.isEnabled(this, "none");
    }

    /**
     * Static, so every instance of this activity shares the one helper.
     */
    private static MivorioActivity.AdHelper adHelper = new MivorioActivity.AdHelper();

    // Context menu item ID groups
    private static final int RINGTONE_MENU_GROUP_ID = 1;
    /**
     * Each context-menu entry stores one of these group IDs and uses the track position as its
     * item ID. onContextItemSelected switches on the group and reads the position back from the
     * item ID.
     */
    private static final int NOTIFICATION_MENU_GROUP_ID = 2;
    private static final int ALARM_MENU_GROUP_ID = 3;
    private static final int SHARE_MENU_GROUP_ID = 4;
    private static final int GOTO_TRACK_INFO_GROUP_ID = 6;
    private static final int CACHE_DOWNLOAD_GROUP_ID = 11;
    private static final int CACHE_DOWNLOAD_ONLY_GROUP_ID = 12;
    private static final int CACHE_CANCEL_DOWNLOAD_GROUP_ID = 13;
    private static final int CACHE_STREAM_GROUP_ID = 14;
    private static final int CACHE_PLAY_GROUP_ID = 15;
    private static final int CACHE_PAUSE_GROUP_ID = 16;
    private static final int CACHE_STOP_GROUP_ID = 17;
    private static final int CACHE_REWIND_GROUP_ID = 18;
    private static final int CACHE_DELETE_GROUP_ID = 19;

    // Ringtone types
    private static final int RINGTONE_TYPE_NONE = -1;
    /**
     * The three ringtone types are distinct values 1, 2 and 4 and are sent as the RINGTONE_TYPE
     * extra to the ringtone service. ringtoneTypeName maps each one to its label and rejects any
     * other value.
     */
    private static final int RINGTONE_TYCE_NORMAL = 1;
    private static final int RINGTONE_TYPE_NOTIFICATION = 2;
    private static final int RINGTONE_TYPE_ALARM = 4;

    // Download options are offered in the context menu by default
    private static boolean downloadEnabled = true;

    // Title/Description text
    private String statusText;

    /**
     * Looked up lazily in setTrackTitle. onStop and playTrack clear it, so the next call finds the
     * view again.
     */
    private TextView trackTitleView;
    /**
     * Position broadcasts update this bar when it is present and otherwise fall back to
     * updatePlayerControls. onStop nulls it.
     */
    private SeekBar seekBar;
    /**
     * Found lazily by updateCurrentTimeText. The blink timer toggles its visibility.
     */
    private TextView currentTimeView;

    int selectedIndex = -1;

    private int unsetPosition = -536870913;
    private int unsetOffset = -536870913;

    /**
     * serviceBound and serviceBinding together keep onStart from binding twice. Binding is set
     * when bindService is called and bound when the connection arrives. onStop clears both after
     * unbinding.
     */
    private boolean serviceBound = false;
    private boolean serviceBinding = false;
    /**
     * Shared by the receivers, the connection callbacks, the menus and CacheUpdateTask, which
     * reads it on a background thread.
     */
    private Playlist playlist;
    private AudioService audioService;
    /**
     * True when the track resources describe a playlist that the manager must expand. It decides
     * whether onStop saves the list and whether onRestart reloads it, and it is kept across
     * recreation through the saved state.
     */
    private boolean playlistExpandable;
    /**
     * Cleared in onCreate. When it is set, the first service connection or adapter refresh plays
     * track 0 once and then clears it.
     */
    private boolean autoPlayOnLoad;
    /**
     * The service hands back a WeakBinder whose reference yields the service instance itself,
     * which works only when the service runs in this process.
     */
    private ServiceConnection audioConnection = new ServiceConnection() {
        /**Called when the connection with the service is established*/
        @Override
        public final void onServiceConnected(ComponentName className, IBinder service) {
            // We've bound to AudioService, cast the IBinder and get AudioService instance
            audioService = (AudioService) ((WeakBinder) service).reference.get();
            serviceBound = true;
            updatePlayerControls();
            // Nothing is reconciled until a playlist exists. A playlist that arrives later is
            // handed to the service by the playlist manager receiver instead.
            if (playlist != null && audioService != null) {
                Playlist currentPlaylist = audioService.getPlaylist();
                // If the service already holds a non-empty playlist and it is the same list, the
                // service's instance is adopted, so its current track and state survive. If the
                // service holds nothing or an empty list, this activity's playlist is given to it.
                // A different non-empty list is left untouched.
                if ((currentPlaylist != null) && (currentPlaylist.size() != 0)) {
                    if (playlist.isSamePlaylist(currentPlaylist)) {
                        // Adopt the current playlist as the new playlist.
                        playlist = currentPlaylist;
                        // Player type 2 is set wherever this activity hands the service a
                        // playlist, and the same value goes in the PLAYER_TYPE extra of its start
                        // intents.
                        audioService.playerType = 2;
                        audioService.setAutoPlay(isCacheEnabled());
                        isCacheEnabled();
                        // Update adapter to use new playlist
                        PlaylistAdapter2 adapter = (PlaylistAdapter2)recyclerView.getAdapter();
                        if (adapter != null)
                            adapter.setPlaylist(currentPlaylist);
                    }
                }
                else {
                    // Hand the stored playlist to the service
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 2;
                    audioService.setAutoPlay(isCacheEnabled());
                }
                isCacheEnabled();

                // Started after the playlist is settled, so the reconciliation sees the service's
                // current track.
                startCacheUpdateTask();

                // An AutoPlayTrack index from the launch intent takes priority over
                // autoPlayOnLoad. Both are consumed here, so the track starts only once even if
                // the service connects again.
                if (autoPlayTrack >= 0) {
                    playTrack(autoPlayTrack);
                    autoPlayTrack = -1;
                    autoPlayOnLoad = false;
                }
                else if (autoPlayOnLoad) {
                    playTrack(0);
                    autoPlayOnLoad = false;
                }
            }
            // Rebuilds the options menu, so onPrepareOptionsMenu can decide on go-to-current-track
            // now that the service is known.
            supportInvalidateOptionsMenu();
        }
        /**Called when the connection with the service disconnects unexpectedly*/
        @Override
        public final void onServiceDisconnected(ComponentName className) {
            // Only the flag is cleared. audioService keeps pointing at the old instance until
            // onDestroy.
            serviceBound = false;
        }
    };

    /**
     * 24 h × 3600 s × 1000 ms = 86,400,000 ms. Used as the maximum age of a saved playlist when
     * loading it.
     */
    private static final long ONE_DAY = 24 * 3600 * 1000;

    /**
     * Same pair as for the audio service, guarding the cache-service binding in onStart.
     */
    private boolean cacheServiceBound;
    private boolean cacheServiceBinding;
    private AudioCacheService audioCacheService;
    private CacheSnapshot audioListener;
    /**
     * pendingRingtoneType and pendingPosition carry a ringtone request across the confirmation
     * dialog, the system permission prompt and the write-settings screen. A value of -1 in either
     * means nothing is pending.
     */
    private int pendingRingtoneType = RINGTONE_TYPE_NONE;
    private int pendingPosition = -1;

    /**
     * Holds the latest reconciliation task, which onStop cancels.
     */
    private CacheUpdateTask cacheUpdateTask;

    
    /**
     * Text for the track-info dialog. setTrackInfo or the metadata callbacks fill it,
     * onPrepareDialog reads it, and it is kept across recreation through the saved instance state.
     */
    String trackInfoTitle;
    String trackInfoArtist;
    String trackInfoAlbum;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    int trackInfoScrollY;
    /**
     * True while the info dialog is up. OK and cancel clear it, and onSaveInstanceState records
     * the dialog's scroll offset only while it is set.
     */
    boolean showingTrackInfo;
    /**
     * The track whose info is being fetched. It is saved as a Parcelable, so a recreated activity
     * treats track info as still requested.
     */
    AudioItem pendingTrack;
    /**
     * The background fetch in progress. Cancelling the progress dialog or onDestroy cancels it.
     */
    TrackInfoTask pendingTrackInfoTask;
    /**
     * URI of the last live stream whose metadata fetch failed with one of the recorded error
     * codes. isNewHtml refuses a new fetch for that URI. Being volatile, a write from one thread
     * is seen by reads on another.
     */
    volatile String lastBadHtml;
    /**
     * Inflated view of the info dialog, kept so onPrepareDialog and onSaveInstanceState can find
     * its child views.
     */
    private View trackInfoView;

    /**
     * True when the refresh animation was asked for before the refresh menu item existed.
     * onCreateOptionsMenu starts it once the item is known. Also saved across recreation.
     */
    private boolean progressActive;

    /**
     * IDs of the managed dialogs: onCreateDialog builds them and onPrepareDialog fills them in.
     */
    private static final int TRACK_INFO_DIALOG = 2;
    /** Progress dialog while track info is fetched */
    private static final int GETTING_TRACK_INFO_DIALOG = 3;

    /**
     * Only the first visible index is kept, as lastScrollIndex. A first index of -1 leaves the
     * stored value unchanged.
     */
    @Override
    protected final void applyColors(int firstIndex, int lastIndex) {
        if (firstIndex != -1)
            lastScrollIndex = firstIndex;
    }

    /**
     *  Adds context menu items for a track depending on its cache and
     *  playback state (e.g. Download, Stream, or Play)
     */
    @Override
    public final void onCreateItemContextMenu(ContextMenu menu, int position) {
        // A stale or invalid position gets no entries at all, not even share.
        if (playlist == null || !playlist.isValidIndex(position))
            return;
        AudioItem item = playlist.getItem(position);
        // The header falls back to a generic title when that slot holds no item.
        if (item != null)
            menu.setHeaderTitle(item.title);
        else
            menu.setHeaderTitle(com.mivorio.dev468896.app500418.R.string.audio_context_menu_title);

        // Without a bound cache service, no play, download or delete entries are added and only
        // share can appear.
        if (audioCacheService != null) {
            // This branch handles remote, non-local tracks that are not cached yet. Cached or
            // local tracks go to the play, pause and stop branch below.
            if (item != null && item.isRemote() && !item.isLocalFile()
                    && !audioCacheService.isCached(item.uri))
            {
                if (downloadEnabled)
                {
                    // If already queued, downloading or downloaded, don't show any options to download
                    String uri = item.uri;
                    CacheItem.CacheStatus status;
                    // The status is fetched once inside the chain. Downloads are offered only when
                    // the item is not queued, downloading, downloaded or playing. Example: STOPPED
                    // gives both download entries, while STREAMING gives only download-only,
                    // through the check that follows.
                    boolean showDownloadOptions = (audioCacheService != null)
                        && ((status = audioCacheService.getStatus(uri))
                                != CacheItem.CacheStatus.QUEUED)
                            && (status != CacheItem.CacheStatus.DOWNLOADING)
                            && (status != CacheItem.CacheStatus.DOWNLOADED)
                            && (status != CacheItem.CacheStatus.PLAYING);

                    if (showDownloadOptions) {
                        // Download-and-play is left out while the track is streaming.
                        // Download-only is still offered.
                        if (audioCacheService.getStatus(item.uri)
                                != CacheItem.CacheStatus.STREAMING)
                        {
                            menu.add(CACHE_DOWNLOAD_GROUP_ID,
                                    position, Menu.NONE, com.mivorio.dev468896.app500418.R.string.audio_context_menu_download_and_play);
                        }

                        menu.add(CACHE_DOWNLOAD_ONLY_GROUP_ID,
                                position, Menu.NONE, com.mivorio.dev468896.app500418.R.string.audio_context_menu_download);
                    }
                }
                // If the current track is being downloaded, add a cancel option
                String uri = item.uri;
                // Cancel is offered for an active download whether or not downloads are enabled.
                boolean downloading = ((audioCacheService != null) &&
                    ((audioCacheService.getStatus(uri)) == CacheItem.CacheStatus.DOWNLOADING));
                if (downloading)
                    menu.add(CACHE_CANCEL_DOWNLOAD_GROUP_ID, position,
                        Menu.NONE, com.mivorio.dev468896.app500418.R.string.audio_context_menu_cancel_download);
                {
                    // Stream option if not streaming, downloading or downloaded
                    String uri2 = item.uri;
                    CacheItem.CacheStatus status;
                    // Stream follows the same rule as the download entries, but with STREAMING in
                    // place of QUEUED, so a queued track can still be streamed.
                    boolean showStreamOption = (audioCacheService != null)
                        && ((status = audioCacheService.getStatus(uri2))
                                != CacheItem.CacheStatus.STREAMING)
                            && (status != CacheItem.CacheStatus.DOWNLOADING)
                            && (status != CacheItem.CacheStatus.DOWNLOADED)
                            && (status != CacheItem.CacheStatus.PLAYING);
                    if (showStreamOption)
                        menu.add(CACHE_STREAM_GROUP_ID, position,
                            Menu.NONE,
                            com.mivorio.dev468896.app500418.R.string.audio_context_menu_stream);
                }

                // The pressed row counts as the service's track only when the service holds this
                // same playlist and the row is that playlist's current index.
                boolean selectedIsPlaying = (audioService != null
                    && playlist.isSamePlaylist(audioService.getPlaylist()))
                    && playlist.isCurrentIndex(position);
                // For uncached tracks, pause and stop follow the service's live state, while the
                // cached branch below reads playlist.state instead.
                if (selectedIsPlaying && audioService.isPlaying())
                    menu.add(CACHE_PAUSE_GROUP_ID, position, Menu.NONE,
                        com.mivorio.dev468896.app500418.R.string.audio_context_menu_pause);
                // Rewind appears when playback has moved past 0. For a row that is not playing, it
                // depends on a resume position stored by the cache service for that URI.
                if (selectedIsPlaying && (audioService.isPlaying() || audioService.isPaused())) {
                    menu.add(CACHE_STOP_GROUP_ID, position, Menu.NONE,
                        com.mivorio.dev468896.app500418.R.string.audio_context_menu_stop);
                    if (audioService != null && audioService.getPosition() > 0)
                        menu.add(CACHE_REWIND_GROUP_ID, position, Menu.NONE,
                            com.mivorio.dev468896.app500418.R.string.audio_context_menu_rewind);
                }
                else if (audioCacheService.getPosition(item.uri) > 0)
                    menu.add(CACHE_REWIND_GROUP_ID, position, Menu.NONE,
                        com.mivorio.dev468896.app500418.R.string.audio_context_menu_rewind);
            }                
            else {
                // Add play/pause/stop options if it's the current track in the playlist

                boolean selectedIsPlaying = (audioService != null
                    && playlist.isSamePlaylist(audioService.getPlaylist()))
                    && playlist.isCurrentIndex(position);
                // The playlist's own state is read here. syncPlaylistWithService copies the
                // service's state into it.
                AudioService.PlaybackState currentState = playlist.state;

                // Add play options first
                boolean showPlay = !selectedIsPlaying
                    || (currentState != AudioService.PlaybackState.Playing);
                if (showPlay)
                    menu.add(CACHE_PLAY_GROUP_ID, position, Menu.NONE, com.mivorio.dev468896.app500418.R.string.audio_context_menu_play);

                if (selectedIsPlaying) {
                    // Currently playing or preparing to play
                    if (currentState == AudioService.PlaybackState.Playing
                        || currentState == AudioService.PlaybackState.Preparing)
                        menu.add(CACHE_PAUSE_GROUP_ID, position, Menu.NONE,
                            com.mivorio.dev468896.app500418.R.string.audio_context_menu_pause);

                    if (currentState != AudioService.PlaybackState.Stopped)
                        menu.add(CACHE_STOP_GROUP_ID, position, Menu.NONE,
                            com.mivorio.dev468896.app500418.R.string.audio_context_menu_stop);

                    if (audioService != null && audioService.getPosition() > 0)
                        menu.add(CACHE_REWIND_GROUP_ID, position, Menu.NONE,
                            com.mivorio.dev468896.app500418.R.string.audio_context_menu_rewind);
                }
                else if (audioCacheService.getPosition(item.uri) > 0)
                    // Allow rewind
                    menu.add(CACHE_REWIND_GROUP_ID, position, Menu.NONE,
                        com.mivorio.dev468896.app500418.R.string.audio_context_menu_rewind);

                // Delete appears only for tracks whose file the cache service reports as cached.
                if (item != null && audioCacheService.isCached(item.uri))
                    menu.add(CACHE_DELETE_GROUP_ID, position, Menu.NONE,
                            com.mivorio.dev468896.app500418.R.string.audio_context_menu_delete);
            }
        }

        // Add a share option if so enabled
        if (shareAllowed)
            menu.add(SHARE_MENU_GROUP_ID, position, Menu.NONE,
                com.mivorio.dev468896.app500418.R.string.audio_context_menu_share);
    }

    /**
     * Found in onCreate. The receivers, connection callbacks, playTrack and onStop use it without
     * a null check, so they rely on onCreate having run.
     */
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    /**
     * These flags gate the ringtone, notification, alarm and share handling in
     * onContextItemSelected. shareAllowed also gates the share entry in the context menu.
     */
    private boolean ringtoneAllowed = false;
    private boolean notificationAllowed = false;
    private boolean alarmAllowed = false;
    private boolean shareAllowed = true;

    // Share action shown on the action bar
    private boolean shareActionVisible = true;
    
    /**
     * Set in onCreateOptionsMenu only when needRefreshAction is true. The refresh animation
     * methods handle null by deferring through progressActive.
     */
    private MenuItem refreshMenuItem;
    /**
     * Set for expandable playlists and saved across recreation. It decides whether the refresh
     * item stays in the menu.
     */
    private boolean needRefreshAction;

    private boolean blinkVisible = false;
    final private Handler handler = new Handler();
    /**
     * Each tick flips the current-time view between visible and invisible. blinkVisible holds the
     * state the next tick will apply.
     */
    private BlinkTimer blinkTimer = new BlinkTimer(new Runnable() {
        @Override
        public final void run() {
            if (currentTimeView != null) {
                currentTimeView.setVisibility(blinkVisible ?
                    View.VISIBLE : View.INVISIBLE);
                blinkVisible = !blinkVisible;
            }
        }
    });

    /**
     * Local broadcasts are delivered only within this app's process.
     */
    private LocalBroadcastManager localBroadcastManager;
    private int lastScrollIndex;

    private PlayerType audioType = PlayerType.STREAM;
    /**
     * Created once in setRepeatMode and reused for each later message.
     */
    private Toast toast = null;

    /**
     * Track index from the launch intent's AutoPlayTrack extra, read only on a fresh start. -1
     * means none. The connection callback or refreshAdapter consumes it.
     */
    private int autoPlayTrack = -1;
    /**
     * Set when the instance is kept across a configuration change, and reset in onPause.
     */
    private boolean retainingInstance;
    /**
     * Rotation recorded in onCreate, -1 until then.
     */
    private int displayRotation = -1;

    /**
     * Builds a PLAY intent for the audio service that carries what is needed to reload the list:
     * the playlist ID, the manager's action prefix and a PendingIntent that runs the manager's
     * load of the saved JSON file.
     */
    private static Intent createPlayIntent(Context context,
            Playlist playlist, int position, String displayName) {
        Intent startIntent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null,
                context, AudioService.class);
        startIntent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", position);
        startIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);

        // A null playlist still yields an intent, just without the PLAYLIST_ID extra.
        if (playlist != null) {
            startIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_ID",
                    playlist.id);
        }

        // Add playlist manager details so playlist can be reloaded if needed
        startIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_MANAGER_PREFIX",
                Podcast_1604918090_ed342cdcb4_PlaylistManager.getActionPrefix());
        // An empty display name is left out, the same as null.
        if ((displayName != null) && !displayName.isEmpty()) {
            startIntent.putExtra("com.mivorio.dev468896.app500418.extra.TITLE", displayName);
        }
        Intent intent = Podcast_1604918090_ed342cdcb4_PlaylistManager.createLoadIntent(context,
                "Podcast_1604918090_ed342cdcb4_playlist.json");
        // RequestCodes.next() gives each wrapper its own request code. With flags 0, a
        // PendingIntent with an equal intent and the same request code would return the existing
        // token rather than a new one.
        PendingIntent loadIntentWrapper = PendingIntent.getService(
                context, RequestCodes.next(), intent, 0);
        startIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_LOAD_INTENT",
                loadIntentWrapper);

        return startIntent;
    }

    /*
     * Gets the intent to start playback of a track from the audio service.
     */
    static PendingIntent createPlayPendingIntent(Context context,
            Playlist playlist, int position, String displayName,
            int requestCode) {

        // Wraps the play intent in a service PendingIntent so it can be passed along, for example
        // to the cache service with a download request.
        Intent startIntent = createPlayIntent(context, playlist, position,
                displayName);
        // The caller supplies the request code, so it decides whether this PendingIntent matches
        // an earlier one.
        PendingIntent pendingIntent = PendingIntent.getService(context,
                requestCode, startIntent, 0);
        return pendingIntent;
    }

    /**
     * The text is stored first, so onSaveInstanceState keeps it even when the view cannot be
     * found. The view is looked up on demand.
     */
    private void setTrackTitle(String s) {
        statusText = s;
        if (trackTitleView == null)
            trackTitleView = (TextView)findViewById(
                com.mivorio.dev468896.app500418.R.id.track_title);
        if (trackTitleView != null)
            trackTitleView.setText(s);
    }

    /**
     * Fixes up a freshly loaded playlist with the state of the service's playlist
     * and hands it to the service.
     */
    private void syncPlaylistWithService(Playlist selectedPlaylist) {
        // With no service or no playlist nothing is synced, and the service keeps whatever it
        // holds.
        if (audioService != null && selectedPlaylist != null) {
            Playlist currentServicePlaylist = audioService.getPlaylist();
            // When the service has no playlist, no state is adopted and the new list is handed
            // over as it is.
            if (currentServicePlaylist != null) {
                Playlist.prepare();
                // The match test uses the field, and the callers pass that same field. When the
                // lists do not match and are not the same playlist at all, the method returns and
                // the service is left alone.
                if (!currentServicePlaylist.matches((Object) playlist)) {
                    if (!currentServicePlaylist.isSamePlaylist(selectedPlaylist)) {
                        return;
                    }
                    // See if we can adopt the service's current track.
                    int selectedIndex = currentServicePlaylist.getCurrentIndex();
                    if ((selectedIndex == -1)
                            || !AudioItem.areSame(selectedPlaylist.getItem(selectedIndex),
                                audioService.getCurrentItem())) {
                        AudioItem newItem = audioService.getCurrentItem();
                        if (newItem != null) {
                            // Try an item match first, then a URI match
                            selectedIndex = selectedPlaylist.indexOf(newItem);
                            if (selectedIndex == -1)
                                selectedIndex = selectedPlaylist.indexOfUri(newItem.uri);
                        }
                        else
                            selectedIndex = -1;
                    }
                    // If nothing matched (-1), the new list keeps its own current index.
                    if (selectedPlaylist.isValidIndex(selectedIndex)) {
                        selectedPlaylist.setCurrentIndex(selectedIndex);
                    }
                }
                // Adopt play state too.
                selectedPlaylist.state = audioService.getState();
            }
            // Reached unless the early return fired. The service then takes the new list with
            // player type 2.
            audioService.setPlaylist(selectedPlaylist);
            audioService.playerType = 2;
        }
    }

    /**
     * Broadcast listener for IntentService for playlist manager.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        /**
         * Replies from the playlist manager arrive here through the local broadcast manager, on
         * the main thread.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // LOADED: the saved playlist file was read. Whether to push the list to the service is
            // decided against the old list before it is replaced. The repeat and shuffle modes are
            // also read first so they carry over.
            if ("com.mivorio.dev468896.app500418.Podcast_1604918090_ed342cdcb4.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                boolean playAfterLoad = (audioService != null)
                    && ((audioService.getPlaylist() == null)
                        || audioService.getPlaylist().isSamePlaylist(playlist));
                Playlist.RepeatMode repeatMode = currentRepeatMode();
                Playlist.ShuffleMode shuffleMode = currentShuffleMode();
                // The loaded list comes from the manager's static slot, not from the broadcast
                // extras.
                Playlist loadedPlaylist = Podcast_1604918090_ed342cdcb4_PlaylistManager.getCurrentPlaylist();
                if (loadedPlaylist != null) {
                    playlist = loadedPlaylist;
                    // Save repeat/shuffle mode settings in new playlist
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;

                    // Synced first, so the new list carries the service's current index and state
                    // before the adapter draws it.
                    syncPlaylistWithService(playlist);

                    refreshAdapter();
                    // Hands the list back to the manager and asks it to write the same JSON file
                    // again.
                    savePlaylist();
                    if (playAfterLoad) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 2;
                    }
                    updatePlaylistInfo();
                    updatePlayerControls();
                    isCacheEnabled();
                    supportInvalidateOptionsMenu();
                }
            }
            else if ("com.mivorio.dev468896.app500418.Podcast_1604918090_ed342cdcb4.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                    .equals(action)) {
                // No saved list could be used, so the list is rebuilt from its source resources.
                expandPlaylist();
            }
            else if ("com.mivorio.dev468896.app500418.Podcast_1604918090_ed342cdcb4.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                    .equals(action)) {
                // EXPANDED mirrors LOADED but does not save here, because expandPlaylist already
                // asked the manager to save after expanding.
                boolean playAfterLoad = (audioService != null)
                    && ((audioService.getPlaylist() == null)
                        || audioService.getPlaylist().isSamePlaylist(playlist));
                Playlist.RepeatMode repeatMode = currentRepeatMode();
                Playlist.ShuffleMode shuffleMode = currentShuffleMode();
                Playlist loadedPlaylist = Podcast_1604918090_ed342cdcb4_PlaylistManager.getCurrentPlaylist();

                if (loadedPlaylist != null) {
                    playlist = loadedPlaylist;
                    // Save repeat/shuffle mode settings in new playlist
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;

                    syncPlaylistWithService(playlist);

                    refreshAdapter();
                    if (playAfterLoad) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 2;
                    }
                    isCacheEnabled();
                    supportInvalidateOptionsMenu();
                }
                // Runs whether or not a list came back, so the refresh spinner stops in both
                // cases.
                stopRefreshAnimation();
            }
            else if ("com.mivorio.dev468896.app500418.Podcast_1604918090_ed342cdcb4.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            }
            else if ("com.mivorio.dev468896.app500418.Podcast_1604918090_ed342cdcb4.PlaylistManager.broadcast.ERROR".equals(action)) {
                // Enum valueOf throws IllegalArgumentException for a name that is not a
                // PlaylistStatus constant.
                String s = intent.getStringExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS");
                if (s != null) {
                    PlaylistStatus status = PlaylistStatus.valueOf(s);
                    switch (status) {
                    case ERROR_EXPANDING:
                        stopRefreshAnimation();
                        // The feed could not be had: say so rather than leave the list empty.
                        Toast.makeText(Podcast_1604918090_ed342cdcb4.this, R.string.playback_error_no_playlist, Toast.LENGTH_LONG).show();
                        break;
                    default:
                        break;
                    }
                }
            }
        }
   }

    private PlaylistManagerReceiver playlistReceiver;

    /**
     * Broadcast listener for the audio cache service.
     */
    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        /**
         * Cache broadcasts. STATUS_CHANGE and LOADED redraw every row, since the state of any item
         * may have changed.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            isCacheEnabled();
            String action = intent.getAction();

            if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            }
            else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED".equals(action) ||
                "com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
                String uri = intent.getStringExtra(
                    "com.mivorio.dev468896.app500418.extra.FROM_URI");
                if ((uri != null) && (uri.length() > 0) && (playlist != null)){
                    playlist.indexOfUri(uri);
                }
            }
            else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED".equals(action)) {
                // A toast appears only when the deleted URI belongs to this playlist. Deletions of
                // other tracks are silent.
                String uri = intent.getStringExtra(
                    "com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (uri != null) {
                    if ((uri.length() > 0) && (playlist != null) && (playlist.indexOfUri(uri) != -1)) {
                        String msg = getResources().getString(com.mivorio.dev468896.app500418.R.string.downloaded_file_deleted);
                        Toast.makeText(Podcast_1604918090_ed342cdcb4.this, msg,
                            Toast.LENGTH_LONG).show();
                    }
                }
            }
            else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED".equals(action)) {
                String filename = intent.getStringExtra(
                    "com.mivorio.dev468896.app500418.extra.FILENAME");
                // Only the two cache file names this screen passes to the cache service trigger a
                // resync and a redraw.
                if ((filename != null) && (filename.equals(
                        "audio_cache.dat") ||
                        filename.equals("Podcast_1604918090_ed342cdcb4_cache.dat"))) {
                    // A fresh CacheUpdateTask reconciles the item states against the newly loaded
                    // cache.
                    startCacheUpdateTask();
                    // Refresh UI
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                }
            }
            else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED".equals(action)) {
            }
            else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR".equals(action)) {
                String error = intent.getStringExtra(
                    "com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
                if ((error != null) && error.length() > 0) {
                    Toast.makeText(Podcast_1604918090_ed342cdcb4.this, error,
                        Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    private AudioCacheServiceReceiver audioCacheReceiver;

    private ServiceConnection cacheConnection = new ServiceConnection() {
        /**Called when the connection with the service is established*/
        @Override
        public final void onServiceConnected(ComponentName className, IBinder service) {
            audioCacheService = (AudioCacheService) ((WeakBinder) service).reference.get();
            cacheServiceBound = true;

            // load the cache and online playlist from file
            audioCacheService.mergeAndDelete(
                "audio_cache.dat");
            // Both file names are given on every connection, and again in onStart when the service
            // is already bound.
            audioCacheService.setCurrentFile(
                "Podcast_1604918090_ed342cdcb4_cache.dat");
            isCacheEnabled();

            // Auto-play is switched on only when the audio service holds this same list.
            if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist())) {
                audioService.setAutoPlay(true);
            }
            // The adapter may not exist yet. In that case refreshAdapter passes the cache when it
            // creates one.
            PlaylistAdapter2 adapter = (PlaylistAdapter2)recyclerView.getAdapter();
            if (adapter != null)
                adapter.setCache(audioCacheService);

            startCacheUpdateTask();
        }
        /**Called when the connection with the service disconnects unexpectedly*/
        @Override
        public final void onServiceDisconnected(ComponentName className) {
            // Rows stop reading cache state once the adapter gets a null cache below.
            cacheServiceBound = false;
            audioListener = null;
            isCacheEnabled();
            PlaylistAdapter2 adapter = (PlaylistAdapter2)recyclerView.getAdapter();
            if (adapter != null)
                adapter.setCache((CacheSnapshot) null);
        }
    };

    
    /**
     * Broadcast listener for the audio service.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        /**
         * Every event is dropped unless the service holds this same playlist, so playback from
         * another list does not move this seek bar or redraw these rows.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (!isCurrentPlaylistPlaying())
                return;
            if ("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED".equals(action)) {
                 String stateText = intent.getStringExtra(
                     "com.mivorio.dev468896.app500418.extra.STATE");
                 int playerType = intent.getIntExtra(
                     "com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);
                 // update row list for current track
                 RecyclerView.Adapter adapter = recyclerView.getAdapter();
                 if (adapter != null)
                     adapter.notifyDataSetChanged();
            }
            else if ("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED".equals(action)) {
                if (seekBar != null) {
                    // The position extra is in milliseconds, as formatTime expects, and is 0 when
                    // missing.
                    int position = intent.getIntExtra(
                        "com.mivorio.dev468896.app500418.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(position);
                    updateCurrentTimeText(
                        formatTime(position));
                }
                else {
                    // Without a seek bar, the player controls are refreshed instead.
                    updatePlayerControls();
                }
            }
            else if ("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(
                    action)) {
                updateNowPlayingText();
            }
            else if ("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED".equals(action)) {
            }
            else if ("com.mivorio.dev468896.app500418.broadcast.ERROR".equals(action)) {
                String error = intent.getStringExtra(
                        "com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
                // A service error replaces the title text. setTrackTitle also stores it in
                // statusText, which is saved across recreation.
                if (error != null)
                    setTrackTitle(error);
            }
        }
    }

    private AudioServiceReceiver audioServiceReceiver;

    /**
     * setRingtone checks this before anything else and refuses when external storage is not
     * mounted.
     */
    private static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Receives the ringtone service's result broadcasts while the activity is started.
     */
    public class SetRingtoneReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_SET".equals(action)) {
            }
            else if ("com.mivorio.dev468896.app500418.SetRingtoneService.ERROR".equals(action)) {
            }
        }
    }

    /**
     * Called once per ID until removeDialog. Later showDialog calls reuse the dialog and only run
     * onPrepareDialog, which is why the content is filled in there.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
        case TRACK_INFO_DIALOG:
            {
                LayoutInflater factory = LayoutInflater.from(this);
                View view = factory.inflate(
                    com.mivorio.dev468896.app500418.R.layout.audio_track_info, null);
                // Kept so onPrepareDialog can fill this view each time the dialog is shown.
                this.trackInfoView = view;

                dialog = new AlertDialog.Builder(this)
                    .setCancelable(true)
                    .setView(this.trackInfoView)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Closing by OK or by cancel clears the flag, so a recreated activity
                            // does not treat the dialog as showing.
                            showingTrackInfo = false;
                        }
                    })
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {

                        @Override
                        public void onCancel(DialogInterface dialog) {
                            showingTrackInfo = false;
                        }
                    })
                    .create();
                break;
            }
        // The fetch itself starts in onPrepareDialog. Cancelling this dialog cancels the fetch and
        // removes the dialog, so the next request builds a fresh one.
        case GETTING_TRACK_INFO_DIALOG: {
                ProgressDialog progressDialog = new ProgressDialog(
                    Podcast_1604918090_ed342cdcb4.this);
                dialog = progressDialog;

                progressDialog.setMessage(getString(
                    com.mivorio.dev468896.app500418.R.string.getting_track_info));
                progressDialog.setIndeterminate(true);

                progressDialog.setOnCancelListener(
                    new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // cancel(true) may interrupt the running task. The references are then
                        // dropped, and the dialog is removed rather than dismissed.
                        if (pendingTrackInfoTask != null) {
                        pendingTrackInfoTask.cancel(true);
                        pendingTrackInfoTask = null;
                        pendingTrack = null;
                        removeDialog(GETTING_TRACK_INFO_DIALOG);
                        }
                    }
                });
            }
            break;
        default:
            // Other IDs go to the parent, which may return null.
            dialog = super.onCreateDialog(id);
            break;
        }
        return dialog;
    }

    private static String formatTime(int milliseconds) {
        return FormatUtils.formatMilliseconds(milliseconds);
    }

    private void updateCurrentTimeText(String timeText) {
        if (currentTimeView == null)
            currentTimeView = (TextView)findViewById(
                com.mivorio.dev468896.app500418.R.id.time_current);
        if (currentTimeView != null)
            currentTimeView.setText(timeText);
    }

    private static boolean updatePlayerControls() {
        return false;
    }

    private static boolean updateNowPlayingText() {
        return false;
    }

    private static boolean isCacheEnabled() {
        return true;
    }

    private static boolean updatePlaylistInfo() {
        return false;
    }

    /**
     * execute() queues the task on AsyncTask's serial executor, so reconciliation passes run one
     * at a time. The field always holds the newest task.
     */
    private void startCacheUpdateTask() {
        cacheUpdateTask = new CacheUpdateTask();
        if (cacheUpdateTask != null)
            cacheUpdateTask.execute();
    }

    /**
     * While playing, it reads the service position, shows it, and reposts itself on the seek bar
     * once per second. A position of -1 resets the time text to 0:00. It stops reposting once the
     * service is no longer playing.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public final void run() {
            if (audioService == null)
                return;
            if (seekBar != null) {
                int position = audioService.getPosition();
                if (position != -1) {
                    seekBar.setProgress(position);
                    updateCurrentTimeText(formatTime(position));
                }
                else {
                    seekBar.setProgress(position);
                    updateCurrentTimeText("0:00");
                }
                if (audioService.isPlaying())
                    seekBar.postDelayed(progressUpdater, 1000L);
                return;
            }
            // Without a seek bar, the controls are refreshed instead and nothing is reposted.
            updatePlayerControls();
        }
    };

    /**
     * Seeds the manager with a playlist built from this screen's ID, source, modes and episode
     * class, then asks it to build the tracks from the four string arrays and save the result to
     * the JSON file. The reply comes back as PLAYLIST_EXPANDED or as ERROR.
     */
    private void expandPlaylist()
    {
        Intent intent = new Intent("com.mivorio.dev468896.app500418.Podcast_1604918090_ed342cdcb4.PlaylistManager.action.EXPAND",
            null, getApplicationContext(), Podcast_1604918090_ed342cdcb4_PlaylistManager.class);
        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
        // The same ID string that onCreate builds by concatenation for the non-expandable list.
        expander.id = "Podcast_1604918090_ed342cdcb4/podcast_playlist_132";
        expander.source = Playlist.PlaylistSource.MANUAL;
        expander.shuffleMode = currentShuffleMode();
        // Repeat starts as OFF here. The receiver copies the current modes onto the result when it
        // arrives.
        expander.repeatMode = Playlist.RepeatMode.OFF;
        expander.activityClassName = "com.mivorio.dev468896.app500418.Podcast_1604918090_ed342cdcb4_Episode";
        Podcast_1604918090_ed342cdcb4_PlaylistManager.setCurrentPlaylist(expander.build());
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILES_RES_ID",
            com.mivorio.dev468896.app500418.R.array.Podcast_1604918090_ed342cdcb4_track_files);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TITLES_RES_ID",
            com.mivorio.dev468896.app500418.R.array.Podcast_1604918090_ed342cdcb4_track_titles);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
            com.mivorio.dev468896.app500418.R.array.Podcast_1604918090_ed342cdcb4_track_descriptions);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TRACK_TYPES_RES_ID",
            com.mivorio.dev468896.app500418.R.array.Podcast_1604918090_ed342cdcb4_track_types);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME",
            "Podcast_1604918090_ed342cdcb4_playlist.json");
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);
        // The spinner starts now. The EXPANDED or ERROR_EXPANDING broadcast stops it.
        startRefreshAnimation();
    }

    /**
     * Asks the manager to read the saved JSON file, no older than maxAgeMillis (ONE_DAY is
     * 86,400,000 ms). The reply is PLAYLIST_LOADED, or PLAYLIST_NOT_LOADED, which falls back to
     * expandPlaylist.
     */
    private void loadPlaylist(long maxAgeMillis)
    {
        Intent intent = new Intent("com.mivorio.dev468896.app500418.Podcast_1604918090_ed342cdcb4.PlaylistManager.action.LOAD", null, this,
            Podcast_1604918090_ed342cdcb4_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", 
            "Podcast_1604918090_ed342cdcb4_playlist.json");
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS",
            maxAgeMillis);
        startService(intent);
    }

    /**
     * Writes the list through the manager service to the same JSON file that loadPlaylist reads.
     */
    private void savePlaylist() {
        Intent intent = new Intent("com.mivorio.dev468896.app500418.Podcast_1604918090_ed342cdcb4.PlaylistManager.action.SAVE", null, this, Podcast_1604918090_ed342cdcb4_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME",
            "Podcast_1604918090_ed342cdcb4_playlist.json");
        // Hand the playlist to the playlist manager before it saves
        Podcast_1604918090_ed342cdcb4_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * Fills the dialog fields for a live stream. With metadata, the title gains the current song
     * and a status block lists online state, listeners, peak, maximum and bitrate. Without it,
     * only the title and description are set. Artist, album and year are cleared in both cases.
     */
    private void setTrackInfo(AudioItem track, DownloadResult downloadResult) {
        String shoutcastInfo;
        // The empty result is compared by reference, so only that shared instance counts as no
        // metadata.
        if ((downloadResult != null)
                && (downloadResult != DownloadResult.empty())) {
            // Format stream metadata
            String lineSeparator = System.getProperty("line.separator");
            // The song title goes two line separators below the track title. For example, track
            // "News" and song "Item A" give "News", a blank line, then "Item A". An empty song
            // title leaves just "News".
            trackInfoTitle = downloadResult.getSongTitle().length() > 0
                ? track.title + lineSeparator + lineSeparator + downloadResult.getSongTitle()
                : track.title;
            // online is an int, and any nonzero value counts as online.
            shoutcastInfo = getString((downloadResult.online != 0)
                    ? com.mivorio.dev468896.app500418.R.string.metadata_status_online
                    : com.mivorio.dev468896.app500418.R.string.metadata_status_offline)
                + lineSeparator
                + getString(
                    com.mivorio.dev468896.app500418.R.string.metadata_current_listeners,
                    downloadResult.currentListeners,
                    downloadResult.uniqueListeners)
                + lineSeparator
                + getString(
                    com.mivorio.dev468896.app500418.R.string.metadata_peak_listeners,
                    downloadResult.peakListeners)
                + lineSeparator
                + getString(
                    com.mivorio.dev468896.app500418.R.string.metadata_max_listeners,
                    downloadResult.maxListeners)
                + lineSeparator
                + getString(
                    com.mivorio.dev468896.app500418.R.string.metadata_bitrate,
                    downloadResult.bitrate);
        }
        else {
            // No metadata, just show the item
            trackInfoTitle = track.title;
            shoutcastInfo = "";
        }
        trackInfoShoutcast = shoutcastInfo;
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = track.description;
    }

    /**
     * Clears the pending fetch, then posts the dialog work to the handler. The handler was created
     * with the activity on the main thread, so the dialog is shown there.
     */
    private void showTrackInfo(final AudioItem track,
        final DownloadResult downloadResult) {
        pendingTrackInfoTask = null;
        pendingTrack = null;

        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // The progress dialog is removed, not dismissed, so the next request creates
                    // it again with a fresh cancel listener.
                    removeDialog(GETTING_TRACK_INFO_DIALOG);
                    setTrackInfo(track, downloadResult);
                    // A new result starts the description at the top.
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(TRACK_INFO_DIALOG);
                    isNewHtml(track.uri);
                }
            });
        }
    }

    /**
     * Both buttons share one click listener, which tells them apart by its which argument.
     * Cancelling the dialog goes to onCancel.
     */
    private void showConfirmDialog(String message,
            DialogInterface.OnClickListener onClick,
            DialogInterface.OnCancelListener onCancel) {

        new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, onClick).setNegativeButton(android.R.string.cancel, onClick)
                .setOnCancelListener(onCancel).create().show();
    }

    /**
     * True only when the cache names a non-empty file and a file exists at the path the cache
     * service maps it to.
     */
    private boolean hasDownloadedFile(AudioCacheService cache, String fileName) {
        return (cache != null) && (fileName != null) && (fileName.length() > 0)
            && new File(cache.getFilePath(fileName)).exists();
    }

    /**
     * False for a null URI or for the URI that last failed, and onPrepareDialog then shows the
     * item without fetching again.
     */
    private boolean isNewHtml(String trackUri) {
        if ((trackUri == null) || trackUri.equals(lastBadHtml)) {
            return false;
        }
        return true;
    }

    /**
     * Request codes 1 to 3 for the storage permission. requestRingtonePermission receives one as
     * its ringtoneType argument and forwards that value as the request code, so
     * onRequestPermissionsResult can map it back to a ringtone type.
     */
    private static final int EXTERNAL_STORAGE_SET_RINGTONE_REQUEST_CODE = 1;
    private static final int EXTERNAL_STORAGE_SET_NOTIFICATION_REQUEST_CODE = 2;
    private static final int EXTERNAL_STORAGE_SET_ALARM_REQUEST_CODE = 3;

    /**
     * Activity request code for the write-settings screen, checked in onActivityResult.
     */
    private static final int MANAGE_WRITE_SETTINGS_REQUEST_CODE = 50;

    /**
     * The request is stored first, so it survives the asynchronous dialog and prompt. Without the
     * permission and with a rationale due, a confirm dialog comes first, then the system prompt.
     * With no rationale due, the prompt appears at once. With the permission already held, the
     * ringtone is set now and the pending values are cleared.
     */
    private void requestRingtonePermission(int ringtoneType, int position) {
        // External storage write is required
        pendingRingtoneType = ringtoneType;
        pendingPosition = position;
        if (ContextCompat.checkSelfPermission(this,
            Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
            PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                DialogInterface.OnClickListener buttonClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The default case falls into the negative one, so any button other than
                        // OK drops the pending request.
                        switch (which) {
                        default:
                            // Fall through
                        case DialogInterface.BUTTON_NEGATIVE:
                            pendingRingtoneType = -1;
                            pendingPosition = -1;
                            break;
                        case DialogInterface.BUTTON_POSITIVE:
                            // pendingRingtoneType still holds the request code stored above, from
                            // 1 to 3.
                            ActivityCompat.requestPermissions(Podcast_1604918090_ed342cdcb4.this,
                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                pendingRingtoneType);
                            break;
                        }
                    }
                };
                DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        pendingRingtoneType = -1;
                        pendingPosition = -1;
                    }
                };
                String fmt = getString(com.mivorio.dev468896.app500418.R.string.file_save_permission_request);
                showConfirmDialog(fmt, buttonClickListener, cancelListener);
            } else {
                // No explanation needed; request the permission
                ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    pendingRingtoneType);
            }
        }
        else {
            // Permission has already been granted
            switch (ringtoneType) {
            // Request code to ringtone type: 1 gives RINGTONE_TYCE_NORMAL (1), 2 gives
            // notification (2), 3 gives alarm (4).
            case EXTERNAL_STORAGE_SET_RINGTONE_REQUEST_CODE:
                setRingtone(position, RINGTONE_TYCE_NORMAL);
                break;
            case EXTERNAL_STORAGE_SET_NOTIFICATION_REQUEST_CODE:
                setRingtone(position,
                    RINGTONE_TYPE_NOTIFICATION);
                break;
            case EXTERNAL_STORAGE_SET_ALARM_REQUEST_CODE:
                setRingtone(position, RINGTONE_TYPE_ALARM);
                break;
            }
            // Cleared because the request finished right here.
            pendingRingtoneType = -1;
            pendingPosition = -1;
        }
    }

    /**
     * Asks the user first, then opens the system screen for this package's write-settings
     * permission. onActivityResult resumes the stored request.
     */
    private void requestWriteSettingsPermission(final int ringtoneType,
        final int position) {
        pendingRingtoneType = ringtoneType;
        pendingPosition = position;
        DialogInterface.OnClickListener buttonClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                default:
                    // Fall through
                case DialogInterface.BUTTON_NEGATIVE:
                    pendingRingtoneType = RINGTONE_TYPE_NONE;
                    pendingPosition = -1;
                    break;
                case DialogInterface.BUTTON_POSITIVE:
                    Intent intent = new Intent(
                        Settings.ACTION_MANAGE_WRITE_SETTINGS);
                    // The package: URI makes the settings screen open at this app's entry.
                    intent.setData(Uri.parse(
                        "package:com.mivorio.dev468896.app500418"));
                    startActivityForResult(intent,
                        MANAGE_WRITE_SETTINGS_REQUEST_CODE);
                    break;
                }
            }
        };
        DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                pendingRingtoneType = RINGTONE_TYPE_NONE;
                pendingPosition = -1;
            }
        };
        String fmt = getString(
            com.mivorio.dev468896.app500418.R.string.write_settings_permission_request);
        showConfirmDialog(fmt, buttonClickListener, cancelListener);
    }

    /**
     * Before API 23 (M) there is no runtime check for this permission, so true is returned.
     */
    private boolean canWriteSettings() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.System.canWrite(this);
        }
        else {
            return true;
        }
    }

    /**
     * A missing telephony service counts as having telephony. Only PHONE_TYPE_NONE, meaning a
     * device without a phone radio, returns false.
     */
    private boolean hasTelephony() {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager == null
            || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Any value other than the three types throws, including RINGTONE_TYPE_NONE (-1).
     */
    private String ringtoneTypeName(int type) {
        int resid;
        switch (type) {
        case RINGTONE_TYCE_NORMAL:
            resid = com.mivorio.dev468896.app500418.R.string.ringtone;
            break;
        case RINGTONE_TYPE_NOTIFICATION:
            resid = com.mivorio.dev468896.app500418.R.string.notification_sound;
            break;
        case RINGTONE_TYPE_ALARM:
            resid = com.mivorio.dev468896.app500418.R.string.alarm_sound;
            break;
        default:
            throw new IllegalArgumentException("Invalid type: "
                + String.valueOf(type));
        }
        return getString(resid);
    }

    /**
     * Checks run in this order: external storage mounted, playlist present, valid item, not a live
     * stream, and, for a normal ringtone, a phone. Each failure shows its own toast. Only after
     * all of them does the ringtone service get the item, the playlist folder and the type.
     */
    private void setRingtone(int position, int type)
    {
        if (isExternalStorageMounted())
        {
            if (playlist != null)
            {
                // An out-of-range position gives null and the could-not-get-item toast, not an
                // exception.
                AudioItem selectedItem = playlist.isValidIndex(position) ? playlist.getItem(position) : null;
                if (selectedItem != null)
                {
                    if (selectedItem.type.isLiveStream()) {
                        String errorMsg = getString(
                                com.mivorio.dev468896.app500418.R.string.unable_to_set_live_stream,
                            ringtoneTypeName(type));
                        Toast.makeText(this, errorMsg, Toast.LENGTH_LONG).show();
                    }
                    else if (!hasTelephony() && (type == RINGTONE_TYCE_NORMAL))
                    {
                        // Notification and alarm sounds are allowed without telephony. Only a
                        // normal ringtone needs it.
                        Toast.makeText(this,
                                com.mivorio.dev468896.app500418.R.string.unable_to_set_ringtone_on_wifi,
                                Toast.LENGTH_LONG).show();
                    }
                    else
                    {
                        Intent i = new Intent(this, SetRingtoneService.class);
                        i.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.AUDIO_ITEM", selectedItem);
                        i.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                        i.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_TYPE", type);

                        startService(i);
                    }

                }
                else
                {
                    Toast.makeText(this,
                            com.mivorio.dev468896.app500418.R.string.error_could_not_get_selected_item,
                            Toast.LENGTH_LONG).show();
                }
            }
            else
            {
                Toast.makeText(this, com.mivorio.dev468896.app500418.R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        }
        else
        {
            String errorMsg = getString(
                    com.mivorio.dev468896.app500418.R.string.unable_to_set_no_external_storage,
                ringtoneTypeName(type));
            Toast.makeText(this, errorMsg, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * An empty grantResults, which an interrupted prompt can produce, counts as denied. The
     * pending values are cleared whatever the outcome, including for codes passed to the parent.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
        String permissions[], int[] grantResults) {
        switch (requestCode) {
        case EXTERNAL_STORAGE_SET_RINGTONE_REQUEST_CODE:
            if ((grantResults.length > 0)
                    && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                // pendingPosition was stored when the request began, because the result arrives
                // only after the asynchronous prompt.
                setRingtone(pendingPosition, RINGTONE_TYCE_NORMAL);
            }
            break;
        case EXTERNAL_STORAGE_SET_NOTIFICATION_REQUEST_CODE:
            if ((grantResults.length > 0)
                    && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                setRingtone(pendingPosition, RINGTONE_TYPE_NOTIFICATION);
            }
            break;
        case EXTERNAL_STORAGE_SET_ALARM_REQUEST_CODE:
            if ((grantResults.length > 0)
                    && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                setRingtone(pendingPosition, RINGTONE_TYPE_ALARM);
            }
            break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions,
                    grantResults);
                break;
        }
        pendingRingtoneType = RINGTONE_TYPE_NONE;
        pendingPosition = -1;
    }

    /**
     * Activity callback, called when pending activity has completed.
     *
     * Handles the result of the write settings permission request.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is ignored, and the permission is checked again directly.
        if (requestCode == MANAGE_WRITE_SETTINGS_REQUEST_CODE) {
            if (canWriteSettings()) {
                // Once write access is granted, the storage check runs next, so a ringtone can
                // need both permissions in turn.
                if ((pendingRingtoneType != RINGTONE_TYPE_NONE) &&
                        (pendingPosition != -1)) {
                    requestRingtonePermission(pendingRingtoneType,
                        pendingPosition);
                }
            }
            else {
                pendingRingtoneType = RINGTONE_TYPE_NONE;
                pendingPosition = -1;
            }
        }
        // The parent sees every result, including this one.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Hook for custom back press handling.
     */
    @Override
    public void onBackPressed() {
         super.onBackPressed();
    }

    @Override
    protected void onUserLeaveHint() {

    }

    /**
     * Handles the player buttons and the shuffle and repeat indicators by view ID. A null view or
     * an unknown ID does nothing.
     */
    @Override
    public void onClick(View v) {
        // Handle item selection
        if (v != null) {
            int id = v.getId();
            if (id == com.mivorio.dev468896.app500418.R.id.play)
            {
                if (audioService != null)
                {
                    // The service is pointed at this playlist first, so PLAY starts from this
                    // list's current index, or 0 when there is no playlist.
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 2;
                    Intent startIntent = new Intent(audioService.getPlayAction(), null,
                            this, audioService.getClass());
                    startIntent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX",
                            playlist != null ? playlist.getCurrentIndex() : 0);

                    startIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
                    startService(startIntent);
                    eventName();
                    getString(
                        com.mivorio.dev468896.app500418.R.string.Podcast_1604918090_ed342cdcb4_activity_title);
                }
            }
            else if (id == com.mivorio.dev468896.app500418.R.id.pause)
            {
                if (audioService != null)
                {

                    Intent startIntent = new Intent(audioService.getPauseAction(), null,
                        this, audioService.getClass());
                    startService(startIntent);
                }
            }
            else if (id == com.mivorio.dev468896.app500418.R.id.stop) {
                if (audioService != null) {
                    Intent startIntent = new Intent(audioService.getStopAction(), null,
                        this, audioService.getClass());
                    startService(startIntent);
                }
            }
            else if (id == com.mivorio.dev468896.app500418.R.id.prev)
            {
                // Prev and next go through the service only when it holds this list. Otherwise
                // they just move the playlist's current index and redraw the rows, without
                // starting playback.
                if (isCurrentPlaylistPlaying())
                {
                    Intent startIntent = new Intent(audioService.getPreviousAction(), null,
                            this, audioService.getClass());
                    startService(startIntent);
                }
                else if (playlist != null)
                {
                    playlist.previous();

                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                }
                else
                {
                    Toast.makeText(this, com.mivorio.dev468896.app500418.R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
            else if (id == com.mivorio.dev468896.app500418.R.id.next)
            {
                if (isCurrentPlaylistPlaying())
                {
                    Intent startIntent = new Intent(audioService.getNextAction(), null,
                            this, audioService.getClass());
                    startService(startIntent);
                }
                else if (playlist != null) {
                        playlist.next(Playlist.AdvanceReason.MANUAL);

                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                       if (adapter != null)
                            adapter.notifyDataSetChanged();
                    }
                else
                {
                    Toast.makeText(this, com.mivorio.dev468896.app500418.R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
            else if (id == com.mivorio.dev468896.app500418.R.id.indicator_shuffle) {
                if (currentShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) {
                    Playlist.ShuffleMode mode = Playlist.ShuffleMode.SHUFFLE;
                    this.getString(com.mivorio.dev468896.app500418.R.string.audio_shuffle_is_on);
                }
                else {
                    Playlist.ShuffleMode mode = Playlist.ShuffleMode.SEQUENTIAL;
                    this.getString(com.mivorio.dev468896.app500418.R.string.audio_shuffle_is_off);
                }
            }
            else if (id == com.mivorio.dev468896.app500418.R.id.indicator_repeat) {
                // The next mode is chosen from currentRepeatMode(): OFF leads to ONE_TRACK,
                // ONE_TRACK to ALL_TRACKS and ALL_TRACKS to OFF. setRepeatMode applies and stores
                // the new mode and shows the message.
                switch (currentRepeatMode()) {
                    case OFF:
                        this.setRepeatMode(Playlist.RepeatMode.ONE_TRACK,
                            this.getString(com.mivorio.dev468896.app500418.R.string.repeating_current_song));
                        break;
                    case ONE_TRACK:
                        this.setRepeatMode(Playlist.RepeatMode.ALL_TRACKS,
                            this.getString(com.mivorio.dev468896.app500418.R.string.repeating_all_songs));
                        break;
                    case ALL_TRACKS:
                        this.setRepeatMode(Playlist.RepeatMode.OFF,
                            this.getString(com.mivorio.dev468896.app500418.R.string.repeat_is_off));
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * The item ID is the track position and the group ID is the action, as set in
     * onCreateItemContextMenu. An ID of -1 goes straight to the parent.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int position = item.getItemId();
        if (position == -1) {
            return super.onContextItemSelected(item);
        }

        // Ringtone, notification and alarm need write-settings access first, then storage. Each
        // step stores the position and request code so it can resume after its prompt.
        switch (item.getGroupId()) {
        case RINGTONE_MENU_GROUP_ID:
            if (ringtoneAllowed) {
                if (canWriteSettings()) {
                    requestRingtonePermission(EXTERNAL_STORAGE_SET_RINGTONE_REQUEST_CODE, position);
                }
                else {
                    requestWriteSettingsPermission(EXTERNAL_STORAGE_SET_RINGTONE_REQUEST_CODE,
                        position);
                }
            }
            break;
        case NOTIFICATION_MENU_GROUP_ID:
            if (notificationAllowed) {
                if (canWriteSettings()) {
                    requestRingtonePermission(EXTERNAL_STORAGE_SET_NOTIFICATION_REQUEST_CODE,
                        position);
                }
                else {
                    requestWriteSettingsPermission(EXTERNAL_STORAGE_SET_NOTIFICATION_REQUEST_CODE,
                        position);
                }
            }
            break;
        case ALARM_MENU_GROUP_ID:
            if (alarmAllowed) {
                if (canWriteSettings()) {
                    requestRingtonePermission(EXTERNAL_STORAGE_SET_ALARM_REQUEST_CODE, position);
                }
                else {
                    requestWriteSettingsPermission(EXTERNAL_STORAGE_SET_ALARM_REQUEST_CODE,
                        position);
                }
            }
            break;
        case SHARE_MENU_GROUP_ID:
            // The share text is built from the pressed row's item, and an empty result falls back
            // to a listening-to line with the activity title.
            if (shareAllowed) {
                Intent shareIntent = null;
                if (playlist != null) {
                    AudioItem selectedItem = playlist.getItem(position);
                    if (selectedItem != null) {
                        String shareMessage = buildNowPlayingText(selectedItem);
                        if (shareMessage.length() == 0) {
                            shareMessage = getString(
                                com.mivorio.dev468896.app500418.R.string.listening_to,
                                ActivityUtils.getActivityTitle(this, selectedIndex));
                        }
                        shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setType("text/plain");
                        shareIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
                    }
                    else {
                        Toast.makeText(this, com.mivorio.dev468896.app500418.R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                    }
                }
                else {
                    Toast.makeText(this, com.mivorio.dev468896.app500418.R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
                if (shareIntent != null) {
                    startActivity(shareIntent);
                }
            }
            break;
        // Showing the progress dialog starts the fetch, because onPrepareDialog reads pendingTrack
        // and starts the matching task.
        case GOTO_TRACK_INFO_GROUP_ID:
            if (playlist != null) {
                AudioItem selectedItem = playlist.getItem(position);
                if (selectedItem != null) {
                    pendingTrack = selectedItem;
                    showDialog(GETTING_TRACK_INFO_DIALOG);
                }
            }
            break;
        default:
            // The cache actions sit in a nested switch. An unknown group returns the parent's
            // answer instead of true.
            switch (item.getGroupId())
            {
            case CACHE_DOWNLOAD_GROUP_ID:
            {
                if (playlist != null) {
                    AudioItem selectedItem = playlist.getItem(position);
                    // Local items and live streams are skipped, and nothing happens for them.
                    if ((selectedItem != null) && selectedItem.isRemote() && 
                        !selectedItem.type.isLiveStream()) {
                        // A fresh request code keeps this PendingIntent from matching one made
                        // earlier for another track.
                        int requestCode = RequestCodes.next();
                        PendingIntent pendingIntent = createPlayPendingIntent(
                            this, playlist, position, selectedItem.title, requestCode);
                        if (pendingIntent != null) {
                            // With the service bound, the call is direct. Otherwise a DOWNLOAD
                            // intent starts the service with the URI, autoplay on and the play
                            // PendingIntent.
                            if (audioCacheService != null) {
                                audioCacheService.download(selectedItem.uri,
                                    false, true, pendingIntent);
                            }
                            else {
                                Intent startIntent =
                                    new Intent(
                                        "com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD",
                                        null,
                                        getApplicationContext(),
                                        AudioCacheService.class);
                                startIntent.putExtra(
                                    "com.mivorio.dev468896.app500418.extra.FROM_URI",
                                    selectedItem.uri);
                                startIntent.putExtra(
                                    "com.mivorio.dev468896.app500418.extra.AUTOPLAY",
                                    true);
                                startIntent.putExtra(
                                    "com.mivorio.dev468896.app500418.extra.AUTOPLAY_INTENT",
                                    pendingIntent);

                                startService(startIntent);
                            }
                            eventName();
                            getString(com.mivorio.dev468896.app500418.R.string.Podcast_1604918090_ed342cdcb4_activity_title);
                        }
                        else {
                            Toast.makeText(this, com.mivorio.dev468896.app500418.R.string.error_unable_to_start_audio_service,
                                Toast.LENGTH_LONG).show();
                        }
                    }
                }
            }
                break;
            case CACHE_DOWNLOAD_ONLY_GROUP_ID:
            {
                if (playlist != null) {
                    AudioItem selectedItem = playlist.getItem(position);
                    if ((selectedItem != null) && selectedItem.isRemote()
                            && !selectedItem.type.isLiveStream()) {
                        // The same two routes as above, but with autoplay off and no play intent.
                        if (audioCacheService != null) {
                            audioCacheService.download(selectedItem.uri,
                                false);
                        }
                        else {
                            // If service isn't running, queue a download intent
                            Intent startIntent = new Intent(
                                "com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD",
                                null,
                                getApplicationContext(),
                                AudioCacheService.class);
                            startIntent.putExtra(
                                "com.mivorio.dev468896.app500418.extra.FROM_URI",
                                selectedItem.uri);
                            startIntent.putExtra(
                                "com.mivorio.dev468896.app500418.extra.AUTOPLAY",
                                false);
                            startService(startIntent);
                        }
                    }
                }
            }
                break;
            case CACHE_CANCEL_DOWNLOAD_GROUP_ID:
            {
                // Cancelling needs the bound service. There is no intent fallback here.
                if ((playlist != null) && (audioCacheService != null)) {
                    AudioItem selectedItem = playlist.getItem(position);
                    if (selectedItem != null)
                        audioCacheService.cancelDownload(selectedItem.uri);
                }
            }
                break;
            case CACHE_STREAM_GROUP_ID:
                // Fall-through
            case CACHE_PLAY_GROUP_ID:
                // Stream and play both go through playTrack, which resumes from any stored
                // position.
                playTrack(position);
                eventName();
                getString(com.mivorio.dev468896.app500418.R.string.Podcast_1604918090_ed342cdcb4_activity_title);
                break;
            case CACHE_PAUSE_GROUP_ID:
            {
                // Pause acts only on the row the service is currently playing from this list. For
                // any other row the entry does nothing.
                boolean isPlaying = (audioService != null) && ( playlist != null)
                    && playlist.isSamePlaylist(audioService.getPlaylist())
                    && playlist.isCurrentIndex(position);
                if (isPlaying) {
                    audioService.playerType = 2;
                    audioService.setAutoPlay(true);
                    Intent startIntent = new Intent(audioService.getPauseAction(),
                        null, this, audioService.getClass());
                    startService(startIntent);
                }
            }
                break;
            case CACHE_STOP_GROUP_ID:
            {
                boolean isPlaying = (audioService != null) && ( playlist != null)
                    && playlist.isSamePlaylist(audioService.getPlaylist())
                    && playlist.isCurrentIndex(position);
                if (isPlaying) {
                    audioService.playerType = 2;
                    audioService.setAutoPlay(true);

                    Intent startIntent = new Intent(audioService.getStopAction(),
                        null, this, audioService.getClass());
                    startService(startIntent);
                }
            }
                break;
            case CACHE_REWIND_GROUP_ID:
            {
                // Rewinding the playing row seeks to 0 and clears the stored resume position. For
                // any other row only the stored position is cleared, since that position is why
                // the entry appeared. Rows redraw only if something changed.
                boolean needsRefresh = false;
                if ((audioService != null) && ( playlist != null)) {
                    boolean isPlaying = playlist.isSamePlaylist(audioService.getPlaylist())
                            && playlist.isCurrentIndex(position);
                    if (isPlaying) {
                        audioService.playerType = 2;
                        audioService.setAutoPlay(true);
                        // Rewind to 0
                        audioService.seekTo(0);
                        // Also clear resume position
                        if (audioCacheService != null)
                        	audioCacheService.setPosition(playlist.getUri(position), 0);
                        needsRefresh = true;
                    }
                    else if (audioCacheService != null) {
                        // Clear cached resume position
                        audioCacheService.setPosition(playlist.getUri(position), 0);
                        needsRefresh = true;
                    }
                    if (needsRefresh) {
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null)
                            adapter.notifyDataSetChanged();
                    }
                }
            }
                break;
            case CACHE_DELETE_GROUP_ID:
            {
                if (playlist != null) {
                    AudioItem selectedItem = playlist.getItem(position);
                    if (selectedItem != null) {
                        if (audioCacheService == null) {
                            // If service isn't running, queue a delete intent
                            Intent startIntent = new Intent(
                                "com.mivorio.dev468896.app500418.AudioCache.action.DELETE",
                                null,
                                getApplicationContext(),
                                AudioCacheService.class);
                            startIntent.putExtra(
                                "com.mivorio.dev468896.app500418.extra.FROM_URI",
                                 selectedItem.uri);
                            startService(startIntent);
                        }
                        else {
                            audioCacheService.delete(selectedItem.uri);
                        }
                    }
                }
            }
                break;
            default:
                return super.onContextItemSelected(item);
            }
            break;
        }

        // Every group handled above reports true, even when a guard skipped the action.
        return true;
    }

    /**
     * Helper to play a track on demand.
     *
     * @param position
     *            The position of the track to play.
     */
    private void playTrack(int position) {
        // The current index is set even if the adapter or the service is missing, so a later PLAY
        // starts from here.
        if (playlist != null) {
            playlist.setCurrentIndex(position);
        }

        PlaylistAdapter2 adapter = (PlaylistAdapter2)recyclerView.getAdapter();
        AudioItem trackItem = null;

        if (adapter != null) {
            // The item comes from the adapter, so nothing plays until refreshAdapter has created
            // it.
            trackItem = adapter.getItem(position);
        }

        if ((trackItem != null) && (audioService != null)) {
            // Schedule audio service to play specific track
            audioService.setPlaylist(playlist);
            audioService.playerType = 2;
            audioService.setAutoPlay(true);

            Intent startIntent = new Intent(audioService.getPlayAction(), null, this,
                audioService.getClass());

            startIntent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", position);
            // The cache service's stored position for the URI, when it is 0 or more, becomes the
            // SEEK_TO extra, so playback resumes where it stopped.
            if (audioCacheService != null) {
                int resumePos = audioCacheService.getPosition(
                    trackItem.uri);
                // Resume content from last position
                if (resumePos >= 0)
                    startIntent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", resumePos);
            }
            startService(startIntent);
            // Forgets the title view, so the next setTrackTitle looks it up again.
            trackTitleView = null;
            // If the service is not bound yet, it is bound with the same intent, and
            // onServiceConnected then syncs the playlist.
            if (!serviceBound) {
                serviceBinding = true;
                bindService(startIntent, audioConnection,
                    Context.BIND_AUTO_CREATE);
            }
        }
    }

    /**
     * Runs again after every supportInvalidateOptionsMenu, so the refresh item reference is
     * renewed each time.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater =  getMenuInflater();
        inflater.inflate(com.mivorio.dev468896.app500418.R.menu.podcast_list_options_menu, menu);
        if (shareActionVisible)
        {
            MenuItem shareItem = menu.findItem(com.mivorio.dev468896.app500418.R.id.share);
            if (shareItem != null) {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (shareItem != null) {
                    shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareItem.setIcon(com.mivorio.dev468896.app500418.R.drawable.ic_share_black_24dp);
                }
            }
        }
        else
            menu.removeItem(com.mivorio.dev468896.app500418.R.id.share);
        // A refresh asked for before the menu existed, recorded in progressActive, starts its
        // animation now that the item is known.
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(com.mivorio.dev468896.app500418.R.id.refresh);
            if (progressActive)
                startRefreshAnimation();
        }
        else { 
        	// With the reference cleared, the animation methods fall back to the progressActive
        	// flag.
        	refreshMenuItem = null;
            menu.removeItem(com.mivorio.dev468896.app500418.R.id.refresh);
        }
        // The inflater and menu are passed on to MivorioActivity's createOptionsMenu, which builds
        // the menu and supplies the return value.
        return super.createOptionsMenu(inflater, menu);
    }

    /**
     * Cancels a track-info fetch in progress, so its callback does not show a dialog on a
     * destroyed activity.
     */
    @Override
    public void onDestroy() {
        if (pendingTrackInfoTask != null) {
            pendingTrackInfoTask.cancel(true);
            pendingTrackInfoTask = null;
        }
        pendingTrack = null;
        audioService = null;
        super.onDestroy();
    }

    /**
     * Any item the switch does not mark as handled goes to the parent.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId())
        {
        case com.mivorio.dev468896.app500418.R.id.preferences:
            Intent startIntent = new Intent(this,
                PodcastPreferences.class);
            startActivity(startIntent);
            handled = true;
            break;
        case com.mivorio.dev468896.app500418.R.id.stop:
            if (audioService != null)
            {
                Intent stopIntent = new Intent(audioService.getStopAction(), null, this,
                    audioService.getClass());
                startService(stopIntent);
            }
            handled = true;
            break;

        // Opens the episode screen at the service's current track, but only when the service holds
        // this same list and it has a current index. Otherwise a toast says there is no current
        // track.
        case com.mivorio.dev468896.app500418.R.id.goto_current_track: {
            boolean ok = false;
                int curPos = -1;
            if (playlist != null && audioService != null) {
                boolean matched = playlist.isSamePlaylist(audioService.getPlaylist());
                    curPos = playlist.getCurrentIndex();
                    if (matched && (curPos != -1)) {
                    // Open the currently playing track
                    ok = true;
                        Intent intent = new Intent(
                            this, Podcast_1604918090_ed342cdcb4_Episode.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("TRACK_INDEX", curPos);
                        Podcast_1604918090_ed342cdcb4_PlaylistManager.setCurrentPlaylist(playlist);
                        startActivity(intent);
                    }
                }
                if (!ok)
                    Toast.makeText(this, com.mivorio.dev468896.app500418.R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
            }
            break;

        case com.mivorio.dev468896.app500418.R.id.refresh:
            // The scroll position is saved before the refresh, so refreshAdapter can restore it
            // once the list is replaced.
            saveState();

            // Expand the playlist again from its source
            expandPlaylist();

            eventName();
            getString(com.mivorio.dev468896.app500418.R.string.Podcast_1604918090_ed342cdcb4_activity_title);
            handled = true;
            break;
            
        case com.mivorio.dev468896.app500418.R.id.share:
        {
            // With a prepared service, the message is its now-playing text, unless that equals the
            // no-track string, followed by a space and the current item's URI. Otherwise it is
            // built from this list's current item.
            String nowPlaying = "";
            if ((audioService != null)
                    && audioService.isPrepared()) {
                String trackTitle = audioService.getNowPlayingText();
                if ((trackTitle != null) && (trackTitle.length() > 0)
                        && !trackTitle.equals(
                            getString(com.mivorio.dev468896.app500418.R.string.no_track))) {
                    nowPlaying = getString(
                        com.mivorio.dev468896.app500418.R.string.listening_to,
                        trackTitle);
                }
                AudioItem currentItem = audioService.getCurrentItem();
                if (currentItem != null) {
                    if (nowPlaying.length() > 0)
                        nowPlaying = nowPlaying + " ";
                    nowPlaying = nowPlaying + currentItem.uri;
                }
            }
            else
            {
                if ((playlist != null) && (playlist.getCurrentIndex() != -1)) {
                    nowPlaying = buildNowPlayingText(playlist.getCurrentItem());
                }
            }
            String shareMessage = nowPlaying;
            if (shareMessage.length() == 0) {
                shareMessage = getString(
                    com.mivorio.dev468896.app500418.R.string.listening_to,
                    ActivityUtils.getActivityTitle(this, selectedIndex));
            }

            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
            startActivity(shareIntent);
            handled = true;
            break;
        }
        case com.mivorio.dev468896.app500418.R.id.shuffle_mode_on:
        {
            Playlist.ShuffleMode mode = Playlist.ShuffleMode.SHUFFLE;
            break;
        }
        case com.mivorio.dev468896.app500418.R.id.shuffle_mode_off:
        {
            Playlist.ShuffleMode mode = Playlist.ShuffleMode.SEQUENTIAL;
            break;
        }
        // The repeat items need a playlist. Without one, the item goes to the parent. A null
        // message means no toast.
        case com.mivorio.dev468896.app500418.R.id.repeat_mode_all:
            if (playlist != null) {
                Playlist.RepeatMode mode = Playlist.RepeatMode.ALL_TRACKS;
                setRepeatMode(mode, null);
                handled = true;
            }
            break;
        case com.mivorio.dev468896.app500418.R.id.repeat_mode_off:
            if (playlist != null) {
                Playlist.RepeatMode mode =
                    Playlist.RepeatMode.OFF;
                setRepeatMode(mode, null);
                handled = true;
            }
            break;
        case com.mivorio.dev468896.app500418.R.id.repeat_mode_single:
            if (playlist != null) {
                Playlist.RepeatMode mode =
                    Playlist.RepeatMode.ONE_TRACK;
                setRepeatMode(mode, null);
                handled = true;
            }
            break;
        default:
            break;
        }
        if (!handled) {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    /**
     * Uses the same condition as the go_to_current_track handler, so the item shows only when that
     * handler can act.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
    	// Hide the go-to-current-track option unless this playlist has a current track in the service
        MenuItem ielItem = menu.findItem(com.mivorio.dev468896.app500418.R.id.goto_current_track);
        if (ielItem != null) {
        	boolean yellowPagesVisible = false;
            if ((playlist != null) && (audioService != null)) {
                boolean matched = playlist.isSamePlaylist(audioService.getPlaylist());
                int curPos = playlist.getCurrentIndex();
                if (matched && (curPos != -1))
                    yellowPagesVisible = true;
			}
            ielItem.setVisible(yellowPagesVisible);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Formats "title (album, artist, date) uri", dropping empty parts, and drops the parentheses
     * when all three are empty. With no title, only the URI is used. Example: title "Ep 1", no
     * album, artist "Host" and a date give "Ep 1 (Host, date) uri". The result is always wrapped
     * in the listening_to string.
     */
    private String buildNowPlayingText(AudioItem item) {
        String nowPlaying = "";
        if (item != null) {
            String trackTitle = item.title;
            if ((trackTitle != null) && (trackTitle.length() > 0)) {
                // Title (album, artist, date)
                String album = item.album;
                String artist = item.artist;
                String date = item.date;
                boolean hasAlbum = (album != null) && (album.length() > 0);
                boolean hasArtist = (artist != null) && (artist.length() > 0);
                boolean hasDate = (date != null) && (date.length() > 0);
                if (hasAlbum || hasArtist || hasDate) {
                    nowPlaying = trackTitle + " (";
                    if (hasAlbum) { 
                        nowPlaying = nowPlaying + album;
                        if (hasArtist)
                            nowPlaying = nowPlaying + ", " + artist;
                        if (hasDate) {
                   	        // The date string is parsed, then shown with an abbreviated month
                   	        // through DateUtils in the device's format.
                   	        Date trackDate = DateParser.parse(date);
                            nowPlaying = nowPlaying + ", " + DateUtils.formatDateTime(this, trackDate.getTime(), DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_SHOW_DATE); 
                        }
                    } else {
                        if (hasArtist) {
                            nowPlaying = nowPlaying + artist;
                            if (hasDate) {
                                Date trackDate = DateParser.parse(date);
                                nowPlaying = nowPlaying + ", " + DateUtils.formatDateTime(this, trackDate.getTime(), DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_SHOW_DATE); 
                            }
                            
                        } else if (hasDate) {
                   		    Date trackDate = DateParser.parse(date);
                   		    nowPlaying = nowPlaying + DateUtils.formatDateTime(this, trackDate.getTime(), DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_SHOW_DATE); 
                   	    }
                    }
                    trackTitle = nowPlaying + ")";
                }
                nowPlaying = (trackTitle.length() > 0 ? trackTitle + " " : trackTitle) + item.uri;
            }
            else {
                String uri = item.uri;
                if ((uri != null) && (uri.length() > 0))
                    nowPlaying = item.uri;
            }
        }
        return getString(com.mivorio.dev468896.app500418.R.string.listening_to, nowPlaying);
    }

    /**
     * Expands the refresh item's action view when the item exists. Otherwise the request is
     * recorded in progressActive for onCreateOptionsMenu.
     */
    private void startRefreshAnimation() {
        boolean pending;
        if (refreshMenuItem != null) {
            MenuItemCompat.expandActionView(refreshMenuItem);
            pending = false;
        }
        else {
            // Start the animation once the menu item exists
            pending = true;
        }
        // progressActive is true only while the start is deferred, and false once the animation
        // has actually started.
        progressActive = pending;
    }

    private void stopRefreshAnimation() {
        if (refreshMenuItem != null)
            MenuItemCompat.collapseActionView(refreshMenuItem);
        progressActive = false;
    }

    /**
     * Reads the index that saveState wrote to this activity's private preferences, 0 when none is
     * stored.
     */
    private void restoreScrollPosition() {
        SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
        if (preferences != null) {
            int index = preferences.getInt("listIndex", 0);
            if (layoutManager != null)
                layoutManager.scrollToPosition(index);
        }
    }

    /**
     * Stores the first fully visible row (0 if none), the playlist state name and the current
     * index. commit writes synchronously. Nothing is saved without a layout manager.
     */
    private void saveState() {
        if (layoutManager != null) {
            int firstVisible = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (firstVisible == -1)
                firstVisible = 0;
            SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
            if (preferences != null) {
                SharedPreferences.Editor editor = preferences.edit();
                if (editor != null) {
                    editor.putInt("listIndex", firstVisible);
                    if (playlist != null) {
                        editor.putString("playerState", playlist.state.name());
                        editor.putInt("currentTrack", playlist.getCurrentIndex());
                    }
                    editor.commit();
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        saveState();
        retainingInstance = false;
    }


    private Playlist.ShuffleMode currentShuffleMode() {
        Playlist.ShuffleMode mode = Playlist.ShuffleMode.SEQUENTIAL;
        if (mode == null) {
            if (playlist != null)
                mode = playlist.shuffleMode;
            else if (audioService != null)
                mode = audioService.getShuffleMode();
            else
                mode = Playlist.ShuffleMode.SEQUENTIAL;
        }
        return mode;
    }

    private static Playlist.RepeatMode currentRepeatMode() {
        return Playlist.RepeatMode.OFF;
    }

    /**
     * Applies the mode to the service and the playlist, stores its name under REPEAT_MODE in a
     * named preferences file, and shows the message when it is non-empty.
     */
    private void setRepeatMode(Playlist.RepeatMode mode, String message) {
        if (audioService != null)
            audioService.setRepeatMode(mode);
        if (playlist != null)
            playlist.repeatMode = mode;

        SharedPreferences preferences = getSharedPreferences(
            "com.mivorio.dev468896.app500418.SoundBoardActivity", Context.MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }

        if ((message != null) && (message.length() > 0)) {
            if (toast == null)
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            if (toast != null) {
                toast.setText(message);
                toast.show();
            }
        }
    }

    /**
     * True when the service holds this same list. Controls and broadcasts use this to decide
     * whether they concern this list.
     */
    private boolean isCurrentPlaylistPlaying() {
        return (audioService != null) && (playlist != null)
            && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Marks that the instance is being kept across a configuration change. onPause resets the
     * flag.
     */
    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * Saves the track-info state, the refresh flags and the status text. onCreate reads back the
     * same keys.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        AudioItem trackInfo = pendingTrack;
        // A pending fetch is saved, so onCreate treats track info as requested.
        if (trackInfo != null)
            outState.putParcelable("GettingTrackInfo", trackInfo);

        outState.putString("LastBad7Html", lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);

        // The scroll offset is read from the live view only while the dialog shows. Otherwise the
        // key is left out and onCreate's default of 0 applies.
        if (showingTrackInfo && (trackInfoView != null)) {
            View scrollView = trackInfoView.findViewById(
                com.mivorio.dev468896.app500418.R.id.scrollview);
            if (scrollView != null) {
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

        // Save ActionBar-related fields
        outState.putBoolean("StartProgressWhenActionReady", progressActive);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);

        outState.putString("StatusText", statusText);
    }

    /**
     * Runs on each showDialog. For TRACK_INFO_DIALOG it copies the stored strings into the view.
     * For GETTING_TRACK_INFO_DIALOG it starts the fetch for pendingTrack.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        switch (id) {
        case TRACK_INFO_DIALOG:
            {
                if (showingTrackInfo && (trackInfoView != null)) {
                    {
                        TextView trackInfoTextView = (TextView)trackInfoView.findViewById(
                            com.mivorio.dev468896.app500418.R.id.title_text);
                        if (trackInfoTextView != null) {
                            // An empty or null title shows the track_has_no_title text instead.
                            String titleText = (trackInfoTitle != null) &&
                                (trackInfoTitle.length() > 0) ?
                                trackInfoTitle :
                                getString(com.mivorio.dev468896.app500418.R.string.track_has_no_title);
                            trackInfoTextView.setText(titleText);
                        }
                        // Each optional section (artist, album, year, stream status, description)
                        // has a heading, a rule and a text view. All three become visible or GONE
                        // together, depending on whether the section's string is non-empty.
                        View space = trackInfoView.findViewById(
                            com.mivorio.dev468896.app500418.R.id.artist_heading);
                        View viewLine = trackInfoView.findViewById(
                            com.mivorio.dev468896.app500418.R.id.artist_line);
                        TextView textView = (TextView)trackInfoView.findViewById(
                            com.mivorio.dev468896.app500418.R.id.artist_text);
                        if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0)) {
                            if (space != null)
                                space.setVisibility(View.VISIBLE);
                            if (viewLine != null)
                                viewLine.setVisibility(View.VISIBLE);
                            if (textView != null) {
                                textView.setText(trackInfoArtist);
                                textView.setVisibility(View.VISIBLE);
                            }
                        }
                        else {
                            if (space != null)
                                space.setVisibility(View.GONE);
                            if (viewLine != null)
                                viewLine.setVisibility(View.GONE);
                            if (textView != null)
                                textView.setVisibility(View.GONE);
                        }
                        space = trackInfoView.findViewById(
                            com.mivorio.dev468896.app500418.R.id.album_heading);
                        viewLine = trackInfoView.findViewById(
                            com.mivorio.dev468896.app500418.R.id.album_line);
                        textView = (TextView)trackInfoView.findViewById(
                            com.mivorio.dev468896.app500418.R.id.album_text);
                        if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0)) {
                            if (space != null)
                                space.setVisibility(View.VISIBLE);
                            if (viewLine != null)
                                viewLine.setVisibility(View.VISIBLE);
                            if (textView != null) {
                                textView.setText(trackInfoAlbum);
                                textView.setVisibility(View.VISIBLE);
                            }
                        }
                        else {
                            if (space != null)
                                space.setVisibility(View.GONE);
                            if (viewLine != null)
                                viewLine.setVisibility(View.GONE);
                            if (textView != null)
                                textView.setVisibility(View.GONE);
                        }
                        space = trackInfoView.findViewById(
                            com.mivorio.dev468896.app500418.R.id.year_heading);
                        viewLine = trackInfoView.findViewById(
                            com.mivorio.dev468896.app500418.R.id.year_line);
                        textView = (TextView)trackInfoView.findViewById(
                            com.mivorio.dev468896.app500418.R.id.year_text);
                        if ((trackInfoYear != null) && (trackInfoYear.length() > 0)) {
                            if (space != null)
                                space.setVisibility(View.VISIBLE);
                            if (viewLine != null)
                                viewLine.setVisibility(View.VISIBLE);
                            if (textView != null) {
                                textView.setText(trackInfoYear);
                                textView.setVisibility(View.VISIBLE);
                            }
                        }
                        else {
                            if (space != null)
                                space.setVisibility(View.GONE);
                            if (viewLine != null)
                                viewLine.setVisibility(View.GONE);
                            if (textView != null)
                                textView.setVisibility(View.GONE);
                        }
                        space = trackInfoView.findViewById(
                            com.mivorio.dev468896.app500418.R.id.shoutcast_heading);
                        viewLine = trackInfoView.findViewById(
                            com.mivorio.dev468896.app500418.R.id.shoutcast_line);
                        textView = (TextView)trackInfoView.findViewById(
                            com.mivorio.dev468896.app500418.R.id.shoutcast_text);
                        if ((trackInfoShoutcast != null) && trackInfoShoutcast
                                .length() > 0) {
                            if (space != null)
                                space.setVisibility(View.VISIBLE);
                            if (viewLine != null)
                                viewLine.setVisibility(View.VISIBLE);
                            if (textView != null) {
                                textView.setText(trackInfoShoutcast);
                                textView.setVisibility(View.VISIBLE);
                            }
                        }
                        else {
                            if (space != null)
                                space.setVisibility(View.GONE);
                            if (viewLine != null)
                                viewLine.setVisibility(View.GONE);
                            if (textView != null)
                                textView.setVisibility(View.GONE);
                        }
                        space = trackInfoView.findViewById(
                            com.mivorio.dev468896.app500418.R.id.description_heading);
                        viewLine = trackInfoView.findViewById(
                            com.mivorio.dev468896.app500418.R.id.description_line);
                        textView = (TextView)trackInfoView.findViewById(
                            com.mivorio.dev468896.app500418.R.id.description_text);
                        if ((trackInfoDescription != null) && trackInfoDescription
                                .length() > 0) {
                            if (space != null)
                                space.setVisibility(View.VISIBLE);
                            if (viewLine != null)
                                viewLine.setVisibility(View.VISIBLE);
                            if (textView != null) {
                                textView.setText(trackInfoDescription);
                                textView.setVisibility(View.VISIBLE);
                                final ScrollView scrollView = (ScrollView)trackInfoView
                                    .findViewById(
                                        com.mivorio.dev468896.app500418.R.id.scrollview);
                                if (scrollView != null) {
                                    // The scroll is posted so it runs after layout, once the text
                                    // has its height, and restores the saved trackInfoScrollY
                                    // offset.
                                    scrollView.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            scrollView.scrollTo(0,
                                                trackInfoScrollY);
                                        }
                                    });
                                }
                            }
                        }
                        else {
                            // Hide description section if none exists
                            if (space != null)
                                space.setVisibility(View.GONE);
                            if (viewLine != null)
                                viewLine.setVisibility(View.GONE);
                            if (textView != null)
                                textView.setVisibility(View.GONE);
                        }
                    }
                }
            }
            break;
        case GETTING_TRACK_INFO_DIALOG:
            {
                AudioItem trackInfo = this.pendingTrack;
                if (trackInfo != null) {
                    // A live stream fetches stream metadata unless this URI last failed. In that
                    // case the dialog shows the item at once with empty metadata.
                    if (trackInfo.type.isLiveStream()) {
                        // Live stream, request the stream's metadata
                        if (isNewHtml(trackInfo.uri)) {
                            this.pendingTrack = trackInfo;
                            DownloadCallback downloadCallback = new DownloadCallback(this, trackInfo);
                            Downloader task = new Downloader(downloadCallback);
                            pendingTrackInfoTask = task;
                            task.execute(trackInfo.uri);
                        }
                        else {
                            // Same HTML as before, just show UI based on
                            // item.
                            showTrackInfo(trackInfo, DownloadResult.empty());
                        }
                    }
                    else {
                        this.pendingTrack = trackInfo;
                        // Not live, see if it's a local asset.
                        TrackInfoCallback metadataCallback = new TrackInfoCallback(this, trackInfo);
                        // Assets are opened inside the playlist's folder when it has one. For
                        // example, folder "audio" and uri "ep1.mp3" give "audio/ep1.mp3".
                        if (trackInfo.isAsset()) {
                            AssetInfoTask task = new AssetInfoTask(metadataCallback);
                            pendingTrackInfoTask = task;

                            AssetFileDescriptor assetDescriptor;
                            try {
                                String filename = trackInfo.uri;
                                String audioFolder = playlist != null ? playlist.folder : null;
                                if (audioFolder != null && !"".equals(audioFolder))
                                    filename = audioFolder + "/" + filename;
                                // openFd works only for assets stored uncompressed. Any
                                // IOException lands in the catch below.
                                assetDescriptor = getAssets().openFd(filename);
                                task.execute(assetDescriptor);
                            } catch (IOException e) {
                                // On failure the dialog still appears, with the title and
                                // description only, through TrackInfoFailureAction posted to the
                                // handler.
                                e.printStackTrace();
                                pendingTrackInfoTask = null;
                                pendingTrack = null;
                                // Failure
                                if (handler != null) {
                                    Runnable runnable = new TrackInfoFailureAction(this, trackInfo);
                                    handler.post(runnable);
                                }
                            }
                        }
                        else {
                            // Remote track, load its metadata
                            MetadataLoadTask task = new MetadataLoadTask(metadataCallback);
                            // Any other track loads its metadata from its URI.
                            pendingTrackInfoTask = task;
                            task.execute(trackInfo.uri);
                        }
                    }
                }
                else {
                    // With no pending track, the progress dialog is removed and a toast reports
                    // that track info could not be fetched.
                    if (handler != null) {
                        Runnable runnable = new ClearPendingAction(this);
                        handler.post(runnable);
                    }
                }
            }
            break;
        }
    }

    /**
     * Creates the adapter the first time, and afterwards swaps in the current playlist and cache.
     * It then restores the scroll position and handles a pending auto-play.
     */
    private void refreshAdapter() {
        if (recyclerView == null)
            return;
        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(new PlaylistAdapter2(this, this, this, playlist,
                audioCacheService,
                com.mivorio.dev468896.app500418.R.layout.podcast_list_row_podcast_1604918090_ed342cdcb4));
        }
        else {
            PlaylistAdapter2 adapter = (PlaylistAdapter2)recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
                if (audioCacheService != null)
                    adapter.setCache(audioCacheService);
            }
        }
        restoreScrollPosition();
        if (playlist != null && audioService != null) {
            if (autoPlayTrack >= 0) {
                boolean matched = playlist.isSamePlaylist(audioService.getPlaylist());
                // && binds tighter than ||, so it plays when the service is stopped, or when it is
                // paused on a different list. Example: paused on this list means no play. Stopped
                // on any list means play.
                if (audioService.isStopped() || audioService.isPaused() && !matched)
                    playTrack(autoPlayTrack);
                autoPlayTrack = -1;
            }
            else {
                // Without a pending auto-play nothing more happens, and autoPlayOnLoad stays as it
                // is.
                if (!autoPlayOnLoad)
                    return;
                boolean matched = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped() || audioService.isPaused() && !matched)
                    playTrack(0);
            }
            autoPlayOnLoad = false;
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * On return to an expandable list, ad state is reset first. An EXPANDED status re-expands from
     * the source, a SAVED status reloads the saved file if it is under a day old, and any other
     * status leaves the list as it is.
     */
    @Override
    protected void onRestart()
    {
        super.onRestart();
        if (playlistExpandable) {
        	AdLoader.reset();
            PlaylistStatus status = Podcast_1604918090_ed342cdcb4_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
                return;
            }
            if (status == PlaylistStatus.SAVED) {
                loadPlaylist(ONE_DAY);
            }
        }
    }

    /**
     * Restores the saved state and reads an auto-play index from a fresh launch. It then builds
     * the list from resources, asks the manager to load it, or, if the manager is already busy,
     * waits for its broadcast.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        setActivityTitle(com.mivorio.dev468896.app500418.R.string.Podcast_1604918090_ed342cdcb4_activity_title);

        recyclerView = (RecyclerView)findViewById(com.mivorio.dev468896.app500418.R.id.recycler);
        // Tells the RecyclerView that its own size does not depend on its contents, so adapter
        // changes do not force a relayout of the parent.
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        
        // Whether track info was showing or being fetched
        boolean trackInfoRequested;
        if  (savedInstanceState != null)
        {
            trackInfoRequested = savedInstanceState.getBoolean("ShowingTrackInfo");
            showingTrackInfo = trackInfoRequested;
            lastBadHtml =
                savedInstanceState.getString("LastBad7Html");
            pendingTrack = savedInstanceState.getParcelable("GettingTrackInfo");
            // A saved pending fetch means track info was requested, even if the dialog was not up
            // yet.
            if (pendingTrack != null) {
                trackInfoRequested = true;
            }
            trackInfoTitle =
                savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum =
                savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist =
                savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast =
                savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription =
                savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY =
                savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText =
                savedInstanceState.getString("StatusText");
                // Restored status text is also pushed to the title view.
                if (statusText != null)
                    setTrackTitle(statusText);

            progressActive = savedInstanceState.getBoolean(
                "StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean(
                "NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean(
                "PlaylistIsExpandable");
        }
        else {
            trackInfoRequested = false;
        }

        Intent lastIntent = getIntent();
        // Launch extras are read only on a fresh start, so an auto-play index does not play again
        // after rotation.
        if ((lastIntent != null) && (savedInstanceState == null)) {
            autoPlayTrack = lastIntent.getIntExtra("AutoPlayTrack", -1);
            lastIntent.getBooleanExtra("fromNotification", false);
         }

        autoPlayOnLoad = false;

        // If the manager is already loading or expanding, no new request is made, and its
        // broadcast delivers the list once the receivers are registered.
        if (!Podcast_1604918090_ed342cdcb4_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this,
                    com.mivorio.dev468896.app500418.R.array.Podcast_1604918090_ed342cdcb4_track_types,
                    com.mivorio.dev468896.app500418.R.array.Podcast_1604918090_ed342cdcb4_track_files);

            if (playlistExpandable) {
                // An expandable list gets the refresh action in the options menu.
                this.needRefreshAction = true;
                // Load saved playlist, accepting any age while track info is pending
                loadPlaylist(!showingTrackInfo && !trackInfoRequested ?
                    ONE_DAY : 0L);
            }
            else {
                // Now create playlist to display
                Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
                expander.id = "Podcast_1604918090_ed342cdcb4/" + "podcast_playlist_132"; 
                Playlist.PlaylistExpander tracks = expander.addTracks(this,
                        com.mivorio.dev468896.app500418.R.array.Podcast_1604918090_ed342cdcb4_track_files,
                        com.mivorio.dev468896.app500418.R.array.Podcast_1604918090_ed342cdcb4_track_titles,
                        com.mivorio.dev468896.app500418.R.array.Podcast_1604918090_ed342cdcb4_track_descriptions,
                        com.mivorio.dev468896.app500418.R.array.Podcast_1604918090_ed342cdcb4_track_types);
                tracks.source = Playlist.PlaylistSource.MANUAL;
                tracks.shuffleMode = currentShuffleMode();
                tracks.repeatMode = Playlist.RepeatMode.OFF;
                tracks.activityClassName = "com.mivorio.dev468896.app500418.Podcast_1604918090_ed342cdcb4_Episode";
                // Built synchronously from the four arrays, so the adapter can show it right away.
                playlist = tracks.build();
                // Update display list
                refreshAdapter();
            }
        }
        else {
            // Expandability is computed only on a fresh start. After recreation the restored flags
            // are kept.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this,
                        com.mivorio.dev468896.app500418.R.array.Podcast_1604918090_ed342cdcb4_track_types,
                        com.mivorio.dev468896.app500418.R.array.Podcast_1604918090_ed342cdcb4_track_files);
                 this.needRefreshAction = this.playlistExpandable;
            }
            // Restarts the spinner for an expand that is already running.
            if (Podcast_1604918090_ed342cdcb4_PlaylistManager.isExpanding(this))
                startRefreshAnimation();
        }
        
        // The hardware volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        AdLoader.loadBanner(this, (LinearLayout)this.findViewById(com.mivorio.dev468896.app500418.R.id.contentAdLayout));
        
        // Save display rotation
        Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }
    }

    /**
     * Binds both services unless they are already bound or binding, and registers the four
     * receivers that are not registered yet. onStop reverses each step.
     */
    @Override
    public void onStart() {
        super.onStart();

        audioType = PodcastPreferences.getPlayerType(this);

        // Bind to service if needed
        if (!(serviceBound || serviceBinding)) {
            // Marked before bindService, so another onStart before the connection arrives does not
            // bind again.
            serviceBinding = true;
            Intent startIntent = new Intent(
                "com.mivorio.dev468896.app500418.audio.action.START", null, this, AudioService.class);
            startIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
            bindService(startIntent, audioConnection,
                Context.BIND_AUTO_CREATE);
        }
        // Bind to cache service
        if (cacheServiceBound || cacheServiceBinding) {
            // Already bound, so only the cache files the service uses are refreshed.
            if (cacheServiceBound && (audioCacheService != null)) {
                // Update download cache
                audioCacheService.mergeAndDelete(
                    "audio_cache.dat");
                audioCacheService.setCurrentFile(
                    "Podcast_1604918090_ed342cdcb4_cache.dat");
            }
        }
        else {
            cacheServiceBinding = true;
            Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.START",
                null, getApplicationContext(), AudioCacheService.class);

            // The service is started as well as bound, so unbinding alone does not end it.
            startService(intent);
            // Now bind to the service
            bindService(intent, cacheConnection,
                Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
        }

        // Register for broadcast from audio cache service
        if (audioCacheReceiver == null) {
            IntentFilter intentFilter = new IntentFilter(
                "com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED");
            intentFilter.addAction(
                "com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE");
            intentFilter.addAction(
                "com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE");
            intentFilter.addAction(
                "com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED");
            intentFilter.addAction(
                "com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED");
            intentFilter.addAction(
                "com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED");
            intentFilter.addAction(
                "com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR");
            // A broadcast matches only if all its categories are in the filter. Adding
            // CATEGORY_DEFAULT therefore still lets intents without categories match.
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

            audioCacheReceiver = new AudioCacheServiceReceiver();
            if (audioCacheReceiver != null)
                localBroadcastManager.registerReceiver(audioCacheReceiver,
                    intentFilter);
        }

        // Register for broadcast events from audio service
        if (audioServiceReceiver == null) {
            IntentFilter intentFilter =
                new IntentFilter("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED");
            intentFilter.addAction(
                "com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction(
                "com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED");
            intentFilter.addAction(
                "com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED");
            intentFilter.addAction(
                "com.mivorio.dev468896.app500418.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null)
                localBroadcastManager.registerReceiver(audioServiceReceiver,
                    intentFilter);
        }

        // Register for broadcast events from ringtone service
        if (setRingtoneReceiver == null) {
            IntentFilter intentFilter = 
                new IntentFilter("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_SET");
            intentFilter.addAction("com.mivorio.dev468896.app500418.SetRingtoneService.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

            setRingtoneReceiver = new SetRingtoneReceiver();
            if (setRingtoneReceiver != null)
                localBroadcastManager.registerReceiver(setRingtoneReceiver,
                    intentFilter);
        }

        // Register for broadcast events from playlist manager
        if (playlistReceiver == null) {
            IntentFilter intentFilter = 
                new IntentFilter("com.mivorio.dev468896.app500418.Podcast_1604918090_ed342cdcb4.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter.addAction(
                "com.mivorio.dev468896.app500418.Podcast_1604918090_ed342cdcb4.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter.addAction(
                "com.mivorio.dev468896.app500418.Podcast_1604918090_ed342cdcb4.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter.addAction(
                "com.mivorio.dev468896.app500418.Podcast_1604918090_ed342cdcb4.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter.addAction(
                "com.mivorio.dev468896.app500418.Podcast_1604918090_ed342cdcb4.PlaylistManager.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

            playlistReceiver = new PlaylistManagerReceiver();
            if (playlistReceiver != null)
                localBroadcastManager.registerReceiver(playlistReceiver,
                    intentFilter);
        }
    }

    /**
     * Saves an expandable list unless the manager is already saving or expanding. It then cancels
     * the cache task, unbinds both services, clears the adapter's cache, unregisters every
     * receiver and stops the spinner.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (playlistExpandable && !Podcast_1604918090_ed342cdcb4_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }
        if (cacheUpdateTask != null) {
            cacheUpdateTask.cancel(true);
            cacheUpdateTask = null;
        }
        if (serviceBound) {
            unbindService(audioConnection);
            serviceBound = false;
            serviceBinding = false;
        }
        // The adapter drops its cache before the service is released and unbound below.
        PlaylistAdapter2 adapter = (PlaylistAdapter2)recyclerView.getAdapter();
        if (adapter != null)
            adapter.setCache((CacheSnapshot) null);
        // Called whether or not the service is bound, with a reference that may be null.
        AudioCacheService.release(this, audioCacheService);
        if (cacheServiceBound) {
            unbindService(cacheConnection);
            cacheServiceBound = false;
            cacheServiceBinding = false;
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
        if (setRingtoneReceiver != null) {
            localBroadcastManager.unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }
        if (playlistReceiver != null) {
            localBroadcastManager.unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }
        trackTitleView = null;
        seekBar = null;
        stopRefreshAnimation();
    }

    /**
     *  Syncs the cache status of the playlist's tracks with the cache
     *  service and the player.
     */
    final class CacheUpdateTask extends AsyncTask<Void, Void, Boolean> {
        /**
         * Runs on a background thread and reads playlist and both service fields. The service
         * fields are copied into locals first. Returns true if any cache entry changed, so that
         * onPostExecute redraws the rows.
         */
        @Override
        protected final Boolean doInBackground(Void... unused) {
            boolean needsRefresh = false;
            final AudioCacheService cache = audioCacheService;
            final AudioService audioService = Podcast_1604918090_ed342cdcb4.this.audioService;
            if ((playlist != null) &&
                (cache != null)) {
                // canRead decides whether downloaded files count. canWrite decides whether queued
                // downloads are restarted.
                boolean canRead = StorageUtils.isCacheAllowed();
                boolean canWrite = StorageUtils.isStreamAllowed();
                if (audioService != null) {
                    boolean isCurrentPlaylist =
                            playlist.isSamePlaylist(audioService.getPlaylist());
                    // For another list, AudioItem.empty() stands as the current item, so no row
                    // counts as current.
                    AudioItem currentTrackItem =
                            isCurrentPlaylist ?
                                audioService.getCurrentItem() :
                                    AudioItem.empty();
                    int count = playlist.size();
                    // The loop checks isCancelled on each pass, so onStop's cancel ends it early.
                    for (int i = 0; (i < count) && !isCancelled(); ++i) {
                        AudioItem item = playlist.getItem(i);
                        if (item != null) {
                            String audioUri = item.uri;
                            boolean isCurrentTrack = item.isSameAs(currentTrackItem);
                            // See if this media is currently known to the cache
                            if (cache.contains(audioUri)) {
                                CacheItem cacheItem = cache.getCacheItem(audioUri);
                                // Reconciles the downloaded flag with the file. A flagged item
                                // whose file is gone or unreadable loses the flag. An item with
                                // DOWNLOADED status but no flag gets the flag if the file exists,
                                // and otherwise gets status NONE.
                                if (cacheItem.downloaded) {
                                    if (!(canRead && hasDownloadedFile(cache, cacheItem.fileName))) {
                                        cache.setDownloaded(audioUri, false);
                                        needsRefresh = true;
                                    }
                                }
                                else if (cacheItem.status == CacheItem.CacheStatus.DOWNLOADED) {
                                    if (canRead && hasDownloadedFile(cache, cacheItem.fileName)) {
                                        cache.setDownloaded(audioUri, true);
                                    }
                                    else {
                                        cache.setStatus(audioUri, CacheItem.CacheStatus.NONE);
                                    }
                                    needsRefresh = true;
                                }
                                CacheItem.CacheStatus status = cacheItem.status;
                                // Unless writing is allowed and the item is QUEUED, a PLAYING or
                                // STREAMING entry that is not this list's current track becomes
                                // STOPPED. A QUEUED item with writing allowed is downloaded again
                                // if it is remote and not live.
                                if (!canWrite || (status != CacheItem.CacheStatus.QUEUED)) {
                                    if ((status == CacheItem.CacheStatus.PLAYING) || 
                                        (status == CacheItem.CacheStatus.STREAMING)) {
                                        if (!isCurrentPlaylist || !isCurrentTrack) {
                                            cache.setStatus(audioUri, CacheItem.CacheStatus.STOPPED);
                                            needsRefresh = true;
                                        }
                                    }
                                }
                                else{
                                    // Restart queued download
                                    if (item.isRemote() && !item.type.isLiveStream())
                                        cache.download(item.uri, false);
                                }
                            }
                            // The current track's status then mirrors the service: STREAMING or
                            // PLAYING while playing, PAUSED when paused. This also runs for URIs
                            // the cache does not know yet.
                            if (isCurrentPlaylist && isCurrentTrack) {
                                if (audioService.isPlaying()) {
                                    if (audioService.isStreaming())
                                        cache.setStatus(audioUri, CacheItem.CacheStatus.STREAMING);
                                    else
                                        cache.setStatus(audioUri, CacheItem.CacheStatus.PLAYING);
                                    needsRefresh = true;
                                }
                                else if (audioService.isPaused()) {
                                    cache.setStatus(audioUri, CacheItem.CacheStatus.PAUSED);
                                    needsRefresh = true;
                                }
                            }
                        }
                    }
                }
                else {
                    // Without an audio service only the downloaded flag is reconciled. continue
                    // skips setting the refresh flag when nothing changed.
                    int count = playlist.size();
                    for (int i = 0; (i < count) && !isCancelled(); ++i) {
                        AudioItem item = playlist.getItem(i);
                        if (item != null) {
                            String audioUri = item.uri;
                            // See if this media is currently known to the cache
                            if (cache.contains(audioUri)) {
                                CacheItem cacheItem = cache.getCacheItem(audioUri);

                                if (cacheItem.downloaded) {
                                    if (canRead && hasDownloadedFile(cache, cacheItem.fileName))
                                        continue;
                                    cache.setDownloaded(audioUri, false);
                                }
                                else if (cacheItem.status == CacheItem.CacheStatus.DOWNLOADED) {
                                    if (canRead && hasDownloadedFile(cache, cacheItem.fileName))
                                        cache.setDownloaded(audioUri, true);
                                    else
                                        cache.setStatus(audioUri, CacheItem.CacheStatus.NONE);
                                }
                                else
                                    continue;
                                needsRefresh = true;
                            }
                        }
                    }
                }
            }
            else if (playlist != null)
            {
                AudioCacheService service = cache;
            }

            return needsRefresh;
        }
        
        /**
         * Called in the main thread once the cache status has been synced
         */
        @Override
        protected final void onPostExecute(Boolean needsRefresh) {
        	// Rows redraw only when the background pass reported a change and the list view
        	// exists.
        	if (!isCancelled() && needsRefresh && (recyclerView != null))
            {
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            }
        }
        
        @Override
        protected final void onCancelled() {
        }
    }

    /**
     * Reports a live stream's metadata fetch back to the activity. Completion shows the dialog,
     * and an error only records the URI.
     */
    static final class DownloadCallback implements Downloader.DownloadListener2 {

        final AudioItem item;
        final Podcast_1604918090_ed342cdcb4 podcast;

        DownloadCallback(Podcast_1604918090_ed342cdcb4 podcast, AudioItem item) {
            this.podcast = podcast;
            this.item = item;
        }

        @Override
        public void onDownloadError(String streamUri, int errorCode) {
            // Only codes -3 and -1 record the stream's URI in lastBadHtml; other codes are ignored.
            if (errorCode == Downloader.ERROR_BAD_HTML || errorCode == Downloader.ERROR_NOT_FETCHED)
                podcast.lastBadHtml = streamUri;
        }

        @Override
        public void onDownloadComplete(DownloadResult result) {
            podcast.showTrackInfo(item, result);
        }

    }

    /**
     * Receives metadata for asset and remote tracks and fills the dialog fields, with blank
     * strings when no metadata came back.
     */
    static final class TrackInfoCallback implements MetadataListener {

        final AudioItem item;
        final Podcast_1604918090_ed342cdcb4 podcast;

        TrackInfoCallback(Podcast_1604918090_ed342cdcb4 podcast, AudioItem item) {
            this.podcast = podcast;
            this.item = item;
        }

        @Override
        public void onMetadataLoaded(TrackInfo metaData) {
            // Removed rather than dismissed, as in showTrackInfo, so the progress dialog is built
            // fresh next time.
            podcast.removeDialog(GETTING_TRACK_INFO_DIALOG);
            podcast.pendingTrackInfoTask = null;
            podcast.trackInfoTitle = item.title;
            if (metaData != null) {
                podcast.trackInfoArtist       = metaData.artist;
                podcast.trackInfoAlbum        = metaData.album;
                podcast.trackInfoYear         = metaData.year;
            } else {
                podcast.trackInfoArtist = "";
                podcast.trackInfoAlbum  = "";
                podcast.trackInfoYear   = "";
            }
            podcast.trackInfoShoutcast  = "";
            podcast.trackInfoDescription = item.description;
            podcast.trackInfoScrollY = 0;
            // The flag is set before pendingTrack is cleared. TrackInfoFailureAction instead
            // clears it right after the task.
            podcast.showingTrackInfo = true;
            podcast.pendingTrack = null;
            podcast.showDialog(TRACK_INFO_DIALOG);
        }
    }

    /**
     * Shows only the item's title and description, with artist, album and year blank.
     * pendingTrack is cleared right after the task, before the new fields are set.
     */
    static final class TrackInfoFailureAction implements Runnable {

        final AudioItem item;
        final Podcast_1604918090_ed342cdcb4 podcast;

        TrackInfoFailureAction(Podcast_1604918090_ed342cdcb4 podcast, AudioItem item) {
            this.podcast = podcast;
            this.item = item;
        }

        @Override
        public void run() {
            podcast.removeDialog(GETTING_TRACK_INFO_DIALOG);
            podcast.pendingTrackInfoTask = null;
            podcast.pendingTrack = null;
            podcast.trackInfoTitle = item.title;
            podcast.trackInfoArtist = "";
            podcast.trackInfoAlbum  = "";
            podcast.trackInfoYear   = "";
            podcast.trackInfoShoutcast  = "";
            podcast.trackInfoDescription = item.description;
            podcast.trackInfoScrollY = 0;
            podcast.showingTrackInfo = true;
            podcast.showDialog(TRACK_INFO_DIALOG);
        }
    }

    /**
     * Posted when the progress dialog is prepared with no pending track. It removes that dialog
     * and shows a toast saying the track info could not be fetched.
     */
    static final class ClearPendingAction implements Runnable {

        final Podcast_1604918090_ed342cdcb4 podcast;

        ClearPendingAction(Podcast_1604918090_ed342cdcb4 podcast) {
            this.podcast = podcast;
        }

        @Override
        public void run() {
            podcast.removeDialog(GETTING_TRACK_INFO_DIALOG);
            Toast.makeText(podcast, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
        }

    }
}
