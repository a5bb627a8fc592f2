/*
 * Reads an XML resource once, in the constructor, into an ordered list of Key records that getKeys
 * hands out. Only Key start tags make entries; the on flag is never set here and stays false. A
 * parse or read failure is logged, and the keys read before it are kept.
 */
package com.amazon.workspaces.views;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.Log;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The special keys shown on the carousel, read in order from an XML resource whose Key elements
 * carry a label, comma-separated scan codes, and optional sticky, alt and ctrl flags.
 */
public class KeyboardCarousel {
    private static final String TAG = "KeyboardCarousel";

    /**
     * Filled only by the constructor, in document order; getKeys returns this same list rather
     * than a copy, so changes by callers are visible to every holder.
     */
    private final List<Key> mKeys = new ArrayList<Key>();

    public static class Key {
        public String label;
        public int[] codes;
        public boolean sticky;
        public boolean alt;
        public boolean ctrl;
        // Whether a sticky key is currently pressed.
        public boolean on;
    }

    public KeyboardCarousel(Context context, int xmlRes) {
        XmlResourceParser parser = context.getResources().getXml(xmlRes);
        try {
            // Starts from the parser's current event, so the first event is checked too, and stops
            // at END_DOCUMENT; elements other than Key are passed over.
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && "Key".equals(parser.getName())) {
                    Key key = new Key();
                    key.label = parser.getAttributeValue(null, "label");
                    // codes="1, 2" splits to ["1", " 2"], and each part is trimmed before parsing,
                    // giving {1, 2}.
                    String[] codes = parser.getAttributeValue(null, "codes").split(",");
                    key.codes = new int[codes.length];
                    for (int i = 0; i < codes.length; i++) {
                        key.codes[i] = Integer.parseInt(codes[i].trim());
                    }
                    // A missing sticky, alt or ctrl attribute reads as false.
                    key.sticky = parser.getAttributeBooleanValue(null, "sticky", false);
                    key.alt = parser.getAttributeBooleanValue(null, "alt", false);
                    key.ctrl = parser.getAttributeBooleanValue(null, "ctrl", false);
                    mKeys.add(key);
                }
            }
        } catch (XmlPullParserException | IOException e) {
            Log.e(TAG, "Unable to read the keyboard carousel", e);
        } finally {
            // Closed in finally so the resource parser is released on both success and failure.
            parser.close();
        }
    }

    public List<Key> getKeys() {
        return mKeys;
    }
}
