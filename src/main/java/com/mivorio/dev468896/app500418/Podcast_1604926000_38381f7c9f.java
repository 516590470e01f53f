/*
 * Shows a podcast's episodes in a list and lets the user play, pause, stop, rewind, stream,
 * download, delete, share, inspect and set tracks as ringtones. The list comes from a playlist
 * that is either built at once from resource arrays or loaded and expanded by the playlist manager
 * service, whose broadcasts swap in the new playlist. Each new playlist is handed to the bound
 * audio service. onStart binds the audio service and the audio cache service and registers four
 * local broadcast receivers; onStop undoes all of it. The connection callbacks, those receivers
 * and a background cache-reconciling task all read and replace the shared playlist, audioService
 * and audioCacheService fields. The track-info screens are managed dialogs 2 and 3, and their
 * contents are kept across recreation through the instance-state bundle.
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
 * Implements the view click listener for the transport buttons and both adapter callbacks, so
 * PlaylistAdapter2 can send row taps and row context-menu requests back to this activity.
 */
public class Podcast_1604926000_38381f7c9f extends MivorioActivity
        implements View.OnClickListener, PlaylistAdapter2.ContextMenuListener, PlaylistAdapter2.ItemClickListener
{
    /**
     * When true, the row context menu offers download and download-and-play for remote, non-live
     * tracks that are not cached. Because it is static, one value is shared by every instance of
     * this activity.
     */
    private static boolean showDownloadOptions = true;

    /**
     * Taken from the binder's weak reference in playerConnection and cleared in onDestroy. Nearly
     * every use checks it for null first, because it stays null until the connection callback
     * runs.
     */
    private AudioService audioService;
    private AudioServiceReceiver audioServiceReceiver;
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * audioCacheBinding is set when onStart asks to bind, and audioCacheBound is set when the
     * connection arrives. onStop clears both, so the next onStart binds again.
     */
    private boolean audioCacheBound;
    private boolean audioCacheBinding;
    private AudioCacheService audioCacheService;
    private AudioCacheServiceReceiver audioCacheReceiver;
    @SuppressWarnings("FieldCanBeLocal")
    private SetRingtoneReceiver ringtoneReceiver;
    @SuppressWarnings("FieldCanBeLocal")
    private PlaylistManagerReceiver playlistReceiver;
    private LocalBroadcastManager localBroadcastManager;
    /**
     * Only the most recent CacheRefreshTask is kept here. startCacheRefresh overwrites the field
     * on every call, so onStop cancels just that latest task.
     */
    private CacheRefreshTask cacheRefreshTask;
    private View trackInfoView;

    /**
     * The trackInfo* strings and the scroll offset hold what dialog 2 displays. They are filled
     * before showDialog(2), read back in onPrepareDialog, and written to the saved-state bundle so
     * a recreated activity can show the same dialog again.
     */
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * This is the item whose metadata is being fetched behind progress dialog 3. When it is
     * non-null after recreation, onCreate treats a track-info fetch as pending, and it is saved
     * under "GettingTrackInfo".
     */
    AudioItem trackInfoItem;
    /**
     * This is the running metadata fetch. Cancelling dialog 3 or destroying the activity cancels
     * it, and it is set to null once results arrive so a finished fetch is not cancelled again.
     */
    TrackInfoTask trackInfoTask;
    /**
     * This holds the uri of a live stream whose metadata download returned null, so isNewHtml
     * rejects that uri and later requests show the dialog without downloading. It is volatile, so
     * a write made by whichever thread runs the download callback is visible to later reads.
     */
    volatile String lastBadHtml;
    /**
     * This is true when the track resource arrays describe a playlist that must be expanded. It
     * makes onCreate load asynchronously, onRestart reload, and onStop save the playlist.
     */
    private boolean playlistExpandable;
    private static MivorioActivity.AdHelper adConfig = new MivorioActivity.AdHelper();

    private boolean autoPlayPending;
    private boolean retainingInstance;
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    /**
     * This index is passed to ActivityUtils.getActivityTitle to build the fallback share text when
     * no track label is available.
     */
    int selectedIndex = -1;
    private int selectedTrackIndex;
    private MenuItem refreshMenuItem;
    /**
     * Records that the refresh spinner was requested before refreshMenuItem existed.
     * onCreateOptionsMenu calls startProgress again when this is set, and the value survives
     * rotation as "StartProgressWhenActionReady".
     */
    private boolean progressRunning;
    /**
     * When false, onCreateOptionsMenu removes the refresh item. When true, it keeps the item so
     * startProgress can expand it while the manager expands the playlist.
     */
    private boolean needRefreshAction;
    /**
     * This is true while dialog 2 should be visible. The dialog's OK button and cancel both clear
     * it, and onSaveInstanceState reads the dialog's scroll offset only while it is set.
     */
    boolean showingTrackInfo;
    /**
     * This is the playlist the rows show. It is replaced by PLAYLIST_LOADED and PLAYLIST_EXPANDED
     * broadcasts. When the service already holds the same playlist, it is swapped for the
     * service's own instance.
     */
    private Playlist playlist;
    private CacheSnapshot trackSource;
    private SeekBar seekBar;
    private TextView timeCurrentView;
    private TextView trackTitleView;
    /**
     * This keeps the last text put into the track title view, so onCreate can show it again after
     * recreation from the "StatusText" key.
     */
    private String statusText;
    /**
     * These two fields record which ringtone type (1 ringtone, 2 notification, 3 alarm) and which
     * row are waiting on a permission prompt. -1 means nothing is pending, and every outcome path
     * resets both.
     */
    private int pendingRequestCode = -1;
    private int pendingTrackIndex = -1;
    /**
     * A single toast is reused, so quickly repeated repeat-mode messages replace the visible text
     * instead of queuing several toasts.
     */
    private Toast toast = null;

    private int defaultFlags = 0xdfffffff;
    private int defaultFlagsAlt = 0xdfffffff;
    /**
     * audioServiceBinding guards against a second bindService while a bind is outstanding, and
     * audioServiceBound guards the unbindService call in onStop.
     */
    private boolean audioServiceBound = false;
    private boolean audioServiceBinding = false;
    /**
     * Context-menu groups 1 to 3 (ringtone, notification and alarm) act only when the matching
     * flag is true.
     */
    private boolean allowRingtoneAction = false;
    private boolean allowNotificationAction = false;
    private boolean allowAlarmAction = false;
    /**
     * shareEnabled controls the Share entry in row menus and the group 4 handler. shareMenuVisible
     * decides whether onCreateOptionsMenu keeps the toolbar Share item or removes it.
     */
    private boolean shareEnabled = true;
    private boolean shareMenuVisible = true;
    /**
     * Flipped by the blink timer on each run, so the current-time label alternates between visible
     * and invisible.
     */
    private boolean blinkVisible = false;
    /**
     * The Handler is created with the activity, so its Looper is the main thread's. Runnables
     * posted from task and download callbacks therefore touch views and dialogs on the UI thread.
     */
    private final Handler handler = new Handler();
    private int displayRotation = -1;

    /**
     * This is the track index from the launching intent's "AutoPlayTrack" extra, read only on a
     * fresh start. It is played once both the service and the playlist are ready, then reset to -1
     * so reconnecting does not play it again.
     */
    private int autoPlayTrack = -1;

    /**
     * Handles binding to the audio service. If the service already holds a non-empty playlist
     * equal to ours, this activity adopts the service's instance. If the service holds nothing or
     * an empty list, it is given ours. A different non-empty playlist in the service is left
     * untouched.
     */
    private ServiceConnection playerConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
            // The binder must be a WeakBinder, or this cast throws. The null check below covers
            // the case where the reference yields no service.
            audioService = (AudioService) ((WeakBinder) service).reference.get();
            audioServiceBound = true;
            if(playlist != null && audioService != null) {
                Playlist current = audioService.getPlaylist();
                if(current != null && current.size() != 0) {
                    // Adopting the service's own instance, and giving it to the adapter, makes the
                    // rows show the service's current index and state rather than a stale copy.
                    if(playlist.isSamePlaylist(current)) {
                        playlist = current;
                        audioService.playerType = 2;
                        audioService.setAutoPlay(true);
                        PlaylistAdapter2 adapter = (PlaylistAdapter2)recyclerView.getAdapter();
                        if(adapter != null) {
                            adapter.setPlaylist(current);
                        }
                    }
                } else {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 2;
                    audioService.setAutoPlay(true);
                }
                // A reconciliation runs as soon as the player is known, so cached PLAYING,
                // STREAMING and PAUSED states can be matched against the service.
                startCacheRefresh();
                // autoPlayTrack takes precedence over autoPlayPending. Each is cleared right after
                // use, so a later reconnect does not restart playback.
                if(autoPlayTrack >= 0) {
                    playTrack(autoPlayTrack);
                    autoPlayTrack = -1;
                    autoPlayPending = false;
                } else if(autoPlayPending) {
                    playTrack(0);
                    autoPlayPending = false;
                }
            }
            // Rebuilding the options menu lets onPrepareOptionsMenu show or hide "go to current
            // track" for the newly bound service.
            supportInvalidateOptionsMenu();
        }

        // Only the bound flag is cleared. audioService keeps pointing at the last instance, and
        // audioServiceBinding stays as it was.
        public void onServiceDisconnected(ComponentName componentName) {
            audioServiceBound = false;
        }
    };

    /**
     * Handles binding to the cache service. It selects this activity's cache file, keeps autoplay
     * on when the player holds our playlist, gives the adapter the cache so rows can show download
     * states, and then starts a reconciliation.
     */
    private ServiceConnection cacheConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
            audioCacheService = (AudioCacheService) ((WeakBinder) service).reference.get();
            audioCacheBound = true;
            // onStart repeats these two calls when the cache is already bound, so coming back to
            // this screen always makes its own cache file current again.
            audioCacheService.mergeAndDelete("audio_cache.dat");
            audioCacheService.setCurrentFile("Podcast_1604926000_38381f7c9f_cache.dat");
            if(audioService != null && playlist != null) {
                if(playlist.isSamePlaylist(audioService.getPlaylist())) {
                    audioService.setAutoPlay(true);
                }
            }
            PlaylistAdapter2 adapter = (PlaylistAdapter2)recyclerView.getAdapter();
            if(adapter != null) {
                adapter.setCache(audioCacheService);
            }
            startCacheRefresh();
        }

        // On disconnect, the adapter's cache is cleared so rows stop reading from a service that
        // is gone.
        public void onServiceDisconnected(ComponentName componentName) {
            audioCacheBound = false;
            trackSource = null;
            PlaylistAdapter2 adapter = (PlaylistAdapter2)recyclerView.getAdapter();
            if(adapter != null) {
                adapter.setCache((CacheSnapshot)null);
            }
        }
    };

    @Override
    protected final String getActivityTitle() {
        return getString(R.string.Podcast_1604926000_38381f7c9f_activity_title);
    }

    /**
     * Each run toggles the current-time label between visible and invisible, and flips
     * blinkVisible for the next run.
     */
    private BlinkTimer blinkTimer = new BlinkTimer(new Runnable() {
        public void run() {
            if(timeCurrentView != null) {
                timeCurrentView.setVisibility(blinkVisible ? View.VISIBLE : View.INVISIBLE);
                blinkVisible = !blinkVisible;
            }
        }
    });

    /**
     * Copies the service's playback position into the seek bar and the time label. A position of
     * -1 shows "0:00". The runnable posts itself again after 1000 ms only while the service
     * reports playing, so the loop ends on its own when playback stops or pauses. For example, a
     * position of 75000 ms sets progress 75000 and passes that value to
     * FormatUtils.formatMilliseconds for the label.
     */
    private Runnable progressRunnable = new Runnable() {
        public void run() {
            if(audioService == null || seekBar == null) {
                return;
            }
            int progress = audioService.getPosition();
            if(progress != -1) {
                seekBar.setProgress(progress);
                CharSequence label = FormatUtils.formatMilliseconds(progress);
                // The time label is looked up lazily and then cached in timeCurrentView, so
                // findViewById runs only until the view is found.
                if(timeCurrentView == null) {
                    timeCurrentView = (TextView) findViewById(R.id.time_current);
                }
                if(timeCurrentView != null) {
                    timeCurrentView.setText(label);
                }
            } else {
                seekBar.setProgress(progress);
                if(timeCurrentView == null) {
                    timeCurrentView = (TextView) findViewById(R.id.time_current);
                }
                if(timeCurrentView != null) {
                    timeCurrentView.setText("0:00");
                }
            }
            if(audioService.isPlaying()) {
                seekBar.postDelayed(progressRunnable, 1000L);
            }
        }
    };

    /**
     * Collapses the refresh item's action view, which ends the spinner that startProgress
     * expanded. Clearing progressRunning stops onCreateOptionsMenu from restarting it.
     */
    private void stopProgress() {
        if(refreshMenuItem != null) {
            MenuItemCompat.collapseActionView(refreshMenuItem);
        }
        progressRunning = false;
    }

    /**
     * The SAVE intent carries only the file name, and the manager gets the playlist object through
     * its static setter. setCurrentPlaylist therefore has to run before startService.
     */
    private void savePlaylist() {
        Intent saveIntent = new Intent("com.mivorio.dev468896.app500418.Podcast_1604926000_38381f7c9f.PlaylistManager.action.SAVE", null, this, Podcast_1604926000_38381f7c9f_PlaylistManager.class);
        saveIntent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", "Podcast_1604926000_38381f7c9f_playlist.json");
        Podcast_1604926000_38381f7c9f_PlaylistManager.setCurrentPlaylist(playlist);
        startService(saveIntent);
    }

    /**
     * A tap on a row opens the episode screen for that index; negative indexes are ignored. The
     * playlist goes to the manager's static holder so the episode screen works on the same object.
     * CLEAR_TOP closes any activities above an existing episode screen in the task. The launch
     * runs through the interstitial helper.
     */
    @Override
    public final void onItemClick(int index) {
        if(index >= 0) {
            Intent intent = new Intent(this, Podcast_1604926000_38381f7c9f_Episode.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("TRACK_INDEX", index);
            Podcast_1604926000_38381f7c9f_PlaylistManager.setCurrentPlaylist(playlist);
            AdLoader.showInterstitial(this, new IntentLauncher(this, intent));
        }
    }

    /**
     * Returns the same answer as adConfig.isEnabled for the key "none".
     */
    @Override
    protected final boolean isAdEnabled() {
        if(!adConfig.isEnabled(this, "none")) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Records the index only when it is not -1, so a call with -1 keeps the previously selected
     * track.
     */
    @Override
    protected final void applyColors(int index, int id) {
        if(index != -1) {
            selectedTrackIndex = index;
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

    /**
     * Runs the base ad loading first and then places a banner in contentAdLayout.
     */
    @Override
    public final void loadAds() {
        super.loadAds();
        AdLoader.loadBanner(this, (LinearLayout)findViewById(R.id.contentAdLayout));
    }

    /**
     * Builds the long-press menu for one row. The group id encodes the action and the item id
     * carries the row position, which onContextItemSelected decodes. Groups: 4 share, 11 download
     * and play, 12 download, 13 cancel download, 14 stream, 15 play, 16 pause, 17 stop, 18 rewind,
     * 19 delete. An invalid position adds nothing. Playback and download entries appear only while
     * the cache service is bound.
     */
    @Override
    public final void onCreateItemContextMenu(ContextMenu menu, int position) {
        if(playlist != null && playlist.isValidIndex(position)) {
            AudioItem item = playlist.getItem(position);
            if(item != null) {
                menu.setHeaderTitle(item.title);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if(audioCacheService != null) {
                // This branch covers remote, non-live tracks that are not cached yet, so its
                // entries follow the cache status of the uri. Local, live or already cached tracks
                // take the else branch, whose entries follow playback state instead.
                if(item != null && item.isRemote() && !item.isLiveStream() && !audioCacheService.isCached(item.uri)) {
                    String originalUrl = item.uri;

                    if(showDownloadOptions) {
                        CacheItem.CacheStatus downloadStatus = audioCacheService.getStatus(originalUrl);
                        // Download is offered only when the uri is not queued, downloading,
                        // downloaded or playing. For a STREAMING track, the check below drops
                        // "download and play" but keeps plain "download".
                        boolean canDownload = downloadStatus != CacheItem.CacheStatus.QUEUED &&
                                downloadStatus != CacheItem.CacheStatus.DOWNLOADING &&
                                downloadStatus != CacheItem.CacheStatus.DOWNLOADED &&
                                downloadStatus != CacheItem.CacheStatus.PLAYING;
                        if(canDownload) {
                            if(audioCacheService.getStatus(originalUrl) != CacheItem.CacheStatus.STREAMING) {
                                menu.add(11, position, 0, R.string.audio_context_menu_download_and_play);
                            }

                            menu.add(12, position, 0, R.string.audio_context_menu_download);
                        }
                    }

                    if(audioCacheService.getStatus(originalUrl) == CacheItem.CacheStatus.DOWNLOADING) {
                        menu.add(13, position, 0, R.string.audio_context_menu_cancel_download);
                    }

                    CacheItem.CacheStatus status = audioCacheService.getStatus(originalUrl);
                    // Stream is hidden while the uri is streaming, downloading, downloaded or
                    // playing. For example, a track with status NONE gets both download entries
                    // and stream.
                    boolean canStream = status != CacheItem.CacheStatus.STREAMING &&
                            status != CacheItem.CacheStatus.DOWNLOADING &&
                            status != CacheItem.CacheStatus.DOWNLOADED &&
                            status != CacheItem.CacheStatus.PLAYING;

                    if(canStream) {
                        menu.add(14, position, 0, R.string.audio_context_menu_stream);
                    }

                    // A row counts as current only if the service holds this same playlist and the
                    // row is that playlist's current index. Pause and stop are never offered for
                    // other rows.
                    boolean isCurrent = audioService != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position);
                    if(isCurrent && audioService.isPlaying()) {
                        menu.add(16, position, 0, R.string.audio_context_menu_pause);
                    }
                    // Stop is offered while the current row is playing or paused. Rewind is
                    // offered when the service position is past 0. For rows that are not current,
                    // rewind depends on the position stored in the cache for the uri.
                    if(isCurrent && (audioService.isPlaying() || audioService.isPaused())) {
                        menu.add(17, position, 0, R.string.audio_context_menu_stop);
                        if(audioService != null && audioService.getPosition() > 0) {
                            menu.add(18, position, 0, R.string.audio_context_menu_rewind);
                        }
                    } else if(audioCacheService.getPosition(originalUrl) > 0) {
                        menu.add(18, position, 0, R.string.audio_context_menu_rewind);
                    }
                } else {
                    boolean isCurrent = audioService != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position);
                    // This branch reads the playlist's own state rather than querying the
                    // service.
                    AudioService.PlaybackState playbackState = playlist.state;
                    // Play is offered unless this row is current and playing. For example, a
                    // current row in the paused state gets play and stop, plus rewind when the
                    // service position is above 0.
                    if(!isCurrent || playbackState != AudioService.PlaybackState.Playing) {
                        menu.add(15, position, 0, R.string.audio_context_menu_play);
                    }
                    if(isCurrent) {
                        // Pause is offered during Preparing as well as Playing, so a track that is
                        // still starting can be paused.
                        if(playbackState == AudioService.PlaybackState.Playing || playbackState == AudioService.PlaybackState.Preparing) {
                            menu.add(16, position, 0, R.string.audio_context_menu_pause);
                        }
                        if(playbackState != AudioService.PlaybackState.Stopped) {
                            menu.add(17, position, 0, R.string.audio_context_menu_stop);
                        }

                        if(audioService != null) {
                            if(audioService.getPosition() > 0) {
                                menu.add(18, position, 0, R.string.audio_context_menu_rewind);
                            }
                        }
                    } else {
                        String source = item.uri;
                        int playPos = audioCacheService.getPosition(source);
                        if(playPos > 0) {
                            menu.add(18, position, 0, R.string.audio_context_menu_rewind);
                        }
                    }

                    // Delete appears only for items the cache holds.
                    if(item != null && audioCacheService.isCached(item.uri)) {
                        menu.add(19, position, 0, R.string.audio_context_menu_delete);
                    }
                }
            }

            // Share is added for every valid row whenever sharing is on, even when the cache
            // service is not bound.
            if(shareEnabled) {
                menu.add(4, position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Builds the share text as the title, a parenthesised list of album, artist and formatted date
     * (each only when non-empty), a space and the uri, all wrapped in R.string.listening_to. For
     * example, title "Intro", album "Show" and empty artist and year give "Intro (Show) " followed
     * by the uri. Without a title, only the uri is used. For a null item, an empty label is passed
     * to the format string.
     */
    private String buildTrackLabel(AudioItem item) {
        String label = "";

        if(item != null) {
            String itemTitle = item.title;
            if(itemTitle != null && itemTitle.length() > 0) {
                String itemAlbum = item.album;
                String itemArtist = item.artist;
                String itemYear = item.date;
                boolean hasAlbum = itemAlbum != null && itemAlbum.length() > 0;
                boolean hasArtist = itemArtist != null && itemArtist.length() > 0;
                boolean hasYear = itemYear != null && itemYear.length() > 0;

                if(hasAlbum || hasArtist || hasYear) {
                    itemTitle += " (";
                    if(hasAlbum) {
                        itemTitle += itemAlbum;
                        if(hasArtist) {
                            itemTitle += ", " + itemArtist;
                        }
                        if(hasYear) {
                            // The year string goes through DateParser.parse and is shown as an
                            // abbreviated date for the current locale via DateUtils.
                            Date date = DateParser.parse(itemYear);
                            itemTitle += ", " + DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                        }
                    } else {
                        if(hasArtist) {
                            itemTitle += itemArtist;
                            if(hasYear) {
                                Date date = DateParser.parse(itemYear);
                                itemTitle += ", " + DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                            }
                        } else {
                            if(hasYear) {
                                Date date = DateParser.parse(itemYear);
                                itemTitle += DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                            }
                        }
                    }
                    itemTitle += ")";
                }

                if(itemTitle.length() > 0) {
                    itemTitle += " ";
                }

                label = itemTitle + item.uri;
            } else {
                String itemUrl = item.uri;
                if(itemUrl != null && itemUrl.length() > 0) {
                    label = item.uri;
                }
            }
        }

        return getString(R.string.listening_to, label);
    }

    /**
     * Asks the manager to load the saved playlist file and passes maxAge in milliseconds as an
     * extra. Callers pass 86400000 (24 × 60 × 60 × 1000, one day) or 0.
     */
    private void loadPlaylist(long maxAge) {
        // Load playlist
        Intent loadIntent = new Intent("com.mivorio.dev468896.app500418.Podcast_1604926000_38381f7c9f.PlaylistManager.action.LOAD", null, this,
                Podcast_1604926000_38381f7c9f_PlaylistManager.class);
        loadIntent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", "Podcast_1604926000_38381f7c9f_playlist.json");
        loadIntent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(loadIntent);
    }

    /**
     * Called from the live-stream metadata callback. It first clears the task and item so the
     * fetch no longer counts as pending. Then, on the UI thread, it removes progress dialog 3,
     * fills the dialog 2 fields and shows dialog 2. With a non-empty result, the title becomes the
     * item title, two line separators and the song title. The stream section lists online status,
     * current and unique listeners, peak, maximum and bitrate.
     */
    private void showTrackInfo(final AudioItem item, final DownloadResult result) {
        this.trackInfoTask = null;
        this.trackInfoItem = null;
        if(handler != null) {
            handler.post(new Runnable() {
                public void run() {
                    removeDialog(3);

                    // The != test compares references, so a result counts as empty here only when
                    // it is the object DownloadResult.empty() returns.
                    if(result != null && result != DownloadResult.empty()) {
                        String lineEnd = System.getProperty("line.separator");
                        trackInfoTitle = result.getSongTitle().length() > 0 ? item.title + lineEnd + lineEnd + result.getSongTitle() : item.title;
                        trackInfoShoutcast = getString(result.online != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline) + lineEnd +
                                getString(R.string.metadata_current_listeners, result.currentListeners, result.uniqueListeners) + lineEnd +
                                getString(R.string.metadata_peak_listeners, result.peakListeners) + lineEnd +
                                getString(R.string.metadata_max_listeners, result.maxListeners) + lineEnd +
                                getString(R.string.metadata_bitrate, result.bitrate);
                    } else {
                        trackInfoTitle = item.title;
                        trackInfoShoutcast = "";
                    }

                    // Artist, album and year are cleared, so a live stream's dialog never shows
                    // values left from an earlier track.
                    trackInfoArtist = "";
                    trackInfoAlbum = "";
                    trackInfoYear = "";
                    trackInfoDescription = item.description;
                    trackInfoScrollY = 0;

                    showingTrackInfo = true;
                    showDialog(2);
                    isNewHtml(item.uri);
                }
            });
        }
    }

    /**
     * Applies the repeat mode to the service and the playlist, and saves its enum name under
     * "REPEAT_MODE" in the shared preferences file named after SoundBoardActivity. commit() writes
     * synchronously. A null or empty message skips the toast.
     */
    private void setRepeatMode(Playlist.RepeatMode repeatMode, String message) {
        if(audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }
        if(playlist != null) {
            playlist.repeatMode = repeatMode;
        }
        SharedPreferences preferences = getSharedPreferences("com.mivorio.dev468896.app500418.SoundBoardActivity", Context.MODE_PRIVATE);
        if(preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if(editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }
        if(message != null && message.length() > 0) {
            if(toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if(toast != null) {
                toast.setText(message);
                toast.show();
            }
        }
    }

    /**
     * The same listener handles OK and Cancel, so it must switch on the button id (-1 positive, -2
     * negative). Back or an outside touch goes to cancelListener instead.
     */
    private void showConfirmDialog(String message, DialogInterface.OnClickListener listener, DialogInterface.OnCancelListener cancelListener) {
        new AlertDialog.Builder(this).setMessage(message).
                setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).
                setOnCancelListener(cancelListener).create().show();
    }

    /**
     * Returns true for any non-null uri other than the one recorded in lastBadHtml, which lets a
     * known-failing stream skip its metadata download.
     */
    private boolean isNewHtml(String html) {
        return html != null && !html.equals(lastBadHtml);
    }

    // Hands the given playlist to the audio service, keeping the service's current track selected
    private void attachPlaylistToService(Playlist list) {
        // When the service holds a different instance of the same playlist, the service's current
        // track is carried into list. The service's index is kept if list has the same item there.
        // Otherwise the item is searched for by identity and then by uri, and an index not found
        // leaves list's own index alone. A service playlist that is a different playlist returns
        // early, so list is not handed over. For example, if the service plays item X at index 3
        // and a refreshed list has X at 5, index 5 becomes current.
        if(audioService != null && list != null) {
            Playlist current = audioService.getPlaylist();
            if(current != null) {
                Playlist.prepare();
                if(!current.matches((Object) playlist)) {
                    if(!current.isSamePlaylist(list)) {
                        return;
                    }
                    int trackIndex = current.getCurrentIndex();
                    if(trackIndex == -1 || !AudioItem.areSame(list.getItem(trackIndex), audioService.getCurrentItem())) {
                        AudioItem currentItem = audioService.getCurrentItem();
                        if(currentItem != null) {
                            trackIndex = list.indexOf(currentItem);
                            if(trackIndex == -1) {
                                trackIndex = list.indexOfUri(currentItem.uri);
                            }
                        } else {
                            trackIndex = -1;
                        }
                    }
                    if(list.isValidIndex(trackIndex)) {
                        list.setCurrentIndex(trackIndex);
                    }
                }
                // Copying the service's state lets the row menu, which reads playlist.state, match
                // what is actually playing.
                list.state = audioService.getState();
            }
            audioService.setPlaylist(list);
            audioService.playerType = 2;
        }
    }

    /**
     * Before writing a ringtone, the code checks the external storage write permission. The type
     * (1 ringtone, 2 notification, 3 alarm) is used as the permission request code so
     * onRequestPermissionsResult can map the answer back. If permission is already granted, the
     * ringtone is set at once and the pending fields are reset. Otherwise a rationale dialog or
     * the system prompt follows, and the pending fields carry the request.
     */
    private void requestRingtonePermission(int type, int trackIndex) {
        pendingRequestCode = type;
        pendingTrackIndex = trackIndex;
        int hasPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (hasPermission != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showConfirmDialog(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int id) {
                        switch (id) {
                            // -1 is DialogInterface.BUTTON_POSITIVE. The request reuses
                            // pendingRequestCode, which still holds the type stored above.
                            case -1:
                                // YES button
                                ActivityCompat.requestPermissions(Podcast_1604926000_38381f7c9f.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, pendingRequestCode);
                                break;

                            case -2:
                            default:
                                // NO button
                                pendingRequestCode = -1;
                                pendingTrackIndex = -1;
                                break;
                        }
                    }
                }, new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialogInterface) {
                        pendingRequestCode = -1;
                        pendingTrackIndex = -1;
                    }
                });
            } else {
                // Show permission request popup
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, type);
            }
        } else {
            // Permission previously granted
            switch(type) {
                case 1:
                    setAsRingtone(trackIndex, RingtoneManager.TYPE_RINGTONE);
                    break;
                case 2:
                    setAsRingtone(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                case 3:
                    setAsRingtone(trackIndex, RingtoneManager.TYPE_ALARM);
                    break;
            }
            pendingRequestCode = -1;
            pendingTrackIndex = -1;
        }
    }

    /**
     * The menu item id is the row position and the group id is the action written by
     * onCreateItemContextMenu. An id of -1 means the item did not come from a row menu, so it goes
     * to the base class. Every handled group returns true.
     */
    public boolean onContextItemSelected(MenuItem item) {
        int position = item.getItemId();
        if(position == -1) {
            return super.onContextItemSelected(item);
        }

        switch(item.getGroupId()) {
            case 1:
                // For groups 1 to 3, the system "modify settings" permission comes first when it
                // is missing. onActivityResult then continues to the storage permission through
                // requestRingtonePermission using the saved pending fields.
                if(allowRingtoneAction) {
                    if(canWriteSettings()) {
                        requestRingtonePermission(1, position);
                    } else {
                        requestWriteSettingsPermission(1, position);
                    }
                }
                break;
            case 2:
                if(allowNotificationAction) {
                    if(canWriteSettings()) {
                        requestRingtonePermission(2, position);
                    } else {
                        requestWriteSettingsPermission(2, position);
                    }
                }
                break;
            case 3:
                if(allowAlarmAction) {
                    if(canWriteSettings()) {
                        requestRingtonePermission(3, position);
                    } else {
                        requestWriteSettingsPermission(3, position);
                    }
                }
                break;
            // Shares the row's label as plain text. When buildTrackLabel returns an empty string,
            // the fallback label uses the activity title.
            case 4:
                if(shareEnabled) {
                    Intent shareIntent = null;
                    if(playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if(audioItem != null)  {
                            String label = buildTrackLabel(audioItem);
                            if(label.length() == 0) {
                                label = getString(R.string.listening_to, ActivityUtils.getActivityTitle(this, selectedIndex));
                            }
                            shareIntent = new Intent(Intent.ACTION_SEND);
                            shareIntent.setType("text/plain");
                            shareIntent.putExtra(Intent.EXTRA_TEXT, label);
                        } else {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    if(shareIntent != null) {
                        startActivity(shareIntent);
                    }
                }
                break;
            // Group 6 records the item and shows progress dialog 3. onPrepareDialog then starts
            // the metadata fetch for trackInfoItem.
            case 6:
            {
                if(playlist != null) {
                    AudioItem audioItem = playlist.getItem(position);
                    if(audioItem != null)  {
                        trackInfoItem = audioItem;
                        showDialog(3);
                    }
                }
            }
            break;
            // Download and play applies only to remote, non-live items. RequestCodes.next gives
            // each PendingIntent its own request code, so intents for different rows are not
            // merged into one because their extras differ. When the cache service is unbound, the
            // same request goes out as a DOWNLOAD intent with AUTOPLAY true and the PendingIntent
            // attached.
            case 11:
            {
                if(playlist != null) {
                    AudioItem audioItem = playlist.getItem(position);
                    if(audioItem != null && audioItem.isRemote() && !audioItem.type.isLiveStream()) {
                        int requestCode = RequestCodes.next();
                        PendingIntent playPendingIntent = createPlayPendingIntent(this, playlist, position, audioItem.title, requestCode);
                        if(playPendingIntent != null) {
                            if(audioCacheService != null) {
                                audioCacheService.download(audioItem.uri, false, true, playPendingIntent);
                            } else {
                                Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", audioItem.uri);
                                intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", true);
                                intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY_INTENT", playPendingIntent);
                                startService(intent);
                            }
                            getEventKey();
                            String appName = getString(R.string.Podcast_1604926000_38381f7c9f_activity_title);
                        } else {
                            Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                        }
                    }
                }
            }
            break;
            // Plain download calls the bound cache service directly. When the service is not
            // bound, it sends a DOWNLOAD intent with AUTOPLAY false, which also starts the
            // service.
            case 12:
            {
                if(playlist != null) {
                    AudioItem audioItem = playlist.getItem(position);
                    if(audioItem != null && audioItem.isRemote() && !audioItem.type.isLiveStream()) {
                        if(audioCacheService != null) {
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
            // Cancelling needs a bound cache service. Without one, nothing is sent.
            case 13:
            {
                AudioItem audioItem = playlist != null ? playlist.getItem(position): null;
                if(audioItem != null && audioCacheService != null) {
                    audioCacheService.cancelDownload(audioItem.uri);
                }
            }
            break;
            // For the current row, rewind seeks the player to 0 and also resets the position
            // stored in the cache. For other rows, only the stored position is reset. Without a
            // cache service there is nothing to reset, so success stays false and the rows are not
            // redrawn.
            case 18:
            {
                if(audioService != null && playlist != null) {
                    boolean success = true;
                    boolean isCurrent = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position);
                    if(isCurrent) {
                        audioService.playerType = 2;
                        audioService.setAutoPlay(true);
                        audioService.seekTo(0);
                        if(audioCacheService != null) {
                            audioCacheService.setPosition(playlist.getUri(position), 0);
                        }
                    } else {
                        if(audioCacheService != null) {
                            audioCacheService.setPosition(playlist.getUri(position), 0);
                        } else {
                            success = false;
                        }
                    }
                    if(success) {
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            }
            break;
            // Stream and play both go through playTrack, which sends the cached resume position
            // along with the request.
            case 14:
            case 15:
                playTrack(position);
                getEventKey();
                String appName = getString(R.string.Podcast_1604926000_38381f7c9f_activity_title);
                break;
            // Pause and stop are sent as service intents using the service's own action strings,
            // and only when this row is the current track of the playlist the service holds.
            case 16:
                if(audioService != null && playlist != null) {
                    boolean isCurrent = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position);
                    if(isCurrent) {
                        audioService.playerType = 2;
                        audioService.setAutoPlay(true);
                        startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                    }
                }
                break;
            case 17:
                if(audioService != null && playlist != null) {
                    boolean isCurrent = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position);
                    if(isCurrent) {
                        audioService.playerType = 2;
                        audioService.setAutoPlay(true);
                        startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                    }
                }
                break;
            // Delete calls the bound cache service directly. When the service is not bound, it
            // sends a DELETE intent for the uri instead.
            case 19:
            {
                if(playlist != null) {
                    AudioItem audioItem = playlist.getItem(position);
                    if(audioItem != null) {
                        if(audioCacheService != null) {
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
            default:
                return super.onContextItemSelected(item);
        }
        return true;
    }

    /**
     * Maps a RingtoneManager type to its label string. Any other value throws
     * IllegalArgumentException, so callers must pass TYPE_RINGTONE, TYPE_NOTIFICATION or
     * TYPE_ALARM.
     */
    private String getRingtoneTypeName(int type) {
        int resourceId;

        switch(type) {
            case RingtoneManager.TYPE_ALARM:
                resourceId = R.string.alarm_sound;
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                resourceId = R.string.notification_sound;
                break;
            case RingtoneManager.TYPE_RINGTONE:
                resourceId = R.string.ringtone;
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }

        return getString(resourceId);
    }

    private static boolean isStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Lowercases "Podcast" and appends "_event", which gives "podcast_event".
     */
    private static String getEventKey() {
        return "Podcast".toLowerCase() + "_event";
    }

    /**
     * Before API 23 there is no runtime "modify system settings" permission, so the method reports
     * true there.
     */
    private boolean canWriteSettings() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? Settings.System.canWrite(this) : true;
    }

    /**
     * A missing TelephonyManager counts as having a phone. Only PHONE_TYPE_NONE makes this return
     * false.
     */
    private boolean hasPhoneService() {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Checks only that the service is bound and holds the same playlist as this screen. Whether
     * anything is actually playing is not checked.
     */
    private boolean isPlayingPlaylist() {
        return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    /**
     * Checks, in this order, that external storage is mounted, that a playlist exists, that the
     * index is valid, and that the item is not a live stream. Each failure gets its own toast. A
     * plain ringtone additionally needs phone hardware, while notification and alarm sounds do
     * not. On success, SetRingtoneService receives the item, the playlist folder and the type.
     */
    private void setAsRingtone(int position, int type) {
        if(isStorageMounted()) {
            if(playlist != null) {
                AudioItem item = null;
                if (playlist.isValidIndex(position)) {
                    item = playlist.getItem(position);
                }
                if(item != null) {
                    if(item.type.isLiveStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream,
                                getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
                    } else {
                        if(hasPhoneService() || type != RingtoneManager.TYPE_RINGTONE) {
                            Intent intent = new Intent(this, SetRingtoneService.class);
                            intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.AUDIO_ITEM", item);
                            intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                            intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_TYPE", type);
                            startService(intent);
                        } else {
                            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item,
                            Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage,
                    getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Marks position as current and reads the item from the adapter. It then gives the service the
     * playlist and sends PLAY with the track index. A stored cache position of 0 or more is sent
     * as SEEK_TO, so playback resumes where it stopped. Without an adapter item or a service, only
     * the index changes. trackTitleView is set to null so it is looked up again, and the PLAY
     * intent is reused to bind if the service is not bound yet.
     */
    private void playTrack(int position) {
        if(playlist != null) {
            playlist.setCurrentIndex(position);
        }
        PlaylistAdapter2 adapter = (PlaylistAdapter2)recyclerView.getAdapter();
        AudioItem item = adapter != null ? adapter.getItem(position) : null;
        if(item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.playerType = 2;
            audioService.setAutoPlay(true);
            Intent intent  = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", position);
            if(audioCacheService != null) {
                int seek = audioCacheService.getPosition(item.uri);
                if(seek >= 0) {
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", seek);
                }
            }
            startService(intent);
            trackTitleView = null;
            if(!audioServiceBound) {
                audioServiceBinding = true;
                bindService(intent, playerConnection, BIND_AUTO_CREATE);
            }
        }
    }

    /**
     * Creates the adapter on first use and afterwards gives it the current playlist and cache. It
     * then restores the saved scroll row and handles any pending autoplay.
     */
    private void refreshAdapter() {
        if(recyclerView == null) {
            return;
        }
        if(recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(new PlaylistAdapter2(this, this, this, playlist, audioCacheService,
                    R.layout.podcast_list_row_podcast_1604926000_38381f7c9f));
        } else {
            PlaylistAdapter2 adapter = (PlaylistAdapter2)recyclerView.getAdapter();
            if(adapter != null) {
                adapter.setPlaylist(playlist);
                if(audioCacheService != null) {
                    adapter.setCache(audioCacheService);
                }
            }
        }
        restoreScrollPosition();
        if(playlist != null && audioService != null) {
            if(autoPlayTrack >= 0) {
                boolean isCurrent = playlist.isSamePlaylist(audioService.getPlaylist());
                // && binds tighter than ||, so this reads isStopped() || (isPaused() &&
                // !isCurrent). A service paused on this same playlist is left paused, while a
                // stopped service, or one paused on another playlist, starts the requested track.
                if(audioService.isStopped() || audioService.isPaused() && !isCurrent) {
                    playTrack(autoPlayTrack);
                }
                // autoPlayTrack is cleared even when playback was skipped, so the launch request
                // is acted on only once.
                autoPlayTrack = -1;
            } else {
                if(!autoPlayPending) {
                    return;
                }
                boolean isCurrent = playlist.isSamePlaylist(audioService.getPlaylist());
                if(audioService.isStopped() || audioService.isPaused() && !isCurrent) {
                    playTrack(0);
                }
            }
            autoPlayPending = false;
        }
    }

    /**
     * Each call creates and executes a new task and keeps only that one in cacheRefreshTask.
     * execute() queues on AsyncTask's default serial executor, so overlapping refreshes run one
     * after another.
     */
    private void startCacheRefresh() {
        cacheRefreshTask = new CacheRefreshTask();
        if(cacheRefreshTask != null) {
            cacheRefreshTask.execute();
        }
    }

    private Playlist.ShuffleMode getShuffleMode() {
        Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
        if(shuffleMode == null) {
            if(playlist != null) {
                shuffleMode = playlist.shuffleMode;
            } else if(audioService != null) {
                shuffleMode = audioService.getShuffleMode();
            } else {
                shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }
        return shuffleMode;
    }

    /**
     * getPreferences(0) opens this activity's private preferences. "listIndex" defaults to 0, so
     * the first visit starts at the top.
     */
    private void restoreScrollPosition() {
        SharedPreferences preferences = getPreferences(0);
        if(preferences != null) {
            int listIndex = preferences.getInt("listIndex", 0);
            if(layoutManager != null) {
                layoutManager.scrollToPosition(listIndex);
            }
        }
    }

    /**
     * Stores the first fully visible row. It falls back to 0 when no row is fully visible, for
     * example in an empty list. The playlist's state name and current index are saved alongside
     * it, and playlist.state must be non-null for name() to succeed.
     */
    private void saveScrollPosition() {
        if(layoutManager != null) {
            int firstVisible = layoutManager.findFirstCompletelyVisibleItemPosition();
            if(firstVisible == -1) {
                firstVisible = 0;
            }
            SharedPreferences preferences = getPreferences(0);
            if(preferences != null) {
                SharedPreferences.Editor editor = preferences.edit();
                if(editor != null) {
                    editor.putInt("listIndex", firstVisible);
                    if(playlist != null) {
                        editor.putString("playerState", playlist.state.name());
                        editor.putInt("currentTrack", playlist.getCurrentIndex());
                    }
                    editor.commit();
                }
            }
        }
    }

    /**
     * Requests a fresh expansion from the track resource arrays. An empty playlist with the same
     * id, modes and episode activity as in onCreate goes into the manager's static holder. The
     * intent names the source arrays and the file to save into after expanding. The refresh
     * spinner then runs until PLAYLIST_EXPANDED or ERROR_EXPANDING stops it.
     */
    private void expandPlaylist() {
        Intent expandIntent = new Intent("com.mivorio.dev468896.app500418.Podcast_1604926000_38381f7c9f.PlaylistManager.action.EXPAND", null,
                getApplicationContext(), Podcast_1604926000_38381f7c9f_PlaylistManager.class);
        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
        expander.id = "Podcast_1604926000_38381f7c9f/podcast_playlist_188";
        expander.source = Playlist.PlaylistSource.MANUAL;
        expander.shuffleMode = getShuffleMode();
        expander.repeatMode = Playlist.RepeatMode.OFF;
        expander.activityClassName = "com.mivorio.dev468896.app500418.Podcast_1604926000_38381f7c9f_Episode";
        Podcast_1604926000_38381f7c9f_PlaylistManager.setCurrentPlaylist(expander.build());
        expandIntent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILES_RES_ID", R.array.Podcast_1604926000_38381f7c9f_track_files);
        expandIntent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TITLES_RES_ID", R.array.Podcast_1604926000_38381f7c9f_track_titles);
        expandIntent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Podcast_1604926000_38381f7c9f_track_descriptions);
        expandIntent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Podcast_1604926000_38381f7c9f_track_types);
        expandIntent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", "Podcast_1604926000_38381f7c9f_playlist.json");
        expandIntent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(expandIntent);
        startProgress();
    }

    @Override
    protected final void setContentLayout() {
        setContentView(R.layout.audio_main);
    }

    /**
     * The text is kept in statusText so onSaveInstanceState can store it and onCreate can show it
     * again.
     */
    private void showTrackTitle(String message) {
        statusText = message;
        if(trackTitleView == null) {
            trackTitleView = (TextView)Podcast_1604926000_38381f7c9f.this.findViewById(R.id.track_title);
        }
        if(trackTitleView != null) {
            trackTitleView.setText(message);
        }
    }

    @Override
    protected final String getActivityType() {
        return "Podcast";
    }

    /**
     * Asks the user to allow modifying system settings. OK opens the system settings screen for
     * this package with request code 50, and onActivityResult continues the flow. Cancel, Back or
     * the negative button clears the pending fields.
     */
    private void requestWriteSettingsPermission(final int type, final int trackIndex) {
        pendingRequestCode = type;
        pendingTrackIndex = trackIndex;
        showConfirmDialog(getString(R.string.write_settings_permission_request), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int id) {
                switch(id) {
                    case DialogInterface.BUTTON_POSITIVE:
                        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        intent.setData(Uri.parse("package:com.mivorio.dev468896.app500418"));
                        startActivityForResult(intent, 50);
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                    default:
                        pendingRequestCode = -1;
                        pendingTrackIndex = -1;
                        break;
                }
            }
        }, new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialogInterface) {
                pendingRequestCode = -1;
                pendingTrackIndex = -1;
            }
        });
    }

    public void onBackPressed() {
        super.onBackPressed();
    }

    protected void onUserLeaveHint() {

    }

    /**
     * For request 50, the permission is checked directly instead of relying on resultCode. If it
     * was granted and a request is pending, the storage permission step runs with the saved type
     * and row. Otherwise the pending fields are reset. The base class sees every result.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch(requestCode) {
            case 50:
                boolean granted = canWriteSettings();
                if(granted) {
                    if(pendingRequestCode != -1 && pendingTrackIndex != -1) {
                        requestRingtonePermission(pendingRequestCode, pendingTrackIndex);
                    }
                } else {
                    pendingRequestCode = -1;
                    pendingTrackIndex = -1;
                }
                break;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Previous and next go to the service while it holds this playlist. Otherwise only the
     * playlist's own index moves and the rows are redrawn, so the highlight changes without
     * starting playback. Without a playlist, a toast is shown.
     */
    public void onClick(View view) {
        if(view != null) {
            switch(view.getId()) {
                case R.id.prev:
                    if(isPlayingPlaylist()) {
                        startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
                    } else if(playlist != null) {
                        playlist.previous();
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if(adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    break;
                case R.id.next:
                    if(isPlayingPlaylist()) {
                        startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
                    } else if(playlist != null) {
                        playlist.next(Playlist.AdvanceReason.MANUAL);
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if(adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    break;
                // Play hands the service this playlist and its current index, or index 0 when
                // there is no playlist, with player type 2.
                case R.id.play:
                    if (audioService != null) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 2;
                        Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                        int trackIndex = playlist != null ? playlist.getCurrentIndex() : 0;
                        intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
                        intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
                        startService(intent);

                        getEventKey();
                        String appName = getString(R.string.Podcast_1604926000_38381f7c9f_activity_title);
                    }
                    break;
                case R.id.pause:
                    if(audioService != null) {
                        startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                    }
                    break;
                case R.id.stop:
                    if(audioService != null) {
                        startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                    }
                    break;
                case R.id.indicator_shuffle:
                    if(getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) {
                        Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SHUFFLE;
                        getString(R.string.audio_shuffle_is_on);
                    } else {
                        Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
                        getString(R.string.audio_shuffle_is_off);
                    }
                    break;
                case R.id.indicator_repeat:
                    Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                    switch(repeatMode) {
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
                    break;
            }
        }
    }

    /**
     * Sets up the list and its layout manager, restores the dialog and status fields after
     * recreation, reads the autoplay request on a fresh start, and then chooses how the playlist
     * is obtained.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        localBroadcastManager = LocalBroadcastManager.getInstance(this);

        setActivityTitle(R.string.Podcast_1604926000_38381f7c9f_activity_title);

        recyclerView = (RecyclerView)findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        boolean trackInfoPending = false;
        if(savedInstanceState != null) {
            // trackInfoPending becomes true when a dialog was showing or a fetch was in progress.
            // That selects the maxAge passed to loadPlaylist below.
            trackInfoPending = savedInstanceState.getBoolean("ShowingTrackInfo");
            showingTrackInfo = trackInfoPending;

            // The key "LastBad7Html" has to stay the same as the one written in
            // onSaveInstanceState.
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            trackInfoItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
            if(trackInfoItem != null) {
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
            if(statusText != null) {
                showTrackTitle(statusText);
            }
            progressRunning = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        Intent intent = getIntent();
        // Reading the extra only when there is no saved state keeps rotation from starting the
        // launch track again.
        if((intent != null) && (savedInstanceState == null)) {
            autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            boolean fromNotification = intent.getBooleanExtra("fromNotification", false);
        }

        autoPlayPending = false;

        // The manager is not loading a playlist already. An expandable playlist is loaded
        // asynchronously and gets the refresh action. Otherwise it is built from the resource
        // arrays right away.
        if(!Podcast_1604926000_38381f7c9f_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Podcast_1604926000_38381f7c9f_track_types, R.array.Podcast_1604926000_38381f7c9f_track_files);
            if(playlistExpandable) {
                needRefreshAction = true;
                // The maxAge is 86400000 ms (one day) unless a track-info dialog was showing or
                // being fetched, in which case 0 is passed.
                long maxAge = !showingTrackInfo && !trackInfoPending ? 86400000L : 0L;
                loadPlaylist(maxAge);
            } else {
                Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
                expander.id = "Podcast_1604926000_38381f7c9f/podcast_playlist_188";
                expander = expander.addTracks(this, R.array.Podcast_1604926000_38381f7c9f_track_files, R.array.Podcast_1604926000_38381f7c9f_track_titles, R.array.Podcast_1604926000_38381f7c9f_track_descriptions, R.array.Podcast_1604926000_38381f7c9f_track_types);
                expander.source = Playlist.PlaylistSource.MANUAL;
                expander.shuffleMode = getShuffleMode();
                expander.repeatMode = Playlist.RepeatMode.OFF;
                expander.activityClassName = "com.mivorio.dev468896.app500418.Podcast_1604926000_38381f7c9f_Episode";
                playlist = expander.build();
                refreshAdapter();
            }
        } else {
            // While the manager is still busy, its broadcast will deliver the playlist later.
            // Expandability is computed only on a fresh start, because otherwise it was restored
            // from the bundle.
            if(savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Podcast_1604926000_38381f7c9f_track_types, R.array.Podcast_1604926000_38381f7c9f_track_files);
                needRefreshAction = playlistExpandable;
            }
            // If the manager is expanding, the spinner is requested now. startProgress only
            // records the request when the menu item does not exist yet.
            if(Podcast_1604926000_38381f7c9f_PlaylistManager.isExpanding(this)) {
                startProgress();
            }
        }

        // Volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        AdLoader.loadBanner(this, (LinearLayout)findViewById(R.id.contentAdLayout));

        WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        if(display != null) {
            displayRotation = display.getRotation();
        }
    }

    /**
     * Dialog 2 wraps an inflated view kept in trackInfoView so onPrepareDialog can fill it on each
     * showing. Dialog 3 is an indeterminate progress dialog. Cancelling it stops the fetch and
     * removes it, but only while trackInfoTask is set.
     */
    protected Dialog onCreateDialog(int id) {
        switch(id) {
            case 2:
                LayoutInflater inflater = LayoutInflater.from(this);
                trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
                return new AlertDialog.Builder(this).setCancelable(true).setView(trackInfoView).
                        setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                showingTrackInfo = false;
                            }
                        }).
                        setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialogInterface) {
                                showingTrackInfo = false;
                            }
                        }).
                        create();
            case 3:
                ProgressDialog dlg = new ProgressDialog(this);
                dlg.setMessage(getString(R.string.getting_track_info));
                dlg.setIndeterminate(true);
                dlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dlg) {
                        if(trackInfoTask != null) {
                            trackInfoTask.cancel(true);
                            trackInfoTask = null;
                            trackInfoItem = null;
                            removeDialog(3);
                        }
                    }
                });
                return dlg;
        }
        return super.onCreateDialog(id);
    }

    /**
     * For dialog 2, five sections (title, artist, album, year, stream info, description) are
     * filled from the trackInfo* fields. Each optional section shows its heading and divider only
     * when its text is non-empty and is set to GONE otherwise. For dialog 3, the fetch for
     * trackInfoItem starts.
     */
    protected void onPrepareDialog(int id, final Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        switch(id) {
            case 2:
                if(showingTrackInfo && trackInfoView != null) {
                    TextView textView = (TextView)trackInfoView.findViewById(R.id.title_text);
                    if(textView != null) {
                        // An empty or missing title falls back to R.string.track_has_no_title.
                        textView.setText(trackInfoTitle != null && trackInfoTitle.length() > 0 ?  trackInfoTitle : getString(R.string.track_has_no_title));
                    }

                    View heading = trackInfoView.findViewById(R.id.artist_heading);
                    View line = trackInfoView.findViewById(R.id.artist_line);
                    textView = (TextView)trackInfoView.findViewById(R.id.artist_text);
                    if(trackInfoArtist != null && trackInfoArtist.length() > 0) {
                        if(heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if(line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if(textView != null) {
                            textView.setText(trackInfoArtist);
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if(heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if(line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if(textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }

                    heading = trackInfoView.findViewById(R.id.album_heading);
                    line = trackInfoView.findViewById(R.id.album_line);
                    textView = (TextView)trackInfoView.findViewById(R.id.album_text);
                    if(trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                        if(heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if(line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if(textView != null) {
                            textView.setText(trackInfoAlbum);
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if(heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if(line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if(textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }

                    heading = trackInfoView.findViewById(R.id.year_heading);
                    line = trackInfoView.findViewById(R.id.year_line);
                    textView = (TextView)trackInfoView.findViewById(R.id.year_text);
                    if(trackInfoYear != null && trackInfoYear.length() > 0) {
                        if(heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if(line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if(textView != null) {
                            textView.setText(trackInfoYear);
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if(heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if(line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if(textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }

                    heading = trackInfoView.findViewById(R.id.shoutcast_heading);
                    line = trackInfoView.findViewById(R.id.shoutcast_line);
                    textView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                    if(trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                        if(heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if(line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if(textView != null) {
                            textView.setText(trackInfoShoutcast);
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if(heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if(line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if(textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }

                    heading = trackInfoView.findViewById(R.id.description_heading);
                    line = trackInfoView.findViewById(R.id.description_line);
                    textView = (TextView)trackInfoView.findViewById(R.id.description_text);
                    if(trackInfoDescription != null && trackInfoDescription.length() > 0) {
                        if(heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if(line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if(textView != null) {
                            textView.setText(trackInfoDescription);
                            textView.setVisibility(View.VISIBLE);

                            // scrollTo is posted so it runs after the dialog's layout pass,
                            // because the text has no measured height yet. The saved
                            // trackInfoScrollY is restored after rotation this way.
                            final ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                            if(scrollView != null) {
                                scrollView.post(new Runnable() {
                                    public void run() {
                                        scrollView.scrollTo(0, trackInfoScrollY);
                                    }
                                });
                            }
                            break;
                        }
                    } else {
                        if(heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if(line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if(textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }
                    break;
                }
                break;
            case 3:
                // There are three fetch paths. Live streams use Downloader for stream metadata
                // unless the uri already failed. Assets use AssetInfoTask on a file descriptor.
                // Other uris use MetadataLoadTask. A null item removes the dialog and shows an
                // error toast.
                final AudioItem item = trackInfoItem;
                if(item != null) {
                    if(item.type.isLiveStream()) {
                        if(isNewHtml(item.uri)) {
                            trackInfoItem = item;
                            final Downloader.DownloadListener2 metadataListener = new Downloader.DownloadListener2() {
                                @Override
                                public void onDownloadComplete(DownloadResult result) {
                                    // A null result marks the uri as failed so later requests skip
                                    // the download. It is replaced with the empty result so the
                                    // dialog still opens with the item's own fields.
                                    if(result == null) {
                                        lastBadHtml = item.uri;
                                        result = DownloadResult.empty();
                                    }
                                    showTrackInfo(item, result);
                                }
                            };

                            Downloader task = new Downloader(metadataListener);
                            trackInfoTask = task;
                            task.execute(new String[] {item.uri});
                        } else {
                            showTrackInfo(item, DownloadResult.empty());
                        }
                    } else {
                        trackInfoItem = item;
                        final MetadataListener trackInfoCallbacks = new MetadataListener() {
                            @Override
                            public void onMetadataLoaded(TrackInfo info) {
                                // The values are copied to finals before posting. Clearing the
                                // task and item first means a save during the post no longer
                                // records a fetch in progress. An empty metadata title falls back
                                // to the item title.
                                final String title = info.title, album = info.album, artist = info.artist, year = info.year;
                                trackInfoTask = null;
                                trackInfoItem = null;
                                if(handler != null) {
                                    handler.post(new Runnable() {
                                        public void run() {
                                            removeDialog(3);
                                            trackInfoTitle = title != null && title.length() > 0 ? title : item.title;
                                            trackInfoAlbum = album;
                                            trackInfoArtist = artist;
                                            trackInfoYear = year;
                                            trackInfoShoutcast = "";
                                            trackInfoDescription = item.description;
                                            trackInfoScrollY = 0;
                                            showingTrackInfo = true;
                                            showDialog(2);
                                        }
                                    });
                                }
                            }
                        };

                        if(item.isAsset()) {
                            AssetInfoTask task = new AssetInfoTask(trackInfoCallbacks);
                            trackInfoTask = task;
                            try {
                                String assetUrl = item.uri;
                                String serverUrl = playlist != null ? playlist.folder : null;
                                // An asset path is the playlist folder plus "/" plus the uri when
                                // the folder is non-empty. For example, folder "audio" and uri
                                // "ep1.mp3" open "audio/ep1.mp3".
                                String assetName = serverUrl != null && !"".equals(serverUrl) ? serverUrl + "/" + assetUrl : assetUrl;
                                task.execute(new AssetFileDescriptor[] {getAssets().openFd(assetName)});
                            } catch(IOException e) {
                                e.printStackTrace();
                                trackInfoTask = null;
                                trackInfoItem = null;
                                if(handler != null) {
                                    handler.post(new Runnable() {
                                        public void run() {
                                            removeDialog(3);
                                            Toast.makeText(Podcast_1604926000_38381f7c9f.this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                                        }
                                    });
                                }
                            }
                        } else {
                            MetadataLoadTask task = new MetadataLoadTask(trackInfoCallbacks);
                            trackInfoTask = task;
                            task.execute(new String[] {item.uri});
                        }
                    }
                } else {
                    if(handler != null) {
                        handler.post(new Runnable() {
                            public void run() {
                                removeDialog(3);
                                Toast.makeText(Podcast_1604926000_38381f7c9f.this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                }
                break;
        }
    }

    /**
     * "Go to current track" is visible only while the service holds this playlist and it has a
     * current index. This is the same test that onOptionsItemSelected applies before opening the
     * episode screen.
     */
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.goto_current_track);
        if(item != null) {
            boolean enabled = false;
            if(playlist != null && audioService != null) {
                boolean isCurrent = playlist.isSamePlaylist(audioService.getPlaylist());
                int trackIndex = playlist.getCurrentIndex();
                if(isCurrent && trackIndex != -1) {
                    enabled = true;
                }
            }
            item.setVisible(enabled);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * The request code is the ringtone type set in requestRingtonePermission. A grant sets the
     * sound for pendingTrackIndex, while a denial does nothing. The pending fields are reset after
     * every result, including codes that go to the base class.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch(requestCode) {
            case 1:
                if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsRingtone(pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case 2:
                if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsRingtone(pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case 3:
                if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsRingtone(pendingTrackIndex, RingtoneManager.TYPE_ALARM);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
        pendingRequestCode = -1;
        pendingTrackIndex = -1;
    }

    /**
     * For an expandable playlist, ads are reset and the manager's saved status is read. EXPANDED
     * triggers a fresh expansion and SAVED reloads the file with a one-day max age. Other statuses
     * change nothing.
     */
    protected void onRestart() {
        super.onRestart();

        if(playlistExpandable) {
            AdLoader.reset();
            PlaylistStatus status = Podcast_1604926000_38381f7c9f_PlaylistManager.readStatus(this);
            if(status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if(status == PlaylistStatus.SAVED) {
                long maxAge = 86400000L;
                loadPlaylist(maxAge);
            }
        }
    }

    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    public void onResume() {
        super.onResume();
    }

    /**
     * The scroll position is saved here so refreshAdapter can restore it after the playlist is
     * rebuilt or the activity returns.
     */
    public void onPause() {
        super.onPause();
        saveScrollPosition();
        retainingInstance = false;
    }

    public Object onRetainCustomNonConfigurationInstance() {
        retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * The dialog's live scroll offset is read only while dialog 2 is showing. Otherwise the bundle
     * is written without "TrackInfoScrollY", and onCreate reads 0. The other keys mirror the ones
     * read in onCreate.
     */
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if(trackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", trackInfoItem);
        }
        outState.putString("LastBad7Html", lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if(showingTrackInfo && trackInfoView != null) {
            final View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if(scrollView != null) {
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
        outState.putBoolean("StartProgressWhenActionReady", progressRunning);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    /**
     * Flags are 0, so the caller's requestCode is what keeps PendingIntents for different tracks
     * distinct.
     */
    static PendingIntent createPlayPendingIntent(Context context, final Playlist playlist, final int index, String title, final int requestCode) {
        return PendingIntent.getService(context, requestCode, createPlayIntent(context, playlist, index, title), 0 /* flags */);
    }

    private static Intent createPlayIntent(Context context, final Playlist playlist, final int index, String title) {
        // Builds an explicit PLAY intent for AudioService with the track index, player type 2, the
        // playlist id and the manager's action prefix. The title is added only when non-empty.
        Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, context, AudioService.class);
        intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", index);
        intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
        if(playlist != null) {
            intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_ID", playlist.id);
        }
        intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_MANAGER_PREFIX", Podcast_1604926000_38381f7c9f_PlaylistManager.getActionPrefix());
        if (title != null && !title.isEmpty()) {
            intent.putExtra("com.mivorio.dev468896.app500418.extra.TITLE", title);
        }

        // The service gets an intent that reloads the playlist file
        Intent loadIntent = Podcast_1604926000_38381f7c9f_PlaylistManager.createLoadIntent(context, "Podcast_1604926000_38381f7c9f_playlist.json");
        PendingIntent loadPendingIntent = PendingIntent.getService(context, RequestCodes.next(), loadIntent, 0);
        intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_LOAD_INTENT", loadPendingIntent);

        return intent;
    }

    /**
     * Binds the audio service with a START intent and BIND_AUTO_CREATE, which creates it if
     * needed. The cache service is also started, so it keeps running after unbinding, and
     * BIND_IMPORTANT raises its priority while bound. Each receiver is registered only when its
     * field is null, and onStop unregisters and nulls them, so every start and stop pair registers
     * once.
     */
    public void onStart() {
        super.onStart();

        playerType = PodcastPreferences.getPlayerType(this);

        if(!audioServiceBound && !audioServiceBinding) {
            audioServiceBinding = true;
            Intent intent  = new Intent("com.mivorio.dev468896.app500418.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
            bindService(intent, playerConnection, BIND_AUTO_CREATE);
        }

        if(!audioCacheBound && !audioCacheBinding) {
            audioCacheBinding = true;
            Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);
            startService(intent);
            bindService(intent, cacheConnection, BIND_IMPORTANT | BIND_AUTO_CREATE);
        } else if(audioCacheBound && audioCacheService != null) {
            audioCacheService.mergeAndDelete("audio_cache.dat");
            audioCacheService.setCurrentFile("Podcast_1604926000_38381f7c9f_cache.dat");
        }

        // Only in-process broadcasts reach these receivers, because they are registered with
        // LocalBroadcastManager.
        if(audioCacheReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED");
            filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE");
            filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE");
            filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED");
            filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED");
            filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioCacheReceiver = new AudioCacheServiceReceiver();
            if(audioCacheReceiver != null) {
                localBroadcastManager.registerReceiver(audioCacheReceiver, filter);
            }
        }

        if(audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev468896.app500418.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver();
            if(audioServiceReceiver != null) {
                localBroadcastManager.registerReceiver(audioServiceReceiver, filter);
            }
        }

        if(ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev468896.app500418.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new SetRingtoneReceiver();
            if(ringtoneReceiver != null) {
                localBroadcastManager.registerReceiver(ringtoneReceiver, filter);
            }
        }

        if(playlistReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.Podcast_1604926000_38381f7c9f.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev468896.app500418.Podcast_1604926000_38381f7c9f.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev468896.app500418.Podcast_1604926000_38381f7c9f.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev468896.app500418.Podcast_1604926000_38381f7c9f.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev468896.app500418.Podcast_1604926000_38381f7c9f.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new PlaylistManagerReceiver();
            if(playlistReceiver != null) {
                localBroadcastManager.registerReceiver(playlistReceiver, filter);
            }
        }
    }

    /**
     * Saves an expandable playlist unless the manager is already saving or expanding, cancels
     * reconciliation, and unbinds both services. The adapter drops its cache before the cache
     * service is released and unbound, so rows never query a released service. Receivers are
     * unregistered, cached views are set to null so they are looked up again, and the spinner is
     * stopped.
     */
    public void onStop() {
        super.onStop();

        if(playlistExpandable) {
            if(!Podcast_1604926000_38381f7c9f_PlaylistManager.isSavingOrExpanding(this)) {
                savePlaylist();
            }
        }

        if(cacheRefreshTask != null) {
            cacheRefreshTask.cancel(true);
            cacheRefreshTask = null;
        }

        if(audioServiceBound) {
            unbindService(playerConnection);
            audioServiceBound = false;
            audioServiceBinding = false;
        }
        PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
        if(adapter != null) {
            adapter.setCache((CacheSnapshot) null);
        }

        AudioCacheService.release(this, audioCacheService);

        if(audioCacheBound) {
            unbindService(cacheConnection);
            audioCacheBound = false;
            audioCacheBinding = false;
            audioCacheService = null;
        }

        if(audioCacheReceiver != null) {
            localBroadcastManager.unregisterReceiver(audioCacheReceiver);
            audioCacheReceiver = null;
        }

        if(audioServiceReceiver != null) {
            localBroadcastManager.unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }

        if(ringtoneReceiver != null) {
            localBroadcastManager.unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }

        if(playlistReceiver != null) {
            localBroadcastManager.unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }

        trackTitleView = null;
        seekBar = null;
        stopProgress();
    }

    /**
     * Pins Share to the action bar with its icon, or removes it. The refresh item is kept only
     * when needRefreshAction is set. A spinner requested before the menu existed starts here, now
     * that refreshMenuItem is available.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.podcast_list_options_menu, menu);

        if (shareMenuVisible) {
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

        if(needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if(progressRunning) {
                startProgress();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.createOptionsMenu(inflater, menu);
    }

    /**
     * Cancels a running metadata fetch so its callback does not post to a destroyed activity.
     * audioService is cleared before the base class finishes destroying.
     */
    public void onDestroy() {
        if(trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        trackInfoItem = null;

        audioService = null;
        super.onDestroy();
    }

    /**
     * For toolbar Share with a prepared service, the text is the formatted now-playing text
     * (skipped when empty or equal to R.string.no_track), a space and the current uri. Otherwise
     * it is built from the playlist's current item. An empty label falls back to the activity
     * title. Refresh saves the scroll row first, so the expanded list reopens at the same place.
     * Repeat entries count as handled only when a playlist exists, and unhandled ids go to the
     * base class.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            case R.id.preferences:
                startActivity(new Intent(this, PodcastPreferences.class));
                handled = true;
                break;
            case R.id.share:
                String label = "";
                if(audioService != null && audioService.isPrepared()) {
                    label = audioService.getNowPlayingText();
                    if (label != null && label.length() > 0 && !label.equals(getString(R.string.no_track))) {
                        label = getString(R.string.listening_to, label);
                    } else {
                        label = "";
                    }
                    AudioItem audioItem = audioService.getCurrentItem();
                    if(audioItem != null) {
                        if (label.length() > 0) {
                            label += " ";
                        }
                        label += audioItem.uri;
                    }
                } else {
                    if(playlist != null) {
                        if(playlist.getCurrentIndex() != -1) {
                            label = buildTrackLabel(playlist.getCurrentItem());
                        }
                    }
                }
                if (label.length() == 0) {
                    label = getString(R.string.listening_to, ActivityUtils.getActivityTitle(this, selectedIndex));
                }
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, label);
                startActivity(intent);
                handled = true;
                break;
            case R.id.refresh:
                saveScrollPosition();
                expandPlaylist();

                getEventKey();
                String appName = getString(R.string.Podcast_1604926000_38381f7c9f_activity_title);
                handled = true;
                break;
            case R.id.repeat_mode_off:
                if(playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_single:
                if(playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_all:
                if(playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;
            case R.id.shuffle_mode_off:
            {
                Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
            }
            break;
            case R.id.shuffle_mode_on:
            {
                Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SHUFFLE;
            }
            break;
            case R.id.goto_current_track:
                boolean valid = false;
                if(playlist != null && audioService != null) {
                    boolean isCurrent = playlist.isSamePlaylist(audioService.getPlaylist());
                    int trackIndex = playlist.getCurrentIndex();
                    if(isCurrent && trackIndex != -1) {
                        valid = true;
                        Intent savedIntent = new Intent(this, Podcast_1604926000_38381f7c9f_Episode.class);
                        savedIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        savedIntent.putExtra("TRACK_INDEX", trackIndex);
                        Podcast_1604926000_38381f7c9f_PlaylistManager.setCurrentPlaylist(playlist);
                        startActivity(savedIntent);
                    }
                }
                if(!valid) {
                    Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                }
                handled = true;
                break;
            case R.id.stop:
                if(audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
                handled = true;
                break;
        }

        return handled || super.onOptionsItemSelected(item);
    }

    /**
     * If the menu item exists, it is expanded now. Otherwise progressRunning remembers the request
     * so onCreateOptionsMenu can start the spinner once the item is inflated.
     */
    private void startProgress() {
        if(refreshMenuItem != null) {
            MenuItemCompat.expandActionView(refreshMenuItem);
            progressRunning = false;
        } else {
            progressRunning = true;
        }
    }

    /**
     * Receives the playlist manager's broadcasts. LOADED and EXPANDED take the manager's current
     * playlist, reset repeat to OFF, apply the shuffle mode, hand it to the service and redraw.
     * LOADED also saves it again. NOT_LOADED falls back to expanding from the resource arrays.
     * ERROR with ERROR_EXPANDING stops the spinner and shows a toast.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if("com.mivorio.dev468896.app500418.Podcast_1604926000_38381f7c9f.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // playlistAvailable is computed before the field is replaced, so it compares the
                // service's playlist with the old playlist: true when the service holds none or
                // the same one.
                boolean playlistAvailable = audioService != null && (audioService.getPlaylist() == null ||
                        audioService.getPlaylist().isSamePlaylist(playlist));
                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                Playlist list = Podcast_1604926000_38381f7c9f_PlaylistManager.getCurrentPlaylist();
                if(list != null) {
                    playlist = list;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    attachPlaylistToService(playlist);
                    refreshAdapter();
                    savePlaylist();
                    if(playlistAvailable) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 2;
                    }
                    supportInvalidateOptionsMenu();
                }
            } else if("com.mivorio.dev468896.app500418.Podcast_1604926000_38381f7c9f.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                expandPlaylist();
            } else if("com.mivorio.dev468896.app500418.Podcast_1604926000_38381f7c9f.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                boolean playlistAvailable = audioService != null && (audioService.getPlaylist() == null ||
                        audioService.getPlaylist().isSamePlaylist(playlist));
                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                Playlist list = Podcast_1604926000_38381f7c9f_PlaylistManager.getCurrentPlaylist();
                if(list != null) {
                    playlist = list;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    attachPlaylistToService(playlist);
                    refreshAdapter();
                    if(playlistAvailable) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 2;
                    }
                    supportInvalidateOptionsMenu();
                }
                // The spinner is stopped even when the manager returned no playlist, so it never
                // keeps spinning after an expansion broadcast.
                stopProgress();
            } else if("com.mivorio.dev468896.app500418.Podcast_1604926000_38381f7c9f.PlaylistManager.broadcast.ERROR".equals(action)) {
                String status = intent.getStringExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS");
                if(status != null) {
                    // PlaylistStatus.valueOf throws IllegalArgumentException for a name that is
                    // not one of its constants, so the manager must send an exact enum name.
                    PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
                    switch(playlistStatus) {
                        case ERROR_EXPANDING:
                            stopProgress();
                            // The feed could not be had: say so rather than leave the list empty.
                            Toast.makeText(Podcast_1604926000_38381f7c9f.this, R.string.playback_error_no_playlist, Toast.LENGTH_LONG).show();
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    public class SetRingtoneReceiver extends BroadcastReceiver {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_SET".equals(action)) {
            } else if("com.mivorio.dev468896.app500418.SetRingtoneService.ERROR".equals(action)) {
            }
        }
    }

    /**
     * Keeps the rows in step with the cache service. Status changes redraw the list. A deletion of
     * a uri in this playlist shows a toast. A LOADED broadcast for the shared cache file or this
     * activity's own file triggers a new reconciliation and a redraw. Error messages are shown as
     * a toast.
     */
    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            RecyclerView.Adapter adapter = null;
            if("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
                adapter = recyclerView.getAdapter();
                if(adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED".equals(action) || "com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
                String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if(fromUri != null && fromUri.length() > 0) {
                    if(playlist != null) {
                        playlist.indexOfUri(fromUri);
                    }
                }
            } else if("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED".equals(action)) {
                String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if(fromUri != null && fromUri.length() > 0) {
                    if(playlist != null) {
                        int position = playlist.indexOfUri(fromUri);
                        if(position != -1) {
                            Toast.makeText(Podcast_1604926000_38381f7c9f.this, R.string.downloaded_file_deleted, Toast.LENGTH_LONG).show();
                        }
                    }
                }
            } else if("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED".equals(action)) {
                String filename = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILENAME");
                if(filename != null && (filename.equals("audio_cache.dat") ||
                        filename.equals("Podcast_1604926000_38381f7c9f_cache.dat"))) {
                    startCacheRefresh();
                    adapter = recyclerView.getAdapter();
                    if(adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            } else if("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR".equals(action)) {
                String message = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
                if(message != null && message.length() > 0) {
                    Toast.makeText(Podcast_1604926000_38381f7c9f.this, message, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Every broadcast is ignored unless the service holds this playlist, so playback from another
     * screen does not move these rows or this seek bar. State changes redraw the rows, and
     * position changes update the seek bar and time label. Errors replace the track title text.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            if(!isPlayingPlaylist()) {
                return;
            }

            if("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED".equals(action)) {
                String state = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATE");
                int type = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED".equals(action)) {
                if(seekBar != null) {
                    int seekPosition = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.SEEK_POSITION", 0);
                    // The seek bar and label take the broadcast's SEEK_POSITION, which defaults to
                    // 0 when the extra is absent.
                    seekBar.setProgress(seekPosition);
                    CharSequence label = FormatUtils.formatMilliseconds(seekPosition);
                    if(timeCurrentView == null) {
                        timeCurrentView = (TextView)findViewById(R.id.time_current);
                    }
                    if(timeCurrentView != null) {
                        timeCurrentView.setText(label);
                    }
                }
            } else if("com.mivorio.dev468896.app500418.broadcast.ERROR".equals(action)) {
                String title = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
                if(title != null) {
                    showTrackTitle(title);
                }
            }
        }
    }

    // Reconciles the cached download and playback states with the current playlist
    final class CacheRefreshTask extends AsyncTask<Void, Object, Boolean> {

        public CacheRefreshTask() {
        }

        /**
         * Both service references are copied into locals once, so fields replaced on the UI thread
         * during the loop cannot change what this pass works with. When the player is known, the
         * loop also fixes stale PLAYING or STREAMING states, resumes QUEUED downloads, and writes
         * the current track's live state. Without a player, only downloaded files are checked. The
         * result reports whether anything changed, and the loop stops early once cancelled.
         */
        protected Boolean doInBackground(Void... voids) {
            final AudioCacheService cache = audioCacheService;
            final AudioService audioService = Podcast_1604926000_38381f7c9f.this.audioService;
            boolean changed = false;
            if(playlist != null && cache != null) {
                boolean storageAvailable = StorageUtils.isStorageAvailable();
                boolean optionsVisible = StorageUtils.isStreamAllowed();
                if(audioService != null) {
                    boolean isCurrent = playlist.isSamePlaylist(audioService.getPlaylist());
                    // When the service holds another playlist, items are compared with
                    // AudioItem.empty() in place of the playing item.
                    AudioItem current = isCurrent ? audioService.getCurrentItem() : AudioItem.empty();
                    int trackCount = playlist.size();
                    for (int pos = 0; pos < trackCount && !isCancelled(); pos++) {
                        AudioItem item = playlist.getItem(pos);
                        if(item != null) {
                            String filename = item.uri;
                            boolean matches = item.isSameAs(current);
                            if(cache.contains(filename)) {
                                CacheItem cacheItem = cache.getCacheItem(filename);
                                // A track flagged downloaded whose file is missing, which includes
                                // unavailable storage or an empty file name, loses the flag. A
                                // DOWNLOADED status without the flag gets the flag when the file
                                // exists and is reset to NONE otherwise.
                                if (cacheItem.downloaded) {
                                    boolean updated = storageAvailable &&
                                            cache != null &&
                                            cacheItem.fileName != null && cacheItem.fileName.length() > 0 &&
                                            new File(cache.getFilePath(cacheItem.fileName)).exists() ?
                                            true : false;
                                    if (!updated) {
                                        cache.setDownloaded(filename, false);
                                        changed = true;
                                    }
                                } else if (cacheItem.status == CacheItem.CacheStatus.DOWNLOADED) {
                                    boolean updated = (storageAvailable &&
                                            cache != null &&
                                            cacheItem.fileName != null && cacheItem.fileName.length() > 0 &&
                                            new File(cache.getFilePath(cacheItem.fileName)).exists()) ?
                                            true : false;
                                    if (updated) {
                                        cache.setDownloaded(filename, true);
                                    } else {
                                        cache.setStatus(filename, CacheItem.CacheStatus.NONE);
                                    }
                                    changed = true;
                                }
                                CacheItem.CacheStatus status = cacheItem.status;
                                // A QUEUED download is started again only when
                                // StorageUtils.isStreamAllowed is true, and only for remote,
                                // non-live items.
                                if (optionsVisible && status == CacheItem.CacheStatus.QUEUED) {
                                    boolean isAudio = item.isRemote();
                                    if (isAudio && !item.type.isLiveStream()) {
                                        cache.download(item.uri, false);
                                    }
                                } else if (status == CacheItem.CacheStatus.PLAYING || status == CacheItem.CacheStatus.STREAMING) {
                                    // Only the item the service is actually on may stay PLAYING or
                                    // STREAMING. Any other item with one of those states is set to
                                    // STOPPED.
                                    if(!isCurrent || !matches) {
                                        cache.setStatus(filename, CacheItem.CacheStatus.STOPPED);
                                        changed = true;
                                    }
                                }
                            }
                            // The current item's status follows the service: STREAMING or PLAYING
                            // while playing, and PAUSED while paused. Other service states leave
                            // the stored status as it is.
                            if(isCurrent && matches) {
                                CacheItem.CacheStatus status = null;
                                if(audioService.isPlaying()) {
                                    if(audioService.isStreaming()) {
                                        status = CacheItem.CacheStatus.STREAMING;
                                    } else {
                                        status = CacheItem.CacheStatus.PLAYING;
                                    }
                                } else if(audioService.isPaused()) {
                                    status = CacheItem.CacheStatus.PAUSED;
                                }
                                if(status != null) {
                                    cache.setStatus(filename, status);
                                    changed = true;
                                }
                            }
                        }
                    }
                } else {
                    // Without a player, only the file-existence checks run, so playback states are
                    // left for a later pass once the service is bound.
                    int trackCount = playlist.size();
                    for (int pos = 0; pos < trackCount && !isCancelled(); pos++) {
                        AudioItem item = playlist.getItem(pos);
                        if(item != null) {
                            String filename = item.uri;
                            if(cache.contains(filename)) {
                                CacheItem cacheItem = cache.getCacheItem(filename);
                                if (cacheItem.downloaded) {
                                    boolean updated = storageAvailable &&
                                            cache != null &&
                                            cacheItem.fileName != null && cacheItem.fileName.length() > 0 &&
                                            new File(cache.getFilePath(cacheItem.fileName)).exists() ?
                                            true : false;

                                    if (!updated) {
                                        cache.setDownloaded(filename, false);
                                        changed = true;
                                    }
                                } else if (cacheItem.status == CacheItem.CacheStatus.DOWNLOADED) {
                                    boolean updated = storageAvailable &&
                                            cache != null &&
                                            cacheItem.fileName != null && cacheItem.fileName.length() > 0 &&
                                            new File(cache.getFilePath(cacheItem.fileName)).exists() ?
                                            true : false;
                                    if (updated) {
                                        cache.setDownloaded(filename, true);
                                    } else {
                                        cache.setStatus(filename, CacheItem.CacheStatus.NONE);
                                    }
                                    changed = true;
                                }
                            }
                        }
                    }
                }
            } else if(playlist != null) {
                AudioCacheService service = cache;
            }

            return changed;
        }

        protected void onCancelled() {
        }

        /**
         * The rows are redrawn only for a pass that was not cancelled, actually changed something,
         * and still has a list to notify.
         */
        protected void onPostExecute(Boolean changed) {
            if(!isCancelled() && changed && recyclerView != null) {
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

}
