/*
 * Displays one playlist of audio tracks in a RecyclerView under a bar of playback controls, and
 * drives playback through a bound AudioService and downloads through a bound AudioCacheService. On
 * create, the playlist is either built straight from resource arrays or requested from a playlist
 * manager service, whose results return as local broadcasts that replace the playlist, reconcile
 * it with the service and refresh the list. onStart binds both services and registers the
 * broadcast receivers, and onStop unbinds and unregisters them in the same pairs, so the two
 * methods must stay symmetric. The playlist field may become the very instance the playback
 * service holds, so both then share one current index and state. Shuffle and repeat modes persist
 * in shared preferences. Row context menus start ringtone, notification or alarm assignment
 * through a chain of permission requests, sharing, cache actions and a track-info dialog whose
 * data is fetched in the background.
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
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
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

/**
 * Receives clicks from the control buttons, plus row clicks and context-menu creation from
 * PlaylistAdapter2, which gets this activity as both listeners in refreshList.
 */
public class Audio409633 extends MivorioActivity implements View.OnClickListener, PlaylistAdapter2.ItemClickListener, PlaylistAdapter2.ContextMenuListener
{
    /**
     * Starting value for accentColor and secondaryColor until applyThemeColors assigns them;
     * accentColor keeps it when no explicit color is given and the theme has no toolbar_theme
     * attribute.
     */
    private static final int COLOR_NOT_SET = -536870913;

    private static boolean enabled = true;
    /**
     * Static, so one instance serves every instance of this activity; isAdEnabled queries it with
     * the key "none".
     */
    private static MivorioActivity.AdHelper licenseChecker = new MivorioActivity.AdHelper();

    /**
     * Assigned only in cacheConnection and cleared in onStop; code that needs the cache falls back
     * to starting AudioCacheService with an intent while this is null.
     */
    private AudioCacheService audioCacheService;
    /**
     * Guards the release and unbind in onStop so each bind is matched by exactly one unbind.
     */
    private boolean cacheServiceBound;

    private CacheSnapshot pendingDialog;
    /**
     * A fresh task starts on every cache connection and is cancelled in onStop, so at most one
     * sync runs while the activity is visible.
     */
    private CacheSyncTask cacheSyncTask;
    /**
     * Used by saveListPosition and restoreListPosition to keep the scroll position across pauses
     * and list refreshes.
     */
    protected LinearLayoutManager layoutManager;

    /**
     * Assigned in onCreate and used without null checks by playTrack, updatePlaybackUi and the
     * receivers, so those must never run before onCreate has set it.
     */
    protected RecyclerView trackList;

    /**
     * Taken from the binder's weak reference, so it can be null even after a successful
     * connection; cleared in onDestroy.
     */
    private AudioService audioService;
    private AudioServiceReceiver audioServiceReceiver;
    /**
     * The playlist on screen; after onServiceConnected or mergePlaylist it can be the same object
     * the service plays, so index changes made here are seen by the service.
     */
    private Playlist playlist;
    /**
     * Last text passed to setTrackTitle; several checks compare it with the no_track string to
     * decide whether a service title may overwrite it, and it is saved across recreation.
     */
    private String statusText;
    private SeekBar seekBar;
    private TextView currentTimeView;
    private TextView totalTimeView;
    private TextView trackTitleView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private View trackInfoView;
    /**
     * Scroll offset of the track-info dialog, captured in onSaveInstanceState and reapplied by
     * onPrepareDialog after the description is set.
     */
    int trackInfoScrollY;
    /**
     * These six strings feed the track-info dialog; they are filled by applyTrackInfo or the
     * metadata listener, read by onPrepareDialog and saved with the instance state.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;

    /**
     * Item whose details are being fetched; while non-null the progress dialog is pending, and it
     * is saved as a Parcelable so the fetch restarts after recreation.
     */
    AudioItem pendingTrackInfoItem;
    /**
     * Background task currently fetching track info; cancelled when the progress dialog is
     * cancelled or the activity is destroyed.
     */
    TrackInfoTask trackInfoTask;
    /**
     * Uri of the last live stream whose status page failed to download; volatile because the
     * download error callback can write it off the main thread, and hasNewBadHtml uses it to skip
     * a second attempt.
     */
    volatile String lastBadHtml;

    private boolean retainedInstance;
    /**
     * Null until onCreateOptionsMenu finds the refresh item, and kept null when the refresh action
     * is removed; the animation helpers check it before touching the menu.
     */
    private MenuItem refreshMenuItem;
    /**
     * Decides in onCreateOptionsMenu whether the refresh item stays; set for playlists that can be
     * expanded, and saved with the instance state.
     */
    private boolean needRefreshAction;
    /**
     * True while the track-info dialog is on screen; cleared by its OK button and cancel listener,
     * and saved so the dialog content survives recreation.
     */
    boolean showingTrackInfo;
    /**
     * Records a refresh-animation request made before the menu existed, so onCreateOptionsMenu can
     * start the animation once the item is available.
     */
    private boolean startProgressWhenReady;
    /**
     * Whether the playlist comes from expandable track sources through the playlist manager;
     * governs reloading in onRestart and saving in onStop.
     */
    private boolean playlistExpandable;
    private LocalBroadcastManager localBroadcastManager;
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * Passed to ActivityUtils.getActivityTitle when a share text has to fall back to the activity
     * title.
     */
    int pendingTrackIndex = -1;

    /**
     * One Toast reused by showToast so quick repeated taps replace the message instead of queueing
     * new toasts.
     */
    private Toast toast = null;
    private int accentColor = COLOR_NOT_SET;
    private int secondaryColor = COLOR_NOT_SET;
    /**
     * Background of the control bar, set only when applyColors gets a primary color other than -1.
     */
    private int controlsBackgroundColor;

    private SetRingtoneReceiver setRingtoneReceiver;
    /**
     * Together with ringtoneRequestTrack, holds a sound-assignment request while permission
     * dialogs and screens are shown; -1 in either means nothing is pending.
     */
    private int ringtoneRequestType = -1;
    private int ringtoneRequestTrack = -1;

    private PlaylistManagerReceiver playlistManagerReceiver;

    /**
     * serviceBound is set by the connection callback and bindRequested at bind time, so onStart
     * and playTrack do not bind twice while a connection is still pending.
     */
    private boolean serviceBound = false;
    private boolean bindRequested = false;

    /**
     * These flags gate the context-menu entries and their handlers; sharing from the options menu
     * is gated separately by shareOptionEnabled.
     */
    private boolean ringtoneMenuEnabled = true;
    private boolean notificationMenuEnabled = true;
    private boolean alarmMenuEnabled = true;
    private boolean shareMenuEnabled = true;
    private boolean shareOptionEnabled = true;

    /**
     * Auto-play requests: autoPlayTrackIndex comes from the launching intent's "AutoPlayTrack"
     * extra, and either request is consumed once by onServiceConnected or refreshList, whichever
     * can act first.
     */
    private boolean autoPlayPending;
    private int autoPlayTrackIndex = -1;

    /**
     * Blink phase for the current-time text; the blink runnable shows or hides the view from it
     * and then flips it.
     */
    private boolean indicatorVisible = false;

    /**
     * Created when the activity is constructed on the main thread, so runnables posted here run on
     * the UI thread even when posted from background callbacks.
     */
    private final Handler handler = new Handler();

    private int rotationValue = -1;

    /**
     * True only when the primary external storage state is MEDIA_MOUNTED; a read-only mount counts
     * as not mounted.
     */
    private static boolean isExternalStorageMounted()
    {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Expands the refresh item's action view when the menu exists; otherwise remembers the request
     * so onCreateOptionsMenu can replay it.
     */
    private void startRefreshAnimation()
    {
        if (refreshMenuItem != null)
        {
            MenuItemCompat.expandActionView(refreshMenuItem);
            startProgressWhenReady = false;
        }
        else
        {
            startProgressWhenReady = true;
        }
    }

    /**
     * Clears the pending flag in both cases, so a stop before the menu exists cancels a start that
     * has not yet been shown.
     */
    private void stopRefreshAnimation()
    {
        if (refreshMenuItem != null)
        {
            MenuItemCompat.collapseActionView(refreshMenuItem);
        }
        startProgressWhenReady = false;
    }

    /**
     * Runs when the bind from onStart or playTrack completes; reconciles this playlist with the
     * service's and fires any pending auto-play.
     */
    private ServiceConnection playbackConnection = new ServiceConnection()
    {
        @Override
        public final void onServiceConnected(ComponentName className, IBinder service)
        {
            // The binder must be a WeakBinder holding the AudioService; its reference can yield
            // null, which is why the code below checks audioService before using it.
            audioService = (AudioService) ((WeakBinder) service).reference.get();
            serviceBound = true;

            // Refreshes the controls from the service state first, so a track that is already
            // playing shows its position before the playlist is reconciled.
            updatePlaybackUi();
            // A paused track of this playlist makes the current time blink straight away, as the
            // Paused broadcast would.
            if ((audioService != null) && isPlayingThisPlaylist())
            {
                if (audioService.getState() == AudioService.PlaybackState.Paused)
                {
                    startBlinkTimer();
                }
            }

            if ((playlist != null) && (audioService != null))
            {
                Playlist servicePlaylist = audioService.getPlaylist();
                // A service with no playlist, or an empty one, takes this one, and its player type
                // and auto-play are reset. If the service holds the same playlist, the
                // activity switches to the service's instance so both share one current index and
                // state. A different playlist in the service is left as it is.
                if ((servicePlaylist == null) || (servicePlaylist.size() == 0))
                {
                    // The service has no playlist or an empty one, so give it our current playlist.
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 0;
                    audioService.setAutoPlay(false);
                }
                else
                {
                    // A different playlist in the service is left alone, so the service keeps
                    // playing it and this activity only displays its own list.
                    if (playlist.isSamePlaylist(servicePlaylist))
                    {
                        // Use the service's "live" copy of the playlist.
                        playlist = servicePlaylist;
                        audioService.playerType = 0;
                        audioService.setAutoPlay(false);

                        // The adapter has to point at the same instance, or its rows would show a
                        // current index the service no longer updates.
                        PlaylistAdapter2 adapter = (PlaylistAdapter2) trackList.getAdapter();
                        if (adapter != null)
                        {
                            adapter.setPlaylist(servicePlaylist);
                        }
                    }
                }

                // An explicit index wins over the generic request to start at track 0; both are
                // cleared so a later reconnection does not start playback again.
                if (autoPlayTrackIndex >= 0)
                {
                    playTrack(autoPlayTrackIndex);
                    autoPlayTrackIndex = -1;
                    autoPlayPending = false;
                }
                else if (autoPlayPending)
                {
                    playTrack(0);
                    autoPlayPending = false;
                }
            }

            // Indicator colors are redrawn after the service is known, because the mode getters
            // can fall back to the service's modes.
            applyModes();
        }

        // Only the flag is cleared; audioService keeps its last reference, and the next onStart
        // binds again because serviceBound is false.
        @Override
        public final void onServiceDisconnected(ComponentName arg0)
        {
            serviceBound = false;
        }
    };

    /**
     * Connection to the cache service; once connected it names the cache files to use and starts a
     * sync of the playlist rows against the cache.
     */
    private ServiceConnection cacheConnection = new ServiceConnection()
    {
        @Override
        public final void onServiceConnected(ComponentName className, IBinder service)
        {
            audioCacheService = (AudioCacheService) ((WeakBinder) service).reference.get();
            cacheServiceBound = true;

            // The merge with "audio_cache.dat" runs before this activity's own file is selected,
            // so the two calls must stay in this order.
            audioCacheService.mergeAndDelete("audio_cache.dat");
            audioCacheService.setCurrentFile("Audio409633_cache.dat");

            // The task reads audioCacheService, so it must start only after the field has been
            // assigned above.
            cacheSyncTask = new CacheSyncTask();
            cacheSyncTask.execute();
        }

        @Override
        public final void onServiceDisconnected(ComponentName arg0)
        {
            cacheServiceBound = false;
            pendingDialog = null;
        }
    };

    /**
     * Each tick alternates the current-time view between visible and invisible; starting from
     * false, the first tick hides it and the second shows it again. Tick timing is up to
     * BlinkTimer.
     */
    private BlinkTimer blinkController = new BlinkTimer(new Runnable()
    {
        @Override
        public final void run()
        {
            if (currentTimeView != null)
            {
                currentTimeView.setVisibility(indicatorVisible ? View.VISIBLE : View.INVISIBLE);
                indicatorVisible = !indicatorVisible;
            }
        }
    });

    /**
     * Refreshes the seek bar and the elapsed-time text once and re-posts itself every 1000 ms for
     * as long as the service reports playing; updatePlaybackUi posts it again to restart it.
     */
    private Runnable progressUpdater = new Runnable()
    {
        @Override
        public final void run()
        {
            if ((audioService == null) || (seekBar == null))
            {
                return;
            }

            int itemDuration = audioService.getPosition();
            // A position of -1 means the service has none to report, so the text shows "0:00"
            // instead of a formatted value.
            if (itemDuration != -1)
            {
                seekBar.setProgress(itemDuration);
                setCurrentTimeText(FormatUtils.formatMilliseconds(itemDuration));
            }
            else
            {
                seekBar.setProgress(itemDuration);
                setCurrentTimeText("0:00");
            }

            if (audioService.isPlaying())
            {
                seekBar.postDelayed(progressUpdater, 1000L);
            }
        }
    };

    private void startBlinkTimer()
    {
        if (blinkController != null)
        {
            blinkController.start();
        }
    }

    /**
     * Reconciles each cache entry with the files on disk and with what the player is doing, off
     * the UI thread, and refreshes the list only if some entry changed.
     */
    final class CacheSyncTask extends AsyncTask<Object, Object, Object>
    {
        /**
         * Holds the outer activity explicitly; fields are read through it from the background
         * thread, so it sees whatever values they hold while it runs.
         */
        Audio409633 activity = Audio409633.this;

        @Override
        protected final Object doInBackground(Object[] params)
        {
            AudioCacheService cache = activity.audioCacheService;
            if ((activity.playlist != null) && (cache != null))
            {
                // Bring each playlist item's cache status in line with the cached files
                // and with what the player is doing.

                boolean changed = false;
                // Both flags are read once per run, so a settings change during the loop only
                // takes effect on the next sync.
                boolean hasCache = StorageUtils.isCacheAllowed();
                boolean enforceLimit = StorageUtils.isStreamAllowed();

                final AudioService audioService = activity.audioService;
                if (audioService != null)
                {
                    // The current item only counts when the service plays this playlist; otherwise
                    // AudioItem.empty() keeps the variable non-null and samePlaylist keeps every
                    // row from being treated as current below.
                    boolean samePlaylist = activity.playlist.isSamePlaylist(audioService.getPlaylist());
                    AudioItem current = (samePlaylist) ? audioService.getCurrentItem() : AudioItem.empty();
                    int itemCount = activity.playlist.size();

                    for (int index = 0; index < itemCount; index++)
                    {
                        // Cancellation is checked before each item, so onStop stops the loop
                        // within one item.
                        if (isCancelled())
                        {
                            break;
                        }

                        AudioItem item = activity.playlist.getItem(index);
                        if (item == null)
                        {
                            continue;
                        }

                        String itemId = item.uri;
                        boolean isCurrentItem = item.isSameAs(current);

                        // Example: an entry marked downloaded whose file was deleted, or with
                        // caching now disallowed, is flagged not downloaded and marks the run as
                        // changed.
                        if (cache.contains(itemId))
                        {
                            CacheItem cacheItem = cache.getCacheItem(itemId);
                            if (cacheItem.downloaded)
                            {
                                if (!(hasCache && activity.hasCachedFile(cache, cacheItem.fileName)))
                                {
                                    cache.setDownloaded(itemId, false);
                                    changed = true;
                                }
                            }
                            else if ((cacheItem.status == CacheItem.CacheStatus.DOWNLOADED))
                            {
                                if (hasCache && activity.hasCachedFile(cache, cacheItem.fileName))
                                {
                                    cache.setDownloaded(itemId, true);
                                }
                                else
                                {
                                    cache.setStatus(itemId, CacheItem.CacheStatus.NONE);
                                }
                                changed = true;
                            }

                            // The status is read from the entry fetched above, before any
                            // setStatus call in this iteration.
                            CacheItem.CacheStatus status = cacheItem.status;
                            // With the queue limit on, QUEUED entries are submitted to
                            // download again. Live streams and uncacheable items are never
                            // submitted.
                            if (enforceLimit && (status == CacheItem.CacheStatus.QUEUED))
                            {
                                if (item.isDownloadable() && !item.type.isLiveStream())
                                {
                                    cache.download(item.uri, false);
                                }
                            }
                            else if ((status == CacheItem.CacheStatus.PLAYING) || (status == CacheItem.CacheStatus.STREAMING))
                            {
                                // Only the current item may be marked as playing or streaming.
                                if (!samePlaylist || !isCurrentItem)
                                {
                                    cache.setStatus(itemId, CacheItem.CacheStatus.STOPPED);
                                    changed = true;
                                }
                            }
                        }

                        // The item the service is on is set to STREAMING, PLAYING or PAUSED from
                        // the live state; a prepared but stopped current item gets no change here.
                        if (samePlaylist && isCurrentItem)
                        {
                            // This item needs to be marked as playing/paused/streaming.
                            if (audioService.isPlaying())
                            {
                                if (audioService.isStreaming())
                                {
                                    cache.setStatus(itemId, CacheItem.CacheStatus.STREAMING);
                                }
                                else
                                {
                                    cache.setStatus(itemId, CacheItem.CacheStatus.PLAYING);
                                }

                                changed = true;
                            }
                            else if (audioService.isPaused())
                            {
                                cache.setStatus(itemId, CacheItem.CacheStatus.PAUSED);
                                changed = true;
                            }
                        }
                    }
                }
                else
                {
                    // With no playback service, only the downloaded flags are reconciled; playing
                    // and streaming statuses are left as they are.
                    int itemCount = activity.playlist.size();
                    for (int index = 0; index < itemCount; index++)
                    {
                        if (isCancelled())
                        {
                            break;
                        }

                        AudioItem item = activity.playlist.getItem(index);
                        if (item == null)
                        {
                            continue;
                        }

                        String itemId = item.uri;

                        if (!cache.contains(itemId))
                        {
                            continue;
                        }

                        CacheItem cacheItem = cache.getCacheItem(itemId);
                        if (cacheItem.downloaded)
                        {
                            if (hasCache && activity.hasCachedFile(cache, cacheItem.fileName))
                            {
                                continue;
                            }

                            cache.setDownloaded(itemId, false);
                        }
                        else if ((cacheItem.status == CacheItem.CacheStatus.DOWNLOADED))
                        {
                            if (hasCache && activity.hasCachedFile(cache, cacheItem.fileName))
                            {
                                cache.setDownloaded(itemId, true);
                            }
                            else
                            {
                                cache.setStatus(itemId, CacheItem.CacheStatus.NONE);
                            }
                        }
                        else
                        {
                            continue;
                        }

                        // Reached only after one of the two reconciliations changed the entry;
                        // every unchanged case skips here with continue.
                        changed = true;
                    }
                }

                // Boxed into a Boolean, which onPostExecute casts back.
                return changed;
            }
            else if (activity.playlist != null)
            {
                AudioCacheService cacheService = activity.audioCacheService;
            }

            return false;
        }

        @Override
        protected final void onPostExecute(Object result)
        {
            // doInBackground always returns a Boolean, so the cast cannot fail.
            Boolean changedResult = (Boolean) result;

            if (isCancelled())
            {
                return;
            }

            // Only a changed cache triggers a full adapter refresh, which avoids redrawing the
            // list on every connection.
            if (changedResult && (activity.trackList != null))
            {
                RecyclerView.Adapter adapter = activity.trackList.getAdapter();
                if (adapter != null)
                {
                    adapter.notifyDataSetChanged();
                }
            }
        }

        @Override
        protected final void onCancelled()
        {
        }
    }

    /**
     * Passing -1 derives the accent from the toolbar theme's text color. The secondary color
     * starts equal to the accent and is replaced by the theme's secondary color when a toolbar
     * theme exists. The accent tints play, pause, previous, next, the title and both time texts;
     * the secondary tints the shuffle and repeat indicators.
     */
    private void applyThemeColors(int defaultColor)
    {
        if (defaultColor == -1)
        {
            int toolbarTheme = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
            if (toolbarTheme != 0)
            {
                // Without a toolbar_theme attribute the accent stays unchanged, which on the first
                // call is COLOR_NOT_SET.
                accentColor = ThemeUtils.getTextColor(ThemeUtils.getThemedContext(this, toolbarTheme));
            }
        }
        else
        {
            accentColor = defaultColor;
        }

        secondaryColor = accentColor;
        int toolbarTheme = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
        if (toolbarTheme != 0)
        {
            secondaryColor = ThemeUtils.getSecondaryColor(ThemeUtils.getThemedContext(this, toolbarTheme), accentColor);
        }

        ImageView view = (ImageView) findViewById(R.id.play);
        if (view != null)
        {
            view.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        }

        view = (ImageView) findViewById(R.id.pause);
        if (view != null)
        {
            view.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        }

        TextView textView = (TextView) findViewById(R.id.track_title);
        if (textView != null)
        {
            textView.setTextColor(accentColor);
        }

        textView = (TextView) findViewById(R.id.time_current);
        if (textView != null)
        {
            textView.setTextColor(accentColor);
        }

        view = (ImageView) findViewById(R.id.prev);
        if (view != null)
        {
            view.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        }

        view = (ImageView) findViewById(R.id.next);
        if (view != null)
        {
            view.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        }

        view = (ImageView) findViewById(R.id.indicator_shuffle);
        if (view != null)
        {
            view.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
        }

        view = (ImageView) findViewById(R.id.indicator_repeat);
        if (view != null)
        {
            view.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
        }

        textView = (TextView) findViewById(R.id.time_total);
        if (textView != null)
        {
            textView.setTextColor(accentColor);
        }
    }

    /**
     * Called with the theme's colors; a primary of -1 leaves the control bar's background as it
     * is, and the accent goes on to applyThemeColors, where -1 again means derive it from the
     * theme.
     */
    @Override
    protected final void applyColors(int primary, int accent)
    {
        if (primary != -1)
        {
            controlsBackgroundColor = primary;
            LinearLayout controls = (LinearLayout) findViewById(R.id.music_controls);
            if (controls != null)
            {
                controls.setBackgroundColor(controlsBackgroundColor);
            }
        }

        applyThemeColors(accent);
    }

    /**
     * Stores the text even when the view is missing, so statusText can be saved and compared; the
     * view lookup is cached until onStop or playTrack clears it.
     */
    private void setTrackTitle(String title)
    {
        statusText = title;
        if (trackTitleView == null)
        {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }

        if (trackTitleView != null)
        {
            trackTitleView.setText(title);
        }
    }

    /**
     * Builds the share text for an item. Example: title "Song", album "A", no artist, year "1999"
     * gives "Song (A, 1999)"; if the item shares its url, " " plus the uri is appended. An item
     * without a title uses its uri alone, and a null item gives empty text. The result is always
     * wrapped in the listening_to string.
     */
    private String getNowPlayingText(AudioItem item)
    {
        String nowPlayingText = "";
        if ((item != null) && (item.title != null) && (item.title.length() > 0))
        {
            String title = item.title;
            String album = item.album;
            String artist = item.artist;
            String year = item.year;

            boolean hasAlbum = (album != null) && (album.length() > 0);
            boolean hasArtist = (artist != null) && (artist.length() > 0);
            boolean hasYear = (year != null) && (year.length() > 0);

            // The parenthesis is only added when at least one of album, artist or year is
            // non-empty, so "Song" alone stays unadorned.
            if (hasAlbum || hasArtist || hasYear)
            {
                title += " (";
                if (hasAlbum)
                {
                    title += album;
                    if (hasArtist)
                    {
                        title += ", " + artist;
                    }

                    if (hasYear)
                    {
                        title += ", " + year;
                    }
                }
                else if (hasArtist)
                {
                    title += artist;
                    if (hasYear)
                    {
                        title += ", " + year;
                    }
                }
                else if (hasYear)
                {
                    title += year;
                }

                title += ")";
            }

            if (item.shouldShareUrl())
            {
                title = ((title.length() > 0) ? title + " " : title) + item.uri;
            }

            nowPlayingText = title;
        }
        else if ((item != null) && (item.uri != null) && (item.uri.length() > 0))
        {
            nowPlayingText = item.uri;
        }

        return getString(R.string.listening_to, nowPlayingText);
    }

    /**
     * Zeroes the seek bar and sets the time text to "0:00"; used when the service reports Stopped.
     */
    private void resetProgressDisplay()
    {
        if (seekBar == null)
        {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }

        if (seekBar != null)
        {
            seekBar.setProgress(0);
        }

        setCurrentTimeText("0:00");
    }

    /**
     * Stops blinking and forces the time visible; if the view was never looked up nothing is
     * changed, because the blink runnable also needs the view.
     */
    private void resetCurrentTimeBlink()
    {
        if (blinkController != null)
        {
            if (currentTimeView != null)
            {
                blinkController.stop();
                currentTimeView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * A device without a TelephonyManager counts as having a phone; only PHONE_TYPE_NONE means no
     * phone, which hides or refuses the ringtone option.
     */
    private boolean isPhoneAvailable()
    {
        TelephonyManager manager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        return (manager == null) || (manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
    }

    /**
     * Moves this playlist's current index first, then, if the adapter has the item and the service
     * is known, hands the playlist over and sends a play intent for that index. Without a service
     * only the index moves.
     */
    private void playTrack(int trackIndex)
    {
        if (playlist != null)
        {
            playlist.setCurrentIndex(trackIndex);
        }

        PlaylistAdapter2 adapter = (PlaylistAdapter2) trackList.getAdapter();
        AudioItem item = (adapter != null) ? adapter.getItem(trackIndex) : null;
        if ((item != null) && (audioService != null))
        {
            audioService.setPlaylist(playlist);
            audioService.playerType = 0;
            audioService.setAutoPlay(false);

            // The action comes from the service, and the intent is addressed to its concrete
            // class, so startService reaches the same service that is bound.
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
            startService(intent);

            // Clearing the cached view makes the next setTrackTitle look it up again.
            trackTitleView = null;

            // Binding here covers a play request issued before the bind from onStart connected.
            if (!serviceBound)
            {
                bindRequested = true;
                bindService(intent, playbackConnection, BIND_AUTO_CREATE);
            }
            else
            {
                updatePlaybackUi();
            }
        }
    }

    /**
     * Asks the playlist manager service to load the saved JSON playlist; the answer comes back as
     * a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast. Callers pass 24*60*60*1000 = 86,400,000
     * ms, one day, or 0.
     */
    private void loadPlaylist(long maxAgeMillis)
    {
        Intent intent = new Intent("com.mivorio.dev468896.app500418.Audio409633.PlaylistManager.action.LOAD", null, this, Audio409633_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", "Audio409633_playlist.json");
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);

        startService(intent);
    }

    /**
     * The playlist is not put in the intent; it is handed over through the manager's static
     * setter, so the setter must run before startService.
     */
    private void savePlaylist()
    {
        Intent intent = new Intent("com.mivorio.dev468896.app500418.Audio409633.PlaylistManager.action.SAVE", null, this, Audio409633_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", "Audio409633_playlist.json");
        Audio409633_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * Always returns "audio_event".
     */
    private static String getAnalyticsEvent()
    {
        return "Audio".toLowerCase() + "_event";
    }

    @Override
    public final void loadAds()
    {
        super.loadAds();

        LinearLayout adLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdLoader.loadBanner(this, adLayout);
    }

    /**
     * Ads depend on the shared licenseChecker's answer for "none".
     */
    @Override
    protected final boolean isAdEnabled()
    {
        return licenseChecker.isEnabled(this, "none");
    }

    /**
     * Every key written here is read back in onCreate with the same spelling, so renaming one
     * means changing both places.
     */
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        // Always call the superclass so it can save the view hierarchy state
        super.onSaveInstanceState(outState);

        if (pendingTrackInfoItem != null)
        {
            outState.putParcelable("GettingTrackInfo", pendingTrackInfoItem);
        }

        outState.putString("LastBad7Html", lastBadHtml);

        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll offset is only saved while the info dialog is visible; otherwise onCreate's
        // default of 0 applies.
        if (showingTrackInfo && (trackInfoView != null))
        {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null)
            {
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
     * All restoring is done in onCreate from the same bundle, so nothing beyond the view hierarchy
     * is restored here.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        // Always call the superclass so it can restore the view hierarchy
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * False when either side is missing; otherwise Playlist.isSamePlaylist decides whether the
     * service is on this playlist.
     */
    private boolean isPlayingThisPlaylist()
    {
        return (audioService != null) && (playlist != null) && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    /**
     * Null or empty file names count as not cached; otherwise the path comes from the cache
     * service and only file existence is checked.
     */
    private boolean hasCachedFile(AudioCacheService cache, String url)
    {
        return (cache != null) && (url != null) && (url.length() > 0) && (new File(cache.getFilePath(url)).exists());
    }

    /**
     * Syncs the seek bar, time texts, title and play/pause buttons with the service. When the
     * service is missing or on another playlist, everything resets to a disabled "no track" state;
     * otherwise the values are read from the prepared player and a new seek listener is attached.
     */
    private void updatePlaybackUi()
    {
        // Update the seekbar and playback buttons to match the state of the service.
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        // The seek bar is looked up again on every call because onStop clears the cached
        // reference.
        if (seekBar == null)
        {
            return;
        }

        if ((audioService == null) || !isPlayingThisPlaylist())
        {
            seekBar.setEnabled(false);
            seekBar.setProgress(0);

            updatePlayPauseButtons(false);
            setCurrentTimeText("0:00");
            setTotalTimeText("0:00");
            setTrackTitle(getString(R.string.no_track));
            resetCurrentTimeBlink();

            // Resetting also redraws the rows, so none of them still shows a playing state.
            RecyclerView.Adapter adapter = trackList.getAdapter();
            if (adapter != null)
            {
                adapter.notifyDataSetChanged();
            }
        }
        else
        {
            seekBar.setEnabled(true);

            if (audioService.isPrepared())
            {
                seekBar.setMax(audioService.getDuration());
                // The service title is only taken when nothing meaningful is shown, so a title set
                // by a broadcast or an error message is not overwritten.
                if ((trackTitleView == null) || (statusText == null) || statusText.equals(getString(R.string.no_track)))
                {
                    setTrackTitle(audioService.getNowPlayingText());
                }

                int itemDuration = audioService.getPosition();
                String currentTime;
                if (itemDuration != -1)
                {
                    seekBar.setProgress(itemDuration);
                    currentTime = FormatUtils.formatMilliseconds(itemDuration);
                }
                else
                {
                    seekBar.setProgress(0);
                    currentTime = "0:00";
                }

                setCurrentTimeText(currentTime);

                int totalTime = audioService.getDuration();
                // A duration of -1 from the service is shown as "0:00".
                String durationText = (totalTime != -1) ? FormatUtils.formatMilliseconds(totalTime) : "0:00";
                setTotalTimeText(durationText);

                // Restarts the one-second progress loop, which stops itself once playback ends.
                if (audioService.isPlaying())
                {
                    seekBar.postDelayed(progressUpdater, 1000L);
                }
            }
            else
            {
                seekBar.setProgress(0);
            }

            // Each call replaces the previous listener, so only one is active at a time.
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
            {
                @Override
                public final void onStartTrackingTouch(SeekBar seekBar)
                {
                }

                @Override
                public final void onStopTrackingTouch(SeekBar seekBar)
                {
                }

                @Override
                public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
                {
                    if (fromUser && (audioService != null))
                    {
                        // If the activity is displaying a playlist that isn't
                        // being played, the service's position should remain
                        // the same.
                        if (isPlayingThisPlaylist())
                        {
                            audioService.seekTo(progress);
                        }

                        setCurrentTimeText(FormatUtils.formatMilliseconds(progress));
                    }
                }
            });

            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    /**
     * The pause button shows only when playback is running and on this playlist; for example,
     * while the service plays another list the play button shows even though audio is playing.
     */
    private void updatePlayPauseButtons(boolean playing)
    {
        boolean currentPlaylist = playing && isPlayingThisPlaylist();
        if (playButton == null)
        {
            playButton = (ImageButton) findViewById(R.id.play);
        }

        if (playButton != null)
        {
            if (currentPlaylist)
            {
                playButton.setVisibility(View.GONE);
            }
            else
            {
                playButton.setVisibility(View.VISIBLE);
            }
        }

        if (pauseButton == null)
        {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }

        if (pauseButton != null)
        {
            if (currentPlaylist)
            {
                pauseButton.setVisibility(View.VISIBLE);
            }
            else
            {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Caches the view lookup and ignores the call when the layout has no current-time view.
     */
    private void setCurrentTimeText(String text)
    {
        if (currentTimeView == null)
        {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }

        if (currentTimeView != null)
        {
            currentTimeView.setText(text);
        }
    }

    /**
     * Same lookup-and-cache pattern for the total-time view.
     */
    private void setTotalTimeText(String text)
    {
        if (totalTimeView == null)
        {
            totalTimeView = (TextView) findViewById(R.id.time_total);
        }

        if (totalTimeView != null)
        {
            totalTimeView.setText(text);
        }
    }

    /**
     * Sets the mode on this playlist and on the service's playlist, redraws the indicator, stores
     * the mode name, and shows the message only when it is non-empty; menu paths pass null and get
     * no toast.
     */
    private void setShuffleMode(Playlist.ShuffleMode mode, String message)
    {
        if (playlist != null)
        {
            playlist.shuffleMode = mode;
            if (mode == Playlist.ShuffleMode.SHUFFLE)
            {
                // Shuffle the playlist.
                playlist.shuffle();
            }
        }

        Playlist servicePlaylist = (audioService != null) ? audioService.getPlaylist() : null;
        if (servicePlaylist != null)
        {
            servicePlaylist.shuffleMode = mode;
            if (mode == Playlist.ShuffleMode.SHUFFLE)
            {
                // Shuffle the service's playlist unless it shares the order of ours.
                if ((playlist == null) || !servicePlaylist.hasSameOrder(playlist))
                {
                    servicePlaylist.shuffle();
                }
            }
        }

        updateShuffleIndicator(mode);

        SharedPreferences preferences = getPreferences4();
        if (preferences != null)
        {
            SharedPreferences.Editor preferencesEditor = preferences.edit();
            if (preferencesEditor != null)
            {
                // Stored by enum name; getSavedShuffleMode reads it back with valueOf, so renaming
                // an enum constant would break saved values.
                preferencesEditor.putString("PLAYLIST_MODE", mode.name());
                preferencesEditor.commit();
            }
        }

        if ((message != null) && (message.length() > 0))
        {
            showToast(message);
        }
    }

    /**
     * Repeat mode goes to the service through its setter but straight into this playlist's field;
     * both are persisted by name under "REPEAT_MODE".
     */
    private void setRepeatMode(Playlist.RepeatMode mode, String message)
    {
        if (audioService != null)
        {
            audioService.setRepeatMode(mode);
        }

        if (playlist != null)
        {
            playlist.repeatMode = mode;
        }

        updateRepeatIndicator(mode);

        SharedPreferences preferences = getPreferences4();
        if (preferences != null)
        {
            SharedPreferences.Editor preferencesEditor = preferences.edit();
            if (preferencesEditor != null)
            {
                preferencesEditor.putString("REPEAT_MODE", mode.name());
                preferencesEditor.commit();
            }
        }

        if ((message != null) && (message.length() > 0))
        {
            showToast(message);
        }
    }

    /**
     * Builds a playlist shell with the fixed id, automatic source, current modes and this
     * activity's class, hands it to the manager, and asks the manager to fill it from the four
     * track resource arrays and save the result. The refresh animation runs until a
     * PLAYLIST_EXPANDED or ERROR_EXPANDING broadcast stops it.
     */
    private void expandPlaylist()
    {
        Intent intent = new Intent("com.mivorio.dev468896.app500418.Audio409633.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio409633_PlaylistManager.class);
        Playlist.PlaylistExpander builder = new Playlist.PlaylistExpander(this);
        builder.id = "Audio409633/playlist_31";
        builder.source = Playlist.PlaylistSource.AUTOMATIC;
        builder.shuffleMode = getShuffleModeValue();
        builder.repeatMode = getRepeatModeValue();
        builder.activityClassName = getClass().getName();
        // The shell is handed over before the intent starts, because the manager takes the
        // playlist from this static slot and not from the intent.
        Audio409633_PlaylistManager.setCurrentPlaylist(builder.build());
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILES_RES_ID", R.array.Audio409633_track_files);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio409633_track_titles);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio409633_track_descriptions);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio409633_track_types);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", "Audio409633_playlist.json");
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

        startService(intent);
        startRefreshAnimation();
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    /**
     * Request 50 returns from the system write-settings screen; the result code is ignored and the
     * permission itself is checked, continuing with the stored request or clearing it.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (requestCode == 50)
        {
            if (canWriteSettings())
            {
                if ((ringtoneRequestType != -1) && (ringtoneRequestTrack != -1))
                {
                    requestStoragePermissionFor(ringtoneRequestType, ringtoneRequestTrack);
                }
            }
            else
            {
                ringtoneRequestType = -1;
                ringtoneRequestTrack = -1;
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Before API 23 this always returns true, so the write-settings step is skipped.
     */
    private boolean canWriteSettings()
    {
        // Settings.System.canWrite() didn't exist until API 23.
        return ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)) ? Settings.System.canWrite(this) : true;
    }

    /**
     * Stores the request, then asks for confirmation; OK opens the system screen that grants
     * write-settings to this package, and any other answer or a cancel clears the request.
     */
    private void requestWriteSettingsPermission(int requestType, int trackPosition)
    {
        ringtoneRequestType = requestType;
        ringtoneRequestTrack = trackPosition;
        showConfirmDialog(getString(R.string.write_settings_permission_request), new DialogInterface.OnClickListener()
        {
            @Override
            public final void onClick(DialogInterface dialog, int which)
            {
                switch (which)
                {
                    case DialogInterface.BUTTON_POSITIVE:
                        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        // The package uri must name this application's own id for the settings
                        // screen to show its toggle.
                        Uri uri = Uri.parse("package:com.mivorio.dev468896.app500418");
                        intent.setData(uri);
                        startActivityForResult(intent, 50);
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                    default:
                        ringtoneRequestType = -1;
                        ringtoneRequestTrack = -1;
                        break;
                }
            }
        }, new DialogInterface.OnCancelListener()
        {
            @Override
            public final void onCancel(DialogInterface dialog)
            {
                ringtoneRequestType = -1;
                ringtoneRequestTrack = -1;
            }
        });
    }

    /**
     * Both buttons share one listener that tells them apart by the which argument; cancelling
     * through back or outside touch calls the cancel listener instead.
     */
    private void showConfirmDialog(String message, DialogInterface.OnClickListener buttonListener, DialogInterface.OnCancelListener cancelListener)
    {
        new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, buttonListener)
                .setNegativeButton(android.R.string.cancel, buttonListener).setOnCancelListener(cancelListener).create().show();
    }

    /**
     * Second step of assigning a sound: without storage permission it asks for it, with a
     * rationale dialog when the system advises one, using the request type (1 to 3) as the request
     * code. With permission already granted it assigns the sound at once and clears the request.
     */
    private void requestStoragePermissionFor(int requestType, int trackPosition)
    {
        ringtoneRequestType = requestType;
        ringtoneRequestTrack = trackPosition;
        String permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED)
        {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission))
            {
                showConfirmDialog(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener()
                {
                    @Override
                    public final void onClick(DialogInterface dialog, int which)
                    {
                        switch (which)
                        {
                            case DialogInterface.BUTTON_POSITIVE:
                                String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
                                // The stored type doubles as the request code, so
                                // onRequestPermissionsResult maps codes 1, 2 and 3 back to
                                // ringtone, notification and alarm.
                                ActivityCompat.requestPermissions(Audio409633.this, permissions, ringtoneRequestType);
                                // onRequestPermissionsResult() decides whether to actually set the sound.
                                break;

                            case DialogInterface.BUTTON_NEGATIVE:
                            default:
                                ringtoneRequestType = -1;
                                ringtoneRequestTrack = -1;
                                break;
                        }
                    }
                }, new DialogInterface.OnCancelListener()
                {
                    @Override
                    public final void onCancel(DialogInterface dialog)
                    {
                        ringtoneRequestType = -1;
                        ringtoneRequestTrack = -1;
                    }
                });
            }
            else
            {
                ActivityCompat.requestPermissions(this, new String[]{permission}, ringtoneRequestType);
                // onRequestPermissionsResult() decides whether to actually set the sound.
            }
        }
        else
        {
            // The request type is the context menu group: 1 ringtone, 2 notification, 3 alarm.
            switch (requestType)
            {
                case 1:
                    setMediaAs(trackPosition, RingtoneManager.TYPE_RINGTONE);
                    break;

                case 2:
                    setMediaAs(trackPosition, RingtoneManager.TYPE_NOTIFICATION);
                    break;

                case 3:
                    setMediaAs(trackPosition, RingtoneManager.TYPE_ALARM);
                    break;
            }

            ringtoneRequestType = -1;
            ringtoneRequestTrack = -1;
        }
    }

    /**
     * Assigns the sound for the stored track only when the first result is a grant. The pending
     * request is cleared after every result, whichever code it carried.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        switch (requestCode)
        {
            case 1:
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED))
                {
                    setMediaAs(ringtoneRequestTrack, RingtoneManager.TYPE_RINGTONE);
                }
                break;

            case 2:
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED))
                {
                    setMediaAs(ringtoneRequestTrack, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;

            case 3:
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED))
                {
                    setMediaAs(ringtoneRequestTrack, RingtoneManager.TYPE_ALARM);
                }
                break;

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }

        ringtoneRequestType = -1;
        ringtoneRequestTrack = -1;
    }

    /**
     * Maps the three RingtoneManager types to display names and throws for anything else;
     * setMediaAs is only called with those three.
     */
    private String ringtoneTypeName(int ringtoneType)
    {
        switch (ringtoneType)
        {
            case RingtoneManager.TYPE_RINGTONE:
                return getString(R.string.ringtone);

            case RingtoneManager.TYPE_NOTIFICATION:
                return getString(R.string.notification_sound);

            case RingtoneManager.TYPE_ALARM:
                return getString(R.string.alarm_sound);
        }

        throw new IllegalArgumentException("Invalid type: " + String.valueOf(ringtoneType));
    }

    /**
     * Checks in order: external storage mounted, playlist present, index valid, not a live stream,
     * and, for ringtones only, a phone present. Each failure shows a toast and returns; success
     * starts SetRingtoneService with the item, the playlist folder and the type.
     */
    private void setMediaAs(int trackPosition, int ringtoneType)
    {
        if (!isExternalStorageMounted())
        {
            // This local toast shadows the field, so the shared showToast instance is not reused
            // here.
            Toast toast = Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, ringtoneTypeName(ringtoneType)), Toast.LENGTH_LONG);
            toast.show();
            return;
        }

        if (playlist != null)
        {
            // An out-of-range position gives null and the generic "could not get item" toast.
            AudioItem item = playlist.isValidIndex(trackPosition) ? playlist.getItem(trackPosition) : null;
            if (item != null)
            {
                // Live streams can't be set as a sound.
                if ((item.type.isLiveStream()))
                {
                    Toast.makeText(this, getString(R.string.unable_to_set_live_stream, ringtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
                    return;
                }

                if (!isPhoneAvailable() && (ringtoneType == RingtoneManager.TYPE_RINGTONE))
                {
                    Toast toast = Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG);
                    toast.show();

                    return;
                }

                Intent intent = new Intent(this, SetRingtoneService.class);
                intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.AUDIO_ITEM", item);
                intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                startService(intent);
            }
            else
            {
                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            }
        }
        else
        {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Builds a row's menu with the row position as each item's id and the action as its group;
     * onContextItemSelected reads both back. Example: long-pressing row 4 adds track info (group
     * 6), the enabled sound options (groups 1 to 3), cache actions and share (group 4), all with
     * id 4.
     */
    @Override
    public final void onCreateItemContextMenu(ContextMenu menu, int position)
    {
        if ((playlist != null) && playlist.isValidIndex(position))
        {
            AudioItem item = playlist.getItem(position);
            if (item != null)
            {
                menu.setHeaderTitle(item.title);
                // Track info is offered only for a non-null item; a null item gets only the
                // generic header.
                menu.add(6, position, 0, R.string.audio_context_menu_track_info);
            }
            else
            {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            // The ringtone entry also needs a phone, matching the check in setMediaAs.
            if (ringtoneMenuEnabled && isPhoneAvailable())
            {
                menu.add(1, position, 0, R.string.audio_context_menu_ringtone);
            }

            if (notificationMenuEnabled)
            {
                menu.add(2, position, 0, R.string.audio_context_menu_notification_sound);
            }

            if (alarmMenuEnabled)
            {
                menu.add(3, position, 0, R.string.audio_context_menu_alarm_sound);
            }

            // Cache actions (groups 11, 12, 13 and 19 of onContextItemSelected) for downloadable tracks.
            if ((item != null) && item.isDownloadable() && !item.type.isLiveStream())
            {
                AudioCacheService.addCacheActions(menu, position, item, audioCacheService, 11, 12, 13, 19);
            }

            if (shareMenuEnabled)
            {
                menu.add(4, position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    public final void onItemClick(int position)
    {
        // Negative positions, such as RecyclerView.NO_POSITION, are ignored.
        if (position < 0)
        {
            return;
        }

        playTrack(position);
        getAnalyticsEvent();
        getString(R.string.Audio409633_activity_title);
    }

    /**
     * True when the uri is present and differs from the last stream whose status page failed.
     */
    private boolean hasNewBadHtml(String itemUrl)
    {
        return (itemUrl != null) && !itemUrl.equals(lastBadHtml);
    }

    /**
     * Can be reached from a background download callback, so the task fields are cleared at once
     * and the dialog work is posted to the main-thread handler: the progress dialog is removed,
     * the fields are filled, the scroll is reset and the info dialog is shown.
     */
    private void showTrackInfo(final AudioItem item, final DownloadResult result)
    {
        trackInfoTask = null;
        pendingTrackInfoItem = null;
        if (handler != null)
        {
            handler.post(new Runnable()
            {
                @Override
                public final void run()
                {
                    removeDialog(3);

                    applyTrackInfo(item, result);
                    trackInfoScrollY = 0;

                    showingTrackInfo = true;
                    showDialog(2);
                    hasNewBadHtml(item.uri);
                }
            });
        }
    }

    /**
     * The result is compared with DownloadResult.empty() by reference. Example: item "Radio", song
     * "Hit" gives "Radio", a blank line, then "Hit". A nonzero online value counts as online.
     * Artist, album and year are cleared so their rows are hidden.
     */
    private void applyTrackInfo(AudioItem item, DownloadResult result)
    {
        if ((result != null) && (result != DownloadResult.empty()))
        {
            // The platform line separator joins the title block and the five status lines.
            String seperator = System.getProperty("line.separator");
            trackInfoTitle = (result.getSongTitle().length() > 0) ? (item.title + seperator + seperator + result.getSongTitle()) : item.title;
            trackInfoShoutcast = getString(result.online != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline) + seperator +
                    getString(R.string.metadata_current_listeners, result.currentListeners, result.uniqueListeners) + seperator +
                    getString(R.string.metadata_peak_listeners, result.peakListeners) + seperator +
                    getString(R.string.metadata_max_listeners, result.maxListeners) + seperator +
                    getString(R.string.metadata_bitrate, result.bitrate);
        }
        else
        {
            trackInfoTitle = item.title;
            trackInfoShoutcast = "";
        }

        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.description;
    }

    /**
     * The item id carries the row position and the group id the action; ids of -1 and unknown
     * groups go to super. Pause and stop only build an intent that is started at the end, and
     * every handled group returns true.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        int position = item.getItemId();
        if (position == -1)
        {
            return super.onContextItemSelected(item);
        }

        Intent intent = null;
        boolean trackEvent = false;
        switch (item.getGroupId())
        {
            // Groups 1 to 3 first need write-settings on API 23 and up, then storage permission;
            // requestStoragePermissionFor finishes the job once both are in place.
            case 1:
                if (ringtoneMenuEnabled)
                {
                    if (canWriteSettings())
                    {
                        requestStoragePermissionFor(1, position);
                    }
                    else
                    {
                        requestWriteSettingsPermission(1, position);
                    }
                }

                break;

            case 2:
                if (notificationMenuEnabled)
                {
                    if (canWriteSettings())
                    {
                        requestStoragePermissionFor(2, position);
                    }
                    else
                    {
                        requestWriteSettingsPermission(2, position);
                    }
                }

                break;

            case 3:
                if (alarmMenuEnabled)
                {
                    if (canWriteSettings())
                    {
                        requestStoragePermissionFor(3, position);
                    }
                    else
                    {
                        requestWriteSettingsPermission(3, position);
                    }
                }

                break;

            case 4:
                if (shareMenuEnabled)
                {
                    Intent shareIntent = null;
                    if (playlist != null)
                    {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null)
                        {
                            String nowPlaying = getNowPlayingText(audioItem);
                            // The share text falls back to the activity title when the built text
                            // is empty.
                            if (nowPlaying.length() == 0)
                            {
                                String sourceName = ActivityUtils.getActivityTitle(this, pendingTrackIndex);
                                nowPlaying = getString(R.string.listening_to, sourceName);
                            }

                            shareIntent = new Intent(Intent.ACTION_SEND);
                            shareIntent.setType("text/plain");
                            shareIntent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
                        }
                        else
                        {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                        }
                    }
                    else
                    {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }

                    if (shareIntent != null)
                    {
                        startActivity(shareIntent);
                    }
                }

                break;

            case 6:
                // Track Info.
                if (playlist != null)
                {
                    AudioItem item2 = playlist.getItem(position);
                    if (item2 != null)
                    {
                        // The item is stored before showDialog(3), because onPrepareDialog reads
                        // it to start the fetch.
                        pendingTrackInfoItem = item2;
                        showDialog(3);
                    }
                }
                break;

            case 11:
                // Download and play once the download is done.
                if (playlist != null)
                {
                    AudioItem item2 = playlist.getItem(position);
                    if ((item2 != null) && item2.isDownloadable() && !item2.type.isLiveStream())
                    {
                        // Each PendingIntent gets its own request code from RequestCodes.next, so
                        // this play intent and the load intent do not replace each other or an
                        // earlier one.
                        int requestCode = RequestCodes.next();
                        Playlist current = playlist;
                        String title = item2.title;

                        // The play intent carries the track index, player type 0, the playlist id
                        // and the manager's action prefix; the title is added only when non-empty.
                        Intent cacheIntent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null,
                                Audio409633.this, AudioService.class);
                        cacheIntent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", position);
                        cacheIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);
                        if (current != null)
                        {
                            cacheIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_ID", current.id);
                        }
                        cacheIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_MANAGER_PREFIX", Audio409633_PlaylistManager.getActionPrefix());
                        if ((title != null) && !title.isEmpty())
                        {
                            cacheIntent.putExtra("com.mivorio.dev468896.app500418.extra.TITLE", title);
                        }
                        // A PendingIntent for the manager's load action on the same JSON file goes
                        // along with the play intent instead of the playlist itself.
                        Intent loadIntent = Audio409633_PlaylistManager.createLoadIntent(Audio409633.this, "Audio409633_playlist.json");
                        PendingIntent loadPendingIntent = PendingIntent.getService(Audio409633.this, RequestCodes.next(), loadIntent, 0);
                        cacheIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_LOAD_INTENT", loadPendingIntent);
                        PendingIntent playIntent = PendingIntent.getService(Audio409633.this, requestCode, cacheIntent, 0);
                        if (playIntent != null)
                        {
                            // When the cache service is bound the download is started directly;
                            // otherwise a DOWNLOAD intent with the same uri, auto-play flag and
                            // play intent reaches the service.
                            if (audioCacheService != null)
                            {
                                audioCacheService.download(item2.uri, false, true, playIntent);
                            }
                            else
                            {
                                Intent intent2 = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, Audio409633.this.getApplicationContext(), AudioCacheService.class);
                                intent2.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", item2.uri);
                                intent2.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", true);
                                intent2.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY_INTENT", playIntent);

                                startService(intent2);
                            }

                            trackEvent = true;
                        }
                        else
                        {
                            Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                        }
                    }
                }

                break;

            // Downloads without playing afterwards; live streams and non-downloadable items are
            // skipped, as they are when the menu is built.
            case 12:
                if (playlist != null)
                {
                    AudioItem item2 = playlist.getItem(position);
                    if ((item2 != null) && item2.isDownloadable() && !item2.type.isLiveStream())
                    {
                        if (audioCacheService != null)
                        {
                            audioCacheService.download(item2.uri, false);
                        }
                        else
                        {
                            Intent intent2 = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, Audio409633.this.getApplicationContext(), AudioCacheService.class);
                            intent2.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", item2.uri);
                            intent2.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);

                            startService(intent2);
                        }
                    }
                }

                break;

            // Cancelling needs the bound cache service; there is no intent fallback here.
            case 13:
                if ((playlist != null) && (audioCacheService != null))
                {
                    AudioItem item2 = playlist.getItem(position);
                    if (item2 != null)
                    {
                        audioCacheService.cancelDownload(item2.uri);
                    }
                }
                break;

            // Deletion uses the bound service when there is one, otherwise a DELETE intent for the
            // item's uri.
            case 19:
                // Delete.
                if (playlist != null)
                {
                    AudioItem item2 = playlist.getItem(position);
                    if (item2 != null)
                    {
                        if (audioCacheService != null)
                        {
                            audioCacheService.delete(item2.uri);
                        }
                        else
                        {
                            Intent intent2 = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null, Audio409633.this.getApplicationContext(), AudioCacheService.class);
                            intent2.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", item2.uri);

                            startService(intent2);
                        }
                    }
                }

                break;

            case 14:
            case 15:
                playTrack(position);
                trackEvent = true;
                break;

            // Pause and stop act only on the track the service is currently on in this playlist;
            // for other rows the intent stays null and nothing is sent.
            case 16:
                if ((audioService != null) && (playlist != null) && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position))
                {
                    audioService.playerType = 0;
                    audioService.setAutoPlay(false);

                    intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                }

                break;

            case 17:
                if ((audioService != null) && (playlist != null) && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position))
                {
                    audioService.playerType = 0;
                    audioService.setAutoPlay(false);

                    intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                }

                break;

            // Resets a track's saved position to 0; for the current track the service also seeks
            // to 0. Without the cache service a non-current row is left unchanged and no redraw
            // happens.
            case 18:
                if ((audioService != null) && (playlist != null))
                {
                    boolean modified = false;
                    if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position))
                    {
                        audioService.playerType = 0;
                        audioService.setAutoPlay(false);
                        audioService.seekTo(0);
                        if (audioCacheService != null)
                        {
                            audioCacheService.setPosition(playlist.getUri(position), 0);
                        }
                        modified = true;
                    }
                    else if (audioCacheService != null)
                    {
                        audioCacheService.setPosition(playlist.getUri(position), 0);
                        modified = true;
                    }

                    if (modified)
                    {
                        RecyclerView.Adapter adapter = trackList.getAdapter();
                        if (adapter != null)
                        {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }

                break;

            default:
                return super.onContextItemSelected(item);
        }

        if (intent != null)
        {
            startService(intent);
        }

        if (trackEvent)
        {
            getAnalyticsEvent();
            getString(R.string.Audio409633_activity_title);
        }

        return true;
    }

    /**
     * Defaults to SEQUENTIAL when nothing is stored; valueOf throws if a stored name matches no
     * constant.
     */
    private Playlist.ShuffleMode getSavedShuffleMode()
    {
        SharedPreferences preferences = getPreferences4();
        return (preferences != null) ? Playlist.ShuffleMode.valueOf(preferences.getString("PLAYLIST_MODE", Playlist.ShuffleMode.SEQUENTIAL.name())) : null;
    }

    /**
     * Same as the shuffle getter, with OFF as the default repeat mode.
     */
    private Playlist.RepeatMode getSavedRepeatMode()
    {
        SharedPreferences preferences = getPreferences4();
        return (preferences != null) ? Playlist.RepeatMode.valueOf(preferences.getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name())) : null;
    }

    /**
     * Because the preference read supplies a default, the fallbacks to the playlist, then the
     * service, then SEQUENTIAL only apply when the preferences object is null.
     */
    private Playlist.ShuffleMode getShuffleModeValue()
    {
        Playlist.ShuffleMode shuffleMode = getSavedShuffleMode();
        if (shuffleMode == null)
        {
            if (playlist != null)
            {
                shuffleMode = playlist.shuffleMode;
            }
            else
            {
                if (audioService != null)
                {
                    shuffleMode = audioService.getShuffleMode();
                }
                else
                {
                    shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
                }
            }
        }

        return shuffleMode;
    }

    /**
     * Same fallback order as the shuffle getter, ending with OFF.
     */
    private Playlist.RepeatMode getRepeatModeValue()
    {
        Playlist.RepeatMode repeatMode = getSavedRepeatMode();
        if (repeatMode == null)
        {
            if (playlist != null)
            {
                repeatMode = playlist.repeatMode;
            }
            else
            {
                if (audioService != null)
                {
                    repeatMode = audioService.getRepeatMode();
                }
                else
                {
                    repeatMode = Playlist.RepeatMode.OFF;
                }
            }
        }

        return repeatMode;
    }

    /**
     * Redraws both indicators from the effective modes; called after connection and after every
     * playlist replacement.
     */
    private void applyModes()
    {
        updateShuffleIndicator(getShuffleModeValue());
        updateRepeatIndicator(getRepeatModeValue());
    }

    /**
     * A named preferences file, unlike the per-activity file from getPreferences used for the list
     * position.
     */
    private SharedPreferences getPreferences4()
    {
        return getSharedPreferences("com.mivorio.dev468896.app500418.AudioActivity", Context.MODE_PRIVATE);
    }

    /**
     * SEQUENTIAL shows the shuffle icon in the secondary color; SHUFFLE keeps the current drawable
     * and tints it with the accent.
     */
    private void updateShuffleIndicator(Playlist.ShuffleMode shuffleMode)
    {
        ImageButton shuffleView = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (shuffleView != null)
        {
            int filterColor;
            switch (shuffleMode)
            {
                case SEQUENTIAL:
                    shuffleView.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    filterColor = secondaryColor;
                    break;

                case SHUFFLE:
                    filterColor = accentColor;
                    break;

                default:
                    shuffleView.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    shuffleView.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
                    return;
            }

            shuffleView.setColorFilter(filterColor, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * OFF keeps the secondary tint; ALL_TRACKS and ONE_TRACK use the accent with the plain or
     * repeat-one icon. For ALL_TRACKS the colorPrimary filter is replaced by the accent filter set
     * at the end.
     */
    private void updateRepeatIndicator(Playlist.RepeatMode repeatMode)
    {
        ImageView repeatView = (ImageView) findViewById(R.id.indicator_repeat);
        if (repeatView != null)
        {
            int filterColor = secondaryColor;
            switch (repeatMode)
            {
                case OFF:
                    repeatView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    break;

                case ALL_TRACKS:
                    repeatView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    repeatView.setColorFilter(ThemeUtils.resolveColor(this, R.attr.colorPrimary));
                    filterColor = accentColor;
                    break;

                case ONE_TRACK:
                    repeatView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
                    filterColor = accentColor;
                    break;

                default:
                    repeatView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    repeatView.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
                    return;
            }

            repeatView.setColorFilter(filterColor, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Empty or null text shows nothing; otherwise the shared toast is created once and reused.
     */
    private void showToast(String text)
    {
        if ((text != null) && (text.length() > 0))
        {
            if (toast == null)
            {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }

            if (toast != null)
            {
                toast.setText(text);
                toast.show();
            }
        }
    }

    /**
     * Scrolls to the saved first visible row, or to row 0 when nothing was saved.
     */
    private void restoreListPosition()
    {
        SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
        if (preferences != null)
        {
            int listIndex = preferences.getInt("listIndex", 0);
            if (layoutManager != null)
            {
                layoutManager.scrollToPosition(listIndex);
            }
        }
    }

    /**
     * Stores the first fully visible row; 0 replaces NO_POSITION. The playlist state name and
     * current index are written alongside when a playlist exists.
     */
    private void saveListPosition()
    {
        if (layoutManager != null)
        {
            // If no item is completely visible, save position 0.
            int firstVisibleItem = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (firstVisibleItem == RecyclerView.NO_POSITION)
            {
                firstVisibleItem = 0;
            }

            SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
            if (preferences != null)
            {
                SharedPreferences.Editor preferencesEditor = preferences.edit();
                if (preferencesEditor != null)
                {
                    preferencesEditor.putInt("listIndex", firstVisibleItem);
                    if (playlist != null)
                    {
                        preferencesEditor.putString("playerState", playlist.state.name());
                        preferencesEditor.putInt("currentTrack", playlist.getCurrentIndex());
                    }

                    preferencesEditor.commit();
                }
            }
        }
    }

    /**
     * The parameter shadows the field, and callers set the field to it first. When the service's
     * list differs from it but is the same playlist, the new list's index is moved to the
     * service's current track, and the state is copied; a different playlist makes it return
     * early. The list then goes to the service.
     */
    private void mergePlaylist(Playlist playlist)
    {
        if ((audioService == null) || (playlist == null))
        {
            return;
        }

        Playlist servicePlaylist = audioService.getPlaylist();
        if (servicePlaylist != null)
        {
            Playlist.prepare();
            if (!servicePlaylist.matches((Object) this.playlist))
            {
                if (!servicePlaylist.isSamePlaylist(playlist))
                {
                    return;
                }

                // Keep the service's current track selected in the new playlist.
                int newIndex = servicePlaylist.getCurrentIndex();
                // Example: the service is at index 3 on item X, but the new list has X at index 5.
                // The item at 3 differs, so indexOf finds 5, with a uri search as a fallback, and
                // index 5 becomes current.
                if ((newIndex == -1) || !AudioItem.areSame(playlist.getItem(newIndex), audioService.getCurrentItem()))
                {
                    AudioItem currentItem = audioService.getCurrentItem();
                    if (currentItem != null)
                    {
                        newIndex = playlist.indexOf(currentItem);
                        if (newIndex == -1)
                        {
                            newIndex = playlist.indexOfUri(currentItem.uri);
                        }
                    }
                    else
                    {
                        newIndex = -1;
                    }
                }

                // An index that stays -1 or falls outside the list leaves the current index as it
                // was.
                if (playlist.isValidIndex(newIndex))
                {
                    playlist.setCurrentIndex(newIndex);
                }
            }

            playlist.state = audioService.getState();
        }

        audioService.setPlaylist(playlist);
        audioService.playerType = 0;
    }

    /**
     * Inflates the options menu, forces share into the action bar or removes it, keeps refresh
     * only when needed and replays a refresh animation requested before the menu existed.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.audio_list_options_menu, menu);
        if (shareOptionEnabled)
        {
            MenuItem shareMenuItem = menu.findItem(R.id.share);
            if (shareMenuItem != null)
            {
                shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (shareMenuItem != null)
                {
                    shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareMenuItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }
        else
        {
            menu.removeItem(R.id.share);
        }

        if (needRefreshAction)
        {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (startProgressWhenReady)
            {
                startRefreshAnimation();
            }
        }
        else
        {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        // Finishes through the superclass's createOptionsMenu with the same inflater and menu.
        return super.createOptionsMenu(menuInflater, menu);
    }

    /**
     * Checks the submenu items that match the effective shuffle and repeat modes each time the
     * menu opens; any repeat mode other than ONE_TRACK and ALL_TRACKS checks "off".
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        MenuItem shuffleMenuItem = menu.findItem(R.id.shuffle_mode);
        if (shuffleMenuItem != null)
        {
            SubMenu submenu = shuffleMenuItem.getSubMenu();
            if (submenu != null)
            {
                int itemId = (getShuffleModeValue() == Playlist.ShuffleMode.SEQUENTIAL) ? R.id.shuffle_mode_off : R.id.shuffle_mode_on;
                MenuItem shuffleModeMenuItem = submenu.findItem(itemId);
                if (shuffleModeMenuItem != null)
                {
                    shuffleModeMenuItem.setChecked(true);
                }
            }
        }

        MenuItem repeatMenuItem = menu.findItem(R.id.repeat_mode);
        if (repeatMenuItem != null)
        {
            SubMenu submenu = repeatMenuItem.getSubMenu();
            if (submenu != null)
            {
                Playlist.RepeatMode repeatMode = getRepeatModeValue();
                int itemId = R.id.repeat_mode_off;
                switch (repeatMode)
                {

                    case ONE_TRACK:
                        itemId = R.id.repeat_mode_single;
                        break;

                    case ALL_TRACKS:
                        itemId = R.id.repeat_mode_all;
                        break;
                }

                MenuItem repeatModeMenuItem = submenu.findItem(itemId);
                if (repeatModeMenuItem != null)
                {
                    repeatModeMenuItem.setChecked(true);
                }
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Repeat items need a playlist to count as handled; shuffle items apply the mode and then also
     * go on to super.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean handled;
        Playlist.RepeatMode repeatMode;
        Playlist.ShuffleMode shuffleMode;

        switch (item.getItemId())
        {
            // Always answers with the no_current_track toast.
            case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;

            case R.id.repeat_mode_off:
                if (playlist != null)
                {
                    repeatMode = Playlist.RepeatMode.OFF;
                    setRepeatMode(repeatMode, null);

                    handled = true;
                }
                else
                {
                    handled = false;
                }

                break;

            case R.id.repeat_mode_all:
                if (playlist != null)
                {
                    repeatMode = Playlist.RepeatMode.ALL_TRACKS;
                    setRepeatMode(repeatMode, null);

                    handled = true;
                }
                else
                {
                    handled = false;
                }

                break;

            case R.id.repeat_mode_single:
                if (playlist != null)
                {
                    repeatMode = Playlist.RepeatMode.ONE_TRACK;
                    setRepeatMode(repeatMode, null);

                    handled = true;
                }
                else
                {
                    handled = false;
                }

                break;

            case R.id.shuffle_mode_on:
                shuffleMode = Playlist.ShuffleMode.SHUFFLE;
                setShuffleMode(shuffleMode, null);

                handled = false;
                break;

            case R.id.shuffle_mode_off:
                shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
                setShuffleMode(shuffleMode, null);

                handled = false;
                break;

            // The list position is saved before expanding, so refreshList can scroll back to it
            // when the expanded list arrives.
            case R.id.refresh:
                saveListPosition();
                expandPlaylist();

                getAnalyticsEvent();
                getString(R.string.Audio409633_activity_title);
                handled = true;
                break;

            case R.id.stop:
                if (audioService != null)
                {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }

                handled = true;
                break;

            // With a prepared service the text is the service title plus the uri for shareable
            // items, skipping the no_track placeholder; otherwise it comes from this playlist's
            // current item, and an empty result falls back to the activity title.
            case R.id.share:
                String nowPlaying = "";
                if ((audioService != null) && audioService.isPrepared())
                {
                    String songTitle = audioService.getNowPlayingText();
                    if ((songTitle != null) && (songTitle.length() > 0) && !songTitle.equals(getString(R.string.no_track)))
                    {
                        nowPlaying = getString(R.string.listening_to, songTitle);
                    }

                    AudioItem nowPlayingItem = audioService.getCurrentItem();
                    if ((nowPlayingItem != null) && nowPlayingItem.shouldShareUrl())
                    {
                        if (nowPlaying.length() > 0)
                        {
                            nowPlaying += " ";
                        }

                        nowPlaying += nowPlayingItem.uri;
                    }
                }
                else
                {
                    if ((playlist != null) && (playlist.getCurrentIndex() != -1))
                    {
                        nowPlaying = getNowPlayingText(playlist.getCurrentItem());
                    }
                }

                if (nowPlaying.length() == 0)
                {
                    String sourceName = ActivityUtils.getActivityTitle(this, pendingTrackIndex);
                    nowPlaying = getString(R.string.listening_to, sourceName);
                }

                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
                startActivity(intent);

                handled = true;
                break;

            default:
                handled = false;
                break;
        }

        if (!handled)
        {
            return super.onOptionsItemSelected(item);
        }

        return true;
    }

    // INITIALIZATION

    @Override
    protected final boolean isHomeActivity()
    {
        return false;
    }

    @Override
    public final String[] getActivityClasses()
    {
        // The list of activity classes comes from a string-array resource.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected final String getActivityType()
    {
        return "Audio";
    }

    @Override
    protected final String getActivityTitle()
    {
        return getString(R.string.Audio409633_activity_title);
    }

    @Override
    protected final void setContentLayout()
    {
        setContentView(R.layout.audio_main);
    }

    @Override
    protected void onUserLeaveHint()
    {
    }

    /**
     * Expandable playlists are refreshed on restart according to the manager's stored status:
     * EXPANDED expands again, SAVED reloads with a one-day maximum age, and any other status does
     * nothing.
     */
    @Override
    protected void onRestart()
    {
        super.onRestart();

        if (playlistExpandable)
        {
            AdLoader.reset();

            PlaylistStatus playlistStatus = Audio409633_PlaylistManager.readStatus(this);
            if (playlistStatus == PlaylistStatus.EXPANDED)
            {
                expandPlaylist();
            }
            else if (playlistStatus == PlaylistStatus.SAVED)
            {
                loadPlaylist(24 * 60 * 60 * 1000L);
            }
        }
    }

    /**
     * Unbinding and receiver cleanup happen in onStop; here only the info task, the blink timer
     * and references are released.
     */
    @Override
    public void onDestroy()
    {
        if (trackInfoTask != null)
        {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }

        pendingTrackInfoItem = null;
        audioService = null;

        if (blinkController != null)
        {
            blinkController.stop();
        }

        super.onDestroy();
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance()
    {
        retainedInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * Saves an expandable playlist unless the manager is busy, cancels the sync, unbinds both
     * services, unregisters the three receivers and drops cached views; each step is mirrored in
     * onStart.
     */
    @Override
    public void onStop()
    {
        super.onStop();

        if (playlistExpandable)
        {
            if (!Audio409633_PlaylistManager.isSavingOrExpanding(this))
            {
                savePlaylist();
            }
        }

        if (cacheSyncTask != null)
        {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }

        if (serviceBound)
        {
            unbindService(playbackConnection);
            serviceBound = false;
            bindRequested = false;
        }

        if (cacheServiceBound)
        {
            // The cache service is released before unbinding while the reference is still valid.
            AudioCacheService.release(this, audioCacheService);
            unbindService(cacheConnection);
            cacheServiceBound = false;
            audioCacheService = null;
        }

        if (audioServiceReceiver != null)
        {
            localBroadcastManager.unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }

        if (setRingtoneReceiver != null)
        {
            localBroadcastManager.unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }

        if (playlistManagerReceiver != null)
        {
            localBroadcastManager.unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }

        // Cached views are dropped so the lookup helpers find them again after the next start.
        trackTitleView = null;
        seekBar = null;
        stopRefreshAnimation();
    }

    @Override
    public void onPause()
    {
        super.onPause();

        // The position is saved on every pause so restoreListPosition has a recent value.
        saveListPosition();

        retainedInstance = false;
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    /**
     * Binds playback with the START action unless a bind is bound or pending, starts and binds the
     * cache service, registers the receivers that onStop removed, and shows the current controls
     * state right away.
     */
    @Override
    public void onStart()
    {
        super.onStart();

        playerType = PodcastPreferences.getPlayerType(this);

        // Bind to the AudioService player.
        if (!serviceBound && !bindRequested)
        {
            bindRequested = true;

            Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);
            bindService(intent, playbackConnection, Context.BIND_AUTO_CREATE);
        }

        if (!cacheServiceBound)
        {
            Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);
            // Started as well as bound, so downloads go on after onStop unbinds it.
            startService(intent);
            bindService(intent, cacheConnection, Context.BIND_AUTO_CREATE);
        }

        // Receivers are created only when null, which matches onStop clearing them and avoids
        // registering one twice.
        if (audioServiceReceiver == null)
        {
            IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev468896.app500418.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null)
            {
                localBroadcastManager.registerReceiver(audioServiceReceiver, filter);
            }
        }

        if (setRingtoneReceiver == null)
        {
            IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev468896.app500418.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            setRingtoneReceiver = new SetRingtoneReceiver();
            if (setRingtoneReceiver != null)
            {
                localBroadcastManager.registerReceiver(setRingtoneReceiver, filter);
            }
        }

        if (playlistManagerReceiver == null)
        {
            IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.Audio409633.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev468896.app500418.Audio409633.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev468896.app500418.Audio409633.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev468896.app500418.Audio409633.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev468896.app500418.Audio409633.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            playlistManagerReceiver = new PlaylistManagerReceiver();
            if (playlistManagerReceiver != null)
            {
                localBroadcastManager.registerReceiver(playlistManagerReceiver, filter);
            }
        }

        updatePlaybackUi();
    }

    /**
     * Inflates the controls, wires the buttons, sets up the list, restores saved state, reads
     * auto-play from a fresh launch, then loads or builds the playlist, and finally sets up
     * volume, ads and colors.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        localBroadcastManager = LocalBroadcastManager.getInstance(this);

        setActivityTitle(R.string.Audio409633_activity_title);

        // The stub and the inflated layout are looked up by the same id; with NO_ID the inflated
        // root keeps the id from its own layout.
        ViewStub controls = (ViewStub) findViewById(R.id.music_controls);
        if (controls != null)
        {
            controls.setLayoutResource(R.layout.music_controls);
            controls.setInflatedId(View.NO_ID);
            if (controls.inflate() == null)
            {
                controls.setVisibility(View.GONE);
            }
        }

        if (playButton == null)
        {
            playButton = (ImageButton) findViewById(R.id.play);
        }

        if (playButton != null)
        {
            playButton.setOnClickListener(this);
        }

        if (pauseButton == null)
        {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }

        if (pauseButton != null)
        {
            pauseButton.setOnClickListener(this);
        }

        ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
        if (prevButton != null)
        {
            prevButton.setOnClickListener(this);
        }

        ImageButton nextButton = (ImageButton) findViewById(R.id.next);
        if (nextButton != null)
        {
            nextButton.setOnClickListener(this);
        }

        ImageButton shuffleButton = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (shuffleButton != null)
        {
            shuffleButton.setOnClickListener(this);
        }

        ImageButton repeatButton = (ImageButton) findViewById(R.id.indicator_repeat);
        if (repeatButton != null)
        {
            repeatButton.setOnClickListener(this);
        }

        trackList = (RecyclerView) findViewById(R.id.recycler);
        trackList.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        trackList.setLayoutManager(layoutManager);

        boolean trackInfoPending;
        if (savedInstanceState != null)
        {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            // A visible info dialog or an unfinished fetch both count as pending, which decides
            // the maximum age used for loading below.
            trackInfoPending = showingTrackInfo;

            lastBadHtml = savedInstanceState.getString("LastBad7Html");

            pendingTrackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            if (pendingTrackInfoItem != null)
            {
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
            if (statusText != null)
            {
                setTrackTitle(statusText);
            }

            startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        else
        {
            trackInfoPending = false;
        }

        Intent intent = getIntent();
        // Auto-play comes only from a fresh launch, not from recreation, so a rotation does not
        // restart playback.
        if ((intent != null) && (savedInstanceState == null))
        {
            autoPlayTrackIndex = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }

        autoPlayPending = false;
        // When the manager is idle, expandable playlists are loaded through it and others are
        // built at once from the resource arrays; when it is busy, the result arrives by
        // broadcast.
        if (!Audio409633_PlaylistManager.isLoadingOrExpanding(this))
        {
            playlistExpandable = Playlist.isExpandable(this, R.array.Audio409633_track_types, R.array.Audio409633_track_files);
            if (playlistExpandable)
            {
                needRefreshAction = true;

                // Reload a fresh copy while track info is being shown or fetched.
                long maxAge = (!showingTrackInfo && !trackInfoPending) ? 24 * 60 * 60 * 1000L : 0L;
                loadPlaylist(maxAge);
            }
            else
            {
                Playlist.PlaylistExpander builder = new Playlist.PlaylistExpander(this);
                builder.id = "Audio409633/playlist_31";

                // addTracks fills the builder from the four resource arrays and returns the
                // builder, which is then completed and built.
                Playlist.PlaylistExpander loaded = builder.addTracks(this, R.array.Audio409633_track_files, R.array.Audio409633_track_titles, R.array.Audio409633_track_descriptions, R.array.Audio409633_track_types);
                loaded.source = Playlist.PlaylistSource.AUTOMATIC;
                loaded.shuffleMode = getShuffleModeValue();
                loaded.repeatMode = getRepeatModeValue();
                loaded.activityClassName = getClass().getName();

                playlist = loaded.build();
                refreshList();
            }
        }
        else
        {
            // After recreation the flags come from the bundle; only a fresh start recomputes them
            // while the manager is busy.
            if (savedInstanceState == null)
            {
                playlistExpandable = Playlist.isExpandable(this, R.array.Audio409633_track_types, R.array.Audio409633_track_files);
                needRefreshAction = playlistExpandable;
            }

            if (Audio409633_PlaylistManager.isExpanding(this))
            {
                startRefreshAnimation();
            }
        }

        // Makes the hardware volume keys control the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        LinearLayout adLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdLoader.loadBanner(this, adLayout);

        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        if (display != null)
        {
            rotationValue = display.getRotation();
        }

        // -1 means take the accent from the toolbar theme.
        applyThemeColors(-1);
    }

    /**
     * Play hands this playlist to the service and plays its current index, or index 0 without a
     * playlist. Previous and next go to the service only when it plays this playlist; otherwise
     * they just move this list's index and redraw it.
     */
    @Override
    public void onClick(View view)
    {
        if (view == null)
        {
            return;
        }

        int viewId = view.getId();
        if (viewId == R.id.play)
        {
            if (audioService != null)
            {
                audioService.setPlaylist(playlist);
                audioService.playerType = 0;

                Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                int trackIndex = (playlist != null) ? playlist.getCurrentIndex() : 0;
                intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
                intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);
                startService(intent);

                getAnalyticsEvent();
                getString(R.string.Audio409633_activity_title);
            }
        }
        else if (viewId == R.id.pause)
        {
            if (audioService != null)
            {
                Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                startService(intent);
            }
        }
        else if (viewId == R.id.stop)
        {
            if (audioService != null)
            {
                Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                startService(intent);
            }
        }
        else if (viewId == R.id.prev)
        {
            if (isPlayingThisPlaylist())
            {
                Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                startService(intent);
            }
            else
            {
                if (playlist != null)
                {
                    playlist.previous();
                    RecyclerView.Adapter adapter = trackList.getAdapter();
                    if (adapter != null)
                    {
                        adapter.notifyDataSetChanged();
                    }
                }
                else
                {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
        }
        else if (viewId == R.id.next)
        {
            if (isPlayingThisPlaylist())
            {
                Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                startService(intent);
            }
            else
            {
                if (playlist != null)
                {
                    playlist.next(Playlist.AdvanceReason.MANUAL);
                    RecyclerView.Adapter adapter = trackList.getAdapter();
                    if (adapter != null)
                    {
                        adapter.notifyDataSetChanged();
                    }
                }
                else
                {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
        }
        else if (viewId == R.id.indicator_shuffle)
        {
            // Shuffle toggles between SEQUENTIAL and SHUFFLE with a toast for each.
            Playlist.ShuffleMode shuffleMode = getShuffleModeValue();
            if (shuffleMode == Playlist.ShuffleMode.SEQUENTIAL)
            {
                shuffleMode = Playlist.ShuffleMode.SHUFFLE;
                setShuffleMode(shuffleMode, getString(R.string.audio_shuffle_is_on));
            }
            else
            {
                shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
                setShuffleMode(shuffleMode, getString(R.string.audio_shuffle_is_off));
            }
        }
        else if (viewId == R.id.indicator_repeat)
        {
            // Repeat cycles OFF, then ONE_TRACK, then ALL_TRACKS, then back to OFF, with a toast
            // at each step.
            Playlist.RepeatMode repeatMode = getRepeatModeValue();
            switch (repeatMode)
            {
                case OFF:
                    repeatMode = Playlist.RepeatMode.ONE_TRACK;
                    setRepeatMode(repeatMode, getString(R.string.repeating_current_song));
                    break;

                case ALL_TRACKS:
                    repeatMode = Playlist.RepeatMode.OFF;
                    setRepeatMode(repeatMode, getString(R.string.repeat_is_off));
                    break;

                case ONE_TRACK:
                    repeatMode = Playlist.RepeatMode.ALL_TRACKS;
                    setRepeatMode(repeatMode, getString(R.string.repeating_all_songs));
                    break;
            }
        }
    }

    /**
     * Creates the adapter on first use and afterwards only swaps its playlist, restores the scroll
     * position and consumes any pending auto-play.
     */
    private void refreshList()
    {
        if (trackList == null)
        {
            return;
        }

        if (trackList.getAdapter() == null)
        {
            final int rowLayoutResId = R.layout.audio_list_row_audio409633;
            trackList.setAdapter(new PlaylistAdapter2(this, this, this, playlist, rowLayoutResId));
        }
        else
        {
            PlaylistAdapter2 adapter = (PlaylistAdapter2) trackList.getAdapter();
            if (adapter != null)
            {
                adapter.setPlaylist(playlist);
            }
        }

        restoreListPosition();

        if ((playlist != null) && (audioService != null))
        {
            if (autoPlayTrackIndex >= 0)
            {
                boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                // Auto-play only starts when it would not interrupt: the service is stopped, or
                // paused on another playlist. Either way the request is consumed.
                if (audioService.isStopped() || (audioService.isPaused() && !samePlaylist))
                {
                    playTrack(autoPlayTrackIndex);
                }

                autoPlayTrackIndex = -1;
                autoPlayPending = false;
            }
            else if (autoPlayPending)
            {
                boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !samePlaylist))
                {
                    playTrack(0);
                }
                autoPlayPending = false;
            }
        }
    }

    // INNER CLASSES

    public class PlaylistManagerReceiver extends BroadcastReceiver
    {
        /**
         * Handles the manager's broadcasts. Loaded or expanded playlists replace the field and
         * keep the current modes, are merged with the service, and redraw the list; a failed load
         * falls back to expanding from resources.
         */
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String intentAction = intent.getAction();

            boolean playing;
            if ("com.mivorio.dev468896.app500418.Audio409633.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(intentAction))
            {
                // Computed before the field is replaced, so it tests the service against the
                // previous playlist; a service without a playlist counts too.
                playing = (audioService != null) && ((audioService.getPlaylist() == null) || audioService.getPlaylist().isSamePlaylist(playlist));

                Playlist.RepeatMode repeatMode = getRepeatModeValue();
                Playlist.ShuffleMode shuffleMode = getShuffleModeValue();

                Playlist otherPlaylist = Audio409633_PlaylistManager.getCurrentPlaylist();
                if (otherPlaylist != null)
                {
                    playlist = otherPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;

                    mergePlaylist(playlist);

                    refreshList();
                    applyModes();

                    // The loaded playlist is saved again right after it is merged.
                    savePlaylist();

                    if (playing)
                    {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 0;
                    }

                    updatePlaybackUi();
                    if ((audioService != null) && isPlayingThisPlaylist())
                    {
                        if (audioService.getState() == AudioService.PlaybackState.Paused)
                        {
                            startBlinkTimer();
                        }
                    }
                }
            }
            else if ("com.mivorio.dev468896.app500418.Audio409633.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(intentAction))
            {
                expandPlaylist();
            }
            else if ("com.mivorio.dev468896.app500418.Audio409633.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(intentAction))
            {
                playing = (audioService != null) && ((audioService.getPlaylist() == null) || audioService.getPlaylist().isSamePlaylist(playlist));

                Playlist.RepeatMode repeatMode = getRepeatModeValue();
                Playlist.ShuffleMode shuffleMode = getShuffleModeValue();

                Playlist otherPlaylist = Audio409633_PlaylistManager.getCurrentPlaylist();
                if (otherPlaylist != null)
                {
                    playlist = otherPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;

                    mergePlaylist(playlist);

                    refreshList();
                    applyModes();

                    if (playing)
                    {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 0;
                    }
                }

                // The animation stops even when no playlist came back with the broadcast.
                stopRefreshAnimation();
            }
            else if ("com.mivorio.dev468896.app500418.Audio409633.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(intentAction))
            {
            }
            else if ("com.mivorio.dev468896.app500418.Audio409633.PlaylistManager.broadcast.ERROR".equals(intentAction))
            {
                String playlistStatus = intent.getStringExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS");
                if (playlistStatus != null)
                {
                    // valueOf throws on a status name that is not a PlaylistStatus constant.
                    PlaylistStatus status = PlaylistStatus.valueOf(playlistStatus);
                    switch (status)
                    {
                        case ERROR_EXPANDING:
                            stopRefreshAnimation();
                            break;

                        default:
                            break;
                    }
                }
            }
        }
    }

    public class SetRingtoneReceiver extends BroadcastReceiver
    {
        public SetRingtoneReceiver()
        {
        }

        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            if ("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_SET".equals(action))
            {
            }
            else if ("com.mivorio.dev468896.app500418.SetRingtoneService.ERROR".equals(action))
            {
            }
        }
    }

    public class AudioCacheServiceReceiver extends BroadcastReceiver
    {
        public AudioCacheServiceReceiver()
        {
        }

        @Override
        public void onReceive(Context context, Intent intent)
        {
        }
    }

    /**
     * Applies service broadcasts to the controls, but only while the service plays this playlist;
     * every other broadcast is dropped.
     */
    public class AudioServiceReceiver extends BroadcastReceiver
    {
        public AudioServiceReceiver()
        {
        }

        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            if (!isPlayingThisPlaylist())
            {
                return;
            }

            if ("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED".equals(action))
            {
                String playerStateName = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATE");
                intent.getIntExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);

                // valueOf throws for a name that is not an AudioService.PlaybackState constant.
                AudioService.PlaybackState serviceState = AudioService.PlaybackState.valueOf(playerStateName);
                switch (serviceState)
                {
                    // On Stopped the title is cleared unless it already shows the no_track text.
                    case Stopped:
                        resetProgressDisplay();
                        updatePlayPauseButtons(false);
                        resetCurrentTimeBlink();

                        if ((statusText != null) && !statusText.equals(getString(R.string.no_track)))
                        {
                            setTrackTitle("");
                        }

                        break;

                    case Preparing:
                        if (audioService != null)
                        {
                            setTrackTitle(audioService.getNowPlayingText());
                        }

                        updatePlayPauseButtons(true);
                        resetCurrentTimeBlink();

                        if (seekBar != null)
                        {
                            seekBar.setProgress(0);
                        }

                        setCurrentTimeText("0:00");
                        break;

                    // A full refresh on Playing sets the duration and restarts the progress loop.
                    case Playing:
                        updatePlaybackUi();

                        updatePlayPauseButtons(true);
                        resetCurrentTimeBlink();
                        break;

                    // Paused shows the play button and blinks the elapsed time until playback
                    // resumes or stops.
                    case Paused:
                        updatePlayPauseButtons(false);
                        startBlinkTimer();

                        break;

                    default:
                        break;
                }

                // Every state change redraws the rows so their playing markers follow the service.
                RecyclerView.Adapter adapter = trackList.getAdapter();
                if (adapter != null)
                {
                    adapter.notifyDataSetChanged();
                }
            }
            else if ("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED".equals(action))
            {
                if (seekBar != null)
                {
                    int seekPosition = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(seekPosition);
                    setCurrentTimeText(FormatUtils.formatMilliseconds(seekPosition));
                }
            }
            else if ("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
            {
                String nowPlayingText = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.NOW_PLAYING_TEXT");
                String text;
                if ((nowPlayingText != null) && (nowPlayingText.length() != 0))
                {
                    // The new text is kept unless the service is stopped while a real title is
                    // shown, in which case the title is cleared. Example: stopped while showing
                    // "Song" gives "".
                    text = ((audioService == null) || (audioService.getState() != AudioService.PlaybackState.Stopped) || (statusText == null) || statusText.equals(getString(R.string.no_track))) ? nowPlayingText : "";
                }
                else
                {
                    text = getString(R.string.no_track);
                }

                setTrackTitle(text);
            }
            else if ("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED".equals(action))
            {
            }
            else if ("com.mivorio.dev468896.app500418.broadcast.ERROR".equals(action))
            {
                String errorMessage = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
                if (errorMessage != null)
                {
                    setTrackTitle(errorMessage);
                }
            }
        }
    }

    /**
     * Dialog 2 shows track info and dialog 3 shows progress while it is fetched; both are managed
     * dialogs, created once and prepared on every show.
     */
    @Override
    protected Dialog onCreateDialog(int id)
    {
        Dialog dialog;
        switch (id)
        {
            case 2:
                // Kept in a field so onPrepareDialog can fill it and onSaveInstanceState can read
                // its scroll offset.
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this).setCancelable(true).setView(trackInfoView).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
                {
                    @Override
                    public final void onClick(DialogInterface dialog, int which)
                    {
                        showingTrackInfo = false;
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener()
                {
                    @Override
                    public final void onCancel(DialogInterface dialog)
                    {
                        showingTrackInfo = false;
                    }
                }).create();
                break;

            case 3:
                ProgressDialog progress = new ProgressDialog(this);
                dialog = progress;

                String message = getString(R.string.getting_track_info);
                progress.setMessage(message);
                progress.setIndeterminate(true);
                // Cancelling the progress dialog cancels the fetch and drops the dialog; with no
                // task running, nothing is changed.
                progress.setOnCancelListener(new DialogInterface.OnCancelListener()
                {
                    @Override
                    public final void onCancel(DialogInterface dialog)
                    {
                        // Cancel the pending track info task.
                        if (trackInfoTask != null)
                        {
                            trackInfoTask.cancel(true);
                            trackInfoTask = null;
                            pendingTrackInfoItem = null;
                            removeDialog(3);
                        }
                    }
                });

                break;

            default:
                dialog = super.onCreateDialog(id);
                break;
        }

        return dialog;
    }

    /**
     * For dialog 2 it fills the title and shows each of artist, album, year, status and
     * description with its heading and line only when the text is non-empty. For dialog 3 it
     * starts the fetch for pendingTrackInfoItem.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog)
    {
        super.onPrepareDialog(id, dialog);
        if (id == 2)
        {
            if (showingTrackInfo && (trackInfoView != null))
            {
                TextView tv;
                View h;
                View ln;
                final ScrollView s;
                tv = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (tv != null)
                {
                    // An empty or missing title shows the track_has_no_title text.
                    String title = (trackInfoTitle != null) && (trackInfoTitle.length() > 0) ? trackInfoTitle : getString(R.string.track_has_no_title);
                    tv.setText(title);
                }

                h = trackInfoView.findViewById(R.id.artist_heading);
                ln = trackInfoView.findViewById(R.id.artist_line);
                tv = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0))
                {
                    if (h != null)
                    {
                        h.setVisibility(View.VISIBLE);
                    }
                    if (ln != null)
                    {
                        ln.setVisibility(View.VISIBLE);
                    }
                    if (tv != null)
                    {
                        tv.setText(trackInfoArtist);
                        tv.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (h != null)
                    {
                        h.setVisibility(View.GONE);
                    }
                    if (ln != null)
                    {
                        ln.setVisibility(View.GONE);
                    }
                    if (tv != null)
                    {
                        tv.setVisibility(View.GONE);
                    }
                }

                h = trackInfoView.findViewById(R.id.album_heading);
                ln = trackInfoView.findViewById(R.id.album_line);
                tv = (TextView) trackInfoView.findViewById(R.id.album_text);
                if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0))
                {
                    if (h != null)
                    {
                        h.setVisibility(View.VISIBLE);
                    }
                    if (ln != null)
                    {
                        ln.setVisibility(View.VISIBLE);
                    }
                    if (tv != null)
                    {
                        tv.setText(trackInfoAlbum);
                        tv.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (h != null)
                    {
                        h.setVisibility(View.GONE);
                    }
                    if (ln != null)
                    {
                        ln.setVisibility(View.GONE);
                    }
                    if (tv != null)
                    {
                        tv.setVisibility(View.GONE);
                    }
                }

                h = trackInfoView.findViewById(R.id.year_heading);
                ln = trackInfoView.findViewById(R.id.year_line);
                tv = (TextView) trackInfoView.findViewById(R.id.year_text);
                if ((trackInfoYear != null) && (trackInfoYear.length() > 0))
                {
                    if (h != null)
                    {
                        h.setVisibility(View.VISIBLE);
                    }
                    if (ln != null)
                    {
                        ln.setVisibility(View.VISIBLE);
                    }
                    if (tv != null)
                    {
                        tv.setText(trackInfoYear);
                        tv.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (h != null)
                    {
                        h.setVisibility(View.GONE);
                    }
                    if (ln != null)
                    {
                        ln.setVisibility(View.GONE);
                    }
                    if (tv != null)
                    {
                        tv.setVisibility(View.GONE);
                    }
                }

                h = trackInfoView.findViewById(R.id.shoutcast_heading);
                ln = trackInfoView.findViewById(R.id.shoutcast_line);
                tv = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0))
                {
                    if (h != null)
                    {
                        h.setVisibility(View.VISIBLE);
                    }
                    if (ln != null)
                    {
                        ln.setVisibility(View.VISIBLE);
                    }
                    if (tv != null)
                    {
                        tv.setText(trackInfoShoutcast);
                        tv.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (h != null)
                    {
                        h.setVisibility(View.GONE);
                    }
                    if (ln != null)
                    {
                        ln.setVisibility(View.GONE);
                    }
                    if (tv != null)
                    {
                        tv.setVisibility(View.GONE);
                    }
                }

                h = trackInfoView.findViewById(R.id.description_heading);
                ln = trackInfoView.findViewById(R.id.description_line);
                tv = (TextView) trackInfoView.findViewById(R.id.description_text);
                if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0))
                {
                    if (h != null)
                    {
                        h.setVisibility(View.VISIBLE);
                    }
                    if (ln != null)
                    {
                        ln.setVisibility(View.VISIBLE);
                    }
                    if (tv != null)
                    {
                        tv.setText(trackInfoDescription);
                        tv.setVisibility(View.VISIBLE);
                        s = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (s != null)
                        {
                            // The scroll is posted so it runs after the description is laid out;
                            // it only happens when a description exists.
                            s.post(new Runnable() { public final void run() { s.scrollTo(0, trackInfoScrollY); } });
                        }
                    }
                }
                else
                {
                    if (h != null)
                    {
                        h.setVisibility(View.GONE);
                    }
                    if (ln != null)
                    {
                        ln.setVisibility(View.GONE);
                    }
                    if (tv != null)
                    {
                        tv.setVisibility(View.GONE);
                    }
                }
            }
        }
        else if (id == 3)
        {
            // Without an item there is nothing to fetch, so removal of the progress dialog is
            // posted for after the prepare call.
            final AudioItem item = pendingTrackInfoItem;
            if (item == null)
            {
                if (handler != null)
                {
                    handler.post(new Runnable()
                    {
                        @Override
                        public final void run()
                        {
                            removeDialog(3);
                        }
                    });
                }

                return;
            }

            // A live stream's status page is fetched unless the same uri failed last time; that
            // case shows the info at once with the empty result.
            if (item.type.isLiveStream())
            {
                if (hasNewBadHtml(item.uri))
                {
                    pendingTrackInfoItem = item;
                    Downloader.DownloadListener2 downloadListener = new Downloader.DownloadListener2()
                    {
                        @Override
                        public void onDownloadComplete(DownloadResult result)
                        {
                            showTrackInfo(item, result);
                        }

                        @Override
                        public void onDownloadError(String streamUri, int code)
                        {
                            // A stream whose status page can't be had is not asked again;
                            // onDownloadComplete follows with the empty result.
                            lastBadHtml = item.uri;
                        }
                    };

                    Downloader downloader = new Downloader(downloadListener);
                    trackInfoTask = downloader;

                    downloader.execute(new String[]{item.uri});
                }
                else
                {
                    showTrackInfo(item, DownloadResult.empty());
                }
            }
            else
            {
                pendingTrackInfoItem = item;
                MetadataListener assetListener = new MetadataListener()
                {
                    @Override
                    public void onMetadataLoaded(final TrackInfo info)
                    {
                        trackInfoTask = null;
                        pendingTrackInfoItem = null;
                        if (handler != null)
                        {
                            handler.post(new Runnable()
                            {
                                @Override
                                public final void run()
                                {
                                    removeDialog(3);

                                    // An empty metadata title falls back to the item's own title;
                                    // the status section stays empty for files.
                                    trackInfoTitle = ((info.title != null) && (info.title.length() > 0)) ? info.title : item.title;
                                    trackInfoAlbum = info.album;
                                    trackInfoArtist = info.artist;
                                    trackInfoYear = info.year;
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

                if (item.isAsset())
                {
                    // Asset items have their metadata read in the background.
                    AssetInfoTask downloader = new AssetInfoTask(assetListener);
                    trackInfoTask = downloader;

                    try
                    {
                        String assetFileName = item.uri;
                        // Example: folder "audio" and uri "a.mp3" open the asset "audio/a.mp3"; a
                        // null or empty folder uses the uri as is.
                        String audioFolder = playlist != null ? playlist.folder : null;
                        if ((audioFolder != null) && !"".equals(audioFolder))
                        {
                            assetFileName = audioFolder + "/" + assetFileName;
                        }

                        AssetFileDescriptor afd = getAssets().openFd(assetFileName);
                        downloader.execute(new AssetFileDescriptor[]{afd});
                    }
                    catch (IOException e)
                    {
                        // When the asset cannot be opened, the info dialog still shows, built from
                        // the item alone with the empty result.
                        e.printStackTrace();

                        trackInfoTask = null;
                        pendingTrackInfoItem = null;
                        if (handler != null)
                        {
                            handler.post(new Runnable()
                            {
                                @Override
                                public final void run()
                                {
                                    showTrackInfo(item, DownloadResult.empty());
                                }
                            });
                        }
                    }
                }
                else
                {
                    // Items that are not assets have their metadata read from the uri by a
                    // background task, which reports to the same listener.
                    MetadataLoadTask downloader = new MetadataLoadTask(assetListener);
                    trackInfoTask = downloader;
                    downloader.execute(new String[]{item.uri});
                }
            }
        }
    }

}
