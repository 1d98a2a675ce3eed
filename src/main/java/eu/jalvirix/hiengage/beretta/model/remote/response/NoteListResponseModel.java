/*
 * Reply carrying a list of ShootingNote entries under response.journals, with top-level error
 * text. getResponse and getJournals return null when those keys are missing.
 */
package eu.jalvirix.hiengage.beretta.model.remote.response;

import eu.jalvirix.hiengage.beretta.model.data.ShootingNote;

import java.util.List;

public class NoteListResponseModel {
	private Response response;
	private String error;

	public String getError() {
		return error;
	}

	public Response getResponse() {
		return response;
	}

	public static class Response {
		List < ShootingNote > journals;

		public List < ShootingNote > getJournals() {
			return journals;
		}
	}

}
