/*
 * Relative layout whose whole drawing, background and children included, is clipped to a rounded
 * rectangle with a default corner radius of 5 dp in pixels. Constructors turn on drawing and a
 * software layer, and the draw override sets the clip from the current size before the normal
 * drawing runs.
 */
package utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import java.lang.reflect.Method;

public class RoundedViewGroup extends RelativeLayout
{

   private float mRadius = (5 * MSAResources.Resources.getDisplayMetrics().density);

   /**
    * Reused across draws so draw allocates no path or rectangle.
    */
   private Path clipPath = new Path();

   private RectF rect = new RectF();

   public RoundedViewGroup(Context context)
   {
      super(context);
      // draw, which sets the clip, runs only for a view that draws
      setWillNotDraw(false);
      // Software layer via reflection, so clipPath works where setLayerType exists
      try
      {
         // Reflection lets the class load where setLayerType does not exist; the failure there is
         // caught and ignored.
         Method setLayerTypeMethod = View.class.getMethod("setLayerType", int.class, Paint.class);
         setLayerTypeMethod.invoke(this, View.LAYER_TYPE_SOFTWARE, null);
      }
      catch (Exception e)
      {
      }
   }

   public RoundedViewGroup(Context context, AttributeSet attrs)
   {
      super(context, attrs);
      setWillNotDraw(false);
      try
      {
         Method setLayerTypeMethod = View.class.getMethod("setLayerType", int.class, Paint.class);
         setLayerTypeMethod.invoke(this, View.LAYER_TYPE_SOFTWARE, null);
      }
      catch (Exception e)
      {
      }
   }

   public RoundedViewGroup(Context context, AttributeSet attrs, int defStyle)
   {
      super(context, attrs, defStyle);
      setWillNotDraw(false);
      try
      {
         Method setLayerTypeMethod = View.class.getMethod("setLayerType", int.class, Paint.class);
         setLayerTypeMethod.invoke(this, View.LAYER_TYPE_SOFTWARE, null);
      }
      catch (Exception e)
      {
      }
   }

   /**
    * The radius is in pixels and applies from the next draw, since nothing here invalidates the
    * view.
    */
   public void setRadius(float radius)
   {
      mRadius = radius;
   }

   /**
    * Overriding draw rather than onDraw puts the clip in place before the background and the
    * children are drawn, so both get rounded corners.
    */
   @Override
   public void draw(Canvas canvas)
   {
      clipPath.reset();

      int w = this.getWidth();
      int h = this.getHeight();

      rect.set(0, 0, w, h);
      clipPath.addRoundRect(rect, mRadius, mRadius, Path.Direction.CW);

      canvas.clipPath(clipPath);

      super.draw(canvas);
   }
}
