/*
 * Style for one text range, from mStart to exclusive mEnd.
 */
package com.galvara.writedance_core.Helper.XMLMarkupParser;

public class TextStyleData
{
	public int mStart;
	public int mEnd;
	public int mColor;
	public float mSize;
	public boolean mUnderLine;
    public boolean mUnsizable;
}
