/*
 * Parses the reply to a forgot-password request: a success flag, a token and an error code. The
 * error code can be mapped to a typed enum.
 */
package eu.jalvirix.hiengage.beretta.network;

public class ForgotPasswordTokenResponseModel {

    Boolean success;
    String token;
    String error;

    public Boolean isSuccess() {
        return success;
    }

    public String getError() {
        return this.error;
    }

    public String getToken() {
        return this.token;
    }

    public enum ForgotPasswordError {
        UNDEFINED_ERROR("undefined_error"),
        VALIDATION_ERROR("validation_error"),
        USER_NOT_FOUND("user_not_found");

        String message;

        ForgotPasswordError(String message) {
            this.message = message;
        }

        /**
         * Matching is case-insensitive. For example, "User_Not_Found" yields USER_NOT_FOUND, while
         * null or any unlisted code falls back to UNDEFINED_ERROR.
         */
        public static ForgotPasswordError fromString(String errorCode) {
            for (ForgotPasswordError op : ForgotPasswordError.values())  {
                if (op.message.equalsIgnoreCase(errorCode)) {
                    return op;
                }
            }

            return UNDEFINED_ERROR;
        }

        public String getMessage() {
            return message;
        }
    }

}
