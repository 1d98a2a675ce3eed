/*
 * Loads and shows one compak series whose shots are described by per-series mode descriptions.
 * getSeriesDetailFromServer fetches the series data, the mode descriptions and a banner in
 * parallel and packs them into a map. On the main thread it then stores the mode description
 * before calling updateData, which needs it to build the series. updateData sets up the trajectory
 * WebView, copies the stats into inherited fields and refreshes equipment, series data, bar chart
 * and table in that order. setTableData passes the compak total and the mode description to the
 * table helper before the rows are filled.
 */
package eu.jalvirix.hiengage.beretta.activities.seriesDetail;

import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import eu.jalvirix.hiengage.beretta.R;
import eu.jalvirix.hiengage.beretta.auth.Session;
import eu.jalvirix.hiengage.beretta.factories.SeriesFactory;
import eu.jalvirix.hiengage.beretta.factories.SpecialtyModeFactory;
import eu.jalvirix.hiengage.beretta.models.SpecialtyModeDescriptionModel;
import eu.jalvirix.hiengage.beretta.models.SpecialtyType;
import eu.jalvirix.hiengage.beretta.network.BannerResponseModel;
import eu.jalvirix.hiengage.beretta.network.GeneralSeriesResponseModel;
import eu.jalvirix.hiengage.beretta.network.GetModeDescriptionResponseModel;
import eu.jalvirix.hiengage.beretta.network.trajectories.TrajectoriesSeriesResponseModel;
import eu.jalvirix.hiengage.beretta.ui.chart.series.bar.PagedSeriesBarChart;
import eu.jalvirix.hiengage.beretta.ui.table.CompakCustomSeriesTableHelper;
import eu.jalvirix.hiengage.beretta.utils.MessageUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

public class CompakCustomSeriesDetailActivity extends CompakSeriesDetailActivity {

    /**
     * Mode description for the current series. It is null until the first successful fetch and is
     * replaced on each refresh before updateData and setTableData read it.
     */
    SpecialtyModeDescriptionModel specialtyModeDescription;

    @Override
    protected void createSeriesBarChart() {
        // Uses a paged bar chart where the parent uses a compak chart, and makes the container
        // holding the trajectory WebView visible.
        seriesBarChart = new PagedSeriesBarChart(this.barChartContainer);
        this.compakTrajectoryContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void getSeriesDetailFromServer(final Long seriesId, final int serieNum, final SpecialtyType specialtyType) {
        // The refresh indicator is switched off again in both the success handler and the error
        // handler.
        this.setRefreshing(true);
        // zip waits for exactly one item from each of the three requests and fails as a whole if
        // any one of them fails, so the single error handler covers all three. The returned
        // disposable is kept in the inherited field.
        disposable = Observable.zip(
                berettaAPI.getSeriesData(trainedId, seriesId).toObservable()
                        .subscribeOn(Schedulers.io()),

                berettaAPI.getModeDescriptionForSeries(seriesId)
                        .toObservable()
                        .subscribeOn(Schedulers.io()),
                berettaAPI.getSeriesBanner(seriesId)
                        .subscribeOn(Schedulers.newThread())
                        .toObservable()
                        .subscribeOn(Schedulers.io()),
                (GeneralSeriesResponseModel generalSeries, GetModeDescriptionResponseModel modeDescriptions, BannerResponseModel.BannerResponseModelInner bannerResponse) ->
                {
                    // The combiner runs before observeOn, so it is off the main thread and the
                    // banner asset download happens there. These string keys must match the ones
                    // read back in the success handler, or the lookups return null.
                    Map<String, Object> ret = new HashMap<>();
                    ret.put("getCompakSeriesResponseModel", generalSeries);
                    ret.put("getModeDescription", modeDescriptions);
                    bannerResponse.downloadAsset(this);
                    ret.put("getBannerResponse", bannerResponse);
                    return ret;
                }
        )
        .subscribeOn(Schedulers.newThread())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(map -> {
            GeneralSeriesResponseModel response = (GeneralSeriesResponseModel) map.get("getCompakSeriesResponseModel");
            GetModeDescriptionResponseModel getModeDescription = (GetModeDescriptionResponseModel) map.get("getModeDescription");
            BannerResponseModel.BannerResponseModelInner bannerResponse = (BannerResponseModel.BannerResponseModelInner) map.get("getBannerResponse");
            // The generic trajectory and 3D info panels are hidden on this screen.
            trajectoryContainer.setVisibility(View.GONE);
            info3DContainer.setVisibility(View.GONE);

            // Cached data is still shown; the snackbar only reports the connection error, and
            // either source being cached is enough to trigger it.
            if(response.cached || getModeDescription.cached ) {
                MessageUtils.showSnackBar(this, this.coordinatorLayout, this.getString(R.string.error_internet), 0);
            }
            // Must be assigned before updateData, because updateData passes this field to
            // SeriesFactory and setTableData later hands it to the table helper.
            specialtyModeDescription = SpecialtyModeFactory.createSpecialtyModeDescription(getModeDescription.pulls);
            updateData(response, null, serieNum);

            // The banner is optional; the rest of the screen is updated even when it is absent.
            if(bannerResponse != null) {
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
        // Here the series is built together with the mode description, which the success handler
        // stored just before calling this method.
        series = SeriesFactory.createSeriesWithModeDescription(response.getResponse(), this.specialtyModeDescription);

        //build webView
        this.compakTrajectory.setWebViewClient(new WebViewClient());
        // The trajectory page gets JavaScript and file-URL access. Wide viewport with overview
        // mode fits the page width to the view, and built-in zoom works by gesture with the
        // on-screen zoom buttons hidden.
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

        // The page address is derived from the session id of the series built above, so series
        // must be assigned first. The activity title is then set to that address.
        String url = berettaAPI.getCompakTrajectoriesWebView(series.getSessionId());
        setTitle(url);

        Map<String, String> params = new HashMap<>();
        // The auth token is sent as an extra HTTP header named token with this page request.
        params.put("token", Session.getInstance(this).getAuthToken());

        this.compakTrajectory.loadUrl(url, params);
        this.compakTrajectory.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        // These inherited fields are read by the set...Data methods in the UI block below, so they
        // are filled before it runs.
        this.serieNum = serieNum;
        this.total_stat = response.getResponse().getTot_stat();
        this.stats = response.getResponse().getShots_stat();
        this.compak_total_stat = response.getResponse().getCompak_tot_stat();
        this.specialtyType = series.getSpecialty();

        // The subscriber already runs on the main thread, where runOnUiThread executes the block
        // at once. The four steps keep this order, with the table filled last.
        this.runOnUiThread(() -> {
            setupEquipment(response.getResponse().getEquipment_setup());
            setSeriesData();
            setBarData();
            setTableData();
        });


    }


    /**
     * Assumes the table helper for this screen is a CompakCustomSeriesTableHelper; otherwise the
     * casts throw ClassCastException. The compak total and the mode description are handed over
     * before setSeriesTableData, so they are in place when the rows are built.
     */
    @Override
    void setTableData() {
        ((CompakCustomSeriesTableHelper)seriesTableHelper).setTotStat(compak_total_stat);
        ((CompakCustomSeriesTableHelper)seriesTableHelper).setSpecialtyModeDescription(specialtyModeDescription);
        seriesTableHelper.setSeriesTableData(series, total_stat, stats);
    }

}
