/*
 * Collects a new bank card's number, expiry month and year, and three-digit CVC, shows a card icon
 * as the number is typed, and hands the entered data on for binding. onCreate wires the fields so
 * focus moves from number to month to year to CVC as each fills. Both the add button and the
 * keyboard's done action run the same length checks before calling confirmCard. confirmCard stores
 * the card data on presenter and opens a confirmation dialog; the callbacks a and b then show an
 * error or bind the card through the shared BankCardViewModel. The popup window's listener points
 * at this activity only while it is resumed.
 */
package rf.poputi.Views.BankCards;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import java.util.ArrayList;

import rf.poputi.Data.Models.CardType;
import rf.poputi.R;
import rf.poputi.Utils.CenteredToolbar;

import app.ui.CardNumberFormatter;
import app.ui.PopupListener;
import app.ui.KeyboardAwarePopupWindow;
import app.ui.state.TextItem;
import app.ui.state.TextItemBase;
import app.viewmodel.BankCardViewModel;
import app.core.screens.bankcards.AddCardConfirmListener;
import app.bankcards.AddCardFinishHandler;
import app.bankcards.AddCardLoadingHandler;
import app.bankcards.ShowPopupRunnable;
import app.util.UtilsKt;

public class AddBankCardActivity extends AppCompatActivity implements z.a.a.b.a, PopupListener {

	/**
	 * Card patterns are tried in insertion order against the number with its spaces removed; the
	 * first one that matches decides the icon, so an earlier pattern wins over any later one that
	 * also matches.
	 */
	public ArrayList<CardType> cardTypes = new ArrayList<>();

	/**
	 * The popup is set up in onCreate by a posted runnable. Its listener field is this activity
	 * only between onResume and onPause, and the popup is dismissed in onDestroy.
	 */
	public KeyboardAwarePopupWindow progressDialog;

	public EditText cardNumEdit, cvcEdit, yearEdit, monthEdit;

	public BankCardViewModel viewModel;
	/**
	 * Always created as a TextItem in onCreate, which is what lets confirmCard cast it to reach
	 * the helper field.
	 */
	public TextItemBase presenter;

	/**
	 * expDate is the month text followed by the year text, so "07" and "27" give "0727"; both
	 * callers pass number with its spaces already removed.
	 */
	public void confirmCard(String number, String expDate, String cvc) {
		// The card data is kept on presenter and the confirmation dialog shown only when both
		// checks pass; otherwise the user gets a toast and nothing is stored.
		if (z.a.a.a.a.b(expDate) && z.a.a.a.a.c(number)) {
			((TextItem) presenter).helper = new z.a.a.a.a(number, expDate, cvc);
			// The dialog's confirm action goes to AddCardConfirmListener, which is given this
			// activity.
			UtilsKt.showMessageDialog(
					this,
					getResources().getString(R.string.attention),
					getResources().getString(R.string.card_add_message),
					getResources().getString(R.string.continue_message),
					null,
					new AddCardConfirmListener(AddBankCardActivity.this),
					true, null
			);
		} else {
			UtilsKt.showLongToastRes(R.string.check_card);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_bank_card);

		// Setting the custom toolbar:
		CenteredToolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		toolbar.setTitle(R.string.add_card);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		toolbar.getNavigationIcon()
				.setColorFilter(getResources().getColor(R.color.colorAccent), PorterDuff.Mode.SRC_ATOP);

		// The loading LiveData drives AddCardLoadingHandler for as long as this activity is at
		// least started.
		viewModel = new ViewModelProvider(this).get(BankCardViewModel.class);
		viewModel.loading.observe(this,
				new AddCardLoadingHandler(this));

		// Each pattern checks a digit prefix and a length. For example, "4111111" (a 4 and then
		// six more digits) matches this first entry, while "2204123456789012" matches only the
		// next one, which needs exactly 16 digits.
		cardTypes.add(new CardType("^4[0-9]{6,}$", R.drawable.ic_visa));
		cardTypes.add(new CardType("^220[0-4]\\d{12}$", R.drawable.ic_mir));
		cardTypes.add(new CardType("^5[1-5][0-9]{5,}$", R.drawable.ic_master));
		// The last four patterns carry 0 as their drawable, so a match there stops the search and
		// leaves the icon empty.
		cardTypes.add(new CardType("^3[47][0-9]{5,}$", 0));
		cardTypes.add(new CardType("^3(?:0[0-5]|[68][0-9])[0-9]{4,}$", 0));
		cardTypes.add(new CardType("^6(?:011|5[0-9]{2})[0-9]{3,}$", 0));
		cardTypes.add(new CardType("^(?:2131|1800|35[0-9]{3})[0-9]{3,}$", 0));

		presenter = new TextItem(getResources().getString(R.string.cloud_key), "kek");

		ImageView cardImage = findViewById(R.id.cardImage);
		cardNumEdit = findViewById(R.id.cardNumEdit);
		cvcEdit = findViewById(R.id.cardCVCEdit);
		yearEdit = findViewById(R.id.cardYearEdit);
		monthEdit = findViewById(R.id.cardMonthEdit);

		// The month and year fields share one container, whose selected state follows whichever of
		// the two has focus.
		monthEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				findViewById(R.id.cardInfoContainer).setSelected(hasFocus);
			}
		});

		yearEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				findViewById(R.id.cardInfoContainer).setSelected(hasFocus);
			}
		});

		cvcEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				findViewById(R.id.cvsContainer).setSelected(hasFocus);
			}
		});

		// The done key on the CVC field runs the same length checks as the add button: at least 16
		// digits without spaces, a two-character month, a non-empty year and a three-character
		// CVC.
		cvcEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {

				if (actionId == EditorInfo.IME_ACTION_DONE) {
					if (cardNumEdit.getText().toString().replace(" ", "").length() < 16 ||
							monthEdit.getText().toString().length() != 2 || yearEdit.getText().toString().length() == 0 ||
							cvcEdit.getText().toString().length() != 3) {

						UtilsKt.showLongToastRes(R.string.card_fill_data);
						// Returning false leaves the done action unhandled, so the framework's
						// default handling still runs. Every other action, and done after
						// confirmCard, is reported as consumed.
						return false;
					}
					confirmCard(cardNumEdit.getText().toString().replace(" ", ""),
							monthEdit.getText().toString() + yearEdit.getText().toString(), cvcEdit.getText().toString());
				}
				return true;
			}
		});

		// setAutofillHints exists only from API 26, so older devices get no hints.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			cardNumEdit.setAutofillHints("creditCardNumber");
			cvcEdit.setAutofillHints("creditCardSecurityCode");
			yearEdit.setAutofillHints("creditCardExpirationYear");
			monthEdit.setAutofillHints("creditCardExpirationMonth");
		}

		monthEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Two characters complete the month, so focus jumps to the year field with its
				// cursor shown.
				if (s.toString().length() == 2) {
					monthEdit.clearFocus();
					yearEdit.requestFocus();
					yearEdit.setCursorVisible(true);
				}
			}
		});

		// A four-digit year may be typed in; it is cut down to its last two digits
		yearEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				// After one character the field is capped at two, so typing by hand gives a
				// two-digit year. Only while the field is empty is the cap four, which lets a
				// whole four-digit year arrive in a single change, for example from autofill or
				// paste.
				if (s.length() == 1) {
					yearEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(2)});
				}
				if (s.length() == 0) {
					yearEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(4)});
				}
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// A four-character text is replaced by its last two characters, so "2027" becomes
				// "27". That setText re-enters this watcher with two characters, and
				// afterTextChanged then moves focus to the CVC.
				if (s.length() == 4) {
					yearEdit.setText(String.valueOf(s.charAt(2)) + s.charAt(3));
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s.toString().length() == 2) {
					yearEdit.clearFocus();
					cvcEdit.requestFocus();
					cvcEdit.setCursorVisible(true);
				}
			}
		});

		// This formatter is added before the icon watcher, so it sees each change first. The icon
		// watcher strips spaces itself, so any grouping the formatter adds does not affect
		// matching.
		cardNumEdit.addTextChangedListener(new CardNumberFormatter());

		cardNumEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// A miss clears the image and a hit sets it and breaks, so the result is the first
				// matching type's drawable, or no image when nothing matches.
				for (int i = 0; i < cardTypes.size(); i++) {
					if (s.toString().replace(" ", "").matches(cardTypes.get(i).getRegex())) {
						cardImage.setImageResource(cardTypes.get(i).getDrawableResource());
						break;
					} else cardImage.setImageResource(0);
				}
				// Focus moves on to the month only at 19 digits after spaces are removed; a
				// 16-digit number stays focused until the user moves on.
				if (s.toString().replace(" ", "").length() == 19) {
					cardNumEdit.clearFocus();
					monthEdit.requestFocus();
					monthEdit.setCursorVisible(true);
				}
			}
		});

		findViewById(R.id.addCardBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The checks run in order: missing or short fields first, then a month above 12.
				// Only an entry that passes both reaches confirmCard.
				if (cardNumEdit.getText().toString().replace(" ", "").length() < 16 ||
						monthEdit.getText().toString().length() != 2 || yearEdit.getText().toString().length() == 0 ||
						cvcEdit.getText().toString().length() != 3) {

					UtilsKt.showLongToastRes(R.string.card_fill_data);
				} else if (Integer.valueOf(monthEdit.getText().toString()) > 12) {
					UtilsKt.showLongToastRes(R.string.card_month_correct);
				} else {
					confirmCard(cardNumEdit.getText().toString().replace(" ", ""),
							monthEdit.getText().toString() + yearEdit.getText().toString(), cvcEdit.getText().toString());
				}
			}
		});

		// Setting the popup window:
		progressDialog = new KeyboardAwarePopupWindow(this);
		// The runnable is queued on the parent layout rather than run directly, so
		// ShowPopupRunnable executes after onCreate returns and the view hierarchy is attached.
		findViewById(R.id.parentLayout).post(new ShowPopupRunnable(this));
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The listener is cleared before dismiss, so the popup no longer refers to this activity
		// when it is closed.
		progressDialog.listener = null;
		progressDialog.dismiss();
	}

	@Override
	public void onPause() {
		super.onPause();
		progressDialog.listener = null;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with onPause, so callbacks from the popup reach this activity only while it is in
		// the foreground.
		progressDialog.listener = this;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void a(String message) {
		// The message is not shown; every failure gets the same bank card error text.
		UtilsKt.showLongToastRes(R.string.bank_card_error);
	}

	@Override
	public void b(String number, String expDate) {
		// bindCard returns a LiveData whose outcome AddCardFinishHandler handles while this
		// activity is started.
		viewModel.bindCard(number, expDate).observe(this, new AddCardFinishHandler(this));
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
}
