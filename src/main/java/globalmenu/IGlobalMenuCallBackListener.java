/*
 * Single-method callback, given to each menu item on binding, taking an item type.
 */
package globalmenu;

import enums.eGlobalMenuItemType;

public interface IGlobalMenuCallBackListener {

	public void DoGlobalMenuAction(eGlobalMenuItemType iMenuItemType);
		
}
