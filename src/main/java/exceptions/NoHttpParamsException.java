/*
 * Checked exception that carries a caller-supplied message and nothing else.
 */
package exceptions;

public class NoHttpParamsException extends Exception {
    public NoHttpParamsException(String msg){
        super(msg);
    }
}
