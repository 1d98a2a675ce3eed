/*
 * Groups the flat list of trajectory coordinates in a series response by shot number, splitting
 * each shot's corrected coordinates into a hit list and a loss list. createTrajectoryMap does the
 * grouping, and createTrajectoryList turns the map into a fixed 25-slot list indexed by shot
 * number minus one.
 */
package eu.jalvirix.hiengage.beretta.factories;

import eu.jalvirix.hiengage.beretta.models.trajectory.ShotTrajectoryHitsLossesViewsModel;
import eu.jalvirix.hiengage.beretta.network.trajectories.TrajectoriesSeriesResponseModel;
import eu.jalvirix.hiengage.beretta.network.trajectories.TrajectoryConfiguration;
import eu.jalvirix.hiengage.beretta.network.trajectories.TrajectoryCoordinate;
import eu.jalvirix.hiengage.beretta.network.trajectories.TrajectoryShotCoordinate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TrajectoryFactory {

    /**
     * Entries with no coordinate are skipped entirely and never create a shot. A shot's
     * configuration is looked up from the first coordinate seen for it; config_id values on later
     * entries for the same shot are ignored.
     */
    public static Map<Integer, ShotTrajectoryHitsLossesViewsModel> createTrajectoryMap(TrajectoriesSeriesResponseModel.Response trajectoryPulls) {
        Map<Integer, ShotTrajectoryHitsLossesViewsModel> result = new HashMap<>();
        List<TrajectoryShotCoordinate> graph = trajectoryPulls.getGraph();
        Map<Integer, TrajectoryConfiguration> configurations = trajectoryPulls.getConfigurations();
        for (TrajectoryShotCoordinate trajectoryShotCoordinate : graph) {
            ShotTrajectoryHitsLossesViewsModel shotTrajectory = result.get(trajectoryShotCoordinate.shotNumber);
            if (trajectoryShotCoordinate.coordinate != null) {
                // The first coordinate decides which list starts, and the other list stays null
                // until a coordinate of that kind appears. For example, hit, loss, hit for shot 4
                // gives two hits and one loss.
                if (shotTrajectory == null) {
                    List<TrajectoryCoordinate> coordinate = new ArrayList<>();
                    coordinate.add(trajectoryShotCoordinate.coordinate.correctedCoordinate);
                    if (trajectoryShotCoordinate.isHit()) {
                        shotTrajectory = new ShotTrajectoryHitsLossesViewsModel(trajectoryShotCoordinate.shotNumber, coordinate, null, configurations.get(trajectoryShotCoordinate.config_id));
                    } else {
                        shotTrajectory = new ShotTrajectoryHitsLossesViewsModel(trajectoryShotCoordinate.shotNumber, null, coordinate, configurations.get(trajectoryShotCoordinate.config_id));
                    }
                    result.put(trajectoryShotCoordinate.shotNumber, shotTrajectory);
                } else {
                    // isHit on each entry picks the list, and only its correctedCoordinate is
                    // stored.
                    if (trajectoryShotCoordinate.isHit()) {
                        if (shotTrajectory.getHits() != null) {
                            shotTrajectory.getHits().add(trajectoryShotCoordinate.coordinate.correctedCoordinate);
                        } else {
                            List<TrajectoryCoordinate> coordinate = new ArrayList<>();
                            coordinate.add(trajectoryShotCoordinate.coordinate.correctedCoordinate);
                            shotTrajectory.setHits(coordinate);
                        }
                    } else {
                        if (shotTrajectory.getLosses() != null) {
                            shotTrajectory.getLosses().add(trajectoryShotCoordinate.coordinate.correctedCoordinate);
                        } else {
                            List<TrajectoryCoordinate> coordinate = new ArrayList<>();
                            coordinate.add(trajectoryShotCoordinate.coordinate.correctedCoordinate);
                            shotTrajectory.setLosses(coordinate);
                        }
                    }
                }
            }
        }
        return result;
    }

    public static List<ShotTrajectoryHitsLossesViewsModel> createTrajectoryList(TrajectoriesSeriesResponseModel.Response trajectoryPulls) {
        Map<Integer, ShotTrajectoryHitsLossesViewsModel> trajectoryMap = createTrajectoryMap(trajectoryPulls);
        List<ShotTrajectoryHitsLossesViewsModel> result = new ArrayList<>();
        // Slot i-1 holds shot i for shots 1 to 25. A shot with no coordinates leaves null in its
        // slot, and shot numbers outside that range are left out of the list.
        for (int i = 1; i <= 25; i++) {
            result.add(trajectoryMap.get(i));
        }
        return result;
    }
}
