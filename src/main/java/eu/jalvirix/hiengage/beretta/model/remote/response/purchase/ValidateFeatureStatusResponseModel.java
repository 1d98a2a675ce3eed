/*
 * Plain holder for a feature's status and tier strings, either of which may be null.
 */
package eu.jalvirix.hiengage.beretta.model.remote.response.purchase;

public class ValidateFeatureStatusResponseModel {

	public String status;
	public String tier;

}
