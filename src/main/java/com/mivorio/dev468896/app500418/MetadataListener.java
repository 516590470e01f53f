/*
 * Receives the TrackInfo that MetadataLoadTask loads for one file.
 */
package com.mivorio.dev468896.app500418;

public interface MetadataListener {
    void onMetadataLoaded(TrackInfo metadata);
}
