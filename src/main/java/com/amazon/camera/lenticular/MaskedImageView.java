/*
 * Shows an image clipped to the alpha of a mask bitmap, and swaps its background for a
 * border-shaped highlight when selected. The mask and border mask come from layout attributes.
 * Each drawable set after that is redrawn into a new bitmap the size of the mask, center-cropped,
 * then trimmed with a DST_IN paint. Selecting saves the current background and shows the prebuilt
 * selected drawable; deselecting restores it. While the view is selected or masked,
 * setBackgroundColor writes into that saved slot.
 */
package com.amazon.camera.lenticular;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.amazon.camera.common.R;

public class MaskedImageView extends ImageView {
    /**
     * Shared by all instances; with DST_IN, drawing the mask keeps the pixels already drawn only
     * where the mask is opaque, scaled by the mask's alpha.
     */
    private static final Paint MASK_PAINT = new Paint();
    private final int mSelectedBorderColor;

    protected Bitmap mMask;
    protected Bitmap mBorderMask;
    private boolean mIsSelected;
    private Drawable mSelectedBackground;
    private Drawable mUnselectedBackground;

    static {
        MASK_PAINT.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
    }

    public MaskedImageView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        mSelectedBorderColor = getResources().getColor(R.color.lenticular_thumbnail_selected);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MaskedImageView);

        final int length = a.getIndexCount();

        // Only attributes present in the layout are visited; a missing resource id yields -1,
        // which both setters ignore.
        for (int i = 0; i < length; i++) {
            int attr = a.getIndex(i);

            if (attr == R.styleable.MaskedImageView_mask) {
                setMask(a.getResourceId(attr, -1));
            }

            if (attr == R.styleable.MaskedImageView_bgMask) {
                setBorderMask(a.getResourceId(attr, -1));
            }
        }
        a.recycle();
    }

    private void setMask(final int maskRes) {
        if (maskRes != -1) {
            mMask = BitmapFactory.decodeResource(getResources(), maskRes);
            // If drawable has already been set, make sure we refresh it.
            setImageDrawable(getDrawable());
        }
    }

    private void setBorderMask(final int maskRes) {
        if (maskRes != -1) {
            mBorderMask = BitmapFactory.decodeResource(getResources(), maskRes);
            // Built once here, so the selected background always uses the border color read in the
            // constructor, shaped by the border mask.
            mSelectedBackground =
                    generateMaskedDrawable(new ColorDrawable(mSelectedBorderColor), mBorderMask);
        }
    }

    @Override
    public void setImageDrawable(final Drawable drawable) {
        // A null drawable, or a view with no mask set, passes through unchanged.
        super.setImageDrawable(mMask == null || drawable == null ? drawable
                : generateMaskedDrawable(drawable, mMask));
    }

    private Drawable generateMaskedDrawable(final Drawable drawable, final Bitmap mask) {
        return new BitmapDrawable(getResources(), getMaskedBitmap(drawable, mask));
    }

    private static Bitmap getMaskedBitmap(final Drawable drawable, final Bitmap mask) {
        // The result always has the mask's size, whatever the drawable's size.
        Bitmap bm = Bitmap.createBitmap(mask.getWidth(), mask.getHeight(), Bitmap.Config.ARGB_8888);
        final Rect rect = new Rect(0, 0, mask.getWidth(), mask.getHeight());
        final Canvas canvas = new Canvas(bm);

        // Drawables with a known size are scaled to cover the canvas while keeping their aspect
        // ratio, and the overflow is split evenly between both sides. For a 200x100 drawable and a
        // 100x100 mask, diff is 100 and the bounds become (-50, 0, 150, 100), cutting 50 pixels
        // from the left and from the right.
        if (drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
            final double drawableRatio = (double) drawable.getIntrinsicWidth() / (double) drawable.getIntrinsicHeight();
            final double canvasRatio = (double) canvas.getWidth() / (double) canvas.getHeight();

            if (drawableRatio > canvasRatio) { // Drawable is "wider" than canvas
                int diff = (int) Math.round(canvas.getHeight() * drawableRatio) - canvas.getWidth();
                drawable.setBounds(new Rect(-diff / 2, 0, canvas.getWidth() + diff / 2, canvas.getHeight()));
            } else {
                int diff = (int) Math.round(canvas.getWidth() / drawableRatio) - canvas.getHeight();
                drawable.setBounds(new Rect(0, -diff / 2, canvas.getWidth(), canvas.getHeight() + diff / 2));
            }
        } else {
            // Drawables with no intrinsic size, such as a plain ColorDrawable, simply fill the
            // canvas.
            final Rect bound = new Rect(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.setBounds(bound);
        }

        drawable.draw(canvas);
        // The mask must be drawn after the content, so that DST_IN trims what is already on the
        // canvas.
        canvas.drawBitmap(mask, rect, rect, MASK_PAINT);
        return bm;
    }

    public void setIsSelected(final boolean selected) {
        if (selected) {
            // Only the first selection saves the background, so repeated selects don't overwrite
            // it with the selected drawable.
            if (mUnselectedBackground == null) {
                mUnselectedBackground = getBackground();
            }
            setBackground(mSelectedBackground);
        } else {
            // Restores the saved background, which may be a color stored by setBackgroundColor
            // during selection, then clears the slot for the next selection.
            if (mIsSelected || mUnselectedBackground != null) {
                setBackground(mUnselectedBackground);
            }
            mUnselectedBackground = null;
        }

        mIsSelected = selected;
    }

    @Override
    public void setBackgroundColor(final int color) {
        // While masked or selected, the color is stored for restore on deselect instead of being
        // applied. With a mask and a border mask, it is shaped by the border mask.
        if (mMask == null && !mIsSelected) {
            super.setBackgroundColor(color);
        } else {
            mUnselectedBackground = mMask == null || mBorderMask == null ? new ColorDrawable(color) :
                    generateMaskedDrawable(new ColorDrawable(color), mBorderMask);
        }
    }
}
