/*
 * Shows a podcast's track list in a RecyclerView and drives playback, downloads, sharing, ringtone
 * setting and a track info dialog from the row context menu, the options menu and on-screen
 * buttons. The playlist is either built in onCreate from resource arrays or comes from a playlist
 * manager service that loads, expands and saves a JSON file and reports back through local
 * broadcasts; PlaylistManagerReceiver then adopts the new list, syncs it with the audio service
 * and refreshes the adapter. onStart binds an audio service and a cache service and registers four
 * local receivers, and onStop undoes all of that, so the service fields can be null at any point
 * in between. CacheRefreshTask compares cache entries with the files on disk and with the
 * service's current track, and the list is redrawn when anything changed. Permission steps keep
 * the pending action and row in two fields until the grant or settings result arrives.
 */
package com.mivorio.dev468896.app500418;

import android.app.Activity;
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
import android.graphics.Color;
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

public class Podcast_1604924479_855705db24
extends  MivorioActivity
implements View.OnClickListener, PlaylistAdapter2.ContextMenuListener, PlaylistAdapter2.ItemClickListener {
	
	/**
	 * Static, so every instance of this activity shares it; isAdEnabled asks it with the key
	 * "none".
	 */
	private static MivorioActivity.AdHelper adGate = new MivorioActivity.AdHelper();
	/**
	 * Static and true; the context menu offers its download entries only while this is set.
	 */
	private static boolean allowCacheDownload = true;
	/**
	 * Local broadcast manager used to register and unregister the four receivers in onStart and
	 * onStop.
	 */
	private LocalBroadcastManager broadcastManager;
	protected RecyclerView recyclerView;
	protected LinearLayoutManager layoutManager;
	/**
	 * Receivers are non-null only between onStart and onStop; onStart creates and registers each
	 * one only while its field is null.
	 */
	private AudioCacheServiceReceiver cacheReceiver;
	private AudioServiceReceiver audioReceiver;
	private SetRingtoneReceiver ringtoneReceiver;
	private PlaylistManagerReceiver playlistReceiver;
	/**
	 * Set from the binder in audioConnection and cleared in onDestroy; every use checks it for
	 * null because binding is asynchronous.
	 */
	private AudioService audioService;
	/**
	 * Set when cacheConnection connects and cleared in onStop after unbinding.
	 */
	private AudioCacheService audioCacheService;
	/**
	 * The most recently started cache refresh; onStop cancels it.
	 */
	private CacheRefreshTask cacheRefreshTask;
	private CacheSnapshot cacheListener;
	private MenuItem refreshMenuItem;
	private View trackInfoView;
	private TextView trackTitleView;
	private TextView currentTimeView;
	private SeekBar seekBar;
	/**
	 * True from cacheConnection.onServiceConnected until onStop unbinds or the service
	 * disconnects.
	 */
	private boolean cacheBound;
	/**
	 * Set when onStart starts and binds the cache service, so a second onStart before the
	 * connection arrives does not bind again; cleared in onStop.
	 */
	private boolean cacheStarted;
	/**
	 * Records that the refresh action view should be expanded once onCreateOptionsMenu has found
	 * the refresh item; saved under "StartProgressWhenActionReady".
	 */
	private boolean gotoCurrentItem;
	/**
	 * Decides whether onCreateOptionsMenu keeps the refresh item; it follows playlistExpandable
	 * and is saved under "NeedRefreshAction".
	 */
	private boolean downloadItem;
	private boolean shareActionEnabled = true;
	/**
	 * True from onTrackInfoLoaded until the info dialog's OK button or cancel; it makes
	 * onPrepareDialog fill the dialog and onSaveInstanceState keep its scroll position.
	 */
	boolean showingTrackInfo;
	private boolean retainedInstance;
	/**
	 * The fields from here to trackInfoDescription are filled by onTrackInfoLoaded, read by
	 * onPrepareDialog and saved and restored with the instance state, so the dialog can be rebuilt
	 * after recreation.
	 */
	int trackInfoScrollY;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * The row whose info is being fetched; set by the view-info menu entry, saved as a Parcelable,
	 * and cleared when loading ends, fails or is cancelled.
	 */
	AudioItem pendingItem;
	/**
	 * The running info loader, cancelled when the progress dialog is cancelled and in onDestroy.
	 */
	TrackInfoTask infoTask;
	private String statusText;
	private boolean playlistExpandable;
	/**
	 * Set to false in onCreate; setupAdapter and audioConnection play track 0 when it is set and
	 * clear it.
	 */
	private boolean autoPlayPending;
	/**
	 * Track index from the launching intent's "AutoPlayTrack" extra, read only on a fresh start;
	 * -1 means none. Whichever of audioConnection and setupAdapter first has both a playlist and a
	 * service consumes it.
	 */
	private int autoPlayTrack = -1;
	
	private boolean shareEnabled = true;
	
	/**
	 * One toast reused by setRepeatMode, so quick taps replace the text instead of queueing
	 * several toasts.
	 */
	private Toast toast = null;
	private int buttonsView = -536870913;
	private int displayRotation = -1;
	private boolean ringtoneEnabled = false;
	private boolean notificationEnabled = false;
	private boolean alarmEnabled = false;
	int selectedIndex = -1;
	/**
	 * Pending ringtone action group and row, kept across the rationale dialog, the system
	 * permission prompt and the write-settings screen; -1 in either means nothing pending.
	 */
	private int pendingPermissionGroup = -1;
	private int pendingPermissionItem = -1;
	/**
	 * URI that isNewHtml compares against; a live stream with this URI gets an empty info result
	 * instead of a download. Saved under "LastBad7Html".
	 */
	volatile String lastBadHtml;
	private PlayerType playerType = PlayerType.STREAM;
	private Playlist playlist;
	
	/**
	 * Holds the header text color passed to applyColors whenever it is not white.
	 */
	private int audioBound;
	private int defaultSeekValue = -536870913;
	private boolean blinkVisible = false;
	/**
	 * Created when the activity is constructed, so posted runnables run on the main thread.
	 */
	private final Handler handler = new Handler();
	
	
	/**
	 * Expands the refresh item's action view when the item already exists; otherwise it sets
	 * gotoCurrentItem so onCreateOptionsMenu calls this again once the item is found.
	 */
	private void startRefreshAnimation() {
		boolean shouldStart;
		if (refreshMenuItem != null) {
			MenuItemCompat.expandActionView(refreshMenuItem);
			shouldStart = false;
		} else {
			// No refresh action yet; start once the options menu is created
			shouldStart = true;
		}
		gotoCurrentItem = shouldStart;
	}
	
	/**
	 * Collapses the action view if the item exists and always clears the deferred start flag.
	 */
	private void stopRefreshAnimation() {
		if (refreshMenuItem != null) {
			MenuItemCompat.collapseActionView(refreshMenuItem);
		}
		gotoCurrentItem = false;
	}
	
	/**
	 * audioBound2 is true while connected; audioBinding is true from the bind request until
	 * onStop, so onStart and playTrack do not bind twice while a connection is pending.
	 */
	private boolean audioBound2 = false;
	private boolean audioBinding = false;
	/**
	 * On connect: if the service already has a non-empty playlist that is the same list, this
	 * activity adopts the service's instance so its current index and state are used; if the
	 * service has none or an empty one, it is handed this playlist. A different non-empty list is
	 * left as it is. The connection then refreshes cache statuses and performs any pending
	 * auto-play.
	 */
	private ServiceConnection audioConnection = new ServiceConnection() {
		@Override
		public final void onServiceConnected(ComponentName name, IBinder binder) {
			// Bound to AudioService, cast the IBinder and get AudioService instance
			audioService = (AudioService) ((WeakBinder) binder).reference.get();
			audioBound2 = true;
			// Nothing is synced before a playlist exists; PlaylistManagerReceiver and setupAdapter
			// handle the service once the playlist arrives.
			if ((playlist != null) && (audioService != null)) {
				Playlist servicePlaylist = audioService.getPlaylist();
				if ((servicePlaylist != null) && (servicePlaylist.size() != 0)) {
					if (playlist.isSamePlaylist(servicePlaylist)) {
						playlist = servicePlaylist;
						audioService.playerType = 2;
						audioService.setAutoPlay(true);
						PlaylistAdapter2 adapter2 = (PlaylistAdapter2) recyclerView.getAdapter();
						if (adapter2 != null) {
							adapter2.setPlaylist(servicePlaylist);
						}
					}
				} else {
					audioService.setPlaylist(playlist);
					audioService.playerType = 2;
					audioService.setAutoPlay(true);
				}
				// Each connection starts a fresh refresh task; the previous task in the field is
				// replaced without being cancelled.
				cacheRefreshTask = new CacheRefreshTask();
				if (cacheRefreshTask != null) {
					cacheRefreshTask.execute();
				}
				// A specific track from the launching intent wins over autoPlayPending; both are
				// cleared so setupAdapter does not start playback a second time.
				if (autoPlayTrack >= 0) {
					playTrack(autoPlayTrack);
					autoPlayTrack = -1;
					autoPlayPending = false;
				} else if (autoPlayPending) {
					playTrack(0);
					autoPlayPending = false;
				}
			}
			// Rebuilds the menu so onPrepareOptionsMenu can show the go-to-current-track item now
			// that the service is known.
			supportInvalidateOptionsMenu();
		}

		@Override
		public final void onServiceDisconnected(ComponentName name) {
			// Only the flag is cleared; audioService keeps its last value until onDestroy.
			audioBound2 = false;
		}
	};
	
	/**
	 * True only when the service is bound, a playlist exists and the service's playlist is the
	 * same list as this activity's.
	 */
	private boolean isPlayingPlaylist() {
		return (audioService != null) && (playlist != null) && playlist.isSamePlaylist(audioService.getPlaylist());
	}
	
	/**
	 * Sets the playlist index, looks the row up through the adapter, hands the playlist to the
	 * service and starts a play intent carrying the index. When the cache has a saved position for
	 * the URI it is sent as SEEK_TO: a saved 42000 resumes at 42000 ms, while a negative value
	 * sends no seek. Nothing is started when the adapter is not set up yet or the service is not
	 * bound.
	 */
	private void playTrack(int trackIndex) {
		if (playlist != null) {
			playlist.setCurrentIndex(trackIndex);
		}
		PlaylistAdapter2 adapter2 = (PlaylistAdapter2) recyclerView.getAdapter();
		AudioItem trackToPlay = (adapter2 != null) ? adapter2.getItem(trackIndex) : null;
		if ((trackToPlay != null) && (audioService != null)) {
			audioService.setPlaylist(playlist);
			audioService.playerType = 2;
			audioService.setAutoPlay(true);
			Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			playIntent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
			if (audioCacheService != null) {
				int startPoint = audioCacheService.getPosition(trackToPlay.uri);
				if (startPoint >= 0) {
					playIntent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", startPoint);
				}
			}
			startService(playIntent);
			// Dropping the cached view makes setTrackTitle look it up again.
			trackTitleView = null;
			// Binds with the same play intent only when not already bound, so a connection lost
			// after onStop is restored.
			if (!audioBound2) {
				audioBinding = true;
				bindService(playIntent, audioConnection, BIND_AUTO_CREATE);
			}
		}
	}
	
	/**
	 * On connect: calls mergeAndDelete with the shared cache file name and then selects this
	 * activity's own cache file, the same pair onStart calls when already bound. It then lets the
	 * service take over the auto-play setting if it plays this list, attaches the cache to the
	 * adapter and starts a refresh so rows show the current download states.
	 */
	private ServiceConnection cacheConnection = new ServiceConnection() {
		@Override
		public final void onServiceConnected(ComponentName name, IBinder binder) {
			// Bound to AudioCacheService, cast the IBinder and get AudioCacheService instance
			audioCacheService = (AudioCacheService) ((WeakBinder) binder).reference.get();
			cacheBound = true;
			audioCacheService.mergeAndDelete("audio_cache.dat");
			audioCacheService.setCurrentFile("Podcast_1604924479_855705db24_cache.dat");
			if ((audioService != null) && (playlist != null) && playlist.isSamePlaylist(audioService.getPlaylist())) {
				audioService.setAutoPlay(true);
			}
			PlaylistAdapter2 adapter2 = (PlaylistAdapter2) recyclerView.getAdapter();
			if (adapter2 != null) {
				adapter2.setCache(audioCacheService);
			}
			cacheRefreshTask = new CacheRefreshTask();
			if (cacheRefreshTask != null) {
				cacheRefreshTask.execute();
			}
		}

		@Override
		public final void onServiceDisconnected(ComponentName name) {
			// Clears the listener and detaches the cache from the adapter so rows stop reading
			// from a service that is gone.
			cacheBound = false;
			cacheListener = null;
			PlaylistAdapter2 adapter2 = (PlaylistAdapter2) recyclerView.getAdapter();
			if (adapter2 != null) {
				adapter2.setCache((CacheSnapshot) null);
			}
		}
	};
	
	/**
	 * Each run flips currentTimeView between visible and invisible; blinkVisible only flips while
	 * the view exists, so a missing view does not shift the phase.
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
	 * Copies the service position to the seek bar and time label, showing "0:00" when the position
	 * is -1. It reposts itself every 1000 ms only while the service is playing, so after a pause
	 * or stop it has to be posted again to resume.
	 */
	private Runnable progressUpdater = new Runnable() {
		@Override
		public final void run() {
			if (audioService != null) {
				if (seekBar != null) {
					int position = audioService.getPosition();
					if (position != -1) {
						seekBar.setProgress(position);
						setCurrentTimeText(FormatUtils.formatMilliseconds(position));
					} else {
						seekBar.setProgress(position);
						setCurrentTimeText("0:00");
					}
					if (audioService.isPlaying()) {
						seekBar.postDelayed(Podcast_1604924479_855705db24.this.progressUpdater, 1000L);
					}
				}
			}
		}
	};
	
	/**
	 * Yields "podcast_event".
	 */
	private static String eventName() {
		return "Podcast".toLowerCase() + "_event"; 
	}
	
	/**
	 * Wraps the play intent in a service PendingIntent with flags 0. Callers pass
	 * RequestCodes.next(), so each queued download gets its own PendingIntent rather than an
	 * existing one with the same request code and an equal intent, whose old extras would be
	 * reused.
	 */
	static PendingIntent buildPendingIntent(Context context, Playlist playlist, int trackIndex, String title, int requestCode) {
		return PendingIntent.getService(context, requestCode, buildPlayIntent(context, playlist, trackIndex, title), 0);
	}
	
	/**
	 * Builds a PLAY intent for AudioService with the track index, player type 2, the playlist id
	 * when a playlist is given, the manager's action prefix and the title when it is non-empty. It
	 * also nests a PendingIntent for the manager's load of the playlist JSON file, with its own
	 * request code.
	 */
	private static Intent buildPlayIntent(Context context, Playlist playlist, int trackIndex, String title) {
		Intent playIntent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, context, AudioService.class);
		playIntent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
		playIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
		if (playlist != null) {
			playIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_ID", playlist.id);
		}
		playIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_MANAGER_PREFIX", Podcast_1604924479_855705db24_PlaylistManager.getActionPrefix());
		if ((title != null) && !title.isEmpty()) {
			playIntent.putExtra("com.mivorio.dev468896.app500418.extra.TITLE", title);
		}
		Intent loadIntent = Podcast_1604924479_855705db24_PlaylistManager.createLoadIntent(context, "Podcast_1604924479_855705db24_playlist.json");
		playIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(context, RequestCodes.next(), loadIntent, 0));
		return playIntent;
	}
	
	/**
	 * Builds "title (artist, album, date) uri" from whichever parts are non-empty, formatting the
	 * date through DateParser and an abbreviated DateUtils date. For example title "Ep 1", artist
	 * "Ann", album "Show" and no date give "Ep 1 (Ann, Show) ep1.mp3", and with only the album "Ep
	 * 1 (Show) ep1.mp3". With no title the text is just the URI, or empty. The result is always
	 * wrapped in the listening_to format string.
	 */
	private String buildNowPlayingText(AudioItem item) {
		String desc = "";
		if (item != null) {
			String title = item.title;
			if ((title != null) && (title.length() > 0)) {
				String artist = item.artist;
				String album = item.album;
				String date = item.date;
				boolean hasArtist = ((artist != null) && (artist.length() > 0));
				boolean hasAlbum = ((album != null) && (album.length() > 0));
				boolean hasDate = ((date != null) && (date.length() > 0));
				desc = title;
				// The parentheses appear only when at least one of artist, album or date is
				// present.
				if (hasArtist || hasAlbum || hasDate) {
					desc += " (";
					if (hasArtist) {
						desc += artist;
						if (hasAlbum) {
							desc += ", " + album;
						}
						if (hasDate) {
							Date dateObj = DateParser.parse(date);
							desc += ", " + DateUtils.formatDateTime(this, dateObj.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
						}
					} else if (hasAlbum) {
						desc += album;
						if (hasDate) {
							Date dateObj = DateParser.parse(date);
							desc += ", " + DateUtils.formatDateTime(this, dateObj.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
						}
					} else if (hasDate) {
						Date dateObj = DateParser.parse(date);
						desc += DateUtils.formatDateTime(this, dateObj.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);						
					}
					desc += ")";
				}
				// desc starts with a non-empty title here, so a space always separates it from the
				// URI.
				if (desc.length() > 0) {
					desc += " ";
				}
				desc += item.uri;
			} else {
				String uri = item.uri;
				if ((uri != null) && (uri.length() > 0)) {
					desc = item.uri;
				}
			}
		}
		return getString(R.string.listening_to, desc);
	}
	
	/**
	 * Clears the task and pending item on the calling thread, then posts the dialog work to the
	 * main thread. The title gets the stream's song title after a blank line, and a status block
	 * lists online state, current and unique listeners, peak listeners, maximum listeners and
	 * bitrate, one per line. Artist, album and year are blanked, the description comes from the
	 * item, scroll resets to the top and the info dialog is shown.
	 */
	private void onTrackInfoLoaded(final AudioItem item, final DownloadResult result) {
		infoTask = null;
		pendingItem = null;
		if (handler != null) {
			handler.post(new Runnable() {
				@Override
				public final void run() {
					removeDialog(DLG_GETTING_TRACK_INFO_ID);
					trackInfoTitle = item.title;
					trackInfoShoutcast = "";
					// A null result, or the same object DownloadResult.empty() returns, leaves the
					// stream section empty, so onPrepareDialog hides it.
					if ((result != null) && (result != DownloadResult.empty())) {
						String crlf = System.getProperty("line.separator");
						String summary = result.getSongTitle();
						// The summary follows two line separators, for example "Ep 1", separator,
						// separator, "Now playing".
						if (summary.length() > 0) {
							trackInfoTitle += crlf;
							trackInfoTitle += crlf;
							trackInfoTitle += summary;
						}
						StringBuilder status = new StringBuilder();
						status.append(getString(result.online != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline)).append(crlf);
						status.append(getString(R.string.metadata_current_listeners, result.currentListeners, result.uniqueListeners)).append(crlf);
						status.append(getString(R.string.metadata_peak_listeners, result.peakListeners)).append(crlf);
						status.append(getString(R.string.metadata_max_listeners, result.maxListeners)).append(crlf);
						status.append(getString(R.string.metadata_bitrate, result.bitrate));
						trackInfoShoutcast = status.toString();
					}
					trackInfoArtist = "";
					trackInfoAlbum = "";
					trackInfoYear = "";
					trackInfoDescription = item.description;
					trackInfoScrollY = 0;
					showingTrackInfo = true;
					showDialog(DLG_TRACK_INFO_ID);
					isNewHtml(item.uri);
				} 
			});
		}
	}
	
	/**
	 * Adapts both the stream download listener and the metadata listener to onTrackInfoLoaded for
	 * one fixed item.
	 */
	private class TrackInfoCallback implements Downloader.DownloadListener2, MetadataListener {
		AudioItem item;
		
		TrackInfoCallback(final AudioItem item) {
			this.item = item;
		}

		/**
		 * Passes the stream's result through, so the stream section is filled when the result is
		 * not empty.
		 */
		public void onDownloadComplete(final DownloadResult result) {
			onTrackInfoLoaded(item, result);
		}

		// The tags are not shown: onTrackInfoLoaded clears artist, album and year.
		public void onMetadataLoaded(final TrackInfo info) {
			onTrackInfoLoaded(item, DownloadResult.empty());
		}
	}
	
	/**
	 * Applies the mode to the service and the playlist, stores its name under "REPEAT_MODE" in a
	 * named preference file with commit, which writes synchronously, and shows the message in the
	 * shared toast. The options menu passes null, so its changes show no toast.
	 */
	private void setRepeatMode(Playlist.RepeatMode mode, String message) {
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.repeatMode = mode;
		}
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev468896.app500418.SoundBoardActivity", Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}
		if ((message != null) && (message.length() > 0)) {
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
	 * Returns OFF; the repeat indicator tap and both playlist broadcasts use this as the current
	 * mode.
	 */
	private static Playlist.RepeatMode getRepeatMode() {
		return Playlist.RepeatMode.OFF;
	}
	
	/**
	 * False for a null URI or one equal to lastBadHtml; true otherwise.
	 */
	private boolean isNewHtml(String uri) {
		return (uri != null) && !uri.equals(lastBadHtml);
	}
	
	/**
	 * Keeps the text in statusText so it is saved and restored with the instance state, and looks
	 * the view up lazily because onStop and playTrack drop the reference.
	 */
	private void setTrackTitle(final String title) {
		statusText = title;
		if (trackTitleView == null) {
			trackTitleView = (TextView)findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}
	
	/**
	 * Looks the view up on first use; does nothing if the layout has no time_current view.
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
	 * Context menu group ids that name the action; the item id of every entry is the row index, so
	 * onContextItemSelected reads the group for what to do and the item id for which row. They do
	 * not overlap the GRP_ ids below.
	 */
	private static final int QUEUE_FOR_URL = 11;
	private static final int QUEUE_ITEM_ID = 12;
	private static final int CANCEL_DOWNLOAD_ID = 13;
	private static final int STREAM_ID = 14;
	private static final int PLAY_ID = 15;
	private static final int PAUSE_ID = 16;
	private static final int STOP_ID = 17;
	private static final int REWIND_ID = 18;
	private static final int DELETE_ID = 19;

	@Override
	public final void onCreateItemContextMenu(ContextMenu contextMenu, int itemIndex) {
		if ((playlist != null) && playlist.isValidIndex(itemIndex)) {
			AudioItem rowItem = playlist.getItem(itemIndex);
			if (rowItem != null) {
				contextMenu.setHeaderTitle(rowItem.title);
			} else {
				contextMenu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if (audioCacheService != null) {
				// Current only when the service plays this same list and this row is its current
				// index.
				boolean isCurrentTrack = (audioService != null) && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(itemIndex);
				if ((rowItem != null) && rowItem.isDownloadable() && !rowItem.isLocalFile() && !audioCacheService.isCached(rowItem.uri)) {
					if (allowCacheDownload) {
						CacheItem.CacheStatus queueStatus = (audioCacheService != null) ? audioCacheService.getStatus(rowItem.uri) : null;
						// Download is offered unless the row is queued, downloading, downloaded or
						// playing. A STREAMING row gets the plain download entry but not
						// download-and-play, which the check below excludes.
						boolean canQueue = (audioCacheService != null) && (queueStatus != CacheItem.CacheStatus.QUEUED) && (queueStatus != CacheItem.CacheStatus.DOWNLOADING) && (queueStatus != CacheItem.CacheStatus.DOWNLOADED) && (queueStatus != CacheItem.CacheStatus.PLAYING);
						if (canQueue) {
							if (audioCacheService.getStatus(rowItem.uri) != CacheItem.CacheStatus.STREAMING) {
								contextMenu.add(QUEUE_FOR_URL, itemIndex, 0, R.string.audio_context_menu_download_and_play);
							}
							contextMenu.add(QUEUE_ITEM_ID, itemIndex, 0, R.string.audio_context_menu_download);
						}
					}
					// Cancel is offered only while the row is actually downloading.
					boolean isDownloading = (audioCacheService != null) && (audioCacheService.getStatus(rowItem.uri) == CacheItem.CacheStatus.DOWNLOADING);
					if (isDownloading) {
						contextMenu.add(CANCEL_DOWNLOAD_ID, itemIndex, 0, R.string.audio_context_menu_cancel_download);
					}
					CacheItem.CacheStatus status = (audioCacheService != null) ? audioCacheService.getStatus(rowItem.uri) : null;
					// Stream is offered unless the row is already streaming, downloading,
					// downloaded or playing.
					boolean canStream = (audioCacheService != null) && (status != CacheItem.CacheStatus.STREAMING) && (status != CacheItem.CacheStatus.DOWNLOADING) && (status != CacheItem.CacheStatus.DOWNLOADED) && (status != CacheItem.CacheStatus.PLAYING);
					if (canStream) {
						contextMenu.add(STREAM_ID, itemIndex, 0, R.string.audio_context_menu_stream);
					}
					if (isCurrentTrack && audioService.isPlaying()) {
						contextMenu.add(PAUSE_ID, itemIndex, 0, R.string.audio_context_menu_pause);
					}
					// Stop appears for the current row while playing or paused, and rewind only
					// when the position is past 0. A row that is not current gets rewind when the
					// cache holds a saved position above 0.
					if (isCurrentTrack && (audioService.isPlaying() || audioService.isPaused())) {
						contextMenu.add(STOP_ID, itemIndex, 0, R.string.audio_context_menu_stop);
						if ((audioService != null) && (audioService.getPosition() > 0)) {
							contextMenu.add(REWIND_ID, itemIndex, 0, R.string.audio_context_menu_rewind);
						}
					} else if (audioCacheService.getPosition(rowItem.uri) > 0) {
						contextMenu.add(REWIND_ID, itemIndex, 0, R.string.audio_context_menu_rewind);
					}
				} else {
					// This branch reads the playlist's own state instead of asking the service.
					AudioService.PlaybackState listState = playlist.state;
					// Play is offered unless this row is current and already Playing.
					if ((!isCurrentTrack) || (listState != AudioService.PlaybackState.Playing)) {
						contextMenu.add(PLAY_ID, itemIndex, 0, R.string.audio_context_menu_play);
					}
					if (isCurrentTrack) {
						// Pause is offered while preparing too, so a track that is still buffering
						// can be held.
						if ((listState == AudioService.PlaybackState.Playing) || (listState == AudioService.PlaybackState.Preparing)) {
							contextMenu.add(PAUSE_ID, itemIndex, 0, R.string.audio_context_menu_pause);
						}
						if (listState != AudioService.PlaybackState.Stopped) {
							contextMenu.add(STOP_ID, itemIndex, 0, R.string.audio_context_menu_stop);
						}
						if ((audioService != null) && (audioService.getPosition() > 0)) {
							contextMenu.add(REWIND_ID, itemIndex, 0, R.string.audio_context_menu_rewind);
						}
					} else if (audioCacheService.getPosition(rowItem.uri) > 0) {
						contextMenu.add(REWIND_ID, itemIndex, 0, R.string.audio_context_menu_rewind);
					}
					// Delete only applies to files that are in the cache.
					if ((rowItem != null) && audioCacheService.isCached(rowItem.uri)) {
						contextMenu.add(DELETE_ID, itemIndex, 0, R.string.audio_context_menu_delete);
					}
				}
			}
			if (shareEnabled) {
				contextMenu.add(GRP_SHARE, itemIndex, 0, R.string.audio_context_menu_share);
			}
		}
	}
	
	@Override
	protected final boolean isHomeActivity() {
		return false;
	}

	@Override
	protected final void applyColors(int hdrText, int hdrBack) {
		if (hdrText != Color.WHITE) {
			audioBound = hdrText;
		}
	}

	@Override
	public final String[] getActivityClasses() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected final String getActivityType() {
		return "Podcast";
	}

	@Override
	protected final String getActivityTitle() {
		return getString(R.string.Podcast_1604924479_855705db24_activity_title);
	}

	@Override
	protected final boolean isAdEnabled() {
		boolean allowed = adGate.isEnabled(this, "none");
		return allowed;
	}

	@Override
	protected final void setContentLayout() {
		setContentView(R.layout.audio_main);
	}

	/**
	 * Loads the banner into contentAdLayout after the base class's own ad loading; onCreate loads
	 * the same banner.
	 */
	@Override
	public final void loadAds() {
		super.loadAds();
		LinearLayout bannerAdLayout = (LinearLayout)findViewById(R.id.contentAdLayout);
		AdLoader.loadBanner(this, bannerAdLayout);
	}

	/**
	 * Request code for the write-settings screen, matched in onActivityResult.
	 */
	private static final int GET_PENDING_PERMISSION = 50;
	
	/**
	 * Before API 23 the check always passes, because the runtime write-settings grant exists from
	 * that level on.
	 */
	private boolean canWriteSettings() {
		boolean canWrite = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? Settings.System.canWrite(this) : true;
		return canWrite;
	}
	
	/**
	 * Assumes a phone when there is no telephony manager; a phone type of PHONE_TYPE_NONE means no
	 * phone, and setAsRingtone then refuses the ringtone type.
	 */
	private boolean hasPhone() {
		boolean enabled = true;
		final TelephonyManager telManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		if (telManager != null) {
			int phoneType = telManager.getPhoneType();
			enabled = phoneType != TelephonyManager.PHONE_TYPE_NONE;
		}
		return enabled;
	}

	private static boolean isExternalStorageMounted() {
	    return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * Both buttons share one listener that tells them apart by the button argument, and back or a
	 * tap outside goes to cancelListener, so every caller clears its pending state on all exits
	 * except OK.
	 */
	private void showConfirmDialog(String promptText, final DialogInterface.OnClickListener listener, final DialogInterface.OnCancelListener cancelListener) {
		new AlertDialog.Builder(this)
			.setMessage(promptText)
			.setPositiveButton(android.R.string.ok, listener)
			.setNegativeButton(android.R.string.cancel, listener)
			.setOnCancelListener(cancelListener)
			.create()
			.show();
	}
	
	/**
	 * Ids for the managed dialogs built in onCreateDialog and filled in onPrepareDialog.
	 */
	private static final int DLG_GETTING_TRACK_INFO_ID = 3;
	private static final int DLG_TRACK_INFO_ID = 2;
	
	/**
	 * Records the pending action and, when the storage write permission is missing, either shows
	 * the rationale dialog first or asks directly, using the group as the request code so
	 * onRequestPermissionsResult can map the answer back. When the permission is already granted
	 * the action runs at once and the pending state is cleared.
	 */
	private void requestStoragePermission(int group, int item) {
		pendingPermissionGroup = group;
		pendingPermissionItem = item;
        // Check if we have permission to write to storage
        if (ContextCompat.checkSelfPermission(this,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showConfirmDialog(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dlg, int button) {
						switch (button) {
							case DialogInterface.BUTTON_POSITIVE:
								ActivityCompat.requestPermissions(Podcast_1604924479_855705db24.this,
				                        new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
				                        pendingPermissionGroup);
								break;
							case DialogInterface.BUTTON_NEGATIVE:
								pendingPermissionGroup = -1;
								pendingPermissionItem = -1;
								break;
							default:
								pendingPermissionGroup = -1;
								pendingPermissionItem = -1;
								break;
						}
					}
				}, new DialogInterface.OnCancelListener() {
					
					@Override
					public void onCancel(DialogInterface dlg) {
						pendingPermissionGroup = -1;
						pendingPermissionItem = -1;
					}
				});
            } else {
	            // No explanation needed, we can request the permission.
	            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, group);
            }
        } else {
            // A group other than ringtone, notification or alarm does nothing here but is still
            // cleared below.
            switch (group) {
            	case GRP_SET_RINGTONE:
            		setAsRingtone(item, RingtoneManager.TYPE_RINGTONE);
            		break;
            	case GRP_SET_NOTIFICATION:
            		setAsRingtone(item, RingtoneManager.TYPE_NOTIFICATION);
            		break;
            	case GRP_SET_ALARM:
            		setAsRingtone(item, RingtoneManager.TYPE_ALARM);
            		break;
            	default:
            		break;
            	}
			pendingPermissionGroup = -1;
			pendingPermissionItem = -1;
        }
	}
	
	/**
	 * Explains the need first; OK opens the system screen that manages write-settings access for
	 * this package, and the answer comes back to onActivityResult under GET_PENDING_PERMISSION.
	 * Cancel or back clears the pending action.
	 */
	private void requestWriteSettingsPermission(int group, int item) {
		pendingPermissionGroup = group;
		pendingPermissionItem = item;
        showConfirmDialog(getString(R.string.write_settings_permission_request), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dlg, int button) {
				switch (button) {
					case DialogInterface.BUTTON_POSITIVE:
			            Intent manageIntent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);
			            manageIntent.setData(Uri.parse("package:com.mivorio.dev468896.app500418"));
			            Podcast_1604924479_855705db24.this.startActivityForResult(manageIntent, GET_PENDING_PERMISSION);
						break;
					case DialogInterface.BUTTON_NEGATIVE:
						pendingPermissionGroup = -1;
						pendingPermissionItem = -1;
						break;
					default:
						pendingPermissionGroup = -1;
						pendingPermissionItem = -1;
						break;
				}
			}
		}, new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dlg) {
				pendingPermissionGroup = -1;
				pendingPermissionItem = -1;
			}
		});
	}
	
	/**
	 * Maps a RingtoneManager type to its label; any other type throws IllegalArgumentException,
	 * and the callers here pass only the three handled types.
	 */
	private String getRingtoneTypeName(int type) {
		int nameId = 0;
		switch (type) {
			case RingtoneManager.TYPE_RINGTONE:
				nameId = R.string.ringtone;
				break;
			case RingtoneManager.TYPE_NOTIFICATION:
				nameId = R.string.notification_sound;
				break;
			case RingtoneManager.TYPE_ALARM:
				nameId = R.string.alarm_sound;
				break;
			default:
				throw new IllegalArgumentException("Invalid type: " + type);
		}
		return getString(nameId);
	}
	
	/**
	 * Checks in order that external storage is mounted, a playlist exists, the row is valid, it is
	 * not a live stream and, for the ringtone type, that the device has a phone; each failure
	 * shows its own toast. Otherwise SetRingtoneService receives the item, the playlist folder and
	 * the type; its results return as local broadcasts to SetRingtoneReceiver.
	 */
	private void setAsRingtone(int index, int type) {
		if (isExternalStorageMounted()) {
			if (playlist != null) {
				AudioItem item = (playlist.isValidIndex(index)) ? playlist.getItem(index) : null;
				if (item != null) {
					if (item.type.isLiveStream()) {
						Toast.makeText(this, 
								getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(type)), 
								Toast.LENGTH_LONG)
							.show();
					} else {
						// Only the ringtone type needs a phone; notification and alarm sounds are
						// still set on devices without one.
						if (!hasPhone() && (type == RingtoneManager.TYPE_RINGTONE)) {
							Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
							return;
						}
						Intent setRingtoneIntent = new Intent(this, SetRingtoneService.class);
						setRingtoneIntent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.AUDIO_ITEM", item);
						setRingtoneIntent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
						setRingtoneIntent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_TYPE", type);
						startService(setRingtoneIntent);
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this, 
					getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(type)), 
					Toast.LENGTH_LONG)
				.show();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == GET_PENDING_PERMISSION) {
            if (canWriteSettings()) {
    			if ((pendingPermissionGroup != -1) && (pendingPermissionItem != -1)) {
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
	public void onClick(View v) {
		if (v != null) {
			int vId = v.getId();
			if (vId == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.playerType = 2;
					Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					playIntent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", (playlist != null) ? playlist.getCurrentIndex() : 0);
					playIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
					startService(playIntent);
					eventName();
					getString(R.string.Podcast_1604924479_855705db24_activity_title);
				}
			} else if (vId == R.id.pause) {
				if (audioService != null) {
					Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(pauseIntent);
				}
			} else if (vId == R.id.stop) {
				if (audioService != null) {
					Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(stopIntent);
				}
			} else if (vId == R.id.prev) {
				if (isPlayingPlaylist()) {
					Intent prevIntent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
					startService(prevIntent);
				} else {
					if (playlist != null) {
						playlist.previous();
						RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			} else if (vId == R.id.next) {
				if (isPlayingPlaylist()) {
					Intent nextIntent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
					startService(nextIntent);
				} else {
					if (playlist != null) {
						playlist.next(Playlist.AdvanceReason.MANUAL);
						RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			} else if (vId == R.id.indicator_shuffle) {
				// Chooses a message by the shuffle mode from getShuffleMode.
				if (getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) {
					getString(R.string.audio_shuffle_is_on);
				} else {
					getString(R.string.audio_shuffle_is_off);
				}
			} else if (vId == R.id.indicator_repeat) {
				// Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, starting from
				// getRepeatMode, with a toast for each new mode.
				Playlist.RepeatMode mode = getRepeatMode();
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
	}

	/**
	 * Groups for the ringtone, notification and alarm actions; requestStoragePermission also uses
	 * them as permission request codes, which onRequestPermissionsResult switches on.
	 */
	private static final int GRP_SET_RINGTONE = 1;
	private static final int GRP_SET_NOTIFICATION = 2;
	private static final int GRP_SET_ALARM = 3;
	
	private static final int GRP_VIEW_TRACK_INFO = 6;
	
	private static final int GRP_SHARE = 4;

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean handled = false;
		int itemIndex = item.getItemId();
		int groupId = item.getGroupId();
		if (itemIndex != -1) {
			handled = true;
			switch (groupId) {
				case GRP_SET_RINGTONE:
					// Each sound type is gated by its flag; write-settings access is obtained
					// first, then the storage permission, and the row only reaches setAsRingtone
					// after both.
					if (ringtoneEnabled) {
						if (canWriteSettings()) {
							requestStoragePermission(GRP_SET_RINGTONE, itemIndex);
						} else {
							requestWriteSettingsPermission(GRP_SET_RINGTONE, itemIndex);
						}
					}
					break;
				case GRP_SET_NOTIFICATION:
					if (notificationEnabled) {
						if (canWriteSettings()) {
							requestStoragePermission(GRP_SET_NOTIFICATION, itemIndex);
						} else {
							requestWriteSettingsPermission(GRP_SET_NOTIFICATION, itemIndex);
						}
					}
					break;
				case GRP_SET_ALARM:
					if (alarmEnabled) {
						if (canWriteSettings()) {
							requestStoragePermission(GRP_SET_ALARM, itemIndex);
						} else {
							requestWriteSettingsPermission(GRP_SET_ALARM, itemIndex);
						}
					}
					break;
				// Only shows the progress dialog; onPrepareDialog starts the loader for
				// pendingItem.
				case GRP_VIEW_TRACK_INFO:
					if (playlist != null) {
						AudioItem rowItem = playlist.getItem(itemIndex);
						if (rowItem != null) {
							pendingItem = rowItem;
							showDialog(DLG_GETTING_TRACK_INFO_ID);
						}
					}
					break;
				// Shares the row's now-playing text as plain text; without a playlist or row a
				// toast explains and nothing is sent.
				case GRP_SHARE:
					if (shareEnabled) {
						Intent shareIntent = null;
						if (playlist != null) {
							AudioItem selectedItem = playlist.getItem(itemIndex);
							if (selectedItem != null) {
								String nowPlaying = buildNowPlayingText(selectedItem);
								if (nowPlaying.length() == 0) {
									String title = ActivityUtils.getActivityTitle(this, selectedIndex);
									nowPlaying = getString(R.string.listening_to, title);
								}
								shareIntent = new Intent(Intent.ACTION_SEND);
								shareIntent.setType("text/plain");
								shareIntent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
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
				// Downloads and then plays the row through a PendingIntent that carries its index
				// and title. When the cache service is bound it is called directly; otherwise the
				// service is started with a DOWNLOAD intent carrying the URI, the auto-play flag
				// and the PendingIntent. Live streams and rows that cannot be downloaded are
				// ignored.
				case QUEUE_FOR_URL:
					if (playlist != null) {
						AudioItem rowItem = playlist.getItem(itemIndex);
						if ((rowItem != null) && rowItem.isDownloadable() && !rowItem.type.isLiveStream()) {
							final int requestCode = RequestCodes.next();
		    				PendingIntent autoPlayIntent = buildPendingIntent(this, playlist, itemIndex, rowItem.title, requestCode);
		    				if (autoPlayIntent != null) {
								if (audioCacheService != null) {
									audioCacheService.download(rowItem.uri, false, true, autoPlayIntent);
								} else {
									Intent queueIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
									queueIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", rowItem.uri);
									queueIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", true);
									queueIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY_INTENT", autoPlayIntent);
									startService(queueIntent);
								}
								eventName();
								getString(R.string.Podcast_1604924479_855705db24_activity_title);
		    				} else {
		    					Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
		    				}
						}
					}
					break;
				// Same as above without auto-play.
				case QUEUE_ITEM_ID:
					if (playlist != null) {
						AudioItem rowItem = playlist.getItem(itemIndex);
						if ((rowItem != null) && rowItem.isDownloadable() && !rowItem.type.isLiveStream()) {
							if (audioCacheService != null) {
								audioCacheService.download(rowItem.uri, false);
							} else {
								Intent queueIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
								queueIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", rowItem.uri);
								queueIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
								startService(queueIntent);
							}
						}
					}
					break;
				// Cancelling needs the bound cache service; there is no intent fallback.
				case CANCEL_DOWNLOAD_ID:
					if ((playlist != null) && (audioCacheService != null)) {
						AudioItem rowItem = playlist.getItem(itemIndex);
						if (rowItem != null) {
							audioCacheService.cancelDownload(rowItem.uri);
						}
					}
					break;
				// Streaming and playing both go through playTrack, which lets the service decide
				// between cached file and network.
				case STREAM_ID:
				case PLAY_ID:
					playTrack(itemIndex);
					eventName();
					getString(R.string.Podcast_1604924479_855705db24_activity_title);
					break;
				// Pause and stop only act on the row that is the service's current track of this
				// same list; other rows are ignored.
				case PAUSE_ID:
					if ((audioService != null) && (playlist != null)) {
						boolean isCurrentTrack = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(itemIndex);
						if (isCurrentTrack) {
							audioService.playerType = 2;
							audioService.setAutoPlay(true);
							Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
							startService(pauseIntent);
						}
					}
					break;
				case STOP_ID:
					if ((audioService != null) && (playlist != null)) {
						boolean isCurrentTrack = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(itemIndex);
						if (isCurrentTrack) {
							audioService.playerType = 2;
							audioService.setAutoPlay(true);
							Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
							startService(stopIntent);
						}
					}
					break;
				// For the current row the service seeks to 0 and the saved cache position is
				// reset; for any other row only the saved position is reset. The rows are redrawn
				// only when something was reset.
				case REWIND_ID:
					if ((audioService != null) && (playlist != null)) {
						boolean rewound = false;
						boolean isCurrentTrack = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(itemIndex);
						if (isCurrentTrack) {
							audioService.playerType = 2;
							audioService.setAutoPlay(true);
							audioService.seekTo(0);
							if (audioCacheService != null) {
								audioCacheService.setPosition(playlist.getUri(itemIndex), 0);
							}
							rewound = true;
						} else if (audioCacheService != null) {
							audioCacheService.setPosition(playlist.getUri(itemIndex), 0);
							rewound = true;
						}
						if (rewound) {
							RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
						}
					}
					break;
				// Deletes through the bound cache service, or by starting it with a DELETE intent
				// when not bound.
				case DELETE_ID:
					if (playlist != null) {
						AudioItem rowItem = playlist.getItem(itemIndex);
						if (rowItem != null) {
							if (audioCacheService != null) {
								audioCacheService.delete(rowItem.uri);
							} else {
								Intent queueIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
								queueIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", rowItem.uri);
								startService(queueIntent);
							}
						}
					}
					break;
				default:
					handled = super.onContextItemSelected(item);
					break;
			}
		} else {
			handled = super.onContextItemSelected(item);
		}
		return handled;
	}
	
	@Override
	public final void onItemClick(int itemIndex) {
		if (itemIndex < 0) {
			return;
		}
		Intent showDetail = new Intent(this, Podcast_1604924479_855705db24_Episode.class);
		showDetail.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		showDetail.putExtra("TRACK_INDEX", itemIndex);
		Podcast_1604924479_855705db24_PlaylistManager.setCurrentPlaylist(playlist);
		AdLoader.showInterstitial(this, new IntentLauncher(this, showDetail));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Activity thisActivity = this;
		broadcastManager = LocalBroadcastManager.getInstance(thisActivity);
		setActivityTitle(R.string.Podcast_1604924479_855705db24_activity_title);
		recyclerView = (RecyclerView)findViewById(R.id.recycler);
		// Fixed size tells the RecyclerView that item changes do not change its own size.
		recyclerView.setHasFixedSize(true);
		layoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);
		boolean savedTrackInfo = false;
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			lastBadHtml = savedInstanceState.getString("LastBad7Html");
			// A non-null saved item means an info fetch was under way when the activity was
			// destroyed.
			pendingItem = savedInstanceState.getParcelable("GettingTrackInfo");
			if (pendingItem != null) {
				savedTrackInfo = true;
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
			gotoCurrentItem = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			downloadItem = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		Intent startIntent = getIntent();
		if ((startIntent != null) && (savedInstanceState == null)) {
			autoPlayTrack = startIntent.getIntExtra("AutoPlayTrack", -1);
			startIntent.getBooleanExtra("fromNotification", false);
		}
		autoPlayPending = false;
		if (!Podcast_1604924479_855705db24_PlaylistManager.isLoadingOrExpanding(thisActivity)) {
			playlistExpandable = Playlist.isExpandable(thisActivity, R.array.Podcast_1604924479_855705db24_track_types, R.array.Podcast_1604924479_855705db24_track_files);
			if (playlistExpandable) {
				downloadItem = true;
				// The maximum age is 24 * 3600000 = 86,400,000 ms, one day; when the info dialog
				// is showing or a fetch is pending it passes 0 instead.
				loadPlaylistFile((!showingTrackInfo && !savedTrackInfo) ? 24 * 3600000L : 0L);
			} else {
				Playlist.PlaylistExpander playlistExpander = new Playlist.PlaylistExpander(this);
				playlistExpander.id = "Podcast_1604924479_855705db24/podcast_playlist_166";
				Playlist.PlaylistExpander resourceExpander = playlistExpander.addTracks(this, R.array.Podcast_1604924479_855705db24_track_files, R.array.Podcast_1604924479_855705db24_track_titles, R.array.Podcast_1604924479_855705db24_track_descriptions, R.array.Podcast_1604924479_855705db24_track_types);
				// The fixed list gets manual source, the current shuffle mode, repeat OFF and the
				// episode screen's class name, the same settings expandPlaylist gives the seed
				// list.
				resourceExpander.source = Playlist.PlaylistSource.MANUAL;
				resourceExpander.shuffleMode = getShuffleMode();
				resourceExpander.repeatMode = Playlist.RepeatMode.OFF;
				resourceExpander.activityClassName = "com.mivorio.dev468896.app500418.Podcast_1604924479_855705db24_Episode";
				playlist = resourceExpander.build();
				setupAdapter();
			}
		} else {
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(thisActivity, R.array.Podcast_1604924479_855705db24_track_types, R.array.Podcast_1604924479_855705db24_track_files);
				// Recomputed only on a fresh start; after recreation the saved values already hold
				// it.
				downloadItem = playlistExpandable;
			}
			if (Podcast_1604924479_855705db24_PlaylistManager.isExpanding(thisActivity)) {
				startRefreshAnimation();
			}
		}
		// Makes the hardware volume keys adjust the music stream on this screen.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
        LinearLayout bannerAdLayout = (LinearLayout)findViewById(R.id.contentAdLayout);
        AdLoader.loadBanner(this, bannerAdLayout);
		Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			// Holds the display rotation at creation.
			displayRotation = display.getRotation();
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch(id) {
			case DLG_GETTING_TRACK_INFO_ID: {
				ProgressDialog infoDialog = new ProgressDialog(this);
				infoDialog.setMessage(getString(R.string.getting_track_info));
				infoDialog.setIndeterminate(true);
				infoDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						if (infoTask != null) {
							infoTask.cancel(true);
							infoTask = null;
							pendingItem = null;
							Podcast_1604924479_855705db24.this.removeDialog(DLG_GETTING_TRACK_INFO_ID);
						}
					}
				});
				dialog = infoDialog;
				}
				break;
			case DLG_TRACK_INFO_ID: {
				Context context = this;
				LayoutInflater inflater = LayoutInflater.from(context);
				trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
				dialog = new AlertDialog.Builder(this)
					.setCancelable(true)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
		
						@Override
						public final void onClick(DialogInterface dialog, int which) {
							showingTrackInfo = false;
						}
					})
					.setOnCancelListener(new DialogInterface.OnCancelListener() {
		
						@Override
						public final void onCancel(DialogInterface dialog) {
							showingTrackInfo = false;
						}
					})
					.create();
				}
				break;
			default:
				dialog = super.onCreateDialog(id);
				break;
		}
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.podcast_list_options_menu, menu);
		if (shareActionEnabled) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				// Repeats the null check and show-as-action setting, then sets the share icon.
				if (shareItem != null) {
					shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
					shareItem.setIcon(R.drawable.ic_share_black_24dp);
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		if (downloadItem) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (gotoCurrentItem) {
				startRefreshAnimation();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		boolean shown = super.createOptionsMenu(inflater, menu);
		return shown;
	}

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

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean shown = false;
		Intent showIntent = null;
		switch (item.getItemId()) {
			case R.id.goto_current_track: {
				boolean isPlayingPlaylist = (playlist != null) && (audioService != null) && (playlist.isSamePlaylist(audioService.getPlaylist()));
				int index = (playlist != null) ? playlist.getCurrentIndex() : -1;
				if ((isPlayingPlaylist) && (index != -1)) {
					showIntent = new Intent(this, Podcast_1604924479_855705db24_Episode.class);
					showIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					showIntent.putExtra("TRACK_INDEX", index);
					Podcast_1604924479_855705db24_PlaylistManager.setCurrentPlaylist(playlist);
				} else {
					Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
					shown = true;
				}
				break;
			}
			case R.id.preferences:
				showIntent = new Intent(this, PodcastPreferences.class);
				break;
			// Both shuffle items do nothing here and fall through to the base class.
			case R.id.shuffle_mode_off:
				break;
			case R.id.shuffle_mode_on:
				break;
			case R.id.refresh:
				savePreferences();
				expandPlaylist();
				eventName();
				getString(R.string.Podcast_1604924479_855705db24_activity_title);
				shown = true;
				break;
			case R.id.repeat_mode_off:
				if (playlist != null) {
					setRepeatMode(Playlist.RepeatMode.OFF, null);
					shown = true;
				}
				break;
			case R.id.repeat_mode_single:
				if (playlist != null) {
					setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
					shown = true;
				}
				break;
			case R.id.repeat_mode_all:
				if (playlist != null) {
					setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
					shown = true;
				}
				break;
			case R.id.stop:
				if (audioService != null) {
					Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(stopIntent);
				}
				shown = true;
				break;
			case R.id.share: {
				String nowPlaying = "";
				if ((audioService != null) && audioService.isPrepared())	{
					String title = audioService.getNowPlayingText();
					// The service's no_track placeholder is not shared; the URI of its current
					// item is still added.
					if ((title != null) && (title.length() > 0) && !title.equals(getString(R.string.no_track))) {
						nowPlaying = getString(R.string.listening_to, title);
					}
					AudioItem currentItem = audioService.getCurrentItem();
					if (currentItem != null) {
						if (nowPlaying.length() > 0) {
							nowPlaying += " ";
						}
						nowPlaying += currentItem.uri;
					}
				} else if ((playlist != null) && (playlist.getCurrentIndex() != -1)) {
					nowPlaying = buildNowPlayingText(playlist.getCurrentItem());
				}
				if (nowPlaying.length() == 0) {
					String title = ActivityUtils.getActivityTitle(this, selectedIndex);
					nowPlaying = getString(R.string.listening_to, title);
				}
				Intent shareIntent = new Intent(Intent.ACTION_SEND);
				shareIntent.setType("text/plain");
				shareIntent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
				startActivity(shareIntent);
				shown = true;
				break;
			}
			default:
				break;
		}
		if (showIntent != null) {
			startActivity(showIntent);
			shown = true;
		}
		if (!shown) {
			shown = super.onOptionsItemSelected(item);
		}
		return shown;
	}

	@Override
	public void onPause() {
		super.onPause();
		savePreferences();
		retainedInstance = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		final ScrollView scrollView;
		switch(id) {
			case DLG_TRACK_INFO_ID:
				if (showingTrackInfo && (trackInfoView != null)) {
					TextView titleView = (TextView)trackInfoView.findViewById(R.id.title_text);
					if (titleView != null) {
						// An empty or missing title shows the track_has_no_title string.
						titleView.setText((trackInfoTitle != null) && (trackInfoTitle.length() > 0) ? trackInfoTitle : getString(R.string.track_has_no_title));
					}
					View artistHdrView = trackInfoView.findViewById(R.id.artist_heading);
					View artistLineView = trackInfoView.findViewById(R.id.artist_line);
					TextView artistTextView = (TextView)trackInfoView.findViewById(R.id.artist_text);
					if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0)) {
						if (artistHdrView != null) {
							artistHdrView.setVisibility(View.VISIBLE);
						}
						if (artistLineView != null) {
							artistLineView.setVisibility(View.VISIBLE);
						}
						if (artistTextView != null) {
							artistTextView.setText(trackInfoArtist);
							artistTextView.setVisibility(View.VISIBLE);
						}
					} else {
						if (artistHdrView != null) {
							artistHdrView.setVisibility(View.GONE);
						}
						if (artistLineView != null) {
							artistLineView.setVisibility(View.GONE);
						}
						if (artistTextView != null) {
							artistTextView.setVisibility(View.GONE);
						}
					}
					View albumHdrView = trackInfoView.findViewById(R.id.album_heading);
					View albumLineView = trackInfoView.findViewById(R.id.album_line);
					TextView albumTextView = (TextView)trackInfoView.findViewById(R.id.album_text);
					if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0)) {
						if (albumHdrView != null) {
							albumHdrView.setVisibility(View.VISIBLE);
						}
						if (albumLineView != null) {
							albumLineView.setVisibility(View.VISIBLE);
						}
						if (albumTextView != null) {
							albumTextView.setText(trackInfoAlbum);
							albumTextView.setVisibility(View.VISIBLE);
						}
					} else {
						if (albumHdrView != null) {
							albumHdrView.setVisibility(View.GONE);
						}
						if (albumLineView != null) {
							albumLineView.setVisibility(View.GONE);
						}
						if (albumTextView != null) {
							albumTextView.setVisibility(View.GONE);
						}
					}
					View yearHdrView = trackInfoView.findViewById(R.id.year_heading);
					View yearLineView = trackInfoView.findViewById(R.id.year_line);
					TextView yearTextView = (TextView)trackInfoView.findViewById(R.id.year_text);
					if ((trackInfoYear != null) && (trackInfoYear.length() > 0)) {
						if (yearHdrView != null) {
							yearHdrView.setVisibility(View.VISIBLE);
						}
						if (yearLineView != null) {
							yearLineView.setVisibility(View.VISIBLE);
						}
						if (yearTextView != null) {
							yearTextView.setText(trackInfoYear);
							yearTextView.setVisibility(View.VISIBLE);
						}
					} else {
						if (yearHdrView != null) {
							yearHdrView.setVisibility(View.GONE);
						}
						if (yearLineView != null) {
							yearLineView.setVisibility(View.GONE);
						}
						if (yearTextView != null) {
							yearTextView.setVisibility(View.GONE);
						}
					}
					View scHdrView = trackInfoView.findViewById(R.id.shoutcast_heading);
					View scLineView = trackInfoView.findViewById(R.id.shoutcast_line);
					TextView scTextView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
					if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0)) {
						if (scHdrView != null) {
							scHdrView.setVisibility(View.VISIBLE);
						}
						if (scLineView != null) {
							scLineView.setVisibility(View.VISIBLE);
						}
						if (scTextView != null) {
							scTextView.setText(trackInfoShoutcast);
							scTextView.setVisibility(View.VISIBLE);
						}
					} else {
						if (scHdrView != null) {
							scHdrView.setVisibility(View.GONE);
						}
						if (scLineView != null) {
							scLineView.setVisibility(View.GONE);
						}
						if (scTextView != null) {
							scTextView.setVisibility(View.GONE);
						}
					}
					View descHdrView = trackInfoView.findViewById(R.id.description_heading);
					View descLineView = trackInfoView.findViewById(R.id.description_line);
					TextView descTextView = (TextView)trackInfoView.findViewById(R.id.description_text);
					if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0)) {
						if (descHdrView != null) {
							descHdrView.setVisibility(View.VISIBLE);
						}
						if (descLineView != null) {
							descLineView.setVisibility(View.VISIBLE);
						}
						if (descTextView != null) {
							descTextView.setText(trackInfoDescription);
							descTextView.setVisibility(View.VISIBLE);
							scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
							if (scrollView != null) {
								// Posted so the saved scroll position is applied after the new
								// text has been laid out.
								scrollView.post(new Runnable() {
									@Override
									public void run() {
										scrollView.scrollTo(0, trackInfoScrollY);
									}
								});
							}
						}
					} else {
						if (descHdrView != null) {
							descHdrView.setVisibility(View.GONE);
						}
						if (descLineView != null) {
							descLineView.setVisibility(View.GONE);
						}
						if (descTextView != null) {
							descTextView.setVisibility(View.GONE);
						}
					}
				}
				break;
			case DLG_GETTING_TRACK_INFO_ID:
				if (pendingItem != null) {
					final AudioItem item = pendingItem;
					// Live streams are fetched with Downloader unless the URI equals lastBadHtml,
					// which gets an empty result straight away.
					boolean checkHtml = (item.type.isLiveStream());
					if (checkHtml) {
						if (isNewHtml(item.uri)) {
							pendingItem = item;
							final TrackInfoCallback trackInfoListener = new TrackInfoCallback(item);
							Downloader downloader;
							infoTask = downloader = new Downloader(trackInfoListener);
							downloader.execute(new String[] {item.uri});
						} else {
							onTrackInfoLoaded(item, DownloadResult.empty());
						}
					} else {
						pendingItem = item;
						final TrackInfoCallback trackInfoListener = new TrackInfoCallback(item);
						// Bundled assets are read through an asset file descriptor; other URIs go
						// to MetadataLoadTask.
						if (item.isAsset()) {
							AssetInfoTask retriever;
							infoTask = retriever = new AssetInfoTask(trackInfoListener);
							try {
								String assetUri = item.uri;
								String folder = playlist != null ? playlist.folder : null;
								if ((folder != null) && !"".equals(folder)) {
									// The playlist folder prefixes the asset path: folder
									// "podcast" and URI "ep1.mp3" open "podcast/ep1.mp3".
									assetUri = folder + "/" + assetUri;
								}
								retriever.execute(new AssetFileDescriptor[] {getAssets().openFd(assetUri)});
							} catch (IOException e) {
								// A missing asset still ends in an info dialog, with an empty
								// result, so the progress dialog does not stay up.
								e.printStackTrace();
								infoTask = null;
								pendingItem = null;
								if (handler != null) {
									handler.post(new Runnable() {
										@Override
										public final void run() {
											Podcast_1604924479_855705db24.this.onTrackInfoLoaded(item, DownloadResult.empty());
										}
									});
								}
							}
						} else {
							MetadataLoadTask loader;
							infoTask = loader = new MetadataLoadTask(trackInfoListener);
							loader.execute(new String[] {item.uri});
						}
					}
				} else {
					// Nothing pending, for example after the loader was cancelled, so the progress
					// dialog is removed on the next main loop pass instead of inside the prepare
					// call.
					if (handler != null) {
						handler.post(new Runnable() {
							@Override
							public final void run() {
								removeDialog(DLG_GETTING_TRACK_INFO_ID);
							}
						});
					}
				}
				break;
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem item = menu.findItem(R.id.goto_current_track);
		if (item != null) {
			boolean visible = false;
			boolean isPlayingPlaylist = (playlist != null) && (audioService != null) && (playlist.isSamePlaylist(audioService.getPlaylist()));
			int index = (playlist != null) ? playlist.getCurrentIndex() : -1;
			if ((isPlayingPlaylist) && (index != -1)) {
				visible = true;
			}
			item.setVisible(visible);
		}
		boolean visible = super.onPrepareOptionsMenu(menu);
		return visible;
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions,
            int[] grantResults) {
        switch (requestCode) {
    	    case GRP_SET_RINGTONE:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsRingtone(pendingPermissionItem, RingtoneManager.TYPE_RINGTONE);
                }
                break;
    	    case GRP_SET_NOTIFICATION:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsRingtone(pendingPermissionItem, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
    	    case GRP_SET_ALARM:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsRingtone(pendingPermissionItem, RingtoneManager.TYPE_ALARM);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions,
    	            grantResults);
                break;
        }
        pendingPermissionGroup = -1;
        pendingPermissionItem = -1;
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		if (playlistExpandable) {
			AdLoader.reset();
			Activity thisActivity = this;
			PlaylistStatus status = Podcast_1604924479_855705db24_PlaylistManager.readStatus(thisActivity);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylistFile(24 * 3600000L);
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
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (pendingItem != null) {
			outState.putParcelable("GettingTrackInfo", pendingItem);
		}
		outState.putString("LastBad7Html", lastBadHtml);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo && (trackInfoView != null)) {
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
	
	/**
	 * Returns SEQUENTIAL, the value the local starts with.
	 */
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
	
	@Override
	public void onStart() {
		super.onStart();
		Context context = this;
		playerType = PodcastPreferences.getPlayerType(context);
		if (!audioBound2 && !audioBinding) {
			audioBinding = true;
			Intent startIntent = new Intent("com.mivorio.dev468896.app500418.audio.action.START", null, this, AudioService.class);
			startIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
			bindService(startIntent, audioConnection, Context.BIND_AUTO_CREATE);
		}
		// Bound already: only the cache file selection is repeated, as cacheConnection does on
		// connect.
		if (!cacheBound && !cacheStarted) {
			cacheStarted = true;
			Intent startCacheIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);
			startService(startCacheIntent);
			bindService(startCacheIntent, cacheConnection, Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
		} else if (cacheBound && (audioCacheService != null)) {
			audioCacheService.mergeAndDelete("audio_cache.dat");
			audioCacheService.setCurrentFile("Podcast_1604924479_855705db24_cache.dat");
		}
		
		if (cacheReceiver == null) {
			IntentFilter statusFilter = new IntentFilter("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED");
			statusFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE");
			statusFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE");
			statusFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED");
			statusFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED");
			statusFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED");
			statusFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR");
			statusFilter.addCategory(Intent.CATEGORY_DEFAULT);
			cacheReceiver = new AudioCacheServiceReceiver();
			if (cacheReceiver != null) {
				broadcastManager.registerReceiver(cacheReceiver, statusFilter);
			}
		}
		
		if (audioReceiver == null) {
			IntentFilter statusFilter = new IntentFilter("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED");
			statusFilter.addAction("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED");
			statusFilter.addAction("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED");
			statusFilter.addAction("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED");
			statusFilter.addAction("com.mivorio.dev468896.app500418.broadcast.ERROR");
			statusFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioReceiver = new AudioServiceReceiver();
			if (audioReceiver != null) {
				broadcastManager.registerReceiver(audioReceiver, statusFilter);
			}
		}
		
		if (ringtoneReceiver == null) {
			IntentFilter statusFilter = new IntentFilter("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_SET");
			statusFilter.addAction("com.mivorio.dev468896.app500418.SetRingtoneService.ERROR");
			statusFilter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new SetRingtoneReceiver();
			if (ringtoneReceiver != null) {
				broadcastManager.registerReceiver(ringtoneReceiver, statusFilter);
			}
		}
		
		if (playlistReceiver == null) {
			IntentFilter statusFilter = new IntentFilter("com.mivorio.dev468896.app500418.Podcast_1604924479_855705db24.PlaylistManager.broadcast.PLAYLIST_LOADED");
		    statusFilter.addAction("com.mivorio.dev468896.app500418.Podcast_1604924479_855705db24.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			statusFilter.addAction("com.mivorio.dev468896.app500418.Podcast_1604924479_855705db24.PlaylistManager.broadcast.PLAYLIST_SAVED");
			statusFilter.addAction("com.mivorio.dev468896.app500418.Podcast_1604924479_855705db24.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			statusFilter.addAction("com.mivorio.dev468896.app500418.Podcast_1604924479_855705db24.PlaylistManager.broadcast.ERROR");
			statusFilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new PlaylistManagerReceiver();
			if (playlistReceiver != null) {
				broadcastManager.registerReceiver(playlistReceiver, statusFilter);
			}
		}
	}
	
	/**
	 * Scrolls to the first fully visible row saved by savePreferences, or to 0 when nothing was
	 * saved.
	 */
	private void restoreListPosition() {
		SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
		if (prefs != null) {
			int index = prefs.getInt("listIndex", 0);
			if (layoutManager != null) {
				layoutManager.scrollToPosition(index);
			}
		}
	}
	
	/**
	 * Stores the first fully visible row, with -1, meaning no row fully visible or an empty list,
	 * stored as 0, plus the playlist's state name and current index, in this activity's private
	 * preferences. Nothing is saved before the layout manager exists.
	 */
	private void savePreferences() {
		if (layoutManager != null) {
			int pos = layoutManager.findFirstCompletelyVisibleItemPosition();
			if (pos == -1) {
				pos = 0;
			}
			SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
			if (prefs != null) {
				SharedPreferences.Editor editor = prefs.edit();
				if (editor != null) {
					editor.putInt("listIndex", pos);
					if (playlist != null) {
						editor.putString("playerState", playlist.state.name());
						editor.putInt("currentTrack", playlist.getCurrentIndex());
					}
					editor.commit();
				}
			}
		}
	}
	
	@Override
	public void onStop() {
		
		super.onStop();
		
		if (playlistExpandable && !Podcast_1604924479_855705db24_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylistFile();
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
		PlaylistAdapter2 adapter2 = (PlaylistAdapter2) recyclerView.getAdapter();
		if (adapter2 != null) {
			adapter2.setCache((CacheSnapshot) null);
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
		stopRefreshAnimation();
	}

	@Override
	protected void onUserLeaveHint() {
	}

	/**
	 * The maximum age in milliseconds goes to the manager with the file name; the result comes
	 * back as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
	 */
	private void loadPlaylistFile(long expiryTicks) {
		Intent loadIntent = new Intent("com.mivorio.dev468896.app500418.Podcast_1604924479_855705db24.PlaylistManager.action.LOAD", null, this, Podcast_1604924479_855705db24_PlaylistManager.class);
		loadIntent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", "Podcast_1604924479_855705db24_playlist.json");
		loadIntent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS", expiryTicks);
		startService(loadIntent);
	}
	
	/**
	 * The intent carries only the file name; the playlist itself goes through the manager's static
	 * setter just before the service is started.
	 */
	private void savePlaylistFile() {
		Intent loadIntent = new Intent("com.mivorio.dev468896.app500418.Podcast_1604924479_855705db24.PlaylistManager.action.SAVE", null, this, Podcast_1604924479_855705db24_PlaylistManager.class);
		loadIntent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", "Podcast_1604924479_855705db24_playlist.json");
		Podcast_1604924479_855705db24_PlaylistManager.setCurrentPlaylist(playlist);
		startService(loadIntent);
	}
	
	/**
	 * Publishes a seed playlist with this list's id, manual source, shuffle and repeat settings
	 * and episode screen, passes the resource array ids and file name and asks for a save after
	 * expanding. The result arrives as PLAYLIST_EXPANDED or ERROR, and the refresh view stays
	 * expanded until then.
	 */
	private void expandPlaylist() {
		Intent expandIntent = new Intent("com.mivorio.dev468896.app500418.Podcast_1604924479_855705db24.PlaylistManager.action.EXPAND", null, getApplicationContext(), Podcast_1604924479_855705db24_PlaylistManager.class);
		Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
		expander.id = "Podcast_1604924479_855705db24/podcast_playlist_166";
		expander.source = Playlist.PlaylistSource.MANUAL;
		expander.shuffleMode = getShuffleMode();
		expander.repeatMode = Playlist.RepeatMode.OFF;
		expander.activityClassName = "com.mivorio.dev468896.app500418.Podcast_1604924479_855705db24_Episode";
		Podcast_1604924479_855705db24_PlaylistManager.setCurrentPlaylist(expander.build());
		expandIntent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILES_RES_ID", R.array.Podcast_1604924479_855705db24_track_files);
		expandIntent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TITLES_RES_ID", R.array.Podcast_1604924479_855705db24_track_titles);
		expandIntent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Podcast_1604924479_855705db24_track_descriptions);
		expandIntent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Podcast_1604924479_855705db24_track_types);
		expandIntent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", "Podcast_1604924479_855705db24_playlist.json");
		expandIntent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
		startService(expandIntent);
		startRefreshAnimation();
	}
	
	/**
	 * Creates the adapter once and later only swaps in the playlist, and the cache when bound, so
	 * the list keeps its view state; it then restores the scroll position. Auto-play happens only
	 * when the service is stopped, or paused on a different list: a service playing another
	 * podcast drops the request, and autoPlayTrack is reset either way.
	 */
	private void setupAdapter() {
		if (recyclerView == null) {
			return;
		}
		if (recyclerView.getAdapter() == null) {
			PlaylistAdapter2 adapter = new PlaylistAdapter2(this, this, this, playlist, audioCacheService, R.layout.podcast_list_row_podcast_1604924479_855705db24);
			recyclerView.setAdapter(adapter);
		} else {
			PlaylistAdapter2 adapter2 = (PlaylistAdapter2) recyclerView.getAdapter();
			if (adapter2 != null) {
				adapter2.setPlaylist(playlist);
				if (audioCacheService != null) {
					adapter2.setCache(audioCacheService);
				}
			}
		}
		restoreListPosition();
		if ((playlist != null) && (audioService != null)) {
			if (autoPlayTrack >= 0) {
				boolean isDifferentPlaylist = !playlist.isSamePlaylist(audioService.getPlaylist());
				if (audioService.isStopped() || (audioService.isPaused() && isDifferentPlaylist)) {
					playTrack(autoPlayTrack);
				}
				autoPlayTrack = -1;
			} else if (autoPlayPending) {
				boolean isDifferentPlaylist = !playlist.isSamePlaylist(audioService.getPlaylist());
				if (audioService.isStopped() || (audioService.isPaused() && isDifferentPlaylist)) {
					playTrack(0);
				}
			}
			autoPlayPending = false;
		}
	}
	
	// Carries the current track and play state over from the service's playlist
	private void syncPlaylistWithService(Playlist newPlaylist) {
		if ((audioService != null) && (newPlaylist != null)) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				Playlist.prepare();
				// When the service's list is different from this activity's current list, the
				// index is only carried over if the new list is the same list as the service's;
				// otherwise nothing is handed over.
				if (!servicePlaylist.matches((Object) playlist)) {
					if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
						return;
					}
					int newIndex = servicePlaylist.getCurrentIndex();
					// If the service's index is -1 or points at a different item in the new list,
					// the current item is looked up by item and then by URI. For example, an
					// episode at index 3 in the old list that moved to 4 after a new one was
					// inserted at the top is found at 4.
					if ((newIndex == -1) || (!AudioItem.areSame(newPlaylist.getItem(newIndex), audioService.getCurrentItem()))) {
						AudioItem curItem = audioService.getCurrentItem();
						if (curItem != null) {
							newIndex = newPlaylist.indexOf(curItem);
							if (newIndex == -1) {
								newIndex = newPlaylist.indexOfUri(curItem.uri);
							}
						} else {
							newIndex = -1;
						}
					}
					// An index that was not found stays unset rather than selecting a wrong row.
					if (newPlaylist.isValidIndex(newIndex)) {
						newPlaylist.setCurrentIndex(newIndex);
					}
				}
				// The play state always follows the service, even when the index was not changed.
				newPlaylist.state = audioService.getState();
			}
			audioService.setPlaylist(newPlaylist);
			audioService.playerType = 2;
		}
	}

	/**
	 * LOADED adopts the manager's playlist with this activity's repeat and shuffle modes, syncs it
	 * with the service, refreshes the adapter, saves it and hands it to the service when the
	 * service had no list or the old one. NOT_LOADED expands the feed instead. EXPANDED does the
	 * same as LOADED without saving and collapses the refresh view. An ERROR with status
	 * ERROR_EXPANDING collapses the view as well.
	 */
	public class PlaylistManagerReceiver extends BroadcastReceiver {
		
		@Override
	    public void onReceive(Context context, Intent intent) {
	    	String action = intent.getAction();
	    	if ("com.mivorio.dev468896.app500418.Podcast_1604924479_855705db24.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
	    		// Computed before playlist is replaced, so it compares the service with the old
	    		// list.
	    		boolean playAfterUpdate = (audioService != null) && ((audioService.getPlaylist() == null) || audioService.getPlaylist().isSamePlaylist(playlist));
				Playlist.RepeatMode repeatMode = getRepeatMode();
				Playlist.ShuffleMode shuffleMode = getShuffleMode();
	    		Playlist newPlaylist = Podcast_1604924479_855705db24_PlaylistManager.getCurrentPlaylist();
	    		if (newPlaylist != null) {
	    			playlist = newPlaylist;
		    		playlist.repeatMode = repeatMode;
		    		playlist.shuffleMode = shuffleMode;
		    		syncPlaylistWithService(playlist);
		    		setupAdapter();
		    		savePlaylistFile();
		    		if (playAfterUpdate) {
		    			audioService.setPlaylist(playlist);
		    			audioService.playerType = 2;
		    		}
		    		supportInvalidateOptionsMenu();
	    		}
	    	} else if ("com.mivorio.dev468896.app500418.Podcast_1604924479_855705db24.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
	    		expandPlaylist();
	    	} else if ("com.mivorio.dev468896.app500418.Podcast_1604924479_855705db24.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
	    		boolean playAfterUpdate = (audioService != null) && ((audioService.getPlaylist() == null) || audioService.getPlaylist().isSamePlaylist(playlist));
				Playlist.RepeatMode repeatMode = getRepeatMode();
				Playlist.ShuffleMode shuffleMode = getShuffleMode();
	    		Playlist newPlaylist = Podcast_1604924479_855705db24_PlaylistManager.getCurrentPlaylist();
	    		if (newPlaylist != null) {
	    			playlist = newPlaylist;
		    		playlist.repeatMode = repeatMode;
		    		playlist.shuffleMode = shuffleMode;
		    		syncPlaylistWithService(playlist);
		    		setupAdapter();
		    		if (playAfterUpdate) {
		    			audioService.setPlaylist(playlist);
		    			audioService.playerType = 2;
		    		}
		    		supportInvalidateOptionsMenu();
	    		}
				stopRefreshAnimation();
	    	} else if ("com.mivorio.dev468896.app500418.Podcast_1604924479_855705db24.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
	    	} else if ("com.mivorio.dev468896.app500418.Podcast_1604924479_855705db24.PlaylistManager.broadcast.ERROR".equals(action)) {
	    		String sStatus = intent.getStringExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS");
	    		if (sStatus != null) {
	    			// valueOf throws IllegalArgumentException for a status name that is not in
	    			// PlaylistStatus.
	    			PlaylistStatus status = PlaylistStatus.valueOf(sStatus);
	    			switch (status) {
		    			case ERROR_EXPANDING:
							stopRefreshAnimation();
							// The feed could not be had: say so rather than leave the list empty.
							Toast.makeText(Podcast_1604924479_855705db24.this, R.string.playback_error_no_playlist, Toast.LENGTH_LONG).show();
		    				break;
		    			default:
		    				break;
					}
		    	}
	    	}
	    }
	}
		
	/**
	 * Every broadcast is ignored unless the service is playing this same list. A state change
	 * redraws the rows, a position change moves the seek bar when it exists, and an error message
	 * replaces the track title.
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
				RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
	    	} else if ("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED".equals(action)) {
	            if (seekBar != null) {
	    	        int seekPos = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.SEEK_POSITION", 0);
	                seekBar.setProgress(seekPos);
	                setCurrentTimeText(FormatUtils.formatMilliseconds(seekPos));
		        }
	    	} else if ("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
	    	} else if ("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED".equals(action)) {
	    	} else if ("com.mivorio.dev468896.app500418.broadcast.ERROR".equals(action)) {
	    		String errMessage = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
	    		if (errMessage != null) {
					setTrackTitle(errMessage);
	    		}
	    	}
	    }
	}
		
	/**
	 * Both the success and the error broadcast are received, and neither branch does anything yet.
	 */
	public class SetRingtoneReceiver extends BroadcastReceiver {
		
		@Override
	    public void onReceive(Context context, Intent intent) {
	    	String action = intent.getAction();
	    	if ("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_SET".equals(action)) {
	    	} else if ("com.mivorio.dev468896.app500418.SetRingtoneService.ERROR".equals(action)) {
	    	}
	    }
	}

	/**
	 * A status change redraws the rows; a deleted file shows a toast only when its URI is in this
	 * playlist. Loading either the shared or this activity's cache file starts a fresh refresh and
	 * redraws, and an error message is shown as a toast.
	 */
	public class AudioCacheServiceReceiver extends BroadcastReceiver {
		
		@Override
	    public void onReceive(Context context, Intent intent) {
	    	String action = intent.getAction();
	    	if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
				RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
	    	} else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED".equals(action) || "com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
	    		String uri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
	    		if ((uri != null) && (uri.length() > 0) && (playlist != null)) {
		            playlist.indexOfUri(uri);
	    		}
	    	} else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED".equals(action)) {
	    		String uri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
	    		if ((uri != null) && (uri.length() > 0) && (playlist != null)) {
		            int index = playlist.indexOfUri(uri);
		            if (index != -1) {
		            	Toast.makeText(Podcast_1604924479_855705db24.this, R.string.downloaded_file_deleted, Toast.LENGTH_LONG).show();
		            }
	    		}
	    	} else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED".equals(action)) {
	    		String cacheName = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILENAME");
	    		if ((cacheName != null) && (cacheName.equals("audio_cache.dat") || cacheName.equals("Podcast_1604924479_855705db24_cache.dat"))) {
		    		cacheRefreshTask = new CacheRefreshTask();
					if (cacheRefreshTask != null) {
						cacheRefreshTask.execute();
					}
					RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
	    		}
	    	} else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED".equals(action)) {
	    	} else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR".equals(action)) {
	    		String errMessage = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
	    		if ((errMessage != null) && (errMessage.length() > 0)) {
	    			Toast.makeText(Podcast_1604924479_855705db24.this, errMessage, Toast.LENGTH_LONG).show();
	    		}
	    	}
	    }
	}
	
    /**
     * Runs on a background thread with service references taken at the start, and stops early when
     * cancelled. For each row it keeps the downloaded flag in step with the file on disk, turns a
     * DOWNLOADED status into the flag when the file exists or into NONE when it does not, restarts
     * queued downloads when streaming is allowed, sets stale PLAYING or STREAMING rows to STOPPED,
     * and marks the current track. Without a bound audio service only the file checks run.
     */
    final class CacheRefreshTask extends AsyncTask<Object, Object, Object> {
        
        @Override
        protected final Object doInBackground(Object... args)
        {
        	final AudioCacheService cache = audioCacheService;
        	final AudioService audioService = Podcast_1604924479_855705db24.this.audioService;
        	boolean refresh = false;
        	if ((playlist != null) && (cache != null))
	    	{
        		boolean isCacheEnabled = StorageUtils.isStorageAvailable();
        		boolean isDownloadEnabled = StorageUtils.isStreamAllowed();
	            if (audioService != null) {
	            	boolean isPlayingPlaylist = (playlist.isSamePlaylist(audioService.getPlaylist()));
	            	// Rows are compared with the service's current item only when it plays this
	            	// list; otherwise selected is computed against AudioItem.empty().
	            	AudioItem currentItem = isPlayingPlaylist ? audioService.getCurrentItem() : AudioItem.empty();
	            	int count = playlist.size();
		        	for (int ix = 0; (ix < count) && !isCancelled(); ++ix) {
		        		AudioItem rowItem = playlist.getItem(ix);
		        		if (rowItem != null) {
			        		String uri = rowItem.uri;
			        		boolean selected = rowItem.isSameAs(currentItem);
			    			if (cache.contains(uri)) {
			    				CacheItem cacheItem = cache.getCacheItem(uri);
			    				if (cacheItem.downloaded) {
			    					// A row counts as having a file only when storage is
			    					// available, a file name is recorded and that path exists;
			    					// otherwise the downloaded flag is cleared.
			    					boolean hasGoodFile = isCacheEnabled && (cache != null) && (cacheItem.fileName != null) && (cacheItem.fileName.length() > 0) && new File(cache.getFilePath(cacheItem.fileName)).exists();
			    					if (!hasGoodFile) {
			    						cache.setDownloaded(uri, false);
			    						refresh = true;
			    					}
			    				} else if (cacheItem.status == CacheItem.CacheStatus.DOWNLOADED) {
			    					boolean hasGoodFile = isCacheEnabled && (cache != null) && (cacheItem.fileName != null) && (cacheItem.fileName.length() > 0) && new File(cache.getFilePath(cacheItem.fileName)).exists();
			    					if (hasGoodFile) {
			    						cache.setDownloaded(uri, true);
			    					} else {
			    						cache.setStatus(uri, CacheItem.CacheStatus.NONE);
			    					}
			    					refresh = true;
			    				}
			    				CacheItem.CacheStatus status = cacheItem.status;
		    					if (isDownloadEnabled && (status == CacheItem.CacheStatus.QUEUED)) {
			    	        		boolean isCacheable = rowItem.isDownloadable() && !rowItem.type.isLiveStream();
			    	    			if (isCacheable) {
			    	    				cache.download(rowItem.uri, false);
			    	    			}
			    				} else if ((status == CacheItem.CacheStatus.PLAYING) || (status == CacheItem.CacheStatus.STREAMING)) {
			    					// Playing or streaming is kept only for the service's current
			    					// row of this list; any other row with that status becomes
			    					// STOPPED.
			    					if (!isPlayingPlaylist || !selected) {
			    						cache.setStatus(uri, CacheItem.CacheStatus.STOPPED);
				    					refresh = true;
			    					}
			    				}
			    			}
			            	// The current row gets STREAMING or PLAYING while the service plays,
			            	// or PAUSED while it is paused; a stopped service leaves its status
			            	// alone.
			            	if (isPlayingPlaylist && selected) {
			    				if (audioService.isPlaying()) {
			    					CacheItem.CacheStatus status = audioService.isStreaming() ? CacheItem.CacheStatus.STREAMING : CacheItem.CacheStatus.PLAYING;
	                				cache.setStatus(uri, status);
			    					refresh = true;
			    				} else if (audioService.isPaused()) {
	                				cache.setStatus(uri, CacheItem.CacheStatus.PAUSED);
				    				refresh = true;
			    				}
			    			}
		        		}
		        	}
	            } else {
	            	int count = playlist.size();
		        	for (int ix = 0; (ix < count) && !isCancelled(); ++ix) {
		        		AudioItem rowItem = playlist.getItem(ix);
		        		if (rowItem != null) {
			        		String uri = rowItem.uri;
			    			if (cache.contains(uri)) {
			    				CacheItem cacheItem = cache.getCacheItem(uri);
			    				if (cacheItem.downloaded) {
			    					boolean hasGoodFile = isCacheEnabled && (cache != null) && (cacheItem.fileName != null) && (cacheItem.fileName.length() > 0) && new File(cache.getFilePath(cacheItem.fileName)).exists();
			    					if (!hasGoodFile) {
			    						cache.setDownloaded(uri, false);
			    						refresh = true;
			    					}
			    				} else if (cacheItem.status == CacheItem.CacheStatus.DOWNLOADED) {
			    					boolean hasGoodFile = isCacheEnabled && (cache != null) && (cacheItem.fileName != null) && (cacheItem.fileName.length() > 0) && new File(cache.getFilePath(cacheItem.fileName)).exists();
			    					if (hasGoodFile) {
			    						cache.setDownloaded(uri, true);
			    					} else {
			    						cache.setStatus(uri, CacheItem.CacheStatus.NONE);
			    					}
			    					refresh = true;
			    				}
			    			}
		        		}
		        	}
	            }
	    	}
        	// True when any cache entry was changed, so the rows need redrawing.
        	return refresh;
        }
              
        @Override
        protected final void onPostExecute(Object result) {
        	// onPostExecute runs on the main thread and redraws only when the task was not
        	// cancelled and something changed.
        	boolean refresh = (Boolean)result;
            if (!isCancelled() && refresh && (recyclerView != null)) {
				RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
            }
        }
 
        /**
         * Left empty; AsyncTask does not call onPostExecute for a cancelled task, so no redraw
         * happens after onStop cancels it.
         */
        @Override
        protected final void onCancelled() {}
    }

}
