/*
 * Builds the bookshelf page once its activity exists: it reads the book list, then for each book
 * adds a cover image and, below it, a styled text to the contentWrapper layout. Each file is
 * looked for first under the downloaded folder and only then in the bundled assets, so a completed
 * update always wins. A tap on a cover stores that book's SKU in SettingsManager and asks the
 * activity to open the reader.
 */
package com.galvara.writedance_core.BookShelf;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.dd.plist.NSArray;
import com.dd.plist.PropertyListParser;
import com.galvara.writedance.R;
import com.galvara.writedance_core.BookView.InteractiveView.InteractiveElements.WDImageView.WDImageView;
import com.galvara.writedance_core.BookView.InteractiveView.InteractiveElements.WDTextView.WDTextView;
import com.galvara.writedance_core.Helper.BitmapHelper;
import com.galvara.writedance_core.Helper.TypefacesCacheHelper;
import com.galvara.writedance_core.Helper.XMLMarkupParser.XMLHandler;
import com.galvara.writedance_core.Helper.XMLMarkupParser.XMLParser;
import com.galvara.writedance_core.Singleton.SettingsManager;

import java.io.File;

/**
 * The bookshelf, first tab of BookShelfActivity: a cover and a text for each book of
 * book_list.plist. Files downloaded into book_shelf_resources take the place of the bundled
 * book_shelf assets of the same name.
 */
public class BookShelfFragment extends Fragment {
    BookShelfActivity bookShelfActivity;

    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept for its files dir, its assets and openBookView; the cast fails at attach time if
        // the fragment is put into any other activity.
        bookShelfActivity = (BookShelfActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_bookshelf, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        RelativeLayout content = (RelativeLayout) (getView().findViewById(R.id.contentWrapper));
        File downloaded = new File(bookShelfActivity.getFilesDir(), "book_shelf_resources");
        XMLParser parser = new XMLParser(bookShelfActivity);

        NSArray books;
        try {
            File bookList = new File(downloaded, "book_list.plist");
            // The cast expects the plist's root to be an array of SKUs; any other root throws
            // ClassCastException, which the catch below handles like a parse error.
            books = (NSArray) (bookList.exists() ? PropertyListParser.parse(bookList)
                    : PropertyListParser.parse(bookShelfActivity.getAssets().open("book_shelf/book_list.plist")));
        } catch (Exception e) {
            e.printStackTrace();
            // A list that is missing or unreadable in both places leaves the shelf empty, with no
            // covers and no texts.
            return;
        }

        for (int i = 0; i < books.count(); i++) {
            // Final so that each click listener keeps its own book's SKU.
            final String sku = books.objectAtIndex(i).toString();

            WDImageView cover = new WDImageView(bookShelfActivity);
            // Books go left to right in 260-unit steps of a 200-wide column, so the third book (i
            // = 2) starts at 600; the text at y 370 begins 14 below the cover's bottom edge (90 +
            // 266 = 356).
            cover.init(80 + i * 260, 90, 200, 266);
            File coverFile = new File(downloaded, "images/normal/" + sku + "_cover~ipad.png");
            cover.setImageBitmap(coverFile.exists() ? BitmapHelper.readBitmapFromInternalPath(bookShelfActivity, coverFile)
                    : BitmapHelper.readBookShelfBitmapFromAssests(bookShelfActivity, sku + "_cover"));
            cover.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SettingsManager.bookSKU = sku;
                    bookShelfActivity.openBookView(view);
                }
            });
            content.addView(cover);

            // The text follows the current language: SKU book_a in zh_TW gives
            // contents/zh_TW/book_a_zh_TW.xml, looked for under the downloaded folder and then
            // under book_shelf/ in the assets.
            String textPath = "contents/" + SettingsManager.language + "/" + sku + "_" + SettingsManager.language + ".xml";
            File textFile = new File(downloaded, textPath);
            XMLHandler xmlData = textFile.exists() ? parser.parse(textFile) : parser.parse("book_shelf/" + textPath);
            // A book whose text neither place yields gets no text view, but its cover still shows.
            if (xmlData != null) {
                WDTextView textView = new WDTextView(bookShelfActivity);
                textView.init(80 + i * 260, 370, 200, 200);
                textView.setText(xmlData.getStyledText(1, 1, 0, false));
                textView.setGravity(Gravity.CENTER_HORIZONTAL);
                // The font file is named by the text itself; a name that does not load gives a
                // null typeface from the cache.
                textView.setTypeface(TypefacesCacheHelper.get(bookShelfActivity, "fonts/" + xmlData.getFontName() + ".otf"));
                content.addView(textView);
            }
        }
    }
}
