/*
 * Base class for dialogs that let the user pick a shooting configuration with number pickers. The
 * constructor indexes each configuration by its composite key. It also builds two parallel lists
 * from the schema locations: the sorted schema numbers and their names in the same order. A scheme
 * picker position i therefore maps to keyset.get(i) for lookups and to schemesNames.get(i) for
 * display. Subclasses read these collections and the shared disposable when they wire their
 * pickers.
 */
package eu.jalvirix.hiengage.beretta.view.dialog.shotAnalisys;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import eu.jalvirix.hiengage.beretta.model.data.ShotInfo;
import eu.jalvirix.hiengage.beretta.model.remote.response.SchemaLocationsResponseModel;
import eu.jalvirix.hiengage.beretta.model.remote.response.ShootingConfigurationsResponseModel;
import eu.jalvirix.hiengage.beretta.view.chart.trajectory.PerspectiveTrajectorySeenFromBehindChart;
import eu.jalvirix.hiengage.beretta.view.dialog.BaseCustomViewDialog;

import io.reactivex.disposables.Disposable;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public abstract class BaseShotConfigurationPickerDialog extends BaseCustomViewDialog {

    public final String TAG = BaseShotConfigurationPickerDialog.class.getSimpleName();

    protected SchemaLocationsResponseModel schemaLocationsData;
    protected ShootingConfigurationsResponseModel shootingConfigurationsResponse;
    /**
     * Filled once in the constructor, where a later configuration with an equal key replaces an
     * earlier one. A lookup with a newly built key finds an entry only through the key type's
     * equals and hashCode.
     */
    protected final HashMap<ShootingConfigurationsResponseModel.ShootingConfigurationKey, ShootingConfigurationsResponseModel.ShootingConfiguration> shootingConfigsHashMap = new HashMap<>();
    /**
     * Holds the current trajectory request, so subclasses can dispose it before starting the next
     * one.
     */
    protected Disposable disposable;

    protected OnShotConfigurationChange onConfigChange;

    public interface OnShotConfigurationChange {
        void onSelectShotConfigurationClick(ShotInfo shotInfo, AlertDialog dialog);
    }

    //chart
    protected PerspectiveTrajectorySeenFromBehindChart perspectiveTrajectorySeenFromBehindChart;

    protected final List<Integer> keyset = new LinkedList<>();
    protected final List<String> schemesNames = new LinkedList<>();

    public BaseShotConfigurationPickerDialog(Context context,
                                             SchemaLocationsResponseModel schemaLocationsData, ShootingConfigurationsResponseModel shootingConfigurationsResponse,
                                             OnShotConfigurationChange onConfigChange
    ) {
        super(context);
        this.schemaLocationsData = schemaLocationsData;
        this.shootingConfigurationsResponse = shootingConfigurationsResponse;
        this.onConfigChange = onConfigChange;

        // Keyed by getSchema(), with getSchemaKey() as the shown name; a repeated schema keeps the
        // last name seen.
        HashMap<Integer, String> schemaKeyToSchemaName = new HashMap<>();

        for (ShootingConfigurationsResponseModel.ShootingConfiguration s : shootingConfigurationsResponse.getResponse().getConfigurations()) {
            shootingConfigsHashMap.put(s.getShootingConfigurationKey(), s);
        }

        for (SchemaLocationsResponseModel.SchemaLocation sl : schemaLocationsData.getResponse().getSchemaLocations()) {
            schemaKeyToSchemaName.put(sl.getSchema(), sl.getSchemaKey());
        }

        keyset.addAll(schemaKeyToSchemaName.keySet());
        // Sorting fixes the picker order. For example, schemas 3, 1, 2 give keyset [1, 2, 3] and
        // the names in that same order, so position 0 stands for schema 1.
        Collections.sort(keyset);

        for (Integer key : keyset) {
            schemesNames.add(schemaKeyToSchemaName.get(key));
        }
    }

    protected interface EditShotConfiguration {
        void updateShotInfoView(Integer selectedSchemaIndex, Integer platform, Integer directionPicked);
    }
}
