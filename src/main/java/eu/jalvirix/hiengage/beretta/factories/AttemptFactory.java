/*
 * Builds Attempt objects for a pull, either from a server response or from a mode description used
 * to prefill an empty pull. Both paths attach the pull first and then pass each clay to
 * ClayFactory. ClayFactory reads the pull's series through attempt.getPull(), so setPull must run
 * before any clay is created.
 */
package eu.jalvirix.hiengage.beretta.factories;

import eu.jalvirix.hiengage.beretta.models.Attempt;
import eu.jalvirix.hiengage.beretta.models.ModeDescriptionModel;
import eu.jalvirix.hiengage.beretta.models.Pull;
import eu.jalvirix.hiengage.beretta.models.PullResponseModel;
import eu.jalvirix.hiengage.beretta.models.ShotDirection;

import java.util.Map;

class AttemptFactory {

    /**
     * With a null model the result holds only the pull and the id, with no clays. Clay map keys
     * are parsed as integers, so a key such as "2" becomes clay number 2, and a non-numeric key
     * throws NumberFormatException.
     */
    static Attempt createAttemptFromResponseModel(PullResponseModel.AttemptResponseModel model, Pull pull, Integer attemptId) {
        Attempt attempt = new Attempt();
        attempt.setPull(pull);
        attempt.setId(attemptId);
        if (model != null) {
            attempt.setCallTime(model.callTime);
            attempt.setPlatform(model.platform );
            attempt.setAttemptType(Attempt.AttemptType.fromString(model.attemptType));

            // The backup, when present, records the attempt type that held before the last change.
            if (model.backup != null) {
                attempt.setPreviousAttemptType(Attempt.AttemptType.fromString(model.backup.attemptType));
            }

            for (Map.Entry<String, PullResponseModel.ClayResponseModel> entry : model.clays.entrySet()) {
                PullResponseModel.ClayResponseModel clayResponseModel = entry.getValue();
                int clayNumber = Integer.parseInt(entry.getKey());
                attempt.addClay(clayNumber, ClayFactory.createClayFromResponseModel(clayResponseModel, attempt, clayNumber));
            }
        }
        return attempt;
    }

    /**
     * Always marks the attempt VALID and leaves its id unset.
     */
    static Attempt createAttemptFromModel(ModeDescriptionModel model, Pull pull) {
        Attempt attempt = new Attempt();
        attempt.setPull(pull);
        attempt.setAttemptType(Attempt.AttemptType.VALID);

        if (model != null) {
            attempt.setPlatform(model.getPlatformNumber());

            // Entries 0 and 1 of getClays() give the directions of clays 1 and 2. A missing
            // collection or entry falls back to DEFAULT, and ClayFactory also turns a null type
            // into DEFAULT.
            ShotDirection clay1Direction;
            if (model.getClays() != null && model.getClays().get(0) != null) {
                clay1Direction = model.getClays().get(0).getType();
            } else {
                clay1Direction = ShotDirection.DEFAULT;
            }

            ShotDirection clay2Direction;
            if (model.getClays() != null && model.getClays().get(1) != null) {
                clay2Direction = model.getClays().get(1).getType();
            } else {
                clay2Direction = ShotDirection.DEFAULT;
            }

            // A DOUBLE pull gets clays 1 and 2. Every other pull type gets clay 1 only, so
            // clay2Direction goes unused then.
            switch (model.getPullType()) {
                case DOUBLE:
                    attempt.addClay(1, ClayFactory.createClayFromMode(attempt, 1, clay1Direction));
                    attempt.addClay(2, ClayFactory.createClayFromMode(attempt, 2, clay2Direction));
                    break;
                default:
                    attempt.addClay(1, ClayFactory.createClayFromMode(attempt, 1, clay1Direction));
                    break;
            }
        }

        return attempt;
    }
}
