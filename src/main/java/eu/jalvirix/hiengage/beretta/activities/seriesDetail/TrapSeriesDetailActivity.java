/*
 * Shows the detail screen for one trap series. It loads the series data, the trajectory data and a
 * banner in parallel, then on the main thread turns them into the series model, the bar chart, the
 * table and, when trajectories exist, a numbered row of shot buttons tied to a trajectory chart.
 * setTableData must run before setTrajectoryChart, because it attaches the table's sequence-number
 * views and triangles to the trajectory entries that the shot highlight later restyles. The
 * trajectoriesDescription map is keyed by 1-based shot number and is shared across these steps. A
 * null map means there is no trajectory data and switches that whole section off. The scheme
 * dialog sends a scheme change to the server and updates the label only when the server reports
 * success.
 */
package eu.jalvirix.hiengage.beretta.activities.seriesDetail;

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
import eu.jalvirix.hiengage.beretta.factories.SeriesFactory;
import eu.jalvirix.hiengage.beretta.factories.TrajectoryFactory;
import eu.jalvirix.hiengage.beretta.models.Clay;
import eu.jalvirix.hiengage.beretta.models.ModeDescriptionModel;
import eu.jalvirix.hiengage.beretta.models.PurchasableFeature;
import eu.jalvirix.hiengage.beretta.models.ShotInfo;
import eu.jalvirix.hiengage.beretta.models.SpecialtyModeDescriptionModel;
import eu.jalvirix.hiengage.beretta.models.SpecialtyType;
import eu.jalvirix.hiengage.beretta.models.trajectory.ShotTrajectoryHitsLossesViewsModel;
import eu.jalvirix.hiengage.beretta.network.BannerResponseModel;
import eu.jalvirix.hiengage.beretta.network.BerettaAPI;
import eu.jalvirix.hiengage.beretta.network.GeneralSeriesResponseModel;
import eu.jalvirix.hiengage.beretta.network.GenericResponseModel;
import eu.jalvirix.hiengage.beretta.network.SerieConfigurationModel;
import eu.jalvirix.hiengage.beretta.network.trajectories.Configuration;
import eu.jalvirix.hiengage.beretta.network.trajectories.TrajectoriesSeriesResponseModel;
import eu.jalvirix.hiengage.beretta.ui.chart.series.bar.TrapSeriesBarChart;
import eu.jalvirix.hiengage.beretta.ui.chart.trajectory.SeriesDetailTrajectoryChart;
import eu.jalvirix.hiengage.beretta.ui.table.TrapSeriesTableHelper;
import eu.jalvirix.hiengage.beretta.utils.GenericUtils;
import eu.jalvirix.hiengage.beretta.utils.MessageUtils;
import eu.jalvirix.hiengage.beretta.utils.PerformanceAssistantUtils;
import eu.jalvirix.hiengage.beretta.utils.RuntimeStorageManager;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

/**
 * Trap-specialty screen built on AbstractSeriesDetailActivity; views, API client and shared fields
 * such as series, stats and disposable come from that parent.
 */
public class TrapSeriesDetailActivity extends AbstractSeriesDetailActivity {

    @Override
    protected void createSeriesBarChart() {
        // Builds the bar chart inside barChartContainer; selectShotToHighlight later selects bars
        // on it by zero-based pull index.
        seriesBarChart = new TrapSeriesBarChart(barChartContainer);
    }

    @Override
    public void getSeriesDetailFromServer(Long sessionId, int serieNum, SpecialtyType specialtyType) {
        // Runs on the UI thread so the refresh indicator can be switched on before the three
        // requests start.
        runOnUiThread(() -> {
            setRefreshing(true);
            // zip emits only once all three requests have answered, and any single failure sends
            // control to the error handler instead. The combiner runs on a background thread, so
            // the banner asset download starts there, before results reach the main thread.
            disposable = Observable.zip(berettaAPI.getSeriesData(trainedId, sessionId).subscribeOn(Schedulers.newThread()).toObservable().subscribeOn(Schedulers.io()),
                    berettaAPI.getTrajectorySeriesData(trainedId, sessionId).subscribeOn(Schedulers.newThread()).toObservable().subscribeOn(Schedulers.io()),
                    berettaAPI.getSeriesBanner(sessionId).subscribeOn(Schedulers.newThread()).toObservable().subscribeOn(Schedulers.io()),
                    (response1, trajectoriesResponse, bannerResponseModel) -> {
                        // The results travel in a string-keyed map; the subscriber reads them back
                        // by the same keys and casts them, so a key renamed on one side yields
                        // null on the other.
                        Map<String, Object> map = new HashMap<>();
                        map.put("getTrapDataResponseModel", response1);
                        map.put("getTrajectorySeriesData", trajectoriesResponse);
                        bannerResponseModel.downloadAsset(TrapSeriesDetailActivity.this);
                        map.put("getBannerResponse", bannerResponseModel);
                        return map;
                    })
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(map -> {
                        GeneralSeriesResponseModel seriesDetailModel = (GeneralSeriesResponseModel) map.get("getTrapDataResponseModel");
                        TrajectoriesSeriesResponseModel trajectoriesResponse = (TrajectoriesSeriesResponseModel) map.get("getTrajectorySeriesData");
                        BannerResponseModel.BannerResponseModelInner bannerResponse = (BannerResponseModel.BannerResponseModelInner) map.get("getBannerResponse");

                        // A missing or cached response only shows a connectivity warning; there is
                        // no return, so rendering continues with whatever data arrived.
                        if (seriesDetailModel == null || seriesDetailModel.cached ||
                                trajectoriesResponse == null || trajectoriesResponse.cached) {
                            MessageUtils.showSnackBar(TrapSeriesDetailActivity.this, coordinatorLayout,
                                    getString(R.string.error_internet), 0);
                        }

                        // The trajectory chart is created only when the graph list is non-empty;
                        // the same test in updateData decides whether trajectoriesDescription is
                        // built, which keeps the chart and the map consistent.
                        if (trajectoriesResponse != null && trajectoriesResponse.getResponse() != null
                                && trajectoriesResponse.getResponse().getGraph() != null
                                && trajectoriesResponse.getResponse().getGraph().size() != 0) {

                            trajectoryContainer.setVisibility(View.VISIBLE);
                            info3DContainer.setVisibility(View.VISIBLE);
                            seriesDetailTrajectoryChart = new SeriesDetailTrajectoryChart(trajectoryChart, true);
                        } else {
                            trajectoryContainer.setVisibility(View.GONE);
                            info3DContainer.setVisibility(View.GONE);
                        }
                        // Builds the model and fills every view; the banner is applied afterwards
                        // and only when one came back.
                        updateData(seriesDetailModel, trajectoriesResponse, serieNum);
                        if (bannerResponse != null) {
                            updateBanner(bannerResponse);
                        }

                        setRefreshing(false);
                    }, error -> {
                        error.printStackTrace();
                        setRefreshing(false);
                        MessageUtils.showSnackBar(TrapSeriesDetailActivity.this, coordinatorLayout,
                                getString(R.string.error_server), 0);
                    });
        });
    }

    @Override
    void updateData(GeneralSeriesResponseModel seriesDetailModel, TrajectoriesSeriesResponseModel trajectoriesResponse, int serieNum) {
        // Rebuilds the series model from the response; specialtyType is later taken from this
        // model, not from the value passed to getSeriesDetailFromServer.
        series = SeriesFactory.createSeries(seriesDetailModel.getResponse());

        // Same non-empty graph test as the caller; the null branch is what setTableData and the UI
        // block below check to skip all trajectory work.
        if (trajectoriesResponse.getResponse() != null
                && trajectoriesResponse.getResponse().getGraph() != null
                && trajectoriesResponse.getResponse().getGraph().size() != 0) {
            trajectoriesDescription = TrajectoryFactory.createTrajectoryMap(trajectoriesResponse.getResponse());
        } else {
            trajectoriesDescription = null;
        }
        this.serieNum = serieNum;
        total_stat = seriesDetailModel.getResponse().getTot_stat();
        stats = seriesDetailModel.getResponse().getShots_stat();
        specialtyType = series.getSpecialty();
        try {
            // Called from the main-thread subscriber, so this block runs at once, in order.
            // Equipment, series data, bar data and table come first; the table has to be filled
            // before the trajectory chart so the triangles exist.
            runOnUiThread(() -> {
                setupEquipment(seriesDetailModel.getResponse().getEquipment_setup());
                setSeriesData();
                setBarData();
                setTableData();
                if (trajectoriesDescription != null) {
                    // The disposable field is reused for the feature-validity check, so the
                    // subscription it currently holds is disposed first.
                    if(disposable != null ) {
                        disposable.dispose();
                    }
                    disposable = purchaseProvider.checkFeatureValidity(trainedId, PurchasableFeature.TRAJECTORY_3D).subscribe();
                    setTrajectoryChart(this);
                }
                // Copies the schemes held in runtime storage into a new list, which the dialog
                // indexes by the position the user taps.
                ArrayList shootingSchemes = new ArrayList<>(runtimeStorageManager.getSerieConfiguration().getSchemes());
                setListenerChangeScheme(series.getSessionId(), shootingSchemes);
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    void setTableData() {
        // Fills the table, which also produces a map from pull key to that pull's sequence-number
        // views and triangle.
        seriesTableHelper.setSeriesTableData(series, total_stat, stats);
        Map<Integer, TrapSeriesTableHelper.TableTrajectoryHelper> tableTrajectoryHelperMap = ((TrapSeriesTableHelper) seriesTableHelper).getPullsTrajectoryMap();
        if (trajectoriesDescription != null) {
            // Each trajectory entry whose key has a table helper gets that helper's views
            // attached; entries without one keep whatever they had.
            for (Map.Entry<Integer, ShotTrajectoryHitsLossesViewsModel> shotEntry : trajectoriesDescription.entrySet()) {
                TrapSeriesTableHelper.TableTrajectoryHelper tableTrajectoryHelper = tableTrajectoryHelperMap.get(shotEntry.getKey());
                if (tableTrajectoryHelper != null) {
                    shotEntry.getValue().setSeqNumView(tableTrajectoryHelper.listOfSeqNumViewByPull);
                    shotEntry.getValue().setTriangle(tableTrajectoryHelper.triangle);
                }
            }
        }
    }

    /**
     * The dialog is rebuilt on every click, so it always lists the schemes passed here for this
     * session.
     */
    protected void setListenerChangeScheme(long sessionId, List<SerieConfigurationModel.Info> shootingSchemes) {
        changeSeriesTypeImageButton.setOnClickListener(view -> {
            buildChangeSchemeDialog(sessionId, shootingSchemes).show();
        });
    }

    private AlertDialog.Builder buildChangeSchemeDialog(long sessionId, List<SerieConfigurationModel.Info> shootingSchemes) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Names are stored at the same indexes as shootingSchemes, so the tapped position `which`
        // selects the same scheme in both.
        String[] shootingSchemesStrings = new String[shootingSchemes.size()];
        for (int i = 0; i < shootingSchemes.size(); i++) {
            shootingSchemesStrings[i] = shootingSchemes.get(i).getName();
        }

        builder.setItems(shootingSchemesStrings, (dialog, which) -> {
            //when user selects a item on the dialog
            SerieConfigurationModel.Info selectedValue = shootingSchemes.get(which);
            // The id is found by matching names case-insensitively against the schemes in runtime
            // storage, and the first match wins; for example, a tapped "Olympic" matches a stored
            // "olympic". With no match the id stays null and an error is shown.
            Long schemeId = null;
            Iterator<SerieConfigurationModel.Info> it = RuntimeStorageManager.getInstance().getSerieConfiguration().getSchemes().iterator();
            while (it.hasNext()) {
                SerieConfigurationModel.Info scheme = it.next();
                if (selectedValue.getName().equalsIgnoreCase(scheme.getName())) {
                    schemeId = scheme.getId();
                    break;
                }
            }

            if (schemeId != null) {
                updateScheme(sessionId, schemeId, shootingSchemesStrings[which]);
            } else {
                MessageUtils.showSnackBar(TrapSeriesDetailActivity.this, coordinatorLayout,
                        getString(R.string.error_server), 0);
            }

            // The dialog is dismissed whether or not a scheme id was found.
            dialog.dismiss();

        });
        return builder;
    }

    private void updateScheme(long sessionId, long schemeId, final String schemeName) {
        // Shows the refresh indicator while the edit request runs; every callback path below
        // clears it again.
        setRefreshing(true);
        berettaAPI.editSessionScheme(sessionId, schemeId, new BerettaAPI.ResponseCallback<GenericResponseModel>() {
            @Override
            public void onResponse(Call call, GenericResponseModel response) {
                setRefreshing(false);
                // Success needs a non-null, true flag. The label is updated through runOnUiThread
                // because the callback may arrive off the main thread.
                if (response.isSuccess() != null && response.isSuccess()) {
                    // update view only if the edit was successful
                    runOnUiThread(() -> seriesTypeTextView.setText(schemeName));
                } else {
                    MessageUtils.showSnackBar(TrapSeriesDetailActivity.this, coordinatorLayout,
                            getString(R.string.error_server), 0);
                }
            }

            @Override
            public void onAuthError(Call call) {
                setRefreshing(false);
                // An authentication failure logs the user out of the session rather than just
                // showing a message.
                Session.getInstance(TrapSeriesDetailActivity.this).requestLogout(TrapSeriesDetailActivity.this);
            }

            @Override
            public void onError(Call call) {
                setRefreshing(false);
                MessageUtils.showSnackBar(TrapSeriesDetailActivity.this, coordinatorLayout,
                        getString(R.string.error_server), 0);
            }

            @Override
            public void onNetworkError(Call call) {
                setRefreshing(false);
                MessageUtils.showSnackBar(TrapSeriesDetailActivity.this, coordinatorLayout,
                        getString(R.string.error_internet), 0);
            }
        });
    }

    protected void setTrajectoryChart(Activity activity) {
        // Clears the chart and removes the old buttons so that repeated calls do not stack
        // duplicate shot buttons.
        trajectoryChart.clear();
        pullSeqContainer.removeAllViews();
        // Pull layout comes from the mode description registered for the series' mode id; with
        // none registered, no buttons are drawn and nothing is selected.
        SpecialtyModeDescriptionModel modeDescriptionModel = (SpecialtyModeDescriptionModel) RuntimeStorageManager.getInstance().getModesForModeId().get(series.getModeId());
        if (modeDescriptionModel != null) {
            Map<Integer, ModeDescriptionModel> modeDescriptionModels = modeDescriptionModel.getModeDescription();
            Integer firstValidShot = null;
            // key walks pulls 1 to size, while i numbers shots from 1. A double pull adds two
            // shots, so for pulls 1, 2 (double), 3 the buttons read 1, 2, 3, 4 and pull 3's shot
            // is number 4. Only keys 1 to size are visited.
            int i = 1;
            for (int key = 1; key <= modeDescriptionModels.size(); key++) {
                ModeDescriptionModel mdm = modeDescriptionModels.get(key);
                if (mdm != null) {
                    ShotTrajectoryHitsLossesViewsModel shotTrajectoryHitsLossesViewsModel = trajectoriesDescription.get(i);
                    // Buttons are 20dp squares with 5dp margins, converted to pixels for this
                    // display.
                    int buttonMargin = (int) GenericUtils.getPixelFromDip(activity, 5);
                    int buttonSize = (int) GenericUtils.getPixelFromDip(activity, 20);

                    LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT, buttonSize, buttonSize);
                    buttonLayoutParams.setMargins(buttonMargin, buttonMargin, buttonMargin, buttonMargin);
                    TextView button = new TextView(activity);
                    button.setText(String.valueOf(i));
                    button.setLayoutParams(buttonLayoutParams);
                    button.setWidth(buttonSize);
                    button.setHeight(buttonSize);
                    button.setGravity(Gravity.CENTER);
                    // A shot with no trajectory entry gets a disabled look and no click target; it
                    // still takes a number so later shots keep their positions.
                    if (shotTrajectoryHitsLossesViewsModel == null) {
                        button.setTextAppearance(activity, R.style.PlatformButton_Disabled);
                        applyTextStyle(button, R.style.PlatformButton_Disabled);
                        button.setBackground(ContextCompat.getDrawable(activity, R.drawable.button_border_disabled));
                    } else {
                        // Remembers the lowest-numbered shot that has trajectory data, so that it
                        // can be highlighted first.
                        if (firstValidShot == null) {
                            firstValidShot = i;
                        }
                        button.setTextAppearance(activity, R.style.PlatformButton);
                        applyTextStyle(button, R.style.PlatformButton);
                        button.setBackground(ContextCompat.getDrawable(activity, R.drawable.button_border_enabled));
                        // Copies the pull's platform number into the trajectory configuration;
                        // selectShotToHighlight reads it to mark one of the five platform buttons.
                        shotTrajectoryHitsLossesViewsModel.getTrajectoryConfiguration().getConfiguration().platform = mdm.getPlatformNumber();
                        shotTrajectoryHitsLossesViewsModel.setPullBtn(button);
                    }
                    pullSeqContainer.addView(button);
                    i++;
                    // The second shot of a double pull follows the same enabled or disabled rules
                    // and shares the pull's platform number.
                    if (mdm.getPullType().isDouble()) {
                        ShotTrajectoryHitsLossesViewsModel shotTrajectory2 = trajectoriesDescription.get(i);
                        TextView button2 = new TextView(activity);
                        button2.setText(String.valueOf(i));
                        button2.setLayoutParams(buttonLayoutParams);
                        button2.setWidth(buttonSize);
                        button2.setHeight(buttonSize);
                        button2.setGravity(Gravity.CENTER);
                        if (shotTrajectory2 == null) {
                            button2.setTextAppearance(activity, R.style.PlatformButton_Disabled);
                            applyTextStyle(button2, R.style.PlatformButton_Disabled);
                            button2.setBackground(ContextCompat.getDrawable(activity, R.drawable.button_border_disabled));
                        } else {
                            if (firstValidShot == null) {
                                firstValidShot = i;
                            }
                            button2.setTextAppearance(activity, R.style.PlatformButton);
                            applyTextStyle(button2, R.style.PlatformButton);
                            button2.setBackground(ContextCompat.getDrawable(activity, R.drawable.button_border_enabled));
                            shotTrajectory2.getTrajectoryConfiguration().getConfiguration().platform = mdm.getPlatformNumber();
                            shotTrajectory2.setPullBtn(button2);
                        }
                        pullSeqContainer.addView(button2);
                        i++;
                    }
                }
            }

            // highlight the shot marker and enable the click listener for the shot markers that are not empty

            for (Map.Entry<Integer, ShotTrajectoryHitsLossesViewsModel> shotEntry : trajectoriesDescription.entrySet()) {
                // Only entries that received a button above are wired; the rest are skipped. The
                // entry whose key equals firstValidShot is highlighted at once, and if no shot had
                // data nothing starts selected.
                ShotTrajectoryHitsLossesViewsModel shotTrajectoryHitsLossesViewsModel = shotEntry.getValue();

                TextView button = shotTrajectoryHitsLossesViewsModel.getPullBtn();
                if (button == null) {
                    continue;
                }

                if (shotEntry.getKey().equals(firstValidShot)) {
                    selectShotToHighlight(activity, shotTrajectoryHitsLossesViewsModel);
                }
                button.setOnClickListener(v -> selectShotToHighlight(activity, shotTrajectoryHitsLossesViewsModel));
            }
        }
    }

    private void selectShotToHighlight(Activity activity, ShotTrajectoryHitsLossesViewsModel st) {
        // Pull ids are 1-based while bar indexes start at 0, so pull 3 selects bar 2.
        seriesBarChart.setSelected(st.getPullId() - 1);

        for (Map.Entry<Integer, ShotTrajectoryHitsLossesViewsModel> shotEntry1 : trajectoriesDescription.entrySet()) {

            ShotTrajectoryHitsLossesViewsModel shotTrajectoryHitsLossesViewsModel1 = shotEntry1.getValue();

            TextView button = st.getPullBtn();
            ShotTrajectoryHitsLossesViewsModel otherShotOfTheSamePull = null;
            if (st.getOtherShotOfTheSamePull() != null && trajectoriesDescription.get(st.getOtherShotOfTheSamePull()) != null) {
                otherShotOfTheSamePull = trajectoriesDescription.get(shotTrajectoryHitsLossesViewsModel1.getOtherShotOfTheSamePull());
            }

            // An entry counts as selected when its own button is the tapped shot's button, or when
            // its paired shot owns that button. The pair is looked up only when the tapped shot's
            // partner is present in the map, which lets both shots of a double pull light up
            // together.
            boolean deselectedShot = shotTrajectoryHitsLossesViewsModel1.getPullBtn() != button && (otherShotOfTheSamePull == null || otherShotOfTheSamePull.getPullBtn() == null || otherShotOfTheSamePull.getPullBtn() != button);

            selectedBtnStyle(activity, shotTrajectoryHitsLossesViewsModel1.getPullBtn(), !deselectedShot);

            //force the change of the sequence number triangle
            ImageView triangle = shotTrajectoryHitsLossesViewsModel1.getTriangle();
            // When an entry has no triangle of its own, it falls back to its paired shot's
            // triangle, so double pulls still update the table marker.
            if (triangle == null && otherShotOfTheSamePull != null) {
                triangle = otherShotOfTheSamePull.getTriangle();
            }
            // Selected entries show the inverted triangle and all others the normal one, so
            // exactly the current pull's marker is flipped.
            if (!deselectedShot) {
                if (triangle != null) {
                    triangle.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_triangle_inverted_selector));
                }
            } else {
                if (triangle != null) {
                    triangle.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_triangle_selector));
                }
            }
        }

        Configuration configuration = st.getTrajectoryConfiguration().getConfiguration();

        // The shot info panel is filled from the stored trajectory configuration: direction,
        // degrees, height and length.
        ShotInfo shotInfo = new ShotInfo(0, configuration.direction, configuration.degrees, configuration.height, configuration.length);
        PerformanceAssistantUtils.setupShotInfoView(activity, shotInfo, shotInfoView, shotInfoTypeImageView, shotInfoDegreeTextView, shotInfoHeightTextView, shotInfoLengthTextView);

        // Only "left", "center" and "right" change the shooter icon; any other direction leaves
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
        }

        // Each of the five platform buttons is selected only when the stored platform equals its
        // number; a null platform leaves all five unselected.
        selectedBtnStyle(activity, platform1Btn,
                configuration.platform != null && configuration.platform == 1
        );
        selectedBtnStyle(activity, platform2Btn,
                configuration.platform != null && configuration.platform == 2
        );
        selectedBtnStyle(activity, platform3Btn,
                configuration.platform != null && configuration.platform == 3
        );
        selectedBtnStyle(activity, platform4Btn,
                configuration.platform != null && configuration.platform == 4
        );
        selectedBtnStyle(activity, platform5Btn,
                configuration.platform != null && configuration.platform == 5
        );

        // Draws the hits, losses and path of the tapped shot; the chart object exists only if the
        // server returned a non-empty graph.
        seriesDetailTrajectoryChart.drawShotStats(
                st.getHits(),
                st.getLosses(),
                st.getTrajectoryConfiguration().getTrajectory().trajectory
        );

        // Keeps the clay under key 1 of the pull's last attempt as the currently selected clay.
        selectedValidClay = (Clay) series.getPull(st.getPullId()).getLastAttempt().getClaysMap().get(1);
    }

    private void selectedBtnStyle(Activity activity, TextView btn, boolean selected) {
        // Null buttons are ignored, which covers entries that never got a button.
        if (btn == null) {
            return;
        }
        // The selected state uses the selected text style on a primary-colour fill; the unselected
        // state returns to the normal style with the enabled border.
        if (selected) {
            btn.setTextAppearance(activity, R.style.PlatformButton_Selected);
            btn.setBackgroundColor(ContextCompat.getColor(activity, R.color.colorPrimary));
        } else {
            btn.setTextAppearance(activity, R.style.PlatformButton);
            btn.setBackground(ContextCompat.getDrawable(activity, R.drawable.button_border_enabled));
        }
    }

    public void applyTextStyle(TextView tv, int style) {
        // setTextAppearance does not apply layout margins, so they are read from the style here.
        // Indexes 0 to 3 follow this array's order of top, left, bottom and right.
        TypedArray ta = obtainStyledAttributes(style, new int[]{
                android.R.attr.layout_marginTop,
                android.R.attr.layout_marginLeft,
                android.R.attr.layout_marginBottom,
                android.R.attr.layout_marginRight
        });
        try {
            // Needs layout params that are MarginLayoutParams, so it has to be called after
            // setLayoutParams; any margin the style omits keeps its current value.
            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) tv.getLayoutParams();
            mlp.topMargin = ta.getDimensionPixelSize(
                    0, mlp.topMargin);
            mlp.leftMargin = ta.getDimensionPixelSize(
                    1, mlp.leftMargin);
            mlp.bottomMargin = ta.getDimensionPixelSize(
                    2, mlp.bottomMargin);
            mlp.rightMargin = ta.getDimensionPixelSize(
                    3, mlp.rightMargin);
            tv.requestLayout();
        } finally {
            // The TypedArray is recycled in finally so it is released even if the cast or a lookup
            // throws.
            ta.recycle();
        }
    }
}
