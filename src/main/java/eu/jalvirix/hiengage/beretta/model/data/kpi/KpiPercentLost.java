package eu.jalvirix.hiengage.beretta.model.data.kpi;

/**
 * Used to store the data that we receive for one single KPI related to specific percentage values
 */

public class KpiPercentLost {

    /**
     * The percentages are boxed and may be null when a value was not received.
     */
    public String title;
    public Float previous_percentage;
    public Float current_percentage;
}
