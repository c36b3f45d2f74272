/*
 * Builds the referral screen in a single pass of onCreate: it sets up the centred toolbar with a
 * tinted back arrow, reads the saved code once, and then either shows a placeholder with the share
 * button disabled or shows the code and wires the button to a share chooser.
 */
package rf.poputi.Views.Gift;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.ui.DebouncedClickListener;
import app.util.UtilsKt;

import rf.poputi.R;
import rf.poputi.Utils.CenteredToolbar;

/**
 * Shows the user's referral code (saved as PREF_CODE when the profile loads) and shares it as
 * text. Without a saved code the share button stays disabled.
 */
public class GiftActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gift);

        CenteredToolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setTitle(R.string.gift_title);
        // Recolours the back arrow with the accent colour; SRC_ATOP keeps the icon's shape.
        toolbar.getNavigationIcon().setColorFilter(getResources().getColor(R.color.colorAccent), PorterDuff.Mode.SRC_ATOP);

        // Final so the anonymous listener below can capture it.
        final String code = UtilsKt.getPrefCode();
        TextView codeText = findViewById(R.id.giftCode);
        Button shareButton = findViewById(R.id.shareBtn);
        if (code == null) {
            codeText.setText(R.string.gift_no_code);
            codeText.setTextSize(16.0f);
            shareButton.setEnabled(false);
            // Returning here leaves the button without a click listener as well as disabled.
            return;
        }
        codeText.setText(code);
        shareButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onSafeClick(View v) {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                // gift_share_text is a format string that receives the code as its argument.
                intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.gift_share_text, code));
                startActivity(Intent.createChooser(intent, getString(R.string.gift_share_chooser)));
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow just closes this screen, returning to whatever opened it.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
