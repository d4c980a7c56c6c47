/*
 * NO_WRAP gives one unbroken line, e.g. 3 bytes become 4 characters.
 */
package utils;

/**
 * Base64 text of bytes, through Android's own encoder.
 */
public class Base64 {

	public static String encodeBytes(byte[] bytes) {
		return android.util.Base64.encodeToString(bytes, android.util.Base64.NO_WRAP);
	}
}
