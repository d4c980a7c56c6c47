/*
 * Loads the app's remotely configured preferences, keeps them in an Android SharedPreferences file
 * and turns them into typed appearance and data settings plus cached background images.
 * IsPreferenceExist picks the file name, fetch URL and image keys, optionally per website.
 * GetPreferencesAndImagesFromSharedPreferences rebuilds a Preferences object by reflection and
 * loads the saved image files, while SetToSharedPreference writes one back and registers it in
 * DataManager.AppData. populate then reads that cached object through GetAppPreferences to fill
 * APPEARANCE and DATA. All state is static and shared, and the image keys stay null until
 * IsPreferenceExist assigns them.
 */
package preferencesmanager;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import com.telterel.wordpress.n2011CONFERENCE58037.R;

import data.DataManager;

import enums.eAdState;
import enums.eMenuType;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import models.BodyFilterPair;
import models.Preferences;
import models.Website;

import networking.NetworkingUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.AppUtils;
import utils.MSAResources;

public class PreferenceManager {

	public static final String DEV = "dev";
	public static final String PROD = "prod";
	public static final String TEST = "test";
	/**
	 * File name and image-map key of the background image; null until IsPreferenceExist sets it,
	 * and with a website ID it becomes the resource string plus the ID plus ".img".
	 */
	public static String BACKGROUND_IMG = null;
	public static String NAVBAR_BACKGROUND_IMG = null;

	/**
	 * Name of the SharedPreferences file: the static block's default until IsPreferenceExist swaps
	 * in a website ID.
	 */
	private static String SHARED_PREFERENCES = null;
	/**
	 * Endpoint for fetching preferences, built once in the static block and rebuilt per website by
	 * IsPreferenceExist.
	 */
	private static String PREFERENCES_URL = null;
	
	/**
	 * Lazily loaded copy of the stored Preferences; ClearPreferenceManager and a website switch in
	 * IsPreferenceExist reset it so the next GetAppPreferences fetches again.
	 */
	private static Preferences mPreferences = null;
	public final static String PREFERENCE = "Preference";
	
	
	/**
	 * Decoded images keyed by their file names; DownloadImages and extractSavedImages fill it and
	 * ActivateImages reads the background entry.
	 */
	private static Map<String, BitmapDrawable> mAppImages= new HashMap<String, BitmapDrawable>();

	
	static{
		
		//Change this code accordingly to change between dev/ test / production environment
		String devOrProd = MSAResources.Resources.getString(R.string.devOrProd);
		// Only the exact values for dev and test pick those APIs; any other resource value falls
		// through to the production API.
		if(devOrProd.equals(DEV)){
			PREFERENCES_URL = MSAResources.Resources.getString(R.string.apiDevTelterel);
		}
		else if(devOrProd.equals(TEST))
			PREFERENCES_URL = MSAResources.Resources.getString(R.string.apiTestTelterel);
		else
			PREFERENCES_URL = MSAResources.Resources.getString(R.string.apiTelterel);
		
		
		
		// The three parts are joined with no separator added, so the suffix resource must carry
		// any slash or query syntax the application id needs.
		PREFERENCES_URL = PREFERENCES_URL + MSAResources.Resources.getString(R.string.prefsFetchingSuffix) + MSAResources.Resources.getString(R.string.application_id);
		SHARED_PREFERENCES = "msa_preferences";
	}
	
	
	
	/**
	 * Background priority: the cached background image, then the hex background_color, then the
	 * default color resource; if no preferences are stored the view is left untouched.
	 */
	public static void ActivateImages(View parentView){
		
		if (GetAppPreferences()!=null){
			if (BACKGROUND_IMG != null  && getAppImages().get(BACKGROUND_IMG) != null)
				parentView.setBackgroundDrawable(getAppImages().get(BACKGROUND_IMG));
			else{
				if(GetAppPreferences().getBackground_color()!=null && GetAppPreferences().getBackground_color().length()!=0)
					parentView.setBackgroundColor(Color.parseColor(GetAppPreferences().getBackground_color()));
				else
					parentView.setBackgroundResource(R.drawable.default_background_color);
			}
			
		}	
	}
	
	public static void DeActivateImages(View parentView){
		parentView.setBackgroundDrawable(null);
	}
	
	/**
	 * Every image entry is nulled before the map is emptied, and the preferences, APPEARANCE and
	 * DATA are dropped, so populate must run again before those settings are used.
	 */
	public static void ClearPreferenceManager(){
		for(Map.Entry<String,BitmapDrawable> iEntry: mAppImages.entrySet())
			mAppImages.put(iEntry.getKey(), null);
		
		mAppImages.clear();
		mPreferences = null;
		APPEARANCE = null;
		DATA = null;
	}
	
	public static boolean hasPreferences(){
		return GetAppPreferences() != null;
	}

	/**
	 * A null result is not cached, so each call retries DataManager until an object is stored
	 * under the PREFERENCE key.
	 */
	private static Preferences GetAppPreferences(){
		if(mPreferences == null)
			mPreferences = (Preferences)DataManager.GetSyncronizedObjByIdentifier(PREFERENCE,false);
		
		return mPreferences;
	}
	
	public static String GetPreferenceUrl(){
		return PREFERENCES_URL;
	}
	
	/**
	 * Typed appearance settings; each String setter turns a raw preference value into its field
	 * and falls back to a fixed default on empty input.
	 */
	public static class Appearance{
		private int mApplicationGlobalColor;
		private int mNavBarColor;
		private boolean mHasAds;
		private boolean mHasHomePage;
		private String mNavBarUrl;
		private String mPostListView;
		private String mTextDirection;
		private eAdState mAdsState = eAdState.TOP;
		private eMenuType mMenuType = eMenuType.REGULAR;

		public Appearance(){
			
		}

		public int getApplicationGlobalColor() {
			return mApplicationGlobalColor;
		}

		public void setApplicationGlobalColor(int applicationGlobalColor) {
			this.mApplicationGlobalColor = applicationGlobalColor;
		}
		
		/**
		 * A null or empty value falls back to a fixed hex default instead of being parsed.
		 */
		public void setApplicationGlobalColor(String applicationGlobalColorAsHex) {
			if(applicationGlobalColorAsHex == null || applicationGlobalColorAsHex.equals(""))
				this.mApplicationGlobalColor = Color.parseColor("#1D5BA0");
			else
				this.mApplicationGlobalColor = Color.parseColor(applicationGlobalColorAsHex);
		}

		public boolean hasHomePage() {
			return mHasHomePage;
		}

		public void setHasHomePage(boolean hasHomePage) {
			this.mHasHomePage = hasHomePage;
		}
		
		/**
		 * Null or empty input leaves the current value (false on a new object);
		 * Boolean.parseBoolean yields true only for "true" in any letter case.
		 */
		public void setHasHomePage(String hasHomePage) {
			if (hasHomePage == null || hasHomePage.equals(""))
				return;
			
			try{
				this.mHasHomePage = Boolean.parseBoolean(hasHomePage);
			}
			catch(Exception e){
				this.mHasHomePage = false;
			}
		}

		public int getNavBarColor() {
			return mNavBarColor;
		}

		public void setNavBarColor(int mNavBarColor) {
			this.mNavBarColor = mNavBarColor;
		}
		
		/**
		 * Same default rule as the global color, with its own fixed hex value.
		 */
		public void setNavBarColor(String navBarColor) {
			if ( navBarColor == null || navBarColor.equals(""))
				this.mNavBarColor = Color.parseColor("#DFDFDF");
			else
				this.mNavBarColor = Color.parseColor(navBarColor);
		}
		
		public void setNavBarImageUrl(String navbar_background_url) {
			mNavBarUrl = navbar_background_url;
		}
		
		public String getNavBarImageUrl() {
			return mNavBarUrl;
		}
		
		public String getPostListView(){
			return mPostListView;
		}
		
		public void setPostListView(String postListView) {
			// A home page always forces "excerpt", so setHasHomePage must run first; for example
			// hasHomePage true with "full" stores "excerpt", and an empty value also gives
			// "excerpt".
			this.mPostListView = (hasHomePage() || postListView == null || postListView.equals("")) ? "excerpt" : postListView;
		}
		
		public boolean hasAds() {
			return mHasAds;
		}

		public void setHasAds(boolean hasAds) {
			this.mHasAds = hasAds;
		}
		
		/**
		 * Same parsing rule as setHasHomePage: null or empty keeps the current value.
		 */
		public void setHasAds(String hasAds) {
			if (hasAds == null || hasAds.equals(""))
				return;
			
			try{
				this.mHasAds = Boolean.parseBoolean(hasAds);
			}
			catch(Exception e){
				this.mHasAds = false;
			}
		}
		
		/**
		 * Missing direction defaults to "ltr"; any other text is stored as given.
		 */
		public void setTextDirection(String direction){
			if (direction == null || direction.equals(""))
				mTextDirection = "ltr";
			else
				mTextDirection = direction;
			
		}
		
		public String getTextDirectionString(){
			return mTextDirection;
		}
		
		/**
		 * The match is exact and case-sensitive, so "RTL" counts as left to right.
		 */
		public boolean isRTL(){
			return (mTextDirection!= null && mTextDirection.equals("rtl")) ? true : false;
		}
		
		public eAdState getAdsState() {
			return mAdsState;
		}
		/**
		 * Resets to TOP first, so "0" gives NONE, "1" TOP and "2" BOTTOM, while null, other
		 * numbers or non-numeric text all leave TOP because the parse error is swallowed.
		 */
		public void setAdsState(String adsState) {
			 mAdsState = eAdState.TOP;
			try {
				
				if (adsState != null) {
					int val = Integer.valueOf(adsState);
					switch (val) {
					case 0:
						mAdsState = eAdState.NONE;
						break;
					case 1:
						mAdsState = eAdState.TOP;
						break;
					case 2:
						mAdsState = eAdState.BOTTOM;
						break;
					}
				}
			} catch (Exception ignore) {

			}
		}
		
		public eMenuType getMenuType(){
			return mMenuType;
		}
		
		/**
		 * Resets to REGULAR first; only "1" selects REVEAL, and null, other numbers or unparsable
		 * text keep REGULAR.
		 */
		public void setMenuType(String menuType){
			 mMenuType = eMenuType.REGULAR;
			try {
				
				if (menuType != null) {
					int val = Integer.valueOf(menuType);
					switch (val) {
					case 0:
						mMenuType = eMenuType.REGULAR;
						break;
					case 1:
						mMenuType = eMenuType.REVEAL;
						break;
					}
				}
			} catch (Exception ignore) {

			}
			
		}
	}
	
	
	/**
	 * Typed data settings: site and base URLs, ad fields, home page parameters and compiled regex
	 * filters taken from the raw preferences.
	 */
	public static class Data{
		private String mSiteUrl;
		private String mBaseUrl;
		private String mFacebookAppId;
		private String mAppName;
		private boolean mShouldUseGoogleSearch;
		private String mCacheSuffix;
		private String mHomeListUri;
		private String mAds;
		private String mAds_click_match;
		private String mAds_matomy_siteId;
		private String mAds_matomy_zoneId;
		
		private ArrayList<BodyFilterPair> mBodyFilters = null;
		private ArrayList<Pattern> mUrlFilters = null;
		private String mHomepageParams = null;
		private boolean mHomepage_hasThumbs = true;
		private int mHomepage_timer_interval = 0;
		
		public Data(){
			mShouldUseGoogleSearch = false;
		}
		
		public String getSiteUrl() {
			return mSiteUrl;
		}
		public void setSiteUrl(String mSiteUrl) {
			this.mSiteUrl = mSiteUrl;
		}
		public String getBaseUrl() {
			return mBaseUrl;
		}
		public void setBaseUrl(String base_url) {
			mBaseUrl = base_url;
		}
		
		public void setFacebookAppId(String facebook_app_id){
			mFacebookAppId = facebook_app_id;
		}
		
		public String getFacebookAppId(){
			return mFacebookAppId;
		}
		
		public void setAppName(String app_name){
			mAppName = app_name;
		}
		
		public String getAppName(){
			return mAppName;
		}
		
		public boolean shouldUseGoogleSearch() {
			return mShouldUseGoogleSearch;
		}
		public void setShouldUseGoogleSearch(boolean mShouldUseGoogleSearch) {
			this.mShouldUseGoogleSearch = mShouldUseGoogleSearch;
		}
		
		public void setShouldUseGoogleSearch(String mShouldUseGoogleSearch) {
			if ( mShouldUseGoogleSearch == null || mShouldUseGoogleSearch.equals(""))
				return;
			
			try{
				this.mShouldUseGoogleSearch = Boolean.parseBoolean(mShouldUseGoogleSearch);
			}
			catch(Exception e){
				this.mShouldUseGoogleSearch = false;
			}
		}
		
		/**
		 * Null or empty input stores the fixed default suffix, so getCacheSuffix is non-null once
		 * this has run.
		 */
		public void setCacheSuffix(String cache_suffix){
			if(cache_suffix == null || cache_suffix.equals(""))
				mCacheSuffix = "loremipsum";
			else
				mCacheSuffix = cache_suffix;
		}
		
		public String getCacheSuffix(){
			return mCacheSuffix;
		}
		
		public void setHomeListUri(String uri){
			mHomeListUri = uri;
		}
		
		public String getHomeListUri(){
			return mHomeListUri;
		}

		public String getAds() {
			return mAds;
		}

		public void setAds(String ads) {
			mAds = ads;
		}

		public String getAds_click_match() {
			return mAds_click_match;
		}

		public void setAds_click_match(String ads_click_match) {
			mAds_click_match = ads_click_match;
		}
		
		public String getAds_matomy_siteId() {
			return mAds_matomy_siteId;
		}

		public void setAds_matomy_siteId(String ads_matomy_siteId) {
			mAds_matomy_siteId = ads_matomy_siteId;
		}

		public String getAds_matomy_zoneId() {
			return mAds_matomy_zoneId;
		}

		public void setAds_matomy_zoneId(String ads_matomy_zoneId) {
			mAds_matomy_zoneId = ads_matomy_zoneId;
		}

		/**
		 * Builds a query fragment from the JSON; for
		 * {"homepage_post":"3","posts_num":"5","cats_ar":[7,9]} it yields
		 * "&homepage_post=3&posts_num=5&cats_ar[]=7&cats_ar[]=9", and missing keys leave empty
		 * values such as "&posts_num=".
		 */
		public void setHomePageSettings(String homepage_settings){
			try{
				JSONObject json = new JSONObject(homepage_settings);
				JSONArray categoriesNumbers = null;
				
				String numOfPostsInHomePage = "";
				String numOfPostsPerCat = "";
				String hasThumbs = "true";
				String timerInterval = "5";
				

				if(json.has("homepage_post"))
					numOfPostsInHomePage = json.getString("homepage_post");
				if(json.has("posts_num"))
					numOfPostsPerCat = json.getString("posts_num");
				if(json.has("cats_ar"))
					categoriesNumbers = json.getJSONArray("cats_ar");
				if(json.has("has_thumb"))
					hasThumbs = json.getString("has_thumb");
				if(json.has("rotate_interval"))
					timerInterval = json.getString("rotate_interval");
							
				String homepageUrlParams = "&homepage_post="+ numOfPostsInHomePage+ "&posts_num=" + numOfPostsPerCat;
				if(categoriesNumbers != null)
					for(int i=0; i<categoriesNumbers.length(); i++)
						homepageUrlParams += "&cats_ar[]=" + categoriesNumbers.getString(i);
				
				mHomepageParams = homepageUrlParams;
				// Only the exact string "true" enables thumbnails; "false", "1" or "TRUE" disable
				// them.
				if(hasThumbs.equals("true"))
					mHomepage_hasThumbs = true;
				else
					mHomepage_hasThumbs = false;
				// A non-numeric interval lands in the catch, which also replaces the already built
				// params with an empty string, thumbs with true and the interval with 5.
				mHomepage_timer_interval = Integer.parseInt(timerInterval);
			}
			catch(Exception e){
				mHomepageParams = "";
				mHomepage_hasThumbs = true;
				mHomepage_timer_interval = 5;
			}
		}
		
		public String getHomePageParams(){
			return mHomepageParams;
		}
		
		public int getHomePageTimerInterval(){
			return mHomepage_timer_interval;
		}
		
		public boolean homePageHasThumbs(){
			return mHomepage_hasThumbs;
		}
		
		public ArrayList<BodyFilterPair> getBodyFilters() {
			return mBodyFilters;
		}
		
		/**
		 * Expects a JSON array of [pattern, replacement] pairs; null or empty input keeps the
		 * previous list, and invalid JSON sets it to null.
		 */
		public void setBodyFilters(String regexFiltersJsonString) {
			if(regexFiltersJsonString == null || regexFiltersJsonString.equals(""))
				return;
			
			JSONArray json;
			try {
				json = new JSONArray(regexFiltersJsonString);
				mBodyFilters = new ArrayList<BodyFilterPair>();
				for(int i=0 ; i<json.length() ; i++)
					try{
						BodyFilterPair patternPair = new BodyFilterPair();
						// Both flags apply, so a pair like ["<script.*?</script>", ""] also
						// matches across line breaks and in any case; a bad regex is logged and
						// only that pair is skipped.
						patternPair.setPattern(Pattern.compile(json.getJSONArray(i).getString(0), Pattern.DOTALL | Pattern.CASE_INSENSITIVE));
						patternPair.setmReplaceString(json.getJSONArray(i).getString(1));
						mBodyFilters.add(patternPair);
					}
					catch(PatternSyntaxException e){
						Log.d("Error in pattern", e.getPattern());
						Log.d("Error in patter message:", e.getMessage());
					}
			} catch (JSONException e) {
				Log.d("JSon parsing exception", e.getMessage());
				mBodyFilters = null;
			}			
		}
		
		public ArrayList<Pattern> getUrlFilters() {
			return mUrlFilters;
		}
		
		/**
		 * Expects a flat JSON array of regex strings compiled with the same flags as the body
		 * filters; an invalid regex is dropped silently and invalid JSON leaves null.
		 */
		public void setUrlFilters(String regexFiltersJsonString) {
			if(regexFiltersJsonString == null || regexFiltersJsonString.equals(""))
				return;
			
			JSONArray json;
			try {
				json = new JSONArray(regexFiltersJsonString);
				mUrlFilters = new ArrayList<Pattern>(json.length());
				for(int i=0 ; i<json.length() ; i++)
					try{
						mUrlFilters.add(Pattern.compile(json.getString(i), Pattern.DOTALL | Pattern.CASE_INSENSITIVE));
					}
					catch(PatternSyntaxException e){}
			} catch (JSONException e) {
				Log.d("JSon parsing exception", e.getMessage());
				mUrlFilters = null;
			}			
		}
	}
	
	/**
	 * Null until populate runs and again after ClearPreferenceManager; readers must check
	 * hasPreferences and call populate first.
	 */
	public static Appearance APPEARANCE = null;
	public static Data DATA = null;
	
	
	
	//Static methods for encapsulation
	
	public static void populate(){
		// Fresh objects replace any earlier ones; every setter reads through GetAppPreferences, so
		// stored preferences must exist first.
		APPEARANCE = new Appearance();
		populateAppearance(APPEARANCE);
		
		DATA = new Data();
		populatePrefsData(DATA);
	}
	
	private static void populatePrefsData(Data data) {
		data.setBaseUrl(GetAppPreferences().getBase_url());
		data.setSiteUrl(GetAppPreferences().getSite_url());
		data.setFacebookAppId(GetAppPreferences().getFacebook_app_id());
		data.setAppName(GetAppPreferences().getApp_name());
		data.setShouldUseGoogleSearch(GetAppPreferences().getUse_google_search());
		data.setCacheSuffix(GetAppPreferences().getCache_suffix());
		data.setHomeListUri(GetAppPreferences().getHome_list_uri());
		data.setAds(GetAppPreferences().getAds());
		data.setAds_click_match(GetAppPreferences().getAds_click_match());
		data.setAds_matomy_siteId(GetAppPreferences().getAds_matomy_siteid());
		data.setAds_matomy_zoneId(GetAppPreferences().getAds_matomy_zoneid());
		data.setHomePageSettings(GetAppPreferences().getHomepage_settings());
		data.setBodyFilters(GetAppPreferences().getBody_filter());
		data.setUrlFilters(GetAppPreferences().getUrl_filter());
	}

	/**
	 * Order matters: setHasHomePage runs before setPostListView, which reads hasHomePage to force
	 * the excerpt view.
	 */
	private static void populateAppearance(Appearance appearance){
		appearance.setApplicationGlobalColor(GetAppPreferences().getApplication_global_color());
		appearance.setHasHomePage(GetAppPreferences().getHas_homepage());
		appearance.setNavBarColor(GetAppPreferences().getNavbar_tint_color());
		appearance.setNavBarImageUrl(GetAppPreferences().getNavbar_background_url());
		appearance.setPostListView(GetAppPreferences().getPosts_list_view());
		appearance.setHasAds(GetAppPreferences().getAd_display());
		appearance.setTextDirection(GetAppPreferences().getDirection());
		appearance.setAdsState(GetAppPreferences().getAd_state());
		appearance.setMenuType(GetAppPreferences().getMenu_type());
	}
	
	
	
	
	/**
	 * The origin and new img may have or have not the same _last_update number - we'll want to use the lastest possible img 
	 * @param newPreferences preferences to compare 
	 * @param originPreferences preferences to compare
	 */
	public static Map<String,String> IsImageDownloadNeeded(Preferences newPreferences,Preferences originPreferences, Website website)
	{
		// Stays null when newPreferences is null or the new update number is not higher, meaning
		// nothing needs downloading.
		Map<String,String> iUrlImagesToDownload = null;
		
		//If origin preferences does not exist - we'll fetch the new preferences images
		if(originPreferences == null && newPreferences != null){
			iUrlImagesToDownload = new HashMap<String,String>();
			iUrlImagesToDownload.put(BACKGROUND_IMG, newPreferences.getBackground_url());
			iUrlImagesToDownload.put(NAVBAR_BACKGROUND_IMG, newPreferences.getNavbar_background_url());
		}
		else if(originPreferences!=null && newPreferences!=null){
			// The numbers are compared as integers, so "12" beats "10" and triggers a download
			// while equal values return null; the website also gets the new logo and icon URLs and
			// a splash refresh flag.
			if (Integer.valueOf(newPreferences.getLast_update())>Integer.valueOf(originPreferences.getLast_update())){
				iUrlImagesToDownload = new HashMap<String,String>();
				iUrlImagesToDownload.put(BACKGROUND_IMG, newPreferences.getBackground_url());
				iUrlImagesToDownload.put(NAVBAR_BACKGROUND_IMG, newPreferences.getNavbar_background_url());
				if(website != null){
					website.setLogo(newPreferences.getLogo_img_url());
					website.setIcon(newPreferences.getApp_icon_img_url());
					website.setShouldDownloadSplash(true);
					DataManager.SetObjByClass("Website", website);
				}
			}
		}
		
		return iUrlImagesToDownload;
	}
	
	/**
	 * Image keys are reset from resources on every call so the website suffix is never appended
	 * twice; the result is true only when the file holds a "last_update" value.
	 */
	public static boolean IsPreferenceExist(Context ctx, Website website){
		BACKGROUND_IMG = MSAResources.Resources.getString(R.string.background_img);
		NAVBAR_BACKGROUND_IMG = MSAResources.Resources.getString(R.string.navbar_background_img);
		
		if(website != null && website.getID() != null){
			mPreferences = null;
			// With website ID "42" the file is named "42" and the background key becomes the
			// background resource string followed by "42.img", keeping each site's settings and
			// images apart.
			SHARED_PREFERENCES = website.getID();
			PREFERENCES_URL = MSAResources.Resources.getString(R.string.preferences_base_url_no_appid) + website.getID();
			BACKGROUND_IMG = BACKGROUND_IMG + website.getID() + ".img";
			NAVBAR_BACKGROUND_IMG = NAVBAR_BACKGROUND_IMG + website.getID() + ".img";
		}
		
		SharedPreferences appData = ctx.getSharedPreferences(SHARED_PREFERENCES,Context.MODE_PRIVATE);
		return (appData.getString("last_update", null) != null);
	}
	
	/**
	 * Each stored key is mapped to a "set" method taking a String on Preferences; keys without
	 * such a setter print a stack trace and are skipped. Returns null when the file is empty, and
	 * loads saved images only when entries exist.
	 */
	public static synchronized Preferences GetPreferencesAndImagesFromSharedPreferences(Context ctx){
		SharedPreferences appData = ctx.getSharedPreferences(SHARED_PREFERENCES,Context.MODE_PRIVATE);
		// The cast holds for files written by SetToSharedPreference, which stores every value with
		// putString.
		Map<String,String> preferenceMap =  (Map<String, String>) appData.getAll();
		Preferences preferences= null;
		
		if(preferenceMap.size() > 0){

			Class prefs = Preferences.class;
			Method m;
			
			preferences = new Preferences();

			/*
			 * for each user defined value we will use it name to locate it's getter and setter respectively
			 * and set the value accordingly ( make sure you follow convention for the getters and setters names )
			 * */
			for(Map.Entry<String,String> iEntry: preferenceMap.entrySet())
			{
				String setter = "set" + AppUtils.ToFirstLetterCamelCase(iEntry.getKey());
				
				try {
					m = prefs.getMethod(setter, new Class[] {String.class});
					m.invoke(preferences, iEntry.getValue());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			extractSavedImages(ctx);
			
		}
		
		return preferences;
		
	}
	
	public static synchronized void SetToSharedPreference(Context ctx, Preferences preferences){
		SharedPreferences sharedPreferences = ctx.getSharedPreferences(SHARED_PREFERENCES,Context.MODE_PRIVATE);
		
		
		
		// Ensures the base URL ends with a slash, so "abc" is stored as "abc/" and later paths can
		// be appended directly.
		if(preferences != null && preferences.getBase_url().charAt(preferences.getBase_url().length() - 1) != '/')
			preferences.setBase_url(preferences.getBase_url() + "/");
				
		// getFields returns only public fields, and each field name is mapped to its getter and to
		// the lower-case storage key that the reading method converts back.
		Field[] preferencesFields = Preferences.class.getFields();
		
		/*
		 * for each user defined value we will use it name to locate it's getter and setter respectively
		 * and set the value accordingly ( make sure you follow convention for the getters and setters names )
		 * */
		for(Field field : preferencesFields){
			String fieldName = field.getName();
			String getter = "get" + AppUtils.ToFirstLetterCamelCaseWithConventionCanceled(fieldName);
			Method m = null;
			try {
				m = Preferences.class.getMethod(getter, (Class[]) null);
				String value = (String) m.invoke(preferences, (Object[]) null);
				// A null getter result is stored as "", so absent values come back as empty
				// strings, which the typed setters treat as missing.
				if(value == null)
					value = "";

				// Each field is committed on its own, so an exception on one field still leaves
				// earlier fields saved.
				SharedPreferences.Editor prefEditor = sharedPreferences.edit();
				prefEditor.putString(AppUtils.ToLowerNoCamelCaseWithConventionCanceled(fieldName), value);
				prefEditor.commit();
			} catch (Exception e) {
				e.printStackTrace();

			}
			
		}
		
		
		// AppData is locked while the new object goes under the PREFERENCE key, the same key
		// GetAppPreferences loads from when its cache is empty.
		synchronized (DataManager.AppData) {
			DataManager.AppData.put(PREFERENCE, preferences);
		}
		
	}
	
	/**
	 * Entries with a null URL are skipped; the background is downloaded scaled to the display size
	 * and every other image at full size.
	 */
	public static synchronized void DownloadImages(Map<String,String> iUrlImagesToDownload,Context context ){
		Bitmap bitmap;
		
		for(Map.Entry<String,String> iEntry: iUrlImagesToDownload.entrySet()){
			if(iEntry.getValue() != null){
				if(iEntry.getKey().equals(BACKGROUND_IMG)){
					WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
					Display display = wm.getDefaultDisplay();
					bitmap = NetworkingUtils.DownloadScaledBitmap(iEntry.getValue(), display.getWidth(), display.getHeight());
				} else{
					bitmap = NetworkingUtils.DownloadBitmap(iEntry.getValue());				
				}
				
				
				if(bitmap != null){
					try{
						FileOutputStream fos;
						fos = context.openFileOutput(iEntry.getKey(),Context.MODE_PRIVATE);
						// The PNG is written to an app-private file named by the map key; PNG is
						// lossless, so the quality hint has no effect.
						bitmap.compress(Bitmap.CompressFormat.PNG, 35, fos);
						BitmapDrawable bitmapDrawable = new BitmapDrawable(bitmap);
						//Keep it in the static memory
						getAppImages().put(iEntry.getKey(), bitmapDrawable);
						fos.close();
					}catch(FileNotFoundException e){
						e.printStackTrace();						
					}catch(IOException e){
						e.printStackTrace();
					}
				}
			}
		}
	}
			

	/**
	 * Loads both saved images into the map; a missing background file ends the method before the
	 * navbar image is read, and a missing file is ignored without logging.
	 */
	private static void extractSavedImages(Context context){
		try {
			FileInputStream fis = context.openFileInput(BACKGROUND_IMG);
			Bitmap bitmap = BitmapFactory.decodeStream(fis);
			BitmapDrawable bitmapDrawable = new BitmapDrawable(bitmap);
			getAppImages().put(BACKGROUND_IMG, bitmapDrawable);
			fis.close();
			
			fis = context.openFileInput(NAVBAR_BACKGROUND_IMG);
			bitmap = BitmapFactory.decodeStream(fis);
			BitmapDrawable navBarDrawable = new BitmapDrawable(bitmap);
			getAppImages().put(NAVBAR_BACKGROUND_IMG, navBarDrawable);
			fis.close();
			
			

		} catch (FileNotFoundException e) {

		}
		catch (IOException e){			
			e.printStackTrace();
		}
		

	}


	/**
	 * Returns the live shared map, so additions made through it, as DownloadImages does, are seen
	 * by every caller.
	 */
	public static Map<String, BitmapDrawable> getAppImages() {
		return mAppImages;
	}

}
