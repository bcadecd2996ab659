/*
 * Adds fileUri to the serviceHandle, sourceUri and status parsing, reading it after the parent's
 * fields; a missing fileUri becomes an empty string.
 */
package com.qualcomm.ltebc.json.base.parser;

import org.json.JSONObject;

public class MsdcSvcHdlSrcUriStatusFileUriComboParserBase extends MsdcSvcHdlSrcUriStatusComboParserBase {
    private String fileUri;

    public String getFileUri() {
        return fileUri;
    }

    protected MsdcSvcHdlSrcUriStatusFileUriComboParserBase(String strType) {
        super(strType);
    }

    @Override
    protected void parseSpecificData(JSONObject bodyObject) {
        super.parseSpecificData(bodyObject);

        fileUri = grabStringInBody("fileUri");
    }
}
