/*
 * Animates the cards of a stack carousel. For each visible card it sets the pivot, scale and alpha
 * from the card's stack index and the scroll offset. The front card stays full size with its
 * details shown, and deeper cards shrink by powers of scaleFactor. Counter-scaling keeps the
 * short-name label the same size while it crossfades against the name, info and book views. When a
 * callback is set, it is cast to StackAnimationListener and used to color, show or hide a
 * placeholder card in the sheet, and to fire a haptic tick when the front position settles on a
 * new item.
 */
package tariff.carousel.stack;

import android.graphics.Color;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.cardview.widget.CardView;

import com.littlemango.stacklayoutmanager.StackAnimation;
import com.littlemango.stacklayoutmanager.StackLayoutManager;

import org.jetbrains.annotations.NotNull;

import app.ride.sheet.StackAnimationListener;

import rf.poputi.R;

public final class ScaleTransformer extends StackAnimation {
   /**
    * Each step back in the stack multiplies the size by this value, so index 2 rests at 0.84² ≈
    * 0.71.
    */
   public float scaleFactor = 0.84F;
   /**
    * When set, it must be a StackAnimationListener, because doAnimation casts it; when null, the
    * placeholder and haptic logic is skipped.
    */
   public TransformCallback callback;

   @Override
   public void doAnimation(float offset, @NotNull View child, int childAdapterPosition) {
      float scale;
      float alphaForActive;
      float alphaForNext;
      // Index 0 is never scaled or faded by this method; only deeper cards depend on offset.
      if (childAdapterPosition == 0) {
         scale = (float)1;
         alphaForActive = (float)1;
         alphaForNext = (float)1;
      } else {
         scale = (float)Math.pow((double)this.scaleFactor, (double)childAdapterPosition);
         float smallerScale = (float)Math.pow((double)this.scaleFactor, (double)(childAdapterPosition - 1));
         // Interpolates toward the size one step nearer the front as offset grows: index 1 at
         // offset 0.5 gives 0.84 + (1 − 0.84) × 0.5 = 0.92.
         scale = (smallerScale - scale) * offset + scale;
         // Only the card at mVisibleCount fades in with offset, and only index 1 fades its detail
         // views in; other deeper cards keep those views at alpha 0.
         alphaForActive = childAdapterPosition == this.mVisibleCount ? offset : (float)1;
         alphaForNext = childAdapterPosition == 1 ? offset : 0.0F;
      }

      TextView activeText = (TextView)child.findViewById(R.id.tarifNameShortText);
      // Ordinals 0 and 1 pivot on the left or right edge at mid-height, and 2 and 3 pivot on the
      // top or bottom edge at mid-width, so cards shrink toward that edge.
      switch(this.mScrollOrientation.ordinal()) {
      case 0:
         child.setPivotX(0.0F);
         child.setPivotY((float)child.getMeasuredHeight() / (float)2);
         break;
      case 1:
         child.setPivotX((float)child.getMeasuredWidth());
         child.setPivotY((float)child.getMeasuredHeight() / (float)2);
         break;
      case 2:
         child.setPivotX((float)child.getMeasuredWidth() / (float)2);
         child.setPivotY(0.0F);
         break;
      case 3:
         child.setPivotX((float)child.getMeasuredWidth() / (float)2);
         child.setPivotY((float)child.getMeasuredHeight());
      }

      // Rotation about the axis matching the scroll direction is held at zero, so cards scale
      // without tilting.
      switch(this.mScrollOrientation.ordinal()) {
      case 0:
         child.setRotationY(-0.0F);
         break;
      case 1:
         child.setRotationY(0.0F);
         break;
      case 2:
         child.setRotationX(0.0F);
         break;
      case 3:
         child.setRotationX(-0.0F);
      }

      child.setScaleX(scale);
      child.setScaleY(scale);
      // Dividing by the card's scale cancels it for the label: scale 0.84 gives about 1.19, so the
      // text keeps its on-screen size.
      float revertScale = (float)1 / scale;
      activeText.setScaleX(revertScale);
      activeText.setScaleY(revertScale);
      // The short name is the inverse of the details: it is hidden on the front card and fades out
      // on index 1 as offset goes from 0 to 1.
      activeText.setAlpha((float)1 - alphaForNext);
      child.setAlpha(alphaForActive);
      AppCompatImageButton infoBtn = (AppCompatImageButton)child.findViewById(R.id.infoBtn);
      infoBtn.setAlpha(alphaForNext);
      Button bookBtn = (Button)child.findViewById(R.id.bookBtn);
      bookBtn.setAlpha(alphaForNext);
      TextView nameText = (TextView)child.findViewById(R.id.tarifNameText);
      nameText.setAlpha(alphaForNext);
      TransformCallback currentCallback = this.callback;
      if (currentCallback != null) {
         // Throws ClassCastException if the callback is any other TransformCallback
         // implementation.
         StackAnimationListener animationListener = (StackAnimationListener)currentCallback;
         // Past an offset of 0.68, the front tariff's color is copied onto the placeholder card
         // and the placeholder is shown.
         if (offset >= 0.68F && childAdapterPosition == 0) {
            CardView cardView = (CardView)animationListener.sheet.rootView.findViewById(R.id.fakeOldTariff);
            // Requires the tariff at getFirstVisibleItemPosition() to have a color Color.parseColor accepts.
            cardView.setCardBackgroundColor(Color.parseColor(animationListener.adapter.tariffs[animationListener.layoutManager.getFirstVisibleItemPosition()].getColor()));
            animationListener.sheet.rootView.findViewById(R.id.fakeOldTariff).setVisibility(View.VISIBLE);
         }

         // The check against -1 means getFirstVisibleItemPosition() is not 0, so a previous tariff exists to take its color
         // from.
         if (offset < 0.68F && animationListener.layoutManager.getFirstVisibleItemPosition() - 1 != -1) {
            CardView cardView = (CardView)animationListener.sheet.rootView.findViewById(R.id.fakeOldTariff);
            cardView.setCardBackgroundColor(Color.parseColor(animationListener.adapter.tariffs[animationListener.layoutManager.getFirstVisibleItemPosition() - 1].getColor()));
         }

         // At position 0 no earlier tariff exists, so below the threshold the placeholder is
         // hidden instead of recolored.
         if (offset < 0.68F && animationListener.layoutManager.getFirstVisibleItemPosition() == 0) {
            animationListener.sheet.rootView.findViewById(R.id.fakeOldTariff).setVisibility(View.GONE);
         }

         // An offset of 0 marks a settled scroll; comparing against currentPosition and then
         // updating it makes the haptic tick fire once per new front item.
         if (animationListener.layoutManager.getFirstVisibleItemPosition() != animationListener.currentPosition && offset == 0.0F) {
            animationListener.sheet.rootView.findViewById(R.id.fakeOldTariff).performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
            animationListener.currentPosition = animationListener.layoutManager.getFirstVisibleItemPosition();
         }
      }

   }

   public ScaleTransformer(@NotNull StackLayoutManager.ScrollOrientation scrollOrientation, int focusIndex) {
      super(scrollOrientation, focusIndex);
      scrollOrientation.ordinal();
   }
}
