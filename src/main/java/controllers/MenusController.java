/*
 * Sets up an activity's action bar and global options menu. initActionbar shows either a nav-bar
 * image or the app name, both of which open the home page. It then tints the bar with a bitmap
 * drawn from the nav-bar colour and applies the display state. attachGlobalMenu builds the hidden
 * menu and sets the MenuAnimateIn state. AnimateOptionsMenu sets the visible flag from the current
 * state's type and hands this controller to that state. The state is set only by attachGlobalMenu
 * or setAnimationState, so one of them must run before AnimateOptionsMenu.
 */
package controllers;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import animation.AnimationState;
import animation.MenuAnimateIn;
import animation.MenuAnimateOut;

import com.telterel.HomePageActivity;
import com.telterel.MainPageActivity;
import com.telterel.wordpress.n2011CONFERENCE58037.R;

import data.DataManager;

import enums.eActionbarDisplayStates;

import flurry.FlurryHelper;

import globalmenu.GlobalMenu;

import preferencesmanager.PreferenceManager;

import utils.ActionbarDisplayer;

/**
 * Handle options menu and action bar
 */
public class MenusController
{
	private View mActionbarView = null;
	private TextView mAppNameTextView = null;
	private ImageView mAppLogoImageView = null;
	/**
	 * Its runtime type decides what AnimateOptionsMenu records: MenuAnimateOut sets the flag to
	 * false, and any other state sets it to true.
	 */
	private AnimationState mOptionsMenuAnimationState = null;
	private View mOptionMenuView = null;
	private boolean mIsGlobalMenuVisible = false;
	
	/*************************************************************
	 * OnClickListener
	 **************************************************************/
	private View.OnClickListener mActionBarClickListener = new View.OnClickListener()
	{
		// Counts the "home" tab, sets the "BackButton" flag in DataManager, then opens
		// HomePageActivity when the appearance has a home page and MainPageActivity otherwise.
		public void onClick(View v)
		{
			FlurryHelper.updateTabCounter("home");
			DataManager.SetObjByClass("BackButton", true);
			Class classNameAct = null;
			if(PreferenceManager.APPEARANCE.hasHomePage()) {
				classNameAct = HomePageActivity.class;
			}
			else {
				classNameAct = MainPageActivity.class;
			}
			
			Intent intent = new Intent(v.getContext(), classNameAct);
			// CLEAR_TOP with SINGLE_TOP reuses an existing instance and drops the activities above
			// it instead of stacking a new one.
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			v.getContext().startActivity(intent);
		}
	};
	
	//////////////////////////////////////////////////////////////////////////////////////////////////////////
	
	
	public void attachGlobalMenu(View parentView) 
	{
		mOptionMenuView = GlobalMenu.MenuBuilderFactory(parentView, null);		
		// The menu starts hidden; AnimateOptionsMenu shows it.
		mOptionMenuView.setVisibility(View.GONE);
		initMenuAnimationState();
	}

	public void NotifyLogin() {

	}
	
	public boolean IsGlobalMenuVisible() {
		return mIsGlobalMenuVisible;
	}

	public void initActionbar(View view, eActionbarDisplayStates displayStates) 
	{
		if(null != view)
		{
			// If the cell is missing, mActionbarView becomes null and the SetActionbarDisplay call
			// below does nothing.
			mActionbarView = view.findViewById(R.id.action_bar_cell);
			
			if(null != mActionbarView)
			{
				mAppNameTextView = (TextView)mActionbarView.findViewById(R.id.appName);
				mAppLogoImageView = (ImageView)mActionbarView.findViewById(R.id.appLogo);
				
				// The logo or name branch needs both views and loaded preferences.
				if(null != mAppNameTextView && null != mAppLogoImageView && PreferenceManager.hasPreferences())
				{
					
					// A non-empty URL selects the image branch. If the image is not in the map,
					// the image view is still shown with whatever drawable it already holds.
					if(PreferenceManager.APPEARANCE.getNavBarImageUrl() != null 
							&& PreferenceManager.APPEARANCE.getNavBarImageUrl().length() != 0) {
						// get image from PreferenceManager maps
						Drawable navbarImg = PreferenceManager.getAppImages().get(PreferenceManager.NAVBAR_BACKGROUND_IMG);
						
						if(navbarImg != null) {
							mAppLogoImageView.setImageDrawable(navbarImg);
						}
						mAppLogoImageView.setOnClickListener(mActionBarClickListener);
						mAppLogoImageView.setVisibility(View.VISIBLE);
						mAppNameTextView.setVisibility(View.GONE);
					}
					else {
						mAppNameTextView.setText(PreferenceManager.DATA.getAppName());
						mAppNameTextView.setTextColor(PreferenceManager.APPEARANCE.getApplicationGlobalColor());
						mAppNameTextView.setOnClickListener(mActionBarClickListener);
						mAppLogoImageView.setVisibility(View.GONE);
						mAppNameTextView.setVisibility(View.VISIBLE);
					}
				}
				
				// Tinting depends only on loaded preferences, not on the logo and name views.
				if(PreferenceManager.hasPreferences()) {
					InitColorActionbar(mActionbarView);
				}
			}
			
			SetActionbarDisplay(displayStates);
		}
	}

	private static void InitColorActionbar(View actionbarView) 
	{
		// Both ids are expected inside actionbarView; the default layout is hidden in favour of
		// the tinted image.
		LinearLayout defaultLayout = (LinearLayout)actionbarView.findViewById(R.id.deafultPicLayout);	
		ImageView tint_bg = (ImageView)actionbarView.findViewById(R.id.actionbar_tint_bg);
		tint_bg.setVisibility(View.VISIBLE);
		defaultLayout.setVisibility(View.GONE);
		
		int tintNavbar = PreferenceManager.APPEARANCE.getNavBarColor();
		
		int[] colors = CalcTintColorActionbar(tintNavbar);
		GradientDrawable gradient = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
		// The gradient fills the top half, 220x22, going from the lightened colour to the nav-bar
		// colour.
		gradient.setBounds(0, 0, 220, 22);
		
		
		Bitmap resultingBitmap = Bitmap.createBitmap(220, 44, Bitmap.Config.ARGB_8888);
		Paint paint = new Paint();
		paint.setColor(tintNavbar);
		Canvas comboCanvas = new Canvas(resultingBitmap);
		
		comboCanvas.save();
		gradient.draw(comboCanvas);		
		// Rows 22 to 43 are filled with the solid nav-bar colour beneath the gradient.
		comboCanvas.drawRect(0, 22, 220, 43, paint);
		
		paint.setColor(Color.BLACK);
		// A black line is drawn along the bottom edge.
		comboCanvas.drawLine(0, 43, 220, 44,paint);
		
        comboCanvas.restore();
				
		tint_bg.setImageBitmap(resultingBitmap);
	}

	private static int[] CalcTintColorActionbar(int color) 
	{
		int[] colors = new int[2];
		float part = 0.5f;
		
		// Blends each channel halfway toward white. For example, red 100 gives
		// (100*0.5/255+0.5)*255 = 177.5, which becomes 177; 0 becomes 127 and 255 stays 255.
		int red = (int) ((Color.red(color) * (1 - part) / 255 + part) * 255);
		int green = (int) ((Color.green(color) * (1 - part) / 255 + part) * 255);
		int blue = (int) ((Color.blue(color) * (1 - part) / 255 + part) * 255);
		colors[0] = Color.rgb(red, green, blue);
		
		colors[1] = color;
		return colors;
	}

	/*************************************************************
	 * Action bar methods
	 **************************************************************/
	public void SetActionbarDisplay(eActionbarDisplayStates displayStates) {
		
		if(null != mActionbarView)
		{
			ActionbarDisplayer.DisplayActionbar(mActionbarView, displayStates);
		}
	}
	
	/*************************************************************
	 * Option menu methods
	 **************************************************************/
	
	/**
	 * Animate the menu - open/close
	 */
	public void AnimateOptionsMenu()
	{
		// The flag is set from the state before Animate runs, so it reflects the state found at
		// call time.
		if(mOptionsMenuAnimationState instanceof MenuAnimateOut) {
			mIsGlobalMenuVisible = false;
		}		
		else {
			 mIsGlobalMenuVisible = true;
		}
		
		mOptionsMenuAnimationState.Animate(this);
	}
	
	/**
	 * Close the menu (if its open)
	 */
	public void CloseOptionsMenu()
	{
		// Acts only in the MenuAnimateOut state, where AnimateOptionsMenu sets the visible flag to
		// false.
		if(mOptionsMenuAnimationState instanceof MenuAnimateOut) {
			 AnimateOptionsMenu(); 
		}
	}
	
	/*************************************************************
	 * Private methods
	 **************************************************************/
	
	/**
	 * Init the menu animation state
	 */
	private void initMenuAnimationState() {
		// Starting with MenuAnimateIn means the first AnimateOptionsMenu call sets the visible
		// flag to true.
		setAnimationState(new MenuAnimateIn());
	}
	
	/*************************************************************
	 * getters and setters
	 **************************************************************/
	/**
	 * Set pointer to the menu view 
	 */
	public void setOptionMenuView(View mOptionMenuView) {
		// Replaces the reference only; visibility and the animation state are untouched.
		this.mOptionMenuView = mOptionMenuView;
	}

	/**
	 * Get pointer to the menu view 
	 */
	public View getOptionMenuView() {
		return mOptionMenuView;
	}

	/**
	 * Set pointer to the action bar view 
	 */
	public void setActionbarView(View mActionbarView) {
		this.mActionbarView = mActionbarView;
	}
	
	/**
	 * Get pointer to the action bar view 
	 */
	public View getActionbarView() {
		return mActionbarView;
	}

	/**
	 * Set animation state for the menu
	 */
	public void setAnimationState(AnimationState optionsMenuAnimationState) {
		// AnimateOptionsMenu and CloseOptionsMenu check the type of whatever state is stored here.
		this.mOptionsMenuAnimationState = optionsMenuAnimationState;
	}

	/**
	 * Get animation state for the menu
	 */
	public AnimationState getAnimationState() {
		return mOptionsMenuAnimationState;
	}
}
