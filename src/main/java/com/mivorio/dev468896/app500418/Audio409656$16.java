/*
 * Download listener tied to an owner and one item. A finished result goes to
 * Audio409656.access$3100 with both; during progress, the owner records the file name for two
 * progress codes.
 */
package com.mivorio.dev468896.app500418;

final class Audio409656$16 implements Downloader.DownloadListener2 {
    final Audio409656 owner;
    final AudioItem item;

    Audio409656$16(Audio409656 this$0, AudioItem ai) {
        owner = this$0;
        item = ai;
    }

    @Override
    public final void onDownloadFinished(DownloadResult result) {
        Audio409656.access$3100(owner, item, result);
    }

    @Override
    public final void onProgress(String fullFileName, int percentLoaded) {
        // Only the values -3 and -1 store the name; all other values are ignored.
        if ((percentLoaded == -3) || (percentLoaded == -1)) {
            owner.downloadFileName = fullFileName;
        }
    }
}
