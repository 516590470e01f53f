package com.mivorio.dev468896.app500418;

// Shows the details dialog with only the item's own title and description
final class Podcast_1604905947_73bcd2c16a$17 implements Runnable {
        final /* synthetic */ Podcast_1604905947_73bcd2c16a this$0;
final /* synthetic */ AudioItem val$item;

            Podcast_1604905947_73bcd2c16a$17(final Podcast_1604905947_73bcd2c16a outer, final AudioItem item) {
super();
this.this$0 = outer;
this.val$item = item;
}

        @Override
        public final void run() {
            this.this$0.removeDialog(3);
            Podcast_1604905947_73bcd2c16a.access$4200(this.this$0);

            // Set defaults
            Podcast_1604905947_73bcd2c16a.access$4400(this.this$0);
            this.this$0.trackTitle = this.val$item.title;
            // Blanked so values from a previously shown track do not carry over.
            this.this$0.trackArtist = "";
            this.this$0.trackAlbum = "";
            this.this$0.trackYear = "";
            this.this$0.trackShoutcast = "";
            this.this$0.trackDescription = this.val$item.description;

            // Show dialog
            Podcast_1604905947_73bcd2c16a.access$4000(this.this$0);
            this.this$0.showingTrackInfo = true;
            this.this$0.showDialog(2);
        }
    }
