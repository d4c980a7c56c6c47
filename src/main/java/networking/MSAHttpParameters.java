/*
 * Records, at construction, the HTTP method a parameter bundle is meant for; it has no other state
 * or behaviour.
 */
package networking;

import enums.eHttpMethodType;

/**
 * Base of a request parameter bundle; it knows which HTTP method the bundle is for. Its state stays
 * private, because subclasses build their form string from their public fields by reflection.
 */
public class MSAHttpParameters {
	private eHttpMethodType mHttpMethod = null;

	public MSAHttpParameters(eHttpMethodType httpMethod) {
		mHttpMethod = httpMethod;
	}
}
