/*
 * Parses the reply to a notification deregistration, which contains an error string and a deleted
 * flag. cached defaults to false.
 */
package eu.jalvirix.hiengage.beretta.network;

public class DeregisterNotificationResponseModel {
    public String error;
    public Response response;
    public boolean cached = false;

    public String getError() {  return error;   }

    public static class Response {
        public boolean deleted;
    }

}
