/*
 * Reply to notification registration, carrying one sid string.
 */
package eu.jalvirix.hiengage.beretta.model.remote.response;

public class RegisterForNotificationModel extends GenericCachedResponseModel {

	public class Response {
		public String sid;
	}

	public Response response;

}
