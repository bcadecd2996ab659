/*
 * Holds the fields of a fileAvailable notification once parseSpecificData has copied them out of
 * the message body; until then every getter returns the empty defaults set at declaration.
 * fileInfo comes from toFileInfo both at declaration and during parsing, so getFileInfo never
 * yields null. A missing or partial fileInfo object leaves each absent field as an empty string.
 */
package com.qualcomm.ltebc.aidl;

import android.net.Uri;

import com.qualcomm.ltebc.json.base.parser.MsdcJsonParserBase;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * fileAvailable notification. Body: {serviceId, opaqueData, tempFileRoot,
 * undecodedFileUriList: [{fileUri}], fileInfo: {uri, contentType, downloadedLocation}}.
 * Missing strings read as "" and a missing list as empty.
 */
public class FileAvailableNotification extends MsdcJsonParserBase {
    private String serviceId = "";
    private String opaqueData = "";
    private String tempFileRoot = "";
    private ArrayList<Uri> undecodedFileUriList = new ArrayList<Uri>();
    /**
     * toFileInfo(null) gives a FileInfo with all three fields empty, the same result as a message
     * without fileInfo.
     */
    private FileInfo fileInfo = toFileInfo(null);

    public FileAvailableNotification() {
        super("fileAvailable");
    }

    /**
     * Never null; its fields are "" when the message has no fileInfo.
     */
    public FileInfo getFileInfo() {
        return fileInfo;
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
        // optJSONObject gives null when fileInfo is missing or is not an object, and both cases
        // end in empty fields.
        fileInfo = toFileInfo(bodyObject.optJSONObject("fileInfo"));
    }

    private static FileInfo toFileInfo(JSONObject fileInfoObj) {
        FileInfo info = new FileInfo();
        // Substituting an empty object lets the three optString calls below fall back to ""
        // without separate null checks.
        JSONObject obj = (fileInfoObj == null) ? new JSONObject() : fileInfoObj;
        info.uri = obj.optString("uri", "");
        info.contentType = obj.optString("contentType", "");
        info.downloadedLocation = obj.optString("downloadedLocation", "");
        return info;
    }
}
