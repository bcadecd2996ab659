/*
 * Binds the inherited base parser to the "reportDownloadProgressResponse" message name, adding no
 * fields of its own.
 */
package com.qualcomm.ltebc.json.parser;

import com.qualcomm.ltebc.json.base.parser.MsdcSvcHdlSrcUriStatusComboParserBase;

public class ReportDownloadProgressResponseParser extends MsdcSvcHdlSrcUriStatusComboParserBase {

    public ReportDownloadProgressResponseParser() {
        super("reportDownloadProgressResponse");
    }
}
