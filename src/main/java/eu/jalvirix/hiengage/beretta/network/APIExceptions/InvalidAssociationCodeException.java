/*
 * Message-less APIException subtype, distinguished from its siblings only by class.
 */
package eu.jalvirix.hiengage.beretta.network.APIExceptions;

public class InvalidAssociationCodeException extends APIException{
    public InvalidAssociationCodeException() {
        super();
    }
}
