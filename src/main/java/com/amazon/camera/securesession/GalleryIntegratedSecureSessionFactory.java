/*
 * Factory that gives each activity a plain SecureSession with its default lock-screen behaviour.
 */
package com.amazon.camera.securesession;

import android.app.Activity;

public class GalleryIntegratedSecureSessionFactory implements ISecureSessionFactory {

    @Override
    public SecureSession getSecureSession(Activity activity) {
        return new SecureSession(activity);
    }

}
