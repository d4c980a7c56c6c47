/*
 * Shows the about layout with the app version appended to its text. It opens an analytics session
 * in onStart and closes it in onStop. A back press stores a "BackButton" flag in DataManager
 * before the default handling runs. The localized about string serves as its side-menu id.
 */
package com.telterel;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.TextView;

import com.telterel.wordpress.n2011CONFERENCE58037.R;

import data.DataManager;

import flurry.FlurryHelper;

import interfaces.ISideMenuIdentifier;

import utils.AppUtils;
import utils.MSAResources;

/**
 * General about screen
 */
public class AboutActivity extends Activity implements ISideMenuIdentifier{
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.about_layout);
		TextView version = (TextView) findViewById(R.id.aboutText2);
		String versionName = AppUtils.getVersionName(this,
				this.getClass());
		// The version name is appended after a space to whatever text the layout defines, e.g.
		// text X with version name 1.2 becomes "X 1.2".
		String text = (String) version.getText();
		text = text + " " + versionName;
		version.setText(text);



	}

	@Override
	protected void onStart() {
		super.onStart();
		FlurryHelper.startSession(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryHelper.stopSession(this);
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	boolean toReturn=false; 
        switch(keyCode)
        {
        case KeyEvent.KEYCODE_BACK:
        	// The flag is stored before the superclass handles back; both branches then return the
        	// superclass result unchanged.
        	DataManager.SetObjByClass("BackButton", true);
        	toReturn=super.onKeyDown(keyCode, event);
        	break;
        default:
        	toReturn=super.onKeyDown(keyCode, event);
                break;
        }
        return toReturn;
	}

	@Override
	public String getActivityId() {
		return MSAResources.Resources.getString(R.string.about);
	}

}
