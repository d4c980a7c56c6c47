/*
 * Reply record of public strings for a plugin version, a WordPress version, a result and an error,
 * each null until set; nothing here parses or compares the version text.
 */
package models;

public class Mysiteapp extends MSAObj {

	public String mPlugin_version;	
	public String mWordpress_version;	
	public String mResult;	
			
	public String mError;	
	
	
	public String getPlugin_version() {
		return mPlugin_version;
	}

	public void setPlugin_version(String mPlugin_version) {
		this.mPlugin_version = mPlugin_version;
	}
	

	public String getWordpress_version() {
		return mWordpress_version;
	}

	public void setWordpress_version(String mWordpress_version) {
		this.mWordpress_version = mWordpress_version;
	}
	
	
	
	public String getResult() {
		return mResult;
	}

	public void setResult(String result) {
		this.mResult = result;
	}
	
	/**
	 * Returns the stored error text as is; null means none was set.
	 */
	public String getError() {
		
		return mError;
	}

	public void setError(String error) {
		this.mError = error;
	}

}
