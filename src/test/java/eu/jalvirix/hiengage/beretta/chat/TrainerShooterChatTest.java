/*
 * Runs both sides of a chat in one Robolectric process by reconnecting as a different user between
 * steps. connect writes a messaging token for the user, starts a chat service for it and waits
 * until the stored chat client reports that identity. From then on, screens built with
 * ScreenFactory act as that user. settle pumps the main looper so the chat's worker threads can
 * deliver. The second test records the camera request, recreates the screen and delivers the
 * result to the new instance.
 */
package eu.jalvirix.hiengage.beretta.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import eu.jalvirix.hiengage.beretta.R;
import eu.jalvirix.hiengage.beretta.chat.chat.ScreenFactory;
import eu.jalvirix.hiengage.beretta.chat.chat.presenter.ConversationsPresenter;
import eu.jalvirix.hiengage.beretta.chat.chat.view.ConversationsView;
import eu.jalvirix.hiengage.beretta.chat.chat.view.impl.MessagingViewImpl;
import eu.jalvirix.hiengage.beretta.chat.chat.view.impl.chatkit_model.CustomIncomingTextMessageViewHolder;
import eu.jalvirix.hiengage.beretta.chat.chat.view.impl.chatkit_model.CustomOutcomingTextMessageViewHolder;
import eu.jalvirix.hiengage.beretta.chat.chatcore.ChatConfig;
import eu.jalvirix.hiengage.beretta.chat.chatcore.ChatCore;
import eu.jalvirix.hiengage.beretta.chat.chatcore.impl.ChatAPI;
import eu.jalvirix.hiengage.beretta.chat.chatcore.models.Conversation;
import eu.jalvirix.hiengage.beretta.chat.chatcore.models.ParticipantInfo;
import eu.jalvirix.hiengage.beretta.chat.chatcoreTwilio.TwilioChatServiceFactory;
import eu.jalvirix.hiengage.beretta.utils.RuntimeStorageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * A trainer and a shooter chat inside one process: each connects as TeamActivity's ScreenFactory.init
 * does, the trainer writes on the messaging screen, the shooter's team list counts it unread and his
 * messaging screen shows it as incoming.
 */
@RunWith(RobolectricTestRunner.class)
public class TrainerShooterChatTest {

    /**
     * Robolectric hands each test its own application instance.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Holds every factory that connect creates, in connect order: the trainer first, then the
     * shooter in the first test.
     */
    private final List<TwilioChatServiceFactory> factories = new ArrayList<>();
    /**
     * Unread counts in the order updateConversation reports them; the test waits for a 1 after the
     * trainer writes and then expects the latest value to be 0.
     */
    private final List<Integer> shooterUnread = new ArrayList<>();
    /**
     * Kept in a field, so the presenter stays referenced after construction while settle runs.
     */
    private ConversationsPresenter team;

    @Test
    public void messageFromTrainerReachesShooter() {
        // The ids "101" and "202" are the identities that connect puts into the token, so the
        // conversation's participants match the connected chat users.
        ParticipantInfo trainer = new ParticipantInfo("101", "Trainer", "");
        ParticipantInfo shooter = new ParticipantInfo("202", "Shooter", "");
        // The static provider returns both participants whatever it is asked, and it is set before
        // connect so either id can be resolved.
        ChatAPI.setUsersListProvider(s -> Arrays.asList(trainer, shooter));
        // as TrainerAdapter/ShooterAdapter build it for the chat button
        Conversation conversation = new Conversation(Arrays.asList(trainer, shooter), 0);

        // The trainer connects first, so the messaging screen below is opened as user 101.
        connect("101");
        MessagingViewImpl trainerScreen = Robolectric.buildActivity(MessagingViewImpl.class,
                ScreenFactory.getMessagingScreen(app, conversation)).setup().get();
        // A condition that is never true runs all 100 rounds: each round moves the looper on by 20
        // ms and sleeps 10 ms, about one second of real time for the screen to load.
        settle(() -> false);
        ((EditText) trainerScreen.findViewById(R.id.messageInput)).setText("Ciao");
        trainerScreen.findViewById(R.id.messageSendButton).performClick();
        // Waits until the sent message is the only row in the list.
        settle(() -> rowCount(trainerScreen) == 1);
        assertTrue(row(trainerScreen) instanceof CustomOutcomingTextMessageViewHolder);

        // The stored chat client is replaced by the shooter's before the presenter is built, so
        // the presenter sees the conversation from his side.
        connect("202");
        team = new ConversationsPresenter(new ConversationsView() {
            public void showConversations(List<Conversation> conversations) { }
            public void showConversationsError() { }
            public void updateConversation(Conversation c) { shooterUnread.add(c.getUnreadMessages()); }
        });
        // Only updateConversation records anything; the trainer's single message should show as
        // one unread message.
        settle(() -> shooterUnread.contains(1));

        MessagingViewImpl shooterScreen = Robolectric.buildActivity(MessagingViewImpl.class,
                ScreenFactory.getMessagingScreen(app, conversation)).setup().get();
        // Opening the conversation should mark it read, so this waits for one row and a latest
        // unread count of 0.
        settle(() -> rowCount(shooterScreen) == 1 && shooterUnread.get(shooterUnread.size() - 1) == 0);
        RecyclerView.ViewHolder row = row(shooterScreen);
        assertTrue(row instanceof CustomIncomingTextMessageViewHolder);
        assertEquals("Ciao", ((TextView) row.itemView.findViewById(R.id.messageText)).getText().toString());
        // settle does not fail when its condition never holds, so these asserts are what catch a
        // timeout.
        assertEquals(0, (int) shooterUnread.get(shooterUnread.size() - 1));
    }

    /**
     * The screen is recreated while the camera app is in front (as on a rotation); the photo it
     * returns is still offered for sending.
     */
    @Test
    public void cameraPhotoSurvivesRecreation() {
        ParticipantInfo trainer = new ParticipantInfo("101", "Trainer", "");
        ParticipantInfo shooter = new ParticipantInfo("202", "Shooter", "");
        ChatAPI.setUsersListProvider(s -> Arrays.asList(trainer, shooter));
        connect("101");
        // Granting the permission up front means the camera choice goes straight to the capture
        // request.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // FileProvider keeps the folders of an earlier test's app in a static cache.
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        // A made-up camera activity is registered for ACTION_IMAGE_CAPTURE so the package manager
        // resolves the capture intent; it is only recorded, never run.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "camera.app";
        camera.activityInfo.name = "camera.app.Capture";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        ActivityController<MessagingViewImpl> screen = Robolectric.buildActivity(MessagingViewImpl.class,
                ScreenFactory.getMessagingScreen(app, new Conversation(Arrays.asList(trainer, shooter), 0))).setup();
        settle(() -> false);
        screen.get().findViewById(R.id.attachmentButton).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        // The dialog item at position 1 leads to the capture request, which Robolectric records
        // instead of starting.
        Intent capture = shadowOf(screen.get()).getNextStartedActivityForResult().intent;

        // recreate destroys the activity and builds a new instance, as a rotation does;
        // screen.get() now returns the new one.
        screen.recreate();
        // The result has no data intent, so the new instance can find the photo only through what
        // it kept across recreation.
        shadowOf(screen.get()).receiveResult(capture, Activity.RESULT_OK, null);
        // The send button inside the latest dialog shows that the photo is offered for sending.
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.btn_send) != null);
    }

    /** What ScreenFactory's constructor does, with the chat token the start stores. */
    private void connect(String userId) {
        // Builds a token of base64url header, payload and an empty signature, with no padding, so
        // it ends in "."; the payload's grants.identity carries the user id.
        String payload = "{\"grants\":{\"identity\":\"" + userId + "\"}}";
        Base64.Encoder b64 = Base64.getUrlEncoder().withoutPadding();
        RuntimeStorageManager.getInstance().setMessagingToken(b64.encodeToString("{\"alg\":\"none\"}".getBytes(StandardCharsets.UTF_8))
                + "." + b64.encodeToString(payload.getBytes(StandardCharsets.UTF_8)) + ".");
        TwilioChatServiceFactory factory = new TwilioChatServiceFactory(app, userId, new ChatConfig());
        factories.add(factory);
        ChatCore.initialize(app, userId, factory);
        factory.getNotificationService().register(userId, "fcm-" + userId);
        // Waits until the shared stored client reports this user's identity, so a reconnect has
        // replaced the earlier user's client.
        settle(() -> RuntimeStorageManager.getInstance().getChatClient() != null
                && userId.equals(RuntimeStorageManager.getInstance().getChatClient().getMyUser().getIdentity()));
    }

    /**
     * Counts every item the adapter holds, not only the rows that are laid out.
     */
    private static int rowCount(MessagingViewImpl screen) {
        return ((RecyclerView) screen.findViewById(R.id.messagesList)).getAdapter().getItemCount();
    }

    /**
     * Returns null when position 0 is not laid out, and the instanceof checks then fail.
     */
    private static RecyclerView.ViewHolder row(MessagingViewImpl screen) {
        return ((RecyclerView) screen.findViewById(R.id.messagesList)).findViewHolderForAdapterPosition(0);
    }

    /** Runs the main looper (the chat's worker threads post back to it) until the condition holds. */
    private static void settle(BooleanSupplier done) {
        // Stops as soon as the condition holds; otherwise it runs up to 100 rounds and returns
        // without failing.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        // A final idle runs whatever the worker threads posted during the last sleep.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
