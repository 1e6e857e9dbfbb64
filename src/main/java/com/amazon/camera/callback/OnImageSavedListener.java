/*
 * An ImageSavedListener whose callbacks do nothing, so subclasses override only the notifications
 * they need.
 */
package com.amazon.camera.callback;

import android.net.Uri;

import com.amazon.camera.capture.ImageDescriptor;
import com.amazon.camera.capture.ImageSavedListener;

public class OnImageSavedListener implements ImageSavedListener
{
	@Override
	public void onImageSaved(final ImageDescriptor image, final Uri uri, final String path){}
	@Override
    public void onBurstSaveStart() { }
    @Override
    public void onBurstSaveComplete() { }
}
