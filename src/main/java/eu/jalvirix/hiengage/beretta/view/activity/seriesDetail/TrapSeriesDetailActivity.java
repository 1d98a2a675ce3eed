/*
 * Shows the detail of one trap series. It fetches the series data, its trajectory data and a
 * banner together, then fills the bar chart and the shot table. When trajectory graph data exists,
 * it also builds a bar of pull buttons that drives the shot-info panel, the platform buttons and
 * the trajectory chart. getSeriesDetailFromServer feeds updateData, which stores the series, stats
 * and trajectory map in fields and then calls setTableData before setTrajectoryChart, so table
 * views are linked to trajectory models before the buttons use them. The shared disposable field
 * is reassigned by the fetch, the feature check and the 3D launch, and each reassignment first
 * disposes the previous subscription.
 */
package eu.jalvirix.hiengage.beretta.view.activity.seriesDetail;

import android.app.Activity;
import android.content.res.TypedArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import eu.jalvirix.hiengage.beretta.R;
import eu.jalvirix.hiengage.beretta.auth.Session;
import eu.jalvirix.hiengage.beretta.model.data.Clay;
import eu.jalvirix.hiengage.beretta.model.data.ModeDescriptionModel;
import eu.jalvirix.hiengage.beretta.model.data.PurchasableFeature;
import eu.jalvirix.hiengage.beretta.model.data.SerieCategoryType;
import eu.jalvirix.hiengage.beretta.model.data.ShotInfo;
import eu.jalvirix.hiengage.beretta.model.data.SpecialtyModeDescriptionModel;
import eu.jalvirix.hiengage.beretta.model.data.SpecialtyType;
import eu.jalvirix.hiengage.beretta.model.data.factory.SeriesFactory;
import eu.jalvirix.hiengage.beretta.model.data.factory.TrajectoryFactory;
import eu.jalvirix.hiengage.beretta.model.data.trajectory.ShotTrajectoryHitsLossesViewsModel;
import eu.jalvirix.hiengage.beretta.model.remote.APIExceptions.AuthException;
import eu.jalvirix.hiengage.beretta.model.remote.APIExceptions.NetworkException;
import eu.jalvirix.hiengage.beretta.model.remote.response.GeneralSeriesResponseModel;
import eu.jalvirix.hiengage.beretta.model.remote.response.SerieConfigurationModel;
import eu.jalvirix.hiengage.beretta.model.remote.response.adv.BannerResponseModel;
import eu.jalvirix.hiengage.beretta.model.remote.response.trajectories.Configuration;
import eu.jalvirix.hiengage.beretta.model.remote.response.trajectories.TrajectoriesSeriesResponseModel;
import eu.jalvirix.hiengage.beretta.utils.GenericUtils;
import eu.jalvirix.hiengage.beretta.utils.PerformanceAssistantUtils;
import eu.jalvirix.hiengage.beretta.utils.RuntimeStorageManager;
import eu.jalvirix.hiengage.beretta.utils.SnackBarHelper;
import eu.jalvirix.hiengage.beretta.view.chart.seriesBar.TrapSeriesBarChart;
import eu.jalvirix.hiengage.beretta.view.chart.trajectory.SeriesDetailTrajectoryChart;
import eu.jalvirix.hiengage.beretta.view.table.TrapSeriesTableHelper;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableCompletableObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implementing OnShow3DTrajectory lets the table hand a clay straight to show3DTrajectory, the
 * same path the 3D button uses once a shot is selected.
 */
public class TrapSeriesDetailActivity extends AbstractSeriesDetailActivity implements TrapSeriesTableHelper.OnShow3DTrajectory {

    /**
     * Keyed by shot number, counting from 1 across the whole series, so the second shot of a
     * double pull has its own key. It is null when the server returned no trajectory graph;
     * setTrajectoryChart and the pull-button handlers are only reached when it is not null.
     */
    protected Map<Integer, ShotTrajectoryHitsLossesViewsModel> trajectoriesDescription;

    @Override
    protected void createSeriesBarChart() {
        seriesBarChart = new TrapSeriesBarChart(barChartContainer);
    }

    @Override
    protected void createTableHelper() {
        // The helper is passed this activity both as the context and as the OnShow3DTrajectory
        // listener, along with whether the activity is for a trained user.
        seriesTableHelper = new TrapSeriesTableHelper(this, tableLayout, this, this, false, isTrainedActivity());

        // The trap table is shown fully at once, so the expand button is hidden and its container
        // made visible here.
        expandTableButton.setVisibility(View.GONE);
        tableLayoutContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void getSeriesDetailFromServer(final Long seriesId, final int serieNum, final SpecialtyType specialtyType) {
        // Posting to the UI thread lets the refresh indicator and the disposal of the previous
        // request run on the main thread, whatever thread calls this method.
        runOnUiThread(() -> {
            setRefreshing(true);

            if (disposable != null) {
                disposable.dispose();
            }

            // zip emits one combined value only after all three requests have answered. An error
            // from any of them skips the success handler and goes to the error handler, so the
            // series data, the trajectories and the banner are shown together or not at all.
            disposable = Observable.zip(
                    seriesRepo
                            .getSeriesData(trainedId, seriesId)
                            .subscribeOn(Schedulers.newThread())
                            .toObservable()
                            .subscribeOn(Schedulers.io()),
                    seriesRepo
                            .getTrajectorySeriesData(trainedId, seriesId)
                            .subscribeOn(Schedulers.newThread())
                            .toObservable()
                            .subscribeOn(Schedulers.io()),
                    advRepo.getSeriesBanner(seriesId)
                            .subscribeOn(Schedulers.newThread())
                            .toObservable()
                            .subscribeOn(Schedulers.io()),
                    (getTrapDataResponseModel, getTrajectorySeriesData, getBannerResponse) -> {
                        // The three results have different types, so they travel through the
                        // single zip emission in a string-keyed map. The consumer below casts them
                        // back using the same three keys.
                        Map<String, Object> map = new HashMap<>();

                        map.put("getTrapDataResponseModel", getTrapDataResponseModel);
                        map.put("getTrajectorySeriesData", getTrajectorySeriesData);

                        // The banner asset download runs inside the zip function, before the
                        // result is moved to the main thread.
                        getBannerResponse.response.downloadAsset(this);
                        map.put("getBannerResponse", getBannerResponse);

                        return map;
                    })
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(map -> {
                        // Each cast must match the type stored under the same key in the zip
                        // function above.
                        GeneralSeriesResponseModel getTrapDataResponseModel = (GeneralSeriesResponseModel) map.get("getTrapDataResponseModel");
                        TrajectoriesSeriesResponseModel getTrajectorySeriesData = (TrajectoriesSeriesResponseModel) map.get("getTrajectorySeriesData");
                        BannerResponseModel getBannerResponse = (BannerResponseModel) map.get("getBannerResponse");

                        // A missing series or trajectory response shows the internet error and
                        // leaves the screen as it was. The banner is still updated and the refresh
                        // indicator is still cleared below.
                        if (getTrapDataResponseModel == null || getTrajectorySeriesData == null) {
                            SnackBarHelper.show(this, coordinatorLayout, getString(R.string.error_internet));
                        } else {
                            // Cached responses are still displayed, but the internet error tells
                            // the user the data may not be fresh.
                            if (getTrapDataResponseModel.isCached() || getTrajectorySeriesData.isCached()) {
                                SnackBarHelper.show(this, coordinatorLayout, getString(R.string.error_internet));
                            }

                            //show the trajectory container only when trajectory graph data is available
                            if (getTrajectorySeriesData.getResponse() != null && getTrajectorySeriesData.getResponse().getGraph() != null && getTrajectorySeriesData.getResponse().getGraph().size() != 0) {
                                trajectoryContainer.setVisibility(View.VISIBLE);
                                info3DContainer.setVisibility(View.VISIBLE);
                                // A new chart wrapper is created on every load that has graph
                                // data. selectShotToHighlight draws on this instance.
                                seriesDetailTrajectoryChart = new SeriesDetailTrajectoryChart(trajectoryChart, true);
                            } else {
                                trajectoryContainer.setVisibility(View.GONE);
                                info3DContainer.setVisibility(View.GONE);
                            }

                            // updateData runs the same non-empty graph test as above, so the
                            // visible trajectory container and a non-null trajectoriesDescription
                            // always agree.
                            updateData(getTrapDataResponseModel, getTrajectorySeriesData, serieNum);
                        }

                        // The banner is independent of the series data and is shown even when the
                        // series responses were null.
                        if (getBannerResponse != null) {
                            updateBanner(getBannerResponse);
                        }

                        setRefreshing(false);

                    }, throwable -> {
                        // Any failure, including one from the banner request, ends the refresh and
                        // shows the generic server error.
                        throwable.printStackTrace();
                        setRefreshing(false);
                        SnackBarHelper.show(this, coordinatorLayout, getString(R.string.error_server));
                    });
        });
    }

    @Override
    void updateData(GeneralSeriesResponseModel getTrapDataResponseModel, TrajectoriesSeriesResponseModel getTrajectorySeriesData, int serieNum) {
        // The series model built here is read later by setTableData, setTrajectoryChart,
        // selectShotToHighlight and show3DTrajectory.
        series = SeriesFactory.createSeries(getTrapDataResponseModel.getResponse());
        // The map is left null unless the graph list has at least one entry. Code further down
        // checks this null to skip every trajectory step.
        if (getTrajectorySeriesData.getResponse() == null || getTrajectorySeriesData.getResponse().getGraph() == null || getTrajectorySeriesData.getResponse().getGraph().size() == 0)
            trajectoriesDescription = null;
        else
            trajectoriesDescription = TrajectoryFactory.createTrajectoryMap(getTrajectorySeriesData.getResponse());

        // setTableData reads total_stat and stats, and show3DTrajectory compares specialtyType, so
        // these fields must be set before the UI steps below run.
        this.serieNum = serieNum;
        this.total_stat = getTrapDataResponseModel.getResponse().getTot_stat();
        this.stats = getTrapDataResponseModel.getResponse().getShots_stat();
        specialtyType = series.getSpecialty();

        try {
            // Called from the subscription on the main thread, runOnUiThread runs the block at
            // once, keeping the order: table first, then trajectory buttons. The buttons depend on
            // the triangles and sequence views linked by setTableData.
            runOnUiThread(() -> {
                setupEquipment(getTrapDataResponseModel.getResponse().getEquipment_setup());
                setSeriesData();
                setBarData();
                setTableData();
                if (trajectoriesDescription != null) {
                    if (disposable != null)
                        disposable.dispose();
                    // Disposing here cancels whatever the field held before, so the feature check
                    // started in this step replaces it. A refused feature only shows the lock here.
                    disposable = purchaseProvider.checkFeatureValidity(trainedId, PurchasableFeature.TRAJECTORY_3D).onErrorComplete().subscribe();
                    // Builds the pull buttons and selects the first enabled shot, which also sets
                    // selectedValidClay for the 3D button.
                    setTrajectoryChart(this);
                }

                // The dialog works on a copy of the scheme list as it stands now. The click
                // handler looks the chosen name up again in runtime storage to find its id.
                ArrayList<SerieConfigurationModel.Info> schemes = new ArrayList<>(runtimeStorageManager.getSerieConfiguration().getSchemes());

                setListenerChangeScheme(series.getSessionId(), schemes);
            });
        } catch (Exception e) {
            // Any exception thrown while posting the block is logged and the screen stays partly
            // filled.
            e.printStackTrace();
        }
    }

    //also links the table's sequence number views and triangles to the trajectory models
    @Override
    void setTableData() {
        // The table helper builds one TableTrajectoryHelper per shot. Its map uses the same
        // shot-number keys as trajectoriesDescription, which makes the lookup below a direct
        // match.
        seriesTableHelper.setSeriesTableData(series, total_stat, stats);

        Map<Integer, TrapSeriesTableHelper.TableTrajectoryHelper> pullsTrajectoryMap = ((TrapSeriesTableHelper) seriesTableHelper).getPullsTrajectoryMap();
        if (trajectoriesDescription != null) {
            for (Map.Entry<Integer, ShotTrajectoryHitsLossesViewsModel> entry : trajectoriesDescription.entrySet()) {
                TrapSeriesTableHelper.TableTrajectoryHelper trajHelper = pullsTrajectoryMap.get(entry.getKey());
                // Shots with no table entry keep no sequence views or triangle.
                // selectShotToHighlight then falls back to the partner shot's triangle.
                if (trajHelper != null) {
                    entry.getValue().setSeqNumView(trajHelper.listOfSeqNumViewByPull);
                    entry.getValue().setTriangle(trajHelper.triangle);
                }
            }
        }
    }

    protected void setListenerChangeScheme(long sessionId, final List<SerieConfigurationModel.Info> schemes) {
        // Each click builds a fresh dialog from the list captured when the listener was set.
        changeSeriesTypeImageButton.setOnClickListener(v -> {
            AlertDialog.Builder builder = buildChangeSchemeDialog(sessionId, schemes);
            builder.show();
        });
    }

    private AlertDialog.Builder buildChangeSchemeDialog(long sessionId, final List<SerieConfigurationModel.Info> schemes) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // items keeps the order of schemes, so the index the dialog returns selects both the label
        // and the scheme.
        final String[] items = new String[schemes.size()];
        for (int i = 0; i < schemes.size(); i++) {
            items[i] = schemes.get(i).getName();
        }
        builder.setItems(items, (dialog, which) -> {
            SerieConfigurationModel.Info selectedScheme = schemes.get(which);

            // The id is taken from the scheme in runtime storage whose name matches, ignoring
            // case. The first match wins; if no name matches, nothing is sent and the server error
            // is shown.
            List<SerieConfigurationModel.Info> serverSchemes = RuntimeStorageManager.getInstance().getSerieConfiguration().getSchemes();
            Long serverSchemeId = null;
            for (SerieConfigurationModel.Info serverScheme : serverSchemes) {
                if (selectedScheme.getName().equalsIgnoreCase(serverScheme.getName())) {
                    serverSchemeId = serverScheme.getId();
                    break;
                }
            }

            if (serverSchemeId != null) {
                final Long finalServerSchemeId = serverSchemeId;
                updateScheme(sessionId, finalServerSchemeId, items[which]);
            } else {
                SnackBarHelper.show(this, coordinatorLayout, getString(R.string.error_server));
            }

            // The dialog is closed whether or not a request was sent.
            dialog.dismiss();
        });
        return builder;
    }

    private void updateScheme(long sessionId, long serverSchemeId, final String newSchemeDisplayName) {
        setRefreshing(true);

        // This subscription is not kept in the disposable field, so loading or opening 3D views
        // does not cancel a scheme change already in progress.
        seriesShotEditRepo.editSessionSchemeAsync(sessionId, serverSchemeId)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableCompletableObserver() {
                    @Override
                    public void onComplete() {
                        setRefreshing(false);

                        // Only the label changes on success; the series data is not reloaded.
                        runOnUiThread(() -> seriesTypeTextView.setText(newSchemeDisplayName));
                    }

                    @Override
                    public void onError(Throwable e) {
                        setRefreshing(false);
                        // An auth failure logs the user out. A network failure and any other error
                        // get different messages.
                        if (e instanceof AuthException) {
                            Session.getInstance(TrapSeriesDetailActivity.this).requestLogout(TrapSeriesDetailActivity.this);
                        } else if (e instanceof NetworkException) {
                            SnackBarHelper.show(TrapSeriesDetailActivity.this, coordinatorLayout, getString(R.string.error_internet));
                        } else {
                            SnackBarHelper.show(TrapSeriesDetailActivity.this, coordinatorLayout, getString(R.string.error_server));
                        }
                    }
                });
    }

    protected void setTrajectoryChart(final Activity activity) {
        // The chart and the sequence bar are cleared first, so calling this again rebuilds the
        // buttons instead of adding more.
        trajectoryChart.clear();

        pullSeqContainer.removeAllViews();

        // If no mode description exists for the series mode, no buttons are built and no shot is
        // selected.
        SpecialtyModeDescriptionModel modes = RuntimeStorageManager.getInstance().getModesForModeId().get(series.getModeId());
        if (modes != null) {
            Map<Integer, ModeDescriptionModel> modesMap = modes.getModeDescription();

            /*Create and set the buttons in the sequence bar;
                for the active pull, not null, we ask the modeDescriptionModel
                to know if it is a double shot pull, then we create 2 equals contiguous buttons,
                a disabled pull gets the disabled style*/
            //-- start of generation.
            Integer firstEnabledPull = null;
            // count is the shot number and i is the pull position in the mode. A double pull uses
            // two shot numbers. For example, with pulls 1 single, 2 double and 3 single, the
            // buttons are 1, 2, 3 and 4, and pull 3 shows shot 4.
            int count = 1;
            // Pull positions are read as keys 1 to the map size. A missing key is skipped without
            // using up a shot number.
            for (int i = 1; i <= modesMap.size(); i++) {
                ModeDescriptionModel modeDescriptionModel = modesMap.get(i);
                if (modeDescriptionModel != null) {

                    // A null model means this shot has no trajectory, so its button is drawn
                    // disabled and gets no click handler.
                    ShotTrajectoryHitsLossesViewsModel viewsModel = trajectoriesDescription.get(count);


                    // Each button is a square 20 dp wide and high, with a 5 dp margin on every
                    // side.
                    int marginBorder = (int) GenericUtils.getPixelFromDip(activity, 5);
                    int radius = (int) GenericUtils.getPixelFromDip(activity, 20);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            radius,
                            radius
                    );
                    params.setMargins(marginBorder, marginBorder, marginBorder, marginBorder);

                    TextView pullBtn = new TextView(activity);

                    pullBtn.setText(String.valueOf(count));
                    pullBtn.setLayoutParams(params);
                    pullBtn.setWidth(radius);
                    pullBtn.setHeight(radius);
                    pullBtn.setGravity(Gravity.CENTER);

                    if (viewsModel == null) {       //if current pull is disabled
                        //apply the style resource
                        pullBtn.setTextAppearance(activity, R.style.PlatformButton_Disabled);
                        // setTextAppearance does not carry the style's margins, so applyTextStyle
                        // copies them onto these layout params.
                        applyTextStyle(pullBtn, R.style.PlatformButton_Disabled);
                        pullBtn.setBackground(ContextCompat.getDrawable(activity, R.drawable.button_border_disabled));
                    } else {
                        if (firstEnabledPull == null) {
                            // Remembers the lowest shot number with trajectory data, which becomes
                            // the initial selection below.
                            firstEnabledPull = count;
                        }

                        //apply the style resource
                        pullBtn.setTextAppearance(activity, R.style.PlatformButton);
                        applyTextStyle(pullBtn, R.style.PlatformButton);
                        pullBtn.setBackground(ContextCompat.getDrawable(activity, R.drawable.button_border_enabled));

                        // The mode's platform number is written into the shot's trajectory
                        // configuration. selectShotToHighlight later reads it to highlight one of
                        // the five platform buttons.
                        viewsModel.getTrajectoryConfiguration().getConfiguration().platform = modeDescriptionModel.getPlatformNumber();
                        // Storing the button on the model is what the loop below and
                        // selectShotToHighlight use to find and restyle it.
                        viewsModel.setPullBtn(pullBtn);
                    }
                    pullSeqContainer.addView(pullBtn);
                    count++;

                    //if double pull, adds another button
                    if (modeDescriptionModel.getPullType().isDouble()) {
                        viewsModel = trajectoriesDescription.get(count);
                        pullBtn = new TextView(activity);

                        pullBtn.setText(String.valueOf(count));
                        pullBtn.setLayoutParams(params);
                        pullBtn.setWidth(radius);
                        pullBtn.setHeight(radius);
                        pullBtn.setGravity(Gravity.CENTER);

                        if (viewsModel == null) {       //if current pull is disabled
                            //apply the style resource
                            pullBtn.setTextAppearance(activity, R.style.PlatformButton_Disabled);
                            applyTextStyle(pullBtn, R.style.PlatformButton_Disabled);
                            pullBtn.setBackground(ContextCompat.getDrawable(activity, R.drawable.button_border_disabled));

                        } else {
                            if (firstEnabledPull == null) {
                                firstEnabledPull = count;
                            }

                            //apply the style resource
                            pullBtn.setTextAppearance(activity, R.style.PlatformButton);
                            applyTextStyle(pullBtn, R.style.PlatformButton);
                            pullBtn.setBackground(ContextCompat.getDrawable(activity, R.drawable.button_border_enabled));

                            viewsModel.getTrajectoryConfiguration().getConfiguration().platform = modeDescriptionModel.getPlatformNumber();
                            viewsModel.setPullBtn(pullBtn);
                        }
                        pullSeqContainer.addView(pullBtn);
                        count++;
                    }
                }
            }
            //--- end of sequence bar generation


            //set all the buttons after having at least the pull to highlight
            for (Map.Entry<Integer, ShotTrajectoryHitsLossesViewsModel> entry : trajectoriesDescription.entrySet()) {
                ShotTrajectoryHitsLossesViewsModel value = entry.getValue();
                TextView pullBtn = value.getPullBtn();
                if (pullBtn == null) {
                    continue;
                }

                // firstEnabledPull stays null only if no shot had a button, and shots without a
                // button are skipped above.
                if (firstEnabledPull.equals(entry.getKey())) {
                    // Selects the first enabled shot straight away, so the info panel and chart
                    // show data without a click.
                    selectShotToHighlight(activity, value);
                }
                pullBtn.setOnClickListener(view -> selectShotToHighlight(activity, value));
            }

        }
    }

    private void selectShotToHighlight(Activity activity, ShotTrajectoryHitsLossesViewsModel value) {
        // The bar chart uses zero-based indexes, while pull ids start at 1; for example, pull 3
        // selects bar 2.
        seriesBarChart.setSelected(value.getPullId() - 1);

        //remove the style from every pull button but not for the button for which the user click on
        for (Map.Entry<Integer, ShotTrajectoryHitsLossesViewsModel> entry : trajectoriesDescription.entrySet()) {
            ShotTrajectoryHitsLossesViewsModel iteratedShot = entry.getValue();

            TextView pullBtnToHighlight = value.getPullBtn();
            ShotTrajectoryHitsLossesViewsModel otherShotOfTheSamePull = value.getOtherShotOfTheSamePull() == null ? null : trajectoriesDescription.get(value.getOtherShotOfTheSamePull()) == null ? null : trajectoriesDescription.get(iteratedShot.getOtherShotOfTheSamePull());

            // Despite its name, isPartOfSelection is true for shots that are not the clicked one
            // and whose partner shot's button is not the clicked button. The style call negates
            // it, and the branch below swaps the triangle image.
            boolean isPartOfSelection = iteratedShot.getPullBtn() != pullBtnToHighlight && !(otherShotOfTheSamePull != null && otherShotOfTheSamePull.getPullBtn() != null && otherShotOfTheSamePull.getPullBtn() == pullBtnToHighlight);

            selectedBtnStyle(activity, iteratedShot.getPullBtn(), !isPartOfSelection);

            // A shot with no triangle of its own borrows the one of its partner shot, so both
            // shots of a double pull change the same triangle.
            ImageView triangle = iteratedShot.getTriangle() == null ? otherShotOfTheSamePull == null ? null : otherShotOfTheSamePull.getTriangle() : iteratedShot.getTriangle();
            if (!isPartOfSelection) {
                if (triangle != null)
                    triangle.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_triangle_inverted_selector));
            } else {
                if (triangle != null)
                    triangle.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_triangle_selector));
            }
        }


        /*set the style for the clicked button; if first call it applies for the first enabled pull only*/

        Configuration configuration = value.getTrajectoryConfiguration().getConfiguration();
        // The shot-info panel is filled from the clicked shot's configuration: direction, degrees,
        // height and length.
        PerformanceAssistantUtils.setupShotInfoView(activity,
                new ShotInfo(
                        0,
                        configuration.direction,
                        configuration.degrees,
                        configuration.height,
                        configuration.length
                ),
                this.shotInfoView,
                this.shotInfoTypeImageView,
                this.shotInfoDegreeTextView,
                this.shotInfoHeightTextView,
                this.shotInfoLengthTextView);

        // Only the three known direction values change the shooter icon; any other value leaves
        // the previous icon in place.
        switch (configuration.direction) {
            case "left":
                shooterIcon.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.shooter_top_up_left));
                break;
            case "center":
                shooterIcon.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.shooter_top_up_center));
                break;
            case "right":
                shooterIcon.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.shooter_top_up_right));
                break;
            default:
                break;
        }

        // At most one of the five platform buttons is highlighted. A null platform or a value
        // outside 1 to 5 highlights none.
        selectedBtnStyle(activity, platform1Btn, configuration.platform != null && configuration.platform == 1);
        selectedBtnStyle(activity, platform2Btn, configuration.platform != null && configuration.platform == 2);
        selectedBtnStyle(activity, platform3Btn, configuration.platform != null && configuration.platform == 3);
        selectedBtnStyle(activity, platform4Btn, configuration.platform != null && configuration.platform == 4);
        selectedBtnStyle(activity, platform5Btn, configuration.platform != null && configuration.platform == 5);

        seriesDetailTrajectoryChart.drawShotStats(value.getHits(), value.getLosses(), value.getTrajectoryConfiguration().getTrajectory().trajectory);

        // The clay keyed 1 in the pull's last attempt is kept for the 3D button; it stays null
        // until a shot has been selected.
        selectedValidClay = series.getPull(value.getPullId()).getLastAttempt().getClaysMap().get(1);

    }

    private void selectedBtnStyle(final Activity activity, TextView btnToHighlight, boolean isPartOfSelection) {
        // Disabled shots have no button, so the highlighting loop passes null here.
        if (btnToHighlight == null) {
            return;
        }
        if (isPartOfSelection) {
            // The selected style replaces the border drawable with a plain primary-colour
            // background; the other branch restores the enabled border.
            btnToHighlight.setTextAppearance(activity, R.style.PlatformButton_Selected);
            btnToHighlight.setBackgroundColor(ContextCompat.getColor(activity, R.color.colorPrimary));
        } else {
            btnToHighlight.setTextAppearance(activity, R.style.PlatformButton);
            btnToHighlight.setBackground(ContextCompat.getDrawable(activity, R.drawable.button_border_enabled));
        }
    }

    public void applyTextStyle(TextView tv, int resid) {
        // Only the four margin attributes are read from the style resource. Margins the style does
        // not define keep their current layout values as defaults.
        final TypedArray attrs = obtainStyledAttributes(resid, new int[]{
                android.R.attr.layout_marginTop,
                android.R.attr.layout_marginLeft,
                android.R.attr.layout_marginBottom,
                android.R.attr.layout_marginRight
        });
        try {
            // The cast requires the view to already hold margin layout params, so callers must set
            // layout params before calling this.
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) tv.getLayoutParams();
            lp.topMargin = attrs.getDimensionPixelSize(0, lp.topMargin);
            lp.leftMargin = attrs.getDimensionPixelSize(1, lp.leftMargin);
            lp.bottomMargin = attrs.getDimensionPixelSize(2, lp.bottomMargin);
            lp.rightMargin = attrs.getDimensionPixelSize(3, lp.rightMargin);
            tv.requestLayout();
        } finally {
            // The typed array is recycled in finally, so it is released even if the cast or a read
            // throws.
            attrs.recycle();
        }
    }


    /*3D TRAJECTORIES*/

    @Override
    protected void setViewsListeners() {
        // The base listeners are set first, then the 3D button is wired to this activity's
        // handler.
        super.setViewsListeners();

        findViewById(R.id.btn3D).setOnClickListener(v -> onClickOpen3DTrajectoriesHelp());
    }

    void onClickOpen3DTrajectoriesHelp() {
        // The button does nothing until a shot has been selected and has a clay.
        if (selectedValidClay != null)
            show3DTrajectory(selectedValidClay);
    }

    @Override
    public void show3DTrajectory(Clay validClay) {
        // Entry point for the table's callback; only the clay id is passed on.
        show3DTrajectory(validClay.getId());
    }

    private void show3DTrajectory(Integer clayId) {
        // Only IoT-made trap series can open the 3D view; every other series ignores the request.
        if (specialtyType == SpecialtyType.TRAP && series.getCategory() == SerieCategoryType.IOT_MADE) {
            if (disposable != null) {
                disposable.dispose();
            }
            // The feature check replaces any subscription still held in the shared field. On
            // success the 3D trajectory page for the clay opens; any error shows the purchase
            // popup.
            disposable = purchaseProvider.checkFeatureValidity(trainedId, PurchasableFeature.TRAJECTORY_3D).subscribe(() -> {
                        GenericUtils.launchWebsite(this, seriesRepo.get3DTrajectoryUrl(clayId), getString(R.string.trajectoriesWebViewTitle));
                    }, throwable -> {
                        purchaseProvider.showPurchasePopup(null);
                    }
            );
        }
    }


}
