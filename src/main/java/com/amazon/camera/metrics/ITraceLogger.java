/*
 * Declares trace logging: getTraceId turns a name into an id, and the l overloads log that id with
 * up to four ints and an optional comment. NoOpLogger returns id 0 and ignores every call.
 */
package com.amazon.camera.metrics;

/**
 * An interface for logging trace events.
 */
public interface ITraceLogger {
    public class NoOpLogger implements ITraceLogger {

        @Override
        public int getTraceId(String traceName) {
            return 0;
        }

        @Override
        public void l(int traceId, int data0, int data1, int data2, int data3, String comments) {
        }

        @Override
        public void l(int traceId) {
        }

        @Override
        public void l(int traceId, int data0, int data1, int data2, int data3) {
        }

    }

    int getTraceId(String traceName);

    void l(int traceId, int data0, int data1, int data2, int data3, String comments);

    void l(int traceId);

    void l(int traceId, int data0, int data1, int data2, int data3);

}
