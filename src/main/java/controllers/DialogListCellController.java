package controllers;

import sharemanager.DialogListCellDataObj;
import sharemanager.IShare;

/**
 * Cell controller that displays a DialogListCellDataObj. It also carries an IShare for callers,
 * which is not part of the display data.
 */
public class DialogListCellController extends ListCellController 
{
	private DialogListCellDataObj mDialogCellDataObj = null;	
	private IShare mShare = null;	
	
	/**
	 * Get the data object
	 */
	public DialogListCellDataObj getDialogListCellDataObj() 
	{
		return mDialogCellDataObj;
	}

	/**
	 * Set the data object
	 */
	public void setDialogListCellDataObj(
			DialogListCellDataObj dialogCellDataObj) {
		mDialogCellDataObj = dialogCellDataObj;
	}
	
	/**
	 * Get the object that will display (data object)
	 */
	public Object GetDisplayData() 
	{
		return mDialogCellDataObj;
	}
	
	public void setShare(IShare mShare) 
	{
		this.mShare = mShare;
	}

	public IShare getShare() 
	{
		return mShare;
	}	
}
