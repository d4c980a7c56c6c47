/*
 * The kinds of action bar item: refresh, search, submit or label.
 */
package enums;

public enum eActionbarItemTypes {
	REFRESH,
	SEARCH,
	SUBMIT,
	LABEL,
}
