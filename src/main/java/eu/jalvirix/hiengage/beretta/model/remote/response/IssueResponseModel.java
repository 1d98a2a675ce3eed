/*
 * Wraps an Issue payload with a success flag and error text. Each field carries @Expose, so a Gson
 * instance set to honour only exposed fields still fills them.
 */
package eu.jalvirix.hiengage.beretta.model.remote.response;

import com.google.gson.annotations.Expose;

import eu.jalvirix.hiengage.beretta.model.data.Issue;

public class IssueResponseModel {
	@Expose
	Boolean success;

	@Expose
	Issue response;

	@Expose
	String error;

	public Boolean isSuccess() {
		return success;
	}

	public Issue getResponse() {
		return response;
	}

	public String getError() {
		return error;
	}
}
