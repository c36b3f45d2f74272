// Stand-in for the vector child finder's drawable, under the names its callers use: reads a vector drawable resource so its named paths (b(name)) can be recoloured, and draws it.
package k.k.a.a;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import androidx.core.graphics.PathParser;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import k.k.a.a.c.c;

public class b extends Drawable {
    // Framework attribute ids, each list in ascending order as obtainAttributes needs.
    private static final int[] VECTOR = {android.R.attr.height, android.R.attr.width, android.R.attr.viewportWidth, android.R.attr.viewportHeight};
    private static final int[] GROUP = {android.R.attr.pivotX, android.R.attr.pivotY, android.R.attr.scaleX, android.R.attr.scaleY,
            android.R.attr.rotation, android.R.attr.translateX, android.R.attr.translateY};
    private static final int[] PATH = {android.R.attr.name, android.R.attr.fillColor, android.R.attr.pathData, android.R.attr.strokeColor,
            android.R.attr.strokeWidth, android.R.attr.strokeAlpha, android.R.attr.fillAlpha, android.R.attr.fillType};

    private final List<c> paths = new ArrayList<>();
    private float width;
    private float height;
    private float viewportWidth;
    private float viewportHeight;
    private int alpha = 255;
    private ColorFilter colorFilter;

    public b(Context context, int resId) {
        Resources res = context.getResources();
        try (XmlResourceParser parser = res.getXml(resId)) {
            Deque<Matrix> groups = new ArrayDeque<>();
            groups.push(new Matrix());
            // Only vector, group and path tags are read here, so clip-path is skipped. Attributes
            // such as the vector's alpha, tint and autoMirrored, and the paths' trim and stroke
            // cap, join and miter settings, are skipped too, whereas the platform's VectorDrawable
            // applies them all.
            for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && "vector".equals(parser.getName())) {
                    // Attributes are obtained without a theme, so values that point at theme
                    // attributes are not resolved here, while the platform's VectorDrawable
                    // resolves them against the theme it is inflated with.
                    TypedArray a = res.obtainAttributes(parser, VECTOR);
                    height = a.getDimension(0, 0);
                    width = a.getDimension(1, 0);
                    viewportWidth = a.getFloat(2, width);
                    viewportHeight = a.getFloat(3, height);
                    a.recycle();
                } else if (event == XmlPullParser.START_TAG && "group".equals(parser.getName())) {
                    TypedArray a = res.obtainAttributes(parser, GROUP);
                    float pivotX = a.getFloat(0, 0);
                    float pivotY = a.getFloat(1, 0);
                    Matrix local = new Matrix();
                    local.postTranslate(-pivotX, -pivotY);
                    local.postScale(a.getFloat(2, 1), a.getFloat(3, 1));
                    local.postRotate(a.getFloat(4, 0));
                    local.postTranslate(a.getFloat(5, 0) + pivotX, a.getFloat(6, 0) + pivotY);
                    a.recycle();
                    Matrix full = new Matrix(groups.peek());
                    full.preConcat(local);
                    groups.push(full);
                } else if (event == XmlPullParser.END_TAG && "group".equals(parser.getName())) {
                    groups.pop();
                } else if (event == XmlPullParser.START_TAG && "path".equals(parser.getName())) {
                    TypedArray a = res.obtainAttributes(parser, PATH);
                    String data = a.getString(2);
                    Path path = data == null ? new Path() : PathParser.createPathFromPathData(data);
                    path.setFillType(a.getInt(7, 0) == 1 ? Path.FillType.EVEN_ODD : Path.FillType.WINDING);
                    path.transform(groups.peek());
                    paths.add(new c(this, a.getString(0), path, a.getColor(1, 0), a.getColor(3, 0),
                            a.getFloat(4, 0), a.getFloat(6, 1), a.getFloat(5, 1)));
                    a.recycle();
                }
            }
        } catch (XmlPullParserException | IOException e) {
            throw new Resources.NotFoundException("Not a vector drawable: " + resId + " (" + e + ")");
        }
    }

    /** The path with this android:name, or null. */
    public c b(String name) {
        for (c path : paths) { if (name.equals(path.a)) return path; }
        return null;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        if (bounds.isEmpty() || viewportWidth <= 0 || viewportHeight <= 0) return;
        int save = canvas.save();
        canvas.translate(bounds.left, bounds.top);
        canvas.scale(bounds.width() / viewportWidth, bounds.height() / viewportHeight);
        for (c path : paths) { path.draw(canvas, alpha, colorFilter); }
        canvas.restoreToCount(save);
    }

    @Override
    public int getIntrinsicWidth() { return (int) width; }

    @Override
    public int getIntrinsicHeight() { return (int) height; }

    @Override
    public void setAlpha(int alpha) { this.alpha = alpha; invalidateSelf(); }

    @Override
    public void setColorFilter(ColorFilter colorFilter) { this.colorFilter = colorFilter; invalidateSelf(); }

    @Override
    public int getOpacity() { return PixelFormat.TRANSLUCENT; }
}
