/*
 * A TwilioTokenResponseModel subtype that adds no fields or behavior of its own.
 */
package eu.jalvirix.hiengage.beretta.network;

public class EmptyTwilioTokenResponseModel extends TwilioTokenResponseModel {
}
