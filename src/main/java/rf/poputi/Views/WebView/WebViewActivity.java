/*
 * Sets up one WebView screen: a centered toolbar with an accent-tinted up arrow and an empty
 * title, then a JavaScript-enabled WebView that loads the address from the intent. The up arrow
 * ends the activity; every other menu item goes to the superclass handler.
 */
package rf.poputi.Views.WebView;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import rf.poputi.R;
import rf.poputi.Utils.CenteredToolbar;

/**
 * Shows the page given in the "url_webview" extra. Links on the page open in the same view; the
 * toolbar home button closes the screen.
 */
public class WebViewActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);

        CenteredToolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setTitle("");
        // The up arrow is switched on two lines above, which gives the toolbar its navigation
        // icon; without that step getNavigationIcon() returns null here. SRC_ATOP repaints the
        // icon's opaque pixels in the accent colour.
        toolbar.getNavigationIcon().setColorFilter(getResources().getColor(R.color.colorAccent), PorterDuff.Mode.SRC_ATOP);

        WebView webView = findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("url_webview"));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The screen ends with finish() rather than up-navigation, so the user returns to
            // whichever screen started it.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
