/*
 * Turns a listPendingDownloadsResponse body into PendingDownloadData entries, one per element of
 * its pendingDownloadsList array, each carrying serviceHandle, sourceUri, opaqueData and
 * subscriptionId. Each parse rebuilds the single list held by this parser.
 */
package com.qualcomm.ltebc.json.parser;

import com.qualcomm.ltebc.json.base.parser.MsdcJsonParserBase;
import com.qualcomm.ltebc.json.data.PendingDownloadData;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListPendingDownloadsResponseParser extends MsdcJsonParserBase {
    private ArrayList<PendingDownloadData> pendingDownloadDataList = new ArrayList<PendingDownloadData>();

    /**
     * Returns the live list itself, which the next parse clears and refills.
     */
    public ArrayList<PendingDownloadData> getPendingDownloadDataList() {
        return pendingDownloadDataList;
    }

    public ListPendingDownloadsResponseParser() {
        super("listPendingDownloadsResponse");
    }


    @Override
    protected void parseSpecificData(JSONObject bodyObject) {
        // Clears first so entries from an earlier parse do not pile up.
        pendingDownloadDataList.clear();
        try {
            JSONArray arrayObj = bodyObject.getJSONArray("pendingDownloadsList");
            for(int i=0; i < arrayObj.length() ;i++){
                PendingDownloadData data = new PendingDownloadData();
                JSONObject elementObj = arrayObj.getJSONObject(i);

                data.serviceHandle = elementObj.getInt("serviceHandle");
                data.sourceUri = elementObj.getString("sourceUri");
                data.opaqueData = elementObj.getString("opaqueData");
                data.subscriptionId = elementObj.getInt("subscriptionId");

                pendingDownloadDataList.add(data);
            }
        } catch (JSONException e) {
            // A missing key or wrong type ends the loop here; entries added before the failure
            // stay in the list and no error reaches the caller.
            e.printStackTrace();
        }
    }

}
