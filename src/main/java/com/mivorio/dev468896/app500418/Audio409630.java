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
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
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
 * Activity that lists the tracks of a playlist and controls their playback
 * through the {@link AudioService}.
 */
public class Audio409630 extends MivorioActivity
        implements View.OnClickListener, PlaylistAdapter2.ItemClickListener,
        PlaylistAdapter2.ContextMenuListener
{

    /**
     * Reports whether the device can place calls: true when the phone type is anything but
     * PHONE_TYPE_NONE, and also true when no TelephonyManager is returned, so a missing service
     * does not hide features. setAsMedia uses it to refuse a ringtone on devices without
     * telephony, and onCreateItemContextMenu uses it to leave out the ringtone entry.
     */
    private boolean hasTelephony()
    {
        TelephonyManager tm = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);

        return tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * setAsMedia checks this first. Any state other than MEDIA_MOUNTED, including a read-only
     * mount, gives the no-external-storage toast, and SetRingtoneService is not started.
     */
    private static boolean isExternalStorageMounted()
    {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Start the refresh progress indicator, or remember to start it once the
     * refresh menu item exists.
     */
    private void toggleRefreshAnimation()
    {
        boolean start = true;

        if (refreshMenuItem != null)
        {
            MenuItemCompat.expandActionView(refreshMenuItem);
            start = false;
        }

        // When the menu item does not exist yet, refreshSpinning stays true. onCreateOptionsMenu
        // sees the flag and calls this method again once the item exists, and onSaveInstanceState
        // keeps the flag across recreation, so a refresh started early still shows its indicator.
        refreshSpinning = start;
    }

    /**
     * Collapses the refresh action view and clears the deferred-start flag, so a later
     * onCreateOptionsMenu does not restart the indicator. Called when an expansion finishes, when
     * an ERROR_EXPANDING status arrives, and in onStop.
     */
    private void stopRefreshAnimation()
    {
        if (refreshMenuItem != null)
        {
            MenuItemCompat.collapseActionView(refreshMenuItem);
        }

        refreshSpinning = false;
    }

    /**
     * Passed to ActivityUtils.getActivityTitle when share text has nothing better and falls back
     * to the activity title; it starts at -1.
     */
    int lastTrackIndex = -1;

    /**
     * Rebuilds the control strip from the service's state. With a bound service playing this
     * activity's list, the seek bar is enabled and sized to the track, the times and possibly the
     * title are filled in, and progressUpdater is scheduled while audio plays. Otherwise
     * everything is reset to zero with the no-track title. Called from onStart, after binding,
     * after a playlist load, from playTrack and on the Playing broadcast.
     */
    private void updatePlaybackUi()
    {
        // Looked up again on each call because onStop sets seekBar to null; progressUpdater and
        // AudioServiceReceiver read this field, so it must be refreshed before they run.
        seekBar = (SeekBar)findViewById(R.id.seekbar);

        if (seekBar != null)
        {
            if (audioService != null && isPlayingPlaylist())
            {
                seekBar.setEnabled(true);

                if (audioService.isPrepared())
                {
                    seekBar.setMax(audioService.getDuration());

                    // The title is overwritten only when there is no cached title view, the shown
                    // text is unset, or it is the no-track placeholder. playTrack nulls the view
                    // on purpose to force an update, while an error message or a broadcast title
                    // that is already shown is kept.
                    boolean setTitle = trackTitleView == null ||
                            (statusText == null || statusText.equals(
                                    getString(R.string.no_track)));
                    if (setTitle)
                    {
                        setTrackTitle(audioService.getNowPlayingText());
                    }

                    String currentTime;
                    // getPosition returns -1 when no position is known; that case shows progress 0
                    // and 0:00 instead of formatting a negative time. The total time follows the
                    // same rule with getDuration.
                    int position = audioService.getPosition();
                    if (position != -1)
                    {
                        seekBar.setProgress(position);
                        currentTime = FormatUtils.formatMilliseconds(position);
                    } else
                    {
                        seekBar.setProgress(0);
                        currentTime = "0:00";
                    }

                    setCurrentTime(currentTime);

                    int duration = audioService.getDuration();
                    setTotalTime(duration != -1 ? FormatUtils.formatMilliseconds(duration) : "0:00");

                    // Starts the one-second progress chain. progressUpdater re-posts itself only
                    // while the service is playing, so a paused or stopped track ends the updates
                    // without any explicit cancel.
                    if (audioService.isPlaying())
                    {
                        seekBar.postDelayed(progressUpdater, 1000L);
                    }
                } else
                {
                    seekBar.setProgress(0);
                }

                // The listener is replaced on each call, so there is never more than one. Only
                // drags made by the user act: the service is asked to seek only while it still
                // plays this list, while the time label follows the drag either way.
                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
                {
                    @Override
                    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
                    {
                        if (fromUser && audioService != null)
                        {
                            if (isPlayingPlaylist())
                            {
                                audioService.seekTo(progress);
                            }

                            setCurrentTime(FormatUtils.formatMilliseconds(progress));
                        }
                    }

                    @Override
                    public final void onStartTrackingTouch(SeekBar seekBar)
                    {
                    }

                    @Override
                    public final void onStopTrackingTouch(SeekBar seekBar)
                    {
                    }
                });

                // audioService is non-null in this branch, so the service's playing flag decides
                // between play and pause; updatePlayPauseButtons also checks isPlayingPlaylist
                // again.
                updatePlayPauseButtons(audioService.isPlaying());
            } else
            {
                // No service, or a service playing another list: the bar is disabled and zeroed,
                // both times read 0:00, the placeholder title is set, a blinking time label is
                // made steady, and every row is redrawn through the adapter.
                seekBar.setEnabled(false);
                seekBar.setProgress(0);

                updatePlayPauseButtons(false);

                setCurrentTime("0:00");
                setTotalTime("0:00");
                setTrackTitle(getString(R.string.no_track));

                showCurrentTimeView();

                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null)
                {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Writes the activity's list to the manager's JSON file. The list object goes through the
     * manager's static setCurrentPlaylist slot, not the intent, and the SAVE intent only names the
     * file. Called after each PLAYLIST_LOADED broadcast and in onStop for expandable lists.
     */
    private void savePlaylist()
    {
        Intent intent = new Intent("com.mivorio.dev468896.app500418.Audio409630.PlaylistManager.action.SAVE", null, this,
                Audio409630_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", "Audio409630_playlist.json");
        Audio409630_PlaylistManager.setCurrentPlaylist(playlist);

        startService(intent);
    }

    /**
     * Alternates the current-time label between visible and invisible on each tick; blinkVisible
     * holds the state to apply next. Started when playback pauses and stopped by
     * showCurrentTimeView, which also leaves the label visible.
     */
    private BlinkTimer blinker = new BlinkTimer(new Runnable()
    {
        @Override
        public final void run()
        {
            if (currentTimeView != null)
            {
                if (blinkVisible)
                {
                    currentTimeView.setVisibility(View.VISIBLE);
                } else
                {
                    currentTimeView.setVisibility(View.INVISIBLE);
                }

                blinkVisible = !blinkVisible;
            }
        }
    });

    /**
     * Self-rescheduling tick that moves the seek bar and time label once a second while the
     * service plays. The chain ends when the service stops playing, when seekBar is null because
     * onStop cleared it, or when onDestroy has dropped the service reference.
     */
    private Runnable progressUpdater = new Runnable()
    {
        @Override
        public final void run()
        {
            if (audioService != null)
            {
                if (seekBar != null)
                {
                    int position = audioService.getPosition();
                    if (position != -1)
                    {
                        seekBar.setProgress(position);
                        setCurrentTime(FormatUtils.formatMilliseconds(position));
                    } else
                    {
                        seekBar.setProgress(position);
                        setCurrentTime("0:00");
                    }

                    if (audioService.isPlaying())
                    {
                        seekBar.postDelayed(progressUpdater, 1000L);
                    }
                }
            }
        }
    };

    /**
     * Stops the blinker and forces the label visible. Needed on Preparing, Playing and Stopped and
     * when no list is playing, because a pause may have left the label in its invisible phase.
     */
    private void showCurrentTimeView()
    {
        if (blinker != null && currentTimeView != null)
        {
            blinker.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds share text for one item as the listening_to string around a label. With a title, any
     * artist, album and year follow in parentheses, comma-separated in that order; without a title
     * the uri alone is used, and with neither the label is empty. Example: title Song, artist
     * Band, year 1999 and no album give Song (Band, 1999); album Live and year 2001 with no artist
     * give Song (Live, 2001).
     */
    private String formatTrackLabel(AudioItem item)
    {
        String trackName = "";

        String title;

        if (item != null && (title = item.title) != null && title.length() > 0)
        {
            String artist = item.artist;
            String album = item.album;
            String year = item.year;

            boolean gotArtist = artist != null && artist.length() > 0;
            boolean gotAlbum = album != null && album.length() > 0;
            boolean gotYear = year != null && year.length() > 0;

            trackName = title;

            if (gotArtist || gotAlbum || gotYear)
            {
                trackName += " (";
                if (gotArtist)
                {
                    trackName += artist;
                    if (gotAlbum)
                    {
                        trackName += ", " + album;
                    }

                    if (gotYear)
                    {
                        trackName += ", " + year;
                    }
                } else if (gotAlbum)
                {
                    trackName += album;
                    if (gotYear)
                    {
                        trackName += ", " + year;
                    }
                } else if (gotYear)
                {
                    trackName += year;
                }

                trackName += ")";
            }

            // With shouldShareUrl the uri is appended after a space. The title branch always has text
            // here, so the space is always added.
            if (item.shouldShareUrl())
            {
                if (trackName.length() > 0)
                {
                    trackName += " ";
                }

                trackName += item.uri;
            }
        } else
        {
            // An untitled item falls back to its uri; shouldShareUrl is not consulted here because
            // the uri already is the whole label.
            String uri;
            if (item != null && (uri = item.uri) != null && uri.length() > 0)
            {
                trackName = item.uri;
            }
        }

        return getString(R.string.listening_to, trackName);
    }

    /**
     * Asks the playlist manager to read the saved JSON list, passing maxAge in milliseconds as
     * MAX_AGE_MILLISECS; onCreate passes one day or 0, and onRestart one day.
     * PlaylistManagerReceiver handles the PLAYLIST_LOADED and PLAYLIST_NOT_LOADED broadcasts, the
     * latter starting a fresh expansion.
     */
    private void loadPlaylist(long maxAge)
    {
        Intent intent = new Intent(
                "com.mivorio.dev468896.app500418.Audio409630.PlaylistManager.action.LOAD", null, this,
                Audio409630_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME",
                "Audio409630_playlist.json");
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(intent);
    }

    /**
     * Fills in the track info fields from an item and its optional Shoutcast status.
     */
    private void setTrackInfo(AudioItem item, DownloadResult info)
    {
        String shoutcastText;

        // Compared by identity with DownloadResult.empty(), which is passed when a stream's last
        // lookup failed. null comes from a lookup that failed just now. Both give a dialog without
        // a status section.
        if (info != null && info != DownloadResult.empty())
        {
            // When the status carries a current song, it goes under the item title after a blank
            // line: title Radio and song Tune give Radio, two line separators, then Tune. The
            // status block lists the online state, current and unique listeners, peak, maximum and
            // bitrate, one per line.
            String newline = System.getProperty("line.separator");

            trackInfoTitle = info.getSongTitle().length() > 0 ?
                    item.title + newline + newline + info.getSongTitle() : item.title;

            shoutcastText = new StringBuilder()
                    .append(getString(info.online != 0 ? R.string.metadata_status_online
                            : R.string.metadata_status_offline)).append(newline)
                    .append(getString(R.string.metadata_current_listeners,
                            Integer.valueOf(info.currentListeners), Integer.valueOf(info.uniqueListeners)))
                    .append(newline)
                    .append(getString(R.string.metadata_peak_listeners,
                            Integer.valueOf(info.peakListeners))).append(newline)
                    .append(getString(R.string.metadata_max_listeners,
                            Integer.valueOf(info.maxListeners))).append(newline)
                    .append(getString(R.string.metadata_bitrate,
                            Integer.valueOf(info.bitrate))).toString();
        } else
        {
            trackInfoTitle = item.title;
            shoutcastText = "";
        }

        trackInfoShoutcast = shoutcastText;
        // Artist, album and year are cleared because a stream status has none of them;
        // onPrepareDialog hides each section whose text is empty, so only title, status and
        // description remain.
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.description;
    }

    /**
     * Called from the Downloader callback, and directly for a uri recorded as bad. trackInfoTask
     * and pendingTrackItem are cleared first to end the pending fetch, so onSaveInstanceState
     * stops saving GettingTrackInfo and the progress dialog's cancel has nothing to cancel. The
     * dialog swap is posted to handler, which belongs to the thread that built the activity.
     */
    private void showShoutcastInfo(final AudioItem item, final DownloadResult info)
    {
        trackInfoTask = null;
        pendingTrackItem = null;

        if (handler != null)
        {
            handler.post(new Runnable()
            {
                @Override
                public final void run()
                {
                    // Removing rather than dismissing drops the managed progress dialog, so a
                    // later showDialog creates a fresh one and its onPrepareDialog starts a new
                    // fetch.
                    removeDialog(GETTING_TRACK_INFO_DIALOG);
                    setTrackInfo(item, info);
                    // Scroll resets to the top for newly fetched info; only a dialog rebuilt after
                    // recreation restores a saved offset.
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(TRACK_INFO_DIALOG);
                    isNotLastBad(item.uri);
                }
            });
        }
    }

    /**
     * True when uri is set and differs from lastBadHtml, the uri of the most recent stream whose
     * status lookup gave the empty result. onPrepareDialog uses it to skip a network lookup that
     * failed before.
     */
    private boolean isNotLastBad(String uri)
    {
        return uri != null && !uri.equals(lastBadHtml);
    }

    /**
     * A cache record counts as present only when the service is bound, the record names a file,
     * and that file exists at the service's path; a null or empty name is treated as missing
     * without touching the file system.
     */
    private boolean isCachedFileAvailable(AudioCacheService service, String fileName)
    {
        return service != null && fileName != null && fileName.length() > 0
                && new File(service.getFilePath(fileName)).exists();
    }

    /**
     * Hands a newly loaded playlist to the audio service, keeping the current track where possible.
     */
    private void syncServicePlaylist(Playlist newPlaylist)
    {
        if (audioService != null && newPlaylist != null)
        {
            Playlist current = audioService.getPlaylist();

            if (current != null)
            {
                Playlist.prepare();

                // Both callers assign playlist to the new list before calling, so this tests the
                // service's list against the new one; a match skips the index search below.
                if (!current.matches((Object)playlist))
                {
                    // A service list that neither matches nor isSamePlaylist the new one is kept.
                    // Nothing is handed over and playerType is not touched.
                    if (!current.isSamePlaylist(newPlaylist))
                    {
                        return;
                    }

                    // The service's index is kept when the new list holds the same item there;
                    // otherwise the service's current item is looked up with indexOf and then by
                    // uri. Example: the service plays b.mp3 at index 3 and the reloaded list has
                    // it at 5, so the lookup gives 5 and that becomes the new list's current
                    // index.
                    int index = current.getCurrentIndex();
                    if (index == -1 || !AudioItem.areSame(newPlaylist.getItem(index), audioService.getCurrentItem()))
                    {
                        AudioItem item = audioService.getCurrentItem();
                        if (item != null)
                        {
                            index = newPlaylist.indexOf(item);
                            if (index == -1)
                            {
                                index = newPlaylist.indexOfUri(item.uri);
                            }
                        } else
                        {
                            index = -1;
                        }
                    }

                    // A lookup that found nothing (-1) or an out-of-range index leaves the new
                    // list's own current index unchanged.
                    if (newPlaylist.isValidIndex(index))
                    {
                        newPlaylist.setCurrentIndex(index);
                    }
                }

                // The state is copied whenever the service had a list, so the new list reports
                // the same state as the service.
                newPlaylist.state = audioService.getState();
            }

            // Also reached when the service had no list; the new list then keeps its own state and
            // index.
            audioService.setPlaylist(newPlaylist);
            // In this class every setPlaylist on the service is followed by resetting playerType
            // to 0.
            audioService.playerType = 0;
        }
    }

    /**
     * Shows a message with OK and Cancel wired to the same listener, which tells them apart by its
     * which argument; back or a touch outside goes to cancelListener. Callers use these paths
     * either to continue the request or to reset pendingRequestType and pendingTrackIndex to -1.
     */
    private void showPermissionDialog(String message, DialogInterface.OnClickListener listener,
            DialogInterface.OnCancelListener cancelListener)
    {
        new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, listener)
                .setNegativeButton(android.R.string.cancel, listener).setOnCancelListener(cancelListener).create().show();
    }

    /**
     * Storage step of setting a track as ringtone, notification or alarm sound; requestType 1, 2
     * or 3 matches the context-menu group. Type and row are parked in pendingRequestType and
     * pendingTrackIndex, and the type doubles as the permission request code so
     * onRequestPermissionsResult knows which sound to set. With the permission already granted,
     * setAsMedia runs at once and the pending values are cleared.
     */
    private void requestStoragePermission(int requestType, int index)
    {
        pendingRequestType = requestType;
        pendingTrackIndex = index;

        if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE")
                != PackageManager.PERMISSION_GRANTED)
        {
            // When the system asks for a rationale, the permission request is made only after the
            // user taps OK; Cancel or dismissing the dialog clears the pending request.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE"))
            {
                showPermissionDialog(getString(R.string.file_save_permission_request),
                        new DialogInterface.OnClickListener()
                        {
                            @Override
                            public final void onClick(DialogInterface dialog, int which)
                            {
                                if (which == DialogInterface.BUTTON_POSITIVE)
                                {
                                    ActivityCompat.requestPermissions(Audio409630.this,
                                            new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"},
                                            pendingRequestType);
                                    return;
                                }

                                pendingRequestType = -1;
                                pendingTrackIndex = -1;
                            }
                        }, new DialogInterface.OnCancelListener()
                        {
                            @Override
                            public final void onCancel(DialogInterface dialog)
                            {
                                pendingRequestType = -1;
                                pendingTrackIndex = -1;
                            }
                        });
                return;
            }

            // Without a rationale the system dialog is shown directly; the pending values stay set
            // until onRequestPermissionsResult uses and clears them.
            ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"},
                    requestType);
            return;
        }

        switch (requestType)
        {
            case 1:
                setAsMedia(index, RingtoneManager.TYPE_RINGTONE);
                break;

            case 2:
                setAsMedia(index, RingtoneManager.TYPE_NOTIFICATION);
                break;

            case 3:
                setAsMedia(index, RingtoneManager.TYPE_ALARM);
                break;

            default:
                break;
        }

        pendingRequestType = -1;
        pendingTrackIndex = -1;
    }

    /**
     * First step when the app may not change system settings. OK opens the system screen for
     * granting this package write-settings access, with request code 50; onActivityResult then
     * checks canWriteSettings and continues to requestStoragePermission with the parked type and
     * row. Cancel or dismissing clears the pending values.
     */
    private void requestWriteSettingsPermission(int requestType, int index)
    {
        pendingRequestType = requestType;
        pendingTrackIndex = index;

        showPermissionDialog(getString(R.string.write_settings_permission_request),
                new DialogInterface.OnClickListener()
                {
                    @Override
                    public final void onClick(DialogInterface dialog, int which)
                    {
                        if (which == DialogInterface.BUTTON_POSITIVE)
                        {
                            Intent intent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS");
                            intent.setData(Uri.parse("package:com.mivorio.dev468896.app500418"));
                            startActivityForResult(intent, 50);
                            return;
                        }

                        pendingRequestType = -1;
                        pendingTrackIndex = -1;
                    }
                }, new DialogInterface.OnCancelListener()
                {
                    @Override
                    public final void onCancel(DialogInterface dialog)
                    {
                        pendingRequestType = -1;
                        pendingTrackIndex = -1;
                    }
                });
    }

    /**
     * Settings.System.canWrite exists only from API 23 (M); earlier releases have no such runtime
     * check here, so true is returned and the storage step comes next.
     */
    private boolean canWriteSettings()
    {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? Settings.System.canWrite(this) : true;
    }

    @Override
    protected final void setContentLayout()
    {
        setContentView(R.layout.audio_main);
    }

    /**
     * Loads the superclass ads first, then a banner into the contentAdLayout container of this
     * layout.
     */
    @Override
    public final void loadAds()
    {
        super.loadAds();

        LinearLayout adview = (LinearLayout)findViewById(R.id.contentAdLayout);
        AdLoader.loadBanner(this, adview);
    }

    /**
     * Saves what onCreate needs to rebuild the screen: a pending track-info fetch, the last failed
     * stream, whether the info dialog is open with its texts and scroll offset, the refresh flags
     * and the displayed title.
     */
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        if (pendingTrackItem != null)
        {
            outState.putParcelable("GettingTrackInfo", pendingTrackItem);
        }

        outState.putString(LAST_BAD_7_HTML, lastBadHtml);

        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);

        // The scroll offset is read from the live dialog only while it is showing; otherwise
        // TrackInfoScrollY is not written and onCreate reads the default 0.
        if (showingTrackInfo && trackInfoView != null)
        {
            View view = trackInfoView.findViewById(R.id.scrollview);

            if (view != null)
            {
                trackInfoScrollY = view.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }

        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);

        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);

        // refreshSpinning is saved under StartProgressWhenActionReady, so a refresh still running
        // at recreation starts its indicator again when the new menu appears.
        outState.putBoolean("StartProgressWhenActionReady", refreshSpinning);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);

        outState.putString("StatusText", statusText);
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

    /**
     * Marks that the activity is being recreated for a configuration change; onPause clears the
     * flag again.
     */
    @Override
    public Object onRetainCustomNonConfigurationInstance()
    {
        configurationChanging = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * Cancels an in-flight metadata or status task with interruption and drops the service
     * reference, so a later progressUpdater tick finds audioService null and stops. The blinker is
     * stopped so it no longer touches the views.
     */
    @Override
    public void onDestroy()
    {
        if (trackInfoTask != null)
        {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }

        pendingTrackItem = null;
        audioService = null;

        if (blinker != null)
        {
            blinker.stop();
        }

        super.onDestroy();
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // 50 is the request code used by requestWriteSettingsPermission. The grant is read from
        // canWriteSettings rather than resultCode, and the storage step runs only while both
        // pending values are still set.
        if (requestCode == 50)
        {
            if (canWriteSettings())
            {
                if (pendingRequestType != -1 && pendingTrackIndex != -1)
                {
                    requestStoragePermission(pendingRequestType, pendingTrackIndex);
                }
            } else
            {
                pendingRequestType = -1;
                pendingTrackIndex = -1;
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Request codes 1 to 3 come from requestStoragePermission and map to ringtone, notification
     * and alarm. grantResults can be empty when the request is interrupted, hence the length
     * check. The pending values are cleared after every code, including those handed to the
     * superclass.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        switch (requestCode)
        {
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    setAsMedia(pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
                }
                break;

            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    setAsMedia(pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;

            case 3:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    setAsMedia(pendingTrackIndex, RingtoneManager.TYPE_ALARM);
                }
                break;

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }

        pendingRequestType = -1;
        pendingTrackIndex = -1;
    }

    /**
     * Sets playColor and indicatorColor and tints the controls. A primaryColor of -1 means none
     * was given, so the toolbar theme's text color is used; without that theme attribute playColor
     * keeps its earlier value. indicatorColor is derived from playColor through the theme's
     * secondary color and tints shuffle and repeat; play, pause, previous, next, the title and
     * both times take playColor.
     */
    private void applyThemeColors(int primaryColor)
    {
        if (primaryColor == -1)
        {
            int theme = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
            if (theme != 0)
            {
                primaryColor = ThemeUtils.getTextColor(ThemeUtils.getThemedContext(this, theme));
                playColor = primaryColor;
            }
        } else
        {
            playColor = primaryColor;
        }

        // indicatorColor falls back to playColor when no toolbar theme is set.
        indicatorColor = playColor;
        int theme = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
        if (theme != 0)
        {
            indicatorColor = ThemeUtils.getSecondaryColor(ThemeUtils.getThemedContext(this, theme),
                    playColor);
        }

        ImageView iv = (ImageView)findViewById(R.id.play);
        if (iv != null)
        {
            iv.setColorFilter(playColor, PorterDuff.Mode.SRC_IN);
        }

        iv = (ImageView)findViewById(R.id.pause);
        if (iv != null)
        {
            iv.setColorFilter(playColor, PorterDuff.Mode.SRC_IN);
        }

        TextView tv = (TextView)findViewById(R.id.track_title);
        if (tv != null)
        {
            tv.setTextColor(playColor);
        }

        tv = (TextView)findViewById(R.id.time_current);
        if (tv != null)
        {
            tv.setTextColor(playColor);
        }

        iv = (ImageView)findViewById(R.id.prev);
        if (iv != null)
        {
            iv.setColorFilter(playColor, PorterDuff.Mode.SRC_IN);
        }

        iv = (ImageView)findViewById(R.id.next);
        if (iv != null)
        {
            iv.setColorFilter(playColor, PorterDuff.Mode.SRC_IN);
        }

        iv = (ImageView)findViewById(R.id.indicator_shuffle);
        if (iv != null)
        {
            iv.setColorFilter(indicatorColor, PorterDuff.Mode.SRC_IN);
        }

        iv = (ImageView)findViewById(R.id.indicator_repeat);
        if (iv != null)
        {
            iv.setColorFilter(indicatorColor, PorterDuff.Mode.SRC_IN);
        }

        tv = (TextView)findViewById(R.id.time_total);
        if (tv != null)
        {
            tv.setTextColor(playColor);
        }
    }

    /**
     * Entry point for explicit colors: primaryColor, unless -1, becomes the background of the
     * control strip, and secondaryColor goes to applyThemeColors, where -1 again means take the
     * theme's color.
     */
    @Override
    protected final void applyColors(int primaryColor, int secondaryColor)
    {
        if (primaryColor != -1)
        {
            backgroundColor = primaryColor;

            LinearLayout container = (LinearLayout)findViewById(R.id.music_controls);

            if (container != null)
            {
                container.setBackgroundColor(backgroundColor);
            }
        }

        applyThemeColors(secondaryColor);
    }

    /**
     * Last title passed to setTrackTitle, stored even when the view is missing. Compared with the
     * no_track string to decide whether to replace or blank the title, and saved in instance
     * state.
     */
    private String statusText;

    /**
     * The title view is cached on first lookup; playTrack and onStop null the cache so the next
     * call finds the view again.
     */
    private void setTrackTitle(String title)
    {
        statusText = title;

        if (trackTitleView == null)
        {
            trackTitleView = (TextView)findViewById(R.id.track_title);
        }

        if (trackTitleView != null)
        {
            trackTitleView.setText(title);
        }
    }

    private void setCurrentTime(String time)
    {
        if (currentTimeView == null)
        {
            currentTimeView = (TextView)findViewById(R.id.time_current);
        }

        if (currentTimeView != null)
        {
            currentTimeView.setText(time);
        }
    }

    private void setTotalTime(String time)
    {
        if (totalTimeView == null)
        {
            totalTimeView = (TextView)findViewById(R.id.time_total);
        }

        if (totalTimeView != null)
        {
            totalTimeView.setText(time);
        }
    }

    /**
     * Shows pause while this list is playing and play otherwise, never both at once. The argument
     * is ANDed with isPlayingPlaylist, so a service playing another list leaves the play button
     * showing.
     */
    private void updatePlayPauseButtons(boolean playing)
    {
        playing &= isPlayingPlaylist();

        if (playButton == null)
        {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null)
        {
            if (playing)
            {
                playButton.setVisibility(View.GONE);
            } else
            {
                playButton.setVisibility(View.VISIBLE);
            }
        }

        if (pauseButton == null)
        {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }

        if (pauseButton != null)
        {
            if (playing)
            {
                pauseButton.setVisibility(View.VISIBLE);
            } else
            {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Plays row index: the activity's list is moved to the row, that same list object is handed to
     * the service with auto play off, and a play intent carrying TRACK_INDEX is sent. The adapter
     * lookup only checks that the row exists; with no service or no item nothing is sent. An
     * unbound service is also bound with the same intent, and onServiceConnected refreshes the UI;
     * otherwise it refreshes at once.
     */
    private void playTrack(int index)
    {
        if (playlist != null)
        {
            playlist.setCurrentIndex(index);
        }

        // Get the currently selected item
        PlaylistAdapter2 adapter = (PlaylistAdapter2)recyclerView.getAdapter();
        AudioItem item = adapter != null ? adapter.getItem(index) : null;
        if (item != null && audioService != null)
        {
            audioService.setPlaylist(playlist);
            audioService.playerType = 0;
            audioService.setAutoPlay(false);
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", index);

            startService(intent);

            // Make sure we start out with a call to setTrackTitle
            trackTitleView = null;

            if (!serviceBound)
            {
                serviceBinding = true;
                bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
            } else
            {
                updatePlaybackUi();
            }
        }
    }

    /**
     * Hands a track to SetRingtoneService to become the sound of the given RingtoneManager type.
     * Each failed check ends in a toast: storage not mounted, no list, an invalid row, a live
     * stream, or a ringtone on a device without telephony. The item, the list's folder and the
     * type travel as extras.
     */
    private void setAsMedia(int index, int type)
    {
        if (isExternalStorageMounted())
        {
            if (playlist != null)
            {
                // isValidIndex guards getItem, so a stale pendingTrackIndex of -1 reaches the
                // could-not-get-item toast.
                AudioItem item = playlist.isValidIndex(index) ? playlist.getItem(index) : null;
                if (item != null)
                {
                    if (item.type.isLiveStream())
                    {
                        int msgId = R.string.unable_to_set_live_stream;

                        Toast.makeText(this,
                                getString(msgId, getMediaTypeName(type)),
                                Toast.LENGTH_LONG).show();
                    } else
                    {
                        boolean canSet = true;
                        if (!hasTelephony())
                        {
                            if (type == RingtoneManager.TYPE_RINGTONE)
                            {
                                Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                                canSet = false;
                            }
                        }

                        if (canSet)
                        {
                            Intent intent = new Intent(this, SetRingtoneService.class);

                            intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.AUDIO_ITEM", item);
                            intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                            intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_TYPE", type);
                            startService(intent);
                        }
                    }
                } else
                {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else
            {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else
        {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getMediaTypeName(type)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Maps the three RingtoneManager types to display names for toasts. Any other value throws
     * IllegalArgumentException; every caller in this class passes one of the three constants.
     */
    private String getMediaTypeName(int type)
    {
        int resourceId;

        switch (type)
        {
            case RingtoneManager.TYPE_RINGTONE:
                resourceId = R.string.ringtone;
                break;

            case RingtoneManager.TYPE_NOTIFICATION:
                resourceId = R.string.notification_sound;
                break;

            case RingtoneManager.TYPE_ALARM:
                resourceId = R.string.alarm_sound;
                break;

            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }

        return getString(resourceId);
    }

    /**
     * Builds the event name audio_event from the lower-cased activity type.
     */
    private static String getAudioEventName()
    {
        String event = "Audio".toLowerCase() + "_event";

        return event;
    }

    /**
     * Starts a full rebuild of the list by the playlist manager. A list built here without
     * addTracks, carrying the id, source, current modes and activity class, goes into the
     * manager's static slot, and the intent names the files, titles, descriptions and types
     * arrays, the JSON file, and SAVE_AFTER_EXPANDING. The refresh indicator spins until
     * PLAYLIST_EXPANDED or an ERROR_EXPANDING status stops it.
     */
    private void expandPlaylist()
    {
        Intent intent = new Intent("com.mivorio.dev468896.app500418.Audio409630.PlaylistManager.action.EXPAND", null,
                getApplicationContext(), Audio409630_PlaylistManager.class);
        Playlist.PlaylistExpander helper = new Playlist.PlaylistExpander(this);

        helper.id = KEY;

        helper.source = Playlist.PlaylistSource.AUTOMATIC;
        helper.shuffleMode = getShuffleMode();
        helper.repeatMode = getRepeatMode();
        helper.activityClassName = getClass().getName();

        Audio409630_PlaylistManager.setCurrentPlaylist(helper.build());

        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILES_RES_ID",
                R.array.Audio409630_track_files);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TITLES_RES_ID",
                R.array.Audio409630_track_titles);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                R.array.Audio409630_track_descriptions);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                R.array.Audio409630_track_types);

        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME",
                "Audio409630_playlist.json");
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);

        toggleRefreshAnimation();
    }

    /**
     * Shows playlist in the RecyclerView, creating the adapter on first use and otherwise swapping
     * its list, then scrolls back to the saved position. It then consumes a pending auto-play
     * request: autoPlayTrack, from the launching intent, wins over pendingAutoPlay, which plays
     * row 0.
     */
    private void refreshAdapter()
    {
        if (recyclerView == null)
        {
            return;
        }

        if (recyclerView.getAdapter() == null)
        {
            recyclerView.setAdapter(new PlaylistAdapter2(this, this, this, playlist,
                    R.layout.audio_list_row_audio409630));
        } else
        {
            PlaylistAdapter2 adapter = (PlaylistAdapter2)recyclerView.getAdapter();
            if (adapter != null)
            {
                adapter.setPlaylist(playlist);
            }
        }

        restoreListPosition();

        boolean autoPlay = false;

        if (playlist != null && audioService != null)
        {
            if (autoPlayTrack >= 0)
            {
                autoPlay = true;
                boolean isPlaying = playlist.isSamePlaylist(audioService.getPlaylist());
                // && binds tighter than ||, so playback starts when the service is stopped, or
                // paused on a different list; a service paused on this list, or playing anything,
                // is left alone. Example: paused on this list gives false || (true && false), so
                // playTrack is not called.
                if (audioService.isStopped() || audioService.isPaused() && !isPlaying)
                {
                    playTrack(autoPlayTrack);
                }

                // The request is consumed even when nothing started, so a later refresh does not
                // replay it.
                autoPlayTrack = -1;
            } else if (pendingAutoPlay)
            {
                autoPlay = true;
                boolean isPlaying = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped() || audioService.isPaused() && !isPlaying)
                {
                    playTrack(0);
                }
            } else
            {
                return;
            }
        }

        // With no list or no service the flags are kept, so onServiceConnected can still act on
        // them once the service binds.
        if (autoPlay)
        {
            pendingAutoPlay = false;
        }
    }

    /**
     * Named preferences file for the repeat and shuffle modes; list position and track state go to
     * the per-activity getPreferences file instead.
     */
    private SharedPreferences getAudioPreferences()
    {
        SharedPreferences sharedPreferences = getSharedPreferences(
                AUDIO_PREFERENCES, MODE_PRIVATE);

        return sharedPreferences;
    }

    /**
     * getSavedRepeatMode supplies OFF as its default, so the list, service and OFF fallbacks below
     * are reached only if getAudioPreferences returns null. The saved preference therefore wins
     * over the mode stored on the list.
     */
    private Playlist.RepeatMode getRepeatMode()
    {
        Playlist.RepeatMode mode = getSavedRepeatMode();

        if (mode == null)
        {
            if (playlist != null)
            {
                mode = playlist.repeatMode;
            } else if (audioService != null)
            {
                mode = audioService.getRepeatMode();
            } else
            {
                mode = Playlist.RepeatMode.OFF;
            }
        }

        return mode;
    }

    /**
     * Same order as getRepeatMode: the saved preference, which defaults to SEQUENTIAL, then the
     * list, the service and finally SEQUENTIAL, the later ones reached only without preferences.
     */
    private Playlist.ShuffleMode getShuffleMode()
    {
        Playlist.ShuffleMode mode = getSavedShuffleMode();

        if (mode == null)
        {
            if (playlist != null)
            {
                mode = playlist.shuffleMode;
            } else if (audioService != null)
            {
                mode = audioService.getShuffleMode();
            } else
            {
                mode = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }

        return mode;
    }

    private Playlist.RepeatMode getSavedRepeatMode()
    {
        Playlist.RepeatMode mode = null;
        SharedPreferences sharedPreferences = getAudioPreferences();

        if (sharedPreferences != null)
        {
            // valueOf throws IllegalArgumentException if the stored string is not a RepeatMode
            // name.
            mode = Playlist.RepeatMode.valueOf(
                    sharedPreferences.getString(PREF_REPEAT_MODE, Playlist.RepeatMode.OFF.name()));
        }

        return mode;
    }

    /**
     * Applies a repeat mode everywhere it is held: the service, the activity's list, the indicator
     * icon and the saved preference, which getRepeatMode reads first. commit writes synchronously.
     * A non-empty msg is shown through the shared toast; menu selections pass null for no toast.
     */
    private void setRepeatMode(Playlist.RepeatMode mode, String msg)
    {
        if (audioService != null)
        {
            audioService.setRepeatMode(mode);
        }

        if (playlist != null)
        {
            playlist.repeatMode = mode;
        }

        updateRepeatIndicator(mode);

        SharedPreferences sharedPreferences = getAudioPreferences();

        if (sharedPreferences != null)
        {
            SharedPreferences.Editor editor = sharedPreferences.edit();

            if (editor != null)
            {
                editor.putString(PREF_REPEAT_MODE, mode.name());
                editor.commit();
            }
        }

        if (msg != null && msg.length() > 0)
        {
            showToast(msg);
        }
    }

    private Playlist.ShuffleMode getSavedShuffleMode()
    {
        Playlist.ShuffleMode mode = null;
        SharedPreferences sharedPreferences = getAudioPreferences();

        if (sharedPreferences != null)
        {
            // valueOf throws IllegalArgumentException if the stored string is not a ShuffleMode
            // name.
            mode = Playlist.ShuffleMode.valueOf(
                    sharedPreferences.getString(PREF_SHUFFLE_MODE,
                            Playlist.ShuffleMode.SEQUENTIAL.name()));
        }

        return mode;
    }

    /**
     * Turning shuffle on reorders the activity's list and, unless hasSameOrder reports the two
     * orders equal, the service's list; turning it off records the mode and leaves the current
     * order as is. The indicator and the saved preference are updated, and a non-empty msg is
     * toasted.
     */
    private void setShuffleMode(Playlist.ShuffleMode mode, String msg)
    {
        if (playlist != null)
        {
            playlist.shuffleMode = mode;
            if (mode == Playlist.ShuffleMode.SHUFFLE)
            {
                playlist.shuffle();
            }
        }

        Playlist pl = audioService != null ? audioService.getPlaylist() : null;
        if (pl != null)
        {
            pl.shuffleMode = mode;

            if (mode == Playlist.ShuffleMode.SHUFFLE &&
                    (playlist != null ? !pl.hasSameOrder(playlist) : true))
            {
                pl.shuffle();
            }
        }

        updateShuffleIndicator(mode);

        SharedPreferences sharedPreferences = getAudioPreferences();

        if (sharedPreferences != null)
        {
            SharedPreferences.Editor editor = sharedPreferences.edit();

            if (editor != null)
            {
                editor.putString(PREF_SHUFFLE_MODE, mode.name());
                editor.commit();
            }
        }

        if (msg != null && msg.length() > 0)
        {
            showToast(msg);
        }
    }

    /**
     * Scrolls to the row saved by saveListState under listIndex in the per-activity preferences,
     * row 0 when nothing was saved.
     */
    private void restoreListPosition()
    {
        SharedPreferences sharedPreferences = getPreferences(MODE_PRIVATE);

        if (sharedPreferences != null)
        {
            int listIndex = sharedPreferences.getInt(LIST_INDEX, 0);

            if (layoutManager != null)
            {
                layoutManager.scrollToPosition(listIndex);
            }
        }
    }

    /**
     * OFF shows the repeat icon in indicatorColor, ONE_TRACK the repeat-one icon in playColor, and
     * ALL_TRACKS the repeat icon in playColor; the SRC_IN filter after the switch decides the
     * final tint.
     */
    private void updateRepeatIndicator(Playlist.RepeatMode mode)
    {
        ImageView iv = (ImageView)findViewById(R.id.indicator_repeat);

        if (iv != null)
        {
            Drawable newIcon;
            int color;

            switch (mode)
            {
                case OFF:
                    newIcon = getResources().getDrawable(R.drawable.ic_repeat_black_24dp);
                    iv.setImageDrawable(newIcon);
                    color = indicatorColor;
                    break;

                case ONE_TRACK:
                    newIcon = getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp);
                    iv.setImageDrawable(newIcon);
                    color = playColor;
                    break;

                case ALL_TRACKS:
                    newIcon = getResources().getDrawable(R.drawable.ic_repeat_black_24dp);
                    iv.setImageDrawable(newIcon);
                    color = ThemeUtils.resolveColor(this, R.attr.colorPrimary);
                    iv.setColorFilter(color);
                    color = playColor;
                    break;

                default:
                    newIcon = getResources().getDrawable(R.drawable.ic_repeat_black_24dp);
                    iv.setImageDrawable(newIcon);
                    iv.setColorFilter(indicatorColor, PorterDuff.Mode.SRC_IN);
                    return;
            }

            iv.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * SEQUENTIAL sets the shuffle icon tinted indicatorColor; SHUFFLE keeps whatever drawable is
     * present and only tints it playColor.
     */
    private void updateShuffleIndicator(Playlist.ShuffleMode mode)
    {
        ImageButton ib = (ImageButton)findViewById(R.id.indicator_shuffle);

        if (ib != null)
        {
            Drawable newIcon;
            int color;

            switch (mode)
            {
                case SEQUENTIAL:
                    newIcon = getResources().getDrawable(R.drawable.ic_shuffle_black_24dp);
                    ib.setImageDrawable(newIcon);
                    color = indicatorColor;
                    break;

                case SHUFFLE:
                    color = playColor;
                    break;

                default:
                    newIcon = getResources().getDrawable(R.drawable.ic_shuffle_black_24dp);
                    ib.setImageDrawable(newIcon);
                    ib.setColorFilter(indicatorColor, PorterDuff.Mode.SRC_IN);
                    return;
            }

            ib.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * True only when the service is bound and plays a list isSamePlaylist this activity's. Most controls
     * and every service broadcast are gated on it.
     */
    private boolean isPlayingPlaylist()
    {
        return audioService != null && playlist != null &&
            playlist.isSamePlaylist(audioService.getPlaylist());
    }

    /**
     * Non-null while registered: onStart creates and registers it once, onStop unregisters it and
     * sets it to null.
     */
    private AudioServiceReceiver audioServiceReceiver;

    /**
     * Mirrors the service's playback broadcasts into the control strip. Each broadcast is ignored
     * unless isPlayingPlaylist holds, so a service busy with another list leaves this screen
     * alone. STATE_CHANGED switches on the state name, POSITION_CHANGED moves the seek bar,
     * NOW_PLAYING_TEXT_CHANGED sets the title, and ERROR puts the message in the title line.
     */
    public class AudioServiceReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();

            if (!isPlayingPlaylist())
            {
                // Not playing anything matching the active track list,
                // so ignore......
                return;
            }

            if ("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED".equals(action))
            {
                String stateName = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATE");
                intent.getIntExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);

                // valueOf needs the STATE extra to be a PlaybackState name; any other value
                // throws.
                AudioService.PlaybackState state = AudioService.PlaybackState.valueOf(stateName);
                switch (state)
                {
                    // Preparing: the title comes from the service, the pause button shows before
                    // audio starts, the label stops blinking, and position and time go back to
                    // zero.
                    case Preparing:
                        if (audioService != null)
                        {
                            setTrackTitle(audioService.getNowPlayingText());
                        }

                        updatePlayPauseButtons(true);
                        showCurrentTimeView();
                        if (seekBar != null)
                        {
                            seekBar.setProgress(0);
                        }

                        setCurrentTime("0:00");
                        break;

                    case Stopped:
                        // Looked up again here because onStop may have cleared the field.
                        if (seekBar == null)
                        {
                            seekBar = (SeekBar)findViewById(R.id.seekbar);
                        }

                        if (seekBar != null)
                        {
                            seekBar.setProgress(0);
                        }

                        setCurrentTime("0:00");
                        updatePlayPauseButtons(false);
                        showCurrentTimeView();

                        // Clear the title unless it already shows the no-track text
                        if (statusText != null &&
                                !statusText.equals(getString(R.string.no_track)))
                        {
                            setTrackTitle("");
                        }
                        break;

                    case Playing:
                        updatePlaybackUi();

                        updatePlayPauseButtons(true);
                        showCurrentTimeView();
                        break;

                    // Paused: play is shown and the time label blinks until a Preparing, Playing
                    // or Stopped broadcast calls showCurrentTimeView.
                    case Paused:
                        updatePlayPauseButtons(false);

                        if (blinker != null)
                        {
                            blinker.start();
                        }
                        break;

                    default:
                        break;
                }

                // Update whatever happens to be visible
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null)
                {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED".equals(action))
            {
                if (seekBar != null)
                {
                    // A missing extra gives position 0, the start of the track.
                    int position = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.SEEK_POSITION", 0);

                    seekBar.setProgress(position);
                    setCurrentTime(FormatUtils.formatMilliseconds(position));
                }
            } else if ("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
            {
                String trackTitle = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.NOW_PLAYING_TEXT");
                // Missing or empty text becomes the no_track placeholder. A real title is blanked
                // when the service is already stopped and the shown title is not the placeholder,
                // matching the Stopped branch, which clears the title the same way.
                if (trackTitle != null && trackTitle.length() != 0)
                {
                    if (audioService != null &&
                            audioService.getState() == AudioService.PlaybackState.Stopped &&
                            statusText != null &&
                            !statusText.equals(getString(R.string.no_track)))
                    {
                        trackTitle = "";
                    }
                } else
                {
                    trackTitle = getString(R.string.no_track);
                }

                setTrackTitle(trackTitle);
            } else if ("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED".equals(action))
            {
                // Nothing special to do
            } else if ("com.mivorio.dev468896.app500418.broadcast.ERROR".equals(action))
            {
                String msg = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");

                if (msg != null)
                {
                    setTrackTitle(msg);
                }
            }
        }
    }

    /**
     * Registered in onStart for the RINGTONE_SET and ERROR broadcasts of SetRingtoneService and
     * unregistered in onStop.
     */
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
     * Background pass that reconciles each row's cache record with the files on disk and with what
     * the service plays, then redraws the list if any record changed. It starts each time the
     * cache service connects and is cancelled in onStop; the loops check isCancelled between rows.
     * Both the downloaded flag and the DOWNLOADED status are corrected against the file's
     * presence.
     */
    final class CacheSyncTask extends AsyncTask<Void, Void, Boolean>
    {
        Audio409630 activity = Audio409630.this;

        @Override
        protected final Boolean doInBackground(Void... voids)
        {
            Playlist list = activity.playlist;
            boolean changed = false;
            AudioCacheService cacheService = activity.audioCacheService;

            if (list != null && cacheService != null)
            {
                // downloadOkay decides whether a record may stay downloaded; cleanupOkay decides
                // whether QUEUED records are sent to download.
                boolean downloadOkay = StorageUtils.isCacheAllowed();
                boolean cleanupOkay = StorageUtils.isStreamAllowed();
                final AudioService audioService = activity.audioService;
                if (audioService != null)
                {
                    // When the service plays another list, rows are compared with
                    // AudioItem.empty() instead of a current item, and playing stays false so the
                    // playback-status step below is skipped.
                    boolean playing = activity.playlist.isSamePlaylist(audioService.getPlaylist());
                    AudioItem currentItem =
                            playing ? audioService.getCurrentItem() : AudioItem.empty();

                    int count = activity.playlist.size();
                    for (int idx = 0; idx < count && !isCancelled(); ++idx)
                    {
                        AudioItem item = activity.playlist.getItem(idx);

                        if (item != null)
                        {
                            String uri = item.uri;

                            boolean isCurrent = item.isSameAs(currentItem);

                            if (cacheService.contains(uri))
                            {
                                CacheItem cacheItem = cacheService.getCacheItem(uri);

                                // A set downloaded flag is kept only if caching is allowed and the
                                // file exists. A DOWNLOADED status without the flag is repaired
                                // either way: the flag is set when the file is there, and the
                                // status becomes NONE when it is not.
                                if (cacheItem.downloaded)
                                {
                                    if (!(downloadOkay && activity.isCachedFileAvailable(cacheService, cacheItem.fileName)))
                                    {
                                        cacheService.setDownloaded(uri, false);
                                        changed = true;
                                    }
                                } else if (cacheItem.status == CacheItem.CacheStatus.DOWNLOADED)
                                {
                                    if (downloadOkay && activity.isCachedFileAvailable(cacheService, cacheItem.fileName))
                                    {
                                        cacheService.setDownloaded(uri, true);
                                    } else
                                    {
                                        cacheService.setStatus(uri, CacheItem.CacheStatus.NONE);
                                    }
                                    changed = true;
                                }

                                CacheItem.CacheStatus status = cacheItem.status;
                                // Queued remote tracks that are not live streams are sent to
                                // download when allowed. A record still marked PLAYING or
                                // STREAMING for a row that is not the service's current track
                                // becomes STOPPED, so only one row keeps a playing status.
                                if (cleanupOkay && status == CacheItem.CacheStatus.QUEUED)
                                {
                                    if (item.isRemote() && !item.type.isLiveStream())
                                    {
                                        cacheService.download(item.uri, false);
                                    }
                                } else if ((status == CacheItem.CacheStatus.PLAYING ||
                                        status == CacheItem.CacheStatus.STREAMING) && (!playing || !isCurrent))
                                {
                                    cacheService.setStatus(uri, CacheItem.CacheStatus.STOPPED);
                                    changed = true;
                                }
                            }

                            // The service's current row gets STREAMING or PLAYING while audio
                            // plays and PAUSED while paused; a stopped service leaves it
                            // unchanged. This runs whether or not the row had a cache record
                            // before.
                            if (playing && isCurrent)
                            {
                                if (audioService.isPlaying())
                                {
                                    CacheItem.CacheStatus status = audioService.isStreaming() ?
                                        CacheItem.CacheStatus.STREAMING : CacheItem.CacheStatus.PLAYING;
                                    cacheService.setStatus(uri, status);
                                    changed = true;
                                } else if (audioService.isPaused())
                                {
                                    cacheService.setStatus(uri, CacheItem.CacheStatus.PAUSED);
                                    changed = true;
                                }
                            }
                        }
                    }
                } else
                {
                    // Without a bound audio service only file state is reconciled; rows whose flag
                    // and status already agree with the disk are skipped with continue, so changed
                    // is set only for repaired rows.
                    int count = activity.playlist.size();
                    for (int idx = 0; idx < count && !isCancelled(); ++idx)
                    {
                        AudioItem item = activity.playlist.getItem(idx);

                        if (item != null)
                        {
                            String uri = item.uri;

                            if (cacheService.contains(uri))
                            {
                                CacheItem cacheItem = cacheService.getCacheItem(uri);

                                if (cacheItem.downloaded)
                                {
                                    if (downloadOkay && activity.isCachedFileAvailable(cacheService, cacheItem.fileName))
                                    {
                                        continue;
                                    }

                                    cacheService.setDownloaded(uri, false);
                                } else
                                {
                                    if (cacheItem.status != CacheItem.CacheStatus.DOWNLOADED)
                                    {
                                        continue;
                                    }

                                    if (downloadOkay && activity.isCachedFileAvailable(cacheService, cacheItem.fileName))
                                    {
                                        cacheService.setDownloaded(uri, true);
                                    } else
                                    {
                                        cacheService.setStatus(uri, CacheItem.CacheStatus.NONE);
                                    }
                                }
                                changed = true;
                            }
                        }
                    }
                }
            } else if (activity.playlist != null)
            {
                AudioCacheService service = activity.audioCacheService;
            }

            return changed;
        }

        /**
         * Runs on the UI thread and redraws only when a record changed and the task was not
         * cancelled, since onStop cancels it while tearing down.
         */
        @Override
        protected final void onPostExecute(Boolean changed)
        {
            if (!isCancelled() && changed && activity.recyclerView != null)
            {
                RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                if (adapter != null)
                {
                    adapter.notifyDataSetChanged();
                }
            }
        }

        @Override
        protected final void onCancelled()
        {
        }
    }

    /**
     * Set on each cache-service connection; onStop cancels it and sets it to null.
     */
    private CacheSyncTask cacheTask;

    public class AudioCacheServiceReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
        }
    }

    /**
     * Applies the manager's results. PLAYLIST_LOADED and PLAYLIST_EXPANDED replace playlist with
     * the manager's current list, stamp the saved modes on it, sync it to the service and refresh
     * the list and indicators; PLAYLIST_NOT_LOADED starts an expansion; ERROR with an
     * ERROR_EXPANDING status stops the refresh indicator.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();

            if ("com.mivorio.dev468896.app500418.Audio409630.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
            {
                // Evaluated before playlist is replaced, because it compares the service's list
                // with the old one. It is true when a service is bound and its list is null or
                // isSamePlaylist the list being replaced. It is false with no service.
                boolean playlistIsLive = !(audioService == null ||
                        audioService.getPlaylist() != null && !audioService.getPlaylist().isSamePlaylist(playlist));

                // Just grab current modes.
                Playlist.RepeatMode mode = getRepeatMode();
                // Both modes are read before the swap, so when preferences are unavailable the old
                // list's modes carry over to the new one.
                Playlist.ShuffleMode shuffle = getShuffleMode();

                Playlist newPlaylist = Audio409630_PlaylistManager.getCurrentPlaylist();

                // A null current list leaves the old list and the screen unchanged.
                if (newPlaylist != null)
                {
                    playlist = newPlaylist;

                    playlist.repeatMode = mode;
                    playlist.shuffleMode = shuffle;

                    syncServicePlaylist(playlist);

                    refreshAdapter();
                    updateShuffleIndicator(getShuffleMode());
                    updateRepeatIndicator(getRepeatMode());

                    // The loaded list is written back right after syncing, with its stamped modes
                    // and current index.
                    savePlaylist();

                    // playlistIsLive was computed against the old list. When true, the new list is
                    // handed to the service again, which covers syncServicePlaylist returning
                    // early because the new list is not isSamePlaylist the service's, although the
                    // service was on the old list or had none.
                    if (playlistIsLive)
                    {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 0;
                    }

                    updatePlaybackUi();

                    // Playlist is synchronized, but we're paused.....
                    if (audioService != null &&
                            isPlayingPlaylist() &&
                            audioService.getState() == AudioService.PlaybackState.Paused)
                    {
                        if (blinker != null)
                        {
                            blinker.start();
                        }
                    }
                }
            } else if ("com.mivorio.dev468896.app500418.Audio409630.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
            {
                // Immediately start a new expansion
                expandPlaylist();
            } else if ("com.mivorio.dev468896.app500418.Audio409630.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
            {
                // Same test as in the loaded branch, against the list about to be replaced.
                boolean playlistIsLive = !(audioService == null ||
                        audioService.getPlaylist() != null && !audioService.getPlaylist().isSamePlaylist(playlist));

                // Just grab current modes.
                Playlist.RepeatMode mode = getRepeatMode();
                Playlist.ShuffleMode shuffle = getShuffleMode();

                Playlist newPlaylist = Audio409630_PlaylistManager.getCurrentPlaylist();

                if (newPlaylist != null)
                {
                    playlist = newPlaylist;

                    playlist.repeatMode = mode;
                    playlist.shuffleMode = shuffle;

                    syncServicePlaylist(playlist);

                    refreshAdapter();
                    updateShuffleIndicator(getShuffleMode());
                    updateRepeatIndicator(getRepeatMode());

                    // Unlike the loaded branch there is no savePlaylist call; expandPlaylist
                    // already sets SAVE_AFTER_EXPANDING on its request.
                    if (playlistIsLive)
                    {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 0;
                    }
                }

                // Stopped even when the manager returned no list, so the indicator never keeps
                // spinning after an expansion ends.
                stopRefreshAnimation();
            } else if (!"com.mivorio.dev468896.app500418.Audio409630.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
                    && "com.mivorio.dev468896.app500418.Audio409630.PlaylistManager.broadcast.ERROR".equals(action))
            {
                // Only ERROR reaches this branch; PLAYLIST_SAVED fails the first test and needs no
                // handling.
                String state = intent.getStringExtra(
                        "com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS");

                if (state != null)
                {
                    // Statuses other than ERROR_EXPANDING are ignored; valueOf throws for a name
                    // that is not a PlaylistStatus.
                    PlaylistStatus status = PlaylistStatus.valueOf(state);
                    switch (status)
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

    private PlaylistManagerReceiver playlistManagerReceiver;

    private SetRingtoneReceiver setRingtoneReceiver;

    private LocalBroadcastManager localBroadcastManager;

    /**
     * serviceBound is true from onServiceConnected until disconnect or onStop.
     */
    private boolean serviceBound = false;
    /**
     * Set when a bind is requested, so onStart does not bind again while a connection is pending;
     * onStop resets it when the service was bound.
     */
    private boolean serviceBinding = false;
    private ServiceConnection audioServiceConnection = new ServiceConnection()
    {
        @Override
        public final void onServiceConnected(ComponentName name, IBinder service)
        {
            // The binder wraps a weak reference to the service; if the service is gone,
            // audioService becomes null and the service work below is skipped.
            audioService = (AudioService)((WeakBinder)service).reference.get();
            serviceBound = true;

            updatePlaybackUi();

            // A service found paused on this list starts the time label blinking, as the Paused
            // broadcast would.
            if (audioService != null && isPlayingPlaylist() &&
                    audioService.getState() == AudioService.PlaybackState.Paused)
            {
                if (blinker != null)
                {
                    blinker.start();
                }
            }

            if (playlist != null && audioService != null)
            {
                Playlist checkList = audioService.getPlaylist();

                // When the service already holds a non-empty list that isSamePlaylist ours, the activity
                // adopts that object, so both share index and player state. An empty or null
                // service list is replaced by ours.
                if (checkList != null && checkList.size() != 0)
                {
                    if (playlist.isSamePlaylist(checkList))
                    {
                        playlist = checkList;

                        audioService.playerType = 0;
                        audioService.setAutoPlay(false);

                        PlaylistAdapter2 adapter = (PlaylistAdapter2)recyclerView.getAdapter();
                        if (adapter != null)
                        {
                            adapter.setPlaylist(checkList);
                        }
                    }
                } else
                {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 0;
                    audioService.setAutoPlay(false);
                }

                // A track requested by the launching intent, or a pending request for row 0, is
                // played now that the service exists, and both requests are cleared.
                if (autoPlayTrack >= 0)
                {
                    playTrack(autoPlayTrack);
                    autoPlayTrack = -1;
                    pendingAutoPlay = false;
                } else if (pendingAutoPlay)
                {
                    playTrack(0);
                    pendingAutoPlay = false;
                }
            }

            // Indicators are refreshed because getShuffleMode and getRepeatMode can fall back to
            // the service's modes.
            updateShuffleIndicator(getShuffleMode());
            updateRepeatIndicator(getRepeatMode());
        }

        @Override
        public final void onServiceDisconnected(ComponentName name)
        {
            // Called when the connection is lost unexpectedly; only the bound flag is cleared, and
            // audioService keeps its last value.
            serviceBound = false;
        }
    };

    private boolean cacheServiceBound;
    private ServiceConnection cacheServiceConnection = new ServiceConnection()
    {
        @Override
        public final void onServiceConnected(ComponentName name, IBinder service)
        {
            audioCacheService = (AudioCacheService)((WeakBinder)service).reference.get();
            cacheServiceBound = true;

            // mergeAndDelete is given the shared file audio_cache.dat and setCurrentFile this
            // activity's own file, both before the sync task reads any record.
            audioCacheService.mergeAndDelete("audio_cache.dat");
            audioCacheService.setCurrentFile("Audio409630_cache.dat");

            cacheTask = new CacheSyncTask();
            cacheTask.execute();
        }

        @Override
        public final void onServiceDisconnected(ComponentName name)
        {
            cacheServiceBound = false;
            pendingTask = null;
        }
    };

    private CacheSnapshot pendingTask;

    /**
     * Whether the options menu keeps the refresh item; set for expandable lists and saved in
     * instance state.
     */
    private boolean needRefreshAction;
    /**
     * Deferred start of the refresh indicator, set while the menu item does not exist yet.
     */
    private boolean refreshSpinning;
    /**
     * Whether the list is built by the manager from resource arrays and stored as JSON, which
     * enables loading, saving, refreshing and the onRestart reload.
     */
    private boolean playlistExpandable;
    /**
     * Request to play row 0 once list and service are ready; onCreate sets it false and playback
     * clears it.
     */
    private boolean pendingAutoPlay;

    private MenuItem refreshMenuItem;

    private SeekBar seekBar;
    private TextView currentTimeView;
    private TextView totalTimeView;
    private TextView trackTitleView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;

    private Playlist playlist;
    private AudioService audioService;
    private AudioCacheService audioCacheService;

    private int backgroundColor;
    /**
     * Both -1 when no ringtone request is pending; the request methods set them and they are
     * cleared after setAsMedia or any refusal.
     */
    private int pendingRequestType = -1;
    private int pendingTrackIndex = -1;
    /**
     * Read from PodcastPreferences in onStart; the intents sent here carry player type 0 instead.
     */
    private PlayerType playerType = PlayerType.STREAM;

    /**
     * Keep a single toast up as we go.
     */
    private Toast toast = null;

    private int playColor = -1 & ~(1 << 29);
    private int indicatorColor = -1 & ~(1 << 29);
    /**
     * Feature switches: they decide which context-menu entries are added and whether the matching
     * actions run; shareMenuEnabled governs the toolbar share item.
     */
    private boolean ringtoneEnabled = true;
    private boolean notificationEnabled = true;
    private boolean alarmEnabled = true;
    private boolean contextShareEnabled = true;
    private boolean shareMenuEnabled = true;

    /**
     * Builds the screen and decides where the list comes from. Controls are inflated from a
     * ViewStub and wired to onClick, the RecyclerView gets a linear layout, saved track-info and
     * title state is restored, and on a fresh launch an AutoPlayTrack request is read. If the
     * manager is not loading, an expandable list is requested from its saved file and a fixed list
     * is built directly; if it is loading, only the refresh flags and indicator are set and the
     * list arrives by broadcast.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        localBroadcastManager = LocalBroadcastManager.getInstance(this);

        setActivityTitle(R.string.Audio409630_activity_title);

        ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
        if (stub != null)
        {
            stub.setLayoutResource(R.layout.music_controls);
            // -1 is View.NO_ID, so the inflated control layout keeps its own id.
            stub.setInflatedId(-1);
            View view = stub.inflate();

            if (view == null)
            {
                stub.setVisibility(View.GONE);
            }
        }

        if (playButton == null)
        {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null)
        {
            playButton.setOnClickListener(this);
        }

        if (pauseButton == null)
        {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null)
        {
            pauseButton.setOnClickListener(this);
        }

        ImageButton ib = (ImageButton)findViewById(R.id.prev);
        if (ib != null)
        {
            ib.setOnClickListener(this);
        }
        ib = (ImageButton)findViewById(R.id.next);
        if (ib != null)
        {
            ib.setOnClickListener(this);
        }

        ib = (ImageButton)findViewById(R.id.indicator_shuffle);
        if (ib != null)
        {
            ib.setOnClickListener(this);
        }

        ib = (ImageButton)findViewById(R.id.indicator_repeat);
        if (ib != null)
        {
            ib.setOnClickListener(this);
        }

        recyclerView = (RecyclerView)findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);

        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        boolean wasShowing = false;
        if (savedInstanceState != null)
        {
            // wasShowing is also true when an info fetch was under way, through the
            // GettingTrackInfo item saved by onSaveInstanceState.
            wasShowing = showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastBadHtml = savedInstanceState.getString(LAST_BAD_7_HTML);

            pendingTrackItem =
                (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");

            wasShowing |= pendingTrackItem != null;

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

            refreshSpinning = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        Intent intent = getIntent();
        // Only a fresh launch reads AutoPlayTrack, so recreation does not start the same track
        // again.
        if ((intent != null) && (savedInstanceState == null))
        {
            autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }

        pendingAutoPlay = false;

        if (!Audio409630_PlaylistManager.isLoading(this))
        {
            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Audio409630_track_types,
                    R.array.Audio409630_track_files);

            if (playlistExpandable)
            {
                needRefreshAction = true;

                // Normally a saved list up to one day old is accepted; while the info dialog was
                // showing or being fetched, 0 is passed as the maximum age.
                long lastSaved = !showingTrackInfo && !wasShowing ?
                        (1000 * 60 * 60 * 24) * 1L :
                        0L;

                loadPlaylist(lastSaved);
            } else
            {
                // A fixed list is built synchronously from the four resource arrays with the
                // current modes, so refreshAdapter can show it at once.
                Playlist.PlaylistExpander helper = new Playlist.PlaylistExpander(this);

                helper.id = KEY;
                helper = helper.addTracks(this, R.array.Audio409630_track_files,
                        R.array.Audio409630_track_titles,
                        R.array.Audio409630_track_descriptions,
                        R.array.Audio409630_track_types);

                helper.source = Playlist.PlaylistSource.AUTOMATIC;
                helper.shuffleMode = getShuffleMode();
                helper.repeatMode = getRepeatMode();
                helper.activityClassName = getClass().getName();

                playlist = helper.build();

                refreshAdapter();
            }
        } else
        {
            // On a fresh launch during loading the flags are computed here; after recreation they
            // came from the saved state.
            if (savedInstanceState == null)
            {
                playlistExpandable = Playlist.isExpandable(this,
                        R.array.Audio409630_track_types,
                        R.array.Audio409630_track_files);
                needRefreshAction = playlistExpandable;
            }

            // An expansion already under way gets its indicator back, deferred until the menu
            // exists.
            if (Audio409630_PlaylistManager.isExpanding(this))
            {
                toggleRefreshAnimation();
            }
        }

        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        LinearLayout adview = (LinearLayout)findViewById(R.id.contentAdLayout);
        AdLoader.loadBanner(this, adview);

        Display display = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null)
        {
            displayRotation = display.getRotation();
        }

        // Colors come from the toolbar theme until applyColors supplies explicit ones.
        applyThemeColors(-1);
    }

    /**
     * Creates the two managed dialogs. The info dialog's view is kept in trackInfoView so
     * onPrepareDialog can fill it and onSaveInstanceState can read its scroll offset; closing it
     * by OK or cancel clears showingTrackInfo. The progress dialog's cancel stops the running
     * fetch and removes the dialog so the next request creates it fresh.
     */
    @Override
    protected Dialog onCreateDialog(int id)
    {
        Dialog dialog;

        switch (id)
        {
            case TRACK_INFO_DIALOG:
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this).setCancelable(true).setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
                        {
                            @Override
                            public final void onClick(DialogInterface dialogInterface, int which)
                            {
                                showingTrackInfo = false;
                            }
                        }).setOnCancelListener(new DialogInterface.OnCancelListener()
                        {
                            @Override
                            public final void onCancel(DialogInterface dialogInterface)
                            {
                                showingTrackInfo = false;
                            }
                        }).create();
                break;

            case GETTING_TRACK_INFO_DIALOG:
            {
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
                {
                    @Override
                    public final void onCancel(DialogInterface dialogInterface)
                    {
                        if (trackInfoTask != null)
                        {
                            trackInfoTask.cancel(true);
                            trackInfoTask = null;
                            pendingTrackItem = null;
                            removeDialog(GETTING_TRACK_INFO_DIALOG);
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
     * Runs before every showing. For the info dialog it fills the title and shows or hides each
     * section by whether its text is non-empty. For the progress dialog it starts the lookup for
     * pendingTrackItem: a live stream gets a Downloader status request unless its uri failed last
     * time, an asset goes through AssetInfoTask, and anything else through MetadataLoadTask; with
     * no item the dialog is removed.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog)
    {
        super.onPrepareDialog(id, dialog);

        if (id == TRACK_INFO_DIALOG)
        {
            if (showingTrackInfo && trackInfoView != null)
            {
                TextView titleText = (TextView)trackInfoView.findViewById(R.id.title_text);
                if (titleText != null)
                {
                    // An empty or missing title shows track_has_no_title.
                    titleText.setText(trackInfoTitle != null && trackInfoTitle.length() > 0 ? trackInfoTitle
                            : getString(R.string.track_has_no_title));
                }

                View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = trackInfoView.findViewById(R.id.artist_line);
                TextView artistText = (TextView)trackInfoView.findViewById(R.id.artist_text);
                // Each section has a heading, a divider line and a text view, all shown only when
                // their text is non-empty; album, year, stream status and description repeat the
                // same pattern.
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
                } else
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

                View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                View albumLine = trackInfoView.findViewById(R.id.album_line);
                TextView albumText = (TextView)trackInfoView.findViewById(R.id.album_text);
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
                } else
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

                View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                View yearLine = trackInfoView.findViewById(R.id.year_line);
                TextView yearText = (TextView)trackInfoView.findViewById(R.id.year_text);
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
                } else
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

                View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastText = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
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
                } else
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

                View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                TextView descriptionText = (TextView)trackInfoView.findViewById(R.id.description_text);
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

                        // Restore the scroll position once the text is laid out
                        final ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null)
                        {
                            scrollView.post(new Runnable()
                            {
                                @Override
                                public final void run()
                                {
                                    scrollView.scrollTo(0, trackInfoScrollY);
                                }
                            });
                        }
                    }
                } else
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
        } else if (id == GETTING_TRACK_INFO_DIALOG)
        {
            // Set by the Track info context entry before showDialog, or restored from
            // GettingTrackInfo.
            final AudioItem item = pendingTrackItem;

            if (item != null)
            {
                if (item.type.isLiveStream())
                {
                    // A uri equal to lastBadHtml skips the network and shows the dialog without a
                    // status section.
                    if (isNotLastBad(item.uri))
                    {
                        pendingTrackItem = item;
                        Downloader task = new Downloader(new Downloader.DownloadListener2()
                        {
                            @Override
                            public void onDownloadComplete(DownloadResult info)
                            {
                                // A failed lookup (the empty result) records the uri in
                                // lastBadHtml. showShoutcastInfo then shows the item without a
                                // status section.
                                if (info == DownloadResult.empty())
                                {
                                    lastBadHtml = item.uri;
                                }

                                showShoutcastInfo(item, info);
                            }
                        });
                        trackInfoTask = task;
                        task.execute(new String[]{item.uri});
                        return;
                    }

                    showShoutcastInfo(item, DownloadResult.empty());
                    return;
                }

                pendingTrackItem = item;
                // Shared by both metadata tasks. The callback clears the pending state, then on
                // the handler's thread swaps the progress dialog for the info dialog; a missing or
                // empty title from the file falls back to the item's title.
                MetadataListener listener = new MetadataListener()
                {
                    @Override
                    public void onMetadataLoaded(final TrackInfo info)
                    {
                        trackInfoTask = null;
                        pendingTrackItem = null;

                        if (handler != null)
                        {
                            handler.post(new Runnable()
                            {
                                @Override
                                public final void run()
                                {
                                    removeDialog(GETTING_TRACK_INFO_DIALOG);
                                    trackInfoTitle = info.title != null && info.title.length() > 0 ? info.title : item.title;
                                    trackInfoAlbum = info.album;
                                    trackInfoArtist = info.artist;
                                    trackInfoYear = info.year;
                                    trackInfoShoutcast = "";
                                    trackInfoDescription = item.description;
                                    trackInfoScrollY = 0;
                                    showingTrackInfo = true;
                                    showDialog(TRACK_INFO_DIALOG);
                                }
                            });
                        }
                    }
                };

                if (item.isAsset())
                {
                    AssetInfoTask task = new AssetInfoTask(listener);
                    trackInfoTask = task;
                    try
                    {
                        String uri = item.uri;
                        String folder = playlist != null ? playlist.folder : null;
                        // Asset paths are relative to the list's folder when it has one: folder
                        // music and uri a.mp3 give music/a.mp3, while a null or empty folder uses
                        // the uri as is.
                        String path = folder != null && !"".equals(folder) ? folder + "/" + uri : uri;
                        // openFd throws IOException when the asset is missing or cannot be opened
                        // as a descriptor; the catch then shows the dialog with only the item's
                        // title and description.
                        task.execute(new AssetFileDescriptor[]{getAssets().openFd(path)});
                        return;
                    } catch (IOException e)
                    {
                        e.printStackTrace();
                        trackInfoTask = null;
                        pendingTrackItem = null;

                        if (handler != null)
                        {
                            handler.post(new Runnable()
                            {
                                @Override
                                public final void run()
                                {
                                    removeDialog(GETTING_TRACK_INFO_DIALOG);
                                    setTrackInfo(item, null);
                                    trackInfoScrollY = 0;
                                    showingTrackInfo = true;
                                    showDialog(TRACK_INFO_DIALOG);
                                }
                            });
                        }
                        return;
                    }
                }

                MetadataLoadTask task = new MetadataLoadTask(listener);
                trackInfoTask = task;
                task.execute(new String[]{item.uri});
                return;
            }

            // No item, as after a cancel cleared it: the progress dialog is removed on the next
            // handler turn rather than during its own preparation.
            if (handler != null)
            {
                handler.post(new Runnable()
                {
                    @Override
                    public final void run()
                    {
                        removeDialog(GETTING_TRACK_INFO_DIALOG);
                    }
                });
            }
        }
    }

    /**
     * Binds AudioService unless bound or a bind is pending, starts and binds AudioCacheService,
     * registers the three local receivers once each, and refreshes the controls. onStop undoes
     * each of these.
     */
    @Override
    public void onStart()
    {
        super.onStart();

        playerType = PodcastPreferences.getPlayerType(this);

        if (!serviceBound && !serviceBinding)
        {
            serviceBinding = true;

            // START intent with player type 0; onServiceConnected then syncs the lists and may
            // auto-play.
            Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);

            bindService(intent, audioServiceConnection, BIND_AUTO_CREATE);
        }

        if (!cacheServiceBound)
        {
            Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.START", null,
                    getApplicationContext(), AudioCacheService.class);
            // Started as well as bound, so downloads go on after onStop unbinds it.
            startService(intent);
            bindService(intent, cacheServiceConnection, BIND_AUTO_CREATE);
        }

        // Each receiver is created and registered only when absent; onStop unregisters and nulls
        // each one.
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
            {
                localBroadcastManager.registerReceiver(audioServiceReceiver, filter);
            }
        }

        if (setRingtoneReceiver == null)
        {
            IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev468896.app500418.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new SetRingtoneReceiver();
            if (setRingtoneReceiver != null)
            {
                localBroadcastManager.registerReceiver(setRingtoneReceiver, filter);
            }
        }

        if (playlistManagerReceiver == null)
        {
            IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.Audio409630.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev468896.app500418.Audio409630.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev468896.app500418.Audio409630.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev468896.app500418.Audio409630.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev468896.app500418.Audio409630.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new PlaylistManagerReceiver();
            if (playlistManagerReceiver != null)
            {
                localBroadcastManager.registerReceiver(playlistManagerReceiver, filter);
            }
        }

        // Broadcasts sent while stopped were missed, so the controls are rebuilt from the
        // service's current state.
        updatePlaybackUi();
    }

    /**
     * On a return from the stopped state an expandable list is refreshed by the manager's saved
     * status: EXPANDED starts a new expansion, SAVED reloads the file with a one-day maximum age,
     * and any other status leaves the list as it is.
     */
    @Override
    protected void onRestart()
    {
        super.onRestart();

        if (playlistExpandable)
        {
            AdLoader.reset();

            PlaylistStatus status = Audio409630_PlaylistManager.readStatus(this);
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
     * Tears down what onStart set up: saves an expandable list unless the manager is already
     * saving, cancels the cache sync, unbinds both services, releases the cache service,
     * unregisters the receivers, and drops cached views so the next start looks them up again.
     */
    @Override
    public void onStop()
    {
        super.onStop();

        if (playlistExpandable)
        {
            // Saved on stop unless the manager is already saving.
            if (!Audio409630_PlaylistManager.isSaving(this))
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
            unbindService(audioServiceConnection);
            serviceBound = false;
            serviceBinding = false;
        }

        if (cacheServiceBound)
        {
            // The cache service reference is dropped after release, so context actions 12 and 19
            // use their intent fallbacks while unbound and 13 does nothing.
            AudioCacheService.release(this, audioCacheService);
            unbindService(cacheServiceConnection);
            cacheServiceBound = false;
            audioCacheService = null;
        }

        if (audioServiceReceiver != null)
        {
            localBroadcastManager.unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }

        if (setRingtoneReceiver != null)
        {
            localBroadcastManager.unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }

        if (playlistManagerReceiver != null)
        {
            localBroadcastManager.unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }

        // progressUpdater stops re-posting once seekBar is null.
        trackTitleView = null;
        seekBar = null;

        stopRefreshAnimation();
    }

    @Override
    protected void onUserLeaveHint()
    {
    }

    /**
     * Saves the scroll position and track state each time the activity leaves the foreground.
     */
    @Override
    public void onPause()
    {
        super.onPause();

        saveListState();

        configurationChanging = false;
    }

    /**
     * Stores the first fully visible row, 0 when there is none, under listIndex; for a loaded list
     * it also stores the state name and current index, all in the per-activity preferences that
     * restoreListPosition reads.
     */
    private void saveListState()
    {
        if (layoutManager != null)
        {
            int position = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (position == RecyclerView.NO_POSITION)
            {
                position = 0;
            }

            SharedPreferences sharedPreferences = getPreferences(MODE_PRIVATE);

            if (sharedPreferences != null)
            {
                SharedPreferences.Editor editor = sharedPreferences.edit();

                if (editor != null)
                {
                    editor.putInt(LIST_INDEX, position);
                    if (playlist != null)
                    {
                        // The player state and the current index go to the same per-activity
                        // preferences as the list position.
                        editor.putString("playerState", playlist.state.name());
                        editor.putInt("currentTrack", playlist.getCurrentIndex());
                    }

                    editor.commit();
                }
            }
        }
    }

    /**
     * Inflates the options menu. The share item is pinned to the toolbar or removed by
     * shareMenuEnabled; the refresh item is kept only when needRefreshAction is set and remembered
     * in refreshMenuItem, and a refresh that began before the menu existed starts its indicator
     * now.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);

        if (shareMenuEnabled)
        {
            MenuItem shareMenuItem = menu.findItem(R.id.share);
            if (shareMenuItem != null)
            {
                shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

                if (shareMenuItem != null)
                {
                    shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareMenuItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        } else
        {
            menu.removeItem(R.id.share);
        }

        if (needRefreshAction)
        {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (refreshSpinning)
            {
                toggleRefreshAnimation();
            }
        } else
        {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.createOptionsMenu(inflater, menu);
    }

    /**
     * Checks the shuffle and repeat submenu entries that match the current modes each time the
     * menu opens.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        MenuItem sub = menu.findItem(R.id.shuffle_mode);
        SubMenu subMenu = sub != null ? sub.getSubMenu() : null;

        if (subMenu != null)
        {
            Playlist.ShuffleMode mode = getShuffleMode();
            int resId = (mode == Playlist.ShuffleMode.SEQUENTIAL ? R.id.shuffle_mode_off :
                    R.id.shuffle_mode_on);
            MenuItem item = subMenu.findItem(resId);

            if (item != null)
            {
                item.setChecked(true);
            }
        }

        sub = menu.findItem(R.id.repeat_mode);
        subMenu = sub != null ? sub.getSubMenu() : null;

        if (subMenu != null)
        {
            Playlist.RepeatMode mode = getRepeatMode();
            int resId = R.id.repeat_mode_off;

            switch (mode)
            {
                case ONE_TRACK:
                    resId = R.id.repeat_mode_single;
                    break;

                case ALL_TRACKS:
                    resId = R.id.repeat_mode_all;
                    break;

                default:
                    break;
            }

            MenuItem item = subMenu.findItem(resId);

            if (item != null)
            {
                item.setChecked(true);
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Reuses one Toast so repeated taps on shuffle or repeat replace the text instead of queueing
     * toasts; an empty message shows nothing.
     */
    private void showToast(String msg)
    {
        if (msg != null && msg.length() > 0)
        {
            if (toast == null)
            {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }

            if (toast != null)
            {
                toast.setText(msg);
                toast.show();
            }
        }
    }

    /**
     * Handles the toolbar items. Entries that set handled return true; shuffle entries, and repeat
     * entries with no list, leave it false, so the superclass also sees them.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem)
    {
        boolean handled = false;

        switch (menuItem.getItemId())
        {
            case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;

            // Sends the service's stop action without checking which list the service plays.
            case R.id.stop:
                if (audioService != null)
                {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                handled = true;
                break;

            case R.id.share:
            {
                String trackDescription = "";

                // The share text prefers the service's track title (unless it is no_track), plus
                // the uri for items worth sharing it. Next it tries the list's current item, then the
                // activity title.
                if (audioService != null && audioService.isPrepared())
                {
                    String title = audioService.getNowPlayingText();

                    if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track)))
                    {
                        trackDescription = getString(R.string.listening_to, title);
                    }

                    AudioItem item = audioService.getCurrentItem();
                    if (item != null && item.shouldShareUrl())
                    {
                        if (trackDescription.length() > 0)
                        {
                            trackDescription += " ";
                        }

                        trackDescription += item.uri;
                    }
                } else if (playlist != null && playlist.getCurrentIndex() != -1)
                {
                    // Without a prepared service the list's current item is described through
                    // formatTrackLabel; for example an item titled Song by Band gives the
                    // listening_to text around Song (Band).
                    trackDescription = formatTrackLabel(playlist.getCurrentItem());
                }

                // With no text from either source, the activity title is used.
                if (trackDescription.length() == 0)
                {
                    trackDescription = getString(R.string.listening_to,
                            ActivityUtils.getActivityTitle(this, lastTrackIndex));
                }

                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, trackDescription);
                startActivity(intent);

                handled = true;
                break;
            }

            case R.id.refresh:
            {
                // The scroll position is saved first, then a full expansion starts.
                saveListState();
                expandPlaylist();

                String eventName = getAudioEventName();
                String label = getString(R.string.Audio409630_activity_title);

                handled = true;
                break;
            }

            case R.id.shuffle_mode_on:
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
                break;

            case R.id.shuffle_mode_off:
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                break;

            case R.id.repeat_mode_off:
                if (playlist != null)
                {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                    handled = true;
                }
                break;

            case R.id.repeat_mode_single:
                if (playlist != null)
                {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                break;

            case R.id.repeat_mode_all:
                if (playlist != null)
                {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;

            default:
                break;
        }

        return handled || super.onOptionsItemSelected(menuItem);
    }

    @Override
    protected final boolean isHomeActivity()
    {
        return false;
    }

    @Override
    protected final String getActivityType()
    {
        return "Audio";
    }

    @Override
    protected final String getActivityTitle()
    {
        return getString(R.string.Audio409630_activity_title);
    }

    @Override
    public final String[] getActivityClasses()
    {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    /**
     * Dispatches the control buttons. Play hands the activity's list to the service and plays its
     * current row; previous and next go through the service only while it plays this list and
     * otherwise just move the list's highlight; shuffle toggles, and repeat cycles OFF, ONE_TRACK,
     * ALL_TRACKS and back to OFF, each with a toast.
     */
    @Override
    public void onClick(View v)
    {
        if (v != null)
        {
            int id = v.getId();
            if (id == R.id.play)
            {
                if (audioService != null)
                {
                    // Play replaces the service's list with this one even when the service was
                    // playing another list; with no list, index 0 is sent.
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 0;
                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX",
                            playlist != null ? playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);
                    startService(intent);

                    {
                        String eventName = getAudioEventName();
                        String label = getString(R.string.Audio409630_activity_title);
                    }
                }
            } else if (id == R.id.pause)
            {
                if (audioService != null)
                {
                    Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.stop)
            {
                if (audioService != null)
                {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.prev)
            {
                if (isPlayingPlaylist())
                {
                    Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                    startService(intent);
                } else
                {
                    // Not playing, so only move the highlight
                    if (playlist != null)
                    {
                        playlist.previous();

                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null)
                        {
                            adapter.notifyDataSetChanged();
                        }
                    } else
                    {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (id == R.id.next)
            {
                if (isPlayingPlaylist())
                {
                    Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    startService(intent);
                } else
                {
                    // Not playing, so only move the highlight
                    if (playlist != null)
                    {
                        playlist.next(Playlist.AdvanceReason.MANUAL);

                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null)
                        {
                            adapter.notifyDataSetChanged();
                        }
                    } else
                    {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (id == R.id.indicator_shuffle)
            {
                if (getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL)
                {
                    setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else
                {
                    setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat)
            {
                Playlist.RepeatMode mode = getRepeatMode();
                switch (mode)
                {
                    case OFF:
                        setRepeatMode(Playlist.RepeatMode.ONE_TRACK,
                                getString(R.string.repeating_current_song));
                        break;

                    case ONE_TRACK:
                        setRepeatMode(Playlist.RepeatMode.ALL_TRACKS,
                                getString(R.string.repeating_all_songs));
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

    /**
     * Runs the action chosen in a row's context menu. Groups 1 to 3 set a sound after the
     * write-settings and storage steps, 4 shares the row, 6 opens track info, 11 to 13 and 19 are
     * cache actions, 14 and 15 play, and 16 to 18 pause, stop or rewind the row; unknown groups go
     * to the superclass.
     */
    @Override
    public boolean onContextItemSelected(MenuItem menuItem)
    {
        int index = menuItem.getItemId();

        // The item id carries the row position and the group id the action, as set in
        // onCreateItemContextMenu. Groups 1 to 3 are also the permission request types.
        if (index != -1)
        {
            boolean logEvent = false;

            switch (menuItem.getGroupId())
            {
                case 1:
                    if (ringtoneEnabled)
                    {
                        // When the app cannot write settings, the write-settings screen comes
                        // first and onActivityResult continues with the storage step.
                        if (canWriteSettings())
                        {
                            requestStoragePermission(1, index);
                        } else
                        {
                            requestWriteSettingsPermission(1, index);
                        }
                    }
                    break;

                case 2:
                    if (notificationEnabled)
                    {
                        if (canWriteSettings())
                        {
                            requestStoragePermission(2, index);
                        } else
                        {
                            requestWriteSettingsPermission(2, index);
                        }
                    }
                    break;

                case 3:
                    if (alarmEnabled)
                    {
                        if (canWriteSettings())
                        {
                            requestStoragePermission(3, index);
                        } else
                        {
                            requestWriteSettingsPermission(3, index);
                        }
                    }
                    break;

                case 4:
                    if (contextShareEnabled)
                    {
                        // Share text for a row comes from its own metadata, not from what the
                        // service is playing.
                        String trackDescription = "";
                        Intent intent = null;

                        if (playlist != null)
                        {
                            AudioItem item = playlist.getItem(index);

                            if (item != null)
                            {
                                trackDescription = formatTrackLabel(item);

                                if (trackDescription.length() == 0)
                                {
                                    trackDescription = getString(R.string.listening_to,
                                            ActivityUtils.getActivityTitle(this, lastTrackIndex));
                                }

                                intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, trackDescription);
                            } else
                            {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        } else
                        {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }

                        if (intent != null)
                        {
                            startActivity(intent);
                        }
                    }
                    break;

                case 6:
                    if (playlist != null)
                    {
                        AudioItem item = playlist.getItem(index);

                        if (item != null)
                        {
                            // onPrepareDialog reads this item when the progress dialog is shown.
                            pendingTrackItem = item;

                            // onPrepareDialog starts fetching the track info
                            showDialog(GETTING_TRACK_INFO_DIALOG);
                        }
                    }
                    break;

                case 11:
                    // Download and play
                    if (playlist != null)
                    {
                        AudioItem trackItem = playlist.getItem(index);

                        if (trackItem != null && trackItem.isRemote() && !trackItem.type.isLiveStream())
                        {
                            // Builds a PendingIntent that plays this row through AudioService,
                            // handed to the cache service with auto play set. It carries the row
                            // index, the list id, the manager's action prefix, the title, and a
                            // second PendingIntent that reloads the saved list. Each PendingIntent
                            // gets its own request code from RequestCodes.next, since
                            // PendingIntents differing only in extras are otherwise treated as the
                            // same one.
                            int requestCode = RequestCodes.next();
                            Playlist list = this.playlist;
                            String trackName = trackItem.title;
                            Intent intent = new Intent(
                                    "com.mivorio.dev468896.app500418.audio.action.PLAY", null, this, AudioService.class);

                            intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", index);
                            intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);

                            if (list != null)
                            {
                                intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_ID", list.id);
                            }
                            intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_MANAGER_PREFIX",
                                    Audio409630_PlaylistManager.getActionPrefix());
                            if (trackName != null && !trackName.isEmpty())
                            {
                                intent.putExtra("com.mivorio.dev468896.app500418.extra.TITLE", trackName);
                            }

                            Intent loadIntent = Audio409630_PlaylistManager.createLoadIntent(this,
                                    "Audio409630_playlist.json");
                            intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_LOAD_INTENT",
                                    PendingIntent.getService(this, RequestCodes.next(), loadIntent, 0));

                            PendingIntent pending = PendingIntent.getService(this,
                                    requestCode,
                                    intent,
                                    0);

                            if (pending != null)
                            {
                                // A bound cache service is called directly; otherwise a DOWNLOAD
                                // intent with AUTOPLAY true carries the same PendingIntent, so the
                                // request also works while unbound.
                                if (audioCacheService != null)
                                {
                                    audioCacheService.download(trackItem.uri, false, true, pending);
                                } else
                                {
                                    Intent cacheIntent = new Intent(
                                            "com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null,
                                            getApplicationContext(), AudioCacheService.class);
                                    cacheIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", trackItem.uri);
                                    cacheIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", true);
                                    cacheIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY_INTENT", pending);
                                    startService(cacheIntent);
                                }

                                logEvent = true;
                            } else
                            {
                                Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                    break;

                case 12:
                    // Download
                    if (playlist != null)
                    {
                        AudioItem trackItem = playlist.getItem(index);

                        if (trackItem != null && trackItem.isRemote() && !trackItem.type.isLiveStream())
                        {
                            // Unbound: a DOWNLOAD intent without auto play; bound: a direct
                            // download call.
                            if (audioCacheService == null)
                            {
                                Intent intent = new Intent(
                                        "com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null,
                                        getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", trackItem.uri);
                                intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
                                startService(intent);
                            } else
                            {
                                audioCacheService.download(trackItem.uri, false);
                            }
                        }
                    }
                    break;

                case 13:
                    // Cancelling needs a bound cache service. Unlike download and delete, there is no
                    // intent fallback.
                    if (playlist != null && audioCacheService != null)
                    {
                        AudioItem trackItem = playlist.getItem(index);

                        if (trackItem != null)
                        {
                            audioCacheService.cancelDownload(trackItem.uri);
                        }
                    }
                    break;

                case 14:
                case 15:
                    // Both groups map to the same play action; playTrack also binds the service
                    // when needed.
                    playTrack(index);
                    logEvent = true;
                    break;

                case 16:
                    // Acts only when the service plays this list and the row is its current track. The
                    // pause intent carries no index, so it applies to whatever the service is
                    // playing.
                    if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index))
                    {
                        audioService.playerType = 0;
                        audioService.setAutoPlay(false);
                        Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                        startService(intent);
                    }
                    break;

                case 17:
                    if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index))
                    {
                        audioService.playerType = 0;
                        audioService.setAutoPlay(false);
                        Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                        startService(intent);
                    }
                    break;

                case 18:
                    if (audioService != null && playlist != null)
                    {
                        boolean updated = false;

                        // For this list, playback is rewound to 0 and the row's saved position set
                        // to 0. For any other list only the saved position is set.
                        if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index))
                        {
                            audioService.playerType = 0;
                            audioService.setAutoPlay(false);
                            audioService.seekTo(0);
                            if (audioCacheService != null)
                            {
                                audioCacheService.setPosition(playlist.getUri(index), 0);
                            }
                            updated = true;
                        } else if (audioCacheService != null)
                        {
                            audioCacheService.setPosition(playlist.getUri(index), 0);
                            updated = true;
                        }

                        // The list is redrawn only when a saved position actually changed.
                        if (updated)
                        {
                            RecyclerView.Adapter adapter = recyclerView.getAdapter();
                            if (adapter != null)
                            {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;

                case 19:
                    // Delete the cached copy
                    if (playlist != null)
                    {
                        AudioItem trackItem = playlist.getItem(index);

                        if (trackItem != null)
                        {
                            if (audioCacheService == null)
                            {
                                Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null,
                                        getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", trackItem.uri);
                                startService(intent);
                            } else
                            {
                                audioCacheService.delete(trackItem.uri);
                            }
                        }
                    }
                    break;

                default:
                    return super.onContextItemSelected(menuItem);
            }

            if (logEvent)
            {
                String eventName = getAudioEventName();
                String label = getString(R.string.Audio409630_activity_title);
            }

            // Every known group reports the selection as consumed, even when its checks led to no
            // action.
            return true;
        }

        return super.onContextItemSelected(menuItem);
    }

    /**
     * A tap plays the row; negative positions, such as RecyclerView.NO_POSITION, are ignored.
     */
    @Override
    public final void onItemClick(int position)
    {
        if (position < 0)
        {
            return;
        }

        playTrack(position);

        {
            String eventName = getAudioEventName();
            String label = getString(R.string.Audio409630_activity_title);
        }
    }

    /**
     * Builds a row's context menu. Each entry's group id is the action and its item id the row
     * position, which onContextItemSelected reads back; the header is the item's title. The
     * ringtone entry needs telephony, and cache actions appear only for remote tracks that are not
     * live streams.
     */
    @Override
    public final void onCreateItemContextMenu(ContextMenu menu, int position)
    {
        if (playlist != null && playlist.isValidIndex(position))
        {
            AudioItem item = playlist.getItem(position);

            if (item != null)
            {
                menu.setHeaderTitle(item.title);
                menu.add(6, position, 0, R.string.audio_context_menu_track_info);
            } else
            {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            if (ringtoneEnabled && hasTelephony())
            {
                menu.add(1, position, 0, R.string.audio_context_menu_ringtone);
            }

            if (notificationEnabled)
            {
                menu.add(2, position, 0, R.string.audio_context_menu_notification_sound);
            }

            if (alarmEnabled)
            {
                menu.add(3, position, 0, R.string.audio_context_menu_alarm_sound);
            }

            // Cache actions (groups 11, 12, 13 and 19 of onContextItemSelected) for downloadable tracks.
            if (item != null && item.isRemote() && !item.type.isLiveStream())
            {
                AudioCacheService.addCacheActions(menu, position, item, audioCacheService, 11, 12, 13, 19);
            }

            if (contextShareEnabled)
            {
                menu.add(4, position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Preferences file name for the repeat and shuffle modes.
     */
    private static final String AUDIO_PREFERENCES = "com.mivorio.dev468896.app500418.AudioActivity";

    /**
     * Playlist id given to the lists built by onCreate and expandPlaylist.
     */
    private static final String KEY = "Audio409630/playlist_28";

    /**
     * Managed dialog ids passed to showDialog and matched in onCreateDialog and onPrepareDialog.
     */
    private static final int TRACK_INFO_DIALOG = 2;
    private static final int GETTING_TRACK_INFO_DIALOG = 3;

    /**
     * Item whose info is being fetched; non-null while the progress dialog is up, and saved as
     * GettingTrackInfo.
     */
    AudioItem pendingTrackItem;
    /**
     * Running info lookup, cancelled by the progress dialog's cancel and in onDestroy.
     */
    TrackInfoTask trackInfoTask;

    private static final String LAST_BAD_7_HTML = "LastBad7Html";

    private static final String LIST_INDEX = "listIndex";
    private static final String PREF_REPEAT_MODE = "REPEAT_MODE";
    /**
     * Key names are stored values; the shuffle mode lives under PLAYLIST_MODE, so renaming either
     * key would lose saved settings.
     */
    private static final String PREF_SHUFFLE_MODE = "PLAYLIST_MODE";

    /**
     * Row to play once list and service are ready, -1 when none; set from the AutoPlayTrack extra
     * on a fresh launch.
     */
    private int autoPlayTrack = -1;

    /**
     * True while the info dialog is meant to be visible; it and the texts below are saved and
     * restored so the dialog can be rebuilt after recreation.
     */
    boolean showingTrackInfo;
    private View trackInfoView;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;

    /**
     * Uri of the last stream whose status lookup failed; volatile makes a write from the
     * Downloader callback visible to the main thread whichever thread runs it.
     */
    volatile String lastBadHtml;

    /**
     * Vertical scroll of the info dialog, saved in onSaveInstanceState and applied by
     * onPrepareDialog after layout.
     */
    int trackInfoScrollY;

    private boolean configurationChanging;

    private boolean blinkVisible = false;

    /**
     * Created with the activity, so it posts to the thread that constructed it; task callbacks use
     * it to touch dialogs.
     */
    private final Handler handler = new Handler();

    private int displayRotation = -1;

    /**
     * Static, so all instances share one ad helper; isAdEnabled asks it with the key none.
     */
    private static MivorioActivity.AdHelper helper = new MivorioActivity.AdHelper();
    private static boolean isEnabled = true;

    @Override
    protected final boolean isAdEnabled()
    {
        return helper.isEnabled(this, "none");
    }
}
