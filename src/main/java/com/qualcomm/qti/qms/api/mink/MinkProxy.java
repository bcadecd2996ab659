package com.qualcomm.qti.qms.api.mink;

/**
 * Base of the caller-side proxies (IClientEnv.Proxy, IPFM.Proxy): holds the remote object that
 * the subclasses invoke, and passes reference counting through to it.
 */
public class MinkProxy implements IMinkObject.IMinkInterface {
    protected IMinkObject minkObject;

    public MinkProxy(IMinkObject minkObject) {
        this.minkObject = minkObject;
    }

    @Override
    public IMinkObject asIMinkObject() {
        return minkObject;
    }

    @Override
    public void retain() {
        if (minkObject != null) {
            minkObject.retain();
        }
    }

    /**
     * Releases one reference to the wrapped object. A proxy built on a null object (an open that
     * produced no output) does nothing.
     */
    @Override
    public void release() {
        if (minkObject != null) {
            minkObject.release();
        }
    }
}
