/*
 * A flash toggle whose icon, and the frame around it, cycle the flash state on each tap and report
 * the new state to registered listeners. The cycle depends on the mode given to initialize: camera
 * mode goes off, auto, on, off, and video mode goes off, torch, off. The state is a plain string
 * that picks an icon from one map and a content description from another, both keyed by the same
 * names. setFlashControl changes the shown state silently; only onClick notifies listeners and
 * announces.
 */
package com.amazon.camera.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.amazon.camera.OnFlashPreferenceChangedListener;
import com.amazon.camera.common.R;
import com.amazon.camera.model.CameraModel;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class FlashIndicatorControlView extends FrameLayout implements View.OnClickListener, Rotatable {

    /**
     * The modes in which this indicator view can be used. Modes discerns what
     * action to take upon selecting a flash state.
     */
    public static final int MODE_CAMERA = 0;
    public static final int MODE_VIDEO = 1;
    
    protected static final String FLASH_MODE_AUTO       = "auto";
    protected static final String FLASH_MODE_ON         = "on";
    protected static final String FLASH_MODE_OFF        = "off";
    protected static final String FLASH_MODE_TORCH_ON   = "torch";
    protected static final String FLASH_MODE_TORCH_OFF  = "torch-off";

    /**
     * Every state that gets shown must be a key here, because updateImageView unboxes the lookup
     * into an int resource id.
     */
    private static final HashMap<String, Integer> FLASH_RESOURCE_MAP = new HashMap<String, Integer>();
    static {
        FLASH_RESOURCE_MAP.put(FLASH_MODE_ON, R.drawable.ic_flash_on_chrome);
        FLASH_RESOURCE_MAP.put(FLASH_MODE_OFF, R.drawable.ic_flash_off_chrome);
        FLASH_RESOURCE_MAP.put(FLASH_MODE_AUTO, R.drawable.ic_flash_auto_chrome);
        FLASH_RESOURCE_MAP.put(FLASH_MODE_TORCH_ON, R.drawable.ic_torch_on_nochrome);
        FLASH_RESOURCE_MAP.put(FLASH_MODE_TORCH_OFF, R.drawable.ic_torch_off_nochrome);
    }

    private static final HashMap<String, Integer> ACCESSIBILITY_RESOURCE_MAP = new HashMap<String, Integer>();
    static {
        ACCESSIBILITY_RESOURCE_MAP.put(FLASH_MODE_ON, R.string.accessibility_flash_on);
        ACCESSIBILITY_RESOURCE_MAP.put(FLASH_MODE_OFF, R.string.accessibility_flash_off);
        ACCESSIBILITY_RESOURCE_MAP.put(FLASH_MODE_AUTO, R.string.accessibility_flash_auto);
        ACCESSIBILITY_RESOURCE_MAP.put(FLASH_MODE_TORCH_ON, R.string.accessibility_flash_torch);
        // Torch-off shares the plain off description.
        ACCESSIBILITY_RESOURCE_MAP.put(FLASH_MODE_TORCH_OFF, R.string.accessibility_flash_off);
    }

    private ImageView mFlashIndicatorControlIcon;

    /**
     * Camera mode until initialize is called. Any value other than MODE_CAMERA uses the video
     * cycle in onClick, while the torch-off icon swap checks for MODE_VIDEO exactly.
     */
    private int mCurrentMode = MODE_CAMERA;

    private String mCurrentFlashState = FLASH_MODE_OFF;
    private boolean mSilenceAccessibility = false;

    /**
     * Copy-on-write so onClick iterates a snapshot; the contains check in addListener keeps each
     * listener registered at most once.
     */
    private final List<OnFlashPreferenceChangedListener> mListeners = new CopyOnWriteArrayList<OnFlashPreferenceChangedListener>();


    public FlashIndicatorControlView(Context context) {
        super(context);
    }

    public FlashIndicatorControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * This method initializes the current mode.
     * 
     * @param mode
     */
    public void initialize(int mode) {
        this.mCurrentMode = mode;
    }

    /**
     * This method is used to set current camera flash mode.
     * 
     */
    public void setFlashControl(String mode) {
        // Only the icon and description change; listeners are not notified and nothing is
        // announced.
        this.mCurrentFlashState = mode;
        updateImageView();
    }

    /**
     * This method shows or hides the flash indicator depending on whether the
     * camera supports flash.
     * 
     * @param camera
     */
    public void onCameraChanged(CameraModel camera) {
        // A null camera leaves visibility unchanged.
        if (camera == null) {
            return;
        }
        
        if (camera.supportsFlash()) {
            this.setVisibility(View.VISIBLE);
        } else {
            this.setVisibility(View.GONE);
        }
    }

    public void addListener(OnFlashPreferenceChangedListener listener)
    {
        if (!mListeners.contains(listener))
        {
            mListeners.add(listener);
        }
    }
    
    @Override
    protected void onFinishInflate() {
        // The icon must exist in the inflated layout, since several methods use it without a null
        // check. Taps on either the icon or this frame reach onClick.
        mFlashIndicatorControlIcon = (ImageView) this.findViewById(R.id.flash_indicator_control_icon);
        mFlashIndicatorControlIcon.setOnClickListener(this);
        this.setOnClickListener(this);
    }

    @Override
    public void setOrientation(int orientation, boolean animation) {
        if (mFlashIndicatorControlIcon != null
                && mFlashIndicatorControlIcon instanceof Rotatable) {
            ((Rotatable) mFlashIndicatorControlIcon).setOrientation(orientation, animation);
        }
    }

    @Override
    public void onClick(View v) {
        // Listeners run before the icon updates, so during their callback the view still shows the
        // previous icon.
        mCurrentFlashState = mCurrentMode == MODE_CAMERA ?
                    getNextPhotoFlashState() :
                    getNextVideoFlashState();

        for (OnFlashPreferenceChangedListener listener : mListeners)
        {
            listener.onFlashPreferenceChanged(mCurrentFlashState);
        }

        updateImageView();
        // When silenced, the change is neither announced nor written to the content description.
        if (!mSilenceAccessibility) {
            announceForAccessibility(getResources().getString(
                    ACCESSIBILITY_RESOURCE_MAP.get(mCurrentFlashState)));
        }
    }

    private String getNextPhotoFlashState() {
        // off becomes auto, auto becomes on, on becomes off; a torch state stays as it is.
        return mCurrentFlashState.equals(FLASH_MODE_OFF) ? FLASH_MODE_AUTO :
            mCurrentFlashState.equals(FLASH_MODE_AUTO) ? FLASH_MODE_ON :
            mCurrentFlashState.equals(FLASH_MODE_ON) ? FLASH_MODE_OFF :
            mCurrentFlashState;
    }

    private String getNextVideoFlashState() {
        // off becomes torch and torch becomes off; auto or on stays unchanged, so a photo state
        // carried into video mode does not cycle.
        return mCurrentFlashState.equals(FLASH_MODE_OFF) ? FLASH_MODE_TORCH_ON :
            mCurrentFlashState.equals(FLASH_MODE_TORCH_ON) ? FLASH_MODE_OFF :
            mCurrentFlashState;
    }

    @Override
    public void setEnabled(boolean enable) {
        super.setEnabled(enable);
        if (mFlashIndicatorControlIcon != null) {
            mFlashIndicatorControlIcon.setEnabled(enable);
        }
    }

    public void enableFilter(boolean enable) {
        if( mFlashIndicatorControlIcon instanceof RotateImageView) {
            ((RotateImageView)mFlashIndicatorControlIcon).enableFilter(enable);
        }
    }

    private void updateImageView() {
        if (mCurrentFlashState != null) {
            if (mCurrentMode == MODE_VIDEO && mCurrentFlashState.equals(FLASH_MODE_OFF)) {
                // In video mode the "off" state shows the torch-off icon
                mFlashIndicatorControlIcon.setImageResource(getFlashResourceMap().get(FLASH_MODE_TORCH_OFF));
            } else {
                mFlashIndicatorControlIcon.setImageResource(getFlashResourceMap().get(mCurrentFlashState));
            }
        }
        updateImageAccessibility();
    }

    private void updateImageAccessibility() {
        if (mCurrentFlashState != null && !mSilenceAccessibility) {
            mFlashIndicatorControlIcon.setContentDescription(getResources().getString(
                    ACCESSIBILITY_RESOURCE_MAP.get(mCurrentFlashState)));
        }
    }

    public void setSilenceAccessibility(boolean silence) {
        mSilenceAccessibility = silence;
        if (mSilenceAccessibility) {
            // A single non-breaking space replaces the state text while silenced; turning silence
            // off restores the description for the current state.
            mFlashIndicatorControlIcon.setContentDescription("\u00A0");
        } else {
            updateImageAccessibility();
        }
    }

    public String getCurrentFlashState() {
        return mCurrentFlashState;
    }

    @Override
    public void setFocusable(boolean focusable) {
        // Only the icon's focusability changes, not this frame's.
        mFlashIndicatorControlIcon.setFocusable(focusable);
    }

    protected Map<String, Integer> getFlashResourceMap() {
        // A read-only view of the shared map; subclasses can override it to supply other icons,
        // while descriptions still come from ACCESSIBILITY_RESOURCE_MAP.
        return Collections.unmodifiableMap(FLASH_RESOURCE_MAP);
    }
}
