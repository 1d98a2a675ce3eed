/*
 * Runs TavListActivity against a BackendServer started for each test, with the seed shooter signed
 * in. The test waits for the single seeded range and adds "Campo nuovo" through the FAB dialog. It
 * waits for the new-zone flag and a second row, then deletes the new row through its delete
 * control and confirmation dialog. Finally it waits for the count to fall back to one, which needs
 * the added row to carry the id the server returned.
 */
package eu.jalvirix.hiengage.beretta.view.activity;

import android.app.Application;
import android.content.DialogInterface;
import android.widget.EditText;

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

import eu.jalvirix.hiengage.beretta.R;
import eu.jalvirix.hiengage.beretta.utils.RuntimeStorageManager;
import eu.jalvirix.hiengage.beretta.view.adapter.TavAdapter;
import standin.backend.BackendServer;

/**
 * The shooter's own shooting ranges, listed from the stand-in backend and added through the FAB.
 */
@RunWith(RobolectricTestRunner.class)
public class TavListActivityTest {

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
     * Lists the seed's own range, adds one through the dialog, which comes back with the server's id,
     * so deleting it at once takes it off the list.
     */
    @Test
    public void addsARangeAndDeletesItAtOnce() {
        // The flag lives in the RuntimeStorageManager singleton across tests, so it is cleared
        // first; the wait after adding relies on it going from false to true.
        RuntimeStorageManager.getInstance().setNewZoneDataAvailable(false);
        TavListActivity activity = Robolectric.buildActivity(TavListActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        StandIn.waitFor(() -> list.getAdapter().getItemCount() == 1);

        activity.findViewById(R.id.fab).performClick();
        // The FAB opens the dialog at once, so it is the latest one without waiting.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.textEditText)).setText("Campo nuovo");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StandIn.waitFor(() -> RuntimeStorageManager.getInstance().isNewZoneDataAvailable());
        StandIn.waitFor(() -> list.getAdapter().getItemCount() == 2);

        // The new row's position is not fixed, so it is found by name: row 0 if that row is "Campo
        // nuovo", otherwise row 1.
        int row = "Campo nuovo".equals(((TavAdapter) list.getAdapter()).getItemAtPosition(0).getName()) ? 0 : 1;
        list.measure(0, 0);
        // Without a layout no view holders are bound and findViewHolderForAdapterPosition returns
        // null, so the list is measured and laid out at 1000x2000 first.
        list.layout(0, 0, 1000, 2000);
        list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.deleteContainer).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StandIn.waitFor(() -> list.getAdapter().getItemCount() == 1);
    }
}
