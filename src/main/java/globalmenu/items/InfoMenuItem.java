/*
 * Turns a menu row into the info entry showing only an icon. Taps are forwarded to the menu's
 * callback listener as an INFO action instead of starting an activity here.
 */
package globalmenu.items;

import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.telterel.wordpress.n2011CONFERENCE58037.R;

import enums.eGlobalMenuItemType;

import globalmenu.IGlobalMenuCallBackListener;
import globalmenu.IGlobalMenuItem;

public class InfoMenuItem implements IGlobalMenuItem {
	IGlobalMenuCallBackListener globalMenuCallBackListener = null;
	
	public void DoAction() {
		Log.i("InfoMenuItem","InfoMenuItem was pressed");		
	}

	/**
	 * A separate one-argument overload that returns the view unchanged and sets nothing up.
	 */
	public View BindMenuItemViewToMenu(View iBaseView) {
		return iBaseView;
	}
	
	@Override
	public void BindMenuItemViewToMenu(final View iBaseView, final IGlobalMenuCallBackListener globalMenuCallBackListener) {
		this.globalMenuCallBackListener = globalMenuCallBackListener;
		ImageView iv = (ImageView) iBaseView.findViewById(R.id.itemimage);
		// Only the image is set, so the row's text keeps whatever the layout gives it.
		iv.setImageResource(R.drawable.info);
		iBaseView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The listener parameter is final so that this handler can capture it; the
				// listener is read at tap time, not at bind time.
				globalMenuCallBackListener.DoGlobalMenuAction(eGlobalMenuItemType.INFO);		
			}
		});			
	}

}
