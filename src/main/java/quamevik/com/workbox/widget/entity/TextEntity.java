package quamevik.com.workbox.widget.entity;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;

import quamevik.com.workbox.fonts.FontManager;
import quamevik.com.workbox.sticker.Sticker;

/**
 * The sticker's name as text, one line per "\n", centred. The StickerInfo gives the font (fontName),
 * the colour (color) and the text size as a share of the canvas width (scale).
 */
public class TextEntity extends MotionEntity {

    private final Sticker sticker;
    private final FontManager fontManager;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String[] lines;
    private float width;
    private float height;
    // Where the text was before beginEditing; null while not editing
    private PointF savedPosition;

    public TextEntity(Sticker sticker, int canvasWidth, int canvasHeight, FontManager fontManager, boolean caption) {
        super(sticker, canvasWidth, canvasHeight, caption ? EntityType.CAPTION : EntityType.TEXT);
        this.sticker = sticker;
        this.fontManager = fontManager;
        paint.setTextAlign(Paint.Align.CENTER);
        updateEntity();
    }

    public Sticker getSticker() {
        return sticker;
    }

    /**
     * Measures the text again after its name, font, colour or size changed. The caller redraws.
     */
    public void updateEntity() {
        paint.setTypeface(fontManager.getTypeface(sticker.getInfo().getFontName()));
        paint.setColor(sticker.getInfo().getColor());
        paint.setTextSize(sticker.getInfo().getScale() * canvasWidth);
        lines = sticker.getName().split("\n");
        width = 0;
        for (String line : lines) {
            width = Math.max(width, paint.measureText(line));
        }
        height = lines.length * paint.getFontSpacing();
    }

    /**
     * Moves the text to the upper quarter of the picture, which the keyboard leaves visible.
     */
    public void beginEditing() {
        if (savedPosition == null) {
            savedPosition = new PointF(sticker.getTranslateX(), sticker.getTranslateY());
        }
        sticker.setTranslateX(canvasWidth / 2f);
        sticker.setTranslateY(canvasHeight / 4f);
        invalidateParent();
    }

    /**
     * Puts the text back where beginEditing found it.
     */
    public void restorePosition() {
        if (savedPosition != null) {
            sticker.setTranslateX(savedPosition.x);
            sticker.setTranslateY(savedPosition.y);
            savedPosition = null;
            invalidateParent();
        }
    }

    @Override
    protected float getWidth() {
        return width;
    }

    @Override
    protected float getHeight() {
        return height;
    }

    @Override
    protected void drawContent(Canvas canvas) {
        float baseline = -paint.getFontMetrics().ascent;
        for (String line : lines) {
            canvas.drawText(line, width / 2, baseline, paint);
            baseline += paint.getFontSpacing();
        }
    }
}
