// Stand-in for the SegmentedButton widget: a text button that, when tapped, becomes the selected one among its SegmentedButton siblings.
package com.addisonelliott.segmentedbutton;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class SegmentedButton extends TextView {

    public SegmentedButton(Context context) { this(context, null); }

    public SegmentedButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setClickable(true);
    }

    /**
     * Selection here is set by the button itself among the ViewGroup siblings it finds; in the
     * library, SegmentedButtonGroup decides which button is selected.
     */
    @Override
    public boolean performClick() {
        if (getParent() instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) getParent();
            for (int i = 0; i < group.getChildCount(); i++) {
                View sibling = group.getChildAt(i);
                if (sibling instanceof SegmentedButton) { sibling.setSelected(sibling == this); }
            }
        } else {
            setSelected(true);
        }
        return super.performClick();
    }
}
