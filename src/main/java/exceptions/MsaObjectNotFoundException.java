/*
 * Checked exception with no message, built through its no-argument constructor.
 */
package exceptions;

public class MsaObjectNotFoundException extends Exception{
    public MsaObjectNotFoundException(){
        super();
    }
}
