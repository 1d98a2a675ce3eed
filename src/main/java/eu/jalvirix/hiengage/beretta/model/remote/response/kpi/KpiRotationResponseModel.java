/*
 * Pairs a platform number with its lost percentage, one entry in a platform KPI list.
 */
package eu.jalvirix.hiengage.beretta.model.remote.response.kpi;

public class KpiRotationResponseModel {
    public Integer platform;
    public Float lost_percentage;
}
