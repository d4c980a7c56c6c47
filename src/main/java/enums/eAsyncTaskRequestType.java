/*
 * The kinds of background request, such as home, refresh, tags or pages.
 */
package enums;

public enum eAsyncTaskRequestType {
	HOME,
	REFRESH,
	TAGS,
	ARCHIVE,
	CATEGORIES,
	PAGES,
	HOMEPAGE
}
