package standin;

/**
 * The MSP stand-in's GroupCall requests on the MSI.
 */
class GroupCallMsi {

    static void register(MsiServer server) {
    }
}
