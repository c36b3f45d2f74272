/*
 * Tests the photo picker with a fresh server on each run. gallery() inserts JPEG rows into
 * MediaStore under a relative folder and writes a small solid-colour picture to the file path each
 * row reports. pickerStart() opens the picker allowing one photo. The first test checks the grid,
 * the one-photo limit toast, album filtering and the detail screen's attach result. The second
 * refuses storage, then grants it and follows the camera tile through the camera permission to a
 * capture stored in the app's Pictures folder.
 */
package rf.poputi.Views.MediaPickerDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.media.MediaItem;
import rf.poputi.AppRun;
import rf.poputi.R;

/** The photo picker: the storage and camera permissions, the selection limit, albums, the detail screen, the camera tile. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MediaPickerActivityTest {

    @Before
    public void setUp() {
        AppRun.freshServer();
    }

    @Test
    public void selectsUpToTheLimitByAlbumAndTheDetailScreenAttaches() throws Exception {
        AppRun.device();
        // Two photos in DCIM and one in Pictures give three photos besides the camera tile, hence
        // at least 4 grid children.
        List<File> photos = gallery("DCIM/", "IMG_0001.jpg", "IMG_0002.jpg");
        gallery("Pictures/", "SCR_0001.jpg");
        MediaPickerActivity picker = AppRun.start(MediaPickerActivity.class, pickerStart());
        AppRun.await(() -> { AppRun.later(50); return picker.photoRecycler.getChildCount() >= 4; });
        RecyclerView grid = picker.photoRecycler;
        // the gallery's cursors are closed once the photos are listed (an open one still watches its uri)
        assertTrue(shadowOf(AppRun.app().getContentResolver()).getContentObservers(MediaStore.Images.Media.EXTERNAL_CONTENT_URI).isEmpty());

        // Child 0 is the camera tile, so child 1 is the first photo.
        grid.getChildAt(1).findViewById(R.id.chooseBtn).performClick();
        assertEquals("1", picker.countView.getText().toString());
        grid.getChildAt(2).findViewById(R.id.chooseBtn).performClick();
        // With max_photos 1, the second choice is refused: the toast joins the limit texts around
        // 1, and the selection keeps one photo.
        assertEquals(picker.getString(R.string.limit) + 1 + picker.getString(R.string.limit_1), ShadowToast.getTextOfLatestToast());
        assertEquals(1, MediaPickerActivity.selectedPhotos.size());
        // Choosing the same photo again unselects it, and at zero the counter hides.
        grid.getChildAt(1).findViewById(R.id.chooseBtn).performClick();
        assertEquals(0, MediaPickerActivity.selectedPhotos.size());
        assertEquals(android.view.View.GONE, picker.countView.getVisibility());

        // the albums: one per folder beside the whole gallery
        picker.findViewById(R.id.chooseAlbumBtn).performClick();
        AppRun.later(500);
        RecyclerView albums = picker.albumRecycler;
        // 3 albums: the whole gallery, DCIM and Pictures.
        assertEquals(3, albums.getAdapter().getItemCount());
        for (int i = 0; i < albums.getChildCount(); i++) {
            if ("DCIM".equals(((TextView) albums.getChildAt(i).findViewById(R.id.albumTv)).getText().toString())) {
                albums.getChildAt(i).performClick();
            }
        }
        AppRun.later(500);
        assertEquals("DCIM", ((Toolbar) picker.findViewById(R.id.appBar)).getTitle().toString());
        // After picking DCIM, every listed item is one of the two DCIM files.
        for (MediaItem item : picker.photoAdapter.items) assertTrue(photos.contains(new File(item.url)));

        // a photo opened full screen and taken with its ready button comes back attached
        grid.getChildAt(1).performClick();
        ShadowActivity.IntentForResult detailStart = shadowOf(picker).getNextStartedActivityForResult();
        // Request code 7 starts the detail screen.
        assertEquals(7, detailStart.requestCode);
        MediaDetailActivity detail = AppRun.start(MediaDetailActivity.class, detailStart.intent);
        Toolbar title = detail.findViewById(R.id.appBar);
        // The title shows the clicked adapter position 1 as 2, then gallery_from, then the
        // adapter's item count.
        assertEquals("2" + detail.getString(R.string.gallery_from) + picker.photoAdapter.items.size(), title.getTitle().toString());
        detail.findViewById(R.id.readyBtn).performClick();
        assertTrue(shadowOf(detail).getResultIntent().getBooleanExtra("is_attached", false));
        // The detail screen's result is handed back to the picker, which finishes with the photo
        // attached.
        shadowOf(picker).receiveResult(detailStart.intent, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        assertTrue(picker.isFinishing());
        ArrayList<MediaItem> attached = shadowOf(picker).getResultIntent().getParcelableArrayListExtra("attaches_return");
        assertEquals(1, attached.size());
        // The attached url is that of adapter item 1, the photo that was opened.
        assertEquals(picker.photoAdapter.items.get(1).url, attached.get(0).url);
    }

    @Test
    public void storageRefusedClosesAndTheCameraTileTakesAPhoto() throws Exception {
        MediaPickerActivity refused = AppRun.start(MediaPickerActivity.class, pickerStart());
        // Without storage access the picker asks with request code 3.
        assertEquals(3, shadowOf(refused).getLastRequestedPermission().requestCode);
        // Both storage permissions denied: the picker finishes with the on_storage_never_ask
        // toast.
        refused.onRequestPermissionsResult(3, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertTrue(refused.isFinishing());
        assertEquals(refused.getString(R.string.on_storage_never_ask), ShadowToast.getTextOfLatestToast());

        // storage allowed, the camera not yet: the camera tile asks for it
        shadowOf(AppRun.app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MediaPickerActivity picker = AppRun.start(MediaPickerActivity.class, pickerStart());
        // The gallery is empty, so the only child is the camera tile.
        AppRun.await(() -> { AppRun.later(50); return picker.photoRecycler.getChildCount() == 1; });
        picker.photoRecycler.getChildAt(0).performClick();
        // The tile asks for the camera with request code 2.
        assertEquals(2, shadowOf(picker).getLastRequestedPermission().requestCode);

        // the device has a camera app and a pictures folder (on the external storage, as on a device)
        shadowOf(AppRun.app()).grantPermissions(Manifest.permission.CAMERA);
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_PICTURES).mkdirs();
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "com.example.camera.Capture";
        // A resolve entry for ACTION_IMAGE_CAPTURE lets the picker find a camera app to start.
        shadowOf(AppRun.app().getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        picker.onRequestPermissionsResult(2, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        ShadowActivity.IntentForResult capture = shadowOf(picker).getNextStartedActivityForResult();
        // The capture starts with request code 1 and writes to a uri from the app's fileprovider.
        assertEquals(1, capture.requestCode);
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("rf.poputi.fileprovider", output.getAuthority());
        // the camera app writes its picture where the uri points: Pictures/<app_name>/
        File shot = new File(Environment.getExternalStorageDirectory(), output.getPath().replaceFirst("^/pictures/", "Pictures/"));
        assertEquals(picker.getString(R.string.app_name), shot.getParentFile().getName());
        // A different colour from the gallery photos marks this picture as the capture.
        write(shot, 0xff884422);
        shadowOf(picker).receiveResult(capture.intent, Activity.RESULT_OK, null);
        assertTrue(picker.isFinishing());
        ArrayList<MediaItem> attached = shadowOf(picker).getResultIntent().getParcelableArrayListExtra("attaches_return");
        // The attached item holds the capture's absolute file path.
        assertEquals(shot.getAbsolutePath(), attached.get(0).url);
        try (FileInputStream in = new FileInputStream(shot)) {
            // The saved file decodes as a bitmap, so it is a readable image.
            assertNotNull(BitmapFactory.decodeStream(in));
        }
    }

    /** The picker as ChatFragment starts it: one photo at most. */
    private static Intent pickerStart() {
        return new Intent(AppRun.app(), MediaPickerActivity.class).putExtra("cur_photos", 0).putExtra("max_photos", 1);
    }

    /** Photos saved to the device's gallery (MediaStore) in a folder; their files. */
    private static List<File> gallery(String folder, String... names) throws Exception {
        ContentResolver resolver = AppRun.app().getContentResolver();
        List<File> files = new ArrayList<>();
        for (String name : names) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            values.put(MediaStore.Images.Media.RELATIVE_PATH, folder);
            Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            // The DATA column of the new row gives its file path; the row is read once and its
            // cursor closed.
            try (Cursor c = resolver.query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
                c.moveToFirst();
                files.add(new File(c.getString(0)));
            }
            // The picture is written to the file path the row just reported.
            write(files.get(files.size() - 1), 0xff3366cc);
        }
        return files;
    }

    private static void write(File file, int color) throws Exception {
        // Parent folders are created first, since MediaStore gives the path but not the folders.
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (OutputStream out = new FileOutputStream(file)) {
            // A 64 by 48 bitmap filled with the colour is saved as a JPEG at quality 90.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }
}
