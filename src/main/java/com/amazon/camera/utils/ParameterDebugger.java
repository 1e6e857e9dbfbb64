package com.amazon.camera.utils;

import android.hardware.Camera;
import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Log the different parameter
 */
public class ParameterDebugger {
  /**
   * All diff output goes to this tag at verbose level.
   */
  private static final String TAG = ParameterDebugger.class.getSimpleName();

  /**
   * Only static helpers, so this class is never instantiated.
   */
  private ParameterDebugger() {
  }

  /**
   * Log the difference between the two given sets of parameters to this
   * class's log stream
   *
   * @param oldParams the old parameters
   * @param newParams the new parameters
   */
  public static void printDiffs(
      final Camera.Parameters oldParams, final Camera.Parameters newParams) {
    // Flatten each set of parameters into a key-value map
    final Map<String, String> paramMapOld = ParameterDebugger.unflatten(oldParams.flatten());
    // flatten() yields "key=value;key=value;…". Both sides are parsed the same way so keys compare
    // directly.
    final Map<String, String> paramMapNew = ParameterDebugger.unflatten(newParams.flatten());

    // Compare old parameters with new
    String key;
    String valOld;
    String valNew;
    // The first pass reports removed and changed keys. The second pass reports only added keys, so
    // a key present in both sets is never logged twice. Output order follows HashMap iteration and
    // is not stable.
    Iterator<String> iter = paramMapOld.keySet().iterator();
    while (iter.hasNext()) {
      key = iter.next();
      valOld = paramMapOld.get(key);

      // Parameter missing from the new set
      if (!paramMapNew.containsKey(key)) {
        // "ABSENT" marks the side that lacks the key.
        ParameterDebugger.printDiff(key, valOld, "ABSENT");
        continue;
      }

      // This parameter is present in both lists, determine if it has
      // changed from old to new
      valNew = paramMapNew.get(key);
      // valOld comes from substring and is never null here, so equals cannot throw.
      if (!valOld.equals(valNew)) {
        ParameterDebugger.printDiff(key, valOld, valNew);
      }
    }

    // Print new parameter information for parameters not present in old parameters
    iter = paramMapNew.keySet().iterator();
    while (iter.hasNext()) {
      key = iter.next();
      valNew = paramMapNew.get(key);

      if (!paramMapOld.containsKey(key)) {
        ParameterDebugger.printDiff(key, "ABSENT", valNew);
      }
    }
  }

  /**
   * Turn a flattened set of camera parameters into a key-value map where
   * the key is the parameter name and the value is the string value of the
   * parameter.
   *
   * @param paramString Camera parameter string returned by {@link android.hardware.Camera.Parameters#flatten()}
   */
  private static Map<String, String> unflatten(final String paramString) {
    // 64 is only the starting capacity; the map grows past it.
    final Map<String, String> paramMap = new HashMap<>(64);

    // Create a string splitter to break each parameter on ';'
    final TextUtils.SimpleStringSplitter splitter = new TextUtils.SimpleStringSplitter(';');
    splitter.setString(paramString);

    // For each parameter, split the key-value pair on '='
    int pos;
    String k;
    String v;
    for (final String kv : splitter) {
      pos = kv.indexOf('=');
      // A segment without '=' is dropped, so stray or empty segments produce no entry.
      if (pos == -1) {
        continue;
      }
      // The split is on the first '=' only, so "a=b=c" gives key "a" and value "b=c". A repeated
      // key keeps its last value.
      k = kv.substring(0, pos);
      v = kv.substring(pos + 1);
      paramMap.put(k, v);
    }

    return paramMap;
  }

  /**
   * Log information about the difference between an old and a new value of a paramter
   * to this class's log stream
   *
   * @param key parameter key
   * @param old old value
   * @param news new value
   */
  private static void printDiff(
      final String key, final String old, final String news) {
    // Log information about the difference between an old and a new value of a parameter
    Log.v(TAG, String.format("Difference in %s OLD: %s NEW: %s", key, old, news));
  }

}
