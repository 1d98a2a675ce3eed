/*
 * Reply to deregistering notifications. Its response carries one deleted flag, which is false by
 * default.
 */
package eu.jalvirix.hiengage.beretta.model.remote.response;

public class DeregisterNotificationResponseModel extends GenericCachedResponseModel{
    public static class Response
    {
        public boolean deleted;
    }

    public Response response;
}
