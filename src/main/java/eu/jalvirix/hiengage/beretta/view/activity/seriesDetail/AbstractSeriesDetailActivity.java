/*
 * Shows the detail screen for one shooting series and lets the owner edit its equipment, its shots
 * and its totals. onCreate reads the series id, the specialty index and the series number from the
 * launching intent, sets up the views, the table helper and the bar chart, and then hands loading
 * to the subclass through getSeriesDetailFromServer. The protected fill methods (setSeriesData,
 * setBarData, setupEquipment, createExpandedRowStatus) read the shared fields series and
 * total_stat, so those fields must be assigned before any of them runs. Equipment spinner changes
 * are sent to the server, and the selection is rolled back if the call fails. Shot edits and the
 * bottom reset actions run as RxJava Completables that reload the series when they succeed.
 */
package eu.jalvirix.hiengage.beretta.view.activity.seriesDetail;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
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
import com.tooltip.Tooltip;

import eu.jalvirix.hiengage.beretta.R;
import eu.jalvirix.hiengage.beretta.auth.Session;
import eu.jalvirix.hiengage.beretta.model.data.Clay;
import eu.jalvirix.hiengage.beretta.model.data.CompetitionType;
import eu.jalvirix.hiengage.beretta.model.data.EquipmentType;
import eu.jalvirix.hiengage.beretta.model.data.Lens;
import eu.jalvirix.hiengage.beretta.model.data.ModeDescriptionModel;
import eu.jalvirix.hiengage.beretta.model.data.Pull;
import eu.jalvirix.hiengage.beretta.model.data.PurchasableFeature;
import eu.jalvirix.hiengage.beretta.model.data.SerieCategoryType;
import eu.jalvirix.hiengage.beretta.model.data.Series;
import eu.jalvirix.hiengage.beretta.model.data.ShootingEquipment;
import eu.jalvirix.hiengage.beretta.model.data.ShootingSerieMeteo;
import eu.jalvirix.hiengage.beretta.model.data.SpecialtyModeDescriptionModel;
import eu.jalvirix.hiengage.beretta.model.data.SpecialtyType;
import eu.jalvirix.hiengage.beretta.model.data.StatusStat;
import eu.jalvirix.hiengage.beretta.model.data.TotStat;
import eu.jalvirix.hiengage.beretta.model.remote.APIExceptions.AuthException;
import eu.jalvirix.hiengage.beretta.model.remote.APIExceptions.NetworkException;
import eu.jalvirix.hiengage.beretta.model.remote.repo.AdvRepo;
import eu.jalvirix.hiengage.beretta.model.remote.repo.EquipmentRepo;
import eu.jalvirix.hiengage.beretta.model.remote.repo.SeriesRepo;
import eu.jalvirix.hiengage.beretta.model.remote.repo.SeriesShotEditRepo;
import eu.jalvirix.hiengage.beretta.model.remote.response.GeneralSeriesResponseModel;
import eu.jalvirix.hiengage.beretta.model.remote.response.GenericResponseModel;
import eu.jalvirix.hiengage.beretta.model.remote.response.SerieResponseModel;
import eu.jalvirix.hiengage.beretta.model.remote.response.adv.BannerResponseModel;
import eu.jalvirix.hiengage.beretta.model.remote.response.trajectories.TrajectoriesSeriesResponseModel;
import eu.jalvirix.hiengage.beretta.model.remote.webServices.BerettaApi;
import eu.jalvirix.hiengage.beretta.utils.AnalyticsManager;
import eu.jalvirix.hiengage.beretta.utils.CaptureScreenUtils;
import eu.jalvirix.hiengage.beretta.utils.GenericUtils;
import eu.jalvirix.hiengage.beretta.utils.LogUtils;
import eu.jalvirix.hiengage.beretta.utils.PermissionHandler;
import eu.jalvirix.hiengage.beretta.utils.PurchaseProvider;
import eu.jalvirix.hiengage.beretta.utils.RuntimeStorageManager;
import eu.jalvirix.hiengage.beretta.utils.SnackBarHelper;
import eu.jalvirix.hiengage.beretta.utils.ToastHelper;
import eu.jalvirix.hiengage.beretta.utils.temperatureConverter.TemperatureConverter;
import eu.jalvirix.hiengage.beretta.view.activity.AbstractDrawerActivity;
import eu.jalvirix.hiengage.beretta.view.activity.TrajectoriesSequenceActivity;
import eu.jalvirix.hiengage.beretta.view.adapter.SpinnerAdapter;
import eu.jalvirix.hiengage.beretta.view.chart.seriesBar.BaseSeriesBarChart;
import eu.jalvirix.hiengage.beretta.view.chart.trajectory.SeriesDetailTrajectoryChart;
import eu.jalvirix.hiengage.beretta.view.dialog.shotEdit.EditBaseShotDialog;
import eu.jalvirix.hiengage.beretta.view.table.BaseSeriesTableHelper;
import eu.jalvirix.hiengage.beretta.view.table.TableHelperFactory;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableCompletableObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

/**
 * Base activity for a series detail screen. Each specialty subclass supplies the loading, bar
 * chart, table and update hooks. It implements the shot edit dialog listener, so edits made from
 * the table are sent to the server from here and then trigger a reload.
 */
public abstract class AbstractSeriesDetailActivity<T> extends AbstractDrawerActivity implements EditBaseShotDialog.OnEditShotListener {

    /**
     * Intent extra keys. The series id is read as a long, the specialty as an index into
     * SpecialtyType.values(), and the number is the series number shown in the header; all three
     * are forwarded again when the trajectory sequence screen is opened.
     */
    public static final String EXTRA_SERIE_KEY = "EXTRA_SERIES_KEY";
    public static final String EXTRA_SERIE_TYPE_KEY = "EXTRA_SERIE_TYPE_KEY";
    public static final String EXTRA_SERIE_NUMBER_KEY = "EXTRA_SERIE_NUMBER_KEY";

    /**
     * Width-to-height ratio used to size the banner image. For example, a 960 px wide refresh
     * layout gives a banner 300 px tall.
     */
    static public float BANNER_ASPECT_RATIO = 3.2f;

    public static final String FEATURE_3D_ID = "3d_trajectory";

    /**
     * Read from the EXTRA_TRAINED_ID_KEY extra and null for the user's own series. Together with
     * trainedEmail it decides the read-only mode, whether the delete action is visible and the
     * toolbar title weight.
     */
    protected String trainedId;
    /**
     * Series number from the intent, defaulting to 0. It is shown in the header label and passed
     * unchanged to every reload.
     */
    protected int serieNum;
    /**
     * Blocking dialog shown while a screenshot of the screen is captured for sharing; it is
     * dismissed on both the success path and the error path.
     */
    ProgressDialog progressDialog;

    //spinner management
    Lens dum_conf;
    /**
     * Last spinner positions that the server confirmed, one per equipment type. They are used to
     * roll a spinner back when an update fails; null means no confirmed position, in which case
     * the rollback falls back to position 0.
     */
    Integer rifle_index = null;
    Integer ammo_index = null;
    Integer glasses_index = null;
    Integer lens_index = null;

    protected Map<Integer, Boolean> expandedRowsStatus;

    //COMPAK TOTALS
    protected GeneralSeriesResponseModel.CompakTotStat compak_total_stat;
    //SKEET TOTALS
    protected GeneralSeriesResponseModel.SkeetTotStat skeet_total_stat;

    /**
     * Chosen from the intent as SpecialtyType.values()[index]; it selects the table helper, the
     * trajectory message and the type sent on reload.
     */
    protected SpecialtyType specialtyType;
    /**
     * Series shown on screen; it must be assigned before setSeriesData, setBarData,
     * createExpandedRowStatus or any spinner listener runs, since all of them dereference it.
     */
    protected Series series;
    protected RuntimeStorageManager runtimeStorageManager;

    /**
     * Totals for the series; the repetition, NT, total and valid counts shown in the header and in
     * the bar chart flag come from here.
     */
    protected TotStat total_stat;
    protected ArrayList<StatusStat> stats;
    protected EquipmentRepo equipmentRepository;
    protected AdvRepo advRepo;
    protected SeriesRepo seriesRepo;
    protected SeriesShotEditRepo seriesShotEditRepo;
    Clay selectedValidClay;
    BaseSeriesTableHelper seriesTableHelper;
    private String trainedEmail;
    /**
     * Id of the series from EXTRA_SERIE_KEY, defaulting to 0 when the extra is missing; it is used
     * for the initial load, pull-to-refresh, delete and the bottom button actions.
     */
    Long serieId;
    /**
     * Subscription disposed in onPause when it is not null.
     */
    Disposable disposable;

    CoordinatorLayout coordinatorLayout;
    SwipeRefreshLayout swipeRefreshLayout;

    // MAIN VIEW
    ImageButton bannerButton;
    LinearLayout bannerContainer;
    TextView bannerText;
    LinearLayout mainLayout;
    LinearLayout screenShotContainer;
    TextView toolbarTitle;
    ImageView helpButton;
    RelativeLayout settingsParent;
    RelativeLayout deleteParent;
    RelativeLayout shareParent;
    CardView equipmentCard;
    TextView infoTextView;
    TextView infoCompetitionTextView;
    TextView fieldNumTextView;
    LinearLayout barChart;
    LinearLayout barChartContainer;
    LinearLayout compakTrajectoryContainer;
    WebView compakTrajectory;
    ImageView helpButtonCompak;
    RelativeLayout btn3D;
    CardView bottomInfoCard;

    //TRAJECTORY
    LinearLayout trajectoryContainer;
    TextView trajectoryMessage;
    RelativeLayout trajectoryButtonLock;
    ImageView trajectoryProLabel;
    TextView trajectoryBetaLabel;
    ImageView helpTrajectoryButton;

    View shotInfoView;
    ImageView shotInfoTypeImageView;
    TextView shotInfoDegreeTextView;
    TextView shotInfoHeightTextView;
    TextView shotInfoLengthTextView;
    ImageView shooterIcon;
    ImageView helpButton3D;
    ConstraintLayout info3DContainer;
    TextView platform1Btn;
    TextView platform2Btn;
    TextView platform3Btn;
    TextView platform4Btn;
    TextView platform5Btn;

    CardView mainCard;
    TextView seriesAvgTextView;

    ImageView repetitionsHelpButton;
    TextView repetitionsBadgeTextView;
    TextView repetitionsBadgeValueTextView;

    LinearLayout repetitionsSummaryLayout;
    RelativeLayout expandTableButton;
    TextView expandTableButtonTextView;

    LinearLayout tableLayoutContainer;
    TableLayout tableLayout;

    TextView seriesNumTextView;
    TextView seriesIdTextView;
    TextView seriesTypeTextView;
    ImageButton changeSeriesTypeImageButton;
    TextView seriesModeTextView;
    TextView hourTextView;
    TextView temperatureTextView;
    TextView humidityTextView;
    ImageView weatherImageView;
    ImageView temperatureImageView;
    ImageView humidityImageView;
    View weatherDivider;
    View humidityDivider;
    TextView dateSeriesTextView;

    TextView disciplineTextView;

    TextView totValueTextView;
    TextView repetitionsValueTextView;
    TextView ntValueTextView;

    LineChart trajectoryChart;
    BaseSeriesBarChart seriesBarChart;
    SeriesDetailTrajectoryChart seriesDetailTrajectoryChart;
    // END MAIN VIEW

    Spinner spinnerShotGun;
    Spinner spinnerAmmo;

    LinearLayout lensContainer;
    Spinner spinnerGlasses;
    Spinner spinnerLens;
    /**
     * Counts selection events per spinner. Attaching an adapter and calling setSelection during
     * setup fires the first event, so only events after the first are treated as user changes;
     * setupConfigurationEquipment resets all four counts to 0.
     */
    private int spinLensInit = 0;
    private int spinAmmoInit = 0;
    private int spinRifleInit = 0;

    private int spinGlassInit = 0;

    /**
     * Backing list of the lens SpinnerAdapter. updateLensSpinnerList clears and refills this same
     * list in place, so the adapter keeps pointing at it and only needs notifyDataSetChanged.
     */
    private LinkedList<Lens> lens;
    /**
     * Assigned only in setupEquipmentReadOnly; updateLensSpinnerList reads its setup lens so that
     * lens stays in the list even when the stored lenses for the glasses do not contain it.
     */
    private SerieResponseModel.EquipmentSetup equipmentSetup;

    //BOTTOM BUTTONS
    LinearLayout bottomButtonsContainer;
    TextView convertSkeetMode;
    TextView convertNTTextView;
    TextView restoreRepetitionsTextView;
    TextView restoreDataTextView;

    /**
     * The id indexes the reset_buttons_titles and reset_buttons_messages string arrays, not the
     * declaration order: CONVERT_NT is 0, CONVERT_REP 1, RESET 2 and CONVERT_SKEET_MODE 3. Both
     * arrays need at least four entries in that order.
     */
    enum ButtonsEnum {
        CONVERT_SKEET_MODE(3), CONVERT_NT(0), CONVERT_REP(1), RESET(2);

        final int id;

        ButtonsEnum(int id) {
            this.id = id;
        }
    }

    //TABLE

    LinearLayout pullSeqContainer;
    /**
     * Created at the end of onCreate with the lock, pro label and beta label views of the 3D
     * trajectory, and disposed in onPause.
     */
    protected PurchaseProvider purchaseProvider;

    /**
     * Activity lifecycle methods
     */
    @Override
    protected void onPause() {
        // Drops the pending subscription when the screen leaves the foreground; purchaseProvider
        // is always set by onCreate before onPause can run.
        if (disposable != null) {
            disposable.dispose();
        }
        purchaseProvider.dispose();
        super.onPause();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setContentView must come before findViewsByIds, since every findViewById lookup returns
        // null until the layout is inflated.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_series_detail);

        findViewsByIds();
        setViewsListeners();

        // Shared runtime cache; equipment lists, lenses per glasses, mode descriptions and mode
        // codes are all read from it.
        runtimeStorageManager = RuntimeStorageManager.getInstance();

        AnalyticsManager.getInstance(this).trackScreenEvent(AnalyticsManager.ScreenName.SERIE_DETAIL);

        progressDialog = GenericUtils.setupProgressDialog(this);

        // The placeholder lens must exist before setupConfigurationEquipment or
        // updateLensSpinnerList puts it at the head of the lens list.
        dum_conf = new Lens();
        dum_conf.setCustom_lens_name(getString(R.string.select_color));

        Intent intent_receive = getIntent();

        // check if it's trained series
        trainedId = intent_receive.getStringExtra("EXTRA_TRAINED_ID_KEY");
        trainedEmail = intent_receive.getStringExtra("EXTRA_TRAINED_EMAIL_KEY");

        equipmentRepository = EquipmentRepo.getInstance(this);
        seriesRepo = SeriesRepo.getInstance(this);
        seriesShotEditRepo = SeriesShotEditRepo.getInstance(this);
        advRepo = AdvRepo.getInstance(this);

        toolbarTitle.setText(getString(R.string.serie));

        // Read-only mode needs both extras. The toolbar title gets " - " plus the email appended,
        // and the four equipment spinners are disabled.
        if (trainedId != null && trainedEmail != null) {
            trainedActivity = true;
            toolbarTitle.setText(toolbarTitle.getText().toString().concat(" - " + trainedEmail));
            enableEquipmentCard(false);
        } else {
            enableEquipmentCard(true);
        }
        settingsParent.setVisibility(View.GONE);

        // Delete is shown only when both extras are null. The two checks are not complements, so
        // with exactly one extra set the equipment stays editable while delete is hidden.
        if (trainedId == null && trainedEmail == null) {
            deleteParent.setVisibility(View.VISIBLE);
        } else {
            deleteParent.setVisibility(View.GONE);
        }
        shareParent.setVisibility(View.VISIBLE);

        // get Data from the Intent
        Intent intent = getIntent();
        // Missing extras default to 0: series id 0, the first SpecialtyType value and series
        // number 0. A specialty index outside the values array throws
        // ArrayIndexOutOfBoundsException.
        serieId = intent.getLongExtra(EXTRA_SERIE_KEY, 0);
        specialtyType = SpecialtyType.values()[intent.getIntExtra(EXTRA_SERIE_TYPE_KEY, 0)];
        serieNum = intent.getIntExtra(EXTRA_SERIE_NUMBER_KEY, 0);

        // Only TRAP and UNIVERSAL_TRAP replace the trajectory message; other specialties keep the
        // text from the layout.
        if (specialtyType.getId() == SpecialtyType.TRAP.getId()) {
            trajectoryMessage.setText(R.string.shot_analysis_trajectory_info_trap);
        }

        if (specialtyType.getId() == SpecialtyType.UNIVERSAL_TRAP.getId()) {
            trajectoryMessage.setText(R.string.shot_analysis_trajectory_info_trench);
        }

        // The table helper and the bar chart are created before the first load is requested, so
        // both exist by the time results arrive.
        createTableHelper();

        setupSwipeRefresh();
        createSeriesBarChart();

        getSeriesDetailFromServer(serieId, serieNum, specialtyType);
        // initialize in app purchase
        purchaseProvider = new PurchaseProvider(this, trajectoryButtonLock, trajectoryProLabel, trajectoryBetaLabel, PurchasableFeature.TRAJECTORY_3D);
    }

    /**
     * The factory chooses the table helper for the specialty and passes in whether the screen is
     * read-only. The table starts expanded with the expand toggle hidden; subclasses can override
     * this to change that.
     */
    protected void createTableHelper() {
        seriesTableHelper = TableHelperFactory.create(specialtyType, this, tableLayout, this, false, isTrainedActivity(), null);
        expandTableButton.setVisibility(View.GONE);
        tableLayoutContainer.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onDestroy() {
        // Puts the settings action back to hidden and the toolbar title back to weight 90.
        super.onDestroy();
        settingsParent.setVisibility(View.GONE);
        toolbarTitle.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 90));
    }

    @Override
    protected void onResume() {
        super.onResume();
        settingsParent.setVisibility(View.GONE);
        // The toolbar title gets weight 80 for the user's own series and 90 when either trained
        // extra is present.
        int weightSetup = trainedId == null && trainedEmail == null ? 80 : 90;
        toolbarTitle.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, weightSetup));
    }

    @Override
    public void onBackPressed() {
        // Always returns RESULT_OK with a "result" extra. A successful delete also leaves through
        // here via completeDeleteProcedure.
        final Intent resultIntent = new Intent();
        resultIntent.putExtra("result", "result");
        setResult(Activity.RESULT_OK, resultIntent);
        super.onBackPressed();
    }

    /**
     * native listeners methods
     */

    protected void setViewsListeners() {
        // Each click is routed to a handler method through a lambda; the views are looked up again
        // by id rather than through the fields.
        findViewById(R.id.shareParent).setOnClickListener(v -> onClickShare());
        findViewById(R.id.deleteParent).setOnClickListener(v -> onClickDelete());
        findViewById(R.id.helpButton).setOnClickListener(v -> onHelpClicked());
        findViewById(R.id.helpButtonCompak).setOnClickListener(v -> onHelpCompakClicked());
        findViewById(R.id.helpTrajectoryButton).setOnClickListener(v -> onClickTrajectoriesHelp());
        findViewById(R.id.helpButton3D).setOnClickListener(v -> onClickHelp3DTrajectoriesHelp());
        findViewById(R.id.downloadCompleteSequenceBtn).setOnClickListener(v -> onDownloadCompleteSequenceBtn());

        findViewById(R.id.repetitionsHelpButton).setOnClickListener(v -> onRepetitionsHelpClicked());
        findViewById(R.id.convertSkeetMode).setOnClickListener(v -> onSwitchSkeetMode());

        findViewById(R.id.convertNTTextView).setOnClickListener(v -> onConvertNTClicked());
        findViewById(R.id.restoreRepetitionsTextView).setOnClickListener(v -> onRestoreRepetitionsClicked());
        findViewById(R.id.restoreDataTextView).setOnClickListener(v -> onRestoreDataClicked());

        findViewById(R.id.expandtable).setOnClickListener(v -> expandTable());
    }

    private void setupSwipeRefresh() {
        // Pull-to-refresh reloads with the id, number and specialty taken from the intent.
        swipeRefreshLayout.setOnRefreshListener(() -> {
            getSeriesDetailFromServer(serieId, serieNum, specialtyType);
        });
    }

    protected void setRefreshing(boolean state) {
        // Posts to the UI thread so it can be called from repository callbacks that run off the
        // main thread.
        this.runOnUiThread(() -> swipeRefreshLayout.setRefreshing(state));
    }

    // shows the share button
    private void enableShareButton() {
        shareParent.setVisibility(View.VISIBLE);
    }

    void onClickShare() {
        // Sharing starts only when the write permission check returns true; otherwise nothing
        // happens here. The screenshot container is captured, then shared as an image file, and
        // the progress dialog is dismissed on both outcomes.
        if (PermissionHandler.writePermissionChecker(this)) {
            progressDialog.show();
            CaptureScreenUtils captureScreenUtils = new CaptureScreenUtils(new CaptureScreenUtils.ShareListener() {
                @Override
                public void onImageShared(String fileSaved) {
                    progressDialog.dismiss();
                    GenericUtils.shareImage(AbstractSeriesDetailActivity.this, fileSaved);
                }

                @Override
                public void onError() {
                    progressDialog.dismiss();
                    SnackBarHelper.show(AbstractSeriesDetailActivity.this, coordinatorLayout, getString(R.string.error_share));
                }
            });
            captureScreenUtils.execute(new View[]{screenShotContainer});
        }
    }

    /**
     * Same visibility rule as in onCreate: delete is shown only for the user's own series.
     */
    private void enableDeleteButton() {
        if (trainedId == null && trainedEmail == null) {
            deleteParent.setVisibility(View.VISIBLE);
        } else {
            deleteParent.setVisibility(View.GONE);
        }
    }

    void onClickDelete() {
        showDeleteAlert(serieId);
    }

    /**
     * Asks for confirmation first; only the positive button calls deleteSeries, and the negative
     * button just closes the dialog.
     */
    private void showDeleteAlert(Long serieId) {
        AlertDialog adb = new AlertDialog.Builder(this).create();
        adb.setTitle(getString(R.string.delete_serie_title));
        adb.setMessage(getString(R.string.delete_serie_request));
        adb.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.dialog_delete), (dialog, which) -> deleteSeries(serieId));
        adb.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.cancel), (dialog, which) -> dialog.dismiss());
        adb.show();
    }

    /**
     * Shows the refresh spinner while the delete request runs. A false response only stops the
     * spinner, with no message. An auth error logs the user out, and server or network errors show
     * a snackbar.
     */
    private void deleteSeries(Long serieId) {
        setRefreshing(true);

        seriesRepo.deleteHandmadeSerie(serieId, new BerettaApi.ResponseCallback<Boolean>() {
            @Override
            public void onResponse(Call call, Boolean response) {
                setRefreshing(false);
                if (response){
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
                SnackBarHelper.show(AbstractSeriesDetailActivity.this, coordinatorLayout,
                        AbstractSeriesDetailActivity.this.getString(R.string.error_server));
            }

            @Override
            public void onNetworkError(Call call) {
                setRefreshing(false);
                SnackBarHelper.show(AbstractSeriesDetailActivity.this, coordinatorLayout,
                        AbstractSeriesDetailActivity.this.getString(R.string.error_internet));
            }
        });
    }

    /**
     * Runs on the UI thread because it is called from the network callback. It shows a toast and
     * then closes the screen through onBackPressed, which sets RESULT_OK.
     */
    private void completeDeleteProcedure() {
        runOnUiThread(() -> {
            ToastHelper.show(AbstractSeriesDetailActivity.this,
                    AbstractSeriesDetailActivity.this.getString(R.string.serie_deleted_correctly));
            onBackPressed();
        });
    }

    /**
     * All help tooltips share the same style: cancelable, dismissed on tap, rounded corners, white
     * text on the primary color. Only the anchor view, the text and the gravity differ.
     */
    void onHelpClicked() {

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

    /**
     * Opens the full trajectory sequence screen with the same series id, specialty id, trained
     * extras and series number that this screen uses.
     */
    void onDownloadCompleteSequenceBtn() {
        Intent intent = new Intent(this, TrajectoriesSequenceActivity.class);
        intent.putExtra(EXTRA_SERIE_KEY, serieId);
        intent.putExtra(EXTRA_SERIE_TYPE_KEY, specialtyType.getId());
        intent.putExtra("EXTRA_TRAINED_EMAIL_KEY", trainedEmail);
        intent.putExtra("EXTRA_TRAINED_ID_KEY", trainedId);
        intent.putExtra(EXTRA_SERIE_NUMBER_KEY, serieNum);
        startActivity(intent);
    }

    /**
     * Anchored above its button with Gravity.TOP, unlike the other help tooltips, which open
     * below.
     */
    void onRepetitionsHelpClicked() {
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

    /**
     * Each bottom button goes through the same confirmation dialog, parameterised by its
     * ButtonsEnum.
     */
    void onSwitchSkeetMode(){ showBottomButtonsDialog(ButtonsEnum.CONVERT_SKEET_MODE); }

    void onConvertNTClicked() {
        showBottomButtonsDialog(ButtonsEnum.CONVERT_NT);
    }

    void onRestoreRepetitionsClicked() {
        showBottomButtonsDialog(ButtonsEnum.CONVERT_REP);
    }

    void onRestoreDataClicked() {
        showBottomButtonsDialog(ButtonsEnum.RESET);
    }

    private void showBottomButtonsDialog(ButtonsEnum buttonsEnum) {
        // The title and the message are picked by the enum id from two parallel string arrays. For
        // example, RESET reads entry 2 of each array.
        String title = getResources().getStringArray(R.array.reset_buttons_titles)[buttonsEnum.id];
        String message = getResources().getStringArray(R.array.reset_buttons_messages)[buttonsEnum.id];

        AlertDialog adb = new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.confirm, (dialog, which) -> startBottomButtonsAPICall(buttonsEnum, serieId))
                .setNegativeButton(R.string.cancel, (dialog, which) -> dialog.dismiss())
                .create();
        adb.show();
    }

    /**
     * Initialization methods
     */

    private void findViewsByIds() {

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
     * Turns user input on or off for all four equipment spinners together.
     */
    private void enableEquipmentCard(boolean isEnabled) {
        spinnerShotGun.setEnabled(isEnabled);
        spinnerLens.setEnabled(isEnabled);
        spinnerGlasses.setEnabled(isEnabled);
        spinnerAmmo.setEnabled(isEnabled);
    }

    /**
     * Returns the position of the first lens whose custom lens id equals lensId, skipping lenses
     * with a null id. It returns null when either argument is null or nothing matches. For
     * example, a list [placeholder, A with id 5, B with id 9] searched for 9 gives 2.
     */
    private Integer getLensIndex(Long lensId, List<Lens> lensList) {
        if (lensId == null | lensList == null) return null;

        for (int i = 0; i < lensList.size(); i++) {
            Lens lensToCheck = lensList.get(i);
            if (lensToCheck.getCustom_lens_id() != null && lensToCheck.getCustom_lens_id().equals(lensId)) {
                return i;
            }
        }
        return null;
    }

    /**
     * Sends the new default equipment of one type for the series; an id of -1 clears it. On
     * success the new position becomes the confirmed one. On an auth, server or network failure
     * the spinner is rolled back; only server and network failures show a snackbar.
     */
    private void setDefaultEquipForSerie(long sessionId, long id, EquipmentType type, int newIndex) {
        setRefreshing(true);
        equipmentRepository.setDefaultForSerieByType(sessionId, id, type, new BerettaApi.ResponseCallback<GenericResponseModel>() {
            @Override
            public void onResponse(Call call, GenericResponseModel response) {
                setRefreshing(false);
                updateSpinnerData(type, newIndex, true);
            }

            @Override
            public void onAuthError(Call call) {
                setRefreshing(false);
                updateSpinnerData(type, newIndex, false);
            }

            @Override
            public void onError(Call call) {
                setRefreshing(false);
                updateSpinnerData(type, newIndex, false);
                SnackBarHelper.show(AbstractSeriesDetailActivity.this, coordinatorLayout,
                        AbstractSeriesDetailActivity.this.getString(R.string.error_server));
            }

            @Override
            public void onNetworkError(Call call) {
                setRefreshing(false);
                updateSpinnerData(type, newIndex, false);
                SnackBarHelper.show(AbstractSeriesDetailActivity.this, coordinatorLayout,
                        AbstractSeriesDetailActivity.this.getString(R.string.error_internet));
            }
        });
    }

    /**
     * Runs on the UI thread. On success it records newIndex as confirmed. On failure it re-selects
     * the confirmed position, or position 0 when none is stored; since the listeners send nothing
     * when the position equals the confirmed one, a rollback to a non-zero confirmed position does
     * not trigger another request.
     */
    private void updateSpinnerData(EquipmentType type, int newIndex, boolean updateComplete) {
        runOnUiThread(() -> {
            switch (type) {
                case RIFLE:
                    if (updateComplete)
                        rifle_index = newIndex;
                    else if (rifle_index != null)
                        spinnerShotGun.setSelection(rifle_index);
                    else
                        spinnerShotGun.setSelection(0);
                    break;
                case AMMO:
                    if (updateComplete)
                        ammo_index = newIndex;
                    else if (ammo_index != null)
                        spinnerAmmo.setSelection(ammo_index);
                    else
                        spinnerAmmo.setSelection(0);
                    break;
                case GLASSES:
                    if (updateComplete) {
                        glasses_index = newIndex;
                        ShootingEquipment selectedGlasses = (ShootingEquipment) spinnerGlasses.getSelectedItem();
                        // After glasses change, the lens list is rebuilt for the newly selected
                        // glasses with no lens preselected. When the new position is 0, the lens
                        // row is hidden.
                        updateLensSpinnerList(selectedGlasses.getId(), null);
                        if (newIndex == 0) {
                            spinnerGlasses.setSelection(0);
                            lensContainer.setVisibility(View.GONE);
                        }
                    } else if (glasses_index != null) {
                        spinnerGlasses.setSelection(glasses_index);
                    } else {
                        spinnerGlasses.setSelection(0);
                        lensContainer.setVisibility(View.GONE);
                    }
                    break;
                case LENS:
                    if (updateComplete)
                        lens_index = newIndex;
                    else if (lens_index != null)
                        spinnerLens.setSelection(lens_index);
                    else
                        spinnerLens.setSelection(0);
                    break;
                default:
                    break;
            }
        });
    }

    /**
     * Rebuilds the lens list: the placeholder first, then the lenses stored for glassId, then the
     * setup lens if the list does not already contain it. The matching lens is then selected, or
     * position 0 when there is none. For example, stored lenses with ids 4 and 7 and
     * selectedLensRemoteId 7 give [placeholder, 4, 7] and position 2. The lens field and a
     * SpinnerAdapter on the lens spinner must already be set.
     */
    private void updateLensSpinnerList(Long glassId, Long selectedLensRemoteId) {
        lens.clear();
        lens.addFirst(dum_conf);
        List<Lens> oldLenses = runtimeStorageManager.getLensByGlassId(glassId);
        Lens setupLens = null;
        if (equipmentSetup != null) {
            setupLens = equipmentSetup.getSetupLens();
        }
        if (oldLenses != null) {
            lens.addAll(oldLenses);
        }
        if (setupLens != null && !lens.contains(setupLens)) {
            lens.add(setupLens);
        }
        ((SpinnerAdapter) spinnerLens.getAdapter()).notifyDataSetChanged();
        Integer lensIndex = getLensIndex(selectedLensRemoteId, lens);
        if (lensIndex != null) {
            // lens_index is set before setSelection, so the lens listener sees the position equal
            // to lens_index and sends no update for a non-zero position.
            lens_index = lensIndex;
            spinnerLens.setSelection(lensIndex);
        } else {
            lens_index = 0;
            spinnerLens.setSelection(lens_index);
        }
    }

    /**
     * Hides the banner and clears its click listener first, so a banner from an earlier response
     * does not stay on screen. The banner is shown only when the response has an image, and it is
     * clickable only when the response also has a URL.
     */
    protected void updateBanner(BannerResponseModel bannersResponseModel) {
        // reset to default
        bannerContainer.setVisibility(View.GONE);

        bannerButton.setOnClickListener(null);

        if(bannersResponseModel != null && bannersResponseModel.response != null) {
            final BannerResponseModel.BannerResponseModelInner response = bannersResponseModel.response;

            if(response.hasImage()) {
                bannerContainer.setVisibility(View.VISIBLE);
                bannerButton.setImageDrawable(response.banner.image);

                // keep the banner aspect ratio, with a fallback height when the width is not known yet
                int bannerHeight = (int) (swipeRefreshLayout.getWidth() / BANNER_ASPECT_RATIO);

                if(bannerHeight == 0) {
                    bannerHeight = (int) GenericUtils.getPixelFromDip(getApplicationContext(), 100);
                }

                bannerButton.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, bannerHeight));

                if(response.hasUrl()) {
                    // open the website
                    // track the click via Rest API
                    bannerButton.setOnClickListener(v -> {
                        // Opens the homepage in a browser and reports the click in the background.
                        // The completion result is ignored, and errors are swallowed so a failed
                        // report does not affect the user.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(response.homepage)));
                        advRepo.bannerClick(response.id, false)
                                .subscribeOn(Schedulers.newThread())
                                .observeOn(Schedulers.newThread())
                                .subscribe(new DisposableCompletableObserver() {
                                    @Override
                                    public void onComplete() {}

                                    @Override
                                    public void onError(Throwable e) {}
                                });
                    });
                }
            } else {
                bannerContainer.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Fills the header from series and total_stat, so both must be set first. When the weather
     * object is null, the weather, temperature and humidity views keep their layout state.
     */
    protected void setSeriesData() {
        mainLayout.setVisibility(View.VISIBLE);

        // setting the weather
        ShootingSerieMeteo meteo = series.getWeather();
        if (meteo != null) {

            if (meteo.getOpenWeatherId() != null) {
                weatherImageView.setImageDrawable(GenericUtils.getWeatherImage(this, meteo.getOpenWeatherId()));
            } else {
                weatherImageView.setVisibility(View.GONE);
                weatherDivider.setVisibility(View.GONE);
            }

            if (meteo.getTemperature() != null) {

                // The temperature is converted to the display unit, formatted with no decimals and
                // shown with the unit symbol.
                temperatureTextView.setText(
                        getString(R.string.temperature,
                                GenericUtils.df_zero_digit.format(
                                        TemperatureConverter.getInstance()
                                                .convertTemperatureForUI(meteo.getTemperature().floatValue())
                                ),
                                TemperatureConverter.getInstance()
                                        .getTemperatureSymbol(this)
                        )
                );
            } else {
                temperatureTextView.setText(" - ");
            }

            if (meteo.getHumidity() != null) {
                // Humidity is formatted with no decimals and shown with the percent sign; a
                // missing value shows " - ", the same as temperature.
                humidityTextView.setText(getString(R.string.percentage, GenericUtils.df_zero_digit.format(meteo.getHumidity()), getString(R.string.percent)));
            } else {
                humidityTextView.setText(" - ");
            }
        }

        seriesIdTextView.setText(getString(R.string.id, String.valueOf(series.getSessionId())));
        // This label is filled with the valid count from total_stat.
        seriesAvgTextView.setText(String.valueOf(total_stat.getValidCount()));

        // Read-only screens hide all bottom buttons. Otherwise restore-data is always shown, and
        // skeet mode conversion appears only for SKEET series whose mode code is one of the two
        // listed codes.
        if (isTrainedActivity()) {
            bottomButtonsContainer.setVisibility(View.GONE);
        } else {
            bottomButtonsContainer.setVisibility(View.VISIBLE);
            restoreDataTextView.setVisibility(View.VISIBLE);

            String modeCode = RuntimeStorageManager.getInstance().getModesCodesForModeId(series.getModeId());
            if(series.getSpecialty() == SpecialtyType.SKEET && modeCode != null &&
                    (modeCode.equals("SK_code_14_final_10_even") || modeCode.equals("SK_code_14_final_10_odd"))){
                convertSkeetMode.setVisibility(View.VISIBLE);
            } else {
                convertSkeetMode.setVisibility(View.GONE);
            }
        }

        // Frequent repetitions are counted only when the session option is on. For example, 2
        // repetitions and 3 frequent repetitions show a badge of 5.
        int frequentRepetitionsCount = 0;
        if (Session.getInstance(this).isFrequentRepetitionsEnabled()) {
            frequentRepetitionsCount = series.getFrequentRepetitionsCount();
        }

        // The summary appears when there are repetitions or NTs, and the badge only when
        // repetitions plus frequent repetitions is above 0. For example, 0 repetitions, 1 NT and
        // no frequent repetitions shows the summary without the badge. With 0 repetitions and 0
        // NTs the whole block is hidden, even if frequent repetitions exist.
        if (total_stat.getRepetitionsCount() > 0 || total_stat.getNoTargetCount() > 0) {
            if (total_stat.getRepetitionsCount() + frequentRepetitionsCount > 0) {
                repetitionsBadgeTextView.setVisibility(View.VISIBLE);
                repetitionsBadgeValueTextView.setVisibility(View.VISIBLE);
                repetitionsBadgeValueTextView.setText(String.valueOf(total_stat.getRepetitionsCount() + frequentRepetitionsCount));
            } else {
                repetitionsBadgeTextView.setVisibility(View.GONE);
                repetitionsBadgeValueTextView.setVisibility(View.GONE);
            }

            repetitionsSummaryLayout.setVisibility(View.VISIBLE);

            // equals_integer is a format string that takes one integer, used for the total,
            // repetition and NT rows.
            String eq = getString(R.string.equals_integer);
            totValueTextView.setText(String.format(eq, total_stat.getTotCount()));
            repetitionsValueTextView.setText(String.format(eq, total_stat.getRepetitionsCount() + frequentRepetitionsCount));
            ntValueTextView.setText(String.format(eq, total_stat.getNoTargetCount()));

            convertNTTextView.setVisibility(View.VISIBLE);
            restoreRepetitionsTextView.setVisibility(View.VISIBLE);

        } else {
            repetitionsBadgeTextView.setVisibility(View.GONE);
            repetitionsBadgeValueTextView.setVisibility(View.GONE);
            repetitionsSummaryLayout.setVisibility(View.GONE);

            convertNTTextView.setVisibility(View.GONE);
            restoreRepetitionsTextView.setVisibility(View.GONE);
        }

        // Time and date both come from createdAt in milliseconds, so createdAt must not be null.
        hourTextView.setText(getString(R.string.hours, GenericUtils.getHourFormat(series.getCreatedAt().getTime())));
        dateSeriesTextView.setText(GenericUtils.getVerboseDateFormat(series.getCreatedAt().getTime()));

        // A series without a category is labelled as IOT_MADE, with the series number.
        if (series.getCategory() != null) {
            seriesNumTextView.setText(SerieCategoryType.getDisplayName(this, series.getCategory(), String.valueOf(serieNum)));
        } else {
            seriesNumTextView.setText(SerieCategoryType.getDisplayName(this, SerieCategoryType.IOT_MADE, String.valueOf(serieNum)));
        }

        disciplineTextView.setText(SpecialtyType.getDisplayName(this, series.getSpecialty(), series.getCompakSpecialtyCode()));

        if (series.getSpecialty() == null) {
            seriesTypeTextView.setText("");
        } else {
            // SKEET shows the message for its mode code, or an empty string when the mode id is
            // not in the cache. COMPAK hides the type label. Other specialties show the scheme
            // text or an empty string. The change-type button is hidden only for SKEET and COMPAK.
            switch(series.getSpecialty()) {
                case SKEET:
                    SpecialtyModeDescriptionModel modeMap = runtimeStorageManager.getModesForModeId().get(series.getModeId());

                    if (modeMap == null) {
                        seriesTypeTextView.setText("");
                    } else {
                        String curModeCode = modeMap.getModeCode();
                        seriesTypeTextView.setText(GenericUtils.getModeMessageFromCode(this, curModeCode));
                    }

                    changeSeriesTypeImageButton.setVisibility(View.GONE);
                    break;
                case COMPAK:
                    seriesTypeTextView.setVisibility(View.GONE);
                    changeSeriesTypeImageButton.setVisibility(View.GONE);
                    break;
                default:
                    if(series.getScheme() != null) {
                        String scheme = series.getScheme();
                        seriesTypeTextView.setText(scheme);
                    } else {
                        seriesTypeTextView.setText("");
                    }
                    break;
            }
        }

        seriesModeTextView.setText(CompetitionType.getDisplayName(this, series.getCompetition()));

        // Competition series show the competition info text and hide the plain info text and the
        // bottom info card; the other competition types do the opposite.
        if (series.getCompetition() == CompetitionType.COMPETITION) {
            infoTextView.setVisibility(View.GONE);
            infoCompetitionTextView.setVisibility(View.VISIBLE);
            bottomInfoCard.setVisibility(View.GONE);
        } else {
            infoTextView.setVisibility(View.VISIBLE);
            infoCompetitionTextView.setVisibility(View.GONE);
            bottomInfoCard.setVisibility(View.VISIBLE);
        }

        // The field number is hidden when it is null or its text is empty; otherwise it is shown
        // through the field string.
        if((series.getField() == null || !GenericUtils.stringIsNotEmpty(String.valueOf(series.getField())))){
            fieldNumTextView.setVisibility(View.GONE);
        }else {
            fieldNumTextView.setText(getString(R.string.field, String.valueOf(series.getField())));
        }
    }

    /**
     * Passes the bars, the mode id and a flag set when the series has at least one repetition.
     */
    protected void setBarData() {
        seriesBarChart.setData(series.getBarsData(), series.getModeId(), total_stat.getRepetitionsCount() > 0);
    }

    /**
     * Read-only screens get fixed single-item spinners; the user's own series get the full
     * equipment lists with listeners that update the server.
     */
    protected void setupEquipment(SerieResponseModel.EquipmentSetup equipmentSetup) {

        if (isTrainedActivity()) {
            setupEquipmentReadOnly(equipmentSetup);
        } else {
            setupConfigurationEquipment(equipmentSetup);
        }
    }

    /**
     * A null setup is replaced by an empty one. Each spinner gets a one-item list holding either
     * the setup value or a blank placeholder, and plain ArrayAdapters are used with no listeners
     * attached, so nothing can be sent to the server from here.
     */
    private void setupEquipmentReadOnly(SerieResponseModel.EquipmentSetup equipmentSetup) {
        if (equipmentSetup == null) equipmentSetup = new SerieResponseModel.EquipmentSetup();
        this.equipmentSetup = equipmentSetup;

        lensContainer.setVisibility(View.VISIBLE);

        // placeholder item shown when an equipment is not set
        ShootingEquipment temporaryDummyEquipment = new ShootingEquipment();
        temporaryDummyEquipment.setEquipment_brand("");
        temporaryDummyEquipment.setId(-1L);

        //lens equip
        Lens temporaryDummyLens = new Lens();
        temporaryDummyLens.setCustom_lens_name("");

        temporaryDummyEquipment.setId(-1L);

        LinkedList<Object> ammoList = new LinkedList<>();
        if (equipmentSetup.getSetupAmmo() != null) {
            ammoList.add(equipmentSetup.getSetupAmmo());
        } else {
            ammoList.addFirst(temporaryDummyEquipment);
        }

        LinkedList<Object> rifleList = new LinkedList<>();
        if (equipmentSetup.getSetupRifle() != null) {
            rifleList.add(equipmentSetup.getSetupRifle());
        } else {
            rifleList.addFirst(temporaryDummyEquipment);
        }

        LinkedList<Object> glassesList = new LinkedList<>();
        if (equipmentSetup.getSetupGlasses() != null) {
            glassesList.add(equipmentSetup.getSetupGlasses());
        } else {
            glassesList.addFirst(temporaryDummyEquipment);
        }

        LinkedList<Lens> lensesList = new LinkedList<>();
        if (equipmentSetup.getSetupLens() != null) {
            lensesList.add(equipmentSetup.getSetupLens());
        }else {
            lensesList.addFirst(temporaryDummyLens);
        }

        ArrayAdapter<Object> myAdapter3 = new ArrayAdapter<Object>(this, R.layout.spinner_item, ammoList);
        myAdapter3.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerAmmo.setAdapter(myAdapter3);

        ArrayAdapter<Object> myAdapter = new ArrayAdapter<Object>(this, R.layout.spinner_item, rifleList);
        myAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerShotGun.setAdapter(myAdapter);

        ArrayAdapter<Object> myAdapter2 = new ArrayAdapter<Object>(this, R.layout.spinner_item, glassesList);
        myAdapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerGlasses.setAdapter(myAdapter2);

        ArrayAdapter<Lens> myAdapterLens = new ArrayAdapter<Lens>(this, R.layout.spinner_item, lensesList);
        myAdapterLens.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerLens.setAdapter(myAdapterLens);
    }

    private void setupConfigurationEquipment(SerieResponseModel.EquipmentSetup equipmentSetup) {
        // A null setup is replaced by an empty one. All four event counts are reset and a new lens
        // list is created, because new listeners are attached below and their first event must
        // again be skipped.
        if (equipmentSetup == null) equipmentSetup = new SerieResponseModel.EquipmentSetup();

        spinGlassInit = 0;
        spinRifleInit = 0;
        spinAmmoInit = 0;
        spinLensInit = 0;
        this.lens = new LinkedList<>();


        // read and populate the spinners
        ShootingEquipment temporaryDummyEquipment = new ShootingEquipment();
        temporaryDummyEquipment.setEquipment_brand(getString(R.string.select_equipment));
        temporaryDummyEquipment.setId(-1L);

        lens.addFirst(dum_conf);

        // Each list is a copy of the cached equipment of that type with the placeholder inserted
        // at index 0, so cached position n appears at spinner position n + 1.
        LinkedList ammoList = new LinkedList<>(runtimeStorageManager.getEquipment(EquipmentType.AMMO));
        ammoList.addFirst(temporaryDummyEquipment);

        LinkedList rifleList = new LinkedList<>(runtimeStorageManager.getEquipment(EquipmentType.RIFLE));
        rifleList.addFirst(temporaryDummyEquipment);

        LinkedList glassesList = new LinkedList<>(runtimeStorageManager.getEquipment(EquipmentType.GLASSES));
        glassesList.addFirst(temporaryDummyEquipment);

        SpinnerAdapter ammoAdapter = new SpinnerAdapter<>(this, R.layout.spinner_item, ammoList);
        ammoAdapter.setFooterEnabled(false);
        ammoAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerAmmo.setAdapter(ammoAdapter);

        SpinnerAdapter rifleAdapter = new SpinnerAdapter<>(this, R.layout.spinner_item, rifleList);
        rifleAdapter.setFooterEnabled(false);
        rifleAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerShotGun.setAdapter(rifleAdapter);

        SpinnerAdapter glassesAdapter = new SpinnerAdapter<>(this, R.layout.spinner_item, glassesList);
        glassesAdapter.setFooterEnabled(false);
        glassesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerGlasses.setAdapter(glassesAdapter);

        SpinnerAdapter lensAdapter = new SpinnerAdapter<>(this, R.layout.spinner_item, lens);
        lensAdapter.setFooterEnabled(false);
        lensAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerLens.setAdapter(lensAdapter);

        //find the index
        rifle_index = runtimeStorageManager.getEquipmentIndexById(rifleList, equipmentSetup.getSetupRifle().getId());
        ammo_index = runtimeStorageManager.getEquipmentIndexById(ammoList, equipmentSetup.getSetupAmmo().getId());
        glasses_index = runtimeStorageManager.getEquipmentIndexById(glassesList, equipmentSetup.getSetupGlasses().getId());
        lens_index = 0;

        if (rifle_index != null) {
            spinnerShotGun.setSelection(rifle_index);
        } else {
            // When the setup rifle is not in the list but has both brand and model, it is appended
            // and selected. For example, [placeholder, R1, R2] becomes [placeholder, R1, R2,
            // setup] with position 3. Without brand or model, no position is confirmed and the
            // spinner stays on its default selection.
            ShootingEquipment seEquipment = new ShootingEquipment(equipmentSetup.getSetupRifle());
            if (seEquipment.getBrand() != null && seEquipment.getModel() != null) {
                rifleList.add(seEquipment);
                rifleAdapter.notifyDataSetChanged();
                rifle_index = rifleList.indexOf(seEquipment);
                spinnerShotGun.setSelection(rifleList.indexOf(seEquipment));
            }
        }
        if (ammo_index != null) {
            spinnerAmmo.setSelection(ammo_index);
        } else {
            ShootingEquipment seEquipment = new ShootingEquipment(equipmentSetup.getSetupAmmo());
            if (seEquipment.getBrand() != null && seEquipment.getModel() != null) {
                ammoList.add(seEquipment);
                ammoAdapter.notifyDataSetChanged();
                ammo_index = ammoList.indexOf(seEquipment);
                spinnerAmmo.setSelection(ammoList.indexOf(seEquipment));
            }
        }
        // Glasses found at position 0 mean no glasses are set, so the lens row is hidden.
        // Otherwise the lens list is filled for the selected glasses and the setup lens is
        // preselected by its custom lens id.
        if (glasses_index != null) {
            spinnerGlasses.setSelection(glasses_index);
            lensContainer.setVisibility(View.VISIBLE);
             Long remoteId = null;
            if (glasses_index != 0) {
                if (equipmentSetup.getSetupLens() != null)
                    remoteId = equipmentSetup.getSetupLens().getCustom_lens_id();
                updateLensSpinnerList(((ShootingEquipment)spinnerGlasses.getSelectedItem()).getId(), remoteId);
            } else {
                lensContainer.setVisibility(View.GONE);
            }
        } else {
            // Glasses not in the cache are appended like the rifle and the ammo, then the lens
            // list is built for them. Without brand or model, the lens row is hidden.
            ShootingEquipment seEquipment = new ShootingEquipment(equipmentSetup.getSetupGlasses());
            if (seEquipment.getBrand() != null && seEquipment.getModel() != null) {
                lensContainer.setVisibility(View.VISIBLE);
                glassesList.add(seEquipment);
                glassesAdapter.notifyDataSetChanged();
                glasses_index = glassesList.indexOf(seEquipment);
                spinnerGlasses.setSelection(glassesList.indexOf(seEquipment));
                    Long remoteId = null;
                if (equipmentSetup.getSetupLens() != null)
                    remoteId = equipmentSetup.getSetupLens().getCustom_lens_id();
                updateLensSpinnerList(((ShootingEquipment)spinnerGlasses.getSelectedItem()).getId(), remoteId);
            } else {
                lensContainer.setVisibility(View.GONE);
            }
        }

        // SET LISTENERS FOR SPINNERS
        // the first selection event of each spinner comes from the setup above and is skipped
        spinnerLens.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                // Position 0 clears the lens on the server with -1. Any other position is sent
                // only when it differs from the confirmed lens_index, which avoids requests caused
                // by updateLensSpinnerList selecting the confirmed lens.
                spinLensInit ++;
                if (spinLensInit > 1) {
                    LogUtils.LOGD("XLOGGER", "lensIndex: " + lens_index);
                    if (position == 0) {
                        LogUtils.LOGD("XLOGGER", "lens set to zero");
                        setDefaultEquipForSerie(series.getSessionId(), -1L, EquipmentType.LENS, position);
                    } else if (lens_index != null && position != lens_index) {
                        LogUtils.LOGD("XLOGGER", "lens CHANGED");
                        setDefaultEquipForSerie(series.getSessionId(), ((Lens)spinnerLens.getSelectedItem()).getCustom_lens_id(), EquipmentType.LENS, position);
                    }
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parentView) {

            }
        });

        spinnerAmmo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                // Same rules as for the lens: position 0 clears the ammo, and a different non-zero
                // position sends the selected item's id. Nothing is sent while ammo_index is null.
                spinAmmoInit++;
                if (spinAmmoInit > 1) {
                    if (position == 0) {
                        LogUtils.LOGD("XLOGGER", "ammo set to zero");
                        setDefaultEquipForSerie(series.getSessionId(), -1L, EquipmentType.AMMO, position);
                    } else if (ammo_index != null && position != ammo_index) {
                        LogUtils.LOGD("XLOGGER", "ammo CHANGED");
                        setDefaultEquipForSerie(series.getSessionId(), ((ShootingEquipment)spinnerAmmo.getSelectedItem()).getId(), EquipmentType.AMMO, position);
                    }
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parentView) {

            }
        });

        spinnerShotGun.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                // Same rules for the rifle; nothing is sent for a non-zero position while
                // rifle_index is null.
                spinRifleInit++;
                if (spinRifleInit > 1) {
                    if (position == 0) {
                        LogUtils.LOGD("XLOGGER", "rifle set to zero");
                        setDefaultEquipForSerie(series.getSessionId(), -1L, EquipmentType.RIFLE, position);
                    } else if (rifle_index != null && position != rifle_index) {
                        LogUtils.LOGD("XLOGGER", "rifle CHANGED");
                        setDefaultEquipForSerie(series.getSessionId(), ((ShootingEquipment)spinnerShotGun.getSelectedItem()).getId(), EquipmentType.RIFLE, position);
                    }
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
                LogUtils.LOGD("XLOGGER", "nothing SELECTED");
            }
        });

        spinnerGlasses.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                LogUtils.LOGD("XLOGGER", "click glasses");
                // Position 0 hides the lens row and clears the glasses. A non-zero position shows
                // the lens row only when glasses_index is set, and sends the change only if the
                // position differs from it. The lens list itself is rebuilt in updateSpinnerData
                // after the server confirms.
                spinGlassInit++;
                if (spinGlassInit > 1) {
                    if (position == 0) {
                        lensContainer.setVisibility(View.GONE);
                        LogUtils.LOGD("XLOGGER", "glass set to zero");
                        setDefaultEquipForSerie(series.getSessionId(), -1L, EquipmentType.GLASSES, position);
                    } else {
                        if (glasses_index != null) {
                            lensContainer.setVisibility(View.VISIBLE);
                            LogUtils.LOGD("XLOGGER", "glasses not changed");
                            if (position != glasses_index) {
                                LogUtils.LOGD("XLOGGER", "glass CHANGED");
                                setDefaultEquipForSerie(series.getSessionId(), ((ShootingEquipment)spinnerGlasses.getSelectedItem()).getId(), EquipmentType.GLASSES, position);
                            }
                        }
                    }
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
                LogUtils.LOGD("XLOGGER", "glasses nothing changed");
                // Keeps the lens row visible while real glasses are still selected.
                if (spinnerGlasses.getSelectedItemPosition() != 0) {
                    lensContainer.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Shows the refresh spinner and then runs the chosen repository action on a new thread. Every
     * action shares the same kind of observer, so success reloads the series and failure shows the
     * matching error.
     */
    private void startBottomButtonsAPICall(ButtonsEnum buttonsEnum, Long serieId) {
        setRefreshing(true);
        switch(buttonsEnum) {
            case CONVERT_NT:
                seriesShotEditRepo.convertNTAsync(serieId)
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(generateObserverForActionsToDoAfterShotEdit());
                break;
            case CONVERT_REP:
                seriesShotEditRepo.resetRepetitionsAsync(serieId)
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(generateObserverForActionsToDoAfterShotEdit());
                break;
            case RESET:
                seriesShotEditRepo.resetOriginalDataAsync(serieId)
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(generateObserverForActionsToDoAfterShotEdit());
                break;
            case CONVERT_SKEET_MODE:
                seriesShotEditRepo.convertSkeetModeAsync(serieId)
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(generateObserverForActionsToDoAfterShotEdit());
                break;
            default:
                break;

        }
    }

    /**
     * specialties specific abstract methods
     */

    abstract void getSeriesDetailFromServer(Long id, int num, SpecialtyType type);

    /**
     * Builds the specialty's bar chart; it is called in onCreate before the first load starts.
     */
    protected abstract void createSeriesBarChart();

    abstract void setTableData();

    /**
     * Takes the general series response, the trajectories response and a visibility value for the
     * trajectory views.
     */
    abstract void updateData(GeneralSeriesResponseModel resp, TrajectoriesSeriesResponseModel trajectoriesSeriesResponseModel, int trajectoryVisibility);

    /**
     * Builds the expanded state of each table row: a row is expanded when the user
     * asked to expand repetitions or NTs and the matching pull has them.
     */
    protected Map<Integer, Boolean> createExpandedRowStatus() {
        // Keys that have no pull in the series are left out, and a mode id missing from the cache
        // gives an empty map.
        Map<Integer, Boolean> statuses = new HashMap<>();

        boolean forceExpandRepetitions = Session.getInstance(this).isExpandRepetitionsEnabled();
        boolean forceExpandNTs = Session.getInstance(this).isExpandNTsEnabled();

        RuntimeStorageManager storageManager = RuntimeStorageManager.getInstance();
        SpecialtyModeDescriptionModel modeData = storageManager.getModesForModeId().get(series.getModeId());

        if (modeData != null) {
            Map<Integer, ModeDescriptionModel> modeDescription = modeData.getModeDescription();
            Map<Integer, Pull> bars = series.getPulls();

            for (Map.Entry<Integer, ModeDescriptionModel> entry : modeDescription.entrySet()) {
                Pull pull = bars.get(entry.getKey());

                if (pull != null) {
                    boolean isVisible = true;

                    // For example, with expand repetitions on and expand NTs off, a pull with
                    // repetitions maps to true and a pull with only NTs maps to false.
                    if ((forceExpandRepetitions && pull.hasRepetitions()) ||
                            (forceExpandNTs && pull.hasNoTargets())) {
                        isVisible = false;
                    }

                    statuses.put(entry.getKey(), !isVisible);
                }
            }
        }

        return statuses;
    }

    /**
     * Toggles the table container and switches the button text between its hide and expand
     * strings.
     */
    private void expandTable() {
        if (this.tableLayoutContainer.getVisibility() == View.GONE) {
            this.tableLayoutContainer.setVisibility(View.VISIBLE);
            this.expandTableButtonTextView.setText(getString(R.string.hide_table_series_details));
        } else {
            this.tableLayoutContainer.setVisibility(View.GONE);
            this.expandTableButtonTextView.setText(getString(R.string.expand_table_series_details));
        }
    }

    @Override
    public void onClayEdited(Clay clay) {
        // Called by the shot edit dialog; the edit is sent to the server and the series is
        // reloaded on success.
        editClay(clay);
    }

    @Override
    public void onClayReset(final Integer pullIndex, final boolean keepTimeValue,
        final boolean keepNtValue, final boolean keepDistValue, final boolean keepCentralizVal) {
            // Forwards the pull index and the keep flags chosen in the dialog to the restore
            // request.
            restoreShot(pullIndex, keepTimeValue, keepNtValue, keepDistValue, keepCentralizVal);
    }

    /**
     * Shows the refresh spinner, sends the edited shot on a new thread and handles the result on
     * the main thread.
     */
    private void editClay(Clay clay) {
        setRefreshing(true);
        seriesShotEditRepo.editShotAsync(clay)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(generateObserverForActionsToDoAfterShotEdit());
    }

    /**
     * The four flags are passed through unchanged to the repository together with the pull index.
     */
    private void restoreShot(final Integer pullIndex, final boolean keepTimeValue,
            final boolean keepNtValue, final boolean keepDistValue, final boolean keepCentralizVal) {

        setRefreshing(true);
        seriesShotEditRepo.restoreShotAsync(pullIndex,
                keepTimeValue, keepNtValue, keepDistValue, keepCentralizVal)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(generateObserverForActionsToDoAfterShotEdit());
    }

    /**
     * A new observer is returned on every call because a DisposableCompletableObserver can be
     * subscribed only once. Success stops the spinner and reloads using the series' own session
     * id. Errors stop the spinner and then log out on AuthException, show the internet message on
     * NetworkException, or show the server message otherwise.
     */
    protected DisposableCompletableObserver generateObserverForActionsToDoAfterShotEdit() {
        return new DisposableCompletableObserver() {
            @Override
            public void onComplete() {
                setRefreshing(false);
                getSeriesDetailFromServer(series.getSessionId(), serieNum, specialtyType);
            }

            @Override
            public void onError(Throwable e) {
                setRefreshing(false);
                if (e instanceof AuthException) {
                    Session.getInstance(AbstractSeriesDetailActivity.this).requestLogout(AbstractSeriesDetailActivity.this);
                } else if (e instanceof NetworkException) {
                    SnackBarHelper.show(AbstractSeriesDetailActivity.this, coordinatorLayout,
                            AbstractSeriesDetailActivity.this.getString(R.string.error_internet));
                } else {
                    SnackBarHelper.show(AbstractSeriesDetailActivity.this, coordinatorLayout,
                            AbstractSeriesDetailActivity.this.getString(R.string.error_server));
                }
            }
        };
    }
}
