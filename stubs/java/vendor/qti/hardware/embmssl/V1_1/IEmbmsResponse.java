/*
 * Declares the response callbacks as a plain interface extending nothing, unlike generated HIDL
 * Java interfaces, which extend IBase and its binder methods.
 */
package vendor.qti.hardware.embmssl.V1_1;

import java.util.ArrayList;

/**
 * Stand-in for the HIDL callback interface vendor.qti.hardware.embmssl@1.1::IEmbmsResponse
 * (outside code: the vendor HAL). Stub is a plain abstract class here, since HwBinder cannot run
 * in this JVM.
 */
public interface IEmbmsResponse {

    void embmsHidlEnableResp(int debugTraceId, int responseCode, String interfaceName, int interfaceIndex);

    void embmsHidlDisableResp(int debugTraceId, int responseCode);

    void embmsHidlActivateTmgiResp(int debugTraceId, int responseCode, long tmgi);

    void embmsHidlDeactivateTmgiResp(int debugTraceId, int responseCode, long tmgi);

    void embmsHidlTimeResp(int debugTraceId, int responseCode, long timeMseconds, boolean additionalInfo, boolean dayLightSaving, int leapSeconds, int localTimeOffset);

    void embmsHidlGetPLMNListResp(int debugTraceId, int responseCode, ArrayList<String> mccList, ArrayList<String> mncList);

    void embmsHidlGetActiveLogPacketIDsResp(int debugTraceId, int responseCode, ArrayList<Integer> packetId);

    void embmsHidlGetSignalStrengthResp(int debugTraceId, int responseCode, ArrayList<Integer> mbsfnAreaIdList, ArrayList<Float> snrList, ArrayList<Float> excessSnrList, ArrayList<Integer> numberOfTmgiPerMbsfnList, ArrayList<Long> activeTmgiList);

    void embmsHidlGetTuneawayInfoResp(int debugTraceId, int responseCode, ArrayList<EmbmsTuneawayDataInfo> tuneAwayTimeList);

    abstract class Stub implements IEmbmsResponse {
    }
}
