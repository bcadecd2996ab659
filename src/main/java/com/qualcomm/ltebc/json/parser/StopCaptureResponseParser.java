/*
 * Binds the inherited base parser to "stopCaptureResponse"; the protected constructor limits
 * creation to this package and subclasses.
 */
package com.qualcomm.ltebc.json.parser;

import com.qualcomm.ltebc.json.base.parser.MsdcSvcHdlSrcUriStatusComboParserBase;

public class StopCaptureResponseParser extends MsdcSvcHdlSrcUriStatusComboParserBase{
    protected StopCaptureResponseParser() {
        super("stopCaptureResponse");
    }
}
