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

import com.mivorio.dev468896.app500418.AudioService.PlaybackState;

import java.io.File;
import java.io.IOException;

public class Audio409646 extends MivorioActivity
  implements View.OnClickListener, PlaylistAdapter2.ContextMenuListener, PlaylistAdapter2.ItemClickListener  {
  /**
   * A missing TelephonyManager counts as having telephony, so only a device that reports
   * PHONE_TYPE_NONE is treated as phoneless; the context menu and setTrackAsSound use this to keep
   * ringtones off such devices.
   */
  private boolean hasTelephony() {
    TelephonyManager t = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
    return (t == null || t.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
  }
  /**
   * Compares with the Environment.MEDIA_MOUNTED value, so read-only, removed or unmounted storage
   * all return false and setTrackAsSound refuses before it looks at the track.
   */
  private static boolean isExternalStorageMounted() {
    return "mounted".equals(Environment.getExternalStorageState());
  }

  /**
   * Starts the animation of the refresh action button, or remembers to start it
   * once the button exists.
   */
  private void beginRefreshAnimation() {
    // Before onCreateOptionsMenu has run there is no item to animate, so refreshInProgress records
    // the request and onCreateOptionsMenu calls this again once it has found the refresh item; the
    // flag is cleared as soon as the animation really starts.
    if (refreshMenuItem != null) {
      MenuItemCompat.expandActionView(refreshMenuItem);
      refreshInProgress = false;
    } else {
      refreshInProgress = true;
    }
  }

  /**
   * Stops the animation of the refresh action button.
   */
  private void endRefreshAnimation() {
    if (refreshMenuItem != null) {
      MenuItemCompat.collapseActionView(refreshMenuItem);
    }
    // Cleared even without a menu item, so a later onCreateOptionsMenu does not start an animation
    // for a refresh that has already finished or failed.
    refreshInProgress = false;
  }

  /**
   * Refreshes the UI.
   */
  private void refreshPlayerUi() {

    // Update the seek bar elements.
    seekBar = (SeekBar)findViewById(R.id.seekbar);
    // The seek bar is looked up again on every call because onStop drops the cached field; a
    // layout without the controls leaves everything else untouched.
    if (seekBar == null) return;
    // With no service, or a service playing a playlist this activity does not match, the controls
    // show an idle state: disabled bar at 0, play button, zero times and the no_track title, and
    // the list is redrawn so its rows follow that state.
    if (audioService == null || !isPlayingCurrentPlaylist()) {
      seekBar.setEnabled(false);
      seekBar.setProgress(0);
      updatePlayPauseButtons(false);
      setCurrentTimeText("0:00");
      setTotalTimeText("0:00");
      setTrackTitle(getString(R.string.no_track));
      resetTimeIndicator();
      RecyclerView.Adapter adapter = playlistView.getAdapter();
      if (adapter != null) adapter.notifyDataSetChanged();
      return;
    }
    seekBar.setEnabled(true);
    // Duration and position are only read once the service reports it is prepared; before that the
    // bar stays at 0. The bar's max is the duration, so progress values are the same units that
    // seekTo receives and formatMilliseconds prints.
    if (audioService.isPrepared()) {
      int duration = audioService.getDuration();
      seekBar.setMax(duration);
      // The title is only taken from the service when none is shown yet or it is the no_track
      // text, so a title set by a broadcast, such as an error message, survives later refreshes.
      if (trackTitleView == null || currentTrackTitle == null ||
          currentTrackTitle.equals(getString(R.string.no_track))) {
        setTrackTitle(audioService.getNowPlayingText());
      }
      int pos = audioService.getPosition();
      // MISSING_VALUE (-1) means the service has no position yet; the bar and text then fall back
      // to zero instead of a negative progress.
      if (pos != MISSING_VALUE) {
        seekBar.setProgress(pos);
        setCurrentTimeText(FormatUtils.formatMilliseconds(pos));
      } else {
        seekBar.setProgress(0);
        setCurrentTimeText("0:00");
      }
      int total = audioService.getDuration();
      String totalTime = "0:00";
      if (total != MISSING_VALUE) {
        totalTime =  FormatUtils.formatMilliseconds(total);
      }
      setTotalTimeText(totalTime);
      // This starts the progressUpdater chain, which re-posts itself every 1000 ms while the
      // service is playing and stops once it is not.
      if (audioService.isPlaying()) {
        // Wait one second to update the progress bar again.
        seekBar.postDelayed(progressUpdater, 1000);
      }
    } else {
      seekBar.setProgress(0);
    }
    // The listener is set again on each refresh. Only drags by the user seek, and the service is
    // only told to seek while it plays this playlist; the time text follows the thumb either way.
    seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
      @Override
      public void onProgressChanged(SeekBar seekBar, int progress, boolean byUser) {
        if (byUser && audioService != null) {
          if (isPlayingCurrentPlaylist()) audioService.seekTo(progress);
          setCurrentTimeText(FormatUtils.formatMilliseconds(progress));
        }
      }

      @Override
      public void onStartTrackingTouch(SeekBar seekBar) {

      }

      @Override
      public void onStopTrackingTouch(SeekBar seekBar) {

      }
    });
    // audioService is non-null here because the idle branch above returned early; the buttons then
    // show pause while playing and play otherwise.
    updatePlayPauseButtons(audioService.isPlaying());
  }

  /**
   * Asks the playlist manager to serialize the current playlist and write it to a file.
   */
  private void savePlaylist() {
    // The playlist travels through the manager's static field, not the intent, so
    // setCurrentPlaylist must run before startService. The file name is the same one loadPlaylist
    // and expandPlaylist pass, so all three work on one stored playlist.
    Intent managerIntent = new Intent(
        "com.mivorio.dev468896.app500418.Audio409646.PlaylistManager.action.SAVE", null, this,
        Audio409646_PlaylistManager.class);
    managerIntent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME",
        "Audio409646_playlist.json");
    Audio409646_PlaylistManager.setCurrentPlaylist(playlist);
    startService(managerIntent);
  }

  /**
   * Makes the time indicator (which shows the time of the current position of the
   * playing track) stop blinking.
   */
  private void resetTimeIndicator() {
    // Visibility is forced back to VISIBLE because the blinker may have stopped on a tick that
    // left the time text hidden.
    if (indicatorBlinker != null && currentTimeView != null) {
      indicatorBlinker.stop();
      currentTimeView.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Builds share text as the title, then a parenthesised list of whichever of album, artist and
   * year are non-empty joined by ", ", then the URI for remote tracks. For title "Song", no album,
   * artist "Band" and year "1999" the prefix is "Song (Band, 1999)". A track without a title uses
   * its URI, and a null track an empty prefix; every result is passed through the listening_to
   * format string.
   */
  private String buildTrackDescription(AudioItem track) {
    String prefix = "";
    if (track != null) {
      if (track.title != null && track.title.length() > 0) {
        String album = track.album;
        String artist = track.artist;
        String year = track.year;
        boolean hasAlbum = (album != null && album.length() > 0);
        boolean hasArtist = (artist != null && artist.length() > 0);
        boolean hasYear = (year != null && year.length() > 0);
        prefix = track.title;
        if (hasAlbum || hasArtist || hasYear) {
          prefix += " (";
          if (hasAlbum) {
            prefix += album;
            if (hasArtist) prefix += ", " + artist;
            if (hasYear) prefix += ", " + year;
          } else {
            if (hasArtist) {
              prefix += artist;
              if (hasYear) prefix += ", " + year;
            } else {
              if (hasYear) prefix += year;
            }
          }
          prefix += ")";
        }
        // Only titled remote tracks get the URI appended, after a space; an untitled track already
        // uses its URI as the whole prefix.
        if (track.isRemote()) {
          if (prefix.length() > 0) prefix += " ";
          prefix += track.uri;
        }
      } else {
        if (track.uri != null && track.uri.length() > 0) {
          prefix = track.uri;
        }
      }
    }
    return getString(R.string.listening_to, prefix);
  }

  /**
   * Asks the playlist manager to load the saved playlist if it is not older than maxAge.
   */
  private void loadPlaylist(long maxAge) {
    // maxAge is in milliseconds and goes to the manager with the shared file name. onCreate passes
    // 86400000 (one day) on a plain start and 0 when a track info dialog or fetch was being
    // restored; onRestart passes one day when the manager's status is SAVED.
    Intent managerIntent = new Intent(
        "com.mivorio.dev468896.app500418.Audio409646.PlaylistManager.action.LOAD", null, this,
        Audio409646_PlaylistManager.class);
    managerIntent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME",
        "Audio409646_playlist.json");
    managerIntent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS",
        maxAge);
    startService(managerIntent);
  }

  /**
   * Called from the download or metadata callbacks. The task fields are cleared at once so a later
   * cancel or save sees no fetch in progress, while the dialog work is posted to handler, which
   * was created on the activity's thread.
   */
  private void showTrackInfo(final AudioItem item, final DownloadResult result) {
    trackInfoTask = null;
    gettingTrackInfoItem = null;
    if (handler != null) {
      handler.post(new Runnable() {
        @Override
        public void run() {
          removeDialog(DIALOG_GETTING_TRACK_INFO);
          String shoutcast = "";
          // A null result comes from the metadata path and DownloadResult.empty() from a stream
          // that failed before; both show only the item title. Otherwise the stream's song title
          // goes under the item title after a blank line, and the status, listener, peak, max and
          // bitrate lines are joined with the system line separator.
          if (result != null && result != DownloadResult.empty()) {
            String lineSep = System.getProperty("line.separator");
            if (result.getSongTitle().length() > 0) {
              trackInfoTitle = item.title + lineSep + lineSep + result.getSongTitle();
            } else {
              trackInfoTitle = item.title;
            }
            // online is tested against 0, so any non-zero value shows the online status string.
            shoutcast = getString(result.online != 0
                ? R.string.metadata_status_online
                : R.string.metadata_status_offline) + lineSep;
            shoutcast += getString(R.string.metadata_current_listeners,
                result.currentListeners, result.uniqueListeners) + lineSep;
            shoutcast += getString(R.string.metadata_peak_listeners,
                result.peakListeners) + lineSep;
            shoutcast += getString(R.string.metadata_max_listeners,
                result.maxListeners) + lineSep;
            shoutcast += getString(R.string.metadata_bitrate, result.bitrate);
          } else {
            trackInfoTitle = item.title;
          }
          trackInfoShoutcast = shoutcast;
          // Artist, album and year are blanked on every call, so onPrepareDialog hides those three
          // sections for each info dialog opened through this path.
          trackInfoArtist = "";
          trackInfoAlbum = "";
          trackInfoYear = "";
          trackInfoDescription = item.description;
          // A newly fetched dialog starts at the top; onSaveInstanceState replaces this value
          // while the dialog is showing so a recreation scrolls back to the same place.
          trackInfoScrollY = 0;
          showingTrackInfo = true;
          showDialog(DIALOG_TRACK_INFO);
          isNewHtml(item.uri);
        }
      });
    }
  }

  /**
   * SHUFFLE keeps whatever drawable is set and only applies the active tint; SEQUENTIAL and any
   * other mode reload the shuffle drawable with the inactive tint.
   */
  private void updateShuffleIndicator(Playlist.ShuffleMode shuffleMode) {
    ImageButton shuffleIndicator = (ImageButton)findViewById(R.id.indicator_shuffle);
    if (shuffleIndicator != null) {
      switch (shuffleMode) {
        case SEQUENTIAL:
          shuffleIndicator.setImageDrawable(getResources().getDrawable(
              R.drawable.ic_shuffle_black_24dp));
          shuffleIndicator.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
          break;
        case SHUFFLE:
          shuffleIndicator.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
          break;
        default:
          shuffleIndicator.setImageDrawable(getResources().getDrawable(
              R.drawable.ic_shuffle_black_24dp));
          shuffleIndicator.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
          break;
      }
    }
  }

  /**
   * Sets the shuffle mode of the current playlist and stores it for future playlists.
   * @param shuffleMode enum that specifies the shuffle mode.
   * @param message string to display in a toast message (null or "" means don't show)
   */
  private void setShuffleMode(Playlist.ShuffleMode shuffleMode, String message) {
    // The activity playlist is reshuffled every time SHUFFLE is chosen, even when its mode already
    // was SHUFFLE.
    if (playlist != null) {
      playlist.shuffleMode = shuffleMode;
      if (shuffleMode == Playlist.ShuffleMode.SHUFFLE) playlist.shuffle();
    }
    Playlist p = null;
    if (audioService != null) p = audioService.getPlaylist();
    // Check if the audio service is for a different playlist.
    if (p != null) {
      // When onServiceConnected has adopted the service's playlist, p and playlist are the same
      // object, so the mode set here and above lands on one playlist.
      p.shuffleMode = shuffleMode;
      // The service's playlist shuffles on its own only when there is no activity playlist or it
      // is not already in the activity's order.
      if (shuffleMode == Playlist.ShuffleMode.SHUFFLE &&
          (playlist == null || !p.hasSameOrder(playlist))) {
        p.shuffle();
      }
    }
    updateShuffleIndicator(shuffleMode);
    // The enum name is stored under PREF_PLAYLIST_MODE and read back with valueOf in
    // getSavedShuffleMode, so renaming a ShuffleMode constant would make reading an older stored
    // value throw IllegalArgumentException.
    SharedPreferences settings = getAudioPreferences();
    if (settings != null) {
      SharedPreferences.Editor editor = settings.edit();
      if (editor != null) {
        editor.putString(PREF_PLAYLIST_MODE, shuffleMode.name());
        // commit writes synchronously on this thread, so the saved mode is in place before any
        // later getEffectiveShuffleMode call.
        editor.commit();
      }
    }
    if (message != null && message.length() > 0) {
      showToast(message);
    }
  }

  /**
   * ONE_TRACK switches to the repeat-one drawable with the active tint; OFF, ALL_TRACKS and any
   * other mode use the plain repeat drawable, told apart only by the inactive or active tint.
   */
  private void updateRepeatIndicator(Playlist.RepeatMode repeatMode) {
    ImageView repeatIndicator = (ImageView)findViewById(R.id.indicator_repeat);
    if (repeatIndicator != null) {
      switch (repeatMode) {
        case OFF:
          repeatIndicator.setImageDrawable(getResources().getDrawable(
              R.drawable.ic_repeat_black_24dp));
          repeatIndicator.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
          break;
        case ONE_TRACK:
          repeatIndicator.setImageDrawable(getResources().getDrawable(
              R.drawable.ic_repeat_one_black_24dp));
          repeatIndicator.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
          break;
        case ALL_TRACKS:
          repeatIndicator.setImageDrawable(getResources().getDrawable(
              R.drawable.ic_repeat_black_24dp));
          int partialColor = ThemeUtils.resolveColor(this,
              R.attr.colorPrimary);
          repeatIndicator.setColorFilter(partialColor);
          repeatIndicator.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
          break;
        default:
          repeatIndicator.setImageDrawable(getResources().getDrawable(
              R.drawable.ic_repeat_black_24dp));
          repeatIndicator.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
          break;
      }
    }
  }

  /**
   * Sets the repeat mode of the current playlist and stores it for future playlists.
   * @param repeatMode enum that specifies the repeat mode.
   * @param message string to display in a toast message (null or "" means don't show)
   */
  private void setRepeatMode(Playlist.RepeatMode repeatMode, String message) {
    // Unlike shuffle, repeat reaches the service through its setRepeatMode call rather than by
    // editing the service's playlist, and it is sent whatever playlist the service is playing.
    if (audioService != null)  audioService.setRepeatMode(repeatMode);
    if (playlist != null) playlist.repeatMode = repeatMode;
	  updateRepeatIndicator(repeatMode);
    SharedPreferences settings = getAudioPreferences();
    if (settings != null) {
      SharedPreferences.Editor editor = settings.edit();
      if (editor != null) {
        // Stored as the enum name under PREF_REPEAT_MODE; getSavedRepeatMode turns it back with
        // valueOf, so the RepeatMode constant names are part of the stored format.
        editor.putString(PREF_REPEAT_MODE, repeatMode.name());
        editor.commit();
      }
    }
	  if (message != null && message.length() > 0) {
      showToast(message);
    }
  }

  /**
   * One listener serves both buttons, so it must tell them apart by its which argument; back or a
   * tap outside goes to cancelListener instead. The permission helpers use this to clear their
   * pending state on anything but OK.
   */
  private void showConfirmDialog(String message,
                                        DialogInterface.OnClickListener clickListener,
                                        DialogInterface.OnCancelListener cancelListener) {
    new AlertDialog.Builder(this)
        .setMessage(message)
        .setPositiveButton(android.R.string.ok, clickListener)
        .setNegativeButton(android.R.string.cancel, clickListener)
        .setOnCancelListener(cancelListener)
        .create()
        .show();
  }

  /**
   * Sets the visibility of the play and pause buttons to show the correct one.
   * This has no effect on the current button labels.
   */
  private void updatePlayPauseButtons(boolean isPlaying) {
    // Only show the pause button if we are playing the current playlist.
    isPlaying = isPlaying && isPlayingCurrentPlaylist();
    // After this, pause is visible only while playing this activity's playlist and play otherwise;
    // both views are looked up once and cached in fields.
    if (playButton == null) {
      playButton = (ImageButton)findViewById(R.id.play);
    }
    if (playButton != null) {
      if (isPlaying) {
        playButton.setVisibility(View.GONE);
      } else {
        playButton.setVisibility(View.VISIBLE);
      }
    }
    if (pauseButton == null) {
      pauseButton = (ImageButton)findViewById(R.id.pause);
    }
    if (pauseButton != null) {
      if (isPlaying) {
        pauseButton.setVisibility(View.VISIBLE);
      } else {
        pauseButton.setVisibility(View.GONE);
      }
    }
  }

  /**
   * True for any non-null URL other than lastBadHtml, the last stream whose status download
   * reported an error; onPrepareDialog uses it to avoid fetching again from such a stream.
   */
  private boolean isNewHtml(String url) {
    boolean result = false;
    if (url != null && !url.equals(lastBadHtml)) {
      result = true;
    }
    return result;
  }

  /**
   * pcode is both the permission request code and the sound type: 1 ringtone, 2 notification, 3
   * alarm, as in the WRITE_EXTERNAL_STORAGE_PERMISSION_FOR_* constants. It and trackPos are kept
   * in fields because the system's answer arrives later in onRequestPermissionsResult, which needs
   * both to finish the job.
   */
  private void requestStoragePermissionThenSet(int pcode, int trackPos) {
    pendingPermissionCode = pcode;
    pendingTrackPosition = trackPos;
    // Three outcomes: permission already held sets the sound now; a rationale is due, so a confirm
    // dialog explains first; otherwise the system request is made directly.
    if (ContextCompat.checkSelfPermission(Audio409646.this,
        Manifest.permission.WRITE_EXTERNAL_STORAGE)
        != PackageManager.PERMISSION_GRANTED) {
      // Permission is not granted
      if (ActivityCompat.shouldShowRequestPermissionRationale(Audio409646.this,
          Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
        // Show an explanation to the user; the permission is requested again
        // once the user confirms.
        DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            // Only OK goes on to the system request; Cancel resets the pending code and track to
            // -1 so no sound is set later.
            switch (which) {
              case DialogInterface.BUTTON_POSITIVE: {
                ActivityCompat.requestPermissions(Audio409646.this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                pendingPermissionCode);
              break;
            }
            default: {
              pendingPermissionCode = -1;
              pendingTrackPosition = -1;
              break;
            }
            }
          }
        };
        DialogInterface.OnCancelListener cancelListener =
            new DialogInterface.OnCancelListener() {
          @Override
          public void onCancel(DialogInterface dialog) {
            pendingPermissionCode = -1;
            pendingTrackPosition = -1;
          }
        };
        showConfirmDialog(getString(R.string.file_save_permission_request), clickListener,
            cancelListener);
      } else {
        ActivityCompat.requestPermissions(Audio409646.this,
            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
        pendingPermissionCode);
      }
    } else {
      // Permission has already been granted
      switch (pendingPermissionCode) {
        // The codes match the context menu group ids 1, 2 and 3 and the
        // WRITE_EXTERNAL_STORAGE_PERMISSION_FOR_* constants, each mapped to its RingtoneManager
        // type.
        case 1:
          setTrackAsSound(pendingTrackPosition, RingtoneManager.TYPE_RINGTONE);
          break;
        case 2:
          setTrackAsSound(pendingTrackPosition,
              RingtoneManager.TYPE_NOTIFICATION);
          break;
        case 3:
          setTrackAsSound(pendingTrackPosition, RingtoneManager.TYPE_ALARM);
          break;
      }
      // Cleared whether or not a case matched, since the request is finished; a code outside 1 to
      // 3 sets nothing.
      pendingPermissionCode = -1;
      pendingTrackPosition = -1;
    }
  }

  /**
   * Setting a system sound needs the write-settings grant, which the user gives on a system
   * settings screen, so OK opens ACTION_MANAGE_WRITE_SETTINGS for this package and
   * onActivityResult resumes under REQUEST_FOR_WRITE_SETTINGS_PERMISSION. The pending code and
   * track outlive that round trip in the fields set here; Cancel or back resets them to -1.
   */
  private void requestWriteSettingsPermission(int pcode, int trackPos) {
    pendingPermissionCode = pcode;
    pendingTrackPosition = trackPos;
    DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        switch (which) {
          case DialogInterface.BUTTON_POSITIVE: {
            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
            intent.setData(Uri.parse("package:com.mivorio.dev468896.app500418"));
            startActivityForResult(intent, REQUEST_FOR_WRITE_SETTINGS_PERMISSION);
            break;
          }
          default: {
            pendingPermissionCode = -1;
            pendingTrackPosition = -1;
            break;
          }
        }
      }
    };
    DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
      @Override
      public void onCancel(DialogInterface dialog) {
        pendingPermissionCode = -1;
        pendingTrackPosition = -1;
      }
    };
    showConfirmDialog(getString(R.string.write_settings_permission_request), clickListener,
        cancelListener);
  }

  private void setTotalTimeText(String text) {
    if (totalTimeView == null) {
      totalTimeView = (TextView)findViewById(R.id.time_total);
    }
    if (totalTimeView != null) {
      totalTimeView.setText(text);
    }
  }

  /**
   * Checks run in order: storage mounted, playlist present, position valid, track not a live
   * stream, and telephony for a ringtone; each failure shows a long toast and stops. The work is
   * left to SetRingtoneService, which gets the item, the playlist folder and the RingtoneManager
   * type; its RINGTONE_SET and ERROR broadcasts are registered for in onStart.
   */
  private void setTrackAsSound(int position, int ringtoneType) {
    if (!isExternalStorageMounted()) {
      // getSoundTypeLabel throws IllegalArgumentException for anything but the three
      // RingtoneManager types, so callers may only pass those.
      Toast.makeText(this,
          getString(R.string.unable_to_set_no_external_storage,
              getSoundTypeLabel(ringtoneType)),
          Toast.LENGTH_LONG).show();
      return;
    }
    AudioItem item = null;
    if (playlist == null) {
      Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
      return;
    } else {
      // An out-of-range position leaves item null and ends in the could-not-get-item toast at the
      // bottom.
      if (playlist.isValidIndex(position)) item = playlist.getItem(position);
    }
    if (item != null) {
      if (item.type.isLiveStream()) {
        Toast.makeText(this,
            getString(R.string.unable_to_set_live_stream, getSoundTypeLabel(ringtoneType)),
                Toast.LENGTH_LONG)
            .show();
      } else if (!hasTelephony() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
      } else {
        Intent ringtoneIntent = new Intent(this, SetRingtoneService.class);
        // Pass the audio item and the folder the audio item is in so the service
        // knows what file to use.
        ringtoneIntent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.AUDIO_ITEM", item);
        ringtoneIntent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.AUDIO_FOLDER",
            playlist.folder);
        ringtoneIntent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_TYPE",
            ringtoneType);
        startService(ringtoneIntent);
      }
    } else {
      Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
    }
  }

  /**
   * Same lazy lookup as setTotalTimeText; this cached view is also the one the blinker shows and
   * hides.
   */
  private void setCurrentTimeText(String text) {
    if (currentTimeView == null) {
      currentTimeView = (TextView)findViewById(R.id.time_current);
    }
    if (currentTimeView != null) {
      currentTimeView.setText(text);
    }
  }

  /**
   * With primaryColor -1 the active color comes from the text color of the toolbar theme, and
   * keeps its field value when the theme attribute is missing. The inactive color is the toolbar
   * theme's secondary color for the active one, or equal to it without a toolbar theme. Transport
   * buttons, title and times take the active tint, the shuffle and repeat indicators the inactive
   * one until their update methods tint them per mode.
   */
  private void applyThemeColors(int primaryColor) {
    if (primaryColor == -1) {
      int toolbarThemeId = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
      if (toolbarThemeId != 0) {
        activeColor = ThemeUtils.getTextColor(ThemeUtils.getThemedContext(this, toolbarThemeId));
      }
    } else {
      activeColor = primaryColor;
    }
    inactiveColor = activeColor;
    int toolbarThemeId = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
    if (toolbarThemeId != 0) {
      inactiveColor = ThemeUtils.getSecondaryColor(
          ThemeUtils.getThemedContext(this, toolbarThemeId), activeColor);
    }
    ImageView v = (ImageView)findViewById(R.id.play);
    if (v != null) v.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
    v = (ImageView)findViewById(R.id.pause);
    if (v != null) v.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
    TextView tv = (TextView)findViewById(R.id.track_title);
    if (tv != null) tv.setTextColor(activeColor);
    tv = (TextView)findViewById(R.id.time_current);
    if (tv != null) tv.setTextColor(activeColor);
    v = (ImageView)findViewById(R.id.prev);
    if (v != null) v.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
    v = (ImageView)findViewById(R.id.next);
    if (v != null) v.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
    v = (ImageView)findViewById(R.id.indicator_shuffle);
    if (v != null) v.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
    v = (ImageView)findViewById(R.id.indicator_repeat);
    if (v != null) v.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
    tv = (TextView)findViewById(R.id.time_total);
    if (tv != null) tv.setTextColor(activeColor);
  }

  /**
   * currentTrackTitle changes even when no view exists, so it is still saved in
   * onSaveInstanceState and compared with no_track by refreshPlayerUi and the receivers.
   */
  private void setTrackTitle(String title) {
    currentTrackTitle = title;
    if (trackTitleView == null) {
      trackTitleView = (TextView)findViewById(R.id.track_title);
    }
    if (trackTitleView != null) {
      trackTitleView.setText(title);
    }
  }

  /**
   * Moves the activity playlist's current index first, even if it then returns for lack of an
   * adapter item or a service. Otherwise the whole playlist goes to the service with auto-play off
   * and the play action is started with TRACK_INDEX.
   */
  private void playTrack(int position) {
    if (playlist != null) playlist.setCurrentIndex(position);
    PlaylistAdapter2 adapter = (PlaylistAdapter2)playlistView.getAdapter();
    AudioItem track = null;
    if (adapter != null) track = adapter.getItem(position);
    if (track == null) {
      return;
    }
    if (audioService == null) {
      return;
    }
    audioService.setPlaylist(playlist);
    audioService.playerType = 0;
    audioService.setAutoPlay(false);
    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
    intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", position);
    startService(intent);
    // Dropping the cached title view makes the next setTrackTitle look it up again.
    trackTitleView = null;
    // When serviceBound is false while a service object is still held, the service is bound again
    // with the play intent and onServiceConnected refreshes the UI; with a live binding the UI is
    // refreshed now.
    if (!serviceBound) {
      serviceBindPending = true;
      bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
    } else {
      refreshPlayerUi();
    }
  }

  /**
   * Turns a RingtoneManager type into the label used in the refusal toasts; any other value throws
   * IllegalArgumentException.
   */
  private String getSoundTypeLabel(int ringtoneType) {
    int labelId;
    switch (ringtoneType) {
      case RingtoneManager.TYPE_RINGTONE:
        labelId = R.string.ringtone;
        break;
      case RingtoneManager.TYPE_NOTIFICATION:
        labelId = R.string.notification_sound;
        break;
      case RingtoneManager.TYPE_ALARM:
        labelId = R.string.alarm_sound;
        break;
      default:
        throw new IllegalArgumentException("Invalid type: " +
            String.valueOf(ringtoneType));
    }
    return getString(labelId);
  }

  /**
   * Negative positions are ignored; any other row starts playing through playTrack.
   */
  @Override
  public final void onItemClick(int i) {
    if (i < 0) {
      return;
    }
    playTrack(i);
    getEventName();
    getString(R.string.Audio409646_activity_title);
  }

  private static String getEventName() {
    return "Audio".toLowerCase() + "_" + "event";
  }

  /**
   * Builds a playlist with the same id, source, modes and activity class as onCreate's inline
   * build but adds no tracks, hands it to the manager through its static setter, then sends an
   * EXPAND intent naming the four track resource arrays and the shared file. The reply comes as
   * PLAYLIST_EXPANDED or ERROR with ERROR_EXPANDING, both of which end the refresh animation
   * started at the end here.
   */
  private void expandPlaylist() {
    Intent intent = new Intent("com.mivorio.dev468896.app500418.Audio409646.PlaylistManager.action.EXPAND",
        null, getApplicationContext(), Audio409646_PlaylistManager.class);
    Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
    expander.id = "Audio409646/playlist_44";
    expander.source = Playlist.PlaylistSource.AUTOMATIC;
    expander.shuffleMode = getEffectiveShuffleMode();
    expander.repeatMode = getEffectiveRepeatMode();
    expander.activityClassName = getClass().getName();
    Playlist pl = expander.build();
    // Hand the new playlist to the playlist manager.
    Audio409646_PlaylistManager.setCurrentPlaylist(pl);
    intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILES_RES_ID",
        R.array.Audio409646_track_files);
    intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TITLES_RES_ID",
        R.array.Audio409646_track_titles);
    intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
        R.array.Audio409646_track_descriptions);
    intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TRACK_TYPES_RES_ID",
        R.array.Audio409646_track_types);
    intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME",
        "Audio409646_playlist.json");
    intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
    startService(intent);
    beginRefreshAnimation();
  }

  /**
   * Creates the adapter on first use and afterwards only gives it the new playlist, then scrolls
   * to the row saved by saveListState.
   */
  private void updatePlaylistView() {
    if (playlistView == null) return;
    if (playlistView.getAdapter() == null) {
      playlistView.setAdapter(new PlaylistAdapter2(this, this, this,
          playlist, R.layout.audio_list_row_audio409646));
    } else {
      PlaylistAdapter2 adapter = (PlaylistAdapter2)playlistView.getAdapter();
      if (adapter != null) adapter.setPlaylist(playlist);
    }
    // Now restore the scroll position.
    restoreListScroll();
    // Auto-play needs both a playlist and a service, so it runs from whichever of this method and
    // onServiceConnected finds both. A launch track index wins over pendingAutoPlay, and either
    // only plays when the service is stopped, or paused on another playlist, so a paused track of
    // this playlist is not restarted. The index is used up even when nothing plays.
    if (playlist != null && audioService != null) {
      boolean autoPlayed;
      if (autoPlayTrack >= 0) {
        boolean isCurrentPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
        if (audioService.isStopped() ||
            (audioService.isPaused() && !isCurrentPlaylist)) {
          playTrack(autoPlayTrack);
        }
        autoPlayTrack = -1;
        autoPlayed = true;
      } else if (pendingAutoPlay) {
        boolean isCurrentPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
        if (audioService.isStopped() ||
            (audioService.isPaused() && !isCurrentPlaylist)) {
          playTrack(0);
        }
        autoPlayed = true;
      } else {
        autoPlayed = false;
      }
      if (autoPlayed) pendingAutoPlay = false;
    }
  }

  /**
   * Private preferences file for the shuffle and repeat modes; the list scroll and player state go
   * to getPreferences instead, a file keyed to this activity class.
   */
  private SharedPreferences getAudioPreferences() {
    return getSharedPreferences("com.mivorio.dev468896.app500418.AudioActivity", Context.MODE_PRIVATE);
  }

  /**
   * The saved mode, defaulting to OFF, decides whenever preferences exist; the playlist, service
   * and OFF fallbacks are reached only when getSavedRepeatMode returns null, which it does only
   * without a preferences object.
   */
  private Playlist.RepeatMode getEffectiveRepeatMode() {
    // Check the saved repeat mode.
    Playlist.RepeatMode rm = getSavedRepeatMode();
    if (rm == null) {
      if (playlist != null) {
        rm = playlist.repeatMode;
      } else if (audioService != null) {
        rm = audioService.getRepeatMode();
      } else {
        rm = Playlist.RepeatMode.OFF;
      }
    }
    return rm;
  }

  /**
   * Same order as getEffectiveRepeatMode: stored mode first, defaulting to SEQUENTIAL, then the
   * playlist, then the service, then SEQUENTIAL.
   */
  private Playlist.ShuffleMode getEffectiveShuffleMode() {
    // Check the saved shuffle mode.
    Playlist.ShuffleMode sm = getSavedShuffleMode();
    if (sm == null) {
      if (playlist != null) {
        sm = playlist.shuffleMode;
      } else if (audioService != null) {
        sm = audioService.getShuffleMode();
      } else {
        sm = Playlist.ShuffleMode.SEQUENTIAL;
      }
    }
    return sm;
  }

  /**
   * A missing key gives OFF; a stored name that matches no constant makes valueOf throw
   * IllegalArgumentException.
   */
  private Playlist.RepeatMode getSavedRepeatMode() {
    SharedPreferences settings = getAudioPreferences();
    if (settings != null) {
      String s = settings.getString(PREF_REPEAT_MODE, Playlist.RepeatMode.OFF.name());
      return Playlist.RepeatMode.valueOf(s);
    }
    return null;
  }

  /**
   * A missing key gives SEQUENTIAL; like the repeat mode, a stored name must match a ShuffleMode
   * constant.
   */
  private Playlist.ShuffleMode getSavedShuffleMode() {
    SharedPreferences settings = getAudioPreferences();
    if (settings != null) {
      String s = settings.getString(PREF_PLAYLIST_MODE, Playlist.ShuffleMode.SEQUENTIAL.name());
      return Playlist.ShuffleMode.valueOf(s);
    }
    return null;
  }

  /**
   * Scrolls to the row index stored by saveListState, or to row 0 when none was stored.
   */
  private void restoreListScroll() {
    SharedPreferences settings = getPreferences(Context.MODE_PRIVATE);
    if (settings != null) {
      // Restore the scroll position.
      int i = settings.getInt("listIndex", 0);
      if (layoutManager != null) {
        layoutManager.scrollToPosition(i);
      }
    }
  }

  /**
   * Stores the first fully visible row, plus the playlist's state name and current index when
   * there is a playlist. Runs on every onPause and before a refresh, so the list can come back to
   * the same row once the new playlist is shown.
   */
  private void saveListState() {
    // remember the scroll position
    if (layoutManager == null) return;
    // NO_POSITION (no row fully visible, for example an empty list) is stored as 0.
    int listIndex = layoutManager.findFirstCompletelyVisibleItemPosition();
    if (listIndex == RecyclerView.NO_POSITION) {
      listIndex = 0;
    }
    SharedPreferences settings = getPreferences(Context.MODE_PRIVATE);
    if (settings != null) {
      SharedPreferences.Editor editor = settings.edit();
      if (editor != null) {
        editor.putInt("listIndex", listIndex);
        if (playlist != null) {
          editor.putString("playerState",
              playlist.state.name());
          editor.putInt("currentTrack", playlist.getCurrentIndex());
        }
        editor.commit();
      }
    }
  }

  /**
   * refreshPlayerUi, updatePlayPauseButtons, the prev and next buttons and AudioServiceReceiver
   * all gate on this, so they only follow the service while it plays a playlist isSamePlaylist
   * matches with this activity's.
   */
  private boolean isPlayingCurrentPlaylist() {
    return audioService != null && playlist != null &&
        playlist.isSamePlaylist(audioService.getPlaylist());
  }

  /**
   * Before Android M there is no Settings.System.canWrite check, so true is returned and the flow
   * goes straight to the storage permission.
   */
  private boolean canWriteSettings() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      return Settings.System.canWrite(this);
    }
    return true;
  }

  /**
   * Returns true if the cached file with the given name exists.
   */
  private boolean isCachedFileAvailable(AudioCacheService service, String fileName) {
    // Rejects a null service or an empty or null name before building a File from the service's
    // path; CacheSyncTask calls this from its background thread.
    return service != null && fileName != null && fileName.length() > 0
        && new File(service.getFilePath(fileName)).exists();
  }

  /**
   * Hands a newly loaded or expanded playlist to the audio service, keeping the
   * current track position if the service already plays the same playlist.
   */
  private void updateServicePlaylist(Playlist newPlaylist) {
    // Only acts when the service exists and a new playlist is given. If the service holds a
    // playlist, the playback state is copied to the new one; when that playlist does not match the
    // activity's, the new one also takes over its current track before the service gets it.
    if (audioService != null && newPlaylist != null) {
      Playlist current = audioService.getPlaylist();
      if (current != null) {
        Playlist.prepare();
        if (!current.matches(playlist)) {
          // A service on an unrelated playlist keeps it; the new playlist is not handed over at
          // all.
          if (!current.isSamePlaylist(newPlaylist)) {
            return;
          }
          int oldPlaylistIndex = current.getCurrentIndex();
          // Example: the service was at index 4. If newPlaylist's item 4 is the service's current
          // item the index stays 4; otherwise indexOf and then indexOfUri find where that track
          // moved, and a result isValidIndex rejects leaves newPlaylist's own index as it was.
          if (oldPlaylistIndex == MISSING_VALUE ||
              !AudioItem.areSame(newPlaylist.getItem(oldPlaylistIndex),
              audioService.getCurrentItem())) {
            AudioItem trackInfo = audioService.getCurrentItem();
            if (trackInfo != null) {
              oldPlaylistIndex = newPlaylist.indexOf(trackInfo);
              if (oldPlaylistIndex == MISSING_VALUE) {
                oldPlaylistIndex = newPlaylist.indexOfUri(trackInfo.uri);
              }
            } else {
              oldPlaylistIndex = MISSING_VALUE;
            }
          }
          if (newPlaylist.isValidIndex(oldPlaylistIndex)) {
            newPlaylist.setCurrentIndex(oldPlaylistIndex);
          }
        }
        // The new playlist takes the service's PlaybackState, so the list shows the same playing,
        // paused or stopped state as before the swap.
        newPlaylist.state = audioService.getState();
      }
      audioService.setPlaylist(newPlaylist);
      audioService.playerType = 0;
    }
  }

  /**
   * Keys in the getAudioPreferences file; their values are enum constant names.
   */
  static final String PREF_PLAYLIST_MODE = "PLAYLIST_MODE";
  static final String PREF_REPEAT_MODE = "REPEAT_MODE";

  // Progress dialog.
  static final int DIALOG_GETTING_TRACK_INFO = 3;

  /**
   * Managed dialog ids for showDialog and removeDialog; onCreateDialog builds each dialog and
   * onPrepareDialog fills it or starts its fetch.
   */
  static final int DIALOG_TRACK_INFO = 2;

  /**
   * Returned for a missing position, duration or index and used as the empty value of
   * autoPlayTrack.
   */
  private static final int MISSING_VALUE = -1;

  // Unique request codes within this activity.
  private static final int REQUEST_FOR_WRITE_SETTINGS_PERMISSION = 50;
  /**
   * Each is both a permission request code and the pending sound type, and equals the context menu
   * group id of the same action.
   */
  private static final int WRITE_EXTERNAL_STORAGE_PERMISSION_FOR_RINGTONE = 1;
  private static final int WRITE_EXTERNAL_STORAGE_PERMISSION_FOR_NOTIFICATION = 2;
  private static final int WRITE_EXTERNAL_STORAGE_PERMISSION_FOR_ALARM = 3;

  private static boolean initialized = true;

  private static MivorioActivity.AdHelper licenseChecker = new MivorioActivity.AdHelper();

  private int layoutBackgroundColor;
  private String currentTrackTitle;
  private AudioService audioService;
  private boolean cacheServiceBound;
  private AudioCacheService cacheService;
  private LocalBroadcastManager broadcastManager;
  /**
   * Started each time the cache service connects and cancelled in onStop.
   */
  private CacheSyncTask cacheSyncTask;

  // Define this here to avoid garbage collection.
  private View trackInfoView;

  // Scroll position of track info dialog.
  int trackInfoScrollY;

  // Track info dialog.
  String trackInfoTitle;
  /**
   * Like trackInfoTitle, these are written by showTrackInfo, shown by onPrepareDialog and kept
   * across recreation by onSaveInstanceState; a null or empty value hides that section of the
   * dialog.
   */
  String trackInfoAlbum;
  String trackInfoArtist;
  String trackInfoYear;
  String trackInfoShoutcast;
  String trackInfoDescription;

  // Audio item whose track info is being fetched.
  AudioItem gettingTrackInfoItem;

  // Track info fetcher task.
  TrackInfoTask trackInfoTask;

  /**
   * Written by the download error callback and read by isNewHtml; volatile makes a write from one
   * thread visible to a read on another.
   */
  volatile String lastBadHtml;
  /**
   * True when the track arrays need the playlist manager; the playlist is then loaded or expanded,
   * saved on stop and refreshable from the menu, instead of being built in onCreate.
   */
  private boolean playlistExpandable;
  private boolean pendingAutoPlay;
  private boolean retainedForConfigChange;
  protected RecyclerView playlistView;
  protected LinearLayoutManager layoutManager;
  private MenuItem refreshMenuItem;
  /**
   * Set when a refresh began before the menu existed, so onCreateOptionsMenu can start the
   * animation; it is also kept across recreation.
   */
  private boolean refreshInProgress;
  /**
   * Whether the options menu keeps the refresh item; set only for an expandable playlist.
   */
  private boolean needRefreshAction;
  boolean showingTrackInfo;
  /**
   * The activity's own playlist; it becomes the service's object when onServiceConnected adopts it
   * and is replaced whole by PlaylistManagerReceiver.
   */
  private Playlist playlist;
  private CacheSnapshot playlistLoader;
  private SeekBar seekBar;
  private TextView currentTimeView;
  private TextView totalTimeView;
  private TextView trackTitleView;
  private ImageButton playButton;
  private ImageButton pauseButton;
  int nowPlayingIndex = -1;
  // Pending event to be completed when permission is granted.
  private int pendingPermissionCode = -1;
  private int pendingTrackPosition = -1;
  private PlayerType playerType = PlayerType.STREAM;
  private Toast toast = null;
  private int activeColor = -536870913;
  private int inactiveColor = -536870913;
  /**
   * serviceBindPending keeps onStart from binding again while a bind is outstanding; onStop clears
   * both flags when it unbinds.
   */
  private boolean serviceBound = false;
  private boolean serviceBindPending = false;
  private boolean ringtoneOptionEnabled = true;
  private boolean notificationOptionEnabled = true;
  private boolean alarmOptionEnabled = true;
  private boolean shareEnabled = true;
  private boolean shareActionEnabled = true;
  /**
   * Flipped by the blinker on each tick to alternate the time text between shown and hidden.
   */
  private boolean blinkVisible = false;
  /**
   * Created with the activity on its thread, so runnables posted from background callbacks run
   * where the views and dialogs live.
   */
  private final Handler handler = new Handler();
  private int displayRotation = -1;
  /**
   * Track index from the AutoPlayTrack launch extra, or -1; used up by whichever of
   * updatePlaylistView and onServiceConnected first has both a playlist and a service.
   */
  private int autoPlayTrack = -1;

  /**
   * A backgroundColor of -1 leaves the controls background as it is; the primary color goes to
   * applyThemeColors, where -1 means take it from the toolbar theme.
   */
  @Override
  protected final void applyColors(int backgroundColor, int primaryColor) {
    if (backgroundColor != -1) {
      layoutBackgroundColor = backgroundColor;
      LinearLayout layout = (LinearLayout)findViewById(R.id.music_controls);
      if (layout != null) {
        layout.setBackgroundColor(layoutBackgroundColor);
      }
    }
    applyThemeColors(primaryColor);
  }

  /**
   * Each added item's group id names its action and its item id carries the track position, which
   * onContextItemSelected reads back with getItemId.
   */
  @Override
  public final void onCreateItemContextMenu(ContextMenu menu, int position) {
    // An invalid position adds nothing, leaving the menu empty.
    if (playlist != null && playlist.isValidIndex(position)) {
      AudioItem track = playlist.getItem(position);
      if (track != null) {
        menu.setHeaderTitle(track.title);
        menu.add(6, position, 0, R.string.audio_context_menu_track_info);
      } else {
        menu.setHeaderTitle(R.string.audio_context_menu_title);
      }
      if (ringtoneOptionEnabled && hasTelephony()) {
        menu.add(1, position, 0, R.string.audio_context_menu_ringtone);
      }
      if (notificationOptionEnabled) {
        menu.add(2, position, 0, R.string.audio_context_menu_notification_sound);
      }
      if (alarmOptionEnabled) {
        menu.add(3, position, 0, R.string.audio_context_menu_alarm_sound);
      }
      // Cache actions (groups 11, 12, 13 and 19 of onContextItemSelected) for downloadable tracks.
      if (track != null && track.isDownloadable() && !track.type.isLiveStream()) {
        AudioCacheService.addCacheActions(menu, position, track, cacheService, 11, 12, 13, 19);
      }
      if (shareEnabled) {
        menu.add(4, position, 0, R.string.audio_context_menu_share);
      }
    }
  }

  @Override
  protected final boolean isHomeActivity() {
    return false;
  }

  @Override
  public final String[] getActivityClasses() {
    return getResources().getStringArray(R.array.activity_000_classes);
  }

  @Override
  protected final String getActivityType() {
    return "Audio";
  }

  @Override
  protected final String getActivityTitle() {
    return getString(R.string.Audio409646_activity_title);
  }

  @Override
  protected final boolean isAdEnabled() {
    return licenseChecker.isEnabled(this, "none");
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
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    broadcastManager = LocalBroadcastManager.getInstance(Audio409646.this);
    setActivityTitle(R.string.Audio409646_activity_title);
    // Inflate the controls if they aren't in the main layout.
    ViewStub s = (ViewStub)findViewById(R.id.music_controls);
    // setInflatedId(View.NO_ID) keeps the inflated layout's own root id instead of giving it the
    // stub's id.
    if (s != null) {
      s.setLayoutResource(R.layout.music_controls);
      s.setInflatedId(View.NO_ID);
      View v = s.inflate();
      if (v == null) s.setVisibility(View.GONE);
    }
    if (playButton == null) {
      playButton = (ImageButton)findViewById(R.id.play);
    }
    if (playButton != null) {
      playButton.setOnClickListener(this);
    }
    if (pauseButton == null) {
      pauseButton = (ImageButton)findViewById(R.id.pause);
    }
    if (pauseButton != null) {
      pauseButton.setOnClickListener(this);
    }
    ImageButton ib = (ImageButton)findViewById(R.id.prev);
    if (ib != null) {
      ib.setOnClickListener(this);
    }
    ib = (ImageButton)findViewById(R.id.next);
    if (ib != null) {
      ib.setOnClickListener(this);
    }
    ib = (ImageButton)findViewById(R.id.indicator_shuffle);
    if (ib != null) {
      ib.setOnClickListener(this);
    }
    ib = (ImageButton)findViewById(R.id.indicator_repeat);
    if (ib != null) {
      ib.setOnClickListener(this);
    }

    // The layout must contain R.id.recycler, since the next line uses it without a null check.
    playlistView = (RecyclerView)findViewById(R.id.recycler);
    playlistView.setHasFixedSize(true);

    // use a linear layout manager
    layoutManager = new LinearLayoutManager(this);
    playlistView.setLayoutManager(layoutManager);

    boolean autoPlay;
    // On recreation autoPlay means a track info dialog was showing or a fetch was pending, which
    // later makes loadPlaylist get a max age of 0 instead of one day.
    if (savedInstanceState != null) {
      autoPlay = savedInstanceState.getBoolean("ShowingTrackInfo");
      showingTrackInfo = autoPlay;
      lastBadHtml = savedInstanceState.getString("LastBad7Html");
      gettingTrackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
      if (gettingTrackInfoItem != null) autoPlay = true;
      trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
      trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
      trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
      trackInfoYear = savedInstanceState.getString("TrackInfoYear");
      trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
      trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
      trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
      currentTrackTitle = savedInstanceState.getString("StatusText");
      if (currentTrackTitle != null) {
        setTrackTitle(currentTrackTitle);
      }
      // Refresh state and expandability return from the bundle, so a recreated activity keeps its
      // refresh item and resumes a running animation.
      refreshInProgress = savedInstanceState.getBoolean(STATE_START_PROGRESS_WHEN_ACTION_READY);
      needRefreshAction = savedInstanceState.getBoolean(STATE_NEED_REFRESH_ACTION);
      playlistExpandable = savedInstanceState.getBoolean(STATE_PLAYLIST_IS_EXPANDABLE);
    } else {
      autoPlay = false;
    }
    Intent intent = getIntent();
    // The launch extra is read only on a fresh start, so a recreated activity does not auto-play
    // the same track again.
    if ((intent != null) && (savedInstanceState == null)) {
      autoPlayTrack = intent.getIntExtra("AutoPlayTrack", MISSING_VALUE);
      intent.getBooleanExtra("fromNotification", false);
    }
    pendingAutoPlay = false;
    // When the manager is still busy from an earlier instance no new request is sent; its result
    // arrives through the receiver registered in onStart.
    boolean playlistIsBeingManaged =
      Audio409646_PlaylistManager.isLoadingOrExpanding(this);
    if (!playlistIsBeingManaged) {
      playlistExpandable = Playlist.isExpandable(this,
          R.array.Audio409646_track_types, R.array.Audio409646_track_files);
      if (playlistExpandable) {
        needRefreshAction = playlistExpandable;
        // One day in milliseconds on a plain start, 0 when restoring a track info dialog or a
        // pending fetch.
        long maxAge = (!showingTrackInfo && !autoPlay)
          ? 86400000L
          : 0L;
        loadPlaylist(maxAge);
      } else {
        // A playlist that needs no expansion is built here from the four resource arrays and shown
        // at once, with no manager round trip.
        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
        expander.id = "Audio409646/playlist_44";
        expander = expander.addTracks(this, R.array.Audio409646_track_files,
            R.array.Audio409646_track_titles, R.array.Audio409646_track_descriptions,
            R.array.Audio409646_track_types);
        expander.source = Playlist.PlaylistSource.AUTOMATIC;
        expander.shuffleMode = getEffectiveShuffleMode();
        expander.repeatMode = getEffectiveRepeatMode();
        expander.activityClassName = getClass().getName();
        playlist = expander.build();
        updatePlaylistView();
      }
    } else {
      // The playlist manager is busy. Check to see if it is expanding a playlist.
      if (savedInstanceState == null) {
        // Recomputed only on a fresh start; on recreation the bundle has already restored both
        // flags.
        playlistExpandable = Playlist.isExpandable(this,
          R.array.Audio409646_track_types, R.array.Audio409646_track_files);
        needRefreshAction = playlistExpandable;
      }
      // The animation resumes only for an expansion in progress; a plain load runs without it.
      if (Audio409646_PlaylistManager.isExpanding(this)) {
        beginRefreshAnimation();
      }
    }

    // The hardware volume keys change the music stream while this activity is in front.
    setVolumeControlStream(AudioManager.STREAM_MUSIC);

    AdLoader.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    Display d = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    if (d != null) {
      displayRotation = d.getRotation();
    }

    // -1 makes the active color come from the toolbar theme.
    applyThemeColors(-1);
  }

  /**
   * The binder is a WeakBinder whose reference yields the service object, so the activity calls
   * the service directly; get() may return null, which is why audioService is checked below.
   */
  private ServiceConnection audioServiceConnection = new ServiceConnection() {
    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
      audioService = (AudioService) ((WeakBinder) service).reference.get();
      serviceBound = true;
      refreshPlayerUi();
      // A service already paused on this playlist starts the blinking time text, just as a Paused
      // broadcast would.
      if (audioService != null && isPlayingCurrentPlaylist()) {
        if (audioService.getState() == PlaybackState.Paused) {
          if (indicatorBlinker != null) {
            indicatorBlinker.start();
          }
        }
      }
      // Check to see if the audio service has the correct playlist.
      if (playlist != null && audioService != null) {
        Playlist p = audioService.getPlaylist();
        // An empty service takes this activity's playlist; a service already on the same list is
        // adopted instead, so the activity and the adapter use the service's object with its
        // current index and order. A service on a different list keeps it.
        if (p == null || p.size() == 0) {
          audioService.setPlaylist(playlist);
          audioService.playerType = 0;
          audioService.setAutoPlay(false);
        } else {
          if (playlist.isSamePlaylist(p)) {
            playlist = p;
            audioService.playerType = 0;
            audioService.setAutoPlay(false);
            PlaylistAdapter2 adapter = (PlaylistAdapter2)playlistView.getAdapter();
            if (adapter != null) adapter.setPlaylist(p);
          }
        }
        // Auto-play waits here when the playlist was ready before the connection;
        // updatePlaylistView covers the opposite order.
        if (autoPlayTrack >= 0) {
          playTrack(autoPlayTrack);
          autoPlayTrack = MISSING_VALUE;
          pendingAutoPlay = false;
        } else if (pendingAutoPlay) {
          playTrack(0);
          pendingAutoPlay = false;
        }
      }
      // Indicators are set from the effective modes once the service is known, since the fallbacks
      // can read the service.
      updateShuffleIndicator(getEffectiveShuffleMode());
      updateRepeatIndicator(getEffectiveRepeatMode());
    }

    @Override
    public void onServiceDisconnected(ComponentName className) {
      // Only the flag is cleared; audioService keeps the last object until onDestroy.
      serviceBound = false;
    }
  };
  /**
   * On each connection the service is told to mergeAndDelete the shared audio_cache.dat name and
   * to use Audio409646_cache.dat as its current file, and only then is a new CacheSyncTask
   * started, so the task reads entries from that file.
   */
  private ServiceConnection cacheServiceConnection = new ServiceConnection() {
    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
      cacheService = (AudioCacheService) ((WeakBinder) service).reference.get();
      cacheServiceBound = true;
      cacheService.mergeAndDelete("audio_cache.dat");
      cacheService.setCurrentFile("Audio409646_cache.dat");
      cacheSyncTask = new CacheSyncTask();
      cacheSyncTask.execute();
    }

    @Override
    public void onServiceDisconnected(ComponentName className) {
      cacheServiceBound = false;
      playlistLoader = null;
    }
  };
  /**
   * Each tick flips the current time text between visible and invisible; resetTimeIndicator stops
   * it and leaves the text visible.
   */
  private BlinkTimer indicatorBlinker = new BlinkTimer(new Runnable() {
    @Override
    public void run() {
      if (currentTimeView != null) {
        currentTimeView.setVisibility(blinkVisible
            ? View.VISIBLE : View.INVISIBLE);
        blinkVisible = !blinkVisible;
      }
    }
  });
  /**
   * Update seekbar with data every second.
   */
  private Runnable progressUpdater = new Runnable() {
    @Override
    public void run() {
      if (audioService == null) return;
      if (seekBar == null) return;
      int pos = audioService.getPosition();
      if (pos != MISSING_VALUE) {
        seekBar.setProgress(pos);
        setCurrentTimeText(FormatUtils.formatMilliseconds(pos));
      } else {
        // A missing position sets progress -1, which SeekBar clamps to its minimum of 0.
        seekBar.setProgress(pos);
        setCurrentTimeText("0:00");
      }
      // The chain ends by itself once playback stops, and onStop clearing seekBar ends it at the
      // next tick.
      if (audioService.isPlaying()) {
        // Wait one second to update the progress bar again.
        seekBar.postDelayed(progressUpdater, 1000);
      }
    }
  };

  /**
   * Back from the write-settings screen: with the grant given and a pending action, the stored
   * code and track go on to the storage permission step; without it the pending action is dropped.
   * canWrite is checked directly, so resultCode plays no part.
   */
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    if (requestCode == REQUEST_FOR_WRITE_SETTINGS_PERMISSION) {
      if (canWriteSettings()) {
        if (pendingPermissionCode != -1 && pendingTrackPosition != -1) {
          requestStoragePermissionThenSet(pendingPermissionCode, pendingTrackPosition);
        }
      } else {
        pendingPermissionCode = -1;
        pendingTrackPosition = -1;
      }
    }
    super.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
  }

  @Override
  public void onClick(View view) {
    if (view == null) return;
    int id = view.getId();
    // Play hands this playlist to the service every time, replacing whatever it held, and starts
    // at the activity playlist's current index, or 0 without a playlist.
    if (id == R.id.play) {
      if (audioService != null) {
        audioService.setPlaylist(playlist);
        audioService.playerType = 0;
        Intent intent = new Intent(audioService.getPlayAction(), null,
            this, audioService.getClass());
        intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX",
            playlist != null ? playlist.getCurrentIndex() : 0);
        intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);
        startService(intent);
        getEventName();
        getString(R.string.Audio409646_activity_title);
      }
    } else if (id == R.id.pause) {
      if (audioService != null) {
        Intent intent = new Intent(audioService.getPauseAction(), null,
            this, audioService.getClass());
        startService(intent);
      }
    } else if (id == R.id.stop) {
      if (audioService != null) {
        Intent intent = new Intent(audioService.getStopAction(), null,
            this, audioService.getClass());
        startService(intent);
      }
    } else if (id == R.id.prev) {
      // Prev and next go to the service only while it plays this playlist; otherwise they just
      // move the activity playlist's current index and redraw the list, without starting playback.
      if (isPlayingCurrentPlaylist()) {
        Intent intent = new Intent(audioService.getPreviousAction(), null,
            this, audioService.getClass());
        startService(intent);
      } else {
        if (playlist != null) {
          playlist.previous();
          RecyclerView.Adapter adapter = playlistView.getAdapter();
          if (adapter != null) adapter.notifyDataSetChanged();
        } else {
          Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        }
      }
    } else if (id == R.id.next) {
      if (isPlayingCurrentPlaylist()) {
        Intent intent = new Intent(audioService.getNextAction(), null,
            this, audioService.getClass());
        startService(intent);
      } else {
        if (playlist != null) {
          playlist.next(Playlist.AdvanceReason.MANUAL);
          RecyclerView.Adapter adapter = playlistView.getAdapter();
          if (adapter != null) adapter.notifyDataSetChanged();
        } else {
          Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        }
      }
    } else if (id == R.id.indicator_shuffle) {
      // Toggle shuffle mode.
      Playlist.ShuffleMode sm = getEffectiveShuffleMode();
      if (sm == Playlist.ShuffleMode.SEQUENTIAL) {
        setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
      } else {
        setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
      }
    } else if (id == R.id.indicator_repeat) {
      // Toggle repeat mode.
      Playlist.RepeatMode rm = getEffectiveRepeatMode();
      // Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, with a toast for each step.
      switch (rm) {
        case OFF: {
          setRepeatMode(Playlist.RepeatMode.ONE_TRACK,
              getString(R.string.repeating_current_song));
          break;
        }
        case ONE_TRACK: {
          setRepeatMode(Playlist.RepeatMode.ALL_TRACKS,
              getString(R.string.repeating_all_songs));
          break;
        }
        case ALL_TRACKS: {
          setRepeatMode(Playlist.RepeatMode.OFF,
              getString(R.string.repeat_is_off));
          break;
        }
      }
    }
  }

  @Override
  public boolean onContextItemSelected(MenuItem item) {
    // The item id carries the track position set when the menu was built; -1 is passed to the
    // superclass untouched.
    final int itemId = item.getItemId();
    if (itemId == -1) {
      return super.onContextItemSelected(item);
    }
    // Group ids are the ones used when the context menu is built.
    switch (item.getGroupId()) {
      // The three sound actions need the write-settings grant first; if it is missing the flow
      // detours through the settings screen and resumes in onActivityResult, then passes the
      // storage permission before setTrackAsSound runs.
      case 1: { // ringtone
        if (ringtoneOptionEnabled) {
          if (canWriteSettings()) {
            requestStoragePermissionThenSet(
                WRITE_EXTERNAL_STORAGE_PERMISSION_FOR_RINGTONE, itemId);
          } else {
            requestWriteSettingsPermission(
                WRITE_EXTERNAL_STORAGE_PERMISSION_FOR_RINGTONE, itemId);
          }
        }
        break;
      }
      case 2: { // notification sound
        if (notificationOptionEnabled) {
          if (canWriteSettings()) {
            requestStoragePermissionThenSet(
                WRITE_EXTERNAL_STORAGE_PERMISSION_FOR_NOTIFICATION, itemId);
          } else {
            requestWriteSettingsPermission(
                WRITE_EXTERNAL_STORAGE_PERMISSION_FOR_NOTIFICATION, itemId);
          }
        }
        break;
      }
      case 3: { // alarm sound
        if (alarmOptionEnabled) {
          if (canWriteSettings()) {
            requestStoragePermissionThenSet(
                WRITE_EXTERNAL_STORAGE_PERMISSION_FOR_ALARM, itemId);
          } else {
            requestWriteSettingsPermission(
                WRITE_EXTERNAL_STORAGE_PERMISSION_FOR_ALARM, itemId);
          }
        }
        break;
      }
      // Only records the item and shows the progress dialog; onPrepareDialog then starts the fetch
      // for gettingTrackInfoItem.
      case 6: { // track info
        if (playlist != null) {
          AudioItem item2 = playlist.getItem(itemId);
          if (item2 != null) {
            gettingTrackInfoItem = item2;
            showDialog(DIALOG_GETTING_TRACK_INFO);
          }
        }
        break;
      }
      // Shares the track description as plain text; an empty text falls back to the listening_to
      // string with the activity title.
      case 4: { // share
        if (shareEnabled) {
          Intent intent = null;
          if (playlist != null) {
            AudioItem item1 = playlist.getItem(itemId);
            if (item1 != null) {
              String text = buildTrackDescription(item1);
              if (text.length() == 0) {
                text = getString(R.string.listening_to,
                    ActivityUtils.getActivityTitle(
                    this, nowPlayingIndex));
              }
              intent = new Intent(Intent.ACTION_SEND);
              intent.setType("text/plain");
              intent.putExtra(Intent.EXTRA_TEXT, text);
            } else {
              Toast.makeText(this, R.string.error_could_not_get_selected_item,
                  Toast.LENGTH_LONG).show();
            }
          } else {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
          }
          if (intent != null) {
            startActivity(intent);
          }
        }
        break;
      }
      // Without a bound cache service the download is sent as a DOWNLOAD intent instead, so it
      // still starts; live streams are never downloaded.
      case 12: { // download
        if (playlist != null) {
          AudioItem track = playlist.getItem(itemId);
          if (track != null && track.isDownloadable()) {
            if (!track.type.isLiveStream()) {
              if (cacheService != null) {
                cacheService.download(track.uri, false);
              } else {
                Intent pendingIntent = new Intent(
                    "com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null,
                    getApplicationContext(), AudioCacheService.class);
                pendingIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", track.uri);
                pendingIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
                startService(pendingIntent);
              }
            }
          }
        }
        break;
      }
      // Download and play builds a PendingIntent to the service's PLAY action carrying the track
      // index, playlist id, manager action prefix, title and a nested PendingIntent for loading
      // the saved playlist, and gives it to the cache download as its autoplay intent, either
      // directly or through a DOWNLOAD intent.
      case 11: { // download and play
        if (playlist != null) {
          AudioItem track = playlist.getItem(itemId);
          if (track != null && track.isDownloadable()) {
            if (!track.type.isLiveStream()) {
              // Each PendingIntent gets its own request code from RequestCodes.next().
              int playPendingIntentRequestCode = RequestCodes.next();
              PendingIntent pendingIntent = null;
              Playlist p = playlist;
              String title = track.title;
              Intent i = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null,
                  this, AudioService.class);
              i.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", itemId);
              i.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);
              if (p != null) {
                i.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_ID", p.id);
              }
              i.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_MANAGER_PREFIX",
                  Audio409646_PlaylistManager.getActionPrefix());
              if (title != null && !title.isEmpty()) {
                i.putExtra("com.mivorio.dev468896.app500418.extra.TITLE", title);
              }
              Intent loadIntent = Audio409646_PlaylistManager.createLoadIntent(this,
                  "Audio409646_playlist.json");
              i.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_LOAD_INTENT",
                  PendingIntent.getService(this, RequestCodes.next(), loadIntent, 0));
              pendingIntent = PendingIntent.getService(this,
                  playPendingIntentRequestCode, i, 0);
              if (pendingIntent != null) {
                if (cacheService != null) {
                  cacheService.download(track.uri, false, true, pendingIntent);
                } else {
                  Intent download = new Intent(
                      "com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null,
                      getApplicationContext(), AudioCacheService.class);
                  download.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", track.uri);
                  download.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", true);
                  download.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY_INTENT",
                      pendingIntent);
                  startService(download);
                }
                getEventName();
                getString(R.string.Audio409646_activity_title);
              } else {
                Toast.makeText(this,
                    getString(R.string.error_unable_to_start_audio_service),
                    Toast.LENGTH_LONG).show();
              }
            }
          }
        }
        break;
      }
      // Stopping a download needs a bound cache service; without one nothing happens.
      case 13: { // stop download
        if (playlist != null && cacheService != null) {
          AudioItem track = playlist.getItem(itemId);
          if (track != null) {
            cacheService.cancelDownload(track.uri);
          }
        }
        break;
      }
      case 19: { // delete download
        if (playlist != null) {
          AudioItem track = playlist.getItem(itemId);
          if (track != null) {
            if (cacheService != null) {
              cacheService.delete(track.uri);
            } else {
              Intent pendingIntent = new Intent(
                  "com.mivorio.dev468896.app500418.AudioCache.action.DELETE",
                  null, getApplicationContext(), AudioCacheService.class);
              pendingIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", track.uri);
              startService(pendingIntent);
            }
          }
        }
        break;
      }
      // Play and resume both start the selected row through playTrack.
      case 14: // play
      case 15: // resume
      {
        playTrack(itemId);
        getEventName();
        getString(R.string.Audio409646_activity_title);
        break;
      }
      // Pause, stop and reset act on the service only when the selected row is the current track
      // of the playlist the service plays; pause and stop are sent as service intents.
      case 16: { // pause
        if (audioService != null && playlist != null) {
          boolean isPlayingCurrentPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
          boolean isCurrentItemSelected = playlist.isCurrentIndex(itemId);
          if (isPlayingCurrentPlaylist && isCurrentItemSelected) {
            audioService.playerType = 0;
            audioService.setAutoPlay(false);
            Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this,
                audioService.getClass());
            startService(pauseIntent);
          }
        }
        break;
      }
      case 17: { // stop
        if (audioService != null && playlist != null) {
          boolean isPlayingCurrentPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
          boolean isCurrentItemSelected = playlist.isCurrentIndex(itemId);
          if (isPlayingCurrentPlaylist && isCurrentItemSelected) {
            audioService.playerType = 0;
            audioService.setAutoPlay(false);
            Intent stopIntent = new Intent(audioService.getStopAction(), null, this,
                audioService.getClass());
            startService(stopIntent);
          }
        }
        break;
      }
      case 18: { // reset to beginning
        if (audioService != null && playlist != null) {
          boolean isPlayingCurrentPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
          boolean isCurrentItemSelected = playlist.isCurrentIndex(itemId);
          if (isPlayingCurrentPlaylist && isCurrentItemSelected) {
            audioService.playerType = 0;
            audioService.setAutoPlay(false);
            audioService.seekTo(0);
            if (cacheService != null) {
              cacheService.setPosition(playlist.getUri(itemId), 0);
            }
            // A manual refresh is necessary because the audio service might
            // be stopped so there might not be a broadcast from it.
            RecyclerView.Adapter adapter = playlistView.getAdapter();
            if (adapter != null) adapter.notifyDataSetChanged();
          } else {
            // Otherwise only the cached position of that row goes back to 0, and only with a bound
            // cache service.
            if (cacheService != null) {
              cacheService.setPosition(playlist.getUri(itemId), 0);
              RecyclerView.Adapter adapter = playlistView.getAdapter();
              if (adapter != null) adapter.notifyDataSetChanged();
            }
          }
        }
        break;
      }
      default: {
        return super.onContextItemSelected(item);
      }
    }
    // Every group handled above reports true, even when a guard skipped the action.
    return true;
  }

  /**
   * The request code is the sound type set by requestStoragePermissionThenSet; a grant sets that
   * sound for pendingTrackPosition, and an empty result array means the request was cancelled. The
   * pending fields are cleared after any result, including codes passed to the superclass.
   */
  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions,
      int[] grantResults) {
    switch (requestCode) {
      case WRITE_EXTERNAL_STORAGE_PERMISSION_FOR_RINGTONE: {
        // If request is cancelled, the result arrays are empty.
        if (grantResults.length > 0
            && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          setTrackAsSound(pendingTrackPosition, RingtoneManager.TYPE_RINGTONE);
        }
        break;
      }
      case WRITE_EXTERNAL_STORAGE_PERMISSION_FOR_NOTIFICATION: {
        // If request is cancelled, the result arrays are empty.
        if (grantResults.length > 0
            && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          setTrackAsSound(pendingTrackPosition, RingtoneManager.TYPE_NOTIFICATION);
        }
        break;
      }
      case WRITE_EXTERNAL_STORAGE_PERMISSION_FOR_ALARM: {
        // If request is cancelled, the result arrays are empty.
        if (grantResults.length > 0
            && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          setTrackAsSound(pendingTrackPosition, RingtoneManager.TYPE_ALARM);
        }
        break;
      }
      default: {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
      }
    }
    pendingPermissionCode = -1;
    pendingTrackPosition = -1;
  }

  @Override
  public void onResume() {
    super.onResume();
  }

  @Override
  public Object onRetainCustomNonConfigurationInstance() {
    retainedForConfigChange = true;
    return super.onRetainCustomNonConfigurationInstance();
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // Inflate the menu; this adds items to the action bar if it is present.
    MenuInflater inflater = getMenuInflater();
    inflater.inflate(R.menu.audio_list_options_menu, menu);
    if (shareActionEnabled) {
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
    // The refresh item is kept only for an expandable playlist, and its reference is what begin
    // and endRefreshAnimation act on, so a refresh that began before the menu existed is started
    // here.
    if (needRefreshAction) {
      refreshMenuItem = menu.findItem(R.id.refresh);
      if (refreshInProgress) {
        beginRefreshAnimation();
      }
    } else {
      refreshMenuItem = null;
      menu.removeItem(R.id.refresh);
    }
    return super.createOptionsMenu(inflater, menu);
  }

  @Override
  protected Dialog onCreateDialog(int id) {
    switch (id) {
      // The info view is kept in trackInfoView so onPrepareDialog and onSaveInstanceState can
      // reach its fields and scroll view. OK and cancel both clear showingTrackInfo, so a
      // recreation does not show it again.
      case DIALOG_TRACK_INFO:
        trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
        return new AlertDialog.Builder(this)
            .setCancelable(true)
            .setView(trackInfoView)
            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener(){
              public void onClick(DialogInterface di, int button) {
                showingTrackInfo = false;
              }
            })
            .setOnCancelListener(new DialogInterface.OnCancelListener(){
              public void onCancel(DialogInterface di) {
                showingTrackInfo = false;
              }
            })
            .create();
      // Cancelling the progress dialog cancels a running fetch and clears the item, so
      // onSaveInstanceState no longer saves it and no info dialog follows.
      case DIALOG_GETTING_TRACK_INFO:
        ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.getting_track_info));
        progressDialog.setIndeterminate(true);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
          @Override
          public void onCancel(DialogInterface di) {
            if (trackInfoTask != null) {
              trackInfoTask.cancel(true);
              trackInfoTask = null;
              gettingTrackInfoItem = null;
              removeDialog(DIALOG_GETTING_TRACK_INFO);
            }
          }
        });
        return progressDialog;
      default:
        return super.onCreateDialog(id);
    }
  }

  /**
   * The fetch task is cancelled here and not in onStop, so a fetch can finish while the activity
   * is stopped; the service reference is dropped and the blinker stopped.
   */
  @Override
  public void onDestroy() {
    if (trackInfoTask != null) {
      trackInfoTask.cancel(true);
      trackInfoTask = null;
    }
    gettingTrackInfoItem = null;

    audioService = null;

    if (indicatorBlinker != null) {
      indicatorBlinker.stop();
    }

    super.onDestroy();
  }

  /**
   * Called when the user selects an item from the menu.
   * @param item The menu item that was selected.
   * @return True if the item was handled.
   */
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean handled = false;
    int id = item.getItemId();
    if (id == R.id.stop) {
      if (audioService != null) {
        Intent intent = new Intent(audioService.getStopAction(), null,
            this, audioService.getClass());
        startService(intent);
      }
      handled = true;
    } else if (id == R.id.shuffle_mode_off) {
      setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
    } else if (id == R.id.shuffle_mode_on) {
      setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
    } else if (id == R.id.repeat_mode_off) {
      if (playlist != null) {
        setRepeatMode(Playlist.RepeatMode.OFF, null);
        handled = true;
      }
    } else if (id == R.id.repeat_mode_all) {
      if (playlist != null) {
        setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
        handled = true;
      }
    } else if (id == R.id.repeat_mode_single) {
      if (playlist != null) {
        setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
        handled = true;
      }
    } else if (id == R.id.share) {
      String playingText = "";
      if (audioService != null && audioService.isPrepared()) {
        String text = audioService.getNowPlayingText();
        if (text != null && text.length() > 0 &&
            !text.equals(getString(R.string.no_track))) {
          playingText = getString(R.string.listening_to, text);
        }
        AudioItem item2 = audioService.getCurrentItem();
        if (item2 != null && item2.isRemote()) {
          if (playingText.length() > 0) playingText += " ";
          playingText += item2.uri;
        }
      } else {
        if (playlist != null) {
          if (playlist.getCurrentIndex() != -1) {
            AudioItem i = playlist.getCurrentItem();
            playingText = buildTrackDescription(i);
          }
        }
      }
      if (playingText.length() == 0) {
        playingText = getString(R.string.listening_to,
            ActivityUtils.getActivityTitle(this,
                nowPlayingIndex));
      }
      Intent shareIntent = new Intent(Intent.ACTION_SEND);
      shareIntent.setType("text/plain");
      shareIntent.putExtra(Intent.EXTRA_TEXT, playingText);
      startActivity(shareIntent);
      handled = true;
    } else if (id == R.id.goto_current_track) {
      Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
      handled = true;
    } else if (id == R.id.refresh) {
      saveListState();
      expandPlaylist();
      getEventName();
      getString(R.string.Audio409646_activity_title);
      handled = true;
    }
    return handled || super.onOptionsItemSelected(item);
  }

  /**
   * Saves the scroll row and player state on every pause.
   */
  @Override
  public void onPause() {
    super.onPause();
    saveListState();
    retainedForConfigChange = false;
  }

  @Override
  protected void onPrepareDialog(int id, Dialog dialog) {
    super.onPrepareDialog(id, dialog);
    switch (id) {
      // Fills the info view only while showingTrackInfo is set; artist, album, year, stream status
      // and description each show their heading, divider and text only for a non-empty value.
      case DIALOG_TRACK_INFO: {
        if (showingTrackInfo && trackInfoView != null) {
          TextView tv = (TextView) trackInfoView.findViewById(R.id.title_text);
          if (tv != null) {
            // A null or empty title shows the track_has_no_title string.
            tv.setText((trackInfoTitle != null && trackInfoTitle.length() > 0)
                ? trackInfoTitle : getString(R.string.track_has_no_title));
          }
          View headingView = trackInfoView.findViewById(R.id.artist_heading);
          View lineView = trackInfoView.findViewById(R.id.artist_line);
          tv = (TextView) trackInfoView.findViewById(R.id.artist_text);
          if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
            if (headingView != null) headingView.setVisibility(View.VISIBLE);
            if (lineView != null) lineView.setVisibility(View.VISIBLE);
            if (tv != null) {
              tv.setText(trackInfoArtist);
              tv.setVisibility(View.VISIBLE);
            }
          } else {
            if (headingView != null) headingView.setVisibility(View.GONE);
            if (lineView != null) lineView.setVisibility(View.GONE);
            if (tv != null) tv.setVisibility(View.GONE);
          }
          headingView = trackInfoView.findViewById(R.id.album_heading);
          lineView = trackInfoView.findViewById(R.id.album_line);
          tv = (TextView)trackInfoView.findViewById(R.id.album_text);
          if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
            if (headingView != null) headingView.setVisibility(View.VISIBLE);
            if (lineView != null) lineView.setVisibility(View.VISIBLE);
            if (tv != null) {
              tv.setText(trackInfoAlbum);
              tv.setVisibility(View.VISIBLE);
            }
          } else {
            if (headingView != null) headingView.setVisibility(View.GONE);
            if (lineView != null) lineView.setVisibility(View.GONE);
            if (tv != null) tv.setVisibility(View.GONE);
          }
          headingView = trackInfoView.findViewById(R.id.year_heading);
          lineView = trackInfoView.findViewById(R.id.year_line);
          tv = (TextView)trackInfoView.findViewById(R.id.year_text);
          if (trackInfoYear != null && trackInfoYear.length() > 0) {
            if (headingView != null) headingView.setVisibility(View.VISIBLE);
            if (lineView != null) lineView.setVisibility(View.VISIBLE);
            if (tv != null) {
              tv.setText(trackInfoYear);
              tv.setVisibility(View.VISIBLE);
            }
          } else {
            if (headingView != null) headingView.setVisibility(View.GONE);
            if (lineView != null) lineView.setVisibility(View.GONE);
            if (tv != null) tv.setVisibility(View.GONE);
          }
          headingView = trackInfoView.findViewById(R.id.shoutcast_heading);
          lineView = trackInfoView.findViewById(R.id.shoutcast_line);
          tv = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
          if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
            if (headingView != null) headingView.setVisibility(View.VISIBLE);
            if (lineView != null) lineView.setVisibility(View.VISIBLE);
            if (tv != null) {
              tv.setText(trackInfoShoutcast);
              tv.setVisibility(View.VISIBLE);
            }
          } else {
            if (headingView != null) headingView.setVisibility(View.GONE);
            if (lineView != null) lineView.setVisibility(View.GONE);
            if (tv != null) tv.setVisibility(View.GONE);
          }
          headingView = trackInfoView.findViewById(R.id.description_heading);
          lineView = trackInfoView.findViewById(R.id.description_line);
          tv = (TextView)trackInfoView.findViewById(R.id.description_text);
          if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
            if (headingView != null) headingView.setVisibility(View.VISIBLE);
            if (lineView != null) lineView.setVisibility(View.VISIBLE);
            if (tv != null) {
              tv.setText(trackInfoDescription);
              tv.setVisibility(View.VISIBLE);
              final ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
              if (scrollView != null) {
                // Restore the scroll position once the view is laid out.
                scrollView.post(new Runnable() {
                  public void run() {
                    scrollView.scrollTo(0, trackInfoScrollY);
                  }
                });
              }
            }
          } else {
            if (headingView != null) headingView.setVisibility(View.GONE);
            if (lineView != null) lineView.setVisibility(View.GONE);
            if (tv != null) tv.setVisibility(View.GONE);
          }
        }
        break;
      }
      // The fetch starts when the progress dialog is prepared, which happens each time it is
      // shown; the item comes from the context menu or from the GettingTrackInfo bundle entry.
      case DIALOG_GETTING_TRACK_INFO:
        final AudioItem item = gettingTrackInfoItem;
        if (item != null) {
          // Live streams download their status page with Downloader unless that URI failed before,
          // in which case showTrackInfo runs at once with the empty result. Other tracks load
          // metadata with AssetInfoTask for app assets or MetadataLoadTask for URIs, then call
          // showTrackInfo with a null result, so only the title and description appear.
          if (item.type.isLiveStream()) {
            // Try to get the HTML history.
            if (isNewHtml(item.uri)) {
              gettingTrackInfoItem = item;
              Downloader.DownloadListener2 c = new Downloader.DownloadListener2() {
                @Override
                public void onDownloadComplete(DownloadResult result) {
                  showTrackInfo(item, result);
                }

                @Override
                public void onDownloadError(String streamUri, int code) {
                  // A stream whose status page can't be had is not asked again;
                  // onDownloadComplete follows with the empty result.
                  lastBadHtml = item.uri;
                }
              };
              trackInfoTask = new Downloader(c);
              ((Downloader) trackInfoTask).execute(item.uri);
            } else {
              showTrackInfo(item, DownloadResult.empty());
            }
          } else {
            gettingTrackInfoItem = item;
            MetadataListener c = new MetadataListener() {
              @Override
              public void onMetadataLoaded(TrackInfo metadata) {
                showTrackInfo(item, null);
              }
            };
            if (item.isAsset()) {
              AssetInfoTask task = new AssetInfoTask(c);
              trackInfoTask = task;
              try {
                String filePath = item.uri;
                // Asset paths are relative to the playlist folder when there is one: folder
                // "tracks" and uri "a.mp3" open "tracks/a.mp3".
                if (playlist != null && playlist.folder != null &&
                    !"".equals(playlist.folder)) {
                  filePath = playlist.folder + "/" + item.uri;
                }
                AssetFileDescriptor afd = getAssets().openFd(filePath);
                task.execute(afd);
              } catch (IOException e) {
                e.printStackTrace();
                trackInfoTask = null;
                gettingTrackInfoItem = null;
                if (handler != null) {
                  handler.post(new Runnable() {
                    @Override
                    public void run() {
                      removeDialog(DIALOG_GETTING_TRACK_INFO);
                    }
                  });
                }
              }
            } else {
              MetadataLoadTask task = new MetadataLoadTask(c);
              trackInfoTask = task;
              task.execute(item.uri);
            }
          }
        } else {
          // With no item to fetch the progress dialog is closed again.
          if (handler != null) {
            handler.post(new Runnable() {
              @Override
              public void run() {
                removeDialog(DIALOG_GETTING_TRACK_INFO);
              }
            });
          }
        }
        break;
    }
  }

  /**
   * Checks the submenu items matching the effective modes; a repeat mode other than ONE_TRACK or
   * ALL_TRACKS checks the off item.
   */
  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {
    MenuItem item = menu.findItem(R.id.shuffle_mode);
    if (item != null) {
      SubMenu submenu = item.getSubMenu();
      if (submenu != null) {
        Playlist.ShuffleMode sm = getEffectiveShuffleMode();
        MenuItem subItem = submenu.findItem(sm == Playlist.ShuffleMode.SEQUENTIAL ?
            R.id.shuffle_mode_off : R.id.shuffle_mode_on);
        if (subItem != null) {
          subItem.setChecked(true);
        }
      }
    }
    item = menu.findItem(R.id.repeat_mode);
    if (item != null) {
      SubMenu submenu = item.getSubMenu();
      if (submenu != null) {
        Playlist.RepeatMode rm = getEffectiveRepeatMode();
        int id = R.id.repeat_mode_off;
        switch (rm) {
          case ONE_TRACK:
            id = R.id.repeat_mode_single;
            break;
          case ALL_TRACKS:
            id = R.id.repeat_mode_all;
            break;
        }
        MenuItem subItem = submenu.findItem(id);
        if (subItem != null) {
          subItem.setChecked(true);
        }
      }
    }
    return super.onPrepareOptionsMenu(menu);
  }

  /**
   * When returning from the background an expandable playlist follows the manager's recorded
   * status: EXPANDED starts a fresh expansion, SAVED reloads the file if it is under one day old,
   * and any other status keeps the list as it is.
   */
  @Override
  protected void onRestart() {
    super.onRestart();
    if (playlistExpandable) {
      AdLoader.reset();
      PlaylistStatus playlistStatus = Audio409646_PlaylistManager.readStatus(this);
      if (playlistStatus == PlaylistStatus.EXPANDED) {
        expandPlaylist();
        return;
      }
      if (playlistStatus == PlaylistStatus.SAVED) {
        loadPlaylist(86400000L);
      }
    }
  }

  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState) {
    super.onRestoreInstanceState(savedInstanceState);
  }

  private static final String STATE_PLAYLIST_IS_EXPANDABLE = "PlaylistIsExpandable";

  /**
   * Saves the state of the track info dialog, the refresh action and the playlist.
   *
   * @param outState The Bundle into which this Activity should save its state
   */
  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // The pending item is only saved while a fetch is outstanding, and its presence makes onCreate
    // load with a max age of 0.
    if (gettingTrackInfoItem != null) {
      outState.putParcelable("GettingTrackInfo", gettingTrackInfoItem);
    }
    outState.putString("LastBad7Html", lastBadHtml);
    outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
    // The scroll offset is read from the live dialog view and saved only while the dialog is
    // showing.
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
    outState.putBoolean(STATE_START_PROGRESS_WHEN_ACTION_READY, refreshInProgress);
    outState.putBoolean(STATE_NEED_REFRESH_ACTION, needRefreshAction);
    outState.putBoolean(STATE_PLAYLIST_IS_EXPANDABLE, playlistExpandable);
    outState.putString("StatusText", currentTrackTitle);
  }

  private static final String STATE_START_PROGRESS_WHEN_ACTION_READY = "StartProgressWhenActionReady";
  private static final String STATE_NEED_REFRESH_ACTION = "NeedRefreshAction";

  @Override
  public void onStart() {
    super.onStart();
    playerType = PodcastPreferences.getPlayerType(this);
    // BIND_AUTO_CREATE creates the service if needed; this intent only binds it and does not start
    // it.
    if (!serviceBound && !serviceBindPending) {
      serviceBindPending = true;
      Intent i = new Intent("com.mivorio.dev468896.app500418.audio.action.START", null,
          this, AudioService.class);
      i.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);
      bindService(i, audioServiceConnection, Context.BIND_AUTO_CREATE);
    }
    // Unlike the audio service, the cache service is both started and bound, as the comment below
    // explains.
    if (!cacheServiceBound) {
      Intent cache = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.START", null,
          getApplicationContext(), AudioCacheService.class);
      // Started as well as bound, so downloads go on after onStop unbinds it.
      startService(cache);
      bindService(cache, cacheServiceConnection, Context.BIND_AUTO_CREATE);
    }
    // Each receiver is created and registered only when its field is null, and onStop unregisters
    // and nulls it, so each start registers each receiver once.
    if (audioServiceReceiver == null) {
      IntentFilter i = new IntentFilter("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED");
      i.addAction("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED");
      i.addAction("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED");
      i.addAction("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED");
      i.addAction("com.mivorio.dev468896.app500418.broadcast.ERROR");
      i.addCategory(Intent.CATEGORY_DEFAULT);
      audioServiceReceiver = new AudioServiceReceiver();
      if (audioServiceReceiver != null) {
        broadcastManager.registerReceiver(audioServiceReceiver, i);
      }
    }
    if (ringtoneReceiver == null) {
      IntentFilter i = new IntentFilter("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_SET");
      i.addAction("com.mivorio.dev468896.app500418.SetRingtoneService.ERROR");
      i.addCategory(Intent.CATEGORY_DEFAULT);
      ringtoneReceiver = new SetRingtoneReceiver();
      if (ringtoneReceiver != null) {
        broadcastManager.registerReceiver(ringtoneReceiver, i);
      }
    }
    if (playlistManagerReceiver == null) {
      IntentFilter i = new IntentFilter(
          "com.mivorio.dev468896.app500418.Audio409646.PlaylistManager.broadcast.PLAYLIST_LOADED");
      i.addAction("com.mivorio.dev468896.app500418.Audio409646.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
      i.addAction("com.mivorio.dev468896.app500418.Audio409646.PlaylistManager.broadcast.PLAYLIST_SAVED");
      i.addAction("com.mivorio.dev468896.app500418.Audio409646.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
      i.addAction("com.mivorio.dev468896.app500418.Audio409646.PlaylistManager.broadcast.ERROR");
      i.addCategory(Intent.CATEGORY_DEFAULT);
      playlistManagerReceiver = new PlaylistManagerReceiver();
      if (playlistManagerReceiver != null) {
        broadcastManager.registerReceiver(playlistManagerReceiver, i);
      }
    }
    // Refreshes for whatever is known now; the service connection refreshes again once it arrives.
    refreshPlayerUi();
  }

  private PlaylistManagerReceiver playlistManagerReceiver;
  private AudioServiceReceiver audioServiceReceiver;
  private SetRingtoneReceiver ringtoneReceiver;

  @Override
  public void onStop() {
    super.onStop();
    // An expandable playlist is saved on each stop unless the manager is already saving or
    // expanding.
    if (playlistExpandable &&
        !Audio409646_PlaylistManager.isSavingOrExpanding(this)) {
      savePlaylist();
    }
    // The sync task is cancelled before the cache service is released, since it reads that service
    // in the background.
    if (cacheSyncTask != null) {
      cacheSyncTask.cancel(true);
      cacheSyncTask = null;
    }
    if (serviceBound) {
      unbindService(audioServiceConnection);
      serviceBound = false;
      serviceBindPending = false;
    }
    if (cacheServiceBound) {
      AudioCacheService.release(this, cacheService);
      unbindService(cacheServiceConnection);
      cacheServiceBound = false;
      cacheService = null;
    }
    if (audioServiceReceiver != null) {
      broadcastManager.unregisterReceiver(audioServiceReceiver);
      audioServiceReceiver = null;
    }
    if (ringtoneReceiver != null) {
      broadcastManager.unregisterReceiver(ringtoneReceiver);
      ringtoneReceiver = null;
    }
    if (playlistManagerReceiver != null) {
      broadcastManager.unregisterReceiver(playlistManagerReceiver);
      playlistManagerReceiver = null;
    }

    // Cached views are dropped and looked up again later; a null seekBar also ends the progress
    // updater at its next tick.
    trackTitleView = null;
    seekBar = null;

    endRefreshAnimation();
  }

  @Override
  protected void onUserLeaveHint() {}

  public class AudioCacheServiceReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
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

  public class AudioServiceReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();

      // Broadcasts are ignored unless the service plays this activity's playlist, so another list
      // playing in the service does not change this screen.
      if (!isPlayingCurrentPlaylist()) {
        return;
      }

      if ("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED".equals(action)) {
        String extra = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATE");
        intent.getIntExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);
        // valueOf throws on a missing or unknown STATE extra, so the service must send a
        // PlaybackState name.
        PlaybackState state = PlaybackState.valueOf(extra);
        switch (state) {
          // Stopped resets the controls; a real title is blanked while the no_track text is left
          // in place.
          case Stopped:
            if (seekBar == null) {
              seekBar = (SeekBar)findViewById(R.id.seekbar);
            }
            if (seekBar != null) seekBar.setProgress(0);
            setCurrentTimeText("0:00");
            updatePlayPauseButtons(false);
            resetTimeIndicator();
            if (currentTrackTitle != null &&
                !currentTrackTitle.equals(getString(R.string.no_track))) {
              setTrackTitle("");
            }
            break;
          // Paused starts the blinking time text; Preparing and Playing stop it again through
          // resetTimeIndicator.
          case Paused:
            updatePlayPauseButtons(false);
            if (indicatorBlinker != null) {
              indicatorBlinker.start();
            }
            break;
          case Preparing:
            if (audioService != null) {
              setTrackTitle(audioService.getNowPlayingText());
            }
            updatePlayPauseButtons(true);
            resetTimeIndicator();
            if (seekBar != null) seekBar.setProgress(0);
            setCurrentTimeText("0:00");
            break;
          case Playing:
            refreshPlayerUi();
            updatePlayPauseButtons(true);
            resetTimeIndicator();
            break;
        }
        // After any state change the list is redrawn so its rows follow the new state.
        RecyclerView.Adapter adapter = playlistView.getAdapter();
        if (adapter != null) adapter.notifyDataSetChanged();
      } else if ("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED".equals(action)) {
        // SEEK_POSITION, defaulting to 0, moves the bar and the time text together, but only while
        // a seek bar is cached.
        if (seekBar != null) {
          int progress = intent.getIntExtra(
              "com.mivorio.dev468896.app500418.extra.SEEK_POSITION", 0);
          seekBar.setProgress(progress);
          setCurrentTimeText(FormatUtils.formatMilliseconds(progress));
        }
      } else if ("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
        String text = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.NOW_PLAYING_TEXT");
        // While the service is stopped an incoming text is blanked unless the title currently is
        // the no_track string; an empty or null text shows no_track.
        if (text != null && text.length() != 0) {
          if (audioService != null && audioService.getState() == PlaybackState.Stopped) {
            if (currentTrackTitle != null) {
              if (!currentTrackTitle.equals(getString(R.string.no_track))) {
                text = "";
              }
            }
          }
        } else {
          text = getString(R.string.no_track);
        }
        setTrackTitle(text);
      } else if ("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED".equals(action)) {

      } else if ("com.mivorio.dev468896.app500418.broadcast.ERROR".equals(action)) {
        // An error message replaces the track title; a broadcast without a message changes
        // nothing.
        String message = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
        if (message != null) {
          setTrackTitle(message);
        }
      }
    }
  }

  public class PlaylistManagerReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();

      if ("com.mivorio.dev468896.app500418.Audio409646.PlaylistManager.broadcast.PLAYLIST_LOADED"
          .equals(action)) {
        // autoPlay is decided before the activity's playlist is replaced: true when the service
        // has no playlist or holds the same list as the old one, and it can only be true when a
        // service exists.
        boolean autoPlay = false;
        if (audioService != null) {
          autoPlay = (audioService.getPlaylist() == null ||
              audioService.getPlaylist().isSamePlaylist(playlist));
        }
        // The effective modes are read first and put on the loaded playlist, so the stored shuffle
        // and repeat choices override the loaded ones.
        Playlist.RepeatMode rm = getEffectiveRepeatMode();
        Playlist.ShuffleMode sm = getEffectiveShuffleMode();
        // Get the loaded playlist from the playlist manager.
        Playlist p = Audio409646_PlaylistManager.getCurrentPlaylist();
        if (p != null) {
          playlist = p;
          playlist.repeatMode = rm;
          playlist.shuffleMode = sm;
          updateServicePlaylist(playlist);
          updatePlaylistView();
          updateShuffleIndicator(getEffectiveShuffleMode());
          updateRepeatIndicator(getEffectiveRepeatMode());
          savePlaylist();
          // Non-null here because autoPlay is only true with a service.
          if (autoPlay) {
            audioService.setPlaylist(playlist);
            audioService.playerType = 0;
          }
          refreshPlayerUi();
          if (audioService != null && isPlayingCurrentPlaylist()) {
            if (audioService.getState() == PlaybackState.Paused) {
              if (indicatorBlinker != null) {
                indicatorBlinker.start();
              }
            }
          }
        }
      } else if ("com.mivorio.dev468896.app500418.Audio409646.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
          .equals(action)) {
        // A NOT_LOADED reply starts a full expansion instead.
        expandPlaylist();
      } else if ("com.mivorio.dev468896.app500418.Audio409646.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
          .equals(action)) {
        // Handled like PLAYLIST_LOADED but without saving afterwards or restarting the blinker,
        // and the refresh animation ends even when no playlist came back.
        boolean autoPlay = false;
        if (audioService != null) {
          autoPlay = (audioService.getPlaylist() == null ||
              audioService.getPlaylist().isSamePlaylist(playlist));
        }
        Playlist.RepeatMode rm = getEffectiveRepeatMode();
        Playlist.ShuffleMode sm = getEffectiveShuffleMode();
        // Get the expanded playlist from the playlist manager.
        Playlist p = Audio409646_PlaylistManager.getCurrentPlaylist();
        if (p != null) {
          playlist = p;
          playlist.repeatMode = rm;
          playlist.shuffleMode = sm;
          updateServicePlaylist(playlist);
          updatePlaylistView();
          updateShuffleIndicator(getEffectiveShuffleMode());
          updateRepeatIndicator(getEffectiveRepeatMode());
          if (autoPlay) {
            audioService.setPlaylist(playlist);
            audioService.playerType = 0;
          }
        }
        endRefreshAnimation();
      } else if ("com.mivorio.dev468896.app500418.Audio409646.PlaylistManager.broadcast.PLAYLIST_SAVED"
          .equals(action)) {

      } else if ("com.mivorio.dev468896.app500418.Audio409646.PlaylistManager.broadcast.ERROR"
          .equals(action)) {
        // Only ERROR_EXPANDING ends the animation; valueOf throws if STATUS is not a
        // PlaylistStatus name.
        String extra = intent.getStringExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS");
        if (extra != null) {
          PlaylistStatus status = PlaylistStatus.valueOf(extra);
          switch (status) {
            case ERROR_EXPANDING:
              endRefreshAnimation();
              break;
            default:
              break;
          }
        }
      }
    }
  }

  /**
   * One Toast is kept and its text replaced, so a new message updates the toast on screen instead
   * of queueing another.
   */
  private void showToast(String message) {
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
   * Brings the cache status of the playlist's tracks in line with the cached files
   * and the state of the audio service.
   */
  final class CacheSyncTask extends AsyncTask {
    Audio409646 activity = Audio409646.this;

    @Override
    protected final Object doInBackground(Object[] params) {
      // Returns a Boolean telling onPostExecute whether any cache entry changed and the list needs
      // redrawing; the loops stop early once the task is cancelled.
      Playlist current = activity.playlist;
      boolean changed = false;
      // Held locally because onStop clears the activity's field on the main thread.
      AudioCacheService cacheService = activity.cacheService;
      if (current != null && cacheService != null) {
        boolean storageAvailable = StorageUtils.isStorageAvailable();
        boolean networkAvailable = StorageUtils.isStreamAllowed();
        final AudioService audioService = activity.audioService;
        // With a service, each cached track is checked against its file, queued downloads start
        // when streaming is allowed, PLAYING or STREAMING marks on tracks that are not current
        // become STOPPED, and the current track gets PLAYING, STREAMING or PAUSED from the
        // service. Without a service only the downloaded flags are reconciled.
        if (audioService != null) {
          boolean isCurrentPlaylist = activity.playlist.isSamePlaylist(audioService.getPlaylist());
          // When the service plays another list, currentItem is AudioItem.empty(), so no track
          // counts as current.
          AudioItem currentItem = isCurrentPlaylist
              ? audioService.getCurrentItem() : AudioItem.empty();
          int count = activity.playlist.size();
          changed = false;
          for (int i = 0; i < count && !isCancelled(); i++) {
            AudioItem track = activity.playlist.getItem(i);
            if (track != null) {
              String uri = track.uri;
              boolean isCurrentTrack = track.isSameAs(currentItem);
              if (cacheService.contains(uri)) {
                CacheItem cacheItem = cacheService.getCacheItem(uri);
                // A downloaded flag whose file is gone, or with storage unavailable, is cleared; a
                // DOWNLOADED status without the flag becomes the flag when the file exists and is
                // reset to NONE when it does not.
                if (cacheItem.downloaded) {
                  if (!(storageAvailable && activity.isCachedFileAvailable(cacheService, cacheItem.fileName))) {
                    cacheService.setDownloaded(uri, false);
                    changed = true;
                  }
                } else if (cacheItem.status == CacheItem.CacheStatus.DOWNLOADED) {
                  if (storageAvailable && activity.isCachedFileAvailable(cacheService, cacheItem.fileName)) {
                    cacheService.setDownloaded(uri, true);
                  } else {
                    cacheService.setStatus(uri, CacheItem.CacheStatus.NONE);
                  }
                  changed = true;
                }
                CacheItem.CacheStatus status = cacheItem.status;
                if (networkAvailable && status == CacheItem.CacheStatus.QUEUED) {
                  if (track.isDownloadable() && !track.type.isLiveStream()) {
                    cacheService.download(track.uri, false);
                  }
                } else if ((status == CacheItem.CacheStatus.PLAYING || status == CacheItem.CacheStatus.STREAMING)
                    && (!isCurrentPlaylist || !isCurrentTrack)) {
                  cacheService.setStatus(uri, CacheItem.CacheStatus.STOPPED);
                  changed = true;
                }
              }
              if (isCurrentPlaylist && isCurrentTrack) {
                CacheItem.CacheStatus newStatus;
                if (audioService.isPlaying()) {
                  if (audioService.isStreaming()) {
                    newStatus = CacheItem.CacheStatus.STREAMING;
                  } else {
                    newStatus = CacheItem.CacheStatus.PLAYING;
                  }
                } else {
                  // A current track that is neither playing nor paused keeps its entry; only those
                  // two states are written.
                  if (!audioService.isPaused()) {
                    continue;
                  }
                  newStatus = CacheItem.CacheStatus.PAUSED;
                }
                cacheService.setStatus(uri, newStatus);
                changed = true;
              }
            }
          }
        } else {
          int count = activity.playlist.size();
          changed = false;
          for (int i = 0; i < count && !isCancelled(); i++) {
            AudioItem track = activity.playlist.getItem(i);
            if (track != null) {
              String uri = track.uri;
              if (cacheService.contains(uri)) {
                CacheItem cacheItem = cacheService.getCacheItem(uri);
                if (cacheItem.downloaded) {
                  if (storageAvailable && activity.isCachedFileAvailable(cacheService, cacheItem.fileName)) {
                    continue;
                  }
                  cacheService.setDownloaded(uri, false);
                } else {
                  if (cacheItem.status != CacheItem.CacheStatus.DOWNLOADED) {
                    continue;
                  }
                  if (storageAvailable && activity.isCachedFileAvailable(cacheService, cacheItem.fileName)) {
                    cacheService.setDownloaded(uri, true);
                  } else {
                    cacheService.setStatus(uri, CacheItem.CacheStatus.NONE);
                  }
                }
                changed = true;
              }
            }
          }
        }
      } else if (activity.playlist != null) {
        AudioCacheService service = activity.cacheService;
      }
      return changed;
    }

    @Override
    protected final void onCancelled() {}

    /**
     * AsyncTask calls onCancelled instead of this after a cancel, so the list is redrawn only for
     * a finished task that reported a change.
     */
    @Override
    protected final void onPostExecute(Object o) {
      Boolean changed = (Boolean) o;
      if (!isCancelled() && changed && activity.playlistView != null) {
        RecyclerView.Adapter adapter = activity.playlistView.getAdapter();
        if (adapter != null) {
          adapter.notifyDataSetChanged();
        }
      }
    }
  }
}
