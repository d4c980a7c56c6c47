/*
 * Two menu styles: a regular menu or a reveal menu.
 */
package enums;

public enum eMenuType {
	REGULAR,
	REVEAL
}
