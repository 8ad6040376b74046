/*
 * Holds the look of one swipe-menu button: title text, size and colour, background drawable,
 * width, and an int id that setType and setIcon also write. It has plain getters and setters with
 * no checks.
 */
package swipemenu;

import android.graphics.drawable.Drawable;

/**
 * One button of a row's swipe menu: a title on a background, given width in pixels.
 */
public class SwipeMenuItem {

    /**
     * setId, setType and setIcon all write this single field, so whichever of them is called last
     * decides the value.
     */
    private int id;
    private String title;
    private float titleSize;
    /**
     * Written as ARGB, 0xFFFFFFFF is fully opaque white, so titles are white until setTitleColor
     * is called.
     */
    private int titleColor = 0xFFFFFFFF;
    private Drawable background;
    private int width;

    public SwipeMenuItem() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /** Same as setId. */
    public void setType(int type) {
        setId(type);
    }

    /** Same as setId (callers use it to tag the item, not to set a picture). */
    public void setIcon(int icon) {
        setId(icon);
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /** Text size in pixels; 0 keeps the default size. */
    public float getTitleSize() {
        return titleSize;
    }

    public void setTitleSize(float titleSize) {
        this.titleSize = titleSize;
    }

    public int getTitleColor() {
        return titleColor;
    }

    public void setTitleColor(int titleColor) {
        this.titleColor = titleColor;
    }

    public Drawable getBackground() {
        return background;
    }

    public void setBackground(Drawable background) {
        this.background = background;
    }

    /** Width in pixels; 0 = as wide as the title. */
    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }
}
