/*
 * Shows a podcast's episodes in a RecyclerView and drives playback and downloading through two
 * bound services: an audio service that plays a playlist and a cache service that downloads
 * episode files and tracks their status. The playlist is either built at once from resource arrays
 * or, when those arrays can be expanded, obtained from a playlist manager service that loads a
 * saved JSON file or expands the feed and answers with local broadcasts. onStart binds both
 * services and registers four local broadcast receivers, and onStop saves the playlist, unbinds
 * and unregisters them, so every service field may be null between those calls and each use checks
 * for it. Buttons, context-menu entries and options mostly become intents sent with startService.
 * The list adapter is redrawn whenever the playlist, the cache records or the playback state
 * changes.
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

public class Podcast_1604905449_e3a1aac9ac extends MivorioActivity implements View.OnClickListener, PlaylistAdapter2.ContextMenuListener, PlaylistAdapter2.ItemClickListener {

    /**
     * Keys for the saved instance state: onSaveInstanceState writes each of these and onCreate
     * reads them back, so a key added to one side must be added to the other or the value silently
     * comes back as null, false or zero.
     */
    private static final String STATE_GETTING_TRACK_INFO = "GettingTrackInfo";
    private static final String STATE_LAST_BAD7_URL = "LastBad7Html";
    private static final String STATE_SHOWING_TRACK_INFO = "ShowingTrackInfo";
    private static final String STATE_TRACK_INFO_TITLE = "TrackInfoTitle";
    private static final String STATE_TRACK_INFO_ALBUM = "TrackInfoAlbum";
    private static final String STATE_TRACK_INFO_ARTIST = "TrackInfoArtist";
    private static final String STATE_TRACK_INFO_YEAR = "TrackInfoYear";
    private static final String STATE_TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
    private static final String STATE_TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
    private static final String STATE_TRACK_INFO_SCROLL_Y = "TrackInfoScrollY";
    private static final String STATE_START_PROGRESS_WHEN_ACTION_READY = "StartProgressWhenActionReady";
    private static final String STATE_NEED_REFRESH_ACTION = "NeedRefreshAction";
    private static final String STATE_STATUS_TEXT = "StatusText";

    /**
     * Keys in this activity's private preferences; savePreferencesState writes all three, while
     * restoreScrollPosition reads back only the list index.
     */
    private static final String PREF_LIST_INDEX = "listIndex";
    private static final String PREF_PLAY_STATE = "playerState";
    private static final String PREF_CURRENT_TRACK = "currentTrack";

    /**
     * Carries the playlist manager's action prefix inside every play intent built by
     * createPlayIntent.
     */
    private static final String EXTRA_PLAYLIST_MANAGER_PREFIX = "com.mivorio.dev468896.app500418.extra.PLAYLIST_MANAGER_PREFIX";

    /**
     * Managed dialog ids shared by showDialog, onCreateDialog and onPrepareDialog: the info dialog
     * shows fetched metadata and the getting-info dialog is the progress spinner shown while it is
     * fetched.
     */
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_GETTING_TRACK_INFO = 3;

    /**
     * Request code for the system write-settings screen; onActivityResult matches on it to resume
     * a pending set-as-sound request.
     */
    private static final int REQUEST_WRITE_SETTINGS = 50;

    /**
     * Action and extras read by the audio service; every place in this class that sets the
     * player-type extra sets it to 2.
     */
    private static final String ACTION_PLAY = "com.mivorio.dev468896.app500418.audio.action.PLAY";
    private static final String EXTRA_PLAYER_TYPE = "com.mivorio.dev468896.app500418.extra.PLAYER_TYPE";
    private static final String EXTRA_TRACK_INDEX = "com.mivorio.dev468896.app500418.extra.TRACK_INDEX";
    private static final String EXTRA_FROM_URI = "com.mivorio.dev468896.app500418.extra.FROM_URI";

    /**
     * The playlist JSON file that the manager loads and saves, this screen's own cache index, and
     * a shared cache index that is merged into the current one each time the cache service
     * connects or is found already bound in onStart.
     */
    private static final String PLAYLIST_FILENAME = "Podcast_1604905449_e3a1aac9ac_playlist.json";
    private static final String CACHE_FILENAME = "Podcast_1604905449_e3a1aac9ac_cache.dat";
    private static final String SHARED_CACHE_FILENAME = "audio_cache.dat";
    private static final String PLAYLIST_MANAGER_EXTRA_FILENAME = "com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME";

    /**
     * One day in milliseconds (24 × 60 × 60 × 1000 = 86,400,000), sent as the maximum age when
     * loading the saved playlist; onCreate sends zero instead when it needs a fresh load.
     */
    private static final long ONE_DAY_MILLIS = 86400000L;

    /**
     * Re-read from PodcastPreferences on every onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;

    /**
     * Static, so it is shared by every instance of this screen; it gates the two download entries
     * of the context menu.
     */
    private static boolean cacheActionsEnabled = true;

    /**
     * The playlist shown and driven here. It is replaced by the manager's result on load and
     * expand broadcasts, and by the service's own instance when both are the same playlist, so the
     * service may hold this very object.
     */
    private Playlist playlist;

    /**
     * Static helper shared by all instances; isAdEnabled asks it with the key "none".
     */
    private static MivorioActivity.AdHelper adHelper = new MivorioActivity.AdHelper();

    /**
     * Gates for the three set-as-sound context actions and for the share entries in both menus.
     */
    private boolean canSetRingtone = false;
    private boolean canSetNotificationSound = false;
    private boolean canSetAlarmSound = false;
    private boolean shareEnabled = true;
    private boolean shareAsAction = true;

    /**
     * Set from the WeakBinder references when the services connect and cleared in onStop or
     * onDestroy, which is why each use tests for null.
     */
    private AudioService audioService;
    private AudioCacheService audioCacheService;
    private String statusText;
    private TextView trackTitleView;
    private TextView currentTimeView;
    private SeekBar progressBar;
    /**
     * Track to start once both a playlist and the audio service exist, taken from the
     * "AutoPlayTrack" extra; -1 means none and it is reset to -1 after use.
     */
    private int autoPlayTrack = -1;
    /**
     * Display rotation captured in onCreate; -1 until then.
     */
    private int displayRotation = -1;

    public Podcast_1604905449_e3a1aac9ac() {
    }

    // ---------- Methods from base class

    @Override
    protected void applyColors(int trackIndex, int totalTracks) {
        // -1 means no track, so the last real index is kept instead of being overwritten.
        if (trackIndex != -1) {
            lastSetIndex = trackIndex;
        }
    }

    /**
     * Builds the long-press menu for one row. The group id encodes the action and the item id
     * carries the row position, which onContextItemSelected reads back to find the item. Remote
     * items that are not local files and not yet cached get download, cancel and stream entries
     * driven by their cache status; local or cached items get play, pause and stop entries driven
     * by the playlist's own playback state.
     */
    @Override
    public void onCreateItemContextMenu(ContextMenu menu, int position) {
        if (playlist == null) return;
        // An out-of-range position yields no entries at all, not even share.
        if (!playlist.isValidIndex(position)) return;
        AudioItem item = playlist.getItem(position);
        if (item != null) {
            menu.setHeaderTitle(item.title);
        } else {
            menu.setHeaderTitle(R.string.audio_context_menu_title);
        }
        // Without a bound cache service only the share entry can be added.
        if (audioCacheService != null) {
            // Remote items not yet on the device take this branch; local files and cached
            // downloads fall to the play-controls branch below.
            if ((item != null) && item.isRemote() && !item.isLocalFile() && !audioCacheService.isCached(item.uri)) {
                if (cacheActionsEnabled) {
                    boolean canDownload = false;
                    if (audioCacheService != null) {
                        CacheItem.CacheStatus status = audioCacheService.getStatus(item.uri);
                        // Download is offered only when no transfer or playback already owns the
                        // URI: a status of QUEUED or DOWNLOADING hides both download entries,
                        // while NONE or STREAMING keeps them.
                        canDownload = (status != CacheItem.CacheStatus.QUEUED) && (status != CacheItem.CacheStatus.DOWNLOADING) && (status != CacheItem.CacheStatus.DOWNLOADED) && (status != CacheItem.CacheStatus.PLAYING);
                    }
                    if (canDownload) {
                        // While an item is streaming only the plain download entry is offered, not
                        // download-and-play.
                        if (audioCacheService.getStatus(item.uri) != CacheItem.CacheStatus.STREAMING) {
                            menu.add(11, position, 0, R.string.audio_context_menu_download_and_play);
                        }
                        menu.add(12, position, 0, R.string.audio_context_menu_download);
                    }
                }
                boolean isDownloading = false;
                if (audioCacheService != null) {
                    CacheItem.CacheStatus status = audioCacheService.getStatus(item.uri);
                    isDownloading = (status == CacheItem.CacheStatus.DOWNLOADING);
                }
                // Cancel appears only during an active download, not while the item is merely
                // queued.
                if (isDownloading) {
                    menu.add(13, position, 0, R.string.audio_context_menu_cancel_download);
                }
                boolean canStream = false;
                if (audioCacheService != null) {
                    CacheItem.CacheStatus status = audioCacheService.getStatus(item.uri);
                    // Streaming is offered unless the URI is already streaming, downloading,
                    // downloaded or playing.
                    canStream = (status != CacheItem.CacheStatus.STREAMING) && (status != CacheItem.CacheStatus.DOWNLOADING) && (status != CacheItem.CacheStatus.DOWNLOADED) && (status != CacheItem.CacheStatus.PLAYING);
                }
                if (canStream) {
                    menu.add(14, position, 0, R.string.audio_context_menu_stream);
                }
                // A row counts as the current track only when the service holds this same playlist
                // and this position is its current index.
                boolean currentTrack = (audioService != null) && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position);
                if (currentTrack && audioService.isPlaying()) {
                    menu.add(16, position, 0, R.string.audio_context_menu_pause);
                }
                // Stop covers both playing and paused, and rewind additionally needs the service
                // position to be past zero.
                if (currentTrack && (audioService.isPlaying() || audioService.isPaused())) {
                    menu.add(17, position, 0, R.string.audio_context_menu_stop);
                    if ((audioService != null) && (audioService.getPosition() > 0)) {
                        menu.add(18, position, 0, R.string.audio_context_menu_rewind);
                    }
                } else if (audioCacheService.getPosition(item.uri) > 0) {
                    menu.add(18, position, 0, R.string.audio_context_menu_rewind);
                }
            } else {
                boolean currentTrack = (audioService != null) && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position);
                // For local or downloaded rows, the state is read from the playlist's state,
                // not from the service.
                AudioService.PlaybackState playbackState = playlist.state;
                // Play is offered unless this row is the current one and is already playing.
                if (!currentTrack || (playbackState != AudioService.PlaybackState.Playing)) {
                    menu.add(15, position, 0, R.string.audio_context_menu_play);
                }
                if (currentTrack) {
                    // Pause also covers Preparing, so a track that is still loading can be paused.
                    if (playbackState == AudioService.PlaybackState.Playing || playbackState == AudioService.PlaybackState.Preparing) {
                        menu.add(16, position, 0, R.string.audio_context_menu_pause);
                    }
                    if (playbackState != AudioService.PlaybackState.Stopped) {
                        menu.add(17, position, 0, R.string.audio_context_menu_stop);
                    }
                    if ((audioService != null) && (audioService.getPosition() > 0)) {
                        menu.add(18, position, 0, R.string.audio_context_menu_rewind);
                    }
                } else if (audioCacheService.getPosition(item.uri) > 0) {
                    menu.add(18, position, 0, R.string.audio_context_menu_rewind);
                }
                // Delete applies only to items whose file is in the cache.
                if ((item != null) && audioCacheService.isCached(item.uri)) {
                    menu.add(19, position, 0, R.string.audio_context_menu_delete);
                }
            }
        }
        // Share is added for every valid row when enabled, whatever its cache state.
        if (shareEnabled) {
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

    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;

    /**
     * Opens the episode screen for the tapped row. Only the index travels in the intent, so the
     * playlist is handed over through the playlist manager's static setter before the launch, and
     * the launch itself is passed to AdLoader.showInterstitial wrapped in an IntentLauncher.
     */
    @Override
    public void onItemClick(int position) {
        // Negative positions, such as RecyclerView.NO_POSITION (-1), are ignored.
        if (position < 0) {
            return;
        }
        // Launch the item's activity
        Intent intent = new Intent(this, Podcast_1604905449_e3a1aac9ac_Episode.class);
        // CLEAR_TOP brings an episode screen already in the task to the front and closes what is
        // above it, instead of stacking a second copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("TRACK_INDEX", position);
        Podcast_1604905449_e3a1aac9ac_PlaylistManager.setCurrentPlaylist(playlist);
        AdLoader.showInterstitial(this, new IntentLauncher(this, intent));
    }

    @Override
    protected String getActivityTitle() {
        return getString(R.string.Podcast_1604905449_e3a1aac9ac_activity_title);
    }

    @Override
    protected boolean isAdEnabled() {
        // Ads follow the shared helper's answer for the key "none".
        if (adHelper.isEnabled(this, "none")) {
            return true;
        }
        return false;
    }

    @Override
    protected void setContentLayout() {
        setContentView(R.layout.audio_main);
    }

    /**
     * Loads the base class's ads and then the banner into contentAdLayout, the same layout
     * onCreate fills.
     */
    @Override
    public void loadAds() {
        super.loadAds();

        LinearLayout layout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdLoader.loadBanner(this, layout);
    }

    // ---------- Activity lifecycle

    private int pendingPermissionCode = -1;
    /**
     * Together with pendingPermissionCode, remembers which sound type (1 ringtone, 2 notification,
     * 3 alarm) and which row a permission request is for, across the settings screen and the
     * permission dialog; -1 in both means nothing is pending.
     */
    private int pendingPermissionIndex = -1;

    /**
     * Return from the system write-settings screen: if access is now granted, the remembered
     * request moves on to the storage-permission step; if not, it is dropped. Every request code,
     * including this one, is also passed to the base class.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_WRITE_SETTINGS) {
            if (canWriteSettings()) {
                if (pendingPermissionCode != -1 && pendingPermissionIndex != -1) {
                    requestStoragePermission(pendingPermissionCode, pendingPermissionIndex);
                }
            } else {
                pendingPermissionCode = -1;
                pendingPermissionIndex = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Transport buttons. Play, pause and stop send intents to the bound service's class; previous
     * and next go to the service only while it plays this playlist, and otherwise move the local
     * playlist cursor and redraw the list.
     */
    @Override
    public void onClick(View v) {
        if (v == null) return;
        int buttonId = v.getId();
        if (buttonId == R.id.play) {
            if (audioService != null) {
                // The service is given this playlist before the play intent so the track index
                // refers to it; index 0 is sent when there is no playlist.
                audioService.setPlaylist(playlist);
                audioService.playerType = 2;
                // Action string and target class come from the bound instance, so the intent
                // reaches the same service class that is bound.
                Intent i = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                i.putExtra(EXTRA_TRACK_INDEX, (playlist != null) ? playlist.getCurrentIndex() : 0);
                i.putExtra(EXTRA_PLAYER_TYPE, 2);
                startService(i);
                String eventName = getEventName();
                String playListName = getString(R.string.Podcast_1604905449_e3a1aac9ac_activity_title);
            }
        } else if (buttonId == R.id.pause) {
            if (audioService != null) {
                Intent i = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                startService(i);
            }
        } else if (buttonId == R.id.stop) {
            if (audioService != null) {
                Intent i = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                startService(i);
            }
        } else if (buttonId == R.id.prev) {
            // isPlayingThisPlaylist decides whether the service or the local cursor moves.
            if (isPlayingThisPlaylist()) {
                Intent i = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                startService(i);
            } else if (playlist != null) {
                playlist.previous();
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    // The whole list is redrawn because the highlighted current row may move
                    // anywhere.
                    adapter.notifyDataSetChanged();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else if (buttonId == R.id.next) {
            if (isPlayingThisPlaylist()) {
                Intent i = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                startService(i);
            } else if (playlist != null) {
                // A user-driven step is passed to the playlist as MANUAL.
                Playlist.AdvanceReason reason = Playlist.AdvanceReason.MANUAL;
                playlist.next(reason);
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else if (buttonId == R.id.indicator_shuffle) {
            Playlist.ShuffleMode currentMode = getShuffleMode();
            if (currentMode == Playlist.ShuffleMode.SEQUENTIAL) {
                Playlist.ShuffleMode newMode = Playlist.ShuffleMode.SHUFFLE;
                String toastText = getString(R.string.audio_shuffle_is_on);
            } else {
                Playlist.ShuffleMode newMode = Playlist.ShuffleMode.SEQUENTIAL;
                String toastText = getString(R.string.audio_shuffle_is_off);
            }
        } else if (buttonId == R.id.indicator_repeat) {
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

    /**
     * Dispatches the entries built in onCreateItemContextMenu: the group id picks the action and
     * the item id is the row position. Items with id -1 and unknown groups go to the base class,
     * which decides whether they were handled.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        boolean handled = false;
        AudioItem audioItem;

        int audioItemIndex = item.getItemId();
        if (audioItemIndex != -1) {
            handled = true;
            switch (item.getGroupId()) {
                case 1:
                    // Each set-as-sound action needs write-settings access first (checked only on
                    // Android M and later) and then storage permission; requestStoragePermission
                    // does the work once both hold, otherwise the settings screen is shown first.
                    if (canSetRingtone) {
                        if (canWriteSettings()) {
                            requestStoragePermission(1, audioItemIndex);
                        } else {
                            requestWriteSettingsPermission(1, audioItemIndex);
                        }
                    }
                    break;

                case 2:
                    if (canSetNotificationSound) {
                        if (canWriteSettings()) {
                            requestStoragePermission(2, audioItemIndex);
                        } else {
                            requestWriteSettingsPermission(2, audioItemIndex);
                        }
                    }
                    break;

                case 3:
                    if (canSetAlarmSound) {
                        if (canWriteSettings()) {
                            requestStoragePermission(3, audioItemIndex);
                        } else {
                            requestWriteSettingsPermission(3, audioItemIndex);
                        }
                    }
                    break;

                case 4:
                    // Share text comes from the item's title, artist, album, date and URI; the
                    // activity title for queuedIndex is the fallback when that text is empty.
                    if (shareEnabled) {
                        Intent share = null;
                        if (playlist == null) {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        } else {
                            audioItem = playlist.getItem(audioItemIndex);
                            if (audioItem != null) {
                                String nowPlayingText = getNowPlayingText(audioItem);
                                if (nowPlayingText.length() == 0) {
                                    String title = ActivityUtils.getActivityTitle(this, queuedIndex);
                                    nowPlayingText = getString(R.string.listening_to, title);
                                }
                                share = new Intent(android.content.Intent.ACTION_SEND);
                                share.setType("text/plain");
                                share.putExtra(android.content.Intent.EXTRA_TEXT, nowPlayingText);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        }
                        if (share != null) {
                            startActivity(share);
                        }
                    }
                    break;

                // Download then play. Live streams are skipped. A pending play intent is created
                // for this row and given to the cache service together with the download request,
                // directly when bound or as extras of a DOWNLOAD intent otherwise.
                case 11:
                    if (playlist != null) {
                        audioItem = playlist.getItem(audioItemIndex);
                        if (audioItem != null) {
                            if (audioItem.isRemote() && !audioItem.type.isLiveStream()) {
                                // A fresh request code per call keeps each PendingIntent distinct:
                                // with flags 0, an equal intent under a reused code returns the
                                // existing PendingIntent with its old extras.
                                int requestCode = RequestCodes.next();
                                PendingIntent intent = createPlayPendingIntent(this, playlist, audioItemIndex, audioItem.title, requestCode);
                                if (intent != null) {
                                    if (audioCacheService != null) {
                                        audioCacheService.download(audioItem.uri, false, true, intent);
                                    } else {
                                        // When the cache service is not bound, the same request
                                        // goes through startService, with the URI, the autoplay
                                        // flag and the pending play intent as extras.
                                        Intent i = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                        i.putExtra(EXTRA_FROM_URI, audioItem.uri);
                                        i.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", true);
                                        i.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY_INTENT", intent);
                                        startService(i);
                                    }
                                    String eventName = getEventName();
                                    String playListName = getString(R.string.Podcast_1604905449_e3a1aac9ac_activity_title);
                                } else {
                                    Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                    }
                    break;

                // Plain download with no autoplay, using the same bound-or-intent fallback; live
                // streams are again skipped.
                case 12:
                    if (playlist != null) {
                        audioItem = playlist.getItem(audioItemIndex);
                        if (audioItem != null) {
                            if (audioItem.isRemote() && !audioItem.type.isLiveStream()) {
                                if (audioCacheService != null) {
                                    audioCacheService.download(audioItem.uri, false);
                                } else {
                                    Intent i = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                    i.putExtra(EXTRA_FROM_URI, audioItem.uri);
                                    i.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
                                    startService(i);
                                }
                            }
                        }
                    }
                    break;

                // Cancelling needs the bound service; without it the entry does nothing.
                case 13:
                    if ((playlist != null) && (audioCacheService != null)) {
                        audioItem = playlist.getItem(audioItemIndex);
                        if (audioItem != null) {
                            audioCacheService.cancelDownload(audioItem.uri);
                        }
                    }
                    break;

                case 14:
                // Streaming and playing share one path; playTrack adds any saved resume position.
                case 15: {
                    playTrack(audioItemIndex);
                    String eventName = getEventName();
                    String playListName = getString(R.string.Podcast_1604905449_e3a1aac9ac_activity_title);
                    break;
                }

                // Pause and stop act only when this row is the service's current track in the same
                // playlist; otherwise no intent is sent.
                case 16:
                    Intent i = null;
                    if ((audioService != null) && (playlist != null)) {
                        boolean activePlaylist = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(audioItemIndex);
                        if (activePlaylist) {
                            audioService.playerType = 2;
                            audioService.setAutoPlay(true);
                            i = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                        }
                    }
                    if (i != null) {
                        startService(i);
                    }
                    break;

                case 17:
                    i = null;
                    if ((audioService != null) && (playlist != null)) {
                        boolean activePlaylist = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(audioItemIndex);
                        if (activePlaylist) {
                            audioService.playerType = 2;
                            audioService.setAutoPlay(true);
                            i = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                        }
                    }
                    if (i != null) {
                        startService(i);
                    }
                    break;

                // Rewind: for the playing row the service seeks to 0 and the saved resume position
                // is cleared; for any other row only the saved position is reset. The list redraws
                // when either happened, and nothing happens without the audio service.
                case 18:
                    if ((audioService != null) && (playlist != null)) {
                        boolean updated = false;
                        boolean activePlaylist = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(audioItemIndex);
                        if (activePlaylist) {
                            audioService.playerType = 2;
                            audioService.setAutoPlay(true);
                            audioService.seekTo(0);
                            if (audioCacheService != null) {
                                audioCacheService.setPosition(playlist.getUri(audioItemIndex), 0);
                            }
                            updated = true;
                        } else {
                            if (audioCacheService != null) {
                                audioCacheService.setPosition(playlist.getUri(audioItemIndex), 0);
                                updated = true;
                            }
                        }
                        if (updated) {
                            RecyclerView.Adapter adapter = recyclerView.getAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;

                // Delete goes straight to the bound cache service, or as a DELETE intent with the
                // URI when it is not bound.
                case 19:
                    if (playlist != null) {
                        audioItem = playlist.getItem(audioItemIndex);
                        if (audioItem != null) {
                            Intent deleteIntent;
                            if (audioCacheService == null) {
                                deleteIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                                deleteIntent.putExtra(EXTRA_FROM_URI, audioItem.uri);
                                startService(deleteIntent);
                            } else {
                                audioCacheService.delete(audioItem.uri);
                            }
                        }
                    }
                    break;

                // Track info: the item is stored in pendingItem before showDialog, because
                // onPrepareDialog reads it to start the fetch.
                case 6:
                    if (playlist != null) {
                        audioItem = playlist.getItem(audioItemIndex);
                        if (audioItem != null) {
                            pendingItem = audioItem;
                            showDialog(DIALOG_GETTING_TRACK_INFO);
                        }
                    }
                    break;

                default:
                    handled = super.onContextItemSelected(item);
                    break;

            }
        } else {
            handled = super.onContextItemSelected(item);
        }
        return handled;
    }

    /**
     * Wraps a play intent in a service PendingIntent with flags 0, so another component can start
     * playback of this row later.
     */
    static PendingIntent createPlayPendingIntent(Context ctx, Playlist playlist, int trackIndex, String selectionTitle, int pendingRequestCode) {
        Intent playIntent = createPlayIntent(ctx, playlist, trackIndex, selectionTitle);
        PendingIntent intent = PendingIntent.getService(ctx, pendingRequestCode, playIntent, 0);
        return intent;
    }

    /**
     * Builds the play intent: track index, player type 2, the playlist id when known, the
     * manager's action prefix and an optional title, plus a second PendingIntent that asks the
     * playlist manager to load the saved playlist file.
     */
    private static Intent createPlayIntent(Context ctx, Playlist playlist, int trackIndex, String selectionTitle) {
        Intent i = new Intent(ACTION_PLAY, null, ctx, AudioService.class);
        i.putExtra(EXTRA_TRACK_INDEX, trackIndex);
        i.putExtra(EXTRA_PLAYER_TYPE, 2);
        if (playlist != null) {
            i.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_ID", playlist.id);
        }
        i.putExtra(EXTRA_PLAYLIST_MANAGER_PREFIX, Podcast_1604905449_e3a1aac9ac_PlaylistManager.getActionPrefix());
        // A null or empty title is left out rather than sent as an empty extra.
        if (selectionTitle != null && !selectionTitle.isEmpty()) {
            i.putExtra("com.mivorio.dev468896.app500418.extra.TITLE", selectionTitle);
        }
        Intent loadIntent = Podcast_1604905449_e3a1aac9ac_PlaylistManager.createLoadIntent(ctx, PLAYLIST_FILENAME);
        // The nested load PendingIntent takes its own code from RequestCodes, separate from the
        // outer play PendingIntent.
        PendingIntent loadPendingIntent = PendingIntent.getService(ctx, RequestCodes.next(), loadIntent, 0);
        i.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_LOAD_INTENT", loadPendingIntent);
        return i;
    }

    /**
     * Builds "title (artist, album, date) uri" inside the listening_to format; the parenthesis
     * lists only the parts that are present, in that order. For example title "Ep 3", album "S1",
     * no artist and a date give "Ep 3 (S1, <short date>) <uri>". Without a title the URI alone is
     * used, and with neither the format receives an empty string.
     */
    private String getNowPlayingText(AudioItem audioItem) {
        String title = "";
        if (audioItem != null) {
            String itemTitle = audioItem.title;
            if ((itemTitle != null) && (itemTitle.length() > 0)) {
                String artist = audioItem.artist;
                String album = audioItem.album;
                String date = audioItem.date;
                boolean hasArtist = ((artist != null) && (artist.length() > 0));
                boolean hasAlbum = ((album != null) && (album.length() > 0));
                boolean hasDate = ((date != null) && (date.length() > 0));
                if (hasArtist || hasAlbum || hasDate) {
                    String s = itemTitle + " (";
                    if (hasArtist) {
                        s += artist;
                        if (hasAlbum) {
                            s += ", " + album;
                        }
                        if (hasDate) {
                            // The stored date string is parsed and shown as an abbreviated date in
                            // the device's locale.
                            Date d = DateParser.parse(date);
                            s += ", " + DateUtils.formatDateTime(this, d.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                        }
                    } else if (hasAlbum) {
                        s += album;
                        if (hasDate) {
                            Date d = DateParser.parse(date);
                            s += ", " + DateUtils.formatDateTime(this, d.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                        }
                    } else if (hasDate) {
                        Date d = DateParser.parse(date);
                        s += DateUtils.formatDateTime(this, d.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                    }
                    itemTitle = s + ")";
                }
                title = itemTitle;
                // Always true here, since itemTitle was non-empty, so a single space separates the
                // title part from the URI.
                if (title.length() > 0) {
                    title += " ";
                }
                title += audioItem.uri;
            } else {
                String triggerName = audioItem.uri;
                if ((triggerName != null) && (triggerName.length() > 0)) {
                    title = audioItem.uri;
                }
            }
        }
        return getString(R.string.listening_to, title);
    }

    /**
     * Keeps the text for instance-state saving and shows it in the title view, looking the view up
     * again when needed because onStop and playTrack clear the cached reference.
     */
    private void setStatusText(String statusText) {
        this.statusText = statusText;

        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        // Update the now-playing text
        if (trackTitleView != null) {
            trackTitleView.setText(statusText);
        }
    }

    /**
     * Same lazy lookup for the elapsed-time view.
     */
    private void setCurrentTimeText(String text) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(text);
        }
    }

    /**
     * Sets up the list and restores dialog and refresh state after recreation, then picks where
     * the playlist comes from. If the manager is already loading or expanding, this only shows
     * progress and waits for its broadcast. If the track arrays are expandable, the saved file is
     * requested from the manager. Otherwise the playlist is built here from resources and shown at
     * once.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must be set before onStart registers the receivers with it.
        localBroadcastManager = LocalBroadcastManager.getInstance(this);

        setActivityTitle(R.string.Podcast_1604905449_e3a1aac9ac_activity_title);

        recyclerView = ((RecyclerView) findViewById(R.id.recycler));
        // Fixed size tells RecyclerView that adapter changes do not alter its own size, so it can
        // skip re-measuring itself.
        recyclerView.setHasFixedSize(true);

        // use a linear layout manager
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        boolean startPlaylistLoader = false;
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean(STATE_SHOWING_TRACK_INFO);
            lastBadHtml = savedInstanceState.getString(STATE_LAST_BAD7_URL);
            // A saved pendingItem means a track-info fetch was in flight; it makes the playlist
            // load below ignore the one-day age limit.
            pendingItem = (AudioItem) savedInstanceState.getParcelable(STATE_GETTING_TRACK_INFO);
            startPlaylistLoader = (pendingItem != null);
            trackInfoTitle = savedInstanceState.getString(STATE_TRACK_INFO_TITLE);
            trackInfoAlbum = savedInstanceState.getString(STATE_TRACK_INFO_ALBUM);
            trackInfoArtist = savedInstanceState.getString(STATE_TRACK_INFO_ARTIST);
            trackInfoYear = savedInstanceState.getString(STATE_TRACK_INFO_YEAR);
            trackInfoShoutcast = savedInstanceState.getString(STATE_TRACK_INFO_SHOUTCAST);
            trackInfoDescription = savedInstanceState.getString(STATE_TRACK_INFO_DESCRIPTION);
            trackInfoScrollY = savedInstanceState.getInt(STATE_TRACK_INFO_SCROLL_Y, 0);
            statusText = savedInstanceState.getString(STATE_STATUS_TEXT);
            if (statusText != null) {
                setStatusText(statusText);
            }
            refreshInProgress = savedInstanceState.getBoolean(STATE_START_PROGRESS_WHEN_ACTION_READY);
            needRefreshAction = savedInstanceState.getBoolean(STATE_NEED_REFRESH_ACTION);
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        Intent intent = getIntent();
        // The autoplay extra is read only on a fresh launch, so a recreated screen does not start
        // the track a second time.
        if ((intent != null) && (savedInstanceState == null)) {
            autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            boolean notificationSwipe = intent.getBooleanExtra("fromNotification", false);
        }

        needsPlaylistRefresh = false;
        boolean isPlaylistSpecified = Podcast_1604905449_e3a1aac9ac_PlaylistManager.isLoadingOrExpanding(this);
        if (!isPlaylistSpecified) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Podcast_1604905449_e3a1aac9ac_track_types, R.array.Podcast_1604905449_e3a1aac9ac_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // Showing track info or resuming a fetch sends an age limit of 0; otherwise a
                // saved playlist up to one day old is accepted. For example showingTrackInfo true
                // gives 0 ms, both false give 86,400,000 ms.
                boolean forceRefresh = showingTrackInfo || startPlaylistLoader;
                long freshnessLimitMillis = (forceRefresh ? 0L : ONE_DAY_MILLIS);
                loadPlaylistFile(freshnessLimitMillis);
            } else {
                // Non-expandable lists are built synchronously from the four resource arrays; the
                // id string is the same one expandPlaylist uses.
                Playlist.PlaylistExpander builder = new Playlist.PlaylistExpander(this);
                builder.id = "Podcast_1604905449_e3a1aac9ac/podcast_playlist_108";
                Playlist.PlaylistExpander expander = builder.addTracks(this, R.array.Podcast_1604905449_e3a1aac9ac_track_files, R.array.Podcast_1604905449_e3a1aac9ac_track_titles, R.array.Podcast_1604905449_e3a1aac9ac_track_descriptions, R.array.Podcast_1604905449_e3a1aac9ac_track_types);
                expander.source = Playlist.PlaylistSource.MANUAL;
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                expander.shuffleMode = shuffleMode;
                expander.repeatMode = Playlist.RepeatMode.OFF;
                expander.activityClassName = "com.mivorio.dev468896.app500418.Podcast_1604905449_e3a1aac9ac_Episode";
                playlist = expander.build();
                // The adapter exists from here on, even before the services bind; the cache is
                // attached to it when the cache service connects.
                refreshAdapter();
            }
        } else {
            // Another load or expansion is already running. On a first launch the expandable flags
            // are computed so the refresh action appears; a recreated screen keeps the values
            // restored above.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Podcast_1604905449_e3a1aac9ac_track_types, R.array.Podcast_1604905449_e3a1aac9ac_track_files);
                needRefreshAction = playlistExpandable;
            }
            boolean isPlaylistRunning = Podcast_1604905449_e3a1aac9ac_PlaylistManager.isExpanding(this);
            if (isPlaylistRunning) {
                startRefreshIndicator();
            }
        }

        // Hardware volume keys control the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        LinearLayout layout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdLoader.loadBanner(this, layout);

        // Rotation is captured only here, once per creation.
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }
    }

    /**
     * Creates the two managed dialogs. Cancelling the progress dialog aborts the running info task
     * and forgets pendingItem. The info dialog's view is kept in trackInfoView for onPrepareDialog
     * to fill, and both its OK button and cancel clear showingTrackInfo, which is saved in
     * instance state.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dlg;
        switch (id) {
            case DIALOG_GETTING_TRACK_INFO: {
                ProgressDialog pd = new ProgressDialog(this);
                dlg = pd;
                String message = getString(R.string.getting_track_info);
                pd.setMessage(message);
                pd.setIndeterminate(true);
                pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (pendingInfoTask != null) {
                            pendingInfoTask.cancel(true);
                            pendingInfoTask = null;
                            pendingItem = null;
                            // removeDialog rather than dismiss, so the next showDialog builds a
                            // fresh dialog through onCreateDialog.
                            removeDialog(DIALOG_GETTING_TRACK_INFO);
                        }
                    }
                });
            }
            break;

            case DIALOG_TRACK_INFO: {
                LayoutInflater inflater = LayoutInflater.from(this);
                trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
                dlg = new AlertDialog.Builder(this).setCancelable(true).setView(trackInfoView).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showingTrackInfo = false;
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        showingTrackInfo = false;
                    }
                }).create();
            }
            break;

            default: {
                dlg = super.onCreateDialog(id);
            }
            break;
        }
        return dlg;
    }

    /**
     * Share is shown as an icon action when shareAsAction holds and removed otherwise. Refresh is
     * kept only when needRefreshAction holds, and a refresh that began before the menu existed is
     * shown now through refreshInProgress.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.podcast_list_options_menu, menu);
        if (shareAsAction) {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (item != null) {
                    item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

                    item.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            // With the menu item now present, startRefreshIndicator expands it and clears the
            // pending flag.
            if (refreshInProgress) {
                startRefreshIndicator();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        // Finishes through the base class's createOptionsMenu with the same inflater.
        return super.createOptionsMenu(inflater, menu);
    }

    /**
     * Cancels any in-flight metadata task and drops the item and service references before the
     * base class tears down.
     */
    @Override
    public void onDestroy() {
        if (pendingInfoTask != null) {
            pendingInfoTask.cancel(true);
            pendingInfoTask = null;
        }
        pendingItem = null;
        audioService = null;
        super.onDestroy();
    }

    /**
     * Handles the options menu; items not handled here go to the base class.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent i;
        boolean handled = false;
        switch (item.getItemId()) {
            case R.id.preferences:
                i = new Intent(this, PodcastPreferences.class);
                startActivity(i);
                handled = true;
                break;

            case R.id.refresh:
                // The scroll position is saved first, because refreshAdapter restores it when the
                // expanded playlist arrives.
                savePreferencesState();
                expandPlaylist();
                String eventName = getEventName();
                String playListName = getString(R.string.Podcast_1604905449_e3a1aac9ac_activity_title);
                handled = true;
                break;

            case R.id.goto_current_track:
                // The same test as onPrepareOptionsMenu, repeated because the service may have
                // changed since the menu was shown.
                boolean showAsCurrent = (playlist != null) && (audioService != null);
                int currentIndex = -1;
                if (showAsCurrent) {
                    showAsCurrent = playlist.isSamePlaylist(audioService.getPlaylist());
                    currentIndex = playlist.getCurrentIndex();
                }
                if (showAsCurrent && currentIndex != -1) {
                    i = new Intent(this, Podcast_1604905449_e3a1aac9ac_Episode.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    i.putExtra("TRACK_INDEX", currentIndex);
                    Podcast_1604905449_e3a1aac9ac_PlaylistManager.setCurrentPlaylist(playlist);
                    startActivity(i);
                    handled = true;
                } else {
                    Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                    handled = true;
                }
                break;

            // Share text prefers the service's now-playing text plus the current URI when the
            // service is prepared, then the playlist's current item, then the activity title. The
            // no_track placeholder counts as empty, so in that case the message holds just the
            // URI.
            case R.id.share:
                String shareMessage = "";
                if ((audioService != null) && audioService.isPrepared()) {
                    String title = audioService.getNowPlayingText();
                    if ((title != null) && (title.length() > 0) && !title.equals(getString(R.string.no_track))) {
                        shareMessage = getString(R.string.listening_to, title);
                    }
                    AudioItem audioItem = audioService.getCurrentItem();
                    if (audioItem != null) {
                        if (shareMessage.length() > 0) {
                            shareMessage += " ";
                        }
                        shareMessage += audioItem.uri;
                    }
                } else if ((playlist != null) && (playlist.getCurrentIndex() != -1)) {
                    AudioItem audioItem = playlist.getCurrentItem();
                    shareMessage = getNowPlayingText(audioItem);
                }
                if (shareMessage.length() == 0) {
                    String title = ActivityUtils.getActivityTitle(this, queuedIndex);
                    shareMessage = getString(R.string.listening_to, title);
                }
                Intent share = new Intent(android.content.Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(android.content.Intent.EXTRA_TEXT, shareMessage);
                startActivity(share);
                handled = true;
                break;

            // Repeat modes chosen from the menu are applied without a toast (null text), and only
            // when a playlist exists.
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    Playlist.RepeatMode newMode = Playlist.RepeatMode.ALL_TRACKS;
                    setRepeatMode(newMode, null);
                    handled = true;
                }
                break;

            case R.id.repeat_mode_single:
                if (playlist != null) {
                    Playlist.RepeatMode newMode = Playlist.RepeatMode.ONE_TRACK;
                    setRepeatMode(newMode, null);
                    handled = true;
                }
                break;

            case R.id.repeat_mode_off:
                if (playlist != null) {
                    Playlist.RepeatMode newMode = Playlist.RepeatMode.OFF;
                    setRepeatMode(newMode, null);
                    handled = true;
                }
                break;

            case R.id.shuffle_mode_on: {
                Playlist.ShuffleMode newMode = Playlist.ShuffleMode.SHUFFLE;
                break;
            }

            case R.id.shuffle_mode_off: {
                Playlist.ShuffleMode newMode = Playlist.ShuffleMode.SEQUENTIAL;
                break;
            }

            // Stop always reports handled, even with no service bound.
            case R.id.stop:
                if (audioService != null) {
                    Intent stop = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(stop);
                }
                handled = true;
                break;

            default:
                break;
        }
        return handled || super.onOptionsItemSelected(item);
    }

    /**
     * Scroll position and playback state are saved on every pause. retainingInstance is cleared
     * here and set again by onRetainCustomNonConfigurationInstance, which runs later during a
     * configuration change.
     */
    @Override
    public void onPause() {
        super.onPause();
        savePreferencesState();
        retainingInstance = false;
    }

    /**
     * For the info dialog, fills the title and shows each of the five sections only when its text
     * is non-empty. For the progress dialog, starts the fetch for pendingItem: live streams fetch
     * station HTML unless that URL is the remembered bad one, and other items read tags from an
     * asset descriptor or from their URI. With no pendingItem the progress dialog is removed at
     * once.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        switch (id) {
            case DIALOG_TRACK_INFO:
                if (showingTrackInfo && (trackInfoView != null)) {
                    TextView title = (TextView) trackInfoView.findViewById(R.id.title_text);
                    if (title != null) {
                        // A null or empty title shows the track_has_no_title string.
                        String s = ((trackInfoTitle != null) && (trackInfoTitle.length() > 0)) ? trackInfoTitle : getString(R.string.track_has_no_title);
                        title.setText(s);
                    }
                    final ScrollView scrollView;
                    View v;
                    TextView text;

                    // Each section has a heading, a divider line and a text view; all three are
                    // shown or hidden together so no heading is left without text.
                    v = trackInfoView.findViewById(R.id.artist_heading);
                    View line = trackInfoView.findViewById(R.id.artist_line);
                    text = (TextView) trackInfoView.findViewById(R.id.artist_text);
                    if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0)) {
                        if (v != null) {
                            v.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (text != null) {
                            text.setText(trackInfoArtist);
                            text.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (v != null) {
                            v.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (text != null) {
                            text.setVisibility(View.GONE);
                        }
                    }

                    v = trackInfoView.findViewById(R.id.album_heading);
                    line = trackInfoView.findViewById(R.id.album_line);
                    text = (TextView) trackInfoView.findViewById(R.id.album_text);
                    if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0)) {
                        if (v != null) {
                            v.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (text != null) {
                            text.setText(trackInfoAlbum);
                            text.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (v != null) {
                            v.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (text != null) {
                            text.setVisibility(View.GONE);
                        }
                    }

                    v = trackInfoView.findViewById(R.id.year_heading);
                    line = trackInfoView.findViewById(R.id.year_line);
                    text = (TextView) trackInfoView.findViewById(R.id.year_text);
                    if ((trackInfoYear != null) && (trackInfoYear.length() > 0)) {
                        if (v != null) {
                            v.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (text != null) {
                            text.setText(trackInfoYear);
                            text.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (v != null) {
                            v.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (text != null) {
                            text.setVisibility(View.GONE);
                        }
                    }

                    v = trackInfoView.findViewById(R.id.shoutcast_heading);
                    line = trackInfoView.findViewById(R.id.shoutcast_line);
                    text = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                    if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0)) {
                        if (v != null) {
                            v.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (text != null) {
                            text.setText(trackInfoShoutcast);
                            text.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (v != null) {
                            v.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (text != null) {
                            text.setVisibility(View.GONE);
                        }
                    }

                    v = trackInfoView.findViewById(R.id.description_heading);
                    line = trackInfoView.findViewById(R.id.description_line);
                    text = (TextView) trackInfoView.findViewById(R.id.description_text);
                    if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0)) {
                        if (v != null) {
                            v.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (text != null) {
                            text.setText(trackInfoDescription);
                            text.setVisibility(View.VISIBLE);
                            scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                            if (scrollView != null) {
                                // The scroll is posted so it runs after the new text is laid out;
                                // scrolling before that could be limited by the old content
                                // height.
                                scrollView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        scrollView.scrollTo(0, trackInfoScrollY);
                                    }
                                });
                            }
                        }
                    } else {
                        if (v != null) {
                            v.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (text != null) {
                            text.setVisibility(View.GONE);
                        }
                    }
                }
                break;

            case DIALOG_GETTING_TRACK_INFO: {
                final AudioItem item = pendingItem;
                if (item != null) {
                    if (item.type.isLiveStream()) {
                        // hasNewHtml is false when this URL equals lastBadHtml, which skips the
                        // fetch and shows the title with an empty station section instead.
                        if (hasNewHtml(item.uri)) {
                            pendingItem = item;
                            Downloader.DownloadListener2 listener = new Downloader.DownloadListener2() {
                                @Override
                                public void onDownloadComplete(DownloadResult result) {
                                    showTrackInfo(item, result);
                                }
                            };
                            Downloader htmlLoader = new Downloader(listener);
                            pendingInfoTask = htmlLoader;
                            htmlLoader.execute(new String[]{item.uri});
                        } else {
                            // DownloadResult.empty() is the value setTrackInfo compares against by
                            // identity to show only the title.
                            DownloadResult result = DownloadResult.empty();
                            showTrackInfo(item, result);
                        }
                    } else {
                        pendingItem = item;
                        // The listener fills the section fields and clears the pending state, then
                        // posts the dialog swap to mainHandler so it runs on the main thread
                        // whichever thread calls the listener.
                        MetadataListener taskListener = new MetadataListener() {
                            @Override
                            public void onMetadataLoaded(TrackInfo info) {
                                trackInfoTitle = item.title;
                                trackInfoAlbum = info.album;
                                trackInfoArtist = info.artist;
                                trackInfoYear = info.year;
                                // Tag metadata has no station statistics, so that section is
                                // emptied and therefore hidden.
                                trackInfoShoutcast = "";
                                // The tags carry no description: the item's own is shown.
                                trackInfoDescription = item.description;
                                pendingInfoTask = null;
                                pendingItem = null;
                                if (mainHandler != null) {
                                    mainHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            removeDialog(DIALOG_GETTING_TRACK_INFO);
                                            trackInfoScrollY = 0;
                                            showingTrackInfo = true;
                                            showDialog(DIALOG_TRACK_INFO);
                                        }
                                    });
                                }
                            }
                        };
                        // Assets are opened by a path relative to the playlist folder: folder
                        // "audio" and URI "ep1.mp3" give "audio/ep1.mp3"; a null or empty folder
                        // leaves the URI unchanged.
                        if (item.isAsset()) {
                            AssetInfoTask assetTask = new AssetInfoTask(taskListener);
                            pendingInfoTask = assetTask;
                            try {
                                String path = item.uri;
                                String folder = playlist != null ? playlist.folder : null;
                                if (folder != null && !"".equals(folder)) {
                                    path = folder + "/" + path;
                                }
                                // openFd throws for a missing asset or one stored compressed; the
                                // catch then clears the pending state and removes the progress
                                // dialog.
                                AssetFileDescriptor afd = getAssets().openFd(path);
                                assetTask.execute(new AssetFileDescriptor[]{afd});
                            } catch (IOException e) {
                                e.printStackTrace();
                                pendingInfoTask = null;
                                pendingItem = null;
                                if (mainHandler != null) {
                                    mainHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            removeDialog(DIALOG_GETTING_TRACK_INFO);
                                        }
                                    });
                                }
                            }
                        } else {
                            MetadataLoadTask metadataTask = new MetadataLoadTask(taskListener);
                            pendingInfoTask = metadataTask;
                            metadataTask.execute(new String[]{item.uri});
                        }
                    }
                } else {
                    if (mainHandler != null) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                removeDialog(DIALOG_GETTING_TRACK_INFO);
                            }
                        });
                    }
                }
            }
            break;
        }
    }

    /**
     * The go-to-current entry is visible only when the service holds this playlist and that
     * playlist has a current index.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem goToCurrent = menu.findItem(R.id.goto_current_track);
        if (goToCurrent != null) {
            boolean showAsCurrent = (playlist != null) && (audioService != null);
            int currentIndex = -1;
            if (showAsCurrent) {
                showAsCurrent = playlist.isSamePlaylist(audioService.getPlaylist());
                currentIndex = playlist.getCurrentIndex();
            }
            boolean visible = showAsCurrent && (currentIndex != -1);
            goToCurrent.setVisible(visible);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Permission results use the sound type (1 to 3) as request code; on a grant the remembered
     * row is set as that sound. The pending state is cleared afterwards in every case, including
     * denial and codes passed to the base class.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsRingtone(pendingPermissionIndex, RingtoneManager.TYPE_RINGTONE);
                }
                break;

            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsRingtone(pendingPermissionIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;

            case 3:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsRingtone(pendingPermissionIndex, RingtoneManager.TYPE_ALARM);
                }
                break;

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
        pendingPermissionCode = -1;
        pendingPermissionIndex = -1;
    }

    /**
     * On returning to a stopped screen, an expandable playlist is resynced from the manager's
     * stored status: EXPANDED expands again, SAVED reloads the file with the one-day limit, and
     * any other status does nothing. Ad state is reset first.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            AdLoader.reset();
            PlaylistStatus playlistStatus = Podcast_1604905449_e3a1aac9ac_PlaylistManager.readStatus(this);
            if (playlistStatus == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (playlistStatus == PlaylistStatus.SAVED) {
                loadPlaylistFile(ONE_DAY_MILLIS);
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

    /**
     * Marks that the instance is being retained across a configuration change.
     */
    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * pendingItem is written only when a fetch is in flight. The info dialog's scroll offset is
     * read from the live view only while the dialog shows; otherwise the key is absent and
     * onCreate falls back to 0.
     */
    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        if (pendingItem != null) {
            bundle.putParcelable(STATE_GETTING_TRACK_INFO, pendingItem);
        }
        bundle.putString(STATE_LAST_BAD7_URL, lastBadHtml);
        bundle.putBoolean(STATE_SHOWING_TRACK_INFO, showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
            View v = trackInfoView.findViewById(R.id.scrollview);
            if (v != null) {
                trackInfoScrollY = v.getScrollY();
                bundle.putInt(STATE_TRACK_INFO_SCROLL_Y, trackInfoScrollY);
            }
        }
        bundle.putString(STATE_TRACK_INFO_TITLE, trackInfoTitle);
        bundle.putString(STATE_TRACK_INFO_ALBUM, trackInfoAlbum);
        bundle.putString(STATE_TRACK_INFO_ARTIST, trackInfoArtist);
        bundle.putString(STATE_TRACK_INFO_YEAR, trackInfoYear);
        bundle.putString(STATE_TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
        bundle.putString(STATE_TRACK_INFO_DESCRIPTION, trackInfoDescription);

        bundle.putBoolean(STATE_START_PROGRESS_WHEN_ACTION_READY, refreshInProgress);
        bundle.putBoolean(STATE_NEED_REFRESH_ACTION, needRefreshAction);
        bundle.putBoolean("PlaylistIsExpandable", playlistExpandable);
        bundle.putString(STATE_STATUS_TEXT, statusText);
    }

    @Override
    public void onStart() {
        super.onStart();

        playerType = PodcastPreferences.getPlayerType(this);

        // Bind the audio service if not already bound
        if (!audioServiceBound) {
            // Binding uses the START action with player type 2; the result arrives in
            // audioServiceConnection.
            if (!audioServiceBindRequested) {
                audioServiceBindRequested = true;
                Intent i = new Intent("com.mivorio.dev468896.app500418.audio.action.START", null, this, AudioService.class);
                i.putExtra(EXTRA_PLAYER_TYPE, 2);
                boolean bound = bindService(i, audioServiceConnection, Context.BIND_AUTO_CREATE);
            }
        }

        // Bind the cache service if not already bound
        if (!cacheServiceBound) {
            if (!cacheServiceBindRequested) {
                cacheServiceBindRequested = true;
                Intent i = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);
                // Starting the cache service before binding keeps it running after the unbind in
                // onStop, until it is stopped.
                startService(i);
                boolean bound = bindService(i, cacheServiceConnection, Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
            }
        } else if ((cacheServiceBound) && (audioCacheService != null)) {
            audioCacheService.mergeAndDelete(SHARED_CACHE_FILENAME);
            audioCacheService.setCurrentFile(CACHE_FILENAME);
        }

        // Register for broadcasts from the audio cache service
        if (audioCacheServiceReceiver == null) {
            // Cache service broadcasts handled by AudioCacheServiceReceiver.
            String[] audioCacheServiceActions = {
                    "com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED",
                    "com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE",
                    "com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE",
                    "com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED",
                    "com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED",
                    "com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED",
                    "com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR"
            };
            IntentFilter filter = new IntentFilter(audioCacheServiceActions[0]);
            for (int i = 1; i < audioCacheServiceActions.length; i++) {
                filter.addAction(audioCacheServiceActions[i]);
            }
            // Adding CATEGORY_DEFAULT lets broadcasts that carry that category match; broadcasts
            // with no category match either way.
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioCacheServiceReceiver = new AudioCacheServiceReceiver();
            if (audioCacheServiceReceiver != null) {
                localBroadcastManager.registerReceiver(audioCacheServiceReceiver, filter);
            }
        }

        // Register for broadcasts from the audio service
        if (audioServiceReceiver == null) {
            // Audio service broadcasts; AudioServiceReceiver ignores them unless the service holds
            // this playlist.
            String[] audioServiceActions = {
                    "com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED",
                    "com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED",
                    "com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED",
                    "com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED",
                    "com.mivorio.dev468896.app500418.broadcast.ERROR"
            };
            IntentFilter filter = new IntentFilter(audioServiceActions[0]);
            for (int i = 1; i < audioServiceActions.length; i++) {
                filter.addAction(audioServiceActions[i]);
            }
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null) {
                localBroadcastManager.registerReceiver(audioServiceReceiver, filter);
            }
        }

        // Register for broadcasts from the set ringtone service
        if (setRingtoneReceiver == null) {
            // Result broadcasts from the ringtone service started by setAsRingtone.
            String[] setRingtoneActions = {
                    "com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_SET",
                    "com.mivorio.dev468896.app500418.SetRingtoneService.ERROR"
            };
            IntentFilter filter = new IntentFilter(setRingtoneActions[0]);
            for (int i = 1; i < setRingtoneActions.length; i++) {
                filter.addAction(setRingtoneActions[i]);
            }
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new SetRingtoneReceiver();
            if (setRingtoneReceiver != null) {
                localBroadcastManager.registerReceiver(setRingtoneReceiver, filter);
            }
        }

        // Register for broadcasts from the playlist manager
        if (playlistManagerReceiver == null) {
            // Playlist manager results answering loadPlaylistFile, expandPlaylist and
            // savePlaylistFile.
            String[] playlistManagerActions = {
                    "com.mivorio.dev468896.app500418.Podcast_1604905449_e3a1aac9ac.PlaylistManager.broadcast.PLAYLIST_LOADED",
                    "com.mivorio.dev468896.app500418.Podcast_1604905449_e3a1aac9ac.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED",
                    "com.mivorio.dev468896.app500418.Podcast_1604905449_e3a1aac9ac.PlaylistManager.broadcast.PLAYLIST_SAVED",
                    "com.mivorio.dev468896.app500418.Podcast_1604905449_e3a1aac9ac.PlaylistManager.broadcast.PLAYLIST_EXPANDED",
                    "com.mivorio.dev468896.app500418.Podcast_1604905449_e3a1aac9ac.PlaylistManager.broadcast.ERROR"
            };
            IntentFilter filter = new IntentFilter(playlistManagerActions[0]);
            for (int i = 1; i < playlistManagerActions.length; i++) {
                filter.addAction(playlistManagerActions[i]);
            }
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new PlaylistManagerReceiver();
            if (playlistManagerReceiver != null) {
                localBroadcastManager.registerReceiver(playlistManagerReceiver, filter);
            }
        }
    }

    /**
     * Saves the playlist unless the manager is already saving or expanding, cancels the cache
     * refresh pass, unbinds the audio service, detaches the cache from the adapter, releases and
     * unbinds the cache service, unregisters all four receivers and drops cached views. Detaching
     * the adapter's cache comes before the cache reference is cleared.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (playlistExpandable) {
            boolean newExpanderActive = Podcast_1604905449_e3a1aac9ac_PlaylistManager.isSavingOrExpanding(this);
            if (!newExpanderActive) {
                // Skipped while the manager is busy, so this save does not run alongside another
                // save or an expansion.
                savePlaylistFile();
            }
        }

        // Stop the cache task if it's running
        if (cacheRefreshTask != null) {
            // cancel(true) may interrupt the background pass; its loop also checks isCancelled per
            // item.
            boolean cancelResult = cacheRefreshTask.cancel(true);
            cacheRefreshTask = null;
        }

        if (audioServiceBound) {
            unbindService(audioServiceConnection);
            audioServiceBound = false;
            audioServiceBindRequested = false;
        }

        PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
        if (adapter != null) {
            adapter.setCache((CacheSnapshot) null);
        }

        // Called before unbinding, while audioCacheService still holds the bound reference, which
        // may be null.
        AudioCacheService.release(this, audioCacheService);

        if (cacheServiceBound) {
            unbindService(cacheServiceConnection);
            cacheServiceBound = false;
            cacheServiceBindRequested = false;
            audioCacheService = null;
        }

        // Unregister broadcast receivers
        if (audioCacheServiceReceiver != null) {
            localBroadcastManager.unregisterReceiver(audioCacheServiceReceiver);
            audioCacheServiceReceiver = null;
        }
        if (audioServiceReceiver != null) {
            localBroadcastManager.unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if (setRingtoneReceiver != null) {
            localBroadcastManager.unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }
        if (playlistManagerReceiver != null) {
            localBroadcastManager.unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }

        // Cached views are dropped; setStatusText and setCurrentTimeText look them up again when
        // next used.
        trackTitleView = null;
        progressBar = null;

        stopRefreshIndicator();
    }

    @Override
    protected void onUserLeaveHint() {
    }

    /**
     * Texts for the info dialog's sections, filled by setTrackInfo or by the metadata listener and
     * saved across recreation.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;

    /**
     * A non-null pendingItem means a metadata fetch is running; it is saved in instance state so a
     * recreated screen can start it again.
     */
    AudioItem pendingItem;
    /**
     * The running fetch, cancelled when the progress dialog is cancelled and in onDestroy.
     */
    TrackInfoTask pendingInfoTask;

    /**
     * URL of station HTML that hasNewHtml refuses to fetch again; volatile so a write on any
     * thread is seen by the main thread's reads.
     */
    volatile String lastBadHtml;
    private boolean playlistExpandable;
    private boolean needsPlaylistRefresh;

    private boolean retainingInstance;

    // ---------- Private helpers

    private static String getEventName() {
        return "Podcast".toLowerCase() + "_event";
    }

    /**
     * Asks the playlist manager service to rebuild the playlist from the four track resource
     * arrays and save it afterwards. A template playlist carrying the id, modes and episode screen
     * class is first put in the manager's static current-playlist slot; the answer arrives as
     * PLAYLIST_EXPANDED or ERROR, and the refresh indicator starts at once.
     */
    private void expandPlaylist() {
        Intent refresh = new Intent("com.mivorio.dev468896.app500418.Podcast_1604905449_e3a1aac9ac.PlaylistManager.action.EXPAND", null, getApplicationContext(), Podcast_1604905449_e3a1aac9ac_PlaylistManager.class);
        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
        expander.id = "Podcast_1604905449_e3a1aac9ac/podcast_playlist_108";
        expander.source = Playlist.PlaylistSource.MANUAL;
        Playlist.ShuffleMode shuffleMode = getShuffleMode();
        expander.shuffleMode = shuffleMode;
        expander.repeatMode = Playlist.RepeatMode.OFF;
        expander.activityClassName = "com.mivorio.dev468896.app500418.Podcast_1604905449_e3a1aac9ac_Episode";
        Playlist pl = expander.build();
        Podcast_1604905449_e3a1aac9ac_PlaylistManager.setCurrentPlaylist(pl);
        refresh.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILES_RES_ID", R.array.Podcast_1604905449_e3a1aac9ac_track_files);
        refresh.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TITLES_RES_ID", R.array.Podcast_1604905449_e3a1aac9ac_track_titles);
        refresh.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Podcast_1604905449_e3a1aac9ac_track_descriptions);
        refresh.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Podcast_1604905449_e3a1aac9ac_track_types);
        refresh.putExtra(PLAYLIST_MANAGER_EXTRA_FILENAME, PLAYLIST_FILENAME);
        refresh.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(refresh);

        startRefreshIndicator();
    }

    /**
     * Asks the manager to load the saved playlist file no older than maxAgeMillis; the answer
     * arrives as PLAYLIST_LOADED, PLAYLIST_NOT_LOADED (which then falls back to expandPlaylist) or
     * ERROR.
     */
    private void loadPlaylistFile(long maxAgeMillis) {
        Intent loadCommand = new Intent("com.mivorio.dev468896.app500418.Podcast_1604905449_e3a1aac9ac.PlaylistManager.action.LOAD", null, this, Podcast_1604905449_e3a1aac9ac_PlaylistManager.class);
        loadCommand.putExtra(PLAYLIST_MANAGER_EXTRA_FILENAME, PLAYLIST_FILENAME);
        loadCommand.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(loadCommand);
    }

    /**
     * The playlist to save is placed in the manager's static slot before the service is started,
     * the same handoff expandPlaylist uses.
     */
    private void savePlaylistFile() {
        Intent saveIntent = new Intent("com.mivorio.dev468896.app500418.Podcast_1604905449_e3a1aac9ac.PlaylistManager.action.SAVE", null, this, Podcast_1604905449_e3a1aac9ac_PlaylistManager.class);
        saveIntent.putExtra(PLAYLIST_MANAGER_EXTRA_FILENAME, PLAYLIST_FILENAME);
        Podcast_1604905449_e3a1aac9ac_PlaylistManager.setCurrentPlaylist(playlist);
        startService(saveIntent);
    }

    /**
     * For a real download result, the title is the item title, two line separators and the current
     * song title when one exists, and the station section lists online status, listeners, peak,
     * maximum and bitrate on separate lines. For null or the empty result only the title is set
     * and the station section is empty. For example "Radio X" with song "Track A" gives "Radio X",
     * a blank line, "Track A".
     */
    private void setTrackInfo(AudioItem item, DownloadResult result) {
        String s;
        // Identity comparison against the shared empty result; an equal-looking but separate
        // result still takes the first branch.
        if ((result != null) && (result != DownloadResult.empty())) {
            String CRLF = System.getProperty("line.separator");
            trackInfoTitle = (result.getSongTitle().length() > 0) ? item.title + CRLF + CRLF + result.getSongTitle() : item.title;
            s = "";
            // A non-zero online value is reported as online and zero as offline.
            s += getString((result.online != 0) ? R.string.metadata_status_online : R.string.metadata_status_offline);
            s += CRLF;
            s += getString(R.string.metadata_current_listeners, result.currentListeners, result.uniqueListeners);
            s += CRLF;
            s += getString(R.string.metadata_peak_listeners, result.peakListeners);
            s += CRLF;
            s += getString(R.string.metadata_max_listeners, result.maxListeners);
            s += CRLF;
            s += getString(R.string.metadata_bitrate, result.bitrate);
        } else {
            trackInfoTitle = item.title;
            s = "";
        }
        trackInfoShoutcast = s;
        // Artist, album and year are emptied so their sections hide; the description always comes
        // from the item.
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.description;
    }

    /**
     * The pending state is cleared at once, while the dialog swap is posted to the main thread;
     * the info dialog opens scrolled to the top.
     */
    private void showTrackInfo(final AudioItem item, final DownloadResult result) {
        pendingInfoTask = null;
        pendingItem = null;
        if (mainHandler != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    removeDialog(DIALOG_GETTING_TRACK_INFO);
                    setTrackInfo(item, result);
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(DIALOG_TRACK_INFO);
                    hasNewHtml(item.uri);
                }
            });
        }
    }

    /**
     * One listener serves both buttons and tells them apart by the which argument; dismissing with
     * back goes to cancelCallback instead.
     */
    private void showConfirmDialog(String message, final DialogInterface.OnClickListener positiveCallback, DialogInterface.OnCancelListener cancelCallback) {
        new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, positiveCallback).setNegativeButton(android.R.string.cancel, positiveCallback).setOnCancelListener(cancelCallback).create().show();
    }

    /**
     * True only when the cache service, a non-empty file name and the file on disk all exist.
     */
    private boolean hasCachedFile(AudioCacheService cache, String fileName) {
        return (cache != null) && (fileName != null) && (fileName.length() > 0) && (new File(cache.getFilePath(fileName))).exists();
    }

    /**
     * False for a null URL; while lastBadHtml is null every non-null URL counts as new.
     */
    private boolean hasNewHtml(String htmlUrl) {
        return (htmlUrl != null) && (!htmlUrl.equals(lastBadHtml));
    }

    /**
     * Each call replaces the stored task, so onStop cancels only the most recent pass.
     */
    private void startCacheRefresh() {
        cacheRefreshTask = new CacheRefreshTask();
        if (cacheRefreshTask != null) {
            cacheRefreshTask.execute();
        }
    }

    /**
     * Hands a freshly loaded playlist to the service while keeping its current track. If the
     * service holds a different playlist, it returns without touching the service. Otherwise the
     * current position is kept when the item there is the one playing, else searched for by item
     * and then by URI: service at index 4 playing URI U, with U now at index 6, gives index 6. A
     * service with no playlist just receives the new one.
     */
    private void syncWithService(Playlist newPlaylist) {
        if ((audioService != null) && (newPlaylist != null)) {
            Playlist current = audioService.getPlaylist();
            if (current != null) {
                Playlist.prepare();
                if (!current.matches((Object) playlist)) {
                    if (!current.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    int currentPosition = current.getCurrentIndex();
                    // A position of -1, or one whose item differs from the playing item, triggers
                    // the search.
                    if (currentPosition == -1 || !AudioItem.areSame(newPlaylist.getItem(currentPosition), audioService.getCurrentItem())) {
                        AudioItem t = audioService.getCurrentItem();
                        if (t != null) {
                            currentPosition = newPlaylist.indexOf(t);
                            if (currentPosition == -1) {
                                currentPosition = newPlaylist.indexOfUri(t.uri);
                            }
                        } else {
                            currentPosition = -1;
                        }
                    }
                    // A position not found stays -1 and leaves the new playlist's own current
                    // index.
                    if (newPlaylist.isValidIndex(currentPosition)) {
                        newPlaylist.setCurrentIndex(currentPosition);
                    }
                }
                // The service's playback state is copied because onCreateItemContextMenu reads
                // playlist.state for local and cached rows.
                newPlaylist.state = audioService.getState();
            }
            audioService.setPlaylist(newPlaylist);
            audioService.playerType = 2;
        }
    }

    /**
     * Background pass that reconciles cache records with storage and playback. Records claiming a
     * download whose file is gone are reset; a DOWNLOADED status with the file present gets its
     * downloaded flag. Queued remote items are sent to download when streaming is allowed, PLAYING
     * or STREAMING on a non-current item becomes STOPPED, and the current item's status mirrors
     * the service. It returns whether anything changed that needs a redraw.
     */
    final class CacheRefreshTask extends AsyncTask<Void, Void, Boolean> {
        // Taken on the main thread when the task is created, so the pass works on one consistent set.
        private final Playlist playlist = Podcast_1604905449_e3a1aac9ac.this.playlist;
        private final AudioService audioService = Podcast_1604905449_e3a1aac9ac.this.audioService;

        @Override
        protected Boolean doInBackground(Void... params) {
            // The cache is read from the activity's field on the worker thread, and this local
            // shadows the captured service field with the activity's current service.
            final AudioCacheService cache = audioCacheService;
            final AudioService audioService = Podcast_1604905449_e3a1aac9ac.this.audioService;
            boolean changed = false;
            if ((playlist != null) && (cache != null)) {
                boolean hasSD = StorageUtils.isStorageAvailable();
                boolean hasInternet = StorageUtils.isStreamAllowed();
                if (audioService != null) {
                    boolean isCurrent = playlist.isSamePlaylist(audioService.getPlaylist());
                    // When the service plays another playlist, isCurrent is false and the
                    // current-row updates below never run.
                    AudioItem currentItem = isCurrent ? audioService.getCurrentItem() : AudioItem.empty();
                    int count = playlist.size();
                    // isCancelled is checked for every item so the cancel from onStop ends the
                    // loop early.
                    for (int i = 0; (i < count) && !isCancelled(); i++) {
                        AudioItem item = playlist.getItem(i);
                        if (item != null) {
                            String uri = item.uri;
                            boolean current = item.isSameAs(currentItem);
                            if (cache.contains(uri)) {
                                CacheItem ci = cache.getCacheItem(uri);
                                if (ci.downloaded) {
                                    // A file counts as present only when storage is available and
                                    // the file exists.
                                    boolean mounted = hasSD && hasCachedFile(cache, ci.fileName);
                                    if (!mounted) {
                                        cache.setDownloaded(uri, false);
                                        changed = true;
                                    }
                                } else if (ci.status == CacheItem.CacheStatus.DOWNLOADED) {
                                    boolean mounted = hasSD && hasCachedFile(cache, ci.fileName);
                                    if (!mounted) {
                                        cache.setStatus(uri, CacheItem.CacheStatus.NONE);
                                    } else {
                                        cache.setDownloaded(uri, true);
                                    }
                                    changed = true;
                                }
                                CacheItem.CacheStatus status = ci.status;
                                // Queued items resume only when streaming is allowed, and live
                                // streams are never downloaded.
                                if (hasInternet && (status == CacheItem.CacheStatus.QUEUED)) {
                                    boolean load = item.isRemote() && !item.type.isLiveStream();
                                    if (load) {
                                        cache.download(item.uri, false);
                                    }
                                } else {
                                    if ((status == CacheItem.CacheStatus.PLAYING) || (status == CacheItem.CacheStatus.STREAMING)) {
                                        // A PLAYING or STREAMING record is stopped unless this
                                        // item is the service's current one in this playlist, e.g.
                                        // any item while the service plays another list.
                                        boolean stop = !isCurrent || !current;
                                        if (stop) {
                                            cache.setStatus(uri, CacheItem.CacheStatus.STOPPED);
                                            changed = true;
                                        }
                                    }
                                }
                            }
                            // The current row mirrors the service: playing splits into STREAMING
                            // or PLAYING and paused becomes PAUSED, while a stopped service leaves
                            // the status unchanged.
                            if (isCurrent && current) {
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
                    }
                } else {
                    // Without an audio service only the storage check runs; the continue
                    // statements skip the changed flag when a record needed no update.
                    int count = playlist.size();
                    for (int i = 0; (i < count) && !isCancelled(); i++) {
                        AudioItem item = playlist.getItem(i);
                        if (item != null) {
                            String uri = item.uri;
                            if (cache.contains(uri)) {
                                CacheItem ci = cache.getCacheItem(uri);
                                if (ci.downloaded) {
                                    boolean mounted = hasSD && hasCachedFile(cache, ci.fileName);
                                    if (!mounted) {
                                        cache.setDownloaded(uri, false);
                                    } else {
                                        continue;
                                    }
                                } else if (ci.status == CacheItem.CacheStatus.DOWNLOADED) {
                                    boolean mounted = hasSD && hasCachedFile(cache, ci.fileName);
                                    if (!mounted) {
                                        CacheItem.CacheStatus status = CacheItem.CacheStatus.NONE;
                                        cache.setStatus(uri, status);
                                    } else {
                                        cache.setDownloaded(uri, true);
                                    }
                                } else {
                                    continue;
                                }
                                changed = true;
                            }
                        }
                    }
                }
            }
            return changed;
        }

        @Override
        protected void onCancelled() {
        }

        @Override
        protected void onPostExecute(Boolean changed) {
            // Redraws only when something changed and the pass was not cancelled.
            if (!isCancelled() && changed && (recyclerView != null)) {
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Below Android M writing system settings needs no runtime grant, so this returns true there.
     */
    private boolean canWriteSettings() {
        boolean canWriteSettings = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            canWriteSettings = Settings.System.canWrite(this);
        }
        return canWriteSettings;
    }

    /**
     * Records the request, then checks WRITE_EXTERNAL_STORAGE. If granted, the sound is set at
     * once and the pending state cleared. If not, a rationale dialog is shown first when the
     * system asks for one, and the permission is then requested with the sound type as request
     * code; onRequestPermissionsResult finishes the job.
     */
    private void requestStoragePermission(final int ringtoneType, int audioItemIndex) {
        pendingPermissionCode = ringtoneType;
        pendingPermissionIndex = audioItemIndex;
        String permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        int permissionCheck = ContextCompat.checkSelfPermission(this, permission);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            boolean shouldShowRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, permission);
            if (shouldShowRationale) {
                showConfirmDialog(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                // pendingPermissionCode still holds the sound type here, so it
                                // serves as the request code.
                                ActivityCompat.requestPermissions(Podcast_1604905449_e3a1aac9ac.this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE}, pendingPermissionCode);
                                break;

                            case DialogInterface.BUTTON_NEGATIVE:
                            default:
                                pendingPermissionCode = -1;
                                pendingPermissionIndex = -1;
                                break;
                        }
                    }
                }, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        pendingPermissionCode = -1;
                        pendingPermissionIndex = -1;
                    }
                });
            } else {
                ActivityCompat.requestPermissions(Podcast_1604905449_e3a1aac9ac.this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE}, ringtoneType);
            }
        } else {
            switch (ringtoneType) {
                case 1:
                    setAsRingtone(audioItemIndex, RingtoneManager.TYPE_RINGTONE);
                    break;
                case 2:
                    setAsRingtone(audioItemIndex, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                case 3:
                    setAsRingtone(audioItemIndex, RingtoneManager.TYPE_ALARM);
                    break;
                default:
                    break;
            }
            pendingPermissionCode = -1;
            pendingPermissionIndex = -1;
        }
    }

    /**
     * Records the request and explains it; on OK the system write-settings screen opens for this
     * package and onActivityResult continues. Any other button or cancelling clears the pending
     * state.
     */
    private void requestWriteSettingsPermission(final int ringtoneType, int audioItemIndex) {
        pendingPermissionCode = ringtoneType;
        pendingPermissionIndex = audioItemIndex;
        showConfirmDialog(getString(R.string.write_settings_permission_request), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        intent.setData(Uri.parse("package:com.mivorio.dev468896.app500418"));
                        startActivityForResult(intent, REQUEST_WRITE_SETTINGS);
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                    default:
                        pendingPermissionCode = -1;
                        pendingPermissionIndex = -1;
                        break;
                }
            }
        }, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                pendingPermissionCode = -1;
                pendingPermissionIndex = -1;
            }
        });
    }

    /**
     * Checks that external storage is mounted, that there is a playlist and a valid item, that the
     * item is not a live stream, and that a ringtone is not being set on a device without a phone
     * radio; then hands item, folder and type to SetRingtoneService. Each refusal shows a toast
     * naming the reason.
     */
    private void setAsRingtone(int queueIndex, int ringtoneType) {
        boolean mounted = isExternalStorageMounted();
        if (mounted) {
            AudioItem item = null;
            if (playlist != null) {
                if (playlist.isValidIndex(queueIndex)) {
                    item = playlist.getItem(queueIndex);
                }
                if (item != null) {
                    if (item.type.isLiveStream()) {
                        String text = getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType));
                        int duration = Toast.LENGTH_LONG;
                        Toast t = Toast.makeText(this, text, duration);
                        t.show();
                    } else {
                        boolean cellular = isCellularPhone();
                        // Only TYPE_RINGTONE is refused on devices without a phone; notification
                        // and alarm sounds are still allowed.
                        if (!cellular && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                            Toast t = Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG);
                            t.show();
                        } else {
                            Intent i = new Intent(this, SetRingtoneService.class);
                            i.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.AUDIO_ITEM", item);
                            i.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                            i.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                            startService(i);
                        }
                    }
                } else {
                    Toast t = Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG);
                    t.show();
                }
            } else {
                Toast t = Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG);
                t.show();
            }
        } else {
            String text = getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType));
            int duration = Toast.LENGTH_LONG;
            Toast t = Toast.makeText(this, text, duration);
            t.show();
        }
    }

    /**
     * Gives the display name of the three RingtoneManager types; any other value throws
     * IllegalArgumentException.
     */
    private String getRingtoneTypeName(int type) {
        int textId = -1;
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                textId = R.string.ringtone;
                break;

            case RingtoneManager.TYPE_NOTIFICATION:
                textId = R.string.notification_sound;
                break;

            case RingtoneManager.TYPE_ALARM:
                textId = R.string.alarm_sound;
                break;

            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }
        return getString(textId);
    }

    private static boolean isExternalStorageMounted() {
        String storageState = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(storageState);
    }

    private boolean isCellularPhone() {
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // A missing TelephonyManager counts as cellular, so only a device reporting
        // PHONE_TYPE_NONE is treated as non-cellular.
        boolean isCellular = (tm == null) || (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
        return isCellular;
    }

    /**
     * Moves the playlist cursor, takes the item from the adapter, hands the playlist to the
     * service with autoplay on and sends PLAY with the index and the saved resume position. Any
     * position of 0 or more is sent as SEEK_TO. Nothing is sent when there is no adapter, no item
     * at that index or no service.
     */
    private void playTrack(int audioItemIndex) {
        if (playlist != null) {
            playlist.setCurrentIndex(audioItemIndex);
        }
        PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
        AudioItem item = (adapter != null) ? adapter.getItem(audioItemIndex) : null;
        if ((item != null) && (audioService != null)) {
            audioService.setPlaylist(playlist);
            audioService.playerType = 2;
            audioService.setAutoPlay(true);
            Intent i = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            i.putExtra(EXTRA_TRACK_INDEX, audioItemIndex);
            if (audioCacheService != null) {
                int seekPosition = audioCacheService.getPosition(item.uri);
                if (seekPosition >= 0) {
                    i.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", seekPosition);
                }
            }
            startService(i);
            // The title view is dropped so the next setStatusText looks it up again.
            trackTitleView = null;
            if (!audioServiceBound) {
                audioServiceBindRequested = true;
                // Bind the audio service if not already bound
                boolean bound = bindService(i, audioServiceConnection, Context.BIND_AUTO_CREATE);
            }
        }
    }

    /**
     * Applies the mode to the service and the playlist, persists its name under REPEAT_MODE in a
     * shared preferences file, and shows the toast text when non-empty. One Toast is reused, so
     * rapid taps replace its text instead of queuing toasts.
     */
    private void setRepeatMode(Playlist.RepeatMode newMode, String toastText) {
        if (audioService != null) {
            audioService.setRepeatMode(newMode);
        }
        if (playlist != null) {
            playlist.repeatMode = newMode;
        }
        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev468896.app500418.SoundBoardActivity", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", newMode.name());
                editor.commit();
            }
        }
        if (toastText != null && toastText.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(toastText);
                toast.show();
            }
        }
    }

    private Playlist.ShuffleMode getShuffleMode() {
        final Playlist.ShuffleMode defaultMode = Playlist.ShuffleMode.SEQUENTIAL;
        Playlist.ShuffleMode shuffleMode = defaultMode;
        if (shuffleMode == null) {
            if (playlist != null) {
                shuffleMode = playlist.shuffleMode;
            } else if (audioService != null) {
                shuffleMode = audioService.getShuffleMode();
            } else {
                shuffleMode = defaultMode;
            }
        }
        return shuffleMode;
    }

    /**
     * Creates the adapter the first time, possibly without a cache, and afterwards swaps in the
     * current playlist and cache; then restores the scroll position. With a playlist and a bound
     * service, a pending autoPlayTrack is played when the service is stopped or paused on another
     * playlist, and it is consumed either way: autoPlayTrack 2 with the service paused on a
     * different list plays track 2.
     */
    private void refreshAdapter() {
        if (recyclerView == null) return;
        if (recyclerView.getAdapter() == null) {
            PlaylistAdapter2 adapter = new PlaylistAdapter2(this, this, this, playlist, audioCacheService, R.layout.podcast_list_row_podcast_1604905449_e3a1aac9ac);
            recyclerView.setAdapter(adapter);
        } else {
            PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
                if (audioCacheService != null) {
                    adapter.setCache(audioCacheService);
                }
            }
        }
        restoreScrollPosition();

        if ((playlist != null) && (audioService != null)) {
            boolean activePlaylist;
            if (autoPlayTrack >= 0) {
                activePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !activePlaylist)) {
                    playTrack(autoPlayTrack);
                }
                autoPlayTrack = -1;
            } else if (needsPlaylistRefresh) {
                activePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !activePlaylist)) {
                    playTrack(0);
                }
            } else {
                // With neither autoplay nor refresh pending, the method returns here and the flags
                // stay unchanged.
                return;
            }
            needsPlaylistRefresh = false;
        }
    }

    /**
     * Scrolls to the saved list index, or to the top when none was saved.
     */
    private void restoreScrollPosition() {
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            int listIndex = prefs.getInt(PREF_LIST_INDEX, 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(listIndex);
            }
        }
    }

    /**
     * Stores the first fully visible row, with -1 (no row fully visible) stored as 0, plus the
     * playlist's playback state name and current index when a playlist exists. Nothing is saved
     * before the layout manager exists.
     */
    private void savePreferencesState() {
        if (layoutManager != null) {
            int listIndex = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (listIndex == -1) listIndex = 0;
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                if (editor != null) {
                    editor.putInt(PREF_LIST_INDEX, listIndex);
                    if (playlist != null) {
                        editor.putString(PREF_PLAY_STATE, playlist.state.name());
                        editor.putInt(PREF_CURRENT_TRACK, playlist.getCurrentIndex());
                    }
                    editor.commit();
                }
            }
        }
    }

    /**
     * True only when the service is bound, there is a playlist, and the service holds this same
     * playlist.
     */
    private boolean isPlayingThisPlaylist() {
        return (audioService != null) && (playlist != null) && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    private int lastSetIndex;

    /**
     * Expands the refresh item's action view when the menu exists; otherwise it sets
     * refreshInProgress so onCreateOptionsMenu shows it later. The flag therefore means a refresh
     * still waiting to be shown, and it is saved in instance state.
     */
    private void startRefreshIndicator() {
        if (refreshMenuItem != null) {
            MenuItemCompat.expandActionView(refreshMenuItem);
            refreshInProgress = false;
        } else {
            refreshInProgress = true;
        }
    }

    /**
     * Collapses the indicator if shown and clears any pending display.
     */
    private void stopRefreshIndicator() {
        if (refreshMenuItem != null) {
            MenuItemCompat.collapseActionView(refreshMenuItem);
        }
        refreshInProgress = false;
    }

    private MenuItem refreshMenuItem;
    private boolean refreshInProgress;
    private boolean needRefreshAction;

    private View trackInfoView;

    /**
     * Passed to ActivityUtils.getActivityTitle for the fallback share text.
     */
    int queuedIndex = -1;

    int trackInfoScrollY;

    boolean showingTrackInfo;

    /**
     * Single Toast reused by setRepeatMode.
     */
    private Toast toast = null;

    private int lastCacheFlags = -536870913;
    private int lastPlayFlags = -536870913;

    private AudioCacheServiceReceiver audioCacheServiceReceiver;
    private AudioServiceReceiver audioServiceReceiver;

    /**
     * Reacts to cache broadcasts. Status changes redraw the list. A deletion shows a toast only
     * when the URI belongs to this playlist. LOADED for either of this screen's cache files starts
     * a refresh pass and redraws. ERROR shows its message when non-empty.
     */
    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED".equals(action) || "com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
                String uri = intent.getStringExtra(EXTRA_FROM_URI);
                if ((uri != null) && (uri.length() > 0) && (playlist != null)) {
                    playlist.indexOfUri(uri);
                }
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED".equals(action)) {
                String uri = intent.getStringExtra(EXTRA_FROM_URI);
                if ((uri != null) && (uri.length() > 0) && (playlist != null) && (playlist.indexOfUri(uri) != -1)) {
                    Toast.makeText(Podcast_1604905449_e3a1aac9ac.this, R.string.downloaded_file_deleted, Toast.LENGTH_LONG).show();
                }
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED".equals(action)) {
                String filename = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILENAME");
                if ((filename != null) && (filename.equals(SHARED_CACHE_FILENAME) || filename.equals(CACHE_FILENAME))) {
                    startCacheRefresh();
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED".equals(action)) {
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR".equals(action)) {
                String message = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
                if ((message != null) && (message.length() > 0)) {
                    Toast.makeText(Podcast_1604905449_e3a1aac9ac.this, message, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Ignores every broadcast unless the service holds this playlist. State changes redraw the
     * list, position changes move the progress bar and time text, and errors appear in the status
     * text.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            boolean isCurrent = isPlayingThisPlaylist();
            if (!isCurrent) {
                return;
            }
            if ("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED".equals(action)) {
                String state = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATE");
                int index = intent.getIntExtra(EXTRA_PLAYER_TYPE, 0);
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED".equals(action)) {
                if (progressBar != null) {
                    int seekPosition = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.SEEK_POSITION", 0);
                    progressBar.setProgress(seekPosition);
                    setCurrentTimeText(FormatUtils.formatMilliseconds(seekPosition));
                }
            } else if ("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
            } else if ("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED".equals(action)) {
            } else if ("com.mivorio.dev468896.app500418.broadcast.ERROR".equals(action)) {
                String message = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
                if (message != null) {
                    setStatusText(message);
                }
            }
        }
    }

    /**
     * Polls the service position once a second while it plays and stops rescheduling itself once
     * playback is paused or stopped; a position of -1 shows "0:00".
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (audioService != null) {
                if (progressBar != null) {
                    int currentPosition = audioService.getPosition();
                    if (currentPosition != -1) {
                        progressBar.setProgress(currentPosition);
                        setCurrentTimeText(FormatUtils.formatMilliseconds(currentPosition));
                    } else {
                        progressBar.setProgress(currentPosition);
                        setCurrentTimeText("0:00");
                    }
                    if (audioService.isPlaying()) {
                        progressBar.postDelayed(progressUpdater, 1000L);
                    }
                }
            }
        }
    };

    private CacheSnapshot cacheListener;

    /**
     * Each run flips the elapsed-time view between visible and invisible.
     */
    private BlinkTimer blinkRunnable = new BlinkTimer(new Runnable() {
        @Override
        public void run() {
            if (currentTimeView != null) {
                currentTimeView.setVisibility(blinkVisible ? View.VISIBLE : View.INVISIBLE);
                blinkVisible = !blinkVisible;
            }
        }
    });

    private boolean blinkVisible = false;

    /**
     * Created with the activity, so it posts to the main thread's looper.
     */
    private final Handler mainHandler = new Handler();

    /**
     * Unwraps the service from the WeakBinder. A service with no playlist, or an empty one, is
     * given ours; when it already holds the same playlist, its instance is adopted so both share
     * one object. Then a cache pass runs and any pending autoplay or refresh start plays. The
     * options menu is rebuilt so go-to-current reflects the new service.
     */
    private ServiceConnection audioServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder serviceBinder) {
            // The weak reference may already be cleared, which leaves audioService null; the
            // checks below handle that.
            audioService = (AudioService) ((WeakBinder) serviceBinder).reference.get();
            audioServiceBound = true;

            if (playlist != null) {
                if (audioService != null) {
                    Playlist current = audioService.getPlaylist();
                    if ((current == null) || (current.size() == 0)) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 2;
                        audioService.setAutoPlay(true);
                    } else {
                        if (playlist.isSamePlaylist(current)) {
                            playlist = current;
                            audioService.playerType = 2;
                            audioService.setAutoPlay(true);
                            PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
                            if (adapter != null) {
                                adapter.setPlaylist(current);
                            }
                        }
                    }
                    startCacheRefresh();
                    if (autoPlayTrack >= 0) {
                        playTrack(autoPlayTrack);
                        autoPlayTrack = -1;
                        needsPlaylistRefresh = false;
                    } else if (needsPlaylistRefresh) {
                        playTrack(0);
                        needsPlaylistRefresh = false;
                    }
                }
            }
            supportInvalidateOptionsMenu();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            audioServiceBound = false;
        }
    };

    /**
     * Switches the cache index files, attaches the service to the adapter and starts a refresh
     * pass; it runs on every connection, with the same pair of file calls onStart makes when the
     * service is already bound.
     */
    private ServiceConnection cacheServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder serviceBinder) {
            audioCacheService = (AudioCacheService) ((WeakBinder) serviceBinder).reference.get();
            cacheServiceBound = true;

            // The shared cache index is merged in and deleted before this screen's own index is
            // made current.
            audioCacheService.mergeAndDelete(SHARED_CACHE_FILENAME);
            audioCacheService.setCurrentFile(CACHE_FILENAME);

            // When the service already plays this playlist, autoplay is turned on for it.
            if ((audioService != null) && (playlist != null)) {
                if (playlist.isSamePlaylist(audioService.getPlaylist())) {
                    audioService.setAutoPlay(true);
                }
            }

            PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setCache(audioCacheService);
            }

            startCacheRefresh();
        }

        // Detaches the cache from the adapter; the audioCacheService field is cleared only in
        // onStop.
        @Override
        public void onServiceDisconnected(ComponentName name) {
            cacheServiceBound = false;
            cacheListener = null;
            PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setCache((CacheSnapshot) null);
            }
        }
    };

    /**
     * Bound is set by the connection callback, while BindRequested is set when bindService is
     * called; both are reset together in onStop.
     */
    private boolean audioServiceBound;
    private boolean audioServiceBindRequested;
    private boolean cacheServiceBound;
    private boolean cacheServiceBindRequested;
    private CacheRefreshTask cacheRefreshTask;

    private LocalBroadcastManager localBroadcastManager;

    private PlaylistManagerReceiver playlistManagerReceiver;
    private SetRingtoneReceiver setRingtoneReceiver;

    public class SetRingtoneReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_SET".equals(action)) {
            } else if ("com.mivorio.dev468896.app500418.SetRingtoneService.ERROR".equals(action)) {
            }
        }
    }

    // ----- Broadcast receiver for playlist events

    public class PlaylistManagerReceiver extends BroadcastReceiver {
        /**
         * LOADED and EXPANDED both adopt the manager's current playlist with repeat off and the
         * chosen shuffle mode, sync it with the service and refresh the adapter; LOADED also saves
         * the file again, and EXPANDED stops the refresh indicator even when no playlist came
         * back. NOT_LOADED falls back to expansion. ERROR with ERROR_EXPANDING stops the indicator
         * and shows a toast.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev468896.app500418.Podcast_1604905449_e3a1aac9ac.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                boolean isOurs = false;
                if (audioService != null) {
                    Playlist current = audioService.getPlaylist();
                    // Computed before the playlist is replaced, so it compares against the old
                    // list; it is true when the service has no playlist at all.
                    isOurs = (current == null) || audioService.getPlaylist().isSamePlaylist(playlist);
                }
                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                Playlist p = Podcast_1604905449_e3a1aac9ac_PlaylistManager.getCurrentPlaylist();
                if (p != null) {
                    playlist = p;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncWithService(playlist);
                    refreshAdapter();
                    savePlaylistFile();
                    // Only when the service held no playlist or this one does it receive the new
                    // list again here.
                    if (isOurs) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 2;
                    }
                    supportInvalidateOptionsMenu();
                }
            } else if ("com.mivorio.dev468896.app500418.Podcast_1604905449_e3a1aac9ac.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                expandPlaylist();
            } else if ("com.mivorio.dev468896.app500418.Podcast_1604905449_e3a1aac9ac.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                boolean isOurs = false;
                if (audioService != null) {
                    Playlist current = audioService.getPlaylist();
                    isOurs = (current == null) || audioService.getPlaylist().isSamePlaylist(playlist);
                }
                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                Playlist p = Podcast_1604905449_e3a1aac9ac_PlaylistManager.getCurrentPlaylist();
                if (p != null) {
                    playlist = p;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncWithService(playlist);
                    refreshAdapter();
                    if (isOurs) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 2;
                    }
                    supportInvalidateOptionsMenu();
                }
                stopRefreshIndicator();
            } else if ("com.mivorio.dev468896.app500418.Podcast_1604905449_e3a1aac9ac.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            } else if ("com.mivorio.dev468896.app500418.Podcast_1604905449_e3a1aac9ac.PlaylistManager.broadcast.ERROR".equals(action)) {
                String statusText = intent.getStringExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS");
                if (statusText != null) {
                    // valueOf throws IllegalArgumentException for a status name that is not a
                    // PlaylistStatus constant.
                    PlaylistStatus status = PlaylistStatus.valueOf(statusText);
                    switch (status) {
                        case ERROR_EXPANDING:
                            stopRefreshIndicator();
                            // The feed could not be had: say so rather than leave the list empty.
                            Toast.makeText(Podcast_1604905449_e3a1aac9ac.this, R.string.playback_error_no_playlist, Toast.LENGTH_LONG).show();
                            break;

                        default:
                            break;
                    }
                }
            }
        }
    }
}
