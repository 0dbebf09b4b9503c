/*
 * Plain data holder for one tile: drawable is a drawable resource id, color must suit
 * Color.parseColor, and count is already text.
 */
package hari.app.siasapp;

/**
 * One tile of the HomeAdapter grid: id, label, icon, background colour ("#rrggbb") and count.
 */
public class Item {
    public String id;
    public String label;
    public int drawable;
    public String color;
    public String count;

    public Item(String id, String label, int drawable, String color, String count) {
        this.id = id;
        this.label = label;
        this.drawable = drawable;
        this.color = color;
        this.count = count;
    }
}
