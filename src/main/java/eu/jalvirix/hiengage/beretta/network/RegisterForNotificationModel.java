/*
 * Holds a notification registration reply: public error, cached flag and a Response carrying an
 * sid string.
 */
package eu.jalvirix.hiengage.beretta.network;

public class RegisterForNotificationModel {


    public String error;
    public Response response;
    public boolean cached = false;

    public String getError() {    return error;
    }

    public class Response {
    public String sid;
    }
}
