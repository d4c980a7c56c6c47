/*
 * Declares a string identifier that an implementer returns through getActivityId.
 */
package interfaces;

public interface ISideMenuIdentifier {
	public String getActivityId();
}
