/*
 * Callback through which a WDQuestionButton reports that it was pressed, passing itself as the
 * sender.
 */
package com.galvara.writedance_core.BookView.InteractiveView.Delegate;

import com.galvara.writedance_core.BookView.InteractiveView.InteractiveElements.WDQuestionButton;

public interface WDQuestionButtonDelegate {

    public void WDQuestionButtonPressed(WDQuestionButton sender);

}
