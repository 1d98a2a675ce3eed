/*
 * Holds an error string and a nested response wrapping a list of trainer notes. The fields have
 * only getters, so nothing in this class ever sets them.
 */
package eu.jalvirix.hiengage.beretta.network;

import eu.jalvirix.hiengage.beretta.models.ShootingTrainerNote;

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

    public static class Response{
        List<ShootingTrainerNote> notes;

        public List<ShootingTrainerNote> getNotes() {
            return notes;
        }
    }
}
