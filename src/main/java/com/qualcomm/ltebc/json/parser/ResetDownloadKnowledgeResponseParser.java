/*
 * Binds the inherited base parser to the "resetDownloadKnowledgeResponse" message name, adding no
 * fields of its own.
 */
package com.qualcomm.ltebc.json.parser;

import com.qualcomm.ltebc.json.base.parser.MsdcSvcHdlSrcUriStatusComboParserBase;

public class ResetDownloadKnowledgeResponseParser extends MsdcSvcHdlSrcUriStatusComboParserBase {

    public ResetDownloadKnowledgeResponseParser() {
        super("resetDownloadKnowledgeResponse");
    }

}
