/*
 * Shows a podcast episode list built from resource arrays and lets the user play, stream,
 * download, share or inspect each episode through a bound audio service and a bound cache service.
 * The shared `playlist` field passes between this screen, the playlist manager's static
 * current-playlist slot and the audio service; local broadcasts from the manager, the cache and
 * the player drive most list refreshes. onStart binds both services and registers four receivers.
 * onStop saves the playlist, cancels the cache sync, unbinds and unregisters, so the next onStart
 * rebuilds everything. Context-menu rows carry their position as the item id and the action as the
 * group id.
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
 * Serves as the button click listener and as the adapter's context-menu and row-click listener, so
 * every row event from PlaylistAdapter2 comes back to this class.
 */
public class Podcast_1604924358_4fc27b705e extends MivorioActivity implements View.OnClickListener,
        PlaylistAdapter2.ContextMenuListener, PlaylistAdapter2.ItemClickListener {
    /**
     * Obtained in onCreate; onStart registers the four receivers with it and onStop unregisters
     * them, so broadcasts arrive only between those two calls.
     */
    private LocalBroadcastManager                 broadcastManager;
    /**
     * audioBound and cacheBound are set by the connection callbacks. audioStarted and cacheStarted
     * mark a bind request that has not connected yet, so a second onStart does not bind again;
     * onStop resets both pairs. When autoPlayHandled is true, the next service connection or
     * refreshAdapter plays track 0.
     */
    private boolean                               audioBound = false, audioStarted = false, cacheBound, cacheStarted, autoPlayHandled;
    /**
     * playlistExpandable says whether the tracks must be expanded by the playlist manager.
     * refreshNeeded keeps the refresh menu item. refreshInProgress marks a refresh spinner that is
     * pending or shown. All three survive recreation through the saved bundle.
     */
    private boolean                               playlistExpandable, refreshInProgress, refreshNeeded;
    /**
     * Set by applyColors from any position other than -1.
     */
    private int                                   savedPosition;
    /**
     * Scroll offset of the track-info dialog. It is saved from the live ScrollView in
     * onSaveInstanceState, reset to 0 when new info is shown, and reapplied after layout in
     * onPrepareDialog.
     */
    int                                           trackInfoScrollY;
    /**
     * Request (1 ringtone, 2 notification, 3 alarm) and row waiting on a permission step; -1 means
     * nothing is pending. Every dialog exit path and onRequestPermissionsResult set both back to
     * -1.
     */
    private int                                   permissionRequestCode = -1, pendingTrackIndex = -1;
    /**
     * Row to play on arrival, read from the launching intent's "AutoPlayTrack" extra on a fresh
     * start. Whichever of onServiceConnected or refreshAdapter handles it first resets it to -1.
     */
    private int                                   autoPlayTrack = -1;
    /**
     * The list on screen. It is replaced by manager broadcasts, and onServiceConnected swaps in
     * the service's own instance when both describe the same playlist.
     */
    private Playlist                              playlist;
    /**
     * Inflated in onCreateDialog for the track-info dialog; onPrepareDialog fills it and
     * onSaveInstanceState reads its scroll offset.
     */
    private View                                  trackInfoView;
    /**
     * Gates for context-menu groups 1 to 4 in onContextItemSelected; a group whose flag is false
     * does nothing when chosen.
     */
    private boolean                               canSetRingtone = false, canSetNotification = false, canSetAlarm = false, canShare = true;
    /**
     * True from showTrackInfo until the dialog's OK button or cancel; onSaveInstanceState stores
     * it and onPrepareDialog fills the view only while it is set.
     */
    boolean                                       showingTrackInfo;
    /**
     * When true the share menu item is pinned to the action bar with an icon; when false it is
     * removed.
     */
    private boolean                               showShareAction = true;
    /**
     * Progress updates and position broadcasts skip their work while this is null; onStop clears
     * it.
     */
    private SeekBar                               seekBar;
    /**
     * Texts for the track-info dialog. setTrackInfo writes them, the saved bundle carries them
     * across recreation, and onPrepareDialog hides each section whose text is null or empty.
     */
    String                                        trackInfoTitle, trackInfoAlbum, trackInfoArtist, trackInfoYear, trackInfoShoutcast,
                                                      trackInfoDescription;

    /**
     * Rotation of the default display, recorded at the end of onCreate; -1 until then.
     */
    private int                                   displayRotation = -1;
    protected LinearLayoutManager                 layoutManager;
    /**
     * Compared with an item's uri by differsFromLastHtml; when they are equal, the live-stream
     * lookup skips its download and shows an empty result. Saved in the bundle.
     */
    volatile String                               lastBadHtml;
    /**
     * Item whose info is being fetched. Set before the progress dialog is shown, parcelled on save
     * so a recreated screen counts the lookup as pending, and cleared when the result arrives, on
     * cancel or on failure.
     */
    AudioItem                                     gettingTrackInfo;
    /**
     * Refresh menu item, null until onCreateOptionsMenu runs or when refresh is removed from the
     * menu; the two refresh-animation methods expand and collapse its action view.
     */
    private MenuItem                              refreshItem;
    private PlayerType                            playerMode = PlayerType.STREAM;
    protected RecyclerView                        recyclerView;
    /**
     * Obtained from the WeakBinder in onServiceConnected. It can stay null if the reference is
     * already cleared, and onDestroy sets it to null.
     */
    private AudioService                          audioService;
    /**
     * Set by cacheConnection and cleared in onStop after the release call and the unbind.
     */
    private AudioCacheService                     cacheService;
    private AudioServiceReceiver                  audioServiceReceiver;
    private AudioCacheServiceReceiver             cacheReceiver;
    private SetRingtoneReceiver                   ringtoneReceiver;
    private PlaylistManagerReceiver               playlistReceiver;
    private CacheSnapshot                         cacheSnapshot;

    /**
     * Lookup started by onPrepareDialog (a Downloader, AssetInfoTask or MetadataLoadTask).
     * Cancelling the progress dialog or destroying the screen cancels it.
     */
    TrackInfoTask                                 trackInfoTask;
    /**
     * Latest reconciliation task; onStop cancels it.
     */
    private CacheSyncTask                         cacheSyncTask;

    /**
     * Static switch read by onCreateItemContextMenu; while false, the Download and
     * Download-and-play options are left out.
     */
    private static boolean                        downloadsEnabled = true;

    /**
     * Shared by all instances of this screen; isAdEnabled asks it with the key "none".
     */
    private static MivorioActivity.AdHelper       adPolicy = new MivorioActivity.AdHelper();

    private int                                   notificationFlags = -536870913, notificationFlagsAlt = -536870913;

    /**
     * Clearing the flag keeps a later onCreateOptionsMenu from starting the spinner again.
     */
    private void stopRefreshAnimation() {
        if (refreshItem != null) MenuItemCompat.collapseActionView(refreshItem);
        refreshInProgress = false;
    }

    /**
     * If the menu exists the spinner starts now and the pending flag is cleared; otherwise the
     * flag is set so onCreateOptionsMenu starts it. Example: expandPlaylist runs from onRestart
     * before the menu is inflated, so refreshInProgress becomes true; then onCreateOptionsMenu,
     * with refreshNeeded true, finds the item and calls this again, which expands it and sets the
     * flag back to false.
     */
    private void startRefreshAnimation() {
        boolean startWhenReady;
        if (refreshItem != null) {
            MenuItemCompat.expandActionView(refreshItem);
            startWhenReady = false;
        } else {
            // The menu is not ready yet; start the progress once it is created
            startWhenReady = true;
        }
        refreshInProgress = startWhenReady;
    }

    /**
     * The playlist object travels through the manager's static setCurrentPlaylist. The intent
     * carries only the filename, so setCurrentPlaylist must run before startService.
     */
    private void savePlaylist() {
        Intent intent = new Intent("com.mivorio.dev468896.app500418.Podcast_1604924358_4fc27b705e.PlaylistManager.action.SAVE", null,
                this, Podcast_1604924358_4fc27b705e_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        Podcast_1604924358_4fc27b705e_PlaylistManager.setCurrentPlaylist(playlist);
        // onStop calls this for expandable playlists when the manager is idle, and the
        // PLAYLIST_LOADED handler calls it after attaching a freshly loaded playlist.
        startService(intent);
    }

    /**
     * Reconciles cache entries for the playlist's rows with files on disk and with the audio
     * service's playback state, off the main thread. It returns whether anything changed so
     * onPostExecute can redraw. Both service connections and the cache LOADED broadcast start a
     * new one.
     */
    final class CacheSyncTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected final Boolean doInBackground(Void... params) {
            // The service fields are copied once into locals because onStop and onDestroy can null
            // them on the main thread while this runs.
            final AudioCacheService cache = cacheService;
            final AudioService audioService = Podcast_1604924358_4fc27b705e.this.audioService;
            boolean modified = false;
            Playlist playlist = Podcast_1604924358_4fc27b705e.this.playlist;
            if (playlist != null && cache != null) {
                // savingAllowed decides whether a stored file can count as present. cleanupAllowed
                // decides whether QUEUED entries restart their download.
                boolean savingAllowed = StorageUtils.isStorageAvailable(), cleanupAllowed = StorageUtils.isStreamAllowed();
                if (audioService != null) {
                    // Synchronize storage status and the playback state of the current item
                    boolean advancedMode = Podcast_1604924358_4fc27b705e.this.playlist.isSamePlaylist(audioService.getPlaylist());

                    AudioItem audioItem = advancedMode ? audioService.getCurrentItem() : AudioItem.empty();
                    int size = Podcast_1604924358_4fc27b705e.this.playlist.size();
                    // The loop checks for cancellation on each row so onStop can end it early.
                    // Rows with no item are skipped.
                    for (int ii = 0; ii < size && !isCancelled(); ii++) {
                        AudioItem item = Podcast_1604924358_4fc27b705e.this.playlist.getItem(ii);
                        if (item == null) continue;
                        String streamUri = item.uri;
                        boolean isCurrent = item.isSameAs(audioItem);
                        if (cache.contains(streamUri)) {
                            CacheItem cachedInfo = cache.getCacheItem(streamUri);
                            // An entry flagged downloaded is marked not downloaded when storage is
                            // not available or when its file is gone. It is left alone when the
                            // file is present.
                            if (cachedInfo.downloaded) {
                                if (!(savingAllowed && isCachedFileAvailable(cache, cachedInfo.fileName))) {
                                    cache.setDownloaded(streamUri, false);
                                    modified = true;
                                }
                            } else if (cachedInfo.status == CacheItem.CacheStatus.DOWNLOADED) {
                                if (savingAllowed && isCachedFileAvailable(cache, cachedInfo.fileName)) {
                                    cache.setDownloaded(streamUri, true);
                                } else {
                                    cache.setStatus(streamUri, CacheItem.CacheStatus.NONE);
                                }
                                modified = true;
                            }
                            CacheItem.CacheStatus newStatus = cachedInfo.status;
                            // QUEUED entries restart their download only when
                            // StorageUtils.isStreamAllowed() allows it, and only for remote
                            // items that are not live streams.
                            if (cleanupAllowed && newStatus == CacheItem.CacheStatus.QUEUED) {
                                if (item.isRemote() && !item.type.isLiveStream()) {
                                    cache.download(item.uri, false);
                                }
                            } else if ((newStatus == CacheItem.CacheStatus.PLAYING || newStatus == CacheItem.CacheStatus.STREAMING)
                                    && (!advancedMode || !isCurrent)) {
                                cache.setStatus(streamUri, CacheItem.CacheStatus.STOPPED);
                                modified = true;
                            }
                        }
                        // For the service's current row the live state decides. Playing gives
                        // STREAMING or PLAYING by source and paused gives PAUSED. Any other state
                        // leaves the status as it is.
                        if (advancedMode && isCurrent) {
                            if (audioService.isPlaying()) {
                                if (audioService.isStreaming()) {
                                    cache.setStatus(streamUri, CacheItem.CacheStatus.STREAMING);
                                } else {
                                    cache.setStatus(streamUri, CacheItem.CacheStatus.PLAYING);
                                }
                                modified = true;
                            } else if (audioService.isPaused()) {
                                cache.setStatus(streamUri, CacheItem.CacheStatus.PAUSED);
                                modified = true;
                            }
                        }
                    }
                } else {
                    // Basic mode, just synchronize storage status
                    int size = Podcast_1604924358_4fc27b705e.this.playlist.size();
                    for (int ii = 0; ii < size && !isCancelled(); ii++) {
                        AudioItem item = Podcast_1604924358_4fc27b705e.this.playlist.getItem(ii);
                        if (item == null) continue;
                        String streamUri = item.uri;
                        if (cache.contains(streamUri)) {
                            CacheItem cachedInfo = cache.getCacheItem(streamUri);
                            // Applies the same storage rules as the branch above, without playback
                            // handling. The continue statements skip rows that need no change so
                            // they do not set modified.
                            if (cachedInfo.downloaded) {
                                if (savingAllowed && isCachedFileAvailable(cache, cachedInfo.fileName)) continue;
                                cache.setDownloaded(streamUri, false);
                            } else {
                                if (cachedInfo.status != CacheItem.CacheStatus.DOWNLOADED) continue;
                                if (savingAllowed && isCachedFileAvailable(cache, cachedInfo.fileName)) {
                                    cache.setDownloaded(streamUri, true);
                                } else {
                                    cache.setStatus(streamUri, CacheItem.CacheStatus.NONE);
                                }
                            }
                            modified = true;
                        }
                    }
                }
            } else if (Podcast_1604924358_4fc27b705e.this.playlist != null) {
                AudioCacheService cacheService = cache;
            }
            return modified;
        }

        @Override
        protected final void onCancelled() {
        }

        @Override
        protected final void onPostExecute(Boolean modified) {
            // The adapter is redrawn only when the task finished uncancelled and changed
            // something. The adapter can still be null if refreshAdapter has not run.
            if (!isCancelled() && modified && Podcast_1604924358_4fc27b705e.this.recyclerView != null) {
                RecyclerView.Adapter<?> adapter = Podcast_1604924358_4fc27b705e.this.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * A null cache, a null name or an empty name counts as unavailable before any disk check.
     * Otherwise the path comes from cache.getFilePath and is checked for existence.
     */
    private boolean isCachedFileAvailable(AudioCacheService cache, String fileName) {
        return cache != null && fileName != null && fileName.length() > 0
                && new File(cache.getFilePath(fileName)).exists();
    }

    /**
     * Flags 0 mean a matching existing PendingIntent keeps its original extras, so the caller
     * passes a fresh RequestCodes.next() value for each download-and-play.
     */
    static PendingIntent createPlayPendingIntent(Context context, Playlist playlist, int trackIndex, String title, int requestCode) {
        return PendingIntent.getService(context, requestCode, createPlayIntent(context, playlist, trackIndex, title), 0);
    }

    /**
     * Builds the PLAY intent with track index, player type 2, the playlist id when there is a
     * playlist, the manager's action prefix and a non-empty title. It also nests a PendingIntent
     * to the manager's load intent for PLAYLIST_FILENAME, under its own fresh request code.
     */
    private static Intent createPlayIntent(Context context, Playlist playlist, int trackIndex, String title) {
        Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, context, AudioService.class);
        intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
        intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
        if (playlist != null) intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_ID", playlist.id);
        intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_MANAGER_PREFIX",
                Podcast_1604924358_4fc27b705e_PlaylistManager.getActionPrefix());
        if (title != null && !title.isEmpty()) intent.putExtra("com.mivorio.dev468896.app500418.extra.TITLE", title);
        Intent managerIntent = Podcast_1604924358_4fc27b705e_PlaylistManager.createLoadIntent(context, PLAYLIST_FILENAME);
        intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_LOAD_INTENT",
                PendingIntent.getService(context, RequestCodes.next(), managerIntent,
                        0));
        return intent;
    }

    /**
     * Produces "title (album, artist, date) uri", dropping missing parts, and wraps it in
     * R.string.listening_to. Example: title "Ep 5", no album, artist "Host", date set gives "Ep 5
     * (Host, <formatted date>) <uri>". With no title only the uri is used, and a null item passes
     * an empty text to the format.
     */
    private String buildListeningText(AudioItem item) {
        String shareText = "";
        if (item != null) {
            String header = item.title;
            if (header != null && header.length() > 0) {
                String albumTitle = item.album;
                String artist = item.artist;
                String date = item.date;
                boolean hasAlbumTitle = albumTitle != null && albumTitle.length() > 0,
                                hasArtist = artist != null && artist.length() > 0, hasDate = date != null && date.length() > 0;
                if (hasAlbumTitle || hasArtist || hasDate) {
                    header += " (";
                    if (hasAlbumTitle) {
                        header += albumTitle;
                        if (hasArtist) header += ", " + artist;
                        if (hasDate) {
                            // The parsed Date is used directly, and its time is formatted as an
                            // abbreviated date.
                            Date formattedDate = DateParser.parse(date);
                            header += ", " + DateUtils.formatDateTime(Podcast_1604924358_4fc27b705e.this, formattedDate.getTime(),
                                    DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
                        }
                    } else {
                        if (hasArtist) {
                            header += artist;
                            if (hasDate) {
                                Date formattedDate = DateParser.parse(date);
                                header += ", " + DateUtils.formatDateTime(Podcast_1604924358_4fc27b705e.this, formattedDate.getTime(),
                                        DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
                            }
                        } else if (hasDate) {
                            Date formattedDate = DateParser.parse(date);
                            header += DateUtils.formatDateTime(Podcast_1604924358_4fc27b705e.this, formattedDate.getTime(),
                                    DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
                        }
                    }
                    header += ")";
                }
                // The title was non-empty to reach here, so a space always separates the header
                // from the uri.
                if (header.length() > 0) header += " ";
                header += item.uri;
            } else {
                // Without a title the share text is the uri alone, or empty when the uri is null
                // or empty.
                String streamUri = item.uri;
                if (streamUri != null && streamUri.length() > 0) header = item.uri;
                else header = "";
            }
            shareText = header;
        }
        return getString(R.string.listening_to, shareText);
    }

    /**
     * Asks the manager service to read PLAYLIST_FILENAME, passing maxAgeMillis through. The answer
     * arrives as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast, and the receiver falls back
     * to expandPlaylist on the latter.
     */
    private void loadPlaylist(long maxAgeMillis) {
        Intent intent = new Intent("com.mivorio.dev468896.app500418.Podcast_1604924358_4fc27b705e.PlaylistManager.action.LOAD", null,
                this, Podcast_1604924358_4fc27b705e_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(intent);
    }

    /**
     * Puts an empty playlist shell into the manager's static slot: the id used in onCreate, MANUAL
     * source, current play order, repeat OFF and the episode screen class. It then sends the four
     * resource array ids so the manager fills in the tracks and saves the result. The spinner runs
     * until PLAYLIST_EXPANDED or an ERROR_EXPANDING broadcast stops it.
     */
    private void expandPlaylist() {
        Intent intent = new Intent("com.mivorio.dev468896.app500418.Podcast_1604924358_4fc27b705e.PlaylistManager.action.EXPAND", null,
                getApplicationContext(), Podcast_1604924358_4fc27b705e_PlaylistManager.class);
        Playlist.PlaylistExpander builder = new Playlist.PlaylistExpander(this);
        builder.id = "Podcast_1604924358_4fc27b705e/podcast_playlist_163";
        builder.source = Playlist.PlaylistSource.MANUAL;
        builder.shuffleMode = getPlayOrder();
        builder.repeatMode = Playlist.RepeatMode.OFF;
        builder.activityClassName = "com.mivorio.dev468896.app500418.Podcast_1604924358_4fc27b705e_Episode";
        Podcast_1604924358_4fc27b705e_PlaylistManager.setCurrentPlaylist(builder.build());
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILES_RES_ID",
                R.array.Podcast_1604924358_4fc27b705e_track_files);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TITLES_RES_ID",
                R.array.Podcast_1604924358_4fc27b705e_track_titles);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                R.array.Podcast_1604924358_4fc27b705e_track_descriptions);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                R.array.Podcast_1604924358_4fc27b705e_track_types);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);
        startRefreshAnimation();
    }

    /**
     * The task and item fields are cleared at once, while the dialog work is posted to the
     * handler. The handler was created with the screen, so the dialog calls run on the main thread
     * whichever thread the listener used.
     */
    private void showTrackInfo(final AudioItem item, final DownloadResult result) {
        Podcast_1604924358_4fc27b705e.this.trackInfoTask = null;
        Podcast_1604924358_4fc27b705e.this.gettingTrackInfo = null;
        if (handler != null) handler.post(new Runnable() {

            @Override
            public final void run() {
                // The progress dialog is removed before the info dialog is shown. Resetting the
                // scroll to 0 makes new info open at the top rather than at an earlier offset.
                removeDialog(DIALOG_GETTING_TRACK_INFO);
                setTrackInfo(item, result);
                trackInfoScrollY = 0;
                showingTrackInfo = true;
                showDialog(DIALOG_TRACK_INFO);
                differsFromLastHtml(item.uri);
            }
        });
    }

    /**
     * DownloadResult.empty() is compared by identity and treated the same as no result. A
     * non-empty song title is placed under the item title after a blank line. A non-zero
     * online value selects the "online" string.
     */
    private void setTrackInfo(AudioItem item, DownloadResult result) {
        String description;
        if (result != null && result != DownloadResult.empty()) {
            String newline = System.getProperty("line.separator");

            // Example: item title "Show", song title "Live set" gives "Show", a blank line, then
            // "Live set". An empty song title leaves the item title alone.
            trackInfoTitle = (result.getSongTitle().length() > 0 ? item.title + newline + newline + result.getSongTitle() : item.title);
            // The status block has five lines joined by the platform line separator: online or
            // offline, current and unique listeners, peak, maximum and bitrate.
            description = getString(result.online != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline)
                    + newline
                    + getString(R.string.metadata_current_listeners, Integer.valueOf(result.currentListeners),
                            Integer.valueOf(result.uniqueListeners))
                    + newline
                    + getString(R.string.metadata_peak_listeners, Integer.valueOf(result.peakListeners))
                    + newline
                    + getString(R.string.metadata_max_listeners, Integer.valueOf(result.maxListeners))
                    + newline
                    + getString(R.string.metadata_bitrate, Integer.valueOf(result.bitrate));
        } else {
            trackInfoTitle = item.title;
            description = "";
        }
        // Artist, album and year are set to empty, so onPrepareDialog hides those three sections
        // for these lookups.
        trackInfoShoutcast = description;
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.description;
    }

    /**
     * Null gives false. When lastBadHtml is null, any non-null uri differs.
     */
    private boolean differsFromLastHtml(String html) {
        return html != null && !html.equals(lastBadHtml);
    }

    /**
     * OK and Cancel share one listener, so callers switch on the button id. The cancel listener
     * covers back and touches outside the dialog.
     */
    private void showConfirmDialog(String message, DialogInterface.OnClickListener listener, DialogInterface.OnCancelListener cancelListener) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).setOnCancelListener(cancelListener).create().show();
    }

    /**
     * Stores the request and row so the asynchronous permission callbacks know what to finish. If
     * storage access is already granted, it sets the sound at once and clears the pending state.
     * Otherwise it asks with request code 1 to 3, which onRequestPermissionsResult maps back to a
     * ringtone type, after a rationale dialog when the system wants one.
     */
    private void requestStoragePermission(int request, int position) {
        permissionRequestCode = request;
        pendingTrackIndex = position;

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showConfirmDialog(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {

                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_NEGATIVE:
                                permissionRequestCode = -1;
                                pendingTrackIndex = -1;
                                break;
                            case DialogInterface.BUTTON_POSITIVE:
                                // The request code comes from the stored field, which still holds
                                // the request given to this method unless another request ran in
                                // between.
                                ActivityCompat.requestPermissions(Podcast_1604924358_4fc27b705e.this,
                                        new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
                                        permissionRequestCode);
                                break;
                            default:
                                permissionRequestCode = -1;
                                pendingTrackIndex = -1;
                                break;
                        }
                    }
                }, new DialogInterface.OnCancelListener() {

                    @Override
                    public final void onCancel(DialogInterface dialog) {
                        permissionRequestCode = -1;
                        pendingTrackIndex = -1;
                    }
                });
            } else {
                ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, request);
            }
        } else {
            // Codes 1 to 3 map to ringtone, notification and alarm; any other code sets nothing
            // but still clears the pending state.
            switch (request) {
                case 1:
                    setRingtone(position, RingtoneManager.TYPE_RINGTONE);
                    break;
                case 2:
                    setRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                case 3:
                    setRingtone(position, RingtoneManager.TYPE_ALARM);
                    break;
            }
            permissionRequestCode = -1;
            pendingTrackIndex = -1;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_WRITE_SETTINGS:
                if (canWriteSettings()) {
                    if (permissionRequestCode != -1 && pendingTrackIndex != -1) requestStoragePermission(permissionRequestCode, pendingTrackIndex);
                } else {
                    permissionRequestCode = -1;
                    pendingTrackIndex = -1;
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * First step for a sound request when system settings cannot be written. OK opens this
     * package's write-settings page with REQUEST_WRITE_SETTINGS, and onActivityResult resumes the
     * flow from there.
     */
    private void requestWriteSettingsPermission(int request, int position) {
        permissionRequestCode = request;
        pendingTrackIndex = position;
        // Explain why the permission is needed, then open the system settings screen

        showConfirmDialog(getString(R.string.write_settings_permission_request), new DialogInterface.OnClickListener() {

            @Override
            public final void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_NEGATIVE:
                        permissionRequestCode = -1;
                        pendingTrackIndex = -1;
                        break;
                    case DialogInterface.BUTTON_POSITIVE:
                        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        // The package URI selects this app's own page inside the write-settings
                        // screen.
                        intent.setData(Uri.parse("package:com.mivorio.dev468896.app500418"));
                        startActivityForResult(intent, REQUEST_WRITE_SETTINGS);
                        break;
                    default:
                        permissionRequestCode = -1;
                        pendingTrackIndex = -1;
                        break;
                }
            }
        }, new DialogInterface.OnCancelListener() {

            @Override
            public final void onCancel(DialogInterface dialog) {
                permissionRequestCode = -1;
                pendingTrackIndex = -1;
            }
        });

    }

    @Override
    protected final void applyColors(int position, int color) {
        if (position == -1) {
            return;
        }
        savedPosition = position;
    }

    private String statusText;

    /**
     * The text is kept in statusText so it survives recreation. The title view is looked up lazily
     * and cached; playTrack and onStop reset the cache, so the next call looks it up again.
     */
    private void showStatusText(String text) {
        statusText = text;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(text);
        }
    }

    /**
     * Applies the mode to the service and the playlist, stores its name under REPEAT_MODE with a
     * synchronous commit, and shows the optional toast. The toast reuses one Toast instance so
     * quick presses replace the text instead of queueing.
     */
    private void setRepeatMode(Playlist.RepeatMode repeatMode, String toastText) {
        if (audioService != null) audioService.setRepeatMode(repeatMode);
        if (playlist != null) playlist.repeatMode = repeatMode;
        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev468896.app500418.SoundBoardActivity", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = null;
        if (prefs != null) editor = prefs.edit();
        if (editor != null) {
            editor.putString("REPEAT_MODE", repeatMode.name());
            editor.commit();
        }
        if (toastText != null && toastText.length() > 0) {
            if (toast == null) toast = Toast.makeText(Podcast_1604924358_4fc27b705e.this, "", Toast.LENGTH_SHORT);
            if (toast != null) {
                toast.setText(toastText);
                toast.show();
            }
        }

    }

    /**
     * Supplies the shuffle mode for playlists built in onCreate and expandPlaylist and for those
     * received from the manager.
     */
    private Playlist.ShuffleMode getPlayOrder() {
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
     * Example: SECTION_NAME "Podcast" gives "podcast_event".
     */
    private static String eventName() {
        return SECTION_NAME.toLowerCase() + "_event";
    }

    /**
     * Reads listIndex from this screen's private preferences, defaulting to row 0, and scrolls
     * there; refreshAdapter calls it after each adapter update.
     */
    private void restoreListPosition() {
        SharedPreferences preferences = getPreferences(0);
        if (preferences != null) {
            int index = preferences.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(index);
            }
        }
    }

    /**
     * Stores the first fully visible row, mapping -1 (no row fully visible) to 0, together with
     * the playlist's state name and current index. onPause and the refresh action call it.
     */
    private void saveListPosition() {
        if (layoutManager != null) {
            int firstVisible = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (firstVisible == -1) {
                firstVisible = 0;
            }
            SharedPreferences preferences = getPreferences(0);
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

    /**
     * Checks only that the service holds this same playlist, not whether it is playing; a paused
     * or stopped service on this playlist also returns true.
     */
    private boolean isPlaylistPlaying() {
        return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    /**
     * Before API 23 no runtime check exists, so writing settings is treated as allowed.
     */
    private boolean canWriteSettings() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? Settings.System.canWrite(this) : true;
    }

    /**
     * True only when external storage reports MEDIA_MOUNTED.
     */
    private static boolean canRingtoneStorage() {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state);
    }

    /**
     * A missing TelephonyManager counts as having telephony. Only PHONE_TYPE_NONE, as on a device
     * without a phone radio, returns false.
     */
    private boolean hasTelephony() {
        TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return manager == null || manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Maps the three RingtoneManager types to display names. Any other type throws
     * IllegalArgumentException.
     */
    private String getRingtoneTypeName(int type) {
        int nameId;
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                nameId = R.string.ringtone;
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                nameId = R.string.notification_sound;
                break;
            case RingtoneManager.TYPE_ALARM:
                nameId = R.string.alarm_sound;
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + String.valueOf(type));
        }
        String name = getString(nameId);
        return name;
    }

    /**
     * Runs a chain of checks, each with its own toast on failure: mounted storage, a playlist, a
     * valid row, and not a live stream. On a device without telephony the ringtone type is also
     * refused. Notification and alarm sounds still pass there. The item, the playlist folder and
     * the type then go to SetRingtoneService.
     */
    private void setRingtone(int trackIndex, int ringtoneType) {
        if (canRingtoneStorage()) {
            if (playlist != null) {
                AudioItem selectedItem = null;
                if (playlist.isValidIndex(trackIndex)) selectedItem = playlist.getItem(trackIndex);
                if (selectedItem != null) {
                    if (selectedItem.type.isLiveStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG)
                                .show();
                    } else {
                        boolean validSetting = true;
                        if (!hasTelephony()) {
                            switch (ringtoneType) {
                                case RingtoneManager.TYPE_RINGTONE:
                                    Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                                    validSetting = false;
                                    break;
                            }
                        }
                        if (validSetting) {
                            Intent intent = new Intent(this, SetRingtoneService.class);
                            intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.AUDIO_ITEM", selectedItem);
                            intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                            intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                            startService(intent);

                        }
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
     * Moves the playlist cursor, takes the row's item from the adapter, hands the playlist to the
     * service and sends its play action. The service is then bound if needed. Nothing is played
     * while the service is null, though the cursor has already moved.
     */
    private void playTrack(int which) {
        if (playlist != null) {
            playlist.setCurrentIndex(which);
        }
        PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
        AudioItem playableItem = null;
        if (adapter != null) playableItem = (adapter.getItem(which));
        if (playableItem != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.playerType = 2;
            audioService.setAutoPlay(true);
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", which);
            if (cacheService != null) {
                int seekTo = cacheService.getPosition(playableItem.uri);
                // Example: the cache holds 90000 for the uri, so SEEK_TO 90000 is sent and
                // playback resumes there. A negative value adds no extra.
                if (seekTo >= 0) intent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", seekTo);
            }
            startService(intent);
            trackTitleView = null;
            // Binds with the play intent itself. audioStarted marks the pending bind so onStart
            // does not bind a second time.
            if (!audioBound) {
                audioStarted = true;
                bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
            }
        }

    }

    /**
     * Hands a reloaded playlist to the service, keeping its current track. Callers have already
     * set the playlist field to newPlaylist, so the matches check compares the service's playlist
     * with the new one. A different playlist is left alone and nothing is handed over. Example:
     * the service's current index is 3 but an episode was inserted, so row 3 now holds another
     * item; indexOf then finds the playing item at 4 and the cursor is set to 4.
     */
    private void attachPlaylist(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            Playlist currentPlaylist = audioService.getPlaylist();
            if (currentPlaylist != null) {
                Playlist.prepare();
                if (!currentPlaylist.matches((Object) playlist)) {
                    if (!currentPlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    // Carry the current track over to the reloaded playlist
                    int index = currentPlaylist.getCurrentIndex();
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
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // Copies the service's playback state so the list shows the right play or pause
                // state for the carried-over row.
                newPlaylist.state = audioService.getState();
            }
            audioService.setPlaylist(newPlaylist);
            audioService.playerType = 2;
        }
    }

    /**
     * Flipped by blinkTask on each run to toggle the current-time view.
     */
    private boolean                    timeVisible         = false;

    private TextView                   currentTimeView;

    /**
     * Cached lookup of the track_title view; reset to null in playTrack and onStop.
     */
    private TextView                   trackTitleView;

    /**
     * Created with the screen, so posted work runs on the main thread.
     */
    private final Handler              handler             = new Handler();

    /**
     * On connection the service is taken from the WeakBinder. If it already holds a non-empty copy
     * of this playlist, that instance is adopted so both sides share one cursor and state; if it
     * holds nothing, ours is given to it. A cache sync and any pending auto-play follow.
     */
    private ServiceConnection          audioConnection   = new ServiceConnection() {

        @Override
        public final void onServiceConnected(ComponentName name, IBinder service) {
            audioService = (AudioService) ((WeakBinder) service).reference.get();
            audioBound = true;
            if (playlist != null) {
                if (audioService != null) {
                    Playlist currentPlaylist = audioService.getPlaylist();
                    boolean playlistExists = currentPlaylist != null && currentPlaylist.size() != 0;

                    if (playlistExists) {
                        if (playlist.isSamePlaylist(currentPlaylist)) {
                            // The service already holds this playlist; use its copy
                            playlist = currentPlaylist;
                            audioService.playerType = 2;
                            audioService.setAutoPlay(true);
                            PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
                            if (adapter != null) adapter.setPlaylist(currentPlaylist);
                        }
                    } else {
                        // No playlist loaded, set it in the service
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 2;
                        audioService.setAutoPlay(true);
                    }
                    cacheSyncTask = new CacheSyncTask();
                    if (cacheSyncTask != null) cacheSyncTask.execute();
                    // An explicit row from the launch intent wins over the play-first request, and
                    // both requests are cleared so refreshAdapter does not repeat them.
                    if (autoPlayTrack >= 0) {
                        playTrack(autoPlayTrack);
                        autoPlayTrack = -1;
                        autoPlayHandled = false;
                    } else if (autoPlayHandled) {
                        playTrack(0);
                        autoPlayHandled = false;
                    }
                }
            }
            // Rebuilds the menu so onPrepareOptionsMenu recomputes the go-to-current-track item
            // now that the service is known.
            supportInvalidateOptionsMenu();
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
            // Only the bound flag is cleared; audioService keeps its last reference.
            audioBound = false;
        }
    };

    /**
     * On connection, "audio_cache.dat" is merged into the service's data and CACHE_FILENAME is
     * made the current file, so this screen works from its own cache file. The service is then
     * given to the adapter and a sync is started.
     */
    private ServiceConnection cacheConnection       = new ServiceConnection() {

        @Override
        public final void onServiceConnected(ComponentName name, IBinder service) {
            Podcast_1604924358_4fc27b705e.this.cacheService = (AudioCacheService) ((WeakBinder) service).reference.get();
            cacheBound = true;
            Podcast_1604924358_4fc27b705e.this.cacheService.mergeAndDelete("audio_cache.dat");
            Podcast_1604924358_4fc27b705e.this.cacheService.setCurrentFile(CACHE_FILENAME);
            // Re-enables auto-play when the service already plays this playlist.
            if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist())) audioService.setAutoPlay(true);
            PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
            if (adapter != null) adapter.setCache(Podcast_1604924358_4fc27b705e.this.cacheService);
            cacheSyncTask = new CacheSyncTask();
            if (cacheSyncTask != null) cacheSyncTask.execute();
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
            // Clears the bound flag and snapshot and detaches the cache from the adapter so rows
            // stop asking the departed service.
            cacheBound = false;
            cacheSnapshot = null;
            PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
            if (adapter != null) adapter.setCache(null);
        }

    };

    /**
     * Toggles the current-time view between visible and invisible on each run; BlinkTimer decides
     * the timing.
     */
    private BlinkTimer                 blinkTask              = new BlinkTimer(new Runnable() {
        @Override
        public final void run() {
            if (currentTimeView != null) {
                int visibility = timeVisible ? View.VISIBLE : View.INVISIBLE;
                currentTimeView.setVisibility(visibility);
                timeVisible = !timeVisible;
            }
        }
    });

    /**
     * Copies the service position into the seek bar and time label. A position of -1 shows "0:00".
     * It reschedules itself every 1000 ms while the service reports playing, and stops once
     * playback stops or the seek bar or service is null.
     */
    private Runnable                   progressUpdater = new Runnable() {
        @Override
        public final void run() {
            if (audioService != null) {
                if (seekBar != null) {
                    int position = audioService.getPosition();
                    if (position != -1) {
                        seekBar.setProgress(position);
                        if (currentTimeView == null) currentTimeView = (TextView) findViewById(R.id.time_current);
                        if (currentTimeView != null) currentTimeView.setText(FormatUtils.formatMilliseconds(position));
                    } else {
                        seekBar.setProgress(position);
                        if (currentTimeView == null) currentTimeView = (TextView) findViewById(R.id.time_current);
                        if (currentTimeView != null) currentTimeView.setText("0:00");
                    }
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressUpdater, 1000);
                    }
                }
            }
        }
    };

    /**
     * Group ids are action codes and item ids are row positions, decoded by onContextItemSelected.
     * Rows that are remote, not local files and not cached get download and stream options; other
     * rows get play controls and delete. Share is added last for any valid row when canShare is
     * true.
     */
    @Override
    public final void onCreateItemContextMenu(ContextMenu menu, int position) {
        if (playlist != null && playlist.isValidIndex(position)) {
            AudioItem item = playlist.getItem(position);
            if (item != null) {
                menu.setHeaderTitle(item.title);
            } else menu.setHeaderTitle(R.string.audio_context_menu_title);
            if (cacheService != null) {
                boolean showMainOptions;
                // Example: an uncached remote episode with status NONE gets Download and play
                // (11), Download (12) and Stream (14). While DOWNLOADING, the only one of these is
                // Cancel download (13).
                if (item != null && item.isRemote() && !item.isLocalFile() && !cacheService.isCached(item.uri)) {
                    if (downloadsEnabled) {
                        showMainOptions = false;
                        if (cacheService != null) {
                            CacheItem.CacheStatus cacheStatus = cacheService.getStatus(item.uri);
                            // QUEUED, DOWNLOADING, DOWNLOADED and PLAYING hide both download
                            // options. STREAMING keeps Download but drops Download and play.
                            showMainOptions = cacheStatus != CacheItem.CacheStatus.QUEUED && cacheStatus != CacheItem.CacheStatus.DOWNLOADING
                                    && cacheStatus != CacheItem.CacheStatus.DOWNLOADED && cacheStatus != CacheItem.CacheStatus.PLAYING;
                        }
                        if (showMainOptions) {
                            if (cacheService.getStatus(item.uri) != CacheItem.CacheStatus.STREAMING) {
                                menu.add(11, position, 0, R.string.audio_context_menu_download_and_play);
                            }
                            menu.add(12, position, 0, R.string.audio_context_menu_download);
                        }
                    }
                    showMainOptions = cacheService != null && cacheService.getStatus(item.uri) == CacheItem.CacheStatus.DOWNLOADING;
                    if (showMainOptions) {
                        menu.add(13, position, 0, R.string.audio_context_menu_cancel_download);
                    }
                    showMainOptions = false;
                    if (cacheService != null) {
                        CacheItem.CacheStatus cacheStatus = cacheService.getStatus(item.uri);
                        // Stream is hidden while STREAMING, DOWNLOADING, DOWNLOADED or PLAYING; a
                        // QUEUED row still offers it.
                        showMainOptions = cacheStatus != CacheItem.CacheStatus.STREAMING && cacheStatus != CacheItem.CacheStatus.DOWNLOADING
                                && cacheStatus != CacheItem.CacheStatus.DOWNLOADED && cacheStatus != CacheItem.CacheStatus.PLAYING;
                    }
                    if (showMainOptions) {
                        menu.add(14, position, 0, R.string.audio_context_menu_stream);
                    }
                    // For the service's current row in this playlist: Pause while playing, and
                    // Stop while playing or paused, plus Rewind once the position is past 0. Other
                    // rows get Rewind when the cache holds a position above 0.
                    showMainOptions = (audioService != null && playlist.isSamePlaylist(audioService.getPlaylist())) && playlist.isCurrentIndex(position);
                    if (showMainOptions && audioService.isPlaying()) {
                        menu.add(16, position, 0, R.string.audio_context_menu_pause);
                    }
                    if (showMainOptions && (audioService.isPlaying() || audioService.isPaused())) {
                        menu.add(17, position, 0, R.string.audio_context_menu_stop);
                        if (audioService != null && audioService.getPosition() > 0) {
                            menu.add(18, position, 0, R.string.audio_context_menu_rewind);
                        }
                    } else if (cacheService.getPosition(item.uri) > 0) {
                        menu.add(18, position, 0, R.string.audio_context_menu_rewind);
                    }
                } else {
                    // This branch reads the playlist's stored state rather than asking the
                    // service. Play is shown unless this row is current and Playing.
                    showMainOptions = (audioService != null && playlist.isSamePlaylist(audioService.getPlaylist())) && playlist.isCurrentIndex(position);
                    AudioService.PlaybackState status = playlist.state;
                    if (!showMainOptions || status != AudioService.PlaybackState.Playing) {
                        menu.add(15, position, 0, R.string.audio_context_menu_play);
                    }
                    if (showMainOptions) {
                        if (status == AudioService.PlaybackState.Playing || status == AudioService.PlaybackState.Preparing) {
                            menu.add(16, position, 0, R.string.audio_context_menu_pause);
                        }
                        if (status != AudioService.PlaybackState.Stopped) {
                            menu.add(17, position, 0, R.string.audio_context_menu_stop);
                        }
                        if (audioService != null && audioService.getPosition() > 0) {
                            menu.add(18, position, 0, R.string.audio_context_menu_rewind);
                        }
                    } else {
                        if (cacheService.getPosition(item.uri) > 0) {
                            menu.add(18, position, 0, R.string.audio_context_menu_rewind);
                        }
                    }
                    // Delete appears only for rows whose uri the cache reports as cached.
                    if (item != null && cacheService.isCached(item.uri)) {
                        menu.add(19, position, 0, R.string.audio_context_menu_delete);
                    }
                }
            }
            if (canShare) {
                menu.add(4, position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    protected final boolean isHomeActivity() {
        return false;
    }

    @Override
    public final String[] getActivityClasses() {
        // The class list comes from the activity_000_classes string array.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected final String getActivityType() {
        return SECTION_NAME;
    }

    /**
     * Starts at -1 and is passed to ActivityUtils.getActivityTitle when share text falls back to a
     * screen title.
     */
    int pendingIndex = -1;

    /**
     * Negative indices are ignored. The playlist is handed over through the manager's static
     * setCurrentPlaylist. CLEAR_TOP brings back an existing Episode activity instead of stacking a
     * new one, and an interstitial may be shown before it launches.
     */
    @Override
    public final void onItemClick(int trackIndex) {
        // Also launched through AdLoader.showInterstitial, which receives an IntentLauncher
        // holding the intent.
        if (trackIndex < 0) return;
        Intent intent = new Intent(this, Podcast_1604924358_4fc27b705e_Episode.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("TRACK_INDEX", trackIndex);
        Podcast_1604924358_4fc27b705e_PlaylistManager.setCurrentPlaylist(playlist);
        AdLoader.showInterstitial(this, new IntentLauncher(this, intent));
    }

    @Override
    protected final String getActivityTitle() {
        return getString(R.string.Podcast_1604924358_4fc27b705e_activity_title);
    }

    @Override
    protected final boolean isAdEnabled() {
        boolean retVal = adPolicy.isEnabled(this, "none");
        return retVal;
    }

    /**
     * Creates the adapter on first use with this screen as its listeners, the current playlist and
     * a cache service that may still be null; later calls update it. The scroll position is then
     * restored. A pending auto-play runs only when the service is stopped, or paused on another
     * playlist, since && binds before ||. Example: the service is paused on this same playlist, so
     * nothing plays but autoPlayTrack is still cleared.
     */
    private void refreshAdapter() {
        if (recyclerView == null) {
            return;
        }
        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(new PlaylistAdapter2(this, this, this, playlist, cacheService,
                    R.layout.podcast_list_row_podcast_1604924358_4fc27b705e));
        } else {
            PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
                if (cacheService != null) {
                    adapter.setCache(cacheService);
                }
            }
        }
        restoreListPosition();
        if (playlist != null && audioService != null) {
            if (autoPlayTrack >= 0) {
                boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped() || audioService.isPaused() && !samePlaylist) {
                    playTrack(autoPlayTrack);
                }
                autoPlayTrack = -1;
            } else {
                // With no auto-play request this returns before autoPlayHandled is touched.
                if (!autoPlayHandled) {
                    return;
                }
                boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped() || audioService.isPaused() && !samePlaylist) {
                    playTrack(0);
                }
            }
            autoPlayHandled = false;
        }
    }

    private Toast toast = null;

    @Override
    protected final void setContentLayout() {
        // Uses the shared audio_main layout; onCreate then finds the recycler view in it.
        setContentView(R.layout.audio_main);
    }

    @Override
    public final void loadAds() {
        // Adds a banner into contentAdLayout after the base class loads its ads.
        super.loadAds();

        AdLoader.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }
        int resId = v.getId();
        if (resId == R.id.play) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.playerType = 2;
                Intent play = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                int trackIndex = playlist != null ? playlist.getCurrentIndex() : 0;
                play.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
                play.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
                startService(play);
                String mediaLabel = eventName(),
                                activityTitle = getString(R.string.Podcast_1604924358_4fc27b705e_activity_title);
            }
        } else if (resId == R.id.pause) {
            if (audioService != null) {
                Intent pause = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                startService(pause);
            }
        } else if (resId == R.id.stop) {
            if (audioService != null) {
                Intent stop = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                startService(stop);
            }
        } else if (resId == R.id.prev) {

            // When the service does not hold this playlist, the cursor moves locally so the
            // highlight changes without disturbing what the service is playing.
            if(isPlaylistPlaying()) {

                Intent prev = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                startService(prev);
            } else if (playlist != null) {
                playlist.previous();
                RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();
                if (adapter != null) adapter.notifyDataSetChanged();
            } else Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        } else if (resId == R.id.next) {
            if(isPlaylistPlaying()) {

                Intent next = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                startService(next);
            } else if (playlist != null) {
                playlist.next(Playlist.AdvanceReason.MANUAL);
                RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();
                if (adapter != null) adapter.notifyDataSetChanged();
            } else Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        } else if (resId == R.id.indicator_shuffle) {
            Playlist.ShuffleMode mode = getPlayOrder();
            if (mode == Playlist.ShuffleMode.SEQUENTIAL) {
                mode = Playlist.ShuffleMode.SHUFFLE;
            } else {
                mode = Playlist.ShuffleMode.SEQUENTIAL;
            }
            if (mode == Playlist.ShuffleMode.SHUFFLE) {
                String toastText = getString(R.string.audio_shuffle_is_on);
            } else {
                String toastText = getString(R.string.audio_shuffle_is_off);
            }
        } else if (resId == R.id.indicator_repeat) {
            final String toastText;
            Playlist.RepeatMode mode = Playlist.RepeatMode.OFF;
            switch (mode) {
                case OFF:
                    mode = Playlist.RepeatMode.ONE_TRACK;
                    toastText = getString(R.string.repeating_current_song);
                    break;
                case ONE_TRACK:
                    mode = Playlist.RepeatMode.ALL_TRACKS;
                    toastText = getString(R.string.repeating_all_songs);
                    break;
                case ALL_TRACKS:
                    mode = Playlist.RepeatMode.OFF;
                    toastText = getString(R.string.repeat_is_off);
                    break;
                default:
                    return;
            }
            setRepeatMode(mode, toastText);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int position = item.getItemId();
        if (position != -1) {
            int groupId = item.getGroupId();
            Intent startIntent = null;
            switch (groupId) {
                // Sound requests pass two gates: write-settings access first, then storage
                // permission, and only then setRingtone.
                case 1: // Set ringtone
                    if (canSetRingtone) {
                        if (canWriteSettings()) {
                            requestStoragePermission(1, position);
                        } else {
                            requestWriteSettingsPermission(1, position);
                        }
                    }
                    break;
                case 2: // Set notification sound
                    if (canSetNotification) {
                        if (canWriteSettings()) {
                            requestStoragePermission(2, position);
                        } else {
                            requestWriteSettingsPermission(2, position);
                        }
                    }
                    break;
                case 3: // Set alarm sound
                    if (canSetAlarm) {
                        if (canWriteSettings()) {
                            requestStoragePermission(3, position);
                        } else {
                            requestWriteSettingsPermission(3, position);
                        }
                    }
                    break;
                // Sends plain text through ACTION_SEND. A missing playlist or item shows an error
                // toast instead.
                case 4: // Share link
                    if (canShare) {
                        int toastId = 0;
                        if (playlist != null) {
                            AudioItem item1 = playlist.getItem(position);
                            if (item1 != null) {
                                String shareText = buildListeningText(item1);
                                if (shareText.length() == 0) shareText = getString(R.string.listening_to, ActivityUtils.getActivityTitle(this, pendingIndex));
                                startIntent = new Intent(Intent.ACTION_SEND);
                                startIntent.setType("text/plain");
                                startIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                            } else toastId = R.string.error_could_not_get_selected_item;
                        } else toastId = R.string.error_no_playlist;
                        if (startIntent != null) startActivity(startIntent);
                        else Toast.makeText(this, toastId, Toast.LENGTH_LONG).show();
                    }
                    break;
                // Stores the item and shows the progress dialog; onPrepareDialog starts the lookup
                // for it.
                case 6: // Track info
                    if (playlist != null) {
                        AudioItem item1 = playlist.getItem(position);
                        if (item1 != null) {
                            gettingTrackInfo = item1;
                            showDialog(DIALOG_GETTING_TRACK_INFO);
                        }
                    }
                    break;
                // Each download-and-play gets a fresh request code so its PendingIntent does not
                // reuse an earlier one with matching intent but old extras. With a bound cache the
                // download starts directly; otherwise the same data goes to AudioCacheService as
                // intent extras.
                case 11: // Download and play
                    if (playlist != null) {
                        AudioItem item1 = playlist.getItem(position);
                        if (item1 != null && item1.isRemote() && !item1.type.isLiveStream()) {
                            int requestCode = RequestCodes.next();
                            PendingIntent autoplayIntent = createPlayPendingIntent(this, playlist, position,
                                    item1.title, requestCode);
                            if (autoplayIntent != null) {
                                if (cacheService != null) {
                                    cacheService.download(item1.uri, false, true, autoplayIntent);
                                } else {
                                    Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null,
                                            getApplicationContext(), AudioCacheService.class);
                                    intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", item1.uri);
                                    intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", true);
                                    intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY_INTENT", autoplayIntent);
                                    startService(intent);
                                }
                                String mediaLabel = eventName(),
                                                activityTitle = getString(R.string.Podcast_1604924358_4fc27b705e_activity_title);
                            } else {
                                Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                    break;
                // The same as download-and-play but with AUTOPLAY false and no play intent; live
                // streams and local items are ignored.
                case 12: // Download
                    if (playlist != null) {
                        AudioItem item1 = playlist.getItem(position);
                        if (item1 != null && item1.isRemote() && !item1.type.isLiveStream()) {
                            if (cacheService != null) {
                                cacheService.download(item1.uri, false);
                            } else {
                                Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null,
                                        getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", item1.uri);
                                intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
                                startService(intent);
                            }
                        }
                    }
                    break;
                // Cancelling needs the bound cache service; without it the choice does nothing.
                case 13: // Cancel download
                    if (playlist != null && cacheService != null) {
                        AudioItem item1 = playlist.getItem(position);
                        if (item1 != null) cacheService.cancelDownload(item1.uri);
                    }
                    break;
                case 14: // Stream
                case 15: { // Play
                    playTrack(position);
                    String mediaLabel = eventName(),
                                    activityTitle = getString(R.string.Podcast_1604924358_4fc27b705e_activity_title);
                    break;
                }
                // Pause and Stop act only on the row that is the service's current item in this
                // playlist, and re-enable auto-play before sending the action.
                case 16: // Pause
                    if (audioService != null) {
                        boolean inAdvancedMode = playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position);
                        if (inAdvancedMode) {
                            audioService.playerType = 2;
                            audioService.setAutoPlay(true);
                            Intent pause = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                            startService(pause);
                        }
                    }
                    break;
                case 17: // Stop
                    if (audioService != null) {
                        boolean inAdvancedMode = playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position);
                        if (inAdvancedMode) {
                            audioService.playerType = 2;
                            audioService.setAutoPlay(true);
                            Intent stop = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                            startService(stop);
                        }
                    }
                    break;
                // On the playing row the service seeks to 0 and the stored position is cleared. On
                // another row only the stored position is cleared. The list redraws only when
                // something was reset.
                case 18: // Reset
                    if (audioService != null && playlist != null) {
                        boolean inAdvancedMode = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position);
                        boolean found = false;
                        if (inAdvancedMode) {
                            audioService.playerType = 2;
                            audioService.setAutoPlay(true);
                            audioService.seekTo(0);
                            if (cacheService != null) {
                                cacheService.setPosition(playlist.getUri(position), 0);
                            }
                            found = true;
                        } else {
                            if (cacheService != null) {
                                cacheService.setPosition(playlist.getUri(position), 0);
                                found = true;
                            }
                        }
                        if (found) {
                            RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();
                            if (adapter != null) adapter.notifyDataSetChanged();
                        }
                    }
                    break;
                // Deletes through the bound cache when there is one, otherwise through a DELETE
                // intent to AudioCacheService.
                case 19: // Remove cached file
                    if (playlist != null) {
                        AudioItem item1 = playlist.getItem(position);
                        if (item1 != null) {
                            if (cacheService != null) {
                                cacheService.delete(item1.uri);
                            } else {
                                Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null,
                                        getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", item1.uri);
                                startService(intent);
                            }
                        }
                    }
                    break;

                default:
                    return super.onContextItemSelected(item);
            }
            // We handled the context operation (no need to propagate)
            return true;
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        broadcastManager = LocalBroadcastManager.getInstance(this);
        setActivityTitle(R.string.Podcast_1604924358_4fc27b705e_activity_title);
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        boolean trackInfoPending;
        if (bundle != null) {
            trackInfoPending = bundle.getBoolean(SHOWING_TRACK_INFO);
            showingTrackInfo = trackInfoPending;
            lastBadHtml = bundle.getString(LAST_BAD_7HTML);
            gettingTrackInfo = (AudioItem) bundle.getParcelable(GETTING_TRACK_INFO);
            // A lookup in progress at save time counts as pending track info, which changes the
            // max age used for the playlist load below.
            if (gettingTrackInfo != null) {
                trackInfoPending = true;
            }
            trackInfoTitle = bundle.getString(TRACKINFO_TITLE);
            trackInfoAlbum = bundle.getString(TRACKINFO_ALBUM);
            trackInfoArtist = bundle.getString(TRACKINFO_ARTIST);
            trackInfoYear = bundle.getString(TRACKINFO_YEAR);
            trackInfoShoutcast = bundle.getString(TRACKINFO_SHOUTCAST);
            trackInfoDescription = bundle.getString(TRACKINFO_DESCRIPTION);
            trackInfoScrollY = bundle.getInt(TRACKINFO_SCROLL_Y, 0);
            statusText = bundle.getString(STATUS_TEXT);
            if (statusText != null) {
                showStatusText(statusText);
            }
            refreshInProgress = bundle.getBoolean(START_PROGRESS_WHEN_READY);
            refreshNeeded = bundle.getBoolean(NEED_REFRESH_ACTION);
            playlistExpandable = bundle.getBoolean(PLAYLIST_IS_EXPANDABLE);
        } else {
            trackInfoPending = false;
        }
        Intent intent = getIntent();
        if (intent != null && bundle == null) {
            autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }
        autoPlayHandled = false;
        if (!Podcast_1604924358_4fc27b705e_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Podcast_1604924358_4fc27b705e_track_types,
                    R.array.Podcast_1604924358_4fc27b705e_track_files);
            if (playlistExpandable) {
                refreshNeeded = true;
                // Normally a cached playlist file up to 86,400,000 ms (one day) old is requested;
                // while track info is shown or pending, 0 is passed instead.
                loadPlaylist(!showingTrackInfo && !trackInfoPending ? 86400000L : 0L);
            } else {
                Playlist.PlaylistExpander builder = new Playlist.PlaylistExpander(this);
                builder.id = "Podcast_1604924358_4fc27b705e/podcast_playlist_163";
                Playlist.PlaylistExpander resourceBuilder = builder.addTracks(this,
                        R.array.Podcast_1604924358_4fc27b705e_track_files,
                        R.array.Podcast_1604924358_4fc27b705e_track_titles,
                        R.array.Podcast_1604924358_4fc27b705e_track_descriptions,
                        R.array.Podcast_1604924358_4fc27b705e_track_types);
                resourceBuilder.source = Playlist.PlaylistSource.MANUAL;
                resourceBuilder.shuffleMode = getPlayOrder();
                resourceBuilder.repeatMode = Playlist.RepeatMode.OFF;
                resourceBuilder.activityClassName = "com.mivorio.dev468896.app500418.Podcast_1604924358_4fc27b705e_Episode";
                playlist = resourceBuilder.build();
                refreshAdapter();
            }
        } else {
            if (bundle == null) {
                refreshNeeded = playlistExpandable = Playlist.isExpandable(this,
                        R.array.Podcast_1604924358_4fc27b705e_track_types,
                        R.array.Podcast_1604924358_4fc27b705e_track_files);
            }
            if (Podcast_1604924358_4fc27b705e_PlaylistManager.isExpanding(this)) {
                startRefreshAnimation();
            }
        }
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        AdLoader.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));
        // The WindowManager service is cast directly; only its display is checked for null.
        Display defaultDisplay = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (defaultDisplay != null) {
            displayRotation = defaultDisplay.getRotation();
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case DIALOG_TRACK_INFO:
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this).setCancelable(true).setView(trackInfoView).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialogInterface, int which) {
                        showingTrackInfo = false;
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialogInterface) {
                        showingTrackInfo = false;
                    }
                }).create();
                break;
            case DIALOG_GETTING_TRACK_INFO: {
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialogInterface) {
                        if (trackInfoTask != null) {
                            trackInfoTask.cancel(true);
                            trackInfoTask = null;
                            gettingTrackInfo = null;
                            removeDialog(DIALOG_GETTING_TRACK_INFO);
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

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.podcast_list_options_menu, menu);
        if (showShareAction) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                shareItem.setIcon(R.drawable.ic_share_black_24dp);
            }
        } else {
            menu.removeItem(R.id.share);
        }
        if (refreshNeeded) {
            refreshItem = menu.findItem(R.id.refresh);
            if (refreshInProgress) {
                startRefreshAnimation();
            }
        } else {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.createOptionsMenu(menuInflater, menu);
    }

    @Override
    public void onDestroy() {
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        gettingTrackInfo = null;
        audioService = null;
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.goto_current_track:
                if (playlist != null && audioService != null) {
                    boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                    int currentIndex = playlist.getCurrentIndex();
                    if (samePlaylist && currentIndex != -1) {
                        Intent intent = new Intent(this, Podcast_1604924358_4fc27b705e_Episode.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("TRACK_INDEX", currentIndex);
                        Podcast_1604924358_4fc27b705e_PlaylistManager.setCurrentPlaylist(playlist);
                        startActivity(intent);
                        return true;
                    }
                }
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                return true;
            case R.id.preferences:
                startActivity(new Intent(this, PodcastPreferences.class));
                return true;
            case R.id.refresh: {
                saveListPosition();
                expandPlaylist();
                String mediaLabel = eventName(),
                                activityTitle = getString(R.string.Podcast_1604924358_4fc27b705e_activity_title);
                return true;
            }
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    return true;
                }
                break;
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                    return true;
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    return true;
                }
                break;
            case R.id.share: {
                String shareText = "";
                // Prefers the service's now-playing text, unless it matches no_track, and appends
                // the current item's uri. Without a prepared service the playlist's current item
                // is used. Empty text falls back to the screen title.
                if (audioService != null && audioService.isPrepared()) {
                    String nowPlaying = audioService.getNowPlayingText();
                    if (nowPlaying != null && nowPlaying.length() > 0 && !nowPlaying.equals(getString(R.string.no_track))) {
                        shareText = getString(R.string.listening_to, nowPlaying);
                    }
                    AudioItem currentItem = audioService.getCurrentItem();
                    if (currentItem != null) {
                        if (shareText.length() > 0) {
                            shareText = shareText + " ";
                        }
                        shareText = shareText + currentItem.uri;
                    }
                } else if (playlist != null && playlist.getCurrentIndex() != -1) {
                    shareText = buildListeningText(playlist.getCurrentItem());
                }
                if (shareText.length() == 0) {
                    shareText = getString(R.string.listening_to, ActivityUtils.getActivityTitle(this, pendingIndex));
                }
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                startActivity(shareIntent);
                return true;
            }
            case R.id.shuffle_mode_off: {
                Playlist.ShuffleMode mode = Playlist.ShuffleMode.SEQUENTIAL;
                break;
            }
            case R.id.shuffle_mode_on: {
                Playlist.ShuffleMode mode = Playlist.ShuffleMode.SHUFFLE;
                break;
            }
            case R.id.stop:
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
                return true;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        saveListPosition();
        retainingInstance = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == DIALOG_TRACK_INFO) {
            if (showingTrackInfo && trackInfoView != null) {
                TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (titleText != null) {
                    titleText.setText(trackInfoTitle != null && trackInfoTitle.length() > 0 ? trackInfoTitle
                            : getString(R.string.track_has_no_title));
                }
                View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = trackInfoView.findViewById(R.id.artist_line);
                TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (artistHeading != null) artistHeading.setVisibility(View.VISIBLE);
                    if (artistLine != null) artistLine.setVisibility(View.VISIBLE);
                    if (artistText != null) {
                        artistText.setText(trackInfoArtist);
                        artistText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (artistHeading != null) artistHeading.setVisibility(View.GONE);
                    if (artistLine != null) artistLine.setVisibility(View.GONE);
                    if (artistText != null) artistText.setVisibility(View.GONE);
                }
                View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                View albumLine = trackInfoView.findViewById(R.id.album_line);
                TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (albumHeading != null) albumHeading.setVisibility(View.VISIBLE);
                    if (albumLine != null) albumLine.setVisibility(View.VISIBLE);
                    if (albumText != null) {
                        albumText.setText(trackInfoAlbum);
                        albumText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (albumHeading != null) albumHeading.setVisibility(View.GONE);
                    if (albumLine != null) albumLine.setVisibility(View.GONE);
                    if (albumText != null) albumText.setVisibility(View.GONE);
                }
                View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                View yearLine = trackInfoView.findViewById(R.id.year_line);
                TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (yearHeading != null) yearHeading.setVisibility(View.VISIBLE);
                    if (yearLine != null) yearLine.setVisibility(View.VISIBLE);
                    if (yearText != null) {
                        yearText.setText(trackInfoYear);
                        yearText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (yearHeading != null) yearHeading.setVisibility(View.GONE);
                    if (yearLine != null) yearLine.setVisibility(View.GONE);
                    if (yearText != null) yearText.setVisibility(View.GONE);
                }
                View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (shoutcastHeading != null) shoutcastHeading.setVisibility(View.VISIBLE);
                    if (shoutcastLine != null) shoutcastLine.setVisibility(View.VISIBLE);
                    if (shoutcastText != null) {
                        shoutcastText.setText(trackInfoShoutcast);
                        shoutcastText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (shoutcastHeading != null) shoutcastHeading.setVisibility(View.GONE);
                    if (shoutcastLine != null) shoutcastLine.setVisibility(View.GONE);
                    if (shoutcastText != null) shoutcastText.setVisibility(View.GONE);
                }
                View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (descriptionHeading != null) descriptionHeading.setVisibility(View.VISIBLE);
                    if (descriptionLine != null) descriptionLine.setVisibility(View.VISIBLE);
                    if (descriptionText != null) {
                        descriptionText.setText(trackInfoDescription);
                        descriptionText.setVisibility(View.VISIBLE);
                        // The scroll is posted because scrolling before layout has no content
                        // height to move through, and the saved offset would be lost.
                        final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // Restore the scroll position once the layout is done
                            scrollView.post(new Runnable() {
                                @Override
                                public final void run() {
                                    scrollView.scrollTo(0, trackInfoScrollY);
                                }
                            });
                        }
                    }
                } else {
                    if (descriptionHeading != null) descriptionHeading.setVisibility(View.GONE);
                    if (descriptionLine != null) descriptionLine.setVisibility(View.GONE);
                    if (descriptionText != null) descriptionText.setVisibility(View.GONE);
                }
            }
        } else if (id == DIALOG_GETTING_TRACK_INFO) {
            // Live streams use Downloader unless their uri equals lastBadHtml. Assets use
            // AssetInfoTask on a file descriptor, and other items use MetadataLoadTask on the uri.
            // The two metadata listeners call showTrackInfo with DownloadResult.empty(), so the
            // dialog shows the item's own title and description.
            final AudioItem item = this.gettingTrackInfo;
            if (item != null) {
                // Live streams use Downloader unless the uri equals lastBadHtml. In that
                // case an empty result is shown at once.
                if (item.type.isLiveStream()) {
                    if (differsFromLastHtml(item.uri)) {
                        this.gettingTrackInfo = item;
                        Downloader.DownloadListener2 listener = new Downloader.DownloadListener2() {
                            @Override
                            public void onDownloadComplete(DownloadResult result) {
                                showTrackInfo(item, result);
                            }
                        };
                        Downloader task = new Downloader(listener);
                        trackInfoTask = task;
                        task.execute(new String[] { item.uri });
                        return;
                    }
                    showTrackInfo(item, DownloadResult.empty());
                    return;
                }
                this.gettingTrackInfo = item;
                MetadataListener listener = new MetadataListener() {
                    @Override
                    public void onMetadataLoaded(TrackInfo result) {
                        showTrackInfo(item, DownloadResult.empty());
                    }
                };
                if (item.isAsset()) {
                    AssetInfoTask task = new AssetInfoTask(listener);
                    trackInfoTask = task;
                    try {
                        String fileName = item.uri;
                        String folder = playlist != null ? playlist.folder : null;
                        // Example: folder "audio" and uri "ep1.mp3" give "audio/ep1.mp3"; a null
                        // or empty folder gives "ep1.mp3".
                        String assetPath = folder != null && !"".equals(folder) ? folder + "/" + fileName : fileName;
                        task.execute(new AssetFileDescriptor[] { getAssets().openFd(assetPath) });
                        return;
                    } catch (IOException e) {
                        e.printStackTrace();
                        trackInfoTask = null;
                        this.gettingTrackInfo = null;
                        if (handler != null) {
                            handler.post(new Runnable() {
                                @Override
                                public final void run() {
                                    removeDialog(DIALOG_GETTING_TRACK_INFO);
                                }
                            });
                        }
                        return;
                    }
                }
                MetadataLoadTask task = new MetadataLoadTask(listener);
                trackInfoTask = task;
                task.execute(new String[] { item.uri });
                return;
            }
            // With no item to look up, for example after a restore with no parcelled item, the
            // progress dialog is removed.
            if (handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public final void run() {
                        removeDialog(DIALOG_GETTING_TRACK_INFO);
                    }
                });
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem gotoItem = menu.findItem(R.id.goto_current_track);
        if (gotoItem != null) {
            boolean visible = false;
            if (playlist != null && audioService != null) {
                boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                int currentIndex = playlist.getCurrentIndex();
                if (samePlaylist && currentIndex != -1) {
                    visible = true;
                }
            }
            gotoItem.setVisible(visible);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtone(pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtone(pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case 3:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtone(pendingTrackIndex, RingtoneManager.TYPE_ALARM);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
        permissionRequestCode = -1;
        pendingTrackIndex = -1;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            AdLoader.reset();
            PlaylistStatus status = Podcast_1604924358_4fc27b705e_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
                return;
            }
            if (status == PlaylistStatus.SAVED) {
                loadPlaylist(86400000L);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle bundle) {
        super.onRestoreInstanceState(bundle);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        if (gettingTrackInfo != null) {
            bundle.putParcelable(GETTING_TRACK_INFO, gettingTrackInfo);
        }
        bundle.putString(LAST_BAD_7HTML, lastBadHtml);
        bundle.putBoolean(SHOWING_TRACK_INFO, showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                bundle.putInt(TRACKINFO_SCROLL_Y, trackInfoScrollY);
            }
        }
        bundle.putString(TRACKINFO_TITLE, trackInfoTitle);
        bundle.putString(TRACKINFO_ALBUM, trackInfoAlbum);
        bundle.putString(TRACKINFO_ARTIST, trackInfoArtist);
        bundle.putString(TRACKINFO_YEAR, trackInfoYear);
        bundle.putString(TRACKINFO_SHOUTCAST, trackInfoShoutcast);
        bundle.putString(TRACKINFO_DESCRIPTION, trackInfoDescription);
        bundle.putBoolean(START_PROGRESS_WHEN_READY, refreshInProgress);
        bundle.putBoolean(NEED_REFRESH_ACTION, refreshNeeded);
        bundle.putBoolean(PLAYLIST_IS_EXPANDABLE, playlistExpandable);
        bundle.putString(STATUS_TEXT, statusText);
    }

    @Override
    public void onStart() {
        super.onStart();
        playerMode = PodcastPreferences.getPlayerType(this);
        if (!audioBound && !audioStarted) {
            audioStarted = true;
            Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        }
        if (!cacheBound && !cacheStarted) {
            cacheStarted = true;
            Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.START", null, getApplicationContext(),
                    AudioCacheService.class);
            startService(intent);
            bindService(intent, cacheConnection, Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
        } else if (cacheBound && cacheService != null) {
            cacheService.mergeAndDelete("audio_cache.dat");
            cacheService.setCurrentFile(CACHE_FILENAME);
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
        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev468896.app500418.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null) {
                broadcastManager.registerReceiver(audioServiceReceiver, filter);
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
            IntentFilter filter = new IntentFilter(
                    "com.mivorio.dev468896.app500418.Podcast_1604924358_4fc27b705e.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev468896.app500418.Podcast_1604924358_4fc27b705e.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev468896.app500418.Podcast_1604924358_4fc27b705e.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev468896.app500418.Podcast_1604924358_4fc27b705e.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev468896.app500418.Podcast_1604924358_4fc27b705e.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new PlaylistManagerReceiver();
            if (playlistReceiver != null) {
                broadcastManager.registerReceiver(playlistReceiver, filter);
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (playlistExpandable && !Podcast_1604924358_4fc27b705e_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }
        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }
        if (audioBound) {
            unbindService(audioConnection);
            audioBound = false;
            audioStarted = false;
        }
        PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
        if (adapter != null) {
            adapter.setCache(null);
        }
        AudioCacheService.release(this, cacheService);
        if (cacheBound) {
            unbindService(cacheConnection);
            cacheBound = false;
            cacheStarted = false;
            cacheService = null;
        }
        if (cacheReceiver != null) {
            broadcastManager.unregisterReceiver(cacheReceiver);
            cacheReceiver = null;
        }
        if (audioServiceReceiver != null) {
            broadcastManager.unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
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
        stopRefreshAnimation();
    }

    @Override
    protected void onUserLeaveHint() {
    }

    /**
     * Receives SetRingtoneService's RINGTONE_SET and ERROR broadcasts, registered in onStart.
     */
    public class SetRingtoneReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            boolean success = "com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_SET".equals(action);
            if (!success) {
                "com.mivorio.dev468896.app500418.SetRingtoneService.ERROR".equals(action);
            }
        }
    }

    /**
     * Used as the activity type and, lowercased, in eventName.
     */
    private static final String SECTION_NAME = "Podcast";

    /**
     * LOADED adopts the manager's static playlist with repeat OFF and the current play order,
     * attaches it to the service, redraws and saves it back. EXPANDED does the same without
     * saving, since the expansion was asked to save, and stops the spinner. NOT_LOADED falls back
     * to expansion. An ERROR_EXPANDING status stops the spinner and shows a toast.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            boolean success;
            if ("com.mivorio.dev468896.app500418.Podcast_1604924358_4fc27b705e.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // success is computed before the playlist field is replaced, so it compares the
                // service's playlist with the previous one; true also when the service holds none.
                success = audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().isSamePlaylist(playlist));
                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode shuffleMode = getPlayOrder();
                Playlist newPlaylist = Podcast_1604924358_4fc27b705e_PlaylistManager.getCurrentPlaylist();
                if (newPlaylist != null) {
                    playlist = newPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    Podcast_1604924358_4fc27b705e.this.attachPlaylist(playlist);
                    refreshAdapter();
                    savePlaylist();
                    if (success) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 2;
                    }
                    supportInvalidateOptionsMenu();
                }
            } else if ("com.mivorio.dev468896.app500418.Podcast_1604924358_4fc27b705e.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                expandPlaylist();
            } else if ("com.mivorio.dev468896.app500418.Podcast_1604924358_4fc27b705e.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                success = audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().isSamePlaylist(playlist));
                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode shuffleMode = getPlayOrder();
                Playlist newPlaylist = Podcast_1604924358_4fc27b705e_PlaylistManager.getCurrentPlaylist();
                if (newPlaylist != null) {
                    playlist = newPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    Podcast_1604924358_4fc27b705e.this.attachPlaylist(playlist);
                    refreshAdapter();
                    if (success) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 2;
                    }
                    supportInvalidateOptionsMenu();
                }
                stopRefreshAnimation();
            } else if ("com.mivorio.dev468896.app500418.Podcast_1604924358_4fc27b705e.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            } else if ("com.mivorio.dev468896.app500418.Podcast_1604924358_4fc27b705e.PlaylistManager.broadcast.ERROR".equals(action)) {
                String statusString = intent.getStringExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS");
                if (statusString != null) {
                    // valueOf throws IllegalArgumentException for a name that is not a
                    // PlaylistStatus constant.
                    PlaylistStatus status = PlaylistStatus.valueOf(statusString);
                    switch (status) {
                        case ERROR_EXPANDING:
                            stopRefreshAnimation();
                            // The feed could not be had: say so rather than leave the list empty.
                            Toast.makeText(Podcast_1604924358_4fc27b705e.this, R.string.playback_error_no_playlist, Toast.LENGTH_LONG).show();
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * STATUS_CHANGE redraws the list. DELETED shows a toast when the uri belongs to this playlist.
     * LOADED for either cache file name starts a new sync and redraws. ERROR shows a non-empty
     * message.
     */
    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
                RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();
                if (adapter != null) adapter.notifyDataSetChanged();
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED".equals(action)
                            || "com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
                String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0 && playlist != null) {
                    playlist.indexOfUri(fromUri);
                }
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED".equals(action)) {
                String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0 && playlist != null) {
                    if (playlist.indexOfUri(fromUri) != -1) {
                        Toast.makeText(Podcast_1604924358_4fc27b705e.this, R.string.downloaded_file_deleted, Toast.LENGTH_LONG).show();
                    }
                }
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED".equals(action)) {
                String filename = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILENAME");
                if (filename != null) {
                    if (filename.equals("audio_cache.dat") || filename.equals(CACHE_FILENAME)) {
                        cacheSyncTask = new CacheSyncTask();
                        if (cacheSyncTask != null) cacheSyncTask.execute();
                        RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();
                        if (adapter != null) adapter.notifyDataSetChanged();
                    }
                }
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED".equals(action)) {
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR".equals(action)) {
                String errorMessage = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
                if (errorMessage != null && errorMessage.length() > 0) {
                    Toast.makeText(Podcast_1604924358_4fc27b705e.this, errorMessage, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Broadcasts are ignored unless the service holds this playlist. STATE_CHANGED redraws,
     * POSITION_CHANGED moves the seek bar and time label, and ERROR puts the message in the title
     * view.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (!isPlaylistPlaying() ) return;
            if ("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED".equals(action)) {
                intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATE");
                intent.getIntExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);
                RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();
                if (adapter != null) adapter.notifyDataSetChanged();
            } else if ("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED".equals(action)) {
                if (seekBar != null) {
                    int position = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(position);
                    if (currentTimeView == null) currentTimeView = (TextView) findViewById(R.id.time_current);
                    if (currentTimeView != null) currentTimeView.setText(FormatUtils.formatMilliseconds(position));
                }
            } else if ("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
            } else if ("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED".equals(action)) {
            } else if ("com.mivorio.dev468896.app500418.broadcast.ERROR".equals(action)) {
                String errorString = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
                if (errorString != null) showStatusText(errorString);
            }
        }
    }

    /**
     * The playlist file is read and written by the manager. The cache file is made current in the
     * cache service, which merges "audio_cache.dat" into it.
     */
    private static final String       PLAYLIST_FILENAME          = "Podcast_1604924358_4fc27b705e_playlist.json";
    private static final String       CACHE_FILENAME             = "Podcast_1604924358_4fc27b705e_cache.dat";

    /**
     * Ids for the managed dialogs built in onCreateDialog.
     */
    private static final int          DIALOG_TRACK_INFO          = 2;
    private static final int          DIALOG_GETTING_TRACK_INFO  = 3;

    /**
     * Request code for the write-settings screen, distinct from the permission request codes 1 to
     * 3.
     */
    private static final int          REQUEST_WRITE_SETTINGS     = 50;

    /**
     * Keys under which onSaveInstanceState stores the dialog, status and refresh state that
     * onCreate restores.
     */
    private static final String       TRACKINFO_TITLE            = "TrackInfoTitle";
    private static final String       TRACKINFO_ARTIST           = "TrackInfoArtist";
    private static final String       TRACKINFO_ALBUM            = "TrackInfoAlbum";
    private static final String       TRACKINFO_YEAR             = "TrackInfoYear";
    private static final String       TRACKINFO_SHOUTCAST        = "TrackInfoShoutcast";
    private static final String       TRACKINFO_DESCRIPTION      = "TrackInfoDescription";
    private static final String       SHOWING_TRACK_INFO         = "ShowingTrackInfo";
    private static final String       STATUS_TEXT                = "StatusText";

    private static final String       LAST_BAD_7HTML             = "LastBad7Html";
    private static final String       GETTING_TRACK_INFO         = "GettingTrackInfo";

    private static final String       TRACKINFO_SCROLL_Y         = "TrackInfoScrollY";

    private static final String       START_PROGRESS_WHEN_READY  = "StartProgressWhenActionReady";
    private static final String       NEED_REFRESH_ACTION        = "NeedRefreshAction";
    private static final String       PLAYLIST_IS_EXPANDABLE    = "PlaylistIsExpandable";

    /**
     * True from onRetainCustomNonConfigurationInstance until the next onPause.
     */
    private boolean                   retainingInstance;

}
