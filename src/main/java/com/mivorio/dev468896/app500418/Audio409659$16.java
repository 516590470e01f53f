/*
 * Download callback: a result opens the activity's track info dialog for the item, and an error
 * stores the URL only for some codes.
 */
package com.mivorio.dev468896.app500418;

final class Audio409659$16
    implements Downloader.DownloadListener2
{

    final Audio409659 audio;
    final AudioItem item;

    @Override
    public final void onResult(DownloadResult downloadresult)
    {
        audio.showTrackInfoDialog(item, downloadresult);
    }

    @Override
    public final void onError(String s, int i)
    {
        // Codes -3 and -1 store s as lastUrl; -2, 2 and any other code are ignored.
        switch(i)
        {
        case -2: 
        case 2:
        default:
            break;

        case -3: 
        case -1: 
            audio.lastUrl = s;
            break;
        }
    }

    Audio409659$16(Audio409659 audio409659, AudioItem audioitem)
    {
        audio = audio409659;
        item = audioitem;
    }
}
