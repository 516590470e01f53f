/*
 * Drives an audio playlist screen: it builds or loads the track list, shows it in a RecyclerView,
 * and hands playback to a bound AudioService while a bound AudioCacheService tracks downloads.
 * Playback requests go out as intents carrying the track index, and the service reports back
 * through local broadcasts that AudioServiceReceiver turns into title, seek bar and button
 * updates. Expandable playlists are loaded, expanded and saved by Audio409650_PlaylistManager,
 * which passes each result through a static current-playlist slot and a broadcast caught by
 * PlaylistManagerReceiver. Shuffle and repeat modes persist in shared preferences and are pushed
 * to both the local and the service playlist. onStart binds both services and registers three
 * receivers, and onStop undoes each of these, so they hold only while the screen is visible.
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
 * Serves as its own click listener for the transport buttons and as the playlist adapter's
 * row-click and context-menu listener, so user actions on the screen end in this class's handlers.
 * Most methods read and replace the shared fields playlist, audioService and cacheService, which
 * stay null until loading finishes or the matching service connects, so most uses check them for
 * null first.
 */
public class Audio409650 extends MivorioActivity implements View.OnClickListener, PlaylistAdapter2.ItemClickListener, PlaylistAdapter2.ContextMenuListener
{
    /**
     * Ids for the managed dialogs: the progress dialog stays up while track details are fetched,
     * and showTrackInfo then swaps it for the track info dialog. Both go through showDialog and
     * removeDialog, so onCreateDialog builds each one and onPrepareDialog fills it every time it
     * is shown.
     */
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_PROGRESS = 3;
    /**
     * Request code for the system write-settings screen opened by requestWriteSettingsPermission;
     * onActivityResult only acts on a result carrying this code.
     */
    private static final int REQUEST_WRITE_SETTINGS_PERMISSION = 50;
    
    private static boolean initialLaunch = true;
    /**
     * Static, so one helper is shared by every instance of this screen; isAdEnabled asks it with
     * the key "none".
     */
    private static MivorioActivity.AdHelper adsHelper = new MivorioActivity.AdHelper();
    
    protected LinearLayoutManager layoutManager;
    
    private AudioServiceReceiver audioServiceReceiver;
    
    /**
     * Passed to ActivityUtils.getActivityTitle to build the fallback share text when no track
     * description is at hand; it starts at -1.
     */
    int currentTrackIndex = -1;
    
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistReceiver;
    
    private LocalBroadcastManager broadcastManager;
    
    private int controlsBackgroundColor;
    private AudioService audioService;
    private boolean cacheServiceBound;
    private AudioCacheService cacheService;
    private CacheSyncTask cacheSyncTask;
    private View trackInfoView;
    String trackInfoTitle;
    TrackInfoTask trackInfoTask;
    /**
     * Uri of the last live stream whose status download reported an error; isNewErrorHtml compares
     * against it so that stream is not fetched again. It is written in the downloader's error
     * callback and kept across recreation under the key LastBad7Html; volatile makes that write
     * visible to the UI thread whichever thread runs the callback.
     */
    volatile String lastErrorHtml;
    private boolean playlistExpandable;
    private CacheSnapshot cacheStatusListener;
    /**
     * Tints for the transport controls and for the shuffle and repeat indicators; applyThemeColors
     * replaces both during onCreate and again whenever applyColors is called.
     */
    private int accentColor = -536870913;
    private int toolbarColor = -536870913;
    private boolean serviceBound = false;
    /**
     * Each flag gates one context-menu action in both places it appears: onCreateItemContextMenu
     * only adds the entry when it is set, and onContextItemSelected ignores the action when it is
     * clear. showShareMenu likewise decides in onCreateOptionsMenu whether the share item stays.
     */
    private boolean showRingtoneAction = true;
    private boolean showNotificationAction = true;
    private boolean showAlarmAction = true;
    private boolean showContextShareAction = true;
    private boolean showShareMenu = true;
    /**
     * Blink phase of the current time label: true while the blinker has it hidden.
     */
    private boolean timeHidden = false;
    /**
     * Created along with the activity, so posted work runs on the main thread; download and
     * metadata callbacks use it to change dialogs.
     */
    private final Handler handler = new Handler();
    private int displayRotation = -1;
    /**
     * Track index from the launching intent's AutoPlayTrack extra, or -1. Whichever of
     * refreshAdapter and the service connection first has both a playlist and a service acts on it
     * and sets it back to -1, so it is acted on at most once.
     */
    private int autoPlayTrack = -1;
    
    /**
     * Mode preferences live in a file with a fixed name shared by every instance, while the list
     * position uses getPreferences, the per-activity file; keys must be read from the same file
     * they are written to.
     */
    private SharedPreferences getPrefs()
    {
        return getSharedPreferences("com.mivorio.dev468896.app500418.AudioActivity", MODE_PRIVATE);
    }
    
    /**
     * loadRepeatPref only returns null when getPrefs does, because getString falls back to OFF; so
     * a stored or default preference always wins, and the playlist, then the service, then OFF are
     * consulted only when there is no preferences file.
     */
    private Playlist.RepeatMode getRepeatMode()
    {
        Playlist.RepeatMode result = loadRepeatPref();
        if (result == null)
        {
            if (playlist != null)
                result = playlist.repeatMode;
            else if (audioService != null)
                result = audioService.getRepeatMode();
            else
                result = Playlist.RepeatMode.OFF;
        }
        return result;
    }
    
    private Playlist.ShuffleMode getShuffleMode()
    {
        Playlist.ShuffleMode result = loadShufflePref();
        if (result == null)
        {
            if (playlist != null)
                result = playlist.shuffleMode;
            else if (audioService != null)
                result = audioService.getShuffleMode();
            else
                result = Playlist.ShuffleMode.SEQUENTIAL;
        }
        return result;
    }
    
    /**
     * Reads REPEAT_MODE, defaulting to OFF when the key is absent. valueOf throws
     * IllegalArgumentException if the stored text is not a RepeatMode constant name, so the key
     * should only be written with name(), as setRepeatMode does.
     */
    private Playlist.RepeatMode loadRepeatPref()
    {
        Playlist.RepeatMode result = null;
        
        SharedPreferences pref = getPrefs();
        if (pref != null)
        {
            String s = pref.getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name());
            result = Playlist.RepeatMode.valueOf(s);
        }
        
        return result;
    }
    
    /**
     * Same scheme as loadRepeatPref for the PLAYLIST_MODE key, defaulting to SEQUENTIAL;
     * setShuffleMode writes it with name().
     */
    private Playlist.ShuffleMode loadShufflePref()
    {
        Playlist.ShuffleMode result = null;
        
        SharedPreferences pref = getPrefs();
        if (pref != null)
        {
            String s = pref.getString("PLAYLIST_MODE", Playlist.ShuffleMode.SEQUENTIAL.name());
            result = Playlist.ShuffleMode.valueOf(s);
        }
        
        return result;
    }
    
    /**
     * Redraws both mode buttons from the effective modes, used after a new playlist or a service
     * connection may have changed them.
     */
    private void updateModeIndicators()
    {
        updateShuffleIndicator(getShuffleMode());
        updateRepeatIndicator(getRepeatMode());
    }
    
    /**
     * The playlist is not put in the intent; it goes through the manager's static current-playlist
     * slot, which must be filled before startService so the service finds it. The manager later
     * answers with a PLAYLIST_SAVED broadcast.
     */
    private void savePlaylistState()
    {
        Intent i = new Intent("com.mivorio.dev468896.app500418.Audio409650.PlaylistManager.action.SAVE", null, this, Audio409650_PlaylistManager.class);
        i.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", "Audio409650_playlist.json");
        Audio409650_PlaylistManager.setCurrentPlaylist(playlist);
        startService(i);
    }
    
    /**
     * Creates the adapter on first call and afterwards only swaps its playlist, then scrolls back
     * to the saved row. With a playlist and a bound service it then handles auto-play: the
     * AutoPlayTrack index first, else track 0 when autoPlayPending is set.
     */
    private void refreshAdapter()
    {
        if (recyclerView == null)
            return;
        
        if (recyclerView.getAdapter() == null)
        {
            recyclerView.setAdapter(new PlaylistAdapter2(this, this, this, playlist, R.layout.audio_list_row_audio409650));
        }
        else
        {
            PlaylistAdapter2 audioAdapter = (PlaylistAdapter2) recyclerView.getAdapter();
            if (audioAdapter != null)
                audioAdapter.setPlaylist(playlist);
        }
        
        restoreListPosition();
        
        if (playlist != null && audioService != null)
        {
            // Auto-play only interrupts a service that is stopped, or paused on another playlist,
            // so a track of this playlist already playing or paused is left alone. For example
            // AutoPlayTrack 3 with the service paused on this same playlist plays nothing, yet the
            // index is still reset to -1.
            if (autoPlayTrack >= 0)
            {
                boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                
                if (audioService.isStopped() || (audioService.isPaused() && !samePlaylist))
                {
                    playTrack(autoPlayTrack);
                }
                autoPlayTrack = -1;
            }
            else
            {
                // Without a pending auto-play there is nothing left to do here.
                if (!autoPlayPending)
                    return;
                
                boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                
                if (audioService.isStopped() || (audioService.isPaused() && !samePlaylist))
                {
                    playTrack(0);
                }
            }
            
            autoPlayPending = false;
        }
    }
    
    /**
     * Asks the playlist manager to rebuild the list from the track resource arrays and save it
     * afterwards. The playlist built here holds no tracks, only id, source, modes and activity
     * name; it goes into the manager's static slot while the resource ids travel as extras. The
     * result arrives as a PLAYLIST_EXPANDED broadcast, whose handler stops the refresh animation
     * started here.
     */
    private void expandPlaylist()
    {
        Intent i = new Intent("com.mivorio.dev468896.app500418.Audio409650.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio409650_PlaylistManager.class);
        
        Playlist.PlaylistExpander builder = new Playlist.PlaylistExpander(this);
        // Same id and activityClassName as the playlist built from resources in onCreate.
        builder.id = "Audio409650/playlist_48";
        builder.source = Playlist.PlaylistSource.AUTOMATIC;
        builder.shuffleMode = getShuffleMode();
        builder.repeatMode = getRepeatMode();
        builder.activityClassName = this.getClass().getName();
        
        // Must be set before startService below so the manager can read it when the intent
        // arrives.
        Audio409650_PlaylistManager.setCurrentPlaylist(builder.build());
        
        i.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILES_RES_ID", R.array.Audio409650_track_files);
        i.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio409650_track_titles);
        i.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio409650_track_descriptions);
        i.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio409650_track_types);
        i.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", "Audio409650_playlist.json");
        i.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        
        startService(i);
        
        // The animation runs until PlaylistManagerReceiver sees PLAYLIST_EXPANDED or an ERROR
        // broadcast with the ERROR_EXPANDING status, or until onStop.
        startRefreshAnimation();
    }
    
    @Override
    public String[] getActivityClasses()
    {
        return getResources().getStringArray(R.array.activity_000_classes);
    }
    
    @Override
    protected String getActivityTitle()
    {
        return getString(R.string.Audio409650_activity_title);
    }
    
    @Override
    protected String getActivityType()
    {
        return "Audio";
    }
    
    @Override
    protected boolean isAdEnabled()
    {
        return adsHelper.isEnabled(this, "none");
    }
    
    @Override
    protected void setContentLayout()
    {
        setContentView(R.layout.audio_main);
    }
    
    @Override
    protected boolean isHomeActivity()
    {
        return false;
    }
    
    /**
     * Loads the base class's ads first, then the banner into contentAdLayout; onCreate also loads
     * that banner directly.
     */
    @Override
    public void loadAds()
    {
        super.loadAds();
        AdLoader.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }
    
    /**
     * Only the fully mounted state counts; read-only or absent storage gives false, which makes
     * setAsRingtoneOrSound refuse with a toast.
     */
    private static boolean isExternalStorageMounted()
    {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
    
    /**
     * Yields "audio_event".
     */
    private static String getEventName()
    {
        return "Audio".toLowerCase() + "_event";
    }
    
    /**
     * Maps a RingtoneManager type to its label for the error toasts. Only TYPE_RINGTONE,
     * TYPE_ALARM and TYPE_NOTIFICATION are accepted and any other value throws
     * IllegalArgumentException; every caller in this class passes one of those three.
     */
    private String getRingtoneTypeName(int type)
    {
        int nameId;
        switch (type)
        {
            case RingtoneManager.TYPE_RINGTONE:
                nameId = R.string.ringtone;
                break;
            case RingtoneManager.TYPE_ALARM:
                nameId = R.string.alarm_sound;
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                nameId = R.string.notification_sound;
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + String.valueOf(type));
        }
        return getString(nameId);
    }
    
    /**
     * A missing TelephonyManager counts as having telephony, so only a device that reports
     * PHONE_TYPE_NONE is treated as unable to take a ringtone.
     */
    private boolean hasTelephony()
    {
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }
    
    /**
     * Checks run in a fixed order, each failure ending in a toast: mounted storage, a playlist, a
     * valid index with an item, not a live stream, and telephony when the type is a ringtone. Only
     * when all pass does SetRingtoneService get the item, the playlist folder and the type; its
     * outcome comes back as a RINGTONE_SET or ERROR broadcast to SetRingtoneReceiver.
     */
    private void setAsRingtoneOrSound(final int trackIndex, final int ringtonetype)
    {
        if (isExternalStorageMounted())
        {
            if (playlist != null)
            {
                boolean validIndex = playlist.isValidIndex(trackIndex);
                AudioItem item = validIndex ? playlist.getItem(trackIndex) : null;
                if (item != null)
                {
                    if (item.type.isLiveStream())
                    {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtonetype)),
                                Toast.LENGTH_LONG).show();
                    }
                    else if (!hasTelephony() && ringtonetype == RingtoneManager.TYPE_RINGTONE)
                    {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    }
                    else
                    {
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.AUDIO_ITEM", item);
                        intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                        intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_TYPE", ringtonetype);
                        startService(intent);
                    }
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
        else
        {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtonetype)),
                    Toast.LENGTH_LONG).show();
        }
    }
    
    /**
     * Below Android M there is no separate write-settings grant, so the result is true; from M on
     * it is Settings.System.canWrite.
     */
    private boolean canWriteSettings()
    {
        boolean result = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            result = Settings.System.canWrite(this);
        return result;
    }
    
    /**
     * Both buttons share one click listener, which tells them apart by its which argument; the
     * cancel listener covers dismissal by back or an outside touch, so each way out of the dialog
     * reaches one of the two.
     */
    private void showPermissionDialog(String message, DialogInterface.OnClickListener clickListener, DialogInterface.OnCancelListener cancelListener)
    {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, clickListener)
                .setNegativeButton(android.R.string.cancel, clickListener)
                .setOnCancelListener(cancelListener)
                .create()
                .show();
    }
    
    /**
     * First step of a two-step grant. The ringtone kind and row are stored before the dialog so
     * onActivityResult can go on to requestStoragePermission once the settings screen returns;
     * declining or cancelling the dialog clears both to -1.
     */
    private void requestWriteSettingsPermission(int requestCode, int index)
    {
        pendingRingtoneType = requestCode;
        pendingTrackIndex = index;
        
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                switch (which)
                {
                    case DialogInterface.BUTTON_NEGATIVE:
                        pendingRingtoneType = -1;
                        pendingTrackIndex = -1;
                        break;
                    
                    case DialogInterface.BUTTON_POSITIVE:
                        // Opens the write-settings page for this package; the result comes back to
                        // onActivityResult under REQUEST_WRITE_SETTINGS_PERMISSION.
                        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        intent.setData(Uri.parse("package:com.mivorio.dev468896.app500418"));
                        startActivityForResult(intent, REQUEST_WRITE_SETTINGS_PERMISSION);
                        break;
                    
                    default:
                        pendingRingtoneType = -1;
                        pendingTrackIndex = -1;
                        break;
                }
            }
        };
        
        DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener()
        {
            @Override
            public void onCancel(DialogInterface dialog)
            {
                pendingRingtoneType = -1;
                pendingTrackIndex = -1;
            }
        };
        
        showPermissionDialog(getString(R.string.write_settings_permission_request), dialogClickListener, cancelListener);
    }
    
    /**
     * Second step of the grant, with requestCode doubling as the ringtone kind: 1 ringtone, 2
     * notification, 3 alarm. With the storage permission already held it sets the sound at once,
     * so requestStoragePermission(2, 5) calls setAsRingtoneOrSound(5, TYPE_NOTIFICATION).
     * Otherwise it asks, after a rationale dialog when the system wants one, and
     * onRequestPermissionsResult finishes the job using the stored pendingTrackIndex.
     */
    private void requestStoragePermission(final int requestCode, final int trackIndex)
    {
        pendingRingtoneType = requestCode;
        pendingTrackIndex = trackIndex;
        
        int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED)
        {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
            {
                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        switch (which)
                        {
                            case DialogInterface.BUTTON_NEGATIVE:
                                pendingRingtoneType = -1;
                                pendingTrackIndex = -1;
                                break;
                            
                            case DialogInterface.BUTTON_POSITIVE:
                                // pendingRingtoneType still holds requestCode at this point, so
                                // the answer reaches onRequestPermissionsResult under the same
                                // ringtone kind.
                                ActivityCompat.requestPermissions(Audio409650.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, pendingRingtoneType);
                                break;
                            
                            default:
                                pendingRingtoneType = -1;
                                pendingTrackIndex = -1;
                                break;
                        }
                    }
                };
                
                DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener()
                {
                    @Override
                    public void onCancel(DialogInterface dialog)
                    {
                        pendingRingtoneType = -1;
                        pendingTrackIndex = -1;
                    }
                };
                
                showPermissionDialog(getString(R.string.file_save_permission_request), dialogClickListener, cancelListener);
            }
            else
            {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
            }
        }
        else
        {
            switch (requestCode)
            {
                case 1:
                    setAsRingtoneOrSound(trackIndex, RingtoneManager.TYPE_RINGTONE);
                    break;
                case 2:
                    int type = RingtoneManager.TYPE_NOTIFICATION;
                    setAsRingtoneOrSound(trackIndex, type);
                    break;
                case 3:
                    setAsRingtoneOrSound(trackIndex, RingtoneManager.TYPE_ALARM);
                    break;
            }
            // The sound was set synchronously above, so nothing is left pending.
            pendingRingtoneType = -1;
            pendingTrackIndex = -1;
        }
    }
    
    /**
     * When set, track 0 is started once playlist and service are both available; onCreate starts
     * it false, and refreshAdapter and the service connection clear it once they have acted.
     */
    private boolean autoPlayPending;
    
    /**
     * Set in onRetainCustomNonConfigurationInstance and cleared in onPause.
     */
    private boolean retainingInstance;
    
    /**
     * Ringtone kind (1 to 3) and playlist row of a set-as-sound request waiting on a permission;
     * -1 in both means none is pending. They carry the request across the dialogs, the settings
     * screen and the permission callback.
     */
    private int pendingRingtoneType = -1;
    private int pendingTrackIndex = -1;
    
    /**
     * Refresh action item, or null before the menu exists and whenever the refresh action was
     * removed; starting and stopping the refresh animation go through it.
     */
    private MenuItem refreshMenuItem;
    
    protected RecyclerView recyclerView;
    
    private Playlist playlist;
    
    private SeekBar progressBar;
    private TextView currentTimeView;
    private TextView totalTimeView;
    private TextView trackTitleView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private String statusText;
    /**
     * Read from PodcastPreferences in each onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;
    
    /**
     * Contents of the track info dialog, filled by fillTrackInfo and read by onPrepareDialog; all
     * are saved in onSaveInstanceState so the dialog can be rebuilt with the same text and scroll
     * position after recreation.
     */
    int trackInfoScrollY;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    boolean showingTrackInfo;
    
    /**
     * One Toast is reused so a new message replaces the one on screen instead of queueing behind
     * it.
     */
    private Toast toast = null;
    
    /**
     * Set while a bind has been asked for but onServiceConnected has not yet set serviceBound, so
     * onStart does not bind twice; onStop clears both.
     */
    private boolean serviceBindRequested = false;
    
    /**
     * needRefreshAction says whether the refresh item belongs in the menu, which is the case for
     * expandable playlists. refreshAnimating remembers an animation asked for while no menu item
     * existed yet, and onCreateOptionsMenu replays it. Both are saved in instance state.
     */
    private boolean needRefreshAction;
    private boolean refreshAnimating;
    
    /**
     * Without a menu item the request is only recorded; the flag is cleared once the action view
     * is actually expanded.
     */
    private void startRefreshAnimation()
    {
        if (refreshMenuItem != null)
        {
            MenuItemCompat.expandActionView(refreshMenuItem);
            refreshAnimating = false;
        }
        else
            refreshAnimating = true;
    }
    
    /**
     * Also clears the recorded request, so a menu built later does not start the animation again.
     */
    private void stopRefreshAnimation()
    {
        if (refreshMenuItem != null)
            MenuItemCompat.collapseActionView(refreshMenuItem);
        refreshAnimating = false;
    }
    
    /**
     * Turns an item and an optional stream status into the dialog fields. The result counts only
     * when non-null and not the very object DownloadResult.empty() returns, compared by reference.
     * Then a song title goes below the item title after two line separators, so "Radio" and "News"
     * give "Radio", a blank line, then "News", and the status text joins five lines: online state,
     * listeners, peak, maximum and bitrate. Artist, album and year are always emptied, so those
     * dialog rows stay hidden.
     */
    private void fillTrackInfo(AudioItem item, DownloadResult result)
    {
        String shoutcast;
        
        if (result != null && result != DownloadResult.empty())
        {
            String lineSeparator = System.getProperty("line.separator");
            
            if (result.getSongTitle().length() > 0)
                trackInfoTitle = item.title + lineSeparator + lineSeparator + result.getSongTitle();
            else
                trackInfoTitle = item.title;
            
            shoutcast = getString((result.online != 0) ? R.string.metadata_status_online : R.string.metadata_status_offline) + lineSeparator
                    + getString(R.string.metadata_current_listeners, Integer.valueOf(result.currentListeners), Integer.valueOf(result.uniqueListeners)) + lineSeparator
                    + getString(R.string.metadata_peak_listeners, Integer.valueOf(result.peakListeners)) + lineSeparator
                    + getString(R.string.metadata_max_listeners, Integer.valueOf(result.maxListeners)) + lineSeparator
                    + getString(R.string.metadata_bitrate, Integer.valueOf(result.bitrate));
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
     * Clears the running task and pending item first, so a later save of instance state does not
     * restart the fetch. The dialog work is posted to the handler because this is reached from
     * download and metadata callbacks and also from onPrepareDialog while a dialog is being
     * prepared; it swaps the progress dialog for the info dialog with the scroll set back to the
     * top.
     */
    private void showTrackInfo(final AudioItem item, final DownloadResult result)
    {
        trackInfoTask = null;
        pendingTrackInfoItem = null;
        
        if (handler != null)
            handler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    removeDialog(DIALOG_PROGRESS);
                    
                    fillTrackInfo(item, result);
                    trackInfoScrollY = 0;
                    
                    showingTrackInfo = true;
                    showDialog(DIALOG_TRACK_INFO);
                    
                    isNewErrorHtml(item.uri);
                }
            });
    }
    
    /**
     * True only for a non-null uri other than the last failed one; while lastErrorHtml is null
     * every non-null uri counts as new.
     */
    private boolean isNewErrorHtml(String currentHtml)
    {
        return currentHtml != null && !currentHtml.equals(lastErrorHtml);
    }
    
    /**
     * All three checks must pass: a bound cache, a non-empty key, and an existing file at the path
     * the cache gives for that key. CacheSyncTask passes a cache item's file name as the key.
     */
    private boolean isCachedFilePresent(AudioCacheService cache, String url)
    {
        return cache != null && url != null && url.length() > 0 && new File(cache.getFilePath(url)).exists();
    }
    
    // Hands the given playlist to the audio service, keeping the service's current track selected
    private void syncServicePlaylist(Playlist newPlaylist)
    {
        if (audioService != null && newPlaylist != null)
        {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null)
            {
                Playlist.prepare();
                // When the service's list already matches this screen's playlist, no index search
                // is needed and only the playback state is copied below.
                if (!servicePlaylist.matches((Object) playlist))
                {
                    // A different playlist held by the service is left in place and nothing is
                    // handed over.
                    if (!servicePlaylist.isSamePlaylist(newPlaylist))
                        return;
                    
                    // Keeps the service's index if it names the same item in the new list;
                    // otherwise the item the service holds is looked up by identity, then by uri.
                    // For example, with the service at index 4 on an item that now sits at 6,
                    // index becomes 6; with no current item it becomes -1 and the new list keeps
                    // its own index.
                    int index = servicePlaylist.getCurrentIndex();
                    if (index == -1 || !AudioItem.areSame(newPlaylist.getItem(index), audioService.getCurrentItem()))
                    {
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null)
                        {
                            index = newPlaylist.indexOf(currentItem);
                            if (index == -1)
                                index = newPlaylist.indexOfUri(currentItem.uri);
                        }
                        else
                        {
                            index = -1;
                        }
                    }
                    if (newPlaylist.isValidIndex(index))
                        newPlaylist.setCurrentIndex(index);
                }
                // The new list takes the service's playback state so the two agree once it is
                // handed over.
                newPlaylist.state = audioService.getState();
            }
            audioService.setPlaylist(newPlaylist);
            audioService.playerType = 0;
        }
    }
    
    /**
     * SHUFFLE keeps the current drawable and tints it with the accent color; SEQUENTIAL and any
     * other mode reset the drawable and use the toolbar color.
     */
    private void updateShuffleIndicator(Playlist.ShuffleMode shuffleMode)
    {
        ImageButton indicator = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (indicator != null)
        {
            switch (shuffleMode)
            {
                case SEQUENTIAL:
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    indicator.setColorFilter(toolbarColor, PorterDuff.Mode.SRC_IN);
                    break;
                
                case SHUFFLE:
                    indicator.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
                    break;
                
                default:
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    indicator.setColorFilter(toolbarColor, PorterDuff.Mode.SRC_IN);
                    break;
            }
        }
    }
    
    /**
     * Applies the mode to the screen's list, then the service's list, then saves it. The service
     * list is reshuffled only when its order differs from the local one: after onServiceConnected
     * both fields can hold the same object, already reordered by the local shuffle, and a second
     * shuffle would reorder it again. The toast appears only for a non-empty message, so the menu
     * path passes null.
     */
    private void setShuffleMode(Playlist.ShuffleMode shuffleMode, String message)
    {
        Playlist servicePlaylist = null;
        
        if (playlist != null)
        {
            playlist.shuffleMode = shuffleMode;
            if (shuffleMode == Playlist.ShuffleMode.SHUFFLE)
                playlist.shuffle();
        }
        if (audioService != null)
        {
            servicePlaylist = audioService.getPlaylist();
        }
        if (servicePlaylist != null)
        {
            servicePlaylist.shuffleMode = shuffleMode;
            if (shuffleMode == Playlist.ShuffleMode.SHUFFLE)
            {
                boolean needShuffle;
                if (playlist != null)
                    needShuffle = !servicePlaylist.hasSameOrder(playlist);
                else
                    needShuffle = true;
                
                if (needShuffle)
                    servicePlaylist.shuffle();
            }
        }
        
        updateShuffleIndicator(shuffleMode);
        
        SharedPreferences pref = getPrefs();
        if (pref != null)
        {
            SharedPreferences.Editor edit = pref.edit();
            if (edit != null)
            {
                edit.putString("PLAYLIST_MODE", shuffleMode.name());
                edit.commit();
            }
        }
        
        if (message != null && message.length() > 0)
            showToast(message);
    }
    
    /**
     * OFF uses the plain repeat icon in the toolbar color; ONE_TRACK switches to the repeat-one
     * icon and ALL_TRACKS to the plain one, both ending with the accent color.
     */
    private void updateRepeatIndicator(Playlist.RepeatMode repeatMode)
    {
        ImageView indicator = (ImageView) findViewById(R.id.indicator_repeat);
        if (indicator != null)
        {
            switch (repeatMode)
            {
                case OFF:
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    indicator.setColorFilter(toolbarColor, PorterDuff.Mode.SRC_IN);
                    break;
                
                case ONE_TRACK:
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
                    indicator.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
                    break;
                
                case ALL_TRACKS:
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    indicator.setColorFilter(ThemeUtils.resolveColor(this, R.attr.colorPrimary));
                    indicator.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
                    break;
                
                default:
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    indicator.setColorFilter(toolbarColor, PorterDuff.Mode.SRC_IN);
                    break;
            }
        }
    }
    
    /**
     * Sets the service first, then the local list, then the indicator and the REPEAT_MODE
     * preference; commit writes synchronously, so getRepeatMode sees the new value at once.
     */
    private void setRepeatMode(Playlist.RepeatMode repeatMode, String message)
    {
        if (audioService != null)
            audioService.setRepeatMode(repeatMode);
        if (playlist != null)
            playlist.repeatMode = repeatMode;
        
        updateRepeatIndicator(repeatMode);
        
        SharedPreferences pref = getPrefs();
        if (pref != null)
        {
            SharedPreferences.Editor edit = pref.edit();
            if (edit != null)
            {
                edit.putString("REPEAT_MODE", repeatMode.name());
                edit.commit();
            }
        }
        
        if (message != null && message.length() > 0)
            showToast(message);
    }
    
    /**
     * Ignores null or empty text; the shared Toast is created lazily with empty text and then
     * given each message.
     */
    private void showToast(String message)
    {
        if (message != null && message.length() > 0)
        {
            if (toast == null)
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            if (toast != null)
            {
                toast.setText(message);
                toast.show();
            }
        }
    }
    
    /**
     * Negative indexes are ignored; any other row is played at once.
     */
    @Override
    public void onItemClick(int index)
    {
        if (index < 0)
            return;
        
        playTrack(index);
        
        getEventName();
        getString(R.string.Audio409650_activity_title);
    }
    
    @Override
    protected void onUserLeaveHint()
    {
    }
    
    /**
     * The item id carries the row index and the group id the action. Groups 1 to 3 are also the
     * ringtone kinds used by the permission flow, and they must match the groups added in
     * onCreateItemContextMenu.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        int index = item.getItemId();
        // -1 carries no row index, so the item is not one of this screen's row actions.
        if (index == -1)
            return super.onContextItemSelected(item);
        
        int groupId = item.getGroupId();
        
        Intent intent = null;
        boolean logEvent = false;
        
        switch (groupId)
        {
            // Track info: the item is stored first because onPrepareDialog for the progress dialog
            // reads pendingTrackInfoItem to start the fetch.
            case 6:
                if (playlist != null)
                {
                    AudioItem currentItem = playlist.getItem(index);
                    
                    if (currentItem != null)
                    {
                        pendingTrackInfoItem = currentItem;
                        showDialog(DIALOG_PROGRESS);
                    }
                }
                break;
            
            // Ringtone kinds 1 to 3 go through the write-settings grant first when it is missing,
            // and requestWriteSettingsPermission resumes into requestStoragePermission afterwards.
            case 1:
                if (showRingtoneAction)
                {
                    if (canWriteSettings())
                        requestStoragePermission(1, index);
                    else
                        requestWriteSettingsPermission(1, index);
                }
                break;
            
            case 2:
                if (showNotificationAction)
                {
                    if (canWriteSettings())
                        requestStoragePermission(2, index);
                    else
                        requestWriteSettingsPermission(2, index);
                }
                break;
            
            case 3:
                if (showAlarmAction)
                {
                    if (canWriteSettings())
                        requestStoragePermission(3, index);
                    else
                        requestWriteSettingsPermission(3, index);
                }
                break;
            
            case 4:
                if (showContextShareAction)
                {
                    Intent shareIntent = null;
                    if (playlist != null)
                    {
                        AudioItem currentItem = playlist.getItem(index);
                        
                        if (currentItem != null)
                        {
                            // describeItem wraps its text in the listening_to string; the activity
                            // title fallback applies only when that result is empty.
                            String trackInfo = describeItem(currentItem);
                            if (trackInfo.length() == 0)
                                trackInfo = getString(R.string.listening_to, ActivityUtils.getActivityTitle(this, currentTrackIndex));
                            
                            shareIntent = new Intent(Intent.ACTION_SEND);
                            shareIntent.setType("text/plain");
                            shareIntent.putExtra(Intent.EXTRA_TEXT, trackInfo);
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
                        startActivity(shareIntent);
                }
                break;
            
            // Download and play: the play request is built now and wrapped in a PendingIntent
            // given to the cache service, directly when bound, or in the AUTOPLAY_INTENT extra of
            // a DOWNLOAD intent started at the end. It carries the row, the playlist id, the
            // manager's action prefix, the title and a second PendingIntent that loads the saved
            // playlist file.
            case 11:
                if (playlist != null)
                {
                    AudioItem item1 = playlist.getItem(index);
                    if (item1 != null && item1.isDownloadable() && !item1.type.isLiveStream())
                    {
                        int requestCode = RequestCodes.next();
                        Playlist futurePlaylist = this.playlist;
                        String trackTitle = item1.title;
                        Intent playIntent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, this, AudioService.class);
                        playIntent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", index);
                        playIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);
                        if (futurePlaylist != null)
                        {
                            playIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_ID", futurePlaylist.id);
                        }
                        playIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_MANAGER_PREFIX", Audio409650_PlaylistManager.getActionPrefix());
                        if (trackTitle != null && !trackTitle.isEmpty())
                            playIntent.putExtra("com.mivorio.dev468896.app500418.extra.TITLE", trackTitle);
                        
                        Intent loadPlaylistIntent = Audio409650_PlaylistManager.createLoadIntent(this, "Audio409650_playlist.json");
                        playIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_LOAD_INTENT",
                                PendingIntent.getService(this, RequestCodes.next(), loadPlaylistIntent, 0));
                        
                        // PendingIntent matching ignores extras, and flags 0 keep an existing
                        // match's extras, so each of the two PendingIntents takes its own request
                        // code from RequestCodes.next(); a reused code with an equal intent would
                        // fire an older track index.
                        PendingIntent pendingIntent = PendingIntent.getService(this, requestCode, playIntent, 0);
                        
                        if (pendingIntent != null)
                        {
                            if (cacheService != null)
                            {
                                cacheService.download(item1.uri, false, true, pendingIntent);
                            }
                            else
                            {
                                intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", item1.uri);
                                intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", true);
                                intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY_INTENT", pendingIntent);
                            }
                            logEvent = true;
                        }
                        else
                        {
                            Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                        }
                    }
                }
                break;
            
            // Download only: like case 11 it goes straight to the bound cache service, or else
            // through a DOWNLOAD intent with AUTOPLAY false.
            case 12:
                if (playlist != null)
                {
                    AudioItem item1 = playlist.getItem(index);
                    if (item1 != null && item1.isDownloadable() && !item1.type.isLiveStream())
                    {
                        if (cacheService == null)
                        {
                            intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD",
                                    null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", item1.uri);
                            intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
                        }
                        else
                        {
                            cacheService.download(item1.uri, false);
                        }
                    }
                }
                break;
            
            // Cancelling needs the bound cache service; without it nothing happens.
            case 13:
                if (playlist != null && cacheService != null)
                {
                    AudioItem item1 = playlist.getItem(index);
                    if (item1 != null)
                        cacheService.cancelDownload(item1.uri);
                }
                break;
            
            case 14:
            case 15:
                playTrack(index);
                logEvent = true;
                break;
            
            case 16:
                // Pause and stop act only on the row that is the current track of the playlist the
                // service holds; auto-play is switched off before the intent is built.
                if (audioService != null && playlist != null
                        && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index))
                {
                    audioService.playerType = 0;
                    audioService.setAutoPlay(false);
                    intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                }
                break;
            
            case 17:
                if (audioService != null && playlist != null
                        && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index))
                {
                    audioService.playerType = 0;
                    audioService.setAutoPlay(false);
                    intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                }
                break;
            
            // Resets a track to its start: the current track of the service's playlist is sought
            // to 0, and the cache's stored position for the uri is set to 0 whether or not the
            // track is current; the list is redrawn only when something changed.
            case 18:
                if (audioService != null && playlist != null)
                {
                    boolean changed = false;
                    if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index))
                    {
                        audioService.playerType = 0;
                        audioService.setAutoPlay(false);
                        audioService.seekTo(0);
                        
                        if (cacheService != null)
                            cacheService.setPosition(playlist.getUri(index), 0);
                        
                        changed = true;
                    }
                    else if (cacheService != null)
                    {
                        cacheService.setPosition(playlist.getUri(index), 0);
                        
                        changed = true;
                    }
                    
                    if (changed)
                    {
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null)
                            adapter.notifyDataSetChanged();
                    }
                }
                break;
            
            // Deletes the cached file, through the bound cache service or through a DELETE intent
            // when it is not bound.
            case 19:
                if (playlist != null)
                {
                    AudioItem item3 = playlist.getItem(index);
                    if (item3 != null)
                    {
                        if (cacheService == null)
                        {
                            intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", item3.uri);
                        }
                        else
                        {
                            cacheService.delete(item3.uri);
                        }
                    }
                }
                break;
            
            default:
                return super.onContextItemSelected(item);
        }
        
        // Cases that need an unbound service only set intent, and it is started once here.
        if (intent != null)
            startService(intent);
        
        if (logEvent)
        {
            getEventName();
            getString(R.string.Audio409650_activity_title);
        }
        
        return true;
    }
    
    /**
     * The scroll row and current track are saved on every pause, so restoreListPosition can return
     * to them after the playlist reloads.
     */
    @Override
    public void onPause()
    {
        super.onPause();
        
        saveListPosition();
        retainingInstance = false;
    }
    
    /**
     * Writes listIndex, and with a playlist also its state name and current index, to the
     * per-activity preferences.
     */
    private void saveListPosition()
    {
        if (layoutManager != null)
        {
            int listIndex = layoutManager.findFirstCompletelyVisibleItemPosition();
            // -1 means no row is fully visible, for example an empty list or a row taller than the
            // screen; row 0 is stored instead.
            if (listIndex == -1)
                listIndex = 0;
            
            SharedPreferences pref = getPreferences(MODE_PRIVATE);
            if (pref != null)
            {
                SharedPreferences.Editor edit = pref.edit();
                if (edit != null)
                {
                    edit.putInt("listIndex", listIndex);
                    if (playlist != null)
                    {
                        edit.putString("playerState", playlist.state.name());
                        edit.putInt("currentTrack", playlist.getCurrentIndex());
                    }
                    edit.commit();
                }
            }
        }
    }
    
    /**
     * Only listIndex is read back; it defaults to row 0, and the scroll happens only once the
     * layout manager exists.
     */
    private void restoreListPosition()
    {
        SharedPreferences pref = getPreferences(MODE_PRIVATE);
        if (pref != null)
        {
            int listIndex = pref.getInt("listIndex", 0);
            if (layoutManager != null)
                layoutManager.scrollToPosition(listIndex);
        }
    }
    
    @Override
    public void onClick(View view)
    {
        if (view == null)
            return;
        
        int viewId = view.getId();
        
        if (viewId == R.id.play)
        {
            // Play hands the screen's playlist to the service before the play intent, so the
            // service plays this list from its current index, or from 0 when there is no playlist.
            if (audioService != null)
            {
                audioService.setPlaylist(playlist);
                audioService.playerType = 0;
                
                Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                int trackIndex = playlist != null ? playlist.getCurrentIndex() : 0;
                intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
                intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);
                startService(intent);
                
                getEventName();
                getString(R.string.Audio409650_activity_title);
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
            // Previous and next go to the service only while it holds this playlist; otherwise
            // they just move the local selection and redraw the list, without starting playback.
            if (isPlayingCurrentPlaylist())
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
        }
        else if (viewId == R.id.next)
        {
            if (isPlayingCurrentPlaylist())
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
        }
        else if (viewId == R.id.indicator_shuffle)
        {
            // Any mode other than SEQUENTIAL counts as on, so the button turns shuffle on only
            // from SEQUENTIAL.
            if (getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL)
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
            else
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
        }
        else if (viewId == R.id.indicator_repeat)
        {
            // Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, each step with its own
            // toast.
            Playlist.RepeatMode repeatMode = getRepeatMode();
            switch (repeatMode)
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
                default:
                    break;
            }
        }
    }
    
    /**
     * True whenever the service holds the same playlist, whatever its playback state; callers use
     * it to decide whether service events and controls concern this screen.
     */
    private boolean isPlayingCurrentPlaylist()
    {
        return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
    }
    
    /**
     * Stops blinking and forces the time label visible, so a blink stopped in its hidden phase
     * does not leave the label invisible.
     */
    private void resetTimeDisplay()
    {
        if (blinker != null && currentTimeView != null)
        {
            blinker.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }
    
    private void startBlinking()
    {
        if (blinker != null)
            blinker.start();
    }
    
    /**
     * Looks the seek bar up again if onStop cleared it, then zeroes the bar and the time label.
     */
    private void resetProgress()
    {
        if (progressBar == null)
            progressBar = (SeekBar) findViewById(R.id.seekbar);
        if (progressBar != null)
            progressBar.setProgress(0);
        setTimeCurrent("0:00");
    }
    
    /**
     * Redraws the seek bar, times, title and buttons from the service. The seek bar is looked up
     * on each call because onStop clears the field. When the service does not hold this playlist,
     * everything is reset to zero with the no-track title and the list is redrawn.
     */
    private void refreshPlayerUi()
    {
        progressBar = (SeekBar) findViewById(R.id.seekbar);
        if (progressBar == null)
            return;
        
        if (audioService != null && isPlayingCurrentPlaylist())
        {
            progressBar.setEnabled(true);
            if (audioService.isPrepared())
            {
                progressBar.setMax(audioService.getDuration());
                // The service's title replaces the shown one only when none is shown yet or it is
                // the no-track text, so a message or title set by a broadcast is kept.
                if (trackTitleView == null || statusText == null || statusText.equals(getString(R.string.no_track)))
                    setTrackTitle(audioService.getNowPlayingText());
                
                String currentTime;
                int position = audioService.getPosition();
                // -1 from the service means no position yet, shown as 0:00.
                if (position != -1)
                {
                    progressBar.setProgress(position);
                    currentTime = FormatUtils.formatMilliseconds(position);
                }
                else
                {
                    progressBar.setProgress(0);
                    currentTime = "0:00";
                }
                setTimeCurrent(currentTime);
                
                int duration = audioService.getDuration();
                setTimeTotal(duration != -1 ? FormatUtils.formatMilliseconds(duration) : "0:00");
                
                if (audioService.isPlaying())
                {
                    // While playing, progressUpdater takes over and redraws the position every
                    // second.
                    progressBar.postDelayed(progressUpdater, 1000L);
                }
            }
            else
            {
                progressBar.setProgress(0);
            }
            // Only user drags seek, and only while the service holds this playlist; the time label
            // follows the thumb either way.
            progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
            {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
                {
                    if (fromUser && audioService != null)
                    {
                        if (isPlayingCurrentPlaylist())
                            audioService.seekTo(progress);
                        String time = FormatUtils.formatMilliseconds(progress);
                        setTimeCurrent(time);
                    }
                }
                
                @Override
                public void onStartTrackingTouch(SeekBar seekBar)
                {
                }
                
                @Override
                public void onStopTrackingTouch(SeekBar seekBar)
                {
                }
            });
            
            updatePlayPauseButtons(audioService.isPlaying());
        }
        else
        {
            progressBar.setEnabled(false);
            progressBar.setProgress(0);
            updatePlayPauseButtons(false);
            setTimeCurrent("0:00");
            setTimeTotal("0:00");
            setTrackTitle(getString(R.string.no_track));
            resetTimeDisplay();
            RecyclerView.Adapter adapter = recyclerView.getAdapter();
            if (adapter != null)
                adapter.notifyDataSetChanged();
        }
    }
    
    /**
     * Shows exactly one of play and pause: pause only while playing and the service holds this
     * playlist.
     */
    private void updatePlayPauseButtons(boolean playing)
    {
        boolean isPlayingCurrentTrack = playing && isPlayingCurrentPlaylist();
        
        if (playButton == null)
            playButton = (ImageButton) findViewById(R.id.play);
        if (playButton != null)
        {
            if (isPlayingCurrentTrack)
                playButton.setVisibility(View.GONE);
            else
                playButton.setVisibility(View.VISIBLE);
        }
        
        if (pauseButton == null)
            pauseButton = (ImageButton) findViewById(R.id.pause);
        if (pauseButton != null)
        {
            if (isPlayingCurrentTrack)
                pauseButton.setVisibility(View.VISIBLE);
            else
                pauseButton.setVisibility(View.GONE);
        }
    }
    
    /**
     * Checks the submenu entries matching the effective modes each time the menu opens; any
     * shuffle mode other than SEQUENTIAL checks the on entry, and any repeat mode other than
     * ONE_TRACK and ALL_TRACKS checks off.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        MenuItem item = menu.findItem(R.id.shuffle_mode);
        if (item != null)
        {
            SubMenu subMenu = item.getSubMenu();
            if (subMenu != null)
            {
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                int modeItemId = shuffleMode == Playlist.ShuffleMode.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on;
                MenuItem modeItem = subMenu.findItem(modeItemId);
                if (modeItem != null)
                    modeItem.setChecked(true);
            }
        }
        
        item = menu.findItem(R.id.repeat_mode);
        if (item != null)
        {
            SubMenu subMenu = item.getSubMenu();
            if (subMenu != null)
            {
                Playlist.RepeatMode repeatMode = getRepeatMode();
                int modeItemId = R.id.repeat_mode_off;
                switch (repeatMode)
                {
                    case ONE_TRACK:
                        modeItemId = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        modeItemId = R.id.repeat_mode_all;
                        break;
                    
                    default:
                        break;
                }
                
                MenuItem modeItem = subMenu.findItem(modeItemId);
                if (modeItem != null)
                    modeItem.setChecked(true);
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }
    
    /**
     * Keeps share as an always-shown action or removes it, and keeps the refresh item only when a
     * refresh action is needed; a refresh animation requested before the menu existed is started
     * here.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = getMenuInflater();
        
        inflater.inflate(R.menu.audio_list_options_menu, menu);
        
        if (showShareMenu)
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
            if (refreshAnimating)
                startRefreshAnimation();
        }
        else
        {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        
        return super.createOptionsMenu(inflater, menu);
    }
    
    /**
     * Shuffle entries return false so the base class also sees them; repeat entries count as
     * handled only when a playlist exists.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean handled;
        
        switch (item.getItemId())
        {
            case R.id.share:
                String playingText = "";
                
                // Share text comes from the service's now-playing text when it is prepared, with
                // the item's uri added when the item allows sharing it; otherwise from
                // describeItem for the local current track; the activity title is the last
                // fallback.
                if (audioService != null && audioService.isPrepared())
                {
                    String nowPlaying = audioService.getNowPlayingText();
                    if (nowPlaying != null && nowPlaying.length() > 0 && !nowPlaying.equals(getString(R.string.no_track)))
                        playingText = getString(R.string.listening_to, nowPlaying);
                    AudioItem item1 = audioService.getCurrentItem();
                    if (item1 != null && item1.shouldShareUrl())
                    {
                        if (playingText.length() > 0)
                            playingText += " ";
                        playingText += item1.uri;
                    }
                }
                else if (playlist != null && playlist.getCurrentIndex() != -1)
                {
                    playingText = describeItem(playlist.getCurrentItem());
                }
                
                if (playingText.length() == 0)
                    playingText = getString(R.string.listening_to, ActivityUtils.getActivityTitle(this, currentTrackIndex));
                
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, playingText);
                startActivity(intent);
                
                handled = true;
                break;
            
            case R.id.refresh:
                // The scroll row is saved before expanding, so the rebuilt list can be scrolled
                // back to it.
                saveListPosition();
                expandPlaylist();
                
                getEventName();
                getString(R.string.Audio409650_activity_title);
                
                handled = true;
                break;
            
            case R.id.shuffle_mode_off:
                Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
                setShuffleMode(shuffleMode, null);
                handled = false;
                break;
            case R.id.shuffle_mode_on:
                shuffleMode = Playlist.ShuffleMode.SHUFFLE;
                setShuffleMode(shuffleMode, null);
                handled = false;
                break;
            
            case R.id.repeat_mode_off:
                handled = playlist != null;
                if (playlist != null)
                {
                    Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                    setRepeatMode(repeatMode, null);
                }
                break;
            case R.id.repeat_mode_single:
                handled = playlist != null;
                if (playlist != null)
                {
                    Playlist.RepeatMode repeatMode = Playlist.RepeatMode.ONE_TRACK;
                    setRepeatMode(repeatMode, null);
                }
                break;
            case R.id.repeat_mode_all:
                handled = playlist != null;
                if (playlist != null)
                {
                    Playlist.RepeatMode repeatMode = Playlist.RepeatMode.ALL_TRACKS;
                    setRepeatMode(repeatMode, null);
                }
                break;
            
            case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
            
            case R.id.stop:
                if (audioService != null)
                {
                    Intent i = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(i);
                }
                handled = true;
                break;
            
            default:
                handled = false;
                break;
        }
        
        return handled || super.onOptionsItemSelected(item);
    }
    
    /**
     * Builds share text as the title with album, artist and year in brackets, skipping missing
     * parts; title "Song", artist "A", year "1999" and no album give "Song (A, 1999)". The uri is
     * appended when the item allows sharing it, and an item without a title gives its uri alone.
     * The result is always wrapped in the listening_to string, so a null item wraps an empty text.
     */
    private String describeItem(AudioItem currentItem)
    {
        String description = "";
        
        if (currentItem != null)
        {
            if (currentItem.title != null && currentItem.title.length() > 0)
            {
                String album = currentItem.album;
                String artist = currentItem.artist;
                String year = currentItem.year;
                
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                
                if (hasAlbum || hasArtist || hasYear)
                {
                    description = currentItem.title + " (";
                    if (hasAlbum)
                    {
                        description += album;
                        if (hasArtist)
                            description += ", " + artist;
                        if (hasYear)
                            description += ", " + year;
                    }
                    else if (hasArtist)
                    {
                        description += artist;
                        if (hasYear)
                            description += ", " + year;
                    }
                    else if (hasYear)
                    {
                        description += year;
                    }
                    description += ")";
                }
                else
                {
                    description = currentItem.title;
                }
                
                if (currentItem.shouldShareUrl())
                {
                    if (description.length() > 0)
                        description += " ";
                    description += currentItem.uri;
                }
            }
            else if (currentItem.uri != null && currentItem.uri.length() > 0)
            {
                description = currentItem.uri;
            }
        }
        
        description = getString(R.string.listening_to, description);
        
        return description;
    }
    
    /**
     * Item whose details are being fetched for the track info dialog, or null. It is saved in
     * instance state, and onCreate treats a restored item as track info being restored.
     */
    AudioItem pendingTrackInfoItem;
    
    /**
     * Sets up the controls and list, restores the dialog and refresh state, then gets a playlist:
     * through the manager for expandable track lists, built directly from the resource arrays
     * otherwise, or, while the manager is still busy, later from its broadcast.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        broadcastManager = LocalBroadcastManager.getInstance(this);
        
        setActivityTitle(R.string.Audio409650_activity_title);
        
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null)
        {
            stub.setLayoutResource(R.layout.music_controls);
            // NO_ID lets the inflated view keep the id given in its own layout instead of taking a
            // new one.
            stub.setInflatedId(ViewStub.NO_ID);
            View v = stub.inflate();
            if (v == null)
                stub.setVisibility(View.GONE);
        }
        
        if (playButton == null)
            playButton = (ImageButton) findViewById(R.id.play);
        if (playButton != null)
            playButton.setOnClickListener(this);
        
        if (pauseButton == null)
            pauseButton = (ImageButton) findViewById(R.id.pause);
        if (pauseButton != null)
            pauseButton.setOnClickListener(this);
        
        ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
        if (prevButton != null)
            prevButton.setOnClickListener(this);
        
        ImageButton nextButton = (ImageButton) findViewById(R.id.next);
        if (nextButton != null)
            nextButton.setOnClickListener(this);
        
        ImageButton shuffleButton = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (shuffleButton != null)
            shuffleButton.setOnClickListener(this);
        
        ImageButton repeatButton = (ImageButton) findViewById(R.id.indicator_repeat);
        if (repeatButton != null)
            repeatButton.setOnClickListener(this);
        
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        
        boolean restoringTrackInfo;
        // Restores the track info fields and refresh flags written by onSaveInstanceState; the
        // keys must match the ones used there.
        if (savedInstanceState != null)
        {
            restoringTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            showingTrackInfo = restoringTrackInfo;
            lastErrorHtml = savedInstanceState.getString("LastBad7Html");
            pendingTrackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            // A fetch in progress at save time counts as restoring track info, which below makes
            // the load pass a max age of 0.
            if (pendingTrackInfoItem != null)
                restoringTrackInfo = true;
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
            
            refreshAnimating = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        else
        {
            restoringTrackInfo = false;
        }
        
        Intent i = getIntent();
        // The auto-play extra is read only on a fresh start, so a recreated activity does not play
        // the track again.
        if ((i != null) && (savedInstanceState == null))
        {
            autoPlayTrack = i.getIntExtra("AutoPlayTrack", -1);
            i.getBooleanExtra("fromNotification", false);
        }
        autoPlayPending = false;
        
        // While the manager is loading or expanding, no new request is sent; its result arrives
        // later through PlaylistManagerReceiver.
        if (!Audio409650_PlaylistManager.isLoadingOrExpanding(this))
        {
            playlistExpandable = Playlist.isExpandable(this, R.array.Audio409650_track_types, R.array.Audio409650_track_files);
            
            if (playlistExpandable)
            {
                needRefreshAction = true;
                // A saved playlist up to 86,400,000 ms (24 hours) old is asked for on a normal
                // start; while track info is shown or being restored the max age sent is 0.
                long maxAge = !showingTrackInfo && !restoringTrackInfo ? 86400000L : 0L;
                loadPlaylist(maxAge);
            }
            else
            {
                // Non-expandable lists are built here directly, with the same id and activity name
                // that expandPlaylist sets.
                Playlist.PlaylistExpander builder = new Playlist.PlaylistExpander(this);
                builder.id = "Audio409650/playlist_48";
                builder = builder.addTracks(this,
                        R.array.Audio409650_track_files,
                        R.array.Audio409650_track_titles,
                        R.array.Audio409650_track_descriptions,
                        R.array.Audio409650_track_types);
                builder.source = Playlist.PlaylistSource.AUTOMATIC;
                builder.shuffleMode = getShuffleMode();
                builder.repeatMode = getRepeatMode();
                builder.activityClassName = this.getClass().getName();
                playlist = builder.build();
                
                refreshAdapter();
            }
        }
        else
        {
            // After recreation the expandable flags come from saved state, so they are recomputed
            // only on a fresh start.
            if (savedInstanceState == null)
            {
                playlistExpandable = Playlist.isExpandable(this, R.array.Audio409650_track_types, R.array.Audio409650_track_files);
                needRefreshAction = playlistExpandable;
            }
            
            if (Audio409650_PlaylistManager.isExpanding(this))
                startRefreshAnimation();
        }
        
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        
        AdLoader.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));
        
        Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null)
        {
            displayRotation = display.getRotation();
        }
        
        // 0xFFFFFFFF is the value applyThemeColors reads as a request to take the text color from
        // the toolbar theme.
        applyThemeColors(0xFFFFFFFF);
    }
    
    /**
     * Group ids name the action and item ids carry the row, matching onContextItemSelected. The
     * track info entry needs an item at that row.
     */
    @Override
    public void onCreateItemContextMenu(ContextMenu menu, int index)
    {
        if (playlist != null && playlist.isValidIndex(index))
        {
            AudioItem item = playlist.getItem(index);
            
            if (item != null)
            {
                menu.setHeaderTitle(item.title);
                menu.add(6, index, 0, R.string.audio_context_menu_track_info);
            }
            else
            {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            
            // The ringtone entry is offered only on devices with telephony, matching the refusal
            // in setAsRingtoneOrSound.
            if (showRingtoneAction && hasTelephony())
                menu.add(1, index, 0, R.string.audio_context_menu_ringtone);
            if (showNotificationAction)
                menu.add(2, index, 0, R.string.audio_context_menu_notification_sound);
            if (showAlarmAction)
                menu.add(3, index, 0, R.string.audio_context_menu_alarm_sound);
            // Cache actions (groups 11, 12, 13 and 19 of onContextItemSelected) for downloadable tracks.
            if (item != null && item.isDownloadable() && !item.type.isLiveStream())
            {
                AudioCacheService.addCacheActions(menu, index, item, cacheService, 11, 12, 13, 19);
            }
            if (showContextShareAction)
                menu.add(4, index, 0, R.string.audio_context_menu_share);
        }
    }
    
    /**
     * The info dialog's view is kept in trackInfoView so onPrepareDialog and onSaveInstanceState
     * can reach its fields; OK and cancel both clear showingTrackInfo. Cancelling the progress
     * dialog cancels a running fetch and removes the dialog, so the next showDialog builds a fresh
     * one.
     */
    @Override
    protected Dialog onCreateDialog(int id)
    {
        Dialog dialog;
        
        switch (id)
        {
            case DIALOG_TRACK_INFO:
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
            
            case DIALOG_PROGRESS:
                ProgressDialog p = new ProgressDialog(this);
                dialog = p;
                
                p.setMessage(getString(R.string.getting_track_info));
                p.setIndeterminate(true);
                p.setOnCancelListener(new DialogInterface.OnCancelListener()
                {
                    @Override
                    public void onCancel(DialogInterface dialog)
                    {
                        if (trackInfoTask != null)
                        {
                            trackInfoTask.cancel(true);
                            trackInfoTask = null;
                            pendingTrackInfoItem = null;
                            removeDialog(DIALOG_PROGRESS);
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
     * For the info dialog, fills each text row; artist, album, year, status and description each
     * show their heading, line and text only when non-empty. For the progress dialog, starts
     * fetching details of pendingTrackInfoItem, or removes the dialog when there is none.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog)
    {
        super.onPrepareDialog(id, dialog);
        
        if (id == DIALOG_TRACK_INFO)
        {
            if (showingTrackInfo && trackInfoView != null)
            {
                TextView titleView = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (titleView != null)
                    titleView.setText(trackInfoTitle != null && trackInfoTitle.length() > 0 ? trackInfoTitle : getString(R.string.track_has_no_title));
                
                View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = trackInfoView.findViewById(R.id.artist_line);
                TextView artistView = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0)
                {
                    if (artistHeading != null)
                        artistHeading.setVisibility(View.VISIBLE);
                    if (artistLine != null)
                        artistLine.setVisibility(View.VISIBLE);
                    if (artistView != null)
                    {
                        artistView.setText(trackInfoArtist);
                        artistView.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (artistHeading != null)
                        artistHeading.setVisibility(View.GONE);
                    if (artistLine != null)
                        artistLine.setVisibility(View.GONE);
                    if (artistView != null)
                        artistView.setVisibility(View.GONE);
                }
                
                View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                View albumLine = trackInfoView.findViewById(R.id.album_line);
                TextView albumView = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0)
                {
                    if (albumHeading != null)
                        albumHeading.setVisibility(View.VISIBLE);
                    if (albumLine != null)
                        albumLine.setVisibility(View.VISIBLE);
                    if (albumView != null)
                    {
                        albumView.setText(trackInfoAlbum);
                        albumView.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (albumHeading != null)
                        albumHeading.setVisibility(View.GONE);
                    if (albumLine != null)
                        albumLine.setVisibility(View.GONE);
                    if (albumView != null)
                        albumView.setVisibility(View.GONE);
                }
                
                View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                View yearLine = trackInfoView.findViewById(R.id.year_line);
                TextView yearView = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0)
                {
                    if (yearHeading != null)
                        yearHeading.setVisibility(View.VISIBLE);
                    if (yearLine != null)
                        yearLine.setVisibility(View.VISIBLE);
                    if (yearView != null)
                    {
                        yearView.setText(trackInfoYear);
                        yearView.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (yearHeading != null)
                        yearHeading.setVisibility(View.GONE);
                    if (yearLine != null)
                        yearLine.setVisibility(View.GONE);
                    if (yearView != null)
                        yearView.setVisibility(View.GONE);
                }
                
                View shoutHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutLine = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0)
                {
                    if (shoutHeading != null)
                        shoutHeading.setVisibility(View.VISIBLE);
                    if (shoutLine != null)
                        shoutLine.setVisibility(View.VISIBLE);
                    if (shoutView != null)
                    {
                        shoutView.setText(trackInfoShoutcast);
                        shoutView.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (shoutHeading != null)
                        shoutHeading.setVisibility(View.GONE);
                    if (shoutLine != null)
                        shoutLine.setVisibility(View.GONE);
                    if (shoutView != null)
                        shoutView.setVisibility(View.GONE);
                }
                
                View descHeading = trackInfoView.findViewById(R.id.description_heading);
                View descLine = trackInfoView.findViewById(R.id.description_line);
                TextView descView = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0)
                {
                    if (descHeading != null)
                        descHeading.setVisibility(View.VISIBLE);
                    if (descLine != null)
                        descLine.setVisibility(View.VISIBLE);
                    if (descView != null)
                    {
                        descView.setText(trackInfoDescription);
                        descView.setVisibility(View.VISIBLE);
                        
                        // The scroll is posted so it runs after the new text is laid out;
                        // ScrollView clamps scrollTo to its content, so an earlier call could stop
                        // short.
                        final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null)
                        {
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
                    if (descHeading != null)
                        descHeading.setVisibility(View.GONE);
                    if (descLine != null)
                        descLine.setVisibility(View.GONE);
                    if (descView != null)
                        descView.setVisibility(View.GONE);
                }
            }
        }
        else if (id == DIALOG_PROGRESS)
        {
            final AudioItem item = pendingTrackInfoItem;
            if (item != null)
            {
                // Live streams download their status page unless that uri failed before; a failed
                // one shows the dialog at once with the empty result.
                if (item.type.isLiveStream())
                {
                    if (isNewErrorHtml(item.uri))
                    {
                        pendingTrackInfoItem = item;
                        
                        Downloader downloader = new Downloader(new Downloader.DownloadListener2()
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
                                lastErrorHtml = item.uri;
                            }
                        });
                        trackInfoTask = downloader;
                        downloader.execute(new String[]{item.uri});
                        return;
                    }
                    
                    showTrackInfo(item, DownloadResult.empty());
                    return;
                }
                
                pendingTrackInfoItem = item;
                MetadataListener listener = new MetadataListener()
                {
                    @Override
                    public void onMetadataLoaded(TrackInfo info)
                    {
                        showTrackInfo(item, DownloadResult.empty());
                    }
                };
                
                if (item.isAsset())
                {
                    AssetInfoTask assetTask = new AssetInfoTask(listener);
                    trackInfoTask = assetTask;
                    try
                    {
                        String assetFilename = item.uri;
                        String folder = playlist != null ? playlist.folder : null;
                        // Asset tracks are opened under the playlist folder: folder "audio" and
                        // uri "a.mp3" give "audio/a.mp3", while a null or empty folder leaves
                        // "a.mp3".
                        String path = folder != null && !"".equals(folder) ? folder + "/" + assetFilename : assetFilename;
                        assetTask.execute(new AssetFileDescriptor[]{getAssets().openFd(path)});
                        return;
                    }
                    catch (IOException e1)
                    {
                        e1.printStackTrace();
                        
                        // An asset that cannot be opened ends the fetch: the task and item are
                        // cleared and the progress dialog removed.
                        trackInfoTask = null;
                        pendingTrackInfoItem = null;
                        if (handler != null)
                        {
                            handler.post(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    removeDialog(DIALOG_PROGRESS);
                                }
                            });
                        }
                        return;
                    }
                }
                
                // Any other item goes to MetadataLoadTask with its uri; trackInfoTask holds it so
                // the progress dialog's cancel and onDestroy can stop it.
                MetadataLoadTask task = new MetadataLoadTask(listener);
                trackInfoTask = task;
                task.execute(new String[]{item.uri});
                return;
            }
            
            // removeDialog is posted rather than called because this runs inside showDialog, which
            // shows the dialog after onPrepareDialog returns.
            if (handler != null)
                handler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        removeDialog(DIALOG_PROGRESS);
                    }
                });
        }
    }
    
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
    }
    
    @Override
    public void onResume()
    {
        super.onResume();
    }
    
    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }
    
    /**
     * Stores what onCreate reads back. The dialog's scroll offset is measured only while the
     * dialog is showing; otherwise no offset is saved and onCreate falls back to 0.
     */
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        
        if (pendingTrackInfoItem != null)
            outState.putParcelable("GettingTrackInfo", pendingTrackInfoItem);
        
        outState.putString("LastBad7Html", lastErrorHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null)
        {
            View v = trackInfoView.findViewById(R.id.scrollview);
            if (v != null)
            {
                trackInfoScrollY = v.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);
        
        outState.putBoolean("StartProgressWhenActionReady", refreshAnimating);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }
    
    /**
     * Records that the activity is being recreated with retained state; onPause clears the flag.
     */
    @Override
    public Object onRetainCustomNonConfigurationInstance()
    {
        retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }
    
    /**
     * Binds the audio service unless it is bound or a bind is pending, starts and binds the cache
     * service, and registers the three receivers, then redraws the player from whatever the
     * service already reports.
     */
    @Override
    public void onStart()
    {
        super.onStart();
        
        playerType = PodcastPreferences.getPlayerType(this);
        
        if (!serviceBound && !serviceBindRequested)
        {
            serviceBindRequested = true;
            Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);
            bindService(intent, serviceConnection, BIND_AUTO_CREATE);
        }
        
        if (!cacheServiceBound)
        {
            Intent cache = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);
            // Started as well as bound, so downloads go on after onStop unbinds it.
            startService(cache);
            bindService(cache, cacheServiceConnection, BIND_AUTO_CREATE);
        }
        
        // Receivers are null after onStop, so each onStart registers a new one with the local
        // broadcast manager.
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
                broadcastManager.registerReceiver(audioServiceReceiver, filter);
        }
        
        if (ringtoneReceiver == null)
        {
            IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev468896.app500418.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new SetRingtoneReceiver();
            if (ringtoneReceiver != null)
                broadcastManager.registerReceiver(ringtoneReceiver, filter);
        }
        
        if (playlistReceiver == null)
        {
            IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.Audio409650.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev468896.app500418.Audio409650.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev468896.app500418.Audio409650.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev468896.app500418.Audio409650.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev468896.app500418.Audio409650.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new PlaylistManagerReceiver();
            if (playlistReceiver != null)
                broadcastManager.registerReceiver(playlistReceiver, filter);
        }
        
        refreshPlayerUi();
    }
    
    /**
     * An expandable playlist is saved here unless the manager is already saving or expanding. The
     * cache service is released before it is unbound. Cached view fields are cleared so the next
     * onStart looks them up again.
     */
    @Override
    public void onStop()
    {
        super.onStop();
        
        if (playlistExpandable && !Audio409650_PlaylistManager.isSavingOrExpanding(this))
            savePlaylistState();
        
        if (cacheSyncTask != null)
        {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }
        
        if (serviceBound)
        {
            unbindService(serviceConnection);
            serviceBound = false;
            serviceBindRequested = false;
        }
        if (cacheServiceBound)
        {
            AudioCacheService.release(this, cacheService);
            unbindService(cacheServiceConnection);
            cacheServiceBound = false;
            cacheService = null;
        }
        if (audioServiceReceiver != null)
        {
            broadcastManager.unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if (ringtoneReceiver != null)
        {
            broadcastManager.unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }
        if (playlistReceiver != null)
        {
            broadcastManager.unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }
        trackTitleView = null;
        progressBar = null;
        
        stopRefreshAnimation();
    }
    
    /**
     * Cancels any track-info fetch so its callback cannot show a dialog on a finishing activity,
     * and stops the blinker's timer.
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
        if (blinker != null)
            blinker.stop();
        
        super.onDestroy();
    }
    
    /**
     * For expandable lists, asks the manager where it stopped: a list left expanded is expanded
     * again, and a saved one is reloaded if at most 24 hours old.
     */
    @Override
    protected void onRestart()
    {
        super.onRestart();
        
        if (playlistExpandable)
        {
            AdLoader.reset();
            
            PlaylistStatus status = Audio409650_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED)
            {
                expandPlaylist();
                return;
            }
            if (status == PlaylistStatus.SAVED)
                loadPlaylist(86400000L);
        }
    }
    
    /**
     * The manager answers with PLAYLIST_LOADED, or with PLAYLIST_NOT_LOADED, which makes the
     * receiver expand the list from resources instead.
     */
    private void loadPlaylist(long maxAge)
    {
        Intent i = new Intent("com.mivorio.dev468896.app500418.Audio409650.PlaylistManager.action.LOAD", null, this, Audio409650_PlaylistManager.class);
        i.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", "Audio409650_playlist.json");
        i.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(i);
    }
    
    /**
     * The request code is the ringtone kind set in requestStoragePermission, and the row comes
     * from pendingTrackIndex; a denied or empty result does nothing. Pending values are cleared
     * afterwards in every case, including codes passed on to the base class.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults)
    {
        switch (requestCode)
        {
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    int type = RingtoneManager.TYPE_RINGTONE;
                    setAsRingtoneOrSound(pendingTrackIndex, type);
                }
                break;
            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    int type = RingtoneManager.TYPE_NOTIFICATION;
                    setAsRingtoneOrSound(pendingTrackIndex, type);
                }
                break;
            case 3:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    int type = RingtoneManager.TYPE_ALARM;
                    setAsRingtoneOrSound(pendingTrackIndex, type);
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
     * Back from the write-settings screen the grant is checked again rather than read from
     * resultCode; if granted and a request is pending it continues with the storage permission,
     * otherwise the pending request is dropped.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (requestCode == REQUEST_WRITE_SETTINGS_PERMISSION)
        {
            boolean canWrite = canWriteSettings();
            if (canWrite)
            {
                if (pendingRingtoneType != -1 && pendingTrackIndex != -1)
                    requestStoragePermission(pendingRingtoneType, pendingTrackIndex);
            }
            else
            {
                pendingRingtoneType = -1;
                pendingTrackIndex = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    private ServiceConnection serviceConnection = new ServiceConnection()
    {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service)
        {
            // The binder is the app's WeakBinder and the service comes from its reference, so
            // audioService can still be null here; every use below checks for that.
            audioService = (AudioService) ((WeakBinder) service).reference.get();
            // refreshPlayerUi runs before the playlists are reconciled below, so it compares the
            // service against the local list as it stands.
            serviceBound = true;
            
            refreshPlayerUi();
            
            if (audioService != null && isPlayingCurrentPlaylist() && audioService.getState() == AudioService.PlaybackState.Paused)
                startBlinking();
            
            // A non-empty service list that is the same playlist replaces the local one, so both
            // fields share one object and the service's order and current index show in the list;
            // an empty or missing service list is given the local one; a different non-empty list
            // is left alone. Any auto-play request then runs.
            if (playlist != null && audioService != null)
            {
                Playlist servicePlaylist = audioService.getPlaylist();
                if (servicePlaylist != null && servicePlaylist.size() != 0)
                {
                    if (playlist.isSamePlaylist(servicePlaylist))
                    {
                        playlist = servicePlaylist;
                        audioService.playerType = 0;
                        audioService.setAutoPlay(false);
                        PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
                        if (adapter != null)
                            adapter.setPlaylist(servicePlaylist);
                    }
                }
                else
                {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 0;
                    audioService.setAutoPlay(false);
                }
                
                if (autoPlayTrack >= 0)
                {
                    playTrack(autoPlayTrack);
                    autoPlayTrack = -1;
                    autoPlayPending = false;
                }
                else if (autoPlayPending)
                {
                    playTrack(0);
                    autoPlayPending = false;
                }
            }
            
            updateModeIndicators();
        }
        
        // Only the bound flag is cleared; audioService keeps its last reference.
        @Override
        public void onServiceDisconnected(ComponentName className)
        {
            serviceBound = false;
        }
    };
    
    private ServiceConnection cacheServiceConnection = new ServiceConnection()
    {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service)
        {
            // Once connected, the cache service is given the shared file name through
            // mergeAndDelete and then this screen's own file as current, after which a
            // CacheSyncTask brings item states in line with disk and the player.
            cacheService = (AudioCacheService) ((WeakBinder) service).reference.get();
            cacheServiceBound = true;
            cacheService.mergeAndDelete("audio_cache.dat");
            cacheService.setCurrentFile("Audio409650_cache.dat");
            cacheSyncTask = new CacheSyncTask();
            cacheSyncTask.execute();
        }
        
        @Override
        public void onServiceDisconnected(ComponentName className)
        {
            cacheServiceBound = false;
            cacheStatusListener = null;
        }
    };
    
    // Toggles the current time label on and off while playback is paused
    private BlinkTimer blinker = new BlinkTimer(new Runnable()
    {
        @Override
        public void run()
        {
            if (currentTimeView != null)
            {
                if (timeHidden)
                    currentTimeView.setVisibility(View.VISIBLE);
                else
                    currentTimeView.setVisibility(View.INVISIBLE);
                // Flipped after each tick so the label alternates between visible and invisible.
                timeHidden = !timeHidden;
            }
        }
    });
    
    /**
     * Redraws the position and reposts itself every 1000 ms while the service plays, so it stops
     * by itself when playback stops. A -1 position goes to the seek bar as is, which clamps it to
     * its minimum.
     */
    private Runnable progressUpdater = new Runnable()
    {
        @Override
        public void run()
        {
            if (audioService != null && progressBar != null)
            {
                int position = audioService.getPosition();
                if (position != -1)
                {
                    progressBar.setProgress(position);
                    setTimeCurrent(FormatUtils.formatMilliseconds(position));
                }
                else
                {
                    progressBar.setProgress(position);
                    setTimeCurrent("0:00");
                }
                if (audioService.isPlaying())
                    progressBar.postDelayed(Audio409650.this.progressUpdater, 1000L);
            }
        }
    };
    
    /**
     * Selects the row locally even when the service is not there yet. With a service and an item
     * at that row from the adapter, it hands over the playlist and sends the play intent;
     * trackTitleView is cleared so the next title update looks it up again. If the connection was
     * lost, the same intent is used to bind again.
     */
    private void playTrack(int index)
    {
        if (playlist != null)
            playlist.setCurrentIndex(index);
        PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
        AudioItem item = adapter != null ? adapter.getItem(index) : null;
        if (item != null && audioService != null)
        {
            audioService.setPlaylist(playlist);
            audioService.playerType = 0;
            audioService.setAutoPlay(false);
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", index);
            startService(intent);
            
            trackTitleView = null;
            
            if (!serviceBound)
            {
                serviceBindRequested = true;
                bindService(intent, serviceConnection, BIND_AUTO_CREATE);
            }
            else
            {
                refreshPlayerUi();
            }
        }
    }
    
    private void setTimeCurrent(String s)
    {
        if (currentTimeView == null)
            currentTimeView = (TextView) findViewById(R.id.time_current);
        if (currentTimeView != null)
            currentTimeView.setText(s);
    }
    
    private void setTimeTotal(String s)
    {
        if (totalTimeView == null)
            totalTimeView = (TextView) findViewById(R.id.time_total);
        if (totalTimeView != null)
            totalTimeView.setText(s);
    }
    
    /**
     * statusText is recorded even when the view is missing, so onSaveInstanceState and
     * refreshPlayerUi see the latest title.
     */
    private void setTrackTitle(String s)
    {
        statusText = s;
        
        if (trackTitleView == null)
            trackTitleView = (TextView) findViewById(R.id.track_title);
        if (trackTitleView != null)
            trackTitleView.setText(s);
    }
    
    /**
     * 0xFFFFFFFF asks for the text color of the toolbar theme; if that theme attribute is 0,
     * accentColor keeps its earlier value. toolbarColor is then the theme's secondary color for
     * that accent, or the accent itself without a toolbar theme. Transport controls and labels
     * take the accent, the shuffle and repeat indicators the toolbar color.
     */
    private void applyThemeColors(int textColor)
    {
        if (textColor == 0xFFFFFFFF)
        {
            int toolbarTheme = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
            if (0 != toolbarTheme)
            {
                textColor = ThemeUtils.getTextColor(ThemeUtils.getThemedContext(this, toolbarTheme));
                accentColor = textColor;
            }
        }
        else
        {
            accentColor = textColor;
        }
        
        toolbarColor = accentColor;
        
        int toolbarTheme = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
        if (0 != toolbarTheme)
        {
            toolbarColor = ThemeUtils.getSecondaryColor(ThemeUtils.getThemedContext(this, toolbarTheme), accentColor);
        }
        
        ImageView play = (ImageView) findViewById(R.id.play);
        if (play != null)
            play.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        
        ImageView pause = (ImageView) findViewById(R.id.pause);
        if (pause != null)
            pause.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        
        TextView title = (TextView) findViewById(R.id.track_title);
        if (title != null)
            title.setTextColor(accentColor);
        
        TextView time = (TextView) findViewById(R.id.time_current);
        if (time != null)
            time.setTextColor(accentColor);
        
        ImageView prev = (ImageView) findViewById(R.id.prev);
        if (prev != null)
            prev.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        
        ImageView next = (ImageView) findViewById(R.id.next);
        if (next != null)
            next.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        
        ImageView shuffle = (ImageView) findViewById(R.id.indicator_shuffle);
        if (shuffle != null)
            shuffle.setColorFilter(toolbarColor, PorterDuff.Mode.SRC_IN);
        
        ImageView repeat = (ImageView) findViewById(R.id.indicator_repeat);
        if (repeat != null)
            repeat.setColorFilter(toolbarColor, PorterDuff.Mode.SRC_IN);
        
        TextView total = (TextView) findViewById(R.id.time_total);
        if (total != null)
            total.setTextColor(accentColor);
    }
    
    /**
     * 0xFFFFFFFF as background leaves the controls' background unchanged; the text color always
     * goes through applyThemeColors.
     */
    @Override
    protected void applyColors(int controlsBgColor, int controlTextColor)
    {
        if (controlsBgColor != 0xFFFFFFFF)
        {
            controlsBackgroundColor = controlsBgColor;
            LinearLayout controls = (LinearLayout) findViewById(R.id.music_controls);
            if (controls != null)
                controls.setBackgroundColor(controlsBackgroundColor);
        }
        
        applyThemeColors(controlTextColor);
    }
    
    public class SetRingtoneReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            if (!"com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_SET".equals(action))
            {
                "com.mivorio.dev468896.app500418.SetRingtoneService.ERROR".equals(action);
            }
        }
    }
    
    /**
     * Applies the manager's results. A loaded or expanded list replaces the local one, takes the
     * modes from preferences, is synchronised with the service and shown. A failed load falls back
     * to expanding from resources, and an expansion error stops the refresh animation.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            boolean updateService = true;
            
            if ("com.mivorio.dev468896.app500418.Audio409650.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
            {
                // Decided against the old playlist before it is replaced: the service gets the new
                // list only if it is bound and holds no list or the same one.
                if (audioService == null
                        || audioService.getPlaylist() != null && !audioService.getPlaylist().isSamePlaylist(playlist))
                    updateService = false;
                
                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                Playlist loaded = Audio409650_PlaylistManager.getCurrentPlaylist();
                if (loaded != null)
                {
                    playlist = loaded;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncServicePlaylist(playlist);
                    refreshAdapter();
                    updateModeIndicators();
                    // The loaded list is saved straight back with the preference modes applied.
                    savePlaylistState();
                    if (updateService)
                    {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 0;
                    }
                    refreshPlayerUi();
                    if (audioService != null && isPlayingCurrentPlaylist()
                            && audioService.getState() == AudioService.PlaybackState.Paused)
                        startBlinking();
                }
                return;
            }
            
            if ("com.mivorio.dev468896.app500418.Audio409650.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
            {
                expandPlaylist();
                return;
            }
            
            if ("com.mivorio.dev468896.app500418.Audio409650.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
            {
                if (audioService == null
                        || audioService.getPlaylist() != null && !audioService.getPlaylist().isSamePlaylist(playlist))
                    updateService = false;
                
                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                Playlist expanded = Audio409650_PlaylistManager.getCurrentPlaylist();
                if (expanded != null)
                {
                    playlist = expanded;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncServicePlaylist(playlist);
                    refreshAdapter();
                    updateModeIndicators();
                    if (updateService)
                    {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 0;
                    }
                }
                // The expand request asked the manager to save afterwards, so no save is sent
                // here; the refresh animation ends whether or not a playlist came back.
                stopRefreshAnimation();
                return;
            }
            
            // This condition holds only for the ERROR action; the status extra must be a
            // PlaylistStatus name, or valueOf throws.
            if (!"com.mivorio.dev468896.app500418.Audio409650.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
                    && "com.mivorio.dev468896.app500418.Audio409650.PlaylistManager.broadcast.ERROR".equals(action))
            {
                String status = intent.getStringExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS");
                if (status != null)
                {
                    switch (PlaylistStatus.valueOf(status))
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
    
    public class AudioCacheServiceReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
        }
    }
    
    /**
     * Mirrors the service's broadcasts in the controls, ignoring all of them while the service
     * holds another playlist.
     */
    public class AudioServiceReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            if (!isPlayingCurrentPlaylist())
                return;
            
            if ("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED".equals(action))
            {
                String state = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATE");
                intent.getIntExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);
                // The STATE extra must be a PlaybackState name; valueOf throws on anything else,
                // including null.
                switch (AudioService.PlaybackState.valueOf(state))
                {
                    // Preparing already counts as playing for the buttons and resets the time to
                    // 0:00.
                    case Preparing:
                        if (audioService != null)
                            setTrackTitle(audioService.getNowPlayingText());
                        updatePlayPauseButtons(true);
                        resetTimeDisplay();
                        if (progressBar != null)
                            progressBar.setProgress(0);
                        setTimeCurrent("0:00");
                        break;
                    case Stopped:
                        resetProgress();
                        updatePlayPauseButtons(false);
                        resetTimeDisplay();
                        // Stopping clears a real title but leaves the no-track text in place.
                        if (statusText != null && !statusText.equals(getString(R.string.no_track)))
                            setTrackTitle("");
                        break;
                    case Playing:
                        refreshPlayerUi();
                        updatePlayPauseButtons(true);
                        resetTimeDisplay();
                        break;
                    case Paused:
                        updatePlayPauseButtons(false);
                        startBlinking();
                        break;
                    default:
                        break;
                }
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null)
                    adapter.notifyDataSetChanged();
                return;
            }
            
            if ("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED".equals(action))
            {
                if (progressBar != null)
                {
                    int position = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.SEEK_POSITION", 0);
                    progressBar.setProgress(position);
                    setTimeCurrent(FormatUtils.formatMilliseconds(position));
                }
                return;
            }
            
            if ("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
            {
                String text = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.NOW_PLAYING_TEXT");
                // An empty text becomes the no-track text; a new text is blanked when the service
                // is stopped and a title other than no-track is showing.
                if (text != null && text.length() != 0)
                {
                    if (audioService != null && audioService.getState() == AudioService.PlaybackState.Stopped
                            && statusText != null && !statusText.equals(getString(R.string.no_track)))
                        text = "";
                }
                else
                {
                    text = getString(R.string.no_track);
                }
                setTrackTitle(text);
                return;
            }
            
            // This condition holds only for the ERROR action, whose message replaces the title.
            if (!"com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED".equals(action)
                    && "com.mivorio.dev468896.app500418.broadcast.ERROR".equals(action))
            {
                String message = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
                if (message != null)
                    setTrackTitle(message);
            }
        }
    }
    
    // Brings the cache states of the playlist's items in line with the files on disk and the player
    final class CacheSyncTask extends AsyncTask
    {
        /**
         * The task reads the activity's fields from its worker thread, so it sees whatever
         * playlist and services are current when each line runs.
         */
        Audio409650 activity = Audio409650.this;
        
        @Override
        protected final Object doInBackground(Object[] params)
        {
            // Returns true when any cache entry was changed, which onPostExecute turns into a list
            // redraw. With the audio service it also corrects playing states; without it only the
            // downloaded flags are checked.
            Playlist currentPlaylist = activity.playlist;
            final AudioCacheService cache = activity.cacheService;
            boolean changed = false;
            if (currentPlaylist != null && cache != null)
            {
                boolean storageAvailable = StorageUtils.isStorageAvailable();
                boolean downloadAllowed = StorageUtils.isStreamAllowed();
                final AudioService audioService = activity.audioService;
                if (audioService != null)
                {
                    boolean samePlaylist = activity.playlist.isSamePlaylist(audioService.getPlaylist());
                    AudioItem playingItem = samePlaylist ? audioService.getCurrentItem() : AudioItem.empty();
                    int count = activity.playlist.size();
                    for (int i = 0; i < count && !isCancelled(); i++)
                    {
                        AudioItem item = activity.playlist.getItem(i);
                        if (item != null)
                        {
                            String url = item.uri;
                            boolean isPlayingItem = item.isSameAs(playingItem);
                            if (cache.contains(url))
                            {
                                CacheItem cacheItem = cache.getCacheItem(url);
                                if (cacheItem.downloaded)
                                {
                                    // A downloaded entry whose file is gone, or whose storage is
                                    // unavailable, is marked not downloaded; a file removed
                                    // outside the app is dropped this way.
                                    if (!(storageAvailable && activity.isCachedFilePresent(cache, cacheItem.fileName)))
                                    {
                                        cache.setDownloaded(url, false);
                                        changed = true;
                                    }
                                }
                                else if (cacheItem.status == CacheItem.CacheStatus.DOWNLOADED)
                                {
                                    // An entry with DOWNLOADED status but no flag gets the flag if
                                    // its file exists, otherwise status NONE.
                                    if (storageAvailable && activity.isCachedFilePresent(cache, cacheItem.fileName))
                                        cache.setDownloaded(url, true);
                                    else
                                        cache.setStatus(url, CacheItem.CacheStatus.NONE);
                                    changed = true;
                                }
                                CacheItem.CacheStatus state = cacheItem.status;
                                // Queued downloads resume only when StorageUtils allows streaming,
                                // and only for downloadable items that are not live streams.
                                if (downloadAllowed && state == CacheItem.CacheStatus.QUEUED)
                                {
                                    if (item.isDownloadable() && !item.type.isLiveStream())
                                        cache.download(item.uri, false);
                                }
                                else if ((state == CacheItem.CacheStatus.PLAYING || state == CacheItem.CacheStatus.STREAMING) && (!samePlaylist || !isPlayingItem))
                                {
                                    // A PLAYING or STREAMING mark on anything other than the
                                    // service's current item of this playlist becomes STOPPED.
                                    cache.setStatus(url, CacheItem.CacheStatus.STOPPED);
                                    changed = true;
                                }
                            }
                            // The current item gets STREAMING or PLAYING while playing and PAUSED
                            // while paused; in any other state it is left as is.
                            if (samePlaylist && isPlayingItem)
                            {
                                AudioCacheService service;
                                CacheItem.CacheStatus newState;
                                if (audioService.isPlaying())
                                {
                                    service = cache;
                                    if (audioService.isStreaming())
                                        newState = CacheItem.CacheStatus.STREAMING;
                                    else
                                        newState = CacheItem.CacheStatus.PLAYING;
                                }
                                else
                                {
                                    if (!audioService.isPaused())
                                        continue;
                                    service = cache;
                                    newState = CacheItem.CacheStatus.PAUSED;
                                }
                                service.setStatus(url, newState);
                                changed = true;
                            }
                        }
                    }
                }
                else
                {
                    // Without the service only the downloaded flags are reconciled; the continue
                    // statements skip entries that need no change, so changed is set only for real
                    // updates.
                    int count = activity.playlist.size();
                    for (int i = 0; i < count && !isCancelled(); i++)
                    {
                        AudioItem item = activity.playlist.getItem(i);
                        if (item != null)
                        {
                            String url = item.uri;
                            if (cache.contains(url))
                            {
                                CacheItem cacheItem = cache.getCacheItem(url);
                                if (cacheItem.downloaded)
                                {
                                    if (storageAvailable && activity.isCachedFilePresent(cache, cacheItem.fileName))
                                        continue;
                                    cache.setDownloaded(url, false);
                                }
                                else
                                {
                                    if (cacheItem.status != CacheItem.CacheStatus.DOWNLOADED)
                                        continue;
                                    if (storageAvailable && activity.isCachedFilePresent(cache, cacheItem.fileName))
                                        cache.setDownloaded(url, true);
                                    else
                                        cache.setStatus(url, CacheItem.CacheStatus.NONE);
                                }
                                changed = true;
                            }
                        }
                    }
                }
            }
            else if (activity.playlist != null)
            {
                AudioCacheService service = cache;
            }
            return changed;
        }
        
        @Override
        protected final void onCancelled()
        {
        }
        
        /**
         * Redraws the list only when something changed and the task was not cancelled, as onStop
         * does when it ends the screen's visible period.
         */
        @Override
        protected final void onPostExecute(Object result)
        {
            Boolean changed = (Boolean) result;
            if (!isCancelled() && changed && activity.recyclerView != null)
            {
                RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            }
        }
    }
}
