/*
 * Shows an update screen whose button opens the app's store listing. It first tries the market:
 * scheme, and falls back to the web listing page when no installed app handles that scheme.
 */
package rf.poputi.Views.Update;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import app.ui.DebouncedClickListener;

import rf.poputi.R;
import rf.poputi.Utils.CenteredToolbar;

public class UpdateActivity extends AppCompatActivity {
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_update);

    CenteredToolbar toolbar = findViewById(R.id.toolbar);
    toolbar.setTitle(R.string.something_new);

    // The debounced listener keeps rapid repeated taps from opening the store several times.
    findViewById(R.id.updateBtn).setOnClickListener(new DebouncedClickListener() {
      @Override
      public void onSafeClick(View view) {
        try {
          startActivity(new Intent(Intent.ACTION_VIEW,
            Uri.parse("market://details?id=" + getPackageName())));
        } catch (ActivityNotFoundException e) {
          // Reached only when no activity resolves the market URI; the same package name goes into
          // the https listing link.
          startActivity(new Intent(Intent.ACTION_VIEW,
            Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
        }
      }
    });
  }
}
