/*
 * Drives a podcast episode list screen: it builds or loads a playlist, shows it in a RecyclerView,
 * and forwards playback, download, ringtone and share requests to background services. Playlists
 * come from a manager service through LOAD, EXPAND and SAVE intents. Their answers arrive as local
 * broadcasts that replace the playlist field, reconcile it with the audio service through
 * syncPlaylist and redraw the adapter. The audio and cache services are bound in onStart and
 * released in onStop, with flags guarding against binding twice, and the four broadcast receivers
 * follow the same start/stop pairing. CacheSyncTask runs in the background after each binding or
 * cache load, bringing stored cache states in line with files on storage and with the player.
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
 * Implements the adapter's item click and context menu callbacks. Row taps reach onItemClick and
 * long-presses reach onCreateItemContextMenu, whose menu items carry the row index as item id and
 * an action code as group id for onContextItemSelected to dispatch on.
 */
public class Podcast_1604926243_7b29bcefda extends MivorioActivity implements View.OnClickListener, PlaylistAdapter2.ItemClickListener, PlaylistAdapter2.ContextMenuListener {

    /**
     * Static, so it applies to every instance; when false, the download entries (groups 11 and 12)
     * are left out of a remote track's context menu.
     */
    private static boolean downloadMenuEnabled = true;

    /**
     * Shared by all instances of this activity; isAdEnabled asks it with the key "none".
     */
    private static MivorioActivity.AdHelper adController = new MivorioActivity.AdHelper();

    /**
     * Last position passed to applyColors other than -1.
     */
    private int selectedPosition;

    // Text we're currently displaying
    private String statusText;

    // Services and their broadcast receivers
    private AudioService audioService;
    /**
     * Each receiver is created and registered in onStart only while its field is null, and
     * unregistered and nulled in onStop, so it is registered at most once per start/stop cycle.
     */
    private AudioServiceReceiver audioServiceReceiver;
    /**
     * cacheServiceBound becomes true in the connection callback, while cacheServiceStarted is set
     * as soon as onStart asks for the binding; together they stop a second
     * startService/bindService before the first connection arrives. onStop resets both.
     */
    private boolean cacheServiceBound;
    private boolean cacheServiceStarted;
    private AudioCacheService audioCacheService;
    private AudioCacheServiceReceiver audioCacheReceiver;
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistReceiver;

    private LocalBroadcastManager broadcastManager;

    /**
     * Newest sync task; each service connection or cache LOADED broadcast replaces it with a fresh
     * one, and onStop cancels the one held here.
     */
    private CacheSyncTask cacheSyncTask;

    /**
     * Inflated view of dialog 2; onPrepareDialog fills it and onSaveInstanceState reads its scroll
     * offset.
     */
    private View trackInfoView;

    /**
     * Track info dialog content. showTrackInfo writes these, onPrepareDialog shows a section only
     * for a non-empty value, and onSaveInstanceState and onCreate carry them across recreation.
     */
    int infoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Track whose info is being fetched; set by context group 6, consumed by onPrepareDialog for
     * dialog 3, and cleared when the result arrives, the asset can't be opened or the progress
     * dialog is cancelled.
     */
    AudioItem pendingAudioItem;
    /**
     * Running info loader task; cancelled when the progress dialog is cancelled and in onDestroy.
     */
    TrackInfoTask metadataLoader;

    /**
     * isNewHtml treats a uri equal to this value as not new, which makes onPrepareDialog show
     * empty info for a live stream instead of starting a Downloader. Kept across recreation under
     * the key LastBad7Html.
     */
    volatile String lastBadHtml;

    /**
     * True when Playlist.isExpandable reports that the resource arrays need expanding; it decides
     * whether onRestart refreshes and onStop saves the playlist.
     */
    private boolean playlistExpandable;
    /**
     * Requests playing track 0 once playlist and service are both present; refreshAdapter and the
     * engine connection clear it after acting.
     */
    private boolean autoPlayPending;
    private boolean retainingInstance;

    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;

    /**
     * Refresh action item, held only when needsRefresh kept it in the menu; null otherwise, in
     * which case showRefreshAction just records progressActive.
     */
    private MenuItem refreshMenuItem;
    /**
     * True while a refresh indicator is owed but the menu item didn't exist yet to show it;
     * onCreateOptionsMenu expands the item when it sees this set.
     */
    private boolean progressActive;
    private boolean needsRefresh;
    /**
     * True while dialog 2 should be visible; its OK button and cancel listener reset it, and
     * onCreate reads it back to decide on an immediate playlist load.
     */
    boolean showingTrackInfo;

    /**
     * This activity's view of the episode list; it may become the very object the audio service
     * holds when the engine connection adopts the service's copy.
     */
    private Playlist playlist;
    private CacheSnapshot cacheIndex;

    private SeekBar seekBar;
    private TextView currentTimeView;
    private TextView trackTitleView;

    /**
     * Index passed to ActivityUtils.getActivityTitle when building the fallback share text.
     */
    int selectedIndex = -1;

    // While a permission is being requested, we hang on to the request type and track index
    private int pendingRingtoneType = -1;
    /**
     * The type value (1 ringtone, 2 notification, 3 alarm) also serves as the storage-permission
     * request code, which onRequestPermissionsResult maps back; both fields return to -1 when the
     * request completes, is refused or is cancelled.
     */
    private int pendingTrackIndex = -1;

    /**
     * Reread from PodcastPreferences on every onStart.
     */
    private PlayerType playbackMode = PlayerType.STREAM;

    /**
     * Single Toast reused by setRepeatMode across calls.
     */
    private Toast toast = null;

    private int primaryColor = -536870913;
    private int secondaryColor = -536870913;

    /**
     * engineBound tracks a live connection; engineBindRequested keeps onStart from binding again
     * while a bind issued earlier (there or in playTrack) is still pending. onStop clears both
     * after unbinding.
     */
    private boolean engineBound = false;
    private boolean engineBindRequested = false;

    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;

    private boolean shareEnabled = true;
    private boolean shareMenuEnabled = true;

    /**
     * Flipped by blinkTask each time it runs, alternating the current-time view between visible
     * and invisible.
     */
    private boolean blinkVisible = false;
    private final Handler handler = new Handler();
    /**
     * Display rotation read at the end of onCreate; -1 until then.
     */
    private int displayRotation = -1;

    /**
     * Track index from the launching intent's AutoPlayTrack extra, read only on a fresh start; -1
     * means none. Whichever of refreshAdapter or the engine connection first sees both playlist
     * and service acts on it and resets it.
     */
    private int autoPlayTrack = -1;

    /**
     * Connection to AudioService. On connect it reconciles playlists, starts a cache sync and runs
     * any pending auto-play; on disconnect it only clears engineBound and leaves audioService set.
     */
    private ServiceConnection engineConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder ss) {
            // The binder carries a reference to the service object, which is read here; the null
            // check below covers a null result.
            audioService = (AudioService) ((WeakBinder) ss).reference.get();
            engineBound = true;

            // Reconciling needs both sides; if the playlist hasn't arrived yet,
            // PlaylistManagerReceiver reconciles later through syncPlaylist.
            if ((playlist != null) && (audioService != null)) {
                // Adopt the service's playlist if it is the same as ours, otherwise hand ours over
                Playlist f = audioService.getPlaylist();
                // A service with no list or an empty one takes ours with auto-play on. If it holds
                // the same playlist, its instance is adopted so the adapter draws the service's
                // current index and state. A non-empty different list is left with the service
                // untouched.
                if ((f == null) || (f.size() == 0)) {
                    audioService.setPlaylist(playlist);
                    // Player type 2 is the same value every intent in this class puts in its
                    // PLAYER_TYPE extra.
                    audioService.playerType = 2;
                    audioService.setAutoPlay(true);
                } else {
                    if (playlist.isSamePlaylist(f)) {
                        playlist = f;
                        audioService.playerType = 2;
                        audioService.setAutoPlay(true);
                        PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.setPlaylist(f);
                        }
                    }
                }

                // Now that a player is known, the sync can mark the playing track's cache status.
                cacheSyncTask = new CacheSyncTask();
                if (cacheSyncTask != null) {
                    cacheSyncTask.execute(new Void[0]);
                }

                // A specific track from the launching intent wins over the generic first-track
                // request.
                if (autoPlayTrack >= 0) {
                    playTrack(autoPlayTrack);
                    autoPlayTrack = -1;
                    autoPlayPending = false;
                } else if (autoPlayPending) {
                    playTrack(0);
                    autoPlayPending = false;
                }
            }
            // goto_current_track's visibility depends on audioService, so the menu is rebuilt once
            // the service is known.
            supportInvalidateOptionsMenu();
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            engineBound = false;
        }
    };

    /**
     * Connection to AudioCacheService; after connecting it points the service at this activity's
     * cache file, hands it to the adapter and starts a sync.
     */
    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder ss) {
            audioCacheService = (AudioCacheService) ((WeakBinder) ss).reference.get();
            cacheServiceBound = true;
            // mergeAndDelete runs on the shared audio_cache.dat before this activity's own cache
            // file is selected; onStart repeats the same pair when the service is already bound.
            audioCacheService.mergeAndDelete("audio_cache.dat");
            audioCacheService.setCurrentFile("Podcast_1604926243_7b29bcefda_cache.dat");
            // Auto-play is switched on only when the audio service already holds this activity's
            // playlist.
            if ((audioService != null) && (playlist != null) && playlist.isSamePlaylist(audioService.getPlaylist())) {
                audioService.setAutoPlay(true);
            }

            // Pass the cache service to the adapter
            PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setCache(audioCacheService);
            }

            cacheSyncTask = new CacheSyncTask();
            if (cacheSyncTask != null) {
                cacheSyncTask.execute(new Void[0]);
            }
        }

        // Drops the cache snapshot and detaches the adapter so rows stop querying a service that
        // is gone.
        @Override
        public void onServiceDisconnected(ComponentName className) {
            cacheServiceBound = false;
            cacheIndex = null;
            PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setCache((CacheSnapshot) null);
            }
        }
    };

    /**
     * Each run flips the current-time view between visible and invisible; it does nothing until
     * that view has been found.
     */
    private BlinkTimer blinkTask = new BlinkTimer(new Runnable() {
        @Override
        public final void run() {
            if (currentTimeView != null) {
                currentTimeView.setVisibility(blinkVisible ? View.VISIBLE : View.INVISIBLE);
                blinkVisible = !blinkVisible;
            }
        }
    });

    /**
     * Updates the seek bar and elapsed time from the service position and reschedules itself one
     * second later while playing; a position of -1 shows as 0:00. It stops rescheduling when the
     * service isn't playing, and does nothing at all without a service or seek bar.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public final void run() {
            if ((audioService == null) || (seekBar == null)) {
            } else {
                int position = audioService.getPosition();
                if (position == -1) {
                    seekBar.setProgress(position);
                    if (currentTimeView == null) {
                        currentTimeView = (TextView) findViewById(R.id.time_current);
                    }
                    if (currentTimeView != null) {
                        currentTimeView.setText("0:00");
                    }
                } else {
                    seekBar.setProgress(position);
                    if (currentTimeView == null) {
                        currentTimeView = (TextView) findViewById(R.id.time_current);
                    }
                    if (currentTimeView != null) {
                        currentTimeView.setText(FormatUtils.formatMilliseconds(position));
                    }
                }
                if (audioService.isPlaying()) {
                    seekBar.postDelayed(progressUpdater, 1000L);
                }
            }
        }
    };

    /**
     * Ends the refresh indicator: collapses the refresh item's action view and clears
     * progressActive so a later menu creation doesn't expand it again.
     */
    private void stopProgress() {
        if (refreshMenuItem != null) {
            MenuItemCompat.collapseActionView(refreshMenuItem);
        }
        progressActive = false;
    }

    /**
     * Publishes the playlist to the manager first, then sends SAVE with this activity's JSON file
     * name; the manager's PLAYLIST_SAVED answer needs no handling in the receiver.
     */
    private void savePlaylist() {
        Intent intent = new Intent("com.mivorio.dev468896.app500418.Podcast_1604926243_7b29bcefda.PlaylistManager.action.SAVE", null, this, Podcast_1604926243_7b29bcefda_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", "Podcast_1604926243_7b29bcefda_playlist.json");
        Podcast_1604926243_7b29bcefda_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * PendingIntent that starts AudioService playing trackIndex of this playlist; group 11 hands
     * it to the cache service as the auto-play action. Callers pass a fresh request code from
     * RequestCodes.next() so separate requests don't collapse into one PendingIntent.
     */
    static PendingIntent createPlayPendingIntent(Context context, Playlist playlist, int trackIndex, String targetLabel, int requestCode) {
        return PendingIntent.getService(context, requestCode, buildPlayIntent(context, playlist, trackIndex, targetLabel), 0);
    }

    /**
     * Besides the track index and player type 2, packs the playlist id when there is a playlist,
     * the manager's action prefix, and a nested PendingIntent that sends a load request for this
     * activity's playlist file.
     */
    private static Intent buildPlayIntent(Context context, Playlist playlist, int trackIndex, String targetLabel) {
        Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, context, AudioService.class);
        intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
        intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
        if (playlist != null) {
            intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_ID", playlist.id);
        }
        intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_MANAGER_PREFIX", Podcast_1604926243_7b29bcefda_PlaylistManager.getActionPrefix());
        // The title extra is left out for a null or empty label.
        if ((targetLabel != null) && !targetLabel.isEmpty()) {
            intent.putExtra("com.mivorio.dev468896.app500418.extra.TITLE", targetLabel);
        }
        Intent loadIntent = Podcast_1604926243_7b29bcefda_PlaylistManager.createLoadIntent(context, "Podcast_1604926243_7b29bcefda_playlist.json");
        // The nested PendingIntent gets its own request code from RequestCodes.next(), separate
        // from the outer one.
        intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(context, RequestCodes.next(), loadIntent, 0));
        return intent;
    }

    /**
     * Builds the share text for a track. With a title: the title, then whichever of album, artist
     * and formatted date exist in parentheses, then a space and the uri. Without a title: the uri
     * alone, or an empty string. Example: title Intro, artist Ann, no album or year, uri ep1.mp3
     * gives Intro (Ann) ep1.mp3, which is then wrapped in the listening_to string; a null track
     * wraps an empty string.
     */
    private String describeTrack(AudioItem track) {
        String str;
        String album;
        String artist;
        String year;
        boolean isAlbum;
        boolean isArtist;
        boolean isYear;
        if (track == null) {
            str = "";
        } else {
            str = track.title;
            if ((str == null) || (str.length() <= 0)) {
                str = track.uri;
                if ((str != null) && (str.length() > 0)) {
                    str = track.uri;
                } else {
                    str = "";
                }
            } else {
                album = track.album;
                artist = track.artist;
                year = track.year;
                isAlbum = ((album != null) && (album.length() > 0));
                isArtist = ((artist != null) && (artist.length() > 0));
                isYear = ((year != null) && (year.length() > 0));
                if ((isAlbum || isArtist) || isYear) {
                    str = str + " (";
                    if (isAlbum) {
                        str = str + album;
                        if (isArtist) {
                            str = str + ", " + artist;
                        }
                        if (isYear) {
                            // The year string goes through DateParser and is shown as a date with
                            // abbreviated month in the device's locale format.
                            Date d = DateParser.parse(year);
                            str = str + ", " + DateUtils.formatDateTime(this, d.getTime(), DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_SHOW_DATE);
                        }
                    } else if (isArtist) {
                        str = str + artist;
                        if (isYear) {
                            Date d = DateParser.parse(year);
                            str = str + ", " + DateUtils.formatDateTime(this, d.getTime(), DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_SHOW_DATE);
                        }
                    } else if (isYear) {
                        Date d = DateParser.parse(year);
                        str = str + DateUtils.formatDateTime(this, d.getTime(), DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_SHOW_DATE);
                    }
                    str = str + ")";
                }
                // str holds at least the title here, so a space always separates it from the uri.
                if (str.length() > 0) {
                    str = str + " ";
                }
                str = str + track.uri;
            }
        }
        return getString(R.string.listening_to, str);
    }

    /**
     * Asks the playlist manager to load the saved JSON file, accepting a copy no older than
     * maxAgeMillis; onCreate passes 0 when a dialog is being restored and 86400000 (24 hours)
     * otherwise. The answer is PLAYLIST_LOADED, or PLAYLIST_NOT_LOADED, which makes the receiver
     * expand the resources instead.
     */
    private void loadPlaylist(long maxAgeMillis) {
        Intent intent = new Intent("com.mivorio.dev468896.app500418.Podcast_1604926243_7b29bcefda.PlaylistManager.action.LOAD", null, this, Podcast_1604926243_7b29bcefda_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", "Podcast_1604926243_7b29bcefda_playlist.json");
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(intent);
    }

    /**
     * Receives a loader's result: clears the loader and pending item at once, then on the main
     * thread swaps the progress dialog for the info dialog. A null result or the
     * DownloadResult.empty() instance (compared by reference) leaves only the item title and no
     * stream statistics; otherwise the song title follows after a blank line, and status, listener
     * counts, peak, maximum and bitrate form the stream section, one per line.
     */
    void showTrackInfo(final AudioItem item, final DownloadResult result) {
        metadataLoader = null;
        pendingAudioItem = null;
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public final void run() {
                    removeDialog(3);
                    String str;
                    String temp;
                    if ((result == null) || (result == DownloadResult.empty())) {
                        trackInfoTitle = item.title;
                        str = "";
                    } else {
                        temp = System.getProperty("line.separator");
                        if (result.getSongTitle().length() > 0) {
                            trackInfoTitle = item.title + temp + temp + result.getSongTitle();
                        } else {
                            trackInfoTitle = item.title;
                        }
                        str = getString(result.online != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline) + temp + getString(R.string.metadata_current_listeners, result.currentListeners, result.uniqueListeners) + temp + getString(R.string.metadata_peak_listeners, result.peakListeners) + temp + getString(R.string.metadata_max_listeners, result.maxListeners) + temp + getString(R.string.metadata_bitrate, result.bitrate);
                    }
                    trackInfoShoutcast = str;
                    // Artist, album and year are always blanked here, so onPrepareDialog hides
                    // those three sections.
                    trackInfoArtist = "";
                    trackInfoAlbum = "";
                    trackInfoYear = "";
                    trackInfoDescription = item.description;
                    // A freshly shown dialog starts scrolled to the top rather than at an older
                    // saved offset.
                    infoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(2);
                    isNewHtml(item.uri);
                }
            });
        }
    }

    /**
     * Applies the mode to the service and the local playlist, stores its name as REPEAT_MODE in
     * the named preferences file, and shows message in a toast unless it is null or empty. commit
     * writes synchronously on the calling thread.
     */
    private void setRepeatMode(Playlist.RepeatMode repeatMode, String message) {
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }
        if (playlist != null) {
            playlist.repeatMode = repeatMode;
        }
        SharedPreferences preferences = getSharedPreferences("com.mivorio.dev468896.app500418.SoundBoardActivity", Context.MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }
        if ((message != null) && (message.length() > 0)) {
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
     * The same listener serves OK and Cancel and tells them apart by its which argument; back or
     * an outside tap goes to cancelListener.
     */
    private void showConfirmDialog(String message, DialogInterface.OnClickListener listener, DialogInterface.OnCancelListener cancelListener) {
        new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).setOnCancelListener(cancelListener).create().show();
    }

    /**
     * False for a null cache or a null or empty path; otherwise resolves the path through the
     * cache service and checks that the file exists. CacheSyncTask calls it from its background
     * thread.
     */
    static boolean hasCachedFile(AudioCacheService cache, String path) {
        boolean x;
        if ((cache != null) && (path != null) && (path.length() > 0)) {
            String file;
            file = cache.getFilePath(path);
            x = new File(file).exists();
        } else {
            x = false;
        }
        return x;
    }

    /**
     * False for null and for the uri stored in lastBadHtml, true for anything else.
     */
    private boolean isNewHtml(String html) {
        return (html != null) && !html.equals(lastBadHtml);
    }

    /**
     * Storage step of setting a ringtone, reached once system settings may be written. Stores the
     * request, then either runs it directly when storage permission is already granted or asks for
     * it, showing the rationale dialog first when Android wants one. The request code is the
     * ringtone type, so onRequestPermissionsResult knows which kind to set.
     */
    private void requestWriteSettings(int ringtoneType, int trackIndex) {
        pendingRingtoneType = ringtoneType;
        pendingTrackIndex = trackIndex;
        int permission = ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE");
        if (permission != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                showConfirmDialog(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                // pendingRingtoneType still holds the value stored on entry,
                                // because only the negative and cancel paths reset it.
                                ActivityCompat.requestPermissions(Podcast_1604926243_7b29bcefda.this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, pendingRingtoneType);
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                            default:
                                pendingRingtoneType = -1;
                                pendingTrackIndex = -1;
                                break;
                        }
                    }
                }, new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialog) {
                        pendingRingtoneType = -1;
                        pendingTrackIndex = -1;
                    }
                });
            } else {
                ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, pendingRingtoneType);
            }
        } else {
            // Types 1, 2 and 3 map to RingtoneManager's ringtone, notification and alarm; any
            // other value only reaches the reset below.
            switch (pendingRingtoneType) {
                case 1:
                    setRingtone(pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
                    break;
                case 2:
                    setRingtone(pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                case 3:
                    setRingtone(pendingTrackIndex, RingtoneManager.TYPE_ALARM);
                    break;
            }
            pendingRingtoneType = -1;
            pendingTrackIndex = -1;
        }
    }

    /**
     * Static helper that hands a freshly loaded playlist to the service without losing its place.
     * If the service's list passes matches against the activity's current list, the new list
     * simply inherits the playback state. Otherwise, if isSamePlaylist holds between the service's
     * list and the new one, the current track is located again in the new list. Any other list
     * makes it return without touching the service. A service holding no list receives the new one
     * directly.
     */
    static void syncPlaylist(Podcast_1604926243_7b29bcefda p1, Playlist newLoadedPlaylist) {
        Playlist oldLoadedPlaylist;
        boolean isCurrentList;
        boolean isTrackPlaying;
        int currentIndex;
        int targetIndex;
        AudioItem currentTrack;

        if ((p1.audioService != null) && (newLoadedPlaylist != null)) {
            oldLoadedPlaylist = p1.audioService.getPlaylist();
            if (oldLoadedPlaylist != null) {
                Playlist.prepare();
                isTrackPlaying = oldLoadedPlaylist.matches((Object) p1.playlist);
                if (!isTrackPlaying) {
                    isCurrentList = oldLoadedPlaylist.isSamePlaylist(newLoadedPlaylist);
                    if (isCurrentList) {
                        // Keep the service's current track selected in the new playlist
                        currentIndex = oldLoadedPlaylist.getCurrentIndex();
                        // Example: the service plays item X at index 3, and a refreshed feed puts
                        // a new episode first, so getItem(3) is no longer X. indexOf finds X at 4,
                        // or indexOfUri does when equality fails, and index 4 becomes current. If
                        // X is absent, -1 fails isValidIndex and the new list's index is left as
                        // it was.
                        if ((currentIndex == -1) || !AudioItem.areSame(newLoadedPlaylist.getItem(currentIndex), p1.audioService.getCurrentItem())) {
                            currentTrack = p1.audioService.getCurrentItem();
                            if (currentTrack != null) {
                                targetIndex = newLoadedPlaylist.indexOf(currentTrack);
                                if (targetIndex == -1) {
                                    targetIndex = newLoadedPlaylist.indexOfUri(currentTrack.uri);
                                }
                                currentIndex = targetIndex;
                            } else {
                                currentIndex = -1;
                            }
                        }
                        isTrackPlaying = newLoadedPlaylist.isValidIndex(currentIndex);
                        if (isTrackPlaying) {
                            newLoadedPlaylist.setCurrentIndex(currentIndex);
                        }
                    } else {
                        return;
                    }
                }
                // Copies the service's playback state into the new list; the context menu reads it
                // back through playlist.state.
                newLoadedPlaylist.state = p1.audioService.getState();
            }
            // Reached when the lists matched, the current track was relocated, or the service had
            // no list.
            p1.audioService.setPlaylist(newLoadedPlaylist);
            p1.audioService.playerType = 2;
        }
    }

    /**
     * Keeps the text in statusText so onCreate can restore it, and shows it in the title view,
     * looking the view up again whenever the cached reference was cleared.
     */
    private void setTrackTitle(String title) {
        statusText = title;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    /**
     * First step when the app may not yet write system settings: after OK it opens the system
     * write-settings screen for this package with request code 50, and onActivityResult continues
     * with requestWriteSettings if writing is then allowed.
     */
    private void requestWriteSettingsDialog(int ringtoneType, int trackIndex) {
        pendingRingtoneType = ringtoneType;
        pendingTrackIndex = trackIndex;
        showConfirmDialog(getString(R.string.write_settings_permission_request), new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE: {
                        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        intent.setData(Uri.parse("package:com.mivorio.dev468896.app500418"));
                        startActivityForResult(intent, 50);
                        break;
                    }
                    case DialogInterface.BUTTON_NEGATIVE:
                    default:
                        pendingRingtoneType = -1;
                        pendingTrackIndex = -1;
                        break;
                }
            }
        }, new DialogInterface.OnCancelListener() {
            @Override
            public final void onCancel(DialogInterface dialog) {
                pendingRingtoneType = -1;
                pendingTrackIndex = -1;
            }
        });
    }

    /**
     * Checks in order that storage is mounted, a playlist exists, the index is valid, the track
     * isn't a live stream and, for the ringtone type only, that the device has telephony; each
     * failure shows a toast and stops. On success SetRingtoneService gets the item, the playlist
     * folder and the type.
     */
    private void setRingtone(int trackIndex, int ringtoneType) {
        boolean isExternalStorageMounted = isExternalStorageMounted();
        String context;
        if (isExternalStorageMounted) {
            if (playlist == null) {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                return;
            }
            AudioItem track;
            if (playlist.isValidIndex(trackIndex)) {
                track = playlist.getItem(trackIndex);
            } else {
                track = null;
            }
            if (track != null) {
                if (track.type.isLiveStream()) {
                    Toast toast1 = Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG);
                    toast1.show();
                    return;
                }
                boolean isPhone = isPhone();
                // Notification and alarm sounds are allowed on devices without telephony; only the
                // ringtone needs it.
                if ((!isPhone) && (ringtoneType == RingtoneManager.TYPE_RINGTONE)) {
                    Toast toast1 = Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG);
                    toast1.show();
                    return;
                }
                context = playlist.folder;
                Intent intent = new Intent(this, SetRingtoneService.class);
                intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.AUDIO_ITEM", track);
                intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.AUDIO_FOLDER", context);
                intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                startService(intent);
            } else {
                Toast toast1 = Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG);
                toast1.show();
            }
        } else {
            context = getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType));
            Toast toast1 = Toast.makeText(this, context, Toast.LENGTH_LONG);
            toast1.show();
        }
    }

    /**
     * Makes trackIndex current in the local playlist, hands the playlist to the service and sends
     * its play action, resuming at a cached position when one exists. Nothing is sent when the
     * adapter has no item at that index or the service isn't connected yet.
     */
    private void playTrack(int trackIndex) {
        PlaylistAdapter2 adapter;
        AudioItem item;
        Intent intent;

        if (playlist != null) {
            playlist.setCurrentIndex(trackIndex);
        }
        adapter = (PlaylistAdapter2) recyclerView.getAdapter();
        item = null;
        if (adapter != null) {
            item = adapter.getItem(trackIndex);
        }
        if ((item != null) && (audioService != null)) {
            audioService.setPlaylist(playlist);
            audioService.playerType = 2;
            audioService.setAutoPlay(true);
            intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
            if (audioCacheService != null) {
                // A stored position of 0 or more goes out as SEEK_TO, so a stored 61000 is sent as
                // 61000; a negative value sends no seek and playback starts from the beginning.
                int position = audioCacheService.getPosition(item.uri);
                if (position >= 0) {
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", position);
                }
            }
            startService(intent);
            // Dropping the cached view makes the next setTrackTitle look it up afresh.
            trackTitleView = null;
            // Binds with the same intent if no connection exists yet; engineBindRequested keeps
            // onStart from issuing a second bind meanwhile.
            if (!engineBound) {
                engineBindRequested = true;
                bindService(intent, engineConnection, Context.BIND_AUTO_CREATE);
            }
        }
    }

    /**
     * Display name for the three RingtoneManager types; any other value throws
     * IllegalArgumentException. Each call in this class passes one of the three.
     */
    private String getRingtoneTypeName(int ringtoneType) {
        int resourceId;
        switch (ringtoneType) {
            case RingtoneManager.TYPE_RINGTONE:
                resourceId = R.string.ringtone;
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                resourceId = R.string.notification_sound;
                break;
            case RingtoneManager.TYPE_ALARM:
                resourceId = R.string.alarm_sound;
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }
        return getString(resourceId);
    }

    /**
     * Returns OFF in every case; indicator_repeat and both playlist receivers take their repeat
     * mode from here.
     */
    private static Playlist.RepeatMode getPlaylistRepeat() {
        return Playlist.RepeatMode.OFF;
    }

    private static String getEventName() {
        return "Podcast".toLowerCase() + "_event";
    }

    /**
     * Rebuilds the playlist from resources: publishes a playlist built by the expander with this
     * activity's id, MANUAL source, shuffle order and repeat OFF, then asks the manager to fill it
     * from the file, title, description and type arrays and to save the result to the JSON file.
     * The manager's PLAYLIST_EXPANDED or ERROR broadcast ends the progress that showRefreshAction
     * starts here.
     */
    private void expandPlaylist() {
        Intent intent = new Intent("com.mivorio.dev468896.app500418.Podcast_1604926243_7b29bcefda.PlaylistManager.action.EXPAND", null, getApplicationContext(), Podcast_1604926243_7b29bcefda_PlaylistManager.class);
        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
        expander.id = "Podcast_1604926243_7b29bcefda/podcast_playlist_194";
        expander.source = Playlist.PlaylistSource.MANUAL;
        expander.shuffleMode = getPlaylistOrder();
        expander.repeatMode = Playlist.RepeatMode.OFF;
        expander.activityClassName = "com.mivorio.dev468896.app500418.Podcast_1604926243_7b29bcefda_Episode";
        Podcast_1604926243_7b29bcefda_PlaylistManager.setCurrentPlaylist(expander.build());
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILES_RES_ID", R.array.Podcast_1604926243_7b29bcefda_track_files);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TITLES_RES_ID", R.array.Podcast_1604926243_7b29bcefda_track_titles);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Podcast_1604926243_7b29bcefda_track_descriptions);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Podcast_1604926243_7b29bcefda_track_types);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", "Podcast_1604926243_7b29bcefda_playlist.json");
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);
        showRefreshAction();
    }

    /**
     * Binds the current playlist to the list, creating the adapter on first use, restores the
     * saved scroll position and then runs any pending auto-play. Auto-play starts only when the
     * service is stopped, or paused on a different playlist; a service already playing or paused
     * on this one keeps going and the request is dropped.
     */
    private void refreshAdapter() {
        if (recyclerView == null) {
            return;
        }
        // The new adapter gets this activity as context, item click listener and context menu
        // listener, plus whatever cache service is bound so far.
        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(new PlaylistAdapter2(this, this, this, playlist, audioCacheService, R.layout.podcast_list_row_podcast_1604926243_7b29bcefda));
        } else {
            PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
                if (audioCacheService != null) {
                    adapter.setCache(audioCacheService);
                }
            }
        }
        restoreScrollPosition();
        // Start a pending auto-play once both the playlist and the service are available
        if ((playlist != null) && (audioService != null)) {
            if (autoPlayTrack >= 0) {
                boolean isCurrentList = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !isCurrentList)) {
                    playTrack(autoPlayTrack);
                }
                autoPlayTrack = -1;
            } else {
                if (!autoPlayPending) {
                    return;
                }
                boolean isCurrentList = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !isCurrentList)) {
                    playTrack(0);
                }
            }
            autoPlayPending = false;
        }
    }

    /**
     * Shuffle order given to every playlist built or reloaded here; it starts as SEQUENTIAL.
     */
    private Playlist.ShuffleMode getPlaylistOrder() {
        Playlist.ShuffleMode order = Playlist.ShuffleMode.SEQUENTIAL;
        if (order == null) {
            if (playlist != null) {
                order = playlist.shuffleMode;
            } else if (audioService != null) {
                order = audioService.getShuffleMode();
            } else {
                order = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }
        return order;
    }

    /**
     * Scrolls to the listIndex written by saveScrollPosition, or to row 0 when nothing was saved.
     */
    private void restoreScrollPosition() {
        SharedPreferences preferences = getPreferences(0);
        if (preferences != null) {
            int index = preferences.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(index);
            }
        }
    }

    /**
     * Saves the first fully visible row (0 if none is fully visible) and, with a playlist, its
     * state name and current index, into this activity's private preferences. Runs in onPause and
     * before a refresh.
     */
    private void saveScrollPosition() {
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
     * True when the service holds this activity's playlist; the prev/next buttons and
     * AudioServiceReceiver depend on it.
     */
    private boolean isPlayingPlaylist() {
        return (audioService != null) && (playlist != null) && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    /**
     * Before Android 6.0 writing settings is granted at install, so the answer there is always
     * true.
     */
    private boolean canWriteSettings() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? Settings.System.canWrite(this) : true;
    }

    /**
     * PHONE_TYPE_NONE is 0, so a device without telephony gives false; a missing TelephonyManager
     * is counted as a phone.
     */
    private boolean isPhone() {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService("phone");
        return (telephonyManager == null) || (telephonyManager.getPhoneType() != 0);
    }

    private static boolean isExternalStorageMounted() {
        return "mounted".equals(Environment.getExternalStorageState());
    }

    /**
     * Expands the refresh item's action view when the item exists; otherwise sets progressActive
     * so onCreateOptionsMenu expands it once the item is created.
     */
    private void showRefreshAction() {
        boolean startWhenReady;
        if (refreshMenuItem != null) {
            MenuItemCompat.expandActionView(refreshMenuItem);
            startWhenReady = false;
        } else {
            startWhenReady = true;
        }
        progressActive = startWhenReady;
    }

    /**
     * Only records the position; -1 keeps the previous one.
     */
    @Override
    protected final void applyColors(int position, int offset) {
        if (position != -1) {
            selectedPosition = position;
        }
    }

    /**
     * Builds the long-press menu for row index. Each item's id is the index and its group is the
     * action onContextItemSelected runs: 11 download and play, 12 download, 13 cancel download, 14
     * stream, 15 play, 16 pause, 17 stop, 18 rewind, 19 delete, 4 share. Playback and download
     * entries need a bound cache service; share is added whenever it is enabled.
     */
    @Override
    public final void onCreateItemContextMenu(ContextMenu menu, int index) {
        if ((playlist != null) && playlist.isValidIndex(index)) {
            AudioItem track = playlist.getItem(index);
            if (track != null) {
                menu.setHeaderTitle(track.title);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (audioCacheService != null) {
                boolean isCurrent = true;
                // Remote, not a local file and not yet cached: the download and stream branch.
                // Every other track takes the local branch below.
                if ((track != null) && track.isRemote() && !track.isLocalFile() && !audioCacheService.isCached(track.uri)) {
                    if (downloadMenuEnabled) {
                        CacheItem.CacheStatus status;
                        // Downloading is offered unless the track is queued, downloading,
                        // downloaded or playing; for example a track whose status is STREAMING
                        // gets Download but not Download and play.
                        boolean canDownload = (audioCacheService != null)
                                && ((status = audioCacheService.getStatus(track.uri)) != CacheItem.CacheStatus.QUEUED)
                                && (status != CacheItem.CacheStatus.DOWNLOADING)
                                && (status != CacheItem.CacheStatus.DOWNLOADED)
                                && (status != CacheItem.CacheStatus.PLAYING);
                        if (canDownload) {
                            if (audioCacheService.getStatus(track.uri) != CacheItem.CacheStatus.STREAMING) {
                                menu.add(11, index, 0, R.string.audio_context_menu_download_and_play);
                            }
                            menu.add(12, index, 0, R.string.audio_context_menu_download);
                        }
                    }
                    if ((audioCacheService != null) && (audioCacheService.getStatus(track.uri) == CacheItem.CacheStatus.DOWNLOADING)) {
                        menu.add(13, index, 0, R.string.audio_context_menu_cancel_download);
                    }
                    CacheItem.CacheStatus streamStatus;
                    // Streaming is offered unless the track is already streaming, downloading,
                    // downloaded or playing.
                    boolean canStream = (audioCacheService != null)
                            && ((streamStatus = audioCacheService.getStatus(track.uri)) != CacheItem.CacheStatus.STREAMING)
                            && (streamStatus != CacheItem.CacheStatus.DOWNLOADING)
                            && (streamStatus != CacheItem.CacheStatus.DOWNLOADED)
                            && (streamStatus != CacheItem.CacheStatus.PLAYING);
                    if (canStream) {
                        menu.add(14, index, 0, R.string.audio_context_menu_stream);
                    }
                    // isCurrent needs the service to hold this playlist with index as its current
                    // track, so audioService is non-null whenever isCurrent is true below.
                    if (!((audioService != null) && playlist.isSamePlaylist(audioService.getPlaylist())) || !playlist.isCurrentIndex(index)) {
                        isCurrent = false;
                    }
                    if (isCurrent && audioService.isPlaying()) {
                        menu.add(16, index, 0, R.string.audio_context_menu_pause);
                    }
                    if (isCurrent && (audioService.isPlaying() || audioService.isPaused())) {
                        menu.add(17, index, 0, R.string.audio_context_menu_stop);
                        if ((audioService != null) && (audioService.getPosition() > 0)) {
                            menu.add(18, index, 0, R.string.audio_context_menu_rewind);
                        }
                    } else if (audioCacheService.getPosition(track.uri) > 0) {
                        menu.add(18, index, 0, R.string.audio_context_menu_rewind);
                    }
                } else {
                    if (!((audioService != null) && playlist.isSamePlaylist(audioService.getPlaylist())) || !playlist.isCurrentIndex(index)) {
                        isCurrent = false;
                    }
                    // This branch reads the playlist's own state, which syncPlaylist copies from
                    // the service, instead of asking the service.
                    AudioService.PlaybackState state = playlist.state;
                    // Play is hidden only for the current track while it is playing.
                    if (!isCurrent || (state != AudioService.PlaybackState.Playing)) {
                        menu.add(15, index, 0, R.string.audio_context_menu_play);
                    }
                    if (isCurrent) {
                        if ((state == AudioService.PlaybackState.Playing) || (state == AudioService.PlaybackState.Preparing)) {
                            menu.add(16, index, 0, R.string.audio_context_menu_pause);
                        }
                        if (state != AudioService.PlaybackState.Stopped) {
                            menu.add(17, index, 0, R.string.audio_context_menu_stop);
                        }
                        if ((audioService != null) && (audioService.getPosition() > 0)) {
                            menu.add(18, index, 0, R.string.audio_context_menu_rewind);
                        }
                    } else if (audioCacheService.getPosition(track.uri) > 0) {
                        menu.add(18, index, 0, R.string.audio_context_menu_rewind);
                    }
                    // Delete appears only for a track the cache reports as cached.
                    if ((track != null) && audioCacheService.isCached(track.uri)) {
                        menu.add(19, index, 0, R.string.audio_context_menu_delete);
                    }
                }
            }
            if (shareEnabled) {
                menu.add(4, index, 0, R.string.audio_context_menu_share);
            }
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

    @Override
    protected final String getActivityType() {
        return "Podcast";
    }

    /**
     * Opens the episode screen for the tapped row after publishing the playlist to the manager;
     * the launch is handed to AdLoader.showInterstitial wrapped in an IntentLauncher. CLEAR_TOP
     * clears activities above an existing episode screen instead of stacking a new one on top.
     */
    @Override
    public final void onItemClick(int index) {
        if (index < 0) {
            return;
        }
        Intent intent = new Intent(this, Podcast_1604926243_7b29bcefda_Episode.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("TRACK_INDEX", index);
        Podcast_1604926243_7b29bcefda_PlaylistManager.setCurrentPlaylist(playlist);
        AdLoader.showInterstitial(this, new IntentLauncher(this, intent));
    }

    @Override
    protected final String getActivityTitle() {
        return getString(R.string.Podcast_1604926243_7b29bcefda_activity_title);
    }

    @Override
    protected final boolean isAdEnabled() {
        return adController.isEnabled(this, "none");
    }

    @Override
    protected final void setContentLayout() {
        setContentView(R.layout.audio_main);
    }

    @Override
    public final void loadAds() {
        super.loadAds();
        AdLoader.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    /**
     * Request code 50 comes back from the write-settings screen opened by
     * requestWriteSettingsDialog. If writing is now allowed and a request is pending, it moves on
     * to the storage-permission step; otherwise the pending request is dropped.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 50) {
            if (canWriteSettings()) {
                if ((pendingRingtoneType != -1) && (pendingTrackIndex != -1)) {
                    requestWriteSettings(pendingRingtoneType, pendingTrackIndex);
                }
            } else {
                pendingRingtoneType = -1;
                pendingTrackIndex = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Transport buttons. Play, pause and stop go to the service as start intents; prev and next
     * use the service only when it holds this playlist, and otherwise just move the local cursor
     * and redraw the list.
     */
    @Override
    public void onClick(View view) {
        if (view == null) {
            return;
        }
        switch (view.getId()) {
            case R.id.play:
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 2;
                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    // Plays the playlist's current index, or 0 without a playlist.
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", (playlist != null) ? playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
                    startService(intent);
                    getEventName();
                    getString(R.string.Podcast_1604926243_7b29bcefda_activity_title);
                }
                break;
            case R.id.pause:
                if (audioService != null) {
                    startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                }
                break;
            case R.id.stop:
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
                break;
            case R.id.prev:
                if (isPlayingPlaylist()) {
                    startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
                } else if (playlist != null) {
                    playlist.previous();
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.next:
                if (isPlayingPlaylist()) {
                    startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
                } else if (playlist != null) {
                    playlist.next(Playlist.AdvanceReason.MANUAL);
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.indicator_shuffle: {
                boolean shuffle = (getPlaylistOrder() == Playlist.ShuffleMode.SEQUENTIAL);
                int stringId = shuffle ? R.string.audio_shuffle_is_on : R.string.audio_shuffle_is_off;
                getString(stringId);
                break;
            }
            case R.id.indicator_repeat:
                // getPlaylistRepeat returns OFF, so this takes the first case and switches to
                // single-track repeat with a toast.
                switch (getPlaylistRepeat()) {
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

    /**
     * Runs the action chosen from the menu built in onCreateItemContextMenu, reading the group as
     * the action and the item id as the row index. Items with id -1 or an unknown group go to the
     * superclass.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        boolean used = true;
        int index = item.getItemId();
        if (index == -1) {
            return super.onContextItemSelected(item);
        }
        switch (item.getGroupId()) {
            case 1: {
                // Groups 1 to 3 set the track as ringtone, notification or alarm; each is gated by
                // its enabled flag and goes through the write-settings dialog first when the app
                // can't yet write system settings.
                if (ringtoneEnabled) {
                    if (canWriteSettings()) {
                        requestWriteSettings(1, index);
                    } else {
                        requestWriteSettingsDialog(1, index);
                    }
                }
                break;
            }
            case 2: {
                if (notificationEnabled) {
                    if (canWriteSettings()) {
                        requestWriteSettings(2, index);
                    } else {
                        requestWriteSettingsDialog(2, index);
                    }
                }
                break;
            }
            case 3: {
                if (alarmEnabled) {
                    if (canWriteSettings()) {
                        requestWriteSettings(3, index);
                    } else {
                        requestWriteSettingsDialog(3, index);
                    }
                }
                break;
            }
            case 4: {
                if (shareEnabled) {
                    Intent intent = null;
                    if (playlist != null) {
                        AudioItem track = playlist.getItem(index);
                        if (track != null) {
                            String text = describeTrack(track);
                            // An empty text falls back to listening_to built from the activity
                            // title.
                            if (text.length() == 0) {
                                String title = ActivityUtils.getActivityTitle(this, selectedIndex);
                                text = getString(R.string.listening_to, title);
                            }
                            intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_TEXT, text);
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
            // Stores the track and opens the progress dialog; onPrepareDialog for id 3 then starts
            // the matching loader.
            case 6: {
                if (playlist != null) {
                    AudioItem track = playlist.getItem(index);
                    if (track != null) {
                        pendingAudioItem = track;
                        showDialog(3);
                    }
                }
                break;
            }
            case 11: {
                if (playlist != null) {
                    AudioItem track = playlist.getItem(index);
                    // Only remote tracks that aren't live streams can be downloaded.
                    if ((track != null) && track.isRemote() && !track.type.isLiveStream()) {
                        int requestCode = RequestCodes.next();
                        // The PendingIntent is handed to the cache service as the auto-play action
                        // for this row; without a bound service the same request goes out as a
                        // DOWNLOAD intent carrying AUTOPLAY and AUTOPLAY_INTENT extras.
                        PendingIntent playIntent = createPlayPendingIntent(this, playlist, index, track.title, requestCode);
                        if (playIntent != null) {
                            if (audioCacheService != null) {
                                audioCacheService.download(track.uri, false, true, playIntent);
                            } else {
                                Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", track.uri);
                                intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", true);
                                intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY_INTENT", playIntent);
                                startService(intent);
                            }
                            getEventName();
                            getString(R.string.Podcast_1604926243_7b29bcefda_activity_title);
                        } else {
                            Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                        }
                    }
                }
                break;
            }
            // Plain download: the same track checks as group 11, no auto-play, through the bound
            // service or a DOWNLOAD intent with AUTOPLAY false.
            case 12:
                if (playlist != null) {
                    AudioItem track = playlist.getItem(index);
                    if ((track != null) && track.isRemote() && !track.type.isLiveStream()) {
                        if (audioCacheService != null) {
                            audioCacheService.download(track.uri, false);
                        } else {
                            Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", track.uri);
                            intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
                            startService(intent);
                        }
                    }
                }
                break;
            // Cancelling needs a bound cache service; with none bound nothing happens.
            case 13:
                if (playlist != null) {
                    if (audioCacheService != null) {
                        AudioItem track = playlist.getItem(index);
                        if (track != null) {
                            String from = track.uri;
                            audioCacheService.cancelDownload(from);
                        }
                    }
                }
                break;
            // Stream and play both go through playTrack, which resumes from a cached position when
            // one is stored.
            case 14:
            case 15:
                playTrack(index);
                getEventName();
                getString(R.string.Podcast_1604926243_7b29bcefda_activity_title);
                break;
            // Pause and stop act only when the row is the service's current track in this
            // playlist.
            case 16:
                if ((audioService != null) && (playlist != null)) {
                    boolean isPlaylistLoaded = playlist.isSamePlaylist(audioService.getPlaylist());
                    if (isPlaylistLoaded && playlist.isCurrentIndex(index)) {
                        audioService.playerType = 2;
                        audioService.setAutoPlay(true);
                        Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                        startService(intent);
                    }
                }
                break;
            case 17:
                if ((audioService != null) && (playlist != null)) {
                    boolean isPlaylistLoaded = playlist.isSamePlaylist(audioService.getPlaylist());
                    if (isPlaylistLoaded && playlist.isCurrentIndex(index)) {
                        audioService.playerType = 2;
                        audioService.setAutoPlay(true);
                        Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                        startService(intent);
                    }
                }
                break;
            // Rewind: for the current track the service seeks to 0 and the cached position is
            // reset; for any other row only the cached position is reset. The list redraws when
            // either happened.
            case 18: {
                if ((audioService != null) && (playlist != null)) {
                    boolean refresh = false;
                    boolean isPlaylistLoaded = playlist.isSamePlaylist(audioService.getPlaylist());
                    if (isPlaylistLoaded && playlist.isCurrentIndex(index)) {
                        audioService.playerType = 2;
                        audioService.setAutoPlay(true);
                        audioService.seekTo(0);
                        if (audioCacheService != null) {
                            audioCacheService.setPosition(playlist.getUri(index), 0);
                        }
                        refresh = true;
                    } else if (audioCacheService != null) {
                        audioCacheService.setPosition(playlist.getUri(index), 0);
                        refresh = true;
                    }
                    if (refresh) {
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            }
            // Removes the cached file through the bound service, or through a DELETE intent when
            // none is bound; the later DELETED broadcast shows a toast for tracks in this
            // playlist.
            case 19:
                if (playlist != null) {
                    AudioItem track = playlist.getItem(index);
                    if (track != null) {
                        String from = track.uri;
                        if (audioCacheService != null) {
                            audioCacheService.delete(from);
                        } else {
                            Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", from);
                            startService(intent);
                        }
                    }
                }
                break;
            default:
                used = false;
                break;
        }
        if (!used) {
            return super.onContextItemSelected(item);
        }
        return true;
    }

    /**
     * Sets up the list, restores dialog and progress state from a saved bundle, and starts getting
     * the playlist: a load from the manager when the resources need expanding, or a playlist built
     * directly from resource arrays otherwise. While the manager is already loading or expanding,
     * no new request is sent and only the progress action is restored.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        broadcastManager = LocalBroadcastManager.getInstance(this);

        boolean deleteIntent;
        deleteIntent = false;

        setActivityTitle(R.string.Podcast_1604926243_7b29bcefda_activity_title);

        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);

        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            // deleteIntent becomes true when a track info dialog was showing or still loading;
            // such a restore asks for a load with a maximum age of 0.
            deleteIntent = showingTrackInfo;
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            pendingAudioItem = savedInstanceState.getParcelable("GettingTrackInfo");
            deleteIntent |= (pendingAudioItem != null);
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            infoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                setTrackTitle(statusText);
            }

            progressActive = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needsRefresh = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        Intent intent2 = getIntent();
        // The auto-play extra is read only on a fresh start, so recreation doesn't play the track
        // again.
        if ((intent2 != null) && (savedInstanceState == null)) {
            autoPlayTrack = intent2.getIntExtra("AutoPlayTrack", -1);
            intent2.getBooleanExtra("fromNotification", false);
        }

        autoPlayPending = false;
        // A request already running in the manager will answer through PLAYLIST_LOADED or
        // PLAYLIST_EXPANDED, so none is sent again.
        if (!Podcast_1604926243_7b29bcefda_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Podcast_1604926243_7b29bcefda_track_types, R.array.Podcast_1604926243_7b29bcefda_track_files);
            if (playlistExpandable) {
                long age;
                this.needsRefresh = true;
                // A restored dialog needs a fresh playlist right away
                if (showingTrackInfo || deleteIntent) {
                    age = 0;
                } else {
                    // 86400000 ms is 24 hours, so a saved playlist up to a day old is reused.
                    age = 86400000;
                }
                this.loadPlaylist(age);
            } else {
                // Resources that don't need expanding become the playlist right here, and the list
                // is filled at once.
                Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
                expander.id = "Podcast_1604926243_7b29bcefda/podcast_playlist_194";
                Playlist.PlaylistExpander s = expander.addTracks(this, R.array.Podcast_1604926243_7b29bcefda_track_files, R.array.Podcast_1604926243_7b29bcefda_track_titles, R.array.Podcast_1604926243_7b29bcefda_track_descriptions, R.array.Podcast_1604926243_7b29bcefda_track_types);
                s.source = Playlist.PlaylistSource.MANUAL;
                s.shuffleMode = getPlaylistOrder();
                s.repeatMode = Playlist.RepeatMode.OFF;
                s.activityClassName = "com.mivorio.dev468896.app500418.Podcast_1604926243_7b29bcefda_Episode";
                this.playlist = s.build();
                refreshAdapter();
            }
        } else {
            // A recreated activity keeps the flags restored from its bundle; only a fresh start
            // recomputes them.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Podcast_1604926243_7b29bcefda_track_types, R.array.Podcast_1604926243_7b29bcefda_track_files);
                needsRefresh = playlistExpandable;
            }
            if (Podcast_1604926243_7b29bcefda_PlaylistManager.isExpanding(this)) {
                showRefreshAction();
            }
        }

        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        AdLoader.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            this.displayRotation = display.getRotation();
        }
    }

    /**
     * Dialog 2 shows track info in the inflated layout and clears showingTrackInfo when confirmed
     * or cancelled; dialog 3 is an indeterminate progress dialog whose cancel stops the running
     * loader. onPrepareDialog fills both.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case 2: {
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this).setCancelable(true)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(DialogInterface dialog, int which) {
                                showingTrackInfo = false;
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public final void onCancel(DialogInterface dialog) {
                                showingTrackInfo = false;
                            }
                        })
                        .create();
                return dialog;
            }
            case 3: {
                ProgressDialog d = new ProgressDialog(this);
                dialog = d;
                d.setMessage(getString(R.string.getting_track_info));
                d.setIndeterminate(true);
                d.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface di) {
                        // The dialog is removed only when a loader was running; removeDialog makes
                        // the next showDialog(3) build a new one.
                        if (metadataLoader != null) {
                            metadataLoader.cancel(true);
                            metadataLoader = null;
                            pendingAudioItem = null;
                            removeDialog(3);
                        }
                    }
                });
                return dialog;
            }
            default: {
                dialog = super.onCreateDialog(id);
                return dialog;
            }
        }
    }

    /**
     * Share is pinned to the action bar when enabled. The refresh item stays only while
     * needsRefresh is set, and is expanded at once if a refresh began before the menu existed.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.podcast_list_options_menu, menu);
        if (shareMenuEnabled) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                shareItem.setIcon(R.drawable.ic_share_black_24dp);
            }
        } else {
            menu.removeItem(R.id.share);
        }
        if (needsRefresh) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (this.progressActive) {
                showRefreshAction();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.createOptionsMenu(inflater, menu);
    }

    /**
     * Cancels any info loader and drops references; services and receivers were already released
     * in onStop.
     */
    @Override
    public void onDestroy() {
        if (metadataLoader != null) {
            metadataLoader.cancel(true);
            metadataLoader = null;
        }
        pendingAudioItem = null;
        audioService = null;
        super.onDestroy();
    }

    /**
     * Menu actions. Cases that build an intent leave it in intent, and a single startActivity at
     * the end launches it; unhandled items go to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        Intent intent = null;
        switch (item.getItemId()) {
            case R.id.goto_current_track:
                if ((playlist != null) && (audioService != null)) {
                    boolean isPlaylistLoaded = playlist.isSamePlaylist(audioService.getPlaylist());
                    int index = playlist.getCurrentIndex();
                    // The episode screen opens only when the service holds this playlist and it
                    // has a current track; otherwise a no-current-track toast is shown.
                    if (isPlaylistLoaded && (index != -1)) {
                        intent = new Intent(this, Podcast_1604926243_7b29bcefda_Episode.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("TRACK_INDEX", index);
                        Podcast_1604926243_7b29bcefda_PlaylistManager.setCurrentPlaylist(playlist);
                    }
                }
                if (intent == null) {
                    Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.preferences:
                intent = new Intent(this, PodcastPreferences.class);
                break;
            case R.id.refresh: {
                // The scroll position is saved before expanding so refreshAdapter can return to
                // it.
                saveScrollPosition();
                expandPlaylist();
                getEventName();
                getString(R.string.Podcast_1604926243_7b29bcefda_activity_title);
                break;
            }
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                } else {
                    handled = false;
                }
                break;
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                } else {
                    handled = false;
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                } else {
                    handled = false;
                }
                break;
            // Share text: from a prepared service, its now-playing text (skipped when it equals
            // the no_track string) followed by the current uri; else describeTrack of the local
            // current item; and if still empty, listening_to with the activity title.
            case R.id.share: {
                String temp = "";
                if ((audioService != null) && audioService.isPrepared()) {
                    String title = audioService.getNowPlayingText();
                    if (title != null) {
                        if ((title.length() > 0) && !title.equals(getString(R.string.no_track))) {
                            temp = getString(R.string.listening_to, title);
                        }
                    }
                    AudioItem track = audioService.getCurrentItem();
                    if (track != null) {
                        if (temp.length() > 0) {
                            temp = temp + " ";
                        }
                        temp = temp + track.uri;
                    }
                } else if ((playlist != null) && (playlist.getCurrentIndex() != -1)) {
                    AudioItem track = playlist.getCurrentItem();
                    temp = describeTrack(track);
                }
                if (temp.length() == 0) {
                    String title = ActivityUtils.getActivityTitle(this, selectedIndex);
                    temp = getString(R.string.listening_to, title);
                }
                intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, temp);
                break;
            }
            case R.id.stop:
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
                break;
            default:
                handled = false;
                break;
        }
        if (intent != null) {
            startActivity(intent);
        }
        if (!handled) {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    /**
     * Saving on every pause keeps listIndex, playerState and currentTrack fresh for the next
     * restore.
     */
    @Override
    public void onPause() {
        super.onPause();
        saveScrollPosition();
        retainingInstance = false;
    }

    /**
     * Fills a dialog each time it is shown. For 2, the title, artist, album, year, stream and
     * description sections each show only with a non-empty value, and are otherwise hidden
     * together with their heading and line. For 3, it picks and starts a loader for
     * pendingAudioItem.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        switch (id) {
            case 2: {
                if (showingTrackInfo && (trackInfoView != null)) {
                    TextView titleTextView = (TextView) trackInfoView.findViewById(R.id.title_text);
                    if (titleTextView != null) {
                        String title = null;
                        if ((trackInfoTitle != null) && (trackInfoTitle.length() > 0)) {
                            title = trackInfoTitle;
                        } else {
                            // An empty title shows a placeholder instead of hiding the section.
                            title = getString(R.string.track_has_no_title);
                        }
                        titleTextView.setText(title);
                    }
                    View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                    View artistLine = trackInfoView.findViewById(R.id.artist_line);
                    TextView artistTextView = (TextView) trackInfoView.findViewById(R.id.artist_text);
                    if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0)) {
                        if (artistHeading != null) {
                            artistHeading.setVisibility(View.VISIBLE);
                        }
                        if (artistLine != null) {
                            artistLine.setVisibility(View.VISIBLE);
                        }
                        if (artistTextView != null) {
                            artistTextView.setText(trackInfoArtist);
                            artistTextView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (artistHeading != null) {
                            artistHeading.setVisibility(View.GONE);
                        }
                        if (artistLine != null) {
                            artistLine.setVisibility(View.GONE);
                        }
                        if (artistTextView != null) {
                            artistTextView.setVisibility(View.GONE);
                        }
                    }
                    View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                    View albumLine = trackInfoView.findViewById(R.id.album_line);
                    TextView albumTextView = (TextView) trackInfoView.findViewById(R.id.album_text);
                    if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0)) {
                        if (albumHeading != null) {
                            albumHeading.setVisibility(View.VISIBLE);
                        }
                        if (albumLine != null) {
                            albumLine.setVisibility(View.VISIBLE);
                        }
                        if (albumTextView != null) {
                            albumTextView.setText(trackInfoAlbum);
                            albumTextView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (albumHeading != null) {
                            albumHeading.setVisibility(View.GONE);
                        }
                        if (albumLine != null) {
                            albumLine.setVisibility(View.GONE);
                        }
                        if (albumTextView != null) {
                            albumTextView.setVisibility(View.GONE);
                        }
                    }
                    View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                    View yearLine = trackInfoView.findViewById(R.id.year_line);
                    TextView yearTextView = (TextView) trackInfoView.findViewById(R.id.year_text);
                    if ((trackInfoYear != null) && (trackInfoYear.length() > 0)) {
                        if (yearHeading != null) {
                            yearHeading.setVisibility(View.VISIBLE);
                        }
                        if (yearLine != null) {
                            yearLine.setVisibility(View.VISIBLE);
                        }
                        if (yearTextView != null) {
                            yearTextView.setText(trackInfoYear);
                            yearTextView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (yearHeading != null) {
                            yearHeading.setVisibility(View.GONE);
                        }
                        if (yearLine != null) {
                            yearLine.setVisibility(View.GONE);
                        }
                        if (yearTextView != null) {
                            yearTextView.setVisibility(View.GONE);
                        }
                    }
                    View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                    View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                    TextView shoutcastTextView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                    if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0)) {
                        if (shoutcastHeading != null) {
                            shoutcastHeading.setVisibility(View.VISIBLE);
                        }
                        if (shoutcastLine != null) {
                            shoutcastLine.setVisibility(View.VISIBLE);
                        }
                        if (shoutcastTextView != null) {
                            shoutcastTextView.setText(trackInfoShoutcast);
                            shoutcastTextView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (shoutcastHeading != null) {
                            shoutcastHeading.setVisibility(View.GONE);
                        }
                        if (shoutcastLine != null) {
                            shoutcastLine.setVisibility(View.GONE);
                        }
                        if (shoutcastTextView != null) {
                            shoutcastTextView.setVisibility(View.GONE);
                        }
                    }
                    View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                    View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                    TextView descriptionTextView = (TextView) trackInfoView.findViewById(R.id.description_text);
                    if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0)) {
                        if (descriptionHeading != null) {
                            descriptionHeading.setVisibility(View.VISIBLE);
                        }
                        if (descriptionLine != null) {
                            descriptionLine.setVisibility(View.VISIBLE);
                        }
                        if (descriptionTextView != null) {
                            descriptionTextView.setText(trackInfoDescription);
                            descriptionTextView.setVisibility(View.VISIBLE);

                            final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                            if (scrollView != null) {
                                // Posted so the scroll runs after the text is laid out;
                                // infoScrollY is 0 for a new dialog or the saved offset after
                                // recreation.
                                scrollView.post(new Runnable() {
                                    @Override
                                    public final void run() {
                                        scrollView.scrollTo(0, infoScrollY);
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
                        if (descriptionTextView != null) {
                            descriptionTextView.setVisibility(View.GONE);
                        }
                    }
                }
                break;
            }
            case 3: {
                if (pendingAudioItem != null) {
                    final AudioItem item = pendingAudioItem;
                    // Live streams use the network Downloader, unless isNewHtml rejects the uri,
                    // in which case empty info is shown without any request.
                    if (item.type.isLiveStream()) {
                        if (!isNewHtml(item.uri)) {
                            showTrackInfo(item, DownloadResult.empty());
                        } else {
                            pendingAudioItem = item;
                            Downloader downloader = new Downloader(new Podcast_1604926243_7b29bcefda_StreamInfoHandler(this, item));
                            metadataLoader = downloader;
                            downloader.execute(new String[]{item.uri});
                        }
                    } else {
                        pendingAudioItem = item;
                        // Bundled assets are opened as file descriptors; an IOException clears the
                        // pending state and posts a fallback handler instead of starting a task.
                        if (item.isAsset()) {
                            AssetInfoTask assetLoader = new AssetInfoTask(new Podcast_1604926243_7b29bcefda_TrackInfoHandler(this, item));
                            metadataLoader = assetLoader;
                            try {
                                String uri = item.uri;
                                // The asset path gets the playlist folder as a prefix when one is
                                // set. The playlist may still be null here.
                                String folder = playlist != null ? playlist.folder : null;
                                if ((folder != null) && !"".equals(folder)) {
                                    uri = folder + "/" + uri;
                                }
                                AssetFileDescriptor fd = getAssets().openFd(uri);
                                assetLoader.execute(new AssetFileDescriptor[]{fd});
                            } catch (IOException ioe) {
                                ioe.printStackTrace();
                                metadataLoader = null;
                                pendingAudioItem = null;
                                if (handler != null) {
                                    handler.post(new Podcast_1604926243_7b29bcefda_TrackInfoFallback(this, item));
                                }
                            }
                        } else {
                            // Every other track is read through MetadataLoadTask on its uri.
                            MetadataLoadTask metadataTask = new MetadataLoadTask(new Podcast_1604926243_7b29bcefda_TrackInfoHandler(this, item));
                            metadataLoader = metadataTask;
                            metadataTask.execute(new String[]{item.uri});
                        }
                    }
                } else if (handler != null) {
                    // With no pending item to load, the not-found handler is posted instead.
                    handler.post(new Podcast_1604926243_7b29bcefda_TrackInfoNotFound(this));
                }
                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * goto_current_track is visible under the same condition onOptionsItemSelected checks before
     * opening the episode screen.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem item;
        boolean visible;

        item = menu.findItem(R.id.goto_current_track);
        if (item != null) {
            visible = false;
            if ((playlist != null) && (audioService != null)) {
                boolean isPlaylistLoaded = playlist.isSamePlaylist(audioService.getPlaylist());
                int index = playlist.getCurrentIndex();
                if (isPlaylistLoaded && (index != -1)) {
                    visible = true;
                }
            }
            item.setVisible(visible);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Request codes 1 to 3 are the ringtone types stored by requestWriteSettings. setRingtone runs
     * before the pending fields are cleared because it reads pendingTrackIndex; a refusal or an
     * empty result array only clears them.
     */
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
        pendingRingtoneType = -1;
        pendingTrackIndex = -1;
    }

    /**
     * Returning to a stopped activity refreshes an expandable playlist: an EXPANDED status expands
     * the resources again, and a SAVED one loads the file when it is under a day old.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            AdLoader.reset();
            PlaylistStatus status = Podcast_1604926243_7b29bcefda_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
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
        retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * Writes every key onCreate reads back, so the names must match in both places. The dialog's
     * scroll offset is taken from the view only while the dialog shows; otherwise none is saved
     * and onCreate restores 0.
     */
    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);

        if (pendingAudioItem != null) {
            bundle.putParcelable("GettingTrackInfo", pendingAudioItem);
        }
        bundle.putString("LastBad7Html", lastBadHtml);
        bundle.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && (trackInfoView != null)) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                infoScrollY = scrollView.getScrollY();
                bundle.putInt("TrackInfoScrollY", infoScrollY);
            }
        }
        bundle.putString("TrackInfoTitle", trackInfoTitle);
        bundle.putString("TrackInfoAlbum", trackInfoAlbum);
        bundle.putString("TrackInfoArtist", trackInfoArtist);
        bundle.putString("TrackInfoYear", trackInfoYear);
        bundle.putString("TrackInfoShoutcast", trackInfoShoutcast);
        bundle.putString("TrackInfoDescription", trackInfoDescription);

        bundle.putBoolean("StartProgressWhenActionReady", progressActive);
        bundle.putBoolean("NeedRefreshAction", needsRefresh);
        bundle.putBoolean("PlaylistIsExpandable", playlistExpandable);

        bundle.putString("StatusText", statusText);
    }

    /**
     * Binds services and registers receivers for the visible period; onStop undoes each step.
     */
    @Override
    public void onStart() {
        super.onStart();

        playbackMode = PodcastPreferences.getPlayerType(this);

        // The audio service is only bound here, with BIND_AUTO_CREATE creating it as needed;
        // playTrack and the transport buttons start it with intents later.
        if (!engineBound && !engineBindRequested) {
            engineBindRequested = true;
            Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
            bindService(intent, engineConnection, Context.BIND_AUTO_CREATE);
        }

        // The cache service is both started and bound, with BIND_IMPORTANT; when it is already
        // bound it just reselects this activity's cache file.
        if (!cacheServiceBound && !cacheServiceStarted) {
            cacheServiceStarted = true;
            Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);
            startService(intent);
            bindService(intent, cacheConnection, Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
        } else if (cacheServiceBound && (audioCacheService != null)) {
            audioCacheService.mergeAndDelete("audio_cache.dat");
            audioCacheService.setCurrentFile("Podcast_1604926243_7b29bcefda_cache.dat");
        }

        // Each receiver is registered with LocalBroadcastManager for its actions under the DEFAULT
        // category; the null check keeps a second onStart from registering it twice.
        if (audioCacheReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED");
            filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE");
            filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE");
            filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED");
            filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED");
            filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            audioCacheReceiver = new AudioCacheServiceReceiver();
            if (audioCacheReceiver != null) {
                broadcastManager.registerReceiver(audioCacheReceiver, filter);
            }
        }

        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev468896.app500418.broadcast.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null) {
                broadcastManager.registerReceiver(audioServiceReceiver, filter);
            }
        }

        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev468896.app500418.SetRingtoneService.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            ringtoneReceiver = new SetRingtoneReceiver();
            if (ringtoneReceiver != null) {
                broadcastManager.registerReceiver(ringtoneReceiver, filter);
            }
        }

        if (playlistReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.Podcast_1604926243_7b29bcefda.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev468896.app500418.Podcast_1604926243_7b29bcefda.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev468896.app500418.Podcast_1604926243_7b29bcefda.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev468896.app500418.Podcast_1604926243_7b29bcefda.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev468896.app500418.Podcast_1604926243_7b29bcefda.PlaylistManager.broadcast.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            playlistReceiver = new PlaylistManagerReceiver();
            if (playlistReceiver != null) {
                broadcastManager.registerReceiver(playlistReceiver, filter);
            }
        }
    }

    /**
     * Saves an expandable playlist unless the manager is already saving or expanding, then cancels
     * the sync, unbinds both services, unregisters the receivers and drops cached views. Resetting
     * the bind flags lets the next onStart bind again.
     */
    @Override
    public void onStop() {
        super.onStop();

        if (playlistExpandable && !Podcast_1604926243_7b29bcefda_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }
        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }
        if (engineBound) {
            unbindService(engineConnection);
            engineBound = false;
            engineBindRequested = false;
        }
        PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
        if (adapter != null) {
            // The adapter is detached from the cache before the service reference is released
            // below.
            adapter.setCache((CacheSnapshot) null);
        }
        AudioCacheService.release(this, audioCacheService);
        if (cacheServiceBound) {
            unbindService(cacheConnection);
            cacheServiceBound = false;
            cacheServiceStarted = false;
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
        stopProgress();
    }

    @Override
    protected void onUserLeaveHint() {
    }

    /**
     * Reacts to cache service broadcasts: status changes redraw the list, a LOADED cache file
     * reruns the sync, deleting a file for a track in this playlist shows a toast, and errors show
     * their message.
     */
    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            RecyclerView.Adapter adapter;
            String from;
            String fileName;
            String message;

            if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
                adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED".equals(action) || "com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
                from = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if ((from != null) && (from.length() > 0) && (playlist != null)) {
                    playlist.indexOfUri(from);
                }
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED".equals(action)) {
                from = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if ((from != null) && (from.length() > 0)) {
                    if ((playlist != null) && playlist.indexOfUri(from) != -1) {
                        Toast.makeText(Podcast_1604926243_7b29bcefda.this, R.string.downloaded_file_deleted, Toast.LENGTH_LONG).show();
                    }
                }
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED".equals(action)) {
                fileName = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILENAME");
                if (fileName != null) {
                    // Either the shared file or this activity's own cache file counts, the same
                    // two names used when the service connects.
                    if (fileName.equals("audio_cache.dat") || fileName.equals("Podcast_1604926243_7b29bcefda_cache.dat")) {
                        cacheSyncTask = new CacheSyncTask();
                        if (cacheSyncTask != null) {
                            cacheSyncTask.execute(new Void[0]);
                        }
                        adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED".equals(action)) {
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR".equals(action)) {
                message = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
                if ((message != null) && (message.length() > 0)) {
                    Toast.makeText(Podcast_1604926243_7b29bcefda.this, message, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Mirrors service broadcasts into the screen: a state change redraws the list, a position
     * change moves the seek bar and elapsed time, and an error message replaces the track title.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only react to broadcasts while the service is playing this activity's playlist
            if (isPlayingPlaylist()) {
                String d;
                if ("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED".equals(action)) {
                    intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATE");
                    intent.getIntExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else if ("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED".equals(action)) {
                    if (seekBar != null) {
                        int position = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.SEEK_POSITION", 0);
                        seekBar.setProgress(position);
                        if (currentTimeView == null) {
                            currentTimeView = (TextView) findViewById(R.id.time_current);
                        }
                        if (currentTimeView != null) {
                            currentTimeView.setText(FormatUtils.formatMilliseconds(position));
                        }
                    }
                } else if ("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                } else if ("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED".equals(action)) {
                } else {
                    if ("com.mivorio.dev468896.app500418.broadcast.ERROR".equals(action)) {
                        d = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
                        if (d != null) {
                            // setTrackTitle also stores the message in statusText, so it survives
                            // recreation.
                            setTrackTitle(d);
                        }
                    }
                }
            }
        }
    }

    /**
     * Takes results from the playlist manager. LOADED and EXPANDED install the manager's current
     * playlist, reconcile it with the service and redraw; NOT_LOADED falls back to expanding the
     * resources; an ERROR whose status is ERROR_EXPANDING ends the progress and shows a toast.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            boolean isCurrentList;
            Playlist.RepeatMode repeatMode;
            Playlist.ShuffleMode shuffleMode;
            if ("com.mivorio.dev468896.app500418.Podcast_1604926243_7b29bcefda.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Computed before playlist is replaced, so it compares against the old list; a
                // service holding no list counts as current.
                isCurrentList = (audioService != null) && ((audioService.getPlaylist() == null) || audioService.getPlaylist().isSamePlaylist(playlist));
                repeatMode = getPlaylistRepeat();
                shuffleMode = getPlaylistOrder();
                Playlist f = Podcast_1604926243_7b29bcefda_PlaylistManager.getCurrentPlaylist();
                if (f != null) {
                    playlist = f;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    // syncPlaylist may already have handed the list over; the isCurrentList branch
                    // below sets it again for a service that had none or held the old list.
                    syncPlaylist(Podcast_1604926243_7b29bcefda.this, playlist);
                    refreshAdapter();
                    // A loaded list is saved back; the expanded case skips this because the expand
                    // request already asked the manager to save.
                    savePlaylist();
                    if (isCurrentList) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 2;
                    }
                    supportInvalidateOptionsMenu();
                }
            } else if ("com.mivorio.dev468896.app500418.Podcast_1604926243_7b29bcefda.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                expandPlaylist();
            } else if ("com.mivorio.dev468896.app500418.Podcast_1604926243_7b29bcefda.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                isCurrentList = (audioService != null) && ((audioService.getPlaylist() == null) || audioService.getPlaylist().isSamePlaylist(playlist));
                repeatMode = getPlaylistRepeat();
                shuffleMode = getPlaylistOrder();
                Playlist f = Podcast_1604926243_7b29bcefda_PlaylistManager.getCurrentPlaylist();
                if (f != null) {
                    playlist = f;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncPlaylist(Podcast_1604926243_7b29bcefda.this, playlist);
                    refreshAdapter();
                    if (isCurrentList) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 2;
                    }
                    supportInvalidateOptionsMenu();
                }
                // Expansion is over, so the refresh progress ends even when the manager had no
                // playlist to give.
                stopProgress();
            } else if (!"com.mivorio.dev468896.app500418.Podcast_1604926243_7b29bcefda.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
                if ("com.mivorio.dev468896.app500418.Podcast_1604926243_7b29bcefda.PlaylistManager.broadcast.ERROR".equals(action)) {
                    String statusName = intent.getStringExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS");
                    if (statusName != null) {
                        // valueOf throws IllegalArgumentException for a name that isn't a
                        // PlaylistStatus constant.
                        PlaylistStatus status = PlaylistStatus.valueOf(statusName);
                        switch (status) {
                            case ERROR_EXPANDING:
                                stopProgress();
                                // The feed could not be had: say so rather than leave the list empty.
                                Toast.makeText(Podcast_1604926243_7b29bcefda.this, R.string.playback_error_no_playlist, Toast.LENGTH_LONG).show();
                                break;
                            default:
                                break;
                        }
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
            } else if ("com.mivorio.dev468896.app500418.SetRingtoneService.ERROR".equals(action)) {
            }
        }
    }

    // Brings the cache states of the playlist's tracks in line with the files and the player
    final class CacheSyncTask extends AsyncTask {
        public CacheSyncTask() {
        }

        @Override
        protected final void onCancelled() {
        }

        /**
         * Runs off the main thread over every playlist row the cache knows. Downloaded flags are
         * checked against files on storage, a PLAYING or STREAMING status on a row the service
         * isn't playing becomes STOPPED, and the current track gets PLAYING, STREAMING or PAUSED
         * from the service. Returns true when anything changed, so onPostExecute redraws.
         */
        @Override
        protected final Object doInBackground(Object[] params) {
            // Fields are copied into locals once, so a reference cleared on the main thread during
            // the loop doesn't affect this run.
            final AudioCacheService cache = audioCacheService;
            final AudioService audioService = Podcast_1604926243_7b29bcefda.this.audioService;
            boolean isExternalStorageMounted;
            boolean isCellularUnavailable;
            boolean isCurrentList;
            CacheItem cacheItem;
            boolean cachedFilePresent;
            CacheItem.CacheStatus status;
            boolean refresh;
            if ((playlist == null) || (cache == null)) {
                if (playlist != null) {
                    AudioCacheService service = cache;
                }
                refresh = false;
            } else {
                // With storage unmounted, every downloaded file counts as missing.
                isExternalStorageMounted = StorageUtils.isStorageAvailable();
                isCellularUnavailable = StorageUtils.isStreamAllowed();
                if (audioService != null) {
                    isCurrentList = playlist.isSamePlaylist(audioService.getPlaylist());
                    AudioItem playingItem;
                    if (isCurrentList) {
                        playingItem = audioService.getCurrentItem();
                    } else {
                        // For a different list the rows are compared against an empty item, so no
                        // row counts as playing.
                        playingItem = AudioItem.empty();
                    }
                    int length = playlist.size();
                    refresh = false;
                    // isCancelled is checked on each pass, so the cancel in onStop ends the loop
                    // early.
                    for (int i = 0; (i < length) && !isCancelled(); ++i) {
                        AudioItem playlistItem = playlist.getItem(i);
                        if (playlistItem != null) {
                            String name = playlistItem.uri;
                            boolean isTrackPlaying = playlistItem.isSameAs(playingItem);
                            if (cache.contains(name)) {
                                cacheItem = cache.getCacheItem(name);
                                // Example: a row flagged downloaded whose file ep1.mp3 was removed
                                // fails hasCachedFile, so the flag is cleared and refresh becomes
                                // true. The opposite case, status DOWNLOADED without the flag,
                                // sets the flag when the file exists and resets the status to NONE
                                // when it doesn't.
                                if (cacheItem.downloaded) {
                                    cachedFilePresent = (isExternalStorageMounted && Podcast_1604926243_7b29bcefda.hasCachedFile(cache, cacheItem.fileName));
                                    if (!cachedFilePresent) {
                                        cache.setDownloaded(name, false);
                                        refresh = true;
                                    }
                                } else if (cacheItem.status == CacheItem.CacheStatus.DOWNLOADED) {
                                    cachedFilePresent = (isExternalStorageMounted && Podcast_1604926243_7b29bcefda.hasCachedFile(cache, cacheItem.fileName));
                                    if (cachedFilePresent) {
                                        cache.setDownloaded(name, true);
                                    } else {
                                        cache.setStatus(name, CacheItem.CacheStatus.NONE);
                                    }
                                    refresh = true;
                                }
                                status = cacheItem.status;
                                // Queued rows are passed to download when
                                // StorageUtils.isStreamAllowed returned true, and only for remote
                                // tracks that aren't live streams.
                                if (isCellularUnavailable && status == CacheItem.CacheStatus.QUEUED) {
                                    if (playlistItem.isRemote() && !playlistItem.type.isLiveStream()) {
                                        cache.download(playlistItem.uri, false);
                                    }
                                } else if ((status == CacheItem.CacheStatus.PLAYING) || (status == CacheItem.CacheStatus.STREAMING)) {
                                    if (isCurrentList && isTrackPlaying) {
                                    } else {
                                        cache.setStatus(name, CacheItem.CacheStatus.STOPPED);
                                        refresh = true;
                                    }
                                }
                            }
                            // The row the service plays gets its live state; a service that is
                            // neither playing nor paused leaves that row's status alone.
                            if (isCurrentList && isTrackPlaying) {
                                if (audioService.isPlaying()) {
                                    if (audioService.isStreaming()) {
                                        cache.setStatus(name, CacheItem.CacheStatus.STREAMING);
                                    } else {
                                        cache.setStatus(name, CacheItem.CacheStatus.PLAYING);
                                    }
                                    refresh = true;
                                } else if (audioService.isPaused()) {
                                    cache.setStatus(name, CacheItem.CacheStatus.PAUSED);
                                    refresh = true;
                                }
                            }
                        }
                    }
                } else {
                    // Without a service only the file checks run, and playing states are left
                    // untouched.
                    int length = playlist.size();
                    refresh = false;
                    for (int i = 0; (i < length) && !isCancelled(); ++i) {
                        AudioItem playlistItem = playlist.getItem(i);
                        if (playlistItem != null) {
                            String name = playlistItem.uri;
                            if (cache.contains(name)) {
                                cacheItem = cache.getCacheItem(name);
                                if (cacheItem.downloaded) {
                                    if (isExternalStorageMounted && Podcast_1604926243_7b29bcefda.hasCachedFile(cache, cacheItem.fileName)) {
                                    } else {
                                        cache.setDownloaded(name, false);
                                        refresh = true;
                                    }
                                } else if (cacheItem.status == CacheItem.CacheStatus.DOWNLOADED) {
                                    cachedFilePresent = (isExternalStorageMounted && Podcast_1604926243_7b29bcefda.hasCachedFile(cache, cacheItem.fileName));
                                    if (cachedFilePresent) {
                                        cache.setDownloaded(name, true);
                                    } else {
                                        cache.setStatus(name, CacheItem.CacheStatus.NONE);
                                    }
                                    refresh = true;
                                }
                            }
                        }
                    }
                }
            }
            return Boolean.valueOf(refresh);
        }

        /**
         * Back on the main thread, redraws the list only when the run changed something and wasn't
         * cancelled.
         */
        @Override
        protected final void onPostExecute(Object refreshObj) {
            boolean refresh = (Boolean) refreshObj;
            if (isCancelled() || !refresh) {
            } else {
                if (recyclerView != null) {
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }
}
