/*
 * Carries a fileDownloadFailure message from its JSON text to typed getters. The constructor names
 * the type and hands the text to setJsonString, and parseSpecificData copies the six body fields
 * into fields declared with empty defaults. Each field keeps its declared default until
 * parseSpecificData overwrites it.
 */
package com.qualcomm.ltebc.aidl;

import android.net.Uri;

import com.qualcomm.ltebc.json.base.parser.MsdcJsonParserBase;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * fileDownloadFailure notification, parsed at construction. Body: {serviceId, opaqueData,
 * tempFileRoot, undecodedFileUriList: [{fileUri}], uri, failureReason}. failureReason is
 * IO_ERROR, CANCELLED, EXPIRED or another text. Missing strings read as "" and a missing list as
 * empty.
 */
public class FileDownloadFailureNotification extends MsdcJsonParserBase {
    /**
     * The empty defaults keep every getter non-null even if parseSpecificData never runs.
     */
    private String serviceId = "";
    private String opaqueData = "";
    private String tempFileRoot = "";
    private ArrayList<Uri> undecodedFileUriList = new ArrayList<Uri>();
    private String uri = "";
    private String failureReason = "";

    public FileDownloadFailureNotification(String msgJsonStr) {
        super("fileDownloadFailure");
        setJsonString(msgJsonStr);
    }

    public String getUri() {
        return uri;
    }

    /**
     * Never null.
     */
    public String getFailureReason() {
        return failureReason;
    }

    public String getTempFileRoot() {
        return tempFileRoot;
    }

    public ArrayList<Uri> getUndecodedFileUriList() {
        return undecodedFileUriList;
    }

    public String getServiceId() {
        return serviceId;
    }

    public String getOpaqueData() {
        return opaqueData;
    }

    @Override
    protected void parseSpecificData(JSONObject bodyObject) {
        serviceId = grabStringInBody("serviceId");
        opaqueData = grabStringInBody("opaqueData");
        tempFileRoot = grabStringInBody("tempFileRoot");
        undecodedFileUriList = grabUriArrayInBody("undecodedFileUriList", "fileUri");
        uri = grabStringInBody("uri");
        // failureReason is kept as text, and nothing here maps it to IO_ERROR, CANCELLED or
        // EXPIRED, so callers compare strings.
        failureReason = grabStringInBody("failureReason");
    }
}
