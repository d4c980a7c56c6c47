/*
 * Image view that clips its drawn image to a rounded rectangle covering its full bounds, with a
 * default corner radius of 8 dp converted to pixels. Each constructor switches the view to a
 * software layer where the platform offers setLayerType, and onDraw rebuilds the clip path from
 * the current size on every draw.
 */
package utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import java.lang.reflect.Method;

public class RoundedImageView extends ImageView
{

   private float mRadius = (8 * MSAResources.Resources.getDisplayMetrics().density);

   /**
    * The path and rectangle are reused across draws, so onDraw allocates nothing.
    */
   private Path clipPath = new Path();

   private RectF rect = new RectF();

   public RoundedImageView(Context context)
   {
      super(context);
      // Software layer via reflection, so clipPath works where setLayerType exists
      try
      {
         // Looked up by reflection so the class still loads where setLayerType does not exist; the
         // failure there is caught and ignored.
         Method setLayerTypeMethod = View.class.getMethod("setLayerType", int.class, Paint.class);
         setLayerTypeMethod.invoke(this, View.LAYER_TYPE_SOFTWARE, null);
      }
      catch (Exception e)
      {
      }
   }

   public RoundedImageView(Context context, AttributeSet attrs)
   {
      super(context, attrs);
      try
      {
         Method setLayerTypeMethod = View.class.getMethod("setLayerType", int.class, Paint.class);
         setLayerTypeMethod.invoke(this, View.LAYER_TYPE_SOFTWARE, null);
      }
      catch (Exception e)
      {
      }
   }

   public RoundedImageView(Context context, AttributeSet attrs, int defStyle)
   {
      super(context, attrs, defStyle);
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
    * The radius is in pixels, not dp, and applies from the next draw, since nothing here
    * invalidates the view.
    */
   public void setRadius(float radius)
   {
      mRadius = radius;
   }

   /**
    * Only what super.onDraw paints, the image, is clipped; View.draw paints the background
    * earlier, so the background keeps square corners.
    */
   @Override
   protected void onDraw(Canvas canvas)
   {

      clipPath.reset();

      int w = this.getWidth();
      int h = this.getHeight();

      rect.set(0, 0, w, h);
      clipPath.addRoundRect(rect, mRadius, mRadius, Path.Direction.CW);

      canvas.clipPath(clipPath);

      super.onDraw(canvas);
   }
}
