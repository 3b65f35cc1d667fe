/*
 * Callback for scroll changes of a WDScrollView, giving the view plus its new and previous left
 * and top offsets.
 */
package com.galvara.writedance_core.BookView.InteractiveView.Delegate;

import com.galvara.writedance_core.BookView.InteractiveView.InteractiveElements.WDScrollView.WDScrollView;

public interface WDScrollViewListener {

    public void onScrollChanged(WDScrollView v, int l, int t, int oldl, int oldt);

}
