/*
 * Runs a capture-or-pick flow with no screen of its own and then a crop. A launch method starts it
 * with an option extra, onCreate fires the camera or gallery request, and onActivityResult sends
 * each answer on by request code: camera and gallery images go to cropImage, and the UCrop answer
 * goes back to the caller. fileName is the one piece of shared state. It is set once per flow,
 * kept across recreation through the saved state, and names both the camera output and the crop
 * destination.
 */
package eu.jalvirix.hiengage.beretta.view.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.yalantis.ucrop.UCrop;

import eu.jalvirix.hiengage.beretta.R;
import eu.jalvirix.hiengage.beretta.utils.GenericUtils;

import java.io.File;

/**
 * Picks a profile image from the camera or the gallery and lets the user crop it square. It has
 * no view of its own: it is started for a result through launchCameraIntent or
 * launchGalleryIntent and returns RESULT_OK with the cropped image's file Uri under "path".
 */
public class ImagePickerActivity extends AppCompatActivity {

    /**
     * Intent extra key whose value is one of the two request codes below, so these codes also tell
     * onCreate which inner request to start.
     */
    private static final String EXTRA_IMAGE_PICKER_OPTION = "image_picker_option";
    /**
     * These two codes are reused for the inner requests, and onActivityResult can only route
     * correctly while they differ from UCrop.REQUEST_CROP.
     */
    private static final int REQUEST_IMAGE_CAPTURE = 0;
    private static final int REQUEST_GALLERY_IMAGE = 1;
    /**
     * Largest side in pixels of the cropped result; for example, a 3000x3000 crop is scaled down
     * to 1000x1000.
     */
    private static final int IMAGE_SIZE = 1000;

    /**
     * Built as "<current millis>.jpg" so each flow gets its own cache file name.
     */
    private String fileName;

    /**
     * The callbacks match the dialog items by position: take photo, gallery, remove.
     */
    public interface PickerOptionListener {
        void onTakeCameraSelected();

        void onChooseGallerySelected();

        void onRemoveImageSelected();
    }

    /**
     * Asks whether to take a photo, choose one from the gallery or remove the current one.
     */
    public static void showImagePickerOptions(Context context, PickerOptionListener listener) {
        // The order of this array sets which index calls which listener method in the click
        // handler below.
        String[] options = {context.getString(R.string.image_picker_take_photo),
                context.getString(R.string.image_picker_choose_gallery),
                context.getString(R.string.image_picker_remove)};
        new AlertDialog.Builder(context)
                .setTitle(R.string.image_picker_title)
                .setItems(options, (dialog, which) -> {
                    // Index 0 means camera and 1 means gallery; any other index, here only 2,
                    // means remove.
                    if (which == 0) listener.onTakeCameraSelected();
                    else if (which == 1) listener.onChooseGallerySelected();
                    else listener.onRemoveImageSelected();
                })
                .show();
    }

    /**
     * The caller's requestCode only labels the answer the caller gets back; inside, the picker
     * uses its own codes.
     */
    public static void launchCameraIntent(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, ImagePickerActivity.class);
        intent.putExtra(EXTRA_IMAGE_PICKER_OPTION, REQUEST_IMAGE_CAPTURE);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void launchGalleryIntent(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, ImagePickerActivity.class);
        intent.putExtra(EXTRA_IMAGE_PICKER_OPTION, REQUEST_GALLERY_IMAGE);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation an inner camera, gallery or crop request is already running, so starting
        // one again would open a second picker; fileName comes back through
        // onRestoreInstanceState.
        if (savedInstanceState != null)
            return;
        fileName = System.currentTimeMillis() + ".jpg";
        // With no option extra the default is REQUEST_GALLERY_IMAGE, so any start without the
        // extra opens the gallery.
        if (getIntent().getIntExtra(EXTRA_IMAGE_PICKER_OPTION, REQUEST_GALLERY_IMAGE) == REQUEST_IMAGE_CAPTURE) {
            Intent takePicture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // EXTRA_OUTPUT makes the camera app write the full image to this Uri, which is why the
            // capture answer later ignores the returned Intent.
            takePicture.putExtra(MediaStore.EXTRA_OUTPUT, GenericUtils.getCacheImagePath(this, fileName));
            // Without the write grant the camera app could not write to the app's Uri.
            takePicture.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            startActivityForResult(takePicture, REQUEST_IMAGE_CAPTURE);
        } else {
            Intent pickPhoto = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(pickPhoto, REQUEST_GALLERY_IMAGE);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The key must match the one read in onRestoreInstanceState.
        outState.putString("fileName", fileName);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        fileName = savedInstanceState.getString("fileName");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A non-OK answer at any step, such as backing out of the camera, gallery or crop, cancels
        // the whole flow.
        if (resultCode != RESULT_OK) {
            setResult(RESULT_CANCELED);
            finish();
        } else if (requestCode == REQUEST_IMAGE_CAPTURE) {
            // The photo's location is rebuilt from fileName because the capture answer may carry
            // no data when EXTRA_OUTPUT was given.
            cropImage(GenericUtils.getCacheImagePath(this, fileName));
        } else if (requestCode == REQUEST_GALLERY_IMAGE && data != null && data.getData() != null) {
            cropImage(data.getData());
        } else if (requestCode == UCrop.REQUEST_CROP && data != null) {
            Intent result = new Intent();
            result.putExtra("path", UCrop.getOutput(data));
            setResult(RESULT_OK, result);
            finish();
        } else {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    /**
     * The crop writes a file in the app cache, so the returned Uri is a plain file Uri.
     */
    private void cropImage(Uri source) {
        // The destination is built from the same fileName, so one flow writes one cache file name.
        Uri destination = Uri.fromFile(new File(getCacheDir(), fileName));
        // The 1:1 ratio forces a square crop, and start(this) launches the crop screen with
        // UCrop.REQUEST_CROP, whose answer lands in onActivityResult.
        UCrop.of(source, destination)
                .withAspectRatio(1, 1)
                .withMaxResultSize(IMAGE_SIZE, IMAGE_SIZE)
                .start(this);
    }
}
