/*
 * Shows a track list built from resource arrays and mirrors an audio playback service's local
 * broadcasts in the music controls: seek bar, times, title, play/pause, and the shuffle and repeat
 * indicators. When the list holds expandable entries, the playlist manager service loads or
 * expands it. Its broadcasts replace the playlist field and pass it to the audio service. onStart
 * binds the audio and cache services and registers three receivers; onStop saves, unbinds and
 * unregisters them. Context menu groups lead to track info dialogs, sharing, cache actions and a
 * permission chain for setting sounds, whose state is held in pendingRequestCode and
 * pendingPermissionSlot.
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
import android.text.format.DateUtils;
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
 * Fields are declared after the methods. playlist, audioService and audioCacheService are the
 * shared state that the receivers, service connections, menus and CacheRefreshTask all read. The
 * two service fields start null and are set by the matching connection callback.
 */
public class Audio409636 extends MivorioActivity implements View.OnClickListener,
        PlaylistAdapter2.ItemClickListener, PlaylistAdapter2.ContextMenuListener {

    /**
     * Receives the audio service's local broadcasts while the activity is between onStart and
     * onStop, and updates the controls and list rows. It is registered in onStart with the state
     * filter built there.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            // The check needs a bound service whose playlist is this activity's playlist, so every
            // action, errors included, is dropped while another playlist plays or before the
            // service connects.
            if (!isPlayingThisPlaylist()) return;

            if ("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED".equals(action)) {
                final String statename =
                        intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATE");
                intent.getIntExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);

                // Enum.valueOf throws on a null or unknown name, so each STATE_CHANGED sender must
                // include a valid PlaybackState name in the state extra.
                switch (AudioService.PlaybackState.valueOf(statename)) {
                // A new track is loading. The title comes from the service, the pause button
                // shows, any pause blinking stops, and the seek bar and current time go back to
                // zero before the new duration is known.
                case Preparing:
                    if (audioService != null) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }
                    updatePlayPauseButtons(true);
                    stopTimeBlink();

                    if (seekBar != null) {
                        seekBar.setProgress(0);
                    }
                    setCurrentTime("0:00");
                    break;

                // updateControls reads duration and position from the service and starts the
                // one-second progress refresh before the buttons are switched.
                case Playing:
                    updateControls();
                    updatePlayPauseButtons(true);
                    stopTimeBlink();
                    break;

                // Paused starts the blink timer. The other states call stopTimeBlink, which also
                // makes the time visible again in case a blink tick left it hidden.
                case Paused:
                    updatePlayPauseButtons(false);
                    blinkRunnable.start();
                    break;

                // The seek bar is looked up again here because updateControls may not have run yet
                // and onStop clears the cached reference.
                case Stopped:
                    if (seekBar == null) {
                        seekBar = (SeekBar)findViewById(R.id.seekbar);
                    }
                    if (seekBar != null) {
                        seekBar.setProgress(0);
                    }
                    setCurrentTime("0:00");
                    updatePlayPauseButtons(false);
                    stopTimeBlink();

                    // A title other than the no-track message is blanked on stop, so after a stop
                    // the title shows either that message or nothing. The NOW_PLAYING_TEXT branch
                    // applies the same rule.
                    if (currentTrackTitle != null &&
                            !currentTrackTitle.equals(getString(R.string.no_track))) {
                        setTrackTitle("");
                    }
                    break;

                default:
                    break;
                }
                // Rows are redrawn after every state change so the adapter can show the current
                // track's new state. trackList is set in onCreate and is not null-checked here.
                RecyclerView.Adapter adapter = trackList.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
            else if ("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED".equals(action)) {
                // The position is in milliseconds and is used directly as progress, which matches
                // the seek bar maximum that updateControls sets from the duration in milliseconds.
                if (seekBar != null) {
                    final int position = intent.getIntExtra(
                            "com.mivorio.dev468896.app500418.extra.SEEK_POSITION", 0);

                    seekBar.setProgress(position);
                    setCurrentTime(FormatUtils.formatMilliseconds(position));
                }
            }
            else if ("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String now_playing_text = intent.getStringExtra(
                        "com.mivorio.dev468896.app500418.extra.NOW_PLAYING_TEXT");
                // Missing or empty text shows the no-track message. Otherwise, when the service is
                // stopped and the title holds real text, the new text is replaced by an empty
                // string so a stopped player keeps a blank title.
                if (now_playing_text == null || now_playing_text.length() == 0) {
                    now_playing_text = getString(R.string.no_track);
                }
                else if (audioService != null &&
                        audioService.getState() == AudioService.PlaybackState.Stopped &&
                        currentTrackTitle != null &&
                        !currentTrackTitle.equals(getString(R.string.no_track))) {
                    now_playing_text = "";
                }
                setTrackTitle(now_playing_text);
            }
            else if ("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED".equals(action)) {
                // Nothing to do
            }
            else if ("com.mivorio.dev468896.app500418.broadcast.ERROR".equals(action)) {
                // The error text takes the title's place until the next state or now-playing
                // broadcast overwrites it. A broadcast without a message leaves the title as it
                // is.
                final String errmsg = intent.getStringExtra(
                        "com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");

                if (errmsg != null) {
                    setTrackTitle(errmsg);
                }
            }
        }
    }

    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    public class SetRingtoneReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (!"com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_SET".equals(action)) {
                "com.mivorio.dev468896.app500418.SetRingtoneService.ERROR".equals(action);
            }
        }
    }

    /**
     * Reports whether the device has telephony; used both to offer the ringtone action and to
     * allow it.
     */
    private boolean isPhone() {
        TelephonyManager manager =
                (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

        // A missing TelephonyManager counts as a phone; otherwise any phone type other than
        // PHONE_TYPE_NONE does. A device reporting NONE gets no ringtone menu item, and setMediaAs
        // refuses the ringtone type.
        return (manager == null ||
                manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
    }

    /**
     * Only the fully mounted state counts, so read-only or absent external storage makes
     * setMediaAs show the no-storage message.
     */
    private static boolean isExternalStorageMounted() {
        final String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state);
    }

    /**
     * Animates the refresh action by expanding its action view. The item exists only after
     * onCreateOptionsMenu has kept it, so before that the flag records the request and
     * onCreateOptionsMenu calls this again. The flag is also saved across recreation.
     */
    private void startRefreshAnimation() {
        if (refreshMenuItem != null) {
            MenuItemCompat.expandActionView(refreshMenuItem);
            startProgressWhenReady = false;
        }
        else {
            // Start it once the menu item is available
            startProgressWhenReady = true;
        }
    }

    /**
     * Collapses the refresh action if present and always clears the deferred flag, so a pending
     * start is cancelled even when the menu was never built.
     */
    private void stopRefreshAnimation() {
        if (refreshMenuItem != null) {
            MenuItemCompat.collapseActionView(refreshMenuItem);
        }
        startProgressWhenReady = false;
    }

    /**
     * Brings all player widgets in line with the service. When the service holds this playlist
     * they are enabled and filled from it; otherwise they are disabled and reset, with the
     * no-track title.
     */
    private void updateControls() {
        // Looked up on every call because onStop clears the cached seek bar and the view tree may
        // have been recreated.
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) {
            if (audioService != null && isPlayingThisPlaylist()) {
                seekBar.setEnabled(true);

                // Duration and position are read only when the service reports a prepared track.
                // Otherwise the progress goes to zero and the maximum keeps its previous value.
                boolean has_track = audioService.isPrepared();
                if (has_track) {
                    seekBar.setMax(audioService.getDuration());
                    // The service title replaces the shown one only when no title view is cached
                    // yet, or the title is empty or the no-track message. playTrack clears the
                    // cached view to force this refresh.
                    if (trackTitleView == null ||
                            currentTrackTitle == null ||
                            currentTrackTitle.equals(getString(R.string.no_track))) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }

                    // getPosition returns -1 when there is no position; the label then shows
                    // "0:00" and the bar goes to zero.
                    String pos = "0:00";
                    int position = audioService.getPosition();
                    if (position != -1) {
                        seekBar.setProgress(position);
                        pos = FormatUtils.formatMilliseconds(position);
                    }
                    else {
                        seekBar.setProgress(0);
                    }
                    setCurrentTime(pos);

                    // The same -1 rule applies to the duration, which fills the total time label.
                    int duration = audioService.getDuration();
                    pos = "0:00";
                    if (duration != -1) {
                        pos = FormatUtils.formatMilliseconds(duration);
                    }
                    setTotalTime(pos);

                    // Starts the one-second progressUpdater loop. It re-posts itself only while
                    // the service reports playing, so a pause or stop ends it after at most one
                    // more tick.
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressUpdater, 1000);
                    }
                } // if (has_track)
                else {
                    seekBar.setProgress(0);
                }

                // The listener is set again on each call, and only user drags act. The service
                // seeks only if it still holds this playlist when the drag happens, while the
                // current time label follows the thumb in either case.
                seekBar.setOnSeekBarChangeListener(
                        new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {}
                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {}
                    @Override
                    public void onProgressChanged(SeekBar seekBar,
                                int progress, boolean fromUser) {
                        if (fromUser && audioService != null) {
                            if (isPlayingThisPlaylist()) {
                                audioService.seekTo(progress);
                            }
                            setCurrentTime(FormatUtils.formatMilliseconds(progress));
                        }
                    }
                });

               // The play/pause pair follows the service's playing flag; updatePlayPauseButtons
               // also re-checks that this playlist is the one playing.
               updatePlayPauseButtons(audioService.isPlaying());
            } // if (audioService != null)
            else {
                // Either there is no service or another playlist is playing, so the controls
                // cannot act on this list. The seek bar is disabled and all text and buttons show
                // the idle state.
                seekBar.setEnabled(false);
                seekBar.setProgress(0);
                updatePlayPauseButtons(false);
                setCurrentTime("0:00");
                setTotalTime("0:00");
                setTrackTitle(getString(R.string.no_track));
                stopTimeBlink();
                RecyclerView.Adapter adapter = trackList.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        } // if (seekBar != null)
    }

    /**
     * Sets the background of the music controls and the tint of
     * the player widgets.
     *
     * @param backgroundColor The background color, or -1 to keep the current one
     * @param tintColor       The tint color, or -1 to take it from the toolbar theme
     */
    @Override
    protected void applyColors(int backgroundColor, int tintColor) {
        // -1 means keep the current background. Any other value is stored in
        // controlsBackgroundColor and painted on the controls container.
        if (backgroundColor != -1) {
            controlsBackgroundColor = backgroundColor;
            LinearLayout controls = (LinearLayout) findViewById(R.id.music_controls);
            if (controls != null) {
                controls.setBackgroundColor(controlsBackgroundColor);
            }
        }
        // A tint of -1 makes applyThemeColors take the color from the toolbar theme.
        applyThemeColors(tintColor);
    }

    /**
     * Populates the context menu for a track in the list.
     *
     * @param menu    The context menu that is being built
     * @param data    The list position for which the context menu is being built.
     */
    @Override
    public void onCreateItemContextMenu(ContextMenu menu, int data) {
        // Builds entries only for a valid list position. Each entry carries the position as its
        // item id and a group number that onContextItemSelected dispatches on.
        if (playlist != null && playlist.isValidIndex(data)) {
            AudioItem item = playlist.getItem(data);
            if (item != null) {
                menu.setHeaderTitle(item.title);

                // The track info entry (group 6) is offered only when the item could be read,
                // since its handler needs the item.
                menu.add(6, data, 0, R.string.audio_context_menu_track_info);
            }
            else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            // Group 1 appears only on devices isPhone accepts, matching the check setMediaAs makes
            // again later.
            if (ringtoneMenuEnabled && isPhone()) {
                menu.add(1, data, 0, R.string.audio_context_menu_ringtone);
            }
            if (notificationMenuEnabled) {
                menu.add(2, data, 0, R.string.audio_context_menu_notification_sound);
            }
            if (alarmMenuEnabled) {
                menu.add(3, data, 0, R.string.audio_context_menu_alarm_sound);
            }
            // Cache actions (groups 11, 12, 13 and 19 of onContextItemSelected) for downloadable
            // tracks.
            if (item != null && item.isDownloadable() && !item.type.isLiveStream()) {
                // audioCacheService may still be null here if the cache service has not connected
                // yet; it is passed as is, along with the four group numbers.
                AudioCacheService.addCacheActions(menu, data, item, audioCacheService, 11, 12, 13, 19);
            }
            if (shareMenuEnabled) {
                menu.add(4, data, 0, R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    protected boolean isHomeActivity() {
        return false;
    }

    /**
     * Returns the class names of the Activity classes in this app.
     * @return An array of the class names
     */
    @Override
    public String[] getActivityClasses() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected String getActivityType() {
        return "Audio";
    }

    /**
     * This method is called when an item is clicked.
     *
     * @param index The index of the item clicked.
     */
    @Override
    public void onItemClick(int index) {
        // Negative indexes are ignored, so a click that has no list position does not start
        // playback.
        if (index < 0) return;
        playTrack(index);

        getEventName();
        getString(R.string.Audio409636_activity_title);
    }

    /**
     * Returns the default activity title
     * @return The default title
     */
    @Override
    protected String getActivityTitle() {
        return getString(R.string.Audio409636_activity_title);
    }

    @Override
    protected boolean isAdEnabled() {
        return adManager.isEnabled(this, "none");
    }

    /**
     * Sets the activity layout
     */
    @Override
    protected void setContentLayout() {
        setContentView(R.layout.audio_main);
    }

    @Override
    public void loadAds() {
        super.loadAds();
        AdLoader.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Runs when the system write-settings screen returns. The result code is not consulted;
        // canWriteSettings is checked again instead.
        if (requestCode == SETTINGS_REQUEST_CODE) {
            // With write access granted, the stored type and slot move on to the storage
            // permission step. The -1 checks skip it when the request was already dropped.
            if (canWriteSettings()) {
                // Continue with the request that needed the settings permission
                if (pendingRequestCode != -1 && pendingPermissionSlot != -1) {
                    checkStoragePermissionAndSet(pendingRequestCode, pendingPermissionSlot);
                }
            }
            else {
                // Without write access the request is abandoned, and both pending values are
                // cleared.
                pendingRequestCode = -1;
                pendingPermissionSlot = -1;
            }
        }
        // Every result, including this one, is also passed to the superclass.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Called when the menu item for a context menu is clicked
     * @param item The MenuItem that was clicked.
     * @return    boolean Return false to allow normal context menu processing to
     *            proceed, true to consume it here.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The item id is the list position the entry was built with. -1 means no position, and
        // that case is left to the superclass.
        final int id = item.getItemId();
        if (id == -1) {
            return super.onContextItemSelected(item);
        }

        // Groups 1 to 3 set a track as ringtone, notification or alarm sound and reuse the group
        // number as the permission request code. Group 4 shares, 6 shows info, 11 to 13 and 19 are
        // cache actions, and 14 to 18 act on playback.
        final int groupId = item.getGroupId();
        switch (groupId) {
        // Two permissions are needed, in order: write-settings first, then storage. Without
        // write-settings the user is asked, through a confirm dialog, to open the system screen,
        // and onActivityResult resumes the chain.
        case 1:
            if (ringtoneMenuEnabled) {
                // Determine if we can set the ringtone
                if (canWriteSettings()) {
                    checkStoragePermissionAndSet(1, id);
                }
                else {
                    requestWriteSettingsPermission(1, id);
                }
            }

            break;

        case 2:
            if (notificationMenuEnabled) {
                if (canWriteSettings()) {
                    checkStoragePermissionAndSet(2, id);
                }
                else {
                    requestWriteSettingsPermission(2, id);
                }
            }

            break;

        case 3:
            if (alarmMenuEnabled) {
                if (canWriteSettings()) {
                    checkStoragePermissionAndSet(3, id);
                }
                else {
                    requestWriteSettingsPermission(3, id);
                }
            }
            break;

        // The share entry builds its text from the tapped row, not from what is playing; the
        // options-menu share uses the service's current track instead.
        case 4:
            if (shareMenuEnabled) {
                Intent intent = null;
                if (playlist != null) {
                    AudioItem item1 = playlist.getItem(id);
                    if (item1 != null) {
                        // buildTrackLabel wraps the label in the listening_to string; the activity
                        // title supplies the fallback text.
                        String text = buildTrackLabel(item1);
                        if (text.length() == 0) {
                            text = getString(R.string.listening_to,
                                    ActivityUtils.getActivityTitle(this, selectedIndex));
                        }

                        intent = new Intent(Intent.ACTION_SEND);
                        intent.setType("text/plain");
                        intent.putExtra(Intent.EXTRA_TEXT, text);
                    }
                    else {
                        Toast.makeText(this, R.string.error_could_not_get_selected_item,
                                Toast.LENGTH_LONG).show();
                    }
                } // if (playlist != null)
                else {
                    Toast.makeText(this, R.string.error_no_playlist,
                            Toast.LENGTH_LONG).show();
                }

                if (intent != null) {
                    startActivity(intent);
                }
            }

            break;

        // The item is kept in gettingTrackInfo and progress dialog 3 is shown. onPrepareDialog for
        // dialog 3 then starts the metadata fetch with that item.
        case 6:
            // Show the track info
            if (playlist != null) {
                AudioItem item1 = playlist.getItem(id);
                if (item1 != null) {
                    gettingTrackInfo = item1;
                    showDialog(3);
                }
            }
            break;

        // Downloads the track and hands a pending play intent to the cache service along with the
        // download request.
        case 11:
            // Download the track, then play it
            if (playlist != null) {
                AudioItem item1 = playlist.getItem(id);
                if (item1 != null && item1.isDownloadable() && !item1.type.isLiveStream()) {
                    // Each PendingIntent in this branch gets its own request code from
                    // RequestCodes.next.
                    final int request = RequestCodes.next();
                    Playlist playList = playlist;

                    String itemTitle = item1.title;

                    // Build the play intent
                    Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY",
                            null, Audio409636.this, AudioService.class);

                    // The play intent names the track by its index. It also carries the playlist
                    // id, the manager's action prefix and, when non-empty, the title.
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", id);
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);
                    if (playList != null) {
                        intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_ID",
                                playList.id);
                    }
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_MANAGER_PREFIX",
                            Audio409636_PlaylistManager.getActionPrefix());
                    if (itemTitle != null && !itemTitle.isEmpty()) {
                        intent.putExtra("com.mivorio.dev468896.app500418.extra.TITLE", itemTitle);
                    }

                    // Set up the pending intent to load the playlist
                    Intent intentLoadPlaylist =
                            Audio409636_PlaylistManager.createLoadIntent(Audio409636.this,
                                    "Audio409636_playlist.json");
                    // The load intent for the saved playlist file is wrapped in its own
                    // PendingIntent and attached as an extra of the play intent.
                    int requestCode = RequestCodes.next();
                    PendingIntent pendingIntentLoadPlaylist =
                            PendingIntent.getService(this, requestCode,
                                    intentLoadPlaylist, 0);
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_LOAD_INTENT",
                            pendingIntentLoadPlaylist);

                    // Get the intent to use to play the selected item after downloading it
                    PendingIntent pendingIntent =
                            PendingIntent.getService(this, request, intent, 0);
                    // When the cache service is bound, the call goes straight to it. Otherwise the
                    // same URI, autoplay flag and play intent travel in a DOWNLOAD intent started
                    // against the cache service.
                    if (pendingIntent != null) {
                        if (audioCacheService != null) {
                            audioCacheService.download(item1.uri, false, true, pendingIntent);
                        }
                        else {
                            // We need to call the AudioCacheService
                            intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD",
                                    null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI",
                                    item1.uri);
                            intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", true);
                            intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY_INTENT",
                                    pendingIntent);
                            startService(intent);
                        }

                        getEventName();
                        getString(R.string.Audio409636_activity_title);
                    } // if (pendingIntent != null)
                    else {
                        // A null PendingIntent shows an error toast, and nothing is downloaded.
                        Toast.makeText(this, R.string.error_unable_to_start_audio_service,
                                Toast.LENGTH_LONG).show();
                    }
                }
            }
            break;

        // Plain download without playback; the unbound path sends autoplay false and no play
        // intent.
        case 12:
            // Download the track
            if (playlist != null) {
                AudioItem item1 = playlist.getItem(id);
                if (item1 != null && item1.isDownloadable() && !item1.type.isLiveStream()) {
                    if (audioCacheService != null) {
                        audioCacheService.download(item1.uri, false);
                    }
                    else {
                        Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD",
                                null, getApplicationContext(), AudioCacheService.class);
                        intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI",
                                item1.uri);
                        intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
                        startService(intent);
                    }
                }
            }
            break;

        // Cancelling works only through a bound cache service; while it is unbound, this entry
        // does nothing.
        case 13:
            // Cancel the download
            if (playlist != null && audioCacheService != null) {
                AudioItem item1 = playlist.getItem(id);
                if (item1 != null) {
                    audioCacheService.cancelDownload(item1.uri);
                }
            }
            break;

        // Both groups start playback at the chosen position through playTrack.
        case 14:
        case 15:
            // Play this one
            playTrack(id);

            getEventName();
            getString(R.string.Audio409636_activity_title);
            break;

        // Pause is sent only when the tapped row is the service's current track and the service
        // holds this playlist, so pausing another row has no effect.
        case 16:
            // Pause this one
            if (audioService != null && playlist != null &&
                    playlist.isSamePlaylist(audioService.getPlaylist()) &&
                    playlist.isCurrentIndex(id)) {
                // The service's playerType and autoplay flag are set to 0 and false before the
                // intent is sent, as in the other playback groups.
                audioService.playerType = 0;
                audioService.setAutoPlay(false);
                Intent i = new Intent(audioService.getPauseAction(),
                        null, Audio409636.this,
                        audioService.getClass());
                startService(i);
            }
            break;

        // Stop follows the same current-row rule as pause.
        case 17:
            // Stop this one
            if (audioService != null && playlist != null &&
                    playlist.isSamePlaylist(audioService.getPlaylist()) &&
                    playlist.isCurrentIndex(id)) {
                audioService.playerType = 0;
                audioService.setAutoPlay(false);
                Intent i = new Intent(audioService.getStopAction(),
                        null, Audio409636.this,
                        audioService.getClass());
                startService(i);
            }
            break;

        case 18:
            if (audioService != null && playlist != null) {
                boolean refreshAdapter = false;
                // For this playlist's track the service seeks back to 0. In both branches the URL
                // is passed to setPosition with 0, and the list is redrawn only if something was
                // sent.
                if (playlist.isSamePlaylist(audioService.getPlaylist()) &&
                        playlist.isCurrentIndex(id)) {
                    audioService.playerType = 0;
                    audioService.setAutoPlay(false);
                    audioService.seekTo(0);
                    if (audioCacheService != null) {
                        audioCacheService.setPosition(playlist.getUri(id), 0);
                    }
                    refreshAdapter = true;
                }
                else if (audioCacheService != null) {
                    audioCacheService.setPosition(playlist.getUri(id), 0);
                    refreshAdapter = true;
                }
                if (refreshAdapter) {
                    RecyclerView.Adapter adapter = trackList.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
            break;

        // Removal from the cache goes through the bound service or, when it is unbound, a DELETE
        // intent carrying the track URI.
        case 19:
            // Remove from the cache
            if (playlist != null) {
                AudioItem item1 = playlist.getItem(id);
                if (item1 != null) {
                    if (audioCacheService != null) {
                        audioCacheService.delete(item1.uri);
                    }
                    else {
                        Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE",
                                null, getApplicationContext(), AudioCacheService.class);
                        intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI",
                                item1.uri);
                        startService(intent);
                    }
                }
            }
            break;

        // Unknown groups go to the superclass. Every listed group returns true, even when a
        // disabled feature flag or a missing playlist meant nothing happened.
        default:
            // Not one of ours - check superclass
            return super.onContextItemSelected(item);
        }

        return true;
    }

    /**
     * Called when the Activity is first created.
     *
     * @param savedInstanceState Data from a previous instance (if any)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This local copy and the field both come from the bundle. The local copy also turns true
        // when a track info fetch was in progress, and either one picks a load max age of 0
        // instead of one day.
        boolean showingTrackInfo = false;
        super.onCreate(savedInstanceState);

        // Receivers are registered through this manager in onStart, which runs after onCreate, so
        // it is set before any use.
        broadcastManager = LocalBroadcastManager.getInstance(this);

        setActivityTitle(R.string.Audio409636_activity_title);

        // Inflate the music controls
        ViewStub stub =
            (ViewStub) findViewById(R.id.music_controls);
        // The controls layout is inflated into the stub. Passing -1 (View.NO_ID) as the inflated
        // id lets the inflated root keep the id from its own layout, and the stub is hidden if
        // inflation returns nothing.
        if (stub != null) {
            stub.setLayoutResource(R.layout.music_controls);
            stub.setInflatedId(-1);
            View stubView = stub.inflate();
            if (stubView == null) {
                stub.setVisibility(View.GONE);
            }
        }

        // The play and pause buttons are cached because updatePlayPauseButtons toggles their
        // visibility often; the other buttons are only wired to onClick.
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

        ImageButton shuffleButton = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (shuffleButton != null) {
            shuffleButton.setOnClickListener(this);
        }

        ImageButton repeatButton = (ImageButton) findViewById(R.id.indicator_repeat);
        if (repeatButton != null) {
            repeatButton.setOnClickListener(this);
        }

        // The layout must contain this RecyclerView; many methods use trackList without a null
        // check.
        trackList = (RecyclerView) findViewById(R.id.recycler);
        trackList.setHasFixedSize(true);

        // use a linear layout manager
        layoutManager = new LinearLayoutManager(this);
        // The layout manager is kept in a field so list scroll positions can be saved and
        // restored.
        trackList.setLayoutManager(layoutManager);

        // Restores the dialog, title, refresh and expandability state that onSaveInstanceState
        // saved under the same keys.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            this.showingTrackInfo = showingTrackInfo;
            lastBadHtml = savedInstanceState.getString("LastBad7Html");

            gettingTrackInfo = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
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
            currentTrackTitle = savedInstanceState.getString("StatusText");
            // setTrackTitle writes currentTrackTitle back and shows the text at once.
            if (currentTrackTitle != null) {
                setTrackTitle(currentTrackTitle);
            }
            startProgressWhenReady =
                    savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        // The autoplay index is read only on a fresh start, so recreation after rotation does not
        // play the track again. -1 means none.
        Intent intent = getIntent();
        if ((intent != null) && (savedInstanceState == null)) {
            // Get an autoplay track (if any)
            autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }

        playFirstTrackPending = false;

        // An idle manager means this activity must supply the playlist itself; when the manager is
        // busy, its broadcasts will deliver one.
        if (!Audio409636_PlaylistManager.isLoadingOrExpanding(this)) {
            // The PlaylistManager has no playlist; check whether any
            // tracks or streams need to be expanded.
            playlistExpandable =
                    Playlist.isExpandable(this, R.array.Audio409636_track_types,
                            R.array.Audio409636_track_files);

            // Expandable lists need the refresh action and a manager load of the saved file. The
            // max age is one day, or 0 when a track info dialog is being restored.
            if (playlistExpandable) {
                needRefreshAction = true;
                loadPlaylist(
                        (this.showingTrackInfo || showingTrackInfo) ?
                                0 : DateUtils.DAY_IN_MILLIS);
            }
            else {
                // Nothing to expand, so build the playlist from the resources
                Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
                // The id, source and activityClassName (the class name) are set the same way in
                // expandPlaylist, so both paths build the same playlist identity.
                expander.id = "Audio409636/playlist_34";
                // The four arrays give each track's file, title, description and type by matching
                // index.
                Playlist.PlaylistExpander resources =
                        expander.addTracks(this, R.array.Audio409636_track_files,
                                R.array.Audio409636_track_titles,
                                R.array.Audio409636_track_descriptions,
                                R.array.Audio409636_track_types);
                // Modes come from getShuffleMode and getRepeatMode, so saved preferences take
                // precedence over the defaults.
                resources.source = Playlist.PlaylistSource.AUTOMATIC;
                resources.shuffleMode = getShuffleMode();
                resources.repeatMode = getRepeatMode();
                resources.activityClassName = getClass().getName();
                this.playlist = resources.build();

                // refreshList attaches the adapter and applies a pending autoplay if the service
                // is already bound.
                refreshList();
            }
        }
        else {
            // After recreation the flags are already restored from the bundle, so they are
            // recomputed only on a fresh start.
            if (savedInstanceState == null) {
                playlistExpandable =
                        Playlist.isExpandable(this, R.array.Audio409636_track_types,
                                R.array.Audio409636_track_files);
                needRefreshAction = playlistExpandable;
            }

            // Animate the refresh action while the PlaylistManager is busy
            if (Audio409636_PlaylistManager.isExpanding(this)) {
                // When expansion is already running, the refresh action is animated, or marked to
                // start once the menu exists.
                startRefreshAnimation();
            }
        }

        // The volume keys control the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        AdLoader.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));

        // Save the current rotation of the activity
        Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            lastRotation = display.getRotation();
        }

        // Take the tint from the toolbar theme
        applyThemeColors(-1);
    }

    /**
     * Called to create the dialogs in this activity.
     *
     * @param id The id of the dialog.
     * @return The created dialog.
     */
    @Override
    protected Dialog onCreateDialog(final int id) {
        // Dialog 2 shows track details, and dialog 3 is the indeterminate progress shown while
        // fetching them; other ids go to the superclass.
        switch (id) {
        case 2:
            // Track info dialog
            trackInfoView =
                    LayoutInflater.from(this).
                            inflate(R.layout.audio_track_info, null);

            // trackInfoView is kept so onPrepareDialog can fill its fields and onSaveInstanceState
            // can read the scroll offset.
            AlertDialog.Builder builder =
                    new AlertDialog.Builder(this);
            // OK and cancel both clear showingTrackInfo, so a closed dialog is not treated as open
            // when state is saved.
            return builder.setCancelable(true)
                    .setView(trackInfoView)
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

        case 3:
            // Progress dialog
            ProgressDialog progress = new ProgressDialog(this);
            // Only the message is set here; onPrepareDialog starts the fetch each time the dialog
            // is shown.
            progress.setMessage(getString(R.string.getting_track_info));
            progress.setIndeterminate(true);
            // Cancelling stops the running fetch task and clears the item so it is not saved and
            // restarted. It also removes the dialog so the next show builds a fresh one. Nothing
            // happens when no task exists.
            progress.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if (trackInfoTask != null) {
                        trackInfoTask.cancel(true);
                        trackInfoTask = null;
                        gettingTrackInfo = null;
                        removeDialog(3);
                    }
                }
            });
            return (Dialog) progress;

        default:
            break;
        }

        return super.onCreateDialog(id);
    }

    /**
     * Initialize the contents of the Activity's standard options menu.
     *
     * @param menu The options menu in which you place your items.
     * @return You must return <code>true</code> for the menu to be displayed;
     * if you return <code>false</code> it will not be shown.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);

        // Add the Share action if this feature is enabled
        if (shareActionEnabled) {
            // With sharing enabled, the share item is forced into the toolbar with its icon;
            // otherwise it is removed from the menu.
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

                if (shareItem != null) {
                    shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }
        else {
            menu.removeItem(R.id.share);
        }

        // The refresh item is kept only for expandable lists, and its reference lets
        // startRefreshAnimation and stopRefreshAnimation reach it. A deferred start recorded
        // earlier is applied now.
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            // While the playlist is being expanded, animate the refresh action
            if (startProgressWhenReady) {
                startRefreshAnimation();
            }
        }
        else {
            // Nothing to refresh
            refreshMenuItem = null;
            // Clearing the reference makes later animation calls fall back to the deferred flag.
            menu.removeItem(R.id.refresh);
        }

        // The superclass's createOptionsMenu receives the inflater and menu, and its result
        // decides whether the menu shows.
        return super.createOptionsMenu(inflater, menu);
    }

    @Override
    public void onDestroy() {
        // Any running metadata fetch is cancelled, and the references to the item and the service
        // are dropped before the activity goes.
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        gettingTrackInfo = null;
        audioService = null;
        // The blink timer is stopped so it no longer toggles the time view.
        blinkRunnable.stop();
        super.onDestroy();
    }

    /**
     * This hook is called whenever an item in your options menu is selected.
     *
     * @param item The menu item that was selected.
     * @return boolean Return false to allow normal menu processing to
     * proceed, true to consume it here.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // handled is left false for unmatched items, so the superclass sees them.
        boolean handled = false;

        switch (item.getItemId()) {

        // This entry only shows a message; it does not move the list.
        case R.id.goto_current_track:
            Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
            handled = true;
            break;

        // The list position is saved before expansion replaces the playlist, and
        // restoreListPosition in refreshList puts it back.
        case R.id.refresh:
            saveListPosition();
            expandPlaylist();
            handled = true;

            getEventName();
            getString(R.string.Audio409636_activity_title);
            break;

        // Stop goes to the bound service. With no service nothing is sent, but the item still
        // counts as handled.
        case R.id.stop:
            if (audioService != null) {
                Intent i = new Intent(audioService.getStopAction(),
                        null, Audio409636.this, audioService.getClass());
                startService(i);
            }
            handled = true;
            break;

        // The two shuffle entries leave handled false, so after the mode change the item is also
        // passed to the superclass.
        case R.id.shuffle_mode_on:
            setPlaylistMode(Playlist.ShuffleMode.SHUFFLE, null);
            break;

        case R.id.shuffle_mode_off:
            setPlaylistMode(Playlist.ShuffleMode.SEQUENTIAL, null);
            break;

        // Repeat entries act only when a playlist exists; without one, they fall through to the
        // superclass.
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

        case R.id.repeat_mode_single:
            if (playlist != null) {
                setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                handled = true;
            }
            break;

        // Shares what the service is playing, or else the playlist's current row, or else a
        // listening_to line built from the activity title.
        case R.id.share:
            // Share what is being listened to
            String text = "";
            // With a prepared service, the text is the listening_to string for the now-playing
            // title, left out when that title is empty or the no-track message. A space and the
            // current item's URI follow when the item allows sharing it.
            if (audioService != null && audioService.isPrepared()) {
                String track_title = audioService.getNowPlayingText();
                if (track_title != null &&
                        track_title.length() > 0 &&
                        !track_title.equals(getString(R.string.no_track))) {
                    text += getString(R.string.listening_to, track_title);
                }

                AudioItem currentItem = audioService.getCurrentItem();
                if (currentItem != null && currentItem.shouldShareUrl()) {
                    String url = currentItem.uri;
                    if (text.length() > 0) {
                        text += " ";
                    }
                    text += url;
                }
            }
            else if (playlist != null) {
                // Without a prepared service, the playlist's current row is used when its index is
                // not -1.
                int currentIndex = playlist.getCurrentIndex();
                if (currentIndex != -1) {
                    text += buildTrackLabel(playlist.getCurrentItem());
                }
            }

            if (text.length() == 0) {
                text = getString(R.string.listening_to,
                        ActivityUtils.getActivityTitle(this, selectedIndex));
            }

            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, text);

            startActivity(intent);
            handled = true;
            break;

        default:
            break;
        }

        // Return the default action if we didn't handle the GUI action.
        return handled ? true : super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The scroll position is written to preferences on every pause so refreshList can restore
        // it later.
        saveListPosition();
        // Set in onRetainCustomNonConfigurationInstance and cleared on every pause.
        retainingInstance = false;
    }

    /**
     * Fills in the track info dialog, or starts fetching the track
     * info for the progress dialog.
     *
     * @param id     The id of the dialog.
     * @param dialog The dialog.
     */
    @Override
    protected void onPrepareDialog(final int id, final Dialog dialog) {
        // Both dialogs are prepared on every show: dialog 2 is refilled from the trackInfo fields,
        // and dialog 3 starts the fetch for gettingTrackInfo.
        super.onPrepareDialog(id, dialog);

        // Filling happens only while showingTrackInfo is true and the view was built in
        // onCreateDialog.
        if (id == 2 && showingTrackInfo && trackInfoView != null) {
            TextView textView = (TextView) trackInfoView
                    .findViewById(R.id.title_text);
            if (textView != null) {
                // An empty or missing title is shown as the no-title message; the title row itself
                // stays visible.
                String title = trackInfoTitle;
                if (title == null || title.length() == 0) {
                    title = getString(R.string.track_has_no_title);
                }
                textView.setText(title);
            }

            // Each optional section has a heading, a divider and a text. All three are shown with
            // the text when the value is non-empty, and set to GONE otherwise. Album, year, stream
            // and description follow the same pattern.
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
            }
            else {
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
            }
            else {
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
            }
            else {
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
            }
            else {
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

            View descHeading = trackInfoView.findViewById(R.id.description_heading);
            View descLine = trackInfoView.findViewById(R.id.description_line);
            TextView descText = (TextView) trackInfoView.findViewById(R.id.description_text);
            if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                if (descHeading != null) {
                    descHeading.setVisibility(View.VISIBLE);
                }
                if (descLine != null) {
                    descLine.setVisibility(View.VISIBLE);
                }
                if (descText != null) {
                    descText.setText(trackInfoDescription);
                    descText.setVisibility(View.VISIBLE);
                    // The saved scroll offset is applied in a posted runnable so it runs after the
                    // description has been laid out in the scroll view.
                    final ScrollView scrollView =
                            (ScrollView) trackInfoView.findViewById(R.id.scrollview);

                    // Restore the scroll position once laid out
                    if (scrollView != null) {
                        scrollView.post(new Runnable() {
                            @Override
                            public void run() {
                                scrollView.scrollTo(0, trackInfoScrollY);
                            }
                        });
                    }
                }
            }
            else {
                if (descHeading != null) {
                    descHeading.setVisibility(View.GONE);
                }
                if (descLine != null) {
                    descLine.setVisibility(View.GONE);
                }
                if (descText != null) {
                    descText.setVisibility(View.GONE);
                }
            }
        }
        else if (id == 3) {
            // Progress dialog
            final AudioItem item = gettingTrackInfo;
            // With no item to fetch, for example after its fetch was cancelled, the dialog is
            // removed in a posted runnable rather than while it is still being prepared.
            if (item == null) {
                if (handler != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            removeDialog(3);
                        }
                    });
                }
                return;
            }

            // Live streams go to Downloader; for other items, their tags are read.
            if (item.type.isLiveStream()) {
                // Fetch the stream info unless this URL has already failed
                if (isNewBadHtml(item.uri)) {
                    // A fetch starts only when this URI is not the last one that failed. A repeat
                    // failure shows the basic info straight away.
                    gettingTrackInfo = item;
                    final Downloader downloader = new Downloader(new Downloader.DownloadListener2() {
                        @Override
                        public void onDownloadComplete(DownloadResult result) {
                            // A null or empty result records the URI in lastBadHtml so the next
                            // request for it skips the download; showTrackInfo is called either
                            // way.
                            if (result == null || result == DownloadResult.empty()) {
                                lastBadHtml = item.uri;
                            }
                            showTrackInfo(item, result);
                        }
                    });
                    // The task is stored so cancelling dialog 3 or destroying the activity can
                    // stop it.
                    trackInfoTask = downloader;
                    downloader.execute(item.uri);
                } // if (isNewBadHtml(item.uri))
                else {
                    showTrackInfo(item, DownloadResult.empty());
                }
            } // if (item.type.isLiveStream())
            else {
                // For non-stream items, the artist, album and year come from a metadata task whose
                // listener fills the fields.
                gettingTrackInfo = item;
                MetadataListener listener =
                        new MetadataListener() {
                    @Override
                    public void onMetadataLoaded(final TrackInfo info) {
                        trackInfoTask = null;
                        gettingTrackInfo = null;

                        // A null result falls back to the basic info from the playlist item, with
                        // no tag fields.
                        if (info == null) {
                            showTrackInfo(item, DownloadResult.empty());
                            return;
                        }

                        // The fields are set and the dialogs switched in a runnable posted to
                        // handler, so the change runs on the UI thread.
                        if (handler != null) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    removeDialog(3);

                                    trackInfoTitle = info.title;
                                    trackInfoArtist = info.artist;
                                    trackInfoAlbum = info.album;
                                    trackInfoYear = info.year;
                                    // Tagged files have no stream info, so the stream section is
                                    // emptied and hidden.
                                    trackInfoShoutcast = "";
                                    trackInfoDescription = item.description;

                                    trackInfoScrollY = 0;

                                    showingTrackInfo = true;
                                    showDialog(2);
                                }
                            });
                        }
                    }
                };
                // Assets are opened from the app package through a file descriptor; other URIs go
                // to MetadataLoadTask.
                if (item.isAsset()) {
                    final AssetInfoTask task = new AssetInfoTask(listener);
                    trackInfoTask = task;
                    try {
                        // The playlist folder is prefixed when set: folder "music" with uri
                        // "a.mp3" opens "music/a.mp3", while a null or empty folder opens "a.mp3".
                        String folder = playlist != null ? playlist.folder : null;
                        String filenameToPlay =
                                folder != null && !"".equals(folder) ?
                                        folder + "/" + item.uri : item.uri;
                        AssetFileDescriptor afd =
                                getAssets().openFd(filenameToPlay);
                        task.execute(afd);
                    }
                    catch (IOException e) {
                        // openFd throws IOException for a missing or compressed asset. The task is
                        // then dropped, and the basic info dialog is shown instead.
                        e.printStackTrace();
                        trackInfoTask = null;
                        gettingTrackInfo = null;
                        if (handler != null) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    removeDialog(3);
                                    showTrackInfo(item, DownloadResult.empty());
                                }
                            });
                        }
                    }
                } // if (item.isAsset())
                else {
                    MetadataLoadTask task = new MetadataLoadTask(listener);
                    trackInfoTask = task;
                    task.execute(item.uri);
                }
            }
        }
    }

    /**
     * Marks the current shuffle and repeat modes in the options menu.
     *
     * @param menu the menu in which to mark the selected options
     */
    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        // Checks the submenu entry matching the current shuffle mode; any mode other than
        // SEQUENTIAL checks the "on" entry.
        MenuItem item = menu.findItem(R.id.shuffle_mode);
        if (item != null) {
            SubMenu subMenu = item.getSubMenu();
            if (subMenu != null) {
                Playlist.ShuffleMode mode = getShuffleMode();
                item = subMenu.findItem(mode == Playlist.ShuffleMode.SEQUENTIAL ?
                        R.id.shuffle_mode_off :
                        R.id.shuffle_mode_on);
                if (item != null) {
                    item.setChecked(true);
                }
            }
        }
        // Repeat defaults to the off entry, so any mode other than ONE_TRACK or ALL_TRACKS checks
        // it.
        item = menu.findItem(R.id.repeat_mode);
        if (item != null) {
            SubMenu subMenu = item.getSubMenu();
            if (subMenu != null) {
                Playlist.RepeatMode mode = getRepeatMode();
                int id = R.id.repeat_mode_off;
                switch (mode) {
                case ONE_TRACK:
                    id = R.id.repeat_mode_single;
                    break;

                case ALL_TRACKS:
                    id = R.id.repeat_mode_all;
                    break;

                default:
                    break;
                }
                item = subMenu.findItem(id);
                if (item != null) {
                    item.setChecked(true);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        // Request codes 1 to 3 are the context menu groups passed on by
        // checkStoragePermissionAndSet, and they select the RingtoneManager type. Only the first
        // grant result is read.
        boolean granted = false;
        int type = 0;
        switch (requestCode) {
        case 1:
            type = RingtoneManager.TYPE_RINGTONE;
            if (grantResults.length > 0 &&
                    grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                granted = true;
            }
            break;

        case 2:
            type = RingtoneManager.TYPE_NOTIFICATION;
            if (grantResults.length > 0 &&
                    grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                granted = true;
            }
            break;

        case 3:
            type = RingtoneManager.TYPE_ALARM;
            if (grantResults.length > 0 &&
                    grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                granted = true;
            }
            break;

        default:
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            break;
        }

        // On a grant, the track at the stored list position is set as the chosen sound.
        if (granted) {
            setMediaAs(pendingPermissionSlot, type);
        }

        // Pending values are cleared after every result, including codes handed to the superclass.
        pendingRequestCode = -1;
        pendingPermissionSlot = -1;
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // Reload or re-expand a playlist with expandable tracks or streams
        if (playlistExpandable) {
            // Only expandable lists are reloaded, based on the manager's saved status. EXPANDED
            // re-expands from resources, SAVED loads the saved file with a one-day max age, and
            // other statuses keep the current playlist.
            AdLoader.reset();
            PlaylistStatus state = Audio409636_PlaylistManager.readStatus(this);
            if (state == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            }
            else if (state == PlaylistStatus.SAVED) {
                loadPlaylist(DateUtils.DAY_IN_MILLIS);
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
        // Set while the activity is being recreated with retained state; onPause clears it again.
        retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * Saves the activity's current state.
     *
     * @param savedInstanceState Bundle in which to place your saved state.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        // The in-progress fetch item is saved so that onCreate marks the dialog as showing after
        // recreation.
        if (gettingTrackInfo != null) {
            savedInstanceState.putParcelable("GettingTrackInfo", gettingTrackInfo);
        }

        // Keys written here must match those read in onCreate.
        savedInstanceState.putString("LastBad7Html", lastBadHtml);

        savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The live scroll offset of the open dialog is read just before saving. When the dialog is
        // not showing, no offset is written.
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                savedInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        savedInstanceState.putString("TrackInfoTitle", trackInfoTitle);
        savedInstanceState.putString("TrackInfoAlbum", trackInfoAlbum);
        savedInstanceState.putString("TrackInfoArtist", trackInfoArtist);
        savedInstanceState.putString("TrackInfoYear", trackInfoYear);
        savedInstanceState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        savedInstanceState.putString("TrackInfoDescription", trackInfoDescription);
        savedInstanceState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
        savedInstanceState.putBoolean("NeedRefreshAction", needRefreshAction);
        savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        savedInstanceState.putString("StatusText", currentTrackTitle);
    }

    /**
     * Binds to the audio service and registers the broadcast receivers.
     */
    @Override
    public void onStart() {
        super.onStart();

        // The player type is read from preferences at every start.
        playerType = PodcastPreferences.getPlayerType(this);

        // serviceBinding keeps a second bindService call from being made while a bind is still
        // pending.
        if (!serviceBound && !serviceBinding) {
            serviceBinding = true;
            Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.START",
                    null, Audio409636.this, AudioService.class);
            intent.putExtra(
                    "com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);
            bindService(intent, serviceConnection,
                    Context.BIND_AUTO_CREATE);
        }

        if (!cacheServiceBound) {
            Intent cache = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.START",
                    null, getApplicationContext(), AudioCacheService.class);
            // Started as well as bound, so downloads go on after onStop unbinds it.
            startService(cache);
            bindService(cache, cacheServiceConnection, Context.BIND_AUTO_CREATE);
        }

        // The filter lists the five actions that AudioServiceReceiver tests.
        final IntentFilter statefilter =
                new IntentFilter("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED");
        statefilter.addAction("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED");
        statefilter.addAction("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED");
        statefilter.addAction("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED");
        statefilter.addAction("com.mivorio.dev468896.app500418.broadcast.ERROR");
        statefilter.addCategory(Intent.CATEGORY_DEFAULT);

        // Receivers are created only when their field is null. onStop unregisters and nulls them,
        // so each start registers each receiver once.
        if (audioServiceReceiver == null) {
            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null) {
                broadcastManager.registerReceiver(audioServiceReceiver, statefilter);
            }
        }

        // The two result actions of the ringtone service.
        final IntentFilter ringtoneFilter =
                new IntentFilter("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_SET");
        ringtoneFilter.addAction("com.mivorio.dev468896.app500418.SetRingtoneService.ERROR");
        ringtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);

        if (setRingtoneReceiver == null) {
            setRingtoneReceiver = new SetRingtoneReceiver();
            if (setRingtoneReceiver != null) {
                broadcastManager.registerReceiver(setRingtoneReceiver, ringtoneFilter);
            }
        }

        // The playlist manager's five broadcasts, handled by PlaylistManagerReceiver.
        final IntentFilter playlistFilter =
                new IntentFilter("com.mivorio.dev468896.app500418.Audio409636.PlaylistManager.broadcast.PLAYLIST_LOADED");
        playlistFilter.addAction("com.mivorio.dev468896.app500418.Audio409636.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
        playlistFilter.addAction("com.mivorio.dev468896.app500418.Audio409636.PlaylistManager.broadcast.PLAYLIST_SAVED");
        playlistFilter.addAction("com.mivorio.dev468896.app500418.Audio409636.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
        playlistFilter.addAction("com.mivorio.dev468896.app500418.Audio409636.PlaylistManager.broadcast.ERROR");
        playlistFilter.addCategory(Intent.CATEGORY_DEFAULT);

        if (playlistManagerReceiver == null) {
            playlistManagerReceiver = new PlaylistManagerReceiver();
            if (playlistManagerReceiver != null) {
                broadcastManager.registerReceiver(playlistManagerReceiver, playlistFilter);
            }
        }

        // If the service is not yet connected, this shows the idle state; onServiceConnected calls
        // updateControls again once it connects.
        updateControls();
    }

    /**
     * Saves the playlist, unbinds from the audio service and
     * unregisters the broadcast receivers.
     */
    @Override
    public void onStop() {
        super.onStop();

        // An expandable playlist is saved through the manager unless the manager is already saving
        // or expanding.
        if (playlistExpandable &&
                !Audio409636_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }

        // Cancelling the background cache check means its onPostExecute is not called, so no
        // redraw follows.
        if (cacheTask != null) {
            cacheTask.cancel(true);
            cacheTask = null;
        }

        // audioService keeps its reference after unbinding; only onDestroy clears it.
        if (serviceBound) {
            unbindService(serviceConnection);
            serviceBound = false;
            serviceBinding = false;
        }

        // The cache service is released before unbinding, and its reference is dropped.
        if (cacheServiceBound) {
            AudioCacheService.release(this, audioCacheService);
            unbindService(cacheServiceConnection);
            cacheServiceBound = false;
            audioCacheService = null;
        }

        // Unregistered here to match the registrations in onStart.
        if (audioServiceReceiver != null) {
            broadcastManager.unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if (setRingtoneReceiver != null) {
            broadcastManager.unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }
        if (playlistManagerReceiver != null) {
            broadcastManager.unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }

        // Don't leave a stale pointer around
        trackTitleView = null;
        // Cleared so that updateControls and setTrackTitle look the views up again;
        // stopRefreshAnimation also drops a deferred start.
        seekBar = null;
        stopRefreshAnimation();
    }

    @Override
    protected void onUserLeaveHint() {
    }

    /**
     * Handles the player control buttons.
     *
     * @param v The clicked view
     */
    @Override
    public void onClick(View v) {
        // Dispatches on the view id of the player control buttons wired in onCreate.
        if (v == null)  return;

        final int id = v.getId();
        if (id == R.id.play) {
            if (audioService != null) {
                // The service gets this playlist first, then a play intent with its current index,
                // or 0 when there is no playlist.
                audioService.setPlaylist(playlist);
                audioService.playerType = 0;
                Intent i = new Intent(audioService.getPlayAction(),
                        null, Audio409636.this,
                        audioService.getClass());
                i.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX",
                        (playlist != null) ? playlist.getCurrentIndex() : 0);
                i.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);
                startService(i);

                getEventName();
                getString(R.string.Audio409636_activity_title);
            }
        }
        else if (id == R.id.pause) {
            if (audioService != null) {
                Intent i = new Intent(audioService.getPauseAction(),
                        null, Audio409636.this,
                        audioService.getClass());
                startService(i);
            }
        }
        else if (id == R.id.stop) {
            if (audioService != null) {
                Intent i = new Intent(audioService.getStopAction(),
                        null, Audio409636.this,
                        audioService.getClass());
                startService(i);
            }
        }
        else if (id == R.id.prev) {
            // If the service holds this playlist, it changes track. Otherwise only the playlist's
            // current row moves and the list is redrawn, without playback.
            if (isPlayingThisPlaylist()) {
                Intent i = new Intent(audioService.getPreviousAction(),
                        null, Audio409636.this, audioService.getClass());
                startService(i);
            }
            else if (playlist != null) {
                playlist.previous();

                RecyclerView.Adapter adapter = trackList.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
            else {
                Toast.makeText(this, R.string.error_no_playlist,
                        Toast.LENGTH_LONG).show();
            }
        }
        else if (id == R.id.next) {
            // Same rule as for previous, with the move recorded as a manual advance.
            if (isPlayingThisPlaylist()) {
                Intent i = new Intent(audioService.getNextAction(),
                        null, Audio409636.this, audioService.getClass());
                startService(i);
            }
            else if (playlist != null) {
                playlist.next(Playlist.AdvanceReason.MANUAL);

                RecyclerView.Adapter adapter = trackList.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
            else {
                Toast.makeText(this, R.string.error_no_playlist,
                        Toast.LENGTH_LONG).show();
            }
        }
        else if (id == R.id.indicator_shuffle) {
            // Toggle the shuffle state
            Playlist.ShuffleMode shuffleMode = getShuffleMode();
            // Toggles between SEQUENTIAL and SHUFFLE and shows a toast with the new state.
            if (shuffleMode == Playlist.ShuffleMode.SEQUENTIAL) {
                setPlaylistMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
            }
            else {
                setPlaylistMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
            }
        }
        else if (id == R.id.indicator_repeat) {
            // Cycle through the repeat states
            Playlist.RepeatMode mode = getRepeatMode();
            // Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, with a toast for each step.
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
            }
        }
    }

    /**
     * Second step of setting a sound. It takes the group number (1 to 3) and the list position,
     * then sets the sound now if storage permission is held, or asks for it.
     */
    private void checkStoragePermissionAndSet(int type, int index) {
        // Stored first because the dialog and permission callbacks read them later.
        pendingRequestCode = type;
        pendingPermissionSlot = index;

        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                PackageManager.PERMISSION_GRANTED) {
            // The permission hasn't been granted, so see if we should explain it
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // When the system advises an explanation, a confirmation dialog comes first. OK
                // requests the permission with pendingRequestCode as the request code; cancel or
                // back clears the pending values.
                showConfirmDialog(getString(R.string.file_save_permission_request),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                case DialogInterface.BUTTON_POSITIVE:
                                    ActivityCompat.requestPermissions(Audio409636.this,
                                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                            pendingRequestCode);
                                    break;

                                case DialogInterface.BUTTON_NEGATIVE:
                                default:
                                    pendingRequestCode = -1;
                                    pendingPermissionSlot = -1;
                                    break;
                                }
                            }
                        },
                        new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                pendingRequestCode = -1;
                                pendingPermissionSlot = -1;
                            }
                        });
            }
            else {
                // Just request it
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        pendingRequestCode);
            }
        }
        else {
            // The user has already granted the permission
            switch (pendingRequestCode) {
            // Already granted: the group number maps to its RingtoneManager type, and the pending
            // values are cleared right away.
            case 1:
                setMediaAs(pendingPermissionSlot, RingtoneManager.TYPE_RINGTONE);
                break;

            case 2:
                setMediaAs(pendingPermissionSlot, RingtoneManager.TYPE_NOTIFICATION);
                break;

            case 3:
                setMediaAs(pendingPermissionSlot, RingtoneManager.TYPE_ALARM);
                break;

            default:
                break;
            }

            pendingRequestCode = -1;
            pendingPermissionSlot = -1;
        }
    }

    /**
     * First step: stores the request and asks to open the system screen for this package's
     * write-settings access. onActivityResult continues with SETTINGS_REQUEST_CODE.
     */
    private void requestWriteSettingsPermission(int type, int index) {
        pendingRequestCode = type;
        pendingPermissionSlot = index;

        showConfirmDialog(getString(R.string.write_settings_permission_request),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                        case DialogInterface.BUTTON_POSITIVE: {
                            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                            intent.setData(Uri.parse("package:com.mivorio.dev468896.app500418"));
                            startActivityForResult(intent, SETTINGS_REQUEST_CODE);
                            break;
                        }

                        case DialogInterface.BUTTON_NEGATIVE:
                        default:
                            pendingRequestCode = -1;
                            pendingPermissionSlot = -1;
                            break;
                        }
                    }
                },
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        pendingRequestCode = -1;
                        pendingPermissionSlot = -1;
                    }
                });
    }

    private void showConfirmDialog(String message,
                                   DialogInterface.OnClickListener listener,
                                   DialogInterface.OnCancelListener cancelListener) {
        // One click listener serves both buttons, and its which argument tells them apart.
        new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok,
                listener).setNegativeButton(android.R.string.cancel, listener)
                .setOnCancelListener(cancelListener).create().show();
    }

    // Stop blinking and leave the current time visible
    private void stopTimeBlink() {
        // Returns early while currentTimeView has not been looked up yet, leaving the timer as is.
        if (blinkRunnable == null || currentTimeView == null) {
            return;
        }

        blinkRunnable.stop();
        currentTimeView.setVisibility(View.VISIBLE);
    }

    /**
     * Refreshes the position each second while playing; updateControls starts it.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (audioService == null) {
                return;
            }

            // A null seek bar, as after onStop, ends the loop.
            if (seekBar != null) {
                String pos = "0:00";
                int position = audioService.getPosition();
                if (position != -1) {
                    seekBar.setProgress(position);
                    pos = FormatUtils.formatMilliseconds(position);
                }
                else {
                    // A -1 position is passed to setProgress, which clamps it to the minimum,
                    // while the label shows "0:00".
                    seekBar.setProgress(position);
                }
                setCurrentTime(pos);

                if (audioService.isPlaying()) {
                    seekBar.postDelayed(progressUpdater, 1000);
                }
            }
        }
    };

    /**
     * Created when the activity object is constructed on the main thread, so posted runnables run
     * on the UI thread.
     */
    private final Handler handler =
            new Handler();

    /**
     * Runs in the background after the cache service connects. It reconciles each track's cache
     * record with the files on disk and with what the service is playing, and returns true when
     * any record changed so onPostExecute redraws.
     */
    final class CacheRefreshTask extends AsyncTask<Object, Object, Object> {
        Audio409636 activity = Audio409636.this;

        @Override
        protected final Object doInBackground(Object[] data) {
            // Reads the activity's fields from the background thread. list and cacheService are
            // read once at the start, while the loops read activity.playlist directly.
            Playlist list = activity.playlist;
            boolean updateDisplay = false;

            AudioCacheService cacheService = activity.audioCacheService;
            if (list != null && cacheService != null) {
                // Both settings are read once per run.
                boolean cacheEnabled = StorageUtils.isCacheAllowed();
                boolean downloadEnabled = StorageUtils.isStreamAllowed();

                final AudioService audioService = activity.audioService;
                if (audioService != null) {
                    // The service has a connection
                    boolean serviceTrack =
                        activity.playlist.isSamePlaylist(audioService.getPlaylist());
                    // When the service plays another playlist, each item is compared with an empty
                    // item instead of the service's current one.
                    AudioItem serviceItem =
                        serviceTrack ? audioService.getCurrentItem() : AudioItem.empty();
                    int count = activity.playlist.size();

                    for (int j = 0; j < count && !isCancelled(); ++j) {
                        AudioItem item = activity.playlist.getItem(j);
                        if (item == null) continue;
                        String url = item.uri;
                        // isPlayingThis marks the service's current track within this playlist.
                        boolean isPlayingThis = item.isSameAs(serviceItem);

                        if (cacheService.contains(url)) {
                            CacheItem cacheItem =
                                    cacheService.getCacheItem(url);

                            // A record marked downloaded is unmarked when its file is gone or
                            // caching is off.
                            if (cacheItem.downloaded) {
                                // The file is no longer there, so stop keeping it
                                if (!(cacheEnabled && activity.hasCachedFile(cacheService, cacheItem.fileName))) {
                                    cacheService.setDownloaded(url, false);
                                    updateDisplay = true;
                                }
                            }
                            else if (cacheItem.status == CacheItem.CacheStatus.DOWNLOADED) {
                                // Make sure the downloaded file is still present
                                if (cacheEnabled && activity.hasCachedFile(cacheService, cacheItem.fileName)) {
                                    // A record with DOWNLOADED status but no downloaded flag gets
                                    // the flag when its file exists; otherwise its status is reset
                                    // to NONE.
                                    cacheService.setDownloaded(url, true);
                                }
                                else {
                                    cacheService.setStatus(url, CacheItem.CacheStatus.NONE);
                                }
                                updateDisplay = true;
                            }

                            CacheItem.CacheStatus status = cacheItem.status;

                            // Queued downloads are started again when streaming is allowed; live
                            // streams and non-downloadable items are skipped.
                            if (downloadEnabled && status == CacheItem.CacheStatus.QUEUED) {
                                // Live streams are never downloaded
                                if (item.isDownloadable() && !item.type.isLiveStream()) {
                                    cacheService.download(item.uri, false);
                                }
                            }
                            else if ((status == CacheItem.CacheStatus.PLAYING ||
                                    status == CacheItem.CacheStatus.STREAMING) &&
                                    (!serviceTrack || !isPlayingThis)) {
                                // A PLAYING or STREAMING record for a track the service is not on
                                // is marked STOPPED.
                                cacheService.setStatus(url, CacheItem.CacheStatus.STOPPED);
                                updateDisplay = true;
                            }
                        }

                        // Mirror the service state for the current track
                        if (serviceTrack && isPlayingThis) {
                            // The service's current track gets STREAMING, PLAYING or PAUSED to
                            // match. In any other service state, the loop moves on without marking
                            // a change.
                            if (audioService.isPlaying()) {
                                if (audioService.isStreaming()) {
                                    cacheService.setStatus(url, CacheItem.CacheStatus.STREAMING);
                                }
                                else {
                                    cacheService.setStatus(url, CacheItem.CacheStatus.PLAYING);
                                }
                            }
                            else if (audioService.isPaused()) {
                                cacheService.setStatus(url, CacheItem.CacheStatus.PAUSED);
                            }
                            else {
                                continue;
                            }
                            updateDisplay = true;
                        }
                    }
                }
                else {
                    // No connection to the AudioService, so only verify
                    // the cached files
                    int count = activity.playlist.size();
                    for (int j = 0; j < count && !isCancelled(); ++j) {
                        AudioItem item = activity.playlist.getItem(j);
                        if (item == null) continue;
                        String url = item.uri;
                        if (cacheService.contains(url)) {
                            CacheItem cacheItem =
                                    cacheService.getCacheItem(url);

                            // The same file checks as above, but without the service. Downloaded
                            // records with a present file are skipped, as are records whose status
                            // is not DOWNLOADED, so only changed records set the flag.
                            if (cacheItem.downloaded) {
                                if (cacheEnabled && activity.hasCachedFile(cacheService, cacheItem.fileName)) {
                                    continue;
                                }
                                cacheService.setDownloaded(url, false);
                            }
                            else {
                                if (cacheItem.status != CacheItem.CacheStatus.DOWNLOADED) {
                                    continue;
                                }
                                if (cacheEnabled && activity.hasCachedFile(cacheService, cacheItem.fileName)) {
                                    cacheService.setDownloaded(url, true);
                                }
                                else {
                                    cacheService.setStatus(url, CacheItem.CacheStatus.NONE);
                                }
                            }
                            updateDisplay = true;
                        }
                    }
                }
            }
            else if (activity.playlist != null) {
                AudioCacheService service = activity.audioCacheService;
            }
            return updateDisplay;
        }

        // Repaint the list if anything changed
        @Override
        protected final void onPostExecute(Object result) {
            // Cancelled runs and runs with no change do not redraw.
            boolean view_changed = !isCancelled() && (Boolean)result;
            if (view_changed && activity.trackList != null) {
                RecyclerView.Adapter adapter =
                    activity.trackList.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }

        @Override
        protected final void onCancelled() {
        }
    }

    /**
     * True only for a non-empty file name whose path under the cache service exists.
     */
    private boolean hasCachedFile(AudioCacheService cache, String filename) {
        return cache != null && filename != null && filename.length() > 0
                && new File(cache.getFilePath(filename)).exists();
    }

    /**
     * Computes activeTint and inactiveTint and applies them to the control widgets.
     */
    private void applyThemeColors(int color) {
        // -1 takes the text color of the toolbar theme; when the theme attribute is unresolved,
        // activeTint keeps its value.
        if (color == -1) {
            // Get a tint color from the toolbar
            int toolbarTheme = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
            if (toolbarTheme != 0) {
                Context themedContext =
                    ThemeUtils.getThemedContext(this, toolbarTheme);
                activeTint =
                    ThemeUtils.getTextColor(themedContext);
            }
        }
        else {
            activeTint = color;
        }

        // inactiveTint starts equal to activeTint. When a toolbar theme exists, it is replaced by
        // the theme's secondary color derived from activeTint.
        inactiveTint = activeTint;

        int toolbarTheme = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
        if (toolbarTheme != 0) {
            Context themedContext =
                ThemeUtils.getThemedContext(this, toolbarTheme);
            inactiveTint =
                ThemeUtils.getSecondaryColor(themedContext, activeTint);
        }

        // Play, pause, previous, next and the three text views use activeTint.
        ImageView image = (ImageView) findViewById(R.id.play);
        if (image != null) {
            image.setColorFilter(activeTint, PorterDuff.Mode.SRC_IN);
        }

        image = (ImageView) findViewById(R.id.pause);
        if (image != null) {
            image.setColorFilter(activeTint, PorterDuff.Mode.SRC_IN);
        }

        TextView textView = (TextView) findViewById(R.id.track_title);
        if (textView != null) {
            textView.setTextColor(activeTint);
        }

        textView = (TextView) findViewById(R.id.time_current);
        if (textView != null) {
            textView.setTextColor(activeTint);
        }

        image = (ImageView) findViewById(R.id.prev);
        if (image != null) {
            image.setColorFilter(activeTint, PorterDuff.Mode.SRC_IN);
        }

        image = (ImageView) findViewById(R.id.next);
        if (image != null) {
            image.setColorFilter(activeTint, PorterDuff.Mode.SRC_IN);
        }

        // Shuffle and repeat start in inactiveTint; updateShuffleIndicator and
        // updateRepeatIndicator recolor them by mode.
        image = (ImageView) findViewById(R.id.indicator_shuffle);
        if (image != null) {
            image.setColorFilter(inactiveTint, PorterDuff.Mode.SRC_IN);
        }

        image = (ImageView) findViewById(R.id.indicator_repeat);
        if (image != null) {
            image.setColorFilter(inactiveTint, PorterDuff.Mode.SRC_IN);
        }

        textView = (TextView) findViewById(R.id.time_total);
        if (textView != null) {
            textView.setTextColor(activeTint);
        }
    }

    /**
     * Builds share text for one item. For example, title "Song", album "LP" and artist "Band" give
     * "Song (LP, Band)"; artist alone gives "Song (Band)"; with no title, the URI alone is used.
     */
    private String buildTrackLabel(AudioItem item) {
        String itemLabel = "";

        if (item != null) {
            String title = item.title;

            if (title != null && title.length() > 0) {
                // Build the title with as much information as possible
                String album = item.album;
                String artist = item.artist;
                String year = item.year;
                boolean gotAlbum = (album != null && album.length() > 0);
                boolean gotArtist = (artist != null && artist.length() > 0);
                boolean gotYear = (year != null && year.length() > 0);
                // Parentheses are added only when at least one of album, artist or year is
                // present, and the first one present opens them.
                if (gotAlbum || gotArtist || gotYear) {
                    title += " ";
                    if (gotAlbum) {
                        title += "(" + album;
                        if (gotArtist) {
                            title += ", " + artist;
                        }
                        if (gotYear) {
                            title += ", " + year;
                        }
                    }
                    else {
                        if (gotArtist) {
                            title += "(" + artist;
                            if (gotYear) {
                                title += ", " + year;
                            }
                        }
                        else if (gotYear) {
                            title += "(" + year;
                        }
                    }
                    title += ")";
                }
                itemLabel = title;
                // The URI is appended after a space when the item allows sharing it.
                if (item.shouldShareUrl()) {
                    if (itemLabel.length() > 0) {
                        itemLabel += " ";
                    }
                    itemLabel += item.uri;
                }
            } // if (title != null && title.length() > 0)
            else {
                // Without a title, the URI becomes the label; the label stays empty when the URI
                // is also empty or null.
                title = item.uri;
                if (title != null && title.length() > 0) {
                    itemLabel += item.uri;
                }
            }
        }
        // Every result, even an empty label or a null item, is wrapped in the listening_to format
        // string.
        itemLabel = getString(R.string.listening_to, itemLabel);
        return itemLabel;
    }

    /**
     * Before API level 23 (M), write-settings access needs no separate grant, so this returns
     * true; from M onward it asks Settings.System.canWrite.
     */
    private boolean canWriteSettings() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ?
            (Settings.System.canWrite(this)) :
            true;
    }

    /**
     * The playlist is placed in the manager's static slot before the SAVE intent starts, so the
     * manager has it to write.
     */
    private void savePlaylist() {
        Intent intent =
            new Intent("com.mivorio.dev468896.app500418.Audio409636.PlaylistManager.action.SAVE",
                null, Audio409636.this, Audio409636_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME",
                "Audio409636_playlist.json");
        Audio409636_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * Asks the manager to load the saved playlist file; PlaylistManagerReceiver handles the
     * answer.
     */
    private void loadPlaylist(long maxAgeInMilliseconds) {
        Intent load_intent =
                new Intent("com.mivorio.dev468896.app500418.Audio409636.PlaylistManager.action.LOAD", null,
                        Audio409636.this, Audio409636_PlaylistManager.class);
        load_intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME",
                "Audio409636_playlist.json");
        // The maximum age is passed in milliseconds: DAY_IN_MILLIS for normal starts, 0 when a
        // track info dialog is being restored.
        load_intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS",
                maxAgeInMilliseconds);
        startService(load_intent);
    }

    /**
     * Records the text even when the view is missing, so it is saved as StatusText and checked by
     * the receivers.
     */
    private void setTrackTitle(String title) {
        currentTrackTitle = title;
        if (trackTitleView == null) {
            trackTitleView = ((TextView) findViewById(R.id.track_title));
        }
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    /**
     * The time views are looked up once and cached; onStop does not clear them.
     */
    private void setTotalTime(String totalTime) {
        if (totalTimeView == null) {
            totalTimeView = ((TextView) findViewById(R.id.time_total));
        }
        if (totalTimeView != null) {
            totalTimeView.setText(totalTime);
        }
    }

    /**
     * currentTimeView is also the view that stopTimeBlink and the blink timer act on.
     */
    private void setCurrentTime(String currentTime) {
        if (currentTimeView == null) {
            currentTimeView = ((TextView) findViewById(R.id.time_current));
        }
        if (currentTimeView != null) {
            currentTimeView.setText(currentTime);
        }
    }

    /**
     * Selects a row and, with a bound service and an attached adapter, starts it playing;
     * otherwise only the playlist's current index moves.
     */
    private void playTrack(int index) {
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }
        // The item is taken from the adapter, so nothing plays until refreshList has attached one.
        PlaylistAdapter2 adapter = (PlaylistAdapter2) trackList.getAdapter();
        final AudioItem item =
            (adapter != null) ? adapter.getItem(index) : null;
        if (item != null && audioService != null) {
            // The service gets this playlist before the play intent, which names only the index.
            audioService.setPlaylist(playlist);
            audioService.playerType = 0;
            audioService.setAutoPlay(false);

            // Play it
            Intent i = new Intent(audioService.getPlayAction(),
                    null, Audio409636.this,
                    audioService.getClass());
            i.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", index);
            startService(i);

            // Clearing the cached title view makes updateControls take the title from the service.
            trackTitleView = null;
            // If not yet bound, the play intent is also used to bind; the connection callback then
            // refreshes the controls.
            if (!serviceBound) {
                serviceBinding = true;
                bindService(i, serviceConnection,
                        Context.BIND_AUTO_CREATE);
            }
            else {
                updateControls();
            }
        }
    }

    /**
     * Final step of setting a sound. It checks storage, playlist, index and item kind, then sends
     * the item, its folder and the type to SetRingtoneService. SetRingtoneReceiver listens for
     * that service's RINGTONE_SET and ERROR actions.
     */
    private void setMediaAs(int index, int type) {
        if (isExternalStorageMounted()) {
            if (playlist != null) {
                AudioItem item = null;
                if (playlist.isValidIndex(index)) {
                    item = playlist.getItem(index);
                }
                if (item != null) {
                    // Live streams can't be used as a ringtone or notification
                    if (item.type.isLiveStream()) {
                        // Live streams are refused with a message naming the sound type.
                        Toast.makeText(this,
                                getString(R.string.unable_to_set_live_stream,
                                        getMediaTypeName(type)),
                                Toast.LENGTH_LONG).show();
                        return;
                    }
                    // Devices without telephony can't set a ringtone
                    else if (!isPhone() && type == RingtoneManager.TYPE_RINGTONE) {
                        // The ringtone type is refused on devices isPhone rejects, even if the
                        // menu offered it.
                        Toast.makeText(Audio409636.this,
                                R.string.unable_to_set_ringtone_on_wifi,
                                Toast.LENGTH_LONG).show();
                        return;
                    }

                    Intent intent = new Intent(this, SetRingtoneService.class);
                    intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.AUDIO_ITEM", item);
                    intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.AUDIO_FOLDER",
                            playlist.folder);
                    intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_TYPE",
                            type);

                    startService(intent);
                }
                else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item,
                            Toast.LENGTH_LONG).show();
                } // if (item != null) else
            } // if (playlist != null) {
            else {
                Toast.makeText(this, R.string.error_no_playlist,
                        Toast.LENGTH_LONG).show();
            } // if (playlist != null) else
        }
        else {
            Toast.makeText(this,
                    getString(R.string.unable_to_set_no_external_storage,
                            getMediaTypeName(type)),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Maps the three RingtoneManager types to their display names; any other type throws
     * IllegalArgumentException.
     */
    private String getMediaTypeName(int type) {
        int stringId;

        switch (type) {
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
            throw new IllegalArgumentException("Invalid type: " + type);
        }
        return getString(stringId);
    }

    /**
     * Returns "audio_event".
     */
    private static String getEventName() {
        return "Audio".toLowerCase() + "_event";
    }

    /**
     * An empty expander with the same id, modes and activityClassName as onCreate is placed in the
     * manager. The resource array ids are sent for expansion, with a request to save afterwards.
     */
    private void expandPlaylist() {
        Intent expand_intent = new Intent("com.mivorio.dev468896.app500418.Audio409636.PlaylistManager.action.EXPAND",
                null, getApplicationContext(), Audio409636_PlaylistManager.class);
        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
        expander.id = "Audio409636/playlist_34";
        expander.source = Playlist.PlaylistSource.AUTOMATIC;
        expander.shuffleMode = getShuffleMode();
        expander.repeatMode = getRepeatMode();
        expander.activityClassName = getClass().getName();
        Audio409636_PlaylistManager.setCurrentPlaylist(expander.build());
        expand_intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILES_RES_ID",
                R.array.Audio409636_track_files);
        expand_intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TITLES_RES_ID",
                R.array.Audio409636_track_titles);
        expand_intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                R.array.Audio409636_track_descriptions);
        expand_intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                R.array.Audio409636_track_types);
        expand_intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME",
                "Audio409636_playlist.json");
        expand_intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
                true);
        startService(expand_intent);
        // The refresh action stays animated until PLAYLIST_EXPANDED or an ERROR_EXPANDING status
        // stops it.
        startRefreshAnimation();
    }

    /**
     * Attaches the adapter on first use, or swaps in the current playlist. It then restores the
     * scroll position and applies any requested autoplay.
     */
    private void refreshList() {
        if (trackList == null) return;

        if (trackList.getAdapter() == null) {
            trackList.setAdapter(
                    new PlaylistAdapter2(
                            Audio409636.this, /* context */
                            Audio409636.this, /* onClickListener */
                            Audio409636.this, /* onMenuPopulate */
                            playlist,
                            R.layout.audio_list_row_audio409636));
        }
        else {
            final PlaylistAdapter2 adapter =
                    (PlaylistAdapter2)trackList.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
            }
        }

        restoreListPosition();

        // Autoplay needs both a playlist and a bound service; otherwise it waits for
        // onServiceConnected.
        if (playlist == null || audioService == null) return;

        if (autoPlayTrack >= 0) {
            boolean playlistMatch = (playlist.isSamePlaylist(audioService.getPlaylist()));
            // A track plays only when the service is stopped, or paused on another playlist. For
            // example, autoPlayTrack 3 while the service is paused on this playlist plays nothing,
            // and the request is still dropped.
            if (audioService.isStopped() || (audioService.isPaused() && !playlistMatch)) {
                playTrack(autoPlayTrack);
            }
            autoPlayTrack = -1;
        }
        else {
            // The first track plays only when that was requested and the same service conditions
            // hold.
            if (!playFirstTrackPending) return;
            boolean playlistMatch = (playlist.isSamePlaylist(audioService.getPlaylist()));
            if (audioService.isStopped() || (audioService.isPaused() && !playlistMatch)) {
                playTrack(0);
            }
        }
        playFirstTrackPending = false;
    }

    private void restoreListPosition() {
        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        if (prefs != null) {
            // Defaults to the top when no position was saved.
            int position = prefs.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(position);
            }
        }
    }

    private void saveListPosition() {
        if (layoutManager != null) {
            // -1, meaning no row is fully visible, is stored as 0.
            int position = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (position == -1) {
                position = 0;
            }
            SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                if (editor != null) {
                    editor.putInt("listIndex", position);
                    if (playlist != null) {
                        // The playlist state name and current index are stored with the position
                        // in the activity's own preferences.
                        editor.putString("playerState", playlist.state.name());
                        editor.putInt("currentTrack", playlist.getCurrentIndex());
                    }
                    // commit writes synchronously, so the values are stored before pausing goes
                    // on.
                    editor.commit();
                }
            }
        }
    }

    /**
     * Null or empty text is ignored. One Toast is reused, so each message replaces the last.
     */
    private void showToast(String text) {
        if (text != null && text.length() > 0) {
            // Reuse a single toast so messages replace each other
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
     * Holds the saved REPEAT_MODE and PLAYLIST_MODE names read by getRepeatMode and
     * getShuffleMode.
     */
    private SharedPreferences getPrefs() {
        return getSharedPreferences("com.mivorio.dev468896.app500418.AudioActivity",
                Context.MODE_PRIVATE);
    }

    /**
     * Picks the repeat icon for the mode and tints it. OFF uses the plain icon in inactiveTint;
     * ONE_TRACK uses the repeat-one icon and ALL_TRACKS the plain icon, both in activeTint.
     */
    private void updateRepeatIndicator(Playlist.RepeatMode repeatMode) {
        ImageView indicator =
                (ImageView) findViewById(R.id.indicator_repeat);
        if (indicator == null) return;

        int color = inactiveTint;
        switch (repeatMode) {
        case OFF:
            indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
            color = inactiveTint;
            break;
        case ONE_TRACK:
            indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
            color = activeTint;
            break;
        case ALL_TRACKS:
            indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
            indicator.setColorFilter(ThemeUtils.resolveColor(
                    Audio409636.this, R.attr.colorPrimary));
            color = activeTint;
            break;
        default:
            indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
            indicator.setColorFilter(inactiveTint, PorterDuff.Mode.SRC_IN);
            return;
        }
        indicator.setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }

    /**
     * Applies the mode to the service and the playlist, updates the indicator, saves the mode name
     * and shows the optional toast.
     */
    private void setRepeatMode(Playlist.RepeatMode mode, String toastMessage) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.repeatMode = mode;
        }

        updateRepeatIndicator(mode);

        // Save the mode
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }

        if (toastMessage != null && toastMessage.length() > 0) {
            showToast(toastMessage);
        }
    }

    /**
     * loadSavedShuffleMode falls back to SEQUENTIAL when nothing is saved, so the saved preference
     * decides whenever preferences are available. The playlist, the service and SEQUENTIAL are
     * used only when getPrefs returns null.
     */
    private Playlist.ShuffleMode getShuffleMode() {
        Playlist.ShuffleMode mode = loadSavedShuffleMode();
        if (mode == null) {
            if (playlist != null) {
                mode = playlist.shuffleMode;
            }
            else if (audioService != null) {
                mode = audioService.getShuffleMode();
            }
            else {
                mode = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }
        return mode;
    }

    /**
     * Same order for repeat: the saved preference, with OFF as its default, then the playlist, the
     * service and OFF.
     */
    private Playlist.RepeatMode getRepeatMode() {
        Playlist.RepeatMode mode = loadSavedRepeatMode();
        if (mode == null) {
            if (playlist != null) {
                mode = playlist.repeatMode;
            }
            else if (audioService != null) {
                mode = audioService.getRepeatMode();
            }
            else {
                mode = Playlist.RepeatMode.OFF;
            }
        }
        return mode;
    }

    private Playlist.RepeatMode loadSavedRepeatMode() {
        Playlist.RepeatMode mode = null;
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            String modeName =
                    prefs.getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name());
            // valueOf throws if the stored text is not a RepeatMode name.
            mode = Playlist.RepeatMode.valueOf(modeName);
        }
        return mode;
    }

    private Playlist.ShuffleMode loadSavedShuffleMode() {
        Playlist.ShuffleMode mode = null;
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            String modeName =
                    prefs.getString("PLAYLIST_MODE", Playlist.ShuffleMode.SEQUENTIAL.name());
            // valueOf throws if the stored text is not a ShuffleMode name.
            mode = Playlist.ShuffleMode.valueOf(modeName);
        }
        return mode;
    }

    /**
     * Sets the mode on the local playlist and reshuffles it when shuffle is turned on. It then
     * updates the service's playlist, the indicator and the saved preference.
     */
    private void setPlaylistMode(Playlist.ShuffleMode mode, String toastMessage) {
        if (playlist != null) {
            playlist.shuffleMode = mode;
            if (mode == Playlist.ShuffleMode.SHUFFLE) {
                playlist.shuffle();
            }
        }
        Playlist audioPlaylist = null;
        if (audioService != null) {
            audioPlaylist = audioService.getPlaylist();
        }

        if (audioPlaylist != null) {
            audioPlaylist.shuffleMode = mode;
            // The service's playlist is reshuffled only when there is no local playlist or
            // hasSameOrder reports that the two orders differ.
            if (mode == Playlist.ShuffleMode.SHUFFLE &&
                ((playlist == null) ||
                    !audioPlaylist.hasSameOrder(playlist))) {
                audioPlaylist.shuffle();
            }
        }

        updateShuffleIndicator(mode);

        // Save the mode
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }

        if (toastMessage != null && toastMessage.length() > 0) {
            showToast(toastMessage);
        }
    }

    private void updatePlayPauseButtons(boolean isPlaying) {
        // The pause button shows only when the service is playing and holds this playlist; in
        // every other case the play button shows.
        if (!isPlaying || !isPlayingThisPlaylist()) {
            // Show the play button and hide the pause button
            if (playButton == null) {
                playButton = (ImageButton) findViewById(R.id.play);
            }
            if (playButton != null) {
                playButton.setVisibility(View.VISIBLE);
            }
            if (pauseButton == null) {
                pauseButton = (ImageButton) findViewById(R.id.pause);
            }
            if (pauseButton != null) {
                pauseButton.setVisibility(View.GONE);
            }
        }
        else {
            // Show the pause button and hide the play button
            if (playButton == null) {
                playButton = (ImageButton) findViewById(R.id.play);
            }
            if (playButton != null) {
                playButton.setVisibility(View.GONE);
            }
            if (pauseButton == null) {
                pauseButton = (ImageButton) findViewById(R.id.pause);
            }
            if (pauseButton != null) {
                pauseButton.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * SHUFFLE is drawn in activeTint, and SEQUENTIAL in inactiveTint with the plain shuffle icon.
     */
    private void updateShuffleIndicator(Playlist.ShuffleMode state) {
        ImageButton indicator = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (indicator == null) return;

        int color = inactiveTint;
        switch (state) {
        case SHUFFLE:
            color = activeTint;
            break;
        case SEQUENTIAL:
            indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
            color = inactiveTint;
            break;
        default:
            indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
            indicator.setColorFilter(inactiveTint, PorterDuff.Mode.SRC_IN);
            return;
        }

        indicator.setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }

    // This playlist is playing if the AudioService has it
    private boolean isPlayingThisPlaylist() {
        // True whenever the service holds this playlist, including while it is paused or stopped;
        // callers check the playback state separately.
        return (audioService != null &&
                playlist != null &&
                playlist.isSamePlaylist(audioService.getPlaylist()));
    }

    /**
     * Shows dialog 2 from a playlist item and an optional stream result. The fetch state is
     * cleared first, so later cancels and saves see no running fetch.
     */
    private void showTrackInfo(final AudioItem item,
                               final DownloadResult result) {
        gettingTrackInfo = null;
        trackInfoTask = null;

        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    removeDialog(3);

                    String systemName =
                        System.getProperty("line.separator");
                    String shoutcast;
                    if (result != null && result != DownloadResult.empty()) {
                        // With a non-empty stream result that has a song title, the song title
                        // follows the item title after two line separators. For example, item
                        // "Radio" and song "Tune" give "Radio", a blank line, then "Tune".
                        trackInfoTitle =
                            result.getSongTitle().length() > 0 ?
                                item.title + systemName + systemName +
                                    result.getSongTitle() :
                                item.title;
                        // The stream lines are online or offline status (any nonzero online value
                        // is online), current and unique listeners, peak, max and bitrate, one per
                        // line.
                        shoutcast =
                            getString(result.online != 0 ?
                                R.string.metadata_status_online :
                                R.string.metadata_status_offline) +
                                    systemName +
                            getString(R.string.metadata_current_listeners,
                                result.currentListeners,
                                result.uniqueListeners) +
                                    systemName +
                            getString(R.string.metadata_peak_listeners,
                                result.peakListeners) +
                                    systemName +
                            getString(R.string.metadata_max_listeners,
                                result.maxListeners) +
                                    systemName +
                            getString(R.string.metadata_bitrate,
                                result.bitrate);
                    }
                    else {
                        // Without a result, only the item title is shown and the stream section
                        // stays hidden.
                        trackInfoTitle = item.title;
                        shoutcast = "";
                    }

                    trackInfoShoutcast = shoutcast;
                    // No tag fields are filled here, so those sections are hidden; the description
                    // comes from the playlist item.
                    trackInfoArtist = "";
                    trackInfoAlbum = "";
                    trackInfoYear = "";
                    trackInfoDescription = item.description;

                    trackInfoScrollY = 0;

                    showingTrackInfo = true;
                    showDialog(2);
                    isNewBadHtml(item.uri);
                }
            });
        }
    }

    /**
     * True when the URI is non-null and differs from the last URI whose fetch failed. With no
     * failure recorded yet, every non-null URI counts as new.
     */
    private boolean isNewBadHtml(String html) {
        return html != null && !html.equals(lastBadHtml);
    }

    /**
     * Hands a new playlist to the AudioService, keeping the service's
     * current track selected when the playlists match.
     */
    private void syncServicePlaylist(Playlist newPlaylist) {
        // Nothing happens without a service or a new playlist; a service with no playlist simply
        // receives the new one.
        if (audioService != null && newPlaylist != null) {
            Playlist service = audioService.getPlaylist();
            if (service != null) {
                Playlist.prepare();
                // Callers pass the playlist field itself, so this compares the service's playlist
                // with the new one. When they match, the index work is skipped.
                if (!service.matches(playlist)) {
                    // When the service holds a different playlist altogether, it is left in place
                    // and the service is not given the new one.
                    if (!service.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    // The service's current index is kept if the new playlist has the same item
                    // there. Otherwise the current item is looked up by item, then by URI, and -1
                    // means it was not found.
                    int index = service.getCurrentIndex();
                    if (index == -1 ||
                            !AudioItem.areSame(newPlaylist.getItem(index), audioService.getCurrentItem())) {
                        AudioItem current = audioService.getCurrentItem();
                        if (current != null) {
                            index = newPlaylist.indexOf(current);
                            if (index == -1) {
                                index = newPlaylist.indexOfUri(current.uri);
                            }
                        }
                        else {
                            index = -1;
                        }
                    }

                    // An invalid or -1 index leaves the new playlist's current row unchanged.
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }

                // The playback state is copied so the new playlist reports what the service is
                // doing.
                newPlaylist.state = audioService.getState();
            }

            audioService.setPlaylist(newPlaylist);
            audioService.playerType = 0;
        }
    }

    /**
     * Request code for the write-settings screen, matched in onActivityResult.
     */
    private static final int SETTINGS_REQUEST_CODE =
            50;

    private static boolean defaultEnabled = true;

    /**
     * Shared by all instances of this activity.
     */
    private static final MivorioActivity.AdHelper adManager =
            new MivorioActivity.AdHelper();

    // True while the audio service is bound to this activity.
    private boolean serviceBound = false;
    /**
     * True from the bind request until onStop after a completed bind; it keeps onStart from
     * binding twice.
     */
    private boolean serviceBinding = false;
    /**
     * Obtained from the binder's reference in onServiceConnected; it is null if that reference
     * returns nothing.
     */
    private AudioService audioService;

    // True while the cache service is bound to this activity.
    private boolean cacheServiceBound;
    /**
     * Set when the cache service connects and cleared in onStop; while it is null, many paths fall
     * back to intents.
     */
    private AudioCacheService audioCacheService;

    private boolean retainingInstance;

    // Set to true if the playlist has expandable items.
    private boolean playlistExpandable;

    protected LinearLayoutManager layoutManager;

    /**
     * This is the RecyclerView (list view) for the tracks.
     **/
    protected RecyclerView trackList;

    /**
     * The last background color set through applyColors.
     */
    private int controlsBackgroundColor;

    private LocalBroadcastManager broadcastManager;

    private AudioServiceReceiver audioServiceReceiver;

    private SetRingtoneReceiver setRingtoneReceiver;

    /**
     * This is the playlist for this activity.
     **/
    private Playlist playlist;

    /**
     * This is the track list refresh menu item in the toolbar.
     */
    private MenuItem refreshMenuItem;

    /**
     * If this is set to true, the refresh animation starts
     * once the refresh menu item is available.
     */
    private boolean startProgressWhenReady;

    /**
     * True if the refresh action button should be available.
     */
    private boolean needRefreshAction;

    /**
     * Passed to ActivityUtils.getActivityTitle for the share fallback text.
     */
    int selectedIndex = -1;

    /**
     * The track to play when the activity starts, or -1.
     **/
    private int autoPlayTrack = -1;

    /**
     * When true, the first track is played once the service and the playlist are both ready.
     */
    private boolean playFirstTrackPending;

    /**
     * Request code information for permission requests
     */
    private int pendingRequestCode = -1;
    /**
     * -1 means no request is pending. Otherwise pendingRequestCode is the group number (1 to 3)
     * and pendingPermissionSlot is the list position.
     */
    private int pendingPermissionSlot = -1;
    /**
     * Cached lazily by the setters; stopTimeBlink and the blink timer use currentTimeView only
     * after it is set.
     */
    private TextView currentTimeView;
    private TextView totalTimeView;

    private boolean ringtoneMenuEnabled = true;

    private boolean notificationMenuEnabled = true;

    private boolean alarmMenuEnabled = true;

    private boolean shareMenuEnabled = true;

    private boolean shareActionEnabled = true;

    /**
     * The single Toast reused by showToast.
     */
    private Toast toast = null;

    /**
     * Starting tints, replaced when applyThemeColors resolves the theme colors.
     */
    private int activeTint = 0xDFFFFFFF;
    private int inactiveTint = 0xDFFFFFFF;

    private TextView trackTitleView;

    /**
     * The last title passed to setTrackTitle. Several branches compare it with the no-track
     * message, and it is saved as StatusText.
     */
    private String currentTrackTitle;

    /**
     * Found again by updateControls and cleared in onStop.
     */
    private SeekBar seekBar;

    /**
     * Flipped on each blink tick to alternate the time between visible and invisible.
     */
    private boolean blinkOn = false;

    // Blinks the current time while paused
    private final BlinkTimer blinkRunnable = new BlinkTimer(
        new Runnable() {
            @Override
            public void run() {
                // Each tick shows the time when blinkOn is true and hides it otherwise, then flips
                // the flag. Nothing happens before currentTimeView is looked up.
                if (currentTimeView != null) {
                    currentTimeView.setVisibility(blinkOn ? View.VISIBLE : View.INVISIBLE);
                    blinkOn = !blinkOn;
                }
            }
        }
    );

    /**
     * Created in onStart and cleared in onStop, like the other receivers.
     */
    private PlaylistManagerReceiver playlistManagerReceiver;
    private ImageButton playButton;
    private ImageButton pauseButton;

    /**
     * Overwritten from preferences in onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;

    /**
     * The latest cache refresh started by the cache connection; onStop cancels it.
     */
    private CacheRefreshTask cacheTask;

    /**
     * The content view of dialog 2.
     */
    private View trackInfoView;
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * The item whose info is being fetched; it is non-null while dialog 3's fetch should be
     * running.
     */
    AudioItem gettingTrackInfo;
    /**
     * The running fetch; dialog 3's cancel and onDestroy cancel it.
     */
    TrackInfoTask trackInfoTask;
    /**
     * URI of the last stream whose info fetch returned nothing; volatile, so a write from any
     * thread is seen by later reads.
     */
    volatile String lastBadHtml;
    /**
     * True while dialog 2 is meant to be open; it is saved and restored.
     */
    boolean showingTrackInfo;

    private int lastRotation = -1;

    /**
     * Handles the playlist manager's broadcasts. It installs loaded or expanded playlists, falls
     * back to expansion when loading fails, and stops the refresh animation on expansion results.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("com.mivorio.dev468896.app500418.Audio409636.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Computed before the playlist field changes, so the service counts as free when
                // it has no playlist or holds the previous one.
                boolean shouldPlay = (audioService != null &&
                        (audioService.getPlaylist() == null ||
                            audioService.getPlaylist().isSamePlaylist(playlist)));
                // Modes are read before the switch, from preferences or the old playlist, and
                // copied onto the new playlist.
                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                Playlist newPlaylist = Audio409636_PlaylistManager.getCurrentPlaylist();
                if (newPlaylist != null) {
                    playlist = newPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;

                    // The new playlist goes to the service first, then the list and indicators are
                    // refreshed.
                    syncServicePlaylist(playlist);
                    refreshList();
                    updateShuffleIndicator(getShuffleMode());
                    updateRepeatIndicator(getRepeatMode());
                    // A loaded playlist is saved straight back through the manager.
                    savePlaylist();

                    if (shouldPlay) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 0;
                    }

                    updateControls();
                    // When this playlist's playback is paused, the time blink restarts after
                    // updateControls has refreshed the controls.
                    if (audioService != null && isPlayingThisPlaylist() &&
                            audioService.getState() == AudioService.PlaybackState.Paused) {
                        blinkRunnable.start();
                    }
                }
            }
            else if ("com.mivorio.dev468896.app500418.Audio409636.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // Loading failed, so the playlist is built again from the resource arrays.
                expandPlaylist();
            }
            else if ("com.mivorio.dev468896.app500418.Audio409636.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                // Same as loading, except that the playlist is not saved here and the controls are
                // not refreshed; expandPlaylist already asked the manager to save after expanding.
                boolean shouldPlay = (audioService != null &&
                                        (audioService.getPlaylist() == null ||
                                        audioService.getPlaylist().isSamePlaylist(playlist)));
                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                Playlist newPlaylist = Audio409636_PlaylistManager.getCurrentPlaylist();
                if (newPlaylist != null) {
                    playlist = newPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;

                    syncServicePlaylist(playlist);
                    refreshList();
                    updateShuffleIndicator(getShuffleMode());
                    updateRepeatIndicator(getRepeatMode());

                    if (shouldPlay) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 0;
                    }
                }
                // The animation stops even when the manager returned no playlist.
                stopRefreshAnimation();
            }
            else if ("com.mivorio.dev468896.app500418.Audio409636.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
                // Nothing to do
            }
            else if ("com.mivorio.dev468896.app500418.Audio409636.PlaylistManager.broadcast.ERROR".equals(action)) {
                // Only an ERROR_EXPANDING status has an effect; valueOf throws if the status text
                // is not a PlaylistStatus name.
                final String statename =
                        intent.getStringExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS");
                if (statename != null) {
                    PlaylistStatus state =
                            PlaylistStatus.valueOf(statename);
                    switch (state) {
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

    /**
     * Connection to the audio service. On connect it syncs the playlist with the service and
     * applies any pending autoplay.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The binder is a WeakBinder whose reference yields the service. If get returns null,
            // audioService is null, which updateControls and the checks below allow for.
            audioService =
                    (AudioService) ((WeakBinder) service).reference.get();
            serviceBound = true;

            // Controls are refreshed first so the blink check below sees the service state.
            updateControls();

            // Blink the time if this playlist is paused
            if (audioService != null && isPlayingThisPlaylist() &&
                    audioService.getState() == AudioService.PlaybackState.Paused) {
                blinkRunnable.start();
            }

            if (playlist != null && audioService != null) {
                Playlist serviceList = audioService.getPlaylist();
                // When the service has tracks and holds the same playlist, its copy replaces the
                // local one, so both share one object and the adapter shows the service's list.
                if (serviceList != null && serviceList.size() != 0) {
                    if (playlist.isSamePlaylist(serviceList)) {
                        // The service already has this playlist, so use its copy
                        playlist = serviceList;
                        audioService.playerType = 0;
                        audioService.setAutoPlay(false);
                        PlaylistAdapter2 adapter =
                                (PlaylistAdapter2) trackList.getAdapter();
                        if (adapter != null) {
                            adapter.setPlaylist(serviceList);
                        }
                    }
                }
                else {
                    // A service with no tracks gets this playlist; a service playing a different
                    // non-empty playlist is left unchanged.
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 0;
                    audioService.setAutoPlay(false);
                }

                // Play the requested track, or the first one if pending
                if (autoPlayTrack >= 0) {
                    // A requested autoplay index takes precedence over the first-track request,
                    // and in that case both requests are cleared.
                    playTrack(autoPlayTrack);
                    autoPlayTrack = -1;
                    playFirstTrackPending = false;
                }
                else if (playFirstTrackPending) {
                    playTrack(0);
                    playFirstTrackPending = false;
                }
            }
            // Indicators are drawn after the playlist may have changed.
            updateShuffleIndicator(getShuffleMode());
            updateRepeatIndicator(getRepeatMode());
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the flag changes; audioService keeps its reference.
            serviceBound = false;
        }
    };

    /**
     * Connection to the cache service. On connect it sets up the cache file and starts
     * CacheRefreshTask.
     */
    private ServiceConnection cacheServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            audioCacheService =
                    (AudioCacheService) ((WeakBinder) service).reference.get();
            cacheServiceBound = true;
            // mergeAndDelete runs on the older file name before setCurrentFile selects this
            // activity's file, and the refresh task starts after both calls.
            audioCacheService.mergeAndDelete("audio_cache.dat");
            audioCacheService.setCurrentFile("Audio409636_cache.dat");
            // A new task is started on each connect, and its reference replaces the previous one.
            cacheTask = new CacheRefreshTask();
            cacheTask.execute();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the flag and dialogTask are cleared; onStop releases the service reference.
            cacheServiceBound = false;
            dialogTask = null;
        }
    };

    private CacheSnapshot dialogTask;
}
