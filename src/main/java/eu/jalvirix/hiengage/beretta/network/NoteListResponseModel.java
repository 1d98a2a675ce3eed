/*
 * Holds a list of ShootingNote entries under the key journals, together with an error text. The
 * fields are private and read only through getters.
 */
package eu.jalvirix.hiengage.beretta.network;

import eu.jalvirix.hiengage.beretta.models.ShootingNote;

import java.util.List;

public class NoteListResponseModel {
    private String error;
    private Response response;

    public String getError() {
        return error;
    }

    public Response getResponse() {
        return response;
    }

    public static class Response {
        List<ShootingNote> journals;

        public List<ShootingNote> getJournals() {
            return journals;
        }
    }
}
