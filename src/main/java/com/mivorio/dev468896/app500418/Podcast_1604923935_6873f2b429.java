/*
 * Lists one podcast's episodes and turns taps, context-menu picks and toolbar items into requests
 * to an audio player service, a download cache service and a playlist manager service.
 * Context-menu entries carry a command in their group id and the track position in their item id,
 * so onCreateItemContextMenu and onContextItemSelected must agree on those group numbers. Setting
 * a track as ringtone, notification or alarm sound runs as a chain: write-settings screen, then
 * storage permission, then SetRingtoneService. Two fields hold the pending request until the chain
 * finishes or is dropped. A background task reconciles cache records with files on storage and
 * with the player's current track, and two managed dialogs (ids 2 and 3) fetch and show one
 * track's details across recreation.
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
 * Podcast list screen. It shows the playlist in a RecyclerView, binds AudioService and
 * AudioCacheService between onStart and onStop, and gets loaded or expanded playlists from the
 * playlist manager service through local broadcasts. Playlists pass to and from the manager and
 * the episode screen through the manager's static setCurrentPlaylist and getCurrentPlaylist.
 */
public class Podcast_1604923935_6873f2b429 extends MivorioActivity
                                                    implements View.OnClickListener,
                                                               PlaylistAdapter2.ContextMenuListener,
                                                               PlaylistAdapter2.ItemClickListener {
    /**
     * Static, so one value is shared by every instance of this screen. When false,
     * onCreateItemContextMenu leaves out the download-and-play (group 11) and download (group 12)
     * entries; the cancel and stream entries are decided separately.
     */
    private static boolean allowDownloads = true;
    /**
     * Static ad gate consulted by isAdEnabled with this activity and the argument "none"; being
     * static, it lives as long as the class, not one activity instance.
     */
    private static MivorioActivity.AdHelper adGate = new MivorioActivity.AdHelper();

    /**
     * Assigned in onCreate. playTrack, onStop, both service connections and the receivers call
     * getAdapter on it without a null check, so those paths assume onCreate has run.
     */
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;

    /**
     * Taken from the inflated menu in onCreateOptionsMenu only while refreshNeeded is true,
     * otherwise null; the start and stop refresh helpers treat null as the menu not being built
     * yet.
     */
    private MenuItem refreshMenuItem;
    /**
     * True means a spinner was requested before the menu item existed: startRefreshAnimation sets
     * it true only in that case and false once the action view is expanded. onCreateOptionsMenu
     * replays the request, and the flag is saved as StartProgressWhenActionReady so a request
     * survives recreation.
     */
    private boolean refreshAnimating;
    /**
     * Whether the toolbar keeps its refresh item; set when the playlist is expandable and saved as
     * NeedRefreshAction. When false, onCreateOptionsMenu removes the item.
     */
    private boolean refreshNeeded;
    /**
     * True while the track-info dialog (id 2) should be up; set by showTrackInfo, cleared by the
     * dialog's OK and cancel handlers, and saved so onPrepareDialog refills the dialog after
     * recreation.
     */
    boolean infoShowing;
    /**
     * Last real track index passed to applyColors; calls with -1 leave it unchanged.
     */
    private int lastIndex;

    /**
     * The list this screen shows. It is replaced by the service's object when the bound service
     * already holds the same playlist, and by the manager's object after PLAYLIST_LOADED or
     * PLAYLIST_EXPANDED, so code must not keep older references to it. It can be null until a load
     * or expansion arrives.
     */
    private Playlist playlist;
    private CacheSnapshot cacheSource;
    /**
     * Passed to ActivityUtils.getActivityTitle to build fallback share text when no track text is
     * available; initialised to -1.
     */
    int sourceId = -1;

    /**
     * Request codes 1 to 3 do three jobs: they name which sound to set (ringtone, notification,
     * alarm), they are stored in pendingPermissionRequest, and they are sent as the runtime
     * permission request code so onRequestPermissionsResult can map the answer back to a
     * RingtoneManager type.
     */
    private static final int RC_WRITE_EXTERNAL_STORAGE = 1;
    private static final int RC_WRITE_EXTERNAL_MUSIC = 2;
    private static final int RC_WRITE_EXTERNAL_ALARM = 3;
    /**
     * Request code for the system write-settings screen; onActivityResult checks for it and then
     * rechecks canWriteSettings instead of reading the result code.
     */
    private static final int RC_CHANGE_SETTINGS = 50;
    /**
     * Pending sound request and the track it targets; -1 means none. The two are set and cleared
     * together, because the permission and settings answers arrive later in separate callbacks
     * that read them.
     */
    private int pendingPermissionRequest = -1;
    private int pendingTrackIndex = -1;

    /**
     * Refreshed from PodcastPreferences on each onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;

    /**
     * Reused by setRepeatMode so quick repeated changes replace the text of one toast instead of
     * stacking several.
     */
    private Toast toast = null;

    private int cachedFlags = -536870913;
    private int cachedFlagsMask = -536870913;

    /**
     * Text last put in the track title by setTrackTitle; saved as StatusText and put back in
     * onCreate, so a message such as a playback error survives rotation.
     */
    private String statusText;

    /**
     * Whether the track arrays describe a list that the playlist manager must expand; restored
     * from the bundle or recomputed with Playlist.isExpandable. It gates saving in onStop and
     * reloading in onRestart.
     */
    private boolean playlistExpandable;
    /**
     * Asks for track 0 to play once both a playlist and the audio service are available; set false
     * in onCreate and again after use in refreshList and the audio connection.
     */
    private boolean startPlaybackOnLoad;

    /**
     * serviceBound turns true in onServiceConnected; bindRequested marks a bindService call still
     * waiting for that callback, so onStart and playTrack do not bind twice. onStop clears both
     * after unbinding.
     */
    private boolean serviceBound = false;
    private boolean bindRequested = false;

    /**
     * Same pair for the cache service: cacheBindRequested stops a second bind while the first
     * connection is pending, and onStop resets both.
     */
    private boolean cacheBound;
    private boolean cacheBindRequested;

    /**
     * Gate context-menu groups 1, 2 and 3 respectively; while false, picking those groups does
     * nothing beyond consuming the selection.
     */
    private boolean ringtoneAllowed = false;
    private boolean notificationAllowed = false;
    private boolean alarmAllowed = false;
    /**
     * shareContextEnabled adds the share entry (group 4) to each item's context menu and allows
     * acting on it; shareMenuEnabled keeps the toolbar share action, otherwise onCreateOptionsMenu
     * removes it.
     */
    private boolean shareContextEnabled = true;
    private boolean shareMenuEnabled = true;

    /**
     * True from onRetainCustomNonConfigurationInstance, while a configuration change is under way,
     * until the next onPause.
     */
    private boolean retainingInstance;

    /**
     * Looked up lazily by setTrackTitle; playTrack and onStop null it so the next update finds the
     * view again.
     */
    private TextView trackTitleView;
    /**
     * Null-checked by progressUpdater and the POSITION_CHANGED handler, which skip seek-bar
     * updates while it is null; onStop clears it.
     */
    private SeekBar seekBar;
    private TextView currentTimeView;

    /**
     * Flipped on each blinkTimer tick to alternate the current-time view between visible and
     * invisible.
     */
    private boolean timeVisible = false;
    /**
     * Created when the activity is constructed on the main thread, so runnables posted from
     * download and metadata callbacks run on the UI thread, where dialogs may be changed.
     */
    private final Handler handler = new Handler();
    /**
     * Rotation of the default display captured in onCreate; -1 until then.
     */
    private int displayRotation = -1;

    /**
     * Track to start on arrival, read from the AutoPlayTrack extra only on first creation, so a
     * rotation does not restart playback. refreshList or the audio connection consumes it once and
     * sets it back to -1.
     */
    private int autoPlayTrack = -1;

    /**
     * Both come from WeakBinder references when their connections complete and may be null before
     * that; cacheService is cleared in onStop and audioService in onDestroy.
     */
    private AudioService audioService;
    private AudioCacheService cacheService;
    /**
     * Local broadcast receivers, registered in onStart only while null and unregistered and nulled
     * in onStop, which keeps a restart from registering them twice.
     */
    private AudioServiceReceiver audioReceiver;
    private AudioCacheServiceReceiver cacheReceiver;
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistReceiver;
    /**
     * Most recently started reconciliation task; onStop cancels it so its loop stops at the next
     * isCancelled check.
     */
    private CacheStatusTask cacheStatusTask;

    private LocalBroadcastManager localBroadcast;

    /**
     * Content view of dialog 2, inflated in onCreateDialog and filled by onPrepareDialog each time
     * the dialog is shown.
     */
    private View infoView;
    /**
     * Track-info contents kept outside the dialog so onSaveInstanceState can store them and the
     * dialog can be refilled after recreation; infoScrollY is the description's scroll offset.
     */
    int infoScrollY;
    String infoTitle;
    String infoAlbum;
    String infoArtist;
    String infoYear;
    String infoShoutcast;
    String infoDescription;
    /**
     * Item whose details are being fetched; non-null means the progress dialog (id 3) is up with a
     * task running. It is saved as a Parcelable so a recreated screen restarts the fetch in
     * onPrepareDialog.
     */
    AudioItem pendingItem;
    /**
     * Running fetch for pendingItem, cancelled when the progress dialog is cancelled and in
     * onDestroy.
     */
    TrackInfoTask infoTask;
    /**
     * Compared by isNewErrorHtml against a live-stream URI to choose between a network fetch and
     * an immediate empty result; saved and restored under the key LastBad7Html.
     */
    volatile String lastErrorHtml;


    /**
     * Collapses the refresh action view and clears the deferred-start flag, so a later
     * onCreateOptionsMenu does not restart the spinner. Called when an expansion finishes or
     * fails, and in onStop.
     */
    private void stopRefreshAnimation() {
        if (refreshMenuItem != null) {
            MenuItemCompat.collapseActionView(refreshMenuItem);
        }
        refreshAnimating = false;
    }

    /**
     * Expands the refresh item's action view as a busy spinner or, when the options menu has not
     * been built yet, records the request for onCreateOptionsMenu to replay.
     */
    private void startRefreshAnimation() {
        boolean pending;
        if ( refreshMenuItem != null ) {
            MenuItemCompat.expandActionView(refreshMenuItem);
            pending = false;
        } else {
            // No menu item yet; start once the options menu is created.
            pending = true;
        }
        // After this the flag is true only for a deferred start; an immediate start leaves it
        // false.
        refreshAnimating = pending;
    }

    /**
     * Asks the playlist manager to write the current list to this screen's JSON file. The playlist
     * travels through the manager's static setter, which is called before startService so the
     * manager finds it when it handles SAVE.
     */
    private void savePlaylist() {
        Intent intent = new Intent("com.mivorio.dev468896.app500418.Podcast_1604923935_6873f2b429.PlaylistManager.action.SAVE", null, this, Podcast_1604923935_6873f2b429_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", "Podcast_1604923935_6873f2b429_playlist.json");
        Podcast_1604923935_6873f2b429_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * Wraps createPlayIntent for use when a download finishes. Extras do not make two
     * PendingIntents distinct, so the caller passes a fresh requestCode from RequestCodes.next to
     * keep intents for different tracks apart; with flags 0 a matching existing PendingIntent
     * would be returned unchanged.
     */
    static PendingIntent createPlayPendingIntent(Context context, Playlist playlist, int trackIndex, String title, int requestCode) {
        Intent intent = createPlayIntent(context, playlist, trackIndex, title);
        PendingIntent pendingIntent = PendingIntent.getService(context, requestCode, intent, 0);
        return pendingIntent;
    }

    /**
     * Builds an AudioService PLAY intent with the track index, player type 2, the playlist id when
     * a playlist is given, the manager's action prefix and an optional title; an empty title is
     * left out, the same as null.
     */
    private static Intent createPlayIntent(Context context, Playlist playlist, int trackIndex, String title) {
        Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, context, AudioService.class);
        intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
        intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
        if ( playlist != null ) {
            intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_ID", playlist.id);
        }
        intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_MANAGER_PREFIX", Podcast_1604923935_6873f2b429_PlaylistManager.getActionPrefix());
        if ( title != null && ! title.isEmpty() ) {
            intent.putExtra("com.mivorio.dev468896.app500418.extra.TITLE", title);
        }

        // Pending intent the service can use to reload the saved playlist.
        Intent reloadIntent = Podcast_1604923935_6873f2b429_PlaylistManager.createLoadIntent(context, "Podcast_1604923935_6873f2b429_playlist.json");
        // The reload PendingIntent gets its own request code from RequestCodes.next, separate from
        // the outer one, so it does not collide with other pending intents aimed at the manager
        // service.
        intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(context, RequestCodes.next(), reloadIntent, 0));

        return intent;
    }

    /**
     * Builds share text such as "Ep 1 (Ann, Talk, <short date>) ep1.mp3" for title Ep 1, artist
     * Ann, album Talk, a date and URI ep1.mp3; missing details drop out along with their commas.
     * With no title the text is just the URI, and with neither the listening_to string is
     * formatted with an empty argument.
     */
    private String getNowPlayingText(AudioItem item) {
        StringBuilder sb = new StringBuilder();
        if ( item != null ) {
            String title = item.title;
            if ( title != null && title.length() > 0 ) {
                String artist = item.artist;
                String album = item.album;
                String date = item.date;

                // Empty strings count as missing, the same as null.
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasDate = date != null && date.length() > 0;

                // Parentheses appear only when at least one detail is present, so a title-only
                // item gives "Ep 1 ep1.mp3".
                boolean hasDetails = hasArtist || hasAlbum || hasDate;
                sb.append(title);
                if ( hasDetails ) {
                    sb.append(" (");
                    if ( hasArtist ) {
                        sb.append(artist);
                        if ( hasAlbum ) {
                            sb.append(", ");
                            sb.append(album);
                        }
                        if (hasDate) {
                            // The stored date string is parsed and re-rendered in the device
                            // locale as an abbreviated date without time of day.
                            Date d = DateParser.parse(date);
                            sb.append(", ");
                            sb.append(DateUtils.formatDateTime(this, d.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL));
                        }
                    } else if ( hasAlbum ) {
                        sb.append(album);
                        if (hasDate) {
                            Date d = DateParser.parse(date);
                            sb.append(", ");
                            sb.append(DateUtils.formatDateTime(this, d.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL));
                        }
                    } else if ( hasDate ) {
                        Date d = DateParser.parse(date);
                        sb.append(DateUtils.formatDateTime(this, d.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL));
                    }
                    sb.append(")");
                }
                // True here since the title is non-empty; it puts one space between the title part
                // and the URI.
                if ( sb.length() > 0 ) {
                    sb.append(" ");
                }
                // StringBuilder.append writes "null" for a null URI.
                sb.append(item.uri);
            } else if ( item.uri != null && item.uri.length() > 0 ) {
                sb.append(item.uri);
            }
        }
        return getString(R.string.listening_to, sb.toString());
    }

    /**
     * Asks the manager to load this screen's saved JSON playlist, passing how old the file may be:
     * onCreate passes 24 hours or 0, onRestart 24 hours. The answer arrives as PLAYLIST_LOADED or
     * PLAYLIST_NOT_LOADED through PlaylistManagerReceiver.
     */
    private void loadPlaylist(long maxAgeMillis) {
        Intent intent = new Intent("com.mivorio.dev468896.app500418.Podcast_1604923935_6873f2b429.PlaylistManager.action.LOAD", null, this, Podcast_1604923935_6873f2b429_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", "Podcast_1604923935_6873f2b429_playlist.json");
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(intent);
    }

    /**
     * Applies a repeat mode in three places: the running service, this screen's playlist object,
     * and the SharedPreferences file named after the package plus .SoundBoardActivity, under
     * REPEAT_MODE as the enum name. commit writes synchronously. A null or empty msg skips the
     * toast, which the options-menu repeat items rely on.
     */
    private void setRepeatMode(Playlist.RepeatMode repeatMode, String msg) {
        if ( audioService != null ) {
            audioService.setRepeatMode(repeatMode);
        }
        if ( playlist != null ) {
            playlist.repeatMode = repeatMode;
        }
        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev468896.app500418" + ".SoundBoardActivity", Context.MODE_PRIVATE);
        if ( prefs != null ) {
            SharedPreferences.Editor editor = prefs.edit();
            if ( editor != null ) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }
        if ( msg != null && msg.length() > 0 ) {
            if ( msg != null && msg.length() > 0 ) {
                // The toast is created once with empty text and then given new text, so repeated
                // calls update one visible toast.
                if ( toast == null ) {
                    toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
                }
                if ( toast != null ) {
                    toast.setText(msg);
                    toast.show();
                }
            }
        }
    }

    /**
     * Called from fetch callbacks when a track's details are ready. It clears infoTask and
     * pendingItem at once, so a save during the hand-off does not restart the fetch, then posts
     * the UI work to the handler: remove the progress dialog, fill the info fields and show dialog
     * 2.
     */
    private void showTrackInfo(final AudioItem item, final DownloadResult result) {
        this.infoTask = null;
        this.pendingItem = null;
        if ( handler != null ) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    removeDialog(3);
                    String shoutcast = "";
                    // No result, or the shared empty marker compared by identity, gives a
                    // title-only dialog with no stream section.
                    if ( result == null || result == DownloadResult.empty() ) {
                        infoTitle = item.title;
                    } else {
                        String n = System.getProperty("line.separator");
                        // With a song title, infoTitle becomes the item title, a blank line and
                        // the song, e.g. "Live FM", blank line, "Some Song"; an empty song title
                        // keeps just the item title.
                        infoTitle = result.getSongTitle().length() > 0 ? item.title + n + n + result.getSongTitle() : item.title;
                        // Builds the stream section as five lines: online or offline, current and
                        // unique listeners, peak listeners, maximum listeners and bitrate, joined
                        // with the platform line separator.
                        StringBuilder sb = new StringBuilder();
                        sb.append(getString(result.online != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline));
                        sb.append(n);
                        sb.append(getString(R.string.metadata_current_listeners, result.currentListeners, result.uniqueListeners));
                        sb.append(n);
                        sb.append(getString(R.string.metadata_peak_listeners, result.peakListeners));
                        sb.append(n);
                        sb.append(getString(R.string.metadata_max_listeners, result.maxListeners));
                        sb.append(n);
                        sb.append(getString(R.string.metadata_bitrate, result.bitrate));
                        shoutcast = sb.toString();
                    }
                    infoShoutcast = shoutcast;
                    // Artist, album and year are blanked here, so onPrepareDialog hides those
                    // three sections; only title, stream details and description can show.
                    infoArtist = "";
                    infoAlbum = "";
                    infoYear = "";
                    infoDescription = item.description;

                    // A freshly shown dialog starts at the top; a non-zero offset only comes back
                    // from saved state after recreation.
                    infoScrollY = 0;
                    infoShowing = true;
                    showDialog(2);
                    isNewErrorHtml(item.uri);
                }
            });
        }
    }

    /**
     * Shows an OK/Cancel alert with the same click listener on both buttons, so the listener tells
     * them apart by its which argument; the cancel listener covers back presses and outside taps,
     * which press no button.
     */
    private void showConfirmDialog(String msg, DialogInterface.OnClickListener listener, DialogInterface.OnCancelListener cancelListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        AlertDialog dlg = builder.setMessage(msg).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).setOnCancelListener(cancelListener).create();
        dlg.show();
    }

    /**
     * True when the cache record names a file and that file exists at the path the cache service
     * reports. It runs on the CacheStatusTask background thread, which keeps this file check off
     * the UI thread.
     */
    private boolean isCachedFileAvailable(AudioCacheService cache, String fileName) {
        return cache != null && fileName != null && fileName.length() > 0 && new File(cache.getFilePath(fileName)).exists();
    }

    /**
     * True when errorString is non-null and differs from lastErrorHtml; a null string gives false.
     * Dialog 3 uses it on a live-stream URI to decide between a network fetch and an immediate
     * empty result.
     */
    private boolean isNewErrorHtml(String errorString) {
        if ( errorString != null && ! errorString.equals(lastErrorHtml) ) {
            return true;
        }
        return false;
    }

    /**
     * Second step of the set-as-sound chain, once write-settings access is settled. The request is
     * stored first because a permission answer comes back later through
     * onRequestPermissionsResult, which reads pendingTrackIndex. Without storage permission it
     * asks, through a rationale dialog when Android suggests one; with permission it calls
     * setAsRingtone at once and clears the pending pair.
     */
    private void requestRingtoneFromPermission(int which, int trackIndex) {
        pendingPermissionRequest = which;
        pendingTrackIndex = trackIndex;

        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED ) {
            if ( ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) ) {
                // Negative, any other button and cancel drop the pending request; only OK goes on
                // to the system permission prompt.
                showConfirmDialog(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case DialogInterface.BUTTON_NEGATIVE:
                                    pendingPermissionRequest = -1;
                                    pendingTrackIndex = -1;
                                    break;
                                case DialogInterface.BUTTON_POSITIVE: {
                                    // Uses the field rather than the method parameter: inside this
                                    // listener the name which is the clicked button, not the
                                    // request type. The request code sent equals the pending type
                                    // (1, 2 or 3).
                                    ActivityCompat.requestPermissions(Podcast_1604923935_6873f2b429.this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, pendingPermissionRequest);
                                    break;
                                }
                                default:
                                    pendingPermissionRequest = -1;
                                    pendingTrackIndex = -1;
                                    break;
                            }
                        }
                    }, new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            pendingPermissionRequest = -1;
                            pendingTrackIndex = -1;
                        }
                    });
            } else {
                // No rationale needed: ask straight away, with the request type as the request
                // code.
                ActivityCompat.requestPermissions(this, new String[] { android.Manifest.permission.WRITE_EXTERNAL_STORAGE }, pendingPermissionRequest);
            }
        } else {
            // Permission already held: map the stored request type to a RingtoneManager type, e.g.
            // 2 (RC_WRITE_EXTERNAL_MUSIC) becomes TYPE_NOTIFICATION. Unknown types do nothing.
            switch (pendingPermissionRequest) {
                case RC_WRITE_EXTERNAL_ALARM:
                    setAsRingtone(pendingTrackIndex, RingtoneManager.TYPE_ALARM);
                    break;
                case RC_WRITE_EXTERNAL_MUSIC:
                    setAsRingtone(pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                case RC_WRITE_EXTERNAL_STORAGE:
                    setAsRingtone(pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
                    break;
                default:
            }
            // Cleared here for the synchronous path; the asynchronous paths clear the pair in
            // their own callbacks.
            pendingPermissionRequest = -1;
            pendingTrackIndex = -1;
        }
    }

    /**
     * Hands newPlaylist to the audio service and tries to keep the service's place in it. Nothing
     * happens unless both the service and newPlaylist exist. If the service has no playlist,
     * newPlaylist is handed over without copying an index or a player state. If the service holds
     * a playlist that matches does not match against this screen's playlist, newPlaylist is
     * adopted only when isSamePlaylist links it to the service's list. Otherwise the method returns
     * and the service keeps what it has.
     */
    private void syncServicePlaylist(Playlist newPlaylist) {
        if ( audioService != null && newPlaylist != null ) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if ( servicePlaylist != null ) {
                Playlist.prepare();
                if ( ! servicePlaylist.matches((Object) playlist) ) {
                    if ( ! servicePlaylist.isSamePlaylist(newPlaylist) ) {
                        return;
                    }
                    // Keep the current track of the service's playlist.
                    int index = servicePlaylist.getCurrentIndex();
                    // Example: the service was on index 3, but the new list has an extra episode
                    // at the top, so item 3 is now a different track; indexOf finds the old track
                    // at 4, and if item matching fails a URI search is tried. A null current item
                    // gives -1.
                    if ( index == -1 || ! AudioItem.areSame(newPlaylist.getItem(index), audioService.getCurrentItem()) ) {
                        AudioItem current = audioService.getCurrentItem();
                        if ( current != null ) {
                            index = newPlaylist.indexOf(current);
                            if ( index == -1 ) {
                                index = newPlaylist.indexOfUri(current.uri);
                            }
                        } else {
                            index = -1;
                        }
                    }
                    // An index not found (-1) or out of range leaves newPlaylist's own current
                    // index.
                    if ( newPlaylist.isValidIndex(index) ) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // The service's playback state is copied onto newPlaylist whenever the service
                // already held a playlist, in both the matching and non-matching cases.
                newPlaylist.state = audioService.getState();
            }
            // The handover sets player type 2, the value the other service calls in this class
            // also use.
            audioService.setPlaylist(newPlaylist);
            audioService.playerType = 2;
        }
    }

    /**
     * Final checks before asking SetRingtoneService to set the track: external storage must be
     * mounted, a playlist and a valid item must exist, live streams are refused, and a plain
     * ringtone is refused on a device without a phone radio. Each refusal shows a long toast;
     * success starts the service with the item, the playlist folder and the type. Replies come
     * back to SetRingtoneReceiver.
     */
    private void setAsRingtone(int trackIndex, int ringtoneType) {
        if (!isExternalStorageMounted()) {
            Toast.makeText(this, this.getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
        } else if (playlist != null) {
            AudioItem item = playlist.isValidIndex(trackIndex) ? playlist.getItem(trackIndex) : null;
            if (item != null) {
                if (item.type.isLiveStream()) {
                    Toast.makeText(this, this.getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
                } else if (!hasPhoneRadio() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                    // Devices without telephony still allow notification and alarm sounds; only
                    // TYPE_RINGTONE is refused.
                    Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                } else {
                    Intent intent = new Intent(this, SetRingtoneService.class);
                    intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.AUDIO_ITEM", item);
                    intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                    intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                    startService(intent);
                }
            } else {
                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Makes trackIndex current in this screen's playlist, then, if the adapter has that row and
     * the service is bound, gives the service this playlist and starts a PLAY intent for the
     * index. Without a service only the index changes.
     */
    private void playTrack(int trackIndex) {
        if ( playlist != null ) {
            playlist.setCurrentIndex(trackIndex);
        }
        // The item comes from the adapter, so the row must exist in what the list shows; a missing
        // item skips playback.
        PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
        AudioItem item = adapter != null ? adapter.getItem(trackIndex) : null;
        if ( item != null && audioService != null ) {
            audioService.setPlaylist(playlist);
            audioService.playerType = 2;
            audioService.setAutoPlay(true);
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
            if ( cacheService != null ) {
                // Resumes from the position the cache recorded for this URI; a negative value
                // means none and no SEEK_TO extra is added.
                int seekPosition = cacheService.getPosition(item.uri);
                if ( seekPosition >= 0 ) {
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", seekPosition);
                }
            }
            startService(intent);
            // Makes setTrackTitle look the title view up again.
            trackTitleView = null;
            // Binding with the play intent covers the case where onStart's bind is not in place;
            // bindRequested keeps onStart from binding a second time.
            if ( ! serviceBound ) {
                bindRequested = true;
                bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
            }
        }
    }

    /**
     * Yields "podcast_event".
     */
    private static String getEventKey() {
        return "Podcast".toLowerCase() + "_event";
    }

    /**
     * Starts a full rebuild of the list: a seed playlist with this screen's id, manual source, the
     * current play order and repeat off goes to the manager together with the resource arrays of
     * files, titles, descriptions and types. The manager expands it, saves it to the JSON file
     * because SAVE_AFTER_EXPANDING is set, and replies with PLAYLIST_EXPANDED or an ERROR carrying
     * ERROR_EXPANDING; both stop the spinner started here.
     */
    private void expandPlaylist() {
        Intent intent = new Intent("com.mivorio.dev468896.app500418.Podcast_1604923935_6873f2b429.PlaylistManager.action.EXPAND", null, getApplicationContext(), Podcast_1604923935_6873f2b429_PlaylistManager.class);
        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
        // Same id string as the list onCreate builds for the non-expandable case.
        expander.id = "Podcast_1604923935_6873f2b429/podcast_playlist_156";
        expander.source = Playlist.PlaylistSource.MANUAL;
        expander.shuffleMode = getPlayOrder();
        expander.repeatMode = Playlist.RepeatMode.OFF;
        expander.activityClassName = "com.mivorio.dev468896.app500418.Podcast_1604923935_6873f2b429_Episode";
        // The seed goes through the manager's static slot before startService so it is in place
        // when the EXPAND action is handled.
        Podcast_1604923935_6873f2b429_PlaylistManager.setCurrentPlaylist(expander.build());
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILES_RES_ID", R.array.Podcast_1604923935_6873f2b429_track_files);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TITLES_RES_ID", R.array.Podcast_1604923935_6873f2b429_track_titles);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Podcast_1604923935_6873f2b429_track_descriptions);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Podcast_1604923935_6873f2b429_track_types);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", "Podcast_1604923935_6873f2b429_playlist.json");
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);
        startRefreshAnimation();
    }

    /**
     * Puts the current playlist into the list, creating the adapter on first use, restores the
     * saved scroll position, then decides whether to start playback. An explicit autoPlayTrack
     * wins over startPlaybackOnLoad, which plays track 0.
     */
    private void refreshList() {
        if ( recyclerView == null ) {
            return;
        }
        if ( recyclerView.getAdapter() == null ) {
            recyclerView.setAdapter(new PlaylistAdapter2(this, this, this, playlist, cacheService, R.layout.podcast_list_row_podcast_1604923935_6873f2b429));
        } else {
            PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
            if ( adapter != null ) {
                adapter.setPlaylist(playlist);
                if ( cacheService != null ) {
                    adapter.setCache(cacheService);
                }
            }
        }
        restoreListPosition();
        if ( playlist != null && audioService != null ) {
            if ( autoPlayTrack >= 0 ) {
                boolean playingThisPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                // && binds tighter than ||: play when the service is stopped, or when it is paused
                // on another playlist. Example: paused on this same playlist means no autoplay, so
                // the user's pause is kept.
                if ( audioService.isStopped() || audioService.isPaused() && ! playingThisPlaylist ) {
                    playTrack(autoPlayTrack);
                }
                // The request is used up whether or not playback started.
                autoPlayTrack = -1;
            } else {
                // Nothing requested: return without touching the flag.
                if ( ! startPlaybackOnLoad ) {
                    return;
                }
                boolean playingThisPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                if ( audioService.isStopped() || audioService.isPaused() && ! playingThisPlaylist ) {
                    playTrack(0);
                }
            }
            // Reached only when both a playlist and a service exist; otherwise the flags stay set
            // for onServiceConnected to act on.
            startPlaybackOnLoad = false;
        }
    }

    /**
     * Shuffle mode given to new and reloaded playlists and used by the shuffle button; the
     * starting value here is SEQUENTIAL.
     */
    private Playlist.ShuffleMode getPlayOrder() {
        Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
        if ( shuffleMode == null ) {
            if ( playlist != null ) {
                shuffleMode = playlist.shuffleMode;
            } else if ( audioService != null ) {
                shuffleMode = audioService.getShuffleMode();
            } else {
                shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }
        return shuffleMode;
    }

    /**
     * Scrolls to the index saved by saveListPosition in the activity's own preferences; 0, the
     * top, when nothing was saved.
     */
    private void restoreListPosition() {
        SharedPreferences prefs = getPreferences(0);
        if ( prefs != null ) {
            int listIndex = prefs.getInt("listIndex", 0);
            if ( layoutManager != null ) {
                layoutManager.scrollToPosition(listIndex);
            }
        }
    }

    /**
     * Stores the first fully visible row, or 0 when findFirstCompletelyVisibleItemPosition returns
     * -1 (for example an empty list), along with the playlist's state name and current index.
     * Called from onPause and before a refresh.
     */
    private void saveListPosition() {
        if ( layoutManager != null ) {
            int listIndex = layoutManager.findFirstCompletelyVisibleItemPosition();
            if ( listIndex == -1 ) {
                listIndex = 0;
            }
            SharedPreferences prefs = getPreferences(0);
            if ( prefs != null ) {
                SharedPreferences.Editor editor = prefs.edit();
                if ( editor != null ) {
                    editor.putInt("listIndex", listIndex);
                    if ( playlist != null ) {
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
     * True when the bound service holds this same playlist; false with no service or no playlist.
     * It gates previous and next through the service and every audio broadcast.
     */
    private boolean isPlayingThisPlaylist() {
        return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    /**
     * Below Android 6.0 (API 23) write-settings access needs no grant, so it counts as allowed.
     */
    private boolean canWriteSettings() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? Settings.System.canWrite(this) : true;
    }

    /**
     * A missing TelephonyManager is treated as having a radio, so only a device reporting
     * PHONE_TYPE_NONE is kept from setting a ringtone.
     */
    private boolean hasPhoneRadio() {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * True only for the MEDIA_MOUNTED state; read-only and other states count as unavailable.
     */
    private static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Starts a new reconciliation pass; it runs after the audio or cache service connects and when
     * a cache file finishes loading.
     */
    private void startCacheStatusTask() {
        cacheStatusTask = new CacheStatusTask();
        if ( cacheStatusTask != null ) {
            cacheStatusTask.execute();
        }
    }

    /**
     * Tracks the last highlighted row; -1, no track, leaves the previous index.
     */
    @Override
    protected final void applyColors(int trackIndex, int oldTrackIndex) {
        if ( trackIndex != -1 ) {
            lastIndex = trackIndex;
        }
    }

    /**
     * Builds an item's menu. Each entry's group id is the command and its item id is the track
     * index, which onContextItemSelected decodes. Remote, non-live, uncached tracks get download,
     * cancel, stream and transport entries; local, live or cached tracks get play, pause, stop,
     * rewind and delete. A share entry is added last when enabled, even without a cache service.
     */
    @Override
    public final void onCreateItemContextMenu(ContextMenu menu, int trackIndex) {
        if ( playlist != null && playlist.isValidIndex(trackIndex) ) {
            AudioItem item = playlist.getItem(trackIndex);
            if ( item != null ) {
                menu.setHeaderTitle(item.title);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if ( cacheService != null ) {
                // This branch covers tracks still to be fetched over the network; cached copies
                // fall to the else branch and play locally.
                if ( item != null && item.isRemote() && !item.isLiveStream() && !cacheService.isCached(item.uri) ) {
                    if (allowDownloads) {
                        CacheItem.CacheStatus status;
                        // Downloads are offered unless the track is queued, downloading,
                        // downloaded or playing. Example: a STREAMING track gets only plain
                        // download (12), because download-and-play (11) is held back while
                        // streaming.
                        boolean showDownload = cacheService != null
                                && (status = cacheService.getStatus(item.uri)) != CacheItem.CacheStatus.QUEUED
                                && status != CacheItem.CacheStatus.DOWNLOADING
                                && status != CacheItem.CacheStatus.DOWNLOADED
                                && status != CacheItem.CacheStatus.PLAYING;
                        if (showDownload) {
                            if (cacheService.getStatus(item.uri) != CacheItem.CacheStatus.STREAMING) {
                                menu.add(11, trackIndex, 0, R.string.audio_context_menu_download_and_play);
                            }
                            menu.add(12, trackIndex, 0, R.string.audio_context_menu_download);
                        }
                    }
                    // Cancel appears only during an active download.
                    boolean showCancel = cacheService != null && cacheService.getStatus(item.uri) == CacheItem.CacheStatus.DOWNLOADING;
                    if (showCancel) {
                        menu.add(13, trackIndex, 0, R.string.audio_context_menu_cancel_download);
                    }
                    CacheItem.CacheStatus streamStatus;
                    // Streaming is offered unless the track is streaming, downloading, downloaded
                    // or playing; a queued track can still be streamed.
                    boolean showStream = cacheService != null
                            && (streamStatus = cacheService.getStatus(item.uri)) != CacheItem.CacheStatus.STREAMING
                            && streamStatus != CacheItem.CacheStatus.DOWNLOADING
                            && streamStatus != CacheItem.CacheStatus.DOWNLOADED
                            && streamStatus != CacheItem.CacheStatus.PLAYING;
                    if (showStream) {
                        menu.add(14, trackIndex, 0, R.string.audio_context_menu_stream);
                    }
                    // Transport entries need the service to be on this playlist and this row to be
                    // its current track.
                    boolean isCurrent = (audioService != null && playlist.isSamePlaylist(audioService.getPlaylist())) && playlist.isCurrentIndex(trackIndex);
                    if (isCurrent && audioService.isPlaying()) {
                        menu.add(16, trackIndex, 0, R.string.audio_context_menu_pause);
                    }
                    // Rewind checks the live service position for the current track, and the
                    // cache's remembered position for any other track.
                    if (isCurrent && (audioService.isPlaying() || audioService.isPaused())) {
                        menu.add(17, trackIndex, 0, R.string.audio_context_menu_stop);
                        if (audioService != null && audioService.getPosition() > 0) {
                            menu.add(18, trackIndex, 0, R.string.audio_context_menu_rewind);
                        }
                    } else {
                        if (cacheService.getPosition(item.uri) > 0) {
                            menu.add(18, trackIndex, 0, R.string.audio_context_menu_rewind);
                        }
                    }
                } else {
                    boolean showControl;
                    showControl = (audioService != null && playlist.isSamePlaylist(audioService.getPlaylist())) && playlist.isCurrentIndex(trackIndex);
                    // State comes from the playlist object, which after binding may be the
                    // service's own instance.
                    AudioService.PlaybackState state = playlist.state;
                    // Play is shown unless this row is the one playing, so a paused current track
                    // offers play to resume.
                    if (!showControl || state != AudioService.PlaybackState.Playing) {
                        menu.add(15, trackIndex, 0, R.string.audio_context_menu_play);
                    }
                    if (showControl) {
                        // Preparing counts as playing here, so a track still loading can be
                        // paused.
                        if (state == AudioService.PlaybackState.Playing || state == AudioService.PlaybackState.Preparing) {
                            menu.add(16, trackIndex, 0, R.string.audio_context_menu_pause);
                        }
                        // Stop appears for every state except Stopped.
                        if (state != AudioService.PlaybackState.Stopped) {
                            menu.add(17, trackIndex, 0, R.string.audio_context_menu_stop);
                        }
                        if (audioService != null && audioService.getPosition() > 0) {
                            menu.add(18, trackIndex, 0, R.string.audio_context_menu_rewind);
                        }
                    } else {
                        if (cacheService.getPosition(item.uri) > 0) {
                            menu.add(18, trackIndex, 0, R.string.audio_context_menu_rewind);
                        }
                    }
                    // Delete appears only for tracks with a cached copy.
                    if (item != null && cacheService.isCached(item.uri)) {
                        menu.add(19, trackIndex, 0, R.string.audio_context_menu_delete);
                    }
                }
            }
            if ( shareContextEnabled ) {
                menu.add(4, trackIndex, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Opens the episode screen for the tapped row. The playlist is handed over through the
     * manager's static slot because the intent carries only the index, and CLEAR_TOP reuses an
     * episode screen already on the stack. The launch goes through AdLoader.showInterstitial,
     * which receives an IntentLauncher to start it.
     */
    @Override
    public final void onItemClick(int trackIndex) {
        // Negative indexes are ignored.
        if ( trackIndex < 0 ) {
            return;
        }
        Intent intent = new Intent(this, Podcast_1604923935_6873f2b429_Episode.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("TRACK_INDEX", trackIndex);
        Podcast_1604923935_6873f2b429_PlaylistManager.setCurrentPlaylist(playlist);
        AdLoader.showInterstitial(this, new IntentLauncher(this, intent));
    }

    @Override
    protected final boolean isHomeActivity() {
        return false;
    }

    @Override
    protected final void setContentLayout() {
        setContentView(R.layout.audio_main);
    }

    @Override
    protected final String getActivityTitle() {
        return getString(R.string.Podcast_1604923935_6873f2b429_activity_title);
    }

    @Override
    protected final String getActivityType() {
        return "Podcast";
    }

    /**
     * Delegates to the static adGate with this activity and the argument "none".
     */
    @Override
    protected final boolean isAdEnabled() {
        return adGate.isEnabled(this, "none");
    }

    /**
     * Activity class names from the activity_000_classes string array.
     */
    @Override
    public final String[] getActivityClasses() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    /**
     * Adds the banner into contentAdLayout after the superclass's ad setup; onCreate also loads
     * this banner directly.
     */
    @Override
    public final void loadAds() {
        super.loadAds();

        LinearLayout container = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdLoader.loadBanner(this, container);
    }

    /**
     * Empty override; the superclass method is not called.
     */
    @Override
    protected void onUserLeaveHint() {
    }

    /**
     * Returns from the system write-settings screen. The result code is ignored and
     * canWriteSettings is checked again: if access is now granted and a request is pending, the
     * chain goes on to the storage-permission step, otherwise the pending pair is dropped. Every
     * result is then passed to the superclass.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if ( requestCode == RC_CHANGE_SETTINGS ) {
            if ( canWriteSettings() ) {
                if ( pendingPermissionRequest != -1 && pendingTrackIndex != -1 ) {
                    requestRingtoneFromPermission(pendingPermissionRequest, pendingTrackIndex);
                }
            } else {
                pendingPermissionRequest = -1;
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
     * Reconciles the cache service's records for this playlist with the files on storage and, when
     * the audio service is bound, with what it is playing. doInBackground returns whether any
     * record changed, and onPostExecute then redraws the list.
     */
    final class CacheStatusTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected final void onCancelled() {
        }

        @Override
        protected final Boolean doInBackground(Void ... params) {
            // Fields are copied to locals at the start, so onStop nulling cacheService does not
            // change the reference in the middle of the loop.
            final AudioCacheService cache = cacheService;
            final AudioService audioService = Podcast_1604923935_6873f2b429.this.audioService;
            boolean modified = false;
            if ( playlist != null && cache != null ) {
                // If StorageUtils.isCacheAllowed is false, every downloaded record below is
                // treated as missing its file.
                boolean mediaMounted = StorageUtils.isCacheAllowed();
                // Queued downloads are resumed only when StorageUtils.isStreamAllowed is true.
                boolean noExternalStorageError = !StorageUtils.isStreamAllowed();

                if ( audioService != null ) {
                    // With another playlist playing, currentTrack is the empty item, so no row
                    // counts as current.
                    boolean playingThisPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                    AudioItem currentTrack = playingThisPlaylist ? audioService.getCurrentItem() : AudioItem.empty();
                    int trackCount = playlist.size();
                    for (int i = 0; i < trackCount; i++) {
                        // Checked per track so onStop's cancel ends the loop at the next item,
                        // returning the changes made so far.
                        if (isCancelled()) {
                            return modified;
                        }
                        AudioItem item = playlist.getItem(i);
                        if (item != null) {
                            String uri = item.uri;
                            boolean isCurrent = playingThisPlaylist && item.isSameAs(currentTrack);
                            if (cache.contains(uri)) {
                                CacheItem cacheItem = cache.getCacheItem(uri);
                                // A record flagged downloaded whose file is gone loses the flag,
                                // e.g. after storage is removed.
                                if (cacheItem.downloaded) {
                                    boolean exists = mediaMounted && isCachedFileAvailable(cache, cacheItem.fileName);
                                    if (!exists) {
                                        cache.setDownloaded(uri, false);
                                        modified = true;
                                    }
                                } else if (cacheItem.status == CacheItem.CacheStatus.DOWNLOADED) {
                                    // Status DOWNLOADED without the flag: if the file exists the
                                    // flag is set, otherwise the status drops to NONE; both count
                                    // as a change.
                                    boolean exists = mediaMounted && isCachedFileAvailable(cache, cacheItem.fileName);
                                    if (exists) {
                                        cache.setDownloaded(uri, true);
                                    } else {
                                        cache.setStatus(uri, CacheItem.CacheStatus.NONE);
                                    }
                                    modified = true;
                                }
                                CacheItem.CacheStatus status = cacheItem.status;
                                // QUEUED records are acted on only while
                                // StorageUtils.isStreamAllowed is true, and then only for remote,
                                // non-live items.
                                if (!noExternalStorageError && status == CacheItem.CacheStatus.QUEUED) {
                                    // Resume queued downloads.
                                    if (item.isRemote() && !item.type.isLiveStream()) {
                                        cache.download(item.uri, false);
                                    }
                                } else if ((status == CacheItem.CacheStatus.PLAYING || status == CacheItem.CacheStatus.STREAMING) && (!isCurrent || !isCurrent)) {
                                    // A PLAYING or STREAMING status on a track that is not the
                                    // service's current one is left over from earlier playback and
                                    // becomes STOPPED.
                                    cache.setStatus(uri, CacheItem.CacheStatus.STOPPED);
                                    modified = true;
                                }
                            }
                            // For the current track the service's live state wins: playing becomes
                            // STREAMING or PLAYING depending on isStreaming, paused becomes
                            // PAUSED, and other states leave the record as it was.
                            if (isCurrent && isCurrent) {
                                if (audioService.isPlaying()) {
                                    if ( audioService.isStreaming() ) {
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
                    // Without an audio service only file existence is reconciled; playback
                    // statuses and queued downloads are left alone.
                    int trackCount = playlist.size();
                    for (int i = 0; i < trackCount; i++) {
                        if ( isCancelled() ) {
                            return modified;
                        }
                        AudioItem item = playlist.getItem(i);
                        if (item != null) {
                            String uri = item.uri;
                            if (cache.contains(uri)) {
                                CacheItem cacheItem = cache.getCacheItem(uri);
                                if ( cacheItem.downloaded ) {
                                    boolean exists = mediaMounted && isCachedFileAvailable(cache, cacheItem.fileName);
                                    if ( !exists ) {
                                        cache.setDownloaded(uri, false);
                                        modified = true;
                                    }
                                } else if (cacheItem.status == CacheItem.CacheStatus.DOWNLOADED) {
                                    boolean exists = mediaMounted && isCachedFileAvailable(cache, cacheItem.fileName);
                                    if (exists) {
                                        cache.setDownloaded(uri, true);
                                    } else {
                                        cache.setStatus(uri, CacheItem.CacheStatus.NONE);
                                    }
                                    modified = true;
                                }
                            }
                        }
                    }
                }
            } else if ( playlist != null ) {
                if ( cache != null ) {
                }
            }
            return modified;
        }

        @Override
        protected final void onPostExecute(Boolean modified) {
            if (!isCancelled() && modified && recyclerView != null) {
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if ( adapter != null ) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Handles the transport buttons. Play gives the service this playlist and starts PLAY at the
     * playlist's current index, or 0 without a playlist. Pause and stop go straight to the
     * service. Previous and next go through the service when it is on this playlist; otherwise
     * they only move this playlist's current index and redraw.
     */
    @Override
    public void onClick(View source) {
        if ( source != null ) {
            int id = source.getId();
            if ( id == R.id.play ) {
                if ( audioService != null  ) {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 2;
                    Intent intent= new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
                    startService(intent);
                    getEventKey();
                    String screenName = getString(R.string.Podcast_1604923935_6873f2b429_activity_title);
                }
            } else if ( id == R.id.pause ) {
                if ( audioService != null ) {
                    Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            }  else if ( id == R.id.stop ) {
                if ( audioService != null ) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            } else if ( id == R.id.prev ) {
                // When another playlist is playing, previous only moves the highlight in this list
                // and leaves the service alone; next below works the same way.
                if ( isPlayingThisPlaylist() ) {
                    Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                    startService(intent);
                } else {
                    if ( playlist != null ) {
                        playlist.previous();
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if ( adapter != null ) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            } else if ( id == R.id.next ) {
                if ( isPlayingThisPlaylist() ) {
                    Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    startService(intent);
                } else {
                    if ( playlist != null ) {
                        playlist.next(Playlist.AdvanceReason.MANUAL);
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if ( adapter != null ) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            } else if ( id == R.id.indicator_shuffle ) {
                Playlist.ShuffleMode shuffleMode = getPlayOrder();
                String msg;
                if ( shuffleMode == Playlist.ShuffleMode.SEQUENTIAL ) {
                    shuffleMode = Playlist.ShuffleMode.SHUFFLE;
                    msg = getString(R.string.audio_shuffle_is_on);
                } else {
                    shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
                    msg = getString(R.string.audio_shuffle_is_off);
                }
            } else if ( id == R.id.indicator_repeat ) {
                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                switch (repeatMode) {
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
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Menu item ids are track indexes (see onCreateItemContextMenu). An id of -1 belongs to a
        // menu this screen did not build and goes to the superclass.
        int trackIndex = item.getItemId();

        if ( trackIndex == -1 ) {
            return super.onContextItemSelected(item);
        }

        switch ( item.getGroupId() ) {
            // Groups 1 to 3 start the set-as-sound chain: with write-settings access the
            // storage-permission step runs now; without it the settings dialog runs first and
            // onActivityResult resumes the chain. Request codes 1, 2 and 3 pick ringtone,
            // notification and alarm.
            case 1: {
                if (ringtoneAllowed) {
                    if (canWriteSettings()) {
                        requestRingtoneFromPermission(RC_WRITE_EXTERNAL_STORAGE, trackIndex);
                    } else {
                        requestWriteSettingsPermission(RC_WRITE_EXTERNAL_STORAGE, trackIndex);
                    }
                }
                break;
            }
            case 2: {
                if (notificationAllowed) {
                    if (canWriteSettings()) {
                        requestRingtoneFromPermission(RC_WRITE_EXTERNAL_MUSIC, trackIndex);
                    } else {
                        requestWriteSettingsPermission(RC_WRITE_EXTERNAL_MUSIC, trackIndex);
                    }
                }
                break;
            }
            case 3: {
                if ( alarmAllowed ) {
                    if (canWriteSettings()) {
                        requestRingtoneFromPermission(RC_WRITE_EXTERNAL_ALARM, trackIndex);
                    } else {
                        requestWriteSettingsPermission(RC_WRITE_EXTERNAL_ALARM, trackIndex);
                    }
                }
                break;
            }
            // Shares this track's text through ACTION_SEND; empty text falls back to a
            // listening_to line with the screen's title.
            case 4: {
                if ( shareContextEnabled ) {
                    Intent intent = null;
                    if (playlist != null) {
                        AudioItem selectedItem = playlist.getItem(trackIndex);
                        if (selectedItem != null) {
                            String text = getNowPlayingText(selectedItem);
                            if (text.length() == 0) {
                                text = getString(R.string.listening_to, ActivityUtils.getActivityTitle(this, sourceId));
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
                    if ( intent != null ) {
                        startActivity(intent);
                    }
                }
                break;
            }
            // Group 6 opens track details: pendingItem is set first because showDialog(3) leads to
            // onPrepareDialog, which starts the fetch for it.
            case 6: {
                if ( playlist != null ) {
                    AudioItem selectedItem = playlist.getItem(trackIndex);
                    if ( selectedItem != null ) {
                        pendingItem = selectedItem;
                        showDialog(3);
                    }
                }
                break;
            }
            // Download then play: a PendingIntent that plays this track goes to the cache service,
            // either directly when bound or inside a DOWNLOAD intent with AUTOPLAY set. Only
            // remote, non-live items qualify.
            case 11: {
                if (playlist != null) {
                    AudioItem selectedItem = playlist.getItem(trackIndex);
                    if (selectedItem != null && selectedItem.isRemote() && !selectedItem.type.isLiveStream()) {
                        // A fresh request code keeps this PendingIntent from replacing one made
                        // for another track.
                        int requestCode = RequestCodes.next();
                        PendingIntent pendingIntent = createPlayPendingIntent(this, playlist, trackIndex, selectedItem.title, requestCode);
                        if ( pendingIntent != null ) {
                            if (cacheService != null) {
                                cacheService.download(selectedItem.uri, false, true, pendingIntent);
                            } else {
                                Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", selectedItem.uri);
                                intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", true);
                                intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY_INTENT", pendingIntent);
                                startService(intent);
                            }
                            getEventKey();
                            String screenName = getString(R.string.Podcast_1604923935_6873f2b429_activity_title);
                        } else {
                            Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                        }
                    }
                }
                break;
            }
            // Plain download with no playback afterwards; live streams and local items are
            // skipped.
            case 12: {
                if ( playlist != null ) {
                    AudioItem selectedItem = playlist.getItem(trackIndex);
                    if ( selectedItem != null && selectedItem.isRemote() && ! selectedItem.type.isLiveStream() ) {
                        if ( cacheService != null ) {
                            cacheService.download(selectedItem.uri, false);
                        } else {
                            Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", selectedItem.uri);
                            intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
                            startService(intent);
                        }
                    }
                }
                break;
            }
            // Cancel needs a bound cache service; without one nothing happens.
            case 13: {
                if ( playlist != null && cacheService != null ) {
                    AudioItem selectedItem = playlist.getItem(trackIndex);
                    if ( selectedItem != null ) {
                        cacheService.cancelDownload(selectedItem.uri);
                    }
                }
                break;
            }
            // Stream and play share one path: playTrack starts the track, seeking to any position
            // the cache remembered.
            case 14:
            case 15: {
                playTrack(trackIndex);
                getEventKey();
                String screenName = getString(R.string.Podcast_1604923935_6873f2b429_activity_title);
                break;
            }
            // Pause acts only if this row is still the service's current track on this playlist,
            // since the menu may have been built before playback moved on.
            case 16: {
                if ( audioService != null && playlist != null ) {
                    boolean playingThisPlaylist = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(trackIndex);
                    if ( playingThisPlaylist ) {
                        audioService.playerType = 2;
                        audioService.setAutoPlay(true);
                        Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                        startService(intent);
                    }
                }
                break;
            }
            // Stop uses the same current-track check as pause.
            case 17: {
                if ( audioService != null && playlist != null ) {
                    boolean playingThisPlaylist = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(trackIndex);
                    if ( playingThisPlaylist ) {
                        audioService.playerType = 2;
                        audioService.setAutoPlay(true);
                        Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                        startService(intent);
                    }
                }
                break;
            }
            // Rewind: for the current track the service seeks to 0 and the remembered position is
            // reset; for another track only the remembered position is reset. With no cache
            // service and no current match, break skips the redraw.
            case 18: {
                if (audioService != null && playlist != null) {
                    boolean playingThisPlaylist = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(trackIndex);
                    if (playingThisPlaylist) {
                        audioService.playerType = 2;
                        audioService.setAutoPlay(true);
                        audioService.seekTo(0);
                        if (cacheService != null) {
                            cacheService.setPosition(playlist.getUri(trackIndex), 0);
                        }
                    } else if (cacheService != null) {
                        cacheService.setPosition(playlist.getUri(trackIndex), 0);
                    } else {
                        break;
                    }
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
                break;
            }
            // Delete goes to the bound cache service or, when unbound, through a DELETE intent;
            // the DELETED broadcast then shows a toast.
            case 19: {
                if ( playlist != null ) {
                    AudioItem selectedItem = playlist.getItem(trackIndex);
                    if ( selectedItem != null ) {
                        if ( cacheService != null ) {
                            cacheService.delete(selectedItem.uri);
                        } else {
                            Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", selectedItem.uri);
                            startService(intent);
                        }
                    }
                }
                break;
            }
            default: {
                return super.onContextItemSelected(item);
            }
        }
        // Every handled group consumes the selection.
        return true;
    }

    /**
     * Sets up the list, restores dialog and spinner state, then picks where the playlist comes
     * from. The RecyclerView and layout manager are set up before refreshList can run further
     * down.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        localBroadcast = LocalBroadcastManager.getInstance(this);

        setActivityTitle(R.string.Podcast_1604923935_6873f2b429_activity_title);

        this.recyclerView = (RecyclerView) findViewById(R.id.recycler);
        this.recyclerView.setHasFixedSize(true);
        this.layoutManager = new LinearLayoutManager(this);
        this.recyclerView.setLayoutManager(layoutManager);

        boolean hasTrackInfo;
        if ( savedInstanceState != null ) {
            // Restores the track-info and spinner state written by onSaveInstanceState, key for
            // key.
            hasTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            this.infoShowing = hasTrackInfo;
            this.lastErrorHtml = savedInstanceState.getString("LastBad7Html");
            this.pendingItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            // A fetch in progress at save time also counts as track info wanted, which forces a
            // fresh playlist load below.
            if ( this.pendingItem != null ) {
                hasTrackInfo = true;
            }
            this.infoTitle = savedInstanceState.getString("TrackInfoTitle");
            this.infoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            this.infoArtist = savedInstanceState.getString("TrackInfoArtist");
            this.infoYear = savedInstanceState.getString("TrackInfoYear");
            this.infoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            this.infoDescription = savedInstanceState.getString("TrackInfoDescription");
            this.infoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            this.statusText = savedInstanceState.getString("StatusText");
            // Puts the saved title-bar message back on screen.
            if ( statusText != null ) {
                setTrackTitle(statusText);
            }
            this.refreshAnimating = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            this.refreshNeeded = savedInstanceState.getBoolean("NeedRefreshAction");
            this.playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        } else {
            hasTrackInfo = false;
        }

        Intent intent = getIntent();
        // Launch extras are read only on first creation; after recreation autoPlayTrack stays -1.
        if ( intent != null && savedInstanceState == null ) {
            this.autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }

        // onCreate itself never asks for track 0 to play; only autoPlayTrack can start playback on
        // arrival.
        this.startPlaybackOnLoad = false;

        // If the manager is not already busy for this screen: an expandable list is loaded from
        // the saved JSON and the refresh item is kept; otherwise the list is built right away from
        // the four resource arrays and shown.
        if ( ! Podcast_1604923935_6873f2b429_PlaylistManager.isLoadingOrExpanding(this) ) {
            this.playlistExpandable = Playlist.isExpandable(this, R.array.Podcast_1604923935_6873f2b429_track_types, R.array.Podcast_1604923935_6873f2b429_track_files);
            if (this.playlistExpandable) {
                this.refreshNeeded = true;
                // 86400000 ms is 24 hours; 0 is passed instead when track info is showing or being
                // fetched.
                long maxAgeMillis = 86400000;
                if ( this.infoShowing || hasTrackInfo ) {
                    maxAgeMillis = 0;
                }
                loadPlaylist(maxAgeMillis);
            } else {
                Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
                expander.id = "Podcast_1604923935_6873f2b429/podcast_playlist_156";
                Playlist.PlaylistExpander filled = expander.addTracks(this, R.array.Podcast_1604923935_6873f2b429_track_files, R.array.Podcast_1604923935_6873f2b429_track_titles, R.array.Podcast_1604923935_6873f2b429_track_descriptions, R.array.Podcast_1604923935_6873f2b429_track_types);
                filled.source = Playlist.PlaylistSource.MANUAL;
                filled.shuffleMode = getPlayOrder();
                filled.repeatMode = Playlist.RepeatMode.OFF;
                filled.activityClassName = "com.mivorio.dev468896.app500418.Podcast_1604923935_6873f2b429_Episode";
                // Built synchronously, so refreshList can show it at once without waiting for a
                // broadcast.
                playlist = filled.build();
                refreshList();
            }
        } else {
            // Manager busy: its reply arrives through the receiver registered in onStart. On a
            // fresh start expandability is computed here, after recreation it came from the
            // bundle; the spinner runs only for an expansion, not for a load.
            if (savedInstanceState == null) {
                this.refreshNeeded = this.playlistExpandable = Playlist.isExpandable(this, R.array.Podcast_1604923935_6873f2b429_track_types, R.array.Podcast_1604923935_6873f2b429_track_files);
            }
            if (Podcast_1604923935_6873f2b429_PlaylistManager.isExpanding(this)) {
                this.startRefreshAnimation();
            }
        }

        // Volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // The banner is loaded here and again in loadAds.
        LinearLayout container = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdLoader.loadBanner(this, container);

        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        if ( display != null ) {
            displayRotation = display.getRotation();
        }
    }

    /**
     * Creates the two managed dialogs. Id 2 inflates the track-info view and keeps it in infoView,
     * with contents filled in onPrepareDialog. Id 3 is an indeterminate progress dialog. Other ids
     * go to the superclass.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case 2: {
                // Track info.
                Context mContext = this;
                LayoutInflater inflater = LayoutInflater.from(mContext);
                infoView = inflater.inflate(R.layout.audio_track_info, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(this)
                                                        .setCancelable(true)
                                                        .setView(infoView)
                                                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialog, int which) {
                                                                // OK and cancel both mark the dialog closed, so it
                                                                // is not shown again after recreation.
                                                                infoShowing = false;
                                                            }
                                                        })
                                                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                                            @Override
                                                            public void onCancel(DialogInterface dialog) {
                                                                infoShowing = false;
                                                            }
                                                        });
                dialog = builder.create();
                break;
            }
            case 3: {
                Context mContext = this;
                ProgressDialog dlg = new ProgressDialog(mContext);
                dialog = dlg;
                dlg.setMessage(getString(R.string.getting_track_info));
                dlg.setIndeterminate(true);
                dlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Cancelling stops the fetch and removes the dialog, so the next
                        // showDialog(3) builds a fresh one and onPrepareDialog starts a new fetch.
                        if ( infoTask != null ) {
                            infoTask.cancel(true);
                            infoTask = null;
                            pendingItem = null;
                            removeDialog(3);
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

    /**
     * Inflates the options menu, shows share as an always-visible action when enabled, and keeps
     * the refresh item only when refreshNeeded; a spinner requested before the menu existed is
     * started here.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.podcast_list_options_menu, menu);

        if ( shareMenuEnabled ) {
            MenuItem menuItem = menu.findItem(R.id.share);
            if (menuItem != null) {
                menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

                if (menuItem != null) {
                    menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    menuItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        // refreshMenuItem is assigned before startRefreshAnimation, so the deferred start finds
        // the item.
        if ( refreshNeeded ) {
            this.refreshMenuItem = menu.findItem(R.id.refresh);
            if ( this.refreshAnimating ) {
                startRefreshAnimation();
            }
        } else {
            this.refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        // Returns the superclass helper's result for this inflater and menu.
        return super.createOptionsMenu(inflater, menu);
    }

    /**
     * Stops any track-info fetch and drops the service reference; unbinding and receiver cleanup
     * already happened in onStop.
     */
    @Override
    public void onDestroy() {
        if ( this.infoTask != null ) {
            this.infoTask.cancel(true);
            this.infoTask = null;
        }
        this.pendingItem = null;
        audioService = null;
        super.onDestroy();
    }

    /**
     * The local stopService means "handled": true consumes the item, false passes it to the
     * superclass. Refresh saves the scroll position then rebuilds the list; go-to-current opens
     * the episode screen for the service's current track; share builds text from the service or
     * the playlist; the repeat items need a playlist, otherwise they fall through to the
     * superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean stopService = false;
        Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
        switch (item.getItemId()) {
            case R.id.refresh: {
                saveListPosition();
                expandPlaylist();
                getEventKey();
                String screenName = getString(R.string.Podcast_1604923935_6873f2b429_activity_title);
                stopService = true;
                break;
            }
            case R.id.preferences: {
                Intent intent = new Intent(this, PodcastPreferences.class);
                startActivity(intent);
                stopService = true;
                break;
            }
            case R.id.goto_current_track: {
                // Same visibility rule as onPrepareOptionsMenu; the toast covers a menu shown
                // before the state changed.
                boolean playingThisPlaylist = playlist != null && audioService != null ? playlist.isSamePlaylist(audioService.getPlaylist()) : false;
                int index = playlist != null ? playlist.getCurrentIndex() : -1;
                if ( ! playingThisPlaylist || index == -1 ) {
                    Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                } else {
                    Intent intent = new Intent(this, Podcast_1604923935_6873f2b429_Episode.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("TRACK_INDEX", index);
                    Podcast_1604923935_6873f2b429_PlaylistManager.setCurrentPlaylist(playlist);
                    startActivity(intent);
                }
                stopService = true;
                break;
            }
            case R.id.share: {
                String msg = "";
                // Prefers the service's own now-playing text when it has a prepared track; the
                // no_track placeholder is not shared.
                if ( audioService != null && audioService.isPrepared() ) {
                    String title = audioService.getNowPlayingText();
                    if ( title != null && title.length() > 0 && ! title.equals(getString(R.string.no_track)) ) {
                        msg = getString(R.string.listening_to, title);
                    }
                    AudioItem track = audioService.getCurrentItem();
                    if ( track != null ) {
                        if ( msg.length() > 0 ) {
                            // The current track's URI follows the text, separated by one space.
                            msg += " ";
                        }
                        msg += track.uri;
                    }
                } else {
                    // Without a prepared service, text comes from this playlist's current item, if
                    // there is one.
                    if ( playlist != null && playlist.getCurrentIndex() != -1 ) {
                        msg = getNowPlayingText(playlist.getCurrentItem());
                    }
                }
                // Fallback: a listening_to line with the screen title.
                if ( msg.length() == 0 ) {
                    msg = getString(R.string.listening_to, ActivityUtils.getActivityTitle(this, sourceId));
                }
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, msg);
                startActivity(intent);
                stopService = true;
                break;
            }
            case R.id.stop: {
                if ( audioService != null ) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                stopService = true;
                break;
            }
            case R.id.repeat_mode_off: {
                if ( playlist != null ) {
                    repeatMode = Playlist.RepeatMode.OFF;
                    setRepeatMode(repeatMode, null);
                    stopService = true;
                }
                break;
            }
            case R.id.repeat_mode_single: {
                if ( playlist != null ) {
                    repeatMode = Playlist.RepeatMode.ONE_TRACK;
                    setRepeatMode(repeatMode, null);
                    stopService = true;
                }
                break;
            }
            case R.id.repeat_mode_all: {
                if ( playlist != null ) {
                    repeatMode = Playlist.RepeatMode.ALL_TRACKS;
                    setRepeatMode(repeatMode, null);
                    stopService = true;
                }
                break;
            }
            case R.id.shuffle_mode_off: {
                Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
                break;
            }
            case R.id.shuffle_mode_on: {
                Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SHUFFLE;
                break;
            }
            default:
                break;
        }
        return stopService ? true : super.onOptionsItemSelected(item);
    }

    /**
     * Saves the scroll position on each pause so the next refreshList returns there.
     */
    @Override
    public void onPause() {
        super.onPause();
        saveListPosition();
        retainingInstance = false;
    }

    /**
     * Fills the managed dialogs each time they are shown. For 2 it copies the saved info fields
     * into the view, hiding heading, rule line and text of each empty section. For 3 it starts the
     * fetch for pendingItem, which ends in showTrackInfo.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        switch ( id ) {
            case 2: {
                if ( infoShowing && infoView != null ) {
                    // Set up the track information
                    TextView infoText = (TextView) infoView.findViewById(R.id.title_text);
                    // An empty or missing title shows the track_has_no_title string.
                    if (infoText != null) {
                        infoText.setText(infoTitle != null && infoTitle.length() > 0 ? infoTitle : getString(R.string.track_has_no_title));
                    }
                    View artistHeading = infoView.findViewById(R.id.artist_heading);
                    View artistLine = infoView.findViewById(R.id.artist_line);
                    TextView artistText = (TextView) infoView.findViewById(R.id.artist_text);
                    if ( infoArtist != null && infoArtist.length() > 0 ) {
                        if ( artistHeading != null ) {
                            artistHeading.setVisibility(View.VISIBLE);
                        }
                        if ( artistLine != null ) {
                            artistLine.setVisibility(View.VISIBLE);
                        }
                        if ( artistText != null ) {
                            artistText.setText(infoArtist);
                            artistText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if ( artistHeading != null ) {
                            artistHeading.setVisibility(View.GONE);
                        }
                        if ( artistLine != null ) {
                            artistLine.setVisibility(View.GONE);
                        }
                        if ( artistText != null ) {
                            artistText.setVisibility(View.GONE);
                        }
                    }

                    View albumHeading = infoView.findViewById(R.id.album_heading);
                    View albumLine = infoView.findViewById(R.id.album_line);
                    TextView albumText = (TextView) infoView.findViewById(R.id.album_text);
                    if ( infoAlbum != null && infoAlbum.length() > 0 ) {
                        if ( albumHeading != null ) {
                            albumHeading.setVisibility(View.VISIBLE);
                        }
                        if ( albumLine != null ) {
                            albumLine.setVisibility(View.VISIBLE);
                        }
                        if ( albumText != null ) {
                            albumText.setText(infoAlbum);
                            albumText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if ( albumHeading != null ) {
                            albumHeading.setVisibility(View.GONE);
                        }
                        if ( albumLine != null ) {
                            albumLine.setVisibility(View.GONE);
                        }
                        if ( albumText != null ) {
                            albumText.setVisibility(View.GONE);
                        }
                    }

                    View yearHeading = infoView.findViewById(R.id.year_heading);
                    View yearLine = infoView.findViewById(R.id.year_line);
                    TextView yearText = (TextView) infoView.findViewById(R.id.year_text);
                    if ( infoYear != null && infoYear.length() > 0 ) {
                        if ( yearHeading != null ) {
                            yearHeading.setVisibility(View.VISIBLE);
                        }
                        if ( yearLine != null ) {
                            yearLine.setVisibility(View.VISIBLE);
                        }
                        if ( yearText != null ) {
                            yearText.setText(infoYear);
                            yearText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if ( yearHeading != null ) {
                            yearHeading.setVisibility(View.GONE);
                        }
                        if ( yearLine != null ) {
                            yearLine.setVisibility(View.GONE);
                        }
                        if ( yearText != null ) {
                            yearText.setVisibility(View.GONE);
                        }
                    }

                    View shoutcastHeading = infoView.findViewById(R.id.shoutcast_heading);
                    View shoutcastLine = infoView.findViewById(R.id.shoutcast_line);
                    TextView shoutcastText = (TextView) infoView.findViewById(R.id.shoutcast_text);
                    if ( infoShoutcast != null && infoShoutcast.length() > 0 ) {
                        if ( shoutcastHeading != null ) {
                            shoutcastHeading.setVisibility(View.VISIBLE);
                        }
                        if ( shoutcastLine != null ) {
                            shoutcastLine.setVisibility(View.VISIBLE);
                        }
                        if ( shoutcastText != null ) {
                            shoutcastText.setText(infoShoutcast);
                            shoutcastText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if ( shoutcastHeading != null ) {
                            shoutcastHeading.setVisibility(View.GONE);
                        }
                        if ( shoutcastLine != null ) {
                            shoutcastLine.setVisibility(View.GONE);
                        }
                        if ( shoutcastText != null ) {
                            shoutcastText.setVisibility(View.GONE);
                        }
                    }

                    View descriptionHeading = infoView.findViewById(R.id.description_heading);
                    View descriptionLine = infoView.findViewById(R.id.description_line);
                    TextView descriptionText = (TextView) infoView.findViewById(R.id.description_text);
                    if ( infoDescription != null && infoDescription.length() > 0 ) {
                        if ( descriptionHeading != null ) {
                            descriptionHeading.setVisibility(View.VISIBLE);
                        }
                        if ( descriptionLine != null ) {
                            descriptionLine.setVisibility(View.VISIBLE);
                        }
                        if ( descriptionText != null ) {
                            descriptionText.setText(infoDescription);
                            descriptionText.setVisibility(View.VISIBLE);
                            // The scroll is posted so it runs after the view has been laid out and
                            // the restored offset can be reached.
                            final ScrollView scrollView = (ScrollView) infoView.findViewById(R.id.scrollview);
                            if ( scrollView != null ) {
                                scrollView.post(new Runnable() {
                                    @Override
                                    public void run() {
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
                        if (descriptionText != null) {
                            descriptionText.setVisibility(View.GONE);
                        }
                    }
                }
                break;
            }
            case 3: {
                AudioItem item = pendingItem;
                if ( item != null ) {
                    final AudioItem finalItem = item;
                    // Live streams: a Downloader fetches stream details unless isNewErrorHtml
                    // reports this URI as not new, in which case an empty result is shown at once.
                    if ( item.type.isLiveStream() ) {
                        // Live stream
                        if (isNewErrorHtml(item.uri)) {
                            // Set again so the fetch is saved and restarted if the screen is
                            // recreated before the result arrives.
                            this.pendingItem = item;
                            Downloader.DownloadListener2 listener = new Downloader.DownloadListener2() {
                                @Override
                                public void onDownloadComplete(DownloadResult info) {
                                    showTrackInfo(finalItem, info);
                                }
                            };
                            Downloader downloader = new Downloader(listener);
                            this.infoTask = downloader;
                            downloader.execute(new String[]{item.uri});
                        } else {
                            showTrackInfo(item, DownloadResult.empty());
                        }
                    } else {
                        this.pendingItem = item;
                        MetadataListener listener = new MetadataListener() {
                            @Override
                            public void onMetadataLoaded(TrackInfo result) {
                                // Opens the dialog with the item's own title and description; the
                                // stream section stays empty because no DownloadResult is passed.
                                showTrackInfo(finalItem, null);
                            }
                        };
                        // Bundled assets are opened through the asset manager; remote files go to
                        // MetadataLoadTask by URI.
                        if (item.isAsset()) {
                            // Bundled asset
                            AssetInfoTask assetTask = new AssetInfoTask(listener);
                            this.infoTask = assetTask;
                            try {
                                String uri = item.uri;
                                String folderPrefix = playlist != null ? playlist.folder : null;
                                // Asset paths are relative to the playlist folder: folder "audio"
                                // and URI "ep1.mp3" give "audio/ep1.mp3". A null or empty folder
                                // leaves the URI unchanged.
                                if (folderPrefix != null && !"".equals(folderPrefix)) {
                                    uri = folderPrefix + "/" + uri;
                                }
                                assetTask.execute(new AssetFileDescriptor[]{getAssets().openFd(uri)});
                            } catch (IOException e) {
                                // An asset that cannot be opened clears the fetch state, then on
                                // the UI thread removes the progress dialog and shows a toast
                                // naming the track.
                                e.printStackTrace();
                                this.infoTask = null;
                                this.pendingItem = null;
                                if (handler != null) {
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            Context ctx = Podcast_1604923935_6873f2b429.this;
                                            removeDialog(3);
                                            String msg = ctx.getString(R.string.error_getting_metadata, finalItem.title);
                                            Toast toast = Toast.makeText(ctx, msg, Toast.LENGTH_LONG);
                                            toast.show();
                                        }
                                    });
                                }
                            }
                        } else {
                            // Remote file
                            MetadataLoadTask metadataTask = new MetadataLoadTask(listener);
                            this.infoTask = metadataTask;
                            metadataTask.execute(new String[]{item.uri});
                        }
                    }
                } else if (handler != null) {
                    // No pending item, e.g. the dialog was restored after the fetch had finished:
                    // just remove it.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            removeDialog(3);
                        }
                    });
                }
                break;
            }
        }
    }

    /**
     * Shows go-to-current-track only when the service is on this playlist and the playlist has a
     * current index; the supportInvalidateOptionsMenu calls after binding and loading rerun this.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem menuItem = menu.findItem(R.id.goto_current_track);
        if ( menuItem != null ) {
            boolean playingThisPlaylist = playlist != null && audioService != null ? playlist.isSamePlaylist(audioService.getPlaylist()) : false;
            int trackIndex = playlist != null ? playlist.getCurrentIndex() : -1;
            boolean visible = playingThisPlaylist && trackIndex != -1;
            menuItem.setVisible(visible);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Maps the permission answer back to a sound type through the request code, which is the
     * stored request type. An empty grantResults array, as when the prompt is interrupted, does
     * nothing. The pending pair is cleared for every code, including codes passed to the
     * superclass.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case RC_WRITE_EXTERNAL_STORAGE: {
                if ( grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED ) {
                    setAsRingtone(pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            }
            case RC_WRITE_EXTERNAL_MUSIC: {
                if ( grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED ) {
                    setAsRingtone(pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            }
            case RC_WRITE_EXTERNAL_ALARM: {
                if ( grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED ) {
                    setAsRingtone(pendingTrackIndex, RingtoneManager.TYPE_ALARM);
                }
                break;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
        pendingPermissionRequest = -1;
        pendingTrackIndex = -1;
    }

    /**
     * On return from the stopped state an expandable list is refreshed: if the manager's last
     * status is EXPANDED the list is rebuilt, if SAVED it is reloaded with a 24-hour age limit,
     * and other statuses do nothing. A non-expandable list keeps the object built in onCreate.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if ( playlistExpandable ) {
            // AdLoader.reset is called only on this expandable path.
            AdLoader.reset();

            PlaylistStatus status = Podcast_1604923935_6873f2b429_PlaylistManager.readStatus(this);
            if ( status == PlaylistStatus.EXPANDED ) {
                expandPlaylist();
            } else if ( status == PlaylistStatus.SAVED ) {
                loadPlaylist(86400000);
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
        // Marks a configuration change in progress until the next onPause.
        retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * Writes the state onCreate reads back, under matching keys; pendingItem is stored only while
     * a fetch is running.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        AudioItem item = pendingItem;
        if ( item != null ) {
            outState.putParcelable("GettingTrackInfo", item);
        }
        outState.putString("LastBad7Html", lastErrorHtml);
        outState.putBoolean("ShowingTrackInfo", infoShowing);
        // The scroll offset is read from the live view only while the dialog shows; otherwise the
        // last known value is saved.
        if ( infoShowing && infoView != null ) {
            View infoScrollView = infoView.findViewById(R.id.scrollview);
            if ( infoScrollView != null ) {
                this.infoScrollY = infoScrollView.getScrollY();
                outState.putInt("TrackInfoScrollY", infoScrollY);
            }
        }
        outState.putString("TrackInfoTitle", infoTitle);
        outState.putString("TrackInfoAlbum", infoAlbum);
        outState.putString("TrackInfoArtist", infoArtist);
        outState.putString("TrackInfoYear", infoYear);
        outState.putString("TrackInfoShoutcast", infoShoutcast);
        outState.putString("TrackInfoDescription", infoDescription);
        outState.putBoolean("StartProgressWhenActionReady", refreshAnimating);
        outState.putBoolean("NeedRefreshAction", refreshNeeded);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    /**
     * Binds the audio service, starts and binds the cache service, and registers the four local
     * receivers. Each step is guarded, so a second onStart without an onStop neither binds nor
     * registers again.
     */
    @Override
    public void onStart() {
        super.onStart();

        this.playerType = PodcastPreferences.getPlayerType(this);

        if ( ! serviceBound && ! bindRequested ) {
            bindRequested = true;
            // BIND_AUTO_CREATE creates the service if needed but does not start it; playTrack and
            // the play button start it with startService.
            Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        }

        if ( ! cacheBound && ! cacheBindRequested ) {
            cacheBindRequested = true;
            // The cache service is started as well as bound, so it keeps running after onStop
            // unbinds; BIND_IMPORTANT raises its priority while bound.
            Intent service = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);
            startService(service);
            int flags = Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT;
            bindService(service, cacheConnection, flags);
        } else if ( cacheBound && cacheService != null ) {
            // Already bound: repeat the cache-file setup that cacheConnection does on connect,
            // with the shared audio_cache.dat and this screen's own file.
            cacheService.mergeAndDelete("audio_cache.dat");
            cacheService.setCurrentFile("Podcast_1604923935_6873f2b429_cache.dat");
        }

        // Cache events: status change, downloaded, already in cache, deleted, file loaded,
        // cancelled and error.
        if ( cacheReceiver == null ) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED");
            filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE");
            filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE");
            filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED");
            filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED");
            filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            cacheReceiver = new AudioCacheServiceReceiver();
            if (cacheReceiver != null) {
                localBroadcast.registerReceiver(cacheReceiver, filter);
            }
        }

        // Player events, which the receiver ignores unless the service is on this playlist.
        if ( audioReceiver == null ) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev468896.app500418.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioReceiver = new AudioServiceReceiver();
            if (audioReceiver != null) {
                localBroadcast.registerReceiver(audioReceiver, filter);
            }
        }

        // Results from SetRingtoneService.
        if ( ringtoneReceiver == null ) {
            IntentFilter ringtoneFilter = new IntentFilter("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_SET");
            ringtoneFilter.addAction("com.mivorio.dev468896.app500418.SetRingtoneService.ERROR");
            ringtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);
            this.ringtoneReceiver = new SetRingtoneReceiver();
            if ( ringtoneReceiver != null ) {
                localBroadcast.registerReceiver(ringtoneReceiver, ringtoneFilter);
            }
        }

        // Manager replies to LOAD, SAVE and EXPAND, plus errors.
        if ( playlistReceiver == null ) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.Podcast_1604923935_6873f2b429.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev468896.app500418.Podcast_1604923935_6873f2b429.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev468896.app500418.Podcast_1604923935_6873f2b429.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev468896.app500418.Podcast_1604923935_6873f2b429.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev468896.app500418.Podcast_1604923935_6873f2b429.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new PlaylistManagerReceiver();
            if ( playlistReceiver != null ) {
                localBroadcast.registerReceiver(playlistReceiver, filter);
            }
        }
    }

    /**
     * Undoes onStart. An expandable list is saved, the reconciliation task cancelled and the audio
     * service unbound; the adapter's cache reference is cleared before the cache service is
     * released and unbound. Receivers are unregistered and cached views dropped.
     */
    @Override
    public void onStop() {
        super.onStop();

        // No save while the manager is already saving or expanding for this screen.
        if ( playlistExpandable && ! Podcast_1604923935_6873f2b429_PlaylistManager.isSavingOrExpanding(this) ) {
            savePlaylist();
        }

        if ( cacheStatusTask != null ) {
            this.cacheStatusTask.cancel(true);
            this.cacheStatusTask = null;
        }

        if ( serviceBound ) {
            unbindService(this.audioConnection);
            serviceBound = false;
            bindRequested = false;
        }
        PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
        if ( adapter != null ) {
            adapter.setCache((CacheSnapshot) null);
        }
        // Release comes before unbinding.
        AudioCacheService.release(this, cacheService);
        if ( cacheBound ) {
            unbindService(cacheConnection);
            cacheBound = false;
            cacheBindRequested = false;
            cacheService = null;
        }
        if ( cacheReceiver != null ) {
            localBroadcast.unregisterReceiver(cacheReceiver);
            cacheReceiver = null;
        }
        if ( audioReceiver != null ) {
            localBroadcast.unregisterReceiver(audioReceiver);
            audioReceiver = null;
        }
        if ( ringtoneReceiver != null ) {
            localBroadcast.unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }
        if ( playlistReceiver != null ) {
            localBroadcast.unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }
        trackTitleView = null;
        seekBar = null;

        // Collapses the spinner and clears the deferred-start flag.
        stopRefreshAnimation();
    }

    /**
     * Localised name of a RingtoneManager type for refusal toasts; any other value throws
     * IllegalArgumentException.
     */
    private String getRingtoneTypeName(int ringtoneType) {
        switch (ringtoneType) {
            case RingtoneManager.TYPE_NOTIFICATION:
                return this.getString(R.string.notification_sound);
            case RingtoneManager.TYPE_ALARM:
                return this.getString(R.string.alarm_sound);
            case RingtoneManager.TYPE_RINGTONE:
                return this.getString(R.string.ringtone);
            default:
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }
    }

    /**
     * Stores the text first, so it is saved even when the view cannot be found.
     */
    private void setTrackTitle(String trackTitle) {
        statusText = trackTitle;
        if ( trackTitleView == null ) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if ( trackTitleView != null ) {
            trackTitleView.setText(trackTitle);
        }
    }

    /**
     * First step of the set-as-sound chain when the app cannot write system settings: it stores
     * the request and asks the user. OK opens the system settings page for this app with request
     * code 50, and onActivityResult resumes from there; Cancel, back or any other button drops the
     * request.
     */
    private void requestWriteSettingsPermission(final int requestType, final int trackIndex) {
        this.pendingPermissionRequest = requestType;
        this.pendingTrackIndex = trackIndex;

        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_NEGATIVE:
                        pendingPermissionRequest = -1;
                        pendingTrackIndex = -1;
                        break;
                    case DialogInterface.BUTTON_POSITIVE: {
                        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        // The package: URI points the settings screen at this app's own entry.
                        intent.setData(Uri.parse("package:com.mivorio.dev468896.app500418"));
                        startActivityForResult(intent, RC_CHANGE_SETTINGS);
                        break;
                    }
                    default: {
                        pendingPermissionRequest = -1;
                        pendingTrackIndex = -1;
                        break;
                    }
                }
            }
        };
        DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                pendingPermissionRequest = -1;
                pendingTrackIndex = -1;
            }
        };

        String msg = this.getString(R.string.write_settings_permission_request);

        showConfirmDialog(msg, listener, cancelListener);
    }

    /**
     * Updates the seek bar and elapsed time from the service, then reschedules itself on the seek
     * bar every 1000 ms while the service reports playing. It stops once playback stops or the
     * seek bar or service is gone.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if ( audioService != null ) {
                if ( seekBar != null ) {
                    int progress = audioService.getPosition();
                    if ( progress != -1 ) {
                        seekBar.setProgress(progress);
                        if ( currentTimeView == null ) {
                            currentTimeView = (TextView) findViewById(R.id.time_current);
                        }
                        if ( currentTimeView != null ) {
                            String s = FormatUtils.formatMilliseconds(progress);
                            currentTimeView.setText(s);
                        }
                    } else {
                        // -1 means no position: the bar gets -1, which ProgressBar clamps to its
                        // minimum, and the time reads 0:00.
                        seekBar.setProgress(progress);
                        if ( currentTimeView == null ) {
                            currentTimeView = (TextView) findViewById(R.id.time_current);
                        }
                        if ( currentTimeView != null ) {
                            currentTimeView.setText("0:00");
                        }
                    }
                    if ( audioService.isPlaying() ) {
                        // Posting on the seek bar puts the next tick on that view's UI-thread
                        // queue.
                        seekBar.postDelayed(progressUpdater, 1000);
                    }
                }
            }
        }
    };

    /**
     * On connection the service is taken from the WeakBinder's reference, and this screen's
     * playlist is reconciled with the service's as the comment below describes. A reconciliation
     * pass then runs, a pending autoplay request is carried out, and the options menu is rebuilt.
     */
    private ServiceConnection audioConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName name, IBinder service) {
            // A cleared weak reference gives null; the code below checks audioService before use,
            // while serviceBound is set either way.
            audioService = (AudioService) ((WeakBinder) service).reference.get();
            serviceBound = true;
            if ( playlist != null && audioService != null ) {
                Playlist serviceList = audioService.getPlaylist();
                // An empty service gets this screen's playlist. If the service holds the same
                // playlist (isSamePlaylist), this screen switches to the service's object, so index
                // and state changes made by the service show here without copying. A service
                // holding another playlist is left alone.
                if ( serviceList == null || serviceList.size() == 0 ) {
                    // The service has no playlist yet; hand it ours.
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 2;
                    audioService.setAutoPlay(true);
                } else {
                    if (playlist.isSamePlaylist(serviceList)) {
                        // Adopt the service's copy of this playlist.
                        playlist = serviceList;
                        audioService.playerType = 2;
                        audioService.setAutoPlay(true);
                        PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
                        if ( adapter != null ) {
                            adapter.setPlaylist(playlist);
                        }
                    }
                }
                // Runs only when both a playlist and a service are present.
                startCacheStatusTask();
                // autoPlayTrack takes precedence over startPlaybackOnLoad; both are cleared once
                // acted on.
                if ( autoPlayTrack >= 0 ) {
                    playTrack(autoPlayTrack);
                    autoPlayTrack = -1;
                    startPlaybackOnLoad = false;
                } else if ( startPlaybackOnLoad ) {
                    playTrack(0);
                    startPlaybackOnLoad = false;
                }
            }
            // Rebuilt even without a playlist, so the go-to-current item reflects the newly bound
            // service.
            supportInvalidateOptionsMenu();
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
            serviceBound = false;
        }
    };

    /**
     * Takes the cache service from the WeakBinder, calls mergeAndDelete on the shared
     * audio_cache.dat and setCurrentFile with this screen's own file, then hands the cache to the
     * adapter and runs a reconciliation pass.
     */
    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName name, IBinder service) {
            cacheService = (AudioCacheService) ((WeakBinder) service).reference.get();
            cacheBound = true;
            cacheService.mergeAndDelete("audio_cache.dat");
            cacheService.setCurrentFile("Podcast_1604923935_6873f2b429_cache.dat");

            if ( audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) ) {
                audioService.setAutoPlay(true);
            }

            PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
            if ( adapter != null ) {
                adapter.setCache(cacheService);
            }
            startCacheStatusTask();
        }

        // Clears the bound flag and detaches the cache from the adapter; cacheService keeps its
        // reference until onStop.
        @Override
        public final void onServiceDisconnected(ComponentName name) {
            cacheBound = false;
            cacheSource = null;
            PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
            if ( adapter != null ) {
                adapter.setCache((CacheSnapshot) null);
            }
        }
    };

    /**
     * Blink callback: each tick flips the current-time view between visible and invisible; nothing
     * toggles while the view has not been looked up.
     */
    private BlinkTimer blinkTimer = new BlinkTimer(new Runnable() {
        @Override
        public void run() {
            if ( currentTimeView != null ) {
                currentTimeView.setVisibility(timeVisible ? View.VISIBLE : View.INVISIBLE);
                timeVisible = ! timeVisible;
            }
        }
    });

    public class SetRingtoneReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ( "com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_SET".equals(action) ) {
            } else if ( "com.mivorio.dev468896.app500418.SetRingtoneService.ERROR".equals(action) ) {
            }
        }
    }

    /**
     * Player broadcasts are ignored unless the service is on this playlist. STATE_CHANGED redraws
     * every row, POSITION_CHANGED moves the seek bar and time, and ERROR shows the message in the
     * title view, where statusText keeps it across recreation.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!isPlayingThisPlaylist()) {
                return;
            }

            if ( "com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED".equals(action) ) {
                String state = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATE");
                int playerType = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if ( adapter != null ) {
                    adapter.notifyDataSetChanged();
                }
            } else if ( "com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED".equals(action) ) {
                if ( seekBar != null ) {
                    // Position in milliseconds, as the formatter name says; 0 when the extra is
                    // missing.
                    int position = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(position);
                    if ( currentTimeView == null ) {
                        currentTimeView = (TextView) findViewById(R.id.time_current);
                    }
                    if ( currentTimeView != null ) {
                        String time = FormatUtils.formatMilliseconds(position);
                        currentTimeView.setText(time);
                    }
                }
            } else if ( "com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action) ) {
            } else if ( "com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED".equals(action) ) {
            } else if ( "com.mivorio.dev468896.app500418.broadcast.ERROR".equals(action) ) {
                String errorMsg = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
                if ( errorMsg != null ) {
                    setTrackTitle(errorMsg);
                }
            }
        }
    }

    /**
     * Handles the manager's replies. A loaded or expanded list replaces this screen's playlist
     * with repeat off and the current play order, is synced with the service and shown, and is
     * handed to the service when the service was on this playlist or had none. NOT_LOADED starts
     * an expansion from the resources. Only ERROR_EXPANDING errors are acted on.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ( "com.mivorio.dev468896.app500418.Podcast_1604923935_6873f2b429.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action) ) {
                // Computed before the playlist is replaced, against the old list; a service with
                // no playlist counts as being on this one.
                boolean playingThisPlaylist = Podcast_1604923935_6873f2b429.this.audioService != null && (Podcast_1604923935_6873f2b429.this.audioService.getPlaylist() == null || Podcast_1604923935_6873f2b429.this.audioService.getPlaylist().isSamePlaylist(Podcast_1604923935_6873f2b429.this.playlist));
                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode shuffleMode = Podcast_1604923935_6873f2b429.this.getPlayOrder();
                Playlist p = Podcast_1604923935_6873f2b429_PlaylistManager.getCurrentPlaylist();
                if ( p != null ) {
                    Podcast_1604923935_6873f2b429.this.playlist = p;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    Podcast_1604923935_6873f2b429.this.syncServicePlaylist(playlist);
                    Podcast_1604923935_6873f2b429.this.refreshList();
                    // A loaded list is saved back at once; the expanded branch does not save,
                    // since EXPAND was sent with SAVE_AFTER_EXPANDING.
                    Podcast_1604923935_6873f2b429.this.savePlaylist();
                    if (playingThisPlaylist) {
                        Podcast_1604923935_6873f2b429.this.audioService.setPlaylist(playlist);
                        Podcast_1604923935_6873f2b429.this.audioService.playerType = 2;
                    }
                    Podcast_1604923935_6873f2b429.this.supportInvalidateOptionsMenu();
                }
            } else if ( "com.mivorio.dev468896.app500418.Podcast_1604923935_6873f2b429.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action) ) {
                // A failed load falls back to a full expansion from the resource arrays.
                expandPlaylist();
            } else if ( "com.mivorio.dev468896.app500418.Podcast_1604923935_6873f2b429.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action) ) {
                boolean playingThisPlaylist = Podcast_1604923935_6873f2b429.this.audioService != null && (Podcast_1604923935_6873f2b429.this.audioService.getPlaylist() == null || Podcast_1604923935_6873f2b429.this.audioService.getPlaylist().isSamePlaylist(Podcast_1604923935_6873f2b429.this.playlist));
                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode shuffleMode = Podcast_1604923935_6873f2b429.this.getPlayOrder();
                Playlist p = Podcast_1604923935_6873f2b429_PlaylistManager.getCurrentPlaylist();
                if ( p != null ) {
                    Podcast_1604923935_6873f2b429.this.playlist = p;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    Podcast_1604923935_6873f2b429.this.syncServicePlaylist(playlist);
                    Podcast_1604923935_6873f2b429.this.refreshList();
                    if (playingThisPlaylist) {
                        Podcast_1604923935_6873f2b429.this.audioService.setPlaylist(playlist);
                        Podcast_1604923935_6873f2b429.this.audioService.playerType = 2;
                    }
                    Podcast_1604923935_6873f2b429.this.supportInvalidateOptionsMenu();
                }
                // The spinner stops even when the manager had no playlist to hand over.
                stopRefreshAnimation();
            } else if ( "com.mivorio.dev468896.app500418.Podcast_1604923935_6873f2b429.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action) ) {
            } else if ( "com.mivorio.dev468896.app500418.Podcast_1604923935_6873f2b429.PlaylistManager.broadcast.ERROR".equals(action) ) {
                String statusString = intent.getStringExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS");
                if ( statusString != null ) {
                    // valueOf throws IllegalArgumentException for a name that is not a
                    // PlaylistStatus. Only ERROR_EXPANDING is handled: it ends the refresh spinner
                    // and a toast says the feed could not be had.
                    PlaylistStatus status = PlaylistStatus.valueOf(statusString);
                    switch ( status ) {
                        case ERROR_EXPANDING:
                            stopRefreshAnimation();
                            Toast.makeText(Podcast_1604923935_6873f2b429.this, R.string.playback_error_no_playlist, Toast.LENGTH_LONG).show();
                            break;
                        default:
                    }
                }
            }
        }
    }

    /**
     * Reacts to cache events: STATUS_CHANGE redraws the list, DELETED shows a toast when the URI
     * is in this playlist, LOADED of either cache file reruns reconciliation and redraws, and
     * ERROR toasts a non-empty message.
     */
    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ( "com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE".equals(action) ) {
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if ( adapter != null ) {
                    adapter.notifyDataSetChanged();
                }
            } else if ( "com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED".equals(action) ||
                        "com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action) ) {
                String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if ( fromUri != null && fromUri.length() > 0 && playlist != null ) {
                    playlist.indexOfUri(fromUri);
                }
            } else if ( "com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED".equals(action) ) {
                String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if ( fromUri != null && fromUri.length() > 0 ) {
                    if ( playlist != null ) {
                        int index = playlist.indexOfUri(fromUri);
                        if ( index != -1 ) {
                            // Only URIs found in this playlist produce the toast; deletions of
                            // other tracks pass silently.
                            Toast.makeText(Podcast_1604923935_6873f2b429.this, R.string.downloaded_file_deleted, Toast.LENGTH_LONG).show();
                        }
                    }
                }
            } else if ( "com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED".equals(action) ) {
                String filename = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILENAME");
                // Both the shared file and this screen's own file count, the same two names passed
                // on connect.
                if ( filename != null && ( filename.equals("audio_cache.dat") || filename.equals("Podcast_1604923935_6873f2b429_cache.dat") ) ) {
                    startCacheStatusTask();
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if ( adapter != null ) {
                        adapter.notifyDataSetChanged();
                    }
                }
            } else if ( "com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED".equals(action) ) {
            } else if ( "com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR".equals(action) ) {
                String errorMsg = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
                if ( errorMsg != null && errorMsg.length() > 0 ) {
                    Toast toast = Toast.makeText(Podcast_1604923935_6873f2b429.this, errorMsg, Toast.LENGTH_LONG);
                    toast.show();
                }
            }
        }
    }
}
