package com.mivorio.dev468896.app500418;

/**
 * Applies the same result as the metadata listener without track info: the title and path come
 * from the item, and the other fields are emptied. Here access$5100 runs before the fields are set
 * rather than after loaded.
 */
final class Audio409627$18 implements Runnable {
    final AudioItem item;
    final Audio409627 owner;

    Audio409627$18(Audio409627 audio, AudioItem audioitem)
    {
        owner = audio;
        item = audioitem;
    }

    @Override
    public final void run()
    {
        owner.removeDialog(3);
        Audio409627.access$4900(owner);
        Audio409627.access$5100(owner);
        owner.title = item.title;
        owner.artist = "";
        owner.album = "";
        owner.genre = "";
        owner.lyrics = "";
        owner.path = item.path;
        Audio409627.access$4700(owner);
        // loaded is set only after every field has been filled, as in the metadata listener.
        owner.loaded = true;
        owner.showDialog(2);
    }
}
