package eu.jalvirix.hiengage.beretta.network.kpi;

/**
 * Loss percentage for one platform number.
 */
public class KpiRotationResponseModel {
    public Integer platform;
    public Float lost_percentage;
}
