/*
 * Forwards every launch to MainActivity, passing the launch URI, when there is one, as the deep_QR
 * extra, then finishes so the splash leaves the back stack.
 */
package rf.poputi.Views.Splash;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import rf.poputi.R;
import rf.poputi.Views.Main.MainActivity;

public class SplashScreen extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the theme applies from the start.
        setTheme(R.style.AppTheme);
        super.onCreate(savedInstanceState);

        Intent data = getIntent();
        Intent next = null;
        if (data.getData() != null) {
            next = new Intent(this, MainActivity.class).putExtra("deep_QR", data.getData());
        } else {
            next = new Intent(this, MainActivity.class);
        }
        startActivity(next);
        finish();
    }
}
