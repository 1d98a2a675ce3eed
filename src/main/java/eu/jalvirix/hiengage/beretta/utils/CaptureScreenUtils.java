/*
 * Run through execute with one View. doInBackground names the file from the current time in
 * milliseconds and has the main thread render the view into a bitmap. It then compresses the
 * bitmap into the file, asks the media scanner to index it and hands the path to onPostExecute.
 * Any exception along the way becomes a null path, which onPostExecute turns into onError.
 */
package eu.jalvirix.hiengage.beretta.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.concurrent.FutureTask;

/**
 * Renders a View on the main thread and writes it as a PNG under Pictures/ShootingData off the
 * main thread, then reports the saved path, or the error, to the listener.
 */
public class CaptureScreenUtils extends AsyncTask<View, Void, String> {

    private ShareListener listener;
    private static String folderName = "ShootingData";

    public enum CaptureType {
        DEFAULT_PATH,
        GALLERY
    }

    /**
     * Callbacks run on the main thread from onPostExecute; with a non-null listener exactly one of
     * them fires per run.
     */
    public interface ShareListener{
        void onImageShared(String path);
        void onError();
    }

    public CaptureScreenUtils(ShareListener listener) {
        this.listener = listener;
    }

    /* Checks if external storage is available for read and write */
    private boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }
        return false;
    }

    private String saveImage(View view) {
        String timestamp = String.valueOf(Calendar.getInstance().getTimeInMillis());
        final String imageName = timestamp + ".png";
        String dirLocation = "";

        try {
            dirLocation = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString();
            isExternalStorageWritable();
            File folder = new File(dirLocation, folderName);
            if (!folder.exists()) {
                // mkdirs also creates any missing parent folders; if it fails, opening the file
                // below throws and the method returns null.
                folder.mkdirs();
            }
            File imgFile = new File(folder, imageName);
            FileOutputStream fos = new FileOutputStream(imgFile);
            // The view is measured and drawn on the main thread; only the file is written here.
            FutureTask<Bitmap> drawing = new FutureTask<>(() -> loadBitmapFromView(view));
            new Handler(Looper.getMainLooper()).post(drawing);
            // get blocks this worker thread until the main thread has run the task. An exception
            // thrown while drawing arrives here wrapped in ExecutionException and leads to the
            // null return.
            Bitmap bitmap = drawing.get();
            bitmap.compress(Bitmap.CompressFormat.PNG, 70, fos);
            fos.flush();
            fos.close();
            // Asks for the file to be indexed before the path is handed on, so gallery apps can
            // list the new image.
            galleryAddPic(view.getContext(), imgFile.getAbsolutePath());
            return imgFile.getAbsolutePath();
        } catch (Exception exc) {
            Log.e("Error saving image", String.valueOf(exc.getMessage()));
            return null;
        }
    }

    private void galleryAddPic(Context context, String absolutePath) {
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        File f = new File(absolutePath);
        Uri contentUri = Uri.fromFile(f);
        intent.setData(contentUri);
        context.sendBroadcast(intent);
    }

    public static Bitmap loadBitmapFromView(View v) {
        // Re-measures at the view's current measured size with EXACTLY, then draws at its laid-out
        // width and height. A view with no size yet gives zero dimensions, and createBitmap throws
        // on those.
        v.measure(View.MeasureSpec.makeMeasureSpec(v.getMeasuredWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(v.getMeasuredHeight(), View.MeasureSpec.EXACTLY));
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        // Shifting by the negative scroll offset puts the visible, scrolled content at the
        // bitmap's origin.
        c.translate(-v.getScrollX(), -v.getScrollY());
        v.draw(c);
        return b;
    }

    @Override
    protected void onPreExecute() {

    }

    @Override
    protected String doInBackground(View... views) {
        // Only the first view is captured, so execute must be given at least one.
        return saveImage(views[0]);
    }

    @Override
    protected void onPostExecute(String path) {
        if (listener != null) {
            if (path != null) {
                listener.onImageShared(path);
            } else {
                listener.onError();
            }
        }
    }

}
