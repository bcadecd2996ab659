package standin;

/**
 * The MSP stand-in's Streaming requests on the MSI.
 */
class StreamingMsi {

    static void register(MsiServer server) {
    }
}
