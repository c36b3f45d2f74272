/*
 * Lets the user pick gallery photos, grouped by album, or take a new camera photo, and hands the
 * selection back to the caller as the "attaches_return" list. onCreate checks storage permission
 * and either starts MediaLoadTask or asks for permission; onRequestPermissionsResult starts the
 * task once permission is granted. MediaLoadTask queries the media store off the main thread,
 * fills allPhotos and the static albums map, and then attaches the grid and album adapters. The
 * static selectedPhotos list is the shared selection: onCreate creates it, removePhoto renumbers
 * it, and every finishing path returns it. The camera path runs createImageFile, then
 * dispatchTakePictureIntent, then onActivityResult, which rewrites the captured file and returns.
 */
package rf.poputi.Views.MediaPickerDialog;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.MergeCursor;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.transition.Transition;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.app.SharedElementCallback;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;

import net.cachapa.expandablelayout.ExpandableLayout;

import permissions.dispatcher.PermissionUtils;

import rf.poputi.App;
import rf.poputi.R;

import app.api.ApiClient;
import app.media.AlbumAdapter;
import app.media.GalleryAdapter;
import app.media.MediaItem;
import app.media.Permissions;
import app.media.ViewTransitionCallback;
import app.util.UtilsKt;

public class MediaPickerActivity extends AppCompatActivity {

    public RecyclerView photoRecycler;
    public TextView countView;
    public GalleryAdapter photoAdapter;
    public ProgressBar progressBar;
    public Toolbar toolbar;
    /**
     * Maps a bucket display name to its images, plus the localized all-photos title mapped to the
     * allPhotos list object itself; it is static, so each MediaLoadTask run clears it for every
     * instance.
     */
    public static HashMap<String, ArrayList<MediaItem>> albums = new HashMap<>();
    public AlbumAdapter albumAdapter;
    public RecyclerView albumRecycler;
    public ExpandableLayout albumExpandLayout;
    /**
     * Defaults to 5 and is replaced in onCreate by the "max_photos" intent extra.
     */
    public int maxPhotos = 5;
    /**
     * Seeded from the "cur_photos" intent extra in onCreate and replaced by the same extra when a
     * launched screen returns in onActivityReenter.
     */
    public int currentPhotoCount = 0;
    public String currentAlbum;
    /**
     * Position 0 holds an empty MediaItem added before any query result; after it come the
     * external-volume images, then the internal-volume ones.
     */
    public ArrayList<MediaItem> allPhotos = new ArrayList<>();
    /**
     * Static and replaced by a new list in each onCreate, so a new picker starts with an empty
     * selection.
     */
    public static ArrayList<MediaItem> selectedPhotos;
    public File photoFile;
    /**
     * Written by createImageFile and saved in the instance state, so the capture result can still
     * be found if the activity is recreated while the camera app is open.
     */
    public String latestPhotoPath;

    /**
     * Walks from position i to the end, setting each entry's label text and index to its current
     * position, then removes entry i; selectedPhotos must already exist (onCreate) and i must be a
     * valid position, or remove throws IndexOutOfBoundsException.
     */
    public static void removePhoto(int i) {
        for (int x = i; x < selectedPhotos.size(); x++) {
            selectedPhotos.get(x).label.setText(String.valueOf(x));
            selectedPhotos.get(x).index = x;
        }
        selectedPhotos.remove(i);
    }

    /**
     * Builds the capture target under the public Pictures directory in a folder named after the
     * app string; mkdir creates only that last folder.
     */
    public File createImageFile() throws IOException {
        String imageFileName = "JPEG_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        File f = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath() + "//" + getResources().getString(R.string.app_name));
        if (!f.exists()) f.mkdir();

        // createTempFile appends random characters between prefix and suffix, so two captures in
        // the same second still get distinct names.
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                f      /* directory */
        );
        // onActivityResult reads this path rather than photoFile, since only the path survives
        // recreation.
        latestPhotoPath = image.getAbsolutePath();
        return image;
    }

    /**
     * Runs when a screen launched from the grid returns: it syncs the scroll position and the
     * counts, then re-points the exit shared-element callback at the returning thumbnail.
     */
    @Override
    public void onActivityReenter(int requestCode, final Intent data) {
        if (requestCode != RESULT_OK)
            return;

        // A missing "extra_pos" gives -1; the later lookup for -1 finds no holder, so the callback
        // keeps its current views.
        photoRecycler.scrollToPosition(data.getIntExtra("extra_pos", -1));
        currentPhotoCount = data.getIntExtra("cur_photos", 0);
        photoAdapter.notifyDataSetChanged();
        countView.setText(String.valueOf(selectedPhotos.size()));

        final ViewTransitionCallback callback = new ViewTransitionCallback();
        setExitSharedElementCallback(callback);

        // Drop the exit callback once the shared-element exit transition has ended.
        getWindow().getSharedElementExitTransition().addListener(new Transition.TransitionListener() {
            @Override
            public void onTransitionStart(Transition transition) {

            }

            @Override
            public void onTransitionEnd(Transition transition) {
                if (MediaPickerActivity.this != null) {
                    getWindow().getSharedElementExitTransition().removeListener(this);
                    setExitSharedElementCallback((SharedElementCallback) null);
                }
            }

            @Override
            public void onTransitionCancel(Transition transition) {

            }

            @Override
            public void onTransitionPause(Transition transition) {

            }

            @Override
            public void onTransitionResume(Transition transition) {

            }
        });
        // The enter transition waits until the grid has laid out after the scroll, so the holder
        // at extra_pos can exist when it is looked up.
        supportPostponeEnterTransition();
        photoRecycler.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Removed on the first pre-draw, so the mapping runs once per return.
                photoRecycler.getViewTreeObserver().removeOnPreDrawListener(this);

                RecyclerView.ViewHolder selectedViewHolder = photoRecycler.findViewHolderForAdapterPosition(data.getIntExtra("extra_pos", -1));
                if (selectedViewHolder instanceof GalleryAdapter.GalleryViewHolder) {
                    GalleryAdapter.GalleryViewHolder holder = (GalleryAdapter.GalleryViewHolder) selectedViewHolder;
                    View[] views = {holder.thumbnail};
                    callback.transitionViews.clear();
                    callback.transitionViews.addAll(Arrays.asList(views));
                }
                // Called on every path through this listener; skipping it would leave the
                // transition postponed and the screen frozen.
                supportStartPostponedEnterTransition();
                return true;
            }
        });
    }

    /**
     * Restores the path saved in onSaveInstanceState under the same "latest_photo_path" key; null
     * if none was saved.
     */
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restore state members from saved instance
        latestPhotoPath = savedInstanceState.getString("latest_photo_path", null);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Save the path of the photo being taken
        outState.putString("latest_photo_path", latestPhotoPath);

        // Always call the superclass so it can save the view hierarchy state
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Clears Glide's disk cache on a background thread, since Glide does not allow clearDiskCache
     * on the main thread; it uses App.instance rather than the activity being destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        new AsyncTask<Void, Void, Object>() {
            @Override
            protected Object doInBackground(Void... params) {
                Glide.get(App.instance).clearDiskCache();
                return null;
            }
        }.execute();
    }

    /**
     * Does nothing when no camera app can handle ACTION_IMAGE_CAPTURE, and shows a toast when the
     * file cannot be created.
     */
    public void dispatchTakePictureIntent() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            // Create the File where the photo should go
            photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
                // Error occurred while creating the File; the toast says why the camera does not open
                UtilsKt.showShortToast(ex.getMessage());
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                // The authority string must match the FileProvider declared by the app, or
                // getUriForFile throws IllegalArgumentException.
                Uri photoURI = FileProvider.getUriForFile(this,
                        "rf.poputi.fileprovider",
                        photoFile);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                // Request code 1 is the one onActivityResult treats as a camera capture.
                startActivityForResult(takePictureIntent, 1);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // On a successful capture, the new photo is appended to whatever was already selected and
        // the whole selection is returned at once.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            if (latestPhotoPath != null) {
                // Only the path is known for a camera photo; album, date and file name are left
                // null.
                selectedPhotos.add(new MediaItem(null, latestPhotoPath, null, null));
                try {
                    // Rewrites the capture in place: the bitmap is decoded at a reduced size with
                    // 1720 by 1720 as the bounds, stamped by ApiClient.addTimestamp, and saved
                    // over the same file as JPEG at quality 90. If this throws IOException, the
                    // photo stays selected in its original form.
                    Bitmap photo = UtilsKt.decodeSampledBitmap(latestPhotoPath, 1720, 1720);
                    ApiClient.addTimestamp(photo);
                    java.io.FileOutputStream out = new java.io.FileOutputStream(latestPhotoPath);
                    photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Announces the file to the media scanner so other gallery apps can list it.
                Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                Uri contentUri = Uri.fromFile(new File(latestPhotoPath));
                mediaScanIntent.setData(contentUri);
                sendBroadcast(mediaScanIntent);

                setResult(RESULT_OK, new Intent().putParcelableArrayListExtra("attaches_return", selectedPhotos));
                finish();
            }
        }
        // The file is not kept across recreation, only its path
        if (requestCode == 1 && resultCode != Activity.RESULT_OK && photoFile != null)
            photoFile.delete();

        // Request code 7 finishes the picker only when the returning screen reports "is_attached";
        // any other result from it leaves the picker open.
        if (requestCode == 7 && resultCode == Activity.RESULT_OK && data.getBooleanExtra("is_attached", false)) {
            setResult(RESULT_OK, new Intent().putParcelableArrayListExtra("attaches_return", selectedPhotos));
            finish();
        }
    }


    /**
     * MediaLoadTask may start before the views below are found. This works because its
     * onPostExecute runs on the main thread only after onCreate has returned and progressBar and
     * photoRecycler are set.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_media);

        // With storage permission, loading starts at once; without it, request code 3 is handled
        // in onRequestPermissionsResult.
        if (PermissionUtils.hasSelfPermissions(this, Permissions.STORAGE_PERMISSIONS)) {
            new MediaLoadTask().execute();
        } else {
            ActivityCompat.requestPermissions(this, Permissions.STORAGE_PERMISSIONS, 3);
        }


        progressBar = findViewById(R.id.progressBar);
        selectedPhotos = new ArrayList<>();

        toolbar = findViewById(R.id.appBar);
        toolbar.setNavigationIcon(R.drawable.ic_close);
        toolbar.setTitle(R.string.photo_picker_photo_title);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Tints the close icon with the accent color.
        toolbar.getNavigationIcon().setColorFilter(getResources().getColor(R.color.colorAccent), PorterDuff.Mode.SRC_ATOP);

        countView = findViewById(R.id.countTv);

        currentPhotoCount = getIntent().getIntExtra("cur_photos", 0);
        maxPhotos = getIntent().getIntExtra("max_photos", 5);

        photoRecycler = findViewById(R.id.rv);
        // Lays the gallery out as a three-column grid.
        photoRecycler.setLayoutManager(new GridLayoutManager(this, 3));
        // The ready button returns the current selection, even if it is empty.
        findViewById(R.id.readyBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK, new Intent().putParcelableArrayListExtra("attaches_return", selectedPhotos));
                finish();
            }
        });

        albumRecycler = findViewById(R.id.rvAlbum);
        albumRecycler.setLayoutManager(new LinearLayoutManager(this));
        albumExpandLayout = findViewById(R.id.albumsExpand);
        // Toggles the album list between expanded and collapsed, with animation in both
        // directions.
        findViewById(R.id.chooseAlbumBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (albumExpandLayout.isExpanded())
                    albumExpandLayout.setExpanded(false, true);
                else albumExpandLayout.setExpanded(true, true);

            }
        });

    }

    /**
     * doInBackground builds the data on a worker thread, and onPostExecute hands it to new
     * adapters on the main thread.
     */
    public class MediaLoadTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            allPhotos.clear();
            albums.clear();

            allPhotos.add(new MediaItem());
            // The all-photos entry is the allPhotos list itself, so every image added below also
            // appears under this key; currentAlbum starts on it.
            albums.put(getResources().getString(R.string.photo_picker_photo_title), allPhotos);
            currentAlbum = getResources().getString(R.string.photo_picker_photo_title);

            // Both volumes use the same projection, skip rows with a null DATA path, and are
            // sorted newest-modified first within each volume. MergeCursor then walks the external
            // rows before the internal ones, so the combined list is not sorted as a whole.
            Cursor cursorExternal = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.ImageColumns.DATA, MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME, MediaStore.Images.ImageColumns.DATE_MODIFIED}, MediaStore.Images.ImageColumns.DATA + " IS NOT NULL", null, MediaStore.Images.ImageColumns.DATE_MODIFIED + " DESC");
            Cursor cursorInternal = getContentResolver().query(MediaStore.Images.Media.INTERNAL_CONTENT_URI, new String[]{MediaStore.Images.ImageColumns.DATA, MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME, MediaStore.Images.ImageColumns.DATE_MODIFIED}, MediaStore.Images.ImageColumns.DATA + " IS NOT NULL", null, MediaStore.Images.ImageColumns.DATE_MODIFIED + " DESC");
            Cursor cursor = new MergeCursor(new Cursor[]{cursorExternal, cursorInternal});

            while (cursor.moveToNext()) {
                String absolutePathOfImage = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                String nameOfAlbum = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));
                // The file name is read from the same DATA column as the path, so both fields of
                // the item hold the full path.
                String nameOfFile = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                String dateAdded = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_MODIFIED));

                MediaItem item = new MediaItem(nameOfAlbum, absolutePathOfImage, dateAdded, nameOfFile);

                // An album's list is created on first sight of its bucket name, so an image joins
                // both its bucket and allPhotos.
                if (!albums.containsKey(nameOfAlbum))
                    albums.put(nameOfAlbum, new ArrayList<MediaItem>());

                albums.get(nameOfAlbum).add(item);
                allPhotos.add(item);
            }
            // Closing the merged cursor closes both volumes' cursors.
            cursor.close();
            return "";
        }

        @Override
        protected void onPostExecute(String data) {
            super.onPostExecute(data);
            progressBar.setVisibility(View.GONE);
            photoAdapter = new GalleryAdapter(allPhotos, MediaPickerActivity.this);
            // Album names come from the HashMap key set, so their order has no relation to image
            // dates.
            albumAdapter = new AlbumAdapter(albums.keySet().toArray(new String[0]), MediaPickerActivity.this);
            photoRecycler.setAdapter(photoAdapter);
            // Shows the album list only when at least one key exists besides the all-photos entry.
            if (albumAdapter.albumNames.length > 1)
                albumRecycler.setAdapter(albumAdapter);
        }
    }

    /**
     * Both denial branches close the picker; they differ only in the toast. When
     * shouldShowRequestPermissionRationale is false after a denial, the user chose not to be asked
     * again, so the "never ask" text is shown.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 2: {
                // Code 2 is the camera permission: if granted, the capture starts at once.
                if (PermissionUtils.verifyPermissions(grantResults))
                    dispatchTakePictureIntent();
                else
                if (!PermissionUtils.shouldShowRequestPermissionRationale(this, Permissions.CAMERA_PERMISSIONS)) {
                    UtilsKt.showLongToastRes(R.string.on_storage_never_ask);
                    finish();
                } else {
                    UtilsKt.showLongToastRes(R.string.on_storage_denied);
                    finish();
                }
            }
            break;

            case 3: {
                // Code 3 is the storage permission from onCreate: if granted, the gallery load
                // that onCreate skipped starts now.
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    new MediaLoadTask().execute();
                } else {
                    if (!PermissionUtils.shouldShowRequestPermissionRationale(this, Permissions.STORAGE_PERMISSIONS)) {
                        UtilsKt.showLongToastRes(R.string.on_storage_never_ask);
                        finish();
                    } else {
                        UtilsKt.showLongToastRes(R.string.on_storage_denied);
                        finish();
                    }
                }
            }
            break;
        }
    }

}
