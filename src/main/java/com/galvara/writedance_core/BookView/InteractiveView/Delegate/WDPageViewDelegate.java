/*
 * Callback asking the receiver to switch the book to the given page number.
 */
package com.galvara.writedance_core.BookView.InteractiveView.Delegate;

public interface WDPageViewDelegate {

    public void changeToPage(int page);

}
