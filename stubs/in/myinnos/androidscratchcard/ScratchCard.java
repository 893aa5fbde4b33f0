// Stand-in for the ScratchCard view of in.myinnos.androidscratchcard, which is not served here: a small
// working replacement. It covers what lies under it; a finger dragged over it clears the cover where it
// passed, and after each move the listener hears which fraction of the card is cleared.
package in.myinnos.androidscratchcard;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class ScratchCard extends View {
    public interface OnScratchListener {
        void onScratch(ScratchCard scratchCard, float visiblePercent);
    }

    private final float cell = 8 * getResources().getDisplayMetrics().density;
    private final float brush = 24 * getResources().getDisplayMetrics().density;
    private final Paint cover = new Paint();
    private boolean[] cleared = new boolean[0];
    private int columns;
    private float lastX, lastY;
    private OnScratchListener listener;

    public ScratchCard(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The cover is always this gray and the brush has a fixed size; the layout attributes go
        // only to View, while the library reads a cover drawable and a scratch width from them.
        cover.setColor(0xFFA0A0A0);
    }

    public void setOnScratchListener(OnScratchListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        columns = (int) Math.ceil(width / cell);
        cleared = new boolean[columns * (int) Math.ceil(height / cell)];
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            int steps = (int) (Math.hypot(event.getX() - lastX, event.getY() - lastY) / cell) + 1;
            for (int step = 0; step <= steps; step++) {
                clear(lastX + (event.getX() - lastX) * step / steps, lastY + (event.getY() - lastY) * step / steps);
            }
            invalidate();
            if (listener != null) {
                listener.onScratch(this, visibleFraction());
            }
        }
        lastX = event.getX();
        lastY = event.getY();
        return true;
    }

    private void clear(float x, float y) {
        for (int index = 0; index < cleared.length; index++) {
            float centerX = (index % columns + 0.5f) * cell;
            float centerY = (index / columns + 0.5f) * cell;
            if (Math.hypot(centerX - x, centerY - y) <= brush) {
                cleared[index] = true;
            }
        }
    }

    private float visibleFraction() {
        int count = 0;
        for (boolean isCleared : cleared) {
            if (isCleared) {
                count++;
            }
        }
        return cleared.length == 0 ? 0 : (float) count / cleared.length;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (int index = 0; index < cleared.length; index++) {
            if (!cleared[index]) {
                float left = index % columns * cell;
                float top = index / columns * cell;
                canvas.drawRect(left, top, left + cell, top + cell, cover);
            }
        }
    }
}
