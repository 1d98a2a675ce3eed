/*
 * Flattens a TAV point-history response into a list with one TavHistoryPoint per tav entry, in
 * response order. Each entry pairs a ShootingZone copied from the entry's zone fields with its
 * point transactions, each converted one-to-one and kept in source order.
 */
package eu.jalvirix.hiengage.beretta.model.data.factory;

import eu.jalvirix.hiengage.beretta.model.data.TavHistoryPoint;
import eu.jalvirix.hiengage.beretta.model.data.TavHistoryPoint.ShootingZone;
import eu.jalvirix.hiengage.beretta.model.data.TavHistoryPoint.TavTransaction;
import eu.jalvirix.hiengage.beretta.model.remote.response.TavHistoryPointModel;
import eu.jalvirix.hiengage.beretta.model.remote.response.TavHistoryPointModel.Response;

import java.util.ArrayList;

/**
 * Factory class to map a TavHistoryPointModel to a list of TavHistoryPoint models.
 */

public class TavHistoryPointFactory {

    public static ArrayList<TavHistoryPoint> createTavHistoryPoints(TavHistoryPointModel tavHistoryPoint) {
        ArrayList<TavHistoryPoint> tavPoints = new ArrayList<>();
        // Reads response.pointHistory.tavs directly, so each level must be non-null; an empty tavs
        // list yields an empty result.
        for (Response.TavHistoryPoint currentJson : tavHistoryPoint.response.pointHistory.tavs) {

            ShootingZone shootingZone = new ShootingZone(
                    currentJson.shooting_zone.id,
                    currentJson.shooting_zone.points,
                    currentJson.shooting_zone.name,
                    currentJson.shooting_zone.isLoyaltyEnabled);

            ArrayList<TavTransaction> tavTransactions = new ArrayList<>();
            // Each entry's points_history must be non-null; an empty history gives a point with an
            // empty transaction list.
            for (Response.TavTransaction transaction : currentJson.points_history) {
                TavTransaction tavTransaction = new TavTransaction(
                        transaction.id,
                        transaction.date,
                        transaction.description,
                        transaction.points
                );
                tavTransactions.add(tavTransaction);
            }

            TavHistoryPoint tavPoint = new TavHistoryPoint(
                    shootingZone,
                    tavTransactions
            );
            tavPoints.add(tavPoint);
        }
        return tavPoints;
    }
}
