/*
 * Parses a file-download reply that holds a file value, its filename and an error string. cached
 * defaults to false.
 */
package eu.jalvirix.hiengage.beretta.network;

public class DownloadFileResponseModel {

    String error;
    Response response;
    public Boolean cached = false;

    public String getError() {
        return this.error;
    }

    public Response getResponse() {
        return this.response;
    }

    public class Response {
        public String file;
        public String filename;
    }
}
