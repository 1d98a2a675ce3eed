/*
 * Shows one custom Compak series by loading three things from the server in parallel: the series
 * data, its mode description and a banner. In getSeriesDetailFromServer, the three results are
 * zipped into one map and handled on the main thread. There, the mode description is turned into
 * the specialtyModeDescription field, and only then is updateData called. That order matters
 * because updateData attaches the field to the rebuilt series, and setTableData passes it to the
 * table helper. The rest of the rendering reuses the parent Compak screen's fields and drawing
 * steps.
 */
package eu.jalvirix.hiengage.beretta.view.activity.seriesDetail;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import eu.jalvirix.hiengage.beretta.R;
import eu.jalvirix.hiengage.beretta.auth.Session;
import eu.jalvirix.hiengage.beretta.model.data.SpecialtyModeDescriptionModel;
import eu.jalvirix.hiengage.beretta.model.data.SpecialtyType;
import eu.jalvirix.hiengage.beretta.model.data.factory.SeriesFactory;
import eu.jalvirix.hiengage.beretta.model.data.factory.SpecialtyModeFactory;
import eu.jalvirix.hiengage.beretta.model.remote.response.GeneralSeriesResponseModel;
import eu.jalvirix.hiengage.beretta.model.remote.response.GetModeDescriptionResponseModel;
import eu.jalvirix.hiengage.beretta.model.remote.response.adv.BannerResponseModel;
import eu.jalvirix.hiengage.beretta.model.remote.response.trajectories.TrajectoriesSeriesResponseModel;
import eu.jalvirix.hiengage.beretta.utils.SnackBarHelper;
import eu.jalvirix.hiengage.beretta.view.chart.seriesBar.PagedSeriesBarChart;
import eu.jalvirix.hiengage.beretta.view.table.CompakCustomSeriesTableHelper;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

public class CompakCustomSeriesDetailActivity extends CompakSeriesDetailActivity {

    /**
     * Stays null until the first successful load, which assigns it just before updateData runs.
     */
    SpecialtyModeDescriptionModel specialtyModeDescription;

    @Override
    protected void createSeriesBarChart(){
        // Uses a paged bar chart instead of the parent's chart, but still shows the trajectory web
        // view container.
        seriesBarChart = new PagedSeriesBarChart(barChartContainer);
        compakTrajectoryContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void getSeriesDetailFromServer(Long seriesId, int serieNum, SpecialtyType specType) {
        setRefreshing(true);

        // Disposing the previous subscription stops a load that is still running from delivering
        // its results after this newer one starts.
        if(disposable != null)
            disposable.dispose();

        // zip emits only once all three sources have emitted; if any of them errors, the chain
        // goes straight to the error handler and nothing is rendered.
        disposable = Observable
                .zip(
                        seriesRepo.getSeriesData(trainedId, seriesId).toObservable().subscribeOn(Schedulers.io()),
                        seriesRepo.getModeDescriptionForSeries(seriesId).toObservable().subscribeOn(Schedulers.io()),
                        advRepo.getSeriesBanner(seriesId).subscribeOn(Schedulers.newThread()).toObservable().subscribeOn(Schedulers.io()),
                        (getCompakSeriesResponseModel, getModeDescription, getBannerResponse) -> {
                            // The results travel in a map keyed by strings, and onNext reads them
                            // back with the same keys; renaming a key on only one side makes that
                            // value come back null.
                            Map<String, Object> map = new HashMap<>();
                            map.put("getCompakSeriesResponseModel", getCompakSeriesResponseModel);
                            map.put("getModeDescription", getModeDescription);
                            // downloadAsset runs inside the zip function, so it runs off the main
                            // thread before the banner reaches the UI; if response is null, this
                            // throws and the error handler shows the server error instead.
                            getBannerResponse.response.downloadAsset(CompakCustomSeriesDetailActivity.this);
                            map.put("getBannerResponse", getBannerResponse);
                            return (Map) map;
                        })
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        data -> {
                            GeneralSeriesResponseModel compakSeriesResponse = (GeneralSeriesResponseModel) data.get("getCompakSeriesResponseModel");
                            GetModeDescriptionResponseModel getModeDescriptionResponse = (GetModeDescriptionResponseModel) data.get("getModeDescription");
                            BannerResponseModel advBanner = (BannerResponseModel) data.get("getBannerResponse");
                            // Unlike the parent, these containers are hidden before the null
                            // check, so they disappear even when no data arrived.
                            trajectoryContainer.setVisibility(View.GONE);
                            info3DContainer.setVisibility(View.GONE);

                            // Both responses are required. If either one came from cache, the
                            // no-internet message is shown, but the cached data is still rendered.
                            if (compakSeriesResponse != null && getModeDescriptionResponse != null) {
                                if (compakSeriesResponse.isCached() || getModeDescriptionResponse.isCached()) {
                                    SnackBarHelper.show(this, coordinatorLayout, getString(R.string.error_internet));
                                }
                                // Must run before updateData, which reads this field for both the
                                // series and the table.
                                specialtyModeDescription = SpecialtyModeFactory.createSpecialtyModeDescription(getModeDescriptionResponse.pulls);
                                updateData(compakSeriesResponse, null, serieNum);
                            } else {
                                SnackBarHelper.show(this, coordinatorLayout, getString(R.string.error_internet));
                            }

                            // The banner is handled separately from the series result, so it can
                            // still appear when the series data is missing.
                            if (advBanner != null) {
                                updateBanner(advBanner);
                            }
                            setRefreshing(false);
                        }, // onNext
                        throwable -> {
                            // Any failure in the three requests, or in the zip function, ends the
                            // refresh and shows only the generic server error.
                            setRefreshing(false);
                            SnackBarHelper.show(this, coordinatorLayout, getString(R.string.error_server));
                        }
                );
    }

    @Override
    void updateData(GeneralSeriesResponseModel seriesResponseModel, TrajectoriesSeriesResponseModel trajectoriesSeriesResponseModel, int position) {
        // The series is rebuilt on every load, so the description must be attached to it again
        // each time.
        series = SeriesFactory.createSeries(seriesResponseModel.getResponse());
        series.setSpecialtyModeDescription(specialtyModeDescription);

        // A plain WebViewClient keeps page loads inside this WebView instead of passing them to
        // another app.
        compakTrajectory.setWebViewClient(new WebViewClient());

        WebSettings webSettings = compakTrajectory.getSettings();
        webSettings.setSupportZoom(false);
        webSettings.setAllowFileAccess(true);
        webSettings.setAllowFileAccessFromFileURLs(true);
        webSettings.setAllowUniversalAccessFromFileURLs(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setJavaScriptEnabled(true);
        // The trajectory page URL is built from the series' session id.
        String webViewUrl = seriesRepo.getCompakTrajectoriesWebView(series.getSessionId());
        setTitle(webViewUrl);
        Map<String, String> extraHeaders = new HashMap<>();
        // The session auth token is sent as a "token" request header for the page load.
        extraHeaders.put("token", Session.getInstance(this).getAuthToken());
        compakTrajectory.loadUrl(webViewUrl, extraHeaders);
        compakTrajectory.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // These fields are set before the UI block below, because the chart, table and series-data
        // steps read them.
        serieNum = position;
        total_stat = seriesResponseModel.getResponse().getTot_stat();
        stats = seriesResponseModel.getResponse().getShots_stat();
        compak_total_stat = seriesResponseModel.getResponse().getCompak_tot_stat();
        specialtyType = series.getSpecialty();

        // When called from the subscriber, this is already on the main thread, so the block runs
        // at once: equipment first, then series data, bar chart, and table.
        runOnUiThread(() -> {
            setupEquipment(seriesResponseModel.getResponse().getEquipment_setup());
            setSeriesData();
            setBarData();
            setTableData();

        });
    }

    @Override
    void setTableData() {
        ((CompakCustomSeriesTableHelper) seriesTableHelper).setTotStat(compak_total_stat);
        ((CompakCustomSeriesTableHelper) seriesTableHelper).setSpecialtyModeDescription(specialtyModeDescription);
        seriesTableHelper.setSeriesTableData(series, total_stat, stats);
    }

}
