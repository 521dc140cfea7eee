/*
 * A RelativeLayout that holds one scale factor and applies it equally to both axes in its draw
 * pass. setScaleBoth stores a new factor and requests a redraw.
 */
package galtezo.atedpho.tostatus.other;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class CarouselLinearLayout extends RelativeLayout
{
    /**
     * 1.0 means no scaling until setScaleBoth is called.
     */
    private float scale = 1.0f; 
    public static String tag = "2mO6W";

    public CarouselLinearLayout(Context context)
    {
        super(context);
    }

    public CarouselLinearLayout(Context c, AttributeSet attrs)
    {
        super(c, attrs);
    }

    @Override
    public void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        // The pivot is the view's centre, found by integer division, so a width of 301 gives a
        // pivot x of 150.
        canvas.scale(scale, scale, getWidth()/2 , getHeight()/2);
    }

    public void setScaleBoth(float scale)
    {
        this.scale = scale;
        // invalidate() schedules another onDraw so the new factor takes effect.
        invalidate();
    }
}
