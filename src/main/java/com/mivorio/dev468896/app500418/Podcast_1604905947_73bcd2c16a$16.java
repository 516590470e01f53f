package com.mivorio.dev468896.app500418;

// Fills the track details from the loaded metadata and shows the details dialog
final class Podcast_1604905947_73bcd2c16a$16 implements MetadataListener {
final /* synthetic */ Podcast_1604905947_73bcd2c16a this$0;
final /* synthetic */ AudioItem val$item;

    Podcast_1604905947_73bcd2c16a$16(final Podcast_1604905947_73bcd2c16a outer, final AudioItem item) {
super();
this.this$0 = outer;
this.val$item = item;
}

        @Override
        public final void onMetadataLoaded(final TrackInfo trackInfo) {
            // Dialog 3 is removed before dialog 2 is shown, so the two are never both visible.
            this.this$0.removeDialog(3);
            Podcast_1604905947_73bcd2c16a.access$4200(this.this$0);

            // Set defaults
            this.this$0.trackTitle = this.val$item.title;

            // Null metadata blanks these fields, so values from a previously shown track do not
            // carry over.
            if (trackInfo != null) {
                this.this$0.trackArtist = trackInfo.artist;
                this.this$0.trackAlbum = trackInfo.album;
                this.this$0.trackYear = trackInfo.year;
            } else {
                this.this$0.trackArtist = "";
                this.this$0.trackAlbum = "";
                this.this$0.trackYear = "";
            }
            // Always blank on this path, whatever the metadata holds.
            this.this$0.trackShoutcast = "";
            this.this$0.trackDescription = this.val$item.description;

            // Show dialog
            Podcast_1604905947_73bcd2c16a.access$4000(this.this$0);
            // The flag is set before access$4400 and showDialog(2) run.
            this.this$0.showingTrackInfo = true;
            Podcast_1604905947_73bcd2c16a.access$4400(this.this$0);
            this.this$0.showDialog(2);
        }
    }
