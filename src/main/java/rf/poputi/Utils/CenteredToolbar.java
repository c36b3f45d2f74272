/*
 * Replaces Toolbar's own title handling: every title setter and getter goes through one lazily
 * made TextView centred in the bar, which stays on a single line and ends in an ellipsis when too
 * long.
 */
package rf.poputi.Utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.TextViewCompat;

/**
 * Toolbar whose title sits in the middle of the bar rather than after the navigation icon. The
 * title goes to a TextView this toolbar adds as a centred child; the toolbar's own title view is
 * never created.
 */
public class CenteredToolbar extends Toolbar {

    /**
     * Must stay without an initializer: Toolbar's constructor can call setTitle before this
     * class's initializers run, and an initializer would then reset the field after a view had
     * already been added, leaving two title views.
     */
    private TextView centeredTitleTextView;

    public CenteredToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Creates the title view even when the layout sets no title, so getTitle and the centred
        // child exist from the start.
        getCenteredTitleTextView();
    }

    /**
     * Created on first use, since Toolbar's constructor may already set a title from the layout.
     */
    public TextView getCenteredTitleTextView() {
        if (centeredTitleTextView == null) {
            centeredTitleTextView = new TextView(getContext());
            TextViewCompat.setTextAppearance(centeredTitleTextView, androidx.appcompat.R.style.TextAppearance_Widget_AppCompat_Toolbar_Title);
            centeredTitleTextView.setSingleLine();
            centeredTitleTextView.setEllipsize(TextUtils.TruncateAt.END);
            centeredTitleTextView.setGravity(Gravity.CENTER);
            addView(centeredTitleTextView, new Toolbar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }
        return centeredTitleTextView;
    }

    @Override
    public void setTitle(int resId) {
        // Resolves the resource with getText, which keeps any styling, and routes it through the
        // CharSequence overload.
        setTitle(getContext().getText(resId));
    }

    @Override
    public void setTitle(CharSequence title) {
        getCenteredTitleTextView().setText(title);
    }

    @Override
    public CharSequence getTitle() {
        return getCenteredTitleTextView().getText();
    }
}
