/*
 * Converts a specialty id with SpecialtyType.fromInteger, builds the matching shot-configuration
 * picker for TRAP or UNIVERSAL_TRAP and shows it at once, passing along the schema locations,
 * shooting configurations and change listener. Unlike the briefing factory it returns nothing, so
 * the caller never holds a reference to the dialog and learns of a choice only through the
 * listener.
 */
package eu.jalvirix.hiengage.beretta.view.dialog.factory;

import android.content.Context;

import eu.jalvirix.hiengage.beretta.model.data.SpecialtyType;
import eu.jalvirix.hiengage.beretta.model.remote.response.SchemaLocationsResponseModel;
import eu.jalvirix.hiengage.beretta.model.remote.response.ShootingConfigurationsResponseModel;
import eu.jalvirix.hiengage.beretta.view.dialog.shotAnalisys.BaseShotConfigurationPickerDialog;
import eu.jalvirix.hiengage.beretta.view.dialog.shotAnalisys.TrapShotConfigurationPickerDialog;
import eu.jalvirix.hiengage.beretta.view.dialog.shotAnalisys.UnivTrenchShotConfigurationPickerDialog;

public class SelectShotConfigurationDialogFactory {

    public static void create(Context context, int specialtyId,
                              SchemaLocationsResponseModel schemaLocationsData,
                              ShootingConfigurationsResponseModel shootingConfigurations,
                              BaseShotConfigurationPickerDialog.OnShotConfigurationChange onShotConfigurationChange) {
        switch (SpecialtyType.fromInteger(specialtyId)) {
            case TRAP:
                new TrapShotConfigurationPickerDialog(context, schemaLocationsData, shootingConfigurations, onShotConfigurationChange).show();
                break;
            case UNIVERSAL_TRAP:
                new UnivTrenchShotConfigurationPickerDialog(context, schemaLocationsData, shootingConfigurations, onShotConfigurationChange).show();
                break;
            // For any other specialty no dialog is built or shown, and the listener is never
            // handed to a dialog.
            default:
                break;
        }
    }
}
