/*
 * Flattens a point-history response into a list of TavHistoryPoint, one per shooting-zone entry.
 * Each entry's zone details and transactions are copied field by field, in response order.
 */
package eu.jalvirix.hiengage.beretta.factories;

import eu.jalvirix.hiengage.beretta.models.TavHistoryPoint;
import eu.jalvirix.hiengage.beretta.network.TavHistoryPointModel;

import java.util.ArrayList;

public class TavHistoryPointFactory {
    /**
     * Nothing is null-checked: the response, its pointHistory, the tavs list, each shooting_zone
     * and each points_history list must be present, or a NullPointerException is thrown. An empty
     * tavs list gives an empty result.
     */
    public static ArrayList<TavHistoryPoint> createTavHistoryPoints(TavHistoryPointModel response) {
        ArrayList<TavHistoryPoint> history = new ArrayList<>();
        for (TavHistoryPointModel.Response.TavHistoryPoint responseTavHistoryPoint : response.response.pointHistory.tavs) {
            TavHistoryPoint.ShootingZone shootingZone = new TavHistoryPoint.ShootingZone(responseTavHistoryPoint.shooting_zone.id, responseTavHistoryPoint.shooting_zone.points, responseTavHistoryPoint.shooting_zone.name, responseTavHistoryPoint.shooting_zone.isLoyaltyEnabled);

            ArrayList<TavHistoryPoint.TavTransaction> tavTransactions = new ArrayList<>();
            for (TavHistoryPointModel.Response.TavTransaction tavTransaction : responseTavHistoryPoint.points_history) {
                TavHistoryPoint.TavTransaction tavTransactionPoint = new TavHistoryPoint.TavTransaction(tavTransaction.id, tavTransaction.date, tavTransaction.description, tavTransaction.points);
                tavTransactions.add(tavTransactionPoint);
            }
            TavHistoryPoint tavHistoryPoint = new TavHistoryPoint(shootingZone, tavTransactions);
            history.add(tavHistoryPoint);
        }

        return history;
    }
}
