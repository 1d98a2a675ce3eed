/*
 * Message-less APIException subtype, told apart from others only by its type.
 */
package eu.jalvirix.hiengage.beretta.network.APIExceptions;

public class CardAlreadyAssociatedException extends APIException{
    public CardAlreadyAssociatedException() {
        super();
    }
}
