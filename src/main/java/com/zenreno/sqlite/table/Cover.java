/*
 * Plain holder for one cover record: an int id and two strings, avatar and music, each with a
 * getter and a setter.
 */
package com.zenreno.sqlite.table;

public class Cover {
    private int id;
    private String avatar;
    private String music;

    public int getId() { return id; }

    public void setId(int id) { this.id = id; }

    public String getAvatar() { return avatar; }

    public void setAvatar(String avatar) { this.avatar = avatar; }

    public String getMusic() { return music; }

    public void setMusic(String music) { this.music = music; }
}
