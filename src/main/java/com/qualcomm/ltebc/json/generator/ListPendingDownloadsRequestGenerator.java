/*
 * Builds a listPendingDownloadsRequest message with an empty body, so only the header and app
 * instance id carry information; the text is built in the constructor.
 */
package com.qualcomm.ltebc.json.generator;

import com.qualcomm.ltebc.json.base.generator.MsdcJsonGeneratorBase;

import org.json.JSONObject;

public class ListPendingDownloadsRequestGenerator extends MsdcJsonGeneratorBase {

    public ListPendingDownloadsRequestGenerator(String _appInstanceId) {
        super("listPendingDownloadsRequest", _appInstanceId);

        toJsonString();
    }

    @Override
    protected JSONObject CreateBody() {
        return new JSONObject();
    }
}
