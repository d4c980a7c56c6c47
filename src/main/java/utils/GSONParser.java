/*
 * Reads a JSON stream token by token, discarding scalar values and remembering the last field
 * name, and deserializes only arrays whose name has a wrapper in arrayTypes, currently just
 * "posts". At the end of the document the last such array is handed to ThumblerToMSAConverter. An
 * I/O or encoding failure is printed and yields null.
 */
package utils;

import PlatformManager.ThumblerToMSAConverter;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import interfaces.IThumblerTypeWrapper;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import models.Mysiteapp;

import thumbler.ThumblerPostTypeWrapper;

public class GSONParser 
{
	/**
	 * Maps a JSON field name to the wrapper whose getType tells Gson the array's element type.
	 */
	private static Map<String, IThumblerTypeWrapper> arrayTypes;
	
	private static final String POSTS_LISTS = "posts";
	
	static 
	{
		arrayTypes = new HashMap<String, IThumblerTypeWrapper>();
		arrayTypes.put(POSTS_LISTS, new ThumblerPostTypeWrapper());
	}
	
	public synchronized static Mysiteapp parseJson(InputStream in)
	{
		Mysiteapp obj = null;
		try 
		{
			String name = null;
	 
			JsonToken token;
			ArrayList<Object> array = null;
			Gson gson = new Gson();
			IThumblerTypeWrapper wrapper = null;
			JsonReader reader = new JsonReader(new InputStreamReader(in, "UTF-8"));
			while (true)
			{
				token = reader.peek();
				switch (token) {
				case BEGIN_ARRAY:
						// the array's element type is chosen by the name that precedes it
						wrapper = arrayTypes.get(name);
						// An array whose name is missing from arrayTypes, or a root-level one, is
						// skipped. A later array replaces an earlier one.
						if (wrapper == null)
							reader.skipValue();
						else
							array = gson.fromJson(reader, wrapper.getType());
					break;
				case END_ARRAY:
					reader.endArray();
					break;
				case BEGIN_OBJECT:
					reader.beginObject();
					break;
				case END_OBJECT:
					reader.endObject();
					break;
				case NAME:
					name = reader.nextName();
					break;
				case STRING:
					reader.nextString();
					break;
				case NUMBER:
					reader.nextString();
					break;
				case BOOLEAN:
					reader.nextBoolean();
					break;
				case NULL:
					reader.nextNull();
					break;
				case END_DOCUMENT:
					// If no registered array was read, array is still null when it is passed to
					// the converter.
					return ThumblerToMSAConverter.convertArrayToMSA(array);
				default:
					break;
				}
					
				}
		}
		catch (UnsupportedEncodingException e) 	
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		return obj;
	}
	
	/**
	 * The argument only fixes T; the returned list is always new and empty.
	 */
	public static <T> ArrayList<T> createListOfType(Class<T> type)
	{
		return new ArrayList<T>();
	}

	public static <T> Type getTypeOfList(Class<T> type)
	{
		   // Builds the generic Type ArrayList<type> that Gson needs to deserialize a typed list.
		   return TypeToken.getParameterized(ArrayList.class, type).getType();	
	}

}
