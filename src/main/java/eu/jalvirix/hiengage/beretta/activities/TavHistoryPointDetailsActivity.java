/*
 * Shows the transactions of one history point, picked by a long id from the launching intent, as a
 * list titled with the point's shooting-zone name. Every load goes through getData, which runs
 * from onCreate, from each onResume and from pull-to-refresh. getData disposes any earlier
 * request, fetches on background threads and passes a complete result to updateData on the UI
 * thread. backendCallDisposable holds the request in flight and is also disposed in onPause.
 * tavPoint keeps the last point parsed from a complete response, so an incomplete response leaves
 * the screen unchanged.
 */
package eu.jalvirix.hiengage.beretta.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.snackbar.Snackbar;

import eu.jalvirix.hiengage.beretta.R;
import eu.jalvirix.hiengage.beretta.adapter.TavHistoryPointDetailsAdapter;
import eu.jalvirix.hiengage.beretta.factories.TavHistoryPointFactory;
import eu.jalvirix.hiengage.beretta.models.TavHistoryPoint;
import eu.jalvirix.hiengage.beretta.network.BerettaAPI;
import eu.jalvirix.hiengage.beretta.network.TavHistoryPointModel;
import eu.jalvirix.hiengage.beretta.ui.dialogs.LoyaltyTavTransactionDetailDialog;
import eu.jalvirix.hiengage.beretta.utils.AnalyticsManager;
import eu.jalvirix.hiengage.beretta.utils.MessageUtils;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

public class TavHistoryPointDetailsActivity extends AbstractDrawerActivity{

    /**
     * Intent extra key for the point's id, read with getLongExtra; a missing extra yields 0, which
     * is then sent to the backend like any other id.
     */
    public static final String EXTRA_ID = "EXTRA_ID";

    CoordinatorLayout coordinatorLayout;
    TextView toolbarTitle;
    RelativeLayout settingsParent;
    RecyclerView recyclerView;
    TextView emptyTextView;
    LinearLayout contentCard;
    SwipeRefreshLayout swipeRefreshLayout;
    TextView titleTextView;
    /**
     * Subscription for the request in flight; getData disposes it before starting another and
     * onPause disposes it, so at most one response is awaited at a time.
     */
    Disposable backendCallDisposable;

    Long tavPointId;
    /**
     * Null until the first complete response arrives; updateData and checkForEmptyDataset
     * dereference it, so they may run only once it is set.
     */
    TavHistoryPoint tavPoint;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tav_history_point_details);

        tavPointId = getIntent().getLongExtra(EXTRA_ID,0);

        findViewsByIds();
        toolbarTitle.setText(R.string.spent_point_history);
        setupSwipeRefresh();
        // onResume follows right after and calls getData again; because getData disposes the
        // earlier subscription, only the second request delivers its result.
        getData();
        AnalyticsManager.getInstance(this).trackScreenEvent(
                AnalyticsManager.ScreenName.TAV_HISTORY_POINT_DETAILS);
    }

    private void setupSwipeRefresh() {
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getData();
            }
        });
    }

    /**
     * Builds a new layout manager and adapter from tavPoint on every call, shows the zone name as
     * title, toggles the empty message and stops the spinner; must run on the UI thread.
     */
    protected void updateData() {
        setupRecyclerView(tavPoint.getTransactions());
        titleTextView.setText(tavPoint.getShootingZone().getName());
        if (tavPoint.getTransactions().size() == 0)
            emptyTextView.setVisibility(View.VISIBLE);
        else
            emptyTextView.setVisibility(View.GONE);
        setRefreshing(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        getData();
        settingsParent.setVisibility(View.INVISIBLE);
    }

    /**
     * Posts the spinner change to the UI thread so the background consumers in getData can call
     * it.
     */
    private void setRefreshing(boolean refreshing) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(refreshing);
            }
        });
    }

    public void getData() {
        if(backendCallDisposable!=null)
            backendCallDisposable.dispose();
        // getData itself runs on the main thread (onCreate, onResume, refresh listener), so the
        // spinner is set directly; the check skips the call when pull-to-refresh has already
        // turned it on.
        if(!swipeRefreshLayout.isRefreshing())
            swipeRefreshLayout.setRefreshing(true);

        // The id is sent as its decimal string, e.g. 42 becomes "42". Subscribing and observing
        // both use new threads, so neither consumer runs on the main thread, which is why each
        // view change below is posted with runOnUiThread.
        backendCallDisposable = BerettaAPI.getInstance(this).getTavHistoryPointData(String.valueOf(tavPointId))
                .subscribeOn(Schedulers.newThread())
                .observeOn(Schedulers.newThread())
                .subscribe(new Consumer<TavHistoryPointModel>() {
                    @Override
                    public void accept(TavHistoryPointModel tavHistoryPointModel) throws Exception {
                        // If any level of the response is null, tavPoint keeps its previous value.
                        // On a first load that value is null, and the views are then left as they are.
                        if(tavHistoryPointModel!=null&&tavHistoryPointModel.response!=null&&tavHistoryPointModel.response.pointHistory!=null
                                &&tavHistoryPointModel.response.pointHistory.tavs!=null)
                            tavPoint = TavHistoryPointFactory.createTavHistoryPoints(tavHistoryPointModel).get(0);
                        setRefreshing(false);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Covers the case where no complete response has arrived yet;
                                // updateData would otherwise dereference null.
                                if (tavPoint != null)
                                    updateData();
                            }
                        });
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        setRefreshing(false);
                        MessageUtils.showSnackBar(TavHistoryPointDetailsActivity.this,
                                coordinatorLayout,
                                TavHistoryPointDetailsActivity.this.getString(R.string.error_server), Snackbar.LENGTH_LONG);
                    }
                });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Dropping the subscription here means a late response never reaches a paused screen;
        // onResume starts a fresh request.
        if(backendCallDisposable!=null)
            backendCallDisposable.dispose();
    }

    private void findViewsByIds() {
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);
        toolbarTitle = (TextView) findViewById(R.id.toolbarTitle);
        settingsParent = (RelativeLayout) findViewById(R.id.settingsParent);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        emptyTextView = (TextView) findViewById(R.id.emptyTextView);
        contentCard = (LinearLayout) findViewById(R.id.contentCard);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swiperefresh);
        titleTextView = (TextView) findViewById(R.id.titleTextView);
    }

    private void setupRecyclerView(ArrayList<TavHistoryPoint.TavTransaction> tavTransactions) {
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(mLayoutManager);
        TavHistoryPointDetailsAdapter adapter =new TavHistoryPointDetailsAdapter(this, tavTransactions, this);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Same visibility rule as in updateData; expects tavPoint to be non-null.
     */
    public void checkForEmptyDataset() {
        if (tavPoint.getTransactions().size() == 0)
            emptyTextView.setVisibility(View.VISIBLE);
        else
            emptyTextView.setVisibility(View.GONE);
    }

    /**
     * Opens a LoyaltyTavTransactionDetailDialog for the given transaction through the support
     * fragment manager, under a fixed tag.
     */
    public void onSeeTransactionDetails(TavHistoryPoint.TavTransaction transaction) {

        LoyaltyTavTransactionDetailDialog dialog = new LoyaltyTavTransactionDetailDialog(transaction);
        FragmentManager fragmentManager = getSupportFragmentManager();
        dialog.show(fragmentManager, "LoyaltyTavTransactionDetailDialog");
    }
}
