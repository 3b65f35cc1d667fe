/*
 * A plain RelativeLayout with an int tag, placed and sized in design units through init, which
 * multiplies each value by SettingsManager.screenRatio and truncates it to int.
 */
package com.galvara.writedance_core.BookView.InteractiveView;

import android.content.Context;
import android.widget.RelativeLayout;

import com.galvara.writedance_core.Singleton.SettingsManager;

public class WDView extends RelativeLayout {

    /**
     * An int field, separate from the Object tag of View.setTag.
     */
    public int tag;

    public WDView(Context context) {
        super(context);
    }

    public void init(int x, int y, int width, int height) {
        //setup layoutParams
        LayoutParams layoutParams = new LayoutParams((int) (width * SettingsManager.screenRatio), (int) (height * SettingsManager.screenRatio));
        layoutParams.leftMargin = (int) (x * SettingsManager.screenRatio);
        layoutParams.topMargin = (int) (y * SettingsManager.screenRatio);
        setLayoutParams(layoutParams);

    }

}
