/*
 * Factory that gives each activity the tablet SecureSession variant.
 */
package com.amazon.camera.securesession;

import android.app.Activity;

public class TabletSecureSessionFactory implements ISecureSessionFactory {

    @Override
    public SecureSession getSecureSession(Activity activity) {
        return new TabletSecureSession(activity);
    }

}
