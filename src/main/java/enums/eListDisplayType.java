/*
 * Three list display modes: homepage, first item differing, or all alike.
 */
package enums;

public enum eListDisplayType {
	HOMEPAGE,
	FIRST_SECOND_DIFFERENT,
	ALL_SAME
}
