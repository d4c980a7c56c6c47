/*
 * The two HTTP request methods in use: GET and POST.
 */
package enums;

public enum eHttpMethodType {
	Get,
	Post
}
