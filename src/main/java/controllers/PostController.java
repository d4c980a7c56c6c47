package controllers;

import models.Post;

/**
 * Controller class for the PostView.
 * Manages the Post model
 *
 */
public class PostController extends ListCellController {
	
	/**
	 * Holds the Post model
	 */
	private Post mPost = null;
	public Post getPost() {
		return mPost;
	}
	public void setPost(Post post) {
		mPost = post;
	}
	/**
	 * Display data is the Post model itself; it is null until setPost is called.
	 */
	@Override
	public Object GetDisplayData() {
		return mPost;
	}
}
