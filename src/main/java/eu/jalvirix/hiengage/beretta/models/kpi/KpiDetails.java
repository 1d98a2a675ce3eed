/*
 * Public-field holder for KPI values: a configuration count, current and last percentages, a
 * direction and two labels.
 */
package eu.jalvirix.hiengage.beretta.models.kpi;

public class KpiDetails
{
    public Integer configCount;

    public Float currentPercentage;

    public Float lastPercentage;

    public String direction;

    public String heightLabel;

    public String degreeLabel;
}
