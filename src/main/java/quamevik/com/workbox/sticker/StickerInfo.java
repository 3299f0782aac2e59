package quamevik.com.workbox.sticker;

/**
 * Plain holder of a sticker's id, label and scale; it checks nothing, so any value set is kept.
 */
public class StickerInfo {
    private int id;
    private String label;
    private float scale;

    public int getId() {
        return id;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    public float getScale() {
        return scale;
    }
}
