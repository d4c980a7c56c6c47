package dataalgorithms;

import com.telterel.SearchableActivity;

import models.MSAObj;
import models.Navigation;

import pagemanager.PageManager;

/**
 * Parses results like a post list, but registers the next-page URL for the activity that searched
 * (SearchableActivity unless told otherwise).
 */
public class SearchQueryDataAlgorithm extends PostListViewDataAlgorithm {
	
	private Class<?> mActivityClass = SearchableActivity.class;
	
	public SearchQueryDataAlgorithm() {
	}
	
	public SearchQueryDataAlgorithm(Class<?> activityClass) {
		mActivityClass = activityClass;
	}
	
	@Override
	protected void handleNavigation(MSAObj m) {
		PageManager.UpdateNextPageUrl((Navigation) m, mActivityClass);
	}
}
