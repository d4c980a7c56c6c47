/*
 * Static helpers shared across the app: regex-based HTML handling (newline conversion, first
 * usable image source), email and URL checks, string and time formatting, Android dialogs
 * including a share chooser, signature hash logging and touch hit-testing. The methods are
 * independent of one another and keep no state beyond the patterns compiled once in the static
 * block, which nl2br and extractFirstImgLinkFromHTML read. Several report failure by returning
 * null, 0, -1 or an empty string rather than throwing, so callers must check for these values.
 */
package utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telterel.wordpress.n2011CONFERENCE58037.R;

import controllers.DialogListCellController;
import controllers.ListCellController;

import exceptions.MsaObjectNotFoundException;

import interfaces.IUnixTimeCounter;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import models.MSAObj;

import networking.ConnectivityManager;

import preferencesmanager.PreferenceManager;

import sharemanager.DialogListCellDataObj;
import sharemanager.EmailShare;
import sharemanager.FacebookShare;
import sharemanager.ShareInfo;
import sharemanager.TwitterShare;

import wrappers.ShareDialogListCellWrapper;

public class AppUtils
{

	/**
	 * Compiled once in the static block below and shared by all callers; each use creates its own
	 * Matcher.
	 */
	private static Pattern NEWLINE_IN_TAG = null;
	private static Pattern IMG_TAG_PATTERN = null;
	private static Pattern SRC_PATTERN = null;
	private static Pattern WIDTH_PATTERN = null;
	private static Pattern HEIGHT_PATTERN = null;
	
	static
	{
		NEWLINE_IN_TAG		= Pattern.compile("<[^>]+>", Pattern.DOTALL | Pattern.MULTILINE);
		// The lazy .*? ends each match at the first '>', so one match is one tag, even when it
		// spans lines thanks to DOTALL.
		IMG_TAG_PATTERN		= Pattern.compile("<img.*?>", Pattern.DOTALL | Pattern.MULTILINE | Pattern.CASE_INSENSITIVE);
		// Group 1 is the URL between single or double quotes, without the quotes.
		SRC_PATTERN			= Pattern.compile("src\\s*=\\s*['\"]([^'\"]+)['\"]", Pattern.DOTALL | Pattern.MULTILINE | Pattern.CASE_INSENSITIVE);
		// Matches both the attribute form (width="40") and the inline-style form (width:40); group
		// 1 is empty when no digits follow, which callers read as 0.
		WIDTH_PATTERN		= Pattern.compile("width[=:]\\s*['\"]?([0-9]*)", Pattern.DOTALL | Pattern.MULTILINE | Pattern.CASE_INSENSITIVE);
		HEIGHT_PATTERN		= Pattern.compile("height[=:]\\s*['\"]?([0-9]*)", Pattern.DOTALL | Pattern.MULTILINE | Pattern.CASE_INSENSITIVE);
	}
	
	/**
	 * Every tag is matched and copied back with its inner newlines turned into spaces, so the
	 * <br/> pass at the end touches only newlines between tags.
	 */
	public static String nl2br(String myString )
	{

		Matcher m = NEWLINE_IN_TAG.matcher( myString );
		StringBuffer newString = new StringBuffer();

		while( m.find() )
		{
			// appendReplacement reads $ as a group reference and \ as an escape, so both are
			// quoted and the tag text is copied literally.
			String replacedString = Matcher.quoteReplacement(m.group(0).replace("\n"," "));
			try
			{ // to prevent a nasty regex replacement error.
				m.appendReplacement(newString,replacedString); 
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
		}

		m.appendTail( newString );

		// This runs after appendTail, so only newlines left outside tags become <br/>, e.g.
		// "<p\nclass=a>x\ny" gives "<p class=a>x<br/>y".
		return newString.toString().replaceAll("\n","<br/>");

	}	
	
	/**
	 * Scans in list order and returns the first element for which c.isInstance is true, so
	 * subclasses of c match too and null elements never match. A null list, an empty list or no
	 * match all throw MsaObjectNotFoundException instead of returning null.
	 */
	public static Object GetFirstInstanceOfClassFromArray(Class<?> c, ArrayList<MSAObj> objs) throws MsaObjectNotFoundException 
	{
		MSAObj relevantObj	= null;
		Boolean match		= false;
		
		if(objs == null)
			throw new MsaObjectNotFoundException();
		
		for (MSAObj obj : objs) 
		{
			match = c.isInstance(obj);
			
			if(match)
			{
				relevantObj = obj;
				break;
			}
		}
		
		if(relevantObj == null)
			throw new MsaObjectNotFoundException();
		
		return relevantObj;
	}
	
	/**
	 * Keeps every element that is an instance of cls, in the original order. The result list is
	 * created only on the first match, so no match or an empty input returns null, not an empty
	 * list; a null input list throws NullPointerException from the loop.
	 */
	public static ArrayList<ListCellController> extractControllerClassFromArray(Class<?> cls, ArrayList<ListCellController> list)
	{
		ArrayList<ListCellController> returnedList = null;
		for(ListCellController cont : list)
		{
			if(cls.isInstance(cont))
			{
				if(returnedList == null)
				{
					returnedList = new ArrayList<ListCellController>();
				}
				returnedList.add(cont);
			}
		}
		return returnedList;
	}
	
	public static boolean validateEmail(String email) {
	    Pattern p = Pattern.compile("^[!#-'\\*\\+\\-/0-9=\\?A-Z\\^_`a-z{-~]+(\\.[!#-'\\*\\+\\-/0-9=\\?A-Z\\^_`a-z{-~]+)*@[A-Za-z0-9]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$", Pattern.CASE_INSENSITIVE);
	    Matcher m = p.matcher(email);
	    return m.matches();
	} 

	
	/**
	 * Walks the <img> tags in document order and returns the src of the first one that is not too
	 * small, or null when none qualifies. A tag without a src attribute is passed over. A missing
	 * or non-numeric width or height is read as 0, meaning unknown, which is accepted.
	 */
	public static String extractFirstImgLinkFromHTML(String html)
	{
			
		Matcher matcher = IMG_TAG_PATTERN.matcher(html);
		Matcher subMatcher = null; 
		
		String imgString = null;
		String src = null;
		String width = null;
		String height = null;
		int h, w;
		
		while (matcher.find())
		{
			imgString = matcher.group();
			subMatcher = SRC_PATTERN.matcher(imgString);
			
			if(subMatcher.find())
			{
				src = subMatcher.group(1);
				subMatcher = WIDTH_PATTERN.matcher(imgString);
				if(subMatcher.find())
				{
					width = subMatcher.group(1);
					if(width.equals(""))
						width = "0";
				}
				else
					width = "0";
					
				subMatcher = HEIGHT_PATTERN.matcher(imgString);
				if(subMatcher.find())
				{
					height = subMatcher.group(1);
					if(height.equals(""))
						height = "0";
				}
				else
					height = "0";
				
				// A digit run too long for an int makes parseInt throw NumberFormatException out
				// of this method.
				h = Integer.parseInt(height);
				w = Integer.parseInt(width);
				// select image only if it isn't too small
				if((h > 10 || h == 0) && (w > 10 || w == 0))
					{
					// For example, width 100 with height 0 passes, while width 8 fails and src is
					// cleared below before the next tag is tried.
					break;
					}
				// Because of this reset, the method returns null when every src-bearing tag is too
				// small.
				src = null;
			}
		}
		return src;
	}
	
	
	/**
	 * Reads the app's own signing certificates and, for each one, logs its SHA digest
	 * (MessageDigest "SHA" is SHA-1) as encoded by Base64.encodeBytes, under the tag "Hash Key:".
	 * Both failure cases only log "problem" under the same tag.
	 */
	public static void OutputApplicationHashToLogcat(Context ctx)
	{
		  try 
		  {
		        PackageInfo info = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(),PackageManager.GET_SIGNATURES);
		        for (Signature signature : info.signatures)
		        {
		                // A new digest is made for each signature, so each log line covers exactly
		                // one certificate.
		                MessageDigest md = MessageDigest.getInstance("SHA");
		                md.update(signature.toByteArray());
		                Log.i("Hash Key:",Base64.encodeBytes(md.digest()));
		        }
		  } 
		  catch (PackageManager.NameNotFoundException e) 
		  {
		     Log.i("Hash Key:","problem");
		  } 
		  catch (NoSuchAlgorithmException e)
		  {
		     Log.i("Hash Key:","problem");
		  }
	}
	
		/**
		 * Adds returnUnixTime() from the display data of at most the first five controllers,
		 * skipping any whose data is not an IUnixTimeCounter; a skipped controller still counts
		 * toward the five. E.g. five controllers whose data report 100, 200, another type, 300 and
		 * 400 give 1000, and a sixth is never read. Any exception, including one from a null list,
		 * makes the result 0.
		 */
		public static synchronized long getSumOfUnixTime(List<ListCellController> controllers)
		 {
		  
			  long refreshUnixTime = 0;
					int counter = 0;
					try
					{
						for(ListCellController controller:controllers)
							  { 
								  counter++;
								  Object model = controller.GetDisplayData();
								  if(model instanceof IUnixTimeCounter)
								  {
									  refreshUnixTime += ((IUnixTimeCounter)model).returnUnixTime();
								  }
								  if (counter == 5) 
										  break;         		
					    	}
					}
					catch (Exception e) 
					{
						refreshUnixTime = 0;
					}
		    
		  
		  return refreshUnixTime;

		 }
		
		
	    /**
	     * Builds a chooser with three rows, Facebook, Twitter and E-mail, each a
	     * DialogListCellController carrying its title, icon and share handler, and shows it
	     * through MSAListAdapter. The click listener maps the tapped position straight to an index
	     * in dialogList, so rows must be added in the order they are displayed.
	     */
	    public static void BuildShareDialog(final Context ctx, final ShareInfo shareInfo)
	    {
	    	DialogListCellDataObj facebook		= new DialogListCellDataObj();
	    	facebook.setTitle("Facebook");
	    	facebook.setSideImage(new BitmapDrawable(BitmapFactory.decodeResource(MSAResources.Resources,R.drawable.facebook)));
	    	
	    	DialogListCellController facebookController = new DialogListCellController();
	    	facebookController.setDialogListCellDataObj(facebook);
	    	facebookController.SetWrapperClass(ShareDialogListCellWrapper.class);
	    	facebookController.setShare(new FacebookShare());
	    	
	    	DialogListCellDataObj twitter		= new DialogListCellDataObj();
	    	twitter.setTitle("Twitter");
	    	twitter.setSideImage(new BitmapDrawable(BitmapFactory.decodeResource(MSAResources.Resources,R.drawable.twitter)));
	    	DialogListCellController twitterController = new DialogListCellController();
	    	twitterController.setDialogListCellDataObj(twitter);
	    	twitterController.SetWrapperClass(ShareDialogListCellWrapper.class);
	    	twitterController.setShare(new TwitterShare());
	    	
	    	DialogListCellDataObj mail		= new DialogListCellDataObj();
	    	mail.setTitle("E-mail");
	    	mail.setSideImage(new BitmapDrawable(BitmapFactory.decodeResource(MSAResources.Resources,R.drawable.android_mail_image)));
	    	DialogListCellController mailController = new DialogListCellController();
	    	mailController.setDialogListCellDataObj(mail);
	    	mailController.SetWrapperClass(ShareDialogListCellWrapper.class);
	    	mailController.setShare(new EmailShare());
	    	
	    	final ArrayList<ListCellController> dialogList = new ArrayList<ListCellController>();
	    	dialogList.add(facebookController);
	    	dialogList.add(twitterController);
	    	dialogList.add(mailController);
	    	
	    	new AlertDialog.Builder(ctx)
	    	.setIcon(R.drawable.share)
	    	.setTitle(R.string.share_dialog_title)
	    	.setAdapter(new MSAListAdapter(ctx, dialogList),
	    			new DialogInterface.OnClickListener() 
	    	{
				
				@Override
				public void onClick(DialogInterface dialog, int which) 
				{
					// Connectivity is checked at tap time, not when the dialog is built; when
					// offline, no share starts and a centered toast is shown instead.
					if(ConnectivityManager.IsDeviceConnectedToInternet(null))
					{
						((DialogListCellController)dialogList.get(which)).getShare().share(ctx, shareInfo);
					}
					else
					{
						Toast toast = Toast.makeText(ctx, MSAResources.Resources.getString(R.string.noInternetConnection), Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER, 0, 0);
						// For right-to-left layouts the toast's first child is right-aligned; this
						// relies on the toast view being a LinearLayout whose first child is the
						// message TextView.
						if(PreferenceManager.APPEARANCE.isRTL())
						{
							LinearLayout toastLayout = (LinearLayout) toast.getView();
							TextView tv = (TextView) toastLayout.getChildAt(0);
							tv.setGravity(Gravity.RIGHT);	
						}
						toast.show();
						return;
					}
				}
			}).show();
	    }
		
		/**
		 * Parses seconds since the epoch and scales them to milliseconds for Date, e.g. "60"
		 * becomes 60000 ms. Unparsable input and "0" both give the empty string. Otherwise the
		 * result is the date from MSAApplication.DateFormat, then " | ", then the HH:mm time in
		 * the default locale and time zone.
		 */
		public static synchronized String UnixTimeToDateString(String unixTimeString)
		{
			long unixTime;
			try
			{
				unixTime = Long.parseLong(unixTimeString);
			}
			catch(Exception ex)
			{
				unixTime = 0;
			}
			Date d = new Date(unixTime*1000);
			DateFormat df = new SimpleDateFormat("HH:mm",Locale.getDefault());
			
			return unixTime == 0 ? "" : (MSAApplication.DateFormat.format(d) + " | " + df.format(d));
			
		}
		
		/**
		 * Upper-cases only the first character and leaves the rest as is, e.g. "name" becomes
		 * "Name". An empty string throws StringIndexOutOfBoundsException.
		 */
		public static String ToFirstLetterCamelCase(String attName)
		{
			
			String camelCase = ("" + attName.charAt(0)).toUpperCase();			
			StringBuilder build = new StringBuilder(attName);
			build.setCharAt(0, camelCase.charAt(0));
			return build.toString();
		}
		
		/**
		 * Drops the first character, lower-cases the rest and then capitalizes it, e.g. "mTitle"
		 * becomes "Title" and "mURL" becomes "Url". A one-character input leaves an empty string,
		 * which makes ToFirstLetterCamelCase throw.
		 */
		public static String ToFirstLetterCamelCaseWithConventionCanceled(String attName)
		{
			
			String subString = attName.substring(1);
			return ToFirstLetterCamelCase(subString.toLowerCase());
		}
		
		/**
		 * Drops the first character and lower-cases the rest, e.g. "mTitle" becomes "title"; an
		 * empty input throws StringIndexOutOfBoundsException.
		 */
		public static String ToLowerNoCamelCaseWithConventionCanceled(String attName)
		{
			String subString = attName.substring(1);
			return subString.toLowerCase();
		}
		
		public static Bundle GetStringAsBundle(String stringName , String stringValue)
		{
			Bundle bundle = new Bundle();
			bundle.putString(stringName , stringValue);
			return bundle;
		}
		
		/**
		 * Resolves the package that owns cls through a ComponentName and returns that package's
		 * versionName, or null if the package manager cannot find it.
		 */
		public static String getVersionName(Context context, Class<?> cls)
		  {
		    String versionName = null;
		    try 
		    {
		      ComponentName comp = new ComponentName(context, cls);
		      PackageInfo pinfo = context.getPackageManager().getPackageInfo(comp.getPackageName(), 0);
		      versionName = pinfo.versionName;
		    } catch (PackageManager.NameNotFoundException e) {
		      return null;
		    }
		    return versionName;
		  }

		/**
		 * Returns the string stored under stringName inside the bundle extra bundleName. A missing
		 * bundle makes getString run on null; that exception, like any other here, is caught and
		 * null is returned.
		 */
		public static String GetStringFromIntentBundle(Intent intent,String bundleName , String stringName)
		{
			String stringValue = null;
			try
			{
				Bundle bundle = intent.getBundleExtra(bundleName);
				stringValue = bundle.getString(stringName);
			}
			catch(Exception ex)
			{
				stringValue = null;
			}
			return stringValue;
					
		}
		
		/**
		 * Returns everything after the first access_token= up to the end of that line, or null
		 * when the marker does not occur.
		 */
		public static String ExtractAccessTokenFromCookieValue(String value)
		{

			Pattern p = Pattern.compile("access_token=(.*)?['\"&]?");
			Matcher m = p.matcher(value);
			return m.find() ? m.group(1) : null;
		}
		
		/**
		 * Counts the U+FFFC object replacement characters at the start of the string and stops at
		 * the first other character, e.g. two of them followed by "ab" gives 2, and an empty
		 * string gives 0.
		 */
		public static int getNonEnglishPrefixSize(String content)
		{
			int prefixLength = 0;
			char contentChars [] = content.toCharArray();
			for(char c: contentChars)
			{
				if (c != '\uFFFC')
				{
					break;
				}
				prefixLength++;
			}
			return prefixLength;
		}
		
		/**
		 * Returns the number after the first start-index= that is followed by at least one digit,
		 * or -1 when there is none, e.g. "feed?start-index=26&max-results=25" gives 26. A digit
		 * run too large for an int throws NumberFormatException.
		 */
		public static int ExtractPagingIndexFromUrl(String url)
		{
			String regex = "start-index=([0-9]*)";
			String returnedString = null;
			// Create a pattern from the regular expression
			Pattern p = Pattern.compile(regex);
			// Create a matcher from the input CharSequence
			Matcher matcher = p.matcher(url);
			// If there's a match, take the group
			while (matcher.find())                     
			{
				returnedString = matcher.group(1);
				if (returnedString != null && !returnedString.equals("")){
					return Integer.valueOf(returnedString);
				}
			}
			return -1;
		}
		
	 /**
	  * Parses oldTime with the caller's pattern in UTC, appends the instant as whole seconds since
	  * the epoch to outputUnixtime, and returns the same instant as MM/dd/yy HH:mm in the default
	  * time zone. Any earlier content of the builder stays in front of the appended seconds. On a
	  * parse failure it returns null and leaves the builder unchanged.
	  */
	 public static String parseTime(String oldTime, StringBuilder outputUnixtime, String format)
		{
			SimpleDateFormat sdf = new SimpleDateFormat(format);
			sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
		    String result = null;
		    try
		    {
		      Date myDate = sdf.parse(oldTime);
		      outputUnixtime.append(String.valueOf(myDate.getTime()/1000L));
		      SimpleDateFormat publishDateFormat = new SimpleDateFormat("MM/dd/yy HH:mm");
		      result = publishDateFormat.format(myDate);
		    }
		    catch(ParseException e)
		    {
		    	result = null;
		    }
		    return result;
		}
		
		/**
		 * Get the host portion of a URL
		 * 
		 * @param url
		 * @return the host portion of the supplied url or empty string if not found
		 */
		private static String getHost(String url) {
			String host = "";
			if (url != null && url.length() != 0) {
				int doubleslash = url.indexOf("//");
				if (doubleslash == -1) {
					doubleslash = 0;
				} else {
					doubleslash += 2;
				}
				int end = url.indexOf('/', doubleslash);
				end = end >= 0 ? end : url.length();
				host = url.substring(doubleslash, end);
			}
			return host;
		}

		/**
		 * Get the base domain portion of a URL
		 * 
		 * @param url
		 * @return the base domain portion of the supplied url or empty string if not found
		 */
		private static String getBaseDomain(String url){
			String baseDomain = getHost(url);
			int startIndex = 0;
			int nextIndex = baseDomain.indexOf('.');
			int lastIndex = baseDomain.lastIndexOf('.');
			while (nextIndex < lastIndex) {
				startIndex = nextIndex + 1;
				nextIndex = baseDomain.indexOf('.', startIndex);
			}
			if (startIndex > 0) {
				baseDomain = baseDomain.substring(startIndex);
			}
			
			return baseDomain;
		}
		
		/**
		 * Compare the domains of two URLs and check if the same
		 * 
		 * @param url
		 * @param baseUrl
		 * @return true if both URLs belong to same base domain and url is not an image
		 */
		public static boolean IsInSameDomain(String url, String baseUrl){
			return (getBaseDomain(url).equalsIgnoreCase(getBaseDomain(baseUrl)) && !isImageUrl(url));
		}

		/**
		 * @param url 
		 * @return true if url is of a image resource
		 */
		public static boolean isImageUrl(String url) {
			 if (url != null)
			 {
				// Only the part before the first '?' is checked, and the suffix test is
				// case-sensitive, so "a/b.png?v=2" counts as an image but "a/b.PNG" does not.
				String useUrl = url.split("\\?")[0];
				if (useUrl.endsWith("png") || useUrl.endsWith("jpg") || useUrl.endsWith("jpeg"))
				{
					return true;
				}
			 }
			 return false;
		}
		/**
		 * Looks the message up in MSAResources.Resources and delegates to the String overload.
		 */
		public static Dialog createDialogDismissableByClick(final Context ctx, final String title, final int msgResourceId)
		{
			return createDialogDismissableByClick(ctx, title, MSAResources.Resources.getString(msgResourceId));
		}
		/**
		 * Returns a dialog that is not yet shown and has no title bar, whose whole content is a
		 * padded, clickable TextView; tapping the text or touching outside the dialog dismisses
		 * it.
		 */
		public static Dialog createDialogDismissableByClick(final Context ctx, final String title, final String msg)
		{
			final TextView t = new TextView(ctx);
			t.setText(msg);
			t.setClickable(true);
			t.setPadding(5, 5, 5, 5);
			final Dialog d = new Dialog(ctx){
				@Override
				public void onCreate(Bundle savedInstanceState)
				{
					super.onCreate(savedInstanceState);
					// requestWindowFeature must be called before setContentView, so both happen in
					// onCreate in this order.
					requestWindowFeature(Window.FEATURE_NO_TITLE);
					setContentView(t);
				}
			};
			if (title != null)
			{
				d.setTitle(title);
			}
			// The listener refers to d, so it can only be attached after the dialog object exists.
			t.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v)
				{
					d.dismiss();
				}
			});
			d.setCanceledOnTouchOutside(true);
			return d;
		}
		
		public static String stripHtml(String html)
		{
			// Html.fromHtml drops the tags and decodes entities, so only the displayed text
			// remains.
			return Html.fromHtml(html).toString();
		}
		
		public static boolean wasViewTouched(View v, MotionEvent ev){
			// Same test as the four-argument version, with no offset.
			return wasViewTouched(v, ev, 0, 0);
		}
		
		/**
		 * Builds the view's rectangle from its on-screen position plus the offsets and its
		 * measured size, then tests the event's getX/getY against it, so the event coordinates
		 * must be in screen space. E.g. a 50x40 view at (100, 200) gives the rectangle from
		 * 100,200 to 150,240: a touch at (120, 210) hits, but one at (150, 210) misses because
		 * Rect.contains excludes the right and bottom edges.
		 */
		public static boolean wasViewTouched(View v, MotionEvent ev, int xOffset, int yOffset){
			int[] point = new int[2];
			v.getLocationOnScreen(point);
			int x = point[0] + xOffset;
			int y = point[1] + yOffset;
			Rect r = new Rect(x, y, x + v.getMeasuredWidth(), y + v.getMeasuredHeight());
			return r.contains((int)ev.getX(), (int)ev.getY());
		}
	
}
