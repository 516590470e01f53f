/*
 * Immutable holder of six tag strings, built only through the nested Builder. Each setter stores
 * one value and returns the builder for chaining. build copies the builder's current values into a
 * new instance. Tags never set stay null. A single instance with every tag null is made once, when
 * the class loads, and empty() always returns it.
 */
package com.mivorio.dev468896.app500418;

/**
 * Tags read from a media file. A tag the file does not have is null.
 */
public final class TrackInfo {
    /**
     * Built with no setter called, so all six tags are null. Every call to empty() gets this same
     * object.
     */
    private static final TrackInfo EMPTY = new Builder().build();

    public final String title;
    public final String artist;
    public final String album;
    public final String year;
    public final String duration;
    public final String genre;

    /**
     * Values are copied at build time. Later setter calls on the same builder do not change an
     * instance already built.
     */
    private TrackInfo(Builder builder) {
        title = builder.title;
        artist = builder.artist;
        album = builder.album;
        year = builder.year;
        duration = builder.duration;
        genre = builder.genre;
    }

    /** The shared result with no tags, given when a file could not be read. */
    public static TrackInfo empty() {
        return EMPTY;
    }

    public static final class Builder {
        private String title;
        private String artist;
        private String album;
        private String year;
        private String duration;
        private String genre;

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setArtist(String artist) {
            this.artist = artist;
            return this;
        }

        public Builder setAlbum(String album) {
            this.album = album;
            return this;
        }

        public Builder setYear(String year) {
            this.year = year;
            return this;
        }

        public Builder setDuration(String duration) {
            this.duration = duration;
            return this;
        }

        public Builder setGenre(String genre) {
            this.genre = genre;
            return this;
        }

        /**
         * Each call gives a new object, so one builder can build several instances, changing
         * setters in between.
         */
        public TrackInfo build() {
            return new TrackInfo(this);
        }
    }
}
