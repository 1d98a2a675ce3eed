/*
 * Converts a pull into the request sent to the server, using only its last attempt. Each non-null
 * clay becomes a ClayRequestModel with its target number, result name and direction name, keyed by
 * its clay number.
 */
package eu.jalvirix.hiengage.beretta.factories;

import eu.jalvirix.hiengage.beretta.models.Attempt;
import eu.jalvirix.hiengage.beretta.models.Clay;
import eu.jalvirix.hiengage.beretta.models.Pull;
import eu.jalvirix.hiengage.beretta.network.ClayRequestModel;
import eu.jalvirix.hiengage.beretta.network.PullRequestModel;

public class PullRequestFactory {

    public static PullRequestModel createPullRequest(Pull pull) {
        PullRequestModel localPullRequestModel = new PullRequestModel();

        // A null pull, or one without a last attempt, yields an empty request.
        if (pull != null && pull.getLastAttempt() != null) {
            Attempt lastAttempt = pull.getLastAttempt();

            for (Integer clayNumber : lastAttempt.getClaysMap().keySet()) {
                Clay clay = lastAttempt.getClaysMap().get(clayNumber);
                if (clay != null) {
                    // getClayResult and getDirection must be non-null here, because their names
                    // are read.
                    ClayRequestModel clayRequestModel = new ClayRequestModel(
                            clay.getTargetNumber(),
                            clay.getClayResult().getName(),
                            clay.getDirection().getName()
                    );
                    localPullRequestModel.addClay(clayNumber, clayRequestModel);
                }
            }
        }

        return localPullRequestModel;
    }
}
