/*
 * Hides the options menu with a slide-out to the bottom and sets the in state as next.
 */
package animation;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.telterel.wordpress.n2011CONFERENCE58037.R;

import controllers.MenusController;

/**
 * The open menu: slides it out to the bottom and hides it when the animation ends.
 */
public class MenuAnimateOut implements AnimationState {

	@Override
	public void Animate(MenusController menusController) {
		final View menuView = menusController.getOptionMenuView();
		Animation slideOut = AnimationUtils.loadAnimation(menuView.getContext(), R.anim.slide_bottom_out);
		slideOut.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				// Set only at the end, so the view stays drawn while it slides; setting GONE at
				// once would cut the animation.
				menuView.setVisibility(View.GONE);
			}
		});
		menuView.startAnimation(slideOut);
		// The state flips as soon as the animation starts, not when it ends.
		menusController.setAnimationState(new MenuAnimateIn());
	}
}
