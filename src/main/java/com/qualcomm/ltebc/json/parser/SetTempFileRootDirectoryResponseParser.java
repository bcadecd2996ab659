/*
 * Reads the status text of a setTempFileRootDirectoryResponse body and maps it to a MsdcJsonStatus
 * value returned by getStatus.
 */
package com.qualcomm.ltebc.json.parser;

import com.qualcomm.ltebc.json.base.MsdcJsonStatus;
import com.qualcomm.ltebc.json.base.parser.MsdcJsonParserBase;

import org.json.JSONObject;

public class SetTempFileRootDirectoryResponseParser extends MsdcJsonParserBase {
    private String statusString;
    private MsdcJsonStatus statusEnum;

    public MsdcJsonStatus getStatus(){
        return statusEnum;
    }

    public SetTempFileRootDirectoryResponseParser() {
        super("setTempFileRootDirectoryResponse");
    }

    @Override
    protected void parseSpecificData(JSONObject bodyObject) {
        this.statusString = grabStringInBody("status");
        // Default for unrecognised text: "FAILED" leaves CANNOT_CHANGE. Matching ignores case, so
        // "success" gives SUCCESS and "Not_Ready" gives NOT_READY.
        this.statusEnum = MsdcJsonStatus.CANNOT_CHANGE;
        if(this.statusString.equalsIgnoreCase("SUCCESS")){
            this.statusEnum = MsdcJsonStatus.SUCCESS;
        }else if(this.statusString.equalsIgnoreCase("CANNOT_CHANGE")) {
            this.statusEnum = MsdcJsonStatus.CANNOT_CHANGE;
        }else if(this.statusString.equalsIgnoreCase("NOT_READY")) {
            this.statusEnum = MsdcJsonStatus.NOT_READY;
        }
    }
}
