/*
 * Static helpers for drawables and bitmaps: reading a saved image, composing a pressed image,
 * building a state list, a rounded header shape and a darker shade. None keeps state.
 */
package utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RoundRectShape;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Arrays;

public class BitmapUtils {

	/**
	 * Reads an image the app stored in its private files; null when there is none.
	 */
	public static Drawable loadBitmapFromDisk(String fileName, Context ctx) {
		try {
			FileInputStream in = ctx.openFileInput(fileName);
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			// A file that isn't an image decodes to null, and null is returned then.
			in.close();
			return bitmap == null ? null : new BitmapDrawable(ctx.getResources(), bitmap);
		} catch (FileNotFoundException e) {
			return null;
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * A copy of base with overlay drawn over its whole size: the pressed look of a page.
	 */
	public static Bitmap createBitmapOverlay(Bitmap base, Bitmap overlay) {
		// The result is always ARGB_8888, whatever config base uses.
		Bitmap result = Bitmap.createBitmap(base.getWidth(), base.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		canvas.drawBitmap(base, 0, 0, null);
		// A null source rect takes all of overlay and scales it to base's size, so the two sizes
		// need not match.
		canvas.drawBitmap(overlay, null, new Rect(0, 0, base.getWidth(), base.getHeight()), null);
		return result;
	}

	/**
	 * Pressed, focused and selected show pressed; every other state shows normal.
	 */
	public static StateListDrawable createStateDrawable(Drawable normal, Drawable pressed) {
		StateListDrawable states = new StateListDrawable();
		states.addState(new int[] { android.R.attr.state_pressed }, pressed);
		states.addState(new int[] { android.R.attr.state_focused }, pressed);
		states.addState(new int[] { android.R.attr.state_selected }, pressed);
		// A StateListDrawable uses the first entry that matches, so the empty set, which matches
		// every state, has to come last.
		states.addState(new int[] {}, normal);
		return states;
	}

	/**
	 * A rounded rectangle (5dp corners) for a header background; the caller sets its colour.
	 */
	public static ShapeDrawable createHeaderRect() {
		float[] radii = new float[8];
		// Eight values, an x and a y radius for each corner; 5dp at density 2 gives 10 pixels,
		// with the density read from MSAResources.Resources.
		Arrays.fill(radii, 5 * MSAResources.Resources.getDisplayMetrics().density);
		return new ShapeDrawable(new RoundRectShape(radii, null, null));
	}

	/**
	 * The same colour with its brightness cut to 80%.
	 */
	public static int darkenColor(int color) {
		float[] hsv = new float[3];
		Color.colorToHSV(color, hsv);
		// Only the value channel changes and alpha is kept: a value of 1.0 becomes 0.8, with hue
		// and saturation unchanged.
		hsv[2] *= 0.8f;
		return Color.HSVToColor(Color.alpha(color), hsv);
	}
}
