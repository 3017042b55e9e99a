/*
 * Keeps translations in two levels: an outer Hashtable keyed by referring class name, each value
 * mapping untranslated text to translated text. A lookup that misses stores the text as its own
 * translation. So the table grows with every text asked for, and those texts can later be listed,
 * edited and saved.
 */
package com.jaltelio.swingx.translator;

import java.util.Enumeration;
import java.util.Hashtable;

public class Lexicon {

    protected Hashtable<String, Hashtable<String, String>> htReferringObjects = new Hashtable<String, Hashtable<String, String>>();

    public void addText(String referringClass, String textUntranslated, String textTranslated) {
        Hashtable<String, String> htText = null;
        htText = htReferringObjects.get(referringClass);
        if (htText == null) htText = new Hashtable<String, String>();
        htText.put(textUntranslated, textTranslated);
        htReferringObjects.put(referringClass, htText);
    }

    /**
     * Example: getText("A", "Ok") with nothing stored under "A" adds "Ok"→"Ok" under "A" and
     * returns "Ok". A later call then finds it.
     */
    public String getText(String referringClass, String textUntranslated) {
        String translatedText = new String();
        Hashtable<String, String> htText = null;
        htText = htReferringObjects.get(referringClass);
        if (htText == null) {
            addText(referringClass, textUntranslated, textUntranslated);
            return textUntranslated;
        }
        translatedText = htText.get(textUntranslated);
        if (translatedText == null) {
            addText(referringClass, textUntranslated, textUntranslated);
            return textUntranslated;
        }
        return translatedText;
    }

    public Enumeration<String> getReferringObjects() {
        return htReferringObjects.keys();
    }

    public Hashtable<String, String> getTextsByReferringObject(String referringObjects) {
        return htReferringObjects.get(referringObjects);
    }
}
