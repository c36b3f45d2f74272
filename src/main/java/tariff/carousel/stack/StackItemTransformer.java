/*
 * Positions each card of a stack layout within the StackLayoutManager's bounds. On the first
 * doLayout after construction or requestLayout, it caches the free space and an origin offset: 23
 * dp for ordinals 0 and 1, and half the vertical free space otherwise. Later calls reuse those
 * values. The card at transformPos 0 is placed from the position argument wrapped to the stack's
 * width or height, while other cards step away from the origin by mPerItemOffset per index. On the
 * axis not being scrolled, every card is centered in the free space.
 */
package tariff.carousel.stack;

import android.view.View;

import com.littlemango.stacklayoutmanager.StackLayout;
import com.littlemango.stacklayoutmanager.StackLayoutManager;

import org.jetbrains.annotations.NotNull;

import app.util.UtilsKt;

public final class StackItemTransformer extends StackLayout {
   /**
    * Cleared by requestLayout; while it is true, the cached space values are reused even if the
    * container's size changes.
    */
   public boolean sizeComputed;
   public int horizontalSpace;
   public int verticalSpace;
   public int stackWidth;
   public int stackHeight;
   /**
    * Distance of the front card's resting spot from the leading edge of the scroll axis.
    */
   public int originOffset;
   /**
    * Overwritten on every doLayout call; only the transformPos 0 branch reads it, wrapped by the
    * stack size.
    */
   public int position;

   @Override
   public void doLayout(@NotNull StackLayoutManager stackLayoutManager, int position, float positionOffset, @NotNull View child, int transformPos) {
      this.stackWidth = stackLayoutManager.getWidth();
      this.stackHeight = stackLayoutManager.getHeight();
      this.position = position;
      // The free space and origin offset are measured once, on the first layout after a reset.
      if (!this.sizeComputed) {
         // Measured from the child passed in this call, and the result is applied to every later
         // card until the next reset.
         this.horizontalSpace = this.stackWidth - stackLayoutManager.getDecoratedMeasuredWidth(child);
         this.verticalSpace = this.stackHeight - stackLayoutManager.getDecoratedMeasuredHeight(child);
         switch(this.mScrollOrientation.ordinal()) {
         case 0:
         case 1:
            this.originOffset = UtilsKt.dpToPx(23.0F);
            break;
         default:
            this.originOffset = this.verticalSpace / 2;
         }

         this.sizeComputed = true;
      }

      int childLeft;
      int childTop;
      // transformPos 0 is placed from the stored position value. Other values step away from
      // originOffset by (transformPos - positionOffset) times mPerItemOffset.
      if (transformPos == 0) {
         int edgeOffset;
         switch(this.mScrollOrientation.ordinal()) {
         case 0:
            // An exact multiple of the width leaves the front card at its resting spot. Otherwise
            // it sits past that spot: width 1000, position 2300 and originOffset 60 give 1000 −
            // 300 + 60 = 760.
            if (this.position % this.stackWidth == 0) {
               edgeOffset = this.originOffset;
            } else {
               edgeOffset = this.stackWidth - this.position % this.stackWidth + this.originOffset;
            }

            childLeft = edgeOffset;
            break;
         case 1:
            // Moves the card back by the remainder instead; the same values give 60 − 300 = −240.
            childLeft = this.originOffset - this.position % this.stackWidth;
            break;
         default:
            childLeft = this.horizontalSpace / 2;
         }

         switch(this.mScrollOrientation.ordinal()) {
         case 2:
            if (this.position % this.stackHeight == 0) {
               edgeOffset = this.originOffset;
            } else {
               edgeOffset = this.stackHeight - this.position % this.stackHeight + this.originOffset;
            }

            childTop = edgeOffset;
            break;
         case 3:
            childTop = this.originOffset - this.position % this.stackHeight;
            break;
         default:
            childTop = this.verticalSpace / 2;
         }
      } else {
         float coordinate;
         switch(this.mScrollOrientation.ordinal()) {
         case 0:
            // Example: originOffset 60, transformPos 2, positionOffset 0.5 gives 60 - 1.5 * mPerItemOffset.
            coordinate = (float)this.originOffset - (float)(transformPos - positionOffset) * this.mPerItemOffset;
            break;
         case 1:
            coordinate = (transformPos - positionOffset) * this.mPerItemOffset + (float)this.originOffset;
            break;
         default:
            coordinate = (float)(this.horizontalSpace / 2);
         }

         // The int cast truncates toward zero, so fractional steps lose up to one pixel.
         childLeft = (int)coordinate;
         switch(this.mScrollOrientation.ordinal()) {
         case 2:
            coordinate = (float)this.originOffset - (float)(transformPos - positionOffset) * this.mPerItemOffset;
            break;
         case 3:
            coordinate = (transformPos - positionOffset) * this.mPerItemOffset + (float)this.originOffset;
            break;
         default:
            coordinate = (float)(this.verticalSpace / 2);
         }

         childTop = (int)coordinate;
      }

      // The card keeps its decorated measured size; only its top-left corner changes between
      // calls.
      stackLayoutManager.layoutDecorated(child, childLeft, childTop, childLeft + stackLayoutManager.getDecoratedMeasuredWidth(child), childTop + stackLayoutManager.getDecoratedMeasuredHeight(child));
   }

   @Override
   public void requestLayout() {
      // Makes the next doLayout measure the free space and origin offset again.
      this.sizeComputed = false;
   }

   public StackItemTransformer(@NotNull StackLayoutManager.ScrollOrientation scrollOrientation, int visibleItems, int edgeLength) {
      super(scrollOrientation, visibleItems, edgeLength);
   }
}
