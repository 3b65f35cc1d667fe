/*
 * Checks how XMLParser turns font markup into an XMLHandler: plain text with the break markers
 * taken out, colour, size and underline spans placed over each block, and columns cut at ::break::
 * or ::breakbig:: depending on the content font size. Markup is written to a temporary file and
 * parsed from there. The @Before step starts SettingsManager and sets the content size to 24, the
 * size the expected spans and splits are measured against.
 */
package com.galvara.writedance_core.Helper.XMLMarkupParser;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;

import com.galvara.writedance_core.Singleton.SettingsManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The text markup every page, title and label is read from: one font block a line, lines
 * without a font tag joined into the block before them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h768dp-land")
public class XMLParserTest {

    /**
     * Two blocks: red, size 20, with a ::breakbig:: inside, then black, size 10, underlined,
     * opening with ::break:: and running over two file lines.
     */
    private static final String TWO_COLUMNS =
            "<font face=\"DejaVuSerif\" color=\"255_0_0\" size=\"20\">First part,::breakbig:: still first.</font>\n"
            + "<font face=\"DejaVuSans\" color=\"black\" size=\"10\" underline=\"YES\">::break::Second\n"
            + "column.</font>\n";

    @Before
    public void normalFontInTraditionalChinese() {
        SettingsManager.getInstance().init(RuntimeEnvironment.getApplication());
        SettingsManager.contentFontSize = 24.0f;
    }

    /**
     * Writes the markup as UTF-8 and parses the File.
     */
    private static XMLHandler parse(String markup) throws Exception {
        File file = File.createTempFile("text", ".xml");
        Files.write(file.toPath(), markup.getBytes(StandardCharsets.UTF_8));
        return new XMLParser(RuntimeEnvironment.getApplication()).parse(file);
    }

    @Test
    public void blocksKeepTheirTextLinesAndStyles() throws Exception {
        XMLHandler text = parse(TWO_COLUMNS);
        assertEquals("DejaVuSerif", text.getFontName());
        // Both markers are taken out, while the line break inside the second block is kept.
        assertEquals("First part, still first.\nSecond\ncolumn.", text.getText());

        SpannableString styled = text.getStyledText();
        ForegroundColorSpan[] colors = styled.getSpans(0, styled.length(), ForegroundColorSpan.class);
        assertEquals(Color.RED, colors[0].getForegroundColor());
        assertEquals(Color.BLACK, colors[1].getForegroundColor());
        // "First part, still first." is 24 characters, and with its newline the second block
        // starts at 25.
        assertEquals(25, styled.getSpanStart(colors[1]));
        AbsoluteSizeSpan[] sizes = styled.getSpans(0, styled.length(), AbsoluteSizeSpan.class);
        assertEquals(20, sizes[0].getSize());
        UnderlineSpan[] underlines = styled.getSpans(0, styled.length(), UnderlineSpan.class);
        assertEquals(1, underlines.length);
        assertEquals(25, styled.getSpanStart(underlines[0]));
    }

    @Test
    public void aFiveCharacterLineKeepsItsBreakAndEveryPieceOfAFontsTextIsKept() throws Exception {
        // The &amp; entity comes out as &, the five-character line keeps its break, and the
        // bracketed pieces are kept word for word.
        XMLHandler text = parse("<font face=\"DejaVuSans\" color=\"black\" size=\"20\">Tom &amp; Jerry\nwent\nhome.\n[C1] one ] [C2] two ] [C3] three</font>\n");
        assertEquals("Tom & Jerry\nwent\nhome.\n[C1] one ] [C2] two ] [C3] three", text.getText());
    }

    @Test
    public void columnsSplitAtBreakAndAtBreakbigInTheLargeFont() throws Exception {
        XMLHandler text = parse(TWO_COLUMNS);
        // At size 24 only ::break:: splits, which gives two columns.
        assertArrayEquals(new String[] {"First part, still first.\n", "Second\ncolumn."}, text.getTextRaw());
        SpannableString second = text.getStyledText(2, 2, 14, true, 25);
        // The second column keeps its own black colour span and no other.
        assertEquals("Second\ncolumn.", second.toString());
        ForegroundColorSpan[] inside = second.getSpans(1, second.length(), ForegroundColorSpan.class);
        assertEquals(1, inside.length);
        assertEquals(Color.BLACK, inside[0].getForegroundColor());

        // At 30 the split moves to ::breakbig:: and ::break:: no longer cuts.
        SettingsManager.contentFontSize = 30.0f;
        assertArrayEquals(new String[] {"First part,", " still first.\nSecond\ncolumn."}, text.getTextRaw());
        // sizes grow by 30 / 24
        assertEquals(25, text.getStyledText().getSpans(0, 1, AbsoluteSizeSpan.class)[0].getSize());
    }

    @Test
    public void simplifiedChineseTextIsSetAThirtiethSmallerAndAMissingFileGivesNull() throws Exception {
        SettingsManager.setLanguage(SettingsManager.LANG_GB);
        XMLHandler text = parse(TWO_COLUMNS);
        // The size-20 block comes out at 19.4 in simplified Chinese.
        assertEquals(19.4f, text.getTextStyles().get(0).mSize, 0.001f);
        // The path overload returns null for a file that does not exist, rather than throwing.
        assertNull(new XMLParser(RuntimeEnvironment.getApplication()).parse("no/such/file.xml"));
        assertTrue(text.getTotalHeight() > 0);
    }
}
