/*
 * Fills a share dialog row from a DialogListCellDataObj, putting its title in the text view and
 * its side image in the image view. SetBaseView must come before Display, because both getters
 * find their views lazily in mBaseView and cache them until cleanUp.
 */
package wrappers;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.telterel.wordpress.n2011CONFERENCE58037.R;

import sharemanager.DialogListCellDataObj;

public class ShareDialogListCellWrapper implements IWrapper {
	
	
	
	private View mBaseView = null;
	private DialogListCellDataObj mDialogListCellDataObj = null;
	
	private TextView sidebarItemTitle = null;
	private ImageView dialogCellImage = null;
	
	public TextView getSidebarTitle(){
		// Looked up once and cached; cleanUp sets it back to null.
		if (sidebarItemTitle == null) sidebarItemTitle = (TextView) mBaseView.findViewById(R.id.share_dialog_text);
		return sidebarItemTitle;
	}
	
	public ImageView getDialogCellImageView(){
		if (dialogCellImage == null) dialogCellImage = (ImageView) mBaseView.findViewById(R.id.share_dialog_sideimage);
		return dialogCellImage; 
	}
	
	/* (non-Javadoc)
	 * @see wrappers.IWrapper#Display(java.lang.Object)
	 */
	@Override
	public void Display(Object objectData,Object...extra) {
		// Any other object type fails this cast with a ClassCastException.
		mDialogListCellDataObj = (DialogListCellDataObj) objectData;	
		getSidebarTitle().setText(mDialogListCellDataObj.getTitle());
		getDialogCellImageView().setImageDrawable(mDialogListCellDataObj.getSideImage());
	}
	
	/* (non-Javadoc)
	 * @see wrappers.IWrapper#GetLayoutId()
	 */
	@Override
	public int GetLayoutId() {		
        return R.layout.share_dialog_row;
	}

	/* (non-Javadoc)
	 * @see wrappers.IWrapper#SetBaseView(android.view.View)
	 */
	@Override
	public void SetBaseView(View baseView) {
		mBaseView = baseView;
	}
	
	@Override
	public void cleanUp() {
		// Only view references are dropped; the last data object stays referenced.
		mBaseView = null;
		sidebarItemTitle = null;
		dialogCellImage = null;
	}
	
	/**
	 * Click listener for the title view; it does nothing.
	 */
	View.OnClickListener titleViewClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
		}
		
	};

}
