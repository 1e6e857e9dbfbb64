package com.amazon.camera.utils;

import android.os.ConditionVariable;

/**
 * A ConditionVariable that can rethrow an exception.
 *
 */
public class RethrowingConditionVariable extends ConditionVariable {
    /**
     * Set by rethrow and cleared by close; always accessed under this object's lock.
     */
    private Throwable mException;

    @Override
    public void close() {
        synchronized (this) {
            // After close, a later block no longer throws an exception from an earlier rethrow.
            mException = null;
            super.close();
        }
    }

    @Override
    public void block() {
        Throwable exception;
        synchronized (this) {
            super.block();
            exception = mException;
        }

        // Until close is called, every block after a rethrow throws, wrapping the original as the
        // cause.
        if (exception != null) {
            throw new RuntimeException(exception);
        }
    }

    /**
     * Opens the condition variable.
     *
     * @param exception Exception to be thrown from block().
     */
    public void rethrow(final Throwable exception) {
        synchronized (this) {
            mException = exception;
            open();
        }
    }
}
