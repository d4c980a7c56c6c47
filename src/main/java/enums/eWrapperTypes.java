/*
 * Maps list-type setting strings to post wrapper classes, one mapping for the main list rows and
 * one for the leading post.
 */
package enums;

import wrappers.PostExcerptWrapper;
import wrappers.PostMainListFullWrapper;
import wrappers.PostTitleWrapper;

public enum eWrapperTypes {
	EXCERPT,
	TITLES,
	FULL,
	FF_RTITLES,
	FF_REXCERPT;
	
	/**
	 * Only "ffull_rtitle" needs a post tab; a null argument throws NullPointerException.
	 */
	public static boolean IsPostTabNeeded(String mainListType) {
		if(mainListType.equals("ffull_rtitle")) {
			return true;
		}
		return false;
	}
	
	/**
	 * Unknown strings fall back to the excerpt wrapper; "ffull_rtitle" gives title rows here while
	 * its first post is shown full.
	 */
	public static Class<?> StringToListWrapperClass(String listType) {
		if (listType.equals("ffull_rtitle") || listType.equals("title")) {
			return PostTitleWrapper.class;
		}
		else if (listType.equals("ffull_rexcerpt") || listType.equals("excerpt")) {
			return PostExcerptWrapper.class;
		}
		else if (listType.equals("full")) {
			return PostMainListFullWrapper.class;
		}
		return PostExcerptWrapper.class;
	}
	
	/**
	 * For "ffull_rtitle" and "ffull_rexcerpt" the first post is full while the rows below use the
	 * list wrapper; unknown strings give the excerpt wrapper.
	 */
	public static Class<?> StringToMainPostWrapperClass(String mainListType) {
		if (mainListType.equals("ffull_rtitle") || mainListType.equals("ffull_rexcerpt") || mainListType.equals("full")) {
			return PostMainListFullWrapper.class;
		}
		else if (mainListType.equals("title")) {
			return PostTitleWrapper.class;
		}
		else if (mainListType.equals("excerpt")) {
			return PostExcerptWrapper.class;
		}
		return PostExcerptWrapper.class;
	}
}
