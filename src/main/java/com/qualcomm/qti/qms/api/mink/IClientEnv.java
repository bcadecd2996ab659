/*
 * Defines a client-environment interface with four operations, and two adapters between it and the
 * generic invoke call. Proxy packs each call's arguments into input buffers and objects under that
 * operation's method ID, invokes the wrapped object, and copies the single output object into the
 * caller's array. MinkObject does the reverse: it decodes the method ID and buffers, calls the
 * wrapped IClientEnv implementation, and stores its result in oo[0]. Integers travel as
 * little-endian 4-byte values on both sides.
 */
package com.qualcomm.qti.qms.api.mink;

import com.qualcomm.qti.qms.api.mink.IMinkObject.InvokeException;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;

/**
 * The IClientEnv interface.
 */
public interface IClientEnv {
    /**
     * Invoke open.
     *
     * @param uid The uid of the client.
     * @param obj The output object.
     * @throws InvokeException
     */
    void open(int uid, IMinkObject[] obj) throws InvokeException;

    /**
     * Invoke registerLegacy.
     *
     * @param credentials Credentials.
     * @param clientEnv The output object.
     * @throws InvokeException
     */
    void registerLegacy(byte[] credentials, IMinkObject[] clientEnv) throws InvokeException;

    /**
     * Invoke register.
     *
     * @param credentials Credentials.
     * @param clientEnv The output object.
     * @throws InvokeException
     */
    void register(IMinkObject credentials, IMinkObject[] clientEnv) throws InvokeException;

    /**
     * Invoke registerWithWhitelist.
     *
     * @param credentials Credentials.
     * @param whitelist An array of uids.
     * @param clientEnv The output object.
     * @throws InvokeException
     */
    void registerWithWhitelist(IMinkObject credentials, int[] whitelist, IMinkObject[] clientEnv) throws InvokeException;

    /**
     * These are the method IDs, and Proxy passes the same numbers as the literals 0 to 3, so
     * changing one means changing the other too.
     */
    int IClientEnv_OP_open = 0;

    int IClientEnv_OP_registerLegacy = 1;

    int IClientEnv_OP_register = 2;

    int IClientEnv_OP_registerWithWhitelist = 3;

    class MinkObject extends JMinkObject {
        private IClientEnv mObj;

        public MinkObject(IClientEnv obj) {
            super();
            mObj = obj;
        }

        @Override
        public void retain() {
            super.retain();
        }

        @Override
        public void release() {
            super.release();
            // Once the last reference is released, the wrapped implementation is dropped, so
            // isNull reports true and later invoke calls throw ERROR_BADOBJ.
            if (this.mRefs.get() == 0) {
                this.mObj = null;
            }
        }

        public boolean isNull() {
            return this.mObj == null;
        }

        @Override
        @SuppressWarnings("unused")
        public void invoke(int methodID, byte[][] bi, int[] boSizes, byte[][] bo, IMinkObject[] oi, IMinkObject[] oo) throws InvokeException {
            if (this.mObj == null)
                throw new InvokeException(ERROR_BADOBJ);
            IMinkObject[] obj;
            switch (methodID) {
                case IClientEnv_OP_open:
                    // The uid buffer must be exactly 4 bytes; any other length returns without
                    // calling open and leaves oo[0] untouched.
                    if (bi[0].length != Integer.SIZE / Byte.SIZE)
                        return;
                    int uid = ByteBuffer.wrap(bi[0]).order(ByteOrder.LITTLE_ENDIAN).getInt();
                    obj = new IMinkObject[1];
                    mObj.open(uid, obj);
                    oo[0] = obj[0];
                    break;
                case IClientEnv_OP_registerLegacy:
                    // Wrapping and setting the byte order neither copy nor reorder bytes, so
                    // array() returns bi[0] itself as the credentials.
                    byte[] cred = ByteBuffer.wrap(bi[0]).order(ByteOrder.LITTLE_ENDIAN).array();
                    obj = new IMinkObject[1];
                    mObj.registerLegacy(cred, obj);
                    oo[0] = obj[0];
                    break;
                case IClientEnv_OP_register:
                    obj = new IMinkObject[1];
                    // The credentials object arrives as the first input object, not in a byte
                    // buffer.
                    mObj.register(oi[0], obj);
                    oo[0] = obj[0];
                    break;
                case IClientEnv_OP_registerWithWhitelist:
                    // An int view of a byte buffer has no backing array, so copy the values out
                    IntBuffer whitelistInts = ByteBuffer.wrap(bi[0]).order(ByteOrder.LITTLE_ENDIAN).asIntBuffer();
                    // For example, a 12-byte buffer yields three ints; the int view drops any
                    // trailing bytes that do not fill a whole int.
                    int[] whitelist = new int[whitelistInts.remaining()];
                    whitelistInts.get(whitelist);
                    obj = new IMinkObject[1];
                    mObj.registerWithWhitelist(oi[0], whitelist, obj);
                    oo[0] = obj[0];
                    break;
                // Unknown method IDs are rejected with ERROR_INVALID rather than ignored.
                default:
                    throw new InvokeException(ERROR_INVALID);
            }
        }
    }

    class Proxy extends MinkProxy implements IClientEnv {
        public Proxy(IMinkObject minkObj) {
            super(minkObj);
        }

        public void open(int uid, IMinkObject[] obj) throws InvokeException {
            byte[][] bi = new byte[1][];
            IMinkObject[] oo = new IMinkObject[1];
            // Writes uid as 4 little-endian bytes, the exact length MinkObject checks for on the
            // receiving side.
            bi[0] = ByteBuffer.allocate(Integer.SIZE / Byte.SIZE).order(ByteOrder.LITTLE_ENDIAN).putInt(uid).array(); // OP_open
            minkObject.invoke(0, bi, null, null, null, oo);
            // The output array is optional; passing null discards the returned object.
            if (obj != null)
                obj[0] = oo[0];
        }

        public void registerLegacy(byte[] credentials, IMinkObject[] clientEnv) throws InvokeException {
            byte[][] bi = new byte[1][];
            IMinkObject[] oo = new IMinkObject[1];
            bi[0] = credentials; // OP_registerLegacy
            minkObject.invoke(1, bi, null, null, null, oo);
            if (clientEnv != null)
                clientEnv[0] = oo[0];
        }

        public void register(IMinkObject credentials, IMinkObject[] clientEnv) throws InvokeException {
            IMinkObject[] oi = new IMinkObject[1];
            IMinkObject[] oo = new IMinkObject[1];
            oi[0] = credentials; // OP_register
            minkObject.invoke(2, null, null, null, oi, oo);
            if (clientEnv != null)
                clientEnv[0] = oo[0];
        }

        public void registerWithWhitelist(IMinkObject credentials, int[] whitelist, IMinkObject[] clientEnv) throws InvokeException {
            byte[][] bi = new byte[1][];
            IMinkObject[] oi = new IMinkObject[1];
            IMinkObject[] oo = new IMinkObject[1];
            oi[0] = credentials;
            // A null whitelist sends a null input buffer.
            if (whitelist != null) {
                // Each uid takes four bytes, so three uids give a 12-byte buffer.
                int count = whitelist.length * Integer.SIZE / Byte.SIZE;
                ByteBuffer whitelistBuffer = ByteBuffer.allocate(count).order(ByteOrder.LITTLE_ENDIAN);
                // The byte order is set before the int view is created, so the view writes
                // little-endian ints straight into whitelistBuffer's bytes and array() sees them.
                whitelistBuffer.asIntBuffer().put(whitelist);
                bi[0] = whitelistBuffer.array();
            }
            minkObject.invoke(3, bi, null, null, oi, oo); // OP_registerWithWhitelist
            if (clientEnv != null)
                clientEnv[0] = oo[0];
        }
    }
}
