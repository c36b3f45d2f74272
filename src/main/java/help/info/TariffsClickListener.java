/*
 * Opens the tariffs page, whose URL comes from string resources, through the fragment's openUrl;
 * the argument is ignored.
 */
package help.info;

import androidx.core.util.Consumer;

import rf.poputi.R;

public final class TariffsClickListener implements Consumer {
    public final InfoFragment fragment;

    public TariffsClickListener(InfoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void accept(Object obj) {
        fragment.openUrl(fragment.getResources().getString(R.string.tariffs_url));
    }
}
