/*
 * One lost-percentage entry for a shot number; both boxed fields may be null.
 */
package eu.jalvirix.hiengage.beretta.network.kpi;

public class KpiAttemptResponseModel {
    public Integer shot_number;
    public Float lost_percentage;
}
