/*
 * Base container for the text panels. It scales design coordinates by SettingsManager.screenRatio
 * into RelativeLayout margins and sizes, and it fills itself with text views loaded from
 * per-language XML files. Subclasses call init first to place the panel, then setUpContentsBlocks
 * to add the children, and each child is positioned inside the panel by its own init call. The
 * public fields hold animation and behaviour settings that subclasses fill from their plist data
 * and read in their show, hide and reset logic; this class only declares them.
 */
package com.galvara.writedance_core.BookView.InteractiveView.InteractiveElements.WDTextView;

import android.content.Context;
import android.text.SpannableString;
import android.view.Gravity;
import android.widget.AbsListView;
import android.widget.RelativeLayout;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.galvara.writedance_core.BookView.InteractiveView.InteractiveElements.WDImageView.WDImageView;
import com.galvara.writedance_core.Helper.BitmapHelper;
import com.galvara.writedance_core.Helper.StaticHelper;
import com.galvara.writedance_core.Helper.TypefacesCacheHelper;
import com.galvara.writedance_core.Helper.XMLMarkupParser.XMLHandler;
import com.galvara.writedance_core.Helper.XMLMarkupParser.XMLParser;
import com.galvara.writedance_core.Singleton.SettingsManager;

public abstract class WDGeneralTextViewAbstract extends RelativeLayout {

    public int tag;
    public int resultType = -1;
    public int showBehaviorType;
    public float animInitValue;
    public float animFinalValue;
    public float animDefaultValue;
    public float animPeriod;

    public int animType;
    public int animStatus;
    public int animInitAction;

    public WDGeneralTextViewAbstract(Context context){
        super(context);
    }

    /**
     * Converts design units to pixels by multiplying by screenRatio and truncating: with a ratio
     * of 1.5, x = 100 and width = 301 give a left margin of 150 and a width of 451. A height equal
     * to WRAP_CONTENT (-2) is kept as it is rather than scaled, so the panel sizes itself to its
     * children.
     */
    public void init(int x, int y, int width, int height){
        int height_ = (int) (height*SettingsManager.screenRatio);
        if(height < 0){
            if(height == AbsListView.LayoutParams.WRAP_CONTENT){
                height_ = AbsListView.LayoutParams.WRAP_CONTENT;
            }
        }

        RelativeLayout.LayoutParams lp = new LayoutParams((int)(width*SettingsManager.screenRatio), height_);
        lp.leftMargin = (int)(x*SettingsManager.screenRatio);
        lp.topMargin = (int)(y*SettingsManager.screenRatio);
        this.setLayoutParams(lp);
    }

    public abstract void resetView();

    /**
     * Each array entry is a dictionary describing one text block. A null array adds nothing, and a
     * block whose XML parse returns null is skipped without any message.
     */
    public void setUpContentsBlocks(NSArray textBlockDataList, String currentPage){
        if(textBlockDataList != null){
            for (int i = 0; i < textBlockDataList.count(); i++) {
                NSDictionary textBlockData = (NSDictionary) textBlockDataList.objectAtIndex(i);
                String content_file =               StaticHelper.castNSStringToString(textBlockData.objectForKey("content_file_chi"));
                int origin_x =                      StaticHelper.castNSStringToInt(textBlockData.get("origin_x"));
                int origin_y =                      StaticHelper.castNSStringToInt(textBlockData.get("origin_y"));
                int size_width =                    StaticHelper.castNSStringToInt(textBlockData.get("size_width"));
                int size_height =                   StaticHelper.castNSStringToInt(textBlockData.get("size_height"));
                int line_spacing =                  StaticHelper.castNSStringToInt(textBlockData.get("line_spacing"));
                int corner_radius =                 StaticHelper.castNSStringToInt(textBlockData.get("corner_radius"));
                int android_rounded_bg_color =      StaticHelper.castNSStringToRGBColor(textBlockData.get("android_rounded_bg_color"));

                //1. Load the text data from XML
                XMLParser parser = new XMLParser(getContext());
                // Drops the last four characters of the file name and builds
                // bookSKU/page/contents/language/name_language.xml. For example, intro.txt for
                // language en on page p1 resolves to SKU/p1/contents/en/intro_en.xml.
                String xmlFileName = content_file.substring(0, content_file.length()-4);
                String xmlFilePath =
                        SettingsManager.bookSKU + "/" + currentPage + "/contents/" + SettingsManager.language + "/" + xmlFileName + "_" + SettingsManager.language + ".xml";
                XMLHandler xmlData = parser.parse(xmlFilePath);
                if(xmlData!=null){
                    String font_name = xmlData.getFontName();
                    SpannableString content = xmlData.getStyledText(1, 1, 0, false);

                    //2. rounded background
                    if(corner_radius > 0 && android_rounded_bg_color != 0){
                        WDImageView view = new WDImageView(getContext());
                        view.setBackgroundDrawable(BitmapHelper.getRoundedCornerDrawable(corner_radius, android_rounded_bg_color));
                        view.init(origin_x, origin_y, size_width + corner_radius*2, size_height + corner_radius*2);

                        this.addView(view);
                    }

                    //3. text
                    WDTextView textView = new WDTextView(getContext());
                    textView.setText(content);
                    textView.setGravity(Gravity.LEFT);
                    textView.setTypeface(TypefacesCacheHelper.get(getContext(), "fonts/" + font_name + ".otf"));
                    textView.setLineSpacing(line_spacing, 1.0f);

                    // A zero height is replaced by the text's own measured height. measure(0, 0)
                    // passes an UNSPECIFIED spec, so the view reports the height its content
                    // needs.
                    if (size_height == 0){                              // if height = 0
                        textView.measure(0,0);                          // WRAP_CONTENT
                        size_height = textView.getMeasuredHeight();     // size = measured height
                    }
                    // The text is shifted right and down by twice corner_radius, even when no
                    // rounded background was added. Radius 10 at origin (50, 40) places the text
                    // at (70, 60).
                    textView.init(origin_x + corner_radius*2, origin_y + corner_radius*2, size_width, size_height);

                    //4. add texts
                    this.addView(textView);
                }
            }
        }

    }
}
