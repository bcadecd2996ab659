/*
 * Defines a Binder callback interface through which a remote party delivers indications to a local
 * listener, plus version and hash queries about the interface itself. On the receiving side, Stub
 * checks the interface token, unpacks each argument from the Parcel in a fixed order and calls the
 * matching abstract method that a subclass implements. On the sending side, Proxy writes the token
 * and the same arguments in the same order and sends every indication one-way, so no reply comes
 * back. Both sides must agree on the transaction codes and argument order. Default gives
 * do-nothing implementations, and Proxy caches the version and hash after the first remote query.
 */
package vendor.qti.hardware.embmssl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IEmbmsIndication extends IInterface {
  /**
   * Replacing '$' with '.' yields the dotted interface name. Proxy writes it as the first item of
   * every Parcel, Stub checks it with enforceInterface, and asInterface uses it to find a local
   * object, so both processes must hold the same string.
   */
  public static final String DESCRIPTOR = "vendor$qti$hardware$embmssl$IEmbmsIndication".replace('$', '.');

  /**
   * Remote callers do not read this constant directly. They learn the version through
   * getInterfaceVersion, which Stub answers by calling the implementing subclass.
   */
  public static final int VERSION = 2;

  /**
   * Identifies this interface definition. A remote caller fetches the implementation's value
   * through getInterfaceHash, and Proxy caches it after one call.
   */
  public static final String HASH = "83a5bf40dc42b282170c4d2049e1e0bb114e3df6";

  /**
   * Every indication below travels one-way through Proxy. The caller does not wait for the
   * implementation, and an exception thrown there does not reach the caller; Proxy raises
   * RemoteException only when the transport fails or transact returns false.
   */
  void embmsslActiveTmgiListInd(@android.annotation.NonNull long[] tmgiList) throws RemoteException;
  void embmsslAvailableTmgiListInd(@android.annotation.NonNull long[] tmgiList) throws RemoteException;
  void embmsslBroadcastCoverageInd(int broadcastCoverageState) throws RemoteException;
  /**
   * The three strings are marshalled in the order mcc, mnc, cellId, and Stub reads them back in
   * that same order.
   */
  void embmsslCellGlobalIdInd(@android.annotation.NonNull String mcc, @android.annotation.NonNull String mnc, @android.annotation.NonNull String cellId) throws RemoteException;
  /**
   * One long followed by two single bytes; both sides must keep this exact layout.
   */
  void embmsslContentDescriptionPerObjectControlInd(long tmgi, byte perObjectContentControl, byte perObjectStatusControl) throws RemoteException;
  void embmsslCurrentRatRespInd(int currentRat) throws RemoteException;
  void embmsslE911RespInd(int e911State) throws RemoteException;
  /**
   * Although named as a request, this also goes one-way with no reply Parcel, so nothing is
   * returned through this call itself.
   */
  void embmsslGetInterestedTmgiListReq(int token) throws RemoteException;
  void embmsslInterfaceInd(@android.annotation.NonNull String interfaceName, int interfaceIndex) throws RemoteException;
  /**
   * The reason int precedes the long array on the wire.
   */
  void embmsslOOSInd(int reason, @android.annotation.NonNull long[] tmgiList) throws RemoteException;
  void embmsslRadioStateInd(int radioState) throws RemoteException;
  /**
   * The three arrays are marshalled independently. Nothing here checks that their lengths relate
   * to one another.
   */
  void embmsslSaiListInd(@android.annotation.NonNull int[] campedSaiList, @android.annotation.NonNull int[] numberOfSaiPerGroupList, @android.annotation.NonNull int[] availableSaiList) throws RemoteException;
  /**
   * Elements are marshalled through the type's Parcelable support, and Stub rebuilds them with its
   * CREATOR.
   */
  void embmsslEmbmsSigInfoInd(@android.annotation.NonNull vendor.qti.hardware.embmssl.EmbmsAreaSnrType[] snrInfo) throws RemoteException;
  /**
   * Unlike the indications, the version and hash queries are two-way calls that carry a reply.
   */
  public int getInterfaceVersion() throws RemoteException;
  public String getInterfaceHash() throws RemoteException;
  /**
   * Every indication here does nothing, and the queries return fixed placeholders. It suits places
   * that need an IEmbmsIndication but should ignore all events.
   */
  public static class Default implements vendor.qti.hardware.embmssl.IEmbmsIndication
  {
    @Override
    public void embmsslActiveTmgiListInd(@android.annotation.NonNull long[] tmgiList) throws RemoteException
    {
    }
    @Override
    public void embmsslAvailableTmgiListInd(@android.annotation.NonNull long[] tmgiList) throws RemoteException
    {
    }
    @Override
    public void embmsslBroadcastCoverageInd(int broadcastCoverageState) throws RemoteException
    {
    }
    @Override
    public void embmsslCellGlobalIdInd(@android.annotation.NonNull String mcc, @android.annotation.NonNull String mnc, @android.annotation.NonNull String cellId) throws RemoteException
    {
    }
    @Override
    public void embmsslContentDescriptionPerObjectControlInd(long tmgi, byte perObjectContentControl, byte perObjectStatusControl) throws RemoteException
    {
    }
    @Override
    public void embmsslCurrentRatRespInd(int currentRat) throws RemoteException
    {
    }
    @Override
    public void embmsslE911RespInd(int e911State) throws RemoteException
    {
    }
    @Override
    public void embmsslGetInterestedTmgiListReq(int token) throws RemoteException
    {
    }
    @Override
    public void embmsslInterfaceInd(@android.annotation.NonNull String interfaceName, int interfaceIndex) throws RemoteException
    {
    }
    @Override
    public void embmsslOOSInd(int reason, @android.annotation.NonNull long[] tmgiList) throws RemoteException
    {
    }
    @Override
    public void embmsslRadioStateInd(int radioState) throws RemoteException
    {
    }
    @Override
    public void embmsslSaiListInd(@android.annotation.NonNull int[] campedSaiList, @android.annotation.NonNull int[] numberOfSaiPerGroupList, @android.annotation.NonNull int[] availableSaiList) throws RemoteException
    {
    }
    @Override
    public void embmsslEmbmsSigInfoInd(@android.annotation.NonNull vendor.qti.hardware.embmssl.EmbmsAreaSnrType[] snrInfo) throws RemoteException
    {
    }
    @Override
    public int getInterfaceVersion()
    {
      // Reports 0, not VERSION, so a caller can tell this placeholder apart from a real
      // implementation.
      return 0;
    }
    @Override
    public String getInterfaceHash()
    {
      return "";
    }
    @Override
    public android.os.IBinder asBinder()
    {
      // With no binder behind it, a Default instance cannot be passed to another process.
      return null;
    }
  }
  /**
   * Receiving side of the interface. A subclass implements the indication methods, and onTransact
   * turns incoming Parcels into calls on them.
   */
  public static abstract class Stub extends android.os.Binder implements IEmbmsIndication
  {
    /**
     * Indication codes run consecutively from FIRST_CALL_TRANSACTION in declaration order.
     * Reordering or inserting entries shifts the codes and breaks agreement with the remote
     * sender.
     */
    static final int TRANSACTION_embmsslActiveTmgiListInd = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
    static final int TRANSACTION_embmsslAvailableTmgiListInd = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
    static final int TRANSACTION_embmsslBroadcastCoverageInd = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
    static final int TRANSACTION_embmsslCellGlobalIdInd = (android.os.IBinder.FIRST_CALL_TRANSACTION + 3);
    static final int TRANSACTION_embmsslContentDescriptionPerObjectControlInd = (android.os.IBinder.FIRST_CALL_TRANSACTION + 4);
    static final int TRANSACTION_embmsslCurrentRatRespInd = (android.os.IBinder.FIRST_CALL_TRANSACTION + 5);
    static final int TRANSACTION_embmsslE911RespInd = (android.os.IBinder.FIRST_CALL_TRANSACTION + 6);
    static final int TRANSACTION_embmsslGetInterestedTmgiListReq = (android.os.IBinder.FIRST_CALL_TRANSACTION + 7);
    static final int TRANSACTION_embmsslInterfaceInd = (android.os.IBinder.FIRST_CALL_TRANSACTION + 8);
    static final int TRANSACTION_embmsslOOSInd = (android.os.IBinder.FIRST_CALL_TRANSACTION + 9);
    static final int TRANSACTION_embmsslRadioStateInd = (android.os.IBinder.FIRST_CALL_TRANSACTION + 10);
    static final int TRANSACTION_embmsslSaiListInd = (android.os.IBinder.FIRST_CALL_TRANSACTION + 11);
    static final int TRANSACTION_embmsslEmbmsSigInfoInd = (android.os.IBinder.FIRST_CALL_TRANSACTION + 12);
    /**
     * Placed at the top of the call range: with FIRST_CALL_TRANSACTION equal to 1, this code is 1
     * + 16777214 = 16777215, which equals LAST_CALL_TRANSACTION, and the hash code below is
     * 16777214. New indications can therefore take offsets 13, 14 and so on without colliding.
     */
    static final int TRANSACTION_getInterfaceVersion = (android.os.IBinder.FIRST_CALL_TRANSACTION + 16777214);
    static final int TRANSACTION_getInterfaceHash = (android.os.IBinder.FIRST_CALL_TRANSACTION + 16777213);
    /** Construct the stub and attach it to the interface. */
    public Stub()
    {
      // Marks the binder as VINTF-stable so it may be used across the vendor/system boundary.
      // Doing this in the constructor means every instance carries the mark before it is handed
      // out.
      this.markVintfStability();
      // Registers this object under DESCRIPTOR so that queryLocalInterface in asInterface returns
      // it directly when caller and implementation share a process.
      this.attachInterface(this, DESCRIPTOR);
    }
    /**
     * Cast an IBinder object into an vendor.qti.hardware.embmssl.IEmbmsIndication interface,
     * generating a proxy if needed.
     */
    public static vendor.qti.hardware.embmssl.IEmbmsIndication asInterface(android.os.IBinder obj)
    {
      // A null binder yields null rather than a Proxy wrapping nothing.
      if ((obj==null)) {
        return null;
      }
      // A non-null result means the implementation lives in this process, so calls can skip
      // marshalling entirely.
      android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
      if (((iin!=null)&&(iin instanceof vendor.qti.hardware.embmssl.IEmbmsIndication))) {
        return ((vendor.qti.hardware.embmssl.IEmbmsIndication)iin);
      }
      // Otherwise the binder is remote and gets wrapped. Each call creates a new Proxy, so the
      // cached version and hash are not shared between separate asInterface results.
      return new vendor.qti.hardware.embmssl.IEmbmsIndication.Stub.Proxy(obj);
    }
    @Override
    public android.os.IBinder asBinder()
    {
      // Stub is itself the Binder, so it hands out itself.
      return this;
    }
    /**
     * Maps a transaction code to its method name. For example, FIRST_CALL_TRANSACTION + 2 yields
     * "embmsslBroadcastCoverageInd". The framework may use the name when labelling transactions.
     */
    public static String getDefaultTransactionName(int transactionCode)
    {
      switch (transactionCode)
      {
        case TRANSACTION_embmsslActiveTmgiListInd:
        {
          return "embmsslActiveTmgiListInd";
        }
        case TRANSACTION_embmsslAvailableTmgiListInd:
        {
          return "embmsslAvailableTmgiListInd";
        }
        case TRANSACTION_embmsslBroadcastCoverageInd:
        {
          return "embmsslBroadcastCoverageInd";
        }
        case TRANSACTION_embmsslCellGlobalIdInd:
        {
          return "embmsslCellGlobalIdInd";
        }
        case TRANSACTION_embmsslContentDescriptionPerObjectControlInd:
        {
          return "embmsslContentDescriptionPerObjectControlInd";
        }
        case TRANSACTION_embmsslCurrentRatRespInd:
        {
          return "embmsslCurrentRatRespInd";
        }
        case TRANSACTION_embmsslE911RespInd:
        {
          return "embmsslE911RespInd";
        }
        case TRANSACTION_embmsslGetInterestedTmgiListReq:
        {
          return "embmsslGetInterestedTmgiListReq";
        }
        case TRANSACTION_embmsslInterfaceInd:
        {
          return "embmsslInterfaceInd";
        }
        case TRANSACTION_embmsslOOSInd:
        {
          return "embmsslOOSInd";
        }
        case TRANSACTION_embmsslRadioStateInd:
        {
          return "embmsslRadioStateInd";
        }
        case TRANSACTION_embmsslSaiListInd:
        {
          return "embmsslSaiListInd";
        }
        case TRANSACTION_embmsslEmbmsSigInfoInd:
        {
          return "embmsslEmbmsSigInfoInd";
        }
        case TRANSACTION_getInterfaceVersion:
        {
          return "getInterfaceVersion";
        }
        case TRANSACTION_getInterfaceHash:
        {
          return "getInterfaceHash";
        }
      }
      // Unknown codes, including system codes such as INTERFACE_TRANSACTION, have no name here.
      return null;
    }
    @Override
    public String getTransactionName(int transactionCode)
    {
      // Reaches the static mapping through the instance, so subclasses share the same names.
      return this.getDefaultTransactionName(transactionCode);
    }
    @Override
    public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException
    {
      String descriptor = DESCRIPTOR;
      // Only user call codes are token-checked; enforceInterface throws SecurityException when the
      // token does not match. System codes outside this range, such as INTERFACE_TRANSACTION, skip
      // the check.
      if (code >= android.os.IBinder.FIRST_CALL_TRANSACTION && code <= android.os.IBinder.LAST_CALL_TRANSACTION) {
        data.enforceInterface(descriptor);
      }
      switch (code)
      {
        // Answers a descriptor query with the interface name alone, with no exception header
        // before it.
        case INTERFACE_TRANSACTION:
        {
          reply.writeString(descriptor);
          return true;
        }
      }
      // The version and hash queries are the only cases that fill the reply.
      switch (code)
      {
        case TRANSACTION_getInterfaceVersion:
        {
          // writeNoException must come before the value, because Proxy calls readException first
          // and only then reads the int.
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
      // Each indication case reads arguments in exactly the order Proxy wrote them. A mismatch
      // would shift every following field.
      switch (code)
      {
        case TRANSACTION_embmsslActiveTmgiListInd:
        {
          long[] _arg0;
          // createLongArray reads a length prefix and then the elements. A negative length yields
          // null, which is passed on unchanged.
          _arg0 = data.createLongArray();
          // Throws if unread bytes remain, which catches a sender that wrote more arguments than
          // this side consumes.
          data.enforceNoDataAvail();
          this.embmsslActiveTmgiListInd(_arg0);
          // Leaves the switch without touching the reply, since one-way calls have none, and ends
          // at the final return true.
          break;
        }
        case TRANSACTION_embmsslAvailableTmgiListInd:
        {
          long[] _arg0;
          _arg0 = data.createLongArray();
          data.enforceNoDataAvail();
          this.embmsslAvailableTmgiListInd(_arg0);
          break;
        }
        case TRANSACTION_embmsslBroadcastCoverageInd:
        {
          int _arg0;
          _arg0 = data.readInt();
          data.enforceNoDataAvail();
          this.embmsslBroadcastCoverageInd(_arg0);
          break;
        }
        case TRANSACTION_embmsslCellGlobalIdInd:
        {
          String _arg0;
          // readString can return null, and the value is handed to the implementation as read.
          _arg0 = data.readString();
          String _arg1;
          _arg1 = data.readString();
          String _arg2;
          _arg2 = data.readString();
          data.enforceNoDataAvail();
          this.embmsslCellGlobalIdInd(_arg0, _arg1, _arg2);
          break;
        }
        case TRANSACTION_embmsslContentDescriptionPerObjectControlInd:
        {
          long _arg0;
          // The long comes first, then the two bytes, matching the Proxy write order.
          _arg0 = data.readLong();
          byte _arg1;
          _arg1 = data.readByte();
          byte _arg2;
          _arg2 = data.readByte();
          data.enforceNoDataAvail();
          this.embmsslContentDescriptionPerObjectControlInd(_arg0, _arg1, _arg2);
          break;
        }
        case TRANSACTION_embmsslCurrentRatRespInd:
        {
          int _arg0;
          _arg0 = data.readInt();
          data.enforceNoDataAvail();
          this.embmsslCurrentRatRespInd(_arg0);
          break;
        }
        case TRANSACTION_embmsslE911RespInd:
        {
          int _arg0;
          _arg0 = data.readInt();
          data.enforceNoDataAvail();
          this.embmsslE911RespInd(_arg0);
          break;
        }
        case TRANSACTION_embmsslGetInterestedTmgiListReq:
        {
          int _arg0;
          _arg0 = data.readInt();
          data.enforceNoDataAvail();
          this.embmsslGetInterestedTmgiListReq(_arg0);
          break;
        }
        case TRANSACTION_embmsslInterfaceInd:
        {
          String _arg0;
          _arg0 = data.readString();
          int _arg1;
          _arg1 = data.readInt();
          data.enforceNoDataAvail();
          this.embmsslInterfaceInd(_arg0, _arg1);
          break;
        }
        case TRANSACTION_embmsslOOSInd:
        {
          int _arg0;
          // The reason int is read before the array, as Proxy writes it.
          _arg0 = data.readInt();
          long[] _arg1;
          _arg1 = data.createLongArray();
          data.enforceNoDataAvail();
          this.embmsslOOSInd(_arg0, _arg1);
          break;
        }
        case TRANSACTION_embmsslRadioStateInd:
        {
          int _arg0;
          _arg0 = data.readInt();
          data.enforceNoDataAvail();
          this.embmsslRadioStateInd(_arg0);
          break;
        }
        case TRANSACTION_embmsslSaiListInd:
        {
          int[] _arg0;
          // The three arrays are read one after another, and their lengths are not compared.
          _arg0 = data.createIntArray();
          int[] _arg1;
          _arg1 = data.createIntArray();
          int[] _arg2;
          _arg2 = data.createIntArray();
          data.enforceNoDataAvail();
          this.embmsslSaiListInd(_arg0, _arg1, _arg2);
          break;
        }
        case TRANSACTION_embmsslEmbmsSigInfoInd:
        {
          vendor.qti.hardware.embmssl.EmbmsAreaSnrType[] _arg0;
          // Each element is rebuilt through EmbmsAreaSnrType.CREATOR; per-element presence markers
          // allow null entries.
          _arg0 = data.createTypedArray(vendor.qti.hardware.embmssl.EmbmsAreaSnrType.CREATOR);
          data.enforceNoDataAvail();
          this.embmsslEmbmsSigInfoInd(_arg0);
          break;
        }
        default:
        {
          // Unrecognised codes fall back to Binder.onTransact, which handles framework codes and
          // returns false for anything else.
          return super.onTransact(code, data, reply, flags);
        }
      }
      // Tells the Binder runtime that the code was handled.
      return true;
    }
    @Override
    public int getMaxTransactionId()
    {
      // Equals the largest offset added to FIRST_CALL_TRANSACTION above, the one for
      // getInterfaceVersion.
      return 16777214;
    }
    /**
     * Client-side wrapper around a remote binder. Each method packs its arguments into a Parcel
     * and sends them with the code that Stub expects.
     */
    private static class Proxy implements vendor.qti.hardware.embmssl.IEmbmsIndication
    {
      /**
       * The remote binder that every transaction goes through, fixed at construction.
       */
      private android.os.IBinder mRemote;
      Proxy(android.os.IBinder remote)
      {
        mRemote = remote;
      }
      @Override
      public android.os.IBinder asBinder()
      {
        return mRemote;
      }
      /**
       * Returns the same name that each outgoing Parcel carries as its token.
       */
      public String getInterfaceDescriptor()
      {
        return DESCRIPTOR;
      }
      @Override
      public void embmsslActiveTmgiListInd(@android.annotation.NonNull long[] tmgiList) throws RemoteException
      {
        // The Parcel is obtained from a pool and associated with the target binder. The finally
        // block returns it to the pool even when transact throws.
        android.os.Parcel _data = android.os.Parcel.obtain(asBinder());
        try {
          // The token must be written first, because Stub's enforceInterface reads it before any
          // argument.
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeLongArray(tmgiList);
          // FLAG_ONEWAY with a null reply means transact returns without waiting for the
          // implementation to run.
          boolean _status = mRemote.transact(Stub.TRANSACTION_embmsslActiveTmgiListInd, _data, null, android.os.IBinder.FLAG_ONEWAY);
          // A false result becomes a RemoteException, so the caller cannot mistake it for
          // delivery.
          if (!_status) {
            throw new RemoteException("Method embmsslActiveTmgiListInd is unimplemented.");
          }
        }
        finally {
          // Recycling here keeps the pooled Parcel from leaking on every path.
          _data.recycle();
        }
      }
      @Override
      public void embmsslAvailableTmgiListInd(@android.annotation.NonNull long[] tmgiList) throws RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain(asBinder());
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeLongArray(tmgiList);
          boolean _status = mRemote.transact(Stub.TRANSACTION_embmsslAvailableTmgiListInd, _data, null, android.os.IBinder.FLAG_ONEWAY);
          if (!_status) {
            throw new RemoteException("Method embmsslAvailableTmgiListInd is unimplemented.");
          }
        }
        finally {
          _data.recycle();
        }
      }
      @Override
      public void embmsslBroadcastCoverageInd(int broadcastCoverageState) throws RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain(asBinder());
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeInt(broadcastCoverageState);
          boolean _status = mRemote.transact(Stub.TRANSACTION_embmsslBroadcastCoverageInd, _data, null, android.os.IBinder.FLAG_ONEWAY);
          if (!_status) {
            throw new RemoteException("Method embmsslBroadcastCoverageInd is unimplemented.");
          }
        }
        finally {
          _data.recycle();
        }
      }
      @Override
      public void embmsslCellGlobalIdInd(@android.annotation.NonNull String mcc, @android.annotation.NonNull String mnc, @android.annotation.NonNull String cellId) throws RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain(asBinder());
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          // The order here must match the three reads in Stub's embmsslCellGlobalIdInd case.
          _data.writeString(mcc);
          _data.writeString(mnc);
          _data.writeString(cellId);
          boolean _status = mRemote.transact(Stub.TRANSACTION_embmsslCellGlobalIdInd, _data, null, android.os.IBinder.FLAG_ONEWAY);
          if (!_status) {
            throw new RemoteException("Method embmsslCellGlobalIdInd is unimplemented.");
          }
        }
        finally {
          _data.recycle();
        }
      }
      @Override
      public void embmsslContentDescriptionPerObjectControlInd(long tmgi, byte perObjectContentControl, byte perObjectStatusControl) throws RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain(asBinder());
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeLong(tmgi);
          // The two bytes are written after the long, the order Stub reads them in.
          _data.writeByte(perObjectContentControl);
          _data.writeByte(perObjectStatusControl);
          boolean _status = mRemote.transact(Stub.TRANSACTION_embmsslContentDescriptionPerObjectControlInd, _data, null, android.os.IBinder.FLAG_ONEWAY);
          if (!_status) {
            throw new RemoteException("Method embmsslContentDescriptionPerObjectControlInd is unimplemented.");
          }
        }
        finally {
          _data.recycle();
        }
      }
      @Override
      public void embmsslCurrentRatRespInd(int currentRat) throws RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain(asBinder());
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeInt(currentRat);
          boolean _status = mRemote.transact(Stub.TRANSACTION_embmsslCurrentRatRespInd, _data, null, android.os.IBinder.FLAG_ONEWAY);
          if (!_status) {
            throw new RemoteException("Method embmsslCurrentRatRespInd is unimplemented.");
          }
        }
        finally {
          _data.recycle();
        }
      }
      @Override
      public void embmsslE911RespInd(int e911State) throws RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain(asBinder());
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeInt(e911State);
          boolean _status = mRemote.transact(Stub.TRANSACTION_embmsslE911RespInd, _data, null, android.os.IBinder.FLAG_ONEWAY);
          if (!_status) {
            throw new RemoteException("Method embmsslE911RespInd is unimplemented.");
          }
        }
        finally {
          _data.recycle();
        }
      }
      @Override
      public void embmsslGetInterestedTmgiListReq(int token) throws RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain(asBinder());
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeInt(token);
          boolean _status = mRemote.transact(Stub.TRANSACTION_embmsslGetInterestedTmgiListReq, _data, null, android.os.IBinder.FLAG_ONEWAY);
          if (!_status) {
            throw new RemoteException("Method embmsslGetInterestedTmgiListReq is unimplemented.");
          }
        }
        finally {
          _data.recycle();
        }
      }
      @Override
      public void embmsslInterfaceInd(@android.annotation.NonNull String interfaceName, int interfaceIndex) throws RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain(asBinder());
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeString(interfaceName);
          _data.writeInt(interfaceIndex);
          boolean _status = mRemote.transact(Stub.TRANSACTION_embmsslInterfaceInd, _data, null, android.os.IBinder.FLAG_ONEWAY);
          if (!_status) {
            throw new RemoteException("Method embmsslInterfaceInd is unimplemented.");
          }
        }
        finally {
          _data.recycle();
        }
      }
      @Override
      public void embmsslOOSInd(int reason, @android.annotation.NonNull long[] tmgiList) throws RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain(asBinder());
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          // The reason goes before the array, mirroring Stub.
          _data.writeInt(reason);
          _data.writeLongArray(tmgiList);
          boolean _status = mRemote.transact(Stub.TRANSACTION_embmsslOOSInd, _data, null, android.os.IBinder.FLAG_ONEWAY);
          if (!_status) {
            throw new RemoteException("Method embmsslOOSInd is unimplemented.");
          }
        }
        finally {
          _data.recycle();
        }
      }
      @Override
      public void embmsslRadioStateInd(int radioState) throws RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain(asBinder());
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeInt(radioState);
          boolean _status = mRemote.transact(Stub.TRANSACTION_embmsslRadioStateInd, _data, null, android.os.IBinder.FLAG_ONEWAY);
          if (!_status) {
            throw new RemoteException("Method embmsslRadioStateInd is unimplemented.");
          }
        }
        finally {
          _data.recycle();
        }
      }
      @Override
      public void embmsslSaiListInd(@android.annotation.NonNull int[] campedSaiList, @android.annotation.NonNull int[] numberOfSaiPerGroupList, @android.annotation.NonNull int[] availableSaiList) throws RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain(asBinder());
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          // Each array is written with its own length prefix, so Stub can read them back one by
          // one.
          _data.writeIntArray(campedSaiList);
          _data.writeIntArray(numberOfSaiPerGroupList);
          _data.writeIntArray(availableSaiList);
          boolean _status = mRemote.transact(Stub.TRANSACTION_embmsslSaiListInd, _data, null, android.os.IBinder.FLAG_ONEWAY);
          if (!_status) {
            throw new RemoteException("Method embmsslSaiListInd is unimplemented.");
          }
        }
        finally {
          _data.recycle();
        }
      }
      @Override
      public void embmsslEmbmsSigInfoInd(@android.annotation.NonNull vendor.qti.hardware.embmssl.EmbmsAreaSnrType[] snrInfo) throws RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain(asBinder());
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          // Flags 0 write each element plainly, with a presence marker per slot.
          _data.writeTypedArray(snrInfo, 0);
          boolean _status = mRemote.transact(Stub.TRANSACTION_embmsslEmbmsSigInfoInd, _data, null, android.os.IBinder.FLAG_ONEWAY);
          if (!_status) {
            throw new RemoteException("Method embmsslEmbmsSigInfoInd is unimplemented.");
          }
        }
        finally {
          _data.recycle();
        }
      }
      @Override
      public int getInterfaceVersion() throws android.os.RemoteException
      {
        // -1 marks "not fetched yet". The first call makes a blocking round trip, and later calls
        // return the cached number without touching the binder.
        if (mCachedVersion == -1) {
          android.os.Parcel data = android.os.Parcel.obtain(asBinder());
          android.os.Parcel reply = android.os.Parcel.obtain();
          try {
            data.writeInterfaceToken(DESCRIPTOR);
            // Flags 0 make this a two-way call that waits for the reply, and the boolean result of
            // transact is not consulted.
            mRemote.transact(Stub.TRANSACTION_getInterfaceVersion, data, reply, 0);
            // Rethrows any exception the remote side recorded, before the int is read.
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
       * The starting sentinel. If the remote itself reports -1, every call repeats the round trip.
       */
      private int mCachedVersion = -1;
      @Override
      public synchronized String getInterfaceHash() throws android.os.RemoteException
      {
        // The string "-1" is the not-fetched marker. The method is synchronized, so concurrent
        // callers on one Proxy perform the fetch only once.
        if ("-1".equals(mCachedHash)) {
          android.os.Parcel data = android.os.Parcel.obtain(asBinder());
          android.os.Parcel reply = android.os.Parcel.obtain();
          try {
            data.writeInterfaceToken(DESCRIPTOR);
            mRemote.transact(Stub.TRANSACTION_getInterfaceHash, data, reply, 0);
            reply.readException();
            // If the remote returns null, the marker no longer matches, so null is cached and
            // returned from then on.
            mCachedHash = reply.readString();
          } finally {
            reply.recycle();
            data.recycle();
          }
        }
        return mCachedHash;
      }
      /**
       * Starts as the not-fetched marker checked by getInterfaceHash.
       */
      private String mCachedHash = "-1";
    }
  }
}
