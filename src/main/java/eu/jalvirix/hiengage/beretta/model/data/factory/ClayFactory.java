/*
 * Builds Clay objects for an Attempt, either from a server response or from a mode. From a
 * response, it copies machine, direction and type, adds one shot per numbered key, and attaches a
 * previous clay that repeats those shots with any backup results and backup direction applied.
 * From a mode, it creates a clay with the given direction and two shots. In both paths, the target
 * number is the series' clay count plus one at the moment of the call.
 */
package eu.jalvirix.hiengage.beretta.model.data.factory;

import eu.jalvirix.hiengage.beretta.model.data.Attempt;
import eu.jalvirix.hiengage.beretta.model.data.Clay;
import eu.jalvirix.hiengage.beretta.model.data.CompakClayType;
import eu.jalvirix.hiengage.beretta.model.data.PullResponseModel;
import eu.jalvirix.hiengage.beretta.model.data.Shot;
import eu.jalvirix.hiengage.beretta.model.data.ShotDirection;

class ClayFactory {

    static Clay createClayFromResponseModel(PullResponseModel.ClayResponseModel clayResponse,
                                            Attempt attempt,
                                            int clayNumber) {
        Clay clay = new Clay(attempt, clayNumber);
        // The attempt must already have a pull with a series. The count is read before this clay
        // is added anywhere.
        clay.setTargetNumber(attempt.getPull().getSeries().getClayCount() + 1);

        if (clayResponse != null) {
            clay.setId(clayResponse.id);
            clay.setMachineNumber(clayResponse.machineNumber);
            clay.setDirection(ShotDirection.fromString(clayResponse.direction));
            clay.setMachineName(clayResponse.machineName);
            clay.setClayType(CompakClayType.fromString(clayResponse.clayType));

            for (String shotId : clayResponse.shots.keySet()) {
                PullResponseModel.ShotResponseModel shotResponse = clayResponse.shots.get(shotId);
                int shotNum = Integer.parseInt(shotId);
                clay.addShot(shotNum, ShotFactory.createShotFromResponseModel(shotResponse, shotNum, clay));
            }


            //adds the Backup Clay
            Clay previousClay = new Clay(attempt, clayNumber);

            // Without a backup, the previous clay keeps the current direction, so only shots that
            // carry backup data differ from the live clay.
            ShotDirection backupDirection = clayResponse.backup != null ? ShotDirection.fromString(clayResponse.backup.direction) : clay.getDirection();

            previousClay.setDirection(backupDirection);


            //add the shots
            for (String shotId : clayResponse.shots.keySet()) {
                PullResponseModel.ShotResponseModel shotResponse = clayResponse.shots.get(shotId);

                // When a shot has a backup, it is rebuilt from the same response, and any backup
                // result replaces its result through Shot.parseResult. For example, a backup on
                // shot "2" changes only shot 2 of the previous clay.
                if (shotResponse != null && shotResponse.backup != null) {
                    int shotNum = Integer.parseInt(shotId);
                    Shot shot = ShotFactory.createShotFromResponseModel(shotResponse, shotNum, clay);
                    if (shotResponse.backup.result != null)
                        shot.setResult(Shot.parseResult(shotResponse.backup.result));
                    previousClay.addShot(shotNum, shot);
                } else {
                    // Shots without a backup, including null entries, are built the same way as in
                    // the current clay.
                    int shotNum = Integer.parseInt(shotId);
                    previousClay.addShot(shotNum, ShotFactory.createShotFromResponseModel(shotResponse, shotNum, clay));
                }
            }

            //add the previous clay to this clay
            clay.setPreviousClay(previousClay);
        }
        return clay;
    }

    static Clay createClayFromMode(Attempt attempt, int clayNumber, ShotDirection dir) {
        Clay clay = new Clay(attempt, clayNumber);
        clay.setDirection(dir != null ? dir : ShotDirection.DEFAULT);
        //the next target number is used as id too
        int targetNum = attempt.getPull().getSeries().getClayCount() + 1;
        clay.setId(targetNum);
        clay.setTargetNumber(targetNum);

        // numOfShots is passed to each shot as a count; only slots 1 and 2 are created here.
        int numOfShots = 3;
        int shotNum;

        shotNum = 1;
        clay.addShot(shotNum, ShotFactory.createShotCustom(shotNum, clay, 1, numOfShots));
        shotNum = 2;//2° shoot
        clay.addShot(shotNum, ShotFactory.createShotCustom(shotNum, clay, 0, numOfShots));

        return clay;
    }

}
