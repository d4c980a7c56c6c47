/*
 * Checked exception with no fields and no message of its own.
 */
package exceptions;

public class NoSuchUrlException extends Exception {

}
