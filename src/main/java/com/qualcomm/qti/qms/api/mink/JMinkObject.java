/*
 * Base class for objects implemented in Java that native code can call into: the constructor
 * obtains a native handle, and subclasses supply isNull and invoke. A reference count starting at
 * 1 decides when the handle is freed, either by the release that brings it to zero or at
 * finalization if references remain.
 */
package com.qualcomm.qti.qms.api.mink;

import java.util.concurrent.atomic.AtomicInteger;

public abstract class JMinkObject implements IMinkObject {
    private long mNativePtr = 0;
    protected AtomicInteger mRefs;

    public JMinkObject() {
        mNativePtr = nativeInit();
        mRefs = new AtomicInteger(1);
    }

    private native long nativeInit();
    private native void nativeRelease(long nativePtr);

    @Override
    public void retain() {
        mRefs.incrementAndGet();
    }

    @Override
    public void release() {
        if (mRefs.decrementAndGet() == 0) {
            nativeRelease(mNativePtr);
        }
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        if (mRefs.get() > 0) {
            nativeRelease(mNativePtr);
        }
    }

    // Invokes this object and returns the error code instead of throwing.
    private int invokeImpl(int methodID, byte[][] bi, int[] boSizes, byte[][] bo, IMinkObject[] oi, IMinkObject[] oo) {
        // Only InvokeException is caught; any other exception thrown by a subclass's invoke still
        // propagates.
        try {
            invoke(methodID, bi, boSizes, bo, oi, oo);
        } catch (InvokeException e) {
            return e.getError();
        }

        return OK;
    }

    public long getNativePtr() {
        return mNativePtr;
    }

    @Override
    public abstract boolean isNull();

    @Override
    public abstract void invoke(int methodID, byte[][] bi, int[] boSizes, byte[][] bo, IMinkObject[] oi,
                       IMinkObject[] oo) throws InvokeException;
}
