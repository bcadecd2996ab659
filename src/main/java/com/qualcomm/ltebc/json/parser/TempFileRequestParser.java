/*
 * Parses a tempFileRequest message: the base class reads its shared fields, then this class adds
 * the integer count from the body, returned by getCount.
 */
package com.qualcomm.ltebc.json.parser;

import com.qualcomm.ltebc.json.base.parser.MsdcSvcIdTmpRootUsedFileListComboParserBase;

import org.json.JSONObject;

public class TempFileRequestParser extends MsdcSvcIdTmpRootUsedFileListComboParserBase {

    private int count;

    public int getCount() {
        return count;
    }

    public TempFileRequestParser() {
        super("tempFileRequest");
    }

    @Override
    protected void parseSpecificData(JSONObject bodyObject) {
        super.parseSpecificData(bodyObject);

        this.count = grabIntInBody("count");
    }
}
