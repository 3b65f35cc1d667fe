/*
 * Common ImageView base that lets animated page elements be reset and restarted through one shared
 * type.
 */
package com.galvara.writedance_core.BookView.InteractiveView.InteractiveElements.WDAnimationView;

import android.content.Context;
import android.widget.ImageView;

public abstract class WDAnimationAbstract extends ImageView {
    public WDAnimationAbstract(Context context) {super(context);}
    abstract public void resetAnimation();
    abstract public void restartAnimation();
}
