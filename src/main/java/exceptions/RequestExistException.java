/*
 * Another MSANetworkingException subtype, adding no fields or constructors of its own.
 */
package exceptions;

public class RequestExistException extends MSANetworkingException {
}
