/*
 * A download listener tied to one Podcast_1604926837_df3ebda95f and one AudioItem: a finished
 * download goes, with both, to the owner's access$2500. A response with code -3 or -1 stores its
 * HTML in the owner's lastBadHtml.
 */
package com.mivorio.dev468896.app500418;

final class Podcast_1604926837_df3ebda95f$15
    implements com.mivorio.dev468896.app500418.Downloader.DownloadListener2
{

    @Override
    public final void onDownloadFinished(com.mivorio.dev468896.app500418.DownloadResult result)
    {
        com.mivorio.dev468896.app500418.Podcast_1604926837_df3ebda95f.access$2500(owner, item, result);
    }

    @Override
    public final void onResponse(String html, int code)
    {
        // Only these codes keep the returned content
        if (code == -3 || code == -1)
        {
            // Any other code leaves the earlier value in place.
            owner.lastBadHtml = html;
        }
    }

    final Podcast_1604926837_df3ebda95f owner;
    final com.mivorio.dev468896.app500418.AudioItem item;

    Podcast_1604926837_df3ebda95f$15(Podcast_1604926837_df3ebda95f podcast_1604926837_df3ebda95f, com.mivorio.dev468896.app500418.AudioItem audioitem)
    {
        owner = podcast_1604926837_df3ebda95f;
        item = audioitem;
    }
}
