package controllers;

import models.TumblrNote;

/**
 * Controller class for the TumblrNoteView.
 * Manages the TumblrNote model
 *
 */
public class TumblrNoteController extends ListCellController {

	private TumblrNote mNote = null;
	public TumblrNote getNote() {
		return mNote;
	}

	public void setNote(TumblrNote mNote) {
		this.mNote = mNote;
	}

	/**
	 * Display data is the note model itself; it is null until setNote is called.
	 */
	@Override
	public Object GetDisplayData() {		
		return mNote;
	}

}
