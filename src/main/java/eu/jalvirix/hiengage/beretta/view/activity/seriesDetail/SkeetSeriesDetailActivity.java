/*
 * Shows one Skeet series. getSeriesDetailFromServer zips the series data with a banner from the
 * server and handles both on the main thread. updateData rebuilds the series from the response and
 * stores the total, Skeet-total and per-shot statistics. It then redraws equipment, series data,
 * the Skeet bar chart and the table in that order. There is no trajectory web view here, and
 * setTableData passes the Skeet total to the table helper before filling the table.
 */
package eu.jalvirix.hiengage.beretta.view.activity.seriesDetail;

import android.view.View;

import eu.jalvirix.hiengage.beretta.R;
import eu.jalvirix.hiengage.beretta.model.data.SpecialtyType;
import eu.jalvirix.hiengage.beretta.model.data.factory.SeriesFactory;
import eu.jalvirix.hiengage.beretta.model.remote.response.GeneralSeriesResponseModel;
import eu.jalvirix.hiengage.beretta.model.remote.response.adv.BannerResponseModel;
import eu.jalvirix.hiengage.beretta.model.remote.response.trajectories.TrajectoriesSeriesResponseModel;
import eu.jalvirix.hiengage.beretta.utils.SnackBarHelper;
import eu.jalvirix.hiengage.beretta.view.chart.seriesBar.SkeetSeriesBarChart;
import eu.jalvirix.hiengage.beretta.view.table.SkeetSeriesTableHelper;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

public class SkeetSeriesDetailActivity extends AbstractSeriesDetailActivity {


    @Override
    protected void createSeriesBarChart(){
        // Skeet chart only; the Compak trajectory container is left unchanged.
        seriesBarChart = new SkeetSeriesBarChart(barChartContainer);
    }

    @Override
    public void getSeriesDetailFromServer(Long seriesId, int serieNum, SpecialtyType specType) {
        setRefreshing(true);

        // Disposing the previous subscription stops a load that is still running from delivering
        // its results after this newer one starts.
        if(disposable != null)
            disposable.dispose();

        // zip emits only when both requests have emitted; a failure in either one goes to the
        // error handler.
        disposable = Observable
                .zip(
                        seriesRepo.getSeriesData(trainedId, seriesId).subscribeOn(Schedulers.newThread()).toObservable().subscribeOn(Schedulers.io()),
                        advRepo.getSeriesBanner(seriesId).subscribeOn(Schedulers.newThread()).toObservable().subscribeOn(Schedulers.io()),
                        (getSkeetSeriesResponseModel, getBannerResponse) -> {
                            // The string keys here must match the ones read back in onNext, or the
                            // values come back null.
                            Map<String, Object> map = new HashMap<>();
                            map.put("getSkeetSeriesResponseModel", getSkeetSeriesResponseModel);
                            map.put("getBannerResponse", getBannerResponse);
                            // The banner asset is downloaded inside the zip function, before the
                            // map reaches the main thread; if response is null, this throws and
                            // the error handler runs.
                            getBannerResponse.response.downloadAsset(SkeetSeriesDetailActivity.this);
                            return (Map) map;
                        })
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        data -> {
                            GeneralSeriesResponseModel skeetSeriesResponse = (GeneralSeriesResponseModel) data.get("getSkeetSeriesResponseModel");
                            BannerResponseModel advBanner = (BannerResponseModel) data.get("getBannerResponse");

                            // A missing series shows the no-internet message and leaves the screen
                            // unchanged; cached data is still rendered, but with the same warning.
                            if(skeetSeriesResponse == null){
                                SnackBarHelper.show(SkeetSeriesDetailActivity.this, coordinatorLayout, getString(R.string.error_internet));
                            } else {
                                if(skeetSeriesResponse.isCached()) {
                                    SnackBarHelper.show(SkeetSeriesDetailActivity.this, coordinatorLayout, getString(R.string.error_internet));
                                }
                                trajectoryContainer.setVisibility(View.GONE);
                                info3DContainer.setVisibility(View.GONE);
                                updateData(skeetSeriesResponse, null, serieNum);
                            }

                            // The banner is shown whether or not the series data arrived.
                            if (advBanner != null){
                                updateBanner(advBanner);
                            }
                            setRefreshing(false);
                        }, // onNext
                        throwable -> {
                            setRefreshing(false);
                            SnackBarHelper.show(SkeetSeriesDetailActivity.this, coordinatorLayout, getString(R.string.error_server));
                        }
                );
    }

    @Override
    void updateData(GeneralSeriesResponseModel seriesResponseModel, TrajectoriesSeriesResponseModel trajectoriesSeriesResponseModel, int position) {
        series = SeriesFactory.createSeries(seriesResponseModel.getResponse());

        serieNum = position;
        total_stat = seriesResponseModel.getResponse().getTot_stat();
        // Only the Skeet screen reads this total, and setTableData passes it to the table helper.
        skeet_total_stat = seriesResponseModel.getResponse().getSkeet_tot_stat();
        stats = seriesResponseModel.getResponse().getShots_stat();
        specialtyType = series.getSpecialty();

        // The expanded-row state is created on the first load only and reused on later reloads.
        if(expandedRowsStatus == null){
            expandedRowsStatus = createExpandedRowStatus();
        }

        // Runs at once when called from the subscriber on the main thread; the table is drawn
        // last.
        runOnUiThread(() -> {
            setupEquipment(seriesResponseModel.getResponse().getEquipment_setup());
            setSeriesData();
            setBarData();
            setTableData();
        });
    }
    @Override
    void setTableData() {
        ((SkeetSeriesTableHelper) seriesTableHelper).setTotStat(skeet_total_stat);
        seriesTableHelper.setSeriesTableData(series, total_stat, stats);
    }
}
