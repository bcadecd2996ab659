package com.qualcomm.qti.qms.api.mink;

import android.util.AndroidException;

/**
 * A reference-counted handle; each retain must be matched by one release.
 */
public interface IMinkObject {
    /**
     * Retain the reference to this object.
     */
    void retain();

    /**
     * Release the reference to this object.
     * If the reference count is 0, the object will be destroyed.
     */
    void release();

    /**
     * Check if this object is null or not.
     *
     * @return true if the object is null, false otherwise.
     */
    boolean isNull();

    /**
     * Carries one of the error codes below; getMessage shows it as a signed decimal int.
     */
    class InvokeException extends AndroidException {
        private int mErr;

        public InvokeException(int err) {
            super();
            mErr = err;
        }

        public int getError() {
            return mErr;
        }

        @Override
        public String getMessage() {
            return getClass().getSimpleName() + ", err=" + mErr;
        }
    }

    /**
     * Invoke a remote method.
     *
     * @param methodID The ID of the method.
     * @param bi Array of input buffers.
     * @param boSizes Size of each output buffer.
     * @param bo Array of output buffers.
     * @param oi Array of input objects.
     * @param oo Array of output objects.
     * @throws InvokeException If the invocation fails.
     */
    void invoke(int methodID, byte[][] bi, int[] boSizes, byte[][] bo, IMinkObject[] oi,
                IMinkObject[] oo) throws InvokeException;

    final static int ERROR = 0x01;

    final static int ERROR_INVALID = 0x02;

    final static int ERROR_USERBASE = 0x0A;

    final static int OK = 0x00;

    /**
     * From ERROR_REMOTE to ERROR_DEFUNCT the codes are negative as ints, from -98 up to -90,
     * unlike OK, ERROR, ERROR_INVALID and ERROR_USERBASE.
     */
    final static int ERROR_REMOTE = 0xFFFFFF9E;

    final static int ERROR_KMEM = 0xFFFFFF9F;

    final static int ERROR_UNAVAIL = 0xFFFFFFA0;

    final static int ERROR_MAXDATA = 0xFFFFFFA1;

    final static int ERROR_MAXARGS = 0xFFFFFFA2;

    final static int ERROR_NOSLOTS = 0xFFFFFFA3;

    final static int ERROR_BADOBJ = 0xFFFFFFA4;

    final static int ERROR_ABORT = 0xFFFFFFA5;

    final static int ERROR_DEFUNCT = 0xFFFFFFA6;

    interface IMinkInterface {
        IMinkObject asIMinkObject();
        void retain();
        void release();
    }
}
