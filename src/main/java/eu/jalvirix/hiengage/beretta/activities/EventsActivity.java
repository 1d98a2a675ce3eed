/*
 * Shows a list of event groups fetched from the server, with filter spinners and a per-event
 * favourite toggle. onCreate binds views, fills each spinner with an "All" entry plus placeholder
 * items, sets up the list adapter and starts the first fetch. Requests run as RxJava subscriptions
 * held in one shared disposable, so starting any request cancels the previous one, and onPause
 * cancels whatever is running. The eventsPending flag records an events fetch that has not yet
 * finished, so onResume can restart it.
 */
package eu.jalvirix.hiengage.beretta.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import eu.jalvirix.hiengage.beretta.R;
import eu.jalvirix.hiengage.beretta.adapter.EventAdapter;
import eu.jalvirix.hiengage.beretta.adapter.EventListAdapter;
import eu.jalvirix.hiengage.beretta.adapter.SpinnerInfoAdapter;
import eu.jalvirix.hiengage.beretta.factories.EventFactory;
import eu.jalvirix.hiengage.beretta.models.events.EventsGroup;
import eu.jalvirix.hiengage.beretta.network.BerettaAPI;
import eu.jalvirix.hiengage.beretta.network.EventsResponseModel;
import eu.jalvirix.hiengage.beretta.network.SerieConfigurationModel;
import eu.jalvirix.hiengage.beretta.utils.AnalyticsManager;
import eu.jalvirix.hiengage.beretta.utils.MessageUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class EventsActivity extends AbstractDrawerActivity implements IEventListener {

    private BerettaAPI berettaAPI;
    /**
     * The single live subscription shared by getEvents and onSetEventPreferred; each new request
     * disposes the one before it, whichever kind it was.
     */
    private Disposable disposable;
    /**
     * True from the moment an events fetch starts until its success or error callback runs. A
     * fetch cut off by onPause or by a favourite request leaves it true; a failed fetch sets it
     * false, so a failure is not retried on resume.
     */
    private boolean eventsPending;

    SwipeRefreshLayout swipeRefreshLayout;
    CoordinatorLayout coordinatorLayout;
    TextView toolbarTitle;

    TextView noEventsMessage;

    EventListAdapter eventListAdapter;
    RelativeLayout settingsParent;
    RecyclerView recycler1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_events);
        AnalyticsManager.getInstance(this).trackScreenEvent(AnalyticsManager.ScreenName.EVENTS);
        findViewByIds();
        toolbarTitle.setText("EVENTS");
        berettaAPI = BerettaAPI.getInstance(this);
        swipeRefreshLayout.setEnabled(false);
        initSpinners();
        initEvents();
        getEvents();
    }

    @Override
    protected void onResume() {
        super.onResume();
        settingsParent.setVisibility(View.INVISIBLE);
        // Restarts the fetch only when one was left unfinished and nothing is running now, so
        // resuming never stacks a second events request on a live one.
        if (eventsPending && (disposable == null || disposable.isDisposed())) getEvents();
    }

    private void findViewByIds() {
        toolbarTitle = findViewById(R.id.toolbarTitle);
        settingsParent = findViewById(R.id.settingsParent);
        swipeRefreshLayout = findViewById(R.id.swiperefresh);
        coordinatorLayout = findViewById(R.id.coordinatorLayout);
        periodSpinner = findViewById(R.id.periodSpinner);
        periodLayout = findViewById(R.id.periodLayout);
        periodLabel = findViewById(R.id.periodLabel);
        rangeSpinner = findViewById(R.id.rangeSpinner);
        rangeLayout = findViewById(R.id.rangeLayout);
        rangeLabel = findViewById(R.id.rangeLabel);
        countrySpinner = findViewById(R.id.countrySpinner);
        countryLayout = findViewById(R.id.countryLayout);
        countryLabel = findViewById(R.id.countryLabel);
        searchButton = findViewById(R.id.searchBtn);
        // The search button simply refetches; getEvents takes no arguments.
        searchButton.setOnClickListener(view -> getEvents());
        recycler1 = findViewById(R.id.recycler1);
        noEventsMessage = findViewById(R.id.noEventsMessage);
    }

    private void setRefreshing(final boolean refreshing) {
        // Posts to the UI thread, so callers on any thread can use it.
        runOnUiThread(() -> swipeRefreshLayout.setRefreshing(refreshing));
    }

    // Spinner

    Spinner periodSpinner;
    RelativeLayout periodLayout;
    TextView periodLabel;
    List<SerieConfigurationModel.Info> periodsList = new ArrayList<>();

    Spinner rangeSpinner;
    RelativeLayout rangeLayout;
    TextView rangeLabel;
    List<SerieConfigurationModel.Info> rangesList = new ArrayList<>();

    Spinner countrySpinner;
    RelativeLayout countryLayout;
    TextView countryLabel;
    List<SerieConfigurationModel.Info> countriesList = new ArrayList<>();

    Button searchButton;

    SpinnerInfoAdapter periodAdapter, rangeAdapter, countryAdapter;
    SerieConfigurationModel.Info countryHint, rangeHint, periodHint;

    void initSpinners() {
        initPeriodSpinner();
        initRangeSpinner();
        initCountrySpinner();
    }

    private void initPeriodSpinner() {
        periodHint = new SerieConfigurationModel.Info("All", -1L);
        periodAdapter = new SpinnerInfoAdapter(this, R.layout.spinner_item, periodsList, SpinnerInfoAdapter.InfoType.OTHER, true);

        periodAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        periodSpinner.setAdapter(periodAdapter);

        List<SerieConfigurationModel.Info> infoList = Arrays.asList(new SerieConfigurationModel.Info("last_year", 0L), new SerieConfigurationModel.Info("last_month", 1L));
        setPeriodSpinner(infoList);

        periodSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View itemSelected, int selectedItemPosition, long selectedId) {
            }

            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
    }

    private void setPeriodSpinner(List<SerieConfigurationModel.Info> infoList) {
        // Rebuilds the same list object the adapter was built on, then notifies it. The hint
        // always goes first: the two initial items give three entries, "All" with id -1 at
        // position 0, then the ids 0 and 1.
        periodsList.clear();
        periodsList.add(periodHint);
        periodsList.addAll(infoList);
        periodAdapter.notifyDataSetChanged();
    }

    private void initRangeSpinner() {
        rangeHint = new SerieConfigurationModel.Info("All", -1L);
        rangeAdapter = new SpinnerInfoAdapter(this, R.layout.spinner_item, rangesList, SpinnerInfoAdapter.InfoType.OTHER, true);

        rangeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        rangeSpinner.setAdapter(rangeAdapter);

        List<SerieConfigurationModel.Info> infoList = Arrays.asList(new SerieConfigurationModel.Info("last_year", 0L), new SerieConfigurationModel.Info("last_month", 1L));
        setRangeSpinner(infoList);

        rangeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View itemSelected, int selectedItemPosition, long selectedId) {
            }

            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
    }

    private void setRangeSpinner(List<SerieConfigurationModel.Info> infoList) {
        // Works the same way as setPeriodSpinner: the hint is at position 0, followed by the given
        // items. Here the items come from either the placeholder list or the server's filter
        // fields.
        rangesList.clear();
        rangesList.add(rangeHint);
        rangesList.addAll(infoList);
        rangeAdapter.notifyDataSetChanged();
    }

    private void initCountrySpinner() {
        countryHint = new SerieConfigurationModel.Info("All", -1L);
        countryAdapter = new SpinnerInfoAdapter(this, R.layout.spinner_item, countriesList, SpinnerInfoAdapter.InfoType.OTHER, true);

        countryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        countrySpinner.setAdapter(countryAdapter);

        List<SerieConfigurationModel.Info> infoList = Arrays.asList(new SerieConfigurationModel.Info("last_year", 0L), new SerieConfigurationModel.Info("last_month", 1L));
        setCountrySpinner(infoList);

        countrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View itemSelected, int selectedItemPosition, long selectedId) {
            }

            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
    }

    private void setCountrySpinner(List<SerieConfigurationModel.Info> infoList) {
        // Works the same way as setRangeSpinner, with the country hint at position 0 followed by
        // the given items.
        countriesList.clear();
        countriesList.add(countryHint);
        countriesList.addAll(infoList);
        countryAdapter.notifyDataSetChanged();
    }

    private void setSpinners(EventsResponseModel.FilterFieldsResponseModel filterFieldsResponseModel) {
        // Only range and country take server values; the period spinner keeps the list it got in
        // initPeriodSpinner.
        setRangeSpinner(filterFieldsResponseModel.ranges);
        setCountrySpinner(filterFieldsResponseModel.countries);
    }

    private void initEvents() {
        // This activity is passed as the event listener, so taps in the list come back to the
        // IEventListener methods below.
        eventListAdapter = new EventListAdapter(this, this);
        recycler1.setAdapter(eventListAdapter);
        clearEvents();
    }

    private void clearEvents() {
        // Hides both the list and the empty message, so the caller decides which one becomes
        // visible.
        eventListAdapter.clear();
        eventListAdapter.notifyDataSetChanged();
        noEventsMessage.setVisibility(View.GONE);
        recycler1.setVisibility(View.GONE);
    }

    private void setEvents(List<EventsGroup> eventsGroups) {
        clearEvents();
        // A null or empty result shows the empty message instead of the list.
        if (eventsGroups == null || eventsGroups.size() == 0) {
            noEventsMessage.setVisibility(View.VISIBLE);
            recycler1.setVisibility(View.GONE);
        } else {
            noEventsMessage.setVisibility(View.GONE);
            recycler1.setVisibility(View.VISIBLE);
            eventListAdapter.updateData(eventsGroups);
        }
    }

    private void getEvents() {
        setRefreshing(true);
        eventsPending = true;
        // Cancels whatever request was running, including a favourite update, before starting this
        // one.
        if (disposable != null) disposable.dispose();
        // The network work runs on a new thread, while the callbacks run on the main thread, where
        // the views are updated.
        disposable = berettaAPI.getEvents().subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(eventsResponseModel -> {
            eventsPending = false;
            // A cached response still fills the screen; the snackbar only tells the user the data
            // may be stale.
            if (eventsResponseModel.cached) {
                MessageUtils.showSnackBar(EventsActivity.this, coordinatorLayout, getString(R.string.error_internet), 0);
            }
            setSpinners(eventsResponseModel.response.filter_fields);
            // The spinners are updated before the list, and the refresh indicator is cleared only
            // after both are done.
            setEvents(EventFactory.getListOfEventsGroups(eventsResponseModel.response.events));
            setRefreshing(false);
        }, e -> {
            // Clearing the flag on error stops onResume from retrying; the user must press search
            // again.
            eventsPending = false;
            setRefreshing(false);
            MessageUtils.showSnackBar(EventsActivity.this, coordinatorLayout, getString(R.string.error_server), 0);
        });
    }

    @Override protected void onPause() {
        super.onPause();
        // Any pending request is dropped when the activity pauses, so callbacks never touch views
        // while the activity is not in the foreground. An unfinished events fetch is restarted on
        // resume.
        if(disposable != null) disposable.dispose();
    }

    @Override public void onSetEventParticipation(Long idEvent, boolean isParticipating) {
    }

    @Override public void onSetEventPreferred(Long idEvent, boolean isPreferred, ImageView mBtnPreferred) {
        setRefreshing(true);
        // Shares the disposable with getEvents, so a favourite tap during an events fetch cancels
        // that fetch. eventsPending stays true, so the fetch repeats only on the next resume or
        // when search is pressed.
        if (disposable != null) disposable.dispose();
        disposable = berettaAPI.setEventFavourite(idEvent, isPreferred).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(eventsResponseModel -> {
                    // The star is recoloured from the server's reply, not from the requested
                    // value, and is left unchanged when the reply carries no starred value.
                    if (eventsResponseModel.response.starred != null) {
                        EventAdapter.setStartColor(this, mBtnPreferred, eventsResponseModel.response.starred);
                    }
                    setRefreshing(false);
                }, e -> {
                    setRefreshing(false);
                    MessageUtils.showSnackBar(EventsActivity.this, coordinatorLayout, getString(R.string.error_server), 0);
                });
    }

    @Override public void onOpenEventDetails(Long idEvent, String title) {
        // Opens the event in EventWebActivity, passing a page address built from the event id and
        // the title to display.
        Intent openEventWebActivity = new Intent(EventsActivity.this, EventWebActivity.class);
        openEventWebActivity.putExtra("EXTRA_URL", "https://app.scores-service.example/event/" + idEvent + "/appWebPage/event");
        openEventWebActivity.putExtra("EXTRA_TITLE", title);
        startActivity(openEventWebActivity);
    }
}
