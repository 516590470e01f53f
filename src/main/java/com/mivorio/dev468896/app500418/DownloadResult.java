/*
 * Immutable record of one SHOUTcast v1 status line. Instances come only from parse() or from the
 * shared empty instance. parse() splits the line into six integer fields and a free-text title. It
 * returns null rather than a partial record when a field is missing or not a number.
 */
package com.mivorio.dev468896.app500418;

/**
 * The values of a SHOUTcast v1 status page (7.html). online is nonzero when the source is on air.
 */
public final class DownloadResult {
    /**
     * All zeros and an empty title; callers can tell it apart from a real line reporting zeros
     * only by identity.
     */
    private static final DownloadResult EMPTY = new DownloadResult(0, 0, 0, 0, 0, 0, "");

    public final int currentListeners;
    public final int online;
    public final int peakListeners;
    public final int maxListeners;
    public final int uniqueListeners;
    public final int bitrate;
    private final String songTitle;

    private DownloadResult(int currentListeners, int online, int peakListeners, int maxListeners,
            int uniqueListeners, int bitrate, String songTitle) {
        this.currentListeners = currentListeners;
        this.online = online;
        this.peakListeners = peakListeners;
        this.maxListeners = maxListeners;
        this.uniqueListeners = uniqueListeners;
        this.bitrate = bitrate;
        this.songTitle = songTitle;
    }

    /** The one result with no values; callers compare with it by ==. */
    public static DownloadResult empty() {
        return EMPTY;
    }

    public String getSongTitle() {
        return songTitle;
    }

    /**
     * Parses "currentlisteners,streamstatus,peaklisteners,maxlisteners,uniquelisteners,bitrate,
     * songtitle"; the song title may itself hold commas. Null when the line is not of that form.
     */
    public static DownloadResult parse(String line) {
        // The limit of 7 stops splitting after the sixth comma, so "3,1,10,100,5,128,Artist, Song"
        // yields the title "Artist, Song".
        String[] fields = line.split(",", 7);
        // Fewer than seven fields means the line has fewer than six commas, so it cannot hold
        // every value.
        if (fields.length < 7) {
            return null;
        }
        try {
            return new DownloadResult(Integer.parseInt(fields[0].trim()),
                    Integer.parseInt(fields[1].trim()), Integer.parseInt(fields[2].trim()),
                    Integer.parseInt(fields[3].trim()), Integer.parseInt(fields[4].trim()),
                    Integer.parseInt(fields[5].trim()), fields[6].trim());
        } catch (NumberFormatException e) {
            // Reached for blank or non-numeric fields and for numbers outside int range.
            return null;
        }
    }
}
