/*
 * Holds a discount code, and both classes are Serializable so the whole object can be written with
 * Java serialization.
 */
package eu.jalvirix.hiengage.beretta.network;

import java.io.Serializable;

public class GetDiscountCode implements Serializable {

    public Response response;
    public Boolean cached = false;

    public static class Response implements Serializable {
        public String discountCode;
    }
}
