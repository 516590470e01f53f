/*
 * Shows one playlist of audio tracks in a list with play, pause, previous, next, shuffle and
 * repeat controls, and drives playback through a bound AudioService and downloads through a bound
 * AudioCacheService. The playlist is either built directly from four resource arrays or, when
 * those arrays need expanding, loaded, expanded and saved by the Audio409702_PlaylistManager
 * service, which hands the result back through a static holder and reports through local
 * broadcasts. The receivers, the two ServiceConnection callbacks and the seek-bar timer all funnel
 * into refreshPlaybackUi, setTrackTitle and the adapter to keep the screen in step with the
 * service. onStart binds both services and registers the receivers; onStop saves the playlist,
 * unbinds, unregisters and drops cached views, so every service-dependent path must tolerate a
 * null service. Shuffle and repeat modes are persisted in SharedPreferences and win over the
 * playlist's own values.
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
import android.graphics.PorterDuff;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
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
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

public class Audio409702 extends MivorioActivity
        implements View.OnClickListener, PlaylistAdapter2.ItemClickListener, PlaylistAdapter2.ContextMenuListener {

    /**
     * Ids for the managed dialogs built in onCreateDialog and filled in onPrepareDialog; the third
     * constant is the request code that onActivityResult matches when the system write-settings
     * screen returns.
     */
    private static final int TRACK_INFO_DIALOG = 2;
    private static final int DOWNLOADING_METADATA_DIALOG = 3;
    private static final int WRITE_SETTINGS_REQUEST_CODE = 50;

    /**
     * Set only from audioConnection.onServiceConnected and cleared in onDestroy; it can also be
     * null after a bind if the WeakBinder's referent is gone, so every use is guarded.
     */
    private AudioService audioService;
    private boolean audioBound = false;
    /**
     * Set when bindService is called and cleared in onStop, so onStart and playTrack do not issue
     * a second bind while the first connection is still pending.
     */
    private boolean audioBindRequested = false;
    private AudioCacheService audioCacheService;
    private boolean cacheBound;

    /**
     * The activity's own playlist; when the service already holds the same playlist,
     * onServiceConnected replaces this with the service's instance so both work on one object.
     */
    private Playlist playlist;
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    private Toast toast = null;
    private SeekBar seekBar;
    private TextView currentTimeView;
    private TextView totalTimeView;
    private TextView trackTitleView;
    private int controlsColor;
    private ImageButton playButton;
    private ImageButton pauseButton;
    /**
     * Default color for the transport icons and text until applyThemeColors replaces it from the
     * toolbar theme or a supplied color.
     */
    private int iconColor = -536870913;
    /**
     * Dimmer color for the shuffle and repeat indicators when their mode is off; starts equal to
     * iconColor and is derived from it in applyThemeColors.
     */
    private int indicatorColor = -536870913;
    /**
     * Passed as the index to ActivityUtils.getActivityTitle to build fallback share text when no
     * track description is available.
     */
    int selectedIndex = -1;
    /**
     * These flags gate which context-menu entries are added and which context actions run; the
     * last one decides whether the toolbar share item is shown or removed.
     */
    private boolean ringtoneEnabled = true;
    private boolean notificationEnabled = true;
    private boolean alarmEnabled = true;
    private boolean shareEnabled = true;
    private boolean shareMenuEnabled = true;

    private CacheRefreshTask cacheRefreshTask;
    /**
     * Records a spinner request made before the options menu exists; onCreateOptionsMenu starts
     * the spinner when it sees this set. Saved across recreation.
     */
    private boolean startProgressWhenReady;
    /**
     * Whether the refresh menu item is kept; true only for expandable playlists, otherwise
     * onCreateOptionsMenu removes the item.
     */
    private boolean needRefreshAction;
    private MenuItem refreshMenuItem;
    /**
     * Last text passed to setTrackTitle; saved in the instance state and compared with the
     * no_track string to decide when the title may be overwritten or cleared.
     */
    private String statusText;
    /**
     * True when the resource arrays need the playlist manager to expand them; controls the load,
     * save and refresh paths in onCreate, onRestart and onStop.
     */
    private boolean playlistExpandable;

    private boolean retainedInstance;
    /**
     * The running metadata task for the track-info dialog, kept so it can be cancelled when the
     * progress dialog is cancelled or the activity is destroyed.
     */
    private TrackInfoTask infoTask;
    boolean showingTrackInfo;
    /**
     * Track whose info was requested; onPrepareDialog reads it to start the fetch, and it is saved
     * so a recreated activity resumes the request.
     */
    AudioItem pendingItem;
    /**
     * URI of the last live stream whose metadata fetch failed; isNewHtml compares against it to
     * skip repeating the fetch. Volatile so a write from the download callback is seen by later
     * reads on the UI thread.
     */
    volatile String lastBadHtml;
    private View trackInfoView;
    /**
     * Scroll offset of the track-info text, captured in onSaveInstanceState and reapplied in
     * onPrepareDialog; reset to 0 whenever a new result is shown.
     */
    int trackInfoScrollY;
    /**
     * Text shown by the track-info dialog, filled by showTrackInfo and saved across recreation so
     * the dialog can be rebuilt without refetching.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;

    /**
     * Context-menu group (1 ringtone, 2 notification, 3 alarm) and track index waiting on a
     * permission; -1 in both means nothing is pending, and every exit of the permission flow
     * resets them.
     */
    private int pendingPermissionGroup = -1;
    private int pendingPermissionItem = -1;
    /**
     * Local broadcast receivers, created and registered in onStart and unregistered and nulled in
     * onStop; the null check in onStart keeps them from being registered twice.
     */
    private AudioServiceReceiver audioReceiver;
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistReceiver;
    private LocalBroadcastManager localBroadcastManager;
    /**
     * Overwritten in onStart from PodcastPreferences; playback intents in this class still send
     * player type 0.
     */
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * Phase of the paused-state blink; the blink runnable flips it on every tick.
     */
    private boolean blinkVisible = false;
    /**
     * Created with the activity, so posted runnables run on the UI thread; used to move dialog
     * changes out of task callbacks and out of onPrepareDialog.
     */
    private final Handler handler = new Handler();
    /**
     * Request to start the first track once the service and playlist are both ready; onCreate sets
     * it false and the connection and refresh paths clear it after acting.
     */
    private boolean autoPlayPending;
    private CacheSnapshot cacheListener;
    private int displayRotation = -1;
    /**
     * Track index from the launching intent's AutoPlayTrack extra, read only on a fresh start; -1
     * means no auto-play, and it is reset to -1 once handled.
     */
    private int autoPlayTrack = -1;

    private static boolean enabled = true;
    /**
     * Shared across instances; isAdEnabled asks it whether ads are on for this activity.
     */
    private static MivorioActivity.AdHelper adHelper = new MivorioActivity.AdHelper();

    /**
     * Only the fully mounted state counts; a read-only or absent card returns false, which makes
     * setAsSound refuse.
     */
    private static boolean isExternalStorageMounted() {
        String state = android.os.Environment.getExternalStorageState();
        return android.os.Environment.MEDIA_MOUNTED.equals(state);
    }

    /**
     * A null TelephonyManager is treated as phone-capable; only an explicit PHONE_TYPE_NONE marks
     * a device without telephony, which hides and blocks the ringtone option.
     */
    private boolean isPhoneEnabled() {
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Expands the refresh item's action view as a progress indicator; if the menu has not been
     * created yet the request is parked in startProgressWhenReady for onCreateOptionsMenu.
     */
    private void startRefreshSpinner() {
        if (refreshMenuItem != null) {
            MenuItemCompat.expandActionView(refreshMenuItem);
            startProgressWhenReady = false;
        } else {
            startProgressWhenReady = true;
        }
    }

    /**
     * Collapses the action view if the item exists and always clears the parked request, so a
     * later menu creation does not restart the spinner.
     */
    private void stopRefreshSpinner() {
        if (refreshMenuItem != null) {
            MenuItemCompat.collapseActionView(refreshMenuItem);
        }
        startProgressWhenReady = false;
    }

    /**
     * Rebuilds the seek bar, times, title and play/pause state from the service. The seek bar is
     * enabled only when the service holds this activity's playlist; otherwise everything is reset
     * to zero and no_track. The seek bar is looked up again on every call because onStop nulls it.
     */
    private void refreshPlaybackUi() {
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) {
            if (audioService != null && hasActivePlaylist()) {
                seekBar.setEnabled(true);
                if (audioService.isPrepared()) {
                    seekBar.setMax(audioService.getDuration());
                    // The service's now-playing text replaces the title only when no title view is
                    // cached, no status has been set, or the status still reads no_track, so an
                    // error or custom title shown by a receiver is kept.
                    if (trackTitleView == null || statusText == null || statusText.equals(getString(R.string.no_track))) {
                        final String desc = audioService.getNowPlayingText();
                        setTrackTitle(desc);
                    }
                    final int currentTime = audioService.getPosition();
                    String sTime;
                    // A position of -1 is treated as unknown and shown as 0:00 with the bar at 0;
                    // for example 83000 ms is formatted by FormatUtils and shown with the bar at
                    // 83000 out of the duration.
                    if (currentTime != -1) {
                        seekBar.setProgress(currentTime);
                        sTime = FormatUtils.formatMilliseconds(currentTime);
                    } else {
                        seekBar.setProgress(0);
                        sTime = "0:00";
                    }
                    setCurrentTime(sTime);
                    final int totalTime = audioService.getDuration();
                    setTotalTime(totalTime != -1 ? FormatUtils.formatMilliseconds(totalTime) :
                            "0:00");
                    if (audioService.isPlaying()) {
                        // Starts the once-per-second progressUpdater only while playing; the
                        // updater reposts itself and stops on its own once playback ends.
                        seekBar.postDelayed(progressUpdater, 1000L);
                    }
                } else {
                    seekBar.setProgress(0);
                }
                // A new listener is installed on every refresh; only user drags act, seeking the
                // service when this playlist is active and otherwise just updating the time label.
                seekBar.setOnSeekBarChangeListener(new android.widget.SeekBar
                        .OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        if (fromUser && audioService != null) {
                            if (hasActivePlaylist()) {
                                audioService.seekTo(progress);
                            }
                            setCurrentTime(FormatUtils.formatMilliseconds(progress));
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }
                });
                // Play/pause buttons follow the service state; updatePlayPauseButtons also
                // rechecks the active playlist before showing pause.
                boolean playing = audioService.isPlaying();
                updatePlayPauseButtons(playing);
            } else {
                seekBar.setEnabled(false);
                seekBar.setProgress(0);
                updatePlayPauseButtons(false);
                setCurrentTime("0:00");
                setTotalTime("0:00");
                setTrackTitle(getString(R.string.no_track));
                showTimeView();
                // With no active playlist the list is redrawn so rows stop showing play state from
                // another playlist.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Background pass that reconciles the cache service's records for each playlist track with the
     * files on disk and with what the audio service is playing, then redraws the list if any
     * record changed. It reads the activity's fields directly, so the playlist and services it
     * sees are those present when the loop reaches each step.
     */
    final class CacheRefreshTask extends AsyncTask {
        Audio409702 activity = Audio409702.this;

        @Override
        protected void onCancelled() {
        }

        @Override
        protected Object doInBackground(Object[] parameters) {
            // Both references are read once; if either is null the task does nothing and returns
            // false.
            Playlist currentPlaylist = activity.playlist;
            boolean changed = false;
            final AudioCacheService cache = activity.audioCacheService;
            if (currentPlaylist != null && cache != null) {
                // When caching is not allowed, every downloaded record is treated as unavailable
                // and reset below.
                boolean cacheAvailable = StorageUtils.isCacheAllowed();
                final boolean autoDownload = StorageUtils.isStreamAllowed();

                final AudioService audioService = activity.audioService;
                if (audioService != null) {
                    // If same playlist as audioService, interrogate it for status of current track.
                    boolean samePlaylist = activity.playlist.isSamePlaylist(audioService.getPlaylist());
                    AudioItem currentItem = (samePlaylist ? audioService.getCurrentItem() :
                            AudioItem.empty());
                    int count = activity.playlist.size();
                    // The loop checks isCancelled on each step so onStop's cancel ends the pass
                    // early.
                    for (int i = 0; i < count && !isCancelled(); i++) {
                        AudioItem item = activity.playlist.getItem(i);
                        if (item == null) {
                            continue;
                        }
                        String path = item.uri;
                        boolean isCurrentTrack = item.isSameAs(currentItem);

                        if (cache.contains(path)) {
                            CacheItem cacheItem = cache.getCacheItem(path);
                            // Two cases: a record marked downloaded loses that mark when its file
                            // is gone; a record whose status is DOWNLOADED but not yet marked is
                            // promoted when the file exists and reset to NONE when it does not.
                            if (cacheItem.downloaded) {
                                // File is being used directly.
                                if (!(cacheAvailable && activity.isCachedFileAvailable(cache, cacheItem.fileName))) {
                                    // File not available.  Change record for it.
                                    cache.setDownloaded(path, false);
                                    changed = true;
                                }
                            } else if (cacheItem.status == CacheItem.CacheStatus.DOWNLOADED) {
                                if (cacheAvailable && activity.isCachedFileAvailable(cache, cacheItem.fileName)) {
                                    // File is still available.
                                    cache.setDownloaded(path, true);
                                } else {
                                    // File not available.
                                    cache.setStatus(path, CacheItem
                                            .CacheStatus.NONE);
                                }
                                // Set in both branches, since either a promotion or a reset
                                // changes what the row shows.
                                changed = true;
                            }
                            CacheItem.CacheStatus status = cacheItem.status;
                            // Queued remote files are handed to the cache for download only when
                            // streaming is allowed; live streams are never queued because they
                            // have no end.
                            if (autoDownload && status == CacheItem.CacheStatus.QUEUED) {
                                if (item.isRemote() && !item.type.isLiveStream()) {
                                    // Remote file - queue download.
                                    cache.download(item.uri, false);
                                }
                            } else if (status == CacheItem.CacheStatus.PLAYING || status ==
                                    CacheItem.CacheStatus.STREAMING) {
                                // A PLAYING or STREAMING record left over from another playlist or
                                // another track is downgraded to STOPPED, so only the service's
                                // current track shows as playing.
                                if (!samePlaylist || !isCurrentTrack) {
                                    // Playing but new playlist, or not current track.  Change to
                                    // stopped.
                                    cache.setStatus(path, CacheItem.CacheStatus
                                            .STOPPED);
                                    changed = true;
                                }
                            }
                        }

                        // If the current item is the one being played or paused, need to make sure
                        // the cache item shows the right status.
                        if (samePlaylist && isCurrentTrack) {
                            if (audioService.isPlaying()) {
                                if (audioService.isStreaming()) {
                                    cache.setStatus(path, CacheItem.CacheStatus
                                            .STREAMING);
                                } else {
                                    cache.setStatus(path, CacheItem.CacheStatus
                                            .PLAYING);
                                }
                                changed = true;
                            } else if (audioService.isPaused()) {
                                cache.setStatus(path, CacheItem.CacheStatus
                                        .PAUSED);
                                changed = true;
                            }
                        }
                    }
                } else {
                    // audioService not available. Just need to check for files that are missing.
                    int count = activity.playlist.size();
                    for (int i = 0; i < count && !isCancelled(); i++) {
                        AudioItem item = activity.playlist.getItem(i);
                        if (item == null) {
                            continue;
                        }
                        String path = item.uri;
                        if (cache.contains(path)) {
                            CacheItem cacheItem = cache.getCacheItem(path);
                            if (cacheItem.downloaded) {
                                // File is being used directly.
                                if (cacheAvailable && activity.isCachedFileAvailable(cache, cacheItem.fileName)) {
                                    // Skipping here leaves changed as it was, so tracks whose
                                    // files are still present cause no redraw.
                                    continue;
                                }
                                // File not available.  Change record for it.
                                cache.setDownloaded(path, false);
                            } else {
                                // Only DOWNLOADED records need checking; any other status is left
                                // alone and does not mark a change.
                                if (cacheItem.status != CacheItem.CacheStatus.DOWNLOADED) {
                                    continue;
                                }
                                if (cacheAvailable && activity.isCachedFileAvailable(cache, cacheItem.fileName)) {
                                    // File is still available.
                                    cache.setDownloaded(path, true);
                                } else {
                                    // File not available.
                                    cache.setStatus(path, CacheItem.CacheStatus
                                            .NONE);
                                }
                            }
                            changed = true;
                        }
                    }
                }
            } else if (activity.playlist != null) {
                AudioCacheService cacheService = cache;
            }
            // The flag is autoboxed to Boolean for onPostExecute.
            return changed;
        }

        @Override
        protected void onPostExecute(Object result) {
            // Runs on the UI thread; a cancelled task or missing list view skips the redraw.
            Boolean changed = (Boolean) result;
            if (!isCancelled() && changed && activity.recyclerView != null) {
                // Update any changes made
                RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }


    /**
     * The playlist is placed in the manager's static holder before the SAVE intent is sent, so the
     * service finds it when it handles the action; the file name matches the one loaded in
     * loadPlaylistFile and expandPlaylist.
     */
    private void savePlaylistToFile() {
        final Intent intent = new Intent("com.mivorio.dev468896.app500418.Audio409702.PlaylistManager.action.SAVE",
                null, this, Audio409702_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME",
                "Audio409702_playlist.json");
        Audio409702_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * Ends any paused-state blink and leaves the current time visible; does nothing if the view
     * has not been looked up yet.
     */
    private void showTimeView() {
        if (blinkTimer != null && currentTimeView != null) {
            blinkTimer.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds share text for a track. With a title, album, artist and year are appended in brackets
     * in that order; for example title Song, album A and year 1999 give "Song (A, 1999)". Items
     * that share their URL get it appended after a space. Without a title the URI is used alone.
     * The result is always wrapped in the listening_to string.
     */
    private String describeItem(AudioItem item) {
        String sTitle = "";
        if (item != null) {
            String name = item.title;
            if (name != null && name.length() > 0) {
                // Title
                boolean hasAlbum = (item.album != null && item.album.length() > 0);
                boolean hasArtist = (item.artist != null && item.artist.length() > 0);
                boolean hasYear = (item.year != null && item.year.length() > 0);
                sTitle = name;
                if (hasAlbum || hasArtist || hasYear) {
                    sTitle = sTitle + " (";
                    if (hasAlbum) {
                        sTitle = sTitle + item.album;
                        if (hasArtist) {
                            sTitle = sTitle + ", " + item.artist;
                        }
                        if (hasYear) {
                            sTitle = sTitle + ", " + item.year;
                        }
                    } else if (hasArtist) {
                        sTitle = sTitle + item.artist;
                        if (hasYear) {
                            sTitle = sTitle + ", " + item.year;
                        }
                    } else if (hasYear) {
                        sTitle = sTitle + item.year;
                    }
                    sTitle = sTitle + ")";
                }
                if (item.shouldShareUrl()) {
                    if (sTitle.length() > 0) {
                        sTitle = sTitle + " ";
                    }
                    sTitle = sTitle + item.uri;
                }
            } else {
                // No Title - Use filename
                if (item.uri != null && item.uri.length() > 0) {
                    sTitle = item.uri;
                }
            }
        }
        return getString(R.string.listening_to, sTitle);
    }

    /**
     * Asks the playlist manager to load the saved JSON playlist, passing the allowed age of the
     * saved file; the outcome arrives as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast.
     */
    private void loadPlaylistFile(long expirationMilliSecs) {
        final Intent intent = new Intent("com.mivorio.dev468896.app500418.Audio409702.PlaylistManager.action.LOAD",
                null, this, Audio409702_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME",
                "Audio409702_playlist.json");
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS",
                expirationMilliSecs);
        startService(intent);
    }

    /**
     * Turns a metadata result into the fields the track-info dialog shows. With real stream
     * metadata the title gets the song title after a blank line and the contents list online
     * status, listeners, peak, maximum and bitrate, one per line; otherwise only the item title is
     * used. Album, artist and year are always cleared here, so those sections stay hidden.
     */
    private void showTrackInfo(AudioItem pendingItem, DownloadResult metaData) {
        String contents = "";
        String title = "";
        // The metadata is compared by reference with DownloadResult.empty().
        if (metaData != null && metaData != DownloadResult.empty()) {
            final String newLine = System.getProperty("line.separator");
            if (metaData.getSongTitle().length() > 0) {
                title = pendingItem.title + newLine + newLine + metaData.getSongTitle();
            } else {
                title = pendingItem.title;
            }
            if (metaData.online != 0) {
                contents = getString(R.string.metadata_status_online) + newLine;
            } else {
                contents = getString(R.string.metadata_status_offline) + newLine;
            }
            contents = contents + getString(R.string.metadata_current_listeners, metaData.currentListeners,
                    metaData.uniqueListeners) + newLine;
            contents = contents + getString(R.string.metadata_peak_listeners, metaData.peakListeners) +
                    newLine;
            contents = contents + getString(R.string.metadata_max_listeners, metaData.maxListeners) + newLine;
            contents = contents + getString(R.string.metadata_bitrate, metaData.bitrate);
        } else {
            title = pendingItem.title;
            contents = "";
        }
        trackInfoTitle = title;
        trackInfoAlbum = "";
        trackInfoArtist = "";
        trackInfoYear = "";
        trackInfoShoutcast = contents;
        trackInfoDescription = pendingItem.description;
    }

    /**
     * Clears the task and pending item at once, then posts the dialog swap to the UI thread: the
     * progress dialog is removed before the info dialog is shown, and the scroll offset is reset
     * so a new result starts at the top.
     */
    private void onTrackInfoResult(final AudioItem item, final DownloadResult metaData) {
        infoTask = null;
        pendingItem = null;
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    removeDialog(DOWNLOADING_METADATA_DIALOG);
                    showTrackInfo(item, metaData);
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(TRACK_INFO_DIALOG);
                    isNewHtml(item.uri);
                }
            });
        }
    }

    /**
     * Sequential mode shows the shuffle icon in the dim indicator color; shuffle mode tints the
     * current drawable with the full icon color. Any other mode falls back to the dim icon.
     */
    private void updateShuffleIndicator(Playlist.ShuffleMode mode) {
        ImageButton button = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (button != null) {
            int color;
            switch (mode) {
                case SEQUENTIAL:
                    button.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    color = indicatorColor;
                    break;
                case SHUFFLE:
                    color = iconColor;
                    break;
                default:
                    button.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    button.setColorFilter(indicatorColor, PorterDuff.Mode.SRC_IN);
                    return;
            }
            button.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Applies a shuffle mode to the activity playlist and to the service's playlist, updates the
     * indicator and persists the mode under PLAYLIST_MODE. The service's list is reshuffled only
     * when its order differs from the just-shuffled activity playlist, so a shared instance is not
     * shuffled twice.
     */
    private void setShuffleMode(Playlist.ShuffleMode mode, String message) {
        if (playlist != null) {
            playlist.shuffleMode = mode;
            if (mode == Playlist.ShuffleMode.SHUFFLE) {
                playlist.shuffle();
            }
        }
        Playlist servicePlaylist;
        if (audioService != null) {
            servicePlaylist = audioService.getPlaylist();
        } else {
            servicePlaylist = null;
        }
        if (servicePlaylist != null) {
            servicePlaylist.shuffleMode = mode;
            if (mode == Playlist.ShuffleMode.SHUFFLE
                    && (playlist != null ? !servicePlaylist.hasSameOrder(playlist) : true)) {
                servicePlaylist.shuffle();
            }
        }
        updateShuffleIndicator(mode);
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                // commit writes synchronously, so the mode read back by currentShuffleMode is
                // already updated.
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * OFF shows the plain repeat icon dimmed, ONE_TRACK the repeat-one icon at full color and
     * ALL_TRACKS the plain icon at full color; the filter set at the end of the switch is the one
     * that remains.
     */
    private void updateRepeatIndicator(Playlist.RepeatMode mode) {
        ImageView view = (ImageView) findViewById(R.id.indicator_repeat);
        if (view != null) {
            int color;
            switch (mode) {
                case OFF:
                    view.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    color = indicatorColor;
                    break;
                case ONE_TRACK:
                    view.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
                    color = iconColor;
                    break;
                case ALL_TRACKS:
                    view.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    view.setColorFilter(ThemeUtils.resolveColor(this, R.attr.colorPrimary));
                    color = iconColor;
                    break;
                default:
                    view.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    view.setColorFilter(indicatorColor, PorterDuff.Mode.SRC_IN);
                    return;
            }
            view.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Applies a repeat mode to the service and the activity playlist, updates the indicator,
     * persists it under REPEAT_MODE and optionally shows a toast.
     */
    private void setRepeatMode(Playlist.RepeatMode mode, String message) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.repeatMode = mode;
        }
        updateRepeatIndicator(mode);
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * The same listener gets both buttons, so callers must check which for BUTTON_POSITIVE;
     * dismissing by back or outside touch goes to the cancel listener instead.
     */
    private void showConfirmDialog(String message, DialogInterface.OnClickListener dialogListener,
                                   DialogInterface.OnCancelListener cancelListener) {
        new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, dialogListener)
                .setNegativeButton(android.R.string.cancel, dialogListener).setOnCancelListener(cancelListener).create().show();
    }

    /**
     * Shows pause and hides play only when playing this activity's playlist; any other case shows
     * play. The buttons are looked up lazily because onCreate may run before they exist.
     */
    private void updatePlayPauseButtons(boolean playing) {
        if (playing && hasActivePlaylist()) {
            if (playButton == null) {
                playButton = (ImageButton) findViewById(R.id.play);
            }
            if (playButton != null) {
                playButton.setVisibility(View.GONE);
            }
            if (pauseButton == null) {
                pauseButton = (ImageButton) findViewById(R.id.pause);
            }
            if (pauseButton != null) {
                pauseButton.setVisibility(View.VISIBLE);
            }
        } else {
            if (playButton == null) {
                playButton = (ImageButton) findViewById(R.id.play);
            }
            if (playButton != null) {
                playButton.setVisibility(View.VISIBLE);
            }
            if (pauseButton == null) {
                pauseButton = (ImageButton) findViewById(R.id.pause);
            }
            if (pauseButton != null) {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * A cached file counts only when the record names a non-empty file and that file exists at the
     * cache service's path for it.
     */
    private boolean isCachedFileAvailable(AudioCacheService cache, String fileName) {
        return cache != null && fileName != null && fileName.length() > 0
                && new File(cache.getFilePath(fileName)).exists();
    }

    /**
     * False for null and for the URI whose last fetch failed, so a failing stream is not fetched
     * again until another URI fails.
     */
    private boolean isNewHtml(String html) {
        return html != null && !html.equals(lastBadHtml);
    }

    /**
     * Records the pending group and track, then either acts at once if storage writing is granted
     * or asks for it. The group number doubles as the permission request code, so
     * onRequestPermissionsResult can map 1, 2 and 3 back to the sound type.
     */
    private void requestWritePermission(int permissionGroup, int index) {
        pendingPermissionGroup = permissionGroup;
        pendingPermissionItem = index;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission
                .WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // When the system says a rationale is due, the request is made only after the user
            // confirms the explanation; declining or cancelling clears the pending state.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission
                    .WRITE_EXTERNAL_STORAGE)) {
                showConfirmDialog(getString(R.string.file_save_permission_request), new
                        DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == DialogInterface.BUTTON_POSITIVE) {
                                    ActivityCompat.requestPermissions(Audio409702.this, new
                                            String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                            pendingPermissionGroup);
                                    // Result of the dialog will be processed in
                                    // onRequestPermissionsResult()
                                } else {
                                    pendingPermissionGroup = -1;
                                    pendingPermissionItem = -1;
                                }
                            }
                        }, new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                pendingPermissionGroup = -1;
                                pendingPermissionItem = -1;
                            }
                        }
                );
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission
                        .WRITE_EXTERNAL_STORAGE}, permissionGroup);
                // Result of the dialog will be processed in onRequestPermissionsResult()
            }
        } else {
            // Already granted: groups 1, 2 and 3 map to ringtone, notification and alarm; any
            // other group does nothing. Pending state is cleared afterwards.
            switch (permissionGroup) {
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
            pendingPermissionGroup = -1;
            pendingPermissionItem = -1;
        }
    }

    /**
     * Moves a newly loaded playlist onto the audio service while keeping the track the service is
     * on. If the service's playlist is a different playlist entirely, nothing is changed;
     * otherwise the service's index is kept when the new list has the same item there, or the item
     * is searched by identity and then by URI.
     */
    private void syncPlaylist(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.prepare();
                // Callers pass the playlist field itself, so this compares the service's list with
                // the list just installed.
                if (!servicePlaylist.matches((Object) playlist)) {
                    if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    // Keep the track that the service is on.
                    int index = servicePlaylist.getCurrentIndex();
                    // For example, if the service is on index 4 but the new list has that track at
                    // 6, indexOf finds 6 and the new list's current index becomes 6; a -1 result
                    // leaves the new list's index unchanged.
                    if (index == -1 || !AudioItem.areSame(newPlaylist.getItem(index),
                            audioService.getCurrentItem())) {
                        AudioItem current = audioService.getCurrentItem();
                        if (current != null) {
                            index = newPlaylist.indexOf(current);
                            if (index == -1) {
                                index = newPlaylist.indexOfUri(current.uri);
                            }
                        } else {
                            index = -1;
                        }
                    }
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // Playback state is copied so the adapter shows the right state for the current
                // row.
                newPlaylist.state = audioService.getState();
            }
            audioService.setPlaylist(newPlaylist);
            audioService.playerType = 0;
        }
    }

    /**
     * One Toast is reused so a quick run of messages replaces the text instead of queuing separate
     * toasts.
     */
    private void showToast(String message) {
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
     * Explains the need, then opens the system screen for this package's write-settings access;
     * the result comes back in onActivityResult with WRITE_SETTINGS_REQUEST_CODE, where the
     * storage-permission step continues.
     */
    private void requestWriteSettings(int permissionGroup, int index) {
        pendingPermissionGroup = permissionGroup;
        pendingPermissionItem = index;
        showConfirmDialog((getString(R.string.write_settings_permission_request)), new
                DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                            intent.setData(Uri.parse("package:com.mivorio.dev468896.app500418"));
                            startActivityForResult(intent, WRITE_SETTINGS_REQUEST_CODE);
                        } else {
                            pendingPermissionGroup = -1;
                            pendingPermissionItem = -1;
                        }
                    }
                },
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        pendingPermissionGroup = -1;
                        pendingPermissionItem = -1;
                    }
                }
        );
    }

    /**
     * Looked up lazily and cached; onStop does not clear this cache.
     */
    private void setTotalTime(String text) {
        if (totalTimeView == null) {
            totalTimeView = (TextView) findViewById(R.id.time_total);
        }
        if (totalTimeView != null) {
            totalTimeView.setText(text);
        }
    }

    /**
     * Checks storage, playlist, index, stream type and telephony in that order and reports each
     * failure with a toast; only a valid non-stream item reaches SetRingtoneService, which gets
     * the item, the playlist folder and the sound type.
     */
    private void setAsSound(int index, int type) {
        // type must be one of the following:
        //
        // RingtoneManager.TYPE_RINGTONE
        // RingtoneManager.TYPE_NOTIFICATION
        // RingtoneManager.TYPE_ALARM
        if (isExternalStorageMounted()) {
            AudioItem item = null;
            if (playlist != null) {
                if (playlist.isValidIndex(index)) {
                    item = playlist.getItem(index);
                }
                if (item != null) {
                    if (item.type.isLiveStream()) {
                        // Live streams can't be set as a sound.
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream,
                                getTypeLabel(type)), Toast.LENGTH_LONG).show();
                        return;
                    } else if (!isPhoneEnabled() && type == RingtoneManager.TYPE_RINGTONE) {
                        // Ringtone not allowed on wifi-only device.
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast
                                .LENGTH_LONG).show();
                        return;
                    } else {
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.AUDIO_ITEM", item);
                        intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.AUDIO_FOLDER",
                                playlist.folder);
                        intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_TYPE", type);
                        startService(intent);
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast
                            .LENGTH_LONG).show();
                    return;
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage,
                    getTypeLabel(type)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Looked up lazily because the blink timer and receivers may call this before the first
     * lookup.
     */
    private void setCurrentTime(String text) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(text);
        }
    }

    /**
     * A toolbarFgColor of -1 means derive the icon color from the toolbar theme's text color;
     * otherwise the given color is used. The indicator color starts as the icon color and is
     * replaced by the theme's secondary shade of it when a toolbar theme exists. Both colors are
     * then applied to each control that is present.
     */
    private void applyThemeColors(int toolbarFgColor) {
        if (toolbarFgColor == -1) {
            int toolbarTheme = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
            if (toolbarTheme != 0) {
                int fgColor = ThemeUtils.getTextColor(ThemeUtils.getThemedContext(this, toolbarTheme));
                iconColor = fgColor;
            }
        } else {
            iconColor = toolbarFgColor;
        }
        indicatorColor = iconColor;
        int toolbarTheme = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
        if (toolbarTheme != 0) {
            indicatorColor = ThemeUtils.getSecondaryColor(ThemeUtils.getThemedContext(this, toolbarTheme),
                    iconColor);
        }

        ImageView view = (ImageView) findViewById(R.id.play);
        if (view != null) {
            view.setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);
        }
        view = (ImageView) findViewById(R.id.pause);
        if (view != null) {
            view.setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);
        }
        TextView title = (TextView) findViewById(R.id.track_title);
        if (title != null) {
            title.setTextColor(iconColor);
        }
        title = (TextView) findViewById(R.id.time_current);
        if (title != null) {
            title.setTextColor(iconColor);
        }
        view = (ImageView) findViewById(R.id.prev);
        if (view != null) {
            view.setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);
        }
        view = (ImageView) findViewById(R.id.next);
        if (view != null) {
            view.setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);
        }
        view = (ImageView) findViewById(R.id.indicator_shuffle);
        if (view != null) {
            view.setColorFilter(indicatorColor, PorterDuff.Mode.SRC_IN);
        }
        view = (ImageView) findViewById(R.id.indicator_repeat);
        if (view != null) {
            view.setColorFilter(indicatorColor, PorterDuff.Mode.SRC_IN);
        }
        title = (TextView) findViewById(R.id.time_total);
        if (title != null) {
            title.setTextColor(iconColor);
        }

    }

    /**
     * Records the text in statusText even when the view is missing, so the value still reaches the
     * saved instance state.
     */
    private void setTrackTitle(String desc) {
        statusText = desc;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(desc);
        }
    }

    /**
     * Makes the index current, then asks the service to play that index of this playlist. The item
     * is taken from the adapter only to confirm it exists. If the service is not yet bound,
     * binding is requested and the connection callback refreshes the UI; otherwise the UI is
     * refreshed at once.
     */
    private void playTrack(int index) {
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }
        PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
        AudioItem item = (adapter != null ? adapter.getItem(index) : null);
        if (item != null) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.playerType = 0;
                audioService.setAutoPlay(false);
                Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", index);
                startService(intent);
                // The cached title view is dropped so the next setTrackTitle looks it up again.
                trackTitleView = null;
                if (!audioBound) {
                    audioBindRequested = true;
                    bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
                } else {
                    refreshPlaybackUi();
                }
            }
        }
    }

    /**
     * Maps the three RingtoneManager types to their labels; any other value throws
     * IllegalArgumentException.
     */
    private String getTypeLabel(int type) {
        int label = 0;
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                label = R.string.ringtone;
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                label = R.string.notification_sound;
                break;
            case RingtoneManager.TYPE_ALARM:
                label = R.string.alarm_sound;
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + String.valueOf(type));
        }
        return getString(label);
    }

    /**
     * Lowercases the literal and appends a suffix, giving audio_event.
     */
    private static String getEventName() {
        String eventName = "Audio".toLowerCase();
        eventName = eventName + "_event";
        return eventName;
    }

    /**
     * Bound in onStart and playTrack. On connect it pulls the service out of the WeakBinder,
     * refreshes the UI, restarts the pause blink, reconciles playlists and runs any pending
     * auto-play.
     */
    private ServiceConnection audioConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            audioService = (AudioService) ((WeakBinder) service).reference.get();
            audioBound = true;
            refreshPlaybackUi();
            // A service already paused on this playlist resumes the blinking time display.
            if (audioService != null && hasActivePlaylist()) {
                if (audioService.getState() == AudioService.PlaybackState.Paused) {
                    if (blinkTimer != null) {
                        blinkTimer.start();
                    }
                }
            }
            if (playlist != null && audioService != null) {
                // Ensure that the playlist on the audio service is up to date.
                Playlist audioPlaylist = audioService.getPlaylist();
                // A service with no or an empty playlist receives this one without auto-play.
                if (audioPlaylist == null || audioPlaylist.size() == 0) {
                    // Set current playlist on audio service.
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 0;
                    audioService.setAutoPlay(false);
                } else {
                    // Same playlist: the activity adopts the service's instance and points the
                    // adapter at it, so both show the same current index and state.
                    if (playlist.isSamePlaylist(audioPlaylist)) {
                        // Same playlist: use the one from the audio service.
                        playlist = audioPlaylist;
                        audioService.playerType = 0;
                        audioService.setAutoPlay(false);
                        PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.setPlaylist(audioPlaylist);
                        }
                    }
                }
                // An explicit track index wins over the play-first-track request; both are cleared
                // once handled so a reconnection does not replay them.
                if (autoPlayTrack >= 0) {
                    // Start playing the requested track.
                    playTrack(autoPlayTrack);
                    autoPlayTrack = -1;
                    autoPlayPending = false;
                } else if (autoPlayPending) {
                    // Play the first track.
                    playTrack(0);
                    autoPlayPending = false;
                }
            }
            // Indicators are refreshed last because the playlist adopted above may carry different
            // modes, though saved preferences take priority.
            updateShuffleIndicator(currentShuffleMode());
            updateRepeatIndicator(currentRepeatMode());
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            audioBound = false;
        }
    };

    /**
     * On connect it folds the older cache file into this activity's file, then starts a fresh
     * CacheRefreshTask. onStop cancels that task before unbinding.
     */
    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            audioCacheService = (AudioCacheService) ((WeakBinder) service).reference.get();
            cacheBound = true;
            audioCacheService.mergeAndDelete("audio_cache.dat");
            audioCacheService.setCurrentFile("Audio409702_cache.dat");
            cacheRefreshTask = new CacheRefreshTask();
            cacheRefreshTask.execute();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            cacheBound = false;
            cacheListener = null;
        }
    };

    /**
     * Each tick alternates the current-time view between visible and invisible; showTimeView stops
     * the timer and leaves it visible.
     */
    private BlinkTimer blinkTimer = new BlinkTimer(new Runnable() {
        @Override
        public void run() {
            if (currentTimeView != null) {
                currentTimeView.setVisibility(blinkVisible ? View.VISIBLE : View.INVISIBLE);
                blinkVisible = !blinkVisible;
            }
        }
    });

    /**
     * Moves the seek bar and time label to the service position once a second and reschedules
     * itself only while the service is playing; it stops if onStop has nulled the seek bar.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (audioService != null) {
                if (seekBar == null) {
                    return;
                }
                int currentTime = audioService.getPosition();
                if (currentTime != -1) {
                    seekBar.setProgress(currentTime);
                    setCurrentTime(FormatUtils.formatMilliseconds(currentTime));
                } else {
                    seekBar.setProgress(currentTime);
                    setCurrentTime("0:00");
                }
                if (audioService.isPlaying()) {
                    // Schedule another
                    seekBar.postDelayed(progressUpdater, 1000L);
                }
            }
        }
    };

    /**
     * Starts a manager EXPAND for this playlist: a playlist shell carrying the id, source, modes
     * and activity class is placed in the static holder, and the four resource array ids describe
     * the tracks. The manager saves the result afterwards and replies with PLAYLIST_EXPANDED or
     * ERROR, either of which stops the spinner started here.
     */
    private void expandPlaylist() {
        final Intent intent = new Intent("com.mivorio.dev468896.app500418.Audio409702.PlaylistManager.action.EXPAND",
                null, getApplicationContext(), Audio409702_PlaylistManager.class);
        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
        expander.id = "Audio409702/playlist_89";
        expander.source = Playlist.PlaylistSource.AUTOMATIC;
        final Playlist.ShuffleMode shuffleMode = currentShuffleMode();
        final Playlist.RepeatMode repeatMode = currentRepeatMode();
        expander.shuffleMode = shuffleMode;
        expander.repeatMode = repeatMode;
        expander.activityClassName = getClass().getName();
        Playlist playlist = expander.build();
        Audio409702_PlaylistManager.setCurrentPlaylist(playlist);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILES_RES_ID", R.array
                .Audio409702_track_files);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TITLES_RES_ID", R.array
                .Audio409702_track_titles);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array
                .Audio409702_track_descriptions);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array
                .Audio409702_track_types);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME",
                "Audio409702_playlist.json");
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);
        startRefreshSpinner();
    }

    /**
     * Creates the adapter on first use and otherwise swaps in the current playlist, then restores
     * the scroll position. Pending auto-play fires only if the service is stopped, or paused on
     * another playlist, so a track already playing from this playlist is not restarted.
     */
    private void refreshPlaylistView() {
        if (recyclerView == null) {
            return;
        }
        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(new PlaylistAdapter2(this, this, this, playlist, R
                    .layout.audio_list_row_audio409702));
        } else {
            PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
            }
        }
        restoreListIndex();
        if (playlist != null) {
            // Need to process any auto play
            if (audioService != null) {
                if (autoPlayTrack >= 0) {
                    // Start playing the requested track.
                    boolean isTheSamePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                    if (audioService.isStopped() || (audioService.isPaused() && !isTheSamePlaylist)) {
                        playTrack(autoPlayTrack);
                    }
                    autoPlayTrack = -1;
                } else if (autoPlayPending) {
                    // Play the first track.
                    boolean isTheSamePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                    if (audioService.isStopped() || (audioService.isPaused() && !isTheSamePlaylist)) {
                        playTrack(0);
                    }
                } else {
                    // No auto-play needed.
                    return;
                }
                // Reached only after one of the two auto-play branches; with no service bound the
                // flags stay set for onServiceConnected.
                autoPlayPending = false;
            }
        }
    }

    /**
     * Named preferences file holding the shuffle and repeat modes; the list index uses the
     * activity's own getPreferences file instead.
     */
    private SharedPreferences getPrefs() {
        return getSharedPreferences("com.mivorio.dev468896.app500418.AudioActivity",
                Context.MODE_PRIVATE);
    }

    /**
     * Saved preference first, then the playlist, then the service, then SEQUENTIAL. Because
     * savedShuffleMode defaults a missing key to SEQUENTIAL, the later fallbacks run only when
     * getPrefs returns null.
     */
    private Playlist.ShuffleMode currentShuffleMode() {
        Playlist.ShuffleMode shuffleMode = savedShuffleMode();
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
     * Same order as currentShuffleMode, ending in OFF.
     */
    private Playlist.RepeatMode currentRepeatMode() {
        Playlist.RepeatMode repeatMode = savedRepeatMode();
        if (repeatMode == null) {
            if (playlist != null) {
                repeatMode = playlist.repeatMode;
            } else if (audioService != null) {
                repeatMode = audioService.getRepeatMode();
            } else {
                repeatMode = Playlist.RepeatMode.OFF;
            }
        }
        return repeatMode;
    }

    private Playlist.ShuffleMode savedShuffleMode() {
        Playlist.ShuffleMode result = null;
        final SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            // valueOf throws IllegalArgumentException if the stored name is not a ShuffleMode
            // constant.
            final String shuffleName = prefs.getString("PLAYLIST_MODE", Playlist.ShuffleMode.SEQUENTIAL
                    .name());
            result = Playlist.ShuffleMode.valueOf(shuffleName);
        }
        return result;
    }

    private Playlist.RepeatMode savedRepeatMode() {
        Playlist.RepeatMode result = null;
        final SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            // valueOf throws IllegalArgumentException if the stored name is not a RepeatMode
            // constant.
            final String repeatModeName = prefs.getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name());
            result = Playlist.RepeatMode.valueOf(repeatModeName);
        }
        return result;
    }

    /**
     * Keys in the activity-private preferences: the list scroll position, the playlist's playback
     * state and its current track.
     */
    private static final String listIndex = "listIndex";
    private static final String playerState = "playerState";
    private static final String currentTrack = "currentTrack";

    /**
     * Scrolls to the saved first row, or row 0 if none was saved.
     */
    private void restoreListIndex() {
        int masterListIndex = 0;
        final SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        if (prefs != null) {
            int theIndex = prefs.getInt(listIndex, masterListIndex);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(theIndex);
            }
        }
    }

    /**
     * Saves the first fully visible row, using 0 when no row is fully visible (-1), along with the
     * playlist's state and current index.
     */
    private void saveListIndex() {
        if (layoutManager != null) {
            int listIndexVal = layoutManager.findFirstCompletelyVisibleItemPosition();
            int indexToUse = (listIndexVal != -1 ? listIndexVal : 0);

            final SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                if (editor != null) {
                    editor.putInt(listIndex, indexToUse);
                    // Save playlist state
                    if (playlist != null) {
                        editor.putString(playerState, playlist.state.name());
                        editor.putInt(currentTrack, playlist.getCurrentIndex());
                    }
                    editor.commit();
                }
            }
        }
    }

    /**
     * True only when both the service and a playlist exist and the service holds the same
     * playlist; most playback controls and receivers depend on this.
     */
    private boolean hasActivePlaylist() {
        return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    /**
     * Before Android M there is no runtime write-settings permission, so the check passes; from M
     * onward Settings.System.canWrite decides.
     */
    private boolean canWriteSettings() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || android.provider.Settings.System
                .canWrite(this);
    }

    @Override
    protected final boolean isHomeActivity() {
        return false;
    }

    /**
     * Loads the superclass ads and then a banner into the content layout, the same banner onCreate
     * loads.
     */
    @Override
    public final void loadAds() {
        super.loadAds();
        LinearLayout contentAdLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdLoader.loadBanner(this, contentAdLayout);
    }

    /**
     * A menuColor of -1 leaves the controls background unchanged; the toolbar color is handed to
     * applyThemeColors, where -1 means derive from the theme.
     */
    @Override
    protected final void applyColors(int menuColor, int toolbarFgColor) {
        if (menuColor != -1) {
            controlsColor = menuColor;
            LinearLayout controls = (LinearLayout) findViewById(R.id.music_controls);
            if (controls != null) {
                controls.setBackgroundColor(controlsColor);
            }
        }
        applyThemeColors(toolbarFgColor);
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
     * Managed dialogs are built once per id and reused until removeDialog; onPrepareDialog fills
     * them each time they are shown. The info view is kept in trackInfoView so onPrepareDialog and
     * onSaveInstanceState can reach its children.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case TRACK_INFO_DIALOG:
                // Inflate your custom layout
                final LayoutInflater inflater = LayoutInflater.from(this);
                trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                        .setCancelable(true)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Both dismissal paths clear the flag, so a recreated activity
                                // does not reopen the dialog.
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
            case DOWNLOADING_METADATA_DIALOG:
                ProgressDialog progressDialog = new ProgressDialog(this);
                progressDialog.setMessage((getString(R.string.getting_track_info)));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Cancelling the progress dialog cancels the fetch and removes the dialog,
                        // so the next request builds and prepares it afresh.
                        if (infoTask != null) {
                            infoTask.cancel(true);
                            infoTask = null;
                            pendingItem = null;
                            removeDialog(DOWNLOADING_METADATA_DIALOG);
                        }
                    }
                });
                dialog = progressDialog;
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    /**
     * Play sends the playlist's current index (0 with no playlist) to the service. Previous and
     * next go through the service only when it holds this playlist; otherwise the local playlist's
     * index is moved and the list redrawn without starting playback. Shuffle toggles between two
     * modes and repeat cycles OFF, ONE_TRACK, ALL_TRACKS, OFF.
     */
    @Override
    public void onClick(View v) {
        if (v != null) {
            final int id = v.getId();
            if (id == R.id.play) {
                // Start the music playing, by using the service
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 0;
                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", (playlist != null ?
                            playlist.getCurrentIndex() : 0));
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);
                    startService(intent);
                    getEventName();
                    getString(R.string.Audio409702_activity_title);
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this,
                            audioService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.prev) {
                if (hasActivePlaylist()) {
                    Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass
                            ());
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
                if (hasActivePlaylist()) {
                    Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass()
                    );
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
                Playlist.ShuffleMode mode = currentShuffleMode();
                if (mode == Playlist.ShuffleMode.SEQUENTIAL) {
                    setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string
                            .audio_shuffle_is_on));
                } else {
                    setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat) {
                Playlist.RepeatMode mode = currentRepeatMode();
                switch (mode) {
                    case OFF:
                        setRepeatMode(Playlist.RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                        break;

                    case ONE_TRACK:
                        setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                        break;

                    case ALL_TRACKS:
                        setRepeatMode(Playlist.RepeatMode.OFF, getString(R.string.repeat_is_off));
                        break;
                }
            }
        }
    }

    /**
     * Share text is taken from the service's now-playing text when it is prepared, with the stream
     * URL appended for items that share it; otherwise from the playlist's current item; and if
     * still empty, from the activity title. Unhandled items, and repeat items when there is no
     * playlist, fall through to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(android.view.MenuItem item) {
        boolean handled = false;
        int id = item.getItemId();
        if (id == R.id.share) {
            String shareText = "";
            if (audioService != null && audioService.isPrepared()) {
                String theMsg = audioService.getNowPlayingText();
                if (theMsg != null && theMsg.length() > 0 && !theMsg.equals(getString(R.string
                        .no_track))) {
                    shareText = getString(R.string.listening_to, theMsg);
                }
                // If its an Internet Radio Station, include the address if we have one.
                AudioItem item2 = audioService.getCurrentItem();
                if (item2 != null && item2.shouldShareUrl()) {
                    if (shareText.length() > 0) {
                        shareText = shareText + " ";
                    }
                    shareText = shareText + item2.uri;
                }
            } else if (playlist != null && playlist.getCurrentIndex() != -1) {
                shareText = describeItem(playlist.getCurrentItem());
            }
            if (shareText.length() == 0) {
                String siteName = ActivityUtils.getActivityTitle(this, selectedIndex);
                shareText = getString(R.string.listening_to, siteName);
            }
            android.content.Intent shareIntent = new android.content.Intent(android.content
                    .Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareText);
            startActivity(shareIntent);
            handled = true;
        } else if (id == R.id.shuffle_mode_off) {
            setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
        } else if (id == R.id.shuffle_mode_on) {
            setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
        } else if (id == R.id.refresh) {
            // The scroll position is saved before expanding so refreshPlaylistView can restore it
            // when the expanded list arrives.
            saveListIndex();
            expandPlaylist();
            getEventName();
            getString(R.string.Audio409702_activity_title);
            handled = true;
        } else if (id == R.id.goto_current_track) {
            Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
            handled = true;
        } else if (id == R.id.stop) {
            // Stop the music playing, by using the service
            if (audioService != null) {
                Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                startService(intent);
            }
            handled = true;
        } else if (id == R.id.repeat_mode_off) {
            if (playlist != null) {
                setRepeatMode(Playlist.RepeatMode.OFF, null);
                handled = true;
            }
        } else if (id == R.id.repeat_mode_single) {
            if (playlist != null) {
                setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                handled = true;
            }
        } else if (id == R.id.repeat_mode_all) {
            if (playlist != null) {
                setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                handled = true;
            }
        }
        return handled || super.onOptionsItemSelected(item);
    }

    /**
     * Runs each time a managed dialog is shown. For track info, each section (artist, album, year,
     * stream details, description) has a heading, rule and text that are shown with the stored
     * text or hidden when it is empty. For the progress dialog, it starts the metadata fetch for
     * pendingItem.
     */
    @Override
    protected void onPrepareDialog(int dialogId, Dialog dialog) {
        super.onPrepareDialog(dialogId, dialog);
        if (dialogId == TRACK_INFO_DIALOG) {
            if (showingTrackInfo) {
                if (trackInfoView != null) {
                    TextView textView = (TextView) trackInfoView.findViewById(R.id.title_text);
                    if (textView != null) {
                        // An empty title falls back to the track_has_no_title string.
                        textView.setText(trackInfoTitle != null && trackInfoTitle.length() > 0 ?
                                trackInfoTitle : getString(R.string.track_has_no_title));
                    }

                    // Artist
                    View target = trackInfoView.findViewById(R.id.artist_heading);
                    View targetLine = trackInfoView.findViewById(R.id.artist_line);
                    textView = (TextView) trackInfoView.findViewById(R.id.artist_text);
                    if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                        if (target != null) {
                            target.setVisibility(View.VISIBLE);
                        }
                        if (targetLine != null) {
                            targetLine.setVisibility(View.VISIBLE);
                        }
                        if (textView != null) {
                            textView.setText(trackInfoArtist);
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (target != null) {
                            target.setVisibility(View.GONE);
                        }
                        if (targetLine != null) {
                            targetLine.setVisibility(View.GONE);
                        }
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }

                    // Album
                    target = trackInfoView.findViewById(R.id.album_heading);
                    targetLine = trackInfoView.findViewById(R.id.album_line);
                    textView = (TextView) trackInfoView.findViewById(R.id.album_text);
                    if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                        if (target != null) {
                            target.setVisibility(View.VISIBLE);
                        }
                        if (targetLine != null) {
                            targetLine.setVisibility(View.VISIBLE);
                        }
                        if (textView != null) {
                            textView.setText(trackInfoAlbum);
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (target != null) {
                            target.setVisibility(View.GONE);
                        }
                        if (targetLine != null) {
                            targetLine.setVisibility(View.GONE);
                        }
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }

                    // Year
                    target = trackInfoView.findViewById(R.id.year_heading);
                    targetLine = trackInfoView.findViewById(R.id.year_line);
                    textView = (TextView) trackInfoView.findViewById(R.id.year_text);
                    if (trackInfoYear != null && trackInfoYear.length() > 0) {
                        if (target != null) {
                            target.setVisibility(View.VISIBLE);
                        }
                        if (targetLine != null) {
                            targetLine.setVisibility(View.VISIBLE);
                        }
                        if (textView != null) {
                            textView.setText(trackInfoYear);
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (target != null) {
                            target.setVisibility(View.GONE);
                        }
                        if (targetLine != null) {
                            targetLine.setVisibility(View.GONE);
                        }
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }

                    // Shoutcast
                    target = trackInfoView.findViewById(R.id.shoutcast_heading);
                    targetLine = trackInfoView.findViewById(R.id.shoutcast_line);
                    textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                    if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                        if (target != null) {
                            target.setVisibility(View.VISIBLE);
                        }
                        if (targetLine != null) {
                            targetLine.setVisibility(View.VISIBLE);
                        }
                        if (textView != null) {
                            textView.setText(trackInfoShoutcast);
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (target != null) {
                            target.setVisibility(View.GONE);
                        }
                        if (targetLine != null) {
                            targetLine.setVisibility(View.GONE);
                        }
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }

                    // Description
                    target = trackInfoView.findViewById(R.id.description_heading);
                    targetLine = trackInfoView.findViewById(R.id.description_line);
                    textView = (TextView) trackInfoView.findViewById(R.id.description_text);
                    if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                        if (target != null) {
                            target.setVisibility(View.VISIBLE);
                        }
                        if (targetLine != null) {
                            targetLine.setVisibility(View.VISIBLE);
                        }
                        if (textView != null) {
                            textView.setText(trackInfoDescription);
                            textView.setVisibility(View.VISIBLE);
                            // Set the scroll position
                            final ScrollView scrollview = (ScrollView) trackInfoView.findViewById
                                    (R.id.scrollview);
                            // The scroll is posted so it runs after the description has been laid
                            // out; scrolling earlier would be clamped to the old content height.
                            if (scrollview != null) {
                                scrollview.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        scrollview.scrollTo(0, trackInfoScrollY);
                                    }
                                });
                            }
                        }
                    } else {
                        if (target != null) {
                            target.setVisibility(View.GONE);
                        }
                        if (targetLine != null) {
                            targetLine.setVisibility(View.GONE);
                        }
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }
                }
            }
        } else if (dialogId == DOWNLOADING_METADATA_DIALOG) {
            // Live streams fetch server metadata with Downloader; asset files are read through
            // AssetInfoTask and other files through MetadataLoadTask. File metadata is not shown:
            // those paths pass the empty result, so only the title and description appear.
            final AudioItem item = pendingItem;
            if (item != null) {
                if (item.type.isLiveStream()) {
                    // Live stream: fetch its metadata
                    if (isNewHtml(item.uri)) {
                        pendingItem = item;
                        Downloader downloader = new Downloader(new Downloader.DownloadListener2() {
                            @Override
                            public void onDownloadError(String streamUri, int code) {
                                // A failed fetch marks this URL as bad. isNewHtml then makes later
                                // requests for it skip the download. onDownloadComplete follows
                                // with the empty result.
                                lastBadHtml = item.uri;
                            }

                            @Override
                            public void onDownloadComplete(DownloadResult metaData) {
                                onTrackInfoResult(item, metaData);
                            }
                        });
                        infoTask = downloader;
                        // The task is stored before it runs so cancelling the progress dialog or
                        // destroying the activity can stop it.
                        downloader.execute(new String[]{item.uri});
                    } else {
                        onTrackInfoResult(item, DownloadResult.empty());
                    }
                } else {
                    this.pendingItem = item;
                    // onTrackInfoResult takes a stream status; file tags carry none, so it gets
                    // the empty one.
                    MetadataListener listener = new MetadataListener() {
                        @Override
                        public void onMetadataLoaded(TrackInfo info) {
                            onTrackInfoResult(item, DownloadResult.empty());
                        }
                    };
                    // Asset paths are the item URI prefixed by the playlist folder when one is
                    // set; for example folder music and URI a.mp3 open music/a.mp3.
                    if (item.isAsset()) {
                        AssetInfoTask task = new AssetInfoTask(listener);
                        infoTask = task;
                        // It's an asset on the device
                        try {
                            String url = item.uri;
                            String dir = playlist != null ? playlist.folder : null;
                            String path = dir != null && !"".equals(dir) ? dir + "/" + url : url;
                            // openFd throws when the asset cannot be opened as a file descriptor;
                            // the catch clears the task and still shows the dialog with the empty
                            // result.
                            task.execute(new AssetFileDescriptor[]{getAssets().openFd(path)});
                        } catch (IOException e) {
                            e.printStackTrace();
                            infoTask = null;
                            pendingItem = null;
                            // The result is posted rather than applied directly because this runs
                            // inside onPrepareDialog, and removing that dialog mid-preparation
                            // would interfere with it.
                            if (handler != null) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        onTrackInfoResult(item, DownloadResult.empty());
                                    }
                                });
                            }
                        }
                    } else {
                        MetadataLoadTask task = new MetadataLoadTask(listener);
                        infoTask = task;
                        // File on SD card
                        task.execute(new String[]{item.uri});
                    }
                }
            } else {
                // No pending item, for example after the request was already answered: the
                // progress dialog is removed once preparation finishes.
                if (handler != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            removeDialog(DOWNLOADING_METADATA_DIALOG);
                        }
                    });
                }
            }
        }
    }

    /**
     * Checks the radio item matching the current shuffle mode and repeat mode each time the menu
     * is shown, so they reflect changes made by the indicator buttons.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        final MenuItem shuffleMenu = menu.findItem(R.id.shuffle_mode);
        if (shuffleMenu != null) {
            SubMenu subMenu = shuffleMenu.getSubMenu();
            if (subMenu != null) {
                Playlist.ShuffleMode playlistMode = currentShuffleMode();
                int id = (playlistMode == Playlist.ShuffleMode.SEQUENTIAL ? R.id
                        .shuffle_mode_off : R.id
                        .shuffle_mode_on);
                final MenuItem modeItem = subMenu.findItem(id);
                if (modeItem != null) {
                    modeItem.setChecked(true);
                }
            }
        }
        final MenuItem playlistMenu = menu.findItem(R.id.repeat_mode);
        if (playlistMenu != null) {
            SubMenu subMenu = playlistMenu.getSubMenu();
            if (subMenu != null) {
                Playlist.RepeatMode repeatMode = currentRepeatMode();
                int id = R.id.repeat_mode_off;
                // Select the correct menu item based on the repeat mode.
                switch (repeatMode) {
                    case OFF:
                        id = R.id.repeat_mode_off;
                        break;

                    case ONE_TRACK:
                        id = R.id.repeat_mode_single;
                        break;

                    case ALL_TRACKS:
                        id = R.id.repeat_mode_all;
                        break;
                }
                final MenuItem modeItem = subMenu.findItem(id);
                if (modeItem != null) {
                    modeItem.setChecked(true);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }


    /**
     * Context items carry the track index as item id and the action as group id: 6 info, 1 to 3
     * sound settings, 4 share, 11 download and play, 12 cache, 13 cancel download, 14 and 15 play,
     * 16 pause, 17 stop, 18 restart, 19 delete. Known groups return true even when their guards
     * skip the action.
     */
    @Override
    public boolean onContextItemSelected(MenuItem aItem) {
        if (aItem.getItemId() != -1) {
            boolean handled = true;
            int index = aItem.getItemId();
            int groupId = aItem.getGroupId();
            switch (groupId) {
                case 6:
                    // Retrieve and show track information
                    if (playlist != null) {
                        AudioItem item = playlist.getItem(index);
                        if (item != null) {
                            // Needed by onPrepareDialog
                            pendingItem = item;
                            showDialog(DOWNLOADING_METADATA_DIALOG);
                        }
                    }
                    break;

                // Write-settings access is obtained first when needed; once it is granted,
                // onActivityResult continues with the storage permission and then setAsSound.
                case 1:
                    if (ringtoneEnabled) {
                        if (canWriteSettings()) {
                            requestWritePermission(groupId, index);
                        } else {
                            requestWriteSettings(groupId, index);
                        }
                    }
                    break;

                case 2:
                    if (notificationEnabled) {
                        if (canWriteSettings()) {
                            // We are allowed to write,  do it.
                            requestWritePermission(groupId, index);
                        } else {
                            // Cannot write to settings.
                            requestWriteSettings(groupId, index);
                        }

                    }
                    break;

                case 3:
                    if (alarmEnabled) {
                        if (canWriteSettings()) {
                            // We are allowed to write,  do it.
                            requestWritePermission(groupId, index);
                        } else {
                            // Cannot write to settings.
                            requestWriteSettings(groupId, index);
                        }
                    }
                    break;

                // Uses the same describeItem text as the toolbar share, falling back to the
                // activity title when it is empty.
                case 4:
                    if (shareEnabled) {
                        Intent shareIntent = null;
                        if (playlist != null) {
                            AudioItem item = playlist.getItem(index);
                            if (item != null) {
                                // Retrieves the proper text.
                                String shareText = describeItem(item);
                                if (shareText.length() == 0) {
                                    shareText = getString(R.string.listening_to, ActivityUtils
                                            .getActivityTitle(this, selectedIndex));
                                }
                                shareIntent = new android.content.Intent(android.content.Intent
                                        .ACTION_SEND);
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareText);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item,
                                        Toast
                                        .LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
                                    .show();
                        }
                        if (shareIntent != null) {
                            startActivity(shareIntent);
                        }
                    }
                    break;

                case 14:
                case 15:
                    playTrack(index);
                    getEventName();
                    getString(R.string.Audio409702_activity_title);
                    break;

                // Pause and stop act only when the chosen row is the service's current track in
                // this playlist; other rows are ignored.
                case 16:
                    if (audioService != null && playlist != null) {
                        if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
                            audioService.playerType = 0;
                            audioService.setAutoPlay(false);
                            startService(new Intent(audioService.getPauseAction(), null, this, audioService
                                    .getClass()));
                        }
                    }
                    break;

                case 17:
                    if (audioService != null && playlist != null) {
                        if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
                            audioService.playerType = 0;
                            audioService.setAutoPlay(false);
                            startService(new Intent(audioService.getStopAction(), null, this, audioService
                                    .getClass()));
                        }
                    }
                    break;

                // The current track is sought to 0 and its saved cache position reset; for any
                // other track only the saved position is reset, and only when the cache service is
                // bound.
                case 18:
                    if (audioService != null && playlist != null) {
                        boolean refreshView = false;
                        if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
                            audioService.playerType = 0;
                            audioService.setAutoPlay(false);
                            audioService.seekTo(0);
                            if (audioCacheService != null) {
                                audioCacheService.setPosition(playlist.getUri(index), 0);
                            }
                            refreshView = true;
                        } else if (audioCacheService != null) {
                            audioCacheService.setPosition(playlist.getUri(index), 0);
                            refreshView = true;
                        }
                        if (refreshView) {
                            // Refresh the view.
                            RecyclerView.Adapter adapter = recyclerView.getAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;

                // Builds a PLAY intent for this track, with the playlist id, manager prefix, title
                // and a PendingIntent that reloads the saved playlist, and hands it to the cache
                // so playback starts when the download finishes. Each PendingIntent takes its own
                // request code from RequestCodes.next so the two are not matched to each other or
                // to earlier ones.
                case 11:
                    if (playlist != null) {
                        AudioItem item = playlist.getItem(index);
                        if (item != null && item.isRemote() && !item.type.isLiveStream()) {
                            // Generate an intent to play the selected track when the download
                            // is finished.
                            int requestCode = RequestCodes.next();
                            Playlist thePlaylist = playlist;
                            String title = item.title;

                            final Intent downloadedIntent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY",
                                    null, this, AudioService.class);
                            downloadedIntent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", index);
                            downloadedIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);
                            if (thePlaylist != null) {
                                downloadedIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_ID",
                                        thePlaylist.id);
                            }
                            downloadedIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_MANAGER_PREFIX",
                                    Audio409702_PlaylistManager.getActionPrefix());
                            if (title != null && !title.isEmpty()) {
                                downloadedIntent.putExtra("com.mivorio.dev468896.app500418.extra.TITLE", title);
                            }
                            Intent loadIntent = Audio409702_PlaylistManager.createLoadIntent
                                    (this, "Audio409702_playlist.json");
                            downloadedIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_LOAD_INTENT",
                                    PendingIntent.getService(this, RequestCodes.next(),
                                            loadIntent, 0));
                            PendingIntent pendingIntent = PendingIntent.getService(this,
                                    requestCode, downloadedIntent, 0);
                            if (pendingIntent != null) {
                                // When the cache service is not bound, the same request goes as a
                                // DOWNLOAD intent with the auto-play flag and PendingIntent as
                                // extras.
                                if (audioCacheService != null) {
                                    // Request download and playing when done.
                                    audioCacheService.download(item.uri, false, true, pendingIntent);
                                } else {
                                    // Unable to start cache service directly - use intent.
                                    final Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD",
                                            null, getApplicationContext(), AudioCacheService
                                            .class);
                                    intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", item.uri);
                                    intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", true);
                                    intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY_INTENT",
                                            pendingIntent);
                                    startService(intent);
                                }
                                getEventName();
                                getString(R.string.Audio409702_activity_title);
                            } else {
                                Toast.makeText(this, R.string
                                        .error_unable_to_start_audio_service, Toast
                                        .LENGTH_LONG)
                                        .show();
                            }
                        }
                    }
                    break;

                // Download for offline use without auto-play; live streams and local files are
                // skipped.
                case 12:
                    // Cache for later offline listening.
                    if (playlist != null) {
                        AudioItem item = playlist.getItem(index);
                        if (item != null && item.isRemote() && !item.type.isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.download(item.uri, false);
                            } else {
                                // Unable to start cache service directly - use intent.
                                final Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", item.uri);
                                intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
                                startService(intent);
                            }
                        }
                    }
                    break;

                // Cancelling needs the bound cache service; without it the action does nothing.
                case 13:
                    if (playlist != null && audioCacheService != null) {
                        AudioItem item = playlist.getItem(index);
                        if (item != null) {
                            audioCacheService.cancelDownload(item.uri);
                        }
                    }
                    break;

                // Deletion goes to the bound service or, when unbound, is sent as a DELETE intent.
                case 19:
                    // Remove a file, even if in use.
                    if (playlist != null) {
                        AudioItem item = playlist.getItem(index);
                        if (item != null) {
                            if (audioCacheService != null) {
                                audioCacheService.delete(item.uri);
                            } else {
                                // Unable to start cache service directly - use intent.
                                final Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE",
                                        null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", item.uri);
                                startService(intent);
                            }
                        }
                    }
                    break;

                default:
                    return super.onContextItemSelected(aItem);
            }
            return handled;
        } else {
            return super.onContextItemSelected(aItem);
        }
    }

    /**
     * Inflates the control bar, wires its buttons, sets up the list, restores saved state, then
     * obtains the playlist by one of three paths: load the saved file when expandable, build from
     * resources when not, or wait on a manager operation already running.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        setActivityTitle(R.string
                .Audio409702_activity_title);
        final ViewStub controls = (ViewStub) findViewById(R.id.music_controls);

        if (controls != null) {
            controls.setLayoutResource(R.layout.music_controls);
            // NO_ID keeps the inflated layout's own root id instead of replacing it with a new
            // one.
            controls.setInflatedId(View.NO_ID);
            View inflated = controls.inflate();
            if (inflated == null) {
                controls.setVisibility(View.GONE);
            }
        }
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }
        ImageButton btn = (ImageButton) findViewById(R.id.prev);
        if (btn != null) {
            btn.setOnClickListener(this);
        }
        btn = (ImageButton) findViewById(R.id.next);
        if (btn != null) {
            btn.setOnClickListener(this);
        }
        btn = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (btn != null) {
            btn.setOnClickListener(this);
        }
        btn = (ImageButton) findViewById(R.id.indicator_repeat);
        if (btn != null) {
            btn.setOnClickListener(this);
        }
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        boolean trackInfo = false;

        // Restores the dialog and title state saved in onSaveInstanceState; a saved pendingItem
        // means a track-info request was in flight.
        if (savedInstanceState != null) {
            trackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            showingTrackInfo = trackInfo;
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            pendingItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            if (pendingItem != null) {
                trackInfo = true;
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
            startProgressWhenReady = savedInstanceState.getBoolean
                    ("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        // Auto-play is read only on a fresh launch, so recreation after rotation does not restart
        // playback.
        Intent intent = getIntent();
        if ((intent != null) && (savedInstanceState == null)) {
            autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }

        autoPlayPending = false;

        // When the manager is idle, an expandable playlist is loaded from its saved file and a
        // plain one is built from the resource arrays and shown at once. When the manager is busy,
        // its broadcast will deliver the playlist; flags are recomputed only on a fresh launch and
        // the spinner is shown if it is expanding.
        if (!Audio409702_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Audio409702_track_types, R.array
                    .Audio409702_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // The saved file may be up to 86400000 ms (24 hours) old; while track info is
                // showing or pending the limit is 0.
                loadPlaylistFile((!showingTrackInfo && !trackInfo ? 86400000L
                        : 0L));

            } else {
                // Load the playlist from resources.
                final Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
                expander.id = "Audio409702/playlist_89";
                final Playlist.PlaylistExpander loaded = expander.addTracks(this,
                        R.array.Audio409702_track_files, R.array.Audio409702_track_titles,
                        R.array.Audio409702_track_descriptions, R.array.Audio409702_track_types);

                loaded.source = Playlist.PlaylistSource.AUTOMATIC;
                final Playlist.ShuffleMode shuffleMode = currentShuffleMode();
                loaded.shuffleMode = shuffleMode;
                final Playlist.RepeatMode repeatMode = currentRepeatMode();
                loaded.repeatMode = repeatMode;
                loaded.activityClassName = getClass().getName();
                playlist = loaded.build();
                refreshPlaylistView();
            }
        } else {
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Audio409702_track_types,
                        R.array.Audio409702_track_files);
                needRefreshAction = playlistExpandable;
            }
            if (Audio409702_PlaylistManager.isExpanding(this)) {
                startRefreshSpinner();
            }
        }
        // Volume keys control the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        LinearLayout contentAdLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdLoader.loadBanner(this, contentAdLayout);
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }
        // -1 makes applyThemeColors derive the icon color from the toolbar theme.
        applyThemeColors(-1);
    }

    /**
     * Removes the share item when share is disabled and the refresh item when the playlist is not
     * expandable; a spinner requested before the menu existed is started here.
     */
    @Override
    public boolean onCreateOptionsMenu(android.view.Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        android.view.MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);
        if (shareMenuEnabled) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                shareItem.setShowAsAction(android.view.MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (shareItem != null) {
                    shareItem.setShowAsAction(android.view.MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (startProgressWhenReady) {
                startRefreshSpinner();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.createOptionsMenu(inflater, menu);
    }

    @Override
    protected final String getActivityType() {
        return "Audio";
    }

    @Override
    protected final String getActivityTitle() {
        return getString(R.string.Audio409702_activity_title);
    }

    @Override
    public final String[] getActivityClasses() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Negative indices from the adapter are ignored; any other index starts that track.
     */
    @Override
    public final void onItemClick(int index) {
        if (index < 0) {
            return;
        }

        playTrack(index);
        getEventName();
        getString(R.string.Audio409702_activity_title);
    }


    /**
     * Each entry uses the track index as item id and an action group that onContextItemSelected
     * switches on; track info is offered only when the item exists.
     */
    @Override
    public final void onCreateItemContextMenu(ContextMenu menu, int index) {
        if (playlist != null && playlist.isValidIndex(index)) {
            AudioItem item = playlist.getItem(index);
            if (item != null) {
                menu.setHeaderTitle(item.title);
                menu.add(6, index, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string
                        .audio_context_menu_title);
            }
            // The ringtone entry is hidden on devices without telephony, matching the check in
            // setAsSound.
            if (ringtoneEnabled && isPhoneEnabled()) {
                menu.add(1, index, 0, R.string
                        .audio_context_menu_ringtone);
            }
            if (notificationEnabled) {
                menu.add(2, index, 0, R.string
                        .audio_context_menu_notification_sound);
            }
            if (alarmEnabled) {
                menu.add(3, index, 0, R.string
                        .audio_context_menu_alarm_sound);
            }
            // Cache actions (groups 11, 12, 13 and 19 of onContextItemSelected) for downloadable
            // tracks.
            if (item != null && item.isRemote() && !item.type.isLiveStream()) {
                AudioCacheService.addCacheActions(menu, index, item, audioCacheService, 11, 12, 13, 19);
            }
            if (shareEnabled) {
                menu.add(4, index, 0, R.string
                        .audio_context_menu_share);
            }
        }
    }

    /**
     * Reacts to the audio service's local broadcasts only while it holds this activity's playlist;
     * state changes update buttons, times, title and blink, and then redraw the list.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (!hasActivePlaylist()) {
                return;
            }
            if ("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED".equals(action)) {
                final String stateName = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATE");
                intent.getIntExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);
                // valueOf needs the extra to name a PlaybackState constant; a null or unknown name
                // throws.
                final AudioService.PlaybackState state = AudioService.PlaybackState.valueOf
                        (stateName);
                switch (state) {
                    case Preparing:
                        String desc = "";
                        if (audioService != null) {
                            desc = audioService.getNowPlayingText();
                            setTrackTitle(desc);
                        }
                        updatePlayPauseButtons(true);
                        showTimeView();
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTime("0:00");
                        break;

                    case Playing: {
                        refreshPlaybackUi();
                        updatePlayPauseButtons(true);
                        showTimeView();
                        break;
                    }
                    case Paused: {
                        updatePlayPauseButtons(false);
                        if (blinkTimer != null) {
                            blinkTimer.start();
                        }
                        break;
                    }
                    case Stopped: {
                        if (seekBar == null) {
                            seekBar = (SeekBar) findViewById(R.id.seekbar);
                        }
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTime("0:00");
                        updatePlayPauseButtons(false);
                        showTimeView();
                        // On stop the title is cleared unless it already shows no_track.
                        if (statusText != null && !statusText.equals(getString(R.string.no_track)))
                        {
                            setTrackTitle("");
                        }
                        break;
                    }
                }
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED".equals(action)) {
                if (seekBar != null) {
                    final int seekPosition = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.SEEK_POSITION",
                            0);
                    seekBar.setProgress(seekPosition);
                    setCurrentTime(FormatUtils.formatMilliseconds(seekPosition));
                }
            } else if ("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String nowPlaying = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.NOW_PLAYING_TEXT");
                // Empty text becomes no_track; while stopped, a non-empty text is shown as blank
                // unless the title already reads no_track.
                if (nowPlaying == null || nowPlaying.length() == 0) {
                    nowPlaying = getString(R.string.no_track);
                } else if (audioService != null && audioService.getState() == AudioService
                        .PlaybackState.Stopped) {
                    if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                        nowPlaying = "";
                    }
                }
                setTrackTitle(nowPlaying);
            } else if ("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED".equals(action)) {
                // Nothing to do here.
            } else if ("com.mivorio.dev468896.app500418.broadcast.ERROR".equals(action)) {
                String errorMsg = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
                if (errorMsg != null) {
                    // Errors replace the track title; a null message leaves it unchanged.
                    setTrackTitle(errorMsg);
                }
            }
        }
    }

    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    /**
     * Receives SetRingtoneService outcomes; both success and error are ignored.
     */
    public class SetRingtoneReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_SET".equals(action)) {
                // Silently ignore
            } else if ("com.mivorio.dev468896.app500418.SetRingtoneService.ERROR".equals(action)) {
                // Silently ignore
            }
        }
    }

    /**
     * Handles the playlist manager's replies. A loaded or expanded playlist is taken from the
     * static holder, given the current modes, synced to the service and shown; a load that finds
     * no usable file triggers an expansion; an expansion error stops the spinner.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("com.mivorio.dev468896.app500418.Audio409702.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Decided before the playlist field is replaced, so it compares the service's list
                // with the old activity playlist.
                boolean allowServiceToSetPlaylist = false;
                if (audioService != null) {
                    allowServiceToSetPlaylist = (audioService.getPlaylist() == null || audioService.getPlaylist()
                            .isSamePlaylist(playlist));
                }
                final Playlist.RepeatMode repeatMode = currentRepeatMode();
                final Playlist.ShuffleMode shuffleMode = currentShuffleMode();
                Playlist sharedPlaylist = Audio409702_PlaylistManager.getCurrentPlaylist();
                if (sharedPlaylist != null) {
                    playlist = sharedPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncPlaylist(playlist);
                    refreshPlaylistView();
                    updateShuffleIndicator(currentShuffleMode());
                    updateRepeatIndicator(currentRepeatMode());
                    // After loading, the playlist is written back so the saved file reflects the
                    // current modes and index.
                    savePlaylistToFile();
                    if (allowServiceToSetPlaylist) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 0;
                    }
                    refreshPlaybackUi();
                    if (audioService != null && hasActivePlaylist()) {
                        if (audioService.getState() == AudioService.PlaybackState.Paused) {
                            if (blinkTimer != null) {
                                blinkTimer.start();
                            }
                        }
                    }

                }
            } else if ("com.mivorio.dev468896.app500418.Audio409702.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                    .equals(action)) {
                // No playlist - need to expand it
                expandPlaylist();
            } else if ("com.mivorio.dev468896.app500418.Audio409702.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                    .equals(action)) {
                boolean allowServiceToSetPlaylist = false;
                if (audioService != null) {
                    allowServiceToSetPlaylist = (audioService.getPlaylist() == null || audioService.getPlaylist()
                            .isSamePlaylist(playlist));
                }

                final Playlist.RepeatMode repeatMode = currentRepeatMode();
                final Playlist.ShuffleMode shuffleMode = currentShuffleMode();
                Playlist sharedPlaylist = Audio409702_PlaylistManager.getCurrentPlaylist();
                if (sharedPlaylist != null) {
                    playlist = sharedPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncPlaylist(playlist);
                    refreshPlaylistView();
                    updateShuffleIndicator(currentShuffleMode());
                    updateRepeatIndicator(currentRepeatMode());
                    if (allowServiceToSetPlaylist) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 0;
                    }
                }
                // The spinner stops even when the holder was empty.
                stopRefreshSpinner();
            } else if ("com.mivorio.dev468896.app500418.Audio409702.PlaylistManager.broadcast.PLAYLIST_SAVED"
                    .equals(action)) {
                // Silently ignore
            } else if ("com.mivorio.dev468896.app500418.Audio409702.PlaylistManager.broadcast.ERROR".equals(action)) {
                String errorMsgName = intent.getStringExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS");
                if (errorMsgName != null) {
                    // valueOf throws if the status extra is not a PlaylistStatus constant name.
                    PlaylistStatus errorMsg = PlaylistStatus.valueOf(errorMsgName);
                    switch (errorMsg) {
                        case ERROR_EXPANDING:
                            stopRefreshSpinner();
                            break;

                        default:
                            // Do nothing.
                            break;
                    }
                }
            }
        }
    }

    /**
     * Cancels any metadata fetch and stops the blink so neither calls back into a destroyed
     * activity.
     */
    @Override
    public void onDestroy() {
        if (infoTask != null) {
            infoTask.cancel(true);
            infoTask = null;
        }
        pendingItem = null;
        audioService = null;
        if (blinkTimer != null) {
            blinkTimer.stop();
        }
        super.onDestroy();
    }

    @Override
    protected void onRestoreInstanceState(android.os.Bundle savedInstanceState) {
        // Always call the superclass so it can restore the view hierarchy
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Marks that the activity is being kept across a configuration change; onPause resets it.
        retainedInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * Saves the dialog and title state under the keys onCreate reads back; the scroll offset is
     * captured only while the info dialog is showing.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Always call the superclass so it can save the view hierarchy state
        super.onSaveInstanceState(outState);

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
        outState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saving here keeps the scroll position and current track for the next launch.
        saveListIndex();
        retainedInstance = false;
    }

    /**
     * The request code is the context-menu group, so 1, 2 and 3 select ringtone, notification and
     * alarm; a denial does nothing and pending state is cleared in every case.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[]
            grantResults) {
        switch (requestCode) {
            case 1: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager
                        .PERMISSION_GRANTED) {
                    setAsSound(pendingPermissionItem, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            }
            case 2: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager
                        .PERMISSION_GRANTED) {
                    setAsSound(pendingPermissionItem, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            }
            case 3: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager
                        .PERMISSION_GRANTED) {
                    setAsSound(pendingPermissionItem, RingtoneManager.TYPE_ALARM);
                }
                break;
            }

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
        pendingPermissionGroup = -1;
        pendingPermissionItem = -1;
    }

    /**
     * After the system write-settings screen, continues with the storage permission for the parked
     * request if access was granted; otherwise drops it.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == WRITE_SETTINGS_REQUEST_CODE) {
            if (canWriteSettings()) {
                if (pendingPermissionGroup != -1 && pendingPermissionItem != -1) {
                    requestWritePermission(pendingPermissionGroup, pendingPermissionItem);
                }
            } else {
                pendingPermissionGroup = -1;
                pendingPermissionItem = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * For expandable playlists, returning to the activity re-expands if the manager's last status
     * was EXPANDED, or reloads the saved file with a 24-hour age limit if it was SAVED.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            AdLoader.reset();
            PlaylistStatus status = Audio409702_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
                return;
            }
            if (status == PlaylistStatus.SAVED) {
                loadPlaylistFile(86400000L);
            }
        }
    }

    @Override
    protected void onUserLeaveHint() {
    }

    /**
     * Binds the audio service if not bound or pending, starts and binds the cache service, and
     * registers the three receivers, all undone in onStop; then refreshes the UI in case the
     * service is already bound.
     */
    @Override
    public void onStart() {
        super.onStart();
        playerType = PodcastPreferences.getPlayerType(this);
        // Bind to the audio service
        if (!audioBound && !audioBindRequested) {
            audioBindRequested = true;
            Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.START", null, this,
                    AudioService.class);
            intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        }
        if (!cacheBound) {
            Intent cacheIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.START", null,
                    getApplicationContext(), AudioCacheService.class);
            // Started as well as bound, so downloads go on after onStop unbinds it.
            startService(cacheIntent);
            bindService(cacheIntent, cacheConnection, Context.BIND_AUTO_CREATE);
        }
        if (audioReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev468896.app500418.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioReceiver = new AudioServiceReceiver();
            if (audioReceiver != null) {
                localBroadcastManager.registerReceiver(audioReceiver, filter);
            }
        }

        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev468896.app500418.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new SetRingtoneReceiver();
            if (ringtoneReceiver != null) {
                localBroadcastManager.registerReceiver(ringtoneReceiver, filter);
            }
        }

        if (playlistReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.mivorio.dev468896.app500418.Audio409702.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev468896.app500418.Audio409702.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev468896.app500418.Audio409702.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev468896.app500418.Audio409702.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev468896.app500418.Audio409702.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new PlaylistManagerReceiver();
            if (playlistReceiver != null) {
                localBroadcastManager.registerReceiver(playlistReceiver, filter);
            }
        }

        refreshPlaybackUi();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Saves an expandable playlist unless the manager is already saving or expanding, cancels the
     * cache pass, releases and unbinds both services, unregisters the receivers, and drops cached
     * views so onStart looks them up again.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (playlistExpandable && !Audio409702_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylistToFile();
        }
        if (cacheRefreshTask != null) {
            cacheRefreshTask.cancel(true);
            cacheRefreshTask = null;
        }

        if (audioBound) {
            // Detach our existing connection.
            unbindService(audioConnection);
            audioBound = false;
            audioBindRequested = false;
        }
        if (cacheBound) {
            // The cache service is released before unbinding; it remains started from onStart so
            // downloads continue.
            AudioCacheService.release(this, audioCacheService);
            unbindService(cacheConnection);
            cacheBound = false;
            audioCacheService = null;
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
        trackTitleView = null;
        seekBar = null;
        stopRefreshSpinner();
    }
}
