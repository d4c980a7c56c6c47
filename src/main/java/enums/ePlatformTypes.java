/*
 * The blog platforms; THUMBLER is the value that selects Tumblr's notes label.
 */
package enums;

public enum ePlatformTypes {
	WORDPRESS,
	WORDPRESSDOTCOM,
	BLOGGER,
	THUMBLER
}
