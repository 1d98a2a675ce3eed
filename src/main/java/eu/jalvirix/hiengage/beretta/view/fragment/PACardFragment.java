package eu.jalvirix.hiengage.beretta.view.fragment;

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
import eu.jalvirix.hiengage.beretta.model.data.PASpecialtyModel;
import eu.jalvirix.hiengage.beretta.model.data.PurchasableFeature;
import eu.jalvirix.hiengage.beretta.model.data.SpecialtyType;
import eu.jalvirix.hiengage.beretta.model.data.factory.PASpecialtyFactory;
import eu.jalvirix.hiengage.beretta.model.remote.response.ActivityResponseModel;
import eu.jalvirix.hiengage.beretta.utils.GenericUtils;
import eu.jalvirix.hiengage.beretta.utils.LogUtils;
import eu.jalvirix.hiengage.beretta.utils.PurchaseProvider;
import eu.jalvirix.hiengage.beretta.utils.SeriesFilter;
import eu.jalvirix.hiengage.beretta.view.OnFragmentInteractionListener;
import eu.jalvirix.hiengage.beretta.view.activity.DashActivity;
import eu.jalvirix.hiengage.beretta.view.activity.KpiActivity;
import eu.jalvirix.hiengage.beretta.view.activity.TrapPADetailActivity;
import eu.jalvirix.hiengage.beretta.view.chart.DailyStatsChart;

import io.reactivex.disposables.Disposable;

/**
 * Dashboard card showing one discipline's performance data: overview counts, daily chart, hit/miss
 * bar, categories and the KPI entry point. Views are bound in onCreateView and filled from
 * setPAData.
 */
public class PACardFragment extends Fragment {
    public static final String TAG = "PACardFragment";

    LinearLayout NoDataOverlay;
    TextView disciplineTitleTextView;
    TextView disciplineShotNumberTextView;
    TextView disciplineModeTextView;
    CombinedChart daily_stats_combined_chart;
    DailyStatsChart dailyStatsChart;
    TextView filterPlates;
    RelativeLayout disciplineCategoryTopLayout;
    TextView disciplineCategoryTopPCTextView;
    TextView VirtualCategoryContentTextView;
    ProgressBar progressBar;

    TextView progressBarRealizationRateHitTextView;
    TextView progressBarRealizationRateMissTextView;
    TextView OverviewFilterPlatesTextView;
    TextView OverviewTotalPlatesTextView;
    ImageView helpButtonOverview;
    ImageView helpButtonCategory;
    ImageView helpButtonTopCategory;
    RelativeLayout kpiBtnContainer;
    RelativeLayout kpiButtonLock;
    ImageView kpiProLabel;
    TextView kpiBetaLabel;

    private SeriesFilter filter;

    private DashActivity parent;

    private PurchaseProvider purchaseProvider;
    Disposable disposable;

    private Integer disciplineId;
    private String trainedId = null;
    private String trainedEmail = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated without attaching, so the container only supplies layout params.
        View root = inflater.inflate(R.layout.pa_dashboard_card, container, false);
        // Views must be bound before the listeners, filter text and chart wrapper below use them.
        findViewsByIds(root);
        setViewsListeners(root);
        // parent is set in onAttach, which runs before onCreateView, so it is available here.
        filter = new SeriesFilter(parent);
        setFilterData();
        dailyStatsChart = new DailyStatsChart(daily_stats_combined_chart);

        // The provider drives the KPI lock, pro and beta views for the USER_KPI feature and is
        // released in onPause.
        purchaseProvider = new PurchaseProvider(parent, kpiButtonLock, kpiProLabel, kpiBetaLabel, PurchasableFeature.USER_KPI);

        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pending KPI checks are dropped when the card leaves the foreground, so a late result
        // does not open KpiActivity or the purchase popup.
        if (disposable != null)
            disposable.dispose();
        purchaseProvider.dispose();
    }

    private void setViewsListeners(View root) {
        root.findViewById(R.id.helpButtonOverview).setOnClickListener(v -> onClickOverviewHelp());

        root.findViewById(R.id.kpi_button).setOnClickListener(v -> onClickKpiButton());
        root.findViewById(R.id.helpButtonCategory).setOnClickListener(v -> onClickCategoryHelp());
        root.findViewById(R.id.helpButtonTopCategory).setOnClickListener(v -> onClickTopCategoryHelp());
    }

    void onClickOverviewHelp() {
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
        // Any earlier check is disposed first, so repeated taps leave only one check in flight.
        if (disposable != null)
            disposable.dispose();

        // If the feature is valid, KpiActivity opens. On any error, the purchase popup is shown
        // for the same trained user instead.
        disposable = purchaseProvider
                .checkFeatureValidity(trainedId, PurchasableFeature.USER_KPI)
                .subscribe(this::startKpiActivity,
                        e -> purchaseProvider.showPurchasePopup(trainedId));

    }

    void startKpiActivity() {
        Intent intent = new Intent(getContext(), KpiActivity.class);
        intent.putExtra(TrapPADetailActivity.EXTRA_SPECIALTY_ID, disciplineId);
        // Trained-user extras are added only when both id and email are known. Otherwise the KPI
        // screen gets just the specialty id.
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

    private void findViewsByIds(View root) {
        NoDataOverlay = (LinearLayout) root.findViewById(R.id.NoDataOverlay);
        disciplineTitleTextView = (TextView) root.findViewById(R.id.disciplineTitleTextView);
        disciplineShotNumberTextView = (TextView) root.findViewById(R.id.disciplineShotNumberTextView);
        disciplineModeTextView = (TextView) root.findViewById(R.id.disciplineModeTextView);
        daily_stats_combined_chart = (CombinedChart) root.findViewById(R.id.daily_stats_combined_chart);
        filterPlates = (TextView) root.findViewById(R.id.filterPlates);
        disciplineCategoryTopLayout = (RelativeLayout) root.findViewById(R.id.disciplineCategoryTopLayout);
        disciplineCategoryTopPCTextView = (TextView) root.findViewById(R.id.disciplineCategoryTopPCTextView);
        VirtualCategoryContentTextView = (TextView) root.findViewById(R.id.VirtualCategoryContentTextView);
        progressBar = (ProgressBar) root.findViewById(R.id.progress_bar);
        progressBarRealizationRateHitTextView = (TextView) root.findViewById(R.id.progressBarRealizationRateHitTextView);
        progressBarRealizationRateMissTextView = (TextView) root.findViewById(R.id.progressBarRealizationRateMissTextView);
        OverviewFilterPlatesTextView = (TextView) root.findViewById(R.id.OverviewFilterPlatesTextView);
        OverviewTotalPlatesTextView = (TextView) root.findViewById(R.id.OverviewTotalPlatesTextView);
        helpButtonOverview = (ImageView) root.findViewById(R.id.helpButtonOverview);
        helpButtonCategory = (ImageView) root.findViewById(R.id.helpButtonCategory);
        helpButtonTopCategory = (ImageView) root.findViewById(R.id.helpButtonTopCategory);
        kpiBtnContainer = (RelativeLayout) root.findViewById(R.id.kpi_btn_container);
        kpiButtonLock = (RelativeLayout) root.findViewById(R.id.kpi_button_lock);
        kpiProLabel = (ImageView) root.findViewById(R.id.kpi_pro_label);
        kpiBetaLabel = (TextView) root.findViewById(R.id.kpi_beta_label);
    }

    // Update discipline UI
    public void setPAData(ActivityResponseModel.DisciplineResponseModel disciplineResponseModel, String trainedId, String trainedEmail) {
        // A null model leaves the card unchanged, including the stored trained id and email.
        if (disciplineResponseModel == null) return;

        // Nothing is drawn while detached, since parent is cleared in onDetach and the views need
        // a host activity.
        if (parent != null && isAdded()) {
            disciplineId = disciplineResponseModel.getSpecialty_id();
            // UI work is posted to the main thread because callers may deliver data from a
            // background thread.
            parent.runOnUiThread(() -> {
                // Filter visual refresh
                filter.update();
                // The filter is refreshed first so the mode and shot labels match the data drawn
                // below.
                setFilterData();

                // Create SpecialtyPA object
                PASpecialtyModel specialtyModel = PASpecialtyFactory.create(disciplineResponseModel.getPerformanceAssistant());
                specialtyModel.setOverviewData(
                        OverviewFilterPlatesTextView,
                        OverviewTotalPlatesTextView);

                // Title
                disciplineTitleTextView.setText(SpecialtyType.getDisplayName(getContext(), disciplineResponseModel.getSpecialty_id().intValue()));

                // Daily filtered stats
                filterPlates.setText(GenericUtils.df_thousand_dot.format(specialtyModel.getFilterPlates()));

                // Virtual category
                specialtyModel.setupVirtualCategory(parent, VirtualCategoryContentTextView);

                // Top category
                specialtyModel.setupTopCategory(disciplineCategoryTopLayout, disciplineCategoryTopPCTextView);

                // Daily stats chart
                dailyStatsChart.updateData(specialtyModel.getDailyStats());

                setProgressBarData(specialtyModel);

                // The KPI check here uses the trainedId parameter, not the field, which is only
                // assigned after this block is posted. Skeet hides the KPI button entirely.
                if (SpecialtyType.fromInteger(disciplineResponseModel.getSpecialty_id()) != SpecialtyType.SKEET)
                    // A refusal only shows the lock (done by PurchaseProvider); it must not reach
                    // RxJava's global error path.
                    purchaseProvider.checkFeatureValidity(trainedId, PurchasableFeature.USER_KPI).subscribe(() -> { },
                            e -> LogUtils.LOGD(TAG, "KPI locked: " + e));
                else
                    kpiBtnContainer.setVisibility(View.GONE);
            });
        }

        // The trained id and email are stored even when the card is detached, so a later KPI tap
        // uses the latest values.
        this.trainedId = trainedId;
        this.trainedEmail = trainedEmail;
    }

    public void showNoDataOverlay(final boolean show){
        // This does nothing when detached, for the same reason as setPAData.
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
        // The host must implement OnFragmentInteractionListener or attach fails. parent is set
        // only when the host is also a DashActivity; otherwise it stays null and data updates are
        // skipped.
        if (context instanceof OnFragmentInteractionListener) {
            if (context instanceof DashActivity)
                this.parent = (DashActivity) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (disposable != null) {
            disposable.dispose();
            LogUtils.LOGD(TAG, "dispose");
        }
        // Clearing parent makes later setPAData and showNoDataOverlay calls no-ops.
        parent = null;
    }

    private void setFilterData() {
        disciplineModeTextView.setText(GenericUtils.getCompetitionFilterString(parent, filter.getCompetitionType()));
        disciplineShotNumberTextView.setText(GenericUtils.getTimeFilterString(parent, filter.getTimeType()));
    }

    /**
     * Sets the hit/miss bar and its two percentage labels from the model's realization and missed
     * counts.
     */
    private void setProgressBarData(PASpecialtyModel specialtyModel) {
        // Progress bar
        float progress = ((float) specialtyModel.getRealization() * 100.0f) / (float) (specialtyModel.getRealization() + specialtyModel.getMissed());

        // Handling approximation glitch
        if (progress > 0 && progress < 1)
            progress = 1.0f;
        else if (progress > 99 && progress < 100)
            progress = 99.0f;

        // Getting missed rate
        int missedProgress = 100 - (int) progress;

        // Updating views
        progressBar.setProgress((int) progress);

        // A label is hidden when its count is zero, so no 0% text appears on an empty side.
        if(specialtyModel.getRealization()>0) {
            progressBarRealizationRateHitTextView.setText(((int) progress) + "%");
            progressBarRealizationRateHitTextView.setVisibility(View.VISIBLE);
        }
        else {
            progressBarRealizationRateHitTextView.setVisibility(View.GONE);
        }

        if(specialtyModel.getMissed()>0) {
            progressBarRealizationRateMissTextView.setText(missedProgress+ "%");
            progressBarRealizationRateMissTextView.setVisibility(View.VISIBLE);
        }
        else{
            progressBarRealizationRateMissTextView.setVisibility(View.GONE);
        }
    }
}
