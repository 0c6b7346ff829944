package com.talridex.zerobuyphone.utils;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Reads settings written as {@code <preference name="..." value="..." />} elements.
 */
public class XmlUtils {
    protected static final String PREFERENCE = "preference";
    protected static final String NAME = "name";
    protected static final String VALUE = "value";

    /**
     * Returns the value of the first preference with this exact name, or null when the document is
     * null or holds no such preference.
     */
    public static String parsePrefValue(Document doc, String name) {
        if (doc == null) {
            return null;
        }
        NodeList prefs = doc.getElementsByTagName(PREFERENCE);
        for (int i = 0; i < prefs.getLength(); i++) {
            Element pref = (Element) prefs.item(i);
            if (name.equals(pref.getAttribute(NAME)) && pref.hasAttribute(VALUE)) {
                return pref.getAttribute(VALUE);
            }
        }
        return null;
    }

}
