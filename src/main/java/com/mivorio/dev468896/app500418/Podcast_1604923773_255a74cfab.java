/*
 * Shows a list of podcast episodes held in a Playlist and lets the user play, stream, download,
 * share or set them as ringtones through a per-row context menu. The playlist is either built
 * directly from resource arrays or obtained from a playlist manager service. The manager and this
 * activity pass playlists through a static current-playlist holder, and the manager reports back
 * by local broadcast. onStart binds the audio and cache services and registers four local
 * receivers, and onStop saves, unbinds and unregisters them. Track details are fetched by
 * background tasks behind a progress dialog and shown in a managed info dialog.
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

import com.mivorio.dev468896.app500418.AudioService.PlaybackState;
import com.mivorio.dev468896.app500418.CacheItem.CacheStatus;
import com.mivorio.dev468896.app500418.Playlist.RepeatMode;
import com.mivorio.dev468896.app500418.Playlist.ShuffleMode;

import java.io.File;
import java.io.IOException;
import java.util.Date;

/**
 * The activity is its own click listener for the transport buttons and the row-click and
 * context-menu listener for PlaylistAdapter2, which updateAdapter constructs with this as three of
 * its arguments.
 */
public class Podcast_1604923773_255a74cfab extends MivorioActivity implements View.OnClickListener, PlaylistAdapter2.ItemClickListener, PlaylistAdapter2.ContextMenuListener
{
    /**
     * Set by applyColors to the first start index it receives, ignoring -1.
     */
    private int scrollIndex;

    /**
     * Static, so it is shared by every instance; when false the context menu offers no download or
     * download-and-play entry for uncached remote items.
     */
    private static boolean downloadMenuEnabled = true;

    /**
     * Last text written by setBlankStatusText; onSaveInstanceState stores it under StatusText and
     * onCreate writes it back into the track title view after recreation.
     */
    private String statusText;

    /**
     * Obtained from the WeakBinder in audioServiceConnection; stays null until the binding
     * connects and is cleared again in onDestroy, so callers test it before building play, pause
     * or stop intents from it.
     */
    private AudioService audioService;

    /**
     * Null means not registered: onStart registers a receiver only when this is null, and onStop
     * unregisters it and sets it back to null, so a second onStart without an onStop does not
     * register twice.
     */
    private AudioServiceReceiver audioServiceReceiver;

    /**
     * True from cacheServiceConnection's onServiceConnected until onStop; together with
     * cacheServiceStarted it keeps onStart from starting and binding the cache service twice.
     */
    private boolean cacheServiceBound;

    /**
     * Set before the bind call, so a repeated onStart while the connection is still pending does
     * not issue a second start and bind; onStop resets it after unbinding.
     */
    private boolean cacheServiceStarted;

    /**
     * Cache service instance from the binder; also handed to PlaylistAdapter2 as its cache, and
     * set to null in onStop after the adapter has been detached from it.
     */
    private AudioCacheService audioCacheService;

    /**
     * The cache, ringtone and playlist receivers follow the same rule as audioServiceReceiver:
     * null means unregistered.
     */
    private AudioCacheServiceReceiver cacheReceiver;

    private SetRingtoneReceiver ringtoneReceiver;

    private PlaylistManagerReceiver playlistReceiver;

    /**
     * Obtained in onCreate; all four receivers are registered with it, so they only see broadcasts
     * sent through the same in-process manager.
     */
    private LocalBroadcastManager localBroadcastManager;

    /**
     * The most recently started cache reconciliation; creating a new one overwrites this field
     * without cancelling the previous task, and onStop cancels only the one held here.
     */
    private CacheUpdateTask cacheUpdateTask;

    /**
     * Static ad gate shared by all instances; isAdEnabled asks it with the key none.
     */
    private static MivorioActivity.AdHelper adGate = new MivorioActivity.AdHelper();

    /**
     * Content view of the track info dialog, inflated in onCreateDialog for id 2 and then searched
     * by onPrepareDialog and onSaveInstanceState.
     */
    private View trackInfoView;
    /**
     * Scroll offset of the track info text; captured in onSaveInstanceState while the dialog
     * shows, restored in onCreate and applied in onPrepareDialog after layout.
     */
    int trackInfoScrollY;
    /**
     * The trackInfo strings are what onPrepareDialog shows; showTrackInfoDialog fills them and
     * they are saved and restored one by one so the dialog can be rebuilt after recreation. A null
     * or empty value hides its section.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Item whose details are being fetched; set before showDialog(3), parcelled across recreation
     * under GettingTrackInfo, and cleared when the fetch ends, fails or is cancelled.
     */
    AudioItem pendingAudioItem;
    /**
     * Running AsyncTask for the details request, kept so the progress dialog's cancel listener and
     * onDestroy can cancel it.
     */
    TrackInfoTask trackInfoTask;
    /**
     * URI compared by isNewHtml; a live stream whose URI equals it is shown without a new
     * download. Volatile makes a write from any thread visible to the next reader.
     */
    volatile String lastBadHtml;

    /**
     * True when the playlist comes through the playlist manager rather than being built in
     * onCreate; it decides whether onRestart reloads, onStop saves and the refresh action exists.
     * Saved and restored with instance state.
     */
    private boolean playlistExpandable;
    /**
     * When true and no autoPlayTrack is pending, updateAdapter and the audio connection start
     * track 0; onCreate sets it to false.
     */
    private boolean playOnResume;

    private boolean configChanging;

    /**
     * Episode list; updateAdapter creates its adapter lazily, and other code casts the adapter to
     * PlaylistAdapter2, so no other adapter type may be set on it.
     */
    protected RecyclerView episodeList;
    protected LinearLayoutManager episodeLayoutManager;

    /**
     * Refresh menu item whose action view is expanded as a progress indicator while the playlist
     * is expanding; null whenever the menu has not been created or the refresh action was removed.
     */
    private MenuItem refreshMenuItem;
    /**
     * Records a progress request made before refreshMenuItem existed; onCreateOptionsMenu starts
     * the progress when it sees this set. Saved under StartProgressWhenActionReady.
     */
    private boolean startProgressWhenReady;
    /**
     * Whether onCreateOptionsMenu keeps the refresh item; set when the playlist is expandable and
     * saved under NeedRefreshAction.
     */
    private boolean needRefreshAction;

    /**
     * True while the track info dialog is meant to be on screen; both dialog buttons clear it, and
     * onCreate uses it to load the playlist with a zero max age.
     */
    boolean showingTrackInfo;

    /**
     * Playlist being shown; replaced by the service's instance on connection when both describe
     * the same playlist, and by the manager's instance on PLAYLIST_LOADED or PLAYLIST_EXPANDED.
     */
    private Playlist playlist;

    private CacheSnapshot cacheStatusListener;

    private SeekBar seekBar;

    private TextView currentTimeView;
    private TextView trackTitleView;

    /**
     * Passed to ActivityUtils.getActivityTitle to build the share text when no track text is
     * available.
     */
    int selectedIndex = -1;
    /**
     * Ringtone type 1, 2 or 3 and row position waiting for permissions; -1 in either means nothing
     * is pending. They are kept across the trip to the system settings screen and the permission
     * dialog; each refusal and each permission result resets both to -1.
     */
    private int pendingRingtoneType = -1;
    private int pendingItemPosition = -1;
    /**
     * Read from PodcastPreferences on each onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * Single Toast reused by setRepeatMode, so quick successive changes replace the message rather
     * than queue several toasts.
     */
    private Toast toast = null;

    private int unsetValueA = ~(1 << 29);
    private int unsetValueB = ~(1 << 29);

    /**
     * serviceBound becomes true in onServiceConnected; serviceBinding marks a bind call in flight,
     * so onStart does not bind again before the connection arrives. onStop clears both after
     * unbinding.
     */
    private boolean serviceBound = false;
    private boolean serviceBinding = false;

    /**
     * Each flag gates one context menu group: 1 ringtone, 2 notification sound, 3 alarm, 4 share.
     * With its flag false the selection is consumed without any action.
     */
    private boolean ringtoneAllowed = false;
    private boolean notificationAllowed = false;
    private boolean alarmAllowed = false;
    private boolean shareEnabled = true;

    /**
     * Decides in onCreateOptionsMenu whether the share item is pinned to the action bar or removed
     * from the menu.
     */
    private boolean showShareMenu = true;
    /**
     * Next visibility the blinker applies to the current-time view; flipped after each
     * application.
     */
    private boolean indicatorVisible = false;

    /**
     * Created with the constructing thread's looper, which for an activity is the main thread, so
     * posted runnables may touch views and call showDialog or removeDialog.
     */
    private final Handler uiHandler = new Handler();

    private int displayRotation = -1;

    /**
     * Track to start automatically, taken from the launch intent's AutoPlayTrack extra only on a
     * fresh start; -1 means none. Whichever of updateAdapter or onServiceConnected first finds
     * both playlist and service present consumes it and resets it to -1.
     */
    private int autoPlayTrack = -1;

    /**
     * Collapsing the refresh item's action view removes the progress indicator; clearing
     * startProgressWhenReady keeps a later onCreateOptionsMenu from bringing it back.
     */
    private void stopRefreshProgress()
    {
        if (refreshMenuItem != null) {
            MenuItemCompat.collapseActionView(refreshMenuItem);
        }
        startProgressWhenReady = false;
    }

    /**
     * The intent carries only the file name; the playlist itself goes through the manager's static
     * current-playlist holder, which must be set before startService. onStop calls this for
     * expandable playlists, and PLAYLIST_LOADED calls it after adopting a loaded list.
     */
    private void savePlaylist()
    {
        Intent intent = new Intent("com.mivorio.dev468896.app500418.Podcast_1604923773_255a74cfab.PlaylistManager.action.SAVE", null, this, Podcast_1604923773_255a74cfab_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", "Podcast_1604923773_255a74cfab_playlist.json");
        Podcast_1604923773_255a74cfab_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * Service PendingIntents are matched by action, component and data but not by extras, and flag
     * 0 returns an existing match unchanged, so callers pass a fresh request code to keep each
     * track's index and title distinct.
     */
    static PendingIntent buildPlayPendingIntent(Context context, Playlist playlist, int trackIndex, String trackTitle, int requestCode)
    {
        return PendingIntent.getService(context, requestCode, buildPlayIntent(context, playlist, trackIndex, trackTitle), 0);
    }

    /**
     * Builds the PLAY intent used by the download-and-play menu action. Player type is 2, as in
     * every other play request here; the playlist id is added only for a non-null playlist and the
     * title only when non-empty. It also carries a second PendingIntent that starts the playlist
     * manager with a load of this activity's saved json playlist.
     */
    private static Intent buildPlayIntent(Context context, Playlist playlist, int trackIndex, String trackTitle)
    {
        Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, context, AudioService.class);
        intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
        intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);

        if (playlist != null) {
            intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_ID", playlist.id);
        }

        intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_MANAGER_PREFIX", Podcast_1604923773_255a74cfab_PlaylistManager.getActionPrefix());

        if (trackTitle != null && !trackTitle.isEmpty()) {
            intent.putExtra("com.mivorio.dev468896.app500418.extra.TITLE", trackTitle);
        }

        Intent placeHolderIntent = Podcast_1604923773_255a74cfab_PlaylistManager.createLoadIntent(context, "Podcast_1604923773_255a74cfab_playlist.json");
        PendingIntent resultIntent = PendingIntent.getService(context, RequestCodes.next(), placeHolderIntent, 0);
        intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_LOAD_INTENT", resultIntent);
        return intent;
    }

    /**
     * Returns the lower-cased type name followed by _event, that is podcast_event.
     */
    private static String getEventCategory()
    {
        return "Podcast".toLowerCase() + "_event";
    }

    @Override
    protected boolean isHomeActivity()
    {
        return false;
    }

    @Override
    public String[] getActivityClasses()
    {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected String getActivityType()
    {
        return "Podcast";
    }

    /**
     * A negative index, such as a row without an adapter position, is ignored. The episode screen
     * receives only the index, so the playlist is placed in the manager's static holder first, and
     * the launch goes through AdLoader.showInterstitial with an IntentLauncher instead of a direct
     * startActivity.
     */
    @Override
    public void onItemClick(int index)
    {
        if (index < 0) {
            return;
        }

        Intent originalIntent = new Intent(this, Podcast_1604923773_255a74cfab_Episode.class);
        originalIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        originalIntent.putExtra("TRACK_INDEX", index);
        Podcast_1604923773_255a74cfab_PlaylistManager.setCurrentPlaylist(playlist);

        final IntentLauncher intentDetails = new IntentLauncher(this, originalIntent);

        AdLoader.showInterstitial(this, intentDetails);
    }

    @Override
    protected String getActivityTitle()
    {
        return getString(R.string.Podcast_1604923773_255a74cfab_activity_title);
    }

    @Override
    protected boolean isAdEnabled()
    {
        return adGate.isEnabled(this, "none");
    }

    @Override
    protected void setContentLayout()
    {
        setContentView(R.layout.audio_main);
    }

    @Override
    public void loadAds()
    {
        super.loadAds();
        AdLoader.loadBanner(this, (LinearLayout)findViewById(R.id.contentAdLayout));
    }

    /**
     * Builds title, optional details in parentheses and URI, then wraps the result in the
     * listening_to string. Details follow the order artist, album, date, joined by commas.
     * Example: title Episode 4, artist X, no album and a year string gives Episode 4 (X,
     * abbreviated date), a space and the URI. Without a title only the URI is used; with neither,
     * an empty string is formatted into listening_to.
     */
    private String getSharedText(AudioItem item)
    {
        String sharedText = "";
        if (item != null) {
            String title = item.title;
            if (title != null && title.length() > 0) {
                String artist = item.artist;
                String album = item.album;
                String year = item.year;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                if (hasArtist || hasAlbum || hasYear) {
                    String details = title + " (";
                    if (hasArtist) {
                        details += artist;
                        if (hasAlbum) {
                            details += ", " + album;
                        }
                        if (hasYear) {
                            // DateParser turns the year string into a Date; only the date is
                            // shown, with abbreviated month names.
                            Date date = DateParser.parse(year);
                            details += ", " + DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                        }
                    } else if (hasAlbum) {
                        details += album;
                        if (hasYear) {
                            Date date = DateParser.parse(year);
                            details += ", " + DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                        }
                    } else if (hasYear) {
                        Date date = DateParser.parse(year);
                        details += DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                    }
                    title = details + ")";
                }
                // The URI always follows the title after one space.
                sharedText = (title.length() > 0 ? title + " " : title) + item.uri;
            } else {
                String uri = item.uri;
                if (uri != null && uri.length() > 0) {
                    sharedText = item.uri;
                }
            }
        }
        return getString(R.string.listening_to, sharedText);
    }

    /**
     * Request 50 is the return from the system write-settings screen opened by
     * requestWriteSettingsPermission. The grant is read through canWriteSettings rather than
     * resultCode; when granted with a pending type and row the flow continues with the storage
     * permission step, otherwise the pending pair is dropped.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (requestCode == 50) {
            if (canWriteSettings()) {
                if (pendingRingtoneType != -1 && pendingItemPosition != -1) {
                    requestStoragePermissionAndSet(pendingRingtoneType, pendingItemPosition);
                }
            } else {
                pendingRingtoneType = -1;
                pendingItemPosition = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    /**
     * Null views are ignored. Play hands this activity's playlist and player type 2 to the
     * service, then sends PLAY with the playlist's current index, or 0 without a playlist; pause
     * and stop send their actions only when the service is bound.
     */
    @Override
    public void onClick(View view)
    {
        if (view == null) {
            return;
        }

        int viewId = view.getId();

        if (viewId == R.id.play) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.playerType = 2;
                Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                int trackIndex = playlist != null ? playlist.getCurrentIndex() : 0;
                playIntent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
                playIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
                startService(playIntent);
                getEventCategory();
                getString(R.string.Podcast_1604923773_255a74cfab_activity_title);
            }
        } else if (viewId == R.id.pause) {
            if (audioService != null) {
                Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                startService(pauseIntent);
            }
        } else if (viewId == R.id.stop) {
            if (audioService != null) {
                Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                startService(stopIntent);
            }
        } else if (viewId == R.id.prev) {
            // Previous and next go to the service only when it holds this playlist; otherwise only
            // the local playlist's cursor moves and the list is redrawn to show the new current
            // row, and with no playlist a toast explains why nothing happens.
            if (isPlayingThisPlaylist()) {
                Intent previousIntent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                startService(previousIntent);
            } else if (playlist != null) {
                playlist.previous();
                RecyclerView.Adapter adapter = episodeList.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else if (viewId == R.id.next) {
            if (isPlayingThisPlaylist()) {
                Intent nextIntent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                startService(nextIntent);
            } else if (playlist != null) {
                playlist.next(Playlist.AdvanceReason.MANUAL);
                RecyclerView.Adapter adapter = episodeList.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else if (viewId == R.id.indicator_shuffle) {
            ShuffleMode mode = getPlaybackOrder();
            if (mode == ShuffleMode.SEQUENTIAL) {
                mode = ShuffleMode.SHUFFLE;
                getString(R.string.audio_shuffle_is_on);
            } else {
                mode = ShuffleMode.SEQUENTIAL;
                getString(R.string.audio_shuffle_is_off);
            }
        } else if (viewId == R.id.indicator_repeat) {
            RepeatMode mode = RepeatMode.OFF;
            switch (mode) {
                case OFF:
                    setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                    break;
                case ONE_TRACK:
                    setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                    break;
                case ALL_TRACKS:
                    setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Each entry's group id names the action and its item id is the row position;
     * onContextItemSelected switches on the group and reads the row from the item id, so both
     * methods must agree on the numbers 4 and 11 to 19. Without a bound cache service only the
     * share entry can appear.
     */
    @Override
    public void onCreateItemContextMenu(ContextMenu menu, int position)
    {
        if (playlist != null && playlist.isValidIndex(position)) {
            AudioItem item = playlist.getItem(position);
            if (item != null) {
                menu.setHeaderTitle(item.title);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (audioCacheService != null) {
                boolean isCurrent = true;
                // This branch covers remote items that are neither local files nor cached; the
                // else branch covers local or cached items. Example for a remote uncached item's
                // download entries: status NONE gives download-and-play, download and stream;
                // QUEUED gives stream; DOWNLOADING gives cancel-download.
                if (item != null && item.isRemote() && !item.isLocalFile() && !audioCacheService.isCached(item.uri)) {
                    if (downloadMenuEnabled) {
                        boolean enabled = false;
                        if (audioCacheService != null) {
                            CacheStatus status = audioCacheService.getStatus(item.uri);
                            enabled = status != CacheStatus.QUEUED && status != CacheStatus.DOWNLOADING && status != CacheStatus.DOWNLOADED && status != CacheStatus.PLAYING;
                        }
                        if (enabled) {
                            // Download-and-play is left out while the item is already streaming;
                            // plain download still appears.
                            if (audioCacheService.getStatus(item.uri) != CacheStatus.STREAMING) {
                                menu.add(11, position, 0, R.string.audio_context_menu_download_and_play);
                            }
                            menu.add(12, position, 0, R.string.audio_context_menu_download);
                        }
                    }
                    boolean enabled = audioCacheService != null && audioCacheService.getStatus(item.uri) == CacheStatus.DOWNLOADING;
                    if (enabled) {
                        menu.add(13, position, 0, R.string.audio_context_menu_cancel_download);
                    }
                    enabled = false;
                    if (audioCacheService != null) {
                        CacheStatus status = audioCacheService.getStatus(item.uri);
                        enabled = status != CacheStatus.STREAMING && status != CacheStatus.DOWNLOADING && status != CacheStatus.DOWNLOADED && status != CacheStatus.PLAYING;
                    }
                    if (enabled) {
                        menu.add(14, position, 0, R.string.audio_context_menu_stream);
                    }
                    // The row counts as current only when the service holds the same playlist and
                    // this position is the playlist's current index; pause, stop and the
                    // service-side rewind depend on that.
                    if (!(audioService != null && playlist.isSamePlaylist(audioService.getPlaylist())) || !playlist.isCurrentIndex(position)) {
                        isCurrent = false;
                    }
                    // audioService is non-null whenever isCurrent survives the test above.
                    if (isCurrent && audioService.isPlaying()) {
                        menu.add(16, position, 0, R.string.audio_context_menu_pause);
                    }
                    if (isCurrent && (audioService.isPlaying() || audioService.isPaused())) {
                        menu.add(17, position, 0, R.string.audio_context_menu_stop);
                        if (audioService != null && audioService.getPosition() > 0) {
                            menu.add(18, position, 0, R.string.audio_context_menu_rewind);
                        }
                    } else if (audioCacheService.getPosition(item.uri) > 0) {
                        // A row that isn't the current one can still be rewound when the cache
                        // holds a resume position above zero for its URI.
                        menu.add(18, position, 0, R.string.audio_context_menu_rewind);
                    }
                } else {
                    if (!(audioService != null && playlist.isSamePlaylist(audioService.getPlaylist())) || !playlist.isCurrentIndex(position)) {
                        isCurrent = false;
                    }
                    // The state here comes from the playlist object, whose state syncPlaylist
                    // copies from the service. Play is offered unless this row is current and
                    // playing; pause while playing or preparing; stop in any state but stopped.
                    PlaybackState state = playlist.state;
                    if (!isCurrent || state != PlaybackState.Playing) {
                        menu.add(15, position, 0, R.string.audio_context_menu_play);
                    }
                    if (isCurrent) {
                        if (state == PlaybackState.Playing || state == PlaybackState.Preparing) {
                            menu.add(16, position, 0, R.string.audio_context_menu_pause);
                        }
                        if (state != PlaybackState.Stopped) {
                            menu.add(17, position, 0, R.string.audio_context_menu_stop);
                        }
                        if (audioService != null && audioService.getPosition() > 0) {
                            menu.add(18, position, 0, R.string.audio_context_menu_rewind);
                        }
                    } else if (audioCacheService.getPosition(item.uri) > 0) {
                        menu.add(18, position, 0, R.string.audio_context_menu_rewind);
                    }
                    // Delete appears only for items the cache reports as cached.
                    if (item != null && audioCacheService.isCached(item.uri)) {
                        menu.add(19, position, 0, R.string.audio_context_menu_delete);
                    }
                }
            }
            if (shareEnabled) {
                menu.add(4, position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Item id -1 and unknown groups fall through to the base class. Group 6 opens the details
     * progress dialog, whose onPrepareDialog starts the fetch for pendingAudioItem, so the item
     * must be stored before showDialog.
     */
    @Override
    public boolean onContextItemSelected(MenuItem menuItem)
    {
        int itemId = menuItem.getItemId();
        if (itemId == -1) {
            return super.onContextItemSelected(menuItem);
        }

        int groupId = menuItem.getGroupId();
        if (groupId == 6) {
            if (playlist != null) {
                AudioItem selected = playlist.getItem(itemId);
                if (selected != null) {
                    pendingAudioItem = selected;
                    showDialog(3);
                }
            }
            return true;
        }

        // Groups 1 to 3 are ringtone, notification and alarm. The group number becomes
        // pendingRingtoneType and later the storage permission request code, which
        // onRequestPermissionsResult maps back to a RingtoneManager type. Write-settings access is
        // needed first; without it the user is sent to the system screen.
        switch (groupId) {
            case 1:
                if (ringtoneAllowed) {
                    if (canWriteSettings()) {
                        requestStoragePermissionAndSet(1, itemId);
                    } else {
                        requestWriteSettingsPermission(1, itemId);
                    }
                }
                break;
            case 2:
                if (notificationAllowed) {
                    if (canWriteSettings()) {
                        requestStoragePermissionAndSet(2, itemId);
                    } else {
                        requestWriteSettingsPermission(2, itemId);
                    }
                }
                break;
            case 3:
                if (alarmAllowed) {
                    if (canWriteSettings()) {
                        requestStoragePermissionAndSet(3, itemId);
                    } else {
                        requestWriteSettingsPermission(3, itemId);
                    }
                }
                break;
            case 4:
                if (shareEnabled) {
                    Intent shareIntent = null;
                    if (playlist != null) {
                        AudioItem selected = playlist.getItem(itemId);
                        if (selected != null) {
                            String sharedText = getSharedText(selected);
                            // Falls back to the activity title, as the share option does, when the
                            // built text is empty.
                            if (sharedText.length() == 0) {
                                sharedText = getString(R.string.listening_to, ActivityUtils.getActivityTitle(this, selectedIndex));
                            }
                            shareIntent = new Intent(Intent.ACTION_SEND);
                            shareIntent.setType("text/plain");
                            shareIntent.putExtra(Intent.EXTRA_TEXT, sharedText);
                        } else {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    if (shareIntent != null) {
                        startActivity(shareIntent);
                    }
                }
                break;
            // Download-and-play skips live streams and non-remote items. The pending play intent
            // goes to the cache service through its download method when bound, or as extras of a
            // DOWNLOAD start intent with AUTOPLAY true when not; a null pending intent only shows
            // an error toast.
            case 11:
                if (playlist != null) {
                    AudioItem selected = playlist.getItem(itemId);
                    if (selected != null && selected.isRemote() && !selected.type.isLiveStream()) {
                        int requestCode = RequestCodes.next();
                        PendingIntent playIntent = buildPlayPendingIntent(this, playlist, itemId, selected.title, requestCode);
                        if (playIntent != null) {
                            if (audioCacheService != null) {
                                audioCacheService.download(selected.uri, false, true, playIntent);
                            } else {
                                Intent downloadIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                downloadIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", selected.uri);
                                downloadIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", true);
                                downloadIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY_INTENT", playIntent);
                                startService(downloadIntent);
                            }
                            getEventCategory();
                            getString(R.string.Podcast_1604923773_255a74cfab_activity_title);
                        } else {
                            Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                        }
                    }
                }
                break;
            // Plain download uses the same two routes with AUTOPLAY false and no play intent.
            case 12:
                if (playlist != null) {
                    AudioItem selected = playlist.getItem(itemId);
                    if (selected != null && selected.isRemote() && !selected.type.isLiveStream()) {
                        if (audioCacheService == null) {
                            Intent downloadIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                            downloadIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", selected.uri);
                            downloadIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
                            startService(downloadIntent);
                        } else {
                            audioCacheService.download(selected.uri, false);
                        }
                    }
                }
                break;
            // Cancelling needs the bound service; without it the selection is consumed and nothing
            // happens.
            case 13:
                if (playlist != null && audioCacheService != null) {
                    AudioItem selected = playlist.getItem(itemId);
                    if (selected != null) {
                        audioCacheService.cancelDownload(selected.uri);
                    }
                }
                break;
            // Stream and play share playTrack, which sets the index and sends PLAY with any stored
            // resume position.
            case 14:
            case 15:
                playTrack(itemId);
                getEventCategory();
                getString(R.string.Podcast_1604923773_255a74cfab_activity_title);
                break;
            // Pause and stop act only on the service's current track of this same playlist,
            // matching the rows for which the menu offered them.
            case 16:
                if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(itemId)) {
                    audioService.playerType = 2;
                    audioService.setAutoPlay(true);
                    startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                }
                break;
            case 17:
                if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(itemId)) {
                    audioService.playerType = 2;
                    audioService.setAutoPlay(true);
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
                break;
            // Rewind on the service's current track seeks to 0 and also zeroes the stored resume
            // position, so a later playTrack does not send the old SEEK_TO; for other rows only
            // the stored position is zeroed. The list is redrawn when either happened.
            case 18:
                if (audioService != null && playlist != null) {
                    boolean rewound = false;
                    if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(itemId)) {
                        audioService.playerType = 2;
                        audioService.setAutoPlay(true);
                        audioService.seekTo(0);
                        if (audioCacheService != null) {
                            audioCacheService.setPosition(playlist.getUri(itemId), 0);
                        }
                        rewound = true;
                    } else if (audioCacheService != null) {
                        audioCacheService.setPosition(playlist.getUri(itemId), 0);
                        rewound = true;
                    }
                    if (rewound) {
                        RecyclerView.Adapter adapter = episodeList.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            // Delete goes to the bound cache service, or as a DELETE start intent when unbound;
            // the DELETED broadcast later shows a toast if the URI belongs to this playlist.
            case 19:
                if (playlist != null) {
                    AudioItem selected = playlist.getItem(itemId);
                    if (selected != null) {
                        if (audioCacheService == null) {
                            Intent deleteIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                            deleteIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", selected.uri);
                            startService(deleteIntent);
                        } else {
                            audioCacheService.delete(selected.uri);
                        }
                    }
                }
                break;
            default:
                return super.onContextItemSelected(menuItem);
        }
        return true;
    }

    /**
     * Restores saved state first, then decides how the playlist is obtained, then sets the volume
     * stream, ad banner and display rotation.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        localBroadcastManager = LocalBroadcastManager.getInstance(this);

        setActivityTitle(R.string.Podcast_1604923773_255a74cfab_activity_title);

        episodeList = (RecyclerView)findViewById(R.id.recycler);

        episodeList.setHasFixedSize(true);

        episodeLayoutManager = new LinearLayoutManager(this);
        episodeList.setLayoutManager(episodeLayoutManager);

        // canRestore becomes true when the track info dialog was showing or a details fetch was in
        // progress; such a restart loads the saved playlist with max age 0 instead of one day.
        boolean canRestore = false;
        if (savedInstanceState != null) {
            canRestore = savedInstanceState.getBoolean("ShowingTrackInfo");
            showingTrackInfo = canRestore;
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            pendingAudioItem = savedInstanceState.getParcelable("GettingTrackInfo");
            if (pendingAudioItem != null) {
                canRestore = true;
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
                setBlankStatusText(statusText);
            }
            startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        Intent intent = getIntent();
        // Only a fresh launch reads AutoPlayTrack, so a recreated activity doesn't start the track
        // again.
        if (intent != null && savedInstanceState == null) {
            autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }
        playOnResume = false;

        // The manager is asked for a playlist only on the first start. If it is already loading
        // or expanding, the playlist arrives later through PLAYLIST_LOADED or PLAYLIST_EXPANDED.
        if (!Podcast_1604923773_255a74cfab_PlaylistManager.isLoadingOrExpanding(this)) {
            // Expandable playlists are loaded from the saved json by the manager; the result
            // arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED, the latter triggering a full
            // expansion.
            playlistExpandable = Playlist.isExpandable(this, R.array.Podcast_1604923773_255a74cfab_track_types, R.array.Podcast_1604923773_255a74cfab_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                long maxAgeMillis = 86400000L; // 1 day
                if (showingTrackInfo || canRestore) {
                    maxAgeMillis = 0L;
                }
                loadPlaylist(maxAgeMillis);
            } else {
                // Otherwise the playlist is built here from four parallel resource arrays, files,
                // titles, descriptions and types, with the same id and episode activity that
                // expandPlaylist uses, and shown at once.
                Playlist.PlaylistExpander builder = new Playlist.PlaylistExpander(this);
                builder.id = "Podcast_1604923773_255a74cfab/podcast_playlist_152";
                builder = builder.addTracks(this, R.array.Podcast_1604923773_255a74cfab_track_files, R.array.Podcast_1604923773_255a74cfab_track_titles, R.array.Podcast_1604923773_255a74cfab_track_descriptions, R.array.Podcast_1604923773_255a74cfab_track_types);
                builder.source = Playlist.PlaylistSource.MANUAL;
                builder.shuffleMode = getPlaybackOrder();
                builder.repeatMode = RepeatMode.OFF;
                builder.activityClassName = "com.mivorio.dev468896.app500418.Podcast_1604923773_255a74cfab_Episode";

                playlist = builder.build();
                updateAdapter();
            }
        } else {
            if (savedInstanceState == null) {
                // On a fresh start while the manager is busy, the expandable flag and refresh
                // action are recomputed; after recreation they come from the saved state instead.
                needRefreshAction = playlistExpandable = Playlist.isExpandable(this, R.array.Podcast_1604923773_255a74cfab_track_types, R.array.Podcast_1604923773_255a74cfab_track_files);
            }
            // If an expansion is running, progress is requested now; with no menu yet,
            // startRefreshProgress defers it to onCreateOptionsMenu.
            if (Podcast_1604923773_255a74cfab_PlaylistManager.isExpanding(this)) {
                startRefreshProgress();
            }
        }

        // Volume keys adjust the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        AdLoader.loadBanner(this, (LinearLayout)findViewById(R.id.contentAdLayout));

        // Records the current rotation; displayRotation stays -1 if no display is returned.
        Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }
    }

    /**
     * Managed dialogs: the framework calls this once per id and keeps the dialog until
     * removeDialog, calling onPrepareDialog before every showing. Id 2 is the track info dialog,
     * id 3 the progress dialog shown while details load.
     */
    @Override
    protected Dialog onCreateDialog(int id)
    {
        Dialog result = null;
        switch (id) {
            case 2:
                LayoutInflater li = LayoutInflater.from(this);
                trackInfoView = li.inflate(R.layout.audio_track_info, null);
                result = new AlertDialog.Builder(this)
                        .setCancelable(true)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
                        {
                            // Clearing showingTrackInfo on OK or cancel keeps a later recreation
                            // from showing the dialog again.
                            public void onClick(DialogInterface dialog, int which)
                            {
                                showingTrackInfo = false;
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener()
                        {
                            public void onCancel(DialogInterface dialog)
                            {
                                showingTrackInfo = false;
                            }
                        })
                        .create();
                break;
            case 3:
                // Cancelling the progress dialog stops the task, forgets the item and removes the
                // dialog, so the next showDialog(3) builds a fresh one and runs onPrepareDialog
                // again. With no task running, cancelling does none of this.
                ProgressDialog progressDialog = new ProgressDialog(this);
                result = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
                {
                    public void onCancel(DialogInterface dialog)
                    {
                        if (trackInfoTask != null) {
                            trackInfoTask.cancel(true);
                            trackInfoTask = null;
                            pendingAudioItem = null;
                            removeDialog(3);
                        }
                    }
                });
                break;
            default:
                result = super.onCreateDialog(id);
                break;
        }
        return result;
    }

    /**
     * The share item, when kept, is forced onto the action bar with its icon. The refresh item
     * stays only when needRefreshAction is set, and a progress request that arrived before the
     * menu existed is carried out here.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.podcast_list_options_menu, menu);
        if (showShareMenu) {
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
            if (startProgressWhenReady) {
                startRefreshProgress();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        // Finishes through the base class's createOptionsMenu with the same inflater rather than
        // super.onCreateOptionsMenu.
        return super.createOptionsMenu(inflater, menu);
    }

    /**
     * Stops any details request and drops the service reference; unbinding already happened in
     * onStop.
     */
    @Override
    public void onDestroy()
    {
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        pendingAudioItem = null;
        audioService = null;
        super.onDestroy();
    }

    /**
     * Items that open a screen set intent; the others act directly and leave it null. A non-null
     * intent is started and counts as handled; unhandled items go to the base class.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean handled = true;
        Intent intent;
        switch (item.getItemId()) {
            // Opens the episode screen for the current track only when the service holds this
            // playlist and it has a current index, the same rule onPrepareOptionsMenu uses to show
            // the item; otherwise a toast says there is no current track.
            case R.id.goto_current_track:
                if (playlist == null || audioService == null) {
                    intent = null;
                } else {
                    boolean isSameAs = playlist.isSamePlaylist(audioService.getPlaylist());
                    final int trackIndex = playlist.getCurrentIndex();

                    if (!isSameAs || (trackIndex == -1)) {
                        intent = null;
                    } else {
                        intent = new Intent(this, Podcast_1604923773_255a74cfab_Episode.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("TRACK_INDEX", trackIndex);
                        Podcast_1604923773_255a74cfab_PlaylistManager.setCurrentPlaylist(playlist);
                    }
                }

                if (intent == null) {
                    Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.preferences:
                intent = new Intent(this, PodcastPreferences.class);
                break;
            // Refresh stores the scroll position so the list can return to it once the expanded
            // playlist is shown, then asks the manager to expand.
            case R.id.refresh:
                intent = null;
                saveScrollPosition();
                expandPlaylist();
                getEventCategory();
                getString(R.string.Podcast_1604923773_255a74cfab_activity_title);
                break;
            // Share text prefers the service: its now-playing text, unless empty or equal to
            // no_track, plus the current item's URI. Without a prepared service it uses the
            // playlist's current item through getSharedText, and as a last resort the activity
            // title.
            case R.id.share:
                intent = null;
                String sharedText = "";
                if (audioService != null && audioService.isPrepared()) {
                    String title = audioService.getNowPlayingText();
                    if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
                        sharedText = getString(R.string.listening_to, title);
                    }
                    AudioItem item2 = audioService.getCurrentItem();
                    if (item2 != null) {
                        if (sharedText.length() > 0) {
                            sharedText += " ";
                        }
                        sharedText += item2.uri;
                    }
                } else if (playlist != null && playlist.getCurrentIndex() != -1) {
                    AudioItem item2 = playlist.getCurrentItem();
                    sharedText = getSharedText(item2);
                }

                if (sharedText.length() == 0) {
                    String typeLabel = ActivityUtils.getActivityTitle(this, selectedIndex);
                    sharedText = getString(R.string.listening_to, typeLabel);
                }

                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("text/plain");
                i.putExtra(Intent.EXTRA_TEXT, sharedText);
                startActivity(i);
                break;
            case R.id.stop:
                if (audioService != null) {
                    Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(stopIntent);
                }
                intent = null;
                break;
            // Repeat options need a playlist; without one they are reported as unhandled and reach
            // the base class.
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                } else {
                    handled = false;
                }
                intent = null;
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                } else {
                    handled = false;
                }
                intent = null;
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                } else {
                    handled = false;
                }
                intent = null;
                break;
            case R.id.shuffle_mode_off:
            {
                ShuffleMode mode = ShuffleMode.SEQUENTIAL;
                handled = false;
                intent = null;
                break;
            }
            case R.id.shuffle_mode_on:
            {
                ShuffleMode mode = ShuffleMode.SHUFFLE;
                handled = false;
                intent = null;
                break;
            }
            default:
                intent = null;
                handled = false;
                break;
        }
        if (intent != null) {
            startActivity(intent);
            handled = true;
        }
        return handled ? handled : super.onOptionsItemSelected(item);
    }

    /**
     * Saves the list position on every pause so restoreScrollPosition can use it after the list is
     * rebuilt.
     */
    @Override
    public void onPause()
    {
        super.onPause();
        saveScrollPosition();
        configChanging = false;
    }

    /**
     * Runs before each showing of a managed dialog. For id 2 it fills the track info view from the
     * stored fields; for id 3 it starts the request that later replaces the progress dialog with
     * the info dialog.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog)
    {
        super.onPrepareDialog(id, dialog);
        if (id == 2) {
            if (showingTrackInfo && trackInfoView != null) {
                TextView titleView = (TextView)trackInfoView.findViewById(R.id.title_text);
                if (titleView != null) {
                    // A null or empty title shows the track_has_no_title text.
                    String titleText = getString(R.string.track_has_no_title);
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        titleText = trackInfoTitle;
                    }
                    titleView.setText(titleText);
                }
                View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = trackInfoView.findViewById(R.id.artist_line);
                TextView artistText = (TextView)trackInfoView.findViewById(R.id.artist_text);
                // Each optional section, artist here and album, year, trackInfoShoutcast text and
                // description below, shows heading, divider and text together when its value is
                // non-empty and sets all three to GONE otherwise, so no bare heading remains.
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
                TextView albumText = (TextView)trackInfoView.findViewById(R.id.album_text);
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
                TextView yearText = (TextView)trackInfoView.findViewById(R.id.year_text);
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
                TextView shoutcastText = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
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
                TextView descriptionText = (TextView)trackInfoView.findViewById(R.id.description_text);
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
                        final ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // The scroll is posted so it runs after the new description text has
                            // been laid out; scrolling right away would work on the old content
                            // height.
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
        } else if (id == 3) {
            // Live streams are fetched with Downloader unless their URI equals lastBadHtml, in
            // which case the dialog is shown directly with an empty result. Other items are read
            // as assets with AssetInfoTask or by URI with MetadataLoadTask.
            AudioItem ae = pendingAudioItem;
            if (ae != null) {
                if (ae.type.isLiveStream()) {
                    boolean needToRequest = isNewHtml(ae.uri);
                    if (needToRequest) {
                        pendingAudioItem = ae;
                        PodcastAudioResolveListener targetListener = new PodcastAudioResolveListener(Podcast_1604923773_255a74cfab.this, ae);
                        Downloader request = new Downloader(targetListener);
                        trackInfoTask = request;
                        request.execute(new String[]{ae.uri});
                    } else {
                        showTrackInfoDialog(ae, DownloadResult.empty());
                    }
                } else {
                    pendingAudioItem = ae;
                    PodcastTrackInfoCallback callback = new PodcastTrackInfoCallback(Podcast_1604923773_255a74cfab.this, ae);
                    if (ae.isAsset()) {
                        AssetInfoTask task = new AssetInfoTask(callback);
                        trackInfoTask = task;
                        try {
                            String assetName = ae.uri;
                            String assetFolder = playlist != null ? playlist.folder : null;
                            // Assets are opened under the playlist's folder when it has one:
                            // folder audio and URI ep1.mp3 open audio/ep1.mp3.
                            if (assetFolder != null && !"".equals(assetFolder)) {
                                assetName = assetFolder + "/" + assetName;
                            }
                            AssetFileDescriptor afd = getAssets().openFd(assetName);
                            task.execute(new AssetFileDescriptor[]{afd});
                        } catch (IOException e) {
                            // When the asset cannot be opened the request state is cleared and the
                            // fallback is posted, so it runs after this preparation returns.
                            e.printStackTrace();
                            trackInfoTask = null;
                            pendingAudioItem = null;
                            if (uiHandler != null) {
                                PodcastTrackInfoFallback command = new PodcastTrackInfoFallback(Podcast_1604923773_255a74cfab.this, ae);
                                uiHandler.post(command);
                            }
                        }
                    } else {
                        MetadataLoadTask task = new MetadataLoadTask(callback);
                        trackInfoTask = task;
                        task.execute(new String[]{ae.uri});
                    }
                }
            } else {
                // With no item to look up, an error toast is posted; the posted runnable also
                // removes the progress dialog.
                if (uiHandler != null) {
                    PodcastTrackInfoErrorToast command = new PodcastTrackInfoErrorToast(Podcast_1604923773_255a74cfab.this);
                    uiHandler.post(command);
                }
            }
        }
    }

    /**
     * goto_current_track is visible only when the service holds this playlist and the playlist has
     * a current index; supportInvalidateOptionsMenu after a connection or playlist load re-runs
     * this.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        final MenuItem item = menu.findItem(R.id.goto_current_track);
        if (item != null) {
            boolean visible;
            if (playlist == null || audioService == null) {
                visible = false;
            } else {
                boolean isSameAs = playlist.isSamePlaylist(audioService.getPlaylist());
                final int trackIndex = playlist.getCurrentIndex();
                visible = isSameAs && (trackIndex != -1);
            }
            item.setVisible(visible);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Request codes 1 to 3 are the ringtone types stored by requestStoragePermissionAndSet; each
     * maps to its RingtoneManager type. The pending pair is reset afterwards whatever the code or
     * result.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        switch (requestCode) {
            case 1:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setItemAsRingtone(pendingItemPosition, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setItemAsRingtone(pendingItemPosition, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case 3:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setItemAsRingtone(pendingItemPosition, RingtoneManager.TYPE_ALARM);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
        pendingRingtoneType = -1;
        pendingItemPosition = -1;
    }

    /**
     * Only for expandable playlists: ads are reset and the manager's stored status picks the
     * action, EXPANDED redoing the expansion and SAVED reloading with a one-day max age. Other
     * statuses do nothing.
     */
    @Override
    protected void onRestart()
    {
        super.onRestart();
        if (playlistExpandable) {
            AdLoader.reset();
            PlaylistStatus status = Podcast_1604923773_255a74cfab_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(86400000L);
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

    /**
     * Marks that the activity is being recreated for a configuration change; onPause clears the
     * mark.
     */
    @Override
    public Object onRetainCustomNonConfigurationInstance()
    {
        configChanging = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * Keys must match those read in onCreate, including LastBad7Html. The pending item is saved
     * only when present, so its absence restores as null.
     */
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        if (pendingAudioItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingAudioItem);
        }
        outState.putString("LastBad7Html", lastBadHtml);

        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // When the dialog isn't showing, no offset is written and onCreate reads the default 0.
        if (showingTrackInfo && trackInfoView != null) {// Save scroll position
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
        outState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    /**
     * Each step here is undone in onStop; the flags and null receiver fields keep a repeated
     * onStart from doing any step twice.
     */
    @Override
    public void onStart()
    {
        super.onStart();
        playerType = PodcastPreferences.getPlayerType(this);

        // The audio service is only bound, with BIND_AUTO_CREATE, so it is created for the
        // binding; the START action and player type 2 travel with the bind intent.
        if (!serviceBound && !serviceBinding) {
            serviceBinding = true;
            Intent startIntent = new Intent("com.mivorio.dev468896.app500418.audio.action.START", null, this, AudioService.class);
            startIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
            bindService(startIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
        }

        // The cache service is both started and bound, so it keeps running after onStop unbinds
        // it; BIND_IMPORTANT asks that it be treated as important to this client.
        if (!cacheServiceBound && !cacheServiceStarted) {
            cacheServiceStarted = true;
            Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);
            startService(intent);
            bindService(intent, cacheServiceConnection, Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
        } else if (cacheServiceBound && audioCacheService != null) {
            // When already bound, the same mergeAndDelete and setCurrentFile calls as in
            // onServiceConnected are repeated.
            audioCacheService.mergeAndDelete("audio_cache.dat");
            audioCacheService.setCurrentFile("Podcast_1604923773_255a74cfab_cache.dat");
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
                localBroadcastManager.registerReceiver(cacheReceiver, intentFilter);
            }
        }

        if (audioServiceReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.mivorio.dev468896.app500418.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null) {
                localBroadcastManager.registerReceiver(audioServiceReceiver, intentFilter);
            }
        }

        if (ringtoneReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_SET");
            intentFilter.addAction("com.mivorio.dev468896.app500418.SetRingtoneService.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new SetRingtoneReceiver();
            if (ringtoneReceiver != null) {
                localBroadcastManager.registerReceiver(ringtoneReceiver, intentFilter);
            }
        }

        if (playlistReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev468896.app500418.Podcast_1604923773_255a74cfab.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter.addAction("com.mivorio.dev468896.app500418.Podcast_1604923773_255a74cfab.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter.addAction("com.mivorio.dev468896.app500418.Podcast_1604923773_255a74cfab.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter.addAction("com.mivorio.dev468896.app500418.Podcast_1604923773_255a74cfab.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter.addAction("com.mivorio.dev468896.app500418.Podcast_1604923773_255a74cfab.PlaylistManager.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new PlaylistManagerReceiver();
            if (playlistReceiver != null) {
                localBroadcastManager.registerReceiver(playlistReceiver, intentFilter);
            }
        }
    }

    /**
     * Tears down in order: save the playlist, cancel the cache task, unbind the audio service,
     * detach the cache from the adapter before releasing and unbinding it, unregister the four
     * receivers, drop cached views and stop the progress indicator.
     */
    @Override
    public void onStop()
    {
        super.onStop();

        // Skipped while the manager is already saving or expanding, so a save doesn't overlap
        // another manager job.
        if (playlistExpandable && !Podcast_1604923773_255a74cfab_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }

        if (cacheUpdateTask != null) {
            cacheUpdateTask.cancel(true);
            cacheUpdateTask = null;
        }

        if (serviceBound) {
            unbindService(audioServiceConnection);
            serviceBound = false;
            serviceBinding = false;
        }

        // The adapter gets a null cache first so it stops reading the service that is about to be
        // released.
        PlaylistAdapter2 adapter = (PlaylistAdapter2)episodeList.getAdapter();
        if (adapter != null) {
            adapter.setCache((CacheSnapshot)null);
        }
        AudioCacheService.release(this, audioCacheService);
        if (cacheServiceBound) {
            unbindService(cacheServiceConnection);
            cacheServiceBound = false;
            // Resetting cacheServiceStarted lets the next onStart start and bind again.
            cacheServiceStarted = false;
            audioCacheService = null;
        }

        if (cacheReceiver != null) {
            localBroadcastManager.unregisterReceiver(cacheReceiver);
            cacheReceiver = null;
        }

        if (audioServiceReceiver != null) {
            localBroadcastManager.unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }

        if (ringtoneReceiver != null) {
            localBroadcastManager.unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }

        if (playlistReceiver != null) {
            localBroadcastManager.unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }

        trackTitleView = null;

        seekBar = null;

        stopRefreshProgress();
    }

    @Override
    protected void onUserLeaveHint()
    {
    }

    /**
     * A firstStart of -1 leaves scrollIndex unchanged.
     */
    @Override
    protected void applyColors(int firstStart, int lastStart)
    {
        if (firstStart != -1) {
            scrollIndex = firstStart;
        }
    }

    /**
     * Ends a details request: clears the task and pending item at once, then posts the dialog work
     * to the main thread. A null or DownloadResult.empty result shows only the item's own title;
     * otherwise the trackInfoShoutcast text lists status, current and unique listeners, peak,
     * maximum and bitrate, one per line. Artist, album and year are cleared.
     */
    void showTrackInfoDialog(final AudioItem item, final DownloadResult result)
    {
        trackInfoTask = null;
        pendingAudioItem = null;
        if (uiHandler != null) {
            final Runnable command = new Runnable()
            {
                public void run()
                {
                    String shoutcastText = "";
                    // The progress dialog is removed before the info dialog is shown.
                    removeDialog(3);
                    if (result != null && result != DownloadResult.empty()) {
                        final String lineSeparator = System.getProperty("line.separator");
                        // When the response carries a song title it goes under the item title
                        // after a blank line.
                        if (result.getSongTitle().length() > 0) {
                            trackInfoTitle = item.title + lineSeparator + lineSeparator + result.getSongTitle();
                        } else {
                            trackInfoTitle = item.title;
                        }
                        int resId = R.string.metadata_status_offline;
                        if (result.online != 0) {
                            resId = R.string.metadata_status_online;
                        }
                        // Online status comes first, chosen by whether result.online is non-zero.
                        shoutcastText = getString(resId) + lineSeparator;
                        shoutcastText += getString(R.string.metadata_current_listeners, result.currentListeners, result.uniqueListeners) + lineSeparator;
                        shoutcastText += getString(R.string.metadata_peak_listeners, result.peakListeners) + lineSeparator;
                        shoutcastText += getString(R.string.metadata_max_listeners, result.maxListeners) + lineSeparator;
                        shoutcastText += getString(R.string.metadata_bitrate, result.bitrate);
                    } else {
                        trackInfoTitle = item.title;
                    }
                    trackInfoShoutcast = shoutcastText;
                    trackInfoArtist = "";
                    trackInfoAlbum = "";
                    trackInfoYear = "";
                    trackInfoDescription = item.description;
                    // The description starts at the top for a newly shown item.
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(2);
                    isNewHtml(item.uri);
                }
            };
            uiHandler.post(command);
        }
    }

    /**
     * Both buttons go to okListener, which tells them apart by its which argument; cancelListener
     * covers back presses and touches outside.
     */
    private void showConfirmDialog(String message, DialogInterface.OnClickListener okListener, DialogInterface.OnCancelListener cancelListener)
    {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, okListener)
                .setNegativeButton(android.R.string.cancel, okListener)
                .setOnCancelListener(cancelListener)
                .create()
                .show();

    }

    /**
     * Applies the mode to the service and the playlist, persists its enum name under REPEAT_MODE
     * with a synchronous commit, and shows message in the reused toast when non-empty; the option
     * menu passes null to change the mode silently.
     */
    private void setRepeatMode(RepeatMode mode, String message)
    {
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
     * False for a null URL; otherwise true unless the URL equals lastBadHtml.
     */
    private boolean isNewHtml(final String url)
    {
        return url != null && !url.equals(lastBadHtml);
    }

    /**
     * The view is looked up lazily because onStop and playTrack drop the cached reference.
     */
    private void setBlankStatusText(String text)
    {
        statusText = text;
        if (trackTitleView == null) {
            trackTitleView = (TextView)findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(text);
        }
    }

    /**
     * The playlist index is set first so adapter and service see the new current track. The item
     * comes from the adapter at that position; nothing is sent if it is null or the service isn't
     * bound. A stored resume position of 0 or more travels as SEEK_TO, so a cache position of
     * 90000 sends SEEK_TO 90000.
     */
    private void playTrack(int trackIndex)
    {
        if (playlist != null) {
            playlist.setCurrentIndex(trackIndex);
        }
        PlaylistAdapter2 adapter = (PlaylistAdapter2)episodeList.getAdapter();
        AudioItem item = null;
        if (adapter != null) {
            item = adapter.getItem(trackIndex);
        }

        if (item != null) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.playerType = 2;
                audioService.setAutoPlay(true);
                Intent changeIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                changeIntent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
                if (audioCacheService != null) {
                    int seekPosition = audioCacheService.getPosition(item.uri);
                    if (seekPosition >= 0) {
                        changeIntent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", seekPosition);
                    }
                }
                startService(changeIntent);
                trackTitleView = null;
                // If the binding was lost, the same PLAY intent is used to bind again.
                if (!serviceBound) {
                    serviceBinding = true;
                    bindService(changeIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
                }
            }
        }
    }

    /**
     * Only the three RingtoneManager types are accepted; any other value throws
     * IllegalArgumentException.
     */
    private String getRingtoneTypeLabel(int type)
    {
        int labelId = -1;
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                labelId = R.string.ringtone;
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                labelId = R.string.notification_sound;
                break;
            case RingtoneManager.TYPE_ALARM:
                labelId = R.string.alarm_sound;
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + String.valueOf(type));
        }

        return getString(labelId);
    }

    /**
     * Below API level M the write-settings permission is granted at install, so true is returned;
     * from M on the system is asked on each call.
     */
    private boolean canWriteSettings()
    {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        } else {
            return Settings.System.canWrite(this);
        }
    }

    /**
     * True when there is no TelephonyManager or when its phone type is anything other than
     * PHONE_TYPE_NONE.
     */
    private boolean hasNoPhoneRadio()
    {
        TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        return tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    private static boolean isExternalStorageMounted()
    {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state);
    }

    /**
     * Stores the pending pair, then sets the sound at once if storage write access is already
     * granted. Otherwise it requests the permission with the type as request code, after a
     * rationale dialog when the system suggests one; onRequestPermissionsResult then finishes the
     * job.
     */
    private void requestStoragePermissionAndSet(final int type, final int index)
    {
        pendingRingtoneType = type;
        pendingItemPosition = index;

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showConfirmDialog(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        switch (which) {
                            default:
                            case DialogInterface.BUTTON_NEUTRAL:
                            case DialogInterface.BUTTON_NEGATIVE:
                                pendingRingtoneType = -1;
                                pendingItemPosition = -1;
                                break;
                            case DialogInterface.BUTTON_POSITIVE:
                                ActivityCompat.requestPermissions(Podcast_1604923773_255a74cfab.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, pendingRingtoneType);
                                break;
                        }
                    }
                }, new DialogInterface.OnCancelListener()
                {
                    public void onCancel(DialogInterface dialog)
                    {
                        pendingRingtoneType = -1;
                        pendingItemPosition = -1;
                    }
                });
            } else {

                // No explanation needed, we can request the permission.

                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, pendingRingtoneType);
            }
        } else {
            // Types 1, 2 and 3 map to ringtone, notification and alarm; any other value does
            // nothing, and the pending pair is cleared either way.
            switch (pendingRingtoneType) {
                default:
                    break;
                case 1:
                    setItemAsRingtone(pendingItemPosition, RingtoneManager.TYPE_RINGTONE);
                    break;
                case 2:
                    setItemAsRingtone(pendingItemPosition, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                case 3:
                    setItemAsRingtone(pendingItemPosition, RingtoneManager.TYPE_ALARM);
                    break;
            }
            pendingRingtoneType = -1;
            pendingItemPosition = -1;
        }
    }

    /**
     * Explains the need, then on OK opens the system write-settings screen for this package with
     * request 50, and onActivityResult resumes from there. Any other button or a cancel drops the
     * pending pair.
     */
    private void requestWriteSettingsPermission(final int type, final int index)
    {
        pendingRingtoneType = type;
        pendingItemPosition = index;

        showConfirmDialog(getString(R.string.write_settings_permission_request), new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                switch (which) {
                    default:
                    case DialogInterface.BUTTON_NEUTRAL:
                    case DialogInterface.BUTTON_NEGATIVE:
                        pendingRingtoneType = -1;
                        pendingItemPosition = -1;
                        break;
                    case DialogInterface.BUTTON_POSITIVE:
                        Intent writeIntent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        writeIntent.setData(Uri.parse("package:com.mivorio.dev468896.app500418"));
                        startActivityForResult(writeIntent, 50);
                        break;
                }
            }
        }, new DialogInterface.OnCancelListener()
        {
            public void onCancel(DialogInterface dialog)
            {
                pendingRingtoneType = -1;
                pendingItemPosition = -1;
            }
        });
    }

    /**
     * Checks in order: external storage mounted, playlist present, valid row with an item, not a
     * live stream. The ringtone type also needs hasNoPhoneRadio to be true; notification and alarm
     * do not. SetRingtoneService gets the item, playlist folder and type; each failed check shows
     * its own toast.
     */
    private void setItemAsRingtone(int index, int type)
    {
        boolean sdCardAvailable = isExternalStorageMounted();
        if (sdCardAvailable) {
            boolean havePlaylist = playlist != null;
            if (havePlaylist) {
                boolean isValidIndex = playlist.isValidIndex(index);
                AudioItem item = isValidIndex ? playlist.getItem(index) : null;
                if (item != null) {
                    if (item.type.isLiveStream()) {
                        String typeLabel = getRingtoneTypeLabel(type);
                        String msg = getString(R.string.unable_to_set_live_stream, typeLabel);
                        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
                    } else {
                        boolean useRadio = hasNoPhoneRadio();
                        if (useRadio || type != RingtoneManager.TYPE_RINGTONE) {
                            Intent intent = new Intent(this, SetRingtoneService.class);
                            intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.AUDIO_ITEM", item);
                            intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                            intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_TYPE", type);
                            startService(intent);
                        } else {
                            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        }
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            String typeLabel = getRingtoneTypeLabel(type);
            String msg = getString(R.string.unable_to_set_no_external_storage, typeLabel);
            Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Seeds the manager's static holder with a playlist built without tracks but carrying id,
     * source, modes and episode activity, then sends EXPAND with the four array resource ids, the
     * file name and SAVE_AFTER_EXPANDING. PLAYLIST_EXPANDED or an ERROR_EXPANDING status stops the
     * progress started here.
     */
    private void expandPlaylist()
    {
        Intent intent = new Intent("com.mivorio.dev468896.app500418.Podcast_1604923773_255a74cfab.PlaylistManager.action.EXPAND", null, this.getApplicationContext(), Podcast_1604923773_255a74cfab_PlaylistManager.class);
        Playlist.PlaylistExpander builder = new Playlist.PlaylistExpander(this);
        builder.id = "Podcast_1604923773_255a74cfab/podcast_playlist_152";
        builder.source = Playlist.PlaylistSource.MANUAL;
        builder.shuffleMode = getPlaybackOrder();
        builder.repeatMode = RepeatMode.OFF;
        builder.activityClassName = "com.mivorio.dev468896.app500418.Podcast_1604923773_255a74cfab_Episode";
        Podcast_1604923773_255a74cfab_PlaylistManager.setCurrentPlaylist(builder.build());

        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILES_RES_ID", R.array.Podcast_1604923773_255a74cfab_track_files);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TITLES_RES_ID", R.array.Podcast_1604923773_255a74cfab_track_titles);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Podcast_1604923773_255a74cfab_track_descriptions);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Podcast_1604923773_255a74cfab_track_types);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", "Podcast_1604923773_255a74cfab_playlist.json");
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);
        startRefreshProgress();
    }

    /**
     * Progress shows as the refresh item's expanded action view; before onCreateOptionsMenu has
     * run there is no item, so the request is remembered instead.
     */
    private void startRefreshProgress()
    {
        if (refreshMenuItem != null) {
            MenuItemCompat.expandActionView(refreshMenuItem);
            startProgressWhenReady = false;
        } else {
            startProgressWhenReady = true;
        }
    }

    /**
     * Creates the adapter on first use; later calls swap in the playlist and attach the cache if
     * bound. Then restores the scroll position and handles a pending autoplay once both playlist
     * and service exist.
     */
    private void updateAdapter()
    {
        if (episodeList == null) {
            return;
        }

        if (episodeList.getAdapter() == null) {
            episodeList.setAdapter(new PlaylistAdapter2(this, this, this, playlist, audioCacheService, R.layout.podcast_list_row_podcast_1604923773_255a74cfab));
        } else {
            PlaylistAdapter2 adapter = (PlaylistAdapter2)episodeList.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
                if (audioCacheService != null) {
                    adapter.setCache(audioCacheService);
                }
            }
        }

        restoreScrollPosition();

        if (playlist != null && audioService != null) {
            boolean sameAs;
            // A pending autoPlayTrack starts only if the service is stopped, or paused on some
            // other playlist; paused on this same playlist it stays paused. The request is dropped
            // either way.
            if (autoPlayTrack >= 0) {
                sameAs = playlist.isSamePlaylist(audioService.getPlaylist());
                // Because && binds tighter than ||, this reads as isStopped() || (isPaused() &&
                // !sameAs).
                if (audioService.isStopped() || audioService.isPaused() && !sameAs) {
                    playTrack(autoPlayTrack);
                }
                autoPlayTrack = -1;
            } else if (playOnResume) {
                sameAs = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped() || audioService.isPaused() && !sameAs) {
                    playTrack(0);
                }
            } else {
                // Nothing pending: returns without touching playOnResume.
                return;
            }
            playOnResume = false;
        }
    }

    private ShuffleMode getPlaybackOrder()
    {
        ShuffleMode mode = ShuffleMode.SEQUENTIAL;
        if (mode == null) {
            if (playlist != null) {
                mode = playlist.shuffleMode;
            } else if (audioService != null) {
                mode = audioService.getShuffleMode();
            } else {
                mode = ShuffleMode.SEQUENTIAL;
            }
        }
        return mode;
    }

    /**
     * True when the service holds this same playlist, whether or not it is playing.
     */
    private boolean isPlayingThisPlaylist()
    {
        boolean isSamePlaylist = audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
        return isSamePlaylist;
    }

    /**
     * Scrolls to the row stored by saveScrollPosition in this activity's private preferences, or
     * to row 0 if none is stored.
     */
    private void restoreScrollPosition()
    {
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            int listIndex = prefs.getInt("listIndex", 0);

            if (episodeLayoutManager != null) {
                episodeLayoutManager.scrollToPosition(listIndex);
            }
        }
    }

    private void saveScrollPosition()
    {
        if (episodeLayoutManager == null) {
            return;
        }

        // findFirstCompletelyVisibleItemPosition gives -1 when no row is fully visible, as in an
        // empty list, and that is stored as 0. The playlist's state name and current index are
        // written alongside.
        int listIndex = episodeLayoutManager.findFirstCompletelyVisibleItemPosition();
        if (listIndex == -1) {
            listIndex = 0;
        }
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt("listIndex", listIndex);
                if (playlist != null) {
                    editor.putString("playerState", playlist.state.name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    private ServiceConnection audioServiceConnection = new ServiceConnection()
    {
        public void onServiceConnected(ComponentName className, IBinder service)
        {
            // The binder is a WeakBinder; the service is taken from its reference.
            audioService = (AudioService)((WeakBinder)service).reference.get();
            serviceBound = true;
            if (playlist != null && audioService != null) {
                Playlist tempPlaylist = audioService.getPlaylist();
                // A service without tracks receives this playlist; a service on the same playlist
                // keeps its own instance, which this activity and the adapter adopt so both share
                // one current index and state. A service on a different playlist is left alone.
                if (tempPlaylist == null || tempPlaylist.size() == 0) {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 2;
                    audioService.setAutoPlay(true);
                } else if (playlist.isSamePlaylist(tempPlaylist)) {
                    playlist = tempPlaylist;
                    audioService.playerType = 2;
                    audioService.setAutoPlay(true);
                    PlaylistAdapter2 adapter = (PlaylistAdapter2)episodeList.getAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(tempPlaylist);
                    }
                }

                // After the playlist decision the cache is reconciled against the service's
                // playback and any autoplay request is honoured; the menu is then rebuilt so
                // goto_current_track reflects the binding.
                cacheUpdateTask = new CacheUpdateTask();
                if (cacheUpdateTask != null) {
                    cacheUpdateTask.execute();
                }

                if (autoPlayTrack >= 0) {
                    playTrack(autoPlayTrack);
                    autoPlayTrack = -1;
                    playOnResume = false;
                } else if (playOnResume) {
                    playTrack(0);
                    playOnResume = false;
                }
            }
            supportInvalidateOptionsMenu();
        }

        // Only the flag is cleared; the service reference stays until onDestroy.
        public void onServiceDisconnected(ComponentName arg0)
        {
            serviceBound = false;
        }
    };

    private ServiceConnection cacheServiceConnection = new ServiceConnection()
    {
        public void onServiceConnected(ComponentName className, IBinder service)
        {
            // Calls mergeAndDelete with the shared audio_cache.dat name and then makes this
            // activity's own cache data the current one; a later LOADED broadcast for either name
            // triggers another reconciliation.
            audioCacheService = (AudioCacheService)((WeakBinder)service).reference.get();
            cacheServiceBound = true;
            audioCacheService.mergeAndDelete("audio_cache.dat");
            audioCacheService.setCurrentFile("Podcast_1604923773_255a74cfab_cache.dat");
            if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist())) {
                audioService.setAutoPlay(true);
            }
            PlaylistAdapter2 adapter = (PlaylistAdapter2)episodeList.getAdapter();
            if (adapter != null) {
                adapter.setCache(audioCacheService);
            }
            cacheUpdateTask = new CacheUpdateTask();
            if (cacheUpdateTask != null) {
                cacheUpdateTask.execute();
            }
        }

        // On a disconnect the adapter loses its cache so rows stop querying it; audioCacheService
        // itself isn't cleared here.
        public void onServiceDisconnected(ComponentName arg0)
        {
            cacheServiceBound = false;
            cacheStatusListener = null;
            PlaylistAdapter2 adapter = (PlaylistAdapter2)episodeList.getAdapter();
            if (adapter != null) {
                adapter.setCache((CacheSnapshot)null);
            }
        }
    };

    /**
     * Sends LOAD with the saved file name and maxAge in milliseconds; onCreate passes 0 after a
     * restore with track info pending and one day otherwise.
     */
    private void loadPlaylist(long maxAge)
    {
        Intent intent = new Intent("com.mivorio.dev468896.app500418.Podcast_1604923773_255a74cfab.PlaylistManager.action.LOAD", null, this, Podcast_1604923773_255a74cfab_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", "Podcast_1604923773_255a74cfab_playlist.json");
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(intent);
    }

    // Carries the current track and playback state over from the service's playlist and hands the playlist to the service.
    private void syncPlaylist(Playlist pl)
    {
        if (audioService != null && pl != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.prepare();
                // When the service's playlist already matches the field playlist, only the state
                // is copied. Otherwise the service must be on the same playlist, or this returns
                // and the service keeps its list.
                if (!servicePlaylist.matches((Object)playlist)) {
                    if (!servicePlaylist.isSamePlaylist(pl)) {
                        return;
                    }
                    // The service's index is kept if that slot in pl holds the service's current
                    // item; otherwise the item is searched for in pl, first as an item, then by
                    // URI. Example: service at index 3, new list with one episode inserted at the
                    // top, slot 3 differs and the search finds it at 4.
                    int index = servicePlaylist.getCurrentIndex();
                    if (index == -1 || !AudioItem.areSame(pl.getItem(index), audioService.getCurrentItem())) {
                        AudioItem current = audioService.getCurrentItem();
                        if (current != null) {
                            index = pl.indexOf(current);
                            if (index == -1) {
                                index = pl.indexOfUri(current.uri);
                            }
                        } else {
                            index = -1;
                        }
                    }
                    // An unresolved index of -1 leaves pl's current index as it was.
                    if (pl.isValidIndex(index)) {
                        pl.setCurrentIndex(index);
                    }
                }
                // pl takes the service's playback state and then becomes the service's playlist.
                pl.state = audioService.getState();
            }
            audioService.setPlaylist(pl);
            audioService.playerType = 2;
        }
    }

    public class SetRingtoneReceiver extends BroadcastReceiver
    {
        public void onReceive(Context context, Intent intent)
        {
            final String action = intent.getAction();
            if ("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_SET".equals(action)) {
            } else if ("com.mivorio.dev468896.app500418.SetRingtoneService.ERROR".equals(action)) {
            }
        }
    }

    /**
     * Receives the manager's results; the playlist itself comes from the static holder, not from
     * the intent.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver
    {
        public void onReceive(Context context, Intent intent)
        {
            final String action = intent.getAction();
            if ("com.mivorio.dev468896.app500418.Podcast_1604923773_255a74cfab.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Computed before the field is replaced: true when the service has no playlist or
                // is on the old one, and only then is the new instance handed over.
                boolean isSameAs = audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().isSamePlaylist(playlist));
                RepeatMode cachedRepeatMode = RepeatMode.OFF;
                ShuffleMode cachedShuffleMode = getPlaybackOrder();
                Playlist tempPlaylist = Podcast_1604923773_255a74cfab_PlaylistManager.getCurrentPlaylist();
                if (tempPlaylist != null) {
                    playlist = tempPlaylist;
                    // The loaded list gets repeat OFF and the order from getPlaybackOrder before
                    // it is synced, shown and saved.
                    playlist.repeatMode = cachedRepeatMode;
                    playlist.shuffleMode = cachedShuffleMode;
                    syncPlaylist(playlist);
                    updateAdapter();
                    savePlaylist();
                    if (isSameAs) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 2;
                    }

                    supportInvalidateOptionsMenu();
                }
            } else if ("com.mivorio.dev468896.app500418.Podcast_1604923773_255a74cfab.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // A failed load falls back to a full expansion from the resource arrays.
                expandPlaylist();
            } else if ("com.mivorio.dev468896.app500418.Podcast_1604923773_255a74cfab.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                // Handled like a load except that nothing is saved here, since EXPAND already
                // asked for SAVE_AFTER_EXPANDING, and the progress indicator is stopped.
                boolean isSameAs = audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().isSamePlaylist(playlist));
                RepeatMode cachedRepeatMode = RepeatMode.OFF;
                ShuffleMode cachedShuffleMode = getPlaybackOrder();
                Playlist tempPlaylist = Podcast_1604923773_255a74cfab_PlaylistManager.getCurrentPlaylist();
                if (tempPlaylist != null) {
                    playlist = tempPlaylist;
                    playlist.repeatMode = cachedRepeatMode;
                    playlist.shuffleMode = cachedShuffleMode;
                    syncPlaylist(playlist);
                    updateAdapter();
                    if (isSameAs) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 2;
                    }
                    supportInvalidateOptionsMenu();
                }
                stopRefreshProgress();
            } else if ("com.mivorio.dev468896.app500418.Podcast_1604923773_255a74cfab.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            } else if ("com.mivorio.dev468896.app500418.Podcast_1604923773_255a74cfab.PlaylistManager.broadcast.ERROR".equals(action)) {
                final String statusStr = intent.getStringExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS");
                if (statusStr != null) {
                    // valueOf throws IllegalArgumentException for a status name it doesn't know.
                    PlaylistStatus status = PlaylistStatus.valueOf(statusStr);
                    switch (status) {
                        default:
                            break;
                        case ERROR_EXPANDING:
                            stopRefreshProgress();
                            // The feed could not be had: say so rather than leave the list empty.
                            Toast.makeText(Podcast_1604923773_255a74cfab.this, R.string.playback_error_no_playlist, Toast.LENGTH_LONG).show();
                            break;
                    }
                }
            }
        }
    }

    /**
     * Keeps the list in step with the cache: status changes and reloads of either cache data set
     * redraw it, deletions of URIs in this playlist toast, and errors with a message toast.
     */
    public class AudioCacheServiceReceiver extends BroadcastReceiver
    {
        public void onReceive(Context context, Intent intent)
        {
            final String action = intent.getAction();
            if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
                RecyclerView.Adapter adapter = episodeList.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED".equals(action) || "com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {// Find out if this playlist is affected
                String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0 && playlist != null) {
                    playlist.indexOfUri(fromUri);
                }
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED".equals(action)) {
                String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0 && playlist != null) {
                    if (playlist.indexOfUri(fromUri) != -1) {
                        // Only URIs that belong to this playlist produce the toast.
                        Toast.makeText(Podcast_1604923773_255a74cfab.this, R.string.downloaded_file_deleted, Toast.LENGTH_LONG).show();
                    }
                }
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED".equals(action)) {
                String filename = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILENAME");
                // A LOADED broadcast for the shared or this activity's cache reruns the
                // reconciliation as well as redrawing.
                if (filename != null && (filename.equals("audio_cache.dat") || filename.equals("Podcast_1604923773_255a74cfab_cache.dat"))) {
                    cacheUpdateTask = new CacheUpdateTask();
                    if (cacheUpdateTask != null) {
                        cacheUpdateTask.execute();
                    }
                    RecyclerView.Adapter adapter = episodeList.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED".equals(action)) {
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR".equals(action)) {
                String msg = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
                if (msg != null && msg.length() > 0) {
                    Toast.makeText(Podcast_1604923773_255a74cfab.this, msg, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Every broadcast is ignored unless the service holds this playlist, so playback of another
     * list never redraws this one. State changes redraw the list, position updates move the seek
     * bar and time text, and errors replace the title text.
     */
    public class AudioServiceReceiver extends BroadcastReceiver
    {
        public void onReceive(Context context, Intent intent)
        {
            final String action = intent.getAction();
            boolean calledFromActivity = isPlayingThisPlaylist();
            if (!calledFromActivity) {
                return;
            }
            if ("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED".equals(action)) {
                intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATE");
                intent.getIntExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);
                RecyclerView.Adapter adapter = episodeList.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED".equals(action)) {
                // Position updates are dropped while there is no seek bar.
                if (seekBar != null) {
                    int position = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(position);
                    String timeStr = FormatUtils.formatMilliseconds(position);
                    if (currentTimeView == null) {
                        currentTimeView = (TextView)findViewById(R.id.time_current);
                    }
                    if (currentTimeView != null) {
                        currentTimeView.setText(timeStr);
                    }
                }
            } else if ("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
            } else if ("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED".equals(action)) {
            } else if ("com.mivorio.dev468896.app500418.broadcast.ERROR".equals(action)) {
                // A null error message leaves the status text as it is.
                String errorMessage = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
                if (errorMessage != null) {
                    setBlankStatusText(errorMessage);
                }
            }
        }
    }

    /**
     * Each run applies indicatorVisible and then flips it: starting from false the view goes
     * INVISIBLE, then VISIBLE, and so on. Nothing changes until the time view has been found.
     */
    private BlinkTimer indicatorBlinker = new BlinkTimer(new Runnable()
    {
        @Override
        public void run()
        {
            if (currentTimeView != null) {
                int visibility = indicatorVisible ? View.VISIBLE : View.INVISIBLE;
                currentTimeView.setVisibility(visibility);
                indicatorVisible = !indicatorVisible;
            }
        }
    });

    /**
     * Reads the service position and shows it, or 0:00 when the position is -1. It reposts itself
     * every 1000 ms only while the service plays, so after a pause or stop it must be posted again
     * to resume.
     */
    private Runnable progressUpdater = new Runnable()
    {
        @Override
        public void run()
        {
            if (audioService == null || seekBar == null) {
                return;
            }

            int position = audioService.getPosition();
            if (position != -1) {
                seekBar.setProgress(position);
                String timeStr = FormatUtils.formatMilliseconds(position);
                if (currentTimeView == null) {
                    currentTimeView = (TextView)findViewById(R.id.time_current);
                }
                if (currentTimeView != null) {
                    currentTimeView.setText(timeStr);
                }
            } else {
                seekBar.setProgress(position);
                if (currentTimeView == null) {
                    currentTimeView = (TextView)findViewById(R.id.time_current);
                }
                if (currentTimeView != null) {
                    currentTimeView.setText("0:00");
                }
            }

            if (audioService.isPlaying()) {
                seekBar.postDelayed(progressUpdater, 1000);
            }
        }
    };

    /**
     * Reconciles the cache entry of every playlist item with the files on disk and, when the
     * service is bound, with its current playback; returns whether any entry changed so
     * onPostExecute redraws only then.
     */
    final class CacheUpdateTask extends AsyncTask
    {
        public CacheUpdateTask()
        {
        }

        @Override
        protected final Object doInBackground(Object[] params)
        {
            // The service fields are copied once at the start, so a later change to them does not
            // affect this run.
            final AudioCacheService cache = audioCacheService;
            final AudioService audioService = Podcast_1604923773_255a74cfab.this.audioService;
            boolean cacheDirty = false;
            if (playlist != null && cache != null) {
                // With keepFiles false every existence check fails, so downloaded flags are
                // cleared; autoDownload decides whether queued items are started here.
                boolean keepFiles = StorageUtils.isStorageAvailable();
                boolean autoDownload = StorageUtils.isStreamAllowed();
                if (audioService != null) {
                    boolean playingThisPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                    // When the service plays another list an AudioItem.empty() placeholder is
                    // compared instead of its item, and with playingThisPlaylist false no row
                    // counts as current anyway.
                    final AudioItem current = playingThisPlaylist ? audioService.getCurrentItem() : AudioItem.empty();
                    int size = playlist.size();
                    for (int i = 0; i < size; i++) {
                        if (isCancelled()) {
                            break;
                        }
                        AudioItem item = playlist.getItem(i);
                        if (item == null) {
                            continue;
                        }
                        String uri = item.uri;
                        boolean isCurrent = item.isSameAs(current);
                        // If cached entry exists, then update keep flag based on file existence
                        if (cache.contains(uri)) {
                            CacheItem entry = cache.getCacheItem(uri);
                            // An entry not flagged downloaded but marked DOWNLOADED gets the flag
                            // when its file exists and falls back to status NONE when it doesn't.
                            if (!entry.downloaded) {
                                if (entry.status == CacheStatus.DOWNLOADED) {
                                    boolean exists = keepFiles && (cache != null && entry.fileName != null) && entry.fileName.length() > 0 && (new File(cache.getFilePath(entry.fileName))).exists();
                                    if (exists) {
                                        cache.setDownloaded(uri, true);
                                    } else {
                                        cache.setStatus(uri, CacheStatus.NONE);
                                    }
                                    cacheDirty = true;
                                }
                            } else {
                                // An entry flagged downloaded whose file is gone loses the flag.
                                boolean exists = keepFiles && (cache != null && entry.fileName != null) && entry.fileName.length() > 0 && (new File(cache.getFilePath(entry.fileName))).exists();
                                if (!exists) {
                                    cache.setDownloaded(uri, false);
                                    cacheDirty = true;
                                }
                            }
                            CacheStatus status = entry.status;
                            // If autoDownload is turned on, start any queued items
                            if (autoDownload && status == CacheStatus.QUEUED) {
                                if (item.isRemote() && !item.type.isLiveStream()) {
                                    cache.download(item.uri, false);
                                }
                            } else if (status == CacheStatus.PLAYING || status == CacheStatus.STREAMING) {
                                // A PLAYING or STREAMING mark left on a track that isn't the
                                // service's current one becomes STOPPED.
                                if (!playingThisPlaylist || !isCurrent) {
                                    cache.setStatus(uri, CacheStatus.STOPPED);
                                    cacheDirty = true;
                                }
                            }
                        }
                        if (playingThisPlaylist && isCurrent) {
                            // This is the current track, so set the status appropriately.
                            if (audioService.isPlaying()) {
                                // The current track's status follows the service: STREAMING or
                                // PLAYING while playing, PAUSED while paused, unchanged otherwise.
                                if (audioService.isStreaming()) {
                                    cache.setStatus(uri, CacheStatus.STREAMING);
                                } else {
                                    cache.setStatus(uri, CacheStatus.PLAYING);
                                }
                                cacheDirty = true;
                            } else if (audioService.isPaused()) {
                                cache.setStatus(uri, CacheStatus.PAUSED);
                                cacheDirty = true;
                            }
                        }
                    }
                } else {
                    // Without a bound service only the file reconciliation runs; playback marks
                    // are left as they are.
                    int size = playlist.size();
                    for (int i = 0; i < size; i++) {
                        if (isCancelled()) {
                            break;
                        }
                        AudioItem item = playlist.getItem(i);
                        if (item == null) {
                            continue;
                        }
                        String uri = item.uri;
                        // If cached entry exists, then update keep flag based on file existence
                        if (cache.contains(uri)) {
                            CacheItem entry = cache.getCacheItem(uri);
                            if (!entry.downloaded) {
                                if (entry.status == CacheStatus.DOWNLOADED) {
                                    boolean exists = keepFiles && (cache != null && entry.fileName != null) && entry.fileName.length() > 0 && (new File(cache.getFilePath(entry.fileName))).exists();
                                    if (exists) {
                                        cache.setDownloaded(uri, true);
                                    } else {
                                        cache.setStatus(uri, CacheStatus.NONE);
                                    }
                                    cacheDirty = true;
                                }
                            } else {
                                boolean exists = keepFiles && (cache != null && entry.fileName != null) && entry.fileName.length() > 0 && (new File(cache.getFilePath(entry.fileName))).exists();
                                if (!exists) {
                                    cache.setDownloaded(uri, false);
                                    cacheDirty = true;
                                }
                            }
                        }
                    }
                }
            } else if (playlist != null) {
            }

            return cacheDirty;
        }

        @Override
        protected void onPostExecute(Object result)
        {
            // Skips redrawing when cancelled, when nothing changed, or when the list is gone.
            boolean dirty = (Boolean)result;
            if (!isCancelled() && dirty && episodeList != null) {
                RecyclerView.Adapter adapter = episodeList.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }

        @Override
        protected void onCancelled()
        {
        }
    }

    /**
     * Posted through uiHandler when no item is pending: removes the progress dialog and tells the
     * user the details could not be fetched.
     */
    final class PodcastTrackInfoErrorToast implements Runnable {

        // member variables -----------------------------------------------------

        final private Podcast_1604923773_255a74cfab podcast;

        // member variables -----------------------------------------------------

        // construction ---------------------------------------------------------

        PodcastTrackInfoErrorToast(Podcast_1604923773_255a74cfab podcast) {
            this.podcast = podcast;
        }

        // construction ---------------------------------------------------------

        // event handlers -------------------------------------------------------

        @Override
        public final void run() {
            podcast.removeDialog(3);
            Toast.makeText(
                podcast,
                R.string.unable_to_get_track_info,
                Toast.LENGTH_LONG
            ).show();
        }

        // event handlers -------------------------------------------------------

    }
}
