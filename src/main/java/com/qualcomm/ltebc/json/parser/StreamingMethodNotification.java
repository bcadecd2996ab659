/*
 * Binds the inherited base parser to the "streamingMethodNotification" message name and adds no
 * parsing of its own.
 */
package com.qualcomm.ltebc.json.parser;

import com.qualcomm.ltebc.json.base.parser.MsdcSvcHdlSrcUriStatusComboParserBase;

public class StreamingMethodNotification extends MsdcSvcHdlSrcUriStatusComboParserBase {
    public StreamingMethodNotification() {
        super("streamingMethodNotification");
    }
}
