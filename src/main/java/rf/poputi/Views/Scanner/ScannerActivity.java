/*
 * Reads a parking or station code from the camera, or takes one typed by hand, and passes it to
 * ParkingSearchViewModel. Continuous decoding feeds barcodeCallback, which sends a path-style code
 * to loadParking and a code carrying the fixed station host to createTrip. Each LiveData result
 * goes to a callback that reaches this activity through the small abstract listener classes at the
 * end. setManualMode switches the screen between scanning and a manual input panel. manualMode,
 * torchOn and cameraPermissionGranted hold the state that the back key, the flash button and
 * onResume read.
 */
package rf.poputi.Views.Scanner;

import android.Manifest;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.ResultPoint;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.journeyapps.barcodescanner.DefaultDecoderFactory;

import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import rf.poputi.R;
import rf.poputi.Utils.CenteredToolbar;

import app.ui.DebouncedClickListener;
import scanner.result.EditorActionResultCallback;
import scanner.result.ParkingResultCallback;
import scanner.result.QrResultCallback;
import scanner.result.ScannerToggleCallback;
import scanner.result.StationTripCallback;
import app.viewmodel.ParkingSearchViewModel;
import app.util.UtilsKt;

public class ScannerActivity extends AppCompatActivity
{

  /**
   * Decides in onResume whether the camera is resumed; it is set in onCreate and updated by the
   * permission result.
   */
  public boolean cameraPermissionGranted;
  public boolean manualMode = false;
  public boolean torchOn = false;
  
  public CenteredToolbar toolbar;
  
  public ImageButton manualButton;
  public ImageButton flashButton;
  public ImageButton infoButton;
  
  /**
   * Text of the last handled code; a repeat of the same text is ignored, so continuous decoding
   * does not reload it on every frame.
   */
  public String lastScannedUrl;
  
  public DecoratedBarcodeView barcodeScanner;
  
  public ParkingSearchViewModel viewModel;
   
  public BarcodeCallback barcodeCallback = new ScanCallback(this)
  {
     @Override
     public void barcodeResult(BarcodeResult result) {
        // Null text is skipped, and only text that differs from the previous code is acted on.
        if (result.getText() != null && !result.getText().equals(lastScannedUrl)) {
           lastScannedUrl = result.getText();
           // Last path segment or parameter value of the scanned link
           Pattern pattern = Pattern.compile("[^/=]+(?=/$|$)");
           // A text that contains the fixed station host never takes this branch, even though the
           // pattern matches it too. E.g. a link ending in /p/AB12/ or ?id=AB12 gives AB12, and a
           // bare AB12 matches whole.
           if (pattern.matcher(result.getText()).find() && !result.getText().contains("transport-qr.example")) {
              // A fresh matcher is needed because the one tested above was discarded; its first
              // find returns the same match.
              Matcher matcher = pattern.matcher(result.getText());
              matcher.find();
              String extraId = matcher.group(0);
            
              viewModel.loadParking(extraId).observe(ScannerActivity.this, new QrResultCallback(this, extraId));
           } else
           if (result.getText().contains("transport-qr.example")) {
              // Takes everything after the first '?'; with no '?' indexOf returns -1, so the whole
              // text is kept.
              String extraQr = result.getText().substring(result.getText().indexOf("?") + 1, result.getText().length());
              String[] extraQrParams = extraQr.split("\\*");
              // Parts are split on '*', e.g. S1*P2 calls createTrip with S1 and P2. A single part
              // does nothing, and any parts after the second are ignored.
              if (extraQrParams.length > 1) {
                 viewModel.createTrip(extraQrParams[0], extraQrParams[1]).observe(ScannerActivity.this, new StationTripCallback(this));
              }
           }
        }
     }
  
     @Override
     public void possibleResultPoints(List<ResultPoint> resultPoints) { }
  };
  
   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      
      getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
      
      setContentView(R.layout.activity_scanner);
   
      toolbar = findViewById(R.id.toolbar);
      setSupportActionBar(toolbar);
      ActionBar actionBar = getSupportActionBar();
      actionBar.setDisplayHomeAsUpEnabled(true);
      actionBar.setHomeAsUpIndicator(R.drawable.ic_close);
      toolbar.getNavigationIcon().setColorFilter(getResources().getColor(R.color.colorQRFrame), PorterDuff.Mode.SRC_ATOP);
      
      viewModel = new ViewModelProvider(this).get(ParkingSearchViewModel.class);
      viewModel.loading.observe(this, new ScannerToggleCallback(this));
      
      barcodeScanner = findViewById(R.id.barcode_scanner);
      // Only QR, Code 39 and Data Matrix symbols are decoded; other formats never reach
      // barcodeCallback.
      List<BarcodeFormat> formats = Arrays.asList(BarcodeFormat.QR_CODE, BarcodeFormat.CODE_39, BarcodeFormat.DATA_MATRIX);
      barcodeScanner.getBarcodeView().setDecoderFactory(new DefaultDecoderFactory(formats));
      barcodeScanner.initializeFromIntent(getIntent());
      // Decoding keeps running after each result, so barcodeCallback can fire many times for the
      // same code.
      barcodeScanner.decodeContinuous(barcodeCallback);
      barcodeScanner.setStatusText("");
    
      infoButton = findViewById(R.id.infoBtn);
      flashButton = findViewById(R.id.flashBtn);
      manualButton = findViewById(R.id.manualBtn);
      
       manualButton.setOnClickListener(new View.OnClickListener()
      {
         @Override
         public void onClick(View v)
         {
            setManualMode(!manualMode);
         }
      });
      
       flashButton.setOnClickListener(new View.OnClickListener()
      {
         @Override
         public void onClick(View v) {
              // torchOn mirrors the torch state that this button last set, and each tap flips it.
              if (!torchOn) {
                 torchOn = true;
                 barcodeScanner.setTorchOn();
              } else {
                 torchOn = false;
                 barcodeScanner.setTorchOff();
              }
         }
      });
   
      infoButton.setOnClickListener(new DebouncedClickListener()
      {
         @Override
         public void onSafeClick(View v) {
           UtilsKt.showMessageDialog(ScannerActivity.this, "Тут будет что-то", "Полезная информация, например. Даже картинку можем прикрутить.", "Хорошо", null, null, true, null);
         }
      });
      
      Button readyButton = findViewById(R.id.readyBtn);
      // The ready button starts in its inactive style until the input reaches a valid length.
      UtilsKt.styleBottomButton(readyButton, false);
      
      final EditText input = findViewById(R.id.transportCodeInput);
      // Input is cut off at 10 characters and upper-cased as it is typed.
      input.setFilters(new InputFilter[]{ new InputFilter.LengthFilter(10), new InputFilter.AllCaps() });
      input.addTextChangedListener(new TextWatcher()
      {
         @Override
         public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
         @Override
         public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Lengths 4 to 10 style the button as active; e.g. 3 characters is inactive and 4 is
            // active.
            if (s.length() >= 4 && s.length() <= 10) {
               UtilsKt.styleBottomButton(readyButton, true);
            } else {
               UtilsKt.styleBottomButton(readyButton, false);
            }
         }
         @Override public void afterTextChanged(Editable s) { }
      });
      readyButton.setOnClickListener(new InputClickListener(this)
      {
         @Override
         public void onClick(View v) {
            // The typed text goes to loadParking as is, and ParkingResultCallback also gets the
            // input field.
            viewModel.loadParking(input.getText().toString()).observe(ScannerActivity.this, new ParkingResultCallback(this, input));
         }
      });
      input.setOnEditorActionListener(new InputEditorActionListener(this)
      {
         @Override
         public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
               // The keyboard's Done submits only a full 10-character code; any other action or
               // length returns false, so the default editor handling runs.
               if (input.getText().toString().length() == 10) {
                  viewModel.loadParking(input.getText().toString()).observe(ScannerActivity.this, new EditorActionResultCallback(this, input));
                  return true;
               }
            }
            return false;
         }
      });
   
      // Before Android 6.0 camera access is granted at install time, so no runtime request is
      // made.
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || checkSelfPermission(android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
         cameraPermissionGranted = true;
      } else {
         cameraPermissionGranted = false;
         // Request code 10 is matched in onRequestPermissionsResult.
         requestPermissions(new String[] { Manifest.permission.CAMERA }, 10);
      }
   }

  @Override
  public void onPause() {
     super.onPause();
    // Stops the camera while the screen is in the background; onResume restarts it only when
    // permission is held.
    barcodeScanner.pause();
  }

  @Override
  public void onBackPressed() { if(manualMode)setManualMode(!manualMode); else finish(); }
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch(item.getItemId()) {
      case android.R.id.home:
        finish();
        return true;
      default:
        return super.onOptionsItemSelected(item);
    }
  }
  /// Проверка разрешения в новой системе для камеры
  @Override
  public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    switch (requestCode) {
      case 10: {
        // An empty result array, as when the request is interrupted, counts as a denial and shows
        // the toast.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          cameraPermissionGranted = true;
        } else {
          UtilsKt.showLongToastRes(R.string.scanner_allow);
          cameraPermissionGranted = false;
        }
      }
    }
  }
  /**
   * Switches the manual panel, toolbar title, icon tints and helper texts for the chosen mode,
   * then records that mode. Calling it with the current mode just reapplies the same look.
   */
  public void setManualMode(boolean enabled) {
    View manualRelative = findViewById(R.id.manualRelative);
    int startColor;
    int endColor;
    if (enabled) {
      manualRelative.setVisibility(View.VISIBLE); // Ручной ввод
      startColor = Color.parseColor("#FFFFFF");
      endColor = getResources().getColor(R.color.colorPrimaryText);
      toolbar.setTitle(R.string.manual_code);
      manualButton.setImageResource(R.drawable.ic_scan_icon);
      toolbar.getNavigationIcon().setColorFilter(getResources().getColor(R.color.colorAccent), PorterDuff.Mode.SRC_ATOP);
      infoButton.setColorFilter(ContextCompat.getColor(ScannerActivity.this, R.color.colorAccent), PorterDuff.Mode.MULTIPLY);
      ((TextView) findViewById(R.id.scanInfoText)).setText(R.string.manual_help);
      ((TextView) findViewById(R.id.manualText)).setText(R.string.scanning);
      ((TextView) findViewById(R.id.manualText)).setTextColor(getResources().getColor(R.color.colorTextPassiveAlpha));
      ((TextView) findViewById(R.id.flashText)).setTextColor(getResources().getColor(R.color.colorTextPassiveAlpha));
    } else {
      manualRelative.setVisibility(View.GONE); // Сканирование QR
      startColor = getResources().getColor(R.color.colorPrimaryText);
      endColor = Color.parseColor("#FFFFFF");
      toolbar.setTitle(R.string.scan_code);
      manualButton.setImageResource(R.drawable.ic_pencil);
      toolbar.getNavigationIcon().setColorFilter(getResources().getColor(R.color.colorQRFrame), PorterDuff.Mode.SRC_ATOP);
      infoButton.setColorFilter(ContextCompat.getColor(ScannerActivity.this, R.color.colorQRFrame), PorterDuff.Mode.MULTIPLY);
      ((TextView) findViewById(R.id.scanInfoText)).setText(R.string.scan_help);
      ((TextView) findViewById(R.id.manualText)).setText(R.string.manual_inputting);
      ((TextView) findViewById(R.id.manualText)).setTextColor(Color.parseColor("#F2F2F2"));
      ((TextView) findViewById(R.id.flashText)).setTextColor(Color.parseColor("#F2F2F2"));
    }
    // Fades the helper text colour over 250 ms, from white to the primary text colour when
    // entering manual mode and the reverse when leaving it.
    ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), startColor, endColor);
    colorAnimation.setDuration(250);
    colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
    {
      @Override
      public void onAnimationUpdate(ValueAnimator animator) {
        ((TextView) findViewById(R.id.scanInfoText)).setTextColor((int) animator.getAnimatedValue());
      }
    });
    colorAnimation.start();
    
    // Set after the views are switched, so the click and back handlers that toggle on this flag
    // see the new mode next time.
    manualMode = enabled;
  }

   @Override
   public void onResume() {
     super.onResume();

       // Without camera permission the scanner stays paused.
       if(cameraPermissionGranted)barcodeScanner.resume();
   }

  /**
   * The scan callback; QrResultCallback and StationTripCallback reach the scanner through activity.
   */
  public abstract static class ScanCallback implements BarcodeCallback {
     public final ScannerActivity activity;

     public ScanCallback(ScannerActivity activity) {
        this.activity = activity;
     }
  }

  /**
   * The ready button's listener; ParkingResultCallback reaches the scanner through activity.
   */
  public abstract static class InputClickListener implements View.OnClickListener {
     public final ScannerActivity activity;

     public InputClickListener(ScannerActivity activity) {
        this.activity = activity;
     }
  }

  /**
   * The code input's Done action; EditorActionResultCallback reaches the scanner through activity.
   */
  public abstract static class InputEditorActionListener implements TextView.OnEditorActionListener {
     public final ScannerActivity activity;

     public InputEditorActionListener(ScannerActivity activity) {
        this.activity = activity;
     }
  }

}
