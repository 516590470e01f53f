/*
 * Shows one podcast's episode list and drives playback, downloads and per-episode actions by
 * talking to background services. The activity binds AudioService and AudioCacheService, and keeps
 * their references plus a shared playlist field that the list adapter, the broadcast receivers and
 * the cache status task all read. A playlist manager service loads, expands or saves the playlist
 * JSON and answers with local broadcasts, which replace the playlist and push it to the audio
 * service. onCreate builds or requests the playlist, onStart binds the services and registers
 * receivers, and onStop unbinds and unregisters them. Track info and tone-setting requests go
 * through dialogs and permission round trips whose state lives in fields.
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
 * The activity is its own click listener for the player buttons and its own row-click and
 * context-menu callback for the list adapter, so refreshList passes this three times when it
 * builds the adapter.
 */
public class Podcast_1604926998_b42b5a149c extends MivorioActivity
implements View.OnClickListener, PlaylistAdapter2.ContextMenuListener,
    PlaylistAdapter2.ItemClickListener
{
    /**
     * Starts at -1 and is passed to ActivityUtils.getActivityTitle when share text comes out
     * empty, so the share falls back to a title looked up by that index.
     */
    int selectedIndex = -1;

    /**
     * Last error text from the audio service, shown in the track title view; kept in the saved
     * instance state under StatusText so it is shown again after recreation.
     */
    private String statusText;

    /**
     * Tone request code waiting on a permission; -1 means none. It survives the permission dialog
     * and the system settings round trip and is reset to -1 after each outcome.
     */
    private int storageRequestCode = -1;
    /**
     * Playlist index of the track waiting to become a tone; paired with storageRequestCode and
     * reset to -1 with it.
     */
    private int pendingTrackIndex = -1;

    // Request codes for the tone type to set once the permission is granted.
    private static final int RC_READ_EXTERNAL_STORAGE_FOR_RINGTONE = 1;
    /**
     * These three values are both permission request codes and the keys that
     * requestStorageAndSetTone and onRequestPermissionsResult map to RingtoneManager types.
     */
    private static final int RC_READ_EXTERNAL_STORAGE_FOR_NOTIFICATION = 2;
    private static final int RC_READ_EXTERNAL_STORAGE_FOR_ALARM = 3;
    /**
     * Used with startActivityForResult for the system write-settings screen; kept apart from 1 to
     * 3 so onActivityResult can tell this return from a tone request code.
     */
    private static final int RC_WRITE_SETTINGS = 50;

    /**
     * Refreshed from PodcastPreferences on each onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;

    /**
     * The list's playlist. Replaced when the playlist manager reports a load or expansion, and
     * swapped for the service's own object when both describe the same playlist.
     */
    private Playlist playlist;
    /**
     * One toast reused by setRepeatMode, so quick repeated taps replace the text of the shown
     * toast instead of queueing new ones.
     */
    private Toast toast = null;

    private int pendingSeekStart = -536870913;
    private int lastSeekPosition = -536870913;

    /**
     * Holds the saved index that applyColors receives, unless that index is -1.
     */
    private int restoredIndex;

    /**
     * True when the resource arrays describe a playlist that the manager must expand; decides
     * whether onRestart reloads and whether onStop saves. Saved as PlaylistIsExpandable.
     */
    private boolean playlistExpandable;
    /**
     * When true, track 0 is played once the service connects or the list refreshes while the
     * player is idle. onCreate sets it false and each use clears it.
     */
    private boolean refreshPending;
    /**
     * Set true when a non-configuration instance is retained for a configuration change, and false
     * on each onPause.
     */
    private boolean wasPaused;
    /**
     * Service object taken from the binder; null until onServiceConnected runs and set null again
     * in onDestroy. Every use must check for null.
     */
    private AudioService audioService;
    /**
     * Cache service object from its binder; null until connected and reset to null in onStop after
     * unbinding.
     */
    private AudioCacheService audioCacheService;
    /**
     * Cleared when the cache service disconnects.
     */
    private CacheSnapshot cacheState;
    /**
     * True only between onServiceConnected and the unbind in onStop or a disconnect; playTrack and
     * onStart use it to avoid binding twice.
     */
    private boolean serviceBound = false;
    /**
     * Set as soon as a bind is asked for, before the connection arrives, so a second onStart or
     * playTrack call does not bind again while one is pending.
     */
    private boolean bindRequested = false;
    /**
     * True while the cache service connection is live; onStop unbinds only when it is set.
     */
    private boolean cacheBound;
    /**
     * Marks that the cache service was started and a bind was asked for, so onStart does not
     * repeat it before the connection completes.
     */
    private boolean cacheStarted;

    /**
     * Each receiver is created and registered in onStart only when null, and unregistered and
     * nulled in onStop, so at most one instance of each is registered.
     */
    private AudioServiceReceiver audioServiceReceiver;
    private AudioCacheServiceReceiver cacheReceiver;
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistReceiver;

    /**
     * Views looked up lazily with findViewById and nulled in onStop, so the next use looks them up
     * again.
     */
    private TextView trackTitleView;
    private SeekBar seekBar;
    private TextView currentTimeView;

    /**
     * Set in onCreate from the layout; later code reads its adapter without a null check except in
     * refreshList.
     */
    protected RecyclerView recyclerView;
    /**
     * Gives restoreScroll and saveListState the visible item positions that a plain RecyclerView
     * does not expose.
     */
    protected LinearLayoutManager layoutManager;

    /**
     * View inflated for the track info dialog in onCreateDialog; onPrepareDialog fills it and
     * onSaveInstanceState reads its scroll position.
     */
    private View trackInfoView;
    /**
     * Vertical scroll of the info dialog; reset to 0 for new info and restored after recreation
     * from TrackInfoScrollY.
     */
    int trackInfoScrollY;
    /**
     * The most recent cache status task; onStop cancels it and drops the reference.
     */
    private CacheStatusTask cacheTask;

    /**
     * Each of these flags gates a menu action: when false, onContextItemSelected takes no action
     * for the matching group.
     */
    private boolean ringtoneEnabled = false;
	private boolean notificationEnabled = false;
	private boolean alarmEnabled = false;
    private boolean shareContextEnabled = true;
    private boolean shareOptionEnabled = true;
    /**
     * Static, so it is shared by every instance of this activity; when false the download entries
     * are left out of the context menu.
     */
    private static boolean downloadEnabled = true;

    /**
     * Static helper made once in the static initializer and asked by isAdEnabled whether ads may
     * show.
     */
    private static AdHelper adHelper;

    static {
        adHelper = new AdHelper();
    }

    /**
     * URI whose page was last recorded as bad; hasNewHtml compares against it. Volatile because
     * download callbacks may run off the main thread. Saved under LastBad7Html.
     */
    volatile String lastBadHtml;

    /**
     * Set in onCreate before onStart registers receivers through it; all four receivers use this
     * local, in-process channel.
     */
    private LocalBroadcastManager localBroadcastManager;

    /**
     * Dialog ids for showDialog: 2 shows the filled info dialog, 3 shows the progress dialog whose
     * preparation starts the fetch.
     */
    private final static int trackInfoDialogId = 2;
    private final static int getTrackInfoDialogId = 3;

    /**
     * Called by the fetch listeners when track info is ready. It clears the pending fetch, then
     * posts the UI work to the main-thread handler because the listener may run on another thread:
     * the progress dialog is removed, the fields are filled, and the info dialog is shown.
     */
    private void showTrackInfo(final AudioItem item, final DownloadResult downloadResult)
    {
        // Cleared before posting so that a cancel of the progress dialog after this point finds no
        // task to cancel.
        pendingTask = null;
        pendingItem = null;

        if (handler != null)
        {
            handler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    // removeDialog drops the managed dialog entirely, so onCreateDialog builds a
                    // fresh progress dialog next time instead of reusing this one.
                    removeDialog(getTrackInfoDialogId);

                    setTrackInfo(item, downloadResult);

                    // New content starts at the top; onPrepareDialog scrolls to this value after
                    // layout.
                    trackInfoScrollY = 0;

                    // Must be set before showDialog, because onPrepareDialog fills the views only
                    // while this flag is true.
                    showingTrackInfo = true;

                    showDialog(trackInfoDialogId);

                    hasNewHtml(item.uri);
                }
            });
        }
    }

    /**
     * Fills the trackInfo fields that onPrepareDialog renders. With a non-empty download result
     * the title gains the current song and a five-line statistics block is built; otherwise only
     * the item's title is used and the statistics text is empty, which hides that section.
     */
    private void setTrackInfo(AudioItem item, DownloadResult downloadResult)
    {
        String shoutcastInfo;

        // The result is compared by reference with DownloadResult.empty(), so only a result object
        // other than that one counts as carrying data.
        if (downloadResult != null &&
            downloadResult != DownloadResult.empty())
        {
            // Platform line separator, used between the statistics lines and twice between title
            // and song.
            String nl = System.getProperty("line.separator");

            // Example: title Episode 5 and song title Intro give Episode 5, two line breaks, then
            // Intro; an empty song title leaves just Episode 5.
            trackInfoTitle =
                ((downloadResult.getSongTitle().length()) > 0)
                    ? item.title + nl + nl +
                        downloadResult.getSongTitle()
                    : item.title;

            // Any non-zero online value selects the online wording; zero selects offline.
            String status =
                getString(
                    downloadResult.online != 0
                        ? R.string.metadata_status_online
                        : R.string.metadata_status_offline);
            String currentListeners =
                getString(
                    R.string.metadata_current_listeners,
                    downloadResult.currentListeners,
                    downloadResult.uniqueListeners);
            String peakListeners =
                getString(
                    R.string.metadata_peak_listeners,
                    downloadResult.peakListeners);
            String maxListeners =
                getString(
                    R.string.metadata_max_listeners,
                    downloadResult.maxListeners);
            String bitrate =
                getString(
                    R.string.metadata_bitrate,
                    downloadResult.bitrate);

            // Five lines joined by separators with none at the end: status, current and unique
            // listeners, peak, maximum, bitrate.
            shoutcastInfo = status + nl +
                currentListeners + nl +
                peakListeners + nl +
                maxListeners + nl +
                bitrate
                ;
        }
        else
        {
            trackInfoTitle = item.title;
            shoutcastInfo = "";
        }

        trackInfoShoutcast = shoutcastInfo;

        // Artist, album and year are emptied, so onPrepareDialog hides those three sections; only
        // the description comes from the item.
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.description;
    }

    /**
     * True while the info dialog should show; set by showTrackInfo, cleared by the dialog's OK and
     * cancel handlers, saved as ShowingTrackInfo.
     */
    boolean showingTrackInfo;

    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;

    /**
     * Item whose info is being fetched; saved as the GettingTrackInfo parcelable so the fetch can
     * be restarted after recreation.
     */
    AudioItem pendingItem;

    /**
     * Running fetch for the progress dialog; cancelled when that dialog is cancelled or the
     * activity is destroyed.
     */
    TrackInfoTask pendingTask;

    /**
     * Shows an OK/Cancel alert in which both buttons use the same click listener, which must tell
     * them apart by the which argument; the cancel listener covers back presses and outside taps.
     */
    private void showConfirmDialog(String message,
                                   DialogInterface.OnClickListener onClickListener,
                                   DialogInterface.OnCancelListener onCancelListener)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder
            .setMessage(message)
            .setPositiveButton(android.R.string.ok, onClickListener)
            .setNegativeButton(android.R.string.cancel, onClickListener)
            .setOnCancelListener(onCancelListener)
            .create()
            .show();
    }

    /**
     * Returns true only for a non-null URI that differs from lastBadHtml. Example: lastBadHtml
     * holds a stream URI and the same URI is asked for, giving false; a null URI gives false too.
     */
    private boolean hasNewHtml(String trackUri)
    {
        boolean result = false;

        if (trackUri != null)
        {
            // Only differs when the URI is not the one whose html was last found bad.
            if (!trackUri.equals(lastBadHtml))
            {
                result = true;
            }
        }

        return result;
    }

    /**
     * Sets the tone once storage access is granted. The pending code and track are stored first so
     * the permission callbacks can finish the job. With permission already held the tone is set at
     * once; otherwise the system is asked, after an explanation dialog when the platform says one
     * should be shown.
     */
    private void requestStorageAndSetTone(final int requestCode, final int selectedIndex)
    {
        String permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;

        // Stored before any dialog opens, because the dialog listeners and
        // onRequestPermissionsResult read these fields rather than the parameters.
        storageRequestCode = requestCode;
        pendingTrackIndex = selectedIndex;

        // The permission checked and requested is WRITE_EXTERNAL_STORAGE, whatever the constants'
        // names say.
        if (ContextCompat.checkSelfPermission(this, permission)
            != PackageManager.PERMISSION_GRANTED)
        {
            // Permission is not granted

            if (ActivityCompat.shouldShowRequestPermissionRationale(
                this,
                permission))
            {
                // Display explanation of why permission is needed to user.
                // Then (if confirmed) request permission.

                showConfirmDialog(
                    getString(R.string.file_save_permission_request),
                    new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            // OK asks the system for the permission with the stored code; Cancel
                            // and any other button drop the pending request.
                            switch (which)
                            {
                                case DialogInterface.BUTTON_POSITIVE:
                                {
                                    // The code sent is the stored field, which
                                    // onRequestPermissionsResult receives back to pick the tone
                                    // type.
                                    ActivityCompat.requestPermissions(
                                        Podcast_1604926998_b42b5a149c.this,
                                        new String[]
                                        {
                                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                                        },
                                        storageRequestCode);
                                    break;
                                }

                                case DialogInterface.BUTTON_NEGATIVE:
                                {
                                    storageRequestCode = -1;
                                    pendingTrackIndex = -1;

                                    break;
                                }
                                default:
                                {
                                    storageRequestCode = -1;
                                    pendingTrackIndex = -1;

                                    break;
                                }
                            }
                        }
                    },
                    new DialogInterface.OnCancelListener()
                    {
                        // Dismissing the explanation without a button also drops the pending
                        // request.
                        @Override
                        public void onCancel(DialogInterface dialog)
                        {
                            storageRequestCode = -1;
                            pendingTrackIndex = -1;

                        }
                    });
            }
            else
            {
                // No permission yet, and we don't need to explain, so just request.

                ActivityCompat.requestPermissions(
                    this,
                    new String[]
                    {
                        permission
                    },
                    requestCode);
            }
        }
        else
        {
            // We do have permission

            switch (requestCode)
            {
                // Each request code maps to its RingtoneManager type; a code outside 1 to 3 sets
                // nothing.
                case RC_READ_EXTERNAL_STORAGE_FOR_RINGTONE:
                {
                    setAsRingtone(selectedIndex, RingtoneManager.TYPE_RINGTONE);
                    break;
                }

                case RC_READ_EXTERNAL_STORAGE_FOR_NOTIFICATION:
                {
                    setAsRingtone(selectedIndex, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                }

                case RC_READ_EXTERNAL_STORAGE_FOR_ALARM:
                {
                    setAsRingtone(selectedIndex, RingtoneManager.TYPE_ALARM);
                    break;
                }
            }

            // Cleared here because the tone was handled at once and no callback will follow.
            storageRequestCode = -1;
            pendingTrackIndex = -1;
        }
    }

    /**
     * Checks in order that external storage is mounted, a playlist exists and the index is valid,
     * and that the item is not a live stream; each failure shows a toast. When all pass it starts
     * SetRingtoneService with the item, the playlist folder and the tone type, and the service
     * reports back through SetRingtoneReceiver broadcasts.
     */
    private void setAsRingtone(final int selectedItemIndex, int ringtoneType)
    {
        if (isExternalStorageMounted())
        {
            if (playlist != null)
            {
                // An out-of-range index gives null here, which leads to the could-not-get-item
                // toast.
                AudioItem selectedItem =
                    playlist.isValidIndex(selectedItemIndex)
                        ? playlist.getItem(selectedItemIndex)
                        : null;

                if (selectedItem != null)
                {
                    // A live stream is rejected with a message naming the tone type from
                    // getRingtoneTypeName.
                    if (selectedItem.type.isLiveStream())
                    {
                        Toast.makeText(this,
                            getString(
                                R.string.unable_to_set_live_stream,
                                getRingtoneTypeName(ringtoneType)),
                            Toast.LENGTH_LONG)
                            .show();
                    }
                    else if (!isOnWifi() && ringtoneType == RingtoneManager.TYPE_RINGTONE)
                    {
                        Toast.makeText(this,
                            R.string.unable_to_set_ringtone_on_wifi,
                            Toast.LENGTH_LONG)
                            .show();
                    }
                    else
                    {
                        // The playlist folder travels with the item in the intent extras.
                        String playlistBaseUri = playlist.folder;

                        Intent ringtoneIntent =
                            new Intent(this, SetRingtoneService.class);

                        ringtoneIntent.putExtra(
                            "com.mivorio.dev468896.app500418.SetRingtoneService.AUDIO_ITEM",
                            selectedItem);

                        ringtoneIntent.putExtra(
                            "com.mivorio.dev468896.app500418.SetRingtoneService.AUDIO_FOLDER",
                            playlistBaseUri);

                        ringtoneIntent.putExtra(
                            "com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_TYPE", ringtoneType);

                        // The work runs in the service, so this method returns before the tone is
                        // set.
                        startService(ringtoneIntent);
                    }
                }
                else
                {
                    final int errorMessage = R.string.error_could_not_get_selected_item;
                    Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
                }
            }
            else
            {
                final int errorMessage = R.string.error_no_playlist;
                Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
            }
        }
        else
        {
            Toast.makeText(this,
                getString(
                    R.string.unable_to_set_no_external_storage,
                    getRingtoneTypeName(ringtoneType)),
                Toast.LENGTH_LONG)
                .show();
        }
    }

    /**
     * Maps a RingtoneManager type to its display string. Only TYPE_RINGTONE, TYPE_NOTIFICATION and
     * TYPE_ALARM are accepted; any other value throws IllegalArgumentException, so callers must
     * pass one of these three.
     */
    private String getRingtoneTypeName(int ringtoneType)
    {
        int typeResource;

        switch (ringtoneType)
        {
            case RingtoneManager.TYPE_RINGTONE:
            {
                typeResource = R.string.ringtone;
                break;
            }

            case RingtoneManager.TYPE_NOTIFICATION:
            {
                typeResource = R.string.notification_sound;
                break;
            }

            case RingtoneManager.TYPE_ALARM:
            {
                typeResource = R.string.alarm_sound;
                break;
            }

            default:
            {
                throw new IllegalArgumentException("Invalid type: " + String.valueOf(ringtoneType));
            }
        }

        return getString(typeResource);
    }

    /**
     * Registered in onStart for the ringtone service's two result actions and unregistered in
     * onStop.
     */
    public class SetRingtoneReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();

            // Neither result is reported to the user.
            if ("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_SET".equals(action))
            {
            }
            else if ("com.mivorio.dev468896.app500418.SetRingtoneService.ERROR".equals(action))
            {
            }
        }
    }

    /**
     * Phase of the blinking time label; the blinker flips it on each tick.
     */
    private boolean labelVisible = false;
    /**
     * Created during field initialisation, so it posts to the thread that builds the activity;
     * showTrackInfo and the fetch callbacks use it to reach the UI thread.
     */
    private final Handler handler = new Handler();

    /**
     * Each tick applies the current phase and then flips it. Example: with labelVisible false the
     * label becomes INVISIBLE and the next tick makes it VISIBLE.
     */
    private BlinkTimer blinker = new BlinkTimer(new Runnable()
    {
        @Override
        public void run()
        {
            if (currentTimeView != null)
            {
                currentTimeView.setVisibility(
                    labelVisible
                        ? View.VISIBLE
                        : View.INVISIBLE);

                labelVisible = !labelVisible;
            }
        }
    });

    /**
     * Display rotation read at the end of onCreate; stays -1 if no display is returned.
     */
    int displayRotation = -1;

    /**
     * Copies the player's position to the seek bar and time label, then reschedules itself one
     * second later while the service reports playing; once playback stops the loop ends until
     * something posts it again.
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
                    int position = audioService.getPosition();

                    // A position of -1 means the service has none; the label then shows 0:00
                    // instead of a formatted time.
                    if (position != -1)
                    {
                        seekBar.setProgress(position);

                        if (currentTimeView == null)
                        {
                            currentTimeView = (TextView)findViewById( R.id.time_current );
                        }

                        if (currentTimeView != null)
                        {
                            String time = formatTimeOf(position);

                            currentTimeView.setText(time);
                        }
                    }
                    else
                    {
                        seekBar.setProgress(position);

                        if (currentTimeView == null)
                        {
                            currentTimeView = (TextView)findViewById( R.id.time_current );
                        }

                        if (currentTimeView != null)
                        {
                            String time = "0:00";

                            currentTimeView.setText(time);
                        }
                    }

                    if (audioService.isPlaying())
                    {
                        // Posted on the seek bar view so the next tick runs on the UI thread after
                        // 1000 ms.
                        seekBar.postDelayed(progressRunnable, 1000);
                    }
                }
            }
        }
    };

    /**
     * Formats a millisecond count for the time label; the seek bar receives the same raw value.
     */
    static String formatTimeOf(int timeMilliseconds)
    {
        return FormatUtils.formatMilliseconds(timeMilliseconds);
    }

    /**
     * The result starts as SEQUENTIAL and the playlist and service lookups run only while it is
     * null, so this returns SEQUENTIAL.
     */
    private Playlist.ShuffleMode getShuffleMode()
    {
        Playlist.ShuffleMode result = Playlist.ShuffleMode.SEQUENTIAL;

        if (result == null)
        {
            if (playlist != null)
            {
                result = playlist.shuffleMode;
            }
            else if (audioService != null)
            {
                result = audioService.getShuffleMode();
            }
            else
            {
                result = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }

        return result;
    }

    /**
     * Applies a repeat mode to the service and the playlist, stores its enum name under
     * REPEAT_MODE in the named preferences file, and shows the status in the shared toast. A null
     * or empty status applies the mode silently, as the options menu does.
     */
    private void setRepeatMode(Playlist.RepeatMode repeatMode, String status)
    {
        if (audioService != null)
        {
            audioService.setRepeatMode(repeatMode);
        }

        if (playlist != null)
        {
            playlist.repeatMode = repeatMode;
        }

        SharedPreferences sharedPreferences =
            getSharedPreferences("com.mivorio.dev468896.app500418.SoundBoardActivity", Context.MODE_PRIVATE);

        if (sharedPreferences != null)
        {
            SharedPreferences.Editor editor = sharedPreferences.edit();

            if (editor != null)
            {
                editor.putString("REPEAT_MODE", repeatMode.name());
                // commit writes synchronously, so the mode is on disk before this method returns.
                editor.commit();
            }
        }

        if (status != null && status.length() > 0)
        {
            if (status != null && status.length() > 0)
            {
                // The toast is made once with empty text and reused, so later calls only change
                // its text.
                if (toast == null)
                {
                    toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
                }

                if (toast != null)
                {
                    toast.setText(status);
                    toast.show();
                }
            }
        }
    }

    /**
     * Scrolls the list to the index saved by saveListState, or to 0 when none was saved.
     */
    private void restoreScroll()
    {
        SharedPreferences sharedPreferences = getPreferences(0);

        if (sharedPreferences != null)
        {
            int listIndex = sharedPreferences.getInt("listIndex", 0);

            if (layoutManager != null)
            {
                layoutManager.scrollToPosition(listIndex);
            }
        }
    }

    /**
     * Saves the first fully visible row, plus the playlist's state name and current index, to this
     * activity's preferences. Nothing is saved until the layout manager exists.
     */
    private void saveListState()
    {
        if (layoutManager != null)
        {
            int listIndex = layoutManager.findFirstCompletelyVisibleItemPosition();
            // -1 means no row is fully visible, for example in an empty list; 0 is saved instead
            // so restoreScroll gets a valid position.
            if (listIndex == -1)
            {
                listIndex = 0;
            }

            SharedPreferences sharedPreferences = getPreferences(0);

            if (sharedPreferences != null)
            {
                SharedPreferences.Editor editor = sharedPreferences.edit();

                if (editor != null)
                {
                    editor.putInt("listIndex", listIndex);

                    if (playlist != null)
                    {
                        editor.putString("playerState", playlist.state.name());
                        editor.putInt("currentTrack", playlist.getCurrentIndex());
                    }

                    editor.commit();
                }
            }
        }
    }

    /**
     * Plays one track through the audio service. The playlist's current index moves first, then
     * the service gets the playlist and a play intent with the index and, when the cache has a
     * stored position for that URI, a SEEK_TO extra. Nothing is sent if the adapter has no item at
     * that index or the service is not connected.
     */
    private void playTrack(int trackIndex)
    {
        if (playlist != null)
        {
            playlist.setCurrentIndex(trackIndex);
        }

        // recyclerView is expected to be set by onCreate; the adapter may still be null before the
        // first refreshList.
        PlaylistAdapter2 adapter =
            (PlaylistAdapter2)recyclerView.getAdapter();

        AudioItem item =
            adapter != null
                ? adapter.getItem(trackIndex)
                : null;

        if (item != null && audioService != null)
        {
            audioService.setPlaylist(playlist);
            audioService.playerType = 2;
            audioService.setAutoPlay(true);

            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);

            if (audioCacheService != null)
            {
                int startPosition = audioCacheService.getPosition(item.uri);

                // A negative cache position means nothing is stored, so playback starts from the
                // beginning; 0 or more is passed on as the seek target.
                if (startPosition >= 0)
                {
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", startPosition);
                }
            }

            // startService keeps the player running past this activity's unbind in onStop.
            startService(intent);

            // Dropped so setStatusText finds the title view again on next use.
            trackTitleView = null;

            // Binding here covers a play request that arrives before the onStart bind has
            // connected.
            if (!serviceBound)
            {
                bindRequested = true;
                bindService(intent, audioServiceConnection, BIND_AUTO_CREATE);
            }
        }
    }

    /**
     * Wraps a play intent in a service PendingIntent with no flags. Callers supply a fresh request
     * code because PendingIntents that differ only in extras are matched as the same one, so a
     * shared code would reuse an earlier intent's extras.
     */
    static PendingIntent createPlayPendingIntent(
        Context context,
        Playlist playlist,
        int index,
        String title,
        int requestCode)
    {
        Intent intent = createPlayIntent(context, playlist, index, title);

        PendingIntent playIntent =
            PendingIntent.getService(
                context,
                requestCode,
                intent,
                0);

        return playIntent;
    }

    /**
     * Builds a PLAY intent for AudioService carrying the track index, player type 2, the playlist
     * id when there is a playlist, the manager's action prefix, the title when not empty, and a
     * nested PendingIntent that loads the saved playlist JSON.
     */
    private static Intent createPlayIntent(
        Context context, Playlist playlist, int trackIndex, String title)
    {
        Intent intent =
            new Intent(
                "com.mivorio.dev468896.app500418.audio.action.PLAY", null,
                context, AudioService.class);

        intent.putExtra(
            "com.mivorio.dev468896.app500418.extra.TRACK_INDEX",
            trackIndex);

        intent.putExtra(
            "com.mivorio.dev468896.app500418.extra.PLAYER_TYPE",
            2);

        if (playlist != null)
        {
            String playlistId = playlist.id;

            intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_ID", playlistId);
        }

        intent.putExtra(
            "com.mivorio.dev468896.app500418.extra.PLAYLIST_MANAGER_PREFIX",
            Podcast_1604926998_b42b5a149c_PlaylistManager.getActionPrefix());

        if (title != null && !title.isEmpty())
        {
            intent.putExtra(
                "com.mivorio.dev468896.app500418.extra.TITLE",
                title);
        }

        // Lets the service reload the saved playlist before playing.

        Intent playlistLoadIntent =
            Podcast_1604926998_b42b5a149c_PlaylistManager.createLoadIntent(
                context,
                "Podcast_1604926998_b42b5a149c_playlist.json");

        // A fresh request code keeps this load PendingIntent distinct from earlier ones with the
        // same action and target.
        PendingIntent playlistLoadPendingIntent =
            PendingIntent.getService(
                context,
                RequestCodes.next(),
                playlistLoadIntent,
                0);

        intent.putExtra(
            "com.mivorio.dev468896.app500418.extra.PLAYLIST_LOAD_INTENT",
            playlistLoadPendingIntent);

        return intent;
    }

    /**
     * Takes the service object out of the binder's weak reference and reconciles playlists: an
     * empty or missing service playlist gets ours, and a matching one replaces ours so both sides
     * share one object. Then the cache status task runs and any pending auto play starts.
     */
    private ServiceConnection audioServiceConnection =
        new ServiceConnection()
        {
            @Override
            public void onServiceConnected(ComponentName className, IBinder service)
            {
                // The reference is weak, so get() can return null; the checks below then skip the
                // playlist work.
                audioService = (AudioService)((WeakBinder)service).reference.get();

                serviceBound = true;

                if (playlist != null && audioService != null)
                {
                    Playlist servicePlaylist = audioService.getPlaylist();

                    // The service has nothing to play, so ours becomes its playlist.
                    if (servicePlaylist == null || servicePlaylist.size() == 0)
                    {
                        // The service has no playlist (or it's empty),
                        // so give it ours.

                        audioService.setPlaylist(playlist);

                    	audioService.playerType = 2;
                        audioService.setAutoPlay(true);
                    }
                    else
                    {
                        // Same playlist as the service's: use the service's copy.

                        if (playlist.isSamePlaylist(servicePlaylist))
                        {
                            // Adopting the service's object means index and state changes made by
                            // the service show up in this list without copying.
                            playlist = servicePlaylist;

                        	audioService.playerType = 2;
                            audioService.setAutoPlay(true);
                            PlaylistAdapter2 adapter = (PlaylistAdapter2)recyclerView.getAdapter();

                            if (adapter != null)
                            {
                                adapter.setPlaylist(servicePlaylist);
                            }
                        }
                    }

                    // Re-reads cache and player state so row status matches the newly connected
                    // service.
                    startCacheStatusTask();

                    // A track asked for by the launch intent wins over a pending refresh and is
                    // played once; both markers are then cleared.
                    if (autoPlayTrack >= 0)
                    {
                        playTrack(autoPlayTrack);

                        autoPlayTrack = -1;
                        refreshPending = false;
                    }
                    else
                    {
                        if (refreshPending)
                        {
                            playTrack(0);
                            refreshPending = false;
                        }
                    }
                }

                // Menu items depend on service state, so the options menu is rebuilt.
                supportInvalidateOptionsMenu();
            }

            @Override
            public void onServiceDisconnected(ComponentName arg0)
            {
                serviceBound = false;
            }
        };

    /**
     * Once the cache service connects, it is told to run mergeAndDelete on the shared cache file
     * and to use this podcast's own cache file. Then the adapter gets the cache and the status
     * task re-checks every row.
     */
    private ServiceConnection cacheServiceConnection =
        new ServiceConnection()
        {
            @Override
            public void onServiceConnected(ComponentName className, IBinder service)
            {
                audioCacheService = (AudioCacheService)((WeakBinder)service).reference.get();
                cacheBound = true;
                audioCacheService.mergeAndDelete("audio_cache.dat");

                String cacheFile = "Podcast_1604926998_b42b5a149c_cache.dat";

                audioCacheService.setCurrentFile(cacheFile);

                // If the audio service is bound to this playlist,
                // keep it persistent.

                if (audioService != null)
                {
                    if (playlist != null)
                    {
                        Playlist servicePlaylist = audioService.getPlaylist();

                        // When the service plays this same playlist, auto play stays on.
                        if (playlist.isSamePlaylist(servicePlaylist))
                        {
                            audioService.setAutoPlay(true);
                        }
                    }
                }

                PlaylistAdapter2 adapter = (PlaylistAdapter2)recyclerView.getAdapter();

                if (adapter != null)
                {
                    // Rows can now show per-episode download and play status.
                    adapter.setCache(audioCacheService);
                }

                startCacheStatusTask();
            }

            @Override
            public void onServiceDisconnected(ComponentName arg0)
            {
                // On disconnect the adapter loses its cache so rows stop reading a service that is
                // gone.
                cacheBound = false;
                cacheState = null;
                PlaylistAdapter2 adapter =
                    (PlaylistAdapter2)recyclerView.getAdapter();

                if (adapter != null)
                {
                    adapter.setCache((CacheSnapshot)null);
                }
            }
        };

    /**
     * True only when both service and playlist exist and the service's playlist is the same
     * playlist as ours; the receivers and the previous and next buttons use it.
     */
    private boolean isPlayingThisPlaylist()
    {
        boolean result = false;

        if (audioService != null && playlist != null)
        {
            Playlist servicePlaylist = audioService.getPlaylist();

            result = playlist.isSamePlaylist(servicePlaylist);
        }

        return result;
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Track index from the launch intent's AutoPlayTrack extra on a fresh start; -1 means none.
     * Consumed by the first connection or refresh that plays it.
     */
    int autoPlayTrack = -1;

    /**
     * True when the refresh animation was asked for before the menu item existed;
     * onCreateOptionsMenu starts it then. Saved as StartProgressWhenActionReady.
     */
    boolean progressRunning;

    /**
     * Whether the menu keeps the refresh item; set for expandable playlists and saved as
     * NeedRefreshAction.
     */
    private boolean needRefreshAction;
    /**
     * The menu's refresh item, or null when it was removed or the menu is not built yet.
     */
    private MenuItem refreshMenuItem;

    /**
     * With the menu item present the action view expands at once; without it the request is
     * remembered in progressRunning for onCreateOptionsMenu.
     */
    private void startRefreshAnimation()
    {
        if (refreshMenuItem != null)
        {
            MenuItemCompat.expandActionView(refreshMenuItem);
            progressRunning = false;
        }
        else
        {
            progressRunning = true;
        }
    }

    /**
     * Clears any remembered request too, so a later menu build does not start the animation.
     */
    private void stopRefreshAnimation()
    {
        if (refreshMenuItem != null)
        {
            MenuItemCompat.collapseActionView(refreshMenuItem);
        }

        progressRunning = false;
    }

    /**
     * Asks the playlist manager to rebuild the playlist from the resource arrays. An empty
     * playlist with this activity's id, manual source and modes is stored as the manager's current
     * playlist, then an EXPAND intent names the arrays and the JSON file and asks for a save
     * afterwards. The answer arrives as a PLAYLIST_EXPANDED or ERROR broadcast, which stops the
     * animation started here.
     */
    private void expandPlaylist()
    {
        Intent activityIntent =
            new Intent(
                "com.mivorio.dev468896.app500418.Podcast_1604926998_b42b5a149c.PlaylistManager.action.EXPAND",
                null,
                this.getApplicationContext(),
                Podcast_1604926998_b42b5a149c_PlaylistManager.class);

        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);

        expander.id = "Podcast_1604926998_b42b5a149c/podcast_playlist_212";
        expander.source = Playlist.PlaylistSource.MANUAL;
        expander.shuffleMode = getShuffleMode();
        expander.repeatMode = Playlist.RepeatMode.OFF;
        expander.activityClassName = "com.mivorio.dev468896.app500418.Podcast_1604926998_b42b5a149c_Episode";

        // Stored before the service starts, so the playlist is in place when the EXPAND intent is
        // handled.
        Podcast_1604926998_b42b5a149c_PlaylistManager.setCurrentPlaylist(expander.build());

        activityIntent.putExtra(
            "com.mivorio.dev468896.app500418.PlaylistManager.extra.FILES_RES_ID",
            R.array.Podcast_1604926998_b42b5a149c_track_files);
        activityIntent.putExtra(
            "com.mivorio.dev468896.app500418.PlaylistManager.extra.TITLES_RES_ID",
            R.array.Podcast_1604926998_b42b5a149c_track_titles);
        activityIntent.putExtra(
            "com.mivorio.dev468896.app500418.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
            R.array.Podcast_1604926998_b42b5a149c_track_descriptions);
        activityIntent.putExtra(
            "com.mivorio.dev468896.app500418.PlaylistManager.extra.TRACK_TYPES_RES_ID",
            R.array.Podcast_1604926998_b42b5a149c_track_types);
        activityIntent.putExtra(
            "com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME",
            "Podcast_1604926998_b42b5a149c_playlist.json");
        activityIntent.putExtra(
            "com.mivorio.dev468896.app500418.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

        startService(activityIntent);

        startRefreshAnimation();
    }

    /**
     * Asks the manager to load the saved JSON if it is not older than the given age. The answer
     * arrives as PLAYLIST_LOADED, or PLAYLIST_NOT_LOADED, which makes the receiver expand instead.
     * Example: 86400000 ms is 24 hours.
     */
    private void loadPlaylist(long maxAgeMilliseconds)
    {
        Intent activityIntent =
            new Intent(
                "com.mivorio.dev468896.app500418.Podcast_1604926998_b42b5a149c.PlaylistManager.action.LOAD",
                null,
                this,
                Podcast_1604926998_b42b5a149c_PlaylistManager.class);

        activityIntent.putExtra(
            "com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME",
            "Podcast_1604926998_b42b5a149c_playlist.json");

        activityIntent.putExtra(
            "com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS",
            maxAgeMilliseconds);

        startService(activityIntent);
    }

    /**
     * A row tap opens the episode screen at that index behind an interstitial ad; negative indexes
     * are ignored. The playlist reaches that screen through the manager's current playlist rather
     * than the intent.
     */
    @Override
    public void onItemClick(int index)
    {
        if (index >= 0)
        {
            Intent newIntent = new Intent(this, Podcast_1604926998_b42b5a149c_Episode.class);

            // CLEAR_TOP reuses an episode screen already on the back stack instead of stacking
            // another.
            newIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            newIntent.putExtra("TRACK_INDEX", index);

            Podcast_1604926998_b42b5a149c_PlaylistManager.setCurrentPlaylist(playlist);

            AdLoader.showInterstitial(this, new IntentLauncher(this, newIntent));
        }
    }

    /**
     * Hands the playlist to the manager as its current playlist and asks it to write the JSON
     * file; the manager's PLAYLIST_SAVED broadcast is received but needs no action.
     */
    private void savePlaylist()
    {
        Intent playlistStorageIntent = new Intent(
            "com.mivorio.dev468896.app500418.Podcast_1604926998_b42b5a149c.PlaylistManager.action.SAVE",
            null,
            this,
            Podcast_1604926998_b42b5a149c_PlaylistManager.class);

        playlistStorageIntent.putExtra(
            "com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME",
            "Podcast_1604926998_b42b5a149c_playlist.json");

        Podcast_1604926998_b42b5a149c_PlaylistManager.setCurrentPlaylist(playlist);

        startService(playlistStorageIntent);
    }

    /**
     * Context menu group ids. onContextItemSelected dispatches on the group id, while each item's
     * id carries the row position.
     */
    private final static int CONTEXTMENU_GROUP_RINGTONE = 1;
    private final static int CONTEXTMENU_GROUP_NOTIFICATION = 2;
    private final static int CONTEXTMENU_GROUP_ALARM = 3;
    private final static int CONTEXTMENU_GROUP_SHARE = 4;
    private final static int CONTEXTMENU_GROUP_TRACKINFO = 6;

    private final static int CONTEXTMENU_GROUP_DOWNLOAD_AND_PLAY = 11;
    private final static int CONTEXTMENU_GROUP_DOWNLOAD = 12;
    private final static int CONTEXTMENU_GROUP_CANCEL_DOWNLOAD = 13;
    private final static int CONTEXTMENU_GROUP_STREAM = 14;
    private final static int CONTEXTMENU_GROUP_PLAY = 15;
    private final static int CONTEXTMENU_GROUP_PAUSE = 16;
    private final static int CONTEXTMENU_GROUP_STOP = 17;
    private final static int CONTEXTMENU_GROUP_REWIND = 18;
    private final static int CONTEXTMENU_GROUP_DELETE = 19;

    /**
     * Builds a row's context menu from cache and player state. Remote downloadable items not yet
     * cached get download, cancel, stream, pause, stop and rewind entries as their status allows;
     * other items get play, pause, stop, rewind and delete. Without a bound cache service only the
     * header and share are added.
     */
    @Override
    public void onCreateItemContextMenu(ContextMenu menu, int position)
    {
        if (playlist != null && playlist.isValidIndex(position))
        {
            AudioItem item = playlist.getItem(position);

            if (item != null)
            {
                // The item's title heads the menu; a null item falls back to a generic title.
                menu.setHeaderTitle(item.title);
            }
            else
            {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            Menu m = menu;

            if (audioCacheService != null)
            {
                // Remote, downloadable and not yet in the cache: the download-side entries are
                // built for this item.
                if (item != null &&
                    item.isDownloadable() &&
                    !item.isLocalFile() &&
                    !audioCacheService.isCached(item.uri))
                {
                    if (downloadEnabled)
                    {
                        CacheItem.CacheStatus status;

                        // Only offer downloads that aren't queued, running or done.
                        boolean downloadOk =
                            audioCacheService != null &&
                                (status = audioCacheService.getStatus(item.uri)) != CacheItem.CacheStatus.QUEUED &&
                                status != CacheItem.CacheStatus.DOWNLOADING &&
                                status != CacheItem.CacheStatus.DOWNLOADED &&
                                status != CacheItem.CacheStatus.PLAYING;

                        if (downloadOk)
                        {
                            // Download-and-play is left out while the item streams, since it is
                            // already playing; plain download is still offered.
                            if (audioCacheService.getStatus(item.uri) !=
                                CacheItem.CacheStatus.STREAMING)
                            {
                                m.add(
                                    CONTEXTMENU_GROUP_DOWNLOAD_AND_PLAY,
                                    position,
                                    0,
                                    R.string.audio_context_menu_download_and_play);
                            }

                            m.add(
                                CONTEXTMENU_GROUP_DOWNLOAD,
                                position,
                                0,
                                R.string.audio_context_menu_download);
                        }
                    }

                    // Cancel appears only while the download is running.
                    boolean cancelDownloadEnabled =
                        audioCacheService != null &&
                            audioCacheService.getStatus(item.uri) == CacheItem.CacheStatus.DOWNLOADING;

                    if (cancelDownloadEnabled)
                    {
                        m.add(
                            CONTEXTMENU_GROUP_CANCEL_DOWNLOAD,
                            position,
                            0,
                            R.string.audio_context_menu_cancel_download);
                    }

                    // We can stream if it's not streaming, downloading,
                    // already downloaded or playing locally.

                    CacheItem.CacheStatus streamStatus;

                    boolean streamOk =
                        audioCacheService != null &&
                            (streamStatus = audioCacheService.getStatus(item.uri)) != CacheItem.CacheStatus.STREAMING &&
                            streamStatus != CacheItem.CacheStatus.DOWNLOADING &&
                            streamStatus != CacheItem.CacheStatus.DOWNLOADED &&
                            streamStatus != CacheItem.CacheStatus.PLAYING;

                    if (streamOk)
                    {
                        m.add(CONTEXTMENU_GROUP_STREAM, position, 0, R.string.audio_context_menu_stream);
                    }

                    // The row is current only when the service plays this same playlist and that
                    // playlist's current index is this row.
                    boolean isCurrentTrack =
                        (audioService != null && playlist.isSamePlaylist(audioService.getPlaylist())) &&
                            playlist.isCurrentIndex(position);

                    if (isCurrentTrack && audioService.isPlaying())
                    {
                        m.add(CONTEXTMENU_GROUP_PAUSE, position, 0, R.string.audio_context_menu_pause);
                    }

                    // Stop is offered while the current row plays or is paused, and rewind when
                    // the player's position is past 0.
                    if (isCurrentTrack &&
                        (audioService.isPlaying() ||
                            audioService.isPaused()))
                    {
                        m.add(CONTEXTMENU_GROUP_STOP, position, 0, R.string.audio_context_menu_stop);

                        boolean cachedAudio =
                            audioService != null && audioService.getPosition() > 0;

                        if (cachedAudio)
                        {
                            m.add(CONTEXTMENU_GROUP_REWIND, position, 0, R.string.audio_context_menu_rewind);
                        }
                    }
                    else
                    {
                        // For any other row, rewind depends on the position the cache stored for
                        // this URI.
                        boolean cachedAudio = audioCacheService.getPosition(item.uri) > 0;

                        if (cachedAudio)
                        {
                            m.add(CONTEXTMENU_GROUP_REWIND, position, 0, R.string.audio_context_menu_rewind);
                        }
                    }
                }
                else
                {
                    // Items that are local, cached or not downloadable take this branch; the row
                    // counts as playable in the service only when it is this playlist's current
                    // index.
                    boolean audioPlayable =
                        audioService != null && playlist.isSamePlaylist(audioService.getPlaylist()) &&
                            playlist.isCurrentIndex(position);

                    // The playlist's state is copied from the service by syncWithServicePlaylist.
                    AudioService.PlaybackState playbackState =
                        playlist.state;

                    // Play is offered unless this row is current and already playing.
                    if (!audioPlayable || playbackState != AudioService.PlaybackState.Playing)
                    {
                        m.add(CONTEXTMENU_GROUP_PLAY, position, 0, R.string.audio_context_menu_play);
                    }

                    if (audioPlayable)
                    {
                        // Pause covers Preparing too, so a track still loading can be paused.
                        if (playbackState == AudioService.PlaybackState.Playing ||
                            playbackState == AudioService.PlaybackState.Preparing)
                        {
                            m.add(CONTEXTMENU_GROUP_PAUSE, position, 0, R.string.audio_context_menu_pause);
                        }

                        // Stop is offered in every state but Stopped.
                        if (playbackState != AudioService.PlaybackState.Stopped)
                        {
                            m.add(CONTEXTMENU_GROUP_STOP, position, 0, R.string.audio_context_menu_stop);
                        }

                        boolean cachedAudio =
                            audioService != null && audioService.getPosition() > 0;

                        if (cachedAudio)
                        {
                            m.add(CONTEXTMENU_GROUP_REWIND, position, 0, R.string.audio_context_menu_rewind);
                        }
                    }
                    else
                    {
                        boolean cachedAudio = audioCacheService.getPosition(item.uri) > 0;

                        if (cachedAudio)
                        {
                            m.add(CONTEXTMENU_GROUP_REWIND, position, 0, R.string.audio_context_menu_rewind);
                        }
                    }

                    // Delete appears only for items whose file is in the cache.
                    if (item != null && audioCacheService.isCached(item.uri))
                    {
                        m.add(CONTEXTMENU_GROUP_DELETE, position, 0, R.string.audio_context_menu_delete);
                    }
                }
            }

            // Share is added for every valid row when sharing is on, after any other entries.
            if (shareContextEnabled)
            {
                m.add(CONTEXTMENU_GROUP_SHARE, position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    protected boolean isAdEnabled()
    {
        String contentDescriptor = "none";

        // The descriptor none is the content key given to the helper's check.
        return adHelper.isEnabled(this, contentDescriptor);
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    /**
     * Handles the player buttons. Play, pause and stop send intents to the service; previous and
     * next go to the service when it plays this playlist and otherwise move the local index;
     * shuffle and repeat handle the mode buttons.
     */
    @Override
    public void onClick(View view)
    {
        if (view != null)
        {
            int buttonId = view.getId();

            if (buttonId == R.id.play)
            {
                if (audioService != null)
                {
                    // Play hands this playlist to the service and starts the current index, or 0
                    // when there is no playlist.
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 2;

                    Intent intent =
                        new Intent(audioService.getPlayAction(), null, this, audioService.getClass());

                    intent.putExtra(
                        "com.mivorio.dev468896.app500418.extra.TRACK_INDEX",
                        playlist != null
                            ? playlist.getCurrentIndex()
                            : 0);
                    intent.putExtra(
                        "com.mivorio.dev468896.app500418.extra.PLAYER_TYPE",
                        2);

                    startService(intent);

                    String eventCategory = getEventName();

                    String eventLabel =
                        getString(R.string.Podcast_1604926998_b42b5a149c_activity_title);
                }
            }
            else if (buttonId == R.id.pause)
            {
                if (audioService != null)
                {
                    Intent intent =
                        new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            }
            else if (buttonId == R.id.stop)
            {
                if (audioService != null)
                {
                    Intent intent =
                        new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            }
            else if (buttonId == R.id.prev)
            {
                // When the service plays another playlist or none, only the local current index
                // moves and the rows redraw; nothing is sent to the service.
                if (isPlayingThisPlaylist())
                {
                    Intent intent =
                        new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                else if (playlist != null)
                {
                    playlist.previous();

                    RecyclerView.Adapter adapter = recyclerView.getAdapter();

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
            else if (buttonId == R.id.next)
            {
                if (isPlayingThisPlaylist())
                {
                    Intent intent =
                        new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                else if (playlist != null)
                {
                    // MANUAL tells the playlist the move came from the user.
                    playlist.next(Playlist.AdvanceReason.MANUAL);

                    RecyclerView.Adapter adapter = recyclerView.getAdapter();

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
            else if (buttonId == R.id.indicator_shuffle)
            {
                Playlist.ShuffleMode shuffleMode =
                    getShuffleMode();

                if (shuffleMode == Playlist.ShuffleMode.SEQUENTIAL)
                {
                    shuffleMode = Playlist.ShuffleMode.SHUFFLE;
                    String status = getString(R.string.audio_shuffle_is_on);
                }
                else
                {
                    shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
                    String status = getString(R.string.audio_shuffle_is_off);
                }
            }
            else if (buttonId == R.id.indicator_repeat)
            {
                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;

                // Each case steps the cycle OFF to ONE_TRACK to ALL_TRACKS to OFF, with a toast
                // naming the new mode.
                switch (repeatMode)
                {
                    case ONE_TRACK:
                    {
                        setRepeatMode(
                            Playlist.RepeatMode.ALL_TRACKS,
                            getString(R.string.repeating_all_songs));
                        break;
                    }

                    case OFF:
                    {
                        setRepeatMode(
                            Playlist.RepeatMode.ONE_TRACK,
                            getString(R.string.repeating_current_song));
                        break;
                    }

                    case ALL_TRACKS:
                    {
                        setRepeatMode(
                            Playlist.RepeatMode.OFF,
                            getString(R.string.repeat_is_off));
                        break;
                    }

                    default:
                    {
                        break;
                    }
                }
            }
        }
    }

    /**
     * Gives podcast_event, the lowercased activity type plus a suffix.
     */
    private static String getEventName()
    {
        return "Podcast".toLowerCase() + "_event";
    }

    /**
     * Builds the share text: the title, then a parenthesised list of album, artist and year, then
     * the URI. Example: title Ep 3, album A, artist B and a year give Ep 3 (A, B, date) followed
     * by the URI. An empty title gives the URI alone, and a null item gives empty text; the result
     * is wrapped in the listening_to string.
     */
    private String buildNowPlayingText(AudioItem item)
    {
        String text = "";

        if (item != null)
        {
            String title = item.title;

            if (title != null && title.length() > 0)
            {
                String album = item.album;
                String artist = item.artist;
                String year = item.year;

                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasYear = year != null && year.length() > 0;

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
                            // The year string is parsed by DateParser and shown as an abbreviated
                            // date in the device's locale.
                            Date date = DateParser.parse(year);

                            title += ", " +
                                DateUtils.formatDateTime(
                                    this,
                                    date.getTime(),
                                    DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                        }
                    }
                    else if (hasArtist)
                    {
                        title += artist;

                        if (hasYear)
                        {
                            Date date = DateParser.parse(year);

                            title += ", " +
                                DateUtils.formatDateTime(
                                    this,
                                    date.getTime(),
                                    DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                        }
                    }
                    else if (hasYear)
                    {
                        Date date = DateParser.parse(year);

                        title += DateUtils.formatDateTime(
                            this,
                            date.getTime(),
                            DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                    }

                    title += ")";
                }

                if (title.length() > 0)
                {
                    text = title + " " + item.uri;
                }
                else
                {
                    text = title + item.uri;
                }
            }
            else
            {
                String uri = item.uri;

                if (uri != null && uri.length() > 0)
                {
                    text = item.uri;
                }
            }
        }

        String result = getString(R.string.listening_to, text);

        return result;
    }

    @Override
    public boolean onContextItemSelected(MenuItem menuItem)
    {
        // The item id holds the row position set in onCreateItemContextMenu; -1 marks an item that
        // did not come from that menu.
        final int position = menuItem.getItemId();

        if (position == -1)
        {
            return super.onContextItemSelected(menuItem);
        }

        switch (menuItem.getGroupId())
        {
            // The item is stored before the progress dialog is shown, because onPrepareDialog
            // starts the fetch from pendingItem.
            case CONTEXTMENU_GROUP_TRACKINFO:
            {
                if (playlist != null)
                {
                    AudioItem item = playlist.getItem(position);

                    if (item != null)
                    {
                        pendingItem = item;

                        showDialog(getTrackInfoDialogId);
                    }
                }
                break;
            }

            // Setting a tone needs write-settings access first; without it the user is sent to the
            // system screen, and onActivityResult continues with the storage check.
            case CONTEXTMENU_GROUP_RINGTONE:
            {
                if (ringtoneEnabled)
                {
                    if (canWriteSettings())
                    {
                        requestStorageAndSetTone(RC_READ_EXTERNAL_STORAGE_FOR_RINGTONE, position);
                    }
                    else
                    {
                        requestWriteSettings(RC_READ_EXTERNAL_STORAGE_FOR_RINGTONE, position);
                    }
                }
                break;
            }

            case CONTEXTMENU_GROUP_NOTIFICATION:
            {
                if (notificationEnabled)
                {
                    if (canWriteSettings())
                    {
                        requestStorageAndSetTone(RC_READ_EXTERNAL_STORAGE_FOR_NOTIFICATION, position);
                    }
                    else
                    {
                        requestWriteSettings(RC_READ_EXTERNAL_STORAGE_FOR_NOTIFICATION, position);
                    }
                }
                break;
            }

            case CONTEXTMENU_GROUP_ALARM:
            {
                if (alarmEnabled)
                {
                    if (canWriteSettings())
                    {
                        requestStorageAndSetTone(RC_READ_EXTERNAL_STORAGE_FOR_ALARM, position);
                    }
                    else
                    {
                        requestWriteSettings(RC_READ_EXTERNAL_STORAGE_FOR_ALARM, position);
                    }
                }
                break;
            }

            // Shares a row's text through a plain-text SEND chooser; a missing playlist or item
            // shows an error instead.
            case CONTEXTMENU_GROUP_SHARE:
            {
                if (shareContextEnabled)
                {
                    Intent sendIntent = null;

                    if (playlist != null)
                    {
                        AudioItem item = playlist.getItem(position);

                        if (item != null)
                        {
                            String text = buildNowPlayingText(item);

                            if (text.length() == 0)
                            {
                                text = getString(
                                    R.string.listening_to,
                                    ActivityUtils.getActivityTitle(this, selectedIndex));
                            }

                            sendIntent = new Intent(Intent.ACTION_SEND);
                            sendIntent.setType("text/plain");
                            sendIntent.putExtra(Intent.EXTRA_TEXT, text);
                        }
                        else
                        {
                            final int errorMessage = R.string.error_could_not_get_selected_item;
                            Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
                        }
                    }
                    else
                    {
                        final int errorMessage = R.string.error_no_playlist;
                        Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
                    }

                    if (sendIntent != null)
                    {
                        startActivity(sendIntent);
                    }
                }
                break;
            }

            // Starts a download that plays when it finishes. The play intent is wrapped in a
            // PendingIntent with a fresh request code; a bound cache service gets it directly,
            // otherwise it rides in a DOWNLOAD intent with AUTOPLAY set. Live streams and
            // non-downloadable items are skipped.
            case CONTEXTMENU_GROUP_DOWNLOAD_AND_PLAY:
            {
                if (playlist != null)
                {
                    AudioItem item = playlist.getItem(position);

                    if (item != null && item.isDownloadable() && !item.type.isLiveStream())
                    {
                        int requestCode = RequestCodes.next();

                        PendingIntent playPendingIntent =
                            createPlayPendingIntent(
                                this,
                                playlist,
                                position,
                                item.title,
                                requestCode);

                        if (playPendingIntent != null)
                        {
                            if (audioCacheService != null)
                            {
                                audioCacheService.download(
                                    item.uri,
                                    false,
                                    true,
                                    playPendingIntent);
                            }
                            else
                            {
                                Intent dlIntent = new Intent(
                                    "com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD",
                                    null,
                                    this.getApplicationContext(),
                                    AudioCacheService.class);

                                dlIntent.putExtra(
                                    "com.mivorio.dev468896.app500418.extra.FROM_URI",
                                    item.uri);
                                dlIntent.putExtra(
                                    "com.mivorio.dev468896.app500418.extra.AUTOPLAY",
                                    true);
                                dlIntent.putExtra(
                                    "com.mivorio.dev468896.app500418.extra.AUTOPLAY_INTENT",
                                    playPendingIntent);

                                startService(dlIntent);
                            }

                            String eventCategory = getEventName();
                            String eventLabel =
                                getString(R.string.Podcast_1604926998_b42b5a149c_activity_title);
                        }
                        else
                        {
                            Toast.makeText(this, R.string.error_unable_to_start_audio_service,
                                Toast.LENGTH_LONG).show();
                        }
                    }
                }
                break;
            }

            // Plain download without auto play, sent directly or by intent depending on whether
            // the cache service is bound.
            case CONTEXTMENU_GROUP_DOWNLOAD:
            {
                if (playlist != null)
                {
                    AudioItem item = playlist.getItem(position);

                    if (item != null && item.isDownloadable() && !item.type.isLiveStream())
                    {
                        if (audioCacheService != null)
                        {
                            audioCacheService.download(item.uri, false);
                        }
                        else
                        {
                            Intent dlIntent = new Intent(
                                "com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD",
                                null,
                                this.getApplicationContext(),
                                AudioCacheService.class);

                            dlIntent.putExtra(
                                "com.mivorio.dev468896.app500418.extra.FROM_URI",
                                item.uri);
                            dlIntent.putExtra(
                                "com.mivorio.dev468896.app500418.extra.AUTOPLAY",
                                false);

                            startService(dlIntent);
                        }
                    }
                }
                break;
            }

            // Cancelling needs the bound service; the cancel action is not sent by intent.
            case CONTEXTMENU_GROUP_CANCEL_DOWNLOAD:
            {
                if (playlist != null && audioCacheService != null)
                {
                    AudioItem item = playlist.getItem(position);

                    if (item != null)
                    {
                        audioCacheService.cancelDownload(item.uri);
                    }
                }
                break;
            }

            // Stream and play share playTrack, which lets the service stream or play the cached
            // copy.
            case CONTEXTMENU_GROUP_STREAM:
            case CONTEXTMENU_GROUP_PLAY:
            {
                playTrack(position);

                String eventCategory = getEventName();
                String eventLabel =
                    getString(R.string.Podcast_1604926998_b42b5a149c_activity_title);
                break;
            }

            // Pause and stop act only when the row is the service's current track in this same
            // playlist; a stale menu on another row does nothing.
            case CONTEXTMENU_GROUP_PAUSE:
            {
                if (audioService != null && playlist != null)
                {
                    boolean audioPausable =
                        playlist.isSamePlaylist(audioService.getPlaylist()) &&
                            playlist.isCurrentIndex(position);

                    if (audioPausable)
                    {
                        audioService.playerType = 2;
                        audioService.setAutoPlay(true);

                        Intent intent =
                            new Intent(
                                audioService.getPauseAction(),
                                null,
                                this,
                                audioService.getClass());
                        startService(intent);
                    }
                }
                break;
            }

            case CONTEXTMENU_GROUP_STOP:
            {
                if (audioService != null && playlist != null)
                {
                    boolean audioStoppable =
                        playlist.isSamePlaylist(audioService.getPlaylist()) &&
                            playlist.isCurrentIndex(position);

                    if (audioStoppable)
                    {
                        audioService.playerType = 2;
                        audioService.setAutoPlay(true);

                        Intent intent =
                            new Intent(
                                audioService.getStopAction(),
                                null,
                                this,
                                audioService.getClass());
                        startService(intent);
                    }
                }
                break;
            }

            // Rewind on the current track seeks the player to 0 and clears the cache's stored
            // position; on another row only the stored position is cleared. The rows then redraw
            // to drop the resume marker.
            case CONTEXTMENU_GROUP_REWIND:
            {
                if (audioService != null && playlist != null)
                {
                    boolean rewound = false;

                    boolean audioPlayable =
                        playlist.isSamePlaylist(audioService.getPlaylist()) &&
                            playlist.isCurrentIndex(position);

                    if (audioPlayable)
                    {
                        audioService.playerType = 2;
                        audioService.setAutoPlay(true);

                        audioService.seekTo(0);

                        if (audioCacheService != null)
                        {
                            audioCacheService.setPosition(playlist.getUri(position), 0);
                        }

                        rewound = true;
                    }
                    else if (audioCacheService != null)
                    {
                        audioCacheService.setPosition(playlist.getUri(position), 0);
                        rewound = true;
                    }

                    if (rewound)
                    {
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();

                        if (adapter != null)
                        {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            }

            // Removes the cached file directly or by a DELETE intent; the cache's DELETED
            // broadcast later shows a toast.
            case CONTEXTMENU_GROUP_DELETE:
            {
                if (playlist != null)
                {
                    AudioItem item = playlist.getItem(position);

                    if (item != null)
                    {
                        if (audioCacheService != null)
                        {
                            audioCacheService.delete(item.uri);
                        }
                        else
                        {
                            Intent deleteIntent = new Intent(
                                "com.mivorio.dev468896.app500418.AudioCache.action.DELETE",
                                null,
                                this.getApplicationContext(),
                                AudioCacheService.class);

                            deleteIntent.putExtra(
                                "com.mivorio.dev468896.app500418.extra.FROM_URI",
                                item.uri);

                            startService(deleteIntent);
                        }
                    }
                }
                break;
            }

            // Groups this activity did not add go to the base class; every handled group returns
            // true.
            default:
            {
                return super.onContextItemSelected(menuItem);
            }
        }

        return true;
    }

    /**
     * Write-settings access is a runtime grant only from API 23; older releases grant it at
     * install, so true is returned for them.
     */
    private boolean canWriteSettings()
    {
        boolean result;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            result = Settings.System.canWrite(this);
        }
        else
        {
            result = true;
        }

        return result;
    }

    /**
     * Records the pending tone, then explains and on OK opens the system write-settings screen for
     * this package with RC_WRITE_SETTINGS. The return lands in onActivityResult; Cancel or
     * dismissal drops the pending tone.
     */
    private void requestWriteSettings(final int requestCode, final int position)
    {
        storageRequestCode = requestCode;
        pendingTrackIndex = position;

        showConfirmDialog(
            getString(R.string.write_settings_permission_request),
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
                            startActivityForResult(intent, RC_WRITE_SETTINGS);
                            break;
                        }
                        case DialogInterface.BUTTON_NEGATIVE:
                        {
                            storageRequestCode = -1;
                            pendingTrackIndex = -1;

                            break;
                        }
                        default:
                        {
                            storageRequestCode = -1;
                            pendingTrackIndex = -1;

                            break;
                        }
                    }
                }
            },
            new DialogInterface.OnCancelListener()
            {
                @Override
                public void onCancel(DialogInterface dialog)
                {
                    storageRequestCode = -1;
                    pendingTrackIndex = -1;
                }
            });

    }

    /**
     * Finishes a tone request after the storage permission answer. An empty result array means the
     * request was cancelled, and only a grant of the first permission sets the tone. The pending
     * fields are cleared afterwards for every code, including codes passed to the base class.
     */
    @Override
    public void onRequestPermissionsResult(
        int requestCode,
        String permissions[], int[] grantResults)
    {
        switch (requestCode) {
            case RC_READ_EXTERNAL_STORAGE_FOR_RINGTONE:
            {
                // If request is cancelled, the result arrays are empty.

                if (grantResults.length > 0 &&
                    grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    setAsRingtone(pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            }

            case RC_READ_EXTERNAL_STORAGE_FOR_NOTIFICATION:
            {
                if (grantResults.length > 0 &&
                    grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    setAsRingtone(pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            }

            case RC_READ_EXTERNAL_STORAGE_FOR_ALARM:
            {
                if (grantResults.length > 0 &&
                    grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    setAsRingtone(pendingTrackIndex, RingtoneManager.TYPE_ALARM);
                }
                break;
            }

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }

        storageRequestCode = -1;
        pendingTrackIndex = -1;
    }

    /**
     * On return from the write-settings screen, a pending tone goes on to the storage step if
     * access is now granted; otherwise the pending tone is dropped.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (requestCode == RC_WRITE_SETTINGS)
        {
            if (canWriteSettings())
            {
                if (storageRequestCode != -1 && pendingTrackIndex != -1)
                {
                    requestStorageAndSetTone(storageRequestCode, pendingTrackIndex);
                }
            }
            else
            {
                storageRequestCode = -1;
                pendingTrackIndex = -1;
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Saves the track info state, the refresh flags and the status text. The dialog's scroll
     * position is read from the live view only while the dialog shows, otherwise no
     * TrackInfoScrollY is saved.
     */
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        if (pendingItem != null)
        {
            outState.putParcelable("GettingTrackInfo", pendingItem);
        }

        outState.putString("LastBad7Html", lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);

        if (showingTrackInfo && trackInfoView != null)
        {
            View trackInfoScrollView = trackInfoView.findViewById(R.id.scrollview);

            if (trackInfoScrollView != null)
            {
                trackInfoScrollY = trackInfoScrollView.getScrollY();

                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }

        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);

        outState.putBoolean("StartProgressWhenActionReady", progressRunning);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);

        outState.putString("StatusText", statusText);
    }

    /**
     * On return to an expandable playlist the ad state resets and the manager's last status
     * decides the refresh: EXPANDED expands again, SAVED loads a copy up to 24 hours old, and any
     * other status does nothing.
     */
    @Override
    protected void onRestart()
    {
        super.onRestart();

        if (playlistExpandable)
        {
            AdLoader.reset();

            PlaylistStatus playlistStatus =
                Podcast_1604926998_b42b5a149c_PlaylistManager.readStatus(this);

            if (playlistStatus == PlaylistStatus.EXPANDED)
            {
                expandPlaylist();
            }
            else if (playlistStatus == PlaylistStatus.SAVED)
            {
                // 24 hours
                loadPlaylist(86400000L);
            }
        }
    }

    /**
     * Class names come from the activity_000_classes string array.
     */
    @Override
    public String[] getActivityClasses()
    {
        String[] result =
            getResources().getStringArray(
                R.array.activity_000_classes);

        return result;
    }

    @Override
    protected boolean isHomeActivity()
    {
        return false;
    }

    @Override
    protected String getActivityType()
    {
        return "Podcast";
    }

    @Override
    protected String getActivityTitle()
    {
        String result =
            getString(R.string.Podcast_1604926998_b42b5a149c_activity_title);

        return result;
    }

    /**
     * Only MEDIA_MOUNTED counts; read-only media or removed storage gives false.
     */
    private static boolean isExternalStorageMounted()
    {
        String state = Environment.getExternalStorageState();
        boolean mediaAvailable = Environment.MEDIA_MOUNTED.equals(state);

        return mediaAvailable;
    }

    /**
     * Same value as TelephonyManager.PHONE_TYPE_NONE, which getPhoneType returns on devices
     * without a phone radio.
     */
    private static final int CARRIER_TYPE_NONE = 0;

    /**
     * Returns true when there is no telephony manager or the device reports a phone type other
     * than none.
     */
    private boolean isOnWifi()
    {
        TelephonyManager telephonyManager =
            (TelephonyManager)getSystemService(TELEPHONY_SERVICE);

        return telephonyManager == null ||
            telephonyManager.getPhoneType() != CARRIER_TYPE_NONE;
    }

    /**
     * Updates the screen from the audio service's broadcasts, but only while the service plays
     * this playlist; every broadcast for another playlist is ignored. State changes redraw rows,
     * position changes move the seek bar and time label, and errors go to the title view.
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

            if ("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED".equals(action))
            {
                intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATE");

                intent.getIntExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);

                RecyclerView.Adapter adapter = recyclerView.getAdapter();

                if (adapter != null)
                {
                    adapter.notifyDataSetChanged();
                }
            }
            else if ("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED".equals(action))
            {
                if (seekBar != null)
                {
                    // A broadcast without the extra moves the bar to 0.
                    int seekPosition = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.SEEK_POSITION", 0);

                    seekBar.setProgress(seekPosition);

                    if (currentTimeView == null)
                    {
                        currentTimeView = (TextView)findViewById( R.id.time_current );
                    }

                    if (currentTimeView != null)
                    {
                        String time = formatTimeOf(seekPosition);

                        currentTimeView.setText(time);
                    }
                }
            }
            else if ("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
            {
            }
            else if ("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED".equals(action))
            {
            }
            else if ("com.mivorio.dev468896.app500418.broadcast.ERROR".equals(action))
            {
                String error = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");

                if (error != null)
                {
                    setStatusText(error);
                }
            }
        }
    }

    /**
     * True only for a cache, a non-empty file name and an existing file at the cache's path for
     * that name; a null or empty name gives false before the file system is checked.
     */
    private boolean isCachedFileAvailable(AudioCacheService cache, String fileName)
    {
        return cache != null &&
            fileName != null &&
            fileName.length() > 0 &&
            new File(cache.getFilePath(fileName)).exists();
    }

    /**
     * An AsyncTask runs only once, so each call makes a new one; the field keeps the latest so
     * onStop can cancel it.
     */
    private void startCacheStatusTask()
    {
        cacheTask = new CacheStatusTask();

        if (cacheTask != null)
        {
            cacheTask.execute(new Void[0]);
        }
    }

    /**
     * Reconciles cache records with the files on disk and the player's state off the main thread,
     * then redraws the list if anything changed. Its result is a Boolean telling whether any
     * record was changed.
     */
    final class CacheStatusTask extends AsyncTask
    {
        @Override
        protected final Object doInBackground(Object[] objects)
        {
            // Snapshots of the shared fields, so a field changing mid-run does not switch objects
            // between checks.
            Playlist currentPlaylist = playlist;
            final AudioCacheService cache = audioCacheService;
            final AudioService audioService = Podcast_1604926998_b42b5a149c.this.audioService;
            boolean didChange = false;

            if (currentPlaylist != null && cache != null)
            {
                // hasMounted gates every file check; isAtHome allows queued downloads to start.
                boolean hasMounted = StorageUtils.isStorageAvailable();
                boolean isAtHome = StorageUtils.isStreamAllowed();

                if (audioService != null)
                {
                    // When another playlist plays, AudioItem.empty() stands in, so no row matches
                    // as current.
                    boolean isThisPlaying = playlist.isSamePlaylist(audioService.getPlaylist());

                    AudioItem currentItem =
                        isThisPlaying
                            ? audioService.getCurrentItem()
                            : AudioItem.empty();

                    int trackCount = playlist.size();

                    // The loop checks for cancellation on each row so onStop can end the pass
                    // early.
                    for (int i = 0; i < trackCount && !isCancelled(); i++)
                    {
                        AudioItem item = playlist.getItem(i);

                        if (item != null)
                        {
                            String trackUri = item.uri;

                            boolean isCurrentItem = item.isSameAs(currentItem);

                            // Check whether we think we have the file, then
                            // verify and update the cache status accordingly.

                            if (cache.contains(trackUri))
                            {
                                CacheItem cacheItem = cache.getCacheItem(trackUri);

                                // Marked downloaded but storage is gone or the file is missing:
                                // the flag is cleared. Example: a user deletes the file outside
                                // the app, and the row goes back to not downloaded.
                                if (cacheItem.downloaded)
                                {
                                    boolean keepCurrent =
                                        hasMounted && isCachedFileAvailable(cache, cacheItem.fileName);

                                    if (!keepCurrent)
                                    {
                                        cache.setDownloaded(trackUri, false);
                                        didChange = true;
                                    }
                                }
                                else if (cacheItem.status == CacheItem.CacheStatus.DOWNLOADED)
                                {
                                    // Status says downloaded but the flag does not: a present file
                                    // sets the flag, a missing one resets the status to NONE.
                                    boolean keepCurrent =
                                        hasMounted && isCachedFileAvailable(cache, cacheItem.fileName);

                                    if (keepCurrent)
                                    {
                                        cache.setDownloaded(trackUri, true);
                                    }
                                    else
                                    {
                                        cache.setStatus(
                                            trackUri,
                                            CacheItem.CacheStatus.NONE);
                                    }

                                    didChange = true;
                                }

                                CacheItem.CacheStatus currentStatus =
                                    cacheItem.status;

                                // Queued items start downloading when streaming is allowed, if
                                // they are downloadable and not live.
                                if (isAtHome && currentStatus == CacheItem.CacheStatus.QUEUED)
                                {
                                    if (item.isDownloadable() && !item.type.isLiveStream())
                                    {
                                        cache.download(item.uri, false);
                                    }
                                }
                                else if ((currentStatus == CacheItem.CacheStatus.PLAYING ||
                                    currentStatus == CacheItem.CacheStatus.STREAMING) &&
                                    (!isThisPlaying || !isCurrentItem))
                                {
                                    // A row still marked playing or streaming that is no longer
                                    // the current item is set to STOPPED.
                                    cache.setStatus(trackUri, CacheItem.CacheStatus.STOPPED);
                                    didChange = true;
                                }
                            }

                            // Mirror the audio service's state onto the current item.

                            if (isThisPlaying && isCurrentItem)
                            {
                                // The current item's cache status mirrors the player: streaming,
                                // playing or paused.
                                if (audioService.isPlaying())
                                {
                                    if (audioService.isStreaming())
                                    {
                                        cache.setStatus(trackUri, CacheItem.CacheStatus.STREAMING);
                                    }
                                    else
                                    {
                                        cache.setStatus(trackUri, CacheItem.CacheStatus.PLAYING);
                                    }

                                    didChange = true;
                                }
                                else if (audioService.isPaused())
                                {
                                    cache.setStatus(trackUri, CacheItem.CacheStatus.PAUSED);

                                    didChange = true;
                                }
                            }
                        }
                    }
                }
                else
                {
                    // Without the audio service only the file checks run; rows that need no change
                    // are skipped with continue so they do not mark a change.
                    int trackCount = playlist.size();

                    for (int i = 0; i < trackCount && !isCancelled(); i++)
                    {
                        AudioItem item = playlist.getItem(i);

                        if (item != null)
                        {
                            String trackUri = item.uri;

                            if (cache.contains(trackUri))
                            {
                                CacheItem cacheItem = cache.getCacheItem(trackUri);

                                if (cacheItem.downloaded)
                                {
                                    if (hasMounted && isCachedFileAvailable(cache, cacheItem.fileName))
                                    {
                                        continue;
                                    }

                                    cache.setDownloaded(trackUri, false);
                                }
                                else
                                {
                                    if (cacheItem.status != CacheItem.CacheStatus.DOWNLOADED)
                                    {
                                        continue;
                                    }

                                    if (hasMounted && isCachedFileAvailable(cache, cacheItem.fileName))
                                    {
                                        cache.setDownloaded(trackUri, true);
                                    }
                                    else
                                    {
                                        cache.setStatus(trackUri, CacheItem.CacheStatus.NONE);
                                    }
                                }

                                didChange = true;
                            }
                        }
                    }
                }
            }
            else if (playlist != null)
            {
                AudioCacheService service = cache;
            }

            Boolean result = Boolean.valueOf(didChange);

            return result;
        }

        @Override
        protected final void onCancelled()
        {
        }

        /**
         * The adapter redraws only when the task was not cancelled and something changed.
         */
        @Override
        protected final void onPostExecute(Object result)
        {
            Boolean didChange = (Boolean)result;

            if (!isCancelled() && didChange && recyclerView != null)
            {
                RecyclerView.Adapter adapter = recyclerView.getAdapter();

                if (adapter != null)
                {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Updates the list from the cache service's broadcasts: status changes redraw rows, deletions
     * of this playlist's items show a toast, loading of either cache file re-runs the status task,
     * and errors show their message.
     */
    public class AudioCacheServiceReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String receiverAction = intent.getAction();

            if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE".equals(receiverAction))
            {
                RecyclerView.Adapter adapter = recyclerView.getAdapter();

                if (adapter != null)
                {
                    adapter.notifyDataSetChanged();
                }
            }
            else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED".equals(receiverAction) ||
                "com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE".equals(receiverAction))
            {
                String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");

                if (fromUri != null && fromUri.length() > 0)
                {
                    if (playlist != null)
                    {
                        playlist.indexOfUri(fromUri);
                    }
                }
            }
            else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED".equals(receiverAction))
            {
                String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");

                if (fromUri != null && fromUri.length() > 0)
                {
                    if (playlist != null)
                    {
                        // -1 means the URI is not in this playlist, so no toast is shown for
                        // another podcast's file.
                        int position = playlist.indexOfUri(fromUri);

                        if (position != -1)
                        {
                            Toast.makeText(
                                Podcast_1604926998_b42b5a149c.this,
                                R.string.downloaded_file_deleted,
                                Toast.LENGTH_LONG)
                                .show();
                        }
                    }
                }
            }
            else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED".equals(receiverAction))
            {
                String filename = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILENAME");

                if (filename != null)
                {
                    // Either the shared cache file or this podcast's own one counts as relevant.
                    if (filename.equals("audio_cache.dat") ||
                        filename.equals("Podcast_1604926998_b42b5a149c_cache.dat"))
                    {
                        startCacheStatusTask();

                        RecyclerView.Adapter adapter = recyclerView.getAdapter();

                        if (adapter != null)
                        {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            }
            else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED".equals(receiverAction))
            {
            }
            else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR".equals(receiverAction))
            {
                String errorMessage = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");

                if (errorMessage != null && errorMessage.length() > 0)
                {
                    Toast.makeText(
                        Podcast_1604926998_b42b5a149c.this,
                        errorMessage,
                        Toast.LENGTH_LONG)
                        .show();
                }
            }
        }
    }

    /**
     * Applies the playlist manager's answers. A loaded or expanded playlist replaces the current
     * one with fixed modes, syncs with the service, redraws the list and rebuilds the menu; a
     * loaded one is also saved. A missing saved copy triggers an expansion.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();

            if ("com.mivorio.dev468896.app500418.Podcast_1604926998_b42b5a149c.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
            {
                // Computed before the playlist is replaced, so it compares the service with the
                // previous playlist.
                boolean setAudioService =
                    audioService != null &&
                        (audioService.getPlaylist() == null || audioService.getPlaylist().isSamePlaylist(playlist));

                Playlist.RepeatMode repeatMode =
                    Playlist.RepeatMode.OFF;

                Playlist.ShuffleMode shuffleMode =
                    getShuffleMode();

                // The manager passes the result through its current playlist rather than the
                // broadcast.
                Playlist loadedPlaylist = Podcast_1604926998_b42b5a149c_PlaylistManager.getCurrentPlaylist();

                if (loadedPlaylist != null)
                {
                    playlist = loadedPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;

                    // Sync must come before refreshList so the list opens with the service's
                    // current track and state.
                    syncWithServicePlaylist(playlist);

                    refreshList();

                    savePlaylist();

                    if (setAudioService)
                    {
                        audioService.setPlaylist(playlist);

                    	audioService.playerType = 2;
                    }

                    supportInvalidateOptionsMenu();
                }
            }
            else if ("com.mivorio.dev468896.app500418.Podcast_1604926998_b42b5a149c.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
            {
                // No usable saved copy, so the playlist is rebuilt from the feed.
                expandPlaylist();
            }
            else if ("com.mivorio.dev468896.app500418.Podcast_1604926998_b42b5a149c.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
            {
                boolean setAudioService =
                    audioService != null &&
                        (audioService.getPlaylist() == null || audioService.getPlaylist().isSamePlaylist(playlist));

                Playlist.RepeatMode repeatMode =
                    Playlist.RepeatMode.OFF;

                Playlist.ShuffleMode shuffleMode =
                    getShuffleMode();

                Playlist loadedPlaylist = Podcast_1604926998_b42b5a149c_PlaylistManager.getCurrentPlaylist();

                if (loadedPlaylist != null)
                {
                    playlist = loadedPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;

                    syncWithServicePlaylist(playlist);

                    refreshList();

                    if (setAudioService)
                    {
                        audioService.setPlaylist(playlist);

                    	audioService.playerType = 2;
                    }

                    supportInvalidateOptionsMenu();
                }

                // Stopped even when no playlist came back.
                stopRefreshAnimation();
            }
            else if ("com.mivorio.dev468896.app500418.Podcast_1604926998_b42b5a149c.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
            {
            }
            else if ("com.mivorio.dev468896.app500418.Podcast_1604926998_b42b5a149c.PlaylistManager.broadcast.ERROR".equals(action))
            {
                String statusCode = intent.getStringExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS");

                if (statusCode != null)
                {
                    // The STATUS extra must be the name of a PlaylistStatus constant; valueOf
                    // throws IllegalArgumentException for any other text.
                    PlaylistStatus playlistStatus =
                        PlaylistStatus.valueOf(statusCode);

                    switch (playlistStatus)
                    {
                        case ERROR_EXPANDING:
                        {
                            stopRefreshAnimation();
                            // The feed could not be had: say so rather than leave the list empty.
                            Toast.makeText(Podcast_1604926998_b42b5a149c.this, R.string.playback_error_no_playlist, Toast.LENGTH_LONG).show();
                            break;
                        }

                        default:
                        {
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Carries the service's current track and state over to a new playlist so the list shows what
     * is playing. If the service plays a different playlist the method returns without handing the
     * new one over. Example: the service plays index 4, but a new episode at the top shifts it;
     * the item at 4 no longer matches, indexOf finds it at 5, and 5 becomes current.
     */
    private void syncWithServicePlaylist(Playlist newPlaylist)
    {
        if (audioService != null && newPlaylist != null)
        {
            Playlist servicePlaylist = audioService.getPlaylist();

            if (servicePlaylist != null)
            {
                Playlist.prepare();

                // Callers pass the playlist field itself, so this compares against the same list.
                if (!servicePlaylist.matches(playlist))
                {
                    if (!servicePlaylist.isSamePlaylist(newPlaylist))
                    {
                        return;
                    }

                    int trackIndex = servicePlaylist.getCurrentIndex();

                    // Find the service's current item in the new playlist if
                    // the index doesn't point to it.

                    if (trackIndex == -1 ||
                        !AudioItem.areSame(
                            newPlaylist.getItem(trackIndex),
                            audioService.getCurrentItem()))
                    {
                        AudioItem serviceItem = audioService.getCurrentItem();

                        if (serviceItem != null)
                        {
                            // Found by item first, then by URI when item matching fails; both may
                            // still give -1.
                            trackIndex = newPlaylist.indexOf(serviceItem);

                            if (trackIndex == -1)
                            {
                                trackIndex = newPlaylist.indexOfUri(serviceItem.uri);
                            }
                        }
                        else
                        {
                            trackIndex = -1;
                        }
                    }

                    // An index of -1 or out of range leaves the new playlist's current index
                    // untouched.
                    if (newPlaylist.isValidIndex(trackIndex))
                    {
                        newPlaylist.setCurrentIndex(trackIndex);
                    }
                }

                // The state is copied whenever the service has a playlist of the same kind,
                // matched or not.
                newPlaylist.state = audioService.getState();
            }

            // When the service had no playlist, the new one is handed over without syncing.
            audioService.setPlaylist(newPlaylist);
            audioService.playerType = 2;
        }
    }

    /**
     * Creates the adapter on first use or gives the existing one the current playlist and cache,
     * then restores the scroll. With both service and playlist present it also runs a pending auto
     * play or refresh.
     */
    private void refreshList()
    {
        if (recyclerView == null)
        {
            return;
        }

        if (recyclerView.getAdapter() == null)
        {
            recyclerView.setAdapter(new PlaylistAdapter2(
                this, this, this, playlist, audioCacheService,
                R.layout.podcast_list_row_podcast_1604926998_b42b5a149c));
        }
        else
        {
            PlaylistAdapter2 adapter2 =
                (PlaylistAdapter2)recyclerView.getAdapter();

            if (adapter2 != null)
            {
                adapter2.setPlaylist(playlist);

                if (audioCacheService != null)
                {
                    adapter2.setCache(audioCacheService);
                }
            }
        }

        restoreScroll();

        if (playlist != null && audioService != null)
        {
            if (autoPlayTrack >= 0)
            {
                boolean isSamePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());

                // The service is taken over only when stopped, or paused on another playlist; a
                // player busy with this playlist is left alone. The auto-play track is consumed
                // either way.
                if (audioService.isStopped() ||
                    (audioService.isPaused() && !isSamePlaylist))
                {
                    playTrack(autoPlayTrack);
                }

                autoPlayTrack = -1;
            }
            else
            {
                // Nothing pending, so the method ends; refreshPending is already false here.
                if (!refreshPending)
                {
                    return;
                }

                boolean isSamePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());

                if (audioService.isStopped() ||
                    (audioService.isPaused() && !isSamePlaylist))
                {
                    playTrack(0);
                }
            }

            refreshPending = false;
        }
    }

    /**
     * Builds the managed dialogs. The info dialog keeps its inflated view in trackInfoView and
     * clears showingTrackInfo on OK or cancel. The indeterminate progress dialog cancels the
     * running fetch with interruption when dismissed, clears the pending item and removes itself
     * so it is rebuilt next time.
     */
    @Override
    protected Dialog onCreateDialog(int id)
    {
        Dialog dialog;

        switch(id)
        {
            case trackInfoDialogId:
            {
                LayoutInflater inflater = LayoutInflater.from(this);
                trackInfoView = inflater.inflate(R.layout.audio_track_info, null);

                dialog = new AlertDialog.Builder(this)
                    .setCancelable(true)
                    .setView(trackInfoView)

                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i)
                        {
                            showingTrackInfo = false;
                        }
                    })

                    .setOnCancelListener(new DialogInterface.OnCancelListener()
                    {
                        @Override
                        public void onCancel(DialogInterface dialogInterface)
                        {
                            showingTrackInfo = false;
                        }
                    })

                    .create();
                break;
            }

            case getTrackInfoDialogId:
            {
                ProgressDialog trackInfoProgress = new ProgressDialog(this);
                dialog = trackInfoProgress;
                trackInfoProgress.setMessage(getString(R.string.getting_track_info));
                trackInfoProgress.setIndeterminate(true);

                trackInfoProgress.setOnCancelListener(new DialogInterface.OnCancelListener()
                    {
                        @Override
                        public void onCancel(DialogInterface dialogInterface)
                        {
                            if (pendingTask != null)
                            {
                                boolean mayInterrupt = true;

                                pendingTask.cancel(mayInterrupt);
                                pendingTask = null;
                                pendingItem = null;

                                removeDialog(getTrackInfoDialogId);
                            }
                        }
                    });

                break;
            }

            default:
            {
                dialog = super.onCreateDialog(id);
                break;
            }
        }

        return dialog;
    }

    /**
     * Runs before each showDialog. For the info dialog it fills each section from the trackInfo
     * fields, hiding heading, line and text when a field is empty. For the progress dialog it
     * starts the fetch: a download for live streams, an asset reader for packaged files, or a
     * metadata task otherwise, each ending in showTrackInfo.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog)
    {
        super.onPrepareDialog(id, dialog);

        if (id == trackInfoDialogId)
        {
            if (showingTrackInfo)
            {
                if (trackInfoView != null)
                {
                    TextView titleText =
                        (TextView)trackInfoView.findViewById(R.id.title_text);

                    if (titleText != null)
                    {
                        // An empty or null title shows the no-title string.
                        titleText.setText(
                            (trackInfoTitle != null && trackInfoTitle.length() > 0)
                                ? trackInfoTitle
                                : getString(R.string.track_has_no_title));
                    }

                    /* Artist, Album, Year, Shoutcast, Description */

                    {
                        View artistHeading =
                            trackInfoView.findViewById(R.id.artist_heading);

                        View artistLine =
                            trackInfoView.findViewById(R.id.artist_line);

                        TextView artistText =
                            (TextView)trackInfoView.findViewById(R.id.artist_text);

                        if (trackInfoArtist != null && trackInfoArtist.length() > 0)
                        {
                            if (artistHeading != null)
                            {
                                artistHeading.setVisibility(View.VISIBLE);
                            }

                            if (artistLine != null)
                            {
                                artistLine.setVisibility(View.VISIBLE);
                            }

                            if (artistText != null)
                            {
                                artistText.setText(trackInfoArtist);
                                artistText.setVisibility(View.VISIBLE);
                            }
                        }
                        else
                        {
                            if (artistHeading != null)
                            {
                                artistHeading.setVisibility(View.GONE);
                            }

                            if (artistLine != null)
                            {
                                artistLine.setVisibility(View.GONE);
                            }

                            if (artistText != null)
                            {
                                artistText.setVisibility(View.GONE);
                            }
                        }
                    }

                    {
                        View albumHeading =
                            trackInfoView.findViewById(R.id.album_heading);

                        View albumLine =
                            trackInfoView.findViewById(R.id.album_line);

                        TextView albumText =
                            (TextView)trackInfoView.findViewById(R.id.album_text);

                        if (trackInfoAlbum != null && trackInfoAlbum.length() > 0)
                        {
                            if (albumHeading != null)
                            {
                                albumHeading.setVisibility(View.VISIBLE);
                            }

                            if (albumLine != null)
                            {
                                albumLine.setVisibility(View.VISIBLE);
                            }

                            if (albumText != null)
                            {
                                albumText.setText(trackInfoAlbum);
                                albumText.setVisibility(View.VISIBLE);
                            }
                        }
                        else
                        {
                            if (albumHeading != null)
                            {
                                albumHeading.setVisibility(View.GONE);
                            }

                            if (albumLine != null)
                            {
                                albumLine.setVisibility(View.GONE);
                            }

                            if (albumText != null)
                            {
                                albumText.setVisibility(View.GONE);
                            }
                        }
                    }

                    {
                        View yearHeading =
                            trackInfoView.findViewById(R.id.year_heading);

                        View yearLine =
                            trackInfoView.findViewById(R.id.year_line);

                        TextView yearText =
                            (TextView)trackInfoView.findViewById(R.id.year_text);

                        if (trackInfoYear != null && trackInfoYear.length() > 0)
                        {
                            if (yearHeading != null)
                            {
                                yearHeading.setVisibility(View.VISIBLE);
                            }

                            if (yearLine != null)
                            {
                                yearLine.setVisibility(View.VISIBLE);
                            }

                            if (yearText != null)
                            {
                                yearText.setText(trackInfoYear);
                                yearText.setVisibility(View.VISIBLE);
                            }
                        }
                        else
                        {
                            if (yearHeading != null)
                            {
                                yearHeading.setVisibility(View.GONE);
                            }

                            if (yearLine != null)
                            {
                                yearLine.setVisibility(View.GONE);
                            }

                            if (yearText != null)
                            {
                                yearText.setVisibility(View.GONE);
                            }
                        }
                    }

                    {
                        View shoutcastHeading =
                            trackInfoView.findViewById(R.id.shoutcast_heading);

                        View shoutcastLine =
                            trackInfoView.findViewById(R.id.shoutcast_line);

                        TextView shoutcastText =
                            (TextView)trackInfoView.findViewById(R.id.shoutcast_text);

                        if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0)
                        {
                            if (shoutcastHeading != null)
                            {
                                shoutcastHeading.setVisibility(View.VISIBLE);
                            }

                            if (shoutcastLine != null)
                            {
                                shoutcastLine.setVisibility(View.VISIBLE);
                            }

                            if (shoutcastText != null)
                            {
                                shoutcastText.setText(trackInfoShoutcast);
                                shoutcastText.setVisibility(View.VISIBLE);
                            }
                        }
                        else
                        {
                            if (shoutcastHeading != null)
                            {
                                shoutcastHeading.setVisibility(View.GONE);
                            }

                            if (shoutcastLine != null)
                            {
                                shoutcastLine.setVisibility(View.GONE);
                            }

                            if (shoutcastText != null)
                            {
                                shoutcastText.setVisibility(View.GONE);
                            }
                        }
                    }

                    {
                        View descriptionHeading =
                            trackInfoView.findViewById(R.id.description_heading);

                        View descriptionLine =
                            trackInfoView.findViewById(R.id.description_line);

                        TextView descriptionText =
                            (TextView)trackInfoView.findViewById(R.id.description_text);

                        if (trackInfoDescription != null && trackInfoDescription.length() > 0)
                        {
                            if (descriptionHeading != null)
                            {
                                descriptionHeading.setVisibility(View.VISIBLE);
                            }

                            if (descriptionLine != null)
                            {
                                descriptionLine.setVisibility(View.VISIBLE);
                            }

                            if (descriptionText != null)
                            {
                                descriptionText.setText(trackInfoDescription);
                                descriptionText.setVisibility(View.VISIBLE);

                                final ScrollView scrollView =
                                    (ScrollView)trackInfoView.findViewById(R.id.scrollview);

                                if (scrollView != null)
                                {
                                    // The scroll is posted so it runs after the view is laid out
                                    // with the new description; this restores the position saved
                                    // across recreation.
                                    scrollView.post(new Runnable()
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
                            {
                                descriptionHeading.setVisibility(View.GONE);
                            }

                            if (descriptionLine != null)
                            {
                                descriptionLine.setVisibility(View.GONE);
                            }

                            if (descriptionText != null)
                            {
                                descriptionText.setVisibility(View.GONE);
                            }
                        }
                    }
                }
            }
        }

        else if (id == getTrackInfoDialogId)
        {
            final AudioItem item = pendingItem;

            if (item != null)
            {
                String trackUri = item.uri;

                if (item.type.isLiveStream())
                {
                    // Only a URI other than lastBadHtml is fetched; a match shows the info at once
                    // without statistics.
                    if (hasNewHtml(trackUri))
                    {
                        pendingItem = item;

                        Downloader.DownloadListener2 listener = new Downloader.DownloadListener2()
                        {
                            @Override
                            public void onDownloadComplete(DownloadResult result)
                            {
                                showTrackInfo(item, result);
                            }
                        };

                        Downloader downloader = new Downloader(listener);
                        pendingTask = downloader;

                        // The download runs in the background; its listener calls showTrackInfo
                        // with the result.
                        downloader.execute(new String[] { trackUri });
                        return;
                    }

                    showTrackInfo(item, DownloadResult.empty());
                    return;
                }

                pendingItem = item;

                // The loaded TrackInfo is not read: the dialog is shown from the item with an
                // empty result.
                MetadataListener listener = new MetadataListener()
                {
                    @Override
                    public void onMetadataLoaded(TrackInfo result)
                    {
                        showTrackInfo(item, DownloadResult.empty());
                    }
                };

                if (item.isAsset())
                {
                    AssetInfoTask task = new AssetInfoTask(listener);
                    pendingTask = task;

                    try
                    {
                        String assetUri = item.uri;
                        // Example: folder podcasts and item ep1.mp3 give podcasts/ep1.mp3; a null
                        // or empty folder leaves the item path unchanged.
                        String playlistBaseUri = playlist != null ? playlist.folder : null;

                        if (playlistBaseUri != null && !"".equals(playlistBaseUri))
                        {
                            assetUri = playlistBaseUri + "/" + assetUri;
                        }

                        // openFd throws for assets stored compressed or missing; both land in the
                        // catch below.
                        AssetFileDescriptor fd = getAssets().openFd(assetUri);

                        task.execute(new AssetFileDescriptor[] { fd });
                    }

                    catch (IOException e)
                    {
                        e.printStackTrace();

                        // On failure the pending fetch is cleared and the info is shown with a
                        // null result, which takes setTrackInfo's plain-title branch.
                        pendingTask = null;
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

                    return;
                }

                MetadataLoadTask task = new MetadataLoadTask(listener);
                pendingTask = task;

                task.execute(new String[] { trackUri });
            }
            else
            {
                // No item to fetch, for example after recreation without a saved one; the removal
                // is posted so it runs after the current showDialog call has finished.
                if (handler != null)
                {
                    handler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            removeDialog(getTrackInfoDialogId);
                        }
                    });
                }
            }
        }
    }

    /**
     * Stores the text for saving and puts it in the title view, looked up again if onStop or
     * playTrack dropped it.
     */
    private void setStatusText(String text)
    {
        statusText = text;

        if (trackTitleView == null)
        {
            trackTitleView = (TextView)findViewById( R.id.track_title );
        }

        if (trackTitleView != null)
        {
            trackTitleView.setText(text);
        }
    }

    /**
     * Inflates the menu, forces share into the action bar with its icon or removes it, and keeps
     * the refresh item only for expandable playlists, starting any animation that was requested
     * before the item existed.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater menuInflater = getMenuInflater();

        menuInflater.inflate(R.menu.podcast_list_options_menu, menu);

        if (shareOptionEnabled)
        {
            MenuItem shareItem = menu.findItem(R.id.share);

            if (shareItem != null)
            {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

                if (shareItem != null)
                {
                    shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareItem.setIcon(R.drawable.ic_share_black_24dp);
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

            if (progressRunning)
            {
                startRefreshAnimation();
            }
        }

        else
        {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        // The base class adds its own items after this class's items are in place.
        boolean result = super.createOptionsMenu(menuInflater, menu);

        return result;
    }

    /**
     * Returns true for items handled here; anything marked unhandled goes to the base class.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem)
    {
        boolean unhandled = false;

        switch (menuItem.getItemId())
        {
            // Opens the episode screen for the current track only when the service plays this
            // playlist and an index is set; otherwise a toast says there is no current track.
            case R.id.goto_current_track:
            {
                boolean opened = false;

                if (playlist != null && audioService != null)
                {
                    boolean isPlayingThisPlaylist =
                        playlist.isSamePlaylist(audioService.getPlaylist());

                    int currentTrackIndex = playlist.getCurrentIndex();

                    if (isPlayingThisPlaylist && currentTrackIndex != -1)
                    {
                        Intent newIntent = new Intent(this, Podcast_1604926998_b42b5a149c_Episode.class);

                        newIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        newIntent.putExtra("TRACK_INDEX", currentTrackIndex);

                        Podcast_1604926998_b42b5a149c_PlaylistManager.setCurrentPlaylist(playlist);

                        startActivity(newIntent);

                        opened = true;
                    }
                }

                if (!opened)
                {
                    Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                }

                break;
            }

            case R.id.stop:
            {
                if (audioService != null)
                {
                    Intent intent =
                        new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }

                break;
            }

            // The shuffle items are left to the base class.
            case R.id.shuffle_mode_off:
            {
                Playlist.ShuffleMode shuffleModeLocal =
                    Playlist.ShuffleMode.SEQUENTIAL;

                unhandled = true;
                break;
            }

            case R.id.shuffle_mode_on:
            {
                Playlist.ShuffleMode shuffleModeLocal =
                    Playlist.ShuffleMode.SHUFFLE;

                unhandled = true;
                break;
            }

            // The repeat items pass a null status, so the change is silent; without a playlist
            // they go to the base class.
            case R.id.repeat_mode_off:
            {
                if (playlist != null)
                {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                }
                else
                {
                    unhandled = true;
                }

                break;
            }

            case R.id.repeat_mode_all:
            {
                if (playlist != null)
                {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                }
                else
                {
                    unhandled = true;
                }

                break;
            }

            case R.id.repeat_mode_single:
            {
                if (playlist != null)
                {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                }
                else
                {
                    unhandled = true;
                }

                break;
            }

            // Saves the scroll position first, so the rebuilt list can return to it.
            case R.id.refresh:
            {
                saveListState();
                expandPlaylist();

                String eventCategory = getEventName();

                String eventLabel =
                    getString(R.string.Podcast_1604926998_b42b5a149c_activity_title);
                break;
            }

            case R.id.preferences:
            {
                Intent preferencesIntent =
                    new Intent(
                        this,
                        PodcastPreferences.class);
                startActivity(preferencesIntent);
                break;
            }

            // Shares the service's now-playing text and current URI when the player is prepared,
            // else the playlist's current item text, and falls back to the activity title when
            // both are empty.
            case R.id.share:
            {
                String text = "";

                if (audioService != null && audioService.isPrepared())
                {
                    String audioItemTitle = audioService.getNowPlayingText();

                    if (audioItemTitle != null &&
                        audioItemTitle.length() > 0 &&
                        !audioItemTitle.equals(getString(R.string.no_track)))
                    {
                        text = getString(R.string.listening_to, audioItemTitle);
                    }

                    AudioItem currentItem = audioService.getCurrentItem();

                    if (currentItem != null)
                    {
                        if (text.length() > 0)
                        {
                            text += " ";
                        }

                        text += currentItem.uri;
                    }
                }
                else if (playlist != null && playlist.getCurrentIndex() != -1)
                {
                    text = buildNowPlayingText(playlist.getCurrentItem());
                }

                if (text.length() == 0)
                {
                    text = getString(
                        R.string.listening_to,
                        ActivityUtils.getActivityTitle(this, selectedIndex));
                }

                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, text);

                startActivity(sendIntent);

                break;
            }

            default:
            {
                unhandled = true;
                break;
            }
        }

        // Handled items short-circuit to true without calling the base class.
        boolean result = !unhandled || super.onOptionsItemSelected(menuItem);
        return result;
    }

    @Override
    protected void applyColors(int savedIndex, int type)
    {
        if (savedIndex != -1)
        {
            restoredIndex = savedIndex;
        }
    }

    /**
     * Sets up the list, restores saved track-info and refresh state, and reads the auto-play track
     * on a fresh start. If the manager is idle, an expandable playlist is loaded from its saved
     * copy and any other is built from the resource arrays at once; if the manager is busy, only
     * the flags and animation are set. It ends with the volume stream, banner and display
     * rotation.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        localBroadcastManager = LocalBroadcastManager.getInstance(this);

        setActivityTitle(R.string.Podcast_1604926998_b42b5a149c_activity_title);

        recyclerView = (RecyclerView)findViewById(R.id.recycler);

        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        Bundle state = savedInstanceState;

        // Whether track info was being shown or fetched before the restart.
        boolean trackInfoActive;

        if (state != null)
        {
            trackInfoActive = state.getBoolean("ShowingTrackInfo");
            showingTrackInfo = trackInfoActive;

            lastBadHtml = state.getString("LastBad7Html");

            pendingItem = (AudioItem)state.getParcelable("GettingTrackInfo");

            // A saved pending item means a fetch was cut off, so track info counts as active.
            if (pendingItem != null)
            {
                trackInfoActive = true;
            }

            trackInfoTitle = state.getString("TrackInfoTitle");
            trackInfoAlbum = state.getString("TrackInfoAlbum");
            trackInfoArtist = state.getString("TrackInfoArtist");
            trackInfoYear = state.getString("TrackInfoYear");
            trackInfoShoutcast = state.getString("TrackInfoShoutcast");
            trackInfoDescription = state.getString("TrackInfoDescription");
            trackInfoScrollY = state.getInt("TrackInfoScrollY", 0);

            statusText = state.getString("StatusText");

            if (statusText != null)
            {
                setStatusText(statusText);
            }

            progressRunning = state.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = state.getBoolean("NeedRefreshAction");
            playlistExpandable = state.getBoolean("PlaylistIsExpandable");
        }
        else
        {
            trackInfoActive = false;
        }

        Intent intent = getIntent();
        // Read only on a fresh start, so recreation after rotation does not replay the auto-play
        // track.
        if (intent != null && state == null)
        {
            autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);

            intent.getBooleanExtra("fromNotification", false);
        }

        refreshPending = false;

        // When the manager is already loading or expanding, its broadcast will deliver the
        // playlist, so no new request is sent.
        if (!Podcast_1604926998_b42b5a149c_PlaylistManager.isLoadingOrExpanding(this))
        {
            playlistExpandable =
                Playlist.isExpandable(
                    this,
                    R.array.Podcast_1604926998_b42b5a149c_track_types,
                    R.array.Podcast_1604926998_b42b5a149c_track_files);

            if (playlistExpandable)
            {
                needRefreshAction = true;

                // Reload at once while track info is involved, else accept 24 hours.
                long maxAgeMilliseconds = !showingTrackInfo && !trackInfoActive
                    ? 86400000L
                    : 0L;

                // Example: with no track info involved a saved copy up to 86400000 ms, 24 hours,
                // is accepted; otherwise 0 is passed.
                loadPlaylist(maxAgeMilliseconds);
            }
            else
            {
                // A playlist that needs no expansion is built synchronously from the four resource
                // arrays and shown at once.
                Playlist.PlaylistExpander expander =
                    new Playlist.PlaylistExpander(this);

                expander.id = "Podcast_1604926998_b42b5a149c/podcast_playlist_212";

                expander =
                    expander.addTracks(
                        this,
                        R.array.Podcast_1604926998_b42b5a149c_track_files,
                        R.array.Podcast_1604926998_b42b5a149c_track_titles,
                        R.array.Podcast_1604926998_b42b5a149c_track_descriptions,
                        R.array.Podcast_1604926998_b42b5a149c_track_types);

                expander.source = Playlist.PlaylistSource.MANUAL;
                expander.shuffleMode = getShuffleMode();
                expander.repeatMode = Playlist.RepeatMode.OFF;
                expander.activityClassName = "com.mivorio.dev468896.app500418.Podcast_1604926998_b42b5a149c_Episode";

                playlist = expander.build();

                refreshList();
            }
        }
        else
        {
            if (state == null)
            {
                // Computed only on a fresh start; after recreation the restored values stand.
                needRefreshAction = playlistExpandable =
                    Playlist.isExpandable(
                        this,
                        R.array.Podcast_1604926998_b42b5a149c_track_types,
                        R.array.Podcast_1604926998_b42b5a149c_track_files);
            }

            if (Podcast_1604926998_b42b5a149c_PlaylistManager.isExpanding(this))
            {
                startRefreshAnimation();
            }
        }

        // Volume keys then control the music stream used for playback.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        LinearLayout adLayout = (LinearLayout)this.findViewById( R.id.contentAdLayout );

        AdLoader.loadBanner(this, adLayout);

        Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

        if (display != null)
        {
            displayRotation = display.getRotation();
        }
    }

    /**
     * Loads the base class's ads, then the banner in this layout's ad container.
     */
    @Override
    public void loadAds()
    {
        super.loadAds();

        final LinearLayout adLayout =
            (LinearLayout)findViewById( R.id.contentAdLayout );

        AdLoader.loadBanner(this, adLayout);
    }

    @Override
    protected void setContentLayout()
    {
        setContentView( R.layout.audio_main );
    }

    /**
     * Binds the audio service with a START intent unless bound or already asked, starts and binds
     * the cache service the same way, and on a repeat start with a live cache re-selects this
     * podcast's cache file. Then each receiver is registered once, so broadcasts arrive only
     * between onStart and onStop.
     */
    @Override
    public void onStart()
    {
        super.onStart();

        playerType =
            PodcastPreferences.getPlayerType(this);

        if (!serviceBound && !bindRequested)
        {
            bindRequested = true;

            Intent startServiceIntent =
                new Intent(
                    "com.mivorio.dev468896.app500418.audio.action.START",
                    null,
                    this,
                    AudioService.class);

            startServiceIntent.putExtra(
                "com.mivorio.dev468896.app500418.extra.PLAYER_TYPE",
                2);

            bindService(
                startServiceIntent,
                audioServiceConnection,
                Context.BIND_AUTO_CREATE);
        }

        if (!cacheBound && !cacheStarted)
        {
            cacheStarted = true;

            Intent cacheServiceIntent = new Intent(
                "com.mivorio.dev468896.app500418.AudioCache.action.START",
                null,
                this.getApplicationContext(),
                AudioCacheService.class);

            startService(cacheServiceIntent);

            // BIND_IMPORTANT raises the cache service to this activity's importance while bound.
            int flags = Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT;

            bindService(
                cacheServiceIntent,
                cacheServiceConnection,
                flags);
        }
        else if (cacheBound && audioCacheService != null)
        {
            // The connection already exists, so the setup it would run is repeated here for this
            // podcast.
            audioCacheService.mergeAndDelete("audio_cache.dat");

            String cacheFile = "Podcast_1604926998_b42b5a149c_cache.dat";

            audioCacheService.setCurrentFile(cacheFile);
        }

        if (cacheReceiver == null)
        {
            IntentFilter filter = new IntentFilter();

            filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED");
            filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE");
            filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE");
            filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED");
            filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED");
            filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR");

            filter.addCategory(Intent.CATEGORY_DEFAULT);

            cacheReceiver = new AudioCacheServiceReceiver();

            if (cacheReceiver != null)
            {
                localBroadcastManager.registerReceiver(cacheReceiver, filter);
            }
        }

        if (audioServiceReceiver == null)
        {
            IntentFilter filter = new IntentFilter();

            filter.addAction("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED");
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

        if (ringtoneReceiver == null)
        {
            IntentFilter filter = new IntentFilter();

            filter.addAction("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev468896.app500418.SetRingtoneService.ERROR");

            filter.addCategory(Intent.CATEGORY_DEFAULT);

            ringtoneReceiver = new SetRingtoneReceiver();

            if (ringtoneReceiver != null)
            {
                localBroadcastManager.registerReceiver(
                    ringtoneReceiver, filter);
            }
        }

        if (playlistReceiver == null)
        {
            IntentFilter filter = new IntentFilter();

            filter.addAction("com.mivorio.dev468896.app500418.Podcast_1604926998_b42b5a149c.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev468896.app500418.Podcast_1604926998_b42b5a149c.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev468896.app500418.Podcast_1604926998_b42b5a149c.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev468896.app500418.Podcast_1604926998_b42b5a149c.PlaylistManager.broadcast.PLAYLIST_EXPANDED");

            filter.addAction("com.mivorio.dev468896.app500418.Podcast_1604926998_b42b5a149c.PlaylistManager.broadcast.ERROR");

            filter.addCategory(Intent.CATEGORY_DEFAULT);

            playlistReceiver =
                new PlaylistManagerReceiver();

            if (playlistReceiver != null)
            {
                localBroadcastManager.registerReceiver(
                    playlistReceiver, filter);
            }
        }
    }

    /**
     * List position and player state are saved on every pause, so a restart can scroll back.
     */
    @Override
    public void onPause()
    {
        super.onPause();

        saveListState();

        wasPaused = false;
    }

    /**
     * Marks that the activity is being recreated for a configuration change.
     */
    @Override
    public Object onRetainCustomNonConfigurationInstance()
    {
        wasPaused = true;

        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * Saves an expandable playlist unless the manager is saving or expanding already, cancels the
     * status task, and unbinds both services. The adapter drops the cache first so rows stop
     * reading it. All receivers are then unregistered, views dropped and the refresh animation
     * stopped.
     */
    @Override
    public void onStop()
    {
        super.onStop();

        if (playlistExpandable)
        {
            if (!Podcast_1604926998_b42b5a149c_PlaylistManager.isSavingOrExpanding(this))
            {
                savePlaylist();
            }
        }

        if (cacheTask != null)
        {
            cacheTask.cancel(true);
            cacheTask = null;
        }

        if (serviceBound)
        {
            // bindRequested is cleared too, so the next onStart binds again.
            unbindService(audioServiceConnection);
            serviceBound = false;
            bindRequested = false;
        }

        PlaylistAdapter2 adapter =
            (PlaylistAdapter2)recyclerView.getAdapter();

        if (adapter != null)
        {
            adapter.setCache((CacheSnapshot)null);
        }

        AudioCacheService.release(this, audioCacheService);

        if (cacheBound)
        {
            // cacheStarted resets so the next onStart starts and binds the cache service again.
            unbindService(cacheServiceConnection);

            cacheBound = false;
            cacheStarted = false;
            audioCacheService = null;
        }

        if (cacheReceiver != null)
        {
            localBroadcastManager.unregisterReceiver(cacheReceiver);
            cacheReceiver = null;
        }

        if (audioServiceReceiver != null)
        {
            localBroadcastManager.unregisterReceiver(
                audioServiceReceiver);

            audioServiceReceiver = null;
        }

        if (ringtoneReceiver != null)
        {
            localBroadcastManager.unregisterReceiver(
                ringtoneReceiver);

            ringtoneReceiver = null;
        }

        if (playlistReceiver != null)
        {
            localBroadcastManager.unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }

        trackTitleView = null;
        seekBar = null;

        stopRefreshAnimation();
    }

    /**
     * Cancels any track info fetch so its listener does not show dialogs for a destroyed activity,
     * then drops the pending item and the service reference.
     */
    @Override
    public void onDestroy()
    {
        if (pendingTask != null)
        {
            pendingTask.cancel(true);
            pendingTask = null;
        }

        pendingItem = null;
        audioService = null;

        super.onDestroy();
    }

    @Override
    protected void onUserLeaveHint()
    {
    }
}
