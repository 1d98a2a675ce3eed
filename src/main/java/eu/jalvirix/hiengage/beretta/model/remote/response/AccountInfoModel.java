/*
 * Wraps account data in a subclass of the cached response base. The nested Response holds the
 * user, lists of cards and tags, and a discount code, all read through getters.
 */
package eu.jalvirix.hiengage.beretta.model.remote.response;

import eu.jalvirix.hiengage.beretta.model.data.Card;
import eu.jalvirix.hiengage.beretta.model.data.Shooter;

import java.util.List;

public class AccountInfoModel extends GenericCachedResponseModel {

    Response response;

    public Response getResponse() {
        return response;
    }

    public static class Response {
        List<Card> cards;
        List<Card> tags;
        Shooter user;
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
         * This is Response's only setter, so the discount code is its one field changeable through
         * a method.
         */
        public void setDiscount_code(String discount_code) {
            this.discount_code = discount_code;
        }
    }
}
