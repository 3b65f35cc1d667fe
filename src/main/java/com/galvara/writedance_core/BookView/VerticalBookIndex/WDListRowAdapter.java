/*
 * Builds the rows of the vertical book index: each row has a thumbnail on the left and, when the
 * page's content XML parses, a styled text excerpt beside it. A row's data comes from the
 * dictionary at its position, and its page folder name comes from SettingsManager.pageList at the
 * same index, so the two lists must line up. A single XMLParser made in the constructor serves
 * every row.
 */
package com.galvara.writedance_core.BookView.VerticalBookIndex;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSString;
import com.galvara.writedance.R;
import com.galvara.writedance_core.BookView.InteractiveView.InteractiveElements.WDImageView.WDImageView;
import com.galvara.writedance_core.BookView.InteractiveView.InteractiveElements.WDTextView.WDTextView;
import com.galvara.writedance_core.Helper.BitmapHelper;
import com.galvara.writedance_core.Helper.StaticHelper;
import com.galvara.writedance_core.Helper.TypefacesCacheHelper;
import com.galvara.writedance_core.Helper.XMLMarkupParser.XMLHandler;
import com.galvara.writedance_core.Helper.XMLMarkupParser.XMLParser;
import com.galvara.writedance_core.Singleton.SettingsManager;

import java.util.ArrayList;

public class WDListRowAdapter extends BaseAdapter {

    private Activity mActivity;
    private ArrayList<NSDictionary> mData;
    private static LayoutInflater mInflater = null;
    private final XMLParser parser;

    public WDListRowAdapter(Activity activity, ArrayList<NSDictionary> data) {
        mActivity = activity;
        mData = data;
        mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        parser = new XMLParser(mActivity);
    }


    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the row's dictionary.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
	public View getView(int position, View convertView, ViewGroup parent) {
        // Each call inflates a new row and ignores convertView, so the XML below is parsed on
        // every call.
        RelativeLayout row = (RelativeLayout) mInflater.inflate(R.layout.list_row, null);

        NSDictionary dataDict = mData.get(position);
        String image_name = StaticHelper.castNSStringToString(dataDict.objectForKey("leftmenu_image_name"));
        // The thumbnail path is <bookSKU>/thumbnails/<leftmenu_image_name>_<language>.png.
        String resPath = SettingsManager.bookSKU + "/" + "thumbnails" + "/" + image_name + "_" + SettingsManager.language + ".png";
        WDImageView thumbnail = new WDImageView(mActivity);

        thumbnail.init(0, 0, (int) (106.666664F * SettingsManager.screenRatio), (int) (80 * SettingsManager.screenRatio));
        thumbnail.setImageBitmap(BitmapHelper.readBitmapFromAssestsPath(mActivity, resPath));
        row.addView(thumbnail);

        row.setPadding((int) (10 * SettingsManager.screenRatio),
                (int) (10 * SettingsManager.screenRatio),
                (int) (10 * SettingsManager.screenRatio),
                (int) (10 * SettingsManager.screenRatio));

        NSDictionary contentDict = (NSDictionary) dataDict.get("Contents");

        // The file name always comes from content_file_chi, and the language is added when the
        // path is built below. Contents must be a dictionary that holds this key, or the casts
        // fail.
        String content_file = ((NSString) contentDict.objectForKey("content_file_chi")).toString();
        int line_spacing = StaticHelper.castNSStringToInt(contentDict.get("line_spacing"));
        String pageName = SettingsManager.pageList.objectAtIndex(position).toString();
        // Drops the last four characters, the extension: "story.xml" gives "story" and the path
        // <bookSKU>/<page>/contents/<language>/story_<language>.xml.
        String xmlFileName = content_file.substring(0, content_file.length() - 4);
        String xmlFilePath = SettingsManager.bookSKU + "/" + pageName + "/" + "contents" + "/" + SettingsManager.language
                + "/" + xmlFileName + "_" + SettingsManager.language + ".xml";
        XMLHandler xmlData = parser.parse(xmlFilePath);
        // When parse returns null, the row keeps only its thumbnail.
        if (xmlData != null) {
            String font_name = xmlData.getFontName();
            SpannableString text = xmlData.getStyledText(
                    1, 1, 0, false);
            WDTextView textView = new WDTextView(mActivity);
            textView.setText(text);
            textView.setGravity(Gravity.LEFT);

            Typeface tf = TypefacesCacheHelper.get(mActivity, "fonts/" + font_name + ".otf");
            // WDTextView ignores the typeface under LANG_GB, and its setLineSpacing scales the
            // spacing and halves it there.
            textView.setTypeface(tf);
            textView.setLineSpacing(line_spacing, 1);
            // The text starts 116.67 design units from the left, leaving a 10-unit gap after the
            // 106.67-wide thumbnail, and spans 180 by 80.
            textView.init((int) (116.666664F * SettingsManager.screenRatio), 0, (int) (180 * SettingsManager.screenRatio), (int) (80 * SettingsManager.screenRatio));
            row.addView(textView);
        }
        return row;
    }


}
