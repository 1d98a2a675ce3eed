/*
 * Picker dialog for the Trap layout, where three number pickers choose a schema, a platform from 1
 * to 5 and a left, center or right direction. Every picker change goes through one shared update
 * routine. That routine builds a configuration key from the three values, looks it up in the
 * inherited map, shows the shot data, fetches and plots the trajectory, and enables or disables
 * the select button. The select button's click listener is replaced once the buttons exist.
 * Pressing it repeats the lookup, then dismisses the dialog and reports the ShotInfo only when a
 * configuration matches. setupViews uses the views found by findViewsByIds, so it must run after
 * it.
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

public class TrapShotConfigurationPickerDialog extends BaseShotConfigurationPickerDialog {

    //scheme picker
    NumberPicker schemePicker;

    //direction picker
    NumberPicker directionPicker;

    //platform picker
    NumberPicker platformPicker;

    //shot info view
    View shotInfoView;

    ImageView shotInfoTypeImageView;
    TextView shotInfoDegreeTextView;
    TextView shotInfoHeightTextView;
    TextView shotInfoLengthTextView;

    //chart
    LineChart chart;
    /**
     * Shown while a trajectory request is pending, and hidden again when the request succeeds or
     * fails.
     */
    View loadingChartOverlay;

    //maps the representation between picker and shot type
    final HashMap<Integer, String> directionPickerToShotType = new HashMap<>();
    /**
     * Field initializers run after the super constructor returns, so getContext() is already
     * usable here. The label order must match the indexes in directionPickerToShotType.
     */
    final String[] directionsString = {getContext().getString(R.string.left_picker), getContext().getString(R.string.center_picker), getContext().getString(R.string.right_picker)};

    public TrapShotConfigurationPickerDialog(Context context, SchemaLocationsResponseModel schemaLocationsData, ShootingConfigurationsResponseModel shootingConfigurationsResponse, OnShotConfigurationChange onConfigChange) {
        super(context, schemaLocationsData, shootingConfigurationsResponse, onConfigChange);

        // Maps a direction index to the shot type string used in configuration keys: 0 left, 1
        // center, 2 right, matching directionsString.
        this.directionPickerToShotType.put(0, "left");
        this.directionPickerToShotType.put(1, "center");
        this.directionPickerToShotType.put(2, "right");
    }

    @Override
    protected void initButtons() {
        // The plain dismiss set here is superseded by the click listener that
        // setupButtonsAndListeners puts directly on the positive button.
        setButton(DialogInterface.BUTTON_POSITIVE,
                getContext().getString(R.string.select_dialog_button),
                (dialog, which) -> {
                    dialog.dismiss();
                }
        );
        // Cancel closes the dialog without calling onConfigChange.
        setButton(DialogInterface.BUTTON_NEGATIVE,
                getContext().getString(R.string.cancel_dialog_button),
                (dialog, which) -> {
                    dialog.dismiss();
                }
        );
    }

    @Override
    protected void initTitle() {
        setTitle(getContext().getString(R.string.select_target));
    }

    @Override
    protected void findViewsByIds() {
        schemePicker = dialogView.findViewById(R.id.schemePicker);
        directionPicker = dialogView.findViewById(R.id.directionPicker);
        platformPicker = dialogView.findViewById(R.id.platformPicker);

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

        /**
         * Direction picker view setup
         */
        directionPicker.setMinValue(0);
        // The range 0..2 follows the three labels, so the picker value is directly a key of
        // directionPickerToShotType.
        directionPicker.setMaxValue(directionsString.length - 1);
        directionPicker.setDisplayedValues(directionsString);
        directionPicker.setWrapSelectorWheel(false);

        /**
         * Scheme picker setup
         */
        schemePicker.setMinValue(0);
        // With no schemas max stays at 0 and no names are displayed.
        schemePicker.setMaxValue(Math.max(0, schemesNames.size() - 1));
        schemePicker.setDisplayedValues(schemesNames.isEmpty() ? null : schemesNames.toArray(new String[0]));
        schemePicker.setWrapSelectorWheel(false);
        schemePicker.setWrapSelectorWheel(false);

        /**
         * Platform picker setup
         */
        platformPicker.setMinValue(1);
        // Platform numbers are the picker values themselves and go straight into the configuration
        // key with no mapping.
        platformPicker.setMaxValue(5);
        platformPicker.setWrapSelectorWheel(false);

        //chart
        perspectiveTrajectorySeenFromBehindChart = new PerspectiveTrajectorySeenFromBehindChart(chart);

        /**
         * functional interface allowing to attach a listener
         * to several different views while keeping the same
         * callback function
         */
        EditShotConfiguration customOnValueChangeListener = (schemaPicked, platformPicked, directionPicked) -> {
            // A schema index past the keyset, as when there are no schemas and the picker sits at
            // 0, hides the shot data and skips the lookup.
            if (schemaPicked >= this.keyset.size()) {
                shotInfoView.setVisibility(View.INVISIBLE);
                return;
            }
            Integer keyOfSchema = this.keyset.get(schemaPicked);
            // Example: schema position 0 with keyset [4, 7], platform 2 and direction 1 gives the
            // key (4, 2, "center").
            ShootingConfigurationsResponseModel.ShootingConfigurationKey key =
                    new ShootingConfigurationsResponseModel.ShootingConfigurationKey(keyOfSchema, platformPicked,
                            this.directionPickerToShotType.get(directionPicked)
                    );
            ShootingConfigurationsResponseModel.ShootingConfiguration configuration =
                    this.shootingConfigsHashMap.get(key);

            if (configuration != null) {
                // Built the same way as in the select button's listener, so the preview shows the
                // values that a click would report.
                ShotInfo shotInfo =
                        new ShotInfo(0, configuration.getShotType().getShotType().getName(), configuration.getDegree(), configuration.getHeight(), configuration.getLength());

                PerformanceAssistantUtils.setupShotInfoView(getContext(), shotInfo,
                        shotInfoView, shotInfoTypeImageView, shotInfoDegreeTextView,
                        shotInfoHeightTextView, shotInfoLengthTextView);

                // The overlay covers the chart until the request below succeeds or fails.
                loadingChartOverlay.setVisibility(View.VISIBLE);
                // The session's limit string must parse as a float; otherwise parseFloat throws
                // inside this update.
                float trajectoryLimit = Float.parseFloat(Session.getInstance(getContext()).getTrajectoryLimit());

                //get trajectory from server
                if (this.disposable != null) {
                    // Disposing the earlier request stops an older, slower response from plotting
                    // over the chart for the newest selection.
                    this.disposable.dispose();
                }
                // The request runs on a new thread and its result comes back on the main thread,
                // where the chart and the overlay can be changed.
                this.disposable = PerformanceAssistantRepo.getInstance(getContext()).getTrajectoryForConfiguration(
                        configuration.getId(),
                        trajectoryLimit
                ).subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(trajectoriesResponseModelResponse -> {
                            this.perspectiveTrajectorySeenFromBehindChart.plotTrajectoryLineChart(trajectoriesResponseModelResponse.getResponse().getTrajectory());
                            loadingChartOverlay.setVisibility(View.INVISIBLE);
                        }, throwable -> {
                            // On failure, an empty LineData replaces any earlier trajectory, so no
                            // stale plot is left on screen.
                            this.chart.setData(new LineData());
                            this.chart.invalidate();
                            loadingChartOverlay.setVisibility(View.INVISIBLE);
                        });

                // getButton returns null until the dialog has created its buttons, so these checks
                // let the routine run during setupViews.
                if (this.getButton(DialogInterface.BUTTON_POSITIVE) != null) {
                    this.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
                }
            } else {
                // No configuration exists for this combination, so the shot data is hidden and
                // selection is blocked.
                shotInfoView.setVisibility(View.INVISIBLE);
                if (this.getButton(DialogInterface.BUTTON_POSITIVE) != null) {
                    this.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
                }
            }
        };

        /**
         * Sets the initial values
         */
        customOnValueChangeListener.updateShotInfoView(schemePicker.getValue(), platformPicker.getValue(), directionPicker.getValue());

        /**
         * adds to the picker the listener of the value changed in order
         * to refresh the shot info view
         */
        this.platformPicker.setOnValueChangedListener((picker, oldVal, newVal) ->
                customOnValueChangeListener.updateShotInfoView(this.schemePicker.getValue(), newVal, this.directionPicker.getValue())
        );
        // Each listener passes its own new value and reads the other two pickers, so all three
        // feed the same routine with a complete combination.
        this.schemePicker.setOnValueChangedListener((picker, oldVal, newVal) ->
                customOnValueChangeListener.updateShotInfoView(newVal, this.platformPicker.getValue(), this.directionPicker.getValue())
        );

        this.directionPicker.setOnValueChangedListener((picker, oldVal, newVal) ->
                customOnValueChangeListener.updateShotInfoView(this.schemePicker.getValue(), this.platformPicker.getValue(), newVal)
        );
    }

    @Override
    protected void setupButtonsAndListeners() {

        // Replacing the click listener keeps the dialog open when the lookup finds nothing; it is
        // dismissed only on a match. With no schemas there is nothing to select.
        if (this.keyset.isEmpty()) {
            getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
        }
        // The lookup is repeated from the current picker values instead of reusing the preview.
        // The select button is disabled while the keyset is empty, so keyset.get here gets a valid
        // index.
        getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(v -> {
            //get schema key
            int schemaKey = this.keyset.get(this.schemePicker.getValue());
            //get shoot key
            if (this.onConfigChange != null) {
                // With no listener registered, the click does nothing and the dialog stays open.
                ShootingConfigurationsResponseModel.ShootingConfigurationKey key =
                        new ShootingConfigurationsResponseModel.ShootingConfigurationKey(schemaKey, this.platformPicker.getValue(), this.directionPickerToShotType.get(directionPicker.getValue()));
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
        // This layout must contain every id that findViewsByIds looks up.
        return R.layout.dialog_select_shot_configuration_trap;
    }
}
