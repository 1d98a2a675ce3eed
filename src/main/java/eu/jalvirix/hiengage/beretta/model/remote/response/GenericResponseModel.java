/*
 * Base for server replies: an error string plus a success flag. ResponseError maps error strings
 * to enum constants, and emitException turns an error string into the matching APIException
 * subclass. Subclasses add their own payload fields and inherit these accessors.
 */
package eu.jalvirix.hiengage.beretta.model.remote.response;

import eu.jalvirix.hiengage.beretta.model.remote.APIExceptions.APIException;
import eu.jalvirix.hiengage.beretta.model.remote.APIExceptions.CardAlreadyAssociatedException;
import eu.jalvirix.hiengage.beretta.model.remote.APIExceptions.CodeNotFoundException;
import eu.jalvirix.hiengage.beretta.model.remote.APIExceptions.FeatureAlreadyUnlockedException;
import eu.jalvirix.hiengage.beretta.model.remote.APIExceptions.GeneralException;
import eu.jalvirix.hiengage.beretta.model.remote.APIExceptions.InvalidAssociationCodeException;
import eu.jalvirix.hiengage.beretta.model.remote.APIExceptions.InvalidSecurityCodeException;
import eu.jalvirix.hiengage.beretta.model.remote.APIExceptions.MissingDataException;
import eu.jalvirix.hiengage.beretta.model.remote.APIExceptions.NothingToUpdateException;
import eu.jalvirix.hiengage.beretta.model.remote.APIExceptions.ShooterAlreadyTrainerException;
import eu.jalvirix.hiengage.beretta.model.remote.APIExceptions.TooManyImportedSessionsTodayException;
import eu.jalvirix.hiengage.beretta.model.remote.APIExceptions.TypeNotSupportedException;
import eu.jalvirix.hiengage.beretta.model.remote.APIExceptions.UserAlreadyTrainerException;
import eu.jalvirix.hiengage.beretta.model.remote.APIExceptions.UserFoundException;
import eu.jalvirix.hiengage.beretta.model.remote.APIExceptions.UserNotFoundException;

public class GenericResponseModel {

    String error;
    Boolean success;

    public Boolean isSuccess() {
        // A missing success field counts as success: null and true both give true, and only an
        // explicit false yields false.
        return success == null || success;
    }

    public String getError() {
        return error;
    }

    /**
     * Error codes the server can report; each constant holds the lower-case string it is matched
     * by.
     */
    public enum ResponseError {
        UNDEFINED_ERROR("undefined_error"),

        GENERIC_ERROR("generic_error"),
        CODE_ALREADY_USED("code_already_used"),
        CODE_NOT_FOUND("code_not_found"),
        MISSING_DATA("missing_data"),
        SHOOTER_ALREADY_TRAINER("shooter_already_trainer"),
        USER_NOT_FOUND("user_not_found"),
        /**
         * Several messages differ from the constant names, such as user_found_error here, so
         * lookups must go through fromString rather than valueOf.
         */
        USER_FOUND("user_found_error"),
        ZONE_ASSOCIATED_TO_SERIES("zone_associated_to_serie"),
        USER_ALREADY_TRAINED("user_already_trained"),
        FEATURE_ALREADY_UNLOCKED("feature_already_unlocked"),
        INVALID_SECURITY_CODE("invalid_security_code"),
        INVALID_CODE("invalid_code"),
        CARD_ALREADY_ASSOCIATED("card_already_associated"),
        NOTHING_TO_UPDATE("nothing_to_update"),
        TOO_MANY_IMPORTS("too_many_imports"),
        TYPE_NOT_SUPPORTED("type_not_supported");


        /**
         * Final and set once per constant, holding the exact string that fromString matches
         * against.
         */
        final String message;

        ResponseError(String message) {
            this.message = message;
        }

        /**
         * Scans every constant case-insensitively, e.g. "Missing_Data" yields MISSING_DATA. Null
         * or any unmatched string yields UNDEFINED_ERROR, never null.
         */
        public static ResponseError fromString(String string) {
            for (ResponseError value : ResponseError.values()) {
                if (value.message.equalsIgnoreCase(string))
                    return value;
            }
            return UNDEFINED_ERROR;
        }

        public String getMessage() {
            return message;
        }

        /**
         * Builds and returns the exception without throwing it, leaving the throw to the caller. A
         * null error skips the lookup and gives GeneralException; otherwise fromString picks the
         * case, e.g. "too_many_imports" gives TooManyImportedSessionsTodayException.
         */
        public static APIException emitException(String error) {
            if (error == null) {
                return new GeneralException();
            }
            switch (ResponseError.fromString(error)) {
                // Both code errors share one exception type, so callers cannot tell them apart.
                case CODE_ALREADY_USED:
                case INVALID_CODE:
                    return new InvalidAssociationCodeException();
                case CODE_NOT_FOUND:
                    return new CodeNotFoundException();
                case MISSING_DATA:
                    return new MissingDataException();
                case SHOOTER_ALREADY_TRAINER:
                    return new ShooterAlreadyTrainerException();
                case USER_NOT_FOUND:
                    return new UserNotFoundException();
                case USER_FOUND:
                    return new UserFoundException();
                case ZONE_ASSOCIATED_TO_SERIES:
                case USER_ALREADY_TRAINED:
                    return new UserAlreadyTrainerException();
                case FEATURE_ALREADY_UNLOCKED:
                    return new FeatureAlreadyUnlockedException();
                case INVALID_SECURITY_CODE:
                    return new InvalidSecurityCodeException();
                case CARD_ALREADY_ASSOCIATED:
                    return new CardAlreadyAssociatedException();
                case NOTHING_TO_UPDATE:
                    return new NothingToUpdateException();
                case TOO_MANY_IMPORTS:
                    return new TooManyImportedSessionsTodayException();
                case TYPE_NOT_SUPPORTED:
                    return new TypeNotSupportedException();
                // Reached by UNDEFINED_ERROR, which covers every unrecognised string, and by
                // GENERIC_ERROR; both give GeneralException.
                default:
                    return new GeneralException();
            }
        }

    }

}
