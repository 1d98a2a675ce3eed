/*
 * Exercises the loyalty programme screens against a BackendServer built and stopped around each
 * test, after its address is published as beretta.baseUrl and the user is signed in. The first
 * test goes from the summary, through a range row's see-more link, to that range's transaction
 * list, handing each screen the intent the previous one started. The second test opens the
 * transaction list straight from an intent with range id 10. It then checks that the transaction
 * detail dialog is restored through the fragment manager after the activity is recreated.
 */
package eu.jalvirix.hiengage.beretta.view.activity.loyaltyProgram;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import eu.jalvirix.hiengage.beretta.R;
import eu.jalvirix.hiengage.beretta.utils.GenericUtils;
import eu.jalvirix.hiengage.beretta.view.activity.StandIn;
import standin.backend.BackendServer;

/**
 * The loyalty programme, signed in to the stand-in backend as the seed shooter.
 */
@RunWith(RobolectricTestRunner.class)
public class LoyaltyProgramActivityTest {

    private Application app;
    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        backend = new BackendServer();
        System.setProperty("beretta.baseUrl", backend.start(0));
        StandIn.signInSession(app);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /**
     * Shows the points and each range's balance, then all transactions of a range through "see more".
     */
    @Test
    public void showsRangePointsAndOpensAllTransactions() {
        LoyaltyProgramActivity activity = Robolectric.buildActivity(LoyaltyProgramActivity.class).setup().get();
        RecyclerView ranges = activity.findViewById(R.id.tavHistoryPointRecycleView);
        // A non-null adapter is taken as the sign that the range data has been shown.
        StandIn.waitFor(() -> ranges.getAdapter() != null);
        // The expected total is formatted with the app's own df_thousand_dot pattern, so 1250
        // matches whatever grouping that pattern produces; the used-points check looks only at the
        // trailing number and ignores its label.
        assertEquals(GenericUtils.df_thousand_dot.format(1250), ((TextView) activity.findViewById(R.id.shotNumberTextView2)).getText().toString());
        assertTrue(((TextView) activity.findViewById(R.id.usedPointsTextView)).getText().toString().endsWith(" 395"));

        // A RecyclerView has no child views until it is laid out, so layout has to come before
        // getChildAt(0).
        StandIn.layout(ranges);
        View lago = ranges.getChildAt(0);
        assertEquals("Tiro a Volo Lago", ((TextView) lago.findViewById(R.id.tavTextView)).getText().toString());
        lago.findViewById(R.id.textView2).performClick();
        Intent details = shadowOf(activity).getNextStartedActivity();
        // 10 is the range id the see-more tap is expected to put in EXTRA_ID; the default of 0
        // makes a missing extra fail the check.
        assertEquals(10L, details.getLongExtra("EXTRA_ID", 0));

        TavHistoryPointDetailsActivity detail = Robolectric.buildActivity(TavHistoryPointDetailsActivity.class, details).setup().get();
        RecyclerView transactions = detail.findViewById(R.id.recyclerView);
        StandIn.waitFor(() -> transactions.getAdapter() != null);
        assertEquals("Tiro a Volo Lago", ((TextView) detail.findViewById(R.id.titleTextView)).getText().toString());
        assertEquals(6, transactions.getAdapter().getItemCount());
    }

    /**
     * A transaction's detail, opened from a range's transactions, still shows its id after the
     * screen is recreated (e.g. on rotation).
     */
    @Test
    public void transactionDetailSurvivesRecreation() {
        Intent intent = new Intent(app, TavHistoryPointDetailsActivity.class).putExtra("EXTRA_ID", 10L);
        ActivityController<TavHistoryPointDetailsActivity> controller = Robolectric.buildActivity(TavHistoryPointDetailsActivity.class, intent).setup();
        RecyclerView transactions = controller.get().findViewById(R.id.recyclerView);
        StandIn.waitFor(() -> transactions.getAdapter() != null);
        StandIn.layout(transactions);
        // This tap on the first row is what shows the dialog that the recreated activity must
        // still hold.
        transactions.getChildAt(0).findViewById(R.id.viewLinearLayout).performClick();

        // recreate takes the activity through destroy and create again, so the dialog is looked up
        // through the new instance's fragment manager; requireView fails the test if the fragment
        // has no view.
        controller.recreate();
        DialogFragment dialog = (DialogFragment) controller.get().getSupportFragmentManager().findFragmentByTag("LoyaltyTavTransactionDetailDialog");
        assertEquals("7", ((TextView) dialog.requireView().findViewById(R.id.idValue)).getText().toString());
    }
}
