package eu.jalvirix.hiengage.beretta.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

import eu.jalvirix.hiengage.beretta.R;
import eu.jalvirix.hiengage.beretta.model.data.EquipmentType;
import eu.jalvirix.hiengage.beretta.model.remote.repo.EquipmentRepo;
import standin.backend.BackendServer;

/**
 * Equipment from the drawer's screen: the wearables card opens their list, a row opens its
 * detail, and the model edited there shows in the list.
 */
@RunWith(RobolectricTestRunner.class)
public class EquipmentActivityTest {

    private Application app;
    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        backend = new BackendServer();
        // Port 0 lets the system pick a free port, and the address that start returns is stored in
        // the beretta.baseUrl system property before the session is signed in.
        System.setProperty("beretta.baseUrl", backend.start(0));
        StandIn.signInSession(app);
    }

    @After
    public void tearDown() {
        // Stopping the server here means the next test's setUp starts a new one on a new free
        // port.
        backend.stop();
    }

    @Test
    public void editedWearableShowsInItsList() {
        EquipmentsActivity home = Robolectric.buildActivity(EquipmentsActivity.class).setup().get();
        home.findViewById(R.id.wearablesCard).performClick();
        ShadowActivity homeShadow = shadowOf(home);
        // Peeking leaves the started intent queued, so getNextStartedActivity can take it below
        // and build the list screen from it.
        StandIn.waitFor(() -> homeShadow.peekNextStartedActivity() != null);

        EquipmentListActivity list = Robolectric.buildActivity(EquipmentListActivity.class,
                homeShadow.getNextStartedActivity()).setup().get();
        RecyclerView rows = list.findViewById(R.id.recyclerView);
        // The test expects exactly one wearable from the backend, and waits until the adapter
        // holds it before touching any row.
        StandIn.waitFor(() -> rows.getAdapter().getItemCount() == 1);
        // No window lays out the list here, so it is measured and laid out by hand to 1000 by 2000
        // pixels; without this, findViewHolderForAdapterPosition returns null.
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 2000);
        View row = rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.equipmentContainer);
        // The row gets a dispatched down and up touch pair instead of performClick, and the list
        // then starts the detail for a result.
        tap(row);
        // The intent and request code kept here are needed again to deliver the detail's result
        // back to the list.
        ShadowActivity.IntentForResult detailIntent = shadowOf(list).getNextStartedActivityForResult();

        EquipmentDetailActivity detail = Robolectric.buildActivity(EquipmentDetailActivity.class,
                detailIntent.intent).setup().get();
        EditText model = detail.findViewById(R.id.modelEditText);
        // The edit waits for the loaded model "Pulse", so a load that finishes late cannot
        // overwrite "Pulse 2".
        StandIn.waitFor(() -> "Pulse".equals(model.getText().toString()));
        model.setText("Pulse 2");
        detail.findViewById(R.id.fab).performClick();
        // Saving is asynchronous, and the result intent only exists once the save has finished, so
        // back is pressed after that.
        StandIn.waitFor(() -> shadowOf(detail).getResultIntent() != null);
        detail.onBackPressed();
        assertTrue(detail.isFinishing());

        ShadowActivity detailShadow = shadowOf(detail);
        // receiveResult hands the detail's result to the list as the framework would, matched
        // through the original request intent.
        shadowOf(list).receiveResult(detailIntent.intent, detailShadow.getResultCode(), detailShadow.getResultIntent());
        StandIn.waitFor(() -> {
            // The holder can be null while the list rebinds after the result, so it is checked
            // first; endsWith is used because the model only ends the row title.
            RecyclerView.ViewHolder h = rows.findViewHolderForAdapterPosition(0);
            return h != null && ((TextView) h.itemView.findViewById(R.id.titleTextView)).getText().toString().endsWith("Pulse 2");
        });
        assertEquals(Activity.RESULT_OK, detailShadow.getResultCode());
    }

    /**
     * Cartridges saved with a speed shown as "1,300" ft/s keep it when opened again.
     */
    @Test
    public void cartridgeSpeedOverAThousandIsSaved() {
        EquipmentsActivity home = Robolectric.buildActivity(EquipmentsActivity.class).setup().get();
        // The intent that the card starts is not used; the detail is built from cartridgesDetail
        // so the seed id is fixed at 202.
        home.findViewById(R.id.cartucceCard).performClick();
        StandIn.waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        Intent intent = cartridgesDetail();

        EquipmentDetailActivity detail = Robolectric.buildActivity(EquipmentDetailActivity.class, intent).setup().get();
        EditText speed = detail.findViewById(R.id.speedEditText);
        // The loaded speed must be present before typing, or the load would replace the new value.
        StandIn.waitFor(() -> speed.length() > 0);
        speed.setText("1300");
        // The thousands separator is added as the text changes, so it shows right after setText,
        // before any save.
        assertEquals("1,300", speed.getText().toString());
        detail.findViewById(R.id.fab).performClick();
        StandIn.waitFor(() -> shadowOf(detail).getResultIntent() != null);

        // A second activity built from the same intent loads the cartridges from the server again,
        // so the check reads the stored speed, not the first screen's views.
        EquipmentDetailActivity again = Robolectric.buildActivity(EquipmentDetailActivity.class, intent).setup().get();
        EditText model = again.findViewById(R.id.modelEditText);
        // The model field filling is taken as the sign that the reload has reached the form.
        StandIn.waitFor(() -> model.length() > 0);
        assertEquals("1,300", ((EditText) again.findViewById(R.id.speedEditText)).getText().toString());
    }

    /**
     * After a rotation the detail shows once, so one back press leaves it.
     */
    @Test
    public void rotatedDetailLeavesWithOneBack() {
        Intent intent = cartridgesDetail();
        // recreate destroys and rebuilds the activity as a rotation would, and the single back
        // press below must then finish it.
        EquipmentDetailActivity detail = Robolectric.buildActivity(EquipmentDetailActivity.class, intent).setup().recreate().get();
        EditText model = detail.findViewById(R.id.modelEditText);
        StandIn.waitFor(() -> model.length() > 0);
        detail.onBackPressed();
        assertTrue(detail.isFinishing());
    }

    /**
     * After a custom brand was typed in, a pull to refresh shows the cartridges' own brand again.
     */
    @Test
    public void cartridgeBrandIsShownAgainOnRefreshAfterACustomOne() throws Exception {
        Intent intent = cartridgesDetail();
        EquipmentDetailActivity detail = Robolectric.buildActivity(EquipmentDetailActivity.class, intent).setup().get();
        Spinner brand = detail.findViewById(R.id.brandSpinner);
        // The seed cartridges' brand is "Cartucce Due"; waiting for it makes sure the spinner
        // holds the loaded brand before it is changed.
        StandIn.waitFor(() -> "Cartucce Due".equals(String.valueOf(brand.getSelectedItem())));
        // The test relies on the last spinner entry opening the dialog for a typed brand.
        brand.setSelection(brand.getCount() - 1);
        StandIn.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.textEditText)).setText("Mine");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StandIn.waitFor(() -> "Mine".equals(String.valueOf(brand.getSelectedItem())));

        // SwipeRefreshLayout offers no public way to fire its listener, so reflection reads the
        // private mListener field and calls onRefresh on it directly.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(detail.findViewById(R.id.swiperefresh))).onRefresh();
        // It waits for the selection to leave "Mine", then checks that it landed on the loaded
        // brand and not on some other entry.
        StandIn.waitFor(() -> !"Mine".equals(String.valueOf(brand.getSelectedItem())));
        assertEquals("Cartucce Due", String.valueOf(brand.getSelectedItem()));
    }

    /**
     * A cartridge speed typed from its decimal point keeps its digits: ".5" shows as "0.5".
     */
    @Test
    public void cartridgeSpeedTypedFromTheDecimalPointKeepsItsDigits() {
        Intent intent = cartridgesDetail();
        EquipmentDetailActivity detail = Robolectric.buildActivity(EquipmentDetailActivity.class, intent).setup().get();
        EditText speed = detail.findViewById(R.id.speedEditText);
        StandIn.waitFor(() -> speed.length() > 0);
        speed.setText(".5");
        // The formatting adds the leading zero as the text changes, so the value shows as "0.5"
        // without any save.
        assertEquals("0.5", speed.getText().toString());
    }

    /**
     * Saving an edit keeps the catalogue picks that the screen does not show: the cartridges' ball
     * type and the glasses' lens.
     */
    @Test
    public void savedEditKeepsThePicksTheScreenDoesNotShow() throws Exception {
        EquipmentDetailActivity cartridges = Robolectric.buildActivity(EquipmentDetailActivity.class, cartridgesDetail()).setup().get();
        EditText speed = cartridges.findViewById(R.id.speedEditText);
        StandIn.waitFor(() -> speed.length() > 0);
        // Only the speed changes; the ball type stays whatever the loaded cartridges had.
        speed.setText("450");
        cartridges.findViewById(R.id.fab).performClick();
        StandIn.waitFor(() -> shadowOf(cartridges).getResultIntent() != null);

        // The glasses detail is built the same way as cartridgesDetail, with type "glasses" and
        // seed id 203.
        EquipmentDetailActivity glasses = Robolectric.buildActivity(EquipmentDetailActivity.class, new Intent(app, EquipmentDetailActivity.class)
                .putExtra("EXTRA_EQUIPMENT_TYPE", "glasses").putExtra(EquipmentDetailActivity.EXTRA_SHOOTING_EQUIPMENT_ID, 203L)).setup().get();
        EditText model = glasses.findViewById(R.id.modelEditText);
        StandIn.waitFor(() -> "Clear View".equals(model.getText().toString()));
        model.setText("Clear View 2");
        glasses.findViewById(R.id.fab).performClick();
        StandIn.waitFor(() -> shadowOf(glasses).getResultIntent() != null);

        // The saved equipment is read back synchronously and turned into JSON by Gson, so the ids
        // can be checked under their serialized names.
        EquipmentRepo repo = EquipmentRepo.getInstance(app);
        assertTrue(new Gson().toJson(repo.getEquipmentDetailSync(202L, EquipmentType.AMMO)).contains("\"ammo_ball_id\":1"));
        assertTrue(new Gson().toJson(repo.getEquipmentDetailSync(203L, EquipmentType.GLASSES)).contains("\"lens_id\":1"));
    }

    /** The detail screen of the seed's cartridges (id 202). */
    private Intent cartridgesDetail() {
        // The type extra goes in under its literal key, while the id uses the activity's constant.
        return new Intent(app, EquipmentDetailActivity.class).putExtra("EXTRA_EQUIPMENT_TYPE", "ammo")
                .putExtra(EquipmentDetailActivity.EXTRA_SHOOTING_EQUIPMENT_ID, 202L);
    }

    private static void tap(View view) {
        // MotionEvent.obtain takes down time, event time, action, x, y and meta state; the up
        // event comes 50 ms after the down, both at (1, 1) inside the view.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
    }
}
