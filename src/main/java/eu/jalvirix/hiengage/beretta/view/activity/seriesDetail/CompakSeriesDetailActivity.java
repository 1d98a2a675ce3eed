/*
 * Shows one Compak series. createTableHelper builds the table helper from the Compak specialty
 * code in the launching intent. getSeriesDetailFromServer zips the series data with a banner, and
 * on the main thread hands the series to updateData. updateData rebuilds the series, loads the
 * trajectory web page with the auth token, stores the statistics fields, and then redraws
 * equipment, series data, chart and table in that order. As the dialog's listener, this class also
 * flips a double-shot result on the server and reloads the series once that succeeds.
 */
package eu.jalvirix.hiengage.beretta.view.activity.seriesDetail;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import eu.jalvirix.hiengage.beretta.R;
import eu.jalvirix.hiengage.beretta.auth.Session;
import eu.jalvirix.hiengage.beretta.model.data.CompakSpecialtyCode;
import eu.jalvirix.hiengage.beretta.model.data.SpecialtyType;
import eu.jalvirix.hiengage.beretta.model.data.factory.SeriesFactory;
import eu.jalvirix.hiengage.beretta.model.remote.APIExceptions.AuthException;
import eu.jalvirix.hiengage.beretta.model.remote.APIExceptions.NetworkException;
import eu.jalvirix.hiengage.beretta.model.remote.response.GeneralSeriesResponseModel;
import eu.jalvirix.hiengage.beretta.model.remote.response.adv.BannerResponseModel;
import eu.jalvirix.hiengage.beretta.model.remote.response.trajectories.TrajectoriesSeriesResponseModel;
import eu.jalvirix.hiengage.beretta.utils.SnackBarHelper;
import eu.jalvirix.hiengage.beretta.view.chart.seriesBar.CompakSeriesBarChart;
import eu.jalvirix.hiengage.beretta.view.dialog.shotEdit.result.EditCompakDoubleShotResultDialog;
import eu.jalvirix.hiengage.beretta.view.table.CompakSeriesTableHelper;
import eu.jalvirix.hiengage.beretta.view.table.TableHelperFactory;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableCompletableObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

public class CompakSeriesDetailActivity extends AbstractSeriesDetailActivity implements EditCompakDoubleShotResultDialog.OnCompakEditShotListener{
    /**
     * Intent extra key whose int value picks the Compak table variant.
     */
    public static final String COMPAK_SPECIALTY_CODE = "COMPAK_SPECIALTY_CODE";



    @Override
    protected void createTableHelper() {
        // If the extra is absent, -1 is passed to fromInteger, so the table variant then depends
        // on how fromInteger handles -1.
        CompakSpecialtyCode compakSpecialtyCode = CompakSpecialtyCode.fromInteger(getIntent().getIntExtra(COMPAK_SPECIALTY_CODE, -1));
        seriesTableHelper = TableHelperFactory.create(specialtyType, this,
                tableLayout, this, false, isTrainedActivity(), compakSpecialtyCode);
        // The table starts hidden, and the expand button is shown so it can be opened.
        expandTableButton.setVisibility(View.VISIBLE);
        tableLayoutContainer.setVisibility(View.GONE);
    }

    @Override
    protected void createSeriesBarChart(){
        // Compak chart; the trajectory web view container is shown only for Compak screens.
        seriesBarChart = new CompakSeriesBarChart(barChartContainer);
        compakTrajectoryContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void getSeriesDetailFromServer(Long seriesId, int serieNum, SpecialtyType specType) {
        setRefreshing(true);

        // Disposing the previous subscription stops a load that is still running from delivering
        // its results after this newer one starts.
        if(disposable != null)
            disposable.dispose();

        // zip waits for both the series and the banner; an error from either one sends the chain
        // to the error handler.
        disposable = Observable
                .zip(
                        seriesRepo.getSeriesData(trainedId, seriesId).toObservable().subscribeOn(Schedulers.io()),
                        advRepo.getSeriesBanner(seriesId).subscribeOn(Schedulers.newThread()).toObservable().subscribeOn(Schedulers.io()),
                        (getCompakSeriesResponseModel, getBannerResponse) -> {
                            Map<String, Object> map = new HashMap<>();
                            map.put("getCompakSeriesResponseModel", getCompakSeriesResponseModel);
                            // The banner asset is downloaded inside the zip function, off the main
                            // thread; if response is null, this throws and the error handler runs.
                            getBannerResponse.response.downloadAsset(CompakSeriesDetailActivity.this);
                            map.put("getBannerResponse", getBannerResponse);
                            return (Map) map;
                        })
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        data -> {
                            GeneralSeriesResponseModel skeetSeriesResponse = (GeneralSeriesResponseModel) data.get("getCompakSeriesResponseModel");
                            BannerResponseModel advBanner = (BannerResponseModel) data.get("getBannerResponse");

                            // A null series only shows the no-internet message, and the current
                            // view is left as it was.
                            if (skeetSeriesResponse == null) {
                                SnackBarHelper.show(CompakSeriesDetailActivity.this, coordinatorLayout, getString(R.string.error_internet));
                            } else {
                                // Cached data still gets rendered, but the message warns that it
                                // may not be current.
                                if (skeetSeriesResponse.isCached() ) {
                                    SnackBarHelper.show(CompakSeriesDetailActivity.this, coordinatorLayout, getString(R.string.error_internet));
                                }
                                trajectoryContainer.setVisibility(View.GONE);
                                info3DContainer.setVisibility(View.GONE);
                                updateData(skeetSeriesResponse, null, serieNum);
                            }

                            // The banner is shown whether or not the series data arrived.
                            if (advBanner != null) {
                                updateBanner(advBanner);
                            }
                            setRefreshing(false);
                        }, // onNext
                        throwable -> {
                            setRefreshing(false);
                            SnackBarHelper.show(CompakSeriesDetailActivity.this, coordinatorLayout, getString(R.string.error_server));
                        }
                );
    }

    @Override
    void updateData(GeneralSeriesResponseModel seriesResponseModel, TrajectoriesSeriesResponseModel trajectoriesSeriesResponseModel, int position) {
        series = SeriesFactory.createSeries(seriesResponseModel.getResponse());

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
        // The page URL comes from the series' session id, and the auth token is sent as the
        // "token" header.
        String webViewUrl = seriesRepo.getCompakTrajectoriesWebView(series.getSessionId());
        setTitle(webViewUrl);
        Map<String, String> extraHeaders = new HashMap<>();
        extraHeaders.put("token", Session.getInstance(CompakSeriesDetailActivity.this).getAuthToken());
        compakTrajectory.loadUrl(webViewUrl, extraHeaders);
        compakTrajectory.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // These fields are read by the drawing steps below, so they must be set first.
        serieNum = position;
        total_stat = seriesResponseModel.getResponse().getTot_stat();
        stats = seriesResponseModel.getResponse().getShots_stat();
        compak_total_stat = seriesResponseModel.getResponse().getCompak_tot_stat();
        specialtyType = series.getSpecialty();

        // The expanded-row state is created only on the first load, and the same object is reused
        // on later reloads.
        if(expandedRowsStatus == null){
            expandedRowsStatus = createExpandedRowStatus();
        }

        // Runs at once when already on the main thread. The table comes last because setTableData
        // reads compak_total_stat and the rebuilt series.
        runOnUiThread(() -> {
            setupEquipment(seriesResponseModel.getResponse().getEquipment_setup());
            setSeriesData();
            setBarData();
            setTableData();

        });
    }

    @Override
    void setTableData() {
        ((CompakSeriesTableHelper) seriesTableHelper).setTotStat(compak_total_stat);
        seriesTableHelper.setSeriesTableData(series, total_stat, stats);
    }

    @Override
    public void onFlipDoublesEdited(Integer trainedId) {
        // Called by the double-shot edit dialog with the id to flip.
        flipDoubles(trainedId);
    }

    private void flipDoubles(Integer trainedId) {
        setRefreshing(true);
        // The flip request runs on a new thread, and its result is handled on the main thread.
        seriesShotEditRepo.flipCompakDoubles(trainedId).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new DisposableCompletableObserver() {
            @Override
            public void onComplete() {
                setRefreshing(false);
                // After a successful flip, the series is reloaded using the session id of the
                // series on screen. That call turns the refresh indicator back on.
                getSeriesDetailFromServer(series.getSessionId(), serieNum, specialtyType);
            }

            @Override
            public void onError(Throwable e) {
                setRefreshing(false);
                // An auth failure ends the session; a network failure shows the no-internet
                // message; any other error shows the server error.
                if (e instanceof AuthException) {
                    Session.getInstance(getApplicationContext()).requestLogout(CompakSeriesDetailActivity.this);
                } else if (e instanceof NetworkException) {
                    SnackBarHelper.show(CompakSeriesDetailActivity.this, coordinatorLayout, getString(R.string.error_internet));
                } else {
                    SnackBarHelper.show(CompakSeriesDetailActivity.this, coordinatorLayout, getString(R.string.error_server));
                }
            }
        });
    }
}
