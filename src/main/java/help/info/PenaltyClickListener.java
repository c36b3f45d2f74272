package help.info;

import rf.poputi.R;

/**
 * Opens the penalty page in the in-app web view. The accepted argument is ignored.
 */
public final class PenaltyClickListener implements j.i.i.b {
    public final InfoFragment fragment;

    public PenaltyClickListener(InfoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void accept(Object obj) {
        InfoFragment _this = fragment;
        {
            _this.openUrl(_this.getResources().getString(R.string.penalty_url));
        }
    }
}
