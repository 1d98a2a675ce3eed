/*
 * Shows a list of events fetched from EventsRepo, with three filter spinners above it and a star
 * toggle on each event. onCreate looks up the views, fills each spinner with an "All" hint plus
 * default entries, attaches an empty EventListAdapter and starts the first load. Each load result
 * refills the range and country spinners from the response's filter fields and then rebuilds the
 * event groups through EventFactory. Loads and favourite toggles share one Disposable, so starting
 * either cancels whichever request is still pending. Opening an event starts EventWebActivity with
 * the repository's page URL and the event title.
 */
package eu.jalvirix.hiengage.beretta.view.activity;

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
import eu.jalvirix.hiengage.beretta.model.data.events.EventsGroup;
import eu.jalvirix.hiengage.beretta.model.data.factory.EventFactory;
import eu.jalvirix.hiengage.beretta.model.remote.repo.EventsRepo;
import eu.jalvirix.hiengage.beretta.model.remote.response.EventsResponseModel;
import eu.jalvirix.hiengage.beretta.model.remote.response.SerieConfigurationModel.Info;
import eu.jalvirix.hiengage.beretta.utils.AnalyticsManager;
import eu.jalvirix.hiengage.beretta.utils.SnackBarHelper;
import eu.jalvirix.hiengage.beretta.view.adapter.EventAdapter;
import eu.jalvirix.hiengage.beretta.view.adapter.EventListAdapter;
import eu.jalvirix.hiengage.beretta.view.adapter.SpinnerInfoAdapter;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class EventsActivity extends AbstractDrawerActivity implements IEventListener {

  TextView toolbarTitle;

  CoordinatorLayout coordinatorLayout;

  /**
   * Each label, spinner, adapter, backing list, layout and hint below forms one filter group:
   * period, range or country.
   */
  TextView periodLabel, rangeLabel, countryLabel;
  Spinner periodSpinner, rangeSpinner, countrySpinner;
  SpinnerInfoAdapter periodAdapter, rangeAdapter, countryAdapter;
  List<Info> periodsList = new ArrayList<>(), rangesList = new ArrayList<>(),
      countriesList = new ArrayList<>();
  Button searchButton;
  RecyclerView recycler1;
  TextView noEventsMessage;

  RelativeLayout settingsParent, periodLayout, rangeLayout, countryLayout;
  /**
   * Each hint is Info("All", -1L) and is kept at position 0 of its list, ahead of the real
   * entries.
   */
  Info periodHint, rangeHint, countryHint;

  SwipeRefreshLayout swipeRefreshLayout;

  EventListAdapter eventListAdapter;

  /**
   * Holds the one request in flight, whether a load or a favourite toggle, so the next request or
   * onDestroy can dispose it.
   */
  private Disposable disposable;
  private EventsRepo eventsRepo;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_events);
    AnalyticsManager.getInstance(this).trackScreenEvent(AnalyticsManager.ScreenName.EVENTS);
    // Must run first, because every later step in onCreate writes to these view fields and would
    // hit null otherwise.
    findViewByIds();
    toolbarTitle.setText("EVENTS");
    eventsRepo = EventsRepo.getInstance(this);
    // Pulling to refresh is turned off, but setRefreshing can still show the spinner while a
    // request runs.
    swipeRefreshLayout.setEnabled(false);
    initSpinners();
    initEvents();
    // Runs after the spinners and adapter exist, because its success callback writes into both.
    getEvents();
  }

  @Override
  protected void onResume() {
    super.onResume();
    // INVISIBLE hides the settings panel on every return to the screen while still keeping its
    // layout space.
    settingsParent.setVisibility(View.INVISIBLE);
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
    // The search button simply repeats the full load; it passes none of the spinner selections to
    // the repository.
    searchButton.setOnClickListener(view -> getEvents());

    recycler1 = findViewById(R.id.recycler1);
    noEventsMessage = findViewById(R.id.noEventsMessage);
  }

  private void setRefreshing(boolean refreshing) {
    // Posting to the UI thread lets callers set the indicator from any thread.
    runOnUiThread(() -> swipeRefreshLayout.setRefreshing(refreshing));
  }

  void initSpinners() {
    initPeriodSpinner();
    initRangeSpinner();
    initCountrySpinner();
  }

  private void initPeriodSpinner() {
    periodHint = new Info("All", -1L);
    periodAdapter = new SpinnerInfoAdapter(
        this,
        R.layout.spinner_item,
        periodsList,
        SpinnerInfoAdapter.InfoType.OTHER,
        true);
    periodAdapter.setDropDownViewResource(
        android.R.layout.simple_spinner_dropdown_item);
    periodSpinner.setAdapter(periodAdapter);
    // Seeds the list before any server data arrives, giving three rows: "All", then "last_year"
    // and "last_month".
    setPeriodSpinner(
        Arrays.asList(
            new Info("last_year", 0L),
            new Info("last_month", 1L)));
    periodSpinner.setOnItemSelectedListener(
        new AdapterView.OnItemSelectedListener() {
          @Override
          public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
          }

          @Override
          public void onNothingSelected(AdapterView<?> adapterView) {

          }
        });
  }

  private void setPeriodSpinner(List<Info> channels) {
    // Clears the list, re-adds the hint, then appends the new entries. Passing two entries yields
    // three rows, and an empty list leaves only "All". The list is changed in place, so
    // notifyDataSetChanged is needed for the spinner to redraw.
    periodsList.clear();
    periodsList.add(periodHint);
    periodsList.addAll(channels);
    periodAdapter.notifyDataSetChanged();
  }

  private void initRangeSpinner() {
    rangeHint = new Info("All", -1L);
    rangeAdapter = new SpinnerInfoAdapter(
        this,
        R.layout.spinner_item,
        rangesList,
        SpinnerInfoAdapter.InfoType.OTHER,
        true);
    rangeAdapter.setDropDownViewResource(
        android.R.layout.simple_spinner_dropdown_item);
    rangeSpinner.setAdapter(rangeAdapter);
    setRangeSpinner(
        Arrays.asList(
            new Info("last_year", 0L),
            new Info("last_month", 1L)));
    rangeSpinner.setOnItemSelectedListener(
        new AdapterView.OnItemSelectedListener() {
          @Override
          public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
          }

          @Override
          public void onNothingSelected(AdapterView<?> adapterView) {

          }
        });
  }

  private void setRangeSpinner(List<Info> channels) {
    rangesList.clear();
    rangesList.add(rangeHint);
    rangesList.addAll(channels);
    rangeAdapter.notifyDataSetChanged();
  }

  private void initCountrySpinner() {
    countryHint = new Info("All", -1L);
    countryAdapter = new SpinnerInfoAdapter(
        this,
        R.layout.spinner_item,
        countriesList,
        SpinnerInfoAdapter.InfoType.OTHER,
        true);
    countryAdapter.setDropDownViewResource(
        android.R.layout.simple_spinner_dropdown_item);
    countrySpinner.setAdapter(countryAdapter);
    setCountrySpinner(
        Arrays.asList(
            new Info("last_year", 0L),
            new Info("last_month", 1L)));
    countrySpinner.setOnItemSelectedListener(
        new AdapterView.OnItemSelectedListener() {
          @Override
          public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
          }

          @Override
          public void onNothingSelected(AdapterView<?> adapterView) {

          }
        });
  }

  private void setCountrySpinner(List<Info> channels) {
    countriesList.clear();
    countriesList.add(countryHint);
    countriesList.addAll(channels);
    countryAdapter.notifyDataSetChanged();
  }

  private void setSpinners(EventsResponseModel.FilterFieldsResponseModel filterFieldsResponseModel) {

    // Only range and country are refreshed from the server; the period spinner keeps the entries
    // set in initPeriodSpinner.
    setRangeSpinner(filterFieldsResponseModel.ranges);

    setCountrySpinner(filterFieldsResponseModel.countries);
  }

  private void initEvents() {
    eventListAdapter = new EventListAdapter(this, this);
    recycler1.setAdapter(eventListAdapter);
    clearEvents();
  }

  private void clearEvents() {
    // Empties the adapter and hides both the list and the empty message, so every refill starts
    // from a neutral state.
    eventListAdapter.clear();
    eventListAdapter.notifyDataSetChanged();
    noEventsMessage.setVisibility(View.GONE);
    recycler1.setVisibility(View.GONE);
  }

  private void setEvents(List<EventsGroup> eventsList) {
    clearEvents();
    // A null or empty list shows the "no events" message instead of the recycler. For example, a
    // response with no events leaves noEventsMessage visible and recycler1 gone.
    if (eventsList != null && eventsList.size() != 0) {
      noEventsMessage.setVisibility(View.GONE);
      recycler1.setVisibility(View.VISIBLE);
      eventListAdapter.updateData(eventsList);
    } else {
      noEventsMessage.setVisibility(View.VISIBLE);
      recycler1.setVisibility(View.GONE);
    }
  }

  private void getEvents() {
    setRefreshing(true);
    // Disposing first means an earlier load or favourite toggle cannot deliver its result after
    // this newer one.
    if (disposable != null) {
      disposable.dispose();
    }

    disposable =
        eventsRepo
            .getEvents()
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                eventsResponseModelExt -> {
                  // A cached response still fills the spinners and list; the snackbar only tells
                  // the user that the data is not live.
                  if (eventsResponseModelExt.isCached()) {
                    SnackBarHelper.show(this, coordinatorLayout, getString(R.string.error_internet));
                  }
                  // The spinners are filled before the list is rebuilt. Both fields are read
                  // directly from the response without a null check.
                  setSpinners(eventsResponseModelExt.response.filter_fields);
                  setEvents(EventFactory.getListOfEventsGroups(eventsResponseModelExt.response.events));
                  setRefreshing(false);
                },
                t -> {
                  setRefreshing(false);
                  // On failure, the filters and any events already shown are left as they were.
                  SnackBarHelper.show(this, coordinatorLayout, getString(R.string.error_server));
                });
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Disposing only here lets a load that runs while the screen is paused still fill the list.
    if (disposable != null) {
      disposable.dispose();
    }
  }


  @Override
  public void onSetEventPreferred(Long eventId, boolean preferred, ImageView starImageView) {
    setRefreshing(true);
    // Sharing the disposable with getEvents means tapping a star while a load is pending cancels
    // that load.
    if (disposable != null) {
      disposable.dispose();
    }

    disposable =
        eventsRepo
            .setEventFavourite(eventId, preferred)
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                eventResponseModelExt -> {
                  // The star colour changes only when the server reports a starred value;
                  // otherwise the icon keeps its current look.
                  if (eventResponseModelExt.response.starred != null) {
                    EventAdapter.setStartColor(this, starImageView, eventResponseModelExt.response.starred);
                  }
                  setRefreshing(false);
                },
                t -> {
                  setRefreshing(false);
                  SnackBarHelper.show(this, coordinatorLayout, getString(R.string.error_server));
                });
  }

  @Override
  public void onSetEventParticipation(Long eventId, boolean participate) {
  }

  @Override
  public void onOpenEventDetails(Long eventId, String eventTitle) {

    Intent i = new Intent(this, EventWebActivity.class);
    // The id is turned into a string by concatenation, so 42L becomes "42", before the repository
    // builds the page URL.
    i.putExtra("EXTRA_URL", eventsRepo.getEventPageUrl("" + eventId));
    i.putExtra("EXTRA_TITLE", eventTitle);
    startActivity(i);
  }
}
