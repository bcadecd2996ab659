package vendor.qti.hardware.embmssl.V1_1;

import java.util.ArrayList;

/**
 * Stand-in for the HIDL callback interface vendor.qti.hardware.embmssl@1.1::IEmbmsIndication
 * (outside code: the vendor HAL). Stub is a plain abstract class here, since HwBinder cannot run
 * in this JVM.
 */
public interface IEmbmsIndication {

    void embmsHidlBroadcastCoverageInd(int broadcastState);

    void embmsHidlRadioStateInd(int state);

    void embmsHidlSaiListInd(ArrayList<Integer> saiList, ArrayList<Integer> earfcnList, ArrayList<Integer> saiEarfcnList);

    void embmsHidlInterfaceInd(String interfaceName, int interfaceIndex);

    void embmsHidlCellGlobalIdInd(String mccUser, String mncUser, String physicalCellId);

    void embmsHidlOOSInd(int optedOut, ArrayList<Long> tmgiList);

    void embmsHidlActiveTmgiListInd(ArrayList<Long> tmgiList);

    void embmsHidlAvailableTmgiListInd(ArrayList<Long> tmgiList);

    void embmsHidlContentDescriptionPerObjectControlInd(long tmgi, byte toi, byte activate);

    void embmsHidlE911RespInd(int state);

    void embmsHidlGetInterestedTmgiListReq(int debugTraceId);

    void embmsHidlCurrentRatRespInd(int state);

    abstract class Stub implements IEmbmsIndication {
    }
}
