/*
 * Reply carrying one ShootingNote under response.journal, with top-level error text; the getters
 * return null for missing keys.
 */
package eu.jalvirix.hiengage.beretta.model.remote.response;

import eu.jalvirix.hiengage.beretta.model.data.ShootingNote;

public class NoteReponseModel {
	Response response;
	String error;

	public String getError() {
		return error;
	}

	public Response getResponse() {
		return response;
	}

	public static class Response {
		ShootingNote journal;

		public ShootingNote getJournal() {
			return journal;
		}
	}
}
