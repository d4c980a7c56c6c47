package utils;

import android.view.View;

import com.telterel.wordpress.n2011CONFERENCE58037.R;

import enums.eActionbarDisplayStates;

public class ActionbarDisplayer {
	/**
	 * Will display in the actionbar specified elements
	 * and hide all others that were specified for display .
	 * 
	 * @param v the specified actionbar view that it`s elements will be displayed
	 *  if was not set to display by the display parameter , they will not be displayed.
	 *  
	 * @param displayed states to set which elements to display.
	 */
	@SuppressWarnings("unused")
	public static void DisplayActionbar(View v , eActionbarDisplayStates displayed){
		// Any exception is swallowed, so a failure midway leaves the action bar partly updated.
		try{
		if(v!=null){
		 // findViewById may return null for any element, including the borders. hide and show skip
		 // null views.
		 ActionbarView refershView = new ActionbarView(v.findViewById(R.id.refreshSwitcher), null, null);
		 ActionbarView shareView = new ActionbarView(v.findViewById(R.id.title_share), v.findViewById(R.id.share_android_border1), v.findViewById(R.id.share_android_border2));
		 ActionbarView newPostView = new ActionbarView(v.findViewById(R.id.title_newpost), v.findViewById(R.id.title_newpost_border1), v.findViewById(R.id.title_newpost_border2));
		 ActionbarView searchView = new ActionbarView(v.findViewById(R.id.searchButton), null, null);
		
		switch (displayed) {
		case NONE:
			refershView.hide();
			shareView.hide();
			newPostView.hide();
			searchView.hide();
			break;
		// States that only hide views do not show anything. For example, REFRESH_ONLY leaves the
		// refresh switcher as it already was.
		case REFRESH_ONLY:
			
			searchView.hide();
			shareView.hide();
			newPostView.hide();
			break;
		case SHARE_ONLY:
		
			searchView.hide();
			refershView.hide();
			newPostView.hide();
			break;
		case PUBLISH_ONLY:
			searchView.hide();
			refershView.hide();
			shareView.hide();
			
			break;
		case SHARE_REFRESH: 
		
			searchView.hide();
			newPostView.hide();
			break;
		
		// Only SHARE_REFRESH_SEARCH, SEARCH_ONLY, ALL_SEARCH and ALL set every element explicitly.
		case SHARE_REFRESH_SEARCH:
			
			refershView.show();
			searchView.show();
			shareView.show();
			newPostView.hide();
			break;
		case SEARCH_ONLY:
			refershView.hide();
			searchView.show();
			shareView.hide();
			newPostView.hide();
			break;
		case PUBLISH_REFRESH:
			searchView.hide();
			shareView.hide();
			
			
			break;
		case SHARE_PUBLISH:
			searchView.hide();
			refershView.hide();
			break;
		case ALL_SEARCH:
			refershView.hide();
			searchView.show();
            shareView.show();
		    newPostView.show();
			break;
		// ALL hides search, while ALL_SEARCH hides refresh.
		case ALL:
		
			searchView.hide();
			refershView.show();
			shareView.show();
			newPostView.show();
			
			break;
		// Any state not listed leaves every element unchanged.
		default:
			break;
		}
		}
		}catch(Exception e){
			// errors while updating the actionbar views are ignored
		}
	}
	

	/**
	 * 
	 * Actionbar refference to view , view border1,view border2.
	 * 
	 *
	 *this is a model object to use inside the DisplayActionbar
	 */
	private static class ActionbarView{
		/**
		 * Both border views may be null, as they are for refresh and search.
		 */
		View view;
		View viewBorder1;
		View viewBorder2;
		ActionbarView(View view , View borderview1,View borderview2){
			this.view=view;
			this.viewBorder1=borderview1;
			this.viewBorder2=borderview2;
			
		}
		
		/**
		 * hide all elements of the view
		 */
		private void hide(){
			if(this.view != null) this.view.setVisibility(View.GONE);
			if(this.viewBorder1 != null) this.viewBorder1.setVisibility(View.GONE);
			if(this.viewBorder2 != null) this.viewBorder2.setVisibility(View.GONE);
		}
		
		/**
		 * show all elements of the view
		 */
		private void show(){
			if(this.view != null) this.view.setVisibility(View.VISIBLE);
			if(this.viewBorder1 != null) this.viewBorder1.setVisibility(View.VISIBLE);
			if(this.viewBorder2 != null) this.viewBorder2.setVisibility(View.VISIBLE);
		}
	}
	
}
