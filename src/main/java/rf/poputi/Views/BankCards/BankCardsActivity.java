/*
 * Shows the user's bank cards and lets them add, delete or activate a card, or pay with Google
 * Pay. When the activity is started with a positive "is_debt" extra, it also lets them charge that
 * debt. The list lives in the view model's bankCards LiveData, which is loaded once per view model
 * and reloaded after AddBankCardActivity returns OK for request 502. Delete, activate and debt
 * requests follow one pattern: set loading to true, enqueue an authorized API call whose callback
 * publishes into a new SingleLiveEvent, and observe that event with a handler tied to this screen.
 * Google Pay readiness is checked on create, and payment results come back under request code 127.
 */
package rf.poputi.Views.BankCards;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.wallet.AutoResolveHelper;
import com.google.android.gms.wallet.IsReadyToPayRequest;
import com.google.android.gms.wallet.PaymentData;
import com.google.android.gms.wallet.PaymentDataRequest;
import com.google.android.gms.wallet.PaymentsClient;
import com.google.android.gms.wallet.Wallet;
import com.google.android.gms.wallet.WalletConstants;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModelProvider;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rf.poputi.App;
import rf.poputi.R;
import rf.poputi.Utils.CenteredToolbar;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import app.api.ApiClient;
import app.ui.DebouncedClickListener;
import app.ui.SingleLiveEvent;
import app.ui.DividerItemDecoration;
import app.viewmodel.BankCardViewModel;
import app.viewmodel.BankCardResultCallback;
import app.viewmodel.BankCardStatusCallback;
import app.viewmodel.BankCardListCallback;
import app.bankcards.BankCardsRefreshHandler;
import app.bankcards.BankCardsLoadingHandler;
import app.bankcards.BankCardsActivateHandler;
import app.bankcards.BankCardsBindHandler;
import app.bankcards.BankCardsListHandler;
import app.bankcards.BankCardsResultHandler;
import app.bankcards.BankCardCompleteListener;
import app.bankcards.CardsAdapter;
import app.bankcards.DebtCheckDialogHandler;
import app.util.UtilsKt;

public class BankCardsActivity extends AppCompatActivity implements z.a.a.b.a {

	public RecyclerView recyclerView;

	public BankCardViewModel viewModel;

	/**
	 * Configured for the production environment; used both for the readiness check and to load
	 * payment data.
	 */
	public PaymentsClient paymentsClient;
	public LinearLayout payWithGooglePayLayout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bank_cards);

		viewModel = new ViewModelProvider(this).get(BankCardViewModel.class);
		viewModel.loading.observe(this, new BankCardsLoadingHandler(this));

		paymentsClient = Wallet.getPaymentsClient(
				this,
				new Wallet.WalletOptions.Builder().setEnvironment(WalletConstants.ENVIRONMENT_PRODUCTION).build());

		TextView payWithGooglePayText = findViewById(R.id.payWithGooglePayText);
		payWithGooglePayLayout = findViewById(R.id.payWithGooglePay);

		CenteredToolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		toolbar.setTitle(R.string.bank_cards);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		toolbar.getNavigationIcon()
				.setColorFilter(getResources().getColor(R.color.colorAccent), PorterDuff.Mode.SRC_ATOP);

		recyclerView = findViewById(R.id.rv);
		recyclerView.setLayoutManager(new LinearLayoutManager(this));
		Drawable dividerDrawable = ContextCompat.getDrawable(App.instance, R.drawable.divider);
		DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(dividerDrawable);
		recyclerView.addItemDecoration(dividerItemDecoration);
		recyclerView.setAdapter(new CardsAdapter(new ArrayList<>(), this));
		((CardsAdapter) recyclerView.getAdapter()).callback = new BankCardActivityTarget(this) {
			@Override
			public void onDelete(long id, int i) {
				// Loading is switched on before the request is sent; the outcome arrives later
				// through result, not as a return value.
				viewModel.loading.setValue(Boolean.TRUE);
				SingleLiveEvent result = new SingleLiveEvent<>();
				// The token is sent as a Bearer authorization value and the card id as a
				// text/plain body, so id 42 is sent as the text "42".
				ApiClient.INSTANCE.api.deleteCard(new StringBuilder("Bearer ").append(UtilsKt.getUserToken()).toString(),
						RequestBody.create(MediaType.parse("text/plain"), String.valueOf(id)))
						.enqueue(new BankCardResultCallback(viewModel, result));
				// Here this is the anonymous target, not the activity, so BankCardsRefreshHandler
				// reaches the screen through its activity field. The event is observed with the
				// activity as lifecycle owner.
				result.observe(BankCardsActivity.this, new BankCardsRefreshHandler(this));
			}
		};

		JSONObject paymentDataRequestJson = null;
		// request starts as "{}", so the readiness check still runs, with an empty request, if
		// building the JSON throws.
		String request = "{}";
		try {
			paymentDataRequestJson = UtilsKt.baseRequestJson();
			paymentDataRequestJson.put("allowedPaymentMethods", new JSONArray().put(UtilsKt.buildCardPaymentMethod()));
			request = paymentDataRequestJson.toString();
		} catch (JSONException ignored) { }
		IsReadyToPayRequest req = IsReadyToPayRequest.fromJson(
				request);
		// The check is asynchronous; BankCardCompleteListener receives the finished task.
		paymentsClient.isReadyToPay(req).addOnCompleteListener(
				new BankCardCompleteListener(this));

		findViewById(R.id.addCardBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Request code 502 is matched in onActivityResult to reload the list after a card
				// is added.
				startActivityForResult(new Intent(BankCardsActivity.this, AddBankCardActivity.class), 502);
			}
		});


		payWithGooglePayLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				PaymentDataRequest paymentDataRequest = null;
				try {
					// A fixed amount of 1.00 RUB is requested, together with the cloud_key string.
					JSONObject paymentRequestJson = UtilsKt.buildGooglePayRequest(
							getResources().getString(R.string.cloud_key),
							"1.00",
							"RUB");
					paymentDataRequest = PaymentDataRequest.fromJson(paymentRequestJson.toString());
				} catch (JSONException e) {
					// On a JSON error paymentDataRequest stays null, so no payment sheet is
					// opened.
					UtilsKt.showLongToastRes(R.string.google_pay_init_error);
				}
				if (paymentDataRequest != null) {
					Task<PaymentData> task = paymentsClient.loadPaymentData(
							paymentDataRequest);
					// AutoResolveHelper shows any resolution screen and delivers the outcome to
					// onActivityResult under request code 127.
					AutoResolveHelper.resolveTask(task, BankCardsActivity.this, 127);
				}
			}
		});

		// getFloatExtra returns 0 when the extra is absent, so the debt controls appear only for a
		// positive amount.
		if (getIntent().getFloatExtra("is_debt", 0) > 0) {
			float debt = getIntent().getFloatExtra("is_debt", 0);
			toolbar.setTitle(R.string.where_charge_debt);
			findViewById(R.id.chargeDebtBtn).setVisibility(View.VISIBLE);
			findViewById(R.id.debtPriceText).setVisibility(View.VISIBLE);
			((TextView)findViewById(R.id.debtPriceText)).setText(UtilsKt.formatDecimal(debt) + getResources().getString(R.string.currency));
			// onSafeClick turns loading on, asks the server to charge the debt, and hands the
			// status event to DebtCheckDialogHandler.
			findViewById(R.id.chargeDebtBtn).setOnClickListener(new DebtCheckClickListener(this) {
				@Override
				public void onSafeClick(View v) {
					viewModel.loading.setValue(Boolean.TRUE);
					SingleLiveEvent result = new SingleLiveEvent<>();
					ApiClient.INSTANCE.api.chargeDebt(new StringBuilder("Bearer ").append(UtilsKt.getUserToken()).toString())
							.enqueue(new BankCardStatusCallback(viewModel, result));
					result.observe(BankCardsActivity.this, new DebtCheckDialogHandler(this));
				}
			});
		}

		// A ViewModel outlives configuration changes, so after a rotation bankCards already exists
		// and the cards are not fetched again; only the first creation starts a load.
		if (viewModel.bankCards == null) {
			viewModel.bankCards = new MutableLiveData<>();
			viewModel.loadBankCards();
		}
		viewModel.bankCards.observe(this, new BankCardsListHandler(this));

		findViewById(R.id.editBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Tapping flips the adapter's editMode, swaps the button icon to match, and
				// rebinds every row so each one reflects the new mode.
				if (recyclerView.getAdapter() != null) {
					((CardsAdapter) recyclerView.getAdapter()).editMode = !((CardsAdapter) recyclerView.getAdapter()).editMode;
					((ImageButton)findViewById(R.id.editBtn)).setImageResource(((CardsAdapter) recyclerView.getAdapter()).editMode ? R.drawable.ic_check_cards : R.drawable.ic_edit);
					recyclerView.getAdapter().notifyDataSetChanged();
				}
			}
		});
	}

	@Override
	public void a(String message) {
		// The message is ignored in favour of one generic error text.
		UtilsKt.showLongToastRes(R.string.bank_card_error);
	}

	@Override
	public void b(String token, String expiry_date) {
		// bindCard returns a LiveData whose outcome BankCardsBindHandler handles while this
		// activity is started.
		viewModel.bindCard(token, expiry_date).observe(this, new BankCardsBindHandler(this));
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// After a successful add, the registeredAtText note is hidden if the layout has it, and
		// the card list is fetched again.
		if (requestCode == 502 && resultCode == RESULT_OK) {
			if (findViewById(R.id.registeredAtText) != null) {
				findViewById(R.id.registeredAtText).setVisibility(View.GONE);
			}
			viewModel.loadBankCards();
		}
		if (requestCode == 127) {
			switch (resultCode) {
				case RESULT_OK:
					PaymentData paymentData = PaymentData.getFromIntent(data);
					String token = paymentData.toJson();

					try {
						// The gateway token sits at paymentMethodData.tokenizationData.token in
						// the returned payment JSON; only that string is passed to
						// requestCloudPayment.
						String tokenId = new JSONObject(token).getJSONObject("paymentMethodData").getJSONObject("tokenizationData").getString("token");
						viewModel.requestCloudPayment(tokenId).observe(this, new BankCardsResultHandler(this));
					} catch (JSONException e) {
						// A response without that path is only logged, and the user sees nothing.
						e.printStackTrace();
					}
					break;
				// A cancelled payment sheet needs no action.
				case RESULT_CANCELED:
					break;
				case AutoResolveHelper.RESULT_ERROR:
					// An error result carries a Status, and its message is shown as a toast.
					Status status = AutoResolveHelper.getStatusFromIntent(data);
					UtilsKt.showLongToast(status.getStatusMessage());
					break;
			}
		}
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

	/**
	 * The card list's callback. onDelete is given where the adapter is set up; selecting an
	 * inactive card makes it the active one on the server, and the list is reloaded after a success.
	 */
	public abstract static class BankCardActivityTarget implements CardsAdapter.CardCallback {
		/**
		 * The screen this callback acts on; onCardSelected uses its view model and its lifecycle.
		 */
		public final BankCardsActivity activity;

		public BankCardActivityTarget(BankCardsActivity activity) {
			this.activity = activity;
		}

		public void onCardSelected(long cardId, int position) {
			// Works like a delete, except that the callback is BankCardListCallback and
			// BankCardsActivateHandler receives this target.
			activity.viewModel.loading.setValue(Boolean.TRUE);
			SingleLiveEvent result = new SingleLiveEvent<>();
			// As for a delete, the card id is sent as a text/plain body.
			ApiClient.INSTANCE.api.activateCard(new StringBuilder("Bearer ").append(UtilsKt.getUserToken()).toString(),
					RequestBody.create(MediaType.parse("text/plain"), String.valueOf(cardId)))
					.enqueue(new BankCardListCallback(activity.viewModel, result));
			result.observe(activity, new BankCardsActivateHandler(this));
		}
	}

	/**
	 * The debt charge button's listener. DebtCheckDialogHandler reaches the screen through activity.
	 */
	public abstract static class DebtCheckClickListener extends DebouncedClickListener {
		/**
		 * Set at construction; onCreate creates the listener with the running activity.
		 */
		public final BankCardsActivity activity;

		public DebtCheckClickListener(BankCardsActivity activity) {
			this.activity = activity;
		}
	}
}
