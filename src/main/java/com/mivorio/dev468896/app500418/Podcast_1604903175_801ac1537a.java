/*
 * Shows a podcast's episode list in a RecyclerView and drives playback, caching and sharing for
 * it. The playlist comes either straight from resource arrays or from a playlist-manager service
 * that loads, expands and saves it as JSON and answers through local broadcasts. The activity
 * binds to AudioService for playback and to AudioCacheService for downloads; the `playlist`,
 * `audioService` and `audioCacheService` fields are shared by the menus, the receivers and the
 * background CacheRefreshTask. onCreate builds or requests the playlist, onStart binds both
 * services and registers the four receivers, and onStop saves, unbinds and unregisters in reverse.
 * A per-track context menu and a track-info dialog, filled by an async metadata lookup, sit on top
 * of this.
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
 * Serves as the click listener for the player buttons and as the context-menu and item-click
 * listener handed to PlaylistAdapter2 in refreshAdapter, so every row and button event comes back
 * into this class.
 */
public class Podcast_1604903175_801ac1537a extends MivorioActivity
        implements View.OnClickListener, PlaylistAdapter2.ContextMenuListener,
                   PlaylistAdapter2.ItemClickListener {

    /**
     * Shared by all instances. When false, onCreateItemContextMenu offers no "download" or
     * "download and play" items for uncached remote tracks.
     */
    private static boolean allowCacheDownload = true;
    /**
     * Shared by every instance. isAdEnabled asks it with the key "none".
     */
    private static MivorioActivity.AdHelper adGate = new MivorioActivity.AdHelper();

    /**
     * Passed to ActivityUtils.getActivityTitle to build the fallback share text when a track
     * description comes out empty.
     */
    int selectedIndex = -1;
    /**
     * Holds the last non-negative old rotation reported to applyColors; -1 reports leave it
     * unchanged.
     */
    private int lastRotation;
    /**
     * Last text written to the track title view. It is saved as "StatusText" so onCreate can put
     * it back after recreation.
     */
    private String statusText;
    private AudioService audioService;
    private TextView trackTitleView;
    private TextView currentTimeView;
    private SeekBar seekBar;
    /**
     * A single lazily created toast that setRepeatMode reuses, so successive repeat-mode messages
     * go through one Toast object.
     */
    private Toast toast = null;
    /**
     * Alternates on each blinkTask tick; its value before the flip decides whether the
     * current-time view is shown or hidden.
     */
    private boolean blinkHelper = false;
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    /**
     * Created with the activity, so its runnables run on the UI thread; used to post dialog
     * changes from lookup callbacks.
     */
    private final Handler handler = new Handler();
    private MenuItem refreshMenuItem;
    /**
     * Set when a playlist expansion starts before the options menu exists; onCreateOptionsMenu
     * then calls updateRefreshMenuItem to show the progress action view. Saved across recreation.
     */
    private boolean startProgressWhenActionReady;
    /**
     * True when the playlist is expandable; decides whether onCreateOptionsMenu keeps the refresh
     * item or removes it.
     */
    private boolean needRefreshAction;
    /**
     * audioBound is true between onServiceConnected and onStop/disconnect; audioBinding covers the
     * gap after bindService, so onStart does not bind a second time before the connection arrives.
     */
    private boolean audioBound = false;
    private boolean audioBinding = false;
    /**
     * True while cacheConnection is connected; onStart uses it to choose between binding and
     * refreshing the already bound cache service.
     */
    private boolean cacheBound;
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    private boolean shareEnabled = true;
    private boolean shareMenuEnabled = true;
    /**
     * Screen rotation read from the default display at the end of onCreate; stays -1 if no display
     * is returned.
     */
    private int displayRotation = -1;
    /**
     * Track index from the launch intent's "AutoPlayTrack" extra, read only on a fresh start.
     * refreshAdapter or audioConnection plays it once and then resets it to -1.
     */
    private int autoPlayTrack = -1;
    private int defaultSeekValue = -536870913;
    private int buttonsView = -536870913;
    /**
     * Mirrors the service position into the seek bar and time text. It stops quietly when the
     * service or seek bar is null; onStop nulls seekBar, which ends the loop on its next run.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            AudioService svc = audioService;
            if (svc == null) {
                return;
            }
            SeekBar sb = seekBar;
            if (sb == null) {
                return;
            }
            int time = svc.getPosition();
            // A position of -1 means the service has none; the bar still receives -1 but the label
            // is set to "0:00" instead of being formatted.
            if (time != -1) {
                sb.setProgress(time);
                String formatted = FormatUtils.formatMilliseconds(time);
                setCurrentTimeText(formatted);
            } else {
                sb.setProgress(time);
                setCurrentTimeText("0:00");
            }
            // Reposts itself once a second, and only while the service reports playing, so pausing
            // or stopping ends the updates.
            if (svc.isPlaying()) {
                sb.postDelayed(progressUpdater, 1000L);
            }
        }
    };
    /**
     * Each tick flips the current-time label between VISIBLE and INVISIBLE, driven by blinkHelper;
     * it does nothing before the label has been looked up.
     */
    private BlinkTimer blinkTask = new BlinkTimer(new Runnable() {
        @Override
        public void run() {
            TextView ct = currentTimeView;
            if (ct != null) {
                if (blinkHelper) {
                    ct.setVisibility(View.VISIBLE);
                } else {
                    ct.setVisibility(View.INVISIBLE);
                }
                blinkHelper = !blinkHelper;
            }
        }
    });

    /**
     * Lower-cases the fixed prefix, so the result is "podcast_event".
     */
    private static String getEventName() {
        return "Podcast".toLowerCase() + "_event";
    }

    /**
     * External storage must be mounted before a track can be set as ringtone, notification or
     * alarm sound.
     */
    private static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * A device counts as a phone unless the TelephonyManager reports PHONE_TYPE_NONE; a null
     * manager also counts as a phone. setSoundFromItem refuses ringtones on non-phones.
     */
    private boolean isPhoneDevice() {
        TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        return tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Settings.System.canWrite exists only from API 23; below that the permission is granted at
     * install time, so the method returns true.
     */
    private boolean canWriteSettings() {
        boolean canWrite = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            canWrite = Settings.System.canWrite(this);
        } else {
            canWrite = true;
        }
        return canWrite;
    }

    /**
     * True only when the service is bound, a playlist exists and the service is playing the same
     * playlist. The audio receiver, prev and next all depend on it.
     */
    private boolean isPlaylistCurrent() {
        return (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()));
    }

    /**
     * Stores the first fully visible row, or 0 when findFirstCompletelyVisibleItemPosition returns
     * -1 (an empty list or no whole row visible). It also stores the playback state name and
     * current index. getPreferences(0) is private to this activity; commit writes synchronously.
     */
    private void saveListIndex() {
        if (layoutManager != null) {
            int listIndex = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (listIndex == -1) {
                listIndex = 0;
            }
            SharedPreferences sp = getPreferences(0);
            if (sp != null) {
                SharedPreferences.Editor editor = sp.edit();
                if (editor != null) {
                    editor.putInt("listIndex", listIndex);
                    Playlist p = playlist;
                    if (p != null) {
                        editor.putString("playerState", p.state.name());
                        editor.putInt("currentTrack", p.getCurrentIndex());
                    }
                    editor.commit();
                }
            }
        }
    }

    /**
     * Reads back the row saved by saveListIndex, defaulting to 0, and scrolls there;
     * refreshAdapter calls it after each adapter update.
     */
    private void restoreScrollPosition() {
        SharedPreferences sp = getPreferences(0);
        if (sp != null) {
            int listIndex = sp.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(listIndex);
            }
        }
    }

    /**
     * Supplies the shuffle mode applied to every playlist this activity builds, expands or
     * receives from the playlist manager.
     */
    private Playlist.ShuffleMode getShuffleMode() {
        Playlist.ShuffleMode mode = Playlist.ShuffleMode.SEQUENTIAL;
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

    /**
     * Repeat mode given to each playlist delivered by the playlist manager; a mode chosen earlier
     * with setRepeatMode is replaced on reload.
     */
    private static Playlist.RepeatMode getRepeatModeDefault() {
        return Playlist.RepeatMode.OFF;
    }

    /**
     * If the refresh item exists, its action view is expanded at once to show progress; otherwise
     * the request is deferred through startProgressWhenActionReady until onCreateOptionsMenu runs.
     */
    private void updateRefreshMenuItem() {
        if (refreshMenuItem != null) {
            MenuItemCompat.expandActionView(refreshMenuItem);
            startProgressWhenActionReady = false;
        } else {
            startProgressWhenActionReady = true;
        }
    }

    /**
     * Asks the playlist manager to rebuild the playlist from the four resource arrays and save the
     * result. The finished playlist comes back through the PLAYLIST_EXPANDED broadcast, which
     * PlaylistManagerReceiver handles.
     */
    private void expandPlaylist() {
        Intent i = new Intent("com.mivorio.dev468896.app500418.Podcast_1604903175_801ac1537a.PlaylistManager.action.EXPAND",
                null, getApplicationContext(), Podcast_1604903175_801ac1537a_PlaylistManager.class);

        // The expander gets the same fixed id, MANUAL source, shuffle mode, OFF repeat mode and
        // episode activity class as the non-expandable path in onCreate, so both paths produce
        // playlists that isSamePlaylist can compare.
        Playlist.PlaylistExpander pe = new Playlist.PlaylistExpander(this);
        pe.id = "Podcast_1604903175_801ac1537a/podcast_playlist_93";
        pe.source = Playlist.PlaylistSource.MANUAL;
        pe.shuffleMode = getShuffleMode();
        pe.repeatMode = Playlist.RepeatMode.OFF;
        pe.activityClassName = "com.mivorio.dev468896.app500418.Podcast_1604903175_801ac1537a_Episode";
        Playlist p = pe.build();
        // Replaces the manager's static current playlist; the receiver later reads the expanded
        // result back through getCurrentPlaylist.
        Podcast_1604903175_801ac1537a_PlaylistManager.setCurrentPlaylist(p);

        i.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILES_RES_ID",
                R.array.Podcast_1604903175_801ac1537a_track_files);
        i.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TITLES_RES_ID",
                R.array.Podcast_1604903175_801ac1537a_track_titles);
        i.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                R.array.Podcast_1604903175_801ac1537a_track_descriptions);
        i.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                R.array.Podcast_1604903175_801ac1537a_track_types);
        i.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME",
                "Podcast_1604903175_801ac1537a_playlist.json");
        i.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

        startService(i);
        updateRefreshMenuItem();
    }

    /**
     * Requests a load of the saved JSON playlist, passing maxAge in milliseconds. The result
     * arrives as PLAYLIST_LOADED, or as PLAYLIST_NOT_LOADED, which makes the receiver call
     * expandPlaylist.
     */
    private void startLoadPlaylist(long maxAge) {
        Intent i = new Intent("com.mivorio.dev468896.app500418.Podcast_1604903175_801ac1537a.PlaylistManager.action.LOAD",
                null, this, Podcast_1604903175_801ac1537a_PlaylistManager.class);
        i.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME",
                "Podcast_1604903175_801ac1537a_playlist.json");
        i.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(i);
    }

    /**
     * Creates the adapter on the first call, passing this activity as all three listeners; later
     * calls only swap in the current playlist and cache. It then restores the scroll position and
     * handles any pending auto-play, which needs both a playlist and a bound service.
     */
    private void refreshAdapter() {
        if (recyclerView == null) {
            return;
        }
        if (recyclerView.getAdapter() == null) {
            PlaylistAdapter2 adapter = new PlaylistAdapter2(this, this, this, playlist,
                    audioCacheService, R.layout.podcast_list_row_podcast_1604903175_801ac1537a);
            recyclerView.setAdapter(adapter);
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
        boolean isCurrent = false;
        if (playlist != null && audioService != null) {
            // An explicit auto-play track starts only when the service is stopped, or paused on a
            // different playlist, so playback already under way is not interrupted. The index is
            // cleared whether or not it played.
            if (autoPlayTrack >= 0) {
                isCurrent = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !isCurrent)) {
                    playTrackAt(autoPlayTrack);
                }
                autoPlayTrack = -1;
            } else if (!autoPlayPending) {
                return;
            } else {
                isCurrent = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !isCurrent)) {
                    playTrackAt(0);
                }
            }
            autoPlayPending = false;
        }
    }

    /**
     * Maps a RingtoneManager type to its display name for toasts; any other value throws
     * IllegalArgumentException.
     */
    private String getSoundTypeName(int soundType) {
        int stringId;
        switch (soundType) {
            case RingtoneManager.TYPE_RINGTONE:
                stringId = R.string.ringtone;
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                stringId = R.string.notification_sound;
                break;
            case RingtoneManager.TYPE_ALARM:
                stringId = R.string.alarm_sound;
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + String.valueOf(soundType));
        }
        return getString(stringId);
    }

    /**
     * Checks run in order: storage mounted, playlist present, valid index, not a live stream, and
     * for ringtones a phone device. Only then are the item, the playlist folder and the sound type
     * handed to SetRingtoneService. Each failed check shows its own toast.
     */
    private void setSoundFromItem(int position, int whichSound) {
        if (isExternalStorageMounted()) {
            Playlist p = playlist;
            if (p != null) {
                AudioItem item = null;
                if (p.isValidIndex(position)) {
                    item = p.getItem(position);
                }
                if (item != null) {
                    if (item.type.isLiveStream()) {
                        Toast toast = Toast.makeText(this,
                                getString(R.string.unable_to_set_live_stream, getSoundTypeName(whichSound)),
                                Toast.LENGTH_LONG);
                        toast.show();
                        return;
                    }
                    if (!isPhoneDevice() && whichSound == RingtoneManager.TYPE_RINGTONE) {
                        Toast toast = Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG);
                        toast.show();
                        return;
                    }
                    Intent i = new Intent(this, SetRingtoneService.class);
                    i.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.AUDIO_ITEM", item);
                    i.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.AUDIO_FOLDER", p.folder);
                    i.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_TYPE", whichSound);
                    startService(i);
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast toast = Toast.makeText(this,
                    getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(whichSound)),
                    Toast.LENGTH_LONG);
            toast.show();
        }
    }

    /**
     * Group and track remembered while a permission dialog, system prompt or settings screen is
     * open. Groups 1, 2 and 3 mean ringtone, notification and alarm and double as permission
     * request codes. Both are reset to -1 when the flow ends in any way.
     */
    private int pendingPermissionGroup = -1;
    private int pendingPermissionItem = -1;

    /**
     * Shows a confirmation; OK opens the system write-settings screen for this package with
     * request code 50, and onActivityResult continues from there. Cancel, back or dismissal clears
     * the pending pair.
     */
    private void requestWriteSettingsPermission(final int group, final int item) {
        pendingPermissionGroup = group;
        pendingPermissionItem = item;
        showConfirmDialog(getString(R.string.write_settings_permission_request),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                Intent i = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                i.setData(Uri.parse("package:com.mivorio.dev468896.app500418"));
                                startActivityForResult(i, 50);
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
                    public void onCancel(DialogInterface dialog) {
                        pendingPermissionGroup = -1;
                        pendingPermissionItem = -1;
                    }
                });
    }

    /**
     * Second step of setting a sound: checks WRITE_EXTERNAL_STORAGE. When it is missing, the
     * method shows a rationale dialog first or requests it directly, using the group as request
     * code, and onRequestPermissionsResult finishes the job. When it is granted, the group is
     * mapped to a sound type and the pending pair is cleared.
     */
    private void setSoundFromItemPermission(int group, int item) {
        pendingPermissionGroup = group;
        pendingPermissionItem = item;
        String requestedPermission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        if (ContextCompat.checkSelfPermission(this, requestedPermission) !=
                PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    requestedPermission)) {
                showConfirmDialog(getString(R.string.file_save_permission_request),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        ActivityCompat.requestPermissions(Podcast_1604903175_801ac1537a.this,
                                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                pendingPermissionGroup);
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
                            public void onCancel(DialogInterface dialog) {
                                pendingPermissionGroup = -1;
                                pendingPermissionItem = -1;
                            }
                        });
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{requestedPermission},
                        group);
            }
        } else {
            switch (group) {
                case 1:
                    setSoundFromItem(item, RingtoneManager.TYPE_RINGTONE);
                    break;
                case 2:
                    setSoundFromItem(item, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                case 3:
                    setSoundFromItem(item, RingtoneManager.TYPE_ALARM);
                    break;
                default:
                    break;
            }
            pendingPermissionGroup = -1;
            pendingPermissionItem = -1;
        }
    }

    /**
     * Both buttons share one listener, which tells them apart by the which argument
     * (BUTTON_POSITIVE or BUTTON_NEGATIVE); the cancel listener covers dismissal without a button.
     */
    private void showConfirmDialog(String prompt, DialogInterface.OnClickListener listener,
                                   DialogInterface.OnCancelListener cancelListener) {
        new AlertDialog.Builder(this).setMessage(prompt)
                .setPositiveButton(android.R.string.ok, listener)
                .setNegativeButton(android.R.string.cancel, listener)
                .setOnCancelListener(cancelListener).create().show();
    }

    /**
     * Looks the view up lazily and keeps it, so calls made before the layout has the view do
     * nothing rather than throw.
     */
    private void setCurrentTimeText(String timeText) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(timeText);
        }
    }

    /**
     * True when the playlist is managed through the playlist manager (load, expand, save); false
     * when onCreate builds it directly from resources. Kept across recreation.
     */
    private boolean playlistExpandable;
    /**
     * Requests that track 0 be played once both the playlist and the service are ready; onCreate
     * clears it.
     */
    private boolean autoPlayPending;

    @Override
    protected String getActivityType() {
        return "Podcast";
    }

    @Override
    protected String getActivityTitle() {
        return getString(R.string.Podcast_1604903175_801ac1537a_activity_title);
    }

    @Override
    protected void setContentLayout() {
        setContentView(R.layout.audio_main);
    }

    /**
     * The list of activity class names comes from the string array resource activity_000_classes.
     */
    @Override
    public String[] getActivityClasses() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isAdEnabled() {
        return adGate.isEnabled(this, "none");
    }

    @Override
    protected boolean isHomeActivity() {
        return false;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Adds the banner into contentAdLayout after the base class has done its own loading.
     */
    @Override
    public void loadAds() {
        super.loadAds();

        AdLoader.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    @Override
    protected void onUserLeaveHint() {
    }

    /**
     * True from onRetainCustomNonConfigurationInstance until the next onPause; that is, only while
     * a configuration change is in progress.
     */
    private boolean retainedInstance;

    /**
     * Records the previous rotation unless it is the -1 marker.
     */
    @Override
    protected void applyColors(int oldRotation, int newRotation) {
        if (oldRotation != -1) {
            lastRotation = oldRotation;
        }
    }

    /**
     * Sets up the list before any adapter exists, restores dialog and refresh state from a saved
     * bundle, then either builds the playlist at once or asks the playlist manager for it. The
     * manager is left alone when it is already loading or expanding.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        broadcastManager = LocalBroadcastManager.getInstance(this);
        setActivityTitle(R.string.Podcast_1604903175_801ac1537a_activity_title);
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        boolean dialogPending;
        if (savedInstanceState != null) {
            // A restored dialog is pending either when the info dialog was showing or when a
            // lookup was in progress, as shown by a saved "GettingTrackInfo" item.
            dialogPending = savedInstanceState.getBoolean("ShowingTrackInfo");
            showingTrackInfo = dialogPending;
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            pendingItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            if (pendingItem != null) {
                dialogPending = true;
            }
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            startProgressWhenActionReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        } else {
            dialogPending = false;
        }
        Intent intent = getIntent();
        // Launch extras are read only on a fresh start, so a recreated activity does not replay
        // the auto-play request.
        if ((intent != null) && (savedInstanceState == null)) {
            autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }
        autoPlayPending = false;
        // When the manager is busy, its result will arrive by broadcast, so no new request is
        // made.
        if (!Podcast_1604903175_801ac1537a_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Podcast_1604903175_801ac1537a_track_types,
                    R.array.Podcast_1604903175_801ac1537a_track_files);
            // Expandable playlists are loaded from the saved JSON file first; a
            // PLAYLIST_NOT_LOADED answer makes the receiver fall back to expandPlaylist.
            if (playlistExpandable) {
                needRefreshAction = true;
                // Load without age limit while a track info dialog is being restored
                startLoadPlaylist(!showingTrackInfo && !dialogPending ? 86400000L : 0L);
            } else {
                // A non-expandable playlist is built synchronously from the four resource arrays
                // and shown at once, without the playlist manager.
                Playlist.PlaylistExpander pe = new Playlist.PlaylistExpander(this);
                pe.id = "Podcast_1604903175_801ac1537a/podcast_playlist_93";
                Playlist.PlaylistExpander expander = pe.addTracks(this,
                        R.array.Podcast_1604903175_801ac1537a_track_files,
                        R.array.Podcast_1604903175_801ac1537a_track_titles,
                        R.array.Podcast_1604903175_801ac1537a_track_descriptions,
                        R.array.Podcast_1604903175_801ac1537a_track_types);
                expander.source = Playlist.PlaylistSource.MANUAL;
                expander.shuffleMode = getShuffleMode();
                expander.repeatMode = Playlist.RepeatMode.OFF;
                expander.activityClassName = "com.mivorio.dev468896.app500418.Podcast_1604903175_801ac1537a_Episode";
                playlist = expander.build();
                refreshAdapter();
            }
        } else {
            // On a fresh start there is no saved flag, so the expandable check is redone; the
            // refresh action follows it. If an expansion is running, the refresh progress is
            // shown.
            if (savedInstanceState == null) {
                needRefreshAction = playlistExpandable = Playlist.isExpandable(this,
                        R.array.Podcast_1604903175_801ac1537a_track_types,
                        R.array.Podcast_1604903175_801ac1537a_track_files);
            }
            if (Podcast_1604903175_801ac1537a_PlaylistManager.isExpanding(this)) {
                updateRefreshMenuItem();
            }
        }
        // Makes the hardware volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        AdLoader.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));
        Display defaultDisplay = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        if (defaultDisplay != null) {
            displayRotation = defaultDisplay.getRotation();
        }
    }

    /**
     * Reads the player type, then binds AudioService and starts and binds AudioCacheService unless
     * already done. Each of the four receivers is registered only while its field is null, so a
     * repeated onStart does not register twice; onStop unregisters them and sets them back to
     * null.
     */
    @Override
    public void onStart() {
        super.onStart();
        playerType = PodcastPreferences.getPlayerType(this);
        if (!audioBound && !audioBinding) {
            // audioBinding is set before bindService, so the guard holds until onServiceConnected
            // sets audioBound.
            audioBinding = true;
            Intent i = new Intent("com.mivorio.dev468896.app500418.audio.action.START", null, this,
                    AudioService.class);
            i.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
            bindService(i, audioConnection, Context.BIND_AUTO_CREATE);
        }
        // cacheStarted keeps a second onStart from starting and binding again before
        // cacheConnection connects. onStop resets it together with cacheBound.
        if (!cacheBound && !cacheStarted) {
            cacheStarted = true;
            Intent i = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.START", null,
                    getApplicationContext(), AudioCacheService.class);
            // Starting the service as well as binding to it keeps it running after this activity
            // unbinds in onStop.
            startService(i);
            bindService(i, cacheConnection, Context.BIND_IMPORTANT | Context.BIND_AUTO_CREATE);
        } else if (cacheBound && audioCacheService != null) {
            AudioCacheService svc = audioCacheService;
            svc.mergeAndDelete("audio_cache.dat");
            svc.setCurrentFile("Podcast_1604903175_801ac1537a_cache.dat");
        }
        // Cache broadcasts drive list redraws, delete toasts, refreshes after a cache file is
        // loaded, and error toasts in AudioCacheServiceReceiver.
        if (cacheReceiver == null) {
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
                broadcastManager.registerReceiver(cacheReceiver, filter);
            }
        }
        // Playback broadcasts are filtered in AudioServiceReceiver to those concerning this
        // activity's playlist.
        if (audioReceiver == null) {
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
            IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev468896.app500418.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new SetRingtoneReceiver();
            if (ringtoneReceiver != null) {
                broadcastManager.registerReceiver(ringtoneReceiver, filter);
            }
        }
        // Results of the LOAD, EXPAND and SAVE requests arrive here; these receivers handle the
        // playlist while it is held by the manager.
        if (playlistReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.Podcast_1604903175_801ac1537a.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev468896.app500418.Podcast_1604903175_801ac1537a.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev468896.app500418.Podcast_1604903175_801ac1537a.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev468896.app500418.Podcast_1604903175_801ac1537a.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev468896.app500418.Podcast_1604903175_801ac1537a.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new PlaylistManagerReceiver();
            if (playlistReceiver != null) {
                broadcastManager.registerReceiver(playlistReceiver, filter);
            }
        }
    }

    /**
     * Saves an expandable playlist unless the manager is already saving or expanding, then cancels
     * the refresh task, unbinds both services, unregisters the receivers and drops the cached
     * views. The cache is detached from the adapter before it is released, so the list does not
     * keep using it.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (playlistExpandable) {
            if (!Podcast_1604903175_801ac1537a_PlaylistManager.isSavingOrExpanding(this)) {
                saveCurrentPlaylist();
            }
        }
        CacheRefreshTask task = cacheRefreshTask;
        if (task != null) {
            task.cancel(true);
            cacheRefreshTask = null;
        }
        if (audioBound) {
            unbindService(audioConnection);
            audioBound = false;
            audioBinding = false;
        }
        // recyclerView is set in onCreate, so only the adapter can still be missing here.
        PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
        if (adapter != null) {
            adapter.setCache((CacheSnapshot) null);
        }
        AudioCacheService svc = audioCacheService;
        AudioCacheService.release(this, svc);
        if (cacheBound) {
            unbindService(cacheConnection);
            cacheBound = false;
            cacheStarted = false;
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
        // Dropping these views ends progressUpdater at its next run; setTrackTitle looks the title
        // view up again when needed.
        trackTitleView = null;
        seekBar = null;
        resetRefreshState();
    }

    /**
     * Saves the scroll position on every pause; refreshAdapter restores it.
     */
    @Override
    public void onPause() {
        super.onPause();
        saveListIndex();
        retainedInstance = false;
    }

    /**
     * Cancels any running track-info lookup and drops the pending item and service reference
     * before the base teardown.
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
     * Default player type; onStart replaces it with the value from PodcastPreferences.
     */
    private PlayerType playerType = PlayerType.STREAM;

    /**
     * Request codes 1 to 3 are the groups passed by setSoundFromItemPermission. Each one retries
     * the stored track with its sound type, but only when the first result is PERMISSION_GRANTED.
     * Other codes go to the base class, and the pending pair is cleared in every case.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 1:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setSoundFromItem(pendingPermissionItem, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case 2:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setSoundFromItem(pendingPermissionItem, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case 3:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setSoundFromItem(pendingPermissionItem, RingtoneManager.TYPE_ALARM);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
        pendingPermissionGroup = -1;
        pendingPermissionItem = -1;
    }

    /**
     * Request code 50 is the write-settings screen opened by requestWriteSettingsPermission. If
     * writing is now allowed and a request is pending, the flow continues with the
     * storage-permission step; otherwise the pending pair is dropped.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 50:
                if (canWriteSettings()) {
                    if (pendingPermissionGroup != -1 && pendingPermissionItem != -1) {
                        setSoundFromItemPermission(pendingPermissionGroup, pendingPermissionItem);
                    }
                } else {
                    pendingPermissionGroup = -1;
                    pendingPermissionItem = -1;
                }
                break;
            default:
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Runs only for expandable playlists when the activity comes back from stopped. An EXPANDED
     * status triggers a new expansion; a SAVED status triggers a reload limited to one day.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            AdLoader.reset();
            PlaylistStatus ps = Podcast_1604903175_801ac1537a_PlaylistManager.readStatus(this);
            if (ps == PlaylistStatus.EXPANDED) {
                expandPlaylist();
                return;
            }
            if (ps == PlaylistStatus.SAVED) {
                startLoadPlaylist(86400000L); // 1 day
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * The keys written here are the ones onCreate reads. The dialog's scroll offset is captured
     * only while the info dialog is showing and its view exists.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (pendingItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingItem);
        }
        outState.putString("LastBad7Html", lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
            View sv = trackInfoView.findViewById(R.id.scrollview);
            if (sv != null) {
                trackInfoScrollY = sv.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", startProgressWhenActionReady);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Marks that the activity is being recreated for a configuration change; onPause clears the
     * mark.
     */
    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        retainedInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    // Menu items use the track position as item id and the action as group id.
    @Override
    public void onCreateItemContextMenu(ContextMenu menu, int position) {
        // Builds the menu only for a valid index. Uncached remote tracks get download, cancel and
        // stream items; local or cached tracks get play and delete items. Both kinds get pause,
        // stop and rewind when this track is the service's current one. Without a bound cache
        // service, only Share can be added.
        Playlist p = playlist;
        if (p != null && p.isValidIndex(position)) {
            AudioItem item = p.getItem(position);
            if (item != null) {
                menu.setHeaderTitle(item.title);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            AudioCacheService cacheStatus = audioCacheService;
            if (cacheStatus != null) {
                boolean playItem = true;
                // The download and stream branch applies only to remote items that are not local
                // files and not yet cached.
                if (item != null && item.isRemote() &&
                        !item.isLocalFile() && !cacheStatus.isCached(item.uri)) {
                    if (allowCacheDownload) {
                        CacheItem.CacheStatus status = cacheStatus.getStatus(item.uri);
                        // Downloading is offered unless the track is already queued, downloading,
                        // downloaded or playing; download-and-play is also withheld while it is
                        // streaming.
                        boolean canDownload = status != CacheItem.CacheStatus.QUEUED
                                && status != CacheItem.CacheStatus.DOWNLOADING
                                && status != CacheItem.CacheStatus.DOWNLOADED
                                && status != CacheItem.CacheStatus.PLAYING;
                        if (canDownload) {
                            if (cacheStatus.getStatus(item.uri) != CacheItem.CacheStatus.STREAMING) {
                                menu.add(11, position, 0, R.string.audio_context_menu_download_and_play);
                            }
                            menu.add(12, position, 0, R.string.audio_context_menu_download);
                        }
                    }
                    if (cacheStatus.getStatus(item.uri) == CacheItem.CacheStatus.DOWNLOADING) {
                        menu.add(13, position, 0, R.string.audio_context_menu_cancel_download);
                    }
                    CacheItem.CacheStatus streamStatus = cacheStatus.getStatus(item.uri);
                    // Streaming is offered unless the track is already streaming, downloading,
                    // downloaded or playing.
                    boolean canStream = streamStatus != CacheItem.CacheStatus.STREAMING
                            && streamStatus != CacheItem.CacheStatus.DOWNLOADING
                            && streamStatus != CacheItem.CacheStatus.DOWNLOADED
                            && streamStatus != CacheItem.CacheStatus.PLAYING;
                    if (canStream) {
                        menu.add(14, position, 0, R.string.audio_context_menu_stream);
                    }
                    // playItem stays true only when the service is bound, is playing this playlist
                    // and is on this position.
                    if (audioService == null || !p.isSamePlaylist(audioService.getPlaylist()) ||
                            !p.isCurrentIndex(position)) {
                        playItem = false;
                    }
                    // playItem being true implies audioService is non-null, so these calls cannot
                    // meet a null service.
                    if (playItem && audioService.isPlaying()) {
                        menu.add(16, position, 0, R.string.audio_context_menu_pause);
                    }
                    if (playItem && (audioService.isPlaying() || audioService.isPaused())) {
                        menu.add(17, position, 0, R.string.audio_context_menu_stop);
                        if (audioService != null && audioService.getPosition() > 0) {
                            menu.add(18, position, 0, R.string.audio_context_menu_rewind);
                        }
                    } else if (cacheStatus.getPosition(item.uri) > 0) {
                        menu.add(18, position, 0, R.string.audio_context_menu_rewind);
                    }
                } else {
                    if (audioService == null || !p.isSamePlaylist(audioService.getPlaylist()) ||
                            !p.isCurrentIndex(position)) {
                        playItem = false;
                    }
                    // The state comes from the playlist, not the service; Play is offered unless
                    // this exact track is current and Playing.
                    AudioService.PlaybackState state = p.state;
                    if (!playItem || (state != AudioService.PlaybackState.Playing)) {
                        menu.add(15, position, 0, R.string.audio_context_menu_play);
                    }
                    if (playItem) {
                        if (state == AudioService.PlaybackState.Playing ||
                                state == AudioService.PlaybackState.Preparing) {
                            menu.add(16, position, 0, R.string.audio_context_menu_pause);
                        }
                        if (state != AudioService.PlaybackState.Stopped) {
                            menu.add(17, position, 0, R.string.audio_context_menu_stop);
                        }
                        if (audioService != null && audioService.getPosition() > 0) {
                            menu.add(18, position, 0, R.string.audio_context_menu_rewind);
                        }
                    } else if (cacheStatus.getPosition(item.uri) > 0) {
                        menu.add(18, position, 0, R.string.audio_context_menu_rewind);
                    }
                    if (item != null && cacheStatus.isCached(item.uri)) {
                        menu.add(19, position, 0, R.string.audio_context_menu_delete);
                    }
                }
            }
            // Share is added for every valid position when shareEnabled is set, whatever the cache
            // state.
            if (shareEnabled) {
                menu.add(4, position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * The item id holds the track position and the group id holds the action, as set in
     * onCreateItemContextMenu; an id of -1 belongs to the base class. Each case rereads the
     * playlist, because a broadcast may have replaced it since the menu opened.
     */
    @Override
    public boolean onContextItemSelected(MenuItem menuItem) {
        int position = menuItem.getItemId();
        if (position == -1) {
            return super.onContextItemSelected(menuItem);
        }
        Intent i;
        switch (menuItem.getGroupId()) {
            // Download and play: builds a PendingIntent that starts AudioService playing this
            // track and hands it to the cache service to fire after the download. Without a bound
            // cache service, the same data goes in a DOWNLOAD intent with AUTOPLAY set. Live
            // streams and local items are skipped.
            case 11: {
                Playlist p = playlist;
                if (p != null) {
                    AudioItem item = p.getItem(position);
                    if (item != null) {
                        if (item.isRemote() && !item.type.isLiveStream()) {
                            // A fresh request code keeps pending intents for different tracks from
                            // being treated as the same PendingIntent and overwriting each other's
                            // extras.
                            int requestCode = RequestCodes.next();
                            PendingIntent pendingIntent = createPlayPendingIntent(this, p,
                                    position, item.title, requestCode);
                            if (pendingIntent != null) {
                                AudioCacheService cacheStatus = audioCacheService;
                                if (cacheStatus != null) {
                                    cacheStatus.download(item.uri, false, true, pendingIntent);
                                } else {
                                    i = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD",
                                            null, getApplicationContext(), AudioCacheService.class);
                                    i.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", item.uri);
                                    i.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", true);
                                    i.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY_INTENT", pendingIntent);
                                    startService(i);
                                }
                                getEventName();
                                getString(R.string.Podcast_1604903175_801ac1537a_activity_title);
                            } else {
                                Toast toast = Toast.makeText(this,
                                        R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG);
                                toast.show();
                            }
                        }
                    }
                }
            }
            break;
            // Plain download: the same as action 11 without the autoplay intent, and AUTOPLAY is
            // false when the service has to be started instead.
            case 12: {
                AudioCacheService cacheStatus = audioCacheService;
                Playlist p = playlist;
                if (p != null) {
                    AudioItem item = p.getItem(position);
                    if (item != null) {
                        if (item.isRemote() && !item.type.isLiveStream()) {
                            if (cacheStatus != null) {
                                cacheStatus.download(item.uri, false);
                            } else {
                                i = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(), AudioCacheService.class);
                                i.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", item.uri);
                                i.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
                                startService(i);
                            }
                        }
                    }
                }
            }
            break;
            // Cancelling needs the bound cache service; with no binding, the selection does
            // nothing.
            case 13: {
                Playlist p = playlist;
                AudioCacheService cacheStatus = audioCacheService;
                if (p != null && cacheStatus != null) {
                    AudioItem item = p.getItem(position);
                    if (item != null) {
                        cacheStatus.cancelDownload(item.uri);
                    }
                }
            }
            break;
            // Stream (14) and Play (15) both go through playTrackAt, which resumes from any cached
            // position.
            case 14: {
                playTrackAt(position);
                getEventName();
                getString(R.string.Podcast_1604903175_801ac1537a_activity_title);
            }
            break;
            case 15: {
                playTrackAt(position);
                getEventName();
                getString(R.string.Podcast_1604903175_801ac1537a_activity_title);
            }
            break;
            // Pause is sent only if the service is still on this playlist and position; the
            // playback state may have changed since the menu was built.
            case 16: { // Pause
                Playlist p = playlist;
                if (audioService != null && p != null &&
                        p.isSamePlaylist(audioService.getPlaylist()) && p.isCurrentIndex(position)) {
                    audioService.playerType = 2;
                    audioService.setAutoPlay(true);
                    i = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(i);
                }
            }
            break;
            case 17: { // Stop
                Playlist p = playlist;
                if (audioService != null && p != null &&
                        p.isSamePlaylist(audioService.getPlaylist()) && p.isCurrentIndex(position)) {
                    audioService.playerType = 2;
                    audioService.setAutoPlay(true);
                    i = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(i);
                }
            }
            break;
            // For the current track, the service seeks to 0 and the cached position is cleared.
            // For any other track, only the cached position is cleared, and that needs the cache
            // service. The list is redrawn only when one of these happened.
            case 18: { // Rewind
                Playlist p = playlist;
                AudioCacheService cacheStatus = audioCacheService;
                if (audioService != null && p != null) {
                    boolean rewound = false;
                    if (p.isSamePlaylist(audioService.getPlaylist()) && p.isCurrentIndex(position)) {
                        audioService.playerType = 2;
                        audioService.setAutoPlay(true);
                        audioService.seekTo(0);
                        if (cacheStatus != null) {
                            cacheStatus.setPosition(p.getUri(position), 0);
                        }
                        rewound = true;
                    } else if (cacheStatus != null) {
                        cacheStatus.setPosition(p.getUri(position), 0);
                        rewound = true;
                    }
                    if (rewound) {
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            }
            break;
            // Deletes through the bound cache service, or through a DELETE intent when it is not
            // bound. The DELETED broadcast then shows a toast.
            case 19: { // Delete
                Playlist p = playlist;
                if (p != null) {
                    AudioItem item = p.getItem(position);
                    if (item != null) {
                        AudioCacheService cacheStatus = audioCacheService;
                        if (cacheStatus == null) {
                            i = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null,
                                    getApplicationContext(), AudioCacheService.class);
                            i.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", item.uri);
                            startService(i);
                        } else {
                            cacheStatus.delete(item.uri);
                        }
                    }
                }
            }
            break;
            // Setting a sound checks write-settings access first; without it the settings screen
            // flow runs, and onActivityResult resumes with the storage-permission step.
            case 1: // Set Ringtone
                if (ringtoneEnabled) {
                    if (canWriteSettings()) {
                        setSoundFromItemPermission(1, position);
                    } else {
                        requestWriteSettingsPermission(1, position);
                    }
                }
                break;
            case 2: // Set Notification Tone
                if (notificationEnabled) {
                    if (canWriteSettings()) {
                        setSoundFromItemPermission(2, position);
                    } else {
                        requestWriteSettingsPermission(2, position);
                    }
                }
                break;
            case 3: // Set Alarm Tone
                if (alarmEnabled) {
                    if (canWriteSettings()) {
                        setSoundFromItemPermission(3, position);
                    } else {
                        requestWriteSettingsPermission(3, position);
                    }
                }
                break;
            // The share text comes from buildTrackDescription; if that is empty, the generic
            // "listening to" text with the activity title is used. No chooser is started when
            // there is no playlist or no item.
            case 4: { // Share
                if (shareEnabled) {
                    Playlist p = playlist;
                    Intent shareIntent = null;
                    if (p != null) {
                        AudioItem item = p.getItem(position);
                        if (item != null) {
                            String message = buildTrackDescription(item);
                            if (message.length() == 0) {
                                String activityTitle = ActivityUtils.getActivityTitle(this, this.selectedIndex);
                                message = getString(R.string.listening_to, activityTitle);
                            }
                            shareIntent = new Intent(Intent.ACTION_SEND);
                            shareIntent.setType("text/plain");
                            shareIntent.putExtra(Intent.EXTRA_TEXT, message);
                        } else {
                            Toast toast = Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG);
                            toast.show();
                        }
                    } else {
                        Toast toast = Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG);
                        toast.show();
                    }
                    if (shareIntent != null) {
                        startActivity(shareIntent);
                    }
                }
            }
            break;
            // Stores the item and shows the progress dialog; onPrepareDialog for
            // DIALOG_GETTING_TRACK_INFO then starts the lookup.
            case 6: { // Track info
                Playlist p = playlist;
                if (p != null) {
                    AudioItem item = p.getItem(position);
                    if (item != null) {
                        pendingItem = item;
                        showDialog(DIALOG_GETTING_TRACK_INFO);
                    }
                }
            }
            break;
            default:
                return super.onContextItemSelected(menuItem);
        }
        // Every handled group reports the selection as consumed, even when its checks made it do
        // nothing.
        return true;
    }

    /**
     * True while the info dialog is on screen; cleared by its OK button or by cancelling it.
     * onPrepareDialog fills the dialog only while this is true.
     */
    boolean showingTrackInfo;
    /**
     * Vertical scroll of the info dialog, saved in instance state and applied after the
     * description is laid out; showTrackInfo resets it to 0 for a new dialog.
     */
    int trackInfoScrollY;
    /**
     * These strings are filled by populateTrackInfo, saved across recreation and shown by
     * onPrepareDialog; an empty or null value hides its section.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Non-null while a lookup is requested or running; showTrackInfo and the progress dialog's
     * cancel clear it.
     */
    AudioItem pendingItem;
    /**
     * The running lookup task, kept so it can be cancelled from the progress dialog or onDestroy.
     */
    TrackInfoTask infoTask;
    /**
     * Uri of the last live stream whose lookup returned the empty result; later requests for the
     * same uri skip the download. volatile makes writes from any thread visible to others.
     */
    volatile String lastBadHtml;
    private View trackInfoView;

    /**
     * Clears the task and pending item at once, then on the UI thread removes the progress dialog,
     * fills the fields and shows the info dialog with its scroll reset to the top.
     */
    private void showTrackInfo(final AudioItem item, final DownloadResult info) {
        infoTask = null;
        pendingItem = null;
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    removeDialog(DIALOG_GETTING_TRACK_INFO);
                    populateTrackInfo(item, info);
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(DIALOG_TRACK_INFO);
                    isNewBadHtml(item.uri);
                }
            });
        }
    }

    /**
     * With no result, or the DownloadResult.empty() instance compared by reference, only the title
     * and description are shown. Otherwise the song title follows the item title after a blank
     * line, for example "Show" and "Song" give "Show", an empty line, then "Song". Five lines of
     * stream status go into the status text. Artist, album and year are always set empty, which
     * hides those sections.
     */
    private void populateTrackInfo(AudioItem item, DownloadResult info) {
        if (info == null || info == DownloadResult.empty()) {
            trackInfoTitle = item.title;
            trackInfoShoutcast = "";
        } else {
            String nl = System.getProperty("line.separator");
            String titleText1 = info.getSongTitle();
            if (titleText1.length() > 0) {
                trackInfoTitle = item.title + nl + nl + titleText1;
            } else {
                trackInfoTitle = item.title;
            }
            StringBuilder sb = new StringBuilder();
            sb.append(getString(info.online != 0 ? R.string.metadata_status_online :
                    R.string.metadata_status_offline)).append(nl);
            sb.append(getString(R.string.metadata_current_listeners,
                    info.currentListeners, info.uniqueListeners)).append(nl);
            sb.append(getString(R.string.metadata_peak_listeners, info.peakListeners)).append(nl);
            sb.append(getString(R.string.metadata_max_listeners, info.maxListeners)).append(nl);
            sb.append(getString(R.string.metadata_bitrate, info.bitrate));
            trackInfoShoutcast = sb.toString();
        }
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.description;
    }

    /**
     * Ids for the managed showDialog/removeDialog mechanism; onCreateDialog builds and
     * onPrepareDialog fills the dialog for each.
     */
    static final int DIALOG_TRACK_INFO = 2;
    static final int DIALOG_GETTING_TRACK_INFO = 3;

    /**
     * Called once per id until removeDialog discards it. The info dialog's view is kept in
     * trackInfoView for onPrepareDialog to fill, and leaving it by OK or cancel clears
     * showingTrackInfo. Cancelling the progress dialog cancels the lookup.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case DIALOG_TRACK_INFO: {
                LayoutInflater inflater = LayoutInflater.from(this);
                trackInfoView = inflater.inflate(R.layout.audio_track_info, null);

                dialog = new AlertDialog.Builder(this).setCancelable(true).setView(trackInfoView)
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
            }
            break;
            case DIALOG_GETTING_TRACK_INFO: {
                ProgressDialog pd = new ProgressDialog(this);
                dialog = pd;
                pd.setMessage(getString(R.string.getting_track_info));
                pd.setIndeterminate(true);
                pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // The progress dialog is removed only when a task is running; removing it
                        // lets the next showDialog create and prepare it again.
                        if (infoTask != null) {
                            infoTask.cancel(true);
                            infoTask = null;
                            pendingItem = null;
                            removeDialog(DIALOG_GETTING_TRACK_INFO);
                        }
                    }
                });
            }
            break;
            default:
                dialog = super.onCreateDialog(id);
        }
        return dialog;
    }

    /**
     * Runs before every display, including the automatic re-show after recreation. The info dialog
     * is filled only while showingTrackInfo is set; each section shows its heading, divider and
     * text when its value is non-empty and hides all three otherwise.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        switch (id) {
            case DIALOG_TRACK_INFO: {
                if (!showingTrackInfo || trackInfoView == null) {
                    return;
                }
                TextView tv = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (tv != null) {
                    // An empty or missing title shows the track_has_no_title string instead.
                    tv.setText((trackInfoTitle != null && trackInfoTitle.length() > 0) ?
                            trackInfoTitle : getString(R.string.track_has_no_title));
                }
                View av = trackInfoView.findViewById(R.id.artist_heading);
                View al = trackInfoView.findViewById(R.id.artist_line);
                tv = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (av != null) {
                        av.setVisibility(View.VISIBLE);
                    }
                    if (al != null) {
                        al.setVisibility(View.VISIBLE);
                    }
                    if (tv != null) {
                        tv.setText(trackInfoArtist);
                        tv.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (av != null) {
                        av.setVisibility(View.GONE);
                    }
                    if (al != null) {
                        al.setVisibility(View.GONE);
                    }
                    if (tv != null) {
                        tv.setVisibility(View.GONE);
                    }
                }
                av = trackInfoView.findViewById(R.id.album_heading);
                al = trackInfoView.findViewById(R.id.album_line);
                tv = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (av != null) {
                        av.setVisibility(View.VISIBLE);
                    }
                    if (al != null) {
                        al.setVisibility(View.VISIBLE);
                    }
                    if (tv != null) {
                        tv.setText(trackInfoAlbum);
                        tv.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (av != null) {
                        av.setVisibility(View.GONE);
                    }
                    if (al != null) {
                        al.setVisibility(View.GONE);
                    }
                    if (tv != null) {
                        tv.setVisibility(View.GONE);
                    }
                }
                av = trackInfoView.findViewById(R.id.year_heading);
                al = trackInfoView.findViewById(R.id.year_line);
                tv = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (av != null) {
                        av.setVisibility(View.VISIBLE);
                    }
                    if (al != null) {
                        al.setVisibility(View.VISIBLE);
                    }
                    if (tv != null) {
                        tv.setText(trackInfoYear);
                        tv.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (av != null) {
                        av.setVisibility(View.GONE);
                    }
                    if (al != null) {
                        al.setVisibility(View.GONE);
                    }
                    if (tv != null) {
                        tv.setVisibility(View.GONE);
                    }
                }
                av = trackInfoView.findViewById(R.id.shoutcast_heading);
                al = trackInfoView.findViewById(R.id.shoutcast_line);
                tv = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (av != null) {
                        av.setVisibility(View.VISIBLE);
                    }
                    if (al != null) {
                        al.setVisibility(View.VISIBLE);
                    }
                    if (tv != null) {
                        tv.setText(trackInfoShoutcast);
                        tv.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (av != null) {
                        av.setVisibility(View.GONE);
                    }
                    if (al != null) {
                        al.setVisibility(View.GONE);
                    }
                    if (tv != null) {
                        tv.setVisibility(View.GONE);
                    }
                }
                av = trackInfoView.findViewById(R.id.description_heading);
                al = trackInfoView.findViewById(R.id.description_line);
                tv = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (av != null) {
                        av.setVisibility(View.VISIBLE);
                    }
                    if (al != null) {
                        al.setVisibility(View.VISIBLE);
                    }
                    if (tv != null) {
                        tv.setText(trackInfoDescription);
                        tv.setVisibility(View.VISIBLE);
                        // The scroll is applied in a posted runnable so it runs after layout, when
                        // the description's height is known.
                        ScrollView sv = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (sv != null) {
                            final ScrollView scrollView = sv;
                            sv.post(new Runnable() {
                                @Override
                                public void run() {
                                    scrollView.scrollTo(0, trackInfoScrollY);
                                }
                            });
                        }
                    }
                } else {
                    if (av != null) {
                        av.setVisibility(View.GONE);
                    }
                    if (al != null) {
                        al.setVisibility(View.GONE);
                    }
                    if (tv != null) {
                        tv.setVisibility(View.GONE);
                    }
                }
            }
            break;
            case DIALOG_GETTING_TRACK_INFO: {
                // This is executed before each call to showDialog(int)
                final AudioItem item = pendingItem;
                // Live streams are downloaded unless their uri equals lastBadHtml, in which case
                // the basic info is shown straight away. Asset items are read through a file
                // descriptor and other items through MetadataLoadTask; both of these paths call
                // showTrackInfo with DownloadResult.empty(), so they show the playlist title and
                // description.
                if (item != null) {
                    if (item.type.isLiveStream()) {
                        if (!isNewBadHtml(item.uri)) {
                            showTrackInfo(item, DownloadResult.empty());
                        } else {
                            pendingItem = item;
                            Downloader.DownloadListener2 listener = new Downloader.DownloadListener2() {
                                @Override
                                public void onDownloadComplete(DownloadResult info) {
                                    // An empty result records the uri, so the next request for the
                                    // same stream skips the download.
                                    if (info == DownloadResult.empty()) {
                                        lastBadHtml = item.uri;
                                    }
                                    showTrackInfo(item, info);
                                }
                            };
                            Downloader icyDl = new Downloader(listener);
                            infoTask = icyDl;
                            icyDl.execute(item.uri);
                        }
                    } else {
                        pendingItem = item;
                        MetadataListener listener = new MetadataListener() {
                            @Override
                            public void onMetadataLoaded(TrackInfo info) {
                                showTrackInfo(item, DownloadResult.empty());
                            }
                        };
                        if (item.isAsset()) {
                            AssetInfoTask assetInfoTask = new AssetInfoTask(listener);
                            infoTask = assetInfoTask;
                            try {
                                String from = item.uri;
                                String assetFileName = from;
                                // The asset path is prefixed with the playlist folder when one is
                                // set; for example folder "audio" and uri "ep1.mp3" open
                                // "audio/ep1.mp3". A null or empty folder uses the uri as it is.
                                String assetFolder = playlist != null ? playlist.folder : null;
                                if (assetFolder != null && !"".equals(assetFolder)) {
                                    assetFileName = assetFolder + "/" + from;
                                }
                                AssetFileDescriptor afd = getAssets().openFd(assetFileName);
                                assetInfoTask.execute(afd);
                            } catch (IOException e) {
                                e.printStackTrace();
                                infoTask = null;
                                pendingItem = null;
                                if (handler != null) {
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            removeDialog(DIALOG_GETTING_TRACK_INFO);
                                            Podcast_1604903175_801ac1537a.this.showTrackInfo(item, DownloadResult.empty());
                                        }
                                    });
                                }
                            }
                        } else {
                            MetadataLoadTask metadataTask = new MetadataLoadTask(listener);
                            infoTask = metadataTask;
                            metadataTask.execute(item.uri);
                        }
                    }
                } else if (handler != null) {
                    // Post in handler to allow dialog to be displayed
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            removeDialog(DIALOG_GETTING_TRACK_INFO);
                        }
                    });
                }
            }
            break;
            default:
        }
    }

    /**
     * Publishes the playlist as the manager's current one and then starts SAVE; the PLAYLIST_SAVED
     * broadcast that follows needs no handling here.
     */
    private void saveCurrentPlaylist() {
        Intent i = new Intent("com.mivorio.dev468896.app500418.Podcast_1604903175_801ac1537a.PlaylistManager.action.SAVE",
                null, this, Podcast_1604903175_801ac1537a_PlaylistManager.class);
        i.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME",
                "Podcast_1604903175_801ac1537a_playlist.json");
        Podcast_1604903175_801ac1537a_PlaylistManager.setCurrentPlaylist(playlist);
        startService(i);
    }

    /**
     * True for any non-null uri other than the last failed one; for example after a failed "a"
     * lookup, "a" gives false and "b" gives true. A null uri gives false.
     */
    private boolean isNewBadHtml(String uri) {
        return (uri != null && !uri.equals(lastBadHtml));
    }

    /**
     * "Go to current track" is visible only when the service is playing this playlist and it has a
     * current index. supportInvalidateOptionsMenu calls in the service connection and the playlist
     * receiver run this again.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem gotoCurrentTrack = menu.findItem(R.id.goto_current_track);
        if (gotoCurrentTrack != null) {
            boolean currentTrackFound = false;
            Playlist p = playlist;
            if (p != null && audioService != null) {
                boolean isPlaylistCurrent = p.isSamePlaylist(audioService.getPlaylist());
                int currentIndex = p.getCurrentIndex();
                if (isPlaylistCurrent && currentIndex != -1) {
                    currentTrackFound = true;
                }
            }
            gotoCurrentTrack.setVisible(currentTrackFound);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Share is always shown as an action when enabled. The refresh item exists only for expandable
     * playlists, and a deferred progress request is honoured now that the item exists. The return
     * value comes from the base class helper.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.podcast_list_options_menu, menu);
        if (shareMenuEnabled) {
            MenuItem share = menu.findItem(R.id.share);
            if (share != null) {
                share.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (share != null) {
                    share.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    share.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (startProgressWhenActionReady) {
                updateRefreshMenuItem();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.createOptionsMenu(inflater, menu);
    }

    /**
     * Items not handled here, and the ones that leave success false, fall through to the base
     * class.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        boolean success = false;
        Intent intent;
        switch (item.getItemId()) {
            // Saves the scroll position before expanding, so refreshAdapter can return to it when
            // the expanded playlist arrives.
            case R.id.refresh:
                saveListIndex();
                expandPlaylist();
                success = true;
                getEventName();
                getString(R.string.Podcast_1604903175_801ac1537a_activity_title);
                break;
            // Uses the service's now-playing text, unless it is empty or the no_track text,
            // followed by the current item's uri. If the service is not prepared, it describes the
            // playlist's current item, and if all of that is empty it falls back to the generic
            // "listening to" text.
            case R.id.share: {
                String productName = "";
                if (audioService != null && audioService.isPrepared()) {
                    String productName1 = audioService.getNowPlayingText();
                    if (productName1 != null && productName1.length() > 0) {
                        if (!productName1.equals(getString(R.string.no_track))) {
                            productName = getString(R.string.listening_to, productName1);
                        }
                    }
                    AudioItem item1 = audioService.getCurrentItem();
                    if (item1 != null) {
                        if (productName.length() > 0) {
                            productName += " ";
                        }
                        productName += item1.uri;
                    }
                } else if (playlist != null && playlist.getCurrentIndex() != -1) {
                    productName = buildTrackDescription(playlist.getCurrentItem());
                }
                String message = productName;
                if (message.length() == 0) {
                    String activityTitle = ActivityUtils.getActivityTitle(this, this.selectedIndex);
                    message = getString(R.string.listening_to, activityTitle);
                }
                intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, message);
                startActivity(intent);
                success = true;
            }
            break;
            case R.id.stop:
                if (audioService != null) {
                    intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                success = true;
                break;
            case R.id.shuffle_mode_off:
                break;
            case R.id.shuffle_mode_on:
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    success = true;
                }
                break;
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                    success = true;
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    success = true;
                }
                break;
            case R.id.preferences:
                intent = new Intent(this, PodcastPreferences.class);
                startActivity(intent);
                success = true;
                break;
            // Opens the episode screen on the current track with CLEAR_TOP, so an existing
            // instance is reused; otherwise shows a toast. The item counts as handled either way.
            case R.id.goto_current_track: {
                Playlist p = playlist;
                boolean started = false;
                if (p != null && audioService != null) {
                    boolean isPlaylistCurrent = p.isSamePlaylist(audioService.getPlaylist());
                    int currentIndex = p.getCurrentIndex();
                    if (isPlaylistCurrent && currentIndex != -1) {
                        intent = new Intent(this, Podcast_1604903175_801ac1537a_Episode.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("TRACK_INDEX", currentIndex);
                        Podcast_1604903175_801ac1537a_PlaylistManager.setCurrentPlaylist(p);
                        startActivity(intent);
                        started = true;
                    }
                }
                if (!started) {
                    Toast toast = Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG);
                    toast.show();
                }
                success = true;
            }
            break;
            default:
        }
        return success || super.onOptionsItemSelected(item);
    }

    /**
     * Negative positions are ignored. The playlist is published as the manager's current one, and
     * the episode screen is launched through the interstitial helper, which receives the intent
     * inside an IntentLauncher.
     */
    @Override
    public void onItemClick(int position) {
        if (position < 0) {
            return;
        }
        Intent intent = new Intent(this, Podcast_1604903175_801ac1537a_Episode.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("TRACK_INDEX", position);
        Podcast_1604903175_801ac1537a_PlaylistManager.setCurrentPlaylist(playlist);
        AdLoader.showInterstitial(this, new IntentLauncher(this, intent));
    }

    /**
     * Builds "title (year, album, date) uri", with the parentheses only when one of the three
     * exists and a comma only between present parts. For example title "Ep 1" with album "Show"
     * and uri "ep1.mp3" gives "Ep 1 (Show) ep1.mp3". Without a title, only the uri is used; the
     * result is always passed through the listening_to format.
     */
    private String buildTrackDescription(AudioItem item) {
        String temp = "";
        if (item != null) {
            String title = item.title;
            if (title != null && title.length() > 0) {
                String year = item.year;
                String album = item.album;
                String modified = item.date;
                boolean haveYear = (year != null && year.length() > 0);
                boolean haveAlbum = (album != null && album.length() > 0);
                boolean haveModified = (modified != null && modified.length() > 0);
                if (haveYear || haveAlbum || haveModified) {
                    String sep = "";
                    title = title + " (";
                    if (haveYear) {
                        title = title + year;
                        sep = ", ";
                    }
                    if (haveAlbum) {
                        title = title + sep + album;
                        sep = ", ";
                    }
                    if (haveModified) {
                        // The item date is parsed by DateParser and formatted as an abbreviated
                        // date with no time.
                        Date dt = DateParser.parse(modified);
                        int flags = DateUtils.FORMAT_SHOW_DATE |
                                DateUtils.FORMAT_ABBREV_ALL;
                        title = title + sep + DateUtils.formatDateTime(this,
                                dt.getTime(), flags);
                    }
                    title = title + ")";
                }
                if (title.length() > 0) {
                    title = title + " ";
                }
                title = title + item.uri;
                temp = title;
            } else {
                String path = item.uri;
                if (path != null && path.length() > 0) {
                    temp = item.uri;
                }
            }
        }

        temp = getString(R.string.listening_to, temp);

        return temp;
    }

    /**
     * Wraps createPlayIntent in a service PendingIntent; the caller's request code keeps it
     * distinct from other tracks' intents.
     */
    static PendingIntent createPlayPendingIntent(Context context,
                                                 Playlist playlist, int selectedIndex,
                                                 String title, int requestCode) {
        final int flags = 0;
        return PendingIntent.getService(context, requestCode, createPlayIntent(context,
                playlist, selectedIndex, title), flags);
    }

    /**
     * Moves the playlist to the index and reads the item through the adapter, so nothing happens
     * before an adapter exists or when the index gives no item. The play intent resumes from the
     * cache's saved position when that is at least 0. The service is bound again if it is not
     * bound.
     */
    private void playTrackAt(int selectedIndex) {
        Playlist p = playlist;
        if (p != null) {
            p.setCurrentIndex(selectedIndex);
        }
        PlaylistAdapter2 adapter = ((PlaylistAdapter2) recyclerView.getAdapter());
        AudioItem item = null;
        if (adapter != null) {
            item = adapter.getItem(selectedIndex);
        }
        if (item == null) {
            return;
        }
        AudioService svc = audioService;
        if (svc != null) {
            svc.setPlaylist(p);
            svc.playerType = 2;
            svc.setAutoPlay(true);
            int seekTo = -1;
            Intent i = new Intent(svc.getPlayAction(), null, this, svc.getClass());
            i.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", selectedIndex);
            if (audioCacheService != null) {
                seekTo = audioCacheService.getPosition(item.uri);
            }
            if (seekTo >= 0) {
                i.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", seekTo);
            }
            startService(i);
            // The title view is dropped so setTrackTitle looks it up again.
            trackTitleView = null;
            if (!audioBound) {
                audioBinding = true;
                bindService(i, audioConnection, Context.BIND_AUTO_CREATE);
            }
        }
    }

    /**
     * Static, so it can build the intent from any Context. It carries the track index, player
     * type, playlist id when there is a playlist, the manager's action prefix, an optional
     * non-empty title, and a PendingIntent wrapping the manager's load intent for the playlist
     * JSON file.
     */
    private static Intent createPlayIntent(Context context, Playlist playlist,
                                           int selectedIndex, String title) {
        Intent i = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, context,
                AudioService.class);
        int flags = 0;
        i.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", selectedIndex);
        i.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
        if (playlist != null) {
            i.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_ID", playlist.id);
        }
        i.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_MANAGER_PREFIX",
                Podcast_1604903175_801ac1537a_PlaylistManager.getActionPrefix());
        if (title != null && !title.isEmpty()) {
            i.putExtra("com.mivorio.dev468896.app500418.extra.TITLE", title);
        }
        Intent loadIntent = Podcast_1604903175_801ac1537a_PlaylistManager.createLoadIntent(context,
                "Podcast_1604903175_801ac1537a_playlist.json");
        int requestCode = RequestCodes.next();
        PendingIntent loadPendingIntent = PendingIntent.getService(context,
                requestCode, loadIntent, flags);
        i.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_LOAD_INTENT", loadPendingIntent);
        return i;
    }

    /**
     * Also records the text in statusText so it survives recreation.
     */
    private void setTrackTitle(String title) {
        statusText = title;
        String buildTitle = title;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(buildTitle);
        }
    }

    /**
     * Play sends the current index, or 0 without a playlist. Prev and next go to the service only
     * when it is playing this playlist; isPlaylistCurrent also guarantees svc is non-null there.
     * Otherwise they move the local playlist's position and redraw the list.
     */
    @Override
    public void onClick(View view) {
        if (view == null) {
            return;
        }
        final AudioService svc = audioService;
        switch (view.getId()) {
            case R.id.play: {
                if (svc != null) {
                    svc.setPlaylist(playlist);
                    svc.playerType = 2;
                    Intent i = new Intent(svc.getPlayAction(), null, this, svc.getClass());
                    i.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX",
                            playlist != null ? playlist.getCurrentIndex() : 0);
                    i.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
                    startService(i);
                    getEventName();
                    getString(R.string.Podcast_1604903175_801ac1537a_activity_title);
                }
            }
            break;
            case R.id.pause:
                if (svc != null) {
                    Intent i = new Intent(svc.getPauseAction(), null, this, svc.getClass());
                    startService(i);
                }
                break;
            case R.id.stop:
                if (svc != null) {
                    Intent i = new Intent(svc.getStopAction(), null, this, svc.getClass());
                    startService(i);
                }
                break;
            case R.id.prev: {
                if (isPlaylistCurrent()) {
                    Intent i = new Intent(svc.getPreviousAction(), null, this, svc.getClass());
                    startService(i);
                } else {
                    Playlist p = playlist;
                    if (p != null) {
                        p.previous();
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            }
            break;
            case R.id.next: {
                if (isPlaylistCurrent()) {
                    Intent i = new Intent(svc.getNextAction(), null, this, svc.getClass());
                    startService(i);
                } else {
                    Playlist p = playlist;
                    if (p != null) {
                        p.next(Playlist.AdvanceReason.MANUAL);
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            }
            break;
            case R.id.indicator_shuffle: {
                Playlist.ShuffleMode currentMode = getShuffleMode();
                if (currentMode == Playlist.ShuffleMode.SEQUENTIAL) {
                    getString(R.string.audio_shuffle_is_on);
                } else {
                    getString(R.string.audio_shuffle_is_off);
                }
            }
            break;
            case R.id.indicator_repeat: {
                Playlist.RepeatMode currentMode = Playlist.RepeatMode.OFF;
                switch (currentMode) {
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
                    default:
                }
            }
            break;
            default:
        }
    }

    /**
     * Starts a new CacheRefreshTask each call; the field keeps the latest one, which onStop
     * cancels.
     */
    private void startCacheRefresh() {
        cacheRefreshTask = new CacheRefreshTask();
        if (cacheRefreshTask != null) {
            cacheRefreshTask.execute();
        }
    }

    /**
     * Applies the mode to the service and the playlist, stores its name under REPEAT_MODE in
     * shared preferences, and shows the message, if non-empty, in the reused toast.
     */
    private void setRepeatMode(Playlist.RepeatMode mode, String message) {
        AudioService svc = audioService;
        if (svc != null) {
            svc.setRepeatMode(mode);
        }
        Playlist p = playlist;
        if (p != null) {
            p.repeatMode = mode;
        }
        SharedPreferences sp = getSharedPreferences("com.mivorio.dev468896.app500418.SoundBoardActivity", Context.MODE_PRIVATE);
        if (sp != null) {
            SharedPreferences.Editor editor = sp.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0 && message != null && message.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(message);
                toast.show();
            }
        }
    }

    // Keeps the service's playlist position in step with a newly loaded copy of this playlist.
    private void syncPlaylistWithService(Playlist newPlaylist) {
        // Only when the service already has a playlist is the new one aligned with it; otherwise
        // the new playlist is handed over as is. A service playlist that differs from the new one
        // stops the method before anything is changed.
        AudioService svc = audioService;
        if (svc != null && newPlaylist != null) {
            Playlist svcPlaylist = svc.getPlaylist();
            if (svcPlaylist != null) {
                Playlist.prepare();
                // When the service's copy matches the activity's playlist, no index search is
                // needed and only the state is copied over.
                if (!svcPlaylist.matches((Object) playlist)) {
                    if (!svcPlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    int index = svcPlaylist.getCurrentIndex();
                    // The service's index is kept if the new playlist has the same item there;
                    // otherwise the item is searched for, first as an item and then by uri. For
                    // example, a track moved from index 3 to 5 in a reloaded feed fails at 3 and
                    // is found at 5.
                    if (index == -1 || !AudioItem.areSame(newPlaylist.getItem(index), svc.getCurrentItem())) {
                        AudioItem item = svc.getCurrentItem();
                        if (item != null) {
                            index = newPlaylist.indexOf(item);
                            if (index == -1) {
                                index = newPlaylist.indexOfUri(item.uri);
                            }
                        } else {
                            index = -1;
                        }
                    }
                    // An index of -1 or one out of range leaves the new playlist's own current
                    // index unchanged.
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                newPlaylist.state = svc.getState();
            }
            svc.setPlaylist(newPlaylist);
            svc.playerType = 2;
        }
    }

    /**
     * Brings cache records in line with the files on disk and the service's playback state on a
     * background thread. Its Boolean result tells onPostExecute whether any record changed, which
     * triggers a list redraw.
     */
    final class CacheRefreshTask extends AsyncTask<Void, Object, Boolean> {
        @Override
        protected void onCancelled() {
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            boolean changedTrackItem = false;
            AudioCacheService cacheSnapshot = audioCacheService;
            Playlist p = playlist;
            if (p != null && cacheSnapshot != null) {
                boolean verifyFiles = StorageUtils.isStorageAvailable();
                boolean resumeDownloads = StorageUtils.isStreamAllowed();
                AudioService svc = audioService;
                if (svc != null) {
                    // With a bound service, the loop also resumes queued downloads and corrects
                    // playing and streaming states; the loop without a service only checks
                    // download flags.
                    boolean isPlaylistActive = p.isSamePlaylist(svc.getPlaylist());
                    // AudioItem.empty() stands in when this playlist is not the active one, so
                    // isSameAs below matches no item.
                    AudioItem currentItem = isPlaylistActive ? svc.getCurrentItem() : AudioItem.empty();
                    int size = p.size();
                    for (int i = 0; i < size; ++i) {
                        if (isCancelled()) {
                            break;
                        }
                        AudioItem item = p.getItem(i);
                        if (item == null) {
                            continue;
                        }
                        String uri = item.uri;
                        boolean isPlayItemActive = item.isSameAs(currentItem);
                        if (cacheSnapshot.contains(uri)) {
                            CacheItem ci = cacheSnapshot.getCacheItem(uri);
                            // A record flagged downloaded whose file is missing loses the flag.
                            // When storage is unavailable, verifyFiles is false and every such
                            // flag is cleared.
                            if (ci.downloaded) {
                                boolean specialItem = false;
                                if (verifyFiles) {
                                    specialItem = isCachedFile(cacheSnapshot, ci.fileName);
                                }
                                if (!specialItem) {
                                    cacheSnapshot.setDownloaded(uri, false);
                                    changedTrackItem = true;
                                }
                            } else if (ci.status == CacheItem.CacheStatus.DOWNLOADED) {
                                boolean specialItem = false;
                                if (verifyFiles) {
                                    specialItem = isCachedFile(cacheSnapshot, ci.fileName);
                                }
                                if (specialItem) {
                                    cacheSnapshot.setDownloaded(uri, true);
                                } else {
                                    cacheSnapshot.setStatus(uri, CacheItem.CacheStatus.NONE);
                                }
                                changedTrackItem = true;
                            }
                            CacheItem.CacheStatus cacheStatus = ci.status;
                            // Queued downloads are restarted only when streaming is allowed and
                            // the item is a remote, non-live track.
                            if (resumeDownloads &&
                                    cacheStatus == CacheItem.CacheStatus.QUEUED) {
                                if (item.isRemote() && !item.type.isLiveStream()) {
                                    cacheSnapshot.download(item.uri, false);
                                }
                            } else if (cacheStatus == CacheItem.CacheStatus.PLAYING ||
                                    cacheStatus == CacheItem.CacheStatus.STREAMING) {
                                // A track still marked playing or streaming, but not the service's
                                // current item in this playlist, is set to STOPPED.
                                if (!isPlaylistActive || !isPlayItemActive) {
                                    cacheSnapshot.setStatus(uri, CacheItem.CacheStatus.STOPPED);
                                    changedTrackItem = true;
                                }
                            }
                        }
                        // The service's current track takes STREAMING, PLAYING or PAUSED from the
                        // service; a stopped service leaves its status as it is.
                        if (isPlaylistActive && isPlayItemActive) {
                            CacheItem.CacheStatus status;
                            if (svc.isPlaying()) {
                                if (svc.isStreaming()) {
                                    status = CacheItem.CacheStatus.STREAMING;
                                } else {
                                    status = CacheItem.CacheStatus.PLAYING;
                                }
                                cacheSnapshot.setStatus(uri, status);
                                changedTrackItem = true;
                            } else if (svc.isPaused()) {
                                status = CacheItem.CacheStatus.PAUSED;
                                cacheSnapshot.setStatus(uri, status);
                                changedTrackItem = true;
                            }
                        }
                    }
                } else {
                    int size = p.size();
                    for (int i = 0; i < size; ++i) {
                        if (isCancelled()) {
                            break;
                        }
                        AudioItem item = p.getItem(i);
                        if (item == null) {
                            continue;
                        }
                        String uri = item.uri;
                        if (cacheSnapshot.contains(uri)) {
                            CacheItem ci = cacheSnapshot.getCacheItem(uri);
                            if (ci.downloaded) {
                                boolean specialItem = false;
                                if (verifyFiles) {
                                    specialItem = isCachedFile(cacheSnapshot, ci.fileName);
                                }
                                if (!specialItem) {
                                    cacheSnapshot.setDownloaded(uri, false);
                                    changedTrackItem = true;
                                }
                            } else if (ci.status == CacheItem.CacheStatus.DOWNLOADED) {
                                boolean specialItem = false;
                                if (verifyFiles) {
                                    specialItem = isCachedFile(cacheSnapshot, ci.fileName);
                                }
                                if (specialItem) {
                                    cacheSnapshot.setDownloaded(uri, true);
                                } else {
                                    cacheSnapshot.setStatus(uri, CacheItem.CacheStatus.NONE);
                                }
                                changedTrackItem = true;
                            }
                        }
                    }
                }
            }
            return changedTrackItem;
        }

        @Override
        protected void onPostExecute(Boolean changedTrackItem) {
            // A cancelled task does not touch the list, since onStop may already have run.
            if (!isCancelled()) {
                if (changedTrackItem && recyclerView != null) {
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    /**
     * The uri argument receives a CacheItem fileName; the service resolves it to a path. A null or
     * empty name counts as not cached.
     */
    private boolean isCachedFile(AudioCacheService svc, String uri) {
        if (svc == null || uri == null || uri.length() <= 0) {
            return false;
        }
        return new File(svc.getFilePath(uri)).exists();
    }

    /**
     * Collapses the refresh progress view and drops any deferred request; called when an expansion
     * ends or fails and in onStop.
     */
    private void resetRefreshState() {
        if (refreshMenuItem != null) {
            MenuItemCompat.collapseActionView(refreshMenuItem);
        }
        startProgressWhenActionReady = false;
    }

    /**
     * Every playback broadcast is ignored unless the service is playing this playlist. State
     * changes redraw the list, position changes update the seek bar and time label in
     * milliseconds, and errors replace the track title.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Ignore broadcasts that are not about this activity's playlist.
            if (!isPlaylistCurrent()) {
                return;
            }
            if ("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED".equals(action)) {
                intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATE");
                intent.getIntExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED".equals(action)) {
                SeekBar sb = seekBar;
                if (sb != null) {
                    int seekPosition = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.SEEK_POSITION", 0);
                    sb.setProgress(seekPosition);
                    String formatted = FormatUtils.formatMilliseconds(seekPosition);
                    setCurrentTimeText(formatted);
                }
            } else if ("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
            } else if ("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED".equals(action)) {
            } else if ("com.mivorio.dev468896.app500418.broadcast.ERROR".equals(action)) {
                String errorMessage = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
                if (errorMessage != null) {
                    setTrackTitle(errorMessage);
                }
            }
        }
    }

    public class SetRingtoneReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!"com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_SET".equals(action)) {
                "com.mivorio.dev468896.app500418.SetRingtoneService.ERROR".equals(action);
            }
        }
    }

    /**
     * Handles the results of the playlist manager's LOAD, EXPAND and SAVE requests. A load falls
     * back to expansion when it fails, and a failed expansion ends the refresh progress with a
     * toast.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev468896.app500418.Podcast_1604903175_801ac1537a.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                boolean playListIsActive = false;
                AudioService svc = audioService;
                // Worked out before the playlist field is replaced: the service counts as active
                // for this screen when it has no playlist or has this one.
                if (svc != null && (svc.getPlaylist() == null ||
                        svc.getPlaylist().isSamePlaylist(playlist))) {
                    playListIsActive = true;
                }
                Playlist.RepeatMode repeatMode = getRepeatModeDefault();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                // The loaded playlist gets the default repeat and the current shuffle mode, is
                // aligned with the service, shown, and saved back through the manager before the
                // service receives it.
                Playlist p = Podcast_1604903175_801ac1537a_PlaylistManager.getCurrentPlaylist();
                if (p != null) {
                    playlist = p;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncPlaylistWithService(playlist);
                    refreshAdapter();
                    saveCurrentPlaylist();
                    if (playListIsActive) {
                        svc.setPlaylist(playlist);
                        svc.playerType = 2;
                    }
                    supportInvalidateOptionsMenu();
                }
            } else if ("com.mivorio.dev468896.app500418.Podcast_1604903175_801ac1537a.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                expandPlaylist();
            } else if ("com.mivorio.dev468896.app500418.Podcast_1604903175_801ac1537a.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            } else if ("com.mivorio.dev468896.app500418.Podcast_1604903175_801ac1537a.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                boolean playListIsActive = false;
                AudioService svc = audioService;
                if (svc != null && (svc.getPlaylist() == null ||
                        svc.getPlaylist().isSamePlaylist(playlist))) {
                    playListIsActive = true;
                }
                Playlist.RepeatMode repeatMode = getRepeatModeDefault();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                // Same steps as for a load but without a save request, since expandPlaylist asked
                // the manager to save after expanding; the refresh progress ends afterwards.
                Playlist p = Podcast_1604903175_801ac1537a_PlaylistManager.getCurrentPlaylist();
                if (p != null) {
                    playlist = p;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncPlaylistWithService(playlist);
                    refreshAdapter();
                    if (playListIsActive) {
                        svc.setPlaylist(playlist);
                        svc.playerType = 2;
                    }
                    supportInvalidateOptionsMenu();
                }
                resetRefreshState();
            } else if ("com.mivorio.dev468896.app500418.Podcast_1604903175_801ac1537a.PlaylistManager.broadcast.ERROR".equals(action)) {
                String statusName = intent.getStringExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS");
                if (statusName != null) {
                    // valueOf throws IllegalArgumentException for a name that is not a
                    // PlaylistStatus constant; statuses other than ERROR_EXPANDING are ignored.
                    PlaylistStatus status = PlaylistStatus.valueOf(statusName);
                    switch (status) {
                        case ERROR_EXPANDING:
                            resetRefreshState();
                            // The feed could not be had: say so rather than leave the list empty.
                            Toast.makeText(Podcast_1604903175_801ac1537a.this, R.string.playback_error_no_playlist, Toast.LENGTH_LONG).show();
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * Reacts to cache broadcasts: status changes redraw the list, a deletion of a track in this
     * playlist shows a toast, loading either the shared or this playlist's cache file starts a
     * refresh, and errors with text are toasted.
     */
    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED".equals(action) ||
                    "com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
                String uri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (uri != null && uri.length() > 0 && playlist != null) {
                    playlist.indexOfUri(uri);
                }
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED".equals(action)) {
                String uri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (uri != null && uri.length() > 0 && playlist != null) {
                    int index = playlist.indexOfUri(uri);
                    if (index != -1) {
                        Toast toast = Toast.makeText(Podcast_1604903175_801ac1537a.this,
                                R.string.downloaded_file_deleted, Toast.LENGTH_LONG);
                        toast.show();
                    }
                }
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED".equals(action)) {
                String filename = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILENAME");
                if (filename != null) {
                    // Both the shared cache file and this playlist's file lead to a refresh pass
                    // and a redraw; other file names are ignored.
                    if (filename.equals("audio_cache.dat")) {
                        startCacheRefresh();
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else if (filename.equals("Podcast_1604903175_801ac1537a_cache.dat")) {
                        startCacheRefresh();
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED".equals(action)) {
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR".equals(action)) {
                String errorMessage = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
                if (errorMessage != null && errorMessage.length() > 0) {
                    Toast toast = Toast.makeText(Podcast_1604903175_801ac1537a.this, errorMessage, Toast.LENGTH_LONG);
                    toast.show();
                }
            }
        }
    }

    /**
     * Set when cacheConnection connects and cleared in onStop; the menus, playTrackAt and
     * CacheRefreshTask all read it, and null means downloads go through service intents.
     */
    private AudioCacheService audioCacheService;
    private CacheSnapshot cacheListener;
    private CacheRefreshTask cacheRefreshTask;
    private LocalBroadcastManager broadcastManager;
    /**
     * The playlist shown and played by this screen. It is replaced by the service's copy on
     * connect and by manager results in the receiver, and CacheRefreshTask reads it on its
     * background thread.
     */
    private Playlist playlist;
    /**
     * True from the start request in onStart until onStop; see the guard there.
     */
    private boolean cacheStarted;
    private AudioCacheServiceReceiver cacheReceiver;
    private AudioServiceReceiver audioReceiver;
    private PlaylistManagerReceiver playlistReceiver;
    private SetRingtoneReceiver ringtoneReceiver;
    /**
     * The service is reached through the WeakBinder's reference, which is null if the referent has
     * been collected; then only audioBound and the menu are updated.
     */
    private ServiceConnection audioConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            audioService = (AudioService) ((WeakBinder) service).reference.get();
            audioBound = true;
            if (playlist != null && audioService != null) {
                Playlist svcPlaylist = audioService.getPlaylist();
                // A service with no playlist, or an empty one, receives this activity's playlist.
                if (svcPlaylist == null || svcPlaylist.size() == 0) {
                    // Playlist isn't initialized
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 2;
                    audioService.setAutoPlay(true);
                } else if (playlist.isSamePlaylist(svcPlaylist)) {
                    // Use the service's copy of this playlist
                    playlist = svcPlaylist;
                    audioService.playerType = 2;
                    audioService.setAutoPlay(true);
                    PlaylistAdapter2 adapter = ((PlaylistAdapter2) recyclerView.getAdapter());
                    if (adapter != null) {
                        adapter.setPlaylist(svcPlaylist);
                    }
                }
                // Once the service is known, playing and streaming statuses can be checked, and
                // any auto-play request left over from refreshAdapter runs now.
                startCacheRefresh();
                if (autoPlayTrack >= 0) {
                    playTrackAt(autoPlayTrack);
                    autoPlayTrack = -1;
                    autoPlayPending = false;
                } else if (autoPlayPending) {
                    playTrackAt(0);
                    autoPlayPending = false;
                }
            }
            supportInvalidateOptionsMenu();
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            // Only the bound flag is cleared; audioService keeps its last value until onDestroy.
            audioBound = false;
        }
    };
    /**
     * On connect, calls mergeAndDelete on the shared cache file, makes this playlist's file
     * current, attaches the cache to the adapter and starts a refresh pass.
     */
    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            audioCacheService = (AudioCacheService) ((WeakBinder) service).reference.get();
            cacheBound = true;
            audioCacheService.mergeAndDelete("audio_cache.dat");
            audioCacheService.setCurrentFile("Podcast_1604903175_801ac1537a_cache.dat");
            AudioService svc = audioService;
            if (svc != null && playlist != null) {
                if (playlist.isSamePlaylist(svc.getPlaylist())) {
                    svc.setAutoPlay(true);
                }
            }
            PlaylistAdapter2 adapter = ((PlaylistAdapter2) recyclerView.getAdapter());
            if (adapter != null) {
                adapter.setCache(audioCacheService);
            }
            startCacheRefresh();
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // Detaches the cache from the adapter so rows stop reading it; audioCacheService
            // itself is cleared only in onStop.
            cacheBound = false;
            cacheListener = null;
            PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setCache((CacheSnapshot) null);
            }
        }
    };
}
