/*
 * Callback through which a WDButton reports a press, passing itself so one receiver can tell
 * buttons apart.
 */
package com.galvara.writedance_core.BookView.InteractiveView.Delegate;

import com.galvara.writedance_core.BookView.InteractiveView.InteractiveElements.WDButton.WDButton;

public interface WDButtonDelegate {

    public void WDButtonPressed(WDButton sender);

}
