/*
 * Base reply shape with a success flag and an error text, plus ResponseError, which maps an error
 * text to a constant.
 */
package eu.jalvirix.hiengage.beretta.network;

public class GenericResponseModel {

    Boolean success;
    String error;


    /**
     * Returns the boxed Boolean, so the result is null when the reply had no success value, and
     * unboxing it in a condition would then throw.
     */
    public Boolean isSuccess() {
        return success;
    }


    public String getError() {
        return error;
    }

    public enum ResponseError {
        /**
         * Error messages
         */
        UNDEFINED_ERROR("undefined_error"),
        GENERIC_ERROR("generic_error"),
        CODE_ALREADY_USED("code_already_used"),
        CODE_NOT_FOUND("code_not_found"),
        MISSING_DATA("missing_data"),
        SHOOTER_ALREADY_TRAINER("shooter_already_trainer"),
        USER_NOT_FOUND("user_not_found"),
        USER_ALREADY_TRAINED("user_already_trained"),
        FEATURE_ALREADY_UNLOCKED("feature_already_unlocked"),
        NOTHING_TO_UPDATE("nothing_to_update"),
        TYPE_NOT_SUPPORTED("type_not_supported");

        String message;

        ResponseError(String message) {
            this.message = message;
        }

        /**
         * Does a case-insensitive linear scan over the messages, so "Code_Not_Found" yields
         * CODE_NOT_FOUND. Null or any unknown text falls through to UNDEFINED_ERROR, so the method
         * never returns null.
         */
        public static ResponseError fromString(String s) {
            for (ResponseError pullResult : values()) {
                if (pullResult.message.equalsIgnoreCase(s))
                    return pullResult;
            }

            return UNDEFINED_ERROR;
        }

        public String getMessage() {
            return message;
        }
    }
}
