/*
 * Draws one evenly spaced dot per DianBean across the view's width, with the lit beat in red and
 * the rest in gray.
 */
package com.zenmerix.jiepai.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.zenmerix.jiepai.R;
import com.zenmerix.jiepai.bean.DianBean;

import java.util.ArrayList;
import java.util.List;

/**
 * One dot per beat in a row; the lit beat is red, the others gray.
 */
public class CircleView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private List<DianBean> beans = new ArrayList<>();

    public CircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBeans(List<DianBean> beans) {
        // Keeps the list only; the caller must invalidate the view to redraw it.
        this.beans = beans;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (beans.isEmpty()) {
            return;
        }
        // Example: a width of 400 with 4 beats gives cells of 100 and dot centres at 50, 150, 250
        // and 350.
        float cell = (float) getWidth() / beans.size();
        // The radius is 35% of the smaller of the cell width and the view height, so with cells of
        // 100 and a height of 80 it is 28.
        float radius = Math.min(cell, getHeight()) * 0.35f;
        for (int i = 0; i < beans.size(); i++) {
            paint.setColor(ContextCompat.getColor(getContext(),
                    beans.get(i).isLit() ? R.color.common_light_red : R.color.light_gray));
            canvas.drawCircle(cell * i + cell / 2, getHeight() / 2f, radius, paint);
        }
    }
}
