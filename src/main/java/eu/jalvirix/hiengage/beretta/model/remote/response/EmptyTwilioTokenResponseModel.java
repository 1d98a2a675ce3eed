/*
 * Adds no members and only gives TwilioTokenResponseModel a distinct subtype.
 */
package eu.jalvirix.hiengage.beretta.model.remote.response;

public class EmptyTwilioTokenResponseModel extends TwilioTokenResponseModel {

}
