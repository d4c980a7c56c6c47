/*
 * Adapts a Blogger feed to the app's shared model. It builds GET requests for the blog feed and
 * post comments, reworks parsed Mysiteapp trees (posts, comments, categories, members) into the
 * fields the views read, and appends a "next" Navigation entry whose URL carries a start-index.
 * Paging state (mCurrentPagingIndex, mInArchive, mTotalResultsInArchive and the inherited last
 * URL) is shared by createNetworkRequestObject, setLastURL, setArchive and MSAObjWorker, so a
 * request's URL must be set before its response is processed. Archive lists are scraped from the
 * site's HTML, with a twelve-month list as fallback.
 */
package PlatformManager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.util.Log;

import callbackmanager.ICallback;

import com.google.gdata.client.GoogleService;
import com.telterel.ActivityHelper;
import com.telterel.PostPreviewActivity;
import com.telterel.PostWritingActivity;
import com.telterel.WebViewActivity;
import com.telterel.wordpress.n2011CONFERENCE58037.R;

import data.DataManager;

import dataalgorithms.IDataAlgorithm;
import dataalgorithms.MainPageDataAlgorithm;
import dataalgorithms.SideBarDataAlgorithm;

import enums.eAsyncTaskRequestType;
import enums.eHttpMethodType;

import exceptions.MsaObjectNotFoundException;
import exceptions.NoSuchUrlException;
import exceptions.NullInputStreamException;

import interfaces.IPostParamaterBundle;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import loginmanager.LoginCredentials;

import models.Archive;
import models.AvatarImage;
import models.Category;
import models.Comment;
import models.Link;
import models.MSAObj;
import models.Member;
import models.Mysiteapp;
import models.Navigation;
import models.Post;
import models.SidebarItem;
import models.User;

import networking.NetworkRequestObject;
import networking.NetworkingUtils;

import preferencesmanager.PreferenceManager;

import usermanagment.UserManagment;

import utils.AppUtils;
import utils.BloggerConversionScheme;
import utils.MSAResources;
import utils.SideMenuViewUtils;

public class BloggerPlatformManager extends AbstractPlatformManager
{
	private final String BLOGGER_URL = "http://www.blogger.com/feeds";
	private final String BLOGGER_SUB_URL = "posts/default";
	private final String BLOGGER_COMMENT_SUB_URL = "comments/default";
	private final String BLOGGER_START_INDEX_STRING = "&start-index=";
	private final String BLOGGER_MAX_RESULTS_STRING = "&max-results=";
	private final String BLOGGER_MAX_RESULTS_STRING2 = "?max-results=";
	private final String BLOGGER_COMMENTS_BASE_URL = "http://www.blogger.com/comment-iframe.g?";
	
	/**
	 * Page size, and also the step by which the paging index moves, so pages start at 1, 11, 21
	 * and so on.
	 */
	private static final int POSTS_COUNT = 10;
	
	/**
	 * Start index for the next feed request; it counts from 1, so the first page starts at 1 and
	 * the second at 11.
	 */
	private int mCurrentPagingIndex = 1;
	/**
	 * Set through setArchive; MSAObjWorker uses these two to shrink the last archive page to the
	 * posts that remain.
	 */
	private boolean mInArchive = false;
	private int mTotalResultsInArchive = 0;
	private GoogleService googleServiceInstance = null;
	
	public BloggerPlatformManager()
	{
		super();
	}
	
	@Override
	public void setLastURL(String lastURL)
	{
		// An empty URL is ignored and keeps both the old URL and the paging index; any other URL
		// restarts paging at 1.
		if(!lastURL.equals(""))
		{
			super.setLastURL(lastURL);
			mCurrentPagingIndex = 1;
		}
	}
	
	public void setCurrentPagingIndex(int val)
	{
		// Zero and negative values are ignored, so the index stays at 1 or above.
		if(val > 0)
		{
			mCurrentPagingIndex = val;
		}
	}
	
	public int getCurrentPagingIndex()
	{
		return mCurrentPagingIndex;
	}
	
	public void increaseCurrentPagingIndex()
	{
		mCurrentPagingIndex += POSTS_COUNT;
	}
	
	@Override
	public String getMatchingXMLTag(String input)
	{
		// The conversion map is static and is switched between post and comment tags by
		// prepareForComments and returnFromComments; a tag without an entry passes through
		// unchanged.
		String value = BloggerConversionScheme.bloggerConversionMap.get(input);
		if(value != null)
		{
			return value;
		}
		return input;
	}
	
	@Override
	public Mysiteapp MSAObjWorker(Mysiteapp input)
	{
		// With no children the input is returned untouched and gets no Navigation entry.
		if (input.GetChildren() != null)
		{
			int postCounter = 0;

			ArrayList<MSAObj> linksArray = new ArrayList<MSAObj>();
			for(MSAObj aChild : input.GetChildren())
			{
				if(aChild instanceof Link)
				{
					// link objects are collected here and removed below to avoid duplication
					linksArray.add(aChild);
				}
				else if(aChild instanceof Post)
				{
					MSAPostObjWorker((Post) aChild);
					postCounter++;
				}
				else if(aChild instanceof Comment)
				{
					MSACommentObjWorker((Comment)aChild);
				}
				else if(aChild instanceof Category)
				{
					MSACategoryObjWorker((Category)aChild);
				}
			}

			// Links are removed after the loop because removing from the list while the for-each
			// walks it would throw ConcurrentModificationException.
			for(MSAObj anObjectToRemove : linksArray)
			{
				input.GetChildren().remove(anObjectToRemove);
			}
			
			// A full page of 10 or more posts means more may follow, so a visible "next" entry is
			// added; a shorter page gets a hidden entry with an empty URL.
			if (postCounter >= POSTS_COUNT)
			{
				increaseCurrentPagingIndex(); //this is called in order to signify what is the index of the NEXT posts request, since posts are equal to 10, the next set of posts should start at index 11
				Navigation nav = new Navigation();
				nav.setType("next");
				nav.setShow("true");
				
				/*
				 * When browsing an archive and fewer than 10 results are left, the trailing
				 * max-results value of the last URL is replaced by the number of results left.
				 * With none left the next entry is hidden.
				 */
				if (mInArchive && mTotalResultsInArchive - mCurrentPagingIndex < POSTS_COUNT)
				{
					// Worked case: 25 archive results and an index that has just moved to 21 give
					// 25-21=4, which is under 10, so 5 results remain. The last two characters of
					// the last URL, the "10" of max-results=10, become "5". With 20 results the
					// value is 0 and the entry is hidden. The URL must end in a two-digit
					// max-results value, and the trimmed URL is kept for later pages.
					int currentMaxResult = mTotalResultsInArchive - mCurrentPagingIndex + 1;
					nav.setShow(String.valueOf(currentMaxResult > 0));
					StringBuilder builder = new StringBuilder(mLastURL);
					builder.replace(mLastURL.length() - 2, mLastURL.length(), String.valueOf(currentMaxResult));
					mLastURL = builder.toString();
				}
				
				// The separator is "&", so the last URL must already hold a query string, as the
				// HOME URL does with ?max-results=10.
				nav.setUrl(getLastURL() + BLOGGER_START_INDEX_STRING + String.valueOf(mCurrentPagingIndex));
				input.AddChild(nav);
			}
			else
			{
				Navigation nav = new Navigation();
				nav.setType("next");
				nav.setShow("false");
				nav.setUrl("");
				input.AddChild(nav);
			}
		}
		
		return input;
	}
	
	private void MSACategoryObjWorker(Category input)
	{
		// The term is form-encoded, so "My News" becomes "My+News" in base +
		// "/-/My+News?max-results=10".
		input.setTitle(input.getTerm());
		String term = URLEncoder.encode(input.getTerm());
		String permalink = PreferenceManager.DATA.getBaseUrl() + "/-/" + term + BLOGGER_MAX_RESULTS_STRING2 + POSTS_COUNT;
		input.setPermalink(permalink);
	}
	
	private void MSACommentObjWorker(Comment input)
	{
		StringBuilder unixTime = new StringBuilder();
		// parseTime gets the feed timestamp and its pattern; its result replaces the displayed
		// time, and it writes the Unix time into the builder passed in.
		input.setTime(AppUtils.parseTime(input.getTime(), unixTime, "yyyy-MM-dd'T'HH:mm:ss.SSSZ"));
		input.setUnix_time(unixTime.toString());
		
		// Only Member children are processed; any other child is left as is.
		for(MSAObj aChild : input.GetChildren())
		{
			if(aChild instanceof Member)
			{
				MSAMemberObjWorker((Member)aChild);
			}
		}
	}
	
	private void MSAMemberObjWorker(Member input)
	{
		for(MSAObj aChild : input.GetChildren())
		{
			if(aChild instanceof AvatarImage)
			{
				AvatarImage imageModel = (AvatarImage)aChild;
				// An avatar whose src holds "blank.gif" counts as none and is cleared to null;
				// with several AvatarImage children the last one wins.
				if(!imageModel.getSrc().contains("blank.gif"))
				{
					input.setAvatar(imageModel.getSrc());
				}
				else
				{
					input.setAvatar(null);
				}
			}
		}
	}
	
	private void MSAPostObjWorker(Post input)
	{
		// The excerpt is the tag-stripped text cut at 200 characters, starting after the prefix
		// that getNonEnglishPrefixSize counts. "..." is added even to short texts. With 300
		// characters and an offset of 3, characters 3 to 199 are kept.
		String strippedContent = Html.fromHtml(input.getContent()).toString();
	    
	    int length;
	    if(strippedContent.length() > 200)
	    {
	    	length = 200;
	    }
	    else
	    {
	    	length = strippedContent.length();
	    }
	    
	    int offset = AppUtils.getNonEnglishPrefixSize(strippedContent);
	    
	    input.setExcerpt(String.copyValueOf(strippedContent.toCharArray(), offset, length - offset) + "...");		    
		    
	    StringBuilder unixTime = new StringBuilder();
	    input.setTime(AppUtils.parseTime(input.getTime(), unixTime, "yyyy-MM-dd'T'HH:mm:ss.SSSZ"));
		input.setUnix_time(unixTime.toString());
	    
	    // The thumbnail is taken from the raw HTML content, not from the stripped text.
	    String image_src = AppUtils.extractFirstImgLinkFromHTML(input.getContent());
	    input.setThumb_url(image_src);
	    
	    // Get the post ID parts
	    String ID = input.getID();
	    // The ID must have at least three "-"-separated parts. For an ID ending
	    // "blog-123.post-456", part 1 "123.post" is cut at the dot to give blog 123 and part 2
	    // gives post 456, so the permalink is BLOGGER_URL/123/posts/default/456.
	    String[] strings = ID.split("-");
	    String BlogID = strings[1].split("\\.")[0];
	    String PostID = strings[2];
	    
	    input.setPermalink(BLOGGER_URL + "/" + BlogID + "/" + BLOGGER_SUB_URL + "/" + PostID);
	    // Links are copied and then removed from the post's children, and only an "alternate" link
	    // sets the original link; with several such links the last one wins.
	    ArrayList<MSAObj> linksArray = new ArrayList<MSAObj>();
	    for(MSAObj aChild : input.GetChildren())
	    {
	    	if(aChild instanceof Link)
	    	{
	    		linksArray.add(aChild);
	    		Link aLink = (Link) aChild;
	    		if(aLink.getRel().equals("alternate"))
	    		{
	    			input.setOriginal_link(aLink.getHref());
	    		}
	    	}
	    }
	    for(MSAObj anObjectToRemove : linksArray)
	    {
	    	input.GetChildren().remove(anObjectToRemove);
	    }
	    
	    // A missing or empty count becomes "0" and also marks comments as closed.
	    if(input.getComments_num() == null || input.getComments_num().equals(""))
	    {
	    	input.setComments_num("0");
	    	input.setComments_open("false");
	    }
	    
	}
	
	@Override
	public NetworkRequestObject createCommentsNetworkRequestObject(String PostUrl)
	{
		String[] strings = PostUrl.split("/");
		String BlogID = strings[4];
	    String PostID = strings[7];
	    
	    String newURL = BLOGGER_URL + "/" + BlogID + "/" + PostID + "/" + BLOGGER_COMMENT_SUB_URL;
	    
	    NetworkRequestObject networkRequestObject = new NetworkRequestObject();
		networkRequestObject.setUrl(newURL);
		networkRequestObject.setHttpMethod(eHttpMethodType.Get);
		return networkRequestObject;
	}
	
	@Override
	public void prepareForComments()
	{
		// The conversion map is shared static state, so returnFromComments must follow to bring
		// back post tag names for later feeds.
		BloggerConversionScheme.alterSchemeForComments();
	}
	
	@Override
	public void returnFromComments()
	{
		BloggerConversionScheme.alterSchemeForPosts();
	}

	@Override
	public IDataAlgorithm getDataAlgorithm(eAsyncTaskRequestType state) 
	{
		IDataAlgorithm algo;
		
		// Only HOME gets the main page algorithm; every other request type gets the sidebar one.
		switch (state)
		{
		case HOME:
		{
			algo = new MainPageDataAlgorithm();
			break;
		}
		default:
		{
			algo = new SideBarDataAlgorithm();
			break;
		}
		}
		
		return algo;
	}
	
	/**
	 * Reads the site's HTML line by line and turns each regex match into an Archive. Group 1 runs
	 * from "updated-min" to "&max-results=", group 2 is the result count and group 3 the digits
	 * after the closing quote and ">". A line holding updated-min=X&max-results=25'>25< gives src
	 * "published-min=X", 25 results and title "25". Since 25 is at least 10, the permalink is
	 * base?published-min=X&max-results=10. Nothing happens when no site URL is set.
	 */
	public void createArchiveControllerList()
	{
		Mysiteapp list = null;
		
		NetworkRequestObject requestObj = new NetworkRequestObject();
		if(PreferenceManager.DATA.getSiteUrl() != null)
		{
			requestObj.setUrl(PreferenceManager.DATA.getSiteUrl());
			requestObj.setHttpMethod(eHttpMethodType.Get);
			
			try
			{
				InputStream input = NetworkingUtils.CreateRequest(requestObj);
				BufferedReader reader = new BufferedReader(new InputStreamReader(input));
				String line;
				Pattern pattern = Pattern.compile("(updated-min.*)&max-results=([0-9]*)['\"]>([0-9]*).*<", Pattern.CASE_INSENSITIVE | Pattern.DOTALL | Pattern.MULTILINE);
				
				while ((line = reader.readLine()) != null)
				{
					Matcher matcher = pattern.matcher(line);
					while (matcher.find())
					{
						// replaceAll changes every "updated", so an updated-max inside the group
						// becomes published-max too.
						String src = matcher.group(1).replaceAll("updated", "published");
						int total_results = Integer.parseInt(matcher.group(2));
						String title = matcher.group(3);
						Archive archive = new Archive();
						int max_results_per_page;
						if (total_results < POSTS_COUNT)
						{
							max_results_per_page = total_results;
						}
						else
						{
							max_results_per_page = POSTS_COUNT;
						}
						archive.setPermalink(PreferenceManager.DATA.getBaseUrl() + "?" + src + BLOGGER_MAX_RESULTS_STRING + max_results_per_page);
						archive.setTitle(title);
						archive.setTotal_results_blogger(total_results);
						if (list == null)
						{
							list = new Mysiteapp();
						}
						list.AddChild(archive);
					}
				}
				
				reader.close();
			}
			catch (NullInputStreamException e)
			{
				Log.d("Telterel", "Null input stream");
				e.printStackTrace();
			}
			catch (NoSuchUrlException e)
			{
				Log.d("Telterel", "No such URL exists!");
				e.printStackTrace();
			}
			catch (IOException e)
			{
				Log.d("Telterel", "IO Exception reading buffer!");
				e.printStackTrace();
			}
			
			// When no line matched, or a listed exception ended the read early with nothing
			// gathered, the twelve-month default list is used instead.
			if (list == null)
			{
				list = createDefaultArchiveControllerList();
			}
			
			if (list != null)
			{
				// The list goes to the sidebar algorithm here rather than being returned to the
				// caller.
				SideBarDataAlgorithm algo = new SideBarDataAlgorithm();
				algo.HandleDataObject(list);
			}
		}
	}
	
	/**
	 * Builds twelve Archive entries from the current month back. If the current month is January,
	 * the entries run January and then December of the previous year onward. No total results are
	 * set on these entries.
	 */
	public Mysiteapp createDefaultArchiveControllerList()
	{
		Mysiteapp list = new Mysiteapp();
		
		String mainPageUrl = PreferenceManager.DATA.getBaseUrl();
		
		SimpleDateFormat monthFormatter = new SimpleDateFormat("MMMM", Locale.US);
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		Calendar cal = Calendar.getInstance();
		
		int month = cal.get(Calendar.MONTH);
		Archive archiveModel;
		String title, permalink;
		Date date;
		
		for (int i = 0; i < 12; i++)
		{
			archiveModel = new Archive();
			
			// Day, hour and minute are reset before the month is set, so a day such as 31 cannot
			// roll over into the next month when the target month is shorter.
			cal.set(Calendar.DAY_OF_MONTH, cal.getActualMinimum(Calendar.DAY_OF_MONTH));
			cal.set(Calendar.HOUR_OF_DAY, cal.getActualMinimum(Calendar.HOUR_OF_DAY));
			cal.set(Calendar.MINUTE, cal.getActualMinimum(Calendar.MINUTE));

			cal.set(Calendar.MONTH, month);
			title = monthFormatter.format(Long.valueOf(cal.getTimeInMillis())) + " " + cal.get(Calendar.YEAR);
			
			date = cal.getTime();
			permalink = mainPageUrl + "?published-min=" + simpleDateFormat.format(date);

			
			// The first entry has only published-min, so its feed stays open-ended toward the
			// newest posts.
			if (i == 0) //If its the first iteration its the current month, so we don't want to add max time so we see the most current posts and then pagination kicks in.
			{
				//Do nothing
			}
			else
			{
				// Other entries also get published-max at the month's last day, 23:59.
				cal.set(Calendar.HOUR_OF_DAY, cal.getActualMaximum(Calendar.HOUR_OF_DAY));
				cal.set(Calendar.MINUTE, cal.getActualMaximum(Calendar.MINUTE));
				cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
				
				date = cal.getTime();
				permalink = permalink + "&published-max=" + simpleDateFormat.format(date);
			}
			
			archiveModel.setPermalink(permalink);
			archiveModel.setTitle(title);
			list.AddChild(archiveModel);
			
			// The month is read back from the calendar. January (0) wraps to December (11) and the
			// year drops by one.
			month = cal.get(Calendar.MONTH);
			if (month == cal.getActualMinimum(Calendar.MONTH))
			{
				month = cal.getActualMaximum(Calendar.MONTH);
				cal.set(Calendar.YEAR, cal.get(Calendar.YEAR) - 1);
			}
			else
			{
				month = month - 1;
			}
		}
		
		return list;
	}
	
	public void setInArchive(boolean inArchive)
	{
		this.mInArchive = inArchive;
	}
	
	public boolean isInArchive()
	{
		return mInArchive;
	}
	
	public void setTotalResultsInArchive(int totalResultsInArchive)
	{
		this.mTotalResultsInArchive = totalResultsInArchive;
	}
	
	public int getTotalResultsInArchive()
	{
		return mTotalResultsInArchive;
	}
	
	public void setGoogleServiceInstance(GoogleService serviceInstance)
	{
		googleServiceInstance = serviceInstance;
	}

	public GoogleService getGoogleServiceInstance()
	{
		return googleServiceInstance;
	}
	
	public void setArchive(SidebarItem input)
	{
		// Only Archive items switch archive mode on; nothing here turns it off, which takes
		// setInArchive(false).
		if(input instanceof Archive)
		{
			setInArchive(true);
			setTotalResultsInArchive(((Archive) input).getTotal_results_blogger());
		}
	}

	@Override
	public NetworkRequestObject createPublishCommentNetworkRequestObject(IPostParamaterBundle bundleParams)
	{
		return null;
	}

	@Override
	public NetworkRequestObject createNetworkRequestObject(eAsyncTaskRequestType state)
	{
		// Without saved preferences the result is null, and callers must handle that.
		if(PreferenceManager.hasPreferences())
		{
			NetworkRequestObject networkRequestObject = new NetworkRequestObject();
			String mainPageUrl = PreferenceManager.DATA.getBaseUrl();
			if(!mainPageUrl.contains("http"))
			{
				mainPageUrl = "http://" + mainPageUrl;
			}
			// Only HOME resets paging and records the last URL. Other request types use the bare
			// base URL and leave the paging state alone.
			if(state == eAsyncTaskRequestType.HOME)
			{
				mCurrentPagingIndex = 1;
				mainPageUrl += BLOGGER_MAX_RESULTS_STRING2 + String.valueOf(POSTS_COUNT);
				setLastURL(mainPageUrl);
			}
			networkRequestObject.setUrl(mainPageUrl);
			networkRequestObject.setHttpMethod(eHttpMethodType.Get);
			return networkRequestObject;
		}
		else
		{
			return null;
		}
	}
	
	@Override
	public int getMenuXML()
	{
		return R.menu.global_menu_blogger;
	}
	
	@Override
	public void ExecuteNewPostTask(ICallback callback, ActivityHelper helper, PostWritingActivity.ePostType action, Context ctx)
	{
		// Any context other than these two activities throws ClassCastException at the cast in the
		// else branch. Each task is an inner class of its activity, is registered on the helper,
		// then fetched back and run with the action.
		if(ctx instanceof PostWritingActivity)
		{
			PostWritingActivity.BloggerPostPublishTask post_task = ((PostWritingActivity) ctx).new BloggerPostPublishTask(ctx);
			post_task.SetCallback(callback);
			helper.SetTask(post_task);
			helper.GetTask(PostWritingActivity.BloggerPostPublishTask.class).execute(action);
		}
		else
		{
			PostPreviewActivity.BloggerPostPublishTask blogger_post_task = ((PostPreviewActivity) ctx).new BloggerPostPublishTask(ctx);
			blogger_post_task.SetCallback(callback);
			helper.SetTask(blogger_post_task);
			helper.GetTask(PostPreviewActivity.BloggerPostPublishTask.class).execute(action);
		}
	}
	
	@Override
	public String getSearchUri()
	{
		return null;
	}
	
	@Override
	public ArrayList<SideMenuViewUtils.SideMenuDataItem> compileSideMenuData()
	{
		final ArrayList<SideMenuViewUtils.SideMenuDataItem> menuItems = new ArrayList<SideMenuViewUtils.SideMenuDataItem>(7);
		menuItems.add(0, new SideMenuViewUtils.SideMenuDataItem(MSAResources.Resources.getString(R.string.home), R.drawable.ic_left_home, R.id.home_menuitem));
		menuItems.add(1, new SideMenuViewUtils.SideMenuDataItem(MSAResources.Resources.getString(R.string.archive), R.drawable.ic_left_archive, R.id.archive_menuitem));
		menuItems.add(2, new SideMenuViewUtils.SideMenuDataItem(MSAResources.Resources.getString(R.string.categories), R.drawable.ic_left_categ, R.id.categories_menuitem));
		menuItems.add(3, new SideMenuViewUtils.SideMenuDataItem(MSAResources.Resources.getString(R.string.log_in), R.drawable.ic_left_login, R.id.login_menuitem));
		menuItems.add(4, new SideMenuViewUtils.SideMenuDataItem(MSAResources.Resources.getString(R.string.settings), R.drawable.ic_left_settings, R.id.pref_menuitem));
		menuItems.add(5, new SideMenuViewUtils.SideMenuDataItem(MSAResources.Resources.getString(R.string.about), R.drawable.ic_left_about, R.id.about_menuitem));
		
		return menuItems;
	}
	
	@Override
	public void WriteCommentBlog(Object... objects)
	{
		// Expects, in order, a Context that is an Activity, a post ID in the form MSAPostObjWorker
		// splits, and an Integer request code. The comment page's result comes back to that
		// activity under the request code.
		Context ctx = (Context) objects[0];
		String id = (String) objects[1];
		Integer requestCode = (Integer) objects[2];
		
		String[] strings = id.split("-");
		String BlogID = strings[1].split("\\.")[0];
		String PostID = strings[2];
		
		String url = BLOGGER_COMMENTS_BASE_URL + "blogID=" + BlogID + "&postID=" + PostID;
		Intent intent = new Intent(ctx, WebViewActivity.class);
		
		intent.putExtra("url", url);
		intent.putExtra("comment", "blogger");
		
		((Activity) ctx).startActivityForResult(intent, requestCode);
	}

	@Override
	public User logUser(LoginCredentials creds) throws Exception
	{
		return UserManagment.bloggerLogin(creds);
	}

	@Override
	public boolean logoutUserFromSite(Context ctx) throws NullInputStreamException, MsaObjectNotFoundException
	{
		// Any exception from removing the stored User is logged and reported as false rather than
		// thrown.
		boolean loggedOut = false;
		try
		{
			DataManager.RemoveSyncronizedObjByClass("User");
			loggedOut = true;
		}
		catch (Exception e)
		{
			Log.i("logout", "");
		}
		return loggedOut;
	}
}
