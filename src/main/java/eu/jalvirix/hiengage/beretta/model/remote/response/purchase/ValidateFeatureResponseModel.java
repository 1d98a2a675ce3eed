/*
 * Extends the shared cached-response base with a body that wraps one feature validation result;
 * nothing is preset, so response stays null unless parsing fills it.
 */
package eu.jalvirix.hiengage.beretta.model.remote.response.purchase;

import eu.jalvirix.hiengage.beretta.model.remote.response.GenericCachedResponseModel;

public class ValidateFeatureResponseModel extends GenericCachedResponseModel {

	public class Response {
		public ValidateFeatureStatusResponseModel feature;
	}

	Response response;

	public Response getResponse() {
		return response;
	}
}
