package eu.jalvirix.hiengage.beretta.model.remote.response;

import java.io.Serializable;

/**
 * The Response class is not Serializable, so Java-serializing this object with a non-null response
 * throws NotSerializableException.
 */
public class GetDiscountCode extends GenericCachedResponseModel implements Serializable {
    public Response response;

    public static class Response {
        public String discountCode;
    }
}
