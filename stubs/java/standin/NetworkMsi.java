package standin;

/**
 * The MSP stand-in's Network requests on the MSI.
 */
class NetworkMsi {

    static void register(MsiServer server) {
    }
}
