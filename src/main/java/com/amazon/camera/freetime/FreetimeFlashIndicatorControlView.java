/*
 * Flash indicator view that shows kft drawables, chosen from a static table that maps flash-mode
 * strings to drawable ids.
 */
package com.amazon.camera.freetime;

import android.content.Context;
import android.hardware.Camera.Parameters;
import android.util.AttributeSet;

import com.amazon.camera.R;
import com.amazon.camera.ui.FlashIndicatorControlView;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class FreetimeFlashIndicatorControlView extends FlashIndicatorControlView {
    /**
     * Filled once in the static block and never changed afterwards; callers only ever get a
     * read-only view of it.
     */
    private static final HashMap<String, Integer> KFT_FLASH_RESOURCE_MAP;

    static {
        KFT_FLASH_RESOURCE_MAP = new HashMap<>();
        KFT_FLASH_RESOURCE_MAP.put(Parameters.FLASH_MODE_ON, R.drawable.ic_flash_on_chrome_kft);
        KFT_FLASH_RESOURCE_MAP.put(Parameters.FLASH_MODE_OFF, R.drawable.ic_flash_off_chrome_kft);
        KFT_FLASH_RESOURCE_MAP.put(Parameters.FLASH_MODE_AUTO, R.drawable.ic_flash_auto_chrome_kft);
        KFT_FLASH_RESOURCE_MAP.put(Parameters.FLASH_MODE_TORCH, R.drawable.ic_torch_on_nochrome_kft);
        // This key is not a Parameters constant: FLASH_MODE_TORCH followed by "-off" picks the
        // image for torch turned off.
        KFT_FLASH_RESOURCE_MAP.put(Parameters.FLASH_MODE_TORCH + "-off", R.drawable.ic_torch_off_nochrome_kft);
    }

    public FreetimeFlashIndicatorControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected Map<String, Integer> getFlashResourceMap() {
        // Each call wraps the shared map in a new read-only view, so callers cannot change the
        // static table; modes missing from the table simply have no entry.
        return Collections.unmodifiableMap(KFT_FLASH_RESOURCE_MAP);
    }
}
