/*
 * Plain holder for one pending download's handle, subscription, source URI and opaque data.
 */
package com.qualcomm.ltebc.json.data;

public class PendingDownloadData {
    public int serviceHandle;
    public int subscriptionId;
    public String sourceUri;
    public String opaqueData;
}
