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

public class Podcast_1604927289_38da47325f extends MivorioActivity
        implements View.OnClickListener, PlaylistAdapter2.ContextMenuListener,
                    PlaylistAdapter2.ItemClickListener {
    /**
     * Managed dialog ids passed to showDialog and removeDialog; onCreateDialog builds and
     * onPrepareDialog fills the dialog for each id, so a new dialog needs a case in both.
     */
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_WAIT_FOR_TRACK_INFO = 3;

    /**
     * Context menu group ids: the group selects the action in onContextItemSelected while the menu
     * item id holds the playlist position. RINGTONE_GROUP, NOTIFICATION_GROUP and ALARM_GROUP
     * double as permission request codes, so all values must stay distinct.
     */
    private static final int RINGTONE_GROUP = 1;
    private static final int NOTIFICATION_GROUP = 2;
    private static final int ALARM_GROUP = 3;
    private static final int SHARE_GROUP = 4;
    private static final int DOWNLOAD_AND_PLAY_GROUP = 11;
    private static final int DOWNLOAD_GROUP = 12;
    private static final int DOWNLOAD_CANCEL_GROUP = 13;
    private static final int STREAM_GROUP = 14;
    private static final int PLAY_GROUP = 15;
    private static final int PAUSE_GROUP = 16;
    private static final int STOP_GROUP = 17;
    private static final int REWIND_GROUP = 18;
    private static final int DELETE_CACHE_GROUP = 19;
    private static final int SHOW_METADATA_GROUP = 6;

    /**
     * File name the PlaylistManager uses for this playlist; every load, expand and save intent,
     * and the load PendingIntent inside play intents, passes this same name, so changing it
     * orphans the file saved earlier.
     */
    private static final String kSdCardFile = "Podcast_1604927289_38da47325f_playlist.json";
    /**
     * Per-activity cache state file selected on the cache service at connect time and in onStart;
     * AudioCacheServiceReceiver also accepts LOADED broadcasts that name it.
     */
    private static final String kAudioCacheFile = "Podcast_1604927289_38da47325f_cache.dat";

    /**
     * Static, so every instance of this activity asks the same helper in isAdEnabled.
     */
    private static MivorioActivity.AdHelper adGate = new MivorioActivity.AdHelper();

    /**
     * Passed to ActivityUtils.getActivityTitle when a share message would otherwise be empty.
     */
    int selectedIndex = -1;
    /**
     * Decides whether onCreateOptionsMenu keeps the refresh item; set when the playlist is
     * expandable and saved across recreation under NeedRefreshAction.
     */
    private boolean downloadItem;
    /**
     * True when the playlist comes from resource arrays that the manager must expand; gates the
     * save in onStop and the reload in onRestart.
     */
    private boolean playlistExpandable;
    /**
     * Records that refresh progress was requested before the options menu existed;
     * onCreateOptionsMenu replays showRefreshProgress when it is set, and hideRefreshProgress
     * clears it.
     */
    private boolean gotoCurrentItem;
    /**
     * Last text shown as the track title, saved and restored so a recreated activity shows the
     * same status.
     */
    private String statusText;
    /**
     * Last non-negative index handed to applyColors.
     */
    private int lastPosition;

    /**
     * Group and item of a ringtone, notification or alarm request waiting for a permission result;
     * -1 means nothing is pending, and each flow resets both when it ends, whether granted,
     * refused or cancelled.
     */
    private int pendingPermissionGroup = -1;
    private int pendingPermissionItem = -1;

    /**
     * Set only once onServiceConnected runs; onStop unbinds only when it is true.
     */
    private boolean audioBound = false;
    private boolean cacheBound;
    /**
     * Stops onStart from starting and binding the cache service a second time while a first bind
     * has not yet connected.
     */
    private boolean cacheStarted;
    private AudioCacheService audioCacheService;
    private PlayerType playerType = PlayerType.STREAM;

    /**
     * Playlist shown in the list; replaced by the service's instance when the service already
     * holds the same playlist, and by the manager's instance after a load or expansion.
     */
    private Playlist playlist;

    private SetRingtoneReceiver ringtoneReceiver;
    private AudioServiceReceiver audioReceiver;
    private AudioCacheServiceReceiver cacheReceiver;
    private CacheSnapshot cacheListener;
    private PlaylistManagerReceiver playlistReceiver;
    /**
     * Kept so repeated repeat-mode messages reuse one toast and replace its text instead of
     * queuing a new toast each time.
     */
    private Toast toast = null;
    protected LinearLayoutManager layoutManager;
    protected RecyclerView recyclerView;
    /**
     * When set, track 0 starts once both the audio service and the playlist exist;
     * pendingAutoPlayTrack takes precedence.
     */
    private boolean autoPlayPending;
    private boolean retainedInstance;
    /**
     * All four receivers register through this in-process manager, so only broadcasts sent inside
     * this app's process reach them.
     */
    private LocalBroadcastManager broadcastManager;

    /**
     * Refresh item whose action view is expanded while a refresh runs; null before the menu is
     * built or when the menu dropped the refresh item.
     */
    private MenuItem refreshMenuItem;
    private int defaultSeekValue = -536870913;
    private int unusedSeekValue = -536870913;
    /**
     * Looked up lazily by setTrackTitle; cleared in playTrack and onStop so the next call finds
     * the current view again.
     */
    private TextView trackTitleView;
    private TextView currentTimeView;
    private SeekBar seekBar;

    /**
     * True while the track info dialog is open; saved across recreation and cleared by the
     * dialog's OK and cancel handlers.
     */
    boolean showingTrackInfo;
    private View trackInfoView;
    /**
     * Vertical scroll of the track info description, read from the live view in
     * onSaveInstanceState and reapplied in onPrepareDialog.
     */
    int trackInfoScrollY;
    /**
     * Text for the track info dialog, filled by showTrackInfo and restored from the saved state;
     * an empty or null value hides its section.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Item whose details are being fetched; saved as GettingTrackInfo so a recreated activity
     * shows the wait dialog again and onPrepareDialog restarts the fetch.
     */
    AudioItem pendingItem;
    /**
     * Running detail fetch; cancelled when the wait dialog is cancelled or the activity is
     * destroyed, and cleared by showTrackInfo.
     */
    TrackInfoTask infoTask;
    /**
     * A URI equal to this value is not fetched again by shouldFetchMetadata; saved under
     * LastBad7Html.
     */
    volatile String lastBadHtml;

    /**
     * Gate the ringtone, notification and alarm actions; when a flag is false the matching menu
     * action is consumed without doing anything.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    /**
     * Gates the share entry of the context menu and its handler.
     */
    private boolean shareEnabled = true;
    /**
     * Chooses between showing the share menu item as an always-visible action and removing it.
     */
    private boolean showShareAction = true;
    private boolean blinkVisible = false;
    /**
     * Created while the activity is constructed on the main thread, so runnables posted here run
     * on the main thread even when posted from a background callback.
     */
    private final Handler handler = new Handler();
    /**
     * Latest cache reconciliation task; each connect or LOADED broadcast replaces it with a new
     * one, and onStop cancels the current one.
     */
    private CacheRefreshTask cacheRefreshTask;
    private int displayRotation = -1;

    /**
     * Track index from the launching intent's AutoPlayTrack extra, -1 when none; either the audio
     * connection or refreshAdapter consumes it once and resets it.
     */
    private int pendingAutoPlayTrack = -1;
    private static boolean allowCacheDownload = true;

    private ServiceConnection audioConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName arg0, IBinder arg1) {
            // The cast requires the binder to be this app's WeakBinder, which holds for a local
            // service; the service instance comes out of its reference field and may be null,
            // which the check below allows for.
            audioService = (AudioService) ((WeakBinder) arg1).reference.get();
            audioBound = true;

            // Three cases: the service has no playlist, so it takes this one; the service holds
            // the same playlist, so the activity adopts the service's instance and shows it,
            // keeping one shared object with one current index and state; or the service plays
            // another playlist, which is left alone.
            if (playlist != null && audioService != null) {
                Playlist currentPlaylist = audioService.getPlaylist();
                if (currentPlaylist == null || currentPlaylist.size() == 0) {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 2;
                    audioService.setAutoPlay(true);
                } else if (playlist.isSamePlaylist(currentPlaylist)) {
                    playlist = currentPlaylist;
                    audioService.playerType = 2;
                    audioService.setAutoPlay(true);
                    PlaylistAdapter2 adapter = (PlaylistAdapter2)recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(currentPlaylist);
                    }
                }

                // Playback state is now known, so cache statuses such as PLAYING or STREAMING can
                // be reconciled against it.
                cacheRefreshTask = new CacheRefreshTask();
                if (cacheRefreshTask != null) {
                    cacheRefreshTask.execute();
                }

                // A track named by the launching intent wins over the generic autoplay of track 0;
                // both flags are cleared so autoplay fires only once per launch.
                if (pendingAutoPlayTrack >= 0) {
                    playTrack(pendingAutoPlayTrack);
                    pendingAutoPlayTrack = -1;
                    autoPlayPending = false;
                } else if (autoPlayPending) {
                    playTrack(0);
                    autoPlayPending = false;
                }
            }

            // The goto-current-track item depends on the service's playlist, so the menu is
            // rebuilt once the service is known.
            supportInvalidateOptionsMenu();
        }

        @Override
        public final void onServiceDisconnected(ComponentName arg0) {
            // Only the bound flag is reset here.
            audioBound = false;
        }
    };

    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName arg0, IBinder arg1) {
            audioCacheService = (AudioCacheService) ((WeakBinder) arg1).reference.get();
            cacheBound = true;

            // mergeAndDelete runs on the shared "audio_cache.dat" name before the service switches
            // to this activity's own cache file; onStart repeats the same pair when the service is
            // already bound.
            audioCacheService.mergeAndDelete("audio_cache.dat");
            audioCacheService.setCurrentFile(kAudioCacheFile);

            // Autoplay is switched on only when the service is already playing this activity's
            // playlist.
            if (audioService != null && playlist != null) {
                if (playlist.isSamePlaylist(audioService.getPlaylist())) {
                    audioService.setAutoPlay(true);
                }
            }

            // Gives the adapter the cache so each row can show its download or play status.
            PlaylistAdapter2 adapter = (PlaylistAdapter2)recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setCache(audioCacheService);
            }

            // A new reconcile pass runs each time the cache connects, because the cache state was
            // not readable before.
            cacheRefreshTask = new CacheRefreshTask();
            if (cacheRefreshTask != null) {
                cacheRefreshTask.execute();
            }
        }

        @Override
        public final void onServiceDisconnected(ComponentName arg0) {
            cacheBound = false;
            cacheListener = null;

            PlaylistAdapter2 adapter = (PlaylistAdapter2)recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setCache((CacheSnapshot)null);
            }
        }
    };

    /**
     * Each tick toggles the current-time view between visible and invisible; blinkVisible flips
     * only while that view exists.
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
     * Reposts itself every 1000 ms while the service reports playing, so the seek bar and time
     * text stop updating as soon as playback stops or the seek bar is gone.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public final void run() {
            if (audioService == null) {
                return;
            }

            if (seekBar != null) {
                int progress = audioService.getPosition();
                // getPosition returns -1 when no position is known; the seek bar then gets -1,
                // which ProgressBar clamps to its minimum, and the text shows "0:00".
                if (progress != -1) {
                    seekBar.setProgress(progress);
                    setCurrentTimeText(FormatUtils.formatMilliseconds(progress));
                } else {
                    seekBar.setProgress(progress);
                    setCurrentTimeText("0:00");
                }

                if (audioService.isPlaying()) {
                    seekBar.postDelayed(progressUpdater, 1000);
                }
            }
        }
    };

    /**
     * Collapses the refresh action view and clears gotoCurrentItem so a later menu rebuild does
     * not start the progress again.
     */
    private void hideRefreshProgress() {
        if (refreshMenuItem != null) {
            MenuItemCompat.collapseActionView(refreshMenuItem);
        }
        gotoCurrentItem = false;
    }

    /**
     * The playlist object travels through the manager's static slot rather than in the intent. The
     * intent carries only the file name, so setCurrentPlaylist must run before startService.
     */
    private void savePlaylistFile() {
        final Intent saveIntent = new Intent("com.mivorio.dev468896.app500418.Podcast_1604927289_38da47325f.PlaylistManager.action.SAVE", null, Podcast_1604927289_38da47325f.this, Podcast_1604927289_38da47325f_PlaylistManager.class);
        // Load and expand use this same file name, so what is saved here is what the next load
        // reads back.
        saveIntent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", kSdCardFile);
        Podcast_1604927289_38da47325f_PlaylistManager.setCurrentPlaylist(playlist);
        startService(saveIntent);
    }

    /**
     * With flags 0, PendingIntent.getService returns an existing PendingIntent when the request
     * code and an equal intent match, ignoring extras, so callers pass a fresh code from
     * RequestCodes.next to keep each play request separate.
     */
    static PendingIntent createPlayPendingIntent(Context context, Playlist playlist, int index, String activityTitle, int requestCode) {
        Intent playIntent = createPlayIntent(context, playlist, index, activityTitle);
        return PendingIntent.getService(context, requestCode, playIntent, 0);
    }

    /**
     * Builds an AudioService PLAY intent carrying the track index, player type 2, the playlist id
     * when there is a playlist, the manager's action prefix and an optional title, plus a
     * PendingIntent for the manager's load of kSdCardFile that the service can fire without
     * holding this activity.
     */
    private static Intent createPlayIntent(Context context, Playlist playlist, int index, String activityTitle) {
        final Intent playIntent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, context, AudioService.class);
        playIntent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", index);
        playIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
        if (playlist != null) {
            playIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_ID", playlist.id);
        }
        playIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_MANAGER_PREFIX", Podcast_1604927289_38da47325f_PlaylistManager.getActionPrefix());
        // A null or empty title leaves the extra out entirely, so the receiver sees no TITLE
        // rather than an empty string.
        if (activityTitle != null && !activityTitle.isEmpty()) {
            playIntent.putExtra("com.mivorio.dev468896.app500418.extra.TITLE", activityTitle);
        }

        final Intent loadIntent = Podcast_1604927289_38da47325f_PlaylistManager.createLoadIntent(context, kSdCardFile);
        // The load PendingIntent takes its own request code so it cannot be matched with the play
        // PendingIntent built from the same context.
        final PendingIntent pendingLoadIntent = PendingIntent.getService(context, RequestCodes.next(), loadIntent, 0);
        playIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_LOAD_INTENT", pendingLoadIntent);

        return playIntent;
    }

    /**
     * True for any non-null URI that differs from lastBadHtml; while lastBadHtml is null every
     * non-null URI passes.
     */
    private boolean shouldFetchMetadata(String podcastUri) {
        return podcastUri != null && !podcastUri.equals(lastBadHtml);
    }

    /**
     * Builds "title (album, artist, date) uri", putting in the parentheses only the parts that are
     * non-empty and dropping the parentheses when none are. Example: title "Ep 1", empty album,
     * artist "Ann" and a date give "Ep 1 (Ann, <short date>) <uri>". An empty title falls back to
     * the URI alone, and a null item to an empty description; the result is always wrapped in the
     * listening_to string.
     */
    private String describeItem(AudioItem item) {
        // Put together a string describing the item.
        String description = "";

        if (item != null) {
            String result = item.title;
            if (result != null && result.length() > 0) {
                String album = item.album;
                String genre = item.artist;
                String date = item.date;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasGenre = genre != null && genre.length() > 0;
                boolean hasDate = date != null && date.length() > 0;

                if (hasAlbum || hasGenre || hasDate) {
                    result = result + " (";

                    if (hasAlbum) {
                        result = result + album;
                        if (hasGenre) {
                            result = result + ", " + genre;
                        }
                        if (hasDate) {
                            // The stored date text goes through DateParser, then DateUtils formats
                            // it as an abbreviated date in the device's locale; the same
                            // formatting repeats in each branch where a date is present.
                            result = result + ", " + DateUtils.formatDateTime(this, DateParser.parse(date).getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                        }
                    } else if (hasGenre) {
                        result = result + genre;

                        if (hasDate) {
                            result = result + ", " + DateUtils.formatDateTime(this, DateParser.parse(date).getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                        }
                    } else if (hasDate) {
                        result = result + DateUtils.formatDateTime(this, DateParser.parse(date).getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                    }

                    result = result + ")";
                }

                // The title is non-empty on this branch, so a space always separates the
                // description from the URI.
                if (result.length() > 0) {
                    result = result + " ";
                }

                description = result + item.uri;
            } else if (item.uri != null && item.uri.length() > 0) {
                description = item.uri;
            }
        }

        // Create a message describing what the user is listening to.
        return getString(R.string.listening_to, description);
    }

    /**
     * Called from fetch callbacks; the dialog work is posted to the main-thread handler. infoTask
     * and pendingItem are cleared at once so a state save after the fetch ended does not restart
     * it.
     */
    private void showTrackInfo(final AudioItem item, final DownloadResult result) {
        infoTask = null;
        pendingItem = null;
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public final void run() {
                    Podcast_1604927289_38da47325f.this.removeDialog(DIALOG_WAIT_FOR_TRACK_INFO);

                    // A non-empty result appends the song title under the item title after a blank
                    // line and builds the status block from online state, current and unique
                    // listeners, peak and maximum listeners, and bitrate, one per line.
                    if (result != null && result != DownloadResult.empty()) {
                        String lineSep = System.getProperty("line.separator");
                        String title = item.title;

                        if (result.getSongTitle().length() > 0) {
                            title += lineSep + lineSep + result.getSongTitle();
                        }
                        trackInfoTitle = title;

                        String str = getString(result.online != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline) + lineSep;
                        str += getString(R.string.metadata_current_listeners, result.currentListeners, result.uniqueListeners) + lineSep;
                        str += getString(R.string.metadata_peak_listeners, result.peakListeners) + lineSep;
                        str += getString(R.string.metadata_max_listeners, result.maxListeners) + lineSep;
                        str += getString(R.string.metadata_bitrate, result.bitrate);
                        trackInfoShoutcast = str;
                    } else {
                        trackInfoTitle = item.title;
                        trackInfoShoutcast = "";
                    }

                    // Artist, album and year are always emptied here, so the dialog hides those
                    // sections; only title, status block and description can appear.
                    trackInfoArtist = "";
                    trackInfoAlbum = "";
                    trackInfoYear = "";
                    trackInfoDescription = item.description;

                    // Scroll resets to the top for a new track; showDialog then calls
                    // onPrepareDialog, which copies these fields into the views.
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    Podcast_1604927289_38da47325f.this.showDialog(DIALOG_TRACK_INFO);
                    shouldFetchMetadata(item.uri);
                }
            });
        }
    }

    /**
     * Applies the mode to the service when bound and to the playlist when present, then stores its
     * name under REPEAT_MODE and commits synchronously. A null or empty message shows no toast,
     * which is how the options menu calls it.
     */
    private void setRepeatMode(Playlist.RepeatMode mode, String message) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }

        if (playlist != null) {
            playlist.repeatMode = mode;
        }

        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev468896.app500418.SoundBoardActivity", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }

        if (message != null && message.length() > 0) {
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
     * Both buttons share one listener, which tells them apart by the which argument; dismissing
     * with back goes to the cancel listener instead.
     */
    private void showConfirmDialog(String message, DialogInterface.OnClickListener listener, DialogInterface.OnCancelListener cancelListener) {
        final DialogInterface.OnClickListener theListener = listener;
        new AlertDialog.Builder(this)
            .setMessage(message)
            .setPositiveButton(android.R.string.ok, theListener)
            .setNegativeButton(android.R.string.cancel, theListener)
            .setOnCancelListener(cancelListener)
            .create().show();
    }

    /**
     * True only when a cache service exists, the name is non-empty and a file exists at the path
     * the cache service builds for that name.
     */
    private boolean cachedFileExists(AudioCacheService cache, String fileName) {
        return cache != null && fileName != null && fileName.length() > 0
                && new File(cache.getFilePath(fileName)).exists();
    }

    /**
     * Requests storage (sdcard) access before setting a ringtone, notification or alarm sound.
     */
    private void requestStoragePermission(int requestCode, int permissionItem) {
        // The request code is remembered as well as the item so onRequestPermissionsResult can
        // finish the same action later; it is also the code sent with the permission request.
        pendingPermissionGroup = requestCode;
        pendingPermissionItem = permissionItem;

        boolean hasAccess = ContextCompat.checkSelfPermission(Podcast_1604927289_38da47325f.this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;

        // When a rationale is due, the request goes out only after OK; Cancel or dismissing the
        // dialog drops the pending action.
        if (!hasAccess) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(Podcast_1604927289_38da47325f.this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showConfirmDialog(getString(R.string.file_save_permission_request),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        ActivityCompat.requestPermissions(Podcast_1604927289_38da47325f.this,
                                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, pendingPermissionGroup);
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
                            public final void onCancel(DialogInterface dialog) {
                                pendingPermissionGroup = -1;
                                pendingPermissionItem = -1;
                            }
                        });
            } else {
                ActivityCompat.requestPermissions(Podcast_1604927289_38da47325f.this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, pendingPermissionGroup);
            }
        } else {
            // Permission is already held, so the action runs at once and nothing stays pending;
            // codes other than the three groups do nothing.
            switch (requestCode) {
                case RINGTONE_GROUP:
                    setRingtone(permissionItem, RingtoneManager.TYPE_RINGTONE);
                    break;
                case NOTIFICATION_GROUP:
                    setRingtone(permissionItem, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                case ALARM_GROUP:
                    setRingtone(permissionItem, RingtoneManager.TYPE_ALARM);
                    break;
            }

            pendingPermissionGroup = -1;
            pendingPermissionItem = -1;
        }
    }

    /**
     * statusText is stored even when the view cannot be found, so the text still survives
     * recreation.
     */
    private void setTrackTitle(String text) {
        statusText = text;
        if (trackTitleView == null) {
            trackTitleView = (TextView)findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(text);
        }
    }

    /**
     * Requests permission to write system settings (ringtone, notification, alarm).
     */
    private void requestWriteSettingsPermission(int requestCode, int itemNumber) {
        // Sends the user to the system write-settings page for this package with request code 50;
        // onActivityResult checks canWriteSettings and then moves on to the storage step with the
        // stored group and item.
        pendingPermissionGroup = requestCode;
        pendingPermissionItem = itemNumber;

        showConfirmDialog(getString(R.string.write_settings_permission_request),
            new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case DialogInterface.BUTTON_POSITIVE:
                            Intent granter = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                            // ACTION_MANAGE_WRITE_SETTINGS opens the page for one app when its
                            // data is a "package:" URI naming that app.
                            granter.setData(Uri.parse(String.format("package:%s", "com.mivorio.dev468896.app500418")));

                            startActivityForResult(granter, 50);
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
                public final void onCancel(DialogInterface dialog) {
                    pendingPermissionGroup = -1;
                    pendingPermissionItem = -1;
                }
            });
    }

    /**
     * Checks, in order, that external storage is mounted, a playlist exists, the index is valid,
     * the item is not a live stream and the type is allowed on this device, and shows a toast for
     * the first check that fails. On success the item, folder and type go to SetRingtoneService,
     * whose result comes back as a broadcast to SetRingtoneReceiver.
     */
    private void setRingtone(int itemNumber, int ringtoneType) {
        if (!isExternalStorageMounted()) {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
            return;
        }

        if (playlist == null) {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            return;
        }

        AudioItem item = playlist.isValidIndex(itemNumber) ? playlist.getItem(itemNumber) : null;

        if (item != null) {
            if (item.type.isLiveStream()) {
                Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
            } else if (!isNonPhoneDevice() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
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
    }

    /**
     * Sets the playlist's current index, takes the item from the adapter, and only when both the
     * item and the service exist hands the playlist to the service and starts it with the play
     * action and index. Without a service nothing but the current index changes.
     */
    private void playTrack(int index) {
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }

        AudioItem item = null;
        PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
        if (adapter != null) {
            item = adapter.getItem(index);
        }

        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.playerType = 2;
            audioService.setAutoPlay(true);

            Intent startIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            startIntent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", index);

            if (audioCacheService != null) {
                // A saved position from the cache lets playback resume: 65000 becomes SEEK_TO
                // 65000, while a negative value adds no extra and leaves the start point to the
                // service.
                int seekTo = audioCacheService.getPosition(item.uri);
                if (seekTo >= 0) {
                    startIntent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", seekTo);
                }
            }

            startService(startIntent);
            // Playback may change the title view's text, so the cached view reference is dropped
            // and looked up again on next use.
            trackTitleView = null;

            // Binds when a track is started before the first connection; the same intent is used
            // so the bind reaches the service that was just started.
            if (!audioBound) {
                audioBinding = true;
                bindService(startIntent, audioConnection, Context.BIND_AUTO_CREATE);
            }
        }
    }

    /**
     * Maps a RingtoneManager type to its display name; any other value throws, and every caller
     * here passes one of the three handled types.
     */
    private String getRingtoneTypeName(int ringtoneType) {
        int typeNameId;
        switch (ringtoneType) {
            case RingtoneManager.TYPE_NOTIFICATION:
                typeNameId = R.string.notification_sound;
                break;
            case RingtoneManager.TYPE_RINGTONE:
                typeNameId = R.string.ringtone;
                break;
            case RingtoneManager.TYPE_ALARM:
                typeNameId = R.string.alarm_sound;
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }

        return getString(typeNameId);
    }

    /**
     * The view is looked up once and kept; a missing view makes the call do nothing.
     */
    private void setCurrentTimeText(String timeText) {
        if (currentTimeView == null) {
            currentTimeView = (TextView)findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(timeText);
        }
    }

    /**
     * @return the event name for this activity type.
     */
    private static String getEventName() {
        // Evaluates to "podcast_event".
        String activityName = "Podcast";
        return activityName.toLowerCase() + "_event";
    }

    /**
     * Requests expansion of the playlist in the service. If successful, this will result in
     * a PLAYLIST_EXPANDED broadcast from the service. The Refresh action will be in progress until
     * that occurs.
     */
    private void expandPlaylist() {
        final Intent expandIntent = new Intent("com.mivorio.dev468896.app500418.Podcast_1604927289_38da47325f.PlaylistManager.action.EXPAND", null, getApplicationContext(), Podcast_1604927289_38da47325f_PlaylistManager.class);
        // Builds an empty playlist carrying this activity's id, source, modes and episode activity
        // class and places it in the manager's static slot; the manager receives the track data
        // only as the four resource array ids in the intent.
        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
        // Same id as the playlist built in onCreate.
        expander.id = "Podcast_1604927289_38da47325f/podcast_playlist_213";
        expander.source = Playlist.PlaylistSource.MANUAL;
        expander.shuffleMode = getShuffleMode();
        expander.repeatMode = Playlist.RepeatMode.OFF;
        expander.activityClassName = "com.mivorio.dev468896.app500418.Podcast_1604927289_38da47325f_Episode";

        Playlist playlist = expander.build();
        Podcast_1604927289_38da47325f_PlaylistManager.setCurrentPlaylist(playlist);
        expandIntent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILES_RES_ID", R.array.Podcast_1604927289_38da47325f_track_files);
        expandIntent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TITLES_RES_ID", R.array.Podcast_1604927289_38da47325f_track_titles);
        expandIntent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Podcast_1604927289_38da47325f_track_descriptions);
        expandIntent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Podcast_1604927289_38da47325f_track_types);
        expandIntent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", kSdCardFile);
        // Asks the manager to write the expanded playlist to kSdCardFile, which later loads read
        // back.
        expandIntent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(expandIntent);
        // The progress stays up until PLAYLIST_EXPANDED arrives or an ERROR broadcast reports
        // ERROR_EXPANDING; both call hideRefreshProgress.
        showRefreshProgress();
    }

    /**
     * Creates the adapter on the first call and otherwise hands it the current playlist and cache,
     * then restores the scroll position and consumes any pending autoplay once both playlist and
     * service exist.
     */
    private void refreshAdapter() {
        if (recyclerView == null) {
            return;
        }

        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(new PlaylistAdapter2(this, this, this, playlist, audioCacheService, R.layout.podcast_list_row_podcast_1604927289_38da47325f));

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

        if (playlist != null && audioService != null) {
            if (pendingAutoPlayTrack >= 0) {
                boolean sameList = playlist.isSamePlaylist(audioService.getPlaylist());
                // && binds tighter than ||, so this reads "stopped, or paused on a different
                // playlist": a service paused on this same playlist is not restarted.
                // pendingAutoPlayTrack is reset whether or not it played.
                if (audioService.isStopped() || audioService.isPaused() && !sameList) {
                    playTrack(pendingAutoPlayTrack);
                }
                pendingAutoPlayTrack = -1;

            } else if (autoPlayPending) {
                boolean sameList = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped() || audioService.isPaused() && !sameList) {
                    playTrack(0);
                }
            } else {
                // Nothing was pending, so the flags are left as they are.
                return;
            }
            autoPlayPending = false;
        }
    }

    private Playlist.ShuffleMode getShuffleMode() {
        Playlist.ShuffleMode shuffle = Playlist.ShuffleMode.SEQUENTIAL;
        if (shuffle == null) {
            shuffle = playlist != null ? playlist.shuffleMode : audioService != null ? audioService.getShuffleMode() : Playlist.ShuffleMode.SEQUENTIAL;
        }
        return shuffle;
    }

    /**
     * Reads the list index that saveScrollPosition stored in this activity's private preferences,
     * defaulting to the top row.
     */
    private void restoreScrollPosition() {
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            int index = prefs.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(index);
            }
        }
    }

    /**
     * Stores the first fully visible row, or 0 when the layout reports NO_POSITION, together with
     * the playlist's state name and current index; onPause and the refresh action both call it.
     */
    private void saveScrollPosition() {
        if (layoutManager == null)  {
            return;
        }

        int listIndex = layoutManager.findFirstCompletelyVisibleItemPosition();
        if (listIndex == RecyclerView.NO_POSITION) {
            listIndex = 0;
        }

        final SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            final SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt("listIndex", listIndex);

                if (playlist != null) {
                    editor.putString("playerState", playlist.state.name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }

                editor.commit();
            }
        }
    }

    /**
     * True only when both the service and the playlist exist and the service holds the same
     * playlist.
     */
    private boolean isPlayingPlaylist() {
        return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    /**
     * Pushes a new playlist into the service while keeping the service's current track selected.
     * If the service's playlist matches neither the activity's playlist nor the new one, nothing
     * is set. Example: the service was at index 3 playing episode X and the new list inserts an
     * episode at the top; getItem(3) is no longer X, so indexOf finds X at 4 and the new list's
     * current index becomes 4.
     */
    private void setPlaylistOnService(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.prepare();
                if (!servicePlaylist.matches((Object) playlist)) {
                    if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }

                    // Keep the track that the service is playing selected in the new playlist.
                    int index = servicePlaylist.getCurrentIndex();
                    // Lookup order: the service's old index when it still holds the same item,
                    // then the item itself, then its URI; -1 when there is no current item or no
                    // match, which leaves the current index untouched.
                    if (index == -1 || !AudioItem.areSame(newPlaylist.getItem(index), audioService.getCurrentItem())) {
                        AudioItem current = audioService.getCurrentItem();
                        if (current != null) {
                            index = newPlaylist.indexOf(current);
                            if (index == -1) {
                                index = newPlaylist.indexOfUri(current.uri);
                            }
                        } else {
                            index = -1;
                        }
                    }

                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // The new list takes the service's playback state so rows and menus reflect what
                // is really playing.
                newPlaylist.state = audioService.getState();
            }
            audioService.setPlaylist(newPlaylist);
            audioService.playerType = 2;
        }
    }

    /**
     * Below API 23 there is no runtime write-settings check, so the result is true; from API 23 it
     * asks Settings.System.canWrite.
     */
    private boolean canWriteSettings() {
        boolean result = true;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            result = Settings.System.canWrite(this);
        }
        return result;
    }

    /**
     * Returns true when the telephony manager reports any phone type other than NONE, and also
     * true when no telephony manager is available.
     */
    private boolean isNonPhoneDevice() {
        boolean isNonPhone = true;

        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            isNonPhone = tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
        }

        return isNonPhone;
    }

    /**
     * Only the MEDIA_MOUNTED state counts, so a read-only mount is treated as not mounted.
     */
    private static boolean isExternalStorageMounted() {
        String state = Environment.getExternalStorageState();
        boolean isMounted = Environment.MEDIA_MOUNTED.equals(state);
        return isMounted;
    }

    /**
     * Expands the refresh item when it exists; otherwise sets gotoCurrentItem so
     * onCreateOptionsMenu expands it once the menu is built.
     */
    private void showRefreshProgress() {
        if (refreshMenuItem != null) {
            MenuItemCompat.expandActionView(refreshMenuItem);
            gotoCurrentItem = false;
        } else {
            gotoCurrentItem = true;
        }
    }

    /**
     * Set when a bind is requested and cleared in onStop after unbinding; onStart skips binding
     * while it is set, so two binds cannot overlap.
     */
    private boolean audioBinding = false;
    private AudioService audioService;

    @Override
    protected final String getActivityType() {
        return "Podcast";
    }

    @Override
    protected final String getActivityTitle() {
        return this.getString(R.string.Podcast_1604927289_38da47325f_activity_title);
    }

    /**
     * Only records the index; -1 is ignored.
     */
    @Override
    protected final void applyColors(int index, int skipCount) {
        if (index != -1) {
            lastPosition = index;
        }
    }

    @Override
    public final String[] getActivityClasses() {
        return this.getResources().getStringArray(R.array.activity_000_classes);
    }

    /**
     * resId holds the tapped row index; negative values are ignored. The playlist goes into the
     * manager's static slot before launch so the episode screen can read it, and
     * FLAG_ACTIVITY_CLEAR_TOP reuses an existing episode screen and clears activities above it.
     * The launch is routed through AdLoader.showInterstitial with an IntentLauncher rather than
     * startActivity.
     */
    @Override
    public final void onItemClick(int resId) {
        if (resId < 0)
            return;

        final Intent intent = new Intent(this, Podcast_1604927289_38da47325f_Episode.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("TRACK_INDEX", resId);
        Podcast_1604927289_38da47325f_PlaylistManager.setCurrentPlaylist(playlist);
        AdLoader.showInterstitial(this, new IntentLauncher(this, intent));
    }

    @Override
    public final void onCreateItemContextMenu(ContextMenu menu, int position) {
        // Items are added only for a valid position; each uses the action's group id and the
        // position as item id, which onContextItemSelected reads back. Without a cache service,
        // share is the only possible entry.
        if (playlist != null && playlist.isValidIndex(position)) {
            AudioItem item = playlist.getItem(position);
            if (item != null) {
                menu.setHeaderTitle(item.title);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            if (audioCacheService != null) {
                // Remote items not yet in the cache get download, cancel, stream, pause, stop and
                // rewind choices; local or cached items fall to the play, pause, stop, rewind and
                // delete branch below.
                if (item != null && item.isRemote() && !item.isLocalFile() && !audioCacheService.isCached(item.uri)) {
                    if (allowCacheDownload) {
                        String uri = item.uri;
                        CacheItem.CacheStatus status;
                        // status is assigned inside the first comparison, so every later
                        // comparison in the expression tests that same value.
                        boolean canDownload = audioCacheService != null && (status = audioCacheService.getStatus(uri)) != CacheItem.CacheStatus.QUEUED && status != CacheItem.CacheStatus.DOWNLOADING && status != CacheItem.CacheStatus.DOWNLOADED && status != CacheItem.CacheStatus.PLAYING;

                        if (canDownload) {
                            // Download-and-play is left out while the item is streaming, because
                            // it is already playing.
                            if (audioCacheService.getStatus(item.uri) != CacheItem.CacheStatus.STREAMING) {
                                menu.add(DOWNLOAD_AND_PLAY_GROUP, position, Menu.NONE, R.string.audio_context_menu_download_and_play);
                            }
                            menu.add(DOWNLOAD_GROUP, position, Menu.NONE, R.string.audio_context_menu_download);
                        }
                    }

                    String uri = item.uri;
                    boolean isDownloading = (audioCacheService != null && audioCacheService.getStatus(uri) == CacheItem.CacheStatus.DOWNLOADING);
                    if (isDownloading) {
                        menu.add(DOWNLOAD_CANCEL_GROUP, position, Menu.NONE, R.string.audio_context_menu_cancel_download);
                    }

                    uri = item.uri;
                    CacheItem.CacheStatus status;
                    boolean canStream = audioCacheService != null && (status = audioCacheService.getStatus(uri)) != CacheItem.CacheStatus.STREAMING && status != CacheItem.CacheStatus.DOWNLOADING && status != CacheItem.CacheStatus.DOWNLOADED && status != CacheItem.CacheStatus.PLAYING;

                    if (canStream) {
                        menu.add(STREAM_GROUP, position, Menu.NONE, R.string.audio_context_menu_stream);
                    }

                    boolean isPlayingPlaylist = audioService != null && playlist.isSamePlaylist(audioService.getPlaylist());
                    boolean isCurrent = isPlayingPlaylist && playlist.isCurrentIndex(position);
                    // Pause is offered only for the track the service is playing from this
                    // playlist; stop also covers a paused track.
                    if (isCurrent && audioService.isPlaying()) {
                        menu.add(PAUSE_GROUP, position, Menu.NONE, R.string.audio_context_menu_pause);
                    }

                    if (isCurrent && (audioService.isPlaying() || audioService.isPaused())) {
                        menu.add(STOP_GROUP, position, Menu.NONE, R.string.audio_context_menu_stop);

                        // Rewind needs something to rewind: a service position above 0 for the
                        // current track, or a saved cache position above 0 for any other track.
                        if (audioService != null && audioService.getPosition() > 0) {
                            menu.add(REWIND_GROUP, position, Menu.NONE, R.string.audio_context_menu_rewind);
                        }
                    } else if (audioCacheService.getPosition(item.uri) > 0) {
                        menu.add(REWIND_GROUP, position, Menu.NONE, R.string.audio_context_menu_rewind);
                    }
                } else {
                    boolean isPlayingPlaylist = audioService != null && playlist.isSamePlaylist(audioService.getPlaylist());
                    boolean isCurrent = isPlayingPlaylist && playlist.isCurrentIndex(position);
                    // The state is taken from the playlist, which setPlaylistOnService keeps in
                    // step with the service.
                    AudioService.PlaybackState state = playlist.state;

                    // Play appears for every item except the current one while it is Playing.
                    if (!isCurrent || state != AudioService.PlaybackState.Playing) {
                        menu.add(PLAY_GROUP, position, Menu.NONE, R.string.audio_context_menu_play);
                    }

                    if (isCurrent) {
                        // Preparing counts as playing for pause, so a track still buffering can be
                        // paused.
                        if (state == AudioService.PlaybackState.Playing || state == AudioService.PlaybackState.Preparing) {
                            menu.add(PAUSE_GROUP, position, Menu.NONE, R.string.audio_context_menu_pause);
                        }
                        if (state != AudioService.PlaybackState.Stopped) {
                            menu.add(STOP_GROUP, position, Menu.NONE, R.string.audio_context_menu_stop);
                        }
                        if (audioService != null && audioService.getPosition() > 0) {
                            menu.add(REWIND_GROUP, position, Menu.NONE, R.string.audio_context_menu_rewind);
                        }
                    } else if (audioCacheService.getPosition(item.uri) > 0) {
                        menu.add(REWIND_GROUP, position, Menu.NONE, R.string.audio_context_menu_rewind);
                    }

                    // Delete is offered only when the cache reports the item as cached.
                    if (item != null && audioCacheService.isCached(item.uri)) {
                        menu.add(DELETE_CACHE_GROUP, position, Menu.NONE, R.string.audio_context_menu_delete);
                    }
                }
            }

            if (shareEnabled) {
                menu.add(SHARE_GROUP, position, Menu.NONE, R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 50 is the write-settings screen opened by requestWriteSettingsPermission.
        // With the setting now granted, the stored action moves on to the storage permission step;
        // without it the pending action is dropped.
        if (requestCode == 50) {
            if (canWriteSettings()) {
                if (pendingPermissionGroup != -1 && pendingPermissionItem != -1) {
                    requestStoragePermission(pendingPermissionGroup, pendingPermissionItem);
                }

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

    @Override
    protected final boolean isHomeActivity() {
        return false;
    }

    @Override
    protected final boolean isAdEnabled() {
        return adGate.isEnabled(this, "none");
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

    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }

        Intent intent;
        int id = v.getId();
        // Play hands this playlist to the service and starts at the playlist's current index, or
        // index 0 when there is no playlist.
        if (id == R.id.play) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.playerType = 2;

                intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                int index = playlist != null ? playlist.getCurrentIndex() : 0;
                intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", index);
                intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
                startService(intent);
                getEventName();

                String screenName = getString(R.string.Podcast_1604927289_38da47325f_activity_title);
            }
        } else if (id == R.id.pause) {
            if (audioService != null) {
                intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                startService(intent);
            }
        } else if (id == R.id.stop) {
            if (audioService != null) {
                intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                startService(intent);
            }
        } else if (id == R.id.prev) {
            // When the service plays this playlist the step goes to the service; otherwise only
            // the local selection moves and the rows are redrawn.
            if (isPlayingPlaylist()) {
                intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                startService(intent);
            } else if (playlist != null) {
                playlist.previous();
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else if (id == R.id.next) {
            if (isPlayingPlaylist()) {
                intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                startService(intent);
            } else if (playlist != null) {
                playlist.next(Playlist.AdvanceReason.MANUAL);
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else if (id == R.id.indicator_shuffle) {
            if (getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) {
                Playlist.ShuffleMode shuffle = Playlist.ShuffleMode.SHUFFLE;
                getString(R.string.audio_shuffle_is_on);
            } else {
                Playlist.ShuffleMode shuffle = Playlist.ShuffleMode.SEQUENTIAL;
                getString(R.string.audio_shuffle_is_off);
            }
        } else if (id == R.id.indicator_repeat) {
            Playlist.RepeatMode mode = Playlist.RepeatMode.OFF;
            switch (mode) {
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

    @Override
    public boolean onContextItemSelected(MenuItem menuitem) {
        boolean handled = false;
        // The item id holds the playlist position set by onCreateItemContextMenu; -1 goes straight
        // to the superclass.
        int position = menuitem.getItemId();
        if (position != -1) {
            switch (menuitem.getGroupId()) {
                case RINGTONE_GROUP:
                    if (ringtoneEnabled) {
                        // Ringtone-type actions go through two gates in order: write-settings
                        // access first, then storage permission, and only then setRingtone.
                        if (canWriteSettings()) {
                            requestStoragePermission(RINGTONE_GROUP, position);
                        } else {
                            requestWriteSettingsPermission(RINGTONE_GROUP, position);
                        }
                    }
                    // These actions report handled even when the feature flag is off, so the
                    // superclass never sees them.
                    handled = true;
                    break;
                case NOTIFICATION_GROUP:
                    if (notificationEnabled) {
                        if (canWriteSettings()) {
                            requestStoragePermission(NOTIFICATION_GROUP, position);
                        } else {
                            requestWriteSettingsPermission(NOTIFICATION_GROUP, position);
                        }
                    }
                    handled = true;
                    break;
                case ALARM_GROUP:
                    if (alarmEnabled) {
                        if (canWriteSettings()) {
                            requestStoragePermission(ALARM_GROUP, position);
                        } else {
                            requestWriteSettingsPermission(ALARM_GROUP, position);
                        }
                    }
                    handled = true;
                    break;
                case SHARE_GROUP:
                    if (shareEnabled) {
                        Intent intent = null;

                        if (playlist != null) {
                            AudioItem audioItem = playlist.getItem(position);
                            if (audioItem != null) {
                                // describeItem always wraps its text in the listening_to string;
                                // the activity title is the fallback for an empty result.
                                String text = describeItem(audioItem);
                                if (text.length() == 0) {
                                    text = getString(R.string.listening_to, ActivityUtils.getActivityTitle(this, this.selectedIndex));
                                }
                                intent = new Intent(android.content.Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(android.content.Intent.EXTRA_TEXT, text);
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
                    handled = true;
                    break;
                case DOWNLOAD_AND_PLAY_GROUP:
                    if (playlist != null) {
                        AudioItem item = playlist.getItem(position);
                        // Only remote, non-live items can be downloaded; local files and live
                        // streams fall through with nothing done.
                        if (item != null && item.isRemote() && !item.type.isLiveStream()) {
                            // A fresh request code keeps this play PendingIntent from being
                            // matched with an earlier one.
                            int playRequestCode = RequestCodes.next();
                            PendingIntent playIntent = createPlayPendingIntent(this, playlist, position, item.title, playRequestCode);
                            if (playIntent != null) {
                                // With the cache service bound the call goes to it directly;
                                // otherwise the same request goes by intent to AudioCacheService,
                                // with the play PendingIntent in the AUTOPLAY_INTENT extra.
                                if (audioCacheService != null) {
                                    audioCacheService.download(item.uri, false, true, playIntent);
                                } else {
                                    Intent startIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                    startIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", item.uri);
                                    startIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", true);
                                    startIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY_INTENT", playIntent);
                                    startService(startIntent);
                                }
                            } else {
                                Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                    getEventName();

                    String s = getString(R.string.Podcast_1604927289_38da47325f_activity_title);
                    handled = true;
                    break;
                case DOWNLOAD_GROUP:
                    if (playlist != null) {
                        AudioItem item = playlist.getItem(position);
                        if (item != null && item.isRemote() && !item.type.isLiveStream()) {
                            if (audioCacheService != null) {
                                // Plain download without autoplay, again falling back to an intent
                                // when the cache service is not bound.
                                audioCacheService.download(item.uri, false);
                            } else {
                                Intent startIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                startIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", item.uri);
                                startIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
                                startService(startIntent);
                            }
                        }
                    }
                    handled = true;
                    break;
                case DOWNLOAD_CANCEL_GROUP:
                    if (playlist != null && audioCacheService != null) {
                        AudioItem item = playlist.getItem(position);
                        if (item != null) {
                            audioCacheService.cancelDownload(item.uri);
                        }
                    }
                    handled = true;
                    break;
                case STREAM_GROUP:
                // Stream and play share one path: playTrack decides how to start from the cache's
                // saved position.
                case PLAY_GROUP:
                    playTrack(position);

                    getEventName();

                    s = getString(R.string.Podcast_1604927289_38da47325f_activity_title);
                    handled = true;
                    break;
                case PAUSE_GROUP:
                    // Pause and stop act only when the service holds this playlist and the
                    // position is its current track; other positions are consumed without effect.
                    if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist())) {
                        if (playlist.isCurrentIndex(position)) {
                            audioService.playerType = 2;
                            audioService.setAutoPlay(true);
                            Intent startIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                            startService(startIntent);
                        }
                    }
                    handled = true;
                    break;
                case STOP_GROUP:
                    if (audioService != null && playlist != null) {
                        if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                            audioService.playerType = 2;
                            audioService.setAutoPlay(true);
                            Intent startIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                            startService(startIntent);
                        }
                    }
                    handled = true;
                    break;
                case REWIND_GROUP:
                    if (audioService != null && playlist != null) {
                        boolean updateAdapter = false;
                        // For the playing track the service seeks to 0 and the saved cache
                        // position is reset; for any other track only the saved position becomes
                        // 0, so the next playTrack passes SEEK_TO 0.
                        if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                            audioService.playerType = 2;
                            audioService.setAutoPlay(true);
                            audioService.seekTo(0);
                            if (audioCacheService != null) {
                                audioCacheService.setPosition(playlist.getUri(position), 0);
                            }
                            updateAdapter = true;
                        } else if (audioCacheService != null) {
                            audioCacheService.setPosition(playlist.getUri(position), 0);
                            updateAdapter = true;
                        }

                        if (updateAdapter) {
                            RecyclerView.Adapter adapter = recyclerView.getAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    handled = true;
                    break;
                case DELETE_CACHE_GROUP:
                    if (playlist != null) {
                        AudioItem item = playlist.getItem(position);
                        if (item != null) {
                            if (audioCacheService != null) {
                                // Deletion goes to the bound cache service or, when not bound, by
                                // DELETE intent to AudioCacheService.
                                audioCacheService.delete(item.uri);
                            } else {
                                Intent startIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                                startIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", item.uri);
                                startService(startIntent);
                            }
                        }
                    }
                    handled = true;
                    break;
                case SHOW_METADATA_GROUP:
                    if (playlist != null) {
                        AudioItem item = playlist.getItem(position);
                        if (item != null) {
                            // Only records the item and opens the wait dialog; onPrepareDialog
                            // starts the actual fetch.
                            pendingItem = item;
                            showDialog(DIALOG_WAIT_FOR_TRACK_INFO);
                        }
                    }
                    handled = true;
                    break;
                default:
                    handled = super.onContextItemSelected(menuitem);
                    break;
            }
        } else {
            handled = super.onContextItemSelected(menuitem);
        }
        return handled;
    }

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);

        broadcastManager = LocalBroadcastManager.getInstance(this);

        setActivityTitle(R.string.Podcast_1604927289_38da47325f_activity_title);

        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        // Row count changes do not resize the RecyclerView itself, so it can skip relayout of its
        // own size.
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);    // Vertical list layout.
        recyclerView.setLayoutManager(layoutManager);

        boolean gettingStreamInfo = false;
        if (state != null) {
            // Restores the track info dialog, any detail fetch in progress, the status title and
            // the refresh flags saved by onSaveInstanceState.
            showingTrackInfo = state.getBoolean("ShowingTrackInfo");
            lastBadHtml = state.getString("LastBad7Html");
            pendingItem = (AudioItem) state.getParcelable("GettingTrackInfo");
            gettingStreamInfo = pendingItem != null;
            trackInfoTitle = state.getString("TrackInfoTitle");
            trackInfoAlbum = state.getString("TrackInfoAlbum");
            trackInfoArtist = state.getString("TrackInfoArtist");
            trackInfoYear = state.getString("TrackInfoYear");
            trackInfoShoutcast = state.getString("TrackInfoShoutcast");
            trackInfoDescription = state.getString("TrackInfoDescription");
            trackInfoScrollY = state.getInt("TrackInfoScrollY", 0);

            statusText = state.getString("StatusText");
            if (statusText != null) {
                setTrackTitle(statusText);
            }

            gotoCurrentItem = state.getBoolean("StartProgressWhenActionReady");
            downloadItem = state.getBoolean("NeedRefreshAction");
            playlistExpandable = state.getBoolean("PlaylistIsExpandable");
        }

        Intent fromIntent = getIntent();
        // The launching intent's AutoPlayTrack is read only on a fresh start, so a rotation does
        // not replay it.
        if (fromIntent != null && state == null) {
            pendingAutoPlayTrack = fromIntent.getIntExtra("AutoPlayTrack", -1);
            boolean playImmediately = fromIntent.getBooleanExtra("fromNotification", false);
        }

        autoPlayPending = false;

        // When the manager is not already loading or expanding, an expandable playlist is loaded
        // from its file and a fixed one is built at once from the four resource arrays.
        if (!Podcast_1604927289_38da47325f_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Podcast_1604927289_38da47325f_track_types, R.array.Podcast_1604927289_38da47325f_track_files);

            if (playlistExpandable) {
                downloadItem = true;
                // Max age is 0 while track info is showing or being fetched, otherwise 60 * 60 *
                // 24 * 1000 = 86,400,000 ms, one day.
                requestPlaylistLoad(showingTrackInfo || gettingStreamInfo ? 0 : 60 * 60 * 24 * 1000);
            } else {
                Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
                expander.id = "Podcast_1604927289_38da47325f/podcast_playlist_213";

                expander = expander.addTracks(this, R.array.Podcast_1604927289_38da47325f_track_files, R.array.Podcast_1604927289_38da47325f_track_titles, R.array.Podcast_1604927289_38da47325f_track_descriptions, R.array.Podcast_1604927289_38da47325f_track_types);
                expander.source = Playlist.PlaylistSource.MANUAL;
                expander.shuffleMode = getShuffleMode();
                expander.repeatMode = Playlist.RepeatMode.OFF;
                expander.activityClassName = "com.mivorio.dev468896.app500418.Podcast_1604927289_38da47325f_Episode";
                playlist = expander.build();
                refreshAdapter();
            }
        } else {
            // The manager is busy: on a fresh start the flags are computed again, on recreation
            // the restored values stand, and a running expansion shows its progress.
            if (state == null) {
                downloadItem = playlistExpandable = Playlist.isExpandable(this, R.array.Podcast_1604927289_38da47325f_track_types, R.array.Podcast_1604927289_38da47325f_track_files);
            }

            if (Podcast_1604927289_38da47325f_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }

        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        AdLoader.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));

        Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case DIALOG_TRACK_INFO:
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                // OK and cancel both clear showingTrackInfo so a later state save does not reopen
                // the dialog.
                dialog = new AlertDialog.Builder(this).setCancelable(true).setView(trackInfoView).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialogInterface, int which) {
                        showingTrackInfo = false;
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialogInterface) {
                        showingTrackInfo = false;
                    }
                }).create();
                break;
            case DIALOG_WAIT_FOR_TRACK_INFO:
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                // Cancelling the wait cancels the fetch, clears its state and discards the managed
                // dialog so the next showDialog builds a fresh one.
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialogInterface) {
                        if (infoTask != null) {
                            infoTask.cancel(true);
                            infoTask = null;
                            pendingItem = null;
                            Podcast_1604927289_38da47325f.this.removeDialog(DIALOG_WAIT_FOR_TRACK_INFO);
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

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater mi = getMenuInflater();
        mi.inflate(R.menu.podcast_list_options_menu, menu);

        if (showShareAction) {
            // The share item becomes an always-visible action with its icon; when showShareAction
            // is false it is removed.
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

        // The refresh item is kept only when downloadItem is set; a progress request made before
        // the menu existed is replayed here.
        if (downloadItem) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (gotoCurrentItem) {
                showRefreshProgress();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.createOptionsMenu(mi, menu);
    }

    @Override
    public void onDestroy() {
        // Cancels any detail fetch so its callback does not post dialog work for a destroyed
        // activity.
        if (infoTask != null) {
            infoTask.cancel(true);
            infoTask = null;
        }
        pendingItem = null;
        audioService = null;
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        Intent intent;

        switch (item.getItemId()) {
            case R.id.goto_current_track:
                // Needs both the service playing this playlist and a current index; otherwise a
                // toast says there is no current track.
                boolean isPlaying = playlist != null && audioService != null && playlist.isSamePlaylist(audioService.getPlaylist());
                int current = isPlaying ? playlist.getCurrentIndex() : -1;
                if (!isPlaying || current == -1) {
                    Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                } else {
                    intent = new Intent(this, Podcast_1604927289_38da47325f_Episode.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("TRACK_INDEX", current);
                    Podcast_1604927289_38da47325f_PlaylistManager.setCurrentPlaylist(playlist);
                    startActivity(intent);
                }
                handled = true;
                break;
            case R.id.preferences:
                intent = new Intent(this, PodcastPreferences.class);
                startActivity(intent);
                handled = true;
                break;
            case R.id.refresh:
                // The scroll position is saved before expanding so refreshAdapter can restore it
                // once the new list arrives.
                saveScrollPosition();
                expandPlaylist();

                getEventName();

                String s = getString(R.string.Podcast_1604927289_38da47325f_activity_title);
                handled = true;
                break;
            case R.id.repeat_mode_single:
                // Menu repeat choices pass a null message, so no toast appears, and are handled
                // only when a playlist exists.
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                    handled = true;
                }
                break;
            case R.id.shuffle_mode_off: {
                Playlist.ShuffleMode shuffle = Playlist.ShuffleMode.SEQUENTIAL;
                break;
            }
            case R.id.shuffle_mode_on: {
                Playlist.ShuffleMode shuffle = Playlist.ShuffleMode.SHUFFLE;
                break;
            }
            case R.id.share:
                // Get the item that's playing or selected from the playlist.
                String message = "";
                // A prepared service supplies its now-playing text, unless it equals the no_track
                // string, followed by the current item's URI; otherwise the playlist's current
                // item is described; the activity title is the last fallback.
                if (audioService != null && audioService.isPrepared()) {
                    String name = audioService.getNowPlayingText();
                    if (name != null && name.length() > 0 && !name.equals(getString(R.string.no_track))) {
                        message = getString(R.string.listening_to, name);
                    }

                    AudioItem playingItem = audioService.getCurrentItem();
                    if (playingItem != null) {
                        if (message.length() > 0) {
                            message = message + " ";
                        }
                        message = message + playingItem.uri;
                    }
                } else if (playlist != null && playlist.getCurrentIndex() != -1) {
                    AudioItem currentItem = playlist.getCurrentItem();
                    message = describeItem(currentItem);
                }

                // Create a message describing what the user is listening to.
                if (message.length() == 0) {
                    message = getString(R.string.listening_to, ActivityUtils.getActivityTitle(this, this.selectedIndex));
                }

                intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(android.content.Intent.EXTRA_TEXT, message);
                startActivity(intent);
                handled = true;
                break;
            case R.id.stop:
                if (audioService != null) {
                    intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                handled = true;
                break;
            default:
                break;
        }

        // Anything not handled above, including items handled == false leaves, goes to the
        // superclass.
        return handled || super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saving on every pause keeps the stored row and playback state current for the next
        // restoreScrollPosition.
        saveScrollPosition();
        retainedInstance = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        // Each optional section is shown only when its text is non-empty and hidden with GONE
        // otherwise; the title always shows, falling back to track_has_no_title.
        if (id == DIALOG_TRACK_INFO) {
            if (showingTrackInfo && trackInfoView != null) {

                TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (titleText != null) {
                    titleText.setText(trackInfoTitle != null && trackInfoTitle.length() > 0 ? trackInfoTitle : getString(R.string.track_has_no_title));
                }

                View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = trackInfoView.findViewById(R.id.artist_line);
                TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);

                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.VISIBLE);
                    }

                    if (artistLine != null) {
                        artistLine.setVisibility(View.VISIBLE);
                    }

                    if (artistText != null) {
                        artistText.setText(trackInfoArtist);
                        artistText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.GONE);
                    }

                    if (artistLine != null) {
                        artistLine.setVisibility(View.GONE);
                    }

                    if (artistText != null) {
                        artistText.setVisibility(View.GONE);
                    }
                }

                View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                View albumLine = trackInfoView.findViewById(R.id.album_line);
                TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);

                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.VISIBLE);
                    }

                    if (albumLine != null) {
                        albumLine.setVisibility(View.VISIBLE);
                    }

                    if (albumText != null) {
                        albumText.setText(trackInfoAlbum);
                        albumText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.GONE);
                    }

                    if (albumLine != null) {
                        albumLine.setVisibility(View.GONE);
                    }

                    if (albumText != null) {
                        albumText.setVisibility(View.GONE);
                    }
                }

                View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                View yearLine = trackInfoView.findViewById(R.id.year_line);
                TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);

                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.VISIBLE);
                    }

                    if (yearLine != null) {
                        yearLine.setVisibility(View.VISIBLE);
                    }

                    if (yearText != null) {
                        yearText.setText(trackInfoYear);
                        yearText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.GONE);
                    }

                    if (yearLine != null) {
                        yearLine.setVisibility(View.GONE);
                    }

                    if (yearText != null) {
                        yearText.setVisibility(View.GONE);
                    }
                }

                View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);

                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    }

                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.VISIBLE);
                    }

                    if (shoutcastText != null) {
                        shoutcastText.setText(trackInfoShoutcast);
                        shoutcastText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.GONE);
                    }

                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.GONE);
                    }

                    if (shoutcastText != null) {
                        shoutcastText.setVisibility(View.GONE);
                    }
                }

                View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);

                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.VISIBLE);
                    }

                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.VISIBLE);
                    }

                    if (descriptionText != null) {
                        descriptionText.setText(trackInfoDescription);
                        descriptionText.setVisibility(View.VISIBLE);

                        // Restore the saved scroll position once the view is laid out.
                        final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // Posting defers the scroll until the description has been laid out;
                            // scrolling earlier would be clamped to the old content height.
                            scrollView.post(new Runnable() {
                                @Override
                                public final void run() {
                                    scrollView.scrollTo(0, trackInfoScrollY);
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
        } else if (id == DIALOG_WAIT_FOR_TRACK_INFO) {
            // The fetch depends on the item: a live stream goes through Downloader unless
            // shouldFetchMetadata refuses its URI, an asset goes through AssetInfoTask on an asset
            // file descriptor, and any other item goes through MetadataLoadTask on its URI. Each
            // path ends in showTrackInfo.
            final AudioItem item = pendingItem;

            if (item != null) {
                if (item.type.isLiveStream()) {
                    if (shouldFetchMetadata(item.uri)) {
                        pendingItem = item;
                        final Downloader.DownloadListener2 listener = new Downloader.DownloadListener2() {
                            @Override
                            public final void onDownloadComplete(DownloadResult result) {
                                showTrackInfo(item, result);
                            }
                        };

                        Downloader downloader = new Downloader(listener);
                        infoTask = downloader;
                        downloader.execute(item.uri);
                    } else {
                        // A refused URI skips the network and shows the dialog with an empty
                        // result right away.
                        showTrackInfo(item, DownloadResult.empty());
                    }
                } else {
                    pendingItem = item;
                    final MetadataListener listener = new MetadataListener() {
                        @Override
                        public final void onMetadataLoaded(TrackInfo result) {
                            showTrackInfo(item, DownloadResult.empty());
                        }
                    };

                    if (item.isAsset()) {
                        AssetInfoTask assetTask = new AssetInfoTask(listener);
                        infoTask = assetTask;
                        try {
                            String path = item.uri;

                            // Prepend the dir if there is one.
                            String dir = playlist != null ? playlist.folder : null;

                            // The playlist folder prefixes the asset path: folder "audio" and URI
                            // "ep1.mp3" open "audio/ep1.mp3".
                            if (dir != null && !"".equals(dir)) {
                                path = dir + "/" + path;
                            }

                            AssetFileDescriptor afd = getAssets().openFd(path);
                            assetTask.execute(afd);
                        } catch (IOException e) {
                            e.printStackTrace();
                            // A missing asset still closes the wait: state is cleared and
                            // showTrackInfo is posted with an empty result.
                            infoTask = null;
                            pendingItem = null;
                            if (handler != null) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        showTrackInfo(item, DownloadResult.empty());
                                    }
                                });
                            }
                        }
                    } else {
                        MetadataLoadTask loadTask = new MetadataLoadTask(listener);
                        infoTask = loadTask;
                        loadTask.execute(item.uri);
                    }
                }

            } else {
                // No item to fetch; removal is posted so it runs after the current showDialog call
                // has finished.
                if (handler != null) {
                    handler.post(new Runnable() {
                        @Override
                        public final void run() {
                            Podcast_1604927289_38da47325f.this.removeDialog(DIALOG_WAIT_FOR_TRACK_INFO);
                        }
                    });
                }
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.goto_current_track);

        if (item != null) {
            // The goto-current-track item is visible only while the service plays this playlist
            // and it has a current index.
            boolean playingPlaylist = playlist != null && audioService != null && playlist.isSamePlaylist(audioService.getPlaylist());
            int currentIndex = playlist != null ? playlist.getCurrentIndex() : -1;
            boolean enabled = playingPlaylist && currentIndex != -1;
            item.setVisible(enabled);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        boolean granted;

        switch (requestCode) {
            case RINGTONE_GROUP:
                // An empty grantResults, as after an interrupted request, counts as denied.
                granted = grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED;

                if (granted) {
                    setRingtone(pendingPermissionItem, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case NOTIFICATION_GROUP:
                granted = grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED;

                if (granted) {
                    setRingtone(pendingPermissionItem, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case ALARM_GROUP:
                granted = grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED;

                if (granted) {
                    setRingtone(pendingPermissionItem, RingtoneManager.TYPE_ALARM);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }

        // The pending action is cleared whatever the result, so a stale item never runs later.
        pendingPermissionGroup = -1;
        pendingPermissionItem = -1;
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // Only expandable playlists reload on restart: an EXPANDED status starts a fresh
        // expansion, and a SAVED one loads the file with a max age of 86,400 * 1000 = 86,400,000
        // ms.
        if (playlistExpandable) {
            AdLoader.reset();

            PlaylistStatus status = Podcast_1604927289_38da47325f_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                requestPlaylistLoad(86400 * 1000);
            }
        }
    }

    /**
     * The answer arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED; the receiver expands the
     * playlist in the second case.
     */
    private void requestPlaylistLoad(long maxAge) {
        Intent loadIntent = new Intent("com.mivorio.dev468896.app500418.Podcast_1604927289_38da47325f.PlaylistManager.action.LOAD", null, this, Podcast_1604927289_38da47325f_PlaylistManager.class);
        loadIntent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", kSdCardFile);
        loadIntent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(loadIntent);
    }

    @Override
    protected void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        retainedInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Saved only while a fetch is pending, so onCreate restarts the wait dialog only when one
        // was running.
        if (pendingItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingItem);
        }

        outState.putString("LastBad7Html", lastBadHtml);

        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll is read from the live view only while the dialog shows; otherwise the last
        // stored value is kept.
        if (showingTrackInfo && trackInfoView != null) {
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

        outState.putBoolean("StartProgressWhenActionReady", gotoCurrentItem);
        outState.putBoolean("NeedRefreshAction", downloadItem);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);

        outState.putString("StatusText", statusText);
    }

    @Override
    public void onStart() {
        super.onStart();

        playerType = PodcastPreferences.getPlayerType(this);

        // Binds with a START intent and player type 2; audioBinding stops a second bind before the
        // first connects.
        if (!audioBound && !audioBinding) {
            audioBinding = true;
            Intent startIntent = new Intent("com.mivorio.dev468896.app500418.audio.action.START", null, this, AudioService.class);
            startIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
            bindService(startIntent, audioConnection, BIND_AUTO_CREATE);
        }

        if (!cacheBound && !cacheStarted) {
            // The cache service is started as well as bound, with BIND_IMPORTANT, so it keeps
            // running after onStop unbinds it.
            cacheStarted = true;
            final Intent cacheIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);
            startService(cacheIntent);
            bindService(cacheIntent, cacheConnection, BIND_IMPORTANT | BIND_AUTO_CREATE);
        } else if (cacheBound && audioCacheService != null) {
            audioCacheService.mergeAndDelete("audio_cache.dat");
            audioCacheService.setCurrentFile(kAudioCacheFile);
        }

        // Each receiver registers only when its field is null, and onStop unregisters and nulls
        // it, so each receiver is registered at most once.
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

        if (playlistReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.Podcast_1604927289_38da47325f.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev468896.app500418.Podcast_1604927289_38da47325f.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev468896.app500418.Podcast_1604927289_38da47325f.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev468896.app500418.Podcast_1604927289_38da47325f.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev468896.app500418.Podcast_1604927289_38da47325f.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new PlaylistManagerReceiver();

            if (playlistReceiver != null) {
                broadcastManager.registerReceiver(playlistReceiver, filter);
            }
        }
    }

    @Override
    public void onStop() {
        // Saves the expandable playlist unless the manager is already saving or expanding, then
        // cancels reconciliation, unbinds the audio service, detaches the cache from the adapter
        // before releasing and unbinding it, and unregisters all four receivers.
        super.onStop();

        if (playlistExpandable) {
            if (!Podcast_1604927289_38da47325f_PlaylistManager.isSavingOrExpanding(this)) {
                savePlaylistFile();
            }
        }

        if (cacheRefreshTask != null) {
            cacheRefreshTask.cancel(true);
            cacheRefreshTask = null;
        }

        if (audioBound) {
            unbindService(audioConnection);
            audioBound = false;
            audioBinding = false;
        }

        PlaylistAdapter2 adapter = (PlaylistAdapter2)recyclerView.getAdapter();
        if (adapter != null) {
            adapter.setCache((CacheSnapshot)null);
        }

        // Called whether or not the cache is bound; the unbind below runs only when it is.
        AudioCacheService.release(this, audioCacheService);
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
        trackTitleView = null;
        seekBar = null;
        // Collapses any refresh progress so the next menu build does not show a stale spinner.
        hideRefreshProgress();
    }

    @Override
    protected void onUserLeaveHint() {
    }

    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // Broadcasts are ignored unless the service plays this activity's playlist. State
            // changes redraw the rows, position changes move the seek bar and time text, and an
            // error message replaces the track title.
            if (!isPlayingPlaylist()) {
                return;
            }

            if ("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED".equals(action)) {
                String state = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATE");
                int type = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED".equals(action)) {
                if (seekBar != null) {
                    int position =  intent.getIntExtra("com.mivorio.dev468896.app500418.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(position);
                    setCurrentTimeText(FormatUtils.formatMilliseconds(position));
                }
            } else if ("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                // Nothing to update.
            } else if ("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED".equals(action)) {
                // Nothing to update.
            } else if ("com.mivorio.dev468896.app500418.broadcast.ERROR".equals(action)) {
                String statusMessage = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
                if (statusMessage != null) {
                    setTrackTitle(statusMessage);
                }
            }
        }
    }

    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // Status changes redraw the rows; a DELETED broadcast for a URI in this playlist shows
            // a toast; an ERROR broadcast with a message shows it as a toast.
            if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED".equals(action) || "com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
                String uri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (uri != null && uri.length() > 0) {
                    if (playlist != null) {
                        playlist.indexOfUri(uri);
                    }
                }
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED".equals(action)) {
                String uri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");

                if (uri != null && uri.length() > 0) {
                    if (playlist != null) {
                        if (playlist.indexOfUri(uri) != -1) {
                            Toast.makeText(Podcast_1604927289_38da47325f.this, R.string.downloaded_file_deleted, Toast.LENGTH_LONG).show();
                        }
                    }
                }
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED".equals(action)) {
                String filename = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILENAME");
                // Both the shared cache file name and this activity's own name are accepted,
                // because the connection merges the first into the second.
                if (filename != null && (filename.equals("audio_cache.dat") || filename.equals(kAudioCacheFile))) {
                    cacheRefreshTask = new CacheRefreshTask();
                    if (cacheRefreshTask != null) {
                        cacheRefreshTask.execute();
                    }

                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            } else if (!"com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED".equals(action)
                    && "com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR".equals(action)) {
                String msg = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
                if (msg != null && msg.length() > 0) {
                    Toast.makeText(Podcast_1604927289_38da47325f.this, msg, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    public class SetRingtoneReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // Neither result needs any handling here.
            if ("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_SET".equals(action)) {

            } else if ("com.mivorio.dev468896.app500418.SetRingtoneService.ERROR".equals(action)) {

            }
        }
    }

    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("com.mivorio.dev468896.app500418.Podcast_1604927289_38da47325f.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Computed before the playlist is replaced: true when the service exists and
                // either has no playlist or holds one matching the current playlist. Example: a
                // service with no playlist gives true, and one playing another list gives false.
                boolean playlistChanged = !(audioService == null
                        || (audioService.getPlaylist() != null && !audioService.getPlaylist().isSamePlaylist(playlist)));

                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                Playlist newPlaylist = Podcast_1604927289_38da47325f_PlaylistManager.getCurrentPlaylist();

                if (newPlaylist != null) {
                    // Adopts the manager's playlist with repeat off and the current shuffle mode,
                    // pushes it to the service, redraws the list and saves it back to kSdCardFile.
                    playlist = newPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    setPlaylistOnService(playlist);
                    refreshAdapter();

                    savePlaylistFile();

                    if (playlistChanged) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 2;
                    }
                    supportInvalidateOptionsMenu();
                }
            } else if ("com.mivorio.dev468896.app500418.Podcast_1604927289_38da47325f.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // The playlist could not be loaded. Expand it instead.
                expandPlaylist();
            } else if ("com.mivorio.dev468896.app500418.Podcast_1604927289_38da47325f.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                boolean playlistChanged = !(audioService == null
                        || (audioService.getPlaylist() != null && !audioService.getPlaylist().isSamePlaylist(playlist)));

                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                Playlist newPlaylist = Podcast_1604927289_38da47325f_PlaylistManager.getCurrentPlaylist();

                if (newPlaylist != null) {
                    playlist = newPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    setPlaylistOnService(playlist);
                    refreshAdapter();

                    if (playlistChanged) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 2;
                    }
                    supportInvalidateOptionsMenu();
                }
                // Ends the refresh progress started by expandPlaylist, whether or not a new
                // playlist arrived.
                hideRefreshProgress();
            } else if (!"com.mivorio.dev468896.app500418.Podcast_1604927289_38da47325f.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
                    && "com.mivorio.dev468896.app500418.Podcast_1604927289_38da47325f.PlaylistManager.broadcast.ERROR".equals(action)) {
                String statusText = intent.getStringExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS");
                if (statusText != null) {
                    // valueOf throws IllegalArgumentException for a status name it does not know.
                    PlaylistStatus status = PlaylistStatus.valueOf(statusText);
                    switch (status) {
                        case ERROR_EXPANDING:
                            hideRefreshProgress();
                            // The feed could not be had: say so rather than leave the list empty.
                            Toast.makeText(Podcast_1604927289_38da47325f.this, R.string.playback_error_no_playlist, Toast.LENGTH_LONG).show();
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * Brings each playlist item's cache status in line with the files on storage and with the
     * service's playback, on a background thread; onPostExecute redraws the rows only when
     * something changed and the task was not cancelled.
     */
    final class CacheRefreshTask extends AsyncTask<Void, Void, Boolean> {
        /**
         * Brings the cache state of every playlist item in line with the stored files and
         * the current playback state.
         * @return true if any cache entry changed.
         */
        @Override
        protected final Boolean doInBackground(Void... args) {
            // Both services are read once at the start, so a connect or disconnect during the run
            // does not change which objects this pass uses.
            final AudioCacheService cache = audioCacheService;
            final AudioService audioService = Podcast_1604927289_38da47325f.this.audioService;
            boolean changed = false;

            if (playlist != null && cache != null) {

                // Downloaded files are kept only while StorageUtils reports storage available;
                // queued items start downloading only while it allows streaming.
                boolean podcastSdCardDownload = StorageUtils.isStorageAvailable();
                boolean podcastCacheAllEpisodes = StorageUtils.isStreamAllowed();

                if (audioService != null) {
                    boolean activeIsCurrent = playlist.isSamePlaylist(audioService.getPlaylist());

                    AudioItem current;
                    if (activeIsCurrent) {
                        current = audioService.getCurrentItem();
                    } else {
                        // AudioItem.empty() is used when the service plays another playlist;
                        // isCurrent is only acted on together with activeIsCurrent, so that case
                        // never marks an item as playing.
                        current = AudioItem.empty();
                    }

                    String currentUri;
                    int count = playlist.size();
                    // The loop checks isCancelled on each item so onStop's cancel ends the pass
                    // early.
                    for (int i = 0; i < count && !isCancelled(); ++i) {
                        AudioItem audioItem = playlist.getItem(i);
                        if (audioItem == null) {
                            continue;
                        }

                        currentUri = audioItem.uri;
                        boolean isCurrent = audioItem.isSameAs(current);

                        if (cache.contains(currentUri)) {
                            CacheItem cleanupItem = cache.getCacheItem(currentUri);

                            // A downloaded flag whose file is gone, or whose storage is
                            // unavailable, is cleared; a DOWNLOADED status without the flag gets
                            // the flag when the file exists and is reset to NONE when it does not.
                            if (cleanupItem.downloaded) {
                                boolean keepFile = podcastSdCardDownload && cachedFileExists(cache, cleanupItem.fileName);

                                if (!keepFile) {
                                    cache.setDownloaded(currentUri, false);
                                    changed = true;
                                }

                            } else if (cleanupItem.status == CacheItem.CacheStatus.DOWNLOADED) {
                                boolean keepDownload = podcastSdCardDownload && cachedFileExists(cache, cleanupItem.fileName);

                                if (keepDownload) {
                                    cache.setDownloaded(currentUri, true);
                                } else {
                                    cache.setStatus(currentUri, CacheItem.CacheStatus.NONE);
                                }
                                changed = true;
                            }

                            CacheItem.CacheStatus status = cleanupItem.status;

                            // A QUEUED remote, non-live item starts downloading here; a PLAYING or
                            // STREAMING status left on any item that is not the service's current
                            // one becomes STOPPED.
                            if (podcastCacheAllEpisodes && status == CacheItem.CacheStatus.QUEUED) {
                                if (audioItem.isRemote()) {
                                    if (!audioItem.type.isLiveStream()) {
                                        cache.download(audioItem.uri, false);
                                    }
                                }
                            } else if (status == CacheItem.CacheStatus.PLAYING || status == CacheItem.CacheStatus.STREAMING) {
                                if (!activeIsCurrent || !isCurrent) {
                                    cache.setStatus(currentUri, CacheItem.CacheStatus.STOPPED);
                                    changed = true;
                                }
                            }
                        }

                        // The current item gets its status from the service: STREAMING or PLAYING
                        // while playing, PAUSED while paused, and no change otherwise.
                        if (activeIsCurrent && isCurrent) {
                            if (audioService.isPlaying()) {
                                if (audioService.isStreaming()) {
                                    cache.setStatus(currentUri, CacheItem.CacheStatus.STREAMING);
                                } else {
                                    cache.setStatus(currentUri, CacheItem.CacheStatus.PLAYING);
                                }
                                changed = true;
                            } else if (audioService.isPaused()) {
                                cache.setStatus(currentUri, CacheItem.CacheStatus.PAUSED);
                                changed = true;
                            }
                        }
                    }
                } else {
                    // Without an audio service only the file checks run, since no item can be
                    // playing.
                    String currentUri;
                    int count = playlist.size();
                    for (int i = 0; i < count && !isCancelled(); ++i) {
                        AudioItem audioItem = playlist.getItem(i);
                        if (audioItem == null) {
                            continue;
                        }

                        currentUri = audioItem.uri;
                        if (cache.contains(currentUri)) {
                            CacheItem cleanupItem = cache.getCacheItem(currentUri);
                            if (cleanupItem.downloaded) {
                                boolean keepFile = podcastSdCardDownload && cachedFileExists(cache, cleanupItem.fileName);

                                if (!keepFile) {
                                    cache.setDownloaded(currentUri, false);
                                    changed = true;
                                }

                            } else if (cleanupItem.status == CacheItem.CacheStatus.DOWNLOADED) {
                                boolean keepDownload = podcastSdCardDownload && cachedFileExists(cache, cleanupItem.fileName);

                                if (keepDownload) {
                                    cache.setDownloaded(currentUri, true);
                                } else {
                                    cache.setStatus(currentUri, CacheItem.CacheStatus.NONE);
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

        /**
         * Notification that the task has been cancelled.
         */
        @Override
        protected final void onCancelled() {
        }

        @Override
        protected final void onPostExecute(Boolean changed) {
            // A cancelled task or an unchanged cache leaves the rows as they are.
            if (!isCancelled() && changed) {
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
