/*
 * Wraps a single-note response: getError gives the error string and getResponse a Response holding
 * one ShootingTrainerNote, each null when absent.
 */
package eu.jalvirix.hiengage.beretta.model.remote.response;

import eu.jalvirix.hiengage.beretta.model.data.ShootingTrainerNote;

public class TrainerNoteReponseModel {
    String error;
    Response response;

    public String getError() {
        return error;
    }

    public Response getResponse() {
        return response;
    }

    public static class Response {
        ShootingTrainerNote note;

        public ShootingTrainerNote getNote() {
            return note;
        }
    }
}
