/*
 * Builds Shot objects either from a pull response's shot entry or from explicit integer result and
 * reliability codes, attaching the shot number and clay in both cases.
 */
package eu.jalvirix.hiengage.beretta.factories;

import eu.jalvirix.hiengage.beretta.models.Clay;
import eu.jalvirix.hiengage.beretta.models.PullResponseModel;
import eu.jalvirix.hiengage.beretta.models.Shot;

public class ShotFactory {

    /**
     * A null response model still yields a shot carrying the given number and clay. A missing
     * hitTime becomes 0, and a missing result or reliability leaves the Shot defaults.
     */
    public static Shot createShotFromResponseModel(PullResponseModel.ShotResponseModel shotResponseModel, int shotNumber, Clay clay) {
        Shot shot = new Shot();
        if (shotResponseModel != null) {
            shot.setHitTime(shotResponseModel.hitTime == null ? 0F : shotResponseModel.hitTime.floatValue());
            if (shotResponseModel.result != null) {
                shot.setResult(Shot.parseResult(shotResponseModel.result));
            }
            if (shotResponseModel.reliability != null) {
                shot.setReliability(Shot.parseReliability(shotResponseModel.reliability));
            }
        }
        shot.setShotNumber(shotNumber);
        shot.setClay(clay);
        return shot;
    }

    public static Shot createShotCustom(int shotNumber, Clay clay, int result, int reliability) {
        Shot shot = new Shot();
        // Hit time is fixed at 0 because no timing is supplied.
        shot.setHitTime(0);
        shot.setResult(Shot.parseResult(result));
        shot.setReliability(Shot.parseReliability(reliability));
        shot.setShotNumber(shotNumber);
        shot.setClay(clay);
        return shot;
    }


}
