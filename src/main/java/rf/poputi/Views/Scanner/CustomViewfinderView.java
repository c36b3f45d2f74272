/*
 * Draws the barcode scanner overlay: a dimmed mask around a centred scan rectangle, bracket-shaped
 * corners, a pulsing laser line and the candidate result points. onLayout sizes the rectangle from
 * the view's own dimensions, and refreshSizes copies the camera preview's framing rects. onDraw
 * needs both rects before it paints anything. Each onDraw schedules the next redraw of just the
 * rectangle's area, so the overlay keeps animating while it is shown.
 */
package rf.poputi.Views.Scanner;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;

import com.google.zxing.ResultPoint;
import com.journeyapps.barcodescanner.ViewfinderView;

import java.util.List;

import app.util.UtilsKt;

import rf.poputi.R;

public class CustomViewfinderView extends ViewfinderView {

   public Paint framePaint;
   public int cornerLength;
   public float strokeWidth;
   
   /**
    * Fraction of the limiting view dimension that the scan rectangle takes up.
    */
   public float rectScale = 0.5f;
   
   public Rect scanRect;
   public Rect framingRect;
   public Rect previewFramingRect;
   
   public Path framePath;
   
   /**
    * Width to height of the scan rectangle, about 0.919, so it is slightly taller than it is wide.
    */
   public float widthRatio = 0.956f;
   public float heightRatio = 1.04f;

   public CustomViewfinderView(Context context, AttributeSet attrs) {
      super(context, attrs);
      Paint cutOutPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
      framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
      framePaint.setStyle(Paint.Style.STROKE);
   
      framePath = new Path();
      cornerLength = UtilsKt.dpToPx(39);
      strokeWidth = UtilsKt.dpToPx(4);
      framePaint.setStrokeWidth(strokeWidth);
      framePaint.setColor(getResources().getColor(R.color.colorQRFrame));
   }

   @Override
   public void refreshSizes() {
      if (cameraPreview == null) {
         return; // not ready yet, early draw before done configuring
      }
      Rect framingRect = cameraPreview.getFramingRect();
      Rect previewFramingRect = cameraPreview.getPreviewFramingRect();
      // If either rect is missing, the previously stored pair stays, and that pair is null until
      // the preview first reports both.
      if (framingRect == null || previewFramingRect == null) {
         return;
      }
      this.framingRect = framingRect;
      this.previewFramingRect = previewFramingRect;
   }

   @Override
   public void onDraw(Canvas canvas) {
      refreshSizes();
      if (framingRect == null || previewFramingRect == null) {
         return;
      }
   
      // The mask and brackets follow scanRect from onLayout rather than the camera's framingRect;
      // framingRect only gates whether drawing happens.
      Rect frame = scanRect;
      Rect previewFrame = previewFramingRect;
      int width = getWidth();
      int height = getHeight();
      // Draw the exterior (i.e. outside the framing rect) darkened
      int top = frame.top; int left = frame.left; int right = frame.right; int bottom = frame.bottom;
      paint.setColor(maskColor);
      canvas.drawRect(0, 0, width, top, paint);
      canvas.drawRect(0, top, left, bottom, paint);
      canvas.drawRect(right, top, width, bottom, paint);
      canvas.drawRect(0, bottom, width, height, paint);
      framePath.reset();
   
      // Each corner is an L made of two cornerLength (39dp) strokes that meet at the rectangle's
      // corner, drawn as one path with four sub-paths.
      framePath.moveTo(left, top + cornerLength);
      framePath.lineTo(left, top);
      framePath.lineTo(left + cornerLength, top);
   
      framePath.moveTo(right - cornerLength, top);
      framePath.lineTo(right, top);
      framePath.lineTo(right, top + cornerLength);
   
      framePath.moveTo(right, bottom - cornerLength);
      framePath.lineTo(right, bottom);
      framePath.lineTo(right - cornerLength, bottom);
   
      framePath.moveTo(left + cornerLength, bottom);
      framePath.lineTo(left, bottom);
      framePath.lineTo(left, bottom - cornerLength);
   
      canvas.drawPath(framePath, framePaint);
      
      // Draw a "laser scanner" line through the middle to show decoding is active
      paint.setColor(laserColor);
      // Alpha steps through SCANNER_ALPHA and wraps back to index 0 after the last entry, so the
      // line pulses from frame to frame.
      paint.setAlpha(SCANNER_ALPHA[scannerAlpha]);
      scannerAlpha = (scannerAlpha + 1) % SCANNER_ALPHA.length;
      int middle = frame.height() / 2 + frame.top;
      canvas.drawRect(frame.left + 2, middle - 1, frame.right - 1, middle + 2, paint);
   
      // Result points are in preview-frame coordinates. E.g. a 540px scan rect over a 1080px
      // preview frame gives scale 0.5, so a point at x 200 lands at left + 100.
      float scaleX = (float) frame.width() / previewFrame.width();
      float scaleY = (float) frame.height() / previewFrame.height();
      int frameLeft = frame.left;
      int frameTop = frame.top;

      // Draw the result points of the previous and the current frame
      if (!lastPossibleResultPoints.isEmpty()) {
         paint.setColor(resultPointColor);
         paint.setAlpha(80);
         for (ResultPoint point : lastPossibleResultPoints) {
            canvas.drawCircle((int) (point.getX() * scaleX) + frameLeft, (int) (point.getY() * scaleY) + frameTop, 3.0f, paint);
         }
         lastPossibleResultPoints.clear();
      }
      if (!possibleResultPoints.isEmpty()) {
         paint.setColor(resultPointColor);
         paint.setAlpha(160);
         for (ResultPoint point : possibleResultPoints) {
            canvas.drawCircle((int) (point.getX() * scaleX) + frameLeft, (int) (point.getY() * scaleY) + frameTop, 6.0f, paint);
         }
         // Swapping keeps this frame's points for one faint redraw on the next frame and reuses
         // the emptied list for new points.
         List<ResultPoint> temp = possibleResultPoints;
         possibleResultPoints = lastPossibleResultPoints;
         lastPossibleResultPoints = temp;
         possibleResultPoints.clear();
      }
   
      // Request another update at the animation interval, but only repaint the laser line,
      // not the entire viewfinder mask.
      postInvalidateDelayed(80L, frame.left - 6, frame.top - 6,
         frame.right + 6, frame.bottom + 6);
   }
   
   /**
    * Worked example for a 1080x1920 view: 1080/1920 = 0.5625 ≤ 0.919, so width limits the
    * rectangle. rectWidth is 540 and rectHeight is round(540/0.919) = 587, giving offsets 270 and
    * 666 and the rect (270, 666, 810, 1253). A 1920x1080 view is limited by height instead:
    * rectHeight 540, rectWidth 496. A zero-sized layout keeps the previous scanRect.
    */
   @Override
   public void onLayout(boolean changed, int left, int top, int right, int bottom)
   {
      int width = right - left;
      int height = bottom - top;
      
      if (width > 0 && height > 0) {
         float ratio = widthRatio / heightRatio;
         int rectWidth;
         int rectHeight;
         if ((float) width / (float) height <= ratio) {
            rectWidth = Math.round((float) width * rectScale);
            rectHeight = Math.round(rectWidth / ratio);
         } else {
            rectHeight = Math.round((float) height * rectScale);
            rectWidth = Math.round(rectHeight * ratio);
         }
         int leftOffset = (width - rectWidth) / 2;
         int topOffset = (height - rectHeight) / 2;
         scanRect = new Rect(leftOffset, topOffset, leftOffset + rectWidth, topOffset + rectHeight);
      }
   }
}
