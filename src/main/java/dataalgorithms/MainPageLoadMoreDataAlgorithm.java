package dataalgorithms;

import com.telterel.MainPageActivity;

import controllers.ListCellController;
import controllers.PostController;

import enums.eWrapperTypes;

import java.util.ArrayList;
import java.util.List;

import models.MSAObj;
import models.Member;
import models.Mysiteapp;
import models.Navigation;
import models.Post;

import networking.SpannedTextAsyncConverter;

import pagemanager.PageManager;

import preferencesmanager.PreferenceManager;

import utils.AppUtils;

/*
 * Handles the load more of the Mainpage screen, and returns a list that
 * Can be set into a list view adapter to get the following structure.
 * 
 * Post controllers
 * A fixed view type
 * Goes through all the MSAObj from the entry for MSA,
 * takes them and set a controller
 */
@SuppressWarnings("unused")
public class MainPageLoadMoreDataAlgorithm implements IDataAlgorithm {

	public MainPageLoadMoreDataAlgorithm()
	{}
	
	/**
	 * This handles later pages, so every post uses the list wrapper. The main-post wrapper and the
	 * list tab belong only to the first page.
	 */
	@Override
	public Object HandleDataObject(Object o) {
		List<ListCellController> postList = null;
		boolean thereWasNavigation = false;
		if(o!=null && o instanceof Mysiteapp)
		{
			PostController pc = null;
			Post tmpPost = null;
			
			//Define the view type:
			Class<?> controllerWrapperPostListClass = null;
			String postListView = PreferenceManager.APPEARANCE.getPostListView();
			controllerWrapperPostListClass = eWrapperTypes.StringToListWrapperClass(postListView);
			
			Mysiteapp msa = (Mysiteapp)o;
			for(MSAObj obj : msa.GetChildren())
			{
				if(obj instanceof Post)
				{
					// The clone is edited so the parsed post keeps its excerpt and title.
					tmpPost = ((Post)obj).clone();
					
					if(postList==null)
					{
						postList = new ArrayList<ListCellController>();
					}
					
					pc = new PostController(); 
					tmpPost.setSpannedExcerpt(SpannedTextAsyncConverter.ParseStringToSpanned(tmpPost.getExcerpt()));
					tmpPost.setExcerpt(null);
					tmpPost.setSpannedTitle(SpannedTextAsyncConverter.ParseStringToSpanned(tmpPost.getTitle()));
					tmpPost.setTitle(null);
					try {					
						// A missing member is logged, and the post is still appended without one.
						Member member = ((Member)AppUtils.GetFirstInstanceOfClassFromArray(Member.class, ((Post)obj).GetChildren()));
						member.setSpannedName(SpannedTextAsyncConverter.ParseStringToSpanned(member.getName()));
						tmpPost.setMember(member.clone());
					} catch (Exception e) {e.printStackTrace();}
					
					pc.setPost(tmpPost);
					pc.SetWrapperClass(controllerWrapperPostListClass);
					postList.add(pc);
				}
				else if(obj instanceof Navigation)
				{
					thereWasNavigation = true;
					// Each Navigation child moves the next page URL for MainPageActivity forward.
					PageManager.UpdateNextPageUrl((Navigation)obj, MainPageActivity.class);
				}
			}
		}
		// Returns null when the page has no posts. Unlike the first-page algorithms, no logout URL
		// is extracted here.
		return postList;
	}

}
