/*
 * Shows a podcast playlist in a RecyclerView and drives playback, downloads and track details
 * through two bound services and a playlist-manager service. onStart binds AudioService and
 * AudioCacheService and registers four local-broadcast receivers, and onStop undoes all of it, so
 * audioService and audioCacheService are only usable between those calls and the click, menu and
 * receiver handlers test them for null before use. The playlist is either built straight from
 * resource arrays in onCreate or arrives later from the manager, whose LOADED and EXPANDED
 * broadcasts replace the playlist field, reconcile it with the player through
 * syncPlaylistWithService and rebind the adapter. A CacheSyncTask reconciles cache entries with
 * storage and player state when either service connects and when the cache reloads its file.
 * Context-menu items carry the action as group id and the track index as item id, and the
 * permission flows park both in pending fields until the system answers.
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
 * Receives the player buttons' clicks through onClick and the list adapter's item clicks and
 * context-menu requests; setupAdapter hands this activity to the adapter, so those adapter
 * callbacks land in this class.
 */
public class Podcast_1604903824_52c04571cf extends MivorioActivity implements View.OnClickListener,
        PlaylistAdapter2.ContextMenuListener,
        PlaylistAdapter2.ItemClickListener {

    /**
     * Keeps the list in step with the cache service. It is registered in onStart for seven cache
     * actions and unregistered in onStop, so it only reacts while the activity is started, and it
     * reads the playlist and recyclerView fields directly.
     */
    public class AudioCacheServiceReceiver extends BroadcastReceiver {

        /* Receive broadcasts from the Service */

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Any cache status change redraws every row rather than locating the affected one.
            if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
                RecyclerView.Adapter adapter = Podcast_1604903824_52c04571cf.this.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }

            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED".equals(action) ||
                    "com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
                String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                // Absent or empty uris, and broadcasts that arrive before a playlist exists, are
                // ignored.
                if (fromUri != null && fromUri.length() > 0 && Podcast_1604903824_52c04571cf.this.playlist != null) {
                    Podcast_1604903824_52c04571cf.this.playlist.indexOfUri(fromUri);
                }

            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED".equals(action)) {
                String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0 && Podcast_1604903824_52c04571cf.this.playlist != null) {
                    // indexOfUri returns -1 when the deleted file belongs to a track outside this
                    // playlist, so only deletions of this screen's tracks raise the toast.
                    if (Podcast_1604903824_52c04571cf.this.playlist.indexOfUri(fromUri) != -1) {
                        Toast.makeText(Podcast_1604903824_52c04571cf.this,
                                R.string.downloaded_file_deleted, Toast.LENGTH_LONG).show();
                    }
                }

            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED".equals(action)) {
                String filename = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILENAME");
                // Only a reload of the shared cache file or this activity's own file counts; those
                // are the two names given to mergeAndDelete and setCurrentFile in onStart and
                // cacheConnection, and any other file name is ignored.
                if (filename != null &&
                        (filename.equals("audio_cache.dat") ||
                                filename.equals("Podcast_1604903824_52c04571cf_cache.dat"))) {
                    // Reloaded cache data may disagree with storage and with the player, so a
                    // fresh CacheSyncTask reconciles it; that task posts its own redraw only if it
                    // changed something, while the lines below redraw at once with the loaded
                    // data.
                    Podcast_1604903824_52c04571cf.this.startCacheSync();

                    RecyclerView.Adapter adapter = Podcast_1604903824_52c04571cf.this.recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }

            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR".equals(action)) {
                /* Simplest just to display a message */
                String errorMessage = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
                // A missing or empty message shows nothing.
                if (errorMessage != null && errorMessage.length() > 0) {
                    Toast.makeText(Podcast_1604903824_52c04571cf.this, errorMessage, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // Every action is dropped unless the bound service is playing this activity's
            // playlist; otherwise another list's progress or errors would move this screen's seek
            // bar and title.
            if (!Podcast_1604903824_52c04571cf.this.isPlayingCurrentPlaylist()) {
                return;
            }

            if ("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED".equals(action)) {
                String scState = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATE");
                int scPlayerType = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);

                // Update the control buttons whenever the audio service state changes
                RecyclerView.Adapter adapter = Podcast_1604903824_52c04571cf.this.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }

            } else if ("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED".equals(action)) {
                // The position extra is in milliseconds and defaults to 0 when missing; with no
                // seek bar neither the bar nor the time text is updated.
                if (Podcast_1604903824_52c04571cf.this.seekBar != null) {
                    int msecs = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.SEEK_POSITION", 0);
                    Podcast_1604903824_52c04571cf.this.seekBar.setProgress(msecs);

                    // And the current time reading
                    String time = FormatUtils.formatMilliseconds(msecs);
                    // setCurrentTimeText looks the time view up on first use, so this works even
                    // before anything else has touched that view.
                    Podcast_1604903824_52c04571cf.this.setCurrentTimeText(time);
                }

            } else if ("com.mivorio.dev468896.app500418.broadcast.ERROR".equals(action)) {
                String errorMessage = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
                // The error replaces the track title text and is stored in statusText, which
                // onSaveInstanceState keeps and onCreate shows again after recreation.
                if (errorMessage != null) {
                    Podcast_1604903824_52c04571cf.this.trackTitleStatus(errorMessage);
                }

            }
        }
    }

    /**
     * Handles the playlist manager service's replies to the LOAD, EXPAND and SAVE requests sent by
     * requestPlaylistLoad, expandPlaylist and savePlaylistState. LOADED and EXPANDED take the
     * manager's current playlist as the new playlist field; NOT_LOADED falls back to rebuilding
     * from resources; ERROR is acted on only for a failed expansion.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev468896.app500418.Podcast_1604903824_52c04571cf.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Computed before the playlist field is replaced, so it asks whether the player
                // was holding the old list, or held none at all; only then is the new list handed
                // to the player further down.
                final boolean isActivePlaylist = Podcast_1604903824_52c04571cf.this.audioService != null &&
                        (Podcast_1604903824_52c04571cf.this.audioService.getPlaylist() == null ||
                                Podcast_1604903824_52c04571cf.this.audioService.getPlaylist().isSamePlaylist(Podcast_1604903824_52c04571cf.this.playlist));
                // Repeat is reset to OFF and shuffle taken from getShuffleMode, whatever the
                // loaded copy carried.
                final Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                final Playlist.ShuffleMode shuffleMode = Podcast_1604903824_52c04571cf.this.getShuffleMode();

                // Load the playlist
                final Playlist playlist = Podcast_1604903824_52c04571cf_PlaylistManager.getCurrentPlaylist();
                // A null current playlist leaves the previous list, adapter and menu untouched.
                if (playlist != null) {
                    Podcast_1604903824_52c04571cf.this.playlist = playlist;
                    Podcast_1604903824_52c04571cf.this.playlist.repeatMode = repeatMode;
                    Podcast_1604903824_52c04571cf.this.playlist.shuffleMode = shuffleMode;
                    // syncPlaylistWithService runs before setupAdapter so the adapter gets the
                    // list with the player's current index and state already copied in.
                    Podcast_1604903824_52c04571cf.this.syncPlaylistWithService(Podcast_1604903824_52c04571cf.this.playlist);
                    // setupAdapter reuses an existing adapter if there is one, restores the scroll
                    // position and may start a pending auto-play.
                    Podcast_1604903824_52c04571cf.this.setupAdapter();

                    // Save the updated copy
                    Podcast_1604903824_52c04571cf.this.savePlaylistState();

                    // Update audio player data
                    if (isActivePlaylist) {
                        // playerType 2 is the same value sent as the PLAYER_TYPE extra in
                        // createPlayIntent and onStart.
                        Podcast_1604903824_52c04571cf.this.audioService.setPlaylist(Podcast_1604903824_52c04571cf.this.playlist);
                        Podcast_1604903824_52c04571cf.this.audioService.playerType = 2;
                    }

                    // Update the action bar to show repeat and random options
                    Podcast_1604903824_52c04571cf.this.supportInvalidateOptionsMenu();
                }

            } else if ("com.mivorio.dev468896.app500418.Podcast_1604903824_52c04571cf.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // The manager could not supply a saved copy, so the list is rebuilt from the
                // resource arrays; the answer comes back as PLAYLIST_EXPANDED or ERROR.
                expandPlaylist();

            } else if ("com.mivorio.dev468896.app500418.Podcast_1604903824_52c04571cf.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                // Same steps as PLAYLIST_LOADED except that no save is sent from here, since
                // expandPlaylist already asks the manager to save after expanding; the refresh
                // indicator is hidden afterwards even when no playlist came back.
                final boolean isActivePlaylist = Podcast_1604903824_52c04571cf.this.audioService != null &&
                        (Podcast_1604903824_52c04571cf.this.audioService.getPlaylist() == null ||
                                Podcast_1604903824_52c04571cf.this.audioService.getPlaylist().isSamePlaylist(Podcast_1604903824_52c04571cf.this.playlist));
                final Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                final Playlist.ShuffleMode shuffleMode = Podcast_1604903824_52c04571cf.this.getShuffleMode();

                final Playlist playlist = Podcast_1604903824_52c04571cf_PlaylistManager.getCurrentPlaylist();
                if (playlist != null) {
                    Podcast_1604903824_52c04571cf.this.playlist = playlist;
                    Podcast_1604903824_52c04571cf.this.playlist.repeatMode = repeatMode;
                    Podcast_1604903824_52c04571cf.this.playlist.shuffleMode = shuffleMode;
                    Podcast_1604903824_52c04571cf.this.syncPlaylistWithService(Podcast_1604903824_52c04571cf.this.playlist);
                    Podcast_1604903824_52c04571cf.this.setupAdapter();

                    // Update audio player data
                    if (isActivePlaylist) {
                        Podcast_1604903824_52c04571cf.this.audioService.setPlaylist(Podcast_1604903824_52c04571cf.this.playlist);
                        Podcast_1604903824_52c04571cf.this.audioService.playerType = 2;
                    }

                    // Update the action bar to show repeat and random options
                    Podcast_1604903824_52c04571cf.this.supportInvalidateOptionsMenu();
                }

                // Hide the refresh indicator
                Podcast_1604903824_52c04571cf.this.hideRefreshAction();

            } else if ("com.mivorio.dev468896.app500418.Podcast_1604903824_52c04571cf.PlaylistManager.broadcast.ERROR".equals(action)) {
                String statusName = intent.getStringExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS");
                if (statusName != null) {
                    // valueOf throws IllegalArgumentException for a name that is not a
                    // PlaylistStatus constant, so the extra has to carry a constant name exactly.
                    PlaylistStatus status = PlaylistStatus.valueOf(statusName);
                    switch (status) {
                        // A failed expansion stops the refresh indicator started by expandPlaylist
                        // before the toast appears.
                        case ERROR_EXPANDING:
                            Podcast_1604903824_52c04571cf.this.hideRefreshAction();
                            // The feed could not be had: say so rather than leave the list empty.
                            Toast.makeText(Podcast_1604903824_52c04571cf.this, R.string.playback_error_no_playlist, Toast.LENGTH_LONG).show();
                            break;

                        // Other error statuses are ignored here.
                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * Listens for the outcome broadcasts of SetRingtoneService, which setSound starts; it is
     * registered and unregistered with the other receivers in onStart and onStop.
     */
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
     * Reconciles each playlist track's cache entry with the files on storage and, when a player is
     * bound, with its playback state. doInBackground returns true when it changed any entry, and
     * onPostExecute redraws the list only in that case. It reads the activity's playlist and
     * service fields from a background thread, and onStop cancels it through cacheRefreshTask.
     */
    final class CacheSyncTask extends AsyncTask<Void, Void, Boolean> {


        public CacheSyncTask() {
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            // The player reference is read once so the whole pass works with one value even if the
            // field changes meanwhile.
            final AudioService audioService = Podcast_1604903824_52c04571cf.this.audioService;
            boolean updated = false;

            /*
             * Brings the cache status of each playlist track in line with the files on storage
             * and with the state of the player.
             */

            Playlist playlist = Podcast_1604903824_52c04571cf.this.playlist;
            AudioCacheService audioCacheService = Podcast_1604903824_52c04571cf.this.audioCacheService;
            // Without both a playlist and a bound cache service there is nothing to reconcile, and
            // the task reports no change.
            if (playlist != null && audioCacheService != null) {
                // Storage availability and permission to stream are checked once for the whole
                // pass; when storage is unavailable every cached file counts as missing.
                final boolean storageAvailable = StorageUtils.isStorageAvailable();
                final boolean canDownload = StorageUtils.isStreamAllowed();

                // Can only do playlist-based updates if the service is running here
                if (audioService != null) {
                    // isCurrent is true when the player holds this playlist; only then can a track
                    // here be the one playing.
                    final boolean isCurrent = Podcast_1604903824_52c04571cf.this.playlist.isSamePlaylist(audioService.getPlaylist());
                    // When the player holds another list, its current item is not used;
                    // comparisons go against AudioItem.empty(), and isCurrentTrack is only acted
                    // on together with isCurrent.
                    final AudioItem currentAudioItem = isCurrent ? audioService.getCurrentItem() : AudioItem.empty();
                    int count = Podcast_1604903824_52c04571cf.this.playlist.size();
                    // isCancelled is checked per track, so a task cancelled by onStop stops early
                    // and leaves the remaining entries as they were.
                    for (int i = 0; i < count && !isCancelled(); i++) {
                        AudioItem audioItem = Podcast_1604903824_52c04571cf.this.playlist.getItem(i);
                        if (audioItem != null) {
                            String uri = audioItem.uri;
                            boolean isCurrentTrack = audioItem.isSameAs(currentAudioItem);

                            // Make sure track is still in cache
                            if (audioCacheService.contains(uri)) {
                                CacheItem cacheItem = audioCacheService.getCacheItem(uri);
                                // A track the user downloaded whose file has gone from storage
                                // loses its downloaded flag; a file still present changes nothing.
                                if (cacheItem.downloaded) {
                                    // User's downloads cache
                                    boolean fileExists = storageAvailable && Podcast_1604903824_52c04571cf.this.isCached(audioCacheService, cacheItem.fileName);
                                    if (!fileExists) {
                                        audioCacheService.setDownloaded(uri, false);
                                        updated = true;
                                    }

                                } else if (cacheItem.status == CacheItem.CacheStatus.DOWNLOADED) {
                                    // Playlist's working set
                                    boolean fileExists = storageAvailable && Podcast_1604903824_52c04571cf.this.isCached(audioCacheService, cacheItem.fileName);
                                    // An entry marked DOWNLOADED in the working set is promoted to
                                    // a user download when its file exists, or reset to NONE when
                                    // it does not; either way the list needs redrawing.
                                    if (fileExists) {
                                        audioCacheService.setDownloaded(uri, true);

                                    } else {
                                        audioCacheService.setStatus(uri, CacheItem.CacheStatus.NONE);
                                    }
                                    updated = true;
                                }

                                CacheItem.CacheStatus status = cacheItem.status;
                                // A queued download is started only when streaming is allowed and
                                // the track is a remote file rather than a live stream.
                                if (canDownload && status == CacheItem.CacheStatus.QUEUED) {
                                    if (audioItem.isRemote() && !audioItem.type.isLiveStream()) {
                                        audioCacheService.download(audioItem.uri, false);
                                    }

                                } else if ((status == CacheItem.CacheStatus.PLAYING || status == CacheItem.CacheStatus.STREAMING)
                                        && (!isCurrent || !isCurrentTrack)) {
                                    // A PLAYING or STREAMING mark on a track the player is not on
                                    // becomes STOPPED. For example, if the player moved from track
                                    // 2 to track 3 of this list, track 2's mark is stopped here
                                    // and track 3's is set just below.
                                    audioCacheService.setStatus(uri, CacheItem.CacheStatus.STOPPED);
                                    updated = true;
                                }
                            }

                            // Make sure the current track shows the player's state
                            if (isCurrent && isCurrentTrack) {
                                // The current track's entry is overwritten from the player:
                                // STREAMING or PLAYING while it plays, depending on isStreaming,
                                // and PAUSED while paused.
                                CacheItem.CacheStatus newStatus;
                                if (audioService.isPlaying()) {
                                    if (audioService.isStreaming()) {
                                        newStatus = CacheItem.CacheStatus.STREAMING;
                                    } else {
                                        newStatus = CacheItem.CacheStatus.PLAYING;
                                    }
                                } else {
                                    // A player that is neither playing nor paused leaves the
                                    // current entry as it was and does not count as a change.
                                    if (!audioService.isPaused()) {
                                        continue;
                                    }
                                    newStatus = CacheItem.CacheStatus.PAUSED;
                                }
                                audioCacheService.setStatus(uri, newStatus);
                                updated = true;
                            }
                        }
                    }

                } else {
                    // Without a bound player only the storage checks run, and playback marks are
                    // left alone.
                    int count = Podcast_1604903824_52c04571cf.this.playlist.size();
                    for (int i = 0; i < count && !isCancelled(); i++) {
                        AudioItem audioItem = Podcast_1604903824_52c04571cf.this.playlist.getItem(i);
                        if (audioItem != null) {
                            String uri = audioItem.uri;

                            if (audioCacheService.contains(uri)) {
                                CacheItem cacheItem = audioCacheService.getCacheItem(uri);
                                if (cacheItem.downloaded) {
                                    boolean fileExists = storageAvailable && Podcast_1604903824_52c04571cf.this.isCached(audioCacheService, cacheItem.fileName);
                                    if (fileExists) {
                                        // A downloaded track whose file still exists needs no
                                        // change and does not set updated.
                                        continue;
                                    }
                                    audioCacheService.setDownloaded(uri, false);

                                } else {
                                    // Entries that are neither downloaded nor marked DOWNLOADED
                                    // are not checked against storage.
                                    if (cacheItem.status != CacheItem.CacheStatus.DOWNLOADED) {
                                        continue;
                                    }
                                    boolean fileExists = storageAvailable && Podcast_1604903824_52c04571cf.this.isCached(audioCacheService, cacheItem.fileName);
                                    if (fileExists) {
                                        audioCacheService.setDownloaded(uri, true);

                                    } else {
                                        audioCacheService.setStatus(uri, CacheItem.CacheStatus.NONE);
                                    }
                                }
                                // Reached after either kind of correction, so the list will be
                                // redrawn.
                                updated = true;
                            }
                        }
                    }
                }

            } else if (Podcast_1604903824_52c04571cf.this.playlist != null) {
                AudioCacheService cacheService = Podcast_1604903824_52c04571cf.this.audioCacheService;
            }
            return Boolean.valueOf(updated);
        }

        @Override
        protected void onCancelled() {

        }

        @Override
        protected void onPostExecute(Boolean result) {
            // onPostExecute runs on the UI thread; a cancelled task or a pass with no changes
            // leaves the list alone.
            if (!isCancelled() && result.booleanValue()) {
                if (Podcast_1604903824_52c04571cf.this.recyclerView != null) {
                    RecyclerView.Adapter adapter = Podcast_1604903824_52c04571cf.this.recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    // Context menu groups; the first three also serve as permission request codes
    final static int PERMISSION_REQUEST_RINGTONE = 1;
    final static int PERMISSION_REQUEST_NOTIFICATION_SOUND = 2;
    final static int PERMISSION_REQUEST_ALARM_SOUND = 3;
    final static int PERMISSION_REQUEST_SHARE = 4;
    /**
     * Cache and playback actions use groups 11 to 19, apart from the low numbers, so only the
     * sound groups 1 to 3 double as permission request codes. onCreateItemContextMenu adds items
     * with these groups and the track index as item id, and onContextItemSelected switches on
     * them.
     */
    final static int PERMISSION_REQUEST_DOWNLOAD_AND_PLAY = 11;
    final static int PERMISSION_REQUEST_DOWNLOAD = 12;
    final static int PERMISSION_REQUEST_CANCEL_DOWNLOAD = 13;
    final static int PERMISSION_REQUEST_STREAM = 14;
    final static int PERMISSION_REQUEST_PLAY = 15;
    final static int PERMISSION_REQUEST_PAUSE = 16;
    final static int PERMISSION_REQUEST_STOP = 17;
    final static int PERMISSION_REQUEST_GO_BACK = 18;
    final static int PERMISSION_REQUEST_DELETE_DOWNLOAD = 19;
    /**
     * Group 6 is tested before the switch in onContextItemSelected and opens the track info
     * dialogs.
     */
    final static int PERMISSION_REQUEST_TRACK_INFO = 6;

    // Dialog ids
    final static int DIALOG_TRACK_INFO = 2;
    /**
     * Dialog ids for showDialog, onCreateDialog and onPrepareDialog; they form a number space
     * separate from the menu groups, so DIALOG_TRACK_INFO sharing the value 2 with a group does
     * not clash.
     */
    final static int DIALOG_LOADING_TRACK_INFO = 3;

    /**
     * Index handed to ActivityUtils.getActivityTitle when a share message falls back to the
     * activity title.
     */
    int selectedIndex = -1;

    /**
     * Taken from the binder in audioConnection and cleared in onDestroy; null until the audio
     * service connects.
     */
    private AudioService audioService;
    private AudioServiceReceiver audioReceiver;
    /**
     * Taken from the binder in cacheConnection and cleared in onStop when the binding is dropped.
     */
    private AudioCacheService audioCacheService;
    private AudioCacheServiceReceiver cacheReceiver;
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistReceiver;
    /**
     * Obtained in onCreate; all four receivers are registered and unregistered through it.
     */
    private LocalBroadcastManager broadcastManager;
    /**
     * Set when onStart starts and binds the cache service, so a second onStart before the
     * connection arrives does not start it again; onStop clears it.
     */
    private boolean cacheStarted;
    /**
     * Read from PodcastPreferences on each onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;
    private int defaultSeekValue = -536870913;
    private int buttonsView = -536870913;
    /**
     * Last text written to the title view by trackTitleStatus; saved and restored so an error
     * stays visible across recreation.
     */
    private String statusText;
    /**
     * Menu group and track index waiting on a permission answer; both hold -1
     * (PERMISSION_REQUEST_UNINITIALIZED) when nothing is pending, and onActivityResult continues
     * only when both are set.
     */
    private int pendingPermissionGroup = -1;
    private int pendingPermissionItem = -1;
    /**
     * Last navigation index received by applyColors.
     */
    private int navigationIndex;
    /**
     * Track to start on launch, taken from the AutoPlayTrack extra on first creation; -1 means
     * none, and it is reset after setupAdapter or audioConnection has acted on it.
     */
    private int autoPlayIndex = -1;
    private boolean autoPlayPending;

    /* Service binding variables */
    private boolean audioBound = false;
    /**
     * True from bindService until the binding is dropped in onStop, so onStart and playTrack do
     * not bind a second time while a connection is pending.
     */
    private boolean audioBinding = false;
    /**
     * True while the cache service connection is live; set in cacheConnection and cleared on
     * disconnect or in onStop.
     */
    private boolean cacheBound;

    /**
     * The list this screen shows; replaced by the manager's broadcasts and, when it is the same
     * list as the player's, by the service's own instance in audioConnection.
     */
    private Playlist playlist;
    private CacheSnapshot cacheSnapshot;
    /**
     * Static switch for the Download and Download-and-play context menu items.
     */
    private static boolean allowCacheDownload = true;

    /**
     * Shared by every instance of this activity; isAdEnabled asks it with the key none.
     */
    private static MivorioActivity.AdHelper adGate = new MivorioActivity.AdHelper();
    /**
     * True after onRetainCustomNonConfigurationInstance marks a configuration-change handover;
     * onPause clears it.
     */
    private boolean retainedInstance;

    /**
     * Lower-cases the activity type and appends _event, giving podcast_event.
     */
    private static String getEventName() {
        return "Podcast".toLowerCase() + "_event";
    }

    /* Keep track of views - no caching */
    private TextView trackTitleView;

    /* Playlist management */
    private void savePlaylistState() {
        // Asks the playlist manager service to write the playlist into the same json file that the
        // LOAD and EXPAND requests use.
        final Intent intent = new Intent("com.mivorio.dev468896.app500418.Podcast_1604903824_52c04571cf.PlaylistManager.action.SAVE",
                null, this, Podcast_1604903824_52c04571cf_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", "Podcast_1604903824_52c04571cf_playlist.json");

        // Save the current playlist
        Podcast_1604903824_52c04571cf_PlaylistManager.setCurrentPlaylist(playlist);
        // The manager saves its current playlist, so this activity's list is published to it
        // first, above; startService only queues the SAVE request.
        startService(intent);
    }


    /**
     * Builds the PLAY request for AudioService used by download-and-play: it names the track
     * index, player type 2, the playlist id, the manager's action prefix and an optional title,
     * and carries a PendingIntent that starts the manager's load of the saved json file.
     */
    private static Intent createPlayIntent(final Context context, Playlist playlist, int track, String description) {
        final Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, context, AudioService.class);

        intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", track);
        intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);


        // Add the playlist ID
        if (playlist != null) {
            // Without a playlist the id extra is left out.
            intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_ID", playlist.id);
        }

        intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_MANAGER_PREFIX",
                Podcast_1604903824_52c04571cf_PlaylistManager.getActionPrefix());

        // An empty or null description leaves TITLE out rather than sending an empty string.
        if (description != null && !description.isEmpty()) {
            intent.putExtra("com.mivorio.dev468896.app500418.extra.TITLE", description);
        }

        // Add an Intent the Service can use to load the playlist
        Intent loadIntent = Podcast_1604903824_52c04571cf_PlaylistManager.createLoadIntent(context, "Podcast_1604903824_52c04571cf_playlist.json");
        // PendingIntents are matched by their intent without extras plus request code, and flags 0
        // would hand back an existing match with its old extras, so each call takes a new code
        // from RequestCodes.next.
        PendingIntent pendingIntent = PendingIntent.getService(context, RequestCodes.next(),
                loadIntent, 0);
        intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_LOAD_INTENT", pendingIntent);

        return intent;
    }

    /**
     * Wraps createPlayIntent in a service PendingIntent; the download-and-play menu action passes
     * it to the cache service's download call as the play request.
     */
    static PendingIntent createPlayPendingIntent(final Context context, Playlist playlist, int track, String description, final int requestCode) {
        return PendingIntent.getService(context, requestCode,
                createPlayIntent(context, playlist, track, description), 0);
    }



    /**
     * Builds share text: the title, then artist, album and a formatted date in brackets where
     * present, then the uri, all inside the listening_to string. For title Ep 1, artist Crew,
     * album Show and uri e1.mp3 the inner text is Ep 1 (Crew, Show) e1.mp3.
     */
    private String describeItem(AudioItem audioItem) {
        String description = "";
        if (audioItem != null) {
            String text = audioItem.title;
            if (text != null && text.length() > 0) {
                String artist = audioItem.artist;
                String album = audioItem.album;
                String date = audioItem.date;
                boolean hasArtist = (artist != null && artist.length() > 0);
                boolean hasAlbum = (album != null && album.length() > 0);
                boolean hasYear = (date != null && date.length() > 0);
                // The bracket is added only when at least one of artist, album or date is
                // non-empty, and the first part present gets no leading comma.
                if (hasArtist || hasAlbum || hasYear) {
                    text += " (";
                    if (hasArtist) {
                        text += artist;
                        if (hasAlbum) text += ", " + album;
                        if (hasYear) {
                            // The raw date string is parsed and shown as an abbreviated date in
                            // the device locale, not as stored.
                            Date parsedDate = DateParser.parse(date);
                            String dateText = DateUtils.formatDateTime(this,
                                    parsedDate.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                            text += ", " + dateText;
                        }
                    } else if (hasAlbum) {
                        text += album;
                        if (hasYear) {
                            Date parsedDate = DateParser.parse(date);
                            String dateText = DateUtils.formatDateTime(this,
                                    parsedDate.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                            text += ", " + dateText;
                        }
                    } else if (hasYear) {
                        Date parsedDate = DateParser.parse(date);
                        String dateText = DateUtils.formatDateTime(this,
                                parsedDate.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                        text += dateText;
                    }
                    text += ")";
                }

                description = text;
                // text is non-empty here because the title was, so a single space always separates
                // it from the uri.
                if (description.length() > 0) description += " ";
                description += audioItem.uri;

            } else {
                // Without a title only the uri is used; with neither, the inner text stays empty.
                String uri = audioItem.uri;
                if (uri != null && uri.length() > 0) {
                    description = audioItem.uri;
                }
            }
        }
        // Every path wraps the result in listening_to, even an empty description.
        return getString(R.string.listening_to, description);

    }

    /**
     * Asks the playlist manager to load the saved json copy no older than ageLimitMillis; the
     * answer arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED in PlaylistManagerReceiver.
     * onCreate passes 86400000 (one day) or 0, and onRestart passes one day.
     */
    private void requestPlaylistLoad(final long ageLimitMillis) {
        final Intent intent = new Intent("com.mivorio.dev468896.app500418.Podcast_1604903824_52c04571cf.PlaylistManager.action.LOAD",
                null, this, Podcast_1604903824_52c04571cf_PlaylistManager.class);

        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", "Podcast_1604903824_52c04571cf_playlist.json");
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS", ageLimitMillis);
        startService(intent);
    }

    /**
     * A live stream uri equal to this value is not fetched again in onPrepareDialog; the dialog
     * opens with an empty result instead. It is volatile, so a write is visible across threads,
     * and it is saved under the key LastBad7Html.
     */
    volatile String lastBadHtml;

    /**
     * Track whose details are being fetched; set before the loading dialog shows, cleared when the
     * fetch ends or is cancelled, and saved as a parcelable so the request survives recreation.
     */
    AudioItem pendingItem;
    /**
     * Finishes a track-info fetch. The fields are cleared at once so a later cancel or save sees
     * no running request, and the dialog swap is posted to the UI-thread handler so it runs there
     * whichever thread calls this.
     */
    private void onTrackInfoLoaded(final AudioItem audioItem, final DownloadResult downloadResult) {
        infoTask = null;
        pendingItem = null;
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Remove the progress dialog
                    removeDialog(DIALOG_LOADING_TRACK_INFO);

                    // The fields that onPrepareDialog reads are filled before the info dialog is
                    // shown.
                    Podcast_1604903824_52c04571cf.this.setTrackInfo(audioItem, downloadResult);

                    // Always start at the top
                    Podcast_1604903824_52c04571cf.this.trackInfoScrollY = 0;

                    // onPrepareDialog fills the view only while showingTrackInfo is true, so it is
                    // set before showDialog.
                    showingTrackInfo = true;
                    showDialog(DIALOG_TRACK_INFO);

                    isNewHtml(audioItem.uri);
                }
            });
        }
    }

    /* Fills in the track info fields from the item and any stream metadata */
    private void setTrackInfo(AudioItem audioItem, DownloadResult downloadResult) {
        // Fills the fields the info dialog shows. With a real stream result the title gains the
        // stream's song title after a blank line, and the statistics text lists status, current
        // and unique listeners, peak, maximum and bitrate on separate lines; otherwise only the
        // item's title and description are kept. Artist, album and year are blanked in both cases,
        // which hides those dialog rows.
        String shoutcastText;
        // A null result and the one returned by DownloadResult.empty() both take the plain branch.
        if (downloadResult != null && downloadResult != DownloadResult.empty()) {
            String separator = System.getProperty("line.separator");

            // Example: item title Morning show and song title Intro give Morning show, two line
            // separators, then Intro; an empty song title leaves just Morning show.
            trackInfoTitle = downloadResult.getSongTitle().length() > 0
                    ? audioItem.title + separator + separator + downloadResult.getSongTitle()
                    : audioItem.title;

            // Any non-zero online value counts as online.
            String serverStatus = getString(downloadResult.online != 0 ?
                    R.string.metadata_status_online :
                    R.string.metadata_status_offline) + separator;
            String listeners = getString(R.string.metadata_current_listeners,
                    Integer.valueOf(downloadResult.currentListeners),
                    Integer.valueOf(downloadResult.uniqueListeners)) + separator;
            String peakListeners = getString(R.string.metadata_peak_listeners,
                    Integer.valueOf(downloadResult.peakListeners)) + separator;
            String maxListeners = getString(R.string.metadata_max_listeners,
                    Integer.valueOf(downloadResult.maxListeners)) + separator;
            String bitRate = getString(R.string.metadata_bitrate,
                    Integer.valueOf(downloadResult.bitrate));
            // The bitrate line comes last and has no trailing separator.
            shoutcastText = serverStatus + listeners + peakListeners + maxListeners + bitRate;
        } else {
            trackInfoTitle = audioItem.title;
            shoutcastText = "";
        }
        trackInfoShoutcast = shoutcastText;
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = audioItem.description;
    }

    /**
     * Applies a repeat mode to the player, the local list and the saved default, then shows
     * message if one is given; the options menu passes null, so it shows no toast.
     */
    private void setRepeatMode(Playlist.RepeatMode newMode, String message) {
        /* Change the repeat mode for the audio player
            */

        if (audioService != null) {
            // A player that is not bound misses the change, while the local copy and the saved
            // default still take it.
            audioService.setRepeatMode(newMode);
        }

        // Update the local copy, for redundancy
        if (playlist != null) {
            playlist.repeatMode = newMode;
        }

        // Save as a default for next time
        final String prefsFilename = "com.mivorio.dev468896.app500418.SoundBoardActivity";
        // A named preferences file, unlike getPreferences in saveListState, is found by name
        // rather than by this activity class; the mode is stored under its enum name.
        SharedPreferences prefs = this.getSharedPreferences(prefsFilename, MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", newMode.name());
                // commit writes synchronously on the calling thread.
                editor.commit();
            }
        }

        // Inform user
        if (message != null && message.length() > 0) {
            if (message != null && message.length() > 0) {
                // One Toast is kept and its text replaced, so repeated taps update a single toast
                // instead of queuing several.
                if (toast == null) toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
                if (toast != null) {
                    toast.setText(message);
                    toast.show();
                }
            }
        }
    }

    /* Refresh action in the option menu */
    private MenuItem refreshMenuItem;
    /**
     * Set when the refresh indicator is wanted before its menu item exists; onCreateOptionsMenu
     * then starts it. Saved across recreation.
     */
    private boolean startProgressWhenReady;
    /**
     * Whether the options menu keeps the refresh item; true for expandable playlists.
     */
    private boolean needRefreshAction;

    /**
     * Stops the refresh indicator and clears the pending start, so a later menu build does not
     * start it again.
     */
    private void hideRefreshAction() {
        if (refreshMenuItem != null) {
            MenuItemCompat.collapseActionView(refreshMenuItem);
        }
        startProgressWhenReady = false;
    }

    /**
     * Starts the refresh indicator now if the menu item exists; otherwise records that
     * onCreateOptionsMenu should start it.
     */
    private void showRefreshAction() {
        boolean pending;
        if (refreshMenuItem != null) {
            MenuItemCompat.expandActionView(refreshMenuItem);
            pending = false;
        } else {
            // Start it once the menu item exists
            pending = true;
        }
        startProgressWhenReady = pending;
    }

    @Override
    protected final boolean isHomeActivity() {
        return false;
    }

    /**
     * -1 means no new index and keeps the previous one.
     */
    @Override
    protected final void applyColors(final int newIndex, final int oldIndex) {
        if (newIndex != -1) {
            navigationIndex = newIndex;
        }
    }


    /* ---------------------------------------
     *
     * Dialog support code
     *
     * ---------------------------------------
     */

    boolean showingTrackInfo;
    /**
     * Scroll offset of the info dialog's content: captured in onSaveInstanceState, reset to 0 for
     * each new result and applied after layout in onPrepareDialog. The trackInfo strings below are
     * filled by setTrackInfo, saved and restored with instance state, and shown by
     * onPrepareDialog.
     */
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;



    /**
     * Inflated in onCreateDialog; onPrepareDialog and onSaveInstanceState skip their view work
     * while it is null.
     */
    private View trackInfoView;
    /**
     * The running track-info fetch; cancelled by the progress dialog's cancel listener and in
     * onDestroy, and cleared when the fetch ends.
     */
    TrackInfoTask infoTask;

    /**
     * Marks pendingPermissionGroup and pendingPermissionItem as holding nothing.
     */
    private static final int PERMISSION_REQUEST_UNINITIALIZED = -1;

    /**
     * One listener serves both buttons and tells them apart by its which argument; the cancel
     * listener covers the back key.
     */
    private void showConfirmDialog(String message, DialogInterface.OnClickListener listener,
                                   DialogInterface.OnCancelListener cancelListener) {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, listener)
                .setNegativeButton(android.R.string.cancel, listener)
                .setOnCancelListener(cancelListener)
                .create()
                .show();
    }

    /**
     * True for a non-null value that differs from lastBadHtml; while lastBadHtml is null every
     * non-null uri counts as new.
     */
    private boolean isNewHtml(String html) {
        return html != null && !html.equals(Podcast_1604903824_52c04571cf.this.lastBadHtml);
    }

    /**
     * Checks external storage write permission for a sound action. If granted it acts at once for
     * groups 1 to 3 and clears the pending pair. If not, it asks, with a rationale dialog first
     * when the system advises one, and the answer reaches onRequestPermissionsResult with the
     * group as request code and the track kept in pendingPermissionItem.
     */
    private void requestStoragePermission(int requestId, int selection) {
        pendingPermissionGroup = requestId;
        pendingPermissionItem = selection;

        // Begins the request for the permission being checked.
        int granted = ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (granted != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                showConfirmDialog(getString(R.string.file_save_permission_request),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        // The request code is read from the field, which still
                                        // holds requestId unless another request replaced it while
                                        // the dialog was open.
                                        ActivityCompat.requestPermissions(Podcast_1604903824_52c04571cf.this,
                                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                pendingPermissionGroup);
                                        break;

                                    case DialogInterface.BUTTON_NEGATIVE:
                                        // Declining or dismissing the rationale clears the pending
                                        // pair, so a stale pair cannot be replayed later.
                                        pendingPermissionGroup = PERMISSION_REQUEST_UNINITIALIZED;
                                        pendingPermissionItem = PERMISSION_REQUEST_UNINITIALIZED;
                                        break;

                                    default:
                                        pendingPermissionGroup = PERMISSION_REQUEST_UNINITIALIZED;
                                        pendingPermissionItem = PERMISSION_REQUEST_UNINITIALIZED;
                                        break;
                                }
                            }
                        }, new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                pendingPermissionGroup = PERMISSION_REQUEST_UNINITIALIZED;
                                pendingPermissionItem = PERMISSION_REQUEST_UNINITIALIZED;
                            }
                        });

            } else {
                ActivityCompat.requestPermissions(Podcast_1604903824_52c04571cf.this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        requestId);
            }

        } else {
            // Only the three sound groups act here; any other group just clears the pending pair
            // below.
            switch (requestId) {
                case PERMISSION_REQUEST_RINGTONE:
                    setSound(selection, RingtoneManager.TYPE_RINGTONE);
                    break;

                case PERMISSION_REQUEST_NOTIFICATION_SOUND:
                    setSound(selection, RingtoneManager.TYPE_NOTIFICATION);
                    break;

                case PERMISSION_REQUEST_ALARM_SOUND:
                    setSound(selection, RingtoneManager.TYPE_ALARM);
                    break;
            }

            pendingPermissionGroup = PERMISSION_REQUEST_UNINITIALIZED;
            pendingPermissionItem = PERMISSION_REQUEST_UNINITIALIZED;
        }
    }

    /**
     * Shows status in the title view, which is looked up lazily and fetched again after playTrack
     * or onStop clear it, and remembers the text for instance-state saving.
     */
    private void trackTitleStatus(String status) {
        statusText = status;

        if (trackTitleView == null) trackTitleView = (TextView) findViewById(R.id.track_title);
        if (trackTitleView != null) {
            trackTitleView.setText(status);
        }

    }

    /**
     * Explains, then opens the system page where the user can let this app change system settings,
     * which canWriteSettings requires on API level M and later. The result returns to
     * onActivityResult with request code 50, which goes on to the storage step.
     */
    private void requestWriteSettingsPermission(int requestId, int selection) {
        pendingPermissionGroup = requestId;
        pendingPermissionItem = selection;

        showConfirmDialog(getString(R.string.write_settings_permission_request),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                // The package: uri opens the settings page for this app's package.
                                intent.setData(Uri.parse("package:com.mivorio.dev468896.app500418"));
                                startActivityForResult(intent, 50);
                                break;

                            case DialogInterface.BUTTON_NEGATIVE:
                                pendingPermissionGroup = PERMISSION_REQUEST_UNINITIALIZED;
                                pendingPermissionItem = PERMISSION_REQUEST_UNINITIALIZED;
                                break;

                            default:
                                pendingPermissionGroup = PERMISSION_REQUEST_UNINITIALIZED;
                                pendingPermissionItem = PERMISSION_REQUEST_UNINITIALIZED;
                                break;
                        }
                    }
                }, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        pendingPermissionGroup = PERMISSION_REQUEST_UNINITIALIZED;
                        pendingPermissionItem = PERMISSION_REQUEST_UNINITIALIZED;
                    }
                });
    }

    /**
     * Sets the track at position as ringtone, notification or alarm sound through
     * SetRingtoneService. It refuses with a toast, in this order, when external storage is not
     * mounted, there is no playlist, the index is invalid, the track is a live stream, or a
     * ringtone is asked for on a device without telephony.
     */
    private void setSound(int position, int soundFlags) {

        if (!isExternalStorageMounted()) {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage,
                    getSoundTypeName(soundFlags)), Toast.LENGTH_LONG).show();
            return;
        }

        AudioItem selectedItem = null;
        if (playlist != null) {
            // Make sure the index is valid
            if (playlist.isValidIndex(position)) {
                // An out-of-range index leaves selectedItem null and ends in the
                // could-not-get-item toast below.
                selectedItem = playlist.getItem(position);
            }

        } else {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            return;
        }

        if (selectedItem != null) {
            if (selectedItem.type.isLiveStream()) {
                Toast.makeText(this, getString(R.string.unable_to_set_live_stream,
                        getSoundTypeName(soundFlags)), Toast.LENGTH_LONG).show();
                return;

            } else if (!isPhoneDevice() && soundFlags == RingtoneManager.TYPE_RINGTONE) {
                // isPhoneDevice treats a missing telephony service as a phone, so only devices
                // reporting no phone type are refused a ringtone.
                Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                return;

            } else {
                // Pass the selected item to the service to set the ringtone
                final Intent intent = new Intent(this, SetRingtoneService.class);

                // The service receives the item, the playlist's folder and the RingtoneManager
                // type.
                intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.AUDIO_ITEM", selectedItem);
                intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_TYPE", soundFlags);
                startService(intent);
            }

        } else {
            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
        }
    }
    private Toast toast = null;

    /**
     * Maps a RingtoneManager type to its display name for the refusal toasts; any other type
     * throws IllegalArgumentException, and every caller here passes one of the three.
     */
    private String getSoundTypeName(int ringtoneType) {
        int resId = 0;
        switch (ringtoneType) {
            case RingtoneManager.TYPE_ALARM:
                resId = R.string.alarm_sound;
                break;

            case RingtoneManager.TYPE_NOTIFICATION:
                resId = R.string.notification_sound;
                break;

            case RingtoneManager.TYPE_RINGTONE:
                resId = R.string.ringtone;
                break;

            default:
                throw new IllegalArgumentException("Invalid type: " + String.valueOf(ringtoneType));
        }
        return getString(resId);
    }

    /* Current playback time display */
    private TextView currentTimeView;

    /**
     * Looks the time view up on first use and does nothing when the layout has none.
     */
    private void setCurrentTimeText(String timeText) {
        if (currentTimeView == null) currentTimeView = (TextView) findViewById(R.id.time_current);
        if (currentTimeView != null) currentTimeView.setText(timeText);
    }

    /**
     * Rebuilds the playlist from the four resource arrays through the manager service. A playlist
     * carrying only the expander's id and settings is published as the manager's current list
     * first, the EXPAND request names the arrays and asks for a save afterwards, and the answer
     * arrives as PLAYLIST_EXPANDED or ERROR. The refresh indicator shows until then.
     */
    private void expandPlaylist() {
        final Intent intent = new Intent("com.mivorio.dev468896.app500418.Podcast_1604903824_52c04571cf.PlaylistManager.action.EXPAND",
                null, getApplicationContext(), Podcast_1604903824_52c04571cf_PlaylistManager.class);

        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);

        // Set attributes
        expander.id = "Podcast_1604903824_52c04571cf/podcast_playlist_99";
        expander.source = Playlist.PlaylistSource.MANUAL;
        expander.shuffleMode = getShuffleMode();
        expander.repeatMode = Playlist.RepeatMode.OFF;
        // Class name of the episode screen that onItemClick opens for a track.
        expander.activityClassName = "com.mivorio.dev468896.app500418.Podcast_1604903824_52c04571cf_Episode";

        // Replace the previous playlist
        Podcast_1604903824_52c04571cf_PlaylistManager.setCurrentPlaylist(expander.build());

        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILES_RES_ID", R.array.Podcast_1604903824_52c04571cf_track_files);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TITLES_RES_ID", R.array.Podcast_1604903824_52c04571cf_track_titles);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Podcast_1604903824_52c04571cf_track_descriptions);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Podcast_1604903824_52c04571cf_track_types);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", "Podcast_1604903824_52c04571cf_playlist.json");
        // The manager writes the expanded list to the json file itself, which is why the EXPANDED
        // handler sends no save.
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);

        showRefreshAction();
    }

    /* Set up the list adapter for the current playlist and start any pending auto play */
    private void setupAdapter() {
        // Binds the playlist to the list and starts a pending auto-play. The first call creates
        // the adapter; later calls swap in the new playlist and, when bound, the cache. Without a
        // recycler the whole method is skipped.
        if (recyclerView == null) {
            return;
        }
        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(new PlaylistAdapter2(this, this, this, playlist, audioCacheService,
                    R.layout.podcast_list_row_podcast_1604903824_52c04571cf));
        } else {
            PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
                if (audioCacheService != null) {
                    adapter.setCache(audioCacheService);
                }
            }
        }
        // Scrolls back to the index saved by saveListState after every rebinding.
        restoreListPosition();
        if (playlist != null && audioService != null) {
            if (autoPlayIndex >= 0) {
                boolean isCurrent = playlist.isSamePlaylist(audioService.getPlaylist());
                // && binds tighter than ||, so playback starts when the player is stopped, or
                // paused on a different list; a player paused on this same list keeps its place.
                if (audioService.isStopped() || audioService.isPaused() && !isCurrent) {
                    playTrack(autoPlayIndex);
                }
                // The launch index is used once, even when the condition above kept it from
                // playing.
                autoPlayIndex = -1;
            } else {
                // With no launch index, only the pending flag leads to playing the first track.
                if (!autoPlayPending) {
                    return;
                }
                boolean isCurrent = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped() || audioService.isPaused() && !isCurrent) {
                    playTrack(0);
                }
            }
            autoPlayPending = false;
        }
    }

    /* Get the current shuffle mode */
    private Playlist.ShuffleMode getShuffleMode() {
        // Get shuffle mode to use - either from a loaded playlist, the service, or a default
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

    private void restoreListPosition() {
        // Reads the index saved by saveListState from this activity's own preferences, defaulting
        // to the top of the list.
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            int listIndex = prefs.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(listIndex);
            }
        }
    }

    private void saveListState() {
        if (layoutManager != null) {
            // -1 comes back when no row is completely visible, for example with an empty list or a
            // row taller than the screen; 0 is stored instead.
            int position = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (position == -1) {
                position = 0;
            }
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                if (editor != null) {
                    editor.putInt("listIndex", position);
                    if (playlist != null) {
                        // The playlist's playback state is stored by enum name together with its
                        // current index.
                        editor.putString("playerState", playlist.state.name());
                        editor.putInt("currentTrack", playlist.getCurrentIndex());
                    }
                    editor.commit();
                }
            }
        }
    }

    /* The hosting application may require write settings access to set a ringtone */
    private boolean canWriteSettings() {
        // Below API level M apps need no runtime grant to write system settings, so true is
        // returned there.
        boolean result = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            result = Settings.System.canWrite(this);
        }
        return result;
    }

    /* Start playing the given track through the audio service */
    private void playTrack(int index) {
        // Starts track index through the audio service. The playlist's current index is set first,
        // the item comes from the adapter, and the service is given this playlist, auto-play and
        // the cache's saved position before the PLAY request; nothing is sent if the adapter lacks
        // the item or no service is bound.
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }
        PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
        AudioItem audioItem;
        if (adapter != null) {
            audioItem = adapter.getItem(index);
        } else {
            audioItem = null;
        }
        if (audioItem != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.playerType = 2;
            audioService.setAutoPlay(true);
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", index);
            if (audioCacheService != null) {
                int savedPosition = audioCacheService.getPosition(audioItem.uri);
                // A saved position of 0 or more is sent as SEEK_TO so playback resumes there; a
                // negative value leaves the extra out.
                if (savedPosition >= 0) {
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", savedPosition);
                }
            }
            startService(intent);
            // Dropped so the next status update looks the title view up again.
            trackTitleView = null;
            // Binds with the play intent only when no connection is live; audioBinding then keeps
            // onStart from binding a second time.
            if (!audioBound) {
                audioBinding = true;
                bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
            }
        }
    }

    /* Open the episode page for the clicked track */
    @Override
    public final void onItemClick(final int index) {
        // Opens the episode page for a tapped track; negative indices are ignored.
        if (index < 0) {
            return;
        }
        Intent intent = new Intent(this, Podcast_1604903824_52c04571cf_Episode.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("TRACK_INDEX", index);
        // This playlist is published as the manager's current one alongside the index sent in the
        // intent.
        Podcast_1604903824_52c04571cf_PlaylistManager.setCurrentPlaylist(playlist);
        // AdLoader receives the launch wrapped in an IntentLauncher instead of startActivity being
        // called here.
        AdLoader.showInterstitial(this, new IntentLauncher(this, intent));
    }


    /* Determine whether this device can make phone calls; treated as a phone when unknown. */
    private boolean isPhoneDevice() {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // A null TelephonyManager counts as a phone; only an explicit PHONE_TYPE_NONE means no
        // telephony.
        return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * allowRingtone, allowNotification and alarmEnabled gate the three sound groups in
     * onContextItemSelected; when false the selection is still consumed but does nothing.
     */
    private boolean allowRingtone = false;
    private static boolean isExternalStorageMounted() {
        // Only MEDIA_MOUNTED counts; read-only or removed storage fails the check.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    private boolean allowNotification = false;
    private boolean alarmEnabled = false;
    /**
     * shareEnabled adds and handles the context-menu share item; showShareAction keeps or removes
     * the share button in the options menu.
     */
    private boolean shareEnabled = true;
    private boolean showShareAction = true;

    private boolean timeBlinkAllowed = false;
    /**
     * Each run flips the time view between visible and invisible; timeBlinkAllowed holds the state
     * to apply next, so a first run with false hides the view.
     */
    private BlinkTimer blinkTask = new BlinkTimer(new Runnable() {
        @Override
        public void run() {
            // Flash the time display on and off
            if (currentTimeView != null) {
                currentTimeView.setVisibility(timeBlinkAllowed ? View.VISIBLE : View.INVISIBLE);
                timeBlinkAllowed = !timeBlinkAllowed;
            }
        }
    });

    /**
     * Created during construction on the UI thread, so runnables posted to it run there.
     */
    private final Handler handler = new Handler();

    /**
     * Polls the player's position once a second while it plays: the seek bar and time text follow
     * it, and the runnable reposts itself on the seek bar only while isPlaying holds, so it stops
     * by itself on pause or stop.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (audioService != null) {

                if (seekBar != null) {
                    int position = audioService.getPosition();
                    // A position of -1 shows 0:00 instead of a formatted time.
                    if (position != -1) {
                        seekBar.setProgress(position);

                        final String timeText = FormatUtils.formatMilliseconds(position);
                        if (currentTimeView == null) {
                            currentTimeView = (TextView) findViewById(R.id.time_current);
                        }
                        if (currentTimeView != null) {
                            currentTimeView.setText(timeText);
                        }

                    } else {
                        seekBar.setProgress(position);
                        if (currentTimeView == null) {
                            currentTimeView = (TextView) findViewById(R.id.time_current);
                        }
                        if (currentTimeView != null) {
                            currentTimeView.setText("0:00");
                        }
                    }

                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressUpdater, 1000L);
                    }
                }
            }
        }
    };

    private SeekBar seekBar;

    /**
     * Set in onCreate; the receivers and menu handlers use it directly.
     */
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    /**
     * True when the track arrays need expanding through the manager, per Playlist.isExpandable; it
     * gates the refresh item, the reload in onRestart and the save in onStop.
     */
    private boolean playlistIsExpandable;

    @Override
    public final String[] getActivityClasses() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected final String getActivityType() {
        return "Podcast";
    }

    /* Set title to the activity label */
    @Override
    protected final String getActivityTitle() {
        return getString(R.string.Podcast_1604903824_52c04571cf_activity_title);
    }

    @Override
    protected final boolean isAdEnabled() {
        // Ads depend on the shared gate, asked with the key none.
        return adGate.isEnabled(this, "none");
    }

    /* Set up the layout */
    @Override
    protected final void setContentLayout() {
        // audio_main supplies the recycler, title, time and ad container views that the rest of
        // this class finds by id.
        setContentView(R.layout.audio_main);
    }

    @Override
    public final void loadAds() {

        super.loadAds();

        LinearLayout adLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdLoader.loadBanner(this, adLayout);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        // 50 is the code used by requestWriteSettingsPermission. If the user allowed writing
        // settings and a sound request is pending, it goes on to the storage permission step;
        // otherwise the pending pair is dropped.
        if (requestCode == 50) {
            if (canWriteSettings()) {
                if (pendingPermissionGroup != PERMISSION_REQUEST_UNINITIALIZED && pendingPermissionItem != PERMISSION_REQUEST_UNINITIALIZED) {
                    requestStoragePermission(pendingPermissionGroup, pendingPermissionItem);
                }
            } else {
                pendingPermissionGroup = PERMISSION_REQUEST_UNINITIALIZED;
                pendingPermissionItem = PERMISSION_REQUEST_UNINITIALIZED;
            }
        }

        // super still runs for every request code.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /* Button click handler for the player and list header buttons
     *
     */
    @Override
    public void onClick(final View view) {
        if (view == null) return;

        switch (view.getId()) {
            case R.id.indicator_repeat:
                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                switch (repeatMode) {
                    case OFF:
                        setRepeatMode(Playlist.RepeatMode.ONE_TRACK,
                                getString(R.string.repeating_current_song));
                        break;

                    case ONE_TRACK:
                        setRepeatMode(Playlist.RepeatMode.ALL_TRACKS,
                                getString(R.string.repeating_all_songs));
                        break;

                    case ALL_TRACKS:
                        setRepeatMode(Playlist.RepeatMode.OFF, getString(R.string.repeat_is_off));
                        break;

                    default:
                        break;
                }
                break;

            case R.id.indicator_shuffle:
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                if (shuffleMode == Playlist.ShuffleMode.SEQUENTIAL) {
                    shuffleMode = Playlist.ShuffleMode.SHUFFLE;
                    getString(R.string.audio_shuffle_is_on);
                } else {
                    shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
                    getString(R.string.audio_shuffle_is_off);
                }
                break;

            case R.id.play:
                // Play starts the playlist's current track, or track 0 without a playlist; nothing
                // happens without a bound player.
                if (audioService != null) {
                    // Make sure the audioService has the current playlist before playing a track
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 2;
                    Intent intent = new Intent(audioService.getPlayAction(), null, this,
                            audioService.getClass());
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX",
                            playlist != null ? playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
                    startService(intent);
                    getEventName();
                    getString(R.string.Podcast_1604903824_52c04571cf_activity_title);
                }
                break;

            case R.id.pause:
                // Pause and Stop go to the player whatever list it holds, unlike their
                // context-menu versions.
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getPauseAction(), null, this,
                            audioService.getClass());
                    startService(intent);
                }
                break;

            case R.id.stop:
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this,
                            audioService.getClass());
                    startService(intent);
                }
                break;

            case R.id.next:
                // While the player holds this list it is told to advance; otherwise only the local
                // cursor moves, as a MANUAL advance, and the list is redrawn to show it.
                if (isPlayingCurrentPlaylist()) {
                    Intent intent = new Intent(audioService.getNextAction(), null, this,
                            audioService.getClass());
                    startService(intent);

                } else {
                    if (playlist != null) {
                        playlist.next(Playlist.AdvanceReason.MANUAL);

                        // Update the display
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }

                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
                break;

            case R.id.prev:
                // Same as next, moving back one track.
                if (isPlayingCurrentPlaylist()) {
                    Intent intent = new Intent(audioService.getPreviousAction(), null, this,
                            audioService.getClass());
                    startService(intent);

                } else {
                    if (playlist != null) {
                        playlist.previous();

                        // Update the display
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }

                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
                break;

            default:
                break;
        }
    }

    /* Build the context menu for a track in the list */
    @Override
    public final void onCreateItemContextMenu(ContextMenu menu, int index) {
        // Builds the per-track menu, each item carrying the action as group id and the track index
        // as item id; an invalid index adds nothing. Remote tracks not yet cached get download,
        // cancel, stream and transport items from their cache status, while cached or local tracks
        // get play, transport and delete items from the playlist state. Share is added for any
        // valid index when enabled.
        if (playlist != null && playlist.isValidIndex(index)) {
            AudioItem audioItem = playlist.getItem(index);
            if (audioItem != null) {
                menu.setHeaderTitle(audioItem.title);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (audioCacheService != null) {
                boolean isCurrentTrack = true;
                // Remote files that are neither local nor cached take this branch.
                if (audioItem != null && audioItem.isRemote() && !audioItem.isLocalFile()
                        && !audioCacheService.isCached(audioItem.uri)) {
                    if (allowCacheDownload) {
                        CacheItem.CacheStatus status;
                        // Download is offered unless the track is already QUEUED, DOWNLOADING,
                        // DOWNLOADED or PLAYING.
                        boolean canDownload = audioCacheService != null
                                && (status = audioCacheService.getStatus(audioItem.uri)) != CacheItem.CacheStatus.QUEUED
                                && status != CacheItem.CacheStatus.DOWNLOADING
                                && status != CacheItem.CacheStatus.DOWNLOADED
                                && status != CacheItem.CacheStatus.PLAYING;
                        if (canDownload) {
                            // A track being streamed gets only the plain Download item, not
                            // Download and play.
                            if (audioCacheService.getStatus(audioItem.uri) != CacheItem.CacheStatus.STREAMING) {
                                menu.add(PERMISSION_REQUEST_DOWNLOAD_AND_PLAY, index, 0,
                                        R.string.audio_context_menu_download_and_play);
                            }
                            menu.add(PERMISSION_REQUEST_DOWNLOAD, index, 0, R.string.audio_context_menu_download);
                        }
                    }
                    // Cancel appears only while a download is running.
                    if (audioCacheService != null
                            && audioCacheService.getStatus(audioItem.uri) == CacheItem.CacheStatus.DOWNLOADING) {
                        menu.add(PERMISSION_REQUEST_CANCEL_DOWNLOAD, index, 0, R.string.audio_context_menu_cancel_download);
                    }
                    CacheItem.CacheStatus status;
                    // Stream is offered unless the track is already STREAMING, DOWNLOADING,
                    // DOWNLOADED or PLAYING; a QUEUED track can still be streamed.
                    boolean canStream = audioCacheService != null
                            && (status = audioCacheService.getStatus(audioItem.uri)) != CacheItem.CacheStatus.STREAMING
                            && status != CacheItem.CacheStatus.DOWNLOADING
                            && status != CacheItem.CacheStatus.DOWNLOADED
                            && status != CacheItem.CacheStatus.PLAYING;
                    if (canStream) {
                        menu.add(PERMISSION_REQUEST_STREAM, index, 0, R.string.audio_context_menu_stream);
                    }
                    // isCurrentTrack stays true only if a player is bound, holds this list and
                    // sits on this index, so wherever it is true below, audioService is non-null.
                    if (!(audioService != null && playlist.isSamePlaylist(audioService.getPlaylist())) || !playlist.isCurrentIndex(index)) {
                        isCurrentTrack = false;
                    }
                    if (isCurrentTrack && audioService.isPlaying()) {
                        menu.add(PERMISSION_REQUEST_PAUSE, index, 0, R.string.audio_context_menu_pause);
                    }
                    // Stop appears for the current track while it plays or is paused, and Rewind
                    // when the player is past position 0.
                    if (isCurrentTrack && (audioService.isPlaying() || audioService.isPaused())) {
                        menu.add(PERMISSION_REQUEST_STOP, index, 0, R.string.audio_context_menu_stop);
                        if (audioService != null && audioService.getPosition() > 0) {
                            menu.add(PERMISSION_REQUEST_GO_BACK, index, 0, R.string.audio_context_menu_rewind);
                        }
                    } else if (audioCacheService.getPosition(audioItem.uri) > 0) {
                        menu.add(PERMISSION_REQUEST_GO_BACK, index, 0, R.string.audio_context_menu_rewind);
                    }
                } else {
                    // Cached or local tracks: the transport items follow the playlist's own state
                    // field instead of asking the player.
                    if (!(audioService != null && playlist.isSamePlaylist(audioService.getPlaylist())) || !playlist.isCurrentIndex(index)) {
                        isCurrentTrack = false;
                    }
                    AudioService.PlaybackState state = playlist.state;
                    // Play is offered unless this is the current track and it is already Playing.
                    if (!isCurrentTrack || state != AudioService.PlaybackState.Playing) {
                        menu.add(PERMISSION_REQUEST_PLAY, index, 0, R.string.audio_context_menu_play);
                    }
                    if (isCurrentTrack) {
                        // Pause also covers Preparing, so a track still loading can be paused.
                        if (state == AudioService.PlaybackState.Playing || state == AudioService.PlaybackState.Preparing) {
                            menu.add(PERMISSION_REQUEST_PAUSE, index, 0, R.string.audio_context_menu_pause);
                        }
                        if (state != AudioService.PlaybackState.Stopped) {
                            menu.add(PERMISSION_REQUEST_STOP, index, 0, R.string.audio_context_menu_stop);
                        }
                        if (audioService != null && audioService.getPosition() > 0) {
                            menu.add(PERMISSION_REQUEST_GO_BACK, index, 0, R.string.audio_context_menu_rewind);
                        }
                    } else if (audioCacheService.getPosition(audioItem.uri) > 0) {
                        menu.add(PERMISSION_REQUEST_GO_BACK, index, 0, R.string.audio_context_menu_rewind);
                    }
                    // Delete appears only for tracks with a cached copy.
                    if (audioItem != null && audioCacheService.isCached(audioItem.uri)) {
                        menu.add(PERMISSION_REQUEST_DELETE_DOWNLOAD, index, 0, R.string.audio_context_menu_delete);
                    }
                }
            }
            if (shareEnabled) {
                menu.add(PERMISSION_REQUEST_SHARE, index, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /* Handle the track context menu */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The item id carries the track index set in onCreateItemContextMenu; -1, and any group
        // not listed, go to super.
        final int itemId = item.getItemId();

        // Item can be -1, which is left to super
        if (itemId != -1) {
            final int groupId = item.getGroupId();
            // Track info opens the loading dialog, whose onPrepareDialog starts the fetch for
            // pendingItem.
            if (groupId == PERMISSION_REQUEST_TRACK_INFO) {
                if (playlist != null) {
                    AudioItem selectedItem = playlist.getItem(itemId);
                    if (selectedItem != null) {
                        pendingItem = selectedItem;
                        showDialog(DIALOG_LOADING_TRACK_INFO);
                    }
                }
                return true;
            }

            switch (groupId) {
                // Sound actions need write-settings access first; when it is missing the settings
                // route runs and comes back through onActivityResult, otherwise the storage
                // permission step runs directly.
                case PERMISSION_REQUEST_RINGTONE:
                    if (allowRingtone) {
                        if (canWriteSettings()) {
                            requestStoragePermission(PERMISSION_REQUEST_RINGTONE, itemId);
                        } else {
                            requestWriteSettingsPermission(PERMISSION_REQUEST_RINGTONE, itemId);
                        }
                    }
                    break;

                case PERMISSION_REQUEST_NOTIFICATION_SOUND:
                    if (allowNotification) {
                        if (canWriteSettings()) {
                            requestStoragePermission(PERMISSION_REQUEST_NOTIFICATION_SOUND, itemId);
                        } else {
                            requestWriteSettingsPermission(PERMISSION_REQUEST_NOTIFICATION_SOUND, itemId);
                        }
                    }
                    break;

                case PERMISSION_REQUEST_ALARM_SOUND:
                    if (alarmEnabled) {
                        if (canWriteSettings()) {
                            requestStoragePermission(PERMISSION_REQUEST_ALARM_SOUND, itemId);
                        } else {
                            requestWriteSettingsPermission(PERMISSION_REQUEST_ALARM_SOUND, itemId);
                        }
                    }
                    break;

                case PERMISSION_REQUEST_SHARE:
                    // Shares the describeItem text for the chosen track, falling back to the
                    // activity title when that text is empty.
                    if (shareEnabled) {
                        Intent shareIntent = null;
                        if (playlist != null) {
                            AudioItem audioItem = playlist.getItem(itemId);
                            if (audioItem != null) {
                                String message = describeItem(audioItem);
                                if (message.length() == 0) {
                                    message = getString(R.string.listening_to,
                                            ActivityUtils.getActivityTitle(this,
                                                    this.selectedIndex));
                                }
                                shareIntent = new Intent(Intent.ACTION_SEND);
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra(Intent.EXTRA_TEXT, message);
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

                // Download and play applies only to remote, non-live tracks. The play
                // PendingIntent goes to the bound cache service, or, when none is bound, rides on
                // a DOWNLOAD intent that starts the cache service.
                case PERMISSION_REQUEST_DOWNLOAD_AND_PLAY:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(itemId);
                        if (audioItem != null && audioItem.isRemote() && !audioItem.type.isLiveStream()) {
                            // A fresh request code keeps this PendingIntent distinct from earlier
                            // ones.
                            int requestCode = RequestCodes.next();
                            PendingIntent playIntent = createPlayPendingIntent(this, playlist, itemId, audioItem.title, requestCode);
                            if (playIntent != null) {
                                if (audioCacheService != null) {
                                    audioCacheService.download(audioItem.uri, false, true, playIntent);
                                } else {
                                    Intent downloadIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD",
                                            null, getApplicationContext(), AudioCacheService.class);
                                    downloadIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", audioItem.uri);
                                    downloadIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", true);
                                    downloadIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY_INTENT", playIntent);
                                    startService(downloadIntent);
                                }
                                getEventName();
                                getString(R.string.Podcast_1604903824_52c04571cf_activity_title);
                            } else {
                                Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                    break;

                case PERMISSION_REQUEST_DOWNLOAD:
                    // Plain download follows the same remote, non-live rule, with AUTOPLAY false
                    // when the service has to be started.
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(itemId);
                        if (audioItem != null && audioItem.isRemote() && !audioItem.type.isLiveStream()) {
                            if (audioCacheService == null) {
                                Intent downloadIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(), AudioCacheService.class);
                                downloadIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", audioItem.uri);
                                downloadIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
                                startService(downloadIntent);
                            } else {
                                audioCacheService.download(audioItem.uri, false);
                            }
                        }
                    }
                    break;

                case PERMISSION_REQUEST_CANCEL_DOWNLOAD:
                    // Cancelling needs a bound cache service; without one the choice does nothing.
                    if (playlist != null && audioCacheService != null) {
                        AudioItem audioItem = playlist.getItem(itemId);
                        if (audioItem != null) {
                            audioCacheService.cancelDownload(audioItem.uri);
                        }
                    }
                    break;

                case PERMISSION_REQUEST_STREAM:
                // Stream and Play share one path: playTrack sets the index and sends the play
                // request.
                case PERMISSION_REQUEST_PLAY:
                    playTrack(itemId);
                    getEventName();
                    getString(R.string.Podcast_1604903824_52c04571cf_activity_title);
                    break;

                case PERMISSION_REQUEST_PAUSE:
                    // Pause and Stop act only if the player holds this list and the chosen track
                    // is its current one, so a menu opened before the track changed does nothing.
                    if (audioService != null && playlist != null
                            && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(itemId)) {
                        audioService.playerType = 2;
                        audioService.setAutoPlay(true);
                        startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                    }
                    break;

                case PERMISSION_REQUEST_STOP:
                    if (audioService != null && playlist != null
                            && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(itemId)) {
                        audioService.playerType = 2;
                        audioService.setAutoPlay(true);
                        startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                    }
                    break;

                case PERMISSION_REQUEST_GO_BACK:
                    // Rewind needs a bound player even for a track that only has a saved position.
                    // The current track is sought to 0 and its saved position reset; any other
                    // track just has its saved position set to 0. The list is redrawn when either
                    // happened.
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
                            RecyclerView.Adapter adapter = recyclerView.getAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;

                case PERMISSION_REQUEST_DELETE_DOWNLOAD:
                    // Delete goes to the bound cache service, or starts it with a DELETE intent;
                    // the DELETED broadcast then raises a toast for tracks of this list.
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(itemId);
                        if (audioItem != null) {
                            if (audioCacheService == null) {
                                Intent deleteIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE",
                                        null, getApplicationContext(), AudioCacheService.class);
                                deleteIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", audioItem.uri);
                                startService(deleteIntent);
                            } else {
                                audioCacheService.delete(audioItem.uri);
                            }
                        }
                    }
                    break;

                default:
                    // Unknown groups belong to the base class.
                    return super.onContextItemSelected(item);
            }
            // Every handled group, including gated sound actions that did nothing, consumes the
            // selection.
            return true;

        } else {
            return super.onContextItemSelected(item);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The findViewById calls below find the recycler only after super.onCreate has put the
        // layout in place.
        super.onCreate(savedInstanceState);

        this.broadcastManager = LocalBroadcastManager.getInstance(this);

        setActivityTitle(R.string.Podcast_1604903824_52c04571cf_activity_title);

        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        // Row changes do not change the RecyclerView's own size, so it need not lay itself out
        // again for them.
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        boolean pendingInfoResponse;
        // Restores the dialog and status state written by onSaveInstanceState; pendingInfoResponse
        // becomes true when the info dialog was showing or a fetch was running.
        if (savedInstanceState != null) {
            pendingInfoResponse = savedInstanceState.getBoolean("ShowingTrackInfo");
            showingTrackInfo = pendingInfoResponse;
            // The key must match the one written in onSaveInstanceState.
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            // If an info response is being requested, keep a reference here
            pendingItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            if (pendingItem != null) {
                pendingInfoResponse = true;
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
                trackTitleStatus(statusText);
            }
            startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistIsExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");

        } else {
            pendingInfoResponse = false;
        }

        final Intent intent = getIntent();
        // Launch extras are read only on a fresh start, so recreation does not replay an
        // auto-play.
        if ((intent != null) && (savedInstanceState == null)) {
            autoPlayIndex = intent.getIntExtra("AutoPlayTrack", -1);
            boolean fromNotification = intent.getBooleanExtra("fromNotification", false);
        }
        autoPlayPending = false;

        // If the manager is already loading or expanding, no new request is sent and its reply is
        // picked up by PlaylistManagerReceiver. Otherwise an expandable list is requested from the
        // saved copy and a fixed list is built at once.
        if (!Podcast_1604903824_52c04571cf_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistIsExpandable = Playlist.isExpandable(this,
                    R.array.Podcast_1604903824_52c04571cf_track_types, R.array.Podcast_1604903824_52c04571cf_track_files);

            if (playlistIsExpandable) {
                // The options menu keeps the refresh item for an expandable list.
                needRefreshAction = true;

                // Accept a saved copy up to a day old, unless track info is showing
                requestPlaylistLoad(!showingTrackInfo && !pendingInfoResponse ? 86400000L : 0L);

            } else {
                // The list is included - build it immediately
                Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
                // Fixed list: built from the four arrays now, with the same id, modes and episode
                // class that expandPlaylist uses, and bound at once. The audio service is not
                // bound yet, so an auto-play waits for audioConnection.
                expander.id = "Podcast_1604903824_52c04571cf/podcast_playlist_99";
                Playlist.PlaylistExpander loaded = expander.addTracks(this,
                        R.array.Podcast_1604903824_52c04571cf_track_files,
                        R.array.Podcast_1604903824_52c04571cf_track_titles,
                        R.array.Podcast_1604903824_52c04571cf_track_descriptions,
                        R.array.Podcast_1604903824_52c04571cf_track_types);
                loaded.source = Playlist.PlaylistSource.MANUAL;
                loaded.shuffleMode = getShuffleMode();
                loaded.repeatMode = Playlist.RepeatMode.OFF;
                loaded.activityClassName = "com.mivorio.dev468896.app500418.Podcast_1604903824_52c04571cf_Episode";
                playlist = loaded.build();
                setupAdapter();
            }

        } else {
            // On a fresh start the expandable flag and refresh item are computed here; after
            // recreation the restored values stand.
            if (savedInstanceState == null) {
                playlistIsExpandable = Playlist.isExpandable(this,
                        R.array.Podcast_1604903824_52c04571cf_track_types, R.array.Podcast_1604903824_52c04571cf_track_files);
                needRefreshAction = playlistIsExpandable;
            }

            // An expansion under way keeps showing its refresh indicator after recreation.
            if (Podcast_1604903824_52c04571cf_PlaylistManager.isExpanding(this)) {
                showRefreshAction();
            }
        }

        // Volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        LinearLayout adLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdLoader.loadBanner(this, adLayout);

        // Monitor rotation
        Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            // Records the display rotation at creation.
            this.displayRotation = display.getRotation();
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {

        // Builds each managed dialog; onPrepareDialog fills it every time it is shown.
        Dialog dialog = null;
        switch(id) {
            case DIALOG_TRACK_INFO:
                // Info is set up and updated in onPrepareDialog
                LayoutInflater inflater = LayoutInflater.from(this);
                trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
                // OK and cancel both clear showingTrackInfo, so a later onPrepareDialog leaves the
                // view alone and onSaveInstanceState records the dialog as closed.
                dialog = new AlertDialog.Builder(this)
                        .setCancelable(true)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Podcast_1604903824_52c04571cf.this.showingTrackInfo = false;
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                Podcast_1604903824_52c04571cf.this.showingTrackInfo = false;
                            }
                        })
                        .create();
                break;

            case DIALOG_LOADING_TRACK_INFO:
                // Progress dialog
                ProgressDialog progressDialog = new ProgressDialog(this);
                // Indeterminate progress while a fetch runs. Cancelling it cancels the running
                // task, clears the request and removes the dialog so it is rebuilt next time; with
                // no task running, cancelling only closes it.
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                // Allow cancelling of task
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        if (infoTask != null) {
                            infoTask.cancel(true);
                            infoTask = null;
                            pendingItem = null;
                            removeDialog(DIALOG_LOADING_TRACK_INFO);
                        }
                    }
                });
                break;

            default:
                // Other ids are left to the base class.
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    /* Create the option menu */
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {

        // Inflates the options menu, then shows or removes the share button and keeps the refresh
        // item only when needed, starting its indicator if one was requested before the menu
        // existed.
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.podcast_list_options_menu, menu);

        if (showShareAction) {
            // Share button
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

                if (shareItem != null) {
                    shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }

        } else {
            menu.removeItem(R.id.share);
        }

        if (needRefreshAction) {
            // refreshMenuItem is what showRefreshAction and hideRefreshAction act on, and it is
            // only set here.
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (startProgressWhenReady) {
                showRefreshAction();
            }
        } else {
            // Without the item, the refresh methods only record the pending flag.
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.createOptionsMenu(inflater, menu);
    }

    @Override
    public void onDestroy() {
        // Stops any running track-info fetch and drops the player reference so a late callback
        // finds no player.
        if (infoTask != null) {
            infoTask.cancel(true);
            infoTask = null;
        }
        pendingItem = null;
        audioService = null;

        super.onDestroy();
    }

    /* Handle selections on the options menu, deferring to super when not handled */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handles the options menu; anything not marked handled goes to super.
        boolean handled = false;

        switch (item.getItemId()) {
            case R.id.goto_current_track:
                boolean isCurrent = false;
                int track = -1;
                // Go-to-current needs a bound player holding this list and a current index;
                // otherwise a toast says there is no current track.
                if (playlist != null && audioService != null) {
                    isCurrent = playlist.isSamePlaylist(audioService.getPlaylist());
                    track = playlist.getCurrentIndex();
                }
                if (isCurrent && track != -1) {
                    Intent intent = new Intent(this, Podcast_1604903824_52c04571cf_Episode.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("TRACK_INDEX", track);
                    Podcast_1604903824_52c04571cf_PlaylistManager.setCurrentPlaylist(playlist);
                    startActivity(intent);
                } else {
                    Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                }
                handled = true;
                break;

            case R.id.preferences:
                startActivity(new Intent(this, PodcastPreferences.class));
                handled = true;
                break;

            case R.id.refresh:
                // The scroll position is saved first, so restoreListPosition returns to it when
                // the expanded list is bound again.
                saveListState();
                expandPlaylist();
                getEventName();
                getString(R.string.Podcast_1604903824_52c04571cf_activity_title);
                handled = true;
                break;

            case R.id.repeat_mode_all:
                // Repeat items are handled only with a playlist; without one they fall through to
                // super.
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;

            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                    handled = true;
                }
                break;

            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                break;

            case R.id.share:
                // Shares the currently playing track, not the current selection
                String message = "";
                // With a prepared player the message is its now-playing text, unless empty or the
                // no_track placeholder, followed by the current item's uri; otherwise the
                // playlist's current item is described.
                if (audioService != null && audioService.isPrepared()) {
                    String title = audioService.getNowPlayingText();
                    if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
                        message = getString(R.string.listening_to, title);
                    }
                    AudioItem audioItem = audioService.getCurrentItem();
                    if (audioItem != null) {
                        if (message.length() > 0) {
                            message += " ";
                        }
                        message += audioItem.uri;
                    }

                } else if (playlist != null && playlist.getCurrentIndex() != -1) {
                    message = describeItem(playlist.getCurrentItem());
                }
                // An empty message falls back to the activity title.
                if (message.length() == 0) {
                    message = getString(R.string.listening_to,
                            ActivityUtils.getActivityTitle(this, this.selectedIndex));
                }
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, message);
                startActivity(shareIntent);

                handled = true;
                break;

            case R.id.shuffle_mode_off: {
                Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
                break;
            }

            case R.id.shuffle_mode_on: {
                Playlist.ShuffleMode newShuffleMode = Playlist.ShuffleMode.SHUFFLE;
                break;
            }

            case R.id.stop:
                if (audioService != null) {
                    Intent stopIntent = new Intent(audioService.getStopAction(), null, this,
                            audioService.getClass());
                    startService(stopIntent);
                }
                handled = true;
                break;

            default:
                break;
        }

        return handled || super.onOptionsItemSelected(item);
    }

    /* Save the list state */
    @Override
    public void onPause() {

        // The scroll position is saved on every pause so restoreListPosition has the latest value.
        super.onPause();
        saveListState();

        retainedInstance = false;
    }

    /* Fill in the dialogs */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        // Fills the track info dialog from the trackInfo fields, or starts the fetch behind the
        // loading dialog. Each optional section's heading, divider and text show only when its
        // value is non-empty and are GONE otherwise.
        super.onPrepareDialog(id, dialog);

        if (id == DIALOG_TRACK_INFO && showingTrackInfo && trackInfoView != null) {

            TextView textView = (TextView) trackInfoView.findViewById(R.id.title_text);
            if (textView != null) {
                // An empty or missing title shows the no-title string.
                textView.setText((trackInfoTitle != null && trackInfoTitle.length() > 0) ? trackInfoTitle :
                        getString(R.string.track_has_no_title));
            }

            // Artist - only show when populated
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

            // Album - only show when populated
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

            // Year - only show when populated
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

            // Shoutcast - only show when populated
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

            // Description - only show when populated
            View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
            View descriptionLine = trackInfoView.findViewById(R.id.description_line);
            TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
            if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                if (descriptionHeading != null) descriptionHeading.setVisibility(View.VISIBLE);
                if (descriptionLine != null) descriptionLine.setVisibility(View.VISIBLE);
                if (descriptionText != null) {
                    descriptionText.setText(trackInfoDescription);
                    descriptionText.setVisibility(View.VISIBLE);

                    // Set scroll position
                    final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                    if (scrollView != null) {
                        // The scroll is posted so it runs after layout, when the description's
                        // height is known.
                        scrollView.post(new Runnable() {
                            @Override
                            public void run() {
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

        } else if (id == DIALOG_LOADING_TRACK_INFO) {
            // Get track info for selected item
            final AudioItem audioItem = pendingItem;
            // Live streams fetch server information through Downloader unless the uri equals
            // lastBadHtml; bundled assets are read through an asset file descriptor; other files
            // go through MetadataLoadTask. Each path ends in onTrackInfoLoaded.
            if (audioItem != null) {

                if (audioItem.type.isLiveStream()) {
                    final String originalUrl = audioItem.uri;
                    if (isNewHtml(originalUrl)) {
                        pendingItem = audioItem;
                        Downloader.DownloadListener2 taskCallback =
                                new Downloader.DownloadListener2() {
                                    @Override
                                    public void onDownloadComplete(DownloadResult downloadResult) {
                                        onTrackInfoLoaded(audioItem, downloadResult);
                                    }
                                };
                        Downloader streamInfoTask = new Downloader(taskCallback);
                        infoTask = streamInfoTask;
                        streamInfoTask.execute(new String[]{originalUrl});
                    } else {
                        // No fetch: the dialog switches straight to an empty result.
                        onTrackInfoLoaded(audioItem, DownloadResult.empty());
                    }

                } else {
                    pendingItem = audioItem;
                    // The callback drops the loaded TrackInfo and passes null, so the dialog shows
                    // the item's title and description only.
                    MetadataListener taskCallback =
                            new MetadataListener() {
                                @Override
                                public void onMetadataLoaded(TrackInfo trackInfo) {
                                    // File tags are not shown: only the item's own title and
                                    // description, as setTrackInfo gives for no stream result.
                                    onTrackInfoLoaded(audioItem, null);
                                }
                            };
                    if (audioItem.isAsset()) {
                        // Read the tags from the bundled asset
                        AssetInfoTask assetInfoTask = new AssetInfoTask(taskCallback);
                        infoTask = assetInfoTask;
                        try {
                            String requestedAsset = audioItem.uri;
                            String assetFolder = playlist != null ? playlist.folder : null;
                            // Example: folder tracks and uri ep1.mp3 open tracks/ep1.mp3; an empty
                            // or missing folder opens the uri as given.
                            if (assetFolder != null && !("".equals(assetFolder))) {
                                requestedAsset = assetFolder + "/" + requestedAsset;
                            }
                            // openFd throws IOException when the asset cannot be opened as a file
                            // descriptor.
                            AssetFileDescriptor fd = getAssets().openFd(requestedAsset);
                            assetInfoTask.execute(new AssetFileDescriptor[]{fd});

                        } catch (IOException e) {
                            e.printStackTrace();
                            // On failure the request is cleared and the info dialog still opens,
                            // with the item's own title and description.
                            infoTask = null;
                            pendingItem = null;

                            if (handler != null) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        removeDialog(DIALOG_LOADING_TRACK_INFO);
                                        Podcast_1604903824_52c04571cf.this.onTrackInfoLoaded(audioItem, DownloadResult.empty());
                                    }
                                });
                            }
                        }

                    } else {
                        // Fetch the file header and parse any tags in it
                        MetadataLoadTask metadataLoadTask = new MetadataLoadTask(taskCallback);
                        infoTask = metadataLoadTask;
                        metadataLoadTask.execute(new String[]{audioItem.uri});
                    }
                }

            } else {
                // Nothing pending, for example after a fetch ended before the dialog was prepared
                // again; the loading dialog is just removed.
                if (handler != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            removeDialog(DIALOG_LOADING_TRACK_INFO);
                        }
                    });
                }
            }
        }
    }

    /* Configure the menu to match current settings */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The go-to-current item is visible under the same rule its handler uses: a bound player
        // holding this list with a current index.
        MenuItem item = menu.findItem(R.id.goto_current_track);
        if (item != null) {
            boolean isCurrent = false;
            int track = -1;
            if (playlist != null && audioService != null) {
                isCurrent = playlist.isSamePlaylist(audioService.getPlaylist());
                track = playlist.getCurrentIndex();
            }
            item.setVisible(isCurrent && track != -1);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    /* Respond to permission request results */
    @Override
    public void onRequestPermissionsResult(int groupId, String permissions[], int[] grantResults) {
        // The request code is the menu group given to requestPermissions; on a grant the stored
        // track becomes that sound. The pending pair is cleared after every answer, granted or
        // not.
        switch (groupId) {
            case PERMISSION_REQUEST_RINGTONE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setSound(pendingPermissionItem, RingtoneManager.TYPE_RINGTONE);
                }
                break;

            case PERMISSION_REQUEST_NOTIFICATION_SOUND:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setSound(pendingPermissionItem, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;

            case PERMISSION_REQUEST_ALARM_SOUND:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setSound(pendingPermissionItem, RingtoneManager.TYPE_ALARM);
                }
                break;

            default:
                super.onRequestPermissionsResult(groupId, permissions, grantResults);
                break;
        }

        pendingPermissionGroup = PERMISSION_REQUEST_UNINITIALIZED;
        pendingPermissionItem = PERMISSION_REQUEST_UNINITIALIZED;
    }

    /* Refresh an expandable playlist when returning to the activity */
    @Override
    protected void onRestart() {
        // Returning to a stopped screen refreshes an expandable list: an EXPANDED status rebuilds
        // it from resources, a SAVED status loads the saved copy if under a day old, and other
        // statuses change nothing.
        super.onRestart();

        if (playlistIsExpandable) {
            AdLoader.reset();

            PlaylistStatus playlistStatus = Podcast_1604903824_52c04571cf_PlaylistManager.readStatus(this);

            if (playlistStatus == PlaylistStatus.EXPANDED) {
                expandPlaylist();

            } else if (playlistStatus == PlaylistStatus.SAVED) {
                // 1000 * 60 * 60 * 24 = 86,400,000 ms, the same limit onCreate uses.
                long ageThresholdMillis = 1000L * 60L * 60L * 24L;  // 1 day
                requestPlaylistLoad(ageThresholdMillis);
            }
        }
    }

    /* Defer to super */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Marks that this instance is being handed across a configuration change; onPause clears
        // the mark.
        retainedInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /* Save any state that's not restored automatically */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Writes the keys onCreate restores. The scroll offset is captured only while the info
        // dialog shows; otherwise it is not written and restores as 0.
        super.onSaveInstanceState(savedInstanceState);

        // If an info request is running, save the item
        if (pendingItem != null) {
            // Written only while a fetch is running, which is how onCreate knows the info request
            // was still pending.
            savedInstanceState.putParcelable("GettingTrackInfo", pendingItem);
        }
        savedInstanceState.putString("LastBad7Html", lastBadHtml);
        savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
            final View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                savedInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        savedInstanceState.putString("TrackInfoTitle", trackInfoTitle);
        savedInstanceState.putString("TrackInfoAlbum", trackInfoAlbum);
        savedInstanceState.putString("TrackInfoArtist", trackInfoArtist);
        savedInstanceState.putString("TrackInfoYear", trackInfoYear);
        savedInstanceState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        savedInstanceState.putString("TrackInfoDescription", trackInfoDescription);
        savedInstanceState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
        savedInstanceState.putBoolean("NeedRefreshAction", needRefreshAction);
        savedInstanceState.putBoolean("PlaylistIsExpandable", playlistIsExpandable);
        savedInstanceState.putString("StatusText", statusText);
    }

    /* Bind to the services each time */
    @Override
    public void onStart() {
        // Binds the audio service once, starts and binds the cache service, and registers the four
        // receivers, each guarded by its own flag or null field so repeated starts do not double
        // up; onStop undoes each step.
        super.onStart();

        playerType = PodcastPreferences.getPlayerType(this);

        // audioBinding covers the gap between bindService and the connection callback.
        if (!audioBound && !audioBinding) {
            audioBinding = true;
            final Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.START", null, this,
                    AudioService.class);
            intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
            this.bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        }

        if (!cacheBound && !cacheStarted) {
            cacheStarted = true;
            final Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.START", null, getApplicationContext(),
                    AudioCacheService.class);
            // A started service outlives its bindings, so the cache service keeps running after
            // onStop unbinds it.
            this.startService(intent);
            // BIND_NOT_FOREGROUND keeps this binding from raising the service's process to
            // foreground scheduling priority.
            this.bindService(intent, cacheConnection, Context.BIND_AUTO_CREATE |
                    Context.BIND_NOT_FOREGROUND);
        } else if (cacheBound && audioCacheService != null) {
            // Already bound: the cache is pointed at this activity's file again, as
            // cacheConnection does on first connect.
            audioCacheService.mergeAndDelete("audio_cache.dat");
            audioCacheService.setCurrentFile("Podcast_1604903824_52c04571cf_cache.dat");
        }

        // Set up listeners for broadcasts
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
            if (cacheReceiver != null) broadcastManager.registerReceiver(cacheReceiver, cacheFilter);
        }
        if (audioReceiver == null) {
            IntentFilter receiverFilter = new IntentFilter("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED");
            receiverFilter.addAction("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED");
            receiverFilter.addAction("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED");
            receiverFilter.addAction("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED");
            receiverFilter.addAction("com.mivorio.dev468896.app500418.broadcast.ERROR");
            receiverFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioReceiver = new AudioServiceReceiver();
            if (audioReceiver != null) broadcastManager.registerReceiver(audioReceiver, receiverFilter);
        }
        if (ringtoneReceiver == null) {
            IntentFilter receiverFilter = new IntentFilter("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_SET");
            receiverFilter.addAction("com.mivorio.dev468896.app500418.SetRingtoneService.ERROR");
            receiverFilter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new SetRingtoneReceiver();
            if (ringtoneReceiver != null) broadcastManager.registerReceiver(ringtoneReceiver, receiverFilter);
        }
        if (playlistReceiver == null) {
            IntentFilter receiverFilter = new IntentFilter("com.mivorio.dev468896.app500418.Podcast_1604903824_52c04571cf.PlaylistManager.broadcast.PLAYLIST_LOADED");
            receiverFilter.addAction("com.mivorio.dev468896.app500418.Podcast_1604903824_52c04571cf.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            receiverFilter.addAction("com.mivorio.dev468896.app500418.Podcast_1604903824_52c04571cf.PlaylistManager.broadcast.PLAYLIST_SAVED");
            receiverFilter.addAction("com.mivorio.dev468896.app500418.Podcast_1604903824_52c04571cf.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            receiverFilter.addAction("com.mivorio.dev468896.app500418.Podcast_1604903824_52c04571cf.PlaylistManager.broadcast.ERROR");
            receiverFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new PlaylistManagerReceiver();
            if (playlistReceiver != null) broadcastManager.registerReceiver(playlistReceiver, receiverFilter);
        }
    }

    @Override
    protected void onUserLeaveHint() {
    }

    @Override
    public void onStop() {
        // Saves an expandable list unless the manager is already saving or expanding, cancels the
        // cache sync, unbinds both services, detaches the cache from the adapter, unregisters the
        // receivers and drops cached views.
        super.onStop();

        if (playlistIsExpandable && !Podcast_1604903824_52c04571cf_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylistState();
        }
        if (cacheRefreshTask != null) {
            cacheRefreshTask.cancel(true);
            cacheRefreshTask = null;
        }

        if (audioBound) {
            this.unbindService(audioConnection);
            audioBound = false;
            // Both flags are cleared so the next onStart binds again.
            audioBinding = false;
        }

        // Remove references
        PlaylistAdapter2 listAdapter = (PlaylistAdapter2) recyclerView.getAdapter();
        if (listAdapter != null) {
            // The adapter drops its cache before the service is released and unbound below.
            listAdapter.setCache((CacheSnapshot) null);
        }

        AudioCacheService.release(this, audioCacheService);
        if (cacheBound) {
            this.unbindService(cacheConnection);
            cacheBound = false;
            // cacheStarted is cleared so the next onStart starts and binds the cache service
            // again.
            cacheStarted = false;
            audioCacheService = null;
        }

        // Clean up receivers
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

        // Clean up views
        trackTitleView = null;
        // seekBar is cleared so progressUpdater and late position broadcasts skip the seek bar.
        seekBar = null;

        // Hide refresh indicator if visible
        hideRefreshAction();
    }

    private int displayRotation = -1;


    /* Cache management */
    private ServiceConnection cacheConnection = new ServiceConnection() {
        // The binder is a WeakBinder whose reference holds the service. On connect the shared
        // cache file is merged and this activity's file made current, the adapter gets the cache,
        // and a sync reconciles the entries with storage.
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            audioCacheService = (AudioCacheService) ((WeakBinder) service).reference.get();
            cacheBound = true;

            // Remember filenames when we'll need them
            audioCacheService.mergeAndDelete("audio_cache.dat");
            audioCacheService.setCurrentFile("Podcast_1604903824_52c04571cf_cache.dat");

            // Auto-play is switched on only when the player holds this same list.
            if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist())) {
                audioService.setAutoPlay(true);
            }

            // Set the cache on the adapter
            PlaylistAdapter2 listAdapter = (PlaylistAdapter2) recyclerView.getAdapter();
            if (listAdapter != null) {
                listAdapter.setCache(audioCacheService);
            }

            // Queue a sync operation to refresh cache status
            startCacheSync();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // The adapter loses its cache so rows stop reading from a disconnected service.
            cacheBound = false;
            cacheSnapshot = null;

            // Update the adapter
            PlaylistAdapter2 listAdapter = (PlaylistAdapter2) recyclerView.getAdapter();
            if (listAdapter != null) {
                listAdapter.setCache((CacheSnapshot) null);
            }
        }
    };

    /* Cache status */
    private CacheSyncTask cacheRefreshTask;

    /**
     * An AsyncTask can run only once, so each sync creates a new task; cacheRefreshTask keeps the
     * latest one for onStop to cancel.
     */
    private void startCacheSync() {
        cacheRefreshTask = new CacheSyncTask();
        if (cacheRefreshTask != null) {
            cacheRefreshTask.execute();
        }
    }

    private ServiceConnection audioConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The service instance is taken from the binder's reference. audioBound is set here,
            // not when binding starts.
            audioService = (AudioService) ((WeakBinder) service).reference.get();
            audioBound = true;

            // If there's a current playlist, reassign it to the service when it connects
            if (playlist != null && audioService != null) {
                Playlist activePlaylist = audioService.getPlaylist();

                // A non-empty player list that is the same playlist replaces ours, so screen and
                // player share one instance; an empty or missing one is given ours; a different
                // non-empty list is left playing.
                if (activePlaylist != null && activePlaylist.size() != 0) {
                    if (playlist.isSamePlaylist(activePlaylist)) {
                        // We're current; use the playlist instance that's in the service
                        playlist = activePlaylist;
                        audioService.playerType = 2;
                        audioService.setAutoPlay(true);

                        PlaylistAdapter2 listAdapter = (PlaylistAdapter2) recyclerView.getAdapter();
                        if (listAdapter != null) {
                            listAdapter.setPlaylist(activePlaylist);
                        }
                    }

                } else {
                    // Empty list in the service, so give it ours
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 2;
                    audioService.setAutoPlay(true);
                }

                // Cache marks are reconciled with the player now that it is bound.
                startCacheSync();

                // A launch index wins over the pending flag, and either is used only once.
                if (autoPlayIndex >= 0) {
                    playTrack(autoPlayIndex);
                    autoPlayIndex = -1;
                    autoPlayPending = false;
                } else if (autoPlayPending) {
                    playTrack(0);
                    autoPlayPending = false;
                }
            }

            // The menu is rebuilt so the go-to-current item reflects the newly bound player.
            Podcast_1604903824_52c04571cf.this.supportInvalidateOptionsMenu();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            audioBound = false;
        }
    };

    /* Hand a freshly loaded playlist to the audio service, keeping the current track if it is the same list */
    private void syncPlaylistWithService(Playlist loadedPlaylist) {
        // Hands a newly loaded list to the player without losing its place. If the player's list
        // does not match the playlist field, which the callers have already set to the loaded
        // list, the loaded list must still be the same playlist or nothing is handed over; its
        // current index is then found again. The player's state is copied in either case.
        if (audioService != null && loadedPlaylist != null) {
            Playlist activePlaylist = audioService.getPlaylist();
            if (activePlaylist != null) {
                Playlist.prepare();
                if (!activePlaylist.matches((Object) playlist)) {
                    if (!activePlaylist.isSamePlaylist(loadedPlaylist)) {
                        return;
                    }
                    // The player's index is kept only if the loaded list has the same item there;
                    // otherwise the player's item is searched for, by item and then by uri.
                    // Example: the player is on index 3 and the reloaded feed gained a track at
                    // the top, so the same episode now sits at index 4, which becomes current.
                    int index = activePlaylist.getCurrentIndex();
                    if (index == -1 || !AudioItem.areSame(loadedPlaylist.getItem(index), audioService.getCurrentItem())) {
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null) {
                            index = loadedPlaylist.indexOf(currentItem);
                            if (index == -1) {
                                index = loadedPlaylist.indexOfUri(currentItem.uri);
                            }
                        } else {
                            index = -1;
                        }
                    }
                    // An index that is not valid, such as -1 from a failed search, leaves the
                    // loaded list's current index as it was.
                    if (loadedPlaylist.isValidIndex(index)) {
                        loadedPlaylist.setCurrentIndex(index);
                    }
                }
                // The state is copied whenever the player had a list and the method did not return
                // early.
                loadedPlaylist.state = audioService.getState();
            }
            audioService.setPlaylist(loadedPlaylist);
            audioService.playerType = 2;
        }
    }

    /* Whether the cached copy of a file exists on storage */
    private boolean isCached(AudioCacheService cache, String fileName) {
        // False without touching storage when there is no cache or no file name; otherwise the
        // file at the cache's path for it must exist.
        return cache != null && fileName != null && fileName.length() > 0
                && new File(cache.getFilePath(fileName)).exists();
    }

    private boolean isPlayingCurrentPlaylist() {
        // True only when a player is bound and holds the same playlist as this screen.
        return audioService != null &&
                playlist != null &&
                playlist.isSamePlaylist(audioService.getPlaylist());
    }
}
