/*
 * Marker interface with no methods; KeyboardAwarePopupWindow casts its listener to
 * AddBankCardActivity.
 */
package app.ui;

public interface PopupListener {
}
