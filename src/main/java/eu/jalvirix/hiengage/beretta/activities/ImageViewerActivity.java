/*
 * A full-screen viewer for a local image whose URI string arrives as an intent extra. The file is
 * decoded, rotated to match its EXIF orientation and shown in a pinch-to-zoom view. The decoded
 * bitmap is then bound to the save button. Saving writes a JPEG copy to a ShootingData folder
 * under the public Pictures directory, named by the current time, and broadcasts a media scan for
 * that file.
 */
package eu.jalvirix.hiengage.beretta.activities;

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
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.ortiz.touchview.TouchImageView;

import eu.jalvirix.hiengage.beretta.R;
import eu.jalvirix.hiengage.beretta.utils.MessageUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageViewerActivity extends AppCompatActivity {

    /**
     * Extras key. Its value is a URI string, and only the path part is used to read the file.
     */
    public static final String PARAM_URL_IMAGE = "URL_IMAGE";

    private TouchImageView imageView;
    private RelativeLayout saveButton;
    private CoordinatorLayout coordinatorLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before setContentView, because requestWindowFeature fails once content has been
        // added.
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
        // Without a URL, nothing is shown and the save button gets no listener.
        if (imageUrl != null) {
            showImage(imageUrl);
        }
    }

    private void showImage(String imageUrl){

        imageUrl = Uri.parse(imageUrl).getPath();
        // Orientation is read separately from the EXIF data and applied by rotateBitmap below.
        int orientation = getPhotoOrientation(imageUrl);
        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
        bmOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
        Bitmap bitmap = BitmapFactory.decodeFile(imageUrl, bmOptions);
        // If decoding fails, the method returns before a save listener is attached.
        if (bitmap == null) {
            return;
        }

        if (orientation != 0) {
            bitmap = rotateBitmap(bitmap, orientation);
        }

        imageView.setImageBitmap(bitmap);

        // The listener captures the rotated bitmap, so the saved file matches what is displayed.
        setSaveButtonListener(bitmap);
    }

    private void setSaveButtonListener(Bitmap bitmap) {
        saveButton.setOnClickListener(view -> {
            // The button is re-enabled in both the success and the IOException branch.
            saveButton.setEnabled(false);
            final String extStorageDirectory = Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_PICTURES).toString();
            File folder = new File(extStorageDirectory, "ShootingData");

            if (!folder.exists())
                folder.mkdirs();

            // The name is the current time in milliseconds, so successive saves get distinct names
            // unless two fall in the same millisecond.
            String filename = System.currentTimeMillis()+".jpg";

            try(FileOutputStream out = new FileOutputStream(extStorageDirectory + "/ShootingData/" + filename)){


                // JPEG at quality 90 out of 100. The stream is closed by try-with-resources.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                MessageUtils.showSnackBar(this, coordinatorLayout, getString(R.string.image_saved, "ShootingData/" + filename), Toast.LENGTH_SHORT);
                saveButton.setEnabled(true);

            }catch (IOException e){
                saveButton.setEnabled(true);
               MessageUtils.showSnackBar(this, coordinatorLayout, getString(R.string.image_not_saved), Toast.LENGTH_SHORT);
            }

            // Asks the media scanner to index the new file so gallery apps can list it.
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            intent.setData(Uri.fromFile(new File(extStorageDirectory + "/ShootingData/" + filename)));
            getApplicationContext().sendBroadcast(intent);
        });
    }

    private void hideStatusBar() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    private int getPhotoOrientation(String imagePath) {

        // Stays 0 for a normal or missing tag, any other orientation value such as the flipped
        // ones, and any failure while reading.
        int rotate = 0;
        try {

            File imageFile = new File(imagePath);

            ExifInterface exif = new ExifInterface(
                    imageFile.getAbsolutePath());
            int orientation = exif.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);

            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotate = 270;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotate = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotate = 90;
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rotate;
    }

    private Bitmap rotateBitmap(Bitmap source, int angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);

        // Applies the rotation with filtering. For 90 and 270 degrees the result's width and
        // height are swapped relative to the source.
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

}
