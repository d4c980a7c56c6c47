/*
 * Sends HTTP requests over one lazily built, static Apache client and turns the answers into
 * bytes, bitmaps or a short URL. CreateRequest and downloadBytes both go through sendRequest,
 * which checks the URL, builds a GET or POST, reads the whole body and maps each failure onto one
 * of two exceptions; the bitmap methods then decode those bytes.
 */
package networking;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import enums.eHttpMethodType;

import exceptions.NoSuchUrlException;
import exceptions.NullInputStreamException;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.URLEncoder;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

/**
 * The app's HTTP entry point. Every request goes through one shared client, so its cookie store
 * carries the login session.
 */
public class NetworkingUtils {
	/**
	 * The URL-shortening service. It answers the short URL as plain text.
	 */
	public static final String SHORTENER_URL = "http://localhost/api/shorten?url=";

	/**
	 * Null until the first getMSAHttpClient call; only that synchronized method assigns it, so
	 * only one client is ever built.
	 */
	private static DefaultHttpClient mMSAHttpClient = null;

	/**
	 * Created on first use, with a thread-safe connection manager because requests come from
	 * several tasks at once.
	 */
	public static synchronized DefaultHttpClient getMSAHttpClient() {
		if (mMSAHttpClient == null) {
			HttpParams params = new BasicHttpParams();
			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(params, "UTF-8");
			// Without Expect: 100-continue, a POST sends its body at once instead of first waiting
			// for the server's interim answer.
			HttpProtocolParams.setUseExpectContinue(params, false);

			SchemeRegistry schReg = new SchemeRegistry();
			// Only http and https are registered, on default ports 80 and 443; a URL that names
			// its own port uses that port instead.
			schReg.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
			schReg.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));

			mMSAHttpClient = new DefaultHttpClient(new ThreadSafeClientConnManager(params, schReg), params);
		}
		return mMSAHttpClient;
	}

	/**
	 * Sends the request and returns the response body. A POST sends getHttpPostParams() as an
	 * application/x-www-form-urlencoded body. The whole body is read here, so the connection goes
	 * back to the shared client and the stream supports mark/reset.
	 * 
	 * @throws NoSuchUrlException
	 *             for a missing or malformed URL, or an answer of 404
	 * @throws NullInputStreamException
	 *             when the request fails, the answer is another error or it has no body
	 */
	public static InputStream CreateRequest(NetworkRequestObject requestObj)
			throws NullInputStreamException, NoSuchUrlException {
		return new ByteArrayInputStream(sendRequest(requestObj));
	}

	private static byte[] sendRequest(NetworkRequestObject requestObj)
			throws NullInputStreamException, NoSuchUrlException {
		String url = requestObj.getUrl();
		// A null or all-whitespace URL is rejected before any request object is built.
		if (url == null || url.trim().length() == 0) {
			throw new NoSuchUrlException();
		}

		HttpUriRequest request;
		try {
			if (requestObj.getHttpMethod() == eHttpMethodType.Post) {
				HttpPost post = new HttpPost(url.trim());
				String body = requestObj.getHttpPostParams();
				StringEntity entity = new StringEntity(body == null ? "" : body, "UTF-8");
				entity.setContentType("application/x-www-form-urlencoded");
				post.setEntity(entity);
				request = post;
			} else {
				request = new HttpGet(url.trim());
			}
		} catch (Exception e) {
			e.printStackTrace();
			// HttpGet and HttpPost throw IllegalArgumentException for text that isn't a valid URI,
			// such as a path with a space, so a construction failure means a malformed URL.
			throw new NoSuchUrlException();
		}
		// A relative URL such as "page.html" parses but has no host, so it can't be sent and
		// counts as a missing URL.
		if (request.getURI().getHost() == null) {
			throw new NoSuchUrlException();
		}

		int status;
		byte[] body = null;
		try {
			HttpResponse response = getMSAHttpClient().execute(request);
			status = response.getStatusLine().getStatusCode();
			HttpEntity entity = response.getEntity();
			if (entity != null) {
				// Reading the whole entity consumes it, which hands the connection back to the
				// pool; an answer with no entity leaves body null.
				body = EntityUtils.toByteArray(entity);
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new NullInputStreamException();
		}

		if (status == 404) {
			throw new NoSuchUrlException();
		}
		// Any 4xx other than 404, any 5xx, and a success without a body, such as a 204, fail here.
		if (status >= 400 || body == null) {
			throw new NullInputStreamException();
		}
		return body;
	}

	/**
	 * Returns null on any failure.
	 */
	public static Bitmap DownloadBitmap(String url) {
		byte[] data = downloadBytes(url);
		// decodeByteArray itself returns null for bytes that aren't an image.
		return data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
	}

	/**
	 * Decodes with the largest power-of-two sample size that keeps the image at least width x
	 * height. Returns null on any failure.
	 */
	public static Bitmap DownloadScaledBitmap(String url, int width, int height) {
		byte[] data = downloadBytes(url);
		if (data == null) {
			return null;
		}
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, bounds);

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = 1;
		// Example: a 1000 x 800 image asked for at 200 x 150 doubles the sample to 2 (500 x 400),
		// then to 4 (250 x 200), and stops there because 1000 / 8 is 125, under 200. A width or
		// height of 0 or less keeps the sample at 1.
		while (width > 0 && height > 0 && bounds.outWidth / (options.inSampleSize * 2) >= width
				&& bounds.outHeight / (options.inSampleSize * 2) >= height) {
			options.inSampleSize *= 2;
		}
		return BitmapFactory.decodeByteArray(data, 0, data.length, options);
	}

	/**
	 * Asks the URL-shortening service for a short form of the URL. On any failure the long URL is
	 * returned, so the result is never null.
	 */
	public static String CreateShortUrl(String longUrl) {
		try {
			// BasicResponseHandler throws for any status of 300 or more, and URLEncoder throws for
			// a null URL, so both cases reach the catch and fall back.
			String shortUrl = getMSAHttpClient().execute(
					new HttpGet(SHORTENER_URL + URLEncoder.encode(longUrl, "UTF-8")),
					new BasicResponseHandler()).trim();
			if (shortUrl.length() > 0) {
				return shortUrl;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A null longUrl yields an empty string, which keeps the result non-null.
		return longUrl == null ? "" : longUrl;
	}

	/**
	 * Serves both bitmap downloads: every exception from sendRequest, the two checked ones
	 * included, becomes null.
	 */
	private static byte[] downloadBytes(String url) {
		NetworkRequestObject requestObj = new NetworkRequestObject();
		requestObj.setUrl(url);
		requestObj.setHttpMethod(eHttpMethodType.Get);
		try {
			return sendRequest(requestObj);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
