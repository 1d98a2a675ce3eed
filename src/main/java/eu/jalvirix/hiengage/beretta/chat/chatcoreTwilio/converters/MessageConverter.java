/*
 * Converts Twilio Conversations messages into chat-core Message models. The first attached media
 * item is treated as an image and mapped to a JPEG file in the app's external pictures directory.
 * If that file is new, its bytes are downloaded in the background and the MediaContent is marked
 * ready on the main thread afterwards; otherwise it is ready at once. Messages without a known
 * author, without a date, or with neither body nor media become null, and the list conversion
 * skips them.
 */
package eu.jalvirix.hiengage.beretta.chat.chatcoreTwilio.converters;

import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.twilio.conversations.CallbackListener;
import com.twilio.conversations.Media;
import com.twilio.util.ErrorInfo;

import eu.jalvirix.hiengage.beretta.chat.chatcore.ChatCore;
import eu.jalvirix.hiengage.beretta.chat.chatcore.impl.UserListProviderService;
import eu.jalvirix.hiengage.beretta.chat.chatcore.models.MediaContent;
import eu.jalvirix.hiengage.beretta.chat.chatcore.models.Message;
import eu.jalvirix.hiengage.beretta.chat.chatcore.models.ParticipantInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.nio.channels.Channels;
import java.nio.channels.ReadableByteChannel;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * converter from the Twilio impl to chatcore impl
 */

public class MessageConverter {

    private static final String TAG = MessageConverter.class.getSimpleName();

    public static Message getMessage(com.twilio.conversations.Message message, UserListProviderService userListProviderService) {
        MediaContent mediaContent = null;
        List<Media> mediaList = message.getAttachedMedia();
        // Only the first media item is used, and any further attachments are ignored.
        if (mediaList.size() > 0) {
            Log.d(TAG, "media size: " + mediaList.get(0)
                    .getSize());
            Media media = mediaList.get(0);

            try {
                File file = createImageFile(message.getConversationSid(), message.getSid());
                MediaContent finalMediaContent = new MediaContent(MediaContent.MediaType.IMAGE, file.getName(), file);
                mediaContent = finalMediaContent;

                // in case if file already exists do not download it!
                if (file.createNewFile()) {
                    media.getTemporaryContentUrl(new CallbackListener<String>() {
                        @Override
                        public void onSuccess(String mediaUri) {
                            // A new single-thread executor for each media item keeps the blocking
                            // network copy off the callback thread.
                            ExecutorService pool = Executors.newSingleThreadExecutor();
                            Handler mainThread = new Handler(Looper.getMainLooper());
                            pool.execute(() -> {
                                try {
                                    Log.d(TAG, "media url: " + mediaUri);
                                    URL url = new URL(mediaUri);
                                    try (ReadableByteChannel rbc = Channels.newChannel(url.openStream());
                                         FileOutputStream fos = new FileOutputStream(file)) {
                                        // Copies up to Long.MAX_VALUE bytes starting at position
                                        // 0, in practice the whole stream, over the empty
                                        // placeholder.
                                        fos.getChannel()
                                                .transferFrom(rbc, 0, Long.MAX_VALUE);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    // drop the incomplete file so it is not marked ready and is fetched again later
                                    file.delete();
                                }
                                // Readiness is set on the main looper and only if the file
                                // survived, so a failed download leaves the content not ready.
                                mainThread.post(() -> {
                                    if (file.exists()) {
                                        finalMediaContent.setReady(true);
                                    }
                                });
                            });
                        }

                        @Override
                        public void onError(ErrorInfo errorInfo) {
                            // If the media URL cannot be fetched, the empty file is removed so a
                            // later conversion fetches it again.
                            Log.d(TAG, "TPCS not registered. Error: " + errorInfo.getMessage());
                            file.delete();
                        }
                    });
                } else {
                    // An existing file is taken as complete; its size and content are not checked.
                    finalMediaContent.setReady(true);
                }
            } catch (Exception e) {
                // A failure while setting up the file or requesting the URL drops the media. The
                // message is still returned if it has a body.
                mediaContent = null;
                Log.e(TAG, "Media content error", e);
            }
        }
        String body = message.getBody();
        ParticipantInfo author = userListProviderService.getParticipant(message.getAuthor());
        Date date = message.getDateCreatedAsDate();
        // For example, an image-only message with a null body passes when the media setup
        // succeeded, while a text message whose author lookup returns null is rejected.
        if ((body != null || mediaContent != null) && author != null && date != null) {
            return new Message(author, body, mediaContent, date, message.getMessageIndex());
        } else {
            Log.e(TAG, "bad message");
            return null;
        }
    }

    private static File createImageFile(String conversationSid, String messageSid) {
        // With conversation SID C and message SID M, the path is <pictures dir>/JPEG_C_M.jpg, so
        // each message maps to one stable file across runs.
        String sid = "/JPEG_" + conversationSid + "_" + messageSid;
        File mStorageDir = ChatCore.getContext()
                .getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        return new File(mStorageDir + sid + ".jpg");
    }

    public static ArrayList<Message> getChatCoreMessages(List<com.twilio.conversations.Message> twilioMessages, UserListProviderService userListProviderService) {
        ArrayList<Message> messages = new ArrayList<>();
        // The input order is kept and rejected messages are skipped, so an empty or all-invalid
        // input yields an empty list.
        for (com.twilio.conversations.Message message : twilioMessages) {
            Log.v(TAG, "message index " + message.getMessageIndex() + "text " + message.getBody());
            Message chatCoreMessage = getMessage(message, userListProviderService);
            if (chatCoreMessage != null) {
                messages.add(chatCoreMessage);
            }
        }
        return messages;
    }
}
