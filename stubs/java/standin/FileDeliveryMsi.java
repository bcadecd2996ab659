package standin;

/**
 * The MSP stand-in's FileDelivery requests on the MSI.
 */
class FileDeliveryMsi {

    static void register(MsiServer server) {
    }
}
