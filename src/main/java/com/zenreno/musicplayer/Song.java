package com.zenreno.musicplayer;

/**
 * One playlist entry: the MediaStore id of an audio file, its path and its tags.
 */
public class Song {

    private final long id;
    private final String path;
    private final String title;
    private final String artist;
    private final String album;

    public Song(long id, String path, String title, String artist, String album) {
        this.id = id;
        this.path = path;
        this.title = title;
        this.artist = artist;
        this.album = album;
    }

    public long getID() {
        return id;
    }

    public String getPath() {
        return path;
    }

    public String getTitle() {
        return title;
    }

    public String getArtist() {
        return artist;
    }

    public String getAlbum() {
        return album;
    }
}
