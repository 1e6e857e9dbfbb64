/*
 * Builds a tree of camera preferences from an XML resource. Each start tag becomes a
 * PreferenceGroup or a ListPreference, wired to the shared preferences given at construction, and
 * is attached to the element opened one level above it. The parser walks the document once,
 * keeping the latest element at each depth in a list, and the depth-one element is returned as the
 * root. Parse and read errors surface as InflateException.
 */
package com.amazon.camera;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.XmlResourceParser;
import android.util.AttributeSet;
import android.util.Xml;
import android.view.InflateException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Inflates a preference screen (res/xml) into {@link CameraPreference}s. Its elements are
 * PreferenceGroup, which may hold further elements, and ListPreference, with the attributes of
 * R.styleable.CameraPreference and R.styleable.ListPreference.
 */
public class PreferenceInflater {
    /**
     * Element names are matched exactly and case-sensitively; any other name throws.
     */
    private static final String TAG_PREFERENCE_GROUP = "PreferenceGroup";
    private static final String TAG_LIST_PREFERENCE = "ListPreference";

    private final Context mContext;
    private final SharedPreferences mSharedPreferences;

    /**
     * @param sharedPreferences where the inflated preferences store their values
     */
    public PreferenceInflater(Context context, SharedPreferences sharedPreferences) {
        mContext = context;
        mSharedPreferences = sharedPreferences;
    }

    public CameraPreference inflate(int resId) {
        // The parser is closed in the finally block even when inflating throws.
        XmlResourceParser parser = mContext.getResources().getXml(resId);
        try {
            return inflate(parser);
        } finally {
            parser.close();
        }
    }

    private CameraPreference inflate(XmlPullParser parser) {
        // The attribute set follows the parser, so it describes the current start tag when
        // newPreference reads it.
        AttributeSet attrs = Xml.asAttributeSet(parser);
        ArrayList<CameraPreference> list = new ArrayList<CameraPreference>();
        try {
            // Text, end tags and other events are skipped; only start tags create preferences.
            for (int type = parser.next(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
                if (type != XmlPullParser.START_TAG) {
                    continue;
                }
                CameraPreference pref = newPreference(parser.getName(), attrs);
                // getDepth is 1 for the root element and grows by one per nesting level.
                int depth = parser.getDepth();
                // An element at depth d is the child of the last group opened at depth d - 1.
                if (depth > list.size()) {
                    // Depth can rise by only one per start tag, so a new depth always extends the
                    // list by exactly one slot, index depth - 1.
                    list.add(pref);
                } else {
                    // A later sibling replaces the slot, so slot d - 1 always holds the newest
                    // element at depth d. Example: for G containing L then G2 containing L2, L
                    // fills slot 1, G2 replaces it, and L2 goes into slot 2 and under G2.
                    list.set(depth - 1, pref);
                }
                // The root has no parent; every deeper element is added to the element held for
                // depth - 1, cast to PreferenceGroup.
                if (depth > 1) {
                    ((PreferenceGroup) list.get(depth - 2)).addChild(pref);
                }
            }
        } catch (XmlPullParserException e) {
            // Both failure kinds become InflateException; the read error also carries the parser's
            // position.
            throw new InflateException(e);
        } catch (IOException e) {
            throw new InflateException(parser.getPositionDescription(), e);
        }
        // A resource with no start tag leaves the list empty.
        if (list.isEmpty()) {
            throw new InflateException("No root element found");
        }
        // Slot 0 holds the depth-one element, the root.
        return list.get(0);
    }

    private CameraPreference newPreference(String tagName, AttributeSet attrs) {
        CameraPreference pref;
        if (TAG_PREFERENCE_GROUP.equals(tagName)) {
            pref = new PreferenceGroup(mContext, attrs);
        } else if (TAG_LIST_PREFERENCE.equals(tagName)) {
            pref = new ListPreference(mContext, attrs);
        } else {
            throw new InflateException("Unknown preference element: " + tagName);
        }
        // Every created preference gets the same SharedPreferences before it is added to any
        // group.
        pref.setSharedPreferences(mSharedPreferences);
        return pref;
    }
}
