/*
 * Eight getters that give the review box's height, width, left margin and top margin, each in an
 * Rfc and an Ffc form.
 */
package com.amazon.camera.ui;

public interface ImageReviewDimensionProvider {
    int getHeightRfc();
    int getHeightFfc();
    int getWidthRfc();
    int getWidthFfc();
    int getLeftMarginRfc();
    int getLeftMarginFfc();
    int getTopMarginRfc();
    int getTopMarginFfc();
}
