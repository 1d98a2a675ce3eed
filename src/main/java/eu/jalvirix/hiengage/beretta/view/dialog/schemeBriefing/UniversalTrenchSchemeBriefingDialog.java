/*
 * Lets the user pick a scheme and a trajectory limit, then loads that scheme's trajectories, draws
 * them on a perspective chart, and fills up to five shot-info cards. onCreateView inflates the
 * layout and binds the widgets through findViewsByIds. onViewCreated builds the sorted scheme list
 * from schemaLocationsData, sets up both pickers and defines a request lambda. The lambda runs
 * once for the starting picker values and again on every picker change; each run disposes the
 * subscription still held in the inherited disposable field before starting a new one. A response
 * with exactly five configurations fills the cards in reverse order, showing in red each one that
 * isTopLost matches against topMissed.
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

/**
 * Uses context, schemaLocationsData, topMissed, disposable and isTopLost unqualified without
 * declaring them, so they come from BaseSchemeBriefingDialog and are shared with it.
 */
public class UniversalTrenchSchemeBriefingDialog extends BaseSchemeBriefingDialog {

    public static final String TAG = UniversalTrenchSchemeBriefingDialog.class.getSimpleName();

    /**
     * The scheme picker's index selects from the sorted schema numbers built in onViewCreated. The
     * percentage picker's index selects from the two trajectory limit string arrays.
     */
    NumberPicker schemePicker;
    NumberPicker percentagePicker;

    View shotInfoContainer;

    /**
     * The five card slots fill in reverse order of the response list: card 1 shows configuration
     * index 4, and card 5 shows index 0. Each card has a border container, a type icon, three text
     * fields and a top-lost message.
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

    View shotInfoView4;
    View shotInfoViewContainer4;
    ImageView shotInfoTypeImageView4;
    TextView shotInfoDegreeTextView4;
    TextView shotInfoHeightTextView4;
    TextView shotInfoLengthTextView4;
    TextView topLostMessage4;

    View shotInfoView5;
    View shotInfoViewContainer5;
    ImageView shotInfoTypeImageView5;
    TextView shotInfoDegreeTextView5;
    TextView shotInfoHeightTextView5;
    TextView shotInfoLengthTextView5;
    TextView topLostMessage5;

    /**
     * The chart is drawn through a PerspectiveTrajectorySeenFromBehindChart created in
     * onViewCreated. The overlay covers the chart while a request is in flight.
     */
    LineChart chart;
    View loadingChartOverlay;

    /**
     * schemaLocationsData is read only in onViewCreated, where its response and location list are
     * dereferenced directly. Both must therefore be non-null by then.
     */
    public UniversalTrenchSchemeBriefingDialog(Context context, SchemaLocationsResponseModel schemaLocationsData, List<TopMissedResponseModel> topMissed) {
        super(context, schemaLocationsData, topMissed);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Sets the title on the hosting dialog before the content view is built.
        getDialog().setTitle(R.string.schemes_briefing);

        // attachToRoot is false because the view returned from onCreateView is attached by the
        // framework itself.
        View view = inflater.inflate(R.layout.dialog_schemes_briefing_univ_trench, container, false);

        findViewsByIds(view);
        return view;
    }

    /**
     * Each id must exist in dialog_schemes_briefing_univ_trench, and each cast must match that
     * widget's type. A missing id leaves the field null, and the later view setup then fails on
     * it.
     */
    private void findViewsByIds(View view) {

        schemePicker = (NumberPicker) view.findViewById(R.id.schemePicker);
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

        shotInfoView4 = view.findViewById(R.id.shotInfoView4);
        shotInfoViewContainer4 = view.findViewById(R.id.shotInfoViewContainer4);
        shotInfoTypeImageView4 = (ImageView) view.findViewById(R.id.shotInfoTypeImageView4);
        shotInfoDegreeTextView4 = (TextView) view.findViewById(R.id.shotInfoDegreeTextView4);
        shotInfoHeightTextView4 = (TextView) view.findViewById(R.id.shotInfoHeightTextView4);
        shotInfoLengthTextView4 = (TextView) view.findViewById(R.id.shotInfoLengthTextView4);
        topLostMessage4 = (TextView) view.findViewById(R.id.topLostMessage4);

        shotInfoView5 = view.findViewById(R.id.shotInfoView5);
        shotInfoViewContainer5 = view.findViewById(R.id.shotInfoViewContainer5);
        shotInfoTypeImageView5 = (ImageView) view.findViewById(R.id.shotInfoTypeImageView5);
        shotInfoDegreeTextView5 = (TextView) view.findViewById(R.id.shotInfoDegreeTextView5);
        shotInfoHeightTextView5 = (TextView) view.findViewById(R.id.shotInfoHeightTextView5);
        shotInfoLengthTextView5 = (TextView) view.findViewById(R.id.shotInfoLengthTextView5);
        topLostMessage5 = (TextView) view.findViewById(R.id.topLostMessage5);

        chart = (LineChart) view.findViewById(R.id.chart);
        loadingChartOverlay = view.findViewById(R.id.loadingChartOverlay);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The base class runs its own view setup first, before any picker or request work here.
        super.onViewCreated(view, savedInstanceState);

        // Keys are schema numbers, so a duplicate number keeps only its last schemaKey and shows
        // once in the picker. For example, locations (3,"C"), (1,"A"), (3,"D") give the map
        // {1:"A", 3:"D"}.
        HashMap<Integer, String> schemeMap = new HashMap<>();
        for (SchemaLocationsResponseModel.SchemaLocation schemaLocation : schemaLocationsData.getResponse().getSchemaLocations()) {
            schemeMap.put(schemaLocation.getSchema(), schemaLocation.getSchemaKey());
        }
        // The keys are sorted ascending because HashMap order is unspecified. In the example
        // above, schemeArray becomes [1, 3], so picker index i always maps to schemeArray[i].
        Integer[] tempArray = schemeMap.keySet().toArray(new Integer[schemeMap.size()]);
        Arrays.sort(tempArray);

        // This is the array the request lambda captures to turn a picker index back into a schema
        // number.
        final Integer[] schemeArray = tempArray;


        // groups runs parallel to schemeArray and holds the labels the scheme picker displays. In
        // the example it is ["A", "D"].
        final String[] groups = new String[schemeArray.length];
        for (int i = 0; i < groups.length; i++) {
            groups[i] = schemeMap.get(schemeArray[i]);
        }

        //region percentagePicker initialization
        final String[] percentagePickerDisplayValues = context.getResources().getStringArray(R.array.trajectory_limits);
        // The display and actual arrays are parallel: index i gives the label shown and the
        // numeric string sent with the request. The loop below indexes the actual array up to the
        // display array's length, so it must be at least as long.
        final String[] percentagePickerActualValues = context.getResources().getStringArray(R.array.trajectory_limit_values);
        // The stored limit has equals called on it, so it must be non-null.
        String currentLimit = Session.getInstance(context).getTrajectoryLimit();
        // If no entry matches, the picker starts at index 0. The loop does not break, so if
        // several entries match, the last one wins.
        int percentagePickerInitialIndex = 0;
        for (int i = 0; i < percentagePickerDisplayValues.length; i++) {
            if (currentLimit.equals(percentagePickerActualValues[i])) {
                percentagePickerInitialIndex = i;
            }
        }

        // The range is set before the displayed values and the value, because setValue clamps to
        // the current min and max. The displayed array length must cover max - min + 1 entries.
        percentagePicker.setMinValue(0);
        percentagePicker.setMaxValue(percentagePickerDisplayValues.length - 1);
        percentagePicker.setDisplayedValues(percentagePickerDisplayValues);
        // Without wrapping, scrolling stops at the first and last limit instead of cycling.
        percentagePicker.setWrapSelectorWheel(false);
        percentagePicker.setValue(percentagePickerInitialIndex);
        //endregion

        //region schemePicker initialization
        // With no schema locations there is nothing to pick or load, so the shot info stays hidden.
        if (groups.length == 0) {
            // The percentage picker is already configured by this point but gets no listener, so
            // changing it does nothing. No chart request is made.
            shotInfoContainer.setVisibility(View.INVISIBLE);
            return;
        }
        // Picker indices 0..groups.length-1 line up with groups and schemeArray. The starting
        // value is read below through getValue() for the first load.
        schemePicker.setMinValue(0);
        schemePicker.setMaxValue(groups.length - 1);
        schemePicker.setDisplayedValues(groups);
        schemePicker.setWrapSelectorWheel(false);
        //endregion

        final PerspectiveTrajectorySeenFromBehindChart chartHandler = new PerspectiveTrajectorySeenFromBehindChart(chart);

        // The lambda implements updateShotInfoView(schemeIndex, scrollSide, percentageIndex). It
        // turns the scheme index into a schema number, reads the limit, replaces any running
        // request, and updates the cards and chart on the main thread when a result or error
        // arrives.
        final EditShotConfigurationDialogUtils editShotConfigurationDialogUtils = (schemePickerIndex, scrollSide, percentagePickerIndex) -> {

            // The index becomes the schema number sent to the server. With schemeArray [1, 3],
            // index 1 requests schema 3.
            final Integer range = schemeArray[schemePickerIndex];

            // The overlay is shown before the request starts. Both the success and error handlers
            // hide it again, so it never stays up once a result arrives.
            loadingChartOverlay.setVisibility(View.VISIBLE);
            // The percentage is parsed from the actual-values entry at the picker's current
            // position. An entry that is not a number would throw here before any request is made.
            float percentage = Float.parseFloat(percentagePickerActualValues[percentagePicker.getValue()]);
            // Each call disposes the previous subscription and replaces the stored reference, so
            // only the latest request is held in disposable.
            if (disposable != null) {
                disposable.dispose();
            }
            // The request runs on a new thread, and results are observed on the Android main
            // thread so the handlers can touch views. The specialty id, the schema number, 0 and
            // the percentage are passed through to the repo.
            disposable =
                    PerformanceAssistantRepo.getInstance(context)
                            .getTrajectoryForSchemesBriefing(SpecialtyType.UNIVERSAL_TRAP.getId(), range, 0, percentage)
                            .subscribeOn(Schedulers.newThread())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(model -> {
                                // The configuration list from the response is iterated directly,
                                // so it must be non-null.
                                List<TrajectoryConfiguration> listConfigurations = model.getResponse().getConfigurations();
                                List<Trajectories> trajectories = new ArrayList<>();
                                for (TrajectoryConfiguration trajectoryConfiguration : listConfigurations) {
                                    // The lost flag is written onto each trajectory object itself.
                                    // The cards below and the chart plot then read the same
                                    // marking.
                                    trajectoryConfiguration.getTrajectory().isLost = isTopLost(trajectoryConfiguration.getConfiguration(), topMissed);
                                    trajectories.add(trajectoryConfiguration.getTrajectory());
                                }

                                // Cards are only filled when the response has exactly five
                                // configurations. Any other count hides the whole container, but
                                // the chart is still plotted.
                                shotInfoContainer.setVisibility(View.VISIBLE);
                                if (listConfigurations.size() == 5) {

                                    // Card 1 shows the last list entry. A null entry hides only
                                    // its own card and leaves the others visible.
                                    if (listConfigurations.get(4) != null) {
                                        shotInfoView1.setVisibility(View.VISIBLE);
                                        Configuration configuration = listConfigurations.get(4).getConfiguration();
                                        // The ShotInfo takes its direction, degrees, height and
                                        // length from the configuration. setupShotInfoView then
                                        // renders it into card 1's icon and text fields.
                                        ShotInfo shotInfo = new ShotInfo(0, configuration.direction, configuration.degrees, configuration.height, configuration.length);
                                        PerformanceAssistantUtils.setupShotInfoView(context, shotInfo, shotInfoView1, shotInfoTypeImageView1, shotInfoDegreeTextView1, shotInfoHeightTextView1, shotInfoLengthTextView1);

                                        // A top-lost configuration shows the message and a red
                                        // border; otherwise the message is hidden and the border
                                        // is blue. INVISIBLE keeps the message's layout space, so
                                        // card sizes stay fixed.
                                        if (listConfigurations.get(4).getTrajectory().isLost) {
                                            topLostMessage1.setVisibility(View.VISIBLE);
                                            shotInfoViewContainer1.setBackground(ContextCompat.getDrawable(context, R.drawable.rounded_red_border));
                                        } else {
                                            topLostMessage1.setVisibility(View.INVISIBLE);
                                            shotInfoViewContainer1.setBackground(ContextCompat.getDrawable(context, R.drawable.rounded_blue_border));
                                        }
                                    } else {
                                        shotInfoView1.setVisibility(View.INVISIBLE);
                                    }

                                    // Same steps as card 1, with list index 3 feeding card 2.
                                    if (listConfigurations.get(3) != null) {
                                        shotInfoView2.setVisibility(View.VISIBLE);
                                        Configuration configuration = listConfigurations.get(3).getConfiguration();
                                        ShotInfo shotInfo = new ShotInfo(0, configuration.direction, configuration.degrees, configuration.height, configuration.length);
                                        PerformanceAssistantUtils.setupShotInfoView(context, shotInfo, shotInfoView2, shotInfoTypeImageView2, shotInfoDegreeTextView2, shotInfoHeightTextView2, shotInfoLengthTextView2);

                                        if (listConfigurations.get(3).getTrajectory().isLost) {
                                            topLostMessage2.setVisibility(View.VISIBLE);
                                            shotInfoViewContainer2.setBackground(ContextCompat.getDrawable(context, R.drawable.rounded_red_border));
                                        } else {
                                            topLostMessage2.setVisibility(View.INVISIBLE);
                                            shotInfoViewContainer2.setBackground(ContextCompat.getDrawable(context, R.drawable.rounded_blue_border));
                                        }
                                    } else {
                                        shotInfoView2.setVisibility(View.INVISIBLE);
                                    }

                                    // Same steps as card 1, with list index 2 feeding card 3.
                                    if (listConfigurations.get(2) != null) {
                                        shotInfoView3.setVisibility(View.VISIBLE);
                                        Configuration configuration = listConfigurations.get(2).getConfiguration();
                                        ShotInfo shotInfo = new ShotInfo(0, configuration.direction, configuration.degrees, configuration.height, configuration.length);
                                        PerformanceAssistantUtils.setupShotInfoView(context, shotInfo, shotInfoView3, shotInfoTypeImageView3, shotInfoDegreeTextView3, shotInfoHeightTextView3, shotInfoLengthTextView3);

                                        if (listConfigurations.get(2).getTrajectory().isLost) {
                                            topLostMessage3.setVisibility(View.VISIBLE);
                                            shotInfoViewContainer3.setBackground(ContextCompat.getDrawable(context, R.drawable.rounded_red_border));
                                        } else {
                                            topLostMessage3.setVisibility(View.INVISIBLE);
                                            shotInfoViewContainer3.setBackground(ContextCompat.getDrawable(context, R.drawable.rounded_blue_border));
                                        }
                                    } else {
                                        shotInfoView3.setVisibility(View.INVISIBLE);
                                    }

                                    // Same steps as card 1, with list index 1 feeding card 4.
                                    if (listConfigurations.get(1) != null) {
                                        shotInfoView4.setVisibility(View.VISIBLE);
                                        Configuration configuration = listConfigurations.get(1).getConfiguration();
                                        ShotInfo shotInfo = new ShotInfo(0, configuration.direction, configuration.degrees, configuration.height, configuration.length);
                                        PerformanceAssistantUtils.setupShotInfoView(context, shotInfo, shotInfoView4, shotInfoTypeImageView4, shotInfoDegreeTextView4, shotInfoHeightTextView4, shotInfoLengthTextView4);

                                        if (listConfigurations.get(1).getTrajectory().isLost) {
                                            topLostMessage4.setVisibility(View.VISIBLE);
                                            shotInfoViewContainer4.setBackground(ContextCompat.getDrawable(context, R.drawable.rounded_red_border));
                                        } else {
                                            topLostMessage4.setVisibility(View.INVISIBLE);
                                            shotInfoViewContainer4.setBackground(ContextCompat.getDrawable(context, R.drawable.rounded_blue_border));
                                        }
                                    } else {
                                        shotInfoView4.setVisibility(View.INVISIBLE);
                                    }

                                    // Same steps as card 1, with list index 0 feeding card 5.
                                    if (listConfigurations.get(0) != null) {
                                        shotInfoView5.setVisibility(View.VISIBLE);
                                        Configuration configuration = listConfigurations.get(0).getConfiguration();
                                        ShotInfo shotInfo = new ShotInfo(0, configuration.direction, configuration.degrees, configuration.height, configuration.length);
                                        PerformanceAssistantUtils.setupShotInfoView(context, shotInfo, shotInfoView5, shotInfoTypeImageView5, shotInfoDegreeTextView5, shotInfoHeightTextView5, shotInfoLengthTextView5);

                                        if (listConfigurations.get(0).getTrajectory().isLost) {
                                            topLostMessage5.setVisibility(View.VISIBLE);
                                            shotInfoViewContainer5.setBackground(ContextCompat.getDrawable(context, R.drawable.rounded_red_border));
                                        } else {
                                            topLostMessage5.setVisibility(View.INVISIBLE);
                                            shotInfoViewContainer5.setBackground(ContextCompat.getDrawable(context, R.drawable.rounded_blue_border));
                                        }
                                    } else {
                                        shotInfoView5.setVisibility(View.INVISIBLE);
                                    }

                                } else {
                                    // Hiding the container hides all five cards at once, so no
                                    // card is left showing data from an earlier scheme.
                                    shotInfoContainer.setVisibility(View.INVISIBLE);
                                }

                                // Every trajectory in the response is plotted, whatever the list's
                                // size, after the lost flags have been set.
                                chartHandler.plotTrajectories(trajectories);
                                loadingChartOverlay.setVisibility(View.INVISIBLE);
                            }, t -> {
                                // On error, an empty LineData plus invalidate clears the chart and
                                // redraws it. The cards are hidden, the overlay is removed and the
                                // error is not reported further.
                                chart.setData(new LineData());
                                chart.invalidate();
                                shotInfoContainer.setVisibility(View.INVISIBLE);

                                loadingChartOverlay.setVisibility(View.INVISIBLE);
                            });
        };


        // Loads the starting scheme (the picker is still at index 0) with the restored limit. This
        // gives the dialog data before the user touches either picker.
        editShotConfigurationDialogUtils.updateShotInfoView(schemePicker.getValue(), 0, percentagePicker.getValue());
        // Every scheme change starts a new request with the current limit. Fast scrolling fires
        // many calls, but each one disposes the previous subscription, so only the latest result
        // updates the views.
        schemePicker.setOnValueChangedListener((picker, oldVal, newVal) -> editShotConfigurationDialogUtils.updateShotInfoView(newVal, 0, percentagePicker.getValue()));
        // A limit change reloads the currently selected scheme, so both pickers always combine
        // into one request.
        percentagePicker.setOnValueChangedListener((picker, oldVal, newVal) -> editShotConfigurationDialogUtils.updateShotInfoView(schemePicker.getValue(), 0, newVal));
    }
}
