/*
 * Builds a layer of animated images from the "animationList" array of a plist dictionary. init
 * scales its design frame by SettingsManager.screenRatio, then creates one child per entry: a
 * WDAnimation for type 4000 and a WDAnimatingImageView for any other type. Each child is started
 * right away and then added in list order. restartAnimation and resetAnimation pass the call on to
 * every child according to its type.
 */
package com.galvara.writedance_core.BookView.InteractiveView;

import android.content.Context;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.galvara.writedance_core.BookView.InteractiveView.InteractiveElements.WDAnimationView.WDAnimatingImageView;
import com.galvara.writedance_core.BookView.InteractiveView.InteractiveElements.WDAnimationView.WDAnimation;
import com.galvara.writedance_core.Helper.StaticHelper;
import com.galvara.writedance_core.Singleton.SettingsManager;

import java.util.ArrayList;

public class WDAnimationView extends RelativeLayout {

    /**
     * Holds the children in plist order; because addView appends, later entries are drawn above
     * earlier ones.
     */
    ArrayList<ImageView> _animationList = new ArrayList<>();

    public WDAnimationView(Context context) {
        super(context);
    }

    public void init(int x, int y, int width, int height, NSDictionary elementDict, String pageName) {
        // Design units become pixels and are truncated, e.g. width 101 at ratio 1.5 gives 151 px.
        LayoutParams params = new LayoutParams((int) (width * SettingsManager.screenRatio), (int) (height * SettingsManager.screenRatio));
        params.leftMargin = (int) (x * SettingsManager.screenRatio);
        params.topMargin = (int) (y * SettingsManager.screenRatio);
        this.setLayoutParams(params);

        // The list must be filled before addAllSubViews runs, since that step only attaches what
        // is already in _animationList.
        setUpAllElementByDict(elementDict, pageName);
        addAllSubViews();
    }

    private void addAllSubViews() {
        for(ImageView animationView : _animationList) {
            addView(animationView);
        }
    }

    private void setUpAllElementByDict(NSDictionary elementDict, String pageName) {
        NSArray animationDataList = (NSArray) elementDict.objectForKey("animationList");
        setUpAnimation(animationDataList, pageName);
    }

    private void setUpAnimation(NSArray animationDataList, String pageName) {
        // A missing "animationList" key leaves the view empty rather than failing.
        if(animationDataList != null) {
            for (int i = 0; i < animationDataList.count(); i++) {
                NSDictionary dataDict = (NSDictionary) animationDataList.objectAtIndex(i);
                int type = StaticHelper.castNSStringToInt(dataDict.get("type"));
                switch(type) {
                    case 4000:
                        WDAnimation imageView = new WDAnimation(getContext());
                        imageView.setUpView(dataDict, pageName);
                        _animationList.add(imageView);
                        // Animation starts before the child is attached to this layout.
                        imageView.restartAnimation();
                        break;
                    default:
                        WDAnimatingImageView animatingImageView = new WDAnimatingImageView(getContext());
                        animatingImageView.setUpView(dataDict, pageName);
                        _animationList.add(animatingImageView);
                        animatingImageView.restartAnimation();
                        break;
                }
            }
        }
    }

    /**
     * The list only ever holds these two types, so every child gets the call.
     */
    public void restartAnimation(){
        for(ImageView view : _animationList){
            if(view instanceof WDAnimatingImageView)
            ((WDAnimatingImageView)view).restartAnimation();
            else if(view instanceof WDAnimation) {
                ((WDAnimation)view).restartAnimation();
            }
        }
    }

    public void resetAnimation(){
        for(ImageView view : _animationList){
            if(view instanceof WDAnimatingImageView)
            ((WDAnimatingImageView)view).resetAnimation();
            else if(view instanceof WDAnimation) {
                ((WDAnimation)view).resetAnimation();
            }
        }
    }
}
