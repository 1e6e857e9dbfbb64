/*
 * Creates a new SecureSession for the given activity on every request, with nothing cached between
 * calls.
 */
package com.amazon.camera;

import android.app.Activity;

import com.amazon.camera.securesession.ISecureSessionFactory;
import com.amazon.camera.securesession.SecureSession;

public class StockSecureSessionFactory implements ISecureSessionFactory {

    @Override
    public SecureSession getSecureSession(Activity activity) {
        return new SecureSession(activity);
    }
}
