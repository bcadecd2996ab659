/*
 * Defines a binder callback interface that carries twelve one-way response calls, each opening
 * with an int token, plus blocking queries for the interface version and hash. A sender turns an
 * IBinder into this interface through Stub.asInterface. For a remote binder it gets a Proxy, which
 * writes the interface token and the arguments into a Parcel and sends them under a fixed
 * transaction code. The receiver subclasses Stub, whose onTransact checks the token, reads the
 * arguments back in the same order and calls the subclass's method. Default is a no-op
 * implementation, and Proxy caches the version and hash after the first successful query.
 */
package vendor.qti.hardware.embmssl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Each response method is void and, through Proxy, sent one-way, so a caller learns nothing about
 * how the receiver handled it. Results travel only as the method's own arguments.
 */
public interface IEmbmsResponse extends IInterface {
    /**
     * The replace call turns every '$' into '.', giving the dotted name. Proxy writes that name as
     * the interface token, attachInterface registers it, and onTransact enforces it, so all three
     * must see the same string.
     */
    public static final String DESCRIPTOR = "vendor$qti$hardware$embmssl$IEmbmsResponse".replace('$', '.');
    /**
     * A fixed string constant. The Proxy never compares anything against it; it only caches
     * whatever string the remote getInterfaceHash returns.
     */
    public static final String HASH = "83a5bf40dc42b282170c4d2049e1e0bb114e3df6";
    /**
     * Stub does not implement getInterfaceVersion itself. A concrete subclass decides what the
     * version transaction answers, and this constant is available for it to return.
     */
    public static final int VERSION = 2;

    /**
     * The token is the first argument of every response method here. Proxy marshals it first and
     * onTransact unmarshals it first, passing it through unchanged.
     */
    void embmsslActivateTmgiResp(int token, int activateTmgiResp, long tmgi) throws RemoteException;

    void embmsslCheckInstalledLicenseResp(int token, boolean result, int errorCode) throws RemoteException;

    void embmsslConfigEmbmsSigInfoResp(int token, int configSigInfoResp) throws RemoteException;

    void embmsslDeactivateTmgiResp(int token, int deactivateTmgiResp, long tmgi) throws RemoteException;

    void embmsslDisableResp(int token, int disableResp) throws RemoteException;

    void embmsslEnableResp(int token, int enableResp, String interfaceName, int interfaceIndex) throws RemoteException;

    void embmsslGetActiveLogPacketIDsResp(int token, int respCode, int[] activeLogPacketIdList) throws RemoteException;

    void embmsslGetPLMNListResp(int token, int respCode, String[] mccList, String[] mncList) throws RemoteException;

    void embmsslGetSignalStrengthResp(int token, int respCode, int[] mbsfnAreaIdList, float[] snrList, float[] excessSnrList, int[] numberOfTmgiPerMbsfnList, long[] activeTmgiList) throws RemoteException;

    void embmsslGetTuneawayInfoResp(int token, int txId, EmbmsTuneawayDataInfo[] tuneawayInfo) throws RemoteException;

    void embmsslTimeResp(int token, int respCode, long timeMseconds, boolean additionalInfo, boolean dayLightSaving, int leapSeconds, int localTimeOffset) throws RemoteException;

    void embmsslUpdateEmbmsSigReportResp(int token, int updateEmbmsSigReportResp) throws RemoteException;

    String getInterfaceHash() throws RemoteException;

    int getInterfaceVersion() throws RemoteException;

    /**
     * A do-nothing implementation: every response call is silently dropped. Because asBinder
     * returns null, an instance has no binder of its own, so it cannot be handed to another
     * process through a Parcel.
     */
    public static class Default implements IEmbmsResponse {
        public void embmsslActivateTmgiResp(int token, int activateTmgiResp, long tmgi) throws RemoteException {
        }

        public void embmsslDeactivateTmgiResp(int token, int deactivateTmgiResp, long tmgi) throws RemoteException {
        }

        public void embmsslDisableResp(int token, int disableResp) throws RemoteException {
        }

        public void embmsslEnableResp(int token, int enableResp, String interfaceName, int interfaceIndex) throws RemoteException {
        }

        public void embmsslGetActiveLogPacketIDsResp(int token, int respCode, int[] activeLogPacketIdList) throws RemoteException {
        }

        public void embmsslGetPLMNListResp(int token, int respCode, String[] mcc_list, String[] mnc_list) throws RemoteException {
        }

        public void embmsslGetSignalStrengthResp(int token, int respCode, int[] MBSFNAreaIDList, float[] SNRList, float[] excessSNRList, int[] numberOfTMGIPerMBSFN_List, long[] activeTmgiList) throws RemoteException {
        }

        public void embmsslGetTuneawayInfoResp(int token, int txId, EmbmsTuneawayDataInfo[] tuneawayInfo) throws RemoteException {
        }

        public void embmsslTimeResp(int token, int respCode, long timeMseconds, boolean additionalInfo, boolean dayLightSaving, int leapSeconds, int localTimeOffset) throws RemoteException {
        }

        public void embmsslConfigEmbmsSigInfoResp(int token, int configSigInfoResp) throws RemoteException {
        }

        public void embmsslUpdateEmbmsSigReportResp(int token, int updateEmbmsSigReportResp) throws RemoteException {
        }

        public void embmsslCheckInstalledLicenseResp(int token, boolean result, int error_code) throws RemoteException {
        }

        /**
         * Reports version 0 and makes no remote call, unlike Proxy.getInterfaceVersion.
         */
        public int getInterfaceVersion() {
            return 0;
        }

        public String getInterfaceHash() {
            return "";
        }

        public IBinder asBinder() {
            return null;
        }
    }

    /**
     * The receiving half of the interface. A subclass supplies the response methods plus
     * getInterfaceVersion and getInterfaceHash, and incoming transactions reach them through
     * onTransact. Because the class extends Binder, an instance is itself the object that remote
     * callers transact against.
     */
    public static abstract class Stub extends Binder implements IEmbmsResponse {
        /**
         * Transaction codes form the wire contract. Proxy sends a method under its code and
         * onTransact dispatches on the same code, so renumbering any entry makes old and new peers
         * call the wrong method. The codes do not follow declaration order; for example,
         * CheckInstalledLicense is 12 while ConfigEmbmsSigInfo is 10.
         */
        static final int TRANSACTION_embmsslActivateTmgiResp = 1;
        static final int TRANSACTION_embmsslCheckInstalledLicenseResp = 12;
        static final int TRANSACTION_embmsslConfigEmbmsSigInfoResp = 10;
        static final int TRANSACTION_embmsslDeactivateTmgiResp = 2;
        static final int TRANSACTION_embmsslDisableResp = 3;
        static final int TRANSACTION_embmsslEnableResp = 4;
        static final int TRANSACTION_embmsslGetActiveLogPacketIDsResp = 5;
        static final int TRANSACTION_embmsslGetPLMNListResp = 6;
        static final int TRANSACTION_embmsslGetSignalStrengthResp = 7;
        static final int TRANSACTION_embmsslGetTuneawayInfoResp = 8;
        static final int TRANSACTION_embmsslTimeResp = 9;
        static final int TRANSACTION_embmsslUpdateEmbmsSigReportResp = 11;
        /**
         * The version and hash queries use the two highest codes, 16777215 and 16777214, well
         * apart from the response codes 1 through 12. That keeps the two groups from colliding as
         * response methods are added.
         */
        static final int TRANSACTION_getInterfaceHash = 16777214;
        static final int TRANSACTION_getInterfaceVersion = 16777215;

        private static class Proxy implements IEmbmsResponse {
            /**
             * -1 is the "not fetched yet" marker. If the remote side ever reports -1 itself, the
             * value is never treated as cached, and every call queries again.
             */
            private int mCachedVersion = -1;
            /**
             * The string "-1" plays the same "not fetched yet" role for the hash.
             */
            private String mCachedHash = "-1";
            /**
             * The remote binder every call is sent to; asBinder returns it, so the Proxy and its
             * binder stay paired.
             */
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return IEmbmsResponse.DESCRIPTOR;
            }

            /**
             * The pattern shared by all response calls: take a Parcel, write the descriptor token,
             * write each argument in declaration order, transact one-way, and always recycle. Here
             * two ints and a long are written, so onTransact must read exactly two readInt calls
             * and one readLong, in that order.
             */
            public void embmsslActivateTmgiResp(int token, int activateTmgiResp, long tmgi) throws RemoteException {
                Parcel _data = Parcel.obtain(asBinder());
                try {
                    // Without this token, onTransact's enforceInterface on the receiving side
                    // throws before any argument is read.
                    _data.writeInterfaceToken(IEmbmsResponse.DESCRIPTOR);
                    _data.writeInt(token);
                    _data.writeInt(activateTmgiResp);
                    _data.writeLong(tmgi);
                    // A one-way call with a null reply: the caller does not wait, and nothing
                    // the receiver throws comes back here. Only a false result from
                    // transact raises the exception.
                    if (!this.mRemote.transact(Stub.TRANSACTION_embmsslActivateTmgiResp, _data, null, IBinder.FLAG_ONEWAY)) {
                        throw new RemoteException("Method embmsslActivateTmgiResp is unimplemented.");
                    }
                } finally {
                    // Recycling in finally returns the Parcel to the pool even when transact or a
                    // write throws. The Parcel must not be touched after this.
                    _data.recycle();
                }
            }

            /**
             * Same layout as the activate call (int, int, long), but sent under code 2, so the
             * receiver tells the two apart only by the code.
             */
            public void embmsslDeactivateTmgiResp(int token, int deactivateTmgiResp, long tmgi) throws RemoteException {
                Parcel _data = Parcel.obtain(asBinder());
                try {
                    _data.writeInterfaceToken(IEmbmsResponse.DESCRIPTOR);
                    _data.writeInt(token);
                    _data.writeInt(deactivateTmgiResp);
                    _data.writeLong(tmgi);
                    if (!this.mRemote.transact(Stub.TRANSACTION_embmsslDeactivateTmgiResp, _data, null, IBinder.FLAG_ONEWAY)) {
                        throw new RemoteException("Method embmsslDeactivateTmgiResp is unimplemented.");
                    }
                } finally {
                    _data.recycle();
                }
            }

            /**
             * The smallest payload: just the token and one int result after the interface token.
             */
            public void embmsslDisableResp(int token, int disableResp) throws RemoteException {
                Parcel _data = Parcel.obtain(asBinder());
                try {
                    _data.writeInterfaceToken(IEmbmsResponse.DESCRIPTOR);
                    _data.writeInt(token);
                    _data.writeInt(disableResp);
                    if (!this.mRemote.transact(Stub.TRANSACTION_embmsslDisableResp, _data, null, IBinder.FLAG_ONEWAY)) {
                        throw new RemoteException("Method embmsslDisableResp is unimplemented.");
                    }
                } finally {
                    _data.recycle();
                }
            }

            /**
             * The String sits between two ints, so the receiver's readString must come third.
             * Reading it in any other position would shift every later field.
             */
            public void embmsslEnableResp(int token, int enableResp, String interfaceName, int interfaceIndex) throws RemoteException {
                Parcel _data = Parcel.obtain(asBinder());
                try {
                    _data.writeInterfaceToken(IEmbmsResponse.DESCRIPTOR);
                    _data.writeInt(token);
                    _data.writeInt(enableResp);
                    // writeString accepts null, and readString on the other side gives null back,
                    // so a missing interface name survives the trip.
                    _data.writeString(interfaceName);
                    _data.writeInt(interfaceIndex);
                    if (!this.mRemote.transact(Stub.TRANSACTION_embmsslEnableResp, _data, null, IBinder.FLAG_ONEWAY)) {
                        throw new RemoteException("Method embmsslEnableResp is unimplemented.");
                    }
                } finally {
                    _data.recycle();
                }
            }

            /**
             * writeIntArray records the length before the elements. A null array is written with
             * length -1, which createIntArray turns back into null, so the receiver can get either
             * null or an empty array.
             */
            public void embmsslGetActiveLogPacketIDsResp(int token, int respCode, int[] activeLogPacketIdList) throws RemoteException {
                Parcel _data = Parcel.obtain(asBinder());
                try {
                    _data.writeInterfaceToken(IEmbmsResponse.DESCRIPTOR);
                    _data.writeInt(token);
                    _data.writeInt(respCode);
                    _data.writeIntArray(activeLogPacketIdList);
                    if (!this.mRemote.transact(Stub.TRANSACTION_embmsslGetActiveLogPacketIDsResp, _data, null, IBinder.FLAG_ONEWAY)) {
                        throw new RemoteException("Method embmsslGetActiveLogPacketIDsResp is unimplemented.");
                    }
                } finally {
                    _data.recycle();
                }
            }

            /**
             * The two string arrays are written independently, each with its own length. Nothing
             * here checks that the MCC and MNC lists have the same size.
             */
            public void embmsslGetPLMNListResp(int token, int respCode, String[] mcc_list, String[] mnc_list) throws RemoteException {
                Parcel _data = Parcel.obtain(asBinder());
                try {
                    _data.writeInterfaceToken(IEmbmsResponse.DESCRIPTOR);
                    _data.writeInt(token);
                    _data.writeInt(respCode);
                    _data.writeStringArray(mcc_list);
                    _data.writeStringArray(mnc_list);
                    if (!this.mRemote.transact(Stub.TRANSACTION_embmsslGetPLMNListResp, _data, null, IBinder.FLAG_ONEWAY)) {
                        throw new RemoteException("Method embmsslGetPLMNListResp is unimplemented.");
                    }
                } finally {
                    _data.recycle();
                }
            }

            /**
             * Five arrays are written back to back, each prefixed with its own length. For
             * example, with area IDs {1, 2} and one active TMGI, the first int array carries 2
             * elements and the long array 1. Nothing here requires the per-area lists to have
             * matching lengths.
             */
            public void embmsslGetSignalStrengthResp(int token, int respCode, int[] MBSFNAreaIDList, float[] SNRList, float[] excessSNRList, int[] numberOfTMGIPerMBSFN_List, long[] activeTmgiList) throws RemoteException {
                Parcel _data = Parcel.obtain(asBinder());
                try {
                    _data.writeInterfaceToken(IEmbmsResponse.DESCRIPTOR);
                    _data.writeInt(token);
                    _data.writeInt(respCode);
                    _data.writeIntArray(MBSFNAreaIDList);
                    _data.writeFloatArray(SNRList);
                    _data.writeFloatArray(excessSNRList);
                    _data.writeIntArray(numberOfTMGIPerMBSFN_List);
                    _data.writeLongArray(activeTmgiList);
                    if (!this.mRemote.transact(Stub.TRANSACTION_embmsslGetSignalStrengthResp, _data, null, IBinder.FLAG_ONEWAY)) {
                        throw new RemoteException("Method embmsslGetSignalStrengthResp is unimplemented.");
                    }
                } finally {
                    _data.recycle();
                }
            }

            /**
             * writeTypedArray writes the length, then each element through its own writeToParcel.
             * Flag 0 means the elements are written as plain arguments, with no return-value
             * marshalling. The receiver rebuilds them with EmbmsTuneawayDataInfo.CREATOR.
             */
            public void embmsslGetTuneawayInfoResp(int token, int txId, EmbmsTuneawayDataInfo[] tuneawayInfo) throws RemoteException {
                Parcel _data = Parcel.obtain(asBinder());
                try {
                    _data.writeInterfaceToken(IEmbmsResponse.DESCRIPTOR);
                    _data.writeInt(token);
                    _data.writeInt(txId);
                    _data.writeTypedArray(tuneawayInfo, 0);
                    if (!this.mRemote.transact(Stub.TRANSACTION_embmsslGetTuneawayInfoResp, _data, null, IBinder.FLAG_ONEWAY)) {
                        throw new RemoteException("Method embmsslGetTuneawayInfoResp is unimplemented.");
                    }
                } finally {
                    _data.recycle();
                }
            }

            /**
             * Seven fields in a fixed order: int, int, long, two booleans, int, int. onTransact
             * reads them back in this same order.
             */
            public void embmsslTimeResp(int token, int respCode, long timeMseconds, boolean additionalInfo, boolean dayLightSaving, int leapSeconds, int localTimeOffset) throws RemoteException {
                Parcel _data = Parcel.obtain(asBinder());
                try {
                    _data.writeInterfaceToken(IEmbmsResponse.DESCRIPTOR);
                    _data.writeInt(token);
                    _data.writeInt(respCode);
                    _data.writeLong(timeMseconds);
                    // The two booleans are separate fields, and swapping their order here without
                    // also swapping the reads would exchange the additional-info and
                    // daylight-saving flags.
                    _data.writeBoolean(additionalInfo);
                    _data.writeBoolean(dayLightSaving);
                    _data.writeInt(leapSeconds);
                    _data.writeInt(localTimeOffset);
                    if (!this.mRemote.transact(Stub.TRANSACTION_embmsslTimeResp, _data, null, IBinder.FLAG_ONEWAY)) {
                        throw new RemoteException("Method embmsslTimeResp is unimplemented.");
                    }
                } finally {
                    _data.recycle();
                }
            }

            public void embmsslConfigEmbmsSigInfoResp(int token, int configSigInfoResp) throws RemoteException {
                Parcel _data = Parcel.obtain(asBinder());
                try {
                    _data.writeInterfaceToken(IEmbmsResponse.DESCRIPTOR);
                    _data.writeInt(token);
                    _data.writeInt(configSigInfoResp);
                    if (!this.mRemote.transact(Stub.TRANSACTION_embmsslConfigEmbmsSigInfoResp, _data, null, IBinder.FLAG_ONEWAY)) {
                        throw new RemoteException("Method embmsslConfigEmbmsSigInfoResp is unimplemented.");
                    }
                } finally {
                    _data.recycle();
                }
            }

            public void embmsslUpdateEmbmsSigReportResp(int token, int updateEmbmsSigReportResp) throws RemoteException {
                Parcel _data = Parcel.obtain(asBinder());
                try {
                    _data.writeInterfaceToken(IEmbmsResponse.DESCRIPTOR);
                    _data.writeInt(token);
                    _data.writeInt(updateEmbmsSigReportResp);
                    if (!this.mRemote.transact(Stub.TRANSACTION_embmsslUpdateEmbmsSigReportResp, _data, null, IBinder.FLAG_ONEWAY)) {
                        throw new RemoteException("Method embmsslUpdateEmbmsSigReportResp is unimplemented.");
                    }
                } finally {
                    _data.recycle();
                }
            }

            /**
             * Uses literal 12 and 1 where the other calls name their constants. These equal
             * TRANSACTION_embmsslCheckInstalledLicenseResp and IBinder.FLAG_ONEWAY, so this is
             * also a one-way call under code 12.
             */
            public void embmsslCheckInstalledLicenseResp(int token, boolean result, int error_code) throws RemoteException {
                Parcel _data = Parcel.obtain(asBinder());
                try {
                    _data.writeInterfaceToken(IEmbmsResponse.DESCRIPTOR);
                    _data.writeInt(token);
                    _data.writeBoolean(result);
                    _data.writeInt(error_code);
                    // The boolean is written between two ints, matching the readInt, readBoolean,
                    // readInt sequence under case 12 in onTransact.
                    if (!this.mRemote.transact(12, _data, null, 1)) {
                        throw new RemoteException("Method embmsslCheckInstalledLicenseResp is unimplemented.");
                    }
                } finally {
                    _data.recycle();
                }
            }

            /**
             * Lazily fetches the version with a blocking call (flags 0) the first time a valid
             * value is missing, then serves it from mCachedVersion.
             */
            public int getInterfaceVersion() throws RemoteException {
                if (this.mCachedVersion == -1) {
                    Parcel data = Parcel.obtain(asBinder());
                    Parcel reply = Parcel.obtain();
                    try {
                        data.writeInterfaceToken(IEmbmsResponse.DESCRIPTOR);
                        // The boolean result of this transact is not checked. A failure surfaces
                        // only through readException or readInt below.
                        this.mRemote.transact(Stub.TRANSACTION_getInterfaceVersion, data, reply, 0);
                        // If the receiver reported an exception, readException rethrows it here.
                        // In that case mCachedVersion keeps -1, so the next call retries.
                        reply.readException();
                        // Replies are read in the order onTransact wrote them: writeNoException
                        // first, then the int.
                        this.mCachedVersion = reply.readInt();
                    } finally {
                        reply.recycle();
                        data.recycle();
                    }
                }
                return this.mCachedVersion;
            }

            /**
             * Works like getInterfaceVersion, but is synchronized on the Proxy, so concurrent
             * first calls serialize and only one of them performs the transaction.
             */
            public synchronized String getInterfaceHash() throws RemoteException {
                // The comparison runs as "-1".equals(...), so a null read from the reply does not
                // throw here. A null would leave the value looking uncached, so later calls query
                // again.
                if ("-1".equals(this.mCachedHash)) {
                    Parcel data = Parcel.obtain(asBinder());
                    Parcel reply = Parcel.obtain();
                    try {
                        data.writeInterfaceToken(IEmbmsResponse.DESCRIPTOR);
                        this.mRemote.transact(Stub.TRANSACTION_getInterfaceHash, data, reply, 0);
                        reply.readException();
                        this.mCachedHash = reply.readString();
                    } finally {
                        reply.recycle();
                        data.recycle();
                    }
                }
                return this.mCachedHash;
            }
        }

        /**
         * Turns any IBinder into this interface. Null gives null. A binder that already holds a
         * local IEmbmsResponse under DESCRIPTOR is returned as is, so in-process calls skip
         * parceling. Anything else is wrapped in a new Proxy.
         */
        public static IEmbmsResponse asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // queryLocalInterface finds only what attachInterface registered in the Stub
            // constructor. A binder from another process yields null here.
            IInterface iin = obj.queryLocalInterface(IEmbmsResponse.DESCRIPTOR);
            // The instanceof check also guards against a local object registered under this
            // descriptor that does not implement this interface; such an object is treated like a
            // remote one.
            if (iin == null || !(iin instanceof IEmbmsResponse)) {
                return new Proxy(obj);
            }
            return (IEmbmsResponse) iin;
        }

        /**
         * The constructor order matters: the binder is marked stable, then registered under
         * DESCRIPTOR, so asInterface in the same process can later find it.
         */
        public Stub() {
            // Marks this binder with VINTF stability, so it is accepted across the system and
            // vendor partition boundary.
            markVintfStability();
            attachInterface(this, IEmbmsResponse.DESCRIPTOR);
        }

        public IBinder asBinder() {
            return this;
        }

        /**
         * Maps a transaction code to its method name, for example 5 to
         * "embmsslGetActiveLogPacketIDsResp". Any code outside the fourteen listed yields null.
         */
        public static String getDefaultTransactionName(int transactionCode) {
            switch (transactionCode) {
                case TRANSACTION_embmsslActivateTmgiResp:
                    return "embmsslActivateTmgiResp";
                case TRANSACTION_embmsslDeactivateTmgiResp:
                    return "embmsslDeactivateTmgiResp";
                case TRANSACTION_embmsslDisableResp:
                    return "embmsslDisableResp";
                case TRANSACTION_embmsslEnableResp:
                    return "embmsslEnableResp";
                case TRANSACTION_embmsslGetActiveLogPacketIDsResp:
                    return "embmsslGetActiveLogPacketIDsResp";
                case TRANSACTION_embmsslGetPLMNListResp:
                    return "embmsslGetPLMNListResp";
                case TRANSACTION_embmsslGetSignalStrengthResp:
                    return "embmsslGetSignalStrengthResp";
                case TRANSACTION_embmsslGetTuneawayInfoResp:
                    return "embmsslGetTuneawayInfoResp";
                case TRANSACTION_embmsslTimeResp:
                    return "embmsslTimeResp";
                case TRANSACTION_embmsslConfigEmbmsSigInfoResp:
                    return "embmsslConfigEmbmsSigInfoResp";
                case TRANSACTION_embmsslUpdateEmbmsSigReportResp:
                    return "embmsslUpdateEmbmsSigReportResp";
                case 12:
                    return "embmsslCheckInstalledLicenseResp";
                case TRANSACTION_getInterfaceHash:
                    return "getInterfaceHash";
                case TRANSACTION_getInterfaceVersion:
                    return "getInterfaceVersion";
                default:
                    return null;
            }
        }

        /**
         * Simply delegates, so an instance and the static helper always give the same name for a
         * code.
         */
        public String getTransactionName(int transactionCode) {
            return getDefaultTransactionName(transactionCode);
        }

        /**
         * Receiving-side dispatch. After the token check, the version and hash queries are
         * answered with a reply. Each response code reads its arguments in the exact order Proxy
         * wrote them, confirms nothing is left over, calls the subclass method and returns true.
         * Response cases write nothing to reply, since their calls arrive one-way.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            String descriptor = IEmbmsResponse.DESCRIPTOR;
            // Every code from FIRST_CALL_TRANSACTION to TRANSACTION_getInterfaceVersion must
            // start with the matching interface token, or enforceInterface throws. The descriptor
            // query below lies outside that range and is answered without the check.
            if (code >= FIRST_CALL_TRANSACTION && code <= Stub.TRANSACTION_getInterfaceVersion) {
                data.enforceInterface(descriptor);
            }
            // The standard request for a binder's descriptor.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(descriptor);
                return true;
            } else if (code == Stub.TRANSACTION_getInterfaceVersion) {
                // writeNoException must come before the value, because Proxy calls readException
                // before readInt.
                reply.writeNoException();
                reply.writeInt(getInterfaceVersion());
                return true;
            } else if (code == TRANSACTION_getInterfaceHash) {
                reply.writeNoException();
                reply.writeString(getInterfaceHash());
                return true;
            } else {
                // Each case reads into its own uniquely named locals, since all the cases share
                // one switch scope and cannot reuse a name.
                switch (code) {
                    case TRANSACTION_embmsslActivateTmgiResp:
                        // Reads must mirror Proxy's writes: int token, int result, long tmgi.
                        // Reading the long before an int would misparse every field.
                        int _arg0 = data.readInt();
                        int _arg1 = data.readInt();
                        long _arg2 = data.readLong();
                        // enforceNoDataAvail rejects a parcel that still holds unread bytes, so a
                        // sender that writes extra fields fails here instead of being silently
                        // accepted.
                        data.enforceNoDataAvail();
                        embmsslActivateTmgiResp(_arg0, _arg1, _arg2);
                        return true;
                    case TRANSACTION_embmsslDeactivateTmgiResp:
                        int _arg02 = data.readInt();
                        int _arg12 = data.readInt();
                        long _arg22 = data.readLong();
                        data.enforceNoDataAvail();
                        embmsslDeactivateTmgiResp(_arg02, _arg12, _arg22);
                        return true;
                    case TRANSACTION_embmsslDisableResp:
                        int _arg03 = data.readInt();
                        int _arg13 = data.readInt();
                        data.enforceNoDataAvail();
                        embmsslDisableResp(_arg03, _arg13);
                        return true;
                    case TRANSACTION_embmsslEnableResp:
                        int _arg04 = data.readInt();
                        int _arg14 = data.readInt();
                        // Third in order, matching the writeString between the two ints in
                        // Proxy.embmsslEnableResp.
                        String _arg23 = data.readString();
                        int _arg3 = data.readInt();
                        data.enforceNoDataAvail();
                        embmsslEnableResp(_arg04, _arg14, _arg23, _arg3);
                        return true;
                    case TRANSACTION_embmsslGetActiveLogPacketIDsResp:
                        int _arg05 = data.readInt();
                        int _arg15 = data.readInt();
                        // createIntArray returns null when the sender wrote a null array (length
                        // -1), so implementations must handle a null list.
                        int[] _arg24 = data.createIntArray();
                        data.enforceNoDataAvail();
                        embmsslGetActiveLogPacketIDsResp(_arg05, _arg15, _arg24);
                        return true;
                    case TRANSACTION_embmsslGetPLMNListResp:
                        int _arg06 = data.readInt();
                        int _arg16 = data.readInt();
                        String[] _arg25 = data.createStringArray();
                        String[] _arg32 = data.createStringArray();
                        data.enforceNoDataAvail();
                        embmsslGetPLMNListResp(_arg06, _arg16, _arg25, _arg32);
                        return true;
                    case TRANSACTION_embmsslGetSignalStrengthResp:
                        int _arg07 = data.readInt();
                        int _arg17 = data.readInt();
                        int[] _arg26 = data.createIntArray();
                        float[] _arg33 = data.createFloatArray();
                        float[] _arg42 = data.createFloatArray();
                        int[] _arg5 = data.createIntArray();
                        long[] _arg6 = data.createLongArray();
                        data.enforceNoDataAvail();
                        embmsslGetSignalStrengthResp(_arg07, _arg17, _arg26, _arg33, _arg42, _arg5, _arg6);
                        return true;
                    case TRANSACTION_embmsslGetTuneawayInfoResp:
                        int _arg08 = data.readInt();
                        int _arg18 = data.readInt();
                        // createTypedArray reads a length, then builds each element with CREATOR.
                        // A null array written by the sender comes back as null.
                        EmbmsTuneawayDataInfo[] _arg27 = data.createTypedArray(EmbmsTuneawayDataInfo.CREATOR);
                        data.enforceNoDataAvail();
                        embmsslGetTuneawayInfoResp(_arg08, _arg18, _arg27);
                        return true;
                    case TRANSACTION_embmsslTimeResp:
                        int _arg09 = data.readInt();
                        int _arg19 = data.readInt();
                        long _arg28 = data.readLong();
                        boolean _arg34 = data.readBoolean();
                        boolean _arg43 = data.readBoolean();
                        int _arg52 = data.readInt();
                        int _arg62 = data.readInt();
                        data.enforceNoDataAvail();
                        embmsslTimeResp(_arg09, _arg19, _arg28, _arg34, _arg43, _arg52, _arg62);
                        return true;
                    case TRANSACTION_embmsslConfigEmbmsSigInfoResp:
                        int _arg010 = data.readInt();
                        int _arg110 = data.readInt();
                        data.enforceNoDataAvail();
                        embmsslConfigEmbmsSigInfoResp(_arg010, _arg110);
                        return true;
                    case TRANSACTION_embmsslUpdateEmbmsSigReportResp:
                        int _arg011 = data.readInt();
                        int _arg111 = data.readInt();
                        data.enforceNoDataAvail();
                        embmsslUpdateEmbmsSigReportResp(_arg011, _arg111);
                        return true;
                    // Code 12 is the license check: token, boolean result, then error code,
                    // mirroring Proxy's literal-code call.
                    case 12:
                        int _arg012 = data.readInt();
                        boolean _arg112 = data.readBoolean();
                        int _arg29 = data.readInt();
                        data.enforceNoDataAvail();
                        embmsslCheckInstalledLicenseResp(_arg012, _arg112, _arg29);
                        return true;
                    // Codes not listed here, including INTERFACE_TRANSACTION's siblings handled by
                    // Binder itself, go to the superclass. An unknown code returns false from
                    // there.
                    default:
                        return super.onTransact(code, data, reply, flags);
                }
            }
        }

        /**
         * Reports 16777214, the code of getInterfaceHash, as the highest transaction id this Stub
         * declares.
         */
        public int getMaxTransactionId() {
            return TRANSACTION_getInterfaceHash;
        }
    }
}
