/*
 * Lays out a plain text panel from a plist dictionary: init positions and sizes it,
 * setUpContentsBlocks adds the styled text blocks, and then the background is applied. An asset
 * image is set first and a nonzero bg_color is set after it, so the colour replaces the image when
 * both are given. resetView has nothing to restore.
 */
package com.galvara.writedance_core.BookView.InteractiveView.InteractiveElements.WDTextView;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.galvara.writedance_core.Helper.BitmapHelper;
import com.galvara.writedance_core.Helper.StaticHelper;

public class WDGeneralTextView extends WDGeneralTextViewAbstract {

    public WDGeneralTextView(Context context) {
        super(context);
    }

    public void resetView(){
        // for abstract
    }

    public void setUpView(NSDictionary dataDict, String pageName){
        int origin_x =          StaticHelper.castNSStringToInt(dataDict.get("origin_x"));
        int origin_y =          StaticHelper.castNSStringToInt(dataDict.get("origin_y"));
        int size_width =        StaticHelper.castNSStringToInt(dataDict.get("size_width"));
        int size_height =       StaticHelper.castNSStringToInt(dataDict.get("size_height"));
        int bg_color =          StaticHelper.castNSStringToRGBColor(dataDict.get("bg_color"));
        String bg_image_name =  StaticHelper.castNSStringToString(dataDict.objectForKey(("bg_image_name")));
        NSArray text_blocks =   (NSArray) dataDict.objectForKey("text_blocks");


        init(origin_x, origin_y, size_width, size_height);
        setUpContentsBlocks(text_blocks, pageName);
        setBgImage(bg_image_name, pageName);
        if(bg_color != 0){
            setBackgroundColor(bg_color);
        }
    }

    /**
     * Ignores a null or empty name, which leaves whatever background the view already has.
     * Otherwise it loads the bitmap from the page's assets and wraps it in a drawable using this
     * view's resources.
     */
    public void setBgImage(String bg_image_name, String pageName){
        if( bg_image_name != null && !bg_image_name.equalsIgnoreCase("")){
            Drawable bgDrawable = new BitmapDrawable(getResources(), BitmapHelper.readBitmapFromAssests(getContext(), pageName, bg_image_name));
            setBackgroundDrawable(bgDrawable);
        }
    }
}
