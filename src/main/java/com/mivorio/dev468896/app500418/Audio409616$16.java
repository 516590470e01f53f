/*
 * Download listener for one Audio409616 activity and AudioItem. Results go to
 * Audio409616.access$3100 together with both, and status codes -3 or -1 store their message string
 * in the activity's errorMessage.
 */
package com.mivorio.dev468896.app500418;

final class Audio409616$16
    implements Downloader.DownloadListener2
{

    final Audio409616 activity;
    final AudioItem item;

    Audio409616$16( Audio409616 audio409616, AudioItem audioitem )
    {
        activity = audio409616;
        item = audioitem;
    }

    @Override
    public final void onDownloadResult( DownloadResult result )
    {
        Audio409616.access$3100( activity, item, result );
    }

    @Override
    public final void onDownloadStatus( String s, int i )
    {
        if ( i == -3 || i == -1 )
        {
            activity.errorMessage = s;
        }
    }
}
