/*
 * Download callback tied to one activity and one audio item: results go to the activity, and some
 * errors keep the reported checksum.
 */
package com.mivorio.dev468896.app500418;

final class Audio409661$16 implements com.mivorio.dev468896.app500418.Downloader.DownloadListener2 {
	final Audio409661 outer;
	final AudioItem audioItem;

	Audio409661$16(Audio409661 activity, AudioItem audioItem) {
		super();
		outer = activity;
		this.audioItem = audioItem;
	}

	@Override
	public final void onResult(DownloadResult downloadResult) {
		Audio409661.access$3100(outer, audioItem, downloadResult);
	}

	@Override
	public final void onError(String new_md5, int new_fileSizeBytes) {
		// Only the codes -3 and -1 store the new md5 on the activity. Other error codes are
		// ignored.
		if (new_fileSizeBytes == -3 || new_fileSizeBytes == -1) {
			outer.downloadMd5 = new_md5;
		}
	}
}
