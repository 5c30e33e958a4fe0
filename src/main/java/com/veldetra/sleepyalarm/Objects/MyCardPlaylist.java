package com.veldetra.sleepyalarm.Objects;

/**
 * Spotify playlist found through the Web API: its name, its id and the URL of its first image,
 * shown by MyPlaylistAdapter.
 */
public class MyCardPlaylist {

    private String name;
    private String id;
    private String urlImage;

    public MyCardPlaylist(String name, String id, String urlImage) {
        this.name = name;
        this.id = id;
        this.urlImage = urlImage;
    }

    public String getName() {
        return name;
    }

    public String getId() {
        return id;
    }

    public String getUrlImage() {
        return urlImage;
    }
}
