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
import android.content.res.AssetFileDescriptor;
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
 * Implements View.OnClickListener for the transport buttons and the two PlaylistAdapter2 listener
 * interfaces; updateAdapter hands this activity to the adapter constructor.
 */
public class Podcast_1604905772_f0a7ca8fc0
        extends MivorioActivity
        implements View.OnClickListener,
        PlaylistAdapter2.ContextMenuListener,
        PlaylistAdapter2.ItemClickListener
{
    /**
     * Playlist file name sent with every manager LOAD, SAVE and EXPAND request, and inside the
     * load PendingIntent that createPlayIntent embeds; these must all agree for a saved playlist
     * to be read back.
     */
    private static final String FILE_PLAYLIST = "Podcast_1604905772_f0a7ca8fc0_playlist.json";
    /**
     * Per-screen cache index file. After connecting, the cache service is given audio_cache.dat
     * through mergeAndDelete and then this name through setCurrentFile; the LOADED receiver reacts
     * to either name.
     */
    private static final String FILE_CACHE_INDEX = "Podcast_1604905772_f0a7ca8fc0_cache.dat";

    // Tag for showing and dismissing dialogs.
    private static final int DIALOG_TRACK_INFO = 2;
    /**
     * Ids for the managed dialogs: DIALOG_GETTING_TRACK_INFO is the indeterminate progress dialog
     * shown while a task fetches metadata, DIALOG_TRACK_INFO shows the result. They go through
     * showDialog and removeDialog, so onCreateDialog builds each once and onPrepareDialog runs on
     * every show.
     */
    private static final int DIALOG_GETTING_TRACK_INFO = 3;

    /**
     * Request code for the system write-settings screen, matched in onActivityResult. It must
     * differ from 1, 2 and 3, which requestStoragePermission uses as permission request codes.
     */
    private static final int WRITE_SETTINGS_REQUEST_CODE = 50;

    /**
     * Static, so every instance of this screen shares it. When false, onCreateItemContextMenu adds
     * neither download entry.
     */
    private static boolean allowCacheDownload = true;

    /**
     * Static ad gate shared by all instances; isAdEnabled asks it with the placement name none.
     */
    private static MivorioActivity.AdHelper adGate = new MivorioActivity.AdHelper();

    /**
     * Row index given to ActivityUtils.getActivityTitle when building fallback share text; starts
     * at -1.
     */
    int selectedIndex = -1;

    // These are used when asking for permission and access status change to
    // mark what needs to be done when the request/result is delivered.
    private int pendingPermissionGroup = -1;
    /**
     * pendingPermissionGroup holds the ring type code, 1 for ringtone, 2 for notification and 3
     * for alarm, and doubles as the permission request code; pendingPermissionItem holds the
     * playlist row. Both return to -1 after a grant result, a refusal or a cancelled dialog, and
     * onActivityResult continues only when neither is -1.
     */
    private int pendingPermissionItem = -1;

    protected RecyclerView recyclerView;
    /**
     * Set up in onCreate; layoutManager is what saveScrollPosition reads and restoreScrollPosition
     * moves.
     */
    protected LinearLayoutManager layoutManager;

    /**
     * The screen's playlist. It may be swapped for the audio service's instance when both describe
     * the same playlist, or for the manager's static playlist when a load or expansion finishes,
     * so an older reference held across those events can go stale.
     */
    private Playlist playlist;

    /**
     * Read from PodcastPreferences in onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;

    private SeekBar seekBar;
    private TextView currentTimeView;
    private TextView trackTitleView;
    /**
     * Last text put in the track title view; saved and restored with instance state so a shown
     * error survives recreation.
     */
    private String statusText;
    /**
     * Created on first use and reused for repeat-mode messages, with its text replaced each time.
     */
    private Toast toast = null;
    private int primaryTextColor = -536870913;
    private int secondaryTextColor = -536870913;

    // for blink effect of text
    private boolean blinkHelper = false;

    /**
     * Feature switches for the context menu. With ringtoneEnabled, notificationEnabled and
     * alarmEnabled false, groups 1 to 3 return true from onContextItemSelected without acting;
     * shareEnabled adds the share entry and lets group 4 run.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    private boolean shareEnabled = true;

    /**
     * When false, onCreateOptionsMenu removes the share item; when true, it is shown in the action
     * bar with its icon.
     */
    private boolean showShareAction = true;

    /**
     * Created on the thread constructing the activity, the main thread, so runnables posted from
     * task callbacks change dialogs there.
     */
    private final Handler handler = new Handler();

    /**
     * Request to play row 0 once playlist and service are both ready; onCreate sets it false, and
     * updateAdapter or the audio connection clears it after acting.
     */
    private boolean autoPlayPending;
    private int audioBound;
    /**
     * True from the bindService call until onStop; together with audioBound2 it keeps onStart from
     * binding a second time while a connection is still pending.
     */
    private boolean audioBinding = false;
    private LocalBroadcastManager broadcastManager;
    /**
     * True while the audio connection is up; cleared by onServiceDisconnected and by onStop after
     * unbinding. playTrack binds again when it is false.
     */
    private boolean audioBound2 = false;
    private int displayRotation = -1;
    /**
     * Row to auto-play, read from the AutoPlayTrack extra on a fresh launch only; -1 means none.
     * It takes precedence over autoPlayPending and is reset to -1 once used.
     */
    private int autoPlayTrack = -1;
    /**
     * Set true when a non-configuration instance is handed over and false again in onPause.
     */
    private boolean retainedInstance;
    /**
     * Refresh action item, kept only while needRefreshAction holds and null otherwise, in which
     * case the animation helpers skip the menu call.
     */
    private MenuItem refreshMenuItem;
    /**
     * True while the track info dialog is meant to be on screen; its OK button and cancel clear
     * it.
     */
    boolean showingTrackInfo;
    /**
     * Scroll offset of the track info dialog's ScrollView, saved in onSaveInstanceState and
     * reapplied in onPrepareDialog.
     */
    int trackInfoScrollY;
    private View trackInfoView;
    /**
     * Texts shown by DIALOG_TRACK_INFO; kept in fields and instance state so a recreated activity
     * can rebuild the dialog with the same content.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Item whose info is being fetched. Saved as a Parcelable under GettingTrackInfo so a
     * recreated activity can restart the fetch; showTrackInfo, dialog cancel and onDestroy clear
     * it.
     */
    AudioItem pendingItem;
    /**
     * The running info task, cancelled with interruption in onDestroy and when the progress dialog
     * is cancelled.
     */
    TrackInfoTask infoTask;
    /**
     * Uri compared by isNotLastBadHtml; when a live item's uri equals it, onPrepareDialog skips
     * the download and shows an empty result. Saved under the LastBad7Html key.
     */
    volatile String lastBadHtml;
    /**
     * Set by startRefreshAnimation when refreshMenuItem is still null, so onCreateOptionsMenu
     * starts the animation once the item exists; stopRefreshAnimation clears it. Saved as
     * StartProgressWhenActionReady.
     */
    private boolean gotoCurrentItem;
    /**
     * Whether the refresh menu item is kept; true when the playlist is expandable.
     */
    private boolean needRefreshAction;
    /**
     * Most recent cache sync task. Each start replaces the reference, so onStop cancels only the
     * latest one.
     */
    private CacheSyncTask cacheRefreshTask;
    private CacheSnapshot cacheSnapshot;
    /**
     * True when the track resources call for expansion by the manager service rather than a direct
     * build; it decides loading in onCreate, reloading in onRestart and saving in onStop.
     */
    private boolean playlistExpandable;

    private AudioService audioService;
    private boolean cacheBound;
    /**
     * cacheBound is true while connected; cacheStarted marks that start and bind were issued, so
     * onStart does not repeat them before the connection arrives. onStop clears both.
     */
    private boolean cacheStarted;
    private AudioCacheService audioCacheService;
    /**
     * Receivers registered in onStart through the LocalBroadcastManager and unregistered and
     * nulled in onStop; the null checks there keep each from being registered twice.
     */
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistReceiver;
    private AudioCacheServiceReceiver cacheReceiver;
    private AudioServiceReceiver audioReceiver;

    /**
     * Connection to AudioService. On connect it links the service with this playlist, starts a
     * cache sync and carries out any pending auto-play.
     */
    private ServiceConnection audioConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName className, IBinder binder) {
            // The binder exposes the service through its reference field; a null result leaves
            // audioService null, and the linkage below is skipped.
            Object o = ((WeakBinder) binder).reference.get();
            audioService = (AudioService) o;

            audioBound2 = true;

            // Complete audio service/playlist linkage (if applicable) and synchronize adapter.
            if (playlist != null && audioService != null) {
                Playlist servicePlaylist = audioService.getPlaylist();
                // A service with no playlist, or an empty one, takes this screen's playlist and is
                // set to auto-play.
                if (servicePlaylist == null || servicePlaylist.size() == 0) {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 2;
                    audioService.setAutoPlay(true);
                }
                else if (playlist.isSamePlaylist(servicePlaylist)) {
                    playlist = servicePlaylist;
                    audioService.playerType = 2;
                    audioService.setAutoPlay(true);

                    PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
                    if (adapter != null)
                        adapter.setPlaylist(servicePlaylist);
                }

                // Each connection starts a fresh sync of cache records against playback; an
                // earlier task reference is overwritten, not cancelled.
                cacheRefreshTask = new CacheSyncTask();
                if (cacheRefreshTask != null)
                    cacheRefreshTask.execute();

                // An explicit track from the launch intent wins over the generic pending request,
                // which plays row 0; both run only with a playlist and a service present.
                if (autoPlayTrack >= 0) {
                    playTrack(autoPlayTrack);
                    autoPlayTrack = -1;
                    autoPlayPending = false;
                } else if (autoPlayPending) {
                    playTrack(0);
                    autoPlayPending = false;
                }
            }

            // The menu is rebuilt so goto_current_track can become visible now that the service is
            // known.
            supportInvalidateOptionsMenu();
        }

        @Override
        public final void onServiceDisconnected(ComponentName className) {
            // Only the flag is cleared; audioService keeps its last value until onDestroy.
            audioBound2 = false;
        }
    };

    /**
     * Connection to AudioCacheService; it links the cache to the adapter and starts a sync.
     */
    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName className, IBinder binder) {
            audioCacheService = (AudioCacheService) ((WeakBinder) binder).reference.get();
            cacheBound = true;
            // mergeAndDelete on audio_cache.dat runs before setCurrentFile selects this screen's
            // index file, the same order onStart uses when already bound.
            audioCacheService.mergeAndDelete("audio_cache.dat");
            audioCacheService.setCurrentFile(FILE_CACHE_INDEX);

            AudioService service = audioService;
            // Auto-play is switched on only when the audio service is playing this same playlist.
            if (service != null && playlist != null && playlist.isSamePlaylist(service.getPlaylist())) {
                service.setAutoPlay(true);
            }

            // The adapter reads per-row cache status from the service.
            PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
            if (adapter != null)
                adapter.setCache(audioCacheService);

            cacheRefreshTask = new CacheSyncTask();
            if (cacheRefreshTask != null)
                cacheRefreshTask.execute();
        }

        @Override
        public final void onServiceDisconnected(ComponentName className) {
            // Drops the snapshot and detaches the cache from the adapter so rows stop reading from
            // the lost service; audioCacheService itself is nulled only in onStop.
            cacheBound = false;
            cacheSnapshot = null;
            PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
            if (adapter != null)
                adapter.setCache((CacheSnapshot) null);
        }
    };

    /**
     * Each tick flips blinkHelper and shows or hides the current-time text, giving a blink; it
     * does nothing until the time view has been found.
     */
    private BlinkTimer blinkTask = new BlinkTimer(new Runnable() {
        @Override
        public void run() {
            if( currentTimeView != null ) {
                currentTimeView.setVisibility(blinkHelper ? View.VISIBLE : View.INVISIBLE);
                blinkHelper = !blinkHelper;
            }
        }
    });

    /**
     * Copies the service position into the seek bar and time text, then reposts itself one second
     * later while the service reports playing. The chain stops when playback stops, when the
     * service is gone or when seekBar is null.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if( audioService == null )
                return;

            if (seekBar != null)
            {
                // A position of -1 gets the text 0:00 instead of being formatted.
                int progress = audioService.getPosition();
                if( progress != -1 )
                {
                    seekBar.setProgress(progress);
                    if( currentTimeView == null )
                        currentTimeView = (TextView) findViewById(com.mivorio.dev468896.app500418.R.id.time_current);
                    if( currentTimeView != null )
                        currentTimeView.setText(FormatUtils.formatMilliseconds(progress));
                }
                else
                {
                    seekBar.setProgress(progress);
                    if( currentTimeView == null )
                        currentTimeView = (TextView) findViewById(com.mivorio.dev468896.app500418.R.id.time_current);
                    if( currentTimeView != null )
                        currentTimeView.setText("0:00");
                }
                // Example: while playing, the bar advances about once a second; once paused, no
                // repost happens, so the runnable has to be posted again to resume updates.
                if( audioService.isPlaying() )
                {
                    // Run this again one second from now.
                    seekBar.postDelayed(progressUpdater, 1000);
                }
            }
        }
    };

    /**
     * If the refresh item does not exist yet, gotoCurrentItem records the request and
     * onCreateOptionsMenu starts the animation later; otherwise the item's action view is expanded
     * now.
     */
    private void startRefreshAnimation() {
        gotoCurrentItem = (refreshMenuItem == null);

        if (refreshMenuItem != null)
            MenuItemCompat.expandActionView(refreshMenuItem);
    }

    /**
     * Collapses the refresh action view and clears the deferred request, so a menu rebuilt later
     * does not restart it.
     */
    private void stopRefreshAnimation() {
        // Turn off menu button animation
        if (refreshMenuItem != null)
            MenuItemCompat.collapseActionView(refreshMenuItem);

        gotoCurrentItem = false;
    }

    /**
     * Hands the playlist to the manager through its static setCurrentPlaylist and then starts a
     * SAVE for FILE_PLAYLIST; the static must be set before the service starts, since the intent
     * itself carries only the file name.
     */
    private void savePlaylistFile() {
        Intent playlistIntent = new Intent(
                "com.mivorio.dev468896.app500418.Podcast_1604905772_f0a7ca8fc0.PlaylistManager.action.SAVE",
                null, this, Podcast_1604905772_f0a7ca8fc0_PlaylistManager.class);
        playlistIntent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", FILE_PLAYLIST);
        Podcast_1604905772_f0a7ca8fc0_PlaylistManager.setCurrentPlaylist(playlist);
        startService(playlistIntent);
    }

    /**
     * Wraps the play intent in a service PendingIntent with no flags. Extras do not take part in
     * PendingIntent matching, so the request code is what keeps pending intents for different
     * tracks apart; the caller here passes RequestCodes.next().
     */
    static PendingIntent createPlayPendingIntent(Context context, Playlist playlist, int trackIndex, String trackTitle, int requestCode)
    {
        Intent i = createPlayIntent(context, playlist, trackIndex, trackTitle);
        return PendingIntent.getService(context, requestCode, i, 0);
    }

    /**
     * Builds a PLAY intent for AudioService carrying the track index, player type 2, the playlist
     * id when a playlist exists, the manager's action prefix and the title when it is non-empty.
     * It also carries a PendingIntent that starts a manager LOAD of FILE_PLAYLIST.
     */
    private static Intent createPlayIntent(Context context, Playlist playlist, int trackIndex, String trackTitle)
    {
        Intent i = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, context, AudioService.class);

        i.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
        i.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
        if (playlist != null)
            i.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_ID", playlist.id);
        i.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_MANAGER_PREFIX", Podcast_1604905772_f0a7ca8fc0_PlaylistManager.getActionPrefix());
        if (trackTitle != null && !trackTitle.isEmpty())
            i.putExtra("com.mivorio.dev468896.app500418.extra.TITLE", trackTitle);

        Intent loadIntent = Podcast_1604905772_f0a7ca8fc0_PlaylistManager.createLoadIntent(context, FILE_PLAYLIST);
        // Because extras are ignored when PendingIntents are matched, reusing a request code would
        // hand back an earlier PendingIntent with its old extras; a new code per call avoids that.
        PendingIntent pi = PendingIntent.getService(context, RequestCodes.next(), loadIntent, 0);
        i.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_LOAD_INTENT", pi);
        return i;
    }

    /**
     * Builds the share text: title, then artist, album and formatted release date in parentheses
     * when present, then the uri, all passed into the listening_to string. Example: title Ep 1,
     * artist Ann, no album and no date gives Ep 1 (Ann), a space and the uri; no title gives just
     * the uri; a null item gives an empty argument.
     */
    private String buildNowPlayingText(AudioItem item) {
        String text = "";

        if (item != null) {
            String title = item.title;
            if (title != null && title.length() > 0) {
                String artist = item.artist;
                String album = item.album;
                String date = item.date;
                // Flags for which optional parts are non-empty; the branches below join only those
                // present with commas.
                boolean ok = artist != null && artist.length() > 0;
                boolean aok = album != null && album.length() > 0;
                boolean dok = date != null && date.length() > 0;
                if (ok || aok || dok) {
                    title += " (";
                    if (ok) {
                        title += artist;

                        if (aok)
                            title += ", " + album;

                        if (dok) {
                            // The date string is parsed by DateParser and formatted by DateUtils
                            // with fixed flags.
                            Date releaseDateText = DateParser.parse(date);
                            title += ", " + DateUtils.formatDateTime(this, releaseDateText.getTime(), 524304);
                        }
                    } else if (aok) {
                        title += album;

                        if (dok) {
                            Date releaseDateText = DateParser.parse(date);
                            title += ", " + DateUtils.formatDateTime(this, releaseDateText.getTime(), 524304);
                        }
                    } else if (dok) {
                        Date releaseDateText = DateParser.parse(date);
                        title += DateUtils.formatDateTime(this, releaseDateText.getTime(), 524304);
                    }

                    title += ")";
                }

                if (title.length() > 0)
                    title += " ";

                // In this branch the title is non-empty, so the uri comes after a space.
                title += item.uri;
                text = title;
            } else {
                String uri = item.uri;

                if (uri != null && uri.length() > 0)
                    text = item.uri;
            }
        }

        return getString(com.mivorio.dev468896.app500418.R.string.listening_to, new Object[]{
                text
        });
    }

    /**
     * Asks the manager to LOAD FILE_PLAYLIST, passing maxAge as MAX_AGE_MILLISECS; the outcome
     * arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED, and the latter triggers an expansion.
     */
    private void loadPlaylist(final long maxAge) {
        Intent playlistIntent = new Intent(
                "com.mivorio.dev468896.app500418.Podcast_1604905772_f0a7ca8fc0.PlaylistManager.action.LOAD",
                null, this, Podcast_1604905772_f0a7ca8fc0_PlaylistManager.class);
        playlistIntent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", FILE_PLAYLIST);
        playlistIntent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(playlistIntent);
    }

    /**
     * Mode given to newly built playlists and to loaded ones. mode starts as SEQUENTIAL, and the
     * fallback to the playlist's or the service's mode is consulted only when mode is null.
     */
    private Playlist.ShuffleMode getShuffleMode() {
        Playlist.ShuffleMode mode = Playlist.ShuffleMode.SEQUENTIAL;
        if (mode == null) {
            if (this.playlist != null)
                mode = this.playlist.shuffleMode;
            else if (this.audioService != null)
                mode = this.audioService.getShuffleMode();
            else
                mode = Playlist.ShuffleMode.SEQUENTIAL;
        }

        return mode;
    }

    /**
     * Finishes an info fetch. The task fields are cleared at once so a later onSaveInstanceState
     * does not save a finished request, and the dialog work is posted to the main-thread handler.
     * For a real result the title gains the stream's song title after a blank line, and a status
     * block lists online state, listeners, peak, maximum and bitrate.
     */
    private void showTrackInfo(final AudioItem item, final DownloadResult result) {
        infoTask = null;
        pendingItem = null;

        if (handler != null)
            handler.post(new Runnable() {
                @Override
                public void run() {
                    removeDialog(DIALOG_GETTING_TRACK_INFO);

                    String shoutcast = "";
                    // The comparison with DownloadResult.empty() is by reference; only a result
                    // other than that object adds the status block.
                    if (result != null && result != DownloadResult.empty()) {
                        String LS = System.getProperty("line.separator");
                        if (result.getSongTitle().length() > 0) {
                            // Example: title Morning Show and song Tune give Morning Show, an
                            // empty line, then Tune.
                            trackInfoTitle = item.title + LS;
                            trackInfoTitle += LS + result.getSongTitle();
                        } else
                            trackInfoTitle = item.title;

                        shoutcast = getString(result.online != 0 ? com.mivorio.dev468896.app500418.R.string.metadata_status_online : com.mivorio.dev468896.app500418.R.string.metadata_status_offline);
                        shoutcast += LS + getString(com.mivorio.dev468896.app500418.R.string.metadata_current_listeners, new Object[]{
                                Integer.valueOf(result.currentListeners), Integer.valueOf(result.uniqueListeners)
                        });
                        shoutcast += LS + getString(com.mivorio.dev468896.app500418.R.string.metadata_peak_listeners, new Object[]{
                                Integer.valueOf(result.peakListeners)
                        });
                        shoutcast += LS + getString(com.mivorio.dev468896.app500418.R.string.metadata_max_listeners, new Object[]{
                                Integer.valueOf(result.maxListeners)
                        });
                        shoutcast += LS + getString(com.mivorio.dev468896.app500418.R.string.metadata_bitrate, new Object[]{
                                Integer.valueOf(result.bitrate)
                        });
                    } else
                        trackInfoTitle = item.title;
                    trackInfoShoutcast = shoutcast;
                    // Artist, album and year are blanked, so onPrepareDialog hides those three
                    // sections; only title, status and description can show.
                    trackInfoArtist = "";
                    trackInfoAlbum = "";
                    trackInfoYear = "";
                    trackInfoDescription = item.description;
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    // showDialog builds the dialog through onCreateDialog on first use and fills
                    // it in onPrepareDialog every time.
                    showDialog(DIALOG_TRACK_INFO);

                    isNotLastBadHtml(item.uri);
                }
            });
    }

    /**
     * Applies a repeat mode to the service and the playlist when present, stores its name under
     * REPEAT_MODE in a private preferences file, and toasts message when it is non-empty. The
     * options menu passes null, so it changes the mode silently.
     */
    private void setRepeatMode(Playlist.RepeatMode mode, String message) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.repeatMode = mode;
        }

        SharedPreferences prefs = getSharedPreferences(
                "com.mivorio.dev468896.app500418.SoundBoardActivity",
                Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                // mode must not be null here, since name() is called on it.
                editor.putString("REPEAT_MODE", mode.name());
                // commit writes synchronously on the calling thread before returning.
                editor.commit();
            }

        }

        if (message != null && message.length() > 0) {
            if (message != null && message.length() > 0) {
                // The toast is created once with empty text and reused, its text replaced for each
                // message.
                if (toast == null)
                    toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);

                if (toast != null) {
                    toast.setText(message);
                    toast.show();
                }
            }
        }
    }

    /**
     * Shows an OK/Cancel dialog. Both buttons go to one listener, which tells them apart by the
     * which argument; dismissing with Back reaches cancelListener instead.
     */
    private void showConfirmDialog(String message, DialogInterface.OnClickListener clickListener, DialogInterface.OnCancelListener cancelListener) {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, clickListener)
                .setNegativeButton(android.R.string.cancel, clickListener)
                .setOnCancelListener(cancelListener).create().show();
    }

    // Whether a cached file for the given name exists on storage.
    private boolean cachedFileExists(AudioCacheService cache, String fileName) {
        // A null or empty name returns false without touching storage; otherwise the cache service
        // maps the name to a path, which is checked on disk.
        return cache != null && fileName != null && fileName.length() > 0
                && new File(cache.getFilePath(fileName)).exists();
    }

    /**
     * False for a null uri; otherwise true unless the uri equals lastBadHtml. With lastBadHtml
     * null, every non-null uri passes.
     */
    private boolean isNotLastBadHtml(String uri) {
        if( uri != null && !uri.equals(lastBadHtml))
            return true;
        return false;
    }

    /**
     * Second step of the ring-tone chain, after write settings. It records the ring type code and
     * row, then either asks for WRITE_EXTERNAL_STORAGE, with an explanation dialog first when the
     * system says one is due, or, if already granted, calls setAsRingtone at once. The request
     * code is the ring type code, which onRequestPermissionsResult switches on.
     */
    private void requestStoragePermission(final int ringTypeRequestCode, final int index)
    {
        pendingPermissionGroup = ringTypeRequestCode;
        pendingPermissionItem = index;

        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != android.content.pm.PackageManager.PERMISSION_GRANTED)
        {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE))
            {
                showConfirmDialog(getString(com.mivorio.dev468896.app500418.R.string.file_save_permission_request),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        // The request goes out only after OK; its result returns
                                        // through onRequestPermissionsResult.
                                        ActivityCompat.requestPermissions(Podcast_1604905772_f0a7ca8fc0.this,
                                                new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                pendingPermissionGroup);
                                        break;
                                    case DialogInterface.BUTTON_NEGATIVE:
                                    default:
                                        // Cancel and any other button drop the pending request, so
                                        // a later result cannot act on a stale row.
                                        pendingPermissionGroup = -1;
                                        pendingPermissionItem = -1;
                                        break;
                                }
                            }
                        },
                        new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog)
                            {
                                pendingPermissionGroup = -1;
                                pendingPermissionItem = -1;
                            }
                        });

            }
            else
            {
                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, pendingPermissionGroup);
            }
        }
        else
        {
            // Ring type codes map to RingtoneManager types: 1 to TYPE_RINGTONE (1), 2 to
            // TYPE_NOTIFICATION (2) and 3 to TYPE_ALARM (4). Other codes do nothing.
            switch (ringTypeRequestCode) {
                case 1: setAsRingtone(pendingPermissionItem, 1);
                    break;
                case 2: setAsRingtone(pendingPermissionItem, 2);
                    break;
                case 3: setAsRingtone(pendingPermissionItem, 4);
                    break;
            }
            pendingPermissionGroup = -1;
            pendingPermissionItem = -1;
        }
    }

    // Brings the service's playlist in line with a newly loaded playlist.
    private void syncServicePlaylist(Playlist newPlaylist) {
        // Nothing happens without a bound service or a new playlist. At both call sites playlist
        // already points to newPlaylist, so matches compares the service's playlist with the new
        // one.
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.prepare();
                // When they do not match but isSamePlaylist holds, the service's current item is
                // located in the new list; a service on some other playlist returns here and keeps
                // its own.
                if (!servicePlaylist.matches(playlist)) {
                    if (!servicePlaylist.isSamePlaylist(newPlaylist))
                        return;

                    // The service's index is kept only when the new list has the same item at that
                    // position. Example: the service is on row 3 and an inserted episode moved
                    // that item to row 4; row 3 of the new list differs, indexOf finds it at 4,
                    // and the uri lookup is the fallback when indexOf gives -1.
                    int currentTrackIndex = servicePlaylist.getCurrentIndex();
                    if (currentTrackIndex == -1 || !AudioItem.areSame(newPlaylist.getItem(currentTrackIndex), audioService.getCurrentItem())) {
                        AudioItem audioItem = audioService.getCurrentItem();
                        if (audioItem != null) {
                            currentTrackIndex = newPlaylist.indexOf(audioItem);

                            if (currentTrackIndex == -1)
                                currentTrackIndex = newPlaylist.indexOfUri(audioItem.uri);
                        } else
                            currentTrackIndex = -1;
                    }

                    // An index still -1 or out of range leaves the new playlist's current index as
                    // it was.
                    if (newPlaylist.isValidIndex(currentTrackIndex))
                        newPlaylist.setCurrentIndex(currentTrackIndex);
                }
                // The playback state is copied so the context menu, which reads playlist.state,
                // agrees with the service.
                newPlaylist.state = audioService.getState();
            }
            // Also reached when the service had no playlist; it then takes the new one outright.
            audioService.setPlaylist(newPlaylist);
            audioService.playerType = 2;
        }
    }

    /**
     * Shows title in the track title view, found lazily and cached; the text is kept in statusText
     * even when the view is missing, so it can be saved and shown later.
     */
    private void setTrackTitle(String title) {
        statusText = title;

        if (trackTitleView == null)
            trackTitleView = (TextView) findViewById(com.mivorio.dev468896.app500418.R.id.track_title);

        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    /**
     * First step when the app cannot write system settings: after a confirm dialog, it opens the
     * system screen for this app's package with WRITE_SETTINGS_REQUEST_CODE, and onActivityResult
     * moves on to requestStoragePermission if the grant was given.
     */
    private void requestWriteSettingsPermission(final int ringTypeRequestCode, final int index)
    {
        pendingPermissionGroup = ringTypeRequestCode;
        pendingPermissionItem = index;

        showConfirmDialog(getString(com.mivorio.dev468896.app500418.R.string.write_settings_permission_request),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                // The action string is the one
                                // Settings.ACTION_MANAGE_WRITE_SETTINGS names; the package: uri
                                // opens the entry for this app.
                                Intent intent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS");
                                intent.setData(Uri.parse("package:com.mivorio.dev468896.app500418"));
                                startActivityForResult(intent, WRITE_SETTINGS_REQUEST_CODE);
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                            default:
                                pendingPermissionGroup = -1;
                                pendingPermissionItem = -1;
                                break;
                        }
                    }
                },
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog)
                    {
                        pendingPermissionGroup = -1;
                        pendingPermissionItem = -1;
                    }
                });
    }

    /**
     * Checks, in order, that external storage is mounted, a playlist exists, the row is valid, the
     * item is not a live stream and, for TYPE_RINGTONE, that the device has a phone; each failure
     * shows a toast and stops. On success SetRingtoneService gets the item, the playlist folder
     * and the type, and it reports back by RINGTONE_SET or ERROR broadcast.
     */
    private void setAsRingtone(int index, int type) {
        if (isExternalStorageMounted()) {
            if (playlist != null) {
                AudioItem item = null;
                if (playlist.isValidIndex(index))
                    item = playlist.getItem(index);
                if (item != null) {
                    if (item.type.isLiveStream()) {
                        Toast.makeText(this, getString(com.mivorio.dev468896.app500418.R.string.unable_to_set_live_stream, getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
                        return;
                    } else if (!isCellularDevice() && type == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, com.mivorio.dev468896.app500418.R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        return;
                    }

                    Intent ringtoneIntent = new Intent(this, SetRingtoneService.class);
                    ringtoneIntent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.AUDIO_ITEM", item);
                    ringtoneIntent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                    ringtoneIntent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_TYPE", type);
                    startService(ringtoneIntent);
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, getString(com.mivorio.dev468896.app500418.R.string.unable_to_set_no_external_storage, getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Makes track the current row, then, if the adapter has an item there and the service is
     * bound, gives the service this playlist and starts it with the play action and the track
     * index. Without a bound service only the playlist index changes.
     */
    private void playTrack(int track) {
        if (playlist != null)
            playlist.setCurrentIndex(track);

        PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();

        // The item comes from the adapter, so a row the adapter does not hold yields null and
        // nothing is started.
        final AudioItem item = adapter != null ? adapter.getItem(track) : null;
        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.playerType = 2;
            audioService.setAutoPlay(true);

            // Restart the service to play the new track.
            Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            playIntent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", track);

            if (audioCacheService != null) {
                // A saved cache position of zero or more is sent as SEEK_TO so playback resumes
                // where the item was left.
                int seekTo = audioCacheService.getPosition(item.uri);
                if (seekTo >= 0)
                    playIntent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", seekTo);
            }

            startService(playIntent);

            // Cleared so setTrackTitle looks the view up again.
            trackTitleView = null;
            // If the connection is down, the same intent is used to bind again and audioBinding
            // marks the bind as pending.
            if (!audioBound2) {
                audioBinding = true;
                this.bindService(playIntent, audioConnection, Context.BIND_AUTO_CREATE);
            }
        }
    }

    /**
     * Maps a RingtoneManager type to a display name for toasts; any other value throws
     * IllegalArgumentException, so only 1, 2 or 4 may be passed.
     */
    private String getRingtoneTypeName(int ringtoneType) {
        int resId = 0;
        switch (ringtoneType) {
            case RingtoneManager.TYPE_RINGTONE:
                resId = com.mivorio.dev468896.app500418.R.string.ringtone;
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                resId = com.mivorio.dev468896.app500418.R.string.notification_sound;
                break;
            case RingtoneManager.TYPE_ALARM:
                resId = com.mivorio.dev468896.app500418.R.string.alarm_sound;
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }

        return getString(resId);
    }

    /**
     * Returns podcast_event.
     */
    private static String getEventName() {
        return "Podcast".toLowerCase() + "_event";
    }

    /**
     * Asks the manager to rebuild the playlist from the track resource arrays. A playlist skeleton
     * with id, modes and the episode activity class is published through the static
     * setCurrentPlaylist first, and the intent names the resource arrays, FILE_PLAYLIST and
     * SAVE_AFTER_EXPANDING. PLAYLIST_EXPANDED, or ERROR with status ERROR_EXPANDING, later stops
     * the animation started here.
     */
    private void expandPlaylist() {
        Intent playlistIntent = new Intent(
                "com.mivorio.dev468896.app500418.Podcast_1604905772_f0a7ca8fc0.PlaylistManager.action.EXPAND",
                null, getApplicationContext(), Podcast_1604905772_f0a7ca8fc0_PlaylistManager.class);

        Playlist.PlaylistExpander builder = new Playlist.PlaylistExpander(this);
        builder.id = "Podcast_1604905772_f0a7ca8fc0/podcast_playlist_116";
        builder.source = Playlist.PlaylistSource.MANUAL;
        builder.shuffleMode = getShuffleMode();
        builder.repeatMode = Playlist.RepeatMode.OFF;
        builder.activityClassName = "com.mivorio.dev468896.app500418.Podcast_1604905772_f0a7ca8fc0_Episode";
        Podcast_1604905772_f0a7ca8fc0_PlaylistManager.setCurrentPlaylist(builder.build());

        playlistIntent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILES_RES_ID",
                com.mivorio.dev468896.app500418.R.array.Podcast_1604905772_f0a7ca8fc0_track_files);
        playlistIntent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TITLES_RES_ID",
                com.mivorio.dev468896.app500418.R.array.Podcast_1604905772_f0a7ca8fc0_track_titles);
        playlistIntent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                com.mivorio.dev468896.app500418.R.array.Podcast_1604905772_f0a7ca8fc0_track_descriptions);
        playlistIntent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                com.mivorio.dev468896.app500418.R.array.Podcast_1604905772_f0a7ca8fc0_track_types);
        playlistIntent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", FILE_PLAYLIST);
        playlistIntent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(playlistIntent);

        startRefreshAnimation();
    }

    /**
     * Creates the adapter on the first call and otherwise gives it the current playlist and cache,
     * then restores the saved scroll row. Auto-play then runs only when the service is stopped, or
     * paused on a different playlist, because && binds tighter than ||. Example: autoPlayTrack 2
     * with the service paused on this playlist plays nothing, yet autoPlayTrack still resets to
     * -1.
     */
    private void updateAdapter() {
        if (recyclerView == null)
            return;

        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(new PlaylistAdapter2(this, this, this, playlist, audioCacheService,
                    com.mivorio.dev468896.app500418.R.layout.podcast_list_row_podcast_1604905772_f0a7ca8fc0));
        } else {
            PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
                // A null cache is not pushed, so the adapter keeps its earlier cache until the
                // disconnect handler or onStop clears it.
                if (audioCacheService != null)
                    adapter.setCache(audioCacheService);
            }
        }

        restoreScrollPosition();

        if (playlist != null && audioService != null) {
            if (autoPlayTrack >= 0) {
                boolean isCurrent = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped() || audioService.isPaused() && !isCurrent)
                    playTrack(autoPlayTrack);
                autoPlayTrack = -1;
            } else {
                // Without a pending request there is nothing to play, and the flag is already
                // false.
                if (!autoPlayPending)
                    return;
                boolean isCurrent = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped() || audioService.isPaused() && !isCurrent)
                    playTrack(0);
            }
            // Both paths end with the pending request consumed, whether or not a track started.
            autoPlayPending = false;
        }
    }

    /**
     * Scrolls to the row stored under listIndex in this activity's private preferences, or row 0
     * when none was saved.
     */
    private void restoreScrollPosition() {
        SharedPreferences prefs = getPreferences(0);
        if (prefs != null) {
            int listIndex = prefs.getInt("listIndex", 0);
            if (layoutManager != null)
                layoutManager.scrollToPosition(listIndex);
        }
    }

    /**
     * Stores the first fully visible row, or 0 when none is fully visible, for example on an empty
     * list. With a playlist it also stores the player state name and current row under playerState
     * and currentTrack.
     */
    private void saveScrollPosition() {
        if (layoutManager != null) {
            int position = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (position == -1)
                position = 0;

            SharedPreferences prefs = getPreferences(0);
            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                if (editor != null) {
                    editor.putInt("listIndex", position);
                    if (playlist != null) {
                        // playlist.state must be non-null here, since name() is called on it.
                        editor.putString("playerState", playlist.state.name());
                        editor.putInt("currentTrack", playlist.getCurrentIndex());
                    }
                    editor.commit();
                }
            }
        }
    }

    /**
     * True when the bound service's playlist is the same playlist as this screen's; transport
     * buttons and playback broadcasts use it to decide between steering the service and moving the
     * local cursor.
     */
    private boolean isCurrentPlaylistActive() {
        return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    /**
     * Before API level 23 (VERSION_CODES.M) there is no runtime write-settings grant, so the check
     * passes.
     */
    private boolean canWriteSettings() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                ? Settings.System.canWrite(this) : true;
    }

    /**
     * A missing TelephonyManager counts as a phone, so only a device reporting PHONE_TYPE_NONE is
     * refused.
     */
    private boolean isCellularDevice() {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    private static boolean isExternalStorageMounted() {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state);
    }

    /**
     * Keeps the first argument in audioBound unless it is -1.
     */
    @Override
    protected final void applyColors(int audioPlayer, int state) {
        if (audioPlayer != -1)
            audioBound = audioPlayer;
    }

    @Override
    public final void onCreateItemContextMenu(ContextMenu menu, int index) {
        if (playlist == null || !playlist.isValidIndex(index))
            return;

        AudioItem item = playlist.getItem(index);
        if (item != null)
            menu.setHeaderTitle(item.title);
        else
            menu.setHeaderTitle(com.mivorio.dev468896.app500418.R.string.audio_context_menu_title);

        if (audioCacheService != null) {
            boolean isCurrentTrack;
            // Remote, non-live items not in the cache get download and stream entries; local, live
            // and cached items fall to the play branch below.
            if (item != null && item.isRemote() && !item.isLiveStream() && !audioCacheService.isCached(item.uri)) {
                if (allowCacheDownload) {
                    CacheItem.CacheStatus status;
                    // Download is offered only when the item is not queued, downloading,
                    // downloaded or playing.
                    boolean canDownload = audioCacheService != null
                            && (status = audioCacheService.getStatus(item.uri)) != CacheItem.CacheStatus.QUEUED
                            && status != CacheItem.CacheStatus.DOWNLOADING
                            && status != CacheItem.CacheStatus.DOWNLOADED
                            && status != CacheItem.CacheStatus.PLAYING;

                    if (canDownload) {
                        // Download and play is left out while the item is already streaming; plain
                        // download stays.
                        if (audioCacheService.getStatus(item.uri) != CacheItem.CacheStatus.STREAMING) {
                            menu.add(11, index, 0,
                                    com.mivorio.dev468896.app500418.R.string.audio_context_menu_download_and_play);
                        }

                        menu.add(12, index, 0, com.mivorio.dev468896.app500418.R.string.audio_context_menu_download);
                    }
                }

                if (audioCacheService != null && audioCacheService.getStatus(item.uri) == CacheItem.CacheStatus.DOWNLOADING) {
                    menu.add(13, index, 0, com.mivorio.dev468896.app500418.R.string.audio_context_menu_cancel_download);
                }

                CacheItem.CacheStatus status;
                // Stream is offered unless the item is already streaming, downloading, downloaded
                // or playing; a queued item can still be streamed.
                boolean canStream = audioCacheService != null
                        && (status = audioCacheService.getStatus(item.uri)) != CacheItem.CacheStatus.STREAMING
                        && status != CacheItem.CacheStatus.DOWNLOADING
                        && status != CacheItem.CacheStatus.DOWNLOADED
                        && status != CacheItem.CacheStatus.PLAYING;

                if (canStream)
                    menu.add(14, index, 0, com.mivorio.dev468896.app500418.R.string.audio_context_menu_stream);

                // Current means the service holds this same playlist and this row is its current
                // index.
                isCurrentTrack = audioService != null && playlist.isSamePlaylist(audioService.getPlaylist())
                        && playlist.isCurrentIndex(index);

                if (isCurrentTrack && audioService.isPlaying())
                    menu.add(16, index, 0, com.mivorio.dev468896.app500418.R.string.audio_context_menu_pause);

                // Stop needs the current row to be playing or paused; rewind needs a playback
                // position above 0 for the current row, or a saved cache position above 0 for any
                // other row.
                if (isCurrentTrack && (audioService.isPlaying() || audioService.isPaused())) {
                    menu.add(17, index, 0, com.mivorio.dev468896.app500418.R.string.audio_context_menu_stop);

                    if (audioService != null && audioService.getPosition() > 0)
                        menu.add(18, index, 0, com.mivorio.dev468896.app500418.R.string.audio_context_menu_rewind);
                } else if (audioCacheService.getPosition(item.uri) > 0)
                    menu.add(18, index, 0, com.mivorio.dev468896.app500418.R.string.audio_context_menu_rewind);
            } else {
                isCurrentTrack = audioService != null && playlist.isSamePlaylist(audioService.getPlaylist())
                        && playlist.isCurrentIndex(index);
                // The playback state comes from playlist.state, which syncServicePlaylist copies
                // from the service.
                AudioService.PlaybackState state = playlist.state;

                // Play appears for every row except the current one while it is playing.
                if (!isCurrentTrack || state != AudioService.PlaybackState.Playing)
                    menu.add(15, index, 0, com.mivorio.dev468896.app500418.R.string.audio_context_menu_play);

                if (isCurrentTrack) {
                    // Pause covers Preparing too, so a track that is still loading can be paused.
                    if (state == AudioService.PlaybackState.Playing
                            || state == AudioService.PlaybackState.Preparing)
                        menu.add(16, index, 0, com.mivorio.dev468896.app500418.R.string.audio_context_menu_pause);

                    if (state != AudioService.PlaybackState.Stopped)
                        menu.add(17, index, 0, com.mivorio.dev468896.app500418.R.string.audio_context_menu_stop);

                    if (audioService != null && audioService.getPosition() > 0)
                        menu.add(18, index, 0, com.mivorio.dev468896.app500418.R.string.audio_context_menu_rewind);
                } else if (audioCacheService.getPosition(item.uri) > 0)
                    menu.add(18, index, 0, com.mivorio.dev468896.app500418.R.string.audio_context_menu_rewind);

                // Delete appears only for items present in the cache.
                if (item != null && audioCacheService.isCached(item.uri))
                    menu.add(19, index, 0, com.mivorio.dev468896.app500418.R.string.audio_context_menu_delete);
            }
        }

        // One way or the other, provide an option to send a link to the current
        // show and/or the now playing track.
        if (shareEnabled)
            menu.add(4, index, 0,
                    com.mivorio.dev468896.app500418.R.string.audio_context_menu_share);
    }

    @Override
    protected final boolean isHomeActivity() {
        return false;
    }

    /**
     * Activity class names come from the activity_000_classes string array.
     */
    @Override
    public final String[] getActivityClasses() {
        return getResources().getStringArray(com.mivorio.dev468896.app500418.R.array.activity_000_classes);
    }

    @Override
    protected final String getActivityType() {
        return "Podcast";
    }

    /**
     * Opens the episode screen for row index. The playlist is handed over through the manager's
     * static setCurrentPlaylist, CLEAR_TOP brings an episode screen already in this task to the
     * top, and the start goes through AdLoader.showInterstitial with an IntentLauncher for the
     * intent. Negative indexes are ignored.
     */
    @Override
    public final void onItemClick(final int index) {
        if (index < 0)
            return;
        final Intent intent = new Intent(this, Podcast_1604905772_f0a7ca8fc0_Episode.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("TRACK_INDEX", index);
        Podcast_1604905772_f0a7ca8fc0_PlaylistManager.setCurrentPlaylist(playlist);
        AdLoader.showInterstitial(this, new IntentLauncher(this, intent));
    }

    @Override
    protected final String getActivityTitle() {
        return getString(com.mivorio.dev468896.app500418.R.string.Podcast_1604905772_f0a7ca8fc0_activity_title);
    }

    @Override
    protected final boolean isAdEnabled() {
        return adGate.isEnabled(this, "none");
    }

    @Override
    protected final void setContentLayout() {
        setContentView(com.mivorio.dev468896.app500418.R.layout.audio_main);
    }

    /**
     * Loads the base ads first, then the banner into contentAdLayout.
     */
    @Override
    public final void loadAds() {
        super.loadAds();
        LinearLayout contentAdLayout = (LinearLayout) findViewById(com.mivorio.dev468896.app500418.R.id.contentAdLayout);
        AdLoader.loadBanner(this, contentAdLayout);
    }

    /**
     * Return from the system write-settings screen. The grant is read back through
     * canWriteSettings rather than from resultCode; if granted and a request is still pending the
     * chain moves on to requestStoragePermission, otherwise the pending request is dropped.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == WRITE_SETTINGS_REQUEST_CODE) {
            if (canWriteSettings()) {
                if (pendingPermissionGroup != -1 && pendingPermissionItem != -1)
                    requestStoragePermission(pendingPermissionGroup, pendingPermissionItem);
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

    /**
     * Handles the transport buttons. Play hands the service this playlist and starts it at the
     * current row; pause and stop send the service's own actions. Previous and next steer the
     * service when it holds this playlist, and otherwise only move the playlist cursor and redraw
     * the list.
     */
    @Override
    public void onClick(View view) {
        if (view == null)
            return;

        int id = view.getId();

        if (id == com.mivorio.dev468896.app500418.R.id.play) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.playerType = 2;

                // Start the service to play the new track.
                Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                // Row 0 is used when no playlist exists.
                playIntent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                playIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
                startService(playIntent);

                getEventName();
                getString(com.mivorio.dev468896.app500418.R.string.Podcast_1604905772_f0a7ca8fc0_activity_title);
            }

            return;
        } else if (id == com.mivorio.dev468896.app500418.R.id.pause) {
            if (audioService != null) {
                Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                startService(pauseIntent);
            }
            return;
        } else if (id == com.mivorio.dev468896.app500418.R.id.stop) {
            if (audioService != null) {
                Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                startService(stopIntent);
            }
            return;
        } else if (id == com.mivorio.dev468896.app500418.R.id.prev) {
            if (isCurrentPlaylistActive()) {
                Intent prevIntent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                startService(prevIntent);
            } else {
                if (playlist != null) {
                    // Moves the local cursor without starting playback; the adapter redraws to
                    // show the new current row.
                    playlist.previous();
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(this, com.mivorio.dev468896.app500418.R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }

            return;
        } else if (id == com.mivorio.dev468896.app500418.R.id.next) {
            if (isCurrentPlaylistActive()) {
                Intent nextIntent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                startService(nextIntent);
            } else {
                if (playlist != null) {
                    // MANUAL is passed as the advance reason for this user-chosen step.
                    playlist.next(Playlist.AdvanceReason.MANUAL);
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                } else
                    Toast.makeText(this, com.mivorio.dev468896.app500418.R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }

            return;
        } else if (id == com.mivorio.dev468896.app500418.R.id.indicator_shuffle) {
            Playlist.ShuffleMode mode = getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL ? Playlist.ShuffleMode.SHUFFLE : Playlist.ShuffleMode.SEQUENTIAL;
            getString(mode == Playlist.ShuffleMode.SHUFFLE ? com.mivorio.dev468896.app500418.R.string.audio_shuffle_is_on : com.mivorio.dev468896.app500418.R.string.audio_shuffle_is_off);

            return;
        } else if (id == com.mivorio.dev468896.app500418.R.id.indicator_repeat) {
            // Starts from OFF, so the switch takes the OFF case: ONE_TRACK is applied with the
            // repeating_current_song message.
            Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
            String message;

            switch (repeatMode) {
                case OFF:
                    repeatMode = Playlist.RepeatMode.ONE_TRACK;
                    message = getString(com.mivorio.dev468896.app500418.R.string.repeating_current_song);
                    setRepeatMode(repeatMode, message);
                    break;
                case ONE_TRACK:
                    repeatMode = Playlist.RepeatMode.ALL_TRACKS;
                    message = getString(com.mivorio.dev468896.app500418.R.string.repeating_all_songs);
                    setRepeatMode(repeatMode, message);
                    break;
                case ALL_TRACKS:
                    repeatMode = Playlist.RepeatMode.OFF;
                    message = getString(com.mivorio.dev468896.app500418.R.string.repeat_is_off);
                    setRepeatMode(repeatMode, message);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Runs the action for a context menu entry: the group id picks the action and the item id is
     * the row. Groups 1 to 3 start the ring-tone chain, 4 shares, 6 fetches track info, 11 to 19
     * are the cache and playback entries from onCreateItemContextMenu, and anything else goes to
     * the base class.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int index = item.getItemId();
        // Entries with item id -1 belong to no row and go straight to the base class.
        if (index == -1)
            return super.onContextItemSelected(item);

        final int groupId = item.getGroupId();
        switch (groupId) {
            case 6:
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(index);
                    if (audioItem != null) {
                        // Group 6 stores the item and shows the progress dialog; onPrepareDialog
                        // then starts the matching info task.
                        pendingItem = audioItem;
                        showDialog(DIALOG_GETTING_TRACK_INFO);
                    }
                }
                return true;
            case 1:
                if( ringtoneEnabled ) {
                    // With the write-settings grant the chain goes straight to the storage
                    // permission; without it, it starts at the settings screen.
                    if( canWriteSettings() )
                        requestStoragePermission(1, index);
                    else
                        requestWriteSettingsPermission(1, index);
                }
                return true;
            case 2:
                if( notificationEnabled ) {
                    if( canWriteSettings() )
                        requestStoragePermission(2, index);
                    else
                        requestWriteSettingsPermission(2, index);
                }
                return true;
            case 3:
                if( alarmEnabled ) {
                    if( canWriteSettings() )
                        requestStoragePermission(3, index);
                    else
                        requestWriteSettingsPermission(3, index);
                }
                return true;
            case 4: {
                if (!shareEnabled)
                    return true;

                Intent intent = null;

                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(index);

                    if (audioItem != null) {
                        // The share text is built from the selected row's item.
                        String nowPlaying = buildNowPlayingText(audioItem);
                        if (nowPlaying.length() == 0)
                            nowPlaying = getString(com.mivorio.dev468896.app500418.R.string.listening_to, new Object[]{
                                    ActivityUtils.getActivityTitle(this, this.selectedIndex)
                            });

                        // ACTION_SEND with text/plain lets the user pick an app to send the text.
                        intent = new Intent("android.intent.action.SEND");
                        intent.setType("text/plain");
                        intent.putExtra("android.intent.extra.TEXT", nowPlaying);
                    } else {
                        Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
                if (intent != null)
                    startActivity(intent);

                return true;
            }
            case 11: {
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(index);
                    if (audioItem != null && audioItem.isRemote() && !audioItem.type.isLiveStream()) {
                        // Each download-and-play gets its own request code so its play
                        // PendingIntent is not merged with another track's.
                        int requestCode = RequestCodes.next();
                        PendingIntent playIntent = createPlayPendingIntent(this, playlist, index, audioItem.title, requestCode);
                        if (playIntent != null) {
                            // With a bound cache the download is requested directly with the play
                            // PendingIntent; otherwise a DOWNLOAD intent carries the uri, AUTOPLAY
                            // true and the PendingIntent to a started cache service.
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
                            getString(com.mivorio.dev468896.app500418.R.string.Podcast_1604905772_f0a7ca8fc0_activity_title);
                        } else {
                            Toast.makeText(this, com.mivorio.dev468896.app500418.R.string.error_unable_to_start_audio_service,
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                }
                return true;
            }
            case 12: {
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(index);
                    // Only remote, non-live items are downloaded; the bound service is used when
                    // present, a DOWNLOAD start intent with AUTOPLAY false otherwise.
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
                return true;
            }
            case 13: {
                // Cancelling needs a bound cache service; without one nothing is sent.
                if (playlist != null && audioCacheService != null) {
                    AudioItem audioItem = playlist.getItem(index);
                    if (audioItem != null)
                        audioCacheService.cancelDownload(audioItem.uri);
                }
                return true;
            }
            case 14:
            // Stream and play both go through playTrack, which resumes from any saved cache
            // position.
            case 15:
                playTrack(index);
                getEventName();
                getString(com.mivorio.dev468896.app500418.R.string.Podcast_1604905772_f0a7ca8fc0_activity_title);
                return true;
            case 16:
                // Pause and stop act only on the row the service is currently playing from this
                // playlist; for any other row they do nothing but still return true.
                if (audioService != null && playlist != null
                        && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
                    audioService.playerType = 2;
                    audioService.setAutoPlay(true);
                    startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                }
                return true;
            case 17:
                if (audioService != null && playlist != null
                        && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
                    audioService.playerType = 2;
                    audioService.setAutoPlay(true);
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
                return true;
            case 18: {
                if (audioService != null && playlist != null) {
                    boolean changed = false;
                    // For the current row the service seeks to 0 and the saved cache position is
                    // cleared; for another row only the saved position is cleared. The list
                    // redraws when either happened.
                    if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
                        audioService.playerType = 2;
                        audioService.setAutoPlay(true);
                        audioService.seekTo(0);
                        if (audioCacheService != null)
                            audioCacheService.setPosition(playlist.getUri(index), 0);

                        changed = true;
                    } else if (audioCacheService != null) {
                        audioCacheService.setPosition(playlist.getUri(index), 0);
                        changed = true;
                    }

                    if (changed) {
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null)
                            adapter.notifyDataSetChanged();
                    }
                }
                return true;
            }
            case 19: {
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(index);
                    if (audioItem != null) {
                        // With no bound cache, a DELETE start intent carries the uri to the cache
                        // service; otherwise the service deletes directly. The DELETED broadcast
                        // then shows a toast for rows of this playlist.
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
                return true;
            }
            default:
                return super.onContextItemSelected(item);
        }
    }

    /**
     * Sets up the list, restores saved state, reads launch extras and chooses how the playlist
     * arrives: wait for a manager job already running, ask the manager to load an expandable
     * playlist, or build it at once from resources. Services are not bound here; onStart does
     * that.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        broadcastManager = LocalBroadcastManager.getInstance(this);

        setActivityTitle(com.mivorio.dev468896.app500418.R.string.Podcast_1604905772_f0a7ca8fc0_activity_title);

        recyclerView = (RecyclerView) findViewById(com.mivorio.dev468896.app500418.R.id.recycler);
        recyclerView.setHasFixedSize(true);

        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        // Recover any state that's been saved.
        boolean needsItemUpdate = false;
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            // These keys must match the ones written in onSaveInstanceState.
            lastBadHtml = savedInstanceState.getString("LastBad7Html");

            // If an item update was in progress, restore that too.
            pendingItem = savedInstanceState.<AudioItem>getParcelable("GettingTrackInfo");
            // A saved pending item means a fetch was interrupted; it also makes the load age 0
            // below.
            needsItemUpdate = pendingItem != null;

            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            // A restored status text, such as an earlier error, is shown again.
            if (statusText != null)
                setTrackTitle(statusText);

            gotoCurrentItem = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        // Process extras
        final Intent intent = getIntent();
        // Extras are read on a fresh launch only, so recreation after rotation does not replay
        // auto-play.
        if ((intent != null) && (savedInstanceState == null)) {
            autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }
        // Generic auto-play is off here; only an explicit AutoPlayTrack starts playback.
        autoPlayPending = false;

        // When the manager is already loading or expanding, no new request is sent and the result
        // is left to its broadcast. If it is expanding, the refresh animation is requested, and
        // with no menu yet that request is deferred through gotoCurrentItem.
        if (Podcast_1604905772_f0a7ca8fc0_PlaylistManager.isLoadingOrExpanding(this))
        {
            if (savedInstanceState == null)
            {
                // Expandability is recomputed only on a fresh start; after recreation the saved
                // value stands.
                playlistExpandable = Playlist.isExpandable(this, com.mivorio.dev468896.app500418.R.array.Podcast_1604905772_f0a7ca8fc0_track_types, com.mivorio.dev468896.app500418.R.array.Podcast_1604905772_f0a7ca8fc0_track_files);
                needRefreshAction = playlistExpandable;
            }

            // In case we're waiting on the result of an expansion, set up the
            // refresh indicator.
            if (Podcast_1604905772_f0a7ca8fc0_PlaylistManager.isExpanding(this))
                startRefreshAnimation();
        }
        else
        {
            // Not busy: an expandable playlist is loaded from FILE_PLAYLIST, anything else is
            // built directly.
            playlistExpandable = Playlist.isExpandable(this, com.mivorio.dev468896.app500418.R.array.Podcast_1604905772_f0a7ca8fc0_track_types, com.mivorio.dev468896.app500418.R.array.Podcast_1604905772_f0a7ca8fc0_track_files);
            if (playlistExpandable)
            {
                needRefreshAction = true;

                // Only load immediately when not restoring track info.
                long maxAge = (!needsItemUpdate && !showingTrackInfo) ? 86400000L : 0;

                // Example: a fresh start passes 86400000 ms, 24 hours, as MAX_AGE_MILLISECS; a
                // recreation with the track info dialog open passes 0.
                loadPlaylist(maxAge);
            }
            else
            {
                // Build the playlist directly from the track resources.
                Playlist.PlaylistExpander builder = new Playlist.PlaylistExpander(this);

                // Same id that expandPlaylist gives its skeleton.
                builder.id = "Podcast_1604905772_f0a7ca8fc0/podcast_playlist_116";
                // addTracks returns the builder to keep using; the four resource arrays supply
                // files, titles, descriptions and track types.
                builder = builder.addTracks(this, com.mivorio.dev468896.app500418.R.array.Podcast_1604905772_f0a7ca8fc0_track_files, com.mivorio.dev468896.app500418.R.array.Podcast_1604905772_f0a7ca8fc0_track_titles, com.mivorio.dev468896.app500418.R.array.Podcast_1604905772_f0a7ca8fc0_track_descriptions, com.mivorio.dev468896.app500418.R.array.Podcast_1604905772_f0a7ca8fc0_track_types);
                builder.source = Playlist.PlaylistSource.MANUAL;
                builder.shuffleMode = getShuffleMode();
                builder.repeatMode = Playlist.RepeatMode.OFF;
                builder.activityClassName = "com.mivorio.dev468896.app500418.Podcast_1604905772_f0a7ca8fc0_Episode";
                playlist = builder.build();

                // The playlist exists now, so the adapter is created and auto-play checked
                // straight away.
                updateAdapter();
            }
        }

        // Volume keys on this screen adjust the music stream.
        setVolumeControlStream(android.media.AudioManager.STREAM_MUSIC);

        LinearLayout contentAdLayout = (LinearLayout) findViewById(com.mivorio.dev468896.app500418.R.id.contentAdLayout);
        AdLoader.loadBanner(this, contentAdLayout);

        Display d = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (d != null)
            displayRotation = d.getRotation();
    }

    /**
     * Builds the two managed dialogs. The track info layout is inflated into trackInfoView, which
     * onPrepareDialog fills and onSaveInstanceState reads the scroll offset from; OK and cancel
     * clear showingTrackInfo so the dialog is not restored after recreation.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case DIALOG_TRACK_INFO:
                LayoutInflater inflater = LayoutInflater.from(this);
                this.trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
                return new AlertDialog.Builder(this).setCancelable(true)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface di, int dismissButton) {
                                showingTrackInfo = false;
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface di) {
                                showingTrackInfo = false;
                            }
                        })
                        .create();
            case DIALOG_GETTING_TRACK_INFO:
                ProgressDialog gettingInfoDialog = new ProgressDialog(this);
                gettingInfoDialog.setMessage(getString(com.mivorio.dev468896.app500418.R.string.getting_track_info));
                gettingInfoDialog.setIndeterminate(true);
                // Cancelling the progress dialog interrupts the running task, drops the pending
                // item and removes the dialog, so the next showDialog builds it afresh and
                // onPrepareDialog starts a new fetch.
                gettingInfoDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (infoTask != null) {
                            infoTask.cancel(true);
                            infoTask = null;
                            pendingItem = null;
                            removeDialog(DIALOG_GETTING_TRACK_INFO);
                        }
                    }
                });
                return gettingInfoDialog;
        }
        return super.onCreateDialog(id);
    }

    /**
     * Inflates the options menu. The share item is shown in the action bar with its icon when
     * showShareAction holds and removed otherwise; the refresh item is kept only while
     * needRefreshAction holds, and a deferred animation request is carried out now that the item
     * exists.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(com.mivorio.dev468896.app500418.R.menu.podcast_list_options_menu, menu);

        boolean animateNow = false;

        if (showShareAction) {
            MenuItem shareItem = menu.findItem(com.mivorio.dev468896.app500418.R.id.share);
            if (shareItem != null) {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (shareItem != null) {
                    shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareItem.setIcon(com.mivorio.dev468896.app500418.R.drawable.ic_share_black_24dp);
                }
            }
        }
        else {
            // Remove the item if it's disabled.
            menu.removeItem(com.mivorio.dev468896.app500418.R.id.share);
        }

        if (needRefreshAction)
        {
            refreshMenuItem = menu.findItem(com.mivorio.dev468896.app500418.R.id.refresh);

            // startRefreshAnimation now sees a non-null item, so it expands the action view and
            // resets gotoCurrentItem to false.
            animateNow = gotoCurrentItem;
            if (animateNow)
                startRefreshAnimation();
        }
        else
        {
            // Nulling the item makes later animation calls skip the menu.
            refreshMenuItem = null;
            menu.removeItem(com.mivorio.dev468896.app500418.R.id.refresh);
        }

        // Finishes through the base class's createOptionsMenu with the same inflater.
        return super.createOptionsMenu(inflater, menu);
    }

    /**
     * Cancels any info task and drops the service reference; unbinding has already happened in
     * onStop.
     */
    @Override
    public void onDestroy() {
        if (infoTask != null) {
            infoTask.cancel(true);
            infoTask = null;
        }
        pendingItem = null;

        audioService = null;

        super.onDestroy();
    }

    /**
     * Handles options menu items; processed stays false for ids not handled here, which then go to
     * the base class.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean processed = true;

        switch (item.getItemId()) {
            case com.mivorio.dev468896.app500418.R.id.preferences:
                {
                    Intent intent = new Intent(this, PodcastPreferences.class);
                    startActivity(intent);
                    return true;
                }
            case com.mivorio.dev468896.app500418.R.id.refresh:
                {
                    // The scroll row is saved first so restoreScrollPosition, run by updateAdapter
                    // after the expansion, brings the list back there.
                    saveScrollPosition();
                    expandPlaylist();
                    getEventName();
                    getString(com.mivorio.dev468896.app500418.R.string.Podcast_1604905772_f0a7ca8fc0_activity_title);
                    break;
                }
            case com.mivorio.dev468896.app500418.R.id.goto_current_track:
                {
                    // Opens the episode screen for the service's current row, but only when the
                    // service holds this playlist and it has a current row; otherwise a toast says
                    // there is no current track.
                    boolean isActive = playlist != null && (audioService != null && playlist.isSamePlaylist(audioService.getPlaylist()));
                    int currentTrack = playlist != null ? playlist.getCurrentIndex() : -1;

                    if (isActive && currentTrack != -1) {
                        Intent intent = new Intent(this, Podcast_1604905772_f0a7ca8fc0_Episode.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("TRACK_INDEX", currentTrack);
                        Podcast_1604905772_f0a7ca8fc0_PlaylistManager.setCurrentPlaylist(playlist);
                        startActivity(intent);
                    } else {
                        Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                    }

                    break;
                }
            case com.mivorio.dev468896.app500418.R.id.share:
                {
                    String nowPlaying = "";

                    // A prepared service supplies its own now-playing text, unless it equals the
                    // no_track text, and the current item's uri is appended after a space;
                    // otherwise the text comes from the playlist's current item. An empty result
                    // falls back to the screen title.
                    if (audioService != null && audioService.isPrepared()) {
                        String description = audioService.getNowPlayingText();
                        if (description != null && description.length() > 0 && !description.equals(getString(R.string.no_track)))
                            nowPlaying = getString(R.string.listening_to, new Object[]{
                                    description
                            });

                        AudioItem item2 = audioService.getCurrentItem();
                        if (item2 != null) {
                            if (nowPlaying.length() > 0)
                                nowPlaying += " ";
                            nowPlaying += item2.uri;
                        }
                    } else if (playlist != null) {
                        nowPlaying = playlist.getCurrentIndex() != -1 ? buildNowPlayingText(playlist.getCurrentItem()) : "";
                    }

                    if (nowPlaying.length() == 0)
                        nowPlaying = getString(com.mivorio.dev468896.app500418.R.string.listening_to, new Object[]{
                                ActivityUtils.getActivityTitle(this, this.selectedIndex)
                        });

                    Intent shareIntent = new Intent("android.intent.action.SEND");
                    shareIntent.setType("text/plain");
                    shareIntent.putExtra("android.intent.extra.TEXT", nowPlaying);
                    startActivity(shareIntent);

                    break;
                }
            case com.mivorio.dev468896.app500418.R.id.repeat_mode_off: {
                Playlist.RepeatMode repeatMode =
                        Playlist.RepeatMode.OFF;
                // Repeat items need a playlist; without one they go to the base class.
                if (playlist != null)
                    setRepeatMode(repeatMode, null);
                else
                    processed = false;
                break;
            }
            case com.mivorio.dev468896.app500418.R.id.repeat_mode_all: {
                Playlist.RepeatMode repeatMode =
                        Playlist.RepeatMode.ALL_TRACKS;
                if (playlist != null)
                    setRepeatMode(repeatMode, null);
                else
                    processed = false;
                break;
            }
            case com.mivorio.dev468896.app500418.R.id.repeat_mode_single: {
                Playlist.RepeatMode repeatMode =
                        Playlist.RepeatMode.ONE_TRACK;
                if (playlist != null)
                    setRepeatMode(repeatMode, null);
                else
                    processed = false;
                break;
            }
            case com.mivorio.dev468896.app500418.R.id.shuffle_mode_off: {
                Playlist.ShuffleMode shuffleMode =
                        Playlist.ShuffleMode.SEQUENTIAL;
                // Shuffle items are reported as not handled and go to the base class.
                processed = false;
                break;
            }
            case com.mivorio.dev468896.app500418.R.id.shuffle_mode_on: {
                Playlist.ShuffleMode shuffleMode =
                        Playlist.ShuffleMode.SHUFFLE;
                processed = false;
                break;
            }
            // Stop sends the service's stop action whichever playlist it is playing.
            case com.mivorio.dev468896.app500418.R.id.stop: {
                if (audioService != null) {
                    Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(stopIntent);
                }
                break;
            }
            default: {
                processed = false;
            }
        }

        return processed || super.onOptionsItemSelected(item);
    }

    /**
     * The scroll row and play state are saved on every pause so a later updateAdapter can restore
     * them.
     */
    @Override
    public void onPause() {
        super.onPause();

        // Save the current scroll position.
        saveScrollPosition();

        // Cleared here; set again only when a non-configuration instance is retained.
        this.retainedInstance = false;
    }

    /**
     * Fills the track info dialog each time it is shown, or starts the fetch for the progress
     * dialog. Each section of the info dialog, its heading, separator line and text, is visible
     * when its field is non-empty and gone otherwise.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        if (id == DIALOG_TRACK_INFO)
        {
            if (showingTrackInfo && this.trackInfoView != null) {
                TextView tv = (TextView) trackInfoView.findViewById(com.mivorio.dev468896.app500418.R.id.title_text);

                String infoTitle = this.trackInfoTitle;
                if (tv != null)
                {
                    // An empty title shows the track_has_no_title text instead.
                    tv.setText((infoTitle != null && infoTitle.length() > 0) ? infoTitle : getString(com.mivorio.dev468896.app500418.R.string.track_has_no_title));
                }

                View artistHeading = trackInfoView.findViewById(com.mivorio.dev468896.app500418.R.id.artist_heading);
                View artistLine = trackInfoView.findViewById(com.mivorio.dev468896.app500418.R.id.artist_line);

                tv = (TextView) trackInfoView.findViewById(com.mivorio.dev468896.app500418.R.id.artist_text);

                if( trackInfoArtist != null && trackInfoArtist.length() > 0 ) {
                    if( artistHeading != null )
                        artistHeading.setVisibility(View.VISIBLE);
                    if( artistLine != null)
                        artistLine.setVisibility(View.VISIBLE);
                    if (tv != null)
                    {
                        tv.setText(trackInfoArtist);
                        tv.setVisibility(View.VISIBLE);
                    }
                } else {
                    if( artistHeading != null )
                        artistHeading.setVisibility(View.GONE);
                    if( artistLine != null)
                        artistLine.setVisibility(View.GONE);
                    if (tv != null)
                        tv.setVisibility(View.GONE);
                }

                View albumHeading = trackInfoView.findViewById(com.mivorio.dev468896.app500418.R.id.album_heading);
                View albumLine = trackInfoView.findViewById(com.mivorio.dev468896.app500418.R.id.album_line);

                tv = (TextView) trackInfoView.findViewById(com.mivorio.dev468896.app500418.R.id.album_text);

                if( trackInfoAlbum != null && trackInfoAlbum.length() > 0 ) {
                    if( albumHeading != null )
                        albumHeading.setVisibility(View.VISIBLE);
                    if( albumLine != null)
                        albumLine.setVisibility(View.VISIBLE);
                    if (tv != null)
                    {
                        tv.setText(trackInfoAlbum);
                        tv.setVisibility(View.VISIBLE);
                    }
                } else {
                    if( albumHeading != null )
                        albumHeading.setVisibility(View.GONE);
                    if( albumLine != null)
                        albumLine.setVisibility(View.GONE);
                    if (tv != null)
                        tv.setVisibility(View.GONE);
                }

                View yearHeading = trackInfoView.findViewById(com.mivorio.dev468896.app500418.R.id.year_heading);
                View yearLine = trackInfoView.findViewById(com.mivorio.dev468896.app500418.R.id.year_line);

                tv = (TextView) trackInfoView.findViewById(com.mivorio.dev468896.app500418.R.id.year_text);

                if( trackInfoYear != null && trackInfoYear.length() > 0 ) {
                    if (yearHeading != null)
                        yearHeading.setVisibility(View.VISIBLE);
                    if (yearLine != null)
                        yearLine.setVisibility(View.VISIBLE);
                    if (tv != null)
                    {
                        tv.setText(trackInfoYear);
                        tv.setVisibility(View.VISIBLE);
                    }
                } else {
                    if( yearHeading != null )
                        yearHeading.setVisibility(View.GONE);
                    if( yearLine != null)
                        yearLine.setVisibility(View.GONE);
                    if (tv != null)
                        tv.setVisibility(View.GONE);
                }

                View shoutcastHeading = trackInfoView.findViewById(com.mivorio.dev468896.app500418.R.id.shoutcast_heading);
                View shoutcastLine = trackInfoView.findViewById(com.mivorio.dev468896.app500418.R.id.shoutcast_line);

                tv = (TextView) trackInfoView.findViewById(com.mivorio.dev468896.app500418.R.id.shoutcast_text);

                if( trackInfoShoutcast != null && trackInfoShoutcast.length() > 0 ) {
                    if( shoutcastHeading != null )
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    if( shoutcastLine != null)
                        shoutcastLine.setVisibility(View.VISIBLE);
                    if (tv != null)
                    {
                        tv.setText(trackInfoShoutcast);
                        tv.setVisibility(View.VISIBLE);
                    }
                } else {
                    if( shoutcastHeading != null )
                        shoutcastHeading.setVisibility(View.GONE);
                    if( shoutcastLine != null)
                        shoutcastLine.setVisibility(View.GONE);
                    if (tv != null)
                        tv.setVisibility(View.GONE);
                }

                View descriptionHeading = trackInfoView.findViewById(com.mivorio.dev468896.app500418.R.id.description_heading);
                View descriptionLine = trackInfoView.findViewById(com.mivorio.dev468896.app500418.R.id.description_line);

                tv = (TextView) trackInfoView.findViewById(com.mivorio.dev468896.app500418.R.id.description_text);

                if( trackInfoDescription != null && trackInfoDescription.length() > 0 ) {
                    if (descriptionHeading != null)
                        descriptionHeading.setVisibility(View.VISIBLE);
                    if (descriptionLine != null)
                        descriptionLine.setVisibility(View.VISIBLE);
                    if (tv != null) {
                        tv.setText(trackInfoDescription);
                        tv.setVisibility(View.VISIBLE);

                        // Restore the saved scroll position once the view is laid out.
                        final ScrollView scrollView =
                                (ScrollView) this.trackInfoView.findViewById(com.mivorio.dev468896.app500418.R.id.scrollview);
                        // scrollTo is posted so it runs after layout, when the text's height is
                        // known; trackInfoScrollY is read when the runnable runs.
                        if (scrollView != null)
                            scrollView.post(new Runnable() {
                                @Override
                                public void run() {
                                    scrollView.scrollTo(0, trackInfoScrollY);
                                }
                            });
                    }
                } else {
                    if( descriptionHeading != null )
                        descriptionHeading.setVisibility(View.GONE);
                    if( descriptionLine != null)
                        descriptionLine.setVisibility(View.GONE);
                    if (tv != null)
                        tv.setVisibility(View.GONE);
                }
            }
        }
        else if (id == DIALOG_GETTING_TRACK_INFO)
        {
            // The task depends on the item kind. Live items use Downloader, unless the uri
            // equals lastBadHtml, which shows the empty result at once. Assets use AssetInfoTask;
            // anything else uses MetadataLoadTask.
            if (pendingItem != null) {
                if (pendingItem.type.isLiveStream()) {
                    // A live stream's uri is fetched by Downloader unless it matches lastBadHtml.
                    if( isNotLastBadHtml(pendingItem.uri)) {
                        final AudioItem item = pendingItem;
                        pendingItem = item;
                        final Downloader.DownloadListener2 observer = new Downloader.DownloadListener2() {
                            @Override
                            public void onDownloadComplete(DownloadResult result) {
                                // The callback hands the result to showTrackInfo, which posts the
                                // dialog swap to the handler.
                                showTrackInfo(item, result);
                            }
                        };

                        Downloader task = new Downloader(observer);
                        // Stored so dialog cancel and onDestroy can stop it.
                        infoTask = task;

                        task.execute(new String[]{
                                item.uri
                        });
                    } else {
                        // Skips the network and shows the item without a status block.
                        showTrackInfo(pendingItem, DownloadResult.empty());
                    }
                } else {
                    final AudioItem item = pendingItem;

                    pendingItem = item;

                    // showTrackInfo takes a stream status; file tags carry none, so it gets the empty one.
                    final MetadataListener localObserver = new MetadataListener() {
                        @Override
                        public void onMetadataLoaded(TrackInfo result) {
                            showTrackInfo(item, DownloadResult.empty());
                        }
                    };

                    // Assets are opened relative to the playlist folder, if any. Example: folder
                    // audio and uri ep1.mp3 open audio/ep1.mp3; with a null or empty folder,
                    // ep1.mp3 alone.
                    if (item.isAsset()) {
                        AssetInfoTask task = new AssetInfoTask(localObserver);
                        infoTask = task;

                        try {
                            String fileName = item.uri;
                            String baseFolderName = playlist != null ? playlist.folder : null;
                            final String resName = (baseFolderName != null && !"".equals(baseFolderName) ? baseFolderName + "/" + fileName : fileName);

                            // openFd throws IOException when the asset cannot be opened, which
                            // lands in the catch below.
                            AssetFileDescriptor handle = getAssets().openFd(resName);
                            task.execute(new AssetFileDescriptor[]{handle});
                        } catch (IOException e) {
                            e.printStackTrace();
                            infoTask = null;
                            pendingItem = null;
                            if ( handler != null)
                                handler.post( new Runnable() { @Override public void run() { removeDialog(DIALOG_GETTING_TRACK_INFO); }});
                            return;
                        }
                    } else {
                        // Other items go by uri to MetadataLoadTask.
                        MetadataLoadTask task = new MetadataLoadTask(localObserver);
                        infoTask = task;
                        task.execute(new String[]{
                                item.uri
                        });
                    }
                }
            } else if ( handler != null) {
                // With no pending item there is nothing to fetch, so the progress dialog is
                // removed.
                handler.post( new Runnable() { @Override public void run() { removeDialog(DIALOG_GETTING_TRACK_INFO); }});
            }
        }
    }

    /**
     * goto_current_track shows only when the service holds this playlist and it has a current row;
     * each supportInvalidateOptionsMenu call re-runs this check.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem gotoCurrentTrack = menu.findItem(com.mivorio.dev468896.app500418.R.id.goto_current_track);
        if( gotoCurrentTrack != null ) {
            boolean isActive = playlist != null ? (audioService != null && playlist.isSamePlaylist(audioService.getPlaylist())) : false;
            int currentTrack = playlist != null ? playlist.getCurrentIndex() : -1;
            gotoCurrentTrack.setVisible(isActive && currentTrack != -1);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Results of the storage permission requests. Codes 1 to 3 call setAsRingtone with the
     * matching RingtoneManager type when the first result is granted; other codes go to the base
     * class. The pending fields are cleared for every code.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 1: {
                // An empty grantResults, as for an interrupted request, counts as refused.
                if (grantResults.length > 0 && grantResults[0] == android.content.pm.PackageManager.PERMISSION_GRANTED)
                    setAsRingtone(pendingPermissionItem, 1);
                break;
            }
            case 2: {
                if (grantResults.length > 0 && grantResults[0] == android.content.pm.PackageManager.PERMISSION_GRANTED)
                    setAsRingtone(pendingPermissionItem, 2);
                break;
            }
            case 3: {
                if (grantResults.length > 0 && grantResults[0] == android.content.pm.PackageManager.PERMISSION_GRANTED)
                    setAsRingtone(pendingPermissionItem, 4);
                break;
            }
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
            }
        }
        pendingPermissionGroup = -1;
        pendingPermissionItem = -1;
    }

    /**
     * On return from the stopped state an expandable playlist is refreshed by the manager's stored
     * status: EXPANDED expands again, SAVED loads with a 24 hour age limit, and any other status
     * does nothing. AdLoader.reset runs first.
     */
    @Override
    protected void onRestart() {
        super.onRestart();

        // Only reload if this playlist can be expanded.
        if (playlistExpandable)
        {
            AdLoader.reset();

            PlaylistStatus status = Podcast_1604905772_f0a7ca8fc0_PlaylistManager.readStatus(this);

            if (status == PlaylistStatus.EXPANDED)
                expandPlaylist();
            else if (status == PlaylistStatus.SAVED)
                loadPlaylist(86400000L);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onResume () {
        super.onResume();
    }

    /**
     * Marks that a non-configuration instance is being retained, then takes the object from the
     * base class.
     */
    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        this.retainedInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * Saves the fields onCreate restores, under the same keys. The dialog scroll offset is read
     * live from the ScrollView only while the track info dialog is shown.
     */
    @Override
    public void onSaveInstanceState (Bundle outState) {
        super.onSaveInstanceState(outState);

        // Only a non-null pending item is written; onCreate treats its absence as no fetch in
        // progress.
        if (pendingItem != null)
            outState.putParcelable("GettingTrackInfo", pendingItem);
        outState.putString("LastBad7Html", lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);

        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(com.mivorio.dev468896.app500418.R.id.scrollview);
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
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    /**
     * Connects to both services and registers the four receivers. The audio service is bound with
     * BIND_AUTO_CREATE, which creates it if needed; the cache service is both started and bound,
     * so unbinding in onStop does not by itself stop it. Each step is guarded so repeated starts
     * do not bind or register twice.
     */
    @Override
    public void onStart() {
        super.onStart();

        playerType = PodcastPreferences.getPlayerType(this);

        // No binding while connected or while a bind is still pending.
        if (!audioBound2 && !audioBinding) {
            audioBinding = true;

            Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        }

        if (!cacheBound && !cacheStarted) {
            cacheStarted = true;

            Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);
            startService(intent);

            bindService(intent, cacheConnection, Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
        } else {
            // If bound, update our filenames
            if (cacheBound && audioCacheService != null) {
                // Already bound: the cache file names are set again in the same order the
                // connection handler uses.
                audioCacheService.mergeAndDelete("audio_cache.dat");
                audioCacheService.setCurrentFile(FILE_CACHE_INDEX);
            }
        }

        if (cacheReceiver == null) {
            // Cache broadcasts: download finished, status change, already cached, deleted, index
            // loaded, cancelled and error.
            IntentFilter filter = new IntentFilter(
                    "com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED");
            filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE");
            filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE");
            filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED");
            filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED");
            filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            cacheReceiver = new AudioCacheServiceReceiver();

            if (cacheReceiver != null)
                broadcastManager.registerReceiver(cacheReceiver, filter);
        }

        if (audioReceiver == null) {
            // Playback broadcasts; AudioServiceReceiver drops them unless this playlist is the one
            // in the service.
            IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev468896.app500418.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioReceiver = new AudioServiceReceiver();

            if (audioReceiver != null) {
                broadcastManager.registerReceiver(audioReceiver, filter);
            }
        }

        if (ringtoneReceiver == null) {
            // Ringtone results from SetRingtoneService.
            IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev468896.app500418.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new SetRingtoneReceiver();

            if (ringtoneReceiver != null) {
                broadcastManager.registerReceiver(ringtoneReceiver, filter);
            }
        }

        if (playlistReceiver == null) {
            // Playlist manager results for this screen's actions.
            IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.Podcast_1604905772_f0a7ca8fc0.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev468896.app500418.Podcast_1604905772_f0a7ca8fc0.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev468896.app500418.Podcast_1604905772_f0a7ca8fc0.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev468896.app500418.Podcast_1604905772_f0a7ca8fc0.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev468896.app500418.Podcast_1604905772_f0a7ca8fc0.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new PlaylistManagerReceiver();

            if (playlistReceiver != null) {
                broadcastManager.registerReceiver(playlistReceiver, filter);
            }
        }
    }

    /**
     * Releases what onStart set up, in order: save an expandable playlist unless the manager is
     * busy, cancel the sync task, unbind audio, detach and release the cache, unregister
     * receivers, drop view references and stop the refresh animation.
     */
    @Override
    public void onStop() {
        super.onStop();

        // If the playlist is expandable, save it.
        if (playlistExpandable && !Podcast_1604905772_f0a7ca8fc0_PlaylistManager.isSavingOrExpanding(this))
            savePlaylistFile();

        if (cacheRefreshTask != null) {
            // Interrupts the latest sync; a cancelled task does not reach onPostExecute, so no
            // redraw follows.
            cacheRefreshTask.cancel(true);
            cacheRefreshTask = null;
        }

        // audioService keeps its reference after unbinding; audioBinding is reset so the next
        // onStart binds again.
        if (audioBound2) {
            unbindService(audioConnection);
            audioBound2 = false;
            audioBinding = false;
        }

        // The adapter stops reading from the cache service before it is released.
        PlaylistAdapter2 adapter2 = (PlaylistAdapter2) recyclerView.getAdapter();
        if (adapter2 != null)
            adapter2.setCache((CacheSnapshot) null);

        // release runs while audioCacheService still holds the bound service. The unbind block
        // below sets it to null, so moving this call after that block would pass null.
        AudioCacheService.release(this, audioCacheService);

        if (cacheBound) {
            unbindService(cacheConnection);
            cacheBound = false;
            cacheStarted = false;
            // cacheStarted is cleared too, so the next onStart starts and binds the cache service
            // again.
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

        // Clear references to views.
        trackTitleView = null;
        // With seekBar null, progressUpdater stops reposting and position broadcasts leave the bar
        // alone.
        seekBar = null;

        // Also clears any deferred animation request.
        stopRefreshAnimation();
    }

    @Override
    protected void onUserLeaveHint() {
    }

    /**
     * Registered for RINGTONE_SET and ERROR from SetRingtoneService; it reads the action and
     * changes no state.
     */
    public class SetRingtoneReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (!"com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_SET".equals(action)) {
                "com.mivorio.dev468896.app500418.SetRingtoneService.ERROR".equals(action);
            }
        }
    }

    /**
     * A receiver for broadcasts sent by the playlist manager.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver
    {
        /**
         * LOADED and EXPANDED adopt the manager's static playlist, reset repeat to OFF and apply
         * the shuffle mode, sync the service, refresh the adapter and rebuild the menu; LOADED
         * also saves the file, while EXPANDED relies on SAVE_AFTER_EXPANDING and stops the refresh
         * animation. NOT_LOADED falls back to an expansion, SAVED does nothing, and ERROR reads a
         * STATUS extra.
         */
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();

            if ("com.mivorio.dev468896.app500418.Podcast_1604905772_f0a7ca8fc0.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Computed before playlist is replaced: true when the service has no playlist or
                // holds the same playlist as the old one, in which case the new instance is pushed
                // to the service below.
                boolean isPlaying = audioService != null ? audioService.getPlaylist() == null
                        || audioService.getPlaylist().isSamePlaylist(playlist) : false;

                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode shuffleMode = getShuffleMode();

                Playlist currentPlaylist = Podcast_1604905772_f0a7ca8fc0_PlaylistManager.getCurrentPlaylist();

                if (currentPlaylist != null) {
                    playlist = currentPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;

                    // Syncing first carries the service's current row into the new list before the
                    // service is given it.
                    syncServicePlaylist(playlist);

                    updateAdapter();

                    // A loaded playlist is written back through a SAVE.
                    savePlaylistFile();

                    if (isPlaying) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 2;
                    }

                    supportInvalidateOptionsMenu();
                }
            } else if ("com.mivorio.dev468896.app500418.Podcast_1604905772_f0a7ca8fc0.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                expandPlaylist();
            } else if ("com.mivorio.dev468896.app500418.Podcast_1604905772_f0a7ca8fc0.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                boolean isPlaying = audioService != null ? audioService.getPlaylist() == null
                        || audioService.getPlaylist().isSamePlaylist(playlist) : false;

                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode shuffleMode = getShuffleMode();

                Playlist currentPlaylist = Podcast_1604905772_f0a7ca8fc0_PlaylistManager.getCurrentPlaylist();

                if (currentPlaylist != null) {
                    playlist = currentPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;

                    syncServicePlaylist(playlist);

                    updateAdapter();

                    if (isPlaying) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 2;
                    }

                    supportInvalidateOptionsMenu();
                }
                stopRefreshAnimation();
            } else if (!"com.mivorio.dev468896.app500418.Podcast_1604905772_f0a7ca8fc0.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
                    && "com.mivorio.dev468896.app500418.Podcast_1604905772_f0a7ca8fc0.PlaylistManager.broadcast.ERROR".equals(action)) {
                String status = intent.getStringExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS");
                if (status != null) {
                    // Enum.valueOf throws IllegalArgumentException for a name that is not a
                    // PlaylistStatus constant.
                    PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
                    switch (playlistStatus) {
                        // Only an expansion error is handled: the animation stops and a toast
                        // reports that no playlist is available.
                        case ERROR_EXPANDING:
                            stopRefreshAnimation();
                            // The feed could not be had: say so rather than leave the list empty.
                            Toast.makeText(Podcast_1604905772_f0a7ca8fc0.this, R.string.playback_error_no_playlist, Toast.LENGTH_LONG).show();
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * Turns cache broadcasts into list redraws and toasts. STATUS_CHANGE redraws the list, DELETED
     * toasts when the uri belongs to this playlist, LOADED for either index file starts a new sync
     * and redraws, and ERROR toasts a non-empty message.
     */
    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED".equals(action) || "com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
                String url = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (url != null && url.length() > 0 && playlist != null) {
                    playlist.indexOfUri(url);
                }
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED".equals(action)) {
                String url = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (url != null && url.length() > 0 && playlist != null) {
                    // Deletions of items from other playlists give no toast.
                    if (playlist.indexOfUri(url) != -1) {
                        Toast.makeText(Podcast_1604905772_f0a7ca8fc0.this, R.string.downloaded_file_deleted,
                                Toast.LENGTH_LONG).show();
                    }
                }
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED".equals(action)) {
                String cacheFileName = intent
                        .getStringExtra("com.mivorio.dev468896.app500418.extra.FILENAME");

                // Example: LOADED for audio_cache.dat or for FILE_CACHE_INDEX starts a sync; any
                // other file name is ignored.
                if (cacheFileName != null
                        && (cacheFileName.equals("audio_cache.dat") || cacheFileName
                        .equals(FILE_CACHE_INDEX))) {
                    // The reference to any earlier task is replaced without cancelling it.
                    cacheRefreshTask = new CacheSyncTask();

                    if (cacheRefreshTask != null)
                        cacheRefreshTask.execute();

                    RecyclerView.Adapter adapter = recyclerView.getAdapter();

                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED".equals(action)) {
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR".equals(action)) {
                String message = intent
                        .getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
                if (message != null && message.length() > 0)
                    Toast.makeText(Podcast_1604905772_f0a7ca8fc0.this, message,
                            Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Routes playback broadcasts to the list and the position views, only while this playlist is
     * the service's.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // Only process broadcasts for the current playlist.
            if (!isCurrentPlaylistActive())
                return;

            // A state change redraws every row so the play and pause markers follow the service.
            if ("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED".equals(action)) {
                intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATE");
                intent.getIntExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);

                // Refresh list
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            } else if ("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED".equals(action)) {
                // Position updates need the seek bar; the time text is formatted from the same
                // milliseconds.
                if (seekBar != null) {
                    int position = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(position);

                    if (currentTimeView == null)
                        currentTimeView = (TextView) findViewById(com.mivorio.dev468896.app500418.R.id.time_current);

                    if (currentTimeView != null)
                        currentTimeView.setText(FormatUtils.formatMilliseconds(position));
                }
            } else if ("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                // Ignore for now.
            } else if ("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED".equals(action)) {
            } else if ("com.mivorio.dev468896.app500418.broadcast.ERROR".equals(action)) {
                // An error text replaces the track title and is kept in statusText, so it is saved
                // with instance state.
                String error = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");

                if (error != null)
                    setTrackTitle(error);
            }
        }
    }

    /**
     * Reconciles cache records with storage and playback off the main thread. For each playlist
     * item in the cache, a downloaded flag is cleared when its file is gone, a DOWNLOADED status
     * is confirmed or reset to NONE, queued items resume downloading when allowed, and PLAYING or
     * STREAMING marks on other items become STOPPED; the service's current item then gets PLAYING,
     * STREAMING or PAUSED. The Boolean result tells onPostExecute whether to redraw.
     */
    final class CacheSyncTask extends AsyncTask {
        public CacheSyncTask() {
        }

        @Override
        protected final Object doInBackground(Object[] params) {
            boolean changed = false;
            // Both services are read once into locals, so the loop keeps working on the same
            // instances if onStop nulls the fields mid-run.
            final AudioCacheService cache = audioCacheService;
            final AudioService audioService = Podcast_1604905772_f0a7ca8fc0.this.audioService;
            if (playlist != null && cache != null) {
                // Storage availability and stream permission are sampled once for the whole pass.
                boolean storageAvailable = StorageUtils.isStorageAvailable();
                boolean downloadAllowed = StorageUtils.isStreamAllowed();
                if (audioService != null) {
                    boolean isCurrent = playlist.isSamePlaylist(audioService.getPlaylist());
                    // When the service plays another playlist, items are compared against
                    // AudioItem.empty() instead of a real current item.
                    AudioItem currentItem = isCurrent ? audioService.getCurrentItem() : AudioItem.empty();
                    int count = playlist.size();
                    for (int i = 0; i < count && !isCancelled(); i++) {
                        AudioItem item = playlist.getItem(i);
                        if (item != null) {
                            String fileName = item.uri;
                            boolean isCurrentItem = item.isSameAs(currentItem);
                            if (cache.contains(fileName)) {
                                CacheItem cacheItem = cache.getCacheItem(fileName);
                                if (cacheItem.downloaded) {
                                    // A record marked downloaded whose file is missing, or whose
                                    // storage is unavailable, loses the flag.
                                    if (!(storageAvailable && cachedFileExists(cache, cacheItem.fileName))) {
                                        cache.setDownloaded(fileName, false);
                                        changed = true;
                                    }
                                } else if (cacheItem.status == CacheItem.CacheStatus.DOWNLOADED) {
                                    if (storageAvailable && cachedFileExists(cache, cacheItem.fileName)) {
                                        cache.setDownloaded(fileName, true);
                                    } else {
                                        cache.setStatus(fileName, CacheItem.CacheStatus.NONE);
                                    }
                                    changed = true;
                                }
                                CacheItem.CacheStatus status = cacheItem.status;
                                // A queued remote, non-live item resumes downloading only when
                                // streaming is allowed.
                                if (downloadAllowed && status == CacheItem.CacheStatus.QUEUED) {
                                    if (item.isRemote() && !item.type.isLiveStream()) {
                                        cache.download(item.uri, false);
                                    }
                                } else if ((status == CacheItem.CacheStatus.PLAYING || status == CacheItem.CacheStatus.STREAMING)
                                        && (!isCurrent || !isCurrentItem)) {
                                    cache.setStatus(fileName, CacheItem.CacheStatus.STOPPED);
                                    changed = true;
                                }
                            }
                            // Example: three items with item 1 playing over a stream: item 1
                            // becomes STREAMING and changed is true. This runs for the current
                            // item even without a cache record, and marks changed on every pass
                            // while it plays or pauses.
                            if (isCurrent && isCurrentItem) {
                                if (audioService.isPlaying()) {
                                    if (audioService.isStreaming()) {
                                        cache.setStatus(fileName, CacheItem.CacheStatus.STREAMING);
                                    } else {
                                        cache.setStatus(fileName, CacheItem.CacheStatus.PLAYING);
                                    }
                                    changed = true;
                                } else if (audioService.isPaused()) {
                                    cache.setStatus(fileName, CacheItem.CacheStatus.PAUSED);
                                    changed = true;
                                }
                            }
                        }
                    }
                } else {
                    // No audio service: only the storage checks run, and changed is set only when
                    // a record is updated.
                    int count = playlist.size();
                    for (int i = 0; i < count && !isCancelled(); i++) {
                        AudioItem item = playlist.getItem(i);
                        if (item != null) {
                            String fileName = item.uri;
                            if (cache.contains(fileName)) {
                                CacheItem cacheItem = cache.getCacheItem(fileName);
                                if (cacheItem.downloaded) {
                                    // A downloaded item whose file is still there needs nothing.
                                    if (storageAvailable && cachedFileExists(cache, cacheItem.fileName))
                                        continue;
                                    cache.setDownloaded(fileName, false);
                                } else {
                                    if (cacheItem.status != CacheItem.CacheStatus.DOWNLOADED)
                                        continue;
                                    if (storageAvailable && cachedFileExists(cache, cacheItem.fileName)) {
                                        cache.setDownloaded(fileName, true);
                                    } else {
                                        cache.setStatus(fileName, CacheItem.CacheStatus.NONE);
                                    }
                                }
                                changed = true;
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
        protected final void onPostExecute(Object result) {
            // doInBackground returns a Boolean, unboxed here.
            boolean changed = (Boolean) result;
            // A cancelled task, no change or a missing list means no redraw.
            if (isCancelled() || !changed || recyclerView == null)
                return;

            RecyclerView.Adapter adapter = recyclerView.getAdapter();
            if (adapter != null)
                adapter.notifyDataSetChanged();
        }

        @Override
        protected final void onCancelled() {
        }

    }

}
