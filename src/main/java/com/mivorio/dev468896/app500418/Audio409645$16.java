/*
 * Hands a loaded stream format for the item back to the Audio409645 instance through access$3100.
 * When a status arrives with reason -3 or -1, it stores the url as errorMessage.
 */
package com.mivorio.dev468896.app500418;

final class Audio409645$16 implements StreamFormatLoader.Listener {
    final Audio409645 audio;
    final AudioItem item;

    Audio409645$16(Audio409645 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void onFormatLoaded(StreamFormat format) {
        Audio409645.access$3100(audio, item, format);
    }

    @Override
    public final void onStatus(String url, int reason) {
        if (reason == -3 ||
            reason == -1) {

            audio.errorMessage = url;
        }
    }
}
