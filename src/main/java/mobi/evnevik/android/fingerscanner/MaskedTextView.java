/*
 * Draws its text through a mirrored green linear gradient and slides the gradient sideways on
 * every frame while animating, producing a moving sheen. onDraw shifts the gradient by the time
 * elapsed since the last frame and keeps invalidating itself while the animating flag is set. That
 * flag comes from ScreenMonitor when the view is attached, then follows screen-on and screen-off
 * broadcasts from a receiver that exists only while the view is attached.
 */
package mobi.evnevik.android.fingerscanner;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.TextView;

import mobi.evnevik.android.fingerscanner.util.ScreenMonitor;

public class MaskedTextView extends TextView {

    private static final String TAG = MaskedTextView.class.getSimpleName();
    private BroadcastReceiver screenReceiver;
    private ScreenMonitor screenMonitor = ScreenMonitor.getInstance();

    /**
     * Horizontal shift of the gradient in pixels, starting at 40. It keeps growing, and with
     * MIRROR tiling over a 200 px gradient the pattern repeats every 400 px.
     */
    private float offset = 40;
    private Shader shader;
    private Matrix matrix;
    /**
     * Set at construction, so the first onDraw adds all the time elapsed since then to offset.
     */
    private long lastTime = System.currentTimeMillis();
    private boolean animating = true;
    private Paint paint;

    public MaskedTextView(Context context) {
        super(context);
    }

    public MaskedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * invalidate() leads to onDraw, which restarts the redraw loop when animating is true.
     */
    public final void setAnimating(boolean animating) {
        this.animating = animating;
        this.invalidate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        /* 检测屏幕亮灭状态，如果不亮，关闭动画 */
        if (screenMonitor.isScreenOn()) {
            animating = true;
        } else {
            animating = false;
        }

        // The shader goes on the view's own paint, so the text itself is filled with the gradient.
        // Alpha is 120 from 0 to 140 px (0.7 of 200) and rises to 255 at 200 px.
        paint = getPaint();
        // (x0, y0, x1, y1)
        shader = new LinearGradient(0, 0, 200, 0, new int[] {
                Color.argb(120, 57, 247, 49),
                Color.argb(120, 57, 247, 49),
                Color.argb(255, 57, 247, 49) }, new float[] {
                0, 0.7f, 1f }, Shader.TileMode.MIRROR);
        paint.setShader(shader);
        matrix = new Matrix();

        screenReceiver = new ScreenReceiver();
        // 注册广播
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        // Registered on each attach and unregistered in onDetachedFromWindow, so the two calls
        // must stay paired.
        getContext().registerReceiver(screenReceiver, filter);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        getContext().unregisterReceiver(screenReceiver);
        screenReceiver = null;
        matrix = null;
        paint = null;
        shader = null;
        // A detached view stops animating; the next attach sets the flag from the screen state
        // again.
        animating = false;
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        // The text is drawn with the matrix from the previous frame; the translation computed
        // below applies to the next draw.
        super.onDraw(canvas);

        long nowTime = System.currentTimeMillis();
        long deltaTime = nowTime - lastTime;
        // The gradient moves one pixel per 4.5 ms elapsed; a 45 ms frame, for example, moves it 10
        // px. Offset advances even while not animating.
        float dx = deltaTime / 4.5f;
        offset += dx;
        if (animating) {
            matrix.setTranslate(offset, 0);
            // invalidate() inside onDraw requests another frame, which keeps the sweep running
            // until animating turns false.
            invalidate();
        } else {
            // When not animating, the gradient is pinned at its start position.
            matrix.setTranslate(0, 0);
        }

        shader.setLocalMatrix(matrix);
        lastTime = nowTime;
    }

    /**
     * Starts the gradient when the screen turns on and stops it when the screen turns off.
     */
    private final class ScreenReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter admits only screen-on and screen-off, so any action other than screen-on
            // turns the animation off.
            setAnimating(Intent.ACTION_SCREEN_ON.equals(intent.getAction()));
        }
    }

}
