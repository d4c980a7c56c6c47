/*
 * Polls a server on a background Timer and posts a notification when a blog has a newer post.
 * onCreate schedules updateTask to run after one second and then every PushTimeInterval seconds.
 * Each run is skipped during quiet hours, without a network, or while this app's activity is on
 * top. Otherwise it sends the application id to an update URL and reads a JSON object keyed by
 * blog id. For each blog whose post time is newer than the stored "LastPostTime_<id>", it saves
 * that time, builds last_post and shows a notification that opens SplashActivity. The
 * "PushServicePreference" store holds both the settings and these per-blog times, and onDestroy
 * cancels the timer.
 */
package com.telterel.wordpress.n2011CONFERENCE58037.services;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.util.Log;

import com.telterel.SplashActivity;
import com.telterel.wordpress.n2011CONFERENCE58037.R;

import exceptions.MsaObjectNotFoundException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import models.Post;
import models.Website;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Service class for checking the WordPress site for new posts
 * and notifying about them according to the application preferences
 *
 */
public class WPService extends Service{
	/**
	 * Set in onCreate, so showNotification depends on onCreate having run first.
	 */
	protected NotificationManager mNM;
	
	//update timer. that one do the trick of tracking the blog activity
	private Timer timer;
	private ConnectivityManager connectionManager;
	/**
	 * Null until a newer post arrives. checkForUpdatesWithURL fills it just before calling
	 * showNotification, which puts it into the launch intent.
	 */
	protected Post last_post = null;
	


	/**
	 * Looks the system service up again on each call and caches it in the field.
	 */
	private ConnectivityManager getConnectionManager(){
		connectionManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		
		return connectionManager;
	}
	
	/**
	 * True only when there is an active network that reports itself as connected.
	 */
	private boolean isConnectedToInternet(){
		ConnectivityManager connectionManager = getConnectionManager();
		if(connectionManager!=null){
			NetworkInfo netinfo = connectionManager.getActiveNetworkInfo();
			if (netinfo != null&&netinfo.isConnected()) {
				return true;
			}
		}
		
		return false;
	}
	
	//the update method - will be used for receiving date from the server
	private TimerTask updateTask = new TimerTask() {
		// Runs on the Timer's own thread, not the main thread.
		public void run() {
			SharedPreferences pushServicePreference = getSharedPreferences("PushServicePreference",MODE_PRIVATE);
			// Quiet times are minutes since midnight, compared against hour*60+minute, and are
			// checked only when the checkbox preference is true.
			if(pushServicePreference.getBoolean("quietTimeCheckBox", false)){
				int quietTimeStartTime = pushServicePreference.getInt("quietTimeStartTime", -1);
				int quietTimeEndTime = pushServicePreference.getInt("quietTimeEndBox", -1);
				
				// The test is skipped only when both times are unset (-1); if only one is set, the
				// other stays -1 in the comparisons.
				if(quietTimeStartTime!=-1||quietTimeEndTime!=-1){
					Calendar now = Calendar.getInstance();
					// For example, 22:30 gives 22*60+30 = 1350.
					int nowTime = (now.get(Calendar.HOUR_OF_DAY)*60)+now.get(Calendar.MINUTE);
					int startTime;
					int endTime;
					boolean inQuietTime=false;
					
					startTime = quietTimeStartTime;
					endTime = quietTimeEndTime;
					
					// This is a window that wraps past midnight. For example, with start 1320 and
					// end 420, nowTime 1350 passes the first test and 300 passes the second. The
					// comparisons are strict, so minutes 0 and 1439 and the exact start and end
					// minutes do not count as quiet.
					if(quietTimeStartTime>quietTimeEndTime){
						endTime=1439;
						if((nowTime>startTime)&&(nowTime<endTime)){
							inQuietTime =true;
						}else{
							if((nowTime>0)&&(nowTime<quietTimeEndTime)){
								inQuietTime=true;
							}
						}
					}else{
						// This is a same-day window. For example, with start 540 and end 1020,
						// nowTime 600 is quiet.
						if((nowTime<endTime)&&(nowTime>startTime)){
							inQuietTime=true;
						}
					}
					
					// Returning here skips the connectivity check and the request for this run
					// only; the timer keeps its schedule.
					if (inQuietTime){
						//in quiet time
						return ;
					}
				}
			}
			
			
			if(isConnectedToInternet()){
	            try {
	            	ActivityManager activityManager = (ActivityManager) getSystemService( ACTIVITY_SERVICE );
	                // Only the foremost task is fetched, and the poll runs only when its top
	                // activity belongs to another package, so nothing is fetched while the app is
	                // showing.
	                List<ActivityManager.RunningTaskInfo> taskInfo = activityManager.getRunningTasks(1);
	                String topPackageName = taskInfo.get(0).topActivity.getPackageName() ;
	                if(!topPackageName.equals(getPackageName())){
	                	// The application id string goes in as the ids value, and null websites
	                	// means each notification carries no Website.
	                	checkForUpdatesWithURL(getString(R.string.push_service_update_url), getString(R.string.application_id), null);
	                }
				}
				catch (IOException e) {
					e.printStackTrace();
				}
		        catch (Exception e) {
			        e.printStackTrace();
		        }
			}
		}
	};

	/**
	 * Posts a single form field and walks the JSON answer, notifying once for each blog whose post
	 * time beats the stored one.
	 */
	protected void checkForUpdatesWithURL(String url, String postids ,HashMap<String, Website> websites) throws IllegalStateException, ClientProtocolException, IOException, XmlPullParserException, MsaObjectNotFoundException{
		SharedPreferences pushServicePreference = getSharedPreferences("PushServicePreference",MODE_PRIVATE);	
		
			HttpPost httpPost = new HttpPost(url);
			
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
			// The value is wrapped in literal quotes, so abc is sent as "abc" (URL-encoded).
			nameValuePairs.add(new BasicNameValuePair("ids", "\""+postids+"\""));
			
        	httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
        	//execute request and receiving answer stream
            DefaultHttpClient httpClient = new DefaultHttpClient();
            // The request blocks the timer thread until the response body stream is available.
            InputStream inputStream = httpClient.execute(httpPost).getEntity().getContent();
            
            if (inputStream != null) {
                String jsonAnswer = convertStreamToString(inputStream);
                
                //parse the JSON data and notify about every updated blog
                try {
                	JSONObject json = new JSONObject(jsonAnswer);
                	// Each key is a blog id. Values that are not JSON objects are skipped by the
                	// check below.
                	Iterator<?> blog_ids = json.keys();
                	
                
                	
                	while(blog_ids.hasNext()) {
                		String blog_id = (String)blog_ids.next();
                		String lastPostKey = "LastPostTime_" + blog_id;
                		
						if(json.get(blog_id) instanceof JSONObject) {
                		
	                		JSONObject latest_post = json.getJSONObject(blog_id);
		                
		                	String name = latest_post.getString("title");
		                	long unix_time = latest_post.getLong("unix_time");
		                	
		                	// When the key is absent this returns 0, so a blog's first post with a
		                	// positive unix_time always counts as new.
		                	long lastPostTime = pushServicePreference.getLong(lastPostKey, 0);
		    	    		// A missing title or unix_time makes getString or getLong throw
		    	    		// JSONException, which leaves the loop, so later blogs in the same
		    	    		// answer are not checked this run.
		    	    		if(name!=null&&unix_time>lastPostTime){
		    	    			//there was update here
		    	    			SharedPreferences.Editor prefEditor = pushServicePreference.edit();
		    	    			// The time is saved before notifying, so the next poll will not
		    	    			// notify again for this post even if the notification fails.
		    	    			prefEditor.putLong(lastPostKey, unix_time);
		    	    			prefEditor.commit();
		    	    			
		    	    			//Create the post
		    	    			last_post = new Post();
		    	    			// A missing field here leaves last_post partly filled, but the
		    	    			// notification is still shown.
		    	    			try{
		    	    				last_post.setUnix_time(latest_post.getString("unix_time"));
		    	    	    		last_post.setTitle(latest_post.getString("title"));
		    	    	    		last_post.setPermalink(latest_post.getString("permalink"));
		    	    	    		last_post.setID(latest_post.getString("post_id"));
		    	    	    		last_post.setOriginal_link(latest_post.getString("org_link"));
		    	    	    		Log.d("NotificationInfo", "Lat Post: "+last_post.getPermalink());
		    	    			}catch (Exception e){
		    	    				e.printStackTrace();
		    	    			}
		    	    			
		    	    			
		    	    			// websites maps blog id to Website and is looked up only when it
		    	    			// is provided.
		    	    			if (websites==null)
		    	    				showNotification(R.drawable.appicon, name, null);
		    	    			else
		    	    				showNotification(R.drawable.appicon, name, websites.get(blog_id));
		    	    		}
                		}
                	}
                	
                } catch (JSONException e) {
        			e.printStackTrace();
        		}
                
                
            }
	}
	
	/**
	* the method that's handles the post notifications
	 * @param iconId the id of the icon to be displayed in the notification
	 * @param notificationData the text to be displayed in the notification
	 */
	protected void showNotification(int iconId, String notificationData, Website website) {
		
		CharSequence text = notificationData.subSequence(0, notificationData.length() );
		Notification notification = new Notification(iconId, notificationData, System.currentTimeMillis());
		
		Intent notifyIntent = new Intent(Intent.ACTION_MAIN);
		notifyIntent.setClass(getApplicationContext(), SplashActivity.class);
		
		notifyIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
				Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
		notifyIntent.putExtra("fromNotification", true);
		// This is the last_post value at call time. Each notification therefore carries the post
		// most recently built.
		notifyIntent.putExtra("post_info", last_post);
		Log.d("ANALYTICS", "page: will launch from notifcation");
		// With request code 0 and FLAG_UPDATE_CURRENT, each new notification replaces the extras
		// of the one shared PendingIntent.
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		notification.setLatestEventInfo(this, getResources().getString(R.string.app_name), text, contentIntent);
		// Plain assignment clears any other flags; auto-cancel removes the notification when it is
		// tapped.
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		notification.defaults |= Notification.DEFAULT_SOUND ;
		notification.defaults |= Notification.DEFAULT_VIBRATE;
		// Id 0 each time means a new notification replaces the previous one, so at most one is
		// shown.
		mNM.notify(0, notification);
	}

	@Override
	public IBinder onBind(Intent intent) {
		// The binder adds nothing to default Binder handling.
		return mBinder;
	}

	@Override 
	public void onCreate() {
		//create the ability to interact with the notification manager and create the
		//service update timer
		super.onCreate();
		
		mNM = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		timer = new Timer("WPServiceTimer");
	    SharedPreferences pushServicePreference = getSharedPreferences("PushServicePreference",MODE_PRIVATE);
		// The value is in seconds (900 = 15 minutes). It is read only here, so a change takes
		// effect when the service is created again.
		int pushTimeInterval = pushServicePreference.getInt("PushTimeInterval", 900);
		
		// The first run comes after 1000 ms, then one every pushTimeInterval*1000 ms; for example,
		// 900 gives 900000 ms.
		timer.schedule(updateTask, 1*1000L, pushTimeInterval*1000L);
		
	}

	@Override 
	public void onDestroy() {
		super.onDestroy();
		// Cancelling stops future runs; a run already in progress is not interrupted.
		timer.cancel();
		timer=null;
	}
	
	//methods for sending messages between the service and the remote clients
    private final IBinder mBinder = new Binder() {
        protected boolean onTransact(int code, Parcel data, Parcel reply,
                int flags) throws RemoteException {
            return super.onTransact(code, data, reply, flags);
        }
    };
    
    /**
     * converting the InputStream to string
     * @param inputStream
     * @return the converted string
     * @throws IOException
     */
    public String convertStreamToString(InputStream inputStream) throws IOException{
    	// A null stream gives an empty string.
    	if(inputStream != null){
        	Writer writer = new StringWriter();
        	// Reads 1024-char chunks decoded as UTF-8 into a StringWriter.
        	char[] buffer = new char[1024];
        	
        	try {
        		Reader reader = new BufferedReader(
        				new InputStreamReader(inputStream,"UTF-8"));
        		int readong = 0;
        		while((readong = reader.read(buffer)) != -1){
        			writer.write(buffer, 0, readong);
        		}
        	}finally{
        		// The stream is closed even when reading throws.
        		inputStream.close();
        	}
        	return writer.toString();
    	}else{
    		return "";
    	}
    }
}
