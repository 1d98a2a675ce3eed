package eu.jalvirix.hiengage.beretta.model.remote.response;

import java.io.Serializable;

/**
 * The Response class is Serializable, so this object can be Java-serialized with a non-null response.
 */
public class GetDiscountCode extends GenericCachedResponseModel implements Serializable {
    public Response response;

    public static class Response implements Serializable {
        public String discountCode;
    }
}
