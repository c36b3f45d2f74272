/*
 * Pages through a list of MediaItem full screen, loading each with Glide into a zoomable image
 * whose transition name is its position. This lets the grid thumbnail with the same name animate
 * into it. The page at startPosition releases the activity's postponed enter transition once its
 * load succeeds or fails. Each page's touch listener turns paging off while the image is zoomed
 * in. While it is not zoomed, vertical drags fade the background, and on release the page either
 * slides off and finishes the activity or the background animates back to opaque. setPrimaryItem
 * keeps transitionCallback pointing at the image of the page being shown.
 */
package app.media;

import android.animation.IntEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.gif.GifOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.jsibbold.zoomage.ZoomageView;

import androidx.core.view.ViewCompat;
import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;
import java.util.Arrays;

import app.util.UtilsKt;

import rf.poputi.Views.MediaPickerDialog.MediaDetailActivity;
import rf.poputi.Views.MediaPickerDialog.MediaDetailActivity.MediaDetailCallbacks;

public class GalleryDetailPagerAdapter extends PagerAdapter {

  public MediaDetailActivity activity;
  public DetailCallbacks callbacks;
  /**
   * Each instantiateItem call overwrites this field, so it holds the image of the most recently
   * created page, which may not be the one on screen.
   */
  public ImageView zoomImage;
  public ArrayList<MediaItem> items;

  public int startPosition;
  public ViewTransitionCallback transitionCallback;


  /**
   * This interface declares no methods. The touch listener casts callbacks to MediaDetailCallbacks
   * to reach the pager, so the field must hold that type before any page is touched.
   */
  public interface DetailCallbacks {

  }

  @Override
  public boolean isViewFromObject(View view, Object object) {
    // Each page is keyed by its own root view, which is what instantiateItem returns.
    return view == object;
  }

  public class PhotoLoadListener implements RequestListener {

    public final int position;

    public PhotoLoadListener(final int position) {
      this.position = position;
    }

    /**
     * The transition is also started on failure, so the screen does not stay postponed when the
     * first image fails to load. Returning false lets Glide carry on with its normal handling.
     */
    @Override
    public boolean onLoadFailed(final GlideException e, final Object model, final Target target,
                     final boolean isFirstResource) {

      if (position == startPosition) {
        activity.supportStartPostponedEnterTransition();
      }

      return false;
    }

    @Override
    public boolean onResourceReady(final Object resource, final Object model, final Target target,
                     final DataSource dataSource, final boolean isFirstResource) {

      if (position == startPosition) {
        activity.supportStartPostponedEnterTransition();
      }

      return false;
    }
  }

  @Override
  public Object instantiateItem(ViewGroup container, final int position) {

    ViewGroup view = (ViewGroup) LayoutInflater
      .from(activity)
      .inflate(rf.poputi.R.layout.item_galerry_detail, container, false);

    zoomImage = view.findViewById(rf.poputi.R.id.zoomageView);
    // The same position-based name the grid thumbnail uses, which pairs the two for the
    // shared-element animation.
    zoomImage.setTransitionName(String.valueOf(position));

    RequestManager requestManager = Glide.with(activity);
    RequestBuilder<Drawable> requestBuilder = requestManager.load(items
      .get(position).url);


    RequestBuilder<Drawable> fitCenterRequest = requestBuilder
      .fitCenter();

    fitCenterRequest
      .listener(new PhotoLoadListener(position));

    // GIF files are loaded here without animation.
    fitCenterRequest.set(GifOptions.DISABLE_ANIMATION, Boolean.TRUE)
      .into(zoomImage);

    container.addView(view);

    final ZoomageView zoomageView = view.findViewById(rf.poputi.R.id.zoomageView);

    // Since view was just added to container, parentView is the container itself. Its background
    // alpha is what the gestures fade.
    final View parentView = (View) view.getParent();

    // Swipe down/up on an unzoomed image fades the background and dismisses the screen
    zoomageView.setOnTouchListener(new View.OnTouchListener() {

      // The Y coordinate of the last ACTION_DOWN. It is reset to 0 on ACTION_UP.
      private float touchStartY = 0;
      // A reused buffer for the 3x3 image matrix, refilled on every touch event.
      private float[] matrixValues = new float[9];

      @Override
      public boolean onTouch(View v, final MotionEvent event) {

        zoomageView.getImageMatrix().getValues(matrixValues);
        // Above scale 1 the user is panning a zoomed image, so paging is off and the background is
        // forced opaque. At 1 or below, paging is back on and the dismiss gesture applies.
        if (zoomageView.getCurrentScaleFactor() > 1) {
          ((MediaDetailCallbacks) callbacks)
            .detailActivity.galleryPager.setPagingEnabled(false);

          parentView.getBackground().setAlpha(255);
        } else {
          ((MediaDetailCallbacks) callbacks)
            .detailActivity.galleryPager.setPagingEnabled(true);
        }
        if (zoomageView.getCurrentScaleFactor() <= 1) {
          switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
              touchStartY = event.getY();
              break;
            case MotionEvent.ACTION_MOVE:

              float scaleY = matrixValues[Matrix.MSCALE_Y];
              float transY = matrixValues[Matrix.MTRANS_Y];
              float drawableHeight =
                (zoomageView.getDrawable() == null ? 0 : zoomageView.getDrawable().getIntrinsicHeight())
                  * scaleY;
              // This is the vertical distance between the drawable's center and the view's center,
              // taken from the matrix translation and the scaled height. For example, a 1000 px
              // view with a 600 px drawable at transY 200 gives |500 - 200 - 300| = 0, and transY
              // 450 gives 250.
              float diffHeight = Math.abs(v.getHeight() / 2 - transY - (drawableHeight/2));

              float moveDelta = Math.abs((event.getY() - touchStartY));
              // Moves under 10 px from the touch-down point leave the alpha unchanged, so taps and
              // small jitters do not dim the background.
              if (moveDelta >= 10) {
                // The alpha is derived from diffHeight by UtilsKt.mapLinear, using the range 0 to
                // the view height and the range 255 to 0.
                int alpha =
                  (int) UtilsKt.mapLinear(0.0F, v.getHeight(), 255.0F, 0.0F, diffHeight);
                parentView.getBackground().setAlpha(
                  alpha
                );
              }

              break;

            case MotionEvent.ACTION_UP:
              touchStartY = 0;
              ObjectAnimator animator;
              // The matrix was read at the top of this call, so the release decision uses the
              // image position at the moment of the UP event.
              scaleY = matrixValues[Matrix.MSCALE_Y];
              transY = matrixValues[Matrix.MTRANS_Y];
              drawableHeight =
                (zoomageView.getDrawable() == null ? 0 : zoomageView.getDrawable().getIntrinsicHeight())
                  * scaleY;
              diffHeight = Math.abs(v.getHeight() / 2 - transY - (drawableHeight/2));

              // The page is dismissed only when the drawable's center is more than half the view
              // height from the view's center. In a 1000 px view the threshold is 500, so an
              // offset of 501 dismisses and 500 does not.
              if (diffHeight > (v.getHeight() / 2)) {
                // Slides the page over 100 ms toward the side chosen by transitionGoTo.
                // DetailTransitionListener finishes the activity when the slide ends.
                animator = ObjectAnimator
                  .ofFloat(
                    v,
                    "translationY",
                    0,
                    transitionGoTo(v.getHeight(), matrixValues[Matrix.MTRANS_Y])
                  ).setDuration(100);

                animator.addListener(new DetailTransitionListener(
                  GalleryDetailPagerAdapter.this));

                animator.start();
                // Returning true keeps this UP event from reaching the ZoomageView.
                return true;
              } else {
                // Otherwise the background alpha animates from its current value back to 255 over
                // the default duration.
                ValueAnimator bgAnimator =
                  ValueAnimator.ofObject(new IntEvaluator(),
                    parentView.getBackground().getAlpha(), 255);

                bgAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                  @Override
                  public void onAnimationUpdate(ValueAnimator animation) {
                    parentView.getBackground().setAlpha((Integer) animation.getAnimatedValue());
                  }
                });
                bgAnimator.start();
              }
          }
        }
        // Every event that does not dismiss is passed on to the ZoomageView, so its own pinch and
        // pan keep working.
        return zoomageView.onTouchEvent(event);
      }
    });

    // Each new page starts with an opaque background, undoing any fade left by an earlier page's
    // gesture.
    parentView.getBackground().setAlpha(255);

    return view;
  }

  @Override
  public void destroyItem(ViewGroup container, final int position, Object object) {

    View view = (View) object;
    container.removeView(view);
  }

  @Override
  public int getCount() {
    return items.size();
  }

  public GalleryDetailPagerAdapter(final MediaDetailActivity activity,
                                   final int startPosition,
                                   final ArrayList<MediaItem> items,
                                   final ViewTransitionCallback transitionCallback) {
    super();
    this.activity = activity;
    this.items = items;
    this.transitionCallback = transitionCallback;
    this.startPosition = startPosition;

    notifyDataSetChanged();
  }

  /**
   * Runs for the page the pager currently shows. It replaces transitionCallback's view list with
   * that page's image, so the return transition uses the page the user ended on.
   */
  @Override
  public void setPrimaryItem(final ViewGroup container, final int position, final Object object) {

    View view = ((View) object).findViewById(rf.poputi.R.id.zoomageView);
    ViewCompat.getTransitionName(view);

    View[] views = {view};
    transitionCallback.transitionViews.clear();
    transitionCallback.transitionViews.addAll(Arrays.asList(views));
  }

  /**
   * Chooses where a dismissed page slides. It goes up by the full height if the image moved up
   * more than a quarter of the height, down if it moved down more than that, and to 0 otherwise.
   * For height 1000 the threshold is 250, so translate -300 gives -1000 and translate 100 gives 0.
   */
  private int transitionGoTo(int height, float translate) {

    if (translate < -(height / 4)) {
      return -height;
    } else if (translate > (height / 4)) {
      return height;
    }

    return 0;
  }
}
