/*
 * A single static wrapper over Html.fromHtml that passes null through instead of handing it to the
 * parser.
 */
package networking;

import android.text.Html;
import android.text.Spanned;

/**
 * Turns HTML text into a Spanned off the UI thread, so list adapters only set it.
 */
public class SpannedTextAsyncConverter {

	/**
	 * Returns null for null text.
	 */
	public static Spanned ParseStringToSpanned(String html) {
		return html == null ? null : Html.fromHtml(html);
	}
}
