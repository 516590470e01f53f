/*
 * Lists one podcast's episodes and drives their playback, caching, sharing and sound setting
 * through a bound audio service and a bound cache service. onStart binds both services and
 * registers four local broadcast receivers, and onStop saves, unbinds and unregisters them. The
 * playlist is either built at once from resource arrays or loaded and expanded by a playlist
 * manager service. That service's broadcasts replace the shared playlist field, sync it into the
 * audio service and refresh the list adapter. A background task matches each item's cache status
 * to the files on storage and to the player's state, and context menu group ids route each
 * per-item action.
 */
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
import android.content.res.AssetFileDescriptor;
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

public class Podcast_1604926918_267b8c81a2 extends MivorioActivity implements View.OnClickListener, PlaylistAdapter2.ContextMenuListener, PlaylistAdapter2.ItemClickListener {
   /**
    * Static, so every instance of this screen shares it; when false, onCreateItemContextMenu
    * offers neither "download" nor "download and play" for remote items that are not yet cached.
    */
   private static boolean allowCacheDownload = true;
   /**
    * Shared helper asked by isAdEnabled whether ads should show on this screen.
    */
   private static MivorioActivity.AdHelper licenseChecker = new MivorioActivity.AdHelper();
   private int audioBound;
   /**
    * Last text passed to setTrackTitle, kept so onSaveInstanceState can store it and onCreate can
    * put it back on the title view after recreation.
    */
   private String statusText;
   /**
    * Set from the binder's weak reference in audioConnection and cleared in onDestroy; almost
    * every method checks it for null, because until the service connects the screen works on its
    * own playlist alone.
    */
   private AudioService audioService;
   private AudioServiceReceiver audioReceiver;
   /**
    * cacheBound is true once cacheConnection has connected; cacheStarted is true from the moment
    * onStart issues the start and bind. onStart needs both to be false before binding again, so a
    * connection still in flight is not requested twice, and onStop clears both.
    */
   private boolean cacheBound;
   private boolean cacheStarted;
   private AudioCacheService audioCacheService;
   private AudioCacheServiceReceiver cacheReceiver;
   private SetRingtoneReceiver ringtoneReceiver;
   private PlaylistManagerReceiver playlistReceiver;
   private LocalBroadcastManager broadcastManager;
   /**
    * Each call to startCacheRefreshTask replaces this with a new task; onStop cancels the one held
    * here.
    */
   private CacheRefreshTask cacheRefreshTask;
   private View trackInfoView;
   /**
    * Scroll offset and texts for track info dialog 2. setTrackInfo fills the texts,
    * onSaveInstanceState and onCreate carry them across recreation, and onPrepareDialog reads them
    * to decide which sections of the dialog are shown.
    */
   int trackInfoScrollY;
   String trackInfoTitle;
   String trackInfoAlbum;
   String trackInfoArtist;
   String trackInfoYear;
   String trackInfoShoutcast;
   String trackInfoDescription;
   /**
    * Item whose info is being fetched. It is set before showDialog(3), saved as a parcelable so a
    * fetch in progress survives recreation, and cleared once showTrackInfo runs or the progress
    * dialog is cancelled.
    */
   AudioItem pendingItem;
   /**
    * The fetch started in onPrepareDialog for dialog 3; cancelled when the progress dialog is
    * cancelled and in onDestroy.
    */
   TrackInfoTask infoTask;
   /**
    * Compared by isNewHtml against a live stream's uri; when they are equal, onPrepareDialog skips
    * the station download and shows the dialog with the empty result. Restored from and saved to
    * instance state.
    */
   volatile String lastBadHtml;
   /**
    * True when the resource arrays describe a playlist the manager service must expand; it decides
    * whether onCreate loads through the manager, whether onRestart reloads, and whether onStop
    * saves.
    */
   private boolean playlistExpandable;
   private boolean autoPlayPending;
   private boolean retainedInstance;
   protected RecyclerView recyclerView;
   protected LinearLayoutManager layoutManager;
   private MenuItem refreshMenuItem;
   /**
    * startProgressWhenReady records that a refresh began before the options menu existed, so
    * onCreateOptionsMenu expands the refresh action once the item is there; refreshActionNeeded
    * keeps the refresh item in the menu at all.
    */
   private boolean startProgressWhenReady;
   private boolean refreshActionNeeded;
   /**
    * True while track info dialog 2 is up; the OK button and cancel clear it. It is saved across
    * recreation and, when set, makes onCreate load the playlist with a max age of 0.
    */
   boolean showingTrackInfo;
   /**
    * The playlist this screen shows. It is replaced by the service's own instance when both
    * describe the same playlist, and by the manager's result on the LOADED and EXPANDED
    * broadcasts.
    */
   private Playlist playlist;
   private CacheSnapshot cacheSnapshot;
   private SeekBar seekBar;
   private TextView currentTimeView;
   private TextView trackTitleView;
   /**
    * Passed to ActivityUtils.getActivityTitle to build the fallback share text when no item text
    * is available.
    */
   int selectedIndex = -1;
   /**
    * -1 means no request is waiting. Group 1, 2 or 3 and the item index survive the system
    * settings screen and the permission dialog so the result handlers know which sound to set for
    * which row.
    */
   private int pendingPermissionGroup = -1;
   private int pendingPermissionItem = -1;
   private PlayerType playerType = PlayerType.STREAM;
   /**
    * One toast reused by setRepeatMode, so each new repeat message replaces the text shown rather
    * than queueing another toast.
    */
   private Toast toast = null;
   private int defaultSeekValue = -536870913;
   private int unsetIndex = -536870913;
   /**
    * audioBound2 is true from onServiceConnected until onStop or a disconnect; audioBinding is
    * true once bindService has been called. onStart needs both false before binding, and playTrack
    * binds only when audioBound2 is false.
    */
   private boolean audioBound2 = false;
   private boolean audioBinding = false;
   /**
    * When these three are false, context groups 1 to 3 do nothing; shareEnabled adds the share
    * entry to every row's context menu, and showShareAction puts share on the action bar.
    */
   private boolean ringtoneEnabled = false;
   private boolean notificationEnabled = false;
   private boolean alarmEnabled = false;
   private boolean shareEnabled = true;
   private boolean showShareAction = true;
   /**
    * Flipped on each blinkTask run so the time view alternates between visible and invisible.
    */
   private boolean blinkHelper = false;
   /**
    * Created when the activity is constructed, so posted runnables run on that thread's looper;
    * showTrackInfo and onPrepareDialog use it to change dialogs after a fetch callback returns.
    */
   private final Handler handler = new Handler();
   private int displayRotation = -1;
   /**
    * Track to play once both the playlist and the service are ready, read from the "AutoPlayTrack"
    * extra only on a fresh start. Whichever of audioConnection or refreshAdapter finds both ready
    * first uses it and resets it to -1, so it fires at most once.
    */
   private int autoPlayIndex = -1;
   /**
    * On connect, reconciles the playlist here with the one the service holds before any playback
    * is started from this screen.
    */
   private ServiceConnection audioConnection = new ServiceConnection() {
      @Override
      public final void onServiceConnected(ComponentName name, IBinder binder) {
         // The binder carries only a weak reference to the service, so get() can yield null; the
         // checks below then skip all playlist work.
         audioService = (AudioService) ((WeakBinder) binder).reference.get();
         audioBound2 = true;
         if (playlist != null && audioService != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            // A service with a non-empty playlist keeps it; if it is the same playlist, this
            // screen adopts the service's instance so the current index and state match what is
            // playing. A null or empty service playlist receives ours instead. A different,
            // non-empty playlist is left untouched.
            if (servicePlaylist != null && servicePlaylist.size() != 0) {
               if (playlist.isSamePlaylist(servicePlaylist)) {
                  playlist = servicePlaylist;
                  audioService.playerType = 2;
                  audioService.setAutoPlay(true);
                  PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
                  if (adapter != null) {
                     adapter.setPlaylist(servicePlaylist);
                  }
               }
            } else {
               audioService.setPlaylist(playlist);
               audioService.playerType = 2;
               audioService.setAutoPlay(true);
            }

            // Runs now that the player's state is known, so cache rows marked playing or streaming
            // can be corrected.
            startCacheRefreshTask();
            // Example: launched with AutoPlayTrack 2, the service connects and track 2 starts,
            // then autoPlayIndex returns to -1 so refreshAdapter will not start it a second time.
            if (autoPlayIndex >= 0) {
               playTrack(autoPlayIndex);
               autoPlayIndex = -1;
               autoPlayPending = false;
            } else if (autoPlayPending) {
               playTrack(0);
               autoPlayPending = false;
            }
         }

         // The "go to current track" item depends on the service's playlist, so the menu is
         // rebuilt after connecting.
         supportInvalidateOptionsMenu();
      }

      @Override
      public final void onServiceDisconnected(ComponentName name) {
         // Only the flag is cleared; audioService still refers to the old service until onDestroy.
         audioBound2 = false;
      }
   };
   /**
    * On connect, points the cache service at this screen's cache file and hands it to the adapter
    * so rows can show each item's download state.
    */
   private ServiceConnection cacheConnection = new ServiceConnection() {
      @Override
      public final void onServiceConnected(ComponentName name, IBinder binder) {
         audioCacheService = (AudioCacheService) ((WeakBinder) binder).reference.get();
         cacheBound = true;
         // The same two calls in the same order also run in onStart when the cache is already
         // bound, so the service works on this screen's cache file on either path.
         audioCacheService.mergeAndDelete("audio_cache.dat");
         audioCacheService.setCurrentFile("Podcast_1604926918_267b8c81a2_cache.dat");
         // Playback from the same playlist is set to auto-play again once the cache is available.
         if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist())) {
            audioService.setAutoPlay(true);
         }

         PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
         if (adapter != null) {
            adapter.setCache(audioCacheService);
         }

         startCacheRefreshTask();
      }

      @Override
      public final void onServiceDisconnected(ComponentName name) {
         // Rows stop reading cache status as soon as the service goes away.
         cacheBound = false;
         cacheSnapshot = null;
         PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
         if (adapter != null) {
            adapter.setCache((CacheSnapshot) null);
         }
      }
   };
   /**
    * Each run swaps the current time view between visible and invisible; nothing happens while the
    * view has not been looked up.
    */
   private BlinkTimer blinkTask = new BlinkTimer(new Runnable() {
      @Override
      public final void run() {
         if (currentTimeView != null) {
            if (blinkHelper) {
               currentTimeView.setVisibility(View.VISIBLE);
            } else {
               currentTimeView.setVisibility(View.INVISIBLE);
            }

            blinkHelper = !blinkHelper;
         }
      }
   });
   /**
    * Copies the service's position to the seek bar and time text, then reposts itself after 1000
    * ms only while the service is playing, so the loop ends on its own when playback stops. A
    * position of -1 still goes to the seek bar but shows "0:00".
    */
   private Runnable progressUpdater = new Runnable() {
      @Override
      public final void run() {
         if (audioService != null) {
            if (seekBar != null) {
               int position = audioService.getPosition();
               if (position != -1) {
                  seekBar.setProgress(position);
                  setCurrentTimeText(formatTime(position));
               } else {
                  seekBar.setProgress(position);
                  setCurrentTimeText("0:00");
               }

               if (audioService.isPlaying()) {
                  seekBar.postDelayed(Podcast_1604926918_267b8c81a2.this.progressUpdater, 1000L);
               }
            }
         }
      }
   };

   /**
    * Collapses the refresh action view and clears the pending flag, so a menu rebuilt later does
    * not expand it again.
    */
   private void hideRefreshProgress() {
      if (refreshMenuItem != null) {
         MenuItemCompat.collapseActionView(refreshMenuItem);
      }

      startProgressWhenReady = false;
   }

   /**
    * The playlist reaches the manager through a static slot, not through the intent, so it is set
    * before the SAVE service start; the intent carries only the file name.
    */
   private void savePlaylist() {
      Intent intent = new Intent("com.mivorio.dev468896.app500418.Podcast_1604926918_267b8c81a2.PlaylistManager.action.SAVE", null, this, Podcast_1604926918_267b8c81a2_PlaylistManager.class);
      intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", "Podcast_1604926918_267b8c81a2_playlist.json");
      Podcast_1604926918_267b8c81a2_PlaylistManager.setCurrentPlaylist(playlist);
      startService(intent);
   }

   /**
    * Wraps the play intent for later use, for example when a download finishes. Flags of 0 mean an
    * existing PendingIntent with the same request code and intent is returned with its old extras,
    * so the caller passes a fresh code from RequestCodes.next() for each track.
    */
   static PendingIntent createPlayPendingIntent(Context context, Playlist playlist, int trackIndex, String title, int requestCode) {
      return PendingIntent.getService(context, requestCode, createPlayIntent(context, playlist, trackIndex, title), 0);
   }

   /**
    * Builds a play request that the audio service can act on without this activity: track index,
    * player type 2, the playlist id when there is a playlist, the manager's action prefix, an
    * optional non-empty title, and a nested pending intent that reloads this screen's playlist
    * file.
    */
   private static Intent createPlayIntent(Context context, Playlist playlist, int trackIndex, String title) {
      Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, context, AudioService.class);
      intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
      intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
      if (playlist != null) {
         intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_ID", playlist.id);
      }

      intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_MANAGER_PREFIX", Podcast_1604926918_267b8c81a2_PlaylistManager.getActionPrefix());
      if (title != null && !title.isEmpty()) {
         intent.putExtra("com.mivorio.dev468896.app500418.extra.TITLE", title);
      }

      Intent loadIntent = Podcast_1604926918_267b8c81a2_PlaylistManager.createLoadIntent(context, "Podcast_1604926918_267b8c81a2_playlist.json");
      intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(context, RequestCodes.next(), loadIntent, 0));
      return intent;
   }

   /**
    * Builds share text as title, details in brackets, then uri, wrapped in R.string.listening_to.
    * Example: title "Ep 5", artist "Ann", album "Live", no date gives "Ep 5 (Ann, Live) " followed
    * by the uri. With no title only the uri is used, and a null item gives the format with an
    * empty argument.
    */
   private String buildListeningText(AudioItem item) {
      String text = "";
      if (item != null) {
         String title = item.title;
         if (title != null && title.length() > 0) {
            String artist = item.artist;
            String album = item.album;
            String date = item.date;
            boolean hasArtist = artist != null && artist.length() > 0;
            boolean hasAlbum = album != null && album.length() > 0;
            boolean hasDate = date != null && date.length() > 0;
            // Brackets are added only when at least one of artist, album or date is present; a
            // title alone is used as it stands.
            if (hasArtist || hasAlbum || hasDate) {
               String details = title + " (";
               if (hasArtist) {
                  details = details + artist;
                  if (hasAlbum) {
                     details = details + ", " + album;
                  }

                  if (hasDate) {
                     Date parsed = DateParser.parse(date);
                     details = details + ", " + DateUtils.formatDateTime(this, parsed.getTime(), 524304);
                  }
               } else if (!hasAlbum) {
                  if (hasDate) {
                     Date parsed = DateParser.parse(date);
                     details = details + DateUtils.formatDateTime(this, parsed.getTime(), 524304);
                  }
               } else {
                  details = details + album;
                  if (hasDate) {
                     Date parsed = DateParser.parse(date);
                     details = details + ", " + DateUtils.formatDateTime(this, parsed.getTime(), 524304);
                  }
               }

               title = details + ")";
            }

            // The title is non-empty on this branch, so a single space always separates it from
            // the uri.
            text = (title.length() > 0 ? title + " " : title) + item.uri;
         } else {
            String uri = item.uri;
            if (uri != null && uri.length() > 0) {
               text = item.uri;
            }
         }
      }

      return getString(R.string.listening_to, text);
   }

   /**
    * Asks the manager service to load this screen's saved playlist file, older than maxAge
    * milliseconds being too old. The answer arrives at PlaylistManagerReceiver: LOADED replaces
    * the playlist and NOT_LOADED starts an expansion.
    */
   private void loadPlaylist(long maxAge) {
      Intent intent = new Intent("com.mivorio.dev468896.app500418.Podcast_1604926918_267b8c81a2.PlaylistManager.action.LOAD", null, this, Podcast_1604926918_267b8c81a2_PlaylistManager.class);
      intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", "Podcast_1604926918_267b8c81a2_playlist.json");
      intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
      startService(intent);
   }

   /**
    * Clears the fetch fields first so a recreation does not restart the fetch, then posts to the
    * handler: drop the progress dialog, fill the fields, reset the scroll to the top and show
    * dialog 2.
    */
   private void showTrackInfo(final AudioItem item, final DownloadResult metadata) {
      infoTask = null;
      pendingItem = null;
      if (handler != null) {
         handler.post(new Runnable() {
            @Override
            public final void run() {
               // removeDialog rather than dismissDialog, so the next showDialog(3) builds a fresh
               // progress dialog through onCreateDialog.
               removeDialog(3);
               setTrackInfo(item, metadata);
               trackInfoScrollY = 0;
               showingTrackInfo = true;
               showDialog(2);
               isNewHtml(item.uri);
            }
         });
      }
   }

   /**
    * Applies the mode to the service and to the playlist, then stores its enum name under
    * REPEAT_MODE in a private preferences file. A toast appears only for a non-empty message; the
    * options menu passes null, so menu changes are silent.
    */
   private void setRepeatMode(Playlist.RepeatMode repeatMode, String message) {
      if (audioService != null) {
         audioService.setRepeatMode(repeatMode);
      }

      if (playlist != null) {
         playlist.repeatMode = repeatMode;
      }

      SharedPreferences preferences = getSharedPreferences("com.mivorio.dev468896.app500418.SoundBoardActivity", Context.MODE_PRIVATE);
      if (preferences != null) {
         SharedPreferences.Editor editor = preferences.edit();
         if (editor != null) {
            editor.putString("REPEAT_MODE", repeatMode.name());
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

   // Fills the track info fields from the item and, for live streams, the station status.
   private void setTrackInfo(AudioItem item, DownloadResult metadata) {
      String shoutcastInfo;
      // The empty result is compared by identity. Example: item title "Radio One" and song title
      // "Tune" give "Radio One", a blank line, then "Tune" as the title, and the five status lines
      // become the station text.
      if (metadata != null && metadata != DownloadResult.empty()) {
         String lineSeparator = System.getProperty("line.separator");
         trackInfoTitle = metadata.getSongTitle().length() > 0 ? item.title + lineSeparator + lineSeparator + metadata.getSongTitle() : item.title;
         shoutcastInfo = new StringBuilder()
               .append(getString(metadata.online != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline)).append(lineSeparator)
               .append(getString(R.string.metadata_current_listeners, Integer.valueOf(metadata.currentListeners), Integer.valueOf(metadata.uniqueListeners))).append(lineSeparator)
               .append(getString(R.string.metadata_peak_listeners, Integer.valueOf(metadata.peakListeners))).append(lineSeparator)
               .append(getString(R.string.metadata_max_listeners, Integer.valueOf(metadata.maxListeners))).append(lineSeparator)
               .append(getString(R.string.metadata_bitrate, Integer.valueOf(metadata.bitrate))).toString();
      } else {
         trackInfoTitle = item.title;
         shoutcastInfo = "";
      }

      trackInfoShoutcast = shoutcastInfo;
      // This method sets artist, album and year to empty strings, so onPrepareDialog hides those
      // three sections after it runs.
      trackInfoArtist = "";
      trackInfoAlbum = "";
      trackInfoYear = "";
      trackInfoDescription = item.description;
   }

   /**
    * The same listener handles both buttons and tells them apart by the button value; dismissing
    * with back goes to cancelListener instead.
    */
   private void showConfirmDialog(String message, DialogInterface.OnClickListener listener, DialogInterface.OnCancelListener cancelListener) {
      new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).setOnCancelListener(cancelListener).create().show();
   }

   /**
    * False for a null cache or a null or empty file name; otherwise checks whether a file exists
    * at the path the cache service gives for that name.
    */
   private boolean cachedFileExists(AudioCacheService cache, String fileName) {
      return cache != null && fileName != null && fileName.length() > 0 && new File(cache.getFilePath(fileName)).exists();
   }

   /**
    * False for a null uri, and also when the uri equals the one stored in lastBadHtml.
    */
   private boolean isNewHtml(String uri) {
      return uri != null && !uri.equals(lastBadHtml);
   }

   /**
    * Records the request, then asks for external storage write permission if it is missing: after
    * a rationale dialog when the platform advises one, otherwise directly. The group is used as
    * the request code, so onRequestPermissionsResult finishes the job. With permission already
    * granted it sets the sound at once and clears the request.
    */
   private void requestSoundPermission(int group, int itemIndex) {
      pendingPermissionGroup = group;
      pendingPermissionItem = itemIndex;
      if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != 0) {
         if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
            showConfirmDialog(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
               @Override
               public final void onClick(DialogInterface dialog, int which) {
                  // A value of -1 goes on to request the permission; -2, any other value and a
                  // cancel all forget the pending request.
                  switch (which) {
                     case -2:
                        pendingPermissionGroup = -1;
                        pendingPermissionItem = -1;
                        return;
                     case -1:
                        // The stored group is used as the request code, since this listener runs
                        // after the method has returned.
                        ActivityCompat.requestPermissions(Podcast_1604926918_267b8c81a2.this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, pendingPermissionGroup);
                        return;
                     default:
                        pendingPermissionGroup = -1;
                        pendingPermissionItem = -1;
                  }
               }
            }, new DialogInterface.OnCancelListener() {
               @Override
               public final void onCancel(DialogInterface dialog) {
                  pendingPermissionGroup = -1;
                  pendingPermissionItem = -1;
               }
            });
            return;
         }

         ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, group);
         return;
      }

      // Maps group to RingtoneManager type: 1 to ringtone (1), 2 to notification (2), 3 to alarm
      // (4). Any other group sets nothing but still clears the request.
      switch (group) {
         case 1:
            setSound(itemIndex, 1);
            break;
         case 2:
            setSound(itemIndex, 2);
            break;
         case 3:
            setSound(itemIndex, 4);
            break;
         default:
            break;
      }

      pendingPermissionGroup = -1;
      pendingPermissionItem = -1;
   }

   // Hands the freshly loaded playlist to the service, keeping the service's current track.
   private void syncWithServicePlaylist(Playlist newPlaylist) {
      if (audioService != null && newPlaylist != null) {
         Playlist servicePlaylist = audioService.getPlaylist();
         if (servicePlaylist != null) {
            Playlist.prepare();
            // If the service's playlist does not match the old playlist, the new one must still be
            // the same playlist as the service's, or nothing is handed over.
            if (!servicePlaylist.matches((Object) playlist)) {
               if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
                  return;
               }

               // The service's index is kept only if the new list has the same item there.
               // Example: a refreshed feed adds an episode at the top, so index 3 now holds
               // another episode; the search by item, then by uri, finds the playing one at 4.
               int index = servicePlaylist.getCurrentIndex();
               if (index == -1 || !AudioItem.areSame(newPlaylist.getItem(index), audioService.getCurrentItem())) {
                  AudioItem currentItem = audioService.getCurrentItem();
                  if (currentItem != null) {
                     index = newPlaylist.indexOf(currentItem);
                     if (index == -1) {
                        index = newPlaylist.indexOfUri(currentItem.uri);
                     }
                  } else {
                     index = -1;
                  }
               }

               // An index of -1 or one outside the new list leaves the new playlist's own current
               // index as it was.
               if (newPlaylist.isValidIndex(index)) {
                  newPlaylist.setCurrentIndex(index);
               }
            }

            // Copies the player's state so rows drawn from the new playlist show what is really
            // playing.
            newPlaylist.state = audioService.getState();
         }

         // Reached when the service has no playlist or when it passed the checks above; the
         // service then plays from the new instance.
         audioService.setPlaylist(newPlaylist);
         audioService.playerType = 2;
      }
   }

   /**
    * Looks the view up only when it is not cached; playTrack and onStop set the cached view to
    * null so the next call finds the current one.
    */
   private void setTrackTitle(String text) {
      statusText = text;
      if (trackTitleView == null) {
         trackTitleView = (TextView) findViewById(R.id.track_title);
      }

      if (trackTitleView != null) {
         trackTitleView.setText(text);
      }
   }

   /**
    * Records the request and asks for confirmation; OK opens the system screen to manage write
    * settings for this package with request code 50, and onActivityResult continues from there.
    * -2, other values and cancel forget the request.
    */
   private void requestWriteSettingsPermission(int group, int itemIndex) {
      pendingPermissionGroup = group;
      pendingPermissionItem = itemIndex;
      showConfirmDialog(getString(R.string.write_settings_permission_request), new DialogInterface.OnClickListener() {
         @Override
         public final void onClick(DialogInterface dialog, int which) {
            switch (which) {
               case -2:
                  pendingPermissionGroup = -1;
                  pendingPermissionItem = -1;
                  return;
               case -1:
                  Intent intent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS");
                  intent.setData(Uri.parse("package:com.mivorio.dev468896.app500418"));
                  startActivityForResult(intent, 50);
                  return;
               default:
                  pendingPermissionGroup = -1;
                  pendingPermissionItem = -1;
            }
         }
      }, new DialogInterface.OnCancelListener() {
         @Override
         public final void onCancel(DialogInterface dialog) {
            pendingPermissionGroup = -1;
            pendingPermissionItem = -1;
         }
      });
   }

   private static String formatTime(int milliseconds) {
      return FormatUtils.formatMilliseconds(milliseconds);
   }

   /**
    * Checks in order: external storage mounted, a playlist, a valid index, not a live stream, and
    * a telephony device when setting a ringtone. Each failure shows a long toast; otherwise the
    * item, its folder and the type go to SetRingtoneService.
    */
   private void setSound(int index, int type) {
      if (isExternalStorageMounted()) {
         if (playlist != null) {
            AudioItem item;
            if (playlist.isValidIndex(index)) {
               item = playlist.getItem(index);
            } else {
               item = null;
            }

            if (item != null) {
               if (item.type.isLiveStream()) {
                  Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getSoundTypeName(type)), Toast.LENGTH_LONG).show();
                  return;
               }

               // Example: a tablet without a phone can still get a notification or alarm sound,
               // but type 1, a ringtone, is refused here.
               if (!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE) {
                  Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                  return;
               }

               Intent intent = new Intent(this, SetRingtoneService.class);
               intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.AUDIO_ITEM", item);
               intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
               intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_TYPE", type);
               startService(intent);
               return;
            }

            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            return;
         }

         Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
         return;
      }

      Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(type)), Toast.LENGTH_LONG).show();
   }

   /**
    * Moves the playlist cursor, takes the item from the adapter, and gives the service this
    * playlist before sending the play request. Example: a cached position of 90000 ms is sent as
    * SEEK_TO 90000 so the episode resumes there; a negative value sends no seek. Without an
    * adapter or a service nothing is played.
    */
   private void playTrack(int index) {
      if (playlist != null) {
         playlist.setCurrentIndex(index);
      }

      PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
      AudioItem item;
      if (adapter != null) {
         item = adapter.getItem(index);
      } else {
         item = null;
      }

      if (item != null && audioService != null) {
         audioService.setPlaylist(playlist);
         audioService.playerType = 2;
         audioService.setAutoPlay(true);
         Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
         intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", index);
         if (audioCacheService != null) {
            int resumePosition = audioCacheService.getPosition(item.uri);
            if (resumePosition >= 0) {
               intent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", resumePosition);
            }
         }

         startService(intent);
         // Forces setTrackTitle to look the title view up again after the track changes.
         trackTitleView = null;
         // If the service is not bound yet, binds with the same intent; audioConnection then
         // finishes the setup.
         if (!audioBound2) {
            audioBinding = true;
            bindService(intent, audioConnection, 1);
         }
      }
   }

   /**
    * Only the three RingtoneManager types are accepted; any other value throws
    * IllegalArgumentException. Callers in this class pass only 1, 2 and 4.
    */
   private String getSoundTypeName(int type) {
      int resId;
      if (type != RingtoneManager.TYPE_ALARM) {
         switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
               resId = R.string.ringtone;
               break;
            case RingtoneManager.TYPE_NOTIFICATION:
               resId = R.string.notification_sound;
               break;
            default:
               throw new IllegalArgumentException("Invalid type: ".concat(String.valueOf(type)));
         }
      } else {
         resId = R.string.alarm_sound;
      }

      return getString(resId);
   }

   /**
    * Looks the time view up only once; setting text does nothing while the layout has no such
    * view.
    */
   private void setCurrentTimeText(String text) {
      if (currentTimeView == null) {
         currentTimeView = (TextView) findViewById(R.id.time_current);
      }

      if (currentTimeView != null) {
         currentTimeView.setText(text);
      }
   }

   /**
    * An AsyncTask can be executed only once, so a new task is created on each call: when either
    * service connects and when the cache reports one of this screen's files loaded.
    */
   private void startCacheRefreshTask() {
      cacheRefreshTask = new CacheRefreshTask();
      if (cacheRefreshTask != null) {
         cacheRefreshTask.execute(new Void[0]);
      }
   }

   private static String getEventName() {
      return "Podcast".toLowerCase() + "_event";
   }

   /**
    * Places an empty manual playlist shell with this screen's id, repeat off and the episode
    * activity name in the manager's slot, then sends the resource array ids and file name, asking
    * for a save after expanding. The result arrives as PLAYLIST_EXPANDED or as ERROR, and the
    * refresh action shows progress in the meantime.
    */
   private void expandPlaylist() {
      Intent intent = new Intent("com.mivorio.dev468896.app500418.Podcast_1604926918_267b8c81a2.PlaylistManager.action.EXPAND", null, getApplicationContext(), Podcast_1604926918_267b8c81a2_PlaylistManager.class);
      Playlist.PlaylistExpander builder = new Playlist.PlaylistExpander(this);
      builder.id = "Podcast_1604926918_267b8c81a2/podcast_playlist_210";
      builder.source = Playlist.PlaylistSource.MANUAL;
      builder.shuffleMode = getShuffleMode();
      builder.repeatMode = Playlist.RepeatMode.OFF;
      builder.activityClassName = "com.mivorio.dev468896.app500418.Podcast_1604926918_267b8c81a2_Episode";
      Podcast_1604926918_267b8c81a2_PlaylistManager.setCurrentPlaylist(builder.build());
      intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILES_RES_ID", R.array.Podcast_1604926918_267b8c81a2_track_files);
      intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TITLES_RES_ID", R.array.Podcast_1604926918_267b8c81a2_track_titles);
      intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Podcast_1604926918_267b8c81a2_track_descriptions);
      intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Podcast_1604926918_267b8c81a2_track_types);
      intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", "Podcast_1604926918_267b8c81a2_playlist.json");
      intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
      startService(intent);
      showRefreshButton();
   }

   /**
    * Creates the adapter on first use, otherwise gives it the new playlist and, when bound, the
    * cache; then restores the scroll position. Auto-play runs only when both the playlist and the
    * service exist.
    */
   private void refreshAdapter() {
      if (recyclerView == null) {
         return;
      }

      if (recyclerView.getAdapter() == null) {
         recyclerView.setAdapter(new PlaylistAdapter2(this, this, this, playlist, audioCacheService, R.layout.podcast_list_row_podcast_1604926918_267b8c81a2));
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
         if (autoPlayIndex >= 0) {
            boolean isCurrentPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
            // Plays when the service is stopped, or paused on another playlist. Example: paused on
            // this playlist with AutoPlayTrack 2, nothing starts, yet the index is still reset to
            // -1.
            if (audioService.isStopped() || audioService.isPaused() && !isCurrentPlaylist) {
               playTrack(autoPlayIndex);
            }

            autoPlayIndex = -1;
         } else {
            if (!autoPlayPending) {
               return;
            }

            boolean isCurrentPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
            if (audioService.isStopped() || audioService.isPaused() && !isCurrentPlaylist) {
               playTrack(0);
            }
         }

         autoPlayPending = false;
      }
   }

   private Playlist.ShuffleMode getShuffleMode() {
      Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
      if (shuffleMode == null) {
         if (playlist != null) {
            shuffleMode = playlist.shuffleMode;
         } else if (audioService != null) {
            shuffleMode = audioService.getShuffleMode();
         } else {
            shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
         }
      }

      return shuffleMode;
   }

   /**
    * Scrolls to the index stored under "listIndex" in this activity's preferences, or to 0 when
    * none was saved.
    */
   private void restoreScrollPosition() {
      SharedPreferences preferences = getPreferences(0);
      if (preferences != null) {
         int listIndex = preferences.getInt("listIndex", 0);
         if (layoutManager != null) {
            layoutManager.scrollToPosition(listIndex);
         }
      }
   }

   /**
    * Stores the first completely visible row, 0 when none is fully visible, together with the
    * playlist's state name and current track. Called from onPause and before a refresh expands the
    * playlist.
    */
   private void saveScrollPosition() {
      if (layoutManager != null) {
         int firstVisible = layoutManager.findFirstCompletelyVisibleItemPosition();
         if (firstVisible == -1) {
            firstVisible = 0;
         }

         SharedPreferences preferences = getPreferences(0);
         if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
               editor.putInt("listIndex", firstVisible);
               if (playlist != null) {
                  editor.putString("playerState", playlist.state.name());
                  editor.putInt("currentTrack", playlist.getCurrentIndex());
               }

               editor.commit();
            }
         }
      }
   }

   /**
    * True only when the service is bound and holds the same playlist as this screen.
    */
   private boolean isPlayingPlaylist() {
      return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
   }

   /**
    * Before API 23 no runtime grant exists for system settings, so the answer is true.
    */
   private boolean canWriteSettings() {
      return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? Settings.System.canWrite(this) : true;
   }

   /**
    * A missing TelephonyManager counts as telephony; otherwise any phone type other than 0 does.
    */
   private boolean hasTelephony() {
      TelephonyManager telephonyManager = (TelephonyManager) getSystemService("phone");
      return telephonyManager == null || telephonyManager.getPhoneType() != 0;
   }

   private static boolean isExternalStorageMounted() {
      return "mounted".equals(Environment.getExternalStorageState());
   }

   /**
    * Expands the refresh action view when the menu item exists; otherwise sets
    * startProgressWhenReady so onCreateOptionsMenu expands it later.
    */
   private void showRefreshButton() {
      boolean startWhenReady;
      if (refreshMenuItem != null) {
         MenuItemCompat.expandActionView(refreshMenuItem);
         startWhenReady = false;
      } else {
         startWhenReady = true;
      }

      startProgressWhenReady = startWhenReady;
   }

   @Override
   protected final void applyColors(int index, int unused) {
      if (index != -1) {
         audioBound = index;
      }
   }

   /**
    * Only a valid index gets a menu. Cache and playback entries are added only while the cache
    * service is bound, and share is added either way. Each entry uses the row index as its item id
    * and a group id that onContextItemSelected switches on.
    */
   @Override
   public final void onCreateItemContextMenu(ContextMenu menu, int index) {
      if (playlist != null && playlist.isValidIndex(index)) {
         AudioItem item = playlist.getItem(index);
         if (item != null) {
            menu.setHeaderTitle(item.title);
         } else {
            menu.setHeaderTitle(R.string.audio_context_menu_title);
         }

         if (audioCacheService != null) {
            boolean isCurrentTrack = true;
            // Remote items not yet cached get download, cancel, stream, pause, stop and rewind
            // entries; local or cached items fall to the branch further down.
            if (item != null && item.isRemote() && !item.isLocalFile() && !audioCacheService.isCached(item.uri)) {
               if (allowCacheDownload) {
                  String uri = item.uri;
                  CacheItem.CacheStatus status;
                  boolean canDownload;
                  // Downloading is offered unless the item is queued, downloading, downloaded or
                  // playing. Example: status NONE offers both entries, while STREAMING offers only
                  // "download".
                  if (audioCacheService != null && (status = audioCacheService.getStatus(uri)) != CacheItem.CacheStatus.QUEUED
                        && status != CacheItem.CacheStatus.DOWNLOADING && status != CacheItem.CacheStatus.DOWNLOADED
                        && status != CacheItem.CacheStatus.PLAYING) {
                     canDownload = true;
                  } else {
                     canDownload = false;
                  }

                  if (canDownload) {
                     if (audioCacheService.getStatus(item.uri) != CacheItem.CacheStatus.STREAMING) {
                        menu.add(11, index, 0, R.string.audio_context_menu_download_and_play);
                     }

                     menu.add(12, index, 0, R.string.audio_context_menu_download);
                  }
               }

               String downloadingUri = item.uri;
               if (audioCacheService != null && audioCacheService.getStatus(downloadingUri) == CacheItem.CacheStatus.DOWNLOADING) {
                  menu.add(13, index, 0, R.string.audio_context_menu_cancel_download);
               }

               String streamUri = item.uri;
               CacheItem.CacheStatus streamStatus;
               boolean canStream;
               // Streaming is offered unless the item is already streaming, downloading,
               // downloaded or playing.
               if (audioCacheService != null && (streamStatus = audioCacheService.getStatus(streamUri)) != CacheItem.CacheStatus.STREAMING
                     && streamStatus != CacheItem.CacheStatus.DOWNLOADING && streamStatus != CacheItem.CacheStatus.DOWNLOADED
                     && streamStatus != CacheItem.CacheStatus.PLAYING) {
                  canStream = true;
               } else {
                  canStream = false;
               }

               if (canStream) {
                  menu.add(14, index, 0, R.string.audio_context_menu_stream);
               }

               // isCurrentTrack stays true only when the service is bound, on this playlist and at
               // this index, so the later calls on audioService cannot meet a null.
               if (!(audioService != null && playlist.isSamePlaylist(audioService.getPlaylist())) || !playlist.isCurrentIndex(index)) {
                  isCurrentTrack = false;
               }

               if (isCurrentTrack && audioService.isPlaying()) {
                  menu.add(16, index, 0, R.string.audio_context_menu_pause);
               }

               if (isCurrentTrack && (audioService.isPlaying() || audioService.isPaused())) {
                  menu.add(17, index, 0, R.string.audio_context_menu_stop);
                  if (audioService != null && audioService.getPosition() > 0) {
                     menu.add(18, index, 0, R.string.audio_context_menu_rewind);
                  }
               } else if (audioCacheService.getPosition(item.uri) > 0) {
                  menu.add(18, index, 0, R.string.audio_context_menu_rewind);
               }
            } else {
               // Unlike the remote branch, this one reads the playlist's stored state rather than
               // asking the service.
               if (!(audioService != null && playlist.isSamePlaylist(audioService.getPlaylist())) || !playlist.isCurrentIndex(index)) {
                  isCurrentTrack = false;
               }

               AudioService.PlaybackState state = playlist.state;
               // Play is offered unless this row is current and its state is Playing; pause
               // appears while Playing or Preparing, and stop for any state other than Stopped.
               if (!isCurrentTrack || state != AudioService.PlaybackState.Playing) {
                  menu.add(15, index, 0, R.string.audio_context_menu_play);
               }

               if (isCurrentTrack) {
                  if (state == AudioService.PlaybackState.Playing || state == AudioService.PlaybackState.Preparing) {
                     menu.add(16, index, 0, R.string.audio_context_menu_pause);
                  }

                  if (state != AudioService.PlaybackState.Stopped) {
                     menu.add(17, index, 0, R.string.audio_context_menu_stop);
                  }

                  if (audioService != null && audioService.getPosition() > 0) {
                     menu.add(18, index, 0, R.string.audio_context_menu_rewind);
                  }
               } else if (audioCacheService.getPosition(item.uri) > 0) {
                  menu.add(18, index, 0, R.string.audio_context_menu_rewind);
               }

               // Deleting is offered only when a cached copy of the item exists.
               if (item != null && audioCacheService.isCached(item.uri)) {
                  menu.add(19, index, 0, R.string.audio_context_menu_delete);
               }
            }
         }

         if (shareEnabled) {
            menu.add(4, index, 0, R.string.audio_context_menu_share);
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
      return "Podcast";
   }

   /**
    * Negative indexes are ignored. The episode screen gets the index in its intent and the
    * playlist through the manager's static slot; clearing the top reuses a running episode screen,
    * and the launch goes through an interstitial ad.
    */
   @Override
   public final void onItemClick(int index) {
      if (index < 0) {
         return;
      }

      Intent intent = new Intent(this, Podcast_1604926918_267b8c81a2_Episode.class);
      intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      intent.putExtra("TRACK_INDEX", index);
      Podcast_1604926918_267b8c81a2_PlaylistManager.setCurrentPlaylist(playlist);
      AdLoader.showInterstitial(this, new IntentLauncher(this, intent));
   }

   @Override
   protected final String getActivityTitle() {
      return getString(R.string.Podcast_1604926918_267b8c81a2_activity_title);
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

   /**
    * Request code 50 is the return from the write settings screen. If writing is now allowed and a
    * request is waiting, it goes on to the storage permission; if not, the request is forgotten.
    * The superclass sees every result.
    */
   @Override
   public void onActivityResult(int requestCode, int resultCode, Intent data) {
      if (requestCode == 50) {
         if (canWriteSettings()) {
            if (pendingPermissionGroup != -1 && pendingPermissionItem != -1) {
               requestSoundPermission(pendingPermissionGroup, pendingPermissionItem);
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

   /**
    * Play sends the current index, or 0 with no playlist. When the service is on this playlist,
    * prev and next go to the service; otherwise only the local cursor moves and the rows are
    * redrawn, and a missing playlist shows a toast.
    */
   @Override
   public void onClick(View view) {
      if (view != null) {
         int id = view.getId();
         if (id == R.id.play) {
            if (audioService != null) {
               audioService.setPlaylist(playlist);
               audioService.playerType = 2;
               Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
               intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
               intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
               startService(intent);
               getEventName();
               getString(R.string.Podcast_1604926918_267b8c81a2_activity_title);
            }
         } else if (id == R.id.pause) {
            if (audioService != null) {
               startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
            }
         } else if (id == R.id.stop) {
            if (audioService != null) {
               startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
            }
         } else if (id == R.id.prev) {
            if (isPlayingPlaylist()) {
               startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
               return;
            }

            if (playlist != null) {
               playlist.previous();
               RecyclerView.Adapter adapter = recyclerView.getAdapter();
               if (adapter != null) {
                  adapter.notifyDataSetChanged();
               }
               return;
            }

            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
         } else if (id == R.id.next) {
            if (isPlayingPlaylist()) {
               startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
               return;
            }

            if (playlist != null) {
               playlist.next(Playlist.AdvanceReason.MANUAL);
               RecyclerView.Adapter adapter = recyclerView.getAdapter();
               if (adapter != null) {
                  adapter.notifyDataSetChanged();
               }
               return;
            }

            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
         } else if (id == R.id.indicator_shuffle) {
            if (getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) {
               Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SHUFFLE;
               getString(R.string.audio_shuffle_is_on);
               return;
            }

            Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
            getString(R.string.audio_shuffle_is_off);
         } else if (id == R.id.indicator_repeat) {
            Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
            switch (repeatMode) {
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
   }

   /**
    * An item id of -1 goes to the superclass; otherwise the item id is the row index and the group
    * id selects the action.
    */
   @Override
   public boolean onContextItemSelected(MenuItem item) {
      int itemId = item.getItemId();
      if (itemId == -1) {
         return super.onContextItemSelected(item);
      }

      int groupId = item.getGroupId();
      // Starts track info: the item waits in pendingItem and showDialog(3) brings up the progress
      // dialog, whose onPrepareDialog starts the fetch.
      if (groupId == 6) {
         if (playlist != null) {
            AudioItem audioItem = playlist.getItem(itemId);
            if (audioItem != null) {
               pendingItem = audioItem;
               showDialog(3);
            }
         }
         return true;
      }

      // Groups 1 to 3 set a sound only when that kind is enabled: the write settings grant is
      // checked first, then the storage permission.
      switch (groupId) {
         case 1:
            if (ringtoneEnabled) {
               if (canWriteSettings()) {
                  requestSoundPermission(1, itemId);
               } else {
                  requestWriteSettingsPermission(1, itemId);
               }
            }
            break;
         case 2:
            if (notificationEnabled) {
               if (canWriteSettings()) {
                  requestSoundPermission(2, itemId);
               } else {
                  requestWriteSettingsPermission(2, itemId);
               }
            }
            break;
         case 3:
            if (alarmEnabled) {
               if (canWriteSettings()) {
                  requestSoundPermission(3, itemId);
               } else {
                  requestWriteSettingsPermission(3, itemId);
               }
            }
            break;
         case 4:
            if (shareEnabled) {
               Intent shareIntent = null;
               if (playlist != null) {
                  AudioItem audioItem = playlist.getItem(itemId);
                  if (audioItem != null) {
                     String text = buildListeningText(audioItem);
                     // Falls back to the activity title in the listening format when the built
                     // text is empty.
                     String shareText = text.length() == 0 ? getString(R.string.listening_to, ActivityUtils.getActivityTitle(this, selectedIndex)) : text;
                     shareIntent = new Intent("android.intent.action.SEND");
                     shareIntent.setType("text/plain");
                     shareIntent.putExtra("android.intent.extra.TEXT", shareText);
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
         case 11:
            if (playlist != null) {
               AudioItem audioItem = playlist.getItem(itemId);
               if (audioItem != null && audioItem.isRemote() && !audioItem.type.isLiveStream()) {
                  // A fresh request code keeps the pending play intents for different tracks
                  // apart.
                  int requestCode = RequestCodes.next();
                  PendingIntent playIntent = createPlayPendingIntent(this, playlist, itemId, audioItem.title, requestCode);
                  if (playIntent != null) {
                     // With the cache bound, it gets the play intent directly; otherwise a
                     // DOWNLOAD intent starts the cache service with auto-play and the same
                     // pending intent.
                     if (audioCacheService != null) {
                        audioCacheService.download(audioItem.uri, false, true, playIntent);
                     } else {
                        Intent downloadIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                        downloadIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", audioItem.uri);
                        downloadIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", true);
                        downloadIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY_INTENT", playIntent);
                        startService(downloadIntent);
                     }

                     getEventName();
                     getString(R.string.Podcast_1604926918_267b8c81a2_activity_title);
                     break;
                  }

                  Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
               }
            }
            break;
         case 12:
            if (playlist != null) {
               AudioItem audioItem = playlist.getItem(itemId);
               if (audioItem != null && audioItem.isRemote() && !audioItem.type.isLiveStream()) {
                  // Same as above without auto-play; live streams and local items are skipped.
                  if (audioCacheService == null) {
                     Intent downloadIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                     downloadIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", audioItem.uri);
                     downloadIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
                     startService(downloadIntent);
                  } else {
                     audioCacheService.download(audioItem.uri, false);
                  }
               }
            }
            break;
         case 13:
            if (playlist != null && audioCacheService != null) {
               AudioItem audioItem = playlist.getItem(itemId);
               if (audioItem != null) {
                  audioCacheService.cancelDownload(audioItem.uri);
               }
            }
            break;
         case 14:
         case 15:
            playTrack(itemId);
            getEventName();
            getString(R.string.Podcast_1604926918_267b8c81a2_activity_title);
            break;
         case 16:
            // Pause and stop act only when the row is the service's current track on this
            // playlist.
            if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(itemId)) {
               audioService.playerType = 2;
               audioService.setAutoPlay(true);
               startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
            }
            break;
         case 17:
            if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(itemId)) {
               audioService.playerType = 2;
               audioService.setAutoPlay(true);
               startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
            }
            break;
         case 18:
            if (audioService != null && playlist != null) {
               boolean rewound = false;
               // The current track is sought to 0 in the player and its saved cache position
               // cleared; another row only has its saved position cleared. Rows are redrawn only
               // when something was reset.
               if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(itemId)) {
                  audioService.playerType = 2;
                  audioService.setAutoPlay(true);
                  audioService.seekTo(0);
                  if (audioCacheService != null) {
                     audioCacheService.setPosition(playlist.getUri(itemId), 0);
                  }

                  rewound = true;
               } else if (audioCacheService != null) {
                  audioCacheService.setPosition(playlist.getUri(itemId), 0);
                  rewound = true;
               }

               if (rewound) {
                  RecyclerView.Adapter adapter = recyclerView.getAdapter();
                  if (adapter != null) {
                     adapter.notifyDataSetChanged();
                  }
               }
            }
            break;
         case 19:
            if (playlist != null) {
               AudioItem audioItem = playlist.getItem(itemId);
               if (audioItem != null) {
                  // Without a bound cache a DELETE intent starts the service; the DELETED
                  // broadcast then raises a toast if the uri is in this playlist.
                  if (audioCacheService == null) {
                     Intent deleteIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                     deleteIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", audioItem.uri);
                     startService(deleteIntent);
                  } else {
                     audioCacheService.delete(audioItem.uri);
                  }
               }
            }
            break;
         default:
            return super.onContextItemSelected(item);
      }

      return true;
   }

   /**
    * Restores dialog and refresh state, then gets the playlist: built at once from resource
    * arrays, or loaded through the manager. Binding happens later in onStart.
    */
   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      broadcastManager = LocalBroadcastManager.getInstance(this);
      setActivityTitle(R.string.Podcast_1604926918_267b8c81a2_activity_title);
      recyclerView = (RecyclerView) findViewById(R.id.recycler);
      recyclerView.setHasFixedSize(true);
      layoutManager = new LinearLayoutManager(this);
      recyclerView.setLayoutManager(layoutManager);
      boolean restoringTrackInfo;
      if (savedInstanceState != null) {
         restoringTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
         showingTrackInfo = restoringTrackInfo;
         lastBadHtml = savedInstanceState.getString("LastBad7Html");
         pendingItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
         // A fetch in progress also counts as restoring track info, which affects the load max age
         // below.
         if (pendingItem != null) {
            restoringTrackInfo = true;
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

         startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
         refreshActionNeeded = savedInstanceState.getBoolean("NeedRefreshAction");
         playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
      } else {
         restoringTrackInfo = false;
      }

      Intent intent = getIntent();
      // The auto-play extra is read only on a fresh start, so recreation does not play the track
      // again.
      if (intent != null && savedInstanceState == null) {
         autoPlayIndex = intent.getIntExtra("AutoPlayTrack", -1);
         intent.getBooleanExtra("fromNotification", false);
      }

      autoPlayPending = false;
      // If the manager is already loading or expanding, no new load starts; its broadcast will
      // deliver the playlist.
      if (!Podcast_1604926918_267b8c81a2_PlaylistManager.isLoadingOrExpanding(this)) {
         playlistExpandable = Playlist.isExpandable(this, R.array.Podcast_1604926918_267b8c81a2_track_types, R.array.Podcast_1604926918_267b8c81a2_track_files);
         if (playlistExpandable) {
            refreshActionNeeded = true;
            // Normally a saved playlist up to 86400000 ms (one day) old is accepted; while the
            // track info dialog is being restored the max age is 0.
            loadPlaylist(!showingTrackInfo && !restoringTrackInfo ? 86400000L : 0L);
         } else {
            Playlist.PlaylistExpander builder = new Playlist.PlaylistExpander(this);
            builder.id = "Podcast_1604926918_267b8c81a2/podcast_playlist_210";
            Playlist.PlaylistExpander loaded = builder.addTracks(this, R.array.Podcast_1604926918_267b8c81a2_track_files, R.array.Podcast_1604926918_267b8c81a2_track_titles, R.array.Podcast_1604926918_267b8c81a2_track_descriptions, R.array.Podcast_1604926918_267b8c81a2_track_types);
            loaded.source = Playlist.PlaylistSource.MANUAL;
            loaded.shuffleMode = getShuffleMode();
            loaded.repeatMode = Playlist.RepeatMode.OFF;
            loaded.activityClassName = "com.mivorio.dev468896.app500418.Podcast_1604926918_267b8c81a2_Episode";
            playlist = loaded.build();
            // audioService is still null in a new instance, so this only sets up the list; any
            // auto-play waits for audioConnection.
            refreshAdapter();
         }
      } else {
         if (savedInstanceState == null) {
            // On a fresh start while the manager is busy, the flags are worked out from the
            // arrays; after recreation they come from the saved bundle.
            refreshActionNeeded = playlistExpandable = Playlist.isExpandable(this, R.array.Podcast_1604926918_267b8c81a2_track_types, R.array.Podcast_1604926918_267b8c81a2_track_files);
         }

         if (Podcast_1604926918_267b8c81a2_PlaylistManager.isExpanding(this)) {
            showRefreshButton();
         }
      }

      setVolumeControlStream(3);
      AdLoader.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));
      Display display = ((WindowManager) getSystemService("window")).getDefaultDisplay();
      if (display != null) {
         displayRotation = display.getRotation();
      }
   }

   /**
    * Dialog 2 inflates the track info layout once, and OK or cancel clear showingTrackInfo. Dialog
    * 3 is an indeterminate progress dialog whose cancel stops the fetch and removes the dialog, so
    * it is rebuilt on the next showDialog(3).
    */
   @Override
   protected Dialog onCreateDialog(int id) {
      Dialog dialog;
      switch (id) {
         case 2:
            trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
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
         case 3:
            ProgressDialog progressDialog = new ProgressDialog(this);
            dialog = progressDialog;
            progressDialog.setMessage(getString(R.string.getting_track_info));
            progressDialog.setIndeterminate(true);
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
               @Override
               public final void onCancel(DialogInterface dialogInterface) {
                  if (infoTask != null) {
                     infoTask.cancel(true);
                     infoTask = null;
                     pendingItem = null;
                     removeDialog(3);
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
    * Share becomes a permanent action with its icon, or is removed. The refresh item is kept only
    * when needed, and a refresh started before the menu existed gets its progress now.
    */
   @Override
   public boolean onCreateOptionsMenu(Menu menu) {
      MenuInflater menuInflater = getMenuInflater();
      menuInflater.inflate(R.menu.podcast_list_options_menu, menu);
      if (showShareAction) {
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

      if (refreshActionNeeded) {
         refreshMenuItem = menu.findItem(R.id.refresh);
         if (startProgressWhenReady) {
            showRefreshButton();
         }
      } else {
         refreshMenuItem = null;
         menu.removeItem(R.id.refresh);
      }

      return super.createOptionsMenu(menuInflater, menu);
   }

   /**
    * Stops any info fetch and drops the service reference before the activity goes away.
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
    * Go to current track opens the episode screen only when the service is on this playlist at a
    * real index, otherwise it shows a toast. Refresh saves the scroll position first so the list
    * can return there after expanding.
    */
   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
      switch (item.getItemId()) {
         case R.id.goto_current_track:
            if (playlist != null && audioService != null) {
               boolean isCurrentPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
               int currentIndex = playlist.getCurrentIndex();
               if (isCurrentPlaylist && currentIndex != -1) {
                  Intent intent = new Intent(this, Podcast_1604926918_267b8c81a2_Episode.class);
                  intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                  intent.putExtra("TRACK_INDEX", currentIndex);
                  Podcast_1604926918_267b8c81a2_PlaylistManager.setCurrentPlaylist(playlist);
                  startActivity(intent);
                  return true;
               }
            }

            Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
            return true;
         case R.id.preferences:
            startActivity(new Intent(this, PodcastPreferences.class));
            return true;
         case R.id.refresh:
            saveScrollPosition();
            expandPlaylist();
            getEventName();
            getString(R.string.Podcast_1604926918_267b8c81a2_activity_title);
            return true;
         case R.id.repeat_mode_all:
            if (playlist != null) {
               setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
               return true;
            }
            break;
         case R.id.repeat_mode_off:
            if (playlist != null) {
               setRepeatMode(Playlist.RepeatMode.OFF, null);
               return true;
            }
            break;
         case R.id.repeat_mode_single:
            if (playlist != null) {
               setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
               return true;
            }
            break;
         // With a prepared service the text is the now-playing line, unless it is the no-track
         // placeholder, plus the current uri; otherwise it is built from the playlist's current
         // item. Empty text falls back to the activity title.
         case R.id.share: {
            String text = "";
            if (audioService != null && audioService.isPrepared()) {
               String nowPlaying = audioService.getNowPlayingText();
               if (nowPlaying != null && nowPlaying.length() > 0 && !nowPlaying.equals(getString(R.string.no_track))) {
                  text = getString(R.string.listening_to, nowPlaying);
               }

               AudioItem currentItem = audioService.getCurrentItem();
               if (currentItem != null) {
                  if (text.length() > 0) {
                     text = text + " ";
                  }

                  text = text + currentItem.uri;
               }
            } else if (playlist != null && playlist.getCurrentIndex() != -1) {
               text = buildListeningText(playlist.getCurrentItem());
            }

            String shareText = text.length() == 0 ? getString(R.string.listening_to, ActivityUtils.getActivityTitle(this, selectedIndex)) : text;
            Intent shareIntent = new Intent("android.intent.action.SEND");
            shareIntent.setType("text/plain");
            shareIntent.putExtra("android.intent.extra.TEXT", shareText);
            startActivity(shareIntent);
            return true;
         }
         case R.id.shuffle_mode_off: {
            Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
            break;
         }
         case R.id.shuffle_mode_on: {
            Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SHUFFLE;
            break;
         }
         case R.id.stop:
            if (audioService != null) {
               startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
            }
            return true;
         default:
            break;
      }

      return super.onOptionsItemSelected(item);
   }

   /**
    * Saves the scroll position each time the screen leaves the foreground.
    */
   @Override
   public void onPause() {
      super.onPause();
      saveScrollPosition();
      retainedInstance = false;
   }

   /**
    * For dialog 2, each of the five fields shows its heading, line and text when non-empty and
    * hides all three otherwise. For dialog 3 it starts the right fetch for the pending item.
    */
   @Override
   protected void onPrepareDialog(int id, Dialog dialog) {
      super.onPrepareDialog(id, dialog);
      if (id == 2) {
         if (showingTrackInfo && trackInfoView != null) {
            TextView titleView = (TextView) trackInfoView.findViewById(R.id.title_text);
            if (titleView != null) {
               titleView.setText(trackInfoTitle != null && trackInfoTitle.length() > 0 ? trackInfoTitle : getString(R.string.track_has_no_title));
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
                  final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                  if (scrollView != null) {
                     // Posted so the scroll runs after layout, when the description's height is
                     // known.
                     scrollView.post(new Runnable() {
                        @Override
                        public final void run() {
                           scrollView.scrollTo(0, trackInfoScrollY);
                        }
                     });
                  }
                  return;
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
            return;
         }
      } else if (id == 3) {
         // Live streams get the station status download, asset items a descriptor-based task, and
         // everything else a uri-based task; with no pending item the progress dialog is removed
         // and a toast shown.
         final AudioItem item = pendingItem;
         if (item != null) {
            if (item.type.isLiveStream()) {
               if (isNewHtml(item.uri)) {
                  pendingItem = item;
                  Downloader.DownloadListener2 callback = new Downloader.DownloadListener2() {
                     @Override
                     public void onDownloadComplete(DownloadResult result) {
                        // A null result is turned into the empty result, which setTrackInfo
                        // treats as "no station data".
                        showTrackInfo(item, result instanceof DownloadResult ? result : DownloadResult.empty());
                     }
                  };
                  Downloader task = new Downloader(callback);
                  infoTask = task;
                  task.execute(new String[]{item.uri});
                  return;
               }

               showTrackInfo(item, DownloadResult.empty());
               return;
            }

            pendingItem = item;
            MetadataListener callback = new MetadataListener() {
               @Override
               public void onMetadataLoaded(TrackInfo result) {
                  // The dialog is filled from the item itself: with null metadata setTrackInfo
                  // uses its title and description and no station text.
                  showTrackInfo(item, null);
               }
            };
            if (item.isAsset()) {
               AssetInfoTask task = new AssetInfoTask(callback);
               infoTask = task;
               try {
                  String uri = item.uri;
                  String folder = playlist != null ? playlist.folder : null;
                  // Example: folder "pod" and uri "ep1.mp3" open "pod/ep1.mp3"; an empty or null
                  // folder opens "ep1.mp3".
                  String path = folder != null && !"".equals(folder) ? folder + "/" + uri : uri;
                  task.execute(new AssetFileDescriptor[]{getAssets().openFd(path)});
                  return;
               } catch (IOException e) {
                  e.printStackTrace();
                  infoTask = null;
                  pendingItem = null;
                  if (handler != null) {
                     handler.post(new Runnable() {
                        @Override
                        public final void run() {
                           showTrackInfo(item, null);
                        }
                     });
                  }
                  return;
               }
            }

            MetadataLoadTask task = new MetadataLoadTask(callback);
            infoTask = task;
            task.execute(new String[]{item.uri});
            return;
         }

         if (handler != null) {
            handler.post(new Runnable() {
               @Override
               public final void run() {
                  removeDialog(3);
                  Toast.makeText(Podcast_1604926918_267b8c81a2.this, R.string.no_current_track, Toast.LENGTH_LONG).show();
               }
            });
         }
      }
   }

   /**
    * Go to current track is visible only when the service plays this playlist at a real index.
    */
   @Override
   public boolean onPrepareOptionsMenu(Menu menu) {
      MenuItem gotoItem = menu.findItem(R.id.goto_current_track);
      if (gotoItem != null) {
         Playlist current = playlist;
         boolean visible = false;
         if (current != null && audioService != null) {
            boolean isCurrentPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
            int currentIndex = playlist.getCurrentIndex();
            if (isCurrentPlaylist && currentIndex != -1) {
               visible = true;
            }
         }

         gotoItem.setVisible(visible);
      }

      return super.onPrepareOptionsMenu(menu);
   }

   /**
    * Request codes 1 to 3 are the groups from requestSoundPermission; when the first result is
    * granted, the sound is set with the mapped type. The pending request is cleared whatever the
    * outcome.
    */
   @Override
   public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
      switch (requestCode) {
         case 1:
            if (grantResults.length > 0 && grantResults[0] == 0) {
               setSound(pendingPermissionItem, 1);
            }
            break;
         case 2:
            if (grantResults.length > 0 && grantResults[0] == 0) {
               setSound(pendingPermissionItem, 2);
            }
            break;
         case 3:
            if (grantResults.length > 0 && grantResults[0] == 0) {
               setSound(pendingPermissionItem, 4);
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
    * Only for expandable playlists: EXPANDED status expands the playlist again, SAVED loads the
    * file with a one-day max age.
    */
   @Override
   protected void onRestart() {
      super.onRestart();
      if (playlistExpandable) {
         AdLoader.reset();
         PlaylistStatus status = Podcast_1604926918_267b8c81a2_PlaylistManager.readStatus(this);
         if (status == PlaylistStatus.EXPANDED) {
            expandPlaylist();
            return;
         }

         if (status == PlaylistStatus.SAVED) {
            loadPlaylist(86400000L);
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
      retainedInstance = true;
      return super.onRetainCustomNonConfigurationInstance();
   }

   /**
    * The scroll offset is read from the live dialog only while it shows; otherwise none is stored
    * and onCreate falls back to 0.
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
      outState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
      outState.putBoolean("NeedRefreshAction", refreshActionNeeded);
      outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
      outState.putString("StatusText", statusText);
   }

   /**
    * Binds the audio service unless bound or binding. The cache service is both started and bound,
    * so it keeps running after unbinding; when already bound it is pointed at this screen's file
    * again. Each receiver is registered only while its field is null, and onStop sets them back to
    * null.
    */
   @Override
   public void onStart() {
      super.onStart();
      playerType = PodcastPreferences.getPlayerType(this);
      if (!audioBound2 && !audioBinding) {
         audioBinding = true;
         Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.START", null, this, AudioService.class);
         intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
         bindService(intent, audioConnection, 1);
      }

      if (!cacheBound && !cacheStarted) {
         cacheStarted = true;
         Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);
         startService(intent);
         bindService(intent, cacheConnection, 65);
      } else if (cacheBound && audioCacheService != null) {
         audioCacheService.mergeAndDelete("audio_cache.dat");
         audioCacheService.setCurrentFile("Podcast_1604926918_267b8c81a2_cache.dat");
      }

      if (cacheReceiver == null) {
         IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED");
         filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE");
         filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE");
         filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED");
         filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED");
         filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED");
         filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR");
         filter.addCategory("android.intent.category.DEFAULT");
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
         filter.addCategory("android.intent.category.DEFAULT");
         audioReceiver = new AudioServiceReceiver();
         if (audioReceiver != null) {
            broadcastManager.registerReceiver(audioReceiver, filter);
         }
      }

      if (ringtoneReceiver == null) {
         IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_SET");
         filter.addAction("com.mivorio.dev468896.app500418.SetRingtoneService.ERROR");
         filter.addCategory("android.intent.category.DEFAULT");
         ringtoneReceiver = new SetRingtoneReceiver();
         if (ringtoneReceiver != null) {
            broadcastManager.registerReceiver(ringtoneReceiver, filter);
         }
      }

      if (playlistReceiver == null) {
         IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.Podcast_1604926918_267b8c81a2.PlaylistManager.broadcast.PLAYLIST_LOADED");
         filter.addAction("com.mivorio.dev468896.app500418.Podcast_1604926918_267b8c81a2.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
         filter.addAction("com.mivorio.dev468896.app500418.Podcast_1604926918_267b8c81a2.PlaylistManager.broadcast.PLAYLIST_SAVED");
         filter.addAction("com.mivorio.dev468896.app500418.Podcast_1604926918_267b8c81a2.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
         filter.addAction("com.mivorio.dev468896.app500418.Podcast_1604926918_267b8c81a2.PlaylistManager.broadcast.ERROR");
         filter.addCategory("android.intent.category.DEFAULT");
         playlistReceiver = new PlaylistManagerReceiver();
         if (playlistReceiver != null) {
            broadcastManager.registerReceiver(playlistReceiver, filter);
         }
      }
   }

   /**
    * Saves the playlist unless the manager is saving or expanding, cancels the refresh task and
    * unbinds the audio service. The adapter drops the cache before the cache service is released
    * and unbound, then all four receivers are unregistered and cached views forgotten.
    */
   @Override
   public void onStop() {
      super.onStop();
      if (playlistExpandable && !Podcast_1604926918_267b8c81a2_PlaylistManager.isSavingOrExpanding(this)) {
         savePlaylist();
      }

      if (cacheRefreshTask != null) {
         cacheRefreshTask.cancel(true);
         cacheRefreshTask = null;
      }

      if (audioBound2) {
         unbindService(audioConnection);
         audioBound2 = false;
         audioBinding = false;
      }

      PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
      if (adapter != null) {
         adapter.setCache((CacheSnapshot) null);
      }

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
      hideRefreshProgress();
   }

   @Override
   protected void onUserLeaveHint() {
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
    * Applies the manager's results: a loaded or expanded playlist replaces the current one, a
    * missing file starts an expansion, and an expansion error hides progress.
    */
   public class PlaylistManagerReceiver extends BroadcastReceiver {
      @Override
      public void onReceive(Context context, Intent intent) {
         String action = intent.getAction();
         boolean loaded = "com.mivorio.dev468896.app500418.Podcast_1604926918_267b8c81a2.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action);
         boolean updateService = true;
         if (loaded) {
            // Decided against the old playlist before it is replaced: the service gets the new one
            // only if it is bound and holds no playlist or the same one.
            if (audioService == null || audioService.getPlaylist() != null && !audioService.getPlaylist().isSamePlaylist(playlist)) {
               updateService = false;
            }

            // The loaded playlist always gets repeat off and this screen's shuffle mode, whatever
            // the file held.
            Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
            Playlist.ShuffleMode shuffleMode = getShuffleMode();
            Playlist loadedPlaylist = Podcast_1604926918_267b8c81a2_PlaylistManager.getCurrentPlaylist();
            if (loadedPlaylist != null) {
               playlist = loadedPlaylist;
               playlist.repeatMode = repeatMode;
               playlist.shuffleMode = shuffleMode;
               syncWithServicePlaylist(playlist);
               refreshAdapter();
               savePlaylist();
               if (updateService) {
                  audioService.setPlaylist(playlist);
                  audioService.playerType = 2;
               }

               supportInvalidateOptionsMenu();
            }
            return;
         }

         if ("com.mivorio.dev468896.app500418.Podcast_1604926918_267b8c81a2.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            expandPlaylist();
            return;
         }

         if ("com.mivorio.dev468896.app500418.Podcast_1604926918_267b8c81a2.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            if (audioService == null || audioService.getPlaylist() != null && !audioService.getPlaylist().isSamePlaylist(playlist)) {
               updateService = false;
            }

            Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
            Playlist.ShuffleMode shuffleMode = getShuffleMode();
            Playlist expandedPlaylist = Podcast_1604926918_267b8c81a2_PlaylistManager.getCurrentPlaylist();
            if (expandedPlaylist != null) {
               playlist = expandedPlaylist;
               playlist.repeatMode = repeatMode;
               playlist.shuffleMode = shuffleMode;
               syncWithServicePlaylist(playlist);
               refreshAdapter();
               if (updateService) {
                  audioService.setPlaylist(playlist);
                  audioService.playerType = 2;
               }

               supportInvalidateOptionsMenu();
            }

            hideRefreshProgress();
            return;
         }

         if (!"com.mivorio.dev468896.app500418.Podcast_1604926918_267b8c81a2.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
               && "com.mivorio.dev468896.app500418.Podcast_1604926918_267b8c81a2.PlaylistManager.broadcast.ERROR".equals(action)) {
            String statusExtra = intent.getStringExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS");
            if (statusExtra != null) {
               PlaylistStatus status = PlaylistStatus.valueOf(statusExtra);
               switch (status) {
                  case ERROR_EXPANDING:
                     hideRefreshProgress();
                     // The feed could not be had: say so rather than leave the list empty.
                     Toast.makeText(Podcast_1604926918_267b8c81a2.this, R.string.playback_error_no_playlist, Toast.LENGTH_LONG).show();
                     break;
                  default:
                     break;
               }
            }
         }
      }
   }

   /**
    * Cache events redraw the rows on status changes, warn when a file from this playlist is
    * deleted, rerun the refresh task when one of this screen's two cache files is loaded, and show
    * error messages as toasts.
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
            return;
         }

         if (!"com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED".equals(action)
               && !"com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
            if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED".equals(action)) {
               String uri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
               if (uri != null && uri.length() > 0 && playlist != null && playlist.indexOfUri(uri) != -1) {
                  Toast.makeText(Podcast_1604926918_267b8c81a2.this, R.string.downloaded_file_deleted, Toast.LENGTH_LONG).show();
               }
               return;
            }

            if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED".equals(action)) {
               String fileName = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILENAME");
               if (fileName != null && (fileName.equals("audio_cache.dat") || fileName.equals("Podcast_1604926918_267b8c81a2_cache.dat"))) {
                  startCacheRefreshTask();
                  RecyclerView.Adapter adapter = recyclerView.getAdapter();
                  if (adapter != null) {
                     adapter.notifyDataSetChanged();
                  }
               }
               return;
            }

            if (!"com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED".equals(action)
                  && "com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR".equals(action)) {
               String errorMessage = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
               if (errorMessage != null && errorMessage.length() > 0) {
                  Toast.makeText(Podcast_1604926918_267b8c81a2.this, errorMessage, Toast.LENGTH_LONG).show();
               }
            }
            return;
         }

         String uri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
         if (uri != null && uri.length() > 0 && playlist != null) {
            playlist.indexOfUri(uri);
         }
      }
   }

   /**
    * Every broadcast is ignored unless the service is playing this screen's playlist.
    */
   public class AudioServiceReceiver extends BroadcastReceiver {
      @Override
      public void onReceive(Context context, Intent intent) {
         String action = intent.getAction();
         if (!isPlayingPlaylist()) {
            return;
         }

         if ("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED".equals(action)) {
            intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATE");
            intent.getIntExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);
            RecyclerView.Adapter adapter = recyclerView.getAdapter();
            if (adapter != null) {
               adapter.notifyDataSetChanged();
            }
            return;
         }

         // The seek position from the broadcast moves the seek bar and the time text, but only
         // while a seek bar exists.
         if ("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED".equals(action)) {
            if (seekBar != null) {
               int position = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.SEEK_POSITION", 0);
               seekBar.setProgress(position);
               setCurrentTimeText(formatTime(position));
            }
            return;
         }

         if ("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
            return;
         }

         if (!"com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED".equals(action)
               && "com.mivorio.dev468896.app500418.broadcast.ERROR".equals(action)) {
            // An error message replaces the track title text and is kept in statusText.
            String errorMessage = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
            if (errorMessage != null) {
               setTrackTitle(errorMessage);
            }
         }
      }
   }

   // Brings the cache states in line with the files on storage and the player's state.
   final class CacheRefreshTask extends AsyncTask {
      public CacheRefreshTask() {
      }

      /**
       * Returns true when any cache entry changed. With a bound service each cached item's
       * downloaded flag is checked against its file, queued items are downloaded, stale playing or
       * streaming marks become STOPPED, and the current item takes its status from the player.
       * Without a service only the file checks run.
       */
      @Override
      protected final Object doInBackground(Object[] params) {
         Playlist currentPlaylist = playlist;
         final AudioCacheService cache = audioCacheService;
         final AudioService audioService = Podcast_1604926918_267b8c81a2.this.audioService;
         boolean changed = false;
         if (currentPlaylist != null && cache != null) {
            boolean storageAvailable = StorageUtils.isStorageAvailable();
            boolean downloadAllowed = StorageUtils.isStreamAllowed();
            if (audioService != null) {
               boolean isCurrentPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
               // When the service plays another playlist, items are compared with the empty item
               // instead of whatever the service plays.
               AudioItem currentItem = isCurrentPlaylist ? audioService.getCurrentItem() : AudioItem.empty();
               int size = playlist.size();
               changed = false;
               // isCancelled is checked before each item, so onStop's cancel stops the loop
               // between items.
               for (int i = 0; i < size && !isCancelled(); i++) {
                  AudioItem item = playlist.getItem(i);
                  if (item != null) {
                     String uri = item.uri;
                     boolean isCurrentItem = item.isSameAs(currentItem);
                     if (cache.contains(uri)) {
                        CacheItem cacheItem = cache.getCacheItem(uri);
                        if (cacheItem.downloaded) {
                           // Example: an item marked downloaded whose file was removed from
                           // storage loses the flag; a DOWNLOADED status without the flag gains it
                           // if the file exists, and drops to NONE if it does not.
                           if (!(storageAvailable && cachedFileExists(cache, cacheItem.fileName))) {
                              cache.setDownloaded(uri, false);
                              changed = true;
                           }
                        } else if (cacheItem.status == CacheItem.CacheStatus.DOWNLOADED) {
                           if (storageAvailable && cachedFileExists(cache, cacheItem.fileName)) {
                              cache.setDownloaded(uri, true);
                           } else {
                              cache.setStatus(uri, CacheItem.CacheStatus.NONE);
                           }

                           changed = true;
                        }

                        CacheItem.CacheStatus status = cacheItem.status;
                        // Queued items start downloading only when streaming is allowed and the
                        // item is remote and not a live stream.
                        if (downloadAllowed && status == CacheItem.CacheStatus.QUEUED) {
                           if (item.isRemote() && !item.type.isLiveStream()) {
                              cache.download(item.uri, false);
                           }
                        } else if ((status == CacheItem.CacheStatus.PLAYING || status == CacheItem.CacheStatus.STREAMING) && (!isCurrentPlaylist || !isCurrentItem)) {
                           cache.setStatus(uri, CacheItem.CacheStatus.STOPPED);
                           changed = true;
                        }
                     }

                     if (isCurrentPlaylist && isCurrentItem) {
                        CacheItem.CacheStatus newStatus;
                        if (audioService.isPlaying()) {
                           if (audioService.isStreaming()) {
                              newStatus = CacheItem.CacheStatus.STREAMING;
                           } else {
                              newStatus = CacheItem.CacheStatus.PLAYING;
                           }
                        } else {
                           // A current item that is neither playing nor paused keeps the status
                           // set above.
                           if (!audioService.isPaused()) {
                              continue;
                           }

                           newStatus = CacheItem.CacheStatus.PAUSED;
                        }

                        cache.setStatus(uri, newStatus);
                        changed = true;
                     }
                  }
               }
            } else {
               int size = playlist.size();
               changed = false;
               for (int i = 0; i < size && !isCancelled(); i++) {
                  AudioItem item = playlist.getItem(i);
                  if (item != null) {
                     String uri = item.uri;
                     if (cache.contains(uri)) {
                        CacheItem cacheItem = cache.getCacheItem(uri);
                        if (cacheItem.downloaded) {
                           if (storageAvailable && cachedFileExists(cache, cacheItem.fileName)) {
                              continue;
                           }

                           cache.setDownloaded(uri, false);
                        } else {
                           if (cacheItem.status != CacheItem.CacheStatus.DOWNLOADED) {
                              continue;
                           }

                           if (storageAvailable && cachedFileExists(cache, cacheItem.fileName)) {
                              cache.setDownloaded(uri, true);
                           } else {
                              cache.setStatus(uri, CacheItem.CacheStatus.NONE);
                           }
                        }

                        changed = true;
                     }
                  }
               }
            }
         } else if (playlist != null) {
            AudioCacheService cacheService = cache;
         }

         return changed;
      }

      @Override
      protected final void onCancelled() {
      }

      @Override
      protected final void onPostExecute(Object result) {
         Boolean changed = (Boolean) result;
         if (!isCancelled() && changed && recyclerView != null) {
            RecyclerView.Adapter adapter = recyclerView.getAdapter();
            if (adapter != null) {
               adapter.notifyDataSetChanged();
            }
         }
      }
   }
}
