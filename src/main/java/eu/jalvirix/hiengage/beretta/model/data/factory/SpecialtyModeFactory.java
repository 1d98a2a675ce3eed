/*
 * Converts a specialty-modes response into domain description models keyed by mode id.
 * createSpecialtyMode walks the response modes and hands each one to
 * createSpecialtyModeDescription. That method turns every pull into a ModeDescriptionModel holding
 * the platform, the pull type parsed by PullType.fromString and a converted clay map, then wraps
 * the pulls with the mode code and series specialty id. The map-based overload builds the same
 * pull map from a bare pull map, without any mode identity. Both overloads share the private clay
 * conversion.
 */
package eu.jalvirix.hiengage.beretta.model.data.factory;

import eu.jalvirix.hiengage.beretta.model.data.ClayType;
import eu.jalvirix.hiengage.beretta.model.data.CompakClayType;
import eu.jalvirix.hiengage.beretta.model.data.ModeDescriptionModel;
import eu.jalvirix.hiengage.beretta.model.data.PullType;
import eu.jalvirix.hiengage.beretta.model.data.ShotDirection;
import eu.jalvirix.hiengage.beretta.model.data.SpecialtyModeDescriptionModel;
import eu.jalvirix.hiengage.beretta.model.remote.response.GetSpecialtyModesResponseModel;
import eu.jalvirix.hiengage.beretta.model.remote.response.GetSpecialtyModesResponseModel.ClayDescription;
import eu.jalvirix.hiengage.beretta.model.remote.response.GetSpecialtyModesResponseModel.PullDescription;
import eu.jalvirix.hiengage.beretta.model.remote.response.GetSpecialtyModesResponseModel.SpecialtyMode;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Factory class needed to create a SpecialtyModeDescriptionModel instance from a GetSpecialtyModesResponseModel.
 */

public class SpecialtyModeFactory {

    public static Map<Integer, SpecialtyModeDescriptionModel> createSpecialtyMode(GetSpecialtyModesResponseModel specialtyModes) {
        // LinkedHashMap keeps the response order of modes; a repeated mode id replaces the earlier
        // description but keeps its original position.
        Map<Integer, SpecialtyModeDescriptionModel> result = new LinkedHashMap<>();
        for (SpecialtyMode mode : specialtyModes.specialtyModes) {
            SpecialtyModeDescriptionModel modeDescription = createSpecialtyModeDescription(mode);
            result.put(mode.id, modeDescription);
        }

        return result;
    }

    public static SpecialtyModeDescriptionModel createSpecialtyModeDescription(SpecialtyMode mode) {
        // The pulls map is read directly, so a mode must carry a non-null modeDescription with a
        // non-null pulls map.
        Map<Integer, PullDescription> modeDescription = mode.modeDescription.pulls;

        Map<Integer, ModeDescriptionModel> pulls = new LinkedHashMap<>();

        for (Map.Entry<Integer, PullDescription> pullDescription : modeDescription.entrySet()) {

            ModeDescriptionModel modeDescriptionModel = new ModeDescriptionModel(
                    pullDescription.getValue().platform,
                    PullType.fromString(pullDescription.getValue().pullType),
                    createClayDescription(pullDescription.getValue().clays));
            pulls.put(pullDescription.getKey(), modeDescriptionModel);
        }

        SpecialtyModeDescriptionModel specialtyModeDescription =
                new SpecialtyModeDescriptionModel(mode.shootingSpecialtyModeCode,
                        mode.shootingSerieSpecialtyId, pulls);

        return specialtyModeDescription;
    }

    /**
     * No mode is known here, so the result gets a null mode code and -1 as series specialty id;
     * only the pull map carries data.
     */
    public static SpecialtyModeDescriptionModel createSpecialtyModeDescription(Map<Integer, PullDescription> map) {
        Map<Integer, ModeDescriptionModel> descriptionModels = new LinkedHashMap<>();
        for(Map.Entry<Integer, PullDescription> p: map.entrySet()) {
            ModeDescriptionModel pull = new ModeDescriptionModel(p.getValue().platform,
                    PullType.fromString(p.getValue().pullType),
                    createClayDescription(p.getValue().clays));

            descriptionModels.put(p.getKey(), pull);
        }

        return new SpecialtyModeDescriptionModel(null,-1, descriptionModels);
    }

    /**
     * Parses each clay's direction with ShotDirection.fromString and its clay type with
     * CompakClayType.fromString, keeping the source keys and their order.
     */
    private static Map<Integer, ClayType> createClayDescription(Map<Integer, ClayDescription> map) {
        Map<Integer, ClayType> clays = new LinkedHashMap<>();
        // A null clay map gives an empty map rather than null, so pulls without clays still get a
        // usable map.
        if (map != null)
            for (Map.Entry<Integer, ClayDescription> entry : map.entrySet()) {
                clays.put(entry.getKey(),
                        new ClayType(ShotDirection.fromString(entry.getValue().type),
                                entry.getValue().machineNumber,
                                entry.getValue().machineName,
                                entry.getValue().number,
                                CompakClayType.fromString(entry.getValue().clayType)));

            }

        return clays;
    }
}
