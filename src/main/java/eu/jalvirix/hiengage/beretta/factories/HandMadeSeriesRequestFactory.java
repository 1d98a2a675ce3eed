/*
 * Assembles the request for a manually entered series. Each pull of the series becomes a pull
 * request keyed by its order number, and the metadata of the HandMadeSeries is copied into the
 * request fields. Either argument may be null, which leaves that part of the request unfilled.
 */
package eu.jalvirix.hiengage.beretta.factories;

import eu.jalvirix.hiengage.beretta.models.HandMadeSeries;
import eu.jalvirix.hiengage.beretta.models.Pull;
import eu.jalvirix.hiengage.beretta.models.Series;
import eu.jalvirix.hiengage.beretta.network.HandMadeSeriesRequestModel;

public class HandMadeSeriesRequestFactory {

    public static HandMadeSeriesRequestModel createHandMadeSeriesRequest(HandMadeSeries model, Series series) {
        HandMadeSeriesRequestModel handMadeSeriesRequestModel = new HandMadeSeriesRequestModel();

        if (series != null && series.getPulls() != null) {
            for (Integer pullOrderNumber : series.getPulls().keySet()) {
                Pull pull = series.getPulls().get(pullOrderNumber);
                handMadeSeriesRequestModel.addPull(pullOrderNumber, PullRequestFactory.createPullRequest(pull));
            }
        }

        if (model != null) {
            handMadeSeriesRequestModel.setZone_id(model.getZoneId());
            // When model is non-null, getSpecialtyId must also be non-null, since longValue is
            // called on it.
            handMadeSeriesRequestModel.setSpecialty_id(model.getSpecialtyId().longValue());
            handMadeSeriesRequestModel.setCompetition_id(model.getCompetitionId());
            handMadeSeriesRequestModel.setWeather_code(model.getWeatherCode());
            handMadeSeriesRequestModel.setDate(model.getDate());
            handMadeSeriesRequestModel.setField_id(model.getFieldId());
            handMadeSeriesRequestModel.setSpecialtyModeId(model.getModeId());
            handMadeSeriesRequestModel.setScheme_id(model.getSchemeId());
        }

        return handMadeSeriesRequestModel;
    }

}
