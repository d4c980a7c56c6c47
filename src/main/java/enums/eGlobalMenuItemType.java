/*
 * Global menu entries, with conversions between an entry and its ordinal for use as an int code.
 */
package enums;

public enum eGlobalMenuItemType {
	TAGS,
	CATEGORIES,
	ARCHIVES,
	PAGES,
	LOGIN,
	ADMIN,
	ADVANCED,
	INFO,
	POSTS,
	NEW_POST,
	COMMENTS,
	PROFILE, 
	SEARCH;
	
	/**
	 * A null argument matches no constant and returns 0, the same as TAGS.
	 */
	public static int convert(eGlobalMenuItemType type) {
		int result = 0;
		for (eGlobalMenuItemType t : values()) {
			if (t == type) result = t.ordinal();
		}
		return result;
	}
	
	/**
	 * Returns null when the number matches no ordinal, e.g. 13 or -1.
	 */
	public static eGlobalMenuItemType convertToRequestCodesType(int ordinal) {
		eGlobalMenuItemType result = null;
		for (eGlobalMenuItemType t : values()) {
			if (t.ordinal() == ordinal) result = t;
		}
		return result;
	}
}
