/*
 * Turns a parsed Mysiteapp response into a list of cell controllers for a post view. Each Post,
 * Comment and TumblrNote child is cloned, prepared for display and wrapped in its own controller.
 * A first pass counts posts, and two or more make every post render as a title row instead of full
 * content. Comments and notes add to an instance-level count, and once that count is non-zero a
 * single tab header showing it is inserted after the leading post, if there is one. The two
 * instance fields keep that header from being added again on later calls to the same instance.
 */
package dataalgorithms;

import PlatformManager.PlatformManagerWrapper;

import com.telterel.wordpress.n2011CONFERENCE58037.R;

import controllers.CommentController;
import controllers.ListCellController;
import controllers.ListTabController;
import controllers.PostController;
import controllers.TumblrNoteController;

import enums.ePlatformTypes;

import exceptions.MsaObjectNotFoundException;

import java.util.ArrayList;
import java.util.List;

import models.Comment;
import models.ListTab;
import models.MSAObj;
import models.Member;
import models.Mysiteapp;
import models.Post;
import models.TumblrNote;

import networking.SpannedTextAsyncConverter;

import usermanagment.UserManagment;

import utils.AppUtils;
import utils.MSAResources;
import utils.PostUtils;

import wrappers.CommentWrapper;
import wrappers.ListTabWrapper;
import wrappers.PostTitleWrapper;
import wrappers.PostViewFullWrapper;
import wrappers.TumblrNoteWrapper;

public class PostViewDataAlgorithm implements IDataAlgorithm {

	ListTab listTab;
	/**
	 * Set once the header cell has been inserted and never cleared, so one instance adds the
	 * header at most once.
	 */
	boolean isTablistControllerSet = false;
	/**
	 * Counts every Comment and TumblrNote handled by this instance across all calls and is never
	 * reset.
	 */
	int commentsNumber = 0;
	 
	@Override
	public Object HandleDataObject(Object obj) {

		// The list is created lazily, so null is returned both for input that is not a Mysiteapp
		// and for a response with no Post, Comment or TumblrNote children.
		List<ListCellController> listAdapterObjects = null;
		if (obj == null || !(obj instanceof Mysiteapp)) {
			return listAdapterObjects;
		}
		Mysiteapp msa = (Mysiteapp) obj;
		UserManagment.ExtractUserLogoutUrlFromMSAObj(msa);
		int counter = 0;
		boolean isPostList = false;
		// More than one post means a list of posts rather than a single post view
		for (MSAObj o : msa.GetChildren()) {
			if (o instanceof Post) {
				counter++;
				// Stops at the second post, since only "one post or more than one" matters;
				// exactly one post gets the full view.
				if (counter == 2) {
					isPostList = true;
					break;
				}
			}
		}
		
		for (MSAObj o : msa.GetChildren()) {
			if (o instanceof Post) {
				if (listAdapterObjects == null) {
					listAdapterObjects = new ArrayList<ListCellController>();
				}
				// Edits are applied to a clone rather than to the parsed child, while the author
				// Member is still looked up among the original child's children.
				Post mPost = ((Post) o).clone();
				mPost.setContent(PostUtils.switchYouTubeObjects(mPost.getContent()));
				mPost.setSpannedTitle(SpannedTextAsyncConverter.ParseStringToSpanned(mPost.getTitle()));
				try {
					// A post with no Member child throws MsaObjectNotFoundException, which is
					// logged, and the post is still added without a member.
					Member m = (Member) AppUtils.GetFirstInstanceOfClassFromArray(Member.class, o.GetChildren());
					m.setSpannedName(SpannedTextAsyncConverter.ParseStringToSpanned((m.getName())));
					mPost.setMember(m.clone());
				} catch (MsaObjectNotFoundException ex) {
					ex.printStackTrace();
				}
				PostController pc = new PostController();
				pc.setPost(mPost);
				if(isPostList) {
					pc.SetWrapperClass(PostTitleWrapper.class);
				}
				else {
					pc.SetWrapperClass(PostViewFullWrapper.class);
				}
				listAdapterObjects.add(pc);
			} else if (o instanceof Comment) {
				if (listAdapterObjects == null) { 
					listAdapterObjects = new ArrayList<ListCellController>(); 
				} 
				commentsNumber++;
				Comment c = ((Comment) o).clone();
				try {
					Member m = (Member) AppUtils.GetFirstInstanceOfClassFromArray(Member.class, o.GetChildren());
					m.setSpannedName(SpannedTextAsyncConverter.ParseStringToSpanned(m.getName()));
					// Any failure finding or preparing the author is logged and the comment is
					// still added.
					c.setMember(m);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				// The spanned text below is parsed from the text after nl2br, so this step must
				// come first.
				c.setText(AppUtils.nl2br(c.getText()));
				c.setCommentDate(AppUtils.UnixTimeToDateString(c.getUnix_time()));
				c.setSpannedText(SpannedTextAsyncConverter.ParseStringToSpanned(c.getText()));
				CommentController pc = new CommentController();
				pc.setComment(c);
				pc.SetWrapperClass(CommentWrapper.class);
				listAdapterObjects.add(pc);
			}
			else if (o instanceof TumblrNote) {
				if (listAdapterObjects == null) { listAdapterObjects = new ArrayList<ListCellController>(); } 
				// Notes count toward the same total as comments, so one header serves both.
				commentsNumber++;
				TumblrNote n = ((TumblrNote) o).clone();
				n.setNote_time(AppUtils.UnixTimeToDateString(n.getUnix_time()));
				TumblrNoteController pc = new TumblrNoteController();
				pc.setNote(n);
				pc.SetWrapperClass(TumblrNoteWrapper.class);
				listAdapterObjects.add(pc);
			}
		}
		// No header is added when one already exists or when nothing has been counted.
		if (isTablistControllerSet || commentsNumber == 0) {
			return listAdapterObjects;
		}
		else {
			// Example: children [Post, Comment, Comment] give [post, header(2), comment, comment];
			// with no leading post the header goes at index 0.
			int location = 0;
			if(listAdapterObjects.get(0) instanceof PostController) {
				location = 1;
			}
			// On the THUMBLER platform the header uses the Tumblr notes label; every other
			// platform uses the comments label.
			ListTabController topCell = new ListTabController(new ListTab(PlatformManagerWrapper.getPlatformType() == ePlatformTypes.THUMBLER ?
							MSAResources.Resources.getString(R.string.tumblr_notes) : 
								MSAResources.Resources.getString(R.string.comments), commentsNumber));
			topCell.SetWrapperClass(ListTabWrapper.class);
			listAdapterObjects.add(location, topCell);
			isTablistControllerSet = true;
			return listAdapterObjects;
		}
	}
}
