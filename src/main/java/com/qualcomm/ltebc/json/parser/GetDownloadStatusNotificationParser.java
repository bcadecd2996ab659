/*
 * Parses the getDownloadStatusNotification message: the base class reads its shared fields, then
 * this class reads the opaqueData string and the subscriptionId integer from the same body.
 */
package com.qualcomm.ltebc.json.parser;

import com.qualcomm.ltebc.json.base.parser.MsdcSvcHdlSrcUriStatusFileUriComboParserBase;

import org.json.JSONObject;

public class GetDownloadStatusNotificationParser extends MsdcSvcHdlSrcUriStatusFileUriComboParserBase {
    private String opaqueData;
    private int subscriptionId;

    public String getOpaqueData(){
        return this.opaqueData;
    }

    public int getSubscriptionId(){
        return this.subscriptionId;
    }

    public GetDownloadStatusNotificationParser() {
        super("getDownloadStatusNotification");
    }

    @Override
    protected void parseSpecificData(JSONObject bodyObject) {
        // Keeps the base class's parsing; without this call the inherited fields would not be
        // filled by this override.
        super.parseSpecificData(bodyObject);

        this.opaqueData = grabStringInBody("opaqueData");
        this.subscriptionId = grabIntInBody("subscriptionId");
    }
}
