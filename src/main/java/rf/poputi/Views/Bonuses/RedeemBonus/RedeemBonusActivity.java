/*
 * Lets the user type a promo code and submit it to the server. The redeem button is styled
 * disabled until the field holds at least three characters, and the keyboard's Done action clicks
 * it when it is enabled. A click sets the ViewModel's loading flag, sends the code through
 * ApiClient with a Bearer token, and gives PromocodeCallback the ViewModel and a new
 * SingleLiveEvent. RedeemResultCallback observes that event and reaches this screen through the
 * RedeemActivityTarget listener. RedeemProgressCallback follows the loading flag.
 */
package rf.poputi.Views.Bonuses.RedeemBonus;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import rf.poputi.R;
import rf.poputi.Utils.CenteredToolbar;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import app.api.ApiClient;
import app.bonuses.redeem.RedeemProgressCallback;
import app.bonuses.redeem.RedeemResultCallback;
import app.ui.SingleLiveEvent;
import app.viewmodel.PromocodeCallback;
import app.viewmodel.PromocodeViewModel;
import app.util.UtilsKt;

public class RedeemBonusActivity extends AppCompatActivity
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_redeem_bonus);

        final CenteredToolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitle(R.string.new_bonus_code);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.getNavigationIcon().setColorFilter(getResources().getColor(R.color.colorAccent), PorterDuff.Mode.SRC_ATOP);

        final Button button = findViewById(R.id.redeemBtn);

        // This ViewModel belongs to this activity, so it is a different instance from the one in
        // BonusesActivity. The list loaded there is not shared with this screen.
        final PromocodeViewModel viewModel = new ViewModelProvider(this).get(PromocodeViewModel.class);

        final EditText codeInput = findViewById(R.id.codeInputField);
        final TextView hintEditText = findViewById(R.id.hintEditText);

        final TextInputLayout textInputLayout = findViewById(R.id.textInputLayout);

        codeInput.setGravity(Gravity.CENTER);

        codeInput.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View view, boolean focused) {
                // While the field is focused, the separate hint view hides and the layout's own
                // hint shows instead. On blur the layout hint is cleared, so only the separate
                // view shows.
                int toVisibility = focused ? View.GONE : View.VISIBLE;

                hintEditText.setVisibility(toVisibility);
                textInputLayout.setHint(focused ? getResources().getString(R.string.code_edittext_hint) : null);
            }
        });

        codeInput.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // Reads the field rather than s, which holds the same text. For example, "AB"
                // gives length 2 and a disabled style, while "ABC" gives 3 and an enabled one.
                boolean enabled = codeInput.getText().toString().length() >= 3;

                UtilsKt.styleBottomButton(button, enabled);
            }

            @Override
            public void afterTextChanged(Editable s)
            {
            }
        });

        codeInput.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent keyEvent)
            {
                // Done from the keyboard does nothing while the button is disabled. Returning
                // false leaves the action unconsumed, so the editor's default handling of Done
                // still runs.
                if (actionId == EditorInfo.IME_ACTION_DONE)
                {
                    if (button.isEnabled())
                    {
                        button.callOnClick();
                    }
                }

                return false;
            }
        });

        // Sets the starting style, because the field starts empty and onTextChanged has not fired
        // yet.
        UtilsKt.styleBottomButton(button, false);

        // Inside onClick, this is the listener rather than the activity. RedeemResultCallback
        // therefore receives the listener and gets to the screen through its activity field.
        button.setOnClickListener(new RedeemActivityTarget(this)
        {
            @Override
            public void onClick(View v)
            {
                String code = codeInput.getText().toString();

                viewModel.loading.setValue(true);
                // Each click creates its own result event and adds a new observer to it, so
                // replies to earlier clicks go to their own observers.
                SingleLiveEvent result = new SingleLiveEvent<>();

                String contentType = "text/plain";

                // The code goes as a raw text/plain body, not as JSON or a form field.
                RequestBody body = RequestBody.create(MediaType.parse(contentType), code);

                ApiClient.INSTANCE.api.applyPromocode(new StringBuilder("Bearer ").append(UtilsKt.getUserToken()).toString(), body).enqueue(new PromocodeCallback(viewModel, result));

                result.observe(RedeemBonusActivity.this, new RedeemResultCallback(this));
            }
        });

        viewModel.loading.observe(this, new RedeemProgressCallback(this));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case android.R.id.home:
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * The redeem button's listener. RedeemResultCallback reaches the screen through activity.
     */
    public abstract static class RedeemActivityTarget implements View.OnClickListener
    {
        public final RedeemBonusActivity activity;

        public RedeemActivityTarget(RedeemBonusActivity activity)
        {
            this.activity = activity;
        }
    }
}
