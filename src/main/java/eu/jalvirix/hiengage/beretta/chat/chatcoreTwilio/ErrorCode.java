/*
 * Holds two named integer error-code constants.
 */
package eu.jalvirix.hiengage.beretta.chat.chatcoreTwilio;

public class ErrorCode {

	public static final int MEMBER_ALREADY_EXISTS = 50404;
	public static final int USER_NOT_AUTHORIZED_FOR_COMMAND = 50107;
}
