/*
 * Deletes a trainer note through NoteDetailActivity and checks both the list and a fresh screen.
 * setUp signs in with the trainer account and writes its address, tokens and trainer flag into
 * Session by hand. openNotes builds NoteActivity with the trainee id, a display label and the
 * trainer flag. The test waits for two notes, opens the first and confirms deletion in the dialog.
 * It then hands the detail's result back and expects one row in that list and one in a newly
 * opened list.
 */
package eu.jalvirix.hiengage.beretta.view.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import eu.jalvirix.hiengage.beretta.R;
import eu.jalvirix.hiengage.beretta.auth.AuthResponse;
import eu.jalvirix.hiengage.beretta.auth.Session;
import standin.backend.BackendServer;

/**
 * Trainer notes on a trainee, opened as TeamActivity opens them for the seed trainer: a note
 * deleted on its detail screen is gone from the list and from the server.
 */
@RunWith(RobolectricTestRunner.class)
public class NoteActivityTest {

    private Application app;
    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        backend = new BackendServer();
        System.setProperty("beretta.baseUrl", backend.start(0));
        // signIn returns the tokens, which are copied into Session so screens built later read
        // them from there.
        AuthResponse auth = StandIn.signIn(app, StandIn.TRAINER_EMAIL, StandIn.TRAINER_PASSWORD);
        Session session = Session.getInstance(app);
        session.setUsername(StandIn.TRAINER_EMAIL);
        session.setAuthToken(auth.getAuthToken());
        session.setRefreshToken(auth.getRefreshToken());
        session.setTrainer(true);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    private NoteActivity openNotes() {
        Intent intent = new Intent(app, NoteActivity.class);
        // User id "1" picks the trainee. The email extra carries a name here, and how it is shown
        // is not checked.
        intent.putExtra(NoteActivity.EXTRA_USER_ID_KEY, "1");
        intent.putExtra(NoteActivity.EXTRA_USER_EMAIL_KEY, "Marco Rossi");
        intent.putExtra(NoteActivity.EXTRA_IS_TRAINER_KEY, true);
        return Robolectric.buildActivity(NoteActivity.class, intent).setup().get();
    }

    @Test
    public void deletedNoteIsGone() {
        NoteActivity notes = openNotes();
        RecyclerView rows = notes.findViewById(R.id.recyclerView);
        // Two notes before the deletion, one after it.
        StandIn.waitFor(() -> rows.getAdapter().getItemCount() == 2);
        // measure with 0 specs (UNSPECIFIED) followed by layout creates the view holder looked up
        // on the next line.
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 2000);
        rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.horizontalContainer).performClick();
        ShadowActivity.IntentForResult open = shadowOf(notes).getNextStartedActivityForResult();

        NoteDetailActivity detail = Robolectric.buildActivity(NoteDetailActivity.class, open.intent).setup().get();
        detail.findViewById(R.id.deleteParent).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The detail screen finishing marks that the delete went through.
        StandIn.waitFor(detail::isFinishing);

        shadowOf(notes).receiveResult(open.intent, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        // Checked with no wait, so the list must drop the row while handling the result itself.
        assertEquals(1, rows.getAdapter().getItemCount());
        // A new NoteActivity must also reach one row, so the result does not rest only on the
        // first list removing the row locally.
        RecyclerView again = openNotes().findViewById(R.id.recyclerView);
        StandIn.waitFor(() -> again.getAdapter().getItemCount() == 1);
    }
}
