/*
 * Parses the reply holding an event's starred and push-notification flags. The error field comes
 * from GenericResponseModel, and cached defaults to false.
 */
package eu.jalvirix.hiengage.beretta.network;

public class EventPreferredResponseModel extends GenericResponseModel {

    public Response response;
    public Boolean cached = false;

    public String getError() { return error; }
    public Response getResponse() { return response; }

    public class Response {
        public Boolean starred;
        public Boolean pushNotifications;
    }


}
