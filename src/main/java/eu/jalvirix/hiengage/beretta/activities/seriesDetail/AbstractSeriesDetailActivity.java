/*
 * Shows one shooting series in detail. onCreate binds the views, reads the series id, number and
 * specialty from the launching Intent, builds the specialty's table helper and bar chart, and then
 * asks the subclass to load the series through getSeriesDetailFromServer. The helpers
 * setSeriesData, setBarData, setupEquipment and createExpandedRowStatus read the protected fields
 * series and total_stat, so those fields must be set before any of these helpers runs. User
 * actions such as delete, share, shot edit or restore, the bottom convert and reset buttons, and
 * the equipment spinners each call the API client and toggle the swipe-refresh spinner around the
 * request. After most successful changes the series is reloaded through the same abstract loader.
 * A series opened with both a trainee id and a trainee email is shown read-only.
 */
package eu.jalvirix.hiengage.beretta.activities.seriesDetail;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.github.mikephil.charting.charts.LineChart;
import com.google.android.material.snackbar.Snackbar;
import com.tooltip.Tooltip;

import eu.jalvirix.hiengage.beretta.R;
import eu.jalvirix.hiengage.beretta.activities.AbstractDrawerActivity;
import eu.jalvirix.hiengage.beretta.activities.TrajectoriesSequenceActivity;
import eu.jalvirix.hiengage.beretta.adapter.SpinnerAdapter;
import eu.jalvirix.hiengage.beretta.auth.Session;
import eu.jalvirix.hiengage.beretta.models.Clay;
import eu.jalvirix.hiengage.beretta.models.CompetitionType;
import eu.jalvirix.hiengage.beretta.models.EquipmentType;
import eu.jalvirix.hiengage.beretta.models.Lens;
import eu.jalvirix.hiengage.beretta.models.ModeDescriptionModel;
import eu.jalvirix.hiengage.beretta.models.Pull;
import eu.jalvirix.hiengage.beretta.models.PurchasableFeature;
import eu.jalvirix.hiengage.beretta.models.SerieCategoryType;
import eu.jalvirix.hiengage.beretta.models.Series;
import eu.jalvirix.hiengage.beretta.models.ShootingEquipment;
import eu.jalvirix.hiengage.beretta.models.ShootingSerieMeteo;
import eu.jalvirix.hiengage.beretta.models.SpecialtyModeDescriptionModel;
import eu.jalvirix.hiengage.beretta.models.SpecialtyType;
import eu.jalvirix.hiengage.beretta.models.StatusStat;
import eu.jalvirix.hiengage.beretta.models.TotStat;
import eu.jalvirix.hiengage.beretta.models.trajectory.ShotTrajectoryHitsLossesViewsModel;
import eu.jalvirix.hiengage.beretta.network.BannerResponseModel;
import eu.jalvirix.hiengage.beretta.network.BerettaAPI;
import eu.jalvirix.hiengage.beretta.network.GeneralSeriesResponseModel;
import eu.jalvirix.hiengage.beretta.network.GenericResponseModel;
import eu.jalvirix.hiengage.beretta.network.SerieResponseModel;
import eu.jalvirix.hiengage.beretta.network.trajectories.TrajectoriesSeriesResponseModel;
import eu.jalvirix.hiengage.beretta.ui.chart.series.bar.BaseSeriesBarChart;
import eu.jalvirix.hiengage.beretta.ui.chart.trajectory.SeriesDetailTrajectoryChart;
import eu.jalvirix.hiengage.beretta.ui.table.BaseSeriesTableHelper;
import eu.jalvirix.hiengage.beretta.ui.table.TableHelperFactory;
import eu.jalvirix.hiengage.beretta.utils.AnalyticsManager;
import eu.jalvirix.hiengage.beretta.utils.CapturePhotoUtils;
import eu.jalvirix.hiengage.beretta.utils.GenericUtils;
import eu.jalvirix.hiengage.beretta.utils.LogUtils;
import eu.jalvirix.hiengage.beretta.utils.MessageUtils;
import eu.jalvirix.hiengage.beretta.utils.PermissionHandler;
import eu.jalvirix.hiengage.beretta.utils.PurchaseProvider;
import eu.jalvirix.hiengage.beretta.utils.RuntimeStorageManager;
import eu.jalvirix.hiengage.beretta.utils.TemperatureConverter;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

/**
 * Base activity for series detail screens. It implements the table helper's OnEditShotListener, so
 * shot edits, shot resets and 3D requests raised from table rows come back here. Subclasses supply
 * the bar chart, the loader, the table filling and updateData.
 */
public abstract class AbstractSeriesDetailActivity extends AbstractDrawerActivity implements BaseSeriesTableHelper.OnEditShotListener {
    public static final String FEATURE_3D_ID = "3d_trajectory";
    /**
     * These Intent extra keys are shared with TrajectoriesSequenceActivity, which
     * onDownloadCompleteSequenceBtn launches with the same keys. onCreate uses the int stored
     * under EXTRA_SERIE_TYPE_KEY as an index into SpecialtyType.values().
     */
    public static final String EXTRA_SERIE_KEY = "EXTRA_SERIES_KEY";
    public static final String EXTRA_SERIE_NUMBER_KEY = "EXTRA_SERIE_NUMBER_KEY";
    public static final String EXTRA_SERIE_TYPE_KEY = "EXTRA_SERIE_TYPE_KEY";

    /**
     * findViewsByIds binds the view references once in onCreate. Every method here that touches
     * them assumes that binding has already run.
     */
    TextView restoreDataTextView;
    ImageButton bannerButton;
    LinearLayout bannerContainer;
    TextView bannerText;
    CoordinatorLayout coordinatorLayout;
    ConstraintLayout info3DContainer;
    SwipeRefreshLayout swipeRefreshLayout;
    TextView toolbarTitle;
    TextView infoTextView;
    TextView infoCompetitionTextView;

    CardView bottomInfoCard;

    RelativeLayout settingsParent;

    RelativeLayout shareParent;

    RelativeLayout deleteParent;

    LinearLayout barChart;

    LinearLayout barChartContainer;

    LinearLayout compakTrajectoryContainer;

    WebView compakTrajectory;

    ImageView helpButtonCompak;

    LinearLayout trajectoryContainer;

    TextView trajectoryMessage;

    ImageView helpTrajectoryButton;

    View shotInfoView;

    ImageView shotInfoTypeImageView;

    TextView shotInfoDegreeTextView;

    TextView shotInfoHeightTextView;

    TextView shotInfoLengthTextView;

    ImageView shooterIcon;

    ImageView gridImageView;

    RelativeLayout btn3D;

    RelativeLayout trajectoryButtonLock;

    ImageView trajectoryProLabel;

    TextView trajectoryBetaLabel;

    ImageView helpButton3D;

    LineChart trajectoryChart;

    TextView platform1Btn;

    TextView platform2Btn;

    TextView platform3Btn;

    TextView platform4Btn;

    TextView platform5Btn;

    LinearLayout pullSeqContainer;

    RelativeLayout expandTableButton;

    TextView expandTableButtonTextView;

    LinearLayout tableLayoutContainer;

    TableLayout tableLayout;

    TextView seriesNumTextView;

    TextView seriesIdTextView;

    TextView disciplineTextView;

    TextView seriesAvgTextView;

    TextView repetitionsBadgeTextView;

    TextView repetitionsBadgeValueTextView;

    LinearLayout repetitionsSummaryLayout;

    TextView totValueTextView;

    TextView repetitionsValueTextView;

    TextView ntValueTextView;

    TextView seriesTypeTextView;

    ImageButton changeSeriesTypeImageButton;

    TextView seriesModeTextView;

    TextView fieldNumTextView;

    TextView hourTextView;

    TextView dateSeriesTextView;

    ImageView weatherImageView;

    TextView temperatureTextView;

    ImageView temperatureImageView;

    ImageView humidityImageView;

    View weatherDivider;

    View humidityDivider;

    TextView humidityTextView;

    CardView equipmentCard;

    CardView mainCard;

    Spinner spinnerShotGun;

    Spinner spinnerAmmo;

    Spinner spinnerGlasses;

    LinearLayout lensContainer;

    Spinner spinnerLens;

    LinearLayout mainLayout;

    ImageView helpButton;

    LinearLayout screenShotContainer;

    LinearLayout bottomButtonsContainer;

    TextView convertSkeetMode;

    TextView convertNTTextView;

    TextView restoreRepetitionsTextView;

    ImageView repetitionsHelpButton;

    /**
     * setSeriesData and setBarData dereference these totals without a null check, so total_stat
     * must be set before either of them is called.
     */
    protected TotStat total_stat;
    protected GeneralSeriesResponseModel.SkeetTotStat skeet_total_stat;
    protected GeneralSeriesResponseModel.CompakTotStat compak_total_stat;
    /**
     * Only setupEquipmentReadOnly assigns this field. updateLensSpinnerList reads it to append the
     * setup lens to the lens list, and while the field is null no lens is appended.
     */
    private SerieResponseModel.EquipmentSetup equipmentSetup;
    /**
     * This is the backing list of the lens SpinnerAdapter built in setupConfigurationEquipment.
     * updateLensSpinnerList edits this same instance in place, so the adapter sees the change
     * after notifyDataSetChanged. The field stays null until setupConfigurationEquipment runs.
     */
    private LinkedList<Lens> lens;
    protected PurchaseProvider purchaseProvider;
    protected SpecialtyType specialtyType;
    protected RuntimeStorageManager runtimeStorageManager;
    // Keep track of series idx and serie number
    protected int serieNum;
    /**
     * Series id read from EXTRA_SERIE_KEY, or 0 when the extra is absent. Delete, the bottom
     * buttons, swipe refresh and the sequence screen use this value. Reloads after an edit, a
     * restore or a bottom-button action use series.getSessionId() instead.
     */
    Long serieId;
    /**
     * Placeholder lens kept at position 0 of the lens list and labelled with the select-color
     * string. The lens listener treats position 0 as no lens and sends -1L for it.
     */
    Lens dum_conf;
    /**
     * These hold the spinner positions last confirmed by the server or found during setup. When a
     * default-equipment request fails, updateSpinnerData reselects the stored position, or
     * position 0 when it is null. The spinner listeners compare each new position against these
     * values to skip unchanged picks.
     */
    Integer rifle_index = null;
    Integer ammo_index = null;
    Integer glasses_index = null;
    Integer lens_index = null;
    protected Map<Integer, ShotTrajectoryHitsLossesViewsModel> trajectoriesDescription;
    protected Series series;
    protected ArrayList<StatusStat> stats;
    /**
     * Clay opened by the 3D button. Until this field is set, the button does nothing.
     */
    Clay selectedValidClay;
    /**
     * Trainee id and email come from the Intent and are null for the user's own series. When both
     * are present the screen is read-only. show3DTrajectory forwards trainedId to the purchase
     * feature check.
     */
    protected String trainedId;
    private String trainedEmail;
    /**
     * Created in onCreate. Only onClickShare shows it, and it stays up while the screenshot is
     * captured.
     */
    ProgressDialog progressDialog;
    /**
     * Each counter tracks the onItemSelected callbacks of one spinner. The listeners act only from
     * the second callback on, so the selection made programmatically during setup is not sent back
     * to the server. setupConfigurationEquipment resets all four counters to 0.
     */
    private int spinLensInit = 0;
    private int spinAmmoInit = 0;
    private int spinRifleInit = 0;
    private int spinGlassInit = 0;
    protected BerettaAPI berettaAPI;
    /**
     * createTableHelper builds this helper from specialtyType and passes this activity as the edit
     * listener.
     */
    BaseSeriesTableHelper seriesTableHelper;
    SeriesDetailTrajectoryChart seriesDetailTrajectoryChart;
    BaseSeriesBarChart seriesBarChart;
    /**
     * Per-pull expand flags keyed by pull number. createExpandedRowStatus builds a map of this
     * shape from the session settings.
     */
    protected Map<Integer, Boolean> expandedRowsStatus;

    /**
     * Width-to-height ratio of the banner image. updateBanner divides the swipe layout width by
     * this value, so a width of 1080 px gives 337.5, which is truncated to 337 px.
     */
    public static float BANNER_ASPECT_RATIO = 3.2f;

    @Override
    protected void onPause() {
        // Cancels any pending 3D feature check, so its callbacks cannot open a website or a popup
        // after the screen is paused. It then releases the purchase provider. purchaseProvider is
        // assigned at the end of onCreate, so this code relies on onCreate having completed.
        if (disposable != null) {
            disposable.dispose();
        }
        purchaseProvider.dispose();
        super.onPause();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.activity_series_detail);

        // The views must be bound before setViewsListeners runs and before anything below reads a
        // view field.
        findViewsByIds();
        setViewsListeners();
        // Shared runtime store that later supplies the equipment lists, the lenses per glasses and
        // the mode descriptions used by setSeriesData.
        runtimeStorageManager = RuntimeStorageManager.getInstance();

        AnalyticsManager.getInstance(this).trackScreenEvent(AnalyticsManager.ScreenName.SERIE_DETAIL);

        // Create progress dialog
        progressDialog = GenericUtils.setupProgressDialog(this);

        // The placeholder lens is created here, before any equipment setup, because
        // setupConfigurationEquipment and updateLensSpinnerList both insert it at position 0.
        dum_conf = new Lens();
        dum_conf.setCustom_lens_name(getString(R.string.select_color));

        // The trainee extras use literal keys rather than the constants above.
        // onDownloadCompleteSequenceBtn forwards the same literals.
        trainedId = getIntent().getStringExtra("EXTRA_TRAINED_ID_KEY");
        trainedEmail = getIntent().getStringExtra("EXTRA_TRAINED_EMAIL_KEY");

        berettaAPI = BerettaAPI.getInstance(this);

        toolbarTitle.setText(getString(R.string.serie));

        // Read-only mode requires both extras. The title then gets " - " and the trainee email
        // appended to the serie label, and the equipment spinners are disabled.
        if (trainedId != null && trainedEmail != null) {
            trainedActivity = true;
            toolbarTitle.setText(toolbarTitle.getText().toString().concat(" - " + trainedEmail));

            // Disable equipment fields
            enableEquipmentCard(false);
        } else {
            enableEquipmentCard(true);
        }

        // The settings area is hidden here and again in onResume and onDestroy, so it never
        // appears on this screen.
        settingsParent.setVisibility(View.GONE);

        // Do not show delete icon if the serie is taken from the training log
        if (trainedId == null && trainedEmail == null) {
            enableDeleteButton();
        } else {
            deleteParent.setVisibility(View.GONE);
        }

        // The share button is shown for both the user's own series and trainee series. Only the
        // delete button depends on the trainee extras.
        enableShareButton();

        // Read the input parameters
        Intent i = getIntent();
        // A missing EXTRA_SERIE_KEY yields 0, and a missing type yields index 0, which is the
        // first SpecialtyType constant. A type value outside the enum range throws
        // ArrayIndexOutOfBoundsException.
        serieId = i.getLongExtra(AbstractSeriesDetailActivity.EXTRA_SERIE_KEY, 0);
        specialtyType = SpecialtyType.values()[i.getIntExtra(AbstractSeriesDetailActivity.EXTRA_SERIE_TYPE_KEY, 0)];
        serieNum = i.getIntExtra(EXTRA_SERIE_NUMBER_KEY, 0);

        // Only TRAP and UNIVERSAL_TRAP replace the trajectory message. Every other specialty keeps
        // the text from the layout.
        if (specialtyType.getId() == SpecialtyType.TRAP.getId()) {
            trajectoryMessage.setText(R.string.shot_analysis_trajectory_info_trap);
        }

        if (specialtyType.getId() == SpecialtyType.UNIVERSAL_TRAP.getId()) {
            trajectoryMessage.setText(R.string.shot_analysis_trajectory_info_trench);
        }

        // createTableHelper reads specialtyType, so it has to run after the extras are read.
        createTableHelper();
        setupSwipeRefresh();

        // Create the series bar chart
        createSeriesBarChart();

        // The first load uses the values read from the Intent. Swipe refresh repeats exactly this
        // call.
        getSeriesDetailFromServer(serieId, serieNum, specialtyType);

        // purchaseProvider drives the lock, pro and beta labels on the 3D button for
        // TRAJECTORY_3D. onPause and show3DTrajectory both dereference it.
        purchaseProvider = new PurchaseProvider(this, trajectoryButtonLock, trajectoryProLabel, trajectoryBetaLabel, PurchasableFeature.TRAJECTORY_3D);
    }

    protected abstract void createSeriesBarChart();

    /**
     * Builds the specialty-specific table helper with this activity as the edit listener and with
     * the read-only flag taken from isTrainedActivity. The table starts visible and the
     * expand/collapse button starts hidden.
     */
    protected void createTableHelper() {
        seriesTableHelper = TableHelperFactory.create(specialtyType,
                this, tableLayout, this, false, isTrainedActivity(), null);

        expandTableButton.setVisibility(View.GONE);
        tableLayoutContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Loads the series. It is called on create, on swipe refresh, and after every successful shot
     * edit, shot restore or bottom-button action, always with the current serieNum and
     * specialtyType.
     */
    abstract void getSeriesDetailFromServer(Long serieId, int serieNum, SpecialtyType specialtyType);

    abstract void setTableData();

    @Override
    protected void onDestroy() {
        // After the base teardown, this hides the settings area and resets the title weight to 90.
        super.onDestroy();

        settingsParent.setVisibility(View.GONE);
        toolbarTitle.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 90f));
    }

    @Override
    protected void onResume() {
        super.onResume();
        settingsParent.setVisibility(View.GONE);
        // The title weight is 90 when either trainee extra is present and 80 otherwise. For
        // example, a trainee series that has only an id still gets 90, even though read-only mode
        // needs both extras.
        int weight = 80;
        if (trainedId != null || trainedEmail != null) {
            weight = 90;
        }
        toolbarTitle.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, weight));
    }

    // Override back button to return a result intent
    @Override
    public void onBackPressed() {
        // Always returns RESULT_OK with a "result" extra. This covers both a press on back and a
        // call from completeDeleteProcedure after a successful delete.
        Intent returnIntent = new Intent();
        returnIntent.putExtra("result", "result");
        setResult(Activity.RESULT_OK, returnIntent);

        super.onBackPressed();
    }

    /**
     * Handles the Views event clicks
     */
    private void setViewsListeners() {
        // Looks each clickable view up again by id instead of using the bound fields, so it needs
        // only the content view to be set.
        View share = findViewById(R.id.shareParent);
        share.setOnClickListener(view -> onClickShare());

        View delete = findViewById(R.id.deleteParent);
        delete.setOnClickListener(view -> onClickDelete());

        View help = findViewById(R.id.helpButton);

        help.setOnClickListener(view -> onHelpClicked());

        View helpCompak = findViewById(R.id.helpButtonCompak);

        helpCompak.setOnClickListener(view -> onHelpCompakClicked());

        View helpTrajectories = findViewById(R.id.helpTrajectoryButton);
        helpTrajectories.setOnClickListener(view -> onClickTrajectoriesHelp());

        View helpButton3D = findViewById(R.id.helpButton3D);
        helpButton3D.setOnClickListener(view -> onClickHelp3DTrajectoriesHelp());

        // btn3D opens the 3D trajectory of selectedValidClay rather than a help tooltip.
        View open3dTrajectory = findViewById(R.id.btn3D);
        open3dTrajectory.setOnClickListener(view -> onClickOpen3DTrajectoriesHelp());

        // Opens the full trajectories sequence screen for the same series.
        View downloadTrajectoriesSequenceButton = findViewById(R.id.downloadCompleteSequenceBtn);
        downloadTrajectoriesSequenceButton.setOnClickListener(view -> onDownloadCompleteSequenceBtn());

        View repetitionsHelpButton = findViewById(R.id.repetitionsHelpButton);
        repetitionsHelpButton.setOnClickListener(view -> onRepetitionsHelpClicked());

        View switchSkeetModeBtn = findViewById(R.id.convertSkeetMode);
        switchSkeetModeBtn.setOnClickListener(view -> onSwitchSkeetMode());

        View convertNTTextView = findViewById(R.id.convertNTTextView);
        convertNTTextView.setOnClickListener(view -> onConvertNTClicked());

        View restoreRepetitionsTextView = findViewById(R.id.restoreRepetitionsTextView);
        restoreRepetitionsTextView.setOnClickListener(view -> onRestoreRepetitionsClicked());

        View restoreDataTextView = findViewById(R.id.restoreDataTextView);
        restoreDataTextView.setOnClickListener(view -> onRestoreDataClicked());

        // Expand the table
        View expand = findViewById(R.id.expandtable);
        expand.setOnClickListener(view -> expandTable());
    }

    /**
     * Sets up swipe refresh
     */
    private void setupSwipeRefresh() {
        // Refresh reuses the Intent-derived serieId, not series.getSessionId().
        swipeRefreshLayout.setOnRefreshListener(() -> getSeriesDetailFromServer(serieId, serieNum, specialtyType));
    }

    protected void setRefreshing(boolean value) {
        // Posts to the UI thread, so the API callbacks can toggle the spinner directly whatever
        // thread they run on.
        runOnUiThread(() -> swipeRefreshLayout.setRefreshing(value));
    }

    private void enableShareButton() {
        shareParent.setVisibility(View.VISIBLE);
    }

    void onClickShare() {
        // Does nothing when the write-permission check returns false. Otherwise it captures
        // screenShotContainer into an image file and opens the share flow with that file name. The
        // progress dialog is dismissed in both outcomes, and a failure shows a snackbar.
        if (PermissionHandler.writePermissionChecker(this)) {
            progressDialog.show();
            new CapturePhotoUtils(new CapturePhotoUtils.ShareListener() {
                @Override
                public void onImageShared(String nomeFile) {
                    progressDialog.dismiss();
                    GenericUtils.shareImage(AbstractSeriesDetailActivity.this, nomeFile);
                }

                @Override
                public void onError() {
                    progressDialog.dismiss();
                    MessageUtils.showSnackBar(AbstractSeriesDetailActivity.this, coordinatorLayout, getString(R.string.error_share), Snackbar.LENGTH_LONG);
                }
            })
                    .execute(screenShotContainer);
        }
    }

    /**
     * Shows the delete button unless the serie is taken from the training log
     */
    private void enableDeleteButton() {
        // Do not show button if the serie is taken from the training log,
        // in any other case, always show it
        if (trainedId == null && trainedEmail == null) {
            deleteParent.setVisibility(View.VISIBLE);
        } else {
            deleteParent.setVisibility(View.GONE);
        }
    }

    void onClickDelete() {
        // Deletion always goes through a confirmation dialog first.
        showDeleteAlert(serieId);
    }

    /**
     * Shows the delete confirmation alert
     *
     * @param serieId Series identifier
     */
    private void showDeleteAlert(final Long serieId) {
        // Only the positive button calls deleteSeries. Cancel just dismisses the dialog.
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.delete_serie_title)).setMessage(getString(R.string.delete_serie_request))
                .setPositiveButton(R.string.dialog_delete, (dialog, whichButton) -> deleteSeries(serieId))
                .setNegativeButton(R.string.cancel, (dialog, whichButton) -> dialog.dismiss()).show();
    }

    /**
     * Tries to delete series from server
     *
     * @param serieId Series identifier
     */
    private void deleteSeries(final Long serieId) {
        // A true result leads to completeDeleteProcedure, and a false result only stops the
        // spinner. An auth error logs the user out, and server and network errors each show their
        // own snackbar message.
        setRefreshing(true);
        berettaAPI.deleteHandmadeSerie(serieId, new BerettaAPI.ResponseCallback<Boolean>() {
            @Override
            public void onResponse(Call call, Boolean deleted) {
                setRefreshing(false);
                if (deleted) {
                    completeDeleteProcedure();
                }
            }

            @Override
            public void onAuthError(Call call) {
                setRefreshing(false);
                Session.getInstance(AbstractSeriesDetailActivity.this).requestLogout(AbstractSeriesDetailActivity.this);
            }

            @Override
            public void onError(Call call) {
                setRefreshing(false);
                MessageUtils.showSnackBar(AbstractSeriesDetailActivity.this, coordinatorLayout, getString(R.string.error_server), Snackbar.LENGTH_LONG);
            }

            @Override
            public void onNetworkError(Call call) {
                setRefreshing(false);
                MessageUtils.showSnackBar(AbstractSeriesDetailActivity.this, coordinatorLayout, getString(R.string.error_internet), Snackbar.LENGTH_LONG);
            }
        });
    }

    /**
     * Shows success toast and returns to previous screen
     */
    private void completeDeleteProcedure() {
        // Runs on the UI thread because it is called from the network callback. It leaves through
        // onBackPressed, so the caller still receives RESULT_OK.
        runOnUiThread(() -> {
            MessageUtils.ToastMessage(AbstractSeriesDetailActivity.this, getString(R.string.serie_deleted_correctly));
            onBackPressed();
        });
    }

    void onHelpClicked() {
        // All help tooltips share this style: cancelable, dismissed on click, 10f corner radius,
        // white text on the primary color, and placed below the anchor.
        new Tooltip.Builder(helpButton)
                .setText(getString(R.string.serie_info))
                .setCancelable(true)
                .setDismissOnClick(true)
                .setCornerRadius(10f)
                .setGravity(Gravity.BOTTOM)
                .setTextColor(ContextCompat.getColor(this, R.color.colorWhite))
                .setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary))
                .show();
    }

    void onHelpCompakClicked() {
        new Tooltip.Builder(helpButtonCompak)
                .setText(getString(R.string.help_compak_trajectories))
                .setCancelable(true)
                .setDismissOnClick(true)
                .setCornerRadius(10f)
                .setGravity(Gravity.BOTTOM)
                .setTextColor(ContextCompat.getColor(this, R.color.colorWhite))
                .setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary))
                .show();

    }

    void onClickTrajectoriesHelp() {
        new Tooltip.Builder(helpTrajectoryButton)
                .setText(getString(R.string.shot_targets_trajectory_info_msg))
                .setCancelable(true)
                .setDismissOnClick(true)
                .setCornerRadius(10f)
                .setGravity(Gravity.BOTTOM)
                .setTextColor(ContextCompat.getColor(this, R.color.colorWhite))
                .setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary))
                .show();
    }

    void onClickHelp3DTrajectoriesHelp() {
        new Tooltip.Builder(helpButton3D)
                .setText(getString(R.string.helpTrajectories))
                .setCancelable(true)
                .setDismissOnClick(true)
                .setCornerRadius(10f)
                .setGravity(Gravity.BOTTOM)
                .setTextColor(ContextCompat.getColor(this, R.color.colorWhite))
                .setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary))
                .show();
    }

    void onClickOpen3DTrajectoriesHelp() {
        // Does nothing until selectedValidClay has been set.
        if (selectedValidClay != null) {
            show3DTrajectory(selectedValidClay);
        }
    }

    void onDownloadCompleteSequenceBtn() {
        // Forwards the series id, the specialty id, the serie number and both trainee extras,
        // which are null for the user's own series, so the sequence screen can load the same
        // series.
        Intent intent = new Intent(AbstractSeriesDetailActivity.this, TrajectoriesSequenceActivity.class);
        intent.putExtra(EXTRA_SERIE_KEY, serieId);
        intent.putExtra(EXTRA_SERIE_TYPE_KEY, specialtyType.getId());
        intent.putExtra("EXTRA_TRAINED_EMAIL_KEY", trainedEmail);
        intent.putExtra("EXTRA_TRAINED_ID_KEY", trainedId);
        intent.putExtra(EXTRA_SERIE_NUMBER_KEY, serieNum);
        startActivity(intent);
    }

    void onRepetitionsHelpClicked() {
        // Unlike the other help tooltips, this one is placed above its anchor.
        new Tooltip.Builder(repetitionsHelpButton)
                .setText(getString(R.string.serie_buttons_info))
                .setCancelable(true)
                .setDismissOnClick(true)
                .setCornerRadius(10f)
                .setGravity(Gravity.TOP)
                .setTextColor(ContextCompat.getColor(this, R.color.colorWhite))
                .setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary))
                .show();
    }

    void onSwitchSkeetMode() {
        // The four bottom buttons share showBottomButtonsDialog and differ only in the ButtonsEnum
        // constant passed.
        showBottomButtonsDialog(ButtonsEnum.CONVERT_SKEET_MODE);
    }

    void onConvertNTClicked() {
        showBottomButtonsDialog(ButtonsEnum.CONVERT_NT);
    }

    void onRestoreRepetitionsClicked() {
        showBottomButtonsDialog(ButtonsEnum.CONVERT_REP);
    }

    void onRestoreDataClicked() {
        showBottomButtonsDialog(ButtonsEnum.RESET);
    }

    private void showBottomButtonsDialog(ButtonsEnum buttonId) {
        // The title and message come from two parallel string arrays indexed by ButtonsEnum.id.
        // For example, CONVERT_NT reads entry 0 and CONVERT_SKEET_MODE reads entry 3, so both
        // arrays need at least four entries.
        String title = getResources().getStringArray(R.array.reset_buttons_titles)[buttonId.id];
        String message = getResources().getStringArray(R.array.reset_buttons_messages)[buttonId.id];

        // On confirm, the matching endpoint runs through startBottomButtonsAPICall. A true result
        // reloads using series.getSessionId(), so series must already be loaded. A false result
        // only stops the spinner.
        new AlertDialog.Builder(this)
                .setTitle(title).setMessage(message)
                .setPositiveButton(R.string.confirm, (dialog, whichButton) ->
                        startBottomButtonsAPICall(buttonId, serieId, new BerettaAPI.ResponseCallback<Boolean>() {
                            @Override
                            public void onResponse(Call call, Boolean success) {
                                setRefreshing(false);
                                if (success) {
                                    getSeriesDetailFromServer(series.getSessionId(), serieNum, specialtyType);
                                }
                            }

                            @Override
                            public void onAuthError(Call call) {
                                setRefreshing(false);
                                Session.getInstance(AbstractSeriesDetailActivity.this).requestLogout(AbstractSeriesDetailActivity.this);
                            }

                            @Override
                            public void onError(Call call) {
                                setRefreshing(false);
                                String message = getString(R.string.error_server);
                                MessageUtils.showSnackBar(AbstractSeriesDetailActivity.this, coordinatorLayout, message, Snackbar.LENGTH_LONG);
                            }

                            @Override
                            public void onNetworkError(Call call) {
                                setRefreshing(false);
                                String message = getString(R.string.error_internet);
                                MessageUtils.showSnackBar(AbstractSeriesDetailActivity.this, coordinatorLayout, message, Snackbar.LENGTH_LONG);
                            }
                        }))
                .setNegativeButton(R.string.cancel, (dialog, whichButton) -> dialog.dismiss()).show();
    }

    private void findViewsByIds() {
        // Binds every view field to activity_series_detail. This must run after setContentView,
        // and an id missing from the layout leaves its field null.
        coordinatorLayout = findViewById(R.id.coordinatorLayout);
        swipeRefreshLayout = findViewById(R.id.swiperefresh);
        toolbarTitle = findViewById(R.id.toolbarTitle);
        settingsParent = findViewById(R.id.settingsParent);
        shareParent = findViewById(R.id.shareParent);
        deleteParent = findViewById(R.id.deleteParent);
        infoTextView = findViewById(R.id.infoTextView);
        infoCompetitionTextView = findViewById(R.id.infoCompetitionTextView);
        bottomInfoCard = findViewById(R.id.bottomInfoCard);
        barChart = findViewById(R.id.barChart);
        barChartContainer = findViewById(R.id.barChartContainer);
        compakTrajectoryContainer = findViewById(R.id.compakTrajectoryContainer);
        compakTrajectory = findViewById(R.id.compakTrajectory);
        helpButtonCompak = findViewById(R.id.helpButtonCompak);
        trajectoryContainer = findViewById(R.id.trajectoryContainer);
        trajectoryMessage = findViewById(R.id.trajectoryMessage);
        helpTrajectoryButton = findViewById(R.id.helpTrajectoryButton);
        shotInfoView = findViewById(R.id.shotInfoView);
        shotInfoTypeImageView = findViewById(R.id.shotInfoTypeImageView);
        shotInfoDegreeTextView = findViewById(R.id.shotInfoDegreeTextView);
        shotInfoHeightTextView = findViewById(R.id.shotInfoHeightTextView);
        shotInfoLengthTextView = findViewById(R.id.shotInfoLengthTextView);
        shooterIcon = findViewById(R.id.shooterIcon);
        btn3D = findViewById(R.id.btn3D);
        trajectoryButtonLock = findViewById(R.id.trajectory_button_lock);
        trajectoryProLabel = findViewById(R.id.trajectory_pro_label);
        trajectoryBetaLabel = findViewById(R.id.trajectory_beta_label);
        helpButton3D = findViewById(R.id.helpButton3D);
        trajectoryChart = findViewById(R.id.trajectoryChart);
        info3DContainer = findViewById(R.id.info3DContainer);
        platform1Btn = findViewById(R.id.platform1Btn);
        platform2Btn = findViewById(R.id.platform2Btn);
        platform3Btn = findViewById(R.id.platform3Btn);
        platform4Btn = findViewById(R.id.platform4Btn);
        platform5Btn = findViewById(R.id.platform5Btn);
        pullSeqContainer = findViewById(R.id.pullSeqContainer);
        expandTableButton = findViewById(R.id.expandtable);
        expandTableButtonTextView = findViewById(R.id.expandtableTextView);
        tableLayoutContainer = findViewById(R.id.tableLayoutContainer);
        tableLayout = findViewById(R.id.tableLayout);
        seriesNumTextView = findViewById(R.id.seriesNumTextView);
        seriesIdTextView = findViewById(R.id.seriesIdTextView);
        disciplineTextView = findViewById(R.id.disciplineTextView);
        seriesAvgTextView = findViewById(R.id.seriesAvgTextView);
        repetitionsBadgeTextView = findViewById(R.id.repetitionsBadgeTextView);
        repetitionsBadgeValueTextView = findViewById(R.id.repetitionsBadgeValueTextView);
        repetitionsSummaryLayout = findViewById(R.id.repetitionsSummaryLayout);
        totValueTextView = findViewById(R.id.totValueTextView);
        repetitionsValueTextView = findViewById(R.id.repetitionsValueTextView);
        ntValueTextView = findViewById(R.id.ntValueTextView);
        seriesTypeTextView = findViewById(R.id.seriesTypeTextView);
        changeSeriesTypeImageButton = findViewById(R.id.changeSeriesTypeImageButton);
        seriesModeTextView = findViewById(R.id.seriesModeTextView);
        fieldNumTextView = findViewById(R.id.fieldNumTextView);
        hourTextView = findViewById(R.id.hourTextView);
        dateSeriesTextView = findViewById(R.id.dateSeriesTextView);
        weatherImageView = findViewById(R.id.weatherImageView);
        temperatureTextView = findViewById(R.id.temperatureTextView);
        temperatureImageView = findViewById(R.id.temperatureImageView);
        humidityImageView = findViewById(R.id.humidityImageView);
        weatherDivider = findViewById(R.id.weatherDivider);
        humidityDivider = findViewById(R.id.humidityDivider);
        humidityTextView = findViewById(R.id.humidityTextView);
        equipmentCard = findViewById(R.id.equipmentCard);
        mainCard = findViewById(R.id.card_view);
        spinnerShotGun = findViewById(R.id.spinnerShotGun);
        spinnerAmmo = findViewById(R.id.spinnerAmmo);
        spinnerGlasses = findViewById(R.id.spinnerGlasses);
        lensContainer = findViewById(R.id.lensContainer);
        spinnerLens = findViewById(R.id.spinnerLens);
        mainLayout = findViewById(R.id.mainLayout);
        helpButton = findViewById(R.id.helpButton);
        screenShotContainer = findViewById(R.id.screenShotContainer);
        bottomButtonsContainer = findViewById(R.id.bottomButtonsContainer);
        convertSkeetMode = findViewById(R.id.convertSkeetMode);
        convertNTTextView = findViewById(R.id.convertNTTextView);
        restoreRepetitionsTextView = findViewById(R.id.restoreRepetitionsTextView);
        restoreDataTextView = findViewById(R.id.restoreDataTextView);
        repetitionsHelpButton = findViewById(R.id.repetitionsHelpButton);
        bannerContainer = findViewById(R.id.bannerContainer);
        bannerButton = findViewById(R.id.bannerButton);
        bannerText = findViewById(R.id.bannerText);
    }

    /**
     * Disables/Enables all equipment card fields
     *
     * @param enable Flag for disabling/enabling
     */
    private void enableEquipmentCard(boolean enable) {
        // Only the four spinners are toggled. The card itself and the visibility of the lens row
        // are left unchanged.
        spinnerShotGun.setEnabled(enable);
        spinnerLens.setEnabled(enable);
        spinnerGlasses.setEnabled(enable);
        spinnerAmmo.setEnabled(enable);
    }

    /**
     * Linear search for the first lens whose custom id equals lensId. Lenses with a null id are
     * skipped. Returns null when lensId or the list is null or when nothing matches. For example,
     * ids [none, 7, 9] with lensId 9 return 2.
     */
    private Integer getLensIndex(Long lensId, List<Lens> lenses) {
        Integer idx = null;
        if (lensId != null && lenses != null) {
            for (int i = 0; i < lenses.size(); i++) {
                Lens tmpLens = lenses.get(i);
                if (tmpLens.getCustom_lens_id() != null && tmpLens.getCustom_lens_id().equals(lensId)) {
                    idx = i;
                    break;
                }
            }
        }

        return idx;
    }

    private void setDefaultEquipForSerie(long serieId, long equipId, EquipmentType equipType, int index) {
        // Sends the new default equipment of one type for the series. An equipId of -1L is what
        // the listeners send for the placeholder. Every outcome goes through updateSpinnerData,
        // which keeps the new position on success and reverts the spinner otherwise. An auth error
        // only reverts here and does not log out.
        setRefreshing(true);
        berettaAPI.setDefaultForSerieByType(serieId, equipId, equipType, new BerettaAPI.ResponseCallback<GenericResponseModel>() {
            @Override
            public void onResponse(Call call, GenericResponseModel response) {
                setRefreshing(false);
                updateSpinnerData(equipType, index, true);
            }

            @Override
            public void onAuthError(Call call) {
                setRefreshing(false);
                updateSpinnerData(equipType, index, false);
            }

            @Override
            public void onError(Call call) {
                setRefreshing(false);
                updateSpinnerData(equipType, index, false);
                MessageUtils.showSnackBar(AbstractSeriesDetailActivity.this, coordinatorLayout, getString(R.string.error_server), Snackbar.LENGTH_LONG);
            }

            @Override
            public void onNetworkError(Call call) {
                setRefreshing(false);
                updateSpinnerData(equipType, index, false);
                MessageUtils.showSnackBar(AbstractSeriesDetailActivity.this, coordinatorLayout, getString(R.string.error_internet), Snackbar.LENGTH_LONG);
            }
        });

    }

    private void updateSpinnerData(EquipmentType equipType, int index, boolean success) {
        // Runs on the UI thread. On success, the picked position becomes the confirmed index. On
        // failure, the spinner returns to the confirmed index, or to 0 if none was ever set. For
        // example, with ammo confirmed at 2, a user pick of 4 and a failed request, the spinner
        // goes back to 2.
        runOnUiThread(() -> {
            switch (equipType) {
                case RIFLE:
                    if (success) {
                        rifle_index = index;
                    } else {
                        if (rifle_index != null) {
                            spinnerShotGun.setSelection(rifle_index);
                        } else {
                            spinnerShotGun.setSelection(0);
                        }
                    }
                    break;
                case AMMO:
                    if (success) {
                        ammo_index = index;
                    } else {
                        if (ammo_index != null) {
                            spinnerAmmo.setSelection(ammo_index);
                        } else {

                            spinnerAmmo.setSelection(0);
                        }
                    }
                    break;
                case GLASSES:
                    if (success) {
                        glasses_index = index;
                        // A confirmed glasses change rebuilds the lens list for the newly selected
                        // glasses with no preselected lens, so the lens spinner falls back to the
                        // placeholder. This path fills the lens list, so it relies on
                        // setupConfigurationEquipment having created that list.
                        updateLensSpinnerList(((ShootingEquipment) spinnerGlasses.getSelectedItem()).getId(), null);
                        // Confirming the placeholder glasses at index 0 also hides the lens row.
                        if (index == 0) {
                            spinnerGlasses.setSelection(0);
                            lensContainer.setVisibility(View.GONE);
                        }
                    } else {
                        // When the glasses revert fails back to a confirmed index, the lens row
                        // keeps its current visibility. It is hidden only when no glasses index
                        // was ever confirmed.
                        if (glasses_index != null) {
                            spinnerGlasses.setSelection(glasses_index);
                        } else {
                            spinnerGlasses.setSelection(0);
                            lensContainer.setVisibility(View.GONE);
                        }
                    }
                    break;
                case LENS:
                    if (success) {
                        lens_index = index;
                    } else {
                        if (lens_index != null) {
                            spinnerLens.setSelection(lens_index);
                        } else {
                            spinnerLens.setSelection(0);
                        }
                    }
                    break;
            }
        });
    }

    /**
     * Updates the Lens spinner based on the Glass selected
     *
     * @param glassId        Glass identifier
     * @param lastSetupLensId last setup lensId
     */
    private void updateLensSpinnerList(Long glassId, Long lastSetupLensId) {
        // The list is cleared and refilled in place rather than replaced, because the lens adapter
        // holds this same instance. The order is the placeholder, then the lenses stored for
        // glassId, then the setup lens if equals finds it missing from the list.
        lens.clear();
        lens.addFirst(dum_conf);

        List<Lens> lensList = runtimeStorageManager.getLensByGlassId(glassId);
        Lens customLens = null;
        if (this.equipmentSetup != null) {
            customLens = this.equipmentSetup.getSetupLens();
        }

        if (lensList != null) {
            lens.addAll(lensList);
        }

        // If the serie lens is not in the list, add it at the end of the spinner
        if (customLens != null && !lens.contains(customLens)) {
            lens.add(customLens);
        }
        ((SpinnerAdapter) spinnerLens.getAdapter()).notifyDataSetChanged();

        // After the rebuild, the preselected lens is looked up by custom id. With no match or a
        // null id, the placeholder at 0 is chosen. For example, a list [placeholder, A(7), B(9)]
        // with lastSetupLensId 9 selects position 2 and stores 2 as lens_index.
        Integer lastIndex = getLensIndex(lastSetupLensId, lens);
        if (lastIndex != null) {
            lens_index = lastIndex;
            spinnerLens.setSelection(lastIndex);
        } else {
            lens_index = 0;
            spinnerLens.setSelection(0);
        }
    }

    protected void updateBanner(BannerResponseModel.BannerResponseModelInner bannerResponseModelInner){
        // Starts by hiding the banner and dropping any old click listener. A null model, or one
        // without an image, therefore leaves no stale banner or stale link behind.
        bannerContainer.setVisibility(View.GONE);
        bannerButton.setOnClickListener(null);

        if(bannerResponseModelInner == null)
            return;

        if(!bannerResponseModelInner.hasImage())
        {
            bannerContainer.setVisibility(View.GONE);
            return;
        }

        bannerContainer.setVisibility(View.VISIBLE);
        bannerButton.setImageDrawable(bannerResponseModelInner.banner.image);
        // The height follows the swipe layout width divided by BANNER_ASPECT_RATIO. Before layout
        // the width is 0, so the height would also be 0, and a 100 dp fallback is used instead.
        int bannerHeight = (int) (swipeRefreshLayout.getWidth() / BANNER_ASPECT_RATIO);
        if(bannerHeight == 0) {
            bannerHeight = (int) GenericUtils.getPixelFromDip(getApplicationContext(), 100);
        }

        bannerButton.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, bannerHeight));

        // Only banners with a URL are clickable. A tap opens the homepage in a browser and reports
        // the click on a new thread, ignoring both the result and any error.
        if(bannerResponseModelInner.hasUrl()) {
            bannerButton.setOnClickListener(v -> {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(bannerResponseModelInner.homepage));
                startActivity(browserIntent);

                berettaAPI.bannerClick(bannerResponseModelInner.id, false).subscribeOn(Schedulers.newThread()).observeOn(Schedulers.newThread()).subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {

                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                    }
                });

            });
        }

    }

    protected void setSeriesData() {
        // Fills the header, weather, repetitions, bottom-button, category and competition views
        // from series and total_stat. Both must be non-null, and series.getCreatedAt() is read for
        // the hour and date labels.
        mainLayout.setVisibility(View.VISIBLE);

        ShootingSerieMeteo meteo = series.getWeather();

        // With no weather object, the weather views keep the state set by the layout. With one, a
        // missing weather id hides the icon and its divider, and a missing temperature or humidity
        // shows " - ".
        if (meteo != null) {
            // Set weather image, if it exists
            if (meteo.getOpenWeatherId() != null) {
                weatherImageView.setImageDrawable(GenericUtils.getWeatherImage(this, meteo.getOpenWeatherId()));
            } else {
                weatherImageView.setVisibility(View.GONE);
                weatherDivider.setVisibility(View.GONE);
            }
            // Set temperature to view
            if (meteo.getTemperature() != null) {
                // The temperature is converted to the user's display unit and printed with zero
                // decimals, followed by the unit symbol.
                temperatureTextView.setText(getString(R.string.temperature, GenericUtils.df_zero_digit.format(TemperatureConverter.getInstance().convertTemperatureForUI(meteo.getTemperature().floatValue())), TemperatureConverter.getInstance().getTemperatureSymbol(this)));
            } else {
                temperatureTextView.setText(" - ");
            }
            if (meteo.getHumidity() != null) {
                // Set humidity to view
                humidityTextView.setText(getString(R.string.percentage, GenericUtils.df_zero_digit.format(meteo.getHumidity()), getString(R.string.percent)));
            } else {
                humidityTextView.setText(" - ");
            }
        }

        // Initialize series info
        // Set serie id
        seriesIdTextView.setText(getString(R.string.id, String.valueOf(series.getSessionId())));

        // Set number of valid shots
        seriesAvgTextView.setText(String.valueOf(total_stat.getValidCount()));

        // Buttons
        if(isTrainedActivity()) {
            // Trainee series hide every bottom button. Otherwise restore-data is always offered,
            // and the repetition buttons depend on the counts below.
            bottomButtonsContainer.setVisibility(View.GONE);
        }
        else
        {
            bottomButtonsContainer.setVisibility(View.VISIBLE);
            restoreDataTextView.setVisibility(View.VISIBLE);

            // A null modeCode, meaning the mode id is unknown to the store, hides the skeet
            // conversion button. The button appears only for SKEET series whose code equals one of
            // the two literals.
            String modeCode = RuntimeStorageManager.getInstance().getModesCodesForModeId(series.getModeId());

            if (series.getSpecialty() == SpecialtyType.SKEET
                    && modeCode != null
                    && (modeCode.equals("SK_code_14_final_10_even") || modeCode.equals("SK_code_14_final_10_odd"))) {
                convertSkeetMode.setVisibility(View.VISIBLE);
            } else {
                convertSkeetMode.setVisibility(View.GONE);
            }
        }

        // Repetitions
        int frequentRepetitions = 0;
        // Frequent repetitions count only when the session setting enables them. Otherwise 0 is
        // added to the displayed repetitions.
        if (!Session.getInstance(this).isFrequentRepetitionsEnabled()) {
            // Ignore frequent repetition number
            frequentRepetitions = 0;
        } else {
            frequentRepetitions = series.getFrequentRepetitionsCount();
        }
        // The whole repetitions area is hidden only when both the stored repetitions and the NT
        // count are 0 or less, even if frequent repetitions are positive. Otherwise the badge
        // shows repetitions plus frequent repetitions when that sum is positive. For example, 2
        // repetitions and 3 frequent show 5 in both the badge and the summary, while 0
        // repetitions, 0 frequent and 1 NT hide the badge but show the summary with NT = 1.
        if (total_stat.getRepetitionsCount() <= 0 && total_stat.getNoTargetCount() <= 0) {
            // Hide repetitions (badge), NT, and repetitions
            repetitionsBadgeTextView.setVisibility(View.GONE);
            repetitionsBadgeValueTextView.setVisibility(View.GONE);
            repetitionsSummaryLayout.setVisibility(View.GONE);
            convertNTTextView.setVisibility(View.GONE);
            restoreRepetitionsTextView.setVisibility(View.GONE);
        } else {
            if (total_stat.getRepetitionsCount() + frequentRepetitions > 0) {
                // Show repetitions (badge)
                repetitionsBadgeTextView.setVisibility(View.VISIBLE);
                repetitionsBadgeValueTextView.setVisibility(View.VISIBLE);
                repetitionsBadgeValueTextView.setText(String.valueOf(total_stat.getRepetitionsCount() + frequentRepetitions));
            } else {
                // Hide repetitions (badge)
                repetitionsBadgeTextView.setVisibility(View.GONE);
                repetitionsBadgeValueTextView.setVisibility(View.GONE);
            }

            // Show repetitions layout
            repetitionsSummaryLayout.setVisibility(View.VISIBLE);

            // Set number of totals
            totValueTextView.setText(String.format(getString(R.string.equals_integer), total_stat.getTotCount()));

            // Set number of repetitions
            repetitionsValueTextView.setText(String.format(getString(R.string.equals_integer), total_stat.getRepetitionsCount() + frequentRepetitions));

            // Set number of NT
            ntValueTextView.setText(String.format(getString(R.string.equals_integer), total_stat.getNoTargetCount()));

            // Show buttons
            convertNTTextView.setVisibility(View.VISIBLE);
            restoreRepetitionsTextView.setVisibility(View.VISIBLE);
        }

        // Format and set serie hour
        hourTextView.setText(getString(R.string.hours, GenericUtils.getHourFormat(series.getCreatedAt().getTime())));

        // Format date
        dateSeriesTextView.setText(GenericUtils.getVerboseDateFormat(series.getCreatedAt().getTime()));

        // Utility functions to calculate serie category name
        if (series.getCategory() != null) {
            // The category label embeds serieNum as its number text.
            seriesNumTextView.setText(SerieCategoryType.getDisplayName(this, series.getCategory(), String.valueOf(serieNum)));
        } else {
            // A series with no category is labelled as IOT_MADE.
            seriesNumTextView.setText(SerieCategoryType.getDisplayName(this, SerieCategoryType.IOT_MADE, String.valueOf(serieNum)));
        }

        // The discipline label combines the specialty with the compak specialty code, which can
        // differ for COMPAK series.
        disciplineTextView.setText(SpecialtyType.getDisplayName(this, series.getSpecialty(), series.getCompakSpecialtyCode()));

        // The type label depends on the specialty. SKEET shows the message for its mode code,
        // COMPAK hides the label, and any other specialty shows its scheme string. The change-type
        // button is hidden here only for SKEET and COMPAK.
        if (series.getSpecialty() == null) {
            seriesTypeTextView.setText("");
        } else {
            switch (series.getSpecialty()) {
                case SKEET:
                    // The mode description is looked up by mode id and cast to
                    // SpecialtyModeDescriptionModel. An unknown mode gives an empty label.
                    SpecialtyModeDescriptionModel skeetMode = (SpecialtyModeDescriptionModel) runtimeStorageManager.getModesForModeId().get(series.getModeId());
                    if (skeetMode == null) {
                        seriesTypeTextView.setText("");
                    } else {
                        // Get description for mode code
                        String modeCode = skeetMode.getModeCode();
                        final String modeMessage = GenericUtils.getModeMessageFromCode(this, modeCode);
                        seriesTypeTextView.setText(modeMessage);
                    }
                    changeSeriesTypeImageButton.setVisibility(View.GONE);
                    break;

                case COMPAK:
                    seriesTypeTextView.setVisibility(View.GONE);
                    changeSeriesTypeImageButton.setVisibility(View.GONE);
                    break;

                default:
                    // Set scheme
                    if (series.getScheme() != null) {
                        final String scheme = series.getScheme();
                        seriesTypeTextView.setText(scheme);
                    } else {
                        seriesTypeTextView.setText("");
                    }
            }
        }

        // The competition label is always set, including when getCompetition() is not COMPETITION.
        seriesModeTextView.setText(CompetitionType.getDisplayName(this, series.getCompetition()));

        // Competition series swap the info text for its competition variant and hide the bottom
        // info card. Any other competition value shows the normal info text and the card.
        if (series.getCompetition() == CompetitionType.COMPETITION) {
            infoTextView.setVisibility(View.GONE);
            infoCompetitionTextView.setVisibility(View.VISIBLE);

            bottomInfoCard.setVisibility(View.GONE);
        } else {
            infoTextView.setVisibility(View.VISIBLE);
            infoCompetitionTextView.setVisibility(View.GONE);

            bottomInfoCard.setVisibility(View.VISIBLE);
        }

        // Set field num
        if (series.getField() != null && GenericUtils.stringIsNotEmpty(String.valueOf(series.getField()))) {
            // The field label is hidden when the field is null or its string form is empty.
            fieldNumTextView.setText(getString(R.string.field, String.valueOf(series.getField())));
        } else {
            fieldNumTextView.setVisibility(View.GONE);
        }
    }

    protected void setBarData() {
        // The last argument tells the chart whether any repetitions were recorded, taken from
        // total_stat.getRepetitionsCount() > 0. Frequent repetitions are not counted here.
        seriesBarChart.setData(series.getBarsData(), series.getModeId(), total_stat.getRepetitionsCount() > 0);
    }

    abstract void updateData(GeneralSeriesResponseModel seriesResponse, TrajectoriesSeriesResponseModel trajectoriesResponse, int modeId);

    protected void setupEquipment(SerieResponseModel.EquipmentSetup equipment) {
        // Trainee series get single-item spinners without listeners. The user's own series get
        // full lists whose changes are sent to the server.
        if (isTrainedActivity()) {
            setupEquipmentReadOnly(equipment);
        } else {
            setupConfigurationEquipment(equipment);
        }
    }

    private void setupEquipmentReadOnly(SerieResponseModel.EquipmentSetup equipment) {
        // Sanity check
        if (equipment == null) {
            // A null setup is replaced by an empty one, so every spinner falls back to its blank
            // placeholder.
            equipment = new SerieResponseModel.EquipmentSetup();
        }

        // Needed for lens callback
        this.equipmentSetup = equipment;

        // The lens row is always shown in read-only mode, even when the setup has no glasses.
        lensContainer.setVisibility(View.VISIBLE);

        // Create dummy empty equipment
        ShootingEquipment dummyEquipment = new ShootingEquipment();
        // The blank placeholder uses an empty brand and id -1L. One shared instance serves every
        // spinner that lacks a setup item.
        dummyEquipment.setEquipment_brand("");
        dummyEquipment.setId(-1L);

        // Create dummy empty lens
        Lens dummyLens = new Lens();
        dummyLens.setCustom_lens_name("");
        dummyEquipment.setId(-1L);

        LinkedList<ShootingEquipment> ammo_spinner_list = new LinkedList<>();
        LinkedList<ShootingEquipment> shotgun_spinner_list = new LinkedList<>();
        LinkedList<ShootingEquipment> glasses_spinner_list = new LinkedList<>();
        LinkedList<Lens> lens_spinner_list = new LinkedList<>();

        // Each spinner gets a one-item list: the setup's item, or the blank placeholder when the
        // setup has none.
        if (equipment.getSetupAmmo() != null) {
            ammo_spinner_list.add(equipment.getSetupAmmo());
        } else {
            ammo_spinner_list.addFirst(dummyEquipment);
        }

        if (equipment.getSetupRifle() != null) {
            shotgun_spinner_list.add(equipment.getSetupRifle());
        } else {
            shotgun_spinner_list.addFirst(dummyEquipment);
        }

        if (equipment.getSetupGlasses() != null) {
            glasses_spinner_list.add(equipment.getSetupGlasses());
        } else {
            glasses_spinner_list.addFirst(dummyEquipment);
        }

        if (equipment.getSetupLens() != null) {
            lens_spinner_list.add(equipment.getSetupLens());
        } else {
            lens_spinner_list.addFirst(dummyLens);
        }

        // Plain ArrayAdapters are used here, so each item is shown through its toString.
        ArrayAdapter<ShootingEquipment> spinnerArrayAdapter = new ArrayAdapter<>(this, R.layout.spinner_item, ammo_spinner_list);
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerAmmo.setAdapter(spinnerArrayAdapter);

        spinnerArrayAdapter = new ArrayAdapter<>(this, R.layout.spinner_item, shotgun_spinner_list);
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerShotGun.setAdapter(spinnerArrayAdapter);

        spinnerArrayAdapter = new ArrayAdapter<>(this, R.layout.spinner_item, glasses_spinner_list);
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerGlasses.setAdapter(spinnerArrayAdapter);

        ArrayAdapter<Lens> spinnerLensArrayAdapter = new ArrayAdapter<>(this, R.layout.spinner_item, lens_spinner_list);
        spinnerLensArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerLens.setAdapter(spinnerLensArrayAdapter);
    }

    private void setupConfigurationEquipment(SerieResponseModel.EquipmentSetup equipment) {
        // Sanity check
        if (equipment == null) {
            // A null setup is replaced by an empty one before any list is built.
            equipment = new SerieResponseModel.EquipmentSetup();
        }

        // Reset spinner init counts
        spinGlassInit = spinRifleInit = spinAmmoInit = spinLensInit = 0;

        // The spinner counters were reset just above, so after a reload the first callback of each
        // spinner is ignored again. A new lens list instance is bound to a fresh lens adapter
        // below.
        lens = new LinkedList<>();

        // Create dummy empty equipment
        ShootingEquipment dummyEquipment = new ShootingEquipment();
        // The placeholder at position 0 of the ammo, rifle and glasses lists uses id -1L and the
        // select-equipment label.
        dummyEquipment.setEquipment_brand(getString(R.string.select_equipment));
        dummyEquipment.setId(-1L);

        lens.addFirst(dum_conf);
        // Each list is a new copy of the stored equipment, so the setup items appended later do
        // not change the store.
        LinkedList<ShootingEquipment> ammo_spinner_list = new LinkedList<>(runtimeStorageManager.getEquipment(EquipmentType.AMMO));
        ammo_spinner_list.addFirst(dummyEquipment);

        LinkedList<ShootingEquipment> shotgun_spinner_list = new LinkedList<>(runtimeStorageManager.getEquipment(EquipmentType.RIFLE));
        shotgun_spinner_list.addFirst(dummyEquipment);

        LinkedList<ShootingEquipment> glasses_spinner_list = new LinkedList<>(runtimeStorageManager.getEquipment(EquipmentType.GLASSES));
        glasses_spinner_list.addFirst(dummyEquipment);

        SpinnerAdapter<ShootingEquipment> spinnerArrayAdapter = new SpinnerAdapter<>(this, R.layout.spinner_item, ammo_spinner_list);
        // Footers are disabled on all four adapters, so positions match list indexes one to one.
        spinnerArrayAdapter.setFooterEnabled(false);
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerAmmo.setAdapter(spinnerArrayAdapter);

        SpinnerAdapter<ShootingEquipment> shotgunArrayAdapter = new SpinnerAdapter<>(this, R.layout.spinner_item, shotgun_spinner_list);
        shotgunArrayAdapter.setFooterEnabled(false);
        shotgunArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerShotGun.setAdapter(shotgunArrayAdapter);

        SpinnerAdapter<ShootingEquipment> glassesArrayAdapter = new SpinnerAdapter<>(this, R.layout.spinner_item, glasses_spinner_list);
        glassesArrayAdapter.setFooterEnabled(false);
        glassesArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerGlasses.setAdapter(glassesArrayAdapter);

        SpinnerAdapter spinnerLensArrayAdapter = new SpinnerAdapter<>(this, R.layout.spinner_item, lens);
        spinnerLensArrayAdapter.setFooterEnabled(false);
        spinnerLensArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerLens.setAdapter(spinnerLensArrayAdapter);

        // Indices are looked up by equipment id in the lists built above, with the placeholder
        // included at position 0. The lens starts at the placeholder.
        rifle_index = runtimeStorageManager.getEquipmentIndexById(shotgun_spinner_list, equipment.getSetupRifle().getId());
        ammo_index = runtimeStorageManager.getEquipmentIndexById(ammo_spinner_list, equipment.getSetupAmmo().getId());
        glasses_index = runtimeStorageManager.getEquipmentIndexById(glasses_spinner_list, equipment.getSetupGlasses().getId());
        lens_index = 0;

        if (rifle_index != null) {
            spinnerShotGun.setSelection(rifle_index);
        } else {
            // When the setup rifle is not in the stored list but has both a brand and a model, a
            // copy is appended, selected and made the confirmed index. Without a brand or a model,
            // rifle_index stays null.
            ShootingEquipment equipItem = new ShootingEquipment(equipment.getSetupRifle());
            if (equipItem.getBrand() != null && equipItem.getModel() != null) {
                shotgun_spinner_list.add(equipItem);
                shotgunArrayAdapter.notifyDataSetChanged();
                rifle_index = shotgun_spinner_list.indexOf(equipItem);
                spinnerShotGun.setSelection(shotgun_spinner_list.indexOf(equipItem));
            }
        }

        if (ammo_index != null) {
            spinnerAmmo.setSelection(ammo_index);

        } else {
            // Ammo follows the same rule as the rifle: a setup item missing from the list is
            // appended and selected only when it has both a brand and a model.
            ShootingEquipment equipItem = new ShootingEquipment(equipment.getSetupAmmo());
            if (equipItem.getBrand() != null && equipItem.getModel() != null) {
                ammo_spinner_list.add(equipItem);
                spinnerArrayAdapter.notifyDataSetChanged();
                ammo_index = ammo_spinner_list.indexOf(equipItem);
                spinnerAmmo.setSelection(ammo_spinner_list.indexOf(equipItem));
            }

        }
        // When the glasses are found, the lens row is shown and that glasses' lenses are loaded
        // with the setup lens preselected. If the found index is the placeholder at 0, the lens
        // row is hidden instead.
        if (glasses_index != null) {
            spinnerGlasses.setSelection(glasses_index);
            lensContainer.setVisibility(View.VISIBLE);
            if (glasses_index != 0) {
                Long setupLensCustomId = equipment.getSetupLens() != null ? equipment.getSetupLens().getCustom_lens_id() : null;
                updateLensSpinnerList(((ShootingEquipment) spinnerGlasses.getSelectedItem()).getId(), setupLensCustomId);
            } else {
                lensContainer.setVisibility(View.GONE);
            }
        } else {
            // Glasses missing from the list are appended and selected when they have a brand and a
            // model, and their lenses are loaded. Otherwise the lens row is hidden.
            ShootingEquipment equipItem = new ShootingEquipment(equipment.getSetupGlasses());
            if (equipItem.getBrand() != null && equipItem.getModel() != null) {
                lensContainer.setVisibility(View.VISIBLE);
                glasses_spinner_list.add(equipItem);
                glassesArrayAdapter.notifyDataSetChanged();
                glasses_index = glasses_spinner_list.indexOf(equipItem);
                spinnerGlasses.setSelection(glasses_spinner_list.indexOf(equipItem));

                Long setupLensCustomId = equipment.getSetupLens() != null ? equipment.getSetupLens().getCustom_lens_id() : null;
                updateLensSpinnerList(((ShootingEquipment) spinnerGlasses.getSelectedItem()).getId(), setupLensCustomId);
            } else {
                lensContainer.setVisibility(View.GONE);
            }
        }

        // The listeners are attached only after all initial selections are made.
        spinnerLens.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // From the second callback on, position 0 clears the series lens by sending -1L,
                // and any other position that differs from lens_index sends that lens's custom id.
                // Reselecting the confirmed position sends nothing.
                if (++spinLensInit > 1) {
                    LogUtils.LOGD("XLOGGER", "lensIndex: " + lens_index);

                    if (pos == 0) {
                        LogUtils.LOGD("XLOGGER", "lens set to zero");
                        // Update default equipment for series
                        setDefaultEquipForSerie(series.getSessionId(), -1L, EquipmentType.LENS, pos);
                    } else if (lens_index != null && pos != lens_index) {
                        LogUtils.LOGD("XLOGGER", "lens CHANGED");
                        // Update default equipment for series
                        setDefaultEquipForSerie(series.getSessionId(), ((Lens) spinnerLens.getSelectedItem()).getCustom_lens_id(), EquipmentType.LENS, pos);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Do nothing
            }
        });

        spinnerAmmo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // Same rule as for the lens. With a null ammo_index, only position 0 sends a
                // request.
                if (++spinAmmoInit > 1) {
                    if (pos == 0) {
                        LogUtils.LOGD("XLOGGER", "ammo set to zero");
                        // Update default equipment for series
                        setDefaultEquipForSerie(series.getSessionId(), -1L, EquipmentType.AMMO, pos);
                    } else if (ammo_index != null && pos != ammo_index) {
                        LogUtils.LOGD("XLOGGER", "ammo CHANGED");
                        // Update default equipment for series
                        setDefaultEquipForSerie(series.getSessionId(), ((ShootingEquipment) spinnerAmmo.getSelectedItem()).getId(), EquipmentType.AMMO, pos);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Do nothing
            }
        });

        spinnerShotGun.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, final View view, final int pos, long id) {
                // Same rule as for the lens. Picking the confirmed rifle position again sends
                // nothing.
                if (++spinRifleInit > 1) {
                    if (pos == 0) {
                        LogUtils.LOGD("XLOGGER", "rifle set to zero");
                        // Update default equipment for series
                        setDefaultEquipForSerie(series.getSessionId(), -1L, EquipmentType.RIFLE, pos);
                    } else if (rifle_index != null && pos != rifle_index) {
                        LogUtils.LOGD("XLOGGER", "rifle CHANGED");
                        // Update default equipment for series
                        setDefaultEquipForSerie(series.getSessionId(), ((ShootingEquipment) spinnerShotGun.getSelectedItem()).getId(), EquipmentType.RIFLE, pos);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                LogUtils.LOGD("XLOGGER", "nothing SELECTED");
            }
        });

        spinnerGlasses.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                LogUtils.LOGD("XLOGGER", "click glasses");
                // Same counter rule as the other spinners. Picking the placeholder hides the lens
                // row at once and clears the glasses.
                if (++spinGlassInit > 1) {
                    if (pos == 0) {
                        lensContainer.setVisibility(View.GONE);
                        LogUtils.LOGD("XLOGGER", "glass set to zero");
                        // Update default equipment for series
                        setDefaultEquipForSerie(series.getSessionId(), -1L, EquipmentType.GLASSES, pos);
                    } else if (glasses_index != null) {
                        // A non-zero pick shows the lens row at once. The lens list itself is
                        // rebuilt only after the server confirms, in updateSpinnerData. With no
                        // confirmed glasses index, a non-zero pick does nothing.
                        lensContainer.setVisibility(View.VISIBLE);
                        LogUtils.LOGD("XLOGGER", "glasses not changed");
                        if (pos != glasses_index) {
                            LogUtils.LOGD("XLOGGER", "glass CHANGED");
                            // Update default equipment for series
                            setDefaultEquipForSerie(series.getSessionId(), ((ShootingEquipment) spinnerGlasses.getSelectedItem()).getId(), EquipmentType.GLASSES, pos);
                        }
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                LogUtils.LOGD("XLOGGER", "glasses nothing changed");
                // Keeps the lens row visible while a real glasses item remains selected.
                if (spinnerGlasses.getSelectedItemPosition() != 0) {
                    lensContainer.setVisibility(View.VISIBLE);
                }
            }
        });

    }

    private void startBottomButtonsAPICall(ButtonsEnum buttonId, Long serieId, BerettaAPI.ResponseCallback<Boolean> callback){
        // Starts the refresh spinner and calls the single endpoint mapped to the button. The
        // callback is responsible for stopping the spinner.
        setRefreshing(true);
        switch (buttonId){
            case CONVERT_SKEET_MODE:
                berettaAPI.convertSkeetMode(serieId, callback);
                break;
            case CONVERT_NT:
                berettaAPI.convertNT(serieId, callback);
                break;
            case CONVERT_REP:
                berettaAPI.resetRepetitions(serieId, callback);
                break;
            case RESET:
                berettaAPI.resetOriginalData(serieId, callback);
                break;
        }
    }

    /**
     * id is an index into reset_buttons_titles and reset_buttons_messages, not the ordinal.
     * CONVERT_SKEET_MODE is declared first but uses entry 3.
     */
    enum ButtonsEnum{
        CONVERT_SKEET_MODE (3),
        CONVERT_NT (0),
        CONVERT_REP (1),
        RESET (2);

        ButtonsEnum(int id) {
            this.id = id;
        }

        final int id;
    }

    protected Map<Integer, Boolean> createExpandedRowStatus() {
        // Builds the per-pull expand flags from the description of the series mode. A pull is
        // expanded when it has repetitions and expand-repetitions is on, or when it has NT and
        // expand-NTs is on. For example, with both settings on, pull 3 with one NT maps to true,
        // and with expand-NTs off it maps to false.
        Map<Integer, Boolean> expandedRowsStatus = new HashMap<>();

        boolean expandRepetitions = Session.getInstance(this).isExpandRepetitionsEnabled();
        boolean expandNTs = Session.getInstance(this).isExpandNTsEnabled();

        // Get the mode description
        SpecialtyModeDescriptionModel description = (SpecialtyModeDescriptionModel) RuntimeStorageManager.getInstance().getModesForModeId().get(series.getModeId());

        // An unknown mode gives an empty map. Pulls present in the description but absent from the
        // series get no entry at all.
        if (description != null) {
            Map<Integer, ModeDescriptionModel> pulls = description.getModeDescription();
            Map<Integer, Pull> pullsFromSeries = series.getPulls();

            for (Map.Entry<Integer, ModeDescriptionModel> pull : pulls.entrySet()) {
                Pull pullSeries = pullsFromSeries.get(pull.getKey());

                if (pullSeries != null) {
                    boolean isThereRepetitionOrNT = (expandRepetitions && pullSeries.hasRepetitions()) || (expandNTs && pullSeries.hasNoTargets());

                    expandedRowsStatus.put(pull.getKey(), isThereRepetitionOrNT);
                }
            }
        }

        return expandedRowsStatus;
    }

    private void expandTable() {
        // Expand or restore the table
        if (tableLayoutContainer.getVisibility() == View.GONE) {
            // Toggles the table between GONE and VISIBLE and swaps the button label to match.
            // INVISIBLE counts as shown and is therefore hidden on the next click.
            tableLayoutContainer.setVisibility(View.VISIBLE);
            expandTableButtonTextView.setText(getString(R.string.hide_table_series_details));
        } else {
            tableLayoutContainer.setVisibility(View.GONE);
            expandTableButtonTextView.setText(getString(R.string.expand_table_series_details));
        }
    }

    /**
     * Subscription of the pending 3D feature check. It is replaced on each request and disposed in
     * onPause.
     */
    Disposable disposable;

    @Override
    public void onClayEdited(Clay clay) {
        // Table-helper callback for an edit to a single shot.
        editClay(clay);
    }

    @Override
    public void onClayReset(Integer clayId, boolean hit, boolean target, boolean repetition, boolean nt) {
        // The arguments are passed to restoreShot positionally, in the order received.
        restoreShot(clayId, hit, target, repetition, nt);
    }

    @Override
    public void show3DTrajectory(Clay clay) {
        // A table-row 3D request is resolved through the clay's id.
        show3DTrajectory(clay.getId());
    }

    private void editClay(Clay clay) {
        // Sends the edited shot. A true result reloads the series and a false result only stops
        // the spinner. An auth error logs the user out, and server or network errors show a
        // snackbar.
        setRefreshing(true);
        berettaAPI.editShot(clay, new BerettaAPI.ResponseCallback<Boolean>() {
            @Override
            public void onResponse(Call call, Boolean success) {
                setRefreshing(false);
                if (success) {
                    getSeriesDetailFromServer(series.getSessionId(), serieNum, specialtyType);
                }
            }

            @Override
            public void onAuthError(Call call) {
                setRefreshing(false);
                Session.getInstance(AbstractSeriesDetailActivity.this).requestLogout(AbstractSeriesDetailActivity.this);
            }

            @Override
            public void onError(Call call) {
                setRefreshing(false);
                String message = getString(R.string.error_server);
                MessageUtils.showSnackBar(AbstractSeriesDetailActivity.this, coordinatorLayout, message, Snackbar.LENGTH_LONG);
            }

            @Override
            public void onNetworkError(Call call) {
                setRefreshing(false);
                String message = getString(R.string.error_internet);
                MessageUtils.showSnackBar(AbstractSeriesDetailActivity.this, coordinatorLayout, message, Snackbar.LENGTH_LONG);
            }
        });
    }

    private void restoreShot(Integer clayId, boolean restoreTarget, boolean restoreWhatItHit, boolean restoreRep, boolean restoreNt) {
        // Asks the server to restore the chosen parts of one shot, passing the four flags in
        // order. On success it reloads, and other outcomes are handled the same way as in
        // editClay.
        setRefreshing(true);
        berettaAPI.restoreShot(clayId, restoreTarget, restoreWhatItHit, restoreRep, restoreNt, new BerettaAPI.ResponseCallback<Boolean>() {
            @Override
            public void onResponse(Call call, Boolean success) {
                setRefreshing(false);
                if (success) {
                    getSeriesDetailFromServer(series.getSessionId(), serieNum, specialtyType);
                }
            }

            @Override
            public void onAuthError(Call call) {
                setRefreshing(false);
                Session.getInstance(AbstractSeriesDetailActivity.this).requestLogout(AbstractSeriesDetailActivity.this);
            }

            @Override
            public void onError(Call call) {
                setRefreshing(false);
                String message = getString(R.string.error_server);
                MessageUtils.showSnackBar(AbstractSeriesDetailActivity.this, coordinatorLayout, message, Snackbar.LENGTH_LONG);
            }

            @Override
            public void onNetworkError(Call call) {
                setRefreshing(false);
                String message = getString(R.string.error_internet);
                MessageUtils.showSnackBar(AbstractSeriesDetailActivity.this, coordinatorLayout, message, Snackbar.LENGTH_LONG);
            }
        });
    }

    private void show3DTrajectory(final Integer trajectoryId) {

        // Acts only for TRAP series in the IOT_MADE category. Any other request is ignored
        // silently.
        if (specialtyType == SpecialtyType.TRAP && series.getCategory() == SerieCategoryType.IOT_MADE) {

            // Any earlier feature check is disposed first, so at most one check is pending at a
            // time.
            if (disposable != null) {
                disposable.dispose();
            }

            // trainedId is null for the user's own series. If the check completes, the 3D
            // trajectory URL for this id opens through launchWebsite. If the check errors, the
            // purchase popup appears.
            disposable = purchaseProvider.checkFeatureValidity(trainedId, PurchasableFeature.TRAJECTORY_3D)
                    .subscribe(
                            () -> GenericUtils.launchWebsite(this, berettaAPI.get3DTrajectoryUrl(trajectoryId), getString(R.string.trajectoriesWebViewTitle)),
                            throwable -> purchaseProvider.showPurchasePopup(null)
                    );
        }
    }

}
