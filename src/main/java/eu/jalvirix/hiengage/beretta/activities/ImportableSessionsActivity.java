/*
 * Lets the user choose a tav, a field, a day and a two-hour slot, fetch the SDLite shooting heats
 * for that choice from BerettaAPI, and import the listed sessions one at a time. onCreate binds
 * the views and builds three spinners over the shared lists tavs, fields and hours, then loads the
 * tavs; choosing a tav refills the field list, and a scanned QR code can set both spinners from
 * the server's answer. A search turns each heat into an SDLiteSeriesBattery off the main thread,
 * hides the header and footer, and shows either the list or a no-data overlay. One disposable
 * field holds the tav load or the search; starting either one, importing a session or pausing
 * disposes the previous one.
 */
package eu.jalvirix.hiengage.beretta.activities;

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
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import eu.jalvirix.hiengage.beretta.R;
import eu.jalvirix.hiengage.beretta.adapter.SDLiteSeriesImportAdapter;
import eu.jalvirix.hiengage.beretta.adapter.SpinnerAdapter;
import eu.jalvirix.hiengage.beretta.auth.Session;
import eu.jalvirix.hiengage.beretta.factories.SDLSeriesBatteryFactory;
import eu.jalvirix.hiengage.beretta.models.FieldQrCode;
import eu.jalvirix.hiengage.beretta.models.series.SDLiteSeriesBattery;
import eu.jalvirix.hiengage.beretta.network.APIExceptions.AuthException;
import eu.jalvirix.hiengage.beretta.network.APIExceptions.NetworkException;
import eu.jalvirix.hiengage.beretta.network.BerettaAPI;
import eu.jalvirix.hiengage.beretta.network.FieldQrCodeResponseModel;
import eu.jalvirix.hiengage.beretta.network.sdlite.SDLiteFieldsResponseModel;
import eu.jalvirix.hiengage.beretta.network.sdlite.SDLiteResponseModel;
import eu.jalvirix.hiengage.beretta.utils.AnalyticsManager;
import eu.jalvirix.hiengage.beretta.utils.GenericUtils;
import eu.jalvirix.hiengage.beretta.utils.MessageUtils;
import eu.jalvirix.hiengage.beretta.utils.PermissionHandler;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableCompletableObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

import okhttp3.Call;

public class ImportableSessionsActivity extends AbstractDrawerActivity implements IImportableSession {
    private static final int CAMERA_REQUEST_CODE = 88;

    CoordinatorLayout coordinatorLayout;
    SwipeRefreshLayout swiperefresh;

    TextView toolbarTitle;
    RelativeLayout settingsParent;

    LinearLayout header;

    Spinner tavSpinner;
    TextView tavErrorLabel;
    TextView tavLabel;

    Spinner fieldSpinner;
    TextView fieldLabel;
    RelativeLayout fieldLayout;

    EditText dateEditText;

    Spinner hourSpinner;
    TextView hourLabel;
    RelativeLayout hourLayout;

    RecyclerView recyclerSeries;
    TextView noDataOverlay;

    LinearLayout footer;

    TextView importGestgareButton;

    TextView sessionsAvailableText;


    /**
     * Backing list of tavAdapter. updateTavSpinner replaces its contents in place so the adapter,
     * which was built over this same list, sees the new items after notifyDataSetChanged.
     */
    List<SDLiteFieldsResponseModel.Response.SDLiteTavResponseModel> tavs = new ArrayList<>();

    /**
     * Backing list of fieldAdapter, filled from the fields of the selected tav in ascending order.
     * It stays empty until a tav with fields is selected.
     */
    List<Long> fields = new ArrayList<>();

    /**
     * Twelve two-hour slots covering the whole day. Position i starts at hour 2*i, which
     * setupHourPicker relies on to preselect the current slot, and the selected string is sent
     * unchanged to getSDLiteData.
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
            "22:00 - 24:00");

    SpinnerAdapter<SDLiteFieldsResponseModel.Response.SDLiteTavResponseModel> tavAdapter;
    SpinnerAdapter<Long> fieldAdapter;
    SpinnerAdapter<String> hourAdapter;

    private Session session;

    private BerettaAPI berettaAPI;
    /**
     * Shared by the tav load, the search and importSession, so starting one of them cancels
     * whichever of these loads was still running.
     */
    private Disposable disposable;

    /**
     * Set to the current instant when the screen is created. The date picker changes only year,
     * month and day, so the time of day stays that of creation.
     */
    private Calendar date;

    SDLiteSeriesImportAdapter sdLiteSeriesImportAdapter;

    @Override
    protected void onResume() {
        super.onResume();
        // The swipe gesture is turned off, so swiperefresh serves only as a progress indicator
        // driven through setRefreshing.
        settingsParent.setVisibility(View.INVISIBLE);
        swiperefresh.setEnabled(false);
        // A tav load cancelled by onPause is started again, so the tav list gets filled.
        if (tavs.isEmpty() && disposable != null && disposable.isDisposed()) {
            getSDLiteTavsAndFields();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (disposable != null) {
            // Cancels an in-flight load so its callbacks do not update views while the screen is
            // paused; onResume checks isDisposed to decide whether to load the tavs again.
            disposable.dispose();
        }
    }

    private void setRefreshing(boolean active) {
        // Posted to the UI thread because importSession's callbacks run on a newThread scheduler
        // and may not touch views directly.
        runOnUiThread(() -> swiperefresh.setRefreshing(active));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_importable_sessions);
        // Views must be bound before listeners and setup use them.
        findViewsByIds();
        setViewsListeners();
        berettaAPI = BerettaAPI.getInstance(this);
        AnalyticsManager.getInstance(this).trackScreenEvent(AnalyticsManager.ScreenName.IMPORT_SERIES);

        session = Session.getInstance(this);

        toolbarTitle.setText(getString(R.string.gestgaresettings_sectiontitle));
        // The date must exist before setupViews, since the date field and the hour preselection
        // both read it.
        initializeDate();
        setupRecyclerView();
        setupViews();
        // Runs last because updateTavSpinner needs tavAdapter, which setupSpinners creates.
        getSDLiteTavsAndFields();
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

        recyclerSeries = findViewById(R.id.recyclerSeries);
        noDataOverlay = findViewById(R.id.noDataOverlay);

        footer = findViewById(R.id.footer);

        importGestgareButton = findViewById(R.id.importGestgareButton);

        sessionsAvailableText = findViewById(R.id.sessionsAvailableText);
    }

    private void setViewsListeners(){
        findViewById(R.id.scanQrButton).setOnClickListener(v -> onClickScan());
        findViewById(R.id.importGestgareButton).setOnClickListener(v -> onImportGestgareButtonClick());
        findViewById(R.id.search_button).setOnClickListener(v -> onSearchButtonClick());
    }

    private void initializeDate() {
        date = new GregorianCalendar(TimeZone.getDefault());
    }

    /**
     * Fetches the tavs with their fields on a new thread and delivers them on the main thread.
     * Only a non-null response with a non-null body updates the spinner. An AuthException logs the
     * user out, a NetworkException shows error_server and any other error shows error_internet.
     */
    private void getSDLiteTavsAndFields() {
        setRefreshing(true);
        if (disposable != null) {
            disposable.dispose();
        }
        disposable = berettaAPI.getSDLiteFields()
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(sdLiteFieldsResponseModel -> {
                    setRefreshing(false);
                    if (sdLiteFieldsResponseModel != null && sdLiteFieldsResponseModel.getResponse() != null) {
                        updateTavSpinner(sdLiteFieldsResponseModel.getResponse().tavs);
                    }
                }, error -> {
                    setRefreshing(false);
                    if (error instanceof AuthException) {
                        Session.getInstance(this).requestLogout(this);
                    } else if (error instanceof NetworkException) {
                        MessageUtils.showSnackBar(this, coordinatorLayout, getString(R.string.error_server), 0);
                    } else {
                        MessageUtils.showSnackBar(this, coordinatorLayout, getString(R.string.error_internet), 0);
                    }
                });
    }

    void onClickScan() {
        // Scans only when the checker returns true; otherwise a scan can start from
        // onRequestPermissionsResult, which calls this method again once the camera permission is
        // granted.
        if (PermissionHandler.cameraPermissionChecker(this)) {
            startCameraScan();
        }
    }

    public void startCameraScan() {
        // Configures the ZXing scanner for QR codes only, with no beep, an empty prompt and
        // ToolbarCaptureActivity as its screen; the scanned text comes back through
        // onActivityResult under IntentIntegrator.REQUEST_CODE.
        IntentIntegrator integrator = new IntentIntegrator(this);
        integrator.setDesiredBarcodeFormats(IntentIntegrator.QR_CODE);
        integrator.setBeepEnabled(false);
        integrator.setPrompt("");
        integrator.setCaptureActivity(ToolbarCaptureActivity.class);
        integrator.initiateScan();
    }

    /**
     * True only when the server reports success and the field id, zone id, field number and zone
     * name are all present. isSuccess is null-checked first because unboxing a null Boolean in the
     * condition would throw.
     */
    private boolean checkFieldQrCode(@Nullable FieldQrCodeResponseModel fieldQrCodeResponseModel) {
        if (fieldQrCodeResponseModel != null
                && fieldQrCodeResponseModel.isSuccess() != null
                && fieldQrCodeResponseModel.isSuccess()) {
            FieldQrCode response = fieldQrCodeResponseModel.getResponse();
            return (response != null && response.getFieldId() != null &&
                    response.getZoneId() != null && response.getFieldNumber() != null &&
                    response.getZoneName() != null);
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode) {
            case IntentIntegrator.REQUEST_CODE:
                // parseActivityResult returns null when the result is not a scan, and then super
                // handles it. A cancelled scan gives null contents and nothing is requested.
                IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
                if (result != null) {
                    // handle scan result
                    if (result.getContents() != null) {
                        getFieldInfoFromQrCode(result.getContents());
                    }
                } else {
                    super.onActivityResult(requestCode, resultCode, data);
                }
                break;
        }
    }

    private void getFieldInfoFromQrCode(String qrCode) {
        showProgressDialog();
        // The progress dialog is hidden in every callback, whichever way the request ends.
        berettaAPI.getFieldFromQrCode(qrCode, new BerettaAPI.ResponseCallback<FieldQrCodeResponseModel>() {
            @Override
            public void onResponse(Call call, FieldQrCodeResponseModel model) {
                hideProgressDialog();
                if (checkFieldQrCode(model)) {
                    runOnUiThread(() -> {
                        // Positions are the server values plus one: a zoneId of 2 selects tav
                        // position 3 and a fieldNumber of 4 selects field position 5.
                        // updateFieldSpinner is called directly so the field list already belongs
                        // to the new tav before the field is selected, because the tav listener's
                        // own refill fires later.
                        tavSpinner.setSelection(model.getResponse().getZoneId().intValue() + 1);
                        updateFieldSpinner((SDLiteFieldsResponseModel.Response.SDLiteTavResponseModel) tavSpinner.getSelectedItem());
                        fieldSpinner.setSelection(model.getResponse().getFieldNumber().intValue() + 1);

                    });
                    // QR code was valid
                } else if (model != null && model.getError() != null && model.getError().equals(FieldQrCodeResponseModel.FieldQrCodeError.INVALID_QR_CODE.getMessage())) {
                    MessageUtils.showSnackBar(ImportableSessionsActivity.this, coordinatorLayout, getString(R.string.invalid_qr_code), 0);
                } else {
                    MessageUtils.showSnackBar(ImportableSessionsActivity.this, coordinatorLayout, getString(R.string.error_server), 0);
                }
            }

            @Override
            public void onAuthError(Call call) {
                hideProgressDialog();
                // An authentication failure ends the session through requestLogout.
                Session.getInstance(ImportableSessionsActivity.this).requestLogout(ImportableSessionsActivity.this);
            }

            @Override
            public void onError(Call call) {
                hideProgressDialog();
                MessageUtils.showSnackBar(ImportableSessionsActivity.this, coordinatorLayout, getString(R.string.error_server), 0);
            }

            @Override
            public void onNetworkError(Call call) {
                hideProgressDialog();
                MessageUtils.showSnackBar(ImportableSessionsActivity.this, coordinatorLayout, getString(R.string.error_internet), 0);
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // REQUEST_CAMERA_PERMISSION is the one handled. On grant, onClickScan
            // checks the permission again before scanning.
            case PermissionHandler.REQUEST_CAMERA_PERMISSION:
                // A grant starts the scan right away. On a denial, the snackbar appears only when
                // the system will no longer show a rationale for the permission.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    onClickScan();
                } else {
                    if (permissions.length > 0 && !shouldShowRequestPermissionRationale(permissions[0])) {
                        MessageUtils.showSnackBar(this, coordinatorLayout, getString(R.string.no_camera_permissions), -1);
                    }
                }
                break;
        }
    }

    private void setupRecyclerView(){
        recyclerSeries.setLayoutManager(new LinearLayoutManager(this));
        // The adapter gets this activity as its IImportableSession, so a row can call
        // importSession with its session id and position.
        sdLiteSeriesImportAdapter = new SDLiteSeriesImportAdapter(this);
        recyclerSeries.setAdapter(sdLiteSeriesImportAdapter);
    }

    private void setupViews(){
        setupGestGareButton();
        setupDatePicker();
        setupHourPicker();
        setupSpinners();
    }

    private void setupGestGareButton() {
        // The footer holding the GestGare import button is shown only when the session reports
        // that import as enabled.
        boolean isSDLiteImportPublic = Session.getInstance(this).getImportGestGareSessionsIsEnabled();
        footer.setVisibility(isSDLiteImportPublic ? View.VISIBLE : View.GONE);
    }

    private void setupSpinners() {
        setupTavSpinner();
        setupFieldSpinner();
    }

    private void setupTavSpinner() {
        // Header and footer entries are disabled, so spinner positions map directly onto the tavs
        // list.
        tavAdapter = new SpinnerAdapter<>(this, R.layout.spinner_item, tavs);
        tavAdapter.setFooterEnabled(false);
        tavAdapter.setHeaderEnabled(false);
        tavAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        tavSpinner.setAdapter(tavAdapter);

        tavSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                GenericUtils.updateSpinnerLabel(tavLabel, i, false);
                // Every tav selection refills the field spinner from that tav's field list.
                updateFieldSpinner((SDLiteFieldsResponseModel.Response.SDLiteTavResponseModel) tavSpinner.getSelectedItem());
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }

    private void updateTavSpinner(List<SDLiteFieldsResponseModel.Response.SDLiteTavResponseModel> tavs) {
        // A null or empty answer leaves the current tav list as it is.
        if (tavs != null && tavs.size() > 0) {
            this.tavs.clear();
            this.tavs.addAll(tavs);
            tavAdapter.notifyDataSetChanged();
            // The label is updated for position 0, the item a freshly filled spinner shows.
            GenericUtils.updateSpinnerLabel(tavLabel, 0, false);
        } else {
            fieldLayout.getVisibility();
        }
    }

    private void setupFieldSpinner() {
        fieldAdapter = new SpinnerAdapter<Long>(this, R.layout.spinner_item, fields);
        fieldAdapter.setFooterEnabled(false);
        fieldAdapter.setHeaderEnabled(false);
        fieldAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        fieldSpinner.setAdapter(fieldAdapter);
        // Cleared after the adapter is attached, so the field spinner starts empty until a tav
        // selection fills it.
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

    private void updateFieldSpinner(SDLiteFieldsResponseModel.Response.SDLiteTavResponseModel tav) {
        // A tav with no fields leaves the previous field list in place.
        if (tav != null && tav.fields != null && tav.fields.size() > 0) {
            fields.clear();
            // Sorts the tav's own list in place, so the model's field order changes too; Long
            // values sort ascending, e.g. 12, 3, 7 becomes 3, 7, 12.
            Collections.sort(tav.fields);
            fields.addAll(tav.fields);
            fieldAdapter.notifyDataSetChanged();
            GenericUtils.updateSpinnerLabel(fieldLabel, 0, false);
        } else {
            fieldLayout.getVisibility();
        }
    }

    private void setupDatePicker() {
        // calendar is the same object as date, so the picker reopens on the most recently chosen
        // day.
        final Calendar calendar = date;
        // date picker
        dateEditText.setText(GenericUtils.getStandardDateFormat2(calendar.getTime()));
        dateEditText.setOnClickListener(v -> {
            // monthOfYear is zero-based, the same as Calendar.MONTH, so it is stored without
            // adjustment.
            final DatePickerDialog datePicker = new DatePickerDialog(this, R.style.DialogTheme, (datePicker1, year, monthOfYear, dayOfMonth) -> {
                date.set(Calendar.YEAR, year);
                date.set(Calendar.MONTH, monthOfYear);
                date.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                    dateEditText.setText(GenericUtils.getStandardDateFormat2(date.getTime()));
            }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH));
            // Limits the picker to today and earlier, so no future day can be chosen.
            datePicker.getDatePicker().setMaxDate(Calendar.getInstance().getTimeInMillis());
            datePicker.show();
        });
    }

    private void setupHourPicker() {
        // Maps the creation hour to its slot: hour 15 gives 15 / 2 = 7.5, floored to 7, which is
        // "14:00 - 16:00"; hour 23 gives 11, the last slot.
        int hourIndex = (int) Math.floor(date.get(Calendar.HOUR_OF_DAY)/ 2f);
        hourAdapter = new SpinnerAdapter<String>(this, R.layout.spinner_item, hours);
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
        // Selected after the listener is attached, so the hour label is updated for the
        // preselected slot.
        hourSpinner.setSelection(hourIndex);
    }

    void onImportGestgareButtonClick() {
        // Opens the separate GestGare import screen, which this footer button leads to.
        startActivity(new Intent(this, ImportableGestgareSessionsActivity.class));
    }

    void onSearchButtonClick() {
        // Nothing is searched until a tav is selected.
        if (tavSpinner.getSelectedItem() == null) {
            return;
        }
        setRefreshing(true);
        // A tav is selected here, so the cast result is dereferenced directly.
        String tavName = ((SDLiteFieldsResponseModel.Response.SDLiteTavResponseModel) tavSpinner.getSelectedItem()).tav_name;
        Long fieldNumber = (Long) fieldSpinner.getSelectedItem();
        // Formatted the same way as the text shown in dateEditText.
        String date = GenericUtils.getStandardDateFormat2(this.date.getTime());
        String hours = (String) hourSpinner.getSelectedItem();
        if (disposable != null) {
            disposable.dispose();
        }
        // The request runs on a new thread, the conversion to batteries on the computation
        // scheduler, and the result reaches the views on the main thread.
        disposable = berettaAPI.getSDLiteData(tavName,fieldNumber,date, hours)
                .subscribeOn(Schedulers.newThread())
                .observeOn(Schedulers.computation())
                .map(sdLiteResponseModel -> {
                    if (sdLiteResponseModel.getResponse() != null && sdLiteResponseModel.getResponse().shootingHeats != null) {
                        // Builds one battery per shooting heat through SDLSeriesBatteryFactory,
                        // keeping the server's order.
                        ArrayList<SDLiteSeriesBattery> sdLiteSeriesBatteries = new ArrayList<>();
                        for (SDLiteResponseModel.Response.SDLiteBatteriesResponseModel batteries: sdLiteResponseModel.getResponse().shootingHeats) {
                            sdLiteSeriesBatteries.add(SDLSeriesBatteryFactory.createBattery(batteries));
                        }
                        return sdLiteSeriesBatteries;
                    } else {
                        return null;
                    }
                 })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(sdLiteSeriesBatteries -> {
                    setRefreshing(false);
                    if (sdLiteSeriesBatteries != null) {
                        // After a search only the results remain on screen; header and footer stay
                        // hidden for the rest of this screen's life.
                        header.setVisibility(View.GONE);
                        footer.setVisibility(View.GONE);
                        updateSeries(sdLiteSeriesBatteries);
                    }
                }, error -> {
                    setRefreshing(false);
                    if (error instanceof AuthException) {
                        Session.getInstance(this).requestLogout(this);
                    } else if (error instanceof NetworkException) {
                        MessageUtils.showSnackBar(this, coordinatorLayout, getString(R.string.error_server), 0);
                    } else {
                        MessageUtils.showSnackBar(this, coordinatorLayout, getString(R.string.error_internet), 0);
                    }
                });
    }

    /**
     * Hands the new batteries to the adapter, then switches between the list and the no-data
     * overlay.
     */
    private void updateSeries(ArrayList<SDLiteSeriesBattery> batteries) {
        sdLiteSeriesImportAdapter.updateData(batteries);
        checkForEmptyDataset(batteries);
    }

    /**
     * Treated as empty when no battery has any shooting series, which also covers an empty list.
     * For example, batteries with 0, 0 and 2 series count as non-empty, while 0 and 0 show the
     * overlay.
     */
    public void checkForEmptyDataset(ArrayList<SDLiteSeriesBattery> batteries) {
        boolean isEmpty = true;
        for (SDLiteSeriesBattery battery : batteries) {
            if (battery.getShootingSeries().size() != 0) {
                isEmpty = false;
                break;
            }
        }

        if (isEmpty) {
            sessionsAvailableText.setVisibility(View.GONE);
            recyclerSeries.setVisibility(View.GONE);
            noDataOverlay.setVisibility(View.VISIBLE);
        } else {
            sessionsAvailableText.setVisibility(View.VISIBLE);
            recyclerSeries.setVisibility(View.VISIBLE);
            noDataOverlay.setVisibility(View.GONE);
        }
    }

    @Override
    public void importSession(Long sessionID, int position, ImageView importBtn) {
        setRefreshing(true);
        if (disposable != null) {
            disposable.dispose();
        }
        berettaAPI.importSDLiteSession(sessionID, position)
                .subscribeOn(Schedulers.newThread())
                .observeOn(Schedulers.newThread())
                .subscribe(new DisposableCompletableObserver() {
                    @Override
                    public void onComplete() {
                        setRefreshing(false);
                        // Hiding the row's import button on success keeps the same session from
                        // being imported a second time from this list.
                        runOnUiThread(() -> importBtn.setVisibility(View.INVISIBLE));
                        runOnUiThread(() -> {
                            MessageUtils.createDialog(
                                    ImportableSessionsActivity.this,
                                    "",
                                    getString(R.string.alert_session_correctly_imported),
                                    (dialogInterface, i) -> {
                                    }
                            ).show();
                        });
                    }

                    @Override
                    public void onError(Throwable error) {
                        // The import button is shown again so the user can retry after a failure.
                        runOnUiThread(() -> importBtn.setVisibility(View.VISIBLE));
                        setRefreshing(false);
                        if (error instanceof AuthException) {
                            Session.getInstance(ImportableSessionsActivity.this).requestLogout(ImportableSessionsActivity.this);
                        } else if (error instanceof NetworkException) {
                            MessageUtils.showSnackBar(ImportableSessionsActivity.this, coordinatorLayout, getString(R.string.error_internet), 0);
                        } else {
                            MessageUtils.showSnackBar(ImportableSessionsActivity.this, coordinatorLayout, getString(R.string.error_server), 0);
                        }
                    }


                });
    }
}
