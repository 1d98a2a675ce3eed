/*
 * Public-field holder for KPI detail values: last and current percentages, a configuration count,
 * and direction, degree and height labels.
 */
package eu.jalvirix.hiengage.beretta.model.data.kpi;

public class KpiDetails {

    public Float lastPercentage;
    public Float currentPercentage;
    public Integer configCount;
    public String direction;
    public String degreeLabel;
    public String heightLabel;
}
