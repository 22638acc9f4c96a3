/*
 * Reads a cbw descriptor, an XML document with a WebComic root, into public fields that
 * ArchiveExtractor uses to locate a cover image. Info supplies series and summary. Images supplies
 * either a direct image URL or an index page path, plus Part texts that become the scraper
 * patterns. parse returns this so it can be chained after the constructor; XML, I/O and index
 * errors come out as ComicException, and the file stream is closed.
 */
package com.obbebex.comics.extract;

import android.text.TextUtils;
import android.util.Xml;

import com.obbebex.comics.reader.ComicException;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class WebComicParser {

    /**
     * matches() needs the whole Url to fit, so it must begin with "http:" or "https:" and end in a
     * lowercase .jpg, .jpeg, .png or .gif; anything else is treated as an index page.
     */
    private static final Pattern IMAGE_URL_PATTERN = Pattern.compile("https?:.*\\.(jpe?g|png|gif)");

    public String indexPath;
    public String partOne;
    public String partTwo;
    public String directUrl;
    public boolean useIndexScraper;
    public String series;
    public String summary;

    public WebComicParser() {
    }

    public WebComicParser parse(File input) throws ComicException {
        BufferedInputStream stream = null;
        try {
            stream = new BufferedInputStream(new FileInputStream(input));
            XmlPullParser parser = Xml.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(stream, null);
            // nextTag skips the prolog and whitespace to the root, and require throws unless that
            // root is WebComic.
            parser.nextTag();
            parser.require(XmlPullParser.START_TAG, null, "WebComic");
            // Each helper leaves the parser on the END_TAG of the child it handled, so the next
            // END_TAG seen here is the root's own.
            while (parser.next() != XmlPullParser.END_TAG) {
                if (parser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }
                String name = parser.getName();
                if (name.equals("Info")) {
                    parseInfo(parser);
                } else if (name.equals("Images")) {
                    parseImages(parser);
                } else {
                    skipElement(parser);
                }
            }
        } catch (XmlPullParserException | PatternSyntaxException
                | IndexOutOfBoundsException e) {
            // An empty Url attribute arrives here as a StringIndexOutOfBoundsException from
            // substring, a subclass of IndexOutOfBoundsException.
            throw new ComicException(e);
        } catch (IOException e) {
            throw new ComicException(e);
        } finally {
            IoUtils.closeQuietly(stream);
        }
        return this;
    }

    private void parseInfo(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, null, "Info");
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals("Series")) {
                series = readText(parser, "Series");
            } else if (name.equals("Summary")) {
                summary = readText(parser, "Summary");
            } else {
                skipElement(parser);
            }
        }
    }

    private void parseImages(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, null, "Images");
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals("Image")) {
                parser.require(XmlPullParser.START_TAG, null, "Image");
                if (parser.getName().equals("Image")) {
                    String src = parser.getAttributeValue(null, "Url");
                    String type = parser.getAttributeValue(null, "Type");
                    if (src == null) {
                        throw new XmlPullParserException("Image without Url", parser, null);
                    }

                    if (IMAGE_URL_PATTERN.matcher(src).matches()) {
                        this.directUrl = src;
                    } else {
                        // drop the leading marker character
                        indexPath = src.substring(1);
                        useIndexScraper = src.startsWith("!") ||
                                (!TextUtils.isEmpty(type) && type.equals("IndexScraper"));
                    }

                    // skip to end of Image tag
                    parser.nextTag();
                }
            } else if (name.equals("Part")) {
                String part = readText(parser, "Part");
                // Part order depends on useIndexScraper as set by an earlier Image, so Parts must
                // follow the Image. In index mode the first Part is the index scraper and the
                // second the image scraper; otherwise the first is the image scraper. Slots fill
                // only while null, so further Parts are ignored.
                if (useIndexScraper) {
                    if (this.partOne == null) {
                        this.partOne = part;
                    } else if (this.partTwo == null) {
                        this.partTwo = part;
                    }
                } else {
                    if (this.partTwo == null) {
                        this.partTwo = part;
                    } else if (this.partOne == null) {
                        this.partOne = part;
                    }
                }
            } else {
                skipElement(parser);
            }
        }
    }

    /**
     * Returns "" for an empty element; an element holding a child tag instead of text fails the
     * END_TAG check with XmlPullParserException.
     */
    private static String readText(XmlPullParser parser, String tag)
            throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, null, tag);
        String text = "";
        if (parser.next() == XmlPullParser.TEXT) {
            text = parser.getText();
            parser.nextTag();
        }
        parser.require(XmlPullParser.END_TAG, null, tag);
        return text;
    }

    /**
     * Consumes the current element and its whole subtree by counting depth. For <A><B/></A> the
     * depth goes 1, 2, 1, 0, and the loop stops on A's end tag, which is where the callers' loops
     * expect the parser to be.
     */
    private static void skipElement(XmlPullParser parser) throws IOException, XmlPullParserException {
        if (parser.getEventType() != XmlPullParser.START_TAG) {
            throw new IllegalStateException();
        }
        int depth = 1;
        while (depth != 0) {
            switch (parser.next()) {
                case XmlPullParser.END_TAG:
                    depth--;
                    break;
                case XmlPullParser.START_TAG:
                    depth++;
                    break;
            }
        }
    }

}
