/*
 * Callback contract for the activity hosting the book view: page changes, slider sync, navigation
 * toggling and sharing an image.
 */
package com.galvara.writedance_core.BookView.InteractiveView.Delegate;

import android.net.Uri;

public interface BookViewActivityDelegate {

    public void changeToPage(int pageNo);
    public void updateSliderPosition(int pageNo);
    public void toggleTopNavigation(boolean forceHide);
    public void promptShareIntent(Uri imageUri);

}
