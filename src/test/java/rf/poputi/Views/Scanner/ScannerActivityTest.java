/*
 * Tests the code scanner: decoded QR texts are fed to the activity's barcode callback by hand, and
 * the test then checks the server requests, the result handed back to the map and the dialogs and
 * toasts shown. A transport link or code ends in a result holding the serial and its parking; a
 * station code starts a trip and returns it under result code 128. The map tests start the scanner
 * from the map's own button, pass its result back and wait for the matching card. The other tests
 * cover unknown codes, the torch, manual entry and the camera permission request.
 */
package rf.poputi.Views.Scanner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import app.map.ui.MapFragment;
import rf.poputi.AppRun;
import rf.poputi.Data.Models.Parking;
import rf.poputi.Data.Models.Trip;
import rf.poputi.R;
import rf.poputi.Views.Main.MainActivity;
import standin.api.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class ScannerActivityTest {

    /**
     * Runs the main looper's due work with the clock moved one second ahead.
     */
    private static void settle() {
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    /** What the camera's decoder hands to the callback ScannerActivity gave DecoratedBarcodeView. */
    private static void decode(ScannerActivity scanner, String text) {
        // Null raw bytes and result points with the QR_CODE format; calling the callback directly
        // stands in for the camera, so no preview is needed.
        scanner.barcodeCallback.barcodeResult(new BarcodeResult(new Result(text, null, null, BarcodeFormat.QR_CODE), null));
    }

    /**
     * A scanner started with a plain intent rather than for a result from the map.
     */
    private static ScannerActivity scanner() {
        return AppRun.start(ScannerActivity.class, new Intent(AppRun.app(), ScannerActivity.class));
    }

    /** The texts of the dialogs showing. */
    private static String attention() {
        StringBuilder out = new StringBuilder();
        // Dialogs already dismissed are skipped, so the text holds only what is on screen now;
        // with none showing the string is empty.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) out.append(AppRun.texts(dialog.getWindow().getDecorView()));
        }
        return out.toString();
    }

    @Test
    public void scannedCodesLandOnTheirCards() {
        MainActivity main = AppRun.openMap(true);
        MapFragment fragment = main.mapFragment;
        settle();

        // The map's scan button starts the scanner for a result with request code 25, and that
        // same intent is later used to deliver the result back.
        main.scanBtn.performClick();
        ShadowActivity.IntentForResult scan = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(25, scan.requestCode);
        ScannerActivity scanner = AppRun.start(ScannerActivity.class, scan.intent);
        decode(scanner, "https://rideshare.example/t/SC1004");
        AppRun.await(scanner::isFinishing);
        // One lookup of SC1004's parking, then the scanner finishes with RESULT_OK, the serial as
        // qr_result and parking 3 as parking_result.
        assertEquals(1, AppRun.requests(null, "/api/transport/SC1004/parking").size());
        Intent result = shadowOf(scanner).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
        assertEquals("SC1004", result.getStringExtra("qr_result"));
        assertEquals(3L, ((Parking) result.getParcelableExtra("parking_result")).getParking_id());

        // The map opens SC1004's card at zoom 18, centred on that transport's point.
        shadowOf(main).receiveResult(scan.intent, Activity.RESULT_OK, result);
        AppRun.await(() -> AppRun.card(fragment) != null);
        assertEquals("SC1004", AppRun.card(fragment).getSerial_num());
        assertEquals(18f, fragment.map.getCameraPosition().zoom, 0.01);
        assertEquals(new com.google.android.libraries.maps.model.LatLng(55.763623, 37.592704), fragment.map.getCameraPosition().target);

        // a station's code starts the trip there, and the map shows its card
        settle();
        main.scanBtn.performClick();
        scan = shadowOf(main).getNextStartedActivityForResult();
        scanner = AppRun.start(ScannerActivity.class, scan.intent);
        // A station code carries two numbers split by a star; here 17 goes out as station_num and
        // 2 as rack_id.
        decode(scanner, "https://transport-qr.example/?17*2");
        AppRun.await(scanner::isFinishing);
        RecordedRequest station = AppRun.requests(null, "/api/trip/station").get(0);
        assertEquals("17", station.param("station_num"));
        assertEquals("2", station.param("rack_id"));
        // The station result uses code 128 rather than RESULT_OK and carries the started trip,
        // whose transport is EB3002.
        assertEquals(128, shadowOf(scanner).getResultCode());
        Trip trip = shadowOf(scanner).getResultIntent().getParcelableExtra("station_trip");
        assertEquals("EB3002", trip.getTransport().getSerial_num());

        shadowOf(main).receiveResult(scan.intent, 128, shadowOf(scanner).getResultIntent());
        // The card is waited on by serial because the card from the earlier scan may still be
        // showing.
        AppRun.await(() -> AppRun.card(fragment) != null && "EB3002".equals(AppRun.card(fragment).getSerial_num()));
        assertNotNull(AppRun.card(fragment).getTrip());
    }

    @Test
    public void unknownCodesManualEntryAndTorch() {
        // A new server and sign-in, so no requests or state from other tests are counted here.
        AppRun.freshServer();
        AppRun.signIn(AppRun.PHONE);
        AppRun.device();
        ScannerActivity scanner = scanner();

        // a code the server doesn't know: its message in the attention dialog, once per code in view
        decode(scanner, "https://rideshare.example/t/ZZ9999");
        AppRun.await(() -> attention().contains("Транспорт с номером ZZ9999 не найден"));
        assertTrue(attention().contains("Внимание"));
        // The same code decoded again while its dialog shows makes no second request, and the
        // scanner stays open.
        decode(scanner, "https://rideshare.example/t/ZZ9999");
        settle();
        assertEquals(1, AppRun.requests(null, "/api/transport/ZZ9999/parking").size());
        assertFalse(scanner.isFinishing());

        // the torch follows its button
        final List<String> torch = new ArrayList<>();
        // The listener only records the order of torch events; two clicks must switch the torch on
        // and then off.
        scanner.barcodeScanner.setTorchListener(new DecoratedBarcodeView.TorchListener() {
            @Override public void onTorchOn() { torch.add("on"); }
            @Override public void onTorchOff() { torch.add("off"); }
        });
        scanner.flashButton.performClick();
        scanner.flashButton.performClick();
        assertEquals(List.of("on", "off"), torch);

        // manual entry: upper case, at most 10 characters, the ready button for 4 to 10, or the keyboard's Done
        scanner.manualButton.performClick();
        assertEquals(View.VISIBLE, scanner.findViewById(R.id.manualRelative).getVisibility());
        assertEquals("Ввод кода", scanner.toolbar.getTitle().toString());
        EditText input = scanner.findViewById(R.id.transportCodeInput);
        View ready = scanner.findViewById(R.id.readyBtn);
        // Lower case typed is stored upper case; three characters leave the ready button disabled,
        // six enable it.
        input.setText("sc1");
        assertEquals("SC1", input.getText().toString());
        assertFalse(ready.isEnabled());
        input.setText("sc1003");
        assertTrue(ready.isEnabled());
        // Eleven characters are cut to the first ten.
        input.setText("abcdefghijk");
        assertEquals("ABCDEFGHIJ", input.getText().toString());
        // The keyboard's Done submits the text like the ready button; this unknown code brings up
        // the not-found dialog.
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
        AppRun.await(() -> attention().contains("Транспорт с номером ABCDEFGHIJ не найден"));
        input.setText("sc1003");
        // A known code entered by hand finishes like a scanned one, with SC1003 and parking 2.
        ready.performClick();
        AppRun.await(scanner::isFinishing);
        assertEquals("SC1003", shadowOf(scanner).getResultIntent().getStringExtra("qr_result"));
        assertEquals(2L, ((Parking) shadowOf(scanner).getResultIntent().getParcelableExtra("parking_result")).getParking_id());

        // a link's last parameter value is the code
        scanner = scanner();
        // For a link with a query, the value of its last parameter is taken as the code.
        decode(scanner, "https://rideshare.example/open?serial_num=BK2003");
        AppRun.await(scanner::isFinishing);
        assertEquals("BK2003", shadowOf(scanner).getResultIntent().getStringExtra("qr_result"));

        // an empty rack at the station: the server's message, and the scanner stays
        scanner = scanner();
        // Rack 9 at station 17 is empty: the server's message comes as a toast, and the scanner
        // stays open for another try.
        decode(scanner, "https://transport-qr.example/?17*9");
        AppRun.await(() -> "На станции 17 в ячейке 9 нет транспорта".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(scanner.isFinishing());
    }

    @Test
    public void asksForTheCamera() {
        AppRun.freshServer();
        AppRun.device();
        // With the camera denied, starting the scanner requests it under code 10 and leaves
        // cameraPermissionGranted false.
        shadowOf(AppRun.app()).denyPermissions(Manifest.permission.CAMERA);
        ScannerActivity scanner = scanner();
        assertFalse(scanner.cameraPermissionGranted);
        assertEquals(10, shadowOf(scanner).getLastRequestedPermission().requestCode);
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, shadowOf(scanner).getLastRequestedPermission().requestedPermissions);
        // Denial shows a toast and keeps the flag false; a later grant sets it to true without
        // restarting the screen.
        scanner.onRequestPermissionsResult(10, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Разрешите доступ к камере, чтобы сканировать код", ShadowToast.getTextOfLatestToast());
        assertFalse(scanner.cameraPermissionGranted);
        scanner.onRequestPermissionsResult(10, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(scanner.cameraPermissionGranted);
    }
}
