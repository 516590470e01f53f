/*
 * Shows one episode of a podcast playlist and drives its playback and its offline copy through two
 * bound services: AudioService plays audio, and AudioCacheService handles downloads, stored
 * positions and cache status. onStart binds both services and registers three local broadcast
 * receivers, and onStop releases all of them, so the service fields and receivers are normally set
 * only between those two calls. The playlist and trackIndex fields choose the episode on screen.
 * Handlers check that a broadcast's URI, or the service's playlist and index, match them before
 * changing the play and pause buttons, the seek bar, the status text or the menus. Actions from
 * the buttons, the context menu and the options menu reach the services as direct calls when
 * bound, or as started-service intents when not.
 */
package com.mivorio.dev468896.app500418;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.PorterDuff;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Date;

/** Displays the details of a podcast episode */
public class Podcast_1604906387_6911bf5c61_Episode extends MivorioActivity {
   /**
    * Stays -1 until onCreate looks up this section's index with
    * ActivityUtils.indexOfActivityClass. displayTrack later passes it to
    * ActivityUtils.getActivityTitle.
    */
   int sourceId = -1;
   /**
    * Static, so every instance shares it. When false, onCreateContextMenu adds no download items
    * and onPrepareOptionsMenu hides download, cancel and delete before any other check.
    */
   private static boolean downloadEnabled = true;
   /**
    * One shared helper for all instances; isAdEnabled asks it with the key "none".
    */
   private static MivorioActivity.AdHelper featureChecker = new MivorioActivity.AdHelper();

   /** Index of the track in the current playlist */
   private int trackIndex = -1;
   /** Menu items that can be dynamically shown or hidden */
   private MenuItem gotoCurrentItem, downloadItem, cancelDownloadItem, deleteItem;
   /**
    * Created and registered in onStart and unregistered and nulled in onStop, so null means this
    * receiver is not listening.
    */
   private FileDownloaderReceiver fileDownloaderReceiver;
   /** The service that keeps the audio cache up to date */
   private AudioCacheService audioCacheService;
   /** Intent event receiver for audio cache events */
   private AudioCacheServiceReceiver audioCacheReceiver;
   /**
    * cacheBindRequested is set before bindService in onStart, so a second onStart while the bind
    * is pending does not bind again. cacheBound is set in onServiceConnected. onStop unbinds only
    * when cacheBound is true and then clears both.
    */
   private boolean cacheBound, cacheBindRequested;

   /**
    * Same pairing for the audio service, except that startAndBindService also sets the request
    * flag. onStop unbinds when either flag is set, so a bind still pending at that point is
    * released as well.
    */
   private boolean playerBound, playerBindRequested;
   /**
    * Looked up lazily with findViewById wherever they are used, because onCreate may run before
    * the inflated controls contain them.
    */
   private ImageButton playButton, pauseButton;
   /**
    * Nulled in onStop, which also ends the progressUpdater chain. setupSeekBar always looks it up
    * again, while getSeekBar and resetSeekBar look it up only when it is null.
    */
   private SeekBar seekBar;
   /**
    * Found on first use by the downloader receiver or hideDownloadProgress, then reused.
    */
   private ProgressBar downloadProgress;
   private TextView statusText;
   private TextView currentTimeText;
   private TextView totalTimeText;
   /**
    * Taken from the WeakBinder's reference in onServiceConnected. It can be null even while bound
    * if that reference has been cleared, which is why callers test it on every use.
    */
   private AudioService audioService;

   /** Set to false if the share menu command should not appear */
   private boolean shareEnabled = true;

   /** Used for receiving intent messages from the {@link AudioService} */
   private AudioServiceReceiver audioServiceReceiver;
   /** How the audio is played when the play button is pressed */
   private PlayerType playerSource = PlayerType.STREAM;

   /** The playlist currently displayed */
   private Playlist playlist;
   /**
    * Created with the activity, so the Handler is tied to the thread that built it. Only the
    * delayed status refresh after a cache deletion posts to it.
    */
   final private Handler handler = new Handler();
   /**
    * Flipped on each BlinkTimer tick. The tick applies the current value first and then inverts
    * it, so visibility alternates from one tick to the next.
    */
   private boolean blinkVisible;
   /**
    * Last background colour passed to applyColors other than -1; it is applied to both header
    * layouts.
    */
   private int headerColor;
   /**
    * The area around the buttons. updatePlayPauseButtons swaps its click listener, so a tap
    * anywhere on it plays or pauses to match the state.
    */
   private View buttonsView;
   /**
     * RGB color values to apply to text and button overlays.
     * Initial color is white at 87% opacity.
    */
   private int tintColor = 0xdfffffff;
   /**
    * Single instances are kept so that the buttons and buttonsView share the same listeners and
    * updatePlayPauseButtons can switch between them.
    */
   private PlayClickListener playListener = new PlayClickListener();
   private PauseClickListener pauseListener = new PauseClickListener();

   /** Communication with the {@link AudioService} is done
     * via the local broadcast manager.
    */
   private LocalBroadcastManager broadcastManager;
   /**
    * Loads correct track when it's finished initializing
    * and ensures that the player status is correctly displayed.
    */
   private ServiceConnection audioConnection = new ServiceConnection() {

      // This runs once the bind made in onStart or startAndBindService completes. It decides which
      // side's playlist wins: the service's when this activity has none, this activity's when the
      // service's is empty or idle, or the service's copy when both are the same playlist.
      @Override // ServiceConnection
			public final void onServiceConnected(ComponentName name, IBinder service) {
			   // The binder wraps the service in a weak reference. If the referent is already
			   // gone, the method returns early and playerBound stays false.
			   audioService = (AudioService) ((WeakBinder) service).reference.get();
			   if (audioService == null) return;
				playerBound = true;
    			// Called before the playlist reconciliation. If playlist is still null, the seek
    			// bar falls back to zero progress here until displayTrack and later updates fill
    			// it.
    			setupSeekBar();
			   if (playlist == null) {
			      /* If the service is already playing audio, we want to
			       * use the same playlist for display.
			       */
			      Playlist otherPlaylist = audioService.getPlaylist();
			      // Player type 2 is the value this activity writes into every PLAY intent and
			      // expects in STATE_CHANGED broadcasts. Only a non-empty service playlist of that
			      // type is adopted.
			      if ((otherPlaylist != null) && (otherPlaylist.size() > 0) &&
			         (audioService.getPlayerType() == 2)) {
			         /*
			          * Only use the service's playlist if it belongs to this activity, either by
			          * its class name or by its name being part of the class name.
			          */
			         String activityClassName = Podcast_1604906387_6911bf5c61_Episode.this.getClass().getName();
			         // Either an exact match of the stored activity class name or a class name
			         // that contains the stored activity name counts as belonging to this screen.
			         if (activityClassName.equals(otherPlaylist.activityClassName) ||
			            activityClassName.contains(otherPlaylist.activityName)) {
			            playlist = otherPlaylist;
                  // Shows the service's current track, so reopening the screen lands on the
                  // episode the service already holds.
                  displayTrack(playlist.getCurrentIndex());
			         }
			      }
			   }
			   else {
			      // This activity already has a playlist; compare it with the service's.
			      Playlist otherPlaylist = audioService.getPlaylist();
			      // A null or empty service playlist is replaced with this one. No PLAY intent is
			      // sent, so the service holds it without starting playback.
			      if ((otherPlaylist == null) || (otherPlaylist.size() == 0)) {
			         /* We have the playlist and the audio service does not, so we want to initialize
			          * the audio service's playlist to match this one (but leave it stopped).
			          */
			         audioService.setPlaylist(playlist);
                  // Keeps the service's player type equal to 2, which the STATE_CHANGED check and
                  // the adoption rule above require.
                  audioService.playerType = 2;
			      }
			      else if (!playlist.isSamePlaylist(otherPlaylist)) {
			         // A different playlist only takes over while the service is not Preparing,
			         // Playing or Paused. Active playback of another playlist is left untouched,
			         // and this screen's controls then stay reset because the broadcasts will not
			         // match.
			         if ((otherPlaylist.state != AudioService.PlaybackState.Preparing) &&
			            (otherPlaylist.state != AudioService.PlaybackState.Playing) &&
			            (otherPlaylist.state != AudioService.PlaybackState.Paused)) {
			            /* Even if this playlist is not the one from the service, we want to make
			             * it current (but left in a stopped state). This ensures that the audio
			             * service will not be playing the wrong thing.
			             */
			            audioService.setPlaylist(playlist);
                     audioService.playerType = 2;
			         }
			      }
			      else {
			         /* both playlists are the same playlist, but we want to keep the more up to date version */
			         playlist = otherPlaylist;
			      }

      	      // update menu items
      	      supportInvalidateOptionsMenu();
			      // audioService was checked just after the cast and is not cleared in between.
			      // Paused is shown by making the current time blink, but only when the service is
			      // paused on the very track displayed here.
			      if ((audioService != null) &&
			         (playlist.getCurrentIndex() == trackIndex) &&
			         (audioService.state == AudioService.PlaybackState.Paused)) {
		            AudioItem item = playlist.getCurrentItem();
		            // isSameAs compares the playlist item with the service's current item, so a
		            // playlist with matching index but different content does not start the
		            // blinking.
		            if ((item != null) && item.isSameAs(audioService.getCurrentItem())) {
			            startBlinking();
		            }
			      }
			   }
			}

			@Override // ServiceConnection
			public void onServiceDisconnected(ComponentName name) {
				// Called when the service's process goes away, not on unbindService. Clearing both
				// fields makes every later check treat the player as unbound until a new
				// connection arrives.
				playerBound = false;
         audioService = null;
			}
	   };

   /**
    * Loads the cache files and shows the cache status of the current track
    * once the cache service is connected.
    */
   private ServiceConnection cacheConnection = new ServiceConnection() {

      @Override // ServiceConnection
      public final void onServiceConnected(ComponentName name, IBinder service) {
         // Unlike the audio connection, cacheBound becomes true before the null test, so onStop
         // still unbinds even when the weak reference was already cleared.
         audioCacheService = (AudioCacheService) ((WeakBinder) service).reference.get();
         cacheBound = true;
         if (audioCacheService == null) return;
         // mergeAndDelete is called with the shared cache file name before setCurrentFile selects
         // this podcast's file. onStart repeats the same pair when the service is already bound.
         audioCacheService.mergeAndDelete("audio_cache.dat");
         audioCacheService.setCurrentFile("Podcast_1604906387_6911bf5c61_cache.dat");
         if (playlist != null) {
            // The cache status and saved position can only be shown once the cache is connected,
            // so a displayTrack that ran earlier is completed here for the same trackIndex.
            AudioItem item = playlist.getItem(trackIndex);
            if (item != null) {
               refreshCacheStatus(item.uri);
               /* the saved position is only used if the service is not at this track */
               if (!isCurrentPlaying()) {
                  restoreProgress(item.uri);
               }
            }
            // The download, cancel and delete menu items depend on cache state, which becomes
            // known only now.
            updateMenuItems();
         }
      }

      @Override // ServiceConnection
      public void onServiceDisconnected(ComponentName name) {
         // Cleared here only when the service process dies; onStop does the same work after
         // unbinding.
         cacheBound = false;
         audioCacheService = null;
      }
   };

   // toggles the visibility of the current time text to make it blink
   private BlinkTimer blinkTimer = new BlinkTimer(new Runnable() {
      // Each tick alternates the current time between visible and invisible. stopBlinking forces
      // it back to visible, so the text never stays hidden after the timer stops.
      @Override
      public void run() {
         // currentTimeText is found lazily by setCurrentTimeText and can still be null if no time
         // was set yet.
         if (currentTimeText != null) {
            if (blinkVisible) currentTimeText.setVisibility(View.VISIBLE);
            else currentTimeText.setVisibility(View.INVISIBLE);
            blinkVisible = !blinkVisible;
         }
      }
   });

    // periodically updates the seek bar while the audio is playing
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            // seekBar is null after onStop, so a pending run ends here and does not reschedule
            // itself.
            if (seekBar != null) {
                // Runs only while the service is playing or paused. A stopped or preparing service
                // ends the chain without touching the bar.
                if ((audioService != null) && (audioService.isPlaying() || audioService.isPaused())) {
                    // The bar shows this track's position only when the service has this same
                    // playlist at this index. Otherwise the update is skipped but still
                    // rescheduled while playing.
                    boolean isServiceAtThisTrack = ((playlist != null) && playlist.isSamePlaylist(audioService.getPlaylist()) &&
                        audioService.currentIndex == trackIndex);
                    if (isServiceAtThisTrack) {
                        int position = audioService.getPosition();
                        // A position of zero or below shows 0:00; otherwise, for example, 95000 ms
                        // is formatted by FormatUtils.formatMilliseconds and set as both the bar
                        // progress and the text.
                        if (position > 0) {
                            seekBar.setProgress(position);
                            setCurrentTimeText(FormatUtils.formatMilliseconds(position));
                        }
                        else {
                            seekBar.setProgress(0);
                            setCurrentTimeText("0:00");
                        }
                    }
                    // Rescheduling happens only while playing, so a pause ends the one-second
                    // chain. setupSeekBar starts it again when playback resumes and the service
                    // reconnects or the state is refreshed.
                    if (audioService.isPlaying()) {
                        /** schedule the next update */
                        seekBar.postDelayed(progressUpdater, 1000);
                    }
                }
            }
        }
    };

      /**
       * A background of -1 leaves the header colour unchanged. Otherwise both the player controls
       * bar and the episode header get it. Text colours are always applied, with -1 meaning take
       * them from the theme.
       */
      @Override
      protected final void applyColors(final int backgroundColor, final int textColor) {
         if (backgroundColor != -1) {
            headerColor = backgroundColor;
            LinearLayout linearLayout = (LinearLayout) findViewById(R.id.music_controls);
            if (linearLayout != null) linearLayout.setBackgroundColor(headerColor);
            linearLayout = (LinearLayout)findViewById(R.id.episode_header);
            if (linearLayout != null) linearLayout.setBackgroundColor(headerColor);
         }
         applyTextColors(textColor);
      }

    @Override
    protected final boolean isHomeActivity() {
        return true;
    }

    /**
     * With -1 the colour comes from the toolbar_theme attribute through a themed context. If that
     * attribute resolves to 0, tintColor keeps its previous value, which starts as white at 87%
     * opacity.
     */
    private void applyTextColors(int textColor) {
      if (textColor == -1) {
         int colorResourceId = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
         if (colorResourceId != 0) {
           Context themedContext = ThemeUtils.getThemedContext(this, colorResourceId);
           textColor = ThemeUtils.getTextColor(themedContext);
           tintColor = textColor;
         }
      }
      else{
         // An explicit colour is used as is for every tinted view below.
         tintColor = textColor;
      }

		// music buttons
		ImageView imgView = (ImageView)findViewById(R.id.play);
		// SRC_IN keeps the icon's shape and alpha but replaces its colour with tintColor.
		if (imgView != null) imgView.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
		imgView = (ImageView)findViewById(R.id.pause);
		if (imgView != null) imgView.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);

		// player status text
		TextView txtView = (TextView)findViewById(R.id.time_current);
		if (txtView != null) txtView.setTextColor(tintColor);
		txtView = (TextView)findViewById(R.id.status_text);
		if (txtView != null) txtView.setTextColor(tintColor);

		txtView = (TextView)findViewById(R.id.time_total);
		if (txtView != null) txtView.setTextColor(tintColor);

		// track number
		txtView = (TextView)findViewById(R.id.track_text);
		if (txtView != null) txtView.setTextColor(tintColor);

		// episode date
		txtView = (TextView)findViewById(R.id.date_text);
		if (txtView != null) txtView.setTextColor(tintColor);

   }

   /**
    * Shared by the pause button and, while playing, by buttonsView.
    */
   private final class PauseClickListener implements View.OnClickListener {
      @Override
      public final void onClick(final View v) {
         // pausePlayback acts only when the service is on this playlist and this track; otherwise
         // the tap does nothing.
         pausePlayback();
      }
   }

   @Override
   protected final boolean isAdEnabled() {
      // The result depends entirely on featureChecker, called with this activity and the key
      // "none".
      return featureChecker.isEnabled(this, "none");
   }

   /**
    * Shared by the play button and, while not playing, by buttonsView.
    */
   private final class PlayClickListener implements View.OnClickListener {
      @Override
      public final void onClick(final View v) {
         // playerSource is read from PodcastPreferences in each onStart; it chooses between
         // streaming and downloading for remote items that are not cached.
         playTrack(playerSource);
         getString(R.string.Podcast_1604906387_6911bf5c61_activity_title);
      }
   }

   @Override
   protected final void setContentLayout() {
      // Called by the base class to inflate this screen's layout, which contains the
      // music_controls stub that onCreate inflates.
      setContentView(R.layout.audio_episode_main);
   }

   @Override
   protected final String getActivityType() {
      // Fixed label that identifies this screen type to the base class.
      return "Podcast Episode";
   }

   @Override
   public final String[] getActivityClasses() {
      // The list of activity classes comes from a string array resource rather than from code.
      return getResources().getStringArray(R.array.activity_000_classes);
   }

   @Override
   public final void loadAds() {
      super.loadAds();
      // The base class loads its own ads first; then a banner goes into this screen's content
      // slot, as onCreate also does.
      LinearLayout contentAdLayout = (LinearLayout)findViewById(R.id.contentAdLayout);
      AdLoader.loadBanner(this, contentAdLayout);
   }

   @Override
   protected final String getActivityTitle() {
      return getString(R.string.Podcast_1604906387_6911bf5c61_activity_title);
   }

   /**
    * Adds an item in group 0 with order 0 only when no item with that id exists yet, so calling it
    * again for the same id never duplicates an entry.
    */
   private static void addMenuItemIfMissing(ContextMenu contextMenu, int id, int labelId) {
      MenuItem menuItem = contextMenu.findItem(id);
      if (menuItem == null) {
         contextMenu.add(0, id, 0, labelId);
      }
   }

   /**
    * Ends this activity before the default back handling runs, so going back always closes this
    * screen.
    */
   @Override
   public void onBackPressed() {
      finish();
      super.onBackPressed();
   }

   /**
    * Handles playback broadcasts from AudioService: state changes, position updates, track changes
    * and errors. The display is updated only when the broadcast matches this screen's playlist and
    * track.
    */
   public class AudioServiceReceiver extends BroadcastReceiver {
      /**
        * Updates the player display based on the incoming intent action.
       */
      @Override
      public void onReceive(Context context, Intent intent) {
         // Each branch tests a single action string; actions that match none of them fall through
         // without effect.
         String action = intent.getAction();
         if ("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED".equals(action)) {
            String state = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATE");
            // A missing player type defaults to 0, which fails the type 2 check below and clears
            // the display.
            int playerType = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);
            AudioItem audioItem = intent.getParcelableExtra("com.mivorio.dev468896.app500418.extra.CURRENT_ITEM");
            /**
             * Ensure that the playlist and current track are being played
             * otherwise the status should be cleared
             */
            if ((playerType != 2) || (playlist == null) ||
               (audioItem == null) || (playlist.getCurrentIndex() != trackIndex) ||
               !audioItem.isSameAs(playlist.getCurrentItem())) {
                  // this does not match the current file, so clear the status
                  resetSeekBar();
                  // The guard clears the controls when the player type is not 2, there is no
                  // playlist or item, the playlist's current index is not the track shown, or the
                  // item differs. A broadcast about another episode therefore resets this screen
                  // instead of showing foreign progress.
                  updatePlayPauseButtons(false);
                  stopBlinking();
                  return;
            }
            // The state extra must be the exact name of a PlaybackState constant for valueOf to
            // succeed.
            AudioService.PlaybackState audioState = AudioService.PlaybackState.valueOf(state);
            // The pause button shows only while Playing; every other state shows the play button.
            updatePlayPauseButtons(audioState == AudioService.PlaybackState.Playing);
            CacheItem.CacheStatus status;
            /** Update the controls and the cache status for the new playback state */
            if (audioState == AudioService.PlaybackState.Playing) {
               setupSeekBar();
               stopBlinking();
               String uri = getCurrentUri();
               // While playing, a cache status other than NONE (for example DOWNLOADED or
               // STREAMING) is shown instead of the plain PLAYING label.
               status = resolveCacheState(uri, CacheItem.CacheStatus.PLAYING);
            }
            else if (audioState == AudioService.PlaybackState.Paused) {
               // Paused always shows PAUSED and starts the blinking time, whatever the cache
               // status is.
               startBlinking();
               status = CacheItem.CacheStatus.PAUSED;
            }
            else if (audioState == AudioService.PlaybackState.Stopped) {
               // Stopping rewinds the bar and the text to 0:00, and the status falls back to the
               // cache status or STOPPED, which setStatusText shows as an empty line.
               resetSeekBar();
               stopBlinking();
               String uri = getCurrentUri();
               // resolveCacheState gives STOPPED only when the cache reports NONE or is unbound.
               status = resolveCacheState(uri, CacheItem.CacheStatus.STOPPED);
            }
            else if (audioState == AudioService.PlaybackState.Preparing) {
               // if buffering a URI that is not already in the cache, display
               // a buffering message (this normally shows over the playing text)
               stopBlinking();
               // The buffering message appears only for a remote item that is not cached, or when
               // the cache is unbound. For local or cached items the status text is left as it
               // was.
               if (playlist != null) {
                  AudioItem item = playlist.getItem(trackIndex);
                  if (item != null) {
                     if (item.isRemote()) {
                        if ((audioCacheService == null) || !audioCacheService.isCached(item.uri)) {
                           setStatusMessage(getString(R.string.buffering));
                        }
                     }
                  }
               }
               // Returns before setStatusText so the buffering message is not overwritten.
               return;
            }
            else return;
            // Reached only for the Playing, Paused and Stopped states.
            setStatusText(status);
            // refresh the go to current track menu item once playback starts
            if (AudioService.PlaybackState.valueOf(state) == AudioService.PlaybackState.Playing) {
               // Once playback starts, the service's current index can differ from the one shown
               // here, so the go-to item may need to appear.
               updateGotoCurrentItem();
            }
         }
         else if ("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED".equals(action)) {
            // Position broadcasts name the file under the FILE extra, not FROM_URI as the cache
            // and downloader broadcasts do.
            String uri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILE");
            // isCurrentTrack rejects null or empty URIs, so a broadcast without a file never
            // matches, even when no episode is shown.
            if (isCurrentTrack(uri)) {
               int position = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.SEEK_POSITION", 0);
               // getSeekBar looks the view up again if onStop cleared it; the field is used
               // directly after that check.
               if (getSeekBar() != null) {
                  seekBar.setProgress(position);
                  setCurrentTimeText(FormatUtils.formatMilliseconds(position));
               }
               /** save the position in case the user returns */
               if (audioCacheService != null) {
                  // Storing every reported position lets restoreProgress and setupSeekBar bring
                  // back the position when the episode is shown again while the service is
                  // elsewhere.
                  audioCacheService.setPosition(uri, position);
               }
            }
            return;
         }
         else if ("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
            // Accepted by the filter but deliberately has no effect on this screen.
            return;
         }
         else if ("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED".equals(action)) {
            // -1 when the extra is missing. displayTrack ignores an index whose item is null.
            int index = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", -1);
            // Follows the service to another track only when the service holds this same playlist;
            // a track change in another playlist leaves this screen alone.
            if (index != trackIndex && isServicePlayingTrack()) {
              displayTrack(index);
            }
         }
         else if ("com.mivorio.dev468896.app500418.broadcast.ERROR".equals(action)) {
            // The error label is shown only while bound. The broadcast is not matched against the
            // current track.
            if (audioService != null) {
               setStatusText(CacheItem.CacheStatus.ERROR);
            }
         }
      }
   }

    /**
     * Handles cache broadcasts from AudioCacheService. Apart from LOADED, each action is acted on
     * only when its URI equals this episode's URI, and then the status text, download progress,
     * stored position and menu items are refreshed.
     */
    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A null action matches no branch, because each comparison calls equals on the
            // constant.
            String action = intent.getAction();
            if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED".equals(action)) {
                /**
                 * When the cache has been loaded it generates this intent so that
                 * the status of the current item can be set.
                 */
                String filename = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILENAME");
                // Only the shared cache file or this podcast's own cache file counts; loads of
                // other files are ignored.
                if ((filename != null) && (filename.equals("audio_cache.dat") ||
                    filename.equals("Podcast_1604906387_6911bf5c61_cache.dat"))) {
                    // update menu status (just in case)
                    updateMenuItems();
                }
            }
            else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADING".equals(action)) {
                String uri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                // getCurrentUri returns an empty string when no item is shown, and the length
                // check stops an empty URI from ever matching it.
                if ((uri != null) && (uri.length() > 0) && (uri.equals(getCurrentUri()))) {
                    // update menu status
                    updateMenuItems();
                }
            }
            else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED".equals(action) ||
                "com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
                String uri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                // DOWNLOADED and ALREADY_IN_CACHE are handled the same way: the progress bar is
                // hidden and the status becomes DOWNLOADED.
                if ((uri != null) && (uri.length() > 0) && (uri.equals(getCurrentUri()))) {
                    hideDownloadProgress();
                    updateMenuItems();
                    setStatusText(CacheItem.CacheStatus.DOWNLOADED);
                    /** save the progress */
                    if ((audioCacheService != null) && (playlist != null)) {
                        // -1 remains when the audio service is not on this track. In that case
                        // only the status is written and the stored position is left as it was.
                        int seekPosition = -1;
                        // isCurrentPlaying is true only with a non-null audioService on this
                        // playlist and track, so getPosition is called only on a bound service.
                        if (isCurrentPlaying()) seekPosition = audioService.getPosition();
                        if (seekPosition != -1) {
                            // With a live position, for example 42000 ms, the position and the
                            // DOWNLOADED status are stored in one call.
                            audioCacheService.setPositionAndStatus(uri, seekPosition, CacheItem.CacheStatus.DOWNLOADED);
                        }
                        else audioCacheService.setStatus(uri, CacheItem.CacheStatus.DOWNLOADED);
                    }
                }
            }
            else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED".equals(action)) {
                // DELETED also carries the source URI under FROM_URI.
                String sourceUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if ((sourceUri != null) && (sourceUri.length() > 0) && (sourceUri.equals(getCurrentUri()))) {
                    // The deleted message is temporary; the runnable below replaces it after 4500
                    // ms.
                    setStatusMessage(context.getString(R.string.status_deleted));
                    // set a delayed clear message
                    if (handler != null) {
                        // After the delay, the status is rebuilt in this order: PLAYING or PAUSED
                        // from the service when bound, otherwise the cache's status for the
                        // episode shown at that moment, which may already be a different one.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                boolean isPlaying = false;
                                if (audioService != null) {
                                    isPlaying = audioService.isPlaying();
                                    // Only isPlaying is checked here, not whether the service is
                                    // on this track.
                                    if (isPlaying) setStatusText(CacheItem.CacheStatus.PLAYING);
                                    else {
                                        boolean isPaused = audioService.isPaused();
                                        if (isPaused) setStatusText(CacheItem.CacheStatus.PAUSED);
                                        else {
                                            if (audioCacheService != null) {
                                                // The service is neither playing nor paused, so the
                                                // cache decides the label; for example NONE after a
                                                // deletion.
                                                setStatusText(audioCacheService.getStatus(getCurrentUri()));
                                            }
                                        }
                                    }
                                } else if (audioCacheService != null) {
                                    setStatusText(audioCacheService.getStatus(getCurrentUri()));
                                }
                                // The delete item should disappear and download reappear now that
                                // the file is gone.
                                updateMenuItems();
                            }
                        }, 4500);
                    }
                    // The toast gives a lasting notice even though the status message is replaced
                    // after 4.5 seconds.
                    Toast.makeText(Podcast_1604906387_6911bf5c61_Episode.this, context.getString(R.string.downloaded_file_deleted),
                            Toast.LENGTH_LONG).show();
                }
            }
            else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED".equals(action)) {
                // A cancellation reported by the cache service is shown as CANCELLED; the download
                // progress bar is not touched in this branch.
                String uri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if ((uri != null) && (uri.length() > 0) && (uri.equals(getCurrentUri()))) {
                    setStatusText(CacheItem.CacheStatus.CANCELLED);
                    updateMenuItems();
                }
            }
            else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR".equals(action)) {
                String uri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if ((uri != null) && (uri.length() > 0) && (uri.equals(getCurrentUri()))) {
                    // A non-empty message is inserted into the error_message template; otherwise
                    // only the generic ERROR label is shown.
                    String error = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
                    if ((error != null) && (error.length() > 0)) {
                        setStatusMessage(context.getString(R.string.error_message, error));
                    }
                    else setStatusText(CacheItem.CacheStatus.ERROR);
                    updateMenuItems();
                }
            }
            else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
                // Like POSITION_CHANGED, STATUS_CHANGE names the file under the FILE extra.
                String uri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILE");
                if ((uri != null) && (uri.length() > 0) && (uri.equals(getCurrentUri()))) {
                    String status = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATUS");
                    if (status != null) {
                        // The status extra must be the exact name of a CacheStatus constant for
                        // valueOf to succeed.
                        CacheItem.CacheStatus cacheStatus = CacheItem.CacheStatus.valueOf(status);
                        setStatusText(cacheStatus);
                        updateMenuItems();
                    }
                }
            }
        }
    }

    /**
     * Tracks download progress, cancellations and errors reported by the file downloader, and
     * mirrors them in the status text, the download progress bar and the menu.
     */
    public class FileDownloaderReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.PROGRESS".equals(action)) {
                String uri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if ((uri != null) && (uri.length() > 0) && (uri.equals(getCurrentUri()))) {
                    // Both counts default to 0 when missing. A total of 0 means the size is
                    // unknown and selects the running-count branch below.
                    long progress = intent.getLongExtra("com.mivorio.dev468896.app500418.extra.PROGRESS_BYTES", 0L);
                    long total = intent.getLongExtra("com.mivorio.dev468896.app500418.extra.TOTAL_BYTES", 0L);
                    if (total > 0L) {
                        /** If we know the filesize */
                        String progressMessage = FormatUtils.formatByteRange(context, progress, total,
                                context.getString(R.string.downloading_x_of_y_bytesize));
                        setStatusMessage(progressMessage);
                        // The progress bar takes int values, so both byte counts are converted
                        // with FormatUtils.toIntExact before use.
                        int progressInt = FormatUtils.toIntExact(progress);
                        int totalInt = FormatUtils.toIntExact(total);
                        if (downloadProgress == null) downloadProgress = (ProgressBar)findViewById(R.id.download_progress);
                        if (downloadProgress != null) {
                            downloadProgress.setMax(totalInt);
                            downloadProgress.setProgress(progressInt);
                            /** hide the progress if no longer downloading so it doesn't take
                             * screen real estate when not used.
                             */
                            boolean isDownloading = (progressInt < totalInt);
                            downloadProgress.setVisibility(isDownloading ? View.VISIBLE : View.GONE);
                        }
                    } else {
                        /** Just display a running byte count */
                        String message = FormatUtils.formatByteSize(context, progress,
                                context.getString(R.string.downloading_x_bytesize));
                        setStatusMessage(message);
                    }
                    // Called on every progress broadcast; updateMenuItems invalidates the menu
                    // only when an item's visibility actually changes.
                    updateMenuItems();
                }
            }
            else if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.CANCELLED".equals(action)) {
                // Unlike the cache service's CANCELLED, this branch also hides the download
                // progress bar.
                String uri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if ((uri != null) && (uri.length() > 0) && (uri.equals(getCurrentUri()))) {
                    setStatusText(CacheItem.CacheStatus.CANCELLED);
                    hideDownloadProgress();
                    updateMenuItems();
                }
            }
            else if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.ERROR".equals(action)) {
                String uri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if ((uri != null) && (uri.length() > 0) && (uri.equals(getCurrentUri()))) {
                    // Same message rule as the cache error branch, with the progress bar hidden as
                    // well.
                    String error = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
                    if ((error != null) && (error.length() > 0)) {
                        setStatusMessage(context.getString(R.string.error_message, error));
                    }
                    else setStatusText(CacheItem.CacheStatus.ERROR);
                    hideDownloadProgress();
                    updateMenuItems();
                }
            }
        }
    }


    /**
     * True only for a non-empty URI equal to the shown item's URI. A null or empty argument is
     * false even when no episode is shown.
     */
    private boolean isCurrentTrack(String uri) {
        if ((uri != null) && (uri.length() > 0)) {
            String trackUri = getCurrentUri();
            return uri.equals(trackUri);
        }
        return false;
    }

    // init activity in a reasonable state before the services are bound
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Prepares the views, context menus and title before any service is bound. Track details
        // that need the playlist and the services are filled in later, by onStart and the
        // connection callbacks.
        super.onCreate(savedInstanceState);
        // Must be set before onStart registers the receivers and before onStop unregisters them;
        // both depend on this field.
        broadcastManager = LocalBroadcastManager.getInstance(this);
        setActivityTitle(R.string.Podcast_1604906387_6911bf5c61_activity_title);
        // The controls stub is given the episode_controls layout and inflated once. NO_ID keeps
        // the inflated root's own id, and the stub is hidden if inflation returns nothing.
        ViewStub overlay = (ViewStub) findViewById(R.id.music_controls);
        if (overlay != null) {
            overlay.setLayoutResource(R.layout.episode_controls);
            overlay.setInflatedId(ViewStub.NO_ID);
            View inflated = overlay.inflate();
            if (inflated == null) overlay.setVisibility(View.GONE);
        }

        // Registering the buttons for context menus makes a long press on play, pause or the
        // button area open the menu built in onCreateContextMenu.
        if (playButton == null) playButton = (ImageButton)findViewById(R.id.play);
        if (playButton != null) {
            playButton.setOnClickListener(playListener);
            registerForContextMenu(playButton);
        }
        if (pauseButton == null) pauseButton = (ImageButton)findViewById(R.id.pause);
        if (pauseButton != null) {
            pauseButton.setOnClickListener(pauseListener);
            registerForContextMenu(pauseButton);
        }
        if (buttonsView == null) buttonsView = findViewById(R.id.buttons);
        if (buttonsView != null) {
            registerForContextMenu(buttonsView);
        }
        // Looked up only while still -1.
        if (sourceId == -1) sourceId = ActivityUtils.indexOfActivityClass(this, "com.mivorio.dev468896.app500418.Podcast_1604906387_6911bf5c61");
        if (savedInstanceState != null) {
            /** restore the current track */
            String key = "Track";
            // onSaveInstanceState always writes this key, so a restored bundle carries the last
            // shown index.
            trackIndex = savedInstanceState.getInt(key);
            // playlist starts as null in a new instance, so this display runs only if a playlist
            // has already been assigned; otherwise onStart shows the track.
            if ((playlist != null) && (trackIndex != -1)) displayTrack(trackIndex);
        }
        // Runs only with a playlist and no restored index. The playlist is then replaced with the
        // playlist manager's current one before the intent's index is shown.
        if ((playlist != null) && (trackIndex == -1)) {
            /** if the extra was passed in the intent, use it to set the current track */
            Intent intent = getIntent();
            if (intent != null) {
                int index = intent.getIntExtra("TRACK_INDEX", -1);
                playlist = Podcast_1604906387_6911bf5c61_PlaylistManager.getCurrentPlaylist();
                displayTrack(index);
            }
        }
        // Same banner loading as loadAds.
        LinearLayout contentAdLayout = (LinearLayout)findViewById(R.id.contentAdLayout);
        AdLoader.loadBanner(this, contentAdLayout);

        // Makes the volume keys adjust media volume while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
		// -1 takes the text and icon tint from the toolbar theme.
		applyTextColors(-1);
    }

    /**
     * Builds the long-press menu from the cache and playback state of the shown episode. Items 11
     * to 14 cover downloading, cancelling and streaming for remote items not in the cache, 15 to
     * 17 cover play, pause and stop, 18 is rewind and 19 is delete.
     */
    @Override //Activity
    public void onCreateContextMenu(ContextMenu contextMenu, View view, ContextMenu.ContextMenuInfo menuInfo) {
      super.onCreateContextMenu(contextMenu, view, menuInfo);
      if (contextMenu == null) return;
      contextMenu.setHeaderTitle(R.string.audio_context_menu_title);

      // Without the cache service or a playlist the menu has only its header, because every option
      // below depends on one of them.
      if ((audioCacheService == null) || (playlist == null)) return;

      AudioItem item = playlist.getItem(trackIndex);
      // This branch is for remote items that are not cached. Local items, cached items and a
      // missing item go to the else branch.
      if ((item != null) && item.isRemote() &&
         !audioCacheService.isCached(getCurrentUri())) {
         // define menu context items dynamically
         /** if not already in the cache */
         if (downloadEnabled) {
            // Download entries are added only when the cache status is not QUEUED, DOWNLOADING,
            // DOWNLOADED or PLAYING.
            if (canStartDownload(getCurrentUri())) {
               addMenuItemIfMissing(contextMenu, 11, R.string.audio_context_menu_download_and_play);
               addMenuItemIfMissing(contextMenu, 12, R.string.audio_context_menu_download);
            }
         }
         // Cancel is offered for both QUEUED and DOWNLOADING.
         if (isQueuedOrDownloading(getCurrentUri())) {
            addMenuItemIfMissing(contextMenu, 13, R.string.audio_context_menu_cancel_download);
         }

         // Streaming is offered for any cache status except STREAMING, DOWNLOADING, DOWNLOADED,
         // PLAYING and PAUSED; for example NONE, QUEUED or ERROR allow it.
         boolean supportsStreaming = false;
         String uri = getCurrentUri();
         if (audioCacheService != null) {
            CacheItem.CacheStatus status = audioCacheService.getStatus(uri);
            if ((status != CacheItem.CacheStatus.STREAMING) &&
               (status != CacheItem.CacheStatus.DOWNLOADING) &&
               (status != CacheItem.CacheStatus.DOWNLOADED) &&
               (status != CacheItem.CacheStatus.PLAYING) &&
               (status != CacheItem.CacheStatus.PAUSED)) {
               supportsStreaming = true;
            }
         }
         if (supportsStreaming) {
            addMenuItemIfMissing(contextMenu, 14, R.string.audio_context_menu_stream);
         }

         // Pause and stop need the service on this playlist and track; isCurrentPlaying checks
         // first, so audioService is non-null whenever it is dereferenced.
         if (isCurrentPlaying() && audioService.isPlaying()) {
            addMenuItemIfMissing(contextMenu, 16, R.string.audio_context_menu_pause);
         }
         if (isCurrentPlaying() &&
            (audioService.isPlaying() || audioService.isPaused())) {
            addMenuItemIfMissing(contextMenu, 17, R.string.audio_context_menu_stop);
         }
      }
      else {// if not downloadable
         // With no service, isCurrentPlaying is false, so the condition short-circuits before
         // audioService is used and Play is always added.
         if (audioService == null) {
            if (!isCurrentPlaying() ||
               !audioService.isPlaying()) {
               addMenuItemIfMissing(contextMenu, 15, R.string.audio_context_menu_play);
            }
         }
         else {
            if (!isCurrentPlaying() ||
               !audioService.isPlaying()) {
                  addMenuItemIfMissing(contextMenu, 15, R.string.audio_context_menu_play);
            }
            if (isCurrentPlaying() && audioService.isPlaying()) {
               addMenuItemIfMissing(contextMenu, 16, R.string.audio_context_menu_pause);
            }
            if (isCurrentPlaying() &&
               (audioService.isPlaying() || audioService.isPaused())) {
               addMenuItemIfMissing(contextMenu, 17, R.string.audio_context_menu_stop);
            }
         }
      }

      // Rewind appears only when the bar shows a position past zero, including a position restored
      // from the cache.
      if ((seekBar != null) && (seekBar.getProgress() > 0)) {
         addMenuItemIfMissing(contextMenu, 18, R.string.audio_context_menu_rewind);
      }

      // audioCacheService is known to be non-null here because of the early return above.
      if (audioCacheService.isCached(getCurrentUri())) {
        addMenuItemIfMissing(contextMenu, 19, R.string.audio_context_menu_delete);
      }
   }

   @Override //Activity
   public boolean onContextItemSelected(MenuItem menuItem) {
      Intent intent;
      int id = menuItem.getItemId();
      switch (id) {
         case 11: // Download and play menu option was chosen
            if (playlist != null) {
               AudioItem item = playlist.getItem(trackIndex);
               if (item != null) {
                  /**
                   * The pending intent starts the playback as soon as the file is available.
                   */
                  int requestCode = RequestCodes.next();
                  PendingIntent pendingIntent = createAutoplayIntent(this, playlist, trackIndex, item.title, requestCode);
                  if (audioCacheService != null) {
                     // The call passes false, true and the auto-play PendingIntent, so playback
                     // can start when the download finishes.
                     audioCacheService.download(getCurrentUri(), false, true, pendingIntent);
                  }
                  else {
                     // Without a bound cache service, the same download request is sent as a
                     // started-service intent carrying the URI, the auto-play flag and the
                     // PendingIntent.
                     intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null,
                        getApplicationContext(), AudioCacheService.class);
                     intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUri());
                     intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", true);
                     intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY_INTENT", pendingIntent);
                     startService(intent);
                  }
                  getString(R.string.Podcast_1604906387_6911bf5c61_activity_title);
               }
            }
            return true;
         case 12: // Add to cache menu option was chosen
            if (audioCacheService != null) {
               // Plain download with auto-play off; the started-service fallback below sets the
               // AUTOPLAY extra to false.
               audioCacheService.download(getCurrentUri(), false);
            }
            else {
               intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null,
                  getApplicationContext(), AudioCacheService.class);
               intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUri());
               intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
               startService(intent);
            }
            return true;
         case 13: // Cancel menu option was chosen
            if (audioCacheService != null) {
               // Cancelling needs the bound service; with no service bound the option does
               // nothing.
               audioCacheService.cancelDownload(getCurrentUri());
            }
            return true;
         case 14: // Stream menu option was chosen
            // Streams regardless of the playerSource preference.
            playTrack(PlayerType.STREAM);
            getString(R.string.Podcast_1604906387_6911bf5c61_activity_title);
            return true;
         case 15: // Play menu option was chosen
            // Uses the preferred player source, as the play button does.
            playTrack(playerSource);
            getString(R.string.Podcast_1604906387_6911bf5c61_activity_title);
            return true;
         case 16: // Pause menu option was chosen
            // pausePlayback checks the playlist and track again, so this outer check only skips a
            // call that would do nothing.
            if (isCurrentPlaying()) {
               pausePlayback();
            }
            return true;
         case 17: // Stop menu option was chosen
            // Stop is sent whenever the service holds this playlist, whichever of its tracks is
            // current.
            if (isServicePlayingTrack()) {
               intent = new Intent("com.mivorio.dev468896.app500418.audio.action.STOP", null, getApplicationContext(), AudioService.class);
               startService(intent);
            }
            return true;
         case 18: // Rewind menu option was chosen
            // The service seeks to zero and the stored position of the playlist's current item is
            // set to 0. The bar is reset only when the service is on the track shown.
            if (isServicePlayingTrack()) {
               audioService.seekTo(0);
               if (audioCacheService != null) {
                  if (playlist != null) {
                     AudioItem item = playlist.getCurrentItem();
                     if (item != null) {
                        audioCacheService.setPosition(item.uri, 0);
                     }
                  }
               }
               if (getSeekBar() != null) {
                  if (isCurrentPlaying()) {
                     seekBar.setProgress(0);
                     setCurrentTimeText("0:00");
                  }
               }
            }
            return true;
         case 19: // Delete menu option was chosen
            // Deleting runs directly when bound or through a DELETE intent; the DELETED broadcast
            // then updates the status and menu.
            if (audioCacheService != null) {
               audioCacheService.delete(getCurrentUri());
            }
            else {
               intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null,
                  getApplicationContext(), AudioCacheService.class);
               intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUri());
               startService(intent);
            }
            return true;
      }
      return super.onContextItemSelected(menuItem);
    }

    /**
     * The play request a finished download-and-play sends, as the podcast's list screen builds
     * it; this section has no list screen, so its episode screen holds it.
     */
    private static PendingIntent createAutoplayIntent(Context context, Playlist playlist, int trackIndex, String title, int requestId) {
        // Builds the PLAY request for the episode at trackIndex with player type 2, plus the
        // playlist id, the manager's action prefix and an optional title. A nested PendingIntent
        // lets the service reload the playlist from its JSON file. Both PendingIntents target the
        // service and use flags 0.
        Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, context, AudioService.class);
        intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
        intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
        if (playlist != null) {
            // Without a playlist, the intent has no playlist id and the service must depend on the
            // nested load intent.
            intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_ID", playlist.id);
        }
        intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_MANAGER_PREFIX", Podcast_1604906387_6911bf5c61_PlaylistManager.getActionPrefix());
        if ((title != null) && !title.isEmpty()) {
            intent.putExtra("com.mivorio.dev468896.app500418.extra.TITLE", title);
        }
        Intent loadIntent = Podcast_1604906387_6911bf5c61_PlaylistManager.createLoadIntent(context, "Podcast_1604906387_6911bf5c61_playlist.json");
        // The load intent gets its own fresh request code so it does not clash with the outer
        // PendingIntent's requestId.
        intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(context, RequestCodes.next(), loadIntent, 0));
        return PendingIntent.getService(context, requestId, intent, 0);
    }

    /**
     * False when unbound. Otherwise true for every status except QUEUED, DOWNLOADING, DOWNLOADED
     * and PLAYING; for example NONE, CANCELLED and ERROR allow a new download.
     */
    private boolean canStartDownload(String uri) {
        if (audioCacheService == null) return false;
        CacheItem.CacheStatus status = audioCacheService.getStatus(uri);
        return ((status != CacheItem.CacheStatus.QUEUED) &&
            (status != CacheItem.CacheStatus.DOWNLOADING) &&
            (status != CacheItem.CacheStatus.DOWNLOADED) &&
            (status != CacheItem.CacheStatus.PLAYING));
    }

    /**
     * Both QUEUED and DOWNLOADING count; the context menu and onPrepareOptionsMenu use this to
     * offer cancel.
     */
    private  boolean isQueuedOrDownloading(String uri) {
        if (audioCacheService == null) return false;
        CacheItem.CacheStatus status = audioCacheService.getStatus(uri);
        return ((status == CacheItem.CacheStatus.QUEUED) ||
            (status == CacheItem.CacheStatus.DOWNLOADING));
    }

    /**
     * Only DOWNLOADING counts; updateMenuItems uses this for the cancel item.
     */
    private  boolean isDownloading(String uri) {
        if (audioCacheService == null) return false;
        CacheItem.CacheStatus status = audioCacheService.getStatus(uri);
        return (status == CacheItem.CacheStatus.DOWNLOADING);
    }

    /** Shows the details of the given track of the playlist and makes it the current one */
    private void displayTrack(int index) {
        // A null playlist or an index with no item returns before trackIndex changes, so an
        // invalid index leaves the current episode on screen.
        if (playlist == null) return;
        AudioItem item = playlist.getItem(index);
        if (item == null) return;
        trackIndex = index;
        String title = item.title;
        String description = item.description;
        String dateText = "";
        // A date that parses is shown relative to now at minute resolution with abbreviated units
        // and months. A date that does not parse is shown as stored, and an empty date hides the
        // date view.
        if ((item.date != null) && (item.date.length() > 0)) {
            Date date = DateParser.parse(item.date);
            Date now = new Date();
            if (date != null) {
                dateText = DateUtils.getRelativeTimeSpanString(date.getTime(), now.getTime(),
                    DateUtils.MINUTE_IN_MILLIS,
                    DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH).toString();
            }
            else dateText = item.date;
        }

        TextView titleView = (TextView)findViewById(R.id.title_text);
        if (titleView != null) titleView.setText(title);

        TextView trackView = (TextView)findViewById(R.id.track_text);
        if ((trackIndex != -1) && (playlist != null)) {
            // Numbering is 1-based: trackIndex 0 in a playlist of 12 items is formatted as 1 and
            // 12 through the x_of_y string.
            String trackText = getString(R.string.x_of_y, Integer.valueOf(trackIndex + 1), Integer.valueOf(playlist.size()));
            if (trackView != null) {
                trackView.setText(trackText);
                trackView.setVisibility(View.VISIBLE);
            }
        }
        else if (trackView != null) trackView.setVisibility(View.GONE);

        TextView dateView = (TextView)findViewById(R.id.date_text);
        if ((dateText != null) && (dateText.length() > 0)) {
            if (dateView != null) {
                dateView.setText(dateText);
                dateView.setVisibility(View.VISIBLE);
            }
        }
        else if (dateView != null) dateView.setVisibility(View.GONE);

        TextView descriptionView = (TextView)findViewById(R.id.description_text);
        if (descriptionView != null) {
            // A null description shows the no_description text instead of an empty view.
            descriptionView.setText(description == null ? getString(R.string.no_description) : description);
        }

        // the artist section is only shown when there is an artist
        String artist = "";
        TextView artistHeading = (TextView)findViewById(R.id.artist_heading);
        View artistLine = findViewById(R.id.artist_line);
        TextView artistView = (TextView)findViewById(R.id.artist_text);
        if (artist.length() > 0) {
            if (artistHeading != null) artistHeading.setVisibility(View.VISIBLE);
            if (artistLine != null) artistLine.setVisibility(View.VISIBLE);
            if (artistView != null) {
                artistView.setText(artist);
                artistView.setVisibility(View.VISIBLE);
            }
        }
        else {
            if (artistHeading != null) artistHeading.setVisibility(View.GONE);
            if (artistLine != null) artistLine.setVisibility(View.GONE);
            if (artistView != null) artistView.setVisibility(View.GONE);
        }

        // The status label and the download progress follow the cache. With no cache bound,
        // getCacheStatus returns NONE and the progress bar is hidden.
        refreshCacheStatus(item.uri);
        if (getCacheStatus(item.uri) != CacheItem.CacheStatus.DOWNLOADING) {
            hideDownloadProgress();
        }
        // The item duration is in seconds and the bar works in milliseconds: 1800 s gives a max of
        // 1,800,000. setupSeekBar later uses the service's own duration when this track is
        // prepared there.
        if (item.duration > 0) {
            setTotalTimeText(FormatUtils.formatDuration(item.duration));
            if (getSeekBar() != null) {
                seekBar.setMax(item.duration * 1000);
            }
        }
        // Restores the stored position for the new track, or resets the bar to 0:00 when none is
        // stored and the cache is bound.
        restoreProgress(item.uri);
        updateGotoCurrentItem();
        updateMenuItems();
        // Syncs the play and pause buttons and the status with the service's state after switching
        // tracks.
        updatePlaybackStatus();
        getString(R.string.Podcast_1604906387_6911bf5c61_activity_title);
        new StringBuilder("Podcast (").append(ActivityUtils.getActivityTitle(this, sourceId)).append(")");
    }

    /**
     * NONE stands for an unbound cache, so callers can compare without a null check.
     */
    private CacheItem.CacheStatus getCacheStatus(String uri) {
        if (audioCacheService != null) {
            return audioCacheService.getStatus(uri);
        }
        return CacheItem.CacheStatus.NONE;
    }

    /** Special formatting code depending on the cache status
     * @param status The cache status of the current item
     */
    private void setStatusText(CacheItem.CacheStatus status) {
        // STOPPED and READY clear the line; any other status shows its label from
        // CacheStatus.getLabel.
        if (statusText == null) statusText = (TextView)findViewById(R.id.status_text);
        if (statusText != null) {
            if ((status == CacheItem.CacheStatus.STOPPED) ||
                (status == CacheItem.CacheStatus.READY)) {
                statusText.setText("");
            }
            else statusText.setText(status.getLabel(this));
        }
    }

    /**
     * Shows free text such as buffering, progress or error messages in place of a status label.
     */
    private void setStatusMessage(String message) {
        if (statusText == null) statusText = (TextView)findViewById(R.id.status_text);
        if (statusText != null) statusText.setText(message);
    }

    /**
     * Finds the view on first use and ignores the call when the layout has no current time view.
     */
    private void setCurrentTimeText(String text) {
        if (currentTimeText == null) currentTimeText = (TextView) findViewById(R.id.time_current);
        if (currentTimeText != null) currentTimeText.setText(text);
    }

    private void setTotalTimeText(String text) {
        if (totalTimeText == null) totalTimeText = (TextView) findViewById(R.id.time_total);
        if (totalTimeText != null) totalTimeText.setText(text);
    }

    /**
     * True whenever the service holds this same playlist, whichever track it is on;
     * isCurrentPlaying also checks the index.
     */
    private boolean isServicePlayingTrack() {
        return ((audioService != null) && (playlist != null) &&
            playlist.isSamePlaylist(audioService.getPlaylist()));
    }

    /**
     * Compares this screen's playlist copy with trackIndex, without asking the service.
     */
    private boolean isCurrentIndex() {
        return ((playlist != null) && (playlist.getCurrentIndex() == trackIndex));
    }

    /**
     * Requires the service to hold this playlist and to have this exact track index; the pause,
     * save-position and menu decisions depend on this.
     */
    private boolean isCurrentPlaying() {
       return ((audioService != null) && (playlist != null) &&
           playlist.isSamePlaylist(audioService.getPlaylist()) &&
           (audioService.currentIndex == trackIndex));
    }

    /** Shows the go to current track menu item when another track of this playlist is current */
    private void updateGotoCurrentItem() {
        // The item shows when the service holds this playlist but the playlist's current index
        // differs from the track shown: for example, showing track 2 while index 5 is current. The
        // menu is invalidated only on a change.
        if (gotoCurrentItem != null) {
            boolean visible = gotoCurrentItem.isVisible();
            boolean newVisible = ((audioService != null) && (trackIndex != -1) &&
                isServicePlayingTrack() && !isCurrentIndex());
            if (visible != newVisible) {
                gotoCurrentItem.setVisible(newVisible);
                supportInvalidateOptionsMenu();
            }
        }
    }

    /**
     * Recomputes download, cancel and delete visibility from the cache and invalidates the menu
     * only when one of them changed. Here cancel follows DOWNLOADING only, while
     * onPrepareOptionsMenu also shows it for QUEUED.
     */
    private void updateMenuItems() {
        boolean menuHasChanged = false;
        if ((audioCacheService != null) && (playlist != null)) {
            String uri = getCurrentUri();
            AudioItem item = playlist.getItem(trackIndex);
            boolean streaming = ((item != null) && item.isRemote());
            // Only remote items can be downloaded; local files and assets never show download or
            // cancel.
            boolean notCached = (streaming && !audioCacheService.isCached(uri));
            if (downloadItem != null) {
                boolean visible = downloadItem.isVisible();
                boolean newVisible = (notCached && canStartDownload(uri));
                if (visible != newVisible) {
                    downloadItem.setVisible(newVisible);
                    menuHasChanged = true;
                }
            }
            if (cancelDownloadItem != null) {
                boolean visible = cancelDownloadItem.isVisible();
                boolean newVisible = (notCached && isDownloading(uri));
                if (visible != newVisible) {
                    cancelDownloadItem.setVisible(newVisible);
                    menuHasChanged = true;
                }
            }
            if (deleteItem != null) {
                boolean visible = deleteItem.isVisible();
                // Delete shows for a remote item whose file is in the cache.
                boolean newVisible = (streaming && audioCacheService.isCached(getCurrentUri()));
                if (visible != newVisible) {
                    deleteItem.setVisible(newVisible);
                    menuHasChanged = true;
                }
            }
        }
        else {
            // With no cache service or no playlist, all three items are hidden.
            if ((downloadItem != null) && downloadItem.isVisible()) {
                downloadItem.setVisible(false);
                menuHasChanged = true;
            }
            if ((cancelDownloadItem != null) && cancelDownloadItem.isVisible()) {
                cancelDownloadItem.setVisible(false);
                menuHasChanged = true;
            }
            if ((deleteItem != null) && deleteItem.isVisible()) {
                deleteItem.setVisible(false);
                menuHasChanged = true;
            }
        }
        if (menuHasChanged) {
            supportInvalidateOptionsMenu();
        }
    }

    /** Brings the controls and the status text up to date with the audio service's state */
    private void updatePlaybackStatus() {
        // Mirrors the state branch of the audio broadcast receiver but reads the state from the
        // service. It does not test whether the service is on this track.
        if (audioService == null) return;
        // The buttons follow isPlaying, so Preparing shows the play button.
        updatePlayPauseButtons(audioService.isPlaying());
        AudioService.PlaybackState audioState = audioService.getState();
        CacheItem.CacheStatus status;
        if (audioState == AudioService.PlaybackState.Playing) {
            setupSeekBar();
            stopBlinking();
            String uri = getCurrentUri();
            // Cache status other than NONE takes precedence over PLAYING, as in the receiver.
            status = resolveCacheState(uri, CacheItem.CacheStatus.PLAYING);
        }
        else if (audioState == AudioService.PlaybackState.Paused) {
            startBlinking();
            status = CacheItem.CacheStatus.PAUSED;
        }
        else if (audioState == AudioService.PlaybackState.Stopped) {
            resetSeekBar();
            stopBlinking();
            String uri = getCurrentUri();
            status = resolveCacheState(uri, CacheItem.CacheStatus.STOPPED);
        }
        else {
            // Preparing shows buffering for an uncached remote item. It and any other state return
            // without setting a status label.
            if (audioState == AudioService.PlaybackState.Preparing) {
                // display a buffering message for a stream that is not in the cache
                stopBlinking();
                if (playlist != null) {
                    AudioItem item = playlist.getItem(trackIndex);
                    if ((item != null) && item.isRemote() &&
                        ((audioCacheService == null) || !audioCacheService.isCached(item.uri))) {
                        setStatusMessage(getString(R.string.buffering));
                    }
                }
            }
            return;
        }
        setStatusText(status);
    }

    /** Called when the options menu is first created. */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Keeps references to the four menu items whose visibility changes later; updateMenuItems
        // and updateGotoCurrentItem only work once these are set.
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.podcast_episode_options_menu, menu);
        gotoCurrentItem = menu.findItem(R.id.goto_current_track);
        downloadItem = menu.findItem(R.id.download);
        cancelDownloadItem = menu.findItem(R.id.cancel_download);
        deleteItem = menu.findItem(R.id.delete);
        // When sharing is enabled, the share action is always shown in the bar with its icon;
        // otherwise it is removed from the menu.
        if (shareEnabled) {
            /** Always show the share action with its icon */
            MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (item != null) {
                    item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    item.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }
        else menu.removeItem(R.id.share);
        // The inflater and menu are passed on to the base class's createOptionsMenu, whose result
        // becomes this method's result.
        return super.createOptionsMenu(inflater, menu);
    }

    /** Called when a menu is being used.
     * This is not the same as the list menu, which is handled
     * by onCreateContextMenu(). */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        Intent intent;
        // Each handled id returns true; ids not handled here go to the base class.
        switch (item.getItemId()) {
            case R.id.preferences: /** The "Settings" menu was chosen */
                intent = new Intent(this, PodcastPreferences.class);
                startActivity(intent);
                return true;
            case R.id.goto_current_track: /** The "Go To" menu was chosen */
                if (playlist != null) {
                    // Jumps to the playlist's current index. -1 means there is no current track,
                    // and a toast reports it.
                    int index = playlist.getCurrentIndex();
                    if (index != -1) {
                        displayTrack(index);
                        return true;
                    }
                    Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                    return true;
                }
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                return true;
            case R.id.share: {
                // The shared text is built as name, optional brackets with artist, album and
                // formatted date, a space, then the URI. For example, name Episode 5 with album
                // Season 2 and no artist or date gives "Episode 5 (Season 2) " followed by the
                // URI.
                String text = "";
                String title = getTitle().toString();
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(trackIndex);
                    if (audioItem != null) {
                        String name = audioItem.title;
                        String artist = audioItem.artist;
                        String album = audioItem.album;
                        String dateText = audioItem.date;
                        boolean hasArtist = ((artist != null) && (artist.length() > 0));
                        boolean hasAlbum = ((album != null) && (album.length() > 0));
                        boolean hasDate = ((dateText != null) && (dateText.length() > 0));
                        if (hasArtist || hasAlbum || hasDate) {
                            name += " (";
                            if (hasArtist) {
                                name += artist;
                                if (hasAlbum) name += ", " + album;
                                if (hasDate) {
                                    Date date = DateParser.parse(dateText);
                                    if (date != null) {
                                        name += ", " + DateUtils.formatDateTime(this, date.getTime(),
                                            DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                                    }
                                }
                            } else if (hasAlbum) {
                                name += album;
                                if (hasDate) {
                                    Date date = DateParser.parse(dateText);
                                    if (date != null) {
                                        name += ", " + DateUtils.formatDateTime(this, date.getTime(),
                                            DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                                    }
                                }
                            } else if (hasDate) {
                                // With only a date, the brackets hold just the formatted date with
                                // no leading comma; a date that cannot be parsed leaves the
                                // brackets empty.
                                Date date = DateParser.parse(dateText);
                                if (date != null) {
                                    name += DateUtils.formatDateTime(this, date.getTime(),
                                        DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                                }
                            }
                            name += ")";
                        }
                        name += " ";
                        text = name + audioItem.uri;
                    }
                    // With a playlist, the activity title is replaced by the built text, which
                    // stays empty when no item is at trackIndex.
                    title = text;
                }
                intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                // The text is wrapped in the listening_to string and offered to any app that
                // accepts plain-text ACTION_SEND.
                intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.listening_to, title));
                startActivity(intent);
                return true;
            }
            case R.id.rewind: /** The "Rewind" menu was chosen */
                // Same rewind steps as context item 18.
                if (isServicePlayingTrack()) {
                    audioService.seekTo(0);
                    if (audioCacheService != null) {
                        if (playlist != null) {
                            AudioItem currentItem = playlist.getCurrentItem();
                            if (currentItem != null) {
                                audioCacheService.setPosition(currentItem.uri, 0);
                            }
                        }
                    }
                    if (getSeekBar() != null) {
                        if (isCurrentPlaying()) {
                            seekBar.setProgress(0);
                            setCurrentTimeText("0:00");
                        }
                    }
                }
                return true;
            case R.id.stop: /** The "Stop" menu was chosen */
                // Same stop request as context item 17.
                if (isServicePlayingTrack()) {
                    intent = new Intent("com.mivorio.dev468896.app500418.audio.action.STOP", null, getApplicationContext(), AudioService.class);
                    startService(intent);
                }
                return true;
            case R.id.download: /** The "Add to cache" menu option was chosen */
                if (audioCacheService != null) {
                    // Same plain download as context item 12, with auto-play off.
                    audioCacheService.download(getCurrentUri(), false);
                }
                else {
                    intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null,
                        getApplicationContext(), AudioCacheService.class);
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUri());
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
                    startService(intent);
                }
                return true;
            case R.id.cancel_download: /** The "Cancel download" menu option was chosen */
                if (audioCacheService != null) {
                    // Cancelling has no started-service fallback, so it only works while the cache
                    // service is bound.
                    audioCacheService.cancelDownload(getCurrentUri());
                }
                return true;
            case R.id.delete: /** The "Delete Local File" menu option was chosen */
                if (audioCacheService != null) {
                    // Same delete request as context item 19.
                    audioCacheService.delete(getCurrentUri());
                }
                else {
                    intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null,
                        getApplicationContext(), AudioCacheService.class);
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUri());
                    startService(intent);
                }
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Unlike updateGotoCurrentItem, this compares the playlist's current index with trackIndex
        // and requires it to be other than -1.
        if (gotoCurrentItem != null) {
            if ((playlist != null) && (audioService != null)) {
                boolean visible = playlist.isSamePlaylist(audioService.getPlaylist());
                int index = playlist.getCurrentIndex();
                gotoCurrentItem.setVisible(visible && (index != -1) && (index != trackIndex));
            }
            else gotoCurrentItem.setVisible(false);
        }

        // With downloads off, all three cache items are hidden before any cache state is checked.
        if (!downloadEnabled) {
            /** feature has been disabled */
            if (downloadItem != null) downloadItem.setVisible(false);
            if (cancelDownloadItem != null) cancelDownloadItem.setVisible(false);
            if (deleteItem != null) deleteItem.setVisible(false);
            return super.onPrepareOptionsMenu(menu);
        }

        if ((audioCacheService != null) &&
            (playlist != null)) {

            String uri = getCurrentUri();
            AudioItem item = playlist.getItem(trackIndex);
            boolean streaming = ((item != null) && item.isRemote());
            boolean notCached = (streaming && !audioCacheService.isCached(uri));

            if (downloadItem != null) {
                // Download needs a remote, uncached item whose cache status permits starting, as
                // canStartDownload defines.
                downloadItem.setVisible(notCached &&
                    canStartDownload(uri));
            }
            if (cancelDownloadItem != null) {
                cancelDownloadItem.setVisible(notCached &&
                    isQueuedOrDownloading(uri));
            }
            if (deleteItem != null) {
                deleteItem.setVisible(streaming &&
                    audioCacheService.isCached(getCurrentUri()));
            }
        }
        else { // Otherwise, make sure they are all off
            if (downloadItem != null) downloadItem.setVisible(false);
            if (cancelDownloadItem != null) cancelDownloadItem.setVisible(false);
            if (deleteItem != null) deleteItem.setVisible(false);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onNewIntent(Intent intent) {
        if (intent != null) {
            // The new intent replaces the stored one so that later getIntent calls, such as in
            // onStart, see its TRACK_INDEX.
            setIntent(intent);
            /**
             * Use the playlist manager's current playlist if there is one.
             */
            Playlist otherPlaylist = Podcast_1604906387_6911bf5c61_PlaylistManager.getCurrentPlaylist();
            // The manager's current playlist replaces this screen's playlist when it has one; with
            // an index of -1 the screen keeps showing the old trackIndex.
            if (otherPlaylist != null) playlist = otherPlaylist;
            int index = intent.getIntExtra("TRACK_INDEX", -1);
            if (index != -1) displayTrack(index);
        }
    }

    @Override
    public void onDestroy() {
        // Stops the blink timer so it does not keep running after the activity is gone.
        super.onDestroy();
        if (blinkTimer != null) {
            blinkTimer.stop();
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under Track and read back in onCreate; -1 is saved when no track has been shown.
        outState.putInt("Track", trackIndex);
    }

    // Do as little as possible when the activity is no longer visible
    @Override
    public void onStop() {
        // Reverses everything onStart set up, so services and receivers are released while the
        // screen is hidden.
        super.onStop();
        // AudioCacheService.release is called with the current cache service before the cache
        // connection is unbound.
        AudioCacheService.release(this, audioCacheService);
        // Unbinding when only a request is pending stops a late connection from reaching a stopped
        // activity.
        if (playerBound || playerBindRequested) {
            // don't need to listen for changes to playlist or player
            unbindService(audioConnection);
            playerBound = false;
            playerBindRequested = false;
            audioService = null;
        }
        if (cacheBound) {
            unbindService(cacheConnection);
            cacheBound = false;
            cacheBindRequested = false;
            audioCacheService = null;
        }
        if (audioServiceReceiver != null) {
            /** stop listening for intent messages */
            broadcastManager.unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if (fileDownloaderReceiver != null) {
            broadcastManager.unregisterReceiver(fileDownloaderReceiver);
            fileDownloaderReceiver = null;
        }
        if (audioCacheReceiver != null) {
            broadcastManager.unregisterReceiver(audioCacheReceiver);
            audioCacheReceiver = null;
        }
        // Clearing these views forces the next lookups to find them again and ends the
        // progressUpdater chain, which stops when seekBar is null.
        statusText = null;
        seekBar = null;
    }

    @Override
    public void onStart() {
        // Runs on each return to the foreground. It restores the shown track, reads the player
        // preference, binds both services and registers the receivers that onStop released.
        super.onStart();
        /**
         * Use the current playlist of the playlist manager if this activity
         * does not have one yet.
         */
        if (playlist == null) playlist = Podcast_1604906387_6911bf5c61_PlaylistManager.getCurrentPlaylist();
        if (playlist != null) {
            int index;
            // A non -1 trackIndex wins over the intent's extra, so coming back to this screen
            // keeps the episode that was shown.
            if (trackIndex != -1) {
                /** if this activity is being called due to a back press, make sure it retains the
                 * current index (instead of jumping back to the intent's passed in index)
                 */
                index = trackIndex;
                displayTrack(index);
            }
            else {
                /** if the extra was passed in the intent, use it to set the current track */
                Intent intent = getIntent();
                if (intent != null) {
                    index = intent.getIntExtra("TRACK_INDEX", -1);
                    if (index != -1) {
                        displayTrack(index);
                    }
                }
            }
        }

        /** which player to use depends on the preferences */
        playerSource = PodcastPreferences.getPlayerType(this);

        // quick start connection to the audio service if it is not bound yet
        if (!playerBound && !playerBindRequested) {
            // The flag is set before bindService so that another onStart before the connection
            // arrives does not bind twice.
            playerBindRequested = true;
            Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.START", null,
                getApplicationContext(), AudioService.class);
            // The START intent carries player type 2, matching the type this screen uses
            // everywhere else.
            intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
      		bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
      	}
        /** Start and bind the cache service if it is not bound yet. */
        if (!cacheBound && !cacheBindRequested) {
            // The cache service is both started and bound, so by Android's rules it keeps running
            // after onStop unbinds it. BIND_IMPORTANT marks the binding as important to this
            // client.
            cacheBindRequested = true;
            Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.START", null,
                getApplicationContext(), AudioCacheService.class);
            startService(intent);
            bindService(intent, cacheConnection,
                Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
        }
        else if (cacheBound) {
            // Already bound, so the cache files are selected again directly, just as
            // onServiceConnected would.
            if (audioCacheService != null) {
                audioCacheService.mergeAndDelete("audio_cache.dat");
                audioCacheService.setCurrentFile("Podcast_1604906387_6911bf5c61_cache.dat");
            }
        }
        if (audioServiceReceiver == null) {
            // Covers every action that AudioServiceReceiver handles, including
            // NOW_PLAYING_TEXT_CHANGED, which it ignores.
            IntentFilter audioIntentFilter = new IntentFilter("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED");
            audioIntentFilter.addAction("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED");
            audioIntentFilter.addAction("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED");
            audioIntentFilter.addAction("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED");
            audioIntentFilter.addAction("com.mivorio.dev468896.app500418.broadcast.ERROR");
            audioIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null) broadcastManager.registerReceiver(audioServiceReceiver, audioIntentFilter);
        }
        if (fileDownloaderReceiver == null) {
            // Also includes a DOWNLOADED action, for which FileDownloaderReceiver has no branch.
            IntentFilter downloadIntentFilter = new IntentFilter("com.mivorio.dev468896.app500418.FileDownloader.broadcast.DOWNLOADED");
            downloadIntentFilter.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.PROGRESS");
            downloadIntentFilter.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.CANCELLED");
            downloadIntentFilter.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.ERROR");
            downloadIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            fileDownloaderReceiver = new FileDownloaderReceiver();
            if (fileDownloaderReceiver != null) broadcastManager.registerReceiver(fileDownloaderReceiver, downloadIntentFilter);
        }
        if (audioCacheReceiver == null) {
            // One filter covers all eight cache actions that AudioCacheServiceReceiver handles.
            IntentFilter cacheIntentFilter = new IntentFilter("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED");
            cacheIntentFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE");
            cacheIntentFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE");
            cacheIntentFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED");
            cacheIntentFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED");
            cacheIntentFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR");
            cacheIntentFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED");
            cacheIntentFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADING");
            cacheIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioCacheReceiver = new AudioCacheServiceReceiver();
            if (audioCacheReceiver != null) broadcastManager.registerReceiver(audioCacheReceiver, cacheIntentFilter);
        }
        // With the service not yet connected, this only finds the bar and returns;
        // onServiceConnected calls it again.
        setupSeekBar();
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    /**
     * Finds the bar again after onStop cleared it and returns null when the layout has none.
     */
    private SeekBar getSeekBar() {
        if (seekBar == null) seekBar = (SeekBar)findViewById(R.id.seekbar);
        return seekBar;
    }

    private void setupSeekBar() {
        // Always looks the bar up again, and returns before any change when there is no bar or no
        // bound audio service.
        seekBar = (SeekBar)findViewById(R.id.seekbar);
        if ((seekBar == null) || (audioService == null)) return;

        boolean samePlaylist = ((playlist != null) && playlist.isSamePlaylist(audioService.getPlaylist()));
        // The service counts as having this song loaded only when it holds the same playlist at
        // this trackIndex.
        boolean serviceHasSongLoaded = samePlaylist && (audioService.currentIndex == trackIndex);

        // A prepared service on this track gives the max, position and total time from the player
        // itself, all in milliseconds.
        if (audioService.isPrepared() && serviceHasSongLoaded) {
            seekBar.setMax(audioService.getDuration());

            int position = audioService.getPosition();
            if (position > 0) {
                seekBar.setProgress(position);
                setCurrentTimeText(FormatUtils.formatMilliseconds(position));
            }
            else {
                seekBar.setProgress(0);
                setCurrentTimeText("0:00");
            }

            int duration = audioService.getDuration();
            if (duration > 0) {
                setTotalTimeText(FormatUtils.formatMilliseconds(duration));
            }
            else {
                setTotalTimeText("0:00");
            }
            /**
             * Start updating the progress bar every second as long as the audio is actually playing, not just
             * paused or preparing/buffering.
             */
            if (audioService.isPlaying()) {
                // Starts the one-second updater only while actually playing; paused or preparing
                // playback leaves the bar still.
                seekBar.postDelayed(progressUpdater, 1000);
            }
        }
        else {
            // The service is not on this track or not prepared, so the bar shows the position
            // stored in the cache; without cache or item it drops to zero.
            AudioItem item = null;
            if (playlist != null) item = playlist.getItem(trackIndex);
            if ((audioCacheService != null) && (item != null)) {
                int position = audioCacheService.getPosition(item.uri);
                if (position > 0) {
                    seekBar.setProgress(position);
                    setCurrentTimeText(FormatUtils.formatMilliseconds(position));
                }
                else {
                    seekBar.setProgress(0);
                    setCurrentTimeText("0:00");
                }
            }
            else {
                seekBar.setProgress(0);
            }
        }

        // A new listener is attached on every call, replacing the previous one. Only moves made by
        // the user seek or store a position.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser && (audioService != null)) {
                    boolean samePlaylist = ((playlist != null) && playlist.isSamePlaylist(audioService.getPlaylist()));
                    boolean serviceHasSongLoaded = samePlaylist && (audioService.currentIndex == trackIndex);
                    if (serviceHasSongLoaded) {
                        // Seeks the player only when the service has this song loaded. The text
                        // and the stored position are updated either way, so playTrack starts from
                        // the chosen point.
                        audioService.seekTo(progress);
                    }
                    setCurrentTimeText(FormatUtils.formatMilliseconds(progress));
                    if (audioCacheService != null) {
                        // The stored position always goes to the episode shown, not to the
                        // service's current item.
                        audioCacheService.setPosition(getCurrentUri(), progress);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        /** tell user if audio is stoppable or not at this point */
        updatePlayPauseButtons(audioService.isPlaying() && serviceHasSongLoaded);
    }

    /**
     * The click listener of buttonsView and the visibility of play and pause always change
     * together, so a tap on the area does what the visible button shows.
     */
    private void updatePlayPauseButtons(boolean isPlaying) {
        if (playButton == null) playButton = (ImageButton)findViewById(R.id.play);
        if (pauseButton == null) pauseButton =(ImageButton)findViewById( R.id.pause);
        if (buttonsView == null) buttonsView = findViewById(R.id.buttons);
        if (buttonsView != null) buttonsView.setOnClickListener(isPlaying ? pauseListener : playListener);

        if (playButton != null) playButton.setVisibility(isPlaying ? View.GONE: View.VISIBLE);
        if (pauseButton != null) pauseButton.setVisibility(isPlaying ? View.VISIBLE: View.GONE);
    }

    /**
     * Uses GONE so the hidden progress bar takes no layout space.
     */
    private void hideDownloadProgress() {
        if (downloadProgress == null) downloadProgress = (ProgressBar)findViewById(R.id.download_progress);
        if (downloadProgress != null) downloadProgress.setVisibility(View.GONE);
    }

    /**
     * Does nothing while the cache is unbound; onServiceConnected for the cache calls it again.
     */
    private void refreshCacheStatus(String uri) {
        if (audioCacheService != null) {
            /** get latest status */
            CacheItem.CacheStatus status = audioCacheService.getStatus(uri);
            setStatusText(status);
        }
    }

    /**
     * A stored position above zero moves the bar and text there. Zero resets to 0:00. While the
     * cache is unbound, nothing changes.
     */
    private void restoreProgress(String uri) {
        /** restore the progress */
        if (audioCacheService != null) {
            int position = audioCacheService.getPosition(uri);
            if (position > 0) {
                if (getSeekBar() != null) {
                   seekBar.setProgress(position);
                   setCurrentTimeText(FormatUtils.formatMilliseconds(position));
                }
            }
            else {
                resetSeekBar();
            }
        }
    }

    /**
     * The bar's progress doubles as the start position for playTrack; 0 when there is no bar.
     */
    private int getSeekPosition() {
        if (getSeekBar() != null) {
            return seekBar.getProgress();
        }
        return 0;
    }

    /**
     * Returns an empty string when there is no playlist or no item at trackIndex. Callers compare
     * against it, and the broadcast handlers reject empty URIs before comparing.
     */
    private String getCurrentUri() {
        if (playlist != null) {
            AudioItem item = playlist.getItem(trackIndex);
            if (item != null) {
                String uri = item.uri;
                return uri;
            }
        }
        return "";
    }

    /** Activates the current track in the audio service so that
     * audio playback can be started or restarted.
     */
    private void playTrack(PlayerType source) {
        // Nothing happens without a playlist or with a trackIndex that the playlist reports as
        // invalid.
        if (playlist == null) return;
        if (!playlist.isValidIndex(trackIndex)) {
            return;
        }
        // The service is switched to this playlist with auto-play on before any PLAY intent is
        // sent, so the index in that intent refers to this playlist.
        if (audioService != null) {
            /**
             * Force the audio service to use this playlist as the current
             * since this activity was called with the intention of
             * changing the playlist.
             */
            audioService.setPlaylist(playlist);
            audioService.playerType = 2;
            audioService.setAutoPlay(true);
        }

        AudioItem item = playlist.getItem(trackIndex);
        if (item == null) return;

        Intent intent;
        // Local files and assets play at once from the bar's current position, which is also
        // stored as the saved position.
        if (item.isLocalFile() || item.isAsset()) {
            intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
            intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
            intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
            int seekPosition = getSeekPosition();
            intent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", seekPosition);
            if (audioCacheService != null) {
                audioCacheService.setPosition(item.uri, seekPosition);
            }
            setStatusText(CacheItem.CacheStatus.PLAYING);
            startAndBindService(intent);
        }
        else if (!item.isLiveStream() && item.isRemote()) {
            if (audioCacheService != null) {
                // A cached remote item plays from the bar's position. The label is STREAMING only
                // when the service is already on this track and reports that it is streaming.
                if (audioCacheService.isCached(item.uri)) {
                    intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
                    int seekPosition = getSeekPosition();
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", seekPosition);
                    /** update the cache with the progress */
                    audioCacheService.setPosition(item.uri, seekPosition);
                    boolean isStreaming = false;
                    if (audioService != null) {
                        if (isCurrentTrack(audioService.getCurrentItem().uri)) {
                            isStreaming = audioService.isStreaming();
                        }
                    }

                    setStatusText(isStreaming ? CacheItem.CacheStatus.STREAMING : CacheItem.CacheStatus.PLAYING);
                    startAndBindService(intent);
                }
                else {
                    // An uncached item is streamed when the STREAM source is chosen; the label is
                    // PLAYING only if the service already plays this track from a local file.
                    if (source == PlayerType.STREAM) {
                        intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
                        intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
                        intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
                        int seekPosition = getSeekPosition();
                        intent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", seekPosition);
                        audioCacheService.setPosition(item.uri, seekPosition);
                        boolean isPlayingFromCache = false;
                        if (audioService != null) {
                            if (isCurrentTrack(audioService.getCurrentItem().uri)) {
                                isPlayingFromCache = audioService.isPlayingLocalFile();
                            }
                        }
                        setStatusText(isPlayingFromCache ? CacheItem.CacheStatus.PLAYING : CacheItem.CacheStatus.STREAMING);
                        startAndBindService(intent);
                    }
                    else if (canStartDownload(item.uri)) {
                        // With the download source, a download with auto-play is started if the
                        // cache status allows it and storage is available; the current position is
                        // stored first.
                        String uri = item.uri;
                        if ((uri != null) && (uri.length() > 0)) {
                            // trigger download
                            boolean externalStorageStatus = StorageUtils.isStorageAvailable();
                            if (externalStorageStatus == true) {
                                audioCacheService.setPosition(item.uri, getSeekPosition());
                                // A false result from download means it could not be started,
                                // which the user sees as a toast.
                                if (!audioCacheService.download(uri, true)) {
                                    Toast.makeText(this, R.string.error_unable_to_start_download, Toast.LENGTH_LONG).show();
                                }
                            }
                            else {
                                Toast.makeText(this, R.string.error_external_storage_not_available, Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                }
            }
            else {
                // Remote items that are not live streams need the cache service for every path, so
                // an unbound cache only gives this error toast; live streams reach no branch and
                // nothing is started.
                Toast.makeText(this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * The cache status is set to PAUSED before the PAUSE intent goes out, and both happen only
     * when the service is on this playlist and this track.
     */
    private void pausePlayback() {
        // pause playback of this item only
        if ((audioService != null) && (playlist != null) &&
            playlist.isSamePlaylist(audioService.getPlaylist())) {
            if (audioService.currentIndex == trackIndex) {
                if (audioCacheService != null) {
                     audioCacheService.setStatus(getCurrentUri(), CacheItem.CacheStatus.PAUSED);
                }
                startService(new Intent("com.mivorio.dev468896.app500418.audio.action.PAUSE", null,
                    getApplicationContext(), AudioService.class));
            }
        }
    }

    /**
     * The service is always started with the given intent. If not yet bound, a bind is requested
     * and onServiceConnected sets up the bar; if bound, the bar is refreshed at once.
     */
    private void startAndBindService(Intent intent) {
        startService(intent);
        if (!playerBound) {
            playerBindRequested = true;
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        }
        else {
            setupSeekBar();
        }
    }

    /**
     * Resets both bar and time text to zero; the text is reset even when the layout has no bar.
     */
    private void resetSeekBar() {
        if (seekBar == null) seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) seekBar.setProgress(0);
        setCurrentTimeText("0:00");
    }

    /**
     * The paused state is shown by the blinking current time; stopBlinking ends it.
     */
    private void startBlinking() {
        if (blinkTimer != null) blinkTimer.start();
    }

    private void stopBlinking() {
        // The timer is stopped only once currentTimeText exists, and the text is then forced
        // visible so a stop never leaves it hidden.
        if ((blinkTimer != null) && (currentTimeText != null)) {
            blinkTimer.stop();
            currentTimeText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A real cache status wins over the playback status passed in: with the cache reporting
     * DOWNLOADED, PLAYING becomes DOWNLOADED. With NONE or an unbound cache, the given status is
     * returned.
     */
    private CacheItem.CacheStatus resolveCacheState(String uri, CacheItem.CacheStatus status) {
        CacheItem.CacheStatus finalStatus = CacheItem.CacheStatus.NONE;
        if (audioCacheService != null) {
            finalStatus = audioCacheService.getStatus(uri);
        }
        if (finalStatus != CacheItem.CacheStatus.NONE) {
            return finalStatus;
        }
        return status;
    }

}
