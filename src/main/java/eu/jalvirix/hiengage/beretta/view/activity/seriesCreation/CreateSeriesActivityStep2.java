/*
 * Final review step of creating a hand-made series. The HandMadeSeries passed in EXTRA_SERIES_KEY
 * is turned into a Series, which feeds the summary header, a bar chart chosen by specialty and a
 * shot table. Shot edits come back through the OnEditShotListener callbacks, which change clays in
 * the series and call refreshData to redraw all three sections. The confirm button and the
 * save-or-exit dialog both lead to requestSeriesCreation, which sends a request built from both
 * objects and reports the outcome with a success dialog or a snackbar. The saved flag decides
 * whether back asks to save first or simply leaves.
 */
package eu.jalvirix.hiengage.beretta.view.activity.seriesCreation;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;

import com.tooltip.Tooltip;

import eu.jalvirix.hiengage.beretta.R;
import eu.jalvirix.hiengage.beretta.auth.Session;
import eu.jalvirix.hiengage.beretta.model.data.Clay;
import eu.jalvirix.hiengage.beretta.model.data.CompetitionType;
import eu.jalvirix.hiengage.beretta.model.data.HandMadeSeries;
import eu.jalvirix.hiengage.beretta.model.data.SerieCategoryType;
import eu.jalvirix.hiengage.beretta.model.data.Series;
import eu.jalvirix.hiengage.beretta.model.data.Shot;
import eu.jalvirix.hiengage.beretta.model.data.ShotDirection;
import eu.jalvirix.hiengage.beretta.model.data.SpecialtyModeDescriptionModel;
import eu.jalvirix.hiengage.beretta.model.data.SpecialtyType;
import eu.jalvirix.hiengage.beretta.model.data.factory.HandMadeSeriesRequestFactory;
import eu.jalvirix.hiengage.beretta.model.data.factory.SeriesFactory;
import eu.jalvirix.hiengage.beretta.model.remote.APIExceptions.AuthException;
import eu.jalvirix.hiengage.beretta.model.remote.APIExceptions.NetworkException;
import eu.jalvirix.hiengage.beretta.model.remote.repo.SeriesRepo;
import eu.jalvirix.hiengage.beretta.model.remote.request.HandMadeSeriesRequestModel;
import eu.jalvirix.hiengage.beretta.utils.AnalyticsManager;
import eu.jalvirix.hiengage.beretta.utils.ChartUtils;
import eu.jalvirix.hiengage.beretta.utils.GenericUtils;
import eu.jalvirix.hiengage.beretta.utils.RuntimeStorageManager;
import eu.jalvirix.hiengage.beretta.utils.SnackBarHelper;
import eu.jalvirix.hiengage.beretta.view.activity.AbstractDrawerActivity;
import eu.jalvirix.hiengage.beretta.view.activity.DashActivity;
import eu.jalvirix.hiengage.beretta.view.chart.seriesBar.BaseSeriesBarChart;
import eu.jalvirix.hiengage.beretta.view.chart.seriesBar.SkeetSeriesBarChart;
import eu.jalvirix.hiengage.beretta.view.chart.seriesBar.TrapSeriesBarChart;
import eu.jalvirix.hiengage.beretta.view.dialog.SaveToExitDialog;
import eu.jalvirix.hiengage.beretta.view.dialog.shotEdit.EditBaseShotDialog;
import eu.jalvirix.hiengage.beretta.view.table.TableHelperFactory;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableCompletableObserver;
import io.reactivex.schedulers.Schedulers;

public class CreateSeriesActivityStep2 extends AbstractDrawerActivity implements EditBaseShotDialog.OnEditShotListener {

    /**
     * Key of the Parcelable HandMadeSeries extra read in onCreate.
     */
    public static final String EXTRA_SERIES_KEY = "EXTRA_SERIES_KEY";


    /**
     * UI References
     */
    CoordinatorLayout coordinatorLayout;

    LinearLayout barChart;

    LinearLayout barChartContainer;

    TableLayout tableLayout;

    TextView seriesNumTextView;

    TextView seriesIdTextView;

    TextView disciplineTextView;

    /**
     * Despite its name, this shows the number of positive shots, not an average.
     */
    TextView seriesAvgTextView;
    TextView dateSeriesTextView;

    // Hand Made series
    TextView seriesTypeTextView;

    TextView fieldNumTextView;

    TextView hourTextView;

    ImageView gridImageView;

    ImageView temperatureImageView;
    ImageView humidityImageView;

    TextView seriesModeTextView;

    TextView temperatureTextView;

    TextView humidityTextView;

    ImageView weatherImageView;

    View weatherDivider;

    View humidityDivider;

    RelativeLayout settingsParent;

    TextView toolbarTitle;

    ImageView helpButton;

    /**
     * A trap chart for DEFAULT, TRAP and UNIVERSAL_TRAP, and a skeet chart for SKEET. It is chosen
     * once in onCreate from the series specialty.
     */
    BaseSeriesBarChart seriesBarChart;

    /**
     * Default variables
     */
    private boolean saved = false;

    private SeriesRepo seriesRepo;

    /**
     * Working series built from handMadeSeries. Clay edits are applied to this object, while the
     * scheme name and field name shown on screen are still read from handMadeSeries.
     */
    private Series series;

    private HandMadeSeries handMadeSeries;

    /**
     * Indeterminate spinner shown while the creation request runs.
     */
    private ProgressDialog progressDialog;

    private AnalyticsManager analyticsManager;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_serie_step_2);
        findViewsByIds();
        setViewsListeners();
        analyticsManager = AnalyticsManager.getInstance(this);

        progressDialog = new ProgressDialog(this);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(getString(R.string.waiting));
        seriesRepo = SeriesRepo.getInstance(this);
        toolbarTitle.setText(getString(R.string.create_session_2));

        handMadeSeries = getIntent().getParcelableExtra(EXTRA_SERIES_KEY);

        // The request factory later receives both this series and the original handMadeSeries, so
        // both must stay available for the whole activity.
        series = SeriesFactory.createHandmadeSeries(handMadeSeries);


        switch (series.getSpecialty()) {
            case DEFAULT:
            case TRAP:
            case UNIVERSAL_TRAP:
                seriesBarChart = new TrapSeriesBarChart(barChartContainer);
                break;
            case SKEET:
                seriesBarChart = new SkeetSeriesBarChart(barChartContainer);
                break;
        }

        // Populate the UI
        updateData();
    }

    protected void onResume() {
        super.onResume();
        // settingsParent is hidden each time the screen resumes.
        settingsParent.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onBackPressed() {
        // saved starts false, so leaving before a successful save always opens the save-or-exit
        // dialog. After a success it stays true until the success dialog's OK clears it.
        if(!saved) {
            showSaveDataAlert();
        }else {
            super.onBackPressed();
        }
    }

    private void setViewsListeners() {
        findViewById(R.id.fab).setOnClickListener(v -> onClickConfirm());
        findViewById(R.id.helpButton).setOnClickListener(v -> onHelpClicked());
    }

    /**
     * The button only asks for confirmation. Nothing is sent until OK is chosen in that dialog.
     */
    void onClickConfirm() {
        showConfirmationDialog();
    }

    void onHelpClicked() {

        // The tooltip sits below the help button with the step's explanation, and it is dismissed
        // on click and cancelable.
        Tooltip tooltip = new Tooltip.Builder(helpButton)
                .setText(getString(R.string.serie_creation_step_2_info))
                .setCancelable(true)
                .setDismissOnClick(true)
                .setCornerRadius(10)
                .setGravity(Gravity.BOTTOM)
                .setTextColor(ContextCompat.getColor(this, R.color.colorWhite))
                .setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary))
                .show();
    }

    private void findViewsByIds() {


        coordinatorLayout = findViewById(R.id.coordinatorLayout);
        barChart = findViewById(R.id.barChart);

        barChartContainer = findViewById(R.id.barChartContainer);
        tableLayout = findViewById(R.id.tableLayout);
        seriesNumTextView = findViewById(R.id.seriesNumTextView);
        seriesIdTextView = findViewById(R.id.seriesIdTextView);
        disciplineTextView = findViewById(R.id.disciplineTextView);
        seriesAvgTextView = findViewById(R.id.seriesAvgTextView);
        seriesTypeTextView = findViewById(R.id.seriesTypeTextView);
        seriesModeTextView = findViewById(R.id.seriesModeTextView);
        fieldNumTextView = findViewById(R.id.fieldNumTextView);
        hourTextView = findViewById(R.id.hourTextView);
        gridImageView = findViewById(R.id.gridImageView);
        dateSeriesTextView = findViewById(R.id.dateSeriesTextView);

        weatherImageView = findViewById(R.id.weatherImageView);
        temperatureTextView = findViewById(R.id.temperatureTextView);
        temperatureImageView = findViewById(R.id.temperatureImageView);
        humidityImageView = findViewById(R.id.humidityImageView);
        weatherDivider = findViewById(R.id.weatherDivider);
        humidityDivider = findViewById(R.id.humidityDivider);
        humidityTextView = findViewById(R.id.humidityTextView);

        settingsParent = findViewById(R.id.settingsParent);

        toolbarTitle = findViewById(R.id.toolbarTitle);
        helpButton = findViewById(R.id.helpButton);
    }

    private void showProgressDialog(boolean shouldShow) {
        // Posted to the UI thread so this can be called from any thread. The request callbacks
        // already arrive on the main thread.
        this.runOnUiThread(() -> {
            if (shouldShow) {
                progressDialog.show();
            } else {
                progressDialog.dismiss();
            }
        });
    }

    private void showConfirmationDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // OK sends the series, and cancel only closes the dialog.
        builder.setPositiveButton(R.string.ok, (dialog, which) -> requestSeriesCreation());
        builder.setNegativeButton(R.string.cancel, (dialog, which) -> dialog.dismiss());
        builder.setTitle(getString(R.string.message_title_information));
        builder.setMessage(getString(R.string.confirm_serie_creation));
        AlertDialog alert = builder.create();
        alert.show();
    }

    private void requestSeriesCreation() {
        showProgressDialog(true);
        // The request combines the original hand-made data with the current series, including any
        // clay edits made on this screen.
        HandMadeSeriesRequestModel requestModel = HandMadeSeriesRequestFactory.createHandMadeSeriesRequest(handMadeSeries, series);

        // The call runs on a new thread, and its callbacks run on the main thread, so they can
        // show dialogs and snackbars directly.
        seriesRepo.createHandmadeSeries(requestModel)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableCompletableObserver() {
                    @Override
                    public void onComplete() {
                        // Analytics is recorded only after the server confirms the creation.
                        analyticsManager.trackHandMadeSerieCreationEvent(series);
                        showProgressDialog(false);
                        showSuccessDialog();
                    }

                    @Override
                    public void onError(Throwable e) {
                        showProgressDialog(false);

                        // An auth failure asks Session to log out. Network and other failures keep
                        // the user on this screen with a snackbar, so the series can be sent
                        // again.
                        if (e instanceof AuthException) {
                            Session.getInstance(CreateSeriesActivityStep2.this).requestLogout(CreateSeriesActivityStep2.this);
                        } else if (e instanceof NetworkException) {
                            SnackBarHelper.show(CreateSeriesActivityStep2.this, coordinatorLayout, getString(R.string.error_internet));
                        } else {
                            SnackBarHelper.show(CreateSeriesActivityStep2.this, coordinatorLayout, getString(R.string.error_server));
                        }
                    }
                });
    }

    /**
     * Save runs the same creation request as the confirm button. Exit finishes the activity
     * without sending the series.
     */
    private void showSaveDataAlert() {
        // Save/exit/resume panel
        SaveToExitDialog saveDialog = new SaveToExitDialog(this,
                (dialog, which) -> requestSeriesCreation(),
                (dialog, which) -> finish());
        saveDialog.show();
    }

    private void showSuccessDialog() {
        runOnUiThread(() -> {
            // Marks the series as sent, so onBackPressed no longer offers to save it while the
            // data is unchanged.
            saved = true;
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setPositiveButton(R.string.ok, (dialog, which) -> {
                // Continuing clears the flag and redraws, so leaving afterwards asks to save
                // again.
                saved = false;
                refreshData();
            });
            // Exit opens the dashboard with addClearTaskFlag applied. finish is not called in this
            // path.
            builder.setNegativeButton(R.string.exit, (dialog, which) -> finishCreation());
            builder.setTitle(getString(R.string.message_title_information));
            builder.setMessage(getString(R.string.handmade_serie_created));
            AlertDialog alert = builder.create();
            alert.show();
        });
    }

    private void finishCreation() {
        Intent dashIntent = new Intent(this, DashActivity.class);
        addClearTaskFlag(dashIntent);
        startActivity(dashIntent);
    }

    private void setSeriesData() {

        // Weather needs both a weather object and an OpenWeather id. Otherwise the icon and its
        // divider are removed from the layout.
        if (series.getWeather() != null && series.getWeather().getOpenWeatherId() != null) {
            // Weather image
            weatherImageView.setImageDrawable(GenericUtils.getWeatherImage(this, series.getWeather().getOpenWeatherId()));
        }  else {
            // Hide weather if not present
            weatherImageView.setVisibility(View.GONE);
            weatherDivider.setVisibility(View.GONE);
        }

        // Temperature and humidity always show a dash placeholder on this screen, and the series
        // id row is hidden.
        temperatureTextView.setText(" - ");
        humidityTextView.setText(" - ");
        seriesIdTextView.setVisibility(View.GONE);

        // Number of positive shots
        seriesAvgTextView.setText(String.valueOf(series.getPositiveShotsNumber()));

        // Format time
        hourTextView.setText(getString(R.string.hours, GenericUtils.getHourFormat(series.getCreatedAt().getTime())));

        // Format date
        dateSeriesTextView.setText(GenericUtils.getVerboseDateFormat(series.getCreatedAt().getTime()));

        // Always a hand made series here
        seriesNumTextView.setText(SerieCategoryType.getDisplayName(this, SerieCategoryType.HAND_MADE, ""));

        // The compak specialty code is passed along so the discipline name can depend on it.
        disciplineTextView.setText(SpecialtyType.getDisplayName(this, series.getSpecialty(), series.getCompakSpecialtyCode()));

        // Skeet series show the mode, other specialties the scheme name
        if (series.getSpecialty() == null) {
            seriesTypeTextView.setText("");
        } else if (series.getSpecialty() == SpecialtyType.SKEET) {
            // Skeet text comes from the mode stored in RuntimeStorageManager under the series mode
            // id. If that id has no entry, the text is left blank.
            SpecialtyModeDescriptionModel seriesMode = RuntimeStorageManager.getInstance()
                    .getModesForModeId()
                    .get(series.getModeId());

            if (seriesMode == null) {
                seriesTypeTextView.setText("");
            } else {
                String modeCode = seriesMode.getModeCode();
                seriesTypeTextView.setText(GenericUtils.getModeMessageFromCode(this, modeCode));
            }
        } else {
            // Other specialties show the hand-made scheme name, or a blank when it is null.
            seriesTypeTextView.setText(handMadeSeries.getSchemeName() != null ? handMadeSeries.getSchemeName() : "");
        }

        // Show series mode
        seriesModeTextView.setText(CompetitionType.getDisplayName(this, series.getCompetition()));

        // Show field
        if (series.getField() != null) {
            // The row is shown only when the series has a field. Its text uses the field name from
            // handMadeSeries.
            fieldNumTextView.setText(getString(R.string.field, String.valueOf(handMadeSeries.getFieldName())));
        } else {
            fieldNumTextView.setVisibility(View.GONE);
        }

        // Grid image for the specialty mode
        gridImageView.setImageDrawable(ChartUtils.getImageFromSpecialtyMode(this, series.getSpecialty(),
                series.getModeId()));

    }

    private void setBarData() {
        // The chart draws whatever getBarsData currently holds, and refreshData re-initialises
        // that data after each edit.
        seriesBarChart.setData(series.getBarsData(), series.getModeId(), false);
    }

    private void updateData() {
        // All three sections are redrawn together on the UI thread, so updateData can be called
        // from any thread.
        this.runOnUiThread(() -> {
            setSeriesData();
            setBarData();
            setTableData();
        });
    }


    private void setTableData() {
        // The factory picks a table helper by specialty and fills tableLayout from the current
        // series.
        TableHelperFactory.create(series.getSpecialty(), this, tableLayout, this, true, false, null)
                .setSeriesTableData(series, null, null);
    }

    private void refreshData() {
        // Bar data is re-initialised before redrawing because setBarData reads it back from the
        // series.
        series.initBarsData();
        updateData();
    }

    @Override
    public void onClayEdited(Clay clay) {
        editClay(clay);
    }

    @Override
    public void onClayReset(Integer clayId, boolean shouldResetResults, boolean shouldResetDirection, boolean telemetryCorrection, boolean shouldResetTrajectory) {
        // The clay id is forwarded to restoreShot together with only the results and direction
        // flags.
        restoreShot(clayId, shouldResetResults, shouldResetDirection);
    }


    private void restoreShot(int shotId, boolean shouldResetResults, boolean shouldResetDirection) {
        // Directions reset
        Clay clay = series.getClaysFromId(shotId);

        // An unknown id changes nothing, but the screen is still redrawn below.
        if (clay != null) {

            // Reset direction
            if (shouldResetDirection) {
                clay.setDirection(ShotDirection.DEFAULT);
            }


            // Reset results
            if (shouldResetResults) {
                // A results reset marks the first shot as hit and, when the clay has a second
                // shot, marks that one as missed.
                clay.getShot(1).setResult(Shot.Result.OK);
                if (clay.getShot(2) != null) clay.getShot(2).setResult(Shot.Result.MISSED);
                // The clay is written back into the series only in this results branch.
                series.replaceClay(clay.getId(), clay);
            }


        }

        refreshData();
    }

    private void editClay(Clay clay) {
        // The edited clay replaces the one with the same id in the series, and then all sections
        // are redrawn.
        series.replaceClay(clay.getId(), clay);
        refreshData();
    }

}
