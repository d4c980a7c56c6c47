/*
 * Holds menu layout ids (1 to 3), a column count, string keys, and PACKAGE_NAME, which starts
 * empty and, like the other non-final strings, can be reassigned at runtime.
 */
package utils;

public final class Constants {
	public static final int MENU_VIEW_DEFAULT  = 1;
	public static final int MENU_VIEW_FACEBOOK = 2;
	public static final int MENU_VIEW_GOOGLE   = 3;
	
	public static final int MENU_GOOGLE_COLUMNS_NUMBER = 3;
	
	
	public static String LIST_VIEW_TITLE = "title";
	public static String LIST_VIEW_FIRST_FULL_REST_TITLE = "ffull_rtitle";
	
	public static String NEW_POST_ADDED = "new_post_added";
	public static String COMMENT_AVAILABLE = "comment_avail";

	public static String PACKAGE_NAME = "";
	
	
}
