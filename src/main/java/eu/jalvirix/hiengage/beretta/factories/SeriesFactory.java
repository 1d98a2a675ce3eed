/*
 * Builds Series models from three sources: a stored ShootingDaySerie, a GeneralSeriesResponseModel
 * response, and a HandMadeSeries entered by hand. The first two copy ids, dates, codes and
 * optional sub-objects only when present and build pulls from string-keyed pull maps through
 * PullFactory. The hand-made path instead generates pulls from the mode description cached in
 * RuntimeStorageManager. Every public builder except createSeriesCommon calls initBarsData once,
 * after the pulls and any mode description are in place.
 */
package eu.jalvirix.hiengage.beretta.factories;

import eu.jalvirix.hiengage.beretta.models.CompakSpecialtyCode;
import eu.jalvirix.hiengage.beretta.models.CompetitionType;
import eu.jalvirix.hiengage.beretta.models.HandMadeSeries;
import eu.jalvirix.hiengage.beretta.models.ModeDescriptionModel;
import eu.jalvirix.hiengage.beretta.models.SerieCategoryType;
import eu.jalvirix.hiengage.beretta.models.Series;
import eu.jalvirix.hiengage.beretta.models.ShootingDaySerie;
import eu.jalvirix.hiengage.beretta.models.ShootingSerieMeteo;
import eu.jalvirix.hiengage.beretta.models.SpecialtyModeDescriptionModel;
import eu.jalvirix.hiengage.beretta.models.SpecialtyType;
import eu.jalvirix.hiengage.beretta.network.GeneralSeriesResponseModel;
import eu.jalvirix.hiengage.beretta.utils.GenericUtils;
import eu.jalvirix.hiengage.beretta.utils.RuntimeStorageManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class SeriesFactory {

    /**
     * A null serie still returns a Series with only initBarsData applied. Nested objects (type,
     * field, competition, category, specialty) are reduced to their name, number or enum only when
     * non-null, while weather is copied as is, even when null.
     */
    public static Series createSeries(ShootingDaySerie serie) {
        Series series = new Series();
        if (serie != null) {
            series.setSessionId(serie.getId());
            series.setShooterIndex(serie.getShooterIndex());
            if (serie.getCreatedAt() != null) {
                series.setCreatedAt(toCalendar(serie.getCreatedAt()));
            }
            series.setModeId(serie.getShootingSpecialtyModeId());
            if (serie.getShootingSerieSpecialtyCodeId() != null) {
                series.setCompakSpecialtyCode(CompakSpecialtyCode.fromInteger(serie.getShootingSerieSpecialtyCodeId()));
            }
            if (serie.getShootingSerieType() != null) {
                series.setScheme(serie.getShootingSerieType().getName());
            }
            if (serie.getShootingSerieField() != null) {
                series.setField(serie.getShootingSerieField().getFieldNumber());
            }
            if (serie.getShootingSerieCompetition() != null) {
                series.setCompetition(serie.getShootingSerieCompetition().getType());
            }
            if (serie.getShootingSerieCategory() != null) {
                series.setCategory(serie.getShootingSerieCategory().getCategoryTypeEnum());
            }
            if (serie.getShootingSerieSpecialty() != null) {
                series.setSpecialty(serie.getShootingSerieSpecialty().getType());
            }
            if (serie.getSpecialtyModeDescription() != null) {
                series.setSpecialtyModeDescription(serie.getSpecialtyModeDescription());
            }
            series.setWeather(serie.getShootingSerieMeteo());
            if (serie.getPulls() != null) {
                for (String pullNumber : serie.getPulls().keySet()) {
                    // Keys are numeric strings; "7" becomes pull 7, and the created pull gets both
                    // that index and a reference back to the series. A non-numeric key throws
                    // NumberFormatException.
                    int key = Integer.parseInt(pullNumber);
                    series.addPull(key, PullFactory.createPullFromResponseModel(serie.pulls.get(pullNumber), key, series));
                }
            }
        }
        series.initBarsData();

        return series;
    }

    /**
     * Same mapping as createSeriesWithModeDescription, but no mode description is attached before
     * initBarsData.
     */
    public static Series createSeries(GeneralSeriesResponseModel.Response serieResponse) {
        Series serie = createSeriesCommon(serieResponse);
        serie.initBarsData();
        return serie;
    }

    /**
     * The description is attached between building and initBarsData; the response path never sets
     * one otherwise, unlike the ShootingDaySerie path, which copies it from the serie.
     */
    public static Series createSeriesWithModeDescription(GeneralSeriesResponseModel.Response serieResponse, SpecialtyModeDescriptionModel modeDescription) {
        Series serie = createSeriesCommon(serieResponse);
        serie.setSpecialtyModeDescription(modeDescription);
        serie.initBarsData();
        return serie;
    }

    /**
     * Leaves initBarsData to the caller, so a Series returned straight from here has its pulls but
     * initBarsData has not run on it.
     */
    public static Series createSeriesCommon(GeneralSeriesResponseModel.Response serieResponse) {
        Series serie = new Series();
        if (serieResponse != null) {
            serie.setSessionId(serieResponse.id);
            // As in the ShootingDaySerie path a missing date is skipped; a malformed date
            // leaves createdAt null after a stack trace.
            if (serieResponse.createdAt != null) {
                serie.setCreatedAt(toCalendar(serieResponse.createdAt));
            }
            serie.setShooterIndex(serieResponse.shooterIndex);
            serie.setModeId(serieResponse.shootingSpecialtyModeId);
            if (serieResponse.shootingSerieSpecialtyCodeId != null) {
                serie.setCompakSpecialtyCode(CompakSpecialtyCode.fromInteger(serieResponse.shootingSerieSpecialtyCodeId));
            }
            if (serieResponse.shootingSerieType != null) {
                serie.setScheme(serieResponse.shootingSerieType.getName());
            }
            if (serieResponse.shootingSerieField != null) {
                serie.setField(serieResponse.shootingSerieField.getFieldNumber());
            }
            if (serieResponse.shootingSerieCompetition != null) {
                serie.setCompetition(serieResponse.shootingSerieCompetition.getType());
            }
            if (serieResponse.shootingSerieCategory != null) {
                serie.setCategory(serieResponse.shootingSerieCategory.getCategoryTypeEnum());
            }
            if (serieResponse.shootingSerieSpecialty != null) {
                serie.setSpecialty(serieResponse.shootingSerieSpecialty.getType());
            }
            serie.setWeather(serieResponse.shootingSerieMeteo);
            if (serieResponse.pulls != null) {
                for (String pullNumber : serieResponse.pulls.keySet()) {
                    int key = Integer.parseInt(pullNumber);
                    serie.addPull(key, PullFactory.createPullFromResponseModel(serieResponse.pulls.get(pullNumber), key, serie));
                }
            }
        }
        return serie;
    }

    private static Calendar toCalendar(String isoDateString) {
        try {
            // A fresh formatter is built per call. The pattern requires milliseconds and a literal
            // Z, so a string without the fractional seconds fails to parse and yields null.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault());
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date d = sdf.parse(isoDateString);
            return GenericUtils.toCalendar(d);
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static Series createHandmadeSeries(HandMadeSeries item) {
        Series series = new Series();
        if (item != null) {
            series.setCreatedAt(GenericUtils.toCalendar(item.getDate()));
            // The mode id is first filled with the specialty id and is replaced further down by
            // item.getModeId() when that is non-null.
            series.setModeId(item.getSpecialtyId());
            if (item.getSchemeId() != null) {
                // The scheme name is copied only when a scheme id exists, so a name without an id
                // is dropped.
                series.setScheme(item.getSchemeName());
            }
            series.setField(item.getFieldId());
            if (item.getCompetitionId() != null) {
                series.setCompetition(CompetitionType.fromId(item.getCompetitionId().intValue()));
            }
            // Category is always HAND_MADE here, whatever the item holds.
            series.setCategory(SerieCategoryType.HAND_MADE);
            if (item.getSpecialtyId() != null) {
                series.setSpecialty(SpecialtyType.fromInteger(item.getSpecialtyId()));
            }
            if (item.getWeatherCode() != null) {
                // Only the weather code is known for a hand-made series, so a new
                // ShootingSerieMeteo carries just that id.
                ShootingSerieMeteo serieMeteo = new ShootingSerieMeteo();
                serieMeteo.setOpenweather_id(item.getWeatherCode());
                series.setWeather(serieMeteo);
            }
            if (item.getModeId() != null) {
                series.setModeId(item.getModeId());
                // Pulls are not stored on the item; they are generated from the cached description
                // for this mode id. A missing cache entry, or an entry without a description,
                // leaves the series with no pulls.
                SpecialtyModeDescriptionModel model = RuntimeStorageManager.getInstance().getModesForModeId().get(item.getModeId());
                if (model != null && model.getModeDescription() != null) {
                    // Pulls are numbered from 1 up to the description's size, and each is fetched
                    // with get(i): a description of size 3 gives pulls 1, 2 and 3 built from
                    // get(1), get(2) and get(3).
                    for (int i = 1; i <= model.getModeDescription().size(); i++) {
                        series.addPull(i, PullFactory.createPullFromModeDescription(model.getModeDescription().get(i), i, series));
                    }
                }

            }
        }

        series.initBarsData();
        return series;
    }
}
