// Stand-in for the vector child finder's path, under the names its callers use: field c is the fill colour, u() shows a changed colour.
package k.k.a.a.c;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;

public class c {
    public final String a;
    /** Fill colour (ARGB). */
    public int c;
    private final Drawable owner;
    private final Path path;
    private final int strokeColor;
    private final float strokeWidth;
    private final float fillAlpha;
    private final float strokeAlpha;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public c(Drawable owner, String name, Path path, int fillColor, int strokeColor, float strokeWidth, float fillAlpha, float strokeAlpha) {
        this.owner = owner;
        this.a = name;
        this.path = path;
        this.c = fillColor;
        this.strokeColor = strokeColor;
        this.strokeWidth = strokeWidth;
        this.fillAlpha = fillAlpha;
        this.strokeAlpha = strokeAlpha;
    }

    /** Redraws the drawable with the path's current colour. */
    public void u() { owner.invalidateSelf(); }

    public void draw(Canvas canvas, int alpha, ColorFilter colorFilter) {
        // Alpha and colour filter are applied per path here, whereas VectorDrawable draws all
        // paths into a cached bitmap and applies both to that bitmap, so overlapping translucent
        // paths can look different.
        paint.setColorFilter(colorFilter);
        if (c != 0) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(c);
            paint.setAlpha(Math.round(((c >>> 24) * fillAlpha) * alpha / 255f));
            canvas.drawPath(path, paint);
        }
        if (strokeColor != 0 && strokeWidth > 0) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(strokeWidth);
            paint.setColor(strokeColor);
            paint.setAlpha(Math.round(((strokeColor >>> 24) * strokeAlpha) * alpha / 255f));
            canvas.drawPath(path, paint);
        }
    }
}
