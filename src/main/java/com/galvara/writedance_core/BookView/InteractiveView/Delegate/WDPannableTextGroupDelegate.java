/*
 * Callbacks through which a WDPannableTextView reports to its group when a pan starts and when its
 * show or hide action finishes, passing itself each time.
 */
package com.galvara.writedance_core.BookView.InteractiveView.Delegate;

import com.galvara.writedance_core.BookView.InteractiveView.InteractiveElements.WDTextView.WDPannableTextView;

public interface WDPannableTextGroupDelegate {

    public void startPanStartAction(WDPannableTextView view);
    public void completeShowAction(WDPannableTextView view);
    public void completeHideAction(WDPannableTextView view);

}
