package quamevik.com.workbox.sticker;

/**
 * Plain holder of a sticker's colour, font name and scale; it checks nothing, so any value set is kept.
 */
public class StickerInfo {
    private int color;
    private String fontName;
    private float scale;

    public int getColor() {
        return color;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setFontName(String fontName) {
        this.fontName = fontName;
    }

    public String getFontName() {
        return fontName;
    }

    public float getScale() {
        return scale;
    }
}
