/*
 * Carries the outcome of an authentication or token refresh call: auth token, refresh token,
 * success flag and error text. It can be written to and read from a Parcel. The fields are
 * package-private with no setters; among the members shown, only the Parcel constructor assigns
 * them. The nested enum maps error strings to constants.
 */
package eu.jalvirix.hiengage.beretta.auth;

import android.os.Parcel;
import android.os.Parcelable;

public class AuthResponse implements Parcelable {


    public static final Creator<AuthResponse> CREATOR = new Creator<AuthResponse>() {
        @Override
        public AuthResponse createFromParcel(Parcel in) {
            return new AuthResponse(in);
        }

        @Override
        public AuthResponse[] newArray(int size) {
            return new AuthResponse[size];
        }
    };
    String token;
    String refreshToken;
    boolean success;
    String error;


    public AuthResponse() {
    }

    public boolean isSuccess() {
        return success;
    }

    public String getError() {
        return error;
    }

    public String getAuthToken() {
        return token;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // The write order must match the read order in the Parcel constructor: token,
        // refreshToken, success byte, error.
        dest.writeString(this.token);
        dest.writeString(this.refreshToken);
        // The boolean travels as one byte, 1 or 0, and any non-zero byte reads back as true.
        dest.writeByte(this.success ? (byte) 1 : (byte) 0);
        dest.writeString(this.error);
    }

    protected AuthResponse(Parcel in) {

        this.token = in.readString();
        this.refreshToken = in.readString();
        this.success = in.readByte() != 0;
        this.error = in.readString();
    }

    public enum AuthenticationError {
        UNDEFINED_ERROR("undefined_error"),
        WRONG_AUTHENTICATION_DATA("wrong_authentication_data"),
        VALIDATION_ERROR("validation_error"),
        USERT_TO_CONFIRM("user_to_confirm"),
        PASSWORD_MISMATCH("password_mismatch"),
        AUTHENTICATION_FAILED("authentication_failed"),
        USER_NOT_FOUND("user_not_found");

        String message;

        AuthenticationError(String message) {
            this.message = message;
        }

        /**
         * Case-insensitive lookup by message, so "USER_NOT_FOUND" gives USER_NOT_FOUND. Null or
         * unknown text gives UNDEFINED_ERROR.
         */
        public static AuthenticationError fromString(String text) {
            for (AuthenticationError we : AuthenticationError.values()) {
                if (we.message.equalsIgnoreCase(text)) {
                    return we;
                }
            }
            return UNDEFINED_ERROR;
        }

        public String getMessage() {
            return message;
        }
    }
}
