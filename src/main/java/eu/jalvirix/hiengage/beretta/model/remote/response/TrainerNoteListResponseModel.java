/*
 * Wraps a response that carries either an error string or a Response holding a list of
 * ShootingTrainerNote objects; each getter returns null when its part is absent.
 */
package eu.jalvirix.hiengage.beretta.model.remote.response;

import eu.jalvirix.hiengage.beretta.model.data.ShootingTrainerNote;

import java.util.List;

public class TrainerNoteListResponseModel {

    private String error;

    private Response response;

    public String getError() {
        return error;
    }

    public Response getResponse() {
        return response;
    }

    public static class Response {
        List<ShootingTrainerNote> notes;

        public List<ShootingTrainerNote> getNotes() {
            return notes;
        }
    }
}
