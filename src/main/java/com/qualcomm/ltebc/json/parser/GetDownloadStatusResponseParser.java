/*
 * Binds the inherited base parser to the "getDownloadStatusResponse" message name, adding no
 * fields of its own.
 */
package com.qualcomm.ltebc.json.parser;

import com.qualcomm.ltebc.json.base.parser.MsdcSvcHdlSrcUriStatusFileUriComboParserBase;

public class GetDownloadStatusResponseParser extends MsdcSvcHdlSrcUriStatusFileUriComboParserBase {

    public GetDownloadStatusResponseParser() {
        super("getDownloadStatusResponse");
    }
}
