package quamevik.com.workbox.sticker;

/**
 * Transform with a name and info; its scale range of 0.3 to 4.0 and damping of 0.8 replace the
 * base values.
 */
public class Sticker extends Transform {

    private String name;
    private StickerInfo info;

    @Override
    protected void reset() {
        // This runs from the Transform constructor, so these fields are set here; initializers
        // added at declaration would run later and overwrite them.
        super.reset();
        name = "";
        info = new StickerInfo();
    }

    public void setInfo(StickerInfo info) {
        this.info = info;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    protected float getMaxScale() {
        return 4.0f;
    }

    @Override
    protected float getMinScale() {
        return 0.3f;
    }

    @Override
    public float getDamping() {
        return 0.8f;
    }

    public String getName() {
        return name;
    }

    public StickerInfo getInfo() {
        return info;
    }
}
