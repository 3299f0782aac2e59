package quamevik.com.workbox.sticker;

/**
 * Transform with a name and info; its scale range of 0.3 to 4.0 and damping of 0.8 replace the
 * base values, and the minimum scale and damping can be changed per sticker.
 */
public class Sticker extends Transform {

    private String name;
    private StickerInfo info;
    private float damping;
    private float minScale;

    @Override
    protected void reset() {
        // This runs from the Transform constructor, so these fields are set here; initializers
        // added at declaration would run later and overwrite them.
        super.reset();
        name = "";
        info = new StickerInfo();
        damping = 0.8f;
        minScale = 0.3f;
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
        return minScale;
    }

    public void setMinScale(float minScale) {
        this.minScale = minScale;
    }

    @Override
    public float getDamping() {
        return damping;
    }

    public void setDamping(float damping) {
        this.damping = damping;
    }

    public String getName() {
        return name;
    }

    public StickerInfo getInfo() {
        return info;
    }
}
