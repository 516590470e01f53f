/*
 * Binds each playlist track to a row view, reading tracks from a Playlist that may be null and
 * cache status from an optional CacheSnapshot. The two setters swap either source and redraw every
 * row. onCreateViewHolder attaches the click and context-menu handlers once per holder, and they
 * look up the row's position only when the event fires. onBindViewHolder then fills the texts and
 * sets the title's weight and colour from the playlist's current index and playback state. Each
 * holder keeps its title's original colours, so a reused row can drop the accent colour again.
 */
package com.mivorio.dev468896.app500418;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Date;

/**
 * The rows of a playlist: title and description of each track, and in podcast rows the episode's
 * date and its cache status. The current track's title is bold, and drawn in the theme's accent
 * colour while it plays or is paused. A click on a row goes
 * to the ItemClickListener, a long press builds the row's context menu through the
 * ContextMenuListener.
 */
public class PlaylistAdapter2 extends RecyclerView.Adapter<PlaylistAdapter2.ViewHolder> {

	/**
	 * Receives the adapter position at click time; it is never called with NO_POSITION.
	 */
	public interface ItemClickListener {
		void onItemClick(int position);
	}

	/**
	 * Called while the menu is built, with the row's current adapter position, so the listener
	 * adds the items for that track.
	 */
	public interface ContextMenuListener {
		void onCreateItemContextMenu(ContextMenu menu, int position);
	}

	private final ItemClickListener clickListener;
	private final ContextMenuListener menuListener;
	private final LayoutInflater inflater;
	private final int rowLayout;
	/**
	 * Resolved once from the constructor's context theme; later theme changes do not reach rows
	 * drawn by this adapter.
	 */
	private final int activeColor;
	/**
	 * May be null: getItemCount is then 0, so onBindViewHolder, which dereferences it, is not
	 * called.
	 */
	private Playlist playlist;
	/**
	 * Null means every status view is left empty.
	 */
	private CacheSnapshot cache;

	public PlaylistAdapter2(Context context, ItemClickListener clickListener,
			ContextMenuListener menuListener, Playlist playlist, int rowLayout) {
		this.clickListener = clickListener;
		this.menuListener = menuListener;
		this.playlist = playlist;
		this.rowLayout = rowLayout;
		inflater = LayoutInflater.from(context);
		activeColor = ThemeUtils.resolveColor(context, R.attr.colorAccent);
	}

	/**
	 * @param cache what the rows read their status from; may be null (no status shown)
	 */
	public PlaylistAdapter2(Context context, ItemClickListener clickListener,
			ContextMenuListener menuListener, Playlist playlist, CacheSnapshot cache, int rowLayout) {
		// Delegates first so the inflater and accent colour are set, then adds the cache.
		this(context, clickListener, menuListener, playlist, rowLayout);
		this.cache = cache;
	}

	public void setCache(CacheSnapshot cache) {
		this.cache = cache;
		// Every row is rebound because any track's status may have changed.
		notifyDataSetChanged();
	}

	public void setPlaylist(Playlist playlist) {
		this.playlist = playlist;
		notifyDataSetChanged();
	}

	public AudioItem getItem(int position) {
		return playlist != null ? playlist.getItem(position) : null;
	}

	@Override
	public int getItemCount() {
		return playlist != null ? playlist.size() : 0;
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// attachToRoot is false because RecyclerView adds the row to the parent itself.
		final ViewHolder holder = new ViewHolder(inflater.inflate(rowLayout, parent, false));
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The position is read when the click happens rather than kept from creation,
				// because a holder is reused for other positions. clickListener and menuListener
				// are called without a null check, so both must be set for rows that can be
				// clicked or long-pressed.
				int position = holder.getAdapterPosition();
				if (position != RecyclerView.NO_POSITION)
					clickListener.onItemClick(position);
			}
		});
		holder.itemView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
			@Override
			public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
				int position = holder.getAdapterPosition();
				if (position != RecyclerView.NO_POSITION)
					menuListener.onCreateItemContextMenu(menu, position);
			}
		});
		return holder;
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		AudioItem item = getItem(position);
		holder.title.setText(item != null ? item.title : "");
		holder.description.setText(item != null ? item.description : "");
		Context context = holder.itemView.getContext();
		// Only podcast layouts have date and status views; the null checks let one adapter serve
		// both kinds of layout.
		if (holder.date != null)
			holder.date.setText(item != null ? formatDate(context, item.date) : "");
		if (holder.status != null)
			holder.status.setText(item != null && cache != null ? cache.getStatus(item.uri).getLabel(context) : "");

		// Weight and colour are set on every bind, because a reused holder would otherwise keep a
		// previous row's bold or accent title. For example, the current row while paused is bold
		// and accent-coloured, and the current row in any other state is bold in its normal
		// colour.
		boolean current = playlist.isCurrentIndex(position);
		boolean active = current && (playlist.state == AudioService.PlaybackState.Playing
				|| playlist.state == AudioService.PlaybackState.Paused);
		holder.title.setTypeface(null, current ? Typeface.BOLD : Typeface.NORMAL);
		if (active)
			holder.title.setTextColor(activeColor);
		else
			holder.title.setTextColor(holder.titleColors);
	}

	/**
	 * The feed's date text as a date, or the text itself when it cannot be read.
	 */
	private static String formatDate(Context context, String text) {
		// A track without date text shows an empty date.
		if (text == null)
			return "";
		Date date = DateParser.parse(text);
		// Text that DateParser cannot read, for example a free-form note, is shown unchanged. A
		// readable date is shown with its year in abbreviated form.
		return date != null ? DateUtils.formatDateTime(context, date.getTime(),
				DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_ABBREV_ALL) : text;
	}

	/**
	 * Looks up the row's views once, so binding does not search the view tree again.
	 */
	static class ViewHolder extends RecyclerView.ViewHolder {
		final TextView title, description;
		/** Podcast rows only; null in rows without them. */
		final TextView date, status;
		final ColorStateList titleColors;

		ViewHolder(View row) {
			super(row);
			title = (TextView) row.findViewById(R.id.row_title);
			description = (TextView) row.findViewById(R.id.row_description);
			date = (TextView) row.findViewById(R.id.row_date);
			status = (TextView) row.findViewById(R.id.row_status);
			// Captured before any bind calls setTextColor, so it is the layout's own colour list
			// that non-active rows go back to.
			titleColors = title.getTextColors();
		}
	}
}
