package talbenix;

import com.telterel.SearchableActivity;

import models.MSAObj;
import models.Navigation;

import seldenia.PageManager;

/**
 * Parses results like a post list, but registers the next-page URL for SearchableActivity.
 */
public class SearchQueryDataAlgorithm extends PostListViewDataAlgorithm {
	
	@Override
	protected void handleNavigation(MSAObj m) {
		PageManager.UpdateNextPageUrl((Navigation) m, SearchableActivity.class);
	}
}
