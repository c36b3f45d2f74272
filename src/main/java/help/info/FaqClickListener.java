/*
 * Opens the FAQ page, whose URL comes from string resources, through the fragment's openUrl; the
 * consumed argument is ignored.
 */
package help.info;

import androidx.core.util.Consumer;

import rf.poputi.R;

public final class FaqClickListener implements Consumer {
    public final InfoFragment fragment;

    public FaqClickListener(InfoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void accept(Object obj) {
        fragment.openUrl(fragment.getResources().getString(R.string.faq_url));
    }
}
