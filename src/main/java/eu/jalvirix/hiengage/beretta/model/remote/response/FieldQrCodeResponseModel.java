/*
 * Holds the result of a field QR code request: a success flag, an error string and a FieldQrCode
 * payload, with FieldQrCodeError mapping the error string to an enum.
 */
package eu.jalvirix.hiengage.beretta.model.remote.response;

import eu.jalvirix.hiengage.beretta.model.data.FieldQrCode;

public class FieldQrCodeResponseModel {

    String error;
    Boolean success;
    FieldQrCode response;

    public Boolean isSuccess() {
        return success;
    }

    public FieldQrCode getResponse() {
        return response;
    }

    public String getError() {
        return error;
    }

    public enum FieldQrCodeError {
        UNDEFINED_ERROR("undefined_error"),
        GENERIC_ERROR("generic_error"),
        INVALID_QR_CODE("invalid_qr_code");

        String message;

        FieldQrCodeError (String s) {
            message = s;
        }

        /**
         * Matches each message case-insensitively, e.g. "Invalid_QR_Code" gives INVALID_QR_CODE;
         * null or unknown strings give UNDEFINED_ERROR.
         */
        public static FieldQrCodeError fromString(String s) {
            for (FieldQrCodeError obj : values()) {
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
