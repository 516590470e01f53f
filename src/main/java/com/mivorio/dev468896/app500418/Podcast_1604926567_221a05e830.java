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
 * Serves as its own click listener for the player buttons and as the adapter's item-click and
 * context-menu listener; refreshList passes this activity to PlaylistAdapter2 in those roles, and
 * the track index the adapter reports is the index the per-track actions work with.
 */
public class Podcast_1604926567_221a05e830 extends MivorioActivity
        implements View.OnClickListener,
            PlaylistAdapter2.ContextMenuListener,
            PlaylistAdapter2.ItemClickListener {

    /**
     * Static, so one helper serves every instance of this activity; isAdEnabled is its only use in
     * this class.
     */
    private static MivorioActivity.AdHelper adsHelper = new MivorioActivity.AdHelper();
    /**
     * Menu group ids. onContextItemSelected picks the action by group id, so no two values in this
     * set may be equal; the values 1 to 19 here are all distinct. They are a separate namespace
     * from the dialog ids and permission request codes below, even where the numbers repeat.
     */
    private static final int SET_RINGTONE_GROUP_RINGTONE = 1;
    private static final int SET_RINGTONE_GROUP_NOTIFICATION_SOUND = 2;
    private static final int SET_RINGTONE_GROUP_ALARM_SOUND = 3;
    private static final int CONTEXT_MENU_GROUP_SHARE = 4;
    private static final int CONTEXT_MENU_GROUP_SHOW_TRACK_INFO = 6;
    private static final int CONTEXT_MENU_GROUP_DOWNLOAD_AND_PLAY = 11;
    private static final int CONTEXT_MENU_GROUP_DOWNLOAD = 12;
    private static final int CONTEXT_MENU_GROUP_CANCEL_DOWNLOAD = 13;
    private static final int CONTEXT_MENU_GROUP_STREAM = 14;
    private static final int CONTEXT_MENU_GROUP_PLAY = 15;
    private static final int CONTEXT_MENU_GROUP_PAUSE = 16;
    private static final int CONTEXT_MENU_GROUP_STOP = 17;
    private static final int CONTEXT_MENU_GROUP_REWIND = 18;
    private static final int CONTEXT_MENU_GROUP_DELETE = 19;
    /**
     * Dialog ids for the managed dialog calls showDialog, removeDialog, onCreateDialog and
     * onPrepareDialog; id 2 is the filled-in track info and id 3 the spinner shown while that info
     * is fetched.
     */
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_LOADING_TRACK_INFO = 3;
    /**
     * Permission request codes. Each is stored in pendingPermissionType and passed as the
     * requestCode of requestPermissions, and requestStoragePermission and
     * onRequestPermissionsResult turn them into RingtoneManager types: 1 becomes TYPE_RINGTONE
     * (1), 2 becomes TYPE_NOTIFICATION (2) and 3 becomes TYPE_ALARM (4).
     */
    private static final int PERMISSION_REQUEST_WRITE_RINGTONE = 1;
    private static final int PERMISSION_REQUEST_WRITE_NOTIFICATION_SOUND = 2;
    private static final int PERMISSION_REQUEST_WRITE_ALARM_SOUND = 3;
    /**
     * Request code for the system write-settings screen opened by requestWriteSettingsPermission;
     * onActivityResult matches on it to resume the ringtone flow.
     */
    private static final int ACTION_MANAGE_WRITE_SETTINGS = 50;
    /**
     * Keys in this activity's own preferences file, written together by saveListPosition;
     * restoreScrollPosition reads KEY_LIST_INDEX back to scroll the list.
     */
    private static final String KEY_LIST_INDEX = "listIndex";
    private static final String KEY_CURRENT_TRACK = "currentTrack";
    private static final String KEY_PLAYER_STATE = "playerState";
    /**
     * Bundle key under which statusText is saved in onSaveInstanceState and read back in onCreate.
     */
    private static final String KEY_STATUS_TEXT = "StatusText";

    /**
     * Last text passed to setTrackTitle, such as a playback error message; kept so it survives a
     * configuration change and is shown again in onCreate.
     */
    private String statusText;
    /**
     * Static, so it applies to every instance; when false the context menu leaves out Download and
     * Download and play for remote tracks not yet cached.
     */
    private static boolean showDownloadOptions = true;
    private LocalBroadcastManager localBroadcastManager;
    private AudioServiceReceiver audioServiceReceiver;
    private AudioCacheServiceReceiver audioCacheReceiver;
    private SetRingtoneReceiver setRingtoneReceiver;
    private PlaylistManagerReceiver playlistManagerReceiver;
    private TextView trackTitleView;
    private TextView currentTimeView;
    private SeekBar seekBar;
    private AudioService audioService;
    /**
     * audioServiceStarted is set just before bindService is called, so a second onStart arriving
     * before onServiceConnected does not bind twice; audioServiceBound is set in
     * onServiceConnected. onStop clears both after unbinding, so the next onStart binds afresh.
     */
    private boolean audioServiceBound = false;
    private boolean audioServiceStarted = false;
    private AudioCacheService audioCacheService;
    /**
     * Same pairing as for the audio service: cacheServiceStarted marks a bind in flight and
     * cacheServiceBound a live connection. While bound, onStart only points the cache at this
     * activity's file again instead of binding.
     */
    private boolean cacheServiceBound;
    private boolean cacheServiceStarted;
    private CacheSnapshot cacheProvider;
    /**
     * The most recently started cache reconciliation task; onStop cancels it so its onPostExecute
     * does not redraw a stopped screen.
     */
    private CacheSyncTask cacheSyncTask;
    /**
     * Updated by applyColors, which ignores -1.
     */
    private int currentTrackIndex;
    /**
     * Index passed to ActivityUtils.getActivityTitle to build the fallback share text when a track
     * yields no description; it starts at -1.
     */
    int lastPlayedIndex = -1;
    /**
     * The ringtone request waiting on a permission step: the PERMISSION_REQUEST code and the track
     * index, with -1 in both for none. They are set when the flow starts and reset to -1 once it
     * finishes, is refused or is cancelled, so onActivityResult resumes only while both are set.
     */
    private int pendingPermissionType = -1;
    private int pendingTrackIndex = -1;
    /**
     * Read from PodcastPreferences in each onStart.
     */
    private PlayerType playbackMode = PlayerType.STREAM;
    /**
     * A single Toast reused by setRepeatMode, so quick repeated changes update the text of one
     * toast instead of queueing several.
     */
    private Toast toast = null;
    private int primaryColor = -536870913;
    private int secondaryColor = -536870913;
    /**
     * Gates for the three ringtone menu groups; onContextItemSelected reports the item as handled
     * without doing anything while the matching gate is false.
     */
    private boolean ringtoneAllowed = false;
    private boolean notificationAllowed = false;
    private boolean alarmAllowed = false;
    /**
     * shareEnabled gates the Share entry in the item context menu and its handler; showShareInMenu
     * decides whether onCreateOptionsMenu keeps the toolbar share action or removes it.
     */
    private boolean shareEnabled = true;
    private boolean showShareInMenu = true;
    /**
     * Visibility to apply on the next titleBlinker tick; each tick applies it and then flips it.
     */
    private boolean titleBlinkVisible = false;
    /**
     * Rotation of the default display captured at the end of onCreate, -1 until then.
     */
    private int displayRotation = -1;
    /**
     * needRefreshAction decides whether onCreateOptionsMenu keeps the refresh item, and it is set
     * for feed playlists. refreshInProgress records that a spinner was asked for before the
     * refresh item existed, so onCreateOptionsMenu can start it then. Both are saved in the
     * instance bundle.
     */
    private boolean needRefreshAction;
    private boolean refreshInProgress;
    /**
     * Inflated each time the track info dialog is created and filled in by onPrepareDialog;
     * onSaveInstanceState reads its scroll position.
     */
    private View trackInfoView;
    /**
     * Content of the track info dialog. showTrackInfo fills these on the main thread,
     * onPrepareDialog copies them into the views, and onSaveInstanceState and onCreate carry them
     * across a configuration change, so a recreated dialog shows the same text and scroll offset.
     */
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Track whose info is being fetched. It is set before the loading dialog is shown because
     * onPrepareDialog reads it to start the fetch, cleared when the info arrives or the fetch is
     * cancelled, and saved as a Parcelable so a recreated activity knows a fetch was under way.
     */
    AudioItem pendingAudioItem;
    /**
     * The running info fetch, one of three task kinds; kept so cancelling the loading dialog, or
     * onDestroy, can cancel it.
     */
    TrackInfoTask trackInfoTask;
    /**
     * URI of the last live stream whose info download came back empty; isNewBadHtml compares
     * against it so the same stream is not fetched again on the next request. It is saved in the
     * instance bundle, and volatile so a write from another thread is seen by the main thread.
     */
    volatile String lastBadHtml;
    /**
     * The list shown and acted on. It is replaced by the service's own instance when the service
     * already holds the same playlist, and by the manager's playlist on load or expand broadcasts,
     * so code should read the field each time rather than keep an older reference.
     */
    private Playlist playlist;

    /**
     * Applies a repeat mode in three places: the bound service if any, the local playlist if any,
     * and the REPEAT_MODE entry of the named shared preferences file, stored as the enum name. A
     * null or empty message suppresses the toast; the options menu passes null, so changes made
     * there are silent.
     */
    private void setRepeatMode(Playlist.RepeatMode mode, String message) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.repeatMode = mode;
        }
        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev468896.app500418.SoundBoardActivity", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                // commit writes to storage before returning, on the calling thread.
                editor.commit();
            }
        }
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

    /**
     * Collapsing the refresh item's action view ends the spinner, and clearing refreshInProgress
     * keeps onCreateOptionsMenu from starting it again. It runs when expansion finishes or fails,
     * and from onStop.
     */
    private void stopRefreshIndicator() {
        if (refreshMenuItem != null) {
            MenuItemCompat.collapseActionView(refreshMenuItem);
        }
        refreshInProgress = false;
    }

    /**
     * Asks the playlist manager service to write the playlist to its JSON file. The intent carries
     * only the file name; the playlist object itself goes through setCurrentPlaylist, which is
     * called before startService.
     */
    private void savePlaylist() {
        Intent intent = new Intent("com.mivorio.dev468896.app500418.Podcast_1604926567_221a05e830.PlaylistManager.action.SAVE", null, this, Podcast_1604926567_221a05e830_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", "Podcast_1604926567_221a05e830_playlist.json");
        Podcast_1604926567_221a05e830_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * Wraps the play intent for later use. A PendingIntent is identified by its request code and
     * by the intent without its extras, so callers pass a fresh code from RequestCodes.next();
     * reusing a code for the same action and class would return the earlier PendingIntent carrying
     * its old track index.
     */
    static PendingIntent createPlayPendingIntent(Context context, Playlist playlist, int trackIndex, String title, int requestId) {
        Intent intent = createPlayIntent(context, playlist, trackIndex, title);

        return PendingIntent.getService(context, requestId, intent, 0);
    }

    /**
     * Builds a PLAY intent for AudioService: track index and player type 2 in every case, the
     * playlist id when there is a playlist, the manager's action prefix, the title only when
     * non-empty, and a PendingIntent for the manager's load intent on this activity's playlist
     * file, with its own fresh request code.
     */
    private static Intent createPlayIntent(Context context, Playlist playlist, int trackIndex, String title) {
        Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, context, AudioService.class);
        intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
        intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);

        if (playlist != null) {
            intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_ID", playlist.id);
        }

        intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_MANAGER_PREFIX", Podcast_1604926567_221a05e830_PlaylistManager.getActionPrefix());

        if (title != null && !title.isEmpty()) {
            intent.putExtra("com.mivorio.dev468896.app500418.extra.TITLE", title);
        }

        Intent onLoadIntent = Podcast_1604926567_221a05e830_PlaylistManager.createLoadIntent(context, "Podcast_1604926567_221a05e830_playlist.json");
        intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(context, RequestCodes.next(), onLoadIntent, 0));

        return intent;
    }

    @Override
    protected final void applyColors(int newIndex, int oldIndex) {
        if (newIndex != -1) {
            currentTrackIndex = newIndex;
        }
    }

    @Override
    protected final boolean isHomeActivity() {
        return false;
    }

    @Override
    public final String[] getActivityClasses() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected final String getActivityType() {
        return "Podcast";
    }

    /**
     * Opens the episode screen for a tapped row. A negative position, such as RecyclerView's -1
     * for no position, is ignored. The playlist is published through setCurrentPlaylist because
     * the intent carries only the index, and the launch goes through AdLoader.showInterstitial
     * with an IntentLauncher rather than startActivity.
     */
    @Override
    public final void onItemClick(int positionInList) {
        if (positionInList < 0) {
            return;
        }
        Intent intent = new Intent(this, Podcast_1604926567_221a05e830_Episode.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("TRACK_INDEX", positionInList);
        Podcast_1604926567_221a05e830_PlaylistManager.setCurrentPlaylist(playlist);
        AdLoader.showInterstitial(this, new IntentLauncher(this, intent));
    }

    @Override
    protected final String getActivityTitle() {
        return getString(R.string.Podcast_1604926567_221a05e830_activity_title);
    }

    @Override
    protected final boolean isAdEnabled() {
        return adsHelper.isEnabled(this, "none");
    }

    @Override
    protected final void setContentLayout() {
        setContentView(R.layout.audio_main);
    }

    /**
     * The banner is loaded into contentAdLayout after the base class's own ad work; onCreate loads
     * the same banner directly as well.
     */
    @Override
    public final void loadAds() {
        super.loadAds();
        AdLoader.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    /**
     * True when both the service and the playlist exist and the service holds a playlist that
     * isSamePlaylist reports as this one. Playback state is not checked, so a stopped service
     * holding this playlist still counts.
     */
    private boolean isCurrentPlaylistPlaying() {
        return audioService != null &&
                playlist != null &&
                playlist.isSamePlaylist(audioService.getPlaylist());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == ACTION_MANAGE_WRITE_SETTINGS) {
            if (canWriteSettings()) {
                if (pendingPermissionType != -1 && pendingTrackIndex != -1) {
                    requestStoragePermission(pendingPermissionType, pendingTrackIndex);
                }
            } else {
                pendingPermissionType = -1;
                pendingTrackIndex = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Handles the player buttons by view id; a null view is ignored. Play, pause and stop need a
     * bound service and do nothing without one.
     */
    @Override
    public void onClick(View view) {
        if (view == null) {
            return;
        }

        int itemId = view.getId();
        // The service gets this playlist first so PLAY acts on it, then PLAY starts at the
        // playlist's current index, or 0 without a playlist.
        if (itemId == R.id.play) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.playerType = 2;
                Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
                startService(intent);
                getEventName();
                getString(R.string.Podcast_1604926567_221a05e830_activity_title);
            }
        } else if (itemId == R.id.pause) {
            if (audioService != null) {
                Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                startService(intent);
            }
        } else if (itemId == R.id.stop) {
            if (audioService != null) {
                Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                startService(intent);
            }
        } else if (itemId == R.id.prev) {
            if (isCurrentPlaylistPlaying()) {
                Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                startService(intent);
            } else {
                if (playlist != null) {
                    playlist.previous();
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
        } else if (itemId == R.id.next) {
            // Same split as for previous: the service advances when it holds this playlist,
            // otherwise the local cursor advances with reason MANUAL and the list is redrawn.
            if (isCurrentPlaylistPlaying()) {
                Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                startService(intent);
            } else {
                if (playlist != null) {
                    playlist.next(Playlist.AdvanceReason.MANUAL);
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
        } else if (itemId == R.id.indicator_shuffle) {
            Playlist.ShuffleMode currentMode = currentPlayMode();
            currentMode = currentMode == Playlist.ShuffleMode.SEQUENTIAL ? Playlist.ShuffleMode.SHUFFLE : Playlist.ShuffleMode.SEQUENTIAL;
            int messageResource = currentMode == Playlist.ShuffleMode.SEQUENTIAL ? R.string.audio_shuffle_is_off : R.string.audio_shuffle_is_on;
            String message = getString(messageResource);
        } else if (itemId == R.id.indicator_repeat) {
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
     * Builds the long-press menu for one row. Each entry's item id is trackIndex and its group id
     * names the action, which is how onContextItemSelected recovers both. An invalid index or
     * missing playlist gives an empty menu, and without a bound cache service only the header and
     * Share are added.
     */
    @Override
    public void onCreateItemContextMenu(ContextMenu menu, int trackIndex) {
        if (playlist != null && playlist.isValidIndex(trackIndex)) {
            AudioItem item = playlist.getItem(trackIndex);
            if (item != null) {
                menu.setHeaderTitle(item.title);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            if (audioCacheService != null) {
                // Remote tracks not yet in the cache get download and stream actions; local or
                // cached tracks take the else branch with play, pause, stop, rewind and delete.
                if (item != null && item.isRemote() && !item.isLocalFile() && !audioCacheService.isCached(item.uri)) {
                    if (showDownloadOptions) {
                        CacheItem.CacheStatus downloadStatus;
                        // A download may start unless the cache has the track QUEUED, DOWNLOADING,
                        // DOWNLOADED or PLAYING. Download and play is also left out while
                        // STREAMING, so a streaming track offers Download only and one with status
                        // NONE offers both.
                        boolean canDownload =
                                audioCacheService != null &&
                                        (downloadStatus = audioCacheService.getStatus(item.uri)) != CacheItem.CacheStatus.QUEUED &&
                                        downloadStatus != CacheItem.CacheStatus.DOWNLOADING &&
                                        downloadStatus != CacheItem.CacheStatus.DOWNLOADED &&
                                        downloadStatus != CacheItem.CacheStatus.PLAYING;
                        if (canDownload) {
                            if (audioCacheService.getStatus(item.uri) != CacheItem.CacheStatus.STREAMING) {
                                menu.add(CONTEXT_MENU_GROUP_DOWNLOAD_AND_PLAY, trackIndex, Menu.NONE, R.string.audio_context_menu_download_and_play);
                            }
                            menu.add(CONTEXT_MENU_GROUP_DOWNLOAD, trackIndex, Menu.NONE, R.string.audio_context_menu_download);
                        }
                    }
                    // Cancel appears only while the cache reports DOWNLOADING, and it does not
                    // depend on showDownloadOptions.
                    boolean canCancelDownload =
                            audioCacheService != null &&
                                    audioCacheService.getStatus(item.uri) == CacheItem.CacheStatus.DOWNLOADING;
                    if (canCancelDownload) {
                        menu.add(CONTEXT_MENU_GROUP_CANCEL_DOWNLOAD, trackIndex, Menu.NONE, R.string.audio_context_menu_cancel_download);
                    }
                    CacheItem.CacheStatus streamStatus;
                    // Streaming is offered unless the status is STREAMING, DOWNLOADING, DOWNLOADED
                    // or PLAYING; a QUEUED track can still be streamed while it waits.
                    boolean canStream =
                            audioCacheService != null &&
                                    (streamStatus = audioCacheService.getStatus(item.uri)) != CacheItem.CacheStatus.STREAMING &&
                                    streamStatus != CacheItem.CacheStatus.DOWNLOADING &&
                                    streamStatus != CacheItem.CacheStatus.DOWNLOADED &&
                                    streamStatus != CacheItem.CacheStatus.PLAYING;
                    if (canStream) {
                        menu.add(CONTEXT_MENU_GROUP_STREAM, trackIndex, Menu.NONE, R.string.audio_context_menu_stream);
                    }
                    // True when the service holds this playlist and this row is its current index;
                    // whether sound is actually playing is checked separately below.
                    boolean currentTrackPlaying =
                            audioService != null &&
                                    playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(trackIndex);
                    if (currentTrackPlaying && audioService.isPlaying()) {
                        menu.add(CONTEXT_MENU_GROUP_PAUSE, trackIndex, Menu.NONE, R.string.audio_context_menu_pause);
                    }
                    // Stop appears for the current track while playing or paused, with Rewind if
                    // the service position is past 0. For other tracks Rewind depends on the
                    // position the cache saved for that URI, so a partly heard episode can be
                    // reset without playing it.
                    if (currentTrackPlaying && (audioService.isPlaying() || audioService.isPaused())) {
                        menu.add(CONTEXT_MENU_GROUP_STOP, trackIndex, Menu.NONE, R.string.audio_context_menu_stop);
                        boolean rewindTarget =
                                audioService != null &&
                                        audioService.getPosition() > 0;
                        if (rewindTarget) {
                            menu.add(CONTEXT_MENU_GROUP_REWIND, trackIndex, Menu.NONE, R.string.audio_context_menu_rewind);
                        }
                    } else {
                        boolean rewindMenuItem = audioCacheService.getPosition(item.uri) > 0;
                        if (rewindMenuItem) {
                            menu.add(CONTEXT_MENU_GROUP_REWIND, trackIndex, Menu.NONE, R.string.audio_context_menu_rewind);
                        }
                    }
                } else {
                    // Same current-track test as in the remote branch.
                    boolean currentTrackPlaying =
                            audioService != null &&
                                    playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(trackIndex);
                    // In this branch the state comes from playlist.state, which
                    // syncWithAudioService copies from the service, rather than from the service
                    // directly.
                    AudioService.PlaybackState currentState = playlist.state;
                    // Play is offered unless this is the current track and the state is Playing.
                    // While Preparing, Play and Pause both appear; while Paused, Play and Stop do.
                    if (!currentTrackPlaying || currentState != AudioService.PlaybackState.Playing) {
                        menu.add(CONTEXT_MENU_GROUP_PLAY, trackIndex, Menu.NONE, R.string.audio_context_menu_play);
                    }
                    if (currentTrackPlaying) {
                        if (currentState == AudioService.PlaybackState.Playing || currentState == AudioService.PlaybackState.Preparing) {
                            menu.add(CONTEXT_MENU_GROUP_PAUSE, trackIndex, Menu.NONE, R.string.audio_context_menu_pause);
                        }
                        // Stop appears for any state except Stopped, so Paused and Preparing both
                        // offer it.
                        if (currentState != AudioService.PlaybackState.Stopped) {
                            menu.add(CONTEXT_MENU_GROUP_STOP, trackIndex, Menu.NONE, R.string.audio_context_menu_stop);
                        }
                        boolean rewindTarget =
                                audioService != null &&
                                        audioService.getPosition() > 0;
                        if (rewindTarget) {
                            menu.add(CONTEXT_MENU_GROUP_REWIND, trackIndex, Menu.NONE, R.string.audio_context_menu_rewind);
                        }
                    } else {
                        boolean rewindMenuItem = audioCacheService.getPosition(item.uri) > 0;
                        if (rewindMenuItem) {
                            menu.add(CONTEXT_MENU_GROUP_REWIND, trackIndex, Menu.NONE, R.string.audio_context_menu_rewind);
                        }
                    }

                    // Delete appears only when the cache reports the URI as cached.
                    boolean canDelete = item != null && audioCacheService.isCached(item.uri);
                    if (canDelete) {
                        menu.add(CONTEXT_MENU_GROUP_DELETE, trackIndex, Menu.NONE, R.string.audio_context_menu_delete);
                    }
                }
            }

            // Share is added for any valid index, with or without a cache service.
            if (shareEnabled) {
                menu.add(CONTEXT_MENU_GROUP_SHARE, trackIndex, Menu.NONE, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Sets up the list, restores saved state, reads autoplay from the launch intent, and then gets
     * a playlist in one of three ways: ask the manager to load a feed playlist, build a static one
     * from resource arrays, or, while the manager is already busy, wait for its broadcast.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        setActivityTitle(R.string.Podcast_1604926567_221a05e830_activity_title);

        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        // Tells RecyclerView that adapter changes do not change its own size, which lets it skip a
        // full relayout when items change.
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        boolean gettingTrackInfo;
        // Restores dialog and refresh state after recreation; a null bundle means a fresh launch.
        if (savedInstanceState != null) {
            gettingTrackInfo = savedInstanceState.getBoolean(KEY_SHOWING_TRACK_INFO);
            showingTrackInfo = gettingTrackInfo;
            lastBadHtml = savedInstanceState.getString(KEY_LAST_BAD_HTML);
            pendingAudioItem = (AudioItem) savedInstanceState.getParcelable(KEY_LOADING_TRACK_INFO);
            // A saved pendingAudioItem means an info fetch was under way, which counts as getting
            // track info even if the dialog flag was false.
            if (pendingAudioItem != null) {
                gettingTrackInfo = true;
            }
            trackInfoTitle = savedInstanceState.getString(KEY_TRACK_INFO_TITLE);
            trackInfoAlbum = savedInstanceState.getString(KEY_TRACK_INFO_ALBUM);
            trackInfoArtist = savedInstanceState.getString(KEY_TRACK_INFO_ARTIST);
            trackInfoYear = savedInstanceState.getString(KEY_TRACK_INFO_YEAR);
            trackInfoShoutcast = savedInstanceState.getString(KEY_TRACK_INFO_SHOUTCAST);
            trackInfoDescription = savedInstanceState.getString(KEY_TRACK_INFO_DESCRIPTION);
            trackInfoScrollY = savedInstanceState.getInt(KEY_TRACK_INFO_SCROLLY, 0);
            statusText = savedInstanceState.getString(KEY_STATUS_TEXT);
            // A saved status, such as an error message, is shown again at once.
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            refreshInProgress = savedInstanceState.getBoolean(KEY_START_PROGRESS_WHEN_ACTION_READY);
            needRefreshAction = savedInstanceState.getBoolean(KEY_NEED_REFRESH_ACTION);
            playlistExpandable = savedInstanceState.getBoolean(KEY_PLAYLIST_IS_EXPANDABLE);
        } else {
            gettingTrackInfo = false;
        }

        Intent intent = getIntent();
        // Autoplay requests are read only on a fresh launch; after recreation the bundle is
        // non-null, so a rotation does not replay the track.
        if (intent != null && savedInstanceState == null) {
            autoPlayTrackIndex = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }
        // autoPlayPending starts false here; onServiceConnected and refreshList are the places
        // that consume autoPlayTrackIndex.
        autoPlayPending = false;

        // If the manager is neither loading nor expanding, this activity decides the playlist
        // source itself; otherwise it waits for the manager's broadcast to deliver the playlist.
        if (!Podcast_1604926567_221a05e830_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable =
                Playlist.isExpandable(
                        this,
                        R.array.Podcast_1604926567_221a05e830_track_types,
                        R.array.Podcast_1604926567_221a05e830_track_files);
            // Feed playlist: keep the refresh action and ask the manager to load the saved file.
            if (playlistExpandable) {
                needRefreshAction = true;
                // 86400000 ms is 24 hours. While the track info dialog is showing or its info is
                // being fetched, 0 is passed as the maximum age instead.
                long refreshInterval = !showingTrackInfo && !gettingTrackInfo ? 86400000L : 0L;
                requestPlaylistLoad(refreshInterval);
            } else {
                // Static playlist: built at once from the four resource arrays with repeat off, so
                // the list appears without waiting for any service.
                Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
                expander.id = "Podcast_1604926567_221a05e830/podcast_playlist_202";
                expander = expander.addTracks(this, R.array.Podcast_1604926567_221a05e830_track_files, R.array.Podcast_1604926567_221a05e830_track_titles, R.array.Podcast_1604926567_221a05e830_track_descriptions, R.array.Podcast_1604926567_221a05e830_track_types);
                expander.source = Playlist.PlaylistSource.MANUAL;
                expander.shuffleMode = currentPlayMode();
                expander.repeatMode = Playlist.RepeatMode.OFF;
                expander.activityClassName = "com.mivorio.dev468896.app500418.Podcast_1604926567_221a05e830_Episode";
                playlist = expander.build();
                refreshList();
            }
        } else {
            // With the manager busy, expandability is worked out again only on a fresh launch;
            // after recreation the restored flags stand.
            if (savedInstanceState == null) {
                needRefreshAction = playlistExpandable =
                    Playlist.isExpandable(
                            this,
                            R.array.Podcast_1604926567_221a05e830_track_types,
                            R.array.Podcast_1604926567_221a05e830_track_files);
            }
            // The spinner is shown for an expansion in progress, not for a plain load.
            boolean actionInProgress = Podcast_1604926567_221a05e830_PlaylistManager.isExpanding(this);
            if (actionInProgress) {
                showRefreshSpinner();
            }
        }

        // Volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        AdLoader.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));

        // Records the display rotation at creation.
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }
    }

    /**
     * Starts the refresh spinner by expanding the refresh item's action view. If the menu has not
     * been built yet, refreshInProgress is set instead and onCreateOptionsMenu calls this again
     * once the item exists; the flag is cleared first so it stays true only while the spinner is
     * still owed.
     */
    private void showRefreshSpinner() {
        refreshInProgress = false;
        if (refreshMenuItem != null) {
            MenuItemCompat.expandActionView(refreshMenuItem);
        } else {
            refreshInProgress = true;
        }
    }

    /**
     * Builds the share line for a track: the title, then album, artist and date in parentheses
     * where present, then the URI, all inside the listening_to string. With title "Ep 1", artist
     * "Host", no album and no date, the text before formatting is "Ep 1 (Host) " followed by the
     * URI; with no title it is the URI alone, and with neither it is empty.
     */
    private String describeTrack(AudioItem audioItem) {
        String trackDescription = "";
        if (audioItem != null) {
            String title = audioItem.title;
            if (title != null && title.length() > 0) {
                String album = audioItem.album;
                String artist = audioItem.artist;
                String date = audioItem.date;

                boolean haveAlbum = album != null && album.length() > 0;
                boolean haveArtist = artist != null && artist.length() > 0;
                boolean haveDate = date != null && date.length() > 0;

                if (haveAlbum || haveArtist || haveDate) {
                    title += " (";
                    if (haveAlbum) {
                        title += album;
                        if (haveArtist) {
                            title += ", " + artist;
                        }
                        if (haveDate) {
                            // The date string is parsed by DateParser and rendered by DateUtils as
                            // an abbreviated date following the device's settings.
                            Date d = DateParser.parse(date);
                            title += ", " + DateUtils.formatDateTime(this, d.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                        }
                    } else if (haveArtist) {
                        title += artist;
                        if (haveDate) {
                            Date d = DateParser.parse(date);
                            title += ", " + DateUtils.formatDateTime(this, d.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                        }
                    } else if (haveDate) {
                        Date d = DateParser.parse(date);
                        title += DateUtils.formatDateTime(this, d.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                    }
                    title += ")";
                }

                // A space separates the title part from the URI that follows.
                if (title.length() > 0) {
                    title += " ";
                }

                title += audioItem.uri;
                trackDescription = title;
            } else {
                String filename = audioItem.uri;
                if (filename != null && filename.length() > 0) {
                    trackDescription = audioItem.uri;
                }
            }
        }

        return getString(R.string.listening_to, trackDescription);
    }

    /**
     * Final step of an info fetch, called from the download and metadata listeners. It clears
     * trackInfoTask and pendingAudioItem at once so the fetch counts as finished, then posts the
     * dialog work to the main-thread handler. The posted step closes the loading dialog, fills the
     * trackInfo fields and opens the info dialog, which onPrepareDialog fills from those fields.
     */
    private void showTrackInfo(final AudioItem item, final DownloadResult result) {
        trackInfoTask = null;
        pendingAudioItem = null;
        // Do this on the main thread
        if (uiHandler != null) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    removeDialog(DIALOG_LOADING_TRACK_INFO);

                    String shoutcast = "";
                    // A result is used only if non-null and not the DownloadResult.empty()
                    // instance, compared by reference. The song title, when present, follows the
                    // track title after a blank line.
                    if (result != null && result != DownloadResult.empty()) {
                        String nl = System.getProperty("line.separator");
                        String txt = result.getSongTitle();
                        if (txt.length() > 0) {
                            txt = item.title + nl + nl + txt;
                        } else {
                            txt = item.title;
                        }
                        trackInfoTitle = txt;

                        // Five lines of stream statistics: online or offline, current and unique
                        // listeners, peak listeners, maximum listeners and bitrate, each from a
                        // format string.
                        shoutcast = getString(result.online != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline) + nl
                                + getString(R.string.metadata_current_listeners, result.currentListeners, result.uniqueListeners) + nl
                                + getString(R.string.metadata_peak_listeners, result.peakListeners) + nl
                                + getString(R.string.metadata_max_listeners, result.maxListeners) + nl
                                + getString(R.string.metadata_bitrate, result.bitrate);
                    } else {
                        trackInfoTitle = item.title;
                    }
                    trackInfoShoutcast = shoutcast;
                    // Artist, album and year are cleared so nothing from an earlier track remains;
                    // onPrepareDialog hides those sections when empty.
                    trackInfoArtist = "";
                    trackInfoAlbum = "";
                    trackInfoYear = "";
                    trackInfoDescription = item.description;
                    // A new dialog starts at the top, and showingTrackInfo lets
                    // onSaveInstanceState capture the scroll offset from here on.
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(DIALOG_TRACK_INFO);
                    isNewBadHtml(item.uri);
                }
            });
        }
    }

    /**
     * Shows a message with OK and Cancel. One listener receives both buttons and tells them apart
     * by which, and dismissing with back or an outside tap goes to cancelHandler.
     */
    private void showConfirmDialog(String message,
                                   DialogInterface.OnClickListener buttonListener,
                                   DialogInterface.OnCancelListener cancelHandler) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message)
                .setPositiveButton(android.R.string.ok, buttonListener)
                .setNegativeButton(android.R.string.cancel, buttonListener)
                .setOnCancelListener(cancelHandler);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * False for a null cache or a null or empty file name; otherwise checks that a file exists at
     * the cache's path for that name.
     */
    private boolean cachedFileExists(AudioCacheService cache, String fileName) {
        return cache != null && fileName != null && fileName.length() > 0
                && new File(cache.getFilePath(fileName)).exists();
    }

    /**
     * True when the URI is non-null and differs from lastBadHtml, the last stream whose info came
     * back empty.
     */
    private boolean isNewBadHtml(String currentUri) {
        return currentUri != null && !currentUri.equals(lastBadHtml);
    }

    /**
     * Step two of the ringtone flow, needing WRITE_EXTERNAL_STORAGE. The request is stored as
     * pending first so the asynchronous answers can find it. If the permission is missing, the
     * system prompt is requested with ringtoneType as request code, after a rationale dialog when
     * the system asks for one, and onRequestPermissionsResult continues from there. If it is
     * already granted, the ringtone is set now and the pending request cleared.
     */
    private void requestStoragePermission(final int ringtoneType, final int trackIndex) {
        pendingPermissionType = ringtoneType;
        pendingTrackIndex = trackIndex;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // Show an explanation to the user *asynchronously* -- don't block
                // this thread waiting for the user's response! After the user
                // sees the explanation, try again to request the permission.
                showConfirmDialog(getString(R.string.file_save_permission_request),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE: {
                                        // The stored pending type is used as the request code, so
                                        // the answer is matched in onRequestPermissionsResult.
                                        ActivityCompat.requestPermissions(Podcast_1604926567_221a05e830.this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        pendingPermissionType);
                                    }
                                    break;

                                    case DialogInterface.BUTTON_NEGATIVE: {
                                        pendingPermissionType = -1;
                                        pendingTrackIndex = -1;
                                    }
                                    break;

                                    default: {
                                        pendingPermissionType = -1;
                                        pendingTrackIndex = -1;
                                    }
                                    break;
                                }
                            }
                        },
                        new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                pendingPermissionType = -1;
                                pendingTrackIndex = -1;
                            }
                        });
            } else {
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        ringtoneType);
            }
        } else {
            // Maps request code to RingtoneManager type: 1 to 1, 2 to 2, 3 to 4. An unknown code
            // sets nothing, but the pending request is still cleared below.
            switch (ringtoneType) {
                case PERMISSION_REQUEST_WRITE_RINGTONE:
                    setRingtone(trackIndex, 1);
                    break;

                case PERMISSION_REQUEST_WRITE_NOTIFICATION_SOUND:
                    setRingtone(trackIndex, 2);
                    break;

                case PERMISSION_REQUEST_WRITE_ALARM_SOUND:
                    setRingtone(trackIndex, 4);
                    break;

                // We don't know what was wanted. Do nothing.
                default:
                    break;
            }
            pendingPermissionType = -1;
            pendingTrackIndex = -1;
        }
    }

    /**
     * Before Android 6.0 (API 23) writing system settings needs no runtime grant, so the answer
     * there is true; from 6.0 on, Settings.System.canWrite decides.
     */
    private boolean canWriteSettings() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.System.canWrite(this);
    }

    /**
     * Step one of the ringtone flow on Android 6.0 and later when the app may not write system
     * settings. OK opens the system screen for this package with request code 50, and
     * onActivityResult then continues with requestStoragePermission if access was given; Cancel,
     * any other button or dismissal clears the pending request.
     */
    private void requestWriteSettingsPermission(final int ringtoneType, final int trackIndex) {
        pendingPermissionType = ringtoneType;
        pendingTrackIndex = trackIndex;
        showConfirmDialog(getString(R.string.write_settings_permission_request),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE: {
                                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                intent.setData(Uri.parse("package:com.mivorio.dev468896.app500418"));
                                startActivityForResult(intent, ACTION_MANAGE_WRITE_SETTINGS);
                            }
                            break;

                            case DialogInterface.BUTTON_NEGATIVE: {
                                pendingPermissionType = -1;
                                pendingTrackIndex = -1;
                            }
                            break;

                            default: {
                                pendingPermissionType = -1;
                                pendingTrackIndex = -1;
                            }
                            break;
                        }
                    }
                },
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        pendingPermissionType = -1;
                        pendingTrackIndex = -1;
                    }
                });
    }

    /**
     * Last step of the ringtone flow. Checks run in order, each ending in a toast on failure:
     * external storage mounted, a playlist, a valid index with an item, not a live stream, and for
     * TYPE_RINGTONE a cellular radio. The item, the playlist's folder and the type then go to
     * SetRingtoneService, and its RINGTONE_SET or ERROR broadcast reaches SetRingtoneReceiver.
     */
    private void setRingtone(int trackIndex, int ringtoneType) {
        if (isExternalStorageMounted()) {
            if (playlist != null) {
                AudioItem item = playlist.isValidIndex(trackIndex) ? playlist.getItem(trackIndex) : null;
                if (item != null) {
                    if (item.type.isLiveStream()) {
                        String message = getString(R.string.unable_to_set_live_stream, ringtoneTypeName(ringtoneType));
                        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                        return;
                    }

                    // Only the phone ringtone needs a radio; notification and alarm sounds pass on
                    // a device without one.
                    if (!hasCellularRadio() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        return;
                    }

                    Intent intent = new Intent(this, SetRingtoneService.class);
                    intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.AUDIO_ITEM", item);
                    intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                    intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_TYPE", ringtoneType);

                    startService(intent);
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            String message = getString(R.string.unable_to_set_no_external_storage, ringtoneTypeName(ringtoneType));
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * A missing TelephonyManager counts as having a radio, so the ringtone is not refused on that
     * ground; otherwise any phone type other than PHONE_TYPE_NONE counts.
     */
    private boolean hasCellularRadio() {
        TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        return tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * True only in the MEDIA_MOUNTED state; read-only or removed storage gives false.
     */
    private static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    private static String getEventName() {
        return "Podcast".toLowerCase() + "_event";
    }

    private Playlist.ShuffleMode currentPlayMode() {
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

    // Hands the playlist to the audio service, keeping the service's current track where it matches.
    private void syncWithAudioService(Playlist newPlaylist) {
        // Nothing happens without both a service and a new playlist. If the service has no
        // playlist yet, the index matching is skipped and the new playlist is simply handed over.
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.prepare();
                // When the service's playlist matches the playlist field, the service's position
                // is taken as already right. Otherwise the service must hold the same playlist as
                // newPlaylist by isSamePlaylist, or the method returns without handing anything
                // over, leaving the service on its other list.
                if (!servicePlaylist.matches(playlist)) {
                    if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    // Keeps the service's track across a reload whose order changed. Example: the
                    // service is at index 3 playing episode X and the new feed has one episode
                    // added at the top, so index 3 now holds another item; indexOf then finds X at
                    // 4, or indexOfUri finds it by URI if the objects differ, and index 4 becomes
                    // current.
                    int index = servicePlaylist.getCurrentIndex();
                    if (index == -1 || !AudioItem.areSame(newPlaylist.getItem(index), audioService.getCurrentItem())) {
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null) {
                            index = newPlaylist.indexOf(currentItem);
                            if (index == -1) {
                                index = newPlaylist.indexOfUri(currentItem.uri);
                            }
                        } else {
                            index = -1;
                        }
                    }
                    // An index of -1, or one out of range, leaves the new playlist's cursor where
                    // it was.
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // The playback state is copied so the context menu, which reads playlist.state,
                // agrees with the service.
                newPlaylist.state = audioService.getState();
            }
            // The service gets newPlaylist on every path that reaches here, including when no
            // matching index was found.
            audioService.setPlaylist(newPlaylist);
            audioService.playerType = 2;
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The menu item id carries the track index given in onCreateItemContextMenu, and the
        // group id selects the action. An id of -1 goes to super.
        int position = item.getItemId();
        if (position != -1) {
            switch (item.getGroupId()) {
                // Ringtone groups do nothing unless allowed. On Android 6.0 and later without
                // write-settings access the flow starts at the system settings screen; otherwise
                // it goes straight to the storage permission step.
                case SET_RINGTONE_GROUP_RINGTONE: {
                    if (!ringtoneAllowed) { return true; }

                    if (canWriteSettings()) {
                        requestStoragePermission(PERMISSION_REQUEST_WRITE_RINGTONE, position);
                    } else {
                        requestWriteSettingsPermission(PERMISSION_REQUEST_WRITE_RINGTONE, position);
                    }
                }
                break;

                case SET_RINGTONE_GROUP_NOTIFICATION_SOUND: {
                    if (!notificationAllowed) { return true; }

                    if (canWriteSettings()) {
                        requestStoragePermission(PERMISSION_REQUEST_WRITE_NOTIFICATION_SOUND, position);
                    } else {
                        requestWriteSettingsPermission(PERMISSION_REQUEST_WRITE_NOTIFICATION_SOUND, position);
                    }
                }
                break;

                case SET_RINGTONE_GROUP_ALARM_SOUND: {
                    if (!alarmAllowed) { return true; }

                    if (canWriteSettings()) {
                        requestStoragePermission(PERMISSION_REQUEST_WRITE_ALARM_SOUND, position);
                    } else {
                        requestWriteSettingsPermission(PERMISSION_REQUEST_WRITE_ALARM_SOUND, position);
                    }
                }
                break;

                // Remote, non-live tracks only. With the cache service bound the download starts
                // by a direct call; otherwise a DOWNLOAD intent starts the cache service with
                // AUTOPLAY false, so the download does not wait for a binding.
                case CONTEXT_MENU_GROUP_DOWNLOAD: {
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null && audioItem.isRemote() && !audioItem.type.isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.download(audioItem.uri, false);
                            } else {
                                Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", audioItem.uri);
                                intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
                                startService(intent);
                            }
                        }
                    }
                }
                break;

                // The pending PLAY intent is built first, with a fresh request code so it does not
                // collide with any other pending play, and is handed to the cache service with
                // autoplay true: by a direct call when bound, or in the DOWNLOAD intent's
                // AUTOPLAY_INTENT extra when not.
                case CONTEXT_MENU_GROUP_DOWNLOAD_AND_PLAY: {
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null && audioItem.isRemote() && !audioItem.type.isLiveStream()) {
                            int requestId = RequestCodes.next();
                            PendingIntent pendingIntent = createPlayPendingIntent(this, playlist, position, audioItem.title, requestId);
                            if (pendingIntent != null) {
                                if (audioCacheService != null) {
                                    audioCacheService.download(audioItem.uri, false, true, pendingIntent);
                                } else {
                                    Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                    intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", audioItem.uri);
                                    intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", true);
                                    intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY_INTENT", pendingIntent);
                                    startService(intent);
                                }
                                getEventName();
                                getString(R.string.Podcast_1604926567_221a05e830_activity_title);
                            } else {
                                Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                }
                break;

                // Cancelling needs the bound cache service; there is no intent route here.
                case CONTEXT_MENU_GROUP_CANCEL_DOWNLOAD: {
                    if (playlist != null && audioCacheService != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            audioCacheService.cancelDownload(audioItem.uri);
                        }
                    }
                }
                break;

                case CONTEXT_MENU_GROUP_STREAM:
                // Stream and Play share playTrackAt, which hands this playlist to the service and
                // starts at this track.
                case CONTEXT_MENU_GROUP_PLAY: {
                    playTrackAt(position);
                    getEventName();
                    getString(R.string.Podcast_1604926567_221a05e830_activity_title);
                }
                break;

                // Pause acts only when this row is the current track of the playlist the service
                // holds, so a menu opened earlier cannot pause a different track.
                case CONTEXT_MENU_GROUP_PAUSE: {
                    if (audioService != null && playlist != null &&
                            playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                        audioService.playerType = 2;
                        audioService.setAutoPlay(true);
                        startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                    }
                }
                break;

                case CONTEXT_MENU_GROUP_STOP: {
                    if (audioService != null && playlist != null &&
                            playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                        audioService.playerType = 2;
                        audioService.setAutoPlay(true);
                        startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                    }
                }
                break;

                // For the current track the service seeks to 0 and the cache's saved position is
                // reset too; for any other track only the cache position is reset, so the next
                // playTrackAt sends SEEK_TO 0 instead of the old offset. The list is redrawn when
                // either happened.
                case CONTEXT_MENU_GROUP_REWIND: {
                    if (audioService != null && playlist != null) {
                        boolean doUpdate = false;
                        if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                            audioService.playerType = 2;
                            audioService.setAutoPlay(true);
                            audioService.seekTo(0);
                            if (audioCacheService != null) {
                                // If the current item is playing, we also tell the cache service
                                // to start from the beginning.
                                audioCacheService.setPosition(playlist.getUri(position), 0);
                            }
                            doUpdate = true;
                        } else if (audioCacheService != null) {
                            audioCacheService.setPosition(playlist.getUri(position), 0);
                            doUpdate = true;
                        }
                        if (doUpdate) {
                            RecyclerView.Adapter adapter = recyclerView.getAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                }
                break;

                // Deletes the cached copy, through the bound service or through a DELETE intent
                // that starts the cache service; the DELETED broadcast then shows a toast if the
                // URI is in this playlist.
                case CONTEXT_MENU_GROUP_DELETE: {
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            if (audioCacheService != null) {
                                audioCacheService.delete(audioItem.uri);
                            } else {
                                Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", audioItem.uri);
                                startService(intent);
                            }
                        }
                    }
                }
                break;

                // Shares the described track as plain text through ACTION_SEND; a missing item or
                // playlist gives an error toast instead.
                case CONTEXT_MENU_GROUP_SHARE: {
                    if (!shareEnabled) { return true; }

                    Intent intent = null;
                    String updateMessage;
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            String trackName = describeTrack(audioItem);

                            if (trackName.length() == 0) {
                                trackName = getString(R.string.listening_to, ActivityUtils.getActivityTitle(this, lastPlayedIndex));
                            }

                            intent = new Intent(android.content.Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_TEXT, trackName);
                        } else {
                            updateMessage = getString(R.string.error_could_not_get_selected_item);
                            Toast.makeText(this, updateMessage, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        updateMessage = getString(R.string.error_no_playlist);
                        Toast.makeText(this, updateMessage, Toast.LENGTH_LONG).show();
                    }
                    if (intent != null) {
                        startActivity(intent);
                    }
                }
                break;

                // pendingAudioItem must be set before showDialog, because onPrepareDialog for the
                // loading dialog reads it to start the fetch.
                case CONTEXT_MENU_GROUP_SHOW_TRACK_INFO: {
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            pendingAudioItem = audioItem;
                            showDialog(DIALOG_LOADING_TRACK_INFO);
                        }
                    }
                }
                break;

                // Any other group goes to super.
                default:
                    return super.onContextItemSelected(item);
            }
        } else {
            return super.onContextItemSelected(item);
        }

        return true;
    }

    /**
     * Maps a RingtoneManager type to its display name; any other value throws
     * IllegalArgumentException, so 3 gives "Invalid type: 3". The calls in this class pass 1, 2 or
     * 4.
     */
    private String ringtoneTypeName(int ringtoneType) {
        int resourceId;
        switch (ringtoneType) {
            case RingtoneManager.TYPE_RINGTONE:
                resourceId = R.string.ringtone;
                break;

            case RingtoneManager.TYPE_NOTIFICATION:
                resourceId = R.string.notification_sound;
                break;

            case RingtoneManager.TYPE_ALARM:
                resourceId = R.string.alarm_sound;
                break;

            default:
                throw new IllegalArgumentException("Invalid type: ".concat(String.valueOf(ringtoneType)));
        }
        return getString(resourceId);
    }

    /**
     * Managed dialogs are created once per id and reused until removeDialog; onPrepareDialog runs
     * before each showing and fills them. The loading dialog is removed when a fetch ends, so the
     * next request creates it again and onPrepareDialog starts a new fetch.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;

        switch (id) {
            case DIALOG_TRACK_INFO: {
                // Inflated without a parent because the AlertDialog takes it as its content view.
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                // OK and cancel both clear showingTrackInfo, so the dialog is not brought back
                // after the next configuration change.
                dialog = builder.setCancelable(true)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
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
            }
            break;

            case DIALOG_LOADING_TRACK_INFO: {
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                // Cancelling stops and forgets the running fetch and removes the dialog so the
                // next request builds a new one; with no task running, cancel only closes it.
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (trackInfoTask != null) {
                            trackInfoTask.cancel(true);
                            trackInfoTask = null;
                            pendingAudioItem = null;
                            removeDialog(DIALOG_LOADING_TRACK_INFO);
                        }
                    }
                });
            }
            break;

            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    /**
     * Refresh action item, kept so the spinner can be started and stopped outside
     * onCreateOptionsMenu; null before the menu exists or when the refresh item was removed.
     */
    private MenuItem refreshMenuItem;
    /**
     * True when the playlist comes from a feed through the playlist manager rather than straight
     * from resource arrays; it drives the refresh action, saving in onStop and reloading in
     * onRestart, and is saved in the instance bundle.
     */
    private boolean playlistExpandable;

    /**
     * Shows Share as a toolbar icon or removes it, and keeps Refresh only when needRefreshAction
     * is set. A spinner requested before the menu existed is started now that the refresh item is
     * known. The result comes from the base class's createOptionsMenu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.podcast_list_options_menu, menu);

        if (showShareInMenu) {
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
            if (refreshInProgress) {
                showRefreshSpinner();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.createOptionsMenu(inflater, menu);
    }

    /**
     * Cancels a running info fetch and drops references; unbinding and receiver removal already
     * happen in onStop.
     */
    @Override
    public void onDestroy() {
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        pendingAudioItem = null;
        audioService = null;
        super.onDestroy();
    }

    /**
     * An item either yields an intent, which is started and reported as handled, or sets handled
     * directly; anything else goes to super. Repeat items act only with a playlist, so without one
     * they fall through to super.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent = null;
        boolean handled = false;

        int itemId = item.getItemId();
        if (itemId == R.id.preferences) {
            intent = new Intent(this, PodcastPreferences.class);
        } else if (itemId == R.id.repeat_mode_single) {
            if (playlist != null) {
                setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                handled = true;
            }
        } else if (itemId == R.id.repeat_mode_all) {
            if (playlist != null) {
                setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                handled = true;
            }
        } else if (itemId == R.id.repeat_mode_off) {
            if (playlist != null) {
                setRepeatMode(Playlist.RepeatMode.OFF, null);
                handled = true;
            }
        } else if (itemId == R.id.shuffle_mode_off) {
            Playlist.ShuffleMode currentShuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
        } else if (itemId == R.id.shuffle_mode_on) {
            Playlist.ShuffleMode currentShuffleMode = Playlist.ShuffleMode.SHUFFLE;
        } else if (itemId == R.id.stop) {
            if (audioService != null) {
                startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
            }
            handled = true;
        } else if (itemId == R.id.share) {
            String emailBody = "";
            String emailSubject;

            if (audioService != null && audioService.isPrepared()) {
                emailSubject = audioService.getNowPlayingText();
                if (emailSubject != null && emailSubject.length() > 0 && !emailSubject.equals(getString(R.string.no_track))) {
                    emailBody = getString(R.string.listening_to, emailSubject);
                }
                // Append the current item's URI
                AudioItem audioItem = audioService.getCurrentItem();
                if (audioItem != null) {
                    if (emailBody.length() > 0) {
                        emailBody += " ";
                    }
                    emailBody += audioItem.uri;
                }
            } else if (playlist != null && playlist.getCurrentIndex() != -1) {
                emailBody = describeTrack(playlist.getCurrentItem());
            }

            if (emailBody.length() == 0) {
                emailBody = getString(R.string.listening_to, ActivityUtils.getActivityTitle(this, lastPlayedIndex));
            }

            intent = new Intent(android.content.Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, emailBody);
        } else if (itemId == R.id.refresh) {
            saveListPosition();
            expandPlaylist();
            getEventName();
            getString(R.string.Podcast_1604926567_221a05e830_activity_title);
            handled = true;
        } else if (itemId == R.id.goto_current_track) {
            if (playlist != null && audioService != null) {
                boolean playlistPlaying = playlist.isSamePlaylist(audioService.getPlaylist());
                int currentTrack = playlist.getCurrentIndex();
                if (playlistPlaying && currentTrack != -1) {
                    intent = new Intent(this, Podcast_1604926567_221a05e830_Episode.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("TRACK_INDEX", currentTrack);
                    Podcast_1604926567_221a05e830_PlaylistManager.setCurrentPlaylist(playlist);
                }
            }
            if (intent == null) {
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
            }
        }

        if (intent != null) {
            startActivity(intent);
            return true;
        }

        if (handled) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * On connect the service object is taken from the WeakBinder's reference. If the service
     * already holds a non-empty playlist that is this one, the activity adopts the service's
     * instance so both share one cursor and state; if it holds a different non-empty one, neither
     * changes; if it holds none or an empty one, it receives this playlist. A cache sync and any
     * waiting autoplay follow, and the menu is rebuilt so Go to current track reflects the
     * service.
     */
    private ServiceConnection audioServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // We've bound to AudioService, cast the IBinder and get the AudioService instance
            WeakBinder binder = (WeakBinder) iBinder;
            audioService = (AudioService) binder.reference.get();
            audioServiceBound = true;

            if (playlist != null && audioService != null) {
                Playlist playlistService = audioService.getPlaylist();
                if (playlistService != null && playlistService.size() != 0) {
                    if (playlist.isSamePlaylist(playlistService)) {
                        playlist = playlistService;
                        AudioService service = audioService;
                        service.playerType = 2;
                        service.setAutoPlay(true);
                        PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.setPlaylist(playlistService);
                        }
                    }
                } else {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 2;
                    audioService.setAutoPlay(true);
                }

                cacheSyncTask = new CacheSyncTask();
                if (cacheSyncTask != null) {
                    cacheSyncTask.execute();
                }

                // An explicit index from the launch intent wins over autoPlayPending; each is
                // cleared once used so a later reconnect does not replay it.
                if (autoPlayTrackIndex >= 0) {
                    playTrackAt(autoPlayTrackIndex);
                    autoPlayTrackIndex = -1;
                    autoPlayPending = false;
                } else if (autoPlayPending) {
                    playTrackAt(0);
                    autoPlayPending = false;
                }
            }
            supportInvalidateOptionsMenu();
        }

        // Only the flag is cleared; audioService still points at the old object until onDestroy.
        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            audioServiceBound = false;
        }
    };

    /**
     * Asks the manager to load the saved playlist file, passing refreshInterval as the maximum age
     * in milliseconds. The receiver handles PLAYLIST_LOADED by adopting the manager's playlist and
     * PLAYLIST_NOT_LOADED by calling expandPlaylist.
     */
    private void requestPlaylistLoad(long refreshInterval) {
        Intent intent = new Intent("com.mivorio.dev468896.app500418.Podcast_1604926567_221a05e830.PlaylistManager.action.LOAD", null, this, Podcast_1604926567_221a05e830_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", "Podcast_1604926567_221a05e830_playlist.json");
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS", refreshInterval);
        startService(intent);
    }

    /**
     * Asks the manager to build the playlist from the resource arrays and save it afterwards. A
     * template with the id, modes and episode activity class, built without addTracks, is
     * published through setCurrentPlaylist before startService. The spinner then runs until
     * PLAYLIST_EXPANDED or an ERROR_EXPANDING status stops it.
     */
    private void expandPlaylist() {
        Intent intent = new Intent("com.mivorio.dev468896.app500418.Podcast_1604926567_221a05e830.PlaylistManager.action.EXPAND", null, getApplicationContext(), Podcast_1604926567_221a05e830_PlaylistManager.class);
        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
        expander.id = "Podcast_1604926567_221a05e830/podcast_playlist_202";
        expander.source = Playlist.PlaylistSource.MANUAL;
        expander.shuffleMode = currentPlayMode();
        expander.repeatMode = Playlist.RepeatMode.OFF;
        expander.activityClassName = "com.mivorio.dev468896.app500418.Podcast_1604926567_221a05e830_Episode";
        Podcast_1604926567_221a05e830_PlaylistManager.setCurrentPlaylist(expander.build());
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILES_RES_ID", R.array.Podcast_1604926567_221a05e830_track_files);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TITLES_RES_ID", R.array.Podcast_1604926567_221a05e830_track_titles);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Podcast_1604926567_221a05e830_track_descriptions);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Podcast_1604926567_221a05e830_track_types);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", "Podcast_1604926567_221a05e830_playlist.json");
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);
        showRefreshSpinner();
    }

    /**
     * Saves the scroll position and current track on each pause, and clears retainingInstance.
     */
    @Override
    public void onPause() {
        super.onPause();
        saveListPosition();
        retainingInstance = false;
    }

    /**
     * For the info dialog, copies the trackInfo fields into the views; for the loading dialog,
     * starts the fetch for pendingAudioItem.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        if (id == DIALOG_TRACK_INFO) {
            // Filled only while showingTrackInfo; since the fields are the source, a dialog
            // rebuilt after rotation shows the restored text.
            if (showingTrackInfo && trackInfoView != null) {
                TextView textView = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (textView != null) {
                    // An empty title is replaced by the track_has_no_title text rather than
                    // hidden.
                    String title =
                        trackInfoTitle != null && trackInfoTitle.length() > 0 ?
                                trackInfoTitle :
                                getString(R.string.track_has_no_title);
                    textView.setText(title);
                }

                View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = trackInfoView.findViewById(R.id.artist_line);
                textView = (TextView) trackInfoView.findViewById(R.id.artist_text);
                // Each optional section shows its heading, rule line and text together or hides
                // all three with GONE, so missing artist, album, year, stream or description data
                // leave no gap.
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.VISIBLE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoArtist);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.GONE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }

                View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                View albumLine = trackInfoView.findViewById(R.id.album_line);
                textView = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.VISIBLE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoAlbum);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.GONE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }

                View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                View yearLine = trackInfoView.findViewById(R.id.year_line);
                textView = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.VISIBLE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoYear);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.GONE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }

                View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoShoutcast);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.GONE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }

                View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                textView = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.VISIBLE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoDescription);
                        textView.setVisibility(View.VISIBLE);
                        final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // The scroll is posted so it runs after the newly set text has been
                            // laid out; scrolling at once would act on the old content height.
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
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == DIALOG_LOADING_TRACK_INFO) {
            // Picks the fetch by track type. Live streams download stream statistics unless this
            // URI already came back empty; asset files and other files read metadata. The chosen
            // task is stored in trackInfoTask so cancelling the dialog can stop it.
            final AudioItem item = pendingAudioItem;
            if (item != null) {
                if (item.type.isLiveStream()) {
                    if (isNewBadHtml(item.uri)) {
                        pendingAudioItem = item;
                        final Downloader.DownloadListener2 listener = new Downloader.DownloadListener2() {
                            @Override
                            public void onDownloadComplete(DownloadResult result) {
                                // An empty result records the URI in lastBadHtml, so reopening
                                // info for the same stream shows the basic dialog at once without
                                // downloading.
                                if (result != DownloadResult.empty()) {
                                    showTrackInfo(item, result);
                                } else {
                                    lastBadHtml = item.uri;
                                    showTrackInfo(item, DownloadResult.empty());
                                }
                            }
                        };
                        Downloader downloader = new Downloader(listener);
                        trackInfoTask = downloader;
                        downloader.execute(item.uri);
                    } else {
                        showTrackInfo(item, DownloadResult.empty());
                    }
                } else {
                    pendingAudioItem = item;
                    // The metadata listener shows the dialog with the item's own title and
                    // description.
                    final MetadataListener listener = new MetadataListener() {
                        @Override
                        public void onMetadataLoaded(TrackInfo result) {
                            showingTrackInfo = true;
                            showTrackInfo(item, DownloadResult.empty());
                        }
                    };
                    if (item.isAsset()) {
                        AssetInfoTask task = new AssetInfoTask(listener);
                        trackInfoTask = task;
                        try {
                            String fileName = item.uri;
                            String folder = playlist != null ? playlist.folder : null;
                            // Assets are looked up under the playlist folder when one is set:
                            // folder "audio" and URI "ep1.mp3" open "audio/ep1.mp3"; a null or
                            // empty folder uses the URI as it is.
                            if (folder != null && !"".equals(folder)) {
                                fileName = folder + "/" + fileName;
                            }
                            AssetFileDescriptor assetFileDescriptor = getAssets().openFd(fileName);
                            task.execute(assetFileDescriptor);
                        } catch (IOException exception) {
                            exception.printStackTrace();
                            trackInfoTask = null;
                            pendingAudioItem = null;
                            // Do this on the main thread
                            if (uiHandler != null) {
                                uiHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        removeDialog(DIALOG_LOADING_TRACK_INFO);
                                        listener.onMetadataLoaded(TrackInfo.empty());
                                    }
                                });
                            }
                        }
                    } else {
                        MetadataLoadTask task = new MetadataLoadTask(listener);
                        trackInfoTask = task;
                        task.execute(item.uri);
                    }
                }
            } else {
                // Do this on the main thread
                if (uiHandler != null) {
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            removeDialog(DIALOG_LOADING_TRACK_INFO);
                        }
                    });
                }
            }
        }
    }

    /**
     * Go to current track is visible only when the service holds this playlist and it has a
     * current index, the same test the handler in onOptionsItemSelected uses.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem goToCurrentTrack = menu.findItem(R.id.goto_current_track);
        if (goToCurrentTrack != null) {
            boolean showItem = false;
            if (playlist != null && audioService != null) {
                boolean playlistPlaying = playlist.isSamePlaylist(audioService.getPlaylist());
                int currentTrack = playlist.getCurrentIndex();
                if (playlistPlaying && currentTrack != -1) {
                    showItem = true;
                }
            }
            goToCurrentTrack.setVisible(showItem);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Last answer in the ringtone flow. Each code maps to its RingtoneManager type, 1, 2 or 4; an
     * empty grantResults means the request was interrupted and counts as denied. The pending
     * request is cleared afterwards for every code, including codes passed to super.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_WRITE_RINGTONE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtone(pendingTrackIndex, 1);
                }
            }
            break;

            case PERMISSION_REQUEST_WRITE_NOTIFICATION_SOUND: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtone(pendingTrackIndex, 2);
                }
            }
            break;

            case PERMISSION_REQUEST_WRITE_ALARM_SOUND: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtone(pendingTrackIndex, 4);
                }
            }
            break;

            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
            break;
        }
        pendingPermissionType = -1;
        pendingTrackIndex = -1;
    }

    /**
     * Reloads a feed playlist when the activity comes back from stopped. The ad loader is reset,
     * then the manager's last status decides: EXPANDED expands again, SAVED loads with a 24-hour
     * maximum age, and any other status does nothing. Static playlists skip all of this.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            AdLoader.reset();

            PlaylistStatus playlistStatus = Podcast_1604926567_221a05e830_PlaylistManager.readStatus(this);
            if (playlistStatus == PlaylistStatus.EXPANDED) {
                expandPlaylist();
                return;
            }
            if (playlistStatus == PlaylistStatus.SAVED) {
                requestPlaylistLoad(86400000L);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * True between onRetainCustomNonConfigurationInstance and the next onPause.
     */
    private boolean retainingInstance;
    /**
     * True while the info dialog is up; set by showTrackInfo, cleared by the dialog's OK and
     * cancel, and read by onSaveInstanceState to decide whether to capture the scroll offset.
     */
    boolean showingTrackInfo;
    /**
     * Autoplay requests consumed once both playlist and service are ready: autoPlayTrackIndex from
     * the launch intent, -1 meaning none, and autoPlayPending meaning start at track 0.
     */
    private boolean autoPlayPending;
    private int autoPlayTrackIndex = -1;

    /**
     * Instance-state keys; each is written in onSaveInstanceState and read back in onCreate.
     */
    private static final String KEY_LOADING_TRACK_INFO = "GettingTrackInfo";
    private static final String KEY_LAST_BAD_HTML = "LastBad7Html";
    private static final String KEY_SHOWING_TRACK_INFO = "ShowingTrackInfo";
    private static final String KEY_TRACK_INFO_SCROLLY = "TrackInfoScrollY";
    private static final String KEY_TRACK_INFO_TITLE = "TrackInfoTitle";
    private static final String KEY_TRACK_INFO_ALBUM = "TrackInfoAlbum";
    private static final String KEY_TRACK_INFO_ARTIST = "TrackInfoArtist";
    private static final String KEY_TRACK_INFO_YEAR = "TrackInfoYear";
    private static final String KEY_TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
    private static final String KEY_TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
    private static final String KEY_START_PROGRESS_WHEN_ACTION_READY = "StartProgressWhenActionReady";
    private static final String KEY_NEED_REFRESH_ACTION = "NeedRefreshAction";
    private static final String KEY_PLAYLIST_IS_EXPANDABLE = "PlaylistIsExpandable";
    /**
     * Set in onCreate; the adapter is attached later by refreshList, so getAdapter can return null
     * until a playlist exists.
     */
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * The scroll offset is read from the live view only while the info dialog is showing;
     * otherwise it is not written, and onCreate reads it as 0.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        if (pendingAudioItem != null) {
            savedInstanceState.putParcelable(KEY_LOADING_TRACK_INFO, pendingAudioItem);
        }
        savedInstanceState.putString(KEY_LAST_BAD_HTML, lastBadHtml);
        savedInstanceState.putBoolean(KEY_SHOWING_TRACK_INFO, showingTrackInfo);
        if (showingTrackInfo) {
            if (trackInfoView != null) {
                View scrollView = trackInfoView.findViewById(R.id.scrollview);
                if (scrollView != null) {
                    trackInfoScrollY = scrollView.getScrollY();
                    savedInstanceState.putInt(KEY_TRACK_INFO_SCROLLY, trackInfoScrollY);
                }
            }
        }
        savedInstanceState.putString(KEY_TRACK_INFO_TITLE, trackInfoTitle);
        savedInstanceState.putString(KEY_TRACK_INFO_ALBUM, trackInfoAlbum);
        savedInstanceState.putString(KEY_TRACK_INFO_ARTIST, trackInfoArtist);
        savedInstanceState.putString(KEY_TRACK_INFO_YEAR, trackInfoYear);
        savedInstanceState.putString(KEY_TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
        savedInstanceState.putString(KEY_TRACK_INFO_DESCRIPTION, trackInfoDescription);
        savedInstanceState.putBoolean(KEY_START_PROGRESS_WHEN_ACTION_READY, refreshInProgress);
        savedInstanceState.putBoolean(KEY_NEED_REFRESH_ACTION, needRefreshAction);
        savedInstanceState.putBoolean(KEY_PLAYLIST_IS_EXPANDABLE, playlistExpandable);
        savedInstanceState.putString(KEY_STATUS_TEXT, statusText);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Refreshes the player type preference, binds the audio service, starts and binds the cache
     * service, and registers the four local receivers, each step only if not already done. onStop
     * undoes each step.
     */
    @Override
    public void onStart() {
        super.onStart();
        playbackMode = PodcastPreferences.getPlayerType(this);
        // bindService with BIND_AUTO_CREATE creates the audio service if needed but, unlike
        // startService, does not deliver the START action to onStartCommand.
        if (!audioServiceBound && !audioServiceStarted) {
            audioServiceStarted = true;
            Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
            // Bind to AudioService
            bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
        }

        if (!cacheServiceBound && !cacheServiceStarted) {
            cacheServiceStarted = true;
            Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);
            // The cache service is started as well as bound, so it keeps running after onStop
            // unbinds; AudioCacheService.release decides when it ends.
            startService(intent);
            // Bind to AudioCacheService
            bindService(intent, cacheServiceConnection, Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
        } else if (cacheServiceBound) {
            if (audioCacheService != null) {
                audioCacheService.mergeAndDelete("audio_cache.dat");
                audioCacheService.setCurrentFile("Podcast_1604926567_221a05e830_cache.dat");
            }
        }

        // Fire up broadcast listeners
        if (audioCacheReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED");
            filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE");
            filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE");
            filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED");
            filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED");
            filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioCacheReceiver = new AudioCacheServiceReceiver();
            if (audioCacheReceiver != null) {
                localBroadcastManager.registerReceiver(audioCacheReceiver, filter);
            }
        }
        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev468896.app500418.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null) {
                localBroadcastManager.registerReceiver(audioServiceReceiver, filter);
            }
        }
        if (setRingtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev468896.app500418.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new SetRingtoneReceiver();
            if (setRingtoneReceiver != null) {
                localBroadcastManager.registerReceiver(setRingtoneReceiver, filter);
            }
        }
        if (playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.Podcast_1604926567_221a05e830.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev468896.app500418.Podcast_1604926567_221a05e830.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev468896.app500418.Podcast_1604926567_221a05e830.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev468896.app500418.Podcast_1604926567_221a05e830.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev468896.app500418.Podcast_1604926567_221a05e830.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new PlaylistManagerReceiver();
            if (playlistManagerReceiver != null) {
                localBroadcastManager.registerReceiver(playlistManagerReceiver, filter);
            }
        }
    }

    /**
     * An expandable playlist is saved unless the manager already saved it. The adapter drops its
     * cache provider and release runs while the cache service is still bound; only then is it
     * unbound.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (playlistExpandable && !Podcast_1604926567_221a05e830_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }

        // The sync task is cancelled before the services it reads go away.
        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }
        // Unbinding resets both flags so the next onStart binds again.
        if (audioServiceBound) {
            unbindService(audioServiceConnection);
            audioServiceBound = false;
            audioServiceStarted = false;
        }

        PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
        if (adapter != null) {
            adapter.setCache(null);
        }

        // release receives the current service object, which is null if the connection never came
        // up.
        AudioCacheService.release(this, audioCacheService);
        if (cacheServiceBound) {
            unbindService(cacheServiceConnection);
            cacheServiceBound = false;
            cacheServiceStarted = false;
            audioCacheService = null;
        }
        // Receivers are removed so broadcasts sent while stopped do not touch the list.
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
        if (playlistManagerReceiver != null) {
            localBroadcastManager.unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }
        // Cached views are dropped so setTrackTitle looks the title view up again later.
        trackTitleView = null;
        seekBar = null;
        stopRefreshIndicator();
    }

    @Override
    protected void onUserLeaveHint() {
    }

    /**
     * Stores the first fully visible row, the playlist's state name and its current index. A -1
     * from findFirstCompletelyVisibleItemPosition, when no row is fully visible or the list is
     * empty, is stored as 0. getPreferences is this activity's private file, and commit writes
     * before returning.
     */
    private void saveListPosition() {
        if (layoutManager != null) {
            int listIndex = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (listIndex == -1) {
                listIndex = 0;
            }
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                if (editor != null) {
                    editor.putInt(KEY_LIST_INDEX, listIndex);
                    if (playlist != null) {
                        editor.putString(KEY_PLAYER_STATE, playlist.state.name());
                        editor.putInt(KEY_CURRENT_TRACK, playlist.getCurrentIndex());
                    }
                    editor.commit();
                }
            }
        }
    }

    /**
     * Scrolls to the saved row, 0 when nothing was saved.
     */
    private void restoreScrollPosition() {
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            int listIndex = prefs.getInt(KEY_LIST_INDEX, 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(listIndex);
            }
        }
    }

    /**
     * Attaches the adapter on the first call, with this activity as its three listeners and the
     * cache if bound; later calls swap in the current playlist and, when bound, the cache. It then
     * restores the scroll position and handles a waiting autoplay.
     */
    private void refreshList() {
        if (recyclerView == null) {
            return;
        }

        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter == null) {
            recyclerView.setAdapter(
                    new PlaylistAdapter2(
                            this,
                            this,
                            this,
                            playlist,
                            audioCacheService,
                            R.layout.podcast_list_row_podcast_1604926567_221a05e830
                    ));
        } else {
            PlaylistAdapter2 adapter2 = (PlaylistAdapter2) adapter;
            if (adapter2 != null) {
                adapter2.setPlaylist(playlist);
                if (audioCacheService != null) {
                    adapter2.setCache(audioCacheService);
                }
            }
        }

        restoreScrollPosition();

        if (playlist != null && audioService != null) {
            if (autoPlayTrackIndex >= 0) {
                boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                // && binds tighter than ||, so autoplay runs when the service is stopped, or
                // paused on another playlist. Paused on this playlist it does not, and the request
                // is still consumed.
                if (audioService.isStopped() || audioService.isPaused() && !samePlaylist) {
                    playTrackAt(autoPlayTrackIndex);
                }
                autoPlayTrackIndex = -1;
                autoPlayPending = false;
            } else if (autoPlayPending) {
                boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped() || audioService.isPaused() && !samePlaylist) {
                    playTrackAt(0);
                }
                autoPlayPending = false;
            }
        }
    }

    /**
     * Starts playback of one row. The local cursor moves first; the item comes from the adapter,
     * so nothing plays before refreshList has attached one. The service gets this playlist and a
     * PLAY intent with the index and, from the cache, a resume offset: a saved position of 90000
     * sends SEEK_TO 90000, and 0 sends SEEK_TO 0. If the binding flag is false, the same intent is
     * used to bind again.
     */
    private void playTrackAt(int position) {
        if (playlist != null) {
            playlist.setCurrentIndex(position);
        }

        AudioItem audioItem = null;
        PlaylistAdapter2 listAdapter = (PlaylistAdapter2)recyclerView.getAdapter();
        if (listAdapter != null) {
            audioItem = listAdapter.getItem(position);
        }
        if (audioItem != null) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.playerType = 2;
                audioService.setAutoPlay(true);
                Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                playIntent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", position);
                if (audioCacheService != null) {
                    int seekto = audioCacheService.getPosition(audioItem.uri);
                    // Negative positions are not sent.
                    if (seekto >= 0) {
                        playIntent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", seekto);
                    }
                }

                startService(playIntent);
                trackTitleView = null;

                if (!audioServiceBound) {
                    audioServiceStarted = true;
                    ServiceConnection serviceConnection = audioServiceConnection;
                    bindService(playIntent, serviceConnection, Context.BIND_AUTO_CREATE);
                }
            }
        }
    }

    /**
     * Reconciles the cache's records with the files on storage and with what the service is
     * playing, on a background thread. It returns a Boolean that is true when any record changed,
     * and onPostExecute then redraws the list. The fields are read when doInBackground runs, and
     * the loops stop early once the task is cancelled.
     */
    final class CacheSyncTask extends AsyncTask {
        public CacheSyncTask() {
            super();
        }
        @Override protected final Object doInBackground(Object[] objects) {
            final AudioCacheService cache = audioCacheService;
            final AudioService audioService = Podcast_1604926567_221a05e830.this.audioService;
            boolean result = false;
            if (playlist != null && cache != null) {
                // When checkedStorage is false, every downloaded record counts as having lost its
                // file; autoDownload decides whether QUEUED tracks restart.
                boolean checkedStorage = StorageUtils.isStorageAvailable();
                boolean autoDownload = StorageUtils.isStreamAllowed();
                if (audioService != null) {
                    boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                    // With the service on another playlist, AudioItem.empty() is used as the
                    // current item for the comparisons below.
                    AudioItem currentAudioItem = samePlaylist ? audioService.getCurrentItem() : AudioItem.empty();
                    int playlistSize = playlist.size();
                    for (int i = 0; i < playlistSize && !isCancelled(); ++i) {
                        AudioItem item = playlist.getItem(i);
                        if (item != null) {
                            String itemUri = item.uri;
                            boolean currentItem = item.isSameAs(currentAudioItem);
                            // Two repairs per record: a downloaded flag whose file is gone is
                            // cleared, and a DOWNLOADED status without the flag gets the flag if
                            // the file exists or status NONE if not.
                            if (cache.contains(itemUri)) {
                                CacheItem cacheItem = cache.getCacheItem(itemUri);
                                if (cacheItem.downloaded) {
                                    // If the cached file has vanished, mark it as not downloaded
                                    if (!(checkedStorage && cachedFileExists(cache, cacheItem.fileName))) {
                                        cache.setDownloaded(itemUri, false);
                                        result = true;
                                    }
                                } else if (cacheItem.status == CacheItem.CacheStatus.DOWNLOADED) {
                                    // If current item is downloaded, file must exist
                                    if (checkedStorage && cachedFileExists(cache, cacheItem.fileName)) {
                                        cache.setDownloaded(itemUri, true);
                                    } else {
                                        cache.setStatus(itemUri, CacheItem.CacheStatus.NONE);
                                    }
                                    result = true;
                                }
                                CacheItem.CacheStatus status = cacheItem.status;
                                // QUEUED remote non-live tracks restart their download when
                                // allowed. Otherwise a PLAYING or STREAMING record that is not the
                                // service's current track of this playlist is set to STOPPED.
                                if (autoDownload && status == CacheItem.CacheStatus.QUEUED) {
                                    if (item.isRemote() && !item.type.isLiveStream()) {
                                        cache.download(item.uri, false);
                                    }
                                } else {
                                    if (status == CacheItem.CacheStatus.PLAYING || status == CacheItem.CacheStatus.STREAMING) {
                                        if (!samePlaylist || !currentItem) {
                                            cache.setStatus(itemUri, CacheItem.CacheStatus.STOPPED);
                                            result = true;
                                        }
                                    }
                                }
                            }
                            // The service's current track gets STREAMING or PLAYING while playing
                            // and PAUSED while paused; other service states leave the record as it
                            // is.
                            if (samePlaylist && currentItem) {
                                boolean updatedCache = false;
                                if (audioService.isPlaying()) {
                                    updatedCache = true;
                                    if (audioService.isStreaming()) {
                                        cache.setStatus(itemUri, CacheItem.CacheStatus.STREAMING);
                                    } else {
                                        cache.setStatus(itemUri, CacheItem.CacheStatus.PLAYING);
                                    }
                                } else if (audioService.isPaused()) {
                                    updatedCache = true;
                                    cache.setStatus(itemUri, CacheItem.CacheStatus.PAUSED);
                                }
                                if (updatedCache) {
                                    result = true;
                                }
                            }
                        }
                    }
                } else {
                    int playlistSize = playlist.size();
                    for (int i = 0; i < playlistSize && !isCancelled(); ++i) {
                        AudioItem item = playlist.getItem(i);
                        if (item != null) {
                            String itemUri = item.uri;
                            if (cache.contains(itemUri)) {
                                CacheItem cacheItem = cache.getCacheItem(itemUri);
                                if (cacheItem.downloaded) {
                                    // If the cached file has vanished, mark it as not downloaded
                                    if (!(checkedStorage && cachedFileExists(cache, cacheItem.fileName))) {
                                        cache.setDownloaded(itemUri, false);
                                        result = true;
                                    }
                                } else if (cacheItem.status == CacheItem.CacheStatus.DOWNLOADED) {
                                    // If current item is downloaded, file must exist
                                    if (checkedStorage && cachedFileExists(cache, cacheItem.fileName)) {
                                        cache.setDownloaded(itemUri, true);
                                    } else {
                                        cache.setStatus(itemUri, CacheItem.CacheStatus.NONE);
                                    }
                                    result = true;
                                }
                            }
                        }
                    }
                }
            } else if (playlist != null) {
                AudioCacheService service = cache;
            }
            return result;
        }

        /**
         * Redraws only when not cancelled and something changed; doInBackground returns a boxed
         * boolean in every path, so the cast has a value.
         */
        @Override
        protected void onPostExecute(Object resultObject) {
            Boolean result = (Boolean)resultObject;
            if (!isCancelled()) {
                if (result && recyclerView != null) {
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }

        @Override
        protected void onCancelled() {
        }
    }

    // Callbacks invoked when binding to AudioCacheService connects or disconnects.
    private ServiceConnection cacheServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // We've bound to AudioCacheService, cast the IBinder and get the AudioCacheService instance
            WeakBinder binder = (WeakBinder) iBinder;
            // The cache is told to run mergeAndDelete on audio_cache.dat and to use this
            // activity's cache file, then the adapter gets the cache and a sync checks all
            // records. Auto-play is switched on for the service if it holds this playlist.
            audioCacheService = (AudioCacheService) binder.reference.get();
            cacheServiceBound = true;

            audioCacheService.mergeAndDelete("audio_cache.dat");
            audioCacheService.setCurrentFile("Podcast_1604926567_221a05e830_cache.dat");
            if (audioService != null && playlist != null) {
                if (playlist.isSamePlaylist(audioService.getPlaylist())) {
                    audioService.setAutoPlay(true);
                }
            }

            PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setCache(audioCacheService);
            }

            cacheSyncTask = new CacheSyncTask();
            if (cacheSyncTask != null) {
                cacheSyncTask.execute();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // The adapter stops reading the cache; audioCacheService itself stays set until
            // onStop.
            cacheServiceBound = false;

            cacheProvider = null;

            PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setCache(null);
            }
        }
    };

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
     * Reacts to the playlist manager. PLAYLIST_LOADED and PLAYLIST_EXPANDED both adopt the
     * manager's current playlist with repeat OFF and the current shuffle mode, align the service
     * with syncWithAudioService, redraw the list and rebuild the menu; only LOADED saves it again
     * and only EXPANDED stops the spinner. PLAYLIST_NOT_LOADED falls back to expanding.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev468896.app500418.Podcast_1604926567_221a05e830.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Worked out against the old playlist before it is replaced: true when the service
                // has no playlist or holds this one, in which case the service also gets the new
                // object below.
                boolean playlistPlaying = audioService != null &&
                        (audioService.getPlaylist() == null ||
                                audioService.getPlaylist().isSamePlaylist(playlist));
                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode shuffleMode = currentPlayMode();
                Playlist tmp = Podcast_1604926567_221a05e830_PlaylistManager.getCurrentPlaylist();
                if (tmp != null) {
                    playlist = tmp;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncWithAudioService(playlist);
                    refreshList();
                    savePlaylist();
                    if (playlistPlaying) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 2;
                    }
                    supportInvalidateOptionsMenu();
                }
            } else if ("com.mivorio.dev468896.app500418.Podcast_1604926567_221a05e830.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                expandPlaylist();
            } else if ("com.mivorio.dev468896.app500418.Podcast_1604926567_221a05e830.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                boolean playlistPlaying = audioService != null &&
                        (audioService.getPlaylist() == null ||
                                audioService.getPlaylist().isSamePlaylist(playlist));
                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode shuffleMode = currentPlayMode();
                Playlist tmp = Podcast_1604926567_221a05e830_PlaylistManager.getCurrentPlaylist();
                if (tmp != null) {
                    playlist = tmp;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncWithAudioService(playlist);
                    refreshList();
                    if (playlistPlaying) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 2;
                    }
                    supportInvalidateOptionsMenu();
                }
                stopRefreshIndicator();
            } else if ("com.mivorio.dev468896.app500418.Podcast_1604926567_221a05e830.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {

            } else if ("com.mivorio.dev468896.app500418.Podcast_1604926567_221a05e830.PlaylistManager.broadcast.ERROR".equals(action)) {
                String status = intent.getStringExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS");
                if (status != null) {
                    // valueOf throws IllegalArgumentException for a status name that is not a
                    // PlaylistStatus constant. Only ERROR_EXPANDING has an effect, which is to
                    // stop the spinner and say that the feed could not be had.
                    PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
                    switch (playlistStatus) {
                        case ERROR_EXPANDING:
                            stopRefreshIndicator();
                            Toast.makeText(Podcast_1604926567_221a05e830.this, R.string.playback_error_no_playlist, Toast.LENGTH_LONG).show();
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * Keeps the list in step with the cache service: status changes redraw it, a DELETED URI found
     * in this playlist shows a toast, a LOADED cache file of either name starts a new sync and a
     * redraw, and a non-empty ERROR message is shown as a toast.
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
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED".equals(action) ||
                    "com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
                String uri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");

                if (uri != null && uri.length() > 0) {
                    if (playlist != null) {
                        playlist.indexOfUri(uri);
                    }
                }
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED".equals(action)) {
                String uri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (uri != null && uri.length() > 0) {
                    if (playlist != null) {
                        int index = playlist.indexOfUri(uri);
                        if (index != -1) {
                            Toast.makeText(Podcast_1604926567_221a05e830.this, R.string.downloaded_file_deleted, Toast.LENGTH_LONG).show();
                        }
                    }
                }
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED".equals(action)) {
                String fname = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILENAME");
                // Both audio_cache.dat and this activity's own file count, the two names the cache
                // is given in onServiceConnected.
                if (fname != null && (fname.equals("audio_cache.dat") ||
                        fname.equals("Podcast_1604926567_221a05e830_cache.dat"))) {
                    cacheSyncTask = new CacheSyncTask();
                    if (cacheSyncTask != null) {
                        cacheSyncTask.execute();
                    }
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED".equals(action)) {

            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR".equals(action)) {
                String message = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
                if (message != null && message.length() > 0) {
                    Toast.makeText(Podcast_1604926567_221a05e830.this, message, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Ignores every broadcast while the service holds another playlist or none, so playback
     * started from another screen does not change this one.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!isCurrentPlaylistPlaying()) {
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
                // Position updates apply only when a seek bar is set; the time label is looked up
                // once and cached.
                if (seekBar != null) {
                    int seekPos = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(seekPos);
                    String positionText = FormatUtils.formatMilliseconds(seekPos);
                    if (currentTimeView == null) {
                        currentTimeView = (TextView) findViewById(R.id.time_current);
                    }
                    if (currentTimeView != null) {
                        currentTimeView.setText(positionText);
                    }
                }
            } else if ("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {

            } else if ("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED".equals(action)) {

            } else if ("com.mivorio.dev468896.app500418.broadcast.ERROR".equals(action)) {
                // A playback error replaces the track title text and is kept in statusText for
                // recreation.
                String message = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
                if (message != null) {
                    setTrackTitle(message);
                }
            }
        }
    }

    /**
     * Created along with the activity on the main thread, so runnables posted to it from fetch
     * callbacks run on the main thread.
     */
    private final Handler uiHandler = new Handler();

    // Updates seek bar progress
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (audioService != null && seekBar != null) {
                int pos = audioService.getPosition();
                if (pos != -1) {
                    seekBar.setProgress(pos);
                    String str = FormatUtils.formatMilliseconds(pos);
                    if (currentTimeView == null) {
                        currentTimeView = (TextView) findViewById(R.id.time_current);
                    }
                    if (currentTimeView != null) {
                        currentTimeView.setText(str);
                    }
                } else {
                    seekBar.setProgress(pos);
                    String d = "0:00";
                    if (currentTimeView == null) {
                        currentTimeView = (TextView) findViewById(R.id.time_current);
                    }
                    if (currentTimeView != null) {
                        currentTimeView.setText(d);
                    }
                }
                if (audioService.isPlaying()) {
                    seekBar.postDelayed(progressUpdater, 1000);
                }
            }
        }
    };

    /**
     * titleBlinkVisible starts false, so the first tick hides the time label, the second shows it,
     * and so on.
     */
    private BlinkTimer titleBlinker = new BlinkTimer(new Runnable() {
        @Override
        public void run() {
            // Blink the current time view
            if (currentTimeView != null) {
                if (titleBlinkVisible) {
                    currentTimeView.setVisibility(View.VISIBLE);
                } else {
                    currentTimeView.setVisibility(View.INVISIBLE);
                }
                titleBlinkVisible = !titleBlinkVisible;
            }
        }
    });

    /**
     * statusText is stored before the view lookup so the text is saved even when the layout has no
     * title view.
     */
    private void setTrackTitle(String text) {
        statusText = text;
        if (trackTitleView == null) {
            trackTitleView = (TextView)findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(text);
        }
    }
}
