/*
 * Builds a getDownloadStatusRequest message whose body holds serviceHandle (left out when it is
 * -1), sourceUri and fileUri, ready once the constructor returns.
 */
package com.qualcomm.ltebc.json.generator;

import com.qualcomm.ltebc.json.base.generator.MsdcSvcHdlSrcUriFileUriComboGeneratorBase;

public class GetDownloadStatusRequestGenerator extends MsdcSvcHdlSrcUriFileUriComboGeneratorBase {

    public GetDownloadStatusRequestGenerator(String _appInstanceId, int _serviceHandle, String _sourceUri, String _fileUri) {
        super("getDownloadStatusRequest", _appInstanceId, _serviceHandle, _sourceUri, _fileUri);

        toJsonString();
    }
}
