/*
 * Shows a web page in a full-screen WebView, chosen by the "url" and "comment" intent extras.
 * Without a comment mode it loads the URL with JavaScript and plugins on, and links within the
 * app's own domain open a post page instead. The "facebookWP" mode and other comment modes load
 * the comment page directly, with "facebookWP" also getting the screen width appended. The
 * "blogger" mode fetches the HTML on a worker thread, replaces its stylesheet link, adds viewport
 * tags and loads the result on the UI thread. Comment views report
 * PostPageActivity.COMMENT_PUBLISHED_RESULT when they close, and onStop nulls mWebview, which the
 * UI-thread loader checks.
 */
package com.telterel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Display;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.telterel.wordpress.n2011CONFERENCE58037.R;

import controllers.MenusController;

import data.DataManager;

import enums.eActionbarDisplayStates;
import enums.eHttpMethodType;

import exceptions.NoSuchUrlException;
import exceptions.NullInputStreamException;

import flurry.FlurryHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.regex.Pattern;

import models.Post;

import networking.NetworkRequestObject;
import networking.NetworkingUtils;

import preferencesmanager.PreferenceManager;

import utils.AppUtils;

public class WebViewActivity extends Activity
{
	private WebView mWebview = null;
	private String url = null;
	private MenusController mMenusController = null;
	private RelativeLayout mMainLayoutRoot = null;
	
	/**
	 * Appends half the display width; for example, a 720-pixel-wide display adds "&screen=360".
	 * Using "&" expects the URL to already carry a query string.
	 */
	private String setFacebookWebSize(String fburl)
	{
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		fburl += "&screen="+ display.getWidth()/2;
		return fburl;
	}

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webviewfull_layout);
		
		mMenusController = new MenusController();
		mMainLayoutRoot = (RelativeLayout) findViewById(R.id.WebLayoutRoot);
		mMenusController.initActionbar(mMainLayoutRoot, eActionbarDisplayStates.NONE);
		mWebview = (WebView) findViewById(R.id.webview);

		// Any failure during setup leaves url empty and nothing loaded.
		try
		{
			url = getIntent().getStringExtra("url");
			String isCommentView = getIntent().getStringExtra("comment");
			if ( isCommentView != null )
			{
				if (isCommentView.equals("facebookWP"))
				{
					url = setFacebookWebSize(url);
					loadWPCommentWebView(url, isCommentView);
				}
				else if (isCommentView.equals("blogger"))
				{
					final String commentUrl = url;
					// The comment page is fetched off the main thread, where network calls are refused.
					new Thread()
					{
						public void run()
						{
							loadBloggerCommentWebView(commentUrl);
						}
					}.start();
				}
				else
				{
					loadWPCommentWebView(url, isCommentView);
				}				
			}
			else
			{
				// Chooses the plugin setting by SDK level: the boolean setter before FROYO, and
				// the plugin state from FROYO on.
				if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.FROYO)
					mWebview.getSettings().setPluginsEnabled(true);
				else
					mWebview.getSettings().setPluginState(WebSettings.PluginState.ON);
	
				
				mWebview.getSettings().setJavaScriptEnabled(true);
				mWebview.loadUrl(url);
					
				initPermalinksSupport();
			}
		}
		catch (Exception ex)
		{
			url = "";
		}
	}

	private void initPermalinksSupport()
	{
		mWebview.setWebViewClient(new WebViewClient()
		{
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				// When user clicks on a link from article
				if(AppUtils.IsInSameDomain(url, PreferenceManager.DATA.getBaseUrl()))
				{	
					Post fakePost = new Post();
					fakePost.setPermalink(url);
	
					Intent intent = new Intent(WebViewActivity.this, PostPageActivity.class);
					DataManager.SetObjByClass("LastPost", fakePost.clone());
					intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					startActivity(intent);
					return true;
				}
				
				return false;
			}
		});
	}

	private void loadBloggerCommentWebView(final String url)
	{	
		NetworkRequestObject networkRequestObject = new NetworkRequestObject();
		networkRequestObject.setUrl(url);
		networkRequestObject.setHttpMethod(eHttpMethodType.Get);

		try
		{
			InputStream in = NetworkingUtils.CreateRequest(networkRequestObject);
			String html = "";
			BufferedReader in2 = new BufferedReader(new InputStreamReader(in));
			String line;
			StringBuilder sb = new StringBuilder();
			// Set after the first matching link line, so only that line is replaced and every
			// later line is copied unchanged.
			boolean app2blog = false; 
			
			while ((line = in2.readLine()) != null)
			{
				if ( !app2blog )
				{
					// Pattern.matches needs the whole line to match, so "<link href='a.css'>"
					// matches but the same tag with leading spaces does not. If no line matches,
					// the page is loaded unchanged.
					if ( Pattern.matches("<link href\\s*=\\s*['\"].*?>", line))
					{
						line = "<link href=\"http://api.example/css/blogger-comment.css\" rel=\"stylesheet\" type=\"text/css\">\n";
						app2blog = true;
						sb.append(line);
						sb.append("<meta name=\"viewport\" content=\"width=device-width, initial-scale=1, maximum-scale=1\">\n");
						sb.append("<meta name=\"viewport\" content=\"user-scalable=false\">\n");
					}
					else
					{
						// readLine drops line breaks, so each line gets its own back.
						sb.append(line);
						sb.append("\n");
					}
				}
				else
				{
					sb.append(line);
					sb.append("\n");
				}
				
			}

			in.close();
			html = sb.toString();
			
			final String page = html;
			// The page was fetched off the main thread; the view is filled on it.
			runOnUiThread(new Runnable()
			{
				public void run()
				{
					// the user may have left before the page arrived
					if (mWebview == null)
						return;
			mWebview.getSettings().setJavaScriptEnabled(true);		
	        // The original URL is used as the base, so relative links in the fetched page resolve
	        // against it.
	        mWebview.loadDataWithBaseURL(url, page, "text/html", "UTF-8", url);
			
	        mWebview.setWebViewClient(new WebViewClient() 
	        {
	            @Override
	            public boolean shouldOverrideUrlLoading(WebView view, String url) 
	            {
	            	// Any navigation outside the comment iframe is taken to mean the comment flow
	            	// has ended, so the result is set and the view closes.
	            	if ( !url.contains("comment-iframe"))
	            	{
	            		WebViewActivity.this.setResult(PostPageActivity.COMMENT_PUBLISHED_RESULT);
	            		WebViewActivity.this.finish(); // finish activity
	            		return true;
	            	}
	            	else
	            	{
	            		view.loadUrl(url); // open link inside the WebView if is a comment iframe
		                return false; // then it is not handled by default action
	            	}
	            }
	            
	            @Override
	            public void onPageStarted(WebView view, String url, Bitmap favicon)
	            {
	                // Navigating back to the site closes the comment view
	                if (url.contains(PreferenceManager.DATA.getSiteUrl()))
	                {
	                	WebViewActivity.this.setResult(PostPageActivity.COMMENT_PUBLISHED_RESULT);
	                	WebViewActivity.this.finish(); // finish your activity
	                }
	                else
	                {
	                	super.onPageStarted(view, url, favicon);
	                }
	            }
	            
	            public void onPageFinished(WebView view, String finalURL)
	    		{
	    			super.onPageFinished(view, finalURL);
	    			// once a status message is shown, navigate away so the view gets closed
	    			view.loadUrl("javascript: if(document.getElementById('main-status').innerHTML){ window.location ='http://google.com';}");
	    		}
	        });
				}
			});
		}
		catch (NullInputStreamException e)
		{
			e.printStackTrace();
		}
		catch (NoSuchUrlException e)
		{
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}	
	
	private void loadWPCommentWebView(String url, String isCommentView)
	{
		mWebview.getSettings().setJavaScriptEnabled(true);
		// Starts at the smallest scale, so the comment page opens zoomed out.
		mWebview.setInitialScale(1);
		
		if ( isCommentView != null )
		{
			// Both callers pass a non-null mode, so the result is set before loading and reported
			// whenever this view closes.
			this.setResult(PostPageActivity.COMMENT_PUBLISHED_RESULT);
		}
		
		mWebview.setWebViewClient(new WebViewClient()
		{
			// Every link, whatever its domain, is loaded inside this WebView.
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{			
				view.loadUrl(url);				
				return false;
			}
		});

		mWebview.loadUrl(url);
	}
	
	protected void onStart()
	{
	   super.onStart();

	   // Paired with stopSession in onStop.
	   FlurryHelper.startSession(this);
	}
	
	protected void onDestory()
	{
		
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();

	}

	@Override
	protected void onStop()
	{
		super.onStop();
		FlurryHelper.stopSession(this);
		// Nulled so that a blogger page arriving after the user left is dropped by the check on
		// the UI thread.
		mWebview = null;
	}
}
