/*
 * Shows a shooter's shot analysis for one specialty: overview plate counts, a daily stats chart,
 * hit and miss progress bars, a per-schema table and two trajectory charts. onCreate binds the
 * views and reads three things from the intent: the specialty, an optional trainee id and email,
 * and a Gson-encoded ShotInfo. It fills every widget with empty placeholders and then calls
 * getShotAnalysisData. That method zips four API requests built from the shared filter, specialty
 * and shotInfo, and hands the combined result to setShotAnalysisResponseData, which redraws each
 * section. A new fetch starts on pull-to-refresh, on a confirmed filter popup, on a shot
 * configuration chosen in the dialog, and in onResume when the filter differs from the one held.
 */
package eu.jalvirix.hiengage.beretta.activities;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.charts.LineChart;
import com.google.gson.Gson;
import com.tooltip.Tooltip;

import eu.jalvirix.hiengage.beretta.R;
import eu.jalvirix.hiengage.beretta.adapter.ShotAnalysisTableAdapter;
import eu.jalvirix.hiengage.beretta.auth.Session;
import eu.jalvirix.hiengage.beretta.factories.PASpecialtyFactory;
import eu.jalvirix.hiengage.beretta.models.CompetitionType;
import eu.jalvirix.hiengage.beretta.models.SchemaPlatformsRates;
import eu.jalvirix.hiengage.beretta.models.ShotInfo;
import eu.jalvirix.hiengage.beretta.models.SpecialtyType;
import eu.jalvirix.hiengage.beretta.models.TimeType;
import eu.jalvirix.hiengage.beretta.network.APIExceptions.AuthException;
import eu.jalvirix.hiengage.beretta.network.APIExceptions.NetworkException;
import eu.jalvirix.hiengage.beretta.network.BerettaAPI;
import eu.jalvirix.hiengage.beretta.network.PerformanceAssistantResponseModel;
import eu.jalvirix.hiengage.beretta.network.SchemaLocationsResponseModel;
import eu.jalvirix.hiengage.beretta.network.ShootingConfigurationsResponseModel;
import eu.jalvirix.hiengage.beretta.network.ShotAnalysisResponseModel;
import eu.jalvirix.hiengage.beretta.network.trajectories.TrajectoryPerformance;
import eu.jalvirix.hiengage.beretta.network.trajectories.TrajectoryPerformanceResponseModel;
import eu.jalvirix.hiengage.beretta.ui.CustomPopupView;
import eu.jalvirix.hiengage.beretta.ui.chart.DailyStatsChart;
import eu.jalvirix.hiengage.beretta.ui.chart.trajectory.PerspectiveTrajectoryPlotSeenFromAboveShooterLeftChart;
import eu.jalvirix.hiengage.beretta.ui.chart.trajectory.PerspectiveTrajectoryPlotSeenFromSideChart;
import eu.jalvirix.hiengage.beretta.utils.ActivityFilter;
import eu.jalvirix.hiengage.beretta.utils.AnalyticsManager;
import eu.jalvirix.hiengage.beretta.utils.AnimationUtils;
import eu.jalvirix.hiengage.beretta.utils.GenericUtils;
import eu.jalvirix.hiengage.beretta.utils.LogUtils;
import eu.jalvirix.hiengage.beretta.utils.MessageUtils;
import eu.jalvirix.hiengage.beretta.utils.PerformanceAssistantUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

public class ShotAnalysisActivity extends AbstractDrawerActivity implements CustomPopupView.OnPopupClickListener {

	/**
	 * Intent key whose value is a ShotInfo serialized as JSON; onCreate parses it with Gson.
	 */
	public static String EXTRA_SHOT_INFO = "EXTRA_SHOT_INFO";

	/**
	 * Intent key for the specialty id; onCreate falls back to 1 when it is absent.
	 */
	public static String EXTRA_SPECIALTY_ID = "EXTRA_SPECIALTY_ID";

	private static final String TAG = ShotAnalysisActivity.class.getSimpleName();

	private BerettaAPI berettaAPI;

	/**
	 * Filter popup opened from the settings button; this activity receives its OK and cancel
	 * clicks through onOkClick and onCancelClick.
	 */
	private CustomPopupView cpv;

	private int specialtyId;
	private String specialtyTitle;

	/**
	 * Shot configuration sent with the analysis and trajectory requests; replaced by the intent
	 * value in onCreate and by the configuration dialog's choice.
	 */
	private ShotInfo shotInfo = new ShotInfo();

	/**
	 * Filter used for every request; compared with a fresh ActivityFilter in onResume, saved after
	 * a fully live response and reset on any request error.
	 */
	private ActivityFilter filter;

	/**
	 * Stays null unless the intent carries a trainee id; passed as-is to the analysis and
	 * trajectory requests.
	 */
	private String trainedId = null;

	private String trainedEmail = null;

	/**
	 * List given to the table adapter at setup; checkForEmptyCardsList reads its size to decide
	 * whether the table is shown.
	 */
	private LinkedList<SchemaPlatformsRates> plateSchemes = new LinkedList<>();
	DailyStatsChart dailyStatsChart;
	PerspectiveTrajectoryPlotSeenFromAboveShooterLeftChart perspectiveTrajectoryPlotSeenFromAboveShooterLeftChart;
	PerspectiveTrajectoryPlotSeenFromSideChart perspectiveTrajectoryPlotSeenFromSideChart;

	ImageView settingButton;
	TextView toolbarTitle;
	TextView trapModeTextView;
	TextView trapShotNumberTextView;
	CombinedChart daily_stats_combined_chart;
	TextView filterPlates;
	TextView specialtyTitleTextView;
	TextView OverviewFilterPlatesTextView;
	TextView OverviewTotalPlatesTextView;
	LinearLayout NoDataOverlay;

	ConstraintLayout trajectoriesContainer;
	ImageView shooterIcon1;
	LineChart trajectoryChart1;
	ImageView shooterIcon2;
	LineChart trajectoryChart2;
	Switch showTrajectoriesSwitch;
	TextView showTrajectoriesTitle;
	TextView showTrajectoriesSubTitle;

	TextView progressBarRealizationRateHitTextView;
	TextView progressBarRealizationRateMissTextView;
	TextView progressBarBottomRealizationHitTextView;
	TextView progressBarBottomRealizationMissTextView;
	TextView progressBarBottomRealizationRateHitTextView;
	TextView progressBarBottomRealizationRateMissTextView;
	/**
	 * One bar shared by setProgressBarData and setProgressBarBottomData; each call sets its
	 * progress to the hit rate.
	 */
	ProgressBar ProgressBar;

	ImageView helpButtonOverview;
	ImageView helpButtonShotAnalysisTrajectory;
	TextView helpTextShotAnalysisTrajectoryText;
	ImageView helpButtonTrajectories;

	RecyclerView plateSchemesRecyclerView;
	private ShotAnalysisTableAdapter shotAnalysisTableAdapter;

	View shotInfoView;
	ImageView shotInfoTypeImageView;
	TextView shotInfoDegreeTextView;
	TextView shotInfoHeightTextView;
	TextView shotInfoLengthTextView;

	SwipeRefreshLayout swipeRefreshLayout;
	CoordinatorLayout coordinatorLayout;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_shot_analysis);
		// Binds every view field; all later steps in onCreate write to these fields, so this must
		// follow setContentView and precede them.
		findViewsByIds();
		this.setViewsListeners();
		AnalyticsManager.getInstance(this).trackScreenEvent(AnalyticsManager.ScreenName.SHOT_ANALYSIS);

		specialtyId = getIntent().getIntExtra(EXTRA_SPECIALTY_ID, 1);


		// Either extra may be null; trainedId still reaches the requests even when the email is
		// missing.
		trainedId = getIntent().getStringExtra("EXTRA_TRAINED_ID_KEY");
		trainedEmail = getIntent().getStringExtra("EXTRA_TRAINED_EMAIL_KEY");

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			String shotInfoString = bundle.getString(EXTRA_SHOT_INFO);
			// When extras exist but hold no shot info, the default ShotInfo is kept.
			if (shotInfoString != null) shotInfo = new Gson().fromJson(shotInfoString, ShotInfo.class);
		}

		berettaAPI = BerettaAPI.getInstance(this);
		filter = new ActivityFilter(this);
		cpv = new CustomPopupView(this);
		cpv.setOnPopupClickListener(this);

		// set the title
		toolbarTitle.setText(getString(R.string.shot_analysis_title));

		// Only when both extras are present is trainedActivity set and the title suffixed with the
		// email.
		if (trainedId != null && trainedEmail != null) {
			trainedActivity = true;
			// set trained email if not null
			toolbarTitle.setText(toolbarTitle.getText().toString().concat(" - " + trainedEmail));
		}

		specialtyTitle = SpecialtyType.getDisplayName(this, specialtyId);
		specialtyTitleTextView.setText(specialtyTitle);

		// Trap and universal trap get their own trajectory help text; every other specialty keeps
		// the layout's default text.
		if (specialtyId == SpecialtyType.TRAP.getId()) {
			helpTextShotAnalysisTrajectoryText.setText(R.string.shot_analysis_trajectory_info_trap);
		}
		if (specialtyId == SpecialtyType.UNIVERSAL_TRAP.getId()) {
			helpTextShotAnalysisTrajectoryText.setText(R.string.shot_analysis_trajectory_info_trench);
		}
		specialtyTitleTextView.setText(specialtyTitle);

		setFilterData();

		// An empty response model seeds the overview and plate count, so the screen shows that
		// model's values until the first response arrives.
		PerformanceAssistantResponseModel paData = new PerformanceAssistantResponseModel();
		PerformanceAssistantUtils.setOverviewData(paData, OverviewFilterPlatesTextView, OverviewTotalPlatesTextView);
		filterPlates.setText(GenericUtils.df_thousand_dot.format(paData.getFilterPlates()));

		PerformanceAssistantUtils.setupShotInfoView(this, shotInfo, shotInfoView, shotInfoTypeImageView, shotInfoDegreeTextView, shotInfoHeightTextView, shotInfoLengthTextView);

		dailyStatsChart = new DailyStatsChart(daily_stats_combined_chart);

		// Restores the saved show/hide choice for the trajectory section before the charts are
		// built.
		boolean areTrajectoriesShown = Session.getInstance(this).areTrajectoriesShown();
		showTrajectoriesSwitch.setChecked(areTrajectoriesShown);
		hideTrajectories(!areTrajectoriesShown);

		perspectiveTrajectoryPlotSeenFromAboveShooterLeftChart = new PerspectiveTrajectoryPlotSeenFromAboveShooterLeftChart(trajectoryChart1);
		perspectiveTrajectoryPlotSeenFromSideChart = new PerspectiveTrajectoryPlotSeenFromSideChart(trajectoryChart2);

		// Zero hits and zero misses give a 0% bar with both labels hidden; see setProgressBarData
		// for how that case resolves.
		setProgressBarData(0, 0);
		setProgressBarBottomData(0, 0);

		// The adapter starts from the empty plateSchemes list; later responses replace its rows
		// through updateData.
		setupPlateSchemesRecyclerView(plateSchemes, SpecialtyType.fromInteger(specialtyId));
		// Nested scrolling is off so the list moves with its enclosing scroll container instead of
		// scrolling on its own.
		plateSchemesRecyclerView.setNestedScrollingEnabled(false);

		getShotAnalysisData(specialtyId);

		setupSwipeRefresh();
	}


	@Override
	protected void onResume() {
		super.onResume();
		// Refetch only when a freshly read filter differs; isFilterChanged also swaps in the new
		// filter in that case.
		if (isFilterChanged()) {
			getShotAnalysisData(specialtyId);
		}
	}
	
	/**
	 * Views are looked up by id here directly, so these handlers do not depend on findViewsByIds
	 * having run first.
	 */
	private void setViewsListeners(){
		findViewById(R.id.settingsParent).setOnClickListener(view -> onClickSettings());
		findViewById(R.id.helpButtonOverview).setOnClickListener(view -> onClickOverviewHelp());
		findViewById(R.id.helpButtonShotAnalysisTrajectory).setOnClickListener(view -> onClickShotAnalysisTrajectoriesHelp());
		findViewById(R.id.helpButtonTrajectories).setOnClickListener(view -> onClickTrajectoriesHelp());
		findViewById(R.id.helpButtonShotAnalysisTable).setOnClickListener(view -> onClickHelpButtonShotAnalysisTable());

		// A click listener rather than a checked-change listener, so restoring the saved state
		// with setChecked in onCreate does not write the session again.
		findViewById(R.id.showTrajectoriesSwitch).setOnClickListener(view -> showTrajectoriesSwitchClick());

	}
	/**
	 * Points the popup at the current specialty before showing it anchored to the settings button;
	 * a confirmed choice comes back through onOkClick.
	 */
	void onClickSettings(){
		cpv.setCurrentSpecialtyType(SpecialtyType.fromInteger(specialtyId));
		cpv.showPopup(settingButton, CustomPopupView.FilterType.SPECIALTY);
	}
	/**
	 * Shows a dismissable tooltip under the overview help icon with the overview explanation.
	 */
	void onClickOverviewHelp(){
		new Tooltip.Builder(helpButtonOverview)
			.setText(getString(R.string.pa_overview_explanation))
			.setCancelable(true)
			.setDismissOnClick(true)
			.setCornerRadius(10)
			.setGravity(Gravity.BOTTOM)
			.setTextColor(ContextCompat.getColor(this, R.color.colorWhite))
			.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary))
			.show();
	}
	void onClickShotAnalysisTrajectoriesHelp(){
		new Tooltip.Builder(helpButtonShotAnalysisTrajectory)
			.setText(getString(R.string.shot_analysis_trajectory_info_msg))
			.setCancelable(true)
			.setDismissOnClick(true)
			.setCornerRadius(10)
			.setGravity(Gravity.BOTTOM)
			.setTextColor(ContextCompat.getColor(this, R.color.colorWhite))
			.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary))
			.show();
	}
	/**
	 * Inflates the legend layout with no parent, since the dialog supplies its own container.
	 */
	void onClickTrajectoriesHelp(){
		View viewInflated = LayoutInflater.from(this).inflate(R.layout.dialog_show_trajectories_legend, null);
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		alertDialog.setView(viewInflated);
		alertDialog.create().show();
	}
	void onClickHelpButtonShotAnalysisTable(){
		MessageUtils.createSimpleDialog(this, getString(R.string.message_title_information), getString(R.string.shot_analysis_table_info_msg)).show();
	}
	/**
	 * Persists the switch state so later fetches and visits honor it, then animates the section
	 * open or closed.
	 */
	void showTrajectoriesSwitchClick(){
		boolean checked = showTrajectoriesSwitch.isChecked();
		Session.getInstance(this).setTrajectoriesShown(checked);
		hideTrajectories(!checked);
	}

	private void findViewsByIds() {
		NoDataOverlay = findViewById(R.id.NoDataOverlay);

		coordinatorLayout = findViewById(R.id.coordinatorLayout);
		swipeRefreshLayout = findViewById(R.id.swiperefresh);
		settingButton = findViewById(R.id.settingsButton);
		toolbarTitle = findViewById(R.id.toolbarTitle);
		trapModeTextView = findViewById(R.id.trapModeTextView);
		trapShotNumberTextView = findViewById(R.id.trapShotNumberTextView);
		daily_stats_combined_chart = findViewById(R.id.daily_stats_combined_chart);
		filterPlates = findViewById(R.id.filterPlates);
		specialtyTitleTextView = findViewById(R.id.specialtyTitleTextView);
		OverviewFilterPlatesTextView = findViewById(R.id.OverviewFilterPlatesTextView);
		OverviewTotalPlatesTextView = findViewById(R.id.OverviewTotalPlatesTextView);
		shotInfoView = findViewById(R.id.shotInfoView);
		shotInfoTypeImageView = findViewById(R.id.shotInfoTypeImageView);
		shotInfoDegreeTextView = findViewById(R.id.shotInfoDegreeTextView);
		shotInfoHeightTextView = findViewById(R.id.shotInfoHeightTextView);
		shotInfoLengthTextView = findViewById(R.id.shotInfoLengthTextView);
		helpTextShotAnalysisTrajectoryText = findViewById(R.id.helpTextShotAnalysisTrajectoryText);
		trajectoriesContainer = findViewById(R.id.trajectoriesContainer);
		shooterIcon1 = findViewById(R.id.shooterIcon1);
		trajectoryChart1 = findViewById(R.id.trajectoryChart1);
		shooterIcon2 = findViewById(R.id.shooterIcon2);
		trajectoryChart2 = findViewById(R.id.trajectoryChart2);
		showTrajectoriesTitle = findViewById(R.id.showTrajectoriesTitle);
		showTrajectoriesSubTitle = findViewById(R.id.showTrajectoriesSubTitle);
		showTrajectoriesSwitch = findViewById(R.id.showTrajectoriesSwitch);
		ProgressBar = findViewById(R.id.progress_bar);
		progressBarRealizationRateHitTextView = findViewById(R.id.progressBarRealizationRateHitTextView);
		progressBarRealizationRateMissTextView = findViewById(R.id.progressBarRealizationRateMissTextView);
		progressBarBottomRealizationHitTextView = findViewById(R.id.progressBarBottomRealizationHitTextView);
		progressBarBottomRealizationMissTextView = findViewById(R.id.progressBarBottomRealizationMissTextView);
		progressBarBottomRealizationRateHitTextView = findViewById(R.id.progressBarBottomRealizationRateHitTextView);
		progressBarBottomRealizationRateMissTextView = findViewById(R.id.progressBarBottomRealizationRateMissTextView);
		helpButtonOverview = findViewById(R.id.helpButtonOverview);
		helpButtonShotAnalysisTrajectory = findViewById(R.id.helpButtonShotAnalysisTrajectory);
		helpButtonTrajectories = findViewById(R.id.helpButtonTrajectories);
		plateSchemesRecyclerView = findViewById(R.id.plateSchemesRecyclerView);
	}

	/**
	 * Collapsing hides the subtitle and swaps the title to the show-charts text; expanding
	 * restores the subtitle and the other title.
	 */
	private void hideTrajectories(boolean hide) {
		if (hide) {
			AnimationUtils.collapse(trajectoriesContainer);
			showTrajectoriesTitle.setText(R.string.show_charts);
			showTrajectoriesSubTitle.setVisibility(View.GONE);
		} else {
			AnimationUtils.expand(trajectoriesContainer);
			showTrajectoriesTitle.setText(R.string.too_much_info_title);
			showTrajectoriesSubTitle.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Returns true and adopts the new filter when the competition type differs, when the time type
	 * differs, or, for a plate-count time filter, when the count differs. Example: both
	 * plate-count filters, old count 50 and new 100, gives true and replaces the filter; both 50
	 * gives false and keeps the old one. A null filter is rebuilt and counted as changed.
	 */
	private boolean isFilterChanged() {
		if (filter == null) {
			filter = new ActivityFilter(this);
			return true;
		} else {
			ActivityFilter newFilter = new ActivityFilter(this);
			CompetitionType newCompetition = newFilter.getCompetitionType();
			TimeType newTime = newFilter.getTimeType();

			CompetitionType oldCompetition = filter.getCompetitionType();
			TimeType oldTime = filter.getTimeType();

			// Ordinals are compared, so only which enum constant is chosen matters.
			if (newCompetition.ordinal() != oldCompetition.ordinal()) {
				filter = newFilter;
				LogUtils.LOGD(TAG, "filter changed");
				return true;
			} else if (newTime.getType().ordinal() != oldTime.getType().ordinal()) {
				filter = newFilter;
				LogUtils.LOGD(TAG, "filter changed");
				return true;
			} else if (oldTime.getType() == TimeType.Type.NUM_PIATTELLI) {
				// The count is checked only when the old filter uses plate count; since the types
				// already match here, the new one does too.
				if (!oldTime.getNumPiattelli().equals(newTime.getNumPiattelli())) {
					filter = newFilter;
					LogUtils.LOGD(TAG, "filter changed");
					return true;
				} else {
					LogUtils.LOGD(TAG, "filter NOT changed");
					return false;
				}
			} else {
				LogUtils.LOGD(TAG, "filter NOT changed");
				return false;
			}
		}
	}

	/**
	 * Fills overview counts, the daily chart, both progress bars and the table from one
	 * PlateAnalysis; the table also needs the schema locations to know which rows exist.
	 */
	private void setShotAnalysisData(ShotAnalysisResponseModel.PlateAnalysis plateAnalysis, SchemaLocationsResponseModel schemaLocationsResponse) {
		OverviewFilterPlatesTextView.setText(GenericUtils.df_thousand_dot.format(plateAnalysis.getFilterPlates()));
		OverviewTotalPlatesTextView.setText(GenericUtils.df_thousand_dot.format(plateAnalysis.getTotPlates()));
		// filterPlates shows the configuration plate count, while the overview fields show the
		// filtered and total counts.
		filterPlates.setText(GenericUtils.df_thousand_dot.format(plateAnalysis.getConfigPlates()));
		dailyStatsChart.updateData(PASpecialtyFactory.createDailyStatsList(plateAnalysis.getDailyStats()));

		setProgressBarData(plateAnalysis.getRealization(), plateAnalysis.getMissed());
		setProgressBarBottomData(plateAnalysis.getRealization(), plateAnalysis.getMissed());

		LinkedList<SchemaPlatformsRates> schemasList = getShotAnalysisTable(SpecialtyType.fromInteger(specialtyId), plateAnalysis, schemaLocationsResponse);
		setPlateSchemesRecyclerViewData(schemasList);
	}

	/**
	 * Builds one table row per schema location, ordered by ascending schema id; a row gets a
	 * platform rate only when the heat map has an entry for the same schema. Example: locations 0,
	 * 2 and 5 with heat map entries 2 and 7 give rows 0, 2 and 5, only row 2 carrying a rate, and
	 * entry 7 is dropped.
	 */
	public LinkedList<SchemaPlatformsRates> getShotAnalysisTable(SpecialtyType specialty, ShotAnalysisResponseModel.PlateAnalysis plateAnalysis, SchemaLocationsResponseModel schemaLocationsResponse) {
		LinkedList<SchemaPlatformsRates> shotAnalysisTable = new LinkedList<>();
		Map<Integer, SchemaLocationsResponseModel.SchemaLocation> schemaLocationsResponseMap = new HashMap<>();
		// A duplicate schema id keeps the last location, since put overwrites the earlier one.
		for (SchemaLocationsResponseModel.SchemaLocation schemaLocation : schemaLocationsResponse.getResponse().getSchemaLocations()) {
			Integer schemaId = schemaLocation.getSchema();
			schemaLocationsResponseMap.put(schemaId, schemaLocation);
		}
		Map<Integer, ShotAnalysisResponseModel.HeatMapEntry> heatMapEntriesMap = new HashMap<>();
		for (ShotAnalysisResponseModel.HeatMapEntry heatMapEntry : plateAnalysis.getMap()) {
			Integer schemaId = heatMapEntry.getSchema();
			heatMapEntriesMap.put(schemaId, heatMapEntry);
		}

		int counter = 0;
		int schemaId = 0;
		// Counts ids upward from 0 until it has matched as many locations as the map holds, so it
		// expects ids that are zero or greater; for ids 0, 2 and 5 it visits 0 through 5 and stops
		// after the third match.
		while (counter < schemaLocationsResponseMap.size()) {
			SchemaLocationsResponseModel.SchemaLocation schemaLocationsResponseChild = schemaLocationsResponseMap.get(schemaId);
			ShotAnalysisResponseModel.HeatMapEntry heatMapChild = heatMapEntriesMap.get(schemaId);
			if (schemaLocationsResponseChild != null) {
				SchemaPlatformsRates tableCard = new SchemaPlatformsRates(schemaLocationsResponseChild, null, null, null, null, null);
				if (heatMapChild != null) {
					// The heat map realization becomes the row's rate on that entry's platform,
					// with the flag passed alongside fixed to true here.
					tableCard.setPlatform(heatMapChild.getPlatform(), new SchemaPlatformsRates.PlatformRate(heatMapChild.getRealization(), true));
				}
				shotAnalysisTable.add(tableCard);
				counter++;
			}
			schemaId++;
		}
		return shotAnalysisTable;
	}

	/**
	 * Posts to the UI thread, so callers on any thread may use it.
	 */
	public void showNoDataOverlay(boolean show) {
		runOnUiThread(() -> {
			if (show) NoDataOverlay.setVisibility(View.VISIBLE);
			else NoDataOverlay.setVisibility(View.GONE);
		});
	}

	/**
	 * Runs on the UI thread. A missing response or body becomes an empty PlateAnalysis with no
	 * overlay, while a real analysis with zero filtered plates shows the no-data overlay.
	 */
	private void setShotAnalysisResponseData(ShotAnalysisResponseModel shotAnalysisResponse, SchemaLocationsResponseModel schemaLocationsResponse, ShootingConfigurationsResponseModel shooterConfigurationResponse, TrajectoryPerformanceResponseModel trajectoryResponse) {
		runOnUiThread(() -> {
			boolean showNoDataOverlay = false;
			ShotAnalysisResponseModel.PlateAnalysis plateAnalysis;
			if (shotAnalysisResponse == null || shotAnalysisResponse.getResponse() == null) {
				plateAnalysis = new ShotAnalysisResponseModel.PlateAnalysis();
			} else {
				plateAnalysis = shotAnalysisResponse.getResponse().getPlate_analysis();
				if (plateAnalysis.getFilterPlates() == 0) showNoDataOverlay = true;
			}

			// Filter labels are refreshed here so they match the filter just used, including after
			// a popup change.
			setFilterData();
			// The click listener is rebuilt on each response so the dialog offers this response's
			// schema locations and configurations.
			setupSelectShotConfigurationDialogLauncher(shotInfoView, specialtyId, schemaLocationsResponse, shooterConfigurationResponse);
			setShotAnalysisData(plateAnalysis, schemaLocationsResponse);
			// Charts are redrawn from this response even when the analysis part was empty.
			setTrajectoryCharts(trajectoryResponse.getResponse());
			showNoDataOverlay(showNoDataOverlay);
		});
	}

	/**
	 * On a click, opens the configuration dialog; a chosen configuration replaces shotInfo,
	 * updates the summary view and triggers a new fetch with it.
	 */
	private void setupSelectShotConfigurationDialogLauncher(View backOfView, int specialtyId, SchemaLocationsResponseModel schemaLocationsResponse, ShootingConfigurationsResponseModel shooterConfigurationResponse) {
		backOfView.setOnClickListener(v -> {
			MessageUtils.createSelectShotConfigurationDialog(backOfView.getContext(), 0, 0, 0, schemaLocationsResponse, shooterConfigurationResponse ,specialtyId, (shotConfig, dialog) -> {
				shotInfo = shotConfig;
				PerformanceAssistantUtils.setupShotInfoView(getBaseContext(), shotInfo, shotInfoView, shotInfoTypeImageView, shotInfoDegreeTextView, shotInfoHeightTextView, shotInfoLengthTextView);
				getShotAnalysisData(specialtyId);
			});
		});
	}

	private void getShotAnalysisData(int specialtyId) {
		// The section stays hidden during loading and reappears on success only if the session
		// setting allows it.
		trajectoriesContainer.setVisibility(View.GONE);

		// Skips setting the indicator when a pull gesture has already started it.
		if(!swipeRefreshLayout.isRefreshing())
			setRefreshing(true);

		Observable<ShotAnalysisResponseModel> shotAnalysisObs = berettaAPI.getShotAnalysisData(trainedId, filter, specialtyId, shotInfo)
			.subscribeOn(Schedulers.newThread()).toObservable();
		Observable<SchemaLocationsResponseModel> schemaLocationObs = berettaAPI.getSchemaLocationsData(specialtyId)
			.subscribeOn(Schedulers.newThread()).toObservable();
		Observable<ShootingConfigurationsResponseModel> shooterConfigurationObs = berettaAPI.getShootingConfigurationsData(specialtyId)
			.subscribeOn(Schedulers.newThread()).toObservable();
		Observable<TrajectoryPerformanceResponseModel> trajectoryObs = berettaAPI.getTrajectoryPerformance(trainedId, filter, specialtyId, shotInfo)
			.subscribeOn(Schedulers.newThread()).toObservable();

		// zip waits for one value from each of the four requests and packs them into a map keyed
		// by name; if any request fails, the error handler runs instead and no partial data is
		// drawn.
		Observable.zip(
			shotAnalysisObs.subscribeOn(Schedulers.io()),
			schemaLocationObs.subscribeOn(Schedulers.io()),
			shooterConfigurationObs.subscribeOn(Schedulers.io()),
			trajectoryObs.subscribeOn(Schedulers.io()),
			(shotAnalysisResponenModel, schemaLocationsResponseModel, shooterConfigurationResponse, trajectoryModelResponse) -> {
				HashMap<String, Object> map = new HashMap<>();
				map.put("shotAnalysisResponse", shotAnalysisResponenModel);
				map.put("schemaLocationsResponse", schemaLocationsResponseModel);
				map.put("shootingConfigurationsResponse", shooterConfigurationResponse);
				map.put("trajectoryResponse", trajectoryModelResponse);
				return map;
			}
		)
			.observeOn(AndroidSchedulers.mainThread())
			.subscribe(
				result -> {
					ShotAnalysisResponseModel shotAnalysisResponseModel = (ShotAnalysisResponseModel) result.get("shotAnalysisResponse");
					SchemaLocationsResponseModel schemaLocationsResponse = (SchemaLocationsResponseModel) result.get("schemaLocationsResponse");
					ShootingConfigurationsResponseModel shooterConfigurationResponse = (ShootingConfigurationsResponseModel) result.get("shootingConfigurationsResponse");
					TrajectoryPerformanceResponseModel trajectoryResponse = (TrajectoryPerformanceResponseModel) result.get("trajectoryResponse");

					setRefreshing(false);

					// A response marked cached means at least one part did not come live; then an
					// internet error is shown and the filter is not saved, so only a fully live
					// result saves it.
					if (shotAnalysisResponseModel.cached || schemaLocationsResponse.cached ||  shooterConfigurationResponse.cached ||  trajectoryResponse.cached) {
						MessageUtils.showSnackBar(this, coordinatorLayout, getString(R.string.error_internet), 0);
					} else {
						filter.save();
					}

					// Restores the section hidden at the start of the fetch.
					if(Session.getInstance(this).areTrajectoriesShown())
						trajectoriesContainer.setVisibility(View.VISIBLE);

					setShotAnalysisResponseData(shotAnalysisResponseModel, schemaLocationsResponse, shooterConfigurationResponse, trajectoryResponse);
				},
				throwable -> {
					setRefreshing(false);
					throwable.printStackTrace();
					if (throwable instanceof AuthException) {
						filter.reset();
						setRefreshing(false);
						Session.getInstance(getBaseContext()).requestLogout(this);
					} else if (throwable instanceof NetworkException) {
						filter.reset();
						setRefreshing(false);
						MessageUtils.showSnackBar(this, coordinatorLayout, getString(R.string.error_internet), 0);
					} else {
						filter.reset();
						setRefreshing(false);
						MessageUtils.showSnackBar(this, coordinatorLayout, getString(R.string.error_server), 0);
					}
				}
			);
	}

	/**
	 * Posts to the UI thread so it can be called from onCreate or either result handler.
	 */
	private void setRefreshing(boolean isRefreshing) {
		runOnUiThread(() -> swipeRefreshLayout.setRefreshing(isRefreshing));
	}

	/**
	 * Pull-to-refresh refetches with the current filter and shotInfo.
	 */
	private void setupSwipeRefresh() {
		swipeRefreshLayout.setOnRefreshListener(() -> getShotAnalysisData(specialtyId));
	}

	/**
	 * Labels are read from filter, so it must be set before this runs.
	 */
	private void setFilterData() {
		trapModeTextView.setText(GenericUtils.getCompetitionFilterString(getBaseContext(), filter.getCompetitionType()));
		trapShotNumberTextView.setText(GenericUtils.getTimeFilterString(getBaseContext(), filter.getTimeType()));
	}

	/**
	 * Example rates: 1 hit and 199 misses give 0.5%, raised to 1 so a nonzero hit count never
	 * reads 0%; 199 hits and 1 miss give 99.5%, lowered to 99 so misses never read 0%. The miss
	 * rate is always 100 minus the hit rate.
	 */
	private void setProgressBarData(int realization, int missed) {
		// With no hits and no misses this is 0 / 0, a float NaN; every comparison below is then
		// false and the int cast yields 0, so the bar reads 0% and the miss rate 100.
		float realizationPercent = realization * 100f / (realization+missed);

		int realizationRate;
		if (realizationPercent > 0 && realizationPercent < 1) {
			realizationRate = 1;
		} else if (realizationPercent > 99 && realizationPercent < 100) {
			realizationRate = 99;
		} else {
			realizationRate = (int) realizationPercent;
		}
		int missedRate = 100 - realizationRate;
		ProgressBar.setProgress((int) (realizationRate));
		// Each label appears only when its count is positive, so 5 hits and 0 misses show "100%"
		// for hits and hide the miss label.
		if (realization > 0) {
			String realizationRate_text = realizationRate + "%";
			progressBarRealizationRateHitTextView.setText(realizationRate_text);
			progressBarRealizationRateHitTextView.setVisibility(View.VISIBLE);
		} else {
			progressBarRealizationRateHitTextView.setVisibility(View.GONE);
		}
		if (missed > 0) {
			String missedRate_text = missedRate + "%";
			progressBarRealizationRateMissTextView.setText(missedRate_text);
			progressBarRealizationRateMissTextView.setVisibility(View.VISIBLE);
		} else {
			progressBarRealizationRateMissTextView.setVisibility(View.GONE);
		}
	}

	/**
	 * Uses the same rate rule as setProgressBarData and also shows the raw hit and miss counts
	 * with thousand separators. A side whose count is zero is removed with GONE, while the
	 * INVISIBLE branches keep their layout space.
	 */
	private void setProgressBarBottomData(int realization, int missed) {
		float realizationPercent = realization * 100f / (realization+missed);

		int realizationRate;
		if (realizationPercent > 0 && realizationPercent < 1) {
			realizationRate = 1;
		} else if (realizationPercent > 99 && realizationPercent < 100) {
			realizationRate = 99;
		} else {
			realizationRate = (int) realizationPercent;
		}
		int missedRate = 100 - realizationRate;
		ProgressBar.setProgress((int) (realizationRate));
		boolean isRealizationDataAvailable = realization > 0;
		boolean isMissedDataAvailable = missed > 0;

		if (isRealizationDataAvailable) {
			if (realizationRate > 0) {
				String realizationRate_text = realizationRate + "%";
				progressBarBottomRealizationRateHitTextView.setText(realizationRate_text);
				progressBarBottomRealizationRateHitTextView.setVisibility(View.VISIBLE);
			} else {
				progressBarBottomRealizationRateHitTextView.setVisibility(View.INVISIBLE);
			}

			if (realization > 0) {
				progressBarBottomRealizationHitTextView.setText(GenericUtils.df_thousand_dot.format(realization));
				progressBarBottomRealizationHitTextView.setVisibility(View.VISIBLE);
			} else {
				progressBarBottomRealizationHitTextView.setVisibility(View.INVISIBLE);
			}
		} else {
			progressBarBottomRealizationRateHitTextView.setVisibility(View.GONE);
			progressBarBottomRealizationHitTextView.setVisibility(View.GONE);
		}

		if (isMissedDataAvailable) {
			if (missedRate > 0) {
				String missedRate_text = missedRate + "%";
				progressBarBottomRealizationRateMissTextView.setText(missedRate_text);
				progressBarBottomRealizationRateMissTextView.setVisibility(View.VISIBLE);
			} else {
				progressBarBottomRealizationRateMissTextView.setVisibility(View.INVISIBLE);
			}
			if (missed > 0) {
				progressBarBottomRealizationMissTextView.setVisibility(View.VISIBLE);
				progressBarBottomRealizationMissTextView.setText(GenericUtils.df_thousand_dot.format(missed));
			} else {
				progressBarBottomRealizationMissTextView.setVisibility(View.INVISIBLE);
			}
		}
		else {
			progressBarBottomRealizationRateMissTextView.setVisibility(View.GONE);
			progressBarBottomRealizationMissTextView.setVisibility(View.GONE);
		}

	}

	private void setupPlateSchemesRecyclerView(LinkedList<SchemaPlatformsRates> shotAnalysisTableList, SpecialtyType specialtyType) {
		// Vertical list in normal order for the table rows.
		LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
		plateSchemesRecyclerView.setLayoutManager(layoutManager);
		shotAnalysisTableAdapter = new ShotAnalysisTableAdapter(shotAnalysisTableList, specialtyType);
		plateSchemesRecyclerView.setAdapter(shotAnalysisTableAdapter);
	}

	/**
	 * Runs on the UI thread, replaces the adapter's rows and then recomputes the table's
	 * visibility.
	 */
	private void setPlateSchemesRecyclerViewData(LinkedList<SchemaPlatformsRates> shotAnalysisTableList) {
		runOnUiThread(() -> {
			shotAnalysisTableAdapter.updateData(shotAnalysisTableList);
			checkForEmptyCardsList();
		});
	}

	/**
	 * Reads plateSchemes, the list handed to the adapter at setup, to choose between GONE and
	 * VISIBLE.
	 */
	private void checkForEmptyCardsList() {
		if (plateSchemes.size() == 0) {
			plateSchemesRecyclerView.setVisibility(View.GONE);
		} else {
			plateSchemesRecyclerView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Clears both charts before drawing; the shooter icon follows shotInfo's type, and any string
	 * other than left, center or right leaves the previous icon in place.
	 */
	private void setTrajectoryCharts(TrajectoryPerformance trajectory) {
		trajectoryChart1.clear();
		trajectoryChart2.clear();
		switch (shotInfo.getType()) {
			case "left":
				shooterIcon1.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.shooter_top_left_left));
				break;
			case "center":
				shooterIcon1.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.shooter_top_left_center));
				break;
			case "right":
				shooterIcon1.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.shooter_top_left_right));
				break;
		}
		if (specialtyId == SpecialtyType.UNIVERSAL_TRAP.getId()) {
			//	Trench charts are drawn without percentile bands
			trajectory.setHit_25_percentile(null);
			trajectory.setHit_50_percentile(null);
			trajectory.setHit_75_percentile(null);
			trajectory.setMissed_25_percentile(null);
			trajectory.setMissed_50_percentile(null);
			trajectory.setMissed_75_percentile(null);
		}
		// Both charts draw from the same trajectory object, so the percentile clearing above
		// applies to both.
		perspectiveTrajectoryPlotSeenFromAboveShooterLeftChart.drawPerformanceAssistance(trajectory);
		perspectiveTrajectoryPlotSeenFromSideChart.drawPerformanceAssistance(trajectory);
	}


	/**
	 * The popup's confirmed filter replaces the current one and a fetch follows; the filter is
	 * saved only if that response is fully live.
	 */
	@Override
	public void onOkClick(ActivityFilter activityFilter) {
		filter = activityFilter;
		getShotAnalysisData(specialtyId);
	}

	/**
	 * Cancelling the popup leaves the filter and the shown data untouched.
	 */
	@Override
	public void onCancelClick() {

	}

}
