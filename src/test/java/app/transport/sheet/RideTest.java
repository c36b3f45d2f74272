/*
 * Follows the transport card through rents against a fresh server. Each test opens the map, taps a
 * transport marker or scans a code, then drives the card with taps, slider swipes, pushes and
 * server calls made as a user outside the app. The helpers share position state: seen marks how
 * far request has read server.requests(), and dialogs how far dialogWith has read the shown
 * dialogs, so each returns the next new match in order. Time moves only through clock, await and
 * until, which advance the main looper's virtual clock; await also caps a wait at 20 s of real
 * time.
 */
package app.transport.sheet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.libraries.maps.CameraUpdateFactory;
import com.google.android.libraries.maps.GoogleMap;
import com.google.android.libraries.maps.model.LatLng;
import com.google.android.libraries.maps.model.Marker;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeResult;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import app.debt.DebtDialogFragment;
import app.map.ui.MapFragment;
import app.ride.sheet.TariffPagerAdapter;
import app.ride.sheet.TransportSheet;
import app.tariff.sheet.TariffSheetDialog;
import app.trip.sheet.TripResultsSheet;
import app.ui.lockkey.LockKeyDialog;
import rf.poputi.AppRun;
import rf.poputi.Data.Models.Transport;
import rf.poputi.R;
import rf.poputi.Views.BankCards.BankCardsActivity;
import rf.poputi.Views.Instructions.InstructionsActivity;
import rf.poputi.Views.Main.MainActivity;
import rf.poputi.Views.Map.TransportSheetWrapper.SlideToActViewShimmer;
import rf.poputi.Views.Scanner.ScannerActivity;
import standin.api.ApiServer;
import standin.api.RecordedRequest;
import trip.estimate.EstimateSheet;

/** The transport card from a marker tap on the map: book, ride, pause, end, rate; refusals; pushes; several rents. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RideTest {
    /**
     * A phone other than AppRun.PHONE; refusedBookingsOfferCardDebtAndDocuments signs in with it.
     */
    private static final String SECOND_USER = "+79990003344";
    /**
     * The current test's server; openCard, call, request and count read it, so it must be set
     * before they run.
     */
    private ApiServer server;
    private MainActivity main;
    private MapFragment map;
    /**
     * seen is the index in server.requests() just past the last request returned by request;
     * dialogs is the index in the shown dialogs past the last one dialogWith returned, and
     * tapMarker resets it to the count when the card opens.
     */
    private int seen, dialogs;

    /** Storage as on a device: the public folders lie in the external storage. */
    @Before
    public void deviceStorage() {
        // takePhoto writes non-rent photos under getExternalStorageDirectory()/Pictures, so the
        // public folder must point into that same storage for the app and the test to agree on the
        // path.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
    }

    /** A place the geocoder knows only by its town: no street, no house number, no name. */
    @Implements(Geocoder.class)
    public static class TownOnlyGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            // Only the locality is set, so with no street or feature name the card falls back to
            // its unnamed_street text.
            Address town = new Address(Locale.getDefault());
            town.setLocality("Москва");
            return Collections.singletonList(town);
        }
    }

    /** A bike of a model without instructions, from the marker to the rated trip in the history. */
    @Test
    @Config(shadows = TownOnlyGeocoder.class)
    public void ridesABikeFromTheMapToARatedTrip() throws Exception {
        server = AppRun.freshServer(seed -> {
            // Model 4 is a copy of the second seed model with a new id and name, and the seventh
            // seed transport is moved onto it; deepCopy leaves the original model unchanged.
            JsonObject model = seed.getAsJsonArray("models").get(1).getAsJsonObject().deepCopy();
            model.addProperty("model_id", 4);
            model.addProperty("name", "Forward Sporting 29");
            seed.getAsJsonArray("models").add(model);
            seed.getAsJsonArray("transports").get(6).getAsJsonObject().addProperty("model_id", 4);
        });
        // openCard signs in with the phone, opens the map and taps the transport's marker; page 0
        // is that transport.
        TransportSheetFragment card = openCard(AppRun.PHONE, "BK2001");
        app.ride.sheet.TransportSheetFragment page = page(card, 0);
        List<String> shown = AppRun.texts(page.getView());
        assertTrue(shown.toString(), shown.contains("Forward Sporting 29") && shown.contains("№ BK2001") && shown.contains("Велопрогулка"));

        // The street text is filled in later from the geocoder, so the wait comes before reading
        // it.
        until(() -> page.streetText.getText().length() > 0);
        assertEquals(text(R.string.unnamed_street), page.streetText.getText().toString());
        tap(page.getView().findViewById(R.id.copyBtn));
        android.content.ClipboardManager clipboard = (android.content.ClipboardManager) AppRun.app().getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip only has to contain the street text, so any wording the app adds around it
        // still passes.
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().contains(page.streetText.getText()));

        tap(holder(page, 0).itemView.findViewById(R.id.infoBtn));
        TariffSheetDialog tariff = (TariffSheetDialog) page.getChildFragmentManager().getFragments().stream()
                .filter(f -> f instanceof TariffSheetDialog).findFirst().orElse(null);
        assertTrue(AppRun.texts(tariff.getDialog().getWindow().getDecorView()).contains(text(R.string.tariff) + " \"Велопрогулка\""));
        tariff.dismiss();
        // the system re-creates the sheet from its class and arguments (a rotation, a restore)
        TariffSheetDialog restored = (TariffSheetDialog) page.getChildFragmentManager().getFragmentFactory()
                .instantiate(TariffSheetDialog.class.getClassLoader(), TariffSheetDialog.class.getName());
        restored.setArguments(tariff.getArguments());
        restored.show(page.getChildFragmentManager(), "restored");
        // show runs through a fragment transaction, so the clock advances before the dialog's
        // window is read.
        clock(300);
        assertTrue(AppRun.texts(restored.getDialog().getWindow().getDecorView()).contains(text(R.string.tariff) + " \"Велопрогулка\""));
        restored.dismiss();

        tap(holder(page, 0).bookButton);
        // request waits for the app's next call to the path after those already read, so calls are
        // checked in the order the flow makes them.
        RecordedRequest book = request("/api/booking/start");
        assertEquals("BK2001", book.param("serial_num"));
        assertEquals("3", book.param("tariff_id"));
        until(() -> AppRun.texts(page.getView()).contains(text(R.string.free_booking)));
        clock(3000);
        // After 3 s of virtual time the booking time is still under 60, so it is counted in
        // seconds.
        assertTrue("the booking keeps the seconds elapsed", page.viewModel.transport.getBooking().getTime() < 60);
        // The lock held while booked is saved now, so it can still be checked after the trip
        // starts.
        PowerManager.WakeLock bookingLock = page.wakeLock;

        tap(page.getView().findViewById(R.id.beepBtn));
        assertEquals(String.valueOf(page.viewModel.transport.getBooking().getBooking_id()), request("/api/booking/beep").param("booking_id"));

        swipe(card.startSwipeBtn);
        RecordedRequest start = request("/api/trip/start");
        // The start carries an Idempotency-Key header and the position as lat.
        assertNotNull("Idempotency-Key", start.header("Idempotency-Key"));
        assertEquals("55.764", start.param("lat"));
        LockKeyDialog lock = await(() -> (LockKeyDialog) card.getChildFragmentManager().findFragmentByTag("lock_key_dialog"));
        String code = server.transport("BK2001").get("code").getAsString();
        // The lock dialog shows the transport's code as the server stores it.
        assertTrue(AppRun.texts(lock.getView()).contains(code));
        tap(lock.getView().findViewById(R.id.continueBtn));
        until(() -> AppRun.texts(page.getView()).contains(text(R.string.free_trip)));
        assertFalse("the booking's wake lock is let go", bookingLock.isHeld());

        View openLock = page.getView().findViewById(R.id.openLockBtn);
        tap(openLock);
        // The unlock request is awaited first; the button then stays disabled until its timer
        // ends.
        request("/api/trip/unlock");
        until(() -> !openLock.isEnabled());
        // 10 100 ms is the 10 s of the timer plus a 100 ms margin, so the check lands after it.
        clock(10_100);
        assertTrue("the lock button comes back after 10 s", openLock.isEnabled());

        // The same pause slider starts and ends the paid wait, and ending it clears the trip's
        // waiting object.
        swipe(card.pauseSwipeBtn);
        request("/api/waiting/start");
        until(() -> AppRun.texts(page.getView()).contains(text(R.string.paid_waiting)));
        swipe(card.pauseSwipeBtn);
        request("/api/waiting/end");
        until(() -> page.viewModel.transport.getTrip().getWaiting() == null);

        long tripId = page.viewModel.transport.getTrip().getTrip_id();
        // failNext fails only the next /api/trip/end with 500; the dialog names the code and the
        // trip stays open, so the second swipe is a real retry.
        server.failNext("/api/trip/end", 500);
        swipe(card.cancelSwipeBtn);
        // Reading this request moves seen past the failed call, so the next request returns the
        // retry.
        request("/api/trip/end");
        dialogWith(text(R.string.server_problem) + " - 500").dismiss();
        assertNotNull("still riding", page.viewModel.transport.getTrip());
        swipe(card.cancelSwipeBtn);
        RecordedRequest end = request("/api/trip/end");
        assertEquals(String.valueOf(tripId), end.param("trip_id"));
        // The retry sends no photo part and again carries an Idempotency-Key.
        assertTrue(end.files.isEmpty() && end.header("Idempotency-Key") != null);
        // the phone turns with the rating up, then with the result: each sheet comes back with its trip
        await(() -> map.getChildFragmentManager().findFragmentByTag("estimate_trip"));
        turn();
        EstimateSheet estimate = await(() -> (EstimateSheet) map.getChildFragmentManager().findFragmentByTag("estimate_trip"));
        assertEquals(tripId, estimate.trip.getTrip_id());
        View sheet = estimate.getDialog().getWindow().getDecorView();
        // happy then walking then continue; the request shows rating 5 and business 0.
        tap(sheet.findViewById(R.id.happyBtn));
        tap(sheet.findViewById(R.id.walkingBtn));
        tap(sheet.findViewById(R.id.continueBtn));
        RecordedRequest rate = request("/api/trip/estimate");
        assertEquals("5", rate.param("rating"));
        assertEquals("0", rate.param("business"));
        await(() -> map.getChildFragmentManager().findFragmentByTag("result_sheet"));
        turn();
        TripResultsSheet results = await(() -> (TripResultsSheet) map.getChildFragmentManager().findFragmentByTag("result_sheet"));
        List<String> summary = AppRun.texts(results.getDialog().getWindow().getDecorView());
        assertTrue(summary.toString(), summary.contains(text(R.string.unlock_big)) && summary.contains(text(R.string.bonus_unlock)));
        tap(results.getDialog().getWindow().getDecorView().findViewById(R.id.shareBtn));
        // The share goes through a chooser whose wrapped intent must carry a stream extra.
        Intent chooser = started(Intent.ACTION_CHOOSER);
        assertNotNull(((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM));

        // The server's history lists the latest trip first.
        JsonObject last = server.history(AppRun.PHONE).get(0).getAsJsonObject();
        assertEquals(tripId, last.get("trip_id").getAsLong());
        assertFalse(last.get("business").getAsBoolean());
        assertNull("the card is gone", map.getChildFragmentManager().findFragmentByTag("transport_card"));
        // page is the page from before the rotations, and its wake lock must have been released
        // too.
        assertFalse("no wake lock outlives the card", page.wakeLock.isHeld());
    }

    /** Error codes: 1 offers the cards screen, 2 shows the debt with its pay button, 3 the documents to accept. */
    @Test
    public void refusedBookingsOfferCardDebtAndDocuments() throws Exception {
        AppRun.freshServer();
        server = AppRun.server();
        TransportSheetFragment card = openCard(SECOND_USER, "SC1001");
        app.ride.sheet.TransportSheetFragment page = page(card, 0);

        // The seed state of SECOND_USER is refused three times in turn: no card, then a debt, then
        // outdated documents; each server call below removes one cause.
        tap(holder(page, 0).bookButton);
        request("/api/booking/start");
        // The first refusal shows a view with a button in main's window, so it is found by id in
        // the decor view.
        View offer = await(() -> main.getWindow().getDecorView().findViewById(R.id.toastBtn));
        tap(offer);
        assertNotNull(started(BankCardsActivity.class.getName()));

        // The card is added at the server as that user, outside the app.
        call(SECOND_USER, "/api/cards", "token", java.util.Base64.getEncoder().encodeToString("4111111111111111@12/30@123@pk".getBytes()));
        tap(holder(page, 0).bookButton);
        DebtDialogFragment debt = await(() -> (DebtDialogFragment) card.getChildFragmentManager().getFragments().stream()
                .filter(f -> f instanceof DebtDialogFragment).findFirst().orElse(null));
        View debtView = debt.getDialog().getWindow().getDecorView();
        assertTrue(AppRun.texts(debtView).contains(text(R.string.pay) + " 120" + text(R.string.currency)));
        tap(debtView.findViewById(R.id.payBtn));
        Intent pay = started(BankCardsActivity.class.getName());
        // The debt amount travels as a float extra named is_debt.
        assertEquals(120f, pay.getFloatExtra("is_debt", 0), 0.001);

        // null, null makes call send only from=test, because its loop stops at the first null
        // name.
        call(SECOND_USER, "/api/client/debt/charge", null, null);
        tap(holder(page, 0).bookButton);
        tap(dialogWith("Мы обновили документы").findViewById(R.id.messageBtn));
        request("/api/agreements");
        // Accepting posts /api/agreements, and the server then records the actual agreement.
        assertTrue(server.user(SECOND_USER).get("actual_agreement").getAsBoolean());

        tap(holder(page, 0).bookButton);
        until(() -> page.viewModel.transport.getBooking() != null);
    }

    /** A push locks the transport, a paid booking is cancelled with its receipt, the rents sync on resume. */
    @Test
    public void pushesPaidCancelAndSyncOnResume() throws Exception {
        // With booking_free_minutes at 0 on the first tariff, a booking is paid from its start, so
        // the cancel below yields a receipt with a price.
        server = AppRun.freshServer(seed -> seed.getAsJsonArray("tariffs").get(0).getAsJsonObject().addProperty("booking_free_minutes", 0));
        TransportSheetFragment card = openCard(AppRun.PHONE, "SC1001");
        app.ride.sheet.TransportSheetFragment page = page(card, 0);
        tap(holder(page, 0).bookButton);
        until(() -> AppRun.texts(page.getView()).contains(text(R.string.paid_booking)));

        // The push body is the card's transport serialized with Gson.
        push("transport_locked", new Gson().toJson(page.viewModel.transport));
        tap(dialogWith(text(R.string.transport_is_locked)).findViewById(R.id.messageBtn));
        until(() -> card.sheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED);

        swipe(card.cancelSwipeBtn);
        request("/api/booking/end");
        TripResultsSheet receipt = await(() -> (TripResultsSheet) map.getChildFragmentManager().findFragmentByTag("result_sheet"));
        assertTrue(receipt.booking.getPrice() > 0);
        assertTrue(AppRun.texts(receipt.getDialog().getWindow().getDecorView()).contains(text(R.string.book_history)));
        // After the paid cancel the receipt sheet shows and the card fragment goes away.
        until(() -> map.getChildFragmentManager().findFragmentByTag("transport_card") == null);
        receipt.dismiss();

        // the booking ends elsewhere (its time ran out); coming back to the app syncs the card
        TransportSheetFragment again = reopen("SC1002");
        tap(holder(page(again, 0), 0).bookButton);
        until(() -> page(again, 0).viewModel.transport.getBooking() != null);
        // The count of /api/active before leaving; count also includes the test's own calls, but
        // only the app requests that path here.
        int active = count("/api/active");
        // Ending the booking at the server leaves the app unaware of it until it syncs.
        call(AppRun.PHONE, "/api/booking/end", "booking_id", String.valueOf(page(again, 0).viewModel.transport.getBooking().getBooking_id()));
        // the user leaves the app and comes back: the system pauses and resumes the screen
        ReflectionHelpers.callInstanceMethod(main, "performPause");
        ReflectionHelpers.callInstanceMethod(main, "performResume", ReflectionHelpers.ClassParameter.from(boolean.class, true),
                ReflectionHelpers.ClassParameter.from(String.class, "test"));
        // Resuming brings a new /api/active request, and its reply closes the card because the
        // booking is gone.
        until(() -> count("/api/active") > active);
        until(() -> map.getChildFragmentManager().findFragmentByTag("transport_card") == null);

        // a push tells of a booking the server finished
        TransportSheetFragment third = reopen("SC1001");
        tap(holder(page(third, 0), 0).bookButton);
        until(() -> page(third, 0).viewModel.transport.getBooking() != null);
        // The end's reply data becomes the push body, so the push carries the server's finished
        // booking.
        JsonObject ended = call(AppRun.PHONE, "/api/booking/end", "booking_id", String.valueOf(page(third, 0).viewModel.transport.getBooking().getBooking_id()));
        push("booking_finished", ended.get("data").toString());
        until(() -> map.getChildFragmentManager().findFragmentByTag("transport_card") == null);
    }

    /** A second transport scanned beside the first, a station trip, the first ended with the photo, the second by a push. */
    @Test
    public void rentsMoreThenEndsWithThePhoto() throws Exception {
        AppRun.freshServer();
        server = AppRun.server();
        TransportSheetFragment card = openCard(AppRun.PHONE, "SC1001");
        tap(holder(page(card, 0), 0).bookButton);
        until(() -> page(card, 0).viewModel.transport.getBooking() != null);
        swipe(card.startSwipeBtn);
        until(() -> page(card, 0).viewModel.transport.getTrip() != null);

        tap(page(card, 0).getView().findViewById(R.id.helpBtn));
        // Help starts the support screen with a plain start, so started finds it by class name.
        assertNotNull(started("rf.poputi.Views.Support.SupportActivity"));

        tap(page(card, 0).getView().findViewById(R.id.instructionBtn));
        Intent model = started(InstructionsActivity.class.getName());
        // Opened from the card, the instructions come without ending_tutorial.
        assertFalse(model.getBooleanExtra("ending_tutorial", true));
        InstructionsActivity pages = AppRun.start(InstructionsActivity.class, model);
        android.widget.Button close = pages.findViewById(R.id.continueBtn);
        // Three continues reach the last page, where the button reads close and the check is
        // invisible; a fourth tap finishes the activity.
        for (int i = 0; i < 3; i++) tap(close);
        clock(500);
        assertEquals(text(R.string.close), close.getText().toString());
        assertEquals(View.INVISIBLE, pages.findViewById(R.id.noMoreCheck).getVisibility());
        tap(close);
        assertTrue(pages.isFinishing());

        // rent more: the explanation first, then the scanner reads the second transport's code
        swipe(card.rentMoreSwipeBtn, main.getWindow().getDecorView());
        tap(dialogWith(text(R.string.before_multirent)).findViewById(R.id.acceptBtn));
        // The card starts the scanner for a result; scan feeds it the code and hands its result
        // back to main.
        ScannerActivity scanner = scan("https://rideshare.example/t/SC1002");
        assertTrue(scanner.isFinishing());
        TransportSheet choose = await(() -> (TransportSheet) map.getChildFragmentManager().findFragmentByTag("transport_choose"));
        request("/api/transport/SC1002");
        clock(500);
        // After half a second the choose sheet's first tariff row is bound, and its button reads
        // to_rent, so the tap starts a trip at once.
        View rent = choose.tariffRecycler.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.bookBtn);
        assertEquals(text(R.string.to_rent), ((android.widget.Button) rent).getText().toString());
        tap(rent);
        assertEquals("SC1002", request("/api/trip/start").param("serial_num"));
        until(() -> card.pagerAdapter.getCount() == 2);
        // The second trip becomes page 1 of the card.
        assertEquals("the new page knows its place", 1, page(card, 1).position);

        // a station rack's code starts a trip on the e-bike in it, which gains its own page
        swipe(card.rentMoreSwipeBtn);
        // A station rack's code leads to /api/trip/station and a third page for the bike in that
        // rack.
        scan("https://transport-qr.example/?17*1");
        request("/api/trip/station");
        until(() -> card.pagerAdapter.getCount() == 3);
        assertEquals("EB3001", page(card, 2).viewModel.transport.getSerial_num());

        // a fourth rent locks "rent more"
        swipe(card.rentMoreSwipeBtn);
        scan("https://rideshare.example/t/BK2001");
        TransportSheet bike = await(() -> (TransportSheet) map.getChildFragmentManager().findFragmentByTag("transport_choose"));
        clock(500);
        tap(bike.tariffRecycler.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.bookBtn));
        until(() -> card.pagerAdapter.getCount() == 4);
        // With four pages and the fourth lock dialog shown, rent more is locked, so the swipe
        // starts nothing for a result.
        await(() -> card.getChildFragmentManager().findFragmentByTag("lock_key_dialog"));
        swipe(card.rentMoreSwipeBtn);
        assertNull("locked at four", forResult());

        // the scooter has instructions: the end goes through them and the photo
        card.transportPager.setCurrentItem(0, false);
        swipe(card.cancelSwipeBtn);
        Intent toInstructions = forResult();
        assertTrue(toInstructions.getBooleanExtra("ending_tutorial", false));
        assertEquals(1, toInstructions.getIntExtra("model_type", 0));
        InstructionsActivity instructions = AppRun.start(InstructionsActivity.class, toInstructions);
        android.widget.Button next = instructions.findViewById(R.id.continueBtn);
        tap(next);
        clock(500);
        assertEquals(text(R.string.take_photo), next.getText().toString());
        // A camera activity is registered before the photo step, so the capture intent can
        // resolve.
        addCameraApp();
        tap(next);
        Intent camera = forResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // takePhoto writes the file the app named in EXTRA_OUTPUT, and then RESULT_OK goes to the
        // instructions screen.
        takePhoto(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        shadowOf(instructions).receiveResult(camera, Activity.RESULT_OK, null);
        RecordedRequest end = request("/api/trip/end");
        RecordedRequest.FilePart photo = end.file("photo");
        assertTrue("a JPEG photo", photo != null && photo.isJpeg());
        BufferedImage sent = ImageIO.read(new ByteArrayInputStream(photo.bytes));
        // The 3000 px wide photo arrives 1500 px wide, half its width.
        assertEquals("downscaled", 1500, sent.getWidth());
        assertTrue("the time is stamped in the corner", bluish(sent));
        until(instructions::isFinishing);
        // The instructions screen's own result goes back to main with the original intent, which
        // completes the end.
        shadowOf(main).receiveResult(toInstructions, shadowOf(instructions).getResultCode(), shadowOf(instructions).getResultIntent());
        until(() -> map.getChildFragmentManager().findFragmentByTag("estimate_trip") != null);
        // With the first trip ended the card drops to three pages and rent more unlocks, so the
        // swipe starts a scanner for a result again.
        until(() -> card.pagerAdapter.getCount() == 3);
        swipe(card.rentMoreSwipeBtn);
        scanner = AppRun.start(ScannerActivity.class, forResult());
        assertNotNull("unlocked below four", scanner);

        // the server finishes the second scooter's trip and pushes it: its page goes
        Transport second = page(card, 0).viewModel.transport;
        assertEquals("SC1002", second.getSerial_num());
        // The server ends that trip as an operator would, given a position, and the reply data is
        // pushed as trip_finished.
        JsonObject finished = call(AppRun.PHONE, "/api/trip/end", "trip_id", String.valueOf(second.getTrip().getTrip_id()), "latitude", "55.764", "longitude", "37.638");
        push("trip_finished", finished.get("data").toString());
        until(() -> card.pagerAdapter.getCount() == 2);
        // With SC1002 gone, EB3001 moves up to page 0.
        assertEquals("EB3001", page(card, 0).viewModel.transport.getSerial_num());
    }

    /** From a scan on the main screen: the card opens ready to rent; a failed start shows why, the next one rents. */
    @Test
    public void scanOnTheMainScreenRentsAtOnce() throws Exception {
        AppRun.freshServer();
        server = AppRun.server();
        AppRun.signIn(AppRun.PHONE);
        main = AppRun.launch(MainActivity.class);
        // The map's parkings must be loaded before the scan, as in openCard.
        until(() -> main.mapFragment != null && main.mapFragment.map != null && !main.mapFragment.viewModel.parkings.isEmpty());
        map = main.mapFragment;
        tap(main.scanBtn);
        scan("https://rideshare.example/t/BK2002");
        TransportSheetFragment card = await(() -> (TransportSheetFragment) map.getChildFragmentManager().findFragmentByTag("transport_card"));
        until(() -> card.getView() != null && card.pagerAdapter.getCount() > 0 && page(card, 0).tariffRecycler.getChildCount() > 0);
        app.ride.sheet.TransportSheetFragment page = page(card, 0);
        assertEquals(text(R.string.to_rent), holder(page, 0).bookButton.getText().toString());

        // The failed start shows the 500 dialog and leaves no trip, so the next tap is a fresh
        // start.
        server.failNext("/api/trip/start", 500);
        tap(holder(page, 0).bookButton);
        dialogWith(text(R.string.server_problem) + " - 500").dismiss();
        assertNull(page.viewModel.transport.getTrip());

        tap(holder(page, 0).bookButton);
        assertEquals("BK2002", request("/api/trip/start").param("serial_num"));
        LockKeyDialog lock = await(() -> (LockKeyDialog) card.getChildFragmentManager().findFragmentByTag("lock_key_dialog"));
        assertTrue(AppRun.texts(lock.getView()).contains(server.transport("BK2002").get("code").getAsString()));
        until(() -> page.viewModel.transport.getTrip() != null && AppRun.texts(page.getView()).contains(text(R.string.free_trip)));
    }

    // ------------------------------------------------------------------ helpers

    /** Signed in, from the launcher: the user zooms in on the parking beside them and taps the transport's marker. */
    private TransportSheetFragment openCard(String phone, String serial) {
        // The token is written with commit before launch, so the app starts signed in with that
        // phone.
        AppRun.app().getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putString("USER_TOKEN", server.tokenFor(phone)).commit();
        main = AppRun.launch(MainActivity.class);
        until(() -> main.mapFragment != null && main.mapFragment.mapFragment != null && !main.mapFragment.viewModel.parkings.isEmpty());
        map = main.mapFragment;
        GoogleMap[] google = new GoogleMap[1];
        // getMapAsync hands the GoogleMap to a callback; a one-element array holds it, because a
        // lambda can capture only effectively final locals.
        map.mapFragment.getMapAsync(m -> google[0] = m);
        until(() -> google[0] != null);
        // Zoom 18 at the first parking gives each transport its own marker.
        google[0].moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(55.7642, 37.6388), 18));
        return tapMarker(google[0], serial);
    }

    private TransportSheetFragment reopen(String serial) {
        // Uses the current fragment's map; a second of clock first lets the previous card's
        // closing finish.
        GoogleMap google = map.map;
        clock(1000);
        google.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(55.7642, 37.6388), 18));
        return tapMarker(google, serial);
    }

    private TransportSheetFragment tapMarker(GoogleMap google, String serial) {
        // Markers are matched on "1." plus the serial, so only parking 1's transports can be
        // opened this way; String.valueOf turns a null tag into "null", which never matches.
        Marker marker = await(() -> google.getMarkers().stream().filter(m -> ("1." + serial).equals(String.valueOf(m.getTag()))).findFirst().orElse(null));
        clock(500);
        google.clickMarker(marker);
        TransportSheetFragment card = await(() -> (TransportSheetFragment) map.getChildFragmentManager().findFragmentByTag("transport_card"));
        // The card is ready once its view exists, its pager has a page and that page's tariff list
        // has bound rows.
        until(() -> card.getView() != null && card.pagerAdapter.getCount() > 0 && page(card, 0).tariffRecycler.getChildCount() > 0);
        // Dialogs shown before the card opened now lie behind the dialogWith index, so they never
        // match.
        dialogs = ShadowDialog.getShownDialogs().size();
        return card;
    }

    /** The phone turns; the system keeps the screen's state and makes the activity again from it. */
    private void turn() {
        // The controller is read from ShadowActivity's private field. recreate saves state and
        // builds a new activity, so main and map are looked up again and the old references must
        // not be used after this.
        ActivityController<MainActivity> screen = ReflectionHelpers.getField(shadowOf(main), "controller");
        screen.recreate();
        main = screen.get();
        map = (MapFragment) main.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof MapFragment).findFirst().get();
    }

    private static app.ride.sheet.TransportSheetFragment page(TransportSheetFragment card, int i) {
        // Casts the adapter's fragment for that position to the page class.
        return (app.ride.sheet.TransportSheetFragment) card.pagerAdapter.getItem(i);
    }

    private static TariffPagerAdapter.TariffViewHolder holder(app.ride.sheet.TransportSheetFragment page, int position) {
        // 300 ms first, so the tariff list has laid out; the holder is null when the row is not
        // bound.
        clock(300);
        return (TariffPagerAdapter.TariffViewHolder) page.tariffRecycler.findViewHolderForAdapterPosition(position);
    }

    /** The scanner the card started reads a code, and its answer goes back to the card. */
    private ScannerActivity scan(String text) {
        // forResult takes the next start for a result, skipping plain starts; it must be the
        // scanner.
        Intent intent = forResult();
        ScannerActivity scanner = AppRun.start(ScannerActivity.class, intent);
        // The decoded result goes straight to the scanner's callback, with no camera frames
        // involved.
        scanner.barcodeCallback.barcodeResult(new BarcodeResult(new Result(text, null, null, BarcodeFormat.QR_CODE), null));
        until(scanner::isFinishing);
        shadowOf(main).receiveResult(intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        return scanner;
    }

    private static void addCameraApp() {
        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Capture");
        shadowOf(AppRun.app().getPackageManager()).addActivityIfNotPresent(camera);
        IntentFilter filter = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // The DEFAULT category is added along with the action, so an implicit ACTION_IMAGE_CAPTURE
        // intent matches this activity.
        shadowOf(AppRun.app().getPackageManager()).addIntentFilterForActivity(camera, filter);
    }

    /** The camera app writes a 3000 x 2000 green JPEG to the file the URI names (roots of res/xml/file_paths.xml). */
    private static void takePhoto(Uri target) throws IOException {
        assertEquals("rf.poputi.fileprovider", target.getAuthority());
        List<String> path = target.getPathSegments();
        // The first path segment names the root and the rest the file below it: a path of rent
        // then x.jpg maps to cache/images/rent/x.jpg, and any other first segment maps into
        // Pictures in external storage.
        File root = path.get(0).equals("rent") ? new File(AppRun.app().getCacheDir(), "images/rent")
                : new File(Environment.getExternalStorageDirectory(), "Pictures");
        BufferedImage image = new BufferedImage(3000, 2000, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics g = image.getGraphics();
        // A solid fill of (40, 200, 60) has green 200 everywhere, so a pixel later found with
        // green under 150 was drawn over the photo.
        g.setColor(new java.awt.Color(40, 200, 60));
        g.fillRect(0, 0, 3000, 2000);
        ImageIO.write(image, "jpg", new File(root, String.join("/", path.subList(1, path.size()))));
    }

    private static boolean bluish(BufferedImage image) {
        // Scans a band of 290 by 65 px near the top left corner for a pixel with blue over 150 and
        // green under 150; the green fill fails this test, so true means something bluish was
        // drawn there.
        for (int x = 10; x < 300; x++) {
            for (int y = 5; y < 70; y++) {
                java.awt.Color c = new java.awt.Color(image.getRGB(x, y));
                if (c.getBlue() > 150 && c.getGreen() < 150) return true;
            }
        }
        return false;
    }

    /** The next dialog shown with that text. */
    private Dialog dialogWith(String text) {
        return await(() -> {
            List<Dialog> all = ShadowDialog.getShownDialogs();
            // Only dialogs after the last match that are still showing are searched, and the index
            // moves past the one found, so the same dialog is never returned twice.
            for (int i = dialogs; i < all.size(); i++) {
                if (all.get(i).isShowing() && AppRun.texts(all.get(i).getWindow().getDecorView()).contains(text)) {
                    dialogs = i + 1;
                    return all.get(i);
                }
            }
            return null;
        });
    }

    private static void push(String what, String json) {
        AppRun.push(what, json);
        // 100 ms lets the app handle the push before the caller checks.
        clock(100);
    }

    /** What happens at the server outside the app (another device, the operator): a call as the user. */
    private JsonObject call(String phone, String path, String... parts) throws IOException {
        MultipartBody.Builder form = new MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("from", "test");
        // Pairs are read until the first null name or until no full pair is left. Unlike the map
        // test's call, the reply is returned parsed and is not checked for success.
        for (int i = 0; parts.length > i + 1 && parts[i] != null; i += 2) form.addFormDataPart(parts[i], parts[i + 1]);
        Request request = new Request.Builder().url(server.baseUrl() + path).header("Authorization", "Bearer " + server.tokenFor(phone)).post(form.build()).build();
        try (okhttp3.Response response = new OkHttpClient().newCall(request).execute()) {
            return JsonParser.parseString(response.body().string()).getAsJsonObject();
        }
    }

    /** The app's next call of the path after the last one looked at. */
    private RecordedRequest request(String path) {
        return await(() -> {
            List<RecordedRequest> all = server.requests();
            for (int i = seen; i < all.size(); i++) {
                // Calls made with call carry from and are skipped, so only the app's own requests
                // count; seen moves past the match, so the next call returns a later request.
                if (all.get(i).path.equals(path) && !all.get(i).params.containsKey("from")) {
                    seen = i + 1;
                    return all.get(i);
                }
            }
            return null;
        });
    }

    /** The next activity started for a result (plain starts are skipped), or null. */
    private Intent forResult() {
        for (ShadowActivity.IntentForResult r = shadowOf(main).getNextStartedActivityForResult(); r != null;
                r = shadowOf(main).getNextStartedActivityForResult()) {
            // A plain start is recorded with request code -1 and skipped; each loop step consumes
            // an entry.
            if (r.requestCode != -1) return r.intent;
        }
        return null;
    }

    /** The next activity started of that class (or action), skipping the others. */
    private static Intent started(String what) {
        // Reads the application's started intents, not main's; entries that don't match are
        // consumed and lost. A match is on the action, for example ACTION_CHOOSER, or on the
        // component's class name.
        for (Intent i = shadowOf(AppRun.app()).getNextStartedActivity(); i != null; i = shadowOf(AppRun.app()).getNextStartedActivity()) {
            if (what.equals(i.getAction()) || i.getComponent() != null && what.equals(i.getComponent().getClassName())) return i;
        }
        return null;
    }

    private int count(String path) {
        // Counts every recorded call to the path, the test's own server calls included.
        return (int) server.requests().stream().filter(r -> r.path.equals(path)).count();
    }

    private static String text(int id) {
        return AppRun.app().getString(id);
    }

    /** A drag of the thumb across the track, as a finger makes it. */
    private static void swipe(SlideToActViewShimmer button) {
        // Sent to the button itself, the coordinates are local to it.
        swipe(button, button);
    }

    /** The same drag sent to the target at the button's place: the window hands it to the view on top there. */
    private static void swipe(SlideToActViewShimmer button, View target) {
        // The drag waits until the slider is laid out, enabled and not yet completed.
        until(() -> button.getWidth() > 0 && button.isEnabled() && !button.isCompleted);
        int[] at = new int[2];
        // For another target, the button's window position offsets the touch points; for the
        // button itself they stay local, starting at 0.
        if (target != button) button.getLocationInWindow(at);
        long t = SystemClock.uptimeMillis();
        // The thumb is taken as a square of the button's height, so the touch starts at its
        // centre, h/2. For a width of 600 and a height of 60: down at x 30, ten moves of 54 px, up
        // at 570.
        float h = button.getHeight(), x = at[0] + h / 2, y = at[1] + h / 2;
        target.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            // Moves are 16 ms apart, ending at t+160 before the up at t+180.
            target.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 16, MotionEvent.ACTION_MOVE, x + (button.getWidth() - h) * i / 10f, y, 0));
        }
        target.dispatchTouchEvent(MotionEvent.obtain(t, t + 180, MotionEvent.ACTION_UP, x + button.getWidth() - h, y, 0));
        // 400 ms lets the slider's completion and what it triggers run.
        clock(400);
    }

    private static void tap(View view) {
        // 700 ms before the click lets earlier work and animations end, and 50 ms after lets the
        // click's posted work start.
        clock(700);
        view.performClick();
        clock(50);
    }

    private static void clock(long ms) {
        // Advances the main looper's virtual clock, running every task due within that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static void until(BooleanSupplier condition) {
        // false is mapped to null, so await keeps polling.
        await(() -> condition.getAsBoolean() ? Boolean.TRUE : null);
    }

    private static <T> T await(java.util.function.Supplier<T> value) {
        // The deadline is 20 s of real time, while each round advances 20 ms of virtual time and
        // sleeps 5 ms of real time.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            clock(20);
            T v = value.get();
            if (v != null) return v;
            // A timeout fails the test with an AssertionError instead of hanging.
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                // The interrupt is rethrown unchecked, so callers of await need not declare it.
                throw new IllegalStateException(e);
            }
        }
    }
}
