/*
 * Where an ad is placed: nowhere, at the top, or at the bottom.
 */
package enums;

public enum eAdState {
	NONE,
	TOP,
	BOTTOM
}
