package com.ixtator.identifies.data;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.CountDownLatch;

/**
 * A thread that runs its own Looper. start() returns only after run() has created the Handler, so
 * the post methods can be used right after start().
 */
public class EventHandlerThread extends Thread {
    
    private Handler mHandler;
    private final String mName;
    private final CountDownLatch mReadyLatch;

    public EventHandlerThread(final String name) {
        mName = name;
        mReadyLatch = new CountDownLatch(1);
    }

    @Override
    public void start() {
        super.start();
        try {
            // Blocks the calling thread until run() has created the handler. Interruption is
            // turned into an IllegalStateException rather than returning with a null handler.
            awaitReady();
        } catch (InterruptedException e) {
            throw new IllegalStateException("Could not start event handler thread for " + mName);
        }
    }

    @Override
    public void run() {
        setName(mName + " Thread");
        Looper.prepare();
        mHandler = new Handler();
        // Counts down only after mHandler is assigned, so a thread released by awaitReady() sees a
        // non-null handler.
        mReadyLatch.countDown();
        // enter an infinite loop
        Looper.loop();
    }

    /**
     * Returns the handler associated with this thread.
     */
    public Handler getHandler() {
        return mHandler;
    }

    /**
     * Wait for the thread to start.
     * @throws InterruptedException
     */
    public void awaitReady() throws InterruptedException {
        mReadyLatch.await();
    }

    /**
     * Shutdown the thread.
     */
    public void shutdown() {
        // Looper.quit() ends the loop without running messages still in the queue.
        mHandler.getLooper().quit();
    }

    /**
     * Run the specified runnable in this thread.
     * 
     * @param r the runnable whose run method is to be executed in this thread
     */
    public void runRunnable(final Runnable r) {
        mHandler.post(r);
    }

    /**
     * Run the specified runnable in this thread and wait till it executes.
     * 
     * @param r the runnable whose run method is to be executed in this thread
     */
    public void runRunnableAndWaitToExecute(final Runnable r) {
        // Must not be called from this thread itself: the posted runnable could never run while
        // the caller waits, so the latch would never count down.
        final CountDownLatch executeCompleteLatch = new CountDownLatch(1);
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                r.run();
                executeCompleteLatch.countDown();
            }
        });
        try {
            executeCompleteLatch.await();
        } catch (InterruptedException e) {
            throw new IllegalStateException("Could not complete executing the runnable on: " + mName);
        }
    }

    /**
     * Run the specified runnable at the front of the queue of this thread.
     * 
     * @param r the runnable whose run method is to be executed in this thread
     */
    public void runRunnableAtFront(final Runnable r) {
        mHandler.postAtFrontOfQueue(r);
    }

}
