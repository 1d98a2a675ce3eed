/*
 * Picker dialog for the UnivTrench layout, where one machine picker stands in for both platform
 * and direction. Each machine position is translated through two fixed maps into a platform number
 * and a shot type string. Changes to the scheme or machine picker feed one shared routine. That
 * routine builds the configuration key, shows the shot data, fetches and plots the trajectory, and
 * toggles the select button. Buttons and title are set in setupViews, while
 * setupButtonsAndListeners installs the listeners, the first update and the replacement positive
 * click; it reads the dialog's buttons, so they must already exist.
 */
package eu.jalvirix.hiengage.beretta.view.dialog.shotAnalisys;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.LineData;

import eu.jalvirix.hiengage.beretta.R;
import eu.jalvirix.hiengage.beretta.auth.Session;
import eu.jalvirix.hiengage.beretta.model.data.ShotInfo;
import eu.jalvirix.hiengage.beretta.model.remote.repo.PerformanceAssistantRepo;
import eu.jalvirix.hiengage.beretta.model.remote.response.SchemaLocationsResponseModel;
import eu.jalvirix.hiengage.beretta.model.remote.response.ShootingConfigurationsResponseModel;
import eu.jalvirix.hiengage.beretta.utils.PerformanceAssistantUtils;
import eu.jalvirix.hiengage.beretta.view.chart.trajectory.PerspectiveTrajectorySeenFromBehindChart;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;

public class UnivTrenchShotConfigurationPickerDialog extends BaseShotConfigurationPickerDialog {

    //scheme picker
    NumberPicker schemePicker;

    //machine picker
    NumberPicker machinePicker;

    //shot info view
    View shotInfoView;

    ImageView shotInfoTypeImageView;
    TextView shotInfoDegreeTextView;
    TextView shotInfoHeightTextView;
    TextView shotInfoLengthTextView;

    //chart
    LineChart chart;
    /**
     * Made visible when a trajectory fetch starts, and hidden on both success and failure.
     */
    View loadingChartOverlay;

    //maps the machine value position to the shot type
    final HashMap<Integer, String> machinePickerToShotType = new HashMap<>();

    //maps the machine value position to the platform
    final HashMap<Integer, Integer> machinePickerToPlatform = new HashMap<>();

    public UnivTrenchShotConfigurationPickerDialog(Context context, SchemaLocationsResponseModel schemaLocationsData, ShootingConfigurationsResponseModel shootingConfigurationsResponse, OnShotConfigurationChange onConfigChange) {
        super(context, schemaLocationsData, shootingConfigurationsResponse, onConfigChange);

        // Five machine positions: 0 and 1 are right, 2 is center, 3 and 4 are left.
        this.machinePickerToShotType.put(0, "right");
        this.machinePickerToShotType.put(1, "right");
        this.machinePickerToShotType.put(2, "center");
        this.machinePickerToShotType.put(3, "left");
        this.machinePickerToShotType.put(4, "left");

        // Paired with the shot types above: position 0 gives platform 2, positions 1 to 3 give
        // platform 3, and position 4 gives platform 4. So position 1 means (3, "right") and
        // position 3 means (3, "left").
        this.machinePickerToPlatform.put(0, 2);
        this.machinePickerToPlatform.put(1, 3);
        this.machinePickerToPlatform.put(2, 3);
        this.machinePickerToPlatform.put(3, 3);
        this.machinePickerToPlatform.put(4, 4);

    }

    @Override
    protected void findViewsByIds() {

        //scheme picker
        schemePicker = dialogView.findViewById(R.id.schemePicker);

        //machine picker
        machinePicker = dialogView.findViewById(R.id.machinePicker);

        //shot info view
        shotInfoView = dialogView.findViewById(R.id.shotInfoView);
        shotInfoTypeImageView = dialogView.findViewById(R.id.shotInfoTypeImageView);
        shotInfoDegreeTextView = dialogView.findViewById(R.id.shotInfoDegreeTextView);
        shotInfoHeightTextView = dialogView.findViewById(R.id.shotInfoHeightTextView);
        shotInfoLengthTextView = dialogView.findViewById(R.id.shotInfoLengthTextView);

        //chart
        chart = dialogView.findViewById(R.id.chart);
        loadingChartOverlay = dialogView.findViewById(R.id.loadingChartOverlay);
    }

    @Override
    protected void setupViews() {
        // The plain dismiss set here is superseded by the click listener placed on the positive
        // button in setupButtonsAndListeners.
        setButton(DialogInterface.BUTTON_POSITIVE,
                getContext().getString(R.string.select_dialog_button),
                (dialog, which) -> {
                    dialog.dismiss();
                }
        );

        // Cancel closes the dialog without reporting anything.
        setButton(DialogInterface.BUTTON_NEGATIVE,
                getContext().getString(R.string.cancel_dialog_button),
                (dialog, which) -> {
                    dialog.dismiss();
                }
        );

        /**
         * Scheme picker setup
         */
        schemePicker.setMinValue(0);
        // With no schemas max stays at 0 and no names are displayed.
        schemePicker.setMaxValue(Math.max(0, schemesNames.size() - 1));
        schemePicker.setDisplayedValues(schemesNames.isEmpty() ? null : schemesNames.toArray(new String[0]));
        schemePicker.setWrapSelectorWheel(false);

        // Only positions 0 to 4 have entries in the two maps, so this label array should keep five
        // items in the map order.
        String[] machinesValues = getContext().getResources().getStringArray(R.array.machines_values);

        /**
         * Machine picker setup
         */
        machinePicker.setMinValue(0);
        machinePicker.setMaxValue(machinesValues.length - 1);
        machinePicker.setDisplayedValues(machinesValues);
        machinePicker.setWrapSelectorWheel(false);

        //chart
        this.perspectiveTrajectorySeenFromBehindChart = new PerspectiveTrajectorySeenFromBehindChart(chart);

        // The title is set here, together with the views.
        setTitle(getContext().getString(R.string.select_target));
    }

    @Override
    protected void setupButtonsAndListeners() {
        /**
         * functional interface allowing to attach a listener
         * to several different views while keeping the same
         * callback function
         */
        EditShotConfiguration customOnValueChangeListener = (schemaPicked, platformPicked, machineValuePicked) -> {
            // An index past the keyset, for example with no schemas, hides the data and disables
            // select, so the click listener does not run with an empty keyset.
            if (schemaPicked >= this.keyset.size()) {
                shotInfoView.setVisibility(View.INVISIBLE);
                this.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
                return;
            }
            Integer keyOfSchema = this.keyset.get(schemaPicked);

            // Example: with keyset [2, 5], scheme position 1 and machine position 4 give the key
            // (5, 4, "left").
            ShootingConfigurationsResponseModel.ShootingConfigurationKey key =
                    new ShootingConfigurationsResponseModel.ShootingConfigurationKey(
                            keyOfSchema, platformPicked,
                            this.machinePickerToShotType.get(machineValuePicked)
                    );
            ShootingConfigurationsResponseModel.ShootingConfiguration configuration =
                    this.shootingConfigsHashMap.get(key);

            if (configuration != null) {
                // Same construction as in the click listener below, so the preview matches what a
                // select would report.
                ShotInfo shotInfo =
                        new ShotInfo(0, configuration.getShotType().getShotType().getName(), configuration.getDegree(), configuration.getHeight(), configuration.getLength());

                PerformanceAssistantUtils.setupShotInfoView(getContext(), shotInfo,
                        shotInfoView, shotInfoTypeImageView, shotInfoDegreeTextView,
                        shotInfoHeightTextView, shotInfoLengthTextView);

                loadingChartOverlay.setVisibility(View.VISIBLE);
                // The session's limit string must parse as a float, or parseFloat throws from
                // within this update.
                float trajectoryLimit = Float.parseFloat(Session.getInstance(getContext()).getTrajectoryLimit());

                //get trajectory from server
                if (this.disposable != null) {
                    // Cancels the previous fetch, so a late response for an earlier selection
                    // cannot replace the current plot.
                    this.disposable.dispose();
                }
                // The fetch runs on a new thread and its result is delivered on the main thread,
                // where views may be touched.
                this.disposable = PerformanceAssistantRepo.getInstance(getContext()).getTrajectoryForConfiguration(
                        configuration.getId(),
                        trajectoryLimit
                ).subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(trajectoriesResponseModelResponse -> {
                            this.perspectiveTrajectorySeenFromBehindChart.plotTrajectoryLineChart(trajectoriesResponseModelResponse.getResponse().getTrajectory());
                            loadingChartOverlay.setVisibility(View.INVISIBLE);
                        }, throwable -> {
                            // On failure, an empty data set clears any earlier trajectory from the
                            // chart.
                            this.chart.setData(new LineData());
                            this.chart.invalidate();
                            loadingChartOverlay.setVisibility(View.INVISIBLE);
                        });

                // Select is enabled only for a combination that has a configuration.
                this.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
            } else {
                shotInfoView.setVisibility(View.INVISIBLE);
                this.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
            }
        };

        /**
         * Sets the initial values
         */
        customOnValueChangeListener.updateShotInfoView(schemePicker.getValue(), this.machinePickerToPlatform.get(machinePicker.getValue()), machinePicker.getValue());

        /**
         * adds to the picker the listener of the value changed in order
         * to refresh the shot info view
         */

        /**
         * Value changed listener for scheme picker
         */
        this.schemePicker.setOnValueChangedListener((picker, oldVal, newVal) ->
                customOnValueChangeListener.updateShotInfoView(
                        newVal,
                        this.machinePickerToPlatform.get(this.machinePicker.getValue()),
                        this.machinePicker.getValue()
                )
        );

        /**
         * Value changed listener for machine picker
         */
        this.machinePicker.setOnValueChangedListener((picker, oldVal, newVal) ->
                customOnValueChangeListener.updateShotInfoView(
                        this.schemePicker.getValue(),
                        this.machinePickerToPlatform.get(this.machinePicker.getValue()),
                        this.machinePicker.getValue()
                )
        );

        /**
         * Positive button listener for get schema and shot key
         */
        getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(v -> {

            // The schema position is read at click time; select is disabled when the keyset is
            // empty, so this index is in range.
            int schemaKey = this.keyset.get(this.schemePicker.getValue());

            // With no listener set, the click does nothing and the dialog stays open.
            if (this.onConfigChange != null) {
                // The key is rebuilt from the machine position through both maps, the same
                // translation the preview uses, so a preview match also matches here.
                ShootingConfigurationsResponseModel.ShootingConfigurationKey key =
                        new ShootingConfigurationsResponseModel.ShootingConfigurationKey(
                                schemaKey,
                                this.machinePickerToPlatform.get(this.machinePicker.getValue()),
                                this.machinePickerToShotType.get(this.machinePicker.getValue())
                        );

                ShootingConfigurationsResponseModel.ShootingConfiguration configuration = this.shootingConfigsHashMap.get(key);
                if (configuration != null) {
                    ShotInfo shotInfo = new ShotInfo(0, configuration.getShotType().getShotType().getName(), configuration.getDegree(), configuration.getHeight(), configuration.getLength());
                    // The dialog is dismissed before the callback runs, and the callback still
                    // receives this dialog.
                    this.dismiss();
                    this.onConfigChange.onSelectShotConfigurationClick(shotInfo, this);
                }
            }
        });
    }

    @Override
    protected int getDialogViewToInflate() {
        // This layout must hold the schemePicker, machinePicker, shot info and chart ids looked up
        // in findViewsByIds.
        return R.layout.dialog_select_shot_configuration_univ_trench;
    }
}
