/*
 * Serializes only the last attempt of a pull into a request, with one ClayRequestModel per
 * non-null clay, keyed by clay number. A null pull, or one with no last attempt, gives an empty
 * request.
 */
package eu.jalvirix.hiengage.beretta.model.data.factory;

import eu.jalvirix.hiengage.beretta.model.data.Attempt;
import eu.jalvirix.hiengage.beretta.model.data.Clay;
import eu.jalvirix.hiengage.beretta.model.data.Pull;
import eu.jalvirix.hiengage.beretta.model.remote.request.ClayRequestModel;
import eu.jalvirix.hiengage.beretta.model.remote.request.PullRequestModel;

public class PullRequestFactory {

    public static PullRequestModel createPullRequest(Pull pull) {
        PullRequestModel requestModel = new PullRequestModel();

        if(pull != null && pull.getLastAttempt() != null) {
            Attempt attempt = pull.getLastAttempt();
            for(Integer clayNumber:attempt.getClaysMap().keySet()) {
                Clay clay = attempt.getClaysMap().get(clayNumber);
                // Result and direction are read without null checks, so every stored clay needs
                // both set.
                if(clay!=null) {
                    requestModel.addClay(clayNumber, new ClayRequestModel(clay.getTargetNumber(),clay.getClayResult().getName(),clay.getDirection().getName()));
                }
            }
        }

        return requestModel;
    }
}
