/*
 * Shows a podcast's episode list and drives its playback, downloads, ringtone requests and
 * track-info dialogs. A Playlist is either built at once from resource arrays or loaded, expanded
 * and saved by the playlist manager service, which answers through local broadcasts handled in
 * PlaylistManagerReceiver; each new playlist goes to the adapter and to the bound AudioService.
 * onStart binds AudioService and AudioCacheService and registers four local receivers, onStop
 * undoes those steps, and because binding is asynchronous the code checks the service fields for
 * null wherever it reads them. CacheSyncTask reconciles cache entries with files on disk after
 * each binding, and context-menu actions go to the services, or to their intents when unbound.
 * Track info is fetched asynchronously from onPrepareDialog and shown once a loader callback fills
 * the trackInfo fields.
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
 * The class implements View.OnClickListener and the adapter's two listener interfaces;
 * setupAdapter passes the activity to PlaylistAdapter2 three times, which is how row events reach
 * onItemClick and onCreateItemContextMenu.
 */
public class Podcast_1604924763_2ca7a7accf extends MivorioActivity implements View.OnClickListener, PlaylistAdapter2.ContextMenuListener, PlaylistAdapter2.ItemClickListener {

    /**
     * Static, so every instance shares it; when false, onCreateItemContextMenu leaves out the
     * Download and Download-and-play items but still offers Cancel and Stream.
     */
    private static boolean downloadOptionsEnabled = true;
    /**
     * Static gate that isAdEnabled asks with the key "none"; all instances of the activity share
     * it.
     */
    private static MivorioActivity.AdHelper adGate = new MivorioActivity.AdHelper();

    /**
     * Managed-dialog ids for showDialog/removeDialog: GETTING_TRACK_INFO is the progress dialog
     * shown while metadata loads, and TRACK_INFO is the result dialog that onPrepareDialog fills
     * from the trackInfo fields.
     */
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_GETTING_TRACK_INFO = 3;
    /**
     * Permission request codes. The three SET codes also serve as pendingPermissionGroup values
     * and pick the type passed to setTrackAsRingtone: 1 gives type 1, 2 gives 2 and 3 gives 4,
     * which match RingtoneManager's ringtone, notification and alarm constants.
     */
    private static final int REQUEST_PERMISSIONS_SET_RINGTONE = 1;
    private static final int REQUEST_PERMISSIONS_SET_NOTIFICATION = 2;
    private static final int REQUEST_PERMISSIONS_SET_ALARM = 3;
    /**
     * Request code for the system write-settings screen that requestWriteSettingsPermission
     * starts; onActivityResult compares against it, and onRequestPermissionsResult does not.
     */
    private static final int REQUEST_PERMISSIONS_WRITE_SETTINGS = 0x32;

    /**
     * Context-menu group ids. onCreateItemContextMenu adds each item with one of these as its
     * group and the track index as its item id, and onContextItemSelected switches on the group to
     * pick the action and reads the index back from the id.
     */
    private static final int GROUP_CONTEXT_MENU_SET_RINGTONE = 1;
    private static final int GROUP_CONTEXT_MENU_SET_NOTIFICATION = 2;
    private static final int GROUP_CONTEXT_MENU_SET_ALARM = 3;
    private static final int GROUP_CONTEXT_MENU_SHARE = 4;
    private static final int GROUP_CONTEXT_MENU_INFO = 6;
    private static final int GROUP_CONTEXT_MENU_DOWNLOAD_AND_PLAY = 11;
    private static final int GROUP_CONTEXT_MENU_DOWNLOAD = 12;
    private static final int GROUP_CONTEXT_MENU_CANCEL_DOWNLOAD = 13;
    private static final int GROUP_CONTEXT_MENU_STREAM = 14;
    private static final int GROUP_CONTEXT_MENU_PLAY = 15;
    private static final int GROUP_CONTEXT_MENU_PAUSE = 16;
    private static final int GROUP_CONTEXT_MENU_STOP = 17;
    private static final int GROUP_CONTEXT_MENU_RESTART = 18;
    private static final int GROUP_CONTEXT_MENU_DELETE = 19;

    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;

    /**
     * Last position passed to applyColors other than -1; a call with -1 keeps the previous value.
     */
    private int pendingPosition;
    private Playlist playlist;
    /**
     * Cleared when the cache service disconnects.
     */
    private CacheSnapshot cacheIndex;
    private AudioService audioService;
    private AudioCacheService cacheService;
    private AudioCacheServiceReceiver cacheReceiver;
    private AudioServiceReceiver audioServiceReceiver;
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistReceiver;
    private SeekBar seekBar;
    private TextView currentTimeView;
    private TextView trackTitleView;

    /**
     * Index handed to ActivityUtils.getActivityTitle to build the fallback share text when no
     * track text is available; it stays -1 unless something changes it.
     */
    int shareIndex = -1;
    /**
     * Request code and track index of a ringtone request that waits on a permission answer; -1 in
     * both means none is waiting. They are set before any dialog or system request and cleared on
     * each outcome the code handles.
     */
    private int pendingPermissionGroup = -1;
    private int pendingPermissionPosition = -1;

    private LocalBroadcastManager localBroadcastManager;

    /**
     * Refreshed from PodcastPreferences in each onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;
    private Toast toast = null;

    private int flagsMask = ~0x20000000;
    private int flagsMaskAlt = ~0x20000000;

    /**
     * The Bound flags turn true in the connection callbacks, the Binding flags as soon as
     * bindService is called. onStart binds only when both are false, so a second onStart before
     * the callback arrives does not bind twice; onStop resets a pair when that service was bound.
     */
    private boolean audioServiceBound = false;
    private boolean audioServiceBinding = false;
    private boolean cacheServiceBound;
    private boolean cacheServiceBinding;
    /**
     * Gates for the three set-as groups in onContextItemSelected; while one is false, choosing its
     * group does nothing.
     */
    private boolean ringtoneAllowed = false;
    private boolean notificationAllowed = false;
    private boolean alarmAllowed = false;

    /**
     * shareEnabled governs the Share context item and its handler; shareMenuEnabled decides in
     * onCreateOptionsMenu whether the toolbar Share item is kept or removed.
     */
    private boolean shareEnabled = true;
    private boolean shareMenuEnabled = true;
    private boolean blinkVisible = false;
    /**
     * Created with the activity, so it posts to the thread that constructs it; prepareTrackInfo
     * and onPrepareDialog use it to run dialog and toast work later on that thread.
     */
    private final Handler handler = new Handler();

    /**
     * Screen rotation read from the default display at the end of onCreate; -1 until then.
     */
    private int displayRotation = -1;
    /**
     * Track index from the launching intent's AutoPlayTrack extra, read only on a fresh start; -1
     * means none. Whichever of setupAdapter or the audio connection callback first runs with both
     * a playlist and a service consumes it and resets it to -1.
     */
    private int autoPlayTrack = -1;
    /**
     * Last text given to setStatusText, saved in instance state and re-applied in onCreate.
     */
    private String statusText;
    /**
     * True when the resource arrays describe a playlist that the manager service loads or expands
     * instead of one built on the spot; it decides whether onRestart reloads and onStop saves.
     */
    private boolean playlistExpandable;
    /**
     * Request to start track 0 once a playlist and a service are both available; setupAdapter and
     * the audio connection callback consume it.
     */
    private boolean refreshPending;
    /**
     * True while the refresh spinner should run but the menu item does not exist yet;
     * onCreateOptionsMenu then starts it. Saved as StartProgressWhenActionReady.
     */
    private boolean refreshInProgress;
    private MenuItem refreshMenuItem;
    /**
     * Whether the refresh item stays in the options menu; set when the playlist is expandable.
     */
    private boolean needRefresh;
    /**
     * Root view of the track-info dialog, inflated in onCreateDialog and read in onPrepareDialog
     * and onSaveInstanceState.
     */
    private View trackInfoView;
    /**
     * Track-info dialog contents and the description scroll offset; written by prepareTrackInfo or
     * MetadataLoadContext, shown by onPrepareDialog and carried across recreation in instance
     * state.
     */
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * URI of the last stream whose info download failed with a bad-page or not-fetched error;
     * onPrepareDialog skips the download for that same URI. Volatile, so a write from any thread
     * is seen by later reads on others.
     */
    volatile String lastBadHtml;
    /**
     * Running metadata task, kept so the progress dialog's cancel handler and onDestroy can cancel
     * it.
     */
    TrackInfoTask trackInfoTask;
    /**
     * Track whose info is requested. It must be set before showDialog(DIALOG_GETTING_TRACK_INFO),
     * because onPrepareDialog reads it to choose the loader; it is saved as a Parcelable so a
     * pending request survives recreation.
     */
    AudioItem pendingTrack;
    /**
     * True while the track-info dialog is up; its OK and cancel handlers clear it, and it is saved
     * so onCreate can pass age 0 to the playlist load.
     */
    boolean showingTrackInfo;
    /**
     * Set in onRetainCustomNonConfigurationInstance and reset in onPause.
     */
    private boolean retainingInstance;
    /**
     * Latest cache sync task; onStop cancels it.
     */
    private CacheSyncTask cacheTask;

    /**
     * Binding to AudioService: the callback takes the service out of the WeakBinder, reconciles
     * playlists, starts a cache sync and then performs any pending auto-play.
     */
    private ServiceConnection audioServiceConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName className, IBinder service) {
            WeakBinder binder = (WeakBinder)service;
            // The binder holds only a weak reference, so get() may yield null; the block below
            // checks for that, while the bound flag is set either way.
            audioService = (AudioService)binder.reference.get();
            audioServiceBound = true;

            // A service with no playlist, or an empty one, adopts this activity's playlist; a
            // different non-empty playlist in the service is left alone, and only the sync and
            // auto-play below run.
            if (playlist != null && audioService != null) {
                Playlist servicePlaylist = audioService.getPlaylist();
                if (servicePlaylist == null || servicePlaylist.size() == 0) {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 2;
                    audioService.setAutoPlay(true);
                }
                else {
                    // Same playlist: switch to the service's instance so the current index and
                    // playback state are shared with it, and point the adapter at that instance
                    // too.
                    if (playlist.isSamePlaylist(servicePlaylist)) {
                        playlist = servicePlaylist;

                        audioService.playerType = 2;
                        audioService.setAutoPlay(true);

                        PlaylistAdapter2 adapter = (PlaylistAdapter2)recyclerView.getAdapter();
                        if (adapter != null)
                            adapter.setPlaylist(servicePlaylist);
                    }
                }

                cacheTask = new CacheSyncTask();
                if (cacheTask != null) {
                    cacheTask.execute();
                }

                // An explicit auto-play track wins over a pending refresh; both are consumed here
                // so setupAdapter does not repeat the play.
                if (autoPlayTrack >= 0) {
                    playTrack(autoPlayTrack);
                    autoPlayTrack = -1;
                    refreshPending = false;
                }
                else if (refreshPending) {
                    playTrack(0);
                    refreshPending = false;
                }
            }

            // onPrepareOptionsMenu reads audioService for the goto_current_track item, so the menu
            // is rebuilt once the service is known.
            supportInvalidateOptionsMenu();
        }

        @Override
        public final void onServiceDisconnected(ComponentName className)
        {
            // Only the flag changes; the audioService field keeps its last value until onDestroy.
            audioServiceBound = false;
        }
    };

    /**
     * Binding to AudioCacheService: on connect the service is given its cache files, the adapter
     * gets the cache so rows can show download state, and a sync pass runs.
     */
    private ServiceConnection cacheServiceConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName className, IBinder service) {
            WeakBinder binder = (WeakBinder)service;
            cacheService = (AudioCacheService)binder.reference.get();
            cacheServiceBound = true;
            // The same two calls run in onStart when the service is already bound, so they happen
            // on every start of the screen.
            cacheService.mergeAndDelete("audio_cache.dat");
            cacheService.setCurrentFile("Podcast_1604924763_2ca7a7accf_cache.dat");

            // When the audio service already holds this playlist, auto-play is switched on again.
            if (audioService != null && playlist != null) {
                if (playlist.isSamePlaylist(audioService.getPlaylist())) {
                    audioService.setAutoPlay(true);
                }
            }

            PlaylistAdapter2 adapter = (PlaylistAdapter2)recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setCache(cacheService);
            }

            // The sync needs both the playlist and the cache; it returns without changes if either
            // is still null.
            cacheTask = new CacheSyncTask();
            if (cacheTask != null) {
                cacheTask.execute();
            }
        }

        @Override
        public final void onServiceDisconnected(ComponentName className) {
            cacheServiceBound = false;
            // Drop every reference into the departed service so the rows and the sync task stop
            // reading it.
            cacheIndex = null;

            PlaylistAdapter2 adapter = (PlaylistAdapter2)recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setCache((CacheSnapshot)null);
            }
        }
    };

    // Toggles the visibility of the current time text on each tick.
    private BlinkTimer blinker = new BlinkTimer(new Runnable() {
        @Override
        public final void run() {
            // Null until setCurrentTime has found the view.
            if (currentTimeView != null) {
                if (blinkVisible)
                    currentTimeView.setVisibility(View.VISIBLE);
                else
                    currentTimeView.setVisibility(View.INVISIBLE);
                // Flipped after applying, so each tick shows the opposite of the one before.
                blinkVisible = !blinkVisible;
            }
        }
    });

    /**
     * Copies the service position to the seek bar and time label, then posts itself again one
     * second later while the service is still playing; once playback stops it is not re-posted.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public final void run() {
            if (audioService != null && seekBar != null) {
                int position = audioService.getPosition();
                // -1 means the service has no position; the label then shows 0:00.
                if (position != -1) {
                    seekBar.setProgress(position);
                    setCurrentTime(FormatUtils.formatMilliseconds(position));
                }
                else {
                    seekBar.setProgress(position);
                    setCurrentTime("0:00");
                }

                // Posting on the seek bar ties the loop to that view's message queue.
                if (audioService.isPlaying())
                    seekBar.postDelayed(progressUpdater, 1000);
            }
        }
    };

    /**
     * Collapses the refresh action view and clears the deferred-start flag, so a later menu
     * rebuild does not restart the spinner.
     */
    private void stopRefreshAnimation() {
        if (refreshMenuItem != null)
            MenuItemCompat.collapseActionView(refreshMenuItem);
        refreshInProgress = false;
    }

    /**
     * Asks the playlist manager service to write the playlist to the JSON file named below. The
     * playlist is published with setCurrentPlaylist before startService, so it is in place by the
     * time the SAVE intent is sent.
     */
    private void savePlaylist() {
        Intent intent = new Intent("com.mivorio.dev468896.app500418.Podcast_1604924763_2ca7a7accf.PlaylistManager.action.SAVE", null, this, Podcast_1604924763_2ca7a7accf_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", "Podcast_1604924763_2ca7a7accf_playlist.json");
        Podcast_1604924763_2ca7a7accf_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * Wraps the play intent for the cache service to fire after a download. The caller supplies a
     * fresh requestCode: with flags 0, getService returns an existing PendingIntent for an equal
     * intent and code, keeping its old extras.
     */
    static PendingIntent buildPlayPendingIntent(Context context, Playlist playlist, int trackIndex, String announce, int requestCode) {
        Intent intent = buildPlayIntent(context, playlist, trackIndex, announce);
        return PendingIntent.getService(context, requestCode, intent, 0);
    }

    /**
     * Builds an AudioService PLAY intent with the track index, player type 2, this playlist's id,
     * the manager's action prefix, an optional title and a PendingIntent for loading this screen's
     * saved JSON playlist.
     */
    private static Intent buildPlayIntent(Context context, Playlist playlist, int trackIndex, String announce) {
        Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, context, AudioService.class);
        intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
        intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);

        if (playlist != null)
            intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_ID", playlist.id);

        intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_MANAGER_PREFIX", Podcast_1604924763_2ca7a7accf_PlaylistManager.getActionPrefix());

        if (announce != null && !announce.isEmpty())
            intent.putExtra("com.mivorio.dev468896.app500418.extra.TITLE", announce);

        // The load PendingIntent gets its own code from RequestCodes.next(), so it does not
        // replace one made by an earlier call.
        Intent loadIntent = Podcast_1604924763_2ca7a7accf_PlaylistManager.createLoadIntent(context, "Podcast_1604924763_2ca7a7accf_playlist.json");
        intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(context, RequestCodes.next(), loadIntent, 0));

        return intent;
    }

    /**
     * Builds share text as listening_to applied to "title (album, artist, date) uri". The
     * bracketed parts appear only when non-empty and in that order: with title "Ep 1", album
     * "Show" and no artist or date the text is "Ep 1 (Show) uri". Without a title only the uri is
     * used, and a null track gives an empty description inside the same wrapper.
     */
    private String describeTrack(AudioItem track) {
        String description = "";

        if (track != null) {
            String title = track.title;
            if (title != null && title.length() > 0) {
                description = title;

                String album = track.album;
                String artist = track.artist;
                String dateString = track.date;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasDate = dateString != null && dateString.length() > 0;

                // Brackets are added only when at least one of album, artist or date exists, so no
                // empty "()" appears.
                if (hasAlbum || hasArtist || hasDate) {
                    description += " (";

                    if (hasAlbum) {
                        description += album;

                        if (hasArtist) {
                            description += ", ";
                            description += artist;
                        }

                        if (hasDate) {
                            // The stored date string is parsed and shown by DateUtils as an
                            // abbreviated month and day in the device's locale.
                            Date d = DateParser.parse(dateString);
                            description += ", ";
                            description += DateUtils.formatDateTime(this, d.getTime(), DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_SHOW_DATE);
                        }
                    }
                    else if (hasArtist) {
                        description += artist;

                        if (hasDate) {
                            Date d = DateParser.parse(dateString);
                            description += ", ";
                            description += DateUtils.formatDateTime(this, d.getTime(), DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_SHOW_DATE);
                        }
                    }
                    else if (hasDate) {
                        Date d = DateParser.parse(dateString);
                        description += DateUtils.formatDateTime(this, d.getTime(), DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_SHOW_DATE);
                    }

                    description += ")";
                }

                // The description is non-empty here because a title was found, so a space always
                // separates it from the uri.
                if (description.length() > 0)
                    description += " ";
                description += track.uri;
            }
            else {
                // No title: the uri alone, or an empty description when the uri is missing too.
                String url = track.uri;
                if (url != null && url.length() > 0)
                    description = track.uri;
            }
        }

        return getString(R.string.listening_to, description);
    }

    /**
     * Asks the playlist manager service to load the saved JSON playlist with maxAgeMillis as its
     * age limit; the answer arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED in
     * PlaylistManagerReceiver. onCreate passes 86400000 ms (24 hours), or 0 when a track-info
     * dialog is being restored.
     */
    private void loadPlaylist(long maxAgeMillis) {
        Intent intent = new Intent("com.mivorio.dev468896.app500418.Podcast_1604924763_2ca7a7accf.PlaylistManager.action.LOAD", null, this, Podcast_1604924763_2ca7a7accf_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", "Podcast_1604924763_2ca7a7accf_playlist.json");
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(intent);
    }

    /**
     * Callback target for stream-info downloads. The task and pending track are cleared at once,
     * and the dialog work is posted to the handler so it runs on the handler's thread whichever
     * thread delivered the result.
     */
    private void prepareTrackInfo(final AudioItem item, final DownloadResult result) {
        trackInfoTask = null;
        pendingTrack = null;
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public final void run() {
                    removeDialog(DIALOG_GETTING_TRACK_INFO);

                    // An identity comparison against DownloadResult.empty(): that shared object,
                    // like null, yields the title-only dialog with no stream section.
                    if (result != null && result != DownloadResult.empty()) {
                        String lineSeparator = System.getProperty("line.separator");

                        // The current song title, when known, goes under the track title after a
                        // blank line.
                        if (result.getSongTitle().length() > 0)
                            trackInfoTitle = item.title + lineSeparator + lineSeparator + result.getSongTitle();
                        else
                            trackInfoTitle = item.title;

                        StringBuilder builder = new StringBuilder();

                        // Stream section: status, current and unique listeners, peak, maximum and
                        // bitrate, one per line, joined with the platform line separator.
                        builder.append(getString(result.online != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline));
                        builder.append(lineSeparator);

                        builder.append(getString(R.string.metadata_current_listeners, result.currentListeners, result.uniqueListeners));
                        builder.append(lineSeparator);

                        builder.append(getString(R.string.metadata_peak_listeners, result.peakListeners));
                        builder.append(lineSeparator);

                        builder.append(getString(R.string.metadata_max_listeners, result.maxListeners));
                        builder.append(lineSeparator);

                        builder.append(getString(R.string.metadata_bitrate, result.bitrate));

                        trackInfoShoutcast = builder.toString();
                    }
                    else {
                        trackInfoTitle = item.title;
                        trackInfoShoutcast = "";
                    }

                    // Stream info has no artist, album or year, so those sections are blanked and
                    // onPrepareDialog hides them; the scroll offset restarts at the top.
                    trackInfoArtist = "";
                    trackInfoAlbum = "";
                    trackInfoYear = "";
                    trackInfoDescription = item.description;
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;

                    showDialog(DIALOG_TRACK_INFO);

                    isNewBadHtml(item.uri);
                }});
        }
    }

    /**
     * Applies a repeat mode to the service, the playlist and the REPEAT_MODE preference, then
     * shows the message if one is given. One Toast is created and reused, so rapid changes replace
     * its text instead of stacking toasts; commit writes the preference synchronously.
     */
    private void setRepeatMode(Playlist.RepeatMode repeatMode, String message) {
        if (audioService != null)
            audioService.setRepeatMode(repeatMode);

        if (playlist != null)
            playlist.repeatMode = repeatMode;

        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev468896.app500418.SoundBoardActivity", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }

        if (message != null && message.length() > 0) {
            if (message != null && message.length() > 0) {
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
     * Both buttons share clickListener, which tells them apart by its which argument;
     * cancelListener covers a back press or an outside tap, where no button is reported.
     */
    private void showConfirmDialog(String message, DialogInterface.OnClickListener clickListener, DialogInterface.OnCancelListener cancelListener) {
        AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(this);
        dlgBuilder.setMessage(message).setPositiveButton(android.R.string.ok, clickListener).setNegativeButton(android.R.string.cancel, clickListener).setOnCancelListener(cancelListener);
        dlgBuilder.create().show();
    }

    /**
     * True for a non-null URL that differs from the last stream whose info download failed; a null
     * URL counts as not new.
     */
    private boolean isNewBadHtml(String url) {
        return (url != null && !url.equals(lastBadHtml));
    }

    /**
     * Records the request in pendingPermissionGroup/Position first, since the permission answer
     * arrives later in onRequestPermissionsResult and needs them. Without storage permission it
     * asks, after a rationale dialog when the system advises one; with it, the sound is set now
     * and the pending pair is cleared.
     */
    private void ensureWriteAndSetRingtone(int requestCode, int position) {
        pendingPermissionGroup = requestCode;
        pendingPermissionPosition = position;

        if (ContextCompat.checkSelfPermission(this,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // Show an explanation to the user *asynchronously* -- don't block
                // this thread waiting for the user's response! After the user
                // sees the explanation, try again to request the permission.
                showConfirmDialog(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                // The saved group doubles as the request code, so
                                // onRequestPermissionsResult can map it back to a ringtone type.
                                ActivityCompat.requestPermissions(Podcast_1604924763_2ca7a7accf.this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, pendingPermissionGroup);
                                break;

                            case DialogInterface.BUTTON_NEGATIVE:
                            default:
                                // Declining the rationale drops the pending request.
                                pendingPermissionGroup = -1;
                                pendingPermissionPosition = -1;
                                break;
                        }
                    }
                }, new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialog) {
                        pendingPermissionGroup = -1;
                        pendingPermissionPosition = -1;
                    }
                });
            }
            else {
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
            }
        }
        else {
            // Request codes 1, 2 and 3 map to ringtone types 1, 2 and 4; any other code sets
            // nothing but still clears the pending pair.
            switch (requestCode) {
                case REQUEST_PERMISSIONS_SET_RINGTONE:
                    setTrackAsRingtone(position, 1);
                    break;

                case REQUEST_PERMISSIONS_SET_NOTIFICATION:
                    setTrackAsRingtone(position, 2);
                    break;

                case REQUEST_PERMISSIONS_SET_ALARM:
                    setTrackAsRingtone(position, 4);
                    break;
            }

            // permission was granted
            pendingPermissionGroup = -1;
            pendingPermissionPosition = -1;
        }
    }

    /**
     * The text is kept in statusText for instance state; the view is looked up lazily and cached,
     * and playTrack and onStop null that cache so it is found again.
     */
    private void setStatusText(String message) {
        statusText = message;
        if (trackTitleView == null) trackTitleView = (TextView)findViewById(R.id.track_title);
        if (trackTitleView != null) trackTitleView.setText(message);
    }

    /**
     * Stores the pending request and, once the user agrees, opens the system screen that lets this
     * package change system settings; onActivityResult picks up the return and, if writing is now
     * allowed, continues with ensureWriteAndSetRingtone.
     */
    private void requestWriteSettingsPermission(int requestCode, int position) {
        pendingPermissionGroup = requestCode;
        pendingPermissionPosition = position;

        showConfirmDialog(getString(R.string.write_settings_permission_request), new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        intent.setData(Uri.parse("package:com.mivorio.dev468896.app500418"));
                        startActivityForResult(intent, REQUEST_PERMISSIONS_WRITE_SETTINGS);
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                    default:
                        pendingPermissionGroup = -1;
                        pendingPermissionPosition = -1;
                        break;
                }
            }
         }, new DialogInterface.OnCancelListener() {
            @Override
            public final void onCancel(DialogInterface dialog) {
                pendingPermissionGroup = -1;
                pendingPermissionPosition = -1;
            }
        });
    }

    /**
     * Checks in order: external storage mounted, a playlist, a valid index, not a live stream, and
     * for the ringtone type a device that reports a phone radio; the first failing check shows its
     * toast. Otherwise SetRingtoneService is started with the item, the playlist folder and the
     * type.
     */
    private void setTrackAsRingtone(int trackIndex, int ringtoneType) {
        if (isExternalStorageMounted()) {
            if (playlist != null) {
                AudioItem track = null;
                if (playlist.isValidIndex(trackIndex))
                    track = playlist.getItem(trackIndex);

                if (track != null) {
                    if (track.type.isLiveStream()) {
                        // getRingtoneTypeName throws for types other than 1, 2 and 4, so callers
                        // pass only those.
                        String toastMessage = getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType));
                        Toast.makeText(this, toastMessage, Toast.LENGTH_LONG).show();
                    }
                    else if (!isNotPhoneNetwork() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                        // isNotPhoneNetwork is false only when a TelephonyManager exists and
                        // reports PHONE_TYPE_NONE; then only the ringtone type is refused, while
                        // notification and alarm sounds go ahead.
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    }
                    else {
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.AUDIO_ITEM", track);
                        intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                        intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                        startService(intent);
                    }
                }
                else
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            }
            else
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        }
        else {
            String toastMessage = getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType));
            Toast.makeText(this, toastMessage, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Selects the track, hands the playlist to the service and sends its play action with the
     * index and any saved position. The track is looked up through the adapter, so nothing is sent
     * when the adapter or service is missing, though the playlist index still moves.
     */
    private void playTrack(int trackIndex) {
        if (playlist != null) {
            playlist.setCurrentIndex(trackIndex);
        }

        AudioItem track = null;
        PlaylistAdapter2 adapter = (PlaylistAdapter2)recyclerView.getAdapter();
        if (adapter != null)
            track = adapter.getItem(trackIndex);

        if (track != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.playerType = 2;
            audioService.setAutoPlay(true);
            Intent svcIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            svcIntent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);

            if (cacheService != null) {
                // Resume point from the cache: a stored 90000 is sent as SEEK_TO 90000, while a
                // negative value sends no seek extra.
                int seekPos = cacheService.getPosition(track.uri);
                if (seekPos >= 0)
                    svcIntent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", seekPos);
            }

            startService(svcIntent);

            // Forget the cached title view so the next setStatusText looks it up again.
            trackTitleView = null;
            // Rebinds with the same intent when the connection was lost, setting the Binding flag
            // first so onStart does not bind a second time.
            if (!audioServiceBound) {
                audioServiceBinding = true;
                bindService(svcIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
            }
        }
    }

    /**
     * Maps RingtoneManager's ringtone, notification and alarm types to their label strings for
     * toasts; any other value throws IllegalArgumentException.
     */
    private String getRingtoneTypeName(int ringtoneType) {
        int typeDescription;

        switch (ringtoneType) {
            case RingtoneManager.TYPE_RINGTONE:
                typeDescription = R.string.ringtone;
                break;

            case RingtoneManager.TYPE_NOTIFICATION:
                typeDescription = R.string.notification_sound;
                break;

            case RingtoneManager.TYPE_ALARM:
                typeDescription = R.string.alarm_sound;
                break;

            default:
                throw new IllegalArgumentException("Invalid type: " + String.valueOf(ringtoneType));
        }

        return getString(typeDescription);
    }

    /**
     * Looks the label up once and caches it; does nothing if the layout has no time_current view.
     */
    private void setCurrentTime(String timeText) {
        if (currentTimeView == null)
            currentTimeView = (TextView)findViewById(R.id.time_current);
        if (currentTimeView != null)
            currentTimeView.setText(timeText);
    }

    /**
     * Lower-cases the activity type before the suffix, giving "podcast_event".
     */
    private static String getAnalyticsEventName() {
        return "Podcast".toLowerCase() + "_event";
    }

    /**
     * Refetches the playlist: publishes an expander-built playlist with this screen's id, modes
     * and episode activity but without calling addTracks, sends EXPAND with the four resource
     * arrays and SAVE_AFTER_EXPANDING set, and starts the refresh spinner. The result returns as
     * PLAYLIST_EXPANDED or an ERROR_EXPANDING status.
     */
    private void expandPlaylistFromServer() {
        Intent intent = new Intent("com.mivorio.dev468896.app500418.Podcast_1604924763_2ca7a7accf.PlaylistManager.action.EXPAND", null, getApplicationContext(), Podcast_1604924763_2ca7a7accf_PlaylistManager.class);
        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
        expander.id = "Podcast_1604924763_2ca7a7accf/podcast_playlist_173";
        expander.source = Playlist.PlaylistSource.MANUAL;
        expander.shuffleMode = getShuffleMode();
        expander.repeatMode = Playlist.RepeatMode.OFF;
        expander.activityClassName = "com.mivorio.dev468896.app500418.Podcast_1604924763_2ca7a7accf_Episode";
        Podcast_1604924763_2ca7a7accf_PlaylistManager.setCurrentPlaylist(expander.build());
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILES_RES_ID", R.array.Podcast_1604924763_2ca7a7accf_track_files);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TITLES_RES_ID", R.array.Podcast_1604924763_2ca7a7accf_track_titles);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Podcast_1604924763_2ca7a7accf_track_descriptions);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Podcast_1604924763_2ca7a7accf_track_types);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", "Podcast_1604924763_2ca7a7accf_playlist.json");
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);
        startRefreshAnimation();
    }

    /**
     * Creates the adapter on first use or updates the existing one with the current playlist and
     * cache, restores the saved scroll position, then handles auto-play. A requested track plays
     * only if the service is stopped, or paused on another playlist; a service playing or paused
     * on this list is left alone, and the request is dropped either way.
     */
    private void setupAdapter() {
        if (recyclerView == null)
            return;

        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(new PlaylistAdapter2(this, this, this, playlist, cacheService, R.layout.podcast_list_row_podcast_1604924763_2ca7a7accf));
        }
        else {
            PlaylistAdapter2 adapter = (PlaylistAdapter2)recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
                if (cacheService != null)
                    adapter.setCache(cacheService);
            }
        }

        restoreScrollPosition();

        if (playlist != null && audioService != null) {
            if (autoPlayTrack >= 0) {
                boolean playing = playlist.isSamePlaylist(audioService.getPlaylist());
                // && binds tighter than ||: stopped, or paused while holding a different playlist.
                if (audioService.isStopped() || audioService.isPaused() && !playing)
                    playTrack(autoPlayTrack);
                autoPlayTrack = -1;
            }
            else {
                // With no refresh pending this returns early, leaving refreshPending untouched.
                if (!refreshPending)
                    return;
                boolean playing = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped() || audioService.isPaused() && !playing)
                    playTrack(0);
            }
            refreshPending = false;
        }
    }

    /**
     * Shuffle mode given to each playlist this screen builds or adopts.
     */
    private Playlist.ShuffleMode getShuffleMode() {
        Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
        if (shuffleMode == null) {
            if (playlist != null)
                shuffleMode = playlist.shuffleMode;
            else if (audioService != null)
                shuffleMode = audioService.getShuffleMode();
            else
                shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
        }
        return shuffleMode;
    }

    /**
     * Scrolls to the index saveScrollPosition stored in this activity's own preferences file; 0
     * when none was saved.
     */
    private void restoreScrollPosition() {
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            int listIndex = prefs.getInt("listIndex", 0);
            if (layoutManager != null)
                layoutManager.scrollToPosition(listIndex);
        }
    }

    /**
     * Stores the first fully visible row, using 0 when none is fully visible, together with the
     * playlist's playback state and current index. It runs on pause and before a refresh, so the
     * rebuilt list can reopen at the same row.
     */
    private void saveScrollPosition() {
        if (layoutManager != null) {
            int firstVisible = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (firstVisible == RecyclerView.NO_POSITION)
                firstVisible = 0;

            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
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
     * True when the bound service holds this same playlist, whether playing, paused or stopped;
     * used to route prev/next and to filter audio broadcasts.
     */
    private boolean isCurrentPlaylistPlaying() {
        return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    /**
     * Before Android 6.0 (API 23) the write-settings right comes with installation, so this
     * returns true there.
     */
    private boolean canWriteSettings() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? Settings.System.canWrite(this) : true;
    }

    /**
     * True when there is no TelephonyManager or the device reports any phone type other than
     * PHONE_TYPE_NONE.
     */
    private boolean isNotPhoneNetwork() {
        TelephonyManager telephonyManager = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
        return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    private static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * If the refresh item exists the spinner starts now; otherwise refreshInProgress records the
     * wish, and onCreateOptionsMenu starts it once the item is inflated.
     */
    private void startRefreshAnimation() {
        if (refreshMenuItem != null)
            MenuItemCompat.expandActionView(refreshMenuItem);
        refreshInProgress = refreshMenuItem == null;
    }

    // Hands the loaded playlist to the audio service, keeping the service's current track selected.
    private void updateServicePlaylist(Playlist newPlaylist) {
        // Called with the freshly loaded or expanded playlist before the service is given it.
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.prepare();
                // When the service holds a list that does not match this one, proceed only if
                // isSamePlaylist reports it as the new playlist; a service on an unrelated
                // playlist is left untouched and is not handed this one.
                if (!servicePlaylist.matches(playlist)) {
                    if (!servicePlaylist.isSamePlaylist(newPlaylist))
                        return;

                    // Keep the service's index when the new list has the same item there.
                    // Otherwise search the new list for the service's current item, first as an
                    // item and then by uri: if an episode moved from 0 to 2 after a refresh, the
                    // index becomes 2. With no current item the index is -1.
                    int index = servicePlaylist.getCurrentIndex();
                    if (index == -1 || !AudioItem.areSame(newPlaylist.getItem(index), audioService.getCurrentItem())) {
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null) {
                            index = newPlaylist.indexOf(currentItem);
                            if (index == -1)
                                index = newPlaylist.indexOfUri(currentItem.uri);
                        }
                        else
                            index = -1;
                    }

                    // Only a valid index is applied, so -1 keeps whatever index the new playlist
                    // already had.
                    if (newPlaylist.isValidIndex(index))
                        newPlaylist.setCurrentIndex(index);
                }

                // Carry over the service's playback state so rows show the right state for this
                // list.
                newPlaylist.state = audioService.getState();
            }

            // Also reached when the service has no playlist at all.
            audioService.setPlaylist(newPlaylist);
            audioService.playerType = 2;
        }
    }

    /**
     * Only remembers the position; -1 means no position and is ignored.
     */
    @Override
    protected final void applyColors(int position, int receiverId) {
        if (position != -1)
            pendingPosition = position;
    }

    /**
     * Builds the long-press menu for one row; each item uses the row index as its id and a
     * GROUP_CONTEXT_MENU_* value as its group. Downloadable remote tracks not yet cached get
     * download and stream choices; other tracks get play, pause, stop, rewind and delete from the
     * playlist's state. Share is added for any valid index when shareEnabled, even without a cache
     * service.
     */
    @Override
    public final void onCreateItemContextMenu(ContextMenu menu, int trackIndex) {
        if (playlist != null) {
            if (playlist.isValidIndex(trackIndex)) {
                AudioItem track = playlist.getItem(trackIndex);
                if (track != null) {
                    menu.setHeaderTitle(track.title);
                }
                else
                    menu.setHeaderTitle(R.string.audio_context_menu_title);

                // All transport and download entries need the cache service for status and saved
                // positions; without it only Share can be added.
                if (cacheService != null) {
                    boolean isPlayingThisPlaylist = (audioService != null && playlist.isSamePlaylist(audioService.getPlaylist()));
                    // A row counts as current only when the service holds this playlist and the
                    // row is its current index.
                    boolean isCurrentTrack = isPlayingThisPlaylist && playlist.isCurrentIndex(trackIndex);

                    if (track != null && track.isDownloadable() && !track.isLocalFile() && !cacheService.isCached(track.uri)) {
                        if (downloadOptionsEnabled) {
                            CacheItem.CacheStatus status = cacheService.getStatus(track.uri);
                            // Download choices are hidden once the track is queued, downloading,
                            // downloaded or playing; Download-and-play is also hidden while it
                            // streams.
                            if (status != CacheItem.CacheStatus.QUEUED && status != CacheItem.CacheStatus.DOWNLOADING
                                    && status != CacheItem.CacheStatus.DOWNLOADED && status != CacheItem.CacheStatus.PLAYING)
                            {
                                if (cacheService.getStatus(track.uri) != CacheItem.CacheStatus.STREAMING) {
                                    menu.add(GROUP_CONTEXT_MENU_DOWNLOAD_AND_PLAY, trackIndex, 0, R.string.audio_context_menu_download_and_play);
                                }
                                menu.add(GROUP_CONTEXT_MENU_DOWNLOAD, trackIndex, 0, R.string.audio_context_menu_download);
                            }
                        }

                        if (cacheService.getStatus(track.uri) == CacheItem.CacheStatus.DOWNLOADING) {
                            menu.add(GROUP_CONTEXT_MENU_CANCEL_DOWNLOAD, trackIndex, 0, R.string.audio_context_menu_cancel_download);
                        }

                        // Streaming is offered unless the track is already streaming, downloading,
                        // downloaded or playing.
                        CacheItem.CacheStatus streamStatus = cacheService.getStatus(track.uri);
                        if (streamStatus != CacheItem.CacheStatus.STREAMING && streamStatus != CacheItem.CacheStatus.DOWNLOADING
                                && streamStatus != CacheItem.CacheStatus.DOWNLOADED && streamStatus != CacheItem.CacheStatus.PLAYING) {
                            menu.add(GROUP_CONTEXT_MENU_STREAM, trackIndex, 0, R.string.audio_context_menu_stream);
                        }

                        if (isPlayingThisPlaylist && isCurrentTrack && audioService.isPlaying()) {
                            menu.add(GROUP_CONTEXT_MENU_PAUSE, trackIndex, 0, R.string.audio_context_menu_pause);
                        }

                        // Stop and rewind for the current row depend on the live service; for
                        // other rows rewind appears only when the cache holds a saved position
                        // above 0, which the rewind action resets to 0.
                        if (isPlayingThisPlaylist && isCurrentTrack && (audioService.isPlaying() || audioService.isPaused())) {
                            menu.add(GROUP_CONTEXT_MENU_STOP, trackIndex, 0, R.string.audio_context_menu_stop);
                            if (audioService != null && audioService.getPosition() > 0)
                                menu.add(GROUP_CONTEXT_MENU_RESTART, trackIndex, 0, R.string.audio_context_menu_rewind);
                        }
                        else if (cacheService.getPosition(track.uri) > 0)
                            menu.add(GROUP_CONTEXT_MENU_RESTART, trackIndex, 0, R.string.audio_context_menu_rewind);
                    }
                    else {
                        // Here the playlist's own state decides: Play unless this row is current
                        // and playing, Pause while playing or preparing, Stop unless stopped.
                        AudioService.PlaybackState state = playlist.state;

                        if (!isPlayingThisPlaylist || !isCurrentTrack || state != AudioService.PlaybackState.Playing)
                            menu.add(GROUP_CONTEXT_MENU_PLAY, trackIndex, 0, R.string.audio_context_menu_play);

                        if (isPlayingThisPlaylist && isCurrentTrack) {
                            if (state == AudioService.PlaybackState.Playing || state == AudioService.PlaybackState.Preparing)
                                menu.add(GROUP_CONTEXT_MENU_PAUSE, trackIndex, 0, R.string.audio_context_menu_pause);
                            if (state != AudioService.PlaybackState.Stopped)
                                menu.add(GROUP_CONTEXT_MENU_STOP, trackIndex, 0, R.string.audio_context_menu_stop);
                            if (audioService != null && audioService.getPosition() > 0)
                                menu.add(GROUP_CONTEXT_MENU_RESTART, trackIndex, 0, R.string.audio_context_menu_rewind);
                        }
                        else if (cacheService.getPosition(track.uri) > 0)
                            menu.add(GROUP_CONTEXT_MENU_RESTART, trackIndex, 0, R.string.audio_context_menu_rewind);

                        // Delete only for tracks the cache reports as cached.
                        if (track != null && cacheService.isCached(track.uri))
                            menu.add(GROUP_CONTEXT_MENU_DELETE, trackIndex, 0, R.string.audio_context_menu_delete);
                    }
                }

                if (shareEnabled) {
                    menu.add(GROUP_CONTEXT_MENU_SHARE, trackIndex, 0, R.string.audio_context_menu_share);
                }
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
     * Opens the episode screen for a tapped row, ignoring negative indexes. CLEAR_TOP clears any
     * activities above an existing episode screen; the playlist is published through
     * setCurrentPlaylist, and the launch goes through AdLoader.showInterstitial with the intent
     * wrapped in an IntentLauncher.
     */
    @Override
    public final void onItemClick(int trackIndex) {
        if (trackIndex < 0) return;
        Intent intent = new Intent(this, Podcast_1604924763_2ca7a7accf_Episode.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("TRACK_INDEX", trackIndex);
        Podcast_1604924763_2ca7a7accf_PlaylistManager.setCurrentPlaylist(playlist);
        AdLoader.showInterstitial(this, new IntentLauncher(this, intent));
    }

    @Override
    protected final String getActivityTitle() {
        return getString(R.string.Podcast_1604924763_2ca7a7accf_activity_title);
    }

    @Override
    protected final boolean isAdEnabled() {
        return adGate.isEnabled(this, "none");
    }

    @Override
    protected final void setContentLayout()
    {
        setContentView(R.layout.audio_main);
    }

    @Override
    public final void loadAds()
    {
        super.loadAds();
        AdLoader.loadBanner(this, (LinearLayout)findViewById(R.id.contentAdLayout));
    }

    /**
     * Handles the return from the write-settings screen: if writing is now allowed and a request
     * is pending, continue with the storage-permission step; if still not allowed, drop the
     * request. super is called for every request code.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (REQUEST_PERMISSIONS_WRITE_SETTINGS == requestCode) {
            if (canWriteSettings()) {
                if (pendingPermissionGroup != -1 && pendingPermissionPosition != -1) {
                    ensureWriteAndSetRingtone(pendingPermissionGroup, pendingPermissionPosition);
                }
            }
            else {
                pendingPermissionGroup = -1;
                pendingPermissionPosition = -1;
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    /**
     * Dispatches the player buttons by view id; a null view is ignored.
     */
    @Override
    public void onClick(View view)
    {
        if (view != null)
        {
            int viewId = view.getId();
            if (viewId == R.id.play)
            {
                // Play pushes this playlist to the service first, then starts its current index,
                // or 0 without a playlist.
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 2;
                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
                    startService(intent);

                    getAnalyticsEventName();
                    getString(R.string.Podcast_1604924763_2ca7a7accf_activity_title);
                }
            }
            else if (viewId == R.id.pause)
            {
                if (audioService != null)
                    startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
            }
            else if (viewId == R.id.stop)
            {
                if (audioService != null)
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
            }
            else if (viewId == R.id.prev)
            {
                // When the service holds this list the previous action goes to it; otherwise only
                // the local selection moves back and the rows are redrawn, without starting
                // playback.
                if (isCurrentPlaylistPlaying())
                    startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
                else {
                    if (playlist != null) {
                        playlist.previous();
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null)
                            adapter.notifyDataSetChanged();
                    }
                    else
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
            else if (viewId == R.id.next)
            {
                if (isCurrentPlaylistPlaying())
                    startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
                else {
                    if (playlist != null) {
                        // Same as prev, advancing with reason MANUAL.
                        playlist.next(Playlist.AdvanceReason.MANUAL);
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null)
                            adapter.notifyDataSetChanged();
                    }
                    else
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
            else if (viewId == R.id.indicator_shuffle)
            {
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                String statusMessage = "";
                if (shuffleMode == Playlist.ShuffleMode.SEQUENTIAL) {
                    shuffleMode = Playlist.ShuffleMode.SHUFFLE;
                    statusMessage = getString(R.string.audio_shuffle_is_on);
                }
                else {
                    shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
                    statusMessage = getString(R.string.audio_shuffle_is_off);
                }
            }
            else if (viewId == R.id.indicator_repeat)
            {
                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                switch (repeatMode)
                {
                case OFF:
                    repeatMode = Playlist.RepeatMode.ONE_TRACK;
                    setRepeatMode(repeatMode, getString(R.string.repeating_current_song));
                    break;

                case ONE_TRACK:
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                    break;

                case ALL_TRACKS:
                    repeatMode = Playlist.RepeatMode.OFF;
                    setRepeatMode(repeatMode, getString(R.string.repeat_is_off));
                    break;
                }
            }
        }
    }

    /**
     * Routes a chosen context item: the item id is the track index set by onCreateItemContextMenu
     * and the group selects the action. An id of -1 and unknown groups go to super; groups handled
     * here report handled even when nothing happens.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        boolean handled = true;
        int index = item.getItemId();
        boolean notify = false;
        Intent intent;
        PendingIntent intentPlay;
        AudioItem track;
        RecyclerView.Adapter adapter;

        if (index != -1)
        {
            int group = item.getGroupId();
            switch (group)
            {
            case GROUP_CONTEXT_MENU_SET_RINGTONE:
            {
                // The write-settings right is checked first, and storage permission follows inside
                // ensureWriteAndSetRingtone; the index travels in the pending fields across both
                // system round trips.
                if (ringtoneAllowed) {
                    if (canWriteSettings())
                        ensureWriteAndSetRingtone(REQUEST_PERMISSIONS_SET_RINGTONE, index);
                    else
                        requestWriteSettingsPermission(REQUEST_PERMISSIONS_SET_RINGTONE, index);
                }
            }
                break;

            case GROUP_CONTEXT_MENU_SET_NOTIFICATION:
            {
                if (notificationAllowed) {
                    if (canWriteSettings())
                        ensureWriteAndSetRingtone(REQUEST_PERMISSIONS_SET_NOTIFICATION, index);
                    else
                        requestWriteSettingsPermission(REQUEST_PERMISSIONS_SET_NOTIFICATION, index);
                }
            }
                break;

            case GROUP_CONTEXT_MENU_SET_ALARM:
            {
                if (alarmAllowed) {
                    if (canWriteSettings())
                        ensureWriteAndSetRingtone(REQUEST_PERMISSIONS_SET_ALARM, index);
                    else
                        requestWriteSettingsPermission(REQUEST_PERMISSIONS_SET_ALARM, index);
                }
            }
                break;

            case GROUP_CONTEXT_MENU_SHARE:
                Intent shareIntent = null;

                // Share text comes from describeTrack, with the getActivityTitle fallback when
                // that text is empty.
                if (shareEnabled) {
                    if (playlist != null) {
                        track = playlist.getItem(index);
                        if (track != null) {
                            String text = describeTrack(track);
                            if (text.length() == 0) {
                                text = getString(R.string.listening_to, ActivityUtils.getActivityTitle(this, shareIndex));
                            }

                            shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                            shareIntent.setType("text/plain");
                            shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, text);
                        }
                        else
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                    }
                    else
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();

                    if (shareIntent != null) startActivity(shareIntent);
                }
                break;

            // Downloads the track and plays it when done: a play PendingIntent for this index goes
            // to the bound cache service, or rides along with the DOWNLOAD intent when the service
            // is not bound, which also starts it.
            case GROUP_CONTEXT_MENU_DOWNLOAD_AND_PLAY:
                if (playlist != null) {
                    track = playlist.getItem(index);
                    if (track != null && track.isDownloadable() && !track.type.isLiveStream()) {
                        // A fresh code per request keeps one track's PendingIntent from replacing
                        // another's.
                        int requestCode = RequestCodes.next();
                        intentPlay = buildPlayPendingIntent(this, playlist, index, track.title, requestCode);
                        if (intentPlay != null) {
                            if (cacheService != null)
                                cacheService.download(track.uri, false, true, intentPlay);
                            else {
                                Intent downloadIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                downloadIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", track.uri);
                                downloadIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", true);
                                downloadIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY_INTENT", intentPlay);
                                startService(downloadIntent);
                            }

                            getAnalyticsEventName();
                            getString(R.string.Podcast_1604924763_2ca7a7accf_activity_title);
                        }
                        else
                            Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                    }
                }
                break;

            case GROUP_CONTEXT_MENU_DOWNLOAD:
                if (playlist != null) {
                    track = playlist.getItem(index);
                    if (track != null && track.isDownloadable() && !track.type.isLiveStream()) {
                        // Plain download: the same two routes as above, with AUTOPLAY false and no
                        // play intent.
                        if (cacheService != null)
                            cacheService.download(track.uri, false);
                        else {
                            intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", track.uri);
                            intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
                            startService(intent);
                        }
                    }
                }
                break;

            case GROUP_CONTEXT_MENU_CANCEL_DOWNLOAD:
                // Cancelling needs the bound service; without it the choice does nothing.
                if (playlist != null && cacheService != null) {
                    track = playlist.getItem(index);
                    if (track != null)
                        cacheService.cancelDownload(track.uri);
                }
                break;

            // Play and Stream share one path: playTrack with the row index.
            case GROUP_CONTEXT_MENU_PLAY:
            case GROUP_CONTEXT_MENU_STREAM:
                playTrack(index);
                getAnalyticsEventName();
                getString(R.string.Podcast_1604924763_2ca7a7accf_activity_title);
                break;

            // Pause and Stop act only when the row is the current track of the playlist the
            // service holds; on any other row they do nothing.
            case GROUP_CONTEXT_MENU_PAUSE:
                if (audioService != null) {
                    boolean playing = (playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index));
                    if (playing) {
                        audioService.playerType = 2;
                        audioService.setAutoPlay(true);
                        startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                    }
                }
                break;

            case GROUP_CONTEXT_MENU_STOP:
                if (audioService != null) {
                    boolean playing = (playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index));
                    if (playing) {
                        audioService.playerType = 2;
                        audioService.setAutoPlay(true);
                        startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                    }
                }
                break;

            // Rewind: for the current row seek the service to 0 and reset the saved cache
            // position; for any other row only reset the saved position, so a later playTrack
            // sends SEEK_TO 0. Rows are redrawn to show the cleared progress.
            case GROUP_CONTEXT_MENU_RESTART:
                if (audioService != null && playlist != null) {
                    boolean playing = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index);
                    if (playing) {
                        audioService.playerType = 2;
                        audioService.setAutoPlay(true);
                        audioService.seekTo(0);
                        if (cacheService != null)
                            cacheService.setPosition(playlist.getUri(index), 0);
                        notify = true;
                    }
                    else if (cacheService != null) {
                        cacheService.setPosition(playlist.getUri(index), 0);
                        notify = true;
                    }

                    if (notify) {
                        adapter = recyclerView.getAdapter();
                        if (adapter != null)
                            adapter.notifyDataSetChanged();
                    }
                }
                break;

            // Deletes the cached file through the bound service, or with a DELETE intent when
            // unbound.
            case GROUP_CONTEXT_MENU_DELETE:
                if (playlist != null) {
                    track = playlist.getItem(index);
                    if (track != null) {
                        if (cacheService != null)
                            cacheService.delete(track.uri);
                        else {
                            intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", track.uri);
                            startService(intent);
                        }
                    }
                }
                break;

            // pendingTrack is set before showDialog because onPrepareDialog reads it to start the
            // info fetch.
            case GROUP_CONTEXT_MENU_INFO:
                if (playlist != null) {
                    track = playlist.getItem(index);
                    if (track != null) {
                        pendingTrack = track;
                        showDialog(DIALOG_GETTING_TRACK_INFO);
                    }
                }
                break;

            default:
            {
                handled = super.onContextItemSelected(item);
            }
            }
        }
        else {
             handled = super.onContextItemSelected(item);
        }

        return handled;
    }

    /**
     * Sets up the list, restores dialog, status and refresh state, reads the auto-play request and
     * then gets a playlist: a fixed one is built from resource arrays at once, while an expandable
     * one is requested from the playlist manager service and arrives later in
     * PlaylistManagerReceiver. Services are bound in onStart, not here.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        localBroadcastManager = LocalBroadcastManager.getInstance(this);

        boolean pendingTrackValid = false;

        setActivityTitle(R.string.Podcast_1604924763_2ca7a7accf_activity_title);

        recyclerView = (RecyclerView)findViewById(R.id.recycler);
        // Content changes never alter the RecyclerView's own size, so it need not re-measure
        // itself on updates.
        recyclerView.setHasFixedSize(true);

        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        if (savedInstanceState != null)
        {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            // These keys must match the ones onSaveInstanceState writes, including "LastBad7Html"
            // as spelled.
            lastBadHtml = savedInstanceState.getString("LastBad7Html");

            // A track whose info was still loading counts as pending, which passes age 0 to the
            // playlist load below.
            pendingTrack = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
            if (pendingTrack != null)
                pendingTrackValid = true;

            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

            statusText = savedInstanceState.getString("StatusText");
            // Re-applied so the title view shows the restored text.
            if (statusText != null)
                setStatusText(statusText);

            refreshInProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefresh = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        Intent intent = getIntent();
        // Auto-play is read only on a fresh start, so recreation after a rotation does not start
        // the track again.
        if ((intent != null) && (savedInstanceState == null)) {
            autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }

        refreshPending = false;
        // While the manager is loading or expanding, its broadcast brings the playlist, so no new
        // request is sent.
        if (!Podcast_1604924763_2ca7a7accf_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Podcast_1604924763_2ca7a7accf_track_types, R.array.Podcast_1604924763_2ca7a7accf_track_files);
            if (playlistExpandable) {
                needRefresh = true;
                // While a track-info dialog is shown or pending the age limit is 0; otherwise
                // 86400000 ms, which is 24 hours.
                loadPlaylist(showingTrackInfo || pendingTrackValid ? 0 : 86400000L);
            }
            else {
                // Fixed playlist: built synchronously from the four resource arrays with this
                // screen's id, repeat off and the episode activity, then shown right away.
                Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
                expander.id = "Podcast_1604924763_2ca7a7accf/podcast_playlist_173";
                expander = expander.addTracks(this, R.array.Podcast_1604924763_2ca7a7accf_track_files, R.array.Podcast_1604924763_2ca7a7accf_track_titles, R.array.Podcast_1604924763_2ca7a7accf_track_descriptions, R.array.Podcast_1604924763_2ca7a7accf_track_types);
                expander.source = Playlist.PlaylistSource.MANUAL;
                expander.shuffleMode = getShuffleMode();
                expander.repeatMode = Playlist.RepeatMode.OFF;
                expander.activityClassName = "com.mivorio.dev468896.app500418.Podcast_1604924763_2ca7a7accf_Episode";
                this.playlist = expander.build();

                setupAdapter();
            }
        }
        else
        {
            // On a fresh start expandability is recomputed; after recreation the restored values
            // stand. The spinner resumes if an expansion is still running.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Podcast_1604924763_2ca7a7accf_track_types, R.array.Podcast_1604924763_2ca7a7accf_track_files);
                needRefresh = playlistExpandable;
            }

            if (Podcast_1604924763_2ca7a7accf_PlaylistManager.isExpanding(this)) {
                startRefreshAnimation();
            }
        }

        // Volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        AdLoader.loadBanner(this, (LinearLayout)findViewById(R.id.contentAdLayout));

        Display d = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        if (d != null)
            displayRotation = d.getRotation();
    }

    /**
     * Creates each managed dialog once; onPrepareDialog fills its contents on every show.
     */
    @Override
    protected Dialog onCreateDialog(int id)
    {
        Dialog dialog = null;
        switch (id)
        {
        case DIALOG_GETTING_TRACK_INFO: {
            ProgressDialog progressDialog = new ProgressDialog(this);
            dialog = progressDialog;

            progressDialog.setMessage(getString(R.string.getting_track_info));
            progressDialog.setIndeterminate(true);
            // Cancelling the progress dialog also cancels the running metadata task and removes
            // the dialog, so the next request creates a new one.
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public final void onCancel(DialogInterface dialog) {
                    if (trackInfoTask != null) {
                        trackInfoTask.cancel(true);
                        trackInfoTask = null;
                        pendingTrack = null;
                        removeDialog(DIALOG_GETTING_TRACK_INFO);
                    }
                }});
            }
            break;

        case DIALOG_TRACK_INFO:
            LayoutInflater inflater = LayoutInflater.from(this);
            // Inflated without a parent because the AlertDialog supplies one; kept in
            // trackInfoView for onPrepareDialog and onSaveInstanceState.
            trackInfoView = inflater.inflate(R.layout.audio_track_info, null);

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            dialog = builder
                .setCancelable(true)
                .setView(trackInfoView)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which)
                    {
                        // Clearing the flag keeps a later recreation from reopening the dialog.
                        showingTrackInfo = false;
                    }})
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialog)
                    {
                        showingTrackInfo = false;
                    }})
                .create();
            break;

        default:
            dialog = super.onCreateDialog(id);
            break;
        }

        return dialog;
    }

    /**
     * Inflates the menu, keeps or removes Share and Refresh, and starts a deferred refresh spinner
     * now that the item exists. Refresh is kept only when needRefresh is set; otherwise
     * refreshMenuItem is nulled so the spinner helpers skip it.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.podcast_list_options_menu, menu);

        if (shareMenuEnabled) {
            MenuItem shareMenuItem = menu.findItem(R.id.share);
            if (shareMenuItem != null) {
                shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (shareMenuItem != null) {
                    shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareMenuItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }
        else
            menu.removeItem(R.id.share);

        if (needRefresh) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (refreshInProgress) {
                startRefreshAnimation();
            }
        }
        else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.createOptionsMenu(inflater, menu);
    }

    /**
     * Cancels any metadata task and drops the pending track and service reference before the base
     * teardown.
     */
    @Override
    public void onDestroy()
    {
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        pendingTrack = null;

        audioService = null;

        super.onDestroy();
    }

    /**
     * Items handled here return true; other items, and cases that leave handled false, fall
     * through to super.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean handled = false;

        Intent intent;
        switch (item.getItemId())
        {
        case R.id.preferences:
            intent = new Intent(this, PodcastPreferences.class);
            startActivity(intent);
            handled = true;
            break;

        case R.id.stop:
            if (audioService != null)
                startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
            handled = true;
            break;

        // Share text: with a prepared service, listening_to with its now-playing text (skipped
        // when it is the no_track string) plus the current uri; otherwise describeTrack of the
        // playlist's current item; and last, listening_to with the screen title looked up from
        // shareIndex.
        case R.id.share:
        {
            String text = "";
            if (audioService != null && audioService.isPrepared()) {
                String trackTitle = audioService.getNowPlayingText();
                if (trackTitle != null && trackTitle.length() > 0 && !trackTitle.equals(getString(R.string.no_track))) {
                    text = getString(R.string.listening_to, trackTitle);
                }

                AudioItem track = audioService.getCurrentItem();
                if (track != null) {
                    if (text.length() > 0)
                        text += " ";
                    text += track.uri;
                }
            }
            else if (playlist != null && playlist.getCurrentIndex() != -1) {
                AudioItem track = playlist.getCurrentItem();
                text = describeTrack(track);
            }

            if (text.length() == 0) {
                text = getString(R.string.listening_to, ActivityUtils.getActivityTitle(this, shareIndex));
            }

            handled = true;

            Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, text);
            startActivity(shareIntent);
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

        case R.id.repeat_mode_off:
            if (playlist != null) {
                setRepeatMode(Playlist.RepeatMode.OFF, null);
                handled = true;
            }
            break;

        case R.id.repeat_mode_all:
            if (playlist != null) {
                setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                handled = true;
            }
            break;

        case R.id.repeat_mode_single:
            if (playlist != null) {
                setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                handled = true;
            }
            break;

        case R.id.goto_current_track:
            handled = true;
            // Same test as onPrepareOptionsMenu: the service must hold this list and the list must
            // have a current index.
            if (playlist != null && audioService != null) {
                boolean playing = playlist.isSamePlaylist(audioService.getPlaylist());
                int index = playlist.getCurrentIndex();
                if (playing && index != -1) {
                    intent = new Intent(this, Podcast_1604924763_2ca7a7accf_Episode.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("TRACK_INDEX", index);
                    Podcast_1604924763_2ca7a7accf_PlaylistManager.setCurrentPlaylist(playlist);
                    startActivity(intent);
                }
                else
                    Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
            }
            else
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
            break;

        case R.id.refresh:
            handled = true;
            // Saving the scroll position first lets setupAdapter reopen the refreshed list at the
            // same row.
            saveScrollPosition();
            expandPlaylistFromServer();
            getAnalyticsEventName();
            getString(R.string.Podcast_1604924763_2ca7a7accf_activity_title);
            break;
        }

        return handled || super.onOptionsItemSelected(item);
    }

    /**
     * Stores scroll position and playback index on every pause.
     */
    @Override
    public void onPause()
    {
        super.onPause();
        saveScrollPosition();
        retainingInstance = false;
    }

    /**
     * On each show of the progress dialog this starts the info fetch; on each show of the info
     * dialog it fills the view from the trackInfo fields.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog)
    {
        super.onPrepareDialog(id, dialog);

        switch (id)
        {
        case DIALOG_GETTING_TRACK_INFO:
            if (pendingTrack != null) {
                // Live streams: download stream info unless this uri failed last time, in which
                // case prepareTrackInfo shows the title-only dialog straight away.
                if (pendingTrack.type.isLiveStream()) {
                    if (isNewBadHtml(pendingTrack.uri)) {
                        AudioItem track = pendingTrack;
                        pendingTrack = track;
                        Downloader task = new Downloader(new DownloaderContext(this, track));
                        trackInfoTask = task;
                        task.execute(track.uri);
                    }
                    else {
                        prepareTrackInfo(pendingTrack, DownloadResult.empty());
                    }
                }
                else {
                    AudioItem track = pendingTrack;
                    pendingTrack = track;
                    MetadataLoadContext callback = new MetadataLoadContext(this, track);
                    // Bundled assets are read through an AssetFileDescriptor; other tracks are
                    // loaded by uri with MetadataLoadTask. Both report to MetadataLoadContext.
                    if (track.isAsset()) {
                        AssetInfoTask task = new AssetInfoTask(callback);
                        trackInfoTask = task;
                        try {
                            String path = track.uri;
                            String folder = playlist != null ? playlist.folder : null;
                            // Assets sit under the playlist folder when one is set: folder "audio"
                            // and uri "ep1.mp3" give "audio/ep1.mp3".
                            if (folder != null && !"".equals(folder)) {
                                path = folder + "/" + path;
                            }
                            AssetFileDescriptor descriptor = getAssets().openFd(path);
                            task.execute(descriptor);
                        }
                        catch (IOException e) {
                            // An asset that cannot be opened ends the request: state is cleared,
                            // and the dialog removal and error toast are posted.
                            e.printStackTrace();
                            trackInfoTask = null;
                            pendingTrack = null;
                            if (handler != null) {
                                handler.post(new Runnable() {
                                    @Override
                                    public final void run() {
                                        removeDialog(DIALOG_GETTING_TRACK_INFO);
                                        Toast.makeText(Podcast_1604924763_2ca7a7accf.this, R.string.error_track_not_found, Toast.LENGTH_LONG).show();
                                    }});
                            }
                        }
                    }
                    else {
                        MetadataLoadTask task = new MetadataLoadTask(callback);
                        trackInfoTask = task;
                        task.execute(track.uri);
                    }
                }
            }
            else {
                // Without a pending track the dialog is removed and an error is shown; both are
                // posted so they run after the current preparation has finished.
                if (handler != null) {
                    handler.post(new Runnable() {
                        @Override
                        public final void run() {
                            removeDialog(DIALOG_GETTING_TRACK_INFO);
                            Toast.makeText(Podcast_1604924763_2ca7a7accf.this, R.string.error_track_not_found, Toast.LENGTH_LONG).show();
                        }});
                }
            }
            break;

        case DIALOG_TRACK_INFO:
            // Each section below (artist, album, year, stream, description) shows its heading,
            // divider and text only when its value is non-empty; otherwise all three are GONE.
            if (showingTrackInfo)
            {
                if (trackInfoView != null)
                {
                    TextView tv;

                    // An empty or missing title shows the track_has_no_title string.
                    tv = (TextView)trackInfoView.findViewById(R.id.title_text);
                    if (tv != null)
                        tv.setText(trackInfoTitle != null && trackInfoTitle.length() > 0 ? trackInfoTitle : getString(R.string.track_has_no_title));

                    View headingView = trackInfoView.findViewById(R.id.artist_heading);
                    View lineView = trackInfoView.findViewById(R.id.artist_line);
                    tv = (TextView)trackInfoView.findViewById(R.id.artist_text);
                    if (trackInfoArtist != null && trackInfoArtist.length() > 0)
                    {
                        if (headingView != null)
                            headingView.setVisibility(View.VISIBLE);
                        if (lineView != null)
                            lineView.setVisibility(View.VISIBLE);
                        if (tv != null)
                        {
                            tv.setText(trackInfoArtist);
                            tv.setVisibility(View.VISIBLE);
                        }
                    }
                    else
                    {
                        if (headingView != null)
                            headingView.setVisibility(View.GONE);
                        if (lineView != null)
                            lineView.setVisibility(View.GONE);
                        if (tv != null)
                            tv.setVisibility(View.GONE);
                    }

                    headingView = trackInfoView.findViewById(R.id.album_heading);
                    lineView = trackInfoView.findViewById(R.id.album_line);
                    tv = (TextView)trackInfoView.findViewById(R.id.album_text);
                    if (trackInfoAlbum != null && trackInfoAlbum.length() > 0)
                    {
                        if (headingView != null)
                            headingView.setVisibility(View.VISIBLE);
                        if (lineView != null)
                            lineView.setVisibility(View.VISIBLE);
                        if (tv != null)
                        {
                            tv.setText(trackInfoAlbum);
                            tv.setVisibility(View.VISIBLE);
                        }
                    }
                    else
                    {
                        if (headingView != null)
                            headingView.setVisibility(View.GONE);
                        if (lineView != null)
                            lineView.setVisibility(View.GONE);
                        if (tv != null)
                            tv.setVisibility(View.GONE);
                    }

                    headingView = trackInfoView.findViewById(R.id.year_heading);
                    lineView = trackInfoView.findViewById(R.id.year_line);
                    tv = (TextView)trackInfoView.findViewById(R.id.year_text);
                    if (trackInfoYear != null && trackInfoYear.length() > 0)
                    {
                        if (headingView != null)
                            headingView.setVisibility(View.VISIBLE);
                        if (lineView != null)
                            lineView.setVisibility(View.VISIBLE);
                        if (tv != null)
                        {
                            tv.setText(trackInfoYear);
                            tv.setVisibility(View.VISIBLE);
                        }
                    }
                    else
                    {
                        if (headingView != null)
                            headingView.setVisibility(View.GONE);
                        if (lineView != null)
                            lineView.setVisibility(View.GONE);
                        if (tv != null)
                            tv.setVisibility(View.GONE);
                    }

                    headingView = trackInfoView.findViewById(R.id.shoutcast_heading);
                    lineView = trackInfoView.findViewById(R.id.shoutcast_line);
                    tv = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                    if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0)
                    {
                        if (headingView != null)
                            headingView.setVisibility(View.VISIBLE);
                        if (lineView != null)
                            lineView.setVisibility(View.VISIBLE);
                        if (tv != null)
                        {
                            tv.setText(trackInfoShoutcast);
                            tv.setVisibility(View.VISIBLE);
                        }
                    }
                    else
                    {
                        if (headingView != null)
                            headingView.setVisibility(View.GONE);
                        if (lineView != null)
                            lineView.setVisibility(View.GONE);
                        if (tv != null)
                            tv.setVisibility(View.GONE);
                    }

                    headingView = trackInfoView.findViewById(R.id.description_heading);
                    lineView = trackInfoView.findViewById(R.id.description_line);
                    tv = (TextView)trackInfoView.findViewById(R.id.description_text);
                    if (trackInfoDescription != null && trackInfoDescription.length() > 0)
                    {
                        if (headingView != null)
                            headingView.setVisibility(View.VISIBLE);
                        if (lineView != null)
                            lineView.setVisibility(View.VISIBLE);
                        if (tv != null)
                        {
                            tv.setText(trackInfoDescription);
                            tv.setVisibility(View.VISIBLE);

                            final ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                            if (scrollView != null)
                            {
                                // The scroll is posted so it runs after the text has been laid
                                // out; trackInfoScrollY is 0 for fresh info and the saved offset
                                // after recreation.
                                scrollView.post(new Runnable() {
                                    @Override
                                    public final void run()
                                    {
                                        scrollView.scrollTo(0, trackInfoScrollY);
                                    }});
                            }
                        }
                    }
                    else
                    {
                        if (headingView != null)
                            headingView.setVisibility(View.GONE);
                        if (lineView != null)
                            lineView.setVisibility(View.GONE);
                        if (tv != null)
                            tv.setVisibility(View.GONE);
                    }
                }
            }
            break;
        }
    }

    /**
     * Shows the go-to-current-track item only when the service holds this list and the list has a
     * current index.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        MenuItem menuItem = menu.findItem(R.id.goto_current_track);
        if (menuItem != null) {
            boolean showing = false;
            if (playlist != null && audioService != null) {
                boolean playing = playlist.isSamePlaylist(audioService.getPlaylist());
                int index = playlist.getCurrentIndex();
                if (playing && index != -1)
                    showing = true;
            }
            menuItem.setVisible(showing);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Request codes equal the saved pending group; a grant sets the pending track as ringtone type
     * 1, 2 or 4. The pending pair is cleared afterwards whatever the outcome, including denials
     * and other codes passed to super.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults)
    {
        switch (requestCode)
        {
            case REQUEST_PERMISSIONS_SET_RINGTONE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    // permission was granted
                    setTrackAsRingtone(pendingPermissionPosition, 1);
                }
                break;

            case REQUEST_PERMISSIONS_SET_NOTIFICATION:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    // permission was granted
                    setTrackAsRingtone(pendingPermissionPosition, 2);
                }
                break;

            case REQUEST_PERMISSIONS_SET_ALARM:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    // permission was granted
                    setTrackAsRingtone(pendingPermissionPosition, 4);
                }
                break;

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }

        pendingPermissionGroup = -1;
        pendingPermissionPosition = -1;
    }

    /**
     * When an expandable list comes back into view, ad state is reset and the manager's last
     * status decides: after an expansion the list is fetched again, after a save it is reloaded
     * from file with the 24-hour limit, and other statuses do nothing.
     */
    @Override
    protected void onRestart()
    {
        super.onRestart();

        if (playlistExpandable) {
            AdLoader.reset();

            PlaylistStatus status = Podcast_1604924763_2ca7a7accf_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylistFromServer();
            }
            else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(86400000L);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle state)
    {
        super.onRestoreInstanceState(state);
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    /**
     * Marks that state is being retained across a configuration change; onPause clears the mark.
     */
    @Override
    public Object onRetainCustomNonConfigurationInstance()
    {
        retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * Saves dialog, status and refresh state under the keys onCreate reads. The info scroll offset
     * is taken from the live view only while the dialog is showing and its view exists; otherwise
     * no offset is written and onCreate falls back to 0.
     */
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        if (pendingTrack != null)
            outState.putParcelable("GettingTrackInfo", pendingTrack);
        outState.putString("LastBad7Html", lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);

        if (showingTrackInfo) {
            if (trackInfoView != null) {
                View scrollView = trackInfoView.findViewById(R.id.scrollview);
                if (scrollView != null) {
                    trackInfoScrollY = scrollView.getScrollY();
                    outState.putInt("TrackInfoScrollY", trackInfoScrollY);
                }
            }
        }

        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", refreshInProgress);
        outState.putBoolean("NeedRefreshAction", needRefresh);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    /**
     * Binds both services and registers the four local receivers; onStop undoes each step. The
     * cache service is started as well as bound, with BIND_IMPORTANT.
     */
    @Override
    public void onStart()
    {
        super.onStart();

        playerType = PodcastPreferences.getPlayerType(this);

        // Binding is set before bindService so another onStart before the callback does not bind
        // again.
        if (!audioServiceBound && !audioServiceBinding) {
            audioServiceBinding = true;
            Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
            bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
        }

        if (!cacheServiceBound && !cacheServiceBinding) {
            cacheServiceBinding = true;
            Intent svcIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);
            startService(svcIntent);
            bindService(svcIntent, cacheServiceConnection, Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
        }
        else if (cacheServiceBound) {
            // Already bound from an earlier start: repeat the cache-file calls the connection
            // callback makes.
            if (cacheService != null) {
                cacheService.mergeAndDelete("audio_cache.dat");
                cacheService.setCurrentFile("Podcast_1604924763_2ca7a7accf_cache.dat");
            }
        }

        // Each receiver is registered only when its field is null, and onStop unregisters and
        // nulls it, so repeated starts never register twice.
        if (cacheReceiver == null) {
            // Cache events: downloads, status changes, files already cached, deletions, cache-file
            // loads, cancellations and errors.
            IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED");
            filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE");
            filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE");
            filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED");
            filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED");
            filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR");
            filter.addCategory(android.content.Intent.CATEGORY_DEFAULT);
            cacheReceiver = new AudioCacheServiceReceiver();
            if (cacheReceiver != null)
                localBroadcastManager.registerReceiver(cacheReceiver, filter);
        }

        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev468896.app500418.broadcast.ERROR");
            filter.addCategory(android.content.Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null)
                localBroadcastManager.registerReceiver(audioServiceReceiver, filter);
        }

        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev468896.app500418.SetRingtoneService.ERROR");
            filter.addCategory(android.content.Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new SetRingtoneReceiver();
            if (ringtoneReceiver != null)
                localBroadcastManager.registerReceiver(ringtoneReceiver, filter);
        }

        if (playlistReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.Podcast_1604924763_2ca7a7accf.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev468896.app500418.Podcast_1604924763_2ca7a7accf.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev468896.app500418.Podcast_1604924763_2ca7a7accf.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev468896.app500418.Podcast_1604924763_2ca7a7accf.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev468896.app500418.Podcast_1604924763_2ca7a7accf.PlaylistManager.broadcast.ERROR");
            filter.addCategory(android.content.Intent.CATEGORY_DEFAULT);
            playlistReceiver = new PlaylistManagerReceiver();
            if (playlistReceiver != null)
                localBroadcastManager.registerReceiver(playlistReceiver, filter);
        }
    }

    /**
     * Saves an expandable playlist unless the manager is already saving or expanding, stops the
     * sync, unbinds both services and unregisters every receiver.
     */
    @Override
    public void onStop()
    {
        super.onStop();

        if (playlistExpandable && !Podcast_1604924763_2ca7a7accf_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }

        if (cacheTask != null) {
            cacheTask.cancel(true);
            cacheTask = null;
        }

        if (audioServiceBound) {
            unbindService(audioServiceConnection);
            audioServiceBound = false;
            audioServiceBinding = false;
        }

        // The adapter drops its cache before the service is released, so rows do not read a
        // released cache.
        PlaylistAdapter2 adapter = (PlaylistAdapter2)recyclerView.getAdapter();
        if (adapter != null)
            adapter.setCache((CacheSnapshot)null);

        AudioCacheService.release(this, cacheService);

        if (cacheServiceBound) {
            unbindService(cacheServiceConnection);
            cacheServiceBound = false;
            cacheServiceBinding = false;
            cacheService = null;
        }

        if (cacheReceiver != null) {
            localBroadcastManager.unregisterReceiver(cacheReceiver);
            cacheReceiver = null;
        }

        if (audioServiceReceiver != null) {
            localBroadcastManager.unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }

        if (ringtoneReceiver != null) {
            localBroadcastManager.unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }

        if (playlistReceiver != null) {
            localBroadcastManager.unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }

        // Dropped views are looked up again on next use.
        trackTitleView = null;
        seekBar = null;

        stopRefreshAnimation();
    }

    @Override
    protected void onUserLeaveHint() {}

    public class SetRingtoneReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            intent.getAction();
        }
    }

    /**
     * Handles the playlist manager's answers on the main thread. A loaded or expanded playlist
     * replaces the current one with repeat off and the screen's shuffle mode, goes to the service
     * and the adapter, and the menu is rebuilt; a missing saved playlist triggers an expansion,
     * and an ERROR_EXPANDING status stops the spinner.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            if ("com.mivorio.dev468896.app500418.Podcast_1604924763_2ca7a7accf.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // serviceActive is judged against the old playlist before it is replaced: a
                // service with no playlist or with this list receives the new one.
                boolean serviceActive = false;
                if (audioService != null) {
                    Playlist servicePlaylist = audioService.getPlaylist();
                    if (servicePlaylist == null || servicePlaylist.isSamePlaylist(playlist))
                        serviceActive = true;
                }

                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                Playlist loadedPlaylist = Podcast_1604924763_2ca7a7accf_PlaylistManager.getCurrentPlaylist();
                if (loadedPlaylist != null) {
                    playlist = loadedPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;

                    updateServicePlaylist(playlist);

                    setupAdapter();

                    // Only a loaded list is saved here; the expand request already asks for saving
                    // after expansion.
                    savePlaylist();

                    if (serviceActive) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 2;
                    }
                    supportInvalidateOptionsMenu();
                }
            }
            else if ("com.mivorio.dev468896.app500418.Podcast_1604924763_2ca7a7accf.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // No usable saved copy: fetch the playlist.
                expandPlaylistFromServer();
            }
            else if ("com.mivorio.dev468896.app500418.Podcast_1604924763_2ca7a7accf.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                boolean serviceActive = false;
                if (audioService != null) {
                    Playlist servicePlaylist = audioService.getPlaylist();
                    if (servicePlaylist == null || servicePlaylist.isSamePlaylist(playlist))
                        serviceActive = true;
                }

                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                Playlist loadedPlaylist = Podcast_1604924763_2ca7a7accf_PlaylistManager.getCurrentPlaylist();
                if (loadedPlaylist != null) {
                    playlist = loadedPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;

                    updateServicePlaylist(playlist);

                    setupAdapter();

                    if (serviceActive) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 2;
                    }
                    supportInvalidateOptionsMenu();
                }

                // The spinner stops even when the manager has no playlist to give.
                stopRefreshAnimation();
            }
            else if (!"com.mivorio.dev468896.app500418.Podcast_1604924763_2ca7a7accf.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
                    && "com.mivorio.dev468896.app500418.Podcast_1604924763_2ca7a7accf.PlaylistManager.broadcast.ERROR".equals(action)) {
                String statusString = intent.getStringExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS");
                if (statusString != null) {
                    // The status string must be a PlaylistStatus name; valueOf throws
                    // IllegalArgumentException otherwise.
                    PlaylistStatus status = PlaylistStatus.valueOf(statusString);
                    switch (status) {
                        case ERROR_EXPANDING:
                            stopRefreshAnimation();
                            // The feed could not be had: say so rather than leave the list empty.
                            Toast.makeText(Podcast_1604924763_2ca7a7accf.this, R.string.playback_error_no_playlist, Toast.LENGTH_LONG).show();
                            break;

                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * Reacts to cache service events by redrawing rows, toasting deletions and errors, and
     * re-syncing when a cache file has finished loading.
     */
    public class AudioCacheServiceReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            }
            else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED".equals(action) || "com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
                String uri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (uri != null && uri.length() > 0) {
                    if (playlist != null) {
                        playlist.indexOfUri(uri);
                    }
                }
            }
            else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED".equals(action)) {
                String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0) {
                    // The deletion toast appears only for uris that belong to this playlist.
                    if (playlist != null && playlist.indexOfUri(fromUri) != -1)
                        Toast.makeText(Podcast_1604924763_2ca7a7accf.this, R.string.downloaded_file_deleted, Toast.LENGTH_LONG).show();
                }
            }
            else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED".equals(action)) {
                String filename = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILENAME");
                if (filename != null) {
                    // Either the shared cache file or this screen's own file; other files are
                    // ignored.
                    if (filename.equals("audio_cache.dat") || filename.equals("Podcast_1604924763_2ca7a7accf_cache.dat")) {
                        cacheTask = new CacheSyncTask();
                        if (cacheTask != null) {
                            cacheTask.execute();
                        }
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null)
                            adapter.notifyDataSetChanged();
                    }
                }
            }
            else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR".equals(action)) {
                String errorMessage = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
                if (errorMessage != null && errorMessage.length() > 0) {
                    Toast.makeText(Podcast_1604924763_2ca7a7accf.this, errorMessage, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    public class AudioServiceReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            // Audio broadcasts are ignored unless the service holds this playlist, so playback
            // from another screen does not redraw this list.
            if (!isCurrentPlaylistPlaying()) {
                return;
            }

            if ("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED".equals(action)) {
                intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATE");
                intent.getIntExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            }
            else if ("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED".equals(action)) {
                if (seekBar != null)
                {
                    int seekPosition = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(seekPosition);
                    setCurrentTime(FormatUtils.formatMilliseconds(seekPosition));
                }
            }
            else if ("com.mivorio.dev468896.app500418.broadcast.ERROR".equals(action)) {
                String errorMessage = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
                // Playback errors replace the status text.
                if (errorMessage != null)
                    setStatusText(errorMessage);
            }
        }
    }

    /**
     * Reconciles each track's cache entry with the files on disk and the live player, off the main
     * thread, and returns whether anything changed so onPostExecute can redraw the list once.
     */
    final class CacheSyncTask extends AsyncTask<Void, Void, Boolean>
    {
        public CacheSyncTask() {}

        @Override
        protected final Boolean doInBackground(Void[] params) {
            // Fields are copied once at the start: onStop may null cacheService while the pass
            // runs, and the locals keep one consistent pair for the whole loop.
            final AudioCacheService cache = cacheService;
            final AudioService audioService = Podcast_1604924763_2ca7a7accf.this.audioService;
            boolean playlistChanged = false;

            if (playlist != null && cache != null) {
                boolean externalStorageAvailable = StorageUtils.isStorageAvailable();
                boolean onWiFi = StorageUtils.isStreamAllowed();

                if (audioService != null) {
                    boolean playing = playlist.isSamePlaylist(audioService.getPlaylist());
                    // When the service is on another playlist, no track counts as current.
                    AudioItem currentPlayingTrack = playing ? audioService.getCurrentItem() : AudioItem.empty();
                    int count = playlist.size();
                    // The loop stops before the next track once the task is cancelled.
                    for (int i = 0; i < count && !isCancelled(); i++) {
                        AudioItem track = playlist.getItem(i);
                        if (track != null) {
                            String uri = track.uri;
                            boolean isCurrentSong = track.isSameAs(currentPlayingTrack);

                            if (cache.contains(uri)) {
                                CacheItem cacheItem = cache.getCacheItem(uri);
                                // Marked downloaded but storage is unavailable, the file name is
                                // empty or the file is gone: clear the flag.
                                if (cacheItem.downloaded) {
                                    boolean resetKeep = false;

                                    if (!externalStorageAvailable || cache == null) {
                                        resetKeep = true;
                                    }
                                    else {
                                        String filePath = cacheItem.fileName;
                                        if (filePath == null || filePath.length() == 0)
                                            resetKeep = true;
                                        else {
                                            filePath = cache.getFilePath(filePath);
                                            File file = new File(filePath);
                                            if (!file.exists())
                                                resetKeep = true;
                                        }
                                    }

                                    if (resetKeep) {
                                        cache.setDownloaded(uri, false);
                                        playlistChanged = true;
                                    }
                                }
                                else if (cacheItem.status == CacheItem.CacheStatus.DOWNLOADED) {
                                    boolean setKeep = false;

                                    if (externalStorageAvailable && cache != null) {
                                        String filePath = cacheItem.fileName;
                                        if (filePath != null && filePath.length() > 0) {
                                            filePath = cache.getFilePath(filePath);
                                            File file = new File(filePath);
                                            if (file.exists())
                                                setKeep = true;
                                        }
                                    }

                                    if (setKeep) {
                                        cache.setDownloaded(uri, true);
                                    }
                                    else {
                                        cache.setStatus(uri, CacheItem.CacheStatus.NONE);
                                    }

                                    playlistChanged = true;
                                }

                                CacheItem.CacheStatus status = cacheItem.status;
                                // Queued tracks start downloading when
                                // StorageUtils.isStreamAllowed() is true, skipping live streams
                                // and tracks that are not downloadable.
                                if (onWiFi && status == CacheItem.CacheStatus.QUEUED) {
                                    if (track.isDownloadable() && !track.type.isLiveStream()) {
                                        cache.download(track.uri, false);
                                    }
                                }
                                else if (status == CacheItem.CacheStatus.PLAYING || status == CacheItem.CacheStatus.STREAMING) {
                                    if (!playing || !isCurrentSong) {
                                        cache.setStatus(uri, CacheItem.CacheStatus.STOPPED);
                                        playlistChanged = true;
                                    }
                                }

                            }

                            // The current track gets STREAMING or PLAYING from the live service,
                            // or PAUSED; a stopped service leaves its status alone.
                            if (playing && isCurrentSong) {
                                if (audioService.isPlaying()) {
                                    CacheItem.CacheStatus status = audioService.isStreaming() ? CacheItem.CacheStatus.STREAMING : CacheItem.CacheStatus.PLAYING;
                                    cache.setStatus(uri, status);
                                    playlistChanged = true;
                                }
                                else if (audioService.isPaused()) {
                                    cache.setStatus(uri, CacheItem.CacheStatus.PAUSED);
                                    playlistChanged = true;
                                }
                            }
                        }
                    }
                }
                else {
                    // Without an audio service only the file checks run; no download is started
                    // and no playback status changes.
                    int count = playlist.size();
                    for (int i = 0; i < count && !isCancelled(); i++) {
                        AudioItem track = playlist.getItem(i);
                        if (track != null) {
                            String uri = track.uri;
                            if (cache.contains(uri)) {
                                CacheItem cacheItem = cache.getCacheItem(uri);
                                if (cacheItem.downloaded) {
                                    boolean resetKeep = false;

                                    if (!externalStorageAvailable || cache == null) {
                                        resetKeep = true;
                                    }
                                    else {
                                        String filePath = cacheItem.fileName;
                                        if (filePath == null || filePath.length() == 0)
                                            resetKeep = true;
                                        else {
                                            filePath = cache.getFilePath(filePath);
                                            File file = new File(filePath);
                                            if (!file.exists())
                                                resetKeep = true;
                                        }
                                    }

                                    if (resetKeep) {
                                        cache.setDownloaded(uri, false);
                                        playlistChanged = true;
                                    }
                                }
                                else if (cacheItem.status == CacheItem.CacheStatus.DOWNLOADED) {
                                    boolean setKeep = false;

                                    if (externalStorageAvailable && cache != null) {
                                        String filePath = cacheItem.fileName;
                                        if (filePath != null && filePath.length() > 0) {
                                            filePath = cache.getFilePath(filePath);
                                            File file = new File(filePath);
                                            if (file.exists())
                                                setKeep = true;
                                        }
                                    }

                                    if (setKeep) {
                                        cache.setDownloaded(uri, true);
                                    }
                                    else {
                                        cache.setStatus(uri, CacheItem.CacheStatus.NONE);
                                    }

                                    playlistChanged = true;
                                }
                            }
                        }
                    }
                }
            }

            return playlistChanged;
        }

        @Override
        protected final void onCancelled() {
        }

        @Override
        protected final void onPostExecute(Boolean playlistChanged) {
            // Rows are redrawn only for a finished pass that changed something.
            if (!isCancelled()) {
                if (playlistChanged) {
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

    /**
     * Static nested listener holding an explicit activity reference for the stream-info
     * Downloader. A finished download goes to prepareTrackInfo; a bad-page or not-fetched error
     * records the uri in lastBadHtml, so the next request for it shows the title-only dialog
     * instead of downloading again, and other errors are not recorded.
     */
    static final class DownloaderContext implements Downloader.DownloadListener2 {
        final Podcast_1604924763_2ca7a7accf outer;
        final AudioItem item;

        DownloaderContext(Podcast_1604924763_2ca7a7accf podcast, AudioItem audioItem) {
            this.outer = podcast;
            this.item = audioItem;
        }

        @Override
        public final void onDownloadComplete(DownloadResult downloadResult) {
            this.outer.prepareTrackInfo(this.item, downloadResult);
        }

        @Override
        public final void onDownloadError(String streamUri, int errorCode) {
            if (errorCode == Downloader.ERROR_BAD_HTML || errorCode == Downloader.ERROR_NOT_FETCHED) {
                this.outer.lastBadHtml = streamUri;
            }
        }
    }

    /**
     * Listener for the asset and uri metadata tasks: fills the trackInfo fields from the result,
     * with blanks for a null result, clears the task and pending track, and swaps the progress
     * dialog for the info dialog.
     */
    static final class MetadataLoadContext implements MetadataListener {
        final Podcast_1604924763_2ca7a7accf outer;
        final AudioItem item;

        MetadataLoadContext(Podcast_1604924763_2ca7a7accf podcast, AudioItem audioItem) {
            this.outer = podcast;
            this.item = audioItem;
        }

        @Override
        public final void onMetadataLoaded(TrackInfo trackInfo) {
            // The progress dialog is removed rather than dismissed, so it is created anew for the
            // next request.
            this.outer.removeDialog(DIALOG_GETTING_TRACK_INFO);
            this.outer.trackInfoTask = null;
            this.outer.trackInfoTitle = this.item.title;
            if (trackInfo != null) {
                this.outer.trackInfoArtist = trackInfo.artist;
                this.outer.trackInfoAlbum = trackInfo.album;
                this.outer.trackInfoYear = trackInfo.year;
            } else {
                this.outer.trackInfoArtist = "";
                this.outer.trackInfoAlbum = "";
                this.outer.trackInfoYear = "";
            }
            this.outer.trackInfoShoutcast = "";
            this.outer.trackInfoDescription = this.item.description;
            this.outer.trackInfoScrollY = 0;
            // All fields are set before showDialog(DIALOG_TRACK_INFO) so the dialog reads the new values.
            this.outer.showingTrackInfo = true;
            this.outer.pendingTrack = null;
            this.outer.showDialog(DIALOG_TRACK_INFO);
        }
    }
}
