/*
 * Shows four KPI panels for one shooting specialty: overall performance, lost targets per
 * platform, lost targets per shot number, and lost targets per movement configuration, each
 * comparing a current period with a previous one. Every time the activity resumes, getActivityData
 * blanks all panels, asks UserKpiRepo for the four datasets in parallel, and zips them into one
 * map. On the main thread it then renders them through setKpi1 to setKpi4, and each of those
 * clears its own panel before filling it. A single Disposable field holds the latest subscription
 * and is disposed in onPause. An export button downloads a spreadsheet into the public Downloads
 * folder and offers it to other apps, but only once storage permission is held.
 */
package eu.jalvirix.hiengage.beretta.view.activity;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import eu.jalvirix.hiengage.beretta.R;
import eu.jalvirix.hiengage.beretta.model.data.DownloadFileModel;
import eu.jalvirix.hiengage.beretta.model.data.SpecialtyType;
import eu.jalvirix.hiengage.beretta.model.data.kpi.KpiDetails;
import eu.jalvirix.hiengage.beretta.model.data.kpi.KpiPercentLost;
import eu.jalvirix.hiengage.beretta.model.remote.repo.UserKpiRepo;
import eu.jalvirix.hiengage.beretta.model.remote.response.kpi.KpiAttemptResponseModel;
import eu.jalvirix.hiengage.beretta.model.remote.response.kpi.KpiDateRange;
import eu.jalvirix.hiengage.beretta.model.remote.response.kpi.KpiOverallPerformanceResponseModel;
import eu.jalvirix.hiengage.beretta.model.remote.response.kpi.KpiRotationResponseModel;
import eu.jalvirix.hiengage.beretta.model.remote.response.kpi.KpiZeroDistributionOnMovementsResponseModel;
import eu.jalvirix.hiengage.beretta.model.remote.response.kpi.KpiZeroDistributionOnPlatformResponseModel;
import eu.jalvirix.hiengage.beretta.model.remote.response.kpi.KpiZeroDistributionOnShotResponseModel;
import eu.jalvirix.hiengage.beretta.utils.AnalyticsManager;
import eu.jalvirix.hiengage.beretta.utils.GenericUtils;
import eu.jalvirix.hiengage.beretta.utils.SnackBarHelper;
import eu.jalvirix.hiengage.beretta.view.adapter.kpi.KpiDividerItemDecorator;
import eu.jalvirix.hiengage.beretta.view.adapter.kpi.KpiLostBarsAdapter;
import eu.jalvirix.hiengage.beretta.view.adapter.kpi.KpiLostPercentageAdapter;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Activity behind the KPI screen. onCreate binds the views and builds the adapters and lookup maps
 * once, onResume reloads the data, and onPause cancels the pending request and stops the refresh
 * spinner.
 */
public class KpiActivity extends AbstractDrawerActivity {

    /**
     * Intent extras. The title gets the email suffix only when both the trained id and the trained
     * email are present. The trained id is passed as-is, possibly null, to every UserKpiRepo
     * request.
     */
    public static final String EXTRA_TRAINED_ID_KEY = "EXTRA_TRAINED_ID_KEY";
    public static final String EXTRA_TRAINED_EMAIL_KEY = "EXTRA_TRAINED_EMAIL_KEY";
    /**
     * Integer extra naming the specialty. onCreate falls back to 1 when it is absent, and every
     * request converts it with SpecialtyType.fromInteger.
     */
    public static String EXTRA_SPECIALTY_ID = "EXTRA_SPECIALTY_ID";
    SwipeRefreshLayout swipeRefreshLayout;
    TextView toolbarTitle;
    ProgressBar progressBar;
    ProgressBar progressBarPast;
    TextView progressBarRealizationRateHitTextView;
    TextView progressBarRealizationRateHit2TextView;
    TextView progressBarRealizationRateMissTextView;
    TextView progressBarPastRealizationRateHitTextView;
    TextView progressBarPastRealizationRateHit2TextView;
    TextView progressBarPastRealizationRateMissTextView;
    CoordinatorLayout coordinatorLayout;
    RecyclerView recycler2;
    RecyclerView recycler3;
    RecyclerView recycler3bars;
    KpiLostPercentageAdapter kpi2Adapter;
    KpiLostBarsAdapter kpi3BarsAdapter;
    KpiLostPercentageAdapter kpi3Adapter;
    /**
     * Ten cards in the movement panel, one for each high or low row at each left, centre or right
     * position. Each card contains its own movement_* text views, which clearKpi4Inner and
     * updateKpi4View look up inside the card.
     */
    LinearLayout leftHigh30_35;
    LinearLayout leftHigh10_25;
    LinearLayout centerHigh;
    LinearLayout rightHigh10_25;
    LinearLayout rightHigh30_35;
    LinearLayout leftLow30_35;
    LinearLayout leftLow10_25;
    LinearLayout centerLow;
    LinearLayout rightLow10_25;
    LinearLayout rightLow30_35;
    /**
     * Per-card configuration counts. clearKpi1 resets them to "-", not clearKpi4, and setKpi4
     * fills them from the current period's config_count.
     */
    TextView leftHigh30_35Count;
    TextView leftHigh10_25Count;
    TextView centerHighCount;
    TextView rightHigh10_25Count;
    TextView rightHigh30_35Count;
    TextView leftLow30_35Count;
    TextView leftLow10_25Count;
    TextView centerLowCount;
    TextView rightLow10_25Count;
    TextView rightLow30_35Count;
    TextView otherMovementCurrentLost;
    TextView otherMovementPastLost;
    TextView current_lost2_text;
    TextView currentLost3Text;
    TextView currentLost4Text;
    TextView description1;
    TextView description2;
    TextView description3;
    TextView description4;
    RelativeLayout settingsParent;
    /**
     * Maps each response key of the movement data to its card. setKpi4 and clearKpi4 iterate this
     * map's key set, so a card that is not registered here is neither cleared nor filled.
     */
    private final Map<String, LinearLayout> kpi4MapOfDetails = new HashMap<>();
    /**
     * Same keys as kpi4MapOfDetails, pointing to the count text views instead of the cards.
     */
    private final Map<String, TextView> kpi4MapOfConfigCounts = new HashMap<>();
    /**
     * Holds whichever subscription was assigned last, either the KPI load or the export download,
     * because both write to this field. onPause disposes only that one.
     */
    private Disposable disposable;
    TextView disciplineName;
    TextView currentPeriodText;
    TextView pastPeriodText;
    TextView currentTargetsText;
    TextView pastTargetsText;
    TextView currentAvgText;
    TextView pastAvgText;
    TextView currentHitText;
    TextView pastHitText;
    TextView currentLostPercentText;
    TextView pastLostPercentText;
    TextView currentLostText;
    TextView pastLostText;

    AppCompatButton exportButton;
    AppCompatButton doctorShootingButton;
    /**
     * Specialty code from the intent, converted to a SpecialtyType for every repo call.
     */
    private int specialtyId;
    private UserKpiRepo userKpiRepo;
    /**
     * Id of the trained user whose KPIs are shown. It is null when the extra is absent, and it is
     * forwarded unchanged to the four KPI requests.
     */
    private String trainedId = null;
    /**
     * Set to true in onCreate when both the trained id and the trained email extras are present.
     */
    protected boolean trainedActivity = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kpi);
        AnalyticsManager.getInstance(this).trackScreenEvent(AnalyticsManager.ScreenName.KPI);

        trainedId = getIntent().getStringExtra(EXTRA_TRAINED_ID_KEY);
        String trainedEmail = getIntent().getStringExtra(EXTRA_TRAINED_EMAIL_KEY);
        // Must run before anything that touches a view field. The init methods and initKpi4 in
        // particular store these references, and every later read would otherwise find null.
        findViewsByIds();
        toolbarTitle.setText(getString(R.string.kpi_title));
        if (trainedId != null && trainedEmail != null) {
            toolbarTitle.setText(toolbarTitle.getText().toString().concat(" - " + trainedEmail));
            trainedActivity = true;
        }
        userKpiRepo = UserKpiRepo.getInstance(this);
        specialtyId = getIntent().getIntExtra(EXTRA_SPECIALTY_ID, 1);
        disciplineName.setText(SpecialtyType.getDisplayName(this, specialtyId));
        // Adapter setup and map filling happen here once, so the clear and set methods that
        // onResume triggers can rely on the adapters and maps existing.
        initKpi2();
        initKpi3();
        initKpi4();
        initButtonListeners();
        setupSwipeRefresh();
    }

    /**
     * Binds every view field and writes description1 once. No later step rewrites description1,
     * unlike the other three descriptions, which are rebuilt after each load.
     */
    void findViewsByIds() {
        toolbarTitle = findViewById(R.id.toolbarTitle);
        settingsParent = findViewById(R.id.settingsParent);
        swipeRefreshLayout = findViewById(R.id.swiperefresh);
        coordinatorLayout = findViewById(R.id.coordinatorLayout);
        description1 = findViewById(R.id.description1);
        String combinedDescriptionText = getString(R.string.kpi_1_description_text) + " " +
                getString(R.string.kpi_previous_period_text);

        description1.setText(combinedDescriptionText);
        disciplineName = findViewById(R.id.disciplineName);
        currentPeriodText = findViewById(R.id.current_period_text);
        pastPeriodText = findViewById(R.id.past_period_text);
        currentTargetsText = findViewById(R.id.current_targets_text);
        pastTargetsText = findViewById(R.id.past_targets_text);
        currentAvgText = findViewById(R.id.current_avg_text);
        pastAvgText = findViewById(R.id.past_avg_text);
        currentHitText = findViewById(R.id.current_hit_text);
        pastHitText = findViewById(R.id.past_hit_text);
        currentLostPercentText = findViewById(R.id.current_lost_percent_text);
        pastLostPercentText = findViewById(R.id.past_lost_percent_text);
        currentLostText = findViewById(R.id.current_lost_text);
        pastLostText = findViewById(R.id.past_lost_text);
        progressBar = findViewById(R.id.progress_bar);

        progressBarRealizationRateHitTextView = findViewById(R.id.progressBarRealizationRateHitTextView);
        progressBarRealizationRateHit2TextView = findViewById(R.id.progressBarRealizationRateHit2TextView);
        progressBarRealizationRateMissTextView = findViewById(R.id.progressBarRealizationRateMissTextView);

        progressBarPast = findViewById(R.id.progress_bar_past);

        progressBarPastRealizationRateHitTextView = findViewById(R.id.progressBarPastRealizationRateHitTextView);
        progressBarPastRealizationRateHit2TextView = findViewById(R.id.progressBarPastRealizationRateHit2TextView);
        progressBarPastRealizationRateMissTextView = findViewById(R.id.progressBarPastRealizationRateMissTextView);
        description2 = findViewById(R.id.description2);
        current_lost2_text = findViewById(R.id.current_lost2_text);
        recycler2 = findViewById(R.id.recycler2);
        description3 = findViewById(R.id.description3);
        currentLost3Text = findViewById(R.id.current_lost3_text);

        recycler3bars = findViewById(R.id.recycler3bars);
        recycler3 = findViewById(R.id.recycler3);

        description4 = findViewById(R.id.description4);
        currentLost4Text = findViewById(R.id.current_lost4_text);
        leftHigh30_35 = findViewById(R.id.left_high_30_35);
        leftHigh10_25 = findViewById(R.id.left_high_10_25);
        centerHigh = findViewById(R.id.center_high);
        rightHigh10_25 = findViewById(R.id.right_high_10_25);
        rightHigh30_35 = findViewById(R.id.right_high_30_35);
        leftLow30_35 = findViewById(R.id.left_low_30_35);
        leftLow10_25 = findViewById(R.id.left_low_10_25);
        centerLow = findViewById(R.id.center_low);
        rightLow10_25 = findViewById(R.id.right_low_10_25);
        rightLow30_35 = findViewById(R.id.right_low_30_35);
        leftHigh30_35Count = findViewById(R.id.left_high_30_35_count);
        leftHigh10_25Count = findViewById(R.id.left_high_10_25_count);
        centerHighCount = findViewById(R.id.center_high_count);
        rightHigh10_25Count = findViewById(R.id.right_high_10_25_count);
        rightHigh30_35Count = findViewById(R.id.right_high_30_35_count);
        leftLow30_35Count = findViewById(R.id.left_low_30_35_count);
        leftLow10_25Count = findViewById(R.id.left_low_10_25_count);
        centerLowCount = findViewById(R.id.center_low_count);
        rightLow10_25Count = findViewById(R.id.right_low_10_25_count);
        rightLow30_35Count = findViewById(R.id.right_low_30_35_count);

        otherMovementCurrentLost = findViewById(R.id.other_movement_current_lost);
        otherMovementPastLost = findViewById(R.id.other_movement_past_lost);
        exportButton = findViewById(R.id.exportButton);
        doctorShootingButton = findViewById(R.id.doctorShootingButton);
    }

    /**
     * Wires the two buttons. One opens a URL string resource in a viewing app, and the other
     * fetches the specialty's spreadsheet and saves it to Downloads.
     */
    void initButtonListeners() {
        doctorShootingButton.setOnClickListener(view -> {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.doctor_shooting_url)));
            startActivity(browserIntent);
        });

        exportButton.setOnClickListener(view -> {
            // When permission is missing this tap only triggers the system request and returns.
            // The export starts on a later tap once both permissions are held.
            if (requestStoragePermission()) {
                // The request runs on a new thread and the callbacks run on the main thread, which
                // is where the file writing below happens too. Assigning to the shared disposable
                // replaces the reference to any pending KPI load.
                disposable = userKpiRepo.getExcel(SpecialtyType.fromInteger(specialtyId))
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(response -> {
                            try {
                                // DownloadFileModel.newInstance supplies the file name and the
                                // hex-encoded content used below.
                                DownloadFileModel fileModel = DownloadFileModel.newInstance(response);
                                String imageName = fileModel.fileName;
                                // Target folder is the public Downloads directory; mkdirs creates
                                // it if it is missing.
                                String downloadPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toString();

                                File file = new File(downloadPath);
                                if (!file.exists()) {
                                    file.mkdirs();
                                }
                                // the file content arrives hex-encoded
                                byte[] pdfAsBytes = GenericUtils.hexStringToByteArray(fileModel.fileFormat);
                                File outputFile = new File(file, imageName);
                                // Canonical paths resolve any "." or ".." in the file name. For
                                // example, "report.xlsx" becomes Downloads/report.xlsx and passes,
                                // while "../report.xlsx" resolves to the parent folder and raises
                                // the IOException, which the catch below only prints.
                                if (!outputFile.getCanonicalPath().startsWith(file.getCanonicalPath() + File.separator)) {
                                    throw new IOException("Invalid file name: " + imageName);
                                }
                                // Copies the decoded bytes to disk in 1024-byte chunks until read
                                // returns -1.
                                InputStream inputStream = new ByteArrayInputStream(pdfAsBytes);
                                BufferedInputStream bis = new BufferedInputStream(inputStream);
                                FileOutputStream fos = new FileOutputStream(outputFile);
                                byte[] buf = new byte[1024];
                                int len;
                                while ((len = bis.read(buf)) != -1) {
                                    fos.write(buf, 0, len);
                                }
                                fos.flush();
                                fos.close();
                                bis.close();

                                // The file URI is used only for its text, from which getMimeType
                                // derives the MIME type passed to both DownloadManager and the
                                // viewing intent.
                                Uri uri = Uri.fromFile(outputFile).normalizeScheme();
                                String mime = GenericUtils.getMimeType(uri.toString());
                                DownloadManager downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
                                // Registers the already-written file as a completed download,
                                // visible in the system download list and shown with a
                                // notification. The returned id is then used to get a content URI
                                // for it.
                                long downloadId = downloadManager.addCompletedDownload(outputFile.getName(), outputFile.getName(), true, mime, outputFile.getAbsolutePath(), outputFile.length(), true);

                                Intent intent = new Intent();
                                intent.setAction(Intent.ACTION_VIEW);
                                // Uses the DownloadManager content URI with a read grant, so the
                                // app picked in the chooser can open the file.
                                intent.setDataAndType(downloadManager.getUriForDownloadedFile(downloadId), mime);
                                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                startActivity(Intent.createChooser(intent, "Open file with"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }, e -> {
                            // Runs when the download request itself fails, and reports a server
                            // error.
                            e.printStackTrace();
                            setRefreshing(false);
                            SnackBarHelper.show(this, coordinatorLayout, getString(R.string.error_server));
                        });
            }
        });
    }

    /**
     * Request code that onRequestPermissionsResult compares against.
     */
    private final int STORAGE_PERMISSION_CODE = 1;
    private final String[] permission = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Returns true only when both storage permissions are currently held; otherwise it starts the
     * permission dialog and returns false.
     */
    private Boolean requestStoragePermission() {
        String readExternalStorage = permission[0];
        String writeExternalStorage = permission[1];

        int hasExternalStorageReadPermission = ContextCompat.checkSelfPermission(this, readExternalStorage);
        int hasExternalStorageWritePermission = ContextCompat.checkSelfPermission(this, writeExternalStorage);

        // checkSelfPermission returns either PERMISSION_GRANTED or PERMISSION_DENIED, so "not
        // denied" for both means both are granted.
        if (hasExternalStorageReadPermission != PackageManager.PERMISSION_DENIED &&
                hasExternalStorageWritePermission != PackageManager.PERMISSION_DENIED) {
            return true;
        } else {
            // The request is asynchronous. The user's answer arrives in onRequestPermissionsResult
            // with code 1, after this method has already returned false.
            ActivityCompat.requestPermissions(this, permission, STORAGE_PERMISSION_CODE);
            return false;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String [] permissions, @NonNull int [] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == STORAGE_PERMISSION_CODE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            }
        }
    }

    /**
     * The platform panel uses one percentage adapter, created with true as its second argument.
     */
    void initKpi2() {
        kpi2Adapter = new KpiLostPercentageAdapter(this, true);
        recycler2.setAdapter(kpi2Adapter);
    }

    /**
     * The shot panel shows the same 25-row list in two recyclers, a bars adapter and a percentage
     * adapter created with false. The divider decoration is added to recycler3 only.
     */
    void initKpi3() {
        kpi3BarsAdapter = new KpiLostBarsAdapter(this);
        kpi3Adapter = new KpiLostPercentageAdapter(this, false);
        recycler3bars.setAdapter(kpi3BarsAdapter);
        recycler3.setAdapter(kpi3Adapter);
        KpiDividerItemDecorator itemDecorator = new KpiDividerItemDecorator(recycler3.getContext(), ContextCompat.getDrawable(recycler3.getContext(), R.drawable.kpi_divider));
        recycler3.addItemDecoration(itemDecorator);
    }

    /**
     * The keys must match the keys of the fundamental map in the movement response, because
     * setKpi4 looks each one up there. The same ten keys fill both maps so that a card and its
     * count always pair up.
     */
    void initKpi4() {
        kpi4MapOfDetails.put("left_high_30_35", leftHigh30_35);
        kpi4MapOfDetails.put("left_high_10_25", leftHigh10_25);
        kpi4MapOfDetails.put("central_high", centerHigh);
        kpi4MapOfDetails.put("right_high_10_25", rightHigh10_25);
        kpi4MapOfDetails.put("right_high_30_35", rightHigh30_35);
        kpi4MapOfDetails.put("left_low_30_35", leftLow30_35);
        kpi4MapOfDetails.put("left_low_10_25", leftLow10_25);
        kpi4MapOfDetails.put("central_low", centerLow);
        kpi4MapOfDetails.put("right_low_10_25", rightLow10_25);
        kpi4MapOfDetails.put("right_low_30_35", rightLow30_35);
        kpi4MapOfConfigCounts.put("left_high_30_35", leftHigh30_35Count);
        kpi4MapOfConfigCounts.put("left_high_10_25", leftHigh10_25Count);
        kpi4MapOfConfigCounts.put("central_high", centerHighCount);
        kpi4MapOfConfigCounts.put("right_high_10_25", rightHigh10_25Count);
        kpi4MapOfConfigCounts.put("right_high_30_35", rightHigh30_35Count);
        kpi4MapOfConfigCounts.put("left_low_30_35", leftLow30_35Count);
        kpi4MapOfConfigCounts.put("left_low_10_25", leftLow10_25Count);
        kpi4MapOfConfigCounts.put("central_low", centerLowCount);
        kpi4MapOfConfigCounts.put("right_low_10_25", rightLow10_25Count);
        kpi4MapOfConfigCounts.put("right_low_30_35", rightLow30_35Count);
    }

    @Override
    protected void onResume() {
        // Reloads the data on every resume, not only the first, so returning to the screen always
        // refreshes all four panels.
        super.onResume();
        settingsParent.setVisibility(View.INVISIBLE);
        getActivityData();
    }

    @Override
    protected void onPause() {
        // Stops the pending request from delivering results to a paused screen.
        if (disposable != null) {
            disposable.dispose();
        }
        setRefreshing(false);
        super.onPause();
    }

    private void setupSwipeRefresh() {
        // A pull gesture only hides the spinner again; data is reloaded in onResume, not on pull.
        swipeRefreshLayout.setOnRefreshListener(
                () -> setRefreshing(false)
        );
    }

    private void setRefreshing(boolean refreshing) {
        // Posted through runOnUiThread so that callers on any thread can toggle the spinner.
        runOnUiThread(() -> swipeRefreshLayout.setRefreshing(refreshing));
    }

    /**
     * Loads all four KPI datasets together and renders them only when every one has arrived; a
     * failure in any of them shows a single server error.
     */
    public void getActivityData() {
        // Blanks every panel first, so values from a previous load never sit next to a spinner.
        clearAll();

        setRefreshing(true);
        // Each dataset uses the same trained id and specialty. The repo calls return single-result
        // sources, converted here to Observables so they can be zipped.
        Observable<KpiOverallPerformanceResponseModel> observable1 = userKpiRepo.getKpiOverallPerformance(trainedId, SpecialtyType.fromInteger(specialtyId)).subscribeOn(Schedulers.newThread()).toObservable();
        Observable<KpiZeroDistributionOnPlatformResponseModel> observable2 = userKpiRepo.getKpiZeroDistributionOnPlatform(trainedId, SpecialtyType.fromInteger(specialtyId)).subscribeOn(Schedulers.newThread()).toObservable();
        Observable<KpiZeroDistributionOnShotResponseModel> observable3 = userKpiRepo.getKpiZeroDistributionOnShot(trainedId, SpecialtyType.fromInteger(specialtyId)).subscribeOn(Schedulers.newThread()).toObservable();
        Observable<KpiZeroDistributionOnMovementsResponseModel> observable4 = userKpiRepo.getKpiZeroDistributionOnMovements(trainedId, SpecialtyType.fromInteger(specialtyId)).subscribeOn(Schedulers.newThread()).toObservable();

        // zip waits for one item from each of the four sources and combines them into a map keyed
        // by name. If any source errors, the zip errors and the second callback below runs
        // instead.
        disposable = Observable.zip(observable1.subscribeOn(Schedulers.io()), observable2.subscribeOn(Schedulers.io()), observable3.subscribeOn(Schedulers.io()), observable4.subscribeOn(Schedulers.io()), (observable1Response, observable2Response, observable3Response, observable4Response) -> {
                    HashMap<String, Object> map = new HashMap<>();
                    map.put("kpiOverallPerformance", observable1Response);
                    map.put("kpiZeroDistributionOnPlatform", observable2Response);
                    map.put("kpiZeroDistributionOnShot", observable3Response);
                    map.put("kpiZeroDistributionOnMovements", observable4Response);
                    return map;
                }
        ).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(responseMap -> {
                    // The casts must match the value types put under each key in the zip function
                    // above.
                    KpiOverallPerformanceResponseModel kpiOverall = (KpiOverallPerformanceResponseModel) responseMap.get("kpiOverallPerformance");
                    KpiZeroDistributionOnPlatformResponseModel kpi2 = (KpiZeroDistributionOnPlatformResponseModel) responseMap.get("kpiZeroDistributionOnPlatform");
                    KpiZeroDistributionOnShotResponseModel kpi3 = (KpiZeroDistributionOnShotResponseModel) responseMap.get("kpiZeroDistributionOnShot");
                    KpiZeroDistributionOnMovementsResponseModel kpi4 = (KpiZeroDistributionOnMovementsResponseModel) responseMap.get("kpiZeroDistributionOnMovements");
                    // A missing dataset counts as a connectivity problem: the spinner stops and
                    // nothing is rendered, so the panels keep the "-" placeholders from clearAll.
                    if (kpiOverall == null || kpi2 == null || kpi3 == null || kpi4 == null) {
                        setRefreshing(false);
                        SnackBarHelper.show(this, coordinatorLayout, getString(R.string.error_internet));
                    } else {
                        // When any dataset was served from cache, the connectivity warning is
                        // shown but the cached values are still rendered.
                        boolean cached = kpiOverall.isCached() || kpi2.isCached() || kpi3.isCached() || kpi4.isCached();
                        if (cached)
                            SnackBarHelper.show(this, coordinatorLayout, getString(R.string.error_internet));

                        // setKpi1 must run before setKpi4, because its clearKpi1 step resets the
                        // movement count views that setKpi4 then fills.
                        runOnUiThread(() -> {
                            setKpi1(kpiOverall.getResponse());
                            setKpi2(kpi2.getResponse());
                            setKpi3(kpi3.getResponse());
                            setKpi4(kpi4.getResponse());
                        });
                        setRefreshing(false);
                    }
                }, throwable -> {
                    // Network or parsing errors from any of the four requests end up here.
                    throwable.printStackTrace();
                    setRefreshing(false);
                    SnackBarHelper.show(this, coordinatorLayout, getString(R.string.error_server));
                });
    }

    /**
     * Resets all four panels to placeholders; getActivityData calls it before loading.
     */
    void clearAll() {
        clearKpi1();
        clearKpi2();
        clearKpi3();
        clearKpi4();
    }

    /**
     * Besides the overall figures, this also resets the other-movement lost counts and the ten
     * movement count views, which belong to the movement panel.
     */
    void clearKpi1() {
        currentPeriodText.setText("-");
        pastPeriodText.setText("-");
        currentTargetsText.setText("-");
        pastTargetsText.setText("-");
        // Passing null switches both bars to their empty state, with the middle label showing "-".
        setProgressBarData(null, null);
        setProgressBarPastData(null, null);
        currentAvgText.setText("-");
        pastAvgText.setText("-");
        currentHitText.setText("-");
        pastHitText.setText("-");
        currentLostPercentText.setText("-");
        pastLostPercentText.setText("-");
        currentLostText.setText("-");
        pastLostText.setText("-");
        otherMovementCurrentLost.setText("-");
        otherMovementPastLost.setText("-");
        leftHigh30_35Count.setText("-");
        leftHigh10_25Count.setText("-");
        centerHighCount.setText("-");
        rightHigh10_25Count.setText("-");
        rightHigh30_35Count.setText("-");
        leftLow30_35Count.setText("-");
        leftLow10_25Count.setText("-");
        centerLowCount.setText("-");
        centerLowCount.setText("-");
        rightLow10_25Count.setText("-");
        rightLow30_35Count.setText("-");
    }

    /**
     * Clears the platform rows and redraws the list.
     */
    void clearKpi2() {
        setTextIfNotNull(current_lost2_text, "-");
        kpi2Adapter.clear();
        kpi2Adapter.notifyDataSetChanged();
    }

    /**
     * Clears both shot adapters, since they show the same data.
     */
    void clearKpi3() {
        setTextIfNotNull(currentLost3Text, "-");
        kpi3BarsAdapter.clear();
        kpi3BarsAdapter.notifyDataSetChanged();
        kpi3Adapter.clear();
        kpi3Adapter.notifyDataSetChanged();
    }

    /**
     * Restores one movement card to its empty style: a clear background, faint red text and "-" in
     * every field. It also resets the panel's lost-count text, which repeats harmlessly for each
     * of the ten cards.
     */
    void clearKpi4Inner(View parentView) {
        setTextIfNotNull(currentLost4Text, "-");
        // An alpha of 0x3f out of 0xff gives red at about 25% opacity.
        int color_red = Color.argb(0x3f, 0xff, 0, 0);
        TextView movement_current_lost = parentView.findViewById(R.id.movement_current_lost);
        TextView movement_direction = parentView.findViewById(R.id.movement_direction);
        TextView movement_degree = parentView.findViewById(R.id.movement_degree);
        TextView movement_high = parentView.findViewById(R.id.movement_high);
        TextView movement_past_lost = parentView.findViewById(R.id.movement_past_lost);
        Drawable drawable = ContextCompat.getDrawable(getBaseContext(), R.drawable.rounded_red_background_kpi3_clear);
        parentView.setBackground(drawable);
        movement_current_lost.setTextColor(color_red);
        movement_direction.setTextColor(color_red);
        movement_degree.setTextColor(color_red);
        movement_high.setTextColor(color_red);
        movement_past_lost.setTextColor(color_red);
        movement_current_lost.setText("-");
        movement_direction.setText("-");
        movement_degree.setText("-");
        movement_high.setText("-");
        movement_past_lost.setText("-");
    }

    /**
     * Only the cards are reset here; their count views are reset by clearKpi1.
     */
    void clearKpi4() {
        for (View view : kpi4MapOfDetails.values()) {
            clearKpi4Inner(view);
        }
    }

    /**
     * Values below 10 keep one decimal place and larger ones keep none; for example, 7.34 is
     * formatted with one decimal and 12.6 with zero decimals. The Float is unboxed, so callers
     * must not pass null.
     */
    private String percentageRounded(Float percentage) {
        if (percentage < 10) {
            return GenericUtils.getOneDecimalsValue(percentage);
        } else {
            return GenericUtils.getZeroDecimalsValue(percentage);
        }
    }

    /**
     * Appends "%" after rounding; a null value leaves the text unchanged, normally "-" from the
     * preceding clear.
     */
    void setPercentageIfNotNull(TextView text, Float percentage) {
        if (percentage != null) {
            text.setText(percentageRounded(percentage) + "%");
        }
    }

    /**
     * Writes "start-end" using kpi_date_format, only when the range and both of its dates are
     * present.
     */
    void setIntervalIfNotNull(TextView textView, KpiDateRange dateRange) {
        if (dateRange != null && dateRange.start_date != null && dateRange.end_date != null)
            textView.setText(GenericUtils.kpi_date_format.format(dateRange.getStart_date()) + "-" + GenericUtils.kpi_date_format.format(dateRange.getEnd_date()));
    }

    /**
     * Float values are shown with one decimal place; null keeps the current text.
     */
    void setTextIfNotNull(TextView text, Float number) {
        if (number != null)
            text.setText(GenericUtils.getOneDecimalsValue(number));
    }

    /**
     * Integer values go through the thousand-separator formatter; null keeps the current text.
     */
    void setTextIfNotNull(TextView text, Integer number) {
        if (number != null)
            text.setText(GenericUtils.df_thousand_dot.format(number));
    }

    /**
     * Empty or missing strings keep the current text, so placeholders stay visible.
     */
    void setTextIfNotNull(TextView text, String string) {
        if (GenericUtils.stringIsNotEmpty(string))
            text.setText(string);
    }

    /**
     * Fills the overall panel. The current and previous periods are handled independently, so
     * either one may be shown without the other.
     */
    void setKpi1(KpiOverallPerformanceResponseModel.Response kpi1) {
        // Clearing first ensures that any field missing from this response shows "-" rather than
        // an old value.
        clearKpi1();
        if (kpi1 != null) {
            if (kpi1.current != null) {
                setIntervalIfNotNull(currentPeriodText, kpi1.current.date_range);
                if (kpi1.current.kpi_data != null) {
                    setTextIfNotNull(currentTargetsText, kpi1.current.kpi_data.targets_number);
                    setTextIfNotNull(currentAvgText, kpi1.current.kpi_data.avg);
                    setPercentageIfNotNull(currentHitText, kpi1.current.kpi_data.hit_percentage);
                    setPercentageIfNotNull(currentLostPercentText, kpi1.current.kpi_data.lost_percentage);
                    setTextIfNotNull(currentLostText, kpi1.current.kpi_data.lost_number);

                    // The current bar splits the hit percentage into first-shot and second-shot
                    // parts; see setProgressBarData.
                    setProgressBarData(kpi1.current.kpi_data.hit_percentage, kpi1.current.kpi_data.second_hit_percentage);
                    setTextIfNotNull(otherMovementCurrentLost, kpi1.current.kpi_data.no_config_number);
                }
            }
            if (kpi1.previous != null) {
                setIntervalIfNotNull(pastPeriodText, kpi1.previous.date_range);
                if (kpi1.previous.kpi_data != null) {
                    setTextIfNotNull(pastTargetsText, kpi1.previous.kpi_data.targets_number);
                    setTextIfNotNull(pastAvgText, kpi1.previous.kpi_data.avg);
                    setPercentageIfNotNull(pastHitText, kpi1.previous.kpi_data.hit_percentage);
                    setPercentageIfNotNull(pastLostPercentText, kpi1.previous.kpi_data.lost_percentage);
                    setTextIfNotNull(pastLostText, kpi1.previous.kpi_data.lost_number);

                    setProgressBarPastData(kpi1.previous.kpi_data.hit_percentage, kpi1.previous.kpi_data.second_hit_percentage);
                    setTextIfNotNull(otherMovementPastLost, kpi1.previous.kpi_data.no_config_number);
                }
            }
        }
    }

    /**
     * Draws a three-part bar: hits on the first shot as the primary progress, all hits as the
     * secondary progress, and misses as the rest. Each label's layout weight equals its share, so
     * the labels line up with the bar segments.
     */
    private void setProgressBarData(Float hitPercentage, Float secondHitPercentage) {
        if (hitPercentage != null) {
            // Without a second-hit value, the middle segment gets weight 0 and the first segment
            // covers all hits.
            if (secondHitPercentage == null) {
                secondHitPercentage = 0f;
            }

            // Example: hit 72.4 and second 10.2 give a partial share of round(62.2) = 62, a total
            // hit share of 72 and a miss share of 100 - 72 = 28, so the weights are 62, 10 and 28.
            int realizationRateHitPartial = Math.round(hitPercentage - secondHitPercentage);
            int realizationRateHit = Math.round(hitPercentage);
            int realizationRateMiss = 100 - realizationRateHit;
            progressBar.setProgress(realizationRateHitPartial);
            progressBar.setSecondaryProgress(realizationRateHit);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) progressBarRealizationRateHitTextView.getLayoutParams();
            layoutParams.weight = realizationRateHitPartial;
            progressBarRealizationRateHitTextView.setLayoutParams(layoutParams);
            // A label appears only when its segment exceeds 15 points; narrower segments keep
            // their space but hide the text, as the 10-point middle segment does in the example
            // above.
            if (realizationRateHitPartial > 15) {
                String rateText = realizationRateHitPartial + "%";
                progressBarRealizationRateHitTextView.setText(rateText);
                progressBarRealizationRateHitTextView.setVisibility(View.VISIBLE);
            } else {
                progressBarRealizationRateHitTextView.setVisibility(View.INVISIBLE);
            }

            layoutParams = (LinearLayout.LayoutParams) progressBarRealizationRateHit2TextView.getLayoutParams();
            // The middle weight is a difference of two rounded values, while its label below
            // rounds the second-hit value directly. For example, hit 72.6 and second 10.4 give a
            // weight of 73 - 62 = 11 but a label of "10%".
            layoutParams.weight = realizationRateHit - realizationRateHitPartial;
            progressBarRealizationRateHit2TextView.setLayoutParams(layoutParams);
            if (realizationRateHit - realizationRateHitPartial > 15) {
                String rateText = Math.round(secondHitPercentage) + "%";
                progressBarRealizationRateHit2TextView.setText(rateText);
                progressBarRealizationRateHit2TextView.setVisibility(View.VISIBLE);
            } else {
                progressBarRealizationRateHit2TextView.setVisibility(View.INVISIBLE);
            }

            layoutParams = (LinearLayout.LayoutParams) progressBarRealizationRateMissTextView.getLayoutParams();
            // The miss share is 100 minus the rounded total hit share, so the three weights add up
            // to 100.
            layoutParams.weight = realizationRateMiss;
            progressBarRealizationRateMissTextView.setLayoutParams(layoutParams);
            if (realizationRateMiss > 15) {
                String rateText = realizationRateMiss + "%";
                progressBarRealizationRateMissTextView.setText(rateText);
                progressBarRealizationRateMissTextView.setVisibility(View.VISIBLE);
            } else {
                progressBarRealizationRateMissTextView.setVisibility(View.INVISIBLE);
            }
        } else {
            // The empty state hides the outer labels entirely, with GONE, and shows only "-" in
            // the middle one.
            progressBar.setProgress(0);
            progressBar.setSecondaryProgress(0);
            progressBarRealizationRateHitTextView.setVisibility(View.GONE);
            progressBarRealizationRateHit2TextView.setVisibility(View.VISIBLE);
            progressBarRealizationRateHit2TextView.setText("-");
            progressBarRealizationRateMissTextView.setVisibility(View.GONE);
        }
    }

    /**
     * Same calculation as setProgressBarData but for the previous period's bar, with labels
     * appearing above 10 points instead of 15.
     */
    private void setProgressBarPastData(Float hitPercentage, Float secondHitPercentage) {
        if (hitPercentage != null) {
            if (secondHitPercentage == null) {
                secondHitPercentage = 0f;
            }

            int realizationRateHitPartial = Math.round(hitPercentage - secondHitPercentage);
            int realizationRateHit = Math.round(hitPercentage);
            int realizationRateMiss = 100 - realizationRateHit;
            progressBarPast.setProgress(realizationRateHitPartial);
            progressBarPast.setSecondaryProgress(realizationRateHit);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) progressBarPastRealizationRateHitTextView.getLayoutParams();
            layoutParams.weight = realizationRateHitPartial;
            progressBarPastRealizationRateHitTextView.setLayoutParams(layoutParams);
            if (realizationRateHitPartial > 10) {
                String rateText = realizationRateHitPartial + "%";
                progressBarPastRealizationRateHitTextView.setText(rateText);
                progressBarPastRealizationRateHitTextView.setVisibility(View.VISIBLE);
            } else {
                progressBarPastRealizationRateHitTextView.setVisibility(View.INVISIBLE);
            }

            layoutParams = (LinearLayout.LayoutParams) progressBarPastRealizationRateHit2TextView.getLayoutParams();
            layoutParams.weight = realizationRateHit - realizationRateHitPartial;
            progressBarPastRealizationRateHit2TextView.setLayoutParams(layoutParams);
            if (realizationRateHit - realizationRateHitPartial > 10) {
                String rateText = Math.round(secondHitPercentage) + "%";
                progressBarPastRealizationRateHit2TextView.setText(rateText);
                progressBarPastRealizationRateHit2TextView.setVisibility(View.VISIBLE);
            } else {
                progressBarPastRealizationRateHit2TextView.setVisibility(View.INVISIBLE);
            }

            layoutParams = (LinearLayout.LayoutParams) progressBarPastRealizationRateMissTextView.getLayoutParams();
            layoutParams.weight = realizationRateMiss;
            progressBarPastRealizationRateMissTextView.setLayoutParams(layoutParams);
            if (realizationRateMiss > 10) {
                String rateText = realizationRateMiss + "%";
                progressBarPastRealizationRateMissTextView.setText(rateText);
                progressBarPastRealizationRateMissTextView.setVisibility(View.VISIBLE);
            } else {
                progressBarPastRealizationRateMissTextView.setVisibility(View.INVISIBLE);
            }
        } else {
            progressBarPast.setProgress(0);
            progressBarPast.setSecondaryProgress(0);
            progressBarPastRealizationRateHitTextView.setVisibility(View.GONE);
            progressBarPastRealizationRateHit2TextView.setVisibility(View.VISIBLE);
            progressBarPastRealizationRateHit2TextView.setText("-");
            progressBarPastRealizationRateMissTextView.setVisibility(View.GONE);
        }
    }

    /**
     * Returns the first entry whose platform equals the given number, or null when none matches or
     * the entry's platform is null.
     */
    KpiRotationResponseModel findRotation(Integer platform, List<KpiRotationResponseModel> platforms) {
        for (KpiRotationResponseModel rotation : platforms) {
            if (rotation.platform != null && rotation.platform.equals(platform))
                return rotation;
        }
        return null;
    }

    /**
     * Builds exactly five rows, one for each platform from 1 to 5. A platform missing from a
     * period leaves that row's percentage for that period unset. The worst current platform is
     * tracked for the description.
     */
    void setKpi2(KpiZeroDistributionOnPlatformResponseModel.Response kpi2) {
        clearKpi2();
        if (kpi2 != null) {
            List<KpiPercentLost> viewList = new ArrayList<>();
            KpiRotationResponseModel kpi2Current_worst_platform = null;
            // The row index i stands for platform i + 1, so the rows keep their order whatever
            // order the response lists them in.
            for (int i = 0; i < 5; i++) {
                KpiPercentLost percentLost = new KpiPercentLost();
                if (kpi2.current != null && kpi2.current.kpi_data != null && kpi2.current.kpi_data.platforms != null) {
                    KpiRotationResponseModel rotation = findRotation(i + 1, kpi2.current.kpi_data.platforms);
                    if (rotation != null) {
                        percentLost.current_percentage = rotation.lost_percentage;
                        // A strict comparison means that on a tie the lower-numbered platform
                        // stays the worst.
                        if (kpi2Current_worst_platform == null || kpi2Current_worst_platform.lost_percentage < percentLost.current_percentage) {
                            kpi2Current_worst_platform = rotation;
                        }
                    }
                }
                // The previous period only provides the comparison percentage and never affects
                // the choice of worst platform.
                if (kpi2.previous != null && kpi2.previous.kpi_data != null && kpi2.previous.kpi_data.platforms != null) {
                    KpiRotationResponseModel rotation = findRotation(i + 1, kpi2.previous.kpi_data.platforms);
                    if (rotation != null) {
                        percentLost.previous_percentage = rotation.lost_percentage;
                    }
                }
                viewList.add(percentLost);
            }
            // All five rows are passed, including empty ones, so the list always has the same
            // length.
            kpi2Adapter.updateData(viewList);
            // The lost count and the description appear only when the current period has data;
            // otherwise the placeholders remain.
            if (kpi2.current != null && kpi2.current.kpi_data != null) {
                setTextIfNotNull(current_lost2_text, kpi2.current.kpi_data.lost_number);
                setKpi2DescriptionMessage(kpi2Current_worst_platform, kpi2.current.kpi_data.lost_number);
            }
        }
    }

    /**
     * Builds the platform panel text: a base sentence, an optional example naming the worst
     * platform, and the previous-period note.
     */
    void setKpi2DescriptionMessage(KpiRotationResponseModel kpi2Current_worst_platform, Integer lost_number) {
        String current_description_text = getString(R.string.kpi_2_description_text);
        if (kpi2Current_worst_platform != null && lost_number != null) {
            // Platform p covers shots (p-1)*5+1 to (p-1)*5+5; for example, platform 3 gives
            // "11-15".
            String maxRange = (((kpi2Current_worst_platform.platform - 1) * 5) + 1) + "-" + (((kpi2Current_worst_platform.platform - 1) * 5) + 5);
            current_description_text += getString(R.string.kpi_2_description_example_text, percentageRounded(kpi2Current_worst_platform.lost_percentage), GenericUtils.df_thousand_dot.format(lost_number), "" + kpi2Current_worst_platform.platform, maxRange);
        }
        current_description_text += " " + getString(R.string.kpi_previous_period_text);
        description2.setText(current_description_text);
    }

    /**
     * Returns the first attempt whose shot number equals the given number, or null when none
     * matches.
     */
    KpiAttemptResponseModel findShot(Integer shotNumber, List<KpiAttemptResponseModel> attempts) {
        for (KpiAttemptResponseModel attempt : attempts) {
            if (attempt.shot_number != null && attempt.shot_number.equals(shotNumber))
                return attempt;
        }
        return null;
    }

    /**
     * Same approach as setKpi2, with 25 rows for shot numbers 1 to 25; row i stands for shot i +
     * 1.
     */
    void setKpi3(KpiZeroDistributionOnShotResponseModel.Response kpi3) {
        clearKpi3();
        if (kpi3 != null) {
            List<KpiPercentLost> viewList = new ArrayList<>();
            KpiAttemptResponseModel kpi3Current_worst_attempt = null;
            for (int i = 0; i < 25; i++) {
                KpiPercentLost percentLost = new KpiPercentLost();
                if (kpi3.current != null && kpi3.current.kpi_data != null && kpi3.current.kpi_data.attempts != null) {
                    KpiAttemptResponseModel attempt = findShot(i + 1, kpi3.current.kpi_data.attempts);
                    if (attempt != null) {
                        percentLost.current_percentage = attempt.lost_percentage;
                        // The highest current lost percentage wins, and the earlier shot number is
                        // kept on a tie.
                        if (kpi3Current_worst_attempt == null || kpi3Current_worst_attempt.lost_percentage < percentLost.current_percentage) {
                            kpi3Current_worst_attempt = attempt;
                        }
                    }
                }
                if (kpi3.previous != null && kpi3.previous.kpi_data != null && kpi3.previous.kpi_data.attempts != null) {
                    KpiAttemptResponseModel attempt = findShot(i + 1, kpi3.previous.kpi_data.attempts);
                    if (attempt != null) {
                        percentLost.previous_percentage = attempt.lost_percentage;
                    }
                }
                viewList.add(percentLost);
            }
            // Both shot views receive the same list instance.
            kpi3Adapter.updateData(viewList);
            kpi3BarsAdapter.updateData(viewList);
            if (kpi3.current != null && kpi3.current.kpi_data != null) {
                setTextIfNotNull(currentLost3Text, kpi3.current.kpi_data.lost_number);
                setKpi3DescriptionMessage(kpi3Current_worst_attempt, kpi3.current.kpi_data.lost_number);
            }
        }
    }

    /**
     * The example sentence is added whenever a worst attempt was found, and it is followed by a
     * space-separated previous-period note.
     */
    void setKpi3DescriptionMessage(KpiAttemptResponseModel kpi3Current_worst_attempt, Integer lost_number) {
        String current_description_text = getString(R.string.kpi_3_description_text);
        if (kpi3Current_worst_attempt != null) {
            current_description_text += " " + getString(R.string.kpi_3_description_example_text, percentageRounded(kpi3Current_worst_attempt.lost_percentage), GenericUtils.df_thousand_dot.format(lost_number), "" + kpi3Current_worst_attempt.shot_number);
        }
        current_description_text += " " + getString(R.string.kpi_previous_period_text);
        description3.setText(current_description_text);
    }

    /**
     * Merges the current and previous movement data for each of the ten registered keys into a
     * KpiDetails object, picks the worst current configuration, then updates the cards, the counts
     * and the description. When kpi4 is null, every card gets empty details and is drawn in the
     * empty style.
     */
    void setKpi4(KpiZeroDistributionOnMovementsResponseModel.Response kpi4) {
        clearKpi4();
        Map<String, KpiDetails> detailsMap = new HashMap<>();
        KpiDetails kpi4CurrentWorstDetails = null;
        // ottengo quello con percentuale maggiore
        for (Map.Entry<String, LinearLayout> entry : kpi4MapOfDetails.entrySet()) {
            // Key shared by the card map, the count map and the response's fundamental map.
            String kpiFundamentalsResponseModelKey = entry.getKey();
            KpiDetails details = new KpiDetails();
            // The current period supplies the percentage, the labels and the configuration count.
            if (kpi4 != null && kpi4.current != null && kpi4.current.kpi_data != null) {
                if (kpi4.current.kpi_data.fundamental != null) {
                    KpiZeroDistributionOnMovementsResponseModel.Response.KpiPeriod.KpiPeriod2.KpiFundamentalsResponseModel kpiFundamentalsResponseModel = kpi4.current.kpi_data.fundamental.get(kpiFundamentalsResponseModelKey);
                    if (kpiFundamentalsResponseModel != null) {
                        details.currentPercentage = kpiFundamentalsResponseModel.lost_percentage;
                        details.direction = kpiFundamentalsResponseModel.direction;
                        details.degreeLabel = kpiFundamentalsResponseModel.degree_label;
                        details.heightLabel = kpiFundamentalsResponseModel.height_label;
                        details.configCount = kpiFundamentalsResponseModel.config_count;
                        // A candidate replaces the worst when there is none yet, when the worst so
                        // far has no percentage, or when the candidate's percentage is strictly
                        // higher. Keys are visited in HashMap order, so among equal percentages
                        // the winner depends on that order.
                        if (kpi4CurrentWorstDetails == null || kpi4CurrentWorstDetails.currentPercentage == null || (details.currentPercentage != null && kpi4CurrentWorstDetails.currentPercentage < details.currentPercentage)) {
                            kpi4CurrentWorstDetails = details;
                        }
                    }
                }
            }
            // The previous period adds the old percentage and only fills in labels that the
            // current period did not provide.
            if (kpi4 != null && kpi4.previous != null && kpi4.previous.kpi_data != null) {
                if (kpi4.previous.kpi_data.fundamental != null) {
                    KpiZeroDistributionOnMovementsResponseModel.Response.KpiPeriod.KpiPeriod2.KpiFundamentalsResponseModel kpiFundamentalsResponseModel = kpi4.previous.kpi_data.fundamental.get(kpiFundamentalsResponseModelKey);
                    if (kpiFundamentalsResponseModel != null) {
                        details.lastPercentage = kpiFundamentalsResponseModel.lost_percentage;
                        if (details.direction == null)
                            details.direction = kpiFundamentalsResponseModel.direction;
                        if (details.degreeLabel == null)
                            details.degreeLabel = kpiFundamentalsResponseModel.degree_label;
                        if (details.heightLabel == null)
                            details.heightLabel = kpiFundamentalsResponseModel.height_label;
                    }
                }
            }
            // Every key gets an entry, even one with no data, so each card is redrawn.
            detailsMap.put(kpiFundamentalsResponseModelKey, details);
        }
        // aggiorno grafica
        for (Map.Entry<String, KpiDetails> entry : detailsMap.entrySet()) {
            // Applies each merged entry to its card and its count view.
            String kpiFundamentalsResponseModelKey = entry.getKey();
            KpiDetails details = entry.getValue();
            LinearLayout parentLayout = kpi4MapOfDetails.get(kpiFundamentalsResponseModelKey);
            if (parentLayout != null) {
                updateKpi4View(parentLayout, details);
            }
            // The count text comes only from the current period; the count map was reset earlier
            // by clearKpi1.
            TextView linearLayoutTextView = kpi4MapOfConfigCounts.get(kpiFundamentalsResponseModelKey);
            if (linearLayoutTextView != null && details != null)
                setTextIfNotNull(linearLayoutTextView, details.configCount);
        }
        // The footer count and the description need current-period data, as in the other panels.
        if (kpi4 != null && kpi4.current != null && kpi4.current.kpi_data != null) {
            setTextIfNotNull(currentLost4Text, kpi4.current.kpi_data.lost_number);
            setKpi4DescriptionMessage(kpi4CurrentWorstDetails, kpi4.current.kpi_data.lost_number);
        }
    }

    /**
     * Styles one movement card by its rounded current percentage and writes the direction, degree,
     * height and both percentages into its text views.
     */
    void updateKpi4View(LinearLayout parentView, KpiDetails details) {
        int color_red = Color.argb(0x3f, 0xff, 0, 0);
        int color_white = Color.argb(0xff, 0xff, 0xff, 0xff);
        TextView movement_current_lost = parentView.findViewById(R.id.movement_current_lost);
        TextView movement_direction = parentView.findViewById(R.id.movement_direction);
        TextView movement_degree = parentView.findViewById(R.id.movement_degree);
        TextView movement_high = parentView.findViewById(R.id.movement_high);
        TextView movement_past_lost = parentView.findViewById(R.id.movement_past_lost);
        Drawable drawable = ContextCompat.getDrawable(getBaseContext(), R.drawable.rounded_red_background_kpi4_clear);
        int textColor = color_red;
        // Severity bands: a rounded value above 15 is critical, 11 to 15 is a warning, and
        // anything else or null stays clear with faint red text. For example, 15.4 rounds to 15
        // and is a warning, 15.6 becomes critical, and 10.4 stays clear.
        if (details.currentPercentage != null) {
            int roundedPercentage = Math.round(details.currentPercentage);
            if (roundedPercentage > 15) {
                drawable = ContextCompat.getDrawable(getBaseContext(), R.drawable.rounded_red_background_kpi4_critical);
                textColor = color_white;
            } else if (roundedPercentage > 10) {
                drawable = ContextCompat.getDrawable(getBaseContext(), R.drawable.rounded_red_background_kpi4_warning);
                textColor = color_white;
            }
        }
        setPercentageIfNotNull(movement_current_lost, details.currentPercentage);
        // Maps the response's direction codes to localised labels. A direction outside these three
        // keys gives no mapped string.
        HashMap<String, String> movementMap = new HashMap<>();
        movementMap.put("left", getString(R.string.left_picker));
        movementMap.put("center", getString(R.string.center_picker));
        movementMap.put("right", getString(R.string.right_picker));
        setTextIfNotNull(movement_direction, movementMap.get(details.direction));
        setTextIfNotNull(movement_degree, details.degreeLabel);
        setTextIfNotNull(movement_high, details.heightLabel);
        setPercentageIfNotNull(movement_past_lost, details.lastPercentage);
        // The background and text colour are applied after the texts are set, and colours are set
        // on all five views every time, so a card that drops back to the clear band loses its
        // white text.
        parentView.setBackground(drawable);
        movement_current_lost.setTextColor(textColor);
        movement_direction.setTextColor(textColor);
        movement_degree.setTextColor(textColor);
        movement_high.setTextColor(textColor);
        movement_past_lost.setTextColor(textColor);
    }

    /**
     * Builds the movement panel text from the worst configuration, using its direction label,
     * degree and height. Unlike the other two descriptions, it does not append the previous-period
     * note.
     */
    void setKpi4DescriptionMessage(KpiDetails kpi4CurrentWorstDetails, Integer lost_number) {
        String current_description_text = getString(R.string.kpi_4_description_text);
        HashMap<String, String> movementMap = new HashMap<>();
        movementMap.put("left", getString(R.string.left_picker));
        movementMap.put("center", getString(R.string.center_picker));
        movementMap.put("right", getString(R.string.right_picker));
        // The example is added only when there is a worst entry with a current percentage and a
        // lost count.
        if (kpi4CurrentWorstDetails != null && kpi4CurrentWorstDetails.currentPercentage != null && lost_number != null) {
            // Here the percentage always uses zero decimals rather than percentageRounded, so 7.34
            // appears without a decimal.
            current_description_text += " " + getString(R.string.kpi_4_description_example_text, GenericUtils.getZeroDecimalsValue(kpi4CurrentWorstDetails.currentPercentage), GenericUtils.df_thousand_dot.format(lost_number), movementMap.get(kpi4CurrentWorstDetails.direction), kpi4CurrentWorstDetails.degreeLabel, kpi4CurrentWorstDetails.heightLabel);
        }
        description4.setText(current_description_text);
    }

}
