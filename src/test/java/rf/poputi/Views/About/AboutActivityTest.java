/*
 * Starts AboutActivity directly and clicks each row of its two lists and both of its buttons,
 * checking the intent each one starts through the shadow's queue of started activities. In the
 * main list, row 1 sends mail, row 2 opens the website and row 0 starts nothing. The second list
 * opens in-app web pages. The rate button opens a market URI, and once activity checking is on
 * with only a browser able to resolve the store page, it opens that page instead.
 */
package rf.poputi.Views.About;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import rf.poputi.AppRun;
import rf.poputi.R;
import rf.poputi.Views.WebView.WebViewActivity;

/** About: the version, and each link starts its screen or app. */
@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    @Test
    public void linksStartTheirScreens() {
        AboutActivity about = AppRun.start(AboutActivity.class, new Intent(AppRun.app(), AboutActivity.class));
        // The version row's text is among the visible texts of the main list.
        assertTrue(AppRun.texts(about.findViewById(R.id.rv)).contains("Season 2 [2.42.0-rls]"));

        click(about, R.id.rv, 1);
        Intent mail = next(about);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:" + about.getString(R.string.email_value), mail.getDataString());
        click(about, R.id.rv, 2);
        assertEquals("https://" + about.getString(R.string.web_value), next(about).getDataString());
        click(about, R.id.rv, 0);
        // A null result means the first row started no activity.
        assertNull(next(about));

        int[] urls = {R.string.docs_url, R.string.working_url};
        for (int i = 0; i < 2; i++) {
            click(about, R.id.rvAddiction, i);
            Intent web = next(about);
            assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
            assertEquals(about.getString(urls[i]), web.getStringExtra("url_webview"));
        }

        // One second passes before the button clicks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        about.findViewById(R.id.vkBtn).performClick();
        assertEquals("https://vk.com/example_community", next(about).getDataString());
        about.findViewById(R.id.rateBtn).performClick();
        assertEquals("market://details?id=rf.poputi", next(about).getDataString());

        // no store app: the store's web page
        String page = "https://play.google.com/store/apps/details?id=rf.poputi";
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        // Only a browser is registered for the store page, and checkActivities(true) makes a start
        // of an intent that nothing resolves throw ActivityNotFoundException, so the market URI
        // fails and the app falls back to the page.
        shadowOf(about.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(page)), browser);
        shadowOf(AppRun.app()).checkActivities(true);
        about.findViewById(R.id.rateBtn).performClick();
        assertEquals(page, next(about).getDataString());
    }

    /**
     * findViewHolderForAdapterPosition gives null for a row that is not laid out, so the row must
     * be on screen.
     */
    private static void click(AboutActivity about, int list, int position) {
        ((RecyclerView) about.findViewById(list)).findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /**
     * Removes and returns the next started intent, or null when none is queued.
     */
    private static Intent next(AboutActivity about) {
        return shadowOf(about).getNextStartedActivity();
    }
}
