/*
 * Trap scheme-briefing dialog: three number pickers choose a scheme, a platform from 1 to 5 and a
 * trajectory limit. Each change fetches the matching trajectories from PerformanceAssistantRepo,
 * plots them on a perspective chart and fills up to three shot-info cards. onCreateView inflates
 * the layout and caches its views, then onViewCreated fills the pickers from the schema locations
 * and two string arrays, defines one update callback, runs it once for the starting selection and
 * attaches it to all three pickers. Cards whose configuration matches a top-missed entry turn red
 * and show a message.
 */
package eu.jalvirix.hiengage.beretta.view.dialog.schemeBriefing;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.LineData;

import eu.jalvirix.hiengage.beretta.R;
import eu.jalvirix.hiengage.beretta.auth.Session;
import eu.jalvirix.hiengage.beretta.model.data.ShotInfo;
import eu.jalvirix.hiengage.beretta.model.data.SpecialtyType;
import eu.jalvirix.hiengage.beretta.model.remote.repo.PerformanceAssistantRepo;
import eu.jalvirix.hiengage.beretta.model.remote.response.SchemaLocationsResponseModel;
import eu.jalvirix.hiengage.beretta.model.remote.response.TopMissedResponseModel;
import eu.jalvirix.hiengage.beretta.model.remote.response.trajectories.Configuration;
import eu.jalvirix.hiengage.beretta.model.remote.response.trajectories.Trajectories;
import eu.jalvirix.hiengage.beretta.model.remote.response.trajectories.TrajectoryConfiguration;
import eu.jalvirix.hiengage.beretta.utils.PerformanceAssistantUtils;
import eu.jalvirix.hiengage.beretta.view.chart.trajectory.PerspectiveTrajectorySeenFromBehindChart;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TrapSchemeBriefingDialog extends BaseSchemeBriefingDialog {
    /**
     * Static, and hides the base class's instance TAG field of the same name.
     */
    public static final String TAG = "TrapSchemeBriefingDialog";
    /**
     * Package-private view fields, all assigned in findViewsByIds and null until onCreateView has
     * run.
     */
    NumberPicker schemePicker;
    NumberPicker platformPicker;
    NumberPicker percentagePicker;
    LineChart chart;
    View loadingChartOverlay;

    View shotInfoContainer;

    /**
     * Three identical card groups; card 1 shows the last of the three returned configurations and
     * card 3 shows the first.
     */
    View shotInfoView1;
    View shotInfoViewContainer1;
    ImageView shotInfoTypeImageView1;
    TextView shotInfoDegreeTextView1;
    TextView shotInfoHeightTextView1;
    TextView shotInfoLengthTextView1;
    TextView topLostMessage1;

    View shotInfoView2;
    View shotInfoViewContainer2;
    ImageView shotInfoTypeImageView2;
    TextView shotInfoDegreeTextView2;
    TextView shotInfoHeightTextView2;
    TextView shotInfoLengthTextView2;
    TextView topLostMessage2;

    View shotInfoView3;
    View shotInfoViewContainer3;
    ImageView shotInfoTypeImageView3;
    TextView shotInfoDegreeTextView3;
    TextView shotInfoHeightTextView3;
    TextView shotInfoLengthTextView3;
    TextView topLostMessage3;

    public TrapSchemeBriefingDialog(Context context, SchemaLocationsResponseModel schemaLocationsData, List<TopMissedResponseModel> topMissed) {
        super(context, schemaLocationsData, topMissed);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The title goes on the framework dialog, not in the inflated layout.
        getDialog().setTitle(R.string.schemes_briefing);

        // attachToRoot is false because the fragment attaches the returned view itself.
        View view = inflater.inflate(R.layout.dialog_schemes_briefing_trap, container, false);

        // Views are cached here because onViewCreated uses them right away.
        findViewsByIds(view);

        return view;
    }

    /**
     * Each id is expected in dialog_schemes_briefing_trap with the cast type; a view of another
     * type makes its cast throw ClassCastException.
     */
    private void findViewsByIds(View view) {
        schemePicker = (NumberPicker) view.findViewById(R.id.schemePicker);
        platformPicker = (NumberPicker) view.findViewById(R.id.platformPicker);
        percentagePicker = (NumberPicker) view.findViewById(R.id.percentagePicker);

        shotInfoContainer = view.findViewById(R.id.shotInfoContainer);

        shotInfoView1 = view.findViewById(R.id.shotInfoView1);
        shotInfoViewContainer1 = view.findViewById(R.id.shotInfoViewContainer1);
        shotInfoTypeImageView1 = (ImageView) view.findViewById(R.id.shotInfoTypeImageView1);
        shotInfoDegreeTextView1 = (TextView) view.findViewById(R.id.shotInfoDegreeTextView1);
        shotInfoHeightTextView1 = (TextView) view.findViewById(R.id.shotInfoHeightTextView1);
        shotInfoLengthTextView1 = (TextView) view.findViewById(R.id.shotInfoLengthTextView1);
        topLostMessage1 = (TextView) view.findViewById(R.id.topLostMessage1);

        shotInfoView2 = view.findViewById(R.id.shotInfoView2);
        shotInfoViewContainer2 = view.findViewById(R.id.shotInfoViewContainer2);
        shotInfoTypeImageView2 = (ImageView) view.findViewById(R.id.shotInfoTypeImageView2);
        shotInfoDegreeTextView2 = (TextView) view.findViewById(R.id.shotInfoDegreeTextView2);
        shotInfoHeightTextView2 = (TextView) view.findViewById(R.id.shotInfoHeightTextView2);
        shotInfoLengthTextView2 = (TextView) view.findViewById(R.id.shotInfoLengthTextView2);
        topLostMessage2 = (TextView) view.findViewById(R.id.topLostMessage2);

        shotInfoView3 = view.findViewById(R.id.shotInfoView3);
        shotInfoViewContainer3 = view.findViewById(R.id.shotInfoViewContainer3);
        shotInfoTypeImageView3 = (ImageView) view.findViewById(R.id.shotInfoTypeImageView3);
        shotInfoDegreeTextView3 = (TextView) view.findViewById(R.id.shotInfoDegreeTextView3);
        shotInfoHeightTextView3 = (TextView) view.findViewById(R.id.shotInfoHeightTextView3);
        shotInfoLengthTextView3 = (TextView) view.findViewById(R.id.shotInfoLengthTextView3);
        topLostMessage3 = (TextView) view.findViewById(R.id.topLostMessage3);

        chart = (LineChart) view.findViewById(R.id.chart);
        loadingChartOverlay = view.findViewById(R.id.loadingChartOverlay);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Maps each schema number to its display key; a repeated schema number keeps the key of
        // its last occurrence.
        Map<Integer, String> availableSchemes = new HashMap<>();
        for (SchemaLocationsResponseModel.SchemaLocation schemaLocation : schemaLocationsData.getResponse().getSchemaLocations()) {
            availableSchemes.put(schemaLocation.getSchema(), schemaLocation.getSchemaKey());
        }

        // Sorting makes picker index i mean the i-th smallest schema number. For example, schemas
        // 7, 3 and 5 give [3, 5, 7], so index 1 shows the key of schema 5 and requests schema 5.
        Integer[] availableSchemeValues = availableSchemes.keySet().toArray(new Integer[0]);
        Arrays.sort(availableSchemeValues);

        String[] schemeValues = new String[availableSchemeValues.length];
        for (int i = 0; i < availableSchemeValues.length; i++) {
            schemeValues[i] = availableSchemes.get(availableSchemeValues[i]);
        }

        // With no schema locations there is nothing to pick or load, so the shot info stays hidden.
        if (schemeValues.length == 0) {
            shotInfoContainer.setVisibility(View.INVISIBLE);
            return;
        }
        schemePicker.setMinValue(0);
        // Indices run from 0 to n-1 with the keys shown in place of the numbers; wrapping is off,
        // so the wheel stops at both ends.
        schemePicker.setMaxValue(schemeValues.length - 1);
        schemePicker.setDisplayedValues(schemeValues);
        schemePicker.setWrapSelectorWheel(false);

        // Platform values are sent as they are, 1 to 5, with the request.
        platformPicker.setMinValue(1);
        platformPicker.setMaxValue(5);
        platformPicker.setWrapSelectorWheel(false);

        // Parallel arrays: labels to display and, at the same index, the numeric value sent with
        // the request. The loop below indexes the values by the labels' length, so the values
        // array must be at least as long as the labels array.
        String[] trajectoryLimits = context.getResources().getStringArray(R.array.trajectory_limits);
        String[] trajectoryLimitValues = context.getResources().getStringArray(R.array.trajectory_limit_values);

        // Falls back to the first entry when the saved limit matches no value; if several values
        // match, the last one wins.
        int defaultValue = 0;

        String strategy = Session.getInstance(context).getTrajectoryLimit();
        for (int i = 0; i < trajectoryLimits.length; i++) {
            if (strategy.equals(trajectoryLimitValues[i])) {
                defaultValue = i;
            }
        }

        percentagePicker.setMinValue(0);
        percentagePicker.setMaxValue(trajectoryLimits.length - 1);
        percentagePicker.setDisplayedValues(trajectoryLimits);
        percentagePicker.setWrapSelectorWheel(false);
        // Starts on the saved limit; for example, a session value equal to the third entry of
        // trajectory_limit_values selects index 2.
        percentagePicker.setValue(defaultValue);

        // One chart wrapper is shared by every response for the life of this view.
        PerspectiveTrajectorySeenFromBehindChart perspectiveChart = new PerspectiveTrajectorySeenFromBehindChart(chart);

        // The scheme argument is a picker index and is mapped to a schema number here. The
        // platform and the limit sent with the request are read from the pickers' current values.
        EditShotConfigurationDialogUtils editShotConfigurationDialogUtils = (selectedScheme, selectedPlatform, selectedPercentage) -> {
            Integer scheme = availableSchemeValues[selectedScheme];

            // The overlay covers the chart until the request ends; both the success handler and
            // the error handler hide it.
            loadingChartOverlay.setVisibility(View.VISIBLE);

            // Looks up the numeric string at the selected limit index; a non-numeric entry throws
            // NumberFormatException before any request starts.
            float percentage = Float.parseFloat(trajectoryLimitValues[percentagePicker.getValue()]);

            // Every change disposes the earlier request and replaces this field, so only the latest
            // request can draw, and it is cancelled in onStop.
            if (disposable != null) {
                disposable.dispose();
            }
            // The request runs on a new thread and its results arrive on the main thread, because
            // both handlers change views.
            disposable = PerformanceAssistantRepo.getInstance(context)
                    .getTrajectoryForSchemesBriefing(SpecialtyType.TRAP.getId(), scheme, platformPicker.getValue(), percentage)
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            response -> {
                                // Each trajectory is flagged before plotting, so the plotted list
                                // and the cards carry the same isLost value.
                                List<TrajectoryConfiguration> configurations = response.getResponse().getConfigurations();

                                List<Trajectories> trajectories = new ArrayList<>();

                                for (TrajectoryConfiguration configuration : configurations) {
                                    configuration.getTrajectory().isLost = isTopLost(configuration.getConfiguration(), topMissed);

                                    trajectories.add(configuration.getTrajectory());
                                }

                                // Shown first so that an earlier hide is undone; it is hidden
                                // again below if the count is not three.
                                shotInfoContainer.setVisibility(View.VISIBLE);

                                // Cards are filled only for exactly three configurations, and in
                                // reverse order: index 2 to card 1, index 1 to card 2, index 0 to
                                // card 3. Any other count hides all the cards, but the
                                // trajectories are still plotted.
                                if (configurations.size() == 3) {
                                    // A null entry hides only its own card; INVISIBLE keeps the
                                    // card's space, so the other cards stay in place.
                                    if (configurations.get(2) != null) {
                                        shotInfoView1.setVisibility(View.VISIBLE);
                                        Configuration configuration = configurations.get(2).getConfiguration();

                                        // The card is built from the configuration's direction,
                                        // degrees, height and length; setupShotInfoView fills the
                                        // type image and the three text fields.
                                        ShotInfo shotInfo = new ShotInfo(0, configuration.direction, configuration.degrees, configuration.height, configuration.length);
                                        PerformanceAssistantUtils.setupShotInfoView(context, shotInfo, shotInfoView1, shotInfoTypeImageView1, shotInfoDegreeTextView1, shotInfoHeightTextView1, shotInfoLengthTextView1);

                                        // Both branches set the message and the border, so a card
                                        // reused after an earlier lost result turns back to blue.
                                        if (configurations.get(2).getTrajectory().isLost) {
                                            topLostMessage1.setVisibility(View.VISIBLE);
                                            shotInfoViewContainer1.setBackground(ContextCompat.getDrawable(context, R.drawable.rounded_red_border));
                                        } else {
                                            topLostMessage1.setVisibility(View.INVISIBLE);
                                            shotInfoViewContainer1.setBackground(ContextCompat.getDrawable(context, R.drawable.rounded_blue_border));
                                        }
                                    } else {
                                        shotInfoView1.setVisibility(View.INVISIBLE);
                                    }

                                    // Same filling as card 1, for the middle configuration.
                                    if (configurations.get(1) != null) {
                                        shotInfoView2.setVisibility(View.VISIBLE);
                                        Configuration configuration = configurations.get(1).getConfiguration();

                                        ShotInfo shotInfo = new ShotInfo(0, configuration.direction, configuration.degrees, configuration.height, configuration.length);
                                        PerformanceAssistantUtils.setupShotInfoView(context, shotInfo, shotInfoView2, shotInfoTypeImageView2, shotInfoDegreeTextView2, shotInfoHeightTextView2, shotInfoLengthTextView2);

                                        if (configurations.get(1).getTrajectory().isLost) {
                                            topLostMessage2.setVisibility(View.VISIBLE);
                                            shotInfoViewContainer2.setBackground(ContextCompat.getDrawable(context, R.drawable.rounded_red_border));
                                        } else {
                                            topLostMessage2.setVisibility(View.INVISIBLE);
                                            shotInfoViewContainer2.setBackground(ContextCompat.getDrawable(context, R.drawable.rounded_blue_border));
                                        }
                                    } else {
                                        shotInfoView2.setVisibility(View.INVISIBLE);
                                    }

                                    // Same filling again, for the first configuration.
                                    if (configurations.get(0) != null) {
                                        shotInfoView3.setVisibility(View.VISIBLE);
                                        Configuration configuration = configurations.get(0).getConfiguration();

                                        ShotInfo shotInfo = new ShotInfo(0, configuration.direction, configuration.degrees, configuration.height, configuration.length);
                                        PerformanceAssistantUtils.setupShotInfoView(context, shotInfo, shotInfoView3, shotInfoTypeImageView3, shotInfoDegreeTextView3, shotInfoHeightTextView3, shotInfoLengthTextView3);

                                        if (configurations.get(0).getTrajectory().isLost) {
                                            topLostMessage3.setVisibility(View.VISIBLE);
                                            shotInfoViewContainer3.setBackground(ContextCompat.getDrawable(context, R.drawable.rounded_red_border));
                                        } else {
                                            topLostMessage3.setVisibility(View.INVISIBLE);
                                            shotInfoViewContainer3.setBackground(ContextCompat.getDrawable(context, R.drawable.rounded_blue_border));
                                        }
                                    } else {
                                        shotInfoView3.setVisibility(View.INVISIBLE);
                                    }

                                } else {
                                    // Covers both too few and too many configurations, including
                                    // an empty response.
                                    shotInfoContainer.setVisibility(View.INVISIBLE);
                                }

                                // Plotting happens for every successful response, after the cards
                                // are filled; the overlay is hidden last.
                                perspectiveChart.plotTrajectories(trajectories);
                                loadingChartOverlay.setVisibility(View.INVISIBLE);
                            },
                            err -> {
                                // On error an empty LineData clears the old lines, invalidate
                                // redraws the chart, and the cards are hidden so no stale shot
                                // info remains.
                                chart.setData(new LineData());
                                chart.invalidate();

                                shotInfoContainer.setVisibility(View.INVISIBLE);

                                loadingChartOverlay.setVisibility(View.INVISIBLE);
                            }
                    );
        };

        // The first load uses the starting values: scheme index 0, platform 1 and the saved limit.
        editShotConfigurationDialogUtils.updateShotInfoView(schemePicker.getValue(), platformPicker.getValue(), percentagePicker.getValue());

        // Each listener passes its own new value and reads the other two pickers, so every change
        // triggers a fresh request that disposes the previous one.
        schemePicker.setOnValueChangedListener((picker, oldVal, newVal) -> {
            editShotConfigurationDialogUtils.updateShotInfoView(newVal, platformPicker.getValue(), percentagePicker.getValue());
        });

        platformPicker.setOnValueChangedListener((picker, oldVal, newVal) -> {
            editShotConfigurationDialogUtils.updateShotInfoView(schemePicker.getValue(), newVal, percentagePicker.getValue());
        });

        percentagePicker.setOnValueChangedListener((picker, oldVal, newVal) -> {
            editShotConfigurationDialogUtils.updateShotInfoView(schemePicker.getValue(), platformPicker.getValue(), newVal);
        });
    }
}
