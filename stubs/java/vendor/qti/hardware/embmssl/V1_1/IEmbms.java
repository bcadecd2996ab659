package vendor.qti.hardware.embmssl.V1_1;

import android.os.RemoteException;

/**
 * Stand-in for the HIDL interface vendor.qti.hardware.embmssl@1.1::IEmbms (outside code: the
 * vendor HAL). Only the members LTEQMILink calls are declared.
 */
public interface IEmbms extends vendor.qti.hardware.embmssl.V1_0.IEmbms {

    /**
     * Returns the server as a 1.1 interface, or null when it only speaks 1.0.
     */
    static IEmbms castFrom(vendor.qti.hardware.embmssl.V1_0.IEmbms iface) {
        return (iface instanceof IEmbms) ? (IEmbms) iface : null;
    }

    void embmsHidlGetCurrentRatReq(int debugTraceId) throws RemoteException;
}
