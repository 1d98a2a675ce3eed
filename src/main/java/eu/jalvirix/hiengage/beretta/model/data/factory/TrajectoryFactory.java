/*
 * Groups trajectory graph points by shot number for the trajectory chart. createTrajectoryMap
 * walks the graph, skips points without a coordinate, and files each point's corrected coordinate
 * into the hits or losses list of its shot's model. The model is created on the shot's first
 * usable point, with its configuration looked up by config_id. createTrajectoryList builds that
 * map and lays the shots out in a fixed 25-slot list.
 */
package eu.jalvirix.hiengage.beretta.model.data.factory;

import eu.jalvirix.hiengage.beretta.model.data.trajectory.ShotTrajectoryHitsLossesViewsModel;
import eu.jalvirix.hiengage.beretta.model.remote.response.trajectories.TrajectoriesSeriesResponseModel;
import eu.jalvirix.hiengage.beretta.model.remote.response.trajectories.TrajectoryConfiguration;
import eu.jalvirix.hiengage.beretta.model.remote.response.trajectories.TrajectoryCoordinate;
import eu.jalvirix.hiengage.beretta.model.remote.response.trajectories.TrajectoryShotCoordinate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Factory class needed to create ShotTrajectoryHitsLossesViewsModel list for the trajectory chart
 */

public class TrajectoryFactory {

    /**
     * A shot's configuration comes from its first point with a coordinate; config_id values on
     * later points for the same shot are ignored.
     */
    public static Map<Integer, ShotTrajectoryHitsLossesViewsModel> createTrajectoryMap
            (TrajectoriesSeriesResponseModel.Response trajectoryResponse) {
        Map<Integer, ShotTrajectoryHitsLossesViewsModel> map = new HashMap<>();

        List<TrajectoryShotCoordinate> graph = trajectoryResponse.getGraph();
        Map<Integer, TrajectoryConfiguration> configurations = trajectoryResponse.getConfigurations();

        for (TrajectoryShotCoordinate trajectoryShotCoordinate : graph) {
            ShotTrajectoryHitsLossesViewsModel model = map.get(trajectoryShotCoordinate.shotNumber);
            // Points with a null coordinate are skipped entirely, so a shot made only of such
            // points never gets a model.
            if (trajectoryShotCoordinate.coordinate != null) {
                // A new model gets a one-element list on one side and null on the other. For
                // example, if shot 3 starts with a loss, hits is null and losses is [c1]; a later
                // hit then creates hits as [c2].
                if (model == null) { // new
                    ArrayList<TrajectoryCoordinate> list = new ArrayList<>();
                    list.add(trajectoryShotCoordinate.coordinate.correctedCoordinate);

                    if (trajectoryShotCoordinate.isHit()) {
                        model = new ShotTrajectoryHitsLossesViewsModel(trajectoryShotCoordinate.shotNumber, list,
                                null, configurations.get(trajectoryShotCoordinate.config_id));
                    } else
                        model = new ShotTrajectoryHitsLossesViewsModel(trajectoryShotCoordinate.shotNumber, null, list,
                                configurations.get(trajectoryShotCoordinate.config_id));

                    map.put(trajectoryShotCoordinate.shotNumber, model);
                } else { // update existing
                    if (trajectoryShotCoordinate.isHit()) {
                        if (model.getHits() != null) {
                            model.getHits().add(trajectoryShotCoordinate.coordinate.correctedCoordinate);
                        } else {
                            ArrayList<TrajectoryCoordinate> list = new ArrayList<>();
                            list.add(trajectoryShotCoordinate.coordinate.correctedCoordinate);
                            model.setHits(list);
                        }

                    } else {
                        if (model.getLosses() != null) {
                            model.getLosses().add(trajectoryShotCoordinate.coordinate.correctedCoordinate);
                        } else {
                            ArrayList<TrajectoryCoordinate> list = new ArrayList<>();
                            list.add(trajectoryShotCoordinate.coordinate.correctedCoordinate);
                            model.setLosses(list);
                        }
                    }
                }
            }
        }

        return map;
    }

    public static List<ShotTrajectoryHitsLossesViewsModel> createTrajectoryList
            (TrajectoriesSeriesResponseModel.Response trajectoryResponse) {
        Map<Integer, ShotTrajectoryHitsLossesViewsModel> map = createTrajectoryMap(trajectoryResponse);

        List<ShotTrajectoryHitsLossesViewsModel> list = new ArrayList<>();
        // Slot index is shotNumber minus 1. Shots missing from the map become null elements, and
        // shot numbers outside 1 to 25 are dropped. For example, a map with shots 1, 2 and 4 gives
        // null at index 2.
        for (int i = 1; i <= 25; i++) {
            list.add(map.get(i));
        }

        return list;
    }
}
