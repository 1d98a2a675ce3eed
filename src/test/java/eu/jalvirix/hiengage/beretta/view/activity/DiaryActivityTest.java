/*
 * Drives the diary list and its detail screen end to end in Robolectric, against a BackendServer
 * started on a free port in setUp and stopped in tearDown. The test opens DiaryActivity and waits
 * for three rows. It starts the add flow from the fab, fills the note and three seek bars on
 * DiaryDetailActivity and saves. It then hands the detail's result code and intent back to the
 * list by hand through receiveResult. The new row at position 3 is matched against the detail's
 * date and clicked to reopen the note, and the reopened bars must show the same levels.
 */
package eu.jalvirix.hiengage.beretta.view.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import eu.jalvirix.hiengage.beretta.R;
import standin.backend.BackendServer;

/**
 * The shooting journal: a note written on the detail screen shows in the journal and reopens with
 * its levels as set.
 */
@RunWith(RobolectricTestRunner.class)
public class DiaryActivityTest {

    private Application app;
    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        backend = new BackendServer();
        // start(0) takes any free port, and the returned base URL goes into the beretta.baseUrl
        // property. This happens before signing in and before any activity in the test is built.
        System.setProperty("beretta.baseUrl", backend.start(0));
        StandIn.signInSession(app);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void newNoteShowsInJournal() {
        DiaryActivity diary = Robolectric.buildActivity(DiaryActivity.class).setup().get();
        RecyclerView rows = diary.findViewById(R.id.recyclerView);
        // Three rows are the journal before the new note. The later wait for four rows is what
        // shows the note was added.
        StandIn.waitFor(() -> rows.getAdapter().getItemCount() == 3);

        diary.findViewById(R.id.fab).performClick();
        ShadowActivity.IntentForResult add = shadowOf(diary).getNextStartedActivityForResult();
        // The detail screen is built from the very intent the fab started for a result, so it sees
        // the same extras the list sent.
        DiaryDetailActivity detail = Robolectric.buildActivity(DiaryDetailActivity.class, add.intent).setup().get();
        ((EditText) detail.findViewById(R.id.noteEditText)).setText("Doubles went well");
        // Levels 6, 4 and 8 all differ, so two swapped bars would fail one of the asserts on the
        // reopened screen.
        slide(detail.findViewById(R.id.fitSeekBar), 6);
        slide(detail.findViewById(R.id.mentalSeekBar), 4);
        slide(detail.findViewById(R.id.trainingSeekBar), 8);
        detail.findViewById(R.id.fab).performClick();
        // A non-null result intent is taken as the sign that saving has finished.
        StandIn.waitFor(() -> shadowOf(detail).getResultIntent() != null);
        detail.onBackPressed();

        // The list's request intent and the detail's result code and intent are delivered by hand,
        // after which the list is expected to show the note as a fourth row.
        shadowOf(diary).receiveResult(add.intent, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        StandIn.waitFor(() -> rows.getAdapter().getItemCount() == 4);
        // A layout pass in a 1000 by 3000 box binds the view holders. Without it,
        // findViewHolderForAdapterPosition(3) returns null.
        rows.layout(0, 0, 1000, 3000);
        // The new note is expected last, at position 3, and is matched by the date text the detail
        // screen showed.
        assertEquals(((TextView) detail.findViewById(R.id.dateTextView)).getText().toString(),
                ((TextView) rows.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.dateTextView)).getText().toString());

        rows.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.horizontalContainer).performClick();
        DiaryDetailActivity reopened = Robolectric.buildActivity(DiaryDetailActivity.class,
                shadowOf(diary).getNextStartedActivity()).setup().get();
        // A progress above 0 marks that the reopened screen has loaded the note, and only then are
        // the exact levels compared.
        StandIn.waitFor(() -> ((SeekBar) reopened.findViewById(R.id.fitSeekBar)).getProgress() > 0);
        assertEquals(6, ((SeekBar) reopened.findViewById(R.id.fitSeekBar)).getProgress());
        assertEquals(4, ((SeekBar) reopened.findViewById(R.id.mentalSeekBar)).getProgress());
        assertEquals(8, ((SeekBar) reopened.findViewById(R.id.trainingSeekBar)).getProgress());
    }

    /** Drags the bar to the level and lets it go, as a user does. */
    private static void slide(SeekBar bar, int level) {
        bar.setProgress(level);
        // SeekBar has no getter for its listener, so it is read from the shadow. setProgress alone
        // reports the change as not from the user, and this call plays the release with the new
        // progress already set.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
    }
}
