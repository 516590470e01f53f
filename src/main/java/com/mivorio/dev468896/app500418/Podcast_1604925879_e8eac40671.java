/*
 * Shows a podcast episode list in a RecyclerView and drives playback and downloads through two
 * bound services, AudioService for the player and AudioCacheService for cached files. onCreate
 * either builds the playlist directly from resource arrays or asks the playlist manager service to
 * load or expand it. onStart binds both services and registers four local broadcast receivers, and
 * onStop undoes all of it in the reverse direction. When the services connect, the activity adopts
 * or hands over the playlist and starts a CacheSyncTask. That task reconciles cache records with
 * files on disk. Context-menu actions, permission flows for setting sounds and a track-info dialog
 * filled by background lookups all share the playlist field and the two service references.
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

public class Podcast_1604925879_e8eac40671 extends MivorioActivity
        implements View.OnClickListener,
        PlaylistAdapter2.ContextMenuListener, PlaylistAdapter2.ItemClickListener {
    /**
     * Ids passed to showDialog and removeDialog and switched on in onCreateDialog and
     * onPrepareDialog. Showing the wait dialog is what starts an info lookup, and the info dialog
     * displays the fields that lookup fills.
     */
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_WAIT_FOR_TRACK_INFO = 3;

    /**
     * These sound types double as permission request codes in requestDownloadPermission and are
     * matched again in onRequestPermissionsResult, so they must differ from any request code the
     * base class handles there. They are not RingtoneManager types; requestDownloadPermission and
     * onRequestPermissionsResult map each one to its TYPE_ constant before calling setAsSound.
     */
    private static final int SOUND_TYPE_RINGTONE = 1;
    private static final int SOUND_TYPE_NOTIFICATION = 2;
    private static final int SOUND_TYPE_ALARM = 3;

    /**
     * Request code for the system write-settings screen; onActivityResult uses it to resume a
     * pending set-as-sound action.
     */
    private static final int REQUEST_CODE_WRITE_SETTINGS = 50;

    /**
     * Static, so it applies to every instance of this screen; when false, onCreateItemContextMenu
     * adds neither download entry.
     */
    private static boolean downloadEnabled = true;
    /**
     * Shared by all instances; isAdEnabled asks it whether ads are on for this screen.
     */
    private static MivorioActivity.AdHelper adManager = new MivorioActivity.AdHelper();

    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;

    /**
     * Written by applyColors only when it receives a real list index (not -1).
     */
    private int lastPosition;
    /**
     * Kept so that onSaveInstanceState can store the last status or error message and onCreate can
     * put it back into the title view.
     */
    private String statusText;

    /**
     * Referent taken from the WeakBinder in audioConnection; null until the first connection and
     * set to null in onDestroy, so every use checks it first.
     */
    private AudioService audioService;
    private AudioServiceReceiver audioServiceReceiver;

    /**
     * The bound flags turn true only in onServiceConnected, while the requested flags are set just
     * before bindService. onStart checks both so it never binds a second time while a connection
     * is still pending. onStop clears both.
     */
    private boolean cacheServiceBound;
    private boolean cacheBindRequested;
    private AudioCacheService audioCacheService;
    private AudioCacheServiceReceiver audioCacheReceiver;

    /**
     * Each receiver is null while unregistered; onStart registers it only when null and onStop
     * unregisters it and sets it back to null.
     */
    private SetRingtoneReceiver setRingtoneReceiver;
    private PlaylistManagerReceiver playlistManagerReceiver;

    private LocalBroadcastManager broadcastManager;
    /**
     * Replaced on every startCacheSync and cancelled in onStop.
     */
    private CacheSyncTask cacheSyncTask;

    /**
     * The inflated track-info layout, kept so onPrepareDialog can fill it and onSaveInstanceState
     * can read its scroll offset.
     */
    private View trackInfoView;
    /**
     * The track-info fields hold the dialog's text between the background lookup and
     * onPrepareDialog, and all are saved in the bundle. An empty or null field hides that section
     * of the dialog.
     */
    int  trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;

    /**
     * Non-null while a track-info lookup is pending. It is saved as a Parcelable, so after
     * recreation onCreate can tell that a lookup was interrupted.
     */
    AudioItem trackInfoItem;
    /**
     * The running lookup (Downloader, AssetInfoTask or MetadataLoadTask); cancelled when the wait
     * dialog is cancelled or the activity is destroyed.
     */
    TrackInfoTask trackInfoTask;
    /**
     * A live-stream URI equal to this value is not fetched again; onPrepareDialog shows an empty
     * result for it instead. Saved across recreation.
     */
    volatile String lastBadHtml;

    /**
     * True when the playlist is managed by the playlist manager service (loaded from a JSON file
     * or expanded), false when onCreate builds it directly from resources. It decides whether
     * onStop saves and onRestart reloads.
     */
    private boolean playlistExpandable;
    /**
     * Reset to false in onCreate; when true, a service connection or adapter refresh starts track
     * 0 and then clears it.
     */
    private boolean autoPlayFirst;

    private boolean retainingInstance;

    /**
     * Passed to ActivityUtils.getActivityTitle when share text falls back to the screen title.
     */
    int listSelection = -1;

    /**
     * Remember which set-as-sound action is waiting for a permission, across the rationale dialog,
     * the settings screen and the permission callback. -1 means nothing is pending, and every
     * deny, cancel or result path resets both.
     */
    private int pendingPermissionType = -1;
    private int pendingTrackIndex = -1;

    /**
     * Refreshed from PodcastPreferences on every onStart.
     */
    private PlayerType playerType =  PlayerType.STREAM;

    /**
     * Records that the refresh spinner is wanted while no menu item exists yet.
     * startRefreshProgress sets it only when refreshMenuItem is null, and onCreateOptionsMenu
     * starts the spinner once the item appears. needRefreshAction decides whether the refresh item
     * is kept at all.
     */
    private boolean refreshSpinning;
    private boolean needRefreshAction;
    private MenuItem refreshMenuItem;

    /**
     * Created once by setRepeatMode and reused, so quick repeated changes replace the text instead
     * of stacking toasts.
     */
    private Toast toast = null;

    private int defaultOptions = -536870913;
    private int defaultState = -536870913;

    private boolean audioServiceBound = false;
    private boolean audioBindRequested = false;

    /**
     * Gate context-menu groups 1 to 3 in onContextItemSelected; when false, those selections do
     * nothing.
     */
    private boolean canSetRingtone = false;
    private boolean canSetNotificationSound = false;
    private boolean canSetAlarmSound = false;

    /**
     * shareEnabled controls the per-item share entry and its handler; showShareAction controls the
     * action-bar share item.
     */
    private boolean shareEnabled = true;
    private boolean showShareAction = true;
    boolean showingTrackInfo;

    private boolean timeBlinkVisible = false;

    /**
     * The list on screen. It is replaced by the service's own instance when both are the same
     * playlist, and by the manager's loaded or expanded list when those broadcasts arrive.
     */
    private Playlist playlist;
    private CacheSnapshot cacheSnapshot;

    /**
     * Created on the main thread with the activity, so Runnables posted from lookup callbacks run
     * on the UI thread.
     */
    private final Handler handler = new Handler();

    private int displayRotation = -1;

    /**
     * View references are looked up lazily and set to null in onStop, so the next use finds them
     * again in the current layout.
     */
    private SeekBar seekBar;
    private TextView currentTimeView;
    private TextView trackTitleView;

    /**
     * Track index from the launching intent's "AutoPlayTrack" extra, read only on a fresh start;
     * -1 means none. Consumed once by onActiveServiceChanged or refreshAdapter.
     */
    private int autoPlayTrack = -1;

    /**
     * Bundle keys for onSaveInstanceState and onCreate. START_PROGRESS_KEY stores refreshSpinning,
     * and GETTING_TRACK_INFO_KEY stores the pending lookup item.
     */
    private static final String START_PROGRESS_KEY = "StartProgressWhenActionReady";
    private static final String NEED_REFRESH_ACTION_KEY = "NeedRefreshAction";

    private static final String GETTING_TRACK_INFO_KEY = "GettingTrackInfo";
    private static final String SHOWING_TRACK_INFO_KEY = "ShowingTrackInfo";
    private static final String TRACK_INFO_TITLE_KEY = "TrackInfoTitle";
    private static final String TRACK_INFO_ALBUM_KEY = "TrackInfoAlbum";
    private static final String TRACK_INFO_ARTIST_KEY = "TrackInfoArtist";
    private static final String TRACK_INFO_YEAR_KEY = "TrackInfoYear";
    private static final String TRACK_INFO_SHOUTCAST_KEY = "TrackInfoShoutcast";
    private static final String TRACK_INFO_DESCRIPTION_KEY = "TrackInfoDescription";
    private static final String TRACK_INFO_SCROLLY_KEY = "TrackInfoScrollY";

    private static final String LAST_BAD_HTML_7_KEY = "LastBad7Html";

    private static final String PLAYLIST_IS_EXPANDABLE_KEY = "PlaylistIsExpandable";
    private static final String STATUS_TEXT_KEY = "StatusText";

    /**
     * Takes the service object out of the WeakBinder, marks it bound and then reconciles playlists
     * in onActiveServiceChanged. Disconnection only clears the bound flag.
     */
    private ServiceConnection audioConnection =  new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            WeakBinder binder = (WeakBinder) service;
            audioService  = (AudioService) binder.reference.get();
            audioServiceBound = true;
            onActiveServiceChanged();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            audioServiceBound = false;
        }
    };

    /**
     * On connect, calls mergeAndDelete on the shared cache file and then setCurrentFile on this
     * screen's own cache file. onStart repeats the same pair when the service is already bound. It
     * re-enables autoplay if the player holds this playlist, gives the cache to the adapter and
     * starts a sync. On disconnect, the snapshot and the adapter's cache are cleared so rows stop
     * querying it.
     */
    private ServiceConnection cacheConnection =  new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            WeakBinder binder = (WeakBinder) service;
            audioCacheService  = (AudioCacheService) binder.reference.get();
            cacheServiceBound = true;
            audioCacheService.mergeAndDelete("audio_cache.dat");
            audioCacheService.setCurrentFile("Podcast_1604925879_e8eac40671_cache.dat");
            if (audioService != null && playlist != null) {
                if (playlist.isSamePlaylist(audioService.getPlaylist())) {
                    audioService.setAutoPlay(true);
                }
            }
            PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setCache(audioCacheService);
            }
            startCacheSync();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            cacheServiceBound = false;
            cacheSnapshot = null;
            PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
            if (adapter != null) adapter.setCache((CacheSnapshot) null);
        }
    };

    /**
     * Each tick shows or hides the current-time label and flips timeBlinkVisible, so the label
     * alternates visible and invisible on successive ticks.
     */
    private BlinkTimer timeBlinker = new BlinkTimer(new Runnable() {
        @Override
        public void run() {
            if (currentTimeView != null) {
                currentTimeView.setVisibility(timeBlinkVisible ? View.VISIBLE : View.INVISIBLE);
                timeBlinkVisible = !timeBlinkVisible;
            }
        }
    });

    /**
     * Copies the player position into the seek bar and time label. A position of -1 means there is
     * no position, and the label reads "0:00". It reposts itself every 1000 ms only while the
     * service reports playing, so the loop ends by itself on pause or stop.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (audioService != null) {
                if (seekBar != null) {
                    int pos = audioService.getPosition();
                    if (pos != -1) {
                        seekBar.setProgress(pos);
                        setCurrentTime(FormatUtils.formatMilliseconds(pos));
                    } else {
                        seekBar.setProgress(pos);
                        setCurrentTime("0:00");
                    }
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressUpdater, 1000L);
                    }
                }
            }
        }
    };

    /**
     * Collapses the refresh action view and clears the pending flag so a later menu rebuild does
     * not start the spinner again.
     */
    private void stopRefreshProgress() {
        if (refreshMenuItem != null) MenuItemCompat.collapseActionView(refreshMenuItem);
        refreshSpinning = false;
    }

    /**
     * The intent carries only the file name. The playlist itself travels through the manager's
     * static setCurrentPlaylist, which must therefore be set before startService.
     */
    private void savePlaylist() {
        Intent intent = new Intent("com.mivorio.dev468896.app500418.Podcast_1604925879_e8eac40671.PlaylistManager.action.SAVE",
                null, this, Podcast_1604925879_e8eac40671_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME",
                "Podcast_1604925879_e8eac40671_playlist.json");
        Podcast_1604925879_e8eac40671_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * Wraps the PLAY intent in a service PendingIntent. Callers pass a distinct requestCode so
     * this PendingIntent does not reuse an earlier one with an equal intent.
     */
    static PendingIntent buildPlayPendingIntent(Context context, Playlist playlist, int trackIdx,
                                                String text, int requestCode) {
        Intent intent = buildPlayIntent(context, playlist, trackIdx, text);
        return PendingIntent.getService(context, requestCode, intent, 0);
    }

    /**
     * Builds an AudioService PLAY intent with the track index, player type 2, the playlist id (if
     * any), the manager's action prefix and an optional title. It also nests a PendingIntent that
     * reloads this screen's saved JSON playlist, so the player can rebuild the list itself.
     * RequestCodes.next gives that nested PendingIntent its own request code.
     */
    private static Intent buildPlayIntent(Context context, Playlist playlist,
                                          int trackIdx, String text) {
        Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, context,
                AudioService.class);
        intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIdx);
        intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
        if (playlist != null) {
            intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_ID", playlist.id);
        }
        intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_MANAGER_PREFIX",
                Podcast_1604925879_e8eac40671_PlaylistManager.getActionPrefix());
        if (text != null && !text.isEmpty()) {
            intent.putExtra("com.mivorio.dev468896.app500418.extra.TITLE", text);
        }
        Intent loadIntent = Podcast_1604925879_e8eac40671_PlaylistManager.createLoadIntent(context,
                "Podcast_1604925879_e8eac40671_playlist.json");
        PendingIntent pendingIntent = PendingIntent.getService(context,
                RequestCodes.next(), loadIntent, 0);
        intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_LOAD_INTENT", pendingIntent);
        return intent;
    }

    /**
     * Builds the share text as "title (artist, album, date) uri". Any missing part is left out,
     * along with the parentheses when all three are missing. Example: title "Ep 1", artist "Ann",
     * no album and a date gives "Ep 1 (Ann, <formatted date>) " followed by the URI. With no title
     * the text is just the URI, and with neither it is empty. Either way the result goes through
     * R.string.listening_to.
     */
    private String formatNowPlaying(AudioItem item) {
        String nowPlaying = "";
        if (item != null) {
            if (item.title != null && item.title.length() > 0) {
                String title = item.title;
                String artist = item.artist;
                String album = item.album;
                String date = item.date;
                boolean hasArtist = (artist != null && artist.length() > 0);
                boolean hasAlbum = (album != null && album.length() > 0);
                boolean hasDate = (date != null && date.length() > 0);
                if (hasArtist || hasAlbum || hasDate) {
                    title = title + " (";
                    if (hasArtist) {
                        title = title + artist;
                        if (hasAlbum) {
                            title = title + ", " + album;
                        }
                        if (hasDate) {
                            // The raw date string is parsed and then formatted for the device
                            // locale with abbreviated month names and the date shown.
                            Date d = DateParser.parse(date);
                            title = title + ", " + DateUtils.formatDateTime(this, d.getTime(),
                                    DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
                        }
                    } else if (hasAlbum) {
                        title = title + album;
                        if (hasDate) {
                            Date d = DateParser.parse(date);
                            title = title + ", " + DateUtils.formatDateTime(this, d.getTime(),
                                    DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
                        }
                    } else if (hasDate) {
                        Date d = DateParser.parse(date);
                        title = title + DateUtils.formatDateTime(this, d.getTime(),
                                DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
                    }
                    title += ")";
                }
                // title is non-empty in this branch, so one space always separates it from the
                // URI.
                if (title.length() > 0) title += " ";
                nowPlaying = title + item.uri;
            } else if (item.uri != null && item.uri.length() > 0) {
                nowPlaying = item.uri;
            }
        }
        return getString(R.string.listening_to, nowPlaying);
    }

    /**
     * Asks the manager to load the saved JSON playlist. maxAge is a limit in milliseconds that
     * onCreate and onRestart set to 86400000 (one day) or 0.
     */
    private void loadPlaylist(long maxAge) {
        Intent intent = new Intent("com.mivorio.dev468896.app500418.Podcast_1604925879_e8eac40671.PlaylistManager.action.LOAD",
                null, this, Podcast_1604925879_e8eac40671_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME",
                "Podcast_1604925879_e8eac40671_playlist.json");
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(intent);
    }

    /**
     * The pending lookup item is saved only when one exists. The dialog scroll offset is captured
     * from the live view only while the info dialog is showing. All other info fields and flags
     * are saved as they are.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (trackInfoItem != null) outState.putParcelable(GETTING_TRACK_INFO_KEY, trackInfoItem);
        outState.putString(LAST_BAD_HTML_7_KEY, lastBadHtml);
        outState.putBoolean(SHOWING_TRACK_INFO_KEY, showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
            View view = trackInfoView.findViewById(R.id.scrollview);
            if (view != null) {
                trackInfoScrollY = view.getScrollY();
                outState.putInt(TRACK_INFO_SCROLLY_KEY, trackInfoScrollY);
            }
        }
        outState.putString(TRACK_INFO_TITLE_KEY, trackInfoTitle);
        outState.putString(TRACK_INFO_ALBUM_KEY, trackInfoAlbum);
        outState.putString(TRACK_INFO_ARTIST_KEY, trackInfoArtist);
        outState.putString(TRACK_INFO_YEAR_KEY, trackInfoYear);
        outState.putString(TRACK_INFO_SHOUTCAST_KEY, trackInfoShoutcast);
        outState.putString(TRACK_INFO_DESCRIPTION_KEY, trackInfoDescription);
        outState.putBoolean(START_PROGRESS_KEY, refreshSpinning);
        outState.putBoolean(NEED_REFRESH_ACTION_KEY, needRefreshAction);
        outState.putBoolean(PLAYLIST_IS_EXPANDABLE_KEY, playlistExpandable);
        outState.putString(STATUS_TEXT_KEY, statusText);
    }

    /**
     * Clears the task and item first, so a later cancel of the wait dialog finds no task. The
     * dialog work is posted to the handler so it runs on the UI thread whichever thread delivers
     * the result. Inside, the wait dialog is removed before the info dialog is filled and shown,
     * and the scroll offset is reset to the top.
     */
    void showTrackInfo(final AudioItem item, final DownloadResult result) {
        trackInfoTask = null;
        trackInfoItem = null;
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    removeDialog(DIALOG_WAIT_FOR_TRACK_INFO);
                    fillTrackInfo(item, result);
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(DIALOG_TRACK_INFO);
                    isNewHtml(item.uri);
                }
            });
        }
    }

    /**
     * DownloadResult.empty() is a sentinel compared by reference. Artist, album and year are
     * emptied so those sections hide. The listener text joins five lines with the platform line
     * separator: status, current and unique listeners, peak, max, bitrate.
     */
    private void fillTrackInfo(AudioItem item, DownloadResult result) {
        // Empty unless a real result arrived, in which case it holds the listener lines described
        // above.
        String shoutCast = "";
        if (result != null && result != DownloadResult.empty()) {
            String eol = System.getProperty("line.separator");
            String desc = result.getSongTitle();
            // Example: item title "Station" and song "Track" give "Station", a blank line, then
            // "Track"; an empty song title leaves only the item title.
            if (desc.length() > 0) {
                trackInfoTitle = item.title + eol + eol + desc;
            } else {
                trackInfoTitle = item.title;
            }
            // online != 0 picks the online status text; any other value picks offline.
            shoutCast = getString(
                    result.online != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline) + eol
                    + getString(R.string.metadata_current_listeners, result.currentListeners, result.uniqueListeners) + eol
                    + getString(R.string.metadata_peak_listeners, result.peakListeners) + eol
                    + getString(R.string.metadata_max_listeners, result.maxListeners) + eol
                    + getString(R.string.metadata_bitrate, result.bitrate);

        } else {
            trackInfoTitle = item.title;
        }
        trackInfoShoutcast = shoutCast;
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.description;
    }

    /**
     * OK and Cancel share one click listener, which tells them apart by the which argument.
     * Dismissing with back or outside touch goes to cancelListener.
     */
    private void showConfirmDialog(String message, DialogInterface.OnClickListener clickListener,
                                   DialogInterface.OnCancelListener cancelListener) {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, clickListener)
                .setNegativeButton(android.R.string.cancel, clickListener)
                .setOnCancelListener(cancelListener)
                .create()
                .show();
    }

    /**
     * False for a missing cache or an empty URI; otherwise the cache service maps the name to a
     * path and the file's existence decides.
     */
    private boolean isExistingFile(AudioCacheService cache, String uri) {
        return cache != null && uri != null && uri.length() > 0
                && new File(cache.getFilePath(uri)).exists();
    }

    /**
     * True for any non-null URI other than lastBadHtml; while lastBadHtml is null, every non-null
     * URI counts as new.
     */
    private boolean isNewHtml(String html) {
        return (html != null && !html.equals(lastBadHtml));
    }

    /**
     * Stores the pending action, then takes one of three paths. If storage write is already
     * granted, it maps the sound type to its RingtoneManager type, calls setAsSound at once and
     * clears the pending state. Otherwise it either shows a rationale dialog whose OK makes the
     * request, or requests directly. In both request paths the sound type is the request code, so
     * onRequestPermissionsResult knows which action to finish. Example: SOUND_TYPE_ALARM (3) maps
     * to TYPE_ALARM.
     */
    private void requestDownloadPermission(int soundType, int index) {
        pendingPermissionType = soundType;
        pendingTrackIndex = index;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                String message = getString(R.string.file_save_permission_request);
                showConfirmDialog(message,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        ActivityCompat.requestPermissions(Podcast_1604925879_e8eac40671.this,
                                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                pendingPermissionType);
                                        break;
                                    case DialogInterface.BUTTON_NEGATIVE:
                                    default:
                                        pendingPermissionType = -1;
                                        pendingTrackIndex = -1;
                                        break;
                                }
                            }
                        },
                        new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                pendingPermissionType = -1;
                                pendingTrackIndex = -1;
                            }
                        });
            } else {

                // No explanation needed, we can request the permission.

                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        soundType);
            }
        } else {
            switch (soundType) {
                case SOUND_TYPE_RINGTONE:
                    setAsSound(index, RingtoneManager.TYPE_RINGTONE);
                    break;
                case SOUND_TYPE_NOTIFICATION:
                    setAsSound(index, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                case SOUND_TYPE_ALARM:
                    setAsSound(index, RingtoneManager.TYPE_ALARM);
                    break;
            }
            pendingPermissionType = -1;
            pendingTrackIndex = -1;
        }
    }

    /**
     * The text is stored even when the view cannot be found, so it is still saved and restored.
     */
    private void setStatusText(String text) {
        statusText = text;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) trackTitleView.setText(text);
    }

    /**
     * On OK, opens the system screen for this package's modify-settings permission.
     * onActivityResult then continues with the pending type and index.
     */
    private void requestWriteSettingsPermission(final int soundType, final int index) {
        pendingPermissionType = soundType;
        pendingTrackIndex = index;
        String message = getString(R.string.write_settings_permission_request);
        showConfirmDialog(message,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                intent.setData(Uri.parse("package:com.mivorio.dev468896.app500418"));
                                startActivityForResult(intent, REQUEST_CODE_WRITE_SETTINGS);
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                            default:
                                pendingPermissionType = -1;
                                pendingTrackIndex = -1;
                                break;
                        }
                    }
                },
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        pendingPermissionType = -1;
                        pendingTrackIndex = -1;
                    }
                });
    }

    /**
     * Checks run in this order, each failure ending in a toast: external storage mounted, playlist
     * present, valid index, not a live stream, and a phone radio for ringtones. Only then does
     * SetRingtoneService receive the item, the playlist folder and the RingtoneManager type.
     * soundType here is a RingtoneManager constant, which getSoundTypeName requires.
     */
    private void setAsSound(int position, int soundType) {
        boolean mediaMounted = isExternalStorageMounted();
        if (mediaMounted) {
            if (playlist != null) {
                AudioItem item = (playlist.isValidIndex(position)) ? playlist.getItem(position) : null;
                if (item != null) {
                    if (item.type.isLiveStream()) {
                        String message = getString(R.string.unable_to_set_live_stream,
                                getSoundTypeName(soundType));
                        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                    } else {
                        boolean hasPhoneFeature = hasTelephony();
                        if (!hasPhoneFeature && soundType == RingtoneManager.TYPE_RINGTONE) {
                            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        } else {
                            Intent intent = new Intent(this, SetRingtoneService.class);
                            intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.AUDIO_ITEM", item);
                            intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.AUDIO_FOLDER",
                                    playlist.folder);
                            intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_TYPE",
                                    soundType);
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
            String message = getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(soundType));
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Moves the playlist's current index even if nothing else happens. Playback starts only when
     * the adapter has an item at that position and the service is connected. A cached position of
     * 0 or more is passed as SEEK_TO, so the track resumes where it was left. The intent is
     * started first and then also used to bind if not yet bound. trackTitleView is dropped so the
     * next status update finds it again.
     */
    private void playTrack(int position) {
        if (playlist != null) playlist.setCurrentIndex(position);
        AudioItem item = null;
        PlaylistAdapter2 playlistAdapter = (PlaylistAdapter2) recyclerView.getAdapter();
        if (playlistAdapter != null) {
            item = playlistAdapter.getItem(position);
        }

        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.playerType = 2;
            audioService.setAutoPlay(true);
            Intent intent = new Intent(audioService.getPlayAction(), null,
                    this, audioService.getClass());
            intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", position);
            if (audioCacheService != null) {
                int seekTo = audioCacheService.getPosition(item.uri);
                if (seekTo >= 0) intent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", seekTo);
            }
            startService(intent);
            trackTitleView = null;
            if (!audioServiceBound) {
                audioBindRequested = true;
                bindService(intent, audioConnection, BIND_AUTO_CREATE);
            }
        }
    }

    /**
     * Accepts RingtoneManager types only; any other value throws IllegalArgumentException.
     */
    private String getSoundTypeName(int soundType) {
        int resId;
        switch (soundType) {
            case RingtoneManager.TYPE_RINGTONE: resId = R.string.ringtone; break;
            case RingtoneManager.TYPE_NOTIFICATION: resId = R.string.notification_sound; break;
            case RingtoneManager.TYPE_ALARM: resId = R.string.alarm_sound; break;
            default:
                throw new IllegalArgumentException("Invalid type: ".concat(String.valueOf(soundType)));
        }
        return getString(resId);
    }

    private void setCurrentTime(String text) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) currentTimeView.setText(text);
    }

    /**
     * An AsyncTask instance can execute only once, so each sync needs a new task object.
     */
    private void startCacheSync() {
        cacheSyncTask = new CacheSyncTask();
        if (cacheSyncTask != null) cacheSyncTask.execute();
    }

    /**
     * Yields "podcast_event".
     */
    private static String getEventName() {
        return "Podcast".toLowerCase() + "_event";
    }

    @Override
    protected final boolean isHomeActivity() { return false; }

    @Override
    protected final String getActivityType() { return "Podcast"; }

    @Override
    protected final String getActivityTitle() { return getString(R.string.Podcast_1604925879_e8eac40671_activity_title); }

    @Override
    protected final boolean isAdEnabled() {
        // Delegates to the shared helper with the placement name "none".
        return adManager.isEnabled(this, "none");
    }

    @Override
    protected final void setContentLayout() {
        setContentView(R.layout.audio_main);
    }

    @Override
    protected final void applyColors(int listIndex, int offset) {
        // -1 means no list index, and the last recorded one is kept.
        if (listIndex != -1) lastPosition = listIndex;
    }

    /**
     * Negative indexes are ignored. The playlist is published through the manager's static holder
     * because the intent carries only the index. The Episode screen opens with CLEAR_TOP after any
     * interstitial ad.
     */
    @Override
    public final void onItemClick(int index) {
        if (index < 0) return;
        Intent intent = new Intent(this, Podcast_1604925879_e8eac40671_Episode.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("TRACK_INDEX", index);
        Podcast_1604925879_e8eac40671_PlaylistManager.setCurrentPlaylist(playlist);
        AdLoader.showInterstitial(this, new IntentLauncher(this, intent));
    }

    /**
     * Binds AudioService with a START intent, which only binds without starting it.
     * AudioCacheService is both started and bound through the application context, so it keeps
     * running after onStop unbinds. If the cache is already bound, the cache-file switch from
     * cacheConnection is repeated here. Each receiver is registered only when null, and onStop
     * sets them back to null, so every start registers each receiver exactly once.
     */
    @Override
    public void onStart() {
        super.onStart();
        playerType = PodcastPreferences.getPlayerType(this);
        if (!audioServiceBound && !audioBindRequested) {
            audioBindRequested = true;
            Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.START", null, this,
                    AudioService.class);
            intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
            bindService(intent, audioConnection, BIND_AUTO_CREATE);
        }
        // BIND_IMPORTANT raises the cache service's priority while this screen is bound to it.
        if (!cacheServiceBound && !cacheBindRequested) {
            cacheBindRequested = true;
            Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.START", null,
                    getApplicationContext(), AudioCacheService.class);
            startService(intent);
            bindService(intent, cacheConnection, BIND_AUTO_CREATE | BIND_IMPORTANT);
        } else if (cacheServiceBound && audioCacheService != null) {
            audioCacheService.mergeAndDelete("audio_cache.dat");
            audioCacheService.setCurrentFile("Podcast_1604925879_e8eac40671_cache.dat");
        }
        // Listens for every cache outcome: downloaded, status change, already cached, deleted,
        // cache file loaded, cancelled and error.
        if (audioCacheReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED");
            intentFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE");
            intentFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE");
            intentFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED");
            intentFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED");
            intentFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED");
            intentFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioCacheReceiver = new AudioCacheServiceReceiver();
            if (audioCacheReceiver != null) {
                broadcastManager.registerReceiver(audioCacheReceiver, intentFilter);
            }
        }
        if (audioServiceReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.mivorio.dev468896.app500418.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver =  new AudioServiceReceiver();
            if (audioServiceReceiver != null) {
                broadcastManager.registerReceiver(audioServiceReceiver, intentFilter);
            }
        }
        if (setRingtoneReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_SET");
            intentFilter.addAction("com.mivorio.dev468896.app500418.SetRingtoneService.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver =  new SetRingtoneReceiver();
            if (setRingtoneReceiver != null) {
                broadcastManager.registerReceiver(setRingtoneReceiver, intentFilter);
            }
        }
        if (playlistManagerReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev468896.app500418.Podcast_1604925879_e8eac40671.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter.addAction("com.mivorio.dev468896.app500418.Podcast_1604925879_e8eac40671.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter.addAction("com.mivorio.dev468896.app500418.Podcast_1604925879_e8eac40671.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter.addAction("com.mivorio.dev468896.app500418.Podcast_1604925879_e8eac40671.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter.addAction("com.mivorio.dev468896.app500418.Podcast_1604925879_e8eac40671.PlaylistManager.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver =  new PlaylistManagerReceiver();
            if (playlistManagerReceiver != null) {
                broadcastManager.registerReceiver(playlistManagerReceiver, intentFilter);
            }
        }
    }

    /**
     * Saves a manager-backed playlist unless the manager is already saving or expanding, then
     * cancels the running sync. The adapter drops its cache before AudioCacheService.release and
     * the unbind, so rows never query a released service. The receivers are unregistered so no
     * broadcast reaches a stopped screen. Cached views are dropped and the spinner state is
     * cleared.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (playlistExpandable && !Podcast_1604925879_e8eac40671_PlaylistManager.isSavingOrExpanding(this)) savePlaylist();
        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }
        if (audioServiceBound) {
            unbindService(audioConnection);
            audioServiceBound = false;
            audioBindRequested = false;
        }
        PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
        if (adapter != null) adapter.setCache((CacheSnapshot) null);
        AudioCacheService.release(this, audioCacheService);
        if (cacheServiceBound) {
            unbindService(cacheConnection);
            cacheServiceBound = false;
            cacheBindRequested = false;
            audioCacheService = null;
        }
        if (audioCacheReceiver != null) {
            broadcastManager.unregisterReceiver(audioCacheReceiver);
            audioCacheReceiver = null;
        }
        if (audioServiceReceiver != null) {
            broadcastManager.unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if (setRingtoneReceiver != null) {
            broadcastManager.unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }
        if (playlistManagerReceiver != null) {
            broadcastManager.unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }
        trackTitleView = null;
        seekBar = null;
        stopRefreshProgress();
    }

    /**
     * If the menu is not built yet, only the flag is set. Example: expandPlaylist in onCreate runs
     * before onCreateOptionsMenu, so refreshSpinning becomes true and the menu starts the spinner
     * when the refresh item appears.
     */
    private void startRefreshProgress() {
        if (refreshMenuItem != null) MenuItemCompat.expandActionView(refreshMenuItem);
        refreshSpinning = (refreshMenuItem == null);
    }

    /**
     * Restores dialog, status, spinner and expandable state from the bundle; launch extras are
     * read only on a fresh start. If the manager is idle, a manager-backed playlist is requested
     * with loadPlaylist; otherwise the list is built here from the track resource arrays and shown
     * at once. If the manager is busy, a result broadcast will arrive, so only the flags and
     * spinner are set.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        broadcastManager = LocalBroadcastManager.getInstance(this);
        setActivityTitle(R.string.Podcast_1604925879_e8eac40671_activity_title);
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        boolean cleared = false;
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean(SHOWING_TRACK_INFO_KEY);
            lastBadHtml = savedInstanceState.getString(LAST_BAD_HTML_7_KEY);
            trackInfoItem = (AudioItem) savedInstanceState.getParcelable(GETTING_TRACK_INFO_KEY);
            // True when a track-info lookup was cut off by recreation.
            cleared = (trackInfoItem != null);
            trackInfoTitle = savedInstanceState.getString(TRACK_INFO_TITLE_KEY);
            trackInfoAlbum = savedInstanceState.getString(TRACK_INFO_ALBUM_KEY);
            trackInfoArtist = savedInstanceState.getString(TRACK_INFO_ARTIST_KEY);
            trackInfoYear = savedInstanceState.getString(TRACK_INFO_YEAR_KEY);
            trackInfoShoutcast = savedInstanceState.getString(TRACK_INFO_SHOUTCAST_KEY);
            trackInfoDescription = savedInstanceState.getString(TRACK_INFO_DESCRIPTION_KEY);
            trackInfoScrollY = savedInstanceState.getInt(TRACK_INFO_SCROLLY_KEY, 0);
            statusText = savedInstanceState.getString(STATUS_TEXT_KEY);
            if (statusText != null) setStatusText(statusText);
            refreshSpinning = savedInstanceState.getBoolean(START_PROGRESS_KEY);
            needRefreshAction = savedInstanceState.getBoolean(NEED_REFRESH_ACTION_KEY);
            playlistExpandable = savedInstanceState.getBoolean(PLAYLIST_IS_EXPANDABLE_KEY);
        }
        Intent intent = getIntent();
        if ((intent != null) && (savedInstanceState == null)) {
            autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }
        autoPlayFirst = false;
        if (!Podcast_1604925879_e8eac40671_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Podcast_1604925879_e8eac40671_track_types,
                    R.array.Podcast_1604925879_e8eac40671_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // Example: a plain restart with no dialog and no interrupted lookup asks for a
                // saved list no older than one day. With the dialog showing or a lookup
                // interrupted, the limit is 0.
                long maxAge = (!showingTrackInfo && !cleared) ? 86400000L : 0L;
                loadPlaylist(maxAge);
            } else {
                Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
                expander.id = "Podcast_1604925879_e8eac40671/podcast_playlist_185";
                Playlist.PlaylistExpander expanded = expander.addTracks(this,
                        R.array.Podcast_1604925879_e8eac40671_track_files,
                        R.array.Podcast_1604925879_e8eac40671_track_titles,
                        R.array.Podcast_1604925879_e8eac40671_track_descriptions,
                        R.array.Podcast_1604925879_e8eac40671_track_types);
                expanded.source = Playlist.PlaylistSource.MANUAL;
                expanded.shuffleMode = getShuffleMode();
                expanded.repeatMode = Playlist.RepeatMode.OFF;
                expanded.activityClassName = "com.mivorio.dev468896.app500418.Podcast_1604925879_e8eac40671_Episode";
                playlist = expanded.build();
                refreshAdapter();
            }
        } else {
            // After recreation, playlistExpandable and needRefreshAction come from the bundle
            // instead.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this,
                        R.array.Podcast_1604925879_e8eac40671_track_types,
                        R.array.Podcast_1604925879_e8eac40671_track_files);
                needRefreshAction = playlistExpandable;
            }
            // Shows the spinner when the manager says the list still needs expanding; isExpanding
            // only decides the spinner here.
            if (Podcast_1604925879_e8eac40671_PlaylistManager.isExpanding(this)) startRefreshProgress();
        }
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        AdLoader.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));
        Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        // Rotation is recorded only when a default display is available; otherwise it stays -1.
        if (display != null) displayRotation = display.getRotation();
    }

    /**
     * If the player already holds a non-empty copy of the same playlist, this screen adopts the
     * player's instance so both share one current index and state. If the player's list is empty
     * or missing, it gets ours. A different non-empty list is left alone. A sync and any pending
     * autoplay then run. The menu is always invalidated so "go to current track" is re-evaluated.
     */
    private void onActiveServiceChanged() {
        if (playlist != null && audioService != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null && servicePlaylist.size() != 0) {
                if (playlist.isSamePlaylist(servicePlaylist)) {
                    playlist = servicePlaylist;
                    audioService.playerType = 2;
                    audioService.setAutoPlay(true);
                    PlaylistAdapter2 playlistAdapter = (PlaylistAdapter2) recyclerView.getAdapter();
                    if (playlistAdapter != null) {
                        playlistAdapter.setPlaylist(servicePlaylist);
                    }
                }
            } else {
                audioService.setPlaylist(playlist);
                audioService.playerType = 2;
                audioService.setAutoPlay(true);
            }
            startCacheSync();
            if (autoPlayTrack >= 0) {
                playTrack(autoPlayTrack);
                autoPlayTrack = -1;
                autoPlayFirst = false;
            } else if (autoPlayFirst) {
                playTrack(0);
                autoPlayFirst = false;
            }
        }
        supportInvalidateOptionsMenu();
    }

    // Hands the newly loaded playlist to the service, keeping its current track.
    private void updateServicePlaylist(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.prepare();
                // When the player's list matches the old screen list, the index search is skipped
                // and only the state is copied.
                if (!servicePlaylist.matches((Object) playlist)) {
                    if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    // The player's index is kept when the new list has the same item there;
                    // otherwise the current item is searched by identity and then by URI. Example:
                    // the player is on index 3 and a new episode was inserted at the top, so index
                    // 3 now holds another item; indexOf finds the playing episode at 4 and the new
                    // list's index becomes 4.
                    int index = servicePlaylist.getCurrentIndex();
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
                // Copies the player's state so the rows show the right playing or paused mark.
                newPlaylist.state = audioService.getState();
            }
            audioService.setPlaylist(newPlaylist);
            audioService.playerType = 2;
        }
    }

    /**
     * Pins the share item to the action bar with its icon when enabled and removes it otherwise.
     * The refresh item is kept only for manager-backed lists, and a spinner requested before the
     * menu existed is started here.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.podcast_list_options_menu, menu);
        if (showShareAction) {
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
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (refreshSpinning) startRefreshProgress();
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.createOptionsMenu(inflater, menu);
    }

    /**
     * True when the service holds this same playlist, whether it is playing or not; receivers and
     * the prev and next buttons use it as their gate.
     */
    private boolean isCurrentPlaylistPlaying() {
        return (audioService != null && playlist != null
                && playlist.isSamePlaylist(audioService.getPlaylist()));
    }

    /**
     * "Go to current track" needs the service to hold this playlist with a valid current index,
     * and otherwise toasts. Refresh saves the scroll position before expanding, so the list
     * returns there afterwards. Share prefers the player's now-playing text, ignoring the "no
     * track" placeholder, and appends the current URI. Failing that it formats the playlist's
     * current item, and finally falls back to the screen title.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isHandled = true;
        Intent intent = null;
        switch (item.getItemId()) {
            case R.id.goto_current_track:
                if (playlist != null && audioService != null) {
                    boolean isCurrentPlaylist =  playlist.isSamePlaylist(audioService.getPlaylist());
                    int currentTrackIndex = playlist.getCurrentIndex();
                    if (isCurrentPlaylist && currentTrackIndex != -1) {

                        intent = new Intent(this, Podcast_1604925879_e8eac40671_Episode.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("TRACK_INDEX", currentTrackIndex);
                        Podcast_1604925879_e8eac40671_PlaylistManager.setCurrentPlaylist(playlist);
                        startActivity(intent);

                        break;
                    }
                }
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                break;
            case R.id.refresh:
                saveScrollPosition();
                expandPlaylist();
                getEventName();
                getString(R.string.Podcast_1604925879_e8eac40671_activity_title);
                break;
            case R.id.stop:
                if (audioService != null) {
                    intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                break;
            case R.id.shuffle_mode_on:
            case R.id.shuffle_mode_off:
                isHandled = super.onOptionsItemSelected(item);
                break;
            case R.id.repeat_mode_off:
                if (playlist != null) setRepeatMode(Playlist.RepeatMode.OFF, null);
                else isHandled = super.onOptionsItemSelected(item);
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                else isHandled = super.onOptionsItemSelected(item);
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                else isHandled = super.onOptionsItemSelected(item);
                break;
            case R.id.share:
                String nowPlaying = "";
                if (audioService != null && audioService.isPrepared()) {
                    String title = audioService.getNowPlayingText();
                    if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
                        nowPlaying = getString(R.string.listening_to, title);
                    }
                    AudioItem item1 = audioService.getCurrentItem();
                    if (item1 != null) {
                        if (nowPlaying.length() > 0) nowPlaying += " ";
                        nowPlaying += item1.uri;
                    }
                } else if (playlist != null && playlist.getCurrentIndex() != -1){
                    nowPlaying = formatNowPlaying(playlist.getCurrentItem());
                }
                if (nowPlaying.length() == 0) {
                    nowPlaying = getString(R.string.listening_to, ActivityUtils.getActivityTitle(this, listSelection));
                }
                intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
                startActivity(intent);
                break;
            case R.id.preferences:
                intent = new Intent(this, PodcastPreferences.class);
                startActivity(intent);
                break;
            default:
                isHandled = super.onOptionsItemSelected(item);
                break;
        }
        return isHandled;
    }

    /**
     * Play hands this playlist to the service and starts at its current index, or 0 with no
     * playlist. Prev and next go through the service when it holds this playlist. Otherwise they
     * only move the local index and redraw the rows.
     */
    @Override
    public void onClick(View view) {
        if (view == null) return;
        Intent intent;
        switch (view.getId()) {
            case R.id.play:
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 2;
                    intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX",
                            (playlist != null) ? playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
                    startService(intent);
                    getEventName();
                    getString(R.string.Podcast_1604925879_e8eac40671_activity_title);
                }
                break;
            case R.id.pause:
                if (audioService != null) {
                    intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                break;
            case R.id.stop:
                if (audioService != null) {
                    intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                break;
            case R.id.prev:
                if (isCurrentPlaylistPlaying()) {
                    intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                    startService(intent);
                } else if (playlist != null) {
                    playlist.previous();
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) adapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.next:
                if (isCurrentPlaylistPlaying()) {
                    intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    startService(intent);
                } else if (playlist != null) {
                    playlist.next(Playlist.AdvanceReason.MANUAL);
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) adapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.indicator_shuffle:
                Playlist.ShuffleMode mode = getShuffleMode();
                if (mode == Playlist.ShuffleMode.SEQUENTIAL) {
                    getString(R.string.audio_shuffle_is_on);
                } else {
                    getString(R.string.audio_shuffle_is_off);
                }
                break;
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
                        setRepeatMode(Playlist.RepeatMode.OFF,
                                getString(R.string.repeat_is_off));
                        break;
                }
                break;
        }
    }

    /**
     * The group id encodes the action and the item id the playlist index, as onContextItemSelected
     * expects. Cache entries appear only while the cache service is bound. Remote, uncached items
     * get download and stream choices; the others get play controls and delete. Example: a remote
     * item with status STREAMING passes canDownload and shows "download" (12), but both "download
     * and play" (11) and "stream" (14) are hidden.
     */
    @Override
    public void onCreateItemContextMenu(ContextMenu menu, int index) {
        if (playlist != null && playlist.isValidIndex(index)) {
            AudioItem item = playlist.getItem(index);
            if (item != null) {
                menu.setHeaderTitle(item.title);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            if (audioCacheService != null) {
                if (item != null && item.isRemote() &&
                        !item.isLocalFile() && !audioCacheService.isCached(item.uri)) {
                    if (downloadEnabled) {
                        CacheItem.CacheStatus status;
                        boolean canDownload =
                                (audioCacheService != null &&
                                        (status = audioCacheService.getStatus(item.uri)) != CacheItem.CacheStatus.QUEUED
                                        && status != CacheItem.CacheStatus.DOWNLOADING
                                        && status != CacheItem.CacheStatus.DOWNLOADED
                                        && status != CacheItem.CacheStatus.PLAYING);

                        if (canDownload) {
                            if (audioCacheService.getStatus(item.uri) != CacheItem.CacheStatus.STREAMING) {
                                menu.add(11, index, 0,
                                        R.string.audio_context_menu_download_and_play);
                            }
                            menu.add(12, index, 0, R.string.audio_context_menu_download);
                        }
                    }

                    if (audioCacheService != null
                            && audioCacheService.getStatus(item.uri) == CacheItem.CacheStatus.DOWNLOADING) {
                        menu.add(13, index, 0, R.string.audio_context_menu_cancel_download);
                    }
                    CacheItem.CacheStatus status;
                    if ((audioCacheService != null &&
                            (status = audioCacheService.getStatus(item.uri)) != CacheItem.CacheStatus.STREAMING
                            && status != CacheItem.CacheStatus.DOWNLOADING
                            && status != CacheItem.CacheStatus.DOWNLOADED
                            && status != CacheItem.CacheStatus.PLAYING)) {
                        menu.add(14, index, 0, R.string.audio_context_menu_stream);
                    }
                    // Pause needs this playlist in the player, this index current and playback
                    // running. Stop also accepts paused. Rewind needs a positive position: the
                    // player's for the current item, the cached saved one for others.
                    boolean isCurrent = (audioService != null && playlist.isSamePlaylist(audioService.getPlaylist()))
                            && playlist.isCurrentIndex(index);
                    if (isCurrent && audioService.isPlaying()) {
                        menu.add(16, index, 0, R.string.audio_context_menu_pause);
                    }
                    if (isCurrent && (audioService.isPlaying() || audioService.isPaused())) {
                        menu.add(17, index, 0, R.string.audio_context_menu_stop);
                        if (audioService != null && audioService.getPosition() > 0) {
                            menu.add(18, index, 0, R.string.audio_context_menu_rewind);
                        }
                    } else if (audioCacheService.getPosition(item.uri) > 0) {
                        menu.add(18, index, 0, R.string.audio_context_menu_rewind);
                    }
                } else {
                    boolean isCurrent = (audioService != null && playlist.isSamePlaylist(audioService.getPlaylist()))
                            && playlist.isCurrentIndex(index);
                    // Uses the playlist's recorded state rather than asking the service. Play is
                    // offered unless this row is the current one and playing, pause while playing
                    // or preparing, and stop unless stopped.
                    AudioService.PlaybackState playbackState = playlist.state;
                    if (!isCurrent || playbackState != AudioService.PlaybackState.Playing) {
                        menu.add(15, index, 0, R.string.audio_context_menu_play);
                    }
                    if (isCurrent) {
                        if (playbackState == AudioService.PlaybackState.Playing
                                || playbackState == AudioService.PlaybackState.Preparing) {
                            menu.add(16, index, 0, R.string.audio_context_menu_pause);
                        }
                        if (playbackState != AudioService.PlaybackState.Stopped) {
                            menu.add(17, index, 0, R.string.audio_context_menu_stop);
                        }
                        if (audioService != null && audioService.getPosition() > 0) {
                            menu.add(18, index, 0, R.string.audio_context_menu_rewind);
                        }
                    } else {
                        if (audioCacheService.getPosition(item.uri) > 0) {
                            menu.add(18, index, 0, R.string.audio_context_menu_rewind);
                        }
                    }
                    if (item != null) {
                        boolean cached = audioCacheService.isCached(item.uri);
                        if (cached) {
                            menu.add(19, index, 0, R.string.audio_context_menu_delete);
                        }
                    }
                }
            }
            // Share is offered for any valid index, even when the cache service is not bound.
            if (shareEnabled) {
                menu.add(4, index, 0, R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Group is the action and the item ID is the playlist index set in onCreateItemContextMenu. An
        // item ID of -1 goes straight to the base class.
        int group = item.getGroupId();
        // The listed groups do their action and return true; unknown groups also go to the base
        // class.
        int menuItemIndex = item.getItemId();
        Intent intent = null;
        if (menuItemIndex != -1) {
            switch (group) {
                // Groups 1 to 3 need the modify-settings permission before storage permission.
                // When it is missing, the write-settings path runs first and onActivityResult
                // continues afterwards.
                case 1:
                    if (canSetRingtone) {
                        if (canWriteSettings()) {
                            requestDownloadPermission(SOUND_TYPE_RINGTONE, menuItemIndex);
                        } else {
                            requestWriteSettingsPermission(SOUND_TYPE_RINGTONE, menuItemIndex);
                        }
                    }
                    break;
                case 2:
                    if (canSetNotificationSound) {
                        if (canWriteSettings()) {
                            requestDownloadPermission(SOUND_TYPE_NOTIFICATION, menuItemIndex);
                        } else {
                            requestWriteSettingsPermission(SOUND_TYPE_NOTIFICATION, menuItemIndex);
                        }
                    }
                    break;
                case 3:
                    if (canSetAlarmSound) {
                        if (canWriteSettings()) {
                            requestDownloadPermission(SOUND_TYPE_ALARM, menuItemIndex);
                        } else {
                            requestWriteSettingsPermission(SOUND_TYPE_ALARM, menuItemIndex);
                        }
                    }
                    break;
                case 4:
                    if (shareEnabled) {
                        Intent shareIntent = null;
                        String nowPlaying;
                        if (playlist != null) {
                            AudioItem item2 = playlist.getItem(menuItemIndex);
                            if (item2 != null) {
                                nowPlaying = formatNowPlaying(item2);
                                if (nowPlaying.length() == 0) {
                                    nowPlaying = getString(R.string.listening_to, ActivityUtils.getActivityTitle(this, listSelection));
                                }
                                shareIntent = new Intent(Intent.ACTION_SEND);
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                        if (shareIntent != null) startActivity(shareIntent);
                    }
                    break;
                // trackInfoItem must be set before showDialog, because preparing the wait dialog
                // is what reads it and starts the lookup.
                case 6:
                    if (playlist != null) {
                        AudioItem item2 = playlist.getItem(menuItemIndex);
                        if (item2 != null) {
                            trackInfoItem = item2;
                            showDialog(DIALOG_WAIT_FOR_TRACK_INFO);
                        }
                    }
                    break;
                // The download carries a PendingIntent that plays this index once the file is
                // ready. A bound cache service is called directly; otherwise an equivalent
                // DOWNLOAD intent with the same extras is started.
                case 11: {
                    if (playlist != null) {
                        AudioItem item1 = playlist.getItem(menuItemIndex);
                        if (item1 != null && item1.isRemote() && !item1.type.isLiveStream()) {
                            Intent playIntent;
                            int requestCode = RequestCodes.next();
                            PendingIntent pendingIntent = buildPlayPendingIntent(this, playlist,
                                    menuItemIndex, item1.title, requestCode);
                            if (pendingIntent != null) {
                                if (audioCacheService != null) {
                                    audioCacheService.download(item1.uri, false, true, pendingIntent);
                                } else {
                                    playIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD",
                                            null, getApplicationContext(), AudioCacheService.class);

                                    playIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", item1.uri);
                                    playIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", true);
                                    playIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY_INTENT",
                                            pendingIntent);
                                    startService(playIntent);
                                }
                                getEventName();
                                getString(R.string.Podcast_1604925879_e8eac40671_activity_title);
                            } else {
                                Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                    break;
                }
                case 12: {
                    if (playlist != null) {
                        AudioItem item1 = playlist.getItem(menuItemIndex);
                        if (item1 != null && item1.isRemote() && !item1.type.isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.download(item1.uri, false);
                            } else {
                                intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(), AudioCacheService.class);

                                intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", item1.uri);
                                intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
                            }
                        }
                    }
                    break;
                }
                case 13:
                    if (playlist != null && audioCacheService != null) {
                        AudioItem item2 = playlist.getItem(menuItemIndex);
                        if (item2 != null) {
                            audioCacheService.cancelDownload(item2.uri);
                        }
                    }
                    break;
                case 14:
                case 15:
                    playTrack(menuItemIndex);
                    getEventName();
                    getString(R.string.Podcast_1604925879_e8eac40671_activity_title);
                    break;
                // Pause and stop only build an intent when this row is the player's current track;
                // that intent is sent after the switch.
                case 16:
                    if (audioService != null && playlist != null) {
                        boolean isCurrent = (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(menuItemIndex));
                        if (isCurrent) {
                            audioService.playerType = 2;
                            audioService.setAutoPlay(true);
                            intent = new Intent(audioService.getPauseAction(), null,
                                    this, audioService.getClass());
                        }
                    }
                    break;
                case 17:
                    if (audioService != null && playlist != null) {
                        boolean isCurrent = (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(menuItemIndex));
                        if (isCurrent) {
                            audioService.playerType = 2;
                            audioService.setAutoPlay(true);
                            intent = new Intent(audioService.getStopAction(), null,
                                    this, audioService.getClass());
                        }
                    }
                    break;
                // For the current track the player seeks to 0 and the saved position is cleared;
                // for any other row only the saved position is cleared. The rows are redrawn only
                // if something was reset.
                case 18: {
                    if (audioService != null && playlist != null) {
                        boolean isCached = false;
                        boolean isCurrent = (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(menuItemIndex));
                        if (isCurrent) {
                            audioService.playerType = 2;
                            audioService.setAutoPlay(true);
                            audioService.seekTo(0);
                            if (audioCacheService != null) {
                                audioCacheService.setPosition(playlist.getUri(menuItemIndex), 0);
                            }
                            isCached =  true;
                        } else if (audioCacheService != null) {
                            audioCacheService.setPosition(playlist.getUri(menuItemIndex), 0);
                            isCached = true;
                        }
                        if (isCached) {
                            RecyclerView.Adapter adapter = recyclerView.getAdapter();
                            if (adapter != null) adapter.notifyDataSetChanged();
                        }
                    }
                    break;
                }
                case 19: {
                    if (playlist != null) {
                        AudioItem item1 = playlist.getItem(menuItemIndex);
                        if (item1 != null) {
                            if (audioCacheService != null) {
                                audioCacheService.delete(item1.uri);
                            } else {
                                intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE",
                                        null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", item1.uri);
                            }
                        }
                    }
                    break;
                }
                default:
                    return super.onContextItemSelected(item);
            }
        } else {
            return super.onContextItemSelected(item);
        }
        // Sends at most one intent, from whichever case built it (download, pause, stop or
        // delete).
        if (intent != null) startService(intent);
        return true;
    }

    /**
     * The request code is the sound type passed in requestDownloadPermission, and the track comes
     * from pendingTrackIndex saved before the request. An empty grantResults array means the
     * request was interrupted and nothing is set. The pending state is cleared on every path, even
     * for codes passed to the base class.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case SOUND_TYPE_RINGTONE:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsSound(pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case SOUND_TYPE_NOTIFICATION:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsSound(pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case SOUND_TYPE_ALARM:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsSound(pendingTrackIndex, RingtoneManager.TYPE_ALARM);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
        pendingPermissionType = -1;
        pendingTrackIndex = -1;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // resultCode is not consulted; canWriteSettings is checked again. If the permission is
            // now held, the flow continues to the storage-permission step with the pending values;
            // otherwise they are cleared.
            case REQUEST_CODE_WRITE_SETTINGS:
                if (canWriteSettings()) {
                    if (pendingPermissionType != -1 && pendingTrackIndex != -1) {
                        requestDownloadPermission(pendingPermissionType, pendingTrackIndex);
                    }
                } else {
                    pendingPermissionType = -1;
                    pendingTrackIndex = -1;
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // For manager-backed lists, the manager's last status decides: EXPANDED triggers a fresh
        // expansion, SAVED a reload of the saved file no older than one day.
        if (playlistExpandable) {
            AdLoader.reset();
            PlaylistStatus status = Podcast_1604925879_e8eac40671_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED){
                loadPlaylist(86400000L);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onUserLeaveHint() {
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saved on every pause so restoreScrollPosition can return to the same row.
        saveScrollPosition();
        retainingInstance = false;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        // Cancels the lookup before super.onDestroy and drops the service reference.
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        trackInfoItem = null;
        audioService = null;
        super.onDestroy();
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    public final String[] getActivityClasses() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    public final void loadAds() {
        super.loadAds();
        AdLoader.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    /**
     * The info dialog's inflated view is kept in trackInfoView for onPrepareDialog. OK and cancel
     * both clear showingTrackInfo, so a later save does not restore a closed dialog. Cancelling
     * the wait dialog cancels the running lookup and removes the dialog, but only when a task
     * exists.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case DIALOG_TRACK_INFO:
                LayoutInflater factory = LayoutInflater.from(Podcast_1604925879_e8eac40671.this);
                trackInfoView = factory.inflate(R.layout.audio_track_info, null);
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
                break;
            case DIALOG_WAIT_FOR_TRACK_INFO:
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (trackInfoTask != null) {
                            trackInfoTask.cancel(true);
                            trackInfoTask = null;
                            trackInfoItem = null;
                            removeDialog(DIALOG_WAIT_FOR_TRACK_INFO);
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
     * The info dialog shows five sections: title, artist, album, year and listener stats, then the
     * description. Each section's heading, line and text are hidden together when its text is
     * empty and shown with the text otherwise. An empty title shows a placeholder instead. The
     * saved scroll offset is applied in a post, after layout, and only when a description is
     * shown.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        switch (id) {
            case DIALOG_TRACK_INFO:
                if (showingTrackInfo && trackInfoView != null) {
                    TextView tv = (TextView) trackInfoView.findViewById(R.id.title_text);
                    if (tv != null) {
                        tv.setText(trackInfoTitle == null || trackInfoTitle.length() == 0
                                ? getString(R.string.track_has_no_title)
                                : trackInfoTitle);
                    }

                    View heading = trackInfoView.findViewById(R.id.artist_heading);
                    View line = trackInfoView.findViewById(R.id.artist_line);
                    tv = (TextView) trackInfoView.findViewById(R.id.artist_text);
                    if (trackInfoArtist == null || trackInfoArtist.length() == 0) {
                        if (heading != null) heading.setVisibility(View.GONE);
                        if (line != null) line.setVisibility(View.GONE);
                        if (tv != null) tv.setVisibility(View.GONE);
                    } else {
                        if (heading != null) heading.setVisibility(View.VISIBLE);
                        if (line != null) line.setVisibility(View.VISIBLE);
                        if (tv != null) {
                            tv.setText(trackInfoArtist);
                            tv.setVisibility(View.VISIBLE);
                        }
                    }

                    heading = trackInfoView.findViewById(R.id.album_heading);
                    line = trackInfoView.findViewById(R.id.album_line);
                    tv = (TextView) trackInfoView.findViewById(R.id.album_text);
                    if (trackInfoAlbum == null || trackInfoAlbum.length() == 0) {
                        if (heading != null) heading.setVisibility(View.GONE);
                        if (line != null) line.setVisibility(View.GONE);
                        if (tv != null) tv.setVisibility(View.GONE);
                    } else {
                        if (heading != null) heading.setVisibility(View.VISIBLE);
                        if (line != null) line.setVisibility(View.VISIBLE);
                        if (tv != null) {
                            tv.setText(trackInfoAlbum);
                            tv.setVisibility(View.VISIBLE);
                        }
                    }

                    heading = trackInfoView.findViewById(R.id.year_heading);
                    line = trackInfoView.findViewById(R.id.year_line);
                    tv = (TextView) trackInfoView.findViewById(R.id.year_text);
                    if (trackInfoYear == null || trackInfoYear.length() == 0) {
                        if (heading != null) heading.setVisibility(View.GONE);
                        if (line != null) line.setVisibility(View.GONE);
                        if (tv != null) tv.setVisibility(View.GONE);
                    } else {
                        if (heading != null) heading.setVisibility(View.VISIBLE);
                        if (line != null) line.setVisibility(View.VISIBLE);
                        if (tv != null) {
                            tv.setText(trackInfoYear);
                            tv.setVisibility(View.VISIBLE);
                        }
                    }

                    heading = trackInfoView.findViewById(R.id.shoutcast_heading);
                    line = trackInfoView.findViewById(R.id.shoutcast_line);
                    tv = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                    if (trackInfoShoutcast == null || trackInfoShoutcast.length() == 0) {
                        if (heading != null) heading.setVisibility(View.GONE);
                        if (line != null) line.setVisibility(View.GONE);
                        if (tv != null) tv.setVisibility(View.GONE);
                    } else {
                        if (heading != null) heading.setVisibility(View.VISIBLE);
                        if (line != null) line.setVisibility(View.VISIBLE);
                        if (tv != null) {
                            tv.setText(trackInfoShoutcast);
                            tv.setVisibility(View.VISIBLE);
                        }
                    }

                    heading = trackInfoView.findViewById(R.id.description_heading);
                    line = trackInfoView.findViewById(R.id.description_line);
                    tv = (TextView) trackInfoView.findViewById(R.id.description_text);
                    if (trackInfoDescription == null || trackInfoDescription.length() == 0) {
                        if (heading != null) heading.setVisibility(View.GONE);
                        if (line != null) line.setVisibility(View.GONE);
                        if (tv != null) tv.setVisibility(View.GONE);
                    } else {
                        if (heading != null) heading.setVisibility(View.VISIBLE);
                        if (line != null) line.setVisibility(View.VISIBLE);
                        if (tv != null) {
                            tv.setText(trackInfoDescription);
                            tv.setVisibility(View.VISIBLE);
                            final ScrollView scrollView= (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                            if (scrollView != null) {
                                scrollView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        scrollView.scrollTo(0, trackInfoScrollY);
                                    }
                                });
                            }
                        }
                    }
                }
                break;
            // Preparing the wait dialog starts the lookup. A live stream with a new URI gets a
            // Downloader, while a URI equal to lastBadHtml shows an empty result at once. Assets
            // are opened from the playlist's asset folder, and anything else goes to
            // MetadataLoadTask. With no item, an error toast is posted.
            case DIALOG_WAIT_FOR_TRACK_INFO:
                if (trackInfoItem != null) {
                    AudioItem item = trackInfoItem;
                    if (item.type.isLiveStream()) {
                        if (isNewHtml(item.uri)) {
                            trackInfoItem = item;
                            PodcastAudioItemListener audioListener = new PodcastAudioItemListener(this, item);
                            Downloader dm = new Downloader(audioListener);
                            trackInfoTask = dm;
                            dm.execute(new String[]{item.uri});
                        } else {
                            showTrackInfo(item, DownloadResult.empty());
                        }
                    } else {
                        trackInfoItem = item;
                        PodcastAudioInfoCallback audioInfoCallback = new PodcastAudioInfoCallback(this, item);
                        if (item.isAsset()) {
                            AssetInfoTask task = new AssetInfoTask(audioInfoCallback);
                            trackInfoTask = task;
                            try {
                                String uriValue = item.uri;
                                String folder = playlist != null ? playlist.folder : null;
                                // Example: folder "podcast" and URI "ep1.mp3" open
                                // "podcast/ep1.mp3"; a null or empty folder leaves the URI
                                // unchanged.
                                if (folder != null && !"".equals(folder)) {
                                    uriValue = folder + "/" + uriValue;
                                }
                                AssetFileDescriptor afd = getAssets().openFd(uriValue);
                                task.execute(new AssetFileDescriptor[]{afd});
                            } catch (IOException e) {
                                e.printStackTrace();
                                trackInfoTask = null;
                                trackInfoItem = null;
                                if (handler != null) {
                                    handler.post(new PodcastTrackInfoUpdater(this, item));
                                }
                            }
                        } else {
                            MetadataLoadTask task = new MetadataLoadTask(audioInfoCallback);
                            trackInfoTask = task;
                            task.execute(new String[]{item.uri});
                        }

                    }
                } else {
                    if (handler != null) {
                        handler.post(new PodcastTrackInfoErrorToast(this));
                    }
                }
                break;
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Shows "go to current track" only when the player holds this playlist and it has a
        // current index; supportInvalidateOptionsMenu after service or playlist changes makes this
        // run again.
        MenuItem item = menu.findItem(R.id.goto_current_track);
        if (item != null) {
            boolean isCurrentPlaylist = false;
            int currentTrackIndex = -1;
            if (playlist != null && audioService != null) {
                isCurrentPlaylist =  playlist.isSamePlaylist(audioService.getPlaylist());
                currentTrackIndex = playlist.getCurrentIndex();
            }
            boolean showAction = (isCurrentPlaylist && currentTrackIndex != -1);
            item.setVisible(showAction);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    private Playlist.RepeatMode getRepeatMode() {
        // Yields OFF; the playlist-manager handlers apply it to each list they adopt.
        return Playlist.RepeatMode.OFF;
    }

    /**
     * Applies the mode to the player and the playlist, then writes its enum name under
     * "REPEAT_MODE" with a synchronous commit. A toast with the message appears only when the
     * message is non-empty.
     */
    private void setRepeatMode(Playlist.RepeatMode mode, String message) {
        if (audioService != null) audioService.setRepeatMode(mode);
        if (playlist != null) playlist.repeatMode = mode;
        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev468896.app500418.SoundBoardActivity",
                MODE_PRIVATE);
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

    private Playlist.ShuffleMode getShuffleMode() {
        // Starts as SEQUENTIAL and returns it; onCreate, expandPlaylist and the manager handlers
        // stamp this mode onto their playlists.
        Playlist.ShuffleMode mode = Playlist.ShuffleMode.SEQUENTIAL;
        if (mode == null) {
            if (playlist != null) {
                mode = playlist.shuffleMode;
            } else {
                if (audioService != null) {
                    mode = audioService.getShuffleMode();
                } else {
                    mode = Playlist.ShuffleMode.SEQUENTIAL;
                }
            }
        }
        return mode;
    }

    /**
     * Publishes a track-less playlist carrying only the id, source, modes and episode class
     * through the manager's static holder. The intent passes the resource ids of the track files,
     * titles, descriptions and types, so the manager fills the list and saves it afterwards. The
     * spinner starts here and stops when PLAYLIST_EXPANDED or an expansion error arrives.
     */
    private void expandPlaylist() {
        Intent intent = new Intent("com.mivorio.dev468896.app500418.Podcast_1604925879_e8eac40671.PlaylistManager.action.EXPAND",
                null, getApplicationContext(), Podcast_1604925879_e8eac40671_PlaylistManager.class);
        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
        expander.id = "Podcast_1604925879_e8eac40671/podcast_playlist_185";
        expander.source = Playlist.PlaylistSource.MANUAL;
        expander.shuffleMode = getShuffleMode();
        expander.repeatMode = Playlist.RepeatMode.OFF;
        expander.activityClassName = "com.mivorio.dev468896.app500418.Podcast_1604925879_e8eac40671_Episode";
        Podcast_1604925879_e8eac40671_PlaylistManager.setCurrentPlaylist(expander.build());
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILES_RES_ID",
                R.array.Podcast_1604925879_e8eac40671_track_files);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TITLES_RES_ID",
                R.array.Podcast_1604925879_e8eac40671_track_titles);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                R.array.Podcast_1604925879_e8eac40671_track_descriptions);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                R.array.Podcast_1604925879_e8eac40671_track_types);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME",
                "Podcast_1604925879_e8eac40671_playlist.json");
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);
        startRefreshProgress();
    }

    /**
     * The first call creates the adapter with the current playlist and cache service; later calls
     * swap in the playlist and, when bound, the cache. The saved scroll row is restored every
     * time.
     */
    private void refreshAdapter() {
        if (recyclerView == null) return;
        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(new PlaylistAdapter2(this,
                    this,
                    this,
                    playlist,
                    audioCacheService,
                    R.layout.podcast_list_row_podcast_1604925879_e8eac40671));
        } else {
            PlaylistAdapter2 playlistAdapter = (PlaylistAdapter2) recyclerView.getAdapter();
            if (playlistAdapter != null) {
                playlistAdapter.setPlaylist(playlist);
                if (audioCacheService != null) {
                    playlistAdapter.setCache(audioCacheService);
                }
            }
        }
        restoreScrollPosition();
        if (playlist != null && audioService != null) {
            // Autoplay runs only when the service is stopped, or paused on a different list, so it
            // doesn't override a paused track of this one. autoPlayTrack is consumed either way.
            if (autoPlayTrack >= 0) {
                boolean isCurrentPlaylist =  playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped() ||
                        (audioService.isPaused() && !isCurrentPlaylist)) {
                    playTrack(autoPlayTrack);
                }
                autoPlayTrack = -1;
            } else if (autoPlayFirst) {
                boolean isCurrentPlaylist =  playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped() ||
                        (audioService.isPaused() && !isCurrentPlaylist)) {
                    playTrack(0);
                }
            } else {
                // With nothing pending, autoPlayFirst is already false, so the function returns
                // here.
                return;
            }
            autoPlayFirst = false;
        }
    }

    /**
     * Default row 0 scrolls to the top when nothing has been saved yet.
     */
    private void restoreScrollPosition() {
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            int listIndex = prefs.getInt("listIndex", 0);
            if (layoutManager != null) layoutManager.scrollToPosition(listIndex);
        }
    }

    /**
     * Uses the first fully visible row. NO_POSITION, for example with an empty list, is stored as
     * 0. The playlist's state name and current index go into the same per-activity preferences
     * file.
     */
    private void saveScrollPosition() {
        if (layoutManager != null) {
            int position =  layoutManager.findFirstCompletelyVisibleItemPosition();
            if (position == RecyclerView.NO_POSITION) position = 0;
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                if (editor != null) {
                    editor.putInt("listIndex", position);
                    if (playlist != null) {
                        editor.putString("playerState", playlist.state.name());
                        editor.putInt("currentTrack", playlist.getCurrentIndex());
                    }
                    editor.commit();
                }
            }
        }
    }

    private  boolean canWriteSettings() {
        // Before API 23 the modify-settings permission is granted at install, so the check returns
        // true there.
        return (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) || (Settings.System.canWrite(this));
    }

    private boolean hasTelephony() {
        TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        // A missing TelephonyManager counts as having a phone; only PHONE_TYPE_NONE blocks
        // ringtones.
        boolean hasPhoneFeature = (tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
        return hasPhoneFeature;
    }

    private static boolean isExternalStorageMounted() {
        String storageState = Environment.getExternalStorageState();
        // Only MEDIA_MOUNTED counts; read-only or absent storage returns false.
        boolean mediaMounted = Environment.MEDIA_MOUNTED.equals(storageState);
        return mediaMounted;
    }

    /**
     * Ignores every broadcast while the player holds another playlist. State changes redraw the
     * rows, position changes move the seek bar and time label, and errors carrying a message
     * replace the status text.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!isCurrentPlaylistPlaying()) return;
            if ("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED".equals(action)) {
                intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATE");
                intent.getIntExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) adapter.notifyDataSetChanged();
            } else if ("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED".equals(action)) {
                if (seekBar != null) {
                    int newPosition = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(newPosition);
                    setCurrentTime(FormatUtils.formatMilliseconds(newPosition));
                }
            } else if ("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {

            } else if ("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED".equals(action)) {

            } else if ("com.mivorio.dev468896.app500418.broadcast.ERROR".equals(action)) {
                String errorMessage = intent
                        .getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
                if (errorMessage != null) setStatusText(errorMessage);
            }
        }
    }

    /**
     * Status changes redraw the rows. A deletion toasts only when the URI belongs to this
     * playlist. A loaded cache file triggers a fresh sync only for the two file names this screen
     * uses. Error messages are toasted only when non-empty.
     */
    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) adapter.notifyDataSetChanged();
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED".equals(action) ||
                    "com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
                String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0 && playlist != null) {
                    playlist.indexOfUri(fromUri);
                }
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED".equals(action)) {
                String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0 && playlist != null) {
                    int index = playlist.indexOfUri(fromUri);
                    if (index != -1) {
                        Toast.makeText(Podcast_1604925879_e8eac40671.this, R.string.downloaded_file_deleted,
                                Toast.LENGTH_LONG).show();
                    }
                }
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED".equals(action)) {
                String fileName = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILENAME");
                if (fileName != null && (fileName.equals("audio_cache.dat") ||
                        fileName.equals("Podcast_1604925879_e8eac40671_cache.dat"))) {
                    startCacheSync();
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED".equals(action)) {

            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR".equals(action)) {
                String message = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
                if (message != null && message.length() > 0) {
                    Toast.makeText(Podcast_1604925879_e8eac40671.this, message, Toast.LENGTH_LONG).show();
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
     * LOADED and EXPANDED both adopt the manager's playlist, reapply the repeat and shuffle modes,
     * and pass it to the player. They then redraw and invalidate the menu. Only LOADED saves the
     * list again, and only EXPANDED stops the spinner. NOT_LOADED falls back to expanding from
     * resources. ERROR reads a PlaylistStatus name and reacts to ERROR_EXPANDING.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev468896.app500418.Podcast_1604925879_e8eac40671.PlaylistManager.broadcast.PLAYLIST_LOADED"
                    .equals(action)) {
                // Computed before playlist is replaced, because afterwards isSamePlaylist would compare
                // against the newly loaded list. A service with no playlist at all counts as
                // current.
                boolean isCurrentPlaylist =  (audioService != null)
                        && ((audioService.getPlaylist() == null)
                        || (audioService.getPlaylist().isSamePlaylist(playlist)));
                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                Playlist loadedPlaylist = Podcast_1604925879_e8eac40671_PlaylistManager.getCurrentPlaylist();
                if (loadedPlaylist != null) {
                    playlist = loadedPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    updateServicePlaylist(playlist);
                    refreshAdapter();
                    savePlaylist();
                    if (isCurrentPlaylist) {
                        // isCurrentPlaylist was computed against the old list, so the player also
                        // gets the new list when it held nothing or the previous version.
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 2;
                    }
                    supportInvalidateOptionsMenu();
                }
            } else if ("com.mivorio.dev468896.app500418.Podcast_1604925879_e8eac40671.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                    .equals(action)) {
                expandPlaylist();
            } else if ("com.mivorio.dev468896.app500418.Podcast_1604925879_e8eac40671.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                    .equals(action)) {
                boolean isCurrentPlaylist =  (audioService != null)
                        && ((audioService.getPlaylist() == null)
                        || (audioService.getPlaylist().isSamePlaylist(playlist)));
                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                Playlist loadedPlaylist = Podcast_1604925879_e8eac40671_PlaylistManager.getCurrentPlaylist();
                if (loadedPlaylist != null) {
                    playlist = loadedPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    updateServicePlaylist(playlist);
                    refreshAdapter();
                    if (isCurrentPlaylist) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 2;
                    }
                    supportInvalidateOptionsMenu();
                }
                stopRefreshProgress();
            } else if ("com.mivorio.dev468896.app500418.Podcast_1604925879_e8eac40671.PlaylistManager.broadcast.PLAYLIST_SAVED"
                    .equals(action)) {

            } else if ("com.mivorio.dev468896.app500418.Podcast_1604925879_e8eac40671.PlaylistManager.broadcast.ERROR"
                    .equals(action)) {
                String statusName = intent.getStringExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS");
                if (statusName != null) {
                    // valueOf throws for a name that is not a PlaylistStatus constant.
                    PlaylistStatus status = PlaylistStatus.valueOf(statusName);
                    switch (status) {
                        case ERROR_EXPANDING:
                            stopRefreshProgress();
                            // The feed could not be had: say so rather than leave the list empty.
                            Toast.makeText(Podcast_1604925879_e8eac40671.this, R.string.playback_error_no_playlist, Toast.LENGTH_LONG).show();
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * Runs in the background over every playlist item, stopping early when cancelled. Cache
     * records are corrected against files on disk: a downloaded flag whose file is missing is
     * cleared, and a DOWNLOADED status gets its flag set or is reset to NONE. With a player
     * connected, it also restarts queued downloads when streaming is allowed. PLAYING or STREAMING
     * marks on rows other than the player's current track become STOPPED, and that track is marked
     * STREAMING, PLAYING or PAUSED. The Boolean result tells onPostExecute whether to redraw.
     */
    final class CacheSyncTask extends AsyncTask {
        @Override
        protected final Object doInBackground(Object[] params) {
            // The fields are copied once so the loop works with one cache and one player reference
            // throughout.
            final AudioCacheService cache = audioCacheService;
            final AudioService audioService = Podcast_1604925879_e8eac40671.this.audioService;
            boolean modified = false;
            if (playlist != null && cache != null) {
                String uri = null;
                boolean mediaMounted = StorageUtils.isStorageAvailable();
                boolean isOnline = StorageUtils.isStreamAllowed();

                if (audioService != null) {
                    modified = false;
                    boolean isCurrentPlaylist =  playlist.isSamePlaylist(audioService.getPlaylist());
                    // When the player holds another list, a placeholder item is compared instead
                    // of the player's current item.
                    AudioItem item = (isCurrentPlaylist) ? audioService.getCurrentItem() : AudioItem.empty();
                    int size = playlist.size();
                    for (int i = 0; i < size && !isCancelled(); i++) {
                        AudioItem item2 = playlist.getItem(i);
                        if (item2 != null) {
                            uri = item2.uri;
                            boolean isCurrentTrack = item2.isSameAs(item);
                            boolean cached = cache.contains(uri);
                            if (cached) {
                                CacheItem cacheItem =  cache.getCacheItem(uri);
                                if (cacheItem.downloaded) {
                                    cached = mediaMounted && isExistingFile(cache, cacheItem.fileName);
                                    if (!cached) {
                                        cache.setDownloaded(uri, false);
                                        modified = true;
                                    }
                                } else if (cacheItem.status == CacheItem.CacheStatus.DOWNLOADED) {
                                    // Example: status DOWNLOADED with the flag unset while storage
                                    // is unmounted gives cached false, so the status is reset to
                                    // NONE and the change is reported.
                                    cached = mediaMounted && isExistingFile(cache, cacheItem.fileName);
                                    if (cached) {
                                        cache.setDownloaded(uri, true);
                                    } else {
                                        cache.setStatus(uri, CacheItem.CacheStatus.NONE);
                                    }
                                    modified = true;
                                }
                                CacheItem.CacheStatus status = cacheItem.status;
                                if (isOnline && status == CacheItem.CacheStatus.QUEUED) {
                                    if (item2.isRemote() && !item2.type.isLiveStream()) {
                                        cache.download(item2.uri, false);
                                    }
                                } else if (status == CacheItem.CacheStatus.PLAYING
                                        || status == CacheItem.CacheStatus.STREAMING) {
                                    if (!isCurrentPlaylist || !isCurrentTrack) {
                                        cache.setStatus(uri, CacheItem.CacheStatus.STOPPED);
                                        modified = true;
                                    }
                                }
                            }
                            if (isCurrentPlaylist && isCurrentTrack) {
                                if (audioService.isPlaying()) {
                                    if (audioService.isStreaming()) {
                                        cache.setStatus(uri, CacheItem.CacheStatus.STREAMING);
                                    } else {
                                        cache.setStatus(uri, CacheItem.CacheStatus.PLAYING);
                                    }
                                    modified = true;
                                } else if (audioService.isPaused()) {
                                    cache.setStatus(uri, CacheItem.CacheStatus.PAUSED);
                                    modified = true;
                                }
                            }
                        }
                    }
                } else {
                    int size = playlist.size();
                    for (int i = 0; i < size && !isCancelled(); i++) {
                        AudioItem item = playlist.getItem(i);
                        if (item != null) {
                            uri = item.uri;
                            boolean cached = cache.contains(uri);
                            if (cached) {
                                CacheItem cacheItem =  cache.getCacheItem(uri);
                                if (cacheItem.downloaded) {
                                    cached =  mediaMounted && isExistingFile(cache, cacheItem.fileName);
                                    if (!cached) {
                                        cache.setDownloaded(uri, false);
                                        modified = true;
                                    }
                                }  else if (cacheItem.status == CacheItem.CacheStatus.DOWNLOADED) {
                                    cached =  mediaMounted && isExistingFile(cache, cacheItem.fileName);
                                    if (cached) {
                                        cache.setDownloaded(uri, true);
                                        modified = true;
                                    } else {
                                        cache.setStatus(uri, CacheItem.CacheStatus.NONE);
                                        modified = true;
                                    }
                                }
                            }
                        }
                    }
                }
            }
            return modified;
        }

        @Override
        protected final void onCancelled() {

        }

        @Override
        protected final void onPostExecute(Object result) {
            // The Boolean returned by doInBackground; a redraw happens only when it is true, the
            // task was not cancelled and the list view still exists.
            Boolean modified = (Boolean) result;
            if (!isCancelled() && modified && recyclerView != null) {
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Posted to the handler when no item is pending for the wait dialog; removes that dialog and
     * toasts that track info could not be fetched.
     */
    final class PodcastTrackInfoErrorToast implements Runnable {
        final Podcast_1604925879_e8eac40671 owner;

        PodcastTrackInfoErrorToast(final Podcast_1604925879_e8eac40671 podcast_1604925879_e8eac40671) {
            owner = podcast_1604925879_e8eac40671;
        }

        @Override
        public final void run() {
            owner.removeDialog(DIALOG_WAIT_FOR_TRACK_INFO);

            Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
        }
    }
}
