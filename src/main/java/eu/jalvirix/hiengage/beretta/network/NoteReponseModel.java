/*
 * Holds the reply for a single note: an error text, or a Response whose journal field carries one
 * ShootingNote.
 */
package eu.jalvirix.hiengage.beretta.network;

import eu.jalvirix.hiengage.beretta.models.ShootingNote;

public class NoteReponseModel {

    String error;
    Response response;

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
