/*
 * Declares WDYoutubePlayerView, a plain class with no fields or methods.
 */
package com.galvara.writedance_core.BookView.InteractiveView;

public class WDYoutubePlayerView {

}
