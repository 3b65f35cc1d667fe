/*
 * A container that builds a page's video players, local and web, from a plist entry and holds them
 * as children. init places it using screen-ratio-scaled design units, creates each player from
 * videoViewList, then adds them all. stopVideo acts only on the web players, reloading each one.
 */
package com.galvara.writedance_core.BookView.InteractiveView;

import android.content.Context;
import android.widget.RelativeLayout;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.galvara.writedance_core.BookView.InteractiveView.InteractiveElements.WDVideoView.WDVideoLocalView;
import com.galvara.writedance_core.BookView.InteractiveView.InteractiveElements.WDVideoView.WDVideoWebView;
import com.galvara.writedance_core.Helper.StaticHelper;
import com.galvara.writedance_core.Singleton.SettingsManager;

import java.util.ArrayList;

public class WDVideoView extends RelativeLayout {

    /**
     * Players are kept by kind so that stopVideo can reach the web ones alone.
     */
    ArrayList<WDVideoLocalView> mVideoLocalViewList = new ArrayList<WDVideoLocalView>();
    ArrayList<WDVideoWebView> mVideoWebViewList = new ArrayList<WDVideoWebView>();


    public WDVideoView(Context context) {
        super(context);
    }

    /**
     * x, y, width and height are design units scaled by screenRatio; pageName is passed on to each
     * player's setUpView.
     */
    public void init(int x, int y, int width, int height, NSDictionary elementDict, String pageName) {
        //setup layoutParams
        LayoutParams layoutParams = new LayoutParams((int) (width * SettingsManager.screenRatio), (int) (height * SettingsManager.screenRatio));
        layoutParams.leftMargin = (int) (x * SettingsManager.screenRatio);
        layoutParams.topMargin = (int) (y * SettingsManager.screenRatio);
        setLayoutParams(layoutParams);

        //init all video views
        setupVideos(elementDict, pageName);

        //add all video views to this view
        addAllSubViews();

    }

    private void setupVideos(NSDictionary elementDict, String pageName){
        // A missing videoViewList key leaves the container with no players.
        NSArray videoViewList = (NSArray) elementDict.get("videoViewList");
        if (videoViewList != null) {
            for (int j = 0; j < videoViewList.count(); j++) {
                NSDictionary listData = (NSDictionary) videoViewList.objectAtIndex(j);
                int type = StaticHelper.castNSStringToInt(listData.get("type"));
                // Type 6000 makes a local player and 6001 a web player; any other type is skipped.
                if (type == 6000){
                    WDVideoLocalView videoLocalView = new WDVideoLocalView(getContext());
                    videoLocalView.setUpView(listData, pageName);
                    mVideoLocalViewList.add(videoLocalView);
                } else if (type == 6001) {
                    WDVideoWebView videoWebView = new WDVideoWebView(getContext());
                    videoWebView.setUpView(listData, pageName);
                    mVideoWebViewList.add(videoWebView);
                }
            }
        }
    }

    /**
     * All local players are added before all web players, whatever their order in the list, so web
     * players draw above local ones where they overlap.
     */
    private void addAllSubViews(){
        for(WDVideoLocalView localVideoView: mVideoLocalViewList){
            addView(localVideoView);
        }

        for(WDVideoWebView webVideoView: mVideoWebViewList) {
            addView(webVideoView);
        }
    }

    /**
     * Reloads each web player; local players are left as they are.
     */
    public void stopVideo(){
        for(WDVideoWebView webVideoView: mVideoWebViewList) {
            webVideoView.reloadWebview();
        }
    }
}
