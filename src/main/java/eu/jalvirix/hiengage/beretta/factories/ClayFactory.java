/*
 * Builds Clay objects either from a server response, with a snapshot of the clay before its last
 * edit, or as a blank clay for a new pull. Target numbers come from the series reached through the
 * parent attempt's pull, so the attempt must already have its pull set.
 */
package eu.jalvirix.hiengage.beretta.factories;

import eu.jalvirix.hiengage.beretta.models.Attempt;
import eu.jalvirix.hiengage.beretta.models.Clay;
import eu.jalvirix.hiengage.beretta.models.CompakClayType;
import eu.jalvirix.hiengage.beretta.models.PullResponseModel;
import eu.jalvirix.hiengage.beretta.models.Shot;
import eu.jalvirix.hiengage.beretta.models.ShotDirection;

class ClayFactory {

    static Clay createClayFromResponseModel(PullResponseModel.ClayResponseModel model, Attempt parentAttempt, int clayNumber) {
        Clay clay = new Clay(parentAttempt, clayNumber);
        // The target number is one more than the series clay count at call time: with 7 clays
        // counted, this clay gets 8.
        clay.setTargetNumber(parentAttempt.getPull().getSeries().getClayCount() + 1);
        if (model != null) {
            clay.setId(model.id);
            clay.setMachineNumber(model.machineNumber);
            clay.setDirection(ShotDirection.fromString(model.direction));
            clay.setMachineName(model.machineName);
            clay.setClayType(CompakClayType.fromString(model.clayType));

            // Shot keys are parsed as integers, so "1" becomes shot 1.
            for (String shotNumberKey : model.shots.keySet()) {
                PullResponseModel.ShotResponseModel shot = model.shots.get(shotNumberKey);
                int shotNumber = Integer.parseInt(shotNumberKey);
                clay.addShot(shotNumber, ShotFactory.createShotFromResponseModel(shot, shotNumber, clay));
            }

            // The previous version keeps the same attempt and clay number. Only its direction and
            // shot results can differ from the current clay.
            Clay previousVersionClay = new Clay(parentAttempt, clayNumber);
            // Estraggo la direzione del piatto dal backup. Se non trovo il backup, allora vuol dire che il backup coincide
            // con questa versione dell'oggetto.
            previousVersionClay.setDirection(model.backup != null ? ShotDirection.fromString(model.backup.direction) : clay.getDirection());
            for (String shotNumberKey : model.shots.keySet()) {
                PullResponseModel.ShotResponseModel shot = model.shots.get(shotNumberKey);
                // A shot with a backup is rebuilt and, when the backup has a result, takes that
                // older result. Shots without a backup are copied unchanged.
                if (shot != null && shot.backup != null) {
                    int shotNumber = Integer.parseInt(shotNumberKey);
                    Shot shot1 = ShotFactory.createShotFromResponseModel(shot, shotNumber, clay);
                    if (shot.backup.result != null)
                        shot1.setResult(Shot.parseResult(shot.backup.result));
                    previousVersionClay.addShot(shotNumber, shot1);
                } else {
                    int shotNumber = Integer.parseInt(shotNumberKey);
                    previousVersionClay.addShot(shotNumber, ShotFactory.createShotFromResponseModel(shot, shotNumber, clay));
                }
            }
            clay.setPreviousClay(previousVersionClay);
        }
        return clay;
    }

    /**
     * A null direction becomes DEFAULT. The id and the target number are both the series clay
     * count plus one, so 5 counted clays give 6 for both.
     */
    static Clay createClayFromMode(Attempt parentAttempt, int clayNumber, ShotDirection direction) {
        Clay clay = new Clay(parentAttempt, clayNumber);

        clay.setDirection(direction != null ? direction : ShotDirection.DEFAULT);
        int targetNumber = 1;
        targetNumber = parentAttempt.getPull().getSeries().getClayCount() + targetNumber;
        clay.setId(targetNumber);
        clay.setTargetNumber(targetNumber);
        // Every clay made here carries exactly two shots, numbered 1 and 2, built with the
        // arguments shown.
        clay.addShot(1, ShotFactory.createShotCustom(1, clay, 1, 3));
        clay.addShot(2, ShotFactory.createShotCustom(2, clay, 0, 3));
        return clay;
    }
}
