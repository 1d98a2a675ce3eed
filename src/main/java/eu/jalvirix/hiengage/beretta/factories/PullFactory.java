/*
 * Creates Pull objects either from a server response, with one attempt per response entry, or from
 * a mode description, as a single attempt numbered 1. While reading a response it also updates the
 * parent series' frequent-repetition counter.
 */
package eu.jalvirix.hiengage.beretta.factories;

import eu.jalvirix.hiengage.beretta.models.Attempt;
import eu.jalvirix.hiengage.beretta.models.ModeDescriptionModel;
import eu.jalvirix.hiengage.beretta.models.Pull;
import eu.jalvirix.hiengage.beretta.models.PullResponseModel;
import eu.jalvirix.hiengage.beretta.models.Series;

public class PullFactory {

    public static Pull createPullFromResponseModel(PullResponseModel model, int pullNumber, Series parentSeries) {
        Pull localPull = new Pull(pullNumber, parentSeries);
        // Becomes true if any attempt of this pull is a REPETITION.
        boolean frequentRepetition = false;

        if (model != null) {
            for (String attemptKey : model.attempts.keySet()) {
                PullResponseModel.AttemptResponseModel localAttemptResponseModel = model.attempts.get(attemptKey);
                int attemptNumber = Integer.parseInt(attemptKey);

                Attempt localAttempt = AttemptFactory.createAttemptFromResponseModel(localAttemptResponseModel, localPull, attemptNumber);
                frequentRepetition = frequentRepetition ||
                        localAttempt.getAttemptType() == Attempt.AttemptType.REPETITION;
                localPull.addAttempt(attemptNumber, localAttempt);
            }
        }

        // Adds the clay count of the last attempt once per pull, however many repetitions the pull
        // has. For example, a repeated double whose last attempt has two clays adds 2. With a null
        // model the flag stays false and nothing is added.
        if (frequentRepetition) {
            parentSeries.setFrequentRepetitionsCount(
                    parentSeries.getFrequentRepetitionsCount()
                            + localPull.getLastAttempt().getClaysMap().size());
        }

        return  localPull;
    }

    /**
     * The pull must exist before its attempt, since the attempt's clays read the series through
     * it.
     */
    public static Pull createPullFromModeDescription(ModeDescriptionModel modeDescriptionModel, int pullNumber, Series parentSeries) {
        Pull localPull = new Pull(pullNumber, parentSeries);
        localPull.addAttempt(1, AttemptFactory.createAttemptFromModel(modeDescriptionModel, localPull));
        return localPull;
    }
}
