/*
 * Builds the two-page global menu and its row of page dots. MenuBuilderFactory is the entry point:
 * it reads the display size and calls buildGlobalMenuView to inflate the pages and bind each slot
 * to a menu item object. It then calls AddPageDots, which hands those pages to a
 * CustomMSAMenuLayout and creates one dot per page, tracked by a HorizontalPagesController. That
 * controller is registered as the strip's listener, so swiping updates the dots. Finally both
 * views replace the contents of the parent's globalmenu_wrapper container.
 */
package globalmenu;

import PlatformManager.PlatformManagerWrapper;

import android.app.Activity;
import android.content.Context;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.telterel.wordpress.n2011CONFERENCE58037.R;

import enums.ePlatformTypes;

import globalmenu.items.ArchiveMenuItem;
import globalmenu.items.CategoryMenuItem;
import globalmenu.items.InfoMenuItem;
import globalmenu.items.LoginMenuItem;
import globalmenu.items.NewPostMenuItem;
import globalmenu.items.PagesMenuItem;
import globalmenu.items.PreferencesMenuItem;
import globalmenu.items.SearchMenuItem;
import globalmenu.items.TagMenuItem;
import globalmenu.items.UserProfileMenuItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import usermanagment.UserManagment;

public class GlobalMenu {

	private boolean isMenuOpen = false;
	/**
	 * Page views collected by buildGlobalMenuView; AddPageDots empties the list after handing the
	 * views to the strip.
	 */
	public List<View> mMenuViews = new ArrayList<View>();
	/**
	 * Menu item objects by name; a repeated key keeps only the last item put.
	 */
	private Map<String, IGlobalMenuItem> mMenuItems = new HashMap<String,IGlobalMenuItem>();
	
	HorizontalPagesController horizontalPagesController=null;
	
	private CustomMSAMenuLayout mCustomMsaMenuLayout=null;
	 
	private LinearLayout mMainLayout=null;
	
	private LinearLayout pagerLayout=null;	
	 
	private int mWindowHight=0;
	private int mWindowWidth=0;
	
	/**
	 * Counts the six slots of the second page that are still visible; makeItemInvisible decrements
	 * it.
	 */
	int globalMenuItemCounter=6;
		
	
	/**
	 * The Context of parentView must be an Activity, because display size is read from its window
	 * manager, and parentView must contain globalmenu_wrapper. Returns that wrapper after filling
	 * it.
	 */
	public static View MenuBuilderFactory(View parentView, IGlobalMenuCallBackListener globalMenuCallBackListener) {
		Display display = ((Activity) parentView.getContext())
				.getWindowManager().getDefaultDisplay();
		
		GlobalMenu globalMenu = new GlobalMenu();
		// Display height and width are screen pixels; the width becomes the page width of the
		// strip.
		globalMenu.mWindowHight=display.getHeight();
		globalMenu.mWindowWidth=display.getWidth();
		// Must run before AddPageDots, which sizes the dot row from mMenuViews.
		globalMenu.buildGlobalMenuView(parentView.getContext(), globalMenuCallBackListener);
		globalMenu.AddPageDots(parentView.getContext());
		LinearLayout menuLayout =  (LinearLayout)parentView.findViewById(R.id.globalmenu_wrapper);
		// Emptying the wrapper first means a repeated call replaces the menu instead of stacking
		// copies.
		menuLayout.removeAllViews();		
		menuLayout.addView(globalMenu.getPagerLayout());
		menuLayout.addView(globalMenu.getmCustomMsaMenuLayout());
		return menuLayout;
	}
	
	private void AddPageDots(Context c) {
		
		horizontalPagesController = new HorizontalPagesController(c);
		
		setmCustomMsaMenuLayout(new CustomMSAMenuLayout(c,mWindowHight,mWindowWidth));
		
		getmCustomMsaMenuLayout().setFeatureItems(mMenuViews);
		
		// The count is taken before the clear so that the number of dots still equals the number
		// of pages.
		int viewCount = mMenuViews.size();
		
		mMenuViews.clear();		
		
		setPagerLayout((LinearLayout)View.inflate(c, R.layout.globalmenu_view_page_dot_container, null));		
		
		// Sizes are raw pixels: each dot takes 18 plus a 10 margin on each side, 38 px, so two
		// dots need 76 of the 100 px.
		LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(100,LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.gravity=Gravity.CENTER;
		getPagerLayout().setLayoutParams(lp);
		
		
		for(int i=0;i<viewCount;i++)
		{
			RelativeLayout pagedotLayout = (RelativeLayout)View.inflate(c, R.layout.dotbackground, null);
			
			LinearLayout.LayoutParams lp2=new LinearLayout.LayoutParams(18,18);
			lp2.setMargins(10, 10, 10, 10);
			pagedotLayout.setLayoutParams(lp2);
			
			// Dot order matches page order, so the page index sent by the strip selects the
			// matching dot.
			horizontalPagesController.getDotViews().add(pagedotLayout);
			getPagerLayout().addView(pagedotLayout);
		}
		
		// Enlarges dot 0 for the first page; buildGlobalMenuView always adds the first page, so
		// get(0) has an element.
		horizontalPagesController.StartFirstAnim();
		horizontalPagesController.setCurrentDotPageView(horizontalPagesController.getDotViews().get(0));
		
		// From here on, each fling or touch release on the strip sends a page index to the
		// controller.
		getmCustomMsaMenuLayout().AddMSAListener(horizontalPagesController);
		
	}

	/**
	 * Both pages inflate the same globalmenu_view layout and reuse its slot ids; each findViewById
	 * searches only its own page. Each item binds its slot view to the listener and is usually
	 * stored under a key.
	 */
	public void buildGlobalMenuView(Context c, IGlobalMenuCallBackListener globalMenuCallBackListener) {
		
		LinearLayout layoutA = (LinearLayout) View.inflate(c, R.layout.globalmenu_view,null);
		
		RelativeLayout btn_archievs = (RelativeLayout) layoutA.findViewById(R.id.topleft);
		IGlobalMenuItem aci = new ArchiveMenuItem();
		aci.BindMenuItemViewToMenu(btn_archievs, globalMenuCallBackListener);
		getmMenuItems().put("archives", aci);
		
		RelativeLayout btn_categories = (RelativeLayout) layoutA.findViewById(R.id.topmiddle);
		IGlobalMenuItem cmi = new CategoryMenuItem();
		cmi.BindMenuItemViewToMenu(btn_categories, globalMenuCallBackListener);
		getmMenuItems().put("categories", cmi);
		
		// On the Blogger platform the pages slot is left unbound and unstored, but its view is not
		// hidden.
		if (PlatformManagerWrapper.getPlatformType() != ePlatformTypes.BLOGGER)
		{
			RelativeLayout btn_pages = (RelativeLayout) layoutA.findViewById(R.id.topright);
			IGlobalMenuItem pmi = new PagesMenuItem();
			pmi.BindMenuItemViewToMenu(btn_pages, globalMenuCallBackListener);
			getmMenuItems().put("pages", pmi);
		}
		
		RelativeLayout btn_login = (RelativeLayout) layoutA.findViewById(R.id.LoginMenuItem);
		IGlobalMenuItem lmi = new LoginMenuItem();
		lmi.BindMenuItemViewToMenu(btn_login, globalMenuCallBackListener);
		getmMenuItems().put("login", lmi);
		
		if (PlatformManagerWrapper.getPlatformType() != ePlatformTypes.BLOGGER)
		{
			RelativeLayout btn_tags = (RelativeLayout) layoutA.findViewById(R.id.bottommiddle);
			IGlobalMenuItem tmi = new TagMenuItem();
			tmi.BindMenuItemViewToMenu(btn_tags, globalMenuCallBackListener);	
			getmMenuItems().put("tags", tmi);
		}
		
		RelativeLayout btn_new = (RelativeLayout) layoutA.findViewById(R.id.bottomright);
		IGlobalMenuItem npmi = new NewPostMenuItem();
		npmi.BindMenuItemViewToMenu(btn_new, globalMenuCallBackListener);
		getmMenuItems().put("newpost", npmi);
		
		// GONE removes this slot from the layout, unlike INVISIBLE, which keeps its space.
		btn_new.setVisibility(View.GONE);
		
		mMenuViews.add(layoutA);
		
		LinearLayout layoutB = (LinearLayout) View.inflate(c,
				R.layout.globalmenu_view, null);
		RelativeLayout btn_search = (RelativeLayout) layoutB
				.findViewById(R.id.topleft);
		IGlobalMenuItem smi = new SearchMenuItem();
		smi.BindMenuItemViewToMenu(btn_search, globalMenuCallBackListener);
		getmMenuItems().put("search", smi);
		
		RelativeLayout btn_filter = (RelativeLayout) layoutB
				.findViewById(R.id.topmiddle);
		// For one specific package name the preferences slot is hidden instead of bound.
		if(!layoutB.getContext().getPackageName().equals("com.telterel.uppsites"))
		{		
			IGlobalMenuItem fmi = new PreferencesMenuItem();
			fmi.BindMenuItemViewToMenu(btn_filter, globalMenuCallBackListener);	
			getmMenuItems().put("advanced", fmi);
		}
		else
		{
			makeItemInvisible(btn_filter);
			
		}
		RelativeLayout btn_newpost = (RelativeLayout) layoutB
				.findViewById(R.id.topright);
		// Hidden when the user may not write posts, but still bound and stored just below.
		if(!UserManagment.IsAllowedToWriteNewPosts())
		{		
			makeItemInvisible(btn_newpost);
		}
				
		IGlobalMenuItem npmi2 = new NewPostMenuItem();
		npmi2.BindMenuItemViewToMenu(btn_newpost, globalMenuCallBackListener);	
		// Replaces the "newpost" entry stored for the first page.
		getmMenuItems().put("newpost", npmi2);
		
		RelativeLayout btn_user = (RelativeLayout) layoutB
				.findViewById(R.id.LoginMenuItem);
		makeItemInvisible(btn_user);
		IGlobalMenuItem upmi = new UserProfileMenuItem();
		upmi.BindMenuItemViewToMenu(btn_user, globalMenuCallBackListener);
		
		getmMenuItems().put("user", upmi);
		
		RelativeLayout btn_preferences = (RelativeLayout) layoutB
				.findViewById(R.id.bottomright);
		makeItemInvisible(btn_preferences);
		IGlobalMenuItem ppmi = new PreferencesMenuItem();
		ppmi.BindMenuItemViewToMenu(btn_preferences, globalMenuCallBackListener);
		// Replaces the "advanced" entry if one was stored above.
		getmMenuItems().put("advanced", ppmi);
		
		RelativeLayout btn_about = (RelativeLayout) layoutB
				.findViewById(R.id.bottommiddle);
		makeItemInvisible(btn_about);
		
		
		// The info item is bound but not stored in mMenuItems.
		IGlobalMenuItem aboutmi = new InfoMenuItem();
		aboutmi.BindMenuItemViewToMenu(btn_about, globalMenuCallBackListener);

		// The second page is added only while the counter shows at least one of its slots still
		// visible.
		if(globalMenuItemCounter != 0)
		{
			mMenuViews.add(layoutB);
		}
		
	}
	
	/**
	 * INVISIBLE keeps the slot's space, so the remaining items keep their positions; every call
	 * lowers globalMenuItemCounter.
	 */
	public void makeItemInvisible(View view)
	{
		view.setVisibility(View.INVISIBLE);
		globalMenuItemCounter--;	
	}
	public List<View> getmMenuViews() {
		return mMenuViews;
	}

	public void setmMenuViews(List<View> mMenuViews) {
		this.mMenuViews = mMenuViews;
	}
	
	public HorizontalPagesController getHorizontalPagesController() {
		return horizontalPagesController;
	}

	public void setHorizontalPagesController(
			HorizontalPagesController horizontalPagesController) {
		this.horizontalPagesController = horizontalPagesController;
	}

	/**
	 * @return the featureLayout
	 */
	public CustomMSAMenuLayout getFeatureLayout() {
		return getmCustomMsaMenuLayout();
	}
	/**
	 * @param featureLayout the featureLayout to set
	 */
	public void setFeatureLayout(CustomMSAMenuLayout featureLayout) {
		this.setmCustomMsaMenuLayout(featureLayout);
	}

	public View BindMenuItemViewToMenu(View iBaseView) {
		return null;
	}
	/**
	 * @param pagerLayout the pagerLayout to set
	 */
	public void setPagerLayout(LinearLayout pagerLayout) {
		this.pagerLayout = pagerLayout;
	}
	/**
	 * @return the pagerLayout
	 */
	public LinearLayout getPagerLayout() {
		return pagerLayout;
	}
	/**
	 * @param mCustomMsaMenuLayout the mCustomMsaMenuLayout to set
	 */
	public void setmCustomMsaMenuLayout(CustomMSAMenuLayout mCustomMsaMenuLayout) {
		this.mCustomMsaMenuLayout = mCustomMsaMenuLayout;
	}
	/**
	 * @return the mCustomMsaMenuLayout
	 */
	public CustomMSAMenuLayout getmCustomMsaMenuLayout() {
		return mCustomMsaMenuLayout;
	}
	/**
	 * @param mMainLayout the mMainLayout to set
	 */
	public void setmMainLayout(LinearLayout mMainLayout) {
		this.mMainLayout = mMainLayout;
	}
	/**
	 * @return the mMainLayout
	 */
	public LinearLayout getmMainLayout() {
		return mMainLayout;
	}

	public void setmMenuItems(Map<String, IGlobalMenuItem> mMenuItems) {
		this.mMenuItems = mMenuItems;
	}

	public Map<String, IGlobalMenuItem> getmMenuItems() {
		return mMenuItems;
	}

	public void setMenuOpen(boolean isMenuOpen) {
		this.isMenuOpen = isMenuOpen;
	}

	public boolean isMenuOpen() {
		return isMenuOpen;
	}
	
	
	
}
