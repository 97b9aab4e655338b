// Stand-in for CircleProgress (com.github.lzyzsd:circleprogress): a ring filled 0..100 with a text in its centre
// (the progress as a whole percentage while no text was set).
package com.github.lzyzsd.circleprogress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class DonutProgress extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ring = new RectF();
    private float progress;
    private String text;

    /**
     * Any donut_* attributes in the layout are ignored here, while the library reads colours,
     * widths and text from them; onDraw uses fixed colours and sizes.
     */
    public DonutProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }

    public float getProgress() {
        return progress;
    }

    public void setText(String text) {
        this.text = text;
        invalidate();
    }

    public String getText() {
        return text;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float density = getResources().getDisplayMetrics().density;
        float stroke = 6 * density;
        ring.set(stroke / 2, stroke / 2, getWidth() - stroke / 2, getHeight() - stroke / 2);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setColor(0xFFE0E0E0);
        canvas.drawArc(ring, 0, 360, false, paint);
        paint.setColor(0xFFFF8C00);
        canvas.drawArc(ring, -90, 3.6f * (progress > 0 ? Math.min(progress, 100) : 0), false, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(16 * density);
        paint.setColor(0xFF333333);
        canvas.drawText(text != null ? text : (int) progress + "%", getWidth() / 2f, (getHeight() - paint.ascent() - paint.descent()) / 2, paint);
    }
}
