/*
 * Declares access to the SideMenuScrollView that an implementer exposes.
 */
package interfaces;

import globalmenu.sidemenu.SideMenuScrollView;

public interface IRevealSupport {

	public abstract SideMenuScrollView getRevealScrollView();
}
