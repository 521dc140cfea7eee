/*
 * An image view that clips everything it draws to a rounded rectangle covering the whole view.
 * Each constructor creates the reusable Path, and each draw rebuilds the rounded shape from the
 * current width and height before the image is drawn.
 */
package galtezo.atedpho.tostatus.other;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

public class RoundImageView extends AppCompatImageView {

    /**
     * The radius in pixels, used as both the x and y corner radius.
     */
    private float cornerRadius = 14.0f;

    public RoundImageView(Context context) {
        super(context);
        initPath();
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPath();
    }

    public RoundImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPath();
    }

    private Path clipPath;
    private RectF bounds;

    private void initPath() {
        clipPath = new Path();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Bounds are taken on every draw, so the clip follows any size change.
        bounds = new RectF(0, 0, getWidth(), getHeight());
        clipPath.reset();
        clipPath.addRoundRect(bounds, this.cornerRadius, this.cornerRadius, Path.Direction.CW);
        // The clip is set before super.onDraw, so image pixels outside the rounded shape are not
        // painted.
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
    }

}
