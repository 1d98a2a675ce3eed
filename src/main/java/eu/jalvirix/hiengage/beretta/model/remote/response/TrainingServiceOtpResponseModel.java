/*
 * Read-only holder of a user id and an otp string, on top of the generic response fields.
 */
package eu.jalvirix.hiengage.beretta.model.remote.response;

public class TrainingServiceOtpResponseModel extends GenericResponseModel{
    private Long userId;
    private String otp;

    public String getOtp() {
        return otp;
    }

    public Long getUserId() {
        return userId;
    }
}
