/*
 * Shows a podcast playlist in a RecyclerView and drives playback, downloads, ringtone requests and
 * track-info dialogs through two bound services: an audio player and an audio cache. onStart binds
 * both services and registers four local broadcast receivers. The connection callbacks hand the
 * playlist to the player, attach the cache to the list adapter and start a background
 * CacheRefreshTask, and onStop undoes all of this in a fixed order. The playlist is either built
 * directly from resource arrays, or loaded or expanded by a separate playlist manager service
 * whose broadcasts replace the playlist field and resync the player. Row context menus, options
 * items and buttons turn user actions into intents for the player, cache and ringtone services.
 * Track info is fetched behind a progress dialog and kept in fields that survive recreation
 * through the saved instance state.
 */
package com.mivorio.dev468896.app500418;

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
 * The activity is its own button click listener, row click listener and row context-menu listener;
 * refreshPlaylistView passes this three times when it creates the PlaylistAdapter2.
 */
public class Podcast_1604918412_be5afd9ec5 extends MivorioActivity
        implements
                View.OnClickListener,
                PlaylistAdapter2.ContextMenuListener,
                PlaylistAdapter2.ItemClickListener {
    /**
     * Holds the section most recently passed to applyColors; it keeps its old value whenever -1 is
     * passed.
     */
    private int selectedSection;
    /**
     * Static, so every instance of this screen shares one ad helper; isAdEnabled asks it with the
     * key "none".
     */
    private static MivorioActivity.AdHelper adGate = new MivorioActivity.AdHelper();

    @Override
    protected final void applyColors(int newSection, int previousSection) {
        // -1 means "no new section", so the previous selection is kept rather than overwritten.
        if (newSection != -1) {
            selectedSection = newSection;
        }
    }

    /**
     * Receives player broadcasts through the LocalBroadcastManager registered in
     * registerReceivers, so only intents sent inside this process reach it.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            // Broadcasts are dropped unless the bound player is playing this screen's playlist, so
            // another playlist's events cannot move this screen's seek bar or status text.
            if (!isPlayingCurrentPlaylist()) {
                return;
            }
            // A state change redraws every row through notifyDataSetChanged, so each row's play or
            // pause indicator follows the player.
            if ("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED".equals(action)) {
                String state = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATE");
                int playerType = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED".equals(action)) {
                // seekBar is set to null in onStop, so position broadcasts that arrive after that
                // are ignored rather than dereferencing a stale view.
                if (seekBar != null) {
                    // The position is in milliseconds, with 0 when the extra is missing. It moves
                    // the seek bar and is turned into the time label by
                    // FormatUtils.formatMilliseconds.
                    final int position = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(position);
                    updateTimeText(FormatUtils.formatMilliseconds(position));
                }
            } else if ("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
            } else if ("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED".equals(action)) {
            } else if ("com.mivorio.dev468896.app500418.broadcast.ERROR".equals(action)) {
                // The error text replaces the title line through setStatusText, which also stores
                // it in statusText so it is restored after recreation.
                final String errorMessage = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
                if (errorMessage != null) {
                    setStatusText(errorMessage);
                }
            }
        }
    }

    /**
     * Static switch read by onCreateItemContextMenu; when false, the download and
     * download-and-play entries are not offered.
     */
    private static boolean allowCacheDownload = true;

    /**
     * Unlike AudioServiceReceiver, this receiver reacts to cache broadcasts whatever playlist the
     * player is on.
     */
    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            // A status change for any item redraws the whole list, because the adapter reads
            // download state from the cache for each row.
            if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if (
                "com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED".equals(action)
                    || "com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)
            ) {
                final String uri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                // A missing or empty URI, or a playlist that has not loaded yet, is skipped.
                if (uri != null && uri.length() > 0 && playlist != null) {
                    int index = playlist.indexOfUri(uri);
                }
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED".equals(action)) {
                final String uri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (uri != null && uri.length() > 0 && playlist != null) {
                    int index = playlist.indexOfUri(uri);
                    // indexOfUri gives -1 for a URI outside this playlist, so deletions of other
                    // screens' files raise no toast.
                    if (index != -1) {
                        int message = R.string.downloaded_file_deleted;
                        Toast.makeText(Podcast_1604918412_be5afd9ec5.this, message, Toast.LENGTH_LONG).show();
                    }
                }
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED".equals(action)) {
                String fileName = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILENAME");
                // Only the two cache files this screen uses count: the shared one merged in
                // cacheConnection and onStart, and this screen's own file set there with
                // setCurrentFile. Loading either starts a CacheRefreshTask to reconcile entries
                // with the disk, then redraws.
                if (fileName != null && (
                    fileName.equals("audio_cache.dat")
                        || fileName.equals("Podcast_1604918412_be5afd9ec5_cache.dat")
                )) {
                    startCacheRefresh();
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED".equals(action)) {
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR".equals(action)) {
                String errorMessage = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
                // Null or empty error messages are not shown.
                if (errorMessage != null && errorMessage.length() > 0) {
                    Toast.makeText(Podcast_1604918412_be5afd9ec5.this, errorMessage, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    // Brings the cached state of every playlist item in line with the files on disk and the player.
    final class CacheRefreshTask extends AsyncTask<Void, Void, Boolean> {
        public CacheRefreshTask() {
        }

        /**
         * Returns true when at least one cache entry was changed, so onPostExecute redraws only
         * then. It runs off the main thread and works on local copies of the cache and player
         * references, so a later null assignment in onStop does not change the references this run
         * uses.
         */
        @Override
        protected final Boolean doInBackground(Void... params) {
            boolean result = false;
            final AudioCacheService cache = audioCacheService;
            final AudioService audioService = Podcast_1604918412_be5afd9ec5.this.audioService;
            if (playlist != null && cache != null) {
                // With external storage not mounted, every downloaded entry is treated as missing
                // and loses its downloaded flag.
                final boolean isExternalStorageMounted = StorageUtils.isStorageAvailable();
                final boolean isDownloadAllowed = StorageUtils.isStreamAllowed();
                if (audioService != null) {
                    // isCurrentSong is true when the player holds this same playlist; otherwise a
                    // placeholder from AudioItem.empty() stands in as the current item.
                    final boolean isCurrentSong
                        = playlist.isSamePlaylist(audioService.getPlaylist());
                    final AudioItem currentItem = isCurrentSong
                        ? audioService.getCurrentItem()
                        : AudioItem.empty();
                    int size = playlist.size();
                    for (int i = 0; i < size; i++) {
                        // Checked once per item, so cancel(true) from onStop stops the loop before
                        // the next item.
                        boolean cancelled = isCancelled();
                        if (cancelled) {
                            break;
                        }
                        AudioItem item = playlist.getItem(i);
                        if (item == null) {
                            continue;
                        }
                        String uri = item.uri;
                        final boolean isCurrentItem = item.isSameAs(currentItem);
                        // Only items the cache already has an entry for are reconciled; other
                        // items are left alone except for the current-item status below.
                        if (cache.contains(uri)) {
                            CacheItem ci = cache.getCacheItem(uri);
                            // The entry claims a finished download but the file is gone, or
                            // storage is unmounted, so the flag is cleared.
                            if (ci.downloaded) {
                                boolean fileExists = isExternalStorageMounted
                                                        && isCachedFilePresent(cache, ci.fileName);
                                if (!fileExists) {
                                    cache.setDownloaded(uri, false);
                                    result = true;
                                }
                            } else if (ci.status == CacheItem.CacheStatus.DOWNLOADED) {
                                boolean fileExists = isExternalStorageMounted
                                                        && isCachedFilePresent(cache, ci.fileName);
                                if (fileExists) {
                                    cache.setDownloaded(uri, true);
                                } else {
                                    cache.setStatus(uri, CacheItem.CacheStatus.NONE);
                                }
                                result = true;
                            }
                            final CacheItem.CacheStatus status = ci.status;
                            // Queued items are asked to download again, but only when streaming is
                            // allowed and the item is downloadable and not a live stream.
                            if (isDownloadAllowed && status == CacheItem.CacheStatus.QUEUED) {
                                if (item.isDownloadable() && !item.type.isLiveStream()) {
                                    cache.download(item.uri, false);
                                }
                            } else if (
                                (status == CacheItem.CacheStatus.PLAYING
                                    || status == CacheItem.CacheStatus.STREAMING)
                                    && (!isCurrentSong || !isCurrentItem)
                            ) {
                                cache.setStatus(uri, CacheItem.CacheStatus.STOPPED);
                                result = true;
                            }
                        }
                        // The current item takes its status from the player: playing and streaming
                        // gives STREAMING, playing a file gives PLAYING, paused gives PAUSED, and
                        // any other state leaves the entry as it is through continue.
                        if (isCurrentSong && isCurrentItem) {
                            CacheItem.CacheStatus playStatus;
                            if (audioService.isPlaying()) {
                                if (audioService.isStreaming()) {
                                    playStatus = CacheItem.CacheStatus.STREAMING;
                                } else {
                                    playStatus = CacheItem.CacheStatus.PLAYING;
                                }
                            } else {
                                if (!audioService.isPaused()) {
                                    continue;
                                }
                                playStatus = CacheItem.CacheStatus.PAUSED;
                            }
                            cache.setStatus(uri, playStatus);
                            result = true;
                        }
                    }
                } else {
                    // Without a bound player, only the file checks run; play statuses are not
                    // touched because there is nothing to compare them with.
                    int size = playlist.size();
                    for (int i = 0; i < size; i++) {
                        boolean cancelled = isCancelled();
                        if (cancelled) {
                            break;
                        }
                        AudioItem item = playlist.getItem(i);
                        if (item == null) {
                            continue;
                        }
                        String uri = item.uri;
                        if (cache.contains(uri)) {
                            CacheItem ci = cache.getCacheItem(uri);
                            if (ci.downloaded) {
                                boolean fileExists = isExternalStorageMounted
                                                        && isCachedFilePresent(cache, ci.fileName);
                                if (fileExists) {
                                    // The flag and the file agree, so nothing changes and the
                                    // change flag is not set.
                                    continue;
                                }
                                cache.setDownloaded(uri, false);
                            } else {
                                if (ci.status != CacheItem.CacheStatus.DOWNLOADED) {
                                    // Entries without the flag and without DOWNLOADED status need
                                    // no file check.
                                    continue;
                                }
                                boolean fileExists = isExternalStorageMounted
                                                        && isCachedFilePresent(cache, ci.fileName);
                                if (fileExists) {
                                    cache.setDownloaded(uri, true);
                                } else {
                                    cache.setStatus(uri, CacheItem.CacheStatus.NONE);
                                }
                            }
                            // Reached only after a setDownloaded or setStatus call in one of the
                            // branches above.
                            result = true;
                        }
                    }
                }
            }
            return result;
        }

        @Override
        protected final void onPostExecute(Boolean changed) {
            // No redraw after cancellation or when nothing changed. recyclerView is checked
            // because this callback runs on the main thread after the background work.
            if (!isCancelled() && changed && recyclerView != null) {
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }

        @Override
        protected final void onCancelled() {
        }
    }

    /**
     * Holds only the most recently started refresh task; onStop cancels this one.
     */
    private CacheRefreshTask cacheRefreshTask;

    /**
     * Called from the cache LOADED broadcast and from both service connections. AsyncTask.execute
     * queues tasks on one serial executor, so refreshes started close together run one after
     * another.
     */
    private void startCacheRefresh() {
        cacheRefreshTask = new CacheRefreshTask();
        if (cacheRefreshTask != null) {
            cacheRefreshTask.execute(new Void[0]);
        }
    }

    /**
     * Gives false for a null cache or a null or empty file name. Otherwise it resolves the name to
     * a full path through the cache and checks the file on disk. It is called from the background
     * task.
     */
    private boolean isCachedFilePresent(AudioCacheService cache, String filePath) {
        return cache != null
                && filePath != null
                && filePath.length() > 0
                && new File(cache.getFilePath(filePath)).exists();
    }

    /**
     * Registered in registerReceivers for the ringtone service's RINGTONE_SET and ERROR actions.
     */
    public class SetRingtoneReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_SET".equals(action)) {
            } else if ("com.mivorio.dev468896.app500418.SetRingtoneService.ERROR".equals(action)) {
            }
        }
    }

    /**
     * Receives the playlist manager's results after requestPlaylist, expandPlaylist and
     * savePlaylistToFile.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("com.mivorio.dev468896.app500418.Podcast_1604918412_be5afd9ec5.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // resumePlayback is computed before the playlist field is replaced. It is false
                // with no player bound, true when the player has no playlist, and otherwise true
                // only when the player's playlist is the same playlist as the old field.
                boolean resumePlayback = !(audioService == null
                        || audioService.getPlaylist() != null
                            && !audioService.getPlaylist().isSamePlaylist(playlist));
                // A reloaded playlist always starts with repeat OFF and takes its shuffle mode
                // from getShuffleMode.
                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                // The manager hands the loaded playlist over through a static holder rather than
                // in the intent; null means nothing usable was loaded and the broadcast changes
                // nothing.
                Playlist loadedPlaylist = Podcast_1604918412_be5afd9ec5_PlaylistManager.getCurrentPlaylist();
                if (loadedPlaylist != null) {
                    playlist = loadedPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    // The player is synced before the list redraws, so the adapter sees the
                    // current index and state carried over by syncServicePlaylist. The playlist is
                    // then written back to the file.
                    syncServicePlaylist(playlist);
                    refreshPlaylistView();
                    savePlaylistToFile();
                    if (resumePlayback) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 2;
                    }
                    // Rebuilds the options menu so onPrepareOptionsMenu recomputes whether the
                    // go-to-current-track item is visible.
                    supportInvalidateOptionsMenu();
                }
            } else if ("com.mivorio.dev468896.app500418.Podcast_1604918412_be5afd9ec5.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // No saved playlist was usable, so the list is expanded from the resource arrays
                // instead; the result comes back as PLAYLIST_EXPANDED or ERROR.
                expandPlaylist();
            } else if ("com.mivorio.dev468896.app500418.Podcast_1604918412_be5afd9ec5.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                // Same takeover as PLAYLIST_LOADED, without the save step, because expandPlaylist
                // already asked the manager to save after expanding.
                boolean resumePlayback = !(audioService == null
                        || audioService.getPlaylist() != null
                            && !audioService.getPlaylist().isSamePlaylist(playlist));
                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                Playlist loadedPlaylist = Podcast_1604918412_be5afd9ec5_PlaylistManager.getCurrentPlaylist();
                if (loadedPlaylist != null) {
                    playlist = loadedPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncServicePlaylist(playlist);
                    refreshPlaylistView();
                    if (resumePlayback) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 2;
                    }
                    supportInvalidateOptionsMenu();
                }
                // The refresh spinner is collapsed even when no playlist came back.
                stopRefreshIndicator();
            } else if ("com.mivorio.dev468896.app500418.Podcast_1604918412_be5afd9ec5.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            } else if ("com.mivorio.dev468896.app500418.Podcast_1604918412_be5afd9ec5.PlaylistManager.broadcast.ERROR".equals(action)) {
                String statusName = intent.getStringExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS");
                if (statusName != null) {
                    // valueOf throws IllegalArgumentException for a name that is not a
                    // PlaylistStatus constant. Only ERROR_EXPANDING is acted on; other statuses
                    // are ignored.
                    PlaylistStatus status = PlaylistStatus.valueOf(statusName);
                    switch (status) {
                        case ERROR_EXPANDING:
                            stopRefreshIndicator();
                            // The feed could not be had: say so rather than leave the list empty.
                            Toast.makeText(Podcast_1604918412_be5afd9ec5.this, R.string.playback_error_no_playlist, Toast.LENGTH_LONG).show();
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    // Keeps the current track and player state when the service's playlist is replaced by a reloaded one.
    private void syncServicePlaylist(Playlist targetPlaylist) {
        // Does nothing without a bound player or a target playlist; otherwise the target always
        // ends up as the player's playlist.
        if (audioService != null && targetPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.prepare();
                // When the player's playlist matches this screen's current field, index recovery
                // is skipped and only the state is copied. When it is neither a match nor the same
                // playlist as the target, the method returns without giving the player the target.
                if (!servicePlaylist.matches((Object) playlist)) {
                    if (!servicePlaylist.isSamePlaylist(targetPlaylist)) {
                        return;
                    }
                    // First tries the player's index, but trusts it only if the target has the
                    // same item there as the one the player is on.
                    int currentPosition = servicePlaylist.getCurrentIndex();
                    if (
                        currentPosition == -1
                            || !AudioItem.areSame(
                                targetPlaylist.getItem(currentPosition),
                                audioService.getCurrentItem()
                            )
                    ) {
                        // Otherwise the item is searched for by identity, then by URI. For
                        // example, the player is on index 3 and the reload added one episode at
                        // the top: getItem(3) no longer matches, and indexOf finds the item at 4.
                        AudioItem item = audioService.getCurrentItem();
                        if (item != null) {
                            currentPosition = targetPlaylist.indexOf(item);
                            if (currentPosition == -1) {
                                currentPosition = targetPlaylist.indexOfUri(item.uri);
                            }
                        } else {
                            currentPosition = -1;
                        }
                    }
                    // An index of -1 or one out of range leaves the target's own current index as
                    // it is.
                    if (targetPlaylist.isValidIndex(currentPosition)) {
                        targetPlaylist.setCurrentIndex(currentPosition);
                    }
                }
                // Copies the player's state so rows and menus built from playlist.state show
                // playing, paused or stopped correctly.
                targetPlaylist.state = audioService.getState();
            }
            audioService.setPlaylist(targetPlaylist);
            audioService.playerType = 2;
        }
    }

    /**
     * Used by saveListState to read the first visible row and by restoreScrollPosition to scroll
     * back to it.
     */
    private LinearLayoutManager layoutManager;
    /**
     * The playlist shown in the list. It is replaced by manager broadcasts and, on connection, by
     * the player's own instance when both are the same playlist.
     */
    private Playlist playlist;

    private LocalBroadcastManager broadcastManager;
    /**
     * Set from the binder in audioConnection; it is only set to null in onDestroy, so it can
     * outlive the binding between onStop and the next connection.
     */
    private AudioService audioService;
    private AudioCacheService audioCacheService;

    /**
     * Inflated once in onCreateDialog; onSaveInstanceState reads its scroll view position while
     * the dialog is showing.
     */
    private View trackInfoView;
    /**
     * Vertical scroll of the track info dialog, saved and restored so the description stays at the
     * same place across recreation.
     */
    int trackInfoScrollY;
    /**
     * Texts shown by the track info dialog, filled by setTrackInfo or the metadata listener and
     * carried through the saved instance state.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Item whose info is being fetched. It is saved in the bundle, and a non-null value on restore
     * makes onCreate request the playlist with a max age of 0.
     */
    AudioItem pendingItem;
    /**
     * The running track info fetch, cancelled when the progress dialog is cancelled and in
     * onDestroy.
     */
    TrackInfoTask infoTask;

    /**
     * Set when the cache service is started, so onStart does not start and bind it a second time
     * before the connection arrives; it is reset in onStop only if the bind completed.
     */
    private boolean cacheStarted;
    private boolean cacheBound;
    /**
     * audioBound2 is true once connected. audioBinding is true from the bind request on, so
     * onStart and playTrack do not bind again while a connection is pending. onStop clears both
     * only when bound.
     */
    private boolean audioBound2 = false;
    private boolean audioBinding = false;

    /**
     * A null receiver means it is not registered; registerReceivers and unregisterReceivers use
     * this as their flag.
     */
    private AudioServiceReceiver audioReceiver;
    private AudioCacheServiceReceiver cacheReceiver;
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistReceiver;

    /**
     * True when the track arrays describe a playlist that must be loaded or expanded by the
     * manager; false means onCreate builds it directly. It also decides whether onStop saves and
     * onRestart reloads.
     */
    private boolean playlistExpandable;
    /**
     * When true, the next player connection or refreshPlaylistView starts track 0. onCreate sets
     * it false.
     */
    private boolean autoPlayPending;
    /**
     * True from onRetainCustomNonConfigurationInstance until the next onPause.
     */
    private boolean retainedInstance;
    /**
     * Last text shown in the title line, saved so setStatusText can show it again after
     * recreation.
     */
    private String statusText;

    private ServiceConnection audioConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName name, IBinder service) {
            // The binder is taken as a WeakBinder, and the service comes from its reference; the
            // null check below covers a reference that yields null.
            audioService = (AudioService) ((WeakBinder) service).reference.get();
            audioBound2 = true;
            if (playlist != null && audioService != null) {
                Playlist currentServicePlaylist = audioService.getPlaylist();
                boolean hasCurrentPlaylist;
                // A player with no playlist or an empty one takes this screen's playlist and is
                // set to autoplay.
                hasCurrentPlaylist = currentServicePlaylist != null && currentServicePlaylist.size() != 0;
                if (!hasCurrentPlaylist) {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 2;
                    audioService.setAutoPlay(true);
                } else {
                    // When both hold the same playlist, the screen adopts the player's instance so
                    // the list shows the player's current index and state. A player busy with a
                    // different playlist is left alone.
                    boolean samePlaylist = playlist.isSamePlaylist(currentServicePlaylist);
                    if (samePlaylist) {
                        playlist = currentServicePlaylist;
                        audioService.playerType = 2;
                        audioService.setAutoPlay(true);
                        PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.setPlaylist(currentServicePlaylist);
                        }
                    }
                }
                startCacheRefresh();
                // A track requested through the AutoPlayTrack extra wins over the pending track-0
                // autoplay; both flags are cleared so the autoplay happens once.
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
        public final void onServiceDisconnected(ComponentName name) {
            // Only the flag is cleared; audioService keeps the old reference.
            audioBound2 = false;
        }
    };

    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName name, IBinder service) {
            audioCacheService = (AudioCacheService) ((WeakBinder) service).reference.get();
            cacheBound = true;
            // The shared cache file is merged and deleted first, then this screen's own file
            // becomes the current one; onStart repeats this pair when the cache is already bound.
            audioCacheService.mergeAndDelete("audio_cache.dat");
            audioCacheService.setCurrentFile("Podcast_1604918412_be5afd9ec5_cache.dat");
            if (
                audioService != null
                    && playlist != null
                    && playlist.isSamePlaylist(audioService.getPlaylist())
            ) {
                audioService.setAutoPlay(true);
            }
            // Giving the adapter the cache lets each row show its download status; onStop and the
            // disconnect callback detach it again.
            PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setCache(audioCacheService);
            }
            startCacheRefresh();
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
            // The snapshot and the adapter's cache are both cleared, so rows stop reading from the
            // lost service.
            cacheBound = false;
            cacheSnapshot = null;
            PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setCache((CacheSnapshot) null);
            }
        }
    };

    /**
     * Refreshed from PodcastPreferences on every onStart.
     */
    private PlayerType playMode = PlayerType.STREAM;

    /**
     * Passed to ActivityUtils.getActivityTitle when a share falls back to the screen title; -1 is
     * the starting value.
     */
    int activityIndex = -1;

    private CacheSnapshot cacheSnapshot;

    /**
     * The ringtone group (1 ringtone, 2 notification, 3 alarm) and track waiting on a permission;
     * -1 means none. They are cleared on cancel, denial or completion.
     */
    private int pendingPermissionGroup = -1;
    private int pendingPermissionItem = -1;

    /**
     * True while the track info dialog should be shown; saved so the dialog reappears filled after
     * recreation.
     */
    boolean showingTrackInfo;

    /**
     * Each run flips the time label's visibility: blinkVisible starts false, so the first run
     * hides the label and the second shows it.
     */
    private BlinkTimer blinkTimer
        = new BlinkTimer(
            new Runnable() {
                @Override
                public final void run() {
                    if (currentTimeView != null) {
                        currentTimeView.setVisibility((blinkVisible) ? View.VISIBLE : View.INVISIBLE);
                        blinkVisible = !blinkVisible;
                    }
                }
            }
        );

    /**
     * One Toast is reused by showToast, so a new message replaces the text of the one on screen
     * instead of queuing another toast.
     */
    private Toast toast = null;
    /**
     * Updates the seek bar and time label from the player. A position of -1 sets the bar to -1 and
     * shows "0:00". It reposts itself every 1000 ms only while playing, so it stops by itself on
     * pause or stop.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public final void run() {
            if (audioService == null) {
                return;
            }
            if (seekBar != null) {
                int position = audioService.getPosition();
                if (position != -1) {
                    seekBar.setProgress(position);
                    updateTimeText(FormatUtils.formatMilliseconds(position));
                } else {
                    seekBar.setProgress(position);
                    updateTimeText("0:00");
                }
                if (audioService.isPlaying()) {
                    seekBar.postDelayed(progressUpdater, 1000L);
                }
            }
        }
    };
    protected RecyclerView recyclerView;

    /**
     * The title view is looked up lazily and cached. The text is stored even when the view is
     * missing, so onSaveInstanceState still keeps it.
     */
    private void setStatusText(String text) {
        statusText = text;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(text);
        }
    }

    /**
     * Set to null in playTrack and onStop, so the next setStatusText looks the view up again.
     */
    private TextView trackTitleView;
    private int defaultSeekValue = -536870913;
    private int defaultPositionValue = -536870913;
    /**
     * Gate the context-menu groups 1 to 3; all three are false here, so those groups do nothing
     * when selected.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    /**
     * shareEnabled gates the row share entry, group 4; showShareOption keeps or removes the share
     * item in the options menu.
     */
    private boolean shareEnabled = true;
    private boolean showShareOption = true;

    @Override
    protected final boolean isHomeActivity() { return false; }

    @Override
    public final String[] getActivityClasses() {
        // The list of activity classes comes from a resource array rather than code.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected final String getActivityType() { return "Podcast"; }

    @Override
    public final void onItemClick(int index) {
        // Negative indexes, such as RecyclerView's NO_POSITION of -1, open nothing.
        if (index < 0) {
            return;
        }
        // CLEAR_TOP reuses an episode screen already in the task instead of stacking another copy.
        Intent intent = new Intent(this, Podcast_1604918412_be5afd9ec5_Episode.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("TRACK_INDEX", index);
        // The episode screen gets only the index in its intent; the playlist itself goes through
        // the manager's static holder.
        Podcast_1604918412_be5afd9ec5_PlaylistManager.setCurrentPlaylist(playlist);
        // The episode screen is started through AdLoader.showInterstitial with an IntentLauncher
        // wrapping the intent.
        AdLoader.showInterstitial(this, new IntentLauncher(this, intent));
    }

    @Override
    protected final boolean isAdEnabled() {
        return adGate.isEnabled(this, "none");
    }

    @Override
    protected final void setContentLayout() {
        setContentView(R.layout.audio_main);
    }

    @Override
    public final void loadAds() {
        super.loadAds();
        LinearLayout adLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        // The banner is loaded into contentAdLayout after the base class's ad loading.
        AdLoader.loadBanner(this, adLayout);
    }

    @Override
    protected final String getActivityTitle() {
        String title = getString(R.string.Podcast_1604918412_be5afd9ec5_activity_title);
        return title;
    }

    private static String getEventName() {
        // Gives "podcast_event".
        String eventName = "Podcast".toLowerCase()
                                                    + "_event";
        return eventName;
    }

    /**
     * Track index from the AutoPlayTrack intent extra, -1 when none. It is consumed by the first
     * player connection or by refreshPlaylistView.
     */
    private int autoPlayTrack = -1;

    /**
     * The playlist's index is set first, even when nothing ends up playing. Playback needs both an
     * adapter item and a bound player; the intent carries the track index and, when the cache
     * knows a saved position, where to resume.
     */
    private void playTrack(int playIndex) {
        if (playlist != null) {
            playlist.setCurrentIndex(playIndex);
        }
        RecyclerView.Adapter rawAdapter = recyclerView.getAdapter();
        PlaylistAdapter2 adapter = (PlaylistAdapter2) rawAdapter;
        // The item comes from the adapter, so nothing plays while the list has no adapter.
        AudioItem selectedItem = (adapter != null) ? adapter.getItem(playIndex) : null;
        int seekPosition = -1;
        if (selectedItem != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.playerType = 2;
            audioService.setAutoPlay(true);
            Intent playIntent = new Intent(
                audioService.getPlayAction(), null, this, audioService.getClass()
            );
            playIntent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", playIndex);
            if (audioCacheService != null) {
                seekPosition = audioCacheService.getPosition(selectedItem.uri);
                // Only positions of 0 or more are sent. For example, a saved 90000 adds SEEK_TO
                // 90000 and the track resumes at 1:30; -1 adds nothing and playback starts at the
                // beginning.
                if (seekPosition >= 0) {
                    playIntent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", seekPosition);
                }
            }
            // Starting the service as well as binding keeps playback going after onStop unbinds.
            startService(playIntent);
            // Cleared so the next setStatusText finds the title view again.
            trackTitleView = null;
            // Binds only when not yet bound; audioBinding stops onStart from binding a second time
            // meanwhile.
            if (!audioBound2) {
                audioBinding = true;
                bindService(playIntent, audioConnection, Context.BIND_AUTO_CREATE);
            }
        }
    }

    static PendingIntent createPlayPendingIntent(
        Context context, Playlist playlist, int trackIndex, String title, int requestCode
    ) {
        // The request code is passed in, because PendingIntent matching ignores extras; without
        // distinct codes two play requests for different tracks would share one PendingIntent.
        return PendingIntent.getService(
            context, requestCode, createPlayIntent(context, playlist, trackIndex, title), 0
        );
    }

    private static Intent createPlayIntent(
        Context context, Playlist playlist, int trackIndex, String title
    ) {
        // Player type 2 is always set here, the same value the screen writes to
        // audioService.playerType elsewhere.
        Intent intent = new Intent(
            "com.mivorio.dev468896.app500418.audio.action.PLAY", null, context, AudioService.class
        );
        intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
        intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
        // The playlist id, the manager's action prefix and a nested PendingIntent that loads the
        // playlist file all travel with the play intent.
        if (playlist != null) {
            intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_ID", playlist.id);
        }
        intent.putExtra(
            "com.mivorio.dev468896.app500418.extra.PLAYLIST_MANAGER_PREFIX",
            Podcast_1604918412_be5afd9ec5_PlaylistManager.getActionPrefix()
        );
        // The title extra is left out when null or empty.
        if (title != null && !title.isEmpty()) {
            intent.putExtra("com.mivorio.dev468896.app500418.extra.TITLE", title);
        }
        Intent loadIntent = Podcast_1604918412_be5afd9ec5_PlaylistManager.createLoadIntent(
            context, "Podcast_1604918412_be5afd9ec5_playlist.json"
        );
        intent.putExtra(
            "com.mivorio.dev468896.app500418.extra.PLAYLIST_LOAD_INTENT",
            PendingIntent.getService(context, RequestCodes.next(), loadIntent, 0)
        );
        return intent;
    }

    private boolean canWriteSettings() {
        boolean result = true;
        // Before Android M there is no runtime write-settings grant, so the result stays true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            result = Settings.System.canWrite(this);
        }
        return result;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        broadcastManager = LocalBroadcastManager.getInstance(this);
        setActivityTitle(R.string.Podcast_1604918412_be5afd9ec5_activity_title);

        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        // The list's size does not depend on its content, so item changes do not force a full
        // relayout of the RecyclerView.
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        boolean needRestorePosition;
        // On restore, needRestorePosition becomes true when the track info dialog was open or a
        // fetch was pending. That makes the playlist request below use a max age of 0 instead of
        // 24 hours.
        if (savedInstanceState != null) {
            needRestorePosition = savedInstanceState.getBoolean("ShowingTrackInfo");
            showingTrackInfo = needRestorePosition;
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            pendingItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            if (pendingItem != null) {
                needRestorePosition = true;
            }
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription
                = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            // Shows the restored status text in the title line again.
            if (statusText != null) {
                setStatusText(statusText);
            }
            // progressActive records that the refresh spinner should appear once the menu exists.
            // needRefreshAction decides whether the refresh item is kept.
            progressActive = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        } else {
            needRestorePosition = false;
        }
        Intent myIntent = getIntent();
        // Intent extras are read only on first creation, so recreation after rotation does not
        // replay the autoplay request.
        if ((myIntent != null) && (savedInstanceState == null)) {
            autoPlayTrack = myIntent.getIntExtra("AutoPlayTrack", -1);
            myIntent.getBooleanExtra("fromNotification", false);
        }
        autoPlayPending = false;
        // When the manager is already loading or expanding, no new request is sent; its broadcast
        // will deliver the playlist.
        boolean playlistLoading = Podcast_1604918412_be5afd9ec5_PlaylistManager.isLoadingOrExpanding(this);
        if (!playlistLoading) {
            // Expandable playlists are requested from the saved file with a max age of 86400000
            // ms, which is 24 hours, or 0 while a track info dialog is being restored.
            playlistExpandable = Playlist.isExpandable(
                this,
                R.array.Podcast_1604918412_be5afd9ec5_track_types,
                R.array.Podcast_1604918412_be5afd9ec5_track_files
            );
            if (playlistExpandable) {
                needRefreshAction = true;
                requestPlaylist(
                    (!showingTrackInfo && !needRestorePosition)
                                     ? 86400000L
                                     : 0L
                );
            } else {
                // A plain playlist is built right away from the four resource arrays, and rows
                // open the episode screen named in activityClassName.
                Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
                expander.id = "Podcast_1604918412_be5afd9ec5/podcast_playlist_140";
                expander = expander.addTracks(
                    this,
                    R.array.Podcast_1604918412_be5afd9ec5_track_files,
                    R.array.Podcast_1604918412_be5afd9ec5_track_titles,
                    R.array.Podcast_1604918412_be5afd9ec5_track_descriptions,
                    R.array.Podcast_1604918412_be5afd9ec5_track_types
                );
                expander.source = Playlist.PlaylistSource.MANUAL;
                expander.shuffleMode = getShuffleMode();
                expander.repeatMode = Playlist.RepeatMode.OFF;
                expander.activityClassName
                    = "com.mivorio.dev468896.app500418.Podcast_1604918412_be5afd9ec5_Episode";
                playlist = expander.build();
                refreshPlaylistView();
            }
        } else {
            // On a fresh start the expandable and refresh flags are computed here; on restore the
            // saved values from the bundle are kept.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(
                    this,
                    R.array.Podcast_1604918412_be5afd9ec5_track_types,
                    R.array.Podcast_1604918412_be5afd9ec5_track_files
                );
                needRefreshAction = playlistExpandable;
            }
            // Shows the spinner while an expansion started earlier is still running.
            if (Podcast_1604918412_be5afd9ec5_PlaylistManager.isExpanding(this)) {
                showRefreshIndicator();
            }
        }
        // Volume keys on this screen control the music stream.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        LinearLayout adLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdLoader.loadBanner(this, adLayout);

        Display display
            = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            int rotation
                = display.getRotation();
            displayRotation = rotation;
        }
    }

    /**
     * Seeds the manager with a playlist built without addTracks but with this screen's id, modes
     * and episode screen. It then sends the resource ids of the track arrays, so the manager can
     * build the tracks and save them to the JSON file afterwards. The result arrives as
     * PLAYLIST_EXPANDED or ERROR in PlaylistManagerReceiver.
     */
    private void expandPlaylist() {
        Intent intent = new Intent(
            "com.mivorio.dev468896.app500418.Podcast_1604918412_be5afd9ec5.PlaylistManager.action.EXPAND",
            null,
            getApplicationContext(),
            Podcast_1604918412_be5afd9ec5_PlaylistManager.class
        );
        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
        expander.id = "Podcast_1604918412_be5afd9ec5/podcast_playlist_140";
        expander.source = Playlist.PlaylistSource.MANUAL;
        expander.shuffleMode = getShuffleMode();
        expander.repeatMode = Playlist.RepeatMode.OFF;
        expander.activityClassName = "com.mivorio.dev468896.app500418.Podcast_1604918412_be5afd9ec5_Episode";
        Playlist manualPlaylist = expander.build();
        Podcast_1604918412_be5afd9ec5_PlaylistManager.setCurrentPlaylist(manualPlaylist);
        intent.putExtra(
            "com.mivorio.dev468896.app500418.PlaylistManager.extra.FILES_RES_ID",
            R.array.Podcast_1604918412_be5afd9ec5_track_files
        );
        intent.putExtra(
            "com.mivorio.dev468896.app500418.PlaylistManager.extra.TITLES_RES_ID",
            R.array.Podcast_1604918412_be5afd9ec5_track_titles
        );
        intent.putExtra(
            "com.mivorio.dev468896.app500418.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
            R.array.Podcast_1604918412_be5afd9ec5_track_descriptions
        );
        intent.putExtra(
            "com.mivorio.dev468896.app500418.PlaylistManager.extra.TRACK_TYPES_RES_ID",
            R.array.Podcast_1604918412_be5afd9ec5_track_types
        );
        intent.putExtra(
            "com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME",
            "Podcast_1604918412_be5afd9ec5_playlist.json"
        );
        intent.putExtra(
            "com.mivorio.dev468896.app500418.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true
        );
        startService(intent);
        // Expands the refresh item now, or remembers the request in progressActive until the menu
        // is created.
        showRefreshIndicator();
    }

    /**
     * Creates the adapter on first use with this activity as its three listeners; later calls only
     * swap in the current playlist and cache. It then restores the scroll position and runs any
     * pending autoplay.
     */
    private void refreshPlaylistView() {
        if (recyclerView == null) {
            return;
        }
        if (recyclerView.getAdapter() == null) {
            PlaylistAdapter2 adapter = new PlaylistAdapter2(
                this,
                this,
                this,
                playlist,
                audioCacheService,
                R.layout.podcast_list_row_podcast_1604918412_be5afd9ec5
            );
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
        // Scrolls to the row saved by saveListState in onPause.
        restoreScrollPosition();
        if (playlist != null && audioService != null) {
            // Autoplay needs both a playlist and a bound player; otherwise the request stays
            // pending for the player connection.
            if (autoPlayTrack >= 0) {
                boolean samePlaylist
                    = playlist.isSamePlaylist(audioService.getPlaylist());
                // A requested track is played only while the service is stopped, or is paused on
                // another playlist. In every other state the request is dropped, and autoPlayTrack
                // is cleared either way.
                if (audioService.isStopped()
                        || (audioService.isPaused() && !samePlaylist)) {
                    playTrack(autoPlayTrack);
                }
                autoPlayTrack = -1;
            } else {
                // Without a requested track, track 0 plays only if autoPlayPending is set, under
                // the same player-state rule as above.
                if (!autoPlayPending) {
                    return;
                }
                boolean samePlaylist
                    = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped()
                        || (audioService.isPaused() && !samePlaylist)) {
                    playTrack(0);
                }
            }
            // Cleared so a pending autoplay is attempted only once.
            autoPlayPending = false;
        }
    }

    /**
     * result starts as SEQUENTIAL; the fallbacks to the playlist's mode, the player's mode and
     * SEQUENTIAL apply only when result is null.
     */
    private Playlist.ShuffleMode getShuffleMode() {
        Playlist.ShuffleMode result = Playlist.ShuffleMode.SEQUENTIAL;
        if (result == null) {
            if (playlist != null) {
                result = playlist.shuffleMode;
            } else if (audioService != null) {
                result = audioService.getShuffleMode();
            } else {
                result = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }
        return result;
    }

    private void restoreScrollPosition() {
        // getPreferences stores data for this activity alone; listIndex defaults to row 0 when
        // nothing was saved.
        SharedPreferences activityPreferences = getPreferences(0);
        if (activityPreferences != null) {
            int index = activityPreferences.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(index);
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private boolean isPlayingCurrentPlaylist() {
        // True only when the player is bound, this screen has a playlist and the player holds the
        // same playlist; button and receiver decisions depend on it.
        boolean result = (audioService != null
                    && playlist != null
                    && playlist.isSamePlaylist(audioService.getPlaylist()));
        return result;
    }

    /**
     * Applies the mode to the player and the playlist, then stores it by enum name under
     * REPEAT_MODE. commit() writes synchronously, so the value is on disk before the toast
     * appears.
     */
    private void setRepeatMode(Playlist.RepeatMode repeatMode, String toastMessage) {
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }
        if (playlist != null) {
            playlist.repeatMode = repeatMode;
        }
        SharedPreferences activityPreferences
            = getSharedPreferences("com.mivorio.dev468896.app500418.SoundBoardActivity", MODE_PRIVATE);
        if (activityPreferences != null) {
            SharedPreferences.Editor editor = activityPreferences.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }
        if (toastMessage != null && toastMessage.length() > 0) {
            showToast(toastMessage);
        }
    }

    private void showToast(String message) {
        // Null or empty messages show nothing.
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
     * The playlist goes to the manager through its static holder, and the intent names only the
     * target file.
     */
    private void savePlaylistToFile() {
        Intent intent = new Intent(
            "com.mivorio.dev468896.app500418.Podcast_1604918412_be5afd9ec5.PlaylistManager.action.SAVE",
            null,
            this,
            Podcast_1604918412_be5afd9ec5_PlaylistManager.class
        );
        intent.putExtra(
            "com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME",
            "Podcast_1604918412_be5afd9ec5_playlist.json"
        );
        Podcast_1604918412_be5afd9ec5_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * expiration travels as MAX_AGE_MILLISECS; onCreate sends 0 while restoring a track info
     * dialog and 24 hours otherwise, onRestart sends 24 hours.
     */
    private void requestPlaylist(long expiration) {
        Intent intent = new Intent(
            "com.mivorio.dev468896.app500418.Podcast_1604918412_be5afd9ec5.PlaylistManager.action.LOAD",
            null,
            this,
            Podcast_1604918412_be5afd9ec5_PlaylistManager.class
        );
        intent.putExtra(
            "com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME",
            "Podcast_1604918412_be5afd9ec5_playlist.json"
        );
        intent.putExtra(
            "com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS",
            expiration
        );
        startService(intent);
    }

    /**
     * Saves the first fully visible row. It is -1 when no row is fully visible, for example with
     * an empty list, and is then stored as 0. The playlist's state name and current index are
     * saved alongside.
     */
    private void saveListState() {
        if (layoutManager != null) {
            int index = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (index == -1) {
                index = 0;
            }
            SharedPreferences activityPreferences = getPreferences(Context.MODE_PRIVATE);
            if (activityPreferences != null) {
                SharedPreferences.Editor editor = activityPreferences.edit();
                if (editor != null) {
                    editor.putInt("listIndex", index);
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
     * The checks run in order, and the first one that fails shows a toast and returns: external
     * storage, playlist present, valid index, not a live stream, and a phone device for ringtones.
     * Only then is the ringtone service started with the item, folder and type.
     */
    private void setRingtone(int whichTrack, int ringerType) {
        boolean externalStorageMounted = isExternalStorageMounted();
        if (externalStorageMounted) {
        } else {
            String message
                = getString(
                    R.string.unable_to_set_no_external_storage, getTypeName(ringerType)
                );
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
            return;
        }
        if (playlist == null) {
            String message = getString(R.string.error_no_playlist);
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
            return;
        }
        AudioItem selectedItem
            = playlist.isValidIndex(whichTrack) ? playlist.getItem(whichTrack) : null;
        if (selectedItem == null) {
            String message = getString(R.string.error_could_not_get_selected_item);
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
            return;
        }
        if (selectedItem.type.isLiveStream()) {
            String message
                = getString(
                    R.string.unable_to_set_live_stream, getTypeName(ringerType)
                );
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
            return;
        }
        // Notification and alarm sounds may be set on devices without telephony; only
        // TYPE_RINGTONE needs a phone.
        if (!isPhoneDevice() && ringerType == RingtoneManager.TYPE_RINGTONE) {
            String message = getString(R.string.unable_to_set_ringtone_on_wifi);
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
            return;
        }
        Intent myIntent = new Intent(this, SetRingtoneService.class);
        myIntent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.AUDIO_ITEM", selectedItem);
        myIntent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
        myIntent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_TYPE", ringerType);
        startService(myIntent);
    }

    /**
     * Maps the three RingtoneManager types to display names; any other value throws
     * IllegalArgumentException, so callers must pass one of those three.
     */
    private String getTypeName(int ringerType) {
        int typeName = 0;
        switch (ringerType) {
            case RingtoneManager.TYPE_RINGTONE:
                typeName = R.string.ringtone;
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                typeName = R.string.notification_sound;
                break;
            case RingtoneManager.TYPE_ALARM:
                typeName = R.string.alarm_sound;
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + String.valueOf(ringerType));
        }
        return getString(typeName);
    }

    /**
     * Looked up lazily in updateTimeText and reused afterwards.
     */
    private TextView currentTimeView;

    private void updateTimeText(String timePosition) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(timePosition);
        }
    }

    private static boolean isExternalStorageMounted() {
        // True only in the MEDIA_MOUNTED state; read-only and removed media count as unmounted.
        boolean result = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
        return result;
    }

    /**
     * Each receiver is created and registered only while its field is null, so a repeated call
     * from onStart does not register it twice. unregisterReceivers sets the fields back to null.
     */
    private void registerReceivers() {
        if (cacheReceiver == null) {
            IntentFilter cacheFilter = new IntentFilter("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED");
            cacheFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE");
            cacheFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE");
            cacheFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED");
            cacheFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED");
            cacheFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED");
            cacheFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR");
            cacheFilter.addCategory(Intent.CATEGORY_DEFAULT);
            cacheReceiver = new AudioCacheServiceReceiver();
            if (cacheReceiver != null) {
                broadcastManager.registerReceiver(cacheReceiver, cacheFilter);
            }
        }
        if (audioReceiver == null) {
            IntentFilter audioFilter = new IntentFilter("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED");
            audioFilter.addAction("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED");
            audioFilter.addAction("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED");
            audioFilter.addAction("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED");
            audioFilter.addAction("com.mivorio.dev468896.app500418.broadcast.ERROR");
            audioFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioReceiver = new AudioServiceReceiver();
            if (audioReceiver != null) {
                broadcastManager.registerReceiver(audioReceiver, audioFilter);
            }
        }
        if (ringtoneReceiver == null) {
            IntentFilter ringtoneFilter = new IntentFilter(
                "com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_SET"
            );
            ringtoneFilter.addAction("com.mivorio.dev468896.app500418.SetRingtoneService.ERROR");
            ringtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new SetRingtoneReceiver();
            if (ringtoneReceiver != null) {
                broadcastManager.registerReceiver(ringtoneReceiver, ringtoneFilter);
            }
        }
        if (playlistReceiver == null) {
            IntentFilter playlistFilter = new IntentFilter(
                "com.mivorio.dev468896.app500418.Podcast_1604918412_be5afd9ec5.PlaylistManager.broadcast.PLAYLIST_LOADED"
            );
            playlistFilter.addAction(
                "com.mivorio.dev468896.app500418.Podcast_1604918412_be5afd9ec5.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
            );
            playlistFilter.addAction(
                "com.mivorio.dev468896.app500418.Podcast_1604918412_be5afd9ec5.PlaylistManager.broadcast.PLAYLIST_SAVED"
            );
            playlistFilter.addAction(
                "com.mivorio.dev468896.app500418.Podcast_1604918412_be5afd9ec5.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
            );
            playlistFilter.addAction(
                "com.mivorio.dev468896.app500418.Podcast_1604918412_be5afd9ec5.PlaylistManager.broadcast.ERROR"
            );
            playlistFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new PlaylistManagerReceiver();
            if (playlistReceiver != null) {
                broadcastManager.registerReceiver(playlistReceiver, playlistFilter);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Player type preference is re-read on every start, so changes made in the preferences
        // screen apply when returning here.
        playMode = PodcastPreferences.getPlayerType(this);
        // Skipped while bound or while a bind is pending, which stops two connections to the
        // player.
        if (!audioBound2 && !audioBinding) {
            audioBinding = true;
            Intent audioIntent = new Intent(
                "com.mivorio.dev468896.app500418.audio.action.START",
                null,
                this,
                AudioService.class
            );
            audioIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
            bindService(audioIntent, audioConnection, Context.BIND_AUTO_CREATE);
        }
        // The cache service is started before it is bound, so it keeps running after onStop
        // unbinds. BIND_IMPORTANT raises its priority while bound.
        if (!cacheBound && !cacheStarted) {
            cacheStarted = true;
            Intent cacheIntent = new Intent(
                "com.mivorio.dev468896.app500418.AudioCache.action.START",
                null,
                getApplicationContext(),
                AudioCacheService.class
            );
            startService(cacheIntent);
            bindService(
                cacheIntent,
                cacheConnection,
                Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT
            );
        } else if (cacheBound && audioCacheService != null) {
            audioCacheService.mergeAndDelete("audio_cache.dat");
            audioCacheService.setCurrentFile("Podcast_1604918412_be5afd9ec5_cache.dat");
        }

        // Receivers are registered after the binds are requested; broadcasts from before this
        // point are not seen.
        registerReceivers();
    }

    private void showRefreshIndicator() {
        // Without a menu item yet, the request is kept in progressActive and applied by
        // onCreateOptionsMenu.
        if (refreshMenuItem != null) {
            MenuItemCompat.expandActionView(refreshMenuItem);
            progressActive = false;
        } else {
            progressActive = true;
        }
    }

    private void stopRefreshIndicator() {
        if (refreshMenuItem != null) {
            MenuItemCompat.collapseActionView(refreshMenuItem);
        }
        // Always cleared, so a later menu creation does not show the spinner again.
        progressActive = false;
    }

    private void unregisterReceivers() {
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
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saving on pause means the scroll position and play state are stored before the activity
        // can be stopped or killed.
        saveListState();
        retainedInstance = false;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Only manager-backed playlists are reloaded: an EXPANDED status triggers a new expansion,
        // a SAVED status loads the file with a 24 hour max age, and other statuses change nothing.
        if (playlistExpandable) {
            AdLoader.reset();
            PlaylistStatus status = Podcast_1604918412_be5afd9ec5_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
                return;
            }
            if (status == PlaylistStatus.SAVED) {
                requestPlaylist(86400000L);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Marks that the activity is being recreated for a configuration change; onPause clears
        // it.
        retainedInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (pendingItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingItem);
        }
        outState.putString("LastBad7Html", lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll is read only while the dialog is showing; otherwise no value is written and
        // onCreate reads 0 by default.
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
        // Spinner, refresh and expandable flags are saved so onCreate and onCreateOptionsMenu can
        // restore the toolbar state.
        outState.putBoolean("StartProgressWhenActionReady", progressActive);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    @Override
    public void onStop() {
        super.onStop();
        // The playlist is saved unless the manager is already saving or expanding, which would
        // write the same file anyway.
        if (playlistExpandable && !Podcast_1604918412_be5afd9ec5_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylistToFile();
        }
        // Cancelling interrupts the refresh task's loop between items; the field is cleared so a
        // later cancel does not touch a finished task.
        if (cacheRefreshTask != null) {
            cacheRefreshTask.cancel(true);
            cacheRefreshTask = null;
        }
        if (audioBound2) {
            unbindService(audioConnection);
            audioBound2 = false;
            audioBinding = false;
        }
        // The adapter's cache is cleared before the cache service is released and unbound.
        PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
        if (adapter != null) {
            adapter.setCache((CacheSnapshot) null);
        }
        AudioCacheService.release(this, audioCacheService);
        if (cacheBound) {
            unbindService(cacheConnection);
            cacheBound = false;
            // cacheStarted is reset so the next onStart starts and binds the cache again.
            cacheStarted = false;
            audioCacheService = null;
        }
        // Receivers are unregistered while stopped, so broadcasts do not touch views in between.
        // The view fields are cleared so they are looked up again after restart.
        unregisterReceivers();
        trackTitleView = null;
        seekBar = null;
        stopRefreshIndicator();
    }

    @Override
    public void onDestroy() {
        // The track info fetch is cancelled before the activity is destroyed, and the player
        // reference is dropped.
        if (infoTask != null) {
            infoTask.cancel(true);
            infoTask = null;
        }
        pendingItem = null;
        audioService = null;
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Back from the system write-settings screen: if the grant is now present and a request is
        // pending, the storage permission step runs next; otherwise the pending request is
        // dropped.
        if (requestCode == REQUEST_CODE_WRITE_SETTINGS_PERMISSION) {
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

    int displayRotation = -1;

    @Override
    protected void onUserLeaveHint() {
    }

    private boolean progressActive;
    private boolean needRefreshAction;
    private MenuItem refreshMenuItem;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.podcast_list_options_menu, menu);
        // The share item is always shown as an action with its icon; otherwise it is removed from
        // the menu.
        if (showShareOption) {
            MenuItem miShare = menu.findItem(R.id.share);
            if (miShare != null) {
                miShare.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (miShare != null) {
                    miShare.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    miShare.setIcon(
                        R.drawable.ic_share_black_24dp
                    );
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        // The refresh item is kept only for manager-backed playlists and remembered for the
        // spinner; a spinner requested before the menu existed is shown now.
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressActive) {
                showRefreshIndicator();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.createOptionsMenu(menuInflater, menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Go to current track is visible only when the player holds this playlist and the playlist
        // has a current index.
        MenuItem menuItem = menu.findItem(R.id.goto_current_track);
        if (menuItem != null) {
            boolean isPlaying = false;
            if (playlist != null && audioService != null) {
                boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                int currentIndex = playlist.getCurrentIndex();
                isPlaying = samePlaylist && currentIndex != -1;
            }
            menuItem.setVisible(isPlaying);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Menu entries use group ids that onContextItemSelected maps to actions, and the item id is
     * the track index. The first branch covers remote downloadable tracks not yet cached; the
     * second covers everything else.
     */
    @Override
    public final void onCreateItemContextMenu(ContextMenu contextMenu, int trackIndex) {
        if (playlist != null && playlist.isValidIndex(trackIndex)) {
            AudioItem item = playlist.getItem(trackIndex);
            if (item != null) {
                contextMenu.setHeaderTitle(item.title);
            } else {
                contextMenu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (audioCacheService != null) {
                boolean isCurrentTrack;
                if (item != null
                        && item.isDownloadable()
                        && !item.isLocalFile()
                        && !audioCacheService.isCached(item.uri)) {
                    // Download entries are offered unless the track is queued, downloading,
                    // downloaded or playing. While streaming, only plain download (12) is offered,
                    // not download-and-play (11).
                    if (allowCacheDownload) {
                        boolean isDownloadable = false;
                        if (audioCacheService != null) {
                            CacheItem.CacheStatus itemStatus = audioCacheService.getStatus(item.uri);
                            isDownloadable = itemStatus != CacheItem.CacheStatus.QUEUED
                                    && itemStatus != CacheItem.CacheStatus.DOWNLOADING
                                    && itemStatus != CacheItem.CacheStatus.DOWNLOADED
                                    && itemStatus != CacheItem.CacheStatus.PLAYING;
                        }
                        if (isDownloadable) {
                            if (audioCacheService.getStatus(item.uri)
                                    != CacheItem.CacheStatus.STREAMING) {
                                contextMenu.add(
                                    11, trackIndex, 0, R.string.audio_context_menu_download_and_play
                                );
                            }
                            contextMenu.add(12, trackIndex, 0, R.string.audio_context_menu_download);
                        }
                    }
                    // Cancel is offered only while the file is actually downloading.
                    if (audioCacheService != null
                                && audioCacheService.getStatus(item.uri)
                                    == CacheItem.CacheStatus.DOWNLOADING) {
                        contextMenu.add(13, trackIndex, 0, R.string.audio_context_menu_cancel_download);
                    }
                    boolean isStreamable = false;
                    if (audioCacheService != null) {
                        CacheItem.CacheStatus itemStatus = audioCacheService.getStatus(item.uri);
                        // Stream is offered unless the track is already streaming, downloading,
                        // downloaded or playing.
                        isStreamable = itemStatus != CacheItem.CacheStatus.STREAMING
                                && itemStatus != CacheItem.CacheStatus.DOWNLOADING
                                && itemStatus != CacheItem.CacheStatus.DOWNLOADED
                                && itemStatus != CacheItem.CacheStatus.PLAYING;
                    }
                    if (isStreamable) {
                        contextMenu.add(14, trackIndex, 0, R.string.audio_context_menu_stream);
                    }
                    // For the track the player is on, pause appears while playing; stop, and
                    // rewind past position 0, appear while playing or paused. Any other track gets
                    // rewind only if the cache holds a saved position above 0.
                    isCurrentTrack = isPlayingCurrentPlaylist() && playlist.isCurrentIndex(trackIndex);
                    if (isCurrentTrack && audioService.isPlaying()) {
                        contextMenu.add(16, trackIndex, 0, R.string.audio_context_menu_pause);
                    }
                    if (isCurrentTrack && (audioService.isPlaying() || audioService.isPaused())) {
                        contextMenu.add(17, trackIndex, 0, R.string.audio_context_menu_stop);
                        if (audioService != null && audioService.getPosition() > 0) {
                            contextMenu.add(18, trackIndex, 0, R.string.audio_context_menu_rewind);
                        }
                    } else if (audioCacheService.getPosition(item.uri) > 0) {
                        contextMenu.add(18, trackIndex, 0, R.string.audio_context_menu_rewind);
                    }
                } else {
                    // This branch reads playlist.state instead of querying the player: play unless
                    // the current track is Playing, pause while Playing or Preparing, stop unless
                    // Stopped.
                    isCurrentTrack = isPlayingCurrentPlaylist() && playlist.isCurrentIndex(trackIndex);
                    AudioService.PlaybackState playbackState = playlist.state;
                    if (!isCurrentTrack || playbackState != AudioService.PlaybackState.Playing) {
                        contextMenu.add(15, trackIndex, 0, R.string.audio_context_menu_play);
                    }
                    if (isCurrentTrack) {
                        if (playbackState == AudioService.PlaybackState.Playing
                                || playbackState == AudioService.PlaybackState.Preparing) {
                            contextMenu.add(16, trackIndex, 0, R.string.audio_context_menu_pause);
                        }
                        if (playbackState != AudioService.PlaybackState.Stopped) {
                            contextMenu.add(17, trackIndex, 0, R.string.audio_context_menu_stop);
                        }
                        if (audioService != null && audioService.getPosition() > 0) {
                            contextMenu.add(18, trackIndex, 0, R.string.audio_context_menu_rewind);
                        }
                    } else if (audioCacheService.getPosition(item.uri) > 0) {
                        contextMenu.add(18, trackIndex, 0, R.string.audio_context_menu_rewind);
                    }
                    // Delete is offered only for tracks that are in the cache.
                    if (item != null && audioCacheService.isCached(item.uri)) {
                        contextMenu.add(19, trackIndex, 0, R.string.audio_context_menu_delete);
                    }
                }
            }
            // Share is added whether or not the cache service is bound.
            if (shareEnabled) {
                contextMenu.add(4, trackIndex, 0, R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        boolean handled = true;
        Intent intent = null;
        switch (menuItem.getItemId()) {
            case R.id.shuffle_mode_off: {
                Playlist.ShuffleMode mode = Playlist.ShuffleMode.SEQUENTIAL;
                // Shuffle items are reported as unhandled, so super.onOptionsItemSelected gets
                // them.
                handled = false;
                break;
            }
            case R.id.shuffle_mode_on: {
                Playlist.ShuffleMode mode = Playlist.ShuffleMode.SHUFFLE;
                handled = false;
                break;
            }
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    Playlist.RepeatMode repeatMode = Playlist.RepeatMode.ONE_TRACK;
                    setRepeatMode(repeatMode, null);
                } else {
                    handled = false;
                }
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    Playlist.RepeatMode repeatMode = Playlist.RepeatMode.ALL_TRACKS;
                    setRepeatMode(repeatMode, null);
                } else {
                    handled = false;
                }
                break;
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                    setRepeatMode(repeatMode, null);
                } else {
                    handled = false;
                }
                break;
            case R.id.goto_current_track:
                // The episode screen opens only for the track the player is on in this playlist;
                // otherwise a toast says there is no current track.
                if (playlist != null && audioService != null) {
                    Playlist currentPlaylist = audioService.getPlaylist();
                    boolean samePlaylist = playlist.isSamePlaylist(currentPlaylist);
                    int currentPosition = playlist.getCurrentIndex();
                    if (samePlaylist && currentPosition != -1) {
                        intent = new Intent(this, Podcast_1604918412_be5afd9ec5_Episode.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("TRACK_INDEX", currentPosition);
                        Podcast_1604918412_be5afd9ec5_PlaylistManager.setCurrentPlaylist(playlist);
                    }
                }
                if (intent == null) {
                    Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG)
                        .show();
                }
                break;
            case R.id.stop:
                // Stop goes to the player as an intent, so it is sent only while the player is
                // bound.
                if (audioService != null) {
                    Intent stopIntent = new Intent(
                        audioService.getStopAction(), null, this, audioService.getClass()
                    );
                    startService(stopIntent);
                }
                break;
            case R.id.preferences:
                intent = new Intent(this, PodcastPreferences.class);
                break;
            case R.id.refresh:
                // The scroll position is saved before the list is expanded again.
                saveListState();
                expandPlaylist();
                getEventName();
                getString(R.string.Podcast_1604918412_be5afd9ec5_activity_title);
                break;
            case R.id.share:
                String listeningText = "";
                // A prepared player supplies the share text: "listening to" plus the now-playing
                // title unless it is the no-track text, then the item's URI. Without one, the
                // playlist's current item is used, and with neither the screen title is used.
                if (audioService != null && audioService.isPrepared()) {
                    String trackTitle = audioService.getNowPlayingText();
                    if (trackTitle != null
                            && trackTitle.length() > 0
                            && !trackTitle.equals(getString(R.string.no_track))) {
                        listeningText
                            = getString(R.string.listening_to, trackTitle);
                    }
                    AudioItem audioItem = audioService.getCurrentItem();
                    if (audioItem != null) {
                        if (listeningText.length() > 0) {
                            listeningText += " ";
                        }
                        listeningText += audioItem.uri;
                    }
                } else if (playlist != null && playlist.getCurrentIndex() != -1) {
                    AudioItem audioItem = playlist.getCurrentItem();
                    listeningText = buildListeningText(audioItem);
                }
                if (listeningText.length() == 0) {
                    listeningText
                        = getString(
                            R.string.listening_to,
                            ActivityUtils.getActivityTitle(this, activityIndex)
                        );
                }
                intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(android.content.Intent.EXTRA_TEXT, listeningText);
                break;
            default:
                handled = false;
                break;
        }
        // One startActivity covers the episode, preferences and share intents built above.
        if (intent != null) {
            startActivity(intent);
        }
        return handled || super.onOptionsItemSelected(menuItem);
    }

    /**
     * Builds "title (artist, album, date) uri", leaving out missing parts. For example, title "Ep
     * 1", artist "A" and album "B" with no date give "Ep 1 (A, B) " followed by the URI. Without a
     * title only the URI is used, or an empty string when that is empty too; the result is then
     * wrapped in the listening_to text.
     */
    private String buildListeningText(AudioItem selectedItem) {
        String title = "";
        if (selectedItem != null) {
            title = selectedItem.title;
            if (title == null || title.length() <= 0) {
                title = "";
                String uri = selectedItem.uri;
                if (uri != null && uri.length() > 0) {
                    title = selectedItem.uri;
                }
            } else {
                String artist = selectedItem.artist;
                String album = selectedItem.album;
                String year = selectedItem.date;
                boolean hasArtist = (artist != null && artist.length() > 0);
                boolean hasAlbum = (album != null && album.length() > 0);
                boolean hasYear = (year != null && year.length() > 0);
                if (hasArtist || hasAlbum || hasYear) {
                    title += " (";
                    if (hasArtist) {
                        title += artist;
                        if (hasAlbum) {
                            title += ", " + album;
                        }
                        if (hasYear) {
                            // The date string is parsed by DateParser and shown in the abbreviated
                            // date-only format of DateUtils.
                            Date date
                                = DateParser.parse(year);
                            title += ", "
                                    + DateUtils.formatDateTime(
                                        this,
                                        date.getTime(),
                                        DateUtils.FORMAT_ABBREV_ALL
                                            | DateUtils.FORMAT_SHOW_DATE
                                    );
                        }
                    } else if (hasAlbum) {
                        title += album;
                        if (hasYear) {
                            Date date
                                = DateParser.parse(year);
                            title += ", "
                                    + DateUtils.formatDateTime(
                                        this,
                                        date.getTime(),
                                        DateUtils.FORMAT_ABBREV_ALL
                                            | DateUtils.FORMAT_SHOW_DATE
                                    );
                        }
                    } else if (hasYear) {
                        Date date
                            = DateParser.parse(year);
                        title += DateUtils.formatDateTime(
                            this,
                            date.getTime(),
                            DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE
                        );
                    }
                    title += ")";
                }
                // The space separates the title part from the URI that follows.
                if (title.length() > 0) {
                    title = title + " ";
                }
                title += selectedItem.uri;
            }
        }
        title = getString(R.string.listening_to, title);
        return title;
    }

    private boolean isPhoneDevice() {
        boolean result = true;
        final TelephonyManager telephonyManager
            = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            // Devices reporting PHONE_TYPE_NONE, such as tablets without telephony, count as
            // non-phones; a missing TelephonyManager counts as a phone.
            result = (telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
        }
        return result;
    }

    @Override
    public boolean onContextItemSelected(MenuItem menuItem) {
        // The item id holds the track index set in onCreateItemContextMenu; -1 means the item did
        // not come from a row menu.
        int selectedTrack = menuItem.getItemId();
        if (selectedTrack == -1) {
            return super.onContextItemSelected(menuItem);
        }
        switch (menuItem.getGroupId()) {
            case 1:
                // Groups 1 to 3 need the write-settings grant first, then storage permission; each
                // is also gated by its enabled flag.
                if (ringtoneEnabled) {
                    if (canWriteSettings()) {
                        requestStoragePermission(1, selectedTrack);
                    } else {
                        requestWriteSettingsPermission(1, selectedTrack);
                    }
                }
                break;
            case 2:
                if (notificationEnabled) {
                    if (canWriteSettings()) {
                        requestStoragePermission(2, selectedTrack);
                    } else {
                        requestWriteSettingsPermission(2, selectedTrack);
                    }
                }
                break;
            case 3:
                if (alarmEnabled) {
                    if (canWriteSettings()) {
                        requestStoragePermission(3, selectedTrack);
                    } else {
                        requestWriteSettingsPermission(3, selectedTrack);
                    }
                }
                break;
            case 4:
                if (shareEnabled) {
                    Intent shareIntent = null;
                    if (playlist != null) {
                        AudioItem selectedItem = playlist.getItem(selectedTrack);
                        if (selectedItem != null) {
                            String listeningText = buildListeningText(selectedItem);
                            if (listeningText.length() == 0) {
                                listeningText
                                    = getString(
                                        R.string.listening_to,
                                        ActivityUtils.getActivityTitle(this, activityIndex)
                                    );
                            }
                            shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                            shareIntent.setType("text/plain");
                            shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, listeningText);
                        } else {
                            String message
                                = getString(R.string.error_could_not_get_selected_item);
                            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        String message = getString(R.string.error_no_playlist);
                        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                    }
                    if (shareIntent != null) {
                        startActivity(shareIntent);
                    }
                }
                break;
            // Group 6 stores the item and shows the progress dialog; onPrepareDialog starts the
            // fetch.
            case 6:
                if (playlist != null) {
                    AudioItem selectedItem = playlist.getItem(selectedTrack);
                    if (selectedItem != null) {
                        pendingItem = selectedItem;
                        showDialog(DIALOG_TRACK_INFO_PROGRESS);
                    }
                }
                break;
            case 11:
                if (playlist != null) {
                    AudioItem selectedItem = playlist.getItem(selectedTrack);
                    if (selectedItem != null
                            && selectedItem.isDownloadable()
                            && !selectedItem.type.isLiveStream()) {
                        // A fresh request code keeps this play PendingIntent distinct from earlier
                        // ones.
                        int requestCode = RequestCodes.next();
                        PendingIntent playIntent
                            = createPlayPendingIntent(
                                this,
                                playlist,
                                selectedTrack,
                                selectedItem.title,
                                requestCode
                            );
                        if (playIntent != null) {
                            // A bound cache is called directly; otherwise the same download, with
                            // autoplay and the play intent, is sent as a DOWNLOAD intent to the
                            // cache service.
                            if (audioCacheService != null) {
                                audioCacheService.download(selectedItem.uri, false, true, playIntent);
                            } else {
                                Intent cacheIntent
                                    = new Intent(
                                        "com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD",
                                        null,
                                        getApplicationContext(),
                                        AudioCacheService.class
                                    );
                                cacheIntent.putExtra(
                                    "com.mivorio.dev468896.app500418.extra.FROM_URI", selectedItem.uri
                                );
                                cacheIntent.putExtra(
                                    "com.mivorio.dev468896.app500418.extra.AUTOPLAY", true
                                );
                                cacheIntent.putExtra(
                                    "com.mivorio.dev468896.app500418.extra.AUTOPLAY_INTENT", playIntent
                                );
                                startService(cacheIntent);
                            }
                            getEventName();
                            getString(R.string.Podcast_1604918412_be5afd9ec5_activity_title);
                        } else {
                            String message
                                = getString(R.string.error_unable_to_start_audio_service);
                            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                        }
                    }
                }
                break;
            case 12:
                if (playlist != null) {
                    AudioItem selectedItem = playlist.getItem(selectedTrack);
                    if (selectedItem != null
                            && selectedItem.isDownloadable()
                            && !selectedItem.type.isLiveStream()) {
                        // Plain download without autoplay, sent directly or by intent in the same
                        // way as group 11.
                        if (audioCacheService != null) {
                            audioCacheService.download(selectedItem.uri, false);
                        } else {
                            Intent cacheIntent
                                = new Intent(
                                    "com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD",
                                    null,
                                    getApplicationContext(),
                                    AudioCacheService.class
                                );
                            cacheIntent.putExtra(
                                    "com.mivorio.dev468896.app500418.extra.FROM_URI", selectedItem.uri
                                );
                            cacheIntent.putExtra(
                                    "com.mivorio.dev468896.app500418.extra.AUTOPLAY", false
                                );
                            startService(cacheIntent);
                        }
                    }
                }
                break;
            case 13:
                // Cancelling needs the bound cache; there is no intent fallback.
                if (playlist != null && audioCacheService != null) {
                    AudioItem selectedItem = playlist.getItem(selectedTrack);
                    if (selectedItem != null) {
                        audioCacheService.cancelDownload(selectedItem.uri);
                    }
                }
                break;
            // Stream (14) and play (15) both go through playTrack, which resumes from any saved
            // cache position.
            case 14:
            case 15:
                playTrack(selectedTrack);
                getEventName();
                getString(R.string.Podcast_1604918412_be5afd9ec5_activity_title);
                break;
            case 16:
                // Pause and stop act only when the chosen row is the player's current track in
                // this playlist.
                if (audioService != null && playlist != null) {
                    boolean isCurrent
                        = playlist.isSamePlaylist(audioService.getPlaylist())
                                && playlist.isCurrentIndex(selectedTrack);
                    if (isCurrent) {
                        audioService.playerType = 2;
                        audioService.setAutoPlay(true);
                        Intent pauseIntent = new Intent(
                            audioService.getPauseAction(), null, this, audioService.getClass()
                        );
                        startService(pauseIntent);
                    }
                }
                break;
            case 17:
                if (audioService != null && playlist != null) {
                    boolean isCurrent
                        = playlist.isSamePlaylist(audioService.getPlaylist())
                                && playlist.isCurrentIndex(selectedTrack);
                    if (isCurrent) {
                        audioService.playerType = 2;
                        audioService.setAutoPlay(true);
                        Intent stopIntent = new Intent(
                            audioService.getStopAction(), null, this, audioService.getClass()
                        );
                        startService(stopIntent);
                    }
                }
                break;
            case 18:
                // For the current track the player seeks to 0 as well as clearing the saved
                // position; for other tracks only the saved position is cleared. The list redraws
                // so the rewind entry and any position shown update.
                if (audioService != null && playlist != null) {
                    boolean clearPosition = false;
                    boolean isCurrent
                        = playlist.isSamePlaylist(audioService.getPlaylist())
                                && playlist.isCurrentIndex(selectedTrack);
                    if (isCurrent) {
                        audioService.playerType = 2;
                        audioService.setAutoPlay(true);
                        audioService.seekTo(0);
                        if (audioCacheService != null) {
                            audioCacheService.setPosition(playlist.getUri(selectedTrack), 0);
                        }
                        clearPosition = true;
                    } else if (audioCacheService != null) {
                        audioCacheService.setPosition(playlist.getUri(selectedTrack), 0);
                        clearPosition = true;
                    }
                    if (clearPosition) {
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            case 19:
                if (playlist != null) {
                    AudioItem selectedItem = playlist.getItem(selectedTrack);
                    if (selectedItem != null) {
                        // Deletion goes through the bound cache or, without one, through a DELETE
                        // intent; the DELETED broadcast then shows a toast.
                        if (audioCacheService != null) {
                            audioCacheService.delete(selectedItem.uri);
                        } else {
                            Intent deleteIntent
                                = new Intent(
                                    "com.mivorio.dev468896.app500418.AudioCache.action.DELETE",
                                    null,
                                    getApplicationContext(),
                                    AudioCacheService.class
                                );
                            deleteIntent.putExtra(
                                    "com.mivorio.dev468896.app500418.extra.FROM_URI", selectedItem.uri
                                );
                            startService(deleteIntent);
                        }
                    }
                }
                break;
            default:
                return super.onContextItemSelected(menuItem);
        }
        // Every group handled above reports the item as consumed, even when a check inside it
        // stopped the action.
        return true;
    }

    /**
     * Stores the pending request, then asks for storage permission when it is missing. The request
     * code is the group number, so onRequestPermissionsResult maps 1, 2 and 3 back to ringtone,
     * notification and alarm.
     */
    private void requestStoragePermission(int ringerType, int trackIndex) {
        pendingPermissionGroup = ringerType;
        pendingPermissionItem = trackIndex;
        int permissionCheck = ContextCompat.checkSelfPermission(
            this, "android.permission.WRITE_EXTERNAL_STORAGE"
        );
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            boolean shouldExplain
                = ActivityCompat.shouldShowRequestPermissionRationale(
                    this, "android.permission.WRITE_EXTERNAL_STORAGE"
                );
            if (shouldExplain) {
                // A rationale dialog is shown first when the system asks for one; Cancel or
                // dismissing it clears the pending request.
                showConfirmDialog(
                    getString(R.string.file_save_permission_request),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(
                            DialogInterface dialog, int buttonPressed
                        ) {
                            switch (buttonPressed) {
                                case DialogInterface.BUTTON_NEGATIVE:
                                    pendingPermissionGroup = -1;
                                    pendingPermissionItem = -1;
                                    break;
                                case DialogInterface.BUTTON_POSITIVE:
                                    // Uses the stored group as the request code, the same value
                                    // passed in as ringerType.
                                    ActivityCompat.requestPermissions(
                                        Podcast_1604918412_be5afd9ec5.this,
                                        new String[] {"android.permission.WRITE_EXTERNAL_STORAGE"},
                                        pendingPermissionGroup
                                    );
                                    break;
                                default:
                                    pendingPermissionGroup = -1;
                                    pendingPermissionItem = -1;
                                    break;
                            }
                        }
                    },
                    new DialogInterface.OnCancelListener() {
                        @Override
                        public final void onCancel(DialogInterface dialog) {
                            pendingPermissionGroup = -1;
                            pendingPermissionItem = -1;
                        }
                    }
                );
                return;
            }
            ActivityCompat.requestPermissions(
                this, new String[] {"android.permission.WRITE_EXTERNAL_STORAGE"},
                ringerType
            );
            return;
        }
        // The permission is already granted, so the sound is set at once and the pending request
        // is cleared.
        switch (ringerType) {
            case 1:
                setRingtone(trackIndex, RingtoneManager.TYPE_RINGTONE);
                break;
            case 2:
                setRingtone(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
                break;
            case 3:
                setRingtone(trackIndex, RingtoneManager.TYPE_ALARM);
                break;
            default:
                break;
        }
        pendingPermissionGroup = -1;
        pendingPermissionItem = -1;
    }

    /**
     * The OK button opens the system write-settings page for this package; onActivityResult picks
     * up the answer under request code 50.
     */
    private void requestWriteSettingsPermission(int ringerType, int trackIndex) {
        pendingPermissionGroup = ringerType;
        pendingPermissionItem = trackIndex;
        showConfirmDialog(
            getString(R.string.write_settings_permission_request),
            new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialog, int buttonPressed) {
                    switch (buttonPressed) {
                        case DialogInterface.BUTTON_NEGATIVE:
                            pendingPermissionGroup = -1;
                            pendingPermissionItem = -1;
                            break;
                        case DialogInterface.BUTTON_POSITIVE:
                            Intent intent
                                = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS");
                            intent.setData(Uri.parse("package:com.mivorio.dev468896.app500418"));
                            startActivityForResult(
                                intent, REQUEST_CODE_WRITE_SETTINGS_PERMISSION
                            );
                            break;
                        default:
                            pendingPermissionGroup = -1;
                            pendingPermissionItem = -1;
                            break;
                    }
                }
            },
            new DialogInterface.OnCancelListener() {
                @Override
                public final void onCancel(DialogInterface dialogInterface) {
                    pendingPermissionGroup = -1;
                    pendingPermissionItem = -1;
                }
            }
        );
    }

    private void showConfirmDialog(
        String message, DialogInterface.OnClickListener onClickListener,
        DialogInterface.OnCancelListener onCancelListener
    ) {
        // One click listener serves both buttons and tells them apart by the button constant it
        // receives.
        AlertDialog.Builder builder
            = new AlertDialog.Builder(this);
        builder.setMessage(message)
                .setPositiveButton(android.R.string.ok, onClickListener)
                .setNegativeButton(android.R.string.cancel, onClickListener)
                .setOnCancelListener(onCancelListener)
                .create()
                .show();
    }

    /**
     * Volatile so a value written on one thread is seen by others; it is saved and restored with
     * the instance state.
     */
    volatile String lastBadHtml;

    private boolean isNewBadHtml(String html) {
        // False for null; otherwise true when the text differs from lastBadHtml.
        boolean result = (html != null && !html.equals(lastBadHtml));
        return result;
    }

    @Override
    public void onRequestPermissionsResult(
        int requestCode, String[] permissions, int[] grantResults
    ) {
        switch (requestCode) {
            case REQUEST_WRITE_EXTERNAL_STORAGE_RINGTONE:
                // An empty grantResults array, which happens when the request is interrupted,
                // counts as not granted.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtone(pendingPermissionItem, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case REQUEST_WRITE_EXTERNAL_STORAGE_NOTIFICATION:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtone(pendingPermissionItem, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case REQUEST_WRITE_EXTERNAL_STORAGE_ALARM:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtone(pendingPermissionItem, RingtoneManager.TYPE_ALARM);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
        // The pending request is cleared whatever the result, including codes handed to the base
        // class.
        pendingPermissionGroup = -1;
        pendingPermissionItem = -1;
    }

    @Override
    public void onClick(View view) {
        if (view != null) {
            int buttonId = view.getId();
            // Play hands the playlist to the player and starts its current index, or 0 when there
            // is no playlist.
            if (buttonId == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 2;
                    Intent playIntent = new Intent(
                        audioService.getPlayAction(), null, this, audioService.getClass()
                    );
                    int currentTrack
                        = playlist != null ? playlist.getCurrentIndex() : 0;
                    playIntent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", currentTrack);
                    playIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
                    startService(playIntent);
                    getEventName();
                    getString(R.string.Podcast_1604918412_be5afd9ec5_activity_title);
                }
            } else if (buttonId == R.id.pause) {
                if (audioService != null) {
                    Intent pauseIntent = new Intent(
                        audioService.getPauseAction(), null, this, audioService.getClass()
                    );
                    startService(pauseIntent);
                }
            } else if (buttonId == R.id.stop) {
                if (audioService != null) {
                    Intent stopIntent = new Intent(
                        audioService.getStopAction(), null, this, audioService.getClass()
                    );
                    startService(stopIntent);
                }
            } else if (buttonId == R.id.prev) {
                // While the player holds this playlist, previous and next go to the player;
                // otherwise only the playlist's own index moves and the list redraws.
                if (isPlayingCurrentPlaylist()) {
                    Intent previousIntent = new Intent(
                        audioService.getPreviousAction(), null, this, audioService.getClass()
                    );
                    startService(previousIntent);
                } else if (playlist != null) {
                    playlist.previous();
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    String message = getString(R.string.error_no_playlist);
                    Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                }
            } else if (buttonId == R.id.next) {
                if (isPlayingCurrentPlaylist()) {
                    Intent nextIntent = new Intent(
                        audioService.getNextAction(), null, this, audioService.getClass()
                    );
                    startService(nextIntent);
                } else if (playlist != null) {
                    playlist.next(Playlist.AdvanceReason.MANUAL);
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    String message = getString(R.string.error_no_playlist);
                    Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                }
            } else if (buttonId == R.id.indicator_shuffle) {
                Playlist.ShuffleMode mode
                    = getShuffleMode();
                if (mode == Playlist.ShuffleMode.SEQUENTIAL) {
                    mode = Playlist.ShuffleMode.SHUFFLE;
                    getString(R.string.audio_shuffle_is_on);
                } else {
                    mode = Playlist.ShuffleMode.SEQUENTIAL;
                    getString(R.string.audio_shuffle_is_off);
                }
            } else if (buttonId == R.id.indicator_repeat) {
                Playlist.RepeatMode repeat
                    = Playlist.RepeatMode.OFF;
                // repeat starts as OFF, so a tap goes to the OFF case: ONE_TRACK is set and the
                // repeating-current-song toast appears.
                switch (repeat) {
                    case OFF:
                        repeat = Playlist.RepeatMode.ONE_TRACK;
                        setRepeatMode(repeat, getString(R.string.repeating_current_song));
                        break;
                    case ONE_TRACK:
                        repeat = Playlist.RepeatMode.ALL_TRACKS;
                        setRepeatMode(repeat, getString(R.string.repeating_all_songs));
                        break;
                    case ALL_TRACKS:
                        repeat = Playlist.RepeatMode.OFF;
                        setRepeatMode(repeat, getString(R.string.repeat_is_off));
                        break;
                    default:
                        break;
                }
            }
        }
    }

    private SeekBar seekBar;

    private boolean blinkVisible = false;
    /**
     * Created on the main thread as a field, so tasks post their dialog changes back to the main
     * thread through it.
     */
    private final Handler handler = new Handler();

    /**
     * With a real result, the title gets a blank line and the current song title added. The status
     * block lists online state, current and unique listeners, peak, maximum and bitrate, one per
     * line. A null or empty result keeps the item title and no status block. Artist, album and
     * year are always blank here.
     */
    private void setTrackInfo(AudioItem item, DownloadResult result) {
        String shoutcast;
        if (result != null && result != DownloadResult.empty()) {
            String lineSeparator = System.getProperty("line.separator");
            if (result.getSongTitle().length() > 0) {
                trackInfoTitle
                    = item.title
                                                        + lineSeparator
                                                        + lineSeparator
                                                        + result.getSongTitle();
            } else {
                trackInfoTitle = item.title;
            }
            shoutcast
                = getString(
                    result.online != 0
                                                        ? R.string.metadata_status_online
                                                        : R.string.metadata_status_offline
                )
                                        + lineSeparator
                                        + getString(
                                            R.string.metadata_current_listeners,
                                            Integer.valueOf(result.currentListeners),
                                            Integer.valueOf(result.uniqueListeners)
                                        )
                                        + lineSeparator
                                        + getString(
                                            R.string.metadata_peak_listeners,
                                            Integer.valueOf(result.peakListeners)
                                        )
                                        + lineSeparator
                                        + getString(
                                            R.string.metadata_max_listeners,
                                            Integer.valueOf(result.maxListeners)
                                        )
                                        + lineSeparator
                                        + getString(
                                            R.string.metadata_bitrate, Integer.valueOf(result.bitrate)
                                        );
        } else {
            trackInfoTitle = item.title;
            shoutcast = "";
        }
        trackInfoShoutcast = shoutcast;
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.description;
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog result;
        switch (id) {
            // The view is kept in trackInfoView so onPrepareDialog can fill it; OK or cancel
            // clears showingTrackInfo, so the dialog is not restored later.
            case DIALOG_TRACK_INFO:
                LayoutInflater inflater = LayoutInflater.from(this);
                trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
                result
                    = new AlertDialog.Builder(this)
                        .setCancelable(true)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public final void onClick(DialogInterface dialog, int which) {
                                    showingTrackInfo = false;
                                }
                            }
                        )
                        .setOnCancelListener(
                            new DialogInterface.OnCancelListener() {
                                @Override
                                public final void onCancel(DialogInterface dialog) {
                                    showingTrackInfo = false;
                                }
                            }
                        )
                        .create();
                break;
            case DIALOG_TRACK_INFO_PROGRESS:
                ProgressDialog progressDialog = new ProgressDialog(this);
                result = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                // Cancelling stops the fetch and removes the dialog, so the next showDialog builds
                // it anew and onPrepareDialog starts a new fetch.
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialog) {
                        if (infoTask != null) {
                            infoTask.cancel(true);
                            infoTask = null;
                            pendingItem = null;
                            removeDialog(DIALOG_TRACK_INFO_PROGRESS);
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

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == DIALOG_TRACK_INFO) {
            // The dialog is filled from the trackInfo fields only while showingTrackInfo is set,
            // so a restored dialog shows the saved text.
            if (showingTrackInfo && trackInfoView != null) {
                TextView textView
                    = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (textView != null) {
                    String title = trackInfoTitle;
                    // An empty title shows the track_has_no_title text.
                    if (title == null || title.length() <= 0) {
                        title =
                                        getString(R.string.track_has_no_title);
                    }
                    textView.setText(title);
                }
                View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = trackInfoView.findViewById(R.id.artist_line);
                textView = (TextView) trackInfoView.findViewById(R.id.artist_text);
                // Each section hides its heading, divider and text together when its value is
                // empty, and shows all three otherwise; album, year, stream status and description
                // follow the same pattern.
                if (trackInfoArtist == null || trackInfoArtist.length() <= 0) {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.GONE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                } else {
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
                }
                View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                View albumLine = trackInfoView.findViewById(R.id.album_line);
                textView = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum == null || trackInfoAlbum.length() <= 0) {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.GONE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                } else {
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
                }
                View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                View yearLine = trackInfoView.findViewById(R.id.year_line);
                textView = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear == null || trackInfoYear.length() <= 0) {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.GONE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                } else {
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
                }
                View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast == null || trackInfoShoutcast.length() <= 0) {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.GONE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                } else {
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
                }
                View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                textView = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription == null || trackInfoDescription.length() <= 0) {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.GONE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                } else {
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
                            // Scrolling is posted so it runs after the dialog's layout;
                            // trackInfoScrollY restores the position saved before recreation, or 0
                            // after a new fetch.
                            scrollView.post(new Runnable() {
                                @Override
                                public final void run() {
                                    scrollView.scrollTo(0, trackInfoScrollY);
                                }
                            });
                        }
                    }
                }
            }
        } else if (id == DIALOG_TRACK_INFO_PROGRESS) {
            // The fetch starts here, so both showDialog from group 6 and a restored progress
            // dialog after rotation begin loading.
            final AudioItem item = pendingItem;
            if (item != null) {
                if (item.type.isLiveStream()) {
                    // Live streams are fetched by a Downloader unless the URI equals lastBadHtml,
                    // in which case the dialog opens at once with an empty result and no status
                    // block.
                    if (isNewBadHtml(item.uri)) {
                        pendingItem = item;
                        Downloader.DownloadListener2 listener = new Downloader.DownloadListener2() {
                            @Override
                            public final void onDownloadComplete(DownloadResult result) {
                                showTrackInfo(item, result);
                            }
                        };
                        Downloader task = new Downloader(listener);
                        infoTask = task;
                        task.execute(new String[] {item.uri});
                    } else {
                        showTrackInfo(item, DownloadResult.empty());
                    }
                } else {
                    pendingItem = item;
                    MetadataListener listener = new MetadataListener() {
                        @Override
                        public final void onMetadataLoaded(
                            TrackInfo info
                        ) {
                            // Clears the fetch state, removes the progress dialog and fills the
                            // fields, falling back to the item's title when the metadata has none.
                            infoTask = null;
                            pendingItem = null;
                            removeDialog(DIALOG_TRACK_INFO_PROGRESS);
                            trackInfoTitle = (info.title != null && info.title.length() > 0) ? info.title : item.title;
                            trackInfoAlbum = info.album;
                            trackInfoArtist = info.artist;
                            trackInfoYear = info.year;
                            trackInfoShoutcast = "";
                            trackInfoDescription = item.description;
                            trackInfoScrollY = 0;
                            showingTrackInfo = true;
                            showDialog(DIALOG_TRACK_INFO);
                        }
                    };
                    if (item.isAsset()) {
                        AssetInfoTask assetTask = new AssetInfoTask(listener);
                        infoTask = assetTask;
                        try {
                            String uri = item.uri;
                            String folder = playlist != null ? playlist.folder : null;
                            // Asset names are taken relative to the playlist folder; for example
                            // folder "audio" and URI "ep1.mp3" give "audio/ep1.mp3", and an empty
                            // folder leaves the URI as it is.
                            String fullName = folder != null && !"".equals(folder)
                                ? folder + "/" + uri
                                : uri;
                            assetTask.execute(new AssetFileDescriptor[] {getAssets().openFd(fullName)});
                        } catch (IOException e) {
                            e.printStackTrace();
                            infoTask = null;
                            pendingItem = null;
                            // When the asset cannot be opened, the dialog still appears with the
                            // item's title and description.
                            if (handler != null) {
                                handler.post(new Runnable() {
                                    @Override
                                    public final void run() {
                                        removeDialog(DIALOG_TRACK_INFO_PROGRESS);
                                        setTrackInfo(item, null);
                                        trackInfoScrollY = 0;
                                        showingTrackInfo = true;
                                        showDialog(DIALOG_TRACK_INFO);
                                    }
                                });
                            }
                        }
                    } else {
                        // Other items have their metadata read by a MetadataLoadTask from the URI.
                        MetadataLoadTask loadTask = new MetadataLoadTask(listener);
                        infoTask = loadTask;
                        loadTask.execute(new String[] {item.uri});
                    }
                }
            } else if (handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public final void run() {
                        removeDialog(DIALOG_TRACK_INFO_PROGRESS);
                    }
                });
            }
        }
    }

    /**
     * Called from the Downloader callback; the fetch state is cleared at once, and the dialog
     * changes are posted to the main thread through the handler.
     */
    private void showTrackInfo(final AudioItem item, final DownloadResult result) {
        infoTask = null;
        pendingItem = null;
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public final void run() {
                    removeDialog(DIALOG_TRACK_INFO_PROGRESS);
                    setTrackInfo(item, result);
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(DIALOG_TRACK_INFO);
                    isNewBadHtml(item.uri);
                }
            });
        }
    }

    /**
     * Ids for the managed dialogs built in onCreateDialog and filled in onPrepareDialog.
     */
    protected static final int DIALOG_TRACK_INFO = 2;
    protected static final int DIALOG_TRACK_INFO_PROGRESS = 3;

    /**
     * Equal to the context-menu groups 1 to 3, because requestStoragePermission uses the group as
     * its permission request code.
     */
    private static final int REQUEST_WRITE_EXTERNAL_STORAGE_RINGTONE = 1;
    private static final int REQUEST_WRITE_EXTERNAL_STORAGE_NOTIFICATION = 2;
    private static final int REQUEST_WRITE_EXTERNAL_STORAGE_ALARM = 3;

    /**
     * Request code for the system write-settings screen, checked in onActivityResult.
     */
    private static final int REQUEST_CODE_WRITE_SETTINGS_PERMISSION = 50;
}
