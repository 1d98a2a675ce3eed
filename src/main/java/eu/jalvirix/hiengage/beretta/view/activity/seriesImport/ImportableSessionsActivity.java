/*
 * Lets the user pick a TAV, a field, a date and a two-hour range, then searches for importable
 * SDLite and IoT sessions and imports single sessions. On start it loads feature flags, and only
 * after they arrive does it load the TAV and field lists, because both the lookup and the search
 * call a remote source only when its filter switch is on and its feature flag is active. An
 * inactive source is replaced by an empty response, so the two-stream zip still emits exactly
 * once. The TAV lookup and the search share one disposable, and each new request disposes the
 * previous one, so only the latest lookup or search delivers results. A scanned field QR code
 * fills the TAV and field spinners. Successful imports hide that row's import button.
 */
package eu.jalvirix.hiengage.beretta.view.activity.seriesImport;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import eu.jalvirix.hiengage.beretta.R;
import eu.jalvirix.hiengage.beretta.auth.Session;
import eu.jalvirix.hiengage.beretta.model.data.FieldQrCode;
import eu.jalvirix.hiengage.beretta.model.data.factory.ImportSeriesBatteryFactory;
import eu.jalvirix.hiengage.beretta.model.data.series.ImportableSeriesBattery;
import eu.jalvirix.hiengage.beretta.model.remote.APIExceptions.AuthException;
import eu.jalvirix.hiengage.beretta.model.remote.APIExceptions.NetworkException;
import eu.jalvirix.hiengage.beretta.model.remote.APIExceptions.TooManyImportedSessionsTodayException;
import eu.jalvirix.hiengage.beretta.model.remote.repo.BerettaFeaturesRepo;
import eu.jalvirix.hiengage.beretta.model.remote.repo.IssueRepo;
import eu.jalvirix.hiengage.beretta.model.remote.repo.SeriesImportRepo;
import eu.jalvirix.hiengage.beretta.model.remote.response.FieldQrCodeResponseModel;
import eu.jalvirix.hiengage.beretta.model.remote.response.GetAvailableFeaturesResponseModel;
import eu.jalvirix.hiengage.beretta.model.remote.response.sdlite.ImportableBatteriesResponseModel;
import eu.jalvirix.hiengage.beretta.model.remote.response.sdlite.ImportableSeriesFieldsResponseModel;
import eu.jalvirix.hiengage.beretta.model.remote.webServices.BerettaApi;
import eu.jalvirix.hiengage.beretta.utils.AnalyticsManager;
import eu.jalvirix.hiengage.beretta.utils.GenericUtils;
import eu.jalvirix.hiengage.beretta.utils.PermissionHandler;
import eu.jalvirix.hiengage.beretta.utils.SnackBarHelper;
import eu.jalvirix.hiengage.beretta.view.activity.AbstractDrawerActivity;
import eu.jalvirix.hiengage.beretta.view.activity.ToolbarCaptureActivity;
import eu.jalvirix.hiengage.beretta.view.adapter.SeriesImportAdapter;
import eu.jalvirix.hiengage.beretta.view.adapter.SpinnerAdapter;
import eu.jalvirix.hiengage.beretta.view.dialog.customAlertDialog.SimpleTitleMessageOkDialog;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableCompletableObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TimeZone;

import okhttp3.Call;

/**
 * Activity to search and import SDLite and IoT sessions
 */

public class ImportableSessionsActivity extends AbstractDrawerActivity implements IImportableSession {

    private static final int CAMERA_REQUEST_CODE = 88;

    /**
     * Backing list of the TAV adapter. It is refilled in place by updateTavSpinner, so the adapter
     * keeps seeing the same list object.
     */
    List<ImportableSeriesFieldsResponseModel.Response.TavResponseModel> tavs = new ArrayList<>();
    SpinnerAdapter<ImportableSeriesFieldsResponseModel.Response.TavResponseModel> tavAdapter;
    /**
     * Backing list of the field adapter, holding the field numbers of the selected TAV in
     * ascending order.
     */
    List<Long> fields = new ArrayList<>();
    SpinnerAdapter<Long> fieldAdapter;
    SpinnerAdapter<String> hourAdapter;
    /**
     * Twelve two-hour ranges. Index i covers hours 2i to 2i+2, and the selected text is sent
     * unchanged as the search's time_range.
     */
    List<String> hours = Arrays.asList(
            "00:00 - 02:00",
            "02:00 - 04:00",
            "04:00 - 06:00",
            "06:00 - 08:00",
            "08:00 - 10:00",
            "10:00 - 12:00",
            "12:00 - 14:00",
            "14:00 - 16:00",
            "16:00 - 18:00",
            "18:00 - 20:00",
            "20:00 - 22:00",
            "22:00 - 24:00"
    );
    /**
     * Holds the search day. Only year, month and day are changed by the picker, and it is sent as
     * a formatted date string.
     */
    private Calendar date;
    EditText dateEditText;
    Switch sessionSwitchAll;
    Switch sessionIoTSwitch;
    Switch sessionSdLiteSwitch;
    SeriesImportAdapter seriesImportAdapter;
    TextView sessionsAvailableText;
    /**
     * Filter state mirrored by the three switches. The IoT and SDLite flags decide which sources
     * the lookup and search call, and searchAllSessions only drives the "all" switch.
     */
    Boolean searchAllSessions = true;
    Boolean searchIotSessions = true;
    Boolean searchSdLiteSessions = true;

    /**
     * Stay false until the features response sets them, so a lookup made before then treats both
     * sources as inactive and returns empty data.
     */
    Boolean isFeatureReconciliationEnabled = false, isFeatureSdLiteEnabled = false;

    /**
     * disposable is shared by the TAV lookup and the search, and the import methods dispose it as
     * well. featureDisposable holds only the features request.
     */
    private Disposable disposable, featureDisposable;

    RecyclerView recyclerSeries;
    TextView noDataOverlay;
    LinearLayout header, footer;
    CoordinatorLayout coordinatorLayout;
    SwipeRefreshLayout swiperefresh;

    TextView importGestgareButton;

    Spinner tavSpinner, fieldSpinner, hourSpinner;
    TextView tavErrorLabel;
    TextView fieldLabel, hourLabel;
    RelativeLayout fieldLayout, hourLayout, settingsParent;
    TextView toolbarTitle, tavLabel;

    private SeriesImportRepo seriesImportRepo;
    private BerettaFeaturesRepo berettaFeaturesRepo;
    private IssueRepo issueRepo;

    private Session session;
    @Override
    protected void onResume() {
        super.onResume();
        // The settings panel stays hidden and pull-to-refresh is disabled, so the refresh spinner
        // only shows progress that the code turns on itself.
        settingsParent.setVisibility(View.INVISIBLE);
        swiperefresh.setEnabled(false);
        // A TAV lookup cancelled by onPause is started again, so the TAV list gets filled.
        if (tavs.isEmpty() && disposable != null && disposable.isDisposed()) {
            getTavsAndFields();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cancels any pending TAV lookup or search, so its result is not applied while paused.
        // Only the TAV lookup is restarted by onResume.
        if (disposable != null)
            disposable.dispose();
    }

    private void setRefreshing(boolean refreshing) {
        // Posts to the UI thread, so the call also works from threads other than the main one.
        runOnUiThread(() -> swiperefresh.setRefreshing(refreshing));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_importable_sessions);
        // Views must be found before listeners are set and before any setup method touches them.
        findViewsByIds();
        setViewsListeners();
        berettaFeaturesRepo = BerettaFeaturesRepo.getInstance(this);
        seriesImportRepo = SeriesImportRepo.getInstance(this);
        issueRepo = IssueRepo.getInstance(this);
        AnalyticsManager.getInstance(this).trackScreenEvent(AnalyticsManager.ScreenName.IMPORT_SERIES);
        session = Session.getInstance(this);
        toolbarTitle.setText(getString(R.string.gestgaresettings_sectiontitle));
        // The date must exist before setupViews, because the date and hour pickers read it.
        initializeDate();
        initializeSessionsFilterSwitches();
        setupRecyclerView();
        setupViews();
        // Runs last: it starts the network chain that ends in getTavsAndFields, which needs the
        // repos and the spinner adapters created above.
        initializeFeatures();
    }


    private void initializeSessionsFilterSwitches() {
        // Starts with both sources selected, matching the switches set right after.
        searchAllSessions = true;
        searchIotSessions = true;
        searchSdLiteSessions = true;

        updateSessionFilterSwitches();
    }

    private void findViewsByIds() {
        coordinatorLayout = findViewById(R.id.coordinatorLayout);
        swiperefresh = findViewById(R.id.swiperefresh);
        toolbarTitle = findViewById(R.id.toolbarTitle);
        settingsParent = findViewById(R.id.settingsParent);
        header = findViewById(R.id.header);
        tavSpinner = findViewById(R.id.tavSpinner);
        tavErrorLabel = findViewById(R.id.tavErrorLabel);
        tavLabel = findViewById(R.id.tavLabel);
        fieldSpinner = findViewById(R.id.fieldSpinner);
        fieldLabel = findViewById(R.id.fieldLabel);
        fieldLayout = findViewById(R.id.fieldLayout);
        dateEditText = findViewById(R.id.dateEditText);
        hourSpinner = findViewById(R.id.hourSpinner);
        hourLabel = findViewById(R.id.hourLabel);
        hourLayout = findViewById(R.id.hourLayout);
        sessionSwitchAll = findViewById(R.id.sessionSwitchAll);
        sessionIoTSwitch = findViewById(R.id.sessionIoTSwitch);
        sessionSdLiteSwitch = findViewById(R.id.sessionSdLiteSwitch);
        recyclerSeries = findViewById(R.id.recyclerSeries);
        noDataOverlay = findViewById(R.id.noDataOverlay);
        footer = findViewById(R.id.footer);
        importGestgareButton = findViewById(R.id.importGestgareButton);
        sessionsAvailableText = findViewById(R.id.sessionsAvailableText);
    }

    private void setViewsListeners() {
        // Each control only forwards to a handler. The filter switches use click listeners, so
        // setChecked calls made by code do not trigger them again.
        findViewById(R.id.scanQrButton).setOnClickListener(v -> onClickScan());

        findViewById(R.id.importGestgareButton).setOnClickListener(v -> onImportGestgareButtonClick());

        findViewById(R.id.search_button).setOnClickListener(v -> onSearchButtonClick());

        sessionSwitchAll.setOnClickListener(v -> onSelectedAllSessionsClick());

        sessionIoTSwitch.setOnClickListener(v -> onSelectedIotSessionsClick());

        sessionSdLiteSwitch.setOnClickListener(v -> onSelectedSdLiteSessionsClick());
    }


    private void initializeFeatures() {
        // Reads the active flag of the features named "sdLite" and "appReconciliation". Features
        // not in the response leave their flag false, and a missing or empty list leaves both
        // false.
        featureDisposable = berettaFeaturesRepo.getAvailableFeatures().subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    if (response != null && response.response != null && response.response.features != null && response.response.features.size() > 0) {
                        for (GetAvailableFeaturesResponseModel.Response.Features features : response.response.features) {

                            if (Objects.equals(features.name, "sdLite")) {
                                isFeatureSdLiteEnabled = features.active;
                            }
                            if (Objects.equals(features.name, "appReconciliation")) {
                                isFeatureReconciliationEnabled = features.active;
                            }
                        }
                    }
                    // Called after the flags are set, even when the list was empty. If the request
                    // fails, only the error snackbar is shown and the TAV list stays empty.
                    getTavsAndFields();
                }, error -> SnackBarHelper.show(this, coordinatorLayout, getString(R.string.error_server)));
    }

    private void initializeDate() {
        date = new GregorianCalendar(TimeZone.getDefault());
    }

    private void getTavsAndFields() {

        // Disposing the earlier request first means a quick run of filter changes leaves only the
        // last lookup alive.
        setRefreshing(true);
        if (disposable != null) {
            disposable.dispose();
        }

        // A source whose switch is off or whose feature is inactive becomes a one-item stream with
        // an empty response, so zip still pairs two values.
        Observable<ImportableSeriesFieldsResponseModel> getSDLiteFields = (searchSdLiteSessions && isFeatureSdLiteEnabled ? seriesImportRepo.getSDLiteFields().subscribeOn(Schedulers.newThread()).toObservable() : Observable.just(ImportableSeriesFieldsResponseModel.getEmpty()));
        Observable<ImportableSeriesFieldsResponseModel> getIoTFields = (searchIotSessions && isFeatureReconciliationEnabled ? seriesImportRepo.getIoTFields().subscribeOn(Schedulers.newThread()).toObservable() : Observable.just(ImportableSeriesFieldsResponseModel.getEmpty()));

        // Pairs the two responses under fixed keys so the subscriber can read each source by name.
        disposable = Observable.zip(
                getSDLiteFields.subscribeOn(Schedulers.io()), getIoTFields.subscribeOn(Schedulers.io()),
                (s, b) -> {
                    Map<String, ImportableSeriesFieldsResponseModel> map = new HashMap<>();
                    map.put("getSDLiteFields", s);
                    map.put("getIoTFields", b);
                    return map;
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(results -> {
                    ImportableSeriesFieldsResponseModel getSDLiteFields1 = results.get("getSDLiteFields");
                    ImportableSeriesFieldsResponseModel getIoTFields1 = results.get("getIoTFields");

                    setRefreshing(false);
                    // The spinner is updated only when both responses and their bodies are
                    // present. Otherwise the previous TAV list stays shown.
                    if (getSDLiteFields1 != null && getSDLiteFields1.getResponse()  != null && getIoTFields1 != null && getIoTFields1.getResponse()  != null) {

                        // SDLite TAVs come first, then IoT TAVs, before entries with the same name
                        // are merged.
                        List<ImportableSeriesFieldsResponseModel.Response.TavResponseModel> tavList = new ArrayList<>(getSDLiteFields1.getResponse().tavs);
                        tavList.addAll(getIoTFields1.getResponse().tavs);

                        updateTavSpinner(mergeTavList(tavList));
                    }
                }, e -> {
                    setRefreshing(false);
                    // Auth failures log the user out. Every other error only shows a snackbar and
                    // keeps the current TAV list.
                    if (e instanceof AuthException) Session.getInstance(this).requestLogout(this);
                    else if (e instanceof NetworkException)
                        SnackBarHelper.show(this, coordinatorLayout, getString(R.string.error_server));
                    else {
                        SnackBarHelper.show(this, coordinatorLayout, getString(R.string.error_internet));
                    }
                }
        );
    }

    // Joins TAVs with the same name into one entry, collecting all their fields
    private List<ImportableSeriesFieldsResponseModel.Response.TavResponseModel> mergeTavList(List<ImportableSeriesFieldsResponseModel.Response.TavResponseModel> rawList) {
        // The first model seen for a name is kept, and the fields of later models with that name
        // are appended to its own list. For example, A{1,2}, B{3}, A{4} gives A{1,2,4} and B{3}.
        // The result order follows the HashMap, not the input.
        Map<String, ImportableSeriesFieldsResponseModel.Response.TavResponseModel> map = new HashMap<>();
        for (ImportableSeriesFieldsResponseModel.Response.TavResponseModel model : rawList) {
            if (map.containsKey(model.tav_name)) {
                map.get(model.tav_name).fields.addAll(model.fields);
            } else {
                map.put(model.tav_name, model);
            }
        }

        return new ArrayList<>(map.values());
    }

    void onClickScan() {
        // When permission is missing, the checker is expected to ask for it, and the scan is
        // retried from onRequestPermissionsResult.
        if (PermissionHandler.cameraPermissionChecker(this)) {
            startCameraScan();
        }
    }


    public void startCameraScan() {
        // Opens a QR-only scanner with no beep and an empty prompt, using the app's toolbar
        // capture screen. The result comes back through onActivityResult under
        // IntentIntegrator.REQUEST_CODE.
        IntentIntegrator integrator = new IntentIntegrator(this);
        integrator.setDesiredBarcodeFormats(IntentIntegrator.QR_CODE);
        integrator.setBeepEnabled(false);
        integrator.setPrompt("");
        integrator.setCaptureActivity(ToolbarCaptureActivity.class);
        integrator.initiateScan();
    }


    private boolean checkFieldQrCode(FieldQrCodeResponseModel response) {
        // Passes only when the success flag is true and field id, zone id, field number and zone
        // name are all present, because the success path unboxes zone id and field number.
        if (response != null && response.isSuccess() != null && response.isSuccess()) {
            FieldQrCode fieldQrCode = response.getResponse();
            if (fieldQrCode != null && fieldQrCode.getFieldId() != null
                    && fieldQrCode.getZoneId() != null && fieldQrCode.getFieldNumber() != null && fieldQrCode.getZoneName() != null)
                return true;
        }

        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Results for other request codes are not handled here.
        if (requestCode == IntentIntegrator.REQUEST_CODE) {
            IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
            if (result != null) {
                // Null contents means the scan was cancelled, so nothing is requested.
                if (result.getContents() != null) getFieldInfoFromQrCode(result.getContents());
            } else {
                super.onActivityResult(requestCode, resultCode, intent);
            }
        }
    }

    private void getFieldInfoFromQrCode(String fieldId) {
        // Every callback branch hides the progress dialog first, so it closes on any outcome.
        showProgressDialog();
        issueRepo.getFieldFromQrCode(fieldId, new BerettaApi.ResponseCallback<FieldQrCodeResponseModel>() {
            @Override
            public void onResponse(Call call, FieldQrCodeResponseModel response) {
                hideProgressDialog();
                if (checkFieldQrCode(response)) {
                    runOnUiThread(() -> {
                        // The TAV position is the zone id plus one, so zone id 2 selects position
                        // 3. The field position is the field number plus one in the same way.
                        tavSpinner.setSelection(response.getResponse().getZoneId().intValue() + 1);
                        // The field list is refilled right away for the newly selected TAV, before
                        // the field position is set, so that position refers to that TAV's fields.
                        updateFieldSpinner((ImportableSeriesFieldsResponseModel.Response.TavResponseModel) tavSpinner.getSelectedItem());
                        fieldSpinner.setSelection(response.getResponse().getFieldNumber().intValue() + 1);
                    });
                } else {
                    // Only an error text equal to the invalid-QR message gets its own snackbar.
                    // Any other failed or incomplete response shows the server error.
                    if (response != null && response.getError() != null && response.getError().equals(FieldQrCodeResponseModel.FieldQrCodeError.INVALID_QR_CODE.getMessage())) {
                        SnackBarHelper.show(ImportableSessionsActivity.this, coordinatorLayout, getString(R.string.invalid_qr_code));
                    } else {
                        SnackBarHelper.show(ImportableSessionsActivity.this, coordinatorLayout, getString(R.string.error_server));
                    }
                }
            }

            @Override
            public void onAuthError(Call call) {
                hideProgressDialog();
                // An expired session logs out instead of showing a message.
                Session.getInstance(ImportableSessionsActivity.this).requestLogout(ImportableSessionsActivity.this);
            }

            @Override
            public void onError(Call call) {
                hideProgressDialog();
                SnackBarHelper.show(ImportableSessionsActivity.this, coordinatorLayout, getString(R.string.error_server));
            }

            @Override
            public void onNetworkError(Call call) {
                hideProgressDialog();
                SnackBarHelper.show(ImportableSessionsActivity.this, coordinatorLayout, getString(R.string.error_internet));
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case PermissionHandler.REQUEST_CAMERA_PERMISSION:
                // If the camera permission is granted, onClickScan runs again, rechecks the
                // permission and starts the scan.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    onClickScan();
                } else if (permissions.length > 0 && !shouldShowRequestPermissionRationale(permissions[0])) {
                    SnackBarHelper.show(this, coordinatorLayout,
                            getString(R.string.no_camera_permissions));
                }
        }
    }

    private void setupRecyclerView() {
        recyclerSeries.setLayoutManager(new LinearLayoutManager(this));
        // The adapter gets this activity so its rows can call back into importSdLiteSession and
        // importIotSession.
        seriesImportAdapter = new SeriesImportAdapter(this);
        recyclerSeries.setAdapter(seriesImportAdapter);
    }

    private void setupViews() {
        setupGestGareButton();
        setupDatePicker();
        setupHourPicker();
        setupSpinners();
    }

    private void setupGestGareButton() {
        // The footer with the separate import button is shown only when the session allows that
        // kind of import.
        boolean isGestgareEnabled = Session.getInstance(this).getImportGestGareSessionsIsEnabled();

        footer.setVisibility((isGestgareEnabled) ? View.VISIBLE : View.GONE);
    }


    private void setupSpinners() {
        setupTavSpinner();
        setupFieldSpinner();
    }

    private void setupTavSpinner() {
        // The adapter is backed by the tavs field itself, so later changes go through that list
        // plus notifyDataSetChanged.
        tavAdapter = new SpinnerAdapter<>(this, R.layout.spinner_item, tavs);
        tavAdapter.setFooterEnabled(false);
        tavAdapter.setHeaderEnabled(false);
        tavAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        tavSpinner.setAdapter(tavAdapter);
        tavSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Each user selection also refills the field spinner with the chosen TAV's fields.
                GenericUtils.updateSpinnerLabel(tavLabel, i, false);

                updateFieldSpinner((ImportableSeriesFieldsResponseModel.Response.TavResponseModel) tavSpinner.getSelectedItem());
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    private void updateTavSpinner(List<ImportableSeriesFieldsResponseModel.Response.TavResponseModel> res) {
        // Replaces the whole list and selects the first TAV. The fields for that TAV are loaded
        // directly, not left to the selection listener. A null or empty result leaves the previous
        // list unchanged.
        if (res != null && res.size() > 0) {
            tavs.clear();
            tavs.addAll(res);
            tavAdapter.notifyDataSetChanged();
            tavSpinner.setSelection(0);
            updateFieldSpinner(tavs.get(0));
            GenericUtils.updateSpinnerLabel(tavLabel, 0, false);
        } else if (fieldLayout.getVisibility() == View.VISIBLE) {
        }
    }

    private void setupFieldSpinner() {
        // Backed by the fields list, which starts empty and is filled once a TAV is selected.
        fieldAdapter = new SpinnerAdapter<>(this, R.layout.spinner_item, fields);
        fieldAdapter.setFooterEnabled(false);
        fieldAdapter.setHeaderEnabled(false);
        fieldAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        fieldSpinner.setAdapter(fieldAdapter);
        fields.clear();
        fieldSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                GenericUtils.updateSpinnerLabel(fieldLabel, i, false);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    private void updateFieldSpinner(ImportableSeriesFieldsResponseModel.Response.TavResponseModel tav) {
        // Sorts a copy, so the TAV's own field list keeps its order. For example, fields 12, 3, 7
        // are shown as 3, 7, 12. A TAV without fields leaves the previous field list in place.
        if (tav != null && tav.fields != null && tav.fields.size() > 0) {
            fields.clear();
            List<Long> fieldsList = new ArrayList<>(tav.fields);
            Collections.sort(fieldsList);
            fields.addAll(fieldsList);
            fieldAdapter.notifyDataSetChanged();
            GenericUtils.updateSpinnerLabel(fieldLabel, 0, false);
        } else if (fieldLayout.getVisibility() == View.VISIBLE) {
        }
    }

    private void setupDatePicker() {
        // calendar refers to the same object as date, so each opening of the dialog starts from
        // the last chosen day.
        final Calendar calendar = date;
        dateEditText.setText(GenericUtils.getStandardDateFormat2(calendar.getTime()));
        dateEditText.setOnClickListener(view -> {
            final DatePickerDialog dialog =
                    new DatePickerDialog(ImportableSessionsActivity.this, R.style.DialogTheme, (datePicker, year, month, day) -> {
                        // Only year, month and day change. The hour of day set at creation stays
                        // as it was.
                        date.set(Calendar.YEAR, year);
                        date.set(Calendar.MONTH, month);
                        date.set(Calendar.DAY_OF_MONTH, day);
                        dateEditText.setText(GenericUtils.getStandardDateFormat2(date.getTime()));
                    },
                            calendar.get(Calendar.YEAR),
                            calendar.get(Calendar.MONTH),
                            calendar.get(Calendar.DAY_OF_MONTH));

            // The maximum date is the current moment, so future days cannot be picked.
            dialog.getDatePicker().setMaxDate(Calendar.getInstance().getTimeInMillis());
            dialog.show();
        });
    }

    private void setupHourPicker() {
        // The current hour picks its two-hour slot. For example, hour 15 gives floor(7.5) = 7,
        // which is "14:00 - 16:00", and hour 0 gives index 0.
        int currentHour = date.get(Calendar.HOUR_OF_DAY);
        int currentHourIndex = (int) Math.floor((float) currentHour / 2f);

        hourAdapter = new SpinnerAdapter<>(this, R.layout.spinner_item, hours);
        hourAdapter.setHeaderEnabled(false);
        hourAdapter.setFooterEnabled(false);
        hourAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        hourSpinner.setAdapter(hourAdapter);
        hourAdapter.notifyDataSetChanged();
        hourSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                GenericUtils.updateSpinnerLabel(hourLabel, i, false);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // Set after the listener is attached, so the label is also updated for this first
        // selection.
        hourSpinner.setSelection(currentHourIndex);
    }

    void onImportGestgareButtonClick() {
        // Opens a separate screen for the other import flow. This screen stays on the back stack.
        Intent intent = new Intent(ImportableSessionsActivity.this, ImportableGestgareSessionsActivity.class);
        startActivity(intent);
    }

    void onSearchButtonClick() {
        
        // At least one source type must be selected before searching.
        if (!searchSdLiteSessions && !searchIotSessions) {
            Toast.makeText(getApplicationContext(), "Seleziona almeno un tipo di serie", Toast.LENGTH_LONG).show();
            return;
        }

        setRefreshing(true);

        // This needs a TAV to be selected. Without a loaded TAV list there is nothing to search for.
        Object selectedTav = tavSpinner.getSelectedItem();
        if (selectedTav == null) {
            setRefreshing(false);
            return;
        }
        String tav_name = ((ImportableSeriesFieldsResponseModel.Response.TavResponseModel) selectedTav).tav_name;
        // The field, date and time range are read as currently shown, and the date is formatted
        // the same way as in the date field.
        Long field_number = (Long) fieldSpinner.getSelectedItem();
        String heat_date = GenericUtils.getStandardDateFormat2(date.getTime());
        String time_range = (String) hourSpinner.getSelectedItem();

        // Disposing here cancels a TAV lookup or an earlier search that is still running.
        if (disposable != null)
            disposable.dispose();

        // Same rule as the TAV lookup: a source that is switched off or has an inactive feature
        // becomes an empty response, so the search still completes with the other source's data.
        Observable<ImportableBatteriesResponseModel> getSDLiteBatteries = (searchSdLiteSessions && isFeatureSdLiteEnabled ? seriesImportRepo.getSDLiteData(tav_name, field_number, heat_date, time_range).subscribeOn(Schedulers.newThread()).toObservable()
                : Observable.just(ImportableBatteriesResponseModel.getEmpty()));
        Observable<ImportableBatteriesResponseModel> getIoTBatteries = (searchIotSessions && isFeatureReconciliationEnabled ? seriesImportRepo.getIoTData(tav_name, field_number, heat_date, time_range).subscribeOn(Schedulers.newThread()).toObservable() : Observable.just(ImportableBatteriesResponseModel.getEmpty()));


        disposable = Observable.zip(
                getSDLiteBatteries.subscribeOn(Schedulers.io()), getIoTBatteries.subscribeOn(Schedulers.io()),
                (s, b) -> {
                    Map<String, ImportableBatteriesResponseModel> map = new HashMap<>();
                    map.put("getSDLiteBatteries", s);
                    map.put("getIoTBatteries", b);
                    return map;
                })
                .observeOn(Schedulers.newThread())
                .map(results -> {
                    ImportableBatteriesResponseModel getSDLiteBatteries1 = results.get("getSDLiteBatteries");
                    ImportableBatteriesResponseModel getIoTBatteries1 = results.get("getIoTBatteries");
                    // The list is built only when both responses carry a shootingHeats list.
                    // SDLite batteries are added first, then IoT batteries, each built by its own
                    // factory method.
                    if (getSDLiteBatteries1 != null && getSDLiteBatteries1.getResponse() != null && getSDLiteBatteries1.getResponse().shootingHeats != null
                            && getIoTBatteries1 != null && getIoTBatteries1.getResponse() != null && getIoTBatteries1.getResponse().shootingHeats != null) {

                        ArrayList<ImportableSeriesBattery> batteries = new ArrayList<>();
                        for (ImportableBatteriesResponseModel.Response.ImportSeriesBatteriesResponseModel battery : getSDLiteBatteries1.getResponse().shootingHeats) {
                            batteries.add(ImportSeriesBatteryFactory.createSdLiteBattery(battery));
                        }

                        for (ImportableBatteriesResponseModel.Response.ImportSeriesBatteriesResponseModel battery : getIoTBatteries1.getResponse().shootingHeats) {
                            batteries.add(ImportSeriesBatteryFactory.createIotBattery(battery));
                        }

                        return batteries;
                    }

                    return null;
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(importableBatteries -> {
                    setRefreshing(false);
                    if (importableBatteries != null) {
                        // A result hides the search header and the import footer, so the screen
                        // shows only the result list.
                        header.setVisibility(View.GONE);
                        footer.setVisibility(View.GONE);
                        updateSeries(importableBatteries);
                    }
                }, e -> {
                    setRefreshing(false);
                    // Auth failures log out. Other errors keep the form visible, so the user can
                    // search again.
                    if (e instanceof AuthException) Session.getInstance(this).requestLogout(this);
                    else if (e instanceof NetworkException)
                        SnackBarHelper.show(this, coordinatorLayout, getString(R.string.error_server));
                    else {
                        SnackBarHelper.show(this, coordinatorLayout, getString(R.string.error_internet));
                    }
                });
    }

    private void updateSeries(ArrayList<ImportableSeriesBattery> importableBatteries) {
        // The adapter receives the full list even when it holds no series. The visibility check
        // below decides whether it is shown.
        seriesImportAdapter.updateData(importableBatteries);
        checkForEmptyDataset(importableBatteries);
    }

    public void checkForEmptyDataset(ArrayList<ImportableSeriesBattery> importableBatteries) {
        // The list is shown as soon as one battery has at least one series. An empty list, or
        // batteries that all have zero series, shows the no-data overlay instead.
        for (ImportableSeriesBattery b : importableBatteries) {
            if (b.getShootingSeries().size() != 0) {
                sessionsAvailableText.setVisibility(View.VISIBLE);
                recyclerSeries.setVisibility(View.VISIBLE);
                noDataOverlay.setVisibility(View.GONE);
                return;
            }
        }


        sessionsAvailableText.setVisibility(View.GONE);
        recyclerSeries.setVisibility(View.GONE);
        noDataOverlay.setVisibility(View.VISIBLE);
    }

    private void onSelectedAllSessionsClick() {
        // SDLite is always turned on here, and IoT follows the "all" switch. Turning "all" off
        // therefore leaves SDLite only, and turning it on selects both.
        searchAllSessions = !searchAllSessions;
        searchSdLiteSessions = true;
        searchIotSessions = searchAllSessions;
        // Every filter change reloads the TAV list, because which sources are called depends on
        // these flags.
        getTavsAndFields();

        updateSessionFilterSwitches();
    }

    private void onSelectedSdLiteSessionsClick() {
        searchSdLiteSessions = !searchSdLiteSessions;
        // Turning SDLite off while "all" is already off forces IoT on. For example, from SDLite
        // only, the result is IoT only. From the all-on state, IoT stays on and "all" turns off.
        if (!searchSdLiteSessions) {
            if (!searchAllSessions) searchIotSessions = true;
            searchAllSessions = false;
        } else {
            // Turning a source on while the other is already on turns "all" back on.
            if (allSwitchSelected()) searchAllSessions = true;
        }
        getTavsAndFields();

        updateSessionFilterSwitches();

    }

    private void onSelectedIotSessionsClick() {
        searchIotSessions = !searchIotSessions;
        // Mirrors the SDLite handler: turning IoT off from SDLite only keeps SDLite on, and from
        // IoT only switches to SDLite only.
        if (!searchIotSessions) {
            if (!searchAllSessions) searchSdLiteSessions = true;
            searchAllSessions = false;
        } else {
            if (allSwitchSelected()) searchAllSessions = true;
        }
        getTavsAndFields();

        updateSessionFilterSwitches();
    }

    private boolean allSwitchSelected() {
        return searchIotSessions && searchSdLiteSessions;
    }

    private void updateSessionFilterSwitches() {
        // Only sets the switches' checked state. Click listeners do not fire for this, so there is
        // no loop.
        sessionSwitchAll.setChecked(searchAllSessions);
        sessionIoTSwitch.setChecked(searchIotSessions);
        sessionSdLiteSwitch.setChecked(searchSdLiteSessions);
    }

    @Override
    public void importSdLiteSession(Long sessionId, Integer sessionBattery, ImageView importBtn) {
        setRefreshing(true);
        // Cancels any running search or TAV lookup. The import subscription itself is not stored
        // in that field.
        if (disposable != null)
            disposable.dispose();

        seriesImportRepo.importSDLiteSession(sessionId, sessionBattery)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableCompletableObserver() {

                    @Override
                    public void onComplete() {
                        setRefreshing(false);
                        // Hiding the row's button after success keeps the same session from being
                        // imported twice from this list.
                        importBtn.setVisibility(View.INVISIBLE);
                        runOnUiThread(() -> new SimpleTitleMessageOkDialog(ImportableSessionsActivity.this,
                                "", getString(R.string.alert_session_correctly_imported), (dialog, which) -> {}).show());
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On failure the button is shown again, so the user can retry.
                        importBtn.setVisibility(View.VISIBLE);
                        setRefreshing(false);
                        if (e instanceof AuthException)
                            Session.getInstance(ImportableSessionsActivity.this).requestLogout(ImportableSessionsActivity.this);
                        else if (e instanceof NetworkException)
                            SnackBarHelper.show(ImportableSessionsActivity.this, coordinatorLayout, getString(R.string.error_internet));
                        else if (e instanceof TooManyImportedSessionsTodayException) {
                            SnackBarHelper.show(ImportableSessionsActivity.this, coordinatorLayout, getString(R.string.error_too_many_imports));
                        } else
                            SnackBarHelper.show(ImportableSessionsActivity.this, coordinatorLayout, getString(R.string.error_server));
                    }
                });
    }

    @Override
    public void importIotSession(Long sessionId, ImageView importBtn) {
        setRefreshing(true);
        // Same flow as the SDLite import, except that the request needs only the session id.
        if (disposable != null)
            disposable.dispose();

        seriesImportRepo.importIotSession(sessionId)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableCompletableObserver() {

                    @Override
                    public void onComplete() {
                        setRefreshing(false);
                        // The button is hidden only on success. onError shows it again for a
                        // retry.
                        importBtn.setVisibility(View.INVISIBLE);
                        runOnUiThread(() -> new SimpleTitleMessageOkDialog(ImportableSessionsActivity.this,
                                "", getString(R.string.alert_session_correctly_imported), (dialog, which) -> {}).show());
                    }

                    @Override
                    public void onError(Throwable e) {
                        importBtn.setVisibility(View.VISIBLE);
                        setRefreshing(false);
                        if (e instanceof AuthException)
                            Session.getInstance(ImportableSessionsActivity.this).requestLogout(ImportableSessionsActivity.this);
                        else if (e instanceof NetworkException)
                            SnackBarHelper.show(ImportableSessionsActivity.this, coordinatorLayout, getString(R.string.error_internet));
                        else if (e instanceof TooManyImportedSessionsTodayException) {
                            SnackBarHelper.show(ImportableSessionsActivity.this, coordinatorLayout, getString(R.string.error_too_many_imports));
                        } else
                            SnackBarHelper.show(ImportableSessionsActivity.this, coordinatorLayout, getString(R.string.error_server));
                    }
                });
    }

}
