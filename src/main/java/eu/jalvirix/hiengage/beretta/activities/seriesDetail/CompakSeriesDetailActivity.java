/*
 * Loads and shows one compak series together with an optional banner and a web page of shot
 * trajectories. The table helper is chosen from the series specialty and a compak specialty code
 * passed in the launching intent. The table starts hidden behind an expand button.
 * getSeriesDetailFromServer fetches the series data and the banner in parallel and, on the main
 * thread, hands the series to updateData. updateData builds the series model, loads the trajectory
 * page with the auth token, copies the stats into inherited fields and refreshes equipment, series
 * data, bar chart and table in that order. setTableData gives the compak total statistic to the
 * table helper before filling it.
 */
package eu.jalvirix.hiengage.beretta.activities.seriesDetail;

import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import eu.jalvirix.hiengage.beretta.R;
import eu.jalvirix.hiengage.beretta.auth.Session;
import eu.jalvirix.hiengage.beretta.factories.SeriesFactory;
import eu.jalvirix.hiengage.beretta.models.CompakSpecialtyCode;
import eu.jalvirix.hiengage.beretta.models.SpecialtyType;
import eu.jalvirix.hiengage.beretta.network.BannerResponseModel;
import eu.jalvirix.hiengage.beretta.network.GeneralSeriesResponseModel;
import eu.jalvirix.hiengage.beretta.network.trajectories.TrajectoriesSeriesResponseModel;
import eu.jalvirix.hiengage.beretta.ui.chart.series.bar.CompakSeriesBarChart;
import eu.jalvirix.hiengage.beretta.ui.table.CompakSeriesTableHelper;
import eu.jalvirix.hiengage.beretta.ui.table.TableHelperFactory;
import eu.jalvirix.hiengage.beretta.utils.MessageUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

public class CompakSeriesDetailActivity extends AbstractSeriesDetailActivity {

    /**
     * Intent extra key for the integer compak specialty code that createTableHelper reads.
     */
    public static final String COMPAK_SPECIALTY_CODE = "COMPAK_SPECIALTY_CODE";

    @Override
    protected void createTableHelper() {
        // A missing extra is read as -1 and passed to fromInteger unchanged.
        CompakSpecialtyCode sc = CompakSpecialtyCode.fromInteger(this.getIntent().getIntExtra(CompakSeriesDetailActivity.COMPAK_SPECIALTY_CODE,-1));
        // The factory picks the helper class. setTableData later casts it to
        // CompakSeriesTableHelper, so for this activity the factory must return that type.
        this.seriesTableHelper = TableHelperFactory.create(specialtyType, this, tableLayout, this, false, isTrainedActivity(), sc);
        // The table starts hidden and is revealed through the expand button.
        this.expandTableButton.setVisibility(View.VISIBLE);
        this.tableLayoutContainer.setVisibility(View.GONE);
    }

    @Override
    protected void createSeriesBarChart() {
        // Makes visible the container of the trajectory WebView that updateData loads.
        seriesBarChart = new CompakSeriesBarChart(this.barChartContainer);
        this.compakTrajectoryContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void getSeriesDetailFromServer(Long seriesId, int serieNum, SpecialtyType specialtyType) {
        this.setRefreshing(true);
        // zip emits only after both the series request and the banner request have delivered one
        // item. An error in either one reaches the error handler and skips the success handler.
        disposable = Observable.zip(berettaAPI.getSeriesData(trainedId, seriesId).toObservable().subscribeOn(Schedulers.io()), berettaAPI.getSeriesBanner(seriesId)
                .subscribeOn(Schedulers.newThread())
                .toObservable().subscribeOn(Schedulers.io()),
                (GeneralSeriesResponseModel generalSeries,BannerResponseModel.BannerResponseModelInner bannerResponse) ->
                {
                    // Runs off the main thread, so the banner asset is downloaded here before
                    // anything reaches the UI. The map keys must match those read in the success
                    // handler.
                    Map<String, Object> ret = new HashMap<>();
                    ret.put("getCompakSeriesResponseModel",generalSeries);

                    bannerResponse.downloadAsset(this);

                    ret.put("getBannerResponse",bannerResponse);

                    return ret;
                }
            )
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread()).subscribe(map -> {
                GeneralSeriesResponseModel response = (GeneralSeriesResponseModel) map.get("getCompakSeriesResponseModel");
                BannerResponseModel.BannerResponseModelInner bannerResponse= (BannerResponseModel.BannerResponseModelInner) map.get("getBannerResponse");
                // A null or cached response shows the no-connection snackbar, and updateData is
                // still called afterwards.
                if (response == null || response.cached ) {
                    MessageUtils.showSnackBar(this, this.coordinatorLayout, this.getString(R.string.error_internet),0);
                }
                trajectoryContainer.setVisibility(View.GONE);
                info3DContainer.setVisibility(View.GONE);
                updateData(response, null, serieNum);
                // A missing banner leaves the banner area untouched while the rest of the screen
                // is refreshed.
                if (bannerResponse != null) {
                    updateBanner(bannerResponse);
                }
                this.setRefreshing(false);
            }, error -> {
                this.setRefreshing(false);
                MessageUtils.showSnackBar(this, this.coordinatorLayout,this.getString(R.string.error_server), 0);
            });
    }

    @Override
    void updateData(GeneralSeriesResponseModel response, TrajectoriesSeriesResponseModel trajectoriesResponse, int serieNum) {
        // Builds the series model from the response payload. Later steps read its session id and
        // specialty.
        series = SeriesFactory.createSeries(response.getResponse());

        //build webView
        this.compakTrajectory.setWebViewClient(new WebViewClient());
        // The trajectory page needs JavaScript and file-URL access. Wide viewport plus overview
        // mode make it fit the view width, and built-in zoom gestures are kept while the on-screen
        // zoom buttons are hidden.
        WebSettings webSettings = this.compakTrajectory.getSettings();
        webSettings.setSupportZoom(false);
        webSettings.setAllowFileAccess(true);
        webSettings.setAllowFileAccessFromFileURLs(true);
        webSettings.setAllowUniversalAccessFromFileURLs(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setJavaScriptEnabled(true);

        // The page address depends on the session id of the series built above, and the activity
        // title is set to it.
        String url = berettaAPI.getCompakTrajectoriesWebView(series.getSessionId());
        setTitle(url);

        Map<String, String> params = new HashMap<>();
        // The auth token travels as an extra HTTP header named token with the page request.
        params.put("token", Session.getInstance(this).getAuthToken());

        this.compakTrajectory.loadUrl(url, params);
        this.compakTrajectory.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        // Copies the response stats into the inherited fields read by setSeriesData, setBarData
        // and setTableData.
        this.serieNum = serieNum;
        this.total_stat = response.getResponse().getTot_stat();
        this.stats = response.getResponse().getShots_stat();
        this.compak_total_stat = response.getResponse().getCompak_tot_stat();
        this.specialtyType = series.getSpecialty();
        // Created only when still null, so later refreshes keep the existing expandedRowsStatus
        // object.
        if (expandedRowsStatus == null) {
                expandedRowsStatus = createExpandedRowStatus();
        }

        // This is reached from the main-thread subscriber, so the block runs immediately. The
        // table is filled last, after the equipment, the series data and the bar chart.
        this.runOnUiThread(() -> {
            setupEquipment(response.getResponse().getEquipment_setup());
            setSeriesData();
            setBarData();
            setTableData();
        });
    }


    /**
     * The cast relies on createTableHelper having produced a CompakSeriesTableHelper. The compak
     * total is set first so it is available when setSeriesTableData builds the rows.
     */
    @Override
    void setTableData() {
        ((CompakSeriesTableHelper)seriesTableHelper).setTotStat(compak_total_stat);
        seriesTableHelper.setSeriesTableData(series, total_stat, stats);
    }

}
