/*
 * Binds one TumblrNote to an inflated row, showing its publisher and note time, and toggles the
 * row's top frame, bottom frame and divider by the row's position in the list. SetBaseView must
 * come before Display, because each view getter looks up and caches its child under that base view
 * on first use. cleanUp drops the base view and all cached children.
 */
package wrappers;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telterel.wordpress.n2011CONFERENCE58037.R;

import models.TumblrNote;

public class TumblrNoteWrapper implements IWrapper {

	private View mBaseView = null;

	
	private TextView publisherName = null;
	private TextView postDate = null;
	private RelativeLayout divider = null;
	private LinearLayout topLayout = null;
	private LinearLayout bottomLayout = null;
	/**
	 * 0 means the layout id has not been cached yet.
	 */
	private int layoutId = 0;

	
	@Override
	public void Display(Object objectData, Object... extra) {
		TumblrNote tumblrNote = (TumblrNote) objectData;
		getPostPublisherName().setText(tumblrNote.getPublisher());
		getPostDate().setText(tumblrNote.getNote_time());
		handleBottomItem(extra);
	}

	@Override

	public int GetLayoutId() {
		// check cache
		if (layoutId == 0) {
			// update cache
			layoutId =  R.layout.tumblr_notes_layout;
		}
		return layoutId;	
	}
	
	/**
	 * Each getter finds its view once and reuses it until cleanUp; before SetBaseView the null
	 * base view causes a NullPointerException.
	 */
	public RelativeLayout getDivider() {
		if (divider == null) {
			divider = (RelativeLayout) mBaseView.findViewById(R.id.divider1);
		}
		return divider;
	}
	
	public LinearLayout getTopLayout() {
		if(topLayout == null){
			topLayout = (LinearLayout) mBaseView.findViewById(R.id.topFrame);
		}
		return topLayout;
	}
	
	public LinearLayout getBottomLayout() {
		if(bottomLayout == null){
			bottomLayout = (LinearLayout) mBaseView.findViewById(R.id.bottomFrame);
		}
		return bottomLayout;
	}

	public TextView getPostPublisherName() {
		if(publisherName == null){
			publisherName = (TextView) mBaseView.findViewById(R.id.postPublisherName);
		}
		return publisherName;
	}
	
	public TextView getPostDate() {
		if(postDate == null){
			postDate = (TextView) mBaseView.findViewById(R.id.postDate);
		}
		return postDate;
	}
	

	@Override
	public void SetBaseView(View baseView) {
		mBaseView = baseView;
	}

	@Override
	public void cleanUp() {
		mBaseView = null;
		publisherName = null;
		postDate = null;
		divider = null;
		topLayout = null;
		bottomLayout = null;
	}
	
	/**
	 * If either flag is null, the frames keep their earlier visibility. Example: a note that is
	 * first but not last shows the top frame and the divider and hides the bottom frame.
	 */
	private void handleBottomItem(Object... param){
		if(param != null && param[1] != null && param[2]  != null){
			Boolean isLastItem = (Boolean)param[1];
			Boolean isFirstItem = (Boolean)param[2];
			
			// A lone note gets both frames and no divider.
			if(isLastItem && isFirstItem){
				getDivider().setVisibility(View.GONE);
				getTopLayout().setVisibility(View.VISIBLE);
				getBottomLayout().setVisibility(View.VISIBLE);
			} else {
				if(isLastItem){
					getDivider().setVisibility(View.GONE);
					getTopLayout().setVisibility(View.GONE);
					getBottomLayout().setVisibility(View.VISIBLE);
				} else {
					if(isFirstItem){
						getDivider().setVisibility(View.VISIBLE);
						getTopLayout().setVisibility(View.VISIBLE);
						getBottomLayout().setVisibility(View.GONE);
					} else {
						getDivider().setVisibility(View.VISIBLE);
						getTopLayout().setVisibility(View.GONE);
						getBottomLayout().setVisibility(View.GONE);
					}
				}
				
			}
		
		}
	}

}
