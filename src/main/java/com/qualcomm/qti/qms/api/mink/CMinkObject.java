/*
 * Wraps a native object handle as an IMinkObject, passing null checks and invocations to native
 * methods and counting references on the Java side. The count starts at 1. release frees the
 * native handle when the count reaches zero, and finalization frees it only while references
 * remain, so a handle already freed through the count is not freed again at collection.
 */
package com.qualcomm.qti.qms.api.mink;

import java.util.concurrent.atomic.AtomicInteger;

public class CMinkObject implements IMinkObject {
    private long mNativePtr;
    private AtomicInteger mRefs;

    @Override
    public boolean isNull() {
        return nativeIsNull(mNativePtr);
    }

    private CMinkObject(long ptr) {
        mNativePtr = ptr;
        mRefs = new AtomicInteger(1);
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        if (mRefs.get() > 0) {
            nativeRelease(mNativePtr);
        }
    }

    @Override
    public void retain() {
        mRefs.incrementAndGet();
    }

    @Override
    public void release() {
        // Only the change to exactly zero frees the handle; further release calls push the count
        // below zero without freeing it again.
        if (mRefs.decrementAndGet() == 0) {
            nativeRelease(mNativePtr);
        }
    }

    @Override
    public void invoke(int methodID, byte[][] bi, int[] boSizes, byte[][] bo, IMinkObject[] oi, IMinkObject[] oo)
            throws InvokeException {
        nativeInvoke(mNativePtr, methodID, bi, boSizes, bo, oi, oo);
    }

    public long getNativePtr() {
        return mNativePtr;
    }

    private native boolean nativeIsNull(long nativePtr);
    private native void nativeRelease(long nativePtr);
    private native void nativeInvoke(long nativePtr, int methodID, byte[][] bi, int[] boSizes, byte[][] bo,
                                     IMinkObject[] oi, IMinkObject[] oo) throws InvokeException;
}
