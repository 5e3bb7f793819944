/*
 * Plain mutable holder for one tag: an int id, string name, color and image, and an int position,
 * each with a getter and a setter that stores values unchanged.
 */
package com.zenreno.sqlite.table;

public class Tag {
    private int id;
    private String name;
    private String color;
    private String image;
    /**
     * Stored as given; nothing here keeps positions unique or in order.
     */
    private int position;

    public int getId() { return id; }

    public void setId(int id) { this.id = id; }

    public String getName() { return name; }

    public void setName(String name) { this.name = name; }

    public String getColor() { return color; }

    public void setColor(String color) { this.color = color; }

    public String getImage() { return image; }

    public void setImage(String image) { this.image = image; }

    public int getPosition() { return position; }

    public void setPosition(int position) { this.position = position; }
}
