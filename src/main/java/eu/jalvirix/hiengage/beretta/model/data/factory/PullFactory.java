/*
 * Builds a Pull either from a server pull response, attempt by attempt, or from a mode description
 * as a single attempt numbered 1. The response path also adds to the owning series'
 * frequent-repetitions count when any attempt is a repetition.
 */
package eu.jalvirix.hiengage.beretta.model.data.factory;

import eu.jalvirix.hiengage.beretta.model.data.Attempt;
import eu.jalvirix.hiengage.beretta.model.data.ModeDescriptionModel;
import eu.jalvirix.hiengage.beretta.model.data.Pull;
import eu.jalvirix.hiengage.beretta.model.data.PullResponseModel;
import eu.jalvirix.hiengage.beretta.model.data.Series;

public class PullFactory {

    /**
     * Attempt numbers come from the map keys, so a non-numeric key throws NumberFormatException.
     * The flag latches once any attempt is REPETITION. If it is set, the series count grows once
     * per pull by the clay count of the last attempt: two clays add 2, however many repetitions
     * occurred.
     */
    public static Pull createPullFromResponseModel(PullResponseModel rp, int pullNumber, Series series) {
        Pull p = new Pull(pullNumber, series);
        boolean frequentRepetition = false;

        if(rp != null) {
            for (String key : rp.attempts.keySet()) {
                PullResponseModel.AttemptResponseModel attemptMod = rp.attempts.get(key);
                int attemptNumber = Integer.parseInt(key);
                Attempt a = AttemptFactory.createAttemptFromResponseModel(attemptMod, p, attemptNumber);

                if (frequentRepetition || a.getAttemptType() == Attempt.AttemptType.REPETITION) {
                    frequentRepetition = true;
                }
                p.addAttempt(attemptNumber, a);
            }
        }

        if(frequentRepetition){
            series.setFrequentRepetitionsCount(series.getFrequentRepetitionsCount() + p.getLastAttempt().getClaysMap().size());
        }
        return p;
    }


    /**
     * The attempt is created with the pull already built, so it can refer back to it.
     */
    public static Pull createPullFromModeDescription(ModeDescriptionModel modePull, int pullNumber, Series series) {
        Pull pull = new Pull(pullNumber, series);

        pull.addAttempt(1, AttemptFactory.createAttemptFromModel(modePull, pull));

        return pull;
    }
}
