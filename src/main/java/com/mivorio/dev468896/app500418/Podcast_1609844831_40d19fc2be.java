/*
 * Shows a podcast's episode list in a RecyclerView and drives playback, downloading, sharing and
 * ringtone setting for its items through two bound services, AudioService and AudioCacheService.
 * The playlist is either built straight from four resource arrays or produced by the
 * Podcast_1609844831_40d19fc2be_PlaylistManager service, which takes and returns lists through its
 * static current-playlist slot and reports back with local broadcasts. PlaylistManagerReceiver
 * turns those broadcasts into a new list, merges it with the player's list and updates the
 * adapter. onStart binds both services and registers four receivers, and onStop saves the list,
 * cancels the cache refresh, unbinds and unregisters, so every start is paired with one stop.
 * Track info is fetched asynchronously behind a progress dialog, and its text survives recreation
 * through the saved instance state.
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
 * Acts as the view click listener and as PlaylistAdapter2's item-click and context-menu listener;
 * setupAdapter passes this activity for all three roles when it creates the adapter.
 */
public class Podcast_1609844831_40d19fc2be extends MivorioActivity implements View.OnClickListener,
        PlaylistAdapter2.ItemClickListener, PlaylistAdapter2.ContextMenuListener {

    /**
     * Static, so it is shared by every instance. It is only read in onCreateItemContextMenu, where
     * false hides the download-and-play and download entries.
     */
    private static boolean cacheActionsEnabled = true;

    /**
     * Static ad policy shared across instances; isAdEnabled asks it with the key "none".
     */
    private static MivorioActivity.AdHelper adPolicy = new MivorioActivity.AdHelper();

    /**
     * The list shown in the RecyclerView. It is replaced when the manager broadcasts
     * PLAYLIST_LOADED or PLAYLIST_EXPANDED, when the bound player already holds the same list, or
     * built directly in onCreate when the track arrays need no expanding.
     */
    private Playlist playlist;
    /**
     * Set from the WeakBinder reference in playerConnection and cleared in onDestroy. Because
     * binding is asynchronous, every use checks it for null first.
     */
    private AudioService audioService;
    private CacheSnapshot trackSource;
    /**
     * Checked for null before each use by progressUpdater and the POSITION_CHANGED handler; onStop
     * clears it.
     */
    private SeekBar seekBar;
    /**
     * Stays -1 here and is passed to ActivityUtils.getActivityTitle to build the fallback share
     * text.
     */
    int nowPlayingIndex = -1;
    /**
     * Last text given to setTrackTitle. It is saved under "StatusText" and reapplied in onCreate,
     * so the title line survives recreation even while the view lookup fails.
     */
    private String statusText;
    /**
     * Both views are looked up lazily on first use. trackTitleView is reset to null after
     * playTrack and in onStop, so the next setTrackTitle finds it again.
     */
    private TextView currentTimeView;
    private TextView trackTitleView;
    /**
     * Each receiver is registered in onStart only while its field is null and is unregistered and
     * nulled in onStop, which keeps exactly one registration per start.
     */
    private AudioServiceReceiver audioServiceReceiver;
    private AudioCacheService audioCacheService;
    private AudioCacheServiceReceiver audioCacheReceiver;
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistReceiver;
    /**
     * LocalBroadcastManager obtained in onCreate. All four receivers go through it, so they only
     * see broadcasts sent inside this app process.
     */
    private LocalBroadcastManager broadcastManager;
    /**
     * cacheServiceStarted is set before the bind in onStart so a second onStart does not start and
     * bind again while the first bind is pending. cacheServiceBound is set only in
     * onServiceConnected. Both are cleared in onStop.
     */
    private boolean cacheServiceStarted, cacheServiceBound;
    /**
     * The most recently started CacheRefreshTask. onStop cancels it and drops the reference.
     */
    private CacheRefreshTask cacheSyncTask;
    /**
     * True while the track info dialog is shown; its OK button and cancel clear it. It is saved
     * across recreation, and onCreate passes a max age of 0 instead of one day to
     * loadPlaylistFromDisk when it is restored as true.
     */
    boolean showingTrackInfo;
    private View trackInfoView;
    /**
     * Scroll offset of the track info text. It is read from the view in onSaveInstanceState,
     * restored in onCreate, reset to 0 for each freshly fetched dialog, and applied by a posted
     * scrollTo in onPrepareDialog.
     */
    int trackInfoScrollY;
    /**
     * Text of the track info dialog, filled by populateTrackInfo and restored from the saved
     * state. onPrepareDialog hides each section whose string is null or empty.
     */
    String trackInfoTitle, trackInfoAlbum, trackInfoArtist, trackInfoYear, trackInfoShoutcast, trackInfoDescription;
    /**
     * Item whose info is being fetched. A non-null value means the progress dialog is in flight:
     * it is saved as a parcelable, and onCreate takes its presence as proof that the progress
     * dialog was showing.
     */
    AudioItem trackInfoItem;
    /**
     * Running info fetch. It is cancelled when the progress dialog is cancelled or the activity is
     * destroyed, and cleared by showTrackInfoDialog.
     */
    TrackInfoTask trackInfoTask;
    /**
     * URL compared in differsFromLastBadHtml; live-stream info is fetched only for URLs that
     * differ from it. It is saved and restored under the key "LastBad7Html".
     */
    volatile String lastBadHtml;
    /**
     * Last non-negative position passed to applyColors.
     */
    private int selectedIndex;
    /**
     * Kind of ringtone request in progress (1 ringtone, 2 notification, 3 alarm, -1 none) and the
     * track it is for. Both fields outlive the asynchronous permission flows and are reset to -1
     * whenever a flow ends or is dismissed.
     */
    private int pendingPermissionRequest = -1;
    private int pendingRingtoneTrack = -1;
    /**
     * True when the track arrays have to be expanded by the playlist manager. It decides whether
     * onCreate loads from disk, onStop saves and onRestart reloads or re-expands. It is saved
     * across recreation.
     */
    private boolean playlistExpandable;
    /**
     * When true, setupAdapter or the player connection starts track 0 once both the playlist and
     * the service exist; it is cleared after being handled. onCreate sets it false.
     */
    private boolean autoPlayPending;
    /**
     * True from onRetainCustomNonConfigurationInstance until the next onPause.
     */
    private boolean retainingInstance;
    /**
     * Created in onCreate. Several callbacks dereference recyclerView without a null check, so
     * they rely on onCreate having run.
     */
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    /**
     * Refresh action item, kept only while needRefreshAction is true. Expanding its action view
     * shows the refresh in progress.
     */
    private MenuItem refreshMenuItem;
    /**
     * Records that the refresh animation should run. updateRefreshAnimation sets it when the menu
     * item does not exist yet, and onCreateOptionsMenu starts the animation once the item does. It
     * is saved across recreation.
     */
    private boolean refreshSpinning;
    /**
     * Whether the refresh item stays in the options menu. It is set when the playlist is
     * expandable and saved across recreation.
     */
    private boolean needRefreshAction;

    /**
     * Ends the refresh animation and clears the flag, so a menu rebuilt later does not restart it.
     */
    private void stopRefreshAnimation() {
        if (refreshMenuItem != null) {
            MenuItemCompat.collapseActionView(refreshMenuItem);
        }
        // Cleared even when no menu item exists, because a pending start would otherwise fire on
        // the next onCreateOptionsMenu.
        refreshSpinning = false;
    }

    /**
     * The list travels through the manager's static setCurrentPlaylist, not through the intent, so it
     * must be set before the service starts.
     */
    private void savePlaylistToDisk() {
        Intent intent = new Intent("com.mivorio.dev468896.app500418.Podcast_1609844831_40d19fc2be.PlaylistManager.action.SAVE", null, this, Podcast_1609844831_40d19fc2be_PlaylistManager.class);
        // Same JSON_FILENAME that loadPlaylistFromDisk, expandPlaylist and the load intent in
        // createPlayIntent use, so all of them read and write one file.
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", JSON_FILENAME);
        Podcast_1609844831_40d19fc2be_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * Wraps createPlayIntent in a service PendingIntent. With flags 0, an existing PendingIntent
     * matching on request code and intent (extras are not compared) is returned unchanged, so
     * callers pass a fresh id from RequestCodes.next() to keep each track's extras.
     */
    static PendingIntent getPlayPendingIntent(Context context, Playlist playlist, int trackIndex, String trackTitle, int id) {
        return PendingIntent.getService(context, id, createPlayIntent(context, playlist, trackIndex, trackTitle), 0);
    }

    /**
     * Builds the PLAY intent for AudioService. It carries the track index, player type 2, the
     * playlist id when there is a list, the manager's action prefix, an optional title, and a
     * PendingIntent that starts the manager's load of JSON_FILENAME.
     */
    private static Intent createPlayIntent(Context context, Playlist playlist, int trackIndex, String trackTitle) {
        Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, context, AudioService.class);
        intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
        intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
        // A null playlist leaves out the playlist id, but the track index is still sent.
        if (playlist != null) {
            intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_ID", playlist.id);
        }
        intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_MANAGER_PREFIX", Podcast_1609844831_40d19fc2be_PlaylistManager.getActionPrefix());
        // An empty or null title is left out, so the receiver sees no TITLE extra rather than an
        // empty one.
        if (trackTitle != null && !trackTitle.isEmpty()) {
            intent.putExtra("com.mivorio.dev468896.app500418.extra.TITLE", trackTitle);
        }
        // Each call builds the nested load PendingIntent with its own fresh request code from
        // RequestCodes.next().
        Intent loadIntent = Podcast_1609844831_40d19fc2be_PlaylistManager.createLoadIntent(context, JSON_FILENAME);
        intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_LOAD_INTENT",
                PendingIntent.getService(context, RequestCodes.next(), loadIntent, 0));
        return intent;
    }

    /**
     * Builds the share text for one item and returns it wrapped in the listening_to resource. With
     * title "Ep", album "A", artist "B" and a date, the inner text is "Ep (A, B, <short date>)
     * <uri>". With only a title it is "Ep <uri>". With an empty title it is the uri alone, and for
     * a null item or an empty uri it stays "".
     */
    private String describeTrack(AudioItem item) {
        // Starts empty, briefly holds the album, and ends as the full inner text given to the
        // resource string.
        String item2 = "";
        if (item != null) {
            String trackName = item.title;

            // A title is needed for the detailed form; without one, only the uri is used.
            if (trackName != null && trackName.length() > 0) {
                item2 = item.album;
                String artistName = item.artist;
                String date = item.date;
                boolean bAlbum, bArtist, bDate;
                bAlbum = item2 != null && item2.length() > 0;
                bArtist = artistName != null && artistName.length() > 0;
                bDate = date != null && date.length() > 0;
                // Parentheses appear only when at least one of album, artist and date is present.
                // Inside them the parts follow in that order, separated by ", ".
                if (bAlbum || bArtist || bDate) {
                    StringBuilder sb = new StringBuilder();
                    // Opens the parenthesised part right after the title.
                    sb.append(trackName).append(" (");
                    if (bAlbum) {
                        sb.append(item2);
                        if (bArtist) {
                            sb.append(", ").append(artistName);
                        }
                        if (bDate) {
                            // The stored date string is parsed by DateParser and formatted with
                            // the device's short date format, abbreviated.
                            Date dt = DateParser.parse(date);
                            sb.append(", ").append(DateUtils.formatDateTime(this, dt.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL));
                        }
                    } else if (bArtist) {
                        sb.append(artistName);
                        if (bDate) {
                            Date dt = DateParser.parse(date);
                            sb.append(", ").append(DateUtils.formatDateTime(this, dt.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL));
                        }
                    } else if (bDate) {
                        Date dt = DateParser.parse(date);
                        sb.append(DateUtils.formatDateTime(this, dt.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL));
                    }
                    // Closes the parentheses, whichever of the three branches filled them.
                    sb.append(")");
                    trackName = sb.toString();
                }
                // trackName still holds the non-empty title here, so a space always separates it
                // from the uri.
                if (trackName.length() > 0) {
                    trackName += " ";
                }
                trackName += item.uri;
                item2 = trackName;
            } else {
                // No title: the uri is used only when it is non-empty, otherwise the text stays
                // "".
                String uri = item.uri;
                if (uri != null && uri.length() > 0) {
                    item2 = item.uri;
                }
            }
        }
        // The built text is passed as the format argument of listening_to, so even an empty text
        // yields the resource's fixed wording.
        return getString(R.string.listening_to, item2);
    }

    /**
     * Asks the manager to read JSON_FILENAME with the given max age. The answer comes back as a
     * PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast; the second makes the receiver call
     * expandPlaylist.
     */
    private void loadPlaylistFromDisk(long maxAgeMillis) {
        Intent intent = new Intent("com.mivorio.dev468896.app500418.Podcast_1609844831_40d19fc2be.PlaylistManager.action.LOAD", null, this, Podcast_1609844831_40d19fc2be_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", JSON_FILENAME);
        // onCreate passes 0 or 86400000 (24 h × 3600 s × 1000 ms), and onRestart passes 86400000.
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(intent);
    }

    /**
     * Ends a track info fetch. The task and item are cleared at once, so onSaveInstanceState stops
     * recording a fetch in progress. The dialog work is posted to mainHandler, which belongs to
     * the main thread, so it runs there whichever thread the task callback uses.
     */
    private void showTrackInfoDialog(final AudioItem item, final DownloadResult pr) {
        // Clearing these before posting also keeps the progress dialog's cancel listener from
        // cancelling a task that has already finished.
        trackInfoTask = null;
        trackInfoItem = null;
        // mainHandler is a final field created at construction, so this check does not skip the
        // post in practice.
        if (mainHandler != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The progress dialog is removed rather than dismissed, so the next
                    // showDialog(DIALOG_GETTING_TRACK_INFO) creates it again and onPrepareDialog
                    // starts a new fetch.
                    removeDialog(DIALOG_GETTING_TRACK_INFO);
                    populateTrackInfo(item, pr);
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(DIALOG_TRACK_INFO);
                    differsFromLastBadHtml(item.uri);
                }
            });
        }
    }

    /**
     * Applies a repeat mode in three places: the bound player, the current list, and the
     * REPEAT_MODE key of the COMMON_PREFERENCES file, where it is stored as the enum name. A
     * non-empty notice is shown in one reused toast; the options-menu callers pass null and get no
     * toast.
     */
    private void setRepeatMode(Playlist.RepeatMode newRepeatMode, String notice) {
        // Each target is updated only when present, so the preference is written even before the
        // service binds or a list exists.
        if (audioService != null) {
            audioService.setRepeatMode(newRepeatMode);
        }
        if (playlist != null) {
            playlist.repeatMode = newRepeatMode;
        }

        // A named preferences file, unlike getPreferences, which saveListPosition uses and which
        // belongs to this activity alone.
        SharedPreferences prefs = getSharedPreferences(COMMON_PREFERENCES, Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                // commit writes synchronously, so the value is on disk before this method returns.
                editor.putString(REPEAT_MODE_SETTING, newRepeatMode.name());
                editor.commit();
            }
        }
        if (notice != null && notice.length() > 0) {
            if (notice != null && notice.length() > 0) {
                // The toast is created once and then only retitled, so quick repeated presses
                // replace the shown text instead of queueing new toasts.
                if (toast == null) {
                    toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
                }
                if (toast != null) {
                    toast.setText(notice);
                    toast.show();
                }
            }
        }
    }

    /**
     * Fills the track info fields from the item and an optional stream result. Any object other
     * than the exact instance DownloadResult.empty() returns counts as data: the song title is
     * appended after a blank line, and a five-line status block is built. Otherwise only the item
     * title is used and the status block is empty.
     */
    private void populateTrackInfo(AudioItem item, DownloadResult pr) {
        String shoutcastInfo;

        // The comparison is by reference, so it only matches the object that
        // DownloadResult.empty() hands out.
        if (pr != null && pr != DownloadResult.empty()) {
            String lineSeparator = System.getProperty("line.separator");
            // An empty song title leaves the dialog title as the item title alone.
            if (pr.getSongTitle().length() > 0) {
                trackInfoTitle = item.title + lineSeparator + lineSeparator + pr.getSongTitle();
            } else {
                trackInfoTitle = item.title;
            }

            // online other than 0 selects the online text. The following lines give current and
            // unique listeners, peak, maximum and bitrate, each on its own line.
            shoutcastInfo = getString(pr.online != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline) + lineSeparator
                    + getString(R.string.metadata_current_listeners, Integer.valueOf(pr.currentListeners), Integer.valueOf(pr.uniqueListeners)) + lineSeparator
                    + getString(R.string.metadata_peak_listeners, Integer.valueOf(pr.peakListeners)) + lineSeparator
                    + getString(R.string.metadata_max_listeners, Integer.valueOf(pr.maxListeners)) + lineSeparator
                    + getString(R.string.metadata_bitrate, Integer.valueOf(pr.bitrate));
        } else {
            trackInfoTitle = item.title;
            shoutcastInfo = "";
        }

        trackInfoShoutcast = shoutcastInfo;
        // Artist, album and year are set empty for every fetched result, so onPrepareDialog hides
        // those three sections unless older values come from the saved state.
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        // Taken from the item as is; a null or empty description hides the description section.
        trackInfoDescription = item.description;
    }

    /**
     * The same listener serves OK and Cancel and tells them apart by the button value. Dismissing
     * with back or outside touch goes to cancelListener instead, so callers reset their pending
     * state in both.
     */
    private void showConfirmDialog(String msg, DialogInterface.OnClickListener btnListener, DialogInterface.OnCancelListener cancelListener) {
        new AlertDialog.Builder(this)
                .setMessage(msg).setPositiveButton(android.R.string.ok, btnListener).setNegativeButton(android.R.string.cancel, btnListener)
                .setOnCancelListener(cancelListener)
                .create().show();
    }

    /**
     * True only when the cache service exists, the name is non-empty and a file exists at the path
     * the service maps it to. CacheRefreshTask passes CacheItem.fileName here, not the item uri.
     */
    private boolean isCachedFile(AudioCacheService cache, String cacheUri) {
        boolean result = false;

        // A null service or a null or empty name yields false without touching the file system.
        if (cache != null && cacheUri != null && cacheUri.length() > 0) {
            String filePath = cache.getFilePath(cacheUri);
            File file = new File(filePath);
            result = file.exists();
        }

        return result;
    }

    /**
     * False for a null URL. While lastBadHtml is null, any non-null URL counts as different.
     */
    private boolean differsFromLastBadHtml(String url) {
        return url != null && !url.equals(lastBadHtml);
    }

    /**
     * Second step of the ringtone flow, reached when system settings may be written. It stores the
     * request kind and track so the asynchronous permission result can finish the job. If storage
     * write is already granted, it calls setAsRingtone at once (kind 2 gives TYPE_NOTIFICATION,
     * for example) and clears the pending state.
     */
    private void requestStoragePermission(int permission, int index) {
        pendingPermissionRequest = permission;
        pendingRingtoneTrack = index;

        // The permission is checked on every call, so a grant made in system settings is picked up
        // on the next attempt.
        int havePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Kinds other than 1, 2 and 3 match no case and are simply cleared.
        if (havePermission == PackageManager.PERMISSION_GRANTED) {
            switch (pendingPermissionRequest) {
                case 1:
                    setAsRingtone(pendingRingtoneTrack, RingtoneManager.TYPE_RINGTONE);
                    break;
                case 2:
                    setAsRingtone(pendingRingtoneTrack, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                case 3:
                    setAsRingtone(pendingRingtoneTrack, RingtoneManager.TYPE_ALARM);
                    break;
            }
            // Cleared here because no asynchronous result will arrive for this path.
            pendingPermissionRequest = -1;
            pendingRingtoneTrack = -1;
        } else {
            // When the platform asks for a rationale, the explanation dialog comes first and the
            // request is only sent if the user presses OK.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showConfirmDialog(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                // The request code is the pending kind (1, 2 or 3), and
                                // onRequestPermissionsResult switches on it to choose the ringtone
                                // type.
                                ActivityCompat.requestPermissions(Podcast_1609844831_40d19fc2be.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, pendingPermissionRequest);
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                            default:
                                // Declining the rationale drops the pending request, so a later
                                // permission result cannot act on it.
                                pendingPermissionRequest = -1;
                                pendingRingtoneTrack = -1;
                                break;
                        }
                    }
                }, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        pendingPermissionRequest = -1;
                        pendingRingtoneTrack = -1;
                    }
                });
            } else {
                // No rationale needed: the system prompt is shown straight away with the same kind
                // as request code.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, pendingPermissionRequest);
            }
        }
    }

    /**
     * Hands an incoming list to the bound player while keeping its playback position. With no list
     * in the player, the new list is simply set. If the player's list is neither matched by the
     * current list nor the same playlist as the new one, the method returns and the player keeps
     * its own list. Otherwise the player's current track is located in the new list, marked
     * current there, and the player's state is copied over before the list is installed.
     */
    private void mergePlaylist(Playlist aNewList) {
        if (audioService != null && aNewList != null) {
            // Nothing happens until the player is bound and a list is given.
            Playlist oldList = audioService.getPlaylist();
            if (oldList != null) {
                Playlist.prepare();
                // When the player's list matches the one currently shown, no re-indexing is done,
                // and only the state is copied before the list is handed over.
                if (!oldList.matches((Object) playlist)) {
                    // This early return also skips audioService.setPlaylist, so a foreign list
                    // stays in the player.
                    if (!oldList.isSamePlaylist(aNewList)) {
                        return;
                    }

                    // These are two different lists with the
                    // same ID and may contain common items

                    // Current index in old list
                    int indexCurrent = oldList.getCurrentIndex();

                    // Check to see if we really have the
                    // same track selected
                    if (indexCurrent == -1 || !AudioItem.areSame(aNewList.getItem(indexCurrent), audioService.getCurrentItem())) {
                        // Example: the player's current index is 3, but a new episode was inserted
                        // at the top of the incoming list, so row 3 now holds another item.
                        // indexOf then finds the playing item at 4, or indexOfUri finds it by its
                        // uri when the item objects differ.
                        AudioItem current = audioService.getCurrentItem();

                        // Look up the current track in the new list,
                        // first by item and then by URI
                        if (current != null) {
                            // The lookup is by item first; the uri search runs only if that
                            // returns -1.
                            indexCurrent = aNewList.indexOf(current);
                            if (indexCurrent == -1) {
                                indexCurrent = aNewList.indexOfUri(current.uri);
                            }
                        } else {
                            indexCurrent = -1;
                        }
                    }

                    // Select the same track in the incoming list
                    // if the index is valid there
                    if (aNewList.isValidIndex(indexCurrent)) {
                        // An index of -1, or one out of range in the new list, leaves that list's
                        // own current index untouched.
                        aNewList.setCurrentIndex(indexCurrent);
                    }
                }

                // Copy the state into the incoming list
                aNewList.state = audioService.getState();
            }

            // Set the new list into the audio service
            audioService.setPlaylist(aNewList);
            // Player type 2 is the value this activity uses in all of its player intents and
            // assignments.
            audioService.playerType = 2;
        }
    }

    /**
     * Stores the text for onSaveInstanceState before touching the view, so the text survives even
     * when the view lookup fails.
     */
    private void setTrackTitle(String aTitle) {
        // Kept even when null; onCreate only reapplies a non-null value.
        statusText = aTitle;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(aTitle);
        }
    }

    /**
     * First step of the ringtone flow when system settings cannot be written. On OK it opens the
     * system screen for this package with REQUEST_CODE_PERMISSION_WRITE_SETTINGS, and
     * onActivityResult carries on with requestStoragePermission once the right is granted. Any
     * other button or a cancel drops the pending request.
     */
    private void requestWriteSettingsPermission(int permission, int index) {
        pendingPermissionRequest = permission;
        pendingRingtoneTrack = index;
        showConfirmDialog(getString(R.string.write_settings_permission_request), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        // The package name in the data URI makes the settings screen open on this
                        // app's own entry.
                        intent.setData(Uri.parse("package:com.mivorio.dev468896.app500418"));
                        // The result comes back to onActivityResult under request code 50.
                        startActivityForResult(intent, REQUEST_CODE_PERMISSION_WRITE_SETTINGS);
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                    default:
                        // Cancel and any other button value fall through to here.
                        pendingPermissionRequest = -1;
                        pendingRingtoneTrack = -1;
                        break;
                }
            }
        }, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                pendingPermissionRequest = -1;
                pendingRingtoneTrack = -1;
            }
        });
    }

    /**
     * Final step of the ringtone flow. In order it checks external storage, the playlist, a valid
     * index with an item, that the item is not a live stream, and, for TYPE_RINGTONE only, that
     * the device has a phone radio. It then hands the item, the playlist folder and the type to
     * SetRingtoneService. Each failed check shows a long toast instead.
     */
    private void setAsRingtone(int index, int type) {
        // Storage is checked first, so with no mounted storage even an invalid index produces the
        // storage message.
        if (isExternalStorageMounted()) {
            AudioItem item = null;
            if (playlist != null) {
                if (playlist.isValidIndex(index)) {
                    item = playlist.getItem(index);
                }
                if (item != null) {
                    // Live streams are refused for all three types; the toast names the type
                    // through getRingtoneTypeName.
                    if (item.type.isLiveStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
                    } else {
                        // Notification and alarm sounds are still allowed on devices without
                        // telephony.
                        if (!isCellularCapable() && type == RingtoneManager.TYPE_RINGTONE) {
                            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        } else {
                            // Only the service is started here; its outcome arrives as a
                            // RINGTONE_SET or ERROR broadcast to SetRingtoneReceiver.
                            Intent intent = new Intent(this, SetRingtoneService.class);
                            intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.AUDIO_ITEM", item);
                            intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                            intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_TYPE", type);
                            startService(intent);
                        }
                    }
                } else {
                    // Reached when the index is out of range or the row holds a null item.
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Track to start once both the list and the player are ready. It is read from the launch
     * intent's "AutoPlayTrack" extra on a fresh start only, consumed by setupAdapter or by the
     * player connection, and reset to -1 afterwards.
     */
    private int pendingAutoPlayTrack = -1;

    /**
     * Starts playing one row. It marks the index current in the list, takes the item from the
     * adapter, hands the list to the player, and sends a play intent with the index and any saved
     * cache position. If the adapter or the player is missing, only the current index changes.
     */
    private void playTrack(int index) {
        AudioItem item;
        if (playlist != null) {
            // Marked current before anything else, so the list shows the selection even when
            // playback cannot start yet.
            playlist.setCurrentIndex(index);
        }
        // recyclerView is not checked for null, so this relies on onCreate having created it.
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        PlaylistAdapter2 listAdapter = null;
        if (adapter != null) {
            listAdapter = (PlaylistAdapter2) adapter;
        }
        item = null;
        if (listAdapter != null) {
            // The item is read through the adapter, so nothing plays before setupAdapter has
            // attached one.
            item = listAdapter.getItem(index);
        }
        if (item != null && audioService != null) {
            // The list is set on the service before the play intent, so the TRACK_INDEX extra
            // refers to this list.
            audioService.setPlaylist(playlist);
            audioService.playerType = 2;
            audioService.setAutoPlay(true);
            // The action string and target class come from the bound service itself rather than
            // from fixed constants.
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", index);

            if (audioCacheService != null) {
                // A stored resume position of 0 or more is sent as SEEK_TO; a negative value sends
                // no seek, so playback starts where the service decides.
                int seekTo = audioCacheService.getPosition(item.uri);
                if (seekTo >= 0) {
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", seekTo);
                }
            }
            // startService keeps the player alive independently of this activity's binding.
            startService(intent);
            // Dropped so the next setTrackTitle looks the view up again.
            trackTitleView = null;

            // Binding with the play intent when no bind is active; playerBindRequested keeps
            // onStart from issuing a second bind.
            if (!playerBound) {
                playerBindRequested = true;
                bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
            }
        }
    }

    /**
     * Returns OFF. The playlist broadcasts apply this value to every incoming list, and onClick
     * takes it as the current mode when stepping the repeat indicator.
     */
    private static Playlist.RepeatMode getRepeatMode() {
        return Playlist.RepeatMode.OFF;
    }

    /**
     * Maps the three RingtoneManager types to their display names.
     */
    private String getRingtoneTypeName(int type) {
        int msgId = 0;
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                msgId = R.string.ringtone;
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                msgId = R.string.notification_sound;
                break;
            case RingtoneManager.TYPE_ALARM:
                msgId = R.string.alarm_sound;
                break;
            default:
                // Any other type throws IllegalArgumentException. The callers here only pass
                // TYPE_RINGTONE, TYPE_NOTIFICATION or TYPE_ALARM.
                throw new IllegalArgumentException("Invalid type: " + String.valueOf(type));
        }
        return getString(msgId);
    }

    /**
     * Writes the elapsed-time text, looking the view up on first use; without the view the text is
     * dropped.
     */
    private void updateCurrentTime(String aText) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }

        if (currentTimeView != null) {
            currentTimeView.setText(aText);
        }
    }

    /**
     * Single toast reused by setRepeatMode.
     */
    private Toast toast = null;
    /**
     * Playlist file shared by save, load, expand and the load intent packed into play intents.
     */
    private final static String JSON_FILENAME = "Podcast_1609844831_40d19fc2be_playlist.json";
    /**
     * Cache file the cache service is switched to after mergeAndDelete on "audio_cache.dat". A
     * LOADED broadcast naming either file triggers a cache refresh.
     */
    private final static String CACHE_FILENAME = "Podcast_1609844831_40d19fc2be_cache.dat";

    /**
     * Starts a new reconciliation run. It is called when the player connects, when the cache
     * connects and when the cache reports a LOADED file. The reference is replaced on each call,
     * so onStop cancels only the latest run.
     */
    private void startCacheRefresh() {
        cacheSyncTask = new CacheRefreshTask();
        if (cacheSyncTask != null) {
            cacheSyncTask.execute();
        }
    }

    // Brings the cache state of every playlist item in line with the files and the player
    final class CacheRefreshTask extends AsyncTask<Void, Boolean, Boolean> {

        public CacheRefreshTask() {
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // The services are copied into locals at the start, so later assignments on the main
            // thread do not change which objects this run talks to. playlist is still read from
            // the field.
            final AudioCacheService cache = audioCacheService;
            final AudioService audioService = Podcast_1609844831_40d19fc2be.this.audioService;
            boolean needsDraw = false;
            if (playlist != null && cache != null) {
                // Storage and stream permission are sampled once per run, not per item.
                boolean storageAvailable = StorageUtils.isStorageAvailable();
                boolean downloadAllowed = StorageUtils.isStreamAllowed();
                // With a player, the loop also reconciles playing, streaming and paused states.
                // Without one, only the downloaded flags are checked.
                if (audioService != null) {
                    // When the player holds another list, AudioItem.empty() is used as the current
                    // item instead.
                    boolean isThisPlaylistPlaying = playlist.isSamePlaylist(audioService.getPlaylist());
                    AudioItem csCurrentItem = isThisPlaylistPlaying ? audioService.getCurrentItem() : AudioItem.empty();
                    final int nItems = playlist.size();
                    // The loop checks for cancellation on each item, so onStop ends a run early.
                    for (int i = 0; i < nItems && !isCancelled(); i++) {
                        AudioItem item = playlist.getItem(i);
                        if (item == null) {
                            continue;
                        }
                        String aCacheUri = item.uri;
                        // Computed before the cache lookup, because the playback block below uses
                        // it whether or not the cache has an entry for the uri.
                        boolean isCurrentItem = item.isSameAs(csCurrentItem);
                        if (cache.contains(aCacheUri)) {
                            CacheItem cacheItem = cache.getCacheItem(aCacheUri);
                            // Example: an entry flagged downloaded whose file has been deleted, or
                            // whose storage is unmounted, loses the flag and forces a redraw.
                            if (cacheItem.downloaded) {
                                if (!(storageAvailable && isCachedFile(cache, cacheItem.fileName))) {
                                    cache.setDownloaded(aCacheUri, false);
                                    needsDraw = true;
                                }
                            } else if (cacheItem.status == CacheItem.CacheStatus.DOWNLOADED) {
                                if (storageAvailable && isCachedFile(cache, cacheItem.fileName)) {
                                    cache.setDownloaded(aCacheUri, true);
                                } else {
                                    cache.setStatus(aCacheUri, CacheItem.CacheStatus.NONE);
                                }

                                needsDraw = true;
                            }

                            CacheItem.CacheStatus cacheStatus = cacheItem.status;
                            // Queued entries start downloading only when streaming is allowed and
                            // the item is remote and not live. This does not set needsDraw.
                            if (downloadAllowed && cacheStatus == CacheItem.CacheStatus.QUEUED) {
                                if (item.isRemote() && !item.type.isLiveStream()) {
                                    cache.download(item.uri, false);
                                }
                            } else if ((cacheStatus == CacheItem.CacheStatus.PLAYING || cacheStatus == CacheItem.CacheStatus.STREAMING)
                                    && (!isThisPlaylistPlaying || !isCurrentItem)) {
                                // A PLAYING or STREAMING status left on any item that is not the
                                // current track of the playing list becomes STOPPED.
                                cache.setStatus(aCacheUri, CacheItem.CacheStatus.STOPPED);
                                needsDraw = true;
                            }
                        }

                        // The current track of the playing list gets STREAMING, PLAYING or PAUSED
                        // from the live player, which overrides whatever status was set above.
                        if (isThisPlaylistPlaying && isCurrentItem) {
                            if (audioService.isPlaying()) {
                                if (audioService.isStreaming()) {
                                    cache.setStatus(aCacheUri, CacheItem.CacheStatus.STREAMING);
                                } else {
                                    cache.setStatus(aCacheUri, CacheItem.CacheStatus.PLAYING);
                                }
                            } else if (audioService.isPaused()) {
                                cache.setStatus(aCacheUri, CacheItem.CacheStatus.PAUSED);
                            } else {
                                // A player that is neither playing nor paused leaves the status as
                                // it is and skips the redraw flag.
                                continue;
                            }
                            needsDraw = true;
                        }
                    }
                } else {
                    // No player: only the file checks are done, and each continue skips needsDraw
                    // when nothing changed.
                    final int nItems = playlist.size();
                    for (int i = 0; i < nItems && !isCancelled(); i++) {
                        AudioItem item = playlist.getItem(i);
                        if (item == null) {
                            continue;
                        }
                        String aCacheUri = item.uri;
                        if (cache.contains(aCacheUri)) {
                            CacheItem cacheItem = cache.getCacheItem(aCacheUri);
                            // A flagged entry whose file still exists needs no change; otherwise
                            // its flag is cleared.
                            if (cacheItem.downloaded) {
                                if (storageAvailable && isCachedFile(cache, cacheItem.fileName)) {
                                    continue;
                                }
                                cache.setDownloaded(aCacheUri, false);
                            } else {
                                // An unflagged entry is only looked at when its status is
                                // DOWNLOADED.
                                if (cacheItem.status != CacheItem.CacheStatus.DOWNLOADED) {
                                    continue;
                                }
                                if (storageAvailable && isCachedFile(cache, cacheItem.fileName)) {
                                    cache.setDownloaded(aCacheUri, true);
                                } else {
                                    cache.setStatus(aCacheUri, CacheItem.CacheStatus.NONE);
                                }
                            }
                            needsDraw = true;
                        }
                    }
                }
            }
            // True when at least one entry was changed in a way that affects how rows look.
            return needsDraw;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // The whole list is redrawn only when the run was not cancelled and reported a change;
            // recyclerView is checked because the run can end after the view is gone.
            if (!isCancelled() && result && recyclerView != null) {
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }

        /**
         * Nothing to undo: any changes already made to cache entries stay in place.
         */
        @Override
        protected void onCancelled() {
        }

    }

    /**
     * Asks the manager to build the list from the four track resource arrays and save it
     * afterwards. A blank list carrying the id, source, shuffle mode, repeat mode and item
     * activity class goes to the manager's static slot before the service starts. The result
     * arrives as PLAYLIST_EXPANDED, or as ERROR with ERROR_EXPANDING.
     */
    private void expandPlaylist() {
        // The application context is used so the started service is not tied to this activity
        // instance.
        Intent intent = new Intent("com.mivorio.dev468896.app500418.Podcast_1609844831_40d19fc2be.PlaylistManager.action.EXPAND", null, getApplicationContext(), Podcast_1609844831_40d19fc2be_PlaylistManager.class);
        // The local list shadows the field, so the list shown keeps its contents until
        // PLAYLIST_EXPANDED replaces it.
        Playlist.PlaylistExpander playlistBuilder = new Playlist.PlaylistExpander(this);
        playlistBuilder.id = CONTENT_FOLDER;
        playlistBuilder.source = Playlist.PlaylistSource.MANUAL;
        playlistBuilder.shuffleMode = getPlaybackOrder();
        playlistBuilder.repeatMode = Playlist.RepeatMode.OFF;
        playlistBuilder.activityClassName = AUDIO_ITEMS_CLASS;
        // The built list carries only these settings; the tracks come from the resource ids in the
        // intent extras.
        Playlist playlist = playlistBuilder.build();
        // Must be set before startService, because the manager reads the list from this static
        // slot rather than from the intent.
        Podcast_1609844831_40d19fc2be_PlaylistManager.setCurrentPlaylist(playlist);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILES_RES_ID", R.array.Podcast_1609844831_40d19fc2be_track_files);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TITLES_RES_ID", R.array.Podcast_1609844831_40d19fc2be_track_titles);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Podcast_1609844831_40d19fc2be_track_descriptions);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Podcast_1609844831_40d19fc2be_track_types);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", JSON_FILENAME);
        // Asks the manager to write JSON_FILENAME itself, which is why the PLAYLIST_EXPANDED
        // handler does not call savePlaylistToDisk.
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);
        // Shows the refresh animation now or marks it to start once the menu item exists.
        updateRefreshAnimation();
    }

    /**
     * Attaches the list and cache to the RecyclerView and scrolls back to the saved position. When
     * both the list and the player exist, it starts any pending auto-play: a pending track index
     * takes precedence over the generic track-0 request. Playback starts only if the player is
     * stopped, or paused on another list.
     */
    private void setupAdapter() {
        if (recyclerView == null) {
            return;
        }

        // The adapter is created once with this activity as click, item-click and context-menu
        // listener; later calls only swap the list and cache.
        if (recyclerView.getAdapter() == null) {
            RecyclerView.Adapter listAdapter = new PlaylistAdapter2(this, this, this,
                    playlist, audioCacheService, R.layout.podcast_list_row_podcast_1609844831_40d19fc2be);
            recyclerView.setAdapter(listAdapter);
        } else {
            // Only a non-null cache replaces the adapter's cache here, so a cache that has gone
            // away is not pushed in from this path.
            PlaylistAdapter2 listAdapter = (PlaylistAdapter2) recyclerView.getAdapter();
            if (listAdapter != null) {
                listAdapter.setPlaylist(playlist);
                if (audioCacheService != null) {
                    listAdapter.setCache(audioCacheService);
                }
            }
        }
        // The scroll position is restored on every call, including each time the manager delivers
        // a new list.
        restoreListPosition();

        // Without a list or a player nothing pending is consumed; the player connection handles it
        // when it arrives.
        if (playlist != null && audioService != null) {
            // Example: launched with AutoPlayTrack 5 while the player is paused on another
            // podcast, track 5 starts; if it is paused on this list, nothing starts. The index is
            // dropped either way.
            if (pendingAutoPlayTrack >= 0) {
                boolean isPlaying = playlist.isSamePlaylist(audioService.getPlaylist());
                // isPlaying here means the player holds this same list.
                if (audioService.isStopped() || (audioService.isPaused() && !isPlaying)) {
                    playTrack(pendingAutoPlayTrack);
                }
                pendingAutoPlayTrack = -1;
            } else if (autoPlayPending) {
                boolean isPlaying = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !isPlaying)) {
                    playTrack(0);
                }
            } else {
                // Neither request is pending, so autoPlayPending is left as it is.
                return;
            }
            // Cleared after either kind of request has been handled.
            autoPlayPending = false;
        }
    }

    /**
     * Shuffle mode given to every list this activity builds or receives; as written it yields
     * SEQUENTIAL.
     */
    private Playlist.ShuffleMode getPlaybackOrder() {
        Playlist.ShuffleMode result = Playlist.ShuffleMode.SEQUENTIAL;
        if (result == null) {
            if (playlist != null) {
                result = playlist.shuffleMode;
            } else if (audioService != null) {
                result = audioService.getShuffleMode();
            } else {
                result = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }

        return result;
    }

    /**
     * Scrolls to the row index stored by saveListPosition, or to row 0 when nothing has been
     * stored. getPreferences is private to this activity.
     */
    private void restoreListPosition() {
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            // Defaults to 0 on the first run.
            int listIndex = prefs.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(listIndex);
            }
        }
    }

    /**
     * Stores the first fully visible row, and with a list also its player state name and current
     * index, in this activity's preferences. It does nothing before onCreate has made the layout
     * manager.
     */
    private void saveListPosition() {
        if (layoutManager != null) {
            // Returns -1 when no row is completely visible, for example with an empty list or a
            // row taller than the screen.
            int listIndex = layoutManager.findFirstCompletelyVisibleItemPosition();
            // -1 is stored as 0, so restoreListPosition always gets a valid scroll target.
            if (listIndex == -1) {
                listIndex = 0;
            }

            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                if (editor != null) {
                    editor.putInt("listIndex", listIndex);
                    if (playlist != null) {
                        // Written only when a list exists; the list position is stored either way.
                        editor.putString("playerState", playlist.state.name());
                        editor.putInt("currentTrack", playlist.getCurrentIndex());
                    }
                    // commit is synchronous, so the values are stored before onPause or the
                    // refresh returns.
                    editor.commit();
                }
            }
        }
    }

    /**
     * True only when the player is bound and holds the same playlist as the one shown. prev, next
     * and AudioServiceReceiver use it to choose between driving the player and acting only on the
     * local list.
     */
    private boolean isPlayingThisPlaylist() {
        boolean isThisPlaylistPlaying = false;
        if (audioService != null) {
            if (playlist != null && playlist.isSamePlaylist(audioService.getPlaylist())) {
                isThisPlaylistPlaying = true;
            }
        }
        return isThisPlaylistPlaying;
    }

    /**
     * Below Android M there is no runtime check for writing system settings, so the result is
     * true; from M on, Settings.System.canWrite decides.
     */
    private boolean canWriteSystemSettings() {
        boolean result = false;
        // The version check guards Settings.System.canWrite, which does not exist before API 23.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Settings.System.canWrite(this)) {
                result = true;
            }
        } else {
            result = true;
        }
        return result;
    }

    /**
     * True when the device has a phone radio. A missing TelephonyManager also counts as true, so
     * only a reported PHONE_TYPE_NONE blocks setting a ringtone.
     */
    private boolean isCellularCapable() {
        TelephonyManager telephonyManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Mounted read-write counts; states such as read-only do not.
     */
    private static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Yields "podcast_event": "Podcast" lowercased plus "_event".
     */
    private static String getEventPrefix() {
        return "Podcast".toLowerCase() + "_event";
    }

    /**
     * Expands the refresh item's action view when the item exists and clears the flag. Otherwise
     * it sets refreshSpinning, and onCreateOptionsMenu starts the animation once the item is
     * created.
     */
    private void updateRefreshAnimation() {
        boolean startProgress = true;
        if (refreshMenuItem != null) {
            MenuItemCompat.expandActionView(refreshMenuItem);
            startProgress = false;
        }
        // True only when the item was missing, so a later menu rebuild knows it still has to start
        // the animation.
        refreshSpinning = startProgress;
    }

    /**
     * Records the position of the last colour update; -1 leaves the previous value in place.
     */
    @Override
    protected final void applyColors(int aPosition, int anId) {
        if (aPosition != -1) {
            selectedIndex = aPosition;
        }
    }

    // Group ids match the cases in onContextItemSelected
    @Override
    public final void onCreateItemContextMenu(ContextMenu menu, int position) {
        // Positions outside the list get no menu at all, not even share.
        if (playlist != null && playlist.isValidIndex(position)) {
            AudioItem item = playlist.getItem(position);
            if (item != null) {
                menu.setHeaderTitle(item.title);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            // Without the cache service only the share entry can appear. Every entry uses the row
            // position as its item id, which onContextItemSelected reads back as the playlist
            // index.
            if (audioCacheService != null) {
                // First branch: remote, non-live items that are not cached yet, which can be
                // downloaded or streamed.
                if (item != null && item.isRemote() && !item.isLiveStream() && !audioCacheService.isCached(item.uri)) {
                    if (cacheActionsEnabled) {
                        CacheItem.CacheStatus status = audioCacheService.getStatus(item.uri);
                        // Download entries appear only when the item is not queued, downloading,
                        // downloaded or playing; download-and-play is also hidden while streaming.
                        if (status != CacheItem.CacheStatus.QUEUED && status != CacheItem.CacheStatus.DOWNLOADING
                                && status != CacheItem.CacheStatus.DOWNLOADED && status != CacheItem.CacheStatus.PLAYING) {
                            if (audioCacheService.getStatus(item.uri) != CacheItem.CacheStatus.STREAMING) {
                                menu.add(11, position, 0, R.string.audio_context_menu_download_and_play);
                            }
                            menu.add(12, position, 0, R.string.audio_context_menu_download);
                        }
                    }
                    // Cancel is offered only while the item is downloading.
                    if (audioCacheService.getStatus(item.uri) == CacheItem.CacheStatus.DOWNLOADING) {
                        menu.add(13, position, 0, R.string.audio_context_menu_cancel_download);
                    }
                    // Stream is hidden while streaming, downloading, downloaded or playing.
                    CacheItem.CacheStatus streamStatus = audioCacheService.getStatus(item.uri);
                    if (streamStatus != CacheItem.CacheStatus.STREAMING && streamStatus != CacheItem.CacheStatus.DOWNLOADING
                            && streamStatus != CacheItem.CacheStatus.DOWNLOADED && streamStatus != CacheItem.CacheStatus.PLAYING) {
                        menu.add(14, position, 0, R.string.audio_context_menu_stream);
                    }
                    // The current track is the list's current index while the player holds this
                    // same list.
                    boolean isCurrentTrack = audioService != null
                            && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position);
                    if (isCurrentTrack && audioService.isPlaying()) {
                        menu.add(16, position, 0, R.string.audio_context_menu_pause);
                    }
                    // Stop needs a playing or paused current track, and rewind is offered when the
                    // player is past position 0. For other tracks, rewind depends on the saved
                    // cache position.
                    if (isCurrentTrack && (audioService.isPlaying() || audioService.isPaused())) {
                        menu.add(17, position, 0, R.string.audio_context_menu_stop);
                        if (audioService != null && audioService.getPosition() > 0) {
                            menu.add(18, position, 0, R.string.audio_context_menu_rewind);
                        }
                    } else if (audioCacheService.getPosition(item.uri) > 0) {
                        // Lets a track that is not playing be reset to the start of its saved
                        // position.
                        menu.add(18, position, 0, R.string.audio_context_menu_rewind);
                    }
                } else {
                    // Second branch: local, live or already cached items, which are played
                    // directly.
                    boolean isCurrentTrack = audioService != null
                            && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position);
                    // This branch reads the list's own state, not the player's.
                    AudioService.PlaybackState state = playlist.state;
                    // Play is hidden only for the current track while it is playing.
                    if (!isCurrentTrack || state != AudioService.PlaybackState.Playing) {
                        menu.add(15, position, 0, R.string.audio_context_menu_play);
                    }
                    if (isCurrentTrack) {
                        // Pause is offered while playing or still preparing.
                        if (state == AudioService.PlaybackState.Playing || state == AudioService.PlaybackState.Preparing) {
                            menu.add(16, position, 0, R.string.audio_context_menu_pause);
                        }
                        // Stop is offered for any current-track state except Stopped.
                        if (state != AudioService.PlaybackState.Stopped) {
                            menu.add(17, position, 0, R.string.audio_context_menu_stop);
                        }
                        if (audioService != null && audioService.getPosition() > 0) {
                            menu.add(18, position, 0, R.string.audio_context_menu_rewind);
                        }
                    } else if (audioCacheService.getPosition(item.uri) > 0) {
                        menu.add(18, position, 0, R.string.audio_context_menu_rewind);
                    }
                    // Only cached items offer delete.
                    if (item != null && audioCacheService.isCached(item.uri)) {
                        menu.add(19, position, 0, R.string.audio_context_menu_delete);
                    }
                }
            }
            // Share is offered for every valid row, whatever the cache state.
            if (shareEnabled) {
                menu.add(4, position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    protected final boolean isHomeActivity() {
        return false;
    }

    /**
     * Names of the activity classes, read from the activity_000_classes array.
     */
    @Override
    public final String[] getActivityClasses() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected final String getActivityType() {
        return "Podcast";
    }

    @Override
    protected final String getActivityTitle() {
        return getString(R.string.Podcast_1609844831_40d19fc2be_activity_title);
    }

    /**
     * Used as the playlist id in both build paths, so lists from onCreate and from expandPlaylist
     * count as the same playlist.
     */
    private final static String CONTENT_FOLDER = "Podcast_1609844831_40d19fc2be/podcast_playlist_222";
    /**
     * Class name of the episode activity, the same class that onItemClick and goto_current_track
     * open.
     */
    private final static String AUDIO_ITEMS_CLASS = "com.mivorio.dev468896.app500418.Podcast_1609844831_40d19fc2be" + "_Episode";
    /**
     * Key under which setRepeatMode stores the enum name.
     */
    private final static String REPEAT_MODE_SETTING = "REPEAT_MODE";
    /**
     * Name of the shared preferences file that setRepeatMode writes to.
     */
    private final static String COMMON_PREFERENCES = "com.mivorio.dev468896.app500418.SoundBoardActivity";
    /**
     * Dialog ids for showDialog and removeDialog: 2 shows the track info, 3 shows the progress
     * while it is fetched.
     */
    private static final int DIALOG_TRACK_INFO = 2;
    private final static int DIALOG_GETTING_TRACK_INFO = 3;
    /**
     * Request code for the system write-settings screen; onActivityResult matches on it.
     */
    final static int REQUEST_CODE_PERMISSION_WRITE_SETTINGS = 50;

    /**
     * Delegates to the shared static policy with the key "none".
     */
    @Override
    protected final boolean isAdEnabled() {
        return adPolicy.isEnabled(this, "none");
    }

    /**
     * Sets R.layout.audio_main as the content view.
     */
    @Override
    protected final void setContentLayout() {
        setContentView(R.layout.audio_main);
    }

    /**
     * Runs the base ad loading, then puts a banner into contentAdLayout.
     */
    @Override
    public final void loadAds() {
        super.loadAds();
        AdLoader.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    /**
     * Only the write-settings request is handled here. If the right is now granted and a request
     * is pending, the flow continues with the storage permission step; otherwise the pending
     * request is dropped. Every result is still passed to super.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode) {
            case REQUEST_CODE_PERMISSION_WRITE_SETTINGS:
                // Checked again after returning, because the user may leave the settings screen
                // without granting anything.
                if (canWriteSystemSettings()) {
                    // Both values must still be set; a cancelled flow has reset them to -1.
                    if (pendingPermissionRequest != -1 && pendingRingtoneTrack != -1) {
                        requestStoragePermission(pendingPermissionRequest, pendingRingtoneTrack);
                    }
                } else {
                    // Without the right there is nothing to continue, so the pending track is
                    // forgotten.
                    pendingPermissionRequest = -1;
                    pendingRingtoneTrack = -1;
                }
                break;
        }
        // Called for every request code, including 50, after the local handling.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Handles the player buttons. Play, pause and stop need the bound player. prev and next drive
     * the player when it holds this list, and otherwise only move the selection in the local list
     * and redraw. The repeat indicator steps to the next mode after the one getRepeatMode reports.
     */
    @Override
    public void onClick(View view) {
        // A null view is ignored.
        if (view == null) {
            return;
        }

        int viewId = view.getId();
        Intent intent;
        // Play resumes the list's current index, or 0 when there is no list.
        if (viewId == R.id.play) {
            if (audioService != null) {
                // The list is set first so the index in the play intent refers to it.
                audioService.setPlaylist(playlist);
                audioService.playerType = 2;
                intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                int trackIndex;
                if (playlist != null) {
                    trackIndex = playlist.getCurrentIndex();
                } else {
                    trackIndex = 0;
                }
                intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
                intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
                startService(intent);
                getEventPrefix();
                getString(R.string.Podcast_1609844831_40d19fc2be_activity_title);
            }

        } else if (viewId == R.id.pause) {
            // Pause and stop go to the player as service intents and do nothing before binding.
            if (audioService != null) {
                intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                startService(intent);
            }

        } else if (viewId == R.id.stop) {
            if (audioService != null) {
                intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                startService(intent);
            }

        } else if (viewId == R.id.prev) {
            // When the player holds this list, it moves the track itself and its broadcasts update
            // the rows.
            if (isPlayingThisPlaylist()) {
                intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                startService(intent);
            } else {
                // Not playing this list: only the local selection moves, and the adapter is
                // redrawn to show it.
                if (playlist != null) {
                    // previous and next change the list's current index; next is told the move was
                    // manual.
                    playlist.previous();
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }

        } else if (viewId == R.id.next) {
            if (isPlayingThisPlaylist()) {
                intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                startService(intent);
            } else {
                if (playlist != null) {
                    // MANUAL is the advance reason for button presses, as opposed to automatic
                    // advancing.
                    playlist.next(Playlist.AdvanceReason.MANUAL);
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }

        } else if (viewId == R.id.indicator_shuffle) {
            Playlist.ShuffleMode newOrder;
            if (getPlaybackOrder() == Playlist.ShuffleMode.SEQUENTIAL) {
                newOrder = Playlist.ShuffleMode.SHUFFLE;
                getString(R.string.audio_shuffle_is_on);
            } else {
                newOrder = Playlist.ShuffleMode.SEQUENTIAL;
                getString(R.string.audio_shuffle_is_off);
            }

        } else if (viewId == R.id.indicator_repeat) {
            // OFF goes to ONE_TRACK, ONE_TRACK to ALL_TRACKS, and ALL_TRACKS back to OFF; each
            // step stores the mode and shows its notice.
            Playlist.RepeatMode newMode = Playlist.RepeatMode.OFF;
            Playlist.RepeatMode oldMode = getRepeatMode();
            // The starting point is the value getRepeatMode returns.
            switch (oldMode) {
                case OFF:
                    newMode = Playlist.RepeatMode.ONE_TRACK;
                    setRepeatMode(newMode, getString(R.string.repeating_current_song));
                    break;
                case ONE_TRACK:
                    newMode = Playlist.RepeatMode.ALL_TRACKS;
                    setRepeatMode(newMode, getString(R.string.repeating_all_songs));
                    return;
                case ALL_TRACKS:
                    newMode = Playlist.RepeatMode.OFF;
                    setRepeatMode(newMode, getString(R.string.repeat_is_off));
                    break;
            }
        }
    }

    /**
     * Runs the action chosen in the row context menu. The item id is the row position (see
     * onCreateItemContextMenu) and the group id selects the action. Groups not listed fall through
     * to super.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The item id doubles as the playlist index for every group.
        int menuId = item.getItemId();
        // Items without an id are left to the base class.
        if (menuId == -1) {
            return super.onContextItemSelected(item);
        }
        boolean handled = false;
        // Groups: 6 track info, 4 share, 1–3 ringtone/notification/alarm, 11 download and play, 12
        // download, 13 cancel download, 14 stream, 15 play, 16 pause, 17 stop, 18 rewind, 19
        // delete download.
        switch (item.getGroupId()) {
            case 6:
                // track info
                if (playlist != null) {
                    // The fetch itself starts in onPrepareDialog, which reads trackInfoItem.
                    AudioItem audioItem = playlist.getItem(menuId);
                    if (audioItem != null) {
                        // Must be set before showDialog, because onPrepareDialog runs inside that
                        // call.
                        trackInfoItem = audioItem;
                        showDialog(DIALOG_GETTING_TRACK_INFO);
                    }
                }
                handled = true;
                break;
            case 4:
                // share
                if (shareEnabled) {
                    String aSubject = null;
                    Intent shareIntent = null;
                    AudioItem item2 = null;
                    if (playlist != null) {
                        item2 = playlist.getItem(menuId);
                        if (item2 != null) {
                            // Builds the same text the share option uses for a non-playing track.
                            aSubject = describeTrack(item2);
                            // Falls back to the activity title when the built text is empty.
                            if (aSubject.length() == 0) {
                                aSubject = getString(R.string.listening_to, ActivityUtils.getActivityTitle(this, nowPlayingIndex));
                            }
                            // Plain-text ACTION_SEND lets the user choose any app that accepts
                            // shared text.
                            shareIntent = new Intent(Intent.ACTION_SEND);
                            shareIntent.setType("text/plain");
                            shareIntent.putExtra(Intent.EXTRA_TEXT, aSubject);

                        } else {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                        }

                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    if (shareIntent != null) {
                        startActivity(shareIntent);
                    }
                }
                handled = true;
                break;
            case 1:
                // set as ringtone
                handled = true;
                // The event is consumed even when the feature is switched off.
                if (ringtoneEnabled) {
                    // Writing system settings comes first; when it is already allowed, the flow
                    // goes straight to the storage permission step.
                    if (canWriteSystemSettings()) {
                        requestStoragePermission(1, menuId);
                    } else {
                        requestWriteSettingsPermission(1, menuId);
                    }
                }
                break;
            case 2:
                // set as notification sound
                handled = true;
                if (notificationEnabled) {
                    if (canWriteSystemSettings()) {
                        requestStoragePermission(2, menuId);
                    } else {
                        requestWriteSettingsPermission(2, menuId);
                    }
                }
                break;
            case 3:
                // set as alarm sound
                handled = true;
                if (alarmEnabled) {
                    if (canWriteSystemSettings()) {
                        requestStoragePermission(3, menuId);
                    } else {
                        requestWriteSettingsPermission(3, menuId);
                    }
                }
                break;
            // Play and stream both go through playTrack, which resumes at any stored cache
            // position.
            case 15:
                // play
                playTrack(menuId);
                getEventPrefix();
                getString(R.string.Podcast_1609844831_40d19fc2be_activity_title);
                handled = true;
                break;
            // Download and play: for a remote, non-live item, a play PendingIntent for this row is
            // built and handed to the cache, which can send it once the download is done.
            case 11:
                // download and play
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(menuId);
                    // Local and live items are ignored but the event still counts as handled.
                    if (audioItem != null && audioItem.isRemote() && !audioItem.type.isLiveStream()) {
                        // A fresh request code keeps this PendingIntent from being merged with one
                        // for another row.
                        int id = RequestCodes.next();
                        PendingIntent autoPlayIntent = getPlayPendingIntent(this, playlist, menuId, audioItem.title, id);
                        if (autoPlayIntent != null) {
                            if (audioCacheService != null) {
                                // Bound cache: the call goes directly to the service.
                                audioCacheService.download(audioItem.uri, false, true, autoPlayIntent);
                            } else {
                                // Unbound cache: the same request is sent as a DOWNLOAD intent
                                // with the autoplay extras, which also starts the service.
                                Intent downloadIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                downloadIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", audioItem.uri);
                                downloadIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", true);
                                downloadIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY_INTENT", autoPlayIntent);
                                startService(downloadIntent);
                            }
                            getEventPrefix();
                            getString(R.string.Podcast_1609844831_40d19fc2be_activity_title);
                        } else {
                            Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                        }
                    }
                }
                handled = true;
                break;
            // Plain download: the same two paths without an autoplay intent.
            case 12:
                // download
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(menuId);
                    if (audioItem != null && audioItem.isRemote() && !audioItem.type.isLiveStream()) {
                        if (audioCacheService != null) {
                            // The second argument is false here, as in the download-and-play call
                            // and in CacheRefreshTask.
                            audioCacheService.download(audioItem.uri, false);
                        } else {
                            Intent downloadIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                            downloadIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", audioItem.uri);
                            downloadIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
                            startService(downloadIntent);
                        }
                    }
                }
                handled = true;
                break;
            // Cancelling a download needs the bound cache; without it nothing is sent.
            case 13:
                // cancel download
                if (playlist != null && audioCacheService != null) {
                    AudioItem audioItem = playlist.getItem(menuId);
                    if (audioItem != null) {
                        audioCacheService.cancelDownload(audioItem.uri);
                    }
                }
                handled = true;
                break;
            // Streaming goes through the same playTrack as play.
            case 14:
                // stream
                playTrack(menuId);
                getEventPrefix();
                getString(R.string.Podcast_1609844831_40d19fc2be_activity_title);
                handled = true;
                break;
            // Pause and stop act only when the player holds this list and the row is its current
            // track; other rows are ignored.
            case 16:
                // pause
                if (audioService != null && playlist != null) {
                    // Compared by playlist identity, not by object.
                    if (playlist.isSamePlaylist(audioService.getPlaylist())) {
                        // The row must be the current track, so a stale menu on another row does
                        // not pause the current one.
                        if (playlist.isCurrentIndex(menuId)) {
                            audioService.playerType = 2;
                            audioService.setAutoPlay(true);
                            Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                            startService(intent);
                        }
                    }
                }
                handled = true;
                break;
            // Same guard as pause, with the stop action.
            case 17:
                // stop
                if (audioService != null && playlist != null) {
                    if (playlist.isSamePlaylist(audioService.getPlaylist())) {
                        if (playlist.isCurrentIndex(menuId)) {
                            audioService.playerType = 2;
                            audioService.setAutoPlay(true);
                            Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                            startService(intent);
                        }
                    }
                }
                handled = true;
                break;
            // Rewind resets a track to the start. For the current track of the playing list the
            // player seeks to 0 and the stored position is reset; for any other row only the
            // stored cache position is reset.
            case 18:
                // rewind
                if (audioService != null && playlist != null) {
                    // Records whether anything was reset, so the redraw happens only then.
                    boolean rewound = false;
                    if (playlist.isSamePlaylist(audioService.getPlaylist())) {
                        if (playlist.isCurrentIndex(menuId)) {
                            // The current track is marked rewound even when the cache is missing,
                            // because the player seek alone already changes it.
                            rewound = true;
                            audioService.playerType = 2;
                            audioService.setAutoPlay(true);
                            // The live player jumps to 0 straight away.
                            audioService.seekTo(0);
                            if (audioCacheService != null) {
                                audioCacheService.setPosition(playlist.getUri(menuId), 0);
                            }

                        } else if (audioCacheService != null) {
                            // A non-current row of the playing list only loses its saved position.
                            audioCacheService.setPosition(playlist.getUri(menuId), 0);
                            rewound = true;
                        }
                    } else if (audioCacheService != null) {
                        // Same reset when the player holds another list.
                        audioCacheService.setPosition(playlist.getUri(menuId), 0);
                        rewound = true;
                    }
                    // Redraws the rows so any position shown for the track updates.
                    if (rewound) {
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                handled = true;
                break;
            // Delete download: sent directly to a bound cache, or as a DELETE intent that also
            // starts the cache service.
            case 19:
                // delete download
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(menuId);
                    if (audioItem != null) {
                        if (audioCacheService != null) {
                            audioCacheService.delete(audioItem.uri);
                        } else {
                            Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", audioItem.uri);
                            startService(intent);
                        }
                    }
                }
                handled = true;
                break;

        }
        // Handled groups return true; anything else is passed to the base class.
        if (handled) {
            return true;
        } else {
            return super.onContextItemSelected(item);
        }
    }

    /**
     * Sets up the list view, restores the dialog and refresh state, and gets a playlist. If the
     * manager is not busy, an expandable list is loaded from disk and a fixed list is built from
     * the track arrays right away. If the manager is still loading or expanding, only the flags
     * and the refresh animation are set, and the manager's broadcast delivers the list later.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed before onStart registers the receivers.
        broadcastManager = LocalBroadcastManager.getInstance(this);

        setActivityTitle(R.string.Podcast_1609844831_40d19fc2be_activity_title);
        // The recycler and its layout manager are created before any playlist, because
        // setupAdapter and playTrack read them.
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        // Rows never change the RecyclerView's own size, so it can skip relayout when the contents
        // change.
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        boolean showingProgressDialog = false;

        // Restores everything onSaveInstanceState wrote, including the dialog text, so the dialogs
        // re-created by the platform show the same content.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            // A saved fetch item means the progress dialog was open; this keeps the playlist load
            // below from using a one-day max age.
            trackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            if (trackInfoItem != null) {
                showingProgressDialog = true;
            }
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            // The status text is reapplied through setTrackTitle so the view shows it again.
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            // Restored so the refresh animation restarts once the menu item exists.
            refreshSpinning = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        // The launch intent is read only on a fresh start, so a recreated activity does not
        // auto-play again.
        Intent intent = getIntent();
        if (intent != null && savedInstanceState == null) {
            // -1 means no auto-play was asked for.
            pendingAutoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }

        // Cleared on every creation; nothing here sets it back to true.
        autoPlayPending = false;
        // The manager is asked only when it is idle; otherwise its running work ends in a
        // broadcast that PlaylistManagerReceiver handles.
        if (!Podcast_1609844831_40d19fc2be_PlaylistManager.isLoadingOrExpanding(this)) {
            // Decided from the track type and file arrays.
            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Podcast_1609844831_40d19fc2be_track_types,
                    R.array.Podcast_1609844831_40d19fc2be_track_files);
            // Expandable lists need the refresh action and are loaded from the saved JSON first.
            if (playlistExpandable) {
                // The refresh item stays in the menu so the list can be expanded again on demand.
                needRefreshAction = true;
                long maxAgeMillis = 0;
                // True only when neither the info dialog nor the progress dialog is being
                // restored.
                boolean huh = !showingTrackInfo;
                if (huh) {
                    huh = !showingProgressDialog;
                }
                if (huh) {
                    // Example: a plain start passes 86400000 (one day), while a restore with the
                    // info dialog open passes 0.
                    maxAgeMillis = 86400000;
                }

                // The answer arrives as PLAYLIST_LOADED, or as PLAYLIST_NOT_LOADED, which expands
                // the list from scratch.
                loadPlaylistFromDisk(maxAgeMillis);
            } else {
                // Fixed lists are built in place from the four arrays with the same id and
                // settings as expandPlaylist uses.
                Playlist.PlaylistExpander newBuilder = new Playlist.PlaylistExpander(this);
                newBuilder.id = CONTENT_FOLDER;
                newBuilder = newBuilder.addTracks(this,
                        R.array.Podcast_1609844831_40d19fc2be_track_files,
                        R.array.Podcast_1609844831_40d19fc2be_track_titles,
                        R.array.Podcast_1609844831_40d19fc2be_track_descriptions,
                        R.array.Podcast_1609844831_40d19fc2be_track_types);
                newBuilder.source = Playlist.PlaylistSource.MANUAL;
                newBuilder.shuffleMode = getPlaybackOrder();
                newBuilder.repeatMode = Playlist.RepeatMode.OFF;
                newBuilder.activityClassName = AUDIO_ITEMS_CLASS;
                // The list exists before setupAdapter, so the adapter starts out with rows.
                playlist = newBuilder.build();
                // The player may not be bound yet, in which case setupAdapter defers auto-play to
                // the player connection.
                setupAdapter();
            }
        } else {
            // On a fresh start the manager's work may come from another instance, so the
            // expandable flag is worked out again here; after recreation the saved value is kept.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this,
                        R.array.Podcast_1609844831_40d19fc2be_track_types,
                        R.array.Podcast_1609844831_40d19fc2be_track_files);
                needRefreshAction = playlistExpandable;
            }
            // A running expansion shows the refresh animation until PLAYLIST_EXPANDED or
            // ERROR_EXPANDING stops it.
            if (Podcast_1609844831_40d19fc2be_PlaylistManager.isExpanding(this)) {
                updateRefreshAnimation();
            }
        }
        // Hardware volume keys on this screen adjust media volume.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // The banner is loaded here as well as in loadAds.
        AdLoader.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));
        // Records the current display rotation.
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }
    }

    /**
     * Builds the two dialogs. The info dialog keeps its inflated view in trackInfoView, so
     * onPrepareDialog can fill it and onSaveInstanceState can read its scroll. The progress
     * dialog's cancel stops the running fetch. Other ids go to the base class.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case DIALOG_TRACK_INFO:
                // Inflated once per dialog creation; onPrepareDialog fills it each time the dialog
                // is shown.
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);

                // Cancelable, so back dismisses it through the cancel listener.
                dialog = new AlertDialog.Builder(this).setCancelable(true)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // OK and cancel both clear the flag, so a later rotation does not
                                // bring the dialog back.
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
            case DIALOG_GETTING_TRACK_INFO:
                // An indeterminate spinner, since the fetch gives no progress figures.
                ProgressDialog progress = new ProgressDialog(this);
                dialog = progress;
                progress.setMessage(getString(R.string.getting_track_info));
                progress.setIndeterminate(true);
                progress.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Cancelling after the task has finished does nothing, because
                        // showTrackInfoDialog has already cleared the task.
                        if (trackInfoTask != null) {
                            trackInfoTask.cancel(true);
                            trackInfoTask = null;
                            trackInfoItem = null;
                            // Removed so the next request builds a new dialog and onPrepareDialog
                            // starts a new fetch.
                            removeDialog(DIALOG_GETTING_TRACK_INFO);
                        }
                    }
                });
                break;
            default:
                // Unknown ids go to the base class.
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    /**
     * Inflates the options menu. When displayRotationEnabled is set, share is pinned to the action
     * bar with its icon; otherwise it is removed. The refresh item is kept only when
     * needRefreshAction is set, and a pending refresh animation is started on it here.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.podcast_list_options_menu, menu);
        // The share item is removed entirely when the flag is off.
        if (displayRotationEnabled) {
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

        // The refresh item is looked up again after each inflation, because the old MenuItem
        // belongs to the old menu.
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            // Starts an animation that was asked for before the menu existed.
            if (refreshSpinning) {
                updateRefreshAnimation();
            }
        } else {
            // Dropping the reference makes updateRefreshAnimation fall back to setting the flag.
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        // The base class gets the inflater as well as the menu.
        return super.createOptionsMenu(inflater, menu);
    }

    /**
     * Stops any running info fetch and drops the player reference. Unbinding is done in onStop,
     * not here.
     */
    @Override
    public void onDestroy() {
        // Cancelling with interrupt stops a task whose result could no longer be shown.
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        trackInfoItem = null;

        // Cleared so later callbacks do not talk to a player this activity no longer owns.
        audioService = null;

        super.onDestroy();

    }

    /**
     * Handles the options menu. Share builds text from the player's now-playing text and uri, or
     * from the list's current item when nothing is prepared. Repeat items need a list,
     * goto_current_track opens the episode screen for the playing track, and refresh saves the
     * scroll position and expands the list again. Items left unhandled go to the base class.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        Intent intent;
        switch (item.getItemId()) {
            case R.id.share:
                // Starts empty so the activity-title fallback applies when nothing describes a
                // track.
                String songInfo = "";
                // A prepared player is the source of the text; otherwise the list's current item
                // is described.
                if (audioService != null && audioService.isPrepared()) {
                    String aTitle = audioService.getNowPlayingText();
                    // The placeholder "no track" text is not shared as if it were a title.
                    if (aTitle != null && aTitle.length() > 0 &&
                            !aTitle.equals(getString(R.string.no_track))) {
                        songInfo = getString(R.string.listening_to, aTitle);
                    }
                    // The uri is appended after a space when there is text, or used alone.
                    AudioItem audioItem = audioService.getCurrentItem();
                    if (audioItem != null) {
                        if (songInfo.length() > 0) {
                            songInfo += " ";
                        }
                        songInfo += audioItem.uri;
                    }

                } else {
                    // -1 means no current item, so the fallback text is used.
                    if (playlist != null && playlist.getCurrentIndex() != -1) {
                        songInfo = describeTrack(playlist.getCurrentItem());
                    }
                }

                // Example: with a prepared player titled "Ep 3", the text is listening_to("Ep 3")
                // followed by a space and the uri.
                String aSubject = songInfo;
                // Empty text falls back to listening_to with the activity title.
                if (songInfo.length() == 0) {
                    aSubject = getString(R.string.listening_to, ActivityUtils.getActivityTitle(this, nowPlayingIndex));
                }
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, aSubject);
                startActivity(shareIntent);
                handled = true;
                break;
            case R.id.shuffle_mode_on:
                Playlist.ShuffleMode aPlaybackOrder = Playlist.ShuffleMode.SHUFFLE;
                break;
            case R.id.shuffle_mode_off:
                aPlaybackOrder = Playlist.ShuffleMode.SEQUENTIAL;
                break;
            // Each repeat item applies its mode with no toast and is handled only when a list
            // exists.
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                    setRepeatMode(repeatMode, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    Playlist.RepeatMode repeatMode = Playlist.RepeatMode.ONE_TRACK;
                    setRepeatMode(repeatMode, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    Playlist.RepeatMode repeatMode = Playlist.RepeatMode.ALL_TRACKS;
                    setRepeatMode(repeatMode, null);
                    handled = true;
                }
                break;
            // Opens the episode screen for the track playing from this list; otherwise it shows a
            // no_current_track toast.
            case R.id.goto_current_track:
                boolean showMsg = true;
                if (playlist != null && audioService != null) {
                    boolean isThisPlaylistPlaying = playlist.isSamePlaylist(audioService.getPlaylist());
                    int index = playlist.getCurrentIndex();
                    // Both conditions must hold; they are the same ones that decide whether
                    // onPrepareOptionsMenu shows this item.
                    if (isThisPlaylistPlaying && index != -1) {
                        intent = new Intent(this, Podcast_1609844831_40d19fc2be_Episode.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("TRACK_INDEX", index);
                        // The episode screen reads the list from the manager's static slot, so it
                        // is set before the launch.
                        Podcast_1609844831_40d19fc2be_PlaylistManager.setCurrentPlaylist(playlist);
                        startActivity(intent);
                        showMsg = false;
                    }
                }
                if (showMsg) {
                    Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                }
                handled = true;
                break;
            // Opens PodcastPreferences, where onStart reads the player type from.
            case R.id.preferences:
                intent = new Intent(this, PodcastPreferences.class);
                startActivity(intent);
                handled = true;
                break;
            // Stop is sent to the player only when it is bound, but the item counts as handled
            // either way.
            case R.id.stop:
                if (audioService != null) {
                    intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                handled = true;
                break;
            // Refresh stores the scroll position first, so restoreListPosition returns there when
            // the new list arrives.
            case R.id.refresh:
                // Must come before expandPlaylist, because the new list's setupAdapter restores
                // from these stored values.
                saveListPosition();
                // Also starts the refresh animation, which PLAYLIST_EXPANDED or ERROR_EXPANDING
                // stops.
                expandPlaylist();
                getEventPrefix();
                getString(R.string.Podcast_1609844831_40d19fc2be_activity_title);
                handled = true;
                break;
        }
        // Unhandled items, including the shuffle ones, go to the base class.
        if (handled) {
            return true;
        } else {
            boolean result = super.onOptionsItemSelected(item);
            return result;
        }
    }

    /**
     * Saves the scroll position and list state each time the screen leaves the foreground, and
     * clears the retain flag.
     */
    @Override
    public void onPause() {
        super.onPause();
        // Saved on every pause, so the position survives a process kill as well as a refresh.
        saveListPosition();
        retainingInstance = false;
    }

    /**
     * Fills the info dialog from the trackInfo fields, or starts the fetch for the progress
     * dialog. In the info dialog, each of artist, album, year, status and description shows its
     * heading, divider and text only when the text is non-empty, and hides all three otherwise.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        // Filled only while showingTrackInfo is true and the view has been inflated.
        if (id == DIALOG_TRACK_INFO) {
            // A dialog the user has already closed is left as it is.
            if (showingTrackInfo && trackInfoView != null) {
                TextView textView = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (textView != null) {
                    String aText = trackInfoTitle;
                    // A missing title shows the track_has_no_title text instead.
                    if (aText == null || aText.length() == 0) {
                        aText = getString(R.string.track_has_no_title);
                    }
                    textView.setText(aText);
                }
                View headingView = trackInfoView.findViewById(R.id.artist_heading);
                View lineView = trackInfoView.findViewById(R.id.artist_line);
                textView = (TextView) trackInfoView.findViewById(R.id.artist_text);

                // Artist section: heading, divider and text are shown or hidden together.
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (headingView != null) {
                        headingView.setVisibility(View.VISIBLE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoArtist);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (headingView != null) {
                        headingView.setVisibility(View.GONE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
                // Album section, with the same show or hide rule as artist.
                headingView = trackInfoView.findViewById(R.id.album_heading);
                lineView = trackInfoView.findViewById(R.id.album_line);
                textView = (TextView) trackInfoView.findViewById(R.id.album_text);

                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (headingView != null) {
                        headingView.setVisibility(View.VISIBLE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoAlbum);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (headingView != null) {
                        headingView.setVisibility(View.GONE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }

                // Year section, with the same rule.
                headingView = trackInfoView.findViewById(R.id.year_heading);
                lineView = trackInfoView.findViewById(R.id.year_line);
                textView = (TextView) trackInfoView.findViewById(R.id.year_text);

                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (headingView != null) {
                        headingView.setVisibility(View.VISIBLE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoYear);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (headingView != null) {
                        headingView.setVisibility(View.GONE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }

                // Stream status section, filled by populateTrackInfo from the download result.
                headingView = trackInfoView.findViewById(R.id.shoutcast_heading);
                lineView = trackInfoView.findViewById(R.id.shoutcast_line);
                textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);

                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (headingView != null) {
                        headingView.setVisibility(View.VISIBLE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoShoutcast);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (headingView != null) {
                        headingView.setVisibility(View.GONE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }

                // Description section; only this one restores a scroll offset.
                headingView = trackInfoView.findViewById(R.id.description_heading);
                lineView = trackInfoView.findViewById(R.id.description_line);
                textView = (TextView) trackInfoView.findViewById(R.id.description_text);

                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (headingView != null) {
                        headingView.setVisibility(View.VISIBLE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoDescription);
                        textView.setVisibility(View.VISIBLE);
                        // The scroll view is looked up only when there is description text to
                        // scroll.
                        final ScrollView scroll = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scroll != null) {
                            // Posted so the scroll runs after the new text has been laid out;
                            // scrolling before layout would have no height to scroll in.
                            scroll.post(new Runnable() {
                                @Override
                                public void run() {
                                    scroll.scrollTo(0, trackInfoScrollY);
                                }
                            });
                        }
                    }
                } else {
                    if (headingView != null) {
                        headingView.setVisibility(View.GONE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
            }

        } else if (id == DIALOG_GETTING_TRACK_INFO) {
            // Starts the metadata fetch for trackInfoItem; its result ends in showTrackInfoDialog.
            // Live streams are fetched by URL unless the URL equals lastBadHtml, in which case
            // empty info is shown at once. Assets are opened from the playlist's audio folder.
            // Everything else goes through MetadataLoadTask.
            final AudioItem item = trackInfoItem;
            // Without an item there is nothing to fetch, so the progress dialog is removed on the
            // next turn of the main loop.
            if (item != null) {
                // Live streams take the URL fetch; other items are read with a metadata task.
                if (item.type.isLiveStream()) {
                    String urlString = item.uri;
                    // A URL equal to lastBadHtml is not fetched again.
                    if (differsFromLastBadHtml(urlString)) {
                        trackInfoItem = item;
                        Downloader.DownloadListener2 callback = new Downloader.DownloadListener2() {
                            @Override
                            public void onDownloadComplete(DownloadResult data) {
                                showTrackInfoDialog(item, data);
                            }
                        };

                        // The Downloader reports through callback, which goes on to
                        // showTrackInfoDialog.
                        Downloader task = new Downloader(callback);
                        // Stored so a cancel of the progress dialog can stop it.
                        trackInfoTask = task;
                        task.execute(urlString);

                    } else {
                        // Known URL: the dialog opens at once with no stream data.
                        showTrackInfoDialog(item, DownloadResult.empty());
                    }
                } else {
                    trackInfoItem = item;
                    // Both local paths end in this callback, which fills the dialog from the item
                    // alone through DownloadResult.empty().
                    MetadataListener callback = new MetadataListener() {
                        @Override
                        public void onMetadataLoaded(TrackInfo data) {
                            showTrackInfoDialog(item, DownloadResult.empty());
                        }
                    };
                    // Assets are opened from the APK's assets, not from a file path.
                    if (item.isAsset()) {
                        AssetInfoTask extractTask = new AssetInfoTask(callback);
                        trackInfoTask = extractTask;
                        try {
                            String path = item.uri;
                            // Example: folder "f" and uri "a.mp3" open "f/a.mp3"; a null or empty
                            // folder opens "a.mp3".
                            String audioFolder = playlist != null ? playlist.folder : null;
                            if (audioFolder != null && !"".equals(audioFolder)) {
                                path = audioFolder + "/" + path;
                            }
                            // openFd throws IOException when no asset exists at that path.
                            AssetFileDescriptor afd = getAssets().openFd(path);
                            extractTask.execute(afd);
                        } catch (IOException e) {
                            // On failure the task and item are cleared, and the dialog opens with
                            // the item's own text instead of waiting forever.
                            e.printStackTrace();
                            trackInfoTask = null;
                            trackInfoItem = null;
                            if (mainHandler != null) {
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        removeDialog(DIALOG_GETTING_TRACK_INFO);
                                        showTrackInfoDialog(item, DownloadResult.empty());
                                    }
                                });
                            }
                        }
                    } else {
                        // Other non-live items are read by uri.
                        MetadataLoadTask extractTask = new MetadataLoadTask(callback);
                        trackInfoTask = extractTask;
                        extractTask.execute(item.uri);
                    }
                }
            } else {
                // mainHandler is always set, so the removal is posted.
                if (mainHandler != null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            removeDialog(DIALOG_GETTING_TRACK_INFO);
                        }
                    });
                }
            }
        }
    }

    /**
     * Shows goto_current_track only when the player holds this list and the list has a current
     * index, matching the check onOptionsItemSelected makes.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem menuItem = menu.findItem(R.id.goto_current_track);
        if (menuItem != null) {
            boolean show = false;
            if (playlist != null && audioService != null) {
                boolean isThisPlaylistPlaying = playlist.isSamePlaylist(audioService.getPlaylist());
                int index = playlist.getCurrentIndex();
                // Example: the player holds another podcast, so the item is hidden even when this
                // list has a current index.
                if (isThisPlaylistPlaying && index != -1) {
                    show = true;
                }
            }
            menuItem.setVisible(show);
        }

        // The base class still prepares the rest of the menu.
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Completes the ringtone flow after the system permission prompt. Request codes 1, 2 and 3
     * come from requestStoragePermission and pick the ringtone, notification or alarm type. A
     * denial does nothing more. The pending state is cleared after every result, including codes
     * passed to super.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            // An empty results array, which the system sends when the prompt is interrupted,
            // counts as denied.
            case 1: {
                // Only the first result is read, because a single permission was requested.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsRingtone(pendingRingtoneTrack, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            }
            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsRingtone(pendingRingtoneTrack, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;

            case 3:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsRingtone(pendingRingtoneTrack, RingtoneManager.TYPE_ALARM);
                }
                break;

            // Other request codes go to the base class.
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
        // Cleared whatever the outcome, so a later result cannot act on this request.
        pendingPermissionRequest = -1;
        pendingRingtoneTrack = -1;
    }

    /**
     * Only expandable lists react when the screen comes back from stopped. The manager's stored
     * status decides: EXPANDED runs the expansion again, SAVED reloads the file with a one-day max
     * age, and any other status does nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();

        // Fixed lists need no reload, since they are built in onCreate.
        if (playlistExpandable) {
            AdLoader.reset();
            // Read from the manager, not from this activity's fields.
            PlaylistStatus status = Podcast_1609844831_40d19fc2be_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                // Also starts the refresh animation.
                expandPlaylist();

            } else if (status == PlaylistStatus.SAVED) {
                // The same one-day value onCreate uses on a plain start.
                loadPlaylistFromDisk(86400000);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(android.os.Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Marks that a configuration change is keeping state for the next instance; onPause clears the
     * flag.
     */
    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Set before delegating, so the flag is in place while the base class builds the retained
        // object.
        retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * Saves the dialog state, refresh flags and status text that onCreate reads back.
     */
    @Override
    public void onSaveInstanceState(Bundle outstate) {
        super.onSaveInstanceState(outstate);

        // Written only when a fetch is running; its presence on restore means the progress dialog
        // was open.
        if (trackInfoItem != null) {
            outstate.putParcelable("GettingTrackInfo", trackInfoItem);
        }

        // Stored under the same "LastBad7Html" key that onCreate reads.
        outstate.putString("LastBad7Html", lastBadHtml);
        outstate.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll offset is read live from the view, and only when the info dialog is showing.
        if (showingTrackInfo && trackInfoView != null) {
            View scroll = trackInfoView.findViewById(R.id.scrollview);
            if (scroll != null) {
                trackInfoScrollY = scroll.getScrollY();
                outstate.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }

        outstate.putString("TrackInfoTitle", trackInfoTitle);
        outstate.putString("TrackInfoAlbum", trackInfoAlbum);
        outstate.putString("TrackInfoArtist", trackInfoArtist);
        outstate.putString("TrackInfoYear", trackInfoYear);
        outstate.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outstate.putString("TrackInfoDescription", trackInfoDescription);

        // Saved so a recreated menu can restart the refresh animation.
        outstate.putBoolean("StartProgressWhenActionReady", refreshSpinning);
        outstate.putBoolean("NeedRefreshAction", needRefreshAction);
        outstate.putBoolean("PlaylistIsExpandable", playlistExpandable);

        outstate.putString("StatusText", statusText);
    }

    /**
     * Reads the player type, binds the player, starts and binds the cache, and registers the four
     * local receivers. Each step is guarded so that repeated starts do not bind or register twice,
     * and onStop undoes each step.
     */
    @Override
    public void onStart() {
        super.onStart();

        Intent intent;

        // Read on every start, so changes made in PodcastPreferences apply when the user returns.
        playbackMode = PodcastPreferences.getPlayerType(this);
        // No bind is issued while one is bound or already requested, including the request made by
        // playTrack.
        if (!playerBound && !playerBindRequested) {
            playerBindRequested = true;
            // The START action with player type 2; BIND_AUTO_CREATE creates the service if it is
            // not running.
            intent = new Intent("com.mivorio.dev468896.app500418.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
            bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
        }

        // Started as well as bound, so the cache keeps running after onStop unbinds it.
        // BIND_IMPORTANT raises its priority while bound.
        if (!cacheServiceBound && !cacheServiceStarted) {
            cacheServiceStarted = true;
            intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);
            startService(intent);
            bindService(intent, cacheConnection, Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
        } else if (cacheServiceBound && audioCacheService != null) {
            // A cache still bound from earlier gets no new connection callback, so the same file
            // calls as in cacheConnection are made here.
            audioCacheService.mergeAndDelete("audio_cache.dat");
            audioCacheService.setCurrentFile(CACHE_FILENAME);
        }

        // Cache events: download finished or already cached, status change, deletion, file loaded,
        // cancel and error.
        if (audioCacheReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED");
            filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE");
            filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE");
            filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED");
            filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED");
            filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioCacheReceiver = new AudioCacheServiceReceiver();
            if (audioCacheReceiver != null) {
                broadcastManager.registerReceiver(audioCacheReceiver, filter);
            }
        }

        // Player events: state, now-playing text, position, track change and error.
        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev468896.app500418.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null) {
                broadcastManager.registerReceiver(audioServiceReceiver, filter);
            }
        }

        // Results of SetRingtoneService.
        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev468896.app500418.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new SetRingtoneReceiver();
            if (ringtoneReceiver != null) {
                broadcastManager.registerReceiver(ringtoneReceiver, filter);
            }
        }

        // Playlist manager results: loaded, not loaded, saved, expanded and error.
        if (playlistReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.Podcast_1609844831_40d19fc2be.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev468896.app500418.Podcast_1609844831_40d19fc2be.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev468896.app500418.Podcast_1609844831_40d19fc2be.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev468896.app500418.Podcast_1609844831_40d19fc2be.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev468896.app500418.Podcast_1609844831_40d19fc2be.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new PlaylistManagerReceiver();
            if (playlistReceiver != null) {
                broadcastManager.registerReceiver(playlistReceiver, filter);
            }
        }
    }

    /**
     * Undoes onStart and saves the list. An expandable list is written unless the manager is busy,
     * the cache refresh is cancelled, both services are unbound, the four receivers are
     * unregistered, and the view references and refresh animation are dropped.
     */
    @Override
    public void onStop() {
        super.onStop();

        // Fixed lists are built from resources, so only expandable ones are saved.
        if (playlistExpandable) {
            if (!Podcast_1609844831_40d19fc2be_PlaylistManager.isSavingOrExpanding(this)) {
                savePlaylistToDisk();
            }
        }

        // Cancelled so the background run stops touching the cache as it is released.
        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }

        // Clearing playerBindRequested lets the next onStart bind again.
        if (playerBound) {
            unbindService(playerConnection);
            playerBound = false;
            playerBindRequested = false;
        }

        // The adapter lets go of the cache before the service is released, so rows no longer read
        // from it.
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        PlaylistAdapter2 listAdapter = null;
        if (adapter != null) {
            listAdapter = (PlaylistAdapter2) adapter;
            listAdapter.setCache((CacheSnapshot) null);
        }

        // Called whether or not the cache is bound.
        AudioCacheService.release(this, audioCacheService);

        // Also clears cacheServiceStarted, so the next onStart starts and binds again.
        if (cacheServiceBound) {
            unbindService(cacheConnection);
            cacheServiceBound = false;
            cacheServiceStarted = false;
            audioCacheService = null;
        }

        // Every registered receiver is unregistered and nulled, which lets onStart register fresh
        // ones.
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

        // View references are dropped; the setters look them up again when needed.
        trackTitleView = null;
        seekBar = null;
        // Also clears refreshSpinning, so a rebuilt menu does not restart the animation.
        stopRefreshAnimation();
    }

    @Override
    protected void onUserLeaveHint() {
    }

    /**
     * Turns the manager's broadcasts into list updates. LOADED and EXPANDED take the manager's
     * current list, apply the repeat and shuffle modes, merge it with the player's list, rebuild
     * the adapter and refresh the menu; LOADED also saves the list back to disk. NOT_LOADED starts
     * an expansion, SAVED does nothing, and an ERROR with ERROR_EXPANDING stops the animation and
     * shows a toast.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The list comes from the manager's static slot; the broadcast carries no list.
            if ("com.mivorio.dev468896.app500418.Podcast_1609844831_40d19fc2be.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Decided against the old list before it is replaced: true when the player has no
                // list or holds the same playlist.
                boolean isThisPlaylistPlaying = false;
                if (audioService != null) {
                    if (audioService.getPlaylist() == null ||
                            audioService.getPlaylist().isSamePlaylist(playlist)) {
                        isThisPlaylistPlaying = true;
                    }
                }
                // The repeat and shuffle modes are applied to every incoming list.
                Playlist.RepeatMode newRepeatMode = getRepeatMode();
                Playlist.ShuffleMode aPlaybackOrder = getPlaybackOrder();
                // A null slot leaves the shown list and menu unchanged.
                Playlist aNewList = Podcast_1609844831_40d19fc2be_PlaylistManager.getCurrentPlaylist();
                if (aNewList != null) {
                    // The field is replaced before merging, so mergePlaylist and setupAdapter see
                    // the new list.
                    playlist = aNewList;
                    playlist.repeatMode = newRepeatMode;
                    playlist.shuffleMode = aPlaybackOrder;
                    // Keeps the player's current track and state in the new list.
                    mergePlaylist(playlist);
                    // Also consumes any pending auto-play.
                    setupAdapter();
                    // Writes the merged list back to JSON_FILENAME.
                    savePlaylistToDisk();
                    // The player gets the new list when it was empty or held this playlist.
                    if (isThisPlaylistPlaying) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 2;
                    }
                    supportInvalidateOptionsMenu();
                }

            } else if ("com.mivorio.dev468896.app500418.Podcast_1609844831_40d19fc2be.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // No usable saved file: the list is built from the resource arrays instead.
                expandPlaylist();

            } else if ("com.mivorio.dev468896.app500418.Podcast_1609844831_40d19fc2be.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                boolean isThisPlaylistPlaying = false;
                if (audioService != null) {
                    if (audioService.getPlaylist() == null ||
                            audioService.getPlaylist().isSamePlaylist(playlist)) {
                        isThisPlaylistPlaying = true;
                    }
                }
                // Same steps as LOADED, without saving, because the expansion was asked to save
                // the list itself.
                Playlist.RepeatMode newRepeatMode = getRepeatMode();
                Playlist.ShuffleMode aPlaybackOrder = getPlaybackOrder();
                Playlist aNewList = Podcast_1609844831_40d19fc2be_PlaylistManager.getCurrentPlaylist();
                if (aNewList != null) {
                    playlist = aNewList;
                    playlist.repeatMode = newRepeatMode;
                    playlist.shuffleMode = aPlaybackOrder;
                    mergePlaylist(playlist);
                    setupAdapter();
                    if (isThisPlaylistPlaying) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 2;
                    }
                    supportInvalidateOptionsMenu();
                }
                // Ends the refresh animation whether or not a list arrived.
                stopRefreshAnimation();

            } else if ("com.mivorio.dev468896.app500418.Podcast_1609844831_40d19fc2be.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            } else if ("com.mivorio.dev468896.app500418.Podcast_1609844831_40d19fc2be.PlaylistManager.broadcast.ERROR".equals(action)) {
                // The status is sent as an enum name in the STATUS extra.
                String statusText = intent.getStringExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS");
                if (statusText != null) {
                    // valueOf throws IllegalArgumentException for a name that is not a
                    // PlaylistStatus constant.
                    PlaylistStatus aStatus = PlaylistStatus.valueOf(statusText);
                    switch (aStatus) {
                        case ERROR_EXPANDING:
                            stopRefreshAnimation();
                            // The feed could not be had: say so rather than leave the list empty.
                            Toast.makeText(Podcast_1609844831_40d19fc2be.this, R.string.playback_error_no_playlist, Toast.LENGTH_LONG).show();
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * Receives the ringtone service's result broadcasts; neither outcome changes anything on this
     * screen.
     */
    public class SetRingtoneReceiver
            extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_SET".equals(action)) {
            } else if ("com.mivorio.dev468896.app500418.SetRingtoneService.ERROR".equals(action)) {
            }
        }
    }

    /**
     * Reacts to cache events. A status change redraws the rows, a deletion of an item in this list
     * shows a toast, a LOADED broadcast for either cache file starts a refresh and redraws, and an
     * error with a non-empty message shows it.
     */
    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Status changes redraw every row, since the broadcast is not tied to a position here.
            if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED".equals(action) ||
                    "com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
                String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0 && playlist != null) {
                    playlist.indexOfUri(fromUri);
                }
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED".equals(action)) {
                // The toast appears only when the deleted uri belongs to this list.
                String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0 && playlist != null) {
                    int itemIndex = playlist.indexOfUri(fromUri);
                    if (itemIndex != -1) {
                        Toast.makeText(Podcast_1609844831_40d19fc2be.this, R.string.downloaded_file_deleted, Toast.LENGTH_LONG).show();
                    }
                }

            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED".equals(action)) {
                // Only the two cache file names this screen uses trigger a refresh; others are
                // ignored.
                String aFilename = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILENAME");
                if (aFilename != null) {
                    // Either the old shared file or this screen's own CACHE_FILENAME.
                    if (aFilename.equals("audio_cache.dat") ||
                            aFilename.equals(CACHE_FILENAME)) {
                        // Reconciles every row with the newly loaded cache file before redrawing.
                        startCacheRefresh();
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }

            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED".equals(action)) {
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR".equals(action)) {
                // Empty or missing messages show no toast.
                String aMessage = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
                if (aMessage != null && aMessage.length() > 0) {
                    Toast.makeText(Podcast_1609844831_40d19fc2be.this, aMessage, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Reacts to player broadcasts, but only while the player holds this list. State changes redraw
     * the rows, position changes update the seek bar and elapsed time, and errors replace the
     * title line with the message.
     */
    public class AudioServiceReceiver
            extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Broadcasts about another list are ignored entirely.
            boolean isThisPlaylistPlaying = isPlayingThisPlaylist();
            if (!isThisPlaylistPlaying) {
                return;
            }
            // The rows are redrawn so the playing marker follows the player.
            if ("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED".equals(action)) {
                intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATE");
                intent.getIntExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
            } else if ("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED".equals(action)) {
                // Position updates need the seek bar; the time text is updated only along with it.
                if (seekBar != null) {
                    int seekPosition = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(seekPosition);
                    updateCurrentTime(FormatUtils.formatMilliseconds(seekPosition));
                }

            } else if ("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED".equals(action)) {
            } else if ("com.mivorio.dev468896.app500418.broadcast.ERROR".equals(action)) {
                // The error text is shown in the title line and stored in statusText.
                String aText = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
                if (aText != null) {
                    setTrackTitle(aText);
                }
            }
        }
    }

    /**
     * Negative indexes are ignored. The playlist is handed over through the manager's static
     * setCurrentPlaylist before launch. The episode screen opens through the interstitial helper.
     */
    @Override
    public final void onItemClick(int index) {
        if (index < 0) {
            return;
        }

        final int trackIndex = index;
        final Intent intent = new Intent(this, Podcast_1609844831_40d19fc2be_Episode.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("TRACK_INDEX", trackIndex);
        Podcast_1609844831_40d19fc2be_PlaylistManager.setCurrentPlaylist(playlist);
        AdLoader.showInterstitial(this, new IntentLauncher(this, intent));
    }

    /**
     * Receives the player once bound. If the player already holds a non-empty copy of this
     * playlist, that copy replaces the field and goes to the adapter. If the player holds nothing,
     * it gets this list. A different non-empty list is left alone. Then the cache refresh and any
     * pending auto-play run, and the menu is refreshed.
     */
    private ServiceConnection playerConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // The binder holds the service through a weak reference, so get() can return null; the
            // checks below cover that.
            audioService = (AudioService) ((WeakBinder) service).reference.get();
            playerBound = true;
            // Before the list exists only the menu is refreshed; setupAdapter later handles
            // auto-play.
            if (playlist != null && audioService != null) {
                Playlist newList = audioService.getPlaylist();
                // A list of size 0 counts as empty and is replaced by this one.
                if (newList != null && newList.size() != 0) {
                    // Adopting the player's own object keeps the rows in step with its current
                    // index and state.
                    boolean sameList = playlist.isSamePlaylist(newList);
                    if (sameList) {
                        // The adapter is given the same object, so the rows show the player's
                        // current track.
                        playlist = newList;
                        audioService.playerType = 2;
                        audioService.setAutoPlay(true);
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            PlaylistAdapter2 listAdapter = (PlaylistAdapter2) adapter;
                            listAdapter.setPlaylist(newList);
                        }
                    }
                } else {
                    // The player gets this list so play intents carry indexes into it.
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 2;
                    audioService.setAutoPlay(true);
                }
                // Runs after the player link is set, so the refresh can reconcile playing and
                // paused states.
                startCacheRefresh();
                // A specific track wins over the generic track-0 request; both flags are cleared
                // once used.
                if (pendingAutoPlayTrack >= 0) {
                    playTrack(pendingAutoPlayTrack);
                    pendingAutoPlayTrack = -1;
                    autoPlayPending = false;

                } else if (autoPlayPending) {
                    // Generic auto-play starts the first track.
                    playTrack(0);
                    autoPlayPending = false;
                }
            }
            // goto_current_track may become visible now that the player is known.
            supportInvalidateOptionsMenu();
        }

        // The service reference is kept; only the bound flag is cleared, so onStop does not unbind
        // a connection that is already gone.
        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            playerBound = false;
        }
    };
    /**
     * Receives the cache once bound, switches it to this screen's cache file, gives it to the
     * adapter and starts a refresh. On disconnect the adapter's cache is cleared.
     */
    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // Taken through the weak reference held by the binder.
            audioCacheService = (AudioCacheService) ((WeakBinder) service).reference.get();
            cacheServiceBound = true;
            // Both file calls run on every new connection, before any row reads the cache.
            audioCacheService.mergeAndDelete("audio_cache.dat");
            audioCacheService.setCurrentFile(CACHE_FILENAME);
            // Auto-play is turned on for the player when it holds this list.
            if (audioService != null && playlist != null) {
                boolean sameList = playlist.isSamePlaylist(audioService.getPlaylist());
                if (sameList) {
                    audioService.setAutoPlay(true);
                }
            }
            // The adapter gets the cache so rows can show download state.
            RecyclerView.Adapter adapter = recyclerView.getAdapter();
            if (adapter != null) {
                PlaylistAdapter2 listAdapter = (PlaylistAdapter2) adapter;
                listAdapter.setCache(audioCacheService);
            }
            // Reconciles the rows with the files once the cache is in place.
            startCacheRefresh();
        }

        // Called when the service process goes away unexpectedly, not on unbindService.
        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // Only the flag is cleared, not audioCacheService.
            cacheServiceBound = false;
            trackSource = null;
            // The adapter stops reading cache state until the next connection.
            RecyclerView.Adapter adapter = recyclerView.getAdapter();
            if (adapter != null) {
                PlaylistAdapter2 listAdapter = (PlaylistAdapter2) adapter;
                listAdapter.setCache((CacheSnapshot) null);
            }
        }
    };

    // Toggles the current time display on each tick
    private BlinkTimer blinkTimer = new BlinkTimer(new Runnable() {
        @Override
        public void run() {
            if (currentTimeView != null) {
                // Each tick alternates between visible and invisible; the flag flips only while
                // the view exists, so with no view the phase pauses.
                currentTimeView.setVisibility(textBlinkVisible ? View.VISIBLE : View.INVISIBLE);
                textBlinkVisible = !textBlinkVisible;
            }
        }
    });
    /**
     * shareEnabled and displayRotationEnabled start true; the other flags start false.
     */
    private boolean playerBound, playerBindRequested, ringtoneEnabled, notificationEnabled,
            alarmEnabled, shareEnabled = true, displayRotationEnabled = true, textBlinkVisible = false;
    /**
     * Created during construction on the main thread, so runnables posted to it run there.
     */
    private final Handler mainHandler = new Handler();
    private int selectMask = -536870913;
    private int seekMask = -536870913;
    private int selectedIndexUnused;
    /**
     * Set in onCreate from the default display's rotation; -1 until then.
     */
    private int displayRotation = -1;
    /**
     * Overwritten in onStart from PodcastPreferences.getPlayerType.
     */
    private PlayerType playbackMode = PlayerType.STREAM;

    /**
     * Shows the player's position on the seek bar and reposts itself every 1000 ms while playing.
     * It stops once playback stops, the seek bar is gone or the player is unbound.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (audioService != null) {
                if (seekBar != null) {
                    int seekPosition = audioService.getPosition();
                    // -1 means the player has no position; the bar is set to -1 and the time shows
                    // "0:00".
                    if (seekPosition != -1) {
                        seekBar.setProgress(seekPosition);
                        updateCurrentTime(FormatUtils.formatMilliseconds(seekPosition));
                    } else {
                        // The time text is not formatted from -1 but fixed to "0:00".
                        seekBar.setProgress(seekPosition);
                        updateCurrentTime("0:00");
                    }
                    // Rescheduled only while playing, so a pause or stop ends the updates until
                    // something posts this runnable again.
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(Podcast_1609844831_40d19fc2be.this.progressUpdater, 1000);
                    }
                }
            }
        }
    };

}
