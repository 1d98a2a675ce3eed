/*
 * Public-field holder pairing a title with its current and previous percentages.
 */
package eu.jalvirix.hiengage.beretta.models.kpi;

public class KpiPercentLost
{
    public String title;

    public Float current_percentage;

    public Float previous_percentage;
}
