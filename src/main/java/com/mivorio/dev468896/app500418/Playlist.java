/*
 * Holds a playlist's tracks with a cursor into them. next and previous move the cursor in list
 * order or in a shuffled order, following the repeat mode. PlaylistExpander builds a list from
 * resource arrays on a worker thread, fetching remote M3U lists and RSS feeds and turning their
 * entries into remote-file tracks; build() then copies everything into a new Playlist.
 * PlaylistLoader writes all fields, the tracks, the current index and the shuffle order to an
 * app-private JSON file and reads them back. Both helpers use the LoaderState values and can be
 * cancelled from another thread, which they check between steps.
 */
package com.mivorio.dev468896.app500418;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.Xml;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

/**
 * An ordered list of tracks with a current track, shuffle and repeat modes, and the metadata of
 * the section it belongs to. Built by PlaylistExpander, stored and read back by PlaylistLoader.
 */
public class Playlist {

	/**
	 * Picks whether next and previous follow the list order or the shuffled order array.
	 */
	public enum ShuffleMode { SEQUENTIAL, SHUFFLE }

	/**
	 * ALL_TRACKS makes both next and previous wrap around; ONE_TRACK matters only to next.
	 */
	public enum RepeatMode { OFF, ONE_TRACK, ALL_TRACKS }

	/** Repeat ONE_TRACK holds the current track only when it finished playing. */
	public enum AdvanceReason { MANUAL, TRACK_FINISHED }

	/**
	 * Only set on PlaylistExpander; build() does not copy it into the playlist.
	 */
	public enum PlaylistSource { MANUAL, AUTOMATIC }

	/**
	 * Files and fetched lists are always read and written as UTF-8, whatever the platform default.
	 */
	private static final Charset UTF_8 = Charset.forName("UTF-8");
	/**
	 * One shared generator for every shuffle.
	 */
	private static final Random RANDOM = new Random();

	/**
	 * Public and unchecked; build() and fromJson fill them, and fromJson may leave any of them
	 * null.
	 */
	public String id, title, description, author, imageUrl, link, folder, activityClassName,
		activityName;
	public AudioService.PlaybackState state = AudioService.PlaybackState.Stopped;
	public ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
	public RepeatMode repeatMode = RepeatMode.OFF;

	/**
	 * Fixed once the object is made; none of the shown methods add or remove tracks.
	 */
	private final List<AudioItem> items;
	/**
	 * Index into items; -1 marks no current track, as for an empty list.
	 */
	private int currentIndex;
	/** Play order made by shuffle(): order[k] is the index of the k-th track to play. */
	private int[] order;

	private Playlist(List<AudioItem> items) {
		// The list is used as given; build() passes its own copy so the expander's later additions
		// cannot leak in.
		this.items = items;
		currentIndex = items.isEmpty() ? -1 : 0;
	}

	/** The tag screens look for in their class name: the id up to its first "/". */
	private static String deriveActivityName(String id) {
		if (id == null) {
			return "";
		}
		final int slash = id.indexOf('/');
		// Example: "abc/def" gives "abc"; an id without a slash is returned whole.
		return (slash < 0) ? id : id.substring(0, slash);
	}

	int size() {
		return items.size();
	}

	AudioItem getItem(int index) {
		// Out-of-range indexes, including -1, give null instead of throwing.
		return isValidIndex(index) ? items.get(index) : null;
	}

	AudioItem getCurrentItem() {
		return getItem(currentIndex);
	}

	int getCurrentIndex() {
		return currentIndex;
	}

	void setCurrentIndex(int index) {
		// Stored unchecked, so an invalid index makes getCurrentItem return null until a valid one
		// is set.
		currentIndex = index;
	}

	/** Makes index the current track if it is valid; returns whether it is. */
	boolean selectTrack(int index) {
		if (!isValidIndex(index)) {
			return false;
		}
		currentIndex = index;
		return true;
	}

	boolean isValidIndex(int index) {
		return (index >= 0) && (index < items.size());
	}

	boolean isCurrentIndex(int index) {
		return isValidIndex(index) && (index == currentIndex);
	}

	int indexOf(AudioItem item) {
		for (int i = 0; i < items.size(); i++) {
			// Returns the first track that isSameAs reports equal, so duplicates after it are
			// never found.
			if (items.get(i).isSameAs(item)) {
				return i;
			}
		}
		return -1;
	}

	int indexOfUri(String uri) {
		if (uri != null) {
			for (int i = 0; i < items.size(); i++) {
				// A null uri matches nothing, even a track whose uri is null.
				if (uri.equals(items.get(i).uri)) {
					return i;
				}
			}
		}
		return -1;
	}

	String getUri(int index) {
		final AudioItem item = getItem(index);
		return (item != null) ? item.uri : null;
	}

	/** The play order: the shuffled one in SHUFFLE mode (made on first need), else null = as listed. */
	private int[] playOrder() {
		if (shuffleMode != ShuffleMode.SHUFFLE) {
			return null;
		}
		// The order is rebuilt when none exists or its length no longer matches the list.
		if ((order == null) || (order.length != items.size())) {
			shuffle();
		}
		return order;
	}

	private static int positionOf(int index, int[] order) {
		if (order == null) {
			return index;
		}
		// Linear search; the order is a permutation of 0..n-1, so a valid index is always found.
		for (int k = 0; k < order.length; k++) {
			if (order[k] == index) {
				return k;
			}
		}
		return -1;
	}

	private static int indexAt(int position, int[] order) {
		return (order == null) ? position : order[position];
	}

	/**
	 * Moves to the next track in play order. Repeat ONE_TRACK keeps the current track when it
	 * finished; ALL_TRACKS wraps to the first. Returns false (index unchanged) at the end of the
	 * list with no wrap, or when the list is empty.
	 */
	boolean next(AdvanceReason reason) {
		final int n = items.size();
		if (n == 0) {
			return false;
		}
		// ONE_TRACK repeats only when the track ended on its own; a manual next still moves on.
		if ((reason == AdvanceReason.TRACK_FINISHED) && (repeatMode == RepeatMode.ONE_TRACK)
			&& isValidIndex(currentIndex)) {
			return true;
		}
		final int[] o = playOrder();
		// An invalid current index gives position -1, so next starts at the first track in play
		// order. Example: order [2,0,1] with current 0 gives position 1, so next makes 1 current.
		// From 1 (position 2) it wraps to 2 under ALL_TRACKS and otherwise returns false.
		final int position = isValidIndex(currentIndex) ? positionOf(currentIndex, o) : -1;
		if (position + 1 < n) {
			currentIndex = indexAt(position + 1, o);
			return true;
		}
		if (repeatMode == RepeatMode.ALL_TRACKS) {
			currentIndex = indexAt(0, o);
			return true;
		}
		return false;
	}

	/** Moves to the previous track in play order; ALL_TRACKS wraps to the last. */
	boolean previous() {
		final int n = items.size();
		if (n == 0) {
			return false;
		}
		final int[] o = playOrder();
		// From the first position, or with no valid current track, previous moves only under
		// ALL_TRACKS, to the last track in play order.
		final int position = isValidIndex(currentIndex) ? positionOf(currentIndex, o) : -1;
		if (position > 0) {
			currentIndex = indexAt(position - 1, o);
			return true;
		}
		if (repeatMode == RepeatMode.ALL_TRACKS) {
			currentIndex = indexAt(n - 1, o);
			return true;
		}
		return false;
	}

	/** Makes a new random play order that starts with the current track. */
	void shuffle() {
		final int n = items.size();
		final int[] o = new int[n];
		for (int i = 0; i < n; i++) {
			o[i] = i;
		}
		// Fisher–Yates shuffle: each j lies in 0..i, so every permutation is equally likely.
		for (int i = n - 1; i > 0; i--) {
			final int j = RANDOM.nextInt(i + 1);
			final int t = o[i];
			o[i] = o[j];
			o[j] = t;
		}
		// The current track is swapped to the front so that playback continues from it. Example:
		// o=[1,2,0] with current 2 gives k=1 and then [2,1,0].
		if (isValidIndex(currentIndex)) {
			final int k = positionOf(currentIndex, o);
			o[k] = o[0];
			o[0] = currentIndex;
		}
		// The new order is stored whether or not the list is in SHUFFLE mode.
		order = o;
	}

	/** This very list, or the same playlist already in the same play order. */
	boolean hasSameOrder(Playlist other) {
		// Arrays.equals counts two null orders as equal, so two never-shuffled lists with the same
		// id match.
		return (other == this)
			|| (isSamePlaylist(other) && Arrays.equals(order, other.order));
	}

	/** Same id. */
	boolean isSamePlaylist(Playlist other) {
		// Two null ids count as the same playlist.
		return (other != null) && ((id == null) ? (other.id == null) : id.equals(other.id));
	}

	/** Identity. */
	boolean matches(Object other) {
		return other == this;
	}

	static void prepare() {
	}

	/** True if some track is a playlist or feed that must be fetched to become tracks. */
	static boolean isExpandable(Context context, int typesRes, int filesRes) {
		// Loops over files.length and reads types at the same index, so the types array must be at
		// least as long as the files array.
		final Resources r = context.getResources();
		final String[] types = r.getStringArray(typesRes);
		final String[] files = r.getStringArray(filesRes);
		for (int i = 0; i < files.length; i++) {
			if (AudioItem.Type.fromString(types[i]).needsExpanding()) {
				return true;
			}
		}
		return false;
	}

	private static String str(JSONObject json, String name) {
		// Null both for a missing key and for a JSON null, since isNull covers both cases; other
		// values come back in their string form.
		return json.isNull(name) ? null : json.optString(name);
	}

	private static Object orNull(Object value) {
		// Writing JSONObject.NULL keeps the key in the file; putting a plain null would drop it.
		return (value == null) ? JSONObject.NULL : value;
	}

	private static <E extends Enum<E>> E enumValue(Class<E> type, JSONObject json, String name,
		E fallback) {
		final String value = str(json, name);
		// A missing or null value gives the fallback. A name that is not a constant of the enum
		// throws IllegalArgumentException.
		return (value == null) ? fallback : Enum.valueOf(type, value);
	}

	/**
	 * Saves a playlist to, or loads one from, an app-private JSON file holding every field, the
	 * tracks, the current index, the shuffle order and the time it was saved.
	 */
	static class PlaylistLoader {

		enum LoaderState { PENDING, RUNNING, FAILED, FINISHED, CANCELLED }

		/** Set to CANCELLED from another thread to stop a load. */
		public volatile LoaderState state = LoaderState.PENDING;
		/** When the playlist was saved, in milliseconds since the epoch. */
		public long timestamp;
		/**
		 * Set by the saving constructor, or by load once it finishes.
		 */
		private Playlist playlist;

		/** For loading. */
		PlaylistLoader() {
		}

		/** For saving playlist. */
		PlaylistLoader(Playlist playlist) {
			this.playlist = playlist;
		}

		boolean isPending() {
			return state == LoaderState.PENDING;
		}

		boolean isRunning() {
			return state == LoaderState.RUNNING;
		}

		boolean isCancelled() {
			return state == LoaderState.CANCELLED;
		}

		boolean isFailed() {
			return state == LoaderState.FAILED;
		}

		/** A missing file throws FileNotFoundException; an unreadable one IOException. */
		void load(Context context, String file) throws IOException {
			// A loader cancelled before it starts never touches the file.
			if (isCancelled()) {
				return;
			}
			state = LoaderState.RUNNING;
			try {
				final String text;
				// The file is read whole from the app's private files directory and closed before
				// parsing.
				try (FileInputStream in = context.openFileInput(file)) {
					text = new String(readAll(in), UTF_8);
				}
				// Cancel is checked after each slow step; a cancelled load keeps state CANCELLED
				// and leaves playlist unchanged.
				if (isCancelled()) {
					return;
				}
				final Playlist p = fromJson(new JSONObject(text));
				if (isCancelled()) {
					return;
				}
				playlist = p;
				state = LoaderState.FINISHED;
			} catch (JSONException e) {
				// The state becomes FAILED before rethrowing, and JSON errors are wrapped so
				// callers only need to handle IOException.
				state = LoaderState.FAILED;
				throw new IOException("Unreadable playlist file " + file, e);
			} catch (IOException e) {
				state = LoaderState.FAILED;
				throw e;
			}
		}

		/** The loaded playlist; null before a load finished. */
		Playlist getPlaylist(Context context) {
			// Returns the field as it is; the context is not used.
			return playlist;
		}

		void save(Context context, String file) throws IOException {
			state = LoaderState.RUNNING;
			try {
				// The timestamp is taken before serialising, so the field and the saved file
				// agree.
				timestamp = System.currentTimeMillis();
				final byte[] bytes = toJson(playlist).toString().getBytes(UTF_8);
				// MODE_PRIVATE replaces any earlier file of the same name rather than appending to
				// it.
				try (FileOutputStream out = context.openFileOutput(file, Context.MODE_PRIVATE)) {
					out.write(bytes);
				}
				state = LoaderState.FINISHED;
			} catch (JSONException e) {
				state = LoaderState.FAILED;
				throw new IOException("Cannot write playlist file " + file, e);
			} catch (IOException e) {
				state = LoaderState.FAILED;
				throw e;
			}
		}

		private JSONObject toJson(Playlist p) throws JSONException {
			final JSONObject json = new JSONObject();
			// The key set written here is exactly the one fromJson reads back; a key added to one
			// side must be added to the other.
			json.put("timestamp", timestamp);
			json.put("id", orNull(p.id));
			json.put("title", orNull(p.title));
			json.put("description", orNull(p.description));
			json.put("author", orNull(p.author));
			json.put("imageUrl", orNull(p.imageUrl));
			json.put("link", orNull(p.link));
			json.put("folder", orNull(p.folder));
			json.put("activityClassName", orNull(p.activityClassName));
			json.put("activityName", orNull(p.activityName));
			json.put("state", orNull(p.state == null ? null : p.state.name()));
			json.put("shuffleMode", orNull(p.shuffleMode == null ? null : p.shuffleMode.name()));
			json.put("repeatMode", orNull(p.repeatMode == null ? null : p.repeatMode.name()));
			json.put("currentIndex", p.currentIndex);
			// The order is written only once shuffle has run, and fromJson then leaves it null.
			if (p.order != null) {
				final JSONArray order = new JSONArray();
				for (int index : p.order) {
					order.put(index);
				}
				json.put("order", order);
			}
			final JSONArray items = new JSONArray();
			for (AudioItem item : p.items) {
				final JSONObject i = new JSONObject();
				i.put("title", orNull(item.title));
				i.put("description", orNull(item.description));
				i.put("uri", orNull(item.uri));
				i.put("artist", orNull(item.artist));
				i.put("album", orNull(item.album));
				i.put("year", orNull(item.year));
				i.put("date", orNull(item.date));
				i.put("duration", item.duration);
				i.put("type", orNull(item.type == null ? null : item.type.name()));
				items.put(i);
			}
			json.put("items", items);
			return json;
		}

		private Playlist fromJson(JSONObject json) throws JSONException {
			// items, duration, currentIndex and timestamp are required: getJSONArray, getInt and
			// getLong throw JSONException when they are missing, and load turns that into FAILED.
			final JSONArray array = json.getJSONArray("items");
			final List<AudioItem> items = new ArrayList<>(array.length());
			for (int k = 0; k < array.length(); k++) {
				final JSONObject i = array.getJSONObject(k);
				final AudioItem item = new AudioItem(str(i, "title"), str(i, "uri"),
					str(i, "description"), enumValue(AudioItem.Type.class, i, "type", null));
				item.artist = str(i, "artist");
				item.album = str(i, "album");
				item.year = str(i, "year");
				item.date = str(i, "date");
				item.duration = i.getInt("duration");
				items.add(item);
			}
			final Playlist p = new Playlist(items);
			p.id = str(json, "id");
			p.title = str(json, "title");
			p.description = str(json, "description");
			p.author = str(json, "author");
			p.imageUrl = str(json, "imageUrl");
			p.link = str(json, "link");
			p.folder = str(json, "folder");
			p.activityClassName = str(json, "activityClassName");
			p.activityName = str(json, "activityName");
			// The fallback here is null, not the class defaults (Stopped, SEQUENTIAL, OFF), so a
			// file lacking these keys gives null modes.
			p.state = enumValue(AudioService.PlaybackState.class, json, "state", null);
			p.shuffleMode = enumValue(ShuffleMode.class, json, "shuffleMode", null);
			p.repeatMode = enumValue(RepeatMode.class, json, "repeatMode", null);
			// Not checked against the track count; an index out of range just makes getCurrentItem
			// return null.
			p.currentIndex = json.getInt("currentIndex");
			final JSONArray order = json.optJSONArray("order");
			if (order != null) {
				p.order = new int[order.length()];
				for (int k = 0; k < p.order.length; k++) {
					p.order[k] = order.getInt(k);
				}
			}
			// The saved time is kept on the loader as a side effect of parsing.
			timestamp = json.getLong("timestamp");
			return p;
		}
	}

	/**
	 * Builds a playlist from the track resource arrays. Tracks of type "playlist" are remote
	 * .m3u lists whose entries are fetched (on a worker thread) and added as remote files; tracks
	 * of type "feed" are RSS feeds whose items with an enclosure are added as remote files.
	 */
	static class PlaylistExpander {

		/**
		 * Copied into the playlist by build(); author, description, imageUrl and link are filled
		 * from a feed's channel only while they are still empty.
		 */
		public String id, title, author, description, imageUrl, link, activityClassName;
		public PlaylistSource source = PlaylistSource.MANUAL;
		public ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
		public RepeatMode repeatMode = RepeatMode.OFF;

		/**
		 * Collects the tracks in the order the arrays and fetched entries give them.
		 */
		private final List<AudioItem> items = new ArrayList<>();
		/**
		 * Shares the loader's states; cancel() may set it from another thread.
		 */
		private volatile PlaylistLoader.LoaderState state = PlaylistLoader.LoaderState.PENDING;

		PlaylistExpander(Context context) {
		}

		PlaylistExpander(String id, String title) {
			this.id = id;
			this.title = title;
		}

		/** Reads the four string arrays and adds their tracks; fetches nothing for plain tracks. */
		PlaylistExpander addTracks(Context context, int filesRes, int titlesRes,
			int descriptionsRes, int typesRes) {
			// All four arrays are read by the same index, so they must be parallel and at least as
			// long as the files array.
			final Resources r = context.getResources();
			return addTracks(r.getStringArray(filesRes), r.getStringArray(titlesRes),
				r.getStringArray(descriptionsRes), r.getStringArray(typesRes));
		}

		/**
		 * Adds one track per file; a "playlist" or "feed" track is fetched and replaced by its
		 * entries, so call this on a worker thread. A cancel stops it between tracks; a failed
		 * fetch or an unreadable feed makes build() return null.
		 */
		PlaylistExpander addTracks(String[] files, String[] titles, String[] descriptions,
			String[] types) {
			// A cancel before the call leaves the state CANCELLED and adds nothing.
			if (isCancelled()) {
				return this;
			}
			state = PlaylistLoader.LoaderState.RUNNING;
			for (int i = 0; i < files.length; i++) {
				if (isCancelled()) {
					return this;
				}
				// The type string decides whether a file is added as is or fetched and replaced by
				// its entries.
				final AudioItem.Type type = AudioItem.Type.fromString(types[i]);
				if (type.needsExpanding()) {
					try {
						if (type == AudioItem.Type.FEED) {
							addFeed(files[i]);
						} else {
							addRemotePlaylist(files[i], titles[i], descriptions[i]);
						}
					} catch (IOException | XmlPullParserException e) {
						e.printStackTrace();
						state = PlaylistLoader.LoaderState.FAILED;
						return this;
					}
				} else {
					items.add(new AudioItem(titles[i], files[i], descriptions[i], type));
				}
			}
			// A cancel that arrived during the loop is not overwritten with FINISHED.
			if (!isCancelled()) {
				state = PlaylistLoader.LoaderState.FINISHED;
			}
			return this;
		}

		private void addRemotePlaylist(String url, String title, String description)
			throws IOException {
			// The list's own URL is kept to resolve relative entries against it.
			final URL base = new URL(url);
			final HttpURLConnection connection = (HttpURLConnection) base.openConnection();
			final List<String> lines = new ArrayList<>();
			try {
				try (BufferedReader reader = new BufferedReader(
					new InputStreamReader(open(connection), UTF_8))) {
					String line;
					while ((line = reader.readLine()) != null) {
						line = line.trim();
						if (line.length() > 0) {
							lines.add(line);
						}
					}
				}
			} finally {
				// The connection is released even when the request or the read fails.
				connection.disconnect();
			}
			addM3uEntries(base, lines, title, description);
		}

		/** "#EXTINF:seconds,title" gives the next entry's title and duration. */
		private void addM3uEntries(URL base, List<String> lines, String title,
			String description) throws IOException {
			// Title and duration from the last #EXTINF line wait here and are cleared after each
			// entry, so they apply to one entry only.
			String entryTitle = null;
			int duration = 0;
			for (String line : lines) {
				if (line.startsWith("#EXTINF:")) {
					final int comma = line.indexOf(',');
					// Example: "#EXTINF:123,Song" gives "123" and the title "Song".
					// "#EXTINF:-1,Live" gives 0, since max clamps the negative value.
					final String seconds = line.substring(8, comma < 0 ? line.length() : comma);
					try {
						duration = Math.max(0, Integer.parseInt(seconds.trim()));
					} catch (NumberFormatException e) {
						duration = 0;
					}
					entryTitle = (comma < 0) ? null : line.substring(comma + 1).trim();
				} else if (!line.startsWith("#")) {
					// Relative entries resolve against the list's URL, so "a.mp3" next to
					// ".../list.m3u" becomes ".../a.mp3". A line that cannot form a URL throws
					// MalformedURLException, which fails the whole track.
					addEntry(new URL(base, line).toString(), entryTitle, duration, title,
						description);
					entryTitle = null;
					duration = 0;
				}
			}
		}

		/** The title is the entry's, else its file name, else the track's title. */
		private void addEntry(String uri, String entryTitle, int duration, String title,
			String description) {
			String name = entryTitle;
			if ((name == null) || (name.length() == 0)) {
				// Query and fragment are removed before the file name is taken:
				// ".../x/song.mp3?t=1" gives "song.mp3", while ".../x/" gives "" and falls back to
				// the track title.
				final String path = uri.replaceFirst("[?#].*$", "");
				name = path.substring(path.lastIndexOf('/') + 1);
			}
			if (name.length() == 0) {
				name = title;
			}
			final AudioItem item = new AudioItem(name, uri, description, AudioItem.Type.REMOTE_FILE);
			item.duration = duration;
			items.add(item);
		}

		/** Sets the fetch timeouts; anything but HTTP 200 is an IOException. */
		private static InputStream open(HttpURLConnection connection) throws IOException {
			// Connecting and reading each time out after 15 seconds. getResponseCode performs the
			// request, so the timeouts must be set first.
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(15000);
			final int code = connection.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + code + " for " + connection.getURL());
			}
			return connection.getInputStream();
		}

		/**
		 * Reads an RSS feed: its channel fills the author, description, image and link not set
		 * yet; each item with an enclosure becomes a remote file with the item's title,
		 * description, pubDate text, itunes:duration and itunes:author (else the channel's).
		 */
		private void addFeed(String url) throws IOException, XmlPullParserException {
			final HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			final XmlPullParser parser = Xml.newPullParser();
			// With namespaces off, prefixed names arrive whole, such as "itunes:author", and are
			// matched literally below.
			parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
			final List<AudioItem> episodes = new ArrayList<>();
			// Stack of the open element names; its top is the parent used to build the switch key.
			final List<String> path = new ArrayList<>();
			boolean hasChannel = false;
			String channelAuthor = null;
			AudioItem item = null;
			try (InputStream in = open(connection)) {
				parser.setInput(in, null);
				for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT;
					event = parser.next()) {
					// A cancel mid-feed returns before any episode is added to items.
					if (isCancelled()) {
						return;
					}
					final String name = parser.getName();
					if (event == XmlPullParser.END_TAG) {
						// Every start tag that was pushed is popped here when its end tag arrives.
						path.remove(path.size() - 1);
						// Only items with an enclosure url become tracks.
						if ("item".equals(name) && (item.uri != null)) {
							episodes.add(item);
						}
					}
					if (event != XmlPullParser.START_TAG) {
						continue;
					}
					hasChannel |= "channel".equals(name);
					if ("item".equals(name)) {
						// Each item start begins a fresh track, which the item/... cases below
						// fill.
						item = new AudioItem(null, null, null, AudioItem.Type.REMOTE_FILE);
					}
					// Text elements are read whole (nextText ends on their end tag).
					switch ((path.isEmpty() ? "" : path.get(path.size() - 1)) + "/" + name) {
					case "item/title":
						item.title = parser.nextText().trim();
						continue;
					case "item/description":
						item.description = parser.nextText().trim();
						continue;
					case "item/pubDate":
						item.date = parser.nextText().trim();
						continue;
					case "item/itunes:author":
						item.artist = parser.nextText().trim();
						continue;
					case "item/itunes:duration":
						item.duration = parseDuration(parser.nextText());
						continue;
					case "item/enclosure":
						item.uri = parser.getAttributeValue(null, "url");
						break;
					case "channel/itunes:author":
						channelAuthor = parser.nextText().trim();
						continue;
					case "channel/description":
						// Channel values only fill fields that are still null or empty, so values
						// set earlier win.
						description = orElse(description, parser.nextText().trim());
						continue;
					case "channel/link":
						link = orElse(link, parser.nextText().trim());
						continue;
					case "channel/itunes:image":
						imageUrl = orElse(imageUrl, parser.getAttributeValue(null, "href"));
						break;
					// Matches a url inside any image element, under whatever parent.
					case "image/url":
						imageUrl = orElse(imageUrl, parser.nextText().trim());
						continue;
					}
					path.add(name);
				}
			} finally {
				connection.disconnect();
			}
			// A document without a channel element is not treated as a feed; the exception makes
			// addTracks set FAILED.
			if (!hasChannel) {
				throw new XmlPullParserException("No RSS channel in " + url);
			}
			// The channel author fills the playlist's author and every episode that has none of
			// its own.
			author = orElse(author, channelAuthor);
			for (AudioItem episode : episodes) {
				episode.artist = orElse(episode.artist, channelAuthor);
			}
			// Episodes are added only after the whole feed has parsed, so a failure or cancel
			// mid-feed adds none of them.
			items.addAll(episodes);
		}

		/** "h:mm:ss", "mm:ss" or seconds; 0 when unreadable. */
		private static int parseDuration(String text) {
			int seconds = 0;
			try {
				for (String part : text.trim().split(":")) {
					// Each field shifts the total by 60. Example: "1:02:03" gives ((1*60)+2)*60+3
					// = 3723. "" splits to one empty part, which fails to parse and gives 0.
					seconds = seconds * 60 + Integer.parseInt(part.trim());
				}
			} catch (NumberFormatException e) {
				return 0;
			}
			return seconds;
		}

		private static String orElse(String value, String fallback) {
			// Null and "" both count as empty.
			return TextUtils.isEmpty(value) ? fallback : value;
		}

		/** The playlist of the tracks added so far; null if a fetch failed. */
		Playlist build() {
			if (isFailed()) {
				return null;
			}
			// The items are copied, so tracks the expander adds later do not change a playlist it
			// already built.
			final Playlist p = new Playlist(new ArrayList<>(items));
			p.id = id;
			p.title = title;
			p.author = author;
			p.description = description;
			p.imageUrl = imageUrl;
			p.link = link;
			p.activityClassName = activityClassName;
			p.shuffleMode = shuffleMode;
			p.repeatMode = repeatMode;
			// The playlist id also serves as its folder, and as the source of activityName.
			p.folder = id;
			p.activityName = deriveActivityName(id);
			return p;
		}

		void cancel() {
			// May be called from any thread; addTracks checks it between tracks and addFeed checks
			// it on every parser event.
			state = PlaylistLoader.LoaderState.CANCELLED;
		}

		boolean isCancelled() {
			return state == PlaylistLoader.LoaderState.CANCELLED;
		}

		boolean isPending() {
			return state == PlaylistLoader.LoaderState.PENDING;
		}

		boolean isRunning() {
			return state == PlaylistLoader.LoaderState.RUNNING;
		}

		private boolean isFailed() {
			return state == PlaylistLoader.LoaderState.FAILED;
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		// Reads in 8 KB chunks until end of stream; the caller closes the stream.
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		final byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}
}
