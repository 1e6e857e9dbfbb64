package com.amazon.camera.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.amazon.camera.common.R;
import com.amazon.camera.ui.Rotatable;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * Generic Android layout class for a simple fragment holder.
 * Rotations are handled by delegating to a list of rotatable children, which are
 * specified via an app-defined array of child IDs.
 *
 */
public class FragmentContainerLayout extends FrameLayout implements Rotatable {

    private final String TAG = FragmentContainerLayout.class.getSimpleName();

    /**
     * Null until onFinishInflate runs, so setOrientation must not be called before then.
     */
    protected List<Rotatable> mRotatableChildren;
    /**
     * Holds ids from the array resource or the constructor. Entries that are not resources become
     * 0.
     */
    private final int[] mRotatableChildIds;

    /**
     * See {@link android.view.View#View(android.content.Context, android.util.AttributeSet)}
     * android documentation
     */
    public FragmentContainerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Special case to detect when we're in layout editor!
        if (isInEditMode()) {
            // In the layout editor, a plain background is shown with no rotatable children, and
            // resources are not read.
            setBackgroundColor(context.getResources().getColor(R.color.dark_gray));
            mRotatableChildIds = new int[0];
        } else {

            TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.FragmentContainerLayout);
            final int attrCount = attributes.getIndexCount();
            int arrayId = 0;
            for (int i = 0; i < attrCount; ++i) {
                final int attrId = attributes.getIndex(i);
                // FragmentContainerLayout_rotatable_children is the rotatable children array
                // attribute
                if (attrId == R.styleable.FragmentContainerLayout_rotatable_children) {
                    arrayId = attributes.getResourceId(attrId, 0);
                    // We got all the info we need we can safely exit
                    break;
                }
            }
            attributes.recycle();

            // This means that we didn't provide a valid array
            if (arrayId == 0) {
                mRotatableChildIds = new int[0];
                return;
            }

            TypedArray typedArray = context.getResources().obtainTypedArray(arrayId);
            mRotatableChildIds = new int[typedArray.length()];
            for (int i = 0; i < mRotatableChildIds.length; i++) {
                mRotatableChildIds[i] = typedArray.getResourceId(i, 0);
            }
            typedArray.recycle();
        }
    }

    /**
     * See {@link android.view.View#View(android.content.Context)}
     * android documentation
     * @param rotatableChildIds An array containing the ids of the rotatable children.
     */
    public FragmentContainerLayout(Context context, int[] rotatableChildIds) {
        super(context);
        // The array is kept by reference, so caller changes before onFinishInflate take effect.
        mRotatableChildIds = rotatableChildIds;
    }

    /**
     * The onlyRotateChildren flag is ignored here; flippable subclasses use it.
     */
    public void setOrientation(int appOrientationDegrees, boolean animation, boolean onlyRotateChildren) {
        setOrientation(appOrientationDegrees, animation);
    }

    @Override
    public void setOrientation(final int orientationDegrees, final boolean animation) {
        // Orient all children in this layout
        for (Rotatable rotatableChild : mRotatableChildren) {
            rotatableChild.setOrientation(orientationDegrees, animation);
        }
    }

    /**
     * Rotate a child of this FragmentContainerLayout.
     *
     * @param rotatableChild The child to rotate.
     * @param orientationDegrees The orientation to rotate the child
     * @param animation If the rotation should be animated.
     */
    public void rotateView(Rotatable rotatableChild, final int orientationDegrees, final boolean animation) {
        // A null child is ignored rather than treated as an error.
        if (rotatableChild != null) {
            rotatableChild.setOrientation(orientationDegrees, animation);
        }
    }

    /**
     * Called once this View is inflated, done to correct the arrays of children to rotate. Call
     * super if you override.
     */
    @Override
    public void onFinishInflate() {
        // "Refresh" the array of child ids by ensuring that they all exist in the newly inflated
        // view hierarchy
        List<Rotatable> rotatableChildren = new LinkedList<>();
        View childView;
        for (int childId : mRotatableChildIds) {
            // findViewById searches the whole subtree, so rotatable children may be nested at any
            // depth.
            childView = findViewById(childId);
            if ((childView != null) && (childView instanceof Rotatable)) {
                rotatableChildren.add((Rotatable)childView);
                continue;
            }

            // getResourceName may throw for unknown ids
            try {
                if (childView == null) {
                    Log.i(TAG, "Rotatable view not found in layout: id=" +
                                    getResources().getResourceName(childId));
                } else {
                    Log.i(TAG, "Attempted to use non-rotatable child id for rotation: " +
                                    childView + "; id=" +
                                    getResources().getResourceName(childId));
                }
            } catch (Resources.NotFoundException e) {
                Log.i(TAG, "Attempted child id not found: " + childId);
            }
        }
        // Rebuilt on each inflate and read-only afterwards, so rotation loops cannot change it.
        mRotatableChildren = Collections.unmodifiableList(rotatableChildren);
    }
}
