/*
 * Checked exception whose single constructor passes a message to Exception.
 */
package exceptions;

public class LoginFailedException extends Exception {
    public LoginFailedException(String msg) {
        super(msg);
    }
}
