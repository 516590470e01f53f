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
import com.mivorio.dev468896.app500418.Playlist.PlaylistExpander;
import com.mivorio.dev468896.app500418.Playlist.PlaylistSource;
import com.mivorio.dev468896.app500418.Playlist.RepeatMode;
import com.mivorio.dev468896.app500418.Playlist.ShuffleMode;

import java.io.File;
import java.io.IOException;
import java.util.Date;

/**
 * Activity for playing audio from remote and local files. Displays a list of tracks.
 */
public class Podcast_1604904066_e09df392e9 extends MivorioActivity implements View.OnClickListener,
        PlaylistAdapter2.ContextMenuListener, PlaylistAdapter2.ItemClickListener {
    /**
     * Gates the two download entries of the item context menu; because it is static, every
     * instance of this screen shares the one setting.
     */
    private static boolean allowCacheDownload = true;
    /**
     * Shared by all instances; isAdEnabled asks it about the key "none" each time the base
     * activity checks whether ads are on.
     */
    private static MivorioActivity.AdHelper adHelper = new MivorioActivity.AdHelper();
    /**
     * Passed to ActivityUtils.getActivityTitle when a share text would otherwise be empty, so the
     * shared message falls back to a screen title.
     */
    int fallbackIndex = -1;
    /**
     * Sound type (1 ringtone, 2 notification, 3 alarm) that is waiting on a permission prompt or
     * on the system write-settings screen; -1 means nothing is pending, and each way out of the
     * request sets it back to -1.
     */
    private int permissionRequestCode = -1;
    /**
     * Track index paired with permissionRequestCode; onRequestPermissionsResult and
     * onActivityResult read it to finish setting the sound once access is granted, and it returns
     * to -1 together with the code.
     */
    private int pendingTrackIndex = -1;
    /**
     * Read again from PodcastPreferences on every onStart, so a change made on the preferences
     * screen is picked up when this screen comes back.
     */
    private PlayerType streamType = PlayerType.STREAM;
    
    /**
     * The list on screen. It is null until onCreate builds it or the playlist manager delivers it,
     * and it is replaced by the service's own instance when the bound service already holds the
     * same playlist, so both sides then share one object.
     */
    private Playlist playlist;
    private CacheSnapshot cacheSource;

    /**
     * Last row index passed to applyColors; a NO_POSITION call leaves the previous value in place.
     */
    private int selectedIndex;
    private int textColor = -536870913;
    private int secondaryTextColor = -536870913;

    /**
     * Saved playlist file name, handed to the playlist manager for save, load and expand, and also
     * wrapped into the load intent that play intents carry.
     */
    private static final String PLAYLIST_JSON_FILENAME = "Podcast_1604904066_e09df392e9_playlist.json";
    /**
     * Cache file that each cache connection and each onStart with a bound cache merges into the
     * current index and deletes; a LOADED broadcast naming it also starts a cache sync.
     */
    private static final String AUDIO_CACHE_FILENAME = "audio_cache.dat";
    /**
     * Cache index file that this screen makes current on the cache service right after that merge.
     */
    private static final String CACHE_INDEX_FILENAME = "Podcast_1604904066_e09df392e9_cache.dat";

    /**
     * Keeps the last real row index; offset plays no part in the result.
     */
    @Override
    protected final void applyColors(int index, int offset) {
        if (index != RecyclerView.NO_POSITION) {
            selectedIndex = index;
        }
    }
    
    /**
     * Builds the long-press menu from the item, its cache status and the player state. Each entry
     * uses its action as group id and the row position as item id, which onContextItemSelected
     * reads back. Nothing at all is added for a null playlist or an out-of-range position.
     */
    @Override
    public final void onCreateItemContextMenu(ContextMenu menu, int position) {
        if (playlist != null && playlist.isValidIndex(position)) {
            AudioItem item = playlist.getItem(position);
            if (item != null) {
                menu.setHeaderTitle(item.title);
            }
            else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
    
            if (audioCacheService != null) {
                String url;
                boolean canPlay;
                // Remote, downloadable items that are not yet in the cache get the
                // download-related entries; local, cached or non-downloadable items take the plain
                // play branch below.
                if (item != null && item.isDownloadable() && !item.isLocalFile()
                        && !audioCacheService.isCached(item.uri)) {
                    // canPlay stays false while the cache service reports the item QUEUED,
                    // DOWNLOADING, DOWNLOADED or PLAYING, so a second download is never offered
                    // for a file already on its way or done.
                    if (allowCacheDownload) {
                        url = item.uri;
                        CacheStatus status;
                        canPlay = false;
                        if (audioCacheService != null) {
                            status = audioCacheService.getStatus(url);
                            if (status == CacheStatus.QUEUED || status == CacheStatus.DOWNLOADING ||
                                    status == CacheStatus.DOWNLOADED || status == CacheStatus.PLAYING) {
                                canPlay = false;
                            }
                            else
                                canPlay = true;
        
                        }
                        if (canPlay) {
                            status = audioCacheService.getStatus(item.uri);
                            // An item that is currently streaming gets plain download but not
                            // download-and-play; an item with status NONE gets both entries.
                            if (status != CacheStatus.STREAMING) {
                                menu.add(CONTEXT_DOWNLOAD_AND_PLAY, position, 0, R.string.audio_context_menu_download_and_play);
                            }
                            menu.add(CONTEXT_DOWNLOAD, position, 0, R.string.audio_context_menu_download);
                        }
                    }
        
                    url = item.uri;
                    boolean canCancel = false;
                    if (audioCacheService != null) {
                        // cancel only appears for items that are downloading
                        CacheStatus status = audioCacheService.getStatus(url);
                        if (status == CacheStatus.DOWNLOADING)
                            canCancel = true;
                    }
                    if (canCancel)
                        menu.add(CONTEXT_CANCEL, position, 0, R.string.audio_context_menu_cancel_download);
        
                    // Stream is offered unless the item is already streaming, downloading,
                    // downloaded or playing, so a QUEUED item can still be streamed while it
                    // waits.
                    url = item.uri;
                    canPlay = false;
                    if (audioCacheService != null) {
                        CacheStatus status = audioCacheService.getStatus(url);
                        if (status == CacheStatus.STREAMING || status == CacheStatus.DOWNLOADING || 
                                status == CacheStatus.DOWNLOADED || status == CacheStatus.PLAYING) {
                            canPlay = false;
                        }
                        else
                            canPlay = true;
                    }
                    if (canPlay) {
                        menu.add(CONTEXT_STREAM, position, 0, R.string.audio_context_menu_stream);
                    }
                    
                    // True only when the service holds this playlist and this row is its current
                    // track; pause then also needs active playback, while stop accepts a paused
                    // player as well.
                    boolean isPlaying = audioService != null && playlist.isSamePlaylist(audioService.getPlaylist()) &&
                                    playlist.isCurrentIndex(position);
                    if (isPlaying && audioService.isPlaying()) {
                        menu.add(CONTEXT_PAUSE, position, 0, R.string.audio_context_menu_pause);
                    }
                    if (isPlaying && (audioService.isPlaying() || audioService.isPaused())) {
                        menu.add(CONTEXT_STOP, position, 0, R.string.audio_context_menu_stop);
                        
                        // Rewind is offered for the current track once the service has moved past
                        // 0 ms; for any other row the position saved in the cache decides instead.
                        if (audioService != null && audioService.getPosition() > 0) {
                            menu.add(CONTEXT_REWIND, position, 0, R.string.audio_context_menu_rewind);
                        }
                    }
                    else if (audioCacheService.getPosition(item.uri) > 0) {
                        menu.add(CONTEXT_REWIND, position, 0, R.string.audio_context_menu_rewind);
                    }
                }
                else {
                    // This branch reads the state stored on the playlist object rather than asking
                    // the service, so it relies on syncServicePlaylist copying the service state
                    // over or onServiceConnected adopting the service's own playlist instance.
                    boolean isCurrent = (audioService != null && playlist.isSamePlaylist(audioService.getPlaylist()) 
                                    && playlist.isCurrentIndex(position));
                    PlaybackState playbackState = playlist.state;
                    // Play is shown for every row except the current track while it is Playing, so
                    // a paused current track offers play again.
                    if (!isCurrent || playbackState != PlaybackState.Playing) {
                        menu.add(CONTEXT_PLAY, position, 0, R.string.audio_context_menu_play);
                    }
                    if (isCurrent) {
                        if (playbackState == PlaybackState.Playing || playbackState == PlaybackState.Preparing) {
                            menu.add(CONTEXT_PAUSE, position, 0, R.string.audio_context_menu_pause);
                        }
                        // Stop is offered for the current track in any state other than Stopped,
                        // which includes Paused and Preparing.
                        if (playbackState != PlaybackState.Stopped) {
                            menu.add(CONTEXT_STOP, position, 0, R.string.audio_context_menu_stop);
                        }
                        
                        if (audioService != null && audioService.getPosition() > 0) {
                            menu.add(CONTEXT_REWIND, position, 0, R.string.audio_context_menu_rewind);
                        }
                    }
                    else if (audioCacheService.getPosition(item.uri) > 0) {
                        menu.add(CONTEXT_REWIND, position, 0, R.string.audio_context_menu_rewind);
                    }

                    // Delete appears only when the cache service reports the item cached.
                    if (item != null && audioCacheService.isCached(item.uri)) {
                        menu.add(CONTEXT_DELETE, position, 0, R.string.audio_context_menu_delete);
                    }
                }
            }
            // Share does not depend on the cache service, so it is the only entry that can appear
            // while that service is unbound.
            if (shareEnabled) {
                menu.add(CONTEXT_SHARE, position, 0, R.string.audio_context_menu_share);
            }
        }
    }
    
    /**
     * Menu group ids; onContextItemSelected switches on them. They must stay distinct from one
     * another, from CONTEXT_TRACK_INFO, and from the groups 1, 2 and 3 that handle ringtone,
     * notification and alarm.
     */
    private static final int CONTEXT_PLAY = 15;
    private static final int CONTEXT_STREAM = 14;
    private static final int CONTEXT_DOWNLOAD_AND_PLAY = 11;
    private static final int CONTEXT_DOWNLOAD = 12;
    private static final int CONTEXT_CANCEL = 13;
    private static final int CONTEXT_PAUSE = 16;
    private static final int CONTEXT_STOP = 17;
    private static final int CONTEXT_REWIND = 18;
    private static final int CONTEXT_DELETE = 19;
    private static final int CONTEXT_SHARE = 4;
    
    
    /**
     * Set when the activity hands over a retained object for a configuration change and cleared
     * again in onPause.
     */
    private boolean retainedForConfig;
    
    /**
     * Inflated in onCreateDialog for dialog 2 and reused while that dialog exists; onPrepareDialog
     * fills it and onSaveInstanceState reads its scroll position.
     */
    private View trackInfoView;
    /** True when the track info dialog is visible. */
    boolean showingTrackInfo;
    /** The item being used to get track info. Non-null means a pending track info download. */
    AudioItem pendingItem;
    
    /** Async task to load track info. */
    TrackInfoTask infoTask;
    /** Header or first part of the last html page accessed. */
    volatile String lastHtml;
    
    /** Scroll position in track info description. */
    int trackInfoScrollY;
    /** Saved track info for display. */
    String trackInfoTitle, trackInfoAlbum, trackInfoArtist, trackInfoYear, trackInfoShoutcast, trackInfoDescription;

    /**
     * Decided by Playlist.isExpandable from the track resource arrays. When true the list comes
     * from the playlist manager (load first, expand if nothing is loaded), is saved in onStop and
     * is reloaded in onRestart; when false it is built straight from the arrays.
     */
    private boolean playlistExpandable;
    
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    

    /** Set to true if the expand/refresh action should be shown. */ 
    private boolean refreshPending;
    /**
     * Set in onCreateOptionsMenu only while refreshPending is true; while it is null, startRefresh
     * records progressPending instead of expanding the action view.
     */
    private MenuItem refreshMenuItem;
    /** Set to true if the refresh progress should start when the refresh action is ready. */
    private boolean progressPending;

    /**
     * Cached lookup of the title view; set to null after playback starts and in onStop so the next
     * setTrackTitle looks the view up again.
     */
    private TextView trackTitleView;
    
    /**
     * Saves the current playlist as JSON.
     */
    private void savePlaylist() {
        // The intent carries only the action and the file name, so the playlist itself is handed
        // over through the manager's static current-playlist slot, which is filled before the
        // service starts; PLAYLIST_SAVED comes back to PlaylistManagerReceiver.
        Intent intent = new Intent("com.mivorio.dev468896.app500418.Podcast_1604904066_e09df392e9.PlaylistManager.action.SAVE",
                null, this, Podcast_1604904066_e09df392e9_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", PLAYLIST_JSON_FILENAME);
        
        Podcast_1604904066_e09df392e9_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }
    
    /**
     * Loads the saved playlist for this activity.
     * 
     * @param maxAge Maximum age in milliseconds of a saved playlist.
     */
    private void loadPlaylist(long maxAge) {
        // The manager answers with PLAYLIST_LOADED, which installs the playlist, or
        // PLAYLIST_NOT_LOADED, which makes this screen expand the playlist from its resource
        // arrays instead.
        Intent intent = new Intent("com.mivorio.dev468896.app500418.Podcast_1604904066_e09df392e9.PlaylistManager.action.LOAD",
                null, this, Podcast_1604904066_e09df392e9_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", PLAYLIST_JSON_FILENAME);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(intent);
    }
    
    /**
     * Wraps createPlayIntent as a service PendingIntent. Callers pass a fresh RequestCodes.next()
     * id because the platform matches PendingIntents by request code and intent while ignoring
     * extras, and with flags 0 a match would hand back the earlier one with its old track index.
     */
    static PendingIntent createPlayPendingIntent(Context context, Playlist playlist, int index, String title, int id) {
        return PendingIntent.getService(context, id, createPlayIntent(context, playlist, index, title), 0);
    }
    
    /**
     * Builds the PLAY intent for AudioService with the track index, the player type, the playlist
     * id when there is a playlist, the manager's action prefix, a non-empty title, and a
     * PendingIntent that starts a load of the saved playlist file, so whoever fires it later also
     * holds the means to reload that playlist.
     */
    private static Intent createPlayIntent(Context context, Playlist playlist, int index, String title) {
        Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, context,
                AudioService.class);
        intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", index);
        intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
        if (playlist != null)
            intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_ID", playlist.id);
        intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_MANAGER_PREFIX",
                Podcast_1604904066_e09df392e9_PlaylistManager.getActionPrefix());
        if (title != null && !title.isEmpty()) {
            intent.putExtra("com.mivorio.dev468896.app500418.extra.TITLE", title);
        }
        Intent loadIntent = Podcast_1604904066_e09df392e9_PlaylistManager.createLoadIntent(context, PLAYLIST_JSON_FILENAME);
        intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_LOAD_INTENT",
                        PendingIntent.getService(context, RequestCodes.next(), loadIntent, 0));
        return intent;
    }
    
    /**
     * Builds the "listening to" text for sharing.
     * @return String containing the URL and optionally, track title, album, artist and release date.
     */
    private String buildNowPlayingText(AudioItem item) {
        // Builds "title (album, artist, date) uri", dropping empty parts, and passes the result
        // through the listening_to string. For title "Ep 1", empty album, artist "Band" and uri
        // "ep1.mp3" the inner text is "Ep 1 (Band) ep1.mp3"; with no title only the uri is used,
        // and a null item gives an empty argument.
        String url = "";
        if (item != null) {
            String title = item.title;
            if (title != null && title.length() > 0) {
                String album = item.album;
                String artist = item.artist;
                String date = item.date;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasDate = date != null && date.length() > 0;
                if (hasAlbum || hasArtist || hasDate) {
                    title += " (";
                    Date d;
                    if (hasAlbum) {
                        title += album;
                        if (hasArtist)
                            title += ", " + artist;
                        if (hasDate) {
                            // The date string is parsed by DateParser and printed as an
                            // abbreviated date using the device's settings.
                            d = DateParser.parse(date);
                            title += ", " + DateUtils.formatDateTime(this, d.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
                        }
                    }
                    else if (hasArtist) {
                        title += artist;
                        if (hasDate) {
                            d = DateParser.parse(date);
                            title += ", " + DateUtils.formatDateTime(this, d.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
                        }
                    }
                    else if (hasDate) {
                        // With a date alone nothing precedes it inside the brackets, so no
                        // separator is added: "Ep 1" with only a date becomes "Ep 1 (<date>)".
                        d = DateParser.parse(date);
                        title += DateUtils.formatDateTime(this, d.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
                    }
                    title += ")";
                }
                if (title.length() > 0)
                    url += title + " ";
                url += item.uri;
            }
            else {
                String path = item.uri;
                if (path != null && path.length() > 0)
                    url += item.uri;
            }
        }
        return getString(R.string.listening_to, url);
    }
    
    /**
     * Shows the track info dialog once the track info for an item has been retrieved.
     * @param item Audio item whose track info is shown
     * @param result Result of the info task. {@code null} or the "none" result means no
     * additional metadata is shown.
     */
    private void showTrackInfo(final AudioItem item, final DownloadResult result) {
        // Clears infoTask and pendingItem at once, marking the lookup as finished, then posts the
        // dialog work to the main handler so it runs on the UI thread whichever thread delivers
        // the result.
        infoTask = null;
        pendingItem = null;
        if (mainHandler != null) {
            mainHandler.post(new Runnable() {
                
                @Override
                public void run() {
                    // clean up previous info dialog
                    removeDialog(3);
                    
                    String line1 = "";
                    String shoutcast = "";
                    // A null result or the empty DownloadResult shows only the item title; a
                    // stream result puts its song title two line breaks below the item title and
                    // fills the listener, peak, maximum and bitrate summary.
                    if (result == null || result == DownloadResult.empty()) {
                        line1 = item.title;
                    }
                    else {
                        String newLine = System.getProperty("line.separator");
                        if (result.getSongTitle().length() > 0)
                            line1 = item.title + newLine + newLine + result.getSongTitle();
                        else
                            line1 = item.title;
                        String onlineText;
                        // Any non-zero online field counts as online.
                        if (result.online != 0)
                            onlineText = getString(R.string.metadata_status_online);
                        else
                            onlineText = getString(R.string.metadata_status_offline);
                        
                        shoutcast = onlineText + newLine;
                        shoutcast += getString(R.string.metadata_current_listeners,
                                result.currentListeners, result.uniqueListeners) + newLine;
                        shoutcast += getString(R.string.metadata_peak_listeners,
                                result.peakListeners) + newLine;
                        shoutcast += getString(R.string.metadata_max_listeners,
                                result.maxListeners) + newLine;
                        shoutcast += getString(R.string.metadata_bitrate,
                                result.bitrate);
                    }
                    // Only the title, the stream summary and the item's description are filled;
                    // artist, album and year are emptied so onPrepareDialog hides those sections.
                    trackInfoTitle = line1;
                    trackInfoShoutcast = shoutcast;
                    trackInfoArtist = "";
                    trackInfoAlbum = "";
                    trackInfoYear = "";
                    trackInfoDescription = item.description;
                    
                    // A newly shown item starts its description at the top rather than at the
                    // previous dialog's scroll offset.
                    trackInfoScrollY = 0;
                    
                    // showingTrackInfo must be true before showDialog, because onPrepareDialog
                    // fills the view only while it is set.
                    showingTrackInfo = true;
                    showDialog(2);
                    
                    differsFromLast(item.uri);
                }
    
            });
        }
    }

    /**
     * Applies the mode to the bound service and to the playlist, then stores the enum name under
     * REPEAT_MODE; commit writes synchronously. A null or empty message skips the toast, which is
     * how the options menu calls it.
     */
    private void setRepeatMode(RepeatMode mode, String message) {
        if (audioService != null)
            audioService.setRepeatMode(mode);
        if (playlist != null)
            playlist.repeatMode = mode;
        // The repeat mode is saved under the preference name
        // "com.mivorio.dev468896.app500418.SoundBoardActivity".
        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev468896.app500418.SoundBoardActivity",
                Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            // One Toast is kept and its text replaced, so quick repeated changes update the same
            // popup instead of queueing several.
            if (toast == null)
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            if (toast != null) {
                toast.setText(message);
                toast.show();
            }
        }
    }

    /**
     * The same click listener serves both buttons and tells them apart by the which argument
     * (BUTTON_POSITIVE or BUTTON_NEGATIVE); cancelListener covers dismissal by back press or an
     * outside touch.
     */
    private void showConfirmDialog(String message,
                final DialogInterface.OnClickListener positiveListener,
                final DialogInterface.OnCancelListener cancelListener) {
        new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, positiveListener).setNegativeButton(android.R.string.cancel, positiveListener)
                .setOnCancelListener(cancelListener).create().show();
    }

    /**
     * Returns true if the given url differs from the last accessed page.
     */
    private boolean differsFromLast(String url) {
        // A null url counts as not different, so a live item without a uri shows title-only info
        // instead of starting a lookup.
        if (url != null) {
            if (!url.equals(lastHtml)) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Records the request first. Without storage permission it either explains through a confirm
     * dialog, whose OK then asks, or asks directly with the sound type as request code, leaving
     * the pending fields for onRequestPermissionsResult. With permission it sets the sound at once
     * and clears the fields; a type other than 1, 2 or 3 sets nothing but still clears them.
     */
    private void requestSetSound(int type, final int index) {
        permissionRequestCode = type;
        pendingTrackIndex = index;
        if ((ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                DialogInterface.OnClickListener positiveListener =
                        new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                        case DialogInterface.BUTTON_POSITIVE:
                            ActivityCompat.requestPermissions(Podcast_1604904066_e09df392e9.this,
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    permissionRequestCode);
                            break;
                        case DialogInterface.BUTTON_NEGATIVE:
                            // Cancel, back or any other button ends the request and forgets the
                            // pending track.
                            permissionRequestCode = -1;
                            pendingTrackIndex = -1;
                            break;
                        default:
                            permissionRequestCode = -1;
                            pendingTrackIndex = -1;
                            break;
                        }
                    }
                };
                DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        permissionRequestCode = -1;
                        pendingTrackIndex = -1;
                    }
                    
                };
                showConfirmDialog(getString(R.string.file_save_permission_request), positiveListener, cancelListener);
                return;
            }
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    type);
            return;
        }
        switch (type) {
        case 1:
            setAsSound(index, RingtoneManager.TYPE_RINGTONE);
            break;
        case 2:
            setAsSound(index, RingtoneManager.TYPE_NOTIFICATION);
            break;
        case 3:
            setAsSound(index, RingtoneManager.TYPE_ALARM);
            break;
        }
        permissionRequestCode = -1;
        pendingTrackIndex = -1;
    }


    /**
     * statusText is what onSaveInstanceState stores, so the title shown here comes back after
     * recreation.
     */
    private void setTrackTitle(String title) {
        statusText = title;
        if (trackTitleView == null)
            trackTitleView = (TextView) findViewById(R.id.track_title);
        if (trackTitleView != null)
            trackTitleView.setText(title);
    }


    /**
     * Writing system sounds needs the write-settings grant, which is not given through a runtime
     * permission prompt: after confirmation the system settings page opens with request code 50,
     * and onActivityResult checks the grant again before continuing with requestSetSound.
     */
    private void requestWriteSettings(int type, final int index) {
        permissionRequestCode = type;
        pendingTrackIndex = index;
        DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                    // The package part of the uri points the settings screen at this app's own
                    // entry.
                    intent.setData(Uri.parse("package:" + "com.mivorio.dev468896.app500418"));
                    startActivityForResult(intent, 50);
                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                    permissionRequestCode = -1;
                    pendingTrackIndex = -1;
                    break;
                default:
                    permissionRequestCode = -1;
                    pendingTrackIndex = -1;
                    break;
                }
            }
        };
        DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                permissionRequestCode = -1;
                pendingTrackIndex = -1;
            }
            
        };
        showConfirmDialog(getString(R.string.write_settings_permission_request), positiveListener, cancelListener);
    }

    /**
     * Checks run in order and the first failure shows a toast and stops: storage mounted, playlist
     * present, valid index, not a live stream, and a phone radio for ringtones. Otherwise
     * SetRingtoneService receives the item, the playlist folder and the sound type, and its answer
     * comes back as a local broadcast.
     */
    private void setAsSound(int index, int soundType) {
        if (!isExternalStorageMounted()) {
            Toast.makeText(this,
                    getString(R.string.unable_to_set_no_external_storage,
                            soundTypeName(soundType)), Toast.LENGTH_LONG).show();
            return;
        }
        if (playlist == null) {
            Toast.makeText(Podcast_1604904066_e09df392e9.this, R.string.error_no_playlist,
                    Toast.LENGTH_LONG).show();
            return;
        }
        AudioItem item = null;
        if (playlist.isValidIndex(index))
            item = playlist.getItem(index);
        if (item == null) {
            Toast.makeText(Podcast_1604904066_e09df392e9.this,
                    R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            return;
        }
        if (item.type.isLiveStream()) {
            Toast.makeText(this,
                    getString(R.string.unable_to_set_live_stream, soundTypeName(soundType)),
                    Toast.LENGTH_LONG).show();
            return;
        }
        // isCellularDevice counts a missing TelephonyManager as cellular, so only devices
        // reporting PHONE_TYPE_NONE are refused a ringtone.
        if (!isCellularDevice(this) && soundType == RingtoneManager.TYPE_RINGTONE) {
            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
                    Toast.LENGTH_LONG).show();
            return;
        }
        
        Intent intent = new Intent(this, SetRingtoneService.class);
        intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.AUDIO_ITEM", item);
        intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
        intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_TYPE", soundType);
        startService(intent);
    }
    
    /**
     * Moves the playlist's current index first, then reads the item through the adapter, so
     * nothing else happens before refreshAdapter has installed an adapter or while the audio
     * service is unbound; the index change still stays on the playlist.
     */
    private void playTrack(int index) {
        if (playlist != null)
            playlist.setCurrentIndex(index);
        PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
        AudioItem item = null;
        if (adapter != null)
            item = adapter.getItem(index);
        if (item != null && audioService != null) {
            // The service gets this playlist object and auto-play before the play intent arrives,
            // and the track index travels as an extra.
            audioService.setPlaylist(playlist);
            audioService.playerType = 2;
            audioService.setAutoPlay(true);
            Intent playIntent = new Intent(audioService.getPlayAction(), null, Podcast_1604904066_e09df392e9.this,
                    audioService.getClass());
            playIntent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", index);
            
            // if the selected track has a saved position, put the position in the play intent
            if (audioCacheService != null) {
                // A saved position of 0 or more is sent as SEEK_TO so playback starts there; a
                // negative value is left out.
                int lastPos = audioCacheService.getPosition(item.uri);
                if (lastPos >= 0)
                    playIntent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", lastPos);
            }

            Podcast_1604904066_e09df392e9.this.startService(playIntent);

            trackTitleView = null;
            
            // If the service is not bound at this moment, the play intent is also used to bind it;
            // serviceBinding then keeps onStart from binding a second time.
            if (!serviceBound) {
                serviceBinding = true;
                Podcast_1604904066_e09df392e9.this.bindService(playIntent, audioConnection, Context.BIND_AUTO_CREATE);
            }
        }
    }


    /**
     * Maps the three RingtoneManager types to display names for the error toasts; any other value
     * throws IllegalArgumentException, so callers must pass only those three.
     */
    private String soundTypeName(int soundType) {
        int resId;
        switch (soundType) {
        case RingtoneManager.TYPE_RINGTONE:
            resId = R.string.ringtone;
            break;
        case RingtoneManager.TYPE_NOTIFICATION:
            resId = R.string.notification_sound;
            break;
        case RingtoneManager.TYPE_ALARM:
            resId = R.string.alarm_sound;
            break;
        default:
            throw new IllegalArgumentException("Invalid type: " + soundType);
        }
        return getString(resId);
    }


    /**
     * Produces "podcast_event".
     */
    private static String getEventName() {
        return "Podcast".toLowerCase() + "_event";
    }
    

    /**
     * Asks the manager service to fill a playlist from this screen's resource arrays. The expander
     * playlist goes into the static slot first, with the same id that onCreate builds, manual
     * source, OFF repeat and the current shuffle mode, and SAVE_AFTER_EXPANDING asks the manager
     * to save the result. The outcome returns as PLAYLIST_EXPANDED or ERROR, and both stop the
     * refresh progress started here.
     */
    private void expandPlaylist() {
        Intent loadIntent = new Intent("com.mivorio.dev468896.app500418.Podcast_1604904066_e09df392e9.PlaylistManager.action.EXPAND",
                null, getApplicationContext(), Podcast_1604904066_e09df392e9_PlaylistManager.class);
        
        PlaylistExpander expander = new PlaylistExpander(this);
        expander.id = "Podcast_1604904066_e09df392e9/podcast_playlist_105";
        expander.source = PlaylistSource.MANUAL;
        expander.shuffleMode = currentShuffleMode();
        expander.repeatMode = RepeatMode.OFF;
        expander.activityClassName = "com.mivorio.dev468896.app500418.Podcast_1604904066_e09df392e9_Episode";
        Podcast_1604904066_e09df392e9_PlaylistManager.setCurrentPlaylist(expander.build());
        
        loadIntent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILES_RES_ID",
                R.array.Podcast_1604904066_e09df392e9_track_files);
        loadIntent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TITLES_RES_ID",
                R.array.Podcast_1604904066_e09df392e9_track_titles);
        loadIntent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                R.array.Podcast_1604904066_e09df392e9_track_descriptions);
        loadIntent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                R.array.Podcast_1604904066_e09df392e9_track_types);
        loadIntent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", PLAYLIST_JSON_FILENAME);
        loadIntent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(loadIntent);
    
        startRefresh();
    }
    
    /**
     * Call to update the adapter when the playlist has changed or the cache service is available.
     */
    private void refreshAdapter() {
        // Needs the recycler view from onCreate. The adapter is created once with the cache
        // service as it is then, possibly null, and is later given each new playlist and cache;
        // the saved scroll index is reapplied every time.
        if (recyclerView == null)
            return;
        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(new PlaylistAdapter2(this, this, this, playlist,
                            audioCacheService, R.layout.podcast_list_row_podcast_1604904066_e09df392e9));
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

        // Auto-play waits until both a playlist and the audio service exist; whichever of this
        // method and onServiceConnected sees both first consumes autoPlayTrack. Here the track
        // starts only if the service is stopped, or paused on another playlist, so a track from
        // this playlist that is already going is not restarted; the request is cleared either way.
        if (playlist != null && audioService != null) {
            if (autoPlayTrack >= 0) {
                boolean isCurrentPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !isCurrentPlaylist))
                    playTrack(autoPlayTrack);
                autoPlayTrack = -1;
            }
            else {
                // Without a pending resume nothing else happens; with one, track 0 starts under
                // the same stopped-or-paused-elsewhere rule.
                if (!resumePending)
                    return;
                boolean isCurrentPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !isCurrentPlaylist)) {
                    playTrack(0);
                }
            }
            resumePending = false;
        }
    }
    

    /**
     * Handles the transport buttons. Play, pause and stop go to the service as intents; previous
     * and next go to the service only when it holds this playlist, otherwise they just move the
     * playlist's own index and redraw, so the highlighted row changes without any playback.
     */
    @Override
    public void onClick(View v) {
        if (v == null)
            return;
        final int id = v.getId();
        if (id == R.id.play) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.playerType = 2;
                Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                // Play continues at the playlist's current index, or index 0 when there is no
                // playlist.
                int index = playlist != null ? playlist.getCurrentIndex() : 0;
                playIntent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", index);
                playIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
                startService(playIntent);
                
                getEventName();
                getString(R.string.Podcast_1604904066_e09df392e9_activity_title);
            }
        }
        else if (id == R.id.pause) {
            if (audioService != null) {
                Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                startService(intent);
            }
        }
        else if (id == R.id.stop) {
            if (audioService != null) {
                Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                startService(intent);
            }
        }
        else if (id == R.id.prev) {
            if (isCurrentPlaylistPlaying()) {
                Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                startService(intent);
            }
            else if (playlist != null) {
                playlist.previous();
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            }
            else {
                Toast.makeText(Podcast_1604904066_e09df392e9.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        }
        else if (id == R.id.next) {
            if (isCurrentPlaylistPlaying()) {
                Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                startService(intent);
            }
            else if (playlist != null) {
                playlist.next(Playlist.AdvanceReason.MANUAL);
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            }
            else {
                Toast.makeText(Podcast_1604904066_e09df392e9.this, R.string.error_no_playlist,
                                Toast.LENGTH_LONG).show();
            }
        }
        else if (id == R.id.indicator_shuffle) {
            if (currentShuffleMode() == ShuffleMode.SEQUENTIAL) {
                ShuffleMode mode = ShuffleMode.SHUFFLE;
                getString(R.string.audio_shuffle_is_on);
            }
            else {
                ShuffleMode mode = ShuffleMode.SEQUENTIAL;
                getString(R.string.audio_shuffle_is_off);
            }
        }
        else if (id == R.id.indicator_repeat) {
            RepeatMode mode = RepeatMode.OFF;
            switch (mode) {
            case ALL_TRACKS:
                mode = RepeatMode.OFF;
                setRepeatMode(mode, getString(R.string.repeat_is_off));
                break;
            case OFF:
                mode = RepeatMode.ONE_TRACK;
                setRepeatMode(mode, getString(R.string.repeating_current_song));
                break;
            case ONE_TRACK:
                mode = RepeatMode.ALL_TRACKS;
                setRepeatMode(mode, getString(R.string.repeating_all_songs));
                break;
            default:
                break;
            }
        }
    }

    /**
     * Gives the shuffle mode assigned to built, expanded and loaded playlists; mode starts as
     * SEQUENTIAL, so that is the value returned.
     */
    private ShuffleMode currentShuffleMode() {
        ShuffleMode mode = ShuffleMode.SEQUENTIAL;
        if (mode == null) {
            if (playlist != null)
                mode = playlist.shuffleMode;
            else if (audioService != null)
                mode = audioService.getShuffleMode();
            else
                mode = ShuffleMode.SEQUENTIAL;
        }
        return mode;
    }

    /**
     * Item ids carry the row position and group ids the action, as set in onCreateItemContextMenu.
     * An id of -1 or an unknown group goes to the base class, and each handled group returns true
     * even when its checks led to no action.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        final int index = item.getItemId();
        if (index != -1) {
            switch (item.getGroupId()) {
            case 1:
                // Sound entries need their allowed flag; the write-settings grant is checked
                // before the storage permission, so a user may be taken through both in turn.
                if (ringtoneAllowed) {
                    if (canWriteSettings())
                        requestSetSound(1, index);
                    else
                        requestWriteSettings(1, index);
                }
                break;
            case 2:
                if (notificationAllowed) {
                    if (canWriteSettings())
                        requestSetSound(2, index);
                    else
                        requestWriteSettings(2, index);
                }
                break;
            case 3:
                if (alarmAllowed) {
                    if (canWriteSettings())
                        requestSetSound(3, index);
                    else
                        requestWriteSettings(3, index);
                }
                break;
            case CONTEXT_SHARE:
                // The share text comes from buildNowPlayingText for the long-pressed row, not from
                // the track that is currently playing.
                if (shareEnabled) {
                    Intent intent = null;
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null) {
                            String url = buildNowPlayingText(audioItem);
                            if (url.length() == 0) {
                                url = getString(R.string.listening_to, ActivityUtils.getActivityTitle(
                                                this, fallbackIndex));
                            }
                            intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_TEXT, url);
                        }
                        else {
                            Toast.makeText(Podcast_1604904066_e09df392e9.this, R.string.error_could_not_get_selected_item,
                                            Toast.LENGTH_LONG).show();
                        }
                    }
                    else {
                        Toast.makeText(Podcast_1604904066_e09df392e9.this, R.string.error_no_playlist,
                                        Toast.LENGTH_LONG).show();
                    }
                    if (intent != null) {
                        startActivity(intent);
                    }
                }
                break;
                
            case CONTEXT_DOWNLOAD_AND_PLAY:
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(index);
                    // Live streams and non-downloadable items are ignored. The play PendingIntent
                    // travels with the download request, either by a direct call to the bound
                    // cache service or, when it is unbound, as AUTOPLAY and AUTOPLAY_INTENT extras
                    // on a DOWNLOAD intent that starts the service.
                    if (audioItem != null && audioItem.isDownloadable() && !audioItem.type.isLiveStream()) {
                        final int requestCode = RequestCodes.next();
                        PendingIntent intent = createPlayPendingIntent(Podcast_1604904066_e09df392e9.this,
                                        playlist, index, audioItem.title, requestCode);
                        if (intent != null) {
                            if (audioCacheService != null) {
                                audioCacheService.download(audioItem.uri, false, true, intent);
                            }
                            else {
                                Intent downloadIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null,
                                                Podcast_1604904066_e09df392e9.this.getApplicationContext(), AudioCacheService.class);
                                downloadIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", audioItem.uri);
                                downloadIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", true);
                                downloadIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY_INTENT", intent);
                                Podcast_1604904066_e09df392e9.this.startService(downloadIntent);
                            }

                            getEventName();
                            getString(R.string.Podcast_1604904066_e09df392e9_activity_title);
                        }
                        else {
                            Toast.makeText(Podcast_1604904066_e09df392e9.this,
                                            R.string.error_unable_to_start_audio_service,
                                            Toast.LENGTH_LONG).show();
                        }
                    }
                }
                break;

            case CONTEXT_DOWNLOAD:
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(index);
                    if (audioItem != null && audioItem.isDownloadable() && !audioItem.type.isLiveStream()) {
                        // Same direct-call-or-intent choice as download-and-play, with auto-play
                        // off and no play intent.
                        if (audioCacheService != null) {
                            audioCacheService.download(audioItem.uri, false);
                        }
                        else {
                            Intent downloadIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null,
                                            getApplicationContext(), AudioCacheService.class);
                            downloadIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", audioItem.uri);
                            downloadIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
                            startService(downloadIntent);
                        }
                    }
                }
                break;

            case CONTEXT_CANCEL:
                // Cancel has no intent route, so it does nothing while the cache service is
                // unbound; the menu only offers it while bound.
                if (playlist != null && audioCacheService != null) {
                    AudioItem audioItem = playlist.getItem(index);
                    if (audioItem != null)
                        audioCacheService.cancelDownload(audioItem.uri);
                }
                break;

            case CONTEXT_STREAM:
            // Stream and play both go through playTrack with the row index.
            case CONTEXT_PLAY:
                playTrack(index);

                getEventName();
                getString(R.string.Podcast_1604904066_e09df392e9_activity_title);

                break;

            case CONTEXT_PAUSE:
                // Pause and stop act only on the row that is the service's current track in this
                // playlist, so a menu opened on another row does nothing here.
                if (audioService != null && playlist != null && 
                    (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index))) {
                    audioService.playerType = 2;
                    audioService.setAutoPlay(true);
                    Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                break;
                
            case CONTEXT_STOP:
                if (audioService != null && playlist != null && 
                    (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index))) {
                    audioService.playerType = 2;
                    audioService.setAutoPlay(true);
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                break;

            case CONTEXT_REWIND:
                // For the current track the player seeks to 0 and the saved cache position is
                // cleared as well; for other rows only the saved position is cleared. The list is
                // redrawn only when a position was reset.
                if (audioService != null && playlist != null) {
                    boolean isSaved = false;
                    boolean isCurrentPlaylist = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index);
                    if (isCurrentPlaylist) {
                        audioService.playerType = 2;
                        audioService.setAutoPlay(true);
                        audioService.seekTo(0);
                        if (audioCacheService != null)
                            audioCacheService.setPosition(playlist.getUri(index), 0);
                        isSaved = true;
                    }
                    else if (audioCacheService != null) {
                        String uri = playlist.getUri(index);
                        audioCacheService.setPosition(uri, 0);
                        isSaved = true;
                    }
                    if (isSaved) {
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null)
                            adapter.notifyDataSetChanged();
                    }
                }
                break;
                
            case CONTEXT_DELETE:
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(index);
                    if (audioItem != null) {
                        // Deletion goes straight to the bound cache service, or through a DELETE
                        // intent when unbound; the DELETED broadcast that follows triggers a
                        // toast.
                        if (audioCacheService != null) {
                            audioCacheService.delete(audioItem.uri);
                        }
                        else {
                            Intent deleteIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null,
                                            getApplicationContext(), AudioCacheService.class);
                            deleteIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", audioItem.uri);
                            startService(deleteIntent);
                        }
                    }
                }
                break;

            case CONTEXT_TRACK_INFO:
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(index);
                    if (audioItem != null) {
                        // The item is parked in pendingItem and the progress dialog shown;
                        // onPrepareDialog for dialog 3 reads it and starts the lookup.
                        pendingItem = audioItem;
                        showDialog(3);
                    }
                }
                break;
                
            default:
                return super.onContextItemSelected(item);
            }
            return true;
        }
        return super.onContextItemSelected(item);
    }
    
    /**
     * Group id for the track info entry; it must differ from every other group id used in the
     * context menu.
     */
    private static final int CONTEXT_TRACK_INFO = 6;

    /**
     * Keeps the service playlist in step with a newly loaded playlist.
     */
    private void syncServicePlaylist(Playlist loadedPlaylist) {
        // Keeps the bound service in step with a freshly loaded playlist. If the service holds a
        // playlist that neither matches this screen's playlist nor has the same identity as the
        // loaded one, it returns and the service keeps its own. Otherwise the service's current
        // track is located in the loaded list, the service state copied over, and the loaded list
        // given to the service.
        if (audioService != null && loadedPlaylist != null) {
            Playlist currentPlaylist = audioService.getPlaylist();
            if (currentPlaylist != null) {
                Playlist.prepare();
                // At both call sites the playlist field already holds loadedPlaylist, so this
                // compares the service's playlist with the loaded one.
                if (!currentPlaylist.matches(playlist)) {
                    if (!currentPlaylist.isSamePlaylist(loadedPlaylist))
                        return;
                    // if the service's playing index still points at the service's current track, keep it
                    int current = currentPlaylist.getCurrentIndex();
                    // Keeps the old index when the loaded list has the same item there; otherwise
                    // searches by item, then by uri. Example: the service plays "B" at index 3 and
                    // the reloaded feed gained a new first episode, so index 3 now holds "A"; the
                    // search finds B at 4 and index 4 becomes current. If nothing is found the
                    // loaded list keeps its own index.
                    if (current == -1 || !AudioItem.areSame(loadedPlaylist.getItem(current), audioService.getCurrentItem())) {
                        AudioItem serviceCurrent = audioService.getCurrentItem();
                        if (serviceCurrent != null) {
                            current = loadedPlaylist.indexOf(serviceCurrent);
                            if (current == -1)
                                current = loadedPlaylist.indexOfUri(serviceCurrent.uri);
                        }
                        else
                            current = -1;
                    }
                    if (loadedPlaylist.isValidIndex(current))
                        loadedPlaylist.setCurrentIndex(current);
                }
                // Copying the service state lets the context menu, which reads playlist.state,
                // match what the player is really doing.
                loadedPlaylist.state = audioService.getState();
            }
            // Also reached when the service had no playlist at all, which gives it the loaded one.
            audioService.setPlaylist(loadedPlaylist);
            audioService.playerType = 2;
        }
    }

    /**
     * Finds the elapsed-time view lazily and caches it.
     */
    private void setCurrentTimeText(String text) {
        if (currentTimeView == null)
            currentTimeView = (TextView) findViewById(R.id.time_current);
        if (currentTimeView != null)
            currentTimeView.setText(text);
    }

    /**
     * Fixed switches of this screen: usesPlayerControls and showsNowPlayingText return false and
     * usesAudioCache returns true, the value onServiceConnected passes to setAutoPlay.
     */
    private static boolean usesPlayerControls() {
        return false;
    }

    private static boolean showsNowPlayingText() {
        return false;
    }

    private static boolean usesAudioCache() {
        return true;
    }

    /**
     * Applied to each playlist the manager delivers, so a repeat mode chosen in the menu stays on
     * the playlist only until the next load or expansion; the copy stored in preferences is not
     * read back in this class.
     */
    private static RepeatMode defaultRepeatMode() {
        return RepeatMode.OFF;
    }

    private static boolean savesLoadedState() {
        return false;
    }

    /**
     * Background pass that brings the cache index in line with files on disk and, when the audio
     * service is bound, with what it is playing. It returns whether any entry changed, and
     * onPostExecute redraws the list only then; onStop cancels it, and the loop checks for
     * cancellation before each item.
     */
    final class CacheSyncTask extends AsyncTask<Void, Void, Boolean> {

        public CacheSyncTask() {}

        @Override
        protected Boolean doInBackground(Void... params) {
            // The services are copied to locals once, since onStop can null the fields on the UI
            // thread while this runs.
            final AudioCacheService cache = audioCacheService;
            final AudioService audioService = Podcast_1604904066_e09df392e9.this.audioService;
            boolean changed = false;
            if (playlist != null && cache != null) {
                // When isCacheAllowed is false, file presence is never checked, so every pinned
                // entry is unpinned and every DOWNLOADED status reset to NONE. isStreamAllowed
                // decides whether QUEUED entries are sent to download again.
                boolean cacheOnWiFi = StorageUtils.isCacheAllowed();
                boolean automaticCleanup = StorageUtils.isStreamAllowed();
                if (audioService != null) {
                    // Play-state syncing applies only when the service holds this playlist;
                    // otherwise currentItem is the empty item and isPlaying is false.
                    boolean isPlaying = playlist.isSamePlaylist(audioService.getPlaylist());
                    AudioItem currentItem = isPlaying ? audioService.getCurrentItem() : AudioItem.empty();
                    // sync local cache with playing status
                    int playItems = playlist.size();
                    boolean checkStatus;
                    for (int i = 0; i < playItems && !this.isCancelled(); i++) {
                        AudioItem item = playlist.getItem(i);
                        if (item == null)
                            continue;

                        String uri = item.uri;
                        boolean isPlayingItem = item.isSameAs(currentItem);
                        checkStatus = cache.contains(uri);
                        if (checkStatus) {
                            CacheItem cached = cache.getCacheItem(uri);
                            // A pinned entry whose file is gone is unpinned; one whose file is
                            // present is left as it is.
                            if (cached.downloaded) {
                                boolean cacheFilesPresent = false;
                                if (cacheOnWiFi) {
                                    if (cache != null && cached.fileName != null && cached.fileName.length() > 0) {
                                        File f = new File(cache.getFilePath(cached.fileName));
                                        if (f.exists())
                                            cacheFilesPresent = true;
                                    }
                                }
                                if (!cacheFilesPresent) {
                                    // unpin the item
                                    cache.setDownloaded(uri, false);
                                    changed = true;
                                }
                            }
                            else if (cached.status == CacheStatus.DOWNLOADED) {
                                // An unpinned entry whose status says DOWNLOADED is pinned when
                                // its file exists and reset to NONE when not; either way counts as
                                // a change.
                                boolean cacheFilesPresent = false;
                                if (cacheOnWiFi) {
                                    if (cache != null && cached.fileName != null && cached.fileName.length() > 0) {
                                        File f = new File(cache.getFilePath(cached.fileName));
                                        if (f.exists())
                                            cacheFilesPresent = true;
                                    }
                                }
                                if (cacheFilesPresent)
                                    cache.setDownloaded(uri, true);
                                else
                                    cache.setStatus(uri, CacheStatus.NONE);
                                changed = true;
                            }
                            // QUEUED entries are restarted only when isStreamAllowed and the item
                            // is a downloadable, non-live file; PLAYING or STREAMING entries for
                            // anything but the service's current item become STOPPED.
                            CacheStatus status = cached.status;
                            if (status == CacheStatus.QUEUED && automaticCleanup) {
                                if (item.isDownloadable() && !item.type.isLiveStream()) {
                                    cache.download(item.uri, false);
                                }
                            }
                            else if ((status == CacheStatus.PLAYING || status == CacheStatus.STREAMING) && 
                                            (!isPlaying || !isPlayingItem)) {
                                cache.setStatus(uri, CacheStatus.STOPPED);
                                changed = true;
                            }
                        }
                        
                        // The service's current item is marked STREAMING or PLAYING while it
                        // plays, or PAUSED; a stopped player leaves the entry as set above.
                        // Because this write always counts as a change, a pass made while
                        // something plays always ends in a redraw.
                        if (isPlaying && isPlayingItem) {
                            if (audioService.isPlaying()) {
                                if (audioService.isStreaming()) {
                                    cache.setStatus(uri, CacheStatus.STREAMING);
                                    changed = true;
                                }
                                else {
                                    cache.setStatus(uri, CacheStatus.PLAYING);
                                    changed = true;
                                }
                            }
                            else if (audioService.isPaused()) {
                                cache.setStatus(uri, CacheStatus.PAUSED);
                                changed = true;
                            }
                        }
                    }
                }
                else {
                    // sync local cache with no playing status
                    int playItems = playlist.size();
                    // Without a bound audio service only the file checks run; queued and play
                    // statuses are left alone.
                    boolean checkStatus;
                    for (int i = 0; i < playItems && !this.isCancelled(); i++) {
                        AudioItem item = playlist.getItem(i);
                        if (item == null)
                            continue;
                        String uri = item.uri;
                        checkStatus = cache.contains(uri);
                        if (checkStatus) {
                            CacheItem cached = cache.getCacheItem(uri);
                            if (cached.downloaded) {
                                boolean cacheFilesPresent = false;
                                if (cacheOnWiFi) {
                                    if (cache != null && cached.fileName != null && cached.fileName.length() > 0) {
                                        File f = new File(cache.getFilePath(cached.fileName));
                                        if (f.exists())
                                            cacheFilesPresent = true;
                                    }
                                }
                                if (!cacheFilesPresent) {
                                    // unpin the item
                                    cache.setDownloaded(uri, false);
                                    changed = true;
                                }
                            }
                            else if (cached.status == CacheStatus.DOWNLOADED) {
                                boolean cacheFilesPresent = false;
                                if (cacheOnWiFi) {
                                    if (cache != null && cached.fileName != null && cached.fileName.length() > 0) {
                                        File f = new File(cache.getFilePath(cached.fileName));
                                        if (f.exists())
                                            cacheFilesPresent = true;
                                    }
                                }
                                if (cacheFilesPresent)
                                    cache.setDownloaded(uri, true);
                                else
                                    cache.setStatus(uri, CacheStatus.NONE);
                                changed = true;
                            }
                        }
                    }
                }
            }
            else if (playlist != null) {
                AudioCacheService service = cache;
            }
            return Boolean.valueOf(changed);
        }

        @Override
        protected void onCancelled() {
        }
        
        /**
         * Redraws only when the task was not cancelled, something changed and the recycler view
         * still exists.
         */
        @Override
        protected void onPostExecute(Boolean result) {
            if (!this.isCancelled() && result && Podcast_1604904066_e09df392e9.this.recyclerView != null) {
                RecyclerView.Adapter adapter = Podcast_1604904066_e09df392e9.this.recyclerView.getAdapter();
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            }
        }
    }
    
    /**
     * The latest sync task; a new one is made at each service connection and each cache index
     * load, and onStop cancels the current one.
     */
    private CacheSyncTask cacheTask;
    
    /**
     * Bound in onStart and by playTrack; the binder is a WeakBinder whose reference gives the
     * AudioService instance.
     */
    private ServiceConnection audioConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder serviceBinder) {
            // If the weak reference has been cleared, audioService is null and the playlist setup
            // below is skipped.
            audioService = (AudioService) ((WeakBinder) serviceBinder).reference.get();
            serviceBound = true;
            usesPlayerControls();

            // A service already holding a non-empty playlist with the same identity has its
            // instance adopted, so screen and service share one object; a service with no playlist
            // or an empty one is given this screen's playlist; a service holding some other
            // playlist is left alone.
            if (playlist != null && audioService != null) {
                Playlist currentPlaylist = audioService.getPlaylist();
                if (currentPlaylist != null && currentPlaylist.size() != 0) {
                    if (playlist.isSamePlaylist(currentPlaylist)) {
                        playlist = currentPlaylist;
                        audioService.playerType = 2;
                        audioService.setAutoPlay(usesAudioCache());
                        usesAudioCache();
                        PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
                        if (adapter != null)
                            adapter.setPlaylist(currentPlaylist);
                    }
                }
                else {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 2;
                    audioService.setAutoPlay(usesAudioCache());
                }
                usesAudioCache();
                
                // A sync runs on every connection so the row statuses match the service's current
                // playback.
                cacheTask = new CacheSyncTask();
                if (cacheTask != null)
                    cacheTask.execute();
                
                // Pending auto-play is handled here when refreshAdapter ran before the service
                // connected; autoPlayTrack takes priority over resumePending and both are cleared.
                // Unlike refreshAdapter, this path does not check whether the service is already
                // playing.
                if (autoPlayTrack >= 0) {
                    playTrack(autoPlayTrack);
                    autoPlayTrack = -1;
                    resumePending = false;
                }
                else if (resumePending) {
                    playTrack(0);
                    resumePending = false;
                }
            }
            
            // Rebuilds the options menu so the visibility of goto_current_track follows the
            // service.
            supportInvalidateOptionsMenu();
        }

        // Only the flag changes; the audioService reference stays until onDestroy.
        @Override
        public void onServiceDisconnected(ComponentName name) {
            serviceBound = false;
        }
    };
    /**
     * serviceBound is true between onServiceConnected and the unbind in onStop; serviceBinding is
     * set before bindService and cleared in onStop, so onStart does not bind again while a
     * connection is still pending.
     */
    private boolean serviceBound;
    /** True if service binding is currently in progress. */
    private boolean serviceBinding;

    /**
     * On connect, the old cache file is merged into the current index and deleted, this screen's
     * index file becomes current, the adapter gets the cache so rows show download state, and a
     * sync runs.
     */
    private ServiceConnection cacheConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder serviceBinder) {
            audioCacheService = (AudioCacheService) ((WeakBinder) serviceBinder).reference.get();
            cacheBound = true;
            audioCacheService.mergeAndDelete(AUDIO_CACHE_FILENAME);
            audioCacheService.setCurrentFile(CACHE_INDEX_FILENAME);
            usesAudioCache();

            // if the audio service is playing the current playlist, set resume on load flag.
            if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist())) {
                audioService.setAutoPlay(true);
            }

            PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
            if (adapter != null)
                adapter.setCache(audioCacheService);

            cacheTask = new CacheSyncTask();
            if (cacheTask != null)
                cacheTask.execute();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Detaching the cache from the adapter makes rows draw without cache state until the
            // next connection.
            cacheBound = false;
            cacheSource = null;
            usesAudioCache();
            PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
            if (adapter != null)
                adapter.setCache(null);
        }
    };
    /**
     * cacheBound is true between connect and the unbind in onStop; cacheBinding keeps onStart from
     * binding twice while a connection is pending.
     */
    private boolean cacheBound;
    /** True if service binding is currently in progress. */
    private boolean cacheBinding;

    /**
     * Both service references are null while unbound; most callers check before use.
     */
    private AudioService audioService;
    private AudioCacheService audioCacheService;

    /**
     * The three sound flags gate the ringtone, notification and alarm groups of the context menu;
     * shareEnabled gates the share entry and its handling.
     */
    private boolean ringtoneAllowed = false, notificationAllowed = false, alarmAllowed = false, shareEnabled = true;
    /**
     * When true the share item is shown as an always-visible action with an icon; when false it is
     * removed from the menu.
     */
    private boolean shareAsAction = true;
    
    /**
     * Receivers are created and registered in onStart only while null, then unregistered and set
     * back to null in onStop, so a null field means not registered.
     */
    private AudioServiceReceiver audioReceiver;
    private AudioCacheServiceReceiver audioCacheReceiver;
    private PlaylistManagerReceiver playlistReceiver;
    private SetRingtoneReceiver ringtoneReceiver;

    /**
     * Set in onCreate; all four receivers go through it, so only broadcasts sent through the local
     * manager in this process arrive.
     */
    private LocalBroadcastManager localBroadcastManager;

    /**
     * Created together with the activity, so it posts to the main thread's looper; showTrackInfo
     * and onPrepareDialog use it to move work there.
     */
    private final Handler mainHandler = new Handler();
    
    private SeekBar seekBar;
    private TextView currentTimeView;
    
    /**
     * Flip state for blinkHandler: each run shows or hides the elapsed-time view and then inverts
     * the flag.
     */
    private boolean blinkOn = false;
    private BlinkTimer blinkHandler = new BlinkTimer(new Runnable() {
        
        @Override
        public void run() {
            if (currentTimeView != null) {
                if (blinkOn)
                    currentTimeView.setVisibility(View.VISIBLE);
                else
                    currentTimeView.setVisibility(View.INVISIBLE);
                blinkOn = !blinkOn;
            }
        }
    });

    /**
     * Refreshes the seek bar and elapsed time from the service and re-posts itself every 1000 ms
     * only while the service is playing, so it stops by itself on pause or stop. A position of -1
     * shows as 0:00, and without a seek bar nothing is updated or re-posted.
     */
    private Runnable progressRunnable = new Runnable() {

        @Override
        public void run() {
            if (audioService != null) {
                if (seekBar != null) {
                    int position = audioService.getPosition();
                    if (position != -1) {
                        seekBar.setProgress(position);
                        setCurrentTimeText(FormatUtils.formatMilliseconds(position));
                    }
                    else {
                        seekBar.setProgress(position);
                        setCurrentTimeText("0:00");
                    }
                    if (audioService.isPlaying())
                        seekBar.postDelayed(Podcast_1604904066_e09df392e9.this.progressRunnable, 1000L);
                    return;
                }
                usesPlayerControls();
            }
        }
    };
    
    /**
     * Rotation recorded in onCreate so a later configuration change can be compared against it.
     */
    private int displayRotation = -1;
    
    /**
     * Track to start, taken from the AutoPlayTrack extra only on a fresh launch and not after
     * recreation; -1 means none.
     */
    private int autoPlayTrack = -1;

    @Override
    protected final boolean isHomeActivity() {
        return false;
    }

    @Override
    public final String[] getActivityClasses() {
        // The class names come from a string array resource.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected final String getActivityType() {
        return "Podcast";
    }

    /**
     * Opens the episode screen for the tapped row with only the index in the intent; the playlist
     * goes through the manager's static slot, set before launch. CLEAR_TOP clears any activities
     * above an episode screen already in the task, and the launch goes through
     * AdLoader.showInterstitial.
     */
    @Override
    public final void onItemClick(int index) {
        if (index < 0)
            return;
        Intent intent = new Intent(this, Podcast_1604904066_e09df392e9_Episode.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("TRACK_INDEX", index);
        Podcast_1604904066_e09df392e9_PlaylistManager.setCurrentPlaylist(playlist);
        AdLoader.showInterstitial(this, new IntentLauncher(this, intent));
    }

    @Override
    protected final String getActivityTitle() {
        return getString(R.string.Podcast_1604904066_e09df392e9_activity_title);
    }

    @Override
    protected final boolean isAdEnabled() {
        return adHelper.isEnabled(this, "none");
    }

    @Override
    protected final void setContentLayout() {
        setContentView(R.layout.audio_main);
    }

    /**
     * Code 50 is the write-settings screen opened by requestWriteSettings. resultCode is not
     * consulted; the grant is checked again directly, and with it the stored sound request
     * continues, without it the request is dropped.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 50) {
            if (canWriteSettings()) {
                if (permissionRequestCode != -1 && pendingTrackIndex != -1)
                    requestSetSound(permissionRequestCode, pendingTrackIndex);
            }
            else {
                permissionRequestCode = -1;
                pendingTrackIndex = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Marks that this instance is being kept for a configuration change; onPause clears it.
     */
    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        retainedForConfig = true;
        return (super.onRetainCustomNonConfigurationInstance());
    }

    /**
     * Permission request codes are the sound types from requestSetSound, so code 1 sets a
     * ringtone, 2 a notification and 3 an alarm sound with the stored index. An empty result, as
     * for an interrupted request, or a denial sets nothing, and the pending fields are cleared
     * after every code, including codes passed to the base class.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[],
                    int[] grantResults) {
        switch (requestCode) {
        case 1: {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                setAsSound(pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
            break;
        }
        case 2: {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                setAsSound(pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
            break;
        }
        case 3: {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                setAsSound(pendingTrackIndex, RingtoneManager.TYPE_ALARM);
            break;
        }
        default: {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            break;
        }
        }
        permissionRequestCode = -1;
        pendingTrackIndex = -1;
    }
    
    // --------------------
    // Activity Overrides
    // --------------------

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The recycler view and layout manager are set up before any restore or playlist work,
        // because refreshAdapter below needs them.
        super.onCreate(savedInstanceState);

        // set up local receiver to detect audio service events
        localBroadcastManager = LocalBroadcastManager.getInstance(this);

        setActivityTitle(R.string.Podcast_1604904066_e09df392e9_activity_title);
                
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        // Fixed size means adapter changes do not resize the RecyclerView itself, which saves
        // layout passes on each redraw.
        recyclerView.setHasFixedSize(true);
        
        // use a linear layout manager to scroll vertically
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        boolean restoringTrackInfo = false;
        if (savedInstanceState != null) {
            // Restore value of members from saved state
            showingTrackInfo = savedInstanceState.getBoolean(SHOWING_TRACK_INFO);
            // The track info state comes back from the bundle so an open dialog or a pending
            // lookup can be rebuilt; restoringTrackInfo notes a lookup that was in progress.
            lastHtml = savedInstanceState.getString(LAST_BAD7_PAGE);
            pendingItem = (AudioItem) savedInstanceState.getParcelable(GETTING_TRACK_INFO);
            restoringTrackInfo = pendingItem != null;
            trackInfoTitle = savedInstanceState.getString(TRACK_INFO_TITLE);
            trackInfoAlbum = savedInstanceState.getString(TRACK_INFO_ALBUM);
            trackInfoArtist = savedInstanceState.getString(TRACK_INFO_ARTIST);
            trackInfoYear = savedInstanceState.getString(TRACK_INFO_YEAR);
            trackInfoShoutcast = savedInstanceState.getString(TRACK_INFO_SHOUTCAST);
            trackInfoDescription = savedInstanceState.getString(TRACK_INFO_DESCRIPTION);
            trackInfoScrollY = savedInstanceState.getInt(TRACK_INFO_SCROLL, 0);
            statusText = savedInstanceState.getString(STATUS_TEXT);
            if (statusText != null)
                setTrackTitle(statusText);
            // Refresh progress and expandability are restored as saved, so a refresh that was
            // running before recreation shows again once the menu exists.
            this.progressPending = savedInstanceState.getBoolean(START_PROGRESS_WHEN_READY);
            this.refreshPending = savedInstanceState.getBoolean(NEED_REFRESH_ACTION);
            this.playlistExpandable = savedInstanceState.getBoolean(PLAYLIST_EXPANDABLE);
        }
        
        Intent intent = getIntent();
        // Auto-play is read only on a fresh launch, so recreation does not start the track a
        // second time.
        if ((intent != null) && (savedInstanceState == null)) {
            autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }
        
        resumePending = false;
        // If the manager is already loading or expanding, no new request is sent and the result
        // arrives as a broadcast to the receiver registered in onStart; on a fresh launch the
        // expandable flags are recomputed, and refresh progress starts only while an expansion
        // runs.
        if (!Podcast_1604904066_e09df392e9_PlaylistManager.isLoadingOrExpanding(this)) {
            // load the saved playlist if the playlist is expandable
            this.playlistExpandable = Playlist.isExpandable(this,
                            R.array.Podcast_1604904066_e09df392e9_track_types,
                            R.array.Podcast_1604904066_e09df392e9_track_files);
            if (playlistExpandable) {
                refreshPending = true;
                long maxAge;
                // With the track info dialog open or its lookup pending, a max age of 0 is passed;
                // otherwise 86400000 ms, which is 24 hours.
                if (showingTrackInfo || restoringTrackInfo)
                    maxAge = 0L;
                else
                    maxAge = 86400000L;
                loadPlaylist(maxAge);
            }
            else {
                // Non-expandable lists are built directly from the four resource arrays with the
                // same id the expander uses, and shown at once; the audio service is not bound yet
                // here, so any auto-play waits for onServiceConnected.
                PlaylistExpander builder = new PlaylistExpander(this);
                builder.id = "Podcast_1604904066_e09df392e9/podcast_playlist_105";
                builder = builder.addTracks(this,
                                R.array.Podcast_1604904066_e09df392e9_track_files,
                                R.array.Podcast_1604904066_e09df392e9_track_titles,
                                R.array.Podcast_1604904066_e09df392e9_track_descriptions,
                                R.array.Podcast_1604904066_e09df392e9_track_types);
                builder.source = PlaylistSource.MANUAL;
                builder.shuffleMode = currentShuffleMode();
                builder.repeatMode = RepeatMode.OFF;
                builder.activityClassName = "com.mivorio.dev468896.app500418.Podcast_1604904066_e09df392e9_Episode";
                playlist = builder.build();
                refreshAdapter();
            }
        }
        else {
            if (savedInstanceState == null)
                refreshPending = this.playlistExpandable = Playlist.isExpandable(this,
                                R.array.Podcast_1604904066_e09df392e9_track_types,
                                R.array.Podcast_1604904066_e09df392e9_track_files);
            if (Podcast_1604904066_e09df392e9_PlaylistManager.isExpanding(this))
                startRefresh();
        }

        // The hardware volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        
        // The banner goes into contentAdLayout; loadAds repeats this after layout changes.
        AdLoader.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));
        
        // save rotation to detect state after configuration is changed
        Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null)
            displayRotation = display.getRotation();
    }
    
    /**
     * Always call this when layout changes so the ad layout, if present, can 
     * be re-sized.
     */
    @Override
    public final void loadAds() {
        super.loadAds();
        AdLoader.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    /**
     * Expands the refresh action view as a progress indicator when the menu item exists; otherwise
     * it records progressPending so onCreateOptionsMenu starts it once the menu is built.
     */
    private void startRefresh() {
        if (refreshMenuItem != null) {
            MenuItemCompat.expandActionView(refreshMenuItem);
            this.progressPending = false;
        }
        else
            this.progressPending = true;
    }
    
    /**
     * Collapses the indicator if shown and clears the pending flag, so a later menu build does not
     * start it again.
     */
    private void stopRefresh() {
        if (refreshMenuItem != null)
            MenuItemCompat.collapseActionView(refreshMenuItem);
        this.progressPending = false;
    }
    
    @Override
    protected void onUserLeaveHint() {}
    
    
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // goto_current_track shows only while the service holds this playlist and the playlist has
        // a current index; the supportInvalidateOptionsMenu calls elsewhere make this run again.
        MenuItem item = menu.findItem(R.id.goto_current_track);
        if (item != null)
            item.setVisible(playlist != null && audioService != null && playlist.isSamePlaylist(audioService.getPlaylist()) &&
                            playlist.getCurrentIndex() != -1);
        return (super.onPrepareOptionsMenu(menu));
    }

    @Override
    public void onPause() {
        super.onPause();
        // The scroll position and a playback summary are stored each time the screen leaves the
        // foreground.
        saveScrollPosition();
        this.retainedForConfig = false;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * An expandable list is refreshed when the user comes back: EXPANDED status runs the expansion
     * again, SAVED reloads the file with the one-day limit, and any other status does nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            AdLoader.reset();
            PlaylistStatus status = Podcast_1604904066_e09df392e9_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
                return;
            }
            if (status == PlaylistStatus.SAVED)
                loadPlaylist(86400000L);
        }
    }

    /**
     * Saved-state keys; onSaveInstanceState and onCreate must use the same strings.
     */
    static final String SHOWING_TRACK_INFO = "ShowingTrackInfo";
    static final String LAST_BAD7_PAGE = "LastBad7Html";
    static final String GETTING_TRACK_INFO = "GettingTrackInfo";
    static final String TRACK_INFO_TITLE = "TrackInfoTitle";
    static final String TRACK_INFO_ALBUM = "TrackInfoAlbum";
    static final String TRACK_INFO_ARTIST = "TrackInfoArtist";
    static final String TRACK_INFO_YEAR = "TrackInfoYear";
    static final String TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
    static final String TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
    static final String TRACK_INFO_SCROLL = "TrackInfoScrollY";
    private static final String START_PROGRESS_WHEN_READY = "StartProgressWhenActionReady";
    private static final String NEED_REFRESH_ACTION = "NeedRefreshAction";
    private static final String PLAYLIST_EXPANDABLE = "PlaylistIsExpandable";
    private static final String STATUS_TEXT = "StatusText";
    
    /**
     * When true and no auto-play track is set, track 0 starts once playlist and service are both
     * ready; onCreate sets it false.
     */
    private boolean resumePending;
    private String statusText;
    
    
    /**
     * The description scroll offset is read from the live dialog only while it is showing;
     * otherwise the key is absent and onCreate falls back to 0.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        
        if (pendingItem != null)
            outState.putParcelable(GETTING_TRACK_INFO, pendingItem);
        outState.putString(LAST_BAD7_PAGE, lastHtml);
        
        outState.putBoolean(SHOWING_TRACK_INFO, showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                outState.putInt(TRACK_INFO_SCROLL, trackInfoScrollY);
            }
        }
        outState.putString(TRACK_INFO_TITLE, trackInfoTitle);
        outState.putString(TRACK_INFO_ALBUM, trackInfoAlbum);
        outState.putString(TRACK_INFO_ARTIST, trackInfoArtist);
        outState.putString(TRACK_INFO_YEAR, trackInfoYear);
        outState.putString(TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
        outState.putString(TRACK_INFO_DESCRIPTION, trackInfoDescription);

        outState.putBoolean(START_PROGRESS_WHEN_READY, this.progressPending);
        outState.putBoolean(NEED_REFRESH_ACTION, this.refreshPending);
        outState.putBoolean(PLAYLIST_EXPANDABLE, this.playlistExpandable);
        outState.putString(STATUS_TEXT, statusText);
    }

    @Override
    public void onStart() {
        super.onStart();
        
        streamType = PodcastPreferences.getPlayerType(this);

        // The audio service is bound here but not started from here; serviceBinding blocks a
        // second bind while the first is pending.
        if (!serviceBound) {
            if (!serviceBinding) {
                serviceBinding = true;
                Intent playIntent = new Intent("com.mivorio.dev468896.app500418.audio.action.START", null, this, AudioService.class);
                playIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
                
                bindService(playIntent, audioConnection, Context.BIND_AUTO_CREATE);
            }
        }
        
        // The cache service is both started and bound, so it keeps running after onStop unbinds,
        // and BIND_IMPORTANT raises its priority while bound. If it is still bound, the file merge
        // and index selection simply run again.
        if (!cacheBound) {
            if (!cacheBinding) {
                cacheBinding = true;
                Intent cacheIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.START", null,
                                this.getApplicationContext(), AudioCacheService.class);
                startService(cacheIntent);
                bindService(cacheIntent, cacheConnection, Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
            }
        }
        else if (audioCacheService != null) {
            audioCacheService.mergeAndDelete(AUDIO_CACHE_FILENAME);
            audioCacheService.setCurrentFile(CACHE_INDEX_FILENAME);
        }

        // Each receiver listens only for its own service's actions, with CATEGORY_DEFAULT added to
        // each filter.
        if (audioCacheReceiver == null) {
            IntentFilter cacheFilter = new IntentFilter("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED");
            cacheFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE");
            cacheFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE");
            cacheFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED");
            cacheFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED");
            cacheFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED");
            cacheFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR");
            cacheFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioCacheReceiver = new AudioCacheServiceReceiver();
            if (audioCacheReceiver != null)
                localBroadcastManager.registerReceiver(audioCacheReceiver, cacheFilter);
        }

        if (audioReceiver == null) {
            IntentFilter playbackFilter = new IntentFilter("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED");
            playbackFilter.addAction("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED");
            playbackFilter.addAction("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED");
            playbackFilter.addAction("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED");
            playbackFilter.addAction("com.mivorio.dev468896.app500418.broadcast.ERROR");
            playbackFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioReceiver = new AudioServiceReceiver();
            if (audioReceiver != null)
                localBroadcastManager.registerReceiver(audioReceiver, playbackFilter);
        }
        
        if (ringtoneReceiver == null) {
            IntentFilter playbackFilter = new IntentFilter("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_SET");
            playbackFilter.addAction("com.mivorio.dev468896.app500418.SetRingtoneService.ERROR");
            playbackFilter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new SetRingtoneReceiver();
            if (ringtoneReceiver != null)
                localBroadcastManager.registerReceiver(ringtoneReceiver, playbackFilter);
        }
        
        if (playlistReceiver == null) {
            IntentFilter loadFilter = new IntentFilter("com.mivorio.dev468896.app500418.Podcast_1604904066_e09df392e9.PlaylistManager.broadcast.PLAYLIST_LOADED");
            loadFilter.addAction("com.mivorio.dev468896.app500418.Podcast_1604904066_e09df392e9.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            loadFilter.addAction("com.mivorio.dev468896.app500418.Podcast_1604904066_e09df392e9.PlaylistManager.broadcast.PLAYLIST_SAVED");
            loadFilter.addAction("com.mivorio.dev468896.app500418.Podcast_1604904066_e09df392e9.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            loadFilter.addAction("com.mivorio.dev468896.app500418.Podcast_1604904066_e09df392e9.PlaylistManager.broadcast.ERROR");
            loadFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new PlaylistManagerReceiver();
            if (playlistReceiver != null)
                localBroadcastManager.registerReceiver(playlistReceiver, loadFilter);
        }
    }

    /**
     * Undoes onStart: saves, cancels the sync, unbinds both services, unregisters the receivers
     * and drops cached views.
     */
    @Override
    public void onStop() {
        super.onStop();

        // An expandable playlist is saved before anything is unbound, unless the manager is
        // already saving or expanding.
        if (this.playlistExpandable && !Podcast_1604904066_e09df392e9_PlaylistManager.isSavingOrExpanding(this))
            savePlaylist();
        
        // The sync is cancelled first so it does not keep working on services that are about to be
        // released.
        if (cacheTask != null) {
            cacheTask.cancel(true);
            cacheTask = null;
        }
        
        if (serviceBound) {
            unbindService(audioConnection);
            serviceBound = false;
            serviceBinding = false;
        }

        // The adapter drops the cache before the cache service is released and unbound, so rows
        // are not drawn from a released service.
        PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
        if (adapter != null)
            adapter.setCache(null);
        
        // release is called whether or not the cache is bound.
        AudioCacheService.release(this, audioCacheService);
        if (cacheBound) {
            unbindService(cacheConnection);
            cacheBound = false;
            cacheBinding = false;
            audioCacheService = null;
        }
        
        if (audioCacheReceiver != null) {
            localBroadcastManager.unregisterReceiver(audioCacheReceiver);
            audioCacheReceiver = null;
        }
        
        if (audioReceiver != null) {
            localBroadcastManager.unregisterReceiver(audioReceiver);
            audioReceiver = null;
        }

        if (ringtoneReceiver != null) {
            localBroadcastManager.unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }

        if (playlistReceiver != null) {
            localBroadcastManager.unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }
        
        // Views are dropped so they are looked up again after a restart; stopRefresh collapses the
        // progress since manager broadcasts will no longer arrive.
        this.trackTitleView = null;
        this.seekBar = null;
        
        stopRefresh();
    }
    
    /**
     * Cancels a running track info lookup and drops the pending item and the service reference
     * before the base class tears down.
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

    /** Save the scroll position (index of first fully visible item). */
    private void saveScrollPosition() {
        if (this.layoutManager != null) {
            int listIndex = this.layoutManager.findFirstCompletelyVisibleItemPosition();
            // no fully visible item, use the top of the list
            if (listIndex == RecyclerView.NO_POSITION)
                listIndex = 0;
            // getPreferences is this activity's own preference file. Besides the scroll index it
            // stores the playlist state name and the current index; commit writes synchronously.
            SharedPreferences prefs = Podcast_1604904066_e09df392e9.this.getPreferences(MODE_PRIVATE);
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
    }
    
    /** Restore the scroll position. */
    private void restoreScrollPosition() {
        // Applies the index saved on pause, or 0 if none, each time the adapter is refreshed.
        SharedPreferences prefs = Podcast_1604904066_e09df392e9.this.getPreferences(Context.MODE_PRIVATE);
        if (prefs != null) {
            int listIndex = prefs.getInt("listIndex", 0);
            
            if (this.layoutManager != null) {
                this.layoutManager.scrollToPosition(listIndex);
            }
        }
    }
    
    // ----------------------------
    // Alert/progress dialog support
    // ----------------------------

    /** Reused for repeat mode messages, allowing only one active Toast at a time. */
    private Toast toast = null;

    /**
     * Managed dialogs: 2 is the track info dialog and 3 the lookup progress. The platform keeps
     * each created dialog and calls onPrepareDialog on every showDialog, so this method runs again
     * for an id only after removeDialog.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog result = null;
        switch (id) {
        case 2:
            // set content after dialog is created
            trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
            result = new AlertDialog.Builder(this)
                    .setCancelable(true)
                    .setView(trackInfoView)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // OK or cancel clears showingTrackInfo, so a later rotation does not
                            // reopen the dialog.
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

        // Cancelling the progress dialog cancels the lookup and removes the dialog only when a
        // task is running; otherwise it just closes.
        case 3: {
            ProgressDialog dlg = new ProgressDialog(this);
            result = dlg;
            dlg.setMessage(getString(R.string.getting_track_info));
            dlg.setIndeterminate(true);
            dlg.setOnCancelListener(new DialogInterface.OnCancelListener() {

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
            break;
        }

        default:
            result = super.onCreateDialog(id);
            break;
        }

        return (result);
    }
    
    /**
     * Runs on every showDialog. For 2 it fills the view from the saved strings, showing each
     * section's heading, divider and text only when its string is non-empty; for 3 it starts the
     * lookup for pendingItem.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        
        if (id == 2) {
            if (showingTrackInfo && trackInfoView != null) {
                TextView tv;
                View lineView;

                tv = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (tv != null) {
                    // An empty title falls back to the track_has_no_title text.
                    String title = (trackInfoTitle != null && trackInfoTitle.length() > 0 ? trackInfoTitle : 
                        getString(R.string.track_has_no_title));
                    tv.setText(title);
                }
                
                View heading = trackInfoView.findViewById(R.id.artist_heading);
                lineView = trackInfoView.findViewById(R.id.artist_line);
                tv = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (heading != null) heading.setVisibility(View.VISIBLE);
                    if (lineView != null) lineView.setVisibility(View.VISIBLE);
                    if (tv != null) {
                        tv.setText(trackInfoArtist);
                        tv.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (heading != null) heading.setVisibility(View.GONE);
                    if (lineView != null) lineView.setVisibility(View.GONE);
                    if (tv != null) tv.setVisibility(View.GONE);
                }

                heading = trackInfoView.findViewById(R.id.album_heading);
                lineView = trackInfoView.findViewById(R.id.album_line);
                tv = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (heading != null) heading.setVisibility(View.VISIBLE);
                    if (lineView != null) lineView.setVisibility(View.VISIBLE);
                    if (tv != null) {
                        tv.setText(trackInfoAlbum);
                        tv.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (heading != null) heading.setVisibility(View.GONE);
                    if (lineView != null) lineView.setVisibility(View.GONE);
                    if (tv != null) tv.setVisibility(View.GONE);
                }

                heading = trackInfoView.findViewById(R.id.year_heading);
                lineView = trackInfoView.findViewById(R.id.year_line);
                tv = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (heading != null) heading.setVisibility(View.VISIBLE);
                    if (lineView != null) lineView.setVisibility(View.VISIBLE);
                    if (tv != null) {
                        tv.setText(trackInfoYear);
                        tv.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (heading != null) heading.setVisibility(View.GONE);
                    if (lineView != null) lineView.setVisibility(View.GONE);
                    if (tv != null) tv.setVisibility(View.GONE);
                }
                
                heading = trackInfoView.findViewById(R.id.shoutcast_heading);
                lineView = trackInfoView.findViewById(R.id.shoutcast_line);
                tv = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (heading != null) heading.setVisibility(View.VISIBLE);
                    if (lineView != null) lineView.setVisibility(View.VISIBLE);
                    if (tv != null) {
                        tv.setText(trackInfoShoutcast);
                        tv.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (heading != null) heading.setVisibility(View.GONE);
                    if (lineView != null) lineView.setVisibility(View.GONE);
                    if (tv != null) tv.setVisibility(View.GONE);
                }

                heading = trackInfoView.findViewById(R.id.description_heading);
                lineView = trackInfoView.findViewById(R.id.description_line);
                tv = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (heading != null) heading.setVisibility(View.VISIBLE);
                    if (lineView != null) lineView.setVisibility(View.VISIBLE);
                    if (tv != null) {
                        tv.setText(trackInfoDescription);
                        tv.setVisibility(View.VISIBLE);
                        final ScrollView scrollView = ((ScrollView)trackInfoView.findViewById(R.id.scrollview));
                        if (scrollView != null) {
                            // Posted so the scroll happens after layout; before layout the text
                            // has no height and scrollTo would stop at 0.
                            scrollView.post(new Runnable() { 
                                @Override
                                public void run() {
                                    // scroll back to the previous position
                                    scrollView.scrollTo(0, trackInfoScrollY);
                                } 
                            });
                        }
                    }
                }
                else {
                    if (heading != null) heading.setVisibility(View.GONE);
                    if (lineView != null) lineView.setVisibility(View.GONE);
                    if (tv != null) tv.setVisibility(View.GONE);
                }
            }
        }
        else if (id == 3) {
            final AudioItem savedItem = pendingItem;
            if (savedItem != null) {
                // Live streams fetch stream details through Downloader unless their uri equals
                // lastHtml, in which case the dialog shows at once with the title only.
                if (savedItem.type.isLiveStream()) {
                    if (differsFromLast(savedItem.uri)) {
                        pendingItem = savedItem;
                        final Downloader.DownloadListener2 listener = new Downloader.DownloadListener2() {
                            
                            @Override
                            public void onDownloadComplete(DownloadResult result) {
                                showTrackInfo(savedItem, result);
                            }
                        };
                        Downloader downloader = new Downloader(listener);
                        // infoTask is set so that cancelling the progress dialog and onDestroy can
                        // cancel the lookup.
                        infoTask = downloader;
                        downloader.execute(new String[] { savedItem.uri });
                    }
                    else {
                        showTrackInfo(savedItem, DownloadResult.empty());
                    }
                }
                else {
                    pendingItem = savedItem;
                    final MetadataListener listener = new MetadataListener() {
                        @Override
                        public void onMetadataLoaded(TrackInfo result) {
                            // File tags are not shown: only the item's own title and description,
                            // as showTrackInfo gives for no stream result.
                            showTrackInfo(savedItem, DownloadResult.empty());
                        }
                    };
                    // Asset items are opened from the app's assets under the playlist folder, so
                    // folder "audio" and uri "ep1.mp3" give "audio/ep1.mp3"; other items go to
                    // MetadataLoadTask by uri.
                    if (savedItem.isAsset()) {
                        AssetInfoTask assetTask = new AssetInfoTask(listener);
                        infoTask = assetTask;
                        try {
                            // the uri is relative to the playlist's audio folder in the assets
                            String assetPath;
                            String folder = playlist != null ? playlist.folder : null;
                            if (folder != null && !"".equals(folder))
                                assetPath = folder + "/" + savedItem.uri;
                            else
                                assetPath = savedItem.uri;
                            assetTask.execute(new AssetFileDescriptor[] { getAssets().openFd(assetPath) });
                        }
                        catch (IOException ex) {
                            // If the asset cannot be opened, the lookup ends and the dialog shows
                            // the basic info, posted to the main thread like the success path.
                            ex.printStackTrace();
                            infoTask = null;
                            pendingItem = null;
                            if (mainHandler != null) {
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        showTrackInfo(savedItem, DownloadResult.empty());
                                    }
                                });
                            }
                        }
                    }
                    else {
                        MetadataLoadTask metadataTask = new MetadataLoadTask(listener);
                        infoTask = metadataTask;
                        metadataTask.execute(new String[] { savedItem.uri });
                    }
                }
            }
            else {
                // With no pending item, an empty item and an empty result fill the dialog.
                if (mainHandler != null) {
                    mainHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            AudioItem newItem = AudioItem.empty();
                            DownloadResult newResult = DownloadResult.empty();
                            showTrackInfo(newItem, newResult);
                        }
                    });
                }
            }
        }
    }

    /**
     * Share goes to the action bar with an icon when shareAsAction is true; the refresh item stays
     * only while refreshPending and starts its progress if one was waiting.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = this.getMenuInflater();
        inflater.inflate(R.menu.podcast_list_options_menu, menu);
        
        if (shareAsAction) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (shareItem != null) {
                    shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }
        else {
            menu.removeItem(R.id.share);
        }
        
        if (refreshPending) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (this.progressPending)
                startRefresh();
        }
        else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        
        // Menu creation ends in the base class's createOptionsMenu with the same inflater.
        return (super.createOptionsMenu(inflater, menu));
    }

    /**
     * Before API 23 (M) there is no separate grant, so it returns true; from 23 on
     * Settings.System.canWrite decides.
     */
    private boolean canWriteSettings() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? Settings.System.canWrite(this) : true;
    }

    private static boolean isCellularDevice(Context context) {
        TelephonyManager tm = (TelephonyManager) context
                        .getSystemService(Context.TELEPHONY_SERVICE);
        // A missing TelephonyManager counts as cellular; only PHONE_TYPE_NONE gives false.
        return (tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
    }
    
    /**
     * Compares with the "mounted" state string, the value of Environment.MEDIA_MOUNTED.
     */
    private static boolean isExternalStorageMounted() {
        // make sure external storage exists
        return "mounted".equals(Environment.getExternalStorageState());
    }

    /**
     * True whenever the service holds this playlist, whether it is playing, paused or stopped.
     */
    private boolean isCurrentPlaylistPlaying() {
        return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        Intent intent;
        switch (item.getItemId()) {
        // Repeat choices need a playlist; with none the item falls through to the base class.
        case R.id.repeat_mode_off:
            if (playlist != null) {
                setRepeatMode(RepeatMode.OFF, null);
                handled = true;
            }
            break;

        case R.id.repeat_mode_single:
            if (playlist != null) {
                setRepeatMode(RepeatMode.ONE_TRACK, null);
                handled = true;
            }
            break;

        case R.id.repeat_mode_all:
            if (playlist != null) {
                setRepeatMode(RepeatMode.ALL_TRACKS, null);
                handled = true;
            }
            break;

        case R.id.shuffle_mode_off: {
            ShuffleMode mode = ShuffleMode.SEQUENTIAL;
            break;
        }

        case R.id.shuffle_mode_on: {
            ShuffleMode mode = ShuffleMode.SHUFFLE;
            break;
        }

        case R.id.refresh:
            // Refresh saves the scroll position first so refreshAdapter can return the expanded
            // list to it.
            saveScrollPosition();
            expandPlaylist();
            
            getEventName();
            getString(R.string.Podcast_1604904066_e09df392e9_activity_title);
            
            handled = true;
            break;

            
        case R.id.share:
            {
                String url = "";
                // A prepared player supplies the now-playing text, except the no_track text,
                // formatted with listening_to and followed by the current item's uri: text "Ep 1"
                // and uri "ep1.mp3" give listening_to("Ep 1") + " ep1.mp3". Without a prepared
                // player the playlist's current item goes through buildNowPlayingText.
                if (audioService != null && audioService.isPrepared()) {
                    String title = audioService.getNowPlayingText();
                    if (title != null && title.length() > 0 &&
                                    !title.equals(getString(R.string.no_track)))
                        url = getString(R.string.listening_to, title);
                    AudioItem audioItem = audioService.getCurrentItem();
                    if (audioItem != null) {
                        if (url.length() > 0)
                            url += " ";
                        url += audioItem.uri;
                    }
                }
                else {
                    if (playlist != null && playlist.getCurrentIndex() != -1) {
                        url = buildNowPlayingText(playlist.getCurrentItem());
                    }
                }
                // An empty result falls back to listening_to with a screen title.
                if (url.length() == 0)
                    url = getString(R.string.listening_to, ActivityUtils.getActivityTitle(this, fallbackIndex));
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, url);
                startActivity(shareIntent);
                handled = true;
                break;
            }
        // Stop is reported as handled even when no service is bound.
        case R.id.stop:
            if (audioService != null) {
                Intent stopIntent = new Intent(audioService.getStopAction(), null, Podcast_1604904066_e09df392e9.this, audioService.getClass());
                startService(stopIntent);
            }
            handled = true;
            break;
            
        case R.id.goto_current_track:
            // Same checks as the item's visibility in onPrepareOptionsMenu; when they fail the
            // no_current_track toast shows.
            if (playlist != null && audioService != null) {
                boolean isMatch = playlist.isSamePlaylist(audioService.getPlaylist());
                int index = playlist.getCurrentIndex();
                if (isMatch && index != -1) {
                    intent = new Intent(this, Podcast_1604904066_e09df392e9_Episode.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("TRACK_INDEX", index);
                    Podcast_1604904066_e09df392e9_PlaylistManager.setCurrentPlaylist(playlist);
                    startActivity(intent);
                    handled = true;
                    break;
                }
            }
            Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
            
            handled = true;
            break;
            

        case R.id.preferences:
            intent = new Intent(this, PodcastPreferences.class);
            startActivity(intent);
            handled = true;
            break;

        default:
            break;
        }
        
        return (handled || super.onOptionsItemSelected(item));
    }

    /**
     * Handles the playlist manager's answers to load, expand and save requests.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            
            if ("com.mivorio.dev468896.app500418.Podcast_1604904066_e09df392e9.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Computed before the playlist is replaced, so it compares the service with the
                // previous playlist; a service with no playlist counts as a match.
                boolean isServicePlaying = Podcast_1604904066_e09df392e9.this.audioService != null &&
                    (Podcast_1604904066_e09df392e9.this.audioService.getPlaylist() == null ||
                    Podcast_1604904066_e09df392e9.this.audioService.getPlaylist().isSamePlaylist(Podcast_1604904066_e09df392e9.this.playlist));
                
                RepeatMode repeatMode = defaultRepeatMode();
                ShuffleMode shuffleMode = currentShuffleMode();
                // The loaded playlist comes from the manager's static slot. Repeat is reset to the
                // default and shuffle to the current mode, then the service is synced, the adapter
                // refreshed (which may start auto-play), and the playlist saved back.
                Playlist loadedPlaylist = Podcast_1604904066_e09df392e9_PlaylistManager.getCurrentPlaylist();
                if (loadedPlaylist != null) {
                    Podcast_1604904066_e09df392e9.this.playlist = loadedPlaylist;
                    Podcast_1604904066_e09df392e9.this.playlist.repeatMode = repeatMode;
                    Podcast_1604904066_e09df392e9.this.playlist.shuffleMode = shuffleMode;

                    syncServicePlaylist(Podcast_1604904066_e09df392e9.this.playlist);
                    
                    refreshAdapter();
                    
                    savePlaylist();
                    
                    // A service that had no playlist, or held the previous version of this one, is
                    // given the new instance.
                    if (isServicePlaying) {
                        Podcast_1604904066_e09df392e9.this.audioService.setPlaylist(Podcast_1604904066_e09df392e9.this.playlist);
                        Podcast_1604904066_e09df392e9.this.audioService.playerType = 2;
                    }
                    
                    savesLoadedState();
                    usesPlayerControls();
                    usesAudioCache();
                    supportInvalidateOptionsMenu();
                }
            }
            else if ("com.mivorio.dev468896.app500418.Podcast_1604904066_e09df392e9.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // Nothing was loaded, so the list is built afresh from the resource arrays.
                expandPlaylist();
            }
            else if ("com.mivorio.dev468896.app500418.Podcast_1604904066_e09df392e9.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                // Same steps as a load except the save, which the expansion request already asked
                // for; progress stops even when no playlist arrived.
                boolean isServicePlaying = Podcast_1604904066_e09df392e9.this.audioService != null &&
                                (Podcast_1604904066_e09df392e9.this.audioService.getPlaylist() == null ||
                                Podcast_1604904066_e09df392e9.this.audioService.getPlaylist().isSamePlaylist(Podcast_1604904066_e09df392e9.this.playlist));
                RepeatMode repeatMode = defaultRepeatMode();
                ShuffleMode shuffleMode = currentShuffleMode();
                Playlist loadedPlaylist = Podcast_1604904066_e09df392e9_PlaylistManager.getCurrentPlaylist();
                if (loadedPlaylist != null) {
                    Podcast_1604904066_e09df392e9.this.playlist = loadedPlaylist;
                    Podcast_1604904066_e09df392e9.this.playlist.repeatMode = repeatMode;
                    Podcast_1604904066_e09df392e9.this.playlist.shuffleMode = shuffleMode;

                    syncServicePlaylist(Podcast_1604904066_e09df392e9.this.playlist);
                    
                    refreshAdapter();
                    
                    if (isServicePlaying) {
                        Podcast_1604904066_e09df392e9.this.audioService.setPlaylist(Podcast_1604904066_e09df392e9.this.playlist);
                        Podcast_1604904066_e09df392e9.this.audioService.playerType = 2;
                    }
                    
                    usesAudioCache();
                    supportInvalidateOptionsMenu();
                }
                stopRefresh();
            }
            else if ("com.mivorio.dev468896.app500418.Podcast_1604904066_e09df392e9.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            }
            else if ("com.mivorio.dev468896.app500418.Podcast_1604904066_e09df392e9.PlaylistManager.broadcast.ERROR".equals(action)) {
                // The STATUS extra is parsed with PlaylistStatus.valueOf, which throws for a name
                // that is not one of its constants.
                String value = intent.getStringExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS");
                if (value != null) {
                    PlaylistStatus status = PlaylistStatus.valueOf(value);
                    switch (status) {
                    case ERROR_EXPANDING:
                        stopRefresh();
                        // The feed could not be had: say so rather than leave the list empty.
                        Toast.makeText(Podcast_1604904066_e09df392e9.this, R.string.playback_error_no_playlist, Toast.LENGTH_LONG).show();
                        break;
                    default:
                        break;
                    }
                }
            }
        }
    }
    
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
     * Receives playback events from the audio service.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            
            // Every playback event is ignored unless the service holds this playlist.
            if (!isCurrentPlaylistPlaying())
                return;
            
            // A state change redraws all rows.
            if ("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED".equals(action)) {
                intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATE");
                intent.getIntExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            }
            else if ("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED".equals(action)) {
                // Position updates need a seek bar; without one nothing is shown.
                if (seekBar != null) {
                    int position = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(position);
                    setCurrentTimeText(FormatUtils.formatMilliseconds(position));
                }
                else {
                    usesPlayerControls();
                }
            }
            else if ("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                showsNowPlayingText();
            }
            else if ("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED".equals(action)) {
            }
            else if ("com.mivorio.dev468896.app500418.broadcast.ERROR".equals(action)) {
                // Playback errors replace the track title and, through statusText, survive
                // recreation.
                String message = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
                if (message != null) {
                    setTrackTitle(message);
                }
            }
        }
    }

    /**
     * Receives download and cache events from the audio cache service.
     */
    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            usesAudioCache();
            String action = intent.getAction();
            if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
                // a file status has changed and the list adapter needs to be updated
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            }
            else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED".equals(action)
                    || "com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
                String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0 && playlist != null) {
                    playlist.indexOfUri(fromUri);
                }
            }
            else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED".equals(action)) {
                String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                // The toast shows only for a uri that is in this screen's playlist.
                if (fromUri != null && fromUri.length() > 0) {
                    if (playlist != null && playlist.indexOfUri(fromUri) != -1)
                        Toast.makeText(Podcast_1604904066_e09df392e9.this, R.string.downloaded_file_deleted,
                                        Toast.LENGTH_LONG).show();
                }
            }
            else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED".equals(action)) {
                // if the cache service loaded the cache index, update the list adapter tracks
                String filename = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILENAME");
                // Only LOADED broadcasts for this screen's two cache files start a sync and a
                // redraw.
                if (filename != null && (filename.equals(AUDIO_CACHE_FILENAME) || 
                            filename.equals(CACHE_INDEX_FILENAME))) {

                    cacheTask = new CacheSyncTask();
                    if (cacheTask != null)
                        cacheTask.execute();
                    
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                }
            }
            else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED".equals(action)) {
            }
            else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR".equals(action)) {
                // Non-empty error messages are shown as a long toast.
                String message = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
                if (message != null && message.length() > 0) {
                    Toast.makeText(Podcast_1604904066_e09df392e9.this, message, Toast.LENGTH_LONG).show();
                }
            }
        }
    }
}
