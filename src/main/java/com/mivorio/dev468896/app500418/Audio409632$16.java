/*
 * Download listener for one AudioItem that passes a finished result to Audio409632.access$3100 and
 * records only some errors on the activity.
 */
package com.mivorio.dev468896.app500418;

final class Audio409632$16 implements TrackDownloader.DownloadListener2 {

	final Audio409632 activity;
	final AudioItem audioItem;
	
	Audio409632$16(Audio409632 audio409632, AudioItem audioitem)
	{
		super();
		activity = audio409632;
		audioItem = audioitem;
	}

	@Override
	public final void onDownloadComplete(DownloadResult downloadResult)
	{
		Audio409632.access$3100(activity, audioItem, downloadResult);
	}

	@Override
	public final void onDownloadError(String error, int id)
	{
		// Only ids -3 and -1 store the message; any other id is ignored.
		if(id == -3 || id == -1)
			activity.downloadError = error;
	}
	
}
