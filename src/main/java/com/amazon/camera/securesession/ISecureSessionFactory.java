/*
 * Creates the SecureSession variant used for a given activity.
 */
package com.amazon.camera.securesession;

import android.app.Activity;

public interface ISecureSessionFactory {
    SecureSession getSecureSession(Activity activity);
}
