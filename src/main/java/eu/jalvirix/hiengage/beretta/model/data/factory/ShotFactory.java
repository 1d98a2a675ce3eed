/*
 * Builds Shot objects either from a server shot response or from explicit result and reliability
 * codes. Both paths set the shot number and clay last.
 */
package eu.jalvirix.hiengage.beretta.model.data.factory;

import eu.jalvirix.hiengage.beretta.model.data.Clay;
import eu.jalvirix.hiengage.beretta.model.data.PullResponseModel;
import eu.jalvirix.hiengage.beretta.model.data.Shot;

public class ShotFactory {

    public static Shot createShotFromResponseModel(PullResponseModel.ShotResponseModel rpShot, int shotNumber, Clay clay) {
        Shot shot = new Shot();
        if(rpShot != null) {
            // A missing hit time becomes 0. A missing result or reliability leaves the Shot's own
            // defaults. A null response still yields a shot with its number and clay set.
            shot.setHitTime((rpShot.hitTime == null) ? 0f : rpShot.hitTime.floatValue());

            if (rpShot.result != null)
                shot.setResult(Shot.parseResult(rpShot.result));

            if (rpShot.reliability != null)
                shot.setReliability(Shot.parseReliability(rpShot.reliability));
        }
        shot.setShotNumber(shotNumber);
        shot.setClay(clay);

        return shot;
    }

    /**
     * Custom shots always have hit time 0, and their codes pass through the same parsers as
     * response values.
     */
    public static Shot createShotCustom(int shotNumber, Clay clay, int result, int reliability) {
        Shot shot = new Shot();
            shot.setHitTime(0f);

            shot.setResult(Shot.parseResult(result));

            shot.setReliability(Shot.parseReliability(reliability));

        shot.setShotNumber(shotNumber);
        shot.setClay(clay);

        return shot;
    }
}
