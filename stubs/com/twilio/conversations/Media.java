package com.twilio.conversations;

import java.io.File;

/**
 * Stands in for the Twilio Conversations SDK's message attachment: the in-process store keeps the
 * bytes in a file, and the temporary content URL is that file's URL.
 */
public class Media {

    private final File mFile;

    Media(File file) {
        mFile = file;
    }

    public long getSize() {
        return mFile.length();
    }

    /**
     * This gives a local file URL that never expires, unlike the SDK's expiring HTTPS link.
     */
    public void getTemporaryContentUrl(CallbackListener<String> listener) {
        ChatStore.post(() -> listener.onSuccess(mFile.toURI().toString()));
    }
}
