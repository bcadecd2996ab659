/*
 * Declares a fixed set of numbered operations, with option, error and flag constants, and two
 * adapters that carry each operation across a byte-array invoke channel. Proxy is the calling
 * side: it packs arguments into the input slots bi, states output sizes in boSizes, calls invoke
 * with the operation code, and unpacks bo into the caller's holders. MinkObject is the receiving
 * side: its invoke matches the same code, decodes bi, calls the wrapped IPFM implementation and
 * writes its results into bo. Both sides must agree on the codes, on slot order and on
 * little-endian layout: 4 bytes for an int, 8 for a long, and byte arrays passed as they are.
 */
package com.qualcomm.qti.mink;

import com.qualcomm.qti.qms.api.mink.IMinkObject;
import com.qualcomm.qti.qms.api.mink.JMinkObject;
import com.qualcomm.qti.qms.api.mink.MinkProxy;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Every operation returns void, so results travel back through one-element arrays whose element
 * [0] the implementation fills. The paired int _len arguments carry the output size the caller
 * asks for.
 */
public interface IPFM
{
    /**
     * These values are the methodID sent by Proxy and matched by the switch in MinkObject.invoke.
     * Codes 0 through 15 each appear exactly once, so both ends must use the same table or calls
     * land on the wrong case.
     */
    int IPFM_OP_GetFeatureConfig = 13;
    int IPFM_OP_CheckFIDAndGetAllSerialNums = 8;
    int IPFM_OP_SetTrustedTime = 14;
    int IPFM_OP_GetNextExpiration = 15;
    int IPFM_OP_RemoveLicenseExpired = 11;
    int IPFM_OP_CheckSecured = 4;
    int IPFM_OP_GetInstalledLicenseInfo = 2;
    int IPFM_OP_CheckFeatureIds = 7;
    int IPFM_OP_GetAllInstalledSerialNumbers = 6;
    int IPFM_OP_CheckLicenseBuffer = 3;
    int IPFM_OP_SetOptions = 9;
    int IPFM_OP_RemoveLicense = 10;
    int IPFM_OP_CheckInstalledLicense = 1;
    int IPFM_OP_GetAllInstalledFeatureIDs = 5;
    int IPFM_OP_InstallLicense = 0;
    int IPFM_OP_GetLicenseCertPFM = 12;
    /**
     * Option flags are distinct powers of two from 1 to 2048, one bit each, so they combine with
     * |. For example, NO_OEMID_CHECK | NO_TIME_CHECK = 1 | 8 = 9, which is then passed to
     * SetOptions as a single long.
     */
    long IPFM_OPT_TRUST_INSECURE_CLK = 1024L;
    long IPFM_OPT_NO_START_LICENSE_DATE_CHECK = 512L;
    long IPFM_OPT_NO_FEATUREID_CHECK = 4L;
    long IPFM_OPT_NO_OEMID_CHECK = 1L;
    long IPFM_OPT_NO_DEVICE_ID_CHECK = 256L;
    long IPFM_OPT_USAGE_ENCRYPT = 64L;
    long IPFM_OPT_NO_TIME_CHECK = 8L;
    long IPFM_OPT_SELECT_TEST_ROOT = 32L;
    long IPFM_OPT_CLOCK_NOT_SET_OK = 16L;
    long IPFM_OPT_NO_HWVERSION_CHECK = 2L;
    long IPFM_OPT_NO_PRODUCTID_CHECK = 2048L;
    long IPFM_OPT_NO_PKHASH_CHECK = 128L;
    /**
     * Error codes cover each integer from 10 through 47 exactly once. They are plain enumerated
     * values, not bits, so compare them with == rather than masking.
     */
    int IPFM_ERROR_CERT_DUPLICATE = 47;
    int IPFM_ERROR_CBOR_DECODE_ERR = 24;
    int IPFM_ERROR_PRIVILEGE_ERR = 32;
    int IPFM_ERROR_PFMFILER_GETFILECONTENTS_FAILED = 30;
    int IPFM_ERROR_LICENSE_STORE_FULL = 33;
    int IPFM_ERROR_CERT_EXPIRED = 16;
    int IPFM_ERROR_CERT_PRODUCTID = 45;
    int IPFM_ERROR_INVALID_CERT = 14;
    int IPFM_ERROR_CERT_LEAF_IS_CA = 46;
    int IPFM_ERROR_CERT_LICENSEE_HASH = 19;
    int IPFM_ERROR_INVALID_CURRENT_TIME = 35;
    int IPFM_ERROR_CERT_OEM = 17;
    int IPFM_ERROR_CERT_PKHASH = 13;
    int IPFM_ERROR_CERT_RESERVE2 = 44;
    int IPFM_ERROR_LICENSE_TOO_BIG = 31;
    int IPFM_ERROR_BLOB_ENCAP_FAILED = 37;
    int IPFM_ERROR_CBOR_ENCODE_ERR = 12;
    int IPFM_ERROR_SFS_ERR = 40;
    int IPFM_ERROR_CERT_HWVERSION = 18;
    int IPFM_ERROR_PFMCACHE_REMOVE_FAILED = 27;
    int IPFM_ERROR_CERT_FEATUREID = 15;
    int IPFM_ERROR_CBOR_DECODE_DATATYPE_ERR = 25;
    int IPFM_ERROR_RPMB_ERR = 28;
    int IPFM_ERROR_CERT_NOT_TRUSTED = 22;
    int IPFM_ERROR_PFMFILER_FILE_REMOVE_FAILED = 26;
    int IPFM_ERROR_HASH_GENERATION = 21;
    int IPFM_ERROR_FILE_NOT_FOUND = 29;
    int IPFM_ERROR_BLOB_DECAP_FAILED = 38;
    int IPFM_ERROR_OPTS_NOT_SUPPORTED = 42;
    int IPFM_ERROR_CERT_FIELD_TOO_BIG = 34;
    int IPFM_ERROR_NOMEM = 10;
    int IPFM_ERROR_CERT_GENERAL_ERR = 23;
    int IPFM_ERROR_OVERFLOW = 43;
    int IPFM_ERROR_PFMFILER_FAILED = 20;
    int IPFM_ERROR_FID_LIST_TRUNCATED = 36;
    int IPFM_ERROR_CERT_DEVICEID = 39;
    int IPFM_ERROR_CERT_NOTYETVALID = 41;
    int IPFM_ERROR_INVALID_PFM_EXTENSION = 11;
    /**
     * License flags are distinct bits from 1 to 64 and are tested with &. For example, a value of
     * 40 = 8 | 32 has both HAS_PKHASH and HAS_VALIDTIME set.
     */
    long IPFM_LICENSE_HAS_PKHASH = 8L;
    long IPFM_LICENSE_HAS_OEMID = 1L;
    long IPFM_LICENSE_HAS_DEVICEID = 4L;
    long IPFM_LICENSE_HAS_PRODUCTID = 64L;
    long IPFM_LICENSE_HAS_LICENSEEHASH = 16L;
    long IPFM_LICENSE_HAS_HWVERSION = 2L;
    long IPFM_LICENSE_HAS_VALIDTIME = 32L;

    /**
     * Proxy sends the long as 8 little-endian bytes, and MinkObject drops the call when the input
     * length is anything else.
     */
    void SetOptions(long uOpts_val) throws IMinkObject.InvokeException;

    void RemoveLicense(byte[] LicenseSerialNumber_val) throws IMinkObject.InvokeException;

    void RemoveLicenseExpired() throws IMinkObject.InvokeException;

    /**
     * Returns three outputs through holders: a serial number, a CBOR feature list, and a long in
     * LicenseRestrictions_ptr[0]. Either kind of holder may be null to discard that output.
     */
    void InstallLicense(byte[] PFMLicense_val,
                        byte[][] LicenseSerialNumber_ptr,
                        int LicenseSerialNumber_len,
                        byte[][] FeatureIDsCBOR_ptr,
                        int FeatureIDsCBOR_len,
                        long[] LicenseRestrictions_ptr) throws IMinkObject.InvokeException;

    void GetInstalledLicenseInfo(byte[] LicenseSerialNumber_val,
                                 byte[][] LicenseInfoCBOR_ptr,
                                 int LicenseInfoCBOR_len) throws IMinkObject.InvokeException;

    /**
     * FeatureID_val crosses the channel as a 4-byte little-endian int in the first input slot,
     * ahead of the hash.
     */
    void CheckInstalledLicense(int FeatureID_val,
                               byte[] LicenseeHash_val,
                               byte[][] LicenseSerialNumber_ptr,
                               int LicenseSerialNumber_len) throws IMinkObject.InvokeException;

    void GetLicenseCertPFM(byte[] LicenseSerialNumber_val,
                           byte[][] PFMLicense_ptr,
                           int PFMLicense_len) throws IMinkObject.InvokeException;

    void GetAllInstalledSerialNumbers(byte[][] SerialNumbersCBOR_ptr,
                                      int SerialNumbersCBOR_len) throws IMinkObject.InvokeException;

    void GetAllInstalledFeatureIDs(byte[][] FeatureIDsCBOR_ptr,
                                   int FeatureIDsCBOR_len) throws IMinkObject.InvokeException;

    void CheckFIDAndGetAllSerialNums(byte[] RequestCBOR_val,
                                     byte[][] SerialNumAndLicRestrictionCBOR_ptr,
                                     int SerialNumAndLicRestrictionCBOR_len) throws IMinkObject.InvokeException;

    void CheckFeatureIds(byte[] RequestCBOR_val,
                         byte[][] ResponseCBOR_ptr,
                         int ResponseCBOR_len) throws IMinkObject.InvokeException;

    /**
     * Input slots go in parameter order: license bytes, then a 4-byte feature ID, then the hash.
     * MinkObject validates only the middle slot's length.
     */
    void CheckLicenseBuffer(byte[] PFMLicense_val,
                            int FeatureID_val,
                            byte[] LicenseeHash_val,
                            byte[][] LicenseBufferCBOR_ptr,
                            int LicenseBufferCBOR_len) throws IMinkObject.InvokeException;

    /**
     * The single output is a long; the receiver writes it only when the requested output size is
     * exactly 8.
     */
    void GetFeatureConfig(long[] fuses_ptr) throws IMinkObject.InvokeException;

    /**
     * Both values share one 12-byte input slot: the 8-byte time first, then the 4-byte level.
     */
    void SetTrustedTime(long time_val,
                        int trust_level_val) throws IMinkObject.InvokeException;

    void GetNextExpiration(long[] expiration_ptr) throws IMinkObject.InvokeException;

    void CheckSecured(byte[] SecuredRequest_val,
                      byte[][] SecuredResponse_ptr,
                      int SecuredResponse_len) throws IMinkObject.InvokeException;

    /**
     * Wraps an IPFM implementation so that raw invoke calls reach it. The wrapper stays usable
     * until release clears mObj.
     */
    class MinkObject extends JMinkObject
    {
        /**
         * Target of every dispatched call. It becomes null after the final release, and from then
         * on isNull reports true and invoke refuses all calls.
         */
        protected IPFM mObj;

        public MinkObject(IPFM obj)
        {
            mObj = obj;
        }

        @Override
        public void retain()
        {
            super.retain();
        }

        /**
         * The target is dropped only when mRefs.get() reads 0 after super.release(), so earlier
         * releases leave it callable.
         */
        @Override
        public void release()
        {
            super.release();
            if (mRefs.get() == 0) {
                mObj = null;
            }
        }

        @Override
        public boolean isNull()
        {
            return mObj == null;
        }

        /**
         * bi holds the inputs in the order Proxy packs them, boSizes holds the requested output
         * sizes, and bo receives the outputs. No case reads objI or objO.
         */
        @Override
        public void invoke(int methodID,
                           byte[][] bi,
                           int[] boSizes,
                           byte[][] bo,
                           IMinkObject[] objI,
                           IMinkObject[] objO) throws IMinkObject.InvokeException
        {
            // This check comes before the switch so that a released wrapper never dereferences a
            // null mObj.
            if (isNull()) {
                throw new IMinkObject.InvokeException(-92);
            }

            // A size mismatch leaves the switch and returns without calling the target.
            switch (methodID) {
                case IPFM.IPFM_OP_InstallLicense:
                {
                    // Proxy always requests 8 for the third output, the width of the restrictions
                    // long. Any other value means the two sides disagree on layout.
                    if (boSizes[2] != 8) {
                        break;
                    }
                    // wrap(...).array() hands back the very array it wrapped, and byte order only
                    // affects getInt and getLong. So the target receives bi[0] itself, unchanged.
                    byte [] PFMLicense_val = ByteBuffer.wrap(bi[0]).order(ByteOrder.LITTLE_ENDIAN).array();
                    byte[][] LicenseSerialNumber_ptr = new byte[1][];
                    int LicenseSerialNumber_len = boSizes[0];
                    byte[][] FeatureIDsCBOR_ptr = new byte[1][];
                    int FeatureIDsCBOR_len = boSizes[1];
                    // If the target leaves element [0] untouched it stays 0, and bo[2] then
                    // carries eight zero bytes.
                    long[] LicenseRestrictions_ptr = new long[1];
                    mObj.InstallLicense(PFMLicense_val,
                                        LicenseSerialNumber_ptr,
                                        LicenseSerialNumber_len,
                                        FeatureIDsCBOR_ptr,
                                        FeatureIDsCBOR_len,
                                        LicenseRestrictions_ptr);
                    bo[0] = LicenseSerialNumber_ptr[0];
                    bo[1] = FeatureIDsCBOR_ptr[0];
                    // Encodes the long little-endian: 65 becomes 41 00 00 00 00 00 00 00 in hex,
                    // matching Proxy's getLong.
                    bo[2] = ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putLong(LicenseRestrictions_ptr[0]).array();
                    return;
                }
                case IPFM.IPFM_OP_CheckInstalledLicense:
                {
                    // A feature ID is exactly 4 bytes, matching Proxy's putInt. A shorter or
                    // longer slot skips the call.
                    if (bi[0].length != 4) {
                        break;
                    }
                    // For example, bytes 05 00 00 00 decode to feature ID 5.
                    int FeatureID_val = ByteBuffer.wrap(bi[0]).order(ByteOrder.LITTLE_ENDIAN).getInt();
                    byte [] LicenseeHash_val = ByteBuffer.wrap(bi[1]).order(ByteOrder.LITTLE_ENDIAN).array();
                    byte[][] LicenseSerialNumber_ptr = new byte[1][];
                    int LicenseSerialNumber_len = boSizes[0];
                    mObj.CheckInstalledLicense(FeatureID_val,
                                               LicenseeHash_val,
                                               LicenseSerialNumber_ptr,
                                               LicenseSerialNumber_len);
                    bo[0] = LicenseSerialNumber_ptr[0];
                    return;
                }
                // There is no size check here because the input and output are both plain byte
                // arrays.
                case IPFM.IPFM_OP_GetInstalledLicenseInfo:
                {
                    byte [] LicenseSerialNumber_val = ByteBuffer.wrap(bi[0]).order(ByteOrder.LITTLE_ENDIAN).array();
                    byte[][] LicenseInfoCBOR_ptr = new byte[1][];
                    int LicenseInfoCBOR_len = boSizes[0];
                    mObj.GetInstalledLicenseInfo(LicenseSerialNumber_val,
                                                 LicenseInfoCBOR_ptr,
                                                 LicenseInfoCBOR_len);
                    bo[0] = LicenseInfoCBOR_ptr[0];
                    return;
                }
                case IPFM.IPFM_OP_CheckLicenseBuffer:
                {
                    // The feature ID sits at index 1 here because the license bytes occupy slot 0,
                    // mirroring Proxy's packing order.
                    if (bi[1].length != 4) {
                        break;
                    }
                    byte [] PFMLicense_val = ByteBuffer.wrap(bi[0]).order(ByteOrder.LITTLE_ENDIAN).array();
                    int FeatureID_val = ByteBuffer.wrap(bi[1]).order(ByteOrder.LITTLE_ENDIAN).getInt();
                    byte [] LicenseeHash_val = ByteBuffer.wrap(bi[2]).order(ByteOrder.LITTLE_ENDIAN).array();
                    byte[][] LicenseBufferCBOR_ptr = new byte[1][];
                    int LicenseBufferCBOR_len = boSizes[0];
                    mObj.CheckLicenseBuffer(PFMLicense_val,
                                            FeatureID_val,
                                            LicenseeHash_val,
                                            LicenseBufferCBOR_ptr,
                                            LicenseBufferCBOR_len);
                    bo[0] = LicenseBufferCBOR_ptr[0];
                    return;
                }
                // Request and response bytes pass through without inspection; boSizes[0] only
                // forwards the caller's requested length.
                case IPFM.IPFM_OP_CheckSecured:
                {
                    byte [] SecuredRequest_val = ByteBuffer.wrap(bi[0]).order(ByteOrder.LITTLE_ENDIAN).array();
                    byte[][] SecuredResponse_ptr = new byte[1][];
                    int SecuredResponse_len = boSizes[0];
                    mObj.CheckSecured(SecuredRequest_val,
                                      SecuredResponse_ptr,
                                      SecuredResponse_len);
                    bo[0] = SecuredResponse_ptr[0];
                    return;
                }
                // There are no inputs and Proxy passes bi as null, so this case must not touch bi.
                case IPFM.IPFM_OP_GetAllInstalledFeatureIDs:
                {
                    byte[][] FeatureIDsCBOR_ptr = new byte[1][];
                    int FeatureIDsCBOR_len = boSizes[0];
                    mObj.GetAllInstalledFeatureIDs(FeatureIDsCBOR_ptr,
                                                   FeatureIDsCBOR_len);
                    bo[0] = FeatureIDsCBOR_ptr[0];
                    return;
                }
                case IPFM.IPFM_OP_GetAllInstalledSerialNumbers:
                {
                    byte[][] SerialNumbersCBOR_ptr = new byte[1][];
                    int SerialNumbersCBOR_len = boSizes[0];
                    mObj.GetAllInstalledSerialNumbers(SerialNumbersCBOR_ptr,
                                                      SerialNumbersCBOR_len);
                    bo[0] = SerialNumbersCBOR_ptr[0];
                    return;
                }
                // Same request/response shape as CheckSecured: one byte-array input, one
                // byte-array output sized by boSizes[0].
                case IPFM.IPFM_OP_CheckFeatureIds:
                {
                    byte [] RequestCBOR_val = ByteBuffer.wrap(bi[0]).order(ByteOrder.LITTLE_ENDIAN).array();
                    byte[][] ResponseCBOR_ptr = new byte[1][];
                    int ResponseCBOR_len = boSizes[0];
                    mObj.CheckFeatureIds(RequestCBOR_val,
                                         ResponseCBOR_ptr,
                                         ResponseCBOR_len);
                    bo[0] = ResponseCBOR_ptr[0];
                    return;
                }
                case IPFM.IPFM_OP_CheckFIDAndGetAllSerialNums:
                {
                    byte [] RequestCBOR_val = ByteBuffer.wrap(bi[0]).order(ByteOrder.LITTLE_ENDIAN).array();
                    byte[][] SerialNumAndLicRestrictionCBOR_ptr = new byte[1][];
                    int SerialNumAndLicRestrictionCBOR_len = boSizes[0];
                    mObj.CheckFIDAndGetAllSerialNums(RequestCBOR_val,
                                                     SerialNumAndLicRestrictionCBOR_ptr,
                                                     SerialNumAndLicRestrictionCBOR_len);
                    bo[0] = SerialNumAndLicRestrictionCBOR_ptr[0];
                    return;
                }
                case IPFM.IPFM_OP_SetOptions:
                {
                    // Options must arrive as one 8-byte long; for example, 9 arrives as 09 00 00
                    // 00 00 00 00 00.
                    if (bi[0].length != 8) {
                        break;
                    }
                    long uOpts_val = ByteBuffer.wrap(bi[0]).order(ByteOrder.LITTLE_ENDIAN).getLong();
                    mObj.SetOptions(uOpts_val);
                    return;
                }
                case IPFM.IPFM_OP_RemoveLicense:
                {
                    byte [] LicenseSerialNumber_val = ByteBuffer.wrap(bi[0]).order(ByteOrder.LITTLE_ENDIAN).array();
                    mObj.RemoveLicense(LicenseSerialNumber_val);
                    return;
                }
                // This case takes no inputs and returns no outputs, so bi and bo may both be null.
                case IPFM.IPFM_OP_RemoveLicenseExpired:
                {
                    mObj.RemoveLicenseExpired();
                    return;
                }
                case IPFM.IPFM_OP_GetLicenseCertPFM:
                {
                    byte [] LicenseSerialNumber_val = ByteBuffer.wrap(bi[0]).order(ByteOrder.LITTLE_ENDIAN).array();
                    byte[][] PFMLicense_ptr = new byte[1][];
                    int PFMLicense_len = boSizes[0];
                    mObj.GetLicenseCertPFM(LicenseSerialNumber_val,
                                           PFMLicense_ptr,
                                           PFMLicense_len);
                    bo[0] = PFMLicense_ptr[0];
                    return;
                }
                case IPFM.IPFM_OP_GetFeatureConfig:
                {
                    // This case validates the requested output size instead of an input, since the
                    // call has no inputs.
                    if (boSizes[0] != 8) {
                        break;
                    }
                    long[] fuses_ptr = new long[1];
                    mObj.GetFeatureConfig(fuses_ptr);
                    bo[0] = ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putLong(fuses_ptr[0]).array();
                    return;
                }
                case IPFM.IPFM_OP_SetTrustedTime:
                {
                    // The length 12 is the 8-byte time plus the 4-byte trust level.
                    if (bi[0].length != 12) {
                        break;
                    }
                    ByteBuffer bundleIn = ByteBuffer.wrap(bi[0]).order(ByteOrder.LITTLE_ENDIAN);
                    // Reads must follow Proxy's put order, long then int. Swapping them would
                    // split the bytes at the wrong offset.
                    long time_val = bundleIn.getLong();
                    int trust_level_val = bundleIn.getInt();
                    mObj.SetTrustedTime(time_val,
                                        trust_level_val);
                    return;
                }
                // Uses the same 8-byte output rule and encoding as GetFeatureConfig.
                case IPFM.IPFM_OP_GetNextExpiration:
                {
                    if (boSizes[0] != 8) {
                        break;
                    }
                    long[] expiration_ptr = new long[1];
                    mObj.GetNextExpiration(expiration_ptr);
                    bo[0] = ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putLong(expiration_ptr[0]).array();
                    return;
                }
                // Codes 0 to 15 all have cases, so only IDs outside that range reach this throw.
                default:
                    throw new IMinkObject.InvokeException(2);
            }
        }
    }

    /**
     * Each method builds bi, bo and boSizes, calls invoke with its operation code, and copies bo
     * back into the caller's holders.
     */
    public static class Proxy extends MinkProxy implements IPFM
    {
        public Proxy(IMinkObject minkObject) {
            super(minkObject);
        }

        /**
         * Mirrors the receiver's SetOptions case, which accepts only an 8-byte input.
         */
        @Override
        public void SetOptions(long uOpts_val) throws IMinkObject.InvokeException
        {
            byte [][] bi = new byte[][]{ ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putLong(uOpts_val).array() };
            minkObject.invoke(IPFM.IPFM_OP_SetOptions, bi, null, null, null, null);
        }

        @Override
        public void RemoveLicense(byte[] LicenseSerialNumber_val) throws IMinkObject.InvokeException
        {
            byte [][] bi = new byte[][]{ LicenseSerialNumber_val };
            minkObject.invoke(IPFM.IPFM_OP_RemoveLicense, bi, null, null, null, null);
        }

        /**
         * No data crosses in either direction, so every array argument to invoke is null.
         */
        @Override
        public void RemoveLicenseExpired() throws IMinkObject.InvokeException
        {
            minkObject.invoke(IPFM.IPFM_OP_RemoveLicenseExpired, null, null, null, null, null);
        }

        @Override
        public void InstallLicense(byte[] PFMLicense_val,
                                   byte[][] LicenseSerialNumber_ptr,
                                   int LicenseSerialNumber_len,
                                   byte[][] FeatureIDsCBOR_ptr,
                                   int FeatureIDsCBOR_len,
                                   long[] LicenseRestrictions_ptr) throws IMinkObject.InvokeException
        {
            byte [][] bi = new byte[][]{ PFMLicense_val };
            // invoke fills these slots in order: serial number, CBOR feature IDs, then the 8-byte
            // restrictions.
            byte [][] bo = new byte[3][];
            // The fixed 8 is the width of the long output; MinkObject rejects the call without it.
            int [] boSizes = new int[] {
                LicenseSerialNumber_len,
                FeatureIDsCBOR_len,
                8
            };
            minkObject.invoke(IPFM.IPFM_OP_InstallLicense, bi, boSizes, bo, null, null);
            // A null holder means the caller discards that output, while the remaining outputs are
            // still copied.
            if (LicenseSerialNumber_ptr != null) {
                LicenseSerialNumber_ptr[0] = bo[0];
            }
            if (FeatureIDsCBOR_ptr != null) {
                FeatureIDsCBOR_ptr[0] = bo[1];
            }
            // bo[2] is decoded whether or not a restrictions holder was given, so invoke must have
            // stored an array there; getLong reads its first 8 bytes.
            ByteBuffer bundleOut = ByteBuffer.wrap(bo[2]).order(ByteOrder.LITTLE_ENDIAN);
            if (LicenseRestrictions_ptr != null) {
                LicenseRestrictions_ptr[0] = bundleOut.getLong();
            }
        }

        @Override
        public void GetInstalledLicenseInfo(byte[] LicenseSerialNumber_val,
                                            byte[][] LicenseInfoCBOR_ptr,
                                            int LicenseInfoCBOR_len) throws IMinkObject.InvokeException
        {
            byte [][] bi = new byte[][]{ LicenseSerialNumber_val };
            byte [][] bo = new byte[1][];
            int [] boSizes = new int[] {
                LicenseInfoCBOR_len
            };
            minkObject.invoke(IPFM.IPFM_OP_GetInstalledLicenseInfo, bi, boSizes, bo, null, null);
            if (LicenseInfoCBOR_ptr != null) {
                LicenseInfoCBOR_ptr[0] = bo[0];
            }
        }

        /**
         * Uses one output slot, sized by LicenseSerialNumber_len and copied to the holder when one
         * is given.
         */
        @Override
        public void CheckInstalledLicense(int FeatureID_val,
                                          byte[] LicenseeHash_val,
                                          byte[][] LicenseSerialNumber_ptr,
                                          int LicenseSerialNumber_len) throws IMinkObject.InvokeException
        {
            // Slot order is feature ID then hash; MinkObject reads bi[0] as the 4-byte int.
            byte [][] bi = new byte[][]{
                ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(FeatureID_val).array(),
                LicenseeHash_val
            };
            byte [][] bo = new byte[1][];
            int [] boSizes = new int[] {
                LicenseSerialNumber_len
            };
            minkObject.invoke(IPFM.IPFM_OP_CheckInstalledLicense, bi, boSizes, bo, null, null);
            if (LicenseSerialNumber_ptr != null) {
                LicenseSerialNumber_ptr[0] = bo[0];
            }
        }

        @Override
        public void CheckLicenseBuffer(byte[] PFMLicense_val,
                                       int FeatureID_val,
                                       byte[] LicenseeHash_val,
                                       byte[][] LicenseBufferCBOR_ptr,
                                       int LicenseBufferCBOR_len) throws IMinkObject.InvokeException
        {
            // Slot order is license, feature ID, hash, matching the receiver's bi[0], bi[1],
            // bi[2].
            byte [][] bi = new byte[][]{
                PFMLicense_val,
                ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(FeatureID_val).array(),
                LicenseeHash_val
            };
            byte [][] bo = new byte[1][];
            int [] boSizes = new int[] {
                LicenseBufferCBOR_len
            };
            minkObject.invoke(IPFM.IPFM_OP_CheckLicenseBuffer, bi, boSizes, bo, null, null);
            if (LicenseBufferCBOR_ptr != null) {
                LicenseBufferCBOR_ptr[0] = bo[0];
            }
        }

        /**
         * Uses the usual single in/out pattern: the request goes in slot 0, and the response comes
         * back in bo[0] up to SecuredResponse_len.
         */
        @Override
        public void CheckSecured(byte[] SecuredRequest_val,
                                 byte[][] SecuredResponse_ptr,
                                 int SecuredResponse_len) throws IMinkObject.InvokeException
        {
            byte [][] bi = new byte[][]{ SecuredRequest_val };
            byte [][] bo = new byte[1][];
            int [] boSizes = new int[] {
                SecuredResponse_len
            };
            minkObject.invoke(IPFM.IPFM_OP_CheckSecured, bi, boSizes, bo, null, null);
            if (SecuredResponse_ptr != null) {
                SecuredResponse_ptr[0] = bo[0];
            }
        }

        @Override
        public void GetAllInstalledFeatureIDs(byte[][] FeatureIDsCBOR_ptr,
                                              int FeatureIDsCBOR_len) throws IMinkObject.InvokeException
        {
            byte [][] bo = new byte[1][];
            int [] boSizes = new int[] {
                FeatureIDsCBOR_len
            };
            // There are no inputs, so bi is null; only the requested size travels out.
            minkObject.invoke(IPFM.IPFM_OP_GetAllInstalledFeatureIDs, null, boSizes, bo, null, null);
            if (FeatureIDsCBOR_ptr != null) {
                FeatureIDsCBOR_ptr[0] = bo[0];
            }
        }

        /**
         * Same shape as GetAllInstalledFeatureIDs, differing only in the operation code.
         */
        @Override
        public void GetAllInstalledSerialNumbers(byte[][] SerialNumbersCBOR_ptr,
                                                 int SerialNumbersCBOR_len) throws IMinkObject.InvokeException
        {
            byte [][] bo = new byte[1][];
            int [] boSizes = new int[] {
                SerialNumbersCBOR_len
            };
            minkObject.invoke(IPFM.IPFM_OP_GetAllInstalledSerialNumbers, null, boSizes, bo, null, null);
            if (SerialNumbersCBOR_ptr != null) {
                SerialNumbersCBOR_ptr[0] = bo[0];
            }
        }

        /**
         * The CBOR request passes through unchanged, and the response lands in ResponseCBOR_ptr[0]
         * when a holder is given.
         */
        @Override
        public void CheckFeatureIds(byte[] RequestCBOR_val,
                                    byte[][] ResponseCBOR_ptr,
                                    int ResponseCBOR_len) throws IMinkObject.InvokeException
        {
            byte [][] bi = new byte[][]{ RequestCBOR_val };
            byte [][] bo = new byte[1][];
            int [] boSizes = new int[] {
                ResponseCBOR_len
            };
            minkObject.invoke(IPFM.IPFM_OP_CheckFeatureIds, bi, boSizes, bo, null, null);
            if (ResponseCBOR_ptr != null) {
                ResponseCBOR_ptr[0] = bo[0];
            }
        }

        /**
         * Uses the same single-slot exchange as CheckFeatureIds, under its own operation code.
         */
        @Override
        public void CheckFIDAndGetAllSerialNums(byte[] RequestCBOR_val,
                                                byte[][] SerialNumAndLicRestrictionCBOR_ptr,
                                                int SerialNumAndLicRestrictionCBOR_len) throws IMinkObject.InvokeException
        {
            byte [][] bi = new byte[][]{ RequestCBOR_val };
            byte [][] bo = new byte[1][];
            int [] boSizes = new int[] {
                SerialNumAndLicRestrictionCBOR_len
            };
            minkObject.invoke(IPFM.IPFM_OP_CheckFIDAndGetAllSerialNums, bi, boSizes, bo, null, null);
            if (SerialNumAndLicRestrictionCBOR_ptr != null) {
                SerialNumAndLicRestrictionCBOR_ptr[0] = bo[0];
            }
        }

        /**
         * The serial number goes in slot 0, and the returned license bytes come back in bo[0].
         */
        @Override
        public void GetLicenseCertPFM(byte[] LicenseSerialNumber_val,
                                      byte[][] PFMLicense_ptr,
                                      int PFMLicense_len) throws IMinkObject.InvokeException
        {
            byte [][] bi = new byte[][]{ LicenseSerialNumber_val };
            byte [][] bo = new byte[1][];
            int [] boSizes = new int[] {
                PFMLicense_len
            };
            minkObject.invoke(IPFM.IPFM_OP_GetLicenseCertPFM, bi, boSizes, bo, null, null);
            if (PFMLicense_ptr != null) {
                PFMLicense_ptr[0] = bo[0];
            }
        }

        @Override
        public void GetFeatureConfig(long[] fuses_ptr) throws IMinkObject.InvokeException
        {
            byte [][] bo = new byte[1][];
            // The receiver compares this requested size against 8 before calling the
            // implementation.
            int [] boSizes = new int[] {
                8
            };
            minkObject.invoke(IPFM.IPFM_OP_GetFeatureConfig, null, boSizes, bo, null, null);
            // The output is decoded before the null check on fuses_ptr, so bo[0] must hold at
            // least 8 bytes after invoke.
            ByteBuffer bundleOut = ByteBuffer.wrap(bo[0]).order(ByteOrder.LITTLE_ENDIAN);
            if (fuses_ptr != null) {
                fuses_ptr[0] = bundleOut.getLong();
            }
        }

        @Override
        public void SetTrustedTime(long time_val,
                                   int trust_level_val) throws IMinkObject.InvokeException
        {
            byte [][] bi = new byte[1][];
            // A long then an int fill exactly 12 bytes. For example, time 1 and level 2 give 01
            // followed by seven 00 bytes, then 02 00 00 00.
            ByteBuffer bundleIn = ByteBuffer.allocate(12).order(ByteOrder.LITTLE_ENDIAN);
            bundleIn.putLong(time_val);
            bundleIn.putInt(trust_level_val);
            bi[0] = bundleIn.array();
            minkObject.invoke(IPFM.IPFM_OP_SetTrustedTime, bi, null, null, null, null);
        }

        @Override
        public void GetNextExpiration(long[] expiration_ptr) throws IMinkObject.InvokeException
        {
            byte [][] bo = new byte[1][];
            int [] boSizes = new int[] {
                8
            };
            // Unpacked like GetFeatureConfig: the first 8 little-endian bytes of bo[0] become the
            // long.
            minkObject.invoke(IPFM.IPFM_OP_GetNextExpiration, null, boSizes, bo, null, null);
            ByteBuffer bundleOut = ByteBuffer.wrap(bo[0]).order(ByteOrder.LITTLE_ENDIAN);
            if (expiration_ptr != null) {
                expiration_ptr[0] = bundleOut.getLong();
            }
        }
    }
}
