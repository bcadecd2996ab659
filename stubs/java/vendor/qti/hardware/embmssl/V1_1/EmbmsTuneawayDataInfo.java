package vendor.qti.hardware.embmssl.V1_1;

/**
 * Stand-in for the HIDL struct vendor.qti.hardware.embmssl@1.1::EmbmsTuneawayDataInfo (outside
 * code). The app only names the type in a response it logs, so it has no members here.
 */
public final class EmbmsTuneawayDataInfo {
}
