/*
 * Shows the sessions that can be imported for one calendar month in a list whose first row is a
 * month calendar, and lets the user narrow the list to a single day. Each month change,
 * pull-to-refresh or matching activity result calls getDataFromBackend. It cancels any request
 * still running, clears the list and calendar marks, and asks BerettaAPI for that month. The
 * result goes to showDataOnUI, which fills sessionsList and marks days on the calendar.
 * onFilterChanged then copies either all of sessionsList or one day's sessions into
 * itemsSourceList, the list the adapter reads.
 */
package eu.jalvirix.hiengage.beretta.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import eu.jalvirix.hiengage.beretta.R;
import eu.jalvirix.hiengage.beretta.adapter.ImportableGestgareSessionAdapter;
import eu.jalvirix.hiengage.beretta.auth.Session;
import eu.jalvirix.hiengage.beretta.models.GestgareSession;
import eu.jalvirix.hiengage.beretta.models.ImportSessionCalendarModel;
import eu.jalvirix.hiengage.beretta.models.ShootingSerieShot;
import eu.jalvirix.hiengage.beretta.network.APIExceptions.AuthException;
import eu.jalvirix.hiengage.beretta.network.APIExceptions.NetworkException;
import eu.jalvirix.hiengage.beretta.network.BerettaAPI;
import eu.jalvirix.hiengage.beretta.network.ImportableSessionsResponseModel;
import eu.jalvirix.hiengage.beretta.ui.OnFragmentInteractionListener;
import eu.jalvirix.hiengage.beretta.utils.GenericUtils;
import eu.jalvirix.hiengage.beretta.utils.MessageUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class ImportableGestgareSessionsActivity extends AbstractDrawerActivity implements OnFragmentInteractionListener {

    Context context;
    Session session;
    ArrayList<GestgareSession> sessionsList;
    /**
     * Shared with the adapter: index 0 is always calendarModel and the sessions to show follow it,
     * so every clear must add the calendar model back.
     */
    ArrayList<Object> itemsSourceList;
    BerettaAPI berettaAPI;
    /**
     * Kept so a newer request can dispose the previous one and a late reply for an old month is
     * never shown.
     */
    Disposable backendCallDisposable;

    TextView toolbarTitle;
    RelativeLayout settingsParent;
    RecyclerView recyclerView;
    SwipeRefreshLayout swipeRefreshLayout;
    public ImportSessionCalendarModel calendarModel;
    ImportableGestgareSessionAdapter adapter;
    CoordinatorLayout coordinatorLayout;

    /**
     * Day picked on the calendar, or null when every session of the month is shown. It is
     * re-applied after each reload.
     */
    Date currentFilter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_importable_gestgare_sessions);

        context = getApplicationContext();
        // Runs before initRecyclerView, which creates calendarModel, so the call on the last line
        // of this method must stay after initRecyclerView.
        initSingletons();
        setUIReferences();
        setUIListeners();
        initRecyclerView();

        toolbarTitle.setText(getString(R.string.gestgaresettings_sectiontitle));
        // Kept disabled so the user cannot pull to refresh; showRefreshSpinner enables it only
        // while a request runs.
        swipeRefreshLayout.setEnabled(false);

        getDataFromBackend(calendarModel.getCurrentMonth());
    }

    private void initSingletons() {
        session = Session.getInstance(context);
        berettaAPI = BerettaAPI.getInstance(context);
    }

    private void setUIReferences() {

        toolbarTitle = findViewById(R.id.toolbarTitle);
        settingsParent = findViewById(R.id.settingsParent);
        recyclerView = findViewById(R.id.import_sessions_listview);
        swipeRefreshLayout = findViewById(R.id.swiperefresh);
        coordinatorLayout = findViewById(R.id.coordinatorLayout);
    }

    private void initRecyclerView() {

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        sessionsList = new ArrayList<>();
        itemsSourceList = new ArrayList<>();

        // The same calendarModel object stays in itemsSourceList across reloads and holds the
        // month, day marks and counters the adapter draws.
        calendarModel = new ImportSessionCalendarModel();
        itemsSourceList.add(calendarModel);
        adapter = new ImportableGestgareSessionAdapter(this, itemsSourceList);
        recyclerView.setAdapter(adapter);
    }

    private void setUIListeners() {

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getDataFromBackend(calendarModel.getCurrentMonth());
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        settingsParent.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Rebuilds sessionsList from every day of the response and records in
     * calendarModel.gestGareDays each date that has at least one session. It appends the sorted
     * sessions after the calendar row already in itemsSourceList, so the caller must have cleared
     * that list first, as getDataFromBackend does.
     */
    public void showDataOnUI(ImportableSessionsResponseModel responseModel) {

        // fill single sessions
        List<GestgareSession> res = new ArrayList<>();
        sessionsList.clear();
        for (ImportableSessionsResponseModel.Day d : responseModel.days) {
            for (ImportableSessionsResponseModel.Session ss : d.sessions) {

                // Any exception while reading or building one session skips only that session. Its
                // day is then not marked either, because the mark is set after the add.
                try {

                    long progressiveId = ss.gestGareProgressiveId.intValue();
                    Date time = ss.time;
                    String competition = ss.competition;
                    int result = ss.result;
                    int field = ss.field;
                    String zone = ss.zone;
                    String specialty = ss.specialty;
                    List<ShootingSerieShot> shots = ss.shots;
                    Integer specialtyModeId = ss.specialtyModeId;
                    boolean imported = ss.imported;
                    Integer shooterIndex = ss.shooterIndex;

                    GestgareSession sessionToImport = new GestgareSession(progressiveId, time, competition, result,
                            field, zone, specialty, shots, specialtyModeId, imported, shooterIndex);

                    res.add(sessionToImport);

                    // fill hasSessions map
                    SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("dd/MM/yyyy");
                    String sessionDate = mSimpleDateFormat.format(sessionToImport.getDate());

                    // gestGareDays is locked here and in getDataFromBackend, where it is cleared
                    // before each request.
                    synchronized (calendarModel.gestGareDays) {
                        calendarModel.gestGareDays.put(sessionDate, true);
                    }

                } catch (Exception e) {
                }
            }
        }

        // Order comes from GestgareSession's own compareTo.
        Collections.sort(res);

        sessionsList.addAll(res);
        itemsSourceList.addAll(sessionsList);

        // totalSessionsCount comes from the backend, while the shown count is what survived the
        // loop above. The two can differ when sessions were skipped.
        calendarModel.totalSessionsCount = responseModel.totalSessionsCount;
        calendarModel.currentlyShownSessionsCount = (long) sessionsList.size();

        // Deferred to a later message-loop turn. The calendar row is redrawn so the new
        // gestGareDays marks appear.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
                adapter.viewCalendarHolder.calendarView.invalidateDecorators();
            }
        });
    }

    /**
     * Both spinner helpers check isRefreshing first, so repeated calls do nothing, and they toggle
     * setEnabled together with the spinner.
     */
    private void showRefreshSpinner() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!swipeRefreshLayout.isRefreshing()) {
                    swipeRefreshLayout.setEnabled(true);
                    swipeRefreshLayout.setRefreshing(true);
                }
            }
        });
    }

    private void hideRefreshSpinner() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (swipeRefreshLayout.isRefreshing()) {
                    swipeRefreshLayout.setEnabled(false);
                    swipeRefreshLayout.setRefreshing(false);
                }
            }
        });
    }

    /**
     * Leaves only the calendar row; the adapter is told later through a posted message.
     */
    private void clearListAndNotify() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                itemsSourceList.clear();
                itemsSourceList.add(calendarModel); // put again period picker
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        });
    }

    /**
     * Flow: cancel the previous request, show the spinner, empty the list and day marks, then
     * fetch on a new thread and handle the reply on the main thread.
     */
    public void getDataFromBackend(Date selectedMonth) {

        if (backendCallDisposable != null)
            backendCallDisposable.dispose();

        showRefreshSpinner();

        clearListAndNotify();

        synchronized (calendarModel.gestGareDays) {
            calendarModel.gestGareDays.clear();
        }

        // The card number is read from the session each time, so a card changed elsewhere is
        // picked up on the next load.
        String card = Session.getInstance(context).getGestgareCard();
        backendCallDisposable = berettaAPI.getImportableSessions(selectedMonth, card)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        new Consumer<ImportableSessionsResponseModel>() {
                            @Override
                            public void accept(ImportableSessionsResponseModel responseModel) throws Exception {
                                showDataOnUI(responseModel);
                                // A cached reply is still shown, but the user also gets the
                                // internet error message.
                                if (responseModel.cached) {
                                    MessageUtils.showSnackBar(
                                            ImportableGestgareSessionsActivity.this,
                                            coordinatorLayout,
                                            getString(R.string.error_internet),
                                            0
                                    );
                                }

                                // showDataOnUI has just added every session; this replaces them
                                // with the sessions of the chosen day again.
                                if (currentFilter != null)
                                    onFilterChanged(currentFilter);

                                // Hidden only after the list is filled. On failure the error
                                // callback hides it first, and the list keeps only the calendar
                                // row.
                                hideRefreshSpinner();
                            }
                        },
                        new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                hideRefreshSpinner();
                                // AuthException ends the session through requestLogout;
                                // NetworkException shows the internet message; any other error
                                // shows the server message.
                                if (throwable instanceof AuthException) {
                                    // invalid token
                                    session.requestLogout(ImportableGestgareSessionsActivity.this);
                                } else if (throwable instanceof NetworkException)
                                    MessageUtils.showSnackBar(ImportableGestgareSessionsActivity.this, coordinatorLayout, getString(R.string.error_internet), 0);
                                else
                                    MessageUtils.showSnackBar(ImportableGestgareSessionsActivity.this, coordinatorLayout, getString(R.string.error_server), 0);
                            }
                        }
                );
    }

    @Override
    public void onFragmentInteraction() {

    }

    /**
     * Stores the month before loading, so later refreshes and activity results reload this month.
     */
    public void onMonthChanged(Date selectedMonth) {
        calendarModel.setCurrentMonth(selectedMonth);
        getDataFromBackend(selectedMonth);
    }

    /**
     * Rebuilds the visible rows from sessionsList without a new request, and the shown count
     * follows the filter. Example: with sessions on 12 March at 09:00 and 15:00 and one on 13
     * March, choosing 12 March adds two rows and sets the count to 2. Null restores all three.
     */
    public void onFilterChanged(Date selectedDay) {
        currentFilter = selectedDay;
        clearListAndNotify();
        if (selectedDay == null) {
            itemsSourceList.addAll(sessionsList);
            calendarModel.currentlyShownSessionsCount = (long) sessionsList.size();
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    adapter.notifyDataSetChanged();
                }
            });
        } else {
            int count = 0;
            for (GestgareSession session : sessionsList) {

                // Compares only day, month and year, so the time of day is ignored.
                if (GenericUtils.equalsDateByDayMonthYear(selectedDay, session.getDate())) {
                    count++;
                    itemsSourceList.add(session);
                }
            }
            calendarModel.currentlyShownSessionsCount = (long) count;
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    adapter.notifyDataSetChanged();
                }
            });
        }

    }

    /**
     * Uses the same coordinator layout and duration argument 0 as the snackbars in the load
     * callbacks.
     */
    public void showSnackBar(String message) {
        MessageUtils.showSnackBar(ImportableGestgareSessionsActivity.this,
                coordinatorLayout,
                message,
                0
        );
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only request code 1 with result code 1000 reloads the current month; every other result
        // goes to the superclass unchanged.
        if (requestCode == 1 && resultCode == 1000) {
            getDataFromBackend(calendarModel.getCurrentMonth());
        }

        super.onActivityResult(requestCode, resultCode, data);
    }
}
