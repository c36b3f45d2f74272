/*
 * Shows the screen for a blocked user: a logo, swapped for a white variant when night vision is
 * on, and a support button. The button opens a dialog whose item list holds the single string
 * R.string.write. Picking that item sends an email intent addressed to R.string.email_value, and
 * the dialog's cancel button just dismisses it.
 */
package rf.poputi.Views.Blocked;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import rf.poputi.R;
import app.util.UtilsKt;

public class BlockedActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blocked);

        // The layout's default logo stays unless night vision is enabled. The check runs once in
        // onCreate, so a change of that setting shows only when the screen is created again.
        if (UtilsKt.isNightVisionEnabled())
            ((ImageView) findViewById(R.id.logoImage)).setImageResource(R.drawable.ic_logo_white);

        findViewById(R.id.supportBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CharSequence[] array = new CharSequence[]{getResources().getString(R.string.write)};

                new AlertDialog.Builder(BlockedActivity.this)
                        .setItems(array, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {
                                if (which == 0) {
                                    String supportEmail = getResources().getString(R.string.email_value);
                                    Intent intent = new Intent(Intent.ACTION_SENDTO);
                                    // The recipient comes from EXTRA_EMAIL, not from the URI. The
                                    // bare mailto: scheme limits the match to email apps.
                                    intent.setData(Uri.parse("mailto:"));
                                    intent.putExtra(Intent.EXTRA_EMAIL, new String[]{supportEmail});
                                    // Without this check, startActivity would throw
                                    // ActivityNotFoundException on a device with no email app.
                                    // With it, the tap simply does nothing.
                                    if (intent.resolveActivity(getPackageManager()) != null) {
                                        startActivity(intent);
                                    }
                                } else if (which == 1) {
                                    String supportPhone = getResources().getString(R.string.support_phone);
                                    startActivity(new Intent(Intent.ACTION_DIAL,
                                            Uri.fromParts("tel", supportPhone, null)));
                                }
                            }
                        })
                        .setTitle(getResources().getString(R.string.write_support))
                        .setNegativeButton(R.string.cancel, null)
                        .show();
            }
        });
    }

}
