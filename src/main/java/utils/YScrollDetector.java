/*
 * Reports a scroll as handled only when its vertical distance exceeds the horizontal one. For
 * example, distanceX 3 and distanceY 10 return true, and ties return false.
 */
package utils;

import android.view.GestureDetector;
import android.view.MotionEvent;

public class YScrollDetector extends GestureDetector.SimpleOnGestureListener {
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		boolean isScrollingVertically;
		try {
			isScrollingVertically = (Math.abs(distanceY) > Math.abs(distanceX));
		} catch (Exception e) {
			isScrollingVertically = false;
		}
		return isScrollingVertically;
	}
}
