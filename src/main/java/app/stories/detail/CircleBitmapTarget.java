/*
 * Glide target that turns a loaded bitmap into a round avatar with a border ring and places it in
 * the avatar view of a StoryListAdapter holder.
 */
package app.stories.detail;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import app.util.UtilsKt;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import rf.poputi.R;

public class CircleBitmapTarget extends CustomTarget {

    public final StoryListAdapter adapter;
    public final StoryListAdapter.StoryViewHolder holder;

    public CircleBitmapTarget(StoryListAdapter adapter, StoryListAdapter.StoryViewHolder holder) {
        // Integer.MIN_VALUE for both sizes is Glide's SIZE_ORIGINAL, so the bitmap arrives at its
        // source dimensions.
        super(Integer.MIN_VALUE, Integer.MIN_VALUE);
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void onLoadCleared(Drawable placeholder) {}

    @Override
    public void onResourceReady(Object bitmapResource, Transition transition) {
        Bitmap bitmap = (Bitmap) bitmapResource;
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // The radius is half the shorter side. For example, a 100x60 bitmap gives a radius of 30,
        // so the circle fits the smaller dimension.
        int radius = Math.min(height / 2, width / 2);
        // Crop to a circle inside a 4px margin, then draw a border ring over it
        Bitmap outputBitmap = Bitmap.createBitmap(width + 8, height + 8, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        Canvas canvas = new Canvas(outputBitmap);
        canvas.drawARGB(0x00, 0x00, 0x00, 0x00);
        paint.setStyle(Paint.Style.FILL);
        // The center is shifted by the 4px margin; for a 100x60 bitmap the circle sits at (54,
        // 34).
        canvas.drawCircle(width / 2 + 4, height / 2 + 4, radius, paint);
        // SRC_IN keeps bitmap pixels only where the circle was drawn, which produces the circular
        // crop.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // Drawn at offset 4 so that it lines up with the circle shifted by the margin.
        canvas.drawBitmap(bitmap, 4.0F, 4.0F, paint);
        // Clearing the transfer mode lets the border draw normally over the cropped image.
        paint.setXfermode(null);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(ContextCompat.getColor(adapter.context, R.color.colorBackground));
        paint.setStrokeWidth(UtilsKt.dpToPx(2.0F));
        // Uses the same center and radius as the crop, so the stroke sits on the circle's edge.
        canvas.drawCircle(width / 2 + 4, height / 2 + 4, radius, paint);
        holder.avatar.setImageBitmap(outputBitmap);
    }

}
