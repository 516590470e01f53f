/*
 * Shows a podcast episode list in a RecyclerView and drives playback, download caching and
 * ringtone export for it through an audio service, an audio cache service and a playlist manager
 * service. onCreate either builds the playlist straight from resource arrays or asks the manager
 * to load or expand it; answers come back as local broadcasts to PlaylistManagerReceiver, which
 * installs the playlist, syncs it with the audio service and refreshes the adapter. onStart binds
 * both services and registers four receivers; onStop saves a manager-backed playlist, then unbinds
 * and unregisters them. CacheSyncTask reconciles cache entries with files on disk and with the
 * player when a service connects or the cache reports LOADED.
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
 * Acts as its own listener for the player buttons and for the adapter's row taps and row context
 * menus, so refreshAdapter hands this same instance to the adapter three times. Row actions carry
 * the row index as the menu item id and the action as the group id.
 */
public class Podcast_1604925374_3fe4896ae4 extends MivorioActivity
        implements View.OnClickListener,
        PlaylistAdapter2.ContextMenuListener,
        PlaylistAdapter2.ItemClickListener {

    /**
     * Opens the episode screen for a tapped row; negative indexes are ignored. The playlist is
     * registered with the manager first. FLAG_ACTIVITY_CLEAR_TOP closes anything above an episode
     * screen already on the stack. The start goes through AdLoader.showInterstitial rather than
     * startActivity.
     */
    @Override
    public void onItemClick(int index) {
        if (index < 0) {
            return;
        }
        Intent intent = new Intent(this, Podcast_1604925374_3fe4896ae4_Episode.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("TRACK_INDEX", index);
        Podcast_1604925374_3fe4896ae4_PlaylistManager.setCurrentPlaylist(playlist);
        AdLoader.showInterstitial(this, new IntentLauncher(this, intent));
    }

    @Override
    protected String getActivityType() {
        return "Podcast";
    }

    @Override
    protected String getActivityTitle() {
        return getString(R.string.Podcast_1604925374_3fe4896ae4_activity_title);
    }

    @Override
    protected void setContentLayout() {
        setContentView(R.layout.audio_main);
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
    protected boolean isAdEnabled() {
        // Ads on this screen follow the static helper, queried with the key "none"; being static,
        // the helper's state is shared by every instance of this activity.
        return interstitialHelper.isEnabled(this, "none");
    }

    @Override
    public void loadAds() {
        // The banner goes into contentAdLayout after the base class has loaded its ads; onCreate
        // also loads a banner into the same layout directly.
        super.loadAds();
        LinearLayout layout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdLoader.loadBanner(this, layout);
    }

    /**
     * Sound types for setting ringtones. Each value is used both as the request code given to
     * ActivityCompat.requestPermissions and as the case label in requestStoragePermission and
     * onRequestPermissionsResult, so a granted result can be mapped back to the RingtoneManager
     * type to apply.
     */
    private final static int PERMISSION_TO_SET_RINGTONE = 1;
    private final static int PERMISSION_TO_SET_NOTIFICATION = 2;
    private final static int PERMISSION_TO_SET_ALARM = 3;

    /**
     * Request code for the system write-settings screen; onActivityResult matches it to resume a
     * pending sound request.
     */
    private final static int REQUEST_CODE_WRITE_SETTINGS = 50;
    /**
     * Pending sound request: the group holds one of the PERMISSION_TO_SET values and the item
     * holds the playlist row, both -1 when nothing is pending. They are set before a prompt and
     * reset to -1 on cancel, denial or completion.
     */
    private int pendingPermissionGroup = -1;
    private int pendingPermissionItem = -1;

    /**
     * Managed dialog ids for showDialog; they share numbers with the sound types but only ever
     * reach onCreateDialog and onPrepareDialog, a separate namespace.
     */
    private final static int TRACK_INFO_DIALOG = 2;
    private final static int GET_TRACK_INFO_DIALOG = 3;

    /**
     * Context menu group ids. onCreateItemContextMenu adds each entry under one of these groups
     * with the row index as item id, and onContextItemSelected switches on the group to choose the
     * action.
     */
    private final static int CONTEXT_RING_GROUP_ID = 1;
    private final static int CONTEXT_NOTIFICATION_GROUP_ID = 2;
    private final static int CONTEXT_ALARM_GROUP_ID = 3;
    private final static int CONTEXT_SHARE_GROUP_ID = 4;
    private final static int CONTEXT_TRACK_INFO_GROUP_ID = 6;
    private final static int CONTEXT_DOWNLOAD_AND_PLAY_GROUP_ID = 11;
    private final static int CONTEXT_DOWNLOAD_GROUP_ID = 12;
    private final static int CONTEXT_CANCEL_DOWNLOAD_GROUP_ID = 13;
    private final static int CONTEXT_STREAM_GROUP_ID = 14;
    private final static int CONTEXT_PLAY_GROUP_ID = 15;
    private final static int CONTEXT_PAUSE_GROUP_ID = 16;
    private final static int CONTEXT_STOP_GROUP_ID = 17;
    private final static int CONTEXT_RESTART_GROUP_ID = 18;
    private final static int CONTEXT_DELETE_GROUP_ID = 19;

    /**
     * Static switch that lets onCreateItemContextMenu offer the download entries; being static it
     * applies to every instance.
     */
    private static boolean allowCacheDownload = true;
    private static MivorioActivity.AdHelper interstitialHelper = new MivorioActivity.AdHelper();

    /**
     * Refreshed from PodcastPreferences on each onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;

    private Toast toast = null;

    /**
     * True from onRetainCustomNonConfigurationInstance until the next onPause.
     */
    private boolean retainedInstance;
    private Playlist playlist;
    /**
     * Whether the playlist comes from the manager by load or expand rather than being built
     * straight from resources; it decides whether onStop saves and onRestart reloads, and is kept
     * across recreation.
     */
    private boolean playlistExpandable;
    /**
     * Auto-play requests: autoPlayIndex is the row from the AutoPlayTrack extra, -1 for none, and
     * autoPlayPending asks to start row 0. Whichever of onServiceConnected and refreshAdapter
     * first runs with both a playlist and a service consumes and clears them.
     */
    private boolean autoPlayPending;
    private int autoPlayIndex = -1;

    /**
     * Latest cache sync task; onStop cancels it.
     */
    private CacheSyncTask cacheRefreshTask;
    /**
     * Refresh action item, set only while the menu exists and needRefreshAction is true; null
     * otherwise.
     */
    private MenuItem refreshMenuItem;
    /**
     * Remembers a request to show refresh progress made before the menu existed, so
     * onCreateOptionsMenu can apply it; saved in instance state.
     */
    private boolean progressWhenReady;
    /**
     * Keeps the refresh action in the menu; set for expandable playlists and saved in instance
     * state.
     */
    private boolean needRefreshAction;

    /**
     * Track info state: showingTrackInfo is true while the info dialog is up, lastBadHtml is
     * compared with live-stream uris by isNewBadHtml, and pendingItem is the item whose info is
     * being fetched. All three survive recreation through onSaveInstanceState.
     */
    boolean showingTrackInfo;
    volatile String lastBadHtml;
    AudioItem pendingItem;

    private String statusText;

    /**
     * Row whose title ActivityUtils.getActivityTitle supplies as the share fallback text.
     */
    int selectedIndex = -1;
    /**
     * Last index other than -1 passed to applyColors.
     */
    private int lastReportedIndex;

    private int highlightColor = -536870913;
    private int normalColor = -536870913;

    /**
     * Feature switches for context actions; the ringtone, notification and alarm actions in
     * onContextItemSelected do nothing while theirs are false, and Share needs shareEnabled.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    private boolean shareEnabled = true;
    private boolean shareMenuEnabled = true;
    /**
     * Phase of the blinking time label; blinkTask flips it on each run.
     */
    private boolean blinkVisible = false;

    /**
     * Made with the no-argument constructor while the activity is constructed, so it posts to the
     * main thread's looper; showTrackInfo and the info fetch use it to touch dialogs from task
     * callbacks.
     */
    private final Handler handler = new Handler();
    /**
     * Display rotation read in onCreate; -1 until then or when no display is returned.
     */
    private int displayRotation = -1;

    private CacheSnapshot cacheStatusProvider;

    /**
     * audioBinding is set when bindService is called and cleared in onStop with audioBound; it
     * keeps onStart from binding twice while a connection is pending. audioBound is set once
     * onServiceConnected runs.
     */
    private boolean audioBinding = false;
    private boolean audioBound = false;
    private AudioService audioService;
    /**
     * On connect the binder is unwrapped to the service and the playlists reconciled: if the
     * service already holds a non-empty playlist that isSamePlaylist with ours, the activity
     * adopts the service's copy so both share one object; if it holds nothing, it receives ours;
     * if it holds another list, it keeps it. The cache sync and any pending auto-play follow, and
     * the menu is rebuilt so goto_current_track reflects the service.
     */
    private ServiceConnection audioConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder binder) {
            audioService = (AudioService) ((WeakBinder) binder).reference.get();
            audioBound = true;
            isPlayerVisible();
            if (playlist != null && audioService != null) {
                Playlist servicePlaylist = audioService.getPlaylist();
                if (servicePlaylist != null && servicePlaylist.size() != 0) {
                    if (playlist.isSamePlaylist(servicePlaylist)) {
                        playlist = servicePlaylist;
                        audioService.playerType = 2;
                        audioService.setAutoPlay(isCacheEnabled());
                        isCacheEnabled();
                        PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.setPlaylist(servicePlaylist);
                        }
                    }
                } else {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 2;
                    audioService.setAutoPlay(isCacheEnabled());
                }
                isCacheEnabled();
                startCacheSyncTask();
                // The explicit row from the launch intent takes precedence over a row-0 request;
                // both are cleared so the play happens once.
                if (autoPlayIndex >= 0) {
                    playTrack(autoPlayIndex);
                    autoPlayIndex = -1;
                    autoPlayPending = false;
                } else if (autoPlayPending) {
                    playTrack(0);
                    autoPlayPending = false;
                }
            }
            supportInvalidateOptionsMenu();
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            // Only the bound flag is cleared; audioService keeps its reference, which is why
            // playTrack can still reach the service and bind again.
            audioBound = false;
        }
    };

    private boolean cacheBound;
    private boolean cacheStarted;
    private AudioCacheService audioCacheService;
    /**
     * On connect the cache service is told to mergeAndDelete the shared audio_cache.dat and to use
     * this screen's own cache file, the same two calls onStart repeats when already bound. The
     * adapter then receives the service so rows can show cache status, and a sync task reconciles
     * entries.
     */
    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder binder) {
            audioCacheService = (AudioCacheService) ((WeakBinder) binder).reference.get();
            cacheBound = true;
            audioCacheService.mergeAndDelete("audio_cache.dat");
            audioCacheService.setCurrentFile("Podcast_1604925374_3fe4896ae4_cache.dat");
            isCacheEnabled();
            // setAutoPlay(true) is sent only when the service is already playing this playlist.
            if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist())) {
                audioService.setAutoPlay(true);
            }
            PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setCache(audioCacheService);
            }
            startCacheSyncTask();
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            // Disconnection takes the cache away from the adapter so rows stop querying the gone
            // service; audioCacheService itself keeps its reference.
            cacheBound = false;
            cacheStatusProvider = null;
            isCacheEnabled();
            PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setCache(null);
            }
        }
    };

    /**
     * Toggles the current-time label each time BlinkTimer runs it. blinkVisible starts false, so
     * the first run hides the label, the second shows it, and so on; nothing happens while the
     * label has not been looked up yet.
     */
    private BlinkTimer blinkTask = new BlinkTimer(new Runnable() {
        @Override
        public void run() {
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

    /**
     * Updates the seek bar and time label from the service, then reposts itself after 1000 ms
     * while the service reports playing, so the loop ends by itself on pause or stop. A position
     * of -1 shows "0:00". It stops at once when the service is gone or the seek bar is null, which
     * onStop forces.
     */
    private Runnable seekBarUpdater = new Runnable() {
        @Override
        public void run() {
            if (audioService != null) {
                if (seekBar != null) {
                    int position = audioService.getPosition();
                    if (position != -1) {
                        seekBar.setProgress(position);
                        setCurrentTimeText(formatTime(position));
                    } else {
                        seekBar.setProgress(position);
                        setCurrentTimeText("0:00");
                    }
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(seekBarUpdater, 1000L);
                    }
                    return;
                }
                isPlayerVisible();
            }
        }
    };

    /**
     * Wraps a play intent in a service PendingIntent. The platform treats PendingIntents with
     * equal intents and request codes as one and ignores extras in that comparison, so callers
     * pass a fresh RequestCodes.next() per track to keep one track's intent from being returned
     * for another.
     */
    static PendingIntent createPlayPendingIntent(Context c, Playlist p, int index, String title, int requestCode) {
        return PendingIntent.getService(c, requestCode, createPlayIntent(c, p, index, title), 0);
    }

    /**
     * Fills a PLAY intent for AudioService with the row index, player type 2, the playlist id when
     * there is a playlist, the manager's action prefix and a title when non-empty. It also nests a
     * PendingIntent, under its own request code, that starts the manager's load of this screen's
     * playlist JSON.
     */
    private static Intent createPlayIntent(Context c, Playlist p, int index, String title) {
        Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, c, AudioService.class);
        intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", index);
        intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
        if (p != null) {
            intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_ID", p.id);
        }
        intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_MANAGER_PREFIX",
                Podcast_1604925374_3fe4896ae4_PlaylistManager.getActionPrefix());
        if (title != null && !title.isEmpty()) {
            intent.putExtra("com.mivorio.dev468896.app500418.extra.TITLE", title);
        }
        Intent loadIntent = Podcast_1604925374_3fe4896ae4_PlaylistManager.createLoadIntent(c, "Podcast_1604925374_3fe4896ae4_playlist.json");
        int loadRequestCode = RequestCodes.next();
        PendingIntent loadIntentPending = PendingIntent.getService(c, loadRequestCode, loadIntent, 0);
        intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_LOAD_INTENT", loadIntentPending);
        return intent;
    }

    /**
     * Formats an item for sharing. With no title the text is the uri alone, or empty when there is
     * none. With a title, album, artist and year follow in parentheses in that order joined by ",
     * ", then a space and the uri. For example title "Ep 5", artist "Host", no album or year gives
     * "Ep 5 (Host) " then the uri, all placed into the listening_to string.
     */
    private String buildNowPlayingText(AudioItem item) {
        String nowPlaying = "";
        if (item != null) {
            if (item.title == null || item.title.length() <= 0) {
                if (item.uri != null && item.uri.length() > 0) {
                    nowPlaying = item.uri;
                }
            } else {
                nowPlaying = item.title;
                boolean hasAlbum = item.album != null && item.album.length() > 0;
                boolean hasArtist = item.artist != null && item.artist.length() > 0;
                boolean hasYear = item.year != null && item.year.length() > 0;

                if (hasAlbum || hasArtist || hasYear) {
                    nowPlaying += " (";
                    if (hasAlbum) {
                        nowPlaying += item.album;
                        if (hasArtist) {
                            nowPlaying += ", " + item.artist;
                        }
                        if (hasYear) {
                            // Year strings go through DateParser and are shown as an abbreviated
                            // date rather than the raw text.
                            Date year = DateParser.parse(item.year);
                            nowPlaying += ", " + DateUtils.formatDateTime(this, year.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                        }
                    } else if (hasArtist) {
                        nowPlaying += item.artist;
                        if (hasYear) {
                            Date year = DateParser.parse(item.year);
                            nowPlaying += ", " + DateUtils.formatDateTime(this, year.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                        }
                    } else if (hasYear) {
                        Date year = DateParser.parse(item.year);
                        nowPlaying += DateUtils.formatDateTime(this, year.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                    }
                    nowPlaying += ")";
                }

                if (nowPlaying.length() > 0) {
                    nowPlaying += " ";
                }

                nowPlaying += item.uri;
            }
        }
        return getString(R.string.listening_to, nowPlaying);
    }

    /**
     * Expanding the refresh action view shows progress in its place. Before onCreateOptionsMenu
     * has run there is no item, so the request is stored in progressWhenReady and replayed there.
     */
    private void showRefreshItem() {
        if (refreshMenuItem != null) {
            MenuItemCompat.expandActionView(refreshMenuItem);
            progressWhenReady = false;
        } else {
            progressWhenReady = true;
        }
    }

    /**
     * The deferred request is cleared too, so a later menu rebuild does not show progress again.
     */
    private void collapseRefreshItem() {
        if (refreshMenuItem != null) {
            MenuItemCompat.collapseActionView(refreshMenuItem);
        }
        progressWhenReady = false;
    }

    /**
     * Asks the manager to load this screen's saved playlist JSON, passing the maximum age the
     * caller accepts. onCreate passes one day unless track info was showing or pending, when it
     * passes zero; onRestart passes one day. The answer reaches PlaylistManagerReceiver as
     * PLAYLIST_LOADED, or as PLAYLIST_NOT_LOADED, which triggers expandPlaylist.
     */
    private void loadPlaylist(long maxAgeInMilliseconds) {
        Intent intent = new Intent("com.mivorio.dev468896.app500418.Podcast_1604925374_3fe4896ae4.PlaylistManager.action.LOAD",
                null, this, Podcast_1604925374_3fe4896ae4_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", "Podcast_1604925374_3fe4896ae4_playlist.json");
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeInMilliseconds);
        startService(intent);
    }

    /**
     * The playlist is published to the manager's static slot before the SAVE intent starts, so the
     * service saves this very instance.
     */
    private void savePlaylist() {
        Intent intent = new Intent("com.mivorio.dev468896.app500418.Podcast_1604925374_3fe4896ae4.PlaylistManager.action.SAVE",
                null, this, Podcast_1604925374_3fe4896ae4_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", "Podcast_1604925374_3fe4896ae4_playlist.json");
        Podcast_1604925374_3fe4896ae4_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * Starts a rebuild of the playlist by the manager. A playlist built without adding tracks,
     * carrying this screen's id, shuffle and repeat modes and episode activity class, is published
     * first; then the resource array ids for files, titles, descriptions and track types are sent
     * with SAVE_AFTER_EXPANDING so the result is also written to the JSON file. Progress shows
     * until PLAYLIST_EXPANDED or an ERROR_EXPANDING status collapses it.
     */
    private void expandPlaylist() {
        Intent intent = new Intent("com.mivorio.dev468896.app500418.Podcast_1604925374_3fe4896ae4.PlaylistManager.action.EXPAND",
                null, getApplicationContext(), Podcast_1604925374_3fe4896ae4_PlaylistManager.class);
        Playlist.PlaylistExpander builder = new Playlist.PlaylistExpander(this);
        builder.id = "Podcast_1604925374_3fe4896ae4/podcast_playlist_178";
        builder.source = Playlist.PlaylistSource.MANUAL;
        builder.shuffleMode = getShuffleMode();
        builder.repeatMode = Playlist.RepeatMode.OFF;
        builder.activityClassName = "com.mivorio.dev468896.app500418.Podcast_1604925374_3fe4896ae4_Episode";
        Podcast_1604925374_3fe4896ae4_PlaylistManager.setCurrentPlaylist(builder.build());
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILES_RES_ID",
                R.array.Podcast_1604925374_3fe4896ae4_track_files);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TITLES_RES_ID",
                R.array.Podcast_1604925374_3fe4896ae4_track_titles);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                R.array.Podcast_1604925374_3fe4896ae4_track_descriptions);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                R.array.Podcast_1604925374_3fe4896ae4_track_types);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME",
                "Podcast_1604925374_3fe4896ae4_playlist.json");
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);
        showRefreshItem();
    }

    /**
     * Yields "podcast_event".
     */
    private static String eventName() {
        return "Podcast".toLowerCase() + "_event";
    }

    /**
     * The running track-info fetch: a Downloader for live streams, an AssetInfoTask for bundled
     * assets or a MetadataLoadTask otherwise. It is cancelled in onDestroy and when the progress
     * dialog is cancelled.
     */
    private TrackInfoTask infoTask;

    /**
     * Completes a track-info fetch. infoTask and pendingItem are cleared at once, then the dialog
     * work is posted to the handler so it runs on the main thread whatever thread the listener is
     * called on. The progress dialog is removed and the info fields filled; a result other than
     * the DownloadResult.empty() instance, compared by reference, adds stream figures. For example
     * song title "Live Now" on item "Radio" gives "Radio", two line breaks, "Live Now".
     */
    private void showTrackInfo(final AudioItem item, final DownloadResult result) {
        infoTask = null;
        pendingItem = null;
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    removeDialog(GET_TRACK_INFO_DIALOG);
                    if (result != null && result != DownloadResult.empty()) {
                        final String nl = System.getProperty("line.separator");
                        trackInfoTitle = (result.getSongTitle().length() > 0) ? item.title + nl + nl + result.getSongTitle() : item.title;
                        String status = getString(result.online != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline);
                        String current = getString(R.string.metadata_current_listeners, Integer.valueOf(result.currentListeners), Integer.valueOf(result.uniqueListeners));
                        String peak = getString(R.string.metadata_peak_listeners, Integer.valueOf(result.peakListeners));
                        String max = getString(R.string.metadata_max_listeners, Integer.valueOf(result.maxListeners));
                        String bitrate = getString(R.string.metadata_bitrate, Integer.valueOf(result.bitrate));
                        // Online status, current and unique listeners, peak, maximum and bitrate,
                        // one per line, fill the stream section of the dialog.
                        trackInfoShoutcast = status +
                                nl + current +
                                nl + peak +
                                nl + max +
                                nl + bitrate;
                    } else {
                        trackInfoTitle = item.title;
                        trackInfoShoutcast = "";
                    }

                    // Artist, album and year are emptied here, so onPrepareDialog hides those
                    // sections; the description comes from the playlist item and the scroll starts
                    // at the top.
                    trackInfoArtist = "";
                    trackInfoAlbum = "";
                    trackInfoYear = "";
                    trackInfoDescription = item.description;
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(TRACK_INFO_DIALOG);
                    isNewBadHtml(item.uri);
                }
            });
        }
    }

    /**
     * Snapshot of what the info dialog shows; onPrepareDialog reads it and onSaveInstanceState
     * stores it so the dialog can be refilled after recreation.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    int trackInfoScrollY;
    /**
     * Content view of the info dialog, inflated in onCreateDialog; onSaveInstanceState reads its
     * scroll position.
     */
    private View trackInfoView;

    /**
     * Applies a repeat mode to the service when bound and to the playlist, then stores its enum
     * name under REPEAT_MODE in a private preferences file with commit, which writes
     * synchronously. One Toast is made lazily and reused, so quick repeated changes replace the
     * shown text instead of queueing toasts.
     */
    private void setRepeatMode(Playlist.RepeatMode mode, String toastMessage) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.repeatMode = mode;
        }
        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev468896.app500418.SoundBoardActivity", Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }
        if (toastMessage != null && toastMessage.length() > 0) {
            if (toastMessage != null && toastMessage.length() > 0) {
                if (toast == null) {
                    toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
                }
                if (toast != null) {
                    toast.setText(toastMessage);
                    toast.show();
                }
            }
        }
    }

    /**
     * OK and Cancel share one listener, which tells them apart by button id; dismissing with back
     * or outside goes to the cancel listener instead, so callers reset state in both.
     */
    private void showConfirmDialog(String message, DialogInterface.OnClickListener buttonListener, DialogInterface.OnCancelListener cancelListener) {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, buttonListener)
                .setNegativeButton(android.R.string.cancel, buttonListener)
                .setOnCancelListener(cancelListener)
                .create()
                .show();
    }

    /**
     * True only when a cache, a non-empty file name and a file at the cache's path for that name
     * all exist; CacheSyncTask uses it to check that downloaded entries really have files.
     */
    private boolean isCachedFileAvailable(AudioCacheService cache, String fileName) {
        return cache != null && fileName != null && fileName.length() > 0
                && new File(cache.getFilePath(fileName)).exists();
    }

    /**
     * A null lastBadHtml makes any non-null uri new; a null uri is never new.
     */
    private boolean isNewBadHtml(String uri) {
        return uri != null && !uri.equals(lastBadHtml);
    }

    /**
     * Stores the pending type and row, then asks for consent; OK opens the system screen where the
     * user grants write-settings to this package, and onActivityResult continues with the storage
     * step. Cancel, back or any other button clears the pending request.
     */
    private void requestWriteSettingsPermission(final int type, int index) {
        pendingPermissionGroup = type;
        pendingPermissionItem = index;
        showConfirmDialog(getString(R.string.write_settings_permission_request),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        switch (id) {
                            case DialogInterface.BUTTON_POSITIVE:
                                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                intent.setData(Uri.parse("package:com.mivorio.dev468896.app500418"));
                                startActivityForResult(intent, REQUEST_CODE_WRITE_SETTINGS);
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                            default:
                                pendingPermissionGroup = -1;
                                pendingPermissionItem = -1;
                                break;
                        }
                    }
                }, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        pendingPermissionGroup = -1;
                        pendingPermissionItem = -1;
                    }
                });
    }

    /**
     * Before API 23 there is no runtime grant for system settings, so writing counts as allowed.
     */
    private boolean canWriteSettings() {
        return ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) ?
                Settings.System.canWrite(this) : true);
    }

    /**
     * Second step of setting a sound. With storage already granted it applies the sound at once
     * and clears the pending request. Otherwise it asks for WRITE_EXTERNAL_STORAGE with the type
     * as request code, first showing a rationale dialog when the platform says one is due; the
     * grant returns in onRequestPermissionsResult, which reads the row from pendingPermissionItem.
     */
    private void requestStoragePermission(final int type, final int selectedIndex) {
        pendingPermissionGroup = type;
        pendingPermissionItem = selectedIndex;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            boolean showRequest = ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (showRequest) {
                showConfirmDialog(getString(R.string.file_save_permission_request),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                switch (id) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        // pendingPermissionGroup equals type here, set at the top
                                        // of this method, so the request code still names the
                                        // sound type.
                                        ActivityCompat.requestPermissions(
                                                Podcast_1604925374_3fe4896ae4.this,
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
                        }, new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                pendingPermissionGroup = -1;
                                pendingPermissionItem = -1;
                            }
                        });
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        type);
            }
        } else {
            // A type outside the three constants does nothing, yet the pending request is still
            // cleared.
            switch (type) {
                case PERMISSION_TO_SET_RINGTONE:
                    setAsRingtone(selectedIndex, RingtoneManager.TYPE_RINGTONE);
                    break;
                case PERMISSION_TO_SET_NOTIFICATION:
                    setAsRingtone(selectedIndex, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                case PERMISSION_TO_SET_ALARM:
                    setAsRingtone(selectedIndex, RingtoneManager.TYPE_ALARM);
                    break;
            }
            pendingPermissionGroup = -1;
            pendingPermissionItem = -1;
        }
    }

    /**
     * Checks in order that external storage is mounted, a playlist exists, the row is valid, the
     * item is not a live stream and, for ringtones, the device has a phone radio; each failure
     * shows its own toast. When all pass, SetRingtoneService gets the item, the playlist folder
     * and the RingtoneManager type, and its answer is broadcast to SetRingtoneReceiver.
     */
    private void setAsRingtone(int selectedIndex, int type) {
        if (isStorageMounted()) {
            AudioItem item = null;
            if (playlist != null) {
                if (playlist.isValidIndex(selectedIndex)) {
                    item = playlist.getItem(selectedIndex);
                }
                if (item != null) {
                    if (item.type.isLiveStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneLabel(type)), Toast.LENGTH_LONG).show();
                        return;
                    }
                    if (!isCellularDevice()) {
                        if (type == RingtoneManager.TYPE_RINGTONE) {
                            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                            return;
                        }
                    }

                    Intent intent = new Intent(this, SetRingtoneService.class);
                    intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.AUDIO_ITEM", item);
                    intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                    intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_TYPE", type);
                    startService(intent);
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneLabel(type)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Maps a RingtoneManager type to its label; any type other than ringtone, notification or
     * alarm throws IllegalArgumentException, and the callers here pass only those three.
     */
    private String getRingtoneLabel(int type) {
        int labelId;
        if (type != RingtoneManager.TYPE_ALARM) {
            switch (type) {
                case RingtoneManager.TYPE_RINGTONE:
                    labelId = R.string.ringtone;
                    break;
                case RingtoneManager.TYPE_NOTIFICATION:
                    labelId = R.string.notification_sound;
                    break;
                default:
                    throw new IllegalArgumentException("Invalid type: ".concat(String.valueOf(type)));
            }
        } else {
            labelId = R.string.alarm_sound;
        }
        return getString(labelId);
    }

    /**
     * "mounted" is the value of Environment.MEDIA_MOUNTED, so read-only or removed storage fails
     * the check.
     */
    private static boolean isStorageMounted() {
        return "mounted".equals(Environment.getExternalStorageState());
    }

    /**
     * A device counts as cellular unless the telephony manager reports PHONE_TYPE_NONE; a missing
     * manager also counts as cellular.
     */
    private boolean isCellularDevice() {
        TelephonyManager telMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return telMgr == null || telMgr.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    private SetRingtoneReceiver ringtoneReceiver;

    /**
     * Receives the ringtone service's RINGTONE_SET and ERROR broadcasts; it is registered in
     * onStart and unregistered in onStop through the local broadcast manager.
     */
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
     * Plays a row. The playlist cursor moves first, then the item is read from the adapter, so
     * nothing starts when there is no adapter, no item or no service. The service gets our
     * playlist and auto-play, and the play intent carries the row plus, when the cache remembers a
     * position of zero or more for the uri, a SEEK_TO so playback resumes there. The title view is
     * dropped so the next setStatusText looks it up again.
     */
    private void playTrack(int index) {
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }

        AudioItem item = null;
        PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
        if (adapter != null) {
            item = adapter.getItem(index);
        }

        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.playerType = 2;
            audioService.setAutoPlay(true);
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", index);
            if (audioCacheService != null) {
                int savedPosition = audioCacheService.getPosition(item.uri);
                if (savedPosition >= 0) {
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", savedPosition);
                }
            }
            startService(intent);
            trackTitleView = null;
            // audioService survives onServiceDisconnected, so this can run with a service
            // reference but no binding; binding the play intent then reconnects.
            if (!audioBound) {
                audioBinding = true;
                bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
            }
        }
    }

    /**
     * Hands a freshly loaded playlist to the service while keeping its current track. When the
     * service holds a list with the same identity but different contents, its current index is
     * kept if the loaded list has the same item there; otherwise the playing item is looked up by
     * item, then by uri. Example: the service plays X at index 3 and the refreshed feed puts X at
     * 4, so getItem(3) differs, indexOf returns 4 and the loaded cursor moves to 4. A service
     * holding another list is left alone.
     */
    private void syncPlaylistWithService(Playlist loaded) {
        if (audioService != null && loaded != null) {
            Playlist audioServicePlaylist = audioService.getPlaylist();
            if (audioServicePlaylist != null) {
                Playlist.prepare();
                if (!audioServicePlaylist.matches(playlist)) {
                    if (!audioServicePlaylist.isSamePlaylist(loaded)) {
                        return;
                    }
                    int updatedIndex = audioServicePlaylist.getCurrentIndex();
                    if (updatedIndex == -1 ||
                            !AudioItem.areSame(loaded.getItem(updatedIndex), audioService.getCurrentItem())) {
                        AudioItem playingItem = audioService.getCurrentItem();
                        if (playingItem != null) {
                            updatedIndex = loaded.indexOf(playingItem);
                            if (updatedIndex == -1) {
                                updatedIndex = loaded.indexOfUri(playingItem.uri);
                            }
                        } else {
                            updatedIndex = -1;
                        }
                    }
                    if (loaded.isValidIndex(updatedIndex)) {
                        loaded.setCurrentIndex(updatedIndex);
                    }
                }
                // The service's playback state is copied into the loaded list;
                // onCreateItemContextMenu reads it as playlist.state.
                loaded.state = audioService.getState();
            }
            // Also reached when the service had no playlist, which then receives the loaded one.
            audioService.setPlaylist(loaded);
            audioService.playerType = 2;
        }
    }

    /**
     * The title view is looked up once and cached; playTrack and onStop drop the cached reference.
     */
    private void setStatusText(String statusText) {
        this.statusText = statusText;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(statusText);
        }
    }

    private static String formatTime(int position) {
        return FormatUtils.formatMilliseconds(position);
    }

    private void setCurrentTimeText(String text) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(text);
        }
    }

    private static boolean isPlayerVisible() {
        return false;
    }

    private static boolean isNowPlayingShown() {
        return false;
    }

    private static boolean isCacheEnabled() {
        return true;
    }

    private static Playlist.RepeatMode getRepeatMode() {
        return Playlist.RepeatMode.OFF;
    }

    private static boolean hasPlayerControls() {
        return false;
    }

    /**
     * An AsyncTask can execute only once, so each sync needs a new instance; the field keeps only
     * the latest, which onStop cancels.
     */
    private void startCacheSyncTask() {
        cacheRefreshTask = new CacheSyncTask();
        if (cacheRefreshTask != null) {
            cacheRefreshTask.execute(new Void[0]);
        }
    }

    /**
     * Records the last real index reported by the base class; -1 leaves the previous value in
     * place.
     */
    @Override
    protected void applyColors(int index, int state) {
        if (index != -1) {
            lastReportedIndex = index;
        }
    }

    /**
     * Returning from the write-settings screen continues a pending sound request with the storage
     * step only if writing is now allowed; otherwise the request is dropped. Every result is also
     * passed to the base class.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_WRITE_SETTINGS) {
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

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Player buttons. Play starts the service on our playlist at its current row, or row 0 with no
     * playlist. Pause and stop go to the service when bound. Previous and next go to the service
     * only while it holds this playlist; otherwise they move the local cursor and redraw, or show
     * a toast when there is no playlist.
     */
    @Override
    public void onClick(View view) {
        if (view != null) {
            int id = view.getId();
            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 2;
                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
                    startService(intent);
                    eventName();
                    getString(R.string.Podcast_1604925374_3fe4896ae4_activity_title);
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
            } else if (id == R.id.prev) {
                if (isPlayingPlaylist()) {
                    startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
                    return;
                }
                if (playlist != null) {
                    playlist.previous();
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    return;
                }
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            } else if (id == R.id.next) {
                if (isPlayingPlaylist()) {
                    startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
                    return;
                }
                if (playlist != null) {
                    playlist.next(Playlist.AdvanceReason.MANUAL);
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    return;
                }
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            } else if (id == R.id.indicator_shuffle) {
                if (getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) {
                    Playlist.ShuffleMode mode = Playlist.ShuffleMode.SHUFFLE;
                    getString(R.string.audio_shuffle_is_on);
                    return;
                }
                Playlist.ShuffleMode mode = Playlist.ShuffleMode.SEQUENTIAL;
                getString(R.string.audio_shuffle_is_off);
            } else if (id == R.id.indicator_repeat) {
                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                switch (repeatMode) {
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
    }

    /**
     * Restores saved state first, so trackInfoPending can choose the load age. The AutoPlayTrack
     * extra is read only on a fresh start, so recreation does not replay it. If the manager is
     * idle, an expandable playlist is loaded asynchronously and a plain one is built at once from
     * the four resource arrays and shown. If the manager is busy its broadcast will deliver the
     * list, and refresh progress shows while it expands.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        broadcastManager = LocalBroadcastManager.getInstance(this);
        setActivityTitle(R.string.Podcast_1604925374_3fe4896ae4_activity_title);
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        // True when the info dialog was showing or a fetch was under way before recreation.
        boolean trackInfoPending;
        if (savedInstanceState != null) {
            trackInfoPending = savedInstanceState.getBoolean("ShowingTrackInfo");
            showingTrackInfo = trackInfoPending;
            // These keys must match the ones written in onSaveInstanceState, including the
            // spelling of LastBad7Html and GettingTrackInfo.
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            pendingItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            if (pendingItem != null) {
                trackInfoPending = true;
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
                setStatusText(statusText);
            }
            progressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        } else {
            trackInfoPending = false;
        }
        Intent intent = getIntent();
        if ((intent != null) && (savedInstanceState == null)) {
            autoPlayIndex = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }
        autoPlayPending = false;
        if (!Podcast_1604925374_3fe4896ae4_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Podcast_1604925374_3fe4896ae4_track_types,
                    R.array.Podcast_1604925374_3fe4896ae4_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // One day is the accepted age normally; zero when the info dialog was showing or
                // pending.
                loadPlaylist(!showingTrackInfo && !trackInfoPending ? DateUtils.DAY_IN_MILLIS : 0L);
            } else {
                Playlist.PlaylistExpander builder = new Playlist.PlaylistExpander(this);
                builder.id = "Podcast_1604925374_3fe4896ae4/podcast_playlist_178";
                Playlist.PlaylistExpander tracksBuilder = builder.addTracks(this,
                        R.array.Podcast_1604925374_3fe4896ae4_track_files,
                        R.array.Podcast_1604925374_3fe4896ae4_track_titles,
                        R.array.Podcast_1604925374_3fe4896ae4_track_descriptions,
                        R.array.Podcast_1604925374_3fe4896ae4_track_types);
                tracksBuilder.source = Playlist.PlaylistSource.MANUAL;
                tracksBuilder.shuffleMode = getShuffleMode();
                tracksBuilder.repeatMode = Playlist.RepeatMode.OFF;
                tracksBuilder.activityClassName = "com.mivorio.dev468896.app500418.Podcast_1604925374_3fe4896ae4_Episode";
                playlist = tracksBuilder.build();
                refreshAdapter();
            }
        } else {
            if (savedInstanceState == null) {
                // Only a fresh start recomputes the flags; after recreation the saved values
                // already apply.
                needRefreshAction = playlistExpandable = Playlist.isExpandable(this,
                        R.array.Podcast_1604925374_3fe4896ae4_track_types,
                        R.array.Podcast_1604925374_3fe4896ae4_track_files);
            }
            if (Podcast_1604925374_3fe4896ae4_PlaylistManager.isExpanding(this)) {
                showRefreshItem();
            }
        }
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        AdLoader.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));
        Display defaultDisplay = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (defaultDisplay != null) {
            displayRotation = defaultDisplay.getRotation();
        }
    }

    /**
     * The info task is cancelled with interruption allowed and the pending item and service
     * reference are dropped before the base class tears down.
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
     * The list's scroll row and the playlist's state and current track are saved on each pause, so
     * restoreListPosition can put the list back.
     */
    @Override
    public void onPause() {
        super.onPause();
        saveListPosition();
        retainedInstance = false;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Marks that the activity is being retained across a configuration change; onPause clears it.
     */
    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        retainedInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * When coming back from the stopped state, an expandable playlist is refreshed by the
     * manager's saved status: EXPANDED triggers a fresh expansion and SAVED a load accepting
     * one-day-old data. Other statuses leave the list as it is.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            AdLoader.reset();
            PlaylistStatus status = Podcast_1604925374_3fe4896ae4_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(DateUtils.DAY_IN_MILLIS);
            }
        }
    }

    /**
     * The info dialog's scroll is captured only while it is showing; otherwise TrackInfoScrollY is
     * not written and onCreate falls back to 0. The pending item is stored only while a fetch
     * runs, and onPrepareDialog reads it to start the fetch again.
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
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", progressWhenReady);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    /**
     * Binds the audio service unless bound or binding, starts and binds the cache service once, or
     * re-applies the cache files when already bound, then registers the four local receivers. Each
     * receiver is registered only when its field is null, and onStop unregisters and nulls all
     * four, so repeated start and stop cycles never register one twice.
     */
    @Override
    public void onStart() {
        super.onStart();
        playerType = PodcastPreferences.getPlayerType(this);
        if (!audioBound && !audioBinding) {
            audioBinding = true;
            // The START action binds with player type 2, and the connection callback then
            // reconciles playlists.
            Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        }
        if (!cacheBound && !cacheStarted) {
            cacheStarted = true;
            // The cache service is started as well as bound, so it keeps running after onStop
            // unbinds, and BIND_IMPORTANT asks the platform to rank it as important as this
            // client.
            Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.START", null,
                    getApplicationContext(), AudioCacheService.class);
            startService(intent);
            bindService(intent, cacheConnection, Context.BIND_IMPORTANT | Context.BIND_AUTO_CREATE);
        } else if (cacheBound && audioCacheService != null) {
            audioCacheService.mergeAndDelete("audio_cache.dat");
            audioCacheService.setCurrentFile("Podcast_1604925374_3fe4896ae4_cache.dat");
        }
        if (cacheReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED");
            filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE");
            filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE");
            filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED");
            filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED");
            filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            cacheReceiver = new AudioCacheServiceReceiver();
            if (cacheReceiver != null) {
                broadcastManager.registerReceiver(cacheReceiver, filter);
            }
        }
        if (audioReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev468896.app500418.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioReceiver = new AudioServiceReceiver();
            if (audioReceiver != null) {
                broadcastManager.registerReceiver(audioReceiver, filter);
            }
        }
        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev468896.app500418.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new SetRingtoneReceiver();
            if (ringtoneReceiver != null) {
                broadcastManager.registerReceiver(ringtoneReceiver, filter);
            }
        }
        if (playlistReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.Podcast_1604925374_3fe4896ae4.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev468896.app500418.Podcast_1604925374_3fe4896ae4.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev468896.app500418.Podcast_1604925374_3fe4896ae4.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev468896.app500418.Podcast_1604925374_3fe4896ae4.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev468896.app500418.Podcast_1604925374_3fe4896ae4.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new PlaylistManagerReceiver();
            if (playlistReceiver != null) {
                broadcastManager.registerReceiver(playlistReceiver, filter);
            }
        }
    }

    /**
     * Saves an expandable playlist unless the manager is already saving or expanding, cancels the
     * sync task, then lets go of services in order: audio unbind, the adapter's cache reference,
     * AudioCacheService.release, then the cache unbind. The receivers are unregistered, cached
     * views dropped and refresh progress collapsed.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (playlistExpandable) {
            if (!Podcast_1604925374_3fe4896ae4_PlaylistManager.isSavingOrExpanding(this)) {
                savePlaylist();
            }
        }
        if (cacheRefreshTask != null) {
            cacheRefreshTask.cancel(true);
            cacheRefreshTask = null;
        }
        if (audioBound) {
            unbindService(audioConnection);
            audioBound = false;
            audioBinding = false;
        }
        PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
        if (adapter != null) {
            adapter.setCache(null);
        }
        // The adapter lets go of the cache before release, so rows stop reading it first.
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

        collapseRefreshItem();
    }

    @Override
    protected void onUserLeaveHint() {
    }

    /**
     * Ignores every broadcast unless the service holds this playlist. STATE_CHANGED redraws the
     * rows, POSITION_CHANGED moves the seek bar and time label when a seek bar exists, and ERROR
     * shows the service's message as status text.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!isPlayingPlaylist()) {
                return;
            }

            if ("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED".equals(action)) {
                intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATE");
                intent.getIntExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED".equals(action)) {
                if (seekBar != null) {
                    int position = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(position);
                    setCurrentTimeText(formatTime(position));
                    return;
                }
                isPlayerVisible();
            } else if ("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                isNowPlayingShown();
            } else if (!"com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED".equals(action)
                    && "com.mivorio.dev468896.app500418.broadcast.ERROR".equals(action)) {
                String errorMessage = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
                if (errorMessage != null) {
                    setStatusText(errorMessage);
                }
            }
        }
    }

    /**
     * Builds a row's context menu. Without a cache service Share is the only entry that can be
     * added. A remote, non-live, uncached item gets download, cancel and stream entries by cache
     * status, plus pause, stop and rewind when it is the service's current track. Other items get
     * play, pause, stop, rewind and delete. For example an idle remote episode with status NONE
     * that is not current gets Download and play, Download, Stream, Rewind if a saved position
     * exists, and Share.
     */
    @Override
    public void onCreateItemContextMenu(ContextMenu menu, int index) {
        if (playlist != null && playlist.isValidIndex(index)) {
            AudioItem item = playlist.getItem(index);
            if (item != null) {
                menu.setHeaderTitle(item.title);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (audioCacheService != null) {
                if (item != null && item.isRemote() && !item.isLiveStream() && !audioCacheService.isCached(item.uri)) {
                    if (allowCacheDownload) {
                        CacheItem.CacheStatus status;
                        // Download is withheld while the item is queued, downloading, downloaded
                        // or playing; Download and play is further withheld while it streams,
                        // checked next.
                        boolean canDownload = audioCacheService != null
                                && (status = audioCacheService.getStatus(item.uri)) != CacheItem.CacheStatus.QUEUED
                                && status != CacheItem.CacheStatus.DOWNLOADING
                                && status != CacheItem.CacheStatus.DOWNLOADED
                                && status != CacheItem.CacheStatus.PLAYING;
                        if (canDownload) {
                            if (audioCacheService.getStatus(item.uri) != CacheItem.CacheStatus.STREAMING) {
                                menu.add(CONTEXT_DOWNLOAD_AND_PLAY_GROUP_ID, index, 0, R.string.audio_context_menu_download_and_play);
                            }
                            menu.add(CONTEXT_DOWNLOAD_GROUP_ID, index, 0, R.string.audio_context_menu_download);
                        }
                    }
                    if (audioCacheService != null && audioCacheService.getStatus(item.uri) == CacheItem.CacheStatus.DOWNLOADING) {
                        menu.add(CONTEXT_CANCEL_DOWNLOAD_GROUP_ID, index, 0, R.string.audio_context_menu_cancel_download);
                    }
                    CacheItem.CacheStatus streamStatus;
                    // Stream is offered unless the item is already streaming, downloading,
                    // downloaded or playing.
                    boolean canStream = audioCacheService != null
                            && (streamStatus = audioCacheService.getStatus(item.uri)) != CacheItem.CacheStatus.STREAMING
                            && streamStatus != CacheItem.CacheStatus.DOWNLOADING
                            && streamStatus != CacheItem.CacheStatus.DOWNLOADED
                            && streamStatus != CacheItem.CacheStatus.PLAYING;
                    if (canStream) {
                        menu.add(CONTEXT_STREAM_GROUP_ID, index, 0, R.string.audio_context_menu_stream);
                    }
                    // A row is current only when the service holds this same playlist and the list
                    // cursor is on that row.
                    boolean isSamePlaylist = audioService != null && playlist.isSamePlaylist(audioService.getPlaylist());
                    boolean isCurrentTrack = isSamePlaylist && playlist.isCurrentIndex(index);
                    if (isCurrentTrack && audioService.isPlaying()) {
                        menu.add(CONTEXT_PAUSE_GROUP_ID, index, 0, R.string.audio_context_menu_pause);
                    }
                    if (isCurrentTrack && (audioService.isPlaying() || audioService.isPaused())) {
                        menu.add(CONTEXT_STOP_GROUP_ID, index, 0, R.string.audio_context_menu_stop);
                        if (audioService != null && audioService.getPosition() > 0) {
                            menu.add(CONTEXT_RESTART_GROUP_ID, index, 0, R.string.audio_context_menu_rewind);
                        }
                    } else if (audioCacheService.getPosition(item.uri) > 0) {
                        menu.add(CONTEXT_RESTART_GROUP_ID, index, 0, R.string.audio_context_menu_rewind);
                    }
                } else {
                    boolean isSamePlaylist = audioService != null && playlist.isSamePlaylist(audioService.getPlaylist());
                    boolean isCurrentTrack = isSamePlaylist && playlist.isCurrentIndex(index);
                    // This branch reads the state that syncPlaylistWithService copied into the
                    // playlist rather than asking the service.
                    AudioService.PlaybackState playbackState = playlist.state;
                    if (!isCurrentTrack || playbackState != AudioService.PlaybackState.Playing) {
                        menu.add(CONTEXT_PLAY_GROUP_ID, index, 0, R.string.audio_context_menu_play);
                    }
                    if (isCurrentTrack) {
                        if (playbackState == AudioService.PlaybackState.Playing || playbackState == AudioService.PlaybackState.Preparing) {
                            menu.add(CONTEXT_PAUSE_GROUP_ID, index, 0, R.string.audio_context_menu_pause);
                        }
                        if (playbackState != AudioService.PlaybackState.Stopped) {
                            menu.add(CONTEXT_STOP_GROUP_ID, index, 0, R.string.audio_context_menu_stop);
                        }
                        if (audioService != null && audioService.getPosition() > 0) {
                            menu.add(CONTEXT_RESTART_GROUP_ID, index, 0, R.string.audio_context_menu_rewind);
                        }
                    } else if (audioCacheService.getPosition(item.uri) > 0) {
                        menu.add(CONTEXT_RESTART_GROUP_ID, index, 0, R.string.audio_context_menu_rewind);
                    }
                    // Delete appears only for items whose file is in the cache.
                    if (item != null && audioCacheService.isCached(item.uri)) {
                        menu.add(CONTEXT_DELETE_GROUP_ID, index, 0, R.string.audio_context_menu_delete);
                    }
                }
            }
            if (shareEnabled) {
                menu.add(CONTEXT_SHARE_GROUP_ID, index, 0, R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Creates the two managed dialogs; the platform keeps each after creation until removeDialog
     * and calls onPrepareDialog before every show. The info dialog inflates its own view and
     * clears showingTrackInfo on OK or cancel; the progress dialog cancels the running fetch when
     * dismissed with back.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case TRACK_INFO_DIALOG: {
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                        .setCancelable(true)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                showingTrackInfo = false;
                            }
                        })
                        .setOnCancelListener(
                                new DialogInterface.OnCancelListener() {
                                    @Override
                                    public void onCancel(DialogInterface dialog) {
                                        showingTrackInfo = false;
                                    }
                                }
                        )
                        .create();
            }
            break;
            case GET_TRACK_INFO_DIALOG: {
                ProgressDialog progress = new ProgressDialog(this);
                dialog = progress;
                progress.setMessage(getString(R.string.getting_track_info));
                progress.setIndeterminate(true);
                progress.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // removeDialog drops the managed progress dialog, so the platform neither
                        // reuses nor restores it after recreation.
                        if (infoTask != null) {
                            infoTask.cancel(true);
                            infoTask = null;
                            pendingItem = null;
                            removeDialog(GET_TRACK_INFO_DIALOG);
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

    /**
     * Fills a dialog just before it shows. For the info dialog, each section's heading, separator
     * line and text are shown only when its field is non-empty and set to GONE otherwise. For the
     * progress dialog it starts the fetch for pendingItem, choosing the task by the item's kind.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        switch (id) {
            case TRACK_INFO_DIALOG:
                if (showingTrackInfo && trackInfoView != null) {
                    TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
                    if (titleText != null) {
                        // An empty or missing title shows the track_has_no_title string.
                        if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                            titleText.setText(trackInfoTitle);
                        } else {
                            titleText.setText(getString(R.string.track_has_no_title));
                        }
                    }

                    View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                    View artistLine = trackInfoView.findViewById(R.id.artist_line);
                    TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
                    if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                        if (artistHeading != null) {
                            artistHeading.setVisibility(View.VISIBLE);
                        }
                        if (artistLine != null) {
                            artistLine.setVisibility(View.VISIBLE);
                        }
                        if (artistText != null) {
                            artistText.setText(trackInfoArtist);
                            artistText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (artistHeading != null) {
                            artistHeading.setVisibility(View.GONE);
                        }
                        if (artistLine != null) {
                            artistLine.setVisibility(View.GONE);
                        }
                        if (artistText != null) {
                            artistText.setVisibility(View.GONE);
                        }
                    }

                    View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                    View albumLine = trackInfoView.findViewById(R.id.album_line);
                    TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
                    if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                        if (albumHeading != null) {
                            albumHeading.setVisibility(View.VISIBLE);
                        }
                        if (albumLine != null) {
                            albumLine.setVisibility(View.VISIBLE);
                        }
                        if (albumText != null) {
                            albumText.setText(trackInfoAlbum);
                            albumText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (albumHeading != null) {
                            albumHeading.setVisibility(View.GONE);
                        }
                        if (albumLine != null) {
                            albumLine.setVisibility(View.GONE);
                        }
                        if (albumText != null) {
                            albumText.setVisibility(View.GONE);
                        }
                    }

                    View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                    View yearLine = trackInfoView.findViewById(R.id.year_line);
                    TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
                    if (trackInfoYear != null && trackInfoYear.length() > 0) {
                        if (yearHeading != null) {
                            yearHeading.setVisibility(View.VISIBLE);
                        }
                        if (yearLine != null) {
                            yearLine.setVisibility(View.VISIBLE);
                        }
                        if (yearText != null) {
                            yearText.setText(trackInfoYear);
                            yearText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (yearHeading != null) {
                            yearHeading.setVisibility(View.GONE);
                        }
                        if (yearLine != null) {
                            yearLine.setVisibility(View.GONE);
                        }
                        if (yearText != null) {
                            yearText.setVisibility(View.GONE);
                        }
                    }

                    View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                    View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                    TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                    if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                        if (shoutcastHeading != null) {
                            shoutcastHeading.setVisibility(View.VISIBLE);
                        }
                        if (shoutcastLine != null) {
                            shoutcastLine.setVisibility(View.VISIBLE);
                        }
                        if (shoutcastText != null) {
                            shoutcastText.setText(trackInfoShoutcast);
                            shoutcastText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (shoutcastHeading != null) {
                            shoutcastHeading.setVisibility(View.GONE);
                        }
                        if (shoutcastLine != null) {
                            shoutcastLine.setVisibility(View.GONE);
                        }
                        if (shoutcastText != null) {
                            shoutcastText.setVisibility(View.GONE);
                        }
                    }

                    View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                    View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                    TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
                    if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                        if (descriptionHeading != null) {
                            descriptionHeading.setVisibility(View.VISIBLE);
                        }
                        if (descriptionLine != null) {
                            descriptionLine.setVisibility(View.VISIBLE);
                        }
                        if (descriptionText != null) {
                            descriptionText.setText(trackInfoDescription);
                            descriptionText.setVisibility(View.VISIBLE);
                            final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                            if (scrollView != null) {
                                // The restore is posted so it runs after the new text is laid out;
                                // ScrollView clamps scrollTo to the content height it has at the
                                // time.
                                scrollView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        scrollView.scrollTo(0, trackInfoScrollY);
                                    }
                                });
                            }
                        }
                    } else {
                        if (descriptionHeading != null) {
                            descriptionHeading.setVisibility(View.GONE);
                        }
                        if (descriptionLine != null) {
                            descriptionLine.setVisibility(View.GONE);
                        }
                        if (descriptionText != null) {
                            descriptionText.setVisibility(View.GONE);
                        }
                    }
                }
                return;
            case GET_TRACK_INFO_DIALOG:
                // With no pending item there is nothing to fetch, and the progress dialog is
                // removed through a posted runnable.
                final AudioItem item = pendingItem;
                if (item != null) {
                    // Live streams go to the Downloader unless the uri matches lastBadHtml; then
                    // the dialog opens at once with an empty result.
                    if (item.type.isLiveStream()) {
                        if (isNewBadHtml(item.uri)) {
                            pendingItem = item;
                            Downloader.DownloadListener2 infoListener = new Downloader.DownloadListener2() {
                                @Override
                                public void onDownloadComplete(DownloadResult result) {
                                    showTrackInfo(item, result);
                                }
                            };
                            Downloader task = new Downloader(infoListener);
                            infoTask = task;
                            task.execute(new String[]{item.uri});
                        } else {
                            showTrackInfo(item, DownloadResult.empty());
                        }
                    } else {
                        pendingItem = item;
                        MetadataListener infoListener = new MetadataListener() {
                            @Override
                            public void onMetadataLoaded(TrackInfo result) {
                                showTrackInfo(item, DownloadResult.empty());
                            }
                        };
                        if (item.isAsset()) {
                            AssetInfoTask task = new AssetInfoTask(infoListener);
                            infoTask = task;
                            try {
                                // Assets sit under the playlist folder when one is set: folder
                                // "audio" and uri "ep1.mp3" open "audio/ep1.mp3"; an empty or
                                // missing folder opens the uri as is.
                                String uri = item.uri;
                                String folder = playlist != null ? playlist.folder : null;
                                String path = folder != null && !"".equals(folder) ? folder + "/" + uri : uri;
                                task.execute(new AssetFileDescriptor[]{getAssets().openFd(path)});
                            } catch (IOException e) {
                                e.printStackTrace();
                                infoTask = null;
                                pendingItem = null;
                                if (handler != null) {
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            removeDialog(GET_TRACK_INFO_DIALOG);
                                            Toast.makeText(Podcast_1604925374_3fe4896ae4.this, item.uri, Toast.LENGTH_LONG).show();
                                        }
                                    });
                                }
                            }
                        } else {
                            MetadataLoadTask task = new MetadataLoadTask(infoListener);
                            infoTask = task;
                            task.execute(new String[]{item.uri});
                        }
                    }
                } else {
                    if (handler != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                removeDialog(GET_TRACK_INFO_DIALOG);
                            }
                        });
                    }
                }
                return;
        }
    }

    /**
     * Background pass that brings cache entries in line with storage and the player. Each playlist
     * item with a cache entry has its downloaded flag checked against its file; with a service
     * present, queued items are downloaded, leftover PLAYING or STREAMING marks on non-current
     * rows become STOPPED, and the current row takes the service's state. It returns whether
     * anything changed, and onPostExecute redraws only then.
     */
    final class CacheSyncTask extends AsyncTask {
        @Override
        protected void onCancelled() {
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // The two service fields are read once so a disconnect during the loop does not switch
            // services mid-pass.
            final AudioCacheService cacheService = audioCacheService;
            final AudioService audioService = Podcast_1604925374_3fe4896ae4.this.audioService;
            Playlist currentPlaylist = playlist;
            boolean updated = false;
            if (currentPlaylist != null && cacheService != null) {
                boolean available = StorageUtils.isStorageAvailable();
                // Queued downloads are started only when StorageUtils.isStreamAllowed() is true.
                boolean writable = StorageUtils.isStreamAllowed();
                if (audioService != null) {
                    boolean isSamePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                    // Outside this playlist a placeholder item stands in for the current one.
                    AudioItem currentItem = isSamePlaylist ? audioService.getCurrentItem() : AudioItem.empty();
                    int n = playlist.size();
                    updated = false;
                    for (int i = 0; i < n && !isCancelled(); i++) {
                        AudioItem item = playlist.getItem(i);
                        if (item != null) {
                            String uri = item.uri;
                            boolean isCurrent = item.isSameAs(currentItem);
                            if (cacheService.contains(uri)) {
                                CacheItem cache = cacheService.getCacheItem(uri);
                                // An entry flagged as downloaded whose file is missing, or whose storage
                                // is unavailable, is marked not downloaded.
                                if (cache.downloaded) {
                                    if (!(available && isCachedFileAvailable(cacheService, cache.fileName))) {
                                        cacheService.setDownloaded(uri, false);
                                        updated = true;
                                    }
                                } else if (cache.status == CacheItem.CacheStatus.DOWNLOADED) {
                                    if (available && isCachedFileAvailable(cacheService, cache.fileName)) {
                                        cacheService.setDownloaded(uri, true);
                                    } else {
                                        cacheService.setStatus(uri, CacheItem.CacheStatus.NONE);
                                    }
                                    updated = true;
                                }
                                CacheItem.CacheStatus status = cache.status;
                                // Queued remote, non-live items go to download with the same
                                // arguments the Download menu entry uses.
                                if (writable && status == CacheItem.CacheStatus.QUEUED) {
                                    if (item.isRemote() && !item.type.isLiveStream()) {
                                        cacheService.download(item.uri, false);
                                    }
                                } else if ((status == CacheItem.CacheStatus.PLAYING || status == CacheItem.CacheStatus.STREAMING) && (!isSamePlaylist || !isCurrent)) {
                                    cacheService.setStatus(uri, CacheItem.CacheStatus.STOPPED);
                                    updated = true;
                                }
                            }
                            // The current row mirrors the service: STREAMING or PLAYING while
                            // playing, PAUSED while paused; a stopped player leaves the entry
                            // unchanged.
                            if (isSamePlaylist && isCurrent) {
                                if (audioService.isPlaying()) {
                                    if (audioService.isStreaming()) {
                                        cacheService.setStatus(uri, CacheItem.CacheStatus.STREAMING);
                                    } else {
                                        cacheService.setStatus(uri, CacheItem.CacheStatus.PLAYING);
                                    }
                                    updated = true;
                                } else if (audioService.isPaused()) {
                                    cacheService.setStatus(uri, CacheItem.CacheStatus.PAUSED);
                                    updated = true;
                                }
                            }
                        }
                    }
                } else {
                    // Without an audio service only the downloaded flags are checked against the
                    // files.
                    int n = playlist.size();
                    updated = false;
                    for (int i = 0; i < n && !isCancelled(); i++) {
                        AudioItem item = playlist.getItem(i);
                        if (item != null) {
                            String uri = item.uri;
                            if (cacheService.contains(uri)) {
                                CacheItem cache = cacheService.getCacheItem(uri);
                                // A downloaded entry whose file is present is the normal case and
                                // does not count as a change.
                                if (cache.downloaded) {
                                    if (available && isCachedFileAvailable(cacheService, cache.fileName)) {
                                        continue;
                                    }
                                    cacheService.setDownloaded(uri, false);
                                } else {
                                    if (cache.status != CacheItem.CacheStatus.DOWNLOADED) {
                                        continue;
                                    }
                                    if (available && isCachedFileAvailable(cacheService, cache.fileName)) {
                                        cacheService.setDownloaded(uri, true);
                                    } else {
                                        cacheService.setStatus(uri, CacheItem.CacheStatus.NONE);
                                    }
                                }
                                updated = true;
                            }
                        }
                    }
                }
            } else if (playlist != null) {
                AudioCacheService service = cacheService;
            }
            return updated;
        }

        /**
         * The result is the Boolean from doInBackground; a cancelled task or an unchanged cache
         * leaves the list alone.
         */
        @Override
        protected void onPostExecute(Object result) {
            Boolean changed = (Boolean) result;
            if (!isCancelled() && changed && recyclerView != null) {
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Looked up lazily; onStop nulls seekBar and trackTitleView, and playTrack nulls
     * trackTitleView.
     */
    private SeekBar seekBar;
    private TextView currentTimeView;
    private TextView trackTitleView;

    /**
     * Puts the current playlist into the list. With no adapter yet it creates one with this
     * activity as context and both listeners, plus the row layout; the cache may still be null
     * then and arrives when the cache service connects. Otherwise it swaps the playlist and cache
     * in. The saved scroll row is restored, then any auto-play runs if a service is bound.
     */
    private void refreshAdapter() {
        if (recyclerView == null) {
            return;
        }
        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(new PlaylistAdapter2(
                    this,
                    this,
                    this,
                    playlist,
                    audioCacheService,
                    R.layout.podcast_list_row_podcast_1604925374_3fe4896ae4));
        } else {
            PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
                if (audioCacheService != null) {
                    adapter.setCache(audioCacheService);
                }
            }
        }
        restoreListPosition();
        if (playlist != null && audioService != null) {
            // Auto-play starts only when the service is stopped or paused on another list, so a
            // paused track of this list is not taken over; the request is cleared either way.
            // Without a service it stays for onServiceConnected.
            if (autoPlayIndex >= 0) {
                boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !samePlaylist)) {
                    playTrack(autoPlayIndex);
                }
                autoPlayIndex = -1;
            } else {
                if (!autoPlayPending) {
                    return;
                }
                boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !samePlaylist)) {
                    playTrack(0);
                }
            }
            autoPlayPending = false;
        }
    }

    private Playlist.ShuffleMode getShuffleMode() {
        Playlist.ShuffleMode mode = Playlist.ShuffleMode.SEQUENTIAL;
        if (mode == null) {
            if (playlist != null) {
                mode = playlist.shuffleMode;
            } else if (audioService != null) {
                mode = audioService.getShuffleMode();
            } else {
                mode = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }
        return mode;
    }

    /**
     * getPreferences(0) is this activity's private preferences file; with no saved value the list
     * goes to row 0.
     */
    private void restoreListPosition() {
        SharedPreferences preferences = getPreferences(0);
        if (preferences != null) {
            int position = preferences.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(position);
            }
        }
    }

    /**
     * Stores the first fully visible row, -1 becoming 0 for an empty or not yet laid out list,
     * together with the player state name and current track. commit writes synchronously.
     */
    private void saveListPosition() {
        if (layoutManager != null) {
            int position = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (position == -1) {
                position = 0;
            }
            SharedPreferences preferences = getPreferences(0);
            if (preferences != null) {
                SharedPreferences.Editor editor = preferences.edit();
                if (editor != null) {
                    editor.putInt("listIndex", position);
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
     * True whenever the service holds a playlist that isSamePlaylist with ours, whether or not
     * audio is playing.
     */
    protected boolean isPlayingPlaylist() {
        return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    /**
     * Set in onCreate; the connection callbacks and receivers read recyclerView without a null
     * check, so it has to exist before onStart binds and registers.
     */
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;

    /**
     * Local broadcasts reach only receivers in this process; the three receiver fields below and
     * ringtoneReceiver are registered on it in onStart.
     */
    private LocalBroadcastManager broadcastManager;
    private AudioServiceReceiver audioReceiver;
    private AudioCacheServiceReceiver cacheReceiver;
    private PlaylistManagerReceiver playlistReceiver;

    /**
     * Handles cache service broadcasts. STATUS_CHANGE redraws rows; DELETED shows a toast when the
     * deleted uri is in this playlist; LOADED for the shared or this screen's cache file resyncs
     * and redraws; ERROR shows a non-empty message.
     */
    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            isCacheEnabled();
            String action = intent.getAction();
            if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED".equals(action) ||
                    "com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
                String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0 && playlist != null) {
                    playlist.indexOfUri(fromUri);
                }
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED".equals(action)) {
                String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0 && playlist != null) {
                    // The toast appears only for uris found in this playlist, so deletions for
                    // other screens stay silent.
                    if (playlist.indexOfUri(fromUri) != -1) {
                        Toast.makeText(Podcast_1604925374_3fe4896ae4.this, R.string.downloaded_file_deleted, Toast.LENGTH_LONG).show();
                    }
                }
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED".equals(action)) {
                String cacheFileName = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILENAME");
                if (cacheFileName != null &&
                        (cacheFileName.equals("audio_cache.dat") ||
                                cacheFileName.equals("Podcast_1604925374_3fe4896ae4_cache.dat"))) {
                    startCacheSyncTask();

                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            } else if (!"com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED".equals(action)
                    && "com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR".equals(action)) {
                String errorMessage = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
                if (errorMessage != null && errorMessage.length() > 0) {
                    Toast.makeText(Podcast_1604925374_3fe4896ae4.this, errorMessage, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Handles the manager's answers. On LOADED or EXPANDED the new list replaces ours, keeps the
     * current repeat and shuffle modes, is synced with the service and shown; a LOADED list is
     * also saved back. NOT_LOADED starts an expansion. EXPANDED and an ERROR_EXPANDING status end
     * the refresh progress.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev468896.app500418.Podcast_1604925374_3fe4896ae4.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Computed before the playlist field is replaced, so it compares the service with
                // the previous list; a service with no playlist counts as same and receives the
                // new one.
                boolean samePlaylist = audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().isSamePlaylist(playlist));
                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                Playlist p = Podcast_1604925374_3fe4896ae4_PlaylistManager.getCurrentPlaylist();
                if (p != null) {
                    playlist = p;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncPlaylistWithService(playlist);
                    refreshAdapter();
                    savePlaylist();
                    if (samePlaylist) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 2;
                    }
                    hasPlayerControls();
                    isPlayerVisible();
                    isCacheEnabled();
                    supportInvalidateOptionsMenu();
                }
            } else if ("com.mivorio.dev468896.app500418.Podcast_1604925374_3fe4896ae4.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                expandPlaylist();
            } else if ("com.mivorio.dev468896.app500418.Podcast_1604925374_3fe4896ae4.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                boolean samePlaylist = audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().isSamePlaylist(playlist));
                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                Playlist p = Podcast_1604925374_3fe4896ae4_PlaylistManager.getCurrentPlaylist();
                if (p != null) {
                    playlist = p;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncPlaylistWithService(playlist);
                    refreshAdapter();
                    if (samePlaylist) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 2;
                    }
                    isCacheEnabled();
                    supportInvalidateOptionsMenu();
                }
                collapseRefreshItem();
            } else if (!"com.mivorio.dev468896.app500418.Podcast_1604925374_3fe4896ae4.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
                    && "com.mivorio.dev468896.app500418.Podcast_1604925374_3fe4896ae4.PlaylistManager.broadcast.ERROR".equals(action)) {
                String s = intent.getStringExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS");
                if (s != null) {
                    // valueOf throws IllegalArgumentException for a name outside PlaylistStatus.
                    PlaylistStatus status = PlaylistStatus.valueOf(s);
                    switch (status) {
                        case ERROR_EXPANDING:
                            collapseRefreshItem();
                            // The feed could not be had: say so rather than leave the list empty.
                            Toast.makeText(Podcast_1604925374_3fe4896ae4.this, R.string.playback_error_no_playlist, Toast.LENGTH_LONG).show();
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * Share is pinned to the action bar with its icon when enabled and removed otherwise. The
     * refresh item is kept and remembered only when needRefreshAction is set, and a progress
     * request made earlier is applied now that the item exists.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.podcast_list_options_menu, menu);

        if (shareMenuEnabled) {
            MenuItem share = menu.findItem(R.id.share);
            if (share != null) {
                share.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (share != null) {
                    share.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    share.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressWhenReady) {
                showRefreshItem();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.createOptionsMenu(inflater, menu);
    }

    /**
     * Share builds its text from the service's now-playing text and current uri when the service
     * is prepared, else from the playlist's current item, else from an activity title. Go to
     * current track opens the episode screen on the service's current row like onItemClick, but
     * without the interstitial. Refresh saves the scroll row and re-expands. Repeat options apply
     * only with a playlist and otherwise go to the base class.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case R.id.share: {
                String shareString = "";
                if (audioService != null && audioService.isPrepared()) {
                    String trackTitle = audioService.getNowPlayingText();
                    // The no_track string counts as no title, so it is never shared.
                    if (trackTitle != null && trackTitle.length() > 0 && !trackTitle.equals(getString(R.string.no_track))) {
                        shareString = getString(R.string.listening_to, trackTitle);
                    }
                    AudioItem item1 = audioService.getCurrentItem();
                    if (item1 != null) {
                        if (shareString.length() > 0) {
                            shareString += " ";
                        }
                        shareString += item1.uri;
                    }
                } else if (playlist != null && playlist.getCurrentIndex() != -1) {
                    shareString = buildNowPlayingText(playlist.getCurrentItem());
                }
                if (shareString.length() == 0) {
                    // When nothing else produced text, the activity title for selectedIndex is
                    // shared instead.
                    shareString = getString(R.string.listening_to, ActivityUtils.getActivityTitle(this, selectedIndex));
                }
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, shareString);
                startActivity(intent);
                break;
            }
            case R.id.goto_current_track: {
                Intent intent = null;
                if (playlist != null && audioService != null) {
                    boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                    int currentIndex = playlist.getCurrentIndex();
                    if (samePlaylist && currentIndex != -1) {
                        intent = new Intent(this, Podcast_1604925374_3fe4896ae4_Episode.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("TRACK_INDEX", currentIndex);
                        Podcast_1604925374_3fe4896ae4_PlaylistManager.setCurrentPlaylist(playlist);
                    }
                }
                if (intent == null) {
                    Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                } else {
                    startActivity(intent);
                }
                break;
            }
            case R.id.refresh: {
                saveListPosition();
                expandPlaylist();
                eventName();
                getString(R.string.Podcast_1604925374_3fe4896ae4_activity_title);
                break;
            }
            case R.id.stop: {
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
                break;
            }
            case R.id.shuffle_mode_off: {
                Playlist.ShuffleMode mode = Playlist.ShuffleMode.SEQUENTIAL;
                handled = super.onOptionsItemSelected(item);
                break;
            }
            case R.id.shuffle_mode_on: {
                Playlist.ShuffleMode mode = Playlist.ShuffleMode.SHUFFLE;
                handled = super.onOptionsItemSelected(item);
                break;
            }
            case R.id.repeat_mode_off: {
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                } else {
                    handled = super.onOptionsItemSelected(item);
                }
                break;
            }
            case R.id.repeat_mode_single: {
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                } else {
                    handled = super.onOptionsItemSelected(item);
                }
                break;
            }
            case R.id.repeat_mode_all: {
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                } else {
                    handled = super.onOptionsItemSelected(item);
                }
                break;
            }
            case R.id.preferences: {
                Intent intent = new Intent(this, PodcastPreferences.class);
                startActivity(intent);
                break;
            }
            default: {
                handled = super.onOptionsItemSelected(item);
                break;
            }
        }
        return handled;
    }

    /**
     * Go to current track is visible only when the service holds this playlist and it has a
     * current row, the same test onOptionsItemSelected applies.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem title = menu.findItem(R.id.goto_current_track);
        if (title != null) {
            Playlist p = playlist;
            boolean visible = false;
            if (p != null && audioService != null) {
                boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                int currentIndex = playlist.getCurrentIndex();
                if (samePlaylist && currentIndex != -1) {
                    visible = true;
                }
            }
            title.setVisible(visible);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * The request code is the sound type passed by requestStoragePermission; a grant applies it to
     * the stored row. The pending request is cleared afterwards in every case, including codes
     * handed to the base class.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_TO_SET_RINGTONE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsRingtone(pendingPermissionItem, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case PERMISSION_TO_SET_NOTIFICATION:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsRingtone(pendingPermissionItem, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case PERMISSION_TO_SET_ALARM:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsRingtone(pendingPermissionItem, RingtoneManager.TYPE_ALARM);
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
     * The item id holds the row index given to menu.add, so -1 goes to the base class; the group
     * id picks the action.
     */
    @Override
    public boolean onContextItemSelected(MenuItem menuItem) {
        final int index = menuItem.getItemId();
        if (index == -1) {
            return super.onContextItemSelected(menuItem);
        }

        int groupItemId = menuItem.getGroupId();
        switch (groupItemId) {

            case CONTEXT_TRACK_INFO_GROUP_ID: {
                if (playlist != null) {
                    AudioItem item = playlist.getItem(index);
                    if (item != null) {
                        // onPrepareDialog reads pendingItem to start the fetch, so it is set
                        // before showDialog.
                        pendingItem = item;
                        showDialog(GET_TRACK_INFO_DIALOG);
                    }
                }
                break;
            }

            case CONTEXT_SHARE_GROUP_ID: {
                if (shareEnabled) {
                    Intent intent = null;
                    if (playlist != null) {
                        AudioItem item = playlist.getItem(index);
                        if (item != null) {
                            String text = buildNowPlayingText(item);
                            if (text.length() == 0) {
                                text = getString(R.string.listening_to, ActivityUtils.getActivityTitle(this, selectedIndex));
                            }
                            intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_TEXT, text);
                        } else {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    if (intent != null) {
                        startActivity(intent);
                    }
                }
                break;
            }

            // Setting a sound takes two grants, write-settings through the system screen and then
            // storage; with write-settings already granted the storage step starts directly.
            case CONTEXT_RING_GROUP_ID: {
                if (ringtoneEnabled) {
                    if (canWriteSettings()) {
                        requestStoragePermission(PERMISSION_TO_SET_RINGTONE, index);
                    } else {
                        requestWriteSettingsPermission(PERMISSION_TO_SET_RINGTONE, index);
                    }
                }
                break;
            }

            case CONTEXT_NOTIFICATION_GROUP_ID: {
                if (notificationEnabled) {
                    if (canWriteSettings()) {
                        requestStoragePermission(PERMISSION_TO_SET_NOTIFICATION, index);
                    } else {
                        requestWriteSettingsPermission(PERMISSION_TO_SET_NOTIFICATION, index);
                    }
                }
                break;
            }

            case CONTEXT_ALARM_GROUP_ID: {
                if (alarmEnabled) {
                    if (canWriteSettings()) {
                        requestStoragePermission(PERMISSION_TO_SET_ALARM, index);
                    } else {
                        requestWriteSettingsPermission(PERMISSION_TO_SET_ALARM, index);
                    }
                }
                break;
            }

            // Play and Stream both start the row through playTrack.
            case CONTEXT_PLAY_GROUP_ID:
            case CONTEXT_STREAM_GROUP_ID: {
                playTrack(index);
                eventName();
                getString(R.string.Podcast_1604925374_3fe4896ae4_activity_title);
                break;
            }

            // Pause acts only on the service's current track of this playlist; other rows are
            // ignored.
            case CONTEXT_PAUSE_GROUP_ID: {
                if (audioService != null && playlist != null) {
                    boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                    boolean currentTrack = samePlaylist && playlist.isCurrentIndex(index);
                    if (currentTrack) {
                        audioService.playerType = 2;
                        audioService.setAutoPlay(true);
                        Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                        startService(intent);
                    }
                }
                break;
            }

            case CONTEXT_STOP_GROUP_ID: {
                if (audioService != null && playlist != null) {
                    boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                    boolean currentTrack = samePlaylist && playlist.isCurrentIndex(index);
                    if (currentTrack) {
                        audioService.playerType = 2;
                        audioService.setAutoPlay(true);
                        Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                        startService(intent);
                    }
                }
                break;
            }

            // Rewind on the current track seeks the player to 0 and clears its saved position; on
            // another row only the cache's saved position is cleared, which needs a bound cache.
            // The rows redraw when either happened.
            case CONTEXT_RESTART_GROUP_ID: {
                if (audioService != null && playlist != null) {
                    boolean found = false;
                    boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                    boolean currentTrack = samePlaylist && playlist.isCurrentIndex(index);
                    if (currentTrack) {
                        audioService.playerType = 2;
                        audioService.setAutoPlay(true);
                        audioService.seekTo(0);
                        if (audioCacheService != null) {
                            audioCacheService.setPosition(playlist.getUri(index), 0);
                        }
                        found = true;
                    } else if (audioCacheService != null) {
                        audioCacheService.setPosition(playlist.getUri(index), 0);
                        found = true;
                    }
                    if (found) {
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            }

            // Delete goes straight to the bound cache service, or as a DELETE intent that starts
            // it when unbound.
            case CONTEXT_DELETE_GROUP_ID: {
                if (playlist != null) {
                    AudioItem playlistItem = playlist.getItem(index);
                    if (playlistItem != null) {
                        if (audioCacheService == null) {
                            Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", playlistItem.uri);
                            startService(intent);
                        } else {
                            audioCacheService.delete(playlistItem.uri);
                        }
                    }
                }
                break;
            }

            // A fresh request code keeps this track's play PendingIntent distinct from other
            // tracks'; the cache service gets it with the auto-play request, directly when bound
            // or through DOWNLOAD with AUTOPLAY extras otherwise.
            case CONTEXT_DOWNLOAD_AND_PLAY_GROUP_ID: {
                if (playlist != null) {
                    AudioItem playlistItem = playlist.getItem(index);
                    if (playlistItem != null && playlistItem.isRemote() && !playlistItem.type.isLiveStream()) {
                        int requestCode = RequestCodes.next();
                        PendingIntent playIntent = createPlayPendingIntent(this, playlist, index, playlistItem.title, requestCode);
                        if (playIntent != null) {
                            if (audioCacheService != null) {
                                audioCacheService.download(playlistItem.uri, false, true, playIntent);
                            } else {
                                Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", playlistItem.uri);
                                intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", true);
                                intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY_INTENT", playIntent);
                                startService(intent);
                            }
                            eventName();
                            getString(R.string.Podcast_1604925374_3fe4896ae4_activity_title);
                        } else {
                            Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                        }
                    }
                }
                break;
            }

            // A plain download: the same item checks as download-and-play but no play intent, with
            // AUTOPLAY false when sent as an intent.
            case CONTEXT_DOWNLOAD_GROUP_ID: {
                if (playlist != null) {
                    AudioItem playlistItem = playlist.getItem(index);
                    if (playlistItem != null && playlistItem.isRemote() && !playlistItem.type.isLiveStream()) {
                        if (audioCacheService == null) {
                            Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", playlistItem.uri);
                            intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
                            startService(intent);
                        } else {
                            audioCacheService.download(playlistItem.uri, false);
                        }
                    }
                }
                break;
            }

            // Cancelling needs a bound cache service; otherwise nothing happens.
            case CONTEXT_CANCEL_DOWNLOAD_GROUP_ID: {
                if (playlist != null && audioCacheService != null) {
                    AudioItem playlistItem = playlist.getItem(index);
                    if (playlistItem != null) {
                        audioCacheService.cancelDownload(playlistItem.uri);
                    }
                }
                break;
            }

            default: {
                return super.onContextItemSelected(menuItem);
            }
        }
        return true;
    }
}
