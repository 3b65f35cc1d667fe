/*
 * Converts property-list values from dd-plist into Java ints, floats, strings, booleans and
 * colors, and adds a few screen helpers. Each converter checks the input's type and falls back to
 * 0, 0.0f, null or false when it is not a type it handles. The other helpers read the display
 * height, sort map keys by their float values, and save a cropped screenshot to the media store.
 */
package com.galvara.writedance_core.Helper;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.format.Time;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.dd.plist.NSNumber;
import com.dd.plist.NSObject;
import com.dd.plist.NSString;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StaticHelper {

    /**
     * Returns 0 when the activity has no window; otherwise the default display's height, not the
     * height of the activity's own area.
     */
    public static int getVisibleHeight(Activity activity){
        Window window= activity.getWindow();
        int visibleHeight = 0;

        if(window != null) {
            Display display = ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            visibleHeight = display.getHeight();

        }

        return visibleHeight;

    }

    public static int castNSStringToInt(Object inputObject)
    {
        int value = 0;
        if(inputObject instanceof NSString)
        {
            String stringValue = ((NSString)inputObject).toString();
            // parseInt throws NumberFormatException for text that is not a whole number, such as
            // "1.5"; inputs of other types give 0.
            value = Integer.parseInt(stringValue);
        }
        else if(inputObject instanceof NSNumber)
        {
            value = ((NSNumber)inputObject).intValue();
        }
        return value;
    }
    public static float castNSStringToFloat(Object inputObject)
    {
       float value = 0.0f;
        if(inputObject instanceof NSString)
        {
            String stringValue = ((NSString)inputObject).toString();
            // parseFloat throws NumberFormatException for non-numeric text; inputs of other types
            // give 0.0f.
            value = Float.parseFloat(stringValue);
        }
        else if(inputObject instanceof NSNumber)
        {
            value = ((NSNumber)inputObject).floatValue();
        }
        return value;
    }

    /**
     * caste to string will return null if the string is empty
     */
    public static String castNSStringToString(Object inputObject) {
        String returnString = null;
        // An empty NSString and any non-NSString both give null, so callers need only a null
        // check.
        if (inputObject instanceof NSString && !inputObject.toString().isEmpty()) {
            returnString = inputObject.toString();
        }
        return returnString;
    }

    public static boolean castNSObjectToBoolean(NSObject inputObj)
    {
        // The match ignores case: "TRUE" gives true, while "yes" or "1" give false.
        return (null != inputObj) && inputObj.toString().equalsIgnoreCase("true");
    }


    public static int castNSStringToRGBColor(Object inputObject) {
        int color = 0;
        if (null != inputObject) {
            // Expects "r_g_b", e.g. "255_128_0" becomes Color.rgb(255, 128, 0); fewer than three
            // parts throw ArrayIndexOutOfBoundsException and non-numbers throw
            // NumberFormatException. "black" is the only named color, and anything else gives 0.
            if (inputObject.toString().contains("_")) {
                String[] rgbColor = inputObject.toString().split("_");
                color = Color.rgb(Integer.parseInt(rgbColor[0]), Integer.parseInt(rgbColor[1]), Integer.parseInt(rgbColor[2]));

            } else if (inputObject.toString().equalsIgnoreCase("black"))
            {
                color = Color.BLACK;

            }
        }
        return color;
    }

    public static ArrayList<Integer> sortDescendingKeysByfloatValue(HashMap<Integer, Float> dictionary)
    {
        ArrayList<Integer> sortedKeys = new ArrayList<Integer>();

        List<Map.Entry<Integer, Float>> listData = new ArrayList<Map.Entry<Integer, Float>>(dictionary.entrySet());


        Collections.sort(listData, new Comparator<Map.Entry<Integer, Float>>()
        {
            public int compare(Map.Entry<Integer, Float> o1,
                               Map.Entry<Integer,Float> o2)
            {
                // The arguments are swapped for descending order: {1: 0.2, 2: 0.9, 3: 0.5} gives
                // [2, 3, 1]. Ties keep the HashMap's iteration order, which is unspecified.
                return Float.compare(o2.getValue(), o1.getValue());
            }
        });

        for(Map.Entry<Integer, Float> entry : listData)
            sortedKeys.add(entry.getKey());


        return sortedKeys;
    }

    public static Uri saveScreenShot(Context pContext, View pView, int cropX, int cropY, int cropWidth, int cropHeight)
    {
        Time now = new Time(Time.getCurrentTimezone());
        now.setToNow();
        // The format has no separator between the day and the hour.
        String name = "WriteDanceScreenshot" + now.format("%Y-%m-%d%H:%M:%S");

        pView.setDrawingCacheEnabled(true);
        Bitmap bitmap = GrabIt.takeScreenshot(pView, Bitmap.Config.ARGB_8888);
        // The crop rectangle must lie inside the captured bitmap, or createBitmap throws
        // IllegalArgumentException.
        bitmap = Bitmap.createBitmap(bitmap, cropX,cropY, cropWidth, cropHeight);
        pView.setDrawingCacheEnabled(false);

        // insertImage returns the stored image's URI as a string, or null if saving fails.
        String url = MediaStore.Images.Media.insertImage(pContext.getContentResolver(), bitmap, name, name);

        return Uri.parse(url);
    }
}
