package app.bonuses;

import android.view.View;

/**
 * Click listener type of a bonus row holder. BonusesAdapter creates its holders without one, so
 * the rows take no clicks.
 */
public interface BonusItemClickListener extends View.OnClickListener {
}
