/*
 * Checked exception that carries only a message supplied by the caller.
 */
package exceptions;

public class LayoutIsNotInitializedException extends Exception {

    public LayoutIsNotInitializedException(String msg) {
        super(msg);
    }
}
