/*
 * Declares access to a java.lang.reflect.Type held by the implementer.
 */
package interfaces;

import java.lang.reflect.Type;

public interface IThumblerTypeWrapper {

	Type getType();
	
}
