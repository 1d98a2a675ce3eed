/*
 * Holds an event's push-notification and starred flags, as nullable Booleans, plus the inherited
 * cached, success and error state.
 */
package eu.jalvirix.hiengage.beretta.model.remote.response;

public class EventPreferredResponseModel extends GenericCachedResponseModel {

    public Response response;

    public Response getResponse() {
        return response;
    }

    public class Response{
        public Boolean pushNotifications;
        public Boolean starred;
    }

}
