/*
 * Declares a binder contract of 27 calls for one IEmbms service, plus the two halves that carry
 * those calls between processes. Stub.asInterface gives a caller the implementation object itself
 * when it lives in the same process, and otherwise wraps the remote binder in Proxy. Proxy writes
 * the interface token and then the arguments in a fixed order, and sends them under a numbered
 * transaction code. Stub.onTransact checks the token, reads the arguments back in that same order
 * and calls the abstract method. Most request methods are one-way and return nothing, so any
 * answer to them has to reach the caller another way, such as through the callback objects handed
 * to embmsslRegister. Only register, version request, the two sub-id calls and the two interface
 * meta calls wait for a reply, and Default supplies an implementation that does nothing.
 */
package vendor.qti.hardware.embmssl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Every method throws RemoteException because a call may cross a process boundary. In Proxy that
 * exception is raised when the transaction itself fails. A failure inside the remote
 * implementation of a one-way call never reaches the caller.
 */
public interface IEmbms extends IInterface
{
  /**
   * Replacing '$' with '.' yields "vendor.qti.hardware.embmssl.IEmbms". Proxy writes exactly this
   * string as the interface token and Stub checks it, so the two sides only interoperate when it
   * matches.
   */
  public static final String DESCRIPTOR = "vendor$qti$hardware$embmssl$IEmbms".replace('$', '.');
  /**
   * Plain constants. Stub leaves getInterfaceVersion and getInterfaceHash abstract, so the values
   * a server reports depend on its implementation, not on these fields.
   */
  public static final int VERSION = 2;
  /**
   * Treated as an opaque string. Nothing in this file compares it with anything;
   * Proxy.getInterfaceHash only fetches and caches whatever the remote side returns.
   */
  public static final String HASH = "83a5bf40dc42b282170c4d2049e1e0bb114e3df6";
  /**
   * Two-way call with no arguments: the caller blocks until the Stub writes the int result after
   * the exception header.
   */
  public int embmsslGetSubId() throws android.os.RemoteException;
  /**
   * Both callbacks travel as strong binders, and the returned int comes from the implementation
   * through the reply. A null callback is sent as a null binder, which the Stub turns back into a
   * null reference.
   */
  public int embmsslRegister(vendor.qti.hardware.embmssl.IEmbmsResponse responseCallback, vendor.qti.hardware.embmssl.IEmbmsIndication indicationCallback) throws android.os.RemoteException;
  /**
   * One-way: the call returns once the transaction is handed off, so the caller learns nothing
   * about whether the server recognised clientId.
   */
  public void embmsslDeregister(int clientId) throws android.os.RemoteException;
  /**
   * Unlike the other ...Req methods, this one is two-way and takes no clientId. The String comes
   * straight from the reply and is null if the implementation returned null.
   */
  public String embmsslGetVersionReq(int token) throws android.os.RemoteException;
  /**
   * The clientId/token pair leads every one-way request, in that order. Proxy writes them and Stub
   * reads them as the first two ints, so adding or moving a parameter must be done on both sides
   * together.
   */
  public void embmsslGetActiveTmgiListReq(int clientId, int token) throws android.os.RemoteException;
  public void embmsslGetAvailableTMGIListReq(int clientId, int token) throws android.os.RemoteException;
  /**
   * parameterCode and parameterValue travel as two separate int arrays. Nothing in the marshalling
   * checks that their lengths match, and a null array arrives as null.
   */
  public void embmsslContentDescriptionReq(int clientId, int token, long tmgi, int[] parameterCode, int[] parameterValue) throws android.os.RemoteException;
  public void embmsslGetCoverageStateReq(int clientId, int token) throws android.os.RemoteException;
  public void embmsslGetCurrentRatReq(int clientId, int token) throws android.os.RemoteException;
  /**
   * Despite the Resp suffix, this is sent from client to server like the requests: a one-way call
   * carrying a long array.
   */
  public void embmsslGetInterestedTmgiListResp(int clientId, int token, long[] tmgiList) throws android.os.RemoteException;
  public void embmsslGetActiveLogPacketIDsReq(int clientId, int token, int[] availableLogPacketIDsList) throws android.os.RemoteException;
  public void embmsslGetTuneawayInfoReq(int clientId, int token, int txId) throws android.os.RemoteException;
  public void embmsslEnableReq(int clientId, int token) throws android.os.RemoteException;
  public void embmsslDisableReq(int clientId, int token) throws android.os.RemoteException;
  /**
   * preemptionPriority is a char but travels as an int. The two int arrays and the typed array are
   * each prefixed with their length, so a null array arrives as null.
   */
  public void embmsslActivateTmgiReq(int clientId, int token, long tmgi, char preemptionPriority, int[] SAIList, int[] EARFCNList, vendor.qti.hardware.embmssl.EmbmsServiceIpPort[] ipPortList) throws android.os.RemoteException;
  public void embmsslDeactivateTmgiReq(int clientId, int token, long tmgi) throws android.os.RemoteException;
  public void embmsslGetDeliverLogPacketReq(int clientId, int token, int packetID, String logPacket) throws android.os.RemoteException;
  public void embmsslGetSignalStrengthReq(int clientId, int token) throws android.os.RemoteException;
  public void embmsslGetPlmnListReq(int clientId, int token) throws android.os.RemoteException;
  public void embmsslGetE911StateReq(int clientId, int token) throws android.os.RemoteException;
  public void embmsslGetTimeReq(int clientId, int token) throws android.os.RemoteException;
  /**
   * On the wire the float array comes first and the single float after it, and the Stub reads them
   * in that order.
   */
  public void embmsslConfigEmbmsSigInfoReq(int clientId, int token, float[] snrThresholdList, float snrDelta) throws android.os.RemoteException;
  public void embmsslUpdateEmbmsSigReportReq(int clientId, int token, boolean enableReporting) throws android.os.RemoteException;
  public void embmsslCheckInstalledLicenseReq(int clientId, int token, int feature_id) throws android.os.RemoteException;
  /**
   * Two-way; the boolean result is carried with writeBoolean on the server side and readBoolean on
   * the client side.
   */
  public boolean embmsslSetSubId(int subId) throws android.os.RemoteException;
  /**
   * Served through the reserved code 16777215 rather than a numbered method slot. Proxy caches the
   * answer after the first call.
   */
  public int getInterfaceVersion() throws android.os.RemoteException;
  public String getInterfaceHash() throws android.os.RemoteException;
  /**
   * Server-side base class. It extends Binder so the object can be passed between processes, and
   * it routes each incoming transaction code to the matching abstract method.
   */
  public static abstract class Stub extends Binder implements IEmbms
  {
    public Stub() {
      // markVintfStability marks this binder as part of the stable vendor interface, which lets it
      // cross the system/vendor partition boundary.
      markVintfStability();
      // Records this object under DESCRIPTOR, so that queryLocalInterface finds it when the caller
      // is in the same process.
      this.attachInterface(this, DESCRIPTOR);
    }
    /**
     * Returns null for a null binder. Otherwise it prefers the local object, so calls within one
     * process skip parceling entirely.
     */
    public static IEmbms asInterface(IBinder obj) {
      if ((obj == null)) {
        return null;
      }
      // queryLocalInterface returns non-null only for a binder created in this process and
      // attached under the same descriptor, as the Stub constructor does.
      IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
      if (((iin != null) && (iin instanceof IEmbms))) {
        return (IEmbms) iin;
      }
      // Any other binder, including one from another process, is wrapped. The descriptor is not
      // checked now; the remote Stub's enforceInterface checks it on the first call.
      return new IEmbms.Stub.Proxy(obj);
    }
    /**
     * A Stub is its own binder, so passing it to another process passes this object.
     */
    @Override
    public IBinder asBinder() {
      return this;
    }
    /**
     * Maps a transaction code to its method name. Codes not listed, such as INTERFACE_TRANSACTION
     * or an unknown number, give null.
     */
    public static String getDefaultTransactionName(int transactionCode) {
      switch (transactionCode) {
        case TRANSACTION_embmsslActivateTmgiReq:
          return "embmsslActivateTmgiReq";
        case TRANSACTION_embmsslContentDescriptionReq:
          return "embmsslContentDescriptionReq";
        case TRANSACTION_embmsslDeactivateTmgiReq:
          return "embmsslDeactivateTmgiReq";
        case TRANSACTION_embmsslDisableReq:
          return "embmsslDisableReq";
        case TRANSACTION_embmsslEnableReq:
          return "embmsslEnableReq";
        case TRANSACTION_embmsslGetActiveLogPacketIDsReq:
          return "embmsslGetActiveLogPacketIDsReq";
        case TRANSACTION_embmsslGetActiveTmgiListReq:
          return "embmsslGetActiveTmgiListReq";
        case TRANSACTION_embmsslGetAvailableTMGIListReq:
          return "embmsslGetAvailableTMGIListReq";
        case TRANSACTION_embmsslGetCoverageStateReq:
          return "embmsslGetCoverageStateReq";
        case TRANSACTION_embmsslGetCurrentRatReq:
          return "embmsslGetCurrentRatReq";
        case TRANSACTION_embmsslGetDeliverLogPacketReq:
          return "embmsslGetDeliverLogPacketReq";
        case TRANSACTION_embmsslGetE911StateReq:
          return "embmsslGetE911StateReq";
        case TRANSACTION_embmsslGetInterestedTmgiListResp:
          return "embmsslGetInterestedTmgiListResp";
        case TRANSACTION_embmsslGetPlmnListReq:
          return "embmsslGetPlmnListReq";
        case TRANSACTION_embmsslGetSignalStrengthReq:
          return "embmsslGetSignalStrengthReq";
        case TRANSACTION_embmsslGetTimeReq:
          return "embmsslGetTimeReq";
        case TRANSACTION_embmsslGetTuneawayInfoReq:
          return "embmsslGetTuneawayInfoReq";
        case TRANSACTION_embmsslGetVersionReq:
          return "embmsslGetVersionReq";
        case TRANSACTION_embmsslRegister:
          return "embmsslRegister";
        case TRANSACTION_embmsslDeregister:
          return "embmsslDeregister";
        case TRANSACTION_embmsslConfigEmbmsSigInfoReq:
          return "embmsslConfigEmbmsSigInfoReq";
        case TRANSACTION_embmsslUpdateEmbmsSigReportReq:
          return "embmsslUpdateEmbmsSigReportReq";
        case TRANSACTION_embmsslCheckInstalledLicenseReq:
          return "embmsslCheckInstalledLicenseReq";
        case TRANSACTION_embmsslSetSubId:
          return "embmsslSetSubId";
        case TRANSACTION_embmsslGetSubId:
          return "embmsslGetSubId";
        case TRANSACTION_getInterfaceVersion:
          return "getInterfaceVersion";
        case TRANSACTION_getInterfaceHash:
          return "getInterfaceHash";
        default:
          return null;
      }
    }
    /**
     * Instance hook that defers to the static table, so both always give the same name for a code.
     */
    public String getTransactionName(int transactionCode) {
      return this.getDefaultTransactionName(transactionCode);
    }
    /**
     * Numbering starts at FIRST_CALL_TRANSACTION (1), so embmsslActivateTmgiReq is code 1 and
     * embmsslGetSubId is code 25. Proxy and Stub must agree on every number; renumbering one side
     * sends calls to the wrong case or to the default branch.
     */
    static final int TRANSACTION_embmsslActivateTmgiReq = (IBinder.FIRST_CALL_TRANSACTION + 0);
    static final int TRANSACTION_embmsslContentDescriptionReq = (IBinder.FIRST_CALL_TRANSACTION + 1);
    static final int TRANSACTION_embmsslDeactivateTmgiReq = (IBinder.FIRST_CALL_TRANSACTION + 2);
    static final int TRANSACTION_embmsslDisableReq = (IBinder.FIRST_CALL_TRANSACTION + 3);
    static final int TRANSACTION_embmsslEnableReq = (IBinder.FIRST_CALL_TRANSACTION + 4);
    static final int TRANSACTION_embmsslGetActiveLogPacketIDsReq = (IBinder.FIRST_CALL_TRANSACTION + 5);
    static final int TRANSACTION_embmsslGetActiveTmgiListReq = (IBinder.FIRST_CALL_TRANSACTION + 6);
    static final int TRANSACTION_embmsslGetAvailableTMGIListReq = (IBinder.FIRST_CALL_TRANSACTION + 7);
    static final int TRANSACTION_embmsslGetCoverageStateReq = (IBinder.FIRST_CALL_TRANSACTION + 8);
    static final int TRANSACTION_embmsslGetCurrentRatReq = (IBinder.FIRST_CALL_TRANSACTION + 9);
    static final int TRANSACTION_embmsslGetDeliverLogPacketReq = (IBinder.FIRST_CALL_TRANSACTION + 10);
    static final int TRANSACTION_embmsslGetE911StateReq = (IBinder.FIRST_CALL_TRANSACTION + 11);
    static final int TRANSACTION_embmsslGetInterestedTmgiListResp = (IBinder.FIRST_CALL_TRANSACTION + 12);
    static final int TRANSACTION_embmsslGetPlmnListReq = (IBinder.FIRST_CALL_TRANSACTION + 13);
    static final int TRANSACTION_embmsslGetSignalStrengthReq = (IBinder.FIRST_CALL_TRANSACTION + 14);
    static final int TRANSACTION_embmsslGetTimeReq = (IBinder.FIRST_CALL_TRANSACTION + 15);
    static final int TRANSACTION_embmsslGetTuneawayInfoReq = (IBinder.FIRST_CALL_TRANSACTION + 16);
    static final int TRANSACTION_embmsslGetVersionReq = (IBinder.FIRST_CALL_TRANSACTION + 17);
    static final int TRANSACTION_embmsslRegister = (IBinder.FIRST_CALL_TRANSACTION + 18);
    static final int TRANSACTION_embmsslDeregister = (IBinder.FIRST_CALL_TRANSACTION + 19);
    static final int TRANSACTION_embmsslConfigEmbmsSigInfoReq = (IBinder.FIRST_CALL_TRANSACTION + 20);
    static final int TRANSACTION_embmsslUpdateEmbmsSigReportReq = (IBinder.FIRST_CALL_TRANSACTION + 21);
    static final int TRANSACTION_embmsslCheckInstalledLicenseReq = (IBinder.FIRST_CALL_TRANSACTION + 22);
    static final int TRANSACTION_embmsslSetSubId = (IBinder.FIRST_CALL_TRANSACTION + 23);
    static final int TRANSACTION_embmsslGetSubId = (IBinder.FIRST_CALL_TRANSACTION + 24);
    /**
     * 16777215 equals IBinder.LAST_CALL_TRANSACTION (0x00FFFFFF), and 16777214 is one below it.
     * Both meta codes therefore lie inside the call range, onTransact enforces the interface token
     * for them, and Proxy writes that token before sending.
     */
    static final int TRANSACTION_getInterfaceVersion = (16777215);
    static final int TRANSACTION_getInterfaceHash = (16777214);
    @Override
    public int getMaxTransactionId() {
      return 16777214;
    }
    /**
     * Dispatch runs in two passes. The first switch answers the descriptor query and the two
     * interface meta calls, then returns at once. Every other code falls through to the second
     * switch, which reads arguments in exactly the order Proxy wrote them.
     */
    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws android.os.RemoteException {
      // One local copy serves both the token check and the reply to INTERFACE_TRANSACTION.
      String descriptor = DESCRIPTOR;
      // Only codes from FIRST_CALL_TRANSACTION up to LAST_CALL_TRANSACTION must carry the
      // interface token. System codes such as INTERFACE_TRANSACTION lie outside that
      // range and arrive without one, so checking them would reject valid pings and descriptor
      // queries.
      if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
        data.enforceInterface(descriptor);
      }
      switch (code) {
        // Answers a descriptor query with the bare string and no exception header, unlike the
        // method replies below.
        case INTERFACE_TRANSACTION:
        {
          reply.writeString(descriptor);
          return true;
        }
        // Meta calls write a no-exception header first, so that Proxy's readException succeeds
        // before it reads the value.
        case TRANSACTION_getInterfaceVersion:
        {
          reply.writeNoException();
          reply.writeInt(getInterfaceVersion());
          return true;
        }
        case TRANSACTION_getInterfaceHash:
        {
          reply.writeNoException();
          reply.writeString(getInterfaceHash());
          return true;
        }
      }
      switch (code) {
        // Each case reads its fields in Proxy's write order. Reading even one field out of order
        // shifts every later read onto the wrong bytes.
        case TRANSACTION_embmsslActivateTmgiReq:
        {
          int _arg0;
          _arg0 = data.readInt();
          int _arg1;
          _arg1 = data.readInt();
          long _arg2;
          _arg2 = data.readLong();
          char _arg3;
          // The int is narrowed back to char. Because Proxy wrote a char, the value fits in
          // 0..65535 and is unchanged: 'A' goes out as 65 and comes back as 'A'.
          _arg3 = (char) data.readInt();
          int[] _arg4;
          _arg4 = data.createIntArray();
          int[] _arg5;
          _arg5 = data.createIntArray();
          vendor.qti.hardware.embmssl.EmbmsServiceIpPort[] _arg6;
          // createTypedArray rebuilds each element through EmbmsServiceIpPort.CREATOR. A length of
          // -1, written for a null array, yields null.
          _arg6 = data.createTypedArray(vendor.qti.hardware.embmssl.EmbmsServiceIpPort.CREATOR);
          // enforceNoDataAvail throws if any bytes are left unread. A caller that appends an extra
          // field is therefore rejected before the method runs, instead of the extra data being
          // silently dropped.
          data.enforceNoDataAvail();
          this.embmsslActivateTmgiReq(_arg0, _arg1, _arg2, _arg3, _arg4, _arg5, _arg6);
          // One-way cases break without writing to reply, because the caller sent no reply parcel
          // and is not waiting for one.
          break;
        }
        case TRANSACTION_embmsslContentDescriptionReq:
        {
          int _arg0;
          _arg0 = data.readInt();
          int _arg1;
          _arg1 = data.readInt();
          long _arg2;
          _arg2 = data.readLong();
          int[] _arg3;
          _arg3 = data.createIntArray();
          int[] _arg4;
          _arg4 = data.createIntArray();
          data.enforceNoDataAvail();
          this.embmsslContentDescriptionReq(_arg0, _arg1, _arg2, _arg3, _arg4);
          break;
        }
        case TRANSACTION_embmsslDeactivateTmgiReq:
        {
          int _arg0;
          _arg0 = data.readInt();
          int _arg1;
          _arg1 = data.readInt();
          long _arg2;
          _arg2 = data.readLong();
          data.enforceNoDataAvail();
          this.embmsslDeactivateTmgiReq(_arg0, _arg1, _arg2);
          break;
        }
        case TRANSACTION_embmsslDisableReq:
        {
          int _arg0;
          _arg0 = data.readInt();
          int _arg1;
          _arg1 = data.readInt();
          data.enforceNoDataAvail();
          this.embmsslDisableReq(_arg0, _arg1);
          break;
        }
        case TRANSACTION_embmsslEnableReq:
        {
          int _arg0;
          _arg0 = data.readInt();
          int _arg1;
          _arg1 = data.readInt();
          data.enforceNoDataAvail();
          this.embmsslEnableReq(_arg0, _arg1);
          break;
        }
        case TRANSACTION_embmsslGetActiveLogPacketIDsReq:
        {
          int _arg0;
          _arg0 = data.readInt();
          int _arg1;
          _arg1 = data.readInt();
          int[] _arg2;
          _arg2 = data.createIntArray();
          data.enforceNoDataAvail();
          this.embmsslGetActiveLogPacketIDsReq(_arg0, _arg1, _arg2);
          break;
        }
        case TRANSACTION_embmsslGetActiveTmgiListReq:
        {
          int _arg0;
          _arg0 = data.readInt();
          int _arg1;
          _arg1 = data.readInt();
          data.enforceNoDataAvail();
          this.embmsslGetActiveTmgiListReq(_arg0, _arg1);
          break;
        }
        case TRANSACTION_embmsslGetAvailableTMGIListReq:
        {
          int _arg0;
          _arg0 = data.readInt();
          int _arg1;
          _arg1 = data.readInt();
          data.enforceNoDataAvail();
          this.embmsslGetAvailableTMGIListReq(_arg0, _arg1);
          break;
        }
        case TRANSACTION_embmsslGetCoverageStateReq:
        {
          int _arg0;
          _arg0 = data.readInt();
          int _arg1;
          _arg1 = data.readInt();
          data.enforceNoDataAvail();
          this.embmsslGetCoverageStateReq(_arg0, _arg1);
          break;
        }
        case TRANSACTION_embmsslGetCurrentRatReq:
        {
          int _arg0;
          _arg0 = data.readInt();
          int _arg1;
          _arg1 = data.readInt();
          data.enforceNoDataAvail();
          this.embmsslGetCurrentRatReq(_arg0, _arg1);
          break;
        }
        case TRANSACTION_embmsslGetDeliverLogPacketReq:
        {
          int _arg0;
          _arg0 = data.readInt();
          int _arg1;
          _arg1 = data.readInt();
          int _arg2;
          _arg2 = data.readInt();
          String _arg3;
          _arg3 = data.readString();
          data.enforceNoDataAvail();
          this.embmsslGetDeliverLogPacketReq(_arg0, _arg1, _arg2, _arg3);
          break;
        }
        case TRANSACTION_embmsslGetE911StateReq:
        {
          int _arg0;
          _arg0 = data.readInt();
          int _arg1;
          _arg1 = data.readInt();
          data.enforceNoDataAvail();
          this.embmsslGetE911StateReq(_arg0, _arg1);
          break;
        }
        case TRANSACTION_embmsslGetInterestedTmgiListResp:
        {
          int _arg0;
          _arg0 = data.readInt();
          int _arg1;
          _arg1 = data.readInt();
          long[] _arg2;
          _arg2 = data.createLongArray();
          data.enforceNoDataAvail();
          this.embmsslGetInterestedTmgiListResp(_arg0, _arg1, _arg2);
          break;
        }
        case TRANSACTION_embmsslGetPlmnListReq:
        {
          int _arg0;
          _arg0 = data.readInt();
          int _arg1;
          _arg1 = data.readInt();
          data.enforceNoDataAvail();
          this.embmsslGetPlmnListReq(_arg0, _arg1);
          break;
        }
        case TRANSACTION_embmsslGetSignalStrengthReq:
        {
          int _arg0;
          _arg0 = data.readInt();
          int _arg1;
          _arg1 = data.readInt();
          data.enforceNoDataAvail();
          this.embmsslGetSignalStrengthReq(_arg0, _arg1);
          break;
        }
        case TRANSACTION_embmsslGetTimeReq:
        {
          int _arg0;
          _arg0 = data.readInt();
          int _arg1;
          _arg1 = data.readInt();
          data.enforceNoDataAvail();
          this.embmsslGetTimeReq(_arg0, _arg1);
          break;
        }
        case TRANSACTION_embmsslGetTuneawayInfoReq:
        {
          int _arg0;
          _arg0 = data.readInt();
          int _arg1;
          _arg1 = data.readInt();
          int _arg2;
          _arg2 = data.readInt();
          data.enforceNoDataAvail();
          this.embmsslGetTuneawayInfoReq(_arg0, _arg1, _arg2);
          break;
        }
        // Two-way case: the no-exception header goes ahead of the result, so Proxy's readException
        // and readString stay aligned.
        case TRANSACTION_embmsslGetVersionReq:
        {
          int _arg0;
          _arg0 = data.readInt();
          data.enforceNoDataAvail();
          String _result = this.embmsslGetVersionReq(_arg0);
          reply.writeNoException();
          reply.writeString(_result);
          break;
        }
        case TRANSACTION_embmsslRegister:
        {
          vendor.qti.hardware.embmssl.IEmbmsResponse _arg0;
          // readStrongBinder followed by asInterface: a callback from another process becomes a
          // Proxy, one from this process comes back as the original object, and a null binder
          // becomes null.
          _arg0 = vendor.qti.hardware.embmssl.IEmbmsResponse.Stub.asInterface(data.readStrongBinder());
          vendor.qti.hardware.embmssl.IEmbmsIndication _arg1;
          _arg1 = vendor.qti.hardware.embmssl.IEmbmsIndication.Stub.asInterface(data.readStrongBinder());
          data.enforceNoDataAvail();
          int _result = this.embmsslRegister(_arg0, _arg1);
          reply.writeNoException();
          reply.writeInt(_result);
          break;
        }
        case TRANSACTION_embmsslDeregister:
        {
          int _arg0;
          _arg0 = data.readInt();
          data.enforceNoDataAvail();
          this.embmsslDeregister(_arg0);
          break;
        }
        case TRANSACTION_embmsslConfigEmbmsSigInfoReq:
        {
          int _arg0;
          _arg0 = data.readInt();
          int _arg1;
          _arg1 = data.readInt();
          float[] _arg2;
          _arg2 = data.createFloatArray();
          float _arg3;
          _arg3 = data.readFloat();
          data.enforceNoDataAvail();
          this.embmsslConfigEmbmsSigInfoReq(_arg0, _arg1, _arg2, _arg3);
          break;
        }
        case TRANSACTION_embmsslUpdateEmbmsSigReportReq:
        {
          int _arg0;
          _arg0 = data.readInt();
          int _arg1;
          _arg1 = data.readInt();
          boolean _arg2;
          _arg2 = data.readBoolean();
          data.enforceNoDataAvail();
          this.embmsslUpdateEmbmsSigReportReq(_arg0, _arg1, _arg2);
          break;
        }
        case TRANSACTION_embmsslCheckInstalledLicenseReq:
        {
          int _arg0;
          _arg0 = data.readInt();
          int _arg1;
          _arg1 = data.readInt();
          int _arg2;
          _arg2 = data.readInt();
          data.enforceNoDataAvail();
          this.embmsslCheckInstalledLicenseReq(_arg0, _arg1, _arg2);
          break;
        }
        case TRANSACTION_embmsslSetSubId:
        {
          int _arg0;
          _arg0 = data.readInt();
          data.enforceNoDataAvail();
          // The result goes out with writeBoolean in the slot right after the exception header,
          // where Proxy's readBoolean expects it.
          boolean _result = this.embmsslSetSubId(_arg0);
          reply.writeNoException();
          reply.writeBoolean(_result);
          break;
        }
        case TRANSACTION_embmsslGetSubId:
        {
          // No arguments are read for this code; only the interface token, already checked above,
          // comes before it.
          int _result = this.embmsslGetSubId();
          reply.writeNoException();
          reply.writeInt(_result);
          break;
        }
        // Unknown codes go to Binder.onTransact, which handles the framework's own codes and
        // returns false for the rest. A false result surfaces on the Proxy side as
        // RemoteException.
        default:
        {
          return super.onTransact(code, data, reply, flags);
        }
      }
      // Reaching this point means the code was handled, with or without a reply.
      return true;
    }
    private static class Proxy implements IEmbms
    {
      /**
       * Every call goes through this binder. asBinder also returns it, so passing a Proxy onward
       * passes the original remote object.
       */
      private IBinder mRemote;
      Proxy(IBinder remote) {
        mRemote = remote;
      }
      @Override
      public IBinder asBinder() {
        return mRemote;
      }
      /**
       * Not part of IEmbms. Returns the local constant without asking the remote side.
       */
      public String getInterfaceDescriptor() {
        return DESCRIPTOR;
      }
      /**
       * The two-way pattern used by every reply-carrying method: obtain data and reply parcels,
       * write the token and then the arguments, and transact with flags 0 so the thread blocks.
       * Then check for a remote exception and read the result.
       */
      @Override
      public int embmsslRegister(vendor.qti.hardware.embmssl.IEmbmsResponse responseCallback, vendor.qti.hardware.embmssl.IEmbmsIndication indicationCallback) throws android.os.RemoteException
      {
        // Parcel.obtain(asBinder()) ties the data parcel to the target binder; the reply parcel
        // needs no binder.
        Parcel _data = Parcel.obtain(asBinder());
        Parcel _reply = Parcel.obtain();
        int _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          // writeStrongInterface writes each callback's binder, or a null binder for a null
          // callback, matching the Stub's readStrongBinder.
          _data.writeStrongInterface(responseCallback);
          _data.writeStrongInterface(indicationCallback);
          boolean _status = mRemote.transact(Stub.TRANSACTION_embmsslRegister, _data, _reply, 0);
          // transact returns false when the far side has no case for the code. That case becomes a
          // RemoteException here instead of a read from an empty reply.
          if (!_status) {
            throw new android.os.RemoteException("Method embmsslRegister is unimplemented.");
          }
          // readException rethrows any exception the server recorded in the reply header; the int
          // is read only after it returns normally.
          _reply.readException();
          _result = _reply.readInt();
        }
        finally {
          // Both parcels are recycled in finally, whether the call succeeds or throws. The result
          // has already been copied into a local, so nothing reads the parcels afterward.
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      /**
       * The one-way pattern used by every void method: only a data parcel is obtained and the
       * reply is null. FLAG_ONEWAY makes transact return without waiting for the server to run the
       * method.
       */
      @Override
      public void embmsslDeregister(int clientId) throws android.os.RemoteException
      {
        Parcel _data = Parcel.obtain(asBinder());
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeInt(clientId);
          // Because the call is one-way, an exception thrown by the server's embmsslDeregister is
          // not delivered back here.
          boolean _status = mRemote.transact(Stub.TRANSACTION_embmsslDeregister, _data, null, android.os.IBinder.FLAG_ONEWAY);
          if (!_status) {
            throw new android.os.RemoteException("Method embmsslDeregister is unimplemented.");
          }
        }
        finally {
          _data.recycle();
        }
      }
      @Override
      public String embmsslGetVersionReq(int token) throws android.os.RemoteException
      {
        Parcel _data = Parcel.obtain(asBinder());
        Parcel _reply = Parcel.obtain();
        String _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeInt(token);
          boolean _status = mRemote.transact(Stub.TRANSACTION_embmsslGetVersionReq, _data, _reply, 0);
          if (!_status) {
            throw new android.os.RemoteException("Method embmsslGetVersionReq is unimplemented.");
          }
          _reply.readException();
          _result = _reply.readString();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      @Override
      public void embmsslGetActiveTmgiListReq(int clientId, int token) throws android.os.RemoteException
      {
        Parcel _data = Parcel.obtain(asBinder());
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeInt(clientId);
          _data.writeInt(token);
          boolean _status = mRemote.transact(Stub.TRANSACTION_embmsslGetActiveTmgiListReq, _data, null, android.os.IBinder.FLAG_ONEWAY);
          if (!_status) {
            throw new android.os.RemoteException("Method embmsslGetActiveTmgiListReq is unimplemented.");
          }
        }
        finally {
          _data.recycle();
        }
      }
      @Override
      public void embmsslGetAvailableTMGIListReq(int clientId, int token) throws android.os.RemoteException
      {
        Parcel _data = Parcel.obtain(asBinder());
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeInt(clientId);
          _data.writeInt(token);
          boolean _status = mRemote.transact(Stub.TRANSACTION_embmsslGetAvailableTMGIListReq, _data, null, android.os.IBinder.FLAG_ONEWAY);
          if (!_status) {
            throw new android.os.RemoteException("Method embmsslGetAvailableTMGIListReq is unimplemented.");
          }
        }
        finally {
          _data.recycle();
        }
      }
      /**
       * The two arrays go out back to back, each as a length followed by its elements.
       * writeIntArray writes length -1 for a null array, which the Stub reads back as null.
       */
      @Override
      public void embmsslContentDescriptionReq(int clientId, int token, long tmgi, int[] parameterCode, int[] parameterValue) throws android.os.RemoteException
      {
        Parcel _data = Parcel.obtain(asBinder());
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeInt(clientId);
          _data.writeInt(token);
          _data.writeLong(tmgi);
          _data.writeIntArray(parameterCode);
          _data.writeIntArray(parameterValue);
          boolean _status = mRemote.transact(Stub.TRANSACTION_embmsslContentDescriptionReq, _data, null, android.os.IBinder.FLAG_ONEWAY);
          if (!_status) {
            throw new android.os.RemoteException("Method embmsslContentDescriptionReq is unimplemented.");
          }
        }
        finally {
          _data.recycle();
        }
      }
      @Override
      public void embmsslGetCoverageStateReq(int clientId, int token) throws android.os.RemoteException
      {
        Parcel _data = Parcel.obtain(asBinder());
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeInt(clientId);
          _data.writeInt(token);
          boolean _status = mRemote.transact(Stub.TRANSACTION_embmsslGetCoverageStateReq, _data, null, android.os.IBinder.FLAG_ONEWAY);
          if (!_status) {
            throw new android.os.RemoteException("Method embmsslGetCoverageStateReq is unimplemented.");
          }
        }
        finally {
          _data.recycle();
        }
      }
      @Override
      public void embmsslGetCurrentRatReq(int clientId, int token) throws android.os.RemoteException
      {
        Parcel _data = Parcel.obtain(asBinder());
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeInt(clientId);
          _data.writeInt(token);
          boolean _status = mRemote.transact(Stub.TRANSACTION_embmsslGetCurrentRatReq, _data, null, android.os.IBinder.FLAG_ONEWAY);
          if (!_status) {
            throw new android.os.RemoteException("Method embmsslGetCurrentRatReq is unimplemented.");
          }
        }
        finally {
          _data.recycle();
        }
      }
      @Override
      public void embmsslGetInterestedTmgiListResp(int clientId, int token, long[] tmgiList) throws android.os.RemoteException
      {
        Parcel _data = Parcel.obtain(asBinder());
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeInt(clientId);
          _data.writeInt(token);
          _data.writeLongArray(tmgiList);
          boolean _status = mRemote.transact(Stub.TRANSACTION_embmsslGetInterestedTmgiListResp, _data, null, android.os.IBinder.FLAG_ONEWAY);
          if (!_status) {
            throw new android.os.RemoteException("Method embmsslGetInterestedTmgiListResp is unimplemented.");
          }
        }
        finally {
          _data.recycle();
        }
      }
      @Override
      public void embmsslGetActiveLogPacketIDsReq(int clientId, int token, int[] availableLogPacketIDsList) throws android.os.RemoteException
      {
        Parcel _data = Parcel.obtain(asBinder());
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeInt(clientId);
          _data.writeInt(token);
          _data.writeIntArray(availableLogPacketIDsList);
          boolean _status = mRemote.transact(Stub.TRANSACTION_embmsslGetActiveLogPacketIDsReq, _data, null, android.os.IBinder.FLAG_ONEWAY);
          if (!_status) {
            throw new android.os.RemoteException("Method embmsslGetActiveLogPacketIDsReq is unimplemented.");
          }
        }
        finally {
          _data.recycle();
        }
      }
      @Override
      public void embmsslGetTuneawayInfoReq(int clientId, int token, int txId) throws android.os.RemoteException
      {
        Parcel _data = Parcel.obtain(asBinder());
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeInt(clientId);
          _data.writeInt(token);
          _data.writeInt(txId);
          boolean _status = mRemote.transact(Stub.TRANSACTION_embmsslGetTuneawayInfoReq, _data, null, android.os.IBinder.FLAG_ONEWAY);
          if (!_status) {
            throw new android.os.RemoteException("Method embmsslGetTuneawayInfoReq is unimplemented.");
          }
        }
        finally {
          _data.recycle();
        }
      }
      @Override
      public void embmsslEnableReq(int clientId, int token) throws android.os.RemoteException
      {
        Parcel _data = Parcel.obtain(asBinder());
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeInt(clientId);
          _data.writeInt(token);
          boolean _status = mRemote.transact(Stub.TRANSACTION_embmsslEnableReq, _data, null, android.os.IBinder.FLAG_ONEWAY);
          if (!_status) {
            throw new android.os.RemoteException("Method embmsslEnableReq is unimplemented.");
          }
        }
        finally {
          _data.recycle();
        }
      }
      @Override
      public void embmsslDisableReq(int clientId, int token) throws android.os.RemoteException
      {
        Parcel _data = Parcel.obtain(asBinder());
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeInt(clientId);
          _data.writeInt(token);
          boolean _status = mRemote.transact(Stub.TRANSACTION_embmsslDisableReq, _data, null, android.os.IBinder.FLAG_ONEWAY);
          if (!_status) {
            throw new android.os.RemoteException("Method embmsslDisableReq is unimplemented.");
          }
        }
        finally {
          _data.recycle();
        }
      }
      /**
       * Writes seven fields after the token. The Stub's matching case reads the same seven in the
       * same order before calling through.
       */
      @Override
      public void embmsslActivateTmgiReq(int clientId, int token, long tmgi, char preemptionPriority, int[] SAIList, int[] EARFCNList, vendor.qti.hardware.embmssl.EmbmsServiceIpPort[] ipPortList) throws android.os.RemoteException
      {
        Parcel _data = Parcel.obtain(asBinder());
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeInt(clientId);
          _data.writeInt(token);
          _data.writeLong(tmgi);
          // Widening a char to an int loses nothing; the Stub narrows the value back with a cast.
          _data.writeInt(((int)preemptionPriority));
          _data.writeIntArray(SAIList);
          _data.writeIntArray(EARFCNList);
          // With flags 0, writeTypedArray writes the length and then each element's own parcel
          // form. A null array is sent as length -1.
          _data.writeTypedArray(ipPortList, 0);
          boolean _status = mRemote.transact(Stub.TRANSACTION_embmsslActivateTmgiReq, _data, null, android.os.IBinder.FLAG_ONEWAY);
          if (!_status) {
            throw new android.os.RemoteException("Method embmsslActivateTmgiReq is unimplemented.");
          }
        }
        finally {
          _data.recycle();
        }
      }
      @Override
      public void embmsslDeactivateTmgiReq(int clientId, int token, long tmgi) throws android.os.RemoteException
      {
        Parcel _data = Parcel.obtain(asBinder());
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeInt(clientId);
          _data.writeInt(token);
          _data.writeLong(tmgi);
          boolean _status = mRemote.transact(Stub.TRANSACTION_embmsslDeactivateTmgiReq, _data, null, android.os.IBinder.FLAG_ONEWAY);
          if (!_status) {
            throw new android.os.RemoteException("Method embmsslDeactivateTmgiReq is unimplemented.");
          }
        }
        finally {
          _data.recycle();
        }
      }
      @Override
      public void embmsslGetDeliverLogPacketReq(int clientId, int token, int packetID, String logPacket) throws android.os.RemoteException
      {
        Parcel _data = Parcel.obtain(asBinder());
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeInt(clientId);
          _data.writeInt(token);
          _data.writeInt(packetID);
          // writeString accepts null, and the Stub's readString returns null for it.
          _data.writeString(logPacket);
          boolean _status = mRemote.transact(Stub.TRANSACTION_embmsslGetDeliverLogPacketReq, _data, null, android.os.IBinder.FLAG_ONEWAY);
          if (!_status) {
            throw new android.os.RemoteException("Method embmsslGetDeliverLogPacketReq is unimplemented.");
          }
        }
        finally {
          _data.recycle();
        }
      }
      @Override
      public void embmsslGetSignalStrengthReq(int clientId, int token) throws android.os.RemoteException
      {
        Parcel _data = Parcel.obtain(asBinder());
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeInt(clientId);
          _data.writeInt(token);
          boolean _status = mRemote.transact(Stub.TRANSACTION_embmsslGetSignalStrengthReq, _data, null, android.os.IBinder.FLAG_ONEWAY);
          if (!_status) {
            throw new android.os.RemoteException("Method embmsslGetSignalStrengthReq is unimplemented.");
          }
        }
        finally {
          _data.recycle();
        }
      }
      @Override
      public void embmsslGetPlmnListReq(int clientId, int token) throws android.os.RemoteException
      {
        Parcel _data = Parcel.obtain(asBinder());
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeInt(clientId);
          _data.writeInt(token);
          boolean _status = mRemote.transact(Stub.TRANSACTION_embmsslGetPlmnListReq, _data, null, android.os.IBinder.FLAG_ONEWAY);
          if (!_status) {
            throw new android.os.RemoteException("Method embmsslGetPlmnListReq is unimplemented.");
          }
        }
        finally {
          _data.recycle();
        }
      }
      @Override
      public void embmsslGetE911StateReq(int clientId, int token) throws android.os.RemoteException
      {
        Parcel _data = Parcel.obtain(asBinder());
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeInt(clientId);
          _data.writeInt(token);
          boolean _status = mRemote.transact(Stub.TRANSACTION_embmsslGetE911StateReq, _data, null, android.os.IBinder.FLAG_ONEWAY);
          if (!_status) {
            throw new android.os.RemoteException("Method embmsslGetE911StateReq is unimplemented.");
          }
        }
        finally {
          _data.recycle();
        }
      }
      @Override
      public void embmsslGetTimeReq(int clientId, int token) throws android.os.RemoteException
      {
        Parcel _data = Parcel.obtain(asBinder());
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeInt(clientId);
          _data.writeInt(token);
          boolean _status = mRemote.transact(Stub.TRANSACTION_embmsslGetTimeReq, _data, null, android.os.IBinder.FLAG_ONEWAY);
          if (!_status) {
            throw new android.os.RemoteException("Method embmsslGetTimeReq is unimplemented.");
          }
        }
        finally {
          _data.recycle();
        }
      }
      @Override
      public void embmsslConfigEmbmsSigInfoReq(int clientId, int token, float[] snrThresholdList, float snrDelta) throws android.os.RemoteException
      {
        Parcel _data = Parcel.obtain(asBinder());
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeInt(clientId);
          _data.writeInt(token);
          _data.writeFloatArray(snrThresholdList);
          _data.writeFloat(snrDelta);
          boolean _status = mRemote.transact(Stub.TRANSACTION_embmsslConfigEmbmsSigInfoReq, _data, null, android.os.IBinder.FLAG_ONEWAY);
          if (!_status) {
            throw new android.os.RemoteException("Method embmsslConfigEmbmsSigInfoReq is unimplemented.");
          }
        }
        finally {
          _data.recycle();
        }
      }
      @Override
      public void embmsslUpdateEmbmsSigReportReq(int clientId, int token, boolean enableReporting) throws android.os.RemoteException
      {
        Parcel _data = Parcel.obtain(asBinder());
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeInt(clientId);
          _data.writeInt(token);
          _data.writeBoolean(enableReporting);
          boolean _status = mRemote.transact(Stub.TRANSACTION_embmsslUpdateEmbmsSigReportReq, _data, null, android.os.IBinder.FLAG_ONEWAY);
          if (!_status) {
            throw new android.os.RemoteException("Method embmsslUpdateEmbmsSigReportReq is unimplemented.");
          }
        }
        finally {
          _data.recycle();
        }
      }
      @Override
      public void embmsslCheckInstalledLicenseReq(int clientId, int token, int feature_id) throws android.os.RemoteException
      {
        Parcel _data = Parcel.obtain(asBinder());
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeInt(clientId);
          _data.writeInt(token);
          _data.writeInt(feature_id);
          boolean _status = mRemote.transact(Stub.TRANSACTION_embmsslCheckInstalledLicenseReq, _data, null, android.os.IBinder.FLAG_ONEWAY);
          if (!_status) {
            throw new android.os.RemoteException("Method embmsslCheckInstalledLicenseReq is unimplemented.");
          }
        }
        finally {
          _data.recycle();
        }
      }
      @Override
      public boolean embmsslSetSubId(int subId) throws android.os.RemoteException
      {
        Parcel _data = Parcel.obtain(asBinder());
        Parcel _reply = Parcel.obtain();
        boolean _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeInt(subId);
          boolean _status = mRemote.transact(Stub.TRANSACTION_embmsslSetSubId, _data, _reply, 0);
          if (!_status) {
            throw new android.os.RemoteException("Method embmsslSetSubId is unimplemented.");
          }
          _reply.readException();
          _result = _reply.readBoolean();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      /**
       * Sends only the interface token; the Stub reads nothing more for this code.
       */
      @Override
      public int embmsslGetSubId() throws android.os.RemoteException
      {
        Parcel _data = Parcel.obtain(asBinder());
        Parcel _reply = Parcel.obtain();
        int _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          boolean _status = mRemote.transact(Stub.TRANSACTION_embmsslGetSubId, _data, _reply, 0);
          if (!_status) {
            throw new android.os.RemoteException("Method embmsslGetSubId is unimplemented.");
          }
          _reply.readException();
          _result = _reply.readInt();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      /**
       * Fetches the remote interface version once and keeps it in mCachedVersion. Later calls
       * return the cached value without a transaction.
       */
      @Override
      public int getInterfaceVersion() throws android.os.RemoteException {
        // -1 means "not fetched yet". A server that actually reported -1 would be asked again on
        // every call.
        if (mCachedVersion == -1) {
          Parcel data = Parcel.obtain(asBinder());
          Parcel reply = Parcel.obtain();
          try {
            data.writeInterfaceToken(DESCRIPTOR);
            mRemote.transact(Stub.TRANSACTION_getInterfaceVersion, data, reply, 0);
            reply.readException();
            mCachedVersion = reply.readInt();
          } finally {
            reply.recycle();
            data.recycle();
          }
        }
        return mCachedVersion;
      }
      /**
       * Starts at the "not fetched" value; only getInterfaceVersion writes it.
       */
      private int mCachedVersion = -1;
      /**
       * synchronized, so two threads asking at the same moment run the fetch under one lock and
       * both see the same cached string.
       */
      @Override
      public synchronized String getInterfaceHash() throws android.os.RemoteException {
        // The literal "-1" marks "not fetched", and equals is called on the literal so a null
        // field does not throw. If the server returns null, the field becomes null; later calls
        // find it unequal to "-1" and return null without fetching again.
        if ("-1".equals(mCachedHash)) {
          Parcel data = Parcel.obtain(asBinder());
          Parcel reply = Parcel.obtain();
          try {
            data.writeInterfaceToken(DESCRIPTOR);
            mRemote.transact(Stub.TRANSACTION_getInterfaceHash, data, reply, 0);
            reply.readException();
            mCachedHash = reply.readString();
          } finally {
            reply.recycle();
            data.recycle();
          }
        }
        return mCachedHash;
      }
      /**
       * Starts as the "-1" marker and is read and written only inside the synchronized
       * getInterfaceHash.
       */
      private String mCachedHash = "-1";
    }
  }
  /**
   * Do-nothing implementation. Void methods ignore their arguments, and value-returning ones give
   * null, 0, false or "", so it can fill an IEmbms slot where no server is present.
   */
  public static class Default implements IEmbms
  {
    @Override
    public void embmsslActivateTmgiReq(int clientId, int token, long tmgi, char preemptionPriority, int[] SAIList, int[] EARFCNList, vendor.qti.hardware.embmssl.EmbmsServiceIpPort[] ipPortList) throws android.os.RemoteException
    {
    }
    @Override
    public void embmsslContentDescriptionReq(int clientId, int token, long tmgi, int[] parameterCode, int[] parameterValue) throws android.os.RemoteException
    {
    }
    @Override
    public void embmsslDeactivateTmgiReq(int clientId, int token, long tmgi) throws android.os.RemoteException
    {
    }
    @Override
    public void embmsslDisableReq(int clientId, int token) throws android.os.RemoteException
    {
    }
    @Override
    public void embmsslEnableReq(int clientId, int token) throws android.os.RemoteException
    {
    }
    @Override
    public void embmsslGetActiveLogPacketIDsReq(int clientId, int token, int[] availableLogPacketIDsList) throws android.os.RemoteException
    {
    }
    @Override
    public void embmsslGetActiveTmgiListReq(int clientId, int token) throws android.os.RemoteException
    {
    }
    @Override
    public void embmsslGetAvailableTMGIListReq(int clientId, int token) throws android.os.RemoteException
    {
    }
    @Override
    public void embmsslGetCoverageStateReq(int clientId, int token) throws android.os.RemoteException
    {
    }
    @Override
    public void embmsslGetCurrentRatReq(int clientId, int token) throws android.os.RemoteException
    {
    }
    @Override
    public void embmsslGetDeliverLogPacketReq(int clientId, int token, int packetID, String logPacket) throws android.os.RemoteException
    {
    }
    @Override
    public void embmsslGetE911StateReq(int clientId, int token) throws android.os.RemoteException
    {
    }
    @Override
    public void embmsslGetInterestedTmgiListResp(int clientId, int token, long[] tmgiList) throws android.os.RemoteException
    {
    }
    @Override
    public void embmsslGetPlmnListReq(int clientId, int token) throws android.os.RemoteException
    {
    }
    @Override
    public void embmsslGetSignalStrengthReq(int clientId, int token) throws android.os.RemoteException
    {
    }
    @Override
    public void embmsslGetTimeReq(int clientId, int token) throws android.os.RemoteException
    {
    }
    @Override
    public void embmsslGetTuneawayInfoReq(int clientId, int token, int txId) throws android.os.RemoteException
    {
    }
    @Override
    public String embmsslGetVersionReq(int token) throws android.os.RemoteException
    {
      // The default version answer is null, not an empty string.
      return null;
    }
    @Override
    public int embmsslRegister(vendor.qti.hardware.embmssl.IEmbmsResponse responseCallback, vendor.qti.hardware.embmssl.IEmbmsIndication indicationCallback) throws android.os.RemoteException
    {
      // Returns 0 as the client id, the same default as the other int-returning methods here.
      return 0;
    }
    @Override
    public void embmsslDeregister(int clientId) throws android.os.RemoteException
    {
    }
    @Override
    public void embmsslConfigEmbmsSigInfoReq(int clientId, int token, float[] snrThresholdList, float snrDelta) throws android.os.RemoteException
    {
    }
    @Override
    public void embmsslUpdateEmbmsSigReportReq(int clientId, int token, boolean enableReporting) throws android.os.RemoteException
    {
    }
    @Override
    public void embmsslCheckInstalledLicenseReq(int clientId, int token, int feature_id) throws android.os.RemoteException
    {
    }
    @Override
    public boolean embmsslSetSubId(int subId) throws android.os.RemoteException
    {
      return false;
    }
    @Override
    public int embmsslGetSubId() throws android.os.RemoteException
    {
      return 0;
    }
    /**
     * Reports version 0 here and an empty hash below, not the VERSION and HASH constants declared
     * above.
     */
    @Override
    public int getInterfaceVersion() {
      return 0;
    }
    @Override
    public String getInterfaceHash() {
      return "";
    }
    /**
     * Returns null because Default has no binder behind it; written into a Parcel with
     * writeStrongInterface, it goes out as a null binder.
     */
    @Override
    public IBinder asBinder() {
      return null;
    }
  }
}
