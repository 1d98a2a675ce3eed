/*
 * Loads and shows one skeet series with an optional banner. getSeriesDetailFromServer fetches the
 * series data and the banner in parallel and downloads the banner asset off the main thread. Then,
 * on the main thread, it hides the trajectory and 3D panels and passes the data to updateData.
 * updateData builds the series, copies the general and skeet statistics into inherited fields and
 * refreshes equipment, series data, bar chart and table in that order. setTableData hands the
 * skeet total to the table helper before filling it.
 */
package eu.jalvirix.hiengage.beretta.activities.seriesDetail;

import android.view.View;

import eu.jalvirix.hiengage.beretta.R;
import eu.jalvirix.hiengage.beretta.factories.SeriesFactory;
import eu.jalvirix.hiengage.beretta.models.SpecialtyType;
import eu.jalvirix.hiengage.beretta.network.BannerResponseModel;
import eu.jalvirix.hiengage.beretta.network.GeneralSeriesResponseModel;
import eu.jalvirix.hiengage.beretta.network.trajectories.TrajectoriesSeriesResponseModel;
import eu.jalvirix.hiengage.beretta.ui.chart.series.bar.SkeetSeriesBarChart;
import eu.jalvirix.hiengage.beretta.ui.table.SkeetSeriesTableHelper;
import eu.jalvirix.hiengage.beretta.utils.MessageUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

public class SkeetSeriesDetailActivity extends AbstractSeriesDetailActivity {

    @Override
    protected void createSeriesBarChart() {
        // No trajectory WebView container is made visible on this screen.
        seriesBarChart = new SkeetSeriesBarChart(this.barChartContainer);
    }

    @Override
    public void getSeriesDetailFromServer(Long seriesId, int serieNum, SpecialtyType specialtyType) {
        this.setRefreshing(true);
        // Both requests must emit one item before the combiner runs. A failure in either one goes
        // to the error handler, which clears the refresh indicator and shows the server-error
        // snackbar.
        disposable = Observable.zip(
                berettaAPI.getSeriesData(trainedId, seriesId).subscribeOn(Schedulers.newThread()).toObservable().subscribeOn(Schedulers.io()),
                berettaAPI.getSeriesBanner(seriesId)
                        .subscribeOn(Schedulers.newThread())
                        .toObservable().subscribeOn(Schedulers.io()),
                (GeneralSeriesResponseModel generalSeries, BannerResponseModel.BannerResponseModelInner bannerResponse) -> {
                    // The key written here must match the one read in the success handler. The
                    // banner asset download runs here, off the main thread.
                    Map<String, Object> ret = new HashMap<>();
                    ret.put("getSkeetSeriesResponseModel", generalSeries);
                    bannerResponse.downloadAsset(this);
                    ret.put("getBannerResponse", bannerResponse);
                    return ret;
                }

        )
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(map -> {
            GeneralSeriesResponseModel response = (GeneralSeriesResponseModel) map.get("getSkeetSeriesResponseModel");
            BannerResponseModel.BannerResponseModelInner bannerResponse = (BannerResponseModel.BannerResponseModelInner) map.get("getBannerResponse");
            // Cached data is still displayed; the snackbar only signals that fresh data could not
            // be loaded.
            if (response.cached ) {
                MessageUtils.showSnackBar(this, this.coordinatorLayout, this.getString(R.string.error_internet),0);
            }

            trajectoryContainer.setVisibility(View.GONE);
            info3DContainer.setVisibility(View.GONE);
            updateData(response, null, serieNum);
            if(bannerResponse != null) {
                updateBanner(bannerResponse);
            }
            this.setRefreshing(false);
        },  error -> {
                this.setRefreshing(false);
                MessageUtils.showSnackBar(this, this.coordinatorLayout,this.getString(R.string.error_server), 0);
        });
    }

    @Override
    void updateData(GeneralSeriesResponseModel response, TrajectoriesSeriesResponseModel trajectoriesResponse, int serieNum) {
        // The inherited fields set below are read by the set...Data methods in the UI block.
        series = SeriesFactory.createSeries(response.getResponse());
        this.serieNum = serieNum;
        this.total_stat = response.getResponse().getTot_stat();
        // The skeet total is kept apart from total_stat: setTableData gives it to the helper,
        // while total_stat goes to setSeriesTableData.
        this.skeet_total_stat = response.getResponse().getSkeet_tot_stat();
        this.stats = response.getResponse().getShots_stat();
        this.specialtyType = series.getSpecialty();
        // Created only on the first load, so refreshes keep the existing expandedRowsStatus
        // object.
        if (expandedRowsStatus == null) {
                expandedRowsStatus = createExpandedRowStatus();
        }

        // Runs immediately, because updateData is called from the main-thread subscriber. The
        // table is filled last.
        this.runOnUiThread(() -> {
            setupEquipment(response.getResponse().getEquipment_setup());
            setSeriesData();
            setBarData();
            setTableData();
        });
    }


    /**
     * The cast assumes the helper made for this activity is a SkeetSeriesTableHelper. The skeet
     * total is set before setSeriesTableData builds the rows.
     */
    @Override
    void setTableData() {
        ((SkeetSeriesTableHelper)seriesTableHelper).setTotStat(skeet_total_stat);
        seriesTableHelper.setSeriesTableData(series, total_stat, stats);
    }


}
