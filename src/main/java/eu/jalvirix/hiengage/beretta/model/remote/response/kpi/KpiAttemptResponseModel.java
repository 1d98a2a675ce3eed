/*
 * Pairs a shot number with its lost percentage, one entry in a KPI attempts list.
 */
package eu.jalvirix.hiengage.beretta.model.remote.response.kpi;

public class KpiAttemptResponseModel {
    public Integer shot_number;
    public Float lost_percentage;
}
