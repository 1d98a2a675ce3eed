/*
 * Assembles the request body for a manually entered series from two sources. The pulls come from a
 * Series, each converted by PullRequestFactory under the same number. The metadata comes from a
 * HandMadeSeries: zone, specialty, competition, weather, date, field, mode and scheme. Either
 * argument may be null, which leaves its part of the request unset.
 */
package eu.jalvirix.hiengage.beretta.model.data.factory;

import eu.jalvirix.hiengage.beretta.model.data.HandMadeSeries;
import eu.jalvirix.hiengage.beretta.model.data.Series;
import eu.jalvirix.hiengage.beretta.model.remote.request.HandMadeSeriesRequestModel;

public class HandMadeSeriesRequestFactory {
    public static HandMadeSeriesRequestModel createHandMadeSeriesRequest(HandMadeSeries handmadeSeries, Series series) {
        HandMadeSeriesRequestModel handMadeSeriesRequest = new HandMadeSeriesRequestModel();

        //set all the pulls
        if (series != null && series.getPulls() != null) {
            // Pull keys are reused unchanged, so pull 3 of the series becomes pull 3 of the
            // request.
            for (Integer num : series.getPulls().keySet()) {
                handMadeSeriesRequest.addPull(num, PullRequestFactory.createPullRequest(series.getPulls().get(num)));
            }
        }

        if (handmadeSeries != null) {
            handMadeSeriesRequest.setZone_id(handmadeSeries.getZoneId());                       //add the zone
            // The specialty id must be non-null, since longValue is called on it.
            handMadeSeriesRequest.setSpecialty_id(handmadeSeries.getSpecialtyId().longValue()); //add the specialty
            handMadeSeriesRequest.setCompetition_id(handmadeSeries.getCompetitionId());
            handMadeSeriesRequest.setWeather_code(handmadeSeries.getWeatherCode());
            handMadeSeriesRequest.setDate(handmadeSeries.getDate());
            handMadeSeriesRequest.setField_id(handmadeSeries.getFieldId());
            handMadeSeriesRequest.setSpecialtyModeId(handmadeSeries.getModeId());
            handMadeSeriesRequest.setScheme_id(handmadeSeries.getSchemeId());
        }

        return handMadeSeriesRequest;
    }
}
