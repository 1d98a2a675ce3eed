/*
 * Holds the reply to a note deletion, where the success flag sits inside Response rather than next
 * to error.
 */
package eu.jalvirix.hiengage.beretta.network;

public class NoteDeleteResponseModel {

    String error;
    Response response;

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
