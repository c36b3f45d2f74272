/*
 * Checks where the update button sends the user: first to the market: link for rf.poputi, then,
 * when no activity handles that link and only a browser handles the Play Store web page, to that
 * web page.
 */
package rf.poputi.Views.Update;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import rf.poputi.AppRun;
import rf.poputi.R;

@RunWith(RobolectricTestRunner.class)
public class UpdateActivityTest {

    @Test
    public void updateOpensTheStoreAppElseTheStoreWebPage() {
        UpdateActivity screen = AppRun.start(UpdateActivity.class, new Intent(AppRun.app(), UpdateActivity.class));
        // Runs main-looper tasks due within a second of virtual time, so work the screen posts on
        // start is done before the click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        screen.findViewById(R.id.updateBtn).performClick();
        assertEquals("market://details?id=rf.poputi", shadowOf(screen).getNextStartedActivity().getDataString());

        // no store app: only a browser handles the link
        String web = "https://play.google.com/store/apps/details?id=rf.poputi";
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser.example";
        browser.activityInfo.name = "Browser";
        shadowOf(AppRun.app().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), browser);
        // From here Robolectric throws ActivityNotFoundException for any intent nothing resolves,
        // so the market link now fails and only the registered web intent can start.
        shadowOf(AppRun.app()).checkActivities(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        screen.findViewById(R.id.updateBtn).performClick();
        // getNextStartedActivity removes the intent it returns, so this reads the intent started
        // after the one the first assertion took.
        assertEquals(web, shadowOf(screen).getNextStartedActivity().getDataString());
    }
}
