/*
 * Checked exception whose message always says a result callback listener is required.
 */
package networking;

public class ListenerNotDefinedException extends Exception {
    private static String MESSAGE = "Must define a callback listener for results";

    public ListenerNotDefinedException() {
        super(MESSAGE);
    }
}
