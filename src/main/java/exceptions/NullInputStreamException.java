/*
 * Subtype of MSANetworkingException, so a catch of that base type also catches it.
 */
package exceptions;

public class NullInputStreamException extends MSANetworkingException {

}
