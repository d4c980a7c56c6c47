package controllers;

import models.Comment;

/**
 * Cell controller whose display data is the Comment. It stays null until setComment is called.
 */
public class CommentController extends ListCellController
{
	private Comment mComment = null;
	
	/**
	 * Get the data object
	 */
	public Comment getComment()
	{
		return mComment;
	}
	
	/**
	 * Set the data object
	 */
	public void setComment(Comment comment)
	{
		mComment = comment;
	}
	
	/**
	 * Get the object that will display (data object)
	 */
	public Object GetDisplayData()
	{
		return mComment;
	}
}
