/*
 * Turns a specialty-modes response into models keyed by mode id, each holding its pulls keyed by
 * pull number and, for each pull, its clays keyed by clay number. LinkedHashMap is used at every
 * level, so the order of the source maps is kept. Strings for pull type, shot direction and clay
 * type are mapped to enums through their fromString methods.
 */
package eu.jalvirix.hiengage.beretta.factories;

import eu.jalvirix.hiengage.beretta.models.ClayType;
import eu.jalvirix.hiengage.beretta.models.CompakClayType;
import eu.jalvirix.hiengage.beretta.models.ModeDescriptionModel;
import eu.jalvirix.hiengage.beretta.models.PullType;
import eu.jalvirix.hiengage.beretta.models.ShotDirection;
import eu.jalvirix.hiengage.beretta.models.SpecialtyModeDescriptionModel;
import eu.jalvirix.hiengage.beretta.network.GetSpecialtyModesResponseModel;

import java.util.LinkedHashMap;
import java.util.Map;

public class SpecialtyModeFactory {

    /**
     * specialtyModes must be non-null. A later mode with an id already seen replaces the earlier
     * value but keeps the first insertion position.
     */
    public static Map<Integer, SpecialtyModeDescriptionModel> createSpecialtyMode(GetSpecialtyModesResponseModel getSpecialtyModesResponseModel) {
        Map<Integer, SpecialtyModeDescriptionModel> response = new LinkedHashMap<>();

        for (GetSpecialtyModesResponseModel.SpecialtyMode specialtyMode : getSpecialtyModesResponseModel.specialtyModes) {
            SpecialtyModeDescriptionModel modeDescription = createSpecialtyModeDescription(specialtyMode);
            response.put(specialtyMode.id, modeDescription);
        }
        return response;
    }


    public static SpecialtyModeDescriptionModel createSpecialtyModeDescription(GetSpecialtyModesResponseModel.SpecialtyMode mode) {
        Map<Integer, GetSpecialtyModesResponseModel.PullDescription> pullMap = mode.modeDescription.pulls;
        Map<Integer, ModeDescriptionModel> pulls = new LinkedHashMap<>();
        for (Map.Entry<Integer, GetSpecialtyModesResponseModel.PullDescription> entry : pullMap.entrySet()) {
            // The pull number key is kept unchanged, and each pull holds its platform, a PullType
            // parsed from the pullType string, and its clay map.
            ModeDescriptionModel pull = new ModeDescriptionModel(entry.getValue().platform, PullType.fromString(entry.getValue().pullType), createClayDescription(entry.getValue().clays));
            pulls.put(entry.getKey(), pull);
        }
        return new SpecialtyModeDescriptionModel(mode.shootingSpecialtyModeCode, mode.shootingSerieSpecialtyId, pulls);
    }

    /**
     * Builds a description from a bare pull map with no surrounding mode, so the code is null and
     * the specialty id is -1.
     */
    public static SpecialtyModeDescriptionModel createSpecialtyModeDescription(Map<Integer, GetSpecialtyModesResponseModel.PullDescription> pullMap) {
        Map<Integer, ModeDescriptionModel> pulls = new LinkedHashMap<>();
        for (Map.Entry<Integer, GetSpecialtyModesResponseModel.PullDescription> entry : pullMap.entrySet()) {
            ModeDescriptionModel pull = new ModeDescriptionModel(entry.getValue().platform, PullType.fromString(entry.getValue().pullType), createClayDescription(entry.getValue().clays));
            pulls.put(entry.getKey(), pull);
        }
        return new SpecialtyModeDescriptionModel(null, -1, pulls);
    }


    /**
     * Null clays give an empty map rather than null, so every ModeDescriptionModel built here gets
     * a non-null clay map.
     */
    private static Map<Integer, ClayType> createClayDescription(Map<Integer, GetSpecialtyModesResponseModel.ClayDescription> clays) {
        Map<Integer, ClayType> response = new LinkedHashMap<>();
        if (clays != null) {
            for (Map.Entry<Integer, GetSpecialtyModesResponseModel.ClayDescription> entry : clays.entrySet()) {
                ClayType clay = new ClayType(ShotDirection.fromString(entry.getValue().type), entry.getValue().machineNumber, entry.getValue().machineName, entry.getValue().number, CompakClayType.fromString(entry.getValue().clayType));
                response.put(entry.getKey(), clay);
            }
        }
        return response;
    }

}
