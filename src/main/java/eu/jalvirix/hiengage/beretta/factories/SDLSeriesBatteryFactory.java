/*
 * Converts an SDLite battery response into an SDLiteSeriesBattery whose series become SDLiteSeries
 * with pulls built through PullFactory. createBattery copies fields only when they are present and
 * hands each shootingSeries entry to createSeries, which calls initBarsData after its pulls are
 * added. Dates go through toCalendar, which parses with the static GenericUtils.sdlite_format
 * after setting its zone to UTC.
 */
package eu.jalvirix.hiengage.beretta.factories;

import eu.jalvirix.hiengage.beretta.models.series.SDLiteSeries;
import eu.jalvirix.hiengage.beretta.models.series.SDLiteSeriesBattery;
import eu.jalvirix.hiengage.beretta.network.sdlite.SDLiteResponseModel;
import eu.jalvirix.hiengage.beretta.utils.GenericUtils;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class SDLSeriesBatteryFactory {

    /**
     * The series list is set only when shootingSeries is present, so a response without it leaves
     * the battery's series unset rather than empty.
     */
    public static SDLiteSeriesBattery createBattery(SDLiteResponseModel.Response.SDLiteBatteriesResponseModel batteryModel) {
        SDLiteSeriesBattery battery = new SDLiteSeriesBattery();

        if (batteryModel.createdAt != null) {
            battery.setCreatedAt(toCalendar(batteryModel.createdAt));
        }
        if (batteryModel.shootingHeatId != null) {
            battery.setShootingHeatId(batteryModel.shootingHeatId);
        }
        if (batteryModel.shootingTavName != null) {
            battery.setShootingTavName(batteryModel.shootingTavName);
        }
        if (batteryModel.shootingSeries != null) {
            List<SDLiteSeries> sDLiteSeriesDescription = new ArrayList<>();
            for (SDLiteResponseModel.Response.SDLiteBatteriesResponseModel.SDLiteSeriesResponseModel serie : batteryModel.shootingSeries) {
                sDLiteSeriesDescription.add(SDLSeriesBatteryFactory.createSeries(serie));
            }
            battery.setShootingSeries(sDLiteSeriesDescription);
        }

        return battery;
    }

    public static SDLiteSeries createSeries(SDLiteResponseModel.Response.SDLiteBatteriesResponseModel.SDLiteSeriesResponseModel serie) {
        SDLiteSeries series = new SDLiteSeries();
        // A null serie still gets initBarsData and is returned with no pulls or ids.
        if (serie != null) {
            // Null-checked as in createBattery; a date that fails to parse leaves
            // createdAt null.
            if (serie.createdAt != null) {
                series.setCreatedAt(toCalendar(serie.createdAt));
            }
            series.setShooterIndex(serie.shooterNumber);
            series.setSessionId(serie.shootingSerieId);
            if (serie.pulls != null) {
                for (String pullNumber : serie.pulls.keySet()) {
                    // Keys are numeric strings, e.g. "3" becomes pull 3 with a back-reference to
                    // this series; a non-numeric key throws NumberFormatException.
                    int key = Integer.parseInt(pullNumber);
                    series.addPull(key, PullFactory.createPullFromResponseModel(serie.pulls.get(pullNumber), key, series));
                }
            }
            series.setAlreadyImported(serie.isAlreadyImported);
        }
        series.initBarsData();
        return series;
    }

    private static Calendar toCalendar(String isoDateString) {
        try {
            // The zone is set on every call, so the string is always read as UTC whatever zone the
            // formatter held before.
            GenericUtils.sdlite_format.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date d = GenericUtils.sdlite_format.parse(isoDateString);
            return GenericUtils.toCalendar(d);
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }
}
