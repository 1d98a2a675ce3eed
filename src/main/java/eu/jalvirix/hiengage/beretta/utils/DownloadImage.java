/*
 * Copies the file at a URL into a local File on a background thread. If a MediaContent was
 * attached, it is marked ready once the file exists.
 */
package eu.jalvirix.hiengage.beretta.utils;

import android.os.AsyncTask;

import eu.jalvirix.hiengage.beretta.chat.chatcore.models.MediaContent;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.nio.channels.Channels;
import java.nio.channels.ReadableByteChannel;

public class DownloadImage extends AsyncTask<Object, Object, Object> {
    private final File fileOutput;
    private final String requestUrl;
    private MediaContent finalMediaContent;
    private Boolean isMediaContent = false;

    public DownloadImage(String requestUrl, File fileOutput) {
        this.requestUrl = requestUrl;
        this.fileOutput = fileOutput;
    }

    public void addMediaContent(MediaContent mediaContent) {
        this.finalMediaContent = mediaContent;
        this.isMediaContent = true;
    }

    @Override
    protected Object doInBackground(Object... objects) {
        // Set only after both the URL stream and the output file have opened, so a failure to
        // connect never deletes a file that was already there.
        boolean fileOpened = false;
        try {
            URL url = new URL(requestUrl);
            try (ReadableByteChannel rbc = Channels.newChannel(url.openStream());
                 FileOutputStream fileOutputStream = new FileOutputStream(fileOutput)) {
                fileOpened = true;
                // With a blocking source, transferFrom keeps copying until the stream ends;
                // Long.MAX_VALUE only removes any size cap.
                fileOutputStream.getChannel().transferFrom(rbc, 0, Long.MAX_VALUE);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            if (fileOpened) {
                fileOutput.delete();
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Object o) {
        // Runs on the main thread; addMediaContent must have been called before the task finishes
        // for the content to be marked.
        if (isMediaContent && fileOutput.exists()) {
            finalMediaContent.setReady(true);
        }
    }
}
