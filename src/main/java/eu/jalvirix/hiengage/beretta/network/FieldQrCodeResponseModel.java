/*
 * Parses the reply to a field QR code request: the decoded FieldQrCode, a success flag and an
 * error code. The error code string can be mapped to a typed enum.
 */
package eu.jalvirix.hiengage.beretta.network;

import eu.jalvirix.hiengage.beretta.models.FieldQrCode;

public class FieldQrCodeResponseModel {


    Boolean success;
    FieldQrCode response;

    String error;

    public Boolean isSuccess() {
        return success;
    }

    public FieldQrCode getResponse() {
        return response;
    }

    public String getError() {
        return this.error;
    }

    public enum FieldQrCodeError {
        UNDEFINED_ERROR("undefined_error"),
        GENERIC_ERROR("generic_error"),
        INVALID_QR_CODE("invalid_qr_code");

        String message;

        FieldQrCodeError(String message) {
            this.message = message;
        }

        /**
         * Matching is case-insensitive. For example, "INVALID_QR_CODE" yields INVALID_QR_CODE,
         * while a null or unknown code matches nothing and yields UNDEFINED_ERROR.
         */
        public static FieldQrCodeError fromString(String errorCode) {
            for (FieldQrCodeError op : FieldQrCodeError.values())  {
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
