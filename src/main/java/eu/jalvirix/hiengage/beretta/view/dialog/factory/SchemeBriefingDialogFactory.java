/*
 * Chooses the scheme-briefing dialog for a specialty id by converting it with
 * SpecialtyType.fromInteger and switching on the result. TRAP and UNIVERSAL_TRAP each get their
 * own dialog, built from the same context, schema locations and top-missed list. The dialog is
 * returned unshown, so the caller decides when to display it.
 */
package eu.jalvirix.hiengage.beretta.view.dialog.factory;

import android.content.Context;

import eu.jalvirix.hiengage.beretta.model.data.SpecialtyType;
import eu.jalvirix.hiengage.beretta.model.remote.response.SchemaLocationsResponseModel;
import eu.jalvirix.hiengage.beretta.model.remote.response.TopMissedResponseModel;
import eu.jalvirix.hiengage.beretta.view.dialog.schemeBriefing.BaseSchemeBriefingDialog;
import eu.jalvirix.hiengage.beretta.view.dialog.schemeBriefing.TrapSchemeBriefingDialog;
import eu.jalvirix.hiengage.beretta.view.dialog.schemeBriefing.UniversalTrenchSchemeBriefingDialog;

import java.util.List;

public class SchemeBriefingDialogFactory {

    public static BaseSchemeBriefingDialog create(int specialtyId,
                                                  Context context,
                                                  SchemaLocationsResponseModel schemaLocationsData,
                                                  List<TopMissedResponseModel> topMissed) {

        switch (SpecialtyType.fromInteger(specialtyId)) {
            case TRAP:
                return new TrapSchemeBriefingDialog(context, schemaLocationsData, topMissed);
            case UNIVERSAL_TRAP:
                return new UniversalTrenchSchemeBriefingDialog(context, schemaLocationsData, topMissed);
            // Any other specialty gives null, so callers must check the result before showing it.
            default:
                return null;
        }
    }
}
