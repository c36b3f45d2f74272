/*
 * Runs a chat-style document verification. On create it requests the verification types;
 * VerificationLoadTypesListener receives them while the loading flag drives
 * VerificationToggleListener. setupSendButton stores the role and makes the button take a photo,
 * first asking for camera permission if needed. The camera writes into a cache file at photoPath.
 * Each successful capture adds a chat message and a MediaItem to documents. When documents reaches
 * two, each photo is rotated upright from its EXIF tag, scaled to fit 1720x1720 and saved as JPEG.
 * The photos are then uploaded as multipart with the role and city. photoPath, role and documents
 * are saved and restored across recreation.
 */
package rf.poputi.Views.Verification;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.lifecycle.ViewModelProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import rf.poputi.App;
import rf.poputi.Data.Models.AuthMessage;
import rf.poputi.Data.Models.City;
import rf.poputi.R;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import app.api.ApiClient;
import app.auth.MessageListAdapter;
import app.media.MediaItem;
import app.ui.DebouncedClickListener;
import app.ui.SingleLiveEvent;
import app.util.UtilsKt;
import app.verification.VerificationLoadTypesListener;
import app.verification.VerificationPermissions;
import app.verification.VerificationSubmitResponseListener;
import app.verification.VerificationToggleListener;
import app.viewmodel.ActionCallback;
import app.viewmodel.VerificationCallback;
import app.viewmodel.VerificationViewModel;

import permissions.dispatcher.PermissionUtils;

public class VerificationActivity extends AppCompatActivity {
  public VerificationViewModel viewModel;
  public MessageListAdapter documentAdapter;
  public LinearLayout typesContainer;
  public LinearLayout citiesContainer;
  public RecyclerView documentList;
  public Button sendButton;
  public UserRole role;
  /**
   * Photos taken so far, in capture order; reaching two triggers the upload.
   */
  public List<MediaItem> documents = new ArrayList<>();

  public enum UserRole {
    /**
     * The value, not the name, is what the upload sends as the role field.
     */
    STUDENT(1),
    COURIER(2);

    public final int value;

    UserRole(int value) {
      this.value = value;
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    // 151 is the request code used by dispatchTakePicture; cancelled or failed captures are
    // ignored.
    if (requestCode == 151 && resultCode == RESULT_OK) {
      sendButton.setVisibility(View.GONE);
      // The label is chosen before the photo is added: verification_a for the first photo,
      // verification_b for later ones.
      AuthMessage message = new AuthMessage(documents.size() == 0 ? getResources().getString(R.string.verification_a) : getResources().getString(R.string.verification_b),
          false,
        UtilsKt.currentTimestamp(),
        photoPath,
        null);
      documents.add(new MediaItem(photoPath));
      viewModel.postMessage(message);
      // Re-shows the button with the label for the new count and sets role again to the current
      // one.
      setupSendButton(role);

      // Only the second photo starts the upload, and the button is hidden so no further captures
      // start.
      if (documents.size() == 2) {
        sendButton.setVisibility(View.GONE);
        int roleValue = role.value;
        List<MediaItem> photos = documents;
        SingleLiveEvent submitResponse = new SingleLiveEvent<>();
        ApiClient client = ApiClient.INSTANCE;
        City city = viewModel.city;
        // -1 is sent when the view model has no city.
        int cityId = city == null ? -1 : city.getCity_id();
        ArrayList<MultipartBody.Part> parts = new ArrayList<>();
        if (photos.size() > 0) {
          for (int index = 0; index < photos.size(); index++) {
            // A photo whose file could not be created or written is left out. The remaining parts
            // keep their original index in the part name.
            File file = null;
            try {
              // Upload files are named by index, so each upload overwrites the same names in the
              // shared images/verification cache folder.
              String fileName = "verification_doc" + index + ".jpg";
              File cacheDir = App.instance.getCacheDir();
              File folder = new File(cacheDir, "images/verification");
              if (!folder.exists()) {
                folder.mkdirs();
                if (!folder.exists()) {
                  throw new IOException("Cannot create folder inside cache directory.");
                }
              }
              file = new File(folder, fileName);
              String path = photos.get(index).url;
              // Orientation is read from the camera's file before decoding, because decodeFile
              // returns the raw, unrotated pixels.
              int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
              Bitmap bitmap = BitmapFactory.decodeFile(path);
              // Rotate the photo upright according to its EXIF orientation
              if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                bitmap = UtilsKt.rotateBitmap(bitmap, 180f);
              } else if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                bitmap = UtilsKt.rotateBitmap(bitmap, 90f);
              } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                bitmap = UtilsKt.rotateBitmap(bitmap, 270f);
              }
              // Scale down to fit into 1720x1720 keeping the aspect ratio
              float ratio = (float) bitmap.getWidth() / bitmap.getHeight();
              int maxWidth = 1720;
              int maxHeight = 1720;
              int width;
              int height;
              if ((float) maxWidth / maxHeight > ratio) {
                width = (int) (maxHeight * ratio);
                height = maxHeight;
              } else {
                width = maxWidth;
                height = (int) (maxWidth / ratio);
              }
              FileOutputStream out = new FileOutputStream(file);
              // JPEG quality 90; compress reports false when the bitmap could not be written.
              boolean written = Bitmap.createScaledBitmap(bitmap, width, height, true)
                .compress(Bitmap.CompressFormat.JPEG, 90, out);
              out.close();
              if (!written) {
                throw new IOException("Cannot compress the photo.");
              }
            } catch (Throwable e) {
              Log.e("ERROR", "Error compressing file." + e.toString());
              e.printStackTrace();
              file = null;
            }
            if (file != null) {
              RequestBody body = RequestBody.create(MediaType.parse("multipart/form-data"), file);
              parts.add(MultipartBody.Part.createFormData("photos[" + index + "]", file.getName(), body));
            }
          }
        }
        // Role and city go as plain text parts beside the photo parts. ActionCallback feeds its
        // outcome to submitResponse, which this activity observes next.
        client.api.sendVerification("Bearer " + UtilsKt.getUserToken(), RequestBody.create(MediaType.parse("text/plain"), String.valueOf(roleValue)),
          RequestBody.create(MediaType.parse("text/plain"), String.valueOf(cityId)), parts).enqueue(new ActionCallback(viewModel, submitResponse));
        submitResponse.observe(this, new VerificationSubmitResponseListener(this));
      }
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_verification);
    setTitle("");

    Toolbar toolbar = findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    toolbar.getNavigationIcon().setColorFilter(getResources().getColor(R.color.colorAccent), PorterDuff.Mode.SRC_ATOP);

    viewModel = new ViewModelProvider(this).get(VerificationViewModel.class);

    sendButton = findViewById(R.id.sendBtn);

    documentList = findViewById(R.id.rv);
    // The adapter reads the view model's messages list directly, so onNewMessage only has to
    // notify an insert.
    documentAdapter = new MessageListAdapter(viewModel.messages, this);
    documentList.setLayoutManager(new LinearLayoutManager(this));
    documentList.setAdapter(documentAdapter);

    // Scroll down after send
    documentList.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
      @Override
      public void onLayoutChange(View v,
                                 int left, int top, int right, int bottom,
                                 int oldLeft, int oldTop, int oldRight, int oldBottom) {
        documentList.scrollToPosition(documentList.getAdapter().getItemCount() - 1);
      }
    });

    viewModel.listener = new VerificationViewModel.MessageListener() {
      @Override
      public void onNewMessage() {
        // The new message is the last item; the list scrolls to it.
        documentAdapter.notifyItemInserted(viewModel.messages.size() - 1);
        documentList.scrollToPosition(viewModel.messages.size() - 1);
      }
    };

    typesContainer = findViewById(R.id.actionField);
    citiesContainer = findViewById(R.id.cityField);

    viewModel.loading.observe(this, new VerificationToggleListener(this));

    // Loading is set before the request, and VerificationToggleListener reacts to it.
    viewModel.loading.setValue(Boolean.TRUE);
    SingleLiveEvent verificationTypes = new SingleLiveEvent<>();
    // VerificationCallback receives the types response and passes it on through verificationTypes
    // to VerificationLoadTypesListener.
    ApiClient.INSTANCE.api.getVerifications("Bearer " + UtilsKt.getUserToken()).enqueue(new VerificationCallback(viewModel, verificationTypes));

    verificationTypes.observe(this, new VerificationLoadTypesListener(this));
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // The system may end this activity while the camera app is in front; the capture's path, the
    // role and the photos taken so far come back in onRestoreInstanceState.
    outState.putString("photo_path", photoPath);
    outState.putSerializable("role", role);
    outState.putParcelableArrayList("documents", new ArrayList<>(documents));
  }

  @Override
  public void onRestoreInstanceState(Bundle savedInstanceState) {
    super.onRestoreInstanceState(savedInstanceState);
    photoPath = savedInstanceState.getString("photo_path");
    role = (UserRole) savedInstanceState.getSerializable("role");
    // Replaces the list object, so photos taken before the activity was recreated still count
    // toward the two.
    documents = savedInstanceState.getParcelableArrayList("documents");
  }


  @Override
  public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    // 5 is the request code passed to requestPermissions in setupSendButton.
    if (requestCode == 5) {
      if (PermissionUtils.verifyPermissions(grantResults)) {
        dispatchTakePicture();
      } else {
        // When Android no longer offers a rationale after a denial, the user chose not to be asked
        // again, and a different message is shown.
        if (!PermissionUtils.shouldShowRequestPermissionRationale(this, VerificationPermissions.CAMERA_PERMISSIONS)) {
          UtilsKt.showLongToastRes(R.string.on_camera_never_ask);
        } else {
          UtilsKt.showLongToastRes(R.string.on_camera_denied);
        }
      }
    }
  }

  public String photoPath;
  public File photoFile;

  /**
   * Stores the new file's path in photoPath as a side effect; onActivityResult reads that path
   * after the camera returns. The name is built from the current timestamp.
   */
  public File createImageFile() throws IOException {
    // Create an image file name
    File file = new File(getCacheDir(), "images/verification");
    if (!file.exists()) {
      file.mkdirs();
    }

    File image = new File(file, "document_photo_" + UtilsKt.currentTimestamp() + ".jpg");

    photoPath = image.getAbsolutePath();
    image.deleteOnExit();
    return image;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case android.R.id.home:
        finish();
        return true;
      default:
        return super.onOptionsItemSelected(item);
    }
  }

  /**
   * Adds the message after delay milliseconds on a Handler bound to the calling thread's looper.
   */
  public void postMessage(AuthMessage message, int delay) {
    new Handler().postDelayed(new Runnable() {
      @Override
      public void run() {
        viewModel.addMessage(message);
      }
    }, delay);
  }

  /**
   * Does nothing when no app can handle the capture intent or the target file cannot be created.
   */
  public void dispatchTakePicture() {
    Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
    // Ensure that there's a camera activity to handle the intent
    if (takePictureIntent.resolveActivity(getPackageManager()) !=null) {
      // Create the File where the photo should go
      photoFile = null;
      try {
        photoFile = createImageFile();
      } catch (IOException ex) {
        Log.e("rf.poputi", ex.getMessage());
      }
      // Continue only if the File was successfully created
      if (photoFile != null) {
        // The authority must match a FileProvider declared for the app so the camera app can write
        // to the cache file.
        Uri photoURI = FileProvider.getUriForFile(this,
          "rf.poputi.fileprovider",
          photoFile);
        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
        startActivityForResult(takePictureIntent, 151);
      }
    }
  }

  /**
   * The button text follows the same first-photo / later-photo rule as the chat messages. A tap
   * either takes a picture directly or asks for permission, and onRequestPermissionsResult then
   * takes it.
   */
  public final void setupSendButton(UserRole userRole) {
    sendButton.setVisibility(View.VISIBLE);
    sendButton.setText(documents.size() == 0 ? getResources().getString(R.string.verification_a) : getResources().getString(R.string.verification_b));
    role = userRole;

    sendButton.setOnClickListener(new DebouncedClickListener() {
      @Override
      public void onSafeClick(View view) {
        if (PermissionUtils.hasSelfPermissions(VerificationActivity.this, VerificationPermissions.CAMERA_PERMISSIONS)) {
          dispatchTakePicture();
        } else {
          ActivityCompat.requestPermissions(VerificationActivity.this, VerificationPermissions.CAMERA_PERMISSIONS, 5);
        }
      }
    });
  }
}
