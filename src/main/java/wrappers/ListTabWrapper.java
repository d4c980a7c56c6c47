/*
 * Binds a ListTab to a tab row: a label built from the tab text and an optional counter, plus a
 * background shape. Views are found lazily under the base view set by SetBaseView.
 */
package wrappers;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.telterel.wordpress.n2011CONFERENCE58037.R;

import models.ListTab;

public class ListTabWrapper implements IWrapper {

	private View mBaseView = null;
	private TextView commentsNumberTitle = null;
	private ImageView commentsShape = null;

	public TextView getTitle() {
		if (commentsNumberTitle == null) {
			commentsNumberTitle = (TextView) mBaseView
					.findViewById(R.id.tablabel);
		}

		return commentsNumberTitle;
	}

	public ImageView getShape() {
		if (commentsShape == null) {
			commentsShape = (ImageView) mBaseView.findViewById(R.id.tabshape);
		}
		return commentsShape;
	}

	@Override
	public void Display(Object objectData, Object... extra) {
		ListTab lt = (ListTab) objectData;

		// A null text hides the label. Otherwise the text gets a leading space, and any counter
		// other than -1 is appended: text Comments with counter 3 shows " Comments (3) ".
		if (lt.getTabText() != null) {
			getTitle().setVisibility(View.VISIBLE);
			getTitle().setText(" " + lt.getTabText());
			if (lt.getTabCounter() != -1) {
				getTitle().setText(
						" " + lt.getTabText() + " (" + lt.getTabCounter()
								+ ") ");
			}
		} else {
			getTitle().setVisibility(View.GONE);
		}

		// A shape id of -1 leaves the current background untouched.
		if (lt.getShapeResourceId() != -1) {
			getShape().setBackgroundResource(lt.getShapeResourceId());
		}

	}

	@Override
	public int GetLayoutId() {
		return R.layout.tab_list_layout;
	}

	@Override
	public void SetBaseView(View baseView) {
		mBaseView = baseView;
	}

	@Override
	public void cleanUp() {
		mBaseView = null;
		commentsNumberTitle = null;
		commentsShape = null;
		mBaseView = null;
	}

}
