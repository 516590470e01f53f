package com.mivorio.dev468896.app500418;

/**
 * Passes the download result for a track on to the owning activity.
 */
final class Podcast_1604923401_88dd0b1551$15 implements Downloader.DownloadListener2 {

    /**
     * The track being downloaded.
     */
    final AudioItem item;

    /**
     * The owning activity.
     */
    final Podcast_1604923401_88dd0b1551 owner;

    /**
     * Instantiates a new track download listener.
     *
     * @param owner    the owner
     * @param item the item
     */
    Podcast_1604923401_88dd0b1551$15(Podcast_1604923401_88dd0b1551 owner, AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void onResult(DownloadResult downloadResult) {
        // Hands the result to the owner together with the track this listener was created for.
        Podcast_1604923401_88dd0b1551.access$2500(owner, item, downloadResult);
    }

    @Override
    public final void onStatus(String result, int errorStatus) {
        // only the statuses -3 and -1 keep their message
        if (errorStatus == -3 || errorStatus == -1) {
            // Any other status leaves lastBadHtml holding its previous value.
            owner.lastBadHtml = result;
        }
    }
}
