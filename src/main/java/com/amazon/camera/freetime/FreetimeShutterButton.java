/*
 * Shutter button that swaps its image on a mode change instead of animating it: the photo drawable
 * for CAMERA and the video drawable for VIDEO.
 */
package com.amazon.camera.freetime;

import android.content.Context;
import android.util.AttributeSet;

import com.amazon.camera.R;
import com.amazon.camera.ShutterButton;
import com.amazon.camera.activity.Mode;

/**
 * Shutter button that switches its image between the photo and video modes.
 */
public class FreetimeShutterButton extends ShutterButton {

    public FreetimeShutterButton( Context context ) {
        super( context );
    }

    public FreetimeShutterButton( Context context, AttributeSet attrs ) {
        super( context, attrs );
    }

    @Override
    public void animateModeChange( Mode previousMode, Mode newMode ) {
        // previousMode is not read, and any other mode, such as UNIFIEDCAMERA, leaves the current
        // image as it was.
        if ( Mode.CAMERA.equals( newMode ) ) {
            setImageResource( R.drawable.btn_shutter_kft );
        } else if ( Mode.VIDEO.equals( newMode ) ) {
            setImageResource( R.drawable.btn_shutter_video_kft );
        }
    }
}
