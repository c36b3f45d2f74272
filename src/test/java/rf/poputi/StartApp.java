/*
 * Launches the app through the splash screen against a fresh server, signed in only when the
 * start.loggedIn property is true. It then lets the main looper run for three seconds of real time
 * and prints the activity reached, the texts of any showing dialogs, and the screen's texts.
 * Finally it writes a PNG of the root view with each showing dialog drawn centred on top of it.
 */
package rf.poputi;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import rf.poputi.Views.Main.MainActivity;

/**
 * The start command (README): launches the app from its launcher with the stand-in server, as a
 * user taps the icon; prints the activity reached and the texts on screen and writes a screenshot.
 * Run with: mvn -B test -Dtest=StartApp [-Dstart.loggedIn=true]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        AppRun.freshServer();
        // Boolean.getBoolean reads a system property, and a missing one counts as false.
        if (Boolean.getBoolean("start.loggedIn")) AppRun.signIn(AppRun.PHONE);
        MainActivity main = AppRun.launch(MainActivity.class);
        // the map's first answers from the server (parkings, and signed in: the profile)
        long end = System.currentTimeMillis() + 3000;
        while (System.currentTimeMillis() < end) {
            AppRun.idle();
            Thread.sleep(50);
        }
        Activity shown = main;
        View root = shown.getWindow().getDecorView().getRootView();
        System.out.println("Activity: " + shown.getClass().getName());
        for (android.app.Dialog dialog : AppRun.dialogs(main)) {
            System.out.println("Dialog: " + AppRun.texts(dialog.getWindow().getDecorView()));
        }
        System.out.println("Texts: " + AppRun.texts(root));
        File png = new File("target/start-screenshot.png");
        // The bitmap takes the root view's laid-out size, and dialogs are drawn onto the same
        // canvas.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        for (android.app.Dialog dialog : AppRun.dialogs(main)) {
            View window = dialog.getWindow().getDecorView();
            canvas.save();
            // Each dialog is centred by translating half the size difference; save and restore
            // keep the translations from adding up across dialogs.
            canvas.translate((root.getWidth() - window.getWidth()) / 2f, (root.getHeight() - window.getHeight()) / 2f);
            window.draw(canvas);
            canvas.restore();
        }
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }
}
