/*
 * Lists importable sessions for one calendar month in a single RecyclerView whose first item is
 * always the calendar model, followed by the sessions now shown. onCreate wires the views, builds
 * that list and the adapter, then calls getDataFromBackend. That call cancels any earlier request,
 * clears the list and the calendar's marked days, and loads the month on a background thread. The
 * response arrives on the main thread in showDataOnUI, which converts, sorts and marks the
 * sessions, and then the saved day filter is applied again. A month change reloads and drops the
 * filter, while a day filter change rebuilds the shown items from sessionsList without a new
 * request.
 */
package eu.jalvirix.hiengage.beretta.view.activity.seriesImport;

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
import eu.jalvirix.hiengage.beretta.auth.Session;
import eu.jalvirix.hiengage.beretta.model.data.GestgareSession;
import eu.jalvirix.hiengage.beretta.model.data.ImportSessionCalendarModel;
import eu.jalvirix.hiengage.beretta.model.data.ShootingSerieShot;
import eu.jalvirix.hiengage.beretta.model.remote.APIExceptions.AuthException;
import eu.jalvirix.hiengage.beretta.model.remote.APIExceptions.NetworkException;
import eu.jalvirix.hiengage.beretta.model.remote.repo.SeriesImportRepo;
import eu.jalvirix.hiengage.beretta.model.remote.response.ImportableSessionsResponseModel;
import eu.jalvirix.hiengage.beretta.utils.GenericUtils;
import eu.jalvirix.hiengage.beretta.utils.SnackBarHelper;
import eu.jalvirix.hiengage.beretta.view.OnFragmentInteractionListener;
import eu.jalvirix.hiengage.beretta.view.activity.AbstractDrawerActivity;
import eu.jalvirix.hiengage.beretta.view.adapter.ImportableGestgareSessionAdapter;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class ImportableGestgareSessionsActivity extends AbstractDrawerActivity implements OnFragmentInteractionListener {

    /**
     * Application context, not the activity. It is used for singletons and the session card, while
     * snackbars and logout take the activity itself.
     */
    Context context;
    TextView toolbarTitle;
    RelativeLayout settingsParent;
    Session session;
    RecyclerView recyclerView;
    ImportableGestgareSessionAdapter adapter;
    /**
     * All sessions parsed for the current month, in sorted order. Day filters pick their rows from
     * this list.
     */
    ArrayList<GestgareSession> sessionsList;
    /**
     * Backing list of the adapter: index 0 holds calendarModel, and later entries are
     * GestgareSession rows.
     */
    ArrayList<Object> itemsSourceList;
    SwipeRefreshLayout swipeRefreshLayout;
    CoordinatorLayout coordinatorLayout;
    /**
     * The running month request, kept so a new request can dispose it and a late response for an
     * older month is not shown.
     */
    Disposable backendCallDisposable;
    SeriesImportRepo seriesImportRepo;

    // MODEL OBJECTS
    public ImportSessionCalendarModel calendarModel;
    /**
     * Day picked on the calendar, or null when all sessions of the month are shown. It is applied
     * again after each successful load.
     */
    Date currentFilter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_importable_gestgare_sessions);
        context = getApplicationContext();

        // Order matters here: calendarModel is created in initRecyclerView, so that must run
        // before the month is read below. The refresh listener set earlier reads calendarModel
        // only when it fires.
        initSingletons();
        setUIReferences();
        setUIListeners();
        initRecyclerView();
        toolbarTitle.setText(getString(R.string.gestgaresettings_sectiontitle));
        // Pull-to-refresh stays disabled except while a request runs; showRefreshSpinner and
        // hideRefreshSpinner switch it on and off.
        swipeRefreshLayout.setEnabled(false);
        getDataFromBackend(calendarModel.getCurrentMonth());
    }


    private void initSingletons() {
        session = Session.getInstance(context);
        seriesImportRepo = SeriesImportRepo.getInstance(context);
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
        calendarModel = new ImportSessionCalendarModel();
        itemsSourceList.add(calendarModel);
        adapter = new ImportableGestgareSessionAdapter(this, itemsSourceList);
        recyclerView.setAdapter(adapter);
    }

    private void setUIListeners() {
        swipeRefreshLayout.setOnRefreshListener(() -> getDataFromBackend(calendarModel.getCurrentMonth()));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // INVISIBLE hides the settings area but keeps its space in the layout.
        settingsParent.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onFragmentInteraction() {

    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();

    }

    @SuppressWarnings("ConstantConditions")
    public void showDataOnUI(ImportableSessionsResponseModel responseModel) {

        ArrayList<GestgareSession> tmpList = new ArrayList<>();
        sessionsList.clear();

        for (ImportableSessionsResponseModel.Day day : responseModel.days) {

            for (ImportableSessionsResponseModel.Session session : day.sessions) {

                GestgareSession gestgareSession;

                try {

                    // Unboxing a null progressive id into the long below throws, and the catch
                    // then drops this session before it reaches tmpList.
                    Integer gestGareProgressiveId= session.gestGareProgressiveId;
                    Date time= session.time;
                    String competition = session.competition;
                    int result = session.result;
                    int field =session.field;
                    String zone= session.zone;
                    String specialty= session.specialty;
                    List<ShootingSerieShot> shots= session.shots;
                    Integer specialtyModeId= session.specialtyModeId;
                    boolean imported= session.imported;
                    Integer shooterIndex= session.shooterIndex;

                    long id = gestGareProgressiveId;
                    gestgareSession = new GestgareSession(id,time,competition,result,field,zone,specialty,shots,specialtyModeId,imported,shooterIndex);
                    tmpList.add(gestgareSession);

                    // The key is a two-digit day and month with a four-digit year, separated by
                    // slashes, and the calendar's marked-days map is keyed by this text.
                    SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
                    String dateKey = formatter.format(gestgareSession.getDate());

                    // getDataFromBackend also clears gestGareDays under this same lock.
                    synchronized (calendarModel.gestGareDays) {

                        calendarModel.gestGareDays.put(dateKey, true);

                    }

                } catch (Exception err) {
                    // malformed sessions are skipped
                }
            }

        }

        // Sorted by GestgareSession's own ordering before it becomes the master list.
        Collections.sort(tmpList);
        sessionsList.addAll(tmpList);
        // Appended after the calendar item, which clearListAndNotify left as the only entry.
        itemsSourceList.addAll(sessionsList);

        // FOR INFO CALENDAR
        calendarModel.totalSessionsCount = responseModel.totalSessionsCount;
        calendarModel.currentlyShownSessionsCount = (long) sessionsList.size();

        // The refresh is posted to the next main-loop pass; invalidateDecorators redraws the
        // calendar marks from gestGareDays.
        new Handler().post(() -> {
            adapter.notifyDataSetChanged();
            adapter.viewCalendarHolder.calendarView.invalidateDecorators();
        });
    }

    /**
     * runOnUiThread runs at once on the main thread and queues otherwise. The refreshing check
     * stops a second call from changing a spinner that is already active.
     */
    private void showRefreshSpinner() {
        runOnUiThread(() -> {
            if (!swipeRefreshLayout.isRefreshing()) {
                swipeRefreshLayout.setEnabled(true);
                swipeRefreshLayout.setRefreshing(true);
            }
        });
    }

    private void hideRefreshSpinner() {
        runOnUiThread(() -> {
            if (swipeRefreshLayout.isRefreshing()) {
                swipeRefreshLayout.setEnabled(false);
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * Resets the list to the calendar item alone. When called from the main thread this runs at
     * once, so items added after the call are not wiped.
     */
    private void clearListAndNotify() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                itemsSourceList.clear();
                itemsSourceList.add(calendarModel);

                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        });
    }

    public void getDataFromBackend(Date currentMonth) {

        // Disposing drops the result of an earlier request that is still in flight.
        if (backendCallDisposable != null) {
            backendCallDisposable.dispose();
        }

        showRefreshSpinner();
        clearListAndNotify();

        synchronized (calendarModel.gestGareDays) {
            calendarModel.gestGareDays.clear();
        }


        // The network work runs on a fresh thread, and results and errors come back on the main
        // thread, where the UI can be changed.
        backendCallDisposable = seriesImportRepo.getImportableSessions(currentMonth, Session.getInstance(context).getGestgareCard())
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(importableSessionsResponseModel -> {
                    showDataOnUI(importableSessionsResponseModel);
                    // A cached response is still shown, together with the no-connection notice.
                    if (importableSessionsResponseModel.isCached()) {
                        SnackBarHelper.show(this, coordinatorLayout, getString(R.string.error_internet));
                    }

                    // Applying the filter again narrows the new list back to the picked day; after
                    // a month change currentFilter is already null.
                    if (currentFilter != null) {
                        onFilterChanged(currentFilter);
                    }
                    hideRefreshSpinner();

                }, throwable -> {
                    hideRefreshSpinner();

                    // An auth failure logs the user out. Other errors only show a message and
                    // leave the list with just the calendar.
                    if(throwable instanceof AuthException) {
                        session.requestLogout(this);
                    } else if(throwable instanceof NetworkException) {
                        SnackBarHelper.show(this, coordinatorLayout, getString(R.string.error_internet));
                    } else {
                        SnackBarHelper.show(this, coordinatorLayout, getString(R.string.error_server));
                    }

                });
    }

    /**
     * The filter is cleared before reloading so that a day from the old month does not hide every
     * session of the new one.
     */
    public void onMonthChanged(Date newMonth) {
        calendarModel.setCurrentMonth(newMonth);
        currentFilter = null;
        getDataFromBackend(newMonth);
    }

    /**
     * Rebuilds the shown items from sessionsList without a request; a null day shows the whole
     * month.
     */
    public void onFilterChanged(Date currentDecoratedDay) {

        currentFilter = currentDecoratedDay;

        clearListAndNotify();

        if (currentDecoratedDay == null) {

            itemsSourceList.addAll(sessionsList);
            calendarModel.currentlyShownSessionsCount = (long) sessionsList.size();
            new Handler().post(() -> adapter.notifyDataSetChanged());
            return;

        }

        int numShownSessions = 0;

        // Matches by day, month and year only, so every session of the picked day appears in
        // sorted order. For example, three sessions on that day set the shown count to 3.
        for (GestgareSession gestgareSession : sessionsList) {

            if (GenericUtils.equalsDateByDayMonthYear(currentDecoratedDay, gestgareSession.getDate())) {

                ++numShownSessions;
                itemsSourceList.add(gestgareSession);

            }

        }

        calendarModel.currentlyShownSessionsCount = (long) numShownSessions;
        new Handler().post(() -> adapter.notifyDataSetChanged());

    }

    public void showSnackBar(String msg) {
        SnackBarHelper.show(ImportableGestgareSessionsActivity.this, coordinatorLayout, msg);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 1 with result code 1000 reloads the current month; every result is
        // still passed to the superclass.
        if (requestCode == 1 && resultCode == 1000) {
            getDataFromBackend(calendarModel.getCurrentMonth());
        }
        super.onActivityResult(requestCode, resultCode, data);
    }



    }
