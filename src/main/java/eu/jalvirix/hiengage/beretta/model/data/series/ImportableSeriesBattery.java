/*
 * Groups the importable series of one shooting heat with its TAV name, creation time and import
 * type. Apart from setImportType, the getters and setters only store and return their fields;
 * setImportType also pushes the type down to every contained series.
 */
package eu.jalvirix.hiengage.beretta.model.data.series;

import java.util.Calendar;
import java.util.List;

public class ImportableSeriesBattery {

    private Long shootingHeatId;
    private String shootingTavName;
    private Calendar createdAt;
    private List<ImportableSeries> shootingSeries;
    private ImportType importType;

    public Long getShootingHeatId() {
        return shootingHeatId;
    }

    public void setShootingHeatId(Long shootingHeatId) {
        this.shootingHeatId = shootingHeatId;
    }

    public String getShootingTavName() {
        return shootingTavName;
    }

    public void setShootingTavName(String shootingTavName) {
        this.shootingTavName = shootingTavName;
    }

    public Calendar getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Calendar createdAt) {
        this.createdAt = createdAt;
    }

    public List<ImportableSeries> getShootingSeries() {
        return shootingSeries;
    }

    public void setShootingSeries(List<ImportableSeries> shootingSeries) {
        this.shootingSeries = shootingSeries;
    }

    public ImportType getImportType() {
        return importType;
    }

    /**
     * setShootingSeries must be called first, since the loop dereferences the series list; series
     * added to the list later do not receive the type.
     */
    public void setImportType(ImportType importType) {
        this.importType = importType;
        for (ImportableSeries importableSeries : shootingSeries)
            importableSeries.setImportType(importType);
    }
}
