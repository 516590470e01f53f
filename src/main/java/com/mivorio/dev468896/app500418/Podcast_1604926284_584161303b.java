/*
 * Shows a podcast's episode list in a RecyclerView and drives playback, downloads and per-episode
 * actions through a bound AudioService and AudioCacheService. onCreate builds the playlist from
 * resource arrays or asks the playlist manager service to load or expand it.
 * PlaylistManagerReceiver then swaps the result into the shared playlist field, hands over the
 * playing position and refreshes the adapter. onStart binds both services and registers four local
 * receivers, and onStop unbinds and unregisters them. CacheSyncTask checks each episode's cache
 * record against the disk and the player on a background thread, and pendingItem, pendingType and
 * pendingIndex carry dialog and permission state between callbacks.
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
 * Implements the adapter's click and context-menu callbacks itself, so updateList constructs
 * PlaylistAdapter2 with this activity in both listener roles.
 */
public class Podcast_1604926284_584161303b extends MivorioActivity
        implements View.OnClickListener, PlaylistAdapter2.ContextMenuListener, PlaylistAdapter2.ItemClickListener
{
    /**
     * Static, so every instance shares it. When it is false, onCreateItemContextMenu leaves out
     * the download and download-and-play entries for remote episodes that are not cached.
     */
    private static boolean showDownloadOptions = true;

    /**
     * Context-menu group ids. onCreateItemContextMenu adds each entry with one of these as its
     * group and the row position as its item id, and onContextItemSelected dispatches on the
     * group. The ringtone, notification and alarm values also serve as runtime-permission request
     * codes, which is how onRequestPermissionsResult knows which sound type to set.
     */
    private static final int CATEGORY_RINGTONE = 1;
    private static final int CATEGORY_NOTIFICATION = 2;
    private static final int CATEGORY_ALARM = 3;
    private static final int CATEGORY_SHARE = 4;
    private static final int CATEGORY_DOWNLOAD_AND_PLAY = 11;
    private static final int CATEGORY_DOWNLOAD = 12;
    private static final int CATEGORY_CANCEL_DOWNLOAD = 13;
    private static final int CATEGORY_STREAM = 14;
    private static final int CATEGORY_PLAY = 15;
    private static final int CATEGORY_PAUSE = 16;
    private static final int CATEGORY_STOP = 17;
    private static final int CATEGORY_REWIND = 18;
    private static final int CATEGORY_DELETE = 19;
    private static final int CATEGORY_INFO = 6;

    /**
     * Ids of the managed dialogs built in onCreateDialog and filled in onPrepareDialog.
     * GETTING_TRACK_INFO is the progress dialog whose preparation starts the fetch, and
     * EVENT_DETAILS shows the result.
     */
    private static final int DIALOG_EVENT_DETAILS = 2;
    private static final int DIALOG_GETTING_TRACK_INFO = 3;

    /**
     * Static and shared by all instances; isAdEnabled asks it whether ads are on for this screen.
     */
    private static MivorioActivity.AdHelper adHelper = new MivorioActivity.AdHelper();

    /**
     * Set from the WeakBinder in the two ServiceConnections. audioCacheService is cleared in
     * onStop after unbinding, but audioService is only cleared in onDestroy. Between onStop and
     * onDestroy it can therefore still point at a service this activity is no longer bound to.
     */
    private AudioService audioService;
    private AudioCacheService audioCacheService;

    /**
     * The episode list this screen shows. It stays null until onCreate builds it or a
     * PlaylistManagerReceiver broadcast delivers it, which is why most handlers test it first.
     * When a loaded or expanded list arrives, the field is replaced and the adapter and audio
     * service are given the new instance.
     */
    private Playlist playlist;
    /**
     * Passed to ActivityUtils.getActivityTitle to build the fallback share text when no episode
     * description is available; nothing in this class assigns it after this line.
     */
    int lastTrackIndex = -1;

    /**
     * Sound category and row position remembered while the write-settings or storage permission
     * dialogs are open; -1 in either means nothing is pending. onActivityResult and
     * onRequestPermissionsResult read them back, and every outcome resets them, so a later grant
     * cannot apply an old choice.
     */
    private int pendingType = -1;
    private int pendingIndex = -1;
    /**
     * Last position other than -1 passed to applyColors.
     */
    private int pendingTrackIndex;

    /**
     * Last text shown in the track-title view; it is saved as StatusText and shown again in
     * onCreate after recreation.
     */
    private String statusText;

    /**
     * Read from PodcastPreferences in each onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;

    private Toast toast = null;

    private int pendingFlags = -536870913;
    private int lastFlags = -536870913;

    /**
     * serviceBinding is set as soon as bindService is called, and serviceBound once the connection
     * arrives. onStart binds only when both are false, so a bind already in flight is not
     * repeated, and onStop clears both after unbinding. The cache pair works the same way.
     */
    private boolean serviceBound = false;
    private boolean serviceBinding = false;
    private boolean cacheServiceBound;
    private boolean cacheServiceBinding;

    /**
     * Switches for the context-menu actions. onContextItemSelected ignores a ringtone,
     * notification, alarm or share choice whose switch is false, and shareEnabled also decides
     * whether the share entry is added to the menu.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    private boolean shareEnabled = true;

    /**
     * When true, the options menu keeps the share item and shows it as an action with an icon;
     * when false, the item is removed.
     */
    private boolean showShareAction = true;

    /**
     * Each receiver is created and registered with localBroadcastManager in onStart only when it
     * is null, and unregistered and nulled in onStop. Each is therefore registered at most once
     * while the activity is started.
     */
    private AudioServiceReceiver audioServiceReceiver;
    private AudioCacheServiceReceiver cacheServiceReceiver;
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistManagerReceiver;

    /**
     * All four receivers are registered through this manager, so they only receive broadcasts sent
     * through LocalBroadcastManager inside this app's process.
     */
    private LocalBroadcastManager localBroadcastManager;

    private CacheSnapshot cacheListener;

    /**
     * Views looked up lazily by showStatus and setCurrentTimeText. onStop and playTrack null some
     * of them, so the next use calls findViewById again.
     */
    private SeekBar seekBar;
    private TextView currentTimeView;
    private TextView trackTitleView;
    /**
     * Flipped on each blinker tick to alternate the current-time view between visible and
     * invisible.
     */
    private boolean blinkVisible = false;
    /**
     * Created together with the activity, so it posts to the main thread. Background completion
     * paths use it to reach the dialogs and views.
     */
    private final Handler handler = new Handler();
    /**
     * Only the most recently started sync task is kept here, and onStop cancels it.
     */
    private CacheSyncTask cacheSyncTask;
    /**
     * Display rotation recorded at the end of onCreate; -1 until then.
     */
    private int displayRotation = -1;
    /**
     * Auto-play requests: autoPlayTrackIndex comes from the launching intent's AutoPlayTrack
     * extra, with -1 for none, and autoPlayPending asks for the first track. Whichever of
     * updateList or the audio service connection first has both a playlist and a service consumes
     * and clears them.
     */
    private int autoPlayTrackIndex = -1;
    private boolean autoPlayPending;

    /**
     * The episode list and its vertical layout manager. The manager's first fully visible position
     * is saved in onPause and restored in updateList.
     */
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    /**
     * playlistExpandable means the track arrays need the playlist manager to expand them, and
     * needRefreshAction keeps the refresh menu item. progressVisible means a refresh spinner was
     * requested before the menu existed and must be started in onCreateOptionsMenu. All three
     * survive recreation through the saved bundle.
     */
    private boolean playlistExpandable;
    private boolean needRefreshAction;
    private boolean progressVisible;
    /**
     * The refresh item while it is in the menu, null otherwise; showRefreshAction and
     * hideRefreshAction expand or collapse its action view.
     */
    private MenuItem refreshMenuItem;

    /**
     * State of the two track-info dialogs. The trackInfo strings are what onPrepareDialog shows,
     * showingTrackInfo says the details dialog is open, pendingItem is the episode whose info is
     * still being fetched, and trackInfoTask is that fetch. onSaveInstanceState saves them and
     * onCreate reads them back, so an open dialog or pending fetch survives recreation.
     */
    private View trackInfoView;
    boolean showingTrackInfo;
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Compared by isNewHtml with a live stream's uri to decide whether its status page is fetched
     * again. It is volatile, so a write from one thread is seen by reads on another.
     */
    volatile String lastHtml;
    AudioItem pendingItem;
    /**
     * Set in onRetainCustomNonConfigurationInstance and cleared in onPause.
     */
    private boolean retainingInstance;
    TrackInfoTask trackInfoTask;

    /**
     * Starts the refresh spinner by expanding the refresh item's action view. If the menu has not
     * been created yet, it records progressVisible instead, and onCreateOptionsMenu calls this
     * again once refreshMenuItem exists.
     */
    private void showRefreshAction()
    {
        if (refreshMenuItem != null)
        {
            MenuItemCompat.expandActionView(refreshMenuItem);
            progressVisible = false;
        }
        else
            progressVisible = true;
    }

    /**
     * Collapses the spinner if the item exists and clears progressVisible in every case, so a
     * later menu creation does not restart it.
     */
    private void hideRefreshAction()
    {
        if (refreshMenuItem != null)
            MenuItemCompat.collapseActionView(refreshMenuItem);
        progressVisible = false;
    }

    /**
     * Lower-cases the activity type and appends a suffix, so Podcast becomes podcast_event.
     */
    private static String getEventName()
    {
        return "Podcast".toLowerCase() + "_event";
    }

    /**
     * Rebuilds the playlist from the track arrays through the playlist manager. It first publishes
     * an empty expander with this playlist's id and settings as the manager's current playlist. It
     * then sends EXPAND with the four array resource ids, the JSON file name and
     * SAVE_AFTER_EXPANDING. The expanded list comes back as a PLAYLIST_EXPANDED broadcast, and
     * PlaylistManagerReceiver stops the spinner started here.
     */
    private void expandPlaylist()
    {
        Intent intent = new Intent("com.mivorio.dev468896.app500418.Podcast_1604926284_584161303b.PlaylistManager.action.EXPAND",
                null, getApplicationContext(), Podcast_1604926284_584161303b_PlaylistManager.class);

        // Same id, source, modes and episode activity as the list onCreate builds directly when
        // nothing needs expanding, so both paths describe the same playlist.
        Playlist.PlaylistExpander pe = new Playlist.PlaylistExpander(this);
        pe.id = "Podcast_1604926284_584161303b/podcast_playlist_195";
        pe.source = Playlist.PlaylistSource.MANUAL;
        pe.shuffleMode = getShuffleMode();
        pe.repeatMode = Playlist.RepeatMode.OFF;
        pe.activityClassName = "com.mivorio.dev468896.app500418.Podcast_1604926284_584161303b_Episode";
        Podcast_1604926284_584161303b_PlaylistManager.setCurrentPlaylist(pe.build());

        // Resource ids rather than the arrays themselves: the manager is given the files, titles,
        // descriptions and types arrays, the same four that onCreate passes to addTracks.
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILES_RES_ID", R.array.Podcast_1604926284_584161303b_track_files);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TITLES_RES_ID", R.array.Podcast_1604926284_584161303b_track_titles);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Podcast_1604926284_584161303b_track_descriptions);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Podcast_1604926284_584161303b_track_types);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", "Podcast_1604926284_584161303b_playlist.json");
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

        startService(intent);

        showRefreshAction();
    }

    /**
     * Asks the playlist manager to read this screen's saved JSON playlist, passing maxAgeMilliSecs
     * as its maximum age. onCreate and onRestart pass 86400000, which is 24 × 60 × 60 × 1000, or
     * 24 hours. onCreate passes 0 while a track-info dialog is open or pending. The outcome
     * arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED, and PLAYLIST_NOT_LOADED makes
     * PlaylistManagerReceiver expand the list instead.
     */
    private void loadPlaylist(long maxAgeMilliSecs)
    {
        Intent intent = new Intent("com.mivorio.dev468896.app500418.Podcast_1604926284_584161303b.PlaylistManager.action.LOAD",
                null, this, Podcast_1604926284_584161303b_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", "Podcast_1604926284_584161303b_playlist.json");
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMilliSecs);
        startService(intent);
    }

    /**
     * Shared end of every track-info fetch. It clears trackInfoTask and pendingItem at once, so a
     * progress dialog prepared again does not start a second fetch and the bundle no longer
     * records one in progress. It then posts the dialog swap to the main-thread handler: remove
     * the progress dialog, fill the fields, reset the scroll and show the details dialog.
     */
    private void showTrackInfo(final AudioItem item, final DownloadResult result)
    {
        trackInfoTask = null;
        pendingItem = null;

        if (handler != null)
        {
            handler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    removeDialog(DIALOG_GETTING_TRACK_INFO);

                    setTrackInfo(item, result);

                    // A new result starts at the top of the description.
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    // showingTrackInfo must be true before showDialog, because onPrepareDialog
                    // fills the details only while it is set.
                    showDialog(DIALOG_EVENT_DETAILS);

                    isNewHtml(item.uri);
                }
            });
        }
    }

    /**
     * Fills the fields the details dialog shows. A non-empty result adds the stream's current song
     * under the episode title, plus a block of status, listener and bitrate lines. Otherwise the
     * title is the episode's alone and the status block is empty, which hides that section.
     * Artist, album and year are blanked in both cases, so those sections are hidden.
     */
    private void setTrackInfo(AudioItem item, DownloadResult result)
    {
        String shoutcast;
        if (result != null && result != DownloadResult.empty())
        {
            // Example: with episode title Episode 7 and song title Live Hour, the title becomes
            // Episode 7, a blank line, then Live Hour; an empty song title leaves just Episode 7.
            String nl = System.getProperty("line.separator");

            if (result.getSongTitle().length() > 0)
                trackInfoTitle = item.title + nl + nl + result.getSongTitle();
            else
                trackInfoTitle = item.title;

            StringBuilder sb = new StringBuilder();
            // online is tested against zero, so any non-zero value reads as online.
            sb.append(getString(result.online != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline));
            sb.append(nl).append(getString(R.string.metadata_current_listeners, result.currentListeners, result.uniqueListeners));
            sb.append(nl).append(getString(R.string.metadata_peak_listeners, result.peakListeners));
            sb.append(nl).append(getString(R.string.metadata_max_listeners, result.maxListeners));
            sb.append(nl).append(getString(R.string.metadata_bitrate, result.bitrate));
            shoutcast = sb.toString();
        }
        else
        {
            trackInfoTitle = item.title;
            shoutcast = "";
        }

        trackInfoShoutcast = shoutcast;
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.description;
    }

    /**
     * Both buttons share one listener, which tells them apart by its which argument. The cancel
     * listener covers dismissal by the back key or an outside touch, which clicks neither button.
     */
    private void showConfirmDialog(String message, DialogInterface.OnClickListener listener, DialogInterface.OnCancelListener onCancelListener)
    {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, listener)
                .setNegativeButton(android.R.string.cancel, listener)
                .setOnCancelListener(onCancelListener)
                .create().show();
    }

    /**
     * True only for a non-null cache and a non-empty file name whose path, as resolved by the
     * cache, exists on disk. It touches the file system and is called from CacheSyncTask's
     * background thread.
     */
    private boolean isCachedFileAvailable(AudioCacheService cache, String filename)
    {
        return cache != null && filename != null && filename.length() > 0
                && new File(cache.getFilePath(filename)).exists();
    }

    /**
     * True only when html is non-null and differs from lastHtml; null gives false. Example: with
     * lastHtml null, a stream uri gives true; with that same uri stored in lastHtml, it gives
     * false.
     */
    private boolean isNewHtml(String html)
    {
        boolean result = false;
        if (html != null)
        {
            result = !html.equals(lastHtml);
        }
        return result;
    }

    /**
     * Entry point of the set-as-sound flow once write-settings access is settled. If
     * WRITE_EXTERNAL_STORAGE is missing, it requests it with the category as request code, after a
     * rationale dialog when the system says one is due, and onRequestPermissionsResult finishes
     * the job. When the permission is already granted, it maps the category to a RingtoneManager
     * type and sets the sound at once.
     */
    private void checkStoragePermissionAndSet(int type, int index)
    {
        pendingType = type;
        pendingIndex = index;

        int hasWriteStoragePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (hasWriteStoragePermission != PackageManager.PERMISSION_GRANTED)
        {
            // The rationale path asks first; declining or cancelling clears the pending pair, so
            // nothing is set later.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
            {
                showConfirmDialog(getString(R.string.file_save_permission_request),
                        new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                switch (which)
                                {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        // pendingType is the same category passed in, so
                                        // onRequestPermissionsResult can match it to a sound type.
                                        ActivityCompat.requestPermissions(Podcast_1604926284_584161303b.this,
                                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                pendingType);
                                        break;

                                    case DialogInterface.BUTTON_NEGATIVE:
                                    default:
                                        pendingType = -1;
                                        pendingIndex = -1;
                                        break;
                                }
                            }
                        },
                        new DialogInterface.OnCancelListener()
                        {
                            @Override
                            public void onCancel(DialogInterface dialog)
                            {
                                pendingType = -1;
                                pendingIndex = -1;
                            }
                        });
            }
            else
            {
                ActivityCompat.requestPermissions(Podcast_1604926284_584161303b.this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        type);
            }
        }
        else
        {
            // Already granted: the ringtone, notification and alarm categories map to the
            // RingtoneManager type of the same name, and any other category falls through with
            // nothing set.
            switch (type)
            {
                case CATEGORY_RINGTONE:
                    setTrackAsSound(index, RingtoneManager.TYPE_RINGTONE);
                    break;

                case CATEGORY_NOTIFICATION:
                    setTrackAsSound(index, RingtoneManager.TYPE_NOTIFICATION);
                    break;

                case CATEGORY_ALARM:
                    setTrackAsSound(index, RingtoneManager.TYPE_ALARM);
                    break;
            }

            // The sound was handled synchronously, so the pending pair is cleared straight away.
            pendingType = -1;
            pendingIndex = -1;
        }
    }

    /**
     * Hands the playing position over from the audio service's playlist to the given playlist
     * and makes it the service's playlist.
     */
    private void syncWithPlayer(Playlist newPlaylist)
    {
        // Without a bound service or a new list there is nothing to hand over, and the service
        // keeps its playlist.
        if (audioService != null && newPlaylist != null)
        {
            Playlist current = audioService.getPlaylist();
            // When the service has no playlist, the new one is installed below with no index
            // transfer.
            if (current != null)
            {
                Playlist.prepare();

                // Index transfer is skipped when the service's list matches the one this activity
                // was showing, and only the playback state is copied below. Otherwise the
                // service's list must be the same playlist as the new one. If it is not, the
                // method returns and the service keeps what it is playing.
                if (!current.matches(playlist))
                {
                    if (!current.isSamePlaylist(newPlaylist))
                        return;

                    // The service's index is kept when the new list holds the service's current
                    // item at that index; otherwise the item is looked up, first as an item and
                    // then by uri. Example: the service is at index 4 and the new list has one
                    // more episode at the top, so getItem(4) is a different episode. indexOf then
                    // finds it at 5, and 5 becomes the current index.
                    int currentIndex = current.getCurrentIndex();
                    if (currentIndex == -1 || !AudioItem.areSame(newPlaylist.getItem(currentIndex), audioService.getCurrentItem()))
                    {
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null)
                        {
                            currentIndex = newPlaylist.indexOf(currentItem);
                            if (currentIndex == -1)
                                currentIndex = newPlaylist.indexOfUri(currentItem.uri);
                        }
                        else
                        {
                            // With no current item, -1 fails isValidIndex, so the new list keeps
                            // its own index.
                            currentIndex = -1;
                        }
                    }
                    if (newPlaylist.isValidIndex(currentIndex))
                        newPlaylist.setCurrentIndex(currentIndex);
                }

                // The new list takes over the service's playback state, so menus built from
                // playlist.state match what is playing.
                newPlaylist.state = audioService.getState();
            }
            // Reached when the service had no playlist or the checks above passed. Player type 2
            // is set here as at every other point where this screen hands a playlist to the
            // service.
            audioService.setPlaylist(newPlaylist);
            audioService.playerType = 2;
        }
    }

    /**
     * Sets the episode at index as the ringtone, notification or alarm sound by starting
     * SetRingtoneService with the item, the playlist folder and the RingtoneManager type. It stops
     * with a toast when external storage is not mounted, there is no playlist, the index is out of
     * range or the item is a live stream. The ringtone type is also refused in one device case.
     * The service reports back through SetRingtoneReceiver.
     */
    private void setTrackAsSound(int index, int type)
    {
        if (!isExternalStorageMounted())
        {
            Toast.makeText(Podcast_1604926284_584161303b.this,
                    getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(type)), Toast.LENGTH_LONG).show();
        }
        else if (playlist != null)
        {
            // isValidIndex guards getItem, so a stale position or a pendingIndex of -1 ends in the
            // could-not-get-item toast rather than a lookup.
            AudioItem item = playlist.isValidIndex(index) ? playlist.getItem(index) : null;
            if (item != null)
            {
                if (item.type.isLiveStream())
                {
                    Toast.makeText(Podcast_1604926284_584161303b.this,
                            getString(R.string.unable_to_set_live_stream, getSoundTypeName(type)), Toast.LENGTH_LONG).show();
                }
                else if (!isNonPhoneDevice() && (type == RingtoneManager.TYPE_RINGTONE))
                {
                    Toast.makeText(Podcast_1604926284_584161303b.this,
                            R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                }
                else
                {
                    Intent intent = new Intent(Podcast_1604926284_584161303b.this, SetRingtoneService.class);
                    intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.AUDIO_ITEM", item);
                    intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                    intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_TYPE", type);
                    startService(intent);
                }
            }
            else
            {
                Toast.makeText(Podcast_1604926284_584161303b.this,
                        R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            }
        }
        else
        {
            Toast.makeText(Podcast_1604926284_584161303b.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Plays the episode at position through the audio service. The playlist's index moves first,
     * but the item is taken from the adapter, so both must agree on positions. With no bound
     * service only the index changes. Otherwise the service gets this playlist, autoplay and a
     * play command carrying the index. When the cache holds a saved position of 0 or more for the
     * item, the command also carries a seek to it, so the episode resumes where it stopped.
     */
    private void playTrack(int position)
    {
        if (playlist != null)
        {
            playlist.setCurrentIndex(position);
        }

        AudioItem playItem = null;
        PlaylistAdapter2 adapter = (PlaylistAdapter2)recyclerView.getAdapter();
        if (adapter != null)
        {
            playItem = adapter.getItem(position);
        }
        if (playItem != null  && audioService != null)
        {
            audioService.setPlaylist(playlist);
            audioService.playerType = 2;
            audioService.setAutoPlay(true);

            // Start the service with the play action.
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", position);
            if (audioCacheService != null)
            {
                int seekTo = audioCacheService.getPosition(playItem.uri);
                if (seekTo >= 0)
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", seekTo);
            }
            startService(intent);
            // Dropped so the next showStatus looks the view up again.
            trackTitleView = null;

            // Binds with the same play intent; serviceBinding stops onStart from binding a second
            // time while this bind is in flight.
            if (!serviceBound)
            {
                serviceBinding = true;
                bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
            }
        }
    }

    /**
     * Builds a play command for AudioService that can be fired without this activity. It carries
     * the track index, player type 2, the playlist id, the manager's action prefix and an optional
     * title. It also carries a PendingIntent that starts the manager's LOAD of this screen's JSON
     * playlist.
     */
    private static Intent createPlayIntent(Context context, Playlist playlist, int trackIndex, String title)
    {
        Intent playIntent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, context, AudioService.class);
        playIntent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
        playIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
        if (playlist != null)
        {
            playIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_ID", playlist.id);
        }
        playIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_MANAGER_PREFIX", Podcast_1604926284_584161303b_PlaylistManager.getActionPrefix());
        if (title != null && !title.isEmpty())
        {
            playIntent.putExtra("com.mivorio.dev468896.app500418.extra.TITLE", title);
        }

        Intent loadIntent = Podcast_1604926284_584161303b_PlaylistManager.createLoadIntent(context,
                "Podcast_1604926284_584161303b_playlist.json");
        // RequestCodes.next() gives each load PendingIntent its own request code. Intents that
        // match and share a request code resolve to the same PendingIntent, and with flags 0 the
        // first one's extras would be kept.
        PendingIntent loadPendingIntent = PendingIntent.getService(context, RequestCodes.next(), loadIntent, 0);
        playIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_LOAD_INTENT", loadPendingIntent);

        return playIntent;
    }

    /**
     * Wraps createPlayIntent in a service PendingIntent. Extras do not tell PendingIntents apart,
     * so callers pass a fresh requestCode to keep one episode's track index from being replaced by
     * another's; download-and-play uses RequestCodes.next().
     */
    static PendingIntent createPlayPendingIntent(Context context, Playlist playlist, int trackIndex, String title, int requestCode)
    {
        Intent playIntent = createPlayIntent(context, playlist, trackIndex, title);
        PendingIntent playPendingIntent = PendingIntent.getService(context, requestCode, playIntent, 0);
        return playPendingIntent;
    }

    /**
     * Connection for AudioService. On connect it takes the service from the WeakBinder and
     * reconciles playlists. It adopts the service's instance when that is the same non-empty
     * playlist, installs this one when the service has none, and otherwise leaves the other list
     * playing. It then starts a cache sync and runs any auto-play request. On disconnect only
     * serviceBound is cleared, and audioService stays set.
     */
    private ServiceConnection audioConnection = new ServiceConnection()
    {
        public void onServiceConnected(ComponentName className, IBinder service)
        {
            WeakBinder binder = (WeakBinder)service;
            // The weak reference can yield null; the playlist block below checks audioService
            // before using it.
            audioService = (AudioService)binder.reference.get();
            serviceBound = true;
            isSeekBarEnabled();

            if (playlist != null && audioService != null)
            {
                Playlist p = audioService.getPlaylist();
                if (p != null && p.size() != 0)
                {
                    // Adopting the service's instance keeps its current index and state, and the
                    // adapter is pointed at it so the rows show them.
                    if (playlist.isSamePlaylist(p))
                    {
                        playlist = p;
                        audioService.playerType = 2;
                        audioService.setAutoPlay(isCacheEnabled());
                        isCacheEnabled();
                        PlaylistAdapter2 adapter = (PlaylistAdapter2)recyclerView.getAdapter();
                        if (adapter != null)
                            adapter.setPlaylist(p);
                    }
                }
                else
                {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 2;
                    audioService.setAutoPlay(isCacheEnabled());
                }

                isCacheEnabled();
                startCacheSync();

                // Auto-play reaches this point when updateList ran before the service was bound. A
                // requested index wins over playing the first track, and both requests are cleared
                // after one use.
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

            // In case the audio service now has a playlist that differs from the one in use.
            supportInvalidateOptionsMenu();
        }

        public void onServiceDisconnected(ComponentName className)
        {
            serviceBound = false;
        }
    };

    /**
     * Connection for AudioCacheService. On connect it loads the cache's saved data, gives the
     * cache to the adapter and starts a sync; on disconnect it takes the cache away from the
     * adapter again.
     */
    private ServiceConnection cacheConnection = new ServiceConnection()
    {
        public void onServiceConnected(ComponentName className, IBinder service)
        {
            WeakBinder binder = (WeakBinder)service;
            audioCacheService = (AudioCacheService)binder.reference.get();
            cacheServiceBound = true;

            // Load any saved data.
            audioCacheService.mergeAndDelete("audio_cache.dat");
            // Selects this screen's own cache file after folding in audio_cache.dat. onStart
            // repeats the pair when the cache is already bound, and a LOADED broadcast for either
            // name triggers another sync.
            audioCacheService.setCurrentFile("Podcast_1604926284_584161303b_cache.dat");
            isCacheEnabled();

            if (audioService != null && playlist != null)
            {
                if (playlist.isSamePlaylist(audioService.getPlaylist()))
                    audioService.setAutoPlay(true);
            }

            PlaylistAdapter2 adapter = (PlaylistAdapter2)recyclerView.getAdapter();
            if (adapter != null)
                adapter.setCache(audioCacheService);

            startCacheSync();
        }

        public void onServiceDisconnected(ComponentName className)
        {
            cacheServiceBound = false;
            cacheListener = null;
            isCacheEnabled();

            PlaylistAdapter2 adapter = (PlaylistAdapter2)recyclerView.getAdapter();
            if (adapter != null)
                adapter.setCache((CacheSnapshot)null);
        }
    };

    /**
     * True only when both are present and the service's playlist is the same playlist.
     * AudioServiceReceiver ignores every broadcast while this is false, and prev and next use it
     * to choose between commanding the service and moving the local index.
     */
    private boolean isPlayingThisPlaylist()
    {
        return (audioService != null && playlist != null) && (playlist.isSamePlaylist(audioService.getPlaylist()));
    }

    /**
     * Each tick flips the current-time view between visible and invisible; ticks do nothing until
     * that view has been looked up.
     */
    private BlinkTimer blinker = new BlinkTimer(new Runnable()
    {
        @Override
        public void run()
        {
            if (currentTimeView != null)
            {
                currentTimeView.setVisibility(blinkVisible ? View.VISIBLE : View.INVISIBLE);
                blinkVisible = !blinkVisible;
            }
        }
    });

    /**
     * Refreshes the seek bar and time text from the service's position. It reposts itself every
     * 1000 ms while the service is playing, so it stops by itself on pause or stop. A position of
     * -1 shows 0:00. Without a seek bar it does not repost.
     */
    private Runnable progressRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            if (audioService != null)
            {
                if (seekBar != null)
                {
                    int seekPosition = audioService.getPosition();
                    if (seekPosition != -1)
                    {
                        seekBar.setProgress(seekPosition);
                        setCurrentTimeText(formatTime(seekPosition));
                    }
                    else
                    {
                        seekBar.setProgress(seekPosition);
                        setCurrentTimeText("0:00");
                    }

                    if (audioService.isPlaying())
                        seekBar.postDelayed(progressRunnable, 1000);
                    return;
                }
                isSeekBarEnabled();
            }
        }
    };

    /**
     * Builds the "listening to" text for an AudioItem: the title, followed by the album, artist
     * and date in parentheses where present, and the item's URI.
     *
     * @param item the audio item to describe
     * @return a description of the item
     */
    private String describeItem(AudioItem item)
    {
        // Example: title Episode 2, artist Host and no album or date give Episode 2 (Host), then a
        // space and the uri, all placed in the listening_to string. With an album present, the
        // artist and date follow it after commas; the date goes through DateParser and is
        // formatted as an abbreviated date. Without a title only the uri is used, and with neither
        // the string gets an empty value.
        String s = "";
        if (item != null)
        {
            if (item.title != null && item.title.length() > 0)
            {
                s = item.title;

                boolean showAlbum = item.album != null && item.album.length() > 0;
                boolean showArtist = item.artist != null && item.artist.length() > 0;
                boolean showYear = item.date != null && item.date.length() > 0;

                if (showAlbum || showArtist || showYear)
                {
                    s += " (";

                    if (showAlbum)
                    {
                        s += item.album;
                        if (showArtist)
                        {
                            s += ", " + item.artist;
                        }
                        if (showYear)
                        {
                            Date date = DateParser.parse(item.date);
                            s += ", " + DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
                        }
                    }
                    else if (showArtist)
                    {
                        s += item.artist;

                        if (showYear)
                        {
                            Date date = DateParser.parse(item.date);
                            s += ", " + DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
                        }
                    }
                    else if (showYear)
                    {
                        Date date = DateParser.parse(item.date);
                        s += DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
                    }

                    s += ")";
                }

                if (s.length() > 0)
                    s += " ";
                s += item.uri;
            }
            else if (item.uri != null && item.uri.length() > 0)
            {
                s = item.uri;
            }
        }
        return getString(R.string.listening_to, s);
    }

    /**
     * Background check of the cache against the disk and the player, one pass over the playlist
     * per run. doInBackground returns whether any record changed, and onPostExecute then refreshes
     * the adapter. isCancelled is checked before each item, so onStop's cancel ends the loop
     * early.
     */
    final class CacheSyncTask extends AsyncTask
    {
        public CacheSyncTask()
        {
        }

        @Override
        protected Object doInBackground(Object[] params)
        {
            // The service references are copied to locals once, so the whole pass works with one
            // cache and one service; the playlist field is read directly.
            final AudioCacheService cache = audioCacheService;
            final AudioService audioService = Podcast_1604926284_584161303b.this.audioService;
            boolean update = false;
            if (playlist != null && cache != null)
            {
                // Whether storage is available and whether queued downloads may run are read once
                // per pass.
                boolean usingStorage = StorageUtils.isStorageAvailable();
                boolean usingDownloadQueue = StorageUtils.isStreamAllowed();

                if (audioService != null)
                {
                    boolean playingThisPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                    // When the service is on another playlist, AudioItem.empty() is used as the
                    // playing item, so no episode here counts as playing.
                    AudioItem playing = (playingThisPlaylist) ? audioService.getCurrentItem() : AudioItem.empty();
                    int count = playlist.size();
                    for (int i = 0; i < count && !isCancelled(); ++i)
                    {
                        AudioItem item = playlist.getItem(i);
                        if (item != null)
                        {
                            String uri = item.uri;
                            boolean isPlaying = item.isSameAs(playing);
                            if (cache.contains(uri))
                            {
                                CacheItem cacheItem = cache.getCacheItem(uri);
                                // A record flagged as downloaded loses the flag unless storage
                                // is available and its file exists. An unflagged DOWNLOADED record
                                // is re-checked against the disk and always counts as a change.
                                if (cacheItem.downloaded)
                                {
                                    // Mark the item as not downloaded unless its cached file exists.
                                    if (!(usingStorage && isCachedFileAvailable(cache, cacheItem.fileName)))
                                    {
                                        cache.setDownloaded(uri, false);
                                        update = true;
                                    }
                                }
                                else if (cacheItem.status == CacheItem.CacheStatus.DOWNLOADED)
                                {
                                    if (usingStorage && isCachedFileAvailable(cache, cacheItem.fileName))
                                    {
                                        cache.setDownloaded(uri, true);
                                    }
                                    else
                                    {
                                        // The cache thinks the file is there but it is not.
                                        cache.setStatus(uri, CacheItem.CacheStatus.NONE);
                                    }
                                    update = true;
                                }

                                // A queued remote episode that is not a live stream has its
                                // download started again when downloads may run. A record marked
                                // PLAYING or STREAMING that is not the current item of this
                                // playlist becomes STOPPED.
                                CacheItem.CacheStatus status = cacheItem.status;
                                if (usingDownloadQueue && status == CacheItem.CacheStatus.QUEUED)
                                {
                                    // Restart the download of a queued item.
                                    if (item.isRemote() && !item.type.isLiveStream())
                                    {
                                        cache.download(item.uri, false);
                                    }
                                }
                                else if (status == CacheItem.CacheStatus.PLAYING || status == CacheItem.CacheStatus.STREAMING)
                                {
                                    if (!playingThisPlaylist || !isPlaying)
                                    {
                                        // The item is no longer playing or this is a different playlist.
                                        cache.setStatus(uri, CacheItem.CacheStatus.STOPPED);
                                        update = true;
                                    }
                                }
                            }
                            // The current episode's status is set from the player on every pass
                            // and counted as a change, even if it had no cache record. So while an
                            // episode of this list plays or is paused, every run refreshes the
                            // list.
                            if (playingThisPlaylist && isPlaying)
                            {
                                if (audioService.isPlaying())
                                {
                                    cache.setStatus(uri, audioService.isStreaming() ? CacheItem.CacheStatus.STREAMING : CacheItem.CacheStatus.PLAYING);
                                    update = true;
                                }
                                else if (audioService.isPaused())
                                {
                                    cache.setStatus(uri, CacheItem.CacheStatus.PAUSED);
                                    update = true;
                                }
                            }
                        }
                    }
                }
                else
                {
                    // Without the audio service, only the download information is synchronized.
                    int count = playlist.size();
                    for (int i = 0; i < count && !isCancelled(); ++i)
                    {
                        AudioItem item = playlist.getItem(i);
                        if (item != null)
                        {
                            String uri = item.uri;
                            if (cache.contains(uri))
                            {
                                CacheItem cacheItem = cache.getCacheItem(uri);
                                if (cacheItem.downloaded)
                                {
                                    // A verified file leaves a flagged record as it is, and
                                    // does not count as a change.
                                    if (usingStorage && isCachedFileAvailable(cache, cacheItem.fileName))
                                        continue;
                                    cache.setDownloaded(uri, false);
                                }
                                else
                                {
                                    // Records that are neither flagged as downloaded nor marked
                                    // DOWNLOADED are left alone and do not count as changes.
                                    if (cacheItem.status != CacheItem.CacheStatus.DOWNLOADED)
                                        continue;

                                    if (usingStorage && isCachedFileAvailable(cache, cacheItem.fileName))
                                    {
                                        cache.setDownloaded(uri, true);
                                    }
                                    else
                                    {
                                        // The cache thinks the file is there but it is not.
                                        cache.setStatus(uri, CacheItem.CacheStatus.NONE);
                                    }
                                }
                                // Reached only for a record that was changed above: its flag was
                                // cleared, its flag was set, or its status was reset.
                                update = true;
                            }
                        }
                    }
                }
            }
            return Boolean.valueOf(update);
        }

        @Override
        protected void onCancelled()
        {
        }

        @Override
        protected void onPostExecute(Object result)
        {
            boolean update = (Boolean)result;
            if (!isCancelled() && update)
            {
                if (recyclerView != null)
                {
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Records the status text for the saved bundle and shows it in the track-title view, looking
     * the view up when the cached reference has been dropped. If the layout has no such view, only
     * the text is kept.
     */
    private void showStatus(String status)
    {
        statusText = status;
        if (trackTitleView == null)
            trackTitleView = (TextView)findViewById(R.id.track_title);
        if (trackTitleView != null)
            trackTitleView.setText(status);
    }

    /**
     * Delegates to FormatUtils; progressRunnable shows 0:00 itself for a position of -1 instead of
     * formatting it.
     */
    private static String formatTime(int position)
    {
        return FormatUtils.formatMilliseconds(position);
    }

    /**
     * Looks the view up on first use and after the reference has been dropped; without such a view
     * the text is discarded.
     */
    private void setCurrentTimeText(String text)
    {
        if (currentTimeView == null)
            currentTimeView = (TextView)findViewById(R.id.time_current);
        if (currentTimeView != null)
            currentTimeView.setText(text);
    }

    /**
     * Fixed settings of this screen: no seek bar, no now-playing text, cache on, repeat off and no
     * auto-play on load.
     */
    private static boolean isSeekBarEnabled()
    {
        return false;
    }

    private static boolean isNowPlayingTextEnabled()
    {
        return false;
    }

    private static boolean isCacheEnabled()
    {
        return true;
    }

    private static Playlist.RepeatMode getRepeatMode()
    {
        return Playlist.RepeatMode.OFF;
    }

    private static boolean isAutoPlayOnLoadEnabled()
    {
        return false;
    }

    /**
     * Starts a new sync pass and keeps only its reference, for onStop to cancel. It runs after
     * each service connection and after a LOADED broadcast for this screen's cache files.
     */
    private void startCacheSync()
    {
        cacheSyncTask = new CacheSyncTask();
        if (cacheSyncTask != null)
            cacheSyncTask.execute();
    }

    /**
     * True only when primary external storage is mounted for reading and writing; read-only media
     * is reported as a different state.
     */
    private static boolean isExternalStorageMounted()
    {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    private boolean isNonPhoneDevice()
    {
        boolean isNonPhoneDevice = false;

        TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        if (tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE)
        {
            isNonPhoneDevice = true;
        }

        return isNonPhoneDevice;
    }

    /**
     * Below API level M, write-settings access comes with the install, so only M and later ask
     * Settings.System.canWrite.
     */
    private boolean canWriteSettings()
    {
        boolean canWriteSettings = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            canWriteSettings = Settings.System.canWrite(Podcast_1604926284_584161303b.this);
        return canWriteSettings;
    }

    /**
     * Asks the user to grant write-settings access for this app. OK opens the system screen for
     * this package with request code 50. onActivityResult then rechecks canWriteSettings and
     * continues with the storage permission check for the remembered category and position.
     * Declining or cancelling clears them.
     */
    private void requestWriteSettingsPermission(int type, int index)
    {
        pendingType = type;
        pendingIndex = index;
        showConfirmDialog(getString(R.string.write_settings_permission_request),
                new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        switch (which)
                        {
                            case DialogInterface.BUTTON_POSITIVE:
                            {
                                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                intent.setData(Uri.parse("package:com.mivorio.dev468896.app500418"));
                                startActivityForResult(intent, 50);
                                break;
                            }

                            case DialogInterface.BUTTON_NEGATIVE:
                            default:
                                pendingType = -1;
                                pendingIndex = -1;
                                break;
                        }
                    }
                },
                new DialogInterface.OnCancelListener()
                {
                    @Override
                    public void onCancel(DialogInterface dialog)
                    {
                        pendingType = -1;
                        pendingIndex = -1;
                    }
                });
    }

    @Override
    protected void onUserLeaveHint()
    {
    }

    @Override
    protected void applyColors(int position, int offset)
    {
        if (position != -1)
        {
            pendingTrackIndex = position;
        }
    }

    /**
     * Publishes the current playlist as the manager's current playlist, then asks the manager to
     * write it to this screen's JSON file. onStop calls it when nothing is being saved or
     * expanded, and it also runs after each PLAYLIST_LOADED broadcast. The receiver ignores the
     * PLAYLIST_SAVED reply.
     */
    private void savePlaylist()
    {
        Intent intent = new Intent("com.mivorio.dev468896.app500418.Podcast_1604926284_584161303b.PlaylistManager.action.SAVE",
                null, this, Podcast_1604926284_584161303b_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", "Podcast_1604926284_584161303b_playlist.json");
        Podcast_1604926284_584161303b_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * Updates the track list with the current playlist and starts any pending auto play.
     */
    private void updateList()
    {
        // The adapter is created once, with this activity as both context-menu and click listener.
        // Later calls swap in the current playlist and, when it is bound, the cache.
        if (recyclerView == null)
        {
            return;
        }

        if (recyclerView.getAdapter() == null)
        {
            recyclerView.setAdapter(new PlaylistAdapter2(this, this,
                    this, playlist, audioCacheService, R.layout.podcast_list_row_podcast_1604926284_584161303b));
        }
        else
        {
            PlaylistAdapter2 adapter = (PlaylistAdapter2)recyclerView.getAdapter();
            if (adapter != null)
            {
                adapter.setPlaylist(playlist);
                if (audioCacheService != null)
                {
                    adapter.setCache(audioCacheService);
                }
            }
        }

        // Scrolls back to the position saved by saveScrollPosition.
        restoreScrollPosition();

        // Auto-play only starts when the service is stopped, or paused on another playlist, so
        // playback running or paused on this list is not interrupted. Once both playlist and
        // service exist, the index request is cleared whether it played or not. Without a service,
        // the requests wait for onServiceConnected.
        if (playlist != null && audioService != null)
        {
            if (autoPlayTrackIndex >= 0)
            {
                boolean playingThisPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !playingThisPlaylist))
                {
                    playTrack(autoPlayTrackIndex);
                }
                autoPlayTrackIndex = -1;
            }
            else if (autoPlayPending)
            {
                boolean playingThisPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !playingThisPlaylist))
                {
                    playTrack(0);
                }
            }
            autoPlayPending = false;
        }
    }

    @Override
    public void loadAds()
    {
        super.loadAds();
        AdLoader.loadBanner(this, (LinearLayout)findViewById(R.id.contentAdLayout));
    }

    @Override
    public String[] getActivityClasses()
    {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Configure the base class
        super.onCreate(savedInstanceState);

        // Needed before onStart registers the receivers.
        localBroadcastManager = LocalBroadcastManager.getInstance(this);

        setActivityTitle(R.string.Podcast_1604926284_584161303b_activity_title);

        // Declares that the RecyclerView's own size does not depend on its contents, so adapter
        // changes do not force it to re-measure itself.
        recyclerView = (RecyclerView)findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        // Retrieve the saved state information.
        boolean gettingTrackInfo;
        // A pending fetch saved under GettingTrackInfo counts as getting track info. If either it
        // or ShowingTrackInfo is set, the playlist load below passes a maximum age of 0.
        if (savedInstanceState != null)
        {
            gettingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            showingTrackInfo = gettingTrackInfo;
            lastHtml = savedInstanceState.getString("LastBad7Html");
            pendingItem = savedInstanceState.getParcelable("GettingTrackInfo");
            if (pendingItem != null)
                gettingTrackInfo = true;
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null)
                showStatus(statusText);

            progressVisible = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        else
        {
            gettingTrackInfo = false;
        }

        Intent intent = getIntent();
        // AutoPlayTrack is read only on a fresh start, so a recreated activity does not start the
        // episode again.
        if (intent != null && savedInstanceState == null)
        {
            autoPlayTrackIndex = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }

        autoPlayPending = false;
        // If the manager is idle, an expandable list is loaded from its JSON file and a plain one
        // is built from the arrays right away. If the manager is busy, its broadcast will deliver
        // the list, and on a fresh start the expandable flags are worked out here.
        if (!Podcast_1604926284_584161303b_PlaylistManager.isLoadingOrExpanding(this))
        {
            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Podcast_1604926284_584161303b_track_types, R.array.Podcast_1604926284_584161303b_track_files);
            if (playlistExpandable)
            {
                // Remember that we have expandable files so we can show the refresh action.
                needRefreshAction = true;

                // 86400000 ms is 24 hours.
                loadPlaylist((!showingTrackInfo && !gettingTrackInfo) ? 86400000L : 0L);
            }
            else
            {
                Playlist.PlaylistExpander pe = new Playlist.PlaylistExpander(this);
                pe.id = "Podcast_1604926284_584161303b/podcast_playlist_195";
                Playlist.PlaylistExpander expander = pe.addTracks(this,
                        R.array.Podcast_1604926284_584161303b_track_files, R.array.Podcast_1604926284_584161303b_track_titles,
                        R.array.Podcast_1604926284_584161303b_track_descriptions, R.array.Podcast_1604926284_584161303b_track_types);
                expander.source = Playlist.PlaylistSource.MANUAL;
                expander.shuffleMode = getShuffleMode();
                expander.repeatMode = Playlist.RepeatMode.OFF;
                expander.activityClassName = "com.mivorio.dev468896.app500418.Podcast_1604926284_584161303b_Episode";
                // Built synchronously, so the list is shown in onCreate without waiting for a
                // broadcast.
                playlist = expander.build();
                updateList();
            }
        }
        else
        {
            // The playlist manager is already loading; its broadcast will update the list.
            if (savedInstanceState == null)
            {
                playlistExpandable = Playlist.isExpandable(this,
                        R.array.Podcast_1604926284_584161303b_track_types, R.array.Podcast_1604926284_584161303b_track_files);
                needRefreshAction = playlistExpandable;
            }

            // If the playlist manager is currently expanding the playlist, start the refresh action.
            if (Podcast_1604926284_584161303b_PlaylistManager.isExpanding(this))
            {
                showRefreshAction();
            }
        }

        // The hardware volume keys adjust the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        AdLoader.loadBanner(this, (LinearLayout)findViewById(R.id.contentAdLayout));

        Display display = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null)
        {
            displayRotation = display.getRotation();
        }
    }

    /**
     * Reads listIndex from this activity's private preferences, with 0 when absent.
     */
    private void restoreScrollPosition()
    {
        SharedPreferences p = getPreferences(0);
        if (p != null)
        {
            int index = p.getInt("listIndex", 0);
            if (layoutManager != null)
            {
                layoutManager.scrollToPosition(index);
            }
        }
    }

    /**
     * Saves the first completely visible row, or 0 when none is fully visible, to this activity's
     * preferences. The playlist's playback state name and current index are saved with it. commit
     * writes synchronously before returning. Called from onPause and before a refresh.
     */
    private void saveScrollPosition()
    {
        if (layoutManager != null)
        {
            int firstVisible = layoutManager.findFirstCompletelyVisibleItemPosition();
            int currentIndex = (firstVisible != RecyclerView.NO_POSITION) ? firstVisible : 0;

            SharedPreferences p = getPreferences(0);
            if (p != null)
            {
                SharedPreferences.Editor e = p.edit();
                if (e != null)
                {
                    e.putInt("listIndex", currentIndex);

                    if (playlist != null)
                    {
                        e.putString("playerState", playlist.state.name());
                        e.putInt("currentTrack", playlist.getCurrentIndex());
                    }

                    // Commit the changes.
                    e.commit();
                }
            }
        }
    }

    /**
     * Maps a RingtoneManager type to its display name. Any other value throws
     * IllegalArgumentException, and the callers pass only the ringtone, notification and alarm
     * types.
     */
    private String getSoundTypeName(int ringtoneType)
    {
        int id;
        switch (ringtoneType)
        {
            case RingtoneManager.TYPE_RINGTONE:
                id = R.string.ringtone;
                break;

            case RingtoneManager.TYPE_NOTIFICATION:
                id = R.string.notification_sound;
                break;

            case RingtoneManager.TYPE_ALARM:
                id = R.string.alarm_sound;
                break;

            default:
                throw new IllegalArgumentException("Invalid type: " + String.valueOf(ringtoneType));
        }
        return getString(id);
    }

    /**
     * Creates the two managed dialogs. The progress dialog's cancel aborts a running fetch and
     * clears its state. The details dialog keeps its inflated view in trackInfoView for
     * onPrepareDialog, and both its OK and cancel clear showingTrackInfo, so the bundle does not
     * reopen it.
     */
    @Override
    protected Dialog onCreateDialog(int id)
    {
        Dialog dialog;

        switch(id)
        {
            case DIALOG_GETTING_TRACK_INFO:
            {
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(
                        new DialogInterface.OnCancelListener()
                        {
                            @Override
                            public void onCancel(DialogInterface dialog)
                            {
                                // Only a running fetch is cancelled; with none running, the dialog
                                // just closes.
                                if (trackInfoTask != null)
                                {
                                    trackInfoTask.cancel(true);
                                    trackInfoTask = null;
                                    pendingItem = null;
                                    removeDialog(DIALOG_GETTING_TRACK_INFO);
                                }
                            }
                        });
                break;
            }

            case DIALOG_EVENT_DETAILS:
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                        .setCancelable(true)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                showingTrackInfo = false;
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener()
                        {
                            @Override
                            public void onCancel(DialogInterface dialog)
                            {
                                showingTrackInfo = false;
                            }
                        })
                        .create();
                break;

            default:
                dialog = super.onCreateDialog(id);
                break;
        }

        return dialog;
    }

    /**
     * Runs each time a managed dialog is shown. For the details dialog it copies the trackInfo
     * fields into the view, hiding the heading, divider and text of each empty section. For the
     * progress dialog it starts the fetch for pendingItem, or removes itself when nothing is
     * pending.
     */
    @Override
    protected void onPrepareDialog(final int id, Dialog dialog)
    {
        super.onPrepareDialog(id, dialog);
        switch (id)
        {
            case DIALOG_EVENT_DETAILS:
                // Fields are applied only while showingTrackInfo is set, which showTrackInfo does
                // before showing the dialog.
                if (showingTrackInfo && trackInfoView != null)
                {
                    TextView titleView = (TextView)trackInfoView.findViewById(R.id.title_text);
                    if (titleView != null)
                    {
                        // An empty or missing title shows the track_has_no_title text instead.
                        titleView.setText((trackInfoTitle != null && trackInfoTitle.length() > 0) ?
                                trackInfoTitle : getString(R.string.track_has_no_title));
                    }

                    View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                    View artistLine = trackInfoView.findViewById(R.id.artist_line);
                    TextView artistTextView = (TextView)trackInfoView.findViewById(R.id.artist_text);
                    if (trackInfoArtist != null && trackInfoArtist.length() > 0)
                    {
                        if (artistHeading != null)
                            artistHeading.setVisibility(View.VISIBLE);
                        if (artistLine != null)
                            artistLine.setVisibility(View.VISIBLE);
                        if (artistTextView != null)
                        {
                            artistTextView.setText(trackInfoArtist);
                            artistTextView.setVisibility(View.VISIBLE);
                        }
                    }
                    else
                    {
                        if (artistHeading != null)
                            artistHeading.setVisibility(View.GONE);
                        if (artistLine != null)
                            artistLine.setVisibility(View.GONE);
                        if (artistTextView != null)
                            artistTextView.setVisibility(View.GONE);
                    }

                    View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                    View albumLine = trackInfoView.findViewById(R.id.album_line);
                    TextView albumTextView = (TextView)trackInfoView.findViewById(R.id.album_text);
                    if (trackInfoAlbum != null && trackInfoAlbum.length() > 0)
                    {
                        if (albumHeading != null)
                            albumHeading.setVisibility(View.VISIBLE);
                        if (albumLine != null)
                            albumLine.setVisibility(View.VISIBLE);
                        if (albumTextView != null)
                        {
                            albumTextView.setText(trackInfoAlbum);
                            albumTextView.setVisibility(View.VISIBLE);
                        }
                    }
                    else
                    {
                        if (albumHeading != null)
                            albumHeading.setVisibility(View.GONE);
                        if (albumLine != null)
                            albumLine.setVisibility(View.GONE);
                        if (albumTextView != null)
                            albumTextView.setVisibility(View.GONE);
                    }

                    View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                    View yearLine = trackInfoView.findViewById(R.id.year_line);
                    TextView yearTextView = (TextView)trackInfoView.findViewById(R.id.year_text);
                    if (trackInfoYear != null && trackInfoYear.length() > 0)
                    {
                        if (yearHeading != null)
                            yearHeading.setVisibility(View.VISIBLE);
                        if (yearLine != null)
                            yearLine.setVisibility(View.VISIBLE);
                        if (yearTextView != null)
                        {
                            yearTextView.setText(trackInfoYear);
                            yearTextView.setVisibility(View.VISIBLE);
                        }
                    }
                    else
                    {
                        if (yearHeading != null)
                            yearHeading.setVisibility(View.GONE);
                        if (yearLine != null)
                            yearLine.setVisibility(View.GONE);
                        if (yearTextView != null)
                            yearTextView.setVisibility(View.GONE);
                    }

                    View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                    View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                    TextView shoutcastTextView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                    if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0)
                    {
                        if (shoutcastHeading != null)
                            shoutcastHeading.setVisibility(View.VISIBLE);
                        if (shoutcastLine != null)
                            shoutcastLine.setVisibility(View.VISIBLE);
                        if (shoutcastTextView != null)
                        {
                            shoutcastTextView.setText(trackInfoShoutcast);
                            shoutcastTextView.setVisibility(View.VISIBLE);
                        }
                    }
                    else
                    {
                        if (shoutcastHeading != null)
                            shoutcastHeading.setVisibility(View.GONE);
                        if (shoutcastLine != null)
                            shoutcastLine.setVisibility(View.GONE);
                        if (shoutcastTextView != null)
                            shoutcastTextView.setVisibility(View.GONE);
                    }

                    View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                    View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                    TextView descriptionView = (TextView)trackInfoView.findViewById(R.id.description_text);

                    if (trackInfoDescription != null && trackInfoDescription.length() > 0)
                    {
                        if (descriptionHeading != null)
                            descriptionHeading.setVisibility(View.VISIBLE);
                        if (descriptionLine != null)
                            descriptionLine.setVisibility(View.VISIBLE);
                        if (descriptionView != null)
                        {
                            descriptionView.setText(trackInfoDescription);
                            descriptionView.setVisibility(View.VISIBLE);

                            // Maintain the scroll position.
                            final ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                            // Posted to the scroll view, so the scroll runs after this preparation
                            // returns. trackInfoScrollY is 0 for a new result and the saved offset
                            // after recreation.
                            if (scrollView != null)
                            {
                                scrollView.post(
                                        new Runnable()
                                        {
                                            @Override
                                            public void run()
                                            {
                                                scrollView.scrollTo(0, trackInfoScrollY);
                                            }
                                        });
                            }
                        }
                    }
                    else
                    {
                        if (descriptionHeading != null)
                            descriptionHeading.setVisibility(View.GONE);
                        if (descriptionLine != null)
                            descriptionLine.setVisibility(View.GONE);
                        if (descriptionView != null)
                            descriptionView.setVisibility(View.GONE);
                    }
                }
                break;

            case DIALOG_GETTING_TRACK_INFO:
                if (pendingItem != null)
                {
                    final AudioItem item = pendingItem;
                    // A live stream's status page is downloaded only when isNewHtml says its uri
                    // differs from lastHtml; otherwise the dialog opens at once with an empty
                    // result.
                    if (item.type.isLiveStream())
                    {
                        if (isNewHtml(item.uri))
                        {
                            pendingItem = item;
                            Downloader.DownloadListener2 drh = new Downloader.DownloadListener2()
                            {
                                @Override
                                public void onDownloadComplete(DownloadResult result)
                                {
                                    showTrackInfo(item, result);
                                }
                            };
                            Downloader downloader = new Downloader(drh);
                            trackInfoTask = downloader;
                            downloader.execute(item.uri);
                        }
                        else
                        {
                            showTrackInfo(item, DownloadResult.empty());
                        }
                    }
                    else
                    {
                        pendingItem = item;
                        // Other episodes read metadata from the app's assets or from the uri, and
                        // the callback shows the episode's own title and description through an
                        // empty result.
                        final MetadataListener drh = new MetadataListener()
                        {
                            @Override
                            public void onMetadataLoaded(TrackInfo result)
                            {
                                showTrackInfo(item, DownloadResult.empty());
                            }
                        };

                        if (item.isAsset())
                        {
                            AssetInfoTask assetInfoTask = new AssetInfoTask(drh);
                            trackInfoTask = assetInfoTask;

                            try
                            {
                                String uri = item.uri;
                                String folder = playlist != null ? playlist.folder : null;
                                // Example: folder audio and uri ep1.mp3 open audio/ep1.mp3; a null
                                // or empty folder opens ep1.mp3 as it is.
                                String path = (folder != null && !"".equals(folder)) ? folder + "/" + uri : uri;
                                assetInfoTask.execute(getAssets().openFd(path));
                            }
                            catch (IOException e)
                            {
                                // A missing asset ends the fetch and still shows the dialog, with
                                // a null result that setTrackInfo handles like an empty one.
                                e.printStackTrace();
                                trackInfoTask = null;
                                pendingItem = null;

                                if (handler != null)
                                {
                                    handler.post(new Runnable()
                                    {
                                        @Override
                                        public void run()
                                        {
                                            showTrackInfo(item, null);
                                        }
                                    });
                                }
                            }
                        }
                        else
                        {
                            MetadataLoadTask metadataLoadTask = new MetadataLoadTask(drh);
                            trackInfoTask = metadataLoadTask;
                            metadataLoadTask.execute(item.uri);
                        }
                    }
                }
                else
                {
                    // Nothing to fetch, so the progress dialog is removed in a posted step.
                    if (handler != null)
                    {
                        handler.post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                removeDialog(DIALOG_GETTING_TRACK_INFO);
                            }
                        });
                    }
                }
                break;
        }
    }

    /**
     * Called when the activity's option menu is first created.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Share is shown as an action when enabled. The refresh item is kept only when
        // needRefreshAction is set, and if a refresh started before the menu existed, its spinner
        // starts now.
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.podcast_list_options_menu, menu);

        if (showShareAction)
        {
            MenuItem menuItem;
            menuItem = menu.findItem(R.id.share);
            if (menuItem != null)
            {
                menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (menuItem != null)
                {
                    menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    menuItem.setIcon(R.drawable.ic_share_black_24dp);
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
            if (progressVisible)
                showRefreshAction();
        }
        else
        {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.createOptionsMenu(inflater, menu);
    }

    /**
     * Called when one of the activity's option menu items is selected.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        Intent intent;

        // Items that no case marks as consumed go to the base class. The share, stop, goto and
        // preferences cases count as handled even when they change nothing.
        boolean consumed = false;

        // See which item was selected.
        switch (item.getItemId())
        {
            case R.id.refresh:
            {
                // Saving first lets updateList return to the same row after the expanded list
                // replaces the current one.
                saveScrollPosition();
                expandPlaylist();
                consumed = true;
                getEventName();
                getString(R.string.Podcast_1604926284_584161303b_activity_title);
                break;
            }

            // The repeat choices need a playlist; without one, they are left to the base class.
            case R.id.repeat_mode_off:
                if (playlist != null)
                {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                    consumed = true;
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null)
                {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    consumed = true;
                }
                break;

            case R.id.repeat_mode_all:
                if (playlist != null)
                {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    consumed = true;
                }
                break;

            case R.id.shuffle_mode_off:
            {
                Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
                break;
            }

            case R.id.shuffle_mode_on:
            {
                Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SHUFFLE;
                break;
            }

            case R.id.share:
            {
                // Share text comes from the first source that gives something. While the service
                // has a prepared track, that is its now-playing text, unless it equals the
                // no_track text, followed by the current item's uri. Otherwise it is the
                // description of this playlist's current episode, and failing both, the activity
                // title.
                String description = "";

                if (audioService != null && audioService.isPrepared())
                {
                    String track = audioService.getNowPlayingText();
                    if (track != null && track.length() > 0 && !track.equals(getString(R.string.no_track)))
                        description = getString(R.string.listening_to, track);

                    AudioItem item2 = audioService.getCurrentItem();
                    if (item2 != null)
                    {
                        if (description.length() > 0)
                            description += " ";
                        description += item2.uri;
                    }
                }
                else
                {
                    if (playlist != null && playlist.getCurrentIndex() != -1)
                    {
                        description = describeItem(playlist.getCurrentItem());
                    }
                }

                if (description.length() == 0)
                    description = getString(R.string.listening_to, ActivityUtils.getActivityTitle(this, lastTrackIndex));

                Intent share = new Intent(android.content.Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(android.content.Intent.EXTRA_TEXT, description);

                startActivity(share);
                consumed = true;
                break;
            }

            case R.id.stop:
                if (audioService != null)
                {
                    Intent intent2 = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent2);
                }
                consumed = true;
                break;

            case R.id.goto_current_track:
            {
                // The current-track shortcut works only when the service is on this playlist and
                // the playlist has a current index; otherwise a toast says there is none.
                boolean playing = playlist != null && audioService != null ? playlist.isSamePlaylist(audioService.getPlaylist()) : false;
                int currentTrack = playlist != null ? playlist.getCurrentIndex() : -1;
                if (playing && currentTrack != -1)
                {
                    intent = new Intent(this, Podcast_1604926284_584161303b_Episode.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("TRACK_INDEX", currentTrack);
                    // The playlist is published through the manager before the episode activity
                    // starts, as onItemClick also does.
                    Podcast_1604926284_584161303b_PlaylistManager.setCurrentPlaylist(playlist);
                    startActivity(intent);
                    consumed = true;
                }
                else
                {
                    Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                    consumed = true;
                }
                break;
            }
            case R.id.preferences:
                intent = new Intent(this, PodcastPreferences.class);
                startActivity(intent);
                consumed = true;
                break;

        }

        // If we haven't handled it, give the base activity a shot.
        if (!consumed)
        {
            consumed = super.onOptionsItemSelected(item);
        }

        return consumed;
    }

    /**
     * Called when one of the activity's context menu items is selected.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        // The item id carries the row position and the group carries the action, as set in
        // onCreateItemContextMenu; -1 marks an item this class did not add.
        int position = item.getItemId();
        if (position == -1)
        {
            return super.onContextItemSelected(item);
        }

        switch (item.getGroupId())
        {
            case CATEGORY_INFO:
                if (playlist != null)
                {
                    AudioItem item2 = playlist.getItem(position);
                    if (item2 != null)
                    {
                        // Setting pendingItem before showDialog lets onPrepareDialog start the
                        // fetch for it.
                        pendingItem = item2;
                        showDialog(DIALOG_GETTING_TRACK_INFO);
                    }
                }
                break;

            case CATEGORY_RINGTONE:
                if (ringtoneEnabled)
                {
                    // Write-settings access is checked first and storage permission second; either
                    // step may go through a dialog before the sound is set.
                    if (canWriteSettings())
                        checkStoragePermissionAndSet(CATEGORY_RINGTONE, position);
                    else
                        requestWriteSettingsPermission(CATEGORY_RINGTONE, position);
                }
                break;

            case CATEGORY_NOTIFICATION:
                if (notificationEnabled)
                {
                    if (canWriteSettings())
                        checkStoragePermissionAndSet(CATEGORY_NOTIFICATION, position);
                    else
                        requestWriteSettingsPermission(CATEGORY_NOTIFICATION, position);
                }
                break;

            case CATEGORY_ALARM:
                if (alarmEnabled)
                {
                    if (canWriteSettings())
                        checkStoragePermissionAndSet(CATEGORY_ALARM, position);
                    else
                        requestWriteSettingsPermission(CATEGORY_ALARM, position);
                }
                break;

            case CATEGORY_SHARE:
                if (shareEnabled)
                {
                    Intent intent = null;
                    if (playlist != null)
                    {
                        AudioItem item2 = playlist.getItem(position);
                        if (item2 != null)
                        {
                            String description = describeItem(item2);
                            if (description.length() == 0)
                                description = getString(R.string.listening_to, ActivityUtils.getActivityTitle(this, lastTrackIndex));
                            intent = new Intent(android.content.Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(android.content.Intent.EXTRA_TEXT, description);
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

                    if (intent != null)
                    {
                        startActivity(intent);
                    }
                }
                break;

            case CATEGORY_DOWNLOAD_AND_PLAY:
                if (playlist != null)
                {
                    AudioItem item2 = playlist.getItem(position);
                    if (item2 != null)
                    {
                        if (item2.isRemote() && !item2.type.isLiveStream())
                        {
                            // The play PendingIntent goes with the download request, so this
                            // episode is set up for playback after the download. Without a bound
                            // cache, the same request reaches the cache service as a DOWNLOAD
                            // intent with AUTOPLAY.
                            int requestCode = RequestCodes.next();
                            PendingIntent pendingIntent = Podcast_1604926284_584161303b.createPlayPendingIntent(this, playlist, position, item2.title, requestCode);
                            if (pendingIntent != null)
                            {
                                if (audioCacheService != null)
                                {
                                    audioCacheService.download(item2.uri, false, true, pendingIntent);
                                }
                                else
                                {
                                    Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                    intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", item2.uri);
                                    intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", true);
                                    intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY_INTENT", pendingIntent);
                                    startService(intent);
                                }
                                getEventName();
                                getString(R.string.Podcast_1604926284_584161303b_activity_title);
                            }
                            else
                            {
                                Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                }
                break;

            case CATEGORY_DOWNLOAD:
                if (playlist != null)
                {
                    AudioItem item2 = playlist.getItem(position);
                    if (item2 != null)
                    {
                        if (item2.isRemote() && !item2.type.isLiveStream())
                        {
                            if (audioCacheService != null)
                            {
                                audioCacheService.download(item2.uri, false);
                            }
                            else
                            {
                                Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", item2.uri);
                                intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
                                startService(intent);
                            }
                        }
                    }
                }
                break;

            case CATEGORY_CANCEL_DOWNLOAD:
                if (playlist != null && audioCacheService != null)
                {
                    AudioItem item2 = playlist.getItem(position);
                    if (item2 != null)
                    {
                        audioCacheService.cancelDownload(item2.uri);
                    }
                }
                break;

            case CATEGORY_STREAM:
            case CATEGORY_PLAY:
                playTrack(position);
                getEventName();
                getString(R.string.Podcast_1604926284_584161303b_activity_title);
                break;

            case CATEGORY_PAUSE:
                // Pause and stop act only when the row is the current track of the playlist the
                // service is playing.
                if (audioService != null && playlist != null)
                {
                    boolean isPlayingPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                    if (isPlayingPlaylist && playlist.isCurrentIndex(position))
                    {
                        audioService.playerType = 2;
                        audioService.setAutoPlay(true);
                        Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                        startService(intent);
                    }
                }
                break;

            case CATEGORY_STOP:
                if (audioService != null && playlist != null)
                {
                    boolean isPlayingPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                    if (isPlayingPlaylist && playlist.isCurrentIndex(position))
                    {
                        audioService.playerType = 2;
                        audioService.setAutoPlay(true);
                        Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                        startService(intent);
                    }
                }
                break;

            // Rewinding the current track seeks the player to 0 and resets the saved position. For
            // any other row only the saved cache position is reset, which needs a bound cache. The
            // list refreshes when either happened.
            case CATEGORY_REWIND:
                if (audioService != null && playlist != null)
                {
                    boolean changed = false;
                    boolean isPlayingPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                    if (isPlayingPlaylist && playlist.isCurrentIndex(position))
                    {
                        audioService.playerType = 2;
                        audioService.setAutoPlay(true);
                        audioService.seekTo(0);
                        if (audioCacheService != null)
                        {
                            String uri = playlist.getUri(position);
                            audioCacheService.setPosition(uri, 0);
                        }
                        changed = true;
                    }
                    else if (audioCacheService != null)
                    {
                        String uri = playlist.getUri(position);
                        audioCacheService.setPosition(uri, 0);
                        changed = true;
                    }
                    if (changed)
                    {
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null)
                        {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;

            case CATEGORY_DELETE:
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
                            Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", item2.uri);
                            startService(intent);
                        }
                    }
                }
                break;

            default:
                // If we haven't handled it, give the base activity a shot.
                return super.onContextItemSelected(item);
        }

        // Every handled group reports true, even when a guard skipped the action.
        return true;
    }

    @Override
    public void onCreateItemContextMenu(ContextMenu menu, int position)
    {
        // Builds the row's menu from the episode's cache and playback state; an invalid position
        // or missing playlist adds nothing. Without a bound cache, only the header and the share
        // entry are added. Example: a remote episode with status NONE, not current and with no
        // saved position, shows download and play, download, stream and share.
        if (playlist != null && playlist.isValidIndex(position))
        {
            AudioItem item = playlist.getItem(position);
            if (item != null)
            {
                menu.setHeaderTitle(item.title);
            }
            else
            {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            if (audioCacheService != null)
            {
                if (item != null && item.isRemote() && !item.isLocalFile() && !audioCacheService.isCached(item.uri))
                {
                    if (showDownloadOptions)
                    {
                        // Play the piece of music after downloading it.
                        boolean canDownload = false;
                        String uri = item.uri;
                        AudioCacheService acs = audioCacheService;
                        if (acs != null)
                        {
                            CacheItem.CacheStatus status = acs.getStatus(uri);
                            // Download is offered unless the episode is queued, downloading,
                            // downloaded or playing; download-and-play is also withheld while it
                            // streams.
                            canDownload = (status != CacheItem.CacheStatus.QUEUED && status != CacheItem.CacheStatus.DOWNLOADING && status != CacheItem.CacheStatus.DOWNLOADED && status != CacheItem.CacheStatus.PLAYING);
                        }
                        if (canDownload)
                        {
                            if (audioCacheService.getStatus(item.uri) != CacheItem.CacheStatus.STREAMING)
                                menu.add(CATEGORY_DOWNLOAD_AND_PLAY, position, 0, R.string.audio_context_menu_download_and_play);
                            menu.add(CATEGORY_DOWNLOAD, position, 0, R.string.audio_context_menu_download);
                        }
                    }

                    // Cancel the piece of music's download.
                    boolean isDownloading = false;
                    String uri = item.uri;
                    AudioCacheService acs = audioCacheService;
                    if (acs != null)
                    {
                        isDownloading = acs.getStatus(uri) == CacheItem.CacheStatus.DOWNLOADING;
                    }
                    if (isDownloading)
                    {
                        menu.add(CATEGORY_CANCEL_DOWNLOAD, position, 0, R.string.audio_context_menu_cancel_download);
                    }

                    // Stream the piece of music.
                    boolean canStream = false;
                    uri = item.uri;
                    acs = audioCacheService;
                    if (acs != null)
                    {
                        CacheItem.CacheStatus status = acs.getStatus(uri);
                        // Stream is offered unless the episode is already streaming, downloading,
                        // downloaded or playing.
                        canStream = (status != CacheItem.CacheStatus.STREAMING && status != CacheItem.CacheStatus.DOWNLOADING && status != CacheItem.CacheStatus.DOWNLOADED && status != CacheItem.CacheStatus.PLAYING);
                    }
                    if (canStream)
                    {
                        menu.add(CATEGORY_STREAM, position, 0, R.string.audio_context_menu_stream);
                    }

                    boolean isPlayingThisPlaylist = false;
                    if (audioService != null)
                    {
                        isPlayingThisPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                    }
                    // isCurrentTrack can only be true while audioService is set, so the service
                    // calls guarded by it below have a service to call.
                    boolean isCurrentTrack = isPlayingThisPlaylist && playlist.isCurrentIndex(position);

                    // Pause the selected piece of music.
                    if (isCurrentTrack && audioService.isPlaying())
                    {
                        menu.add(CATEGORY_PAUSE, position, 0, R.string.audio_context_menu_pause);
                    }

                    // Stop the selected piece of music.
                    if (isCurrentTrack && (audioService.isPlaying() || audioService.isPaused()))
                    {
                        menu.add(CATEGORY_STOP, position, 0, R.string.audio_context_menu_stop);
                        if (audioService != null && audioService.getPosition() > 0)
                        {
                            menu.add(CATEGORY_REWIND, position, 0, R.string.audio_context_menu_rewind);
                        }
                    }
                    else if (audioCacheService.getPosition(item.uri) > 0)
                    {
                        menu.add(CATEGORY_REWIND, position, 0, R.string.audio_context_menu_rewind);
                    }
                }
                else
                {
                    boolean isPlayingThisPlaylist = false;
                    if (audioService != null)
                    {
                        isPlayingThisPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                    }
                    boolean isCurrentTrack = isPlayingThisPlaylist && playlist.isCurrentIndex(position);

                    // This branch reads the playlist's copied playback state rather than asking
                    // the service. Play is offered unless this row is the current track and
                    // playing, pause while it is playing or preparing, and stop unless it is
                    // stopped.
                    AudioService.PlaybackState state = playlist.state;
                    // Play the selected piece of music locally.
                    if (!isCurrentTrack || state != AudioService.PlaybackState.Playing)
                    {
                        menu.add(CATEGORY_PLAY, position, 0, R.string.audio_context_menu_play);
                    }

                    // Pause or stop the selected piece of music if it is the current track.
                    if (isCurrentTrack)
                    {
                        if (state == AudioService.PlaybackState.Playing ||
                                state == AudioService.PlaybackState.Preparing)
                        {
                            menu.add(CATEGORY_PAUSE, position, 0, R.string.audio_context_menu_pause);
                        }
                        if (state != AudioService.PlaybackState.Stopped)
                        {
                            menu.add(CATEGORY_STOP, position, 0, R.string.audio_context_menu_stop);
                        }
                        if (audioService != null && audioService.getPosition() > 0)
                        {
                            menu.add(CATEGORY_REWIND, position, 0, R.string.audio_context_menu_rewind);
                        }
                    }
                    else if (audioCacheService.getPosition(item.uri) > 0)
                    {
                        menu.add(CATEGORY_REWIND, position, 0, R.string.audio_context_menu_rewind);
                    }

                    // Delete the selected piece of music from the cache.
                    if (item != null && audioCacheService.isCached(item.uri))
                    {
                        menu.add(CATEGORY_DELETE, position, 0, R.string.audio_context_menu_delete);
                    }
                }
            }

            // Share the piece of music.
            if (shareEnabled)
            {
                menu.add(CATEGORY_SHARE, position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Opens the episode screen for the tapped row, clearing activities above an existing instance,
     * after publishing the playlist through the manager. The launch goes through
     * AdLoader.showInterstitial with an IntentLauncher wrapping the intent. Negative indices are
     * ignored.
     */
    @Override
    public void onItemClick(int trackIndex)
    {
        if (trackIndex < 0)
            return;

        Intent intent = new Intent(this, Podcast_1604926284_584161303b_Episode.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("TRACK_INDEX", trackIndex);
        Podcast_1604926284_584161303b_PlaylistManager.setCurrentPlaylist(playlist);
        AdLoader.showInterstitial(this, new IntentLauncher(this, intent));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Request code 50 comes from requestWriteSettingsPermission. The result code is not
        // consulted: access is rechecked, and the storage step runs only when both pending values
        // are set.
        if (requestCode == 50)
        {
            if (canWriteSettings())
            {
                if (pendingType != -1 && pendingIndex != -1)
                {
                    checkStoragePermissionAndSet(pendingType, pendingIndex);
                }
            }
            else
            {
                pendingType = -1;
                pendingIndex = -1;
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Called when the user clicks on one of the player controls.
     */
    @Override
    public void onClick(View view)
    {
        // Handles the player control buttons.
        if (view != null)
        {
            switch (view.getId())
            {
                case R.id.play:
                    if (audioService != null)
                    {
                        // Play hands this playlist to the service and starts at its current index,
                        // or at 0 when there is no playlist.
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 2;
                        Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                        intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                        intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
                        startService(intent);
                        getEventName();
                        getString(R.string.Podcast_1604926284_584161303b_activity_title);
                    }
                    break;

                case R.id.pause:
                    if (audioService != null)
                    {
                        Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                        startService(intent);
                    }
                    break;

                case R.id.stop:
                    if (audioService != null)
                    {
                        Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                        startService(intent);
                    }
                    break;

                case R.id.prev:
                    // Prev and next command the service when it is playing this playlist.
                    // Otherwise they only move this playlist's own index and refresh the rows.
                    if (isPlayingThisPlaylist())
                    {
                        Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                        startService(intent);
                    }
                    else if (playlist != null)
                    {
                        playlist.previous();
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null)
                            adapter.notifyDataSetChanged();
                    }
                    else
                    {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    break;

                case R.id.next:
                    if (isPlayingThisPlaylist())
                    {
                        Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                        startService(intent);
                    }
                    else if (playlist != null)
                    {
                        playlist.next(Playlist.AdvanceReason.MANUAL);
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null)
                            adapter.notifyDataSetChanged();
                    }
                    else
                    {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    break;

                case R.id.indicator_shuffle:
                {
                    Playlist.ShuffleMode mode = (getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) ?
                            Playlist.ShuffleMode.SHUFFLE : Playlist.ShuffleMode.SEQUENTIAL;
                    String description = (mode == Playlist.ShuffleMode.SHUFFLE) ?
                            getString(R.string.audio_shuffle_is_on) : getString(R.string.audio_shuffle_is_off);
                    break;
                }

                case R.id.indicator_repeat:
                {
                    Playlist.RepeatMode mode = Playlist.RepeatMode.OFF;
                    switch (mode)
                    {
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
                    break;
                }
            }
        }
    }

    @Override
    protected String getActivityType()
    {
        return "Podcast";
    }

    @Override
    protected String getActivityTitle()
    {
        return getString(R.string.Podcast_1604926284_584161303b_activity_title);
    }

    @Override
    protected boolean isHomeActivity()
    {
        return false;
    }

    @Override
    protected boolean isAdEnabled()
    {
        return adHelper.isEnabled(this, "none");
    }

    @Override
    protected void setContentLayout()
    {
        setContentView(R.layout.audio_main);
    }

    @Override
    public void onPause()
    {
        // Let the parent class do everything required first.
        super.onPause();

        // Save the scroll position.
        saveScrollPosition();

        retainingInstance = false;
    }

    /**
     * On return from the background, an expandable list is refreshed from the manager's recorded
     * status. EXPANDED leads to a new expansion and SAVED to a load of the JSON file with a
     * 24-hour maximum age; any other status does nothing.
     */
    @Override
    protected void onRestart()
    {
        super.onRestart();

        if (playlistExpandable)
        {
            AdLoader.reset();
            PlaylistStatus status = Podcast_1604926284_584161303b_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED)
            {
                expandPlaylist();
                return;
            }
            if (status == PlaylistStatus.SAVED)
            {
                loadPlaylist(86400000L);
            }
        }
    }

    /**
     * Restores the state of the activity that was previously saved.
     */
    @Override
    protected void onRestoreInstanceState(Bundle bundle)
    {
        super.onRestoreInstanceState(bundle);
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance()
    {
        retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * Keys here must match the ones onCreate reads. The scroll offset is captured from the live
     * dialog only while it is showing; otherwise no offset is saved and onCreate restores 0.
     */
    @Override
    public void onSaveInstanceState(Bundle bundle)
    {
        super.onSaveInstanceState(bundle);

        // Save the AudioItem that is waiting for a track info response.
        if (pendingItem != null)
            bundle.putParcelable("GettingTrackInfo", pendingItem);
        bundle.putString("LastBad7Html", lastHtml);
        bundle.putBoolean("ShowingTrackInfo", showingTrackInfo);

        if (showingTrackInfo && trackInfoView != null)
        {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null)
            {
                trackInfoScrollY = scrollView.getScrollY();
                bundle.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        bundle.putString("TrackInfoTitle", trackInfoTitle);
        bundle.putString("TrackInfoAlbum", trackInfoAlbum);
        bundle.putString("TrackInfoArtist", trackInfoArtist);
        bundle.putString("TrackInfoYear", trackInfoYear);
        bundle.putString("TrackInfoShoutcast", trackInfoShoutcast);
        bundle.putString("TrackInfoDescription", trackInfoDescription);

        bundle.putBoolean("StartProgressWhenActionReady", progressVisible);
        bundle.putBoolean("NeedRefreshAction", needRefreshAction);
        bundle.putBoolean("PlaylistIsExpandable", playlistExpandable);
        bundle.putString("StatusText", statusText);
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    /**
     * Called when the activity is becoming visible.
     */
    @Override
    public void onStart()
    {
        // Let the parent class do everything required first.
        super.onStart();

        // playerType is read again from preferences each time the screen becomes visible.
        playerType = PodcastPreferences.getPlayerType(this);

        if (!serviceBound && !serviceBinding)
        {
            serviceBinding = true;

            // The audio service is only bound here, with BIND_AUTO_CREATE; playTrack is what
            // starts it with a command.
            Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.START", null, Podcast_1604926284_584161303b.this, AudioService.class);
            intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        }

        if (!cacheServiceBound && !cacheServiceBinding)
        {
            cacheServiceBinding = true;

            // Start the cache service and bind to it.
            Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);
            startService(intent);
            // Starting before binding makes the cache service a started service as well, so it
            // does not depend on this binding alone; BIND_IMPORTANT raises its priority while
            // bound.
            bindService(intent, cacheConnection, Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
        }
        else if (cacheServiceBound && audioCacheService != null)
        {
            // The audio cache is already bound, so tell it to reload.
            audioCacheService.mergeAndDelete("audio_cache.dat");
            audioCacheService.setCurrentFile("Podcast_1604926284_584161303b_cache.dat");
        }

        if (cacheServiceReceiver == null)
        {
            // Create the cache broadcast receiver.
            IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED");
            filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE");
            filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE");
            filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED");
            filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED");
            filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR");

            filter.addCategory(Intent.CATEGORY_DEFAULT);
            cacheServiceReceiver = new AudioCacheServiceReceiver();
            if (cacheServiceReceiver != null)
                localBroadcastManager.registerReceiver(cacheServiceReceiver, filter);
        }

        if (audioServiceReceiver == null)
        {
            // Create the audio service broadcast receiver.
            IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev468896.app500418.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null)
                localBroadcastManager.registerReceiver(audioServiceReceiver, filter);
        }

        if (ringtoneReceiver == null)
        {
            // Create the ringtone broadcast receiver.
            IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev468896.app500418.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new SetRingtoneReceiver();
            if (ringtoneReceiver != null)
                localBroadcastManager.registerReceiver(ringtoneReceiver, filter);
        }

        if (playlistManagerReceiver == null)
        {
            // Create the playlist manager receiver.
            IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.Podcast_1604926284_584161303b.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev468896.app500418.Podcast_1604926284_584161303b.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev468896.app500418.Podcast_1604926284_584161303b.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev468896.app500418.Podcast_1604926284_584161303b.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev468896.app500418.Podcast_1604926284_584161303b.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new PlaylistManagerReceiver();
            if (playlistManagerReceiver != null)
                localBroadcastManager.registerReceiver(playlistManagerReceiver, filter);
        }
    }

    /**
     * Called when the activity is no longer visible.
     */
    @Override
    public void onStop()
    {
        // Undoes onStart. It saves an expandable playlist unless the manager is already saving or
        // expanding, cancels the sync task, unbinds both services, unregisters all receivers and
        // drops the cached views.
        super.onStop();

        if (playlistExpandable && !Podcast_1604926284_584161303b_PlaylistManager.isSavingOrExpanding(this))
        {
            savePlaylist();
        }

        if (cacheSyncTask != null)
        {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }

        if (serviceBound)
        {
            unbindService(audioConnection);
            serviceBound = false;
            serviceBinding = false;
        }

        // The adapter drops its cache before the cache service is released and unbound.
        PlaylistAdapter2 adapter = (PlaylistAdapter2)recyclerView.getAdapter();
        if (adapter != null)
            adapter.setCache((CacheSnapshot)null);

        // release gets the current reference, which is null when the cache never connected.
        AudioCacheService.release(this, audioCacheService);
        if (cacheServiceBound)
        {
            unbindService(cacheConnection);
            cacheServiceBound = false;
            cacheServiceBinding = false;
            audioCacheService = null;
        }

        if (cacheServiceReceiver != null)
        {
            localBroadcastManager.unregisterReceiver(cacheServiceReceiver);
            cacheServiceReceiver = null;
        }

        if (audioServiceReceiver != null)
        {
            localBroadcastManager.unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }

        if (ringtoneReceiver != null)
        {
            localBroadcastManager.unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }

        if (playlistManagerReceiver != null)
        {
            localBroadcastManager.unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }

        trackTitleView = null;
        seekBar = null;

        // This also clears progressVisible, so a recreated menu does not restart the spinner. A
        // new instance shows it again in onCreate if the manager is still expanding.
        hideRefreshAction();
    }

    /**
     * Called when the activity is being destroyed.
     */
    @Override
    public void onDestroy()
    {
        // A fetch still running is cancelled before the activity goes away.
        if (trackInfoTask != null)
        {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }

        pendingItem = null;
        audioService = null;

        super.onDestroy();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        // The current-track item is visible only when the service is on this playlist and the
        // playlist has a current index, the same test its handler makes. The
        // supportInvalidateOptionsMenu calls after connecting or loading rerun this.
        MenuItem gotoCurrentTrackItem = menu.findItem(R.id.goto_current_track);
        if (gotoCurrentTrackItem != null)
        {
            boolean visible = false;
            if (playlist != null && audioService != null)
            {
                boolean playing = playlist.isSamePlaylist(audioService.getPlaylist());
                int currentTrack = playlist.getCurrentIndex();
                if (playing && currentTrack != -1)
                    visible = true;
            }
            gotoCurrentTrackItem.setVisible(visible);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Returns SEQUENTIAL; the result goes into both playlist builders and is copied onto each
     * loaded or expanded playlist.
     */
    private Playlist.ShuffleMode getShuffleMode()
    {
        Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
        if (shuffleMode == null)
        {
            if (playlist != null)
            {
                shuffleMode = playlist.shuffleMode;
            }
            else if (audioService != null)
            {
                shuffleMode = audioService.getShuffleMode();
            }
            else
            {
                shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }
        return shuffleMode;
    }

    /**
     * Applies the mode to the service and the playlist, stores its name under REPEAT_MODE in the
     * named shared preferences file, and shows the optional message. One Toast is reused, so a new
     * message replaces the one on screen rather than queueing another.
     */
    private void setRepeatMode(Playlist.RepeatMode repeatMode, String toastMessage)
    {
        if (audioService != null)
            audioService.setRepeatMode(repeatMode);
        if (playlist != null)
            playlist.repeatMode = repeatMode;

        SharedPreferences preferences = getSharedPreferences("com.mivorio.dev468896.app500418.SoundBoardActivity", Context.MODE_PRIVATE);
        if (preferences != null)
        {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null)
            {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }

        if (toastMessage != null && toastMessage.length() > 0)
        {
            if (toast == null)
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            if (toast != null)
            {
                toast.setText(toastMessage);
                toast.show();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        // Request codes are the sound categories passed to requestPermissions. An empty
        // grantResults array, which the system gives when the request is interrupted, counts as a
        // denial. The pending pair is cleared for every request code, including those handed to
        // the base class.
        switch (requestCode)
        {
            case CATEGORY_RINGTONE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    setTrackAsSound(pendingIndex, RingtoneManager.TYPE_RINGTONE);
                }
                break;

            case CATEGORY_NOTIFICATION:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    setTrackAsSound(pendingIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;

            case CATEGORY_ALARM:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    setTrackAsSound(pendingIndex, RingtoneManager.TYPE_ALARM);
                }
                break;

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }

        pendingType = -1;
        pendingIndex = -1;
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    /**
     * Applies the audio service's broadcasts only while the service is playing this playlist. A
     * state change refreshes the rows, and a position update moves the seek bar and time text when
     * the seek bar exists. An error message becomes the status text.
     */
    public class AudioServiceReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            if (!isPlayingThisPlaylist())
            {
                return;
            }
            else if ("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED".equals(action))
            {
                String stateName = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATE");
                int playerType = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);

                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            }
            else if ("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED".equals(action))
            {
                if (seekBar != null)
                {
                    int seekPosition = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(seekPosition);
                    setCurrentTimeText(formatTime(seekPosition));
                }
                else
                {
                    isSeekBarEnabled();
                }
            }
            else if ("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
            {
                isNowPlayingTextEnabled();
            }
            else if ("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED".equals(action))
            {
            }
            else if ("com.mivorio.dev468896.app500418.broadcast.ERROR".equals(action))
            {
                String message = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
                if (message != null)
                    showStatus(message);
            }
        }
    }

    /**
     * Applies cache broadcasts. A status change refreshes the rows, and a deletion shows a toast
     * only when the uri belongs to this playlist. A LOADED broadcast for either of this screen's
     * cache files starts a sync and refreshes, and an error with a non-empty message is shown as a
     * toast.
     */
    public class AudioCacheServiceReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            isCacheEnabled();
            String action = intent.getAction();
            if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE".equals(action))
            {
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            }
            else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED".equals(action))
            {
                String uri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (uri != null && uri.length() > 0 && playlist != null)
                {
                    playlist.indexOfUri(uri);
                }
            }
            else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action))
            {
                String uri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (uri != null && uri.length() > 0 && playlist != null)
                {
                    playlist.indexOfUri(uri);
                }
            }
            else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED".equals(action))
            {
                String uri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (uri != null && uri.length() > 0)
                {
                    if (playlist != null && playlist.indexOfUri(uri) != -1)
                    {
                        Toast.makeText(Podcast_1604926284_584161303b.this, R.string.downloaded_file_deleted, Toast.LENGTH_LONG).show();
                    }
                }
            }
            else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED".equals(action))
            {
                String filename = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILENAME");
                if (filename != null &&
                    (filename.equals("audio_cache.dat") ||
                     filename.equals("Podcast_1604926284_584161303b_cache.dat")))
                {
                    startCacheSync();

                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                }
            }
            else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED".equals(action))
            {
            }
            else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR".equals(action))
            {
                String message = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
                if (message != null && message.length() > 0)
                    Toast.makeText(Podcast_1604926284_584161303b.this, message, Toast.LENGTH_LONG).show();
            }
        }
    }

    public class SetRingtoneReceiver extends BroadcastReceiver
    {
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

    /**
     * Receives the playlist manager's results. A loaded or expanded list replaces the playlist
     * field, keeps the repeat and shuffle settings, takes over the player's position and refreshes
     * the rows. It also becomes the player's playlist when the player had none or had the old one.
     * A failed load turns into an expansion, and an expansion error stops the spinner.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            if ("com.mivorio.dev468896.app500418.Podcast_1604926284_584161303b.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
            {
                // Decided before the field is replaced, by comparing with the old playlist. It can
                // only be true while audioService is set, which the later setPlaylist call relies
                // on.
                boolean updatePlayer = false;
                if (audioService != null)
                {
                    Playlist p = audioService.getPlaylist();
                    updatePlayer = p == null ? true : p.isSamePlaylist(playlist);
                }

                // Save variables that may be shared between the original playlist and the updated one.
                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();

                Playlist p = Podcast_1604926284_584161303b_PlaylistManager.getCurrentPlaylist();
                // The manager's static current playlist holds the result; when it is null, nothing
                // here changes.
                if (p != null)
                {
                    playlist = p;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncWithPlayer(playlist);

                    updateList();

                    // A loaded list is written back straight away; an expanded one was requested
                    // with SAVE_AFTER_EXPANDING instead.
                    Podcast_1604926284_584161303b.this.savePlaylist();

                    if (updatePlayer)
                    {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 2;
                    }

                    isAutoPlayOnLoadEnabled();
                    isSeekBarEnabled();
                    isCacheEnabled();

                    // In case we now have a playlist when we previously didn't.
                    supportInvalidateOptionsMenu();
                }
            }
            else if ("com.mivorio.dev468896.app500418.Podcast_1604926284_584161303b.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
            {
                expandPlaylist();
            }
            else if ("com.mivorio.dev468896.app500418.Podcast_1604926284_584161303b.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
            {
                boolean updatePlayer = false;
                if (audioService != null)
                {
                    Playlist p = audioService.getPlaylist();
                    updatePlayer = p == null ? true : p.isSamePlaylist(playlist);
                }

                // Save variables that may be shared between the original playlist and the updated one.
                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();

                Playlist p = Podcast_1604926284_584161303b_PlaylistManager.getCurrentPlaylist();
                if (p != null)
                {
                    playlist = p;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncWithPlayer(playlist);

                    updateList();

                    if (updatePlayer)
                    {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 2;
                    }

                    isCacheEnabled();

                    // In case we now have a playlist when we previously didn't.
                    supportInvalidateOptionsMenu();
                }

                // The spinner stops even when the manager had no playlist to deliver.
                hideRefreshAction();
            }
            else if ("com.mivorio.dev468896.app500418.Podcast_1604926284_584161303b.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
            {
                // Nothing to do.
            }
            else if ("com.mivorio.dev468896.app500418.Podcast_1604926284_584161303b.PlaylistManager.broadcast.ERROR".equals(action))
            {
                String statusString = intent.getStringExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS");
                if (statusString != null)
                {
                    // valueOf throws IllegalArgumentException for a status name the enum does not
                    // define.
                    PlaylistStatus status = PlaylistStatus.valueOf(statusString);
                    switch (status)
                    {
                        case ERROR_EXPANDING:
                            hideRefreshAction();
                            // The feed could not be had: say so rather than leave the list empty.
                            Toast.makeText(Podcast_1604926284_584161303b.this, R.string.playback_error_no_playlist, Toast.LENGTH_LONG).show();
                            break;

                        default:
                            break;
                    }
                }
            }
        }
    }
}
