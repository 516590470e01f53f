/*
 * Shows a podcast's episodes in a RecyclerView and controls their playback, downloads, sharing,
 * ringtone use and track-info dialogs. Playback runs in a bound AudioService, and downloaded files
 * are tracked by a bound AudioCacheService. The playlist is either built straight from resource
 * arrays or loaded and expanded by the playlist manager service. That service passes the result
 * through its static current-playlist slot and then sends a local broadcast, which
 * PlaylistManagerReceiver handles. onStart binds both services and registers the four receivers;
 * onStop saves the playlist, cancels the cache sync, unbinds and unregisters. Rows report clicks
 * and context menus back to this activity, which turns menu choices into service intents or direct
 * service calls.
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
import android.media.MediaMetadataRetriever;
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
 * The activity passes itself as both listeners when refreshAdapter creates the PlaylistAdapter2,
 * so row taps arrive in onItemClick and long-press menus are filled by onCreateItemContextMenu.
 */
public class Podcast_1604926162_43d7aa7377 extends MivorioActivity implements View.OnClickListener,
        PlaylistAdapter2.ContextMenuListener, PlaylistAdapter2.ItemClickListener {

    // Context menu groups
    private static final int RINGTONE_ONLY_GROUP = 1;
    /**
     * Each context menu item carries one of these group ids, and its item id is the track index.
     * onContextItemSelected switches on the group and reads the row back from the item id, so
     * every group value must stay distinct.
     */
    private static final int NOTIFICATION_ONLY_GROUP = 2;
    private static final int ALARM_ONLY_GROUP = 3;
    private static final int SHARE_GROUP = 4;
    private static final int INFO_GROUP = 6;
    private static final int DOWNLOAD_AND_PLAY_GROUP = 11;
    private static final int DOWNLOAD_ONLY_GROUP = 12;
    private static final int CANCEL_DOWNLOAD_GROUP = 13;
    private static final int STREAM_GROUP = 14;
    private static final int PLAY_GROUP = 15;
    private static final int PAUSE_GROUP = 16;
    private static final int STOP_GROUP = 17;
    private static final int REWIND_GROUP = 18;
    private static final int DELETE_GROUP = 19;

    // Permission requests
    private static final int REQUEST_PERMISSION_RINGTONE = 1;
    /**
     * These codes are stored in permissionRequestCode and are switched on by
     * ensureStoragePermission and onRequestPermissionsResult. REQUEST_PERMISSION_SETTINGS is sent
     * to startActivityForResult for the write-settings screen, and its value differs from 1 to 3
     * so that onActivityResult can tell that result apart.
     */
    private static final int REQUEST_PERMISSION_NOTIFICATION = 2;
    private static final int REQUEST_PERMISSION_ALARM = 3;
    private static final int REQUEST_PERMISSION_SETTINGS = 50;

    // Dialogs
    private static final int DIALOG_TRACK_INFO = 2;
    /**
     * Ids for the showDialog, onCreateDialog and onPrepareDialog calls. The progress dialog starts
     * the metadata fetch, and the info dialog shows its result.
     */
    private static final int DIALOG_TRACK_INFO_PROGRESS = 3;

    /**
     * Static, so one value is shared by every instance of this screen. It decides whether the
     * download entries can appear in a row's context menu.
     */
    private static boolean downloadEnabled = true;
    /**
     * Static ad settings; isAdEnabled asks it with the key "none".
     */
    private static MivorioActivity.AdHelper adConfig = new MivorioActivity.AdHelper();

    /**
     * Passed to ActivityUtils.getActivityTitle to build the fallback share text when no track text
     * is available.
     */
    int currentIndex = -1;

    // Ringtone permissions
    private int permissionRequestCode = -1;
    /**
     * Together with permissionRequestCode, this remembers which ringtone action and which row are
     * waiting on a permission answer; -1 in both means nothing is pending. The pair is set before
     * any prompt because the answer arrives later in onActivityResult or
     * onRequestPermissionsResult.
     */
    private int pendingItemIndex = -1;

    /**
     * Written by applyColors with the last displayed track index that was not -1.
     */
    private int pendingIndex;

    /**
     * Text last put in the track title view; onSaveInstanceState saves it and onCreate shows it
     * again after recreation.
     */
    private String statusText;

    // Player
    private PlayerType playMode = PlayerType.STREAM;
    /**
     * One Toast is reused by setRepeatMode, so quick repeated taps replace the text shown instead
     * of queueing more toasts.
     */
    private Toast toast = null;
    private int noValueFlags = -536870913;
    private int noValueFlagsAlt = -536870913;

    // Audio service
    private AudioService audioService;
    /**
     * serviceBound turns true only inside onServiceConnected, while serviceBinding is set as soon
     * as a bind is requested. onStart checks both flags so it does not bind again while a
     * connection is pending. onStop clears both.
     */
    private boolean serviceBound = false;
    private boolean serviceBinding = false;
    /**
     * Takes the AudioService out of the binder and reconciles this screen's playlist with the one
     * the service already holds. It then runs any auto play that was waiting for the service.
     */
    private ServiceConnection audioConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName className,
                                             IBinder binder) {
            // The service object is read from the binder's reference field. Later code null-checks
            // audioService before using it.
            audioService = (AudioService) ((WeakBinder) binder).reference.get();
            serviceBound = true;
            hasPlayerControls();
            // Make sure we see service's playlist
            if (playlist != null && audioService != null) {
                Playlist servicePlaylist = audioService.getPlaylist();
                if (servicePlaylist != null && servicePlaylist.size() != 0) {
                    // See if service has the same playlist
                    if (playlist.isSamePlaylist(servicePlaylist)) {
                        playlist = servicePlaylist;
                        audioService.playerType = 2;
                        audioService.setAutoPlay(useAudioCache());
                        useAudioCache();
                        // Update playlist in adapter
                        PlaylistAdapter2 adapter =
                                (PlaylistAdapter2) recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.setPlaylist(servicePlaylist);
                        }
                    }
                } else {
                    // Service does not have playlist, take ours
                    audioService.setPlaylist(playlist);
                    // The service had no playlist or an empty one, so it takes this screen's list.
                    // setAutoPlay gets true because useAudioCache returns true.
                    audioService.playerType = 2;
                    audioService.setAutoPlay(useAudioCache());
                }
                useAudioCache();
                // Refresh all rows once audio service is started
                startCacheSync();
                // An AutoPlayTrack index from the launching intent takes priority over
                // pendingAutoPlay, which starts track 0. Both are reset afterwards so that a later
                // reconnect does not start playback again.
                if (autoPlayTrack >= 0) {
                    playTrack(autoPlayTrack);
                    autoPlayTrack = -1;
                    pendingAutoPlay = false;
                } else if (pendingAutoPlay) {
                    playTrack(0);
                    pendingAutoPlay = false;
                }
            }
            // Rebuilding the menu lets onPrepareOptionsMenu recompute whether "go to current
            // track" is visible, now that audioService is set.
            supportInvalidateOptionsMenu();
        }

        @Override
        public final void onServiceDisconnected(ComponentName arg0) {
            // Only the bound flag is cleared here; audioService keeps its last reference until
            // onDestroy sets it to null.
            serviceBound = false;
        }
    };

    private int autoPlayTrack = -1;

    // File caching
    private AudioCacheService cacheService;
    private boolean cacheServiceBound;
    private boolean cacheServiceStarted;
    /**
     * Set to null when the cache service disconnects.
     */
    private CacheSnapshot audioCache;
    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName className,
                                             IBinder binder) {
            // The cache service arrives the same way as the audio service, through the binder's
            // reference field.
            cacheService = (AudioCacheService) ((WeakBinder) binder).reference.get();
            cacheServiceBound = true;

            // The same two calls run in this order in onStart when the service is already bound.
            // The LOADED branch of AudioCacheServiceReceiver accepts broadcasts for exactly these
            // two file names.
            cacheService.mergeAndDelete("audio_cache.dat");
            cacheService.setCurrentFile("Podcast_1604926162_43d7aa7377_cache.dat");
            useAudioCache();

            // Auto play is turned back on only when the audio service is holding this very
            // playlist.
            if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist())) {
                audioService.setAutoPlay(true);
            }
            PlaylistAdapter2 adapter =
                    (PlaylistAdapter2) recyclerView.getAdapter();
            // Giving the adapter the service lets each row show that episode's cache status.
            if (adapter != null) {
                adapter.setCache(cacheService);
            }

            // Refresh all rows once cache service is started
            startCacheSync();
        }

        @Override
        public final void onServiceDisconnected(ComponentName arg0) {
            // Drops the cache link everywhere it was handed out, so rows stop reading a service
            // that is gone.
            cacheServiceBound = false;
            audioCache = null;
            useAudioCache();
            PlaylistAdapter2 adapter =
                    (PlaylistAdapter2) recyclerView.getAdapter();
            if (adapter != null) {
                // The cast fixes which setCache overload receives the null.
                adapter.setCache((CacheSnapshot) null);
            }
        }
    };

    // Receiving broadcasts
    private LocalBroadcastManager localBroadcastManager;
    /**
     * Each receiver is registered in onStart only while its field is null and is unregistered and
     * set to null in onStop, so each one is registered at most once per start.
     */
    private AudioServiceReceiver audioReceiver;
    private AudioCacheServiceReceiver cacheReceiver;
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistReceiver;

    /**
     * The three canSet flags decide whether the ringtone, notification and alarm groups do
     * anything in onContextItemSelected. shareInContextMenu adds the row Share item and guards its
     * handling, and shareEnabled decides between pinning and removing the Share action in the
     * options menu.
     */
    private boolean canSetRingtone = false;
    private boolean canSetNotification = false;
    private boolean canSetAlarm = false;
    private boolean shareInContextMenu = true;
    private boolean shareEnabled = true;

    /**
     * Each run of the blink runnable sets the time view's visibility from timeVisible and then
     * flips the flag. Starting from false, the first run hides the view, the second shows it, and
     * so on.
     */
    private boolean timeVisible = false;
    private BlinkTimer blinkTimer =
        new BlinkTimer(new Runnable() {
            @Override
            public final void run() {
                if (currentTimeView != null) {
                    currentTimeView.setVisibility(timeVisible ? View.VISIBLE : View.INVISIBLE);
                    timeVisible = !timeVisible;
                }
            }
        });

    /**
     * Built with no Looper argument on the thread that creates the activity. Callbacks use it to
     * post dialog changes back to that thread.
     */
    private final Handler handler = new Handler();

    // Controlling progress bar
    private Runnable progressUpdater = new Runnable() {
        @Override
        public final void run() {
            // Reads the playback position and schedules itself again 1000 ms later only while the
            // service is playing, so a pause or stop ends the loop until the runnable is posted
            // again. A position of -1 is passed to the seek bar as is, while the time text shows
            // "0:00". When there is no seek bar it falls back to hasPlayerControls.
            if (audioService != null) {
                if (seekBar != null) {
                    int pos = audioService.getPosition();
                    if (pos != -1) {
                        seekBar.setProgress(pos);
                        setCurrentTimeText(formatTime(pos));
                    } else {
                        seekBar.setProgress(pos);
                        setCurrentTimeText("0:00");
                    }
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(Podcast_1604926162_43d7aa7377.this.progressUpdater, 1000L);
                    }
                    return;
                }
                hasPlayerControls();
            }
        }
    };

    /**
     * Holds only the sync most recently started by startCacheSync; onStop cancels that one.
     */
    private CacheSyncTask cacheSyncTask;

    /**
     * These views are looked up lazily. onStop sets seekBar and trackTitleView to null, and
     * playTrack sets trackTitleView to null, so the next setStatusText finds the view again.
     */
    private SeekBar seekBar;
    private TextView currentTimeView;
    private TextView trackTitleView;
    private boolean pendingAutoPlay;
    /**
     * Rotation of the default display, captured at the end of onCreate.
     */
    private int displayRotation = -1;

    /**
     * Inflated in onCreateDialog for DIALOG_TRACK_INFO and filled in onPrepareDialog each time the
     * dialog is shown.
     */
    private View trackInfoView;
    /**
     * The trackInfo fields hold the dialog's content. They are filled by setTrackInfo or
     * TrackInfoTaskListener and saved and restored across recreation, so the dialog can be rebuilt
     * without fetching again.
     */
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    AudioItem trackInfoItem;

    /**
     * The metadata fetch that is running, if any. Cancelling the progress dialog or destroying the
     * activity cancels it.
     */
    TrackInfoTask trackInfoTask;
    /**
     * The uri of the last live stream whose metadata fetch failed. isNewHtml compares against it
     * so that stream is not fetched again. It is volatile so that a write from one thread is seen
     * by the others.
     */
    volatile String lastBadHtml;

    /**
     * Set true in onRetainCustomNonConfigurationInstance and reset to false in onPause.
     */
    private boolean retainingConfig;

    // Lists
    protected RecyclerView recyclerView;
    /**
     * Used by saveListPosition and restoreScrollPosition to keep the first fully visible row
     * across stops and refreshes.
     */
    protected LinearLayoutManager layoutManager;
    /**
     * Non-null only when the menu was built with needRefreshAction set. startRefreshProgress
     * expands its action view as a spinner, or sets startProgressWhenReady when the menu does not
     * exist yet.
     */
    private MenuItem refreshMenuItem;
    private boolean startProgressWhenReady;
    private boolean needRefreshAction;
    boolean showingTrackInfo;

    // Playlist
    private boolean playlistExpandable;
    /**
     * The list shown on screen. It is built from resources in onCreate or replaced when the
     * manager broadcasts a loaded or expanded playlist, and it can be null until then, which is
     * why most methods check it.
     */
    private Playlist playlist;

    /**
     * Collapses the refresh spinner and clears the deferred flag, so the next onCreateOptionsMenu
     * does not start the spinner again.
     */
    private void stopProgress() {
        if (refreshMenuItem != null) {
            MenuItemCompat.collapseActionView(refreshMenuItem);
        }
        startProgressWhenReady = false;
    }

    /**
     * The intent carries only the file name; the playlist itself goes through the manager's static
     * slot. That is why setCurrentPlaylist must run before startService.
     */
    private void savePlaylist() {
        Intent intent = new Intent("com.mivorio.dev468896.app500418.Podcast_1604926162_43d7aa7377.PlaylistManager.action.SAVE",
                null, this, Podcast_1604926162_43d7aa7377_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME",
                "Podcast_1604926162_43d7aa7377_playlist.json");
        Podcast_1604926162_43d7aa7377_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * Each caller passes a fresh code from RequestCodes.next(). PendingIntents whose intents
     * differ only in extras are treated as the same one, so a shared code with flags 0 would hand
     * back the first track's intent for every track.
     */
    static PendingIntent getPlayPendingIntent(Context context, Playlist playlist, int trackIndex, String title, int reqCode) {
        return PendingIntent.getService(context, reqCode, createPlayIntent(context, playlist, trackIndex, title), 0);
    }

    /**
     * Builds the PLAY intent with the track index, player type 2, the playlist id when there is a
     * playlist, the manager's action prefix and a non-empty title. It also nests a PendingIntent
     * that loads this screen's playlist JSON file, so whoever receives the intent can start that
     * load.
     */
    private static Intent createPlayIntent(Context context, Playlist playlist, int trackIndex, String title) {
        Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY",
                null, context, AudioService.class);
        intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
        intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
        if (playlist != null) {
            intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_ID", playlist.id);
        }
        intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_MANAGER_PREFIX",
                Podcast_1604926162_43d7aa7377_PlaylistManager.getActionPrefix());
        if (title != null && !title.isEmpty()) {
            intent.putExtra("com.mivorio.dev468896.app500418.extra.TITLE", title);
        }
        Intent playlistIntent = Podcast_1604926162_43d7aa7377_PlaylistManager.createLoadIntent(context,
                "Podcast_1604926162_43d7aa7377_playlist.json");
        intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_LOAD_INTENT",
                PendingIntent.getService(context, RequestCodes.next(), playlistIntent, 0));
        return intent;
    }

    /**
     * Builds "title (artist, album, date) uri", with the parts in brackets present only when they
     * are non-empty. For example, title "Ep 5", artist "Ann", album "Live" and uri "ep5.mp3" give
     * "Ep 5 (Ann, Live) ep5.mp3". With no title the text is just the uri, and a null item gives an
     * empty argument. The result is wrapped in the listening_to string.
     */
    private String getListeningText(AudioItem item) {
        String listeningTo = "";
        if (item != null) {
            String title = item.title;
            if (title == null || title.length() <= 0) {
                String fileName = item.uri;
                if (fileName != null && fileName.length() > 0) {
                    listeningTo = item.uri;
                }
            } else {
                String artist = item.artist;
                String album = item.album;
                String date = item.date;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasDate = date != null && date.length() > 0;
                if (hasArtist || hasAlbum || hasDate) {
                    title += " (";
                    if (hasArtist) {
                        title += artist;
                        if (hasAlbum) {
                            title += ", " + album;
                        }
                        if (hasDate) {
                            // The date string is parsed by DateParser and shown as an abbreviated
                            // date in the device's format; a comma separates it from the artist or
                            // album before it.
                            Date dateValue = DateParser.parse(date);
                            title += ", " + DateUtils.formatDateTime(this,
                                    dateValue.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                        }
                    } else if (hasAlbum) {
                        title += album;
                        if (hasDate) {
                            Date dateValue = DateParser.parse(date);
                            title += ", " + DateUtils.formatDateTime(this,
                                    dateValue.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                        }
                    } else if (hasDate) {
                        Date dateValue = DateParser.parse(date);
                        title += DateUtils.formatDateTime(this,
                                dateValue.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                    }
                    title += ")";
                }
                // This branch is only reached with a non-empty title, so a space separates the
                // text from the uri.
                listeningTo = (title.length() > 0 ? title + " " : title) + item.uri;
            }
        }
        return getString(R.string.listening_to, listeningTo);
    }

    /**
     * Asks the playlist manager to load this screen's saved JSON file, giving the maximum age in
     * milliseconds. onCreate passes 86,400,000 (24 hours), or 0 while a track-info dialog is being
     * restored; onRestart passes 86,400,000.
     */
    private void loadPlaylist(long maxAge) {
        Intent intent = new Intent("com.mivorio.dev468896.app500418.Podcast_1604926162_43d7aa7377.PlaylistManager.action.LOAD",
                null, this, Podcast_1604926162_43d7aa7377_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME",
                "Podcast_1604926162_43d7aa7377_playlist.json");
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(intent);
    }

    /**
     * Clears the running task and item first, so a save after this point does not store
     * "GettingTrackInfo" and restart the fetch on recreation. The dialog work is posted to the
     * handler. Removing the progress dialog makes the next progress request rebuild it through
     * onCreateDialog.
     */
    private void showTrackInfo(final AudioItem item, final DownloadResult metadata) {
        trackInfoTask = null;
        trackInfoItem = null;
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public final void run() {
                    removeDialog(DIALOG_TRACK_INFO_PROGRESS);
                    // Store audio info, see onPrepareDialog
                    setTrackInfo(item, metadata);
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(DIALOG_TRACK_INFO);
                    isNewHtml(item.uri);
                }
            });
        }
    }

    /**
     * Applies the mode to the service and the playlist, then stores its name under REPEAT_MODE in
     * the named preferences file. commit writes that before returning. A toast appears only for a
     * non-empty message: the repeat button passes one, and the options menu passes null.
     */
    private void setRepeatMode(Playlist.RepeatMode repeatMode, String message) {
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }
        if (playlist != null) {
            playlist.repeatMode = repeatMode;
        }
        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev468896.app500418.SoundBoardActivity",
                Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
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
     * Identity with DownloadResult.empty() means no metadata was fetched. Then the title is the
     * item title and the server block is blank. Artist, album and year are always blank for
     * streams, so onPrepareDialog hides those sections.
     */
    private void setTrackInfo(AudioItem item, DownloadResult metadata) {
        String shoutcast;
        // Metadata counts as present only when it is non-null and not the shared empty result.
        // Both live-stream failure paths pass DownloadResult.empty().
        if (metadata != null && metadata != DownloadResult.empty()) {
            String lineSeparator = System.getProperty("line.separator");
            // For example, item title "Radio" and song title "Tune" give "Radio", a blank line,
            // then "Tune", using the platform's line separator. An empty song title leaves just
            // "Radio".
            trackInfoTitle = metadata.getSongTitle().length() > 0
                    ? item.title + lineSeparator + lineSeparator + metadata.getSongTitle()
                    : item.title;
            // The server block is five lines: online or offline (online is any non-zero value),
            // current and unique listeners, peak listeners, maximum listeners and bitrate. Each
            // line comes from a format string.
            shoutcast = getString(metadata.online != 0
                    ? R.string.metadata_status_online
                    : R.string.metadata_status_offline) + lineSeparator
                    + getString(R.string.metadata_current_listeners,
                            Integer.valueOf(metadata.currentListeners), Integer.valueOf(metadata.uniqueListeners))
                    + lineSeparator
                    + getString(R.string.metadata_peak_listeners,
                            Integer.valueOf(metadata.peakListeners)) + lineSeparator
                    + getString(R.string.metadata_max_listeners,
                            Integer.valueOf(metadata.maxListeners)) + lineSeparator
                    + getString(R.string.metadata_bitrate,
                            Integer.valueOf(metadata.bitrate));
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

    /**
     * Both buttons share one listener that switches on the button id; the cancel listener covers
     * Back or a tap outside the dialog.
     */
    private void showConfirmDialog(String message,
                                   DialogInterface.OnClickListener buttonListener,
                                   DialogInterface.OnCancelListener cancelListener) {
        new AlertDialog.Builder(this)
            .setMessage(message)
            .setPositiveButton(android.R.string.ok, buttonListener)
            .setNegativeButton(android.R.string.cancel, buttonListener)
            .setOnCancelListener(cancelListener)
            .create()
            .show();
    }

    /**
     * Returns false for a null cache or an empty path before touching the file system. Otherwise
     * the cache resolves the stored name to a full path, and the file must exist there.
     */
    private boolean cacheFileExists(AudioCacheService cache, String path) {
        return cache != null && path != null && path.length() > 0
                && new File(cache.getFilePath(path)).exists();
    }

    /**
     * Returns true for any non-null uri that differs from the last failed one, and false for null.
     * While lastBadHtml is null, every non-null uri counts as new.
     */
    private boolean isNewHtml(String html) {
        return html != null && !html.equals(lastBadHtml);
    }

    /**
     * Stores the action and row first, because with a prompt the answer arrives later in
     * onRequestPermissionsResult, which reads pendingItemIndex. There are three paths: show an
     * explanation dialog first when the platform advises it, request the permission directly, or,
     * if it is already granted, run the ringtone step now.
     */
    private void ensureStoragePermission(int requestCode, int itemIndex) {
        permissionRequestCode = requestCode;
        pendingItemIndex = itemIndex;
        // Do we need to ask for permission
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                PackageManager.PERMISSION_GRANTED) {
            // Determine if we should we show a dialog with additional info
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showConfirmDialog(getString(R.string.file_save_permission_request),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                // OK continues to the system prompt with the stored code. Cancel
                                // or any other button drops the pending action.
                                case DialogInterface.BUTTON_POSITIVE:
                                    // Prompt for permission
                                    ActivityCompat.requestPermissions(Podcast_1604926162_43d7aa7377.this,
                                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                            permissionRequestCode);
                                    break;
                                case DialogInterface.BUTTON_NEGATIVE:
                                default:
                                    // User cancelled
                                    permissionRequestCode = -1;
                                    pendingItemIndex = -1;
                                    break;
                            }
                        }
                    },
                    new DialogInterface.OnCancelListener() {
                        // Dismissing the dialog by Back or an outside tap drops the pending action
                        // the same way Cancel does.
                        @Override
                        public final void onCancel(DialogInterface dialog) {
                            permissionRequestCode = -1;
                            pendingItemIndex = -1;
                        }
                    }
                );
                return;
            }
            // Prompt for permission
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    requestCode);
            return;
        }
        // Previously granted, invoke requested operation
        switch (requestCode) {
            // Permission was already granted, so the action runs at once with the index passed in
            // rather than the stored one.
            case REQUEST_PERMISSION_RINGTONE:
                setRingtone(itemIndex, RingtoneManager.TYPE_RINGTONE);
                break;
            case REQUEST_PERMISSION_NOTIFICATION:
                setRingtone(itemIndex, RingtoneManager.TYPE_NOTIFICATION);
                break;
            case REQUEST_PERMISSION_ALARM:
                setRingtone(itemIndex, RingtoneManager.TYPE_ALARM);
                break;
            default:
                break;
        }
        // Cleared after an immediate run so a later permission answer cannot replay it on a stale
        // row.
        permissionRequestCode = -1;
        pendingItemIndex = -1;
    }

    /**
     * Hands a new playlist to the service while keeping the service's playing track. It returns
     * early, without changing the service, when the service holds a different playlist that is
     * neither the screen's current object nor the same list as the new one. The playback state is
     * then copied from the service into the new playlist.
     */
    private void syncPlaylistWithService(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.prepare();
                // When the service already holds the screen's current object, the index remapping
                // is skipped and only the state is copied.
                if (!servicePlaylist.matches((Object) playlist)) {
                    if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    // Example: the service is on index 3, and the refreshed feed added an episode
                    // at the top. getItem(3) now holds another episode, so the current item is
                    // searched for by identity (index 4) and, failing that, by uri.
                    int trackIndex = servicePlaylist.getCurrentIndex();
                    if (trackIndex == -1 || !AudioItem.areSame(newPlaylist.getItem(trackIndex),
                            audioService.getCurrentItem())) {
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null) {
                            trackIndex = newPlaylist.indexOf(currentItem);
                            if (trackIndex == -1) {
                                trackIndex = newPlaylist.indexOfUri(currentItem.uri);
                            }
                        } else {
                            trackIndex = -1;
                        }
                    }
                    // If neither search finds the track, the new playlist's current index is left
                    // unchanged.
                    if (newPlaylist.isValidIndex(trackIndex)) {
                        newPlaylist.setCurrentIndex(trackIndex);
                    }
                }
                newPlaylist.state = audioService.getState();
            }
            // Reached whenever the service and new playlist exist and the early return above is
            // not taken, including when the service had no playlist.
            audioService.setPlaylist(newPlaylist);
            audioService.playerType = 2;
        }
    }

    /**
     * Keeps the text in statusText, which onSaveInstanceState saves, and finds the view lazily
     * because playTrack and onStop reset it.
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
     * Some platform versions need the write-settings grant before a ringtone can be set. This
     * opens the system screen for this package, and onActivityResult then continues to the storage
     * permission with the stored action and row.
     */
    private void ensureWriteSettingsPermission(int requestCode, int itemIndex) {
        permissionRequestCode = requestCode;
        pendingItemIndex = itemIndex;

        showConfirmDialog(getString(R.string.write_settings_permission_request),
            new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case DialogInterface.BUTTON_POSITIVE:
                            Intent writeSettingsIntent =
                                new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                            writeSettingsIntent.setData(Uri.parse("package:com.mivorio.dev468896.app500418"));
                            startActivityForResult(writeSettingsIntent, REQUEST_PERMISSION_SETTINGS);
                            break;
                        case DialogInterface.BUTTON_NEGATIVE:
                        default:
                            // User cancelled
                            permissionRequestCode = -1;
                            pendingItemIndex = -1;
                            break;
                    }
                }
            },
            new DialogInterface.OnCancelListener() {
                @Override
                public final void onCancel(DialogInterface dialog) {
                    permissionRequestCode = -1;
                    pendingItemIndex = -1;
                }
            }
        );
    }

    private static String formatTime(int millis) {
        return FormatUtils.formatMilliseconds(millis);
    }

    /**
     * The checks run in order, and each failure shows a toast and returns: storage mounted,
     * playlist present, valid row, not a live stream, and, for TYPE_RINGTONE only, a phone radio.
     * Every caller passes one of the three RingtoneManager types that getRingtoneTypeName accepts;
     * any other value would throw there.
     */
    private void setRingtone(int index, int type) {
        if (!isExternalStorageMounted()) {
            Toast.makeText(this,
                    getString(R.string.unable_to_set_no_external_storage,
                            getRingtoneTypeName(type)),
                    Toast.LENGTH_LONG).show();
            return;
        }

        if (playlist == null) {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            return;
        }

        AudioItem audioItem = playlist.isValidIndex(index) ? playlist.getItem(index) : null;

        if (audioItem == null) {
            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            return;
        }

        if (audioItem.type.isLiveStream()) {
            Toast.makeText(this,
                    getString(R.string.unable_to_set_live_stream,
                            getRingtoneTypeName(type)),
                    Toast.LENGTH_LONG).show();
            return;
        }

        // Notification and alarm sounds are still allowed on a device without a phone radio; only
        // the ringtone type is refused.
        if (!hasPhoneService() &&
                type == RingtoneManager.TYPE_RINGTONE) {
            Toast.makeText(this,
                    R.string.unable_to_set_ringtone_on_wifi,
                    Toast.LENGTH_LONG).show();
            return;
        }

        // The work is done by SetRingtoneService; its result comes back as a broadcast to
        // SetRingtoneReceiver.
        Intent intent = new Intent(this, SetRingtoneService.class);
        intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.AUDIO_ITEM", audioItem);
        intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
        intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_TYPE", type);
        startService(intent);
    }

    /**
     * The playlist's current index is updated even when nothing is played. Playback starts only
     * when the adapter has an item at that index and the service is set. If the cache holds a
     * saved position of 0 or more for the uri, SEEK_TO resumes from there. The same intent then
     * binds the service if it is not bound yet.
     */
    private void playTrack(int trackIndex) {
        if (playlist != null) {
            playlist.setCurrentIndex(trackIndex);
        }
        PlaylistAdapter2 adapter =
                (PlaylistAdapter2) recyclerView.getAdapter();
        AudioItem item = null;
        if (adapter != null) {
            item = adapter.getItem(trackIndex);
        }
        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.playerType = 2;
            audioService.setAutoPlay(true);
            Intent intent = new Intent(audioService.getPlayAction(),
                    null,
                    this,
                    audioService.getClass());
            intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
            if (cacheService != null) {
                int seekTo =
                        cacheService.getPosition(item.uri);
                if (seekTo >= 0) {
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", seekTo);
                }
            }
            startService(intent);
            // Forces setStatusText to find the title view again.
            trackTitleView = null;
            if (!serviceBound) {
                serviceBinding = true;
                bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
            }
        }
    }

    /**
     * Maps the three RingtoneManager types to their display names; any other value throws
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
                throw new IllegalArgumentException("Invalid type: " + type);
        }
        return getString(nameId);
    }

    /**
     * Finds the time view lazily and leaves the text alone if the layout has no such view.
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
     * These helpers return fixed values. For example, setAutoPlay(useAudioCache()) always passes
     * true, and the playlist receivers copy getRepeatMode's OFF onto each new playlist.
     */
    private static boolean hasPlayerControls() {
        return false;
    }

    private static boolean hasNowPlayingView() {
        return false;
    }

    private static boolean useAudioCache() {
        return true;
    }

    private static Playlist.RepeatMode getRepeatMode() {
        return Playlist.RepeatMode.OFF;
    }

    /**
     * A new task is made on each call because an AsyncTask instance can run execute only once.
     */
    private void startCacheSync() {
        cacheSyncTask = new CacheSyncTask();
        if (cacheSyncTask != null) {
            cacheSyncTask.execute(new Void[0]);
        }
    }

    private static boolean hasTrackCountView() {
        return false;
    }

    /**
     * Returns "podcast_event".
     */
    private static String getAnalyticsEvent() {
        return "Podcast".toLowerCase() + "_event";
    }

    /**
     * Places a skeleton playlist with its id, MANUAL source, shuffle and repeat modes and episode
     * screen class in the manager's static slot. It then sends EXPAND with the four resource array
     * ids, the JSON file name and SAVE_AFTER_EXPANDING. The spinner runs until
     * PlaylistManagerReceiver gets PLAYLIST_EXPANDED or an expansion error.
     */
    private void expandPlaylist() {
        Intent intent = new Intent("com.mivorio.dev468896.app500418.Podcast_1604926162_43d7aa7377.PlaylistManager.action.EXPAND",
                null, getApplicationContext(), Podcast_1604926162_43d7aa7377_PlaylistManager.class);
        Playlist.PlaylistExpander builder = new Playlist.PlaylistExpander(this);
        builder.id = "Podcast_1604926162_43d7aa7377/podcast_playlist_192";
        builder.source = Playlist.PlaylistSource.MANUAL;
        builder.shuffleMode = getShuffleMode();
        builder.repeatMode = Playlist.RepeatMode.OFF;
        builder.activityClassName = "com.mivorio.dev468896.app500418.Podcast_1604926162_43d7aa7377_Episode";
        Podcast_1604926162_43d7aa7377_PlaylistManager.setCurrentPlaylist(builder.build());
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILES_RES_ID",
                R.array.Podcast_1604926162_43d7aa7377_track_files);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TITLES_RES_ID",
                R.array.Podcast_1604926162_43d7aa7377_track_titles);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                R.array.Podcast_1604926162_43d7aa7377_track_descriptions);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                R.array.Podcast_1604926162_43d7aa7377_track_types);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME",
                "Podcast_1604926162_43d7aa7377_playlist.json");
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);
        startRefreshProgress();
    }

    /**
     * Creates the adapter on first use with this activity as context and both listeners; later
     * calls reuse it and swap in the playlist and cache. Auto play runs only once both the
     * playlist and the service exist. If either is missing, the flags stay set and
     * onServiceConnected handles them.
     */
    private void refreshAdapter() {
        if (recyclerView == null) {
            return;
        }
        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(new PlaylistAdapter2(this, this, this, playlist, cacheService,
                    R.layout.podcast_list_row_podcast_1604926162_43d7aa7377));
        } else {
            PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
                if (cacheService != null) {
                    adapter.setCache(cacheService);
                }
            }
        }
        restoreScrollPosition();
        if (playlist != null && audioService != null) {
            if (autoPlayTrack >= 0) {
                boolean isPlayingList = playlist.isSamePlaylist(audioService.getPlaylist());
                // && binds tighter than ||, so this reads "stopped, or paused on another
                // playlist". A service paused on this same list is not restarted, but the
                // auto-play flags are still cleared.
                if (audioService.isStopped() || audioService.isPaused() && !isPlayingList) {
                    playTrack(autoPlayTrack);
                }
                autoPlayTrack = -1;
            } else {
                if (!pendingAutoPlay) {
                    return;
                }
                boolean isPlayingList = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped() || audioService.isPaused() && !isPlayingList) {
                    playTrack(0);
                }
            }
            pendingAutoPlay = false;
        }
    }

    /**
     * The local starts as SEQUENTIAL, so that is the value returned.
     */
    private Playlist.ShuffleMode getShuffleMode() {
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

    /**
     * getPreferences is private to this activity class. A missing listIndex scrolls to row 0.
     */
    private void restoreScrollPosition() {
        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        if (prefs != null) {
            int listIndex = prefs.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(listIndex);
            }
        }
    }

    /**
     * findFirstCompletelyVisibleItemPosition returns -1 when no row is fully visible, and that is
     * stored as 0. The player state and current track are saved alongside, and commit writes them
     * before returning.
     */
    private void saveListPosition() {
        if (layoutManager != null) {
            int listIndex = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (listIndex == -1) {
                listIndex = 0;
            }
            SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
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

    /**
     * True only when both objects exist and the service holds the same playlist as this screen.
     */
    private boolean isPlayingThisPlaylist() {
        return audioService != null && playlist != null &&
                playlist.isSamePlaylist(audioService.getPlaylist());
    }

    /**
     * Before API 23 (M) there is no separate grant, so the ringtone actions go straight to the
     * storage permission step.
     */
    private boolean canWriteSettings() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? Settings.System.canWrite(this) : true;
    }

    /**
     * A null TelephonyManager counts as having phone service; only PHONE_TYPE_NONE counts as no
     * phone.
     */
    private boolean hasPhoneService() {
        TelephonyManager tm = (TelephonyManager)
            getSystemService(Context.TELEPHONY_SERVICE);
        return tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    private static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * If the menu has not been built yet, the spinner is deferred through startProgressWhenReady,
     * which onCreateOptionsMenu reads.
     */
    private void startRefreshProgress() {
        boolean startLater;
        if (refreshMenuItem != null) {
            MenuItemCompat.expandActionView(refreshMenuItem);
            startLater = false;
        } else {
            startLater = true;
        }
        startProgressWhenReady = startLater;
    }

    /**
     * Keeps the last displayed index that is not -1 in pendingIndex.
     */
    @Override
    protected final void applyColors(int displayedTrackIndex, int currentTrackIndex) {
        if (displayedTrackIndex != -1) {
            pendingIndex = displayedTrackIndex;
        }
    }

    /**
     * Builds the menu for one row; invalid rows or a missing playlist get no items at all. Without
     * the cache service only Share can be added. Remote episodes that are not live and not cached
     * get the download, stream and control items; every other episode gets play, control and
     * delete items.
     */
    @Override
    public final void onCreateItemContextMenu(ContextMenu menu, int trackIndex) {
        if (playlist != null && playlist.isValidIndex(trackIndex)) {
            AudioItem item = playlist.getItem(trackIndex);
            if (item != null) {
                menu.setHeaderTitle(item.title);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (cacheService != null) {
                boolean playingThisPlaylist = true;
                // Example: a remote episode with status NONE gets "download and play", "download"
                // and "stream". While it is DOWNLOADING it gets only "cancel download" plus any
                // playback controls.
                if (item != null && item.isRemote() && !item.isLiveStream() && !cacheService.isCached(item.uri)) {
                    if (downloadEnabled) {
                        CacheItem.CacheStatus status = cacheService.getStatus(item.uri);
                        if (status != CacheItem.CacheStatus.QUEUED &&
                                status != CacheItem.CacheStatus.DOWNLOADING &&
                                status != CacheItem.CacheStatus.DOWNLOADED &&
                                status != CacheItem.CacheStatus.PLAYING) {
                            // Download-and-play is left out while the episode is streaming, but
                            // plain download is still offered.
                            if (cacheService.getStatus(item.uri) != CacheItem.CacheStatus.STREAMING) {
                                menu.add(DOWNLOAD_AND_PLAY_GROUP,
                                        trackIndex, Menu.NONE, R.string.audio_context_menu_download_and_play);
                            }
                            menu.add(DOWNLOAD_ONLY_GROUP,
                                    trackIndex, Menu.NONE, R.string.audio_context_menu_download);
                        }
                    }
                    if (cacheService.getStatus(item.uri) == CacheItem.CacheStatus.DOWNLOADING) {
                        menu.add(CANCEL_DOWNLOAD_GROUP,
                                trackIndex, Menu.NONE, R.string.audio_context_menu_cancel_download);
                    }
                    CacheItem.CacheStatus status = cacheService.getStatus(item.uri);
                    // Stream is offered unless the episode is already streaming, downloading,
                    // downloaded or playing.
                    if (status != CacheItem.CacheStatus.STREAMING &&
                            status != CacheItem.CacheStatus.DOWNLOADING &&
                            status != CacheItem.CacheStatus.DOWNLOADED &&
                            status != CacheItem.CacheStatus.PLAYING) {
                        menu.add(STREAM_GROUP,
                                trackIndex, Menu.NONE, R.string.audio_context_menu_stream);
                    }
                    // playingThisPlaylist stays true only when the service holds this list and
                    // this row is its current track; otherwise pause, stop and live rewind are not
                    // offered.
                    if (!(audioService != null && playlist.isSamePlaylist(audioService.getPlaylist()))
                            || !playlist.isCurrentIndex(trackIndex)) {
                        playingThisPlaylist = false;
                    }
                    if (playingThisPlaylist && audioService.isPlaying()) {
                        menu.add(PAUSE_GROUP, trackIndex, Menu.NONE, R.string.audio_context_menu_pause);
                    }
                    // Stop appears when playing or paused. Rewind appears under it only when the
                    // service position is past 0; otherwise it is offered when the cache holds a
                    // saved position past 0.
                    if (playingThisPlaylist &&
                            (audioService.isPlaying() || audioService.isPaused())) {
                        menu.add(STOP_GROUP, trackIndex, Menu.NONE, R.string.audio_context_menu_stop);
                        // Only show rewind when there is something to rewind
                        if (audioService != null && audioService.getPosition() > 0) {
                            menu.add(REWIND_GROUP, trackIndex, Menu.NONE, R.string.audio_context_menu_rewind);
                        }
                    } else if (cacheService.getPosition(item.uri) > 0) {
                        // Only show rewind when there is something to rewind
                        menu.add(REWIND_GROUP, trackIndex, Menu.NONE, R.string.audio_context_menu_rewind);
                    }
                } else {
                    // The same current-row test as above, for local or cached episodes.
                    if (!(audioService != null && playlist.isSamePlaylist(audioService.getPlaylist()))
                            || !playlist.isCurrentIndex(trackIndex)) {
                        playingThisPlaylist = false;
                    }
                    // This branch reads the state stored on the playlist, which
                    // syncPlaylistWithService copies from the service, rather than asking the
                    // service.
                    AudioService.PlaybackState state = playlist.state;
                    // Play appears unless this row is the one currently playing.
                    if (!playingThisPlaylist || state != AudioService.PlaybackState.Playing) {
                        menu.add(PLAY_GROUP, trackIndex, Menu.NONE, R.string.audio_context_menu_play);
                    }
                    if (playingThisPlaylist) {
                        // Pause is also offered while the current track is still preparing.
                        if (state == AudioService.PlaybackState.Playing ||
                                state == AudioService.PlaybackState.Preparing) {
                            menu.add(PAUSE_GROUP, trackIndex, Menu.NONE, R.string.audio_context_menu_pause);
                        }
                        if (state != AudioService.PlaybackState.Stopped) {
                            menu.add(STOP_GROUP, trackIndex, Menu.NONE, R.string.audio_context_menu_stop);
                        }
                        // Only show rewind when there is something to rewind
                        if (audioService != null && audioService.getPosition() > 0) {
                            menu.add(REWIND_GROUP, trackIndex, Menu.NONE, R.string.audio_context_menu_rewind);
                        }
                    } else if (cacheService.getPosition(item.uri) > 0) {
                        // Only show rewind when there is something to rewind
                        menu.add(REWIND_GROUP, trackIndex, Menu.NONE, R.string.audio_context_menu_rewind);
                    }
                    // Delete appears only for an episode whose file the cache reports as cached.
                    if (item != null && cacheService.isCached(item.uri)) {
                        menu.add(DELETE_GROUP, trackIndex, Menu.NONE, R.string.audio_context_menu_delete);
                    }
                }
            }
            // Share is added whether or not the cache service is bound.
            if (shareInContextMenu) {
                menu.add(SHARE_GROUP, trackIndex, Menu.NONE, R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    protected final boolean isHomeActivity() {
        return false;
    }

    @Override
    public final String[] getActivityClasses() {
        // The activity class names come from a string array resource.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected final String getActivityType() {
        return "Podcast";
    }

    /**
     * Negative indexes are ignored. Only the index goes in the extras; the playlist object reaches
     * the episode screen through the manager's static slot. The launch is handed to
     * AdLoader.showInterstitial wrapped in an IntentLauncher.
     */
    @Override
    public final void onItemClick(int trackIndex) {
        if (trackIndex < 0) {
            return;
        }
        Intent intent = new Intent(this, Podcast_1604926162_43d7aa7377_Episode.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("TRACK_INDEX", trackIndex);
        Podcast_1604926162_43d7aa7377_PlaylistManager.setCurrentPlaylist(playlist);
        AdLoader.showInterstitial(this, new IntentLauncher(this, intent));
    }

    @Override
    protected final String getActivityTitle() {
        return getString(R.string.Podcast_1604926162_43d7aa7377_activity_title);
    }

    @Override
    protected final boolean isAdEnabled() {
        return adConfig.isEnabled(this, "none");
    }

    @Override
    protected final void setContentLayout() {
        setContentView(R.layout.audio_main);
    }

    /**
     * Loads the base class's ads, then a banner into the content ad layout.
     */
    @Override
    public final void loadAds() {
        super.loadAds();

        // Content ad
        AdLoader.loadBanner(this,
            (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the write-settings screen's result is handled here; super runs for every request
        // code. If the grant was given and an action is still pending, the storage permission step
        // follows. Otherwise the pending action is dropped.
        if (requestCode == REQUEST_PERMISSION_SETTINGS) {
            if (canWriteSettings()) {
                if (permissionRequestCode != -1 && pendingItemIndex != -1) {
                    ensureStoragePermission(permissionRequestCode, pendingItemIndex);
                }
            } else {
                permissionRequestCode = -1;
                pendingItemIndex = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        if (view != null) {
            int id = view.getId();
            // Play hands this playlist to the service and starts its current index. With no
            // playlist, the index defaults to 0.
            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 2;
                    Intent intent = new Intent(audioService.getPlayAction(),
                            null,
                            this,
                            audioService.getClass());
                    int trackIndex = 0;
                    if (playlist != null) {
                        trackIndex = playlist.getCurrentIndex();
                    }
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
                    startService(intent);
                    getAnalyticsEvent();
                    getString(R.string.Podcast_1604926162_43d7aa7377_activity_title);
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    startService(new Intent(audioService.getPauseAction(),
                            null,
                            this,
                            audioService.getClass()));
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(),
                            null,
                            this,
                            audioService.getClass()));
                }
            } else if (id == R.id.prev) {
                // Previous and next go to the service when it plays this list. Otherwise only the
                // screen's playlist cursor moves and the rows are redrawn to show the new current
                // row.
                if (isPlayingThisPlaylist()) {
                    startService(new Intent(audioService.getPreviousAction(),
                            null,
                            this,
                            audioService.getClass()));
                } else {
                    if (playlist != null) {
                        playlist.previous();
                        RecyclerView.Adapter adapter =
                                recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (id == R.id.next) {
                if (isPlayingThisPlaylist()) {
                    startService(new Intent(audioService.getNextAction(),
                            null,
                            this,
                            audioService.getClass()));
                } else {
                    if (playlist != null) {
                        playlist.next(Playlist.AdvanceReason.MANUAL);
                        RecyclerView.Adapter adapter =
                                recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (id == R.id.indicator_shuffle) {
                if (getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) {
                    Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SHUFFLE;
                    getString(R.string.audio_shuffle_is_on);
                } else {
                    Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
                    getString(R.string.audio_shuffle_is_off);
                }
            } else if (id == R.id.indicator_repeat) {
                // getRepeatMode returns OFF, so this switch takes the OFF case and sets ONE_TRACK
                // with its toast.
                switch (getRepeatMode()) {
                    case OFF:
                        setRepeatMode(Playlist.RepeatMode.ONE_TRACK,
                                getString(R.string.repeating_current_song));
                        break;
                    case ONE_TRACK:
                        setRepeatMode(Playlist.RepeatMode.ALL_TRACKS,
                                getString(R.string.repeating_all_songs));
                        break;
                    case ALL_TRACKS:
                        setRepeatMode(Playlist.RepeatMode.OFF,
                                getString(R.string.repeat_is_off));
                        break;
                    default:
                        break;
                }
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Context items carry the track index as their item id; an id of -1 is passed on to the
        // base class.
        int trackIndex = item.getItemId();
        if (trackIndex == -1) {
            return super.onContextItemSelected(item);
        }
        boolean handled = true;
        Intent intent = null;
        switch (item.getGroupId()) {
            // Only remote episodes that are not live are downloaded. Without a bound cache
            // service, a DOWNLOAD intent with FROM_URI and AUTOPLAY false starts the service
            // instead, so the action works before binding finishes.
            case DOWNLOAD_ONLY_GROUP:
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(trackIndex);
                    if (audioItem != null && audioItem.isRemote() && !audioItem.type.isLiveStream()) {
                        if (cacheService != null) {
                            cacheService.download(audioItem.uri,
                                    false);
                        } else {
                            // If service is not running, start the service
                            intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD",
                                    null,
                                    getApplicationContext(),
                                    AudioCacheService.class);
                            intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", audioItem.uri);
                            intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
                            startService(intent);
                        }
                    }
                }
                break;
            case DOWNLOAD_AND_PLAY_GROUP:
            {
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(trackIndex);
                    if (audioItem != null && audioItem.isRemote() && !audioItem.type.isLiveStream()) {
                        int reqCode = RequestCodes.next();
                        // The play intent is built first so the cache service can be given it. A
                        // null PendingIntent shows an error instead of starting the download.
                        PendingIntent pendingIntent = getPlayPendingIntent(this, playlist, trackIndex, audioItem.title, reqCode);
                        if (pendingIntent != null) {
                            if (cacheService != null) {
                                cacheService.download(audioItem.uri,
                                        false,
                                        true,
                                        pendingIntent);
                            } else {
                                // If service is not running, start the service
                                intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD",
                                        null,
                                        getApplicationContext(),
                                        AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", audioItem.uri);
                                intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", true);
                                intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY_INTENT", pendingIntent);
                                startService(intent);
                            }
                            getAnalyticsEvent();
                            getString(R.string.Podcast_1604926162_43d7aa7377_activity_title);
                        } else {
                            Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                        }
                    }
                }
                break;
            }
            // Play and Stream both go through playTrack, which resumes from a cached position when
            // one is stored.
            case PLAY_GROUP: // fall-through
            case STREAM_GROUP:
                playTrack(trackIndex);
                getAnalyticsEvent();
                getString(R.string.Podcast_1604926162_43d7aa7377_activity_title);
                break;
            case PAUSE_GROUP:
                // Pause and Stop check again that this row is the service's current track, because
                // playback may have moved on since the menu was shown.
                if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist())
                        && playlist.isCurrentIndex(trackIndex)) {
                    audioService.playerType = 2;
                    audioService.setAutoPlay(true);
                    intent = new Intent(audioService.getPauseAction(),
                            null,
                            this,
                            audioService.getClass());
                    startService(intent);
                }
                break;
            case STOP_GROUP:
                if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist())
                        && playlist.isCurrentIndex(trackIndex)) {
                    audioService.playerType = 2;
                    audioService.setAutoPlay(true);
                    intent = new Intent(audioService.getStopAction(),
                            null,
                            this,
                            audioService.getClass());
                    startService(intent);
                }
                break;
            // For the current track, the service seeks to 0 and the saved cache position is reset.
            // For any other track, only the saved position is reset, which needs the cache
            // service. Rows are redrawn only when something was rewound.
            case REWIND_GROUP:
                if (audioService != null && playlist != null) {
                    boolean rewound = false;
                    if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(trackIndex)) {
                        audioService.playerType = 2;
                        audioService.setAutoPlay(true);
                        audioService.seekTo(0);
                        if (cacheService != null) {
                            cacheService.setPosition(playlist.getUri(trackIndex), 0);
                        }
                        rewound = true;
                    } else if (cacheService != null) {
                        cacheService.setPosition(playlist.getUri(trackIndex), 0);
                        rewound = true;
                    }
                    if (rewound) {
                        RecyclerView.Adapter adapter =
                                recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            // Deletion goes to the bound service directly, or to a started service with a DELETE
            // intent when it is not bound.
            case DELETE_GROUP:
                // delete file, if service is not running, start the service
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(trackIndex);
                    if (audioItem != null) {
                        if (cacheService != null) {
                            cacheService.delete(audioItem.uri);
                        } else {
                            intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE",
                                    null,
                                    getApplicationContext(),
                                    AudioCacheService.class);
                            intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", audioItem.uri);
                            startService(intent);
                        }
                    }
                }
                break;
            // Cancelling needs the bound service; there is no intent fallback.
            case CANCEL_DOWNLOAD_GROUP:
                // cancel download
                if (playlist != null && cacheService != null) {
                    AudioItem audioItem = playlist.getItem(trackIndex);
                    if (audioItem != null) {
                        cacheService.cancelDownload(audioItem.uri);
                    }
                }
                break;
            // Shares the row's listening text as plain text through the system chooser; a missing
            // playlist or item shows a toast instead.
            case SHARE_GROUP:
            {
                if (shareInContextMenu) {
                    intent = null;
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(trackIndex);
                        if (audioItem != null) {
                            String sentText = getListeningText(audioItem);
                            // Falls back to the activity title when the listening text is empty.
                            if (sentText.length() == 0) {
                                sentText = getString(R.string.listening_to,
                                        ActivityUtils.getActivityTitle(this, currentIndex));
                            }
                            intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_TEXT, sentText);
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
            // When the write-settings grant is missing, it is requested first; once it is given,
            // onActivityResult continues to the storage permission.
            case RINGTONE_ONLY_GROUP:
                if (canSetRingtone) {
                    if (!canWriteSettings()) {
                        ensureWriteSettingsPermission(REQUEST_PERMISSION_RINGTONE, trackIndex);
                    } else {
                        ensureStoragePermission(REQUEST_PERMISSION_RINGTONE, trackIndex);
                    }
                }
                break;
            case NOTIFICATION_ONLY_GROUP:
                if (canSetNotification) {
                    if (!canWriteSettings()) {
                        ensureWriteSettingsPermission(REQUEST_PERMISSION_NOTIFICATION, trackIndex);
                    } else {
                        ensureStoragePermission(REQUEST_PERMISSION_NOTIFICATION, trackIndex);
                    }
                }
                break;
            case ALARM_ONLY_GROUP:
                if (canSetAlarm) {
                    if (!canWriteSettings()) {
                        ensureWriteSettingsPermission(REQUEST_PERMISSION_ALARM, trackIndex);
                    } else {
                        ensureStoragePermission(REQUEST_PERMISSION_ALARM, trackIndex);
                    }
                }
                break;
            // Only records the item and shows the progress dialog; onPrepareDialog for that dialog
            // starts the actual fetch.
            case INFO_GROUP:
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(trackIndex);
                    if (audioItem != null) {
                        trackInfoItem = audioItem;
                        showDialog(DIALOG_TRACK_INFO_PROGRESS);
                    }
                }
                break;
            default:
                handled = super.onContextItemSelected(item);
        }
        return handled;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The base class sets the content view, so the RecyclerView lookup below must come after
        // this call.
        super.onCreate(savedInstanceState);
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        setActivityTitle(R.string.Podcast_1604926162_43d7aa7377_activity_title);

        recyclerView =
            (RecyclerView) findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);
        layoutManager =
                new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        boolean restoringTrackInfo = false;

        // restoringTrackInfo becomes true when the info dialog was showing or a fetch was in
        // progress; it later sets the load max age to 0.
        if (savedInstanceState != null) {
            restoringTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            showingTrackInfo = restoringTrackInfo;
            // The key "LastBad7Html" must match the one written in onSaveInstanceState.
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            trackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
            if (trackInfoItem != null) {
                restoringTrackInfo = true;
            }
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription =
                    savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                setStatusText(statusText);
            }
            startProgressWhenReady =
                savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction =
                savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable =
                    savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        // Auto play
        Intent autoPlayIntent = getIntent();
        // Auto play is read only on a fresh launch, so recreation after rotation does not start
        // playback again.
        if ((autoPlayIntent != null) && (savedInstanceState == null)) {
            autoPlayTrack = autoPlayIntent.getIntExtra("AutoPlayTrack", -1);
            autoPlayIntent.getBooleanExtra("fromNotification", false);
        }

        pendingAutoPlay = false;

        // If the manager is not already loading or expanding, the playlist is either loaded from
        // its saved file (expandable list) or built at once from resource arrays. Results of a
        // load arrive through PlaylistManagerReceiver, which onStart registers.
        if (!Podcast_1604926162_43d7aa7377_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Podcast_1604926162_43d7aa7377_track_types,
                    R.array.Podcast_1604926162_43d7aa7377_track_files);

            if (playlistExpandable) {
                // Check expiry date before expanding playlist
                needRefreshAction = true;
                loadPlaylist(!showingTrackInfo && !restoringTrackInfo ? 86400000L : 0L);
            } else {
                Playlist.PlaylistExpander builder = new Playlist.PlaylistExpander(this);
                builder.id = "Podcast_1604926162_43d7aa7377/podcast_playlist_192";
                Playlist.PlaylistExpander resourceBuilder = builder.addTracks(
                    this,
                    R.array.Podcast_1604926162_43d7aa7377_track_files,
                    R.array.Podcast_1604926162_43d7aa7377_track_titles,
                    R.array.Podcast_1604926162_43d7aa7377_track_descriptions,
                    R.array.Podcast_1604926162_43d7aa7377_track_types);
                resourceBuilder.source = Playlist.PlaylistSource.MANUAL;
                resourceBuilder.shuffleMode = getShuffleMode();
                resourceBuilder.repeatMode = Playlist.RepeatMode.OFF;
                resourceBuilder.activityClassName = "com.mivorio.dev468896.app500418.Podcast_1604926162_43d7aa7377_Episode";
                playlist = resourceBuilder.build();
                // The service is not bound yet, so any auto play waits for onServiceConnected.
                refreshAdapter();
            }
        } else {
            // The manager is busy: the expandable flag is recomputed only on a fresh launch, since
            // a restored state already holds it. The spinner is shown while an expansion is
            // running.
            if (savedInstanceState == null) {
                needRefreshAction = playlistExpandable = Playlist.isExpandable(this,
                        R.array.Podcast_1604926162_43d7aa7377_track_types,
                        R.array.Podcast_1604926162_43d7aa7377_track_files);
            }
            if (Podcast_1604926162_43d7aa7377_PlaylistManager.isExpanding(this)) {
                startRefreshProgress();
            }
        }

        // Makes the volume keys control the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        AdLoader.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));

        // Rotation
        Display display =
            ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        // getDefaultDisplay can return null, in which case displayRotation stays -1.
        if (display != null) {
            displayRotation = display.getRotation();
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            // Both OK and cancel clear showingTrackInfo, so onSaveInstanceState stops restoring
            // the dialog.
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
            case DIALOG_TRACK_INFO_PROGRESS:
            {
                // An indeterminate spinner. When cancelled while a task is running, it cancels the
                // task, forgets the item and removes itself so the next request rebuilds it.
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
                            trackInfoItem = null;
                            removeDialog(DIALOG_TRACK_INFO_PROGRESS);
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
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.podcast_list_options_menu, menu);

        // When sharing is on, Share is pinned to the action bar with its icon; otherwise the item
        // is removed.
        if (shareEnabled) {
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

        // The refresh item is kept only when needRefreshAction is set, and a spinner that was
        // requested before the menu existed starts now.
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (startProgressWhenReady) {
                startRefreshProgress();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        // The final result comes from the base class's createOptionsMenu with the same inflater
        // and menu.
        return super.createOptionsMenu(inflater, menu);
    }

    @Override
    public void onDestroy() {
        // Cancels any metadata fetch so it does not report to a destroyed activity.
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        trackInfoItem = null;

        audioService = null;
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isHandled = false;
        Intent intent = null;
        switch (item.getItemId()) {
            // Opens the episode screen for the service's current track when the service plays this
            // list. Otherwise a "no current track" toast is shown.
            case R.id.goto_current_track:
                if (playlist != null && audioService != null) {
                    boolean isAudioPlaying = playlist.isSamePlaylist(audioService.getPlaylist());
                    int currentTrackIndex = playlist.getCurrentIndex();
                    if (isAudioPlaying && currentTrackIndex != -1) {
                        intent = new Intent(this, Podcast_1604926162_43d7aa7377_Episode.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("TRACK_INDEX", currentTrackIndex);
                        Podcast_1604926162_43d7aa7377_PlaylistManager.setCurrentPlaylist(playlist);
                        startActivity(intent);
                        isHandled = true;
                        break;
                    }
                }
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                isHandled = true;
                break;
            case R.id.preferences:
                intent = new Intent(
                        this, PodcastPreferences.class);
                startActivity(intent);
                isHandled = true;
                break;
            // The list position is saved first, so restoreScrollPosition can return to it once the
            // expanded playlist replaces the rows.
            case R.id.refresh:
                saveListPosition();
                expandPlaylist();
                getAnalyticsEvent();
                getString(R.string.Podcast_1604926162_43d7aa7377_activity_title);
                isHandled = true;
                break;
            // The three repeat items are handled only when a playlist exists; otherwise they fall
            // through to the base class.
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    isHandled = true;
                }
                break;
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                    isHandled = true;
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    isHandled = true;
                }
                break;
            case R.id.share:
                String sentText = "";
                // The service's now-playing text is used unless it is empty or the "no track"
                // placeholder, and the current item's uri is appended. For example, "Ep 5" and
                // "ep5.mp3" give the listening_to text for "Ep 5", a space, then "ep5.mp3".
                if (audioService != null && audioService.isPrepared()) {
                    String status = audioService.getNowPlayingText();
                    if (status != null && status.length() > 0 &&
                            !status.equals(getString(R.string.no_track))) {
                        sentText = getString(R.string.listening_to, status);
                    }
                    AudioItem audioItem = audioService.getCurrentItem();
                    if (audioItem != null) {
                        if (sentText.length() > 0) {
                            sentText += " ";
                        }
                        sentText += audioItem.uri;
                    }
                } else if (playlist != null && playlist.getCurrentIndex() != -1) {
                    sentText = getListeningText(playlist.getCurrentItem());
                }
                if (sentText.length() == 0) {
                    sentText = getString(R.string.listening_to,
                            ActivityUtils.getActivityTitle(this, currentIndex));
                }
                intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, sentText);
                startActivity(intent);
                isHandled = true;
                break;
            case R.id.shuffle_mode_off:
            {
                Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
                break;
            }
            case R.id.shuffle_mode_on:
            {
                Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SHUFFLE;
                break;
            }
            case R.id.stop:
                if (audioService != null) {
                    startService(new Intent(
                            audioService.getStopAction(),
                            null,
                            this,
                            audioService.getClass()));
                }
                isHandled = true;
                break;
            default:
                break;
        }
        // Items not handled here go to the base class.
        return isHandled || super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saving on pause keeps the list position even if the activity is then destroyed.
        saveListPosition();
        retainingConfig = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        // Runs each time a dialog is shown, including after recreation, so the dialog's content
        // comes from the trackInfo fields.
        super.onPrepareDialog(id, dialog);
        switch (id) {
            case DIALOG_TRACK_INFO:
                // Each optional section (artist, album, year, server block and description) is
                // shown only when its text is non-empty; otherwise its heading, rule and text are
                // set to GONE.
                if (showingTrackInfo && trackInfoView != null) {
                    TextView titleTextView = (TextView) trackInfoView.findViewById(R.id.title_text);
                    if (titleTextView != null) {
                        titleTextView.setText(trackInfoTitle != null &&
                                trackInfoTitle.length() > 0 ? trackInfoTitle :
                                getString(R.string.track_has_no_title));
                    }
                    View artistHeadingView = trackInfoView.findViewById(R.id.artist_heading);
                    View artistLineView = trackInfoView.findViewById(R.id.artist_line);
                    TextView artistTextView = (TextView) trackInfoView.findViewById(R.id.artist_text);
                    if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                        if (artistHeadingView != null) {
                            artistHeadingView.setVisibility(View.VISIBLE);
                        }
                        if (artistLineView != null) {
                            artistLineView.setVisibility(View.VISIBLE);
                        }
                        if (artistTextView != null) {
                            artistTextView.setText(trackInfoArtist);
                            artistTextView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (artistHeadingView != null) {
                            artistHeadingView.setVisibility(View.GONE);
                        }
                        if (artistLineView != null) {
                            artistLineView.setVisibility(View.GONE);
                        }
                        if (artistTextView != null) {
                            artistTextView.setVisibility(View.GONE);
                        }
                    }
                    View albumHeadingView = trackInfoView.findViewById(R.id.album_heading);
                    View albumLineView = trackInfoView.findViewById(R.id.album_line);
                    TextView albumTextView = (TextView) trackInfoView.findViewById(R.id.album_text);
                    if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                        if (albumHeadingView != null) {
                            albumHeadingView.setVisibility(View.VISIBLE);
                        }
                        if (albumLineView != null) {
                            albumLineView.setVisibility(View.VISIBLE);
                        }
                        if (albumTextView != null) {
                            albumTextView.setText(trackInfoAlbum);
                            albumTextView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (albumHeadingView != null) {
                            albumHeadingView.setVisibility(View.GONE);
                        }
                        if (albumLineView != null) {
                            albumLineView.setVisibility(View.GONE);
                        }
                        if (albumTextView != null) {
                            albumTextView.setVisibility(View.GONE);
                        }
                    }
                    View yearHeadingView = trackInfoView.findViewById(R.id.year_heading);
                    View yearLineView = trackInfoView.findViewById(R.id.year_line);
                    TextView yearTextView = (TextView) trackInfoView.findViewById(R.id.year_text);
                    if (trackInfoYear != null && trackInfoYear.length() > 0) {
                        if (yearHeadingView != null) {
                            yearHeadingView.setVisibility(View.VISIBLE);
                        }
                        if (yearLineView != null) {
                            yearLineView.setVisibility(View.VISIBLE);
                        }
                        if (yearTextView != null) {
                            yearTextView.setText(trackInfoYear);
                            yearTextView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (yearHeadingView != null) {
                            yearHeadingView.setVisibility(View.GONE);
                        }
                        if (yearLineView != null) {
                            yearLineView.setVisibility(View.GONE);
                        }
                        if (yearTextView != null) {
                            yearTextView.setVisibility(View.GONE);
                        }
                    }
                    View shoutcastHeadingView = trackInfoView.findViewById(R.id.shoutcast_heading);
                    View shoutcastLineView = trackInfoView.findViewById(R.id.shoutcast_line);
                    TextView shoutcastTextView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                    if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                        if (shoutcastHeadingView != null) {
                            shoutcastHeadingView.setVisibility(View.VISIBLE);
                        }
                        if (shoutcastLineView != null) {
                            shoutcastLineView.setVisibility(View.VISIBLE);
                        }
                        if (shoutcastTextView != null) {
                            shoutcastTextView.setText(trackInfoShoutcast);
                            shoutcastTextView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (shoutcastHeadingView != null) {
                            shoutcastHeadingView.setVisibility(View.GONE);
                        }
                        if (shoutcastLineView != null) {
                            shoutcastLineView.setVisibility(View.GONE);
                        }
                        if (shoutcastTextView != null) {
                            shoutcastTextView.setVisibility(View.GONE);
                        }
                    }
                    View descriptionHeadingView = trackInfoView.findViewById(R.id.description_heading);
                    View descriptionLineView = trackInfoView.findViewById(R.id.description_line);
                    TextView descriptionTextView = (TextView) trackInfoView.findViewById(R.id.description_text);
                    if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                        if (descriptionHeadingView != null) {
                            descriptionHeadingView.setVisibility(View.VISIBLE);
                        }
                        if (descriptionLineView != null) {
                            descriptionLineView.setVisibility(View.VISIBLE);
                        }
                        if (descriptionTextView != null) {
                            descriptionTextView.setText(trackInfoDescription);
                            descriptionTextView.setVisibility(View.VISIBLE);
                            final ScrollView aScrollView =
                                    (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                            if (aScrollView != null) {
                                // The scroll is posted so it runs after the dialog's layout;
                                // scrolling before layout would have no height to scroll in.
                                aScrollView.post(new Runnable() {
                                    @Override
                                    public final void run() {
                                        aScrollView.scrollTo(0, trackInfoScrollY);
                                    }
                                });
                            }
                        }
                    } else {
                        if (descriptionHeadingView != null) {
                            descriptionHeadingView.setVisibility(View.GONE);
                        }
                        if (descriptionLineView != null) {
                            descriptionLineView.setVisibility(View.GONE);
                        }
                        if (descriptionTextView != null) {
                            descriptionTextView.setVisibility(View.GONE);
                        }
                    }
                }
                break;
            case DIALOG_TRACK_INFO_PROGRESS:
                // Chooses how to fetch metadata. A live stream is fetched with Downloader, unless
                // it failed before, in which case the empty result is shown at once. An asset is
                // read from its file descriptor, and anything else is loaded by MetadataLoadTask.
                final AudioItem asyncInfoItem = trackInfoItem;
                if (asyncInfoItem != null) {
                    if (asyncInfoItem.type.isLiveStream()) {
                        if (isNewHtml(asyncInfoItem.uri)) {
                            trackInfoItem = asyncInfoItem;
                            TrackInfoListener trackInfoListener =
                                    new TrackInfoListener(this, asyncInfoItem);
                            Downloader streamTask = new Downloader(trackInfoListener);
                            trackInfoTask = streamTask;
                            streamTask.execute(new String[]{asyncInfoItem.uri});
                        } else {
                            showTrackInfo(asyncInfoItem, DownloadResult.empty());
                        }
                    } else {
                        trackInfoItem = asyncInfoItem;
                        TrackInfoTaskListener trackInfoTaskListener =
                                new TrackInfoTaskListener(this, asyncInfoItem);
                        if (asyncInfoItem.isAsset()) {
                            AssetInfoTask assetTask = new AssetInfoTask(trackInfoTaskListener);
                            trackInfoTask = assetTask;
                            try {
                                String streamingPath = asyncInfoItem.uri;
                                String folder = playlist != null ? playlist.folder : null;
                                // For example, folder "casts" and uri "ep1.mp3" give
                                // "casts/ep1.mp3"; a null or empty folder leaves "ep1.mp3".
                                String path = folder != null && !"".equals(folder)
                                        ? folder + "/" + streamingPath : streamingPath;
                                assetTask.execute(new AssetFileDescriptor[]{getAssets().openFd(path)});
                            } catch (IOException e) {
                                e.printStackTrace();
                                trackInfoTask = null;
                                trackInfoItem = null;
                                if (handler != null) {
                                    handler.post(new Runnable() {
                                        @Override
                                        public final void run() {
                                            removeDialog(DIALOG_TRACK_INFO_PROGRESS);
                                            Toast.makeText(Podcast_1604926162_43d7aa7377.this,
                                                    R.string.error_could_not_get_selected_item,
                                                    Toast.LENGTH_LONG).show();
                                        }
                                    });
                                }
                            }
                        } else {
                            MetadataLoadTask remoteTask = new MetadataLoadTask(trackInfoTaskListener);
                            trackInfoTask = remoteTask;
                            remoteTask.execute(new String[]{asyncInfoItem.uri});
                        }
                    }
                } else {
                    // With no pending item, the progress dialog is removed again after it is
                    // shown.
                    if (handler != null) {
                        handler.post(new Runnable() {
                            @Override
                            public final void run() {
                                removeDialog(DIALOG_TRACK_INFO_PROGRESS);
                                Toast.makeText(Podcast_1604926162_43d7aa7377.this,
                                        R.string.error_could_not_get_selected_item,
                                        Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Uses the same test as the handler for goto_current_track, so the item is visible only
        // when that action would succeed.
        MenuItem gotoItem = menu.findItem(R.id.goto_current_track);
        if (gotoItem != null) {
            Playlist currentPlaylist = this.playlist;
            boolean visible = false;
            if (currentPlaylist != null && audioService != null) {
                boolean isAudioPlaying = playlist.isSamePlaylist(audioService.getPlaylist());
                int currentTrackIndex = playlist.getCurrentIndex();
                if (isAudioPlaying && currentTrackIndex != -1) {
                    visible = true;
                }
            }
            gotoItem.setVisible(visible);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[],
                                           int[] grantResults) {
        // Only the first result is checked because each request asks for the one storage
        // permission. An empty array means the request was cancelled.
        switch (requestCode) {
            case REQUEST_PERMISSION_RINGTONE:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtone(pendingItemIndex, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case REQUEST_PERMISSION_NOTIFICATION:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtone(pendingItemIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case REQUEST_PERMISSION_ALARM:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtone(pendingItemIndex, RingtoneManager.TYPE_ALARM);
                }
                break;
            default:
                // Other permission request
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
        // The pending action is cleared whatever the outcome, including other request codes.
        permissionRequestCode = -1;
        pendingItemIndex = -1;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Only an expandable playlist is refreshed. If the manager's stored status is EXPANDED, it
        // is expanded again; if SAVED, it is loaded with a 24-hour maximum age; any other status
        // does nothing.
        if (playlistExpandable) {
            AdLoader.reset();
            PlaylistStatus playlistStatus =
                Podcast_1604926162_43d7aa7377_PlaylistManager.readStatus(this);
            if (playlistStatus == PlaylistStatus.EXPANDED) {
                expandPlaylist();
                return;
            }
            if (playlistStatus == PlaylistStatus.SAVED) {
                loadPlaylist(86400000L);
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

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Marks that the activity is being recreated with retained state; onPause resets the flag.
        retainingConfig = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (trackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", trackInfoItem);
        }
        outState.putString("LastBad7Html", lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll position is read from the live dialog only while it is showing; otherwise the
        // last stored value is kept.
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
        outState.putBoolean("StartProgressWhenActionReady",
                startProgressWhenReady);
        outState.putBoolean("NeedRefreshAction",
                needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable",
                playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    @Override
    public void onStart() {
        super.onStart();

        // The player type preference is read again on every start.
        playMode = PodcastPreferences.getPlayerType(this);

        // The audio service is only bound with a START intent, not started, and is skipped while a
        // bind is already pending.
        if (!serviceBound && !serviceBinding) {
            serviceBinding = true;
            Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.START",
                    null,
                    this,
                    AudioService.class);
            intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        }

        // Bind to cache service
        if (!cacheServiceBound && !cacheServiceStarted) {
            // The cache service is started as well as bound, so it keeps running after onStop
            // unbinds. BIND_IMPORTANT raises its priority while bound.
            cacheServiceStarted = true;

            Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.START",
                    null,
                    getApplicationContext(),
                    AudioCacheService.class);
            startService(intent);
            bindService(intent,
                    cacheConnection,
                    Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
        } else if (cacheServiceBound && cacheService != null) {
            cacheService.mergeAndDelete("audio_cache.dat");
            cacheService.setCurrentFile("Podcast_1604926162_43d7aa7377_cache.dat");
        }

        // LocalBroadcastManager delivers only within this process. These seven cache actions cover
        // the cases AudioCacheServiceReceiver handles.
        if (cacheReceiver == null) {
            IntentFilter intentFilter =
                    new IntentFilter("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED");
            intentFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE");
            intentFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE");
            intentFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED");
            intentFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED");
            intentFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED");
            intentFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            cacheReceiver = new AudioCacheServiceReceiver();
            if (cacheReceiver != null) {
                localBroadcastManager
                    .registerReceiver(cacheReceiver, intentFilter);
            }
        }

        // Dynamic broadcast receivers
        if (audioReceiver == null) {
            IntentFilter audioFilter =
                    new IntentFilter("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED");
            audioFilter.addAction("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED");
            audioFilter.addAction("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED");
            audioFilter.addAction("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED");
            audioFilter.addAction("com.mivorio.dev468896.app500418.broadcast.ERROR");
            audioFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioReceiver = new AudioServiceReceiver();
            if (audioReceiver != null) {
                localBroadcastManager.registerReceiver(
                        audioReceiver, audioFilter);
            }
        }
        if (ringtoneReceiver == null) {
            IntentFilter ringtoneFilter =
                    new IntentFilter("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_SET");
            ringtoneFilter.addAction("com.mivorio.dev468896.app500418.SetRingtoneService.ERROR");
            ringtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new SetRingtoneReceiver();
            if (ringtoneReceiver != null) {
                localBroadcastManager.registerReceiver(
                        ringtoneReceiver, ringtoneFilter);
            }
        }
        // Playlist manager results replace the playlist, stop the spinner or report errors.
        if (playlistReceiver == null) {
            IntentFilter playlistFilter =
                    new IntentFilter("com.mivorio.dev468896.app500418.Podcast_1604926162_43d7aa7377.PlaylistManager.broadcast.PLAYLIST_LOADED");
            playlistFilter.addAction("com.mivorio.dev468896.app500418.Podcast_1604926162_43d7aa7377.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            playlistFilter.addAction("com.mivorio.dev468896.app500418.Podcast_1604926162_43d7aa7377.PlaylistManager.broadcast.PLAYLIST_SAVED");
            playlistFilter.addAction("com.mivorio.dev468896.app500418.Podcast_1604926162_43d7aa7377.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            playlistFilter.addAction("com.mivorio.dev468896.app500418.Podcast_1604926162_43d7aa7377.PlaylistManager.broadcast.ERROR");
            playlistFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new PlaylistManagerReceiver();
            if (playlistReceiver != null) {
                localBroadcastManager.registerReceiver(
                        playlistReceiver, playlistFilter);
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // An expandable playlist is saved on stop unless the manager is already saving or
        // expanding.
        if (playlistExpandable && !Podcast_1604926162_43d7aa7377_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }

        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }

        // Only an established connection is unbound; serviceBinding is also reset so the next
        // onStart can bind again.
        if (serviceBound) {
            unbindService(audioConnection);
            serviceBound = false;
            serviceBinding = false;
        }
        // The adapter drops its cache before the service is released and unbound below.
        PlaylistAdapter2 adapter =
                (PlaylistAdapter2) recyclerView.getAdapter();
        if (adapter != null) {
            adapter.setCache((CacheSnapshot) null);
        }

        // Close current cache file
        AudioCacheService.release(this, cacheService);

        // Resetting cacheServiceStarted lets the next onStart start and bind the cache service
        // again.
        if (cacheServiceBound) {
            unbindService(cacheConnection);
            cacheServiceBound = false;
            cacheServiceStarted = false;
            cacheService = null;
        }

        if (cacheReceiver != null) {
            localBroadcastManager.unregisterReceiver(cacheReceiver);
            cacheReceiver = null;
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

        // The views are found again after restart.
        trackTitleView = null;
        seekBar = null;
        stopProgress();
    }

    @Override
    protected void onUserLeaveHint() {
    }

    /**
     * Receives the live-stream metadata fetch result. A null result is shown as the empty result.
     * An error records the stream's uri in lastBadHtml, so the next info request for that stream
     * shows the item's own title and description without fetching.
     */
    class TrackInfoListener implements Downloader.DownloadListener2 {
        final AudioItem item;

        TrackInfoListener(Context context, AudioItem item) {
            this.item = item;
        }

        @Override
        public void onDownloadComplete(DownloadResult result) {
            showTrackInfo(item, result != null ? result : DownloadResult.empty());
        }

        @Override
        public void onDownloadError(String streamUri, int code) {
            lastBadHtml = item.uri;
            showTrackInfo(item, DownloadResult.empty());
        }
    }

    /**
     * Failure is handled like success, falling back to the item's own title and description. The
     * task releases its retriever and hands over the tags it read. An empty title falls back to
     * item.title; missing artist, album or year become blank and are hidden.
     */
    class TrackInfoTaskListener implements MetadataListener {
        /**
         * The item whose metadata is being loaded; its title and description are the fallbacks.
         */
        final AudioItem item;

        TrackInfoTaskListener(Context context, AudioItem item) {
            this.item = item;
        }

        @Override
        public void onMetadataLoaded(TrackInfo metadata) {
            String title = null;
            String album = null;
            String artist = null;
            String year = null;
            if (metadata != null) {
                title = metadata.title;
                album = metadata.album;
                artist = metadata.artist;
                year = metadata.year;
            }

            // Only the title falls back to the item when empty; null artist, album or year become
            // "", which hides those sections.
            trackInfoTitle = (title != null && title.length() > 0) ? title : item.title;
            trackInfoArtist = (artist != null) ? artist : "";
            trackInfoAlbum = (album != null) ? album : "";
            trackInfoYear = (year != null) ? year : "";
            trackInfoShoutcast = "";
            trackInfoDescription = item.description;
            trackInfoScrollY = 0;

            // Clears the task and item before switching dialogs, so a later save does not restart
            // the fetch. Unlike showTrackInfo, this runs directly rather than through the handler.
            trackInfoTask = null;
            trackInfoItem = null;
            removeDialog(DIALOG_TRACK_INFO_PROGRESS);
            showingTrackInfo = true;
            showDialog(DIALOG_TRACK_INFO);
        }
    }

    public class SetRingtoneReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Both result actions are matched but nothing is done with them.
            final String action = intent.getAction();
            // Ignore result
            if ("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_SET".equals(action)) {

            } else if ("com.mivorio.dev468896.app500418.SetRingtoneService.ERROR".equals(action)) {

            }
        }
    }

    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            // wasPlayingThisPlaylist is computed against the old playlist before it is replaced;
            // it is also true when the service has no playlist.
            if ("com.mivorio.dev468896.app500418.Podcast_1604926162_43d7aa7377.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                boolean wasPlayingThisPlaylist = audioService != null &&
                        (audioService.getPlaylist() == null ||
                                audioService.getPlaylist().isSamePlaylist(playlist));
                Playlist.RepeatMode previousRepeatMode = getRepeatMode();
                Playlist.ShuffleMode previousShuffleMode = getShuffleMode();
                // The loaded playlist comes from the manager's static slot. A null slot leaves the
                // screen unchanged.
                Playlist loadedPlaylist = Podcast_1604926162_43d7aa7377_PlaylistManager.getCurrentPlaylist();
                if (loadedPlaylist != null) {
                    playlist = loadedPlaylist;
                    playlist.repeatMode = previousRepeatMode;
                    playlist.shuffleMode = previousShuffleMode;
                    syncPlaylistWithService(playlist);
                    refreshAdapter();
                    // Saving right after a load writes the list back with the repeat and shuffle
                    // modes just applied.
                    savePlaylist();
                    if (wasPlayingThisPlaylist) {
                        // Hands the new object to the service again, even where
                        // syncPlaylistWithService returned without doing so.
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 2;
                    }
                    hasTrackCountView();
                    hasPlayerControls();
                    useAudioCache();
                    supportInvalidateOptionsMenu();
                }
            } else if ("com.mivorio.dev468896.app500418.Podcast_1604926162_43d7aa7377.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // A failed load falls back to expanding the playlist from its resource arrays.
                expandPlaylist();
            } else if ("com.mivorio.dev468896.app500418.Podcast_1604926162_43d7aa7377.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                // Same handling as a load, without saving, since EXPAND was sent with
                // SAVE_AFTER_EXPANDING.
                boolean wasPlayingThisPlaylist = audioService != null &&
                        (audioService.getPlaylist() == null ||
                                audioService.getPlaylist().isSamePlaylist(playlist));
                Playlist.RepeatMode previousRepeatMode = getRepeatMode();
                Playlist.ShuffleMode previousShuffleMode = getShuffleMode();
                Playlist loadedPlaylist = Podcast_1604926162_43d7aa7377_PlaylistManager.getCurrentPlaylist();
                if (loadedPlaylist != null) {
                    playlist = loadedPlaylist;
                    playlist.repeatMode = previousRepeatMode;
                    playlist.shuffleMode = previousShuffleMode;
                    syncPlaylistWithService(playlist);
                    refreshAdapter();
                    if (wasPlayingThisPlaylist) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 2;
                    }
                    useAudioCache();
                    supportInvalidateOptionsMenu();
                }
                // The spinner stops whether or not a playlist was delivered.
                stopProgress();
            } else if ("com.mivorio.dev468896.app500418.Podcast_1604926162_43d7aa7377.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            } else if ("com.mivorio.dev468896.app500418.Podcast_1604926162_43d7aa7377.PlaylistManager.broadcast.ERROR".equals(action)) {
                final String statusName = intent.getStringExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS");
                if (statusName != null) {
                    // valueOf throws IllegalArgumentException for a name that is not a
                    // PlaylistStatus constant.
                    PlaylistStatus status =
                            PlaylistStatus.valueOf(statusName);
                    switch (status) {
                        // Only an expansion error is acted on: the spinner stops and a toast
                        // appears.
                        case ERROR_EXPANDING:
                            stopProgress();
                            // The feed could not be had: say so rather than leave the list empty.
                            Toast.makeText(Podcast_1604926162_43d7aa7377.this, R.string.playback_error_no_playlist, Toast.LENGTH_LONG).show();
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    // Track caching
    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            useAudioCache();
            final String action = intent.getAction();
            // A status change only redraws rows, which read cache status from the adapter's cache.
            if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
                RecyclerView.Adapter adapter =
                        recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED".equals(action) ||
                    "com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
                String fileName = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (fileName != null && fileName.length() > 0 && playlist != null) {
                    playlist.indexOfUri(fileName);
                }
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED".equals(action)) {
                String fileName = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                // The deletion toast appears only when the deleted uri belongs to this playlist.
                if (fileName != null && fileName.length() > 0 && playlist != null
                        && playlist.indexOfUri(fileName) != -1) {
                    Toast.makeText(Podcast_1604926162_43d7aa7377.this,
                            R.string.downloaded_file_deleted,
                            Toast.LENGTH_LONG).show();
                }
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED".equals(action)) {
                String filename = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILENAME");
                // Only loads of the two cache files set in cacheConnection trigger a new sync and
                // redraw.
                if (filename != null && (filename.equals("audio_cache.dat")
                        || filename.equals("Podcast_1604926162_43d7aa7377_cache.dat"))) {
                    startCacheSync();
                    RecyclerView.Adapter adapter =
                            recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED".equals(action)) {
                // Nothing to do
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR".equals(action)) {
                final String errorMessage = intent.getStringExtra(
                        "com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
                // Empty error messages are not shown.
                if (errorMessage != null && errorMessage.length() > 0) {
                    Toast.makeText(Podcast_1604926162_43d7aa7377.this, errorMessage, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    // Track service state
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            // Broadcasts are ignored while the service plays another playlist, so this screen's
            // rows and seek bar do not react to it.
            if (!isPlayingThisPlaylist()) {
                return;
            }
            if ("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED".equals(action)) {
                intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATE");
                intent.getIntExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);
                RecyclerView.Adapter adapter =
                        recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED".equals(action)) {
                // Moves the seek bar and time text to the broadcast position, defaulting to 0.
                if (seekBar != null) {
                    int seekPos = intent
                            .getIntExtra("com.mivorio.dev468896.app500418.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(seekPos);
                    setCurrentTimeText(formatTime(seekPos));
                    return;
                }
                hasPlayerControls();
            } else if ("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                hasNowPlayingView();
            } else if ("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED".equals(action)) {
                // Nothing to do
            } else if ("com.mivorio.dev468896.app500418.broadcast.ERROR".equals(action)) {
                String errorMessage = intent.getStringExtra(
                        "com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
                // A service error replaces the track title text with its message.
                if (errorMessage != null) {
                    setStatusText(errorMessage);
                }
            }
        }
    }

    /**
     * Brings cache records in line with the files on disk and the service's playback state, one
     * playlist row at a time. Work in the background returns whether anything changed, and
     * onPostExecute redraws the rows on the UI thread.
     */
    final class CacheSyncTask extends AsyncTask {
        public CacheSyncTask() {
        }

        @Override
        protected final Object doInBackground(Object[] args) {
            // The service references are copied once at the start, so later changes to the fields
            // do not affect a sync that is already running.
            final AudioCacheService cache = cacheService;
            final AudioService audioService = Podcast_1604926162_43d7aa7377.this.audioService;
            Playlist currentPlaylist = playlist;
            boolean listChanged = false;
            if (currentPlaylist != null && cache != null) {
                // With storage unavailable, every downloaded record counts as missing its file.
                boolean isCacheEnabled = StorageUtils.isStorageAvailable();
                boolean isAutoDownloadEnabled = StorageUtils.isStreamAllowed();
                if (audioService != null) {
                    boolean isPlayingList =
                            playlist.isSamePlaylist(audioService.getPlaylist());
                    AudioItem currentItem = isPlayingList ?
                            audioService.getCurrentItem() : AudioItem.empty();
                    int playlistSize = playlist.size();
                    // isCancelled is checked on every row, so onStop's cancel(true) ends the loop
                    // early.
                    for (int trackIndex = 0;
                         trackIndex < playlistSize && !isCancelled();
                         trackIndex++) {
                        AudioItem item = playlist.getItem(trackIndex);
                        if (item != null) {
                            String itemFromUri = item.uri;
                            boolean isSameTrack = item.isSameAs(currentItem);
                            if (cache.contains(itemFromUri)) {
                                CacheItem cacheItem =
                                        cache.getCacheItem(itemFromUri);
                                // Example: a downloaded file was deleted outside the app. The
                                // record still says downloaded, but the file is gone, so the flag
                                // is cleared and the list counts as changed.
                                if (cacheItem.downloaded) {
                                    // Orphaned item, delete if its file does not exist
                                    if (!(isCacheEnabled && cacheFileExists(cache, cacheItem.fileName))) {
                                        cache.setDownloaded(itemFromUri, false);
                                        listChanged = true;
                                    }
                                } else if (cacheItem.status == CacheItem.CacheStatus.DOWNLOADED) {
                                    // Make sure downloaded items exist
                                    if (isCacheEnabled && cacheFileExists(cache, cacheItem.fileName)) {
                                        // A DOWNLOADED status whose file exists gets the
                                        // downloaded flag; if the file is missing, the status
                                        // drops to NONE.
                                        cache.setDownloaded(itemFromUri, true);
                                    } else {
                                        cache.setStatus(itemFromUri, CacheItem.CacheStatus.NONE);
                                    }
                                    listChanged = true;
                                }
                                CacheItem.CacheStatus status = cacheItem.status;
                                // Queued remote episodes that are not live start downloading when
                                // streaming is allowed.
                                if (isAutoDownloadEnabled &&
                                        status == CacheItem.CacheStatus.QUEUED) {
                                    if (item.isRemote() && !item.type.isLiveStream()) {
                                        cache.download(item.uri, false);
                                    }
                                } else if ((status == CacheItem.CacheStatus.PLAYING ||
                                        status == CacheItem.CacheStatus.STREAMING) &&
                                        (!isPlayingList || !isSameTrack)) {
                                    // A stale PLAYING or STREAMING status on a row that is not the
                                    // service's current track becomes STOPPED.
                                    cache.setStatus(itemFromUri, CacheItem.CacheStatus.STOPPED);
                                    listChanged = true;
                                }
                            }
                            // The current row's status is set from the service: STREAMING or
                            // PLAYING while playing, PAUSED while paused. A stopped service leaves
                            // it unchanged.
                            if (isPlayingList && isSameTrack) {
                                CacheItem.CacheStatus status;
                                if (audioService.isPlaying()) {
                                    if (audioService.isStreaming()) {
                                        status = CacheItem.CacheStatus.STREAMING;
                                    } else {
                                        status = CacheItem.CacheStatus.PLAYING;
                                    }
                                } else {
                                    if (!audioService.isPaused()) {
                                        continue;
                                    }
                                    status = CacheItem.CacheStatus.PAUSED;
                                }
                                cache.setStatus(itemFromUri, status);
                                listChanged = true;
                            }
                        }
                    }
                } else {
                    // Without the audio service, only file reconciliation runs; rows that need no
                    // change are skipped so listChanged stays false.
                    int playlistSize = playlist.size();
                    for (int trackIndex = 0;
                         trackIndex < playlistSize && !isCancelled();
                         trackIndex++) {
                        AudioItem item = playlist.getItem(trackIndex);
                        if (item != null) {
                            String itemFromUri = item.uri;
                            if (cache.contains(itemFromUri)) {
                                CacheItem cacheItem =
                                        cache.getCacheItem(itemFromUri);
                                if (cacheItem.downloaded) {
                                    // Orphaned item, delete if its file does not exist
                                    if (isCacheEnabled && cacheFileExists(cache, cacheItem.fileName)) {
                                        continue;
                                    }
                                    cache.setDownloaded(itemFromUri, false);
                                } else {
                                    // Make sure downloaded items exist
                                    if (cacheItem.status != CacheItem.CacheStatus.DOWNLOADED) {
                                        continue;
                                    }
                                    if (isCacheEnabled && cacheFileExists(cache, cacheItem.fileName)) {
                                        cache.setDownloaded(itemFromUri, true);
                                    } else {
                                        cache.setStatus(itemFromUri, CacheItem.CacheStatus.NONE);
                                    }
                                }
                                listChanged = true;
                            }
                        }
                    }
                }
            } else if (playlist != null) {
                AudioCacheService service = cache;
            }
            // Autoboxed to Boolean for onPostExecute.
            return listChanged;
        }

        /**
         * Empty, so a cancelled sync redraws nothing.
         */
        @Override
        protected final void onCancelled() {
        }

        @Override
        protected final void onPostExecute(Object result) {
            Boolean listChanged = (Boolean) result;
            // Rows are redrawn only for a sync that finished uncancelled and changed something,
            // while the list still exists.
            if (!isCancelled() && listChanged && recyclerView != null) {
                RecyclerView.Adapter adapter =
                        recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }
}
