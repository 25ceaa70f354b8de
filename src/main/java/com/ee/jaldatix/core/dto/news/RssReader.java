/*
 * Turns the RSS text fetched from url into a list of items in a single pass of a pull parser. A
 * NewsItemDTO is open from an item start tag to its end tag. Child tags fill its fields while it
 * is open, and tags outside any item, such as the channel's own title, are skipped. At the item's
 * end tag the category default and a hashed id are applied, and the item is added to the list.
 */
package com.ee.jaldatix.core.dto.news;

import android.util.Xml;

import com.ee.jaldatix.core.constants.CoreConstant;
import com.ee.jaldatix.core.utility.InternetUtility;

import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;
import java.util.ArrayList;

/**
 * Reads an RSS 2.0 feed into NewsItemDTOs. getData fetches the feed on the calling thread and
 * returns an empty list when the feed cannot be read. Items without a category get
 * CoreConstant.RSSDefaultCategory; the image is the first enclosure or media:thumbnail/content URL.
 */
public class RssReader {

    /**
     * The feed address, fixed for the reader's lifetime; each getData call fetches it again.
     */
    private final String url;

    public RssReader(String url) {
        this.url = url;
    }

    public ArrayList<NewsItemDTO> getData() {
        ArrayList<NewsItemDTO> items = new ArrayList<NewsItemDTO>();
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(InternetUtility.getServerResponse(url)));
            NewsItemDTO item = null;
            // The guid is held apart from the DTO because it is only used to derive the id.
            String guid = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                // getName is null for text events, but it is compared only after the event type
                // has been checked as a tag.
                String name = parser.getName();
                if (event == XmlPullParser.START_TAG) {
                    if (name.equals("item")) {
                        item = new NewsItemDTO();
                        guid = null;
                    } else if (item != null) {
                        // Only the first url that is present is kept; a tag without a url
                        // attribute leaves the field null, so a later tag can still fill it.
                        if (name.equals("enclosure") || name.equals("thumbnail") || name.equals("content")) {
                            if (item.imageUrl == null) {
                                item.imageUrl = parser.getAttributeValue(null, "url");
                            }
                        } else if (name.equals("title")) {
                            // nextText reads the element's text and moves to its end tag; the text
                            // is trimmed.
                            item.title = parser.nextText().trim();
                        } else if (name.equals("link")) {
                            item.link = parser.nextText().trim();
                        } else if (name.equals("description")) {
                            item.description = parser.nextText().trim();
                        } else if (name.equals("category")) {
                            item.category = parser.nextText().trim();
                        } else if (name.equals("pubDate")) {
                            item.date = parser.nextText().trim();
                        } else if (name.equals("guid")) {
                            guid = parser.nextText().trim();
                        }
                    }
                } else if (event == XmlPullParser.END_TAG && name.equals("item") && item != null) {
                    if (item.category == null || item.category.isEmpty()) {
                        item.category = CoreConstant.RSSDefaultCategory;
                    }
                    // The id key is the guid if present, else the link, else the title as text,
                    // which is "null" when no title was set.
                    String key = guid != null ? guid : item.link != null ? item.link : String.valueOf(item.title);
                    // Example: a key of "abc" has hash 96354, which gives "17862". A negative hash
                    // gives eight unsigned hex digits, so there is no minus sign. Different keys
                    // can share an id.
                    item.id = Integer.toHexString(key.hashCode());
                    items.add(item);
                    // Clearing item makes tags between items be skipped until the next item
                    // starts.
                    item = null;
                }
            }
        } catch (Exception e) {
            // Any failure ends the parse, but the items completed before it are still returned.
            e.printStackTrace();
        }
        return items;
    }
}
