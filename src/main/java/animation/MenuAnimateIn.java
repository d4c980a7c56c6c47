/*
 * Shows the options menu with a slide-in from the bottom and sets the out state as next, so the
 * following Animate call hides it.
 */
package animation;

import android.view.View;
import android.view.animation.AnimationUtils;

import com.telterel.wordpress.n2011CONFERENCE58037.R;

import controllers.MenusController;

/**
 * The closed menu: shows it sliding in from the bottom, then the menu is open.
 */
public class MenuAnimateIn implements AnimationState {

	@Override
	public void Animate(MenusController menusController) {
		View menuView = menusController.getOptionMenuView();
		// Made visible first; a GONE view is not drawn, so the slide-in would not be seen.
		menuView.setVisibility(View.VISIBLE);
		menuView.startAnimation(AnimationUtils.loadAnimation(menuView.getContext(), R.anim.slide_bottom_in));
		menusController.setAnimationState(new MenuAnimateOut());
	}
}
