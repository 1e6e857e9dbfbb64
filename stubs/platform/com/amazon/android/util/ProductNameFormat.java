/*
 * Stand-in for the device product-name library (com.amazon.android.util), which no registry
 * serves: formats a string resource with the device's product name (android.os.Build.MODEL) as
 * its argument.
 */
package com.amazon.android.util;

import android.content.res.Resources;
import android.os.Build;

public class ProductNameFormat {
    public enum Type {
        SHORT
    }

    private ProductNameFormat() {
    }

    public static String format(final Resources resources, final int resId, final Type type) {
        return resources.getString(resId, Build.MODEL);
    }
}
