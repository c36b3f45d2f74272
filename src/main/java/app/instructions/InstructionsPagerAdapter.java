/*
 * Supplies ViewPager pages, one per Instruction, each inflated from item_instruction_page with a
 * title, body text and a preview. The preview is first loaded as a Lottie animation from the
 * instruction's video resource. If Lottie reports a failure, the page's hidden VideoView is shown
 * and plays the same resource as a looping video through LoopingPlayerListener. instantiateItem
 * adds each page to the container and destroyItem removes it, while setPrimaryItem records the
 * page currently in front.
 */
package app.instructions;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.viewpager.widget.PagerAdapter;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieListener;

import rf.poputi.Data.Models.Instruction;
import rf.poputi.R;

public class InstructionsPagerAdapter extends PagerAdapter {

    public Context context;
    public Instruction[] instructions;
    /**
     * Holds the object the pager last passed to setPrimaryItem, and stays null until the pager
     * first calls it.
     */
    public View currentView;

    public InstructionsPagerAdapter(Context context, Instruction[] instructions) {
        this.context = context;
        this.instructions = instructions;
    }

    @Override
    public int getCount() {
        // The pager shows exactly one page per array element.
        return instructions.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object param) {
        // A page is identified by its own view, so only the exact object returned from instantiateItem matches.
        return view == param;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the page view that instantiateItem added to the container.
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        // Inflated with attachToRoot false, so the page is attached only by the explicit addView
        // below.
        final ViewGroup page = (ViewGroup) LayoutInflater.from(context)
                .inflate(R.layout.item_instruction_page, container, false);
        ((TextView) page.findViewById(R.id.mainText)).setText(instructions[position].getTitle());
        ((TextView) page.findViewById(R.id.secondaryText)).setText(instructions[position].getInstruction());
        ((LottieAnimationView) page.findViewById(R.id.previewImage)).setFailureListener(new LottieListener() {

            // Falls back to playing the resource as a video when Lottie cannot load it
            @Override
            public void onResult(Object o) {
                // The lookup goes through the captured page, so each failure listener acts only on
                // its own page's VideoView.
                VideoView videoView = page.findViewById(R.id.previewVideo);
                videoView.setVisibility(View.VISIBLE);
                // Builds an android.resource URI from the package name and the value returned by
                // getVideoRes, so the resource Lottie failed to load is played as video instead.
                videoView.setVideoURI(Uri.parse("android.resource://" + context.getPackageName() +
                        "/" + instructions[position].getVideoRes()));
                videoView.requestFocus();
                videoView.setZOrderOnTop(true);
                // Playback begins only once the player is prepared, and it then loops.
                videoView.setOnPreparedListener(new LoopingPlayerListener(this, videoView));
            }

        });
        // Only instructions with a video resource get an animation. The failure listener is set
        // before this load so that a failure here is caught.
        if (instructions[position].getVideoRes() != null) {
            ((LottieAnimationView) page.findViewById(R.id.previewImage))
                    .setAnimation(instructions[position].getVideoRes());
        }
        container.addView(page);
        return page;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Here getTitle is resolved as a string resource id, while instantiateItem passes it
        // straight to setText.
        return context.getResources().getString(instructions[position].getTitle());
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        // Tracks the page last passed to setPrimaryItem.
        currentView = (View) object;
    }

}
