/*
 * Tier and status of one feature, both kept as plain strings.
 */
package eu.jalvirix.hiengage.beretta.network.purchase;

public class ValidateFeatureStatusResponseModel {
    public String tier;
    public String status;
}
