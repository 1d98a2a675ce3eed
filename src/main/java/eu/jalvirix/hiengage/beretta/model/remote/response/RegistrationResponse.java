/*
 * Holds the success flag and error code of a registration. RegistrationError turns that code into
 * a constant.
 */
package eu.jalvirix.hiengage.beretta.model.remote.response;

/**
 * Result of a registration by email or phone; the error text maps to a RegistrationError.
 */
public class RegistrationResponse {

    /**
     * False unless set, since a boolean field defaults to false.
     */
    boolean success;
    String error;

    public boolean isSuccessful() {
        return success;
    }

    public String getError() {
        return error;
    }

    public enum RegistrationError {
        UNDEFINED_ERROR("undefined_error"),
        VALIDATION_ERROR("validation_error"),
        USER_FOUND_WITH_THIS_EMAIL("user_found_with_this_email"),
        USER_FOUND_WITH_THIS_PHONE_NUMBER("user_found_with_this_phone_number");

        String message;

        RegistrationError(String message) {
            this.message = message;
        }

        /**
         * Compares the text with each constant's code, ignoring case, so "Validation_Error" gives
         * VALIDATION_ERROR. Null or unknown text falls back to UNDEFINED_ERROR.
         */
        public static RegistrationError fromString(String text) {
            for (RegistrationError error : RegistrationError.values()) {
                if (error.message.equalsIgnoreCase(text)) {
                    return error;
                }
            }
            return UNDEFINED_ERROR;
        }

        public String getMessage() {
            return message;
        }
    }
}
