/*
 * Plain mutable holder for one memo record, with no logic of its own. It has an int id, string
 * fields named title, html, note, created, edited, reminder, tag, bgColor and font, and two int
 * fields, favorite and trashed. Each field has a getter and a setter that stores the value as
 * given, null included, with no checks. No field is derived from another.
 */
package com.zenreno.sqlite.table;

public class Memo {
    private int id;
    private String title;
    private String html;
    private String note;
    private String created;
    private String edited;
    private String reminder;
    private String tag;
    private String bgColor;
    private String font;
    /**
     * Both int fields are stored without any limit on their range.
     */
    private int favorite;
    private int trashed;

    public int getId() { return id; }

    public void setId(int id) { this.id = id; }

    public String getTitle() { return title; }

    public void setTitle(String title) { this.title = title; }

    public String getHtml() { return html; }

    public void setHtml(String html) { this.html = html; }

    public String getNote() { return note; }

    public void setNote(String note) { this.note = note; }

    public String getCreated() { return created; }

    public void setCreated(String created) { this.created = created; }

    public String getEdited() { return edited; }

    public void setEdited(String edited) { this.edited = edited; }

    public String getReminder() { return reminder; }

    public void setReminder(String reminder) { this.reminder = reminder; }

    public String getTag() { return tag; }

    public void setTag(String tag) { this.tag = tag; }

    public String getBgColor() { return bgColor; }

    public void setBgColor(String bgColor) { this.bgColor = bgColor; }

    public String getFont() { return font; }

    public void setFont(String font) { this.font = font; }

    public int getFavorite() { return favorite; }

    public void setFavorite(int favorite) { this.favorite = favorite; }

    public int getTrashed() { return trashed; }

    public void setTrashed(int trashed) { this.trashed = trashed; }
}
