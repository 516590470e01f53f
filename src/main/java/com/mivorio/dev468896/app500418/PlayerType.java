/*
 * Two modes only; nothing in these values sets a default.
 */
package com.mivorio.dev468896.app500418;

/**
 * How a remote track is played, as chosen in PodcastPreferences: streamed at once, or downloaded
 * to the cache first and played from there.
 */
public enum PlayerType {
    STREAM,
    DOWNLOAD
}
