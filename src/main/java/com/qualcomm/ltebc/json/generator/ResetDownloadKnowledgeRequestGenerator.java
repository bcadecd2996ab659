/*
 * Builds a resetDownloadKnowledgeRequest message whose body holds serviceHandle, left out when it
 * is -1, and sourceUri.
 */
package com.qualcomm.ltebc.json.generator;

import com.qualcomm.ltebc.json.base.generator.MsdcSvcHdlSrcUriComboGeneratorBase;

public class ResetDownloadKnowledgeRequestGenerator extends MsdcSvcHdlSrcUriComboGeneratorBase {

    public ResetDownloadKnowledgeRequestGenerator(String _appInstanceId, int _serviceHandle, String _sourceUri) {
        super("resetDownloadKnowledgeRequest", _appInstanceId, _serviceHandle, _sourceUri);

        toJsonString();
    }
}
