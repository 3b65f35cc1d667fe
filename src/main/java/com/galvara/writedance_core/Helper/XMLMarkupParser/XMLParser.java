/*
 * Reads a markup text file from assets or disk line by line and rewrites it into one XML string
 * under a fonts root that carries the layout settings. It parses that string with a
 * namespace-aware SAX parser feeding a new XMLHandler, which it returns. The public overloads
 * print any failure and return null. Without layout arguments, the block width is unbounded,
 * spacing is zero and there is one column.
 */
package com.galvara.writedance_core.Helper.XMLMarkupParser;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Scanner;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class XMLParser {

	private final Context context;

	public XMLParser(Context pContext) {
		context = pContext;
	}

	public XMLHandler parse(String pFilePath) {
		return parse(pFilePath, Integer.MAX_VALUE, 0, 1);
	}

	public XMLHandler parse(File file) {
		return parse(file, Integer.MAX_VALUE, 0, 1);
	}

	public XMLHandler parse(File file, int pBlockWidth, int pLineSpacing, int pTotalColumns) {
		XMLHandler myXMLHandler = null;
		// Try-with-resources closes the scanner and the file stream even when parsing fails.
		try (FileInputStream file_input = new FileInputStream(file);
			 Scanner src = new Scanner(file_input)) {
			myXMLHandler = parse(src, pBlockWidth, pLineSpacing, pTotalColumns);
		} catch (Exception e) {
			System.out.println(e);
		}
		return myXMLHandler;
	}

	public XMLHandler parse(String pFilePath, int pBlockWidth, int pLineSpacing, int pTotalColumns) {
		XMLHandler myXMLHandler = null;
		try (Scanner src = new Scanner(context.getAssets().open(pFilePath))) {
			myXMLHandler = parse(src, pBlockWidth, pLineSpacing, pTotalColumns);
		} catch (Exception e) {
			System.out.println(e);
		}
		return myXMLHandler;
	}

	private XMLHandler parse(Scanner src, int pBlockWidth, int pLineSpacing, int pTotalColumns) throws ParserConfigurationException, SAXException, IOException {
		SAXParserFactory spf = SAXParserFactory.newInstance();
		spf.setNamespaceAware(true);
		SAXParser sp = spf.newSAXParser();
		/* Get the XMLReader of the SAXParser we created. */
		XMLReader xr = sp.getXMLReader();
		// XMLHandler.startElement reads these three attributes back from the root.
		String fileData = "<?xml version=\"1.0\"?><fonts block_width=\"" + pBlockWidth + "\" line_spacing=\"" + pLineSpacing + "\" total_columns=\"" + pTotalColumns + "\">";
		// lines not starting with "<font" are joined into the preceding font block; "</font>" marks its end
		boolean tagJustEnd = false;

		while (src.hasNextLine()) {
			String line = src.nextLine();
			String sSub = line;


			// A line not starting with <font, including any line shorter than five characters, is
			// a continuation: a literal backslash-n goes in first, and after a closed font the
			// trailing seven-character end tag is cut and written back after it.
			if (line.length() >= 5 && !sSub.substring(0, 5).equalsIgnoreCase("<font") || line.length()<5) {
				if (tagJustEnd) {
					sSub = fileData.substring(0, fileData.length() - 7);
					fileData = sSub + "\\n</font>";

				}
				else
					fileData = fileData + "\\n";
			}

            if(line.length() > 5 )
            {
                if(sSub.substring(0, 5).equalsIgnoreCase("<font"))
                {
                    // A new font line after a closed one also gets the break inside the previous
                    // font, then clears tagJustEnd.
                    if (tagJustEnd) {
                        sSub = fileData.substring(0, fileData.length() - 7);
                        fileData = sSub + "\\n</font>";
                    }
                    tagJustEnd = false;
                }

            }


			// A line ending in </font> sets tagJustEnd; lines of seven or fewer characters are
			// appended unchanged.
			if(line.length()>7){
				sSub = line.substring(line.length()-7,line.length());
				if (sSub.equalsIgnoreCase("</font>")){
					tagJustEnd = true;
					fileData = fileData+line.substring(0,line.length()-7)+"</font>";
				}else
					fileData = fileData+line;
			}else
				fileData = fileData + line;
		}
		fileData = fileData + "</fonts>";
		InputStream bs = new ByteArrayInputStream(fileData.getBytes("UTF-8"));
		XMLHandler myXMLHandler = new XMLHandler();
		xr.setContentHandler(myXMLHandler);
		xr.parse(new InputSource(bs));
		/* Parsing has finished. */

		return myXMLHandler;

	}
}
