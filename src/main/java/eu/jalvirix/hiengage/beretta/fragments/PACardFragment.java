/*
 * Shows one discipline's performance card: plate count overview, active filter labels, virtual and
 * top category sections, a daily stats chart, a hit/miss progress bar and a KPI button gated by a
 * purchasable feature. onCreateView binds the views and click handlers, then creates the filter,
 * the chart wrapper and the PurchaseProvider. setPAData turns the discipline response into a
 * PASpecialtyModel through PASpecialtyFactory and fills every section on the UI thread. The
 * trained id and email saved by setPAData are reused when the KPI button is pressed. The one
 * disposable field tracks the pending KPI check and is disposed on pause, on detach and before
 * each new check.
 */
package eu.jalvirix.hiengage.beretta.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.github.mikephil.charting.charts.CombinedChart;
import com.tooltip.Tooltip;

import eu.jalvirix.hiengage.beretta.R;
import eu.jalvirix.hiengage.beretta.activities.DashActivity;
import eu.jalvirix.hiengage.beretta.activities.KpiActivity;
import eu.jalvirix.hiengage.beretta.activities.TrapPADetailActivity;
import eu.jalvirix.hiengage.beretta.factories.PASpecialtyFactory;
import eu.jalvirix.hiengage.beretta.models.PASpecialtyModel;
import eu.jalvirix.hiengage.beretta.models.PurchasableFeature;
import eu.jalvirix.hiengage.beretta.models.SpecialtyType;
import eu.jalvirix.hiengage.beretta.network.ActivityResponseModel;
import eu.jalvirix.hiengage.beretta.ui.OnFragmentInteractionListener;
import eu.jalvirix.hiengage.beretta.ui.chart.DailyStatsChart;
import eu.jalvirix.hiengage.beretta.utils.ActivityFilter;
import eu.jalvirix.hiengage.beretta.utils.GenericUtils;
import eu.jalvirix.hiengage.beretta.utils.LogUtils;
import eu.jalvirix.hiengage.beretta.utils.PurchaseProvider;

import io.reactivex.disposables.Disposable;

/**
 *
 * PA card fragment
 *
 */

public class PACardFragment extends Fragment {
    public static final String TAG = "PACardFragment";

    LinearLayout NoDataOverlay;
    TextView disciplineTitleTextView;
    TextView disciplineShotNumberTextView;
    TextView disciplineModeTextView;

    //////////daily stats
    CombinedChart daily_stats_combined_chart;

    /**
     * Wraps daily_stats_combined_chart; it is created in onCreateView after the chart view is
     * bound.
     */
    DailyStatsChart dailyStatsChart;
    TextView filterPlates;

    /////////
    // virtual layout //
    RelativeLayout disciplineCategoryTopLayout;
    TextView disciplineCategoryTopPCTextView;
    TextView VirtualCategoryContentTextView;

    // progress bar //
    ProgressBar progressBar;
    TextView progressBarRealizationRateHitTextView;
    TextView progressBarRealizationRateMissTextView;
    TextView OverviewFilterPlatesTextView;
    TextView OverviewTotalPlatesTextView;

    ImageView helpButtonOverview;
    ImageView helpButtonCategory;
    ImageView helpButtonTopCategory;

    /**
     * Subscription of the latest KPI-button feature check; only one is kept at a time.
     */
    Disposable disposable;

    RelativeLayout kpiBtnContainer;

    // Data
    private ActivityFilter filter;

    /**
     * Set in onAttach only for a DashActivity host and cleared in onDetach; setPAData and
     * showNoDataOverlay skip their view work while it is null.
     */
    private DashActivity parent;

    RelativeLayout kpiButtonLock;
    ImageView kpiProLabel;
    TextView kpiBetaLabel;
    /**
     * Created in onCreateView with the lock, pro and beta views of the KPI button, and disposed in
     * onPause.
     */
    private PurchaseProvider purchaseProvider;
    /**
     * Specialty id of the last discipline shown while attached; it is sent to KpiActivity.
     */
    private Integer disciplineId;
    /**
     * Trained user's id and email from the last setPAData call. They are null until then, and
     * KpiActivity receives them only when both are set.
     */
    private String trainedId = null;
    private String trainedEmail = null;

    /**
     * Called when creating a fragment.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Inflate the layout and setup.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflates the content view
        View v = inflater.inflate(R.layout.pa_dashboard_card, container, false);

        // Find views in the layout.
        findViewsByIds(v);
        // Listeners are bound after findViewsByIds so that the tooltip handlers can use the help
        // button fields.
        setViewsListeners(v);

        // Init delegates and data providers
        filter = new ActivityFilter(parent);
        // setFilterData needs the filter and the mode and shot-number views, so it runs after all
        // of them exist.
        setFilterData();
        dailyStatsChart = new DailyStatsChart(daily_stats_combined_chart);

        purchaseProvider = new PurchaseProvider(
                parent,
                kpiButtonLock,
                kpiProLabel,
                kpiBetaLabel,
                PurchasableFeature.USER_KPI);

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Disposing here keeps a pending KPI check from opening an activity or a popup after the
        // card leaves the screen; the provider's own work is disposed as well.
        if (disposable != null) {
            disposable.dispose();
        }
        purchaseProvider.dispose();
    }

    private void setViewsListeners(View v) {

        v.findViewById(R.id.helpButtonOverview).setOnClickListener(view -> onClickOverviewHelp());

        v.findViewById(R.id.kpi_button).setOnClickListener(view -> onClickKpiButton());
        v.findViewById(R.id.helpButtonCategory).setOnClickListener(view -> onClickCategoryHelp());
        v.findViewById(R.id.helpButtonTopCategory).setOnClickListener(view -> onClickTopCategoryHelp());
    }

    void onClickOverviewHelp() {
        // Each help button shows a cancelable tooltip below itself that is dismissed on click and
        // uses white text on the primary color. The three help handlers differ only in their
        // anchor and text.
        new Tooltip.Builder(helpButtonOverview)
                .setText(getString(R.string.pa_overview_explanation))
                .setCancelable(true)
                .setDismissOnClick(true)
                .setCornerRadius(10f)
                .setGravity(Gravity.BOTTOM)
                .setTextColor(ContextCompat.getColor(parent, R.color.colorWhite))
                .setBackgroundColor(ContextCompat.getColor(parent, R.color.colorPrimary))
                .show();
    }

    void onClickKpiButton() {
        // Disposing the previous check first keeps repeated taps from producing several results.
        // The check uses the trainedId from the last setPAData; on completion the KPI screen
        // opens, and on any error the purchase popup is shown instead.
        if (disposable != null) {
            disposable.dispose();
        }
        disposable = purchaseProvider.checkFeatureValidity(trainedId, PurchasableFeature.USER_KPI)
                .subscribe(
                        this::startKpiActivity,
                        e -> purchaseProvider.showPurchasePopup(trainedId));
    }

    void startKpiActivity() {
        // The specialty id goes under TrapPADetailActivity's key. The trained-user extras are
        // added only when both id and email are known, so KpiActivity sees both or neither.
        Intent intent = new Intent(getContext(), KpiActivity.class);
        intent.putExtra(TrapPADetailActivity.EXTRA_SPECIALTY_ID, disciplineId);
        if (trainedId != null && trainedEmail != null) {
            intent.putExtra("EXTRA_TRAINED_ID_KEY", trainedId);
            intent.putExtra("EXTRA_TRAINED_EMAIL_KEY", trainedEmail);
        }
        parent.startActivity(intent);
    }

    void onClickCategoryHelp() {
        new Tooltip.Builder(helpButtonCategory)
                .setText(getString(R.string.pa_category_beta_explanation))
                .setCancelable(true)
                .setDismissOnClick(true)
                .setCornerRadius(10f)
                .setGravity(Gravity.BOTTOM)
                .setTextColor(ContextCompat.getColor(parent, R.color.colorWhite))
                .setBackgroundColor(ContextCompat.getColor(parent, R.color.colorPrimary))
                .show();
    }

    void onClickTopCategoryHelp() {
        new Tooltip.Builder(helpButtonTopCategory)
                .setText(getString(R.string.pa_topcategory_explanation))
                .setCancelable(true)
                .setDismissOnClick(true)
                .setCornerRadius(10f)
                .setGravity(Gravity.BOTTOM)
                .setTextColor(ContextCompat.getColor(parent, R.color.colorWhite))
                .setBackgroundColor(ContextCompat.getColor(parent, R.color.colorPrimary))
                .show();
    }

    /**
     * Find views in the layout and assign them to member variables.
     */
    private void findViewsByIds(View v) {
        NoDataOverlay = (LinearLayout) v.findViewById(R.id.NoDataOverlay);
        disciplineTitleTextView = (TextView) v.findViewById(R.id.disciplineTitleTextView);
        disciplineShotNumberTextView = (TextView) v.findViewById(R.id.disciplineShotNumberTextView);
        disciplineModeTextView = (TextView) v.findViewById(R.id.disciplineModeTextView);
        daily_stats_combined_chart = (CombinedChart) v.findViewById(R.id.daily_stats_combined_chart);
        filterPlates = (TextView) v.findViewById(R.id.filterPlates);
        disciplineCategoryTopLayout = (RelativeLayout) v.findViewById(R.id.disciplineCategoryTopLayout);
        disciplineCategoryTopPCTextView = (TextView) v.findViewById(R.id.disciplineCategoryTopPCTextView);
        VirtualCategoryContentTextView = (TextView) v.findViewById(R.id.VirtualCategoryContentTextView);
        progressBar = (ProgressBar) v.findViewById(R.id.progress_bar);
        progressBarRealizationRateHitTextView = (TextView) v.findViewById(R.id.progressBarRealizationRateHitTextView);
        progressBarRealizationRateMissTextView = (TextView) v.findViewById(R.id.progressBarRealizationRateMissTextView);
        OverviewFilterPlatesTextView = (TextView) v.findViewById(R.id.OverviewFilterPlatesTextView);
        OverviewTotalPlatesTextView = (TextView) v.findViewById(R.id.OverviewTotalPlatesTextView);
        helpButtonOverview = (ImageView) v.findViewById(R.id.helpButtonOverview);
        helpButtonCategory = (ImageView) v.findViewById(R.id.helpButtonCategory);
        helpButtonTopCategory = (ImageView) v.findViewById(R.id.helpButtonTopCategory);

        kpiBtnContainer = v.findViewById(R.id.kpi_btn_container);

        kpiButtonLock = (RelativeLayout) v.findViewById(R.id.kpi_button_lock);
        kpiProLabel = (ImageView) v.findViewById(R.id.kpi_pro_label);
        kpiBetaLabel = (TextView) v.findViewById(R.id.kpi_beta_label);
    }


    /**
     * Fills the card from one discipline response, and a null model is ignored. The trained id and
     * email are stored even when the fragment is not attached, while all view work is posted to
     * the UI thread only when it is.
     */
    public void setPAData(ActivityResponseModel.DisciplineResponseModel disciplineModel, String trainedId, String trainedEmail) {
        if (disciplineModel == null) return;
        if (parent != null && isAdded()) {
            disciplineId = disciplineModel.getSpecialty_id();
            parent.runOnUiThread(() -> {
                // filter.update runs before setFilterData so the mode and shot labels show the
                // current filter state.
                filter.update();
                setFilterData();

                // The factory builds the model from the performance assistant data, and every
                // section below reads from this one model.
                PASpecialtyModel model = PASpecialtyFactory.create(disciplineModel.getPerformanceAssistant());

                model.setOverviewData(OverviewFilterPlatesTextView, OverviewTotalPlatesTextView);

                disciplineTitleTextView.setText(SpecialtyType.getDisplayName(getContext(), disciplineModel.getSpecialty_id()));
                filterPlates.setText(GenericUtils.df_thousand_dot.format(model.getFilterPlates()));

                model.setupVirtualCategory(parent, VirtualCategoryContentTextView);
                model.setupTopCategory(disciplineCategoryTopLayout, disciplineCategoryTopPCTextView);

                dailyStatsChart.updateData(model.getDailyStats());

                setProgressBarData(model);

                SpecialtyType type = SpecialtyType.fromInteger(disciplineModel.getSpecialty_id());

                // Skeet hides the KPI button container. Other disciplines run the feature check
                // with the trainedId argument and ignore its result here; this subscription is not
                // stored in disposable.
                if (type != SpecialtyType.SKEET) {
                    purchaseProvider.checkFeatureValidity(
                            trainedId, PurchasableFeature.USER_KPI)
                            .subscribe();
                } else {
                    // hide
                    kpiBtnContainer.setVisibility(View.GONE);
                }
            });
        }
        // These fields are assigned after the runnable is posted, so they may be set before the
        // view work runs; the runnable itself uses the captured parameters.
        this.trainedId = trainedId;
        this.trainedEmail = trainedEmail;
    }

    /**
     * Shows or hides the no-data overlay on the UI thread, and does nothing while detached.
     */
    public void showNoDataOverlay(boolean show) {
        if (parent == null || !isAdded()) return;
        parent.runOnUiThread(() -> {
            if (show) {
                NoDataOverlay.setVisibility(View.VISIBLE);
            } else {
                NoDataOverlay.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The listener is only checked here, not kept; a host without it fails with a
        // RuntimeException.
        if (!(context instanceof OnFragmentInteractionListener)) {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
        if (context instanceof DashActivity) {
            parent = (DashActivity) context;
        }
    }

    /**
     * Override onDetach
     */
    @Override
    public void onDetach() {
        super.onDetach();
        // Disposing the KPI check here also covers a detach with no prior pause. Clearing parent
        // makes later setPAData and showNoDataOverlay calls skip their view work.
        if (disposable != null) {
            disposable.dispose();
            LogUtils.LOGD(TAG, "dispose");
        }
        parent = null;
    }

    /**
     * set filter data
     */
    private void setFilterData() {
        disciplineModeTextView.setText(GenericUtils.getCompetitionFilterString(parent, filter.getCompetitionType()));
        disciplineShotNumberTextView.setText(GenericUtils.getTimeFilterString(parent, filter.getTimeType()));
    }

    private void setProgressBarData(PASpecialtyModel day) {
        int realization = day.getRealization();
        // Hit rate in percent: 45 hits and 55 misses give 45.0.
        float realizationRate = realization * 100.0f / (day.getRealization() + day.getMissed());

        int rrPercentage;
        // Rates strictly between 0 and 1 become 1, and rates strictly between 99 and 100 become
        // 99, so neither side shows 0% while it has a count. For example, 3 hits of 1000 is 0.3,
        // shown as 1% with 99% missed, and 997 hits of 1000 is 99.7, shown as 99% with 1% missed.
        // Other rates are truncated, so 45.8 becomes 45. With no hits and no misses the division
        // is 0/0, a NaN that fails both tests and casts to 0.
        if (realizationRate > 0 && realizationRate < 1) {
            rrPercentage = 1;
        } else if (realizationRate > 99 && realizationRate < 100) {
            rrPercentage = 99;
        } else {
            rrPercentage = (int) realizationRate;
        }

        // The miss share is the complement of the shown hit share, so when both labels show they
        // add up to 100.
        int missPercentage = 100 - rrPercentage;

        progressBar.setProgress(rrPercentage);

        // Each label shows only when its count is above zero; 0 hits and 10 misses hide the hit
        // label and show 100% missed.
        if (day.getRealization() > 0) {
            progressBarRealizationRateHitTextView.setText(rrPercentage + "%");
            progressBarRealizationRateHitTextView.setVisibility(View.VISIBLE);
        } else {
            progressBarRealizationRateHitTextView.setVisibility(View.GONE);

        }

        if (day.getMissed() > 0) {
            progressBarRealizationRateMissTextView.setText(missPercentage + "%");
            progressBarRealizationRateMissTextView.setVisibility(View.VISIBLE);
        } else {
            progressBarRealizationRateMissTextView.setVisibility(View.GONE);

        }
    }
}
