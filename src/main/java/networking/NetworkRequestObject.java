/*
 * A plain holder that NetworkingUtils reads to build an HttpGet or HttpPost; nothing is checked
 * when a value is set.
 */
package networking;

import enums.eHttpMethodType;

/**
 * Describes one HTTP request for NetworkingUtils.CreateRequest: the URL, GET or POST, and the POST
 * body as a ready-made form string ("a=b&c=d").
 */
public class NetworkRequestObject {
	private String mUrl = null;
	/**
	 * Defaults to GET, so a caller that only sets the URL sends a GET.
	 */
	private eHttpMethodType mHttpMethod = eHttpMethodType.Get;
	/**
	 * Read only for POST; null is sent as an empty body.
	 */
	private String mHttpPostParams = null;

	public String getUrl() {
		return mUrl;
	}

	public void setUrl(String url) {
		mUrl = url;
	}

	public eHttpMethodType getHttpMethod() {
		return mHttpMethod;
	}

	public void setHttpMethod(eHttpMethodType httpMethod) {
		mHttpMethod = httpMethod;
	}

	public String getHttpPostParams() {
		return mHttpPostParams;
	}

	public void setHttpPostParams(String httpPostParams) {
		mHttpPostParams = httpPostParams;
	}
}
