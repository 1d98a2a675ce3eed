/*
 * Holds the reply to an issue request: a success flag, the Issue and an error text, each marked
 * @Expose and read through getters.
 */
package eu.jalvirix.hiengage.beretta.network;

import com.google.gson.annotations.Expose;

import eu.jalvirix.hiengage.beretta.models.Issue;

public class IssueResponseModel {

    @Expose
    Boolean success;
    @Expose
    Issue response;
    @Expose
    String error;

    public Boolean isSuccess() {
        return success;
    }

    public Issue getResponse() {
        return response;
    }

    public String getError() {
        return error;
    }
}
