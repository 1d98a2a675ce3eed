/*
 * Reply stating whether terms and privacy were accepted, with error text and a cached flag that
 * defaults to false when absent.
 */
package eu.jalvirix.hiengage.beretta.model.remote.response;

public class PrivacyPolicyResponseModel {

	static public class Response {
		public Boolean termsAndPrivacyAccepted;
	}

	Response response;
	String error;
	boolean cached;

	public Response getResponse() {
		return response;
	}

	public String getError() {
		return error;
	}

	public boolean isCached() {
		return cached;
	}
}
