/*
 * Shows a podcast's episode list in a RecyclerView and drives playback and downloads through two
 * bound services, an audio service and an audio cache service. The list comes from a playlist
 * manager service: onCreate either asks it to load a saved JSON playlist, when the track resources
 * are expandable, or builds the playlist straight from resource arrays. Load, expand and error
 * outcomes come back as local broadcasts, which replace the playlist field, hand it to the audio
 * service and refresh the adapter. onStart binds both services and registers four local broadcast
 * receivers, and onStop saves, cancels the cache refresh task, unbinds and unregisters, so the
 * receivers and service fields are only live between those two calls. A background task reconciles
 * each item's cache status with the files on storage and with the service's playback state, while
 * context menu groups and options items map to play, pause, stop, rewind, download, delete, share,
 * track info and ringtone actions.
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
 * The activity passes itself to PlaylistAdapter2 as both the item-click and the context-menu
 * listener, so taps and long presses on rows come back to onItemClick and onCreateItemContextMenu,
 * and the transport buttons reach onClick.
 */
public class Podcast_1604906347_2f8f025579 extends MivorioActivity implements View.OnClickListener,
        PlaylistAdapter2.ItemClickListener, PlaylistAdapter2.ContextMenuListener
{
    /**
     * Passed to ActivityUtils.getActivityTitle to build the fallback share text when neither the
     * service nor the playlist yields any text.
     */
    int selectedIndex = -1;
    /**
     * Vertical scroll offset of the track info dialog's ScrollView. onSaveInstanceState reads it
     * from the view, onCreate restores it, onPrepareDialog reapplies it after layout, and
     * showTrackInfo resets it to 0 for a freshly fetched item.
     */
    int trackInfoScrollY;
    /**
     * Item whose details are being fetched. It is set before showDialog(DIALOG_GET_TRACK_INFO),
     * read by onPrepareDialog to start the fetch, and cleared when the fetch completes, fails, is
     * cancelled or the activity is destroyed. It is saved as a parcelable, and its presence after
     * a restore counts as the info dialog being open in onCreate.
     */
    AudioItem pendingItem;
    /**
     * The running info fetch, either a Downloader, an AssetInfoTask or a MetadataLoadTask. The
     * progress dialog's cancel listener and onDestroy cancel it with interruption.
     */
    TrackInfoTask infoTask;
    /**
     * URI of the live stream whose info fetch last reported Downloader.ERROR_BAD_HTML. It is
     * written from the Downloader error callback and read by isNewBadHtml, hence volatile, and it
     * survives rotation through the "LastBad7Html" state key.
     */
    volatile String lastBadHtml;
    /**
     * True when the track resource arrays need the playlist manager to expand them, as decided by
     * Playlist.isExpandable. It decides whether onRestart reloads or re-expands and whether onStop
     * saves the playlist.
     */
    private boolean playlistExpandable;
    /**
     * When set, refreshAdapter or the audio connection callback starts track 0 once, provided no
     * explicit autoPlayTrack is pending; both paths clear it after acting.
     */
    private boolean autoPlayPending;

    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    /**
     * The refresh menu item whose action view is expanded as a progress indicator while the
     * playlist expands. It is null before the menu exists and whenever downloadItem removed the
     * item.
     */
    private MenuItem refreshMenuItem;
    /**
     * Set when a refresh animation was requested while refreshMenuItem was still null, so
     * onCreateOptionsMenu can start it once the item exists. It is saved across rotation as
     * "StartProgressWhenActionReady" and cleared by stopRefreshAnimation.
     */
    private boolean gotoCurrentItem;
    /**
     * Whether the options menu keeps the refresh item; it is set true whenever the playlist is
     * expandable and is saved as "NeedRefreshAction".
     */
    private boolean downloadItem;

    /**
     * Playlist shown in the list. It stays null until built or loaded, is replaced on
     * PLAYLIST_LOADED and PLAYLIST_EXPANDED, and is swapped for the service's own instance when
     * the bound service already holds the same playlist.
     */
    private Playlist playlist;

    private int activityIndex;
    /**
     * Last text passed to setTrackTitle, kept so it can be saved and shown again after a restore.
     */
    private String statusText;
    /**
     * Cached view lookups, filled lazily by findViewById when first needed and dropped in onStop;
     * playTrack also drops trackTitleView.
     */
    private TextView trackTitleView;
    private SeekBar seekBar;
    private TextView currentTimeView;

    /**
     * The bound audio service, taken from the WeakBinder in audioConnection. It is null until
     * connected and again after onDestroy, so every use checks it.
     */
    private AudioService audioService;
    /**
     * audioBound means the connection callback has run; audioBinding means bindService was already
     * called. onStart checks both so it does not bind a second time while a bind is still in
     * flight.
     */
    private boolean audioBound = false;
    private boolean audioBinding = false;

    /**
     * The four receivers are created and registered in onStart only when null and are unregistered
     * and nulled in onStop, so each is registered at most once per start-stop cycle.
     */
    private AudioServiceReceiver audioReceiver;

    private SetRingtoneReceiver ringtoneReceiver;

    private PlaylistManagerReceiver playlistReceiver;

    private CacheSnapshot cacheListener;
    /**
     * Latest cache reconciliation task, cancelled in onStop so it stops walking the playlist once
     * the services are released.
     */
    private CacheRefreshTask cacheRefreshTask;
    /**
     * cacheBound is set by the connection callback; cacheStarted is set as soon as onStart starts
     * and binds the cache service, so a second onStart before the callback does not start it
     * again. onStop clears both.
     */
    private boolean cacheBound;
    private boolean cacheStarted;
    private AudioCacheService audioCacheService;
    private AudioCacheServiceReceiver cacheReceiver;

    /**
     * Local broadcast manager used to register every receiver, so only broadcasts sent through
     * LocalBroadcastManager inside this process reach them.
     */
    private LocalBroadcastManager broadcastManager;

    /**
     * Ringtone kind (1 ringtone, 2 notification, 3 alarm) and track index remembered while the
     * user is away in the write-settings screen or the permission dialog, with -1 meaning nothing
     * pending. The kind also serves as the requestPermissions request code, which is how
     * onRequestPermissionsResult matches it.
     */
    private int pendingPermissionGroup = -1;
    private int pendingPermissionItem = -1;

    /**
     * Refreshed from PodcastPreferences on every onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;

    /**
     * Single toast reused by setRepeatMode, so repeated repeat-mode changes replace the shown text
     * instead of queueing new toasts.
     */
    private Toast toast = null;

    /**
     * Static, so it is shared by all instances; it gates the download and download-and-play
     * context menu entries.
     */
    private static boolean allowCacheDownload = true;

    private int defaultSeekValue = 0xDFFFFFFF;
    private int buttonsView = 0xDFFFFFFF;

    /**
     * Feature switches for the context menu: the first three gate the ringtone, notification and
     * alarm groups 1 to 3 in onContextItemSelected, shareEnabled gates the share group 4, and
     * showShareAction decides whether the share item appears in the action bar.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    private boolean shareEnabled = true;
    private boolean showShareAction = true;

    /**
     * Shared by all instances; isAdEnabled asks it with the "none" key.
     */
    private static MivorioActivity.AdHelper adGate = new MivorioActivity.AdHelper();

    /**
     * Toggled on each blinkTask run to flip the current-time view between visible and invisible.
     */
    private boolean blinkVisible = false;
    /**
     * Created with the activity, so its runnables run on the thread that built the activity, which
     * is where the dialog and toast code posted to it expects to run.
     */
    private final Handler handler = new Handler();

    /**
     * Ids for the managed dialogs: the filled-in track info dialog and the indeterminate progress
     * dialog shown while the info is fetched.
     */
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_GET_TRACK_INFO = 3;
    private View trackInfoView;
    /**
     * True while the track info dialog is meant to be visible. It is saved across rotation,
     * cleared by the dialog's OK and cancel handlers, and shortens the playlist cache age in
     * onCreate.
     */
    boolean showingTrackInfo;
    private boolean retainedInstance;
    /**
     * Track index from the launching intent's "AutoPlayTrack" extra, read only on a fresh start.
     * The first of refreshAdapter or the audio connection callback to see it with both playlist
     * and service present plays it and resets it to -1, so it is acted on once.
     */
    private int autoPlayTrack = -1;

    /**
     * Text for the sections of the track info dialog; an empty or null value hides that section in
     * onPrepareDialog. All are saved and restored across rotation.
     */
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoTitle;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;

    private int displayRotation = -1;


    /**
     * Wraps createPlayIntent in a service PendingIntent for the download-and-play path. Because
     * flags are 0, a PendingIntent with the same request code and an equal intent would come back
     * with its old extras, so callers pass a fresh code from RequestCodes.next() for every track.
     */
    static PendingIntent createPendingIntent(Context context, Playlist playlist,
                                             int trackIndex, String trackTitle,
                                             int requestCode)
    {
        Intent intent = createPlayIntent(context, playlist, trackIndex, trackTitle);
        return PendingIntent.getService(context, requestCode, intent, 0);
    }

    /**
     * Builds a PLAY intent for AudioService that carries the track index, player type 2, the
     * playlist id when there is a playlist, the playlist manager's action prefix and, when
     * non-empty, the track title.
     */
    private static Intent createPlayIntent(Context context, Playlist playlist, int trackIndex, String trackTitle) {
        Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, context, AudioService.class);
        int playerType = 2;
        intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
        intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", playerType);
        if (playlist != null) {
            intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_ID", playlist.id);
        }
        intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_MANAGER_PREFIX",
                Podcast_1604906347_2f8f025579_PlaylistManager.getActionPrefix());
        if (trackTitle != null && !trackTitle.isEmpty()) {
            intent.putExtra("com.mivorio.dev468896.app500418.extra.TITLE", trackTitle);
        }
        // Also embeds a PendingIntent for the playlist manager's load intent on this activity's
        // JSON file, created with its own fresh request code so it does not collide with other
        // pending intents.
        Intent ind = Podcast_1604906347_2f8f025579_PlaylistManager.createLoadIntent(context,
                "Podcast_1604906347_2f8f025579_playlist.json");
        PendingIntent pind = PendingIntent.getService(context, RequestCodes.next(), ind, 0);
        intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_LOAD_INTENT", pind);
        return intent;
    }

    /**
     * Builds the share text "title (artist, album, date) uri" from an item and inserts it into the
     * listening_to string. For example, title "Ep", artist "Ann", album "Show", no date and uri
     * "u" give "Ep (Ann, Show) u". An item with no title but a URI gives just the URI, and a null
     * item gives an empty string inside the template.
     */
    private String buildNowPlayingText(AudioItem ai) {
        String nowPlaying = "";

        if (ai != null) {
            String title = ai.title;
            if (title != null && title.length() > 0) {
                String artist = ai.artist;
                String album = ai.album;
                String date = ai.date;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasDate = date != null && date.length() > 0;
                // The parenthetical is added only when at least one of artist, album or date is
                // non-empty, and its parts are joined by ", " in that fixed order.
                if (hasArtist || hasAlbum || hasDate) {
                    title += " (";
                    if (hasArtist) {
                        title += artist;
                        if (hasAlbum) {
                            title += ", " + album;
                        }
                        if (hasDate) {
                            // Dates are parsed by DateParser and rendered as an abbreviated date
                            // in the device locale, with no time shown.
                            Date d = DateParser.parse(date);
                            title += ", " + DateUtils.formatDateTime(this, d.getTime(), DateUtils.FORMAT_ABBREV_ALL
                                    | DateUtils.FORMAT_SHOW_DATE);
                        }
                    } else if (hasAlbum) {
                        title += album;
                        if (hasDate) {
                            Date d = DateParser.parse(date);
                            title += ", " + DateUtils.formatDateTime(this, d.getTime(), DateUtils.FORMAT_ABBREV_ALL
                                    | DateUtils.FORMAT_SHOW_DATE);
                        }
                    } else if (hasDate) {
                        Date d = DateParser.parse(date);
                        title += DateUtils.formatDateTime(this, d.getTime(), DateUtils.FORMAT_ABBREV_ALL
                                | DateUtils.FORMAT_SHOW_DATE);
                    }
                    title += ")";
                }
                nowPlaying = title;
                if (nowPlaying.length() > 0) {
                    nowPlaying += " ";
                }
                nowPlaying += ai.uri;
            } else if (ai.uri != null && ai.uri.length() > 0) {
                nowPlaying = ai.uri;
            }
        }

        String text = getString(R.string.listening_to, nowPlaying);

        return text;
    }

    /**
     * Reconciles the cache service's per-item state with the files on storage and with the audio
     * service's playback, off the main thread. It returns true only if some entry changed, and
     * onPostExecute then redraws the list. It is started by both service connection callbacks and
     * by the cache LOADED broadcast.
     */
    final class CacheRefreshTask extends AsyncTask<Void, Integer, Boolean> {

        public CacheRefreshTask() {
        }

        protected Boolean doInBackground(Void... inputs) {
            boolean changed = false;
            // Both services are copied into locals once, so fields nulled by onStop while the loop
            // runs do not change which service objects this run uses.
            final AudioCacheService cache = audioCacheService;
            final AudioService audioService = Podcast_1604906347_2f8f025579.this.audioService;
            if (playlist != null && cache != null) {
                String uri = null;
                // Storage availability and stream permission are read once per run and applied to
                // every item.
                boolean cacheAvailable = StorageUtils.isStorageAvailable();
                boolean reAdd = StorageUtils.isStreamAllowed();

                if (audioService != null) {
                    // When the service is playing another playlist, the current-item check
                    // compares against AudioItem.empty() rather than a track from that other list.
                    boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                    AudioItem curr = samePlaylist ? audioService.getCurrentItem() : AudioItem.empty();
                    int playlistSize = playlist.size();
                    int i;
                    for (i = 0; i < playlistSize; ++i) {
                        // Checked on every item so cancel(true) from onStop ends the walk early; a
                        // cancelled task then gets onCancelled instead of onPostExecute, so no
                        // redraw follows.
                        if (isCancelled()) {
                            break;
                        }
                        AudioItem ai = playlist.getItem(i);
                        if (ai != null) {
                            uri = ai.uri;
                            boolean isCurrentItem = ai.isSameAs(curr);
                            if (cache.contains(uri)) {
                                CacheItem ci = cache.getCacheItem(uri);
                                // Two-way repair. An entry flagged downloaded whose file is gone,
                                // or whose storage is unavailable, loses the flag. An entry with
                                // status DOWNLOADED but no flag gains the flag if its file exists,
                                // and otherwise drops back to NONE.
                                if (ci.downloaded) {
                                    boolean cachedFilePresent = cacheAvailable && checkCacheFile(cache, ci.fileName);
                                    if (!cachedFilePresent) {
                                        cache.setDownloaded(uri, false);
                                        changed = true;
                                    }
                                } else if (ci.status == CacheItem.CacheStatus.DOWNLOADED) {
                                    boolean cachedFilePresent = cacheAvailable && checkCacheFile(cache, ci.fileName);
                                    if (cachedFilePresent) {
                                        cache.setDownloaded(uri, true);
                                    } else {
                                        cache.setStatus(uri, CacheItem.CacheStatus.NONE);
                                    }
                                    changed = true;
                                }
                                CacheItem.CacheStatus status = ci.status;
                                // Items still QUEUED are sent to download again when streaming is
                                // allowed, but never live streams or items that are not
                                // downloadable.
                                if (reAdd && status == CacheItem.CacheStatus.QUEUED) {
                                    if (ai.isDownloadable() && !ai.type.isLiveStream()) {
                                        cache.download(ai.uri, false);
                                    }
                                } else if (status == CacheItem.CacheStatus.PLAYING || status == CacheItem.CacheStatus.STREAMING) {
                                    if (!samePlaylist || !isCurrentItem) {
                                        cache.setStatus(uri, CacheItem.CacheStatus.STOPPED);
                                        changed = true;
                                    }
                                }
                            }
                            // The current track's status is set from the service on every run,
                            // even when the cache has no entry for its URI yet: STREAMING or
                            // PLAYING while playing, PAUSED while paused, and left unchanged
                            // otherwise.
                            if (samePlaylist) {
                                if (isCurrentItem) {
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
                    }
                } else {
                    // With no audio service bound, only the file-presence repair runs; the
                    // play-state marks are left alone.
                    int playlistSize = playlist.size();
                    int i;
                    for (i = 0; i < playlistSize; ++i) {
                        if (isCancelled()) {
                            break;
                        }
                        AudioItem ai = playlist.getItem(i);
                        if (ai != null) {
                            uri = ai.uri;
                            if (cache.contains(uri)) {
                                CacheItem ci = cache.getCacheItem(uri);
                                if (ci.downloaded) {
                                    boolean cachedFilePresent = cacheAvailable && checkCacheFile(cache, ci.fileName);
                                    if (!cachedFilePresent) {
                                        cache.setDownloaded(uri, false);
                                        changed = true;
                                    }
                                } else if (ci.status == CacheItem.CacheStatus.DOWNLOADED) {
                                    boolean cachedFilePresent = cacheAvailable && checkCacheFile(cache, ci.fileName);
                                    if (cachedFilePresent) {
                                        cache.setDownloaded(uri, true);
                                    } else {
                                        cache.setStatus(uri, CacheItem.CacheStatus.NONE);
                                    }
                                    changed = true;
                                }
                            }
                        }
                    }
                }
            } else if (playlist != null) {
                AudioCacheService service = cache;
            }

            return changed;
        }

        @Override
        protected void onCancelled() {
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Redraws only when the run changed something and was not cancelled.
            if (!isCancelled() && result) {
                if (recyclerView != null) {
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    // True if the cached file for the given entry exists on storage
    private boolean checkCacheFile(AudioCacheService cache, String file) {
        // An empty or null file name counts as absent, as does a missing cache service, so those
        // entries are treated as not downloaded.
        return cache != null && file != null && file.length() > 0
                && new File(cache.getFilePath(file)).exists();
    }

    /**
     * Updates the list and the seek bar from the audio service's broadcasts, but only while the
     * service plays this activity's playlist; every other broadcast returns at the first check.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();

            if (!isPlayingPlaylist()) {
                return;
            }

            if ("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED".equals(action)) {
                String sState = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATE");
                int playerType = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);

                // recyclerView is set in onCreate and this receiver is registered only in onStart,
                // so it is already set here.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED".equals(action)) {
                if (seekBar != null) {
                    // The position extra is in milliseconds, defaulting to 0, and is formatted for
                    // the time view, so 65000 shows as one minute and five seconds.
                    int position = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.SEEK_POSITION", 0);

                    seekBar.setProgress(position); // In milliseconds

                    if (currentTimeView == null) {
                        currentTimeView = (TextView) findViewById(R.id.time_current);
                    }
                    if (currentTimeView != null) {
                        currentTimeView.setText(FormatUtils.formatMilliseconds(position));
                    }
                }
            } else if ("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
            } else if ("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED".equals(action)) {
            } else if ("com.mivorio.dev468896.app500418.broadcast.ERROR".equals(action)) {
                // An error message from the service replaces the track title text; a missing
                // message leaves the title unchanged.
                String msg = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
                if (msg != null) {
                    setTrackTitle(msg);
                }
            }
        }
    }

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
     * Asks the playlist manager to load this activity's saved JSON playlist, passing maxAgeMillis
     * through the MAX_AGE extra. The answer comes back to PlaylistManagerReceiver as
     * PLAYLIST_LOADED, or as PLAYLIST_NOT_LOADED, which triggers expandPlaylist.
     */
    private void requestPlaylistLoad(long maxAgeMillis) {
        Intent intent = new Intent("com.mivorio.dev468896.app500418.Podcast_1604906347_2f8f025579.PlaylistManager.action.LOAD",
                null, this, Podcast_1604906347_2f8f025579_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME",
                "Podcast_1604906347_2f8f025579_playlist.json");
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(intent);
    }

    /**
     * The playlist reaches the manager through the static setCurrentPlaylist, not through the
     * intent, so it has to be set before the service is started.
     */
    private void savePlaylist() {
        Intent intent = new Intent("com.mivorio.dev468896.app500418.Podcast_1604906347_2f8f025579.PlaylistManager.action.SAVE",
                null, this, Podcast_1604906347_2f8f025579_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME",
                "Podcast_1604906347_2f8f025579_playlist.json");
        Podcast_1604906347_2f8f025579_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * Seeds the manager with an empty playlist carrying this list's id, source, modes and episode
     * activity class, then passes the resource array ids for files, titles, descriptions and types
     * to expand. SAVE_AFTER_EXPANDING asks the manager to save the result, which is why the
     * EXPANDED handler does not save again.
     */
    private void expandPlaylist() {
        Intent intent = new Intent("com.mivorio.dev468896.app500418.Podcast_1604906347_2f8f025579.PlaylistManager.action.EXPAND",
                null, getApplicationContext(), Podcast_1604906347_2f8f025579_PlaylistManager.class);
        Playlist.PlaylistExpander builder = new Playlist.PlaylistExpander(this);
        builder.id = "Podcast_1604906347_2f8f025579/podcast_playlist_129";
        builder.source = Playlist.PlaylistSource.MANUAL;
        builder.shuffleMode = getShuffleMode();
        builder.repeatMode = Playlist.RepeatMode.OFF;
        builder.activityClassName = "com.mivorio.dev468896.app500418.Podcast_1604906347_2f8f025579_Episode";
        Podcast_1604906347_2f8f025579_PlaylistManager.setCurrentPlaylist(builder.build());
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILES_RES_ID",
                R.array.Podcast_1604906347_2f8f025579_track_files);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TITLES_RES_ID",
                R.array.Podcast_1604906347_2f8f025579_track_titles);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                R.array.Podcast_1604906347_2f8f025579_track_descriptions);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                R.array.Podcast_1604906347_2f8f025579_track_types);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME",
                "Podcast_1604906347_2f8f025579_playlist.json");
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);
        // The spinner started here is stopped by the PLAYLIST_EXPANDED handler or by an
        // ERROR_EXPANDING status.
        startRefreshAnimation();
    }

    /**
     * Attaches the playlist to the list, creating the adapter on first use and otherwise swapping
     * in the new playlist and, when bound, the cache. It then restores the saved scroll position
     * and handles a one-shot autoplay request.
     */
    private void refreshAdapter() {
        if (recyclerView == null) {
            return;
        }
        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(new PlaylistAdapter2(this, this, this, playlist, audioCacheService,
                    R.layout.podcast_list_row_podcast_1604906347_2f8f025579));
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
            if (autoPlayTrack >= 0) {
                boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                // A request only starts playback if the service is stopped, or is paused on a
                // different playlist, since && binds tighter than ||. A service paused on this
                // same list is left paused, and the request is cleared either way.
                if (audioService.isStopped() || audioService.isPaused() && !samePlaylist) {
                    playTrack(autoPlayTrack);
                }
                autoPlayTrack = -1;
            } else {
                // Returns before clearing anything when no request is pending, so the line below
                // runs only after an autoplay request was handled.
                if (!autoPlayPending) {
                    return;
                }
                boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped() || audioService.isPaused() && !samePlaylist) {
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
     * Scrolls to the index saved by saveListState under "listIndex" in the activity's private
     * preferences, or to the top when nothing was saved.
     */
    private void restoreListPosition() {
        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        if (prefs != null) {
            int index = prefs.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(index);
            }
        }
    }

    /**
     * Saves the first fully visible row, storing 0 when no row is fully visible (-1), together
     * with the playlist's playback state name and current index. commit writes synchronously, so
     * the values are on disk before the activity goes on.
     */
    private void saveListState() {
        if (layoutManager != null) {
            int index = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (index == -1) {
                index = 0;
            }
            SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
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
     * True only when both the service and the playlist exist and the service holds this same
     * playlist.
     */
    private boolean isPlayingPlaylist() {
        return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    /**
     * Before Android M there is no runtime write-settings check, so it returns true.
     */
    private boolean canWriteSettings() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? Settings.System.canWrite(this) : true;
    }

    /**
     * A missing TelephonyManager counts as having a phone; only PHONE_TYPE_NONE means no phone,
     * which setRingtone uses to refuse ringtones on such devices.
     */
    private boolean hasPhone() {
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    private static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Returns "podcast_event".
     */
    private static String getEventName() {
        return "Podcast".toLowerCase() + "_event";
    }

    // Hands the freshly loaded playlist to the audio service, keeping the current track when possible
    private void applyPlaylistChange(Playlist newPlaylist) {
        // Does nothing until both the service and the new playlist exist.
        if (audioService != null && newPlaylist != null) {
            Playlist current = audioService.getPlaylist();
            if (current != null) {
                Playlist.prepare();
                // When the service's playlist is not this activity's current one, its current
                // track is carried over. For example, if the service sits at index 3 on episode X
                // and the reloaded list has a new episode at the top, index 3 now holds another
                // item, indexOf finds X at 4, and the new list's current index becomes 4. A
                // service playing a different playlist id is left untouched.
                if (!current.matches((Object) playlist)) {
                    if (!current.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    int index = current.getCurrentIndex();
                    // The old index is kept if it still points at the service's current item.
                    // Otherwise the item is searched by identity and then by URI; with no current
                    // item the index is -1.
                    if (index == -1 || !AudioItem.areSame(newPlaylist.getItem(index), audioService.getCurrentItem())) {
                        AudioItem curr = audioService.getCurrentItem();
                        if (curr != null) {
                            index = newPlaylist.indexOf(curr);
                            if (index == -1) {
                                index = newPlaylist.indexOfUri(curr.uri);
                            }
                        } else {
                            index = -1;
                        }
                    }
                    // isValidIndex rejects -1 and out-of-range indexes, so a track that could not be
                    // found leaves the new list's current index as it was.
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // The new list takes over the service's playback state so the rows show the right
                // play or pause marks.
                newPlaylist.state = audioService.getState();
            }
            audioService.setPlaylist(newPlaylist);
            audioService.playerType = 2;
        }
    }

    /**
     * Handles the playlist manager's outcomes. LOADED and EXPANDED adopt the manager's static
     * current playlist, force repeat OFF, apply the shuffle mode, push the list to the audio
     * service and refresh the adapter; LOADED also saves it back. NOT_LOADED starts an expansion
     * instead, and an ERROR with status ERROR_EXPANDING stops the spinner and tells the user.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("com.mivorio.dev468896.app500418.Podcast_1604906347_2f8f025579.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Computed before the playlist field is replaced, so it compares the service's
                // list with the old playlist: the service is updated when it has no list or was
                // already on this one.
                boolean updateService = audioService != null && (audioService.getPlaylist() == null
                        || audioService.getPlaylist().isSamePlaylist(playlist));
                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                Playlist loaded = Podcast_1604906347_2f8f025579_PlaylistManager.getCurrentPlaylist();
                if (loaded != null) {
                    playlist = loaded;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    applyPlaylistChange(playlist);
                    refreshAdapter();
                    savePlaylist();
                    if (updateService) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 2;
                    }
                    // Rebuilds the options menu so the go-to-current-track item re-checks its
                    // visibility against the new playlist.
                    supportInvalidateOptionsMenu();
                }
            } else if ("com.mivorio.dev468896.app500418.Podcast_1604906347_2f8f025579.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                expandPlaylist();
            } else if ("com.mivorio.dev468896.app500418.Podcast_1604906347_2f8f025579.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                boolean updateService = audioService != null && (audioService.getPlaylist() == null
                        || audioService.getPlaylist().isSamePlaylist(playlist));
                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                Playlist loaded = Podcast_1604906347_2f8f025579_PlaylistManager.getCurrentPlaylist();
                if (loaded != null) {
                    playlist = loaded;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    applyPlaylistChange(playlist);
                    refreshAdapter();
                    if (updateService) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 2;
                    }
                    supportInvalidateOptionsMenu();
                }
                stopRefreshAnimation();
            } else if ("com.mivorio.dev468896.app500418.Podcast_1604906347_2f8f025579.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            } else if ("com.mivorio.dev468896.app500418.Podcast_1604906347_2f8f025579.PlaylistManager.broadcast.ERROR".equals(action)) {
                String sStatus = intent.getStringExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS");
                if (sStatus != null) {
                    // valueOf throws IllegalArgumentException if the status string is not the name
                    // of a PlaylistStatus constant.
                    PlaylistStatus status = PlaylistStatus.valueOf(sStatus);
                    switch (status) {
                        case ERROR_EXPANDING:
                            stopRefreshAnimation();
                            // The feed could not be had: say so rather than leave the list empty.
                            Toast.makeText(Podcast_1604906347_2f8f025579.this, R.string.playback_error_no_playlist, Toast.LENGTH_LONG).show();
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * Reacts to the cache service. A status change redraws the list, a deletion of a track in this
     * playlist shows a toast, and a finished load of either the shared legacy cache file or this
     * activity's own file starts a fresh reconciliation pass and redraws. Error messages are shown
     * as toasts when non-empty.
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
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED".equals(action)
                    || "com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
                String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0 && playlist != null) {
                    playlist.indexOfUri(fromUri);
                }
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED".equals(action)) {
                String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                // The toast appears only when the deleted URI belongs to this playlist, so
                // deletions made from other lists stay silent.
                if (fromUri != null && fromUri.length() > 0 && playlist != null
                        && playlist.indexOfUri(fromUri) != -1) {
                    Toast.makeText(Podcast_1604906347_2f8f025579.this, R.string.downloaded_file_deleted,
                            Toast.LENGTH_LONG).show();
                }
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED".equals(action)) {
                String file = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILENAME");
                if (file != null && (file.equals("audio_cache.dat")
                        || file.equals("Podcast_1604906347_2f8f025579_cache.dat"))) {
                    cacheRefreshTask = new CacheRefreshTask();
                    if (cacheRefreshTask != null) {
                        cacheRefreshTask.execute();
                    }
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED".equals(action)) {

            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR".equals(action)) {
                String msg = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
                if (msg != null && msg.length() > 0) {
                    Toast.makeText(Podcast_1604906347_2f8f025579.this,
                            msg, Toast.LENGTH_LONG).show();
                }
            }

        }
    }

    /**
     * Takes the service out of a WeakBinder, so the reference can be null and the setup block then
     * does nothing. A service with no playlist or an empty one gets this playlist; a service
     * already holding the same playlist has its instance adopted here and in the adapter, so index
     * and state match the service. A service on a different, non-empty playlist is left alone.
     */
    private ServiceConnection audioConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            audioService = (AudioService) ((WeakBinder) service).reference.get();
            audioBound = true;

            if (playlist != null && audioService != null) {
                Playlist servicePlaylist = audioService.getPlaylist();
                if (servicePlaylist == null || servicePlaylist.size() == 0) {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 2;
                    audioService.setAutoPlay(true);
                } else {
                    if (playlist.isSamePlaylist(servicePlaylist)) {
                        playlist = servicePlaylist;
                        audioService.playerType = 2;
                        audioService.setAutoPlay(true);
                        PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.setPlaylist(servicePlaylist);
                        }
                    }
                }
                // After connecting, a reconciliation pass runs, then any pending autoplay: an
                // explicit track wins over the track 0 request, and both flags are cleared so the
                // request fires once.
                cacheRefreshTask = new CacheRefreshTask();
                if (cacheRefreshTask != null) {
                    cacheRefreshTask.execute();
                }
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
        public void onServiceDisconnected(ComponentName name) {
            // Only the bound flag is cleared; audioService keeps its last reference until onStop
            // unbinds or onDestroy drops it.
            audioBound = false;
        }
    };

    /**
     * Takes the cache service out of its WeakBinder, folds the legacy shared "audio_cache.dat"
     * into it and switches it to this activity's own cache file, the same step onStart repeats
     * when the service is already bound. It then hands the cache to the adapter and starts a
     * reconciliation pass.
     */
    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            audioCacheService = (AudioCacheService) ((WeakBinder) service).reference.get();
            cacheBound = true;

            audioCacheService.mergeAndDelete("audio_cache.dat");
            audioCacheService.setCurrentFile("Podcast_1604906347_2f8f025579_cache.dat");

            // Autoplay is switched on in the audio service only while it holds this playlist.
            if (audioService != null && playlist != null
                    && playlist.isSamePlaylist(audioService.getPlaylist())) {
                audioService.setAutoPlay(true);
            }

            PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setCache(audioCacheService);
            }

            cacheRefreshTask = new CacheRefreshTask();
            if (cacheRefreshTask != null) {
                cacheRefreshTask.execute();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // The adapter loses its cache so rows stop reading from a service that is gone.
            cacheBound = false;
            cacheListener = null;
            PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setCache((CacheSnapshot) null);
            }
        }
    };

    /**
     * Plays a track by index: it first moves the playlist's current index, then takes the row's
     * item from the adapter, and does nothing more when there is no item or no service. The PLAY
     * intent carries TRACK_INDEX and, if the cache has a stored position of 0 or more, SEEK_TO, so
     * a track left at 125000 ms resumes there.
     */
    private void playTrack(int which) {
        if (playlist != null) {
            playlist.setCurrentIndex(which);
        }
        PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
        AudioItem item = adapter != null ? adapter.getItem(which) : null;
        if (item != null) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.playerType = 2;
                audioService.setAutoPlay(true);
                Intent intent = new Intent(audioService.getPlayAction(), null,
                        Podcast_1604906347_2f8f025579.this,
                        audioService.getClass());
                intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", which);
                if (audioCacheService != null) {
                    int pos = audioCacheService.getPosition(item.uri);
                    if (pos >= 0) {
                        intent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", pos);
                    }
                }
                startService(intent);

                // Dropped so the next setTrackTitle looks the view up again.
                trackTitleView = null;
                // If the service is not bound, the same PLAY intent is also used to bind, so later
                // broadcasts and menu checks have a service reference.
                if (!audioBound) {
                    audioBinding = true;
                    bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
                }
            }
        }
    }

    /**
     * Each run flips the current-time view between visible and invisible, and does nothing until
     * that view has been looked up.
     */
    private BlinkTimer blinkTask = new BlinkTimer(new Runnable() {
        @Override
        public void run() {
            if (currentTimeView != null) {
                currentTimeView.setVisibility(blinkVisible ? View.VISIBLE : View.INVISIBLE);
                blinkVisible = !blinkVisible;
            }
        }
    });

    /**
     * Copies the service position in milliseconds into the seek bar and time view. A position of
     * -1 means none, which shows "0:00". The runnable reposts itself one second later only while
     * the service is playing, so the loop ends by itself on pause or stop.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (audioService != null) {
                if (seekBar != null) {
                    int pos = audioService.getPosition();
                    if (pos != -1) {
                        seekBar.setProgress(pos); // In milliseconds

                        if (currentTimeView == null) {
                            currentTimeView = (TextView) findViewById(R.id.time_current);
                        }
                        if (currentTimeView != null) {
                            currentTimeView.setText(FormatUtils.formatMilliseconds(pos));
                        }
                    } else {
                        seekBar.setProgress(pos); // In milliseconds

                        if (currentTimeView == null) {
                            currentTimeView = (TextView) findViewById(R.id.time_current);
                        }
                        if (currentTimeView != null) {
                            currentTimeView.setText("0:00");
                        }
                    }
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressUpdater, 1000);
                    }
                }
            }
        }
    };

    /**
     * Stores the text for state saving and shows it in the track title view if that view is in the
     * layout.
     */
    private void setTrackTitle(String status) {
        statusText = status;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(status);
        }
    }

    /**
     * Maps the three RingtoneManager types to their labels for toasts and throws
     * IllegalArgumentException for any other value; setRingtone is only ever given those three.
     */
    private String getRingtoneTypeName(int kind) {
        int nameId = 0;
        switch (kind) {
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
                throw new IllegalArgumentException("Invalid type: " + kind);
        }
        return getString(nameId);
    }

    @Override
    public void onItemClick(int position) {
        // Negative positions, such as RecyclerView's -1 for no position, are ignored.
        if (position < 0) {
            return;
        }

        // Launch the appropriate layout for the clicked item
        Intent intent = new Intent(this, Podcast_1604906347_2f8f025579_Episode.class);
        // CLEAR_TOP reuses an episode screen already on the back stack instead of stacking another
        // one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("TRACK_INDEX", position);
        // The episode screen gets the playlist through the static setCurrentPlaylist and only the
        // index through the intent, and the launch itself is handed to AdLoader.showInterstitial
        // with an IntentLauncher.
        Podcast_1604906347_2f8f025579_PlaylistManager.setCurrentPlaylist(playlist);
        AdLoader.showInterstitial(this, new IntentLauncher(this, intent));
    }

    /**
     * Builds a row's long-press menu. Each entry's group id names the action and its item id is
     * the track index, which onContextItemSelected reads back. A remote, downloadable, uncached
     * item gets download, stream and cancel choices according to its cache status, while any other
     * item gets play, pause, stop, rewind and delete. Nothing is added for an invalid index.
     */
    @Override
    public void onCreateItemContextMenu(ContextMenu menu, int item) {
        if (playlist != null && playlist.isValidIndex(item)) {
            AudioItem ai = playlist.getItem(item);
            if (ai != null) {
                menu.setHeaderTitle(ai.title);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (audioCacheService != null) {
                boolean isCurrent;
                // Cache status table for a remote uncached item: NONE gives download-and-play
                // (11), download (12) and stream (14); STREAMING gives only download (12);
                // DOWNLOADING gives only cancel (13); QUEUED gives stream (14). Groups 11 and 12
                // also need allowCacheDownload.
                if (ai != null && ai.isDownloadable() && !ai.isLocalFile()
                        && !audioCacheService.isCached(ai.uri)) {
                    if (allowCacheDownload) {
                        boolean updateCacheVisible = false;
                        if (audioCacheService != null) {
                            CacheItem.CacheStatus status = audioCacheService.getStatus(ai.uri);
                            if (status != CacheItem.CacheStatus.QUEUED && status != CacheItem.CacheStatus.DOWNLOADING
                                    && status != CacheItem.CacheStatus.DOWNLOADED && status != CacheItem.CacheStatus.PLAYING) {
                                updateCacheVisible = true;
                            }
                        }
                        if (updateCacheVisible) {
                            if (audioCacheService.getStatus(ai.uri) != CacheItem.CacheStatus.STREAMING) {
                                menu.add(11, item, 0, R.string.audio_context_menu_download_and_play);
                            }
                            menu.add(12, item, 0, R.string.audio_context_menu_download);
                        }
                    }
                    boolean cancelUpdateVisible = false;
                    if (audioCacheService != null) {
                        cancelUpdateVisible = audioCacheService.getStatus(ai.uri) == CacheItem.CacheStatus.DOWNLOADING;
                    }
                    if (cancelUpdateVisible) {
                        menu.add(13, item, 0, R.string.audio_context_menu_cancel_download);
                    }
                    boolean streamVisible = false;
                    if (audioCacheService != null) {
                        CacheItem.CacheStatus status = audioCacheService.getStatus(ai.uri);
                        if (status != CacheItem.CacheStatus.STREAMING && status != CacheItem.CacheStatus.DOWNLOADING
                                && status != CacheItem.CacheStatus.DOWNLOADED && status != CacheItem.CacheStatus.PLAYING) {
                            streamVisible = true;
                        }
                    }
                    if (streamVisible) {
                        menu.add(14, item, 0, R.string.audio_context_menu_stream);
                    }
                    // Pause, stop and rewind are offered only for the service's current track of
                    // this playlist; another track gets rewind only when the cache holds a resume
                    // position above 0.
                    isCurrent = audioService != null && playlist.isSamePlaylist(audioService.getPlaylist())
                            && playlist.isCurrentIndex(item);
                    if (isCurrent && audioService.isPlaying()) {
                        menu.add(16, item, 0, R.string.audio_context_menu_pause);
                    }
                    if (isCurrent && (audioService.isPlaying() || audioService.isPaused())) {
                        menu.add(17, item, 0, R.string.audio_context_menu_stop);
                        if (audioService != null && audioService.getPosition() > 0) {
                            menu.add(18, item, 0, R.string.audio_context_menu_rewind);
                        }
                    } else if (audioCacheService.getPosition(ai.uri) > 0) {
                        menu.add(18, item, 0, R.string.audio_context_menu_rewind);
                    }
                } else {
                    isCurrent = audioService != null && playlist.isSamePlaylist(audioService.getPlaylist())
                            && playlist.isCurrentIndex(item);
                    // This branch decides from the playlist's own saved state rather than asking
                    // the service, so Play is hidden only for the current track while that state
                    // is Playing.
                    AudioService.PlaybackState playerState = playlist.state;
                    if (!isCurrent || playerState != AudioService.PlaybackState.Playing) {
                        menu.add(15, item, 0, R.string.audio_context_menu_play);
                    }
                    if (isCurrent) {
                        if (playerState == AudioService.PlaybackState.Playing
                                || playerState == AudioService.PlaybackState.Preparing) {
                            menu.add(16, item, 0, R.string.audio_context_menu_pause);
                        }
                        if (playerState != AudioService.PlaybackState.Stopped) {
                            menu.add(17, item, 0, R.string.audio_context_menu_stop);
                        }
                        if (audioService != null && audioService.getPosition() > 0) {
                            menu.add(18, item, 0, R.string.audio_context_menu_rewind);
                        }
                    } else if (audioCacheService.getPosition(ai.uri) > 0) {
                        menu.add(18, item, 0, R.string.audio_context_menu_rewind);
                    }
                    // Delete appears only for items the cache reports as cached.
                    boolean removeFromCacheVisible = ai != null && audioCacheService.isCached(ai.uri);
                    if (removeFromCacheVisible) {
                        menu.add(19, item, 0, R.string.audio_context_menu_delete);
                    }
                }
            }
            // Share is added last for any valid row while shareEnabled is set.
            if (shareEnabled) {
                menu.add(4, item, 0, R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    protected void applyColors(int newIndex, int oldIndex) {
        // -1 means no new index, so the last one is kept.
        if (newIndex != -1) {
            activityIndex = newIndex;
        }
    }

    /**
     * Expands the refresh item's action view as a spinner when the item exists. Otherwise it sets
     * gotoCurrentItem so onCreateOptionsMenu starts the spinner once the menu is built.
     */
    private void startRefreshAnimation() {
        boolean useProgress;

        if (refreshMenuItem != null) {
            MenuItemCompat.expandActionView(refreshMenuItem);
            useProgress = false;
        } else {
            useProgress = true;
        }
        gotoCurrentItem = useProgress;
    }

    private void stopRefreshAnimation() {
        if (refreshMenuItem != null) {
            MenuItemCompat.collapseActionView(refreshMenuItem);
        }
        gotoCurrentItem = false;
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected boolean isAdEnabled() {
        return adGate.isEnabled(this, "none");
    }

    @Override
    public String[] getActivityClasses() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected String getActivityType() {
        return "Podcast";
    }

    @Override
    protected String getActivityTitle() {
        return getString(R.string.Podcast_1604906347_2f8f025579_activity_title);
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
    public void loadAds() {
        super.loadAds();
        LinearLayout adView = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdLoader.loadBanner(this, adView);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 50 is the return from the write-settings screen opened in requestWriteSettings.
        // If the permission is now granted and a request is pending, it continues with the storage
        // permission step for the same kind and track; otherwise the pending request is dropped.
        if (requestCode == 50) {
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

    @Override
    public void onClick(View view) {
        Intent intent;

        if (view != null) {
            int id = view.getId();
            // Play hands this playlist to the service and plays its current index, or 0 when there
            // is no playlist.
            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 2;
                    intent = new Intent(audioService.getPlayAction(), null,
                            Podcast_1604906347_2f8f025579.this, audioService.getClass());
                    int index = playlist != null ? playlist.getCurrentIndex() : 0;
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", index);
                    int playerType = 2;
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", playerType);
                    startService(intent);

                    String label = getEventName();
                    String desc = getString(R.string.Podcast_1604906347_2f8f025579_activity_title);
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    intent = new Intent(audioService.getPauseAction(), null,
                            Podcast_1604906347_2f8f025579.this, audioService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    intent = new Intent(audioService.getStopAction(), null,
                            Podcast_1604906347_2f8f025579.this, audioService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.prev) {
                // While the service plays this playlist, previous and next go through the service.
                // Otherwise only the playlist's own index moves and the list redraws, which shifts
                // the highlighted row without starting playback.
                if (isPlayingPlaylist()) {
                    intent = new Intent(audioService.getPreviousAction(), null,
                            Podcast_1604906347_2f8f025579.this, audioService.getClass());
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
            } else if (id == R.id.next) {
                if (isPlayingPlaylist()) {
                    intent = new Intent(audioService.getNextAction(), null,
                            Podcast_1604906347_2f8f025579.this, audioService.getClass());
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
            } else if (id == R.id.indicator_shuffle) {
                Playlist.ShuffleMode mode = getShuffleMode();
                if (mode == Playlist.ShuffleMode.SEQUENTIAL) {
                    mode = Playlist.ShuffleMode.SHUFFLE;
                    String msg = getString(R.string.audio_shuffle_is_on);
                } else {
                    mode = Playlist.ShuffleMode.SEQUENTIAL;
                    String msg = getString(R.string.audio_shuffle_is_off);
                }
            } else if (id == R.id.indicator_repeat) {
                Playlist.RepeatMode mode = Playlist.RepeatMode.OFF;
                switch (mode) {
                    case OFF:
                        mode = Playlist.RepeatMode.ONE_TRACK;
                        String msg = getString(R.string.repeating_current_song);
                        setRepeatMode(mode, msg);
                        break;
                    case ONE_TRACK:
                        mode = Playlist.RepeatMode.ALL_TRACKS;
                        msg = getString(R.string.repeating_all_songs);
                        setRepeatMode(mode, msg);
                        break;
                    case ALL_TRACKS:
                        mode = Playlist.RepeatMode.OFF;
                        msg = getString(R.string.repeat_is_off);
                        setRepeatMode(mode, msg);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Applies the mode to the service and the playlist and saves its name under "REPEAT_MODE" in
     * the shared preferences file named there, so it survives restarts. A null or empty message,
     * which the options menu passes, shows no toast.
     */
    private void setRepeatMode(Playlist.RepeatMode mode, String msg) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.repeatMode = mode;
        }

        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev468896.app500418.SoundBoardActivity",
                Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }

        if (msg != null && msg.length() > 0) {
            if (msg != null && msg.length() > 0) {
                if (toast == null) {
                    toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
                }
                if (toast != null) {
                    toast.setText(msg);
                    toast.show();
                }
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The item id is the track index given to menu.add in onCreateItemContextMenu.
        int index = item.getItemId();
        // A -1 item id skips every group and falls through to the superclass.
        if (index != -1) {
            switch (item.getGroupId()) {
                // Stream (14) and play (15) both go through playTrack; whether the service streams
                // or plays the cached file is left to the service.
                case 14:
                case 15: {
                    playTrack(index);
                    String label = getEventName();
                    String desc = getString(R.string.Podcast_1604906347_2f8f025579_activity_title);
                    break;
                }
                // Pause (16) and stop (17) act only when the row is the current track of the
                // playlist the service holds; for any other row they do nothing and the event
                // still counts as handled.
                case 16:
                    if (audioService != null && playlist != null) {
                        boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                        boolean isCurrent = samePlaylist && playlist.isCurrentIndex(index);
                        if (isCurrent) {
                            audioService.playerType = 2;
                            audioService.setAutoPlay(true);
                            Intent intent = new Intent(audioService.getPauseAction(), null,
                                    Podcast_1604906347_2f8f025579.this, audioService.getClass());
                            startService(intent);
                        }
                    }
                    break;
                case 17:
                    if (audioService != null && playlist != null) {
                        boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                        boolean isCurrent = samePlaylist && playlist.isCurrentIndex(index);
                        if (isCurrent) {
                            audioService.playerType = 2;
                            audioService.setAutoPlay(true);
                            Intent intent = new Intent(audioService.getStopAction(), null,
                                    Podcast_1604906347_2f8f025579.this, audioService.getClass());
                            startService(intent);
                        }
                    }
                    break;
                // Rewind (18) seeks the service to 0 for the current track and always clears the
                // cache's stored position, so the next playTrack sends SEEK_TO 0 instead of
                // resuming. For a row that is not current it only clears the stored position, and
                // needs the bound cache service for that.
                case 18:
                    if (audioService != null && playlist != null) {
                        boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                        boolean isCurrent = samePlaylist && playlist.isCurrentIndex(index);
                        boolean needRefresh = false;
                        if (isCurrent) {
                            audioService.playerType = 2;
                            audioService.setAutoPlay(true);
                            audioService.seekTo(0);
                            if (audioCacheService != null) {
                                audioCacheService.setPosition(playlist.getUri(index), 0);
                            }
                            needRefresh = true;
                        } else {
                            if (audioCacheService != null) {
                                needRefresh = true;
                                audioCacheService.setPosition(playlist.getUri(index), 0);
                            }
                        }
                        if (needRefresh) {
                            RecyclerView.Adapter adapter = recyclerView.getAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                // Delete (19) and download (12) use the bound cache service when there is one, and
                // otherwise start AudioCacheService with the matching action and the item's URI as
                // FROM_URI.
                case 19:
                    if (playlist != null) {
                        AudioItem ai = playlist.getItem(index);
                        if (ai != null) {
                            if (audioCacheService != null) {
                                audioCacheService.delete(ai.uri);
                            } else {
                                Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE",
                                        null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", ai.uri);
                                startService(intent);
                            }
                        }
                    }
                    break;
                case 12:
                    if (playlist != null) {
                        AudioItem ai = playlist.getItem(index);
                        // Live streams and items that are not downloadable are never queued.
                        if (ai != null && ai.isDownloadable() && !ai.type.isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.download(ai.uri, false);
                            } else {
                                Intent intent = new Intent(
                                        "com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", ai.uri);
                                intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
                                startService(intent);
                            }
                        }
                    }
                    break;
                // Download-and-play (11) passes a PendingIntent from createPendingIntent that
                // carries this track's PLAY intent, with autoplay on, either straight to the bound
                // cache or through the DOWNLOAD action extras.
                case 11:
                    if (playlist != null) {
                        AudioItem ai = playlist.getItem(index);
                        if (ai != null && ai.isDownloadable() && !ai.type.isLiveStream()) {
                            int nextCode = RequestCodes.next();
                            PendingIntent pi = createPendingIntent(Podcast_1604906347_2f8f025579.this, playlist,
                                    index, ai.title, nextCode);
                            if (pi != null) {
                                if (audioCacheService != null) {
                                    audioCacheService.download(ai.uri, false, true, pi);
                                } else {
                                    Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD",
                                            null, getApplicationContext(), AudioCacheService.class);
                                    intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", ai.uri);
                                    intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", true);
                                    intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY_INTENT", pi);
                                    startService(intent);
                                }

                                String label = getEventName();
                                String desc = getString(R.string.Podcast_1604906347_2f8f025579_activity_title);

                            } else {
                                Toast.makeText(Podcast_1604906347_2f8f025579.this, R.string.error_unable_to_start_audio_service,
                                        Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                    break;
                // Cancel (13) needs the bound cache service; without it the choice does nothing.
                case 13:
                    if (playlist != null && audioCacheService != null) {
                        AudioItem ai = playlist.getItem(index);
                        if (ai != null) {
                            audioCacheService.cancelDownload(ai.uri);
                        }
                    }
                    break;
                // Share (4) sends the row's now-playing text, falling back to the activity title
                // text when that is empty.
                case 4:
                    if (shareEnabled) {
                        Intent intent = null;
                        if (playlist != null) {
                            AudioItem itemToShare = playlist.getItem(index);
                            if (itemToShare != null) {
                                String text = "";

                                text = buildNowPlayingText(itemToShare);
                                if (text.length() == 0) {
                                    text = getString(R.string.listening_to, ActivityUtils.getActivityTitle(this, selectedIndex));
                                }

                                intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, text);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item,
                                        Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist,
                                    Toast.LENGTH_LONG).show();
                        }
                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                    break;
                // Track info (6) only records the item and shows the progress dialog;
                // onPrepareDialog starts the actual fetch.
                case 6:
                    if (playlist != null) {
                        AudioItem ai = playlist.getItem(index);
                        if (ai != null) {
                            pendingItem = ai;
                            showDialog(DIALOG_GET_TRACK_INFO);
                        }
                    }
                    break;
                // Ringtone (1), notification (2) and alarm (3) first need the system
                // write-settings permission and then the storage permission; each step remembers
                // the kind and track so the flow can resume when the user returns.
                case 1:
                    if (ringtoneEnabled) {
                        if (canWriteSettings()) {
                            requestStoragePermission(1, index);
                        } else {
                            requestWriteSettings(1, index);
                        }
                    }
                    break;
                case 2:
                    if (notificationEnabled) {
                        if (canWriteSettings()) {
                            requestStoragePermission(2, index);
                        } else {
                            requestWriteSettings(2, index);
                        }
                    }
                    break;
                case 3:
                    if (alarmEnabled) {
                        if (canWriteSettings()) {
                            requestStoragePermission(3, index);
                        } else {
                            requestWriteSettings(3, index);
                        }
                    }
                    break;
                default:
                    return super.onContextItemSelected(item);
            }
            // Every known group reports the event as handled, even when nothing happened because a
            // service or the playlist was missing.
            return true;
        }

        return super.onContextItemSelected(item);
    }

    /**
     * Checks, in order, that external storage is mounted, that there is a playlist, that the index
     * is valid, that the item is not a live stream, and, for the ringtone type only, that the
     * device has a phone; each failure shows its own toast. It then starts SetRingtoneService with
     * the item, the playlist folder and the type.
     */
    private void setRingtone(int which, int kind) {
        if (isExternalStorageMounted()) {
            if (playlist != null) {
                AudioItem ai = playlist.isValidIndex(which) ? playlist.getItem(which) : null;
                if (ai != null) {
                    if (ai.type.isLiveStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream,
                                getRingtoneTypeName(kind)), Toast.LENGTH_LONG).show();
                    } else {
                        if (!hasPhone() && kind == RingtoneManager.TYPE_RINGTONE) {
                            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
                                    Toast.LENGTH_LONG).show();
                        } else {
                            Intent intent = new Intent(this, SetRingtoneService.class);

                            intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.AUDIO_ITEM", ai);
                            intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                            intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_TYPE", kind);

                            startService(intent);
                        }
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item,
                            Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist,
                        Toast.LENGTH_LONG).show();
            }

        } else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage,
                    getRingtoneTypeName(kind)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Both buttons share one click listener, which tells them apart by the which argument; a
     * back-press cancel goes to the separate cancel listener.
     */
    private void showConfirmDialog(String message, DialogInterface.OnClickListener onHandleClick,
                                   DialogInterface.OnCancelListener onHandleCancel) {

        AlertDialog dialog = new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, onHandleClick)
                .setNegativeButton(android.R.string.cancel, onHandleClick)
                .setOnCancelListener(onHandleCancel)
                .create();

        dialog.show();
    }

    /**
     * Remembers the kind and track, then asks the user to grant write-settings access. OK opens
     * the system screen for this package with request code 50, which onActivityResult handles;
     * Cancel falls through to default and clears the pending request, as does dismissing the
     * dialog.
     */
    private void requestWriteSettings(final int kind, int which) {
        pendingPermissionGroup = kind;
        pendingPermissionItem = which;

        DialogInterface.OnClickListener onClick = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        // Launch settings, allowing user to make a selection
                        Intent goToSettings = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        goToSettings.setData(Uri.parse("package:com.mivorio.dev468896.app500418"));
                        startActivityForResult(goToSettings, 50);
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        // User declined permission, don't allow request
                    default:
                        pendingPermissionGroup = -1;
                        pendingPermissionItem = -1;
                        break;
                }
            }
        };

        DialogInterface.OnCancelListener onCancel = new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                pendingPermissionGroup = -1;
                pendingPermissionItem = -1;
            }
        };

        showConfirmDialog(getString(R.string.write_settings_permission_request), onClick, onCancel);
    }

    /**
     * Remembers the kind and track, then acts at once when WRITE_EXTERNAL_STORAGE is already
     * granted. Otherwise it asks for it, first through an explanation dialog when the platform
     * says one is due. The kind is the request code, so onRequestPermissionsResult cases 1 to 3
     * match the ringtone, notification and alarm kinds.
     */
    private void requestStoragePermission(final int kind, int which) {
        pendingPermissionGroup = kind;
        pendingPermissionItem = which;

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                DialogInterface.OnClickListener onClick = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                ActivityCompat.requestPermissions(Podcast_1604906347_2f8f025579.this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, pendingPermissionGroup);
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                                // User declined permission, don't allow request
                            default:
                                pendingPermissionGroup = -1;
                                pendingPermissionItem = -1;
                                break;
                        }
                    }
                };

                DialogInterface.OnCancelListener onCancel = new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        pendingPermissionGroup = -1;
                        pendingPermissionItem = -1;
                    }
                };

                showConfirmDialog(getString(R.string.file_save_permission_request), onClick, onCancel);

            } else {
                // No explanation needed, we can request the permission.

                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        kind);

                // kind is an app-defined int constant. The callback method gets the
                // result of the request.
            }
        } else {
            // Permission has already been granted
            switch (kind) {
                // Kinds 1, 2 and 3 map to ringtone, notification and alarm; any other kind does
                // nothing, and the pending request is cleared either way.
                case 1:
                    setRingtone(which, RingtoneManager.TYPE_RINGTONE);
                    break;
                case 2:
                    setRingtone(which, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                case 3:
                    setRingtone(which, RingtoneManager.TYPE_ALARM);
                    break;
                default:
                    break;
            }
            pendingPermissionGroup = -1;
            pendingPermissionItem = -1;
        }
    }

    /**
     * The track index comes from pendingPermissionItem, because the result carries only the
     * request code. The pending request is cleared after every result, including declined ones and
     * codes passed to the superclass.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtone(pendingPermissionItem, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtone(pendingPermissionItem, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case 3:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtone(pendingPermissionItem, RingtoneManager.TYPE_ALARM);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
        pendingPermissionGroup = -1;
        pendingPermissionItem = -1;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent = null;

        boolean handled = false;

        // Item ids decide the action; any intent chosen is started after the switch, and unhandled
        // ids go to the superclass.
        switch (item.getItemId()) {
            // Opens the episode screen at the service's current index only when the service is on
            // this playlist and has a current index. The break inside the if skips the toast,
            // which otherwise reports that there is no current track.
            case R.id.goto_current_track:
                if (playlist != null && audioService != null) {
                    boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                    int index = playlist.getCurrentIndex();
                    if (samePlaylist && index != -1) {
                        // Launch the appropriate layout for the clicked item
                        intent = new Intent(Podcast_1604906347_2f8f025579.this, Podcast_1604906347_2f8f025579_Episode.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("TRACK_INDEX", index);
                        Podcast_1604906347_2f8f025579_PlaylistManager.setCurrentPlaylist(playlist);
                        handled = true;
                        break;
                    }
                }
                Toast.makeText(Podcast_1604906347_2f8f025579.this, R.string.no_current_track,
                        Toast.LENGTH_LONG).show();
                handled = true;
                break;
            case R.id.preferences:
                intent = new Intent(Podcast_1604906347_2f8f025579.this, PodcastPreferences.class);
                handled = true;
                break;
            case R.id.share:
                // Share text prefers the service's now-playing text, unless it is empty or the
                // no_track placeholder, followed by the current URI. Without a prepared service it
                // uses the playlist's current item, and the activity title is the last fallback.
                String text = "";
                if (audioService != null && audioService.isPrepared()) {
                    String nowPlaying = audioService.getNowPlayingText();
                    if (nowPlaying != null && nowPlaying.length() > 0 &&
                            !nowPlaying.equals(getString(R.string.no_track))) {
                        text = getString(R.string.listening_to, nowPlaying);
                    }
                    AudioItem curr = audioService.getCurrentItem();
                    if (curr != null) {
                        if (text.length() > 0) {
                            text += " ";
                        }
                        text += "" + curr.uri;
                    }
                } else if (playlist != null && playlist.getCurrentIndex() != -1) {

                    AudioItem itemToShare = playlist.getCurrentItem();

                    text = buildNowPlayingText(itemToShare);
                }
                if (text.length() == 0) {
                    text = getString(R.string.listening_to, ActivityUtils.getActivityTitle(this, selectedIndex));
                }

                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, text);

                startActivity(shareIntent);

                handled = true;
                break;
            // The list position is saved first so the list returns to it once the re-expanded
            // playlist is attached.
            case R.id.refresh:
                saveListState();
                expandPlaylist();
                String label = getEventName();
                String desc = getString(R.string.Podcast_1604906347_2f8f025579_activity_title);
                handled = true;
                break;
            case R.id.stop:
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null,
                            Podcast_1604906347_2f8f025579.this, audioService.getClass()));
                }
                handled = true;
                break;
            case R.id.shuffle_mode_off: {
                Playlist.ShuffleMode mode = Playlist.ShuffleMode.SEQUENTIAL;
                break;
            }
            case R.id.shuffle_mode_on: {
                Playlist.ShuffleMode mode = Playlist.ShuffleMode.SHUFFLE;
                break;
            }
            // Repeat choices act only when there is a playlist, and pass a null message so no
            // toast appears.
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
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;
            default:
                break;
        }

        if (intent != null) {
            startActivity(intent);
        }

        return handled || super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Uses the same condition as the goto_current_track handler, so the item is visible only
        // when it would open a track rather than show the toast.
        MenuItem item = menu.findItem(R.id.goto_current_track);
        if (item != null) {
            boolean enable = playlist != null && audioService != null;
            if (enable) {
                boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                int index = playlist.getCurrentIndex();
                enable = samePlaylist && index != -1;
            }
            item.setVisible(enable);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Restores dialog and menu flags from saved state, reads the autoplay track only on a fresh
     * launch, then either asks the playlist manager for the list or builds it from resources.
     * Nothing here waits for the manager: its answer reaches the playlist receiver that onStart
     * registers.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Intent intent;

        super.onCreate(savedInstanceState);

        broadcastManager = LocalBroadcastManager.getInstance(this);

        setActivityTitle(R.string.Podcast_1604906347_2f8f025579_activity_title);

        recyclerView = (RecyclerView)findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);

        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        boolean oldShowing = false;
        if (savedInstanceState != null) {
            // showingTrackInfo and oldShowing get the same saved flag, and a saved pendingItem
            // also marks the info dialog as open.
            oldShowing = showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            pendingItem = savedInstanceState.getParcelable("GettingTrackInfo");
            if (pendingItem != null) {
                oldShowing = true;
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
                setTrackTitle(statusText);
            }

            gotoCurrentItem = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            downloadItem = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        intent = getIntent();
        // Only on a fresh launch, so a rotation does not start the same track again.
        if ((intent != null) && (savedInstanceState == null)) {
            autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }

        autoPlayPending = false;
        // When the manager is not already loading or expanding, an expandable list is loaded from
        // the saved file. The max age is one day (86400000 ms) on a normal start and 0 when the
        // track info dialog was open or being fetched.
        if (!Podcast_1604906347_2f8f025579_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Podcast_1604906347_2f8f025579_track_types, R.array.Podcast_1604906347_2f8f025579_track_files);
            if (playlistExpandable) {
                downloadItem = true;
                long maxAge = !showingTrackInfo && !oldShowing ? 86400000L : 0L;
                requestPlaylistLoad(maxAge);
            } else {
                // A list that needs no expanding is built right here from the four resource arrays
                // and shown at once.
                Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
                expander.id = "Podcast_1604906347_2f8f025579/podcast_playlist_129";
                Playlist.PlaylistExpander builder = expander.addTracks(this,
                        R.array.Podcast_1604906347_2f8f025579_track_files,
                        R.array.Podcast_1604906347_2f8f025579_track_titles,
                        R.array.Podcast_1604906347_2f8f025579_track_descriptions,
                        R.array.Podcast_1604906347_2f8f025579_track_types);
                builder.source = Playlist.PlaylistSource.MANUAL;
                builder.shuffleMode = getShuffleMode();
                builder.repeatMode = Playlist.RepeatMode.OFF;
                builder.activityClassName = "com.mivorio.dev468896.app500418.Podcast_1604906347_2f8f025579_Episode";
                playlist = builder.build();
                refreshAdapter();
            }
        } else {
            // While the manager is busy, the expandable flags are recomputed only on a fresh
            // launch, because a restore already brought them back, and the spinner is restarted if
            // an expansion is running.
            if (savedInstanceState == null) {
                downloadItem = playlistExpandable = Playlist.isExpandable(this,
                        R.array.Podcast_1604906347_2f8f025579_track_types, R.array.Podcast_1604906347_2f8f025579_track_files);
            }
            if (Podcast_1604906347_2f8f025579_PlaylistManager.isExpanding(this)) {
                startRefreshAnimation();
            }
        }

        // Volume keys adjust the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        LinearLayout adView = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdLoader.loadBanner(this, adView);

        // The display rotation is recorded at creation.
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }
    }

    /**
     * On return to a stopped activity with an expandable list, it re-expands when the saved status
     * is EXPANDED and reloads with a one-day max age when it is SAVED; any other status does
     * nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            AdLoader.reset();
            PlaylistStatus status = Podcast_1604906347_2f8f025579_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
                return;
            }
            if (status == PlaylistStatus.SAVED) {
                requestPlaylistLoad(86400000L);
            }
        }
    }

    @Override
    protected void onUserLeaveHint() {
    }

    /**
     * Binds the audio service with a START intent unless it is already bound or binding, then
     * starts and binds the cache service once per start-stop cycle. If the cache is still bound,
     * it only re-points it at this activity's cache file. It then registers the four receivers,
     * each only if not already registered.
     */
    @Override
    public void onStart() {
        super.onStart();

        playerType = PodcastPreferences.getPlayerType(this);

        if (!audioBound && !audioBinding) {
            audioBinding = true;
            Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.START", null,
                    this, AudioService.class);
            int type = 2;
            intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", type);
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        }

        if (!cacheBound && !cacheStarted) {
            cacheStarted = true;
            Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.START", null,
                    getApplicationContext(), AudioCacheService.class);
            startService(intent);
            // BIND_IMPORTANT raises the cache service's priority to match this activity, and
            // startService keeps it running after onStop unbinds.
            bindService(intent, cacheConnection, Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
        } else if (cacheBound && audioCacheService != null) {
            audioCacheService.mergeAndDelete("audio_cache.dat");
            audioCacheService.setCurrentFile("Podcast_1604906347_2f8f025579_cache.dat");
        }

        if (cacheReceiver == null) {
            // Every receiver filter also carries CATEGORY_DEFAULT, so the broadcasts must match
            // these actions and that category to arrive.
            IntentFilter cacheFilter =
                    new IntentFilter("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED");
            cacheFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE");
            cacheFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE");
            cacheFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED");
            cacheFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED");
            cacheFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED");
            cacheFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR");
            cacheFilter.addCategory(Intent.CATEGORY_DEFAULT);
            cacheReceiver = new AudioCacheServiceReceiver();
            if (cacheReceiver != null) {
                broadcastManager.registerReceiver(cacheReceiver,
                        cacheFilter);
            }
        }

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
                broadcastManager.registerReceiver(audioReceiver,
                        audioFilter);
            }
        }

        if (ringtoneReceiver == null) {
            IntentFilter ringtoneFilter =
                    new IntentFilter("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_SET");
            ringtoneFilter.addAction("com.mivorio.dev468896.app500418.SetRingtoneService.ERROR");
            ringtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new SetRingtoneReceiver();
            if (ringtoneReceiver != null) {
                broadcastManager.registerReceiver(ringtoneReceiver,
                        ringtoneFilter);
            }
        }

        if (playlistReceiver == null) {
            IntentFilter playlistFilter =
                    new IntentFilter("com.mivorio.dev468896.app500418.Podcast_1604906347_2f8f025579.PlaylistManager.broadcast.PLAYLIST_LOADED");
            playlistFilter.addAction("com.mivorio.dev468896.app500418.Podcast_1604906347_2f8f025579.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            playlistFilter.addAction("com.mivorio.dev468896.app500418.Podcast_1604906347_2f8f025579.PlaylistManager.broadcast.PLAYLIST_SAVED");
            playlistFilter.addAction("com.mivorio.dev468896.app500418.Podcast_1604906347_2f8f025579.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            playlistFilter.addAction("com.mivorio.dev468896.app500418.Podcast_1604906347_2f8f025579.PlaylistManager.broadcast.ERROR");
            playlistFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new PlaylistManagerReceiver();
            if (playlistReceiver != null) {
                broadcastManager.registerReceiver(playlistReceiver,
                        playlistFilter);
            }
        }

    }

    /**
     * Managed dialogs are created once per id and reused, with onPrepareDialog run before each
     * show, until removeDialog discards them. The track info dialog clears showingTrackInfo on OK
     * or cancel so the saved state records it as closed.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;

        switch (id) {
            case DIALOG_TRACK_INFO: {
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                        .setCancelable(true)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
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
            } break;

            case DIALOG_GET_TRACK_INFO: {
                ProgressDialog pd = new ProgressDialog(this);
                dialog = pd;
                pd.setMessage(getString(R.string.getting_track_info));
                pd.setIndeterminate(true);
                // Cancelling the progress dialog interrupts the fetch and removes the dialog, so
                // the next showDialog builds a fresh one and starts a new fetch.
                pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (infoTask != null) {
                            infoTask.cancel(true); // Interrupt thread
                            infoTask = null;
                            pendingItem = null;
                            removeDialog(DIALOG_GET_TRACK_INFO);
                        }
                    }
                });
            } break;

            default:
                dialog = super.onCreateDialog(id);
                break;
        }

        return dialog;
    }

    /**
     * For the track info id it fills each section from the trackInfo fields and hides the heading,
     * divider and text of any empty section. For the progress id it starts the fetch for
     * pendingItem, so every showDialog of that id begins a new fetch.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        if (id == DIALOG_TRACK_INFO) {
            if (showingTrackInfo && trackInfoView != null) {
                TextView title = (TextView)trackInfoView.findViewById(R.id.title_text);
                if (title != null) {
                    title.setText(trackInfoTitle != null && trackInfoTitle.length() > 0 ? trackInfoTitle
                            : getString(R.string.track_has_no_title));
                }
                View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = trackInfoView.findViewById(R.id.artist_line);
                TextView artist = (TextView)trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.VISIBLE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.VISIBLE);
                    }
                    if (artist != null) {
                        artist.setText(trackInfoArtist);
                        artist.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.GONE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.GONE);
                    }
                    if (artist != null) {
                        artist.setVisibility(View.GONE);
                    }
                }
                View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                View albumLine = trackInfoView.findViewById(R.id.album_line);
                TextView album = (TextView)trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.VISIBLE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.VISIBLE);
                    }
                    if (album != null) {
                        album.setText(trackInfoAlbum);
                        album.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.GONE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.GONE);
                    }
                    if (album != null) {
                        album.setVisibility(View.GONE);
                    }
                }
                View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                View yearLine = trackInfoView.findViewById(R.id.year_line);
                TextView year = (TextView)trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.VISIBLE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.VISIBLE);
                    }
                    if (year != null) {
                        year.setText(trackInfoYear);
                        year.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.GONE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.GONE);
                    }
                    if (year != null) {
                        year.setVisibility(View.GONE);
                    }
                }
                View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcast = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.VISIBLE);
                    }
                    if (shoutcast != null) {
                        shoutcast.setText(trackInfoShoutcast);
                        shoutcast.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.GONE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.GONE);
                    }
                    if (shoutcast != null) {
                        shoutcast.setVisibility(View.GONE);
                    }
                }
                View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                TextView description = (TextView)trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.VISIBLE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.VISIBLE);
                    }
                    if (description != null) {
                        description.setText(trackInfoDescription);
                        description.setVisibility(View.VISIBLE);
                        // The scroll is posted so it runs after the description has been laid out;
                        // scrolling before layout would have no content to scroll.
                        final ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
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
                    if (description != null) {
                        description.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == DIALOG_GET_TRACK_INFO) {
            if (pendingItem != null) {
                final AudioItem ai = pendingItem;
                // A live stream is queried for its server status page with a Downloader; other
                // items read their tags through a metadata task, with assets opened through the
                // asset manager.
                if (ai.type.isLiveStream()) {
                    // A live stream whose URI last failed with a bad status page (-3) is not fetched
                    // again, and the dialog opens with no server details.
                    if (isNewBadHtml(ai.uri)) {
                        pendingItem = ai;
                        Downloader task = new Downloader(new Downloader.DownloadListener2() {
                            @Override
                            public void onDownloadComplete(DownloadResult result) {
                                // A failed fetch also ends here, with the empty result.
                                showTrackInfo(ai, result);
                            }

                            @Override
                            public void onDownloadError(String streamUri, int errorCode) {
                                if (errorCode == Downloader.ERROR_BAD_HTML) {
                                    lastBadHtml =  ai.uri;
                                }
                            }
                        });
                        infoTask = task;
                        task.execute(ai.uri);
                    } else {
                        showTrackInfo(ai, DownloadResult.empty());
                    }
                } else {
                    pendingItem = ai;
                    MetadataListener listener = new MetadataListener() {
                        @Override
                        public void onMetadataLoaded(TrackInfo result) {
                            // Clears the fetch state and closes the progress dialog, then fills
                            // and opens the info dialog only when a result arrived; a null result
                            // just closes the progress dialog. Station status is not touched on
                            // this path.
                            infoTask = null;
                            pendingItem = null;
                            removeDialog(DIALOG_GET_TRACK_INFO);

                            if (result != null) {
                                trackInfoTitle = ai.title;
                                trackInfoAlbum = result.album;
                                trackInfoArtist = result.artist;
                                trackInfoYear = result.year;
                                trackInfoDescription = ai.description;

                                showingTrackInfo = true;

                                showDialog(DIALOG_TRACK_INFO);
                            }
                        }
                    };
                    if (ai.isAsset()) {
                        AssetInfoTask task = new AssetInfoTask(listener);
                        infoTask = task;
                        try {
                            String assetFile = ai.uri;
                            // Asset items live under the playlist folder when it is set, so folder
                            // "audio" and URI "ep1.mp3" open "audio/ep1.mp3".
                            String folder = playlist != null ? playlist.folder : null;
                            if (folder != null && !"".equals(folder)) {
                                String file = assetFile;
                                assetFile = folder + "/" + file;
                            }
                            AssetFileDescriptor afd = getAssets().openFd(assetFile);
                            task.execute(afd);
                        } catch (IOException e) {
                            // openFd failed, so the fetch state is cleared; the dialog removal and
                            // the toast are posted so they run after onPrepareDialog returns.
                            e.printStackTrace();
                            infoTask = null;
                            pendingItem = null;
                            if (handler != null) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        removeDialog(DIALOG_GET_TRACK_INFO);
                                        Toast.makeText(Podcast_1604906347_2f8f025579.this, "Task execution failed", Toast.LENGTH_LONG).show();
                                    }
                                });
                            }
                        }
                    } else {
                        MetadataLoadTask task = new MetadataLoadTask(listener);
                        infoTask = task;
                        task.execute(ai.uri);
                    }
                }
            } else {
                // With no pending item, which can happen when the dialog is prepared again after a
                // restore, only a no-metadata toast is posted.
                if (handler != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(Podcast_1604906347_2f8f025579.this, R.string.track_has_no_metadata, Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
        }
    }

    /**
     * Clears the fetch state right away, then on the handler's thread closes the progress dialog
     * and fills the info fields from the stream result. The status lines show online or offline,
     * current and unique listeners, peak, max and bitrate. Artist, album and year are blanked so
     * values from an earlier track do not show.
     */
    private void showTrackInfo(final AudioItem ai, final DownloadResult result) {
        infoTask = null;
        pendingItem = null;

        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    removeDialog(DIALOG_GET_TRACK_INFO);

                    String newline = System.getProperty("line.separator");

                    // DownloadResult.empty() is compared by reference, so only that shared empty
                    // instance selects the title-only branch.
                    if (result != null && result != DownloadResult.empty()) {
                        // With a song title, the title and song title are joined by a blank
                        // line, for example "Title", newline, newline, "Song".
                        trackInfoTitle = result.getSongTitle().length() > 0 ? ai.title + newline + newline + result.getSongTitle()
                                : ai.title;

                        trackInfoShoutcast = getString(result.online != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline);
                        trackInfoShoutcast += newline + getString(R.string.metadata_current_listeners, result.currentListeners, result.uniqueListeners);
                        trackInfoShoutcast += newline + getString(R.string.metadata_peak_listeners, result.peakListeners);
                        trackInfoShoutcast += newline + getString(R.string.metadata_max_listeners, result.maxListeners);
                        trackInfoShoutcast += newline + getString(R.string.metadata_bitrate, result.bitrate);
                    } else {
                        trackInfoTitle = ai.title;
                        trackInfoShoutcast = "";
                    }

                    trackInfoArtist = "";

                    trackInfoAlbum = "";
                    trackInfoYear = "";
                    trackInfoDescription = ai.description;

                    trackInfoScrollY = 0;

                    showingTrackInfo = true;

                    showDialog(DIALOG_TRACK_INFO);

                    isNewBadHtml(ai.uri);
                }
            });
        }
    }

    /**
     * True for a non-null URI that differs from lastBadHtml; a null URI gives false, so a live
     * stream without a URI opens the dialog without fetching anything.
     */
    private boolean isNewBadHtml(String unfiltered) {
        return unfiltered != null && !unfiltered.equals(lastBadHtml);
    }

    /**
     * Share is promoted to an always-shown action with its icon when showShareAction is set, and
     * removed otherwise. Refresh stays only when downloadItem is set, and a spinner requested
     * before the menu existed is started now that the item is found.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.podcast_list_options_menu, menu);

        if (showShareAction) {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (item != null) {
                    item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    final int drawable = R.drawable.ic_share_black_24dp;
                    item.setIcon(drawable);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        if (downloadItem) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (gotoCurrentItem) {
                startRefreshAnimation();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        // Returns the base class's createOptionsMenu result for the inflated menu.
        return super.createOptionsMenu(inflater, menu);
    }

    @Override
    public void onDestroy() {
        // A still-running info fetch is cancelled with interruption, and the service reference is
        // dropped with the activity.
        if (infoTask != null) {
            infoTask.cancel(true); // Interrupt thread
            infoTask = null;
        }
        pendingItem = null;
        audioService = null;
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Saves the list position on every pause, so the next refreshAdapter scrolls back to it.
        saveListState();

        retainedInstance = false;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Marks that this instance is being replaced by a configuration change rather than
        // finishing; onPause clears it again.
        retainedInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The keys written here match those read back in onCreate; the dialog's scroll offset is
        // read from the view only while the info dialog is showing.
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

        outState.putBoolean("StartProgressWhenActionReady", gotoCurrentItem);
        outState.putBoolean("NeedRefreshAction", downloadItem);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);

        outState.putString("StatusText", statusText);
    }

    @Override
    public void onStop() {
        super.onStop();

        // An expandable list is saved on stop unless the manager is already saving or expanding.
        if (playlistExpandable && !Podcast_1604906347_2f8f025579_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }

        if (cacheRefreshTask != null) {
            cacheRefreshTask.cancel(true);
            cacheRefreshTask = null;
        }

        // Clearing audioBinding too lets the next onStart bind again.
        if (audioBound) {
            unbindService(audioConnection);
            audioBound = false;
            audioBinding = false;
        }

        // The adapter drops the cache before the service is released so rows never read from a
        // released cache.
        PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
        if (adapter != null) {
            adapter.setCache((CacheSnapshot) null);
        }

        AudioCacheService.release(this, audioCacheService);
        // After unbinding, cacheStarted is reset so the next onStart starts and binds the cache
        // service again.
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
        // Cached views and the spinner are dropped last, so the next start looks the views up
        // again and begins with no refresh spinner.
        trackTitleView = null;
        seekBar = null;
        stopRefreshAnimation();
    }
}
