/*
 * Holds a font size, font name, text and a list of style ranges; addNewStyle appends one range
 * using the nested TextStyleData, whose size is an int, not the package-level float class.
 */
package com.galvara.writedance_core.Helper.XMLMarkupParser;

import java.util.ArrayList;

public class XMLData {
	class TextStyleData {
		public int mStart;
		public int mEnd;
		public int mColor;
		public int mSize;
		public boolean mUnderLine;
	}

	public int mSize;
	public String mFontName;
	String mText;
	Object currentList = null;

	ArrayList<TextStyleData> mTextStyles = new ArrayList<TextStyleData>();

	public void addNewStyle(int pStart, int pEnd, int pColor, int pSize,
			boolean pUnderLine) {
		TextStyleData styleData = new TextStyleData();
		styleData.mStart = pStart;
		styleData.mEnd = pEnd;
		styleData.mColor = pColor;
		styleData.mSize = pSize;
		styleData.mUnderLine = pUnderLine;
		mTextStyles.add(styleData);
	}
}
