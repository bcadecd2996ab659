package vendor.qti.hardware.embmssl.V1_0;

import android.os.IHwBinder;
import android.os.RemoteException;

import java.util.NoSuchElementException;

import standin.ModemStandIn;

/**
 * Stand-in for the modem's HIDL interface vendor.qti.hardware.embmssl@1.0::IEmbms (outside code:
 * the vendor HAL, which needs HwBinder and a modem). Only the members LTEQMILink calls are
 * declared; getService hands back the modem stand-in, standin.ModemStandIn.
 */
public interface IEmbms {

    String SERVICE_NAME = "embmsslServer0";

    /**
     * Returns the server registered under serviceName. Only "embmsslServer0" exists.
     */
    static IEmbms getService(String serviceName, boolean retry) throws RemoteException {
        if (!SERVICE_NAME.equals(serviceName)) {
            throw new NoSuchElementException("no HIDL service " + serviceName);
        }
        return ModemStandIn.getInstance();
    }

    boolean linkToDeath(IHwBinder.DeathRecipient recipient, long cookie) throws RemoteException;

    boolean unlinkToDeath(IHwBinder.DeathRecipient recipient) throws RemoteException;

    void setCallback(vendor.qti.hardware.embmssl.V1_1.IEmbmsResponse response,
            vendor.qti.hardware.embmssl.V1_1.IEmbmsIndication indication) throws RemoteException;

    void embmsHidlGetE911StateReq(int debugTraceId) throws RemoteException;
}
