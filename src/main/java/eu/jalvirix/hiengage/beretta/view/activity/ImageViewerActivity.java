/*
 * Shows a local image full screen in a pinch-to-zoom view and lets the user save a copy to the
 * public Pictures folder. The image path comes from the PARAM_URL_IMAGE extra. The file is decoded
 * and rotated by its EXIF orientation before display. The save button is wired only after a
 * successful decode, and it writes that same rotated bitmap as a JPEG. It then asks the media
 * scanner to index the new file.
 */
package eu.jalvirix.hiengage.beretta.view.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.ortiz.touchview.TouchImageView;

import eu.jalvirix.hiengage.beretta.R;
import eu.jalvirix.hiengage.beretta.utils.SnackBarHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageViewerActivity extends AppCompatActivity {

    /**
     * Intent extra key for the image URI string; without it, or with no extras, nothing is shown
     * and the save button gets no listener.
     */
    public static final String PARAM_URL_IMAGE = "URL_IMAGE";

    private TouchImageView imageView;
    private RelativeLayout saveButton;
    private CoordinatorLayout coordinatorLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because Android rejects requestWindowFeature once
        // content has been added.
        hideStatusBar();
        setContentView(R.layout.activity_image_viewer);

        imageView = findViewById(R.id.imageViewerWithPinchToZoom);
        saveButton = findViewById(R.id.saveButton);
        coordinatorLayout = findViewById(R.id.coordinatorLayout);

        Bundle bundle = getIntent().getExtras();

        String imageUrl = null;
        if (bundle != null) {
            imageUrl = bundle.getString(PARAM_URL_IMAGE);
        }

        if (imageUrl != null) {
            showImage(imageUrl);
        }
    }

    private void showImage(String imageUrl) {

        String imagePath = Uri.parse(imageUrl).getPath();
        int rotationAngle = getPhotoOrientation(imagePath);

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        Bitmap toScaleBitmap = BitmapFactory.decodeFile(imagePath, options);
        // decodeFile returns null for a missing or undecodable file; returning here leaves the
        // view empty and the save button inert.
        if (toScaleBitmap == null)
            return;

        if (rotationAngle != 0)
            toScaleBitmap = rotateBitmap(toScaleBitmap, rotationAngle);

        imageView.setImageBitmap(toScaleBitmap);

        // The listener captures the rotated bitmap, so the saved JPEG keeps the orientation seen
        // on screen.
        setSaveButtonListener(toScaleBitmap);
    }

    private void setSaveButtonListener(Bitmap toScaleBitmap) {

        saveButton.setOnClickListener(v -> {
            // The button is disabled during the write and re-enabled on both the success and the
            // IOException path.
            saveButton.setEnabled(false);
            String pathExternalPublicDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString();
            File fileDirectory = new File(pathExternalPublicDir, "ShootingData");

            if (!fileDirectory.exists()) {
                fileDirectory.mkdirs();
            }

            // The file is named from the current time in milliseconds plus ".jpg", inside
            // ShootingData under Pictures.
            String imageName = System.currentTimeMillis() + ".jpg";
            // Try-with-resources closes the stream after compressing at JPEG quality 90.
            try (FileOutputStream stream = new FileOutputStream(pathExternalPublicDir + "/ShootingData/" + imageName)) {
                toScaleBitmap.compress(Bitmap.CompressFormat.JPEG, 90, stream);
                SnackBarHelper.show(ImageViewerActivity.this, coordinatorLayout, getString(R.string.image_saved, "ShootingData/" + imageName));
                saveButton.setEnabled(true);
            } catch (IOException e) {
                saveButton.setEnabled(true);
                SnackBarHelper.show(ImageViewerActivity.this, coordinatorLayout, getString(R.string.image_not_saved));
            }

            // The scan broadcast makes gallery apps index the new file.
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri contentUri = Uri.fromFile(new File(pathExternalPublicDir + "/ShootingData/" + imageName));
            mediaScanIntent.setData(contentUri);
            this.getApplicationContext().sendBroadcast(mediaScanIntent);
        });
    }

    private void hideStatusBar() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * Only the 90, 180 and 270 EXIF rotations map to angles. Any other orientation value, a
     * missing tag or any exception while reading gives 0, and then no rotation is applied.
     */
    private int getPhotoOrientation(String realPath) {
        int rotation = 0;

        try {
            // Get the orientation of the photo, if available
            File imageFile = new File(realPath);
            ExifInterface exif = new ExifInterface(
                    imageFile.getAbsolutePath());
            int orientation = exif.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);

            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotation = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotation = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotation = 270;
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rotation;
    }

    private Bitmap rotateBitmap(Bitmap source, int angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        // Creates a new bitmap with filtering; a 90 or 270 degree turn swaps the dimensions, e.g.
        // 4000x3000 becomes 3000x4000.
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(),
                matrix, true);
    }
}
