/*
 * Static helpers for logging in to the site. They store and read the username and password in the
 * private "User" preferences, check login state through the cached "User" object in DataManager,
 * and send login and logout requests through DataManager.GetSyncData, which returns the parsed
 * Mysiteapp. Every method is static synchronized, so they lock on the class and never run at the
 * same time as one another.
 */
package loginmanager;

import android.content.Context;
import android.content.SharedPreferences;

import data.DataManager;

import enums.eHttpMethodType;

import exceptions.MsaObjectNotFoundException;
import exceptions.NullInputStreamException;

import java.net.URLEncoder;

import models.Mysiteapp;
import models.User;

import networking.NetworkRequestObject;

import org.xmlpull.v1.XmlPullParserException;

import preferencesmanager.PreferenceManager;

public class LoginManager {
	public static final int LOGIN_SUCCESSFULL = 1;
	
	    private static final String PASSWORD = "userPassword";
	    private static final String USERNAME = "userName";
	    
	/**
	 * Writes both values to the "User" preferences file; a null argument is read back as null by
	 * GetLoginCredentialsFromSharedPreference.
	 */
	public static synchronized void SetLoginCredentialsToSharedPreference(Context ctx, String password , String username)
	{
		SharedPreferences sharedPreferences = ctx.getSharedPreferences("User",ctx.MODE_PRIVATE);
        SharedPreferences.Editor prefEditor = sharedPreferences.edit();
        prefEditor.putString(LoginManager.PASSWORD, password);
        prefEditor.commit();
        prefEditor.putString(LoginManager.USERNAME, username);
        prefEditor.commit();
	}
	
	/**
	 * Returns true if a user is currently logged in
	 */
	public static synchronized boolean IsUserLoggedIn() {
		User u = (User) DataManager.GetSyncronizedObjByIdentifier(
				"User",false);
		// A missing cached User counts as logged out, and so does a User whose ID is "0".
		if(u != null && !u.getID().equals("0"))
			return true;
		return false;
	}
	
	public static synchronized LoginCredentials GetLoginCredentialsFromSharedPreference(Context ctx)
	{
		LoginCredentials loginCredentials = new LoginCredentials();
		SharedPreferences sharedPreferences = ctx.getSharedPreferences("User",ctx.MODE_PRIVATE);
		// Missing keys give null, which leaves isValidForLoginAttempt false; callers can check it
		// before calling LogUser.
		loginCredentials.setPassword( sharedPreferences.getString(LoginManager.PASSWORD, null));
		loginCredentials.setUserName( sharedPreferences.getString(LoginManager.USERNAME, null));
		
		return loginCredentials;
	}
	
	public static synchronized Mysiteapp LogUser(LoginCredentials creds) throws NullInputStreamException, MsaObjectNotFoundException, XmlPullParserException
	{
		NetworkRequestObject networkRequestObject = new NetworkRequestObject();
		// Builds the body log=<user>&pwd=<password> with each value URL-encoded; creds should pass
		// isValidForLoginAttempt first, because both values reach URLEncoder.encode.
		networkRequestObject.setHttpPostParams("log="+URLEncoder.encode(creds.getUserName())+"&pwd="+URLEncoder.encode(creds.getPassword()));
		String loginGetRequest = DataManager.GetSyncronizedObjByIdentifierWithCast("LoginUrl", String.class,false);
		// A missing or empty cached LoginUrl falls back to <base url>/wp-login.php?.
		if(loginGetRequest == null || loginGetRequest.length()==0)
			loginGetRequest = PreferenceManager.DATA.getBaseUrl() + "/wp-login.php?";
		networkRequestObject.setUrl(loginGetRequest);
		networkRequestObject.setHttpMethod(eHttpMethodType.Post);
		return (Mysiteapp) DataManager.GetSyncData(networkRequestObject);
	}
	
	/**
	 * 
	 * Log's out the user from the website
	 * @throws NullInputStreamException
	 * @throws MsaObjectNotFoundException
	 * @throws XmlPullParserException
	 */
	public static synchronized Mysiteapp LogOutUserFromSite() throws NullInputStreamException, MsaObjectNotFoundException, XmlPullParserException
	{
		Mysiteapp msa = null;
		// When no user is logged in, no request is sent and the method returns null; otherwise it
		// sends a GET to the cached LogoutUrl.
		if(IsUserLoggedIn())
		{
			String LogoutUrl = DataManager.GetSyncronizedObjByIdentifierWithCast(
					"LogoutUrl", String.class,false);
			
			NetworkRequestObject networkReq = new NetworkRequestObject();
			networkReq.setUrl(LogoutUrl);
			networkReq.setHttpMethod(eHttpMethodType.Get);
			msa = (Mysiteapp) DataManager.GetSyncData(networkReq);
		}
		return msa;
	}
}
