/*
 * Parses a body carrying serviceHandle, sourceUri and status, turning the status text into an
 * MsdcJsonStatus for getStatus. Subclasses call this parseSpecificData first and then read their
 * own keys.
 */
package com.qualcomm.ltebc.json.base.parser;

import com.qualcomm.ltebc.json.base.MsdcJsonStatus;

import org.json.JSONObject;

public class MsdcSvcHdlSrcUriStatusComboParserBase extends MsdcJsonParserBase {
    private int serviceHandle;
    private String sourceUri;
    private String statusStr;
    private MsdcJsonStatus statusEnum;

    public int getServiceHandle() {
        return serviceHandle;
    }
    public String getSourceUri() {
        return sourceUri;
    }
    public MsdcJsonStatus getStatus() {
        return statusEnum;
    }

    protected MsdcSvcHdlSrcUriStatusComboParserBase(String strType) {
        super(strType);
    }

    /**
     * Missing keys become 0 or "" through the grab helpers. The status is matched ignoring case,
     * so "pending" yields PENDING; a missing or unrecognized status leaves statusEnum unchanged,
     * which is null on a fresh parser or the previous message's value on a reused one.
     */
    @Override
    protected void parseSpecificData(JSONObject bodyObject) {
        serviceHandle = grabIntInBody("serviceHandle");
        sourceUri = grabStringInBody("sourceUri");
        statusStr = grabStringInBody("status");

        if (statusStr.equalsIgnoreCase("REQUEST_VALID"))
            statusEnum = MsdcJsonStatus.REQUEST_VALID;
        else if (statusStr.equalsIgnoreCase("REQUEST_INVALID"))
            statusEnum = MsdcJsonStatus.REQUEST_INVALID;
        else if (statusStr.equalsIgnoreCase("URI_INVALID"))
            statusEnum = MsdcJsonStatus.URI_INVALID;
        else if (statusStr.equalsIgnoreCase("SUCCESS"))
            statusEnum = MsdcJsonStatus.SUCCESS;
        else if (statusStr.equalsIgnoreCase("CANNOT_CHANGE"))
            statusEnum = MsdcJsonStatus.CANNOT_CHANGE;
        else if (statusStr.equalsIgnoreCase("NOT_READY"))
            statusEnum = MsdcJsonStatus.NOT_READY;
        else if (statusStr.equalsIgnoreCase("AVAILABLE_BC"))
            statusEnum = MsdcJsonStatus.AVAILABLE_BC;
        else if (statusStr.equalsIgnoreCase("AVAILABLE_UC"))
            statusEnum = MsdcJsonStatus.AVAILABLE_UC;
        else if (statusStr.equalsIgnoreCase("IN_PROGRESS"))
            statusEnum = MsdcJsonStatus.IN_PROGRESS;
        else if (statusStr.equalsIgnoreCase("PENDING"))
            statusEnum = MsdcJsonStatus.PENDING;
    }
}
