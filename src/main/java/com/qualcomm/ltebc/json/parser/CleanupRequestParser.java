/*
 * Binds the inherited base parser to the "cleanup" message name and adds no parsing of its own.
 */
package com.qualcomm.ltebc.json.parser;

import com.qualcomm.ltebc.json.base.parser.MsdcSvcIdTmpRootUsedFileListComboParserBase;

public class CleanupRequestParser extends MsdcSvcIdTmpRootUsedFileListComboParserBase {

    public CleanupRequestParser() {
        super("cleanup");
    }
}
