package eu.jalvirix.hiengage.beretta.model.remote.response;

/**
 * Cached response that carries only the discipline data of one specialty.
 */
public class SpecialtyPAResponseModel extends GenericCachedResponseModel {
    Response response;

    public Response getResponse() {
        return response;
    }

    /**
     * This class is used to create an response server response.
     */
    public static class Response {
        /**
         * May be null; the getter adds no default.
         */
        ActivityResponseModel.DisciplineResponseModel specialty;

        public ActivityResponseModel.DisciplineResponseModel getSpecialty() {
            return specialty;
        }
    }
}
