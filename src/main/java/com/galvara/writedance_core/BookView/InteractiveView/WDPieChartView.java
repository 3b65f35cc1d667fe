/*
 * Draws a pie chart inside the square built from the center_x, center_y and radius entries of
 * chartSetting, all of which must be present. chartValues hold rising boundary angles in degrees,
 * each shifted by 180 so that 0 starts at the left; mChartColors needs at least as many entries as
 * values.
 */
package com.galvara.writedance_core.BookView.InteractiveView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import java.util.HashMap;

public class WDPieChartView extends View {
    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float[] mChartValues;
    private int[] mChartColors;
    RectF mRect = new RectF(10,10,200,200);

    public WDPieChartView(Context context, HashMap<String, Integer> chartSetting, float[] chartValues, int[] chartColor) {
        super(context);
        mChartValues = chartValues;
        mChartColors = chartColor;
        int center_x = chartSetting.get("center_x");
        int center_y = chartSetting.get("center_y");
        int radius = chartSetting.get("radius");
        mRect.set(center_x - radius, center_y  - radius, center_x  + radius, center_y + radius);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        float accumulatedAngle = 0;
        for(int i=0; i < mChartValues.length; i++) {
            mPaint.setColor(mChartColors[i]);
            // The last slice sweeps whatever the others left. For example, values {0, 90, 200}
            // draw sweeps of 90 and 110, and then 160 from 380 degrees, which closes the circle.
            if(i == mChartValues.length - 1) {
                canvas.drawArc(mRect, mChartValues[i] + 180 , 360 - accumulatedAngle, true, mPaint);
            } else {
                canvas.drawArc(mRect, mChartValues[i] + 180, mChartValues[i+1] - mChartValues[i], true, mPaint);
                accumulatedAngle += (mChartValues[i+1] - mChartValues[i]);
            }
        }
    }
}
