/*
 * Adds nothing to MSAObj and carries only the inherited state.
 */
package models;

import java.io.Serializable;

public class Homepage extends MSAObj implements Serializable {

}
