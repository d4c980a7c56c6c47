/*
 * Holds a public, mutable map from Blogger feed element names to model element names, plus helpers
 * that set or check Blogger as the active platform through GenericXmlParserClass. The map starts
 * in post form. alterSchemeForComments and alterSchemeForPosts rewrite it in place, and because it
 * is static, each change applies to every reader until it is switched back.
 */
package utils;

import enums.ePlatformTypes;

import java.util.HashMap;
import java.util.Map;

public class BloggerConversionScheme {
	public static Map<String, String> bloggerConversionMap;
		
	static{
		bloggerConversionMap = new HashMap<String, String>();
		bloggerConversionMap.put("feed","mysiteapp");
       	bloggerConversionMap.put("entry","post");
       	bloggerConversionMap.put("id","ID");
       	bloggerConversionMap.put("published","time");
       	bloggerConversionMap.put("title","title");
       	bloggerConversionMap.put("content","content");
       	bloggerConversionMap.put("thr:total","comments_num");    
       	bloggerConversionMap.put("author", "member");
       	bloggerConversionMap.put("name", "name");
       	bloggerConversionMap.put("gd:image", "avatarImage");
	}
	
	public static void setBloggerActivePlatform()
	{
		GenericXmlParserClass.setPlatformType(ePlatformTypes.BLOGGER);
	}
	
	public static boolean isBloggerActivePlatform()
	{
		return GenericXmlParserClass.getPlatformType() == ePlatformTypes.BLOGGER;
	}
	
	/**
	 * For comments, both content and summary map to text.
	 */
	public static void alterSchemeForComments(){
		bloggerConversionMap.remove("entry");
		bloggerConversionMap.put("entry", "comment");
		bloggerConversionMap.remove("content");
		bloggerConversionMap.put("content", "text");
		bloggerConversionMap.put("summary", "text");
	}
	
	/**
	 * Removes summary entirely, so it is no longer mapped.
	 */
	public static void alterSchemeForPosts(){
		bloggerConversionMap.remove("entry");
		bloggerConversionMap.put("entry", "post");
		bloggerConversionMap.remove("content");
		bloggerConversionMap.put("content", "content");
		bloggerConversionMap.remove("summary");
	}
}
