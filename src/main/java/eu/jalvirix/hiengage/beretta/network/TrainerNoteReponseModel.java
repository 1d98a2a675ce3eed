/*
 * Holds an error string and a nested response wrapping one trainer note. The fields have only
 * getters, so this class never sets them itself.
 */
package eu.jalvirix.hiengage.beretta.network;

import eu.jalvirix.hiengage.beretta.models.ShootingTrainerNote;

public class TrainerNoteReponseModel {
    String error;
    TrainerNoteReponseModel.Response response;

    public String getError() {
        return error;
    }

    public TrainerNoteReponseModel.Response getResponse() {
        return response;
    }

    public static class Response{
        ShootingTrainerNote note;

        public ShootingTrainerNote getNote() {
            return note;
        }
    }
}
