/*
 * Holds the reply to a forgot-password request: a success flag, an error string and a token, with
 * ForgotPasswordError mapping the error string to an enum.
 */
package eu.jalvirix.hiengage.beretta.model.remote.response;

public class ForgotPasswordTokenResponseModel {
    String error;
    Boolean success;
    String token;

    public Boolean isSuccess() {
        return success;
    }

    public String getError() {
        return error;
    }

    public String getToken() {
        return token;
    }

    public enum ForgotPasswordError {
        UNDEFINED_ERROR("undefined_error"),
        VALIDATION_ERROR("validation_error"),
        USER_NOT_FOUND("user_not_found");
        String message;

        ForgotPasswordError (String s) {
            message = s;
        }

        /**
         * Matches each message case-insensitively, e.g. "USER_NOT_FOUND" gives USER_NOT_FOUND;
         * null or unknown strings give UNDEFINED_ERROR, never null.
         */
        public static ForgotPasswordError fromString(String s) {
            for (ForgotPasswordError obj : values()) {
                if (obj.message.equalsIgnoreCase(s)) {
                    return obj;
                }
            }
            return UNDEFINED_ERROR;
        }

        public String getMessage() {
            return message;
        }
    }
}
