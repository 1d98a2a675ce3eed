/*
 * Builds Attempt objects for a Pull, either from server response data or from a mode description.
 * The response path copies call time, platform, type and backup type, then hands each entry of the
 * clays map to ClayFactory, using the map key as the clay position. The mode path creates a valid
 * attempt with id 1 and adds one or two clays, depending on whether the mode's pull type is
 * DOUBLE.
 */
package eu.jalvirix.hiengage.beretta.model.data.factory;

import eu.jalvirix.hiengage.beretta.model.data.Attempt;
import eu.jalvirix.hiengage.beretta.model.data.ModeDescriptionModel;
import eu.jalvirix.hiengage.beretta.model.data.Pull;
import eu.jalvirix.hiengage.beretta.model.data.PullResponseModel;
import eu.jalvirix.hiengage.beretta.model.data.ShotDirection;

import java.util.Map;

class AttemptFactory {

    static Attempt createAttemptFromResponseModel(PullResponseModel.AttemptResponseModel attemptResponse,
                                                  Pull pull,
                                                  Integer attemptNumber){
        Attempt attempt = new Attempt();
        //link the attempt to its pull
        attempt.setPull(pull);
        //use the attempt number as id
        attempt.setId(attemptNumber);

        // A null response still returns an attempt that is linked to the pull and numbered, but it
        // has no type or clays.
        if (attemptResponse != null) {
            attempt.setCallTime(attemptResponse.callTime);
            attempt.setPlatform(attemptResponse.platform);
            //parse the attempt of the enum
            attempt.setAttemptType(Attempt.AttemptType.fromString(attemptResponse.attemptType));

            // The backup's type becomes the previous attempt type; without a backup, that field
            // stays unset.
            if (attemptResponse.backup != null)
                attempt.setPreviousAttemptType(Attempt.AttemptType.fromString(attemptResponse.backup.attemptType));


            //add all the clay
            Integer clayNum;
            // When a response is present, its clays map must be non-null. Each key must be a
            // decimal number: "2" becomes clay position 2, and a non-numeric key makes parseInt
            // throw.
            for (Map.Entry<String, PullResponseModel.ClayResponseModel> clayResponseModel : attemptResponse.clays.entrySet()) {
                PullResponseModel.ClayResponseModel clay = clayResponseModel.getValue();

                clayNum = Integer.parseInt(clayResponseModel.getKey());
                //add the created clay to the attempt on the position specified by the clayNum
                attempt.addClay(clayNum, ClayFactory.createClayFromResponseModel(clay, attempt, clayNum));
            }
        }
        return attempt;
    }

    static Attempt createAttemptFromModel(ModeDescriptionModel mode, Pull pull) {
        Attempt attempt = new Attempt();
        attempt.setPull(pull);
        attempt.setId(1);
        attempt.setAttemptType(Attempt.AttemptType.VALID);

        // A null mode leaves the attempt without a platform or clays.
        if (mode != null) {
            ShotDirection dirClay1, dirClay2;
            attempt.setPlatform(mode.getPlatformNumber());

            dirClay1 = ShotDirection.DEFAULT;
            if (mode.getClays() != null && mode.getClays().get(0) != null)
                dirClay1 = mode.getClays().get(0).getType();

            dirClay2 = ShotDirection.DEFAULT;
            // The second direction is read even for single pulls, but only the DOUBLE case uses
            // it.
            if (mode.getClays() != null && mode.getClays().get(1) != null)
                dirClay2 = mode.getClays().get(1).getType();

            // DOUBLE produces clays 1 and 2. Every other pull type produces only clay 1, using the
            // first mode clay's direction or DEFAULT.
            switch (mode.getPullType()) {
                case DOUBLE:
                    attempt.addClay(1, ClayFactory.createClayFromMode(attempt,1, dirClay1));
                    attempt.addClay(2, ClayFactory.createClayFromMode(attempt,2, dirClay2));
                    break;
                default:
                    attempt.addClay(1, ClayFactory.createClayFromMode(attempt,1, dirClay1));
                    break;
            }
        }

        return attempt;
    }
}
