package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

/**
 * One glyph of an app font (font "mu" is the icon font), drawn centred in a square of sizeDp
 * dp in the colour colorRes.
 */
public class IconDrawable extends Drawable {

    private final String glyph;
    private final int size;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect glyphBounds = new Rect();

    public IconDrawable(Context context, String font, int glyphStringRes, int sizeDp, int colorRes) {
        glyph = context.getString(glyphStringRes);
        size = (int) (sizeDp * context.getResources().getDisplayMetrics().density + 0.5f);

        paint.setTypeface(FontType.fromName(font).getTypeface(context));
        paint.setColor(ContextCompat.getColor(context, colorRes));
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(size);
        setBounds(0, 0, size, size);
    }

    @Override
    public int getIntrinsicWidth() {
        return size;
    }

    @Override
    public int getIntrinsicHeight() {
        return size;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        // The glyph is scaled to the bounds it is given and centred in them.
        paint.setTextSize(Math.min(bounds.width(), bounds.height()));
        paint.getTextBounds(glyph, 0, glyph.length(), glyphBounds);
        canvas.drawText(glyph, bounds.exactCenterX(), bounds.exactCenterY() - glyphBounds.exactCenterY(), paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
