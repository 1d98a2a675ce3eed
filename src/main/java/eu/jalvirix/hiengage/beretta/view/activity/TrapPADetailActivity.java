/*
 * Shows the performance-assistant detail screen for one trap specialty. It fetches four remote
 * responses in parallel for the current filter and uses them to fill an overview block, a daily
 * chart, hit/miss progress bars, best-score and top-missed tables, and a grid of statistics per
 * direction and per height that is built in code. Loading starts in onCreate and runs again on
 * pull-to-refresh, on popup OK, and in onResume when the stored filter no longer matches the held
 * one. Results are handled on a background thread, so each UI update is posted through
 * runOnUiThread. The grid is built once per response by createTable; later tab switches only
 * rewrite cell texts through populateTable and cellMap.
 */
package eu.jalvirix.hiengage.beretta.view.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.github.mikephil.charting.charts.CombinedChart;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.tooltip.Tooltip;

import eu.jalvirix.hiengage.beretta.R;
import eu.jalvirix.hiengage.beretta.auth.Session;
import eu.jalvirix.hiengage.beretta.model.data.CompetitionType;
import eu.jalvirix.hiengage.beretta.model.data.PurchasableFeature;
import eu.jalvirix.hiengage.beretta.model.data.ShotInfo;
import eu.jalvirix.hiengage.beretta.model.data.SpecialtyType;
import eu.jalvirix.hiengage.beretta.model.data.TimeType;
import eu.jalvirix.hiengage.beretta.model.data.TrapPASpecialtyConfig;
import eu.jalvirix.hiengage.beretta.model.data.TrapPASpecialtyConfig.ConfigKey;
import eu.jalvirix.hiengage.beretta.model.data.TrapPASpecialtyConfig.ConfigStats;
import eu.jalvirix.hiengage.beretta.model.data.TrapPASpecialtyConfig.DirectionKeys;
import eu.jalvirix.hiengage.beretta.model.data.factory.PASpecialtyConfigFactory;
import eu.jalvirix.hiengage.beretta.model.data.factory.PASpecialtyFactory;
import eu.jalvirix.hiengage.beretta.model.remote.APIExceptions.AuthException;
import eu.jalvirix.hiengage.beretta.model.remote.APIExceptions.NetworkException;
import eu.jalvirix.hiengage.beretta.model.remote.repo.PerformanceAssistantRepo;
import eu.jalvirix.hiengage.beretta.model.remote.response.BestScoreResponseModel;
import eu.jalvirix.hiengage.beretta.model.remote.response.PASpecialtyConfigResponseModel;
import eu.jalvirix.hiengage.beretta.model.remote.response.PerformanceAssistantResponseModel;
import eu.jalvirix.hiengage.beretta.model.remote.response.SchemaLocationsResponseModel;
import eu.jalvirix.hiengage.beretta.model.remote.response.ShootingConfigurationsResponseModel;
import eu.jalvirix.hiengage.beretta.model.remote.response.SpecialtyPAResponseModel;
import eu.jalvirix.hiengage.beretta.model.remote.response.TopMissedResponseModel;
import eu.jalvirix.hiengage.beretta.utils.AnalyticsManager;
import eu.jalvirix.hiengage.beretta.utils.GenericUtils;
import eu.jalvirix.hiengage.beretta.utils.LogUtils;
import eu.jalvirix.hiengage.beretta.utils.PerformanceAssistantUtils;
import eu.jalvirix.hiengage.beretta.utils.PurchaseProvider;
import eu.jalvirix.hiengage.beretta.utils.SeriesFilter;
import eu.jalvirix.hiengage.beretta.utils.SnackBarHelper;
import eu.jalvirix.hiengage.beretta.view.chart.DailyStatsChart;
import eu.jalvirix.hiengage.beretta.view.dialog.factory.SchemeBriefingDialogFactory;
import eu.jalvirix.hiengage.beretta.view.dialog.factory.SelectShotConfigurationDialogFactory;
import eu.jalvirix.hiengage.beretta.view.dialog.schemeBriefing.BaseSchemeBriefingDialog;
import eu.jalvirix.hiengage.beretta.view.popupFilter.CustomPopupView;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TrapPADetailActivity
        extends AbstractDrawerActivity
        implements CustomPopupView.OnPopupClickListener {

    /**
     * Log tag used by isFilterChanged when it traces whether the filter changed.
     */
    private static final String TAG = "TrapPADetailActivity";

    /**
     * Text size given to every cell created in code; TextView.setTextSize(float) reads it as
     * scaled pixels.
     */
    private final float TEXT_SIZE = 11;

    TextView toolbarTitle;
    ImageView settingButton;
    /**
     * Filter the shown data was requested with. isFilterChanged compares it with a freshly built
     * SeriesFilter and onOkClick replaces it. The load path calls save on it after a fully fresh
     * response and reset on any error.
     */
    private SeriesFilter filter;
	private PerformanceAssistantRepo performanceAssistantRepo;
    /**
     * One subscription slot shared by the data load and the KPI access check. Whichever starts
     * later disposes the earlier one, and onPause disposes whatever is current.
     */
    private Disposable disposable;
	private CustomPopupView cpv;
	private int specialtyId;
	/**
	 * trainedId and trainedEmail both come from the launching intent and stay null when absent.
	 * Only when both are non-null is trained mode set and are they forwarded to child activities;
	 * trainedId alone still goes to the statistics requests.
	 */
	private String trainedId = null;
	private String trainedEmail = null;
    RelativeLayout kpiButtonLock;
    private PurchaseProvider purchaseProvider;
	/**
	 * Titles for the detail tabs, indexed by tab position; getValueFromConfig maps positions 0 to
	 * 7 to a statistic, so order matters.
	 */
	private String[] tabTitles;
	/**
	 * Intent key for the specialty id; it is read in onCreate with default 1 and reused when
	 * launching KpiActivity.
	 */
	public static String EXTRA_SPECIALTY_ID = "EXTRA_SPECIALTY_ID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trap_pa_detail);
        // Views must be bound before listeners are set and before anything below touches them; for
        // example, onClickSettings anchors the popup on settingButton.
        findViewsByIds();
		setViewsListeners();
        AnalyticsManager.getInstance(this).trackScreenEvent(AnalyticsManager.ScreenName.TRAP_DETAIL);
		// The trained id and email are optional extras; the same key strings are written back when
		// opening the KPI and shot-analysis screens.
		trainedId = getIntent().getStringExtra("EXTRA_TRAINED_ID_KEY");
		trainedEmail = getIntent().getStringExtra("EXTRA_TRAINED_EMAIL_KEY");
		
		// Both values are required for trained mode; with only one of them the screen behaves as
		// the user's own view.
		if((trainedId!=null) && (trainedEmail!=null)){
			trainedActivity = true;
			toolbarTitle.setText(toolbarTitle.getText() + " - "+trainedEmail);
		}

        performanceAssistantRepo = PerformanceAssistantRepo.getInstance(this);
        filter = new SeriesFilter(this);
	    cpv = new CustomPopupView(this);
		cpv.setOnPopupClickListener(this);
		// A missing extra falls back to specialty id 1, which also picks the display name shown
		// below.
		specialtyId = getIntent().getIntExtra(EXTRA_SPECIALTY_ID, 1);
		tabTitles = getResources().getStringArray(R.array.pa_details_tab_titles_array);
		String displayName = SpecialtyType.getDisplayName(this, specialtyId);
		specialtyTitleTextView.setText(displayName);
        toolbarTitle.setText(displayName);

        // Wraps the chart view; setResponseDisciplineData later feeds it the daily stats list.
        dailyStatsChart = new DailyStatsChart(daily_stats_combined_chart);

	    // Draws the filter labels and a placeholder built from an empty response model, so every
	    // view has content before the network answers. With a null response, setResponseData
	    // leaves the no-data overlay hidden.
	    setTrapFilterData();
	    setResponseData(null);
        // The first load starts here; the spinner is switched on inside getSpecialtyPAData.
        getSpecialtyPAData(specialtyId);
        setupSwipeRefresh();
		setListeners();
        // The purchase provider is created last from the bound KPI views; onPause and onResume
        // both use it, and they run after onCreate.
        purchaseProvider = new PurchaseProvider(this, kpiButtonLock, kpiProLabel, kpiBetaLabel, PurchasableFeature.USER_KPI);
    }

	@Override
	protected void onPause() {
		// Disposing stops an in-flight load or KPI check from delivering after the screen is
		// paused; it is not restarted in onResume unless the filter changed.
		if(disposable != null)
			disposable.dispose();
		purchaseProvider.dispose();
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reload only when the filter built from the current settings differs from the held one,
		// which isFilterChanged also swaps in.
		if (isFilterChanged()){
        	getSpecialtyPAData(specialtyId);
        }
		// onErrorComplete turns a failed check into completion, so the empty subscribe never
		// receives an error and nothing here reacts to the outcome.
		purchaseProvider.checkFeatureValidity(trainedId, PurchasableFeature.USER_KPI).onErrorComplete().subscribe();
    }
	//region listeners

    private void setViewsListeners(){
		// The settings parent, not the settings icon itself, takes the click; the icon only serves
		// as the popup anchor.
		findViewById(R.id.settingsParent).setOnClickListener(v -> onClickSettings());
		findViewById(R.id.helpButtonOverview).setOnClickListener(v -> onClickOverviewHelp());
		findViewById(R.id.helpButtonCategory).setOnClickListener(v -> onClickCategoryHelp());
		findViewById(R.id.helpButtonTopCategory).setOnClickListener(v -> onClickTopCategoryHelp());
		findViewById(R.id.helpButtonTopMissed).setOnClickListener(v -> onClickTopMissedHelp());
		findViewById(R.id.helpButtonDetails).setOnClickListener(v -> onClickDetailsHelp());
		findViewById(R.id.kpi_button).setOnClickListener(v -> onClickKpiButton());
	}

	/**
	 * Tells the popup which specialty it is filtering, then opens its specialty filter; pressing
	 * OK comes back through onOkClick with the chosen filter.
	 */
	void onClickSettings(){
		cpv.setCurrentSpecialtyType(SpecialtyType.fromInteger(specialtyId));
		cpv.showPopup(settingButton, CustomPopupView.FilterType.SPECIALTY);
	}

	/**
	 * Each help button opens a cancelable tooltip anchored on itself, styled white on the primary
	 * colour and dismissed by a tap; only the text and gravity differ between them.
	 */
	void onClickOverviewHelp() {
		new Tooltip.Builder(helpButtonOverview)
				.setText(getString(R.string.pa_overview_explanation))
				.setCancelable(true)
				.setDismissOnClick(true)
				.setCornerRadius(10f)
				.setGravity(Gravity.BOTTOM)
				.setTextColor(ContextCompat.getColor(this, R.color.colorWhite))
				.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary))
				.show();
	}

	void onClickCategoryHelp() {
		new Tooltip.Builder(helpButtonCategory)
				.setText(getString(R.string.pa_category_beta_explanation))
				.setCancelable(true)
				.setDismissOnClick(true)
				.setCornerRadius(10f)
				.setGravity(Gravity.BOTTOM)
				.setTextColor(ContextCompat.getColor(this, R.color.colorWhite))
				.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary))
				.show();
	}

	void onClickTopCategoryHelp() {
		new Tooltip.Builder(helpButtonTopCategory)
				.setText(getString(R.string.pa_topcategory_explanation))
				.setCancelable(true)
				.setDismissOnClick(true)
				.setCornerRadius(10f)
				.setGravity(Gravity.BOTTOM)
				.setTextColor(ContextCompat.getColor(this, R.color.colorWhite))
				.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary))
				.show();
	}

	/**
	 * This tooltip opens above its button instead of below it.
	 */
	void onClickTopMissedHelp() {
		new Tooltip.Builder(helpButtonTopMissed)
				.setText(getString(R.string.pa_topmissed_explanation))
				.setCancelable(true)
				.setDismissOnClick(true)
				.setCornerRadius(10f)
				.setGravity(Gravity.TOP)
				.setTextColor(ContextCompat.getColor(this, R.color.colorWhite))
				.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary))
				.show();
	}

	void onClickDetailsHelp() {
		new Tooltip.Builder(helpButtonDetails)
				.setText(getString(R.string.pa_details_explanation))
				.setCancelable(true)
				.setDismissOnClick(true)
				.setCornerRadius(10f)
				.setGravity(Gravity.BOTTOM)
				.setTextColor(ContextCompat.getColor(this, R.color.colorWhite))
				.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary))
				.show();
	}


	/**
	 * The check reuses the shared disposable, so a tap while data is loading cancels that load.
	 * Completion opens the KPI screen and an error shows the purchase popup for the current or
	 * trained user.
	 */
	void onClickKpiButton() {
		if(disposable != null) disposable.dispose();
		disposable = purchaseProvider.checkFeatureValidity(trainedId, PurchasableFeature.USER_KPI ).subscribe(
				() -> startKpiActivity(),
				ex -> purchaseProvider.showPurchasePopup(trainedId)
		);
	}

	void startKpiActivity(){
		// Passes the specialty under the same key this activity reads, and adds the trained extras
		// only when both are present.
		Intent kpis = new Intent(this, KpiActivity.class);
		kpis.putExtra(EXTRA_SPECIALTY_ID, specialtyId);
		if(trainedId != null && trainedEmail != null){
			kpis.putExtra("EXTRA_TRAINED_ID_KEY", trainedId);
			kpis.putExtra("EXTRA_TRAINED_EMAIL_KEY", trainedEmail);
		}
		startActivity(kpis);
	}

	//endregion
	//region Views

    LinearLayout NoDataOverlay;
    TextView specialtyTitleTextView;
    CoordinatorLayout coordinatorLayout;
    SwipeRefreshLayout swipeRefreshLayout;

    RelativeLayout kpi_btn_container;
    TextView trapModeTextView;
    TextView trapShotNumberTextView;
    CombinedChart daily_stats_combined_chart;
    /**
     * Chart helper built in onCreate over daily_stats_combined_chart and refilled on every
     * response.
     */
    DailyStatsChart dailyStatsChart;
    TextView filterPlates;
    RelativeLayout trapCategoryTopLayout;
    TextView trapCategoryTopPCTextView;
    TextView VirtualCategoryContentTextView;
    TextView OverviewFilterPlatesTextView;
    TextView OverviewTotalPlatesTextView;

    /**
     * This field has the same simple name as the ProgressBar class, so inside this activity the
     * bare name ProgressBar refers to the field.
     */
    ProgressBar ProgressBar;
    TextView progressBarRealizationRateHitTextView;
    TextView progressBarRealizationRateMissTextView;
    ImageView ProgressBarArrowGreen;
    TextView progressBarBottomRealizationRateHitTextView;
    TextView progressBarBottomRealizationHitTextView;
    ImageView ProgressBarArrowRed;
    TextView progressBarBottomRealizationRateMissTextView;
    TextView progressBarBottomRealizationMissTextView;

    TableLayout bestScoreTableLayout;
    TableRow bestScoreRowRight;
    TextView bestScoreRowRightTotPlatesTextView;
    TextView bestScoreRowRightHitPlatesTextView;
    TextView bestScoreRowRightPercentageTextView;
    TableRow bestScoreRowLeft;
    TextView bestScoreRowLeftTotPlatesTextView;
    TextView bestScoreRowLeftHitPlatesTextView;
    TextView bestScoreRowLeftPercentageTextView;
    TableRow bestScoreRowCenter;
    TextView bestScoreRowCenterTotPlatesTextView;
    TextView bestScoreRowCenterHitPlatesTextView;
    TextView bestScoreRowCenterPercentageTextView;
    TableRow bestScoreRowUndefined;
    TextView bestScoreRowUndefinedTotPlatesTextView;
    TextView bestScoreRowUndefinedHitPlatesTextView;
    TextView bestScoreRowUndefinedPercentageTextView;

    LinearLayout trapTopMissedLinearLayout;
    TableLayout topMissedTableLayout;

    TableRow topMissedRow0;
    ImageView topMissedTypeImageView0;
    TextView topMissedDegreeTextView0;
    TextView topMissedHeightTextView0;
    TextView topMissedLengthTextView0;

    TableRow topMissedRow1;
    ImageView topMissedTypeImageView1;
    TextView topMissedDegreeTextView1;
    TextView topMissedHeightTextView1;
    TextView topMissedLengthTextView1;

    TableRow topMissedRow2;
    ImageView topMissedTypeImageView2;
    TextView topMissedDegreeTextView2;
    TextView topMissedHeightTextView2;
    TextView topMissedLengthTextView2;

    TableRow topMissedRow3;
    ImageView topMissedTypeImageView3;
    TextView topMissedDegreeTextView3;
    TextView topMissedHeightTextView3;
    TextView topMissedLengthTextView3;

    TableRow topMissedRow4;
    ImageView topMissedTypeImageView4;
    TextView topMissedDegreeTextView4;
    TextView topMissedHeightTextView4;
    TextView topMissedLengthTextView4;
    /**
     * Used as a clickable launcher for the shot-configuration dialog, wired after each successful
     * load.
     */
    TextView topMissedDegreeTextViewOther;

    TextView schemeBriefing;
    /**
     * Read when the briefing dialog is opened, not when the listener is set, so toggling it later
     * still takes effect.
     */
    Switch showTopLostSwitch;

    ImageView helpButtonOverview;
    ImageView helpButtonCategory;
    ImageView helpButtonTopCategory;
    ImageView helpButtonTopMissed;
    ImageView helpButtonDetails;
    TabLayout tabLayout;
    TextView title_pa_details;
    /**
     * The grid is split into three containers: a fixed first column of direction rows, a table of
     * header, data and totals rows, and a fixed last column of row totals.
     */
    LinearLayout firstColumn;
    TableLayout scrollableTableLayout;
    LinearLayout lastColumn;

    /**
     * Binds every view used by this activity from activity_trap_pa_detail; the KPI labels assigned
     * here are declared further down and passed to PurchaseProvider in onCreate.
     */
    private void findViewsByIds() {
        NoDataOverlay                       = findViewById(R.id.NoDataOverlay);
        specialtyTitleTextView              = findViewById(R.id.specialtyTitleTextView);
        coordinatorLayout                   = findViewById(R.id.coordinatorLayout);
        swipeRefreshLayout                  = findViewById(R.id.swiperefresh);
        settingButton                       = findViewById(R.id.settingsButton);
        toolbarTitle                        = findViewById(R.id.toolbarTitle);
        trapModeTextView                    = findViewById(R.id.trapModeTextView);
        trapShotNumberTextView              = findViewById(R.id.trapShotNumberTextView);
        daily_stats_combined_chart          = findViewById(R.id.daily_stats_combined_chart);
        filterPlates                        = findViewById(R.id.filterPlates);
        trapCategoryTopLayout               = findViewById(R.id.trapCategoryTopLayout);
        trapCategoryTopPCTextView           = findViewById(R.id.trapCategoryTopPCTextView);
        VirtualCategoryContentTextView      = findViewById(R.id.VirtualCategoryContentTextView);
        OverviewFilterPlatesTextView        = findViewById(R.id.OverviewFilterPlatesTextView);
        OverviewTotalPlatesTextView         = findViewById(R.id.OverviewTotalPlatesTextView);
        kpiButtonLock                       = findViewById(R.id.kpi_button_lock);
        kpi_btn_container                   = findViewById(R.id.kpi_btn_container);
        kpiProLabel                         = findViewById(R.id.kpi_pro_label);
        kpiBetaLabel                        = findViewById(R.id.kpi_beta_label);
        ProgressBar                         = findViewById(R.id.progress_bar);
        progressBarRealizationRateHitTextView       = findViewById(R.id.progressBarRealizationRateHitTextView);
        progressBarRealizationRateMissTextView      = findViewById(R.id.progressBarRealizationRateMissTextView);
        ProgressBarArrowGreen               = findViewById(R.id.ProgressBarArrowGreen);
        progressBarBottomRealizationRateHitTextView = findViewById(R.id.progressBarBottomRealizationRateHitTextView);
        progressBarBottomRealizationHitTextView     = findViewById(R.id.progressBarBottomRealizationHitTextView);
        ProgressBarArrowRed                 = findViewById(R.id.ProgressBarArrowRed);
        progressBarBottomRealizationRateMissTextView = findViewById(R.id.progressBarBottomRealizationRateMissTextView);
        progressBarBottomRealizationMissTextView    = findViewById(R.id.progressBarBottomRealizationMissTextView);
        bestScoreTableLayout                = findViewById(R.id.bestScoreTableLayout);
        bestScoreRowRight                   = findViewById(R.id.bestScoreRowRight);
        bestScoreRowRightTotPlatesTextView  = findViewById(R.id.bestScoreRowRightTotPlatesTextView);
        bestScoreRowRightHitPlatesTextView  = findViewById(R.id.bestScoreRowRightHitPlatesTextView);
        bestScoreRowRightPercentageTextView = findViewById(R.id.bestScoreRowRightPercentageTextView);
        bestScoreRowLeft                    = findViewById(R.id.bestScoreRowLeft);
        bestScoreRowLeftTotPlatesTextView   = findViewById(R.id.bestScoreRowLeftTotPlatesTextView);
        bestScoreRowLeftHitPlatesTextView   = findViewById(R.id.bestScoreRowLeftHitPlatesTextView);
        bestScoreRowLeftPercentageTextView  = findViewById(R.id.bestScoreRowLeftPercentageTextView);
        bestScoreRowCenter                  = findViewById(R.id.bestScoreRowCenter);
        bestScoreRowCenterTotPlatesTextView = findViewById(R.id.bestScoreRowCenterTotPlatesTextView);
        bestScoreRowCenterHitPlatesTextView = findViewById(R.id.bestScoreRowCenterHitPlatesTextView);
        bestScoreRowCenterPercentageTextView = findViewById(R.id.bestScoreRowCenterPercentageTextView);
        bestScoreRowUndefined               = findViewById(R.id.bestScoreRowUndefined);
        bestScoreRowUndefinedTotPlatesTextView = findViewById(R.id.bestScoreRowUndefinedTotPlatesTextView);
        bestScoreRowUndefinedHitPlatesTextView = findViewById(R.id.bestScoreRowUndefinedHitPlatesTextView);
        bestScoreRowUndefinedPercentageTextView = findViewById(R.id.bestScoreRowUndefinedPercentageTextView);
        trapTopMissedLinearLayout           = findViewById(R.id.trapTopMissedLinearLayout);
        topMissedTableLayout                = findViewById(R.id.topMissedTableLayout);

        topMissedRow0                       = findViewById(R.id.topMissedRow0);
        topMissedTypeImageView0             = findViewById(R.id.topMissedTypeImageView0);
        topMissedDegreeTextView0            = findViewById(R.id.topMissedDegreeTextView0);
        topMissedHeightTextView0            = findViewById(R.id.topMissedHeightTextView0);
        topMissedLengthTextView0            = findViewById(R.id.topMissedLengthTextView0);

        topMissedRow1                       = findViewById(R.id.topMissedRow1);
        topMissedTypeImageView1             = findViewById(R.id.topMissedTypeImageView1);
        topMissedDegreeTextView1            = findViewById(R.id.topMissedDegreeTextView1);
        topMissedHeightTextView1            = findViewById(R.id.topMissedHeightTextView1);
        topMissedLengthTextView1            = findViewById(R.id.topMissedLengthTextView1);

        topMissedRow2                       = findViewById(R.id.topMissedRow2);
        topMissedTypeImageView2             = findViewById(R.id.topMissedTypeImageView2);
        topMissedDegreeTextView2            = findViewById(R.id.topMissedDegreeTextView2);
        topMissedHeightTextView2            = findViewById(R.id.topMissedHeightTextView2);
        topMissedLengthTextView2            = findViewById(R.id.topMissedLengthTextView2);

        topMissedRow3                       = findViewById(R.id.topMissedRow3);
        topMissedTypeImageView3             = findViewById(R.id.topMissedTypeImageView3);
        topMissedDegreeTextView3            = findViewById(R.id.topMissedDegreeTextView3);
        topMissedHeightTextView3            = findViewById(R.id.topMissedHeightTextView3);
        topMissedLengthTextView3            = findViewById(R.id.topMissedLengthTextView3);

        topMissedRow4                       = findViewById(R.id.topMissedRow4);
        topMissedTypeImageView4             = findViewById(R.id.topMissedTypeImageView4);
        topMissedDegreeTextView4            = findViewById(R.id.topMissedDegreeTextView4);
        topMissedHeightTextView4            = findViewById(R.id.topMissedHeightTextView4);
        topMissedLengthTextView4            = findViewById(R.id.topMissedLengthTextView4);

        topMissedDegreeTextViewOther        = findViewById(R.id.topMissedDegreeTextViewOther);

        schemeBriefing                      = findViewById(R.id.schemeBriefing);
        showTopLostSwitch                   = findViewById(R.id.showTopLostSwitch);

        helpButtonOverview                  = findViewById(R.id.helpButtonOverview);
        helpButtonCategory                  = findViewById(R.id.helpButtonCategory);
        helpButtonTopCategory               = findViewById(R.id.helpButtonTopCategory);
        helpButtonTopMissed                 = findViewById(R.id.helpButtonTopMissed);
        helpButtonDetails                   = findViewById(R.id.helpButtonDetails);
        tabLayout                           = findViewById(R.id.tabLayout);
        title_pa_details                    = findViewById(R.id.title_pa_details);
        firstColumn                         = findViewById(R.id.firstColumn);
        scrollableTableLayout               = findViewById(R.id.scrollableTableLayout);
        lastColumn                          = findViewById(R.id.lastColumn);

    }

	/**
	 * The KPI labels are given to PurchaseProvider together with the lock view so it can switch
	 * them for the feature state.
	 */
	ImageView kpiProLabel;
	TextView kpiBetaLabel;

    //endregion
	//region Logic

    private void setListeners() {
		// The tab listener is registered before the tabs are added, so the automatic selection of
		// the first tab already goes through it.
		tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
			@Override
			public void onTabSelected(TabLayout.Tab tab) {
				// The tab position indexes tabTitles directly, because tabs are created from that
				// same array in that same order.
				title_pa_details.setText( tabTitles[tab.getPosition()]);
				// cellMap is null until the first config response has built the grid, so a tab
				// picked before then only changes the title.
				runOnUiThread(( ) -> {
					if(cellMap != null)
						populateTable();
				});
			}

			@Override
			public void onTabUnselected(TabLayout.Tab tab) {

			}

			@Override
			public void onTabReselected(TabLayout.Tab tab) {

			}
		});
		// Adding the first tab to an empty TabLayout selects it, which fires onTabSelected once
		// with cellMap still null.
		for(String title: tabTitles)
			tabLayout.addTab(tabLayout.newTab().setText(title));

		tabLayout.setSelectedTabIndicatorColor(ContextCompat.getColor(this, R.color.colorPrimary));
		// Normal text keeps the layout's default colour, and the selected tab uses the primary
		// colour like the indicator.
		tabLayout.setTabTextColors(tabLayout.getTabTextColors().getDefaultColor(), ContextCompat.getColor(this, R.color.colorPrimary));
	}

    /**
     * Reports whether the filter built from current settings differs from the held one and, when
     * it does, adopts the new one. A null held filter counts as changed.
     */
    private boolean isFilterChanged(){
        if(filter == null){
            filter = new SeriesFilter(this);
            return true;
        } else {
            // A new SeriesFilter is built only for comparison; it replaces the held one only when
            // a difference is found.
            SeriesFilter tempFilter = new SeriesFilter(this);

            CompetitionType newCT = tempFilter.getCompetitionType();
            TimeType newTT = tempFilter.getTimeType();

            CompetitionType oldCT =filter.getCompetitionType();
            TimeType oldTT = filter.getTimeType();

            // Competition type and time-type kind are compared by ordinal. Only when both match is
            // a finer comparison needed.
            if((newCT.ordinal() == oldCT.ordinal()) &&
                    (newTT.getType().ordinal() == oldTT.getType().ordinal())) {

                // same filter type
                if(oldTT.getType()==TimeType.Type.NUM_PIATTELLI &&
                        !oldTT.getNumPiattelli().equals(newTT.getNumPiattelli())){
                    LogUtils.LOGD(TAG,"filter changed");
                    filter = tempFilter;
                    return true;
                }else{
					LogUtils.LOGD(TAG,"filter NOT changed");
					return false;
				}
            } else {
                // A different competition type or time kind always counts as a change, and the new
                // filter is kept.
                filter = tempFilter;
                LogUtils.LOGD(TAG,"filter changed");
                return true;
            }
        }
    }

    /**
     * Fills every summary view from one performance-assistant model; it runs on the UI thread
     * because setResponseData posts it there.
     */
    private void setResponseDisciplineData(PerformanceAssistantResponseModel responseDisciplineData){

    	PerformanceAssistantUtils.setOverviewData(responseDisciplineData,
			    OverviewFilterPlatesTextView, OverviewTotalPlatesTextView);

		// The filter plate count is shown with the thousands separator format from GenericUtils.
		String s_filter_plates = GenericUtils.df_thousand_dot.format(responseDisciplineData.getFilterPlates());
		filterPlates.setText(s_filter_plates);

		PerformanceAssistantUtils.setupVirtualCategory(this, responseDisciplineData, VirtualCategoryContentTextView);
    	PerformanceAssistantUtils.setupTopCategory(responseDisciplineData,trapCategoryTopLayout, trapCategoryTopPCTextView);

		// Daily stats from the response are converted by the factory into the list the chart
		// helper expects.
		dailyStatsChart.updateData(PASpecialtyFactory.createDailyStatsList(responseDisciplineData.getDailyStats()));

    	// Both progress-bar methods compute the same hit rate from realization and missed; the
    	// second one also sets the labels and arrows below the bar.
    	setTrapProgressBarData(responseDisciplineData);
    	setTrapProgressBarBottomData(responseDisciplineData);

    	// Best scores and top missed hide their tables first and show them again only when their
    	// lists are non-empty.
    	setBestScores(responseDisciplineData.getBestScores());
    	setTopMissed(responseDisciplineData.getTopMissed());

    }

	/**
	 * Safe to call from any thread, since the visibility change is posted to the UI thread.
	 */
	public void showNoDataOverlay(boolean show) {
    	runOnUiThread(() -> {
			if (show) {
				NoDataOverlay.setVisibility(View.VISIBLE);
			} else {
				NoDataOverlay.setVisibility(View.GONE);
			}
		});
	}


	/**
	 * Grid model built from the last config response; the generate methods and getValueFromConfig
	 * all read it.
	 */
	TrapPASpecialtyConfig detailsPA;

	/**
	 * Entry i is true when row i+1 has a different direction from row i, so its length is the
	 * number of rows minus one. generateFirstColumn fills it, and generateTable and
	 * generateLastColumn read it.
	 */
	private boolean[] separators;


	/**
	 * Runs on the load thread. It builds the model and separator array there, then posts the grid
	 * rebuild to the UI thread.
	 */
	public void setDetailedData( PASpecialtyConfigResponseModel competitionConfig){
		detailsPA = PASpecialtyConfigFactory.createTrap(competitionConfig.getResponse().getSpecialty());
		// When the factory returns null, the previous grid and model stay in place.
		if(detailsPA == null) return;
		separators = new boolean[TrapPASpecialtyConfig.getDirectionAndDegrees().size()-1];
		// Clear, create, then populate: cells must exist in cellMap before populateTable can write
		// their texts.
		runOnUiThread(() -> {
			clearTable();
			createTable();
			populateTable();
		});
	}


	/**
	 * Removes the previous grid so a reload does not stack a second copy below it.
	 */
	private void clearTable(){
		firstColumn.removeAllViews();
		scrollableTableLayout.removeAllViews();
		lastColumn.removeAllViews();
	}

	/**
	 * generateFirstColumn must run first because it fills separators, which generateTable and
	 * generateLastColumn read. cellMap is recreated before generateTable registers the new cells.
	 * The header goes in at index 0, data rows at 1 to n, and totals at n+1.
	 */
	private void createTable(){
		generateFirstColumn();
		cellMap = new HashMap<>();
		generateFirstRow();
		generateTable();
		generateLastRow();
		generateLastColumn();
	}

	/**
	 * Builds the header row with one square cell per height, each showing the height value and a
	 * height icon; a height of 2.5 appears as "2.5".
	 */
	private void generateFirstRow(){
		TableRow firstRow = new TableRow(getApplication());
		TableRow.LayoutParams layoutParams = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT);
		firstRow.setLayoutParams(layoutParams);
		LinearLayout linearLayout = new LinearLayout(getApplication());
		linearLayout.setOrientation(LinearLayout.HORIZONTAL);
		firstRow.addView(linearLayout);
		firstRow.setGravity(Gravity.CENTER_HORIZONTAL);
		linearLayout.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT));

		for (Double height: TrapPASpecialtyConfig.getHeights()){
			LinearLayout cellLinearLayout = new LinearLayout(getApplication());
			linearLayout.addView(cellLinearLayout);

			cellLinearLayout.setOrientation(LinearLayout.VERTICAL);
			// Every grid cell uses the same square dimension so header, data, totals and both side
			// columns line up.
			cellLinearLayout.getLayoutParams().height = (int) getResources().getDimension(R.dimen.pa_details_squared_cell_size);
			cellLinearLayout.getLayoutParams().width = (int) getResources().getDimension(R.dimen.pa_details_squared_cell_size);
			int cellPadding = (int) GenericUtils.getPixelFromDip(getApplication(),2);
			cellLinearLayout.setPadding( cellPadding, cellPadding, cellPadding, cellPadding);
			cellLinearLayout.setGravity(Gravity.CENTER_HORIZONTAL);
			TextView countTextView = new TextView(getApplication());
			cellLinearLayout.addView(countTextView);
			countTextView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			countTextView.setGravity(Gravity.TOP);
			countTextView.setPadding( 0, 0, cellPadding, 0);
			countTextView.setTextSize(TEXT_SIZE);
			countTextView.setTextColor(ContextCompat.getColor(getApplication(), R.color.colorTextGray));
			countTextView.setText(String.valueOf(height));
			ImageView imageView = new ImageView(getApplication());
			cellLinearLayout.addView(imageView);
			imageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, ( LinearLayout.LayoutParams.MATCH_PARENT)));
			imageView.getLayoutParams().height = (int) GenericUtils.getPixelFromDip(getApplication(), 10);
			imageView.getLayoutParams().width = (int) GenericUtils.getPixelFromDip(getApplication(), 10);
            imageView.setImageResource(R.drawable.ic_trajectory_height);
		}

		// Index 0 keeps the header above the data rows that generateTable inserts from index 1
		// onward.
		scrollableTableLayout.addView(firstRow, 0);
	}

	/**
	 * Builds one label row per direction and degree entry, and on the way records where the
	 * direction changes. For directions left, left, center, right, separators becomes false, true,
	 * true.
	 */
	private void generateFirstColumn(){
		for (int rowCount = 0; rowCount < TrapPASpecialtyConfig.getDirectionAndDegrees().size(); rowCount++){

			LinearLayout linearLayout = new LinearLayout(getApplication());
			if (rowCount > 0){
				// Row 0 has nothing above it, so comparison starts at row 1 and the result is
				// stored one index lower.
				separators[rowCount -1] = !TrapPASpecialtyConfig.getDirectionAndDegrees().get(rowCount).getDirection().equals(TrapPASpecialtyConfig.getDirectionAndDegrees().get(rowCount-1).getDirection());
				if (separators[rowCount - 1]) {
					LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					// The 11 dp top margin separates direction groups; generateTable and
					// generateLastColumn apply the same margin on the same rows so the three parts
					// stay aligned.
					layoutParams.setMargins(0, (int)GenericUtils.getPixelFromDip(getApplication(),11), 0, 0);
					linearLayout.setLayoutParams(layoutParams);
				}
			}

			firstColumn.addView(linearLayout);
			linearLayout.setOrientation(LinearLayout.HORIZONTAL);
			linearLayout.getLayoutParams().height = (int) getResources().getDimension(R.dimen.pa_details_squared_cell_size);
			linearLayout.getLayoutParams().width = (int) getResources().getDimension(R.dimen.pa_details_squared_cell_size);
			linearLayout.setGravity(Gravity.CENTER_VERTICAL);
			ImageView imageView = new ImageView(getApplication());
			linearLayout.addView(imageView);

            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)imageView.getLayoutParams();
            params.gravity = Gravity.START|Gravity.CENTER_VERTICAL;
            imageView.setLayoutParams(params);
            int degreeImagePadding = (int) GenericUtils.getPixelFromDip(getApplication(),2);
            imageView.setPadding(0,0, degreeImagePadding,0);
			imageView.getLayoutParams().height = (int) GenericUtils.getPixelFromDip(getApplication(), 10);
			imageView.getLayoutParams().width = (int) GenericUtils.getPixelFromDip(getApplication(), 10);

			// Only the direction strings center, left and right get an arrow; any other value
			// leaves the image empty.
			switch (TrapPASpecialtyConfig.getDirectionAndDegrees().get(rowCount).getDirection()) {
				case "center":
					imageView.setImageResource(R.drawable.ic_arrow_up_blue);
					break;
				case "left":
					imageView.setImageResource(R.drawable.ic_arrow_up_left_blue);
					break;
				case "right":
					imageView.setImageResource(R.drawable.ic_arrow_up_right_blue);
					break;
			}

			TextView degreeTextView = new TextView(getApplication());
			linearLayout.addView(degreeTextView);
			degreeTextView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			degreeTextView.setGravity(Gravity.START);
			degreeTextView.setTextColor(ContextCompat.getColor(getApplication(), R.color.colorTextGray));
			// intValue truncates before abs is applied, so -15.7 degrees is shown as "15°"; the
			// sign is carried by the arrow instead.
			degreeTextView.setText(Math.abs(TrapPASpecialtyConfig.getDirectionAndDegrees().get(rowCount).getDegrees().intValue())+ "\u00B0");
			degreeTextView.setTextSize(TEXT_SIZE);
			degreeTextView.setPadding(degreeImagePadding,0, 0,0);
		}
	}

	/**
	 * Maps each height and direction key to its grid cell; it is rebuilt on every createTable and
	 * read by populateTable through new keys made from the same values.
	 */
	HashMap<ConfigKey, TextView> cellMap;

	/**
	 * Builds one table row per direction entry and one square cell per height. Each cell gets its
	 * border colour from the model and is registered in cellMap so populateTable can fill it.
	 */
	private void generateTable(){
		for (int rowCount = 0; rowCount < TrapPASpecialtyConfig.getDirectionAndDegrees().size(); rowCount++){
			TableRow tableRow = new TableRow(getApplication());
			TableRow.LayoutParams layoutParams = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT);
			tableRow.setLayoutParams(layoutParams);
			LinearLayout linearLayout = new LinearLayout(getApplication());
			linearLayout.setOrientation(LinearLayout.HORIZONTAL);
			linearLayout.setGravity(Gravity.CENTER_VERTICAL);
			tableRow.addView(linearLayout);
			tableRow.setGravity(Gravity.CENTER_HORIZONTAL);
			linearLayout.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT));

			for(int columnCount = 0; columnCount < TrapPASpecialtyConfig.getHeights().size(); columnCount++){
				TextView valueTextView = new TextView(getApplication());
				cellMap.put(new ConfigKey(TrapPASpecialtyConfig.getHeights().get(columnCount), TrapPASpecialtyConfig.getDirectionAndDegrees().get(rowCount)), valueTextView);
				valueTextView.setWidth((int) getResources().getDimension(R.dimen.pa_details_squared_cell_size));
				valueTextView.setHeight((int) getResources().getDimension(R.dimen.pa_details_squared_cell_size));
				valueTextView.setTextSize(TEXT_SIZE);
				valueTextView.setTextColor(ContextCompat.getColor(getApplication(), R.color.colorWhite));
				linearLayout.addView(valueTextView);
				valueTextView.setGravity(Gravity.CENTER);

				// The colour matrix is indexed by row, then column, so it must have at least one
				// row per direction entry and one column per height.
				switch (detailsPA.getColors()[rowCount][columnCount]){

					case Color.GRAY:
						valueTextView.setBackground(ContextCompat.getDrawable(getApplication(), R.drawable.table_border_gray));
						break;

					case Color.RED:
						valueTextView.setBackground(ContextCompat.getDrawable(getApplication(), R.drawable.table_border_red));
						break;

					case Color.YELLOW:
						valueTextView.setBackground(ContextCompat.getDrawable(getApplication(), R.drawable.table_border_yellow));
						break;

					case Color.GREEN:
						valueTextView.setBackground(ContextCompat.getDrawable(getApplication(), R.drawable.table_border_green));
						break;

					// Any colour other than the four matched constants gets the white border.
					default:
						valueTextView.setBackground(ContextCompat.getDrawable(getApplication(), R.drawable.table_border_white));
						break;
				}
			}

			// The offset of one leaves index 0 for the header row.
			scrollableTableLayout.addView(tableRow, rowCount+1);
			// The margin of the first column is repeated here so data rows stay level with their
			// labels after a direction change.
			if (rowCount > 0 && separators[rowCount -1]){
				LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				layoutParams1.setMargins(0, (int)GenericUtils.getPixelFromDip(getApplication(),11), 0 ,0);
				tableRow.setLayoutParams(layoutParams1);
			}
		}
	}

	/**
	 * Rewrites only the text of existing cells for the selected tab; backgrounds set in
	 * generateTable are left as they are. It runs after each rebuild and on each tab selection.
	 */
	private void populateTable(){

		for(int rowCount = 0; rowCount < TrapPASpecialtyConfig.getDirectionAndDegrees().size(); rowCount++) {
			for(int columnCount = 0; columnCount < TrapPASpecialtyConfig.getHeights().size(); columnCount++) {
				TextView valueTextView = cellMap.get( new ConfigKey( TrapPASpecialtyConfig.getHeights().get( columnCount ), TrapPASpecialtyConfig.getDirectionAndDegrees().get( rowCount ) ) );
				// A key with no cell is skipped, so a grid still being rebuilt does not throw
				// here.
				if (valueTextView != null) {
					valueTextView.setText( getValueFromConfig( TrapPASpecialtyConfig.getDirectionAndDegrees().get( rowCount ), TrapPASpecialtyConfig.getHeights().get( columnCount ) ) );
				}
			}
		}
	}

	/**
	 * Returns the text of one cell for the selected tab. For example, a cell with 75 hit
	 * percentage on tab 0 shows "75%", and on tab 6 it shows two time averages on separate lines.
	 */
	private String getValueFromConfig( DirectionKeys direction, Double height ){

		ConfigStats configStat = detailsPA.getValuesMap().get( new ConfigKey( height, direction ) );

		// A height and direction pair with no statistics shows as an empty cell.
		if(configStat == null) return "";

		// Zero targets hit shows "-" on every tab, including the missed-count and time tabs.
		if (configStat.getTargetsHit() == 0)
			return "-";

		// Positions follow tabTitles: 0 percentage, 1 hits, 2 first-try hits, 3 second-try hits, 4
		// misses, 5 to 7 average times.
		switch (tabLayout.getSelectedTabPosition()){
			case 0:
				return configStat.getHitPercentage()+"%";
			case 1:
				return String.valueOf(configStat.getTargetsHit());
			case 2:
				return String.valueOf(configStat.getFirstTryHit());
			case 3:
				return String.valueOf(configStat.getSecondTryHit());
			case 4:
				return String.valueOf(configStat.getMissed());
			case 5:
				// Tab 5 has only a first-try time, so its second line is a fixed "-" to keep the
				// two-line layout of tabs 6 and 7.
				return getFormattedTime(configStat.getFirstTryAvgForFirstTry()) + "\n-";
			case 6:
				return getFormattedTime(configStat.getFirstTryAvgForSecondTry()) + "\n" + getFormattedTime(configStat.getSecondTryAvgForSecondTry());
			case 7:
				return getFormattedTime(configStat.getFirstTryAvgForMissed()) + "\n" + getFormattedTime(configStat.getSecondTryAvgForMissed());
		}
		// Any tab position outside 0 to 7 leaves the cell empty.
		return "";
	}


	/**
	 * A time of exactly 0.0 shows "-"; any other value is printed as Java formats the double, so
	 * 1.25 becomes "1.25".
	 */
	private static String getFormattedTime(double time) {
		if (time == 0.0) {
			return "-";
		} else {
			return "" + time;
		}
	}

	/**
	 * Builds the totals row with one cell per value from getColTot, formatted by
	 * GenericUtils.formatThousandsOfMagnitude.
	 */
	private void generateLastRow(){
		TableRow lastRow = new TableRow(getApplication());
		TableRow.LayoutParams layoutParams = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT);
		lastRow.setLayoutParams(layoutParams);
		LinearLayout linearLayout = new LinearLayout(getApplication());
		linearLayout.setOrientation(LinearLayout.HORIZONTAL);
		lastRow.addView(linearLayout);
		lastRow.setGravity(Gravity.CENTER_HORIZONTAL);
		linearLayout.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT));

		int[] colTot = detailsPA.getColTot();
		for (int cellTot: colTot){
			TextView totalTextView = new TextView(getApplication());
			totalTextView.setWidth((int) getResources().getDimension(R.dimen.pa_details_squared_cell_size));
			totalTextView.setHeight((int) getResources().getDimension(R.dimen.pa_details_squared_cell_size));
			totalTextView.setTextSize(TEXT_SIZE);
			linearLayout.addView(totalTextView);
			totalTextView.setTextColor(ContextCompat.getColor(getApplication(), R.color.colorTextGray));
			totalTextView.setText(GenericUtils.formatThousandsOfMagnitude(cellTot));
			totalTextView.setGravity(Gravity.CENTER);
		}
		// Index n+1 places the totals row after the header and all n data rows.
		scrollableTableLayout.addView(lastRow, TrapPASpecialtyConfig.getDirectionAndDegrees().size()+1);
	}

	/**
	 * Adds one total per entry of getRowTot, plus a final grand-total cell. separators is indexed
	 * by rowCount-1, so this expects the row totals to follow the direction list.
	 */
	private void generateLastColumn(){
		for (int rowCount = 0; rowCount < detailsPA.getRowTot().length; rowCount++){
			TextView totalTextView = new TextView(getApplication());

			// The same separator margin as the first column keeps each row total level with its
			// row.
			if (rowCount > 0 && separators[rowCount -1]){
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				layoutParams.setMargins(0, (int)GenericUtils.getPixelFromDip(getApplication(),11), 0 ,0);
				totalTextView.setLayoutParams(layoutParams);
			}

			totalTextView.setHeight((int) getResources().getDimension(R.dimen.pa_details_squared_cell_size));
			totalTextView.setWidth((int) getResources().getDimension(R.dimen.pa_details_squared_cell_size));
			totalTextView.setTextColor(ContextCompat.getColor(getApplication(), R.color.colorTextGray));
			totalTextView.setTextSize(TEXT_SIZE);
			lastColumn.addView(totalTextView);
			totalTextView.setText(GenericUtils.formatThousandsOfMagnitude(detailsPA.getRowTot()[rowCount]));
			totalTextView.setGravity(Gravity.CENTER);
		}

		// The grand total from getTot is underlined and bold to set it apart from the per-row
		// totals above it.
		TextView totalCompetitionsTextView = new TextView(getApplication());
		totalCompetitionsTextView.setHeight((int) getResources().getDimension(R.dimen.pa_details_squared_cell_size));
		totalCompetitionsTextView.setTextSize(TEXT_SIZE);
		lastColumn.addView(totalCompetitionsTextView);
		totalCompetitionsTextView.setTextColor(ContextCompat.getColor(getApplication(), R.color.colorTextGray));
		totalCompetitionsTextView.setText(GenericUtils.formatThousandsOfMagnitude(detailsPA.getTot()));
		GenericUtils.makeUnderline(totalCompetitionsTextView);
		totalCompetitionsTextView.setGravity(Gravity.CENTER);
		totalCompetitionsTextView.setTypeface(totalCompetitionsTextView.getTypeface(), Typeface.BOLD);
	}

    /**
     * Runs on the UI thread. A null response or null payload renders an empty model; otherwise the
     * performance-assistant part of the response is rendered.
     */
    private void setResponseData(SpecialtyPAResponseModel specialtyPAResponse) {
    	runOnUiThread(() -> {
            PerformanceAssistantResponseModel responseData;
            boolean dataOverlay = false;

            if (specialtyPAResponse == null || specialtyPAResponse.getResponse() == null) {
                responseData = new PerformanceAssistantResponseModel();
                dataOverlay = true;
            }else{
                responseData = specialtyPAResponse.getResponse().getSpecialty().getPerformanceAssistant();
                // The flag is true when there are filter plates; 120 plates hides the overlay
                // below and 0 plates shows it.
                if(responseData.getFilterPlates().intValue() == 0)
                    dataOverlay = false;
                else
                    dataOverlay = true;
            }
            // Filter labels are redrawn because the filter may have changed since the last render.
            setTrapFilterData();
            setResponseDisciplineData(responseData);
            showNoDataOverlay(!dataOverlay);
        });
    }


    /**
     * Starts the spinner, cancels any running load, and requests four responses whose combined
     * result drives every data view on the screen.
     */
    private void getSpecialtyPAData(int specialtyId){

        // Pull-to-refresh has already switched the spinner on, so it is only switched on here for
        // loads started in other ways.
        if(!swipeRefreshLayout.isRefreshing()){
            setRefreshing(true);
        }

        // Disposing the old zip keeps a slower earlier load from overwriting newer results.
        if(disposable != null)
            disposable.dispose();

        // Only the statistics and config requests take trainedId and the filter; shooting
        // configurations and schema locations depend on the specialty alone.
        Observable<SpecialtyPAResponseModel> specialtyObservable =
                performanceAssistantRepo.getSpecialtyPADataRxJava(trainedId, filter, specialtyId)
                        .subscribeOn(Schedulers.newThread())
                        .toObservable();

        Observable<ShootingConfigurationsResponseModel> shootingObservable =
                performanceAssistantRepo.getShootingConfigurationsData(specialtyId)
                        .subscribeOn(Schedulers.newThread())
                        .toObservable();

        Observable<PASpecialtyConfigResponseModel> configObservable =
                performanceAssistantRepo.getSpecialtyConfigsPADataRxJava(trainedId, filter, specialtyId)
                        .subscribeOn(Schedulers.newThread())
                        .toObservable();

        Observable<SchemaLocationsResponseModel> schemaLocationsObservable =
                performanceAssistantRepo.getSchemaLocationsData(specialtyId)
                        .subscribeOn(Schedulers.newThread())
                        .toObservable();


        // zip waits for one value from each of the four sources before calling the combiner, and
        // an error in any of them goes to the error handler instead.
        disposable = Observable.zip(
                specialtyObservable.subscribeOn(Schedulers.io()),
                shootingObservable.subscribeOn(Schedulers.io()),
                configObservable.subscribeOn(Schedulers.io()),
                schemaLocationsObservable.subscribeOn(Schedulers.io()),
                (specialtyPAResponseModel, shootingConfigurationsResponseModel, pASpecialtyConfigResponseModel, schemaLocationsResponseModel) -> {

                    // The keys written here must match the ones read back and cast in the
                    // subscriber below.
                    HashMap<String, Object> res = new HashMap<>();
                    res.put("specialtyPAResponse", specialtyPAResponseModel);
                    res.put("shootingConfigurationsResponse", shootingConfigurationsResponseModel);
                    res.put("PASpecialtyConfigResponseModel", pASpecialtyConfigResponseModel);
                    res.put("schemaLocationsResponseModel", schemaLocationsResponseModel);

                    return res;

                }).observeOn(Schedulers.newThread()).subscribe(res -> {
            SpecialtyPAResponseModel specialtyPAResponse = (SpecialtyPAResponseModel)res.get("specialtyPAResponse");
            ShootingConfigurationsResponseModel shootingConfigurationsResponseModel = (ShootingConfigurationsResponseModel)res.get("shootingConfigurationsResponse");
            PASpecialtyConfigResponseModel pASpecialtyConfigResponseModel = (PASpecialtyConfigResponseModel)res.get("PASpecialtyConfigResponseModel");
            SchemaLocationsResponseModel schemaLocationsResponseModel = (SchemaLocationsResponseModel)res.get("schemaLocationsResponseModel");

            setRefreshing(false);
            // All four responses must be present to render; otherwise only the internet error is
            // shown and the old data stays.
            if(shootingConfigurationsResponseModel != null && specialtyPAResponse != null && pASpecialtyConfigResponseModel != null && schemaLocationsResponseModel != null){
                // The filter is saved only when all four responses are fresh. If any came from
                // cache, the data is still rendered but the internet warning is shown.
                if(!shootingConfigurationsResponseModel.isCached() && !specialtyPAResponse.isCached() && !pASpecialtyConfigResponseModel.isCached() && !schemaLocationsResponseModel.isCached()){
                    filter.save();
                }else{
                    SnackBarHelper.show(this, coordinatorLayout,
                            getString(R.string.error_internet));
                }
                setResponseData(specialtyPAResponse);
                setDetailedData(pASpecialtyConfigResponseModel);

                // The launchers are rewired after every load so they capture the latest schema,
                // configuration and top-missed data.
                setupSelectShotConfigurationDialogLauncher(topMissedDegreeTextViewOther, specialtyId, schemaLocationsResponseModel, shootingConfigurationsResponseModel);
                setupSchemasBriefingDialog(schemeBriefing, specialtyId, schemaLocationsResponseModel, specialtyPAResponse.getResponse().getSpecialty().getPerformanceAssistant().getTopMissed());
            } else {
                SnackBarHelper.show(this, coordinatorLayout,
                        getString(R.string.error_internet));
            }


        }, error -> {
            // On failure the held filter is reset, so the next comparison in isFilterChanged
            // starts from that reset state.
            filter.reset();
            setRefreshing(false);

            // An authentication failure ends the session; other errors only show a network or
            // server message and leave the current data.
            if (error instanceof AuthException) {
                Session.getInstance(this).requestLogout(this);

            } else if(error instanceof NetworkException) {
                SnackBarHelper.show(this, coordinatorLayout,
                        getString(R.string.error_internet));
            }else {
                SnackBarHelper.show(this, coordinatorLayout,
                        getString(R.string.error_server));
            }
        });
    }

    /**
     * Callable from background threads; the spinner change is posted to the UI thread.
     */
    private void setRefreshing(boolean refreshing) {
        runOnUiThread(() -> swipeRefreshLayout.setRefreshing(refreshing));
    }

    /**
     * A pull triggers the same full reload as the first load.
     */
    private void setupSwipeRefresh() {
        // configure the Swipe Refresh Layout
        swipeRefreshLayout.setOnRefreshListener(() ->{
            getSpecialtyPAData(specialtyId);
        });
    }

    /**
     * Shows the competition and time parts of the held filter as text.
     */
    private void setTrapFilterData() {
        trapModeTextView.setText(GenericUtils.getCompetitionFilterString(this, filter.getCompetitionType()));
        trapShotNumberTextView.setText(GenericUtils.getTimeFilterString(this, filter.getTimeType()));
    }

    /**
     * Hit rate = realization × 100 / (realization + missed). Values just above 0 are raised to 1
     * and values just below 100 are lowered to 99, so a rare side is never shown as 0%. For
     * example, 3 hits and 397 misses gives 0.75, shown as 1% and 99%.
     */
    private void setTrapProgressBarData(PerformanceAssistantResponseModel responseData) {
        float progress = ((responseData.getRealization() * 100f) / (responseData.getRealization()+responseData.getMissed()));
        int progressRate = 0;
        // With no hits and no misses, the division gives NaN, which fails both range checks and
        // casts to 0.
        if(progress>0 && progress <1)
            progressRate = 1;
        else if (progress >99 && progress < 100)
            progressRate = 99;
        else
            progressRate = (int)progress;
        // The miss rate is always the complement, so the two labels add up to 100; 150 hits and 50
        // misses gives 75% and 25%.
        int progressMissRate = 100 - progressRate;
        ProgressBar.setProgress(progressRate);
        // check user have hits
        if(responseData.getRealization()>0){
            String progressHitTxt = progressRate+"%";
            progressBarRealizationRateHitTextView.setText(progressHitTxt);
            progressBarRealizationRateHitTextView.setVisibility(View.VISIBLE);
        }else
            progressBarRealizationRateHitTextView.setVisibility(View.GONE);
        // check user have miss
        if(responseData.getMissed()>0){
            String progressMissTxt = progressMissRate+"%";
            progressBarRealizationRateMissTextView.setText(progressMissTxt);
            progressBarRealizationRateMissTextView.setVisibility(View.VISIBLE);
        }else
            progressBarRealizationRateMissTextView.setVisibility(View.GONE);
    }

    /**
     * Computes the same rate as setTrapProgressBarData, then fills the percentage, count and arrow
     * under each side of the bar.
     */
    private void setTrapProgressBarBottomData(PerformanceAssistantResponseModel responseData) {
        float progress = ((responseData.getRealization() * 100f) / (responseData.getRealization()+responseData.getMissed()));
        int progressRate = 0;
        if(progress>0 && progress <1)
            progressRate = 1;
        else if (progress >99 && progress < 100)
            progressRate = 99;
        else
            progressRate = (int)progress;
        int progressMissRate = 100 - progressRate;
        ProgressBar.setProgress(progressRate);
        // The green and red arrows depend on whether best scores or top misses exist, not on the
        // rates.
        boolean hasBestScore = responseData.getBestScores() != null && responseData.getBestScores().size() > 0;
        boolean hasTopMissed = responseData.getTopMissed() != null && responseData.getTopMissed().size() > 0;
        boolean hitExists = responseData.getRealization() > 0;
        boolean missExists = responseData.getMissed() > 0;

        // check user have hits
        if(hitExists){
            if(progressRate>0){
                String progressHitTxt = progressRate+"%";
                progressBarBottomRealizationRateHitTextView.setText(progressHitTxt);
                progressBarBottomRealizationRateHitTextView.setVisibility(View.VISIBLE);
            }else
                progressBarBottomRealizationRateHitTextView.setVisibility(View.INVISIBLE);

            if(responseData.getRealization()>0){
                String realizationTxt = GenericUtils.df_thousand_dot.format(responseData.getRealization());
                progressBarBottomRealizationHitTextView.setText(realizationTxt);
                progressBarBottomRealizationHitTextView.setVisibility(View.VISIBLE);
            }else
                progressBarBottomRealizationHitTextView.setVisibility(View.INVISIBLE);

            // The green arrow appears only when best scores exist to point at.
            if(hasBestScore)
                ProgressBarArrowGreen.setVisibility(View.VISIBLE);
            else
                ProgressBarArrowGreen.setVisibility(View.INVISIBLE);
        }else{
            progressBarBottomRealizationRateHitTextView.setVisibility(View.GONE);
            progressBarBottomRealizationHitTextView.setVisibility(View.GONE);
            ProgressBarArrowGreen.setVisibility(View.GONE);
        }

        // check user have miss
        if(missExists){
            if(progressMissRate >0){
                String progressMissTxt = progressMissRate+"%";
                progressBarBottomRealizationRateMissTextView.setText(progressMissTxt);
                progressBarBottomRealizationRateMissTextView.setVisibility(View.VISIBLE);
            }else
                progressBarBottomRealizationRateMissTextView.setVisibility(View.INVISIBLE);

            if(responseData.getMissed()>0) {
                progressBarBottomRealizationMissTextView.setVisibility(View.VISIBLE);
                progressBarBottomRealizationMissTextView.setText(GenericUtils.df_thousand_dot.format(responseData.getMissed()));
            }else
                progressBarBottomRealizationMissTextView.setVisibility(View.INVISIBLE);

            // The red arrow appears only when a top-missed list exists.
            if(hasTopMissed)
                ProgressBarArrowRed.setVisibility(View.VISIBLE);
            else
                ProgressBarArrowRed.setVisibility(View.INVISIBLE);
        }else {
            progressBarBottomRealizationRateMissTextView.setVisibility(View.GONE);
            progressBarBottomRealizationMissTextView.setVisibility(View.GONE);
            ProgressBarArrowRed.setVisibility(View.GONE);
        }
    }

    /**
     * Hides the table and all four rows first, so rows from a previous response do not remain.
     * Each entry then shows the row for its type; an unknown type is skipped, and a repeated type
     * overwrites the earlier one.
     */
    private void setBestScores(List<BestScoreResponseModel> bestScores) {
        bestScoreTableLayout.setVisibility(View.GONE);
        bestScoreRowUndefined.setVisibility(View.GONE);
        bestScoreRowRight.setVisibility(View.GONE);
        bestScoreRowCenter.setVisibility(View.GONE);
        bestScoreRowLeft.setVisibility(View.GONE);
        // A null or empty list leaves the whole best-score table hidden.
        if(bestScores == null || bestScores.size() <= 0) return;
        bestScoreTableLayout.setVisibility(View.VISIBLE);

        for(BestScoreResponseModel bestScoreResponse : bestScores){
            String percentage = bestScoreResponse.getPercent() + "%";
            switch(bestScoreResponse.getType()){
                case "undefined":
                    bestScoreRowUndefined.setVisibility(View.VISIBLE);
                    bestScoreRowUndefinedTotPlatesTextView.setText(GenericUtils.df_thousand_dot.format(bestScoreResponse.getTotal()));
                    bestScoreRowUndefinedHitPlatesTextView.setText(GenericUtils.df_thousand_dot.format(bestScoreResponse.getPlates()));
                    // The undefined row always shows "0%" instead of the percent from the
                    // response.
                    bestScoreRowUndefinedPercentageTextView.setText("0%");
                    break;
                case "left":
                    bestScoreRowLeft.setVisibility(View.VISIBLE);
                    bestScoreRowLeftTotPlatesTextView.setText(GenericUtils.df_thousand_dot.format(bestScoreResponse.getTotal()));
                    bestScoreRowLeftHitPlatesTextView.setText(GenericUtils.df_thousand_dot.format(bestScoreResponse.getPlates()));
                    bestScoreRowLeftPercentageTextView.setText(percentage);
                    break;
                case "center":
                    bestScoreRowCenter.setVisibility(View.VISIBLE);
                    bestScoreRowCenterTotPlatesTextView.setText(GenericUtils.df_thousand_dot.format(bestScoreResponse.getTotal()));
                    bestScoreRowCenterHitPlatesTextView.setText(GenericUtils.df_thousand_dot.format(bestScoreResponse.getPlates()));
                    bestScoreRowCenterPercentageTextView.setText(percentage);
                    break;
                case "right":
                    bestScoreRowRight.setVisibility(View.VISIBLE);
                    bestScoreRowRightTotPlatesTextView.setText(GenericUtils.df_thousand_dot.format(bestScoreResponse.getTotal()));
                    bestScoreRowRightHitPlatesTextView.setText(GenericUtils.df_thousand_dot.format(bestScoreResponse.getPlates()));
                    bestScoreRowRightPercentageTextView.setText(percentage);
                    break;
            }
        }
    }

    /**
     * Hides the section and all five rows, then fills rows in list order for at most five entries;
     * seven entries fill rows 0 to 4, and two entries fill rows 0 and 1.
     */
    private void setTopMissed(List<TopMissedResponseModel> topMissedResponse) {
        trapTopMissedLinearLayout.setVisibility(View.GONE);
        topMissedRow0.setVisibility(View.GONE);
        topMissedRow1.setVisibility(View.GONE);
        topMissedRow2.setVisibility(View.GONE);
        topMissedRow3.setVisibility(View.GONE);
        topMissedRow4.setVisibility(View.GONE);

        // A null or empty list leaves the whole top-missed section hidden.
        if(topMissedResponse == null || topMissedResponse.size() <= 0) return;

        trapTopMissedLinearLayout.setVisibility(View.VISIBLE);

        // Only five rows exist in the layout, so any entries after the fifth are not shown.
        int countTopMissed = Math.min(5, topMissedResponse.size());
        for(int i = 0; i < countTopMissed; i++){
            TopMissedResponseModel tMRespObj = topMissedResponse.get(i);

            switch (i){
                case 0:
                    setTopMissedRow(tMRespObj, topMissedRow0, topMissedTypeImageView0, topMissedDegreeTextView0, topMissedHeightTextView0, topMissedLengthTextView0);
                    break;

                case 1:
                    setTopMissedRow(tMRespObj, topMissedRow1, topMissedTypeImageView1, topMissedDegreeTextView1, topMissedHeightTextView1, topMissedLengthTextView1);
                    break;

                case 2:
                    setTopMissedRow(tMRespObj, topMissedRow2, topMissedTypeImageView2, topMissedDegreeTextView2, topMissedHeightTextView2, topMissedLengthTextView2);
                    break;

                case 3:
                    setTopMissedRow(tMRespObj, topMissedRow3, topMissedTypeImageView3, topMissedDegreeTextView3, topMissedHeightTextView3, topMissedLengthTextView3);
                    break;

                case 4:
                    setTopMissedRow(tMRespObj, topMissedRow4, topMissedTypeImageView4, topMissedDegreeTextView4, topMissedHeightTextView4, topMissedLengthTextView4);

            }
        }
    }

    /**
     * Sets a click listener that opens the shot-configuration dialog with the given schema and
     * configurations; a shot picked there opens ShotAnalysisActivity.
     */
    private void setupSelectShotConfigurationDialogLauncher(View clickable, int specialtyId, SchemaLocationsResponseModel schemaLocationsResponseModel, ShootingConfigurationsResponseModel shootingConfigurations){
        runOnUiThread(() -> clickable.setOnClickListener(v -> {
            SelectShotConfigurationDialogFactory.create(
                    clickable.getContext(),
                    specialtyId,
                    schemaLocationsResponseModel,
                    shootingConfigurations,
                    (shotInfo, dialog) -> {
                    Intent detailIntent = new Intent(this, ShotAnalysisActivity.class);
                    detailIntent.putExtra(ShotAnalysisActivity.EXTRA_SPECIALTY_ID, specialtyId);
                    detailIntent.putExtra(ShotAnalysisActivity.EXTRA_SHOT_INFO, new Gson().toJson(shotInfo));
					if (trainedId != null && trainedEmail != null) {
						detailIntent.putExtra("EXTRA_TRAINED_ID_KEY", trainedId);
						detailIntent.putExtra("EXTRA_TRAINED_EMAIL_KEY", trainedEmail);
					}
                    startActivity(detailIntent);
                });
        }));
    }

    /**
     * Sets a click listener that opens the scheme briefing dialog for the specialty. The
     * top-missed list is included only while the switch is on; when it is off, an empty list is
     * passed.
     */
    private void setupSchemasBriefingDialog(View clickable, int specialtyId, SchemaLocationsResponseModel schemaLocationsResponseModel, List<TopMissedResponseModel> topMissedList){
        runOnUiThread(() -> clickable.setOnClickListener(v -> {
            BaseSchemeBriefingDialog dialog = SchemeBriefingDialogFactory.create(
                    specialtyId,
                    clickable.getContext(),
                    schemaLocationsResponseModel,
                    !showTopLostSwitch.isChecked()? new ArrayList<>() : topMissedList );

            // The factory can return null, in which case the click does nothing.
            if( dialog != null ){
                dialog.show(getSupportFragmentManager(), dialog.TAG );
            }
        }));
    }

    /**
     * Fills one top-missed row and makes it open the shot analysis for that miss. Degree and
     * length are rounded, so a degree of -12.6 shows as "13°" and a length of 24.4 shows as "24".
     */
    private void setTopMissedRow(TopMissedResponseModel tMObj, TableRow topMissedRow, ImageView topMissedTypeImageView, TextView topMissedDegreeTextView, TextView topMissedHeightTextView, TextView topMissedLengthTextView){
        int degrees = Math.round(tMObj.getDegree());
        int lengthInt = Math.round(tMObj.getLength());

	    // The shot info is computed once here and captured by the click listener, so a tap sends
	    // the data the row was built with.
	    ShotInfo shotInfo = tMObj.toShotInfo();

        // The arrow image for the miss type is picked by PerformanceAssistantUtils.
        PerformanceAssistantUtils.setBlueArrow(this, tMObj.getType(), topMissedTypeImageView);

        topMissedRow.setVisibility(View.VISIBLE);

        topMissedDegreeTextView.setText(Math.abs(degrees) + "\u00B0");
        topMissedHeightTextView.setText(String.valueOf(tMObj.getHeight()));
        topMissedLengthTextView.setText(String.valueOf(lengthInt));
	    // The intent matches the one built by the configuration dialog, so both paths open the
	    // analysis screen the same way.
	    topMissedRow.setOnClickListener(v -> {
		    Intent detailIntent = new Intent(this, ShotAnalysisActivity.class);
		    detailIntent.putExtra(ShotAnalysisActivity.EXTRA_SPECIALTY_ID, specialtyId);
		    detailIntent.putExtra(ShotAnalysisActivity.EXTRA_SHOT_INFO, new Gson().toJson(shotInfo));
		    if (trainedId != null && trainedEmail != null) {
			    detailIntent.putExtra("EXTRA_TRAINED_ID_KEY", trainedId);
			    detailIntent.putExtra("EXTRA_TRAINED_EMAIL_KEY", trainedEmail);
		    }
		    startActivity(detailIntent);
	    });
    }

	/**
	 * Takes the popup's filter as the held one and reloads; it is saved only if all four responses
	 * come back fresh.
	 */
	@Override
	public void onOkClick(SeriesFilter filter) {
		this.filter = filter;
		getSpecialtyPAData(specialtyId);
	}

	/**
	 * Cancelling keeps the held filter and the data on screen unchanged.
	 */
	@Override
	public void onCancelClick() {

	}

	//endregion

}
