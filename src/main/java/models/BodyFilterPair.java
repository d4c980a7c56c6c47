/*
 * Pairs a compiled regular expression with its replacement text; both start null, so a caller must
 * set each before using the pair.
 */
package models;

import java.util.regex.Pattern;

public class BodyFilterPair  {

	private Pattern mPattern = null;
	private String mReplaceString = null;
	
	
	public Pattern getPattern() {
		return mPattern;
	}
	
	
	public void setPattern(Pattern pattern) {
		this.mPattern = pattern;
	}


	public String getReplaceString() {
		return mReplaceString;
	}


	public void setmReplaceString(String mReplaceString) {
		this.mReplaceString = mReplaceString;
	}
	
	

}
