package dataalgorithms;

import android.util.Log;

import com.telterel.MainPageActivity;
import com.telterel.wordpress.n2011CONFERENCE58037.R;

import controllers.ListCellController;
import controllers.ListTabController;
import controllers.PostController;

import enums.eWrapperTypes;

import java.util.ArrayList;
import java.util.List;

import models.ListTab;
import models.MSAObj;
import models.Member;
import models.Mysiteapp;
import models.Navigation;
import models.Post;

import networking.SpannedTextAsyncConverter;

import pagemanager.PageManager;

import preferencesmanager.PreferenceManager;

import usermanagment.UserManagment;

import utils.AppUtils;
import utils.MSAResources;

import wrappers.ListTabWrapper;
import wrappers.PostMainListFullWrapper;
import wrappers.PostTitleWrapper;

/*
 * Handles the MainPage screen data, and returns a list that
 * Can be set into a list view adapter to get the following structure.
 * 
 * ListTabController
 * All the posts
 * 
 * Goes through all the MSAObj from the entry for MSA,
 * takes them and set a controller, and defines a different wrapper for the first element and the rest of them
 */
@SuppressWarnings("unused")
public class MainPageDataAlgorithm implements IDataAlgorithm {

	public MainPageDataAlgorithm()
	{}
	
	@Override
	public Object HandleDataObject(Object o) {
		List<ListCellController> postList = null;
		if(o!=null && o instanceof Mysiteapp)
		{
			//Define the view type:
			Class<?> controllerWrapperMainPostClass = null;
			Class<?> controllerWrapperPostListClass = null;
			// Both wrapper classes come from the appearance preference. When that preference is
			// null, both stay null and every controller gets a null wrapper class.
			String postListView = PreferenceManager.APPEARANCE.getPostListView();
			if(postListView!=null)
			{
				controllerWrapperMainPostClass = eWrapperTypes.StringToMainPostWrapperClass(postListView);
				controllerWrapperPostListClass = eWrapperTypes.StringToListWrapperClass(postListView);
			}
			else
			{
				//----------DEBUGGING---------------
							Log.i("MainPageDataAlgorithm", "Wrapper is null");
				//----------DEBUGGING---------------	
			}
			
			
			Mysiteapp msa = (Mysiteapp)o;
			UserManagment.ExtractUserLogoutUrlFromMSAObj(msa);		
			for(MSAObj obj : msa.GetChildren())
			{
				Post tmpPost = null;
				if(obj instanceof Post)
				{
					
					if(postList==null)
					{
						postList = new ArrayList<ListCellController>();
					}
					// The clone is edited, not the parsed post. Each plain text field is cleared
					// once its spanned form is set.
					tmpPost = ((Post)obj).clone();
					tmpPost.setSpannedExcerpt(SpannedTextAsyncConverter.ParseStringToSpanned(tmpPost.getExcerpt()));
					tmpPost.setExcerpt(null);
					tmpPost.setSpannedTitle(SpannedTextAsyncConverter.ParseStringToSpanned(tmpPost.getTitle()));
					tmpPost.setTitle(null);
					try {					
						// The member is read from the original post's children. A missing member
						// is logged, and the post is still added without one.
						Member member = ((Member)AppUtils.GetFirstInstanceOfClassFromArray(Member.class, ((Post)obj).GetChildren()));
						member.setSpannedName(SpannedTextAsyncConverter.ParseStringToSpanned(member.getName()));
						tmpPost.setMember(member.clone());
					} catch (Exception e) {e.printStackTrace();}
					
					PostController pc = new PostController(); 
					pc.setPost(tmpPost);
					
					//First post gets the main post wrapper
					if(postList.size() == 0)
					{
						pc.SetWrapperClass(controllerWrapperMainPostClass);
					}
					else
					{
						pc.SetWrapperClass(controllerWrapperPostListClass);
					}

					//Define the special case where two top cells are required, to show the list tab
					if(postList.size() == 1
							&& controllerWrapperMainPostClass==PostMainListFullWrapper.class 
							&& controllerWrapperPostListClass==PostTitleWrapper.class)
					{
						//Add header list tab	
						ListTabController topCell = new ListTabController(new ListTab(MSAResources.Resources.getString(R.string.postListTabText)));
						topCell.SetWrapperClass(ListTabWrapper.class);
						
						topCell.UpdateCounter(-1);
						// The tab is added only when exactly one post is already in the list, so
						// it sits between the first and second post, for example post1, tab,
						// post2, post3.
						postList.add(topCell);
					}
					
					postList.add(pc);
				}
				else if(obj instanceof Navigation)
				{
					// Navigation adds no row; it only updates the next page URL for
					// MainPageActivity.
					PageManager.UpdateNextPageUrl((Navigation)obj, MainPageActivity.class);						
				}
			}
		}
		// Returns null when the input contains no posts.
		return postList;
	}
}
