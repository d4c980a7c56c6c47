/*
 * Converts a parsed Mysiteapp into a list of PostControllers, all using PostTitleWrapper, in
 * document order. Navigation children produce no cell; they are passed to handleNavigation, which
 * records the next page URL for PostListActivity.
 */
package dataalgorithms;

import com.telterel.PostListActivity;

import controllers.ListCellController;
import controllers.PostController;

import java.util.ArrayList;
import java.util.List;

import models.MSAObj;
import models.Member;
import models.Mysiteapp;
import models.Navigation;
import models.Post;

import networking.SpannedTextAsyncConverter;

import pagemanager.PageManager;

import usermanagment.UserManagment;

import utils.AppUtils;

import wrappers.PostTitleWrapper;

@SuppressWarnings("unused")
public class PostListViewDataAlgorithm implements IDataAlgorithm {

	public PostListViewDataAlgorithm()
	{
		
	}
	
	boolean isTablistControllerSet = false;
	@Override
	public Object HandleDataObject(Object o) {
		
		
		List<ListCellController> postList = null;
		if(o!=null && o instanceof Mysiteapp)
		{
			PostController pc = null;
			Post tmpPost = null;
			Mysiteapp msa = (Mysiteapp)o;
			// Returns early, before the logout URL is extracted, when the tree has no children.
			if(msa.GetChildren() == null){ return null;}
			UserManagment.ExtractUserLogoutUrlFromMSAObj(msa);		
			for(MSAObj obj : msa.GetChildren())
			{
				if(obj instanceof Post)
				{
					tmpPost = ((Post)obj).clone();
					
					if(postList==null)
					{
						postList = new ArrayList<ListCellController>();
					}					
					pc = new PostController();
					try {
						// A missing Member child throws here; the exception is logged and the post
						// is still listed, without a member.
						Member member = ((Member)(AppUtils.GetFirstInstanceOfClassFromArray(Member.class,obj.GetChildren())));
						member.setSpannedName(SpannedTextAsyncConverter.ParseStringToSpanned(member.getName()));
						tmpPost.setMember(member.clone());
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					tmpPost.setSpannedTitle(SpannedTextAsyncConverter.ParseStringToSpanned(tmpPost.getTitle()));
					// Only the spanned title is kept for the wrapper; the plain title is cleared.
					tmpPost.setTitle(null);
					pc.setPost(tmpPost);				
					pc.SetWrapperClass(PostTitleWrapper.class);
					postList.add(pc);
				}
				else if(obj instanceof Navigation)
				{
					
					handleNavigation(obj);
				}
			}

		}
		// Null when there were no Post children, even if a Navigation child updated the next page
		// URL.
		return postList;
	}
	
	/**
	 * Protected, so a subclass can record the next page URL for another activity without repeating
	 * the post loop.
	 */
	protected void handleNavigation(MSAObj obj)
	{
		PageManager.UpdateNextPageUrl((Navigation)obj, PostListActivity.class);
	}
}
