/*
 * Defines the single step shared by the two menu states, which hand the controller to each other.
 */
package animation;

import controllers.MenusController;

/**
 * One state of the options menu. Animate runs the state's animation and moves the controller to
 * the next state at once.
 */
public interface AnimationState {
	void Animate(MenusController menusController);
}
