/*
 * Reply to a note delete: the success flag sits inside the nested response object, while error is
 * at the top level.
 */
package eu.jalvirix.hiengage.beretta.model.remote.response;

public class NoteDeleteResponseModel {
	Response response;
	String error;

	public Response getResponse() {
		return response;
	}

	public String getError() {
		return error;
	}

	public static class Response {
		Boolean success;

		public Boolean getSuccess() {
			return success;
		}
	}
}
