/*
 * Holds the outcome of an account request: a response with the user, card and tag lists and a
 * discount code, or an error string, plus a cached flag. Getters return the fields unchanged, so
 * any of them may be null.
 */
package eu.jalvirix.hiengage.beretta.network;

import eu.jalvirix.hiengage.beretta.models.Card;
import eu.jalvirix.hiengage.beretta.models.Shooter;

import java.util.List;

public class AccountInfoModel {
    Response response;
    String error;
    boolean cached;

    public Response getResponse() {
        return response;
    }

    public String getError() {
        return error;
    }

    public boolean isCached() {
        return cached;
    }

    public static class Response {
        Shooter user;
        List<Card> cards;
        /**
         * Tags use the same Card type as cards.
         */
        List<Card> tags;
        String discount_code;

        public List<Card> getTags() {
            return tags;
        }

        public List<Card> getCards() {
            return cards;
        }

        public Shooter getUser() {
            return user;
        }

        public String getDiscountCode() {
            return discount_code;
        }

        /**
         * The only mutator in the class; its name does not match the getter getDiscountCode.
         */
        public void setDiscount_code(String discount_code) {
            this.discount_code = discount_code;
        }
    }
}
