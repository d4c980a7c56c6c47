/*
 * Holds the Gson TypeToken type for an ArrayList of ThumblerPost, so JSON holding a list of posts
 * can be deserialized generically.
 */
package thumbler;

import com.google.gson.reflect.TypeToken;

import interfaces.IThumblerTypeWrapper;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class ThumblerPostTypeWrapper implements IThumblerTypeWrapper {

	private Type postListType = new TypeToken<ArrayList<ThumblerPost>>() {
	}.getType();

	public ThumblerPostTypeWrapper() {

	}

	@Override
	public Type getType() {
		return postListType;
	}
}
