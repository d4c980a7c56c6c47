/*
 * Checked exception with no message; NullInputStreamException and RequestExistException extend it.
 */
package exceptions;

public class MSANetworkingException extends Exception {

}
