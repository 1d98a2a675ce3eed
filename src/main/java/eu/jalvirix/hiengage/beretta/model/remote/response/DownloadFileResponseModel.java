/*
 * Reply carrying a file as a filename and a file string. getResponse may return null.
 */
package eu.jalvirix.hiengage.beretta.model.remote.response;

public class DownloadFileResponseModel extends GenericCachedResponseModel {
    Response response;

    public Response getResponse() {
        return response;
    }

    public class Response {
        public String filename;
        public String file;
    }
}
