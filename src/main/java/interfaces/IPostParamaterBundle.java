/*
 * Declares how an object turns its fields into an HTTP POST parameter string.
 */
package interfaces;

public interface IPostParamaterBundle {

	public abstract String FieldsToHttpPostParamsString();

}
