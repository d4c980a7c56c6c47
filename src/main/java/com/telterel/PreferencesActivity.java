/*
 * Builds the settings screen for a background push service, its fetch interval and a nightly
 * quiet-time window, keeping all values in the "PushServicePreference" shared preferences.
 * onCreate loads the preference XML, restores the saved interval summary, wires the listeners,
 * runs initQuietTimePrefs and then greys out dependent items through setEnabledAll when push is
 * off. The push checkbox starts or stops a service addressed by an intent whose action is the
 * package name. The start and end pickers share one TimePickerDialog, and mTimeDialogCameFrom
 * records which picker opened it. When DataManager returns a hub Website, push state follows that
 * object and the interval and quiet-time items are removed from the screen.
 */
package com.telterel;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.view.KeyEvent;
import android.widget.TimePicker;

import com.telterel.wordpress.n2011CONFERENCE58037.R;

import data.DataManager;

import flurry.FlurryHelper;

import interfaces.ISideMenuIdentifier;

import models.Website;

import utils.MSAResources;

public class PreferencesActivity extends PreferenceActivity implements ISideMenuIdentifier
{
	/**
	 * Dialog id passed to showDialog; onCreateDialog builds the dialog for this id and
	 * onPrepareDialog sets its time before each showing.
	 */
	protected static final int TIME_PICKER_DIALOG = 0;
	
	private CheckBoxPreference notificationPrefToggle = null;	
	private ListPreference notificationPrefList = null;	
	/**
	 * Display texts for the interval list, read by index 0 to 4 to match 300, 900, 1800, 3600 and
	 * 7200 seconds in the change listener.
	 */
	private String[] summeryStrings = null;
	
	private Preference mStartTimePicker = null;
	private Preference mEndTimePicker = null;
	private CheckBoxPreference mQuietTimeCheckBox = null;
	
	/**
	 * Set to 0 by the start picker and 1 by the end picker; onPrepareDialog and mTimeSetListener
	 * read it to choose which time fields and which stored key to use.
	 */
	private int mTimeDialogCameFrom = 0;
	
	/**
	 * Defaults of 22:30 and 8:00, replaced in initQuietTimePrefs by the stored
	 * minutes-since-midnight values.
	 */
	private int mQuietTimeStartHour = 22;
	private int mQuietTimeStartMinutes = 30;
	
	private int mQuietTimeEndHour = 8;
	private int mQuietTimeEndMinutes = 0;
	
	/**
	 * Loaded at the end of onCreate; when present, its push flag is updated and saved each time
	 * the push checkbox is clicked.
	 */
	private Website mHubWebsite = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);		
		
		//init summery here
		SharedPreferences settings = getSharedPreferences("PushServicePreference", MODE_PRIVATE);		
		// Summary text saved by the interval listener, with summeryDefault used until one has been
		// saved.
		String sSummery = settings.getString("PushTimeIntervalSummery", getString(R.string.summeryDefault));
		summeryStrings = getResources().getStringArray(R.array.datafetch_summery_list_preference);
		
		notificationPrefList = (ListPreference)findPreference("notification_cycle_preference");
		
		notificationPrefList.setSummary(sSummery);
		
		notificationPrefToggle = (CheckBoxPreference)findPreference("checkbox_preference");
		notificationPrefToggle.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() 
		{
			@Override
			public boolean onPreferenceClick(Preference preference) 
			{
				//check state of checkbox - if checked then start service
				if(preference instanceof CheckBoxPreference && ((CheckBoxPreference)preference).isChecked() == true)
				{
					// CheckBoxPreference toggles itself before the click listener runs, so
					// isChecked above already shows the new state.
					startService(new Intent(getPackageName()));

					//set push service toggle flag
					SharedPreferences settings = getSharedPreferences("PushServicePreference", MODE_PRIVATE);
					SharedPreferences.Editor editor = settings.edit();
					editor.putBoolean("PushServiceToggled", true);
					// mQuietTimeCheckBox is assigned in initQuietTimePrefs, which onCreate runs
					// before any click can arrive.
					editor.putBoolean("quietTimeCheckBox", mQuietTimeCheckBox.isChecked());
					editor.commit();
					
					//enable everything
					setEnabledAll(true);
					
					if(mHubWebsite != null){
						mHubWebsite.setIsPushEnabled(true);
						DataManager.SetObjByClass("Website", mHubWebsite);
					}
					
				}
				else
				{
					stopService(new Intent(getPackageName()));

					//set push service toggle flag
					SharedPreferences settings = getSharedPreferences("PushServicePreference", MODE_PRIVATE);
					SharedPreferences.Editor editor = settings.edit();
					// Turning push off also stores quiet time as off, though the quiet-time
					// checkbox keeps its displayed state.
					editor.putBoolean("PushServiceToggled", false);
					
					//save quiettime checkbox also.
					editor.putBoolean("quietTimeCheckBox", false);
					editor.commit();
					
					//disable everything
					setEnabledAll(false);
					
					if(mHubWebsite != null){
						mHubWebsite.setIsPushEnabled(false);
						DataManager.SetObjByClass("Website", mHubWebsite);
					}
				}
				
				return false;
			}		
		});
		
		notificationPrefList.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() 
		{			
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) 
			{
				Integer val = 0;
				SharedPreferences settings = null;
				SharedPreferences.Editor editor = null;
				
				//get new cycle value
				try
				{
					// Non-numeric values throw and land in the catch below, so nothing is saved
					// for them.
					val = Integer.parseInt(newValue.toString());
					
					//only handle this if its a number
					if(val > 0)
					{
						//save integer setting value
						settings = getSharedPreferences("PushServicePreference", MODE_PRIVATE);
						editor = settings.edit();
						editor.putInt("PushTimeInterval", val);
						editor.commit();
						
						String sIntervalSummery = "";
						// A value outside these five cases leaves the summary empty, and that
						// empty text is saved and shown; for example "1800" gives 1800 and
						// summeryStrings[2].
						switch(val)
						{
							case 300://5 min
								sIntervalSummery = summeryStrings[0];
							break;
							
							case 900://15 min
								sIntervalSummery = summeryStrings[1];
							break;
							
							case 1800://30 min
								sIntervalSummery = summeryStrings[2];
							break;
							
							case 3600://1 Hour
								sIntervalSummery = summeryStrings[3];
							break;
							
							case 7200://2 hour
								sIntervalSummery = summeryStrings[4];
							break;
						}
						
						//now save the summery string so it is shown next time
						editor = settings.edit();
						editor.putString("PushTimeIntervalSummery", sIntervalSummery);
						editor.commit();
						((ListPreference)preference).setSummary(sIntervalSummery);
						
						//restart service
						if(notificationPrefToggle.isChecked())
						{
							// Restarted only while push is on, after the new interval has been
							// committed.
							stopService(new Intent(getPackageName()));
							startService(new Intent(getPackageName()));
						}
					}
				}
				catch(Exception e)
				{
					//error parsing number
				}
				
				// Returning true lets ListPreference store the new value even when parsing failed.
				return true;
			}
		});
		
		
		// Must run before setEnabledAll, which uses the picker and checkbox fields assigned here.
		initQuietTimePrefs();
		
		if(notificationPrefToggle.isChecked()==false)
			setEnabledAll(false);
	
		// setChecked in applyHubPrefernces does not fire the click listener, so the service is not
		// started or stopped by this step.
		mHubWebsite = (Website) DataManager.GetSyncronizedObjByIdentifier("Website", false);
		if(mHubWebsite != null){
			applyHubPrefernces();
		}
	}
	
	@Override
	protected void onStart(){
		super.onStart();
		// The analytics session spans onStart to onStop.
		FlurryHelper.startSession(this);
	}
	
	@Override
	protected void onStop(){
		super.onStop();
		FlurryHelper.stopSession(this);
	}
	
	/**
	 * Needs mHubWebsite to be non-null. Removes the interval list from its category and the whole
	 * quiet-time category from the screen.
	 */
	private void applyHubPrefernces(){
		boolean check = mHubWebsite.isPushEnabled();
		notificationPrefToggle.setChecked(check);
		
		PreferenceScreen psc = getPreferenceScreen();		
		
		PreferenceCategory catg = (PreferenceCategory)  findPreference("notification_category");
		catg.removePreference(notificationPrefList);
		
		catg = (PreferenceCategory)  findPreference("quiettime_category");
		psc.removePreference(catg);
	}
	
	private void initQuietTimePrefs()
	{
		SharedPreferences settings = getSharedPreferences("PushServicePreference", MODE_PRIVATE);
		
		// Keys must match those in the preferences XML, or the casts and later calls on these
		// fields fail.
		mStartTimePicker = findPreference("quietTimeStartTime");
		mEndTimePicker = findPreference("quietTimeEndTime");
		mQuietTimeCheckBox = (CheckBoxPreference)findPreference("quietTimeCheckBox");
		
		// Pickers are usable only while quiet time is on.
		mQuietTimeCheckBox.setChecked(settings.getBoolean("quietTimeCheckBox", false));
		if(!mQuietTimeCheckBox.isChecked()){
			mQuietTimeCheckBox.setSummary(R.string.quiettime_preferences_off);
			mStartTimePicker.setEnabled(false);
			mEndTimePicker.setEnabled(false);
		}
		else{
			mQuietTimeCheckBox.setSummary(R.string.quiettime_preferences_on);
			mStartTimePicker.setEnabled(true);
			mEndTimePicker.setEnabled(true);
		}
		
		mQuietTimeCheckBox.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			
			@Override
			public boolean onPreferenceClick(Preference preference) {
				SharedPreferences settings = getSharedPreferences("PushServicePreference", MODE_PRIVATE);
				SharedPreferences.Editor editor = settings.edit();
				
				if(preference instanceof CheckBoxPreference && ((CheckBoxPreference)preference).isChecked() == true)
				{
					mStartTimePicker.setEnabled(true);
					mEndTimePicker.setEnabled(true);
					mQuietTimeCheckBox.setSummary(R.string.quiettime_preferences_on);
					
					editor.putBoolean("quietTimeCheckBox", true);
					editor.commit();
				}
				else
				{
					mStartTimePicker.setEnabled(false);
					mEndTimePicker.setEnabled(false);
					mQuietTimeCheckBox.setSummary(R.string.quiettime_preferences_off);
					editor.putBoolean("quietTimeCheckBox", false);
					editor.commit();
				}
				
				return true;
			}
		});
		
		mStartTimePicker.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			
			@Override
			public boolean onPreferenceClick(Preference preference) {
				
				mTimeDialogCameFrom = 0;
				showDialog(TIME_PICKER_DIALOG);
				
				return true;
			}
		});
		
		mEndTimePicker.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			
			@Override
			public boolean onPreferenceClick(Preference preference) {
				
				mTimeDialogCameFrom = 1;
				showDialog(TIME_PICKER_DIALOG);
				
				return true;
			}
		});
		
		// times are stored as minutes since midnight
		mQuietTimeStartHour = (settings.getInt("quietTimeStartTime", (22*60)))/60;
		// The default 22*60 = 1320 gives 22:00, not the field default of 22:30; a stored 1350
		// gives 1350/60 = 22 and 1350%60 = 30.
		mQuietTimeStartMinutes = (settings.getInt("quietTimeStartTime", (22*60)))%60;
		
		// Reads "quietTimeEndBox", the key mTimeSetListener writes for the end time; the default
		// 480 gives 8:00.
		mQuietTimeEndHour = (settings.getInt("quietTimeEndBox", (8*60)+0))/60;
		mQuietTimeEndMinutes = (settings.getInt("quietTimeEndBox", 0))%60;
		
		mStartTimePicker.setSummary(timeToString(mQuietTimeStartHour, mQuietTimeStartMinutes));
		mEndTimePicker.setSummary(timeToString(mQuietTimeEndHour, mQuietTimeEndMinutes));
	}
	
	/**
	 * With true, the list and quiet-time checkbox are enabled and the pickers only if quiet time
	 * is checked; with false, all four are disabled.
	 */
	private void setEnabledAll(boolean val)
	{
		notificationPrefList.setEnabled(val);
		mQuietTimeCheckBox.setEnabled(val);
		if(val==true)
		{
			if(mQuietTimeCheckBox.isChecked()){
				mStartTimePicker.setEnabled(val);
				mEndTimePicker.setEnabled(val);
			}
		}
		else{
			mStartTimePicker.setEnabled(val);
			mEndTimePicker.setEnabled(val);
		}
	}
	
	/**
	 * Pads only the minutes, and only below 10; hours stay unpadded, so (8, 5) gives "8:05" and
	 * (22, 30) gives "22:30".
	 */
	private String timeToString(int hour, int minutes)
	{
		String stringTime;
		if(minutes/10 == 0)
			stringTime = hour+":0"+minutes;
		else
			stringTime = hour+":"+minutes;
		
		return stringTime;
	}
	
	/**
	 * Updates the fields and summary of the picker chosen by mTimeDialogCameFrom and stores
	 * hour*60+minute, so 23:15 is saved as 1395.
	 */
	private TimePickerDialog.OnTimeSetListener mTimeSetListener =
	        new TimePickerDialog.OnTimeSetListener() {
	        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

	            SharedPreferences settings = getSharedPreferences("PushServicePreference", MODE_PRIVATE);
	    		SharedPreferences.Editor editor = settings.edit();

	        	if(mTimeDialogCameFrom == 0){
	        		mQuietTimeStartHour = hourOfDay;
	        		mQuietTimeStartMinutes = minute;
	        		mStartTimePicker.setSummary(timeToString(mQuietTimeStartHour, mQuietTimeStartMinutes));
	        		editor.putInt("quietTimeStartTime", (mQuietTimeStartHour*60)+mQuietTimeStartMinutes);
	        	}
	        	else{
	        		mQuietTimeEndHour = hourOfDay;
	        		mQuietTimeEndMinutes = minute;
	        		mEndTimePicker.setSummary(timeToString(mQuietTimeEndHour, mQuietTimeEndMinutes));
	        		editor.putInt("quietTimeEndBox", (mQuietTimeEndHour*60)+mQuietTimeEndMinutes);
	        	}
	        	
	        	editor.commit();
	        }
	    };
	    
	    @Override
	    protected Dialog onCreateDialog(int id) {
	    	
	        switch (id) {
	        case TIME_PICKER_DIALOG:
	            // Starts at the start time; onPrepareDialog moves it to the correct picker's time
	            // before each showing, and false requests a 12-hour clock.
	            return new TimePickerDialog(this, mTimeSetListener, mQuietTimeStartHour, mQuietTimeStartMinutes, false);
	        }
	        return null;
	    }

	    @Override
	    protected void onPrepareDialog(int id, Dialog dialog) {
	    	// The cast holds because onCreateDialog creates a dialog only for TIME_PICKER_DIALOG.
	    	TimePickerDialog tpd = (TimePickerDialog)dialog;
	    	if(mTimeDialogCameFrom==0)
	    		tpd.updateTime(mQuietTimeStartHour, mQuietTimeStartMinutes);
	    	else
	    		tpd.updateTime(mQuietTimeEndHour, mQuietTimeEndMinutes);
	    }
	    
	    @Override
	    public boolean onKeyDown(int keyCode, KeyEvent event) {
	    	
	    	switch(keyCode){
	    	case KeyEvent.KEYCODE_BACK:
	    		// Records the back press in DataManager before the default handling runs.
	    		DataManager.SetObjByClass("BackButton", true);
	    		
	    		return super.onKeyDown(keyCode, event);
	    	default:
	    		return super.onKeyDown(keyCode, event);
	    	}
	    }

		@Override
		public String getActivityId() {
			// The settings string serves as this screen's id for the side menu.
			return MSAResources.Resources.getString(R.string.settings);
		}
}
