/*
 * Shows one chat conversation in a ChatKit message list and lets the user send text or an image
 * taken from the gallery or the camera. The Conversation comes from saved state or the launch
 * intent and is handed to a MessagingPresenter, which drives the screen back through the
 * MessagingView callbacks such as addMessages and notifyCanFetchLater. Outgoing input goes the
 * other way: text, images and read positions are passed to the presenter. Images go through a
 * preview dialog, are downscaled and are sent as MediaContent. Shared fields hold the shown id
 * range for ordering batches, the pending camera file path and the highest read index reported.
 */
package eu.jalvirix.hiengage.beretta.chat.chat.view.impl;

import android.Manifest;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.exifinterface.media.ExifInterface;

import com.bumptech.glide.Glide;
import com.stfalcon.chatkit.commons.ImageLoader;
import com.stfalcon.chatkit.commons.models.IMessage;
import com.stfalcon.chatkit.messages.MessageHolders;
import com.stfalcon.chatkit.messages.MessagesList;
import com.stfalcon.chatkit.messages.MessagesListAdapter;

import eu.jalvirix.hiengage.beretta.R;
import eu.jalvirix.hiengage.beretta.chat.chat.presenter.MessagingPresenter;
import eu.jalvirix.hiengage.beretta.chat.chat.util.Util;
import eu.jalvirix.hiengage.beretta.chat.chat.view.MessagingView;
import eu.jalvirix.hiengage.beretta.chat.chat.view.MessagingViewOutput;
import eu.jalvirix.hiengage.beretta.chat.chat.view.impl.chatkit_model.CustomIncomingImageMessageViewHolder;
import eu.jalvirix.hiengage.beretta.chat.chat.view.impl.chatkit_model.CustomIncomingTextMessageViewHolder;
import eu.jalvirix.hiengage.beretta.chat.chat.view.impl.chatkit_model.CustomOutcomingImageMessageViewHolder;
import eu.jalvirix.hiengage.beretta.chat.chat.view.impl.chatkit_model.CustomOutcomingTextMessageViewHolder;
import eu.jalvirix.hiengage.beretta.chat.chat.view.impl.chatkit_model.Message;
import eu.jalvirix.hiengage.beretta.chat.chat.view.impl.chatkit_model.User;
import eu.jalvirix.hiengage.beretta.chat.chatcore.ChatCore;
import eu.jalvirix.hiengage.beretta.chat.chatcore.models.Conversation;
import eu.jalvirix.hiengage.beretta.chat.chatcore.models.MediaContent;
import eu.jalvirix.hiengage.beretta.chat.chatcore.models.ParticipantInfo;
import eu.jalvirix.hiengage.beretta.chat.chatcore.models.ParticipantStatus;
import eu.jalvirix.hiengage.beretta.chat.chatcore.util.CoreUtil;
import eu.jalvirix.hiengage.beretta.utils.SnackBarHelper;
import eu.jalvirix.hiengage.beretta.view.activity.ImageViewerActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class MessagingViewImpl extends AppCompatActivity implements MessagingView,
        MessagesListAdapter.OnLoadMoreListener , TextWatcher, MessageHolders.ContentChecker<Message> {

    /**
     * Request codes for startActivityForResult; the camera permission code shares the value 1 with
     * CAMERA_REQUEST_CODE but comes back through onRequestPermissionsResult, so the two never
     * meet.
     */
    private static final int GALLERY_REQUEST_CODE = 0;
    private static final int CAMERA_REQUEST_CODE = 1;
    private static final String TAG = "MessagingViewImpl";
    private static final int PERMISSIONS_REQUEST_CAMERA = 1;

    /**
     * Runs the delayed refetch posted by notifyCanFetchLater; onDestroy clears it.
     */
    private final Handler mHandler = new Handler();

    /**
     * Sentinels: MAX_VALUE marks "nothing shown yet", and the extreme start values make the first
     * Math.min and Math.max in addMessages replace them with the batch's ids.
     */
    private long currentFirstMessageIndex = Long.MAX_VALUE;
    private long currentLastMessageIndex = Long.MIN_VALUE;

    private MessagingViewOutput mPresenter;
    private MessagesList mMessagesList;
    private MessagesListAdapter<IMessage> mMessagesAdapter;

    private Button mSendBtn;
    private TextView mErrorTextView;
    private ImageLoader mImageLoader;
    private Conversation mConversation;
    private RelativeLayout relativeLayout;

    /**
     * Type key passed to hasContentFor; it is the only content type that method recognises.
     */
    private static final byte CONTENT_TYPE_IMG = 1;
    private String mCurrentPhotoPath;

    /**
     * Starts at -1 so that a read of index 0 is still strictly higher and gets reported.
     */
    private int mMaxReadIdx = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.messaging_layout);

        // Saved state wins over intent extras so that mCurrentPhotoPath survives a recreation
        // while the camera app is in front; otherwise the camera result could not be located.
        if (savedInstanceState != null) {
            mConversation = (Conversation) savedInstanceState.getSerializable("conversation_key");
            mCurrentPhotoPath = savedInstanceState.getString("current_photo_path_key");
        } else {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                mConversation = (Conversation) extras.getSerializable("conversation_key");
            }
        }

        // finish() does not end this method, so the code below still runs with a null
        // conversation, which is why the title lookup checks mConversation again.
        if (mConversation == null) {
            Log.e(TAG, "no conversation");
            finish();
        }

        mPresenter = new MessagingPresenter(this, mConversation);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setCustomView(R.layout.action_bar_layout);
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_HOME_AS_UP);
            View v = actionBar.getCustomView();

            // The title and icon come from the other participant; without one the title falls back
            // to "Unknown name" and a fixed icon URL.
            ParticipantInfo agent = mConversation != null
                    ? CoreUtil.findOtherUserIn(mConversation)
                    : null;

            String title = agent != null
                    ? agent.getName()
                    : "Unknown name";

            ((TextView) v.findViewById(R.id.action_bar_title)).setText(title);
            ImageView iv = v.findViewById(R.id.action_bar_icon);
            iv.setVisibility(View.VISIBLE);
            String operatorIconUrl = (agent != null) ? agent.getAvatarUrl() : "https://i.imgur.com/ROz4Jgh.png";
            Glide.with(this).load(operatorIconUrl).into(iv);
        }

        // Shared by the list adapter and the preview dialog, so both load images through Glide the
        // same way.
        mImageLoader = (imageView, url, payload) -> Glide.with(MessagingViewImpl.this).load(url).into(imageView);

        mMessagesList = findViewById(R.id.messagesList);
        initAdapter();

        final EditText messageContent = findViewById(R.id.messageInput);
        messageContent.addTextChangedListener(this);
        findViewById(R.id.attachmentButton).setOnClickListener(v -> {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setItems(R.array.img_src, (dialog, which) -> {
                // Item positions follow the order of R.array.img_src: 0 picks from the gallery, 1
                // uses the camera.
                switch (which){
                    case 0:
                        Intent getIntent = new Intent(Intent.ACTION_GET_CONTENT);
                        getIntent.setType("image/*");
                        startActivityForResult(getIntent, GALLERY_REQUEST_CODE);
                        break;
                    case 1:
                        // Without the camera permission the request is made and the capture
                        // continues from onRequestPermissionsResult once it is granted.
                        if (ContextCompat.checkSelfPermission(this,
                                Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED){
                            ActivityCompat.requestPermissions(this,
                                    new String[]{Manifest.permission.CAMERA}, PERMISSIONS_REQUEST_CAMERA);
                        }else {
                            dispatchTakePictureIntent();
                        }
                        break;
                }
            });
            AlertDialog dialog = builder.create();
            dialog.show();
        });

        mSendBtn = findViewById(R.id.messageSendButton);
        relativeLayout = findViewById(R.id.relativeLayout);
        // Runs the text watcher once with null so the send button starts disabled at half opacity;
        // it must come after mSendBtn is assigned.
        onTextChanged(null, 0,0 ,0);

        mSendBtn.setOnClickListener(v -> {
                    String text = messageContent.getText().toString();
                    // Empty input is ignored, and the field is cleared only after the text has
                    // been handed to the presenter.
                    if (!TextUtils.isEmpty(text)) {
                        mPresenter.textSent(text);
                        messageContent.getText().clear();
                    }
                });

        mErrorTextView = findViewById(R.id.messagingFatalErrorMessage);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the same two keys that onCreate reads back on recreation.
        outState.putSerializable("conversation_key", mConversation);
        outState.putString("current_photo_path_key", mCurrentPhotoPath);
    }

    @Override
    protected void onDestroy() {
        // Drops any pending refetch so it cannot call the presenter after the activity is gone.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private File createImageFile() throws IOException {
        // File.createTempFile adds its own unique part between prefix and suffix, so two captures
        // within the same second still get distinct files in the app's external Pictures
        // directory.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        // Remember the path so the camera result can be read back
        mCurrentPhotoPath = image.getAbsolutePath();
        return image;
    }

    private void dispatchTakePictureIntent() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // With no camera app to handle the intent, nothing happens.
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
                Log.e(TAG, "File was not created", ex);
            }
            if (photoFile != null) {
                // The camera app gets a content URI from FileProvider rather than a raw path; the
                // authority must match a provider declared as package name plus ".provider".
                Uri photoURI = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".provider", photoFile);
                // With EXTRA_OUTPUT set, the full image is written to the file and the result
                // intent may carry no data, which is why onActivityResult rebuilds the URI from
                // mCurrentPhotoPath.
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                startActivityForResult(takePictureIntent, CAMERA_REQUEST_CODE);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch(requestCode){
            case PERMISSIONS_REQUEST_CAMERA:
                // An empty grantResults array counts as a refusal and only logs a warning.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                    dispatchTakePictureIntent();
                }else {
                    Log.w(TAG, "Manifest.permission.CAMERA was not granted");
                }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Uri selected = null;
        switch (requestCode){
            case GALLERY_REQUEST_CODE:
                // The gallery case needs the picked URI from the result intent; a cancel or a
                // missing URI leaves selected null and shows no dialog.
                if (resultCode == RESULT_OK && data != null && data.getData() != null){
                    Uri uri = data.getData();
                    selected = uri;
                }
                break;
            case CAMERA_REQUEST_CODE:
                if (resultCode == RESULT_OK){
                    // The camera case relies on the path stored by createImageFile, restored by
                    // onCreate if the activity was recreated meanwhile.
                    File imgFile = new File(mCurrentPhotoPath);
                    Uri uri = Uri.fromFile(imgFile);
                    selected = uri;
                }
                break;
        }

        if (selected != null){
            showAcceptanceDialog(selected);
        }
    }

    private void showAcceptanceDialog(final Uri imgUri){
        // The dialog cannot be cancelled, so only the send or back button closes it; only send
        // passes the image on.
        final Dialog dialog = new Dialog(this, R.style.ChatFullScreenDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.image_acceptance_dialog);

        dialog.findViewById(R.id.btn_send).
                setOnClickListener(view -> {
                    sendMessage(imgUri);
                    dialog.dismiss();
                });
        dialog.findViewById(R.id.btn_back)
                .setOnClickListener(view-> dialog.dismiss());
        dialog.show();
        // The preview is loaded after show(), through the same Glide loader the message list uses.
        mImageLoader.loadImage((ImageView)dialog.findViewById(R.id.dialog_image)
                , imgUri.toString(), null);
    }

    private void sendMessage(Uri imgUri) {
        try {
            // Compression runs before the stream is opened below, so a successful rewrite is what
            // gets sent; if it throws, the image is sent as it was.
            compressPhoto(imgUri);
        }
        catch(Exception e) {

        }
        try {
            ContentResolver cR = getContentResolver();
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            // The extension comes from the resolver's MIME type first; when that gives nothing, it
            // falls back to the URL, so a camera file named "JPEG_..._123.jpg" yields "jpg".
            String type = cR.getType(imgUri);
            String extension = mime.getExtensionFromMimeType(type);
            if (TextUtils.isEmpty(extension)) {
                extension = MimeTypeMap.getFileExtensionFromUrl(imgUri.toString());
            }
            // The open input stream is handed to the presenter inside MediaContent; any failure
            // here, such as the stream not opening, shows a snackbar and logs instead.
            mPresenter.mediaSent(
                    new MediaContent(MediaContent.MediaType.IMAGE,
                            imgUri.toString(),
                            getContentResolver().openInputStream(imgUri),
                            extension));
        } catch (Exception e) {
            SnackBarHelper.show(this, relativeLayout, getString(R.string.chat_message_send_error));
            Log.e(TAG, e.toString());
        }
    }

    private void compressPhoto(Uri imgUri) throws IOException {

        // Treats the URI's path as a local file path, as the camera's file URI provides, and
        // overwrites that file in place.
        Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), imgUri);

        Bitmap scaledBitmap = getResizedBitmap(bitmap, 1200);

        // The orientation tag is read before the file is rewritten, because Bitmap.compress writes
        // a JPEG without the original EXIF data.
        String orientation = new ExifInterface(imgUri.getPath()).getAttribute(ExifInterface.TAG_ORIENTATION);

        File file = new File(imgUri.getPath());
        file.delete();

        try (FileOutputStream out = new FileOutputStream(imgUri.getPath())){
            // JPEG at quality 90 replaces the deleted file at the same path.
            scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        catch (Exception e) {

        }

        // Copies the saved orientation back so viewers still rotate the smaller image correctly.
        if(orientation!=null){
            ExifInterface exifInterface = new ExifInterface(imgUri.getPath());
            exifInterface.setAttribute(ExifInterface.TAG_ORIENTATION, orientation);
            exifInterface.saveAttributes();
        }
    }

    private Bitmap getResizedBitmap(Bitmap image, float maxSize) {

        int width = image.getWidth();
        int height = image.getHeight();

        // The longer side is scaled to maxSize and the other keeps the aspect ratio: 4000x3000
        // with 1200 gives a ratio of 0.3 and 1200x900. Smaller images are enlarged the same way,
        // so 800x600 becomes 1200x900.
        float divider = width > height ? width : height;

        float exportRatio = maxSize / divider;

        Matrix matrix = new Matrix();
        matrix.postScale(exportRatio, exportRatio);

        Bitmap newImage = Bitmap.createBitmap(image, 0, 0, width, height, matrix, false);
        // The input bitmap is recycled, so callers must not use it after this call.
        image.recycle();
        return newImage;
    }

    private void initAdapter() {
        //We can change the default layout as follow:
        MessageHolders holders = new MessageHolders()
                .setIncomingTextHolder(CustomIncomingTextMessageViewHolder.class)
                .setIncomingImageHolder(CustomIncomingImageMessageViewHolder.class)
                .setOutcomingTextHolder(CustomOutcomingTextMessageViewHolder.class)
                .setOutcomingImageHolder(CustomOutcomingImageMessageViewHolder.class)
                .setIncomingTextLayout(R.layout.item_custom_incoming_text_msg)
                .setOutcomingTextLayout(R.layout.item_custom_outcoming_text_msg)
                .setOutcomingImageLayout(R.layout.item_custom_outcoming_img_msg)
                .setIncomingImageLayout(R.layout.item_custom_incoming_img_msg);

        // The host id tells the adapter which messages are outgoing, so each one gets the outgoing
        // or incoming holders and layouts set above.
        mMessagesAdapter = new MessagesListAdapter<>(ChatCore.getHostId(), holders, mImageLoader);
        mMessagesAdapter.setLoadMoreListener(this);
        mMessagesAdapter.setOnMessageClickListener(new MessagesListAdapter.OnMessageClickListener<IMessage>() {
            @Override
            public void onMessageClick(IMessage message) {

                //Check if it's a message of type `Message`
                if(message instanceof Message) {

                    //Cast to Message
                    Message lmessage = (Message) message;

                    //Check if it has an image
                    if(lmessage.getImageUrl() != null && !lmessage.getImageUrl().equals("")) {

                        //Extract it's URL
                        String imageURL = lmessage.getImageUrl();
                        System.out.println(imageURL);

                        //Spawn intent
                        Intent imageIntent = new Intent(getApplicationContext(), ImageViewerActivity.class);
                        // Only messages with a non-empty image URL open the viewer, which receives
                        // the URL under "URL_IMAGE".
                        imageIntent.putExtra("URL_IMAGE" , imageURL);
                        // The viewer is started from the application context rather than the
                        // activity, and Android requires FLAG_ACTIVITY_NEW_TASK for that.
                        imageIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        getApplicationContext().startActivity(imageIntent);

                    }

                }



            }
        });
        mMessagesList.setAdapter(mMessagesAdapter);
    }

    @Override
    public boolean hasContentFor(Message message, byte type) {

        // Any type other than CONTENT_TYPE_IMG reports no content.
        switch (type) {
            case CONTENT_TYPE_IMG:
                return message.getImage() != null;
        }
        return false;
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home arrow enabled by DISPLAY_HOME_AS_UP acts like the back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void addMessages(final List<eu.jalvirix.hiengage.beretta.chat.chatcore.models.Message> messages) {
        // A batch arriving after notifyConversationUnavailable restores the list and hides the
        // error text.
        mErrorTextView.setVisibility(View.GONE);
        mMessagesList.setVisibility(View.VISIBLE);

        ArrayList<IMessage> imessages = new ArrayList<>();

        for(eu.jalvirix.hiengage.beretta.chat.chatcore.models.Message m : messages) {
            //Create Message
            User user = Util.asUser(m.getSender());
            final Message msg = new Message(user, m.getBody(), m.getTimestamp(), m.getId());
            // Each Message reports its index through messageRead, which passes only new highs to
            // the presenter.
            msg.setListener(this::messageRead);
            //Extract content if it's there
            MediaContent content = m.getContent();
            if (content != null) {
                // Ready media is shown directly; otherwise a placeholder is shown first and the
                // captured msg is swapped to the real file when the content's listener fires.
                if (content.isReady()) {
                    //Get content
                    Uri mediaUri = Uri.fromFile(content.getFile());
                    msg.setImage(new Message.Image(mediaUri.toString()));
                }
                else {
                    //Set temporary image
                    Uri resourceUri = Util.resourceToUri(this,R.drawable.message_placeholder);
                    msg.setImage(new Message.Image(resourceUri.toString()));
                    //Update message once real one is ready
                    content.setListener(() -> {
                        Uri mediaUri = Uri.fromFile(content.getFile());
                        msg.setImage(new Message.Image(mediaUri.toString()));
                        mMessagesAdapter.update(msg);
                    });
                }

            }
            imessages.add(msg);
        }

        //Empty input is not expected
        if (messages.isEmpty()) {
            Log.e(TAG, "strange input");
            return;
        }

        //retrieve indexes
        long firstId = messages.get(0).getId();
        long lastId = messages.get(messages.size() - 1).getId();


        // Example: with ids 10..20 shown, a batch of 21..23 has firstId above 20 and each message
        // goes to the start as newer; a batch of 5..9 meets 20 >= 5 and is appended to the end as
        // older. The first batch always goes to the end.
        if(currentFirstMessageIndex == Long.MAX_VALUE ||
                currentLastMessageIndex >= firstId)
        {
            //First batch, or messages not newer than the ones already shown
            mMessagesAdapter.addToEnd(imessages, true);

        } else {
            //Newer messages go to the start of the adapter
            for (IMessage im : imessages) {
                im.getUser().getId().equals(ChatCore.getHostId());
                mMessagesAdapter.addToStart(im, true);
            }
        }

        //Keep track of oldest and newest message
        currentFirstMessageIndex = Math.min( currentFirstMessageIndex , firstId );
        currentLastMessageIndex =  Math.max( currentLastMessageIndex , lastId);
    }

    @Override
    public void notifySendingFailed() {
        // A short toast, unlike the snackbar shown when an image cannot be prepared for sending.
        Toast.makeText(this, R.string.chat_message_send_error, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void notifyConversationUnavailable() {
        TextView errorTextView = findViewById(R.id.messagingFatalErrorMessage);
        errorTextView.setText(R.string.chat_no_conversation);
        errorTextView.setVisibility(View.VISIBLE);
        // INVISIBLE keeps the list's layout space while the error text is shown.
        findViewById(R.id.messagesList).setVisibility(View.INVISIBLE);
    }

    @Override
    public void notifyCanFetchLater() {
        // Each call schedules one more fetch after 15 seconds, so repeated calls queue repeated
        // fetches until onDestroy clears the handler.
        mHandler.postDelayed(() ->
                mPresenter.moreMessagesRequired(), 15 * 1000); // try in 15 seconds
    }

    @Override
    public void showConversationInfo(Conversation conversation) {
        // ignoring the conversation info
    }

    @Override
    public void updateTypingState(ParticipantStatus status) {
        // ignoring the updates in the typing state
    }

    @Override
    public void updateAvailabilityState(ParticipantStatus status) {
        // ignoring the updates in the presence state
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // keys pressed
        mSendBtn.setEnabled(!TextUtils.isEmpty(s));
        mSendBtn.setAlpha(!TextUtils.isEmpty(s) ? 1.0f : 0.5f);
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onLoadMore(int page, int totalItemsCount) {
        // Page and item counts are only logged; the presenter decides which messages come next.
        Log.d(TAG, "what is page supposed to mean? " + page + " " + totalItemsCount);
        mPresenter.moreMessagesRequired();
    }

    /**
     * Only a strictly higher index is reported, so each read position goes to the presenter at
     * most once.
     */
    private void messageRead(int messageIndex) {
        // Example: reads of 3, 5 and then 4 report 3 and 5; 4 is dropped because 5 is already
        // reported.
        if (messageIndex > mMaxReadIdx) {
            mMaxReadIdx = messageIndex;
            mPresenter.messageRead(messageIndex);
        }
    }
}
