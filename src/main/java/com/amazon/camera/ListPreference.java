/*
 * Holds one choice out of a list for a settings screen. The constructor reads the key, the
 * defaults, the entries and the entry values from XML attributes. The value is read lazily from
 * the shared preferences on the first getValue and cached until reloadValue clears the loaded
 * flag; setValue writes through at once. filterUnsupported narrows entries and entry values
 * together, so later default lookups and index searches see only the kept values.
 */
package com.amazon.camera;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;

import java.util.ArrayList;
import java.util.List;

/**
 * A preference with one value out of a list of entry values, each shown by an entry, stored in
 * the shared preferences under its key.
 */
public class ListPreference extends CameraPreference {
    /**
     * Key under which the value is read and written in the shared preferences; null if the
     * attribute is absent.
     */
    private final String mKey;
    /**
     * Cached value, meaningful only while mLoaded is true; it may be null when nothing is stored
     * and no default is an entry value.
     */
    private String mValue;
    /** The default, or the defaults in order of preference: the first one that is an entry value. */
    private final CharSequence[] mDefaultValues;

    /**
     * Labels matched to mEntryValues by index; never null after construction, and empty when the
     * attribute is missing.
     */
    private CharSequence[] mEntries;
    private CharSequence[] mEntryValues;
    /**
     * False until the first getValue or setValue; reloadValue sets it back so the next getValue
     * rereads storage.
     */
    private boolean mLoaded = false;

    public ListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ListPreference, 0, 0);
        mKey = a.getString(R.styleable.ListPreference_key);

        // The default is a string or a string array.
        TypedValue tv = a.peekValue(R.styleable.ListPreference_defaultValue);
        // A reference type means the attribute points at an array resource, read as defaults in
        // order; anything else is read as one string.
        if (tv != null && tv.type == TypedValue.TYPE_REFERENCE) {
            mDefaultValues = a.getTextArray(R.styleable.ListPreference_defaultValue);
        } else {
            String defaultValue = a.getString(R.styleable.ListPreference_defaultValue);
            // With no default attribute the array is empty, so findSupportedDefaultValue returns
            // null.
            mDefaultValues = defaultValue == null ? new CharSequence[0]
                    : new CharSequence[] {defaultValue};
        }

        // Both arrays go through the setters, so a missing attribute becomes an empty array
        // instead of null.
        setEntries(a.getTextArray(R.styleable.ListPreference_entries));
        setEntryValues(a.getTextArray(R.styleable.ListPreference_entryValues));
        // The TypedArray is recycled only after every attribute above has been read.
        a.recycle();
    }

    public String getKey() {
        return mKey;
    }

    public CharSequence[] getEntries() {
        return mEntries;
    }

    public CharSequence[] getEntryValues() {
        return mEntryValues;
    }

    public void setEntries(CharSequence[] entries) {
        mEntries = entries == null ? new CharSequence[0] : entries;
    }

    public void setEntryValues(CharSequence[] values) {
        mEntryValues = values == null ? new CharSequence[0] : values;
    }

    /**
     * @return the stored value, or the default while none is stored
     */
    public String getValue() {
        if (!mLoaded) {
            // The default is used only when the key has no stored value: the first configured
            // default that is also an entry value, or null.
            mValue = getSharedPreferences().getString(mKey, findSupportedDefaultValue());
            mLoaded = true;
        }
        return mValue;
    }

    /**
     * Stores the value.
     */
    public void setValue(String value) {
        mValue = value;
        // Marking it loaded lets getValue return this value from the field without reading the
        // shared preferences again.
        mLoaded = true;
        // apply updates the in-memory preferences at once and writes to disk in the background.
        getSharedPreferences().edit().putString(mKey, value).apply();
    }

    public void setValueIndex(int index) {
        // An index outside the entry values throws ArrayIndexOutOfBoundsException.
        setValue(mEntryValues[index].toString());
    }

    /**
     * Linear search by string content; duplicated values resolve to the lowest index, and a null
     * or absent value gives -1.
     */
    public int findIndexOfValue(String value) {
        for (int i = 0; i < mEntryValues.length; i++) {
            if (mEntryValues[i].toString().equals(value)) {
                return i;
            }
        }
        return -1;
    }

    public String getEntry() {
        // A stored value that is not an entry value, for example one removed by filterUnsupported,
        // gives null.
        int index = findIndexOfValue(getValue());
        return index < 0 ? null : mEntries[index].toString();
    }

    private String findSupportedDefaultValue() {
        // Example: defaults {"hd", "sd"} with entry values {"sd", "low"} give "sd", since "hd" is
        // not found.
        for (CharSequence defaultValue : mDefaultValues) {
            if (findIndexOfValue(defaultValue.toString()) != -1) {
                return defaultValue.toString();
            }
        }
        return null;
    }

    @Override
    public void reloadValue() {
        // Only clears the flag; the value is reread on the next getValue.
        mLoaded = false;
    }

    /**
     * Keeps only the entries whose values are in supported.
     */
    public void filterUnsupported(List<String> supported) {
        // New lists are built so each kept label stays at the same index as its value.
        ArrayList<CharSequence> entries = new ArrayList<CharSequence>();
        ArrayList<CharSequence> entryValues = new ArrayList<CharSequence>();
        for (int i = 0; i < mEntryValues.length; i++) {
            // Each value is searched linearly in supported; the stored value itself is not changed
            // here.
            if (supported.indexOf(mEntryValues[i].toString()) >= 0) {
                // When there are fewer entries than values, the value itself is used as its label.
                if (i < mEntries.length) {
                    entries.add(mEntries[i]);
                } else {
                    entries.add(mEntryValues[i]);
                }
                entryValues.add(mEntryValues[i]);
            }
        }
        // Example: values {a, b, c}, entries {A, B, C} and supported [c, a] give values {a, c} and
        // entries {A, C}, in the original order.
        mEntries = entries.toArray(new CharSequence[entries.size()]);
        mEntryValues = entryValues.toArray(new CharSequence[entryValues.size()]);
    }
}
