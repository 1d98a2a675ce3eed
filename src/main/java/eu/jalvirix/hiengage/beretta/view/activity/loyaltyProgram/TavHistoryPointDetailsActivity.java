/*
 * Shows the transactions of one spent-points entry, fetched by the id passed in EXTRA_ID, as a
 * list under the entry's shooting zone name. getData is the single loading path: it runs from
 * onCreate, from every onResume and from the pull-to-refresh gesture, and it cancels any request
 * still in flight before starting a new one. The response arrives on a background thread, so the
 * parsed result is kept in tavPoint, and the list and spinner changes are posted to the UI thread
 * through updateData and setRefreshing. onPause disposes the pending request.
 */
package eu.jalvirix.hiengage.beretta.view.activity.loyaltyProgram;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import eu.jalvirix.hiengage.beretta.R;
import eu.jalvirix.hiengage.beretta.model.data.TavHistoryPoint;
import eu.jalvirix.hiengage.beretta.model.data.factory.TavHistoryPointFactory;
import eu.jalvirix.hiengage.beretta.model.remote.repo.LoyaltyProgramRepo;
import eu.jalvirix.hiengage.beretta.utils.AnalyticsManager;
import eu.jalvirix.hiengage.beretta.utils.SnackBarHelper;
import eu.jalvirix.hiengage.beretta.view.activity.AbstractDrawerActivity;
import eu.jalvirix.hiengage.beretta.view.adapter.TavHistoryPointDetailsAdapter;
import eu.jalvirix.hiengage.beretta.view.dialog.LoyaltyTavTransactionDetailDialog;

import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

public class TavHistoryPointDetailsActivity extends AbstractDrawerActivity {
    public static final String EXTRA_ID = "EXTRA_ID";

    CoordinatorLayout coordinatorLayout;
    TextView toolbarTitle;
    RelativeLayout settingsParent;
    TextView titleTextView;
    TextView emptyTextView;
    RecyclerView recyclerView;
    LinearLayout contentCard;
    SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Last entry loaded. updateData and checkForEmptyDataset read it without a null check, so they
     * depend on at least one complete response having arrived.
     */
    TavHistoryPoint tavPoint;
    Long tavPointId;
    /**
     * Handle of the request in flight. It is disposed before each new request and on pause, so
     * only the latest fetch can deliver a result.
     */
    Disposable backendCallDisposable;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tav_history_point_details);

        // A missing extra reads as 0, and getData still sends that to the server as the string
        // "0".
        tavPointId = getIntent().getLongExtra(EXTRA_ID, 0L);

        findViewsByIds();

        toolbarTitle.setText(R.string.spent_point_history);

        setupSwipeRefresh();
        getData();

        AnalyticsManager.getInstance(this).trackScreenEvent(AnalyticsManager.ScreenName.TAV_HISTORY_POINT_DETAILS);
    }

    private void setupSwipeRefresh() {
        // The swipe gesture has already turned the spinner on, which is why getData skips
        // setRefreshing(true) in that case.
        swipeRefreshLayout.setOnRefreshListener(this::getData);
    }

    protected void updateData() {
        // A new layout manager and adapter are installed on every load, so the list is rebuilt
        // from the latest transactions instead of being updated in place.
        setupRecyclerView(tavPoint.getTransactions());

        titleTextView.setText(tavPoint.getShootingZone().getName());

        if (tavPoint.getTransactions().size() == 0) {
            emptyTextView.setVisibility(View.VISIBLE);
        } else {
            emptyTextView.setVisibility(View.GONE);
        }

        setRefreshing(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This also runs right after onCreate, so a fresh start issues two requests, and the first
        // one is disposed when this one starts.
        getData();
        // settingsParent is hidden each time the screen comes back to the foreground.
        settingsParent.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (backendCallDisposable != null)
            backendCallDisposable.dispose();
    }

    public void getData() {
        if (backendCallDisposable != null)
            backendCallDisposable.dispose();

        if (!swipeRefreshLayout.isRefreshing())
            setRefreshing(true);


        // The id is sent as a string, and results are delivered on a new background thread rather
        // than the main thread.
        backendCallDisposable = LoyaltyProgramRepo.getInstance(this).getTavHistoryPointData(String.valueOf(tavPointId))
                .subscribeOn(Schedulers.newThread())
                .observeOn(Schedulers.newThread())
                .subscribe(tavHistoryPoint -> {

                    // If any level of the response is null, tavPoint keeps its previous value, and
                    // updateData then runs with that value, and is skipped while none has loaded.
                    if (tavHistoryPoint != null) {
                        if (tavHistoryPoint.response != null) {
                            if (tavHistoryPoint.response.pointHistory != null) {
                                if (tavHistoryPoint.response.pointHistory.tavs != null) {
                                    // Only the first point the factory builds from the response is
                                    // kept and shown.
                                    this.tavPoint = TavHistoryPointFactory.createTavHistoryPoints(tavHistoryPoint).get(0);
                                }
                            }
                        }
                    }

                    // The spinner stops whether or not a usable point arrived.
                    setRefreshing(false);

                    if (this.tavPoint != null)
                        runOnUiThread(this::updateData);
                }, throwable -> {
                    // On failure the previously loaded data stays on screen, and only an error
                    // snackbar is added.
                    setRefreshing(false);
                    SnackBarHelper.show(this, coordinatorLayout, getString(R.string.error_server));
                });
    }

    private void findViewsByIds() {
        coordinatorLayout = findViewById(R.id.coordinatorLayout);
        toolbarTitle = findViewById(R.id.toolbarTitle);
        settingsParent = findViewById(R.id.settingsParent);
        recyclerView = findViewById(R.id.recyclerView);
        emptyTextView = findViewById(R.id.emptyTextView);
        contentCard = findViewById(R.id.contentCard);
        swipeRefreshLayout = findViewById(R.id.swiperefresh);
        titleTextView = findViewById(R.id.titleTextView);
    }

    private void setRefreshing(boolean shouldRefresh) {
        // Posted to the main thread because the request callbacks call this from a background
        // thread.
        runOnUiThread(() -> swipeRefreshLayout.setRefreshing(shouldRefresh));
    }


    private void setupRecyclerView(ArrayList<TavHistoryPoint.TavTransaction> data) {
        final LinearLayoutManager lm = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(lm);

        recyclerView.setAdapter(new TavHistoryPointDetailsAdapter(this,
                data,
                this));

    }

    /**
     * Uses the same rule as updateData: the empty message shows exactly when the entry has no
     * transactions.
     */
    public void checkForEmptyDataset() {
        if (tavPoint.getTransactions().size() == 0) {
            emptyTextView.setVisibility(View.VISIBLE);
        } else {
            emptyTextView.setVisibility(View.GONE);
        }
    }

    /**
     * Opens a detail dialog for the given transaction, registered in the fragment manager under
     * the dialog's simple class name.
     */
    public void onSeeTransactionDetails(TavHistoryPoint.TavTransaction transaction) {

            final LoyaltyTavTransactionDetailDialog dialog = new LoyaltyTavTransactionDetailDialog(transaction);
            dialog.show(this.getSupportFragmentManager(), LoyaltyTavTransactionDetailDialog.class.getSimpleName());

    }
}
