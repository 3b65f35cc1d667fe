/*
 * SAX handler that turns the fonts document built by XMLParser into plain text plus a list of
 * styled ranges, and estimates how tall that text will be when laid out. The root element resets
 * text and styles and supplies block width, line spacing and column count. Each font start tag
 * updates the current color, size, underline and unsizable state, and text inside a font appends a
 * range with that state. Color and size carry over to later font tags; underline and unsizable
 * reset at each font end tag.
 */
package com.galvara.writedance_core.Helper.XMLMarkupParser;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;

import com.galvara.writedance_core.Singleton.SettingsManager;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class XMLHandler extends DefaultHandler
{

	class RowData
	{
		public int start;
		public int end;
	}

    String[] mRowText;

	String mTextBlock = null;
	Boolean mFontTagOpen = false;

	public String mFontName;
	public String mText = "", mTextRaw = "";

	public ArrayList<TextStyleData> mTextStyles = new ArrayList<TextStyleData>();

	int mCurrentColor;
	float mCurrentSize;
    boolean mCurrentUnderline = false;
    boolean mCurrentUnsizable = false;

	public int mTotalHeight = 0;
	public int mTotalLines = 0;

	public String getFontName()
	{
		return mFontName;
	}

	public String getText()
	{
		return mText;
	}
    public String[] getTextRaw(){
        // Raw text keeps the break markers: at a content font size of exactly 30 it splits at
        // ::breakbig:: and drops ::break::; at any other size it does the reverse.
        if(SettingsManager.contentFontSize == 30.0f)
            return mTextRaw.replace("::break::", "").split("::breakbig::");
        return mTextRaw.replace("::breakbig::", "").split("::break::");
    }
	public ArrayList<TextStyleData> getTextStyles()
	{
		return mTextStyles;
	}

	public int getTotalHeight()
	{
		return (int) (mTotalHeight * SettingsManager.screenRatio);
	}

	public SpannableString getStyledText()
	{
		return getStyledText(1, 1, mText.length(), true);
	}

	public SpannableString getStyledText(int pTotalColumns, int pCurrentColumn, int pColumnTextLength, boolean bResize)
	{
		return getStyledText(pTotalColumns, pCurrentColumn, pColumnTextLength, bResize, 0);
	}

	public SpannableString getStyledText(int pTotalColumns, int pCurrentColumn, int pColumnTextLength, boolean bResize, int pTextStart)
	{
		// Scale against a base of 24, e.g. contentFontSize 30 gives 1.25; it applies only when
		// bResize is set and the range is not unsizable.
		float fontResize = SettingsManager.contentFontSize / 24f;

		if (pColumnTextLength <= 0)
		{
			pColumnTextLength = mText.length();
		}

		// Columns are equal-length slices, e.g. length 100 and column 2 give 100 to 200; a
		// positive pTextStart replaces that start, and the last column always runs to the end of
		// the text.
		int from = (pColumnTextLength * (pCurrentColumn - 1));
		int to = (pColumnTextLength * pCurrentColumn);

		if (pTextStart > 0)
		{
			from = pTextStart;
			to = pTextStart + pColumnTextLength;
		}

		if (pCurrentColumn == pTotalColumns)
		{
			to = mText.length();
		}

		SpannableString lSpannableString = new SpannableString(mText.substring(from, to));

		for (TextStyleData lSpan : mTextStyles)
		{
            float resize = (lSpan.mUnsizable || !bResize) ? 1f : fontResize;

			// Range offsets are shifted into slice coordinates and clamped, e.g. from 100, to 200
			// and a range 150 to 250 give 50 to 100; a range wholly before or after the slice ends
			// up with end below start.
			int start = (lSpan.mStart > from) ? (lSpan.mStart - from) : 0;
			int end = (lSpan.mEnd > to) ? (lSpannableString.length()) : (lSpan.mEnd - from);

			// style lies outside of this column's text
			if (end < start)
			{
				continue;
			}

			lSpannableString.setSpan(new ForegroundColorSpan(lSpan.mColor), start, end, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
			// Pixel size is range size times screenRatio times resize, truncated, e.g. 20 times
			// 1.5 times 1.25 gives 37.
			lSpannableString.setSpan(new AbsoluteSizeSpan((int) (lSpan.mSize * SettingsManager.screenRatio * resize)), start, end, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);

			if (lSpan.mUnderLine)
			{
				lSpannableString.setSpan(new UnderlineSpan(), start, end, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}

		return lSpannableString;
	}

	int mBlockWidth = Integer.MAX_VALUE;
	int mLineSpacing = 0;
	int mTotalColumns = 1;
	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
	{
		if (localName.equals("fonts"))
		{
			mText = "";
			mTextStyles.clear();
			mBlockWidth = Integer.parseInt(attributes.getValue("block_width"));
			mLineSpacing = Integer.parseInt(attributes.getValue("line_spacing"));
			mTotalColumns = Integer.parseInt(attributes.getValue("total_columns"));
		}
		else if (localName.equals("font"))
		{
			mFontTagOpen = true;

			String newFontName = attributes.getValue("face");
			String newColor = attributes.getValue("color");
			String newSize = attributes.getValue("size");
			String newUnderline = attributes.getValue("underline");
            String newUnsizable = attributes.getValue("unsizeable");

			if (mFontName == null && newFontName != null)
			{
				mFontName = newFontName;
			}

			if (newColor != null)
			{
				// Color is either R_G_B decimal parts or the names black or white; any other value
				// keeps the previous color.
				if (newColor.contains("_"))
				{
					String[] rgbValues = newColor.split("_");
					mCurrentColor = Color.rgb(Integer.parseInt(rgbValues[0]), Integer.parseInt(rgbValues[1]), Integer.parseInt(rgbValues[2]));
				}
				else if (newColor.equalsIgnoreCase("black"))
				{
					mCurrentColor = Color.BLACK;
				}
				else if (newColor.equalsIgnoreCase("white"))
				{
					mCurrentColor = Color.WHITE;
				}
			}

			if (newSize != null)
			{
				mCurrentSize = Float.parseFloat(newSize);
			}

			if (newUnderline != null)
			{
				mCurrentUnderline = newUnderline.equalsIgnoreCase("YES");
			}

            if (newUnsizable != null)
            {
                mCurrentUnsizable = newUnsizable.equalsIgnoreCase("YES");
            }
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException
	{
		// Cleared on every end tag, so text between a font's end and the next font start is
		// ignored.
		mFontTagOpen = false;
		if (localName.equalsIgnoreCase("font"))
		{
			mCurrentUnderline = false;
            mCurrentUnsizable = false;
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException
	{
		if (mFontTagOpen)
		{
			// A SAX parser may deliver one text node in several calls; each call becomes its own
			// range.
			mTextBlock = new String(ch, start, length);

			TextStyleData styleData = new TextStyleData();
			styleData.mStart = mText.length();

			// Display text turns the two-character sequence backslash-n into a newline and strips
			// both break markers, so range offsets refer to this text; the raw copy keeps the
			// markers for getTextRaw.
			mText += mTextBlock.replace("\\n", "\n").replace("::break::", "").replace("::breakbig::", "");
            mTextRaw += mTextBlock.replace("\\n", "\n");

			styleData.mEnd = mText.length();
			styleData.mColor = mCurrentColor;
			styleData.mSize = mCurrentSize;
			// When SettingsManager.language matches LANG_GB, sizes shrink by 3%.
			if(SettingsManager.language.equalsIgnoreCase(SettingsManager.LANG_GB))
				styleData.mSize = styleData.mSize * 0.97f;
			styleData.mUnderLine = mCurrentUnderline;
            styleData.mUnsizable = mCurrentUnsizable;

			mTextStyles.add(styleData);

			accumulatedTextPos = 0;

			// Height estimate per backslash-n segment: a blank one counts as one line, and any
			// other is measured with Paint at the current size and takes ceil(width / block width)
			// lines, e.g. width 450 and block 200 give 3 lines of size plus spacing each.
			String[] lineList = mTextBlock.split("\\\\n");
			for (String n : lineList)
			{
				if (n.trim().equalsIgnoreCase(""))
				{
					mTotalHeight += (mCurrentSize + mLineSpacing);
					mTotalLines++;
				}
				else
				{
					Paint p = new Paint();
					Rect bounds = new Rect();
					p.setTextSize(mCurrentSize);
					p.getTextBounds(n, 0, n.length(), bounds);

					float oneLineWidth = p.measureText(n, 0, n.length());

					int lines = (int) Math.ceil(oneLineWidth / mBlockWidth);
					mTotalHeight += (lines * (mCurrentSize + mLineSpacing));
					mTotalLines += lines;
				}
			}
		}
	}

	ArrayList<RowData> rowDataList = new ArrayList<RowData>();
	int accumulatedLineWidth = 0;
	int accumulatedTextPos = 0;
	int nextStart = 0;
}
