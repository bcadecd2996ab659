/*
 * Reads a fileDownloadProgress body into a service handle, two strings and a
 * FileDownloadProgressInfo. The info's four byte counters pair the received and decoded amounts
 * with their targets. parseSpecificData builds a fresh info object and swaps it in at the end, so
 * a message without a progress object replaces any earlier counters with zeros instead of leaving
 * stale ones.
 */
package com.qualcomm.ltebc.aidl;

import com.qualcomm.ltebc.json.base.parser.MsdcJsonParserBase;

import org.json.JSONObject;

/**
 * fileDownloadProgress notification. Body: {serviceHandle, sourceUri, opaqueData, progress:
 * {fileUri, receivedBytes, receivedBytesTarget, decodedBytes, decodedBytesTarget}}. Missing
 * strings read as "", missing numbers as 0.
 */
public class FileDownloadProgress extends MsdcJsonParserBase {

    /**
     * Progress of one file; the counters are never null.
     */
    public static class FileDownloadProgressInfo {
        public String fileUri = "";
        /**
         * Boxed Long fields with 0L defaults are never null, so toString prints 0/0 for an unset
         * pair.
         */
        public Long receivedBytes = 0L;
        public Long receivedBytesTarget = 0L;
        public Long decodedBytes = 0L;
        public Long decodedBytesTarget = 0L;

        /**
         * Example: 512 of 1024 bytes received and 0 of 1024 decoded prints "received 512/1024,
         * decoded 0/1024".
         */
        @Override
        public String toString() {
            return "received " + receivedBytes + "/" + receivedBytesTarget
                    + ", decoded " + decodedBytes + "/" + decodedBytesTarget;
        }
    }

    private int serviceHandle;
    private String sourceUri = "";
    private String opaqueData = "";
    private FileDownloadProgressInfo progressInfo = new FileDownloadProgressInfo();

    public FileDownloadProgress() {
        super("fileDownloadProgress");
    }

    public int getServiceHandle() {
        return serviceHandle;
    }

    public String getSourceUri() {
        return sourceUri;
    }

    public String getOpaqueData() {
        return opaqueData;
    }

    /**
     * Never null.
     */
    public FileDownloadProgressInfo getFileDownloadProgressInfo() {
        return progressInfo;
    }

    @Override
    protected void parseSpecificData(JSONObject bodyObject) {
        serviceHandle = grabIntInBody("serviceHandle");
        sourceUri = grabStringInBody("sourceUri");
        opaqueData = grabStringInBody("opaqueData");

        FileDownloadProgressInfo info = new FileDownloadProgressInfo();
        JSONObject progressObj = bodyObject.optJSONObject("progress");
        if (progressObj != null) {
            info.fileUri = progressObj.optString("fileUri", "");
            // optLong returns 0 for a missing key or a value that cannot be read as a number, and
            // autoboxing stores that in the Long field.
            info.receivedBytes = progressObj.optLong("receivedBytes");
            info.receivedBytesTarget = progressObj.optLong("receivedBytesTarget");
            info.decodedBytes = progressObj.optLong("decodedBytes");
            info.decodedBytesTarget = progressObj.optLong("decodedBytesTarget");
        }
        progressInfo = info;
    }
}
