/*
 * Wraps a specialty response: an error string, a Response holding one
 * ActivityResponseModel.DisciplineResponseModel, and a cached flag. Getters return fields
 * unchanged, so they may be null.
 */
package eu.jalvirix.hiengage.beretta.network;

public class SpecialtyPAResponseModel {
    String error;
    Response response;
    public Boolean cached = false;

    public String getError() {
        return error;
    }

    public Response getResponse() {
        return response;
    }

    public static class Response {
        ActivityResponseModel.DisciplineResponseModel specialty;

        public ActivityResponseModel.DisciplineResponseModel getSpecialty() {
            return specialty;
        }
    }
}
