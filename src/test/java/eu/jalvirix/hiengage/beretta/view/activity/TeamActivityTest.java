/*
 * Drives TeamActivity from both sides of a trainer link against a BackendServer started for each
 * test. The private signIn helper stores what the screen reads: username, tokens and trainer flag
 * in Session, and user id, e-mail and a messaging token in RuntimeStorageManager. Each test signs
 * in first, builds the activity and then either waits for one list row, lays the list out and acts
 * on that row, or fills a dialog and checks the toast. tearDown destroys the ScreenFactory
 * singleton before stopping the server, so the next test starts without it.
 */
package eu.jalvirix.hiengage.beretta.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import eu.jalvirix.hiengage.beretta.R;
import eu.jalvirix.hiengage.beretta.auth.AuthResponse;
import eu.jalvirix.hiengage.beretta.auth.Session;
import eu.jalvirix.hiengage.beretta.chat.chat.ScreenFactory;
import eu.jalvirix.hiengage.beretta.chat.chat.view.impl.MessagingViewImpl;
import eu.jalvirix.hiengage.beretta.model.remote.repo.NotificationsRepo;
import eu.jalvirix.hiengage.beretta.utils.RuntimeStorageManager;
import standin.backend.BackendServer;

/**
 * The team screen signed in as the seed shooter (his trainer, a message to him on the chat opened
 * from the row; the chat token comes from the stand-in) and as the seed
 * trainer (his trainee and the trainee's journal).
 */
@RunWith(RobolectricTestRunner.class)
public class TeamActivityTest {

    private Application app;
    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        backend = new BackendServer();
        System.setProperty("beretta.baseUrl", backend.start(0));
    }

    @After
    public void tearDown() {
        ScreenFactory.destroySingleton();
        backend.stop();
    }

    /** Signs in and keeps what the start keeps: tokens, trainer flag, user id, e-mail and chat token. */
    private void signIn(String email, String password, String userId, boolean trainer) {
        AuthResponse auth = StandIn.signIn(app, email, password);
        Session session = Session.getInstance(app);
        session.setUsername(email);
        session.setAuthToken(auth.getAuthToken());
        session.setRefreshToken(auth.getRefreshToken());
        session.setTrainer(trainer);
        RuntimeStorageManager storage = RuntimeStorageManager.getInstance();
        storage.setUserID(userId);
        storage.setUserEmail(email);
        // blockingGet waits on the test thread for the token; if the call fails it throws, and
        // signIn and the test fail with it.
        storage.setMessagingToken(NotificationsRepo.getInstance(app).getTwilioToken().blockingGet().response.token);
    }

    /**
     * Measures and lays the list out at 1000x2000 so that position 0 is bound; otherwise
     * findViewHolderForAdapterPosition returns null and itemView throws.
     */
    private static View row(RecyclerView list) {
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        return list.findViewHolderForAdapterPosition(0).itemView;
    }

    @Test
    public void shooterSeesHisTrainerAndWritesToHim() {
        // User id "1" must match the identity the chat client reports in the check below.
        signIn(StandIn.EMAIL, StandIn.PASSWORD, "1", false);
        TeamActivity team = Robolectric.buildActivity(TeamActivity.class).setup().get();
        RecyclerView trainers = team.findViewById(R.id.trainerRecyclerView);
        StandIn.waitFor(() -> trainers.getAdapter().getItemCount() == 1);
        // A non-trainer is expected to see no trained-shooters card.
        assertEquals(View.GONE, team.findViewById(R.id.trainedCardView).getVisibility());
        View row = row(trainers);
        assertTrue(((TextView) row.findViewById(R.id.titleTextView)).getText().toString().contains("Bianchi"));
        // The chat client is set only some time after the screen starts, so it is awaited before
        // its identity is read.
        StandIn.waitFor(() -> RuntimeStorageManager.getInstance().getChatClient() != null);
        assertEquals("1", RuntimeStorageManager.getInstance().getChatClient().getMyUser().getIdentity());

        row.findViewById(R.id.chatContainer).performClick();
        // The chat is started through the application context, so the intent is read from
        // shadowOf(app) rather than from the activity, unlike the journal intent below.
        Intent chat = shadowOf(app).getNextStartedActivity();
        assertEquals(MessagingViewImpl.class.getName(), chat.getComponent().getClassName());
        // Robolectric records started activities without launching them, so the chat screen is
        // built by hand from the captured intent.
        MessagingViewImpl screen = Robolectric.buildActivity(MessagingViewImpl.class, chat).setup().get();
        ((EditText) screen.findViewById(R.id.messageInput)).setText("Ciao");
        screen.findViewById(R.id.messageSendButton).performClick();
        RecyclerView messages = screen.findViewById(R.id.messagesList);
        StandIn.waitFor(() -> messages.getAdapter().getItemCount() == 1);
    }

    @Test
    public void trainerSeesHisTraineeAndOpensHerJournal() {
        // Signs in as the trainer with user id "2" and the trainer flag set, so the trainee list
        // is the one that fills.
        signIn(StandIn.TRAINER_EMAIL, StandIn.TRAINER_PASSWORD, "2", true);
        TeamActivity team = Robolectric.buildActivity(TeamActivity.class).setup().get();
        RecyclerView shooters = team.findViewById(R.id.shooterRecyclerView);
        StandIn.waitFor(() -> shooters.getAdapter().getItemCount() == 1);
        View row = row(shooters);
        assertTrue(((TextView) row.findViewById(R.id.titleTextView)).getText().toString().contains("Rossi"));

        row.findViewById(R.id.diaryContainer).performClick();
        Intent journal = shadowOf(team).getNextStartedActivity();
        assertEquals(DiaryActivity.class.getName(), journal.getComponent().getClassName());
        // "1" is the trainee's user id, passed under this literal key.
        assertEquals("1", journal.getStringExtra("EXTRA_TRAINED_ID_KEY"));
    }

    /**
     * Adding a trainer by an e-mail no account has tells that the trainer is not found, and asks
     * nothing more.
     */
    @Test
    public void unknownTrainerIsNotFound() {
        signIn(StandIn.EMAIL, StandIn.PASSWORD, "1", false);
        TeamActivity team = Robolectric.buildActivity(TeamActivity.class).setup().get();
        team.findViewById(R.id.addTrainerButton).performClick();
        AlertDialog search = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) search.findViewById(R.id.searchEditText)).setText("nobody@example.com");
        search.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Ends on either a toast or a new dialog, so a follow-up question does not run into the
        // timeout and the checks below tell which one came.
        StandIn.waitFor(() -> ShadowToast.getLatestToast() != null || ShadowDialog.getLatestDialog() != search);

        assertEquals(app.getString(R.string.error_trainer_not_found), ShadowToast.getTextOfLatestToast());
        // The search dialog is still the latest, which shows that no further dialog was opened.
        assertEquals(search, ShadowDialog.getLatestDialog());
    }

    /** Becoming a trainer with a code the backend does not know tells that the code is not found. */
    @Test
    public void wrongTrainerCodeIsNotFound() {
        signIn(StandIn.EMAIL, StandIn.PASSWORD, "1", false);
        TeamActivity team = Robolectric.buildActivity(TeamActivity.class).setup().get();
        team.findViewById(R.id.becameTrainerButton).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.codeEditText)).setText("WRONG-0000");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The toast is only checked after the dialog has closed, since the code is checked by the
        // backend first.
        StandIn.waitFor(() -> !dialog.isShowing());

        assertEquals(app.getString(R.string.error_code_not_found), ShadowToast.getTextOfLatestToast());
    }
}
