/*
 * Menu item contract: bind a slot view to the global menu's callback listener.
 */
package globalmenu;

import android.view.View;

public interface IGlobalMenuItem {

	public void BindMenuItemViewToMenu(View iBaseView, IGlobalMenuCallBackListener listener);
		
}
