/*
 * Builds a Series from a shooting-day series, a general series response or a hand-made series. The
 * first two copy identifiers and optional descriptors only when present, parse the UTC creation
 * time, and create pulls through PullFactory keyed by the numeric map key, passing the series so
 * pulls can update its repetition count. The hand-made path instead derives its pulls from the
 * mode description cached in RuntimeStorageManager. Every path ends with initBarsData, including
 * for null input, so even an empty Series goes through that step.
 */
package eu.jalvirix.hiengage.beretta.model.data.factory;

import eu.jalvirix.hiengage.beretta.model.data.CompakSpecialtyCode;
import eu.jalvirix.hiengage.beretta.model.data.CompetitionType;
import eu.jalvirix.hiengage.beretta.model.data.HandMadeSeries;
import eu.jalvirix.hiengage.beretta.model.data.Pull;
import eu.jalvirix.hiengage.beretta.model.data.SerieCategoryType;
import eu.jalvirix.hiengage.beretta.model.data.Series;
import eu.jalvirix.hiengage.beretta.model.data.ShootingDaySerie;
import eu.jalvirix.hiengage.beretta.model.data.ShootingSerieMeteo;
import eu.jalvirix.hiengage.beretta.model.data.SpecialtyModeDescriptionModel;
import eu.jalvirix.hiengage.beretta.model.data.SpecialtyType;
import eu.jalvirix.hiengage.beretta.model.remote.response.GeneralSeriesResponseModel;
import eu.jalvirix.hiengage.beretta.utils.GenericUtils;
import eu.jalvirix.hiengage.beretta.utils.RuntimeStorageManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public class SeriesFactory {

    /**
     * A null input still returns an initialised, empty Series rather than null.
     */
    public static Series createSeries(ShootingDaySerie serieRp) {
        Series series = new Series();

        if(serieRp != null) {
            series.setSessionId(serieRp.getId());
            series.setShooterIndex(serieRp.getShooterIndex());

            // toCalendar returns null when parsing fails, so createdAt may end up null even when
            // the string was present.
            if (serieRp.getCreatedAt() != null)
                series.setCreatedAt(toCalendar(serieRp.getCreatedAt()));

            series.setModeId(serieRp.getShootingSpecialtyModeId());

            if (serieRp.getShootingSerieSpecialtyCodeId() != null)
                series.setCompakSpecialtyCode(CompakSpecialtyCode.fromInteger(serieRp.getShootingSerieSpecialtyCodeId()));

            if (serieRp.getShootingSerieType() != null)
                series.setScheme(serieRp.getShootingSerieType().getName());

            if (serieRp.getShootingSerieField() != null)
            	series.setField(serieRp.getShootingSerieField().getFieldNumber());

            if (serieRp.getShootingSerieCompetition() != null)
                series.setCompetition(serieRp.getShootingSerieCompetition().getType());

            if (serieRp.getShootingSerieCategory() != null)
            	series.setCategory(serieRp.getShootingSerieCategory().getCategoryTypeEnum());
            
            if (serieRp.getShootingSerieSpecialty() != null)
            	series.setSpecialty(serieRp.getShootingSerieSpecialty().getType());
            
            if (serieRp.getSpecialtyModeDescription() != null)
            	series.setSpecialtyModeDescription(serieRp.getSpecialtyModeDescription());

            series.setWeather(serieRp.getShootingSerieMeteo());

            if (serieRp.getPulls() != null) {
                for (String key : serieRp.getPulls().keySet()) {
                    // A non-numeric pull key throws NumberFormatException. Each pull may already
                    // have changed the series' repetition count before it is added.
                    int pullNumber = Integer.parseInt(key);
                    Pull pull = PullFactory.createPullFromResponseModel(serieRp.pulls.get(key), pullNumber, series);

                    series.addPull(pullNumber, pull);
                }
            }
        }
        // Runs after all pulls are added.
        series.initBarsData();
        return series;
    }
    
    /**
     * Same mapping as the shooting-day overload, read from public fields, except that no specialty
     * mode description is set here.
     */
    public static Series createSeries(GeneralSeriesResponseModel.Response serieRp) {
        Series series = new Series();

        if(serieRp != null) {
            series.setSessionId(serieRp.id);
            // As in the other overload, createdAt is parsed only when present.
            if (serieRp.createdAt != null)
                series.setCreatedAt(toCalendar(serieRp.createdAt));
            series.setShooterIndex(serieRp.shooterIndex);
            series.setModeId(serieRp.shootingSpecialtyModeId);

            if (serieRp.shootingSerieSpecialtyCodeId != null)
                series.setCompakSpecialtyCode(CompakSpecialtyCode.fromInteger(serieRp.shootingSerieSpecialtyCodeId));

            if (serieRp.shootingSerieType != null)
                series.setScheme(serieRp.shootingSerieType.getName());

            if (serieRp.shootingSerieField != null)
            	series.setField(serieRp.shootingSerieField.getFieldNumber());

            if (serieRp.shootingSerieCompetition != null)
                series.setCompetition(serieRp.shootingSerieCompetition.getType());

            if (serieRp.shootingSerieCategory != null)
            	series.setCategory(serieRp.shootingSerieCategory.getCategoryTypeEnum());
            
            if (serieRp.shootingSerieSpecialty != null)
            	series.setSpecialty(serieRp.shootingSerieSpecialty.getType());
            
            series.setWeather(serieRp.shootingSerieMeteo);

            if (serieRp.pulls != null) {
                for (String key : serieRp.pulls.keySet()) {
                    int pullNumber = Integer.parseInt(key);
                    Pull pull = PullFactory.createPullFromResponseModel(serieRp.pulls.get(key), pullNumber, series);

                    series.addPull(pullNumber, pull);
                }
            }
        }
        series.initBarsData();
        return series;
    }

    /**
     * The pattern requires milliseconds and a literal trailing Z; a timestamp without the fraction
     * fails to parse. The UTC zone makes the Z-suffixed text be read as UTC. On failure the stack
     * trace is printed and null is returned.
     */
    private static Calendar toCalendar(String utc){
        try {
        		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault());
        		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        		return GenericUtils.toCalendar(sdf.parse(utc));
        } catch (ParseException e) {
        		e.printStackTrace();
            return null;
        }
    }

    /**
     * This method creates a Series object starting from a handmadeSerie object
     */
	public static Series createHandmadeSeries(HandMadeSeries handmadeSerie) {
		// Hand-made series always get category HAND_MADE, and their field is copied even when
		// null.
		Series serie = new Series();
		if (handmadeSerie != null) {
			serie.setCreatedAt(GenericUtils.toCalendar(handmadeSerie.getDate()));
			// The mode id is first set from the specialty id and replaced below when a real mode
			// id is present.
			serie.setModeId(handmadeSerie.getSpecialtyId());
			
			// The null check is on the scheme id, but the value stored is the scheme name.
			if (handmadeSerie.getSchemeId() != null)
				serie.setScheme(handmadeSerie.getSchemeName());
		
			serie.setField(handmadeSerie.getFieldId());
			
			if (handmadeSerie.getCompetitionId() != null)
				serie.setCompetition(CompetitionType.fromId(handmadeSerie.getCompetitionId().intValue()));
			
			serie.setCategory(SerieCategoryType.HAND_MADE);
			
			if (handmadeSerie.getSpecialtyId() != null)
				serie.setSpecialty(SpecialtyType.fromInteger(handmadeSerie.getSpecialtyId()));

			if (handmadeSerie.getWeatherCode() != null) {
				ShootingSerieMeteo meteoModel = new ShootingSerieMeteo();
				meteoModel.setOpenweather_id(handmadeSerie.getWeatherCode());
				serie.setWeather(meteoModel);
			}
			
			if (handmadeSerie.getModeId() != null) {
				serie.setModeId(handmadeSerie.getModeId());
				// initializing series pulls from mode
				SpecialtyModeDescriptionModel modeDescription = RuntimeStorageManager.getInstance().getModesForModeId().get(handmadeSerie.getModeId());
				if (modeDescription != null && modeDescription.getModeDescription() != null) {
					// Requests entries 1 through size, so a description of size 3 yields pulls 1,
					// 2 and 3 from entries 1, 2 and 3.
					for(int pullNumber = 1; pullNumber <= modeDescription.getModeDescription().size(); pullNumber++) {
						Pull pull = PullFactory.createPullFromModeDescription(modeDescription.getModeDescription().get(pullNumber), pullNumber, serie);
						serie.addPull(pullNumber, pull);
					}
				}
			}
		}
		serie.initBarsData();
		return serie;
	}
}
