/*
 * An Android screen that shows a list of audio tracks and controls their playback through a bound
 * player service, with a control bar for seek, play/pause, previous/next, shuffle and repeat. The
 * track list is either built straight from resource arrays or loaded, expanded and saved by a
 * playlist manager service; the results come back as local broadcasts, and PlaylistManagerReceiver
 * installs the new playlist and hands it to the player. Player broadcasts and a one-second polling
 * runnable keep the controls in step, and CacheSyncTask matches cache entries against files on
 * storage each time the cache service connects. A per-track context menu sets a track as ringtone,
 * notification or alarm sound after permission checks, shares text, opens a track-info dialog, and
 * starts or cancels cache downloads. Services are bound and receivers registered in onStart, then
 * released in onStop.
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
 * The activity is its own listener for list row clicks, row context menus and the control bar
 * buttons, so the adapter built in refreshPlaylistView gets this instance for all three roles.
 */
public class Audio409639 extends MivorioActivity implements   PlaylistAdapter2.ItemClickListener,
    View.OnClickListener, PlaylistAdapter2.ContextMenuListener {

    /**
     * Player service taken from the WeakBinder in playerConnection; it is cleared in onDestroy and
     * may be null before the first bind, so uses check it first.
     */
    private AudioService audioService;

    /**
     * True from onServiceConnected until onStop unbinds or the service disconnects; playTrack uses
     * it to choose between binding and refreshing the controls.
     */
    private boolean serviceBound = false;

    /**
     * Set when a bind is issued so onStart does not bind a second time while the first is pending;
     * onStop resets it together with serviceBound.
     */
    private boolean bindRequested = false;

    /**
     * These flags gate the ringtone, notification, alarm and share entries in
     * onCreateItemContextMenu and are checked again in onContextItemSelected before acting.
     */
    private boolean showRingtoneMenu = true;
    private boolean showNotificationMenu = true;
    private boolean showAlarmMenu = true;
    private boolean showContextShare = true;

    /**
     * When false, onCreateOptionsMenu removes the share action from the menu.
     */
    private boolean showShareAction = true;

    /**
     * Static, so one ad helper is shared by every instance of this activity; isAdEnabled asks it
     * with the "none" key.
     */
    private static MivorioActivity.AdHelper adState = new MivorioActivity.AdHelper();

    /**
     * Builds the analytics action name by lowercasing the literal and adding a suffix: "Audio"
     * becomes "audio", then "audio_event".
     */
    private static String eventName() {
        return ("Audio").toLowerCase() + "_event";
    }

    /**
     * Item whose track info is being fetched. It is non-null only while the progress dialog is
     * pending, and it is saved as a Parcelable so that onPrepareDialog can start the fetch again
     * after the activity is recreated.
     */
    AudioItem gettingTrackInfo;
    /**
     * Background task that fetches track info. onDestroy and the progress dialog's cancel listener
     * cancel it; showTrackInfo and showMetadata clear it when the result arrives.
     */
    TrackInfoTask trackInfoTask;

    /**
     * Uri of the last live stream whose status page failed. isNewHtml compares against it, so a
     * second info request for the same stream skips the download. It is saved and restored under
     * the key "LastBad7Html".
     */
    volatile String lastBadHtml;
    /**
     * Created with the activity, so it posts to the thread that built the activity; the track-info
     * callbacks use it to run dialog work there.
     */
    private final Handler handler = new Handler();
    private LocalBroadcastManager localBroadcastManager;
    /**
     * Whether the track arrays need expanding by the playlist manager. It decides whether onCreate
     * loads a saved playlist, whether onRestart reloads, and whether onStop saves.
     */
    private boolean playlistExpandable = false;
    /**
     * When true, the next service connection or playlist refresh starts track 0 and then clears
     * it.
     */
    private boolean playlistLoadPending;

    private AudioServiceReceiver receiver;
    private SetRingtoneReceiver setRingtoneReceiver;
    private PlaylistManagerReceiver playlistManagerReceiver;

    /**
     * Keeps the refresh item in the options menu; set only for expandable playlists and saved
     * across recreation.
     */
    private boolean refreshAvailable;

    /**
     * Cache service from cacheConnection; onStop releases it and sets it to null, and the context
     * menu falls back to service intents while it is null.
     */
    private AudioCacheService audioCacheService;
    private boolean cacheServiceBound;
    /**
     * A new sync task starts on each cache connection; onStop cancels it so it does not work on a
     * playlist after the activity has stopped.
     */
    private CacheSyncTask cacheTask;

    /**
     * Read from PodcastPreferences each time onStart runs.
     */
    private PlayerType playerType = PlayerType.STREAM;

    /**
     * On connect this takes the cache service out of the WeakBinder, merges "audio_cache.dat"
     * before switching the service to this activity's own cache file, and only then starts a
     * CacheSyncTask, so the sync reads entries for the current file.
     */
    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder serviceBinder) {
            // The binder must be a WeakBinder; any other binder type makes this cast throw
            // ClassCastException.
            audioCacheService = (AudioCacheService) ((WeakBinder) serviceBinder).reference.get();
            cacheServiceBound = true;
            audioCacheService.mergeAndDelete("audio_cache.dat");
            audioCacheService.setCurrentFile("Audio409639_cache.dat");
            // One task per connection; the previous reference is replaced, and onStop is what
            // cancels a running one.
            cacheTask = new CacheSyncTask();
            cacheTask.execute();
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // Only the flag is cleared here; audioCacheService keeps its old reference until
            // onStop sets it to null.
            cacheServiceBound = false;
            loader = null;
        }
    };

    /**
     * Clears the pending-fetch fields at once, then posts the dialog work to the handler: it drops
     * the progress dialog, builds title and station text from the download result, and shows the
     * info dialog. For example, item title "Radio X" with song title "Song A" gives "Radio X", two
     * line separators, then "Song A".
     */
    private void showTrackInfo(final AudioItem item, final DownloadResult result) {
        trackInfoTask = null;
        gettingTrackInfo = null;

        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    removeDialog(GETTING_TRACK_INFO_DIALOG);
                    String metadataText;

                    String newLine = System.getProperty("line.separator");
                    // The check against DownloadResult.empty() compares object identity, so only
                    // null or that exact instance takes the branch without station details.
                    if (result != null && result != DownloadResult.empty()) {

                        if (result.getSongTitle().length() > 0) {
                            trackInfoTitle = item.title + newLine + newLine + result.getSongTitle();
                        } else {
                            trackInfoTitle = item.title;
                        }

                        // An online value of 0 is shown as offline, any other value as online.
                        metadataText = ((result.online != 0) ? getString(R.string.metadata_status_online) : getString(R.string.metadata_status_offline)) + newLine +
                                getString(R.string.metadata_current_listeners, result.currentListeners, result.uniqueListeners) + newLine +
                                getString(R.string.metadata_peak_listeners, result.peakListeners) + newLine +
                                getString(R.string.metadata_max_listeners, result.maxListeners) + newLine +
                                getString(R.string.metadata_bitrate, result.bitrate);

                    } else {
                        // With no station data the shoutcast text is empty, and onPrepareDialog
                        // hides that section.
                        metadataText = "";

                        trackInfoTitle = item.title;
                    }
                    // Artist, album and year are cleared because a stream result carries none of
                    // them; onPrepareDialog hides empty sections.
                    trackInfoShoutcast = metadataText;
                    trackInfoArtist = "";
                    trackInfoAlbum = "";
                    trackInfoYear = "";
                    trackInfoDescription = item.description;
                    trackInfoScrollY = 0;
                    // The flag is set before showDialog so onPrepareDialog fills the view;
                    // onSaveInstanceState also stores it, along with the scroll position reset to
                    // 0 just above.
                    trackInfoShowing = true;

                    showDialog(SHOW_TRACK_INFO_DIALOG);

                    isNewHtml(item.uri);
                }
            });
        }
    }

    /**
     * Returns true when no TelephonyManager is available and false only when the phone type is
     * PHONE_TYPE_NONE. setAsSound and the context menu use the result to refuse or hide the
     * ringtone option.
     */
    private boolean hasTelephony() {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);

        boolean deviceHasTelephony = true;

        if (telephonyManager != null) {
            int phoneType = telephonyManager.getPhoneType();

            deviceHasTelephony = phoneType != TelephonyManager.PHONE_TYPE_NONE;
        }

        return deviceHasTelephony;
    }


    /**
     * Raw AsyncTask that walks the playlist in the background, updates the cache service's
     * entries, and returns a Boolean telling onPostExecute whether the list must be redrawn.
     */
    final class CacheSyncTask extends AsyncTask {
        Audio409639 activity = Audio409639.this;


        @Override
        protected Object doInBackground(Object[] params) {
            // Becomes true whenever an entry's downloaded flag or status is changed, so the
            // adapter is refreshed only when something moved.
            boolean changed = false;
            AudioItem item;
            String itemUri;
            boolean nowPlaying;
            final AudioCacheService cacheService = activity.audioCacheService;

            // Both the playlist and the cache service are needed; without either, nothing is
            // checked and false is returned.
            if (activity.playlist != null && cacheService != null) {
                boolean hasExtStorage = StorageUtils.isStorageAvailable();

                boolean havePermission = StorageUtils.isStreamAllowed();

                final AudioService audioService = activity.audioService;
                if (audioService != null) {
                    // onService is true when the player's playlist is this activity's playlist;
                    // otherwise AudioItem.empty() is used as the current item when computing
                    // nowPlaying.
                    final boolean onService = activity.playlist.isSamePlaylist(audioService.getPlaylist());

                    AudioItem currentItem;
                    if (onService) {
                        currentItem = audioService.getCurrentItem();
                    } else {
                        currentItem = AudioItem.empty();
                    }

                    CacheItem cacheItem;
                    final int count = activity.playlist.size();
                    // The loop checks isCancelled on each pass, so a cancel from onStop ends the
                    // walk early; work already done on cache entries stays.
                    for (int i = 0; i < count && !isCancelled(); i++) {
                        item = activity.playlist.getItem(i);
                        if (item != null) {
                            itemUri = item.uri;

                            nowPlaying = item.isSameAs(currentItem);

                            if (cacheService.contains(itemUri)) {
                                cacheItem = cacheService.getCacheItem(itemUri);
                                // A file counts as present only when storage is available, a file
                                // name is set and the file exists. When storage is unmounted,
                                // every downloaded entry is therefore marked not downloaded.
                                if (cacheItem.downloaded) {
                                    boolean fileExists = hasExtStorage && cacheService != null && cacheItem.fileName != null && cacheItem.fileName.length() > 0 && new File(cacheService.getFilePath(cacheItem.fileName)).exists();
                                    if (!fileExists) {
                                        cacheService.setDownloaded(itemUri, false);
                                        changed = true;
                                    }
                                } else if (cacheItem.status == CacheItem.CacheStatus.DOWNLOADED) {
                                    boolean fileExists = hasExtStorage && cacheService != null && cacheItem.fileName != null && cacheItem.fileName.length() > 0 && new File(cacheService.getFilePath(cacheItem.fileName)).exists();
                                    if (fileExists) {
                                        cacheService.setDownloaded(itemUri, true);
                                    } else {
                                        cacheService.setStatus(itemUri, CacheItem.CacheStatus.NONE);
                                    }
                                    changed = true;
                                }
                                // A queued entry restarts its download only with stream
                                // permission, and only for a remote track that is not a live
                                // stream.
                                if (cacheItem.status == CacheItem.CacheStatus.QUEUED) {
                                    if (havePermission) {
                                        if (item.isRemote() && !item.type.isLiveStream()) {
                                            cacheService.download(item.uri, false);
                                        }
                                    }
                                } else {
                                    // A PLAYING or STREAMING mark on any entry other than the
                                    // player's current track on this playlist is left over, so it
                                    // becomes STOPPED.
                                    if (cacheItem.status == CacheItem.CacheStatus.PLAYING || cacheItem.status == CacheItem.CacheStatus.STREAMING) {
                                        if (!onService || !nowPlaying) {
                                            cacheService.setStatus(itemUri, CacheItem.CacheStatus.STOPPED);
                                            changed = true;
                                        }
                                    }
                                }
                            }

                            // The player's current track gets STREAMING or PLAYING while playing
                            // and PAUSED while paused; in other player states its status is not
                            // touched here.
                            if (onService && nowPlaying) {
                                if (audioService.isPlaying()) {
                                    if (audioService.isStreaming()) {
                                        cacheService.setStatus(itemUri, CacheItem.CacheStatus.STREAMING);
                                    } else {
                                        cacheService.setStatus(itemUri, CacheItem.CacheStatus.PLAYING);
                                    }
                                    changed = true;
                                } else if (audioService.isPaused()) {
                                    cacheService.setStatus(itemUri, CacheItem.CacheStatus.PAUSED);
                                    changed = true;
                                }
                            }
                        }
                    }
                } else {
                    // Without a player service only the downloaded flags are matched against
                    // files; playback statuses are left as they are.
                    CacheItem cacheItem;
                    AudioItem item1;
                    final int count = activity.playlist.size();
                    for (int i = 0; i < count && !isCancelled(); i++) {
                        item1 = activity.playlist.getItem(i);
                        if (item1 != null) {
                            itemUri = item1.uri;

                            if (cacheService.contains(itemUri)) {
                                cacheItem = cacheService.getCacheItem(itemUri);
                                if (cacheItem.downloaded) {
                                    boolean fileExists = hasExtStorage && cacheService != null && cacheItem.fileName != null && cacheItem.fileName.length() > 0 && new File(cacheService.getFilePath(cacheItem.fileName)).exists();
                                    if (!fileExists) {
                                        cacheService.setDownloaded(itemUri, false);
                                        changed = true;
                                    }
                                } else if (cacheItem.status == CacheItem.CacheStatus.DOWNLOADED) {
                                    boolean fileExists = hasExtStorage && cacheService != null && cacheItem.fileName != null && cacheItem.fileName.length() > 0 && new File(cacheService.getFilePath(cacheItem.fileName)).exists();
                                    if (fileExists) {
                                        cacheService.setDownloaded(itemUri, true);
                                    } else {
                                        cacheService.setStatus(itemUri, CacheItem.CacheStatus.NONE);
                                    }
                                    changed = true;
                                }
                            }
                        }
                    }
                }
            } else if (activity.playlist != null) {
                AudioCacheService service = activity.audioCacheService;
            }

            // The boolean is boxed to a Boolean, which onPostExecute unboxes.
            return changed;
        }

        @Override
        protected void onPostExecute(Object o) {
            // The cast holds because doInBackground returns the boxed changed flag on every path.
            boolean changed = (Boolean) o;
            // After a cancel the UI is left alone, even if entries were already changed.
            if (!isCancelled()) {
                if (changed && activity.recyclerView != null) {
                    RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }

        @Override
        protected void onCancelled() {
        }

    }

    /**
     * Both are set in onCreate; several methods call recyclerView.getAdapter() without a null
     * check, so they rely on onCreate having run.
     */
    protected LinearLayoutManager layoutManager;
    protected RecyclerView recyclerView;



    /**
     * Remembers a refresh animation asked for before the menu item existed; onCreateOptionsMenu
     * replays it, and it is saved across recreation.
     */
    private boolean refreshAnimating;
    private MenuItem refreshItem;

    /**
     * With a menu item, this expands its action view and clears the pending flag; without one it
     * only sets the flag, so the animation starts once the menu is built.
     */
    private void toggleRefreshAnimation() {
        if (refreshItem != null) {
            MenuItemCompat.expandActionView(refreshItem);
            refreshAnimating = false;
        } else {
            refreshAnimating = true;
        }
    }

    /**
     * Collapses the refresh action view if there is one, and clears the pending flag in either
     * case.
     */
    private void stopRefreshAnimation() {
        if (refreshItem != null) {
            MenuItemCompat.collapseActionView(refreshItem);
        }
        refreshAnimating = false;
    }


    /**
     * Built in onCreate from resource arrays or replaced by the manager's loaded or expanded
     * playlist. After onServiceConnected it may be the same object the player holds.
     */
    private Playlist playlist;

    private CacheSnapshot loader;


    /**
     * View references are looked up lazily; onStop sets titleView and seekBar to null, and they
     * are found again on next use.
     */
    private SeekBar seekBar;
    private TextView currentTimeView;

    private TextView totalTimeView;
    private TextView titleView;
    private ImageButton playButton;
    private ImageButton pauseButton;

    static private boolean sessionStarted = true;

    /**
     * Background color of the control bar, taken from applyColors.
     */
    private int barColor;

    /**
     * Passed to ActivityUtils.getActivityTitle for the fallback share text; it stays -1 in this
     * class.
     */
    int currentTrackIndex = -1;

    /**
     * Pending sound request kept across permission dialogs: type 1 is ringtone, 2 notification, 3
     * alarm, and -1 means nothing is pending. The type also serves as the permission request code,
     * so onRequestPermissionsResult can map it back.
     */
    private int pendingRingtoneType = -1;
    private int pendingTrackIndex = -1;

    /**
     * Static check of the primary external storage state; setAsSound refuses to run unless it is
     * MEDIA_MOUNTED.
     */
    private static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Second permission step, after write-settings. It records the request, then either asks for
     * WRITE_EXTERNAL_STORAGE (after a rationale dialog when the platform wants one) or, if the
     * permission is already granted, sets the sound at once. Example: type 2 with permission
     * granted calls setAsSound with TYPE_NOTIFICATION.
     */
    private void setRingtoneWithPermission(final int type, int index) {
        pendingRingtoneType = type;
        pendingTrackIndex = index;

        // The result is checked against PERMISSION_GRANTED; any other value leads to a permission
        // request.
        int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {

            // With a rationale, the request is made only if the user presses OK in the confirm
            // dialog.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case Dialog.BUTTON_POSITIVE:
                                // The request code is the pending type read at click time, so
                                // onRequestPermissionsResult receives 1, 2 or 3.
                                ActivityCompat.requestPermissions(Audio409639.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, pendingRingtoneType);
                                break;
                            case Dialog.BUTTON_NEGATIVE:
                            default:
                                // Cancel and any other button drop the pending request, so a later
                                // permission result does nothing.
                                pendingRingtoneType = -1;
                                pendingTrackIndex = -1;
                                break;
                        }
                    }
                };
                DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        pendingRingtoneType = -1;
                        pendingTrackIndex = -1;
                    }
                };

                String title = getString(R.string.file_save_permission_request);
                showConfirmDialog(title, listener, cancelListener);
            } else {
                // Without a rationale the permission is requested directly; the answer arrives in
                // onRequestPermissionsResult.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, pendingRingtoneType);
            }
        } else {
            // Maps the menu type to a RingtoneManager constant; an unknown type does nothing, but
            // the pending request is still cleared below.
            switch (type) {
                case 1:
                    setAsSound(index, RingtoneManager.TYPE_RINGTONE);
                    break;
                case 2:
                    setAsSound(index, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                case 3:
                    setAsSound(index, RingtoneManager.TYPE_ALARM);
                    break;
                default:
                    break;
            }
            pendingRingtoneType = -1;
            pendingTrackIndex = -1;
        }
    }

    /**
     * Both buttons share one listener, which switches on the button code; dismissing with back
     * goes to the cancel listener instead.
     */
    private void showConfirmDialog(String message, DialogInterface.OnClickListener listener, DialogInterface.OnCancelListener cancelListener) {
        new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).setOnCancelListener(cancelListener).create().show();
    }

    /**
     * Checks, in order, that storage is mounted, a playlist exists, the index is valid, the track
     * is not a live stream, and a ringtone request has telephony. It then starts
     * SetRingtoneService with the item, folder and type. Each failed check shows a long toast
     * instead.
     */
    private void setAsSound(int index, int type) {
        if (isExternalStorageMounted()) {

            if (playlist != null) {
                AudioItem selected;
                if (playlist.isValidIndex(index)) {
                    selected = playlist.getItem(index);
                } else {
                    selected = null;
                }
                if (selected != null) {
                    if (selected.type.isLiveStream()) {
                        // soundTypeName throws for types other than the three RingtoneManager
                        // constants; the callers here pass only those.
                        String message = getString(R.string.unable_to_set_live_stream, soundTypeName(type));
                        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                    } else {
                        // A device without telephony can still get notification and alarm sounds;
                        // only the ringtone type is refused.
                        if (!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE) {
                            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        } else {
                            // AudioItem is Parcelable (it is also saved with putParcelable), which
                            // lets it travel as an intent extra.
                            Intent intent = new Intent(this, SetRingtoneService.class);
                            intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.AUDIO_ITEM", selected);
                            intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                            intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_TYPE", type);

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
            String message = getString(R.string.unable_to_set_no_external_storage, soundTypeName(type));
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Before API 23 (M) writing system settings needs no grant, so this returns true there; from M
     * on it asks Settings.System.canWrite.
     */
    private boolean canWriteSettings() {
        boolean function = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            function = Settings.System.canWrite(this);
        }
        return function;
    }

    /**
     * First permission step for setting a sound. It records the request and asks for confirmation;
     * OK opens the system write-settings screen with request code 50, and onActivityResult resumes
     * from there.
     */
    private void requestWriteSettingsPermission(final int type, final int index) {
        pendingRingtoneType = type;
        pendingTrackIndex = index;

        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case Dialog.BUTTON_POSITIVE:
                        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        // The package uri opens the write-settings screen for this app's package.
                        intent.setData(Uri.parse("package:com.mivorio.dev468896.app500418"));
                        startActivityForResult(intent, 50);
                        break;
                    case Dialog.BUTTON_NEGATIVE:
                    default:
                        pendingRingtoneType = -1;
                        pendingTrackIndex = -1;
                        break;
                }
            }
        };
        DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                pendingRingtoneType = -1;
                pendingTrackIndex = -1;
            }
        };

        String title = getString(R.string.write_settings_permission_request);
        showConfirmDialog(title, listener, cancelListener);
    }

    /**
     * Request codes 1 to 3 are the pending sound types. An empty grantResults array, as on an
     * interrupted request, sets nothing. The pending request is cleared for every code, including
     * codes passed on to super.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsSound(pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsSound(pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case 3:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsSound(pendingTrackIndex, RingtoneManager.TYPE_ALARM);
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
     * Request code 50 comes back from the write-settings screen. resultCode is not used; the write
     * permission is read again, and when it is granted and a request is pending, the
     * storage-permission step runs next.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 50) {
            if (canWriteSettings()) {
                // Both pending values must be set; with either at -1 nothing runs, and the pending
                // state is left as it is.
                if (pendingRingtoneType != -1 && pendingTrackIndex != -1) {
                    setRingtoneWithPermission(pendingRingtoneType, pendingTrackIndex);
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
     * A negative index is ignored; otherwise the track is played through playTrack.
     */
    @Override
    public void onItemClick(int itemIndex) {
        if (itemIndex < 0) {
            return;
        }

        playTrack(itemIndex);

        final String gaAction = eventName();
        final String gaLabel = getString(R.string.Audio409639_activity_title);
    }

    private void setCurrentTimeText(String currentTime) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }

        if (currentTimeView != null) {
            currentTimeView.setText(currentTime);
        }
    }

    private void setTotalTimeText(String totalTime) {
        if (totalTimeView == null) {
            totalTimeView = (TextView) findViewById(R.id.time_total);
        }

        if (totalTimeView != null) {
            totalTimeView.setText(totalTime);
        }
    }

    /**
     * Runs in this order: broadcast manager, title, control bar inflation, button wiring, list
     * setup, restoring saved state, the autoplay extra, choosing how the playlist is obtained,
     * then volume stream, ad banner, rotation and theme colors. Services and receivers are not
     * touched here; onStart handles them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Used by onStart and onStop to register and unregister the three local receivers.
        localBroadcastManager = LocalBroadcastManager.getInstance(this);

        int titleId = R.string.Audio409639_activity_title;
        setActivityTitle(titleId);

        // The control bar is inflated in place of its ViewStub. If the stub is absent, the buttons
        // wired below are simply not found.
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.music_controls);
            // -1 is View.NO_ID, so the inflated root keeps whatever id its own layout gives it.
            stub.setInflatedId(-1);
            View v = stub.inflate();
            if (v == null) {
                stub.setVisibility(View.GONE);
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

        ImageButton button = (ImageButton) findViewById(R.id.prev);
        if (button != null) {
            button.setOnClickListener(this);
        }

        button = (ImageButton) findViewById(R.id.next);
        if (button != null) {
            button.setOnClickListener(this);
        }

        button = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (button != null) {
            button.setOnClickListener(this);
        }

        button = (ImageButton) findViewById(R.id.indicator_repeat);
        if (button != null) {
            button.setOnClickListener(this);
        }

        // The layout must contain R.id.recycler, since the next line uses it without a check.
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        boolean showingTrackInfo = false;
        // Restores the track-info dialog state. A saved gettingTrackInfo means a fetch was in
        // progress, so it counts as a showing dialog when choosing the playlist load age below.
        if (savedInstanceState != null) {
            trackInfoShowing = savedInstanceState.getBoolean("ShowingTrackInfo");
            showingTrackInfo = trackInfoShowing;
            // These keys must match the ones written in onSaveInstanceState.
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            gettingTrackInfo = savedInstanceState.getParcelable("GettingTrackInfo");
            if (gettingTrackInfo != null) {
                showingTrackInfo = true;
            }
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

            statusText = savedInstanceState.getString("StatusText");

            // The restored status text is put back on the title view at once.
            if (statusText != null) {
                setTrackTitle(statusText);
            }

            // A restored refreshAnimating makes onCreateOptionsMenu start the refresh animation
            // again.
            refreshAnimating = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            refreshAvailable = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        Intent intent = getIntent();
        // The autoplay extra is read only on a fresh launch, so recreating the activity, for
        // example on rotation, does not start the track again.
        if (intent != null && savedInstanceState == null) {
            autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }

        // Cleared on each create; only the service connection and refreshPlaylistView act on it.
        playlistLoadPending = false;

        // When the manager is already loading or expanding, no new load starts; its result arrives
        // as a broadcast once onStart has registered the receiver.
        boolean isLoading = Audio409639_PlaylistManager.isLoadingOrExpanding(this);
        if (!isLoading) {
            // Expandable lists are loaded from the saved JSON file. The age limit is 86400000 ms
            // (24 × 60 × 60 × 1000, one day), or 0 when the track-info dialog is showing or
            // pending.
            playlistExpandable = Playlist.isExpandable(this, R.array.Audio409639_track_types, R.array.Audio409639_track_files);

            if (playlistExpandable) {
                refreshAvailable = true;
                final boolean pendingCompletionTask = trackInfoShowing || showingTrackInfo;
                long maxAgeMillis = pendingCompletionTask ? 0L : 86400000L;
                loadPlaylist(maxAgeMillis);
            } else {
                // A list that needs no expansion is built straight from the resource arrays with
                // the fixed id and the current modes, then shown at once.
                Playlist.PlaylistExpander builder = new Playlist.PlaylistExpander(this);
                builder.id = "Audio409639/playlist_37";
                Playlist.PlaylistExpander expander = builder.addTracks(this, R.array.Audio409639_track_files, R.array.Audio409639_track_titles, R.array.Audio409639_track_descriptions, R.array.Audio409639_track_types);
                expander.source = Playlist.PlaylistSource.AUTOMATIC;
                expander.shuffleMode = getShuffleMode();
                expander.repeatMode = getRepeatMode();
                expander.activityClassName = getClass().getName();
                playlist = expander.build();
                refreshPlaylistView();
            }
        } else {
            // On a fresh start while the manager is busy, the expandable flag is computed again;
            // after recreation it came from the bundle instead.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Audio409639_track_types, R.array.Audio409639_track_files);
                refreshAvailable = playlistExpandable;
            }

            // While the manager is expanding, the refresh animation is started, or marked pending
            // until the menu exists.
            boolean isExpanding = Audio409639_PlaylistManager.isExpanding(this);
            if (isExpanding) {
                toggleRefreshAnimation();
            }

        }

        // Hardware volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        LinearLayout myLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdLoader.loadBanner(this, myLayout);

        // Stores the display rotation in the rotation field.
        Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            rotation = display.getRotation();
        }

        // -1 means no explicit accent, so the color is taken from the toolbar theme.
        applyThemeColors(-1);
    }

    /**
     * Defaults kept until applyThemeColors finds theme colors.
     */
    private int accentColor = 0xDFFFFFFF;
    private int indicatorColor = 0xDFFFFFFF;

    /**
     * Picks the accent color (theme text color when given -1, otherwise the argument) and the
     * indicator color (the theme's secondary color, falling back to the accent). It tints play,
     * pause, previous, next, title and times with the accent, and shuffle and repeat with the
     * indicator color.
     */
    private void applyThemeColors(int accentColor) {
        // -1 also equals opaque white as an int color, so white cannot be passed as an explicit
        // accent. With -1 and no toolbar theme, the previous accent is kept.
        if (accentColor == -1) {
            int overlayTheme = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
            if (overlayTheme != 0) {
                Context overlayContext = ThemeUtils.getThemedContext(this, overlayTheme);
                int c = ThemeUtils.getTextColor(overlayContext);
                accentColor = c;
                this.accentColor = c;
            }
        } else {
            this.accentColor = accentColor;
        }

        // Starts equal to the accent; it changes only when a toolbar theme supplies a secondary
        // color.
        indicatorColor = this.accentColor;

        int overlayTheme = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
        if (overlayTheme != 0) {
            Context overlayContext = ThemeUtils.getThemedContext(this, overlayTheme);
            indicatorColor = ThemeUtils.getSecondaryColor(overlayContext, this.accentColor);
        }

        // play and pause are tinted with SRC_IN, so the icon shapes keep their alpha and take the
        // accent color.
        ImageView iconView = (ImageView) findViewById(R.id.play);
        if (iconView != null) {
            iconView.setColorFilter(this.accentColor, PorterDuff.Mode.SRC_IN);
        }

        iconView = (ImageView) findViewById(R.id.pause);
        if (iconView != null) {
            iconView.setColorFilter(this.accentColor, PorterDuff.Mode.SRC_IN);
        }

        TextView textView = (TextView) findViewById(R.id.track_title);
        if (textView != null) {
            textView.setTextColor(this.accentColor);
        }

        textView = (TextView) findViewById(R.id.time_current);
        if (textView != null) {
            textView.setTextColor(this.accentColor);
        }

        iconView = (ImageView) findViewById(R.id.prev);
        if (iconView != null) {
            iconView.setColorFilter(this.accentColor, PorterDuff.Mode.SRC_IN);
        }

        iconView = (ImageView) findViewById(R.id.next);
        if (iconView != null) {
            iconView.setColorFilter(this.accentColor, PorterDuff.Mode.SRC_IN);
        }

        iconView = (ImageView) findViewById(R.id.indicator_shuffle);
        if (iconView != null) {
            iconView.setColorFilter(indicatorColor, PorterDuff.Mode.SRC_IN);
        }

        iconView = (ImageView) findViewById(R.id.indicator_repeat);
        if (iconView != null) {
            iconView.setColorFilter(indicatorColor, PorterDuff.Mode.SRC_IN);
        }

        textView = (TextView) findViewById(R.id.time_total);
        if (textView != null) {
            textView.setTextColor(this.accentColor);
        }
    }

    /**
     * A background of -1 leaves the bar color unchanged; the accent follows the same -1 convention
     * inside applyThemeColors.
     */
    @Override
    protected void applyColors(int backgroundColor, int accentColor) {
        if (backgroundColor != -1) {
            barColor = backgroundColor;
            LinearLayout controls = (LinearLayout) findViewById(R.id.music_controls);
            if (controls != null) {
                controls.setBackgroundColor(barColor);
            }
        }
        applyThemeColors(accentColor);
    }

    @Override
    protected boolean isHomeActivity() {
        return false;
    }

    @Override
    public void loadAds() {
        super.loadAds();

        LinearLayout adLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdLoader.loadBanner(this, adLayout);
    }

    /**
     * Ad display is decided by the shared static helper, not by per-instance state.
     */
    @Override
    protected boolean isAdEnabled() {
        return adState.isEnabled(this, "none");
    }

    @Override
    protected void setContentLayout() {
        setContentView(R.layout.audio_main);
    }

    /**
     * The class names come from a string array resource.
     */
    @Override
    public String[] getActivityClasses() {
        String[] classNameArray = getResources().getStringArray(R.array.activity_000_classes);
        return classNameArray;
    }

    @Override
    protected String getActivityType() {
        return "Audio";
    }

    @Override
    protected String getActivityTitle() {
        String trackingName = getString(R.string.Audio409639_activity_title);
        return trackingName;
    }

    private String statusText;

    /**
     * Stores the text even when no title view is found, so onSaveInstanceState can keep it and the
     * "no track" comparisons elsewhere still work.
     */
    private void setTrackTitle(String title) {
        statusText = title;

        if (titleView == null) {
            titleView = (TextView) findViewById(R.id.track_title);
        }

        if (titleView != null) {
            titleView.setText(title);
        }
    }

    private Toast toast = null;

    /**
     * Reuses one Toast, so quick mode changes replace the text instead of queuing several toasts;
     * null or empty text shows nothing.
     */
    private void showToast(String text) {
        if (text != null && text.length() > 0) {
            // The Toast is created with empty text on first use and gets its real text just below.
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(text);
                toast.show();
            }
        }
    }

    /**
     * Marks the index current on the local playlist, takes the item from the adapter, hands the
     * playlist to the player, and sends the play action with the track index. It binds if not
     * bound, otherwise refreshes the controls. Nothing is sent without an adapter item or a player
     * reference.
     */
    private void playTrack(int index) {
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }

        // The adapter holds the same playlist, so the item read here matches the index just set.
        PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
        AudioItem item = adapter != null ? adapter.getItem(index) : null;
        if (item != null) {
            // audioService is set only by playerConnection, so the bind branch below is reached
            // only after a disconnect has cleared serviceBound while the old reference remained.
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.playerType = 0;
                audioService.setAutoPlay(false);

                Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", index);
                startService(intent);

                // Setting the title view to null makes the next setTrackTitle look it up again.
                titleView = null;

                // The bind uses the same play intent; bindRequested keeps onStart from binding
                // again meanwhile.
                if (!serviceBound) {
                    bindRequested = true;
                    bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
                } else {
                    refreshPlayerControls();
                }
            }
        }
    }

    /**
     * On connect: refresh the controls, restart blinking if this playlist is paused, then
     * reconcile playlists. If the player already has this playlist, the activity adopts the
     * player's object; if the player has none or an empty one, it gets the activity's. Pending
     * autoplay runs last, then the mode icons are redrawn.
     */
    private ServiceConnection playerConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder serviceBinder) {
            // The binder must be a WeakBinder; the service is read from its reference.
            WeakBinder binder = (WeakBinder) serviceBinder;
            audioService = (AudioService) binder.reference.get();
            serviceBound = true;

            // Runs before the playlists are reconciled, so it compares against whatever playlist
            // the player held at connect time.
            refreshPlayerControls();

            // A paused player on this playlist starts the blinker on the current time text.
            if (audioService != null) {
                if (isPlayingThisPlaylist()) {
                    if (audioService.getState() == AudioService.PlaybackState.Paused) {
                        if (blinker != null) {
                            blinker.start();
                        }
                    }
                }
            }

            if (playlist != null) {
                if (audioService != null) {
                    Playlist playerPlaylist = audioService.getPlaylist();
                    // When the player holds a different, non-empty playlist, neither side is
                    // changed, so the other playlist keeps playing.
                    if (playerPlaylist != null && playerPlaylist.size() != 0) {
                        boolean playlistsEqual = playlist.isSamePlaylist(playerPlaylist);

                        // Adopting the player's object means later index and shuffle changes on
                        // either side affect the same playlist.
                        if (playlistsEqual) {
                            playlist = playerPlaylist;
                            audioService.playerType = 0;

                            audioService.setAutoPlay(false);

                            PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
                            if (adapter != null) {
                                adapter.setPlaylist(playerPlaylist);
                            }
                        }
                    } else {
                        // A player with no tracks gets this activity's playlist but is not told to
                        // play.
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 0;
                        audioService.setAutoPlay(false);
                    }

                    // The launch-intent track is played once and cleared; it also cancels a
                    // pending start of track 0.
                    if (autoPlayTrack >= 0) {
                        playTrack(autoPlayTrack);
                        autoPlayTrack = -1;
                        playlistLoadPending = false;
                    } else {
                        // Starts the first track when a load asked for playback and no specific
                        // track was given.
                        if (playlistLoadPending) {
                            playTrack(0);
                            playlistLoadPending = false;
                        }
                    }
                }
            }

            // Mode icons are redrawn because the modes may now come from the player when no
            // preference is found.
            updateShuffleIcon(getShuffleMode());
            updateRepeatIcon(getRepeatMode());
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            serviceBound = false;
        }
    };

    /**
     * Looks the seek bar up again and sets one of three states: no player, player on another
     * playlist, or player on this playlist. Only the last enables seeking and shows real times,
     * and only once the player is prepared.
     */
    private void refreshPlayerControls() {
        // Without a seek bar nothing below runs, including the title and button updates.
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) {
            if (audioService != null) {
                // A player busy with another playlist is shown as idle here.
                if (isPlayingThisPlaylist()) {
                    seekBar.setEnabled(true);
                    if (audioService.isPrepared()) {
                        seekBar.setMax(audioService.getDuration());

                        // The player's text replaces the title only when none is shown or it reads
                        // "no track", so a message set by an error broadcast stays.
                        if (titleView == null || statusText == null || statusText.equals(getString(R.string.no_track))) {
                            setTrackTitle(audioService.getNowPlayingText());
                        }

                        // A position of -1 means unknown and is shown as 0:00 with the bar at 0;
                        // the duration follows the same rule.
                        int time = audioService.getPosition();
                        String timeStr;
                        if (time != -1) {
                            seekBar.setProgress(time);
                            timeStr = FormatUtils.formatMilliseconds(time);
                        } else {
                            seekBar.setProgress(0);
                            timeStr = "0:00";
                        }
                        setCurrentTimeText(timeStr);

                        time = audioService.getDuration();
                        timeStr = time != -1 ? FormatUtils.formatMilliseconds(time) : "0:00";
                        setTotalTimeText(timeStr);

                        // Starts the 1000 ms polling that progressUpdater keeps going while the
                        // player is playing.
                        if (audioService.isPlaying()) {
                            seekBar.postDelayed(progressUpdater, 1000);
                        }
                    } else {
                        seekBar.setProgress(0);
                    }
                    // Only user drags seek the player, and only while it is on this playlist; the
                    // time text follows the drag either way.
                    seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                            if (fromUser && audioService != null) {
                                if (isPlayingThisPlaylist()) {
                                    audioService.seekTo(progress);
                                }
                                setCurrentTimeText(FormatUtils.formatMilliseconds(progress));
                            }
                        }

                        public void onStartTrackingTouch(SeekBar seekBar) {
                        }

                        public void onStopTrackingTouch(SeekBar arg0) {
                        }
                    });
                    updatePlayPauseButtons(audioService.isPlaying());
                } else {
                    seekBar.setEnabled(false);
                    seekBar.setProgress(0);
                    updatePlayPauseButtons(false);
                    setCurrentTimeText("0:00");
                    setTotalTimeText("0:00");
                    setTrackTitle(getString(R.string.no_track));

                    stopBlinking();

                    PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            } else {
                // Same idle display when no player reference exists.
                seekBar.setEnabled(false);
                seekBar.setProgress(0);
                updatePlayPauseButtons(false);
                setCurrentTimeText("0:00");
                setTotalTimeText("0:00");
                setTrackTitle(getString(R.string.no_track));

                stopBlinking();

                PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Stops the info fetch and the blinker before super; the player reference is dropped, but
     * unbinding was already done in onStop.
     */
    @Override
    public void onDestroy() {
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        gettingTrackInfo = null;

        audioService = null;

        if (blinker != null) {
            blinker.stop();
        }

        super.onDestroy();
    }

    /**
     * The buttons show "playing" only when the player is playing this playlist. Play and pause are
     * shown mutually exclusively, with the hidden one set to GONE.
     */
    private void updatePlayPauseButtons(boolean playing) {
        playing = playing && isPlayingThisPlaylist();
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (playing) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (playing) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * True for a non-null uri that differs from the last one whose status page failed; null is
     * never new.
     */
    private boolean isNewHtml(String html7) {
        return html7 != null && !html7.equals(lastBadHtml);
    }

    /**
     * Saves the list scroll position and current track on each pause.
     */
    @Override
    public void onPause() {
        super.onPause();

        saveListPosition();

        retainingConfig = false;
    }

    /**
     * For expandable playlists, checks what the manager last did. After an expansion it expands
     * again; after a save it reloads with a one-day age limit. Any other status does nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();

        if (playlistExpandable) {
            AdLoader.reset();

            PlaylistStatus state = Audio409639_PlaylistManager.readStatus(this);
            boolean expand = false;
            boolean save = false;

            if (state == PlaylistStatus.EXPANDED) {
                expand = true;
            } else if (state == PlaylistStatus.SAVED) {
                save = true;
            }

            if (expand) {
                expandPlaylist();
            } else if (save) {
                loadPlaylist(86400000L);
            }
        }
    }

    /**
     * Asks the manager to load the named JSON file with the given age limit. The answer is a
     * PLAYLIST_LOADED broadcast, or PLAYLIST_NOT_LOADED, which makes the receiver expand the list
     * instead.
     */
    private void loadPlaylist(long maxAgeMillis) {
        Intent intent = new Intent("com.mivorio.dev468896.app500418.Audio409639.PlaylistManager.action.LOAD", null, this, Audio409639_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", "Audio409639_playlist.json");
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(intent);
    }

    /**
     * Set when the platform asks for a non-configuration instance and reset in onPause.
     */
    private boolean retainingConfig;

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        retainingConfig = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * Every key written here is read back in onCreate. The info-dialog scroll position is taken
     * from the live scroll view, so it survives rotation.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Stored only while a fetch is pending; its presence on restore counts as a showing
        // dialog.
        if (gettingTrackInfo != null) {
            outState.putParcelable("GettingTrackInfo", gettingTrackInfo);
        }

        outState.putString("LastBad7Html", lastBadHtml);

        outState.putBoolean("ShowingTrackInfo", trackInfoShowing);
        // The scroll offset is written only when the dialog is showing and its view exists;
        // otherwise onCreate falls back to 0.
        if (trackInfoShowing && trackInfoView != null) {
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

        // Keeps the refresh animation and menu entry across recreation.
        outState.putBoolean("StartProgressWhenActionReady", refreshAnimating);
        outState.putBoolean("NeedRefreshAction", refreshAvailable);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);

        outState.putString("StatusText", statusText);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Binds the player and cache services if needed, registers the three local receivers, and
     * refreshes the controls. The null checks on the receivers and the bound flags keep a repeated
     * onStart from registering or binding twice.
     */
    @Override
    public void onStart() {
        super.onStart();

        // The stored player type is read again on each start.
        playerType = PodcastPreferences.getPlayerType(this);

        // Both flags are checked: serviceBound covers an existing connection and bindRequested a
        // pending one.
        if (!serviceBound && !bindRequested) {
            bindRequested = true;

            Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);
            // BIND_AUTO_CREATE creates the player service if it is not running; playerConnection
            // handles the result.
            bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
        }

        // Only the bound flag is checked, so an in-flight cache bind from an earlier start is not
        // detected.
        if (!cacheServiceBound) {
            Intent cacheIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);
            // Started as well as bound, so downloads go on after onStop unbinds it.
            startService(cacheIntent);
            bindService(cacheIntent, cacheConnection, Context.BIND_AUTO_CREATE);
        }

        // Player broadcasts: state, now-playing text, position, track change and error, all
        // handled by AudioServiceReceiver.
        if (receiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.mivorio.dev468896.app500418.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            receiver = new AudioServiceReceiver();
            if (receiver != null) {
                localBroadcastManager.registerReceiver(receiver, intentFilter);
            }
        }

        // Result broadcasts from the ringtone service.
        if (setRingtoneReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_SET");
            intentFilter.addAction("com.mivorio.dev468896.app500418.SetRingtoneService.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new SetRingtoneReceiver();
            if (setRingtoneReceiver != null) {
                localBroadcastManager.registerReceiver(setRingtoneReceiver, intentFilter);
            }
        }

        // Load, not-loaded, saved, expanded and error broadcasts from the playlist manager.
        if (playlistManagerReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev468896.app500418.Audio409639.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter.addAction("com.mivorio.dev468896.app500418.Audio409639.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter.addAction("com.mivorio.dev468896.app500418.Audio409639.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter.addAction("com.mivorio.dev468896.app500418.Audio409639.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter.addAction("com.mivorio.dev468896.app500418.Audio409639.PlaylistManager.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new PlaylistManagerReceiver();
            if (playlistManagerReceiver != null) {
                localBroadcastManager.registerReceiver(playlistManagerReceiver, intentFilter);
            }
        }

        // Brings the controls in line with whatever player reference is held at this point.
        refreshPlayerControls();
    }

    /**
     * Saves the playlist, cancels the cache sync, unbinds both services, unregisters the
     * receivers, drops cached views and stops the refresh animation, undoing what onStart set up.
     */
    @Override
    public void onStop() {
        super.onStop();

        // A save is skipped while the manager is already saving or expanding.
        if (playlistExpandable && !Audio409639_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }

        // Cancelling interrupts the sync loop, and onPostExecute then leaves the list alone.
        if (cacheTask != null) {
            cacheTask.cancel(true);
            cacheTask = null;
        }

        // bindRequested is reset here so the next onStart binds again.
        if (serviceBound) {
            unbindService(playerConnection);
            serviceBound = false;
            bindRequested = false;
        }

        // The cache service is released while the reference is still valid, then unbound and
        // dropped.
        if (cacheServiceBound) {
            AudioCacheService.release(this, audioCacheService);
            unbindService(cacheConnection);
            cacheServiceBound = false;
            audioCacheService = null;
        }

        if (receiver != null) {
            localBroadcastManager.unregisterReceiver(receiver);
            receiver = null;
        }

        if (setRingtoneReceiver != null) {
            localBroadcastManager.unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }

        if (playlistManagerReceiver != null) {
            localBroadcastManager.unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }

        // Cached views are dropped and found again lazily after the next start.
        titleView = null;
        seekBar = null;

        // A running refresh animation is collapsed, and the pending flag is cleared.
        stopRefreshAnimation();
    }

    private int rotation = -1;

    private int autoPlayTrack = -1;

    @Override
    protected void onUserLeaveHint() {
    }

    public class AudioCacheServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

        }
    }

    /**
     * Updates the control bar from player broadcasts. Every broadcast is ignored unless the player
     * is on this activity's playlist.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            // This check also covers a null player or playlist, since isPlayingThisPlaylist tests
            // both.
            if (!isPlayingThisPlaylist()) {
                return;
            }

            if ("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED".equals(action)) {
                String stateName = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATE");

                intent.getIntExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);

                // The STATE extra must be the name of a PlaybackState constant; valueOf throws for
                // any other name or null.
                AudioService.PlaybackState state = AudioService.PlaybackState.valueOf(stateName);

                switch (state) {
                    // While preparing, the pause button shows, the time resets to 0:00 and
                    // blinking stops, so a new track starts from a clean display.
                    case Preparing:
                        if (audioService != null) {
                            setTrackTitle(audioService.getNowPlayingText());
                        }
                        updatePlayPauseButtons(true);
                        stopBlinking();

                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTimeText("0:00");
                        break;
                    // Playing does a full refresh, which also restarts position polling.
                    case Playing:
                        refreshPlayerControls();
                        updatePlayPauseButtons(true);
                        stopBlinking();
                        break;
                    // Paused shows the play button and blinks the current time.
                    case Paused:
                        updatePlayPauseButtons(false);
                        if (blinker != null) {
                            blinker.start();
                        }
                        break;
                    // Stopped resets the time and blanks the title, unless it already reads "no
                    // track".
                    case Stopped:
                        if (seekBar == null) {
                            seekBar = (SeekBar) findViewById(R.id.seekbar);
                        }
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTimeText("0:00");

                        updatePlayPauseButtons(false);
                        stopBlinking();

                        if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                            setTrackTitle("");
                        }
                        break;
                }

                // The list is redrawn after any state change so row indicators follow the player.
                PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED".equals(action)) {
                // Position updates are applied only while the seek bar is cached, that is between
                // refreshes and onStop.
                if (seekBar != null) {
                    final int currentPosition = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(currentPosition);
                    setCurrentTimeText(FormatUtils.formatMilliseconds(currentPosition));
                }
            } else if ("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String nowPlayingText = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.NOW_PLAYING_TEXT");

                // Empty text shows "no track". When the player is stopped and a title is shown,
                // the new text is blanked instead.
                if (nowPlayingText == null || nowPlayingText.length() == 0) {
                    nowPlayingText = getString(R.string.no_track);
                } else {
                    if (audioService != null && audioService.getState() == AudioService.PlaybackState.Stopped) {
                        if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                            nowPlayingText = "";
                        }
                    }
                }

                setTrackTitle(nowPlayingText);
            } else if ("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED".equals(action)) {

            } else if ("com.mivorio.dev468896.app500418.broadcast.ERROR".equals(action)) {
                // Error messages replace the title; a null message changes nothing.
                String message = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");

                if (message != null) {
                    setTrackTitle(message);
                }
            }
        }
    }

    public class SetRingtoneReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            if ("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_SET".equals(action)) {

            } else if ("com.mivorio.dev468896.app500418.SetRingtoneService.ERROR".equals(action)) {

            }
        }
    }

    // Hands the newly loaded playlist to the service, keeping the service's current track selected.
    private void syncServicePlaylist(Playlist activePlaylist) {
        // Works only when both the player and a new playlist exist. When the player already holds
        // a playlist that does not match the activity's field but is the same playlist, the
        // player's current track is located in the new list. The player's state is copied before
        // the new list is handed over.
        if (audioService != null && activePlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                // Playlist.prepare runs before the comparisons below.
                Playlist.prepare();
                // Callers have just set the playlist field to activePlaylist, so this tests the
                // player's playlist against the new one.
                if (!servicePlaylist.matches((Object) playlist)) {
                    // A player holding some other playlist keeps it: the method returns before
                    // setPlaylist.
                    if (!servicePlaylist.isSamePlaylist(activePlaylist)) {
                        return;
                    }
                    // The player's index is kept when it points at the same item in the new list;
                    // otherwise it is looked up again.
                    int idx = servicePlaylist.getCurrentIndex();
                    // An index of -1 or an item mismatch sends the search to the player's current
                    // item.
                    if (idx == -1 || !AudioItem.areSame(activePlaylist.getItem(idx), audioService.getCurrentItem())) {
                        AudioItem trackToMatch = audioService.getCurrentItem();

                        if (trackToMatch != null) {
                            // Search by item first, then by uri. Example: the player is on index
                            // 3, but in the new list that track sits at 5; indexOf returns 5, and
                            // index 5 becomes current.
                            idx = activePlaylist.indexOf(trackToMatch);
                            if (idx == -1) {
                                idx = activePlaylist.indexOfUri(trackToMatch.uri);
                            }
                        } else {
                            idx = -1;
                        }

                    }

                    // An index that is not found (-1) or out of range leaves the new list's own
                    // current index unchanged.
                    if (activePlaylist.isValidIndex(idx)) {
                        activePlaylist.setCurrentIndex(idx);
                    }
                }

                // The player's state is copied so the new list reports the same playback state.
                activePlaylist.state = audioService.getState();
            }

            // Reached when the player holds no playlist or the lists match; the player then gets
            // the new list.
            audioService.setPlaylist(activePlaylist);
            audioService.playerType = 0;
        }
    }

    /**
     * Receives the playlist manager's results and installs the new playlist in the activity and,
     * where appropriate, in the player.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            if ("com.mivorio.dev468896.app500418.Audio409639.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Computed before the field is replaced, so it compares the player's list with the
                // old activity list; a null player list also counts.
                boolean useServicePlaylist = audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().isSamePlaylist(playlist));

                // Modes come from preferences, so a loaded list keeps the user's current shuffle
                // and repeat settings.
                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                Playlist loadedPlaylist = Audio409639_PlaylistManager.getCurrentPlaylist();
                if (loadedPlaylist != null) {
                    // The manager hands the result over through a static field; a null list leaves
                    // the screen unchanged.
                    playlist = loadedPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;

                    // Runs before the view refresh, so the current index it sets is what the
                    // adapter shows.
                    syncServicePlaylist(playlist);

                    refreshPlaylistView();
                    updateShuffleIcon(getShuffleMode());
                    updateRepeatIcon(getRepeatMode());

                    // A loaded list is saved back at once; the expanded branch below does not
                    // save, because expansion was requested with SAVE_AFTER_EXPANDING.
                    savePlaylist();

                    // The player gets the list directly when it had none or it held the previous
                    // version of this one.
                    if (useServicePlaylist) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 0;
                    }
                    refreshPlayerControls();

                    if (audioService != null) {
                        if (isPlayingThisPlaylist()) {
                            if (audioService.getState() == AudioService.PlaybackState.Paused) {
                                if (blinker != null) {
                                    blinker.start();
                                }
                            }
                        }
                    }
                }
            } else if ("com.mivorio.dev468896.app500418.Audio409639.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // A failed or too-old load falls back to rebuilding the list from the resource
                // arrays.
                expandPlaylist();
            } else if ("com.mivorio.dev468896.app500418.Audio409639.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                // Same handling as a load, without the save and the control refresh.
                boolean useServicePlaylist = audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().isSamePlaylist(playlist));

                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                Playlist loadedPlaylist = Audio409639_PlaylistManager.getCurrentPlaylist();
                if (loadedPlaylist != null) {
                    playlist = loadedPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;

                    syncServicePlaylist(playlist);

                    refreshPlaylistView();
                    updateShuffleIcon(getShuffleMode());
                    updateRepeatIcon(getRepeatMode());

                    if (useServicePlaylist) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 0;
                    }
                }

                // The animation stops even if no list came back.
                stopRefreshAnimation();
            } else if ("com.mivorio.dev468896.app500418.Audio409639.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            } else if ("com.mivorio.dev468896.app500418.Audio409639.PlaylistManager.broadcast.ERROR".equals(action)) {
                String statusString = intent.getStringExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS");
                if (statusString != null) {
                    // The STATUS extra must name a PlaylistStatus constant, or valueOf throws.
                    PlaylistStatus status = PlaylistStatus.valueOf(statusString);

                    // Only an expansion error stops the refresh animation; other statuses are
                    // ignored.
                    switch (status) {
                        case ERROR_EXPANDING:
                            stopRefreshAnimation();
                            break;
                    }
                }
            }
        }
    }

    /**
     * Acts only while the current time view is cached; it stops the timer and leaves the view
     * visible, whatever phase it was in.
     */
    private void stopBlinking() {
        if (blinker != null && currentTimeView != null) {
            blinker.stop();

            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Phase of the blink; each tick shows or hides the current time and flips it.
     */
    private boolean blinkVisible = false;
    /**
     * The interval is set by BlinkTimer; start and stop are driven by the Paused state and
     * stopBlinking.
     */
    private BlinkTimer blinker = new BlinkTimer(new Runnable() {

        @Override
        public void run() {
            if (currentTimeView != null) {
                currentTimeView.setVisibility(blinkVisible ? View.VISIBLE : View.INVISIBLE);

                blinkVisible = !blinkVisible;
            }
        }
    });

    /**
     * Polls the player position and reposts itself every 1000 ms while the player is playing. The
     * chain ends when playback stops, the player reference is null, or onStop clears the seek bar.
     */
    private Runnable progressUpdater = new Runnable() {

        @Override
        public void run() {
            if (audioService != null) {
                if (seekBar != null) {
                    int currentPosition = audioService.getPosition();
                    // A position of -1 is unknown and shows 0:00.
                    if (currentPosition != -1) {
                        seekBar.setProgress(currentPosition);
                        setCurrentTimeText(FormatUtils.formatMilliseconds(currentPosition));
                    } else {
                        // SeekBar clamps progress to its range, so -1 leaves the bar at 0.
                        seekBar.setProgress(currentPosition);
                        setCurrentTimeText("0:00");
                    }

                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressUpdater, 1000);
                    }
                }
            }
        }
    };

    /**
     * Play hands the whole playlist and its current index to the player. Previous and next go to
     * the player only when it is on this playlist; otherwise they just move the local selection.
     * Shuffle toggles, and repeat cycles OFF → ONE_TRACK → ALL_TRACKS → OFF.
     */
    @Override
    public void onClick(View view) {
        if (view != null) {
            int id = view.getId();
            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 0;

                    // With no playlist, index 0 is sent; with a playlist, its current index is
                    // sent unchanged.
                    int trackIndex = 0;
                    if (playlist != null) {
                        trackIndex = playlist.getCurrentIndex();
                    }

                    // The action string comes from the player, so the intent matches whatever
                    // service class is bound.
                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);
                    startService(intent);

                    //Play pressed

                    final String gaAction = eventName();
                    final String gaLabel = getString(R.string.Audio409639_activity_title);

                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(intent);

                    //Pause pressed
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);

                    //Stop pressed
                }
            } else if (id == R.id.prev) {
                // Previous and next go through the player only when it is on this playlist; a
                // player on another list is not moved.
                if (isPlayingThisPlaylist()) {
                    Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                    startService(intent);

                    //Previous track pressed
                } else {
                    // Without a player on this list, only the highlighted row moves; no audio
                    // starts.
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
                if (isPlayingThisPlaylist()) {
                    Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    startService(intent);

                    //Next track pressed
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
                // Turning shuffle on also reorders the playlist in setShuffleMode.
                Playlist.ShuffleMode mode = getShuffleMode();
                if (mode == Playlist.ShuffleMode.SEQUENTIAL) {
                    final String toastString = getString(R.string.audio_shuffle_is_on);
                    setShuffleMode(Playlist.ShuffleMode.SHUFFLE, toastString);
                } else {
                    final String toastString = getString(R.string.audio_shuffle_is_off);
                    setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, toastString);
                }
            } else if (id == R.id.indicator_repeat) {
                // Each press moves one step through the cycle, with a toast naming the new mode.
                Playlist.RepeatMode mode = getRepeatMode();
                switch (mode) {
                    case OFF:
                        final String repeatOneToast = getString(R.string.repeating_current_song);
                        setRepeatMode(Playlist.RepeatMode.ONE_TRACK, repeatOneToast);
                        break;
                    case ONE_TRACK:
                        final String repeatAllToast = getString(R.string.repeating_all_songs);
                        setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, repeatAllToast);
                        break;
                    case ALL_TRACKS:
                        final String repeatOffToast = getString(R.string.repeat_is_off);
                        setRepeatMode(Playlist.RepeatMode.OFF, repeatOffToast);
                        break;
                }
            }
        }
    }

    /**
     * Each entry's group id names the action and its item id carries the track index, which
     * onContextItemSelected reads back. The info entry appears only for an existing item; the
     * other entries follow their flags.
     */
    @Override
    public void onCreateItemContextMenu(ContextMenu menu, int itemIndex) {
        // An invalid index leaves the menu empty, without even a header.
        if (playlist != null && playlist.isValidIndex(itemIndex)) {
            AudioItem item = playlist.getItem(itemIndex);
            if (item != null) {
                menu.setHeaderTitle(item.title);

                // Group 6 opens the track-info dialog.
                menu.add(6, itemIndex, Menu.NONE, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            // The ringtone entry also needs telephony, matching the check in setAsSound.
            if (showRingtoneMenu && hasTelephony()) {
                menu.add(1, itemIndex, Menu.NONE, R.string.audio_context_menu_ringtone);
            }
            if (showNotificationMenu) {
                menu.add(2, itemIndex, Menu.NONE, R.string.audio_context_menu_notification_sound);
            }
            if (showAlarmMenu) {
                menu.add(3, itemIndex, Menu.NONE, R.string.audio_context_menu_alarm_sound);
            }
            // Cache actions (groups 11, 12, 13 and 19 of onContextItemSelected) for remote tracks
            // that are not live streams.
            if (item != null && item.isRemote() && !item.type.isLiveStream()) {
                // The four group ids passed here are the ones onContextItemSelected handles for
                // download-and-play, download, cancel and delete.
                AudioCacheService.addCacheActions(menu, itemIndex, item, audioCacheService, 11, 12, 13, 19);
            }
            if (showContextShare) {
                menu.add(4, itemIndex, Menu.NONE, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Dispatches on the group id with the item id as track index. Groups 1 to 3 set sounds, 4
     * shares, 6 shows info, 11 to 13 and 19 drive the cache, 14 and 15 play, 16 pauses, 17 stops,
     * 18 rewinds the saved position. Unknown groups and item id -1 go to super.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AudioItem selected;
        int index = item.getItemId();
        // An item id of -1 cannot be a track index, so such entries are left to super.
        if (index != -1) {
            int groupId = item.getGroupId();
            switch (groupId) {
                case 1:
                    if (showRingtoneMenu) {
                        // The write-settings grant is checked first; when missing, it is
                        // requested, and the storage step resumes from onActivityResult.
                        if (canWriteSettings()) {
                            setRingtoneWithPermission(1, index);
                        } else {
                            requestWriteSettingsPermission(1, index);
                        }
                    }
                    break;
                case 2:
                    if (showNotificationMenu) {
                        if (canWriteSettings()) {
                            setRingtoneWithPermission(2, index);
                        } else {
                            requestWriteSettingsPermission(2, index);
                        }
                    }
                    break;
                case 3:
                    if (showAlarmMenu) {
                        if (canWriteSettings()) {
                            setRingtoneWithPermission(3, index);
                        } else {
                            requestWriteSettingsPermission(3, index);
                        }
                    }
                    break;
                case 4:
                    if (showContextShare) {
                        // The share text comes from the selected row, not from the player.
                        Intent shareIntent = null;

                        if (playlist != null) {
                            selected = playlist.getItem(index);
                            if (selected != null) {
                                String currentDescription = nowPlayingText(selected);

                                String text = currentDescription;
                                if (text.length() == 0) {
                                    // The fallback names the activity through ActivityUtils when
                                    // the track text is empty.
                                    text = getString(R.string.listening_to, ActivityUtils.getActivityTitle(this, currentTrackIndex));
                                }

                                shareIntent = new Intent(Intent.ACTION_SEND);

                                shareIntent.setType("text/plain");
                                shareIntent.putExtra(Intent.EXTRA_TEXT, text);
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
                    break;
                case 6:
                    // Stores the item to fetch and shows the progress dialog; onPrepareDialog
                    // starts the actual fetch.
                    selected = playlist != null ? playlist.getItem(index) : null;
                    if (selected != null) {
                        //Track info
                        gettingTrackInfo = selected;
                        showDialog(GETTING_TRACK_INFO_DIALOG);
                    }
                    break;
                case 11:
                    if (playlist != null) {
                        selected = playlist.getItem(index);
                        if (selected != null && selected.isRemote() && !selected.type.isLiveStream()) {
                            // Download-then-play: a PendingIntent for the player's PLAY action
                            // carries the index, playlist id, manager prefix, title and a nested
                            // PendingIntent that reloads the saved playlist. The cache service
                            // fires it once the file is ready.
                            int requestCode = RequestCodes.next();

                            Playlist currentPlaylist = playlist;

                            String trackTitle = selected.title;

                            Intent playIntent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, this, AudioService.class);
                            playIntent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", index);
                            playIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);
                            if (currentPlaylist != null) {
                                playIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_ID", currentPlaylist.id);
                            }
                            playIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_MANAGER_PREFIX", Audio409639_PlaylistManager.getActionPrefix());
                            if (trackTitle != null && !trackTitle.isEmpty()) {
                                playIntent.putExtra("com.mivorio.dev468896.app500418.extra.TITLE", trackTitle);
                            }

                            // The nested intent lets the player reload this activity's playlist
                            // file before playing.
                            Intent playlistLoadIntent = Audio409639_PlaylistManager.createLoadIntent(this, "Audio409639_playlist.json");
                            playIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_LOAD_INTENT",
                                    PendingIntent.getService(this, RequestCodes.next(),
                                            playlistLoadIntent,
                                            0));
                            // Each PendingIntent gets its own code from RequestCodes.next();
                            // PendingIntents that differ only in extras would otherwise be treated
                            // as the same and share extras.
                            PendingIntent pendingIntent = PendingIntent.getService(this, requestCode, playIntent, 0);
                            if (pendingIntent != null) {
                                // A bound cache service is called directly; otherwise a DOWNLOAD
                                // intent with AUTOPLAY carries the same PendingIntent.
                                if (audioCacheService != null) {
                                    audioCacheService.download(selected.uri, false, true, pendingIntent);
                                } else {
                                    Intent cacheIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                    cacheIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", selected.uri);
                                    cacheIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", true);
                                    cacheIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY_INTENT", pendingIntent);
                                    startService(cacheIntent);
                                }

                                final String gaActionPlay = eventName();
                                final String gaLabelPlay = getString(R.string.Audio409639_activity_title);
                            } else {
                                Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                    break;
                case 12:
                    if (playlist != null) {
                        selected = playlist.getItem(index);
                        if (selected != null && selected.isRemote() && !selected.type.isLiveStream()) {
                            Intent cacheIntent = null;

                            // Plain download: directly on a bound service, or through a DOWNLOAD
                            // intent with AUTOPLAY false.
                            if (audioCacheService == null) {
                                cacheIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                cacheIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", selected.uri);
                                cacheIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
                                startService(cacheIntent);
                            } else {
                                audioCacheService.download(selected.uri, false);
                            }

                            //Download pressed
                        }
                    }
                    break;
                case 13:
                    if (playlist != null) {
                        // A cancel is sent only to a bound cache service.
                        if (audioCacheService != null) {
                            selected = playlist.getItem(index);
                            if (selected != null) {
                                audioCacheService.cancelDownload(selected.uri);
                            }
                        }
                    }
                    break;
                case 14:
                    //Audio context menu play track selected
                    playTrack(index);

                    final String gaActionTrack = eventName();
                    final String gaLabelTrack = getString(R.string.Audio409639_activity_title);
                    break;
                case 15:
                    //Audio context menu play track selected
                    playTrack(index);

                    final String gaActionItem = eventName();
                    final String gaLabelItem = getString(R.string.Audio409639_activity_title);
                    break;
                case 16:
                    // Pause and stop act only when the player is on this playlist and the row is
                    // its current track.
                    if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
                        audioService.playerType = 0;
                        audioService.setAutoPlay(false);

                        Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                        startService(intent);
                    }

                    //Pause context menu item selected
                    break;
                case 17:
                    if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
                        audioService.playerType = 0;
                        audioService.setAutoPlay(false);

                        Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                        startService(intent);
                    }

                    //Stop context menu item selected
                    break;
                case 18:
                    // On the current track the player seeks to 0 and the cached position resets.
                    // On any other track only the cached position resets, and only with a bound
                    // cache service. The list is redrawn when either happened.
                    boolean changed = false;
                    if (audioService != null && playlist != null) {
                        if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
                            audioService.playerType = 0;
                            audioService.setAutoPlay(false);

                            audioService.seekTo(0);
                            if (audioCacheService != null) {
                                audioCacheService.setPosition(playlist.getUri(index), 0);
                            }
                            changed = true;
                        } else if (audioCacheService != null) {
                            // Resets only the stored resume position; the player is not touched.
                            audioCacheService.setPosition(playlist.getUri(index), 0);
                            changed = true;
                        }
                        if (changed) {
                            RecyclerView.Adapter adapter = recyclerView.getAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                case 19:
                    if (playlist != null) {
                        // Delete goes through a DELETE intent when the cache service is unbound,
                        // otherwise through a direct call.
                        if (audioCacheService == null) {
                            selected = playlist.getItem(index);
                            if (selected != null) {
                                Intent cacheIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                                cacheIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", selected.uri);
                                startService(cacheIntent);
                            }
                        } else {
                            selected = playlist.getItem(index);
                            if (selected != null) {
                                audioCacheService.delete(selected.uri);
                            }
                        }

                        //Delete downloaded file pressed
                    }
                    break;
                default:
                    return super.onContextItemSelected(item);
            }
        } else {
            return super.onContextItemSelected(item);
        }
        return true;
    }

    /**
     * The info dialog fills each section from the trackInfo fields and hides heading, divider and
     * text when a value is empty. The progress dialog starts the fetch that ends in showTrackInfo
     * or showMetadata. Both cases run on each showDialog.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        switch (id) {
            case SHOW_TRACK_INFO_DIALOG:
                // The view exists only after onCreateDialog inflated it; without it nothing is
                // filled.
                if (trackInfoShowing && trackInfoView != null) {
                    TextView textView = (TextView) trackInfoView.findViewById(R.id.title_text);
                    if (textView != null) {
                        // An empty title shows the track_has_no_title string.
                        textView.setText(trackInfoTitle != null && trackInfoTitle.length() > 0 ? trackInfoTitle : getString(R.string.track_has_no_title));
                    }
                    View heading = trackInfoView.findViewById(R.id.artist_heading);
                    View line = trackInfoView.findViewById(R.id.artist_line);
                    textView = (TextView) trackInfoView.findViewById(R.id.artist_text);
                    // Artist, album, year, station and description follow the same rule: non-empty
                    // shows the three views, empty hides them with GONE.
                    if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (textView != null) {
                            textView.setText(trackInfoArtist);
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }
                    heading = trackInfoView.findViewById(R.id.album_heading);
                    line = trackInfoView.findViewById(R.id.album_line);
                    textView = (TextView) trackInfoView.findViewById(R.id.album_text);
                    if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (textView != null) {
                            textView.setText(trackInfoAlbum);
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }
                    heading = trackInfoView.findViewById(R.id.year_heading);
                    line = trackInfoView.findViewById(R.id.year_line);
                    textView = (TextView) trackInfoView.findViewById(R.id.year_text);
                    if (trackInfoYear != null && trackInfoYear.length() > 0) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (textView != null) {
                            textView.setText(trackInfoYear);
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }
                    heading = trackInfoView.findViewById(R.id.shoutcast_heading);
                    line = trackInfoView.findViewById(R.id.shoutcast_line);
                    textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                    if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (textView != null) {
                            textView.setText(trackInfoShoutcast);
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }
                    heading = trackInfoView.findViewById(R.id.description_heading);
                    line = trackInfoView.findViewById(R.id.description_line);
                    textView = (TextView) trackInfoView.findViewById(R.id.description_text);
                    if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (textView != null) {
                            textView.setText(trackInfoDescription);
                            textView.setVisibility(View.VISIBLE);

                            // The scroll is posted so it runs after the text has been laid out,
                            // restoring the offset saved by onSaveInstanceState.
                            final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                            if (scrollView != null) {
                                scrollView.post(new Runnable() {

                                    @Override
                                    public void run() {
                                        scrollView.scrollTo(0, trackInfoScrollY);
                                    }
                                });
                            }
                        }
                    } else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }

                    return;
                }
                break;
            case GETTING_TRACK_INFO_DIALOG:
                // A null item, as when nothing was pending, removes the progress dialog instead of
                // fetching.
                if (gettingTrackInfo != null) {
                    final AudioItem item = gettingTrackInfo;

                    // Live streams fetch station status through Downloader; other tracks read tag
                    // metadata.
                    if (item.type.isLiveStream()) {
                        // A uri that failed before goes straight to showTrackInfo with the empty
                        // result, so no second download runs.
                        if (isNewHtml(item.uri)) {
                            gettingTrackInfo = item;
                            Downloader.DownloadListener2 listener = new Downloader.DownloadListener2() {
                                @Override
                                public void onDownloadComplete(DownloadResult metadata) {
                                    showTrackInfo(item, metadata);
                                }

                                @Override
                                public void onDownloadError(String itemUrl, int statusCode) {
                                    // A status page that can't be fetched or read records the uri
                                    // as failed. The dialog still opens (onDownloadComplete follows
                                    // with the empty result), without station details.
                                    lastBadHtml = item.uri;
                                }
                            };
                            Downloader task = new Downloader(listener);
                            trackInfoTask = task;
                            String url = item.uri;
                            task.execute(new String[]{url});
                        } else {
                            showTrackInfo(item, DownloadResult.empty());
                        }
                    } else {
                        gettingTrackInfo = item;
                        MetadataListener listener = new MetadataListener() {
                            public void onMetadataLoaded(TrackInfo metadata) {
                                showMetadata(item, metadata);
                            }
                        };
                        // Asset tracks are opened from the APK; other tracks are read from their
                        // uri by MetadataLoadTask.
                        if (item.isAsset()) {
                            AssetInfoTask task = new AssetInfoTask(listener);
                            trackInfoTask = task;
                            try {
                                String fileName = item.uri;
                                // The asset path is the folder plus the uri when a folder is set,
                                // for example folder "tracks" and uri "a.mp3" give "tracks/a.mp3".
                                String trackFolder = playlist != null ? playlist.folder : null;
                                if (trackFolder != null && !"".equals(trackFolder)) {
                                    fileName = trackFolder + "/" + fileName;
                                }
                                // openFd throws IOException for a missing or compressed asset; the
                                // catch then shows the dialog without metadata.
                                AssetFileDescriptor afd = getAssets().openFd(fileName);
                                task.execute(new AssetFileDescriptor[]{afd});
                            } catch (IOException e) {
                                e.printStackTrace();

                                // Clearing both fields first matches what showMetadata does itself
                                // when a task finishes.
                                trackInfoTask = null;
                                gettingTrackInfo = null;

                                if (handler != null) {
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            showMetadata(item, null);
                                        }
                                    });
                                }
                            }
                        } else {
                            MetadataLoadTask task = new MetadataLoadTask(listener);
                            trackInfoTask = task;
                            String url = item.uri;
                            task.execute(new String[]{url});
                        }
                    }
                } else {
                    // The removal is posted so it runs after the current showDialog call has
                    // finished.
                    if (handler != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                removeDialog(GETTING_TRACK_INFO_DIALOG);
                            }
                        });
                    }
                }
                return;
        }
    }

    /**
     * Fills the dialog fields from file tags. The tag title wins over the item title; artist,
     * album and year come from the tags or are empty. It then swaps the progress dialog for the
     * info dialog on the handler thread.
     */
    void showMetadata(final AudioItem item, final TrackInfo metadata) {
        gettingTrackInfo = null;
        trackInfoTask = null;

        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    removeDialog(GETTING_TRACK_INFO_DIALOG);
                    String text = "";

                    // A null metadata result, as after an openFd failure, falls back to the item's
                    // own title.
                    String title = metadata != null ? metadata.title : null;
                    if (title != null && title.length() > 0) {
                        text = title;
                    } else {
                        text = item.title;
                    }

                    if (text != null && text.length() > 0) {
                        trackInfoTitle = text;
                    } else {
                        trackInfoTitle = "";
                    }
                    trackInfoShoutcast = "";
                    // Tag fields may be null; onPrepareDialog treats null like empty and hides the
                    // section.
                    trackInfoArtist = metadata != null ? metadata.artist : "";
                    trackInfoAlbum = metadata != null ? metadata.album : "";
                    trackInfoYear = metadata != null ? metadata.year : "";
                    // The description always comes from the playlist item, never from the tags.
                    trackInfoDescription = item.description;
                    trackInfoScrollY = 0;
                    trackInfoShowing = true;

                    showDialog(SHOW_TRACK_INFO_DIALOG);
                }
            });
        }
    }

    /**
     * True while the info dialog is open; OK or cancel clear it, and it is saved so the dialog
     * comes back after recreation.
     */
    boolean trackInfoShowing;
    /**
     * Managed dialog ids passed to showDialog and removeDialog.
     */
    private static final int SHOW_TRACK_INFO_DIALOG = 2;
    private static final int GETTING_TRACK_INFO_DIALOG = 3;

    /**
     * Text shown by the info dialog; each is saved and restored individually.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    int trackInfoScrollY;

    /**
     * Inflated in onCreateDialog and kept so onPrepareDialog and onSaveInstanceState can reach its
     * child views.
     */
    private View trackInfoView;

    /**
     * Creates the two managed dialogs: the info dialog around a freshly inflated view, and an
     * indeterminate progress dialog. Cancelling the progress dialog cancels the fetch; other ids
     * go to super.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;

        ProgressDialog progressDialog;
        switch (id) {
            case SHOW_TRACK_INFO_DIALOG:
                LayoutInflater inflater = LayoutInflater.from(this);

                // trackInfoView is replaced each time the dialog is created, so onPrepareDialog
                // works on the current instance.
                trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                        .setCancelable(true)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new Dialog.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                // OK and cancel both mark the dialog closed so it is not restored.
                                trackInfoShowing = false;
                            }
                        })
                        .setOnCancelListener(new Dialog.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                trackInfoShowing = false;
                            }
                        })
                        .create();
                break;
            case GETTING_TRACK_INFO_DIALOG:
                // Indeterminate, since the fetch reports no progress.
                progressDialog = new ProgressDialog(this);
                dialog = progressDialog;

                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new Dialog.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // The task is cancelled and the dialog removed only when a task is
                        // running.
                        if (trackInfoTask != null) {
                            trackInfoTask.cancel(true);
                            trackInfoTask = null;
                            gettingTrackInfo = null;

                            removeDialog(GETTING_TRACK_INFO_DIALOG);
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
     * True only when both references exist and the player's playlist is the same playlist as the
     * activity's; most control updates depend on this.
     */
    private boolean isPlayingThisPlaylist() {
        return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    /**
     * Checks the submenu entries that match the current shuffle and repeat modes before the menu
     * is shown.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem shuffleModeMenuItem = menu.findItem(R.id.shuffle_mode);
        if (shuffleModeMenuItem != null) {
            SubMenu subMenu = shuffleModeMenuItem.getSubMenu();
            if (subMenu != null) {
                Playlist.ShuffleMode mode = getShuffleMode();

                // SEQUENTIAL checks "off"; any other mode checks "on".
                MenuItem item = mode == Playlist.ShuffleMode.SEQUENTIAL ? subMenu.findItem(R.id.shuffle_mode_off) : subMenu.findItem(R.id.shuffle_mode_on);
                if (item != null) {
                    item.setChecked(true);
                }
            }
        }

        MenuItem repeatModeMenuItem = menu.findItem(R.id.repeat_mode);
        if (repeatModeMenuItem != null) {
            SubMenu subMenu = repeatModeMenuItem.getSubMenu();
            if (subMenu != null) {
                Playlist.RepeatMode mode = getRepeatMode();

                int menuItemId;
                // OFF and unknown modes both check the "off" entry.
                switch (mode) {
                    case OFF:
                    default:
                        menuItemId = R.id.repeat_mode_off;
                        break;
                    case ONE_TRACK:
                        menuItemId = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        menuItemId = R.id.repeat_mode_all;
                        break;
                }
                MenuItem item = subMenu.findItem(menuItemId);
                if (item != null) {
                    item.setChecked(true);
                }
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * The saved preference wins. Because the preference read defaults to SEQUENTIAL, the playlist
     * and player fallbacks apply only when getPlayerPrefs returns null.
     */
    private Playlist.ShuffleMode getShuffleMode() {
        Playlist.ShuffleMode mode = getSavedShuffleMode();
        if (mode == null) {
            if (playlist != null) {
                mode = playlist.shuffleMode;
            } else if (audioService != null) {
                mode = audioService.getShuffleMode();
            } else {
                mode = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }

        return mode;
    }

    private Playlist.RepeatMode getRepeatMode() {
        Playlist.RepeatMode mode = getSavedRepeatMode();
        if (mode == null) {
            if (playlist != null) {
                mode = playlist.repeatMode;
            } else if (audioService != null) {
                mode = audioService.getRepeatMode();
            } else {
                mode = Playlist.RepeatMode.OFF;
            }
        }

        return mode;
    }

    /**
     * Reads the stored mode name, defaulting to SEQUENTIAL when nothing has been stored yet.
     */
    private Playlist.ShuffleMode getSavedShuffleMode() {
        Playlist.ShuffleMode shuffleMode = null;

        SharedPreferences prefs = getPlayerPrefs();
        if (prefs != null) {
            // The stored string must be a ShuffleMode constant name, or valueOf throws
            // IllegalArgumentException.
            String mode = prefs.getString("PLAYLIST_MODE", Playlist.ShuffleMode.SEQUENTIAL.name());

            shuffleMode = Playlist.ShuffleMode.valueOf(mode);
        }

        return shuffleMode;
    }

    private Playlist.RepeatMode getSavedRepeatMode() {
        Playlist.RepeatMode repeatMode = null;

        SharedPreferences prefs = getPlayerPrefs();
        if (prefs != null) {
            String mode = prefs.getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name());

            repeatMode = Playlist.RepeatMode.valueOf(mode);
        }

        return repeatMode;
    }

    /**
     * SHUFFLE keeps the current drawable tinted with the accent. SEQUENTIAL resets the drawable
     * and uses the dimmer indicator color, so the tint shows whether shuffle is on.
     */
    private void updateShuffleIcon(Playlist.ShuffleMode mode) {
        ImageButton button = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (button != null) {
            int colorInt;
            switch (mode) {
                case SHUFFLE:
                    colorInt = accentColor;
                    break;
                case SEQUENTIAL:
                default:
                    button.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    colorInt = indicatorColor;
                    break;
            }
            button.setColorFilter(colorInt, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * ONE_TRACK gets the repeat-one icon and ALL_TRACKS the plain repeat icon, both in the accent
     * color; OFF gets the plain icon in the indicator color.
     */
    private void updateRepeatIcon(Playlist.RepeatMode mode) {
        ImageView button = (ImageView) findViewById(R.id.indicator_repeat);
        if (button != null) {
            int colorInt;
            switch (mode) {
                case ONE_TRACK:
                    button.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
                    colorInt = accentColor;
                    break;
                case ALL_TRACKS:
                    button.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    colorInt = accentColor;
                    button.setColorFilter(ThemeUtils.resolveColor(this, R.attr.colorPrimary));
                    break;
                case OFF:
                default:
                    button.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    colorInt = indicatorColor;
                    break;
            }
            // This SRC_IN filter is the last one set, so it decides the tint for every mode.
            button.setColorFilter(colorInt, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Applies the mode to the local playlist and the player's playlist, redraws the icon, stores
     * the mode name in preferences and shows the toast when one is given.
     */
    private void setShuffleMode(Playlist.ShuffleMode mode, String toastString) {
        if (playlist != null) {
            playlist.shuffleMode = mode;
            // Turning shuffle on reorders the local playlist at once.
            if (mode == Playlist.ShuffleMode.SHUFFLE) {
                playlist.shuffle();
            }
        }

        Playlist nowPlayingPlaylist;
        if (audioService != null) {
            nowPlayingPlaylist = audioService.getPlaylist();
        } else {
            nowPlayingPlaylist = null;
        }

        if (nowPlayingPlaylist != null) {
            nowPlayingPlaylist.shuffleMode = mode;
            if (mode == Playlist.ShuffleMode.SHUFFLE) {
                // The player's list is shuffled only when its order differs from the local one, so
                // an already shuffled shared order is not shuffled a second time.
                boolean shuffle = playlist != null ? !nowPlayingPlaylist.hasSameOrder(playlist) : true;
                if (shuffle) {
                    nowPlayingPlaylist.shuffle();
                }
            }
        }

        updateShuffleIcon(mode);

        SharedPreferences prefs = getPlayerPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                // commit writes synchronously; its boolean result is not used.
                editor.commit();
            }
        }

        if (toastString != null && toastString.length() > 0) {
            showToast(toastString);
        }
    }

    /**
     * Sends the mode to the player, sets it on the local playlist, redraws the icon, stores it and
     * shows the toast when one is given.
     */
    private void setRepeatMode(Playlist.RepeatMode mode, String toastString) {
        if (audioService != null) {
            // The player receives it through its own setter rather than by editing its playlist.
            audioService.setRepeatMode(mode);
        }

        if (playlist != null) {
            playlist.repeatMode = mode;
        }

        updateRepeatIcon(mode);

        SharedPreferences prefs = getPlayerPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }

        if (toastString != null && toastString.length() > 0) {
            showToast(toastString);
        }
    }

    /**
     * Inflates the options menu, pins share as a visible action or removes it, keeps refresh only
     * for expandable lists, and replays a pending refresh animation once the item exists.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);

        if (showShareAction) {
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

        // refreshItem is set here; toggleRefreshAnimation and stopRefreshAnimation need it to
        // reach the action view.
        if (refreshAvailable) {
            refreshItem = menu.findItem(R.id.refresh);
            if (refreshAnimating) {
                toggleRefreshAnimation();
            }
        } else {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.createOptionsMenu(inflater, menu);
    }

    /**
     * Handled items set proceed so super is skipped. The shuffle items leave it false, so they
     * also reach super; the repeat items count as handled only when a playlist exists.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean proceed = false;
        int id = item.getItemId();
        if (id == R.id.goto_current_track) {
            Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
            proceed = true;
        } else if (id == R.id.refresh) {
            // The scroll position is saved before expanding so the rebuilt list can restore it.
            saveListPosition();
            expandPlaylist();
            proceed = true;

            final String gaAction = eventName();
            final String gaLabel = getString(R.string.Audio409639_activity_title);
        } else if (id == R.id.share) {
            // Share text prefers the prepared player: its now-playing text (unless it reads "no
            // track") plus the uri for items that allow it. Otherwise the playlist's current item
            // is used, and when the text is empty the activity title is the fallback.
            String nowPlaying = "";
            String status;
            if (audioService != null && audioService.isPrepared()) {
                status = audioService.getNowPlayingText();
                if (status != null && status.length() > 0 && !status.equals(getString(R.string.no_track))) {
                    nowPlaying = getString(R.string.listening_to, status);
                }
                AudioItem item2 = audioService.getCurrentItem();
                if (item2 != null) {
                    // The uri is appended after a space only when the item allows sharing its url.
                    if (item2.shouldShareUrl()) {
                        if (nowPlaying.length() > 0) {
                            nowPlaying += " ";
                        }

                        nowPlaying += item2.uri;
                    }
                }
            } else if (playlist != null && playlist.getCurrentIndex() != -1) {
                // Used only when the player is not prepared and the playlist has a current track.
                AudioItem item2 = playlist.getCurrentItem();
                nowPlaying = nowPlayingText(item2);
            }

            String text = nowPlaying;
            if (text.length() == 0) {
                text = getString(R.string.listening_to, ActivityUtils.getActivityTitle(this, currentTrackIndex));
            }
            Intent intent = new Intent(Intent.ACTION_SEND);

            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, text);
            startActivity(intent);

            proceed = true;
        } else if (id == R.id.stop) {
            if (audioService != null) {
                Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                startService(intent);
            }
            proceed = true;
        } else if (id == R.id.shuffle_mode_on) {
            // Shuffle items change the mode silently, without a toast.
            setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
        } else if (id == R.id.shuffle_mode_off) {
            setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
        } else if (id == R.id.repeat_mode_off) {
            if (playlist != null) {
                setRepeatMode(Playlist.RepeatMode.OFF, null);
                proceed = true;
            }
        } else if (id == R.id.repeat_mode_single) {
            if (playlist != null) {
                setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                proceed = true;
            }
        } else if (id == R.id.repeat_mode_all) {
            if (playlist != null) {
                setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                proceed = true;
            }
        }

        if (!proceed) {
            proceed = super.onOptionsItemSelected(item);
        }
        return proceed;
    }

    /**
     * Builds an empty playlist with the fixed id and current modes, hands it to the manager
     * through a static field, and asks for expansion from the resource arrays with a save
     * afterwards. The refresh animation runs until PLAYLIST_EXPANDED or an expansion error
     * arrives.
     */
    private void expandPlaylist() {
        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
        // The same fixed id as in onCreate, so the expanded list counts as the same playlist for
        // isSamePlaylist checks.
        expander.id = "Audio409639/playlist_37";
        expander.source = Playlist.PlaylistSource.AUTOMATIC;
        expander.shuffleMode = getShuffleMode();
        expander.repeatMode = getRepeatMode();
        expander.activityClassName = getClass().getName();

        Intent intent = new Intent("com.mivorio.dev468896.app500418.Audio409639.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio409639_PlaylistManager.class);

        // The pattern must be stored before startService, since the manager reads it when it
        // handles the intent.
        Playlist pattern = expander.build();
        Audio409639_PlaylistManager.setCurrentPlaylist(pattern);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILES_RES_ID", R.array.Audio409639_track_files);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio409639_track_titles);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio409639_track_descriptions);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio409639_track_types);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", "Audio409639_playlist.json");
        // The manager saves after expanding, so the PLAYLIST_EXPANDED handler does not save again.
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

        startService(intent);
        toggleRefreshAnimation();
    }

    /**
     * Hands the current playlist to the manager through its static field, then asks it to write
     * the JSON file.
     */
    private void savePlaylist() {
        Intent intent = new Intent("com.mivorio.dev468896.app500418.Audio409639.PlaylistManager.action.SAVE", null, this, Audio409639_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", "Audio409639_playlist.json");
        Audio409639_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * Creates the adapter on first use and later only swaps its playlist, then restores the scroll
     * position. Pending autoplay runs when the player is stopped, or paused while on another
     * playlist (&& binds tighter than ||).
     */
    private void refreshPlaylistView() {
        if (recyclerView == null) {
            return;
        }

        // The adapter gets this activity as context and as both listeners, and a row layout
        // specific to this screen.
        if (recyclerView.getAdapter() == null) {
            PlaylistAdapter2 adapter = new PlaylistAdapter2(this, this, this, playlist, R.layout.audio_list_row_audio409639);
            recyclerView.setAdapter(adapter);
        } else {
            PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
            }
        }

        // Scrolls to the row saved by saveListPosition, or row 0 when nothing was saved.
        restoreListPosition();

        if (playlist != null) {
            if (audioService != null) {
                // The launch track is consumed whether or not it was played, so it is tried only
                // once.
                if (autoPlayTrack >= 0) {
                    boolean useServicePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());

                    // A player that is playing, or paused on this same list, is left alone.
                    if (audioService.isStopped() || audioService.isPaused() && !useServicePlaylist) {
                        playTrack(autoPlayTrack);
                    }
                    autoPlayTrack = -1;

                    playlistLoadPending = false;
                } else if (playlistLoadPending) {
                    boolean useServicePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());

                    if (audioService.isStopped() || audioService.isPaused() && !useServicePlaylist) {
                        playTrack(0);
                    }
                    playlistLoadPending = false;
                }
            }
        }
    }

    /**
     * Shuffle and repeat modes live in this named preferences file, apart from the per-activity
     * preferences used for the list position.
     */
    private SharedPreferences getPlayerPrefs() {
        String prefsName = "com.mivorio.dev468896.app500418.AudioActivity";

        SharedPreferences prefs = getSharedPreferences(prefsName, Context.MODE_PRIVATE);

        return prefs;
    }

    /**
     * getPreferences is private to this activity class; row 0 is the default.
     */
    private void restoreListPosition() {
        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        if (prefs != null) {
            int position = prefs.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(position);
            }
        }
    }

    /**
     * Stores the first fully visible row, using 0 when none is fully visible, together with the
     * playlist's state name and current index.
     */
    private void saveListPosition() {
        if (layoutManager != null) {
            int visiblePos = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (visiblePos == RecyclerView.NO_POSITION) {
                visiblePos = 0;
            }

            SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
            if (preferences != null) {
                SharedPreferences.Editor editor = preferences.edit();
                if (editor != null) {
                    editor.putInt("listIndex", visiblePos);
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
     * Builds the share text for a track: the title followed, in parentheses, by whichever of
     * artist, album and year are present, joined by ", ". The uri is added for items that allow
     * it, and the result is wrapped in the listening_to string. Example: title "Song", artist
     * "Band", no album, year "Y" gives "Song (Band, Y)".
     */
    private String nowPlayingText(AudioItem item) {
        String nowPlayingText = "";

        if (item != null) {
            String title = item.title;
            if (title != null && title.length() > 0) {
                nowPlayingText = title;

                String artist = item.artist;
                String album = item.album;
                String year = item.year;

                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                // With none of the three present, the title stands alone and no parentheses are
                // added.
                if (hasArtist || hasAlbum || hasYear) {
                    String artistAlbumYear = title + " (";

                    if (hasArtist) {
                        artistAlbumYear += artist;

                        if (hasAlbum) {
                            artistAlbumYear += ", " + album;
                        }
                        if (hasYear) {
                            artistAlbumYear += ", " + year;
                        }
                    } else {
                        if (hasAlbum) {
                            artistAlbumYear += album;

                            if (hasYear) {
                                artistAlbumYear += ", " + year;
                            }
                        } else {
                            if (hasYear) {
                                artistAlbumYear += year;
                            }
                        }
                    }

                    artistAlbumYear += ")";

                    nowPlayingText = artistAlbumYear;
                }

                // The uri is appended after a space when the item allows sharing its url.
                if (item.shouldShareUrl()) {
                    if (nowPlayingText.length() > 0) {
                        nowPlayingText += " ";
                    }
                    nowPlayingText += item.uri;
                }
            } else {
                // Without a title, the uri is used alone, or an empty string when there is no uri.
                String url = item.uri;
                if (url != null && url.length() > 0) {
                    nowPlayingText = item.uri;
                } else {
                    nowPlayingText = "";
                }
            }
        }

        // Every path goes through the listening_to format, so the empty case still returns the
        // formatted string.
        return getString(R.string.listening_to, nowPlayingText);
    }

    /**
     * Maps a RingtoneManager type to its display name; any other value throws
     * IllegalArgumentException.
     */
    private String soundTypeName(int type) {
        int resId;

        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                resId = R.string.ringtone;
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                resId = R.string.notification_sound;
                break;
            case RingtoneManager.TYPE_ALARM:
                resId = R.string.alarm_sound;
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }

        return getString(resId);
    }
}
