/*
 * Turns a parsed Mysiteapp tree into a flat list of cell controllers for the home screen. If the
 * tree has no Homepage child, it clears the has-homepage preference and hands the whole job to
 * MainPageDataAlgorithm. Otherwise it walks the children in document order. Each Homepage becomes
 * one pager cell, and each Category becomes a header cell followed by one title cell for each Post
 * inside it.
 */
package dataalgorithms;

import android.text.Html;

import controllers.ListCellController;
import controllers.ListViewPagerController;
import controllers.PostController;
import controllers.SidebarItemController;

import exceptions.MsaObjectNotFoundException;

import java.util.ArrayList;
import java.util.List;

import models.Category;
import models.Homepage;
import models.MSAObj;
import models.Member;
import models.Mysiteapp;
import models.Post;
import models.SidebarItem;

import networking.SpannedTextAsyncConverter;

import preferencesmanager.PreferenceManager;

import usermanagment.UserManagment;

import utils.AppUtils;

import wrappers.HomePageHeaderWrapper;
import wrappers.HomePagePagerContainerWrapper;
import wrappers.PostHomePageTitleWrapper;

/*
 * Handles the Homepage screen data, and returns a list that
 * Can be set into a list view adapter to get the following structure.
 * 
 * Homepage controller
 * Category View
 * All the posts controller with it's category
 * Goes through all the MSAObj from the entry for MSA,
 */
@SuppressWarnings("unused")
public class HomePageDataAlgorithm implements IDataAlgorithm {
	public HomePageDataAlgorithm()
	{}

	@Override
	public Object HandleDataObject(Object o) {
		List<ListCellController> postList = null;
		if(o!=null && o instanceof Mysiteapp)
		{
			Mysiteapp msa = (Mysiteapp)o;
			UserManagment.ExtractUserLogoutUrlFromMSAObj(msa);
			try {
				// Called only for its exception; the returned Homepage is ignored. The call
				// decides which layout to use before any cell is built.
				AppUtils.GetFirstInstanceOfClassFromArray(Homepage.class, msa.GetChildren());
			} catch (MsaObjectNotFoundException e) {
				//Means homepage isn't set in the xml,so clear flag, and navigate in the standard way
				PreferenceManager.APPEARANCE.setHasHomePage(false);
				return new MainPageDataAlgorithm().HandleDataObject(o);
			}
			
			for(MSAObj obj : msa.GetChildren())
			{
				Post tmpPost = null;
				if(obj instanceof Homepage)
				{
					Homepage container = (Homepage)obj;
					for(MSAObj postObj : container.GetChildren())
					{
						// The cast assumes every child of a Homepage is a Post. The spanned titles
						// are set on the originals, not on clones, because the pager controller
						// keeps the container itself.
						tmpPost = (Post)postObj;
						tmpPost.setSpannedTitle(SpannedTextAsyncConverter.ParseStringToSpanned(tmpPost.getTitle()));
					}
					ListViewPagerController cont = new ListViewPagerController();
					cont.setData(container);
					cont.SetWrapperClass(HomePagePagerContainerWrapper.class);
					if(postList==null)
					{
						postList = new ArrayList<ListCellController>();
					}
					postList.add(cont);
				}
				else if(obj instanceof Category)
				{
					((SidebarItem)obj).setSpannedTitle(Html.fromHtml(((SidebarItem)obj).getTitle()));
					SidebarItemController sidebarItemController  = new SidebarItemController();
					sidebarItemController.setSidebarItem(((SidebarItem)obj).clone());
					sidebarItemController.SetWrapperClass(HomePageHeaderWrapper.class);
					if(postList==null)
					{
						postList = new ArrayList<ListCellController>();
					}
					postList.add(sidebarItemController);
					// The header cell has already been added even when the category has no posts.
					// Posts follow their own header, so Category A with two posts and then
					// Category B gives: header A, post, post, header B.
					if(obj.GetChildren()!=null)
					{
						PostController pc = null;
						Post post = null;
						for(MSAObj postInCat:obj.GetChildren())
						{
							if(postInCat instanceof Post)
							{
								post = ((Post)postInCat).clone();
								pc = new PostController();
								Member member = null;
								try {
									// When a post has no Member child, the exception is caught and
									// the post is kept without a member. Its title is still
									// converted below.
									member = ((Member)AppUtils.GetFirstInstanceOfClassFromArray(Member.class, postInCat.GetChildren()));
									member.setSpannedName(SpannedTextAsyncConverter.ParseStringToSpanned(member.getName()));
									post.setMember(member.clone());
								} catch (Exception e) {e.printStackTrace();}
								post.setSpannedTitle(SpannedTextAsyncConverter.ParseStringToSpanned(post.getTitle()));
								//Only the spanned title is kept
								post.setTitle(null);	
								
								pc.setPost(post);				
								pc.SetWrapperClass(PostHomePageTitleWrapper.class);
								postList.add(pc);
								
							}
						}
					}
										
				}
			}
		}
		// Returns null rather than an empty list when the input is not a Mysiteapp or yields no
		// cells.
		return postList;
	}

}
