package com.galvara.writedance_core.BookView.InteractiveView.Delegate;

import android.net.Uri;

/**
 * The host gets page changes, slider moves, top navigation toggles and image share requests
 * through this.
 */
public interface BookViewActivityDelegate {

    public void changeToPage(int x);
    public void updateSliderPosition(int x);
    public void toggleTopNavigation(boolean toShow);
    public void promptShareIntent(Uri imageUri);

}
