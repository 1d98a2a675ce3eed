/*
 * Converts importable battery responses into ImportableSeriesBattery objects. The two public entry
 * points tag each battery as SD_LITE or IOT; they share createBattery and differ only in that tag.
 * Each battery's series are built by createSeries, which turns numbered pull entries into pulls
 * through PullFactory and then calls initBarsData. Date strings are parsed as UTC through the
 * shared GenericUtils.sdlite_format, and an unparsable date becomes null rather than failing the
 * whole conversion.
 */
package eu.jalvirix.hiengage.beretta.model.data.factory;

import eu.jalvirix.hiengage.beretta.model.data.series.ImportType;
import eu.jalvirix.hiengage.beretta.model.data.series.ImportableSeries;
import eu.jalvirix.hiengage.beretta.model.data.series.ImportableSeriesBattery;
import eu.jalvirix.hiengage.beretta.model.remote.response.sdlite.ImportableBatteriesResponseModel;
import eu.jalvirix.hiengage.beretta.utils.GenericUtils;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

public class ImportSeriesBatteryFactory {

    public static ImportableSeriesBattery createSdLiteBattery(ImportableBatteriesResponseModel.Response.ImportSeriesBatteriesResponseModel responseTavBattery){
        ImportableSeriesBattery battery;
        battery = createBattery(responseTavBattery);
        battery.setImportType(ImportType.SD_LITE);
        return battery;
    }

    public static ImportableSeriesBattery createIotBattery(ImportableBatteriesResponseModel.Response.ImportSeriesBatteriesResponseModel responsePresetBattery){
        ImportableSeriesBattery battery;
        battery = createBattery(responsePresetBattery);
        battery.setImportType(ImportType.IOT);
        return battery;
    }

    /**
     * The response itself must be non-null. Each null field is skipped, leaving the battery's own
     * default in place.
     */
    private static ImportableSeriesBattery createBattery(ImportableBatteriesResponseModel.Response.ImportSeriesBatteriesResponseModel responseTavBattery){
        ImportableSeriesBattery battery = new ImportableSeriesBattery();

        if (responseTavBattery.createdAt != null)
            battery.setCreatedAt(toCalendar(responseTavBattery.createdAt));

        if (responseTavBattery.shootingHeatId != null)
            battery.setShootingHeatId(responseTavBattery.shootingHeatId);

        if (responseTavBattery.shootingTavName != null)
            battery.setShootingTavName(responseTavBattery.shootingTavName);

        if (responseTavBattery.shootingSeries != null) {
            List<ImportableSeries> importableSeriesList = new ArrayList<>();
            for (ImportableBatteriesResponseModel.Response.ImportSeriesBatteriesResponseModel.ImportSeriesResponseModel
                    shootingSeriesResponse : responseTavBattery.shootingSeries) {
                // Series are added in response order, and a null entry still yields an empty
                // series.
                importableSeriesList.add(createSeries(shootingSeriesResponse));
            }
            battery.setShootingSeries(importableSeriesList);
        }

        return battery;
    }

    public static ImportableSeries createSeries(ImportableBatteriesResponseModel.Response.ImportSeriesBatteriesResponseModel
                                                        .ImportSeriesResponseModel importSeriesResponseModel) {
        ImportableSeries importableSeries = new ImportableSeries();

        if (importSeriesResponseModel != null) {
            // A missing date is stored as an explicit null. toCalendar is only called on non-null
            // strings because it catches nothing but ParseException.
            importableSeries.setCreatedAt(importSeriesResponseModel.createdAt != null ? toCalendar(importSeriesResponseModel.createdAt) : null);
            importableSeries.setShooterIndex(importSeriesResponseModel.shooterNumber);
            importableSeries.setSessionId(importSeriesResponseModel.shootingSerieId);
            if (importSeriesResponseModel.pulls != null) {
                for (String key : importSeriesResponseModel.pulls.keySet()) {
                    // A key such as "4" becomes pull number 4; a non-numeric key throws.
                    int pullNumber = Integer.parseInt(key);
                    importableSeries.addPull(pullNumber, PullFactory.createPullFromResponseModel(importSeriesResponseModel.pulls.get(key), pullNumber, importableSeries));
                }
            }
            importableSeries.setAlreadyImported(importSeriesResponseModel.isAlreadyImported);
        }
        // This runs after all pulls are added and also for a null response, so every returned
        // series has had initBarsData called.
        importableSeries.initBarsData();
        return importableSeries;
    }

    private static Calendar toCalendar(String date_string) {
        Calendar date = null;
        try {
            // The zone is set on the shared static formatter, so it stays UTC for any later use of
            // GenericUtils.sdlite_format.
            GenericUtils.sdlite_format.setTimeZone(TimeZone.getTimeZone("UTC"));
            date = GenericUtils.toCalendar(GenericUtils.sdlite_format.parse(date_string));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }
}
