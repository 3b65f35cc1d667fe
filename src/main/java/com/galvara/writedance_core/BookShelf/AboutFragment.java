/*
 * Builds the about page shown in the bookshelf's second tab. onCreateView inflates the layout, and
 * onActivityCreated adds decorative images, a title image, a back arrow and a styled text block to
 * its contentWrapper. The host activity, captured in onAttach, is the Context for every view and
 * asset read. Tapping the arrow calls its changeFragment to switch back to tab 0. The title image
 * and the text file both depend on SettingsManager.language, so the page follows whatever language
 * is current when it is created.
 */
package com.galvara.writedance_core.BookShelf;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.galvara.writedance.R;
import com.galvara.writedance_core.BookView.InteractiveView.InteractiveElements.WDImageView.WDImageView;
import com.galvara.writedance_core.BookView.InteractiveView.InteractiveElements.WDTextView.WDTextView;
import com.galvara.writedance_core.Helper.BitmapHelper;
import com.galvara.writedance_core.Helper.TypefacesCacheHelper;
import com.galvara.writedance_core.Helper.XMLMarkupParser.XMLHandler;
import com.galvara.writedance_core.Helper.XMLMarkupParser.XMLParser;
import com.galvara.writedance_core.Singleton.SettingsManager;

public class AboutFragment extends Fragment {
    /**
     * Set in onAttach by casting the host, so this fragment works only inside a BookShelfActivity;
     * any other host throws ClassCastException at attach time.
     */
    BookShelfActivity bookShelfActivity;

    public void onAttach(Activity activity) {
        super.onAttach(activity);
        bookShelfActivity = (BookShelfActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the FragmentTabHost places the returned view itself.
        return inflater.inflate(R.layout.fragment_about, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views are added here rather than in onCreateView because getView() returns the inflated
        // layout only after onCreateView has returned.
        RelativeLayout content = (RelativeLayout)(getView().findViewById(R.id.contentWrapper));

        WDImageView lineSeparatorImage = new WDImageView(bookShelfActivity);
        lineSeparatorImage.init(320, 140, 1, 495);
        lineSeparatorImage.setImageBitmap( BitmapHelper.readBitmapFromAssestsPath(bookShelfActivity, "about_us/images/normal/bookshelf_aboutus_dotline~ipad.png" ));
        content.addView(lineSeparatorImage);
        
        WDImageView graphic_1_Image = new WDImageView(bookShelfActivity);
        graphic_1_Image.init(40, 107, 95, 87);
        graphic_1_Image.setImageBitmap( BitmapHelper.readBitmapFromAssestsPath(bookShelfActivity, "about_us/images/normal/bookshelf_aboutus_graphic1~ipad.png" ));
        content.addView(graphic_1_Image);
        
        WDImageView graphic_2_Image = new WDImageView(bookShelfActivity);
        graphic_2_Image.init(195, 304, 100, 94);
        graphic_2_Image.setImageBitmap( BitmapHelper.readBitmapFromAssestsPath(bookShelfActivity, "about_us/images/normal/bookshelf_aboutus_graphic2~ipad.png" ));
        content.addView(graphic_2_Image);
        
        WDImageView graphic_3_Image = new WDImageView(bookShelfActivity);
        graphic_3_Image.init(250, 30, 101, 93);
        graphic_3_Image.setImageBitmap( BitmapHelper.readBitmapFromAssestsPath(bookShelfActivity, "about_us/images/normal/bookshelf_aboutus_graphic3~ipad.png" ));
        content.addView(graphic_3_Image);
        
        WDImageView aedify_logo_Image = new WDImageView(bookShelfActivity);
        aedify_logo_Image.init(885, 655, 89, 31);
        aedify_logo_Image.setImageBitmap( BitmapHelper.readBitmapFromAssestsPath(bookShelfActivity, "about_us/images/normal/bookshelf_aboutus_aedify_logo~ipad.png" ));
        content.addView(aedify_logo_Image);

        WDImageView aedify_aboutus_Image = new WDImageView(bookShelfActivity);
        // This default title asset is kept for LANG_TW. LANG_GB swaps in a different asset and
        // passes 110 instead of 83 as the last init argument.
        String aboutImage = "about_us/images/normal/bookshelf_aboutus_title~ipad.png";
        if( SettingsManager.language.equals(SettingsManager.LANG_TW) )
            aedify_aboutus_Image.init(130, 134, 180, 83);
        else if( SettingsManager.language.equals(SettingsManager.LANG_GB) ) {
            aedify_aboutus_Image.init(130, 134, 180, 110);
            aboutImage = "about_us/images/normal/bookshelf_aboutus_title_si_Hant~ipad.png";
        }
        aedify_aboutus_Image.setImageBitmap( BitmapHelper.readBitmapFromAssestsPath(bookShelfActivity, aboutImage) );
        content.addView(aedify_aboutus_Image);

        WDImageView backToBookShelf = new WDImageView(bookShelfActivity);
        backToBookShelf.init(0, 500, 30, 68);
        backToBookShelf.setImageBitmap( BitmapHelper.readBitmap(bookShelfActivity, R.drawable.pgb_bookshelf_btn_arrow3) );
        backToBookShelf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Index 0 is the bookshelf tab, the first one added by BookShelfActivity.setupTab.
                bookShelfActivity.changeFragment(0);
            }
        });
        content.addView(backToBookShelf);

        XMLParser parser = new XMLParser(bookShelfActivity);
        // The language code appears in both the folder and the file name. For example, language
        // "xx" gives about_us/contents/xx/about_us_content_1_xx.xml.
        String xmlFilePath = "about_us/contents/"+SettingsManager.language+"/about_us_content_1_"+SettingsManager.language+".xml";
        XMLHandler xmlData = parser.parse(xmlFilePath);
        // A null result from parse leaves the page without its text block instead of failing.
        if (xmlData != null) {
            String font_name = xmlData.getFontName();
            SpannableString text = xmlData.getStyledText(
                    1, 1, 0, false);

            WDTextView textView = new WDTextView(bookShelfActivity);
            textView.init( 340, 134, 650, 530);
            textView.setText(text);
            textView.setGravity(Gravity.LEFT);
            // The typeface file name comes from the XML data: font name "F" loads fonts/F.otf
            // through TypefacesCacheHelper.
            Typeface typeface = TypefacesCacheHelper.get(bookShelfActivity,
                    "fonts/" + font_name + ".otf");
            textView.setTypeface(typeface);
            // TextView.setLineSpacing(add, mult): adds 10 px between lines and keeps the
            // multiplier at 1.
            textView.setLineSpacing(10, 1);
            content.addView(textView);
        }
    }
}
